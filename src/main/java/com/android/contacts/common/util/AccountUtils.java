/*
 * Sorts account lists for display in place: the phone's own store first, then by type label, then
 * by name, both ignoring case.
 */
package com.android.contacts.common.util;

import android.content.Context;

import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountFilters;
import com.android.contacts.common.model.account.AccountWithDataSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders accounts for display.
 */
public final class AccountUtils {
    private AccountUtils() {
    }

    /** The phone's own store first, then by type label, then by name, ignoring case. */
    public static void sortAccounts(Context context, List<AccountWithDataSet> accounts) {
        // Labels are looked up through the manager on each comparison, so types with no
        // authenticator compare by their raw type string.
        final AccountTypeManager types = AccountTypeManager.getInstance(context);
        // Sorts in place, so the list must be modifiable; AccountTypeManager.getAccounts returns
        // one that is not.
        Collections.sort(accounts, new Comparator<AccountWithDataSet>() {
            @Override
            public int compare(AccountWithDataSet a, AccountWithDataSet b) {
                final boolean localA = AccountFilters.isLocalAccount(a.name, a.type);
                if (localA != AccountFilters.isLocalAccount(b.name, b.type)) {
                    // The phone's own store, or an account with null name and type, sorts ahead of
                    // all others.
                    return localA ? -1 : 1;
                }
                final int byType = label(a).compareToIgnoreCase(label(b));
                return byType != 0 ? byType
                        : String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
            }

            private String label(AccountWithDataSet account) {
                return types.getAccountType(account.type, account.dataSet)
                        .getDisplayLabel(context).toString();
            }
        });
    }
}
