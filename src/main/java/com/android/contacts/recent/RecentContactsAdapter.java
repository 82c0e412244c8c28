package com.android.contacts.recent;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.android.contacts.common.ContactPhotoRequest;
import com.garrobex.common.ui.list.ListDelegate;

import java.util.Map;

/**
 * Cursor adapter for the list of recently or banned contacts.
 */
public class RecentContactsAdapter extends CursorAdapter {

    private ContactPhotoRequest photoRequest;
    private Map<String, Long> photoIdMap;
    private int iconRes;
    private final ListDelegate delegate;

    /**
     * Creates a new RecentContactsAdapter.
     * @param context the current context
     * @param delegate takes a tap on a row's action icon as the row's action
     */
    public RecentContactsAdapter(Context context, int iconRes, ListDelegate delegate) {
        // Starts with no cursor, and flag 0 turns off auto-requery. Cursors arrive through
        // swapCursor.
        super(context, null, 0);
        this.photoRequest = ContactPhotoRequest.getInstance(context);
        this.iconRes = iconRes;
        this.delegate = delegate;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return new RecentContactItemView(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        RecentContactItemView itemView = (RecentContactItemView) view;
        itemView.setUnknownNameText("");

        // set name
        String name = cursor.getString(
                cursor.getColumnIndex("display_name"));
        itemView.setDisplayName(name);

        // set subtitle
        final int addressColumnIndex =
                cursor.getColumnIndex("address");
        // The address column is shown as the second line.
        itemView.showData(cursor, addressColumnIndex);

        // set recent contact action icon
        itemView.setActionIcon(iconRes);
        final int position = cursor.getPosition();
        itemView.setOnActionClickListener(v -> delegate.onItemAction(getItem(position)));

        // add the corp badge if the contact is in the corp domain
        itemView.setCorpIconVisible(RecentContactUtils.isCorpContact(context, cursor));

        // set photo
        final String address = cursor.getString(addressColumnIndex).toLowerCase();
        // The lookup uses the lower-cased address, matching the keys built in populatePhotoIds.
        ContactPhotoRequest.DefaultImageRequest defaultRequest = null;
        long photoId = 0L;
        if (photoIdMap != null) {
            Long mappedPhotoId = photoIdMap.get(address);
            if (mappedPhotoId != null) {
                photoId = mappedPhotoId;
            }
        }
        // A photo ID of 0 means there is no map or no entry, so a default image is built from the
        // name.
        if (photoId == 0L) {
            defaultRequest = new ContactPhotoRequest.DefaultImageRequest(name, name, true);
        }
        photoRequest.loadPhoto(itemView.getPhotoView(), photoId, null, false, true, defaultRequest);
    }

    /**
     * Sets the map of strings (email addresses) to long (photo IDs) for contacts with photos.
     * @param map email addresses mapped to photo IDs
     */
    public void setPhotoIdMap(Map<String, Long> map) {
        // The map is kept by reference; notifyDataSetChanged rebinds the visible rows.
        photoIdMap = map;
        notifyDataSetChanged();
    }
}
