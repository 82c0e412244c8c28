package com.android.contacts.activities;

import com.android.contacts.ContactsBaseActivity;

/**
 * The activity that shows the contact list; its fragments check for it to adjust the screen.
 */
public abstract class ContactsActivity extends ContactsBaseActivity {
}
