/*
 * Shows the contact list with section headers and photos, lets the user tick several contacts in a
 * modal multi-choice action mode, and deletes or joins the ticked contacts after a confirmation
 * dialog. A plain click opens the contact. In selection mode the multi-choice listener keeps the
 * adapter's checked set, the action-mode title and the join item's visibility in step. The delete
 * and join dialogs call back into this fragment through their target fragment, which sends the
 * selected contacts to ContactSaveService in an intent; actionInProgress blocks new action modes
 * meanwhile. The profile and search headers are added once as non-selectable list headers, and
 * their visibility is recomputed on every search-result update, search-state change and filter
 * change.
 */
package com.android.contacts.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.contacts.ContactSaveService;
import com.android.contacts.activities.ContactsActivity;
import com.android.contacts.common.list.BaseContactListAdapter;
import com.android.contacts.common.list.ContactListAdapter;
import com.android.contacts.common.list.ContactListFilter;
import com.android.contacts.common.list.ContactListFilterManager;
import com.android.contacts.common.list.ContactListItemView;
import com.android.contacts.common.list.ContactsCursorLoader;
import com.android.contacts.common.list.MultiSelectPinnedHeaderListView;
import com.android.contacts.common.list.SelectedContact;
import com.android.contacts.common.util.ContactFilterHelper;
import com.android.contacts.common.util.ViewVisibilityUtils;
import com.android.contactsbind.duplicates.DuplicateSet;
import com.garrobex.contacts.R;
import com.garrobex.util.ServiceUtils;

import java.util.List;

/**
 * Adds multi-select delete and join, the profile header, the search header and filter handling on
 * top of the base browse fragment.
 */
public class ContactBrowseFragment extends ContactBrowseBaseFragment {

    // Set while a delete or join started from the action mode is running; no new action mode
    // can be started meanwhile.
    private boolean actionInProgress = false;

    /**
     * Inner view of the search header; its FrameLayout container stays in the list and only this
     * view is shown or hidden.
     */
    private View searchHeader;
    /**
     * Inflated profile row, hidden together with its container, title and button by
     * setProfileHeaderVisible.
     */
    private View profileHeader;
    /**
     * Wrapper added to the list as a header so the profile row can be collapsed without removing a
     * header view.
     */
    private FrameLayout profileHeaderContainer;
    private TextView profileTitle;
    private Button profileButton;
    /**
     * Looked up from the fragment's root view and may be null, so setProgressVisible checks it
     * first.
     */
    private View searchProgress;
    /**
     * Message inside the search header that shows either the searching text or the no-results
     * text.
     */
    private TextView emptyText;

    /**
     * updateFilterHeader, and through it hideSearchHeader, touch this view only while it is
     * non-null.
     */
    private View filterHeader;
    private View.OnClickListener filterClickListener = new FilterClickListener();
    /**
     * Last mode passed to onCreateActionMode, including one that was then refused; the delete and
     * join paths finish it.
     */
    private ActionMode actionMode;
    // Set on resume while contacts are selected, so that the next teardown of the action mode
    // keeps the selection mode.
    private boolean keepActionMode = false;

    /**
     * Delegates to createContactListAdapter, which is protected and can be overridden to supply
     * another adapter.
     */
    @Override
    protected BaseContactListAdapter createAdapter() {
        return createContactListAdapter();
    }

    /**
     * Turns on photos, section headers and the visible scrollbar, and turns off the quick-contact
     * badge, before any lifecycle callback runs.
     */
    public ContactBrowseFragment() {
        setPhotoLoaderEnabled(true);
        setQuickContactEnabled(false);
        setSectionHeaderDisplayEnabled(true);
        setVisibleScrollbarEnabled(true);
    }

    /**
     * Every load of this list uses a ContactsCursorLoader.
     */
    @Override
    public CursorLoader createLoader(Context context) {
        return new ContactsCursorLoader(context);
    }

    /**
     * Returns false without opening anything when there is no adapter or no contact URI at the
     * position. Otherwise it opens the contact, passing whether the row is an enterprise contact,
     * and returns cacheContact unchanged.
     */
    @Override
    protected boolean onItemClick(int position, long id, final boolean cacheContact) {
        final ContactListAdapter adapter = (ContactListAdapter) getAdapter();
        if (adapter == null) {
            return false;
        }
        Uri contactUri = adapter.getContactUriForPosition(position);
        if (contactUri == null) {
            return false;
        }
        viewContact(contactUri, adapter.isEnterpriseContact(position));
        return cacheContact;
    }

