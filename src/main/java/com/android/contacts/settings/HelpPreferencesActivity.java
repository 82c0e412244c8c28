/*
 * Settings screen that hosts a new HelpPreferencesFragment, registers it under a fixed tag and
 * uses the contacts title bar drawable as its title bar background.
 */
package com.android.contacts.settings;

import com.garrobex.common.ui.settings.BasePreferencesActivity;
import com.garrobex.common.ui.settings.BaseSettingsFragment;
import com.garrobex.contacts.R;

public class HelpPreferencesActivity extends BasePreferencesActivity {
    @Override
    protected BaseSettingsFragment createFragment() {
        return new HelpPreferencesFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "HelpPreferencesFragment";
    }

    @Override
    protected int getTitlebarBackground() {
        return R.drawable.contacts_titlebar_bg;
    }
}
