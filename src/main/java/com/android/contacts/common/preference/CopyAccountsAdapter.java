/*
 * Backs a RecyclerView of accounts that the user can tick as copy targets. At construction the
 * accounts from getAccounts(true) are loaded, minus those named in the alreadyFavorite values, and
 * sorted; a visible list then drops each account matching the excluded account's name and type.
 * Selection is kept twice, as an ordered list of ticked accounts and as a boolean array indexed by
 * visible position, and both are cleared whenever the visible list is rebuilt. View holders bind
 * rows and update both from each checkbox change.
 */
package com.android.contacts.common.preference;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountType;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.common.util.AccountUtils;
import com.garrobex.common.ui.theme.ThemeColors;
import com.garrobex.contacts.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple adapter for showing accounts in a list with account name, account
 * type, checkbox and icon.
 */
public class CopyAccountsAdapter extends RecyclerView.Adapter<CopyAccountsAdapter.AccountViewHolder> {
    private final Context mContext;
    private final AccountTypeManager accountTypeManager;
    /**
     * Accounts after favourite filtering and sorting; loaded only in the constructor, so reload
     * and setExcludedAccount do not fetch them again.
     */
    private ArrayList<AccountWithDataSet> allAccounts;
    /**
     * The same list object as allAccounts when nothing is excluded, and a separate list otherwise.
     */
    private ArrayList<AccountWithDataSet> visibleAccounts;
    private AccountWithDataSet excludedAccount;
    /**
     * Ticked accounts in the order they were ticked; reset clears this same list object, so a
     * reference obtained from getSelectedAccounts becomes empty after a reload.
     */
    private List<AccountWithDataSet> selectedAccounts;
    /**
     * One flag per visible position, restored into the checkbox each time a row is bound.
     */
    private boolean[] selectedFlags;
    /**
     * When true, bindAccountRow puts the primary label in the text2 view and the secondary label
     * in the text1 view.
     */
    private boolean swapLabels;

    public CopyAccountsAdapter(Context context, AccountWithDataSet excluded, ArrayList<ContentValues> alreadyFavorite) {
        mContext = context;
        accountTypeManager = AccountTypeManager.getInstance(context);
        excludedAccount = excluded;
        loadAccounts(alreadyFavorite);
        buildVisibleAccounts();
        resetSelection();
    }

    /**
     * Rebuilds the visible accounts and clears the selection.
     */
    public void reload() {
        buildVisibleAccounts();
        resetSelection();
        notifyDataSetChanged();
    }

    private void resetSelection() {
        if (selectedAccounts == null) {
            selectedAccounts = new ArrayList<>();
        } else {
            selectedAccounts.clear();
        }
        // The array is reallocated only when the visible count changed; otherwise it is zeroed in
        // place.
        if (selectedFlags == null || selectedFlags.length != visibleAccounts.size()) {
            selectedFlags = new boolean[visibleAccounts.size()];
        } else {
            for (int i = 0; i < selectedFlags.length; i++) {
                selectedFlags[i] = false;
            }
        }
    }

    private void loadAccounts(ArrayList<ContentValues> alreadyFavorite) {

        if (alreadyFavorite != null) {
            ArrayList<AccountWithDataSet> all = new ArrayList<>(accountTypeManager.getAccounts(true));
            for (ContentValues values : alreadyFavorite) {
                // Entries are matched on account_name and account_type, and only the first
                // matching account is removed for each entry.
                String name = values.getAsString("account_name");
                String type = values.getAsString("account_type");
                for (AccountWithDataSet account : all) {
                    if (account.name.equals(name) && account.type.equals(type)) {
                        // The break right after removal is required: continuing the for-each over
                        // a modified ArrayList would throw ConcurrentModificationException.
                        all.remove(account);
                        break;
                    }
                }
            }
            allAccounts = all;
        } else {
            allAccounts = new ArrayList<>(accountTypeManager.getAccounts(true));
        }
        AccountUtils.sortAccounts(mContext, allAccounts);
    }

    private void buildVisibleAccounts() {
        if (excludedAccount != null) {
            // A fresh list is needed when visibleAccounts is the allAccounts object, because
            // clearing it would empty allAccounts too.
            if (visibleAccounts == null || visibleAccounts == allAccounts) {
                visibleAccounts = new ArrayList<>();
            } else {
                visibleAccounts.clear();
            }
            if (allAccounts != null) {
                for (AccountWithDataSet account : allAccounts) {
                    // An account is hidden only when both its name and its type equal the excluded
                    // account's; the same name under another type stays visible.
                    if (!excludedAccount.name.equals(account.name)
                            || !excludedAccount.type.equals(account.type)) {
                        visibleAccounts.add(account);
                    }
                }
            }
        } else {
            visibleAccounts = allAccounts;
        }
    }

    public AccountWithDataSet getAccount(int index) {
        return visibleAccounts.get(index);
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.copy_contacts_list_item, viewGroup, false);

        return new AccountViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder viewHolder, int
            position) {
        viewHolder.bindAccountRow(position);

    }

    @Override
    public int getItemCount() {
        return visibleAccounts.size();
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id.
        return index;
    }

    public List<AccountWithDataSet> getSelectedAccounts() {
        return selectedAccounts;
    }

    public static class AccountViewHolder extends RecyclerView.ViewHolder {
        private final CopyAccountsAdapter adapter;

        public AccountViewHolder(CopyAccountsAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
        }

        void bindAccountRow(final int position) {
            TextView text1 = itemView.findViewById(adapter.swapLabels ? android.R.id.text2 : android.R.id.text1);
            TextView text2 = itemView.findViewById(adapter.swapLabels ? android.R.id.text1 : android.R.id.text2);
            ImageView icon = itemView.findViewById(android.R.id.icon);

            final AccountWithDataSet account = adapter.visibleAccounts.get(position);
            final AccountType type = adapter.accountTypeManager.getAccountType(account.type,
                    account.dataSet);

            if (type.isLocalAccount()) {
                text1.setText(R.string.list_filter_local_contacts);
                text2.setText(type.getDisplayLabel(adapter.mContext));
            } else {
                text1.setText(type.getDisplayLabel(adapter.mContext));
                text2.setText(account.displayName);

                // Ellipsize whichever label sits in the android.R.id.text2 view
                if (adapter.swapLabels) {
                    text1.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                } else {
                    text2.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            }

            icon.setImageDrawable(adapter.accountTypeManager.getAccountIcon(account));
            icon.setColorFilter(type.isLocalAccount() ? ThemeColors.getIconTintColor(text1.getContext()) : account.color, PorterDuff.Mode.SRC_ATOP);

            final CheckBox check = itemView.findViewById(R.id.account_checkbox);
            // Detach the listener of a previously bound row before restoring this row's state
            check.setOnCheckedChangeListener(null);
            check.setChecked(adapter.selectedFlags[position]);
            // The listener captures this bind's position and updates both the ordered list and the
            // flag array; unchecking removes the first equal account from the list.
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        adapter.selectedAccounts.add(adapter.getAccount(position));
                        adapter.selectedFlags[position] = true;
                    } else {
                        adapter.selectedAccounts.remove(adapter.getAccount(position));
                        adapter.selectedFlags[position] = false;
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling fires the checkbox listener, so a tap anywhere on the row updates
                    // the selection just as a tap on the box does.
                    check.toggle();
                }
            });
        }
    }

    public void setExcludedAccount(AccountWithDataSet account) {
        excludedAccount = account;
        // Rebuilds the visible list from the stored allAccounts, clears every selection, then
        // redraws.
        reload();
    }
}
