package com.android.contacts.activities;

import android.os.Bundle;
import android.widget.Toolbar;

import com.android.contacts.ContactsActivity;
import com.garrobex.contacts.R;
import com.garrobex.gravatar.GravatarSetup;

/**
 * The main screen, started by SplashActivity with the launching intent.
 */
public class DrawerActivity extends ContactsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_activity);
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        GravatarSetup.setupGravatarIfNeeded(this);
    }
}
