/*
 * Settings screen that shows DeveloperOptionsFragment through the base activity's fragment, title
 * bar and tag hooks.
 */
package com.garrobex.common.ui.developeroptions;

import android.content.Intent;

import com.garrobex.common.ui.settings.AbstractPreferenceFragment;
import com.garrobex.common.ui.settings.BaseSettingsActivity;

public class DeveloperOptionsActivity extends BaseSettingsActivity {

    @Override
    protected AbstractPreferenceFragment createFragment() {
        return new DeveloperOptionsFragment();
    }

    @Override
    protected int getTitlebarBackground() {
        Intent intent = getIntent();
        // The background resource id comes from the launching intent's bg_res_id extra and is 0
        // when that extra is absent.
        return intent.getIntExtra("bg_res_id", 0);
    }

    @Override
    protected String getFragmentTag() {
        return "AbstractPreferenceFragment";
    }
}
