package com.android.contacts.activities;

import android.os.Bundle;
import android.widget.Toolbar;

import com.android.contacts.common.activity.RequestPermissionsActivity;
import com.android.contacts.browse.ContactBrowseFragment;
import com.garrobex.contacts.R;
import com.garrobex.gravatar.GravatarSetup;

/**
 * The main screen, started by SplashActivity with the launching intent.
 */
public class DrawerActivity extends ContactsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RequestPermissionsActivity.startContactsPermissionActivity(this)) {
            return;
        }
        setContentView(R.layout.drawer_activity);
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.contacts_content, new ContactBrowseFragment(), "contacts")
                    .commit();
        }
        GravatarSetup.setupGravatarIfNeeded(this);
    }
}
