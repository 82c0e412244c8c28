package com.garrobex.common.ui.list;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.content.Query;
import com.garrobex.common.ui.loader.QueryCursorLoader;
import com.garrobex.common.ui.util.Validate;

/**
 * Connects a {@link Query} with a {@link android.app.LoaderManager}.
 * This class handles registration for query changes and re-querying the content.
 * Loaded cursors are notified on {@link Query#getNotificationUri()}.
 *
 */
public abstract class CursorListLoader implements LoaderManager.LoaderCallbacks<Cursor>, Query.Listener {



    protected final Context mContext;
    protected final Query query;

    /**
     * Create a new CursorListLoader for the {@link #query} on the context's content provider.
     *
     * @param context the context to access the content provider
     * @param query   the query to execute
     */
    public CursorListLoader(Context context, Query query) {
        Validate.notNull(context, "context is null");
        Validate.notNull(query, "query is null");
        mContext = context;
        this.query = query;
    }

    /**
     * Registers for query changes and ensures the cursor state.
     */
    public void start() {
        // Starts listening for query changes, then lets the subclass bind any cursor it already
        // holds.
        query.addListener(this);
        ensureCursorState();
    }

    /**
     * This is called when the query associated with the CursorListLoader changes and the data needs to be re-queried.
     *
     * @param changedQuery the query that was changed
     */
    @Override
    public void onChanged(Query changedQuery) {
        // Every query change is routed to onQueryChanged with the same fixed reason string.
        onQueryChanged("Query Changed");
    }

    /**
     * Returns a {@link android.content.CursorLoader} for the list query.  Override for custom implementations.
     *
     * @param id        id of the loader being created
     * @param arguments arguments supplied by the developer
     * @return a {@link QueryCursorLoader} which is a subclass of {@link android.content.CursorLoader}
     */
    public CursorLoader createLoader(int id, Bundle arguments) {
        // Copies every part of the query, including the notification URI, when the loader is
        // built. Later query changes take effect only through a new loader.
        return new QueryCursorLoader.Builder<CursorLoader>(mContext, query.getUri())
                .projection(query.getProjection())
                .selection(query.getSelection())
                .selectionArgs(query.getSelectionArgs())
                .sortOrder(query.getSortOrder())
                .notificationUri(query.getNotificationUri())
                .build();
    }

    /**
     * Prepare the Loader for the list query.
     *
     * @param id        id of the loader being created
     * @param arguments arguments supplied by the developer
     * @return a {@link QueryCursorLoader} which is a subclass of {@link android.content.CursorLoader}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arguments) {
        return createLoader(id, arguments);
    }

    /**
     * Delivers the loaded list data.
     *
     * @param loader created by {@link #createLoader(int, Bundle)}
     * @param data   a cursor with items to display in the list
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        deliverCursor(loader, data);
    }

    /**
     * Called to load the cursor.
     *
     * @param loader the CursorLoader that produced the Cursor
     * @param cursor the cursor to be delivered to the UI
     */
    public void deliverCursor(Loader<Cursor> loader, Cursor cursor) {
        // A null cursor skips URI registration but is still passed to swapCursor, so subclasses
        // must accept null. Setting the URI makes the delivered cursor report changes made on the
        // query's notification URI.
        if (cursor != null) {
          cursor.setNotificationUri(mContext.getContentResolver(), query.getNotificationUri());
        }
        swapCursor(cursor);
    }

    /**
     * Subclasses should do whatever is necessary to discard the cursor.
     *
     * @param loader the loader that has started resetting
     */
    @Override
    public void onLoaderReset(Loader loader) {
        // Passing null releases the UI's hold on the old cursor before the loader closes it.
        swapCursor(null);
    }

    /**
     * Assign a new cursor to whatever UI component is being populated.
     *
     * @param cursor the cursor containing the new data
     */
    protected abstract void swapCursor(Cursor cursor);

    /**
     * This method is called to indicate that the query has changed and the loader should be re-queried.
     *
     * @param reason the reason for the query change request
     */
    protected abstract void onQueryChanged(String reason);

    /**
     * Assign the existing cursor to whatever UI component is being populated by swap.
     */
    protected abstract void ensureCursorState();

}
