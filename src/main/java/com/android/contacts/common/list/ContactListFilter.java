/*
 * Holds one list filter as a value and saves it to SharedPreferences and reads it back, using one
 * key per field. storeToPreferences writes every field in a single apply().
 * restoreDefaultPreferences rebuilds the filter from those keys, and gives type -3 when nothing
 * was stored. createFilterWithType builds filters that carry only a type. equals and hashCode
 * depend on the type, the account strings, the data set and the two IDs, so two filters that
 * differ only in display name or icon are equal.
 */
package com.android.contacts.common.list;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Which contacts the list shows: one account (type 0), all accounts (-2), the default (-3) or the
 * custom selection kept in the preferences (-6).
 */
public final class ContactListFilter {
    /**
     * Changing a key loses the value stored under the old key, which then reads back as its
     * default.
     */
    private static final String KEY_TYPE = "filter.type";
    private static final String KEY_ACCOUNT_NAME = "filter.accountName";
    private static final String KEY_ACCOUNT_TYPE = "filter.accountType";
    private static final String KEY_DATA_SET = "filter.dataSet";
    private static final String KEY_ACCOUNT_ID = "filter.accountId";
    private static final String KEY_PROFILE_ID = "filter.profileId";
    private static final String KEY_DISPLAY_NAME = "filter.displayName";
    private static final String KEY_ICON_ID = "filter.accountIconId";

    public final int filterType;
    public final String accountName;
    public final String accountType;
    public final String dataSet;
    public final long accountId;
    public final long profileId;
    public final String displayName;
    public final int accountIconId;

    public ContactListFilter(int filterType, String accountName, String accountType, String dataSet,
            long accountId, long profileId, String displayName, int accountIconId) {
        this.filterType = filterType;
        this.accountName = accountName;
        this.accountType = accountType;
        this.dataSet = dataSet;
        this.accountId = accountId;
        this.profileId = profileId;
        this.displayName = displayName;
        this.accountIconId = accountIconId;
    }

    public static ContactListFilter createFilterWithType(int filterType) {
        // The unused strings are null and the unused numbers are zero, so two filters made here
        // are equal exactly when their types match.
        return new ContactListFilter(filterType, null, null, null, 0, 0, null, 0);
    }

    public static String filterTypeToString(int filterType) {
        switch (filterType) {
            case 0:
                return "account";
            case -2:
                return "all_accounts";
            case -3:
                return "default";
            case -6:
                return "custom";
            default:
                // An unknown type still gets a readable name; for example, -1 gives type_-1.
                return "type_" + filterType;
        }
    }

    /** The stored filter, or the default filter (-3) when none is stored. */
    public static ContactListFilter restoreDefaultPreferences(SharedPreferences prefs) {
        // Only filter.type decides this: once it is stored, every other field is read even if its
        // key is missing, and falls back to null or 0.
        if (!prefs.contains(KEY_TYPE)) {
            return createFilterWithType(-3);
        }
        return new ContactListFilter(prefs.getInt(KEY_TYPE, -3),
                prefs.getString(KEY_ACCOUNT_NAME, null), prefs.getString(KEY_ACCOUNT_TYPE, null),
                prefs.getString(KEY_DATA_SET, null), prefs.getLong(KEY_ACCOUNT_ID, 0),
                prefs.getLong(KEY_PROFILE_ID, 0), prefs.getString(KEY_DISPLAY_NAME, null),
                prefs.getInt(KEY_ICON_ID, 0));
    }

    public static void storeToPreferences(SharedPreferences prefs, ContactListFilter filter) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a restore made right after this already sees the new filter.
        prefs.edit().putInt(KEY_TYPE, filter.filterType)
                .putString(KEY_ACCOUNT_NAME, filter.accountName)
                .putString(KEY_ACCOUNT_TYPE, filter.accountType)
                .putString(KEY_DATA_SET, filter.dataSet)
                .putLong(KEY_ACCOUNT_ID, filter.accountId)
                .putLong(KEY_PROFILE_ID, filter.profileId)
                .putString(KEY_DISPLAY_NAME, filter.displayName)
                .putInt(KEY_ICON_ID, filter.accountIconId)
                .apply();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactListFilter)) {
            return false;
        }
        final ContactListFilter other = (ContactListFilter) o;
        // displayName and accountIconId are left out, so the same account's filter is equal
        // whatever name or icon it carries.
        return filterType == other.filterType && accountId == other.accountId
                && profileId == other.profileId && TextUtils.equals(accountName, other.accountName)
                && TextUtils.equals(accountType, other.accountType)
                && TextUtils.equals(dataSet, other.dataSet);
    }

    @Override
    public int hashCode() {
        int hash = filterType;
        hash = 31 * hash + (accountName == null ? 0 : accountName.hashCode());
        hash = 31 * hash + (accountType == null ? 0 : accountType.hashCode());
        hash = 31 * hash + (dataSet == null ? 0 : dataSet.hashCode());
        // The two IDs are combined with XOR and cast to int; equal filters always share both IDs,
        // so the hash stays consistent with equals.
        return 31 * hash + (int) (accountId ^ profileId);
    }
}
