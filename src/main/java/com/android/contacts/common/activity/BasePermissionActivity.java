package com.android.contacts.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.util.ContactsUriUtil;
import com.android.contacts.common.util.PermissionsUtil;
import com.garrobex.common.log.AppLog;
import com.garrobex.concierge.ConciergeManager;
import com.garrobex.runtimepermissions.RuntimePermission;

public abstract class BasePermissionActivity extends Activity {

    private static final String TAG = RequestPermissionsActivity.class.getSimpleName();
    private int requestCode = -1; //may be optionally assigned when next Intent is given.
    private Intent previousIntent;
    protected boolean isCallerSelf;
    private PermissionListenerFragment listenerFragment;

    /**
     * Get the runtime permissions required by the activity.
     */
    protected abstract RuntimePermission[] getRuntimePermissions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getFragmentManager();
        // Reuses a retained fragment after recreation so its state and pending callbacks are kept.
        // A new one is added only when none is found.
        listenerFragment = (PermissionListenerFragment) fragmentManager
                .findFragmentByTag("listener_fragment");
        if (listenerFragment == null) {
            listenerFragment = new PermissionListenerFragment();
            fragmentManager
                    .beginTransaction()
                    .add(listenerFragment, "listener_fragment")
                    .commit();
        }
        // Rebinds on every creation; otherwise the retained fragment keeps pointing at a destroyed
        // activity.
        listenerFragment.setHost(this);

        // get the original intent that started this activity
        previousIntent = (Intent)getIntent().getExtras().get(
                "previous_intent");
        isCallerSelf = getIntent().getBooleanExtra("is_caller_self", false);

        if(previousIntent != null) {
            // The caller's request code travels inside the wrapped intent. -1 means it was started
            // with startActivity, and no result will be set.
            requestCode = previousIntent.getIntExtra("activity_request_code", -1);
        }

        // On first creation start the BBCI permission check
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the retained fragment already has the check
            // or request in progress.
            if (listenerFragment != null) {
                // Cleared before the check, so onResume does not relaunch while it is pending.
                listenerFragment.noRequestPending = false;
                ConciergeManager.getInstance().requestPermissions(getApplicationContext(), listenerFragment,
                        true);
            }
        }
    }

    /**
     * Starts the BasePermissionActivity
     * @param a the calling activity
     * @param permissions the permissions the activity requires
     * @param cl the BasePermissionActivity which takes the permissions
     * @return true if the permission activity was started
     */
    protected static boolean startPermissionActivity(Activity a, RuntimePermission[] permissions, Class<?> cl) {
        return startPermissionActivity(a, permissions, false, cl);
    }

    /**
     * Starts the BasePermissionActivity
     * @param a the calling activity
     * @param permissions the permissions the activity requires
     * @param callerIsSelf value passed to the permission activity as "is_caller_self"
     * @param cl the BasePermissionActivity which takes the permissions
     * @return true if the permission activity was started
     */
    protected static boolean startPermissionActivity(Activity a, RuntimePermission[] permissions, boolean callerIsSelf,  Class<?> cl) {
        Intent intent = a.getIntent();
        // unit_test_mode skips the check entirely and returns false, as if every permission were
        // held.
        if (!intent.getBooleanExtra("unit_test_mode", false)
                && !PermissionsUtil.hasPermissionsAndNotify(a, permissions)) {
            int requestCode = a.getIntent().getIntExtra("activity_request_code", -1);
            AppLog.d(TAG, "startPermissionActivity: %s:%d, %s, new: %s", a.getClass().getSimpleName(), requestCode, callerIsSelf, cl.getSimpleName());
            Intent in = new Intent(a.getApplicationContext(), cl);
            // The caller's own intent is nested so launchPreviousActivity can start it again once
            // permissions are granted.
            in.putExtra("previous_intent", intent);
            in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The URI is optional. Only set it if it exists and is not a contacts URI
            // while the contacts permission is being requested.
            if(intent.getData() != null && !(includesContactsPermission(permissions) && ContactsUriUtil.isContactsUri(intent.getData()))) {
                in.setData(intent.getData());
            }

            in.putExtra("is_caller_self", callerIsSelf);
            a.startActivity(in);
            // The caller finishes here and is started again later from previous_intent.
            a.finish();
            return true;
        } else {
            // Reached when permissions are already held or in test mode. false tells the caller
            // that no redirect happened and it should continue.
            AccountTypeManager.getInstance(a);
            return false;
        }
    }

    private static boolean includesContactsPermission(RuntimePermission[] permissions) {
        boolean includesContactsPermission = false;
        for (RuntimePermission p : permissions) {
            if (p.getName().equals(Manifest.permission.READ_CONTACTS)) {
                includesContactsPermission = true;
                break;
            }
        }
        return includesContactsPermission;
    }

    /**
     * Start the Activity that was passed in as extras in the intent
     * that started this one. If none was passed this only reloads the
     * account types and closes this activity.
     */
    protected void launchPreviousActivity() {
        AccountTypeManager.getInstance(this).reload();

        if (previousIntent != null) {
            AppLog.e(TAG, "launchPreviousActivity self=%s, requestCode=%s", isCallerSelf, requestCode);
            // setFlags replaces all flags of the original intent with NO_ANIMATION, so the URI
            // read grant has to be added back afterwards.
            previousIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            previousIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (isCallerSelf) {
                // Send an arbitrary code
                startActivityForResult(previousIntent, 0);
            } else if (requestCode != -1) {
                startActivityForResult(previousIntent, requestCode);
            } else {
                startActivity(previousIntent);
            }
        }
        // This activity always finishes after the relaunch. RESULT_CANCELED is only set when a
        // request code exists.
        closeActivity(Activity.RESULT_CANCELED);
    }

    /**
     * Close this activity with the given result code.
     *
     * @param resultCode The result code to return.
     */
    protected void closeActivity(int resultCode) {
        finishWithResult(resultCode, false /* clearTop */);
    }

    // Sets the result only when a request code was given and the task is not being cleared.
    protected void finishWithResult(int resultCode, boolean clearTop) {
        AppLog.d(TAG, "closeActivity: %s, affinity: %s", resultCode, clearTop);

        // Without a request code the caller used startActivity and expects no result.
        if (requestCode != -1 && !clearTop) {
            setResult(resultCode);
        }

        if (clearTop) {
            finishAffinity();
        } else {
            finish();
        }

        // Suppresses the exit animation, in line with NO_ANIMATION on the relaunched intent.
        overridePendingTransition(0, 0);
    }
}
