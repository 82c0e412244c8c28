/*
 * Three callbacks, one per outcome: all granted, an essential refusal, or only optional refusals;
 * the last two receive the refused permissions as an array.
 */
package com.garrobex.runtimepermissions;

/**
 * Receives the outcome of a {@link PermissionRequest} from {@link PermissionManager}.
 */
public interface PermissionResultListener {

    void onPermissionsGranted(PermissionRequest permissionRequest);

    /** At least one refused permission is essential; all refused ones are given. */
    void onEssentialPermissionDenied(PermissionRequest permissionRequest,
            RuntimePermission[] runtimePermissions);

    /** Only optional permissions were refused. */
    void onOptionalPermissionDenied(PermissionRequest permissionRequest,
            RuntimePermission[] runtimePermissions);
}
