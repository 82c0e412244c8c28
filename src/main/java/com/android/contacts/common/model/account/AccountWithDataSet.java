// TODO merge: the model developer owns this class; only what ContactsPreferences reads.
package com.android.contacts.common.model.account;

/** An account: its id, type and name. */
public class AccountWithDataSet {
    public final String name;
    public final String type;
    public final long accountId;

    public AccountWithDataSet(final String name, final String type, final long accountId) {
        this.name = name;
        this.type = type;
        this.accountId = accountId;
    }
}
