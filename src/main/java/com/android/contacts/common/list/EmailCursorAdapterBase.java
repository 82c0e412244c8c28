/*
 * Helpers for adapters whose rows are data items grouped by contact across directory partitions.
 * isFirstEntryForContact tells whether a row should bind the name and photo or hide them with
 * hideNameAndPhoto, and resetItemView undoes that hiding on a reused view. Partitions are found by
 * profile and directory ID, and every directory is given the same row limit.
 */
package com.android.contacts.common.list;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.android.contacts.common.AccountIconIds;

/**
 * The adapter of the pickers' lists of data rows (e-mail addresses, phone numbers...): the rows
 * of one contact follow each other, and only the first of them shows the contact's name and
 * photo. Subclasses give the column indexes of their projections.
 */
public abstract class EmailCursorAdapterBase extends BaseContactListAdapter {

    /** How many rows a remote directory is asked for at most. */
    private static final int DIRECTORY_RESULT_LIMIT = 20;

    public EmailCursorAdapterBase(Context context) {
        super(context);
    }

    protected ContactListItemView createItemView(Context context, int partition, Cursor cursor,
            int position, ViewGroup parent) {
        return createViewHolder(context, partition, cursor, position, parent);
    }

    /**
     * This only passes the adapter's section-header setting on to the row.
     */
    @Override
    protected void bindView(View itemView, int partition, Cursor cursor, int position) {
        ((ContactListItemView) itemView).setIsSectionHeaderEnabled(isSectionHeaderDisplayEnabled());
    }

    /** Shows again the name and photo that a recycled row may have hidden. */
    protected void resetItemView(ContactListItemView view) {
        view.getNameTextView().setVisibility(View.VISIBLE);
        // getPhotoView creates a photo view when none exists, so this call adds one back to a row
        // whose photo was removed.
        view.getPhotoView().setVisibility(View.VISIBLE);
    }

    /** A later row of the contact above it keeps the room of the name and photo, empty. */
    protected void hideNameAndPhoto(ContactListItemView view) {
        // INVISIBLE keeps their room, so the later rows' text lines up under the first row's.
        view.getNameTextView().setVisibility(View.INVISIBLE);
        view.getPhotoView().setVisibility(View.INVISIBLE);
    }

    protected void bindSectionHeader(ContactListItemView view, int position) {
        view.setSectionHeader(getItemPlacementInSection(position).sectionHeader);
    }

    /** Whether the cursor's row is the first of its contact (in its profile) in this partition. */
    protected boolean isFirstEntryForContact(Cursor cursor, int position, int contactIdColumn,
            int profileIdColumn) {
        // The cursor must sit on the row being bound; the first row of the cursor always starts a
        // contact.
        final int row = cursor.getPosition();
        if (row == 0) {
            return true;
        }
        final long contactId = cursor.getLong(contactIdColumn);
        final long profileId = cursor.getLong(profileIdColumn);
        // Reads the row above, then moves back, because the caller goes on reading the current
        // row. Example: rows (contact 5, profile 0) then (5, 0) give false for the second; (5, 0)
        // then (5, 10) give true, since the same ID in another profile is a different contact.
        cursor.moveToPosition(row - 1);
        final boolean first = cursor.getLong(contactIdColumn) != contactId
                || cursor.getLong(profileIdColumn) != profileId;
        cursor.moveToPosition(row);
        return first;
    }

    protected void bindName(ContactListItemView view, Cursor cursor, int nameColumn) {
        view.showDisplayName(cursor, nameColumn, getContactNameDisplayOrder());
    }

    /**
     * The contact's thumbnail, or its photo URI, or else a letter tile made from its name and
     * lookup key. The account columns (-1 when absent) choose the tile of a SIM account.
     */
    protected void bindPhoto(ContactListItemView view, Cursor cursor, int partition,
            int photoIdColumn, int photoUriColumn, int nameColumn, int lookupKeyColumn,
            int accountTypeColumn, int accountNameColumn, int profileIdColumn) {
        if (!isPhotoSupported(partition)) {
            // Removing the view, rather than hiding it, gives its width to the text.
            view.removePhotoView();
            return;
        }
        final Account account = AccountIconIds.getAccount(cursor, accountNameColumn,
                accountTypeColumn);
        // A null photo ID counts as 0, which sends the row down the photo URI path.
        final long photoId = cursor.isNull(photoIdColumn) ? 0 : cursor.getLong(photoIdColumn);
        if (photoId != 0) {
            getPhotoLoader().loadThumbnail(view.getPhotoView(), photoId, account, false,
                    getCircularPhotos(), cursor.getLong(profileIdColumn));
        } else {
            // When the URI is null too, a default image request built from the name and lookup key
            // is passed instead.
            final String photoUri = cursor.getString(photoUriColumn);
            getPhotoLoader().loadPhoto(view.getPhotoView(),
                    photoUri == null ? null : Uri.parse(photoUri), account, false,
                    getCircularPhotos(), photoUri == null
                            ? getDefaultImageRequestFromCursor(cursor, nameColumn, lookupKeyColumn)
                            : null);
        }
    }

    /** The partition of this directory in this profile, or null. */
    protected ContactListPartition getDirectoryPartition(long profileId, long directoryId) {
        // A linear scan that returns the first partition with both IDs, or null when none has
        // them.
        for (int i = 0; i < getPartitionCount(); i++) {
            final ContactListPartition partition = getPartition(i);
            if (partition.getDirectoryId() == directoryId
                    && partition.getProfileId() == profileId) {
                return partition;
            }
        }
        return null;
    }

    protected int getDirectoryResultLimit(ContactListPartition partition) {
        // Every partition gets the same limit, whatever partition is passed.
        return DIRECTORY_RESULT_LIMIT;
    }
}
