/*
 * Account settings screen that refreshes its fragment when the account list reloads. Each onResume
 * registers one observer with AccountTypeManager and asks it to reload; the observer unregisters
 * itself on its first update and tells the fragment to refresh, and onPause also unregisters it.
 * The fragment field is set either when the base class creates a new fragment or when it restores
 * an existing one.
 */
package com.android.contacts.settings;

import com.android.contacts.common.model.AccountTypeManager;
import com.garrobex.common.ui.settings.BasePreferencesActivity;
import com.garrobex.common.ui.settings.BaseSettingsFragment;
import com.garrobex.contacts.R;

import java.util.Observable;
import java.util.Observer;

public class AccountPreferencesActivity extends BasePreferencesActivity {
    private AccountPreferencesFragment fragment;
    private Observer accountObserver;

    private void unregisterAccountObserver() {
        if (this.accountObserver != null) {
            AccountTypeManager.getInstance(this).removeObserver(this.accountObserver);
        }
    }

    @Override
    protected BaseSettingsFragment createFragment() {
        this.fragment = new AccountPreferencesFragment();
        return this.fragment;
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterAccountObserver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.accountObserver == null) {
            this.accountObserver = new Observer() {
                @Override
                public synchronized void update(Observable observable, Object obj) {
                    // Removing itself first means later reloads do not refresh the fragment until
                    // the next resume registers the observer again.
                    AccountPreferencesActivity.this.unregisterAccountObserver();
                    AccountPreferencesActivity.this.fragment.refreshAccounts();
                }
            };
        }
        AccountTypeManager.getInstance(this).addObserver(this.accountObserver);
        // The observer is registered before the reload is requested, so it is already in place if
        // the reload notifies observers.
        AccountTypeManager.getInstance(this).reload();
    }

    @Override
    protected void restoreFragment(BaseSettingsFragment baseSettingsFragment) {
        // A restored fragment is adopted only when none is held yet, so a fragment from
        // createFragment is not replaced.
        if ((baseSettingsFragment instanceof AccountPreferencesFragment) && this.fragment == null) {
            this.fragment = (AccountPreferencesFragment) baseSettingsFragment;
        }
    }

    @Override
    protected String getFragmentTag() {
        return "AccountPreferencesFragment";
    }

    @Override
    protected int getTitlebarBackground() {
        return R.drawable.contacts_titlebar_bg;
    }
}
