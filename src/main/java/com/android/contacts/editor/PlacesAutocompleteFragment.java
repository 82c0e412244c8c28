/*
 * Lets the user search for places with Google Play Services autocomplete and add the chosen
 * place's details to the contact being edited in the host ContactEditorActivity. A picked
 * prediction is looked up by id, turned into RapidContactData, and held in pendingContactData
 * while a dialog asks whether to add it or overwrite the data already applied. The applied data,
 * the pending data, the undo-dialog flag and the permission flag are saved in onSaveInstanceState
 * and restored in onCreate, which reopens whichever dialog was showing. The API client exists only
 * when the rapid-contact preference is on and Play Services is available. It connects when the
 * field gains focus, and its callbacks and a connectivity receiver switch the field and icon
 * between enabled and disabled. Fine-location permission is requested on focus through a retained
 * listener fragment, which finds this fragment again by id.
 */
package com.android.contacts.editor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.activities.ContactEditorActivity;
import com.android.contacts.common.model.RawContactDelta;
import com.android.contacts.common.preference.ContactsPreferences;
import com.android.contacts.common.telemetry.ContactsTelemetry;
import com.android.contacts.common.util.PermissionsUtil;
import com.garrobex.common.ui.util.DeviceUtils;
import com.garrobex.contacts.R;
import com.garrobex.runtimepermissions.PermissionManager;
import com.garrobex.runtimepermissions.PermissionRequest;
import com.garrobex.runtimepermissions.PermissionResultListener;
import com.garrobex.runtimepermissions.RuntimePermission;
import com.garrobex.widget.alertview.AlertDuration;
import com.garrobex.widget.alertview.AlertListener;
import com.garrobex.widget.alertview.BaseAlert;
import com.garrobex.widget.alertview.SnackBarAlert;
import com.garrobex.widget.alertview.SnackBarView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;

/**
 * Receives the connection callbacks of the client built in onCreate, so connect, suspend and
 * failure events all end in updateSearchState.
 */
