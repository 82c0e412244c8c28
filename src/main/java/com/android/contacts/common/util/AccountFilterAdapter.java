/*
 * Backs a list of contact list filters whose row views are built by subclasses. initLoaders must
 * run first: it stores the LoaderManager and starts loader 0, whose FilterLoader builds the list
 * on a background thread through UnifiedAccountUtils.getContactListFilters. When that list
 * arrives, FilterCallbacks installs it, takes the first filterType 0 entry as selectedIndex and
 * starts loader 1, whose AccountCountCallbacks writes a count into each filter and refreshes the
 * views. The selected filter is kept apart from selectedIndex and changes only through the
 * constructor, setSelectedFilter and selectDefaultFilter.
 */
package com.android.contacts.common.util;

import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.android.contacts.common.list.ContactListFilter;
import com.android.contacts.common.model.account.AccountFilters;
import com.garrobex.common.ui.util.DeviceUtils;
import com.garrobex.profile.ProfileHelper;
import com.garrobex.profile.ProfileValue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter over the filters from loader 0, with per-filter counts from loader 1. filters stays null
 * until the first load. getCount returns 0 then, but getItem and getSelectedProfileId need a
 * loaded list.
 */
public abstract class AccountFilterAdapter extends BaseAdapter {
    /**
     * Filter chosen by the caller; loading a new list never changes it, so it can point at an
     * object outside filters.
     */
    private ContactListFilter selectedFilter;
    private List<ContactListFilter> filters;
    private LayoutInflater inflater;
    /**
     * Set only by initLoaders and read by updateFilters to start loader 1, so initLoaders must
     * have run before any filter list arrives.
     */
    private LoaderManager loaderManager;
    private Context mContext;
    /**
     * Index of the first filterType 0 entry in filters, or 0 when no entry has that type;
     * recomputed on every load.
     */
    private int selectedIndex = 0;

    /**
     * Callbacks for loader 0. The reload flag goes only to the first FilterLoader this object
     * creates.
     */
    private class FilterCallbacks implements LoaderManager.LoaderCallbacks<List<ContactListFilter>> {
        private boolean reloadRequested;

        public FilterCallbacks(boolean reloadRequested) {
            this.reloadRequested = reloadRequested;
        }

        @Override
        public Loader<List<ContactListFilter>> onCreateLoader(int id, Bundle args) {
            if (id != 0) {
                throw new UnsupportedOperationException("Unsupported loader id: " + id);
            }
            FilterLoader filterLoader = new FilterLoader(AccountFilterAdapter.this.mContext, this.reloadRequested);
            // Cleared so a later onCreateLoader on this same callbacks object builds a loader that
            // does not reload the account type manager again.
            this.reloadRequested = false;
            return filterLoader;
        }

        @Override
        public void onLoadFinished(Loader<List<ContactListFilter>> loader, List<ContactListFilter> data) {
            updateFilters(loader, data);
        }

        /**
         * A null list keeps the previous filters and counts and only logs. For a non-null list,
         * types [-2, -9, 0, 0] give selectedIndex 2, and [-2, -9] give 0.
         */
        public void updateFilters(Loader<List<ContactListFilter>> loader, List<ContactListFilter> loadedFilters) {
            if (loadedFilters != null) {
                AccountFilterAdapter.this.filters = loadedFilters;
                AccountFilterAdapter.this.selectedIndex = 0;
                for (int i = 0; i < AccountFilterAdapter.this.filters.size(); i++) {
                    if (AccountFilterAdapter.this.filters.get(i).filterType == 0) {
                        AccountFilterAdapter.this.selectedIndex = i;
                        break;
                    }
                }
                // Views refresh at once, so the list shows before loader 1 has delivered any
                // counts.
                AccountFilterAdapter.this.notifyDataSetChanged();
                // initLoader keeps an existing loader 1 without calling onCreateLoader, so the new
                // list must be pushed in through setFilters; a newly created loader already got it
                // in onCreateLoader.
                Loader<Map<ContactListFilter, Integer>> countLoader = AccountFilterAdapter.this.loaderManager.initLoader(1, null, new AccountCountCallbacks());
                if (countLoader instanceof AccountCountLoader) {
                    ((AccountCountLoader) countLoader).setFilters(AccountFilterAdapter.this.filters);
                    return;
                }
                return;
            }
            Log.e("UCAccountListAdapter", "Failed to load filters");
        }

        @Override
        public void onLoaderReset(Loader<List<ContactListFilter>> loader) {
        }
    }

    /**
     * Runs getContactListFilters off the main thread. Each start forces a fresh load because no
     * result is cached.
     */
    private static class FilterLoader extends AsyncTaskLoader<List<ContactListFilter>> {
        private Context mContext;
        private boolean reloadRequested;

        public FilterLoader(Context context, boolean reloadRequested) {
            super(context);
            this.mContext = context;
            this.reloadRequested = reloadRequested;
        }

        @Override
        public List<ContactListFilter> loadInBackground() {
            return loadFilters();
        }

        public List<ContactListFilter> loadFilters() {
            // The reload flag makes the account type manager reload before its accounts are
            // listed.
            List<ContactListFilter> filters = UnifiedAccountUtils.getContactListFilters(this.mContext, this.reloadRequested);
            // Without local phone account support, filterType 0 filters of the local account type
            // are dropped, removing through the iterator so the list can shrink during the walk.
            if (!DeviceUtils.isLocalPhoneAccountSupported()) {
                Iterator<ContactListFilter> i = filters.iterator();
                while (i.hasNext()) {
                    ContactListFilter filter = i.next();
                    if (filter.filterType == 0 && filter.accountType.equals(AccountFilters.LOCAL_ACCOUNT_TYPE)) {
                        i.remove();
                    }
                }
            }
            // Cleared so later loads by this same loader, such as after another start, skip the
            // manager reload.
            this.reloadRequested = false;
            return filters;
        }

