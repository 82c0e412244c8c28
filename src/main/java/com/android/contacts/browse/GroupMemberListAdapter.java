/*
 * Backs a grid of group members. Each list row holds mColCount contacts taken from one cursor,
 * with no section headers. getCount converts the cursor count to rows with getRowCount, and
 * getItem returns a whole row of items.
 */
package com.android.contacts.browse;

import android.content.Context;
import android.database.Cursor;

import com.android.contacts.ContactsColumns;
import com.android.contacts.common.list.ContactGridAdapter;
import com.android.contacts.common.list.ContactListItem;
import com.android.contacts.common.list.GroupMemberBaseAdapter;
import com.google.common.collect.Lists;

import java.util.ArrayList;

public class GroupMemberListAdapter extends GroupMemberBaseAdapter {

    public GroupMemberListAdapter(Context context, ContactGridAdapter.ContactListCallbacks callbacks,
            int displayColumns) {
        super(context, callbacks, displayColumns, GroupType.GROUP_MEMBERS);
    }

    @Override
    protected void resetPosition(Cursor c) {
        // There are no sections, so the position always restarts at 0.
        mPosition = 0;
    }

    @Override
    protected int getSectionColumnIndex(Cursor c) {
        // -1 means the cursor has no section column.
        return -1;
    }

    @Override
    public int getCount() {
        // A null or closed cursor gives zero rows.
        return mCursor != null && !mCursor.isClosed() ? getRowCount(mCursor.getCount()) : 0;
    }

    @Override
    public ArrayList<ContactListItem> getRowItems(int rowPosition) {
        ArrayList<ContactListItem> rowItems =
                Lists.newArrayListWithCapacity(mColCount);
        // Row r starts at cursor position r * mColCount; with 3 columns, row 2 covers positions 6,
        // 7 and 8.
        int position = rowPosition * mColCount;
        for (int index = 0; index < mColCount; index++, position++) {
            rowItems.add(createContactListItem(mCursor, position));
        }
        return rowItems;
    }

    @Override
    public Object getItem(int position) {
        return getRowItems(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same single view type.
        return 0;
    }

    @Override
    protected void initColumnIndices() {
        mPhotoUriIndex = ContactsColumns.PHOTO_THUMBNAIL_URI;
        mDisplayNameIndex = ContactsColumns.DISPLAY_NAME;
        // -1 marks that there is no presence column; the other indices come from ContactsColumns
        // constants.
        mPresenceIndex = -1;
        mJobTitleIndex = ContactsColumns.JOB_TITLE;
        mAlternativeNameIndex = ContactsColumns.DISPLAY_NAME_ALTERNATIVE;
        mVideoIndex = ContactsColumns.VIDEO_AVAILABILITY;
        mEnterpriseIndex = ContactsColumns.ENTERPRISE;
        mLastContactedIndex = ContactsColumns.LAST_TIME_CONTACTED;
        mVoiceIndex = ContactsColumns.VOICE_AVAILABILITY;
        mChatIndex = ContactsColumns.CHAT_AVAILABILITY;
        mLocationIndex = ContactsColumns.HAS_LOCATION;
    }

}
