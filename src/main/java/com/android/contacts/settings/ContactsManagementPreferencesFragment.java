/*
 * Opens CopyAccountActivity when the copy-contacts entry is tapped.
 */
package com.android.contacts.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.android.contacts.common.preference.CopyAccountActivity;
import com.garrobex.common.ui.settings.BaseSettingsFragment;
import com.garrobex.contacts.R;

/**
 * Contacts management: copy contacts. The copy screen answers the activity (request 101), which
 * hands its "result" to SettingsResultHandler.
 */
public class ContactsManagementPreferencesFragment extends BaseSettingsFragment
        implements Preference.OnPreferenceClickListener {
    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_contacts_management;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // The entry is looked up by its key string resource, and this fragment is its click
        // listener.
        findPreference(getString(R.string.pref_key_copy_contact)).setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Started from the activity, not the fragment, so the result for request code 101 reaches
        // the activity's onActivityResult rather than this fragment's.
        getActivity().startActivityForResult(new Intent(getActivity(), CopyAccountActivity.class), 101);
        return true;
    }
}
