/*
 * Static queries on the default TelephonyManager: the phone count, the SIM state for a slot, and
 * whether multi-SIM is on. Each call fetches the manager afresh; PhoneBookBinder relies on the
 * multi-SIM check.
 */
package app.subscription;

import android.telephony.TelephonyManager;

public final class DefaultTelephony {
    public static TelephonyManager getDefaultTelephonyManager() {
        return TelephonyManager.getDefault();
    }

    public static int getPhoneCount() {
        return getDefaultTelephonyManager().getPhoneCount();
    }

    public static int getSimState(int slotId) {
        return getDefaultTelephonyManager().getSimState(slotId);
    }

    public static boolean isMultiSimEnabled() {
        return getDefaultTelephonyManager().isMultiSimEnabled();
    }
}
