package com.android.contacts.common.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.android.contacts.common.list.ContactListFilter;
import com.android.contacts.common.preference.ContactsPreferences;

import java.util.Map;

/**
 * Counts the contacts an account filter shows.
 */
public final class FilterCountUtils {
    private FilterCountUtils() {
    }

    /**
     * Puts the number of the account's contacts into the map; an account the user hid counts
     * none. Nothing is put when the provider does not answer.
     */
    public static void updateFilterCount(ContactListFilter filter,
            Map<ContactListFilter, Integer> counts, ContactsPreferences prefs, Context context) {
        if (!prefs.isAccountKeyChecked(filter.accountId, filter.accountType, filter.accountName)) {
            counts.put(filter, 0);
            return;
        }
        final Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] {RawContacts._ID},
                AccountUtils.rawContactsSelection(filter.accountName, filter.accountType),
                AccountUtils.rawContactsSelectionArgs(filter.accountName, filter.accountType), null);
        if (cursor != null) {
            try {
                counts.put(filter, cursor.getCount());
            } finally {
                cursor.close();
            }
        }
    }
}
