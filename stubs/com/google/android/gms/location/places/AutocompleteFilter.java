// Stand-in for Google Play services (a host program, not rebuilt): a filter on the kinds of places predicted.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
