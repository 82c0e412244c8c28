/*
 * Reads colours and the light flag from the context's current theme by calling
 * obtainStyledAttributes on a one-entry attribute array. A fixed colour is returned when the theme
 * lacks the attribute. The stored names of the dark and light themes come from string resources.
 */
package com.garrobex.common.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.garrobex.contacts.common.R;

/**
 * Colours of the context's current theme, and the names under which the dark and light themes
 * are stored.
 */
public final class ThemeColors {
    private ThemeColors() {
    }

    private static int resolve(Context context, int attr, int fallback) {
        // The array holds a single attribute, so index 0 is that attribute; the finally block
        // recycles the TypedArray even when reading it throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    /** Tint of plain icons and check marks. */
    public static int getIconTintColor(Context context) {
        return resolve(context, android.R.attr.colorControlNormal, Color.GRAY);
    }

    public static int getBackgroundColor(Context context) {
        return resolve(context, android.R.attr.colorBackground, Color.WHITE);
    }

    /** The theme's accent colour. */
    public static int getThemeColor(Context context) {
        return resolve(context, android.R.attr.colorAccent, Color.BLUE);
    }

    public static boolean isDarkTheme(Context context) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                new int[] {android.R.attr.isLightTheme});
        try {
            // A theme without isLightTheme counts as light, so the default of true makes this
            // return false.
            return !a.getBoolean(0, true);
        } finally {
            a.recycle();
        }
    }

    public static String getDarkThemeValue(Context context) {
        return context.getString(R.string.theme_value_dark);
    }

    public static String getLightThemeValue(Context context) {
        return context.getString(R.string.theme_value_light);
    }
}
