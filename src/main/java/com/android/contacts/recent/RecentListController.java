package com.android.contacts.recent;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.garrobex.common.content.ContentSource;
import com.garrobex.common.ui.list.CursorListLoader;
import com.garrobex.common.ui.list.ListDelegate;
import com.garrobex.common.ui.list.ListFragment2;
import com.garrobex.common.ui.list.MenuSelection;
import com.garrobex.common.ui.list.NoOpMenuSelection;

import java.util.Map;

/**
 * Represents the contents of a list of recent contacts.
 */
public abstract class RecentListController implements ListDelegate {

    /**
     * Subclass constructors must set adapter, contentSource and loader. The methods below use them
     * without null checks.
     */
    protected Context mContext;
    protected RecentContactsAdapter adapter;
    protected CursorListLoader loader;
    protected ListFragment2 listFragment;
    protected ContentSource contentSource;
    protected Toast toast;

    /**
     * Creates a new RecentListController.
     * @param context the current context
     */
    public RecentListController(Context context, ListFragment2 listFragment) {
        mContext = context;
        this.listFragment = listFragment;
    }

    @Override
    public ListType getViewType() {
        return ListType.LIST;
    }

    @Override
    public void onItemClick(Object object) { }

    @Override
    public void onItemLongClicked(Object object) { }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public MenuSelection getMenuSelection() {
        return new NoOpMenuSelection();
    }

    @Override
    public void initLoader(LoaderManager loaderManager, int loaderId) {
        // The loader field itself serves as the callbacks; an empty Bundle is passed as args.
        loaderManager.initLoader(loaderId, new Bundle(), loader);
    }

    @Override
    public void restartLoader(LoaderManager loaderManager, int loaderId) {
        // Unlike initLoader, this discards any existing loader and queries again.
        loaderManager.restartLoader(loaderId, new Bundle(), loader);
    }

    /**
     * Retrieves the CursorListLoader instance used by this controller.
     * @return the CursorListLoader instance used by this controller
     */
    public CursorListLoader getLoader() {
        return loader;
    }

    /**
     * Retrieves the content source returned by this controller.
     * @return the content source returned by this controller
     */
    public ContentSource getContentSource() {
        return contentSource;
    }

    /**
     * Sets the map of photo IDs for email addresses in the current recently contacted
     * and banned numbers.
     * @param map email addresses mapped to photo IDs
     */
    public void setPhotoIdMap(Map<String, Long> map) {
        adapter.setPhotoIdMap(map);
    }

    /**
     * The returned loader reads the adapter field only when a cursor arrives, so the adapter must
     * be set before the first load finishes.
     */
    protected CursorListLoader buildLoader(Context context, ContentSource contentSource) {
        return new CursorListLoader(context, contentSource) {

            @Override
            protected void ensureCursorState() {
            }

            @Override
            public CursorLoader createLoader(int id, Bundle args) {
                // load a cursor for this uri
                return new RecentContactsLoader(
                        mContext,
                        query.getUri(),            // uri
                        query.getProjection(),     // projection columns
                        query.getSelection(),      // selection
                        query.getSelectionArgs(),  // selection args
                        query.getSortOrder());     // sort order
            }

            @Override
            protected void onQueryChanged(String newQuery) {
                RecentListController.this.listFragment.onQueryChanged(newQuery);
            }

            @Override
            protected void swapCursor(Cursor data) {
                RecentListController.this.adapter.swapCursor(data);
            }
        };
    }

    /**
     * One toast is reused, so a new message replaces the showing text instead of stacking. context
     * is used only when the toast is first created.
     */
    protected void showToast(Context context, int messageId) {
        if (toast == null) {
            toast = Toast.makeText(context, context.getString(messageId), Toast.LENGTH_SHORT);
        } else {
            // Update the message if the toast already exists.
            toast.setText(messageId);
        }
        toast.show();
    }
}
