/*
 * A FrameLayout that reports each finished measurement to SlideHelper.onSlideMeasured; all
 * constructors chain down to the four-argument super constructor.
 */
package com.garrobex.pim.slideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutSlide extends FrameLayout {
    public FrameLayoutSlide(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so the helper sees this pass's measured size and not the
        // previous one.
        SlideHelper.onSlideMeasured(this);
    }

    public FrameLayoutSlide(Context context, AttributeSet attrs) {
       this(context, attrs, 0);
    }

    public FrameLayoutSlide(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FrameLayoutSlide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
