/*
 * Reads the five resource id lists of the upgrade slides from the intent's extras. It hands them
 * to FeatureFragment.newInstance in that method's parameter order, so each list is stored under
 * the matching argument key.
 */
package com.garrobex.pim.slideshow.upgrade;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garrobex.pim.slideshow.FeatureFragment;

/** Creates the fragment of the upgrade slideshow. */
public final class UpgradeFragments {

    private UpgradeFragments() {
    }

    /**
     * @param context The hosting activity.
     * @param intent The intent that {@link UpgradeSlideActivity.SlideBuilder#start} made.
     * @return A fragment showing the slides the intent lists.
     */
    public static Fragment newInstance(final Context context, final Intent intent) {
        // The extra keys must be the ones the intent's builder wrote; a key the intent lacks
        // yields null instead of a list.
        return FeatureFragment.newInstance(
                intent.getIntegerArrayListExtra("UpgradeSlideActivity_layout_resources"),
                intent.getIntegerArrayListExtra("UpgradeSlideActivity_background_resources"),
                intent.getIntegerArrayListExtra("UpgradeSlideActivity_image_resources"),
                intent.getIntegerArrayListExtra("UpgradeSlideActivity_title_resources"),
                intent.getIntegerArrayListExtra("UpgradeSlideActivity_subtitle_resources"));
    }
}
