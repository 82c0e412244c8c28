package com.android.contacts.common.util;

import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.android.contacts.common.model.account.AccountFilters;
import com.android.contacts.common.model.account.AccountWithDataSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Account order and the raw contacts that belong to an account.
 */
public final class AccountUtils {
    private AccountUtils() {
    }

    /** The phone's own account first, then the others by label, ignoring case. */
    public static void sortAccounts(final Context context, List<AccountWithDataSet> accounts) {
        Collections.sort(accounts, new Comparator<AccountWithDataSet>() {
            @Override
            public int compare(AccountWithDataSet a, AccountWithDataSet b) {
                final boolean localA = AccountFilters.isLocalAccount(a.name, a.type);
                if (localA != AccountFilters.isLocalAccount(b.name, b.type)) {
                    return localA ? -1 : 1;
                }
                return a.getDisplayLabel(context.getResources()).toString().compareToIgnoreCase(
                        b.getDisplayLabel(context.getResources()).toString());
            }
        });
    }

    /**
     * Selection of the undeleted raw contacts of an account; the phone's own account also holds
     * those stored without one. Its arguments are {@link #rawContactsSelectionArgs}.
     */
    public static String rawContactsSelection(String name, String type) {
        return RawContacts.DELETED + "=0 AND (" + RawContacts.ACCOUNT_NAME + "=? AND "
                + RawContacts.ACCOUNT_TYPE + "=?" + (AccountFilters.isLocalAccount(name, type)
                ? " OR " + RawContacts.ACCOUNT_TYPE + " IS NULL)" : ")");
    }

    public static String[] rawContactsSelectionArgs(String name, String type) {
        return new String[] {String.valueOf(name), String.valueOf(type)};
    }
}
