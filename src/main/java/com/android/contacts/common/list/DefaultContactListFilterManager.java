/*
 * Keeps the current contact list filter in memory, writes it to the default shared preferences
 * when a change is persistent, and tells registered listeners about each real change. The
 * constructor restores the saved filter and then runs reloadFilter before any listener can be
 * registered, so corrections made there reach no listener.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountWithDataSet;

import java.util.ArrayList;
import java.util.List;

class DefaultContactListFilterManager extends ContactListFilterManager {
    private final Context mContext;
    /**
     * Backed by an ArrayList, so a listener added twice is notified twice, and removeListener
     * drops one occurrence.
     */
    private final List<ContactListFilterManager.Listener> listeners = new ArrayList<>();
    private ContactListFilter filter;

    public DefaultContactListFilterManager(Context context) {
        mContext = context;
        filter = ContactListFilter.restoreDefaultPreferences(getSharedPreferences());
        reloadFilter(true);
    }

    @Override
    public void addListener(ContactListFilterManager.Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ContactListFilterManager.Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public ContactListFilter getFilter() {
        return filter;
    }

    private SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    public void setFilter(ContactListFilter filter, boolean persistent) {
        applyFilter(filter, persistent, true);
    }

    private void applyFilter(ContactListFilter filter, boolean persistent, boolean notify) {
        // Setting a filter equal to the current one does nothing: it is neither stored nor
        // announced. The new filter must be non-null, since equals is called on it.
        if (filter.equals(this.filter)) {
            return;
        }
        this.filter = filter;
        if (persistent) {
            ContactListFilter.storeToPreferences(getSharedPreferences(), this.filter);
        }

        if (notify) {
            if (!listeners.isEmpty()) {
                notifyListeners();
            }
        }
    }

    @Override
    public void resetToDefaultFilter() {
        setFilter(ContactListFilter.createFilterWithType(-3), true);
    }

    private void notifyListeners() {
        for (ContactListFilterManager.Listener listener : listeners) {
            listener.onFilterChanged();
        }
    }

    @Override
    public void reloadFilter(boolean save) {
        if (filter == null) {
            return;
        }
        // Only filter types -6 and 0 are revisited. Type -6 is replaced by the filter saved in
        // preferences, without storing it again. A type 0 filter whose account AccountTypeManager
        // no longer contains becomes a stored type -2 filter. save only decides whether listeners
        // hear of it.
        switch (filter.filterType) {
            case -6:
                applyFilter(ContactListFilter.restoreDefaultPreferences(getSharedPreferences()), false, save);
                break;

            case 0:
                if (!isAccountAvailable()) {
                    applyFilter(ContactListFilter.createFilterWithType(-2), true, save);
                }
                break;
        }
    }

    private boolean isAccountAvailable() {
        AccountTypeManager accountTypes = AccountTypeManager.getInstance(mContext);
        return accountTypes.contains(
                new AccountWithDataSet(filter.accountName, filter.accountType,
                        filter.dataSet, filter.accountId, filter.profileId, filter.displayName, filter.accountIconId), false);
    }
}
