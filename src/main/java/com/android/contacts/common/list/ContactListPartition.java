/*
 * Holds one partition's identity and loading state for the adapter. The identifying fields are
 * fixed at construction, while the cursor and the loading flag change only through the
 * package-private setters.
 */
package com.android.contacts.common.list;

import android.database.Cursor;

/**
 * One part of a contact list: the rows of one directory in one profile, with an optional header
 * row (the directory's name) in front of them.
 */
public class ContactListPartition {
    private final long directoryId;
    private final long profileId;
    private final String displayName;
    private final boolean hasHeader;
    private Cursor cursor;
    /**
     * This is true from construction until the first setCursor, so a new partition reports loading
     * before any query finishes.
     */
    private boolean loading = true;

    public ContactListPartition(long directoryId, long profileId, String displayName,
            boolean hasHeader) {
        this.directoryId = directoryId;
        this.profileId = profileId;
        this.displayName = displayName;
        this.hasHeader = hasHeader;
    }

    public long getDirectoryId() {
        return directoryId;
    }

    public long getProfileId() {
        return profileId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public boolean isLoading() {
        return loading;
    }

    Cursor getCursor() {
        return cursor;
    }

    void setLoading() {
        // The old cursor is kept, so getRowCount still counts its rows until setCursor replaces
        // it.
        loading = true;
    }

    void setCursor(Cursor cursor) {
        this.cursor = cursor;
        this.loading = false;
    }

    int getRowCount() {
        // The count is zero before any cursor arrives, or after a null cursor is set.
        return cursor == null ? 0 : cursor.getCount();
    }
}
