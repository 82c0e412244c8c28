package com.garrobex.pim.slideshow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrobex.contacts.R;

/**
 * Slide with an image shown centered at wrap-content size when zoom is not 1. When zoom is 1, the
 * image fills the parent and is shifted by nearUpperShift and nearLowerShift.
 */
public class FeatureSlide extends LinearLayoutSlide {

    /** Image view to show the feature */
    protected final ImageView imageView;

    /** Current zoom state; -1 until a zoom state has been set */
    protected int zoom = -1;

    /** When zoomed in, the top margin of the image in pixels */
    protected int nearUpperShift;

    /** When zoomed in, the number of pixels the image extends below its bottom edge */
    protected int nearLowerShift;

    public FeatureSlide(Context context) {
        this(context, null);
    }

    /**
     * Set the image view layout for zoomed-out mode.
     *
     * @param layoutParams The layout parameters to modify.
     */
    protected void setWrapContentLayout(ViewGroup.LayoutParams layoutParams) {
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Other LayoutParams types keep only the size change.
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            ((RelativeLayout.LayoutParams) layoutParams).removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        else if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        }
    }

    /**
     * Set the image view layout for zoomed-in mode.
     *
     * @param layoutParams The layout parameters to modify.
     */
    protected void setFillParentLayout(ViewGroup.LayoutParams layoutParams) {
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;

            relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }
    }

    /** @return The shift below the image used when zoomed in */
    public int getNearLowerShift() {
        return nearLowerShift;
    }

    /** @return The shift above the image used when zoomed in */
    public int getNearUpperShift() {
        return nearUpperShift;
    }

    /**
     * @return The zoom state: 1 when zoomed in, another value when zoomed out, or -1 if no
     * zoom state has been set yet.
     */
    public int getZoom() {
        return zoom;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In horizontal layout the slide is forced to exactly the parent's last measured size.
        // Without a parent, the given specs are used.
        if (SlideHelper.isHorizontalLayout(getContext())) {
            View parent = (View) getParent();
            
            if (parent != null) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * This affects the zoomed-in display of the feature image.
     *
     * @param nearLowerShift The distance below the image.  Measured in pixels.
     */
    public void setNearLowerShift(int nearLowerShift) {
        // An unchanged value does nothing. When not zoomed in, the value is only stored and is
        // applied by the next setZoom(1).
        if (nearLowerShift != this.nearLowerShift) {
            // 1 is the zoomed-in state
            if (getZoom() == 1) {
                setBottomMargin(nearLowerShift);
            }

            this.nearLowerShift = nearLowerShift;
        }
    }

    /**
     * This affects the zoomed-in display of the feature image.
     *
     * @param nearUpperShift The distance above the image.  Measured in pixels.
     */
    public void setNearUpperShift(int nearUpperShift) {
        if (nearUpperShift != this.nearUpperShift) {
            // 1 is the zoomed-in state
            if (getZoom() == 1) {
                setTopMargin(nearUpperShift);
            }

            this.nearUpperShift = nearUpperShift;
        }
    }

    /**
     * Sets the zoomed-in layout when the zoom state is 1, and the zoomed-out layout otherwise.
     *
     * @param zoom
     *            The new zoom state.
     */
    public void setZoom(int zoom) {
        // Repeating the current zoom does nothing. The first call always applies, because zoom
        // starts at -1.
        if (zoom != this.zoom) {
            if (zoom == 1) {
                setFillParentLayout(imageView.getLayoutParams());

                setTopMargin(nearUpperShift);
                setBottomMargin(nearLowerShift);
            }
            else {
                setWrapContentLayout(imageView.getLayoutParams());

                setTopMargin(0);
                setBottomMargin(0);
            }

            // Stored after the layout change, so getZoom still returns the previous state during
            // it.
            this.zoom = zoom;
        }
    }

    public FeatureSlide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureSlide(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    @SuppressWarnings("ConstantConditions")
    public FeatureSlide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(context).inflate(R.layout.slideshow_feature_slide, this, true);

        imageView = findViewById(R.id.slideshow_image);

        // 0 means zoomed out unless the XML sets 1.
        int defaultZoom = 0;

        // Dimensions are truncated to whole pixels. For example, 12.7px becomes 12.
        int defaultTop = (int) getContext().getResources().getDimension(R.dimen.slideshow_upgrade_portrait_slide_near_default_upper_shift);
        int defaultBottom = (int) getContext().getResources().getDimension(R.dimen.slideshow_upgrade_portrait_slide_near_default_lower_shift);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FeatureSlide);

            if (typedArray.hasValue(R.styleable.FeatureSlide_slideshow_zoom)) {
                defaultZoom = typedArray.getInteger(
                        R.styleable.FeatureSlide_slideshow_zoom,
                        defaultZoom);
            }

            if (typedArray.hasValue(R.styleable.FeatureSlide_slideshow_near_upper_shift)) {
                defaultTop = (int) typedArray.getDimension(
                        R.styleable.FeatureSlide_slideshow_near_upper_shift,
                        defaultTop);
            }

            if (typedArray.hasValue(R.styleable.FeatureSlide_slideshow_near_lower_shift)) {
                defaultBottom = (int) typedArray.getDimension(
                        R.styleable.FeatureSlide_slideshow_near_lower_shift,
                        defaultBottom);
            }

            typedArray.recycle();
        }

        // Zoom is set before the shifts. With zoom 1 and an upper shift of 24, setZoom first
        // applies the fields' initial 0 margins, then setNearUpperShift(24) sees zoom 1 and sets
        // the top margin to 24.
        setZoom(defaultZoom);

        setNearUpperShift(defaultTop);
        setNearLowerShift(defaultBottom);
    }

    /** @param topMargin The top margin of the image in pixels */
    protected void setTopMargin(int topMargin)
    {
        // Margins are never changed in horizontal layout. Otherwise the image's LayoutParams must
        // be RelativeLayout.LayoutParams or the cast fails.
        if (SlideHelper.isHorizontalLayout(getContext())) {
            return;
        }

        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).topMargin = topMargin;
    }

    /** @param bottomMargin The bottom shift of the image in pixels, applied as a negative margin */
    protected void setBottomMargin(int bottomMargin)
    {
        // Stored as a negative margin so the image extends below the bottom edge. For example, a
        // shift of 30 gives bottomMargin -30.
        if (SlideHelper.isHorizontalLayout(getContext())) {
            return;
        }

        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).bottomMargin = -bottomMargin;
    }
}
