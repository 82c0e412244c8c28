package com.garrobex.ui.slideshow;

import com.garrobex.contacts.R;

/** View IDs looked up in every slide page. */
public final class ViewIds {
    public static final int slideshow_background = R.id.slideshow_background;
    public static final int slideshow_image = R.id.slideshow_image;
    public static final int slideshow_title = R.id.slideshow_title;
    public static final int slideshow_subtitle = R.id.slideshow_subtitle;

    private ViewIds() {
    }
}
