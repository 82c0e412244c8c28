// Stand-in for the telemetry client of the vendor's telemetry collector app: sent events go to the log.
package com.garrobex.telemetry.client;

import android.content.Context;
import android.os.RemoteException;

import com.garrobex.common.log.AppLog;

public final class TelemetryClient {
    public static final String TAG = "TelemetryClient";

    private static Context sContext;

    private TelemetryClient() {
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Delivers one event; without initialize() there is no client to take it. */
    public static void send(String appId, String version, String category, String action,
            String fields) throws RemoteException {
        if (sContext == null) {
            throw new RemoteException("Telemetry client not initialized");
        }
        AppLog.i(TAG, "%s %s %s/%s %s", appId, version, category, action, fields);
    }
}
