/*
 * Drives the contact list's filter header and the round trip to a filter chooser.
 * updateFilterHeaderView decides the header text and whether it is shown. startFilterActivity
 * sends the current filter type. handleFilterResult rebuilds a ContactListFilter from the returned
 * extras and hands it to the filter manager.
 */
package com.android.contacts.common.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.contacts.common.list.ContactListFilter;
import com.android.contacts.common.list.ContactListFilterManager;
import com.garrobex.contacts.R;

/**
 * The list's filter header, and the round trip to a filter chooser: the chosen filter comes
 * back in the result's extras.
 */
public class ContactFilterHelper {
    /**
     * Extra keys shared with the filter chooser, both in the request and in the result.
     */
    private static final String EXTRA_TYPE = "filterType";
    private static final String EXTRA_ACCOUNT_NAME = "accountName";
    private static final String EXTRA_ACCOUNT_TYPE = "accountType";
    private static final String EXTRA_DATA_SET = "dataSet";
    private static final String EXTRA_DISPLAY_NAME = "displayName";

    /**
     * Writes "Contacts in <account>" into the header for a one-account filter; says whether the
     * header is to be shown.
     */
    public static boolean updateFilterHeaderView(View header, ContactListFilter filter,
            boolean showTitleForAllAccounts) {
        // Type 0 is a one-account filter, the only one that sets the header text.
        if (filter.filterType == 0) {
            // The display name is preferred; the account name is used when there is none.
            String name = filter.displayName != null ? filter.displayName : filter.accountName;
            ((TextView) header).setText(
                    header.getContext().getString(R.string.list_filter_account, name));
            return true;
        }
        // Type -2 shows the header only when the caller asks, and with its current text; every
        // other type hides it.
        return filter.filterType == -2 && showTitleForAllAccounts;
    }

    public static void startFilterActivity(Fragment fragment, int requestCode,
            ContactListFilter current) {
        // Only the filter type is sent, not the account.
        Intent intent = new Intent("com.android.contacts.action.SELECT_FILTER");
        intent.putExtra(EXTRA_TYPE, current.filterType);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void handleFilterResult(ContactListFilterManager manager, int resultCode,
            Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A result without a type extra gives -3. accountId, profileId and the last argument
            // are always 0, whatever the chooser returned.
            manager.setFilter(new ContactListFilter(data.getIntExtra(EXTRA_TYPE, -3),
                    data.getStringExtra(EXTRA_ACCOUNT_NAME),
                    data.getStringExtra(EXTRA_ACCOUNT_TYPE), data.getStringExtra(EXTRA_DATA_SET),
                    0, 0, data.getStringExtra(EXTRA_DISPLAY_NAME), 0), true);
        }
    }
}
