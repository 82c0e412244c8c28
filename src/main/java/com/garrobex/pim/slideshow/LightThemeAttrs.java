package com.garrobex.pim.slideshow;

import com.garrobex.contacts.R;

/** Light-theme attributes the slides fall back to. */
public final class LightThemeAttrs {
    public static final int bbtheme_light_colorPrimaryInverse = R.attr.bbtheme_light_colorPrimaryInverse;

    private LightThemeAttrs() {
    }
}
