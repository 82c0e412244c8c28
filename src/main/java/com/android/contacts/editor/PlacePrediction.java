/*
 * Wraps one Places autocomplete result and exposes its place id and its primary and secondary
 * text, with the parts that match the query styled bold through one shared span.
 */
package com.android.contacts.editor;

import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import com.google.android.gms.location.places.AutocompletePrediction;

/**
 * Class encapsulates a single autocomplete place prediction result.
 */
public class PlacePrediction {
    /**
     * Shared across instances; the prediction applies this style to the matched substrings.
     */
    private static final CharacterStyle BOLD_STYLE = new StyleSpan(Typeface.BOLD);
    private AutocompletePrediction prediction;

    public PlacePrediction(AutocompletePrediction prediction) {
        this.prediction = prediction;
    }

    public String getPlaceId() {
        return prediction.getPlaceId();
    }

    public CharSequence getPrimaryText() {
        return prediction.getPrimaryText(BOLD_STYLE);
    }

    public CharSequence getSecondaryText() {
        return prediction.getSecondaryText(BOLD_STYLE);
    }
}
