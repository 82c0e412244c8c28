package com.android.contacts.common.model;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.List;

/**
 * A raw contact being edited: its own row (account name, type and data set) and its data rows.
 */
public class RawContactDelta {
    private final ValuesDelta values;
    private final List<ValuesDelta> entries;

    public RawContactDelta(ValuesDelta values, List<ValuesDelta> entries) {
        this.values = values;
        this.entries = entries;
    }

    public ValuesDelta getValues() {
        return values;
    }

    /** The data rows' values, one per row. */
    public ArrayList<ContentValues> getContentValues() {
        final ArrayList<ContentValues> result = new ArrayList<>(entries.size());
        for (ValuesDelta entry : entries) {
            result.add(entry.getValues());
        }
        return result;
    }
}
