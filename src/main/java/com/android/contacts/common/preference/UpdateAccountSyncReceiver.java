/*
 * Broadcast receiver that turns automatic contacts sync on or off for one account, using the
 * extras of the received intent. onReceive hands a non-null context and intent to
 * updateSyncSetting, which reads the extras, resolves the Account through findAccountByNameAndType
 * and calls ContentResolver.setSyncAutomatically for the contacts authority. The lookup reports
 * failure by throwing IllegalArgumentException or IllegalStateException, and updateSyncSetting
 * logs and swallows both.
 */
package com.android.contacts.common.preference;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.contacts.common.AccountTypes;
import com.android.contacts.utils.FeatureFlags;
import com.garrobex.profile.ProfileHelper;
import com.garrobex.common.log.AppLog;

public class UpdateAccountSyncReceiver extends BroadcastReceiver {
    private void updateSyncSetting(Context context, Intent intent) {
        // Missing extras default to profile 0, a null account name and type, and sync disabled.
        long profileId = intent.getLongExtra("profile_id", 0L);
        String accountName = intent.getStringExtra("account_name");
        String accountType = intent.getStringExtra("account_type");
        boolean syncEnabled = intent.getBooleanExtra("sync_enabled", false);
        // A request for an account that cannot be matched here is ignored.
        try {
            ContentResolver.setSyncAutomatically(findAccountByNameAndType(context, profileId, accountName, accountType), ContactsContract.AUTHORITY, syncEnabled);
        } catch (IllegalArgumentException | IllegalStateException e) {
            AppLog.warn("UpdateAccountSyncService", "updateSyncSetting ignored: %s", e.getMessage());
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null) {
            updateSyncSetting(context, intent);
        }
    }

    /**
     * Resolves only for the current profile, and both name and type must be non-empty. The name is
     * compared case-insensitively, so a request for "Work" matches an installed account named
     * "work" of the same type.
     */
    public static Account findAccountByNameAndType(Context context, long profileId, String accountName, String accountType) {
        long currentProfileId = ProfileHelper.getCurrentProfile(context).profileId;
        if (profileId == currentProfileId) {
            if (TextUtils.isEmpty(accountName)) {
                throw new IllegalArgumentException("accountName cannot be null or empty");
            } else if (TextUtils.isEmpty(accountType)) {
                throw new IllegalArgumentException("accountType cannot be null or empty");
            } else {
                for (Account account : AccountManager.get(context).getAccountsByType(accountType)) {
                    if (accountName.equalsIgnoreCase(account.name)) {
                        return account;
                    }
                }
                // When no installed account matches, a syncable type still yields a new Account
                // built from the request if the feature flag is on; otherwise the lookup throws.
                if (FeatureFlags.isEnabled() && AccountTypes.isSyncableType(accountType)) {
                    return new Account(accountName, accountType);
                }
                throw new IllegalStateException(String.format("Unable to match account %s of type %s", accountName, accountType));
            }
        } else {
            // A request for a profile other than the current one is logged and then rejected.
            AppLog.warn("UpdateAccountSyncService", "findAccountByNameAndType is being called for account %s in profile %d while current application in running in profile %d", accountName, profileId, currentProfileId);
            throw new IllegalStateException(String.format("Unable to match account %s of type %s", accountName, accountType));
        }
    }
}
