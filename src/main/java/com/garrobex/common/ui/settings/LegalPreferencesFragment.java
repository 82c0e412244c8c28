/*
 * A settings screen whose preferences come from the preferences_legal XML resource.
 */
package com.garrobex.common.ui.settings;

import com.garrobex.contacts.R;

/**
 * Legal information: the licences of the libraries the app ships.
 */
public class LegalPreferencesFragment extends AbstractPreferenceFragment {
    @Override
    protected int getPreferencesResId() {
        return R.xml.preferences_legal;
    }
}
