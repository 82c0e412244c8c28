/*
 * Flattens a list of partitions into one run of adapter positions. Each partition takes an
 * optional header position followed by its cursor's rows. Positions are worked out on every call
 * by summing partition sizes, so nothing is cached that could go stale when a cursor changes.
 * changeCursor installs a partition's cursor, runs the onCursorUpdated hook, rebuilds the section
 * index from partition 0 and notifies the list. Ticked contacts live in an insertion-ordered map
 * keyed by URI. The other settings are plain fields that the fragment sets before each load and
 * that subclasses read while configuring loaders and binding rows.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.contacts.common.ContactPhotoRequest;
import com.garrobex.contacts.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The adapter of the contact lists: one partition per directory (and profile), each with its own
 * cursor, shown one after another. Rows of the first partition fall into the sections that the
 * provider's address book index gives; the user's profile row, when it comes first, has a section
 * of its own. Positions given to the row hooks are adapter-wide.
 */
public abstract class BaseContactListAdapter extends BaseAdapter implements SectionIndexer {

    /** Where a row stands in its section; sectionHeader is set on the first row only. */
    public static class Placement {
        public boolean firstInSection;
        public boolean lastInSection;
        public String sectionHeader;
    }

    private static final int TYPE_ROW = 0;
    private static final int TYPE_HEADER = 1;

    private final Context context;
    private final ArrayList<ContactListPartition> partitions = new ArrayList<>();
    /**
     * Insertion order makes getSelectedContacts and getSelectedContactIds return contacts in the
     * order they were ticked. Ticking the same URI again replaces the entry but keeps its place.
     */
    private final LinkedHashMap<Uri, SelectedContact> selection = new LinkedHashMap<>();
    /**
     * One Placement is reused and overwritten by every getItemPlacementInSection call, so a caller
     * must read it before asking about another position.
     */
    private final Placement placement = new Placement();
    /**
     * Parallel to sectionStarts. Both are empty when partition 0 has no index.
     */
    private String[] sections = new String[0];
    /**
     * sectionStarts[i] is the row in partition 0's cursor where section i begins; the values rise
     * and start at 0.
     */
    private int[] sectionStarts = new int[0];

    private boolean quickContactEnabled;
    private boolean adjustSelectionBoundsEnabled;
    private boolean selectionVisible;
    private boolean sectionHeaderDisplayEnabled;
    private boolean displayPhotos;
    /**
     * Always true, so every default image request built here asks for a circular tile.
     */
    private final boolean circularPhotos = true;
    private boolean searchMode;
    private String queryString;
    private boolean includeProfile;
    private boolean profileExists;
    private int contactNameDisplayOrder = 1;
    private int sortOrder = 1;
    private ContactListFilter filter;

    public BaseContactListAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Points the loader at this partition's rows: URI, projection, selection and sort order.
     */
    public abstract void configureLoader(CursorLoader loader, long directoryId, long profileId);

    protected abstract void bindView(View itemView, int partition, Cursor cursor, int position);

    protected View newView(Context context, int partition, Cursor cursor, int position,
            ViewGroup parent) {
        // Row views are made by createViewHolder, so subclasses override that to supply their own
        // ContactListItemView.
        return createViewHolder(context, partition, cursor, position, parent);
    }

    protected ContactListItemView createViewHolder(Context context, int partition, Cursor cursor,
            int position, ViewGroup parent) {
        return new ContactListItemView(context, null);
    }

    // Partitions

    public void addPartition(ContactListPartition partition) {
        // Notifying makes the list recount, because the new partition's positions follow all
        // existing ones.
        partitions.add(partition);
        notifyDataSetChanged();
    }

    /**
     * Drops every partition but the first (the local directory).
     */
    public void removeDirectoryPartitions() {
        // Index 0 is kept; with one partition or none the loop does nothing.
        while (partitions.size() > 1) {
            partitions.remove(partitions.size() - 1);
        }
        notifyDataSetChanged();
    }

    public int getPartitionCount() {
        return partitions.size();
    }

    public ContactListPartition getPartition(int partitionIndex) {
        return partitions.get(partitionIndex);
    }

