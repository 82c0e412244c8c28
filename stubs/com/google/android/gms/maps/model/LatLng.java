// Stand-in for Google Play services (a host program, not rebuilt): a point on the earth.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // The library clamps latitude to -90..90 and wraps longitude into -180..180, while this
        // stub stores both unchanged.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
