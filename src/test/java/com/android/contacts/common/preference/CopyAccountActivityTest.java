/*
 * Tests the activity that copies the contacts of a picked source account into the accounts ticked
 * as targets, using a contacts provider registered with Robolectric. contactsInWorkAccount fills
 * the provider with two raw contacts in the work account. phoneContacts reads back the names held
 * by the phone account, and tickPhoneTarget ticks the phone row among the targets; these helpers
 * are public so other tests can reuse them. setUp adds the work account through
 * DisplayOptionsPreferenceFragmentTest.addAccount, which also resets the account list, before any
 * activity is built.
 */
package com.android.contacts.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountFilters;
import com.android.contacts.common.util.FilterCountUtils;
import com.garrobex.contacts.R;
import com.garrobex.stubs.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CopyAccountActivityTest {

    /** The stand-in provider with two contacts in the work account, made as a sync adapter would. */
    public static ContentResolver contactsInWorkAccount() {
        // Registering the provider under ContactsContract.AUTHORITY routes inserts and queries
        // made through the application's resolver to it.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[] {"Ada Lovelace", "Alan Turing"}) {
            addContact(resolver, DisplayOptionsPreferenceFragmentTest.WORK.name, name);
        }
        return resolver;
    }

    /**
     * Inserts a raw contact and then its structured-name data row. A null account name leaves both
     * account columns unset, which puts the contact in the phone account that phoneContacts reads.
     * The data row links to the raw contact by the number in the last segment of the returned URI;
     * a URI ending in /3 gives id 3.
     */
    private static void addContact(ContentResolver resolver, String accountName, String name) {
        final ContentValues raw = new ContentValues();
        if (accountName != null) {
            raw.put(RawContacts.ACCOUNT_NAME, accountName);
            raw.put(RawContacts.ACCOUNT_TYPE, DisplayOptionsPreferenceFragmentTest.WORK.type);
        }
        final Uri rawUri = resolver.insert(RawContacts.CONTENT_URI, raw);
        final ContentValues data = new ContentValues();
        data.put(Data.RAW_CONTACT_ID, Long.parseLong(rawUri.getLastPathSegment()));
        data.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        data.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, data);
    }

    /** Display names of the phone account's contacts. */
    public static List<String> phoneContacts(ContentResolver resolver) {
        final List<String> names = new ArrayList<>();
        // The selection and its arguments come from FilterCountUtils for the local account name
        // and type. Sorting by primary display name makes the result compare as an alphabetical
        // list.
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts.DISPLAY_NAME_PRIMARY},
                FilterCountUtils.rawContactsSelection(AccountFilters.LOCAL_ACCOUNT_NAME, AccountFilters.LOCAL_ACCOUNT_TYPE),
                FilterCountUtils.rawContactsSelectionArgs(AccountFilters.LOCAL_ACCOUNT_NAME, AccountFilters.LOCAL_ACCOUNT_TYPE),
                RawContacts.DISPLAY_NAME_PRIMARY)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /** Ticks the phone account among the copy targets. */
    public static void tickPhoneTarget(CopyAccountActivity activity) {
        // Goes through the target rows that are currently laid out and clicks the one labelled as
        // local contacts. No target row may show the work account name on its second line.
        final RecyclerView targets = activity.findViewById(R.id.copy_targets);
        for (int i = 0; i < targets.getChildCount(); i++) {
            final TextView label = targets.getChildAt(i).findViewById(android.R.id.text1);
            assertFalse(DisplayOptionsPreferenceFragmentTest.WORK.name.equals(
                    ((TextView) targets.getChildAt(i).findViewById(android.R.id.text2)).getText().toString()));
            if (label.getText().toString().equals(activity.getString(R.string.list_filter_local_contacts))) {
                targets.getChildAt(i).performClick();
            }
        }
    }

    @Before
    public void setUp() {
        DisplayOptionsPreferenceFragmentTest.addAccount(DisplayOptionsPreferenceFragmentTest.WORK);
    }

    @Test
    public void copiesThePickedSourceAccountsContactsIntoTheTickedAccount() {
        final ContentResolver resolver = contactsInWorkAccount();
        addContact(resolver, null, "Grace Hopper");
        final CopyAccountActivity activity = Robolectric.buildActivity(CopyAccountActivity.class).setup().get();
        final ExpandableListView sources = activity.findViewById(R.id.copy_source);
        // The first source group is the phone account.
        assertEquals(activity.getString(R.string.account_phone_label),
                ((TextView) sources.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        // Group 0 has a single child once expanded. Clicking flat position 1, the row just under
        // the group, picks it, and after the looper runs the group's second line shows the work
        // account name.
        sources.expandGroup(0);
        assertEquals(1, sources.getExpandableListAdapter().getChildrenCount(0));
        sources.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DisplayOptionsPreferenceFragmentTest.WORK.name,
                ((TextView) sources.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

        tickPhoneTarget(activity);
        // With the phone account ticked, copying finishes the activity and the toast counts the
        // two work contacts. The phone account then holds them beside the one it already had, in
        // name order.
        activity.findViewById(R.id.copy_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("2 contacts copied", ShadowToast.getTextOfLatestToast());
        final List<String> copied = phoneContacts(resolver);
        assertEquals("[Ada Lovelace, Alan Turing, Grace Hopper]", copied.toString());
    }

    @Test
    public void accountListsFollowAnAccountSelectedLater() {
        // selectAccount takes a MIME-type-style string made from the account type. Once the looper
        // runs, the source list shows the work account as picked without any click.
        addContact(contactsInWorkAccount(), null, "Grace Hopper");
        final CopyAccountActivity activity = Robolectric.buildActivity(CopyAccountActivity.class).setup().get();
        final ExpandableListView sources = activity.findViewById(R.id.copy_source);
        ((AccountSelectorAdapter) sources.getExpandableListAdapter()).selectAccount(
                "vnd.android.cursor.item/vnd." + DisplayOptionsPreferenceFragmentTest.WORK.type);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DisplayOptionsPreferenceFragmentTest.WORK.name,
                ((TextView) sources.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

        final CopyAccountsAdapter targets = new CopyAccountsAdapter(activity, null, null);
        final int all = targets.getItemCount();
        // Excluding the work account from a target adapter lowers its item count by exactly one.
        targets.setExcludedAccount(AccountTypeManager.getInstance(activity).findAccount(
                DisplayOptionsPreferenceFragmentTest.WORK.name, DisplayOptionsPreferenceFragmentTest.WORK.type));
        assertEquals(all - 1, targets.getItemCount());
    }

    @Test
    public void copyingWithNoTargetTickedCopiesNothing() {
        final ContentResolver resolver = contactsInWorkAccount();
        final CopyAccountActivity activity = Robolectric.buildActivity(CopyAccountActivity.class).setup().get();
        // With no target ticked, copy still finishes the activity but leaves the phone account
        // empty.
        activity.findViewById(R.id.copy_button).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(phoneContacts(resolver).isEmpty());
    }
}
