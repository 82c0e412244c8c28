/*
 * Describes a content provider query by its parts and lets listeners ask to be told when those
 * parts change.
 */
package com.garrobex.common.content;

import android.net.Uri;

/**
 * A content provider query whose parts may change; listeners are told when they do.
 */
public interface Query {
    /** Told when the query changed and its data must be queried again. */
    interface Listener {
        /**
         * Receives the query that changed, so one listener can serve several queries.
         */
        void onChanged(Query query);
    }

    /** Adds the listener once; adding it again changes nothing. */
    void addListener(Listener listener);

    Uri getUri();

    String[] getProjection();

    String getSelection();

    String[] getSelectionArgs();

    String getSortOrder();

    /** The URI whose changes make the loaded data stale. */
    Uri getNotificationUri();
}
