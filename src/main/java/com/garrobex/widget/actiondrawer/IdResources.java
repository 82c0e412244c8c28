package com.garrobex.widget.actiondrawer;

import com.garrobex.contacts.R;

/** The drawer's id resources, under the names the drawer reads. */
final class IdResources {
    static final int drawerBarAndDrawerLayout = R.id.drawerBarAndDrawerLayout;
    static final int actionDrawerFrameLayout = R.id.actionDrawerFrameLayout;
    static final int actionDrawerScrollView = R.id.actionDrawerScrollView;

    private IdResources() {
    }
}
