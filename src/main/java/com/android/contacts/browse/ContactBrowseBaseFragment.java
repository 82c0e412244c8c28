package com.android.contacts.browse;

import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import com.android.contacts.common.list.ContactListBaseFragment;
import com.android.contacts.common.list.ContactListFilter;
import com.android.contacts.common.list.ContactListFilterManager;
import com.android.contacts.common.preference.ContactsPreferences;
import com.garrobex.contacts.R;

/**
 * The browse list of all contacts: it follows the contact-list filter and the sort and display
 * orders of the preferences, loads the user's profile ahead of the contacts, offers search in
 * the host's action bar, and opens a tapped contact.
 */
public abstract class ContactBrowseBaseFragment extends ContactListBaseFragment {

    /** Set from the adapter after each load. */
    protected boolean userProfileExists;

    private ContactListFilterManager filterManager;
    private ContactsPreferences preferences;

    private final ContactListFilterManager.Listener filterListener =
            new ContactListFilterManager.Listener() {
                @Override
                public void onFilterChanged() {
                    ContactBrowseBaseFragment.this.onFilterChanged(filterManager.getFilter());
                }
            };

    private final ContactsPreferences.PreferenceChangeListener preferenceListener =
            new ContactsPreferences.PreferenceChangeListener() {
                @Override
                public void onPreferencesChanged() {
                    reloadData();
                }
            };

    @Override
    public void onCreate(Bundle savedState) {
        filterManager = ContactListFilterManager.getInstance(getActivity());
        preferences = new ContactsPreferences(getActivity());
        super.onCreate(savedState);
        setHasOptionsMenu(true);
    }

    @Override
    protected void configureAdapter() {
        super.configureAdapter();
        getAdapter().setFilter(filterManager.getFilter());
        getAdapter().setIncludeProfile(!isSearchMode());
    }

    @Override
    public void onStart() {
        filterManager.reloadFilter(false);
        filterManager.addListener(filterListener);
        preferences.setChangeListener(preferenceListener);
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        filterManager.removeListener(filterListener);
        preferences.clearChangeListener();
    }

    public ContactListFilter getFilter() {
        return filterManager.getFilter();
    }

    public void onFilterChanged(ContactListFilter filter) {
        reloadData();
    }

    @Override
    public void onCursorLoaded(Loader loader, Cursor data) {
        super.onCursorLoaded(loader, data);
        updateSearchResults();
    }

    @Override
    protected void onSearchStateChanged(boolean inSearchMode) {
        super.onSearchStateChanged(inSearchMode);
        updateSearchResults();
    }

    /** Shows the headers that fit the rows loaded so far. */
    protected abstract void updateSearchResults();

    /** Opens the contact; a work profile contact opens the same way, by its lookup URI. */
    protected void viewContact(Uri contactUri, boolean isEnterprise) {
        startActivity(new Intent(Intent.ACTION_VIEW, contactUri));
    }

    /**
     * The search action: expanding it starts search, each typed text narrows the list, and
     * collapsing it ends search.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_browse_options, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                setQueryString(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                setQueryString(newText);
                return true;
            }
        });
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                setSearchMode(true);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                setSearchMode(false);
                return true;
            }
        });
    }
}
