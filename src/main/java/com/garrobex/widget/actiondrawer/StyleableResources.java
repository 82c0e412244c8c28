package com.garrobex.widget.actiondrawer;

import com.garrobex.contacts.R;

/** The drawer's styleable resources, under the names the drawer reads. */
final class StyleableResources {
    static final int[] content = R.styleable.ActionDrawerContent;
    static final int content_menu = R.styleable.ActionDrawerContent_drawer_menu;
    static final int[] drawer = R.styleable.ActionDrawerGrid;
    static final int drawer_max_rows = R.styleable.ActionDrawerGrid_drawer_max_rows;
    static final int drawer_max_columns = R.styleable.ActionDrawerGrid_drawer_max_columns;
    static final int[] colors = R.styleable.ActionDrawerColors;
    static final int colors_bar_background = R.styleable.ActionDrawerColors_drawer_bar_background;
    static final int colors_drawer_background = R.styleable.ActionDrawerColors_drawer_background;
    static final int colors_icon_tint_selected = R.styleable.ActionDrawerColors_drawer_icon_tint_selected;
    static final int colors_icon_tint = R.styleable.ActionDrawerColors_drawer_icon_tint;
    static final int colors_divider_color = R.styleable.ActionDrawerColors_drawer_divider_color;

    private StyleableResources() {
    }
}
