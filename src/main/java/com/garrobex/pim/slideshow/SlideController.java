/*
 * Listens to page changes of the pager and to clicks on both buttons, registering itself for all
 * three in the constructor. Each page change updates the buttons through refresh. A click either
 * advances the pager or ends the slideshow by calling every listener with whether the slideshow
 * was skipped.
 */
package com.garrobex.pim.slideshow;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garrobex.contacts.R;
import com.garrobex.ui.slideshow.SlideAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives a slideshow from its Skip and Next buttons. Next moves to the following slide and reads
 * Done on the last one; Done and Skip end the slideshow and tell the listeners.
 */
public class SlideController implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /** Told when the user ends the slideshow. */
    public interface SlideListener {
        /** @param terminatedEarly True when skipped before the last slide. */
        void onSlideshowFinished(boolean terminatedEarly);
    }

    protected final ViewPager pager;
    protected final View skipButton;
    protected final TextView nextButton;
    /**
     * Holds each listener once, in the order it was added.
     */
    protected final List<SlideListener> listeners = new ArrayList<>();

    public SlideController(final ViewPager pager, final View skipButton, final TextView nextButton) {
        this.pager = pager;
        this.skipButton = skipButton;
        this.nextButton = nextButton;

        pager.addOnPageChangeListener(this);
        skipButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    public void addListener(final SlideListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(final SlideListener listener) {
        listeners.remove(listener);
    }

    /** Shows the buttons that fit the current slide. */
    public void refresh() {
        final boolean last = isLastSlide();

        nextButton.setText(last ? R.string.slideshow_done : R.string.slideshow_next);
        // INVISIBLE, unlike GONE, keeps Skip's space in the layout, so the Next button does not
        // move.
        skipButton.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
    }

    protected boolean isLastSlide() {
        final PagerAdapter adapter = pager.getAdapter();

        // With no adapter, the current slide counts as the last. With three slides the count is 3,
        // so item 2 satisfies 2 >= 3 - 1 and is the last.
        return adapter == null || pager.getCurrentItem() >= adapter.getCount() - 1;
    }

    @Override
    public void onClick(final View view) {
        // Any click not on Skip is treated as Next, since only the two buttons are registered.
        if (view == skipButton) {
            finish(true);
        }
        else if (isLastSlide()) {
            finish(false);
        }
        else {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    protected void finish(final boolean terminatedEarly) {
        // Iterates over a copy, so a listener may remove itself or others while it is being
        // called.
        for (final SlideListener listener : new ArrayList<>(listeners)) {
            listener.onSlideshowFinished(terminatedEarly);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Lets a SlideAdapter react to the selection before the buttons are updated.
        if (pager.getAdapter() instanceof SlideAdapter) {
            ((SlideAdapter) pager.getAdapter()).notifyPageSelected(position);
        }
        refresh();
    }

    @Override
    public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }
}
