/*
 * Checks that GravatarSetup creates a single account of its type that syncs contacts
 * automatically, on a period matching its stored interval. It also checks that setup records in
 * preferences that it is done and does not run again once that flag is set.
 */
package com.garrobex.gravatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GravatarSetupTest {

    @Test
    public void setupMakesOneSyncingAccountOnce() {
        final Context context = RuntimeEnvironment.getApplication();
        // Called twice to show that a second call adds no account.
        GravatarSetup.setupGravatarIfNeeded(context);
        GravatarSetup.setupGravatarIfNeeded(context);
        final AccountManager accounts = AccountManager.get(context);
        final Account[] gravatar = accounts.getAccountsByType("com.garrobex.gravatar");
        assertEquals(1, gravatar.length);
        assertEquals("1800", accounts.getUserData(gravatar[0], "syncinterval"));
        assertTrue(ContentResolver.getSyncAutomatically(gravatar[0], ContactsContract.AUTHORITY));
        // The periodic sync period equals the stored syncinterval value.
        assertEquals(1800L, ContentResolver.getPeriodicSyncs(gravatar[0], ContactsContract.AUTHORITY)
                .get(0).period);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("com.garrobex.gravatar.setup.complete", false));

        // With the account already present, creating it again reports false.
        assertFalse(GravatarSetup.createGravatarAccount(context));
        // Once done, a removed account is not set up again.
        accounts.removeAccountExplicitly(gravatar[0]);
        GravatarSetup.setupGravatarIfNeeded(context);
        assertFalse(GravatarSetup.hasGravatarAccount(context));
    }
}
