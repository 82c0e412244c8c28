/*
 * Keeps one shared instance. It resolves colours from the theme of whatever context is passed in,
 * and reads or writes the dark theme flag through a new ContactsPreferences on each call.
 */
package common.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import com.android.contacts.common.preference.ContactsPreferences;

/**
 * The app's theme: resolves theme colours and keeps the dark theme setting, which is stored in
 * {@link ContactsPreferences}.
 */
public final class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private ThemeManager() {
    }

    public static ThemeManager getInstance(final Context context) {
        return INSTANCE;
    }

    /**
     * Resolves a colour attribute of the context's theme, or, when the theme lacks it, the
     * attribute that light themes hold instead.
     *
     * @throws Resources.NotFoundException The theme holds neither attribute.
     */
    public int resolveColor(final Context context, final int attr, final int fallbackLightAttr) {
        final TypedValue value = new TypedValue();
        final Resources.Theme theme = context.getTheme();

        // The fallback attribute is tried only when the first does not resolve; the true argument
        // follows references through to the final value.
        if (!theme.resolveAttribute(attr, value, true)
                && !theme.resolveAttribute(fallbackLightAttr, value, true)) {
            throw new Resources.NotFoundException("resolveColor(): no colour for attribute " + attr);
        }
        // An attribute that points at a colour resource has a nonzero resourceId and is loaded
        // with getColor; an inline colour has resourceId 0 and keeps its ARGB value in data.
        return value.resourceId != 0 ? context.getColor(value.resourceId) : value.data;
    }

    public boolean isDarkTheme(final Context context) {
        return new ContactsPreferences(context).isDarkThemeEnabled();
    }

    public void setDarkTheme(final Context context, final boolean dark) {
        new ContactsPreferences(context).setDarkThemeEnabled(dark);
    }
}
