/*
 * Drives the general settings screen under Robolectric and checks three things: picking the second
 * entry in the sort-order and display-order dialogs stores value 2 and reloads a listening list
 * once per change, tapping the rapid-contact row switches it off in stored preferences, and the
 * copy-contact row opens CopyAccountActivity. The fragment is found in the activity's content
 * container, so the activity must be fully set up before any preference is looked up. A second
 * ContactsPreferences built on the same activity reads what the clicks wrote.
 */
package com.android.contacts.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.garrobex.contacts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsFragmentTest {

    @Test
    public void ordersAndRapidContactsAreKeptInContactsPreferencesAndCopyOpensItsScreen() {
        // setup() takes the activity through its start lifecycle, which is what puts the
        // preference fragment into android.R.id.content for the lookup below.
        final ContactsGeneralSettingsActivity activity =
                Robolectric.buildActivity(ContactsGeneralSettingsActivity.class).setup().get();
        final PreferenceFragment fragment =
                (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // The main list holds ContactsPreferences with a change listener and reloads when told.
        final ContactsPreferences prefs = new ContactsPreferences(activity);
        // One-element array so the lambda can count reloads while the local itself stays final.
        final int[] listReloads = {0};
        prefs.setChangeListener(() -> listReloads[0]++);
        // Both orders start at 1, so a later value of 2 can only come from the dialog picks.
        assertEquals(1, prefs.getSortOrder());
        assertEquals(1, prefs.getDisplayOrder());

        for (String key : new String[] {"sortOrder", "displayOrder"}) {
            final Preference order = fragment.findPreference(key);
            order.performClick(fragment.getPreferenceScreen());
            final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Item 1 is the second entry, which ends up stored as order 2 and gives a summary
            // starting with "Last name".
            shadowOf(dialog).clickOnItem(1);
            // The pick closes the dialog through its window, which the test's window does not run.
            dialog.dismiss();
            // Runs the posted work on the main looper so the change listener and the summary
            // update happen before the asserts.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(order.getSummary().toString().startsWith("Last name"));
        }
        // One reload per changed preference, so two passes of the loop give exactly 2.
        assertEquals(2, listReloads[0]);
        assertEquals(2, prefs.getSortOrder());
        assertEquals(2, prefs.getDisplayOrder());

        // The rapid-contact row is taken by its position on the screen, so reordering the
        // preference XML moves which row this test taps.
        final Preference rapid = fragment.getPreferenceScreen().getPreference(2);
        assertTrue(prefs.isRapidContactEnabled());
        rapid.performClick(fragment.getPreferenceScreen());
        // A fresh ContactsPreferences reads the stored value, which shows the click was written
        // through and not only shown.
        assertFalse(new ContactsPreferences(activity).isRapidContactEnabled());
        assertEquals(activity.getString(R.string.rapid_contact_preference_summary_disabled), rapid.getSummary());

        fragment.findPreference(activity.getString(R.string.pref_key_copy_contact))
                .performClick(fragment.getPreferenceScreen());
        assertEquals(CopyAccountActivity.class.getName(),
                DisplayOptionsPreferenceFragmentTest.nextStarted(activity).intent.getComponent().getClassName());

        // Home is the up arrow; handling it must return true and finish the activity.
        final MenuItem home = new RoboMenuItem(android.R.id.home);
        assertTrue(fragment.onOptionsItemSelected(home));
        assertTrue(activity.isFinishing());
    }
}
