/*
 * Adapts contact cursors, split into directory partitions, to ContactListItemView rows. It picks a
 * column projection for the query, binds each row's name, photo, presence, snippet and section
 * header by fixed column index, and builds lookup URIs for rows. The selection is a directory id,
 * lookup key and contact id set together through setSelectedContact. isSelected tests single rows
 * against it, while getSelectedPosition scans the matching partition's cursor to turn it into an
 * adapter position.
 */
package com.android.contacts.common.list;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Directory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.contacts.common.AccountIconIds;
import com.android.contacts.common.ContactPhotoRequest;
import com.android.contacts.common.util.ContactsUtils;
import com.garrobex.contacts.common.R;
import com.garrobex.profile.ContactUriUtils;

public abstract class ContactListAdapter extends BaseContactListAdapter {
    private static final String TAG = ContactListAdapter.class.getSimpleName();

    /**
     * Columns 0 to 8 sit at the same index in every array, which is what lets the bind methods
     * read them by number. The search arrays add gal_search_status after the snippet, and
     * bindNameFields and onCursorUpdated use that column to tell search cursors apart.
     */
    public static class ContactsProjection {
        public static String[] projectionPrimary = new String[]{
                "_id", 
                "display_name", 
                "contact_presence", 
                "contact_status", 
                "photo_id",
                "photo_thumb_uri", 
                "lookup", 
                "is_user_profile", 
                "profile_id", 
                "display_name_source",
                "company"};

        public static String[] projectionAlternative = new String[]{
                "_id", 
                "display_name_alt", 
                "contact_presence",
                "contact_status", 
                "photo_id", 
                "photo_thumb_uri", 
                "lookup", 
                "is_user_profile",
                "profile_id", 
                "display_name_source", 
                "company"};

        private static String[] projectionSearchPrimary = new String[]{
                "_id", 
                "display_name", 
                "contact_presence",
                "contact_status", 
                "photo_id", 
                "photo_thumb_uri", 
                "lookup", 
                "is_user_profile",
                "profile_id", 
                "snippet", 
                "gal_search_status",
                "company", 
                "title", 
                "office"};

        private static String[] projectionSearchAlternative = new String[]{
                "_id", 
                "display_name_alt", 
                "contact_presence", 
                "contact_status", 
                "photo_id",
                "photo_thumb_uri", 
                "lookup", 
                "is_user_profile", 
                "profile_id", 
                "snippet",
                "gal_search_status", 
                "company", 
                "title", 
                "office"};

        public static String[] projectionSnippetPrimary = new String[]{
                "_id", 
                "display_name", 
                "contact_presence",
                "contact_status", 
                "photo_id", 
                "photo_thumb_uri", 
                "lookup", 
                "is_user_profile",
                "profile_id", 
                "snippet", 
                "display_name_source",
                "company"};

        private static String[] projectionSnippetAlternative = new String[]{
                "_id", 
                "display_name_alt", 
                "contact_presence", 
                "contact_status", 
                "photo_id",
                "photo_thumb_uri", 
                "lookup", 
                "is_user_profile", 
                "profile_id", 
                "snippet",
                "display_name_source", 
                "company"};

        /**
         * Both stay -1 when the static block finds no account columns, and are passed as they are
         * to AccountIconIds.getAccount in bindPhoto.
         */
        public static int accountTypeColumn = -1;
        public static int accountNameColumn = -1;
        /**
         * Index 9 holds the snippet only in the search and snippet arrays. In projectionPrimary
         * and projectionAlternative the same index holds display_name_source, with or without
         * account columns.
         */
        public static int snippetColumn = 9;

        // When account columns are supported they are inserted at index 9, shifting the snippet column.
        static {
            if (AccountIconIds.hasAccountColumns()) {
                accountTypeColumn = 9;
                accountNameColumn = 10;
                snippetColumn = 11;
                projectionPrimary = AccountIconIds.insertAccountColumns(projectionPrimary, accountTypeColumn);
                projectionAlternative = AccountIconIds.insertAccountColumns(projectionAlternative, accountTypeColumn);
                projectionSearchPrimary = AccountIconIds.insertAccountColumns(projectionSearchPrimary, accountTypeColumn);
                projectionSearchAlternative = AccountIconIds.insertAccountColumns(projectionSearchAlternative, accountTypeColumn);
                projectionSnippetPrimary = AccountIconIds.insertAccountColumns(projectionSnippetPrimary, accountTypeColumn);
                projectionSnippetAlternative = AccountIconIds.insertAccountColumns(projectionSnippetAlternative, accountTypeColumn);
            }
        }
    }

