/*
 * Builds the display-options settings screen: it loads static preferences from XML, removes some
 * of them, wires intents and click handlers, and shows the default account with a tinted icon.
 * Per-account AccountPreference rows are rebuilt into one category by refreshAccountPreferences on
 * every onStart, and through update whenever AccountTypeManager notifies this observer between
 * onStart and onStop. Profile communication changes call reload on the manager; the rows change
 * only if the manager then notifies its observers. The default-account row opens
 * ContactEditorAccountsChangedActivity with request code 0, and onActivityResult shows the
 * returned account.
 */
package com.android.contacts.common.preference;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.android.contacts.activities.ContactEditorAccountsChangedActivity;
import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountFilters;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.editor.DefaultAccountManager;
import com.garrobex.common.GoogleServicesCheck;
import com.garrobex.common.log.AppLog;
import com.garrobex.common.settings.OpenSourceLicensesActivity;
import com.garrobex.common.ui.util.DeviceCapabilities;
import com.garrobex.common.ui.theme.ThemeColors;
import com.garrobex.contacts.R;
import com.garrobex.feedback.report.ProblemReport;
import com.garrobex.profile.ProfileCommunicationListener;
import com.garrobex.profile.ProfileHelper;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DisplayOptionsPreferenceFragment extends PreferenceFragment implements
        Preference.OnPreferenceClickListener, ProfileCommunicationListener, Observer {

    AccountTypeManager accountTypeManager;

    private final static String LOG_TAG = "DisplayOptionsPF";

    PreferenceScreen defaultAccountPreference;

    /**
     * Created on the first refresh and reused after that; later refreshes empty it rather than
     * replacing it.
     */
    PreferenceCategory accountsCategory;

    /**
     * Stays 0 when the report-problem preference is not found in the XML.
     */
    private int accountsCategoryOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountTypeManager = AccountTypeManager.getInstance(getActivity());

        addPreferencesFromResource(R.xml.preference_display_options);
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        // With ordering by insertion turned off, preferences sort by their order values, which
        // lets the category added later land at accountsCategoryOrder.
        preferenceScreen.setOrderingAsAdded(false);

        // find the order of the accounts preference category
        // it will be used in the refresh account preferences call
        Preference reportProblemPreference = findPreference(getString(R.string.commonui_pref_key_report_problem));
        if(reportProblemPreference!=null) {
            // For example, a report-problem order of 5 gives the accounts category order 6,
            // placing it right after that entry.
            accountsCategoryOrder = reportProblemPreference.getOrder() + 1;
        }

        Preference darkThemePreference = findPreference("preferences_dark_theme");
        preferenceScreen.removePreference(darkThemePreference);

        // Call the general setting menu
        PreferenceScreen generalPrefScreen = (PreferenceScreen) preferenceScreen.findPreference(getString(R.string.general_settings_key));
        generalPrefScreen.setIntent(new Intent(getActivity(), ContactsGeneralSettingsActivity.class));

        PreferenceScreen sharePrefScreen = (PreferenceScreen) preferenceScreen.findPreference(getString(R.string.share_settings_key));
        preferenceScreen.removePreference(sharePrefScreen);

        defaultAccountPreference = (PreferenceScreen) preferenceScreen.findPreference(getString(R.string.pref_default_account));
        // Passing null makes updateDefaultAccount resolve the stored default account itself.
        updateDefaultAccount(null);
        defaultAccountPreference.setOnPreferenceClickListener(this);

        PreferenceScreen oslPreference = (PreferenceScreen) preferenceScreen.findPreference(getString(R.string.pref_key_osl));
        oslPreference.setIntent(new Intent(getActivity(), OpenSourceLicensesActivity.class));

        Preference reportProblem = findPreference(getString(R.string.commonui_pref_key_report_problem));

        // On tablets, or when the hijack check reports true, the report-problem entry is removed;
        // otherwise its clicks come to onPreferenceClick.
        if (DeviceCapabilities.isTablet() || GoogleServicesCheck.isApperianHijackPresent()) {
            preferenceScreen.removePreference(reportProblem);
        } else {
            reportProblem.setOnPreferenceClickListener(this);
        }

        // Only top-level preferences on the screen are tinted with the theme color; entries nested
        // inside categories or sub-screens are not visited.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int count = preferenceScreen.getPreferenceCount();
            for (int i=0; i < count; i++) {
                Preference p = preferenceScreen.getPreference(i);
                Drawable icon = p.getIcon();
                if (icon != null) {
                    icon.setTint(ThemeColors.getThemeColor(getContext()));
                    p.setIcon(icon);
                }
            }
        }
        // Registered under LOG_TAG; onDestroy removes it with the same key.
        ProfileHelper.addObserver(LOG_TAG, this, null);
    }

    /**
     * With a null argument it uses the stored default if getAccounts(true) lists it, and otherwise
     * falls back to the local account, showing its icon but clearing the summary. A non-null
     * argument is taken as an existing account, so its label is always shown.
     */
    protected void updateDefaultAccount(AccountWithDataSet currentAccount) {

        DefaultAccountManager defaultAccountManager = DefaultAccountManager.getInstance(getActivity());
        AccountTypeManager accountTypeManager = AccountTypeManager.getInstance(getActivity());
        boolean accountExists = false;

        if (currentAccount == null) {
            currentAccount = defaultAccountManager.getDefaultAccount();
            if (currentAccount != null && isAccountListed(currentAccount)) {
                accountExists = true;
            } else {
                currentAccount = accountTypeManager.findAccount(AccountFilters.LOCAL_ACCOUNT_NAME, AccountFilters.LOCAL_ACCOUNT_TYPE);
            }
        }
        else {
            accountExists = true;
        }

        if (currentAccount != null) {
            Drawable icon = accountTypeManager.getAccountIcon(currentAccount);

            if (icon != null) {
                if (icon instanceof BitmapDrawable) {
                    // resize the icon to the size specified in account_icon_size xml resource
                    int resizeTo = (int)getResources().getDimension(R.dimen.account_icon_size);
                    Bitmap b = ((BitmapDrawable) icon).getBitmap();
                    // Scales both sides to account_icon_size, so a non-square bitmap is stretched
                    // into a square.
                    Bitmap bitmapResized = Bitmap.createScaledBitmap(b, resizeTo, resizeTo, true);
                    icon = new BitmapDrawable(getResources(), bitmapResized);
                }

                icon.setColorFilter(currentAccount.color, PorterDuff.Mode.SRC_ATOP);
                defaultAccountPreference.setIcon(icon);
            }

            // The summary is null in the fallback case, so the local account's icon appears
            // without a label.
            defaultAccountPreference.setSummary(accountExists ? currentAccount.getDisplayLabel(getResources()) : null);
        }
    }

    /**
     * Linear scan over getAccounts(true) using AccountWithDataSet.equals; returns false for an
     * empty list.
     */
    private boolean isAccountListed(AccountWithDataSet currentAccount) {
        List<AccountWithDataSet> accounts = AccountTypeManager.getInstance(getActivity()).getAccounts(true);
        for(AccountWithDataSet account : accounts) {
            if(currentAccount.equals(account)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request code 0 matches the startActivityForResult call in onPreferenceClick; missing data or
     * a missing account extra leaves the summary unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            if (data != null) {
                AccountWithDataSet newDefaultAccount = data.getParcelableExtra(ContactEditorAccountsChangedActivity.EXTRA_ACCOUNT);
                if (newDefaultAccount != null) {
                    updateDefaultAccount(newDefaultAccount);
                }
            }
        }
    }

    /**
     * Only reloads the account data; the logged changeType does not change what happens.
     */
    @Override
    public void onCommunicationChange(int changeType, Object data) {

        Log.i(LOG_TAG, "onCommunicationChange: " + changeType);

        accountTypeManager.reload();
    }

    /**
     * Rebuilding on every start picks up accounts added or removed while the fragment was stopped,
     * since the observer is registered only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        accountTypeManager.addObserver(this);

        refreshAccountPreferences();
    }

    @Override
    public void onDestroy() {

        ProfileHelper.removeObserver(LOG_TAG);
        super.onDestroy();
    }

    /**
     * Paired with the registration in onStart, so manager notifications stop reaching a stopped
     * fragment.
     */
    @Override
    public void onStop() {
        super.onStop();

        accountTypeManager.removeObserver(this);
    }

    /**
     * Need to refresh accounts manually so the list will be updated when
     * accounts are added or removed.
     */
    private void refreshAccountPreferences() {
        // Calling removeAll first keeps rows from piling up across refreshes. An empty list takes
        // the whole category off the screen; if every account is hidden, the category stays with
        // no rows.
        PreferenceScreen root = getPreferenceScreen();
        final List<AccountWithDataSet> accounts =
                AccountTypeManager.getInstance(getActivity()).getAccounts(false);

        if (accountsCategory == null) {
            // This will happen when we are first called.
            accountsCategory = new PreferenceCategory(getActivity());
            accountsCategory.setTitle(R.string.display_options_accounts);
            accountsCategory.setOrder(accountsCategoryOrder);
        } else {
            // We need to clear all the preferences.
            accountsCategory.removeAll();
        }

        if (accounts.isEmpty()) {
            // Remove the preferences if there are no accounts to show.
            root.removePreference(accountsCategory);
        } else {
            // Need to re-add the preferences as we were removed above.
            root.addPreference(accountsCategory);

            for (AccountWithDataSet account : accounts) {
                // Don't bother adding the hidden accounts.
                if (AccountFilters.isHidden(account.name, account.type)) continue;
                final AccountPreference preference = new AccountPreference(this, account);
                accountsCategory.addPreference(preference);
            }
        }
    }

    /**
     * Marks the activity result with EXTRA_ACCOUNTS_CHANGED so whoever started the screen learns
     * that accounts changed. The rebuild is posted to the UI thread because the notification may
     * arrive on another thread, and it is skipped once the fragment has no activity.
     */
    @Override
    public void update(Observable o, Object arg) {

        Intent intent = new Intent();
        intent.putExtra("EXTRA_ACCOUNTS_CHANGED", true);
        getActivity().setResult(Activity.RESULT_OK, intent);

        // Refresh the account list on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    refreshAccountPreferences();
                }
            }
        });
    }

    /**
     * Returns true only for the report-problem entry; the default-account click starts its
     * activity but still returns false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        String prefKey = preference.getKey();
        boolean result = false;
        if (getString(R.string.commonui_pref_key_report_problem).equals(prefKey)) {
            AppLog.info(LOG_TAG, "User clicked on report a problem");
            Intent reportProblemIntent = ProblemReport.createIntent(getActivity());
            startActivity(reportProblemIntent);
            result = true;
        } else if (getString(R.string.pref_default_account).equals(prefKey)) {

            Intent intent = new Intent(getActivity(), ContactEditorAccountsChangedActivity.class);
            startActivityForResult(intent, 0);
        }
        return result;
    }
}
