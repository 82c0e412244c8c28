package com.android.contacts.common.util;

import android.view.View;

/**
 * Shows and hides views, fading when given a duration.
 */
public final class ViewVisibilityUtils {
    private ViewVisibilityUtils() {
    }

    public static boolean isViewLayoutRtl(View view) {
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void showAnimated(View view, int durationMs) {
        setVisibilityAnimated(view, View.VISIBLE, durationMs);
    }

    /** A duration of 0 or less changes the visibility at once. */
    public static void setVisibilityAnimated(final View view, final int visibility, int durationMs) {
        view.animate().cancel();
        if (durationMs <= 0) {
            view.setAlpha(1f);
            view.setVisibility(visibility);
        } else if (visibility == View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(durationMs);
        } else {
            view.animate().alpha(0f).setDuration(durationMs).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(visibility);
                    view.setAlpha(1f);
                }
            });
        }
    }
}
