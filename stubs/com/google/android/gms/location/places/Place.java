// Stand-in for Google Play services (a host program, not rebuilt): one place of the stand-in's place list.
package com.google.android.gms.location.places;

import android.net.Uri;

import java.util.List;

/**
 * Play services declares Place as an interface that also reports coordinates and rating; this stub
 * is a class holding only these six values.
 */
public final class Place {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_ESTABLISHMENT = 34;
    public static final int TYPE_STORE = 88;

    private final String id;
    private final String name;
    private final String address;
    private final String phoneNumber;
    private final Uri websiteUri;
    private final List<Integer> placeTypes;

    Place(String id, String name, String address, String phoneNumber, String website,
            List<Integer> placeTypes) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phoneNumber = phoneNumber;
        this.websiteUri = website == null ? null : Uri.parse(website);
        this.placeTypes = placeTypes;
    }

    public String getId() {
        return id;
    }

    public List<Integer> getPlaceTypes() {
        return placeTypes;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public CharSequence getPhoneNumber() {
        return phoneNumber;
    }

    public Uri getWebsiteUri() {
        return websiteUri;
    }
}
