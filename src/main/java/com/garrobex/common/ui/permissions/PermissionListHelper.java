/*
 * Reads the names in the additional_runtime_permissions string array and appends each name the
 * caller's list lacks as an essential RuntimePermission. Membership is checked by name with a
 * linear scan. The list is changed in place, so it must be mutable.
 */
package com.garrobex.common.ui.permissions;

import android.content.Context;

import com.garrobex.common.ui.R;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.List;

/**
 * Completes a permission list with the app's other runtime permissions, named in its
 * additional_runtime_permissions array.
 */
public final class PermissionListHelper {

    private PermissionListHelper() {
    }

    /**
     * Appends, as essential, each permission of the array that the list lacks.
     */
    public static void addAdditionalPermissions(Context context, List<RuntimePermission> permissions) {
        for (String name : context.getResources().getStringArray(R.array.additional_runtime_permissions)) {
            // A name already listed keeps its own entry and essential flag. A name repeated in the
            // array is added once, because its first copy is already in the list when the second
            // is checked.
            if (!isListed(permissions, name)) {
                permissions.add(new RuntimePermission.RuntimePermissionBuilder(name)
                        .setEssential(true).build());
            }
        }
    }

    private static boolean isListed(List<RuntimePermission> permissions, String name) {
        for (RuntimePermission p : permissions) {
            if (p.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }
}
