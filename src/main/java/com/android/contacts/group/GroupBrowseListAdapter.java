/*
 * Shows one row per account, and each row holds a nested vertical list of that account's groups.
 * swapGroupCursor walks the groups cursor and collects its rows under a key of account name,
 * account type and profile id, creating one AccountGroups per key in first-seen order. Each
 * GroupViewHolder binds one AccountGroups: it gives the nested list a GroupListAdapter and fills
 * in the account name, type label, icon, padding and work badge. The list is saved to and restored
 * from the instance-state bundle under one key, wrapped in the parcelable AccountGroupsList.
 */
package com.android.contacts.group;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.contacts.activities.ContactsActivity;
import com.android.contacts.common.model.AccountTypeManager;
import com.android.contacts.common.model.account.AccountType;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.garrobex.common.log.AppLog;
import com.garrobex.common.ui.theme.ThemeColors;
import com.garrobex.contacts.R;
import com.garrobex.profile.ProfileHelper;
import com.garrobex.profile.ProfileValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBrowseListAdapter extends RecyclerView.Adapter {

    private static final String TAG = GroupBrowseListAdapter.class.getSimpleName();

    /**
     * Null until it is restored from saved state or filled by the first swapGroupCursor call;
     * getItemCount treats null as zero rows.
     */
    List<AccountGroups> groups;

    // The {@link GroupBrowseListFragment} this adapter is applied to.
    GroupBrowseListFragment fragment;

    /**
     * Restores the list that onSaveInstanceState stored under the same bundle key; with no saved
     * state or no entry, groups stays null.
     */
    public GroupBrowseListAdapter(GroupBrowseListFragment fragment, Bundle savedInstanceState) {
        this.fragment = fragment;
        if (savedInstanceState != null) {
            final AccountGroupsList accountGroupsList =
                    savedInstanceState.getParcelable("groups.groupUri");
            if (accountGroupsList != null) {
                this.groups = accountGroupsList.groups;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder creates only GroupViewHolder instances,
        // whatever the view type.
        bindGroupItem((GroupViewHolder) holder, position);
    }

    public GroupViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_browse_list_item, parent, false);
        return new GroupViewHolder(v, fragment);
    }

    public void bindGroupItem(GroupViewHolder holder, int position) {
        // The last-row flag drives the extra bottom padding in bindGroups.
        holder.bindGroups(groups.get(position), position == getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public void onSaveInstanceState(Bundle outState) {
        // A null groups list is written as a null typed list and restored as null.
        outState.putParcelable("groups.groupUri", new AccountGroupsList(groups));
    }

    /**
     * Adds an new {@link AccountGroups} for the given account.
     *
     * @param cursor The source cursor
     * @return The new AccountGroups
     */
    AccountGroups addAccountGroup(Cursor cursor) {
        // Called only from swapGroupCursor after groups has been made non-null; the new entry
        // takes its account fields from the current cursor row.
        final AccountGroups item = new AccountGroups(cursor, fragment.getActivity());
        groups.add(item);
        return item;
    }

    /**
     * Swaps the adapter entries using the supplied cursor.  This method populates the
     * {@link #groups} field.
     *
     * @param cursor The Cursor
     */
    void swapGroupCursor(Cursor cursor) {
        // Clears the existing list in place, so restored or earlier entries never mix with the new
        // cursor's rows.
        if (groups == null) {
            groups = new ArrayList<AccountGroups>();
        } else {
            groups.clear();
        }

        if (cursor != null) {
            try {
                // Rewinds before the loop so every row is read, even if the cursor was already
                // moved.
                cursor.moveToPosition(-1);
                // The map is local to this pass, so matching rows merge even when they are not
                // adjacent. For example, keys A, B, A give two entries: A with two groups and B
                // with one.
                final Map<String, AccountGroups> map = new HashMap<String, AccountGroups>();
                while (cursor.moveToNext()) {
                    final String key = AccountGroups.getGroupKey(cursor);
                    AccountGroups accountGroups = map.get(key);
                    if (accountGroups == null) {
                        accountGroups = addAccountGroup(cursor);
                        map.put(key, accountGroups);
                    }
                    // Each row adds one group to its account, including the row that created the
                    // entry.
                    accountGroups.addGroup(cursor, fragment.getActivity());
                }
            } catch (Exception e) {
                // A failure partway through keeps the entries built so far, and the change
                // notification below still runs.
                AppLog.logThrowable(TAG, e, "Failed to swap group cursor:");
            }
        }
        // Also runs for a null cursor, which is how a reset loader produces an empty list.
        notifyDataSetChanged();
    }

    /**
     * ViewHolder for the {@link GroupBrowseListAdapter}
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        final TextView accountNameView;
        final TextView accountTypeView;
        final ImageView accountIconView;
        final ImageView workIconView;
        RecyclerView groupsRecycler;

        // The {@link GroupBrowseListFragment} this view holder is bound to.
        GroupBrowseListFragment fragment;

        public GroupViewHolder(View v, GroupBrowseListFragment fragment) {
            super(v);
            this.fragment = fragment;
            accountNameView = v.findViewById(R.id.account_name);
            accountTypeView = v.findViewById(R.id.account_type);
            accountIconView = v.findViewById(R.id.account_icon);
            workIconView  = v.findViewById(R.id.work_icon);
            groupsRecycler = v.findViewById(R.id.groups);
        }

        void bindGroups(AccountGroups accountGroups, boolean isLastItem) {
            // A new layout manager and GroupListAdapter are set on each bind, replacing whatever
            // the recycled view held.
            final LinearLayoutManager layoutManager =
                    new LinearLayoutManager(fragment.getActivity(), LinearLayoutManager.VERTICAL,
                            /* reversed */ false);
            groupsRecycler.setLayoutManager(layoutManager);
            groupsRecycler.setAdapter(new GroupListAdapter(accountGroups, fragment));

            final Activity activity = fragment.getActivity();

            final int padding =
                    activity.getResources().getDimensionPixelSize(R.dimen.contactgroupslist_item_padding);
            // Only the first row gets top padding, so a single bottom padding separates the rows.
            final int topPadding = getAdapterPosition() == 0 ? padding : 0;
            // Add an extra padding for the bottom item when a floating action button is overlapping it.
            if (isLastItem && activity instanceof ContactsActivity) {
                final ImageButton actionButton = activity.findViewById(R.id.floating_action_button);
                if (actionButton != null && actionButton.getVisibility() == View.VISIBLE) {
                    itemView.setPadding(padding, topPadding, padding,
                            activity.getResources().getDimensionPixelSize(R.dimen.contactlist_lastitem_padding));
                }
            } else {
                // Every other row gets the same padding on the left, right and bottom.
                itemView.setPadding(padding, topPadding, padding, padding);
            }
            final AccountTypeManager accountTypes =
                    AccountTypeManager.getInstance(fragment.getActivity());
            // Fetch the account type of this account and display it
            final AccountType accountType =
                    accountTypes.getAccountType(accountGroups.accountType, accountGroups.dataSet);
            final AccountWithDataSet accountWithDataSet =
                    accountTypes.findAccount(accountGroups.accountName, accountGroups.accountType, accountGroups.dataSet, null);
            // Display info from the matching account wins. Without it, local accounts show the
            // local-groups string, other accounts show the account name, and the type label comes
            // from AccountType.
            if (accountWithDataSet != null && accountWithDataSet.hasDisplayInfo()) {
                accountNameView.setText(accountWithDataSet.displayName);
                accountTypeView.setText(accountWithDataSet.getTypeLabel());
            } else {
                if (accountType.isLocalAccount()) {
                    accountNameView.setText(R.string.local_groups);
                } else {
                    accountNameView.setText(accountGroups.accountName);
                }
                accountTypeView.setText(accountType.getDisplayLabel(fragment.getActivity()));
            }

            // With no matching account, the type's generic icon is tinted with the theme icon
            // color. With a matching account, its own icon is used, tinted with the theme color
            // for local accounts and with the account's color otherwise.
            if (accountWithDataSet == null) {
                accountIconView.setImageDrawable(accountType.getDisplayIcon(fragment.getActivity()));
                accountIconView.setColorFilter(ThemeColors.getIconTintColor(fragment.getActivity()));
            } else {
                accountIconView.setImageDrawable(accountTypes.getAccountIcon(accountWithDataSet));
                if (accountType.isLocalAccount()) {
                    accountIconView.setColorFilter(ThemeColors.getIconTintColor(fragment.getActivity()));
                } else {
                    accountIconView.setColorFilter(accountWithDataSet.color);
                }

            }

            // Display work icon
            workIconView.setVisibility(
                    ProfileHelper.isWorkProfile(fragment.getActivity(), ProfileValue.fromId(accountGroups.profileId)) ?
                            View.VISIBLE : View.GONE);
        }
    }

    /**
     * Wrapper class for the list of groups of a {@link GroupBrowseListAdapter}.
     */
    static class AccountGroupsList implements Parcelable {
        /**
         * Holds the same list object the adapter passed in, not a copy.
         */
        List<AccountGroups> groups;

        public AccountGroupsList(List<AccountGroups> groups) {
            this.groups = groups;
        }

        public static final Parcelable.Creator<AccountGroupsList> CREATOR = new Parcelable.Creator<AccountGroupsList>() {
            public AccountGroupsList createFromParcel(Parcel in) {
                return new AccountGroupsList(in);
            }

            public AccountGroupsList[] newArray(int size) {
                return new AccountGroupsList[size];
            }
        };

        /**
         * Rebuilds each AccountGroups through its CREATOR, which also restores that account's
         * nested groups.
         */
        protected AccountGroupsList(Parcel in) {
            groups = in.createTypedArrayList(AccountGroups.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes each AccountGroups in list order, matching the read in the Parcel
            // constructor.
            dest.writeTypedList(groups);
        }
    }
}
