/*
 * Keeps the default account for new contacts as three strings in a private preferences file named
 * after the package. getDefaultAccount turns them back into an AccountWithDataSet. It prefers the
 * object that AccountTypeManager currently lists and otherwise builds one for the current profile.
 * getInstance returns a new, cheap instance on each call; all of them share the same preferences
 * file.
 */
package com.android.contacts.editor;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.garrobex.profile.ProfileHelper;

/**
 * Keeps the account that new contacts go to, in the app's contacts preferences file.
 */
public class DefaultAccountManager {
    private static final String KEY_NAME = "default_account_name";
    private static final String KEY_TYPE = "default_account_type";
    private static final String KEY_DATA_SET = "default_account_data_set";

    private final Context mContext;
    private final SharedPreferences prefs;

    private DefaultAccountManager(Context context) {
        mContext = context.getApplicationContext();
        prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }

    public static DefaultAccountManager getInstance(Context context) {
        return new DefaultAccountManager(context);
    }

    /** The stored account, as listed when it still is; null when none is stored. */
    public AccountWithDataSet getDefaultAccount() {
        final String type = prefs.getString(KEY_TYPE, null);
        // The type key alone decides whether an account is stored; a stored type with no name
        // still gives an account whose name is null.
        if (type == null) {
            return null;
        }
        final String name = prefs.getString(KEY_NAME, null);
        final String dataSet = prefs.getString(KEY_DATA_SET, null);
        final AccountWithDataSet listed =
                AccountTypeManager.getInstance(mContext).findAccount(name, type, dataSet, null);
        // An account that is no longer listed is still returned, rebuilt from the stored strings.
        return listed != null ? listed : new AccountWithDataSet(name, type, dataSet, 0,
                ProfileHelper.getCurrentProfile(mContext).profileId, null, 0);
    }

    public void setDefaultAccount(AccountWithDataSet account) {
        // The three keys are written in one edit, and apply saves it asynchronously.
        prefs.edit().putString(KEY_NAME, account.name).putString(KEY_TYPE, account.type)
                .putString(KEY_DATA_SET, account.dataSet).apply();
    }

    public void clearDefaultAccount() {
        // After this, getDefaultAccount returns null.
        prefs.edit().remove(KEY_NAME).remove(KEY_TYPE).remove(KEY_DATA_SET).apply();
    }
}
