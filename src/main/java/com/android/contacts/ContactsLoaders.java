package com.android.contacts;

import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;

/**
 * Loaders of the lists the app shows.
 */
public final class ContactsLoaders {

    /**
     * Column order that AccountGroups reads: account (0-2), title (4), member count (5), id (7),
     * profile (8), source/system id, notes, resource package (9-12), read-only flag (13).
     */
    private static final String[] GROUP_PROJECTION = {
            Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE, Groups.DATA_SET, Groups.GROUP_VISIBLE,
            Groups.TITLE, Groups.SUMMARY_COUNT, Groups.SUMMARY_WITH_PHONES, Groups._ID,
            "profile_id", Groups.SOURCE_ID, Groups.SYSTEM_ID, Groups.NOTES, Groups.RES_PACKAGE,
            Groups.GROUP_IS_READ_ONLY
    };

    private ContactsLoaders() {
    }

    /** The groups of every account with their member counts, deleted groups left out. */
    public static Loader<Cursor> createGroupLoader(Context context) {
        return new CursorLoader(context, Groups.CONTENT_SUMMARY_URI, GROUP_PROJECTION,
                Groups.DELETED + "=0", null,
                Groups.ACCOUNT_TYPE + ", " + Groups.ACCOUNT_NAME + ", " + Groups.DATA_SET + ", "
                        + Groups.TITLE + " COLLATE NOCASE");
    }
}
