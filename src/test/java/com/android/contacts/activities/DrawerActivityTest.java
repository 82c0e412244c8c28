package com.android.contacts.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The main screen's own parts: the Groups tab and the floating button. */
@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DrawerActivity activity;

    @Before
    public void setUp() throws Exception {
        AccountTypeManagerTest.resetSingleton();
        // Runs AsyncTask background work on the calling thread, so loads finish without a real
        // worker thread; their posted results still need idle() to be delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        // Without READ_CONTACTS the activity finishes and hands over to the permission screen
        // (shown in SplashActivityTest), so the screens tested here would never appear.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    }

    private void start() {
        activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        idle();
        // Drops intents started during setup, such as the licence nag, so a later
        // getNextStartedActivity returns only what a click launched.
        shadowOf(activity).clearNextStartedActivities();
    }

    private static void idle() {
        // Idling is repeated a fixed five times so that work queued as a result of an earlier
        // round also runs before the assertions.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theGroupsTabListsTheGroupsWhenShownAndOpensATappedOne() {
        Account work = new Account("ann@work.example", "com.example.work");
        shadowOf(AccountManager.get(app)).addAccount(work);
        ContentValues values = new ContentValues();
        values.put(Groups.ACCOUNT_NAME, work.name);
        values.put(Groups.ACCOUNT_TYPE, work.type);
        values.put(Groups.TITLE, "Team");
        long team = ContentUris.parseId(app.getContentResolver().insert(Groups.CONTENT_URI, values));
        start();
        RecyclerView cards = activity.findViewById(R.id.groups_content).findViewById(R.id.my_recycler_view);
        // The Groups list is filled only once its tab is shown, so the recycler has no children
        // while the Contacts tab is selected.
        assertEquals("nothing loads while the Contacts tab shows", 0, cards.getChildCount());

        // The pager header's first child holds one view per tab; index 1 is the Groups tab, as the
        // next assertion checks by its text.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.view_pager_header)).getChildAt(0);
        assertEquals("Groups", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        idle();

        // Each card in the outer recycler holds its own nested recycler of groups; the only
        // account added yields the first card.
        RecyclerView groups = cards.getChildAt(0).findViewById(R.id.groups);
        // The title may be wrapped in U+200E left-to-right marks, so they are stripped before the
        // comparison with the inserted title.
        assertEquals("Team", ((TextView) groups.getChildAt(0).findViewById(R.id.group_title)).getText()
                .toString().replace("\u200e", ""));
        groups.getChildAt(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The expected URI rebuilds the group's content URI from the row id that the insert
        // returned.
        assertEquals(ContentUris.withAppendedId(Groups.CONTENT_URI, team), view.getData());
    }

    @Test
    public void withNoAccountTheGroupsTabOffersToAddOne() {
        start();
        // Showing the offer must not come from the activity creating an account on its own.
        assertEquals("opening the main screen adds no account", 0,
                AccountManager.get(app).getAccounts().length);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.view_pager_header)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        idle();
        // With no account, the Groups tab shows the add-accounts panel instead of cards, and its
        // button opens the system add-account settings screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_accounts).getVisibility());
        activity.findViewById(R.id.add_account_button).performClick();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theFloatingButtonStartsTheEditorsInsertIntent() {
        start();
        activity.findViewById(R.id.floating_action_button).performClick();
        Intent insert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
    }
}