    private CharSequence unknownNameText;
    private ContactListItemView.PhotoPosition photoPosition;
    /**
     * All three start at 0. getSelectedPosition treats a null lookup key together with a contact
     * id of 0 as no selection.
     */
    private long selectedDirectoryId;
    private String selectedLookupKey;
    private long selectedContactId;

    @Override
    protected View newView(Context context, int partition, Cursor cursor, int position, ViewGroup parent) {
        return createViewHolder(context, partition, cursor, position, parent);
    }

    public ContactListAdapter(Context context) {
        super(context);
        unknownNameText = context.getText(R.string.missing_name);
    }

    public void setPhotoPosition(ContactListItemView.PhotoPosition photoPosition) {
        this.photoPosition = photoPosition;
    }

    public long getSelectedDirectoryId() {
        return selectedDirectoryId;
    }

    public String getSelectedLookupKey() {
        return selectedLookupKey;
    }

    public long getSelectedContactId() {
        return selectedContactId;
    }

    public void setSelectedContact(long directoryId, String lookupKey, long contactId) {
        selectedDirectoryId = directoryId;
        selectedLookupKey = lookupKey;
        selectedContactId = contactId;
    }

    /**
     * Normalizes the URI through ContactUriUtils first, then appends EXTRA_ADDRESS_BOOK_INDEX=true
     * so queries on the result carry the address book index flag.
     */
    protected static Uri addAddressBookIndexParameter(Uri contactUri) {
        return ContactUriUtils.normalizeUri(contactUri).buildUpon().appendQueryParameter(
                ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true").build();
    }

    /**
     * Returns null when getItem gives no cursor for the position; otherwise the row's cursor and
     * its partition go to buildContactUri.
     */
    public Uri getContactUriForPosition(int position) {
        int partitionIndex = getPartitionForPosition(position);
        Cursor cursor = (Cursor) getItem(position);
        return cursor != null
                ? buildContactUri(partitionIndex, cursor)
                : null;
    }

    /**
     * Reads the lookup key from column 6 and the contact id from column 0 of the current row, and
     * returns null when the key is null or empty. A non-default directory id is added as the
     * directory query parameter.
     */
    public Uri buildContactUri(int partitionIndex, Cursor cursor) {
        Uri uri;
        String lookupKey = cursor.getString(6);
        if (TextUtils.isEmpty(lookupKey)) {
            uri = null;
        } else {
            long contactId = cursor.getLong(0);
            Uri baseLookupUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
            Uri.Builder builder = baseLookupUri.buildUpon();
            ContactListPartition partition = getPartition(partitionIndex);
            long directoryId = partition.getDirectoryId();
            if (directoryId != Directory.DEFAULT) {
                builder.appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY,
                        String.valueOf(directoryId));
            }
            // The profile id comes from the partition for remote directories. It is left off for
            // enterprise contact ids, and otherwise comes from column 8 of the row.
            if (ContactsUtils.isRemoteDirectory(directoryId)) {
                uri = ContactUriUtils.appendProfileId(builder.build(),
                        partition.getProfileId());
            } else {
                if (ContactsContract.Contacts.isEnterpriseContactId(contactId)) {
                    uri = builder.build();
                } else {
                    uri = ContactUriUtils.appendProfileId(builder.build(),
                            cursor.getLong(8));
                }
            }
        }
        return uri;
    }

    /**
     * False when getItem gives no cursor; otherwise tests the contact id in column 0.
     */
    public boolean isEnterpriseContact(int position) {
        final Cursor item = (Cursor) getItem(position);
        return item != null
                ? ContactsContract.Contacts.isEnterpriseContactId(item.getLong(0))
                : false;
    }

