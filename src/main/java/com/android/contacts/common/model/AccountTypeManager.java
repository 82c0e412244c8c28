/*
 * Keeps one process-wide list of the accounts that can hold contacts, rebuilt from
 * AccountManager's authenticators and accounts and from the contacts sync adapters. The
 * constructor loads once, then registers a listener on the main looper that calls reload whenever
 * AccountManager reports a change. load builds new maps and lists and then swaps them into the
 * fields. reload compares the new account list with the old one and notifies Observable observers
 * only on a difference. Readers get unmodifiable lists and fall back to a plain writable
 * AccountType for any type with no authenticator.
 */
package com.android.contacts.common.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.android.contacts.common.model.account.AccountFilters;
import com.android.contacts.common.model.account.AccountType;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.garrobex.contacts.common.R;
import com.garrobex.profile.ProfileHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * The accounts that hold contacts: the phone's own store first, then every account Android's
 * AccountManager holds in this profile. Follows AccountManager's changes and tells its observers
 * whenever the list changes.
 */
public class AccountTypeManager extends Observable {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AccountTypeManager sInstance;

    private final Context mContext;
    /**
     * These three fields are only ever replaced whole by load, never changed in place, so a caller
     * holding an old list keeps a consistent snapshot.
     */
    private Map<String, AccountType> types = Collections.emptyMap();
    private List<AccountWithDataSet> accounts = Collections.emptyList();
    private List<AccountWithDataSet> writableAccounts = Collections.emptyList();

    public static synchronized AccountTypeManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept because the singleton outlives any activity that
            // first asks for it.
            sInstance = new AccountTypeManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private AccountTypeManager(Context context) {
        mContext = context;
        // Loading before the listener is registered means the lists are filled before any caller
        // can read them.
        load();
        // The false flag tells AccountManager not to call the listener at once on registration,
        // since load has just run.
        AccountManager.get(context).addOnAccountsUpdatedListener(new OnAccountsUpdateListener() {
            @Override
            public void onAccountsUpdated(Account[] updated) {
                reload();
            }
        }, new Handler(Looper.getMainLooper()), false);
    }

    /** Reads the accounts again; observers hear of it when the list changed. */
    public void reload() {
        // The old list is captured first because load replaces the field. The comparison uses
        // AccountWithDataSet.equals (name, type, data set, profile), so a change of label, colour
        // or display name alone sends no notification.
        final List<AccountWithDataSet> before = accounts;
        load();
        if (!accounts.equals(before)) {
            // Observable.notifyObservers does nothing unless setChanged has been called first.
            setChanged();
            notifyObservers();
        }
    }

    private synchronized void load() {
        final AccountManager accountManager = AccountManager.get(mContext);
        // Maps each account type that has a contacts sync adapter to whether that adapter uploads
        // changes.
        final Map<String, Boolean> uploads = new HashMap<>();
        final SyncAdapterType[] syncTypes = ContentResolver.getSyncAdapterTypes();
        // A null array from getSyncAdapterTypes is treated as no adapters.
        for (SyncAdapterType sync : syncTypes == null ? new SyncAdapterType[0] : syncTypes) {
            if (ContactsContract.AUTHORITY.equals(sync.authority)) {
                uploads.put(sync.accountType, sync.supportsUploading());
            }
        }
        final Map<String, AccountType> newTypes = new HashMap<>();
        // The local type is added by hand because no authenticator describes it. It has no package
        // or resources and is always writable.
        newTypes.put(AccountFilters.LOCAL_ACCOUNT_TYPE,
                new AccountType(AccountFilters.LOCAL_ACCOUNT_TYPE, null, 0, 0, true));
        for (AuthenticatorDescription auth : accountManager.getAuthenticatorTypes()) {
            final Boolean upload = uploads.get(auth.type);
            newTypes.put(auth.type, new AccountType(auth.type, auth.packageName, auth.labelId,
                    auth.iconId, upload == null || upload));
        }

        // Every listed account is stamped with the current profile's id, so equals and findAccount
        // match only within that profile unless findAccount is given a null profileId.
        final long profileId = ProfileHelper.getCurrentProfile(mContext).profileId;
        final List<AccountWithDataSet> all = new ArrayList<>();
        // The phone's own account is always first in the list, ahead of AccountManager's accounts
        // in the order they are returned.
        all.add(new AccountWithDataSet(AccountFilters.LOCAL_ACCOUNT_NAME,
                AccountFilters.LOCAL_ACCOUNT_TYPE, null, 0, profileId,
                mContext.getString(R.string.account_phone_label), 0));
        for (Account account : accountManager.getAccounts()) {
            all.add(new AccountWithDataSet(account.name, account.type, null, 0, profileId,
                    account.name, 0));
        }
        final List<AccountWithDataSet> writable = new ArrayList<>();
        for (AccountWithDataSet account : all) {
            // An account whose type has no authenticator gets the fallback type, which is writable
            // and labelled with its raw type string.
            final AccountType type = typeOf(newTypes, account.type);
            account.setTypeLabel(type.getDisplayLabel(mContext));
            if (type.areContactsWritable()) {
                writable.add(account);
            }
        }
        // The fields are assigned only after every list is complete.
        types = newTypes;
        accounts = Collections.unmodifiableList(all);
        writableAccounts = Collections.unmodifiableList(writable);
    }

    private static AccountType typeOf(Map<String, AccountType> types, String type) {
        final AccountType known = types.get(type);
        // A fresh fallback is built on every miss and is not stored in the map.
        return known != null ? known : new AccountType(type, null, 0, 0, true);
    }

    public List<AccountWithDataSet> getAccounts(boolean writableOnly) {
        // Returns the shared unmodifiable list itself; a caller that wants to sort or edit it must
        // copy it first, because Collections.sort on it throws UnsupportedOperationException.
        return writableOnly ? writableAccounts : accounts;
    }

    public boolean contains(AccountWithDataSet account, boolean writableOnly) {
        // Matches through AccountWithDataSet.equals, so an account from another profile is not
        // found even when name and type agree.
        return getAccounts(writableOnly).contains(account);
    }

    /** The type's description; a type Android does not know gets a plain one. */
    public AccountType getAccountType(String type, String dataSet) {
        return typeOf(types, type);
    }

    public Drawable getAccountIcon(AccountWithDataSet account) {
        return getAccountType(account.type, account.dataSet).getDisplayIcon(mContext);
    }

    public AccountWithDataSet findAccount(String name, String type) {
        return findAccount(name, type, null, null);
    }

    /**
     * The listed account of this name, type and data set; a null profileId matches any profile.
     */
    public AccountWithDataSet findAccount(String name, String type, String dataSet, Long profileId) {
        // Returns the first match in list order, so the phone's own account wins over any later
        // entry with the same keys.
        for (AccountWithDataSet account : accounts) {
            if (TextUtils.equals(name, account.name) && TextUtils.equals(type, account.type)
                    && TextUtils.equals(dataSet, account.dataSet)
                    && (profileId == null || profileId == account.profileId)) {
                return account;
            }
        }
        return null;
    }

    public void removeObserver(java.util.Observer observer) {
        // Delegates to Observable.deleteObserver.
        deleteObserver(observer);
    }
}
