/*
 * Fills the developer options screen's "package" and "version" rows with the running app's package
 * name and versionName.
 */
package com.garrobex.common.ui.developeroptions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garrobex.common.ui.settings.AbstractPreferenceFragment;
import com.garrobex.contacts.R;

/**
 * Developer options: what build of the app runs.
 */
public class DeveloperOptionsFragment extends AbstractPreferenceFragment {
    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_developer_options;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        final String packageName = getContext().getPackageName();
        findPreference("package").setSummary(packageName);
        try {
            // getPackageInfo with flags 0 returns the basic package info, which includes
            // versionName.
            findPreference("version").setSummary(
                    getContext().getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // The running package is always found.
        }
    }
}
