/*
 * Sets the intents of two help rows at creation. The report-problem row opens ProblemReport's
 * intent. The legal row opens LegalPreferencesActivity, passing a background drawable id as
 * "bg_res_id".
 */
package com.android.contacts.settings;

import android.content.Intent;
import android.os.Bundle;

import com.garrobex.common.ui.settings.BaseSettingsFragment;
import com.garrobex.common.ui.settings.LegalPreferencesActivity;
import com.garrobex.contacts.R;
import com.garrobex.feedback.report.ProblemReport;

/**
 * Help: report a problem, open-source licences and legal information.
 */
public class HelpPreferencesFragment extends BaseSettingsFragment {
    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_help;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        // A row with an intent set starts it when tapped, so no click listener is needed here.
        findPreference(getString(R.string.commonui_pref_key_report_problem))
                .setIntent(ProblemReport.createIntent(getActivity()));
        findPreference("legal").setIntent(new Intent(getActivity(), LegalPreferencesActivity.class)
                .putExtra("bg_res_id", R.drawable.contacts_titlebar_bg));
    }
}