    /**
     * The adapter copies the fragment's section-header setting and always shows photos at the
     * default photo position.
     */
    protected ContactListAdapter createContactListAdapter() {
        DefaultContactListAdapter adapter = new DefaultContactListAdapter(getContext());
        adapter.setSectionHeaderDisplayEnabled(isSectionHeaderDisplayEnabled());
        adapter.setDisplayPhotos(true);
        adapter.setPhotoPosition(
                ContactListItemView.getDefaultPhotoPosition(false));
        return adapter;
    }

    /**
     * The layout is inflated without a parent; container is not used.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.contact_list_content, null);
    }

    /**
     * Only a MultiSelectPinnedHeaderListView gets the modal multi-choice setup; any other list
     * falls back to the base setup and returns early.
     */
    @Override
    protected void setupListView() {
        ListView list = getListView();
        if (!(list instanceof MultiSelectPinnedHeaderListView)) {
            super.setupListView();
            return;
        }
        // In modal mode a long press starts an action mode and sends every check change to the
        // listener set below.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        if (getActivity() instanceof ContactsActivity) {
            ImageButton fab = getActivity().findViewById(R.id.floating_action_button);
            // When the floating action button is visible, extra bottom padding lets the last row
            // scroll clear of it.
            if (fab != null && fab.getVisibility() == View.VISIBLE) {
                final int paddingBottom = getResources()
                        .getDimensionPixelSize(R.dimen.contactlist_lastitem_padding);
                list.setPadding(0, 0, 0, paddingBottom);
            }
        }
        list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Item at index 1 of the inflated menu. It is hidden when exactly one contact is
            // selected, matching the more-than-one check in joinSelectedContacts.
            private MenuItem joinMenuItem;
            // Hidden while the action mode is open and shown again when it is destroyed.
            private FrameLayout floatingActionButtonContainer;

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                    boolean checked) {
                final ContactListAdapter adapter = (ContactListAdapter) getAdapter();
                // List positions count header rows, but adapter positions do not; with two header
                // views, list position 5 maps to adapter position 3.
                int adjustedPosition = position - list.getHeaderViewsCount();
                Uri contactUri = adapter.getContactUriForPosition(adjustedPosition);
                // Rows without a contact URI are ignored, so the title and the selection do not
                // change for them.
                if (contactUri != null) {
                    adapter.setContactChecked(contactUri, checked, adjustedPosition);
                    updateActionModeTitle(mode, adapter.getSelectedCount());
                    // Redraws the visible rows so the new check state appears at once.
                    list.invalidateViews();
                }
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The mode is stored before the in-progress check, so even a refused mode is
                // recorded.
                actionMode = mode;
                if (actionInProgress) {
                    Toast.makeText(getActivity(), R.string.CABActionInProgress,
                            Toast.LENGTH_SHORT).show();
                    // Returning false cancels the action mode; the toast tells the user that the
                    // earlier delete or join is still running.
                    return false;
                }
                setSelectionModeEnabled(true);
                // hide the action bar
                getActivity().getActionBar().hide();
                final MenuInflater menuInflater = mode.getMenuInflater();
                menuInflater.inflate(R.menu.contacts_multi_select_menu, menu);
                // Relies on the join action being the second item in the menu resource.
                joinMenuItem = menu.getItem(1);
                floatingActionButtonContainer =
                        getActivity().findViewById(R.id.floating_action_button_container);
                if (floatingActionButtonContainer != null) {
                    floatingActionButtonContainer.setVisibility(View.INVISIBLE);
                }
                // Sets the title from the selection that already exists, which can be non-empty
                // after a resume.
                updateActionModeTitle(mode, ((ContactListAdapter) getAdapter()).getSelectedCount());
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the menu needed no change.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Both actions only open a confirmation dialog; the work runs from the dialog's
                // positive button. Unknown ids return false.
                switch (item.getItemId()) {
                case R.id.action_CAB_delete:
                    showDeleteDialog();
                    return true;

                case R.id.action_CAB_join:
                    showJoinDialog();
                    return true;
                }
                return false;
            }

            // Clears the list's checks. When keepActionMode was set by onResume, this one teardown
            // keeps selection mode and resets the flag, so the next teardown disables selection
            // mode as usual.
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                getListView().clearChoices();
                if (keepActionMode) {
                    keepActionMode = false;
                } else {
                    setSelectionModeEnabled(false);
                }
                // getActivity() is null once the fragment is detached, so the action bar is
                // restored only while attached.
                if (getActivity() != null) {
                    getActivity().getActionBar().show();
                }
                if (floatingActionButtonContainer != null) {
                    floatingActionButtonContainer.setVisibility(View.VISIBLE);
                }
                mode.finish();
            }

            // Inflates the custom title view once and reuses it afterward. Any count other than 1,
            // including 0, uses the multiple-contact string. joinMenuItem must already be assigned
            // by onCreateActionMode.
            private void updateActionModeTitle(ActionMode mode, int selected) {
                TextView customView = (TextView) mode.getCustomView();
                if (customView == null) {
                    customView = (TextView) LayoutInflater
                            .from(getActivity())
                            .inflate(R.layout.action_bar_title_view, null);
                    mode.setCustomView(customView);
                }
                // For example, selected 1 gives the single-contact text with join hidden, and
                // selected 3 gives the multiple-contact text with join shown.
                if (selected == 1) {
                    customView.setText(String.format(getActivity()
                            .getString(R.string.CABSelectedSingleContactCount), selected));
                    joinMenuItem.setVisible(false);
                } else {
                    customView.setText(String.format(getActivity()
                            .getString(R.string.CABSelectedMulitpleContactCount), selected));
                    joinMenuItem.setVisible(true);
                }
            }
        });
    }

    /**
     * Does nothing when the state is unchanged. Otherwise it records the first visible position
     * and its pixel offset, re-sets the adapter so rows are rebuilt with or without selection
     * state, and scrolls back to the same place.
     */
    @Override
    public void setSelectionModeEnabled(boolean enable) {
        if (enable != isSelectionModeEnabled()) {
            super.setSelectionModeEnabled(enable);
            final ListView list = getListView();
            int currPos = list.getFirstVisiblePosition();
            View view = list.getChildAt(0);
            // Offset is measured below the top padding: a first child at top 40 with padding 16
            // gives 24, and with no child the offset is 0.
            int topOffset = view == null ? 0 : view.getTop() - list.getPaddingTop();
            // Row children can take focus only outside selection mode.
            list.setItemsCanFocus(!enable);
            final ContactListAdapter adapter = (ContactListAdapter) getAdapter();
            if (!enable) {
                // Leaving selection mode drops every checked contact in the adapter.
                adapter.clearSelection();
            }
            // Selection stays visible if it was already visible for another reason.
            adapter.setSelectionVisible(isSelectionVisible() || enable);
            // Setting the adapter again forces every row to be recreated and resets the scroll,
            // which is why the position is restored next.
            list.setAdapter(adapter);
            list.setSelectionFromTop(currPos, topOffset);
        }
    }

    @Override
    protected void addHeaders(LayoutInflater inflater, ViewGroup container) {
        // Headers are added in order: the base headers, the profile header, then the search
        // header. Their total count is what onItemCheckedStateChanged subtracts.
        super.addHeaders(inflater, container);

        // Add a header for the user profile.
        addProfileHeader(inflater);
        // The profile header stays hidden until updateSearchResults knows whether a user profile
        // exists.
        setProfileHeaderVisible(false);

        // Create the search header
        final FrameLayout searchHeaderContainer = new FrameLayout(inflater.getContext());
        searchHeader = inflater.inflate(R.layout.search_header, null, false);
        searchHeaderContainer.addView(searchHeader);

        // Add the container to the list
        getListView().addHeaderView(searchHeaderContainer, null, false);
        hideSearchHeader();
        // The progress view is taken from the fragment's root view, not from the search header, so
        // getView() must already be non-null here.
        searchProgress = getView().findViewById(R.id.search_progress);
        emptyText = searchHeader.findViewById(R.id.txt_empty);

        // Headers are rebuilt here, so any earlier keep request no longer applies.
        keepActionMode = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A selection that survived the pause marks keepActionMode, so the next
        // onDestroyActionMode keeps selection mode and the checked contacts.
        if (getAdapter() != null &&
                ((ContactListAdapter) getAdapter()).getSelectedCount() > 0) {
            keepActionMode = true;
        }
    }

    @Override
    protected void onSearchStateChanged(boolean inSearchMode) {
        // The search header is hidden on every switch. Progress is forced off only when leaving
        // search; when entering search it waits for updateSearchResults.
        super.onSearchStateChanged(inSearchMode);

        /* Don't show the progress/remote results header by default */
        hideSearchHeader();
        if (!inSearchMode) {
            setProgressVisible(false);
        }
    }

    /**
     * Null-safe because searchProgress is unset before addHeaders runs and may be missing from the
     * layout.
     */
    private void setProgressVisible(boolean visible) {
        if (searchProgress != null) {
            searchProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Also refreshes the filter header, which depends on search mode too.
     */
    private void hideSearchHeader() {
        updateFilterHeader();
        if (searchHeader != null) {
            searchHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFilterChanged(ContactListFilter filter) {
        // The header is refreshed after the base class has applied the new filter.
        super.onFilterChanged(filter);
        updateFilterHeader();
    }

    /**
     * The header is shown only outside search mode, with a non-null filter, and when
     * ContactFilterHelper reports that the filter has something to show.
     */
    private void updateFilterHeader() {
        if (filterHeader != null) {
            final ContactListFilter filter = getFilter();
            if (filter != null && !isSearchMode()) {
                final boolean showHeader =
                        ContactFilterHelper
                                .updateFilterHeaderView(filterHeader, filter, false);
                filterHeader.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            } else {
                filterHeader.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void updateSearchResults() {
        // The profile header appears only when no user profile exists and the list is not in
        // search mode.
        userProfileExists = ((ContactListAdapter) getAdapter()).hasUserProfile();
        setProfileHeaderVisible(!userProfileExists && !isSearchMode());

        // In search mode with a non-empty query and remote search on, the header shows searching
        // text and a spinner while results load, and a no-results message once they finish. In
        // every other search case the header and spinner are hidden.
        if (isSearchMode()) {
            final ContactListAdapter adapter =
                    (ContactListAdapter) getAdapter();
            if (adapter != null) {
                if (!TextUtils.isEmpty(getQueryString())) {
                    if (adapter.isRemoteSearchEnabled()) {
                        if (adapter.isRemoteSearchInProgress()) {
                            emptyText.setText(R.string.search_results_searching);
                            setProgressVisible(true);
                            // Hide the header while searching for remote results.
                            ViewVisibilityUtils
                                    .setVisibilityAnimated(searchHeader, View.GONE, 0);
                        } else {
                            emptyText.setText(R.string.commonui_remote_search_no_results);
                            // Sending a selection event makes accessibility services announce the
                            // no-results message.
                            emptyText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
                            setProgressVisible(false);
                            // Show the no results message once the remote search has finished.
                            ViewVisibilityUtils.showAnimated(searchHeader, 0);
                        }
                    } else {
                        searchHeader.setVisibility(View.GONE);
                        setProgressVisible(false);
                    }
                } else {
                    searchHeader.setVisibility(View.GONE);
                    setProgressVisible(false);
                }
                setProfileHeaderVisible(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, the code FilterClickListener passes when it starts the
        // filter chooser.
        switch (requestCode) {
        // Result of the filter selection started by FilterClickListener
        case 1:
            if (getActivity() != null) {
                // The result goes to the shared ContactListFilterManager for this activity.
                ContactFilterHelper
                        .handleFilterResult(ContactListFilterManager.getInstance(getActivity()),
                                resultCode, data);
            } else {
                // Without an activity there is no filter manager to update, so the result is
                // logged and dropped.
                Log.e("DefaultContactBrowse",
                        "getActivity() returns null during Fragment#onActivityResult()");
            }
            break;
        }
    }

    /**
     * Precondition: addProfileHeader has already assigned all four views. Using GONE collapses the
     * header row completely.
     */
    private void setProfileHeaderVisible(boolean visible) {
        profileHeaderContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        profileHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
        profileTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        profileButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The profile row sits inside a FrameLayout that is added as a non-selectable list header.
     */
    private void addProfileHeader(LayoutInflater inflater) {
        final ListView list = getListView();
        profileHeader = inflater.inflate(R.layout.user_profile_header, null, false);
        profileTitle = profileHeader.findViewById(R.id.profile_title);
        profileHeaderContainer = new FrameLayout(inflater.getContext());
        profileHeaderContainer.addView(profileHeader);
        list.addHeaderView(profileHeaderContainer, null, false);
        profileButton = profileHeader.findViewById(R.id.user_profile_button);
        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button starts an insert of a new contact and sets the extra
                // "newLocalProfile" to true.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                intent.putExtra("newLocalProfile", true);
                startActivity(intent);
            }
        });
    }

    private void showDeleteDialog() {
        // Opens the confirmation dialog; deleting happens only from its positive button.
        DeleteContactsDialogFragment.show(this);
    }

    /**
     * Sends the adapter's selected contact ids to ContactSaveService in a delete intent. When an
     * action mode exists, the flag is cleared at once and the mode is finished, which clears the
     * checks through onDestroyActionMode. Without a mode, the flag remains set.
     */
    private void deleteSelectedContacts() {
        Activity activity = getActivity();
        actionInProgress = true;
        ServiceUtils.startService(activity, null,
                ContactSaveService.createDeleteContactsIntent(activity,
                        ((ContactListAdapter) getAdapter()).getSelectedContactIds()));
        if (actionMode != null) {
            actionInProgress = false;
            actionMode.finish();
        }
    }

    /**
     * Opens the filter chooser with request code 1, which onActivityResult matches.
     */
    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ContactFilterHelper
                    .startFilterActivity(ContactBrowseFragment.this,
                            1,
                            getFilter());
        }
    }

    /**
     * Static nested class so the framework can recreate the dialog; it reaches the list fragment
     * only through its target fragment.
     */
    public static class DeleteContactsDialogFragment extends DialogFragment {
        public static void show(ContactBrowseFragment fragment) {
            DeleteContactsDialogFragment dialog = new DeleteContactsDialogFragment();
            dialog.setTargetFragment(fragment, 0);
            // Shown with the fragment manager of the list fragment under the tag
            // "deleteSelectedContacts".
            dialog.show(fragment.getFragmentManager(), "deleteSelectedContacts");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.CABDeleteContactsTitle)
                    .setMessage(R.string.CABDeleteContactsMessage)
                    .setPositiveButton(R.string.CABDialogDeleteLabel,
                            new DialogInterface.OnClickListener() {
                                // The positive button runs the delete on the target list fragment.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((ContactBrowseFragment) getTargetFragment())
                                            .deleteSelectedContacts();
                                }
                            })
                    .setNegativeButton(R.string.CABDialogCancelLabel,
                            new DialogInterface.OnClickListener() {
                                // Cancel only dismisses the dialog; the selection and the action
                                // mode stay as they were.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .create();
        }
    }

    private void showJoinDialog() {
        // Opens the confirmation dialog; joining happens only from its positive button.
        JoinContactsDialogFragment.show(this);
    }

    /**
     * A join starts only when more than one contact is selected. In every case the action mode is
     * then finished, so a single selection is simply cleared.
     */
    private void joinSelectedContacts() {
        Activity activity = getActivity();
        List<SelectedContact> selectedContacts =
                ((ContactListAdapter) getAdapter()).getSelectedContacts();

        if (selectedContacts.size() > 1) {
            Bundle listFragmentState = new Bundle();
            // Stores this fragment, found by its own tag, in a Bundle that travels with the join
            // intent.
            getFragmentManager().putFragment(listFragmentState, "fragment",
                    getFragmentManager().findFragmentByTag(getTag()));

            // Stays set until onActionComplete runs, so no new action mode can start during the
            // join.
            actionInProgress = true;
            // The intent carries a key built from the selected contacts, the host activity class,
            // the string "joinCompleted" and the saved fragment bundle.
            ServiceUtils.startService(activity, null,
                    ContactSaveService.createJoinContactsIntent(activity,
                            DuplicateSet.buildSelectedKey(selectedContacts), true,
                            getActivity().getClass(), "joinCompleted", listFragmentState));
        }
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Clears the in-progress flag so a new action mode can start; the URI argument is not used.
     */
    public void onActionComplete(Uri contactUri) {
        actionInProgress = false;
    }

    /**
     * Works like DeleteContactsDialogFragment, but its positive button runs joinSelectedContacts
     * on the target fragment.
     */
    public static class JoinContactsDialogFragment extends DialogFragment {
        public static void show(ContactBrowseFragment fragment) {
            JoinContactsDialogFragment dialog = new JoinContactsDialogFragment();
            dialog.setTargetFragment(fragment, 0);
            // Shown under the tag "joinSelectedContacts".
            dialog.show(fragment.getFragmentManager(), "joinSelectedContacts");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.CABJoinContactsTitle)
                    .setMessage(R.string.CABJoinContactsMessage)
                    .setPositiveButton(R.string.CABDialogJoinLabel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((ContactBrowseFragment) getTargetFragment())
                                            .joinSelectedContacts();
                                }
                            })
                    .setNegativeButton(R.string.CABDialogCancelLabel,
                            new DialogInterface.OnClickListener() {
                                // Cancel only dismisses the dialog and leaves the selection as it
                                // was.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .create();
        }
    }
}
