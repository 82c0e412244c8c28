/*
 * Settings screen that hosts a new ContactsPreferencesFragment, registers it under a fixed tag and
 * uses the contacts title bar drawable as its title bar background.
 */
package com.android.contacts.settings;

import com.garrobex.common.ui.settings.BasePreferencesActivity;
import com.garrobex.common.ui.settings.BaseSettingsFragment;
import com.garrobex.contacts.R;

public class ContactsPreferencesActivity extends BasePreferencesActivity {
    @Override
    protected BaseSettingsFragment createFragment() {
        return new ContactsPreferencesFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "ContactsPreferencesFragment";
    }

    @Override
    protected int getTitlebarBackground() {
        return R.drawable.contacts_titlebar_bg;
    }
}
