/*
 * Drives ContactEditorActivity under Robolectric against a contacts provider registered for each
 * test. Each test starts the editor with an insert or edit intent and types into fields found by
 * position. It then clicks the done or home menu item or presses back, and checks whether the
 * activity finished, its result and what the provider holds. The last test changes connectivity by
 * broadcast and checks the place search field and the snackbar message.
 */
package com.android.contacts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.editor.DefaultAccountManager;
import com.garrobex.common.ui.dialog.DiscardChangesDialog;
import com.garrobex.contacts.R;
import com.garrobex.stubs.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric gives each test a fresh application, so data saved in one test is gone in the next.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactEditorActivityTest {
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Registered before any activity starts, so both the test's resolver calls and the
        // editor's own loads and saves reach this provider.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContactEditorActivity start(Intent intent) {
        // setup brings the editor to the resumed state, so its fields exist when a test types into
        // them.
        return Robolectric.buildActivity(ContactEditorActivity.class, intent).setup().get();
    }

    /** The editor's field for the n-th kind: 0 name, 1 company, 2 phone, ... */
    private static EditText field(Activity activity, int index) {
        return (EditText) ((ViewGroup) activity.findViewById(R.id.editors)).getChildAt(index);
    }

    private String query(Uri uri, String column, String selection) {
        try (Cursor cursor = resolver.query(uri, new String[] {column}, selection, null, null)) {
            // Only the first row is read, and a query matching no row gives null;
            // try-with-resources closes the cursor.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private int count(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            // A null projection asks for all columns; only the row count is used.
            return cursor.getCount();
        }
    }

    @Test
    public void insertSavesTheNewContact() {
        Intent insert = new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI);
        // The editor is found only through the typed intent, whose MIME type comes from the
        // provider's getType for the contacts URI.
        Intent typed = new Intent(insert).setDataAndType(insert.getData(), resolver.getType(insert.getData()));
        assertEquals(ContactEditorActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(typed, 0).activityInfo.name);
        // buildActivity starts the named class directly, so the untyped intent is enough here.
        ContactEditorActivity activity = start(insert);
        field(activity, 0).setText("Ada Lovelace");
        field(activity, 2).setText("555 0100");
        // Done saves, then finishes with RESULT_OK and the new contact's URI as the result data.
        shadowOf(activity).clickMenuItem(R.id.menu_done);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri contact = shadowOf(activity).getResultIntent().getData();
        assertEquals("Ada Lovelace", query(contact, Contacts.DISPLAY_NAME, null));
        // Matches the phone MIME type and the contact id parsed from the result URI, so the number
        // read is the one saved for this contact.
        assertEquals("555 0100", query(Data.CONTENT_URI, Phone.NUMBER, Data.MIMETYPE + "='"
                + Phone.CONTENT_ITEM_TYPE + "' AND " + Data.CONTACT_ID + "=" + ContentUris.parseId(contact)));
    }

    @Test
    public void insertWithNewLocalProfileSavesTheProfile() {
        ContactEditorActivity activity = start(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI)
                .putExtra("newLocalProfile", true));
        field(activity, 0).setText("Me Myself");
        shadowOf(activity).clickMenuItem(R.id.menu_done);

        assertEquals("Me Myself", query(Profile.CONTENT_URI, Contacts.DISPLAY_NAME, null));
        // Nothing reaches the ordinary raw contacts table.
        assertEquals(0, count(RawContacts.CONTENT_URI));
    }

    @Test
    public void editSavesTheChange() {
        long rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        insertData(rawContactId, StructuredName.CONTENT_ITEM_TYPE, "Grace Hopper");
        insertData(rawContactId, Phone.CONTENT_ITEM_TYPE, "555 0101");
        // The contact id is read back from the raw contact, then turned into the lookup URI the
        // edit intent uses.
        long contactId = Long.parseLong(query(ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                rawContactId), RawContacts.CONTACT_ID, null));
        Uri lookupUri = Contacts.getLookupUri(resolver,
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));

        ContactEditorActivity activity = start(new Intent(Intent.ACTION_EDIT, lookupUri));
        // The edit intent loads the saved name into field 0.
        assertEquals("Grace Hopper", field(activity, 0).getText().toString());
        field(activity, 2).setText("555 0199");
        shadowOf(activity).clickMenuItem(R.id.menu_done);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String phones = Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'";
        assertEquals("555 0199", query(Data.CONTENT_URI, Phone.NUMBER, phones));
        // The edited number replaces the old phone row instead of adding a second, and no extra
        // raw contact appears.
        assertEquals(1, count(Phone.CONTENT_URI));
        assertEquals(1, count(RawContacts.CONTENT_URI));
    }

    private void insertData(long rawContactId, String mimetype, String value) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimetype);
        // DATA1 is the column for both the structured name's display name and the phone number, so
        // one helper fills either kind.
        values.put(Data.DATA1, value);
        resolver.insert(Data.CONTENT_URI, values);
    }

    @Test
    public void aMissingContactClosesTheEditorAndAnEmptyOneIsNotSaved() {
        ContactEditorActivity missing = start(new Intent(Intent.ACTION_EDIT,
                Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, "nobody/99")));
        assertTrue(missing.isFinishing());
        // A missing contact finishes the editor at once and shows the not-found toast.
        assertEquals(missing.getString(R.string.editor_contact_not_found), ShadowToast.getTextOfLatestToast());

        ContactEditorActivity empty = start(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI));
        // Done with every field empty cancels and saves nothing.
        shadowOf(empty).clickMenuItem(R.id.menu_done);
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertEquals(0, count(RawContacts.CONTENT_URI));
    }

    @Test
    public void aNewContactGoesToTheDefaultAccount() {
        DefaultAccountManager.getInstance(RuntimeEnvironment.getApplication()).setDefaultAccount(
                new AccountWithDataSet("b@example.com", "com.example.work", "plus", 0, 0, null, 0));
        ContactEditorActivity activity = start(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI));
        field(activity, 0).setText("Ada Lovelace");
        shadowOf(activity).clickMenuItem(R.id.menu_done);

        Uri rawContact = RawContacts.CONTENT_URI;
        // The new raw contact is the only row, so query's first-row read returns it.
        assertEquals("b@example.com", query(rawContact, RawContacts.ACCOUNT_NAME, null));
        assertEquals("com.example.work", query(rawContact, RawContacts.ACCOUNT_TYPE, null));
        assertEquals("plus", query(rawContact, RawContacts.DATA_SET, null));
    }

    @Test
    public void backAsksBeforeChangesAreDiscardedAndUpClosesAnUntouchedEditor() {
        ContactEditorActivity activity = start(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI));
        field(activity, 0).setText("Ada Lovelace");
        activity.onBackPressed();
        // Cancel in the discard dialog keeps the editor open and the typed text in place.
        discardDialog(activity).findViewById(R.id.discard_dialog_cancel).performClick();
        // Runs posted main-thread work, so a finish posted by the dialog would already have
        // happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals("Ada Lovelace", field(activity, 0).getText().toString());

        activity.onBackPressed();
        // Discard finishes the editor without saving.
        discardDialog(activity).findViewById(R.id.discard_dialog_discard).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, count(RawContacts.CONTENT_URI));

        ContactEditorActivity untouched = start(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI));
        // Up on an editor with no edits finishes it without showing the dialog.
        shadowOf(untouched).clickMenuItem(android.R.id.home);
        assertTrue(untouched.isFinishing());
        assertNull(untouched.getFragmentManager().findFragmentByTag("discard"));
    }

    private static Dialog discardDialog(Activity activity) {
        // The dialog is added by a fragment transaction; running pending ones makes it findable by
        // tag at once.
        activity.getFragmentManager().executePendingTransactions();
        return ((DiscardChangesDialog) activity.getFragmentManager().findFragmentByTag("discard"))
                .getDialog();
    }

    @Test
    public void losingTheNetworkTurnsThePlaceSearchOffAndSaysSo() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // A package is installed under that name before the editor starts, so a package manager
        // lookup for it finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // Sticky, so the editor's connectivity receiver gets it as soon as it registers.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ContactEditorActivity activity = start(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI));
        // Idling delivers the posted broadcast before the field is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.autocomplete_places).isEnabled());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The first child of the snackbar view holds its message text.
        TextView message = (TextView) ((ViewGroup) activity.findViewById(R.id.snackbar)).getChildAt(0);
        assertEquals(activity.getString(R.string.rapid_contact_no_connection), message.getText().toString());
        assertFalse(activity.findViewById(R.id.autocomplete_places).isEnabled());
    }
}
