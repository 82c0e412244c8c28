/*
 * Binds the display-and-defaults screen to ContactsPreferences. On creation each row is set from
 * its stored value, and each change is written straight back; list values are parsed from their
 * string form. The default account row is added in code, just after the display order row. A tap
 * on it opens ContactEditorAccountsChangedActivity, and an OK result redraws the list so the row
 * can show the new choice.
 */
package com.android.contacts.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.SwitchPreferenceCompat;

import com.android.contacts.activities.ContactEditorAccountsChangedActivity;
import com.android.contacts.common.preference.ContactsPreferences;
import com.android.contacts.common.preference.DefaultAccountPreference;
import com.garrobex.common.ui.settings.BaseSettingsFragment;
import com.garrobex.contacts.R;

/**
 * Display and defaults: sort order, display order, the default account for new contacts and
 * rapid contacts, all kept in ContactsPreferences (the account by DefaultAccountManager).
 */
public class DisplayDefaultsPreferencesFragment extends BaseSettingsFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Request code that onActivityResult matches to know the account picker has returned.
     */
    private static final int REQUEST_DEFAULT_ACCOUNT = 1;

    /**
     * Set in onCreatePreferences; the change listener writes through it, so it relies on that
     * having run first.
     */
    private ContactsPreferences prefs;

    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_display_defaults;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        prefs = new ContactsPreferences(getContext());
        final ListPreference sortOrder = (ListPreference) findPreference("sortOrder");
        // ListPreference values are strings, so the stored int goes in as decimal text (1 becomes
        // "1"), and onPreferenceChange parses it back.
        sortOrder.setValue(String.valueOf(prefs.getSortOrder()));
        sortOrder.setOnPreferenceChangeListener(this);
        final ListPreference displayOrder = (ListPreference) findPreference("displayOrder");
        displayOrder.setValue(String.valueOf(prefs.getDisplayOrder()));
        displayOrder.setOnPreferenceChangeListener(this);
        final SwitchPreferenceCompat rapid = (SwitchPreferenceCompat) findPreference("rapidContacts");
        rapid.setChecked(prefs.isRapidContactEnabled());
        rapid.setOnPreferenceChangeListener(this);

        final DefaultAccountPreference defaultAccount = new DefaultAccountPreference(getContext());
        defaultAccount.setKey(getString(R.string.pref_default_account));
        // getOrder() + 1 places the row right after display order; with display order at 3, the
        // account row gets 4.
        defaultAccount.setOrder(displayOrder.getOrder() + 1);
        defaultAccount.setOnPreferenceClickListener(this);
        getPreferenceScreen().addPreference(defaultAccount);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only sortOrder, displayOrder and rapidContacts have this fragment as change listener.
        // Any key other than the two list keys is therefore the rapid contacts switch, and its
        // value is a Boolean.
        switch (preference.getKey()) {
            case "sortOrder":
                prefs.setSortOrder(Integer.parseInt((String) newValue));
                break;
            case "displayOrder":
                prefs.setDisplayOrder(Integer.parseInt((String) newValue));
                break;
            default:
                prefs.setRapidContactEnabled((Boolean) newValue);
                break;
        }
        // True accepts the change, so the row keeps the value just stored.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        startActivityForResult(new Intent(getContext(), ContactEditorAccountsChangedActivity.class),
                REQUEST_DEFAULT_ACCOUNT);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker keeps the choice; the row shows it when bound again.
        if (requestCode == REQUEST_DEFAULT_ACCOUNT && resultCode == Activity.RESULT_OK) {
            getListView().getAdapter().notifyDataSetChanged();
        }
    }
}
