/*
 * Binds the groups of an AccountGroups to list rows by position, reading each through getGroup. A
 * tap forwards the group's URI to the owning fragment's dispatchSelection. The item count comes
 * straight from accountGroups.groups, so getGroup must accept every index below that size. Each
 * holder is its own row's click listener and looks the group up only when tapped.
 */
package com.android.contacts.group;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.contacts.R;

/**
 * The groups of one account, inside its card: title and member count. A tap hands the group's
 * URI to the fragment.
 */
public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupHolder> {

    private final AccountGroups accountGroups;
    private final GroupBrowseListFragment fragment;

    public GroupListAdapter(AccountGroups accountGroups, GroupBrowseListFragment fragment) {
        this.accountGroups = accountGroups;
        this.fragment = fragment;
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        final AccountGroups.Group group = accountGroups.getGroup(position);
        holder.titleView.setText(group.mName);
        // memberCount is passed twice: once to pick the plural form and once as the format
        // argument; for example, 1 picks the singular form and shows 1.
        holder.countView.setText(holder.itemView.getResources().getQuantityString(
                R.plurals.group_member_count, group.memberCount, group.memberCount));
    }

    @Override
    public int getItemCount() {
        // A null group list shows as an empty card.
        return accountGroups.groups == null ? 0 : accountGroups.groups.size();
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleView;
        final TextView countView;

        GroupHolder(View v) {
            super(v);
            titleView = v.findViewById(R.id.group_title);
            countView = v.findViewById(R.id.group_member_count);
            // Registered once per holder; holders are reused across positions, so the position is
            // read at tap time.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            final int position = getAdapterPosition();
            // NO_POSITION arises when a row is tapped while its item is being removed or before a
            // layout pass; such taps are ignored.
            if (position != RecyclerView.NO_POSITION) {
                fragment.dispatchSelection(accountGroups.getGroup(position).uri);
            }
        }
    }
}
