/*
 * Drives the group browse tab the way the main screen holds it: the fragment is added to a plain
 * activity while inactive, loads nothing until setActive(true), then shows one card per account,
 * each listing its groups with member counts. Groups, raw contacts and memberships are written
 * through ContactsProviderStandIn registered under the contacts authority; without it, the tab
 * shows the no-groups text. Async tasks run inline and the account type manager is reset before
 * each test, so each test sees only the accounts and rows it adds. Other tests cover a reset
 * loader, recreation, and the add-account prompt shown when there are no accounts.
 */
package com.android.contacts.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.contacts.common.model.AccountTypeManagerTest;
import com.garrobex.contacts.R;
import com.garrobex.stubs.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupBrowseListFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Account work = new Account("ann@work.example", "com.example.work");
    private ActivityController<Activity> controller;
    private Activity activity;
    private GroupBrowseListFragment fragment;

    /**
     * Runs before each test so cached account types from earlier tests are gone and async loads
     * run at once on the calling thread.
     */
    @Before
    public void setUp() throws Exception {
        AccountTypeManagerTest.resetSingleton();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Tests that skip this have no contacts provider at all, which is the case the last test
     * checks.
     */
    private void withProvider() {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
    }

    /**
     * A null account stores null name and type, which puts the group on the phone groups card;
     * returns the new group's id from the inserted URI.
     */
    private long addGroup(Account account, String title, int readOnly) {
        final ContentValues values = new ContentValues();
        values.put(Groups.ACCOUNT_NAME, account == null ? null : account.name);
        values.put(Groups.ACCOUNT_TYPE, account == null ? null : account.type);
        values.put(Groups.TITLE, title);
        values.put(Groups.GROUP_IS_READ_ONLY, readOnly);
        return ContentUris.parseId(app.getContentResolver().insert(Groups.CONTENT_URI, values));
    }

    /**
     * Inserts one raw contact in the account and one group-membership data row pointing at the
     * group, so each call adds one member; values is cleared and reused between the two inserts.
     */
    private void addMember(Account account, long groupId) {
        final ContentResolver resolver = app.getContentResolver();
        final ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_NAME, account.name);
        values.put(RawContacts.ACCOUNT_TYPE, account.type);
        final long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
        values.clear();
        values.put(Data.RAW_CONTACT_ID, rawId);
        values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
        values.put(GroupMembership.GROUP_ROW_ID, groupId);
        resolver.insert(Data.CONTENT_URI, values);
    }

    /** The tab as the main screen holds it: added while another tab shows. */
    private void showTab() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        fragment = new GroupBrowseListFragment();
        // commitNow attaches the fragment at once; setActive is not called, as for a tab that is
        // not showing.
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
    }

    /**
     * Three passes, since work run in one pass can post more work, such as a finished load leading
     * to list layout.
     */
    private static void idle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RecyclerView cards() {
        return fragment.getView().findViewById(R.id.my_recycler_view);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Each card as "name|type: group count, group count". */
    private List<String> shown() {
        final List<String> cards = new ArrayList<>();
        for (int i = 0; i < cards().getChildCount(); i++) {
            final View card = cards().getChildAt(i);
            final RecyclerView groups = card.findViewById(R.id.groups);
            final StringBuilder s = new StringBuilder(text(card, R.id.account_name) + "|"
                    + text(card, R.id.account_type) + ":");
            for (int j = 0; j < groups.getChildCount(); j++) {
                s.append(' ').append(text(groups.getChildAt(j), R.id.group_title).replace("\u200e", ""))
                        .append(' ').append(text(groups.getChildAt(j), R.id.group_member_count));
            }
            cards.add(s.toString());
        }
        return cards;
    }

    @Test
    public void switchingToTheTabListsEachAccountWithItsGroupsAndCountsUntilTheLoaderResets() {
        withProvider();
        final Account google = new Account("anna@gmail.example", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(google);
        shadowOf(AccountManager.get(app)).addAccount(work);
        // Climbing gets two members, the Google system group one, Team one, the Friends system
        // group none, and Neighbours has no account.
        final long climbing = addGroup(google, "Climbing", 0);
        addMember(google, climbing);
        addMember(google, climbing);
        addMember(google, addGroup(google, "System Group: My Contacts", 1));
        addMember(work, addGroup(work, "Team", 0));
        addGroup(work, "System Group: Friends", 1);
        addGroup(null, "Neighbours", 0);

        showTab();
        // Before setActive the loader has not started, so the list is empty.
        assertEquals("nothing loads while another tab shows", 0, cards().getChildCount());
        fragment.setActive(true);
        idle();

        assertEquals(View.GONE, fragment.getView().findViewById(R.id.add_accounts).getVisibility());
        final List<String> expected = new ArrayList<>();
        // Expected order is the phone groups card first, then the work account, then Google;
        // system groups sort by their stored title within a card, the Google "System Group: My
        // Contacts" is shown as "My contacts", and counts are worded "1 member" or "2 members".
        expected.add("Phone groups|" + app.getString(com.garrobex.contacts.common.R.string.account_phone_label)
                + ": Neighbours 0 members");
        expected.add("ann@work.example|com.example.work: System Group: Friends 0 members Team 1 member");
        expected.add("anna@gmail.example|com.google: Climbing 2 members My contacts 1 member");
        assertEquals(expected, shown());
        // Only the first card gets the list item top padding; the second card's is zero.
        assertEquals("only the first card has top padding", 0, cards().getChildAt(1).getPaddingTop());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.contactgroupslist_item_padding),
                cards().getChildAt(0).getPaddingTop());

        // Destroying loader 1 resets it, and the cards it supplied are cleared.
        fragment.getLoaderManager().destroyLoader(1);
        idle();
        assertEquals("a reset loader leaves no cards", 0, cards().getChildCount());
    }

    @Test
    public void theCardsComeBackAfterTheScreenIsRecreated() {
        withProvider();
        shadowOf(AccountManager.get(app)).addAccount(work);
        addGroup(work, "Team", 0);
        showTab();
        fragment.setActive(true);
        idle();

        // The fragment is looked up again in the recreated activity, and its cards show without
        // calling setActive on it.
        controller.recreate();
        idle();
        fragment = (GroupBrowseListFragment) controller.get().getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals("restored before any load",
                Arrays.asList("ann@work.example|com.example.work: Team 0 members"), shown());
    }

    @Test
    public void withNoAccountTheTabOffersToAddOne() {
        withProvider();
        showTab();
        final View addAccounts = fragment.getView().findViewById(R.id.add_accounts);
        assertEquals(View.VISIBLE, addAccounts.getVisibility());

        fragment.getView().findViewById(R.id.add_account_button).performClick();
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, intent.getAction());
        // The add-account intent must carry the new-document flag; the mask ignores any other
        // flags set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_DOCUMENT,
                intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }

    @Test
    public void withoutTheContactsProviderTheTabSaysNoGroups() {
        showTab();
        fragment.setActive(true);
        idle();

        assertEquals(0, cards().getChildCount());
        final TextView empty = fragment.getView().findViewById(R.id.empty);
        assertEquals(app.getString(R.string.noGroups), empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("the empty list leaves the text uncovered", 0, cards().getHeight());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
