package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;

import com.garrobex.concierge.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * PermissionManager is responsible for taking a {@code PermissionRequest} and walking it through
 * the process of requesting the permission from the user by showing the required UI and requesting
 * permission from Android.
 */
public class PermissionManager {
    /**
     * Requests waiting for the UI, keyed by the id from storeRequest. removeRequest takes an entry
     * out and then dispatches its result.
     */
    private static final SparseArray<PermissionRequest> pendingRequests = new SparseArray<>();
    /**
     * Every request shares this id, so a new notification replaces the one showing and
     * cancelNotification clears it whichever request posted it. The same number is the
     * PendingIntent request code and the code passed to send().
     */
    private static final int NOTIFICATION_ID = 919191;  // The same ID is used for all notifications.
    /**
     * Incremented before use, so the first id handed out is 1.
     */
    private static int requestCounter = 0;
    /**
     * In-process copy of saved grant results. checkPermission reads it before the shared
     * preferences, and it does not survive a process restart.
     */
    private static HashMap<String, Boolean> grantCache = new HashMap<>();

    /**
     * Entry point for initiating a permission request.
     *
     * @param permissionRequest the {@link PermissionRequest} instance to use
     */
    public static void request(PermissionRequest permissionRequest) {
        // grantIfAllGranted marks permissions Granted. A request that has passed through here once
        // therefore fails this check on a second call.
        if (isAlreadyHandled(permissionRequest)) {
            throw new IllegalArgumentException("RuntimePermission instances should not be reused.");
        }

        // Granted permissions are marked even when this returns false, so a partly granted request
        // leaves some entries in the Granted state.
        if (grantIfAllGranted(permissionRequest)) {
            // Calls the result listener directly, even when a pending intent is set.
            grantRequest(permissionRequest);
        } else {
            // If a pending intent is set, show a notification.
            if (permissionRequest.getPendingIntent() != null) {
                // This may post nothing; showNotification adds its own conditions.
                showNotification(permissionRequest);
            } else if (permissionRequest.getResultListener() != null){

                // The has_been_run flag is written by the first listener-driven request.
                // showNotification posts only after this flag is true.
                if (!permissionRequest.isRunStateIgnored()) {
                    SharedPreferences permissionRequestSharedPrefs =
                            permissionRequest.getContext().getSharedPreferences("com.garrobex.runtimepermissions.shared_preferences", Context.MODE_PRIVATE);

                    boolean runtimePermissionAlreadyCompleted = permissionRequestSharedPrefs.getBoolean("com.garrobex.runtimepermissions.shared_preferences.has_been_run", false);

                    // Only written while false; apply() saves asynchronously.
                    if (!runtimePermissionAlreadyCompleted) {
                        SharedPreferences.Editor editor = permissionRequestSharedPrefs.edit();
                        editor.putBoolean("com.garrobex.runtimepermissions.shared_preferences.has_been_run", true);
                        editor.apply();
                    }
                }

                // Otherwise, just launch the activity.
                launchRequestActivity(storeRequest(permissionRequest));
            }
        }
    }

