/*
 * A settings screen built only from the preferences_contacts resource; the fragment adds no rows
 * or listeners of its own.
 */
package com.android.contacts.settings;

import com.garrobex.common.ui.settings.BaseSettingsFragment;
import com.garrobex.contacts.R;

/**
 * Contacts settings home: entries that open the accounts, display-and-defaults, contacts
 * management, feature tour and help screens.
 */
public class ContactsPreferencesFragment extends BaseSettingsFragment {
    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_contacts;
    }
}
