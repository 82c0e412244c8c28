/*
 * Tests the contact-list filter manager singleton against the account list from AccountTypeManager
 * and the filter it keeps in the default shared preferences. Before each test, resetSingletons
 * nulls both singletons so that no manager from an earlier test carries over its application or
 * accounts; other test classes call it too. A new DefaultContactListFilterManager built on the
 * same app reads back what the singleton stored, the way the next start of the app would.
 */
package com.android.contacts.common.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.AccountTypeManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultContactListFilterManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Account work = new Account("ann@work.example", "com.example.work");
    /**
     * Counts onFilterChanged calls from the listener added in the first test.
     */
    private int notified;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
    }

    /** The filter manager and the account list it asks start anew with this test's app. */
    public static void resetSingletons() throws Exception {
        // Clears AccountTypeManager first, then sets ContactListFilterManager's static sInstance
        // to null by reflection, so the next getInstance builds both anew.
        AccountTypeManagerTest.resetSingleton();
        java.lang.reflect.Field f = ContactListFilterManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void filterIsKeptAndFallsBackWhenItsAccountGoes() {
        shadowOf(AccountManager.get(app)).addAccount(work);
        final ContactListFilterManager manager = ContactListFilterManager.getInstance(app);
        // With nothing stored, the filter type is -3.
        assertEquals("nothing stored: the default filter", -3, manager.getFilter().filterType);
        manager.addListener(new ContactListFilterManager.Listener() {
            @Override
            public void onFilterChanged() {
                notified++;
            }
        });

        final ContactListFilter accountFilter = AccountTypeManager.getInstance(app)
                .findAccount(work.name, work.type).toContactListFilter();
        // The second call passes an equal filter and raises no notification, so the count stays at
        // 1.
        manager.setFilter(accountFilter, true);
        manager.setFilter(accountFilter, true);
        assertEquals("an equal filter is not announced again", 1, notified);

        // The next start of the app reads the stored filter back.
        assertEquals(accountFilter, new DefaultContactListFilterManager(app).getFilter());

        // The removal reaches the account list only once the main looper runs. reloadFilter(true)
        // then drops the stored account filter for type -2, notifies a second time and stores the
        // fallback.
        AccountManager.get(app).removeAccountExplicitly(work);
        shadowOf(Looper.getMainLooper()).idle();
        manager.reloadFilter(true);
        assertEquals(-2, manager.getFilter().filterType);
        assertEquals(2, notified);
        assertEquals("the fallback is stored", -2,
                new DefaultContactListFilterManager(app).getFilter().filterType);

        // resetToDefaultFilter writes a type -3 filter back to the preferences, and getInstance
        // still returns the same object afterwards.
        manager.resetToDefaultFilter();
        assertEquals(-3, ContactListFilter.restoreDefaultPreferences(
                PreferenceManager.getDefaultSharedPreferences(app)).filterType);
        assertSame(manager, ContactListFilterManager.getInstance(app));
    }

    @Test
    public void customFilterIsReadAgainFromStoredPreferences() {
        final ContactListFilterManager manager = ContactListFilterManager.getInstance(app);
        manager.setFilter(ContactListFilter.createFilterWithType(-6), false);
        // The stored filter is replaced behind the manager's back, so reloadFilter(false) must
        // read type -2 from the preferences rather than keep the type -6 filter it holds.
        ContactListFilter.storeToPreferences(PreferenceManager.getDefaultSharedPreferences(app),
                ContactListFilter.createFilterWithType(-2));
        manager.reloadFilter(false);
        assertEquals(-2, manager.getFilter().filterType);
    }
}
