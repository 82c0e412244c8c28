/*
 * Counts the undeleted raw contacts that one account filter covers and stores the count in a map
 * owned by the caller, keyed by the filter. updateFilterCount first checks the user's account
 * visibility preference. Only then does it query the contacts provider, using rawContactsSelection
 * together with rawContactsSelectionArgs. The two must always be used as a pair, because the
 * selection has exactly two placeholders, bound in the order name then type.
 */
package com.android.contacts.common.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.android.contacts.common.list.ContactListFilter;
import com.android.contacts.common.model.account.AccountFilters;
import com.android.contacts.common.preference.ContactsPreferences;

import java.util.Map;

/**
 * Counts the contacts an account filter shows.
 */
public final class FilterCountUtils {
    private FilterCountUtils() {
    }

    /**
     * Selection of the undeleted raw contacts of an account; the phone's own account also holds
     * those stored without one. Its arguments are {@link #rawContactsSelectionArgs}.
     */
    public static String rawContactsSelection(String name, String type) {
        // For an ordinary account this reads "deleted=0 AND (account_name=? AND account_type=?)".
        // For the local account the OR clause is added inside the parentheses. AND binds tighter
        // than OR, so a row with a null type matches whatever the name argument is.
        return RawContacts.DELETED + "=0 AND (" + RawContacts.ACCOUNT_NAME + "=? AND "
                + RawContacts.ACCOUNT_TYPE + "=?" + (AccountFilters.isLocalAccount(name, type)
                ? " OR " + RawContacts.ACCOUNT_TYPE + " IS NULL)" : ")");
    }

    public static String[] rawContactsSelectionArgs(String name, String type) {
        // String.valueOf turns a null name or type into the four-letter text "null", so the
        // argument is bound as that literal text and not as SQL NULL.
        return new String[] {String.valueOf(name), String.valueOf(type)};
    }

    /**
     * Puts the number of the account's contacts into the map; an account the user hid counts
     * none. Nothing is put when the provider does not answer.
     */
    public static void updateFilterCount(ContactListFilter filter,
            Map<ContactListFilter, Integer> counts, ContactsPreferences prefs, Context context) {
        // A hidden account still gets an entry, 0, and no provider query is made for it.
        if (!prefs.isAccountKeyChecked(filter.accountId, filter.accountType, filter.accountName)) {
            counts.put(filter, 0);
            return;
        }
        // Only _ID is projected because the count is the cursor's row count; no column value is
        // read.
        final Cursor cursor = context.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] {RawContacts._ID},
                rawContactsSelection(filter.accountName, filter.accountType),
                rawContactsSelectionArgs(filter.accountName, filter.accountType), null);
        if (cursor != null) {
            try {
                counts.put(filter, cursor.getCount());
            } finally {
                // The cursor is closed even when getCount or put throws.
                cursor.close();
            }
        }
    }
}
