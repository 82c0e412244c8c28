/*
 * Shows the email list and passes clicks and selection changes to the SelectionListener given to
 * setCallback. The callback is used without a null check, so it must be set before clicks or loads
 * in selection mode. Outside selection mode a click reports the picked contact URI. In selection
 * mode it toggles the row and reports the list's checked count.
 */
package com.android.contacts.browse;

import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.contacts.common.list.BaseContactListAdapter;
import com.android.contacts.common.list.ContactListBaseFragment;
import com.android.contacts.common.list.ContactListFragmentCallbacks;
import com.garrobex.contacts.R;

public class EmailListFragment extends ContactListBaseFragment
        implements ContactListFragmentCallbacks {
    private SelectionListener callback;

    @Override
    protected BaseContactListAdapter createAdapter() {
        return createEmailAdapter();
    }

    public EmailListFragment() {
        setQuickContactEnabled(false);
        setPhotoLoaderEnabled(true);
        setSectionHeaderDisplayEnabled(true);
        setDirectorySearchMode(3);
    }

    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor) data);
    }

    /**
     * Returns false when there is no adapter or the row yields no contact URI; otherwise returns
     * checked.
     */
    @Override
    protected boolean onItemClick(int position, long id, boolean checked) {
        final EmailListAdapter adapter = (EmailListAdapter) getAdapter();
        if (adapter == null) {
            return false;
        }
        final Uri uri = adapter.getContactUri(position);
        if (uri == null) {
            return false;
        }

        if (isSelectionModeEnabled()) {
            adapter.setContactChecked(uri, checked, position);
            // The reported count comes from the ListView's checked items, not from the adapter.
            callback.onSelectionCountChanged(getListView().getCheckedItemCount());
        } else {
            openContact(uri);
        }
        return checked;
    }

    protected EmailListAdapter createEmailAdapter() {
        EmailListAdapter adapter = new EmailListAdapter(getActivity());
        adapter.setSectionHeaderDisplayEnabled(true);
        adapter.setDisplayPhotos(true);
        return adapter;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.contact_list_content, null);
    }

    @Override
    protected void addHeaders(LayoutInflater inflater, ViewGroup container) {
        super.addHeaders(inflater, container);
        // The visible scrollbar is turned off in legacy compatibility mode.
        setVisibleScrollbarEnabled(!isLegacyCompatibilityMode());
    }

    private void openContact(Uri uri) {
        callback.onContactPicked(uri);
    }

    @Override
    public void onSelectionUpdated() {
        // Forwards the adapter's current selected contacts to the callback.
        callback.onSelectedItemsChanged(((EmailListAdapter) getAdapter()).getSelectedContacts());
    }

    @Override
    public void onCursorLoaded(Loader loader, Cursor c) {
        super.onCursorLoaded(loader, c);
        // After a reload that keeps a selection, the count is reported again because the rows may
        // have changed.
        if (isSelectionModeEnabled() && ((EmailListAdapter) getAdapter()).isSelectionPresent()) {
            callback.onSelectionCountChanged(getListView().getCheckedItemCount());
        }
    }
}
