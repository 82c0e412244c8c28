package com.garrobex.common.ui.permissions;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.List;

/**
 * Completes a permission list with the other runtime permissions that the app's manifest asks for.
 */
public final class PermissionListHelper {

    private PermissionListHelper() {
    }

    /**
     * Appends, as essential, each dangerous permission of the manifest that the list lacks.
     */
    public static void addAdditionalPermissions(Context context, List<RuntimePermission> permissions) {
        PackageManager pm = context.getPackageManager();
        String[] requested;
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            requested = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (requested == null) {
            return;
        }
        for (String name : requested) {
            if (isListed(permissions, name) || !isDangerous(pm, name)) {
                continue;
            }
            permissions.add(new RuntimePermission.RuntimePermissionBuilder(name)
                    .setEssential(true).build());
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

    private static boolean isDangerous(PackageManager pm, String name) {
        try {
            PermissionInfo info = pm.getPermissionInfo(name, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE)
                    == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
