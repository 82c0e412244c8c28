/*
 * Lists contact data rows limited to a set of MIME types and groups them by contact for the
 * picker. configureLoader picks a content URI for the type set with getContentUri, adds directory,
 * profile and duplicate-removal parameters, and then sets the projection, selection, arguments and
 * sort order from the base adapter's settings. buildSelection and buildSelectionArgs must agree:
 * one placeholder and one argument per type, then two name or number prefix placeholders when a
 * filter remains. Binding relies on the fixed column indexes in ContactsQuery, shows name and
 * photo only on the first row of each contact, and labels rows with Phone or Email type names.
 */
package com.android.contacts.browse;

import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Callable;
import android.provider.ContactsContract.CommonDataKinds.Contactables;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.contacts.common.AccountIconIds;
import com.android.contacts.common.list.ContactListItemView;
import com.android.contacts.common.list.EmailCursorAdapterBase;
import com.android.contacts.common.util.ContactsUtils;
import com.garrobex.profile.ContactUriUtils;

/**
 * A cursor adapter listing contact data rows of the given MIME types.
 */
public class ContactListAdapter extends EmailCursorAdapterBase {
    /**
     * Text the item view shows for rows that have no display name.
     */
    private final CharSequence unknownName;
    /**
     * MIME types to list; null places no type restriction on the query.
     */
    private String[] resultType;

    @Override
    protected View newView(Context context, int position, Cursor cursor, int tag,
            ViewGroup parent) {
        // Delegates so each new view gets the settings applied in createItemView.
        return createItemView(context, position, cursor, tag, parent);
    }

    public ContactListAdapter(Context context, String[] resultType) {
        super(context);
        unknownName = context.getText(android.R.string.unknownName);
        this.resultType = resultType;
    }

    @Override
    public void configureLoader(CursorLoader loader, long directoryId,
            long profileId) {
        Uri uri = getContentUri(resultType, isSearchMode());
        String filter = getQueryString();

        Uri.Builder builder;
        // In search mode a null URI means the type set has no filter URI, so the plain data table
        // is queried and the filter stays in the selection as LIKE clauses.
        if (isSearchMode()) {
            if (uri == null) {
                builder = Data.CONTENT_URI.buildUpon();
            } else {
                builder = uri.buildUpon();
                if (TextUtils.isEmpty(filter)) {
                    filter = "";
                }
                // A null or empty filter becomes an empty path segment. For example, filter "ann"
                // on Email.CONTENT_FILTER_URI yields that URI with ann appended.
                builder.appendPath(filter);
                // The filter is part of the URI, so the selection does not filter
                filter = null;
            }
        } else {
            // Outside search mode getContentUri falls back to Data.CONTENT_URI, so uri is never
            // null here.
            builder = uri.buildUpon();
            if (isSectionHeaderDisplayEnabled()) {
                builder.appendQueryParameter(
                        ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true");
            }
        }

        builder.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                String.valueOf(directoryId));
        if (ContactsUtils.isRemoteDirectory(directoryId)) {
            // The profile id is added only for directories that need one.
            builder.appendQueryParameter("pid",
                    String.valueOf(profileId));
        }
        builder.appendQueryParameter(ContactsContract.REMOVE_DUPLICATE_ENTRIES, "true");

        loader.setUri(builder.build());

        // Display order 1 puts the primary display name in column 6, and any other value puts the
        // alternative name there. Every other column keeps the same index in both projections, so
        // the ContactsQuery constants hold for either.
        if (getContactNameDisplayOrder() == 1) {
            loader.setProjection(ContactsQuery.contactsProjection);
        } else {
            loader.setProjection(ContactsQuery.contactsAltProjection);
        }

        // Selection and arguments are built from the same filter, which is null here when it has
        // already gone into the URI.
        loader.setSelection(buildSelection(resultType, filter));
        loader.setSelectionArgs(buildSelectionArgs(resultType, filter));
        // Sort order 1 sorts by sort_key, and any other value sorts by sort_key_alt.
        if (getSortOrder() == 1) {
            loader.setSortOrder("sort_key");
        } else {
            loader.setSortOrder("sort_key_alt");
        }
    }

    public Uri getContactUri(int position) {
        // getItem returns the cursor moved to the position, or null. The URI points at the data
        // row by _id, with the row's profile id appended.
        final Cursor cursor = (Cursor) getItem(position);
        return cursor == null ? null
                : ContactUriUtils.appendProfileId(ContentUris.withAppendedId(
                        Data.CONTENT_URI, cursor.getLong(ContactsQuery.ID)),
                        cursor.getLong(ContactsQuery.PROFILEID));
    }

