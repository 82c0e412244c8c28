// Stand-in for the Places server (gone): the small list of places that the stand-in's search answers from.
package com.google.android.gms.location.places;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class PlaceList {
    private PlaceList() {
    }

    static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
            new Place("p1", "Harbour View Cafe", "12 Quay Street, Portsmouth", "+44 23 9200 1001",
                    "http://harbourviewcafe.example.com", types(Place.TYPE_ESTABLISHMENT)),
            new Place("p2", "Harbour Books", "3 Dock Road, Portsmouth", "+44 23 9200 1002",
                    "http://harbourbooks.example.com", types(Place.TYPE_STORE, Place.TYPE_ESTABLISHMENT)),
            new Place("p3", "Northgate Dental Practice", "48 Northgate, Chester", "+44 1244 300 003",
                    "http://northgatedental.example.com", types(Place.TYPE_ESTABLISHMENT)),
            new Place("p4", "Riverside Hardware", "7 Mill Lane, Bath", "+44 1225 400 004",
                    null, types(Place.TYPE_STORE)),
            new Place("p5", "Victoria Park", "Park Road, Bath", null, null, types(Place.TYPE_OTHER)),
            new Place("p6", "Golden Wok", "90 High Street, Chester", "+44 1244 300 006",
                    "http://goldenwok.example.com", types(Place.TYPE_ESTABLISHMENT)),
            new Place("p7", "City Library", "1 Library Square, Portsmouth", "+44 23 9200 1007",
                    "http://library.example.org", types(Place.TYPE_OTHER))));

    private static List<Integer> types(Integer... types) {
        return Collections.unmodifiableList(Arrays.asList(types));
    }
}
