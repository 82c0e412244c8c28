/*
 * Tests EmailListFragment over local contacts plus one remote directory that is served by a
 * provider defined in the test. setUp fills the local provider through ContactPickerFragmentTest's
 * helpers, adds a directory row and registers RemoteDirectory under that row's authority, all
 * before the fragment is shown. search sets the query and drains the looper. The shared Host
 * records what the fragment reports. The tests check how local and remote rows are mixed, how rows
 * of one contact are drawn, and that rows which cannot give a URI report nothing.
 */
package com.android.contacts.browse;

import static com.android.contacts.browse.ContactPickerFragmentTest.addContact;
import static com.android.contacts.browse.ContactPickerFragmentTest.dataUri;
import static com.android.contacts.browse.ContactPickerFragmentTest.idle;
import static com.android.contacts.browse.ContactPickerFragmentTest.show;
import static com.android.contacts.browse.ContactPickerFragmentTest.values;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Directory;
import android.view.View;
import android.widget.ListView;

import com.android.contacts.common.list.ContactListItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmailListFragmentTest {
    /** A remote directory's provider: its e-mail rows whose name or address starts with the query. */
    public static class RemoteDirectory extends ContentProvider {
        /**
         * COLUMNS names the positions of each ROWS entry, so projection names can be looked up by
         * index.
         */
        private static final List<String> COLUMNS = Arrays.asList("_id", "data2", "data3", "data1",
                "photo_id", "lookup", "display_name", "contact_id", "photo_uri", "profile_id");
        /**
         * The second row has no lookup key, which the tests use for a remote contact that cannot
         * be turned into a URI.
         */
        private static final Object[][] ROWS = {
                {5, 1, null, "ann@remote.example", null, "r77", "Ann Remote", 77, null, 0},
                {6, 1, null, "anon@remote.example", null, null, "Anon", 78, null, 0}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The query is lowercased, names are lowercased before comparing, and addresses are
            // compared as stored. For example, "an" matches both rows and "ano" matches only the
            // second.
            String query = uri.getLastPathSegment().toLowerCase();
            for (Object[] row : ROWS) {
                if (((String) row[3]).startsWith(query)
                        || ((String) row[6]).toLowerCase().startsWith(query)) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        int column = COLUMNS.indexOf(projection[i]);
                        // Columns the directory does not know come back as null instead of failing
                        // the query.
                        values[i] = column < 0 ? null : row[column];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final ContactPickerFragmentTest.Host host = new ContactPickerFragmentTest.Host();
    private EmailListFragment picker;
    private long[] anna;
    private long bob;

    @Before
    public void setUp() {
        ContactPickerFragmentTest.setUpProvider();
        anna = addContact("Anna Avery", Email.CONTENT_ITEM_TYPE, "anna@example.com",
                Email.CONTENT_ITEM_TYPE, "avery@work.example");
        bob = addContact("Bob Brown", Email.CONTENT_ITEM_TYPE, "bob@example.com")[0];
        // The directory row must exist before the fragment loads, so that its search includes this
        // authority; the provider is registered under the same authority.
        addDirectory("com.example.remote");
        Robolectric.setupContentProvider(RemoteDirectory.class, "com.example.remote");
        picker = new EmailListFragment();
        picker.setCallback(host);
    }

    private static void addDirectory(String authority) {
        ContentValues values = new ContentValues();
        values.put(Directory.DIRECTORY_AUTHORITY, authority);
        values.put(Directory.DISPLAY_NAME, authority);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Directory.CONTENT_URI, values);
    }

    private void search(String query) {
        picker.setQueryString(query);
        idle();
    }

    private void click(int position) {
        ListView list = picker.getListView();
        list.performItemClick(null, position + list.getHeaderViewsCount(), 0);
    }

    @Test
    public void listsLocalAndRemoteAddressesAndReturnsTheTickedOnes() {
        picker.setSelectionModeEnabled(true);
        show(picker);
        search("an");
        // For "an", Anna's two local addresses match through her name and Bob is left out; a "-"
        // header row then opens the remote directory with both of its rows.
        assertEquals(List.of("anna@example.com", "avery@work.example", "-",
                "ann@remote.example", "anon@remote.example"), values(picker));
        // Position 1 is Anna's work address and position 3 is the remote Ann, giving counts 1 and
        // 2. The local pick comes back as a data URI and the remote one as a lookup URI built from
        // its lookup key r77 and contact id 77.
        click(1);
        click(3);
        picker.onSelectionUpdated();
        Uri remote = Uri.parse("content://com.android.contacts/contacts/lookup/r77/77"
                + "?directory=2&profile_id=0");
        assertEquals(List.of(1, 2, List.of(dataUri(anna[1]), remote)), host.events);
    }

    @Test
    public void nameAndPhotoShowOnlyOnTheContactsFirstRow() {
        // Without a query all three local addresses are listed. Anna's two rows belong to one
        // contact, so her second row hides its name and photo but keeps their space, INVISIBLE
        // rather than GONE.
        show(picker);
        assertEquals(List.of("anna@example.com", "avery@work.example", "bob@example.com"),
                values(picker));
        ContactListItemView first = row(0);
        assertEquals("Anna Avery", first.getNameTextView().getText().toString());
        assertEquals(View.VISIBLE, first.getPhotoView().getVisibility());
        assertEquals(View.INVISIBLE, row(1).getNameTextView().getVisibility());
        assertEquals(View.INVISIBLE, row(1).getPhotoView().getVisibility());
        assertEquals("Bob Brown", row(2).getNameTextView().getText().toString());
    }

    private ContactListItemView row(int position) {
        return (ContactListItemView) picker.getAdapter().getView(position, null,
                picker.getListView());
    }

    @Test
    public void remoteRowWithoutLookupKeyAndAbsentDirectoryGiveNothing() {
        // A second directory is added with no provider behind its authority.
        addDirectory("com.example.absent");
        show(picker);
        search("ano");
        // No local row starts with "ano", so only header rows and the one remote match are listed.
        assertEquals(List.of("-", "anon@remote.example", "-"), values(picker));
        // Clicking the remote row that has no lookup key, and then a header row, reports nothing;
        // a later local click still reports its data URI.
        click(1);
        click(2);
        assertEquals(List.of(), host.events);
        search("bob");
        click(0);
        assertEquals(List.of(dataUri(bob)), host.events);
    }
}
