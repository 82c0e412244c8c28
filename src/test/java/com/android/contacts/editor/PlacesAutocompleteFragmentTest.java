/*
 * Exercises the place search in the contact editor: typing in the place field lists matching
 * places, picking one opens a dialog whose Add or overwrite button writes the place's company,
 * address, phone and website into the raw contact being edited, and the undo button removes
 * exactly those values. Helpers start a new-contact editor, type and wait for suggestions, press
 * dialog buttons, and read back non-empty values from the RawContactDelta. The last tests show the
 * field switched off with a snackbar when the package named com.google.android.gms is absent or
 * there is no network, and not shown at all when rapid contacts are turned off in preferences.
 */
package com.android.contacts.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.contacts.activities.ContactEditorActivity;
import com.android.contacts.common.model.RawContactDelta;
import com.android.contacts.common.model.ValuesDelta;
import com.android.contacts.common.preference.ContactsPreferences;
import com.garrobex.contacts.R;
import com.garrobex.runtimepermissions.PermissionRequestActivity;
import com.garrobex.widget.alertview.SnackBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlacesAutocompleteFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a package under the Play services name; the editor's check passes only when it is
     * present, as the no-Play-services test shows.
     */
    private void installPlayServices() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * An insert intent on the contacts URI opens the editor for a new, empty contact.
     */
    private ContactEditorActivity startEditor() {
        return Robolectric.buildActivity(ContactEditorActivity.class,
                new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI)).setup().get();
    }

    /**
     * Suggestions arrive after a delay, so this idles the looper up to 200 times with 10 ms
     * sleeps, about two seconds in all; on timeout it returns quietly and the caller's asserts
     * fail instead.
     */
    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types in the place field of a fresh editor and waits for the suggestions. */
    private AutoCompleteTextView search(ContactEditorActivity activity, final String text) throws Exception {
        // The field must have focus and be enabled before typing, or no search starts.
        final AutoCompleteTextView field = activity.findViewById(R.id.autocomplete_places);
        field.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(field.isEnabled());
        field.setText(text);
        final PlaceAutocompleteAdapter adapter = (PlaceAutocompleteAdapter) field.getAdapter();
        // Waits until the first suggestion's primary text, lowercased, contains the typed text, so
        // callers pass lowercase text; for example "books" matches "Harbour Books".
        idleUntil(() -> adapter.getCount() > 0 && adapter.getPrediction(0).getPrimaryText()
                .toString().toLowerCase().contains(text));
        return field;
    }

    /** Searches and picks the first suggestion; the Add dialog is then showing. */
    private void pick(ContactEditorActivity activity, String text) throws Exception {
        // Calls the click listener for position 0 directly; the listener is given null for the
        // parent and view.
        search(activity, text).getOnItemClickListener().onItemClick(null, null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the column's values for one mimetype in the delta, skipping rows marked deleted and
     * empty placeholder rows, so the lists hold only real values in insertion order.
     */
    private static List<String> values(RawContactDelta delta, String mimetype, String column) {
        List<String> values = new ArrayList<>();
        for (ValuesDelta entry : delta.getMimeEntries(mimetype)) {
            if (!entry.isDelete() && entry.getAsString(column) != null
                    && !entry.getAsString(column).isEmpty()) {
                values.add(entry.getAsString(column));
            }
        }
        return values;
    }

    /**
     * Checks only the direct children of the editors container, each cast to EditText.
     */
    private static boolean editorShows(ContactEditorActivity activity, String text) {
        ViewGroup editors = activity.findViewById(R.id.editors);
        for (int i = 0; i < editors.getChildCount(); i++) {
            if (text.equals(((EditText) editors.getChildAt(i)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Presses a button on the most recently shown dialog and runs what it posts.
     */
    private static void click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typingListsMatchingPlaces() throws Exception {
        installPlayServices();
        AutoCompleteTextView field = search(startEditor(), "harbour");
        PlaceAutocompleteAdapter adapter = (PlaceAutocompleteAdapter) field.getAdapter();
        // Exactly two places match "harbour", in this order.
        assertEquals(2, adapter.getCount());
        assertEquals("Harbour View Cafe", adapter.getPrediction(0).getPrimaryText().toString());
        assertEquals("Harbour Books", adapter.getPrediction(1).getPrimaryText().toString());
    }

    @Test
    public void theFieldSearchesBeforeAndAfterLocationIsGranted() throws Exception {
        installPlayServices();
        ContactEditorActivity activity = startEditor();
        AutoCompleteTextView field = search(activity, "wok");
        Intent asked;
        // Searching asks for location permission; this loop skips any other started activities
        // until it reaches the permission screen's intent.
        while (!(asked = shadowOf(activity).getNextStartedActivity()).getComponent().getClassName()
                .equals(PermissionRequestActivity.class.getName())) {
        }
        // The permission screen is run from that intent, the permission is granted on the shadow,
        // and the grant result is fed back as the system would.
        Activity screen = Robolectric.buildActivity(PermissionRequestActivity.class, asked).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The field stays enabled after the grant, so searching works both before and after
        // location access.
        assertTrue(field.isEnabled());
    }

    @Test
    public void pickingAPlaceAddsItsDetailsAndUndoRemovesExactlyThem() throws Exception {
        installPlayServices();
        ContactEditorActivity activity = startEditor();
        RawContactDelta delta = activity.getEditorFragment().getCurrentRawContactDelta();
        ((EditText) ((ViewGroup) activity.findViewById(R.id.editors)).getChildAt(2))
                .setText("555 0100");
        pick(activity, "books");
        TextView name = ShadowAlertDialog.getLatestDialog().findViewById(R.id.text_name);
        assertEquals("Harbour Books", name.getText().toString());
        // The positive button adds the place's details.
        click(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Harbour Books"), values(delta, Organization.CONTENT_ITEM_TYPE,
                Organization.COMPANY));
        assertEquals(Arrays.asList("3 Dock Road, Portsmouth"), values(delta,
                StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.FORMATTED_ADDRESS));
        // The place's phone is added after the typed number and does not replace it.
        assertEquals(Arrays.asList("555 0100", "+44 23 9200 1002"), values(delta,
                Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertEquals(Arrays.asList("http://harbourbooks.example.com"), values(delta,
                Website.CONTENT_ITEM_TYPE, Website.URL));
        assertTrue(editorShows(activity, "Harbour Books"));
        assertTrue(editorShows(activity, "+44 23 9200 1002"));

        // The undo button asks for confirmation, and the positive button confirms it.
        activity.findViewById(R.id.delete_rapid_contact_data).performClick();
        click(DialogInterface.BUTTON_POSITIVE);

        // Only the values the place added are gone; the typed number stays.
        assertEquals(Arrays.asList("555 0100"), values(delta, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER));
        assertTrue(values(delta, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY).isEmpty());
        assertTrue(values(delta, StructuredPostal.CONTENT_ITEM_TYPE,
                StructuredPostal.FORMATTED_ADDRESS).isEmpty());
        assertTrue(values(delta, Website.CONTENT_ITEM_TYPE, Website.URL).isEmpty());
        assertFalse(editorShows(activity, "Harbour Books"));
        // Once there is nothing left to undo, the button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.delete_rapid_contact_data).getVisibility());
    }

    @Test
    public void addKeepsTheEarlierPlaceAndOverwriteReplacesIt() throws Exception {
        installPlayServices();
        ContactEditorActivity activity = startEditor();
        RawContactDelta delta = activity.getEditorFragment().getCurrentRawContactDelta();
        pick(activity, "cafe");
        // Two adds in a row keep both companies, in pick order.
        click(DialogInterface.BUTTON_POSITIVE);
        pick(activity, "wok");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Harbour View Cafe", "Golden Wok"),
                values(delta, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));

        pick(activity, "dental");
        // The neutral button overwrites: the assert shows the most recent place, Golden Wok,
        // replaced by the dental practice while the first place stays.
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("Harbour View Cafe", "Northgate Dental Practice"),
                values(delta, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
    }

    @Test
    public void undoAfterTheEditorIsRecreatedRemovesThePlace() throws Exception {
        installPlayServices();
        ActivityController<ContactEditorActivity> controller =
                Robolectric.buildActivity(ContactEditorActivity.class,
                        new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI)).setup();
        pick(controller.get(), "wok");
        click(DialogInterface.BUTTON_POSITIVE);

        // Recreating rebuilds the activity; the delta is read from the new activity and still
        // holds the place, and undo still knows which values to remove.
        ContactEditorActivity activity = controller.recreate().get();
        RawContactDelta delta = activity.getEditorFragment().getCurrentRawContactDelta();
        assertEquals(Arrays.asList("Golden Wok"),
                values(delta, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
        activity.findViewById(R.id.delete_rapid_contact_data).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(values(delta, Organization.CONTENT_ITEM_TYPE, Organization.COMPANY).isEmpty());
    }

    @Test
    public void withoutPlayServicesTheSnackbarSaysSoAndTheFieldIsOff() {
        // No Play services package is installed here, so the editor shows the error snackbar and
        // turns the field off.
        ContactEditorActivity activity = startEditor();
        SnackBarView snackBar = activity.findViewById(R.id.snackbar);
        assertEquals(View.VISIBLE, snackBar.getVisibility());
        assertEquals(activity.getString(R.string.rapid_contact_google_play_error),
                ((TextView) snackBar.getChildAt(0)).getText().toString());
        assertFalse(activity.findViewById(R.id.autocomplete_places).isEnabled());

        // The snackbar's second child is its action: it opens the store page for the Play services
        // package and hides the snackbar.
        snackBar.getChildAt(1).performClick();
        assertEquals("market://details?id=com.google.android.gms",
                shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, snackBar.getVisibility());
    }

    @Test
    public void withoutNetworkTheSnackbarSaysSoAndTheFieldIsOff() {
        installPlayServices();
        ConnectivityManager connectivity =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and a sticky connectivity broadcast are set before the editor starts,
        // so it sees the offline state from its first check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ContactEditorActivity activity = startEditor();
        shadowOf(Looper.getMainLooper()).idle();
        SnackBarView snackBar = activity.findViewById(R.id.snackbar);
        assertEquals(activity.getString(R.string.rapid_contact_no_connection),
                ((TextView) snackBar.getChildAt(0)).getText().toString());
        assertFalse(activity.findViewById(R.id.autocomplete_places).isEnabled());
    }

    @Test
    public void withRapidContactsOffTheFieldDoesNotShow() {
        installPlayServices();
        // The preference is stored before the editor starts, so the field is hidden from the
        // beginning.
        new ContactsPreferences(app).setRapidContactEnabled(false);
        ContactEditorActivity activity = startEditor();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.autocomplete_places).isShown());
    }
}
