package com.android.contacts.recent;

import android.content.Context;
import android.database.Cursor;

import com.android.contacts.common.telemetry.ContactsTelemetry;
import com.garrobex.common.ui.list.ListFragment2;
import com.garrobex.contacts.R;

/**
 * The controller for the banned list.
 */
public class BannedContactsController extends RecentListController {

    public BannedContactsController(Context context, ListFragment2 listFragment) {
        super(context, listFragment);
        // Banned rows show the whitelist icon; its action unbans the row.
        adapter = new RecentContactsAdapter(context, R.drawable.ca_contact_whitelist, this);
        contentSource = RecentContactUtils.getBannedDataSource();
        loader = buildLoader(context, contentSource);
    }

    /**
     * Objects that are not cursors are ignored.
     */
    @Override
    public void onItemAction(Object object) {
        if (object instanceof Cursor) {
            // remove from the banned list
            Cursor cursor = (Cursor) object;
            String address = cursor.getString(cursor.getColumnIndex("address"));
            // Only a positive count from unban reports success. Telemetry receives the address
            // hash rather than the address.
            long personId = RecentContactUtils.getContactId(mContext, cursor);
            // Update the recent contact provider. If we were able to remove the number from
            // the banned list, notify the user.
            if (RecentContactUtils.unban(mContext, personId, address) > 0) {
                // Notify telemetry.
                ContactsTelemetry.logContactUnbanned(mContext.getApplicationContext(), personId,
                        address.hashCode());
                // Display toast.
                showToast(mContext, R.string.contacts_recent_removed_banned_list);
            } else {
                showToast(mContext, R.string.contacts_recent_unable_remove_banned_list);
            }
        }
    }
}
