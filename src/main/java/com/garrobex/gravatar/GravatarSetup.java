/*
 * Creates, once per install, a device account of the type used here, storing its sync settings as
 * account user data and enabling automatic and periodic contacts sync for it.
 * setupGravatarIfNeeded checks a flag in the default shared preferences, calls
 * createGravatarAccount, then sets the flag whether or not an account was added, so it does not
 * retry a failed attempt.
 */
package com.garrobex.gravatar;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

public final class GravatarSetup
{
    public static boolean hasGravatarAccount(Context context)
    {
        AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Any account of this type counts, not only the one built by gravatarAccount.
        Account accounts[] = am.getAccountsByType("com.garrobex.gravatar");

        return accounts.length != 0;
    }

    public static boolean createGravatarAccount(Context context)
    {
        boolean result = false;

        if (!hasGravatarAccount(context)) {
            AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

            Bundle userdata = new Bundle(4);
            userdata.putString("syncenable", String.valueOf(true));
            // Set the default background sync interval to 30 minutes
            userdata.putString("syncinterval", Integer.toString(1800));
            // Set the default image size pref
            userdata.putString("imagesize", Integer.toString(2));
            // Set the default enable mobile data pref to false
            userdata.putString("mobileenable", String.valueOf(false));

            Account account = gravatarAccount();

            // With no password given; when the account cannot be added, no sync is configured and
            // false is returned.
            if (am.addAccountExplicitly(account, null, userdata)) {
                ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                // Periodic contacts sync every 1800 seconds, matching the 30-minute interval
                // stored in user data.
                ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, new Bundle(), 1800L);

                result = true;
            }

        }

        return result;
    }

    public static void setupGravatarIfNeeded(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean("com.garrobex.gravatar.setup.complete", false)) {
            createGravatarAccount(context);
            prefs.edit().putBoolean("com.garrobex.gravatar.setup.complete", true).apply();
        }
    }

    private static Account gravatarAccount()
    {
        return new Account("Gravatar", "com.garrobex.gravatar");
    }
}
