package com.garrobex.pim.settings.custom;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

import shared.ui.settings.res.SettingsStrings;
import shared.ui.theme.Theme;
import shared.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * List preference that shows only the predefined values that ThemeManager also knows, labeled with
 * each theme's display name.
 */
public final class ThemeListPreference extends ListPreference {
     private final ThemeManager themeManager;
     private final List<CharSequence> themeNames;


    /**
     * Constructs a new instance of a theme list preference.
     *
     * @param context Used to inflate the view and to retrieve
     *                themes.
     */
    public ThemeListPreference(final Context context) {
        this(context, null);
    }

    /**
     * Constructs a new instance of a theme list preference.
     *
     * @param context Used to inflate the view and to retrieve
     *                themes.
     * @param attrs XML attributes.
     */
    public ThemeListPreference(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    /**
     * Constructs a new instance of a theme list preference.
     *
     * @param context Used to inflate the view and to retrieve themes.
     * @param attrs XML attributes.
     * @param defStyle XML styling information.
     */
    public ThemeListPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Constructs a new instance of a theme list preference.
     *
     * @param context Used to inflate the view and to retrieve themes.
     * @param attrs XML attributes.
     * @param defStyleAttr XML styling information.
     * @param defStyleRes XML styling information.
     */
    public ThemeListPreference(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.themeManager = ThemeManager.getInstance(context);
        // The predefined values keep their declared order, and that order sets the order of the
        // shown entries.
        this.themeNames = Arrays.asList(getEntryValues());

        setTitle(SettingsStrings.settings_preference_theme_title);
        setDialogTitle(SettingsStrings.settings_preference_theme_dialog_title);

        loadThemeNames();
    }

    /**
     * Creates new list content in the dialog from the themes known to the {@link ThemeManager}
     * class that are also predefined in the preference.
     */
    private void loadThemeNames() {
        final Context context = getContext();
        final Set<String> themeSet = this.themeManager.getThemeNames();

        // When the manager reports no themes, the declared entries are left as they are.
        if (themeSet == null) {
            return;
        }

        // values and labels grow together, so index i in one matches index i in the other.
        final List<CharSequence> labels = new ArrayList<CharSequence>();
        final List<CharSequence> values = new ArrayList<CharSequence>();

        // Only themes that are predefined in the preference are shown.

        for (final CharSequence themeName : this.themeNames) {
            // Removing instead of testing means a name listed twice in the predefined values is
            // added only once.
            if (themeSet.remove(themeName.toString())) {
                final Theme theme = themeManager.getTheme(themeName.toString());

                // Names the manager lists but cannot resolve to a Theme are skipped.
                if (theme != null) {
                    values.add(themeName.toString());
                    labels.add(theme.getDisplayName(context));
                }
            }
        }

        // When no predefined theme matches, nothing is replaced.
        if (values.size() > 0) {
            setDefaultValue(values.get(0));
            setEntries(labels.toArray(new String[0]));
            setEntryValues(values.toArray(new String[0]));
        }
    }

    @Override
    public void setValue(final String value) {
        super.setValue(value);

        setSummary(getEntry());
    }

    @Override
    public void onAttached() {
        final Set<String> themeSet = themeManager.getThemeNames();
        // The current theme is applied only if the manager still lists it. Otherwise the stored
        // value stays.
        if (themeSet != null && themeSet.contains(themeManager.getCurrentThemeName())) {
            setValue(themeManager.getCurrentThemeName());
        }

        super.onAttached();
    }

}
