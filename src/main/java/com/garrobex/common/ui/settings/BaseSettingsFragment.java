/*
 * Inflates the preferences of the XML resource that a subclass names in getPreferencesResId; a
 * non-null rootKey makes the preference screen with that key the root.
 */
package com.garrobex.common.ui.settings;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

/**
 * The content of a settings screen: the preferences of one XML resource.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {

    /** @return The XML resource of the screen's preferences. */
    protected abstract int getPreferencesResId();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(getPreferencesResId(), rootKey);
    }
}
