/*
 * Writes a view's on-screen bounds into the caller's Rect, overwriting its contents.
 */
package app.view;

import android.graphics.Rect;
import android.view.View;

public final class ViewBounds {
    public static void copyBoundsOnScreen(View view, Rect bounds) {
        view.getBoundsOnScreen(bounds);
    }
}
