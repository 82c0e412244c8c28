package com.android.contacts.common.activity;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

import com.android.contacts.common.util.PermissionsUtil;
import com.garrobex.concierge.ConciergeManager;
import com.garrobex.concierge.ConciergePermissionCheckResult;
import com.garrobex.concierge.ConciergePermissionListener;
import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.PermissionRequest;
import com.garrobex.runtimepermissions.PermissionResultListener;
import com.garrobex.runtimepermissions.RuntimePermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for listening to BBCI and RuntimePermissions API call backs and then
 * handling them in a single place.
 */
public class PermissionListenerFragment extends Fragment implements ConciergePermissionListener,
        PermissionResultListener {

    private final static String TAG = PermissionListenerFragment.class.getSimpleName();

    private BasePermissionActivity host = null;

    // false while the BBCI check or a runtime permission request is pending, true once a
    // callback arrived
    boolean noRequestPending = true;

    public PermissionListenerFragment() {
        // Retained across configuration changes, so callbacks of a pending request and the
        // noRequestPending flag survive recreation. Each new host calls setHost from onCreate.
        setRetainInstance(true);
    }

    public void setHost(BasePermissionActivity host) {
        this.host = host;
    }

    @Override
    public void onPermissionCheckResult(ConciergePermissionCheckResult result) {
        // See if BBCI permissions are satisfied
        if (result.isGranted()) {
            // See if the vital runtime permission has been granted
            if (PermissionsUtil.hasPermissions(host, host.getRuntimePermissions())) {
                // Already have the permission, go to the previous activity
                host.launchPreviousActivity();
            } else {
                // Need to request the permission
                requestEssentialPermissions();
            }
        } else {
            Log.e(TAG, "Finish the activity because BBCI permissions are not granted.");
            // When BBCI is denied, only this activity closes, with RESULT_OK, and the previous
            // intent is never relaunched.
            host.closeActivity(Activity.RESULT_OK);
        }
    }

    private void requestEssentialPermissions() {
        // Cleared before requesting, so onResume, which runs again when the permission dialog
        // returns, does not relaunch while the request is still pending.
        noRequestPending = false;
        List<RuntimePermission> permList = new ArrayList<>();
        for(RuntimePermission r : host.getRuntimePermissions()) {
            permList.add(r);
        }
        PermissionManager.request(new PermissionRequest.PermissionRequestBuilder(host, permList, this)
                .setShowRationale(true).build());
    }

    @Override
    public void onPermissionsGranted(PermissionRequest permissionRequest) {
        noRequestPending = true;
        // Uses getActivity() rather than the stored host because the retained fragment may be
        // attached to a newer activity. It is null while detached.
        BasePermissionActivity host = (BasePermissionActivity) getActivity();
        if (host != null) {
            host.launchPreviousActivity();
        }
    }

    @Override
    public void onEssentialPermissionDenied(PermissionRequest permissionRequest,
            RuntimePermission[] runtimePermissions) {
        // an essential permission was refused, so close the whole task
        noRequestPending = true;
        Log.e(TAG, "onEssentialPermissionDenied");
        BasePermissionActivity host = (BasePermissionActivity) getActivity();
        if (host != null) {
            // clearTop finishes every activity in the task affinity and skips setResult.
            host.finishWithResult(Activity.RESULT_OK, true);
        }
    }

    /*
    * Callback when an optional permission is denied.
    */
    @Override
    public void onOptionalPermissionDenied(PermissionRequest permissionRequest,
            RuntimePermission[] runtimePermission) {
        noRequestPending = true;
        Log.w(TAG, "onOptionalPermissionDenied");
        BasePermissionActivity host = (BasePermissionActivity) getActivity();
        if (host != null) {
            host.launchPreviousActivity();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        boolean bbciSatisfied = ConciergeManager.getInstance().checkPermissions(getActivity())
                .isGranted();

        // no request pending, BBCI granted but contacts permission still missing
        if (noRequestPending && bbciSatisfied && !PermissionsUtil.hasReadContactsPermission(host)) {
            // Relaunches even without permission; the relaunched activity's own
            // startPermissionActivity check then decides again.
            host.launchPreviousActivity();
        }
    }
}
