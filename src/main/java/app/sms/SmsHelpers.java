/*
 * Returns the id of the SMS/MMS conversation thread for one recipient, creating the thread when
 * none exists.
 */
package app.sms;

import android.content.Context;
import android.provider.Telephony;

public class SmsHelpers {
    public static final class ThreadIdProvider implements Telephony.ThreadsColumns {
        public static long getOrCreateThreadId(Context context, String recipient) {
            return Telephony.Threads.getOrCreateThreadId(context, recipient);
        }
    }
}
