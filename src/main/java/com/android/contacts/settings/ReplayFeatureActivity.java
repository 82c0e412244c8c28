/*
 * Settings screen built on BaseSettingsActivity rather than the preferences base; it hosts a new
 * ReplayFeatureFragment under a fixed tag and uses the contacts title bar background.
 */
package com.android.contacts.settings;

import com.garrobex.common.ui.settings.BaseSettingsActivity;
import com.garrobex.common.ui.settings.BaseSettingsFragment;
import com.garrobex.contacts.R;

public class ReplayFeatureActivity extends BaseSettingsActivity {
    @Override
    protected BaseSettingsFragment createFragment() {
        return new ReplayFeatureFragment();
    }

    @Override
    protected String getFragmentTag() {
        return "ReplayFeatureFragment";
    }

    @Override
    protected int getTitlebarBackground() {
        return R.drawable.contacts_titlebar_bg;
    }
}
