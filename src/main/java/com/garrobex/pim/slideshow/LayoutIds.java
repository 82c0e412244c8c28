package com.garrobex.pim.slideshow;

import com.garrobex.contacts.R;

/** View IDs in the slide layouts. */
public final class LayoutIds {
    public static final int slideshow_image = R.id.slideshow_image;
    public static final int slideshow_body = R.id.slideshow_body;
    public static final int slideshow_container = R.id.slideshow_container;
    public static final int slideshow_pager = R.id.slideshow_pager;
    public static final int slideshow_skip = R.id.slideshow_skip;
    public static final int slideshow_next = R.id.slideshow_next;

    private LayoutIds() {
    }
}