    @Override
    protected ContactListItemView createItemView(Context context, int position, Cursor cursor,
            int tag, ViewGroup parent) {
        final ContactListItemView view =
            super.createItemView(context, position, cursor, tag, parent);
        view.setUnknownNameText(unknownName);
        view.setQuickContactEnabled(isQuickContactEnabled());
        view.setActivatedStateSupported(isSelectionVisible());
        return view;
    }

    @Override
    protected void bindView(View itemView, int position, Cursor cursor, int tag) {
        super.bindView(itemView, position, cursor, tag);
        final ContactListItemView view = (ContactListItemView) itemView;

        resetItemView(view);
        bindSectionHeader(view, tag);
        bindViewId(view, cursor, ContactsQuery.ID);
        // Only the row the base class reports as first for its contact id and profile id shows
        // name and photo; other rows of that contact hide them.
        if (isFirstEntryForContact(cursor, tag, ContactsQuery.CONTACT_ID, ContactsQuery.PROFILEID)) {
            bindName(view, cursor, ContactsQuery.DISPLAY_NAME);
            // The phonetic indexes are -1 when the projection has no phonetic columns.
            bindPhoto(view, cursor, position, ContactsQuery.PHOTO_ID,
                    ContactsQuery.PHOTO_URI, ContactsQuery.DISPLAY_NAME,
                    ContactsQuery.LOOKUP_KEY,
                    ContactsQuery.phoneticGivenNameIndex,
                    ContactsQuery.phoneticFamilyNameIndex,
                    ContactsQuery.PROFILEID);
        } else {
            hideNameAndPhoto(view);
        }
        bindLabel(view, cursor);
    }

