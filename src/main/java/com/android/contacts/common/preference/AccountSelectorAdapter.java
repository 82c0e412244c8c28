/*
 * Drives a one-group ExpandableListView for picking an account: the single group row shows the
 * current account, and its children list the other accounts whose cached contact count is above
 * zero. The constructor loads and sorts the accounts. refreshFilters then fills filterCounts
 * through FilterCountUtils and chooses the group account, and rebuildChildAccounts derives the
 * children from that choice. A child click, or selectAccount by mime type, promotes that child to
 * the group, collapses the list, rebuilds the children and notifies the listener. getFilterCount
 * reads the cached counts and, when given preferences, refreshes one entry first.
 */
package com.android.contacts.common.preference;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.common.list.ContactListFilter;
import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountType;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.common.util.AccountUtils;
import com.android.contacts.common.util.FilterCountUtils;
import com.android.contacts.common.util.LocalAccountHelper;
import com.garrobex.common.ui.theme.ThemeColors;
import com.garrobex.contacts.common.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that shows the selected account in a header which, when clicked, expands the list of
 * other accounts so the user can change the active account.
 */
public class AccountSelectorAdapter extends BaseExpandableListAdapter
        implements ExpandableListView.OnChildClickListener {
    /**
     * Sorted accounts, built once in the constructor; groupAccount and every childAccounts entry
     * are elements of this list, which is why rebuildChildAccounts can compare by identity.
     */
    private List<AccountWithDataSet> accounts;
    /**
     * Accounts other than groupAccount whose cached count is above zero, in the order of accounts;
     * replaced as a whole by rebuildChildAccounts.
     */
    private List<AccountWithDataSet> childAccounts;
    /**
     * Contact count per account filter, keyed by the filter built from each account; after
     * refreshFilters every key holds a non-null value, which is zero when no count was loaded.
     */
    private Map<ContactListFilter, Integer> filterCounts;
    private AccountWithDataSet groupAccount;
    private final AccountTypeManager accountTypeManager;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Kept so onChildClick can collapse group 0 after a selection.
     */
    private ExpandableListView listView;
    private AccountSelectedListener listener;

    public interface AccountSelectedListener {
        public void onAccountSelected(AccountWithDataSet account);
    }

    /**
     * Accounts come from getAccounts(false) and are sorted before refreshFilters runs, so "first
     * account with a positive count" means first in sorted order.
     */
    public AccountSelectorAdapter(ExpandableListView view, Context context, ContactsPreferences prefs) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        accountTypeManager = AccountTypeManager.getInstance(context);
        accounts = new ArrayList<>(accountTypeManager.getAccounts(false));
        AccountUtils.sortAccounts(context, accounts);
        listView = view;
        refreshFilters(prefs);
    }

    /**
     * Reloads counts for the available accounts, picks the first account with a positive
     * count as the group account and rebuilds the children to match.
     */
    public void refreshFilters(ContactsPreferences prefs) {
        List<ContactListFilter> filters = new ArrayList<>(accounts.size());
        for (AccountWithDataSet account : accounts) {
            filters.add(account.toContactListFilter());
        }
        // A fresh map on each call, so counts from an earlier refresh never carry over; the group
        // choice is reset for the same reason.
        filterCounts = new HashMap<>(accounts.size());
        groupAccount = null;
        for (int i=0; i < filters.size(); i++) {
            ContactListFilter filter = filters.get(i);
            // updateFilterCount may leave no entry for the filter, and the null branch then stores
            // 0 so getFilterCount never unboxes null. Example: counts 0, 5 and 3 for the first
            // three accounts make the second account the group.
            FilterCountUtils.updateFilterCount(filter, filterCounts, prefs, mContext);
            Integer count = filterCounts.get(filter);
            if (count == null) {
                filterCounts.put(filter, 0);
            } else if (groupAccount == null && count > 0) {
                groupAccount = accounts.get(i);
            }
        }
        // If we couldn't load a group account, use the first account.
        if (groupAccount == null) {
            // With no accounts get(0) throws IndexOutOfBoundsException, so at least one account is
            // required here.
            groupAccount = accounts.get(0);
        }
        // Children are rebuilt only after the group is chosen, because they exclude it.
        rebuildChildAccounts();
    }

    /**
     * Returns the stored count for the filter matching the account type and name.
     */
    public int getFilterCount(String accountType, String accountName, ContactsPreferences prefs) {
        // Stays 0 when no stored filter matches both the type and the name.
        int result = 0;
        for (ContactListFilter filter : filterCounts.keySet()) {
            if (filter.accountType.equals(accountType) && filter.accountName.equals(accountName)) {
                // Just update the counts if we need to
                if (prefs != null) {
                    // With non-null prefs the entry is recomputed before it is read;
                    // rebuildChildAccounts passes null so that only the cached value is read.
                    FilterCountUtils.updateFilterCount(filter, filterCounts, prefs, mContext);
                }
                result = filterCounts.get(filter);
                break;
            }
        }
        return result;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        // Inflate the appropriate view if necessary.
        if (convertView == null) {
            // The list recycles rows, so a view is inflated only when none is offered for reuse.
            convertView = inflater.inflate(R.layout.account_selector_list_item, parent, false);
        }

        // Set the account name and account type.
        TextView text1 = convertView.findViewById(android.R.id.text1);
        TextView text2 = convertView.findViewById(android.R.id.text2);
        ImageView icon = convertView.findViewById(android.R.id.icon);

        // childPosition indexes childAccounts directly because there is only one group.
        final AccountWithDataSet account = childAccounts.get(childPosition);
        final AccountType type = accountTypeManager.getAccountType(account.type, account.dataSet);

        // Local accounts show the local-account label above the type label; other accounts show
        // the type label above the display name, which is cut in the middle so both ends of a long
        // name stay visible.
        if (type.isLocalAccount()) {
            text1.setText(LocalAccountHelper.getInstance(mContext).getLocalAccountLabel());
            text2.setText(type.getDisplayLabel(mContext));
        } else {
            text1.setText(type.getDisplayLabel(mContext));
            text2.setText(account.displayName);
            text2.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
        icon.setImageDrawable(accountTypeManager.getAccountIcon(account));
        // SRC_ATOP paints the color only where the icon is opaque; local accounts get the theme
        // tint, and other accounts get their own color.
        icon.setColorFilter(type.isLocalAccount() ? ThemeColors.getIconTintColor(text1.getContext()) : account.color,
                PorterDuff.Mode.SRC_ATOP);

        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // Inflate the appropriate view if necessary.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.account_selector_group_item, parent, false);
        }

        // Set the account name and account type.
        TextView text1 = convertView.findViewById(android.R.id.text1);
        TextView text2 = convertView.findViewById(android.R.id.text2);
        ImageView icon = convertView.findViewById(android.R.id.icon);

        // The same binding as getChildView, always applied to the current group account.
        final AccountWithDataSet account = groupAccount;
        final AccountType type = accountTypeManager.getAccountType(account.type, account.dataSet);

        if (type.isLocalAccount()) {
            text1.setText(LocalAccountHelper.getInstance(mContext).getLocalAccountLabel());
            text2.setText(type.getDisplayLabel(mContext));
        } else {
            text1.setText(type.getDisplayLabel(mContext));
            text2.setText(account.displayName);
            text2.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
        icon.setImageDrawable(accountTypeManager.getAccountIcon(account));
        icon.setColorFilter(type.isLocalAccount() ? ThemeColors.getIconTintColor(text1.getContext()) : account.color,
                PorterDuff.Mode.SRC_ATOP);

        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupAccount;
    }

    @Override
    public int getGroupCount() {
        // Exactly one group, holding the selected account.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childAccounts.get(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero before the first rebuild.
        return childAccounts == null ? 0 : childAccounts.size();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The account id serves as the stable id that hasStableIds promises.
        return childAccounts.get(childPosition).accountId;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupAccount.accountId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public AccountWithDataSet getGroupAccount() {
        return groupAccount;
    }

    /**
     * Forces a selection. This method searches "childAccounts" only, so an account
     * that is the group account or has no counted contacts is not selectable.
     */
    public void selectAccount(String accountMimeType) {
        for (int index=0; index < childAccounts.size(); index++) {
            if (childAccounts.get(index).getMimeType().equals(accountMimeType)) {
                // The click handler ignores parent, view, group position and id, so nulls and
                // zeros are passed.
                onChildClick(null, null, 0, index, 0);
                break;
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // The chosen child becomes the group; the rebuild then drops it from the children and adds
        // the former group back if its cached count is above zero.
        groupAccount = childAccounts.get(childPosition);
        listView.collapseGroup(0);
        rebuildChildAccounts();
        // collapseGroup refreshes nothing when the group is already collapsed.
        notifyDataSetChanged();
        // Only call back if there's a listener set.
        if (listener != null) {
            listener.onAccountSelected(groupAccount);
        }
        // Returns false, which reports the click to the list view as not handled.
        return false;
    }

    private void rebuildChildAccounts() {
        childAccounts = new ArrayList<>();
        for (AccountWithDataSet account : accounts) {
            // Identity comparison works because groupAccount is always taken from accounts or
            // childAccounts; passing null prefs makes getFilterCount read cached counts only.
            if (account != groupAccount && getFilterCount(account.type, account.name, null) > 0) {
                childAccounts.add(account);
            }
        }
    }

    public void setOnAccountSelectedListener(AccountSelectedListener l) {
        listener = l;
    }
}
