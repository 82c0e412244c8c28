// Stand-in for Google Play services (a host program, not rebuilt): place search and details, answered from PlaceList.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class GeoDataApi {

    /**
     * The places whose name or address contains the typed text, ignoring case. Fails with
     * NOT_CONNECTED when the client is not connected.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            final GoogleApiClient client, final String query, LatLngBounds bounds,
            AutocompleteFilter filter) {
        return new PendingResult<>(new Callable<AutocompletePredictionBuffer>() {
            @Override
            public AutocompletePredictionBuffer call() {
                List<AutocompletePrediction> found = new ArrayList<>();
                if (!client.isConnected()) {
                    return new AutocompletePredictionBuffer(new Status(Status.NOT_CONNECTED), found);
                }
                // The bounds and filter are ignored and matches come only from PlaceList by
                // substring; the library biases results toward the bounds and restricts them by
                // the filter.
                String typed = query.trim().toLowerCase(Locale.ROOT);
                for (Place place : PlaceList.PLACES) {
                    if (!typed.isEmpty() && (contains(place.getName(), typed)
                            || contains(place.getAddress(), typed))) {
                        found.add(new AutocompletePrediction(place, query.trim()));
                    }
                }
                return new AutocompletePredictionBuffer(new Status(Status.SUCCESS), found);
            }
        });
    }

    /**
     * The places with the given ids that are in the list. Fails with NOT_CONNECTED when the
     * client is not connected.
     */
    public PendingResult<PlaceBuffer> getPlaceById(final GoogleApiClient client,
            final String... placeIds) {
        return new PendingResult<>(new Callable<PlaceBuffer>() {
            @Override
            public PlaceBuffer call() {
                List<Place> found = new ArrayList<>();
                if (!client.isConnected()) {
                    return new PlaceBuffer(new Status(Status.NOT_CONNECTED), found);
                }
                List<String> ids = Arrays.asList(placeIds);
                for (Place place : PlaceList.PLACES) {
                    if (ids.contains(place.getId())) {
                        found.add(place);
                    }
                }
                return new PlaceBuffer(new Status(Status.SUCCESS), found);
            }
        });
    }

    private static boolean contains(CharSequence text, String typed) {
        return text != null && text.toString().toLowerCase(Locale.ROOT).contains(typed);
    }
}
