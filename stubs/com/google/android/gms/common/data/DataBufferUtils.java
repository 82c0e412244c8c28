// Stand-in for Google Play services (a host program, not rebuilt): copies a buffer out before releasing it.
package com.google.android.gms.common.data;

import java.util.ArrayList;

public final class DataBufferUtils {
    private DataBufferUtils() {
    }

    public static <T> ArrayList<T> freezeAndClose(DataBuffer<T> buffer) {
        // Items are copied as they are, whereas the library freezes each one.
        ArrayList<T> list = new ArrayList<>(buffer.copy());
        buffer.release();
        return list;
    }
}
