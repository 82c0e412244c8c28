package com.android.contacts.browse;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.View;

import com.android.contacts.common.list.ContactListAdapter;
import com.android.contacts.common.list.ContactListFilter;
import com.android.contacts.common.list.ContactListItemView;
import com.android.contacts.common.list.ContactsCursorLoader;
import com.android.contacts.common.util.ContactsUtils;

/**
 * The adapter of the browse list: all contacts that the filter lets through, in sections, or in
 * search the contacts whose name or data match the query.
 */
public class DefaultContactListAdapter extends ContactListAdapter {
    public DefaultContactListAdapter(Context context) {
        super(context);
    }

    @Override
    public void configureLoader(CursorLoader loader, long directoryId, long profileId) {
        Uri.Builder builder;
        configureSelection(loader, getFilter());
        if (isSearchMode()) {
            String query = getQueryString();
            builder = Contacts.CONTENT_FILTER_URI.buildUpon()
                    .appendPath(TextUtils.isEmpty(query) ? "" : query);
            if (ContactsUtils.isRemoteDirectory(directoryId)) {
                builder.appendQueryParameter("pid", String.valueOf(profileId));
            }
            loader.setProjection(getProjection(true, true));
        } else {
            Uri uri = Contacts.CONTENT_URI;
            if (isSectionHeaderDisplayEnabled()) {
                uri = addAddressBookIndexParameter(uri);
            }
            builder = uri.buildUpon();
            loader.setProjection(getProjection(false, false));
            if (loader instanceof ContactsCursorLoader) {
                ((ContactsCursorLoader) loader).setLoadProfile(shouldIncludeProfile());
            }
        }
        builder.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                String.valueOf(directoryId));
        loader.setUri(builder.build());
        loader.setSortOrder(getSortOrder() == 1 ? Contacts.SORT_KEY_PRIMARY
                : Contacts.SORT_KEY_ALTERNATIVE);
    }

    /**
     * A one-account filter (type 0) shows the contacts that have a raw contact in the account;
     * the other filters show all contacts.
     */
    private static void configureSelection(CursorLoader loader, ContactListFilter filter) {
        if (filter != null && filter.filterType == 0) {
            loader.setSelection(Contacts._ID + " IN (SELECT " + RawContacts.CONTACT_ID
                    + " FROM raw_contacts WHERE " + RawContacts.ACCOUNT_NAME + "=? AND "
                    + RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.DATA_SET
                    + (filter.dataSet == null ? " IS NULL)" : "=?)"));
            loader.setSelectionArgs(filter.dataSet == null
                    ? new String[]{filter.accountName, filter.accountType}
                    : new String[]{filter.accountName, filter.accountType, filter.dataSet});
        } else {
            loader.setSelection(null);
            loader.setSelectionArgs(null);
        }
    }

    @Override
    protected void bindView(View itemView, int partition, Cursor cursor, int position) {
        ContactListItemView view = (ContactListItemView) itemView;
        bindSectionHeader(view, position, cursor);
        bindPhoto(view, partition, cursor);
        bindNameFields(view, cursor);
        bindData(view, cursor);
        bindDetails(view, cursor);
        if (isSearchMode()) {
            bindSubtitle(view, cursor);
        }
    }
}
