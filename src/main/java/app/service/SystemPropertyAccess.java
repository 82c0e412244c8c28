/*
 * Reads an integer system property, returning defaultValue when the property is unset or
 * unparsable.
 */
package app.service;

import android.os.SystemProperties;

public class SystemPropertyAccess {
    public static int getInt(String key, int defaultValue) {
        return SystemProperties.getInt(key, defaultValue);
    }
}
