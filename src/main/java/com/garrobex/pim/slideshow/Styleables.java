package com.garrobex.pim.slideshow;

import com.garrobex.contacts.R;

/** Styleable attributes of the slides. */
public final class Styleables {
    public static final int[] FeatureSlide = R.styleable.FeatureSlide;
    public static final int FeatureSlide_slideshow_zoom = R.styleable.FeatureSlide_slideshow_zoom;
    public static final int FeatureSlide_slideshow_near_upper_shift = R.styleable.FeatureSlide_slideshow_near_upper_shift;
    public static final int FeatureSlide_slideshow_near_lower_shift = R.styleable.FeatureSlide_slideshow_near_lower_shift;

    private Styleables() {
    }
}
