/*
 * Runs the configured query through the superclass. When loadProfile is set, it also queries the
 * profile and merges the two cursors with the profile first. With no contacts cursor, or no
 * profile cursor, the contacts cursor is returned as it is.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.android.contacts.common.data.PermissionCursorLoader;

/**
 * Loads a contact list that the adapter configures. With the profile loaded, the user's own
 * profile row comes first, ahead of the contacts, and the contacts' extras (the section index)
 * are kept.
 */
public class ContactsCursorLoader extends PermissionCursorLoader {
    private boolean loadProfile;

    public ContactsCursorLoader(Context context) {
        super(context);
    }

    public void setLoadProfile(boolean loadProfile) {
        this.loadProfile = loadProfile;
    }

    @Override
    public Cursor loadInBackground() {
        final Cursor contacts = super.loadInBackground();
        if (!loadProfile || contacts == null) {
            return contacts;
        }
        Cursor profile = getContext().getContentResolver().query(
                ContactsContract.Profile.CONTENT_URI, getProjection(), null, null, null);
        if (profile == null) {
            return contacts;
        }
        return new MergeCursor(new Cursor[]{profile, contacts}) {
            @Override
            public Bundle getExtras() {
                // Without this override the merged cursor would not carry the contacts cursor's
                // extras.
                return contacts.getExtras();
            }
        };
    }
}
