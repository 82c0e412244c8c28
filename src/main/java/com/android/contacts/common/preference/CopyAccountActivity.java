/*
 * Copy-contacts screen: an expandable header list picks the source account and a RecyclerView of
 * checkboxes picks the targets. Choosing a source updates the excluded account in the target
 * adapter so an account cannot be copied into itself. The button packs source and targets into a
 * bundle through SettingsResultHandler. That bundle goes back as the "result" extra when a caller
 * asked for a result, and is handled here otherwise.
 */
package com.android.contacts.common.preference;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.contacts.ContactsBaseActivity;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.utils.settings.SettingsResultHandler;
import com.garrobex.contacts.R;

import java.util.ArrayList;

/**
 * Copy contacts: the user picks the source account in the header list and ticks the target
 * accounts. A caller that asked for a result gets the choice in the "result" bundle and applies
 * it; otherwise the copy is made here.
 */
public class CopyAccountActivity extends ContactsBaseActivity
        implements AccountSelectorAdapter.AccountSelectedListener, View.OnClickListener {
    private AccountSelectorAdapter sourceAdapter;
    private CopyAccountsAdapter targetsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copy_account_activity);

        final ExpandableListView sourceList = findViewById(R.id.copy_source);
        // The source adapter reports selection through onAccountSelected and handles child clicks
        // itself.
        sourceAdapter = new AccountSelectorAdapter(sourceList, this, new ContactsPreferences(this));
        sourceAdapter.setOnAccountSelectedListener(this);
        sourceList.setAdapter(sourceAdapter);
        sourceList.setOnChildClickListener(sourceAdapter);

        final RecyclerView targetList = findViewById(R.id.copy_targets);
        // Starts by excluding whatever account the source list shows at first.
        targetsAdapter = new CopyAccountsAdapter(this, sourceAdapter.getGroupAccount(), null);
        targetList.setLayoutManager(new LinearLayoutManager(this));
        targetList.setAdapter(targetsAdapter);

        findViewById(R.id.copy_button).setOnClickListener(this);
    }

    @Override
    public void onAccountSelected(AccountWithDataSet account) {
        // Keeps the target list from offering the current source.
        targetsAdapter.setExcludedAccount(account);
    }

    @Override
    public void onClick(View v) {
        // The selected targets are copied into a new list, so the bundle is not tied to the
        // adapter's own collection.
        final Bundle result = SettingsResultHandler.copyRequest(sourceAdapter.getGroupAccount(),
                new ArrayList<>(targetsAdapter.getSelectedAccounts()));
        // getCallingActivity is non-null only when this activity was started for a result.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        } else {
            SettingsResultHandler.handleResult(this, result);
        }
        // The screen closes on both paths.
        finish();
    }
}
