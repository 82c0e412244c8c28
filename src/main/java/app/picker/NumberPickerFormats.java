/*
 * Returns NumberPicker's shared two-digit formatter, which renders 5 as "05".
 */
package app.picker;

import android.widget.NumberPicker;

public final class NumberPickerFormats {
    public static final NumberPicker.Formatter getTwoDigitFormatter() {
        return NumberPicker.getTwoDigitFormatter();
    }
}
