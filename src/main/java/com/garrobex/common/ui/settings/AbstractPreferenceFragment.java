package com.garrobex.common.ui.settings;

/**
 * The base of the library's own settings screens.
 */
public abstract class AbstractPreferenceFragment extends BaseSettingsFragment {
}
