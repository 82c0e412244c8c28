/*
 * Holds one provider row as two ContentValues: before, the values as read, and after, the edits
 * since. Reads look in after first and fall back to before. isInsert, isDelete and isUpdate follow
 * from which sets exist and whether they differ. getCompleteValues merges the two sets so that
 * after wins.
 */
package com.android.contacts.common.model;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.provider.ContactsContract.Data;

/**
 * One row (a raw contact or one of its data rows) as it was read, "before", and the changes made
 * to it since, "after". A row with no before is an insert; a row whose after is null is deleted.
 */
public class ValuesDelta {
    /**
     * Null for a row that is new.
     */
    private ContentValues before;
    /**
     * Null once the row is marked deleted; otherwise holds only the keys that were set.
     */
    private ContentValues after;
    /** Marks who added the row; never written to the provider. */
    private String tag;

    private ValuesDelta() {
    }

    /** A row read from the provider. */
    public static ValuesDelta fromBefore(ContentValues before) {
        ValuesDelta entry = new ValuesDelta();
        entry.before = before;
        // An empty after makes the row neither deleted nor changed until a value is put.
        entry.after = new ContentValues();
        return entry;
    }

    /** A row that is new. */
    public static ValuesDelta fromAfter(ContentValues after) {
        ValuesDelta entry = new ValuesDelta();
        // Before stays null, so isInsert is true and every value counts as new.
        entry.after = after;
        return entry;
    }

    public String getAsString(String key) {
        // A key present in after wins even when its value is null; before is not consulted then.
        if (after != null && after.containsKey(key)) {
            return after.getAsString(key);
        }
        return before != null ? before.getAsString(key) : null;
    }

    public Long getAsLong(String key) {
        if (after != null && after.containsKey(key)) {
            return after.getAsLong(key);
        }
        return before != null ? before.getAsLong(key) : null;
    }

    public String getMimetype() {
        return getAsString(Data.MIMETYPE);
    }

    public Long getId() {
        return getAsLong(BaseColumns._ID);
    }

    public void put(String key, String value) {
        // After is null once markDeleted has run, so values must be put before that.
        after.put(key, value);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isInsert() {
        return before == null;
    }

    public boolean isDelete() {
        return after == null;
    }

    public void markDeleted() {
        // RawContactDelta.removeEntry calls this only for rows read from the provider; new rows
        // are dropped from their list instead.
        after = null;
    }

    /** Whether the after values change any value of before. */
    public boolean isUpdate() {
        if (before == null || after == null) {
            return false;
        }
        for (String key : after.keySet()) {
            Object value = after.get(key);
            Object old = before.get(key);
            // Values are compared as strings, so an after value of 5 (Integer) equals a before
            // value of "5" and is not a change. A null after value counts as a change only when
            // before has a non-null value.
            if (value == null ? old != null : !value.toString().equals(String.valueOf(old))) {
                return true;
            }
        }
        return false;
    }

    /** The values changed since the row was read (for an insert, all its values). */
    public ContentValues getAfter() {
        return after;
    }

    /** Before and after merged: the row as it now stands. */
    public ContentValues getCompleteValues() {
        ContentValues values = new ContentValues();
        if (before != null) {
            values.putAll(before);
        }
        if (after != null) {
            // After is applied second, so its values override before's for the same key.
            values.putAll(after);
        }
        return values;
    }
}
