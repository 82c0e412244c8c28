/*
 * Static checks on a number string: whether it is written as a URI address rather than digits, and
 * whether it matches the voicemail number.
 */
package app.phone;

import android.telephony.PhoneNumberUtils;

public class PhoneNumbers {
    public static boolean isUriNumber(String number) {
        return PhoneNumberUtils.isUriNumber(number);
    }

    public static boolean isVoiceMailNumber(String number) {
        return PhoneNumberUtils.isVoiceMailNumber(number);
    }
}
