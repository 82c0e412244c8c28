/*
 * Reads accounts from the accounts provider and turns the account type manager's accounts into
 * contact list filters. Every provider query here uses the same projection, reads columns by index
 * and keeps a row only when isAccountVisible accepts its capability and status bits. For the
 * unified email type the data set is fetched per account through AccountDataUtils, and getAccounts
 * fetches it for every visible row. getContactListFilters builds the ordered list that
 * AccountFilterAdapter's loader shows.
 */
package com.android.contacts.common.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;

import com.android.contacts.common.AccountTypes;
import com.android.contacts.common.list.ContactListFilter;
import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountType;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.common.preference.ContactsPreferences;
import com.garrobex.common.ui.provider.QueryHelper;
import com.garrobex.contacts.common.R;
import com.garrobex.profile.ProfileHelper;
import com.garrobex.profile.ProfileValue;
import com.garrobex.provider.AccountUriUtils;
import com.garrobex.provider.AccountsContract;
import com.garrobex.provider.account.AccountDataUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

public final class UnifiedAccountUtils {

    private static final class UnifiedAccountQuery {
        /**
         * The index-based reads below follow this order: 0 _id, 1 capabilities, 2 name, 3 type, 4
         * status, 7 profile_id, 8 display_name, 9 color.
         */
        public static final String[] projection = {"_id", "capabilities", "name", "type", "status", "application_icon", "package_name", "profile_id", "display_name", "color"};
        /**
         * Matches by name, type and profile id; findAccount binds its arguments in this same
         * order.
         */
        public static final String selection = String.format("%s=? AND %s=? AND %s=?", "name", "type", "profile_id");

        public static String getProfileSelection(Context context) {
            // Selects the accounts of every profile except the current one; the numeric id is
            // joined into the text, so no selection argument is bound.
            return "profile_id!=" + UnifiedAccountUtils.getProfileId(context);
        }
    }

    public static final class DataSetQuery {
        public static final String[] projection = {"_id", "data_set", "title", "deleted", "group_visible", "should_sync"};
    }

