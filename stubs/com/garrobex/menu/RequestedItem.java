// Stand-in for the menu service app's client library: an item the service is asked actions for.
package com.garrobex.menu;

import android.net.Uri;

/** An item, named by its URI and MIME type, for which the menu service offers actions. */
public class RequestedItem {
    private final Uri id;
    private final String mimeType;

    public RequestedItem(Uri id, String mimeType) {
        this.id = id;
        this.mimeType = mimeType;
    }

    public Uri getId() {
        return id;
    }

    public String getMimeType() {
        return mimeType;
    }
}
