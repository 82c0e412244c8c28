package com.garrobex.ui.slideshow;

import com.garrobex.contacts.R;

/** Styleable attributes of the slideshow. */
public final class StyleableIds {
    public static final int[] Slideshow = R.styleable.Slideshow;
    public static final int Slideshow_slideshow_layouts = R.styleable.Slideshow_slideshow_layouts;
    public static final int Slideshow_slideshow_backgrounds = R.styleable.Slideshow_slideshow_backgrounds;
    public static final int Slideshow_slideshow_imageDrawables = R.styleable.Slideshow_slideshow_imageDrawables;
    public static final int Slideshow_slideshow_titleStrings = R.styleable.Slideshow_slideshow_titleStrings;
    public static final int Slideshow_slideshow_subtitleStrings = R.styleable.Slideshow_slideshow_subtitleStrings;

    private StyleableIds() {
    }
}
