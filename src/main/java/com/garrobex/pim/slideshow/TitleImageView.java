/*
 * Keeps a title image near a square target size read from a dimension resource, unless SlideHelper
 * calls for the natural image size. Otherwise, each measure pass first shrinks the layout params
 * to the target if the last measured size exceeded it. It then measures and posts adjustSizeTask,
 * which enlarges the view to the target once the parent's smaller side exceeds it.
 */
package com.garrobex.pim.slideshow;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.contacts.R;

public class TitleImageView extends AppCompatImageView {
    /** Enlarges the image to the target size once the parent has room for it */
    protected final Runnable adjustSizeTask = new Runnable() {
        @Override
        @SuppressWarnings("ConstantConditions")
        public void run() {
            View parent = (View) getParent();
            int containerSize = Math.min(parent.getMeasuredWidth(), parent.getMeasuredHeight());
            int actualSize = Math.min(getMeasuredWidth(), getMeasuredHeight());

            // Example: with a target of 200, a 400x300 parent and a 150x180 view, 300 > 200 and
            // 150 < 200, so both sides become 200 and a new layout is requested.
            if (containerSize > targetDimension && actualSize < targetDimension) {
                getLayoutParams().width = getLayoutParams().height = targetDimension;

                requestLayout();
            }
        }
    };

    /** Target width and height of the image in pixels */
    protected final int targetDimension;

    public TitleImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (SlideHelper.usesNaturalImageSize(getContext())) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // These are the sizes from the previous pass, and the changed params only take effect
            // when the parent next measures this view.
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = getMeasuredHeight();
            ViewGroup.LayoutParams layoutParams = getLayoutParams();

            if (measuredWidth > targetDimension || measuredHeight > targetDimension) {
                layoutParams.width = layoutParams.height = targetDimension;
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            post(adjustSizeTask);
        }
    }

    public TitleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        targetDimension = (int) getContext().getResources().getDimension(R.dimen.slideshow_title_slide_image_target_dimension);
    }
}
