/*
 * Decides the slide layout from the configuration of the resources. Screens of the large size
 * class or above keep images at their natural size. On smaller screens, onConfigure locks the
 * activity to portrait and images are rescaled. toBitmap turns any drawable into a bitmap at its
 * intrinsic size. onSlideMeasured hides a slide's image when the measured slide did not get the
 * height it asked for.
 */
package com.garrobex.pim.slideshow;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import common.ui.activity.base.FragmentHostActivity;

import com.garrobex.contacts.R;

/**
 * Layout rules of the slides, and the helper that sets up a slideshow activity: small screens show
 * the slides in portrait only, large screens lay them out side by side in landscape and show the
 * images at their own size.
 */
public class SlideHelper implements FragmentHostActivity.Helper {

    /** The slideshow activity. */
    protected final Activity activity;

    public SlideHelper(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfigure() {
        // Locks portrait on exactly the screens where needsImageScaling is true, so on those
        // screens isHorizontalLayout stays false while the lock holds.
        if (!usesNaturalImageSize(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** @return True when a slide puts its image beside its texts rather than above them. */
    public static boolean isHorizontalLayout(final Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** @return True on large screens, where slide images keep their own size. */
    public static boolean usesNaturalImageSize(final Context context) {
        // The masked value is the screen size class: large and xlarge pass, while small and normal
        // do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** @return True when fixed-size slide images must be rescaled to their size. */
    public static boolean needsImageScaling(final Context context) {
        return !usesNaturalImageSize(context);
    }

    /**
     * @param drawable A drawable.
     * @return The drawable's bitmap, or the drawable drawn at its own size into a new bitmap.
     */
    public static Bitmap toBitmap(final Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The intrinsic size is -1 for drawables without one, such as a ColorDrawable, and
        // createBitmap rejects sizes below 1, so such a drawable is drawn into a 1x1 bitmap.
        final int width = Math.max(1, drawable.getIntrinsicWidth());
        final int height = Math.max(1, drawable.getIntrinsicHeight());
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // draw paints within the drawable's bounds, so the bounds are set to the bitmap's size
        // first.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Called after a slide is measured: a slide too small for its content drops its image, so
     * that its texts show.
     *
     * @param slide The measured slide.
     */
    public static void onSlideMeasured(final View slide) {
        if ((slide.getMeasuredHeightAndState() & View.MEASURED_STATE_TOO_SMALL) != 0) {
            final View image = slide.findViewById(R.id.slideshow_image);

            // Setting the image to GONE frees its space for the texts on the next layout pass.
            if (image != null && image.getVisibility() != View.GONE) {
                image.setVisibility(View.GONE);
            }
        }
    }
}
