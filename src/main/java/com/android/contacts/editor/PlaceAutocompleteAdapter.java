/*
 * Feeds an autocomplete text field with place suggestions from the Google Play services Places
 * API. The filter's background pass calls queryPredictions, which blocks on the API and wraps each
 * result in a PlacePrediction. publishResults then swaps that list into the predictions field,
 * which the adapter reads for its count, items and rows. Every query also reads the optional bias
 * bounds set by setBiasLocation. Rows use the superclass layout, except the last position, which
 * inflates a footer layout; both kinds are filled from the prediction's primary and secondary
 * text.
 */
package com.android.contacts.editor;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garrobex.contacts.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * This class for autocomplete place search.
 */

public class PlaceAutocompleteAdapter extends ArrayAdapter implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter";

    /**
     * The client used to perform autocomplete API queries.
     */
    private GoogleApiClient apiClient;

    /**
     * Created lazily by getFilter and reused for every query.
     */
    private Filter filter;

    /**
     * Backing list for count, items and rows; the superclass's own item storage stays empty
     * because no objects are passed to it.
     */
    protected ArrayList<PlacePrediction> predictions;
    /**
     * Null means the query is sent with no location bias.
     */
    private LatLngBounds bounds;
    private LayoutInflater inflater;

    /**
     * Constructor.
     */
    public PlaceAutocompleteAdapter(Context context, GoogleApiClient client) {
        super(context, R.layout.places_list_item, android.R.id.text1);
        apiClient = client;
        predictions = new ArrayList<PlacePrediction>();
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep recycled normal rows from being handed back for the footer position,
        // and the reverse.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 predictions, positions 0 and 1 are type 0 and position 2 is type 1.
        return (position == getCount() - 1) ? 1 : 0;
    }

    /**
     * Sets the result list to a fresh empty list.
     */
    @Override
    public void clear() {
        // Assigns a new list rather than calling the superclass, whose storage is unused here; the
        // invalidation tells the attached view that the old rows are gone.
        predictions = new ArrayList<>();
        notifyDataSetInvalidated();
    }

    /**
     * Returns the number of results received in the last autocomplete query.
     */
    @Override
    public int getCount() {
        return predictions != null ? predictions.size() : 0;
    }

    /**
     * Gets the result from the last query at a given position.
     */
    public PlacePrediction getPrediction(int position) {
        // Out-of-range positions yield null, which getView logs instead of binding.
        return (position < 0 || position >= getCount()) ? null : predictions.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPrediction(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 1:
                // The footer is inflated fresh rather than reusing row, and it is bound below like
                // any other row, so its layout needs text1 and text2 views as well.
                row = inflater.inflate(R.layout.places_list_item_footer, null);
                break;
            case 0:
                // fall through
            default:
                row = super.getView(position, row, parent);
        }
        PlacePrediction item = getPrediction(position);
        if (item != null) {
            TextView placeName = row.findViewById(android.R.id.text1);
            TextView placeAddress = row.findViewById(android.R.id.text2);
            placeName.setText(item.getPrimaryText());
            placeAddress.setText(item.getSecondaryText());
        } else {
            Log.w(TAG, "Null item at position " + position + " with count=" + getCount());
        }
        return row;
    }

    /**
     * Sets the bounds for restricting an autocomplete request.
     */
    public void setBiasLocation(LatLng location) {
        if (location != null) {
            // Bounds built from one point form a box around that single location.
            bounds = LatLngBounds.builder().include(location).build();
        } else {
            bounds = null;
        }
    }

    /**
     * Runs on the filter's worker thread and blocks for up to 60 seconds. Returns null when the
     * client is not connected and an empty list when the API reports failure. Otherwise it returns
     * one PlacePrediction per result, in the order the API gave them.
     */
    protected ArrayList<PlacePrediction> queryPredictions(CharSequence constraint) {
        ArrayList<PlacePrediction> resultList = null;
        if (apiClient.isConnected()) {
            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions =
                    Places.GeoDataApi
                            .getAutocompletePredictions(apiClient, constraint.toString(), bounds, null)
                            .await(60, TimeUnit.SECONDS);

            if (!autocompletePredictions.getStatus().isSuccess()) {
                // Release the buffer now to avoid holding it any longer.
                autocompletePredictions.release();
                return new ArrayList<>();
            }

            // Copy the results into our own data structure, because we can't hold onto the buffer.
            // autocompletePredictions object is automatically released when the buffer is cleared.
            ArrayList<AutocompletePrediction> rawList =
                    DataBufferUtils.freezeAndClose(autocompletePredictions);
            resultList = new ArrayList<>();
            for (AutocompletePrediction prediction : rawList) {
                resultList.add(new PlacePrediction(prediction));
            }
        }
        return resultList;
    }

    /**
     * Returns the filter for the completion view
     */
    @Override
    public Filter getFilter() {
        // Built once; the same instance serves every later call.
        if (filter == null) {
            filter = new Filter() {

                // Remembers the most recent constraint for convertResultToString.
                CharSequence filterText;

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    filterText = constraint;
                    FilterResults results = new FilterResults();
                    ArrayList<PlacePrediction> list = new ArrayList<>();
                    // A null constraint skips the API and yields an empty list.
                    if (constraint != null)  {
                        list = queryPredictions(constraint);
                    }
                    results.values = list;
                    // queryPredictions returns null when the client is disconnected, and that case
                    // is reported as a zero count.
                    if (results.values != null) {
                        results.count = list.size();
                    } else {
                        results.count = 0;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only a non-empty result replaces predictions; zero results leave the
                    // previous list in place and just invalidate the view.
                    if (results != null && results.count > 0) {
                        //noinspection unchecked
                        predictions = (ArrayList<PlacePrediction>) results.values;
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // Selecting a suggestion converts it to the last typed query, so the text
                    // field keeps what was typed instead of the row's string form; a null query
                    // becomes an empty string.
                    return filterText == null ? "" : filterText;
                }
            };
        }
        return filter;
    }
}
