package com.android.contacts.group;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.contacts.ContactsLoaders;
import com.android.contacts.common.AccountIconIds;
import com.android.contacts.common.AccountTypes;
import com.garrobex.common.log.AppLog;
import com.garrobex.contacts.R;

/**
 * Fragment displaying a list of all groups for all accounts in the contact provider.
 */
public class GroupBrowseListFragment extends Fragment {

    private Context mContext;
    private View rootView;
    RecyclerView recyclerView;
    private TextView emptyView;
    private View addAccountsView;
    private View addAccountButton;

    private GroupBrowseListAdapter adapter;

    private boolean customSelection = false;

    private GroupSelectionListener listener;

    // Whether the groups tab is currently active.
    private boolean active = false;
    // If anything pending to be refreshed.
    private boolean pendingRefresh = false;

    private final LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks
            = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The empty text is set each time a load is created.
            emptyView.setText(R.string.noGroups);
            return ContactsLoaders.createGroupLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // When we get new cursor data, we need to update the UI here.
            if (adapter != null) {
                // adapter is null only before onCreateView has run.
                adapter.swapGroupCursor(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (adapter != null) {
                adapter.swapGroupCursor(null);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.group_browse_list_fragment, null);
        emptyView = rootView.findViewById(R.id.empty);
        recyclerView = rootView.findViewById(R.id.my_recycler_view);

        // use a linear layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // A new adapter is made with each view. It restores the saved groups before the loader
        // delivers anything.
        adapter = new GroupBrowseListAdapter(this, savedInstanceState);
        recyclerView.setAdapter(adapter);
        addAccountsView = rootView.findViewById(R.id.add_accounts);
        addAccountButton = rootView.findViewById(R.id.add_account_button);
        addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AccountIconIds.getAddAccountIntent(Intent.FLAG_ACTIVITY_NEW_DOCUMENT));
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onStart() {
        // mContext was set in onAttach, so it is non-null here.
        setAddAccountsVisible(!AccountTypes.hasAccounts(mContext));

        // onCreateView has usually set adapter by now. Loading then goes through refreshGroups,
        // which waits for setActive(true) while the tab is inactive.
        if (adapter == null) {
            getLoaderManager().initLoader(1, null, loaderCallbacks);
        } else {
            refreshGroups();
        }

        super.onStart();
    }

    /**
     * Marks this fragment as active or inactive. Becoming active performs a pending refresh.
     *
     * @param activated Whether or not this fragment is active.
     */
    public void setActive(boolean activated) {

        // If it was switched from inactive to active and we have some pending refresh,
        // then refresh now.
        if (activated && !active && pendingRefresh) {
            AppLog.logMessage("GroupBrowseListFragment",
                    "Switching to group tab and need to refresh...");
            getLoaderManager().restartLoader(1, null, loaderCallbacks);

            // Reset the flags
            pendingRefresh = false;
        }

        active = activated;
    }

    /**
     * Reloads the groups now if this fragment is active, otherwise the next time it becomes
     * active.
     */
    public void refreshGroups() {
        if (active) {
            getLoaderManager().restartLoader(1, null, loaderCallbacks);

            // Reset the flag
            pendingRefresh = false;
        } else {
            // Mark pending so it gets refreshed when active again.
            pendingRefresh = true;
        }
    }

    public void setListener(GroupSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * With custom selection the URI goes only to onUriSelected, and the listener is not called.
     */
    void dispatchSelection(Uri uri) {
        if (customSelection) {
            onUriSelected(uri);
        } else {
            notifyListener(uri);
        }
    }

    private void notifyListener(Uri groupUri) {
        if (listener != null) {
            listener.onGroupSelected(groupUri);
        }
    }

    public void setCustomSelection(boolean customSelection) {
        this.customSelection = customSelection;
    }

    protected void onUriSelected(Uri uri) {
        // Sub-classes can override this method to do something with the uri.
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // adapter is created in onCreateView, so this assumes the view has been created.
        adapter.onSaveInstanceState(outState);
    }

    public void setAddAccountsVisible(boolean visible) {
        // Does nothing until onCreateView has found the view.
        if (addAccountsView != null) {
            addAccountsView.setVisibility(
                    visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface GroupSelectionListener {

        void onGroupSelected(Uri groupUri);
    }

}
