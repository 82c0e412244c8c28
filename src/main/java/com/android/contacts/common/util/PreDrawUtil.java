/*
 * Runs an action once, just before the view's next draw, then removes its own listener. Its
 * onPreDraw returns the given result, and false cancels that draw pass.
 */
package com.android.contacts.common.util;

import android.view.View;
import android.view.ViewTreeObserver;

public class PreDrawUtil {
    public static void runOnPreDraw(final View view, final boolean result, final Runnable action) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                action.run();
                return result;
            }
        });
    }
}
