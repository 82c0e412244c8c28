/*
 * Lists email data rows with the owning contact's name and photo, for both local and remote
 * directory partitions. configureLoader builds each partition's query URI, selection, projection
 * and sort order. bindView and buildContactUri then read columns by fixed index, and those indices
 * match the EmailQuery projections. Name and photo are drawn only on the first email row of each
 * contact, so a contact with several addresses shows one name followed by address-only rows.
 * getContactUri turns a row into a URI for clicks.
 */
package com.android.contacts.browse;

import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.contacts.common.AccountIconIds;
import com.android.contacts.common.list.ContactListItemView;
import com.android.contacts.common.list.ContactListPartition;
import com.android.contacts.common.list.EmailCursorAdapterBase;
import com.android.contacts.common.util.ContactsUtils;
import com.garrobex.profile.ContactUriUtils;

public class EmailListAdapter extends EmailCursorAdapterBase {
    /**
     * The two projections differ only at index 6, the primary or alternative display name, so
     * every other index works with both.
     */
    protected static class EmailQuery {
        private static String[] primaryProjection = new String[] {
            "_id",                      // 0
            "data2",                    // 1
            "data3",                    // 2
            "data1",                    // 3
            "photo_id",                 // 4
            "lookup",                   // 5
            "display_name",             // 6
            "contact_id",               // 7
            "photo_uri",                // 8
            "profile_id",               // 9
        };

        private static String[] alternativeProjection = new String[] {
                "_id",                  // 0
                "data2",                // 1
                "data3",                // 2
                "data1",                // 3
                "photo_id",             // 4
                "lookup",               // 5
                "display_name_alt",     // 6
                "contact_id",           // 7
                "photo_uri",            // 8
                "profile_id"            // 9
            };

        /**
         * -1 means the cursor has no account columns; the static block sets 10 and 11 when they
         * exist.
         */
        public static int accountTypeColumnIndex = -1;

        public static int accountNameColumnIndex = -1;

        static {
            // Account columns are inserted at index 10, after profile_id at 9, so indices 0 to 9
            // stay valid.
            if (AccountIconIds.hasAccountColumns()) {
                accountTypeColumnIndex = 10;
                accountNameColumnIndex = 11;

                primaryProjection = AccountIconIds.insertAccountColumns(primaryProjection, 10);
                alternativeProjection = AccountIconIds.insertAccountColumns(alternativeProjection, 10);
            }
        }
    };

    /**
     * Shown for rows whose contact has no display name.
     */
    private final CharSequence unknownNameText;

    public EmailListAdapter(Context context) {
        super(context);

        unknownNameText = context.getText(android.R.string.unknownName);
    }

    /**
     * Search mode queries the email filter URI with the query as a path segment, or an empty
     * segment when there is no query. Browse mode queries the email content URI and asks for the
     * address-book index when section headers are on. Both modes add the directory id and
     * duplicate removal.
     */
    @Override
    public void configureLoader(CursorLoader loader, long directoryId, long pid) {
        final Uri.Builder uriBuilder;
        if (isSearchMode()) {
            uriBuilder = ContactUriUtils.normalizeUri(Email.CONTENT_FILTER_URI).buildUpon();
            final String query = getQueryString();
            uriBuilder.appendPath(TextUtils.isEmpty(query) ? "" : query);
        } else {
            uriBuilder = ContactUriUtils.normalizeUri(Email.CONTENT_URI).buildUpon();
            if (isSectionHeaderDisplayEnabled()) {
                uriBuilder.appendQueryParameter(Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true");
            }
        }

        // Build the suffix
        uriBuilder.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                String.valueOf(directoryId));
        uriBuilder.appendQueryParameter(ContactsContract.REMOVE_DUPLICATE_ENTRIES,
                "true");

        // Remote directories get the pid, a result limit taken from their partition, and a
        // selection that replaces any existing one.
        if (ContactsUtils.isRemoteDirectory(directoryId)) {
            uriBuilder.appendQueryParameter("pid", String.valueOf(pid));
            uriBuilder.appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY,
                    String.valueOf(getDirectoryResultLimit(getDirectoryPartition(pid, directoryId))));
            loader.setSelection("useStableId=1");
        } else {
            // Local directories: only contacts of the default directory.
            String currSelection = loader.getSelection();
            if (!TextUtils.isEmpty(currSelection)) {
                loader.setSelection(currSelection +
                        " AND " + Contacts.IN_DEFAULT_DIRECTORY + "=1");
            } else {
                loader.setSelection(Contacts.IN_DEFAULT_DIRECTORY + "=1");
            }
        }
        loader.setUri(uriBuilder.build());

