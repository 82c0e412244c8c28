/*
 * Classifies accounts from their name and type strings alone, without asking AccountManager.
 */
package com.android.contacts.common.model.account;

import android.text.TextUtils;

/**
 * Rules that sort accounts by name and type alone.
 */
public final class AccountFilters {
    /** The device's own contacts store, which AccountManager does not hold. */
    public static final String LOCAL_ACCOUNT_NAME = "PHONE";
    public static final String LOCAL_ACCOUNT_TYPE = "com.android.localphone";

    private AccountFilters() {
    }

    /**
     * The phone's own account, or no account at all (contacts stored without one).
     */
    public static boolean isLocalAccount(String name, String type) {
        // A null name with a null type also counts as local, meaning contacts stored with no
        // account. Empty strings do not count as null here.
        return LOCAL_ACCOUNT_TYPE.equals(type) || (name == null && type == null);
    }

    /** An account without a name or a type has nothing to show in an account list. */
    public static boolean isHidden(String name, String type) {
        // Null and empty strings both count as missing.
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(type);
    }
}
