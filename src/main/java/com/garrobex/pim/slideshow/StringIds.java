package com.garrobex.pim.slideshow;

import com.garrobex.contacts.R;

/** String resources of the slides. */
public final class StringIds {
    public static final int slideshow_dark_theme_feature_button_label = R.string.slideshow_dark_theme_feature_button_label;
    public static final int slideshow_next = R.string.slideshow_next;
    public static final int slideshow_done = R.string.slideshow_done;

    private StringIds() {
    }
}
