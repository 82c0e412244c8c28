/*
 * An immutable record of one ticked contact: its URI, contact ID, lookup key and profile ID, all
 * final and set only in the constructor.
 */
package com.android.contacts.common.list;

import android.net.Uri;

/**
 * A contact ticked in a list's selection mode.
 */
public class SelectedContact {
    public final Uri uri;
    public final long contactId;
    public final String lookupKey;
    public final long profileId;

    public SelectedContact(Uri uri, long contactId, String lookupKey, long profileId) {
        this.uri = uri;
        this.contactId = contactId;
        this.lookupKey = lookupKey;
        this.profileId = profileId;
    }
}
