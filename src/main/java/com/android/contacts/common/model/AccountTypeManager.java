// TODO merge: the smallest piece the permission gate calls; the model developer's class replaces it.
package com.android.contacts.common.model;

import android.content.Context;

public class AccountTypeManager {

    private static AccountTypeManager instance;

    public static synchronized AccountTypeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountTypeManager();
        }
        return instance;
    }

    public void reload() {
    }
}
