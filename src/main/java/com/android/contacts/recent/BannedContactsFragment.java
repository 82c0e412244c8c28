/*
 * Inflates the layout for the banned tab's page, which the activity's pager shows at position 1.
 */
package com.android.contacts.recent;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.contacts.R;

/**
 * The fragment to host banned contact list.
 */
public class BannedContactsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.contacts_banned_list_fragment, container, false);
    }
}
