package com.garrobex.widget.actiondrawer;

import com.garrobex.contacts.R;

/** The drawer's layout resources, under the names the drawer reads. */
final class LayoutResources {
    static final int action_drawer_layout = R.layout.action_drawer_layout;
    static final int action_drawer_recycler = R.layout.action_drawer_recycler;
    static final int action_drawer_button = R.layout.action_drawer_button;

    private LayoutResources() {
    }
}
