/*
 * Inflates the layout for the recent tab's page, which the activity's pager shows at position 0.
 */
package com.android.contacts.recent;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.contacts.R;

/**
 * The fragment to host recent contact list.
 */
public class RecentContactsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.contacts_recent_list_fragment, container, false);
    }
}
