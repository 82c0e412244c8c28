/*
 * A LinearLayout that reports each measurement pass to SlideHelper and sets its orientation once,
 * at construction, from SlideHelper.isHorizontalLayout.
 */
package com.garrobex.pim.slideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearLayoutSlide extends LinearLayout {
    public LinearLayoutSlide(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so the measured width and height are current.
        SlideHelper.onSlideMeasured(this);
    }

    public LinearLayoutSlide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearLayoutSlide(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LinearLayoutSlide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The orientation is fixed here; if isHorizontalLayout later returns another value, an
        // existing instance is not reoriented.
        setOrientation(SlideHelper.isHorizontalLayout(context) ? HORIZONTAL : VERTICAL);
    }
}
