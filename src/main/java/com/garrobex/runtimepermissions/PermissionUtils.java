package com.garrobex.runtimepermissions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Utility functions used by the runtime permissions classes.
 */
abstract class PermissionUtils {

    /**
     * Checks to see if all of the entries in the list are equal to {@code PackageManager.PERMISSION_GRANTED}.
     *
     * @param grantResults the grant results to check
     * @return  true if all elements in the array are equal to {@code PackageManager.PERMISSION_GRANTED}
     */
    static boolean allGranted(int[] grantResults) {
        Preconditions.checkNotNull(grantResults);

        // An empty array counts as not granted; the loop alone would return true.
        if (grantResults.length < 1) {
            // At least one item must be in the results to be valid
            return false;
        }

        for (int grantResult: grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Gets a {@code String} array of permission names from a list of {@code RuntimePermission} instances.
     *
     * @param permissions the permissions to get the names of
     * @return  a {@code String} collection of the permission names
     */
    static String[] getNames(List<RuntimePermission> permissions) {
        Preconditions.checkNotNull(permissions);

        // Names keep the list's order, so index i matches permissions.get(i).
        String[] permissionNames = new String[permissions.size()];
        for (int i = 0; i < permissionNames.length; ++i) {
            permissionNames[i] = permissions.get(i).getName();
        }

        return permissionNames;
    }

    /**
     * Gets the {@code RuntimePermission} with the specified name.
     *
     * @param permissions the permissions to search
     * @param name the permission name to look for
     * @return  the {@code RuntimePermission} with the specified name if it exists; null otherwise.
     */
    static RuntimePermission findPermission(List<RuntimePermission> permissions, String name) {
        Preconditions.checkNotNull(permissions);
        Preconditions.checkNotNull(name);

        // The first permission with an exactly equal name wins if names repeat.
        for (int i = 0; i < permissions.size(); ++i) {
            RuntimePermission rp = permissions.get(i);
            if (rp.getName().equals(name)) {
                return rp;
            }
        }

        return null;
    }

    /**
     * Opens the application details settings, falling back to the application list.
     */
    static void openAppSettings(Uri packageUri, Context context) {
        Preconditions.checkNotNull(context);
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK allows a non-Activity context. CLEAR_TASK together with it replaces any
            // existing task, and EXCLUDE_FROM_RECENTS keeps the screen out of recents.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // The fallback opens the application list and does not use packageUri.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
