/*
 * Shows a list of contacts or data rows in a fragment. onCreate builds the adapter, passes it the
 * fragment's settings and adds the local partition at index 0. onCreateView and onViewCreated find
 * the list, add header views and attach the adapter. onStart calls reloadData, which restarts one
 * loader per partition with the loader id equal to the partition index. onCreateLoader has the
 * adapter configure each loader, and results go back to the matching partition through
 * changeCursor. Switching search on or off removes the directory partitions and may add remote
 * ones, then reloads.
 */
package com.android.contacts.common.list;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Directory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.contacts.common.preference.ContactsPreferences;

import java.util.List;

/**
 * A list of contacts (or of their data rows) in a fragment: the subclass makes the adapter and
 * the content view (which holds android:id/list); this class loads one cursor per partition of
 * the adapter, switches search on and off, and passes taps on rows to onItemClick. In search,
 * with a directory search mode set, each remote directory gets a partition of its own.
 */
@SuppressWarnings("rawtypes")
public abstract class ContactListBaseFragment extends Fragment
        implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    private BaseContactListAdapter adapter;
    private ListView listView;
    private boolean photoLoaderEnabled;
    private boolean quickContactEnabled;
    private boolean sectionHeaderDisplayEnabled;
    private boolean visibleScrollbarEnabled;
    private boolean selectionModeEnabled;
    private boolean searchMode;
    private String queryString;
    /**
     * 0 means no remote directory partitions are added in search.
     */
    private int directorySearchMode;

    /** What a picker tells its host: the row tapped, or the rows ticked in selection mode. */
    public interface SelectionListener {
        void onSelectionCountChanged(int count);

        void onContactPicked(Uri uri);

        void onContactsPicked(List<SelectedContact> contacts);

        void onSelectedItemsChanged(List<SelectedContact> contacts);
    }

    protected abstract BaseContactListAdapter createAdapter();

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * Called with the position in the adapter (list headers left out); checked is the row's
     * state in the list's choice mode.
     */
    protected abstract boolean onItemClick(int position, long id, boolean checked);

    public CursorLoader createLoader(Context context) {
        return new CursorLoader(context);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (savedState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            searchMode = savedState.getBoolean("searchMode");
            queryString = savedState.getString("queryString");
            selectionModeEnabled = savedState.getBoolean("selectionMode");
        }
        adapter = createAdapter();
        configureAdapter();
        // removeDirectoryPartitions always keeps index 0, so this default directory partition must
        // stay first.
        adapter.addPartition(new ContactListPartition(Directory.DEFAULT, 0, null, false));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("searchMode", searchMode);
        outState.putString("queryString", queryString);
        outState.putBoolean("selectionMode", selectionModeEnabled);
    }

    /** Passes the fragment's settings on to the adapter before each load. */
    protected void configureAdapter() {
        adapter.setQuickContactEnabled(quickContactEnabled);
        adapter.setSearchMode(searchMode);
        adapter.setQueryString(queryString);
        adapter.setSelectionVisible(selectionModeEnabled);
        // Preferences are read again on every configure, so a changed sort or display order
        // applies on the next reload.
        ContactsPreferences preferences = new ContactsPreferences(getActivity());
        adapter.setSortOrder(preferences.getSortOrder());
        adapter.setContactNameDisplayOrder(preferences.getDisplayOrder());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = createContentView(inflater, container);
        listView = view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(visibleScrollbarEnabled);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        // Header views are added before the adapter is set. Their count shifts list positions,
        // which onItemClick subtracts.
        addHeaders(LayoutInflater.from(view.getContext()), (ViewGroup) view);
        setupListView();
        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads every partition, so returning to the screen shows fresh data.
        reloadData();
    }

    protected void addHeaders(LayoutInflater inflater, ViewGroup container) {
    }

    protected void setupListView() {
        // Fast scroll is off in search, since sections come only from the local index.
        listView.setFastScrollEnabled(sectionHeaderDisplayEnabled && !searchMode);
        listView.setChoiceMode(selectionModeEnabled ? ListView.CHOICE_MODE_MULTIPLE
                : ListView.CHOICE_MODE_NONE);
    }

    /** Restarts the load of every partition with the current settings. */
    protected void reloadData() {
        // Before onCreate or while detached there is no adapter or activity to load with.
        if (adapter == null || getActivity() == null) {
            return;
        }
        configureAdapter();
        LoaderManager loaderManager = getLoaderManager();
        for (int i = 0; i < adapter.getPartitionCount(); i++) {
            // Marked as loading before the restart so that isRemoteSearchInProgress reports the
            // pending answer.
            adapter.getPartition(i).setLoading();
            // restartLoader drops any load already running for this id and starts a new one with
            // the current settings.
            loaderManager.restartLoader(i, null, this);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = createLoader(getActivity());
        // The loader id is the partition index, as set in reloadData.
        ContactListPartition partition = adapter.getPartition(id);
        adapter.configureLoader(loader, partition.getDirectoryId(), partition.getProfileId());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    public void onCursorLoaded(Loader loader, Cursor data) {
        // A result for a partition that has since been removed is dropped.
        if (loader.getId() < adapter.getPartitionCount()) {
            adapter.changeCursor(loader.getId(), data);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (loader.getId() < adapter.getPartitionCount()) {
            // The cursor is cleared from the adapter because the loader is releasing it.
            adapter.changeCursor(loader.getId(), null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, but the adapter's do not. For example, with 2 headers
        // a tap at position 5 is adapter position 3. isItemChecked still takes the list position.
        int adapterPosition = position - listView.getHeaderViewsCount();
        if (adapterPosition >= 0 && adapterPosition < adapter.getCount()) {
            onItemClick(adapterPosition, id, listView.isItemChecked(position));
        }
    }

    // Search

    public boolean isSearchMode() {
        return searchMode;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setSearchMode(boolean searchMode) {
        if (this.searchMode != searchMode) {
            this.searchMode = searchMode;
            // Leaving search clears the query, so a later search starts empty.
            if (!searchMode) {
                queryString = null;
            }
            onSearchStateChanged(searchMode);
        }
    }

    /** A query turns search on; the list then shows what matches it. */
    public void setQueryString(String queryString) {
        // The same query again does nothing and avoids a reload.
        if (TextUtils.equals(this.queryString, queryString)) {
            return;
        }
        this.queryString = queryString;
        // The first non-empty query turns search on, which reloads through onSearchStateChanged.
        // Any other change reloads directly, including an empty query outside search.
        if (!searchMode && !TextUtils.isEmpty(queryString)) {
            setSearchMode(true);
        } else {
            reloadData();
        }
    }

    /**
     * Search on or off: the partitions of the remote directories come or go, and the list
     * reloads.
     */
    protected void onSearchStateChanged(boolean inSearchMode) {
        if (adapter == null) {
            return;
        }
        // Loaders with id 1 and up belong to directory partitions. They are stopped before those
        // partitions go, so their ids can be reused by the new partitions.
        for (int i = 1; i < adapter.getPartitionCount() && getActivity() != null; i++) {
            getLoaderManager().destroyLoader(i);
        }
        adapter.removeDirectoryPartitions();
        // Remote partitions are added only in search, with a directory search mode set and an
        // activity to query with.
        if (inSearchMode && directorySearchMode != 0 && getActivity() != null) {
            addDirectoryPartitions();
        }
        if (listView != null) {
            listView.setFastScrollEnabled(sectionHeaderDisplayEnabled && !inSearchMode);
        }
        reloadData();
    }

    private void addDirectoryPartitions() {
        try (Cursor cursor = getActivity().getContentResolver().query(Directory.CONTENT_URI,
                new String[]{Directory._ID, Directory.DISPLAY_NAME}, null, null, null)) {
            // A null cursor adds no partitions.
            while (cursor != null && cursor.moveToNext()) {
                // The local and other non-remote directories are skipped, since partition 0
                // already covers the local one.
                if (Directory.isRemoteDirectoryId(cursor.getLong(0))) {
                    adapter.addPartition(new ContactListPartition(cursor.getLong(0), 0,
                            cursor.getString(1), true));
                }
            }
        }
    }

    public void setDirectorySearchMode(int mode) {
        directorySearchMode = mode;
    }

    // Selection

    public boolean isSelectionModeEnabled() {
        return selectionModeEnabled;
    }

    public void setSelectionModeEnabled(boolean enabled) {
        // Only stored here. It reaches the list's choice mode in setupListView and the adapter in
        // configureAdapter, so it should be set before the view is made.
        selectionModeEnabled = enabled;
    }

    /** Rows show as selected only in selection mode. */
    public boolean isSelectionVisible() {
        return false;
    }

    // Settings

    public BaseContactListAdapter getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView;
    }

    public void setPhotoLoaderEnabled(boolean enabled) {
        photoLoaderEnabled = enabled;
    }

    public void setQuickContactEnabled(boolean enabled) {
        quickContactEnabled = enabled;
    }

    public boolean isSectionHeaderDisplayEnabled() {
        return sectionHeaderDisplayEnabled;
    }

    public void setSectionHeaderDisplayEnabled(boolean enabled) {
        // Read by setupListView and onSearchStateChanged to decide fast scrolling.
        sectionHeaderDisplayEnabled = enabled;
    }

    public void setFastScrollEnabled(boolean enabled) {
        // Does nothing before the view exists, and the value is not remembered for a later view.
        if (listView != null) {
            listView.setFastScrollEnabled(enabled);
        }
    }

    /** Lists read the current contacts provider; the pre-ContactsContract one is not served. */
    public boolean isLegacyCompatibilityMode() {
        return false;
    }

    public void setVisibleScrollbarEnabled(boolean enabled) {
        // Stored so that onCreateView applies it when the view is made later.
        visibleScrollbarEnabled = enabled;
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(enabled);
        }
    }
}
