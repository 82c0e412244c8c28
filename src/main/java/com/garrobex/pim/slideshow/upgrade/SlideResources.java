/*
 * An immutable holder of one version's five slide resource ids. The fields follow the order
 * layout, background, image, title, subtitle used by FeatureFragment and
 * Slideshow.buildSlideResources, and a field is 0 when that kind of resource is absent.
 */
package com.garrobex.pim.slideshow.upgrade;

/**
 * The resources of the upgrade slides of one version: a layout, background, image, title and
 * subtitle resource (0 for none), each a single resource, an array or a theme attribute.
 */
public class SlideResources {

    public final int layouts;
    public final int backgrounds;
    public final int images;
    public final int titles;
    public final int subtitles;

    public SlideResources(final int layouts, final int backgrounds, final int images,
                          final int titles, final int subtitles) {
        this.layouts = layouts;
        this.backgrounds = backgrounds;
        this.images = images;
        this.titles = titles;
        this.subtitles = subtitles;
    }
}