    /**
     * Only rows in a partition whose directory matches the selected one can be selected. A
     * matching lookup key selects the row. Failing that, a matching contact id selects it only
     * outside DEFAULT and LOCAL_INVISIBLE, so in those two directories the lookup key alone
     * decides.
     */
    @Override
    public boolean isSelected(int partitionIndex, Cursor cursor) {
        boolean selected = false;
        ContactListPartition partition = getPartition(partitionIndex);
        long directoryId = partition.getDirectoryId();
        if (getSelectedDirectoryId() == directoryId) {
            String lookupKey = getSelectedLookupKey();
            if (lookupKey != null && TextUtils.equals(lookupKey, cursor.getString(6))) {
                selected = true;
            } else {
                if (directoryId != Directory.DEFAULT && directoryId != Directory.LOCAL_INVISIBLE
                        && getSelectedContactId() == cursor.getLong(0)) {
                    selected = true;
                }
            }
        }
        return selected;
    }

    @Override
    protected ContactListItemView createViewHolder(Context context, int partition, Cursor cursor, int position, ViewGroup parent) {
        ContactListItemView view = super.createViewHolder(context, partition, cursor, position, parent);
        view.setUnknownNameText(unknownNameText);
        view.setQuickContactEnabled(isQuickContactEnabled());
        view.setAdjustSelectionBoundsEnabled(isAdjustSelectionBoundsEnabled());
        view.setActivatedStateSupported(isSelectionVisible());
        // A null photoPosition keeps the view's own setting.
        if (photoPosition != null) {
            view.setPhotoPosition(photoPosition);
        }
        return view;
    }

    protected void bindSectionHeader(ContactListItemView view, int position, Cursor cursor) {
        view.setIsSectionHeaderEnabled(isSectionHeaderDisplayEnabled());
        if (isSectionHeaderDisplayEnabled()) {
            view.setSectionHeader(getItemPlacementInSection(position).sectionHeader);
        } else {
            // Cleared with null when headers are off, so a rebound view does not keep an earlier
            // header.
            view.setSectionHeader(null);
        }
    }

    protected void bindPhoto(final ContactListItemView view, int position, Cursor cursor) {
        if (!isPhotoSupported(position)) {
            view.removePhotoView();
            return;
        }
        // Both stay 0 when column 4 is null, which sends the row to the URI branch. The profile id
        // is read from column 8 only together with a photo id.
        long photoId = 0L;
        long profileId = 0L;
        if (!cursor.isNull(4)) {
            photoId = cursor.getLong(4);
            profileId = cursor.getLong(8);
        }
        Account account = AccountIconIds.getAccount(cursor,
                ContactsProjection.accountNameColumn, ContactsProjection.accountTypeColumn);
        if (photoId != 0) {
            getPhotoLoader().loadThumbnail(view.getPhotoView(), photoId, account, false,
                    getCircularPhotos(), profileId);
        } else {
            // Falls back to the thumbnail URI in column 5. Only when that is also null is a
            // default image request built, from columns 1 and 6 (display name and lookup key).
            String photoUriStr = cursor.getString(5);
            final Uri photoUri = photoUriStr == null ? null : Uri.parse(photoUriStr);
            final ContactPhotoRequest.DefaultImageRequest defaultImageRequest =
                    (photoUri == null ? getDefaultImageRequestFromCursor(cursor, 1, 6) : null);
            getPhotoLoader().loadPhoto(view.getPhotoView(), photoUri, account, false,
                    getCircularPhotos(), defaultImageRequest);
        }
    }

    protected void bindNameFields(ContactListItemView view, Cursor cursor) {
        view.showDisplayName(cursor, 1,
                getContactNameDisplayOrder());
        // Extra info is shown only for cursors without a gal_search_status column, which among the
        // ContactsProjection arrays means all but the two search arrays.
        final int galSearchStatusColumn = cursor.getColumnIndex("gal_search_status");
        if (galSearchStatusColumn == -1) {
            view.showExtraInfo(cursor);
        } else {
            view.hideExtraInfo();
        }
        bindViewId(view, cursor, 0);
    }

    protected void bindData(ContactListItemView view, Cursor cursor) {
        view.showPresenceAndStatusMessage(cursor, 2, 3);
    }

    protected void bindDetails(ContactListItemView view, Cursor cursor) {
        view.showSnippet(cursor, ContactsProjection.snippetColumn);
    }

    protected void bindSubtitle(final ContactListItemView view, final Cursor cursor) {
        view.showSubtitle(cursor);
    }

