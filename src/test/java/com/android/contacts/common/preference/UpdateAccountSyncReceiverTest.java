/*
 * Sends the account-sync broadcast to the app and checks that it sets or clears automatic sync for
 * the named account under the com.android.contacts authority. The second test shows three requests
 * that must change nothing: one with no account, one for an account that is not registered, and
 * one whose profile id is not the current profile, fed straight to UpdateAccountSyncService.
 * Accounts are registered through the DisplayOptionsPreferenceFragmentTest helper, and the sync
 * flag is read back from ContentResolver after the main looper is idled.
 */
package com.android.contacts.common.preference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import com.garrobex.profile.ProfileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateAccountSyncReceiverTest {

    @Test
    public void broadcastTurnsTheNamedAccountsSyncOffAndOn() {
        final Application app = RuntimeEnvironment.getApplication();
        // The account is registered first, since the second test shows that requests naming an
        // account that is not present are dropped.
        DisplayOptionsPreferenceFragmentTest.addAccount(DisplayOptionsPreferenceFragmentTest.WORK);
        // setPackage makes the broadcast explicit to this app, and the profile id is the current
        // one so the request is taken as being for this profile.
        final Intent intent = new Intent("com.android.contacts.action.UPDATE_ACCOUNT_SYNC")
                .setPackage(app.getPackageName())
                .putExtra("profile_id", ProfileHelper.getCurrentProfile(app).profileId)
                .putExtra("account_name", "WORK@example.com")
                .putExtra("account_type", DisplayOptionsPreferenceFragmentTest.WORK.type);
        // Starting from true means the first broadcast has a visible effect to check.
        ContentResolver.setSyncAutomatically(DisplayOptionsPreferenceFragmentTest.WORK, "com.android.contacts", true);

        // putExtra changes the same intent, so the second send below overwrites sync_enabled and
        // keeps the other extras.
        app.sendBroadcast(intent.putExtra("sync_enabled", false));
        // Idling lets the broadcast be delivered and its work finish before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ContentResolver.getSyncAutomatically(DisplayOptionsPreferenceFragmentTest.WORK, "com.android.contacts"));

        app.sendBroadcast(intent.putExtra("sync_enabled", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ContentResolver.getSyncAutomatically(DisplayOptionsPreferenceFragmentTest.WORK, "com.android.contacts"));
    }

    @Test
    public void requestsForAnAccountNotHereAreIgnored() {
        final Application app = RuntimeEnvironment.getApplication();
        DisplayOptionsPreferenceFragmentTest.addAccount(DisplayOptionsPreferenceFragmentTest.WORK);
        ContentResolver.setSyncAutomatically(DisplayOptionsPreferenceFragmentTest.WORK, "com.android.contacts", true);
        final long here = ProfileHelper.getCurrentProfile(app).profileId;
        // This first request carries only the profile id and no account extras.
        final Intent gone = new Intent("com.android.contacts.action.UPDATE_ACCOUNT_SYNC")
                .setPackage(app.getPackageName()).putExtra("profile_id", here);
        app.sendBroadcast(gone);
        // The copy keeps the action, package and profile id and adds an account name that was
        // never registered.
        app.sendBroadcast(new Intent(gone).putExtra("account_name", "gone@example.com")
                .putExtra("account_type", DisplayOptionsPreferenceFragmentTest.WORK.type));
        shadowOf(Looper.getMainLooper()).idle();

        // Here the service is called directly with a profile id one past the current one, so only
        // the profile check can stop it.
        final Intent otherProfile = new Intent(app, UpdateAccountSyncService.class)
                .putExtra("profile_id", here + 1)
                .putExtra("account_name", DisplayOptionsPreferenceFragmentTest.WORK.name)
                .putExtra("account_type", DisplayOptionsPreferenceFragmentTest.WORK.type);
        Robolectric.buildService(UpdateAccountSyncService.class, otherProfile).create().get()
                .onHandleIntent(otherProfile);
        // Still true: none of the three requests changed the account's sync setting.
        assertTrue(ContentResolver.getSyncAutomatically(DisplayOptionsPreferenceFragmentTest.WORK, "com.android.contacts"));
    }
}
