/*
 * Holds one permission request: the permissions to ask for, an optional listener or pending intent
 * for the answer, and whether a rationale may be shown. The fields never change, but the
 * RuntimePermission objects are shared and their states change as answers arrive. Parcelling
 * writes only the permissions, the pending intent and the rationale flag, so a request can travel
 * inside an intent. The creator rebuilds it through the builder with no context and no listener,
 * and the request screen supplies a context again.
 */
package com.garrobex.runtimepermissions;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A set of permissions to ask for together, and where the answer goes: the result listener, or
 * the pending intent. Build one with {@link PermissionRequestBuilder} and hand it to
 * {@link PermissionManager#request(PermissionRequest)}.
 */
public class PermissionRequest implements Parcelable {

    /** Not parcelled: a request read back from a parcel has no context or listener. */
    private final Context context;
    private final PermissionResultListener resultListener;
    private final List<RuntimePermission> permissions;
    private final PendingIntent pendingIntent;
    private final boolean showRationale;

    private PermissionRequest(PermissionRequestBuilder builder) {
        context = builder.context;
        resultListener = builder.resultListener;
        // Takes the builder's list itself, so two requests built from one builder share one list.
        permissions = builder.permissions;
        pendingIntent = builder.pendingIntent;
        showRationale = builder.showRationale;
    }

    public Context getContext() {
        return context;
    }

    public List<RuntimePermission> getPermissions() {
        return permissions;
    }

    public PermissionResultListener getResultListener() {
        return resultListener;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /** True when the request screen may explain the permissions before asking. */
    public boolean isShowRationale() {
        return showRationale;
    }

    /** No builder option skips the "has been run" record. */
    public boolean isRunStateIgnored() {
        return false;
    }

    /** No builder option attaches an intent carrying an earlier request. */
    public Intent getIntent() {
        return null;
    }

    public int getNotificationIcon() {
        // Always the system warning drawable; no builder option changes it.
        return android.R.drawable.stat_sys_warning;
    }

    /** 0 selects the default notification title. */
    public int getNotificationTitle() {
        return 0;
    }

    /** 0 selects the default notification text. */
    public int getNotificationText() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match createFromParcel: permissions, then the pending intent, then
        // the flag as an int.
        dest.writeTypedList(permissions);
        dest.writeParcelable(pendingIntent, flags);
        dest.writeInt(showRationale ? 1 : 0);
    }

    public static final Creator<PermissionRequest> CREATOR = new Creator<PermissionRequest>() {
        @Override
        public PermissionRequest createFromParcel(Parcel in) {
            // Reads fields in the order they were written. The typed list carries each
            // permission's state, so answers already recorded survive the trip.
            PermissionRequestBuilder builder = new PermissionRequestBuilder(null,
                    in.createTypedArrayList(RuntimePermission.CREATOR), null);
            // PendingIntent's own class loader is needed to unparcel it. The value is null when
            // none was set, because a null was written.
            builder.pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
            builder.showRationale = in.readInt() != 0;
            return builder.build();
        }

        @Override
        public PermissionRequest[] newArray(int size) {
            return new PermissionRequest[size];
        }
    };

    public static class PermissionRequestBuilder {
        private final Context context;
        private final List<RuntimePermission> permissions;
        private PermissionResultListener resultListener;
        private PendingIntent pendingIntent;
        private boolean showRationale;

        public PermissionRequestBuilder(Activity activity, List<RuntimePermission> permissions,
                PermissionResultListener resultListener) {
            this.context = activity;
            // Copies the list so the caller's list is never shared, but the RuntimePermission
            // objects inside it are the same ones.
            this.permissions = new ArrayList<>(permissions);
            this.resultListener = resultListener;
        }

        public PermissionRequestBuilder(Activity activity, RuntimePermission permission,
                PermissionResultListener resultListener) {
            // The singleton list is immutable, which is fine because the constructor above copies
            // it.
            this(activity, Collections.singletonList(permission), resultListener);
        }

        /** Copies a request, its permissions' answers included. */
        public PermissionRequestBuilder(PermissionRequest request) {
            this.context = request.context;
            // A new list over the same RuntimePermission objects, so a state set through the copy
            // shows in the original as well.
            this.permissions = new ArrayList<>(request.permissions);
            this.resultListener = request.resultListener;
            this.pendingIntent = request.pendingIntent;
            this.showRationale = request.showRationale;
        }

        public PermissionRequestBuilder setShowRationale(boolean showRationale) {
            this.showRationale = showRationale;
            return this;
        }

        public PermissionRequestBuilder setResultListener(PermissionResultListener listener) {
            this.resultListener = listener;
            return this;
        }

        public PermissionRequestBuilder setPendingIntent(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
            return this;
        }

        /**
         * Each call makes a new request over the same permission list.
         */
        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
