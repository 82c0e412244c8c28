package com.android.contacts;

import android.app.Application;
import android.content.Intent;

import com.android.contacts.common.activity.ActiveStateActivity;
import com.garrobex.common.ui.licensing.ConciergeUtils;

/**
 * The framework base of the app's activities: each time one comes to the front the licence is
 * checked, and the licence nag's result is handed back to ConciergeUtils.
 */
public abstract class ContactsBaseActivity extends ActiveStateActivity {

    @Override
    protected void onResume() {
        super.onResume();
        final Application application = getApplication();
        ConciergeUtils.checkState(this, application instanceof ConciergeUtils.LicenseHost
                ? (ConciergeUtils.LicenseHost) application : null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ConciergeUtils.handleActivityResult(this, requestCode, resultCode, data);
    }
}