    public static void launchMainActivity(Context context) {
        Intent intent = new Intent(context, BbciSkullAndCrossbonesActivity.class);

        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    /**
     * Checks to see if any permission in the permission request has already been handled.  This
     * should only happen if an instance of {@code PermissionRequest} was used for more than one
     * request.
     *
     * @param permissionRequest the {@code PermissionRequest} to check
     * @return  true if one of the permission in the permission request has already been handled; false otherwise.
     */
    static boolean isAlreadyHandled(PermissionRequest permissionRequest) {
        // An empty permission list returns false, so it is never rejected as reused.
        for (RuntimePermission permission : permissionRequest.getPermissions()) {
            if (permission.getState() != RuntimePermission.PermissionState.Unknown) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the result of a permission request grant for future checking.
     *
     * @param context   the context to use
     * @param permission    the permission to be checked and stored.
     * @param wasGranted    true if the permission was granted and false otherwise
     * @param verifyAgain   true if the stored result should not be trusted on later checks
     *                      and false if the stored result may be used.
     */
    public static void saveGrantResult(Context context, String permission, boolean wasGranted, boolean verifyAgain) {
        // Stored under "<permission>.granted" and "<permission>.verify.again" in the shared
        // preferences file that checkPermission reads. The cache is updated at once because
        // apply() writes asynchronously.
        context
                .getSharedPreferences("com.garrobex.runtimepermissions.shared_preferences", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(permission + ".granted", wasGranted)
                .putBoolean(permission + ".verify.again", verifyAgain)
                .apply();

        // Remember for quick checks; a result to verify again counts as not granted
        grantCache.put(permission, wasGranted && !verifyAgain);
    }

    /**
     * Launches the {@link PermissionRequestActivity} activity to put up the permission UI.
     *
     * @param requestId the ID of the request to launch.
     */
    private static void launchRequestActivity(int requestId) {
        // requestId must come from storeRequest and still be pending; otherwise the lookup gives
        // null.
        PermissionRequest permissionRequest = pendingRequests.get(requestId);

        Intent intent = new Intent(permissionRequest.getContext(), PermissionRequestActivity.class);
        // Only the id goes into the intent; the request itself stays in pendingRequests.
        intent.putExtra("permissionRequestId", requestId);

        if (!(permissionRequest.getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        permissionRequest.getContext().startActivity(intent);
    }

    /**
     * Checks to see if all of the permissions required for the request have already been granted.
     * Permissions that are granted are marked as such.
     *
     * @param permissionRequest the {@code PermissionRequest} instance to check
     * @return  true if all of the permissions have been granted and false otherwise
     */
    private static boolean grantIfAllGranted(PermissionRequest permissionRequest) {
        boolean allGranted = true;

        // No early exit: every permission is checked so each granted one is marked. An empty list
        // returns true and is granted immediately.
        for (RuntimePermission rp: new ArrayList<>(permissionRequest.getPermissions())) {
            if (checkPermission(permissionRequest.getContext(), rp)) {
                rp.setState(RuntimePermission.PermissionState.Granted);
            } else {
                allGranted = false;
            }
        }

        return allGranted;
    }

    /**
     * Displays a notification for the permission request, prompting to tap so additional
     * permissions can be requested.
     *
     * The notification is only shown once the runtime permission flow has already been run and
     * the request's intent does not carry a permission request.
     *
     * @param permissionRequest the {@code PermissionRequest} instance to request permission for.
     */
    private static void showNotification(PermissionRequest permissionRequest) {
        Context ctx = permissionRequest.getContext();
        // When the intent carries a request, this also dispatches that request's result to the
        // listener. It throws if the intent is non-null and the listener is null.
        PermissionRequest requestFromIntent = getRequestFromIntent(permissionRequest.getIntent(),
                             permissionRequest.getResultListener());

        SharedPreferences permissionRequestSharedPrefs = ctx.getSharedPreferences("com.garrobex.runtimepermissions.shared_preferences", Context.MODE_PRIVATE);

        boolean runtimePermissionAlreadyCompleted = permissionRequestSharedPrefs.getBoolean("com.garrobex.runtimepermissions.shared_preferences.has_been_run", false);


        // Posts only when the flow has already run once and the intent carries no request;
        // otherwise nothing is shown.
        if (runtimePermissionAlreadyCompleted && (requestFromIntent == null)) {
            Intent intent = new Intent(permissionRequest.getContext(),
                                       PermissionRequestActivity.class);

            // The whole request is parcelled into the intent, not an id into pendingRequests.
            intent.putExtra("permissionRequest", permissionRequest);

            // Show a notification pointed at the PermissionRequestActivity
            PendingIntent pi = PendingIntent.getActivity(permissionRequest.getContext(), NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // A title or text resource of 0 selects the default strings. The default text is
            // formatted with the application's label.
            Notification notification = new NotificationCompat.Builder(permissionRequest.getContext())
                    .setContentIntent(pi)
                    .setSmallIcon(permissionRequest.getNotificationIcon())
                    .setContentTitle((permissionRequest.getNotificationTitle() == 0) ?
                            ctx.getString(R.string.apiconcierge_notification_default_title) :
                            ctx.getString(permissionRequest.getNotificationTitle()))
                    .setContentText((permissionRequest.getNotificationText() == 0) ?
                            String.format(ctx.getString(R.string.apiconcierge_notification_default_text),
                                    ctx.getString(ctx.getApplicationInfo().labelRes)) :
                            ctx.getString(permissionRequest.getNotificationText()))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText((permissionRequest.getNotificationText() == 0) ?
                                    String.format(ctx.getString(R.string.apiconcierge_notification_default_text),
                                            ctx.getString(ctx.getApplicationInfo().labelRes)) :
                                    ctx.getString(permissionRequest.getNotificationText()))
                    )
                    .build();

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Reusing NOTIFICATION_ID replaces any notification already showing.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Stores a permission request for later dispatching to the UI.
     *
     * @param permissionRequest the {@code PermissionRequest} instance to store
     * @return the index used to store the permission request
     */
    static int storeRequest(PermissionRequest permissionRequest) {
        // Ids rise by one per call and are not reused within the process.
        synchronized (PermissionManager.class) {
            ++requestCounter;

            pendingRequests.put(requestCounter, permissionRequest);
            return requestCounter;
        }
    }

    /**
     * Gets a permission request.
     *
     * @param requestIndex  the index of the request to get
     * @return  the permission request instance
     */
    static PermissionRequest getRequest(int requestIndex) {
        return pendingRequests.get(requestIndex);
    }

    /**
     * Removes (consumes) a permission request.
     *
     * @param requestIndex  the index of the permission request to remove.
     */
    static void removeRequest(int requestIndex) {
        // Unknown or already removed ids do nothing, so a result is dispatched at most once per
        // stored request.
        PermissionRequest request = pendingRequests.get(requestIndex);
        if (request != null) {
            pendingRequests.remove(requestIndex);
            dispatchResult(request);
        }
    }

    /**
     * Checks if the permission is granted by Android.  If the {@code RuntimePermission} instance
     * requests revalidating the result, use {@link PermissionManager#checkPermission(Context, RuntimePermission)}.
     *
     * @return  true if the permission is granted; false otherwise.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Convenience method for checking if a {@code RuntimePermission} instance's permission has been granted.
     *
     * @return  true if the permission is granted; false otherwise
     */
    public static boolean checkPermission(Context context, RuntimePermission runtimePermission) {
        // Android's answer always wins when it says denied. When Android grants and verification
        // is needed, the cached result is used first, then the stored one. Example: granted by
        // Android, verification needed, nothing saved, so verify.again defaults to true and this
        // returns false.
        boolean isGranted = false;
        final String permission = runtimePermission.getName();
        boolean isGrantedByAndroid = isPermissionGranted(context, permission);

        // If the permission is granted and it should be verified, then
        // only a remembered grant result counts as granted.
        if (isGrantedByAndroid && runtimePermission.needsVerification()) {
            final SharedPreferences sp = context.getSharedPreferences("com.garrobex.runtimepermissions.shared_preferences", Context.MODE_PRIVATE);

            // The cache holds the last result saved in this process and overrides the stored
            // flags.
            if (grantCache.containsKey(permission)) {
                // If we have a previous answer there is no change so copy it.
                isGranted = grantCache.get(permission);
            } else if (!sp.getBoolean(runtimePermission.getName() + ".verify.again", true)) {
                // Otherwise use the stored grant result unless it has to be verified again.
                isGranted = sp.getBoolean(runtimePermission.getName() + ".granted", false);
            }
        } else {
            isGranted = isGrantedByAndroid;
        }

        return isGranted;
    }

    /**
     * Checks to see if all of the permissions (either in {@code String} or {@code RuntimePermission} instances are granted
     * in the list).
     *
     * @return  true if all the permissions in the list are granted by Android; false if all of the
     *          permissions are not granted.
     */
    public static boolean areAllGranted(Context context, List<?> permissions) {
        // An empty list returns true. A value of another type throws only if no earlier entry
        // returned false.
        for (Object p : permissions) {
            if (p instanceof String) {
                if (!isPermissionGranted(context, (String)p)) {
                    return false;
                }
            } else if (p instanceof RuntimePermission) {
                if (!checkPermission(context, (RuntimePermission)p)) {
                    return false;
                }
            } else {
                throw new IllegalArgumentException("found object that was not instance of String or RuntimePermission");
            }
        }

        return true;
    }

    /**
     * Extracts the permission request from an {@code Intent} and, if present, returns it.
     *
     * When present, a copy of the request with the given result listener is dispatched.
     *
     * @param intent    the {@code Intent} to pull the permission from
     * @param resultListener    the result listener to call when the request is complete.
     * @return  the {@code PermissionRequest} for the permission if the intent's associated with one; null otherwise.
     */
    static PermissionRequest getRequestFromIntent(Intent intent, PermissionResultListener resultListener) {
        // Checked before the listener, so a null listener is accepted when the intent is null.
        if (intent == null) {
            return null;
        }

        if (resultListener == null) {
            throw new IllegalArgumentException("Expect non-null listener");
        } else if (intent.hasExtra("permissionRequest")) {
            // The extra can exist with a null value; that case falls through to null.
            PermissionRequest result = intent.getParcelableExtra("permissionRequest");
            if (result != null) {
                // Move the results from this request to this callback.
                dispatchResult(new PermissionRequest.PermissionRequestBuilder(result)
                   .setResultListener(resultListener)
                   .setPendingIntent(null)
                   .build());


                return result;
            }
        }

        return null;
    }

    /**
     * Grants the specified {@code PermissionRequest} and dispatches the request to the result listener.
     *
     * @param permissionRequest the {@code PermissionRequest} instance to grant
     */
    private static void grantRequest(PermissionRequest permissionRequest) {
        // Clears the shared notification, whichever request posted it.
        cancelNotification(permissionRequest);
        permissionRequest.getResultListener().onPermissionsGranted(permissionRequest);
    }

    /**
     * Cancels the existing notification for the permission request.
     *
     * @param permissionRequest the {@code PermissionRequest} whose notification should be cancelled.
     */
    @SuppressWarnings("all")
    private static void cancelNotification(PermissionRequest permissionRequest) {
        ((NotificationManager)permissionRequest.getContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /**
     * Dispatches the results to the mechanism that requested them.
     *
     * @param permissionRequest the {@code PermissionRequest} instance to return results for.
     */
    private static void dispatchResult(PermissionRequest permissionRequest) {
        boolean hasRationale = false;
        boolean hasDenied = false;
        boolean hasEssentialDenied = false;
        ArrayList<RuntimePermission> deniedPermissions = new ArrayList<>();

        // Each permission that is not granted lands in deniedPermissions, whether it needs a
        // rationale or was denied outright.
        for (RuntimePermission rp: permissionRequest.getPermissions()) {
            if (!rp.isGranted()) {
                if (rp.shouldShowRationale()) {
                    hasRationale = true;
                } else {
                    hasDenied = true;
                }
                hasEssentialDenied |= rp.isEssential();
                deniedPermissions.add(rp);
            }
        }

        // With a pending intent the listener is never called; the request travels as the
        // "permissionRequest" extra.
        if (permissionRequest.getPendingIntent() != null) {
            Intent i = new Intent();
            i.putExtra("permissionRequest", permissionRequest);

            try {
                permissionRequest.getPendingIntent().send(permissionRequest.getContext(), NOTIFICATION_ID, i);
            } catch (PendingIntent.CanceledException e) {
                // A cancelled pending intent is only logged; the notification check below still
                // runs.
                Log.e("PermissionManager", e.getMessage(), e);
            }

            // If there are no denials and no request rationale, then cancel any pending notification
            // for this request that may be present.
            if (!hasRationale && !hasDenied) {
                // The notification stays while any permission is still not granted.
                cancelNotification(permissionRequest);
            }
        } else {
            // If there are denials, return those.
            RuntimePermission[] dp = deniedPermissions.toArray(new RuntimePermission[deniedPermissions.size()]);

            // An essential denial outranks an optional one; dp holds every refused permission.
            if (hasEssentialDenied) {
                permissionRequest.getResultListener().onEssentialPermissionDenied(permissionRequest, dp);
            } else if (hasRationale || hasDenied) {
                permissionRequest.getResultListener().onOptionalPermissionDenied(permissionRequest, dp);
            } else {
                // The call wasn't denied and there was no rationale, so grant the request
                cancelNotification(permissionRequest);

                // Announce that all the permissions are granted.
                Intent grantedBroadcast = new Intent("com.garrobex.runtimepermissions.RUNTIME_PERMISSIONS_GRANTED");
                grantedBroadcast.setData(Uri.parse("package://" + permissionRequest.getContext().getPackageName()));
                permissionRequest.getContext().sendBroadcast(grantedBroadcast);

                permissionRequest.getResultListener().onPermissionsGranted(permissionRequest);
            }
        }
    }
}
