/*
 * Keeps page views in a list and hands them to the pager by position: instantiateItem adds the
 * held view, destroyItem removes it, and the view itself serves as the page key. Adding a view
 * notifies the pager, while selecting a page only flips each view's selected flag.
 */
package com.garrobex.ui.slideshow;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over the page views of a {@link Slideshow}, one view per slide.
 */
public class SlideAdapter extends PagerAdapter {

    /** The page views, in slide order. */
    protected final List<View> slideViews = new ArrayList<>();

    /**
     * Adds a page view after the ones already held.
     *
     * @param view The page view of the next slide.
     */
    public void addSlideView(final View view) {
        slideViews.add(view);
        // Without this call the pager keeps the old count and never shows the new page.
        notifyDataSetChanged();
    }

    /**
     * Marks the page view at the given position as the selected one, and the others as not.
     *
     * @param position Index of the slide now showing.
     */
    public void notifyPageSelected(final int position) {
        for (int i = 0; i < slideViews.size(); i++) {
            // Exactly one view is selected when position is in range; an out-of-range position
            // unselects them all.
            slideViews.get(i).setSelected(i == position);
        }
    }

    @Override
    public int getCount() {
        return slideViews.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View view = slideViews.get(position);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // This works because instantiateItem returns the view itself as the key.
        return view == object;
    }
}
