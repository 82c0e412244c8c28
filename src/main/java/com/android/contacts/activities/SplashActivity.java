/*
 * On each resume, forwards a copy of the launching intent, with its action, data and extras, to
 * DrawerActivity, then finishes itself.
 */
package com.android.contacts.activities;

import android.content.Intent;

import com.android.contacts.ContactsBaseActivity;

public class SplashActivity extends ContactsBaseActivity {
    @Override
    protected void onResume() {
        super.onResume();
        Intent newIntent = new Intent(getIntent());
        newIntent.setClass(this, DrawerActivity.class);
        startActivity(newIntent);
        finish();
    }
}
