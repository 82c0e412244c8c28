/*
 * Builds the common frame of a settings screen on FragmentHostActivity. Subclasses supply the
 * settings fragment and a title bar background. onCreate shows the up arrow and applies the
 * background, and tapping the up arrow finishes the activity instead of navigating to a parent
 * screen.
 */
package com.garrobex.common.ui.settings;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import common.ui.activity.base.FragmentHostActivity;

/**
 * A settings screen: one settings fragment under a title bar with its own background and an up
 * button that closes the screen.
 */
public abstract class BaseSettingsActivity extends FragmentHostActivity {

    @Override
    protected abstract BaseSettingsFragment createFragment();

    /** @return The drawable behind the title bar, or 0 for the theme's. */
    protected abstract int getTitlebarBackground();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // A value of 0 leaves the theme's own title bar background untouched.
            if (getTitlebarBackground() != 0) {
                actionBar.setBackgroundDrawable(getDrawable(getTitlebarBackground()));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other menu items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
