/*
 * Defines the filter-manager contract with its listener callback. It hands out one shared
 * DefaultContactListFilterManager, created on the first getInstance call from the application
 * context rather than the caller's context.
 */
package com.android.contacts.common.list;

import android.content.Context;

public abstract class ContactListFilterManager {
    public interface Listener {
        public void onFilterChanged();
    }
    
    public abstract void setFilter(ContactListFilter filter, boolean persistent);

    public abstract ContactListFilter getFilter();

    public abstract void resetToDefaultFilter();

    public abstract void addListener(Listener listener);

    public abstract void removeListener(Listener listener);

    public abstract void reloadFilter(boolean save);

    private static DefaultContactListFilterManager sInstance = null;

    public static ContactListFilterManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DefaultContactListFilterManager(context.getApplicationContext());
        }
        return sInstance;
    }
}
