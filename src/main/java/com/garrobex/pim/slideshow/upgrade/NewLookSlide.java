package com.garrobex.pim.slideshow.upgrade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import com.garrobex.contacts.R;
import com.garrobex.pim.slideshow.FeatureSlide;
import com.garrobex.pim.slideshow.SlideHelper;

/**
 * Upgrade feature slide showing a fixed size, centered image.
 */
public class NewLookSlide extends FeatureSlide {

    /**
     * Creates a new NewLookSlide instance for use in Java code.
     *
     * @param context A Context instance.
     */
    public NewLookSlide(final Context context) {
        this(context, null);
    }

    /**
     * Creates a new NewLookSlide instance from XML.
     *
     * @param context A Context instance.
     * @param attrs An AttributeSet instance that the theme attributes will be retrieved from.
     */
    public NewLookSlide(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Applies the image view layout parameters, fixing the image size.
     *
     * @param layoutParams A LayoutParams instances that will be modified and used for the view.
     */
    @Override
    protected void setWrapContentLayout(final ViewGroup.LayoutParams layoutParams) {
        // Super runs first so that the fixed size overwrites whatever height and width it applied.
        super.setWrapContentLayout(layoutParams);

        // Set the image view height and width to the local image size value.
        layoutParams.height = layoutParams.width = imageSize;
    }

    /**
     * Performs any work required on a view size change.
     *
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Before API 24, rescale the image view image when the helper reports that it is needed.
        final Context context = getContext();

        // This runs on every size change. It scales whatever drawable is current, which after the
        // first pass is the previously scaled bitmap.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) &&
                SlideHelper.needsImageScaling(context)) {

            // Create a scaled bitmap for the current image and then set a bitmap drawable
            // back to the image view.
            final Bitmap bitmap = SlideHelper.toBitmap(imageView.getDrawable());
            // This always makes an imageSize square, whatever the source aspect ratio. False turns
            // off bilinear filtering.
            final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, imageSize,
                    imageSize, false);
            final BitmapDrawable bitmapDrawable = new BitmapDrawable(
                    context.getResources(), scaledBitmap);

            // CENTER draws the bitmap at its own size in the middle of the bounds instead of
            // stretching it to fill them.
            bitmapDrawable.setGravity(Gravity.CENTER);
            imageView.setImageDrawable(bitmapDrawable);
        }
    }

    /**
     * Creates a new NewLookSlide instance from XML.
     *
     * @param context A Context instance.
     * @param attrs An AttributeSet instance that the theme attributes will be retrieved from.
     * @param defStyleAttr The default style attribute resource to apply to the view.
     */
    public NewLookSlide(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Creates a new NewLookSlide instance from XML.
     *
     * @param context A Context instance.
     * @param attrs An AttributeSet instance that the theme attributes will be retrieved from.
     * @param defStyleAttr The default style attribute resource to apply to the view.
     * @param defStyleRes The default style resource to apply to the view.
     */
    public NewLookSlide(final Context context, final AttributeSet attrs, final int defStyleAttr,
                        final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Store the image size dimension for later reuse.
        final Resources resources = context.getResources();

        // getDimension returns pixels as a float, and the cast truncates them, e.g. 120.75 becomes
        // 120. This must be set before the call below, because the override copies it into the
        // layout parameters.
        imageSize = (int) resources.getDimension(R.dimen.slideshow_new_look_image_dimension);

        // This slide needs the image view to be set to a fixed size.
        setWrapContentLayout(imageView.getLayoutParams());
    }

    /** The size (height/width) value for the image view in the slide. */
    protected final int imageSize;
}
