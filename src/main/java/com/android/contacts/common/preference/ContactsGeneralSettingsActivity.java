/*
 * Activity that shows the general contacts settings by hosting GeneralSettingsFragment as its
 * whole content.
 */
package com.android.contacts.common.preference;

import android.os.Bundle;

import com.android.contacts.ContactsBaseActivity;

/**
 * Hosts {@link GeneralSettingsFragment}; its action bar carries the up button.
 */
public class ContactsGeneralSettingsActivity extends ContactsBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the system restores the fragment, so adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GeneralSettingsFragment()).commit();
        }
    }
}
