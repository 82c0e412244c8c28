package com.garrobex.widget.actiondrawer;

import com.garrobex.contacts.R;

/** The drawer's integer resources, under the names the drawer reads. */
final class IntegerResources {
    static final int drawer_slide_duration = R.integer.drawer_slide_duration;
    static final int drawer_transition_duration = R.integer.drawer_transition_duration;

    private IntegerResources() {
    }
}
