package com.android.contacts.recent;

import android.net.Uri;

import com.garrobex.menu.RequestedItem;

/**
 * Encapsulates a RequestItem for a recently contacted entry.
 */
public class RecentContactRequest extends RequestedItem {

    private String name;
    private String address;
    private String extra;

    /**
     * Create a new RecentContactRequest.
     * @param id id of the recent contact
     * @param name name of the recent contact
     * @param address the address of the recent contact
     * @param extra the extra data for the recent contact
     */
    public RecentContactRequest(Uri id, String name, String address, String extra) {
        // The fixed MIME type marks this request as a recent-contact entry.
        super(id, "vnd.android.cursor.item/vnd.blackberry.recent-contact");
        this.name = name;
        this.address = address;
        this.extra = extra;
    }

    /**
     * Gets the address of the recent contact.
     * @return the address of the recent contact
     */
    public String getAddress() {
        return address;
    }

}
