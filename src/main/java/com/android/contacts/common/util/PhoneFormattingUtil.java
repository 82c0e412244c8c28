/*
 * Adds as-you-type phone number formatting to a TextView, using the country ISO from CountryUtil.
 * The formatting watcher is built in doInBackground on a worker thread and attached to the view on
 * the main thread in onPostExecute.
 */
package com.android.contacts.common.util;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.widget.TextView;

import com.android.contacts.common.CountryUtil;

public final class PhoneFormattingUtil {

    private static class PhoneFormatTask extends AsyncTask<Void, Void, PhoneNumberFormattingTextWatcher> {
        private final String countryCode;
        private final TextView textView;

        public PhoneFormatTask(String countryCode, TextView textView) {
            this.countryCode = countryCode;
            this.textView = textView;
        }

        @Override
        protected void onPostExecute(PhoneNumberFormattingTextWatcher watcher) {
            attachWatcher(watcher);
        }

        @Override
        protected PhoneNumberFormattingTextWatcher doInBackground(Void... params) {
            return createWatcher(params);
        }

        protected PhoneNumberFormattingTextWatcher createWatcher(Void... params) {
            return new PhoneNumberFormattingTextWatcher(this.countryCode);
        }

        protected void attachWatcher(PhoneNumberFormattingTextWatcher watcher) {
            // A null watcher or a cancelled task attaches nothing, and the view then stays
            // unformatted.
            if (watcher != null && !isCancelled()) {
                this.textView.addTextChangedListener(watcher);
            }
        }
    }

    public static final void addPhoneNumberFormatting(Context context, TextView textView) {
        // THREAD_POOL_EXECUTOR lets several such tasks build watchers in parallel instead of
        // queuing on AsyncTask's serial default executor.
        new PhoneFormatTask(CountryUtil.getCountryIso(context), textView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
    }
}
