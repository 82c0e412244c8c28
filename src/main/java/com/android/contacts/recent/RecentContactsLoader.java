/*
 * Runs one query through ProfileHelper.queryProfiles, which returns an array of cursors, and
 * merges them into a single cursor ordered by the loader's sort order. Every cursor in the array
 * is registered with one shared observer, so a change to any of them forces a reload. If a runtime
 * exception occurs, the cursors are closed, the error is logged and null is returned.
 */
package com.android.contacts.recent;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.garrobex.analytics.provider.AnalyticsContract;
import com.garrobex.common.cursor.SortedMergeCursor;
import com.garrobex.common.cursor.sort.SortSpec;
import com.garrobex.profile.ProfileHelper;

/**
 * A CursorLoader subclass that knows how to handle multiple Profiles.
 */
public class RecentContactsLoader extends CursorLoader {

    /**
     * One observer is shared by all the cursors. Loader's ForceLoadContentObserver calls
     * onContentChanged on a change, which reloads.
     */
    private final ForceLoadContentObserver forceLoadObserver = new ForceLoadContentObserver();

    public RecentContactsLoader(Context context, Uri uri, String[] projection,
                                       String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Cursor loadInBackground() {

        Cursor[] cursors = null;
        Cursor finalCursor = null;

        try {
            cursors = ProfileHelper.queryProfiles(getContext(),
                    getUri(), getProjection(), getSelection(), getSelectionArgs(), getSortOrder());

            // A null or empty array leaves finalCursor null, so the loader delivers null.
            if (cursors != null && cursors.length > 0) {

                SortSpec sortSpec = new SortSpec.Builder().setSortOrder(getSortOrder()).build();
                finalCursor = new SortedMergeCursor(cursors, sortSpec);

                for (Cursor singleCursor : cursors) {
                    // Reload when any profile's data or the analytics data changes.
                    singleCursor.registerContentObserver(forceLoadObserver);
                    singleCursor.setNotificationUri(getContext().getContentResolver(),
                            AnalyticsContract.Uris.NOTIFICATION_URI);
                }

                // Calls getCount on the background thread, as the stock CursorLoader does, so the
                // data is filled before the cursor reaches the UI thread.
                finalCursor.getCount();
            }
        } catch (RuntimeException ex) {
            // Closes each cursor and the merged cursor, then resets finalCursor so that null is
            // returned.
            if (cursors != null) {
                for (Cursor singleCursor : cursors) {
                    singleCursor.close();
                }
                if (finalCursor != null) {
                    finalCursor.close();
                    finalCursor = null;
                }
            }
            Log.e("RecentContactsLoader", ex.toString());
        }

        // Null after a failure or when the query returned no cursors.
        return finalCursor;
    }
}
