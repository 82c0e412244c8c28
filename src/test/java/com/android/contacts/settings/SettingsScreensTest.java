/*
 * Opens each contacts settings screen under Robolectric and checks its entries, its title bar
 * color and where each entry leads. open builds and resumes an activity, and fragment finds its
 * preference fragment in the content view. entries asserts the title bar background and lists the
 * titles, while click performs a preference click and returns the intent it started. setUp adds
 * the shared work account first so that screens listing accounts include it. Some tests also
 * follow a started activity, take its result and hand that result back to the settings screen.
 */
package com.android.contacts.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.TextView;

import com.android.contacts.activities.ContactEditorAccountsChangedActivity;
import com.android.contacts.common.preference.ContactsPreferences;
import com.android.contacts.common.preference.CopyAccountActivity;
import com.android.contacts.common.preference.CopyAccountActivityTest;
import com.android.contacts.common.preference.DisplayOptionsPreferenceFragmentTest;
import com.garrobex.common.settings.OpenSourceLicensesActivity;
import com.garrobex.common.ui.developeroptions.DeveloperOptionsActivity;
import com.garrobex.common.ui.settings.LegalPreferencesActivity;
import com.garrobex.contacts.R;
import com.garrobex.pim.slideshow.upgrade.UpgradeSlideActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The work account and its helpers are shared with DisplayOptionsPreferenceFragmentTest, which
     * defines their details.
     */
    private static final Account WORK = DisplayOptionsPreferenceFragmentTest.WORK;

    @Before
    public void setUp() {
        DisplayOptionsPreferenceFragmentTest.addAccount(WORK);
    }

    private static <T extends AppCompatActivity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, resume and becoming visible, and a null
        // intent is accepted.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
        // Every settings screen places its preference fragment in the platform content container.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** The titles of the screen's entries, after checking that its title bar has the app's background. */
    private static List<String> entries(AppCompatActivity activity) {
        // Reads the action bar container's private mBackground field by reflection; it must be a
        // GradientDrawable whose default color equals the fixed value below.
        final GradientDrawable titlebar = ReflectionHelpers.getField(
                activity.findViewById(R.id.action_bar_container), "mBackground");
        assertEquals(0xFF1565C0, titlebar.getColor().getDefaultColor());
        final PreferenceScreen screen = fragment(activity).getPreferenceScreen();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            // String.valueOf turns a missing title into the text null, which the display defaults
            // screen shows for its third entry.
            titles.add(String.valueOf(screen.getPreference(i).getTitle()));
        }
        return titles;
    }

    private static Intent click(AppCompatActivity activity, String key) {
        fragment(activity).findPreference(key).performClick();
        // Returns the next intent the activity started, or null if the click started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void contactsSettingsHomeOpensTheFiveScreens() {
        final ContactsPreferencesActivity home = open(ContactsPreferencesActivity.class, null);
        assertEquals(Arrays.asList("Accounts", "Display and defaults", "Contacts management", "Feature tour", "Help"),
                entries(home));
        // Each entry key leads to its own activity class.
        assertEquals(AccountPreferencesActivity.class.getName(), target(click(home, "accounts")));
        assertEquals(DisplayDefaultsPreferencesActivity.class.getName(), target(click(home, "display_defaults")));
        assertEquals(ContactsManagementPreferencesActivity.class.getName(), target(click(home, "contacts_management")));
        assertEquals(HelpPreferencesActivity.class.getName(), target(click(home, "help")));
        assertEquals(ReplayFeatureActivity.class.getName(), target(click(home, "replay_feature")));
        // The up arrow menu item finishes the home screen.
        home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void accountsScreenHidesAnAccountWithItsSyncAndFollowsNewAccounts() {
        final AccountPreferencesActivity activity = open(AccountPreferencesActivity.class, null);
        final List<String> rows = entries(activity);
        assertTrue(rows.contains(WORK.name));
        // Sync is switched on first so the test can see hiding the account switch it off.
        ContentResolver.setSyncAutomatically(WORK, "com.android.contacts", true);

        final Preference work = fragment(activity).getPreferenceScreen().getPreference(rows.indexOf(WORK.name));
        // Clicking the work row unchecks it. The sync change lands only after the sync service
        // runs, and the account's key is then no longer checked in ContactsPreferences.
        work.performClick();
        DisplayOptionsPreferenceFragmentTest.runSyncService(activity);
        assertFalse(ContentResolver.getSyncAutomatically(WORK, "com.android.contacts"));
        assertFalse(new ContactsPreferences(activity).isAccountKeyChecked(0, WORK.type, WORK.name));

        // Adding an account and draining the looper adds exactly one row, so the screen follows
        // account changes.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("home@example.com", "com.example.home"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(rows.size() + 1, entries(activity).size());
    }

    @Test
    public void displayDefaultsKeepOrdersDefaultAccountAndRapidContacts() {
        final DisplayDefaultsPreferencesActivity activity = open(DisplayDefaultsPreferencesActivity.class, null);
        assertEquals(Arrays.asList("Sort list by", "Name format", "null", "Rapid contacts"), entries(activity));
        final PreferenceFragmentCompat fragment = fragment(activity);

        // The sort order entry opens a list dialog under the support preference dialog tag.
        // Picking position 1 stores sort order 2 and changes the summary to Last name.
        fragment.findPreference("sortOrder").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android.support.v14.preference.PreferenceFragment.DIALOG");
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, new ContactsPreferences(activity).getSortOrder());
        assertEquals("Last name", fragment.findPreference("sortOrder").getSummary());

        // A single click turns rapid contacts off.
        fragment.findPreference("rapidContacts").performClick();
        assertFalse(new ContactsPreferences(activity).isRapidContactEnabled());

        // The default account entry starts a picker for a result. The picker is built from that
        // intent, its row whose text is the work account name is clicked, and its result intent is
        // given back to the settings activity.
        fragment.findPreference(activity.getString(R.string.pref_default_account)).performClick();
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        final ContactEditorAccountsChangedActivity picker =
                Robolectric.buildActivity(ContactEditorAccountsChangedActivity.class, request.intent).setup().get();
        final ListView accounts = picker.findViewById(android.R.id.list);
        for (int i = 0; i < accounts.getCount(); i++) {
            if (WORK.name.equals(accounts.getItemAtPosition(i).toString())) {
                accounts.performItemClick(null, i, i);
            }
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // List child 2 is the entry titled null, whose second line now shows the chosen account.
        final TextView shown = fragment.getListView().getChildAt(2).findViewById(android.R.id.text2);
        assertEquals(WORK.name, shown.getText().toString());
    }

    @Test
    public void managementHandsTheCopyResultToTheResultHandler() {
        // contactsInWorkAccount returns a resolver holding contacts in the work account and none
        // on the phone.
        final ContentResolver resolver = CopyAccountActivityTest.contactsInWorkAccount();
        final ContactsManagementPreferencesActivity activity = open(ContactsManagementPreferencesActivity.class, null);
        assertEquals(Arrays.asList("Copy contacts"), entries(activity));
        fragment(activity).findPreference(activity.getString(R.string.pref_key_copy_contact)).performClick();
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);

        final ActivityController<CopyAccountActivity> copy = Robolectric.buildActivity(CopyAccountActivity.class, request.intent);
        // Setting the calling activity lets CopyAccountActivity return its result to the settings
        // screen.
        shadowOf(copy.get()).setCallingActivity(activity.getComponentName());
        CopyAccountActivityTest.tickPhoneTarget(copy.setup().get());
        copy.get().findViewById(R.id.copy_button).performClick();
        // The copy button alone copies nothing; the phone stays empty until the result reaches the
        // settings screen.
        assertTrue(CopyAccountActivityTest.phoneContacts(resolver).isEmpty());

        shadowOf(activity).receiveResult(request.intent, shadowOf(copy.get()).getResultCode(),
                shadowOf(copy.get()).getResultIntent());
        // Once receiveResult hands over the result, the settings screen performs the copy, and
        // both work contacts appear on the phone.
        assertEquals("[Ada Lovelace, Alan Turing]", CopyAccountActivityTest.phoneContacts(resolver).toString());
    }

    @Test
    public void helpOpensReportLicencesAndLegalWithItsBackground() {
        final HelpPreferencesActivity help = open(HelpPreferencesActivity.class, null);
        assertEquals(Arrays.asList("Report a problem", "Open source licences", "Legal information"), entries(help));
        // Report a problem sends an ACTION_SENDTO intent.
        assertEquals(Intent.ACTION_SENDTO, click(help, help.getString(R.string.commonui_pref_key_report_problem)).getAction());
        assertEquals(OpenSourceLicensesActivity.class.getName(), target(click(help, help.getString(R.string.pref_key_osl))));
        final Intent legal = click(help, "legal");
        // The legal intent carries the contacts title bar background as bg_res_id, which the legal
        // screen's own entries check then confirms.
        assertEquals(R.drawable.contacts_titlebar_bg, legal.getIntExtra("bg_res_id", 0));

        final LegalPreferencesActivity legalScreen = open(LegalPreferencesActivity.class, legal);
        assertEquals(Arrays.asList("Open source licences"), entries(legalScreen));
        assertEquals(legalScreen.getString(R.string.open_source_licenses_text),
                fragment(legalScreen).findPreference("licences").getSummary());
    }

    @Test
    public void developerOptionsShowTheRunningPackageUnderTheGivenBackground() {
        // The background arrives as the bg_res_id extra, the same way the help screen passes it.
        final DeveloperOptionsActivity activity = open(DeveloperOptionsActivity.class,
                new Intent().putExtra("bg_res_id", R.drawable.contacts_titlebar_bg));
        assertEquals(Arrays.asList("Package", "Version"), entries(activity));
        assertEquals(activity.getPackageName(), fragment(activity).findPreference("package").getSummary());
        assertEquals("2.1", fragment(activity).findPreference("version").getSummary());
    }

    @Test
    public void replayStartsTheSlidesOfEachRelease() {
        final ReplayFeatureActivity activity = open(ReplayFeatureActivity.class, null);
        assertEquals(Arrays.asList("Feature tour"), entries(activity));
        final Intent slides = click(activity, "replay_feature");
        assertEquals(UpgradeSlideActivity.class.getName(), target(slides));
        // The slides intent lists the three layouts in exactly this order.
        assertEquals(Arrays.asList(R.layout.slideshow_welcome_slide, R.layout.slideshow_new_look_slide,
                R.layout.slideshow_dark_theme_slide),
                slides.getIntegerArrayListExtra("UpgradeSlideActivity_layout_resources"));
        // Opening UpgradeSlideActivity with that intent must not throw.
        open(UpgradeSlideActivity.class, slides);
    }
}
