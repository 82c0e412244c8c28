package com.android.contacts.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.android.contacts.activities.DrawerActivity;
import com.android.contacts.common.avatar.LetterTileDrawable;
import com.android.contacts.common.list.ContactListItemView;
import com.android.contacts.common.list.BaseContactListAdapter;
import com.android.contacts.common.list.ContactListFilter;
import com.android.contacts.common.list.ContactListFilterManager;
import com.android.contacts.common.list.DefaultContactListFilterManagerTest;
import com.garrobex.contacts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactBrowseFragmentTest {
    private Application app;
    private ActivityController<DrawerActivity> controller;
    private DrawerActivity activity;
    private ContactBrowseFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every query the fragment makes on ContactsContract.AUTHORITY goes to this in-memory
        // provider, which is filled by the addContact calls below.
        Robolectric.setupContentProvider(com.garrobex.stubs.ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        addContact("Bob Brown", "home");
        // The lower-case "alice" checks that sorting ignores case: it is listed under A ahead of
        // Anna rather than after the capitalised names.
        addContact("alice Adams", "home");
        addContact("Carol Clark", "work");
        addContact("Anna Avery", "work");
    }

    @After
    public void tearDown() {
        // The filter test stores a filter choice in shared preferences, so resetting here stops it
        // from narrowing the list in later tests.
        ContactListFilterManager.getInstance(app).resetToDefaultFilter();
    }

    /**
     * Inserts a raw contact and then a structured-name row linked to it; the name must contain a
     * space, because the family name is taken from split index 1.
     */
    private long addContact(String name, String account) {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, account);
        values.put(RawContacts.ACCOUNT_TYPE, "com.example");
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
        values.clear();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        values.put(StructuredName.GIVEN_NAME, name.split(" ")[0]);
        values.put(StructuredName.FAMILY_NAME, name.split(" ")[1]);
        resolver.insert(Data.CONTENT_URI, values);
        return rawId;
    }

    private void start() {
        controller = Robolectric.buildActivity(DrawerActivity.class).setup();
        activity = controller.get();
        // The list fragment is found by its tag in the activity's fragment manager, not created by
        // the test.
        fragment = (ContactBrowseFragment) activity.getFragmentManager().findFragmentByTag("contacts");
        idle();
    }

    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The names the list shows, each with its section header, as "A:alice Adams". */
    private List<String> rows() {
        BaseContactListAdapter adapter = fragment.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Cursor cursor = (Cursor) adapter.getItem(i);
            String header = adapter.getItemPlacementInSection(i).sectionHeader;
            // Column 1 of the adapter's cursor is read as the display name, and only the first row
            // of a section carries a header.
            rows.add((header == null ? "" : header + ":") + cursor.getString(1));
        }
        return rows;
    }

    /** The most recent one (the licence nag of the resume came before it). */
    private Intent lastStartedActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsAllContactsSortedInSections() {
        start();
        assertEquals(List.of("A:alice Adams", "Anna Avery", "B:Bob Brown", "C:Carol Clark"),
                rows());
        // getView builds a single row straight from the adapter, so no measure or layout pass is
        // needed.
        View row = fragment.getAdapter().getView(0, null, fragment.getListView());
        assertEquals("alice Adams",
                ((ContactListItemView) row).getNameTextView().getText().toString());
    }

    @Test
    public void tapOpensTheContactByItsLookupUri() {
        start();
        ListView list = fragment.getListView();
        // Empties the queue of intents started during start-up, so the next check sees only what
        // the item click launched.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the licence nag of the resume
        }
        list.performItemClick(null, 0, 0);
        assertNull("a header row is no contact", shadowOf(activity).getNextStartedActivity());
        // List positions include header views, so headerCount + 2 is adapter index 2, and in the
        // sorted order alice, Anna, Bob that index is Bob Brown.
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        Intent intent = lastStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        assertTrue(uri.toString(), uri.toString().startsWith(
                ContactsContract.Contacts.CONTENT_LOOKUP_URI.toString()));
        // Querying the lookup URI that was launched must lead back to the tapped contact.
        try (Cursor cursor = app.getContentResolver().query(uri,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Bob Brown", cursor.getString(0));
        }
    }

    @Test
    public void searchFromTheToolbarNarrowsTheList() {
        start();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("an", false);
        idle();
        // Of the four names, only "Anna Avery" contains "an" when case is ignored.
        assertEquals(List.of("Anna Avery"), names());
        View header = activity.findViewById(R.id.txt_empty);
        // While there are matches, the container of the empty-state text is not shown.
        assertFalse(((View) header.getParent()).isShown());

        ((SearchView) search.getActionView()).setQuery("zz", false);
        idle();
        assertEquals(List.of(), names());
        // With no match for "zz", the container shows the no-results text and becomes visible.
        assertEquals(app.getString(R.string.commonui_remote_search_no_results),
                ((TextView) header).getText().toString());
        assertTrue(((View) header.getParent()).getVisibility() == View.VISIBLE);

        // Collapsing the search view clears the query, and all four contacts return.
        search.collapseActionView();
        idle();
        assertEquals(4, names().size());
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (String row : rows()) {
            // indexOf returns -1 when a row has no header, so -1 + 1 = 0 keeps the whole row;
            // "A:alice Adams" becomes "alice Adams".
            names.add(row.substring(row.indexOf(':') + 1));
        }
        return names;
    }

    @Test
    public void withoutProfileTheHeaderStartsTheProfileEditor() {
        start();
        // With no profile stored, the header shows a button that starts a contact insert flagged
        // with newLocalProfile.
        View button = fragment.getView().findViewById(R.id.user_profile_button);
        assertTrue(button.isShown());
        button.performClick();
        Intent intent = lastStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, intent.getData());
        assertTrue(intent.getBooleanExtra("newLocalProfile", false));
    }

    @Test
    public void accountFilterDecidesWhichContactsShowUntilItsAccountGoes() throws Exception {
        // Reset before the account is added and the activity is built, so the filter manager
        // starts fresh for this test.
        DefaultContactListFilterManagerTest.resetSingletons();
        Account work = new Account("work", "com.example");
        shadowOf(AccountManager.get(app)).addAccount(work);
        start();
        // Delivers the filter screen's result directly; its extras name the "work" account, so
        // only Anna Avery and Carol Clark remain.
        fragment.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("filterType", 0)
                .putExtra("accountName", "work").putExtra("accountType", "com.example"));
        idle();
        assertEquals(List.of("Anna Avery", "Carol Clark"), names());

        AccountManager.get(app).removeAccountExplicitly(work);
        // Once the account is removed, a full stop-and-restart cycle leads the list to drop the
        // stale filter, show all four contacts and store the fallback.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(4, names().size());
        assertEquals("all accounts is stored", -2, ContactListFilter.restoreDefaultPreferences(
                PreferenceManager.getDefaultSharedPreferences(app)).filterType);
    }

    @Test
    public void profileRowComesFirstUnderItsOwnSectionAndHidesTheOffer() {
        ContentValues values = new ContentValues();
        // The profile raw contact is inserted with empty values through the profile URI, and its
        // name row goes through the profile's "data" path.
        long rawId = ContentUris.parseId(app.getContentResolver().insert(
                ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, values));
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, "Zed Owner");
        app.getContentResolver().insert(ContactsContract.Profile.CONTENT_URI.buildUpon()
                .appendPath("data").build(), values);
        start();
        // The profile gets its own titled section ahead of the alphabetical ones, and its presence
        // hides the create-profile button.
        assertEquals(List.of(app.getString(R.string.list_profile_title) + ":Zed Owner",
                "A:alice Adams", "Anna Avery", "B:Bob Brown", "C:Carol Clark"), rows());
        assertFalse(fragment.getView().findViewById(R.id.user_profile_button).isShown());
    }

    @Test
    public void rowsShowTheContactPhotoOrElseALetterTile() {
        long rawId = addContact("Dora Dean", "home");
        // An 8-by-8 bitmap is compressed to PNG bytes and stored as Dora's photo data row.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        values.put(Photo.PHOTO, png.toByteArray());
        app.getContentResolver().insert(Data.CONTENT_URI, values);
        start();
        ListView list = fragment.getListView();
        // Sorted, the names run alice, Anna, Bob, Carol, Dora, so Dora is adapter index 4 and Bob
        // is index 2.
        ContactListItemView dora = (ContactListItemView) fragment.getAdapter().getView(4, null, list);
        ContactListItemView bob = (ContactListItemView) fragment.getAdapter().getView(2, null, list);
        assertEquals("Dora Dean", dora.getNameTextView().getText().toString());
        assertTrue(dora.getPhotoView().getDrawable() instanceof BitmapDrawable);
        // A contact with no photo row gets a letter tile instead of a bitmap.
        assertTrue(bob.getPhotoView().getDrawable() instanceof LetterTileDrawable);
    }
}
