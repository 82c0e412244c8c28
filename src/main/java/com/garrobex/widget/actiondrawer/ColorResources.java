package com.garrobex.widget.actiondrawer;

import com.garrobex.contacts.R;

/** The drawer's colour resources, under the names the drawer reads. */
final class ColorResources {
    static final int accent = R.color.action_drawer_accent;

    private ColorResources() {
    }
}
