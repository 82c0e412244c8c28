/*
 * Settings screen that hosts the contacts management fragment and forwards results from a launched
 * screen to SettingsResultHandler. A result is acted on only for request code 101 with RESULT_OK,
 * a non-null extras bundle and a nested "result" bundle inside it; anything else is ignored.
 */
package com.android.contacts.settings;

import android.content.Intent;
import android.os.Bundle;

import com.android.contacts.utils.settings.SettingsResultHandler;
import com.garrobex.common.ui.settings.BasePreferencesActivity;
import com.garrobex.common.ui.settings.BaseSettingsFragment;
import com.garrobex.contacts.R;

public class ContactsManagementPreferencesActivity extends BasePreferencesActivity {
    @Override
    protected BaseSettingsFragment createFragment() {
        return new ContactsManagementPreferencesFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bundle bundleExtra;
        // Acts only on request code 101 with RESULT_OK, which implies the RESULT_CANCELED test.
        if (resultCode != RESULT_CANCELED && requestCode == 101 && resultCode == RESULT_OK
                && (bundleExtra = intent.getExtras()) != null) {
            // Only the bundle nested under "result" is handed on, and when it is missing nothing
            // happens.
            Bundle bundle = bundleExtra.getBundle("result");
            if (bundle != null) {
                SettingsResultHandler.handleResult(this, bundle);
            }
        }
    }

    @Override
    protected String getFragmentTag() {
        return "ContactsManagementPreferencesFragment";
    }

    @Override
    protected int getTitlebarBackground() {
        return R.drawable.contacts_titlebar_bg;
    }
}
