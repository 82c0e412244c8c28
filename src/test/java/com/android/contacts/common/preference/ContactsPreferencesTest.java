/*
 * Tests ContactsPreferences against the app's shared preferences. Sort order, display order and
 * each account's ticked state, once written by one instance, must be read back by a new instance.
 * The second test plants an unreadable value under the key that holds the account entries, then
 * checks that removeInactiveKeys drops the entry of an account the current instance never looked
 * up.
 */
package com.android.contacts.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.android.contacts.common.model.account.AccountWithDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactsPreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two accounts that differ only in name and type, so each keeps its own ticked entry.
     */
    private final AccountWithDataSet work =
            new AccountWithDataSet("ann@work.example", "com.example.work", null, 0, 0, "Ann", 0);
    private final AccountWithDataSet home =
            new AccountWithDataSet("ann@home.example", "com.example.home", null, 0, 0, "Ann", 0);

    @Test
    public void keepsOrdersAndTickedAccounts() {
        final ContactsPreferences prefs = new ContactsPreferences(app);
        // Both orders read 1 when nothing is stored.
        assertEquals(1, prefs.getSortOrder());
        assertEquals(1, prefs.getDisplayOrder());
        assertTrue("nothing stored: every account is ticked", prefs.isAccountChecked(work));

        prefs.setSortOrder(2);
        prefs.setDisplayOrder(2);
        prefs.setAccountChecked(work, false);

        final ContactsPreferences again = new ContactsPreferences(app);
        assertEquals(2, again.getSortOrder());
        assertEquals(2, again.getDisplayOrder());
        assertFalse(again.isAccountChecked(work));
        assertTrue(again.isAccountChecked(home));
        // The map of ticked accounts, under key 0, holds only home; the unticked work account is
        // left out.
        assertEquals("{0=[Pair{com.example.home ann@home.example}]}",
                again.getCheckedAccountsMap().toString());
    }

    @Test
    public void unreadableOrInactiveAccountEntries() {
        // Writes directly into the preferences file named after the package, so the constructor
        // meets a value it cannot parse.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("preferences_contacts_display", "not json").commit();
        final ContactsPreferences prefs = new ContactsPreferences(app);
        assertTrue("unreadable data reads as ticked", prefs.isAccountChecked(work));

        prefs.setAccountChecked(work, false);
        prefs.setAccountChecked(home, false);
        final ContactsPreferences next = new ContactsPreferences(app);
        assertFalse(next.isAccountChecked(home));
        // This instance has looked up only home, so removing inactive keys drops work's unticked
        // entry and a fresh instance sees work as ticked again.
        next.removeInactiveKeys();
        assertTrue("the entry of an account no longer looked up is dropped",
                new ContactsPreferences(app).isAccountChecked(work));
    }
}