    /**
     * Returns -1 when there is no selection, no partition with the selected directory id, no
     * cursor for that partition, or no matching row.
     */
    public int getSelectedPosition() {
        if (selectedLookupKey != null || selectedContactId != 0) {
            int count = getPartitionCount();
            int partitionIndex = -1;
            for (int i = 0; i < count; i++) {
                ContactListPartition partition = getPartition(i);
                if (partition.getDirectoryId() == selectedDirectoryId) {
                    partitionIndex = i;
                    break;
                }
            }
            if (partitionIndex == -1) {
                return -1;
            }

            Cursor cursor = getCursor(partitionIndex);
            if (cursor == null) {
                return -1;
            }

            // Rewinds so that moveToNext starts at row 0; the loop leaves the cursor on the
            // matched row or past the end.
            cursor.moveToPosition(-1);
            int localPosition = -1;
            while (cursor.moveToNext()) {
                if (selectedLookupKey != null) {
                    String key = cursor.getString(6);
                    if (selectedLookupKey.equals(key)) {
                        localPosition = cursor.getPosition();
                        break;
                    }
                }

                // Contact ids are matched here only in DEFAULT and LOCAL_INVISIBLE, the reverse of
                // the id rule in isSelected. The lookup key is checked first on each row.
                if (selectedContactId != 0 && (selectedDirectoryId == Directory.DEFAULT || selectedDirectoryId == Directory.LOCAL_INVISIBLE)) {
                    long id = cursor.getLong(0);
                    if (id == selectedContactId) {
                        localPosition = cursor.getPosition();
                        break;
                    }
                }
            }
            if (localPosition == -1) {
                return -1;
            }

            // Adds the partition's start, plus one when it has a header. For example, a match at
            // local row 3 in a partition starting at 10 with a header gives 3 + 10 + 1 = 14.
            int managedCursorPosition = localPosition + getPositionForPartition(partitionIndex);
            int nonManagedCursorPositionOffset = hasHeader(partitionIndex) ? 1 : 0;
            return managedCursorPosition + nonManagedCursorPositionOffset;
        }
        return -1;
    }

    @Override
    public boolean isSelectionPresent() {
        return getSelectedPosition() != -1 || super.isSelectionPresent();
    }

    /**
     * Partitions still loading are skipped. The first cursor with a row gives the URI of that row
     * and is left on row 0; null if no cursor has a row.
     */
    public Uri getFirstContactUri() {
        int count = getPartitionCount();
        for (int i = 0; i < count; i++) {
            ContactListPartition partition = getPartition(i);
            if (partition.isLoading()) {
                continue;
            }
            Cursor cursor = getCursor(i);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return buildContactUri(i, cursor);
                }
            }
        }
        return null;
    }

    @Override
    public void onCursorUpdated(int partitionPosition, Cursor cursor) {
        super.onCursorUpdated(partitionPosition, cursor);
        // Only when the profile is included, the first row's is_user_profile in column 7 sets
        // setProfileExists. Null, empty and search cursors leave the flag as it was.
        if (shouldIncludeProfile()) {
            if (cursor != null && cursor.moveToFirst()) {
                final int galSearchStatusColumn = cursor.getColumnIndex("gal_search_status");
                if (galSearchStatusColumn == -1) {
                    final int isUserProfile = cursor.getInt(7);
                    setProfileExists(isUserProfile == 1);
                }
            }
        }
    }

    /**
     * A display order other than 1 picks the alternative arrays. With sortOrderPrimary true the
     * search array is returned whether or not forSearch is set. With it false, search gets the
     * snippet array and other queries the plain one; for example, order 1 and both flags false
     * give projectionPrimary.
     */
    protected final String[] getProjection(boolean forSearch, boolean sortOrderPrimary) {
        final int displayOrder = getContactNameDisplayOrder();
        if (forSearch) {
            if (displayOrder != 1) {
                return sortOrderPrimary ? ContactsProjection.projectionSearchAlternative : ContactsProjection.projectionSnippetAlternative;
            }
            return sortOrderPrimary ? ContactsProjection.projectionSearchPrimary : ContactsProjection.projectionSnippetPrimary;
        }
        if (displayOrder != 1) {
            return sortOrderPrimary ? ContactsProjection.projectionSearchAlternative : ContactsProjection.projectionAlternative;
        }
        return sortOrderPrimary ? ContactsProjection.projectionSearchPrimary : ContactsProjection.projectionPrimary;
    }
}
