/*
 * Cursor loader that passes each URI through ContactUriUtils.adaptUri before
 * PermissionCursorLoader gets it, whether given at construction or through setUri.
 */
package com.android.contacts.common.util;

import android.content.Context;
import android.net.Uri;

import com.android.contacts.common.data.PermissionCursorLoader;
import com.garrobex.provider.ContactUriUtils;

public class UriCursorLoader extends PermissionCursorLoader {
    public UriCursorLoader(Context context) {
        super(context);
    }

    public UriCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null URI is passed on as null instead of being adapted.
        super(context, uri == null ? null : ContactUriUtils.adaptUri(uri), projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public void setUri(Uri uri) {
        super.setUri(ContactUriUtils.adaptUri(uri));
    }
}
