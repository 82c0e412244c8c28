/*
 * Shows a stored color as a tinted indicator beside a preference, or a none text when the
 * persisted int is 0. The constructor sets the widget layout, and each bind reads the persisted
 * value again and switches between the two child views.
 */
package com.garrobex.pim.settings.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import shared.ui.settings.res.SettingsIds;
import shared.ui.settings.res.SettingsLayouts;

/**
 * Preference that shows a color indicator for the stored color, or a "None" text when no color
 * is set.
 */

public class ColorPreferenceCompat extends Preference {
    private int tintColor;

    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);

        setWidgetLayoutResource(SettingsLayouts.settings_color_indicator);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // 0 is also the default when nothing is stored, so it means no color; fully transparent
        // black therefore shows as none.
        tintColor = getPersistedInt(0);

        View v = holder.itemView;
        View colorIndicator = v.findViewById(SettingsIds.settings_color_indicator);
        View noneText = v.findViewById(SettingsIds.settings_none_text);

        if (tintColor == 0) {
            colorIndicator.setVisibility(View.GONE);
            noneText.setVisibility(View.VISIBLE);
        } else {
            colorIndicator.setVisibility(View.VISIBLE);
            PorterDuff.Mode mode;
            // For white, DST mode keeps the drawable's own colors; any other color is painted over
            // the background with SRC_ATOP.
            if(tintColor == Color.WHITE)
            {
                mode = PorterDuff.Mode.DST;
            }
            else {mode = PorterDuff.Mode.SRC_ATOP;}

            colorIndicator.getBackground().setColorFilter(tintColor, mode);
            noneText.setVisibility(View.GONE);
        }
    }
}
