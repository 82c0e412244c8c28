package com.android.contacts.common.model;

import android.content.ContentValues;

/**
 * One row of a contact being edited: a raw contact row or one of its data rows.
 */
public class ValuesDelta {
    private final ContentValues values;

    public ValuesDelta(ContentValues values) {
        this.values = values;
    }

    ContentValues getValues() {
        return values;
    }

    public String getAsString(String key) {
        return values.getAsString(key);
    }
}
