/*
 * Drives the main contact list's selection mode from end to end under Robolectric. setUp fills the
 * contacts provider with four named raw contacts, starts DrawerActivity and takes the list
 * fragment tagged "contacts". The select helper starts a selection with a long press and adds rows
 * by clicking them. chooseInMode fires a menu action and returns the confirmation dialog it shows,
 * and runStartedService runs the intent the list sent to ContactSaveService by hand. AsyncTasks
 * run inline and the main looper is drained after every step, so each assertion sees the list as
 * reloaded from the provider.
 */
package com.android.contacts.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.contacts.ContactSaveService;
import com.android.contacts.activities.DrawerActivity;
import com.garrobex.contacts.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Selection mode of the main list: delete and join the ticked contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactBrowseSelectionTest {
    private Application app;
    private ActivityController<DrawerActivity> controller;
    private ContactBrowseFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Running AsyncTasks on the calling thread makes list loads finish inside the looper
        // drains; without it, idle could return before the rows arrive and every count below would
        // be off.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(com.garrobex.stubs.ContactsProviderStandIn.class,
                ContactsContract.AUTHORITY);
        // Read, write and account permissions are granted before the activity starts, so the list
        // loads its rows instead of asking for access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        // Each name gets its own raw contact, so the list holds four contacts; the delete test
        // relies on Carol Clark being at position 2, the one row it leaves unticked.
        for (String name : new String[] {"Anna Avery", "Bob Brown", "Carol Clark", "Dan Dent"}) {
            ContentValues values = new ContentValues();
            values.put(RawContacts.ACCOUNT_NAME, "home");
            values.put(RawContacts.ACCOUNT_TYPE, "com.example");
            // The new raw contact's id is parsed from the returned URI so that the name row can be
            // attached to it, which gives the contact its display name.
            long rawId = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, values));
            values.clear();
            values.put(Data.RAW_CONTACT_ID, rawId);
            values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            values.put(StructuredName.DISPLAY_NAME, name);
            app.getContentResolver().insert(Data.CONTENT_URI, values);
        }
        controller = Robolectric.buildActivity(DrawerActivity.class).setup();
        fragment = (ContactBrowseFragment) controller.get().getFragmentManager()
                .findFragmentByTag("contacts");
        idle();
    }

    /**
     * A single drain is not always enough, because work run in one pass (loader results, fragment
     * transactions, dialog shows) can post more work; five passes are assumed to cover these
     * chains.
     */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Long-presses the first given row, then taps the others, as a user selects. */
    private ActionMode select(int... rows) {
        ListView list = fragment.getListView();
        // Adapter positions become list positions by adding the header count; the child index then
        // subtracts the first visible position, because getChildAt counts only the views on
        // screen.
        int first = list.getHeaderViewsCount() + rows[0];
        // performLongPress is not public on ListView, so it is called by reflection; the row id
        // passed is 0.
        ReflectionHelpers.callInstanceMethod(list, "performLongPress",
                ClassParameter.from(View.class, list.getChildAt(first - list.getFirstVisiblePosition())),
                ClassParameter.from(int.class, first), ClassParameter.from(long.class, 0L));
        for (int i = 1; i < rows.length; i++) {
            list.performItemClick(null, list.getHeaderViewsCount() + rows[i], 0);
        }
        idle();
        // The list's private mChoiceActionMode is returned, so callers get the mode that started,
        // or null when the list refused to start one.
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    private AlertDialog chooseInMode(ActionMode mode, int itemId, String dialogTag) {
        mode.getMenu().performIdentifierAction(itemId, 0);
        idle();
        DialogFragment dialog = (DialogFragment) fragment.getFragmentManager()
                .findFragmentByTag(dialogTag);
        return (AlertDialog) dialog.getDialog();
    }

    /** Runs the service the list started, as the system would. */
    private void runStartedService() {
        // getNextStartedService consumes the recorded intent, so each call handles the next start;
        // the assert fails the test when nothing was started.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        ContactSaveService service = Robolectric.buildService(ContactSaveService.class, intent)
                .create().get();
        // onHandleIntent is invoked directly so the save work finishes on this thread before the
        // looper is drained and the list reloads.
        ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ClassParameter.from(Intent.class, intent));
        idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fragment.getAdapter().getCount(); i++) {
            // Column 1 of each adapter row's cursor holds the contact's display name.
            names.add(((Cursor) fragment.getAdapter().getItem(i)).getString(1));
        }
        return names;
    }

    private int providerCount(android.net.Uri uri) {
        // The cursor is closed by try-with-resources; the result is the count of every row under
        // the URI.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void deletingThreeSelectedContactsAfterConfirming() {
        // The floating buttons' container is kept so its visibility can be checked while the mode
        // is on and again after it ends.
        View fabs = controller.get().findViewById(R.id.floating_action_button_container);
        ActionMode mode = select(0, 1, 3);
        // The mode's title is the selected-count string with its %d replaced by the number ticked,
        // here 3.
        assertEquals(app.getString(R.string.CABSelectedMulitpleContactCount).replace("%d", "3"),
                ((TextView) mode.getCustomView()).getText().toString());
        assertEquals(View.INVISIBLE, fabs.getVisibility());

        chooseInMode(mode, R.id.action_CAB_delete, "deleteSelectedContacts")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Nothing is deleted until the dialog is confirmed and the started service runs; then only
        // the unticked contact is left in the list and in the provider, and the buttons show
        // again.
        runStartedService();

        assertEquals(List.of("Carol Clark"), names());
        assertEquals(1, providerCount(ContactsContract.Contacts.CONTENT_URI));
        assertEquals(View.VISIBLE, fabs.getVisibility());
    }

    @Test
    public void joiningTwoSelectedContactsLeavesOneWithBothRawContacts() {
        ActionMode mode = select(1, 2);
        chooseInMode(mode, R.id.action_CAB_join, "joinSelectedContacts")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        runStartedService();

        // Joining rows 1 and 2 leaves three contacts out of four, both in the list and in the
        // provider.
        assertEquals(3, names().size());
        assertEquals(3, providerCount(ContactsContract.Contacts.CONTENT_URI));
        // The service answers with an activity intent whose action is joinCompleted and whose data
        // URI ends in the joined contact's id; that contact must now own both raw contacts.
        Intent callback = shadowOf(app).getNextStartedActivity();
        assertEquals("joinCompleted", callback.getAction());
        long joined = ContentUris.parseId(callback.getData());
        try (Cursor cursor = app.getContentResolver().query(RawContacts.CONTENT_URI, null,
                RawContacts.CONTACT_ID + "=?", new String[] {String.valueOf(joined)}, null)) {
            assertEquals(2, cursor.getCount());
        }

        // Until the host hands on the callback, no new selection starts; afterwards one does.
        assertNull(select(0));
        // A refused selection shows the in-progress toast instead.
        assertEquals(app.getString(R.string.CABActionInProgress), ShadowToast.getTextOfLatestToast());
        // Handing the callback intent to the activity ends the pending join, after which a long
        // press starts a mode again.
        controller.newIntent(callback);
        idle();
        assertNotNull(select(0));
    }

    @Test
    public void cancellingEitherDialogChangesNothing() {
        // Both menu actions are tried in turn on the same mode, and each dialog is cancelled.
        ActionMode mode = select(0, 1);
        for (Object[] choice : new Object[][] {{R.id.action_CAB_delete, "deleteSelectedContacts"},
                {R.id.action_CAB_join, "joinSelectedContacts"}}) {
            AlertDialog dialog = chooseInMode(mode, (Integer) choice[0], (String) choice[1]);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            // A dialog counts as dismissed when its fragment is gone or its window is no longer
            // showing.
            assertTrue(((DialogFragment) fragment.getFragmentManager()
                    .findFragmentByTag((String) choice[1])) == null || !dialog.isShowing());
        }
        // No service was started, all four rows remain and both ticks are kept, so cancelling
        // leaves the selection as it was.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(4, names().size());
        assertEquals(2, fragment.getAdapter().getSelectedCount());
    }

    @Test
    public void aJoinWhoseContactWentMeanwhileJoinsNothingButStillCallsBack() {
        ActionMode mode = select(0, 1);
        // The first ticked contact's id is taken before confirming; that contact is deleted after
        // the service was started but before it runs.
        long gone = fragment.getAdapter().getSelectedContactIds()[0];
        chooseInMode(mode, R.id.action_CAB_join, "joinSelectedContacts")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        app.getContentResolver().delete(
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, gone), null, null);
        runStartedService();

        // With one side gone, nothing is joined: three contacts remain, four less the deleted one.
        // The callback has no data URI, yet handing it on still lets a new selection start.
        assertEquals(3, providerCount(ContactsContract.Contacts.CONTENT_URI));
        Intent callback = shadowOf(app).getNextStartedActivity();
        assertNull(callback.getData());
        controller.newIntent(callback);
        assertNotNull(select(0));
    }
}
