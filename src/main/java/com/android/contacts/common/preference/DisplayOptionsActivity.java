/*
 * Activity that shows the contacts settings by hosting DisplayOptionsPreferenceFragment as its
 * whole content.
 */
package com.android.contacts.common.preference;

import android.os.Bundle;

import com.android.contacts.ContactsBaseActivity;

/**
 * The contacts settings screen: hosts {@link DisplayOptionsPreferenceFragment}, which hands the
 * caller its result.
 */
public class DisplayOptionsActivity extends ContactsBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after a recreation the system restores the existing
        // fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new DisplayOptionsPreferenceFragment()).commit();
        }
    }
}
