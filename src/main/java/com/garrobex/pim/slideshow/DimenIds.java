package com.garrobex.pim.slideshow;

import com.garrobex.contacts.R;

/** Dimension resources of the slides. */
public final class DimenIds {
    public static final int slideshow_upgrade_portrait_slide_near_default_upper_shift =
            R.dimen.slideshow_upgrade_portrait_slide_near_default_upper_shift;
    public static final int slideshow_upgrade_portrait_slide_near_default_lower_shift =
            R.dimen.slideshow_upgrade_portrait_slide_near_default_lower_shift;
    public static final int slideshow_title_slide_image_target_dimension =
            R.dimen.slideshow_title_slide_image_target_dimension;
    public static final int slideshow_new_look_image_dimension = R.dimen.slideshow_new_look_image_dimension;

    private DimenIds() {
    }
}
