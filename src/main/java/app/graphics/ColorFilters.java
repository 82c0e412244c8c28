/*
 * Reads back the color a PorterDuffColorFilter was given, through one static call.
 */
package app.graphics;

import android.graphics.PorterDuffColorFilter;

public class ColorFilters {
    public static int getColor(PorterDuffColorFilter filter) {
        return filter.getColor();
    }
}
