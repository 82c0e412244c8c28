package com.android.contacts.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.contacts.ContactsBaseActivity;
import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.common.util.AccountUtils;
import com.android.contacts.editor.DefaultAccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick the account that new contacts go to. The pick becomes the default account
 * and is returned in "com.android.contacts.extra.ACCOUNT".
 */
public class ContactEditorAccountsChangedActivity extends ContactsBaseActivity
        implements AdapterView.OnItemClickListener {
    public static final String EXTRA_ACCOUNT = "com.android.contacts.extra.ACCOUNT";

    private List<AccountWithDataSet> accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accounts = new ArrayList<>(AccountTypeManager.getInstance(this).getAccounts(true));
        AccountUtils.sortAccounts(this, accounts);
        final List<CharSequence> labels = new ArrayList<>(accounts.size());
        for (AccountWithDataSet account : accounts) {
            labels.add(account.getDisplayLabel(getResources()));
        }
        final ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final AccountWithDataSet account = accounts.get(position);
        DefaultAccountManager.getInstance(this).setDefaultAccount(account);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account));
        finish();
    }
}
