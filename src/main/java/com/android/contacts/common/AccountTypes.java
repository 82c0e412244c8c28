/*
 * Answers yes-or-no questions about account type strings. Two fixed types count as both coloured
 * and syncable, and hasAccounts asks AccountManager whether any account exists.
 */
package com.android.contacts.common;

import android.accounts.AccountManager;
import android.content.Context;

/**
 * Facts about account types. The vendor's unified e-mail and CardDAV accounts carry a colour the
 * user can change and sync contacts even when AccountManager does not list the account.
 */
public final class AccountTypes {
    public static final String TYPE_UNIFIED_EMAIL = "com.garrobex.email.unified";
    public static final String TYPE_CARDDAV = "com.garrobex.dav.carddav";

    private AccountTypes() {
    }

    public static boolean supportsColor(String type) {
        return TYPE_UNIFIED_EMAIL.equals(type) || TYPE_CARDDAV.equals(type);
    }

    /**
     * Same set as supportsColor, so adding a type to one adds it to both; a null type gives false
     * because equals is called on the constants.
     */
    public static boolean isSyncableType(String type) {
        return supportsColor(type);
    }

    /** Whether Android holds any account at all; the phone's own store does not count. */
    public static boolean hasAccounts(Context context) {
        // An empty array, meaning no accounts, gives false.
        return AccountManager.get(context).getAccounts().length > 0;
    }
}
