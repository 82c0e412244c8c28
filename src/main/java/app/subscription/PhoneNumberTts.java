/*
 * Marks a number with a TTS span so that it is spoken as a phone number.
 */
package app.subscription;

import android.telephony.PhoneNumberUtils;

public class PhoneNumberTts {
    public static CharSequence toTtsPhoneNumber(CharSequence number) {
        return PhoneNumberUtils.ttsSpanAsPhoneNumber(number);
    }
}
