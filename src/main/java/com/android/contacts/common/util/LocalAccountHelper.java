/*
 * Supplies the display label of the device's own contacts store from string resources. Each
 * getInstance call builds a new helper bound to the application context, so keeping a helper does
 * not keep an activity alive.
 */
package com.android.contacts.common.util;

import android.content.Context;

import com.garrobex.contacts.common.R;

/**
 * Describes the phone's own contacts store, which Android's AccountManager does not hold.
 */
public final class LocalAccountHelper {
    private final Context mContext;

    private LocalAccountHelper(Context context) {
        mContext = context;
    }

    public static LocalAccountHelper getInstance(Context context) {
        return new LocalAccountHelper(context.getApplicationContext());
    }

    public CharSequence getLocalAccountLabel() {
        return mContext.getText(R.string.account_phone_label);
    }
}
