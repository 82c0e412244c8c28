/*
 * Builds the tabs once for each setViewPager call, from the adapter as it is at that moment, so
 * later adapter changes show only after calling it again. Selecting a page marks its tab selected,
 * which picks its colour from the state list, and scrolls the strip to centre that tab. Scroll
 * progress goes to TabStrip, which stores the page and the fraction and redraws the underline
 * between the two tabs involved.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.contacts.R;

/**
 * A strip of tabs, one per page of a ViewPager, titled by the adapter's page titles. Tapping a
 * tab shows its page; an underline follows the pager's scrolling. The pager's page change
 * listener forwards its calls to the on* methods here.
 */
public class ViewPagerTabs extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final TabStrip strip;
    private ViewPager pager;

    public ViewPagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        strip = new TabStrip(context);
        // fillViewport stretches the strip to at least the scroll view's width, so the weighted
        // tabs share that width evenly when they fit.
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes one tab per page of the pager's adapter. */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        strip.removeAllViews();
        final PagerAdapter adapter = pager.getAdapter();
        // The pager must already have its adapter; the page count is read here only.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.tab_text_recent, null));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the strip.
            strip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the current page's tab and moves the underline to it without waiting for a page
        // change.
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        strip.onPageScrolled(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        strip.onPageScrolled(position, 0f);
        final View tab = strip.getChildAt(position);
        if (tab != null) {
            // Example: a tab at left 300, 100 pixels wide, in a 400-pixel view scrolls to 300 -
            // 150 = 150, which puts the tab in the middle; HorizontalScrollView clamps values past
            // either end.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** The row of tabs, drawing the underline under the page shown. */
    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private final int underlineHeight;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw without this call, and the underline would never be drawn.
            setWillNotDraw(false);
            paint.setColor(context.getColor(R.color.tab_underline_recent));
            underlineHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.tab_underline_height_recent);
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            final View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            final View next = getChildAt(position + 1);
            // Example: tabs at 0–100 and 100–200 with offset 0.25 draw the underline from 25 to
            // 125. On the last tab there is no next child, and the underline stays under it.
            if (next != null && offset > 0f) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            // The underline is drawn along the bottom edge, underlineHeight pixels tall.
            canvas.drawRect(left, getHeight() - underlineHeight, right, getHeight(), paint);
        }
    }
}