    public Cursor getCursor(int partitionIndex) {
        return partitions.get(partitionIndex).getCursor();
    }

    public boolean hasHeader(int partitionIndex) {
        return partitions.get(partitionIndex).hasHeader();
    }

    public void changeCursor(int partitionIndex, Cursor cursor) {
        ContactListPartition partition = partitions.get(partitionIndex);
        partition.setCursor(cursor);
        // The hook runs after the cursor is installed but before sections are rebuilt and the list
        // is notified.
        onCursorUpdated(partitionIndex, cursor);
        // Only partition 0 feeds the section index; directory partitions never have sections.
        if (partitionIndex == 0) {
            updateSections(cursor);
        }
        notifyDataSetChanged();
    }

    public void onCursorUpdated(int partitionIndex, Cursor cursor) {
    }

    public int getPositionForPartition(int partitionIndex) {
        // Sums the sizes of the partitions before this one. For example, with partition 0 holding
        // 10 rows and no header, and partition 1 holding a header and 3 rows, partition 1 starts
        // at 10. Passing the partition count gives 14, the total.
        int position = 0;
        for (int i = 0; i < partitionIndex; i++) {
            position += partitionSize(i);
        }
        return position;
    }

    /**
     * Returns -1 for a negative position or one at or past getCount.
     */
    public int getPartitionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < partitions.size(); i++) {
            int end = start + partitionSize(i);
            if (position >= start && position < end) {
                return i;
            }
            start = end;
        }
        return -1;
    }

    private int partitionSize(int partitionIndex) {
        ContactListPartition partition = partitions.get(partitionIndex);
        // A header takes one position ahead of the partition's rows.
        return (partition.hasHeader() ? 1 : 0) + partition.getRowCount();
    }

    /** The row of this position within its partition's cursor, or -1 for a header row. */
    private int rowInPartition(int position, int partitionIndex) {
        // With the example above, position 10 gives 10 - 10 - 1 = -1 (partition 1's header), and
        // position 11 gives row 0.
        return position - getPositionForPartition(partitionIndex)
                - (hasHeader(partitionIndex) ? 1 : 0);
    }

    @Override
    public int getCount() {
        // The start of a partition one past the last is the total of all partitions.
        return getPositionForPartition(partitions.size());
    }

    /**
     * The partition's cursor moved to this row, or null for a header row or a position past the
     * end.
     */
    @Override
    public Object getItem(int position) {
        int partitionIndex = getPartitionForPosition(position);
        if (partitionIndex < 0) {
            return null;
        }
        int row = rowInPartition(position, partitionIndex);
        Cursor cursor = getCursor(partitionIndex);
        // The cursor itself is returned, moved to the row, so its position changes on the next
        // getItem call. A row that moveToPosition rejects gives null.
        return row >= 0 && cursor != null && cursor.moveToPosition(row) ? cursor : null;
    }

    @Override
    public long getItemId(int position) {
        Cursor cursor = (Cursor) getItem(position);
        // Column 0 is taken as the id. Headers and positions without a cursor row get 0.
        return cursor == null ? 0 : cursor.getLong(0);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        int partitionIndex = getPartitionForPosition(position);
        // A negative row within the partition is its header position.
        return rowInPartition(position, partitionIndex) < 0 ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or ticked.
        return getItemViewType(position) == TYPE_ROW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int partitionIndex = getPartitionForPosition(position);
        if (getItemViewType(position) == TYPE_HEADER) {
            // Because headers and rows have separate view types, the recycled view for a header is
            // normally a TextView. Anything else is replaced.
            TextView header = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(context);
            header.setText(getPartition(partitionIndex).getDisplayName());
            return header;
        }
        Cursor cursor = (Cursor) getItem(position);
        // A recycled row view is rebound in place, and newView runs only when none is given.
        View view = convertView != null ? convertView
                : newView(context, partitionIndex, cursor, position, parent);
        bindView(view, partitionIndex, cursor, position);
        return view;
    }

    // Sections

    /**
     * Sections come from the address book index the provider puts in the cursor's extras:
     * titles, and how many rows each holds.
     */
    private void updateSections(Cursor cursor) {
        Bundle extras = cursor == null ? null : cursor.getExtras();
        // Titles and per-section row counts come from the cursor's extras. Either array missing
        // clears the index, so the fast scroller shows no sections.
        String[] titles = extras == null ? null : extras.getStringArray(
                ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES);
        int[] counts = extras == null ? null : extras.getIntArray(
                ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS);
        if (titles == null || counts == null) {
            sections = new String[0];
            sectionStarts = new int[0];
            return;
        }
        int offset = 0;
        // The profile row gets a first section of its own holding one row. For example, titles A,
        // B with counts 3, 2 become the profile title, A, B with counts 1, 3, 2, and starts 0, 1,
        // 4.
        if (profileExists) {
            titles = prepend(context.getString(R.string.list_profile_title), titles);
            counts = Arrays.copyOf(counts, counts.length + 1);
            // Shifts the counts right by one inside the same array; System.arraycopy copies
            // overlapping ranges as if through a temporary copy.
            System.arraycopy(counts, 0, counts, 1, counts.length - 1);
            counts[0] = 1;
        }
        sections = titles;
        sectionStarts = new int[titles.length];
        // Starts are running sums of the counts.
        for (int i = 0; i < titles.length; i++) {
            sectionStarts[i] = offset;
            offset += counts[i];
        }
    }

    private static String[] prepend(String first, String[] rest) {
        String[] all = new String[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Section indexes outside the index give -1.
        if (sectionIndex < 0 || sectionIndex >= sectionStarts.length) {
            return -1;
        }
        // Turns a section's row in the cursor into an adapter position. Partition 0 always starts
        // at 0, so only its header, if any, shifts the result.
        return sectionStarts[sectionIndex] + getPositionForPartition(0)
                + (hasHeader(0) ? 1 : 0);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions outside partition 0 and its header get row -1. Since the first start is 0, no
        // section matches and -1 is returned. With starts 0, 1, 4, row 5 gives section 2.
        int row = getPartitionForPosition(position) != 0 ? -1 : rowInPartition(position, 0);
        int section = -1;
        for (int i = 0; i < sectionStarts.length && sectionStarts[i] <= row; i++) {
            section = i;
        }
        return section;
    }

    public Placement getItemPlacementInSection(int position) {
        int section = getSectionForPosition(position);
        // A row is first when its section begins exactly at this position.
        placement.firstInSection = section >= 0 && getPositionForSection(section) == position;
        // A row is last when the next section begins right after it. For the final section, the
        // row must be the adapter's last position.
        placement.lastInSection = section >= 0 && (section + 1 >= sections.length
                ? position == getCount() - 1 : getPositionForSection(section + 1) == position + 1);
        // Only the first row carries the title, so a row view draws the header once per section.
        placement.sectionHeader = placement.firstInSection ? sections[section] : null;
        return placement;
    }

    // Selection

    /**
     * Ticks or unticks the contact of this row. Its ids are read from the row by column name, so
     * that lists of contacts and of data rows both keep their contact's id.
     */
    public void setContactChecked(Uri uri, boolean checked, int position) {
        // Unticking needs only the URI and does not read the row.
        if (!checked) {
            selection.remove(uri);
            return;
        }
        Cursor cursor = (Cursor) getItem(position);
        // Headers and positions past the end tick nothing.
        if (cursor == null) {
            return;
        }
        // Read by name so data-row cursors give their contact's id. When the column is absent,
        // column 0 is taken as the contact id.
        int contactId = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
        int lookup = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
        // A cursor without a profile_id column records profile 0.
        int profile = cursor.getColumnIndex("profile_id");
        selection.put(uri, new SelectedContact(uri,
                cursor.getLong(contactId >= 0 ? contactId : 0),
                lookup >= 0 ? cursor.getString(lookup) : null,
                profile >= 0 ? cursor.getLong(profile) : 0));
    }

    public int getSelectedCount() {
        return selection.size();
    }

    public List<SelectedContact> getSelectedContacts() {
        // A new list each call, so changing it leaves the selection untouched.
        return new ArrayList<>(selection.values());
    }

    public long[] getSelectedContactIds() {
        // Ids come out in the order the contacts were ticked.
        long[] ids = new long[selection.size()];
        int i = 0;
        for (SelectedContact contact : selection.values()) {
            ids[i++] = contact.contactId;
        }
        return ids;
    }

    public void clearSelection() {
        selection.clear();
    }

    public boolean isSelectionPresent() {
        return !selection.isEmpty();
    }

    /** Whether this row is the one contact picked in a two-pane layout; none is by default. */
    public boolean isSelected(int partitionIndex, Cursor cursor) {
        // Returns false in this class for every row.
        return false;
    }

    public boolean isSelectionVisible() {
        return selectionVisible;
    }

    public void setSelectionVisible(boolean visible) {
        selectionVisible = visible;
    }

    // Search

    public boolean isSearchMode() {
        return searchMode;
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    /**
     * Whether the search header applies: a search whose partitions have found nothing so far,
     * while remote directories may still be searched.
     */
    public boolean isRemoteSearchEnabled() {
        // Outside search there is never a search header.
        if (!searchMode) {
            return false;
        }
        for (ContactListPartition partition : partitions) {
            // Any row in any partition, the local one included, turns it off.
            if (partition.getRowCount() > 0) {
                return false;
            }
        }
        return true;
    }

    /** Whether a directory's search has not answered yet. */
    public boolean isRemoteSearchInProgress() {
        for (ContactListPartition partition : partitions) {
            // True while any partition, the local one included, is still loading.
            if (partition.isLoading()) {
                return true;
            }
        }
        return false;
    }

    // Settings the fragment passes on

    public ContactListFilter getFilter() {
        return filter;
    }

    public void setFilter(ContactListFilter filter) {
        this.filter = filter;
    }

    public int getContactNameDisplayOrder() {
        return contactNameDisplayOrder;
    }

    public void setContactNameDisplayOrder(int displayOrder) {
        contactNameDisplayOrder = displayOrder;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean shouldIncludeProfile() {
        return includeProfile;
    }

    public void setIncludeProfile(boolean includeProfile) {
        this.includeProfile = includeProfile;
    }

    public boolean hasUserProfile() {
        return profileExists;
    }

    public void setProfileExists(boolean exists) {
        profileExists = exists;
    }

    public boolean isSectionHeaderDisplayEnabled() {
        return sectionHeaderDisplayEnabled;
    }

    public void setSectionHeaderDisplayEnabled(boolean enabled) {
        sectionHeaderDisplayEnabled = enabled;
    }

    public boolean isQuickContactEnabled() {
        return quickContactEnabled;
    }

    public void setQuickContactEnabled(boolean enabled) {
        quickContactEnabled = enabled;
    }

    public boolean isAdjustSelectionBoundsEnabled() {
        return adjustSelectionBoundsEnabled;
    }

    public void setDisplayPhotos(boolean displayPhotos) {
        this.displayPhotos = displayPhotos;
    }

    public boolean isPhotoSupported(int partitionIndex) {
        // The same answer is given for every partition.
        return displayPhotos;
    }

    public boolean getCircularPhotos() {
        return circularPhotos;
    }

    public ContactPhotoRequest getPhotoLoader() {
        return ContactPhotoRequest.getInstance(context);
    }

    public ContactPhotoRequest.DefaultImageRequest getDefaultImageRequestFromCursor(Cursor cursor,
            int displayNameColumn, int lookupKeyColumn) {
        // When the lookup key is null or empty the name stands in as the tile's identifier. For
        // example, a contact named "Ana" with no key gets identifier "Ana".
        String name = cursor.getString(displayNameColumn);
        String key = cursor.getString(lookupKeyColumn);
        return new ContactPhotoRequest.DefaultImageRequest(name,
                TextUtils.isEmpty(key) ? name : key, circularPhotos);
    }

    /** Gives the row view an id from the row's id column, for accessibility and tests. */
    protected void bindViewId(ContactListItemView view, Cursor cursor, int idColumn) {
        // The remainder keeps a long id within int range. For example, 2147483648 becomes 1, so
        // ids far apart can share a view id.
        view.setId((int) (cursor.getLong(idColumn) % Integer.MAX_VALUE));
    }
}
