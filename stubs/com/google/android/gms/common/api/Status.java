// Stand-in for Google Play services (a host program, not rebuilt): the status of an API call.
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    /** The client was not connected when the call was made. */
    public static final int NOT_CONNECTED = 4;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
