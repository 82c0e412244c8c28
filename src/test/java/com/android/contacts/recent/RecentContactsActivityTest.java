/*
 * Drives RecentContactsActivity under Robolectric against a ContactsProviderStandIn and two
 * AnalyticsProviderStandIn instances, one for the personal profile and one under the work
 * profile's user-prefixed authority. Each test seeds rows through record and addContact, then
 * start builds the activity and idle drains the main looper so loads are delivered before any
 * assertion. The helpers read back what the two tab lists show: addresses walks the adapter's
 * cursors, row binds a fresh item view, and tapIcon clicks an action icon and lets the result
 * settle. Together the tests cover ordering across profiles, photos and badges, search, banning
 * and unbanning, a failing load, and a missing provider or permission.
 */
package com.android.contacts.recent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.UserInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.contacts.common.avatar.LetterTileDrawable;
import com.garrobex.analytics.provider.AnalyticsContract;
import com.garrobex.common.ui.list.ListFragment2;
import com.garrobex.common.ui.search.SearchFragment;
import com.garrobex.contacts.R;
import com.garrobex.runtimepermissions.PermissionRequestActivity;
import com.garrobex.stubs.AnalyticsProviderStandIn;
import com.garrobex.stubs.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUserManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentContactsActivityTest {
    /**
     * The user id 10 prefix matches the managed profile that recordAll adds, so rows inserted
     * under this authority are the work profile's rows.
     */
    private static final String WORK = "10@" + AnalyticsContract.AUTHORITY;
    private Application app;
    private RecentContactsActivity activity;
    private long alice;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs AsyncTask work inline on the posting thread, so loads finish during the looper
        // drains instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The contacts provider and the read permission must be in place before addContact inserts
        // through the resolver, so every test starts with alice as a contact that has a photo.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        alice = addContact("Alice Adams", "alice@example.com");
    }

    /** Records the address in the analytics stand-in of the authority. */
    private void record(String authority, long personId, String name, String address, long when,
            boolean banned) {
        // banned is stored as 1 or 0, and person_id links the row to a contact, with 0 used for an
        // address that has no contact.
        ContentValues values = new ContentValues();
        values.put("person_id", personId);
        values.put("display_name", name);
        values.put("address", address);
        values.put("last_contacted", when);
        values.put("banned", banned ? 1 : 0);
        app.getContentResolver().insert(Uri.parse("content://" + authority + "/recent"), values);
    }

    /** A contact with an e-mail address and a photo; returns its contact id. */
    private long addContact(String name, String email) {
        ContentResolver resolver = app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, "home");
        values.put(RawContacts.ACCOUNT_TYPE, "com.example");
        // The raw contact id comes from the inserted URI; the contact id is read back at the end
        // because record stores that id, not the raw one, as person_id.
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
        // An 8 by 8 PNG is enough for the row to get a BitmapDrawable instead of a letter tile.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues[] rows = {new ContentValues(), new ContentValues(), new ContentValues()};
        rows[0].put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        rows[0].put(StructuredName.DISPLAY_NAME, name);
        rows[1].put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
        rows[1].put(Email.ADDRESS, email);
        rows[2].put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
        rows[2].put(Photo.PHOTO, png.toByteArray());
        // The name, e-mail and photo rows all attach to the same raw contact, and a null e-mail is
        // stored as given.
        for (ContentValues row : rows) {
            row.put(Data.RAW_CONTACT_ID, rawId);
            resolver.insert(Data.CONTENT_URI, row);
        }
        // Queries the raw contact to learn which aggregate contact it was joined to.
        Cursor c = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId),
                new String[] {RawContacts.CONTACT_ID}, null, null, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** Personal: alice (a contact), bob; work: carol; banned: dave, erin. */
    private void recordAll() {
        // Each authority gets its own provider instance, so personal and work rows are kept apart.
        Robolectric.setupContentProvider(AnalyticsProviderStandIn.class, AnalyticsContract.AUTHORITY);
        Robolectric.setupContentProvider(AnalyticsProviderStandIn.class, WORK);
        UserManager um = app.getSystemService(UserManager.class);
        // Profile 10 is added under user 0 as managed, running and unlocked, so the activity reads
        // the work authority as well.
        shadowOf(um).addProfile(0, 10, "Work", UserInfo.FLAG_MANAGED_PROFILE);
        shadowOf(um).setUserState(UserHandle.of(10), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
        // Worked order by last_contacted: the unbanned rows sort bob 3000, carol 2000, alice 1000,
        // and the banned rows sort erin 4000, dave 500.
        record(AnalyticsContract.AUTHORITY, alice, "Alice Adams", "alice@example.com", 1000, false);
        record(AnalyticsContract.AUTHORITY, 0, "Bob", "bob@mail.org", 3000, false);
        record(WORK, 0, "Carol", "carol@work.com", 2000, false);
        record(AnalyticsContract.AUTHORITY, 0, "Dave", "dave@mail.org", 500, true);
        record(AnalyticsContract.AUTHORITY, 0, "Erin", "erin@mail.org", 4000, true);
    }

    private void start() {
        // setup takes the activity through create, start and resume before the loaders are
        // drained.
        activity = Robolectric.buildActivity(RecentContactsActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        // Five passes give work posted during one pass, such as a reload queued by an earlier
        // delivery, room to run before the caller asserts.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ListView list(String tag) {
        // Both tabs are ListFragment2 instances, found by tag in the platform fragment manager.
        return ((ListFragment2) activity.getFragmentManager().findFragmentByTag(tag)).getListView();
    }

    private ListView recent() {
        return list("recent-contacts-list-fragment-tag");
    }

    private ListView banned() {
        return list("banned-contacts-list-fragment-tag");
    }

    private static List<String> addresses(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is the cursor moved to that position, so the list order is the
            // loader's sort order.
            Cursor cursor = (Cursor) list.getAdapter().getItem(i);
            rows.add(cursor.getString(cursor.getColumnIndex("address")));
        }
        return rows;
    }

    private static RecentContactItemView row(ListView list, int position) {
        // A null convertView makes the adapter inflate and bind a new row, just as the list would
        // for that position.
        return (RecentContactItemView) list.getAdapter().getView(position, null, list);
    }

    private static boolean showsCorpBadge(RecentContactItemView row) {
        // Only direct children are checked, and the badge counts only when it is visible and was
        // created from ic_corp_icon.
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof ImageView && child.getVisibility() == View.VISIBLE
                    && shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId()
                            == R.drawable.ic_corp_icon) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tabsListTheirRowsNewestFirstOverTheProfilesWithNameAddressAndPhoto() {
        recordAll();
        // A contact with no address and no recorded row must not reach either list.
        addContact("No Address", null);
        start();
        assertEquals(Arrays.asList("bob@mail.org", "carol@work.com", "alice@example.com"),
                addresses(recent()));
        assertEquals(Arrays.asList("erin@mail.org", "dave@mail.org"), addresses(banned()));
        // Row 2 is alice, the only row whose person_id points at a contact, so it shows the
        // contact's name, address and photo. Bob in row 0 has no contact and falls back to a
        // letter tile.
        RecentContactItemView aliceRow = row(recent(), 2);
        assertEquals("Alice Adams", aliceRow.getNameTextView().getText().toString());
        assertEquals("alice@example.com", aliceRow.getDataView().getText().toString());
        assertTrue(aliceRow.getPhotoView().getDrawable() instanceof BitmapDrawable);
        assertTrue(row(recent(), 0).getPhotoView().getDrawable() instanceof LetterTileDrawable);
        // Carol in row 1 comes from the work profile and carries the corp badge; bob does not.
        assertTrue(showsCorpBadge(row(recent(), 1)));
        assertFalse(showsCorpBadge(row(recent(), 0)));

        // A row laid out at an offset in its list keeps its icon inside it.
        RecentContactItemView bobRow = row(recent(), 0);
        // Measured 480 px wide and laid out from left 40 to 520, the icon's right edge must be 480
        // minus the right padding in row coordinates, not 520 minus it, so the row's own offset
        // must not leak into its children.
        bobRow.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bobRow.layout(40, 0, 520, bobRow.getMeasuredHeight());
        assertEquals(480 - bobRow.getPaddingRight(), bobRow.findViewById(
                R.id.recent_contact_list_item_action_icon_blacklist).getRight());
    }

    /** The analytics provider of a profile whose rows cannot be watched. */
    public static class UnwatchableAnalytics extends AnalyticsProviderStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String order) {
            // The query itself succeeds; only registering an observer on the result throws, which
            // the loader meets after building its merged cursor.
            return new CursorWrapper(super.query(uri, projection, selection, args, order)) {
                @Override
                public void registerContentObserver(ContentObserver observer) {
                    throw new IllegalStateException("The provider went away");
                }
            };
        }
    }

    @Test
    public void aLoadThatFailsAfterMergingGivesNoCursor() {
        Robolectric.setupContentProvider(UnwatchableAnalytics.class, AnalyticsContract.AUTHORITY);
        // The loader runs directly on the calling thread with no projection, selection or
        // arguments, sorted newest first. The thrown error must end in a null result rather than
        // escape.
        assertNull(new RecentContactsLoader(app, AnalyticsContract.Uris.RECENT_URI, null, null,
                null, "last_contacted DESC").loadInBackground());
    }

    @Test
    public void typingNarrowsTheCurrentTabByEmailAndBackClearsIt() {
        recordAll();
        start();
        // A key typed on the activity opens search with that character as the query.
        activity.onKeyDown(KeyEvent.KEYCODE_B, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        SearchView search = (SearchView) ((ViewGroup) activity.findViewById(R.id.search)).getChildAt(0);
        assertEquals("b", search.getQuery().toString());
        // Advancing the clock one second lets any delayed filtering posted by the query run before
        // the lists are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        assertEquals(Arrays.asList("bob@mail.org"), addresses(recent()));
        // The Banned tab keeps both rows even though neither erin nor dave contains b, so only the
        // current tab is filtered.
        assertEquals(2, banned().getAdapter().getCount());
        // The first Back closes search, which restores all three recent rows and hides the search
        // container without finishing the activity.
        activity.onBackPressed();
        idle();
        assertEquals(3, addresses(recent()).size());
        assertEquals(View.GONE, activity.findViewById(R.id.search_container).getVisibility());
        assertFalse(activity.isFinishing());

        // Tapping the Banned tab shows its page and leaves search.
        activity.onKeyDown(KeyEvent.KEYCODE_B, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        // The header's first child holds the tab views, and index 1 is the Banned tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.view_pager_header)).getChildAt(0);
        assertEquals("Banned", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.tab_pager)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertEquals(View.GONE, activity.findViewById(R.id.search_container).getVisibility());
    }

    @Test
    public void theSearchAsAKeyListenerTypesEachCharacterOnce() {
        start();
        SearchFragment fragment = (SearchFragment) activity.getFragmentManager()
                .findFragmentByTag("search-fragment-tag");
        View field = activity.findViewById(R.id.search_container);
        // Sends down and then up for B and for left shift. The query must end as a single b, so
        // the up events and the shift key add nothing.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            fragment.onKey(field, KeyEvent.KEYCODE_B, new KeyEvent(action, KeyEvent.KEYCODE_B));
            fragment.onKey(field, KeyEvent.KEYCODE_SHIFT_LEFT,
                    new KeyEvent(action, KeyEvent.KEYCODE_SHIFT_LEFT));
        }
        SearchView search = (SearchView) ((ViewGroup) activity.findViewById(R.id.search)).getChildAt(0);
        assertEquals("b", search.getQuery().toString());
    }

    /** Taps the action icon of the row, as it is bound in the list. */
    private static void tapIcon(ListView list, int position, int iconId) {
        // The click goes to the icon of a freshly bound row, then the looper is drained so the
        // toast and the reload happen.
        row(list, position).findViewById(iconId).performClick();
        idle();
    }

    @Test
    public void onlyTheRowsIconBansARecentAddress() {
        recordAll();
        start();
        // Clicking the row itself must neither ban it nor show a toast.
        recent().performItemClick(null, 0, 0);
        idle();
        assertEquals(3, addresses(recent()).size());
        assertEquals(0, ShadowToast.shownToastCount());
        // Banning bob from row 0 moves him to the banned tab, which then sorts erin 4000, bob
        // 3000, dave 500.
        tapIcon(recent(), 0, R.id.recent_contact_list_item_action_icon_blacklist);
        assertEquals("Added to banned list", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("carol@work.com", "alice@example.com"), addresses(recent()));
        assertEquals(Arrays.asList("erin@mail.org", "bob@mail.org", "dave@mail.org"),
                addresses(banned()));
    }

    @Test
    public void aWorkProfileRowIsBannedAndUnbannedInItsProfile() {
        recordAll();
        start();
        // Row 1 is carol from the work profile, and her 2000 timestamp places her between erin at
        // 4000 and dave at 500.
        tapIcon(recent(), 1, R.id.recent_contact_list_item_action_icon_blacklist);
        assertEquals("Added to banned list", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("erin@mail.org", "carol@work.com", "dave@mail.org"),
                addresses(banned()));
        // Banned row 1 is carol again. Unbanning her restores the first recent order, so the
        // change was written back to the work authority.
        tapIcon(banned(), 1, R.id.recent_contact_list_item_action_icon_whitelist);
        assertEquals("Removed from banned list", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("bob@mail.org", "carol@work.com", "alice@example.com"),
                addresses(recent()));
    }

    @Test
    public void unbanningMovesTheAddressBackToRecent() {
        recordAll();
        start();
        // Banned row 1 is dave at 500; back in recent he is the oldest of four rows and so sorts
        // last, at index 3.
        tapIcon(banned(), 1, R.id.recent_contact_list_item_action_icon_whitelist);
        assertEquals("Removed from banned list", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("erin@mail.org"), addresses(banned()));
        assertEquals("dave@mail.org", addresses(recent()).get(3));
    }

    @Test
    public void anAddressThatCannotBeUnbannedGivesTheFailureToast() {
        recordAll();
        start();
        // Another app unbans erin; the list has not reloaded yet.
        ContentValues values = new ContentValues();
        values.put("banned", 0);
        // Writing through BANNED_URI without draining the looper leaves erin showing in banned row
        // 0, so the tap targets a row that is no longer banned.
        app.getContentResolver().update(AnalyticsContract.Uris.BANNED_URI, values, "address=?",
                new String[] {"erin@mail.org"});
        tapIcon(banned(), 0, R.id.recent_contact_list_item_action_icon_whitelist);
        assertEquals("Unable to remove from banned list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheAnalyticsProviderBothTabsShowTheEmptyLabel() {
        // No analytics provider is registered here, so both loads come back empty.
        start();
        assertEquals(0, recent().getAdapter().getCount());
        assertEquals(0, banned().getAdapter().getCount());
        assertEquals(View.VISIBLE, recent().getEmptyView().getVisibility());
    }

    @Test
    public void withoutTheContactsPermissionRowsShowLetterTilesAndThePermissionIsAsked() {
        // Denying READ_CONTACTS before start still lists the analytics rows, but contact photos
        // cannot be loaded.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        recordAll();
        start();
        assertEquals(3, recent().getAdapter().getCount());
        // Alice in row 2 falls back to a letter tile.
        assertTrue(row(recent(), 2).getPhotoView().getDrawable() instanceof LetterTileDrawable);
        boolean asked = false;
        // Drains every started intent; any one aimed at PermissionRequestActivity counts as the
        // permission being asked.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            asked |= intent.getComponent() != null && intent.getComponent().getClassName()
                    .equals(PermissionRequestActivity.class.getName());
        }
        assertTrue(asked);
    }
}
