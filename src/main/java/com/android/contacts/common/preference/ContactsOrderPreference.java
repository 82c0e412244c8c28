/*
 * A ListPreference that writes to ContactsPreferences instead of the default shared preferences.
 * One class serves both sort order and display order, telling them apart by the preference key.
 */
package com.android.contacts.common.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * The sort order (key "sortOrder") or the display order (key "displayOrder") of contacts, kept
 * in ContactsPreferences as 1 (primary) or 2 (alternative) rather than in the default shared
 * preferences.
 */
public class ContactsOrderPreference extends ListPreference {
    private final ContactsPreferences prefs;

    public ContactsOrderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        prefs = new ContactsPreferences(context);
        // The initial value comes from ContactsPreferences, so the list shows the stored order
        // rather than any default.
        setValue(String.valueOf(isSortOrder() ? prefs.getSortOrder() : prefs.getDisplayOrder()));
    }

    private boolean isSortOrder() {
        return "sortOrder".equals(getKey());
    }

    @Override
    protected boolean shouldPersist() {
        // Turns off the default shared-preference store; the override of persistString still
        // receives each value.
        return false;
    }

    @Override
    protected boolean persistString(String value) {
        // The list's entry values must be integer strings such as "1" or "2", or parseInt throws.
        final int order = Integer.parseInt(value);
        if (isSortOrder()) {
            prefs.setSortOrder(order);
        } else {
            prefs.setDisplayOrder(order);
        }
        return true;
    }

    @Override
    public CharSequence getSummary() {
        // The summary always shows the chosen entry's text.
        return getEntry();
    }
}
