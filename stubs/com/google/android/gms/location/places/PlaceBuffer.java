// Stand-in for Google Play services (a host program, not rebuilt): the places found by id.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public final class PlaceBuffer extends DataBuffer<Place> {
    PlaceBuffer(Status status, List<Place> places) {
        super(status, places);
    }

    /** Attributions that must be shown with the places; the stand-in's own list needs none. */
    public CharSequence getAttributions() {
        return null;
    }
}
