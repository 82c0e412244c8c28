/*
 * Builds the recent-contacts list and turns a row's action into a ban of that row's person and
 * address. The list's data comes from RecentContactUtils' recent data source, and a loader is
 * built over it. The constructor must set contentSource before loader, since buildLoader reads it.
 */
package com.android.contacts.recent;

import android.content.Context;
import android.database.Cursor;

import com.android.contacts.common.telemetry.ContactsTelemetry;
import com.garrobex.common.ui.list.ListFragment2;
import com.garrobex.contacts.R;

/**
 * The controller for the recent list.
 */
public class RecentContactsController extends RecentListController {

    public RecentContactsController(Context context, ListFragment2 listFragment) {
        super(context, listFragment);
        // Recent rows show the blacklist icon; its action bans the row.
        adapter = new RecentContactsAdapter(context, R.drawable.ca_contact_blacklist, this);
        contentSource = RecentContactUtils.getRecentDataSource();
        loader = buildLoader(context, contentSource);
    }

    /**
     * Objects that are not cursors are ignored.
     */
    @Override
    public void onItemAction(Object object) {
        if (object instanceof Cursor) {
            Cursor cursor = (Cursor) object;
            // The address is read from the row's "address" column, and the contact id is looked up
            // through RecentContactUtils from the same row.
            String address = cursor.getString(cursor.getColumnIndex("address"));
            long personId = RecentContactUtils.getContactId(mContext, cursor);
            // ban returns a count. Above zero counts as success; zero or less shows the failure
            // toast.
            if (RecentContactUtils.ban(mContext, personId, address) > 0) {
                // Telemetry is given the address's hashCode, not the address text.
                ContactsTelemetry.logContactBanned(mContext.getApplicationContext(), personId,
                        address.hashCode());
                showToast(mContext, R.string.contacts_recent_added_banned_list);
            } else {
                showToast(mContext, R.string.contacts_recent_unable_add_banned_list);
            }
        }
    }
}
