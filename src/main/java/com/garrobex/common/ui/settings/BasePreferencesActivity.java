/*
 * Passes every BaseSettingsFragment the activity attaches, whether freshly made or restored, to
 * restoreFragment, which subclasses override; the default does nothing.
 */
package com.garrobex.common.ui.settings;

import android.support.v4.app.Fragment;

/**
 * A settings screen that is told of its fragment also when the fragment comes back after the
 * activity was recreated, and so was not made by {@link #createFragment()}.
 */
public abstract class BasePreferencesActivity extends BaseSettingsActivity {

    /** Called with each settings fragment attached to this activity. */
    protected void restoreFragment(BaseSettingsFragment fragment) {
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments of other types are not passed on.
        if (fragment instanceof BaseSettingsFragment) {
            restoreFragment((BaseSettingsFragment) fragment);
        }
    }
}
