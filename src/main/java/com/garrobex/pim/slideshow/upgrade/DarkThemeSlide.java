package com.garrobex.pim.slideshow.upgrade;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import common.ui.theme.ThemeManager;

import com.garrobex.contacts.R;
import com.garrobex.pim.slideshow.FeatureSlide;
import com.garrobex.pim.slideshow.ThemedCheckBox;
import com.garrobex.ui.slideshow.Slideshow;

/**
 * Upgrade feature slide for the dark theme feature.
 */
public class DarkThemeSlide extends FeatureSlide {

    /**
     * Creates a new DarkThemeSlide instance for use in Java code.
     *
     * @param context A Context instance.
     */
    public DarkThemeSlide(final Context context) {
        // Delegates with null attributes, so code-created slides get the same checkbox setup as
        // XML-created ones.
        this(context, null);
    }

    /**
     * Creates a new DarkThemeSlide instance from XML.
     * <p>
     * A checkbox is added to the body child view (ID "@+id/slideshow_body").
     *
     * @param context A Context instance.
     * @param attrs An AttributeSet instance that the theme attributes will be retrieved from.
     */
    public DarkThemeSlide(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new DarkThemeSlide instance from XML.
     * <p>
     * A checkbox is added to the body child view (ID "@+id/slideshow_body").
     *
     * @param context A Context instance.
     * @param attrs An AttributeSet instance that the theme attributes will be retrieved from.
     * @param defStyleAttr The default style attribute resource to apply to the view.
     */
    public DarkThemeSlide(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Creates a new DarkThemeSlide instance from XML.
     * <p>
     * A checkbox is added to the body child view (ID "@+id/slideshow_body").
     *
     * @param context A Context instance.
     * @param attrs An AttributeSet instance that the theme attributes will be retrieved from.
     * @param defStyleAttr The default style attribute resource to apply to the view.
     * @param defStyleRes The default style resource to apply to the view.
     */
    public DarkThemeSlide(final Context context, final AttributeSet attrs, final int defStyleAttr,
                          final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Create a checkbox and place it at the end of the layout, then set the resource for
        // its label and set its tint color.
        final LinearLayout bodyLayout = findViewById(R.id.slideshow_body);
        // The inner wrapper applies the theme's checkboxStyle, and the outer one lays the subtitle
        // text style over it, so the subtitle style wins where both set an attribute. Null
        // attributes and a zero default style leave all styling to these wrapped themes.
        final CheckBox checkbox = new ThemedCheckBox(
                new ContextThemeWrapper(
                        new ContextThemeWrapper(context, Slideshow.resolveThemeAttr(
                                context, android.support.v7.appcompat.R.attr.checkboxStyle)),
                        R.style.slideshow_Text_Content_Subtitle),
                null, 0);

        checkbox.setText(R.string.slideshow_dark_theme_feature_button_label);

        final ThemeManager themeManager = ThemeManager.getInstance(context);
        final int primaryInverseColor = themeManager.resolveColor(context, R.attr.bbtheme_colorPrimaryInverse,
                R.attr.bbtheme_light_colorPrimaryInverse);

        // The button tint comes from the theme's primary inverse color rather than from the
        // checkbox style.
        checkbox.setButtonTintList(ColorStateList.valueOf(primaryInverseColor));
        // The slide layout must contain the body as a LinearLayout, because there is no null
        // check. The checkbox goes after the body's existing children.
        bodyLayout.addView(checkbox, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        setZoom(1);
    }
}
