/*
 * Drives the display options screen. setUp resets the account list to hold one work account,
 * builds DisplayOptionsActivity through resume and takes its preference fragment from
 * android.R.id.content; tearDown runs the controller down again. The tests click rows and read the
 * started intents through nextStarted, which skips licence nag intents. Robolectric only records
 * those starts, so the tests build the started activity or service themselves. Account rows are
 * read from the fragment's list, and account changes reach the screen only after the main looper
 * is idled. The h1200dp qualifier gives a screen tall enough for every list row the tests look up
 * by index to be laid out.
 */
package com.android.contacts.common.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.contacts.activities.ContactEditorAccountsChangedActivity;
import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.editor.DefaultAccountManager;
import com.garrobex.common.settings.OpenSourceLicensesActivity;
import com.garrobex.concierge.ConciergeClient;
import com.garrobex.contacts.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DisplayOptionsPreferenceFragmentTest {
    /**
     * Shared with CopyAccountActivityTest, which adds it through addAccount as well.
     */
    public static final Account WORK = new Account("work@example.com", "com.example.work");

    private ActivityController<DisplayOptionsActivity> controller;
    private DisplayOptionsActivity activity;
    private DisplayOptionsPreferenceFragment fragment;

    /** A fresh account list for each test, with one account beside the phone's own. */
    public static void addAccount(Account account) {
        // Nulls the AccountTypeManager singleton and empties the resolver shadow's sync adapter
        // types, so the next getInstance reads the accounts afresh and treats none as read-only.
        // Only then is the account added to the AccountManager shadow.
        ReflectionHelpers.setStaticField(AccountTypeManager.class, "sInstance", null);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
    }

    /** The next activity the screen started, past the licence nag of the refusing stand-in. */
    public static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        // Pops for-result starts until one has an action other than ConciergeClient.ACTION_NAG.
        // Returns null when the queue runs out.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && ConciergeClient.ACTION_NAG.equals(started.intent.getAction()));
        return started;
    }

    @Before
    public void setUp() {
        addAccount(WORK);
        controller = Robolectric.buildActivity(DisplayOptionsActivity.class).setup();
        activity = controller.get();
        fragment = (DisplayOptionsPreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /**
     * Looks a preference up by the string resource that holds its key.
     */
    private Preference find(int key) {
        return fragment.findPreference(activity.getString(key));
    }

    private PreferenceCategory accounts() {
        // Index 3 of the root screen is the Accounts category, following the title order checked
        // in the first test.
        return (PreferenceCategory) fragment.getPreferenceScreen().getPreference(3);
    }

    /** The work account's row as the list shows it. */
    private View workRow() {
        // Idling first lets pending account loads reach the list. The loop has no end condition
        // and expects the work row among the laid-out children; past the last child, getChildAt
        // returns null.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = fragment.getListView();
        for (int i = 0; ; i++) {
            final TextView name = list.getChildAt(i).findViewById(android.R.id.text1);
            if (name != null && WORK.name.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
    }

    private Intent click(Preference preference) {
        // A preference click needs its screen. The result is the first non-nag intent started, or
        // null if there was none.
        preference.performClick(fragment.getPreferenceScreen());
        final ShadowActivity.IntentForResult started = nextStarted(activity);
        return started == null ? null : started.intent;
    }

    @Test
    public void screenListsItsRowsAndEachOpensItsScreen() {
        final PreferenceScreen root = fragment.getPreferenceScreen();
        final List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < root.getPreferenceCount(); i++) {
            titles.add(root.getPreference(i).getTitle());
        }
        // Five root rows in this order. The account list below them shows the phone first, then
        // the work account.
        assertEquals("[General settings, Default account, Report a problem, Accounts, Open source licences]",
                titles.toString());
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> accountNames = new ArrayList<>();
        for (int i = 0; i < fragment.getListView().getChildCount(); i++) {
            final TextView name = fragment.getListView().getChildAt(i).findViewById(android.R.id.text1);
            if (name != null) {
                accountNames.add(name.getText().toString());
            }
        }
        assertEquals("[Phone, " + WORK.name + "]", accountNames.toString());

        assertEquals(ContactsGeneralSettingsActivity.class.getName(),
                click(find(R.string.general_settings_key)).getComponent().getClassName());
        final Intent licences = click(find(R.string.pref_key_osl));
        assertEquals(OpenSourceLicensesActivity.class.getName(), licences.getComponent().getClassName());
        // The licences intent is built into a real activity so its text can be checked for the
        // Apache License.
        final TextView licenceText = Robolectric.buildActivity(OpenSourceLicensesActivity.class, licences)
                .setup().get().findViewById(android.R.id.text1);
        assertTrue(licenceText.getText().toString().contains("Apache License"));
        final Intent report = click(find(R.string.commonui_pref_key_report_problem));
        // Report a problem opens a SENDTO intent to an empty mailto: address whose body carries a
        // version line.
        assertEquals(Intent.ACTION_SENDTO, report.getAction());
        assertEquals("mailto:", report.getDataString());
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("Version: 2.1"));
        // The account item of the work row opens the system sync settings.
        workRow().findViewById(R.id.pref_account_account_item).performClick();
        assertEquals(Settings.ACTION_SYNC_SETTINGS, nextStarted(activity).intent.getAction());
    }

    @Test
    public void pickedDefaultAccountIsKeptAndShownOnItsRow() {
        final Preference row = find(R.string.pref_default_account);
        row.performClick(fragment.getPreferenceScreen());
        final ShadowActivity.IntentForResult request = nextStarted(activity);
        // The default-account row starts the account picker for a result with request code 0. The
        // picker is then built from that same intent.
        assertEquals(0, request.requestCode);
        assertEquals(ContactEditorAccountsChangedActivity.class.getName(),
                request.intent.getComponent().getClassName());

        final ContactEditorAccountsChangedActivity picker =
                Robolectric.buildActivity(ContactEditorAccountsChangedActivity.class, request.intent).setup().get();
        final ListView list = picker.findViewById(android.R.id.list);
        int work = 0;
        // Steps through the adapter until an item's text is the work account name; there is no
        // bound on the search.
        while (!WORK.name.equals(list.getAdapter().getItem(work).toString())) {
            work++;
        }
        list.performItemClick(null, work, work);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        final Intent data = shadowOf(picker).getResultIntent();
        final AccountWithDataSet picked = data.getParcelableExtra(ContactEditorAccountsChangedActivity.EXTRA_ACCOUNT);
        assertEquals(WORK.name, picked.name);
        // The pick is already stored through DefaultAccountManager before the screen sees the
        // result.
        assertEquals(picked, DefaultAccountManager.getInstance(activity).getDefaultAccount());

        // Handing the picker's result back to the screen sets the row's summary to the picked
        // name.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        assertEquals(WORK.name, row.getSummary().toString());
    }

    @Test
    public void storedDefaultAccountShowsWhileListedAndIsDroppedOnceGone() {
        // Each check builds a fresh screen through reopenedDefaultRow. The stored default shows as
        // its summary while the account exists and leaves no summary once it is removed and the
        // looper has run.
        DefaultAccountManager.getInstance(activity).setDefaultAccount(
                AccountTypeManager.getInstance(activity).findAccount(WORK.name, WORK.type));
        assertEquals(WORK.name, String.valueOf(reopenedDefaultRow().getSummary()));

        AccountManager.get(activity).removeAccountExplicitly(WORK);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reopenedDefaultRow().getSummary());
    }

    private Preference reopenedDefaultRow() {
        // Built without a controller, so tearDown does not take this second activity down. The key
        // string is read from the first activity.
        final DisplayOptionsActivity again = Robolectric.buildActivity(DisplayOptionsActivity.class).setup().get();
        return ((DisplayOptionsPreferenceFragment) again.getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference(activity.getString(R.string.pref_default_account));
    }

    @Test
    public void untickingAnAccountAsksOnceThenDimsItAndStopsItsSync() {
        final CheckBox box = workRow().findViewById(R.id.account_checkbox);
        assertTrue(box.isChecked());
        // Turns automatic sync on first, so the service started by unticking has something to turn
        // off.
        ContentResolver.setSyncAutomatically(WORK, "com.android.contacts", true);

        // The first untick asks for confirmation. Confirming dims the row to alpha 0.5, stores the
        // account as unticked and starts the service that turns off automatic sync for the
        // "com.android.contacts" authority.
        box.performClick();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(0.5f, workRow().getAlpha(), 0f);
        final ContactsPreferences prefs = new ContactsPreferences(activity);
        final AccountWithDataSet account = AccountTypeManager.getInstance(activity).findAccount(WORK.name, WORK.type);
        assertFalse(prefs.isAccountChecked(account));
        runSyncService(activity);
        assertFalse(ContentResolver.getSyncAutomatically(WORK, "com.android.contacts"));

        // Clearing the shadow's dialog makes the null check below prove that ticking again opens
        // no dialog. Ticking restores full alpha, the ticked state and automatic sync.
        ShadowAlertDialog.reset();
        workRow().findViewById(R.id.account_checkbox).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1f, workRow().getAlpha(), 0f);
        assertTrue(prefs.isAccountChecked(account));
        runSyncService(activity);
        assertTrue(ContentResolver.getSyncAutomatically(WORK, "com.android.contacts"));
    }

    @Test
    public void cancellingTheConfirmationKeepsTheAccountShownAndSynced() {
        workRow().findViewById(R.id.account_checkbox).performClick();
        // Both cancel and the negative button leave the box ticked and the row at full alpha,
        // start no service and keep the first-time flag in ContactsPreferences set.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertTrue(((CheckBox) workRow().findViewById(R.id.account_checkbox)).isChecked());
        workRow().findViewById(R.id.account_checkbox).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        final View row = workRow();
        assertTrue(((CheckBox) row.findViewById(R.id.account_checkbox)).isChecked());
        assertEquals(1f, row.getAlpha(), 0f);
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        assertTrue(new ContactsPreferences(activity).isDisplayPreferenceFirstTime());
    }

    @Test
    public void anAccountAddedWhileShownIsListedAndReportedToTheCaller() {
        // An account added while the screen is shown lengthens the Accounts category by one. The
        // screen's result becomes RESULT_OK with EXTRA_ACCOUNTS_CHANGED set to true.
        final int before = accounts().getPreferenceCount();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("home@example.com", "com.example.home"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, accounts().getPreferenceCount());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("EXTRA_ACCOUNTS_CHANGED", false));
    }

    @Test
    public void aRowRecycledFromThePhoneShowsTheColourItemOfAColourAccount() {
        // An account of the CardDAV type used here is the one whose row shows a colour item.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("dav@example.com", "com.garrobex.dav.carddav"));
        shadowOf(Looper.getMainLooper()).idle();
        // The phone row, built without a view to reuse, hides the colour item. The loop then
        // passes it as the reused view to each later account preference until it shows the CardDAV
        // account's name, and the colour item must then be visible again.
        final View phoneRow = accounts().getPreference(0).getView(null, fragment.getListView());
        assertEquals(View.GONE, phoneRow.findViewById(R.id.pref_account_color_item).getVisibility());
        // The phone's row is handed to each other account's row as the list recycles it.
        final TextView name = phoneRow.findViewById(android.R.id.text1);
        for (int i = 1; !"dav@example.com".equals(name.getText().toString()); i++) {
            accounts().getPreference(i).getView(phoneRow, fragment.getListView());
        }
        assertEquals(View.VISIBLE, phoneRow.findViewById(R.id.pref_account_color_item).getVisibility());
    }

    /** Runs the account-sync service that the screen started last. */
    public static void runSyncService(Activity activity) {
        // Takes the next started service, checks that it targets UpdateAccountSyncService, then
        // builds the service and calls onHandleIntent directly, since Robolectric records the
        // start without running it.
        final Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(UpdateAccountSyncService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(UpdateAccountSyncService.class, intent).create().get().onHandleIntent(intent);
    }
}
