/*
 * Shows the general contact settings with up navigation in the action bar: it loads the XML, drops
 * the sort-order and display-order entries when ContactsPreferences says the user may not change
 * them, and points the copy-contact entry at CopyAccountActivity.
 */
package com.android.contacts.common.preference;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.garrobex.contacts.R;

public class GeneralSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value and mask are both DISPLAY_HOME_AS_UP, so only that flag is turned on and other
        // display options are left unchanged.
        getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        addPreferencesFromResource(R.xml.preference_display_general_settings);

        final ContactsPreferences preferences = new ContactsPreferences(getActivity());

        if (!preferences.isSortOrderUserChangeable()) {
            getPreferenceScreen().removePreference(findPreference("sortOrder"));
        }

        if (!preferences.isDisplayOrderUserChangeable()) {
            getPreferenceScreen().removePreference(findPreference("displayOrder"));
        }

        PreferenceScreen copyContactPrefScreen = (PreferenceScreen) getPreferenceScreen().findPreference(getString(R.string.pref_key_copy_contact));
        copyContactPrefScreen.setIntent(new Intent(getActivity(), CopyAccountActivity.class));
    }

    /**
     * The home button finishes the hosting activity; any other item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = item.getItemId() == android.R.id.home;
        if(result) {
            getActivity().finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