    /**
     * Builds the label text for the row's {Phone} or {Email} type and sets it to the view.
     */
    protected void bindLabel(ContactListItemView view, Cursor cursor) {
        final CharSequence label;
        // A null type column leaves the row without a label.
        if (!cursor.isNull(ContactsQuery.CONTACT_TYPE)) {
            final int type = cursor.getInt(ContactsQuery.CONTACT_TYPE);
            final String customLabel = cursor.getString(ContactsQuery.CONTACT_LABEL);
            // Phone rows use phone type names, and every other MIME type uses email type names.
            // The custom label is passed so that a custom type shows its own text.
            label = Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(ContactsQuery.MIMETYPE))
                    ? Phone.getTypeLabel(getContext().getResources(), type, customLabel)
                    : Email.getTypeLabel(getContext().getResources(), type, customLabel);
        } else {
            label = null;
        }
        view.setLabel(label);
        // Column 3 holds the address or number itself.
        view.showData(cursor, ContactsQuery.ADDRESS);
    }

    @Override
    protected void bindSectionHeader(ContactListItemView view, int position) {
        final int section = getSectionForPosition(position);
        // The header shows only on a section's first position; for example, if section 2 starts at
        // position 10, position 10 shows its title and position 11 gets none.
        if (getPositionForSection(section) == position) {
            view.setSectionHeader((String) getSections()[section]);
        } else {
            view.setSectionHeader(null);
        }
    }

    public static Uri getContentUri(String[] resultType, boolean isSearchMode) {
        // Only the sets {Email}, {Phone}, {Email, Phone} and {Phone, SipAddress}, the pairs in
        // either order, get a dedicated URI.
        if (resultType != null) {
            if (resultType.length == 1) {
                if (resultType[0].equals(Email.CONTENT_ITEM_TYPE)) {
                    return isSearchMode ? Email.CONTENT_FILTER_URI
                            : Email.CONTENT_URI;
                }
                if (resultType[0].equals(Phone.CONTENT_ITEM_TYPE)) {
                    return isSearchMode ? Phone.CONTENT_FILTER_URI
                            : Phone.CONTENT_URI;
                }
            } else if (resultType.length == 2) {
                if ((resultType[0].equals(Email.CONTENT_ITEM_TYPE) &&
                        resultType[1].equals(Phone.CONTENT_ITEM_TYPE)) ||
                        (resultType[0].equals(Phone.CONTENT_ITEM_TYPE) &&
                        resultType[1].equals(Email.CONTENT_ITEM_TYPE))) {
                    return isSearchMode ? Contactables.CONTENT_FILTER_URI
                            : Contactables.CONTENT_URI;
                } else if ((resultType[0].equals(SipAddress.CONTENT_ITEM_TYPE) &&
                        resultType[1].equals(Phone.CONTENT_ITEM_TYPE)) ||
                        (resultType[0].equals(Phone.CONTENT_ITEM_TYPE) &&
                        resultType[1].equals(SipAddress.CONTENT_ITEM_TYPE))) {
                    return isSearchMode ? Callable.CONTENT_FILTER_URI
                            : Callable.CONTENT_URI;
                }
            }
        }
        // Any other set, including null, falls back: no URI in search mode, which makes
        // configureLoader use Data.CONTENT_URI with LIKE filtering, and the whole data table
        // otherwise.
        return isSearchMode ? null : Data.CONTENT_URI;
    }

    public static String buildSelection(String[] resultType, String filter) {
        StringBuilder selection = new StringBuilder();
        if (resultType != null) {
            selection.append('(');
            // One placeholder per type, joined by OR; the check against 1 skips the separator
            // while only the opening parenthesis is present. Two types give (mimetype=? OR
            // mimetype=?).
            for (int i = resultType.length; i > 0; i--) {
                if (selection.length() > 1) {
                    selection.append(" OR ");
                }
                selection.append(Data.MIMETYPE + "=?");
            }
            selection.append(')');
        }
        if (filter != null && !TextUtils.isEmpty(filter)) {
            // AND is needed only when the type clause was written; with null types the filter
            // clause stands alone.
            if (selection.length() > 1){
                selection.append(" AND ");
            }
            selection.append("(" + Data.DISPLAY_NAME + " LIKE ?"
                    + " OR " + Phone.NUMBER + " LIKE ?)");
        }

        // With no types and no filter there is no selection at all.
        return (selection.length() > 0) ? selection.toString() : null;
    }

    public static String[] buildSelectionArgs(String[] resultType, String filter) {
        boolean nonEmptyFilter = filter != null && !TextUtils.isEmpty(filter);
        String[] selectionArgs = null;
        int i = 0;

        if (resultType != null) {
            // Argument order must follow the placeholders: the types in array order, then the two
            // prefixes.
            selectionArgs = new String[resultType.length + (nonEmptyFilter ? 2 : 0)];
            for (String type : resultType) {
                selectionArgs[i++] = type;
            }
        }
        if (nonEmptyFilter) {
            // With no types, the array holds only the two filter arguments.
            if (selectionArgs == null) {
                selectionArgs = new String[2];
            }
            // This is a prefix match on both name and number: filter "an" with types {Email} gives
            // the Email type, "an%", "an%".
            selectionArgs[i++] = filter + "%";
            selectionArgs[i++] = filter + "%";
        }

        return selectionArgs;
    }

    /**
     * Query and Filtering Definitions
     */
    protected static class ContactsQuery {
        /**
         * The index comments must stay in step with the constants below; phonetic columns, when
         * added, take indexes 11 and 12.
         */
        private static String[] contactsProjection = new String[] {
            Email._ID, // 0
            Email.TYPE, // 1
            Email.LABEL, // 2
            Email.DATA, // 3
            Email.PHOTO_ID, // 4
            Email.LOOKUP_KEY, // 5
            Data.DISPLAY_NAME, // 6
            Email.CONTACT_ID, // 7
            Email.PHOTO_URI, // 8
            "profile_id", // 9
            Data.MIMETYPE // 10
        };

        /**
         * Same columns as contactsProjection except column 6, which holds the alternative display
         * name.
         */
        private static String[] contactsAltProjection = new String[] {
            Email._ID, // 0
            Email.TYPE, // 1
            Email.LABEL, // 2
            Email.DATA, // 3
            Email.PHOTO_ID, // 4
            Email.LOOKUP_KEY, // 5
            Data.DISPLAY_NAME_ALTERNATIVE, // 6
            Email.CONTACT_ID, // 7
            Email.PHOTO_URI, // 8
            "profile_id", // 9
            Data.MIMETYPE // 10
        };

        /**
         * These stay -1 unless phonetic names are supported, in which case the static block sets
         * them.
         */
        public static int phoneticGivenNameIndex = -1;
        public static int phoneticFamilyNameIndex = -1;
        static {
            if (AccountIconIds.isPhoneticNameSupported()) {
                // 11 and 12 assume the two phonetic columns follow the eleven listed columns.
                phoneticGivenNameIndex = 11;
                phoneticFamilyNameIndex = 12;
                contactsProjection = AccountIconIds
                        .addPhoneticColumns(contactsProjection);
                contactsAltProjection = AccountIconIds
                        .addPhoneticColumns(contactsAltProjection);
            }
        }

        /**
         * Positions in both projections; they must follow the column order listed above.
         */
        public final static int ID = 0;
        public final static int CONTACT_TYPE = 1;
        public final static int CONTACT_LABEL = 2;
        public final static int ADDRESS = 3;
        public final static int PHOTO_ID = 4;
        public final static int LOOKUP_KEY = 5;
        public final static int DISPLAY_NAME = 6;
        public final static int CONTACT_ID = 7;
        public final static int PHOTO_URI = 8;
        public final static int PROFILEID = 9;
        public final static int MIMETYPE = 10;
    }
}
