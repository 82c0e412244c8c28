package com.garrobex.pim.slideshow;

import com.garrobex.contacts.R;

/** Style resources of the slides. */
public final class StyleIds {
    public static final int slideshow_Text_Content_Subtitle = R.style.slideshow_Text_Content_Subtitle;

    private StyleIds() {
    }
}
