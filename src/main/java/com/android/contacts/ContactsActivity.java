package com.android.contacts;

/**
 * The activity that shows the contact list; its fragments check for it to adjust the screen.
 */
public abstract class ContactsActivity extends ContactsBaseActivity {
}
