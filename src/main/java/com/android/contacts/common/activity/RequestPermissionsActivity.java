/*
 * Builds the permission list for the main contacts app: READ_CONTACTS first, marked essential with
 * its rationale, then whatever PermissionListHelper adds for the given context. The same list
 * drives both the request made inside this activity and the static check that decides whether to
 * open it in front of the caller.
 */
package com.android.contacts.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.garrobex.common.ui.permissions.PermissionListHelper;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests contacts permissions for main contacts app.
 */
public class RequestPermissionsActivity extends BasePermissionActivity {

    @Override
    protected RuntimePermission[] getRuntimePermissions() {
        return getContactsPermissions(this);
    }

    public static RuntimePermission[] getContactsPermissions(Context ctxt) {
        List<RuntimePermission> permissions = new ArrayList<>(1);
        permissions.add(new RuntimePermission.RuntimePermissionBuilder(
                Manifest.permission.READ_CONTACTS).setEssential(true).setRationale(
                com.garrobex.contacts.common.R.string.permission_rationale_contacts).build());
        // Extra permissions are appended after READ_CONTACTS, so the list can grow beyond its
        // initial capacity of 1.
        PermissionListHelper.addAdditionalPermissions(ctxt, permissions);
        return permissions.toArray(new RuntimePermission[permissions.size()]);
    }

    /**
     * True means a permission was missing, this activity was started and the caller finished;
     * false means the caller can go on.
     */
    public static boolean startContactsPermissionActivity(Activity a) {
        return startPermissionActivity(a, getContactsPermissions(a), RequestPermissionsActivity.class);
    }
}
