/*
 * Holds a content provider query in which only the URI can be replaced. The projection, selection,
 * arguments, sort order and notification URI are fixed at construction. setUri swaps the URI and
 * calls each listener's onChanged so it can query again, and the getters hand the parts to whoever
 * runs the query.
 */
package com.garrobex.common.content;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Query} on a content provider. Changing its URI tells the listeners.
 */
public class ContentSource implements Query {
    /**
     * Kept in the order added, with no duplicates.
     */
    private final List<Listener> listeners = new ArrayList<>();
    private Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;
    private final Uri notificationUri;

    public ContentSource(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, Uri notificationUri) {
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
        this.notificationUri = notificationUri;
    }

    @Override
    public void addListener(Listener listener) {
        // Repeated adds are ignored, so a listener is called at most once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Queries the given URI from now on; the listeners are told if it differs. */
    public void setUri(Uri uri) {
        // An equal URI changes nothing and calls no listener. The current uri must be non-null,
        // since equals is called on it.
        if (!this.uri.equals(uri)) {
            this.uri = uri;
            // Iterates over a copy, so a listener may add listeners during its callback without
            // breaking the loop.
            for (Listener listener : new ArrayList<>(listeners)) {
                listener.onChanged(this);
            }
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public String[] getProjection() {
        return projection;
    }

    @Override
    public String getSelection() {
        return selection;
    }

    @Override
    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    @Override
    public String getSortOrder() {
        return sortOrder;
    }

    @Override
    public Uri getNotificationUri() {
        return notificationUri;
    }
}
