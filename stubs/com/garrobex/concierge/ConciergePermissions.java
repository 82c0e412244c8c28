// Stand-in for the outside Concierge app's combined consent and runtime-permission check.
package com.garrobex.concierge;

import android.app.Activity;

import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.PermissionRequest;
import com.garrobex.runtimepermissions.PermissionResultListener;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.ArrayList;

public class ConciergePermissions {

    /** The caller reads the answer from the return value only. */
    private static final PermissionResultListener IGNORED_RESULT = new PermissionResultListener() {
        @Override
        public void onPermissionsGranted(PermissionRequest request) {
        }

        @Override
        public void onEssentialPermissionDenied(PermissionRequest request,
                RuntimePermission[] denied) {
        }

        @Override
        public void onOptionalPermissionDenied(PermissionRequest request,
                RuntimePermission[] denied) {
        }
    };

    /**
     * True when consent is given and every permission is held; otherwise the missing
     * permissions are asked for and false is returned.
     */
    public static boolean checkPermissions(Activity activity,
            ArrayList<RuntimePermission> permissions) {
        if (!ConciergeManager.getInstance().checkPermissions(activity).isGranted()) {
            return false;
        }
        if (PermissionManager.areAllGranted(activity, permissions)) {
            return true;
        }
        PermissionManager.request(new PermissionRequest.PermissionRequestBuilder(activity,
                permissions, IGNORED_RESULT).setShowRationale(true).build());
        return false;
    }
}