        // Display order 1 selects the primary-name projection, and any other value selects the
        // alternative one; sort order 1 and the sort keys follow the same rule.
        if (getContactNameDisplayOrder() == 1) {
            loader.setProjection(EmailQuery.primaryProjection);
        } else {
            loader.setProjection(EmailQuery.alternativeProjection);
        }

        if (getSortOrder() == 1) {
            loader.setSortOrder(Contacts.SORT_KEY_PRIMARY);
        } else {
            loader.setSortOrder(Contacts.SORT_KEY_ALTERNATIVE);
        }
    }

    /**
     * Builds the {@link Uri} of the contact for the email entry at the given list position.
     *
     * @param position Current position in list.
     * @return the contact Uri, or null if there is no entry or no lookup key.
     */
    public Uri getContactUri(int position) {
        // getItem moves the partition's cursor to this row, and the partition tells
        // buildContactUri which directory the row came from.
        final int partition = getPartitionForPosition(position);
        final Cursor cursor = (Cursor)getItem(position);
        if (cursor != null) {
            return buildContactUri(partition, cursor);
        } else {
            return null;
        }

    }

    /**
     * Local rows give a Data URI with the row's _id (column 0) and the cursor's profile id (column
     * 9). Remote rows give a lookup URI built from the lookup key (column 5), the directory id,
     * contact_id (column 7) and the partition's profile id. A remote row with no lookup key
     * returns null, so onItemClick ignores it.
     */
    private Uri buildContactUri(int partition, Cursor cursor) {
        final ContactListPartition contact = getPartition(partition);
        final long contactId = cursor.getLong(0);
        final long profileId = cursor.getLong(9);

        Uri uri = null;
        if (!ContactsUtils.isRemoteDirectory(contact.getDirectoryId())) {
            uri = ContactUriUtils.appendProfileId(ContentUris
                    .withAppendedId(Data.CONTENT_URI, contactId), profileId);
        } else  {
            final String lookupKey = cursor.getString(5);
            if (!TextUtils.isEmpty(lookupKey)) {
                final Uri.Builder builder = Contacts.CONTENT_LOOKUP_URI.buildUpon();
                builder.appendEncodedPath(lookupKey);
                builder.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                        String.valueOf(contact.getDirectoryId()));
                ContentUris.appendId(builder, cursor.getLong(7));
                uri = ContactUriUtils.appendProfileId(builder.build(), contact.getProfileId());
            }
        }

        return uri;
    }

    @Override
    protected View newView(Context context, int partition, Cursor cursor, int position,
            ViewGroup parent) {
        // New views are built exactly as createItemView builds them.
        return createItemView(context, partition, cursor, position, parent);
    }

    @Override
    protected ContactListItemView createItemView(Context context, int partition, Cursor cursor,
            int position, ViewGroup parent) {
        ContactListItemView view =
                super.createItemView(context, partition, cursor, position, parent);
        // Every new view gets the unknown-name text, the adapter's quick-contact setting and
        // whether the activated state is shown.
        view.setUnknownNameText(unknownNameText);
        view.setQuickContactEnabled(isQuickContactEnabled());
        view.setActivatedStateSupported(isSelectionVisible());
        return view;
    }

    @Override
    protected void bindView(View itemView, int partition, Cursor cursor, int position) {
        super.bindView(itemView, partition, cursor, position);

        final ContactListItemView view = (ContactListItemView)itemView;

        // Column indices follow the EmailQuery projections.
        resetItemView(view);
        bindSectionHeader(view, position);
        // Column 0, the data row _id, is bound as the view id.
        bindViewId(view, cursor, 0);
        // Compares contact_id (7) and profile_id (9) with the previous row. Only the first row of
        // a contact binds the name (6) and the photo, from photo id 4, photo URI 8, name 6, lookup
        // 5, the account columns and profile 9.
        if (isFirstEntryForContact(cursor, position, 7, 9)) {
            bindName(view, cursor, 6);
            bindPhoto(view, cursor, partition, 4, 8, 6, 5,
                    EmailQuery.accountTypeColumnIndex, EmailQuery.accountNameColumnIndex, 9);
        } else {
            hideNameAndPhoto(view);
        }
        bindLabel(view, cursor);
    }

    /**
     * A null type in column 1 leaves no label. Otherwise Email.getTypeLabel builds it from the
     * type and the custom label in column 2. The address in column 3 is always shown.
     */
    protected void bindLabel(ContactListItemView view, Cursor cursor) {
        CharSequence label = null;
        if (!cursor.isNull(1)) {
            final int type = cursor.getInt(1);
            final String customLabel = cursor.getString(2);

            label = Email.getTypeLabel(getContext().getResources(), type, customLabel);
        }
        view.setLabel(label);

        view.showData(cursor, 3);
    }
}
