// Stand-in for Google Play services (a host program, not rebuilt): tells whether the services package is installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GoogleApiAvailability {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * SUCCESS when the Play services package is installed on the device, else SERVICE_MISSING.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        // Only whether the package is installed is checked here; Play services also reports an
        // out-of-date, disabled or invalid package with other codes, which this stub never
        // returns.
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /**
     * For an error, an intent opening the store page of the services package; null for SUCCESS.
     */
    public PendingIntent getErrorResolutionPendingIntent(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + GOOGLE_PLAY_SERVICES_PACKAGE));
        return PendingIntent.getActivity(activity, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
