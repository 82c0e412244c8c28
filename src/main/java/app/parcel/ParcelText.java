/*
 * Static CharSequence read and write on a Parcel; reads must follow the order of the writes.
 */
package app.parcel;

import android.os.Parcel;

public final class ParcelText {
    public static CharSequence readText(Parcel parcel) {
        return parcel.readCharSequence();
    }

    public static void writeText(Parcel parcel, CharSequence text) {
        parcel.writeCharSequence(text);
    }
}
