package com.garrobex.pim.slideshow;

import com.garrobex.contacts.R;

/** Layout resources of the slides. */
public final class Layouts {
    public static final int slideshow_feature_slide = R.layout.slideshow_feature_slide;
    public static final int slideshow_feature_fragment = R.layout.slideshow_feature_fragment;

    private Layouts() {
    }
}
