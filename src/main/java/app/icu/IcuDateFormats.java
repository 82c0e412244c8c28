/*
 * Returns, as chars, the date field order that ICU derives from a date pattern.
 */
package app.icu;

import libcore.icu.ICU;

public class IcuDateFormats {
    public static final char[] getDateFormatOrder(String pattern) {
        return ICU.getDateFormatOrder(pattern);
    }
}
