/*
 * Background IntentService that applies a contacts sync on/off request sent from
 * AccountPreference. It reads the profile id, account name, type and flag from the intent, finds
 * the matching system account and sets automatic sync for the contacts authority. A request that
 * cannot be matched ends in a logged warning instead of a crash.
 */
package com.android.contacts.common.preference;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.garrobex.common.log.AppLog;
import com.garrobex.profile.ProfileHelper;

public class UpdateAccountSyncService extends IntentService {

    public UpdateAccountSyncService() {
        super("UpdateAccountSyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            AppLog.warning("UpdateAccountSyncService", "onHandleIntent: null");
        } else {
            handleSyncIntent(intent);
        }
    }

    private void handleSyncIntent(Intent intent) {
        // Absent extras give profile id 0 and a sync flag of false.
        long profileId = intent.getLongExtra("profile_id", 0);
        String accountName = intent.getStringExtra("account_name");
        String accountType = intent.getStringExtra("account_type");
        boolean syncEnabled = intent.getBooleanExtra("sync_enabled", false);

        // A request for an account that cannot be matched here is ignored.
        try {
            Account account = findAccountByNameAndType(this, profileId, accountName, accountType);
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, syncEnabled);
        } catch (IllegalArgumentException | IllegalStateException e) {
            AppLog.warning("UpdateAccountSyncService", "handleSyncIntent ignored: %s", e.getMessage());
        }
    }

    /**
     * Finds the account from list of system accounts.
     * @return account matching name and type
     * @throws IllegalStateException if no match is found
     */
    public static Account findAccountByNameAndType(Context context, long profileId, String accountName, String accountType) {
        // Searches only when the requested profile is the current one; for any other profile it
        // logs an error and falls through to the IllegalStateException. Names match
        // case-insensitively and the first match wins, so a request for "work" returns an account
        // named "Work".
        long currentProfileId = ProfileHelper.getCurrentProfile(context).profileId;
        if (profileId != currentProfileId) {
            AppLog.error("UpdateAccountSyncService",
                    "findAccountByNameAndType is being called for account %s in profile %d while current application in running in profile %d",
                    accountName, profileId, currentProfileId);
        } else {
            if (TextUtils.isEmpty(accountName)) {
                throw new IllegalArgumentException("accountName cannot be null or empty");
            }
            if (TextUtils.isEmpty(accountType)) {
                throw new IllegalArgumentException("accountType cannot be null or empty");
            }
            final AccountManager manager = AccountManager.get(context);
            final Account[] accounts = manager.getAccountsByType(accountType);
            for (final Account account : accounts) {
                if (accountName.equalsIgnoreCase(account.name)) {
                    return account;
                }
            }
        }
        throw new IllegalStateException(String.format("Unable to match account %s of type %s", accountName, accountType));
    }
}
