/*
 * Builds a TelephonyManager bound to a given Context, and asks a manager whether the device can
 * place voice calls.
 */
package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class TelephonyHelper {
    public static TelephonyManager createTelephonyManager(Context context) {
        return new TelephonyManager(context);
    }

    public static boolean isVoiceCapable(TelephonyManager manager) {
        return manager.isVoiceCapable();
    }
}
