/*
 * Describes one permission by its name, whether it is essential and which rationale string
 * explains it. It also holds a mutable state that starts as Unknown and is set from Android's
 * answer. The builder fixes the first three values; only the state changes later, and isGranted
 * and shouldShowRationale read it. Parcelling writes all four values, with the state written as
 * its enum ordinal.
 */
package com.garrobex.runtimepermissions;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;

/**
 * One Android permission inside a {@link PermissionRequest}, with what the request screen needs
 * to ask for it, and the answer once asked.
 */
public class RuntimePermission implements Parcelable {

    public enum PermissionState {
        /**
         * The state before any answer; a permission that was never asked counts as not granted.
         */
        Unknown,
        Granted,
        /** Refused, and Android would no longer show its dialog without a rationale. */
        Denied,
        /** Refused, and the user may be told why it is needed before asking again. */
        ShowRationale
    }

    private final String name;
    private final boolean essential;
    private final int rationale;
    /**
     * The only mutable field. Requests copied by their builder share this object, so one setState
     * is seen by all of them.
     */
    private PermissionState state = PermissionState.Unknown;

    private RuntimePermission(String name, boolean essential, int rationale) {
        this.name = name;
        this.essential = essential;
        this.rationale = rationale;
    }

    public String getName() {
        return name;
    }

    /** A refused essential permission ends the request as essential-denied. */
    public boolean isEssential() {
        return essential;
    }

    /** String resource telling why the permission is needed, 0 for none. */
    public int getRationale() {
        return rationale;
    }

    public PermissionState getState() {
        return state;
    }

    public void setState(PermissionState state) {
        this.state = state;
    }

    public boolean isGranted() {
        return state == PermissionState.Granted;
    }

    public boolean shouldShowRationale() {
        return state == PermissionState.ShowRationale;
    }

    /** No builder option asks to re-verify a grant, so Android's answer is trusted. */
    public boolean needsVerification() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: name, essential flag, rationale, state ordinal.
        dest.writeString(name);
        dest.writeInt(essential ? 1 : 0);
        dest.writeInt(rationale);
        // The ordinal ties the parcel to the enum's order; reordering the constants changes what a
        // parcel written earlier reads back as.
        dest.writeInt(state.ordinal());
    }

    public static final Creator<RuntimePermission> CREATOR = new Creator<RuntimePermission>() {
        @Override
        public RuntimePermission createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the two readInt calls take the essential
            // flag and then the rationale, as written.
            RuntimePermission permission = new RuntimePermission(in.readString(),
                    in.readInt() != 0, in.readInt());
            // Indexes values() with the written ordinal; for example, 2 gives Denied.
            permission.state = PermissionState.values()[in.readInt()];
            return permission;
        }

        @Override
        public RuntimePermission[] newArray(int size) {
            return new RuntimePermission[size];
        }
    };

    public static class RuntimePermissionBuilder {
        private final String name;
        private boolean essential;
        /**
         * Defaults to 0, which means no rationale; essential defaults to false.
         */
        private int rationale;

        public RuntimePermissionBuilder(String name) {
            this.name = name;
        }

        public RuntimePermissionBuilder setEssential(boolean essential) {
            this.essential = essential;
            return this;
        }

        public RuntimePermissionBuilder setRationale(@StringRes int rationale) {
            this.rationale = rationale;
            return this;
        }

        public RuntimePermission build() {
            return new RuntimePermission(name, essential, rationale);
        }
    }
}
