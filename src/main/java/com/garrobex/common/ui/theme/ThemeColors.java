// TODO merge: the model developer owns this class; only what ContactsPreferences reads.
package com.garrobex.common.ui.theme;

import android.content.Context;

/** The stored names of the dark and light themes. */
public final class ThemeColors {

    private ThemeColors() {
    }

    public static String getDarkThemeValue(final Context context) {
        return "dark";
    }

    public static String getLightThemeValue(final Context context) {
        return "light";
    }
}
