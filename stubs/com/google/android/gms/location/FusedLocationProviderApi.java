// Stand-in for Google Play services (a host program, not rebuilt): the device's last known location.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /**
     * The newest last-known fix of the device's location providers; null without any fix. Like
     * the library, throws SecurityException without the location permission.
     */
    public Location getLastLocation(GoogleApiClient client) {
        Context context = client.getContext();
        // Only fine permission counts and the connection goes unchecked; the library also accepts
        // coarse permission and fails for a client that is not connected.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION permission");
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
