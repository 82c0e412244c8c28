/*
 * A CursorLoader that, after the base query runs in the background, points the cursor's change
 * notifications at a chosen URI. The loader then reloads when that URI changes rather than the
 * queried one. Its Builder collects the query parts and the notification URI, then returns the
 * loader cast to the type T the caller names.
 */
package com.garrobex.common.ui.loader;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

/**
 * A CursorLoader whose cursors report changes made on a given notification URI.
 */
public class QueryCursorLoader extends CursorLoader {
    private final Uri notificationUri;

    /**
     * Package-private, so code outside the package builds it through Builder.
     */
    QueryCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder, Uri notificationUri) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        this.notificationUri = notificationUri;
    }

    @Override
    public Cursor loadInBackground() {
        final Cursor cursor = super.loadInBackground();
        // Skipped for a null cursor or when no notification URI was given; the cursor then keeps
        // whatever notification the query set.
        if (cursor != null && notificationUri != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), notificationUri);
        }
        return cursor;
    }

    /** Builds a QueryCursorLoader, returned as the loader type T the caller asks for. */
    public static class Builder<T extends CursorLoader> {
        private final Context context;
        private final Uri uri;
        private String[] projection;
        private String selection;
        private String[] selectionArgs;
        private String sortOrder;
        private Uri notificationUri;

        public Builder(Context context, Uri uri) {
            this.context = context;
            this.uri = uri;
        }

        /**
         * Fields left unset stay null and are handed to CursorLoader as such, meaning no
         * projection, selection, arguments or sort order.
         */
        public Builder<T> projection(String[] projection) {
            this.projection = projection;
            return this;
        }

        public Builder<T> selection(String selection) {
            this.selection = selection;
            return this;
        }

        public Builder<T> selectionArgs(String[] selectionArgs) {
            this.selectionArgs = selectionArgs;
            return this;
        }

        public Builder<T> sortOrder(String sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Builder<T> notificationUri(Uri notificationUri) {
            this.notificationUri = notificationUri;
            return this;
        }

        /**
         * The cast is unchecked. build always makes a QueryCursorLoader, so T must be CursorLoader
         * or QueryCursorLoader, or the caller's assignment fails with ClassCastException.
         */
        @SuppressWarnings("unchecked")
        public T build() {
            return (T) new QueryCursorLoader(context, uri, projection, selection, selectionArgs,
                    sortOrder, notificationUri);
        }
    }
}
