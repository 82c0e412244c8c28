package com.android.contacts.common.list;

import android.net.Uri;
import android.provider.ContactsContract.RawContacts;

import com.android.contacts.common.preference.ContactsPreferences;

public class ContactListFilterUtils {

    /**
     * Restricts a contacts or data query to the filter's account, as the provider's account
     * parameters. Every other filter type lets all contacts through.
     */
    public static Uri applyFilter(ContactsPreferences preferences, Uri uri,
            ContactListFilter filter, String idColumn) {
        if (filter == null || filter.filterType != 0) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon()
                .appendQueryParameter(RawContacts.ACCOUNT_NAME, filter.accountName)
                .appendQueryParameter(RawContacts.ACCOUNT_TYPE, filter.accountType);
        if (filter.dataSet != null) {
            builder.appendQueryParameter(RawContacts.DATA_SET, filter.dataSet);
        }
        return builder.build();
    }
}
