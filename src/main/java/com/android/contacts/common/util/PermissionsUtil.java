/*
 * Groups runtime permission checks, launch-intent lookups and package enable-state checks for the
 * contacts code. The single-permission checks and hasPermissions ask PermissionManager directly.
 * hasPermissionsAndNotify and checkPermissionsGranted also use the Concierge classes and, when
 * those grant, notify the Application through PermissionGrantListener. A launch intent is returned
 * only for a package whose enabled setting is default or enabled.
 */
package com.android.contacts.common.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.garrobex.common.log.AppLog;
import com.garrobex.concierge.ConciergeManager;
import com.garrobex.concierge.ConciergePermissionCheckResult;
import com.garrobex.concierge.ConciergePermissions;
import com.garrobex.contacts.common.R;
import com.garrobex.profile.ProfileHelper;
import com.garrobex.runtimepermissions.LearnMoreActivity;
import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.ArrayList;
import java.util.Arrays;

public final class PermissionsUtil {
    public static boolean hasCallPhonePermission(Context context) {
        return PermissionManager.isPermissionGranted(context, Manifest.permission.CALL_PHONE);
    }

    public static boolean hasReadContactsPermission(Context context) {
        return PermissionManager.isPermissionGranted(context, Manifest.permission.READ_CONTACTS);
    }

    public static boolean hasReadCalendarPermission(Context context) {
        return PermissionManager.isPermissionGranted(context, Manifest.permission.READ_CALENDAR);
    }

    public static boolean hasFineLocationPermission(Context context) {
        return PermissionManager.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasReadSmsPermission(Context context) {
        return PermissionManager.isPermissionGranted(context, Manifest.permission.READ_SMS);
    }

    public static boolean hasPermissions(Context context, RuntimePermission[] permissions) {
        return PermissionManager.areAllGranted(context, Arrays.asList(permissions));
    }

    /**
     * The Application is notified whenever ConciergeManager grants, even if the given permissions
     * then turn out to be missing. True needs both checks to pass: a grant with READ_CONTACTS
     * denied still notifies, yet returns false.
     */
    public static boolean hasPermissionsAndNotify(Activity activity, RuntimePermission[] permissions) {
        ConciergePermissionCheckResult result = ConciergeManager.getInstance().checkPermissions(activity.getApplicationContext());
        if (result.isGranted()) {
            notifyPermissionsGranted(activity);
        }
        return result.isGranted() && hasPermissions(activity, permissions);
    }

    public static boolean checkPermissionsGranted(Activity activity, RuntimePermission[] permissions) {
        ArrayList<RuntimePermission> list = new ArrayList<>();
        // The array is copied into a growable ArrayList before
        // ConciergePermissions.checkPermissions receives it.
        list.addAll(Arrays.asList(permissions));
        boolean success = ConciergePermissions.checkPermissions(activity, list);
        if (success) {
            // Only a true result notifies the Application.
            notifyPermissionsGranted(activity);
        }
        return success;
    }

    public static ArrayList<String> getContactsRationale(Resources resources) {
        ArrayList<String> rationale = new ArrayList<>();
        rationale.add(resources.getString(R.string.permission_rationale_contacts));
        return rationale;
    }

    public static ArrayList<LearnMoreActivity.PermissionType> getContactsLearnMoreList() {
        ArrayList<LearnMoreActivity.PermissionType> list = new ArrayList<>();
        list.add(LearnMoreActivity.PermissionType.CONTACTS);
        return list;
    }

    /**
     * An Application that does not implement PermissionGrantListener only gets a debug log entry.
     */
    private static void notifyPermissionsGranted(Activity activity) {
        Application application = activity.getApplication();
        if (application instanceof PermissionGrantListener) {
            ((PermissionGrantListener) application).onPermissionsGranted();
        } else {
            AppLog.d("PermissionsUtil", "application instance cannot be informed of BBCI permissions grant");
        }
    }

    /**
     * Resolves packageRes to a package name and returns its launch intent only if one exists and
     * the package is enabled. In every other case, including a missing PackageManager, the result
     * is null.
     */
    public static Intent getLaunchIntentForPackageRes(Context context, int packageRes) {
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            String packageName = context.getString(packageRes);
            Intent intent = pm.getLaunchIntentForPackage(packageName);
            if (intent != null && isApplicationEnabled(pm, packageName)) {
                return intent;
            }
        }
        return null;
    }

    public static boolean isPackageEnabled(Context context, String pkgName) {
        return isApplicationEnabled(context.getPackageManager(), pkgName);
    }

    /**
     * The default and enabled states count as enabled, and every other state gives false.
     * getApplicationEnabledSetting throws IllegalArgumentException for a package that is not
     * installed, which also gives false.
     */
    public static boolean isApplicationEnabled(PackageManager pm, String pkgName) {
        try {
            switch (pm.getApplicationEnabledSetting(pkgName)) {
                case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                    return true;
                default:
                    return false;
            }
        } catch (IllegalArgumentException e) {
            // Package is not installed
        }
        return false;
    }

    public static boolean isCurrentProfileEnabled(Context context) {
        return ProfileHelper.isProfileEnabled(context, ProfileHelper.getCurrentProfile(context));
    }
}