public class PlacesAutocompleteFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = PlacesAutocompleteFragment.class.getSimpleName();

    /**
     * Created together with googleApiClient in onCreate, so it is null exactly when the client is
     * null.
     */
    private PlaceAutocompleteAdapter placesAdapter;
    private GoogleApiClient googleApiClient;
    /**
     * Defaults to false, so until setLocationSearchEnabled(true) is called, focusing the field
     * neither requests location permission nor connects the client.
     */
    private boolean locationSearchEnabled;

    /**
     * Set when a permission request is started so that refocusing does not start another one; it
     * is kept across recreation through the saved state.
     */
    private boolean permissionDialogActive;

    /**
     * These views are assigned in onCreateView; the listeners, updateSearchState and the apply and
     * undo paths all use them.
     */
    private AutoCompleteTextView searchView;
    private ImageView locationIcon;
    private ImageView closeButton;
    private ImageView deleteButton;

    /**
     * Place data currently written into the contact delta. When it is non-null the delete button
     * is shown and the add dialog offers overwrite, and it is passed into each new
     * RapidContactData.
     */
    private RapidContactData rapidContactData;
    /**
     * A picked place awaiting the user's choice in the add dialog; if it is non-null on
     * recreation, onCreate reopens that dialog.
     */
    private RapidContactData pendingContactData;
    /**
     * True while the undo dialog is showing, so that the dialog is reopened after recreation.
     */
    private boolean undoPending;

    /**
     * Looked up by tag in onCreate so the same retained listener keeps receiving permission
     * results across activity recreation.
     */
    private PermissionListenerFragment permissionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the container only supplies layout parameters.
        View fragment = inflater.inflate(R.layout.places_autocomplete_fragment, container, false);
        searchView = fragment.findViewById(R.id.autocomplete_places);
        // Selecting a prediction starts the asynchronous place-details lookup that ends in
        // placeDetailsCallback.
        searchView.setOnItemClickListener(itemClickListener);
        // The adapter is attached only when the client exists, because placesAdapter is null
        // otherwise.
        if (googleApiClient != null) {
            searchView.setAdapter(placesAdapter);
        }
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The close button is visible only while there is text; the visibility checks skip
                // redundant setVisibility calls.
                if (TextUtils.isEmpty(s)) {
                    if (closeButton.getVisibility() != View.GONE) {
                        closeButton.setVisibility(View.GONE);
                    }
                } else {
                    if (closeButton.getVisibility() != View.VISIBLE) {
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && locationSearchEnabled) {
                    // The permission is requested only when it is not granted and no request is
                    // active. It is non-essential, so a denial reaches onOptionalPermissionDenied
                    // and the keyboard is still shown.
                    if (!permissionDialogActive && (!PermissionsUtil.hasFineLocationPermission(getActivity()))) {
                        permissionDialogActive = true;
                        RuntimePermission locationPermission = new RuntimePermission
                                .RuntimePermissionBuilder(Manifest.permission.ACCESS_FINE_LOCATION)
                                .setEssential(false)
                                .setRationale(R.string.permission_rationale_location)
                                .build();
                        PermissionManager.request(new PermissionRequest
                                .PermissionRequestBuilder(getActivity(), locationPermission, permissionListener)
                                .build());
                    }
                    // The client connects lazily on focus and only when a network is present;
                    // onConnected then enables the field and sets the location bias.
                    if (googleApiClient != null && !googleApiClient.isConnected()
                            && isNetworkAvailable()) {
                        googleApiClient.connect();
                    }
                }
            }
        });
        locationIcon = fragment.findViewById(R.id.rapid_contacts_icon);
        // The field starts with the enabled icon; updateSearchState swaps it when availability
        // changes.
        locationIcon.setImageResource(R.drawable.ic_gps_not_fixed_white_24dp);

        closeButton = fragment.findViewById(R.id.search_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires onTextChanged, which hides this button; clearing
                // the adapter drops the listed predictions.
                searchView.getText().clear();
                placesAdapter.clear();
            }
        });

        deleteButton = fragment.findViewById(R.id.delete_rapid_contact_data);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion happens only when data has been applied, and the user must confirm it
                // in the undo dialog.
                if (rapidContactData != null) {
                    showUndoDialog(getActivity());
                }
            }
        });

        // The text watcher fires only on changes, so the initial visibility of both buttons is set
        // here.
        if (TextUtils.isEmpty(searchView.getText())) {
            closeButton.setVisibility(View.GONE);
        }

        if (rapidContactData == null) {
            deleteButton.setVisibility(View.GONE);
        }

        // The whole fragment is hidden on restricted devices or in airplane mode; this is checked
        // only when the view is created.
        fragment.setVisibility(DeviceUtils.isRestrictedDevice() || isAirplaneModeOn(getActivity())
                ? View.GONE : View.VISIBLE);
        return fragment;
    }

    /**
     * A nonzero setting means airplane mode is on; the default of 0 treats a missing setting as
     * off.
     */
    private static boolean isAirplaneModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the ones read back in onCreate.
        outState.putParcelable("RAPID_CONTACT_DATA", rapidContactData);
        outState.putParcelable("NEW_RAPID_CONTACT_DATA", pendingContactData);
        outState.putBoolean("UNDO_DIALOG", undoPending);
        outState.putBoolean("PERMISSION_DIALOG_ACTIVE", permissionDialogActive);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is restored first because the dialog choice below depends on pendingContactData
        // and undoPending.
        if (savedInstanceState != null) {
            rapidContactData =
                    savedInstanceState.getParcelable("RAPID_CONTACT_DATA");
            pendingContactData =
                    savedInstanceState.getParcelable("NEW_RAPID_CONTACT_DATA");
            undoPending = savedInstanceState.getBoolean("UNDO_DIALOG");
            permissionDialogActive =
                    savedInstanceState.getBoolean("PERMISSION_DIALOG_ACTIVE");
        }

        // Any Play Services status other than SUCCESS, or a disabled preference, leaves both the
        // client and the adapter null; onStart then disables the field.
        if (new ContactsPreferences(getActivity()).isRapidContactEnabled()
                && isPlayServicesAvailable(getActivity())) {
            googleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Places.GEO_DATA_API)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            placesAdapter = new PlaceAutocompleteAdapter(getActivity(), googleApiClient);
        }

        // Only one dialog is reopened, and a pending add takes priority over a pending undo.
        if (pendingContactData != null) {
            showRapidContactDialog(getActivity(), pendingContactData);
        } else if (undoPending) {
            showUndoDialog(getActivity());
        }

        permissionListener = (PermissionListenerFragment) getFragmentManager()
                .findFragmentByTag("permission_listener_fragment");

        // The listener is added only when none is found, so recreation does not register duplicate
        // listener fragments.
        if (permissionListener == null) {
            permissionListener = new PermissionListenerFragment();
            getFragmentManager().beginTransaction().add(permissionListener,
                    "permission_listener_fragment").commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The receiver is registered under the same condition that onStop uses to unregister it,
        // so the two stay paired.
        if (googleApiClient != null) {
            IntentFilter intentFilter =
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(connectivityReceiver, intentFilter);
        } else {
            updateSearchState(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (googleApiClient != null) {
            getActivity().unregisterReceiver(connectivityReceiver);
            // Disconnecting on stop is undone the next time the field gains focus, because the
            // focus handler reconnects.
            if (googleApiClient.isConnected()) {
                googleApiClient.disconnect();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Predictions are biased toward the last known location, which is null when there is no
        // permission or no fix, and then the field is enabled.
        if (placesAdapter != null) {
            placesAdapter.setBiasLocation(getCurrentLatLng());
        }
        updateSearchState(true);
    }

    @Override
    public void onConnectionSuspended(int cause) {
            // A suspended connection disables the field until a later reconnect calls onConnected.
            updateSearchState(false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection disables the field; the ConnectionResult is not inspected.
        updateSearchState(false);
    }

    /**
     * On a connectivity broadcast with no network, this disconnects the client and disables the
     * field. It never re-enables the field itself, which happens only through onConnected after a
     * reconnect on focus.
     */
    private BroadcastReceiver connectivityReceiver
            = new BroadcastReceiver() {
        // The first broadcast arrives on registration; no message is shown for it.
        private boolean hasReceived = false;
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (!isNetworkAvailable()) {
                    if (googleApiClient != null && googleApiClient.isConnected()) {
                        googleApiClient.disconnect();
                    }
                    // A no-network broadcast after the first of any kind shows the message, but only
                    // while the field is still enabled. The updateSearchState call below disables
                    // the field, so repeated losses do not stack messages.
                    if (hasReceived && searchView.isEnabled()) {
                        showSnackBar(
                                context.getString(R.string.rapid_contact_no_connection),
                                false);
                    }
                    updateSearchState(false);
                }
                // Set after every connectivity broadcast, including those where a network is
                // available.
                hasReceived = true;
            }
        }

    };

    public void setLocationSearchEnabled(boolean locationSearchEnabled) {
        this.locationSearchEnabled = locationSearchEnabled;
    }

    /**
     * The enabled state and the icon always change together: the not-fixed GPS icon when enabled,
     * the GPS-off icon when disabled.
     */
    private void updateSearchState(boolean enabled) {
        searchView.setEnabled(enabled);
        searchView.postInvalidate();
        if (enabled) {
            locationIcon.setImageResource(R.drawable.ic_gps_not_fixed_white_24dp);
        } else {
            locationIcon.setImageResource(R.drawable.ic_gps_off_white_24dp);
        }
        locationIcon.invalidate();
    }

    /**
     * Only SUCCESS counts as available; any other status, such as one that needs an update,
     * returns false.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Returns null when there is no client, no location permission or no last known location.
     */
    private LatLng getCurrentLatLng() {
        LatLng currentLatLng = null;
        if (googleApiClient != null && PermissionsUtil.hasFineLocationPermission(getActivity())) {
            // This reads the fused provider's last known location and does not request a new fix,
            // so it can be null.
            Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (currentLocation != null) {
                currentLatLng = new LatLng(currentLocation.getLatitude(),
                        currentLocation.getLongitude());
            }
        }
        return currentLatLng;
    }

    /**
     * A network that is still connecting counts as available; no active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private ContactEditorFragment getContactEditorFragment() {
        // Casts the host to ContactEditorActivity, so this fragment can only be hosted by that
        // activity.
        return ((ContactEditorActivity) getActivity()).getEditorFragment();
    }

    private RawContactDelta getRawContactDelta() {
        ContactEditorFragment contactEditorFragment = getContactEditorFragment();
        // Null when the editor fragment is missing or has no current delta; both apply and undo
        // then do nothing.
        return contactEditorFragment != null ? contactEditorFragment.getCurrentRawContactDelta() : null;
    }

    /**
     * Removes the applied place data from the delta, forgets it, rebinds the editors so the form
     * shows the change, and hides the delete button. If there is no editor or delta,
     * rapidContactData is kept.
     */
    private void undoRapidContact() {
        ContactEditorFragment contactEditorFragment = getContactEditorFragment();
        if (contactEditorFragment != null) {
            RawContactDelta delta = getRawContactDelta();
            if (delta != null) {
                rapidContactData.removeFrom(getActivity(), delta);
                rapidContactData = null;
                contactEditorFragment.rebindEditors();

                if (deleteButton.getVisibility() != View.GONE) {
                    deleteButton.setVisibility(View.GONE);
                }

                ContactsTelemetry.logCustomEvent(
                        getActivity().getApplicationContext(),
                        "rapidContact",
                        "undone",
                        null);
            }
        }
    }

    /**
     * The new data becomes the only tracked data. With overwrite the previous data is removed from
     * the delta first; otherwise it is only passed to detachFrom. A later undo therefore acts only
     * on the newest data.
     */
    private void applyRapidContact(RapidContactData contactData, boolean overwrite) {
        ContactEditorFragment contactEditorFragment = getContactEditorFragment();
        if (contactEditorFragment != null) {
            RawContactDelta delta = getRawContactDelta();
            if (delta != null) {
                if (rapidContactData != null) {
                    if (overwrite) {
                        rapidContactData.removeFrom(getActivity(), delta);
                    } else {
                        rapidContactData.detachFrom(delta);
                    }
                }
                rapidContactData = contactData;
                // The editors are rebound after applyTo so the form shows the fields just written
                // into the delta.
                rapidContactData.applyTo(getActivity(), delta);
                contactEditorFragment.rebindEditors();
                if (deleteButton.getVisibility() != View.VISIBLE) {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showRapidContactDialog(Context context, RapidContactData contactData) {
        // The data is stored before the dialog is built so it survives recreation, and every
        // button path and cancel clears it again.
        pendingContactData = contactData;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton(context.getString(R.string.rapid_contact_add),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The data is applied before the field is cleared, because
                                // applyRapidContact receives the value read from it.
                                applyRapidContact(pendingContactData, false);
                                pendingContactData = null;
                                ContactsTelemetry.logCustomEvent(
                                        getActivity().getApplicationContext(),
                                        "rapidContact",
                                        "added",
                                        null);
                            }
                        }).setNegativeButton(context.getString(R.string.rapid_contact_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                pendingContactData = null;
                                ContactsTelemetry.logCustomEvent(
                                        getActivity().getApplicationContext(),
                                        "rapidContact",
                                        "canceled",
                                        null);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing with back or outside touch also clears the pending
                                // data, but logs no telemetry, unlike the cancel button.
                                pendingContactData = null;
                            }
                        });

        // Overwrite is offered only when data is already applied. For example, a second pick after
        // an add shows three buttons and the overwrite message.
        if (rapidContactData != null) {
            builder.setNeutralButton(context.getString(R.string.rapid_contact_overwrite),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            applyRapidContact(pendingContactData, true);
                            pendingContactData = null;
                            ContactsTelemetry.logCustomEvent(
                                    getActivity().getApplicationContext(),
                                    "rapidContact",
                                    "overwritten",
                                    null);
                        }
                    });
            builder.setMessage(context.getString(R.string.rapid_contact_add_overwrite_dialog));
        } else {
            builder.setMessage(context.getString(R.string.rapid_contact_add_dialog));
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent because the dialog supplies the container via setView.
        View view = inflater.inflate(R.layout.places_alert_dialog, null);

        TextView placesName = view.findViewById(R.id.text_name);
        if (placesName != null) {
            placesName.setText(pendingContactData.name);
        }

        TextView placesAddress = view.findViewById(R.id.text_address);
        if (placesAddress != null) {
            placesAddress.setText(pendingContactData.address);
        }

        TextView attributionTextView = view.findViewById(R.id.places_attribution);
        if (attributionTextView != null) {
            // Attributions are rendered as HTML. A rendering exception is logged and leaves the
            // text unset, and null attributions hide the view.
            if (pendingContactData.getAttributions() != null) {
                try {
                    attributionTextView.setText(Html.fromHtml(pendingContactData.getAttributions()));
                } catch (Exception e) {
                    Log.e(TAG, "There was a problem displaying third party attribution");
                }

            } else {
                attributionTextView.setVisibility(View.GONE);
            }
        }

        builder.setView(view);

        builder.create().show();
    }

    private void showUndoDialog(Context context) {
        // Set before the dialog is shown so recreation reopens it; the cancel button, the undo
        // button and dismissal all reset it.
        undoPending = true;
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.rapid_contact_undo_dialog))
                .setNegativeButton(context.getString(R.string.rapid_contact_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                undoPending = false;
                            }
                        }).setPositiveButton(context.getString(R.string.rapid_contact_undo),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The undo runs before the flag is cleared; if no editor is
                                // available the dialog simply closes with the data still applied.
                                undoRapidContact();
                                undoPending = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                undoPending = false;
                            }
                        }).create().show();
    }

    private ResultCallback<PlaceBuffer> placeDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failed status or an empty buffer only releases the buffer, so nothing is shown to
            // the user.
            if (!places.getStatus().isSuccess() || places.getCount() <= 0) {
                places.release();
            } else {
                // Only the first returned place is used.
                final Place place = places.get(0);
                boolean storeInThirdParty = false;
                // The flag becomes true if any type is TYPE_ESTABLISHMENT or TYPE_STORE. For
                // example, types {TYPE_STORE, TYPE_POINT_OF_INTEREST} give true, while a place
                // whose types include neither gives false.
                for (Integer type : place.getPlaceTypes()) {
                    switch (type) {
                        case Place.TYPE_ESTABLISHMENT:
                        case Place.TYPE_STORE:
                            storeInThirdParty = true;
                            break;
                        default:
                            break;
                    }
                }
                // All values are read before places.release() because objects taken from a
                // PlaceBuffer are not valid after it is released.
                final RapidContactData contactData = new RapidContactData(
                        place.getName(), place.getAddress(), place.getPhoneNumber(),
                        place.getWebsiteUri(), storeInThirdParty, rapidContactData, places.getAttributions());
                places.release();
                if (contactData != null) {
                    showRapidContactDialog(getActivity(), contactData);
                }
            }
        }
    };

    /**
     * The clicked position selects a prediction from the adapter, and its place id is fetched
     * asynchronously with the shared client.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            final String placeId =
                    placesAdapter.getPrediction(position).getPlaceId();
            Places.GeoDataApi
                    .getPlaceById(googleApiClient, placeId)
                    .setResultCallback(placeDetailsCallback);
        }
    };

    /**
     * The keyboard is requested only while the search field still has focus; SHOW_IMPLICIT lets
     * the system decline it.
     */
    private void showKeyboard() {
        if (searchView.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Public, static and with a no-argument constructor so the framework can recreate it; it is
     * retained across configuration changes. It finds the places fragment by layout id on each
     * callback instead of holding a reference to it.
     */
    public static class PermissionListenerFragment
            extends Fragment implements PermissionResultListener {

        public PermissionListenerFragment() {
            super();
            setRetainInstance(true);
        }

        @Override
        public void onPermissionsGranted(PermissionRequest permissionRequest) {
            if (getFragmentManager() != null) {
                PlacesAutocompleteFragment fragment = (PlacesAutocompleteFragment)
                        getFragmentManager().findFragmentById(
                                R.id.places_autocomplete_fragment_id);
                if (fragment != null) {
                    fragment.showKeyboard();
                    if (fragment.placesAdapter != null) {
                        fragment.placesAdapter.setBiasLocation(fragment.getCurrentLatLng());
                    }
                }
            }
        }

        /**
         * After a denial, only the keyboard is shown, and the location bias is left unchanged.
         */
        @Override
        public void onOptionalPermissionDenied(PermissionRequest permissionRequest,
                      RuntimePermission[] runtimePermissions) {
            if (getFragmentManager() != null) {
                PlacesAutocompleteFragment fragment = (PlacesAutocompleteFragment)
                        getFragmentManager().findFragmentById(
                                R.id.places_autocomplete_fragment_id);
                if (fragment != null) {
                    fragment.showKeyboard();
                }
            }
        }
        /**
         * Does nothing, since the location request is built with setEssential(false).
         */
        @Override
        public void onEssentialPermissionDenied(PermissionRequest permissionRequest,
              RuntimePermission[] runtimePermissions) {
        }
    }

    /**
     * Only the neutral button acts: it checks the Play Services status again, gets the resolution
     * PendingIntent for that error with request code 1, and sends it, logging if the intent was
     * canceled.
     */
    private class PlayServicesErrorListener implements AlertListener {

        @Override
        public void onShown(BaseAlert alert) {
        }

        @Override
        public void onAction(BaseAlert alert, AlertListener.Action action) {
        }

        @Override
        public void onButtonClicked(BaseAlert alert, AlertListener.Button button) {
            if (button == AlertListener.Button.BUTTON_NEUTRAL) {
                Activity activity = getActivity();
                int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
                PendingIntent pendingIntent = GoogleApiAvailability.getInstance()
                        .getErrorResolutionPendingIntent(activity, errorCode, 1);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    Log.e(TAG, "Error launching Google Play Pending Intent");
                }
            }
        }
    }

    /**
     * Shows a long alert in the activity's snackbar view, or nothing if the layout has none. With
     * button set, it adds the Play Services resolution button and its listener.
     */
    private void showSnackBar(String message, boolean button) {
        Activity activity = getActivity();
        SnackBarView snackBar = activity.findViewById(R.id.snackbar);
        if (snackBar != null) {
            SnackBarAlert alert = new SnackBarAlert();
            alert.setMessage(message);
            alert.setDuration(AlertDuration.LONG);
            if (button) {
                alert.setButtonText(activity.getString(
                        R.string.rapid_contact_google_play_error_resolution));
                alert.setListener(new PlayServicesErrorListener());
            }

            snackBar.setCurrentAlert(alert);
        }
    }

    /**
     * Dismisses whatever alert the activity's snackbar view currently shows, if that view exists.
     */
    public void dismissSnackBar(Context context) {
        SnackBarView snackBar = getActivity().findViewById(R.id.snackbar);

        if (snackBar != null) {
            snackBar.dismissCurrentAlert();
        }
    }

    /**
     * Runs only when the rapid-contact preference is on and shows at most one message. Missing
     * Play Services gives the resolution snackbar, except on restricted devices, which get none;
     * otherwise a missing network gives the no-connection message.
     */
    public void checkRequirements(Context context) {
        if (new ContactsPreferences(context).isRapidContactEnabled()) {
            if (!isPlayServicesAvailable(getActivity())) {
                if (!DeviceUtils.isRestrictedDevice()) {
                    showSnackBar(
                            context.getString(R.string.rapid_contact_google_play_error),
                            true);
                }
            } else if (!isNetworkAvailable()) {
                showSnackBar(
                        context.getString(R.string.rapid_contact_no_connection),
                        false);
            }
        }
    }
}
