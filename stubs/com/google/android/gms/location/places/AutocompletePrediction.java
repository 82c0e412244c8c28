// Stand-in for Google Play services (a host program, not rebuilt): one suggestion for the typed text.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String query;

    AutocompletePrediction(Place place, String query) {
        placeId = place.getId();
        primaryText = place.getName().toString();
        secondaryText = place.getAddress() == null ? "" : place.getAddress().toString();
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The place's name, with the typed text styled where it occurs. */
    public CharSequence getPrimaryText(CharacterStyle matchStyle) {
        return styleMatch(primaryText, matchStyle);
    }

    /** The place's address, with the typed text styled where it occurs. */
    public CharSequence getSecondaryText(CharacterStyle matchStyle) {
        return styleMatch(secondaryText, matchStyle);
    }

    private CharSequence styleMatch(String text, CharacterStyle matchStyle) {
        SpannableString styled = new SpannableString(text);
        int start = text.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
        if (matchStyle != null && start >= 0 && !query.isEmpty()) {
            styled.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }
}
