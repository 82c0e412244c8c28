/*
 * Shows one checkbox row per visible account and keeps each account's shown state and sync in step
 * with its row. refreshAccounts rebuilds every row from AccountTypeManager's current account list
 * and reads each tick from ContactsPreferences. A tick change goes to setAccountShown, which
 * updates ContactsPreferences and clears the default account when it is hidden. It then asks
 * UpdateAccountSyncService to switch that account's sync. The rows are first built in
 * onCreatePreferences, after the base class has set up the screen.
 */
package com.android.contacts.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountFilters;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.common.preference.AccountPreference;
import com.android.contacts.common.preference.ContactsPreferences;
import com.android.contacts.common.preference.UpdateAccountSyncService;
import com.android.contacts.editor.DefaultAccountManager;
import com.garrobex.common.ui.settings.BaseSettingsFragment;
import com.garrobex.contacts.R;

/**
 * One row per account: ticked, its contacts show and sync; unticked, they are hidden and their
 * sync is off, as on the contacts settings screen.
 */
public class AccountPreferencesFragment extends BaseSettingsFragment {
    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_accounts;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        refreshAccounts();
    }

    /** Rebuilds the rows from the accounts listed now. */
    public void refreshAccounts() {
        final PreferenceScreen screen = getPreferenceScreen();
        // Clearing first means a second call to refreshAccounts replaces the rows instead of
        // adding a second copy of each.
        screen.removeAll();
        final ContactsPreferences prefs = new ContactsPreferences(getContext());
        for (final AccountWithDataSet account : AccountTypeManager.getInstance(getContext()).getAccounts(false)) {
            // Accounts that AccountFilters.isHidden reports by name and type get no row at all.
            if (AccountFilters.isHidden(account.name, account.type)) {
                continue;
            }
            final CheckBoxPreference row = new CheckBoxPreference(getContext());
            // Not persistent, so the checkbox stores no value of its own; the tick is only read
            // from and written to ContactsPreferences.
            row.setPersistent(false);
            row.setTitle(account.getDisplayLabel(getResources()));
            row.setSummary(account.getTypeLabel());
            row.setIcon(AccountTypeManager.getInstance(getContext()).getAccountIcon(account));
            row.setChecked(prefs.isAccountChecked(account));
            row.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    setAccountShown(account, (Boolean) newValue);
                    // Returning true lets the checkbox take the new state.
                    return true;
                }
            });
            screen.addPreference(row);
        }
    }

    private void setAccountShown(AccountWithDataSet account, boolean shown) {
        final DefaultAccountManager defaults = DefaultAccountManager.getInstance(getContext());
        // The default is cleared only when hiding, and only when this account is the current
        // default; showing an account leaves the default alone.
        if (!shown && account.equals(defaults.getDefaultAccount())) {
            defaults.clearDefaultAccount();
        }
        new ContactsPreferences(getContext()).setAccountChecked(account, shown);
        // The sync change goes by intent through sendProfileIntent with the account's profileId.
        // sync_enabled carries the same value as the tick.
        AccountPreference.sendProfileIntent(getContext(), account.profileId,
                new Intent(getContext(), UpdateAccountSyncService.class)
                        .putExtra("profile_id", account.profileId)
                        .putExtra("account_name", account.name)
                        .putExtra("account_type", account.type)
                        .putExtra("sync_enabled", shown));
    }
}
