/*
 * Starts checked when ThemeManager reports the dark theme, and writes every later change back
 * through ThemeManager.setDarkTheme with the view's context.
 */
package com.garrobex.pim.slideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import common.ui.theme.ThemeManager;

/** Checkbox that shows and sets whether the app uses its dark theme. */
public class ThemedCheckBox extends CheckBox {

    public ThemedCheckBox(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final ThemeManager themeManager = ThemeManager.getInstance(context);

        // The state is set before the listener is attached, so showing the current theme does not
        // write it back.
        setChecked(themeManager.isDarkTheme(context));
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean checked) {
                themeManager.setDarkTheme(getContext(), checked);
            }
        });
    }
}
