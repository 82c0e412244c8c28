package com.garrobex.pim.slideshow;

import com.garrobex.contacts.R;

/** Theme attributes the slides read. */
public final class ThemeAttrs {
    public static final int bbtheme_colorPrimaryInverse = R.attr.bbtheme_colorPrimaryInverse;

    private ThemeAttrs() {
    }
}
