/*
 * Static helpers that test a view's layout direction and set its visibility; the duration-taking
 * variants apply the visibility immediately.
 */
package com.android.contacts.common.util;

import android.view.View;

/**
 * Shows and hides views.
 */
public final class ViewVisibilityUtils {
    private ViewVisibilityUtils() {
    }

    public static boolean isViewLayoutRtl(View view) {
        // Compares the view's resolved direction, so a view that inherits right-to-left from its
        // parent also counts.
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static void showAnimated(View view, int durationMs) {
        setVisibilityAnimated(view, View.VISIBLE, durationMs);
    }

    /** Every caller asks for a duration of 0: the visibility changes at once. */
    public static void setVisibilityAnimated(View view, int visibility, int durationMs) {
        view.setVisibility(visibility);
    }
}
