package com.garrobex.widget.actiondrawer;

import com.garrobex.contacts.R;

/** The drawer's string resources, under the names the drawer reads. */
final class StringResources {
    static final int action_drawer_opened_zero_sub_options = R.string.action_drawer_opened_zero_sub_options;
    static final int action_drawer_closed = R.string.action_drawer_closed;

    private StringResources() {
    }
}
