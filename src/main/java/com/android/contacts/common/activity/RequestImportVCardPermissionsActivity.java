/*
 * Declares the permissions the vCard import flow needs, reading contacts and reading external
 * storage, both essential and each with its own rationale string, and starts the shared permission
 * activity with them. The activity's own request and the static starter's pre-launch check both
 * call buildPermissions, so they always work from the same two-entry list.
 */
package com.android.contacts.common.activity;

import android.Manifest;
import android.app.Activity;

import com.garrobex.runtimepermissions.RuntimePermission;

/**
 * Requests contacts and storage permissions for Import VCard feature.
 */
public class RequestImportVCardPermissionsActivity extends BasePermissionActivity {

    @Override
    protected RuntimePermission[] getRuntimePermissions() {
        return buildPermissions();
    }

    private static RuntimePermission[] buildPermissions() {
        return new RuntimePermission[] {
                new RuntimePermission.RuntimePermissionBuilder(Manifest.permission.READ_CONTACTS)
                        .setEssential(true).setRationale(
                                com.garrobex.contacts.common.R.string.permission_rationale_contacts)
                        .build(),
                new RuntimePermission.RuntimePermissionBuilder(
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setEssential(true).setRationale(
                                com.garrobex.contacts.common.R.string.permission_rationale_storage)
                        .build() };
    }

    /**
     * isParentControl is passed on as "is_caller_self", so the earlier intent is later restarted
     * for a result with code 0. Returns true only when a permission was missing and this activity
     * was launched, with the caller finished.
     */
    public static boolean startImportPermissionActivity(Activity a, boolean isParentControl) {
        return startPermissionActivity(a, buildPermissions(), isParentControl,
                RequestImportVCardPermissionsActivity.class);
    }
}
