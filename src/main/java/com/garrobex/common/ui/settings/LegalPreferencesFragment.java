package com.garrobex.common.ui.settings;

import com.garrobex.contacts.R;

/**
 * Legal information: the app's terms and the licences of the libraries it ships.
 */
public class LegalPreferencesFragment extends AbstractPreferenceFragment {
    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_legal;
    }
}