    /**
     * Only the first matching row is read. If it passes isAccountVisible, an account is returned
     * with a data set for the unified email type and a null data set for any other type; otherwise
     * the result is null.
     */
    public static AccountWithDataSet findAccount(Context context, String accountName, String accountType, long profileId) {
        // try-with-resources closes the cursor, and a null cursor is allowed there and gives null
        // below.
        try (Cursor cursor = QueryHelper.query(context, AccountUriUtils.adaptUri(AccountsContract.Accounts.CONTENT_URI), UnifiedAccountQuery.projection, UnifiedAccountQuery.selection, new String[]{accountName, accountType, String.valueOf(profileId)}, null)) {
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToNext() && isAccountVisible(cursor.getInt(1), cursor.getInt(4))) {
                String dataSet = null;
                if (AccountTypes.TYPE_UNIFIED_EMAIL.equals(cursor.getString(3))) {
                    dataSet = AccountDataUtils.getDataSet(context, cursor.getLong(0));
                }
                return new AccountWithDataSet(cursor.getString(2), cursor.getString(3), dataSet, cursor.getLong(0), cursor.getString(8), profileId, cursor.getInt(9));
            }
            return null;
        }
    }

    /**
     * Returns the distinct (type, data set) pairs among visible accounts in all profiles; types
     * other than unified email are paired with null. A null cursor, or an IllegalStateException
     * from the query, gives an empty set.
     */
    public static Set<Pair<String, String>> getUnifiedAccountTypes(Context context) {
        Set<Pair<String, String>> accountTypes = Sets.newHashSet();
        Cursor cursor;
        try {
            cursor = QueryHelper.query(context, AccountUriUtils.adaptUri(AccountsContract.Accounts.CONTENT_URI), UnifiedAccountQuery.projection, null, null, null);
            if (cursor == null) {
                return accountTypes;
            }
        } catch (IllegalStateException e) {
            if (Log.isLoggable("UnifiedAccountUtils", Log.ERROR)) {
                Log.e("UnifiedAccountUtils", "ERROR: getUnifiedAccountTypes failed with exception: " + e.getMessage());
            }
            return accountTypes;
        }
        try {
            while (cursor.moveToNext()) {
                if (isAccountVisible(cursor.getInt(1), cursor.getInt(4))) {
                    String type = cursor.getString(3);
                    if (AccountTypes.TYPE_UNIFIED_EMAIL.equals(type)) {
                        accountTypes.add(new Pair<>(type, AccountDataUtils.getDataSet(context, cursor.getLong(0))));
                    } else {
                        accountTypes.add(new Pair<>(type, null));
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return accountTypes;
    }

    private static boolean isAccountVisible(int capabilities, int status) {
        // Visible means capability bit 2 is set and neither status bit 1 nor bit 8 is set.
        // Capabilities 3 with status 0 pass, and capabilities 3 with status 8 fail.
        return (capabilities & 2) != 0 && (status & 9) == 0;
    }

    public static long getProfileId(Context context) {
        ProfileValue profileValue = ProfileHelper.getProfileValue(context);
        // Falls back to 0 when no profile value is available.
        return profileValue == null ? 0 : profileValue.profileId;
    }

    /**
     * Result order: a filterType -2 filter, a -3 filter only when more than one account passed, a
     * -9 filter, the account filters in the manager's order, and last a -7 filter when the
     * capabilities include both video and presence. Two shown accounts without those capabilities
     * give -2, -3, -9 and then both accounts.
     */
    public static List<ContactListFilter> getContactListFilters(Context context, boolean reload) {
        List<ContactListFilter> filters = Lists.newArrayList();
        List<ContactListFilter> allAccountFilters = Lists.newArrayList();
        AccountTypeManager manager = AccountTypeManager.getInstance(context);
        if (reload) {
            manager.reload();
        }
        List<AccountWithDataSet> accounts = manager.getAccounts(false);
        ContactsPreferences prefs = new ContactsPreferences(context);
        for (AccountWithDataSet account : accounts) {
            AccountType type = manager.getAccountType(account.type, account.dataSet);
            // An account is kept only if its type needs no data or the account has data, and the
            // preferences show it.
            if ((!type.requiresData() || account.hasData(context)) && prefs.isAccountShown(account)) {
                Drawable icon = manager.getAccountIcon(account);
                String name = context.getString(FeatureConfig.getInstance(context).getDefaultAccountLabelRes());
                // Types using the default label all share the label named by FeatureConfig; other
                // types show the account's display name.
                if (!type.usesDefaultLabel()) {
                    name = account.displayName;
                }
                allAccountFilters.add(ContactListFilter.createAccountFilter(account.id, account.type, account.name, name, account.dataSet, icon, account.profileId, account.color));
            }
        }
        // Preferences are committed once, after every account has been checked.
        prefs.commit();
        filters.add(ContactListFilter.createFilterWithType(-2));
        if (allAccountFilters.size() > 1) {
            filters.add(ContactListFilter.createFilterWithType(-3));
        }
        filters.add(ContactListFilter.createFilterWithType(-9));
        filters.addAll(allAccountFilters);
        Set<String> mimeTypes = FeatureConfig.getInstance(context).getCapabilities();
        if (mimeTypes != null && mimeTypes.contains("video") && mimeTypes.contains("presence")) {
            filters.add(new ContactListFilter(-7, 0, null, null, context.getString(R.string.list_filter_volte_video_only), null, null, 0, 0));
        }
        return filters;
    }

    public static List<AccountWithDataSet> getAccounts(Context context) {
        List<AccountWithDataSet> accounts = Lists.newArrayList();
        // Unlike findAccount, every visible row gets a data set lookup whatever its type, and the
        // profile id comes from the row itself.
        Cursor cursor = QueryHelper.query(context, AccountUriUtils.adaptUri(AccountsContract.Accounts.CONTENT_URI), UnifiedAccountQuery.projection, UnifiedAccountQuery.getProfileSelection(context), null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    if (isAccountVisible(cursor.getInt(1), cursor.getInt(4))) {
                        accounts.add(new AccountWithDataSet(cursor.getString(2), cursor.getString(3), AccountDataUtils.getDataSet(context, cursor.getLong(0)), cursor.getLong(0), cursor.getString(8), cursor.getLong(7), cursor.getInt(9)));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return accounts;
    }
}
