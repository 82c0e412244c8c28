package com.android.contacts.common.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

public class SuperPrimaryUtils {

    /**
     * Marks the given data row as both primary and super primary.
     *
     * @param ctxt The Context used to access the content resolver.
     * @param updateDataId The id of the data row to update; -1 is rejected.
     */
    public static void setSuperPrimary(Context ctxt, long updateDataId) {

        // Only -1 is rejected; any other id, including one that matches no row, goes on to the
        // update.
        if (updateDataId == -1) {
            Log.e("ContactUpdateUtils", "Invalid arguments for setSuperPrimary request");
            return;
        }

        ContentValues values = new ContentValues(2);
        values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
        values.put(ContactsContract.Data.IS_PRIMARY, 1);

        // The appended id targets exactly one data row, so the update passes no selection or
        // selection arguments.
        final Uri updateUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, updateDataId);
        ctxt.getContentResolver().update(updateUri, values, null, null);

    }

}
