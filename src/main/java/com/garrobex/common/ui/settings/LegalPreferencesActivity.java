/*
 * Supplies BaseSettingsActivity with a LegalPreferencesFragment, a fixed fragment tag, and a title
 * bar background taken from the launching intent.
 */
package com.garrobex.common.ui.settings;

/**
 * Host activity for the {@link LegalPreferencesFragment} content fragment.
 */
public class LegalPreferencesActivity extends BaseSettingsActivity {

    @Override
    protected BaseSettingsFragment createFragment() {
        return new LegalPreferencesFragment();
    }

    @Override
    protected int getTitlebarBackground() {
        // Falls back to 0 when the intent lacks the extra.
        return getIntent().getIntExtra("bg_res_id", 0);
    }

    @Override
    protected String getFragmentTag() {
        return "LegalPreferencesFragment";
    }
}