        @Override
        protected void onStartLoading() {
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            onStopLoading();
        }
    }

    /**
     * Callbacks for loader 1; a new loader is built from whatever filters list the adapter holds
     * at that moment.
     */
    private class AccountCountCallbacks implements LoaderManager.LoaderCallbacks<Map<ContactListFilter, Integer>> {

        @Override
        public Loader<Map<ContactListFilter, Integer>> onCreateLoader(int id, Bundle args) {
            if (id == 1) {
                return new AccountCountLoader(AccountFilterAdapter.this.mContext, AccountFilterAdapter.this.filters);
            }
            throw new UnsupportedOperationException("Unsupported loader id: " + id);
        }

        @Override
        public void onLoadFinished(Loader<Map<ContactListFilter, Integer>> loader, Map<ContactListFilter, Integer> results) {
            updateAccountCounts(loader, results);
        }

        public void updateAccountCounts(Loader<Map<ContactListFilter, Integer>> loader, Map<ContactListFilter, Integer> results) {
            if (results == null) {
                Log.e("UCAccountListAdapter", "Failed to load accounts count");
                return;
            }
            // Each filter's count becomes its map value, or null when the map has no entry for it.
            // The lookup uses the filter as the key, and the counts are written into the same
            // objects that getFilters returns.
            for (ContactListFilter filter : AccountFilterAdapter.this.filters) {
                filter.count = results.get(filter);
            }
            AccountFilterAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onLoaderReset(Loader<Map<ContactListFilter, Integer>> loader) {
        }
    }

    public AccountFilterAdapter(Context context, ContactListFilter selectedFilter) {
        this.mContext = context;
        this.selectedFilter = selectedFilter;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Considers only filterType 0 filters with a positive count and a type that is not hidden. It
     * returns the current profile id as soon as one of them belongs to it, and otherwise the
     * profile of the last one, or the current id if none qualifies. With current profile 5,
     * qualifying profiles 7 then 9 give 9, while 7, 5, 9 give 5.
     */
    public Long getSelectedProfileId() {
        long defaultProfileId = ProfileHelper.getProfileValue(this.mContext).profileId;
        long selectedProfileId = defaultProfileId;
        for (ContactListFilter filter : this.filters) {
            if (filter.filterType == 0 && filter.count != null && filter.count > 0 && !AccountFilters.isHiddenAccountType(filter.accountType)) {
                if (filter.profileId == defaultProfileId) {
                    return defaultProfileId;
                }
                selectedProfileId = filter.profileId;
            }
        }
        return selectedProfileId;
    }

    @Override
    public int getCount() {
        return this.filters == null ? 0 : this.filters.size();
    }

    @Override
    public Object getItem(int position) {
        return this.filters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so the id of a filter changes when a reload reorders the list.
        return position;
    }

    public Context getContext() {
        return this.mContext;
    }

    public LayoutInflater getLayoutInflater() {
        return this.inflater;
    }

    /**
     * Before the first load this is 0.
     */
    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Stores the manager for updateFilters and starts loader 0 without a reload; initLoader keeps
     * an existing loader 0 and its data.
     */
    public void initLoaders(LoaderManager loaderManager, int loaderId) {
        this.loaderManager = loaderManager;
        loaderManager.initLoader(0, null, new FilterCallbacks(false));
    }

    public void restartLoaders(LoaderManager loaderManager, int loaderId) {
        // A loaderId of 1 makes the new FilterLoader reload the account type manager first;
        // restartLoader discards the old loader 0 and its data.
        loaderManager.restartLoader(0, null, new FilterCallbacks(loaderId == 1));
    }

    /**
     * Counts the distinct profile ids among filterType 0 filters and returns true only when there
     * are more of them than ProfileHelper.getProfileValues returns. Filters in profiles 0, 5 and 7
     * give true with two known profiles and false with three. Before a load, or with an empty
     * list, the result is false.
     */
    public boolean hasAdditionalProfiles() {
        if (this.filters == null || this.filters.isEmpty()) {
            return false;
        }
        ProfileValue[] allProfiles = ProfileHelper.getProfileValues(this.mContext);
        Set<Long> profilesWithAccount = new HashSet<>(2);
        for (ContactListFilter filter : this.filters) {
            if (filter.filterType == 0) {
                profilesWithAccount.add(filter.profileId);
            }
        }
        if (profilesWithAccount.size() > allProfiles.length) {
            return true;
        }
        return false;
    }

    /**
     * Prefers the loaded filterType -2 entry, so the selection is an object from the list. Before
     * a load, or when the list has none, a new filterType -2 filter is created instead. Either way
     * views refresh through setSelectedFilter.
     */
    public ContactListFilter selectDefaultFilter() {
        if (this.filters != null) {
            for (ContactListFilter filter : this.filters) {
                if (filter.filterType == -2) {
                    setSelectedFilter(filter);
                    return filter;
                }
            }
        }
        ContactListFilter defaultFilter = ContactListFilter.createFilterWithType(-2);
        setSelectedFilter(defaultFilter);
        return defaultFilter;
    }

    /**
     * selectedIndex is left unchanged; the views are only told to redraw.
     */
    public void setSelectedFilter(ContactListFilter selectedFilter) {
        this.selectedFilter = selectedFilter;
        notifyDataSetChanged();
    }

    public ContactListFilter getSelectedFilter() {
        return this.selectedFilter;
    }

    /**
     * Returns the live list rather than a copy; it is null before the first load and replaced on
     * each load.
     */
    public List<ContactListFilter> getFilters() {
        return this.filters;
    }
}
