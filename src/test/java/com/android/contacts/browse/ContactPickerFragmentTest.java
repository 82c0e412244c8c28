/*
 * Tests ContactPickerFragment, and with it the name ordering of EmailListFragment, against a
 * contacts provider filled for each test; its static helpers are reused by EmailListFragmentTest.
 * Host records every SelectionListener callback in one list, so a test compares the whole sequence
 * at once. addContact writes a raw contact, a name row and typed data rows. show attaches a
 * fragment to a bare activity and drains the looper. values and dataUri turn adapter rows and data
 * ids into the strings and URIs the assertions compare. setUpProvider has to run before any
 * addContact, because it registers the provider that receives the inserts.
 */
package com.android.contacts.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.contacts.common.list.BaseContactListAdapter;
import com.android.contacts.common.list.ContactListBaseFragment;
import com.android.contacts.common.list.SelectedContact;
import com.android.contacts.common.preference.ContactsPreferences;
import com.garrobex.stubs.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactPickerFragmentTest {
    /** What a host of a picker is told, in order. */
    static class Host implements ContactListBaseFragment.SelectionListener {
        /**
         * Counts are stored as Integer, single picks as Uri and lists as List<Uri>, so one equals
         * on the list checks both the kind and the order of the events.
         */
        final List<Object> events = new ArrayList<>();

        @Override
        public void onSelectionCountChanged(int count) {
            events.add(count);
        }

        @Override
        public void onContactPicked(Uri uri) {
            events.add(uri);
        }

        @Override
        public void onContactsPicked(List<SelectedContact> contacts) {
            events.add(uris(contacts));
        }

        @Override
        public void onSelectedItemsChanged(List<SelectedContact> contacts) {
            events.add(uris(contacts));
        }

        /**
         * Keeps only each selected contact's uri, which is all the tests compare.
         */
        private static List<Uri> uris(List<SelectedContact> contacts) {
            List<Uri> uris = new ArrayList<>();
            for (SelectedContact contact : contacts) {
                uris.add(contact.uri);
            }
            return uris;
        }
    }

    private final Host host = new Host();
    private ContactPickerFragment picker;
    private long bobPhone;
    private long bobEmail;
    private long annaEmail;

    static void setUpProvider() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        // Only READ_CONTACTS is granted, because the pickers only query;
        // ContactBrowseSelectionTest grants more for its writes.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Adds a contact with data rows given as MIME type, value pairs; returns their data ids. */
    static long[] addContact(String name, String... rows) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The raw contact is inserted with empty values, so it has no account; its id is parsed
        // from the returned URI.
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        // rows holds type and value pairs, so its length must be even: with an odd length the last
        // pass reads rows[i + 1] past the end.
        long[] ids = new long[rows.length / 2];
        for (int i = 0; i < rows.length; i += 2) {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, rows[i]);
            values.put(Data.DATA1, rows[i + 1]);
            // Every row gets type 1; the phone test then overwrites Bob's number's type before it
            // loads.
            values.put(Data.DATA2, 1);
            // Ids are kept in argument order: for Bob's three pairs, i = 0, 2, 4 fills ids[0] to
            // ids[2] with the phone, the e-mail and the SIP row.
            ids[i / 2] = ContentUris.parseId(resolver.insert(Data.CONTENT_URI, values));
        }
        return ids;
    }

    /** Adds the fragment to a plain activity, as a host screen would, and lets it load. */
    static void show(Fragment fragment) {
        // A plain Activity carries no contacts UI of its own; commitNow adds the fragment at once,
        // so its list exists before the looper is drained.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The data column of every row, header rows as "-". */
    static List<String> values(ContactListBaseFragment fragment) {
        BaseContactListAdapter adapter = fragment.getAdapter();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor cursor = (Cursor) adapter.getItem(i);
            // Header rows give no cursor and show as "-"; any other row has its data value, a
            // number or an address, in column 3.
            values.add(cursor == null ? "-" : cursor.getString(3));
        }
        return values;
    }

    static Uri dataUri(long id) {
        // The expected pick URI is the data row's URI with profile_id=0 added as a query.
        return Uri.parse(ContentUris.withAppendedId(Data.CONTENT_URI, id) + "?profile_id=0");
    }

    @Before
    public void setUp() {
        setUpProvider();
        // Bob's data ids come back phone, e-mail, SIP, so index 0 is his number and index 1 his
        // address; Anna's e-mail is added first, so it is her index 0.
        long[] bob = addContact("Bob Brown", Phone.CONTENT_ITEM_TYPE, "555 0101",
                Email.CONTENT_ITEM_TYPE, "bob@example.com", SipAddress.CONTENT_ITEM_TYPE, "bob@sip.example");
        bobPhone = bob[0];
        bobEmail = bob[1];
        annaEmail = addContact("Anna Avery", Email.CONTENT_ITEM_TYPE, "anna@example.com",
                Phone.CONTENT_ITEM_TYPE, "555 0202")[0];
        picker = new ContactPickerFragment();
        picker.setListener(host);
    }

    private void click(int position) {
        ListView list = picker.getListView();
        // Adapter positions are turned into list positions by adding the header count.
        list.performItemClick(null, position + list.getHeaderViewsCount(), 0);
    }

    @Test
    public void pickingOnePhoneNumberReturnsItsDataUri() {
        // Bob's number is changed to the mobile type, so his row is expected to carry the label
        // "Mobile".
        ContentValues mobile = new ContentValues();
        mobile.put(Phone.TYPE, Phone.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                ContentUris.withAppendedId(Data.CONTENT_URI, bobPhone), mobile, null, null);
        picker.setContentTypes(new String[] {Phone.CONTENT_ITEM_TYPE});
        show(picker);
        // Only phone rows are listed, and Anna's "555 0202" comes before Bob's "555 0101", so the
        // rows follow the contacts' names, not the numbers.
        assertEquals(List.of("555 0202", "555 0101"), values(picker));
        // Row 1, Bob's, is built straight from the adapter, and its direct TextView children are
        // scanned for the type label.
        ViewGroup row = (ViewGroup) picker.getAdapter().getView(1, null, picker.getListView());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView) {
                texts.add(((TextView) row.getChildAt(i)).getText().toString());
            }
        }
        assertTrue(texts.toString(), texts.contains("Mobile"));
        click(1);
        // One click in single mode reports one data URI and no count events.
        assertEquals(List.of(dataUri(bobPhone)), host.events);
    }

    @Test
    public void tickedEmailRowsAreCountedAndConfirmedTogether() {
        picker.setContentTypes(new String[] {Email.CONTENT_ITEM_TYPE});
        picker.setSelectionModeEnabled(true);
        show(picker);
        assertEquals(List.of("anna@example.com", "bob@example.com"), values(picker));
        click(0);
        click(1);
        // The clicks tick Anna, tick Bob, untick Anna and tick her again, so the counts go 1, 2,
        // 1, 2. The confirmed list puts Bob first because Anna was ticked last: it follows the
        // order of ticking, not the order of the rows.
        click(0);
        click(0);
        picker.onSelectionConfirmed();
        assertEquals(List.of(1, 2, 1, 2, List.of(dataUri(bobEmail), dataUri(annaEmail))),
                host.events);
    }

    @Test
    public void bothPickersFollowTheSavedSortAndNameOrders() {
        ContactsPreferences prefs = new ContactsPreferences(RuntimeEnvironment.getApplication());
        // The saved orders are set before either fragment is shown, since each reads them when it
        // loads.
        prefs.setSortOrder(2);
        prefs.setDisplayOrder(2);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String[] name : new String[][] {{"Ada", "Lovelace"}, {"Grace", "Hopper"}}) {
            ContentValues email = new ContentValues();
            // email first holds only the new raw contact's id; values copies it before email gets
            // its MIME type, so the name and the address land on the same raw contact.
            email.put(Data.RAW_CONTACT_ID, ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, email)));
            ContentValues values = new ContentValues(email);
            email.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
            email.put(Email.ADDRESS, name[0] + "@example.com");
            resolver.insert(Data.CONTENT_URI, email);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.GIVEN_NAME, name[0]);
            values.put(StructuredName.FAMILY_NAME, name[1]);
            resolver.insert(Data.CONTENT_URI, values);
        }
        picker.setContentTypes(new String[] {Email.CONTENT_ITEM_TYPE});
        EmailListFragment emails = new EmailListFragment();
        show(picker);
        show(emails);
        for (ContactListBaseFragment list : new ContactListBaseFragment[] {picker, emails}) {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                names.add(((Cursor) list.getAdapter().getItem(i)).getString(6));
            }
            // Column 6 holds the display name. The two added contacts are expected to show family
            // name first, with Hopper before Lovelace, while the two from setUp keep their names
            // as written; both fragments must give this same order.
            assertEquals(List.of("Anna Avery", "Bob Brown", "Hopper, Grace", "Lovelace, Ada"), names);
        }
    }

    @Test
    public void searchOverThreeKindsMatchesNameOrNumberStart() {
        picker.setContentTypes(new String[] {Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
                SipAddress.CONTENT_ITEM_TYPE});
        show(picker);
        // Five rows: Bob's three plus Anna's two, across all three kinds.
        assertEquals(5, values(picker).size());
        // "Bo" matches the start of Bob's name, so all three of his rows remain; "555 02" then
        // matches only the start of Anna's number.
        picker.setQueryString("Bo");
        idle();
        assertTrue(picker.isSearchMode());
        assertEquals(3, values(picker).size());
        assertTrue(values(picker).containsAll(List.of("555 0101", "bob@example.com",
                "bob@sip.example")));
        picker.setQueryString("555 02");
        idle();
        assertEquals(List.of("555 0202"), values(picker));
    }
}
