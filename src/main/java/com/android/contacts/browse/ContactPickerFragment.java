/*
 * Shows contact data rows, limited to the MIME types given through setContentTypes, in a
 * ContactListAdapter and reports picks to a SelectionListener. A click either passes the row's
 * data URI to the listener or, when selection mode is on, toggles the row and reports the new
 * selected count. The content types are kept in saved state so that a recreated fragment builds
 * its adapter with the same types. The listener must be set before any click, load or
 * confirmation.
 */
package com.android.contacts.browse;

import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.contacts.common.list.BaseContactListAdapter;
import com.android.contacts.common.list.ContactListBaseFragment;
import com.android.contacts.common.list.ContactListFragmentCallbacks;
import com.garrobex.contacts.R;

/**
 * Fragment showing a contact list filtered by content types; a click either opens
 * the contact or, in selection mode, toggles its selection.
 */
public class ContactPickerFragment extends ContactListBaseFragment
        implements ContactListFragmentCallbacks {
    /**
     * Receives single picks, multi-pick results and count changes; it is called without null
     * checks.
     */
    private SelectionListener listener;
    private String[] contentTypes;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Loader results are passed on as a cursor to onCursorLoaded.
        onCursorLoaded(loader, (Cursor) data);
    }

    protected BaseContactListAdapter createListAdapter() {
        return createAdapter();
    }

    public ContactPickerFragment() {
        setQuickContactEnabled(false);
        setVisibleScrollbarEnabled(true);
        setSectionHeaderDisplayEnabled(true);
        setPhotoLoaderEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedState) {
        if (savedState != null) {
            // The types are restored before super.onCreate, so they are in place ahead of anything
            // the base onCreate does.
            contentTypes = savedState.getStringArray("contentTypes");
        }
        super.onCreate(savedState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("contentTypes", contentTypes);
    }

    /*
     * This should be called before calling createAdapter. It sets the contentTypes that are
     * passed to the Contacts Provider to filter the data results.
     */
    public void setContentTypes(String[] contentTypes) {
        this.contentTypes = contentTypes;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected boolean onItemClick(int position, long id, boolean checked) {
        // A missing adapter, or a row with no cursor, yields false and no callback.
        final ContactListAdapter adapter = (ContactListAdapter)getAdapter();
        if (adapter == null) {
            return false;
        }
        Uri uri = adapter.getContactUri(position);
        if (uri == null) {
            return false;
        }
        if (isSelectionModeEnabled()) {
            adapter.setContactChecked(uri, checked, position);
            listener.onSelectionCountChanged(adapter.getSelectedCount());
        } else {
            openContact(uri);
        }
        // Returns the checked state that was passed in.
        return checked;
    }

    protected ContactListAdapter createAdapter() {
        // contentTypes is read here, so it must be set before this runs.
        ContactListAdapter adapter = new ContactListAdapter(getActivity(), contentTypes);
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
        // Fast scroll is turned off while searching.
        setFastScrollEnabled(!isSearchMode());
    }

    private void openContact(Uri contactUri) {
        listener.onContactPicked(contactUri);
    }

    @Override
    public void onSelectionConfirmed() {
        ContactListAdapter adapter = (ContactListAdapter) getAdapter();
        listener.onContactsPicked(adapter.getSelectedContacts());
    }

    @Override
    public void onCursorLoaded(Loader loader, Cursor data) {
        super.onCursorLoaded(loader, data);
        if (isSelectionModeEnabled()) {
            ContactListAdapter adapter = (ContactListAdapter) getAdapter();
            // After a reload the list view's checked count is reported again, but only when a
            // selection exists.
            if (adapter.isSelectionPresent()) {
                listener.onSelectionCountChanged(getListView().getCheckedItemCount());
            }
        }
    }
}
