/*
 * Loads a cursor only while the app can read contacts. It returns null instead of a cursor when
 * the permission is missing or the query throws a SecurityException, so consumers must handle a
 * null result.
 */
package com.android.contacts.common.data;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.android.contacts.common.util.PermissionsUtil;
import com.garrobex.common.log.AppLog;

public class PermissionCursorLoader extends CursorLoader
{

    public PermissionCursorLoader(Context context)
    {
        super(context);
    }

    public PermissionCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * check to see if the app has permission to read contacts, if not, then don't load
     * @return the cursor
     */
    @Override
    public Cursor loadInBackground() {
        if(!PermissionsUtil.hasReadContactsPermission(getContext())) {
            return null;
        }
        // The permission can be revoked between the check and the query, so a SecurityException is
        // logged and turned into a null result.
        try {
            return super.loadInBackground();
        } catch (SecurityException e) {
            AppLog.e("CursorLoader", "permissions lost");
        }
        return null;
    }
}
