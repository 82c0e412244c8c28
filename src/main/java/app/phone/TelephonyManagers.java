/*
 * Gets the default TelephonyManager and asks it whether multi-SIM is enabled; SimPhoneBook uses
 * the latter check.
 */
package app.phone;

import android.telephony.TelephonyManager;

public final class TelephonyManagers {
    public static TelephonyManager getDefaultTelephonyManager() {
        return TelephonyManager.getDefault();
    }

    public static boolean isMultiSimEnabled() {
        return getDefaultTelephonyManager().isMultiSimEnabled();
    }
}
