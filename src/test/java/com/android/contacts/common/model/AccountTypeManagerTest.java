/*
 * Tests the AccountTypeManager singleton's account list as Robolectric's AccountManager shadow
 * gains and loses an account. setUp nulls the static instance by reflection, and
 * DefaultContactListFilterManagerTest calls the same helper. Account changes reach the manager
 * through the main looper, so each change is followed by idling it before the list or the observer
 * count is read. names reduces a list to its account names so the order can be compared as one
 * string.
 */
package com.android.contacts.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.provider.ContactsContract;


import com.android.contacts.common.model.account.AccountWithDataSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class AccountTypeManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Account added by both tests, alongside the PHONE entry the list starts with.
     */
    private final Account work = new Account("ann@work.example", "com.example.work");

    /** A new process starts without the singleton of the last test. */
    public static void resetSingleton() throws Exception {
        java.lang.reflect.Field f = AccountTypeManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetSingleton();
    }

    /**
     * Keeps list order, so the string comparisons check order as well as content.
     */
    private static List<String> names(List<AccountWithDataSet> accounts) {
        final List<String> names = new ArrayList<>();
        for (AccountWithDataSet account : accounts) {
            names.add(account.name);
        }
        return names;
    }

    @Test
    public void accountListFollowsAccountManager() {
        final AccountTypeManager manager = AccountTypeManager.getInstance(app);
        final List<Object> updates = new ArrayList<>();
        manager.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                updates.add(o);
            }
        });
        // Before any account is added, the list holds only the entry named PHONE.
        assertEquals("[PHONE]", names(manager.getAccounts(false)).toString());

        shadowOf(AccountManager.get(app)).addAccount(work);
        // After the looper runs, the new account follows PHONE and the observer has been told
        // once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[PHONE, ann@work.example]", names(manager.getAccounts(false)).toString());
        assertEquals(1, updates.size());
        final AccountWithDataSet found = manager.findAccount(work.name, work.type);
        // Passing true limits the check to writable accounts, which this account belongs to
        // because no sync adapter is registered.
        assertTrue(manager.contains(found, true));
        assertTrue(found.hasDisplayInfo());

        // Removal is a second change: findAccount returns null and the observer count reaches 2.
        AccountManager.get(app).removeAccountExplicitly(work);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(manager.findAccount(work.name, work.type));
        assertEquals(2, updates.size());

        // A reload that yields the same list sends no update, so observers only hear of real
        // changes.
        manager.reload();
        assertEquals("an unchanged list tells nobody", 2, updates.size());
    }

    @Test
    public void readOnlySyncAdapterKeepsAccountOutOfWritableList() {
        // Registers a contacts sync adapter for the work type whose supportsUploading argument is
        // false. With an authenticator and an account of that type, the account is in the full
        // list but not the writable one.
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[] {
                new SyncAdapterType(ContactsContract.AUTHORITY, work.type, false, false)});
        shadowOf(AccountManager.get(app)).addAuthenticator(work.type);
        shadowOf(AccountManager.get(app)).addAccount(work);
        // The manager is created after the shadows are set up, so its first load already sees the
        // account without idling.
        final AccountTypeManager manager = AccountTypeManager.getInstance(app);

        final AccountWithDataSet found = manager.findAccount(work.name, work.type);
        assertTrue(manager.contains(found, false));
        assertFalse(manager.contains(found, true));
        // The writable list still starts with PHONE.
        assertEquals("PHONE", manager.getAccounts(true).get(0).name);
        // A type Android knows no authenticator for is still described, by its own name.
        assertEquals("org.unknown",
                manager.getAccountType("org.unknown", null).getDisplayLabel(app).toString());
    }
}
