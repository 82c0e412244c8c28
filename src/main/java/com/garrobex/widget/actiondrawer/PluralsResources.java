package com.garrobex.widget.actiondrawer;

import com.garrobex.contacts.R;

/** The drawer's plurals resources, under the names the drawer reads. */
final class PluralsResources {
    static final int action_drawer_opened = R.plurals.action_drawer_opened;

    private PluralsResources() {
    }
}
