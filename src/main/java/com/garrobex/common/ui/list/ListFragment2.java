/*
 * Shows a list, grid or tree whose layout, adapter, loader and item clicks come from the delegate,
 * and runs a contextual action mode for selecting items. A long click creates a SelectionMode,
 * which uses the support action mode for an AppCompatActivity and the platform one otherwise, and
 * adds the item to the delegate's MenuSelection; in multi-select mode, plain clicks then toggle
 * items. Checked positions are kept in selectedPositions, saved with the instance state and
 * replayed by a delayed runnable after resume. A data-set observer re-matches the selection when
 * the adapter changes, and a delayed hide runnable ends the mode or clears the checks.
 */
package com.garrobex.common.ui.list;

import android.app.Activity;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.common.log.AppLog;
import com.garrobex.common.ui.R;
import com.garrobex.common.ui.delegate.RetainedDelegateFragment;
import com.garrobex.common.ui.util.SelectionHost;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide framework for generic dynamic list display (includes multi-select capability)
 */
public class ListFragment2 extends RetainedDelegateFragment<ListDelegate> {
    /**
     * Also used by the static matchSelection, so it must stay static.
     */
    private static final String LOG_TAG = "ListFragment";
    /**
     * This is needed to manage list multiselection
     */
    protected ListView listView;
    /**
     * Once the list has positions selected, this holds a ref to the selection mode
     */
    private SelectionMode selectionMode;
    private int lastPosition = -1;
    /**
     * Flag to indicate if in multiselection mode
     */
    private boolean multiSelectMode;
    /**
     * Non-null only while registered on the adapter; set by startMode through
     * registerSelectionObserver and cleared by releaseMode.
     */
    private DataSetObserver selectionObserver;
    /**
     * Created once and reused for every SelectionMode, so one selection never collects several
     * listeners from this fragment.
     */
    private MenuItemDetails.Listener detailsListener;

    /**
     * Created with the thread that builds the fragment; both the hide and the restore runnables
     * are posted here with a 150 ms delay.
     */
    private final Handler mHandler = new Handler();
    /**
     * Runable used to check if there are any selected items before hiding action bar
     */
    private Runnable hideRunnable;
    /**
     * Runable used to restore selection on screen rotate or configuration change
     */
    private Runnable checkRestoredRunnable;
    /**
     * List to manage selected positions so that it can be restored when the action bar
     * is recreated on rotate/configuration change
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();

    /**
     * Creates the UI
     *
     * @param inflater           for inflating view
     * @param container          container view for view group
     * @param savedInstanceState bundle
     * @return fragment view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stays null when the activity is missing or finishing, so no view is built.
        View rootView = null;
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The container's layout direction picks the right-to-left layout variant in
            // getLayoutId.
            Configuration config = container.getContext().getResources().getConfiguration();
            int layout = getLayoutId(getDelegate().getViewType(),
                    config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
            rootView = inflateList(inflater, container, layout);
            listView.setOnItemClickListener(new ItemClickListener());
            listView.setOnItemLongClickListener(new ItemLongClickListener());
            if (savedInstanceState != null) {
                multiSelectMode = savedInstanceState.getBoolean("msmode", false);
                // Can become null when the bundle lacks the key, which is why onResume and
                // onQueryChanged test it for null.
                selectedPositions = savedInstanceState.getIntegerArrayList("selected_items");
            }
            // Multiple choice lets several rows show as checked; single choice keeps at most one.
            listView.setChoiceMode(multiSelectMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
            listView.setAdapter(getDelegate().getAdapter());
            // Hook for subclasses, called only after the listeners and the adapter are set.
            onListReady(listView);
        }
        return rootView;
    }

    /**
     * Get the ListView  (call after onCreateView)
     *
     * @return ListView
     */
    public ListView getListView() {
        return listView;
    }

    /**
     * Called when stopped
     */
    @Override
    public void onStop() {
        super.onStop();
        // Ends any action mode or clears the checks 150 ms later, unless the activity is finishing
        // by then.
        scheduleHide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only positions saved before a configuration change or added since need to be replayed
        // into a new action mode.
        if (selectedPositions != null && selectedPositions.size() > 0) {
            scheduleRestoreChecked();
        }
    }

    /**
     * Save current state when state saving is required
     *
     * @param outState bundle to save state to
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreateView.
        outState.putBoolean("msmode", multiSelectMode);
        outState.putIntegerArrayList("selected_items", selectedPositions);
    }

    /**
     * Called when the activity is ready
     *
     * @param savedInstanceState bundle containing saved instance data
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            // The same unique id is passed to restartLoader in onQueryChanged, so both address one
            // loader.
            getDelegate().initLoader(getLoaderManager(), getUniqueId());
        }
    }

    /**
     * Called when the list is ready in case you need to customize it
     *
     * @param listView the list view that contains list
     */
    public void onListReady(ListView listView) {

    }

    /**
     * Selects correct layout
     *
     * @param viewType list view type
     * @param rtl      true if locale is Right To Left, else false
     * @return layout_id
     */
    private int getLayoutId(ListDelegate.ListType viewType, boolean rtl) {
        int layout_id;
        // For example, TREEHSCROLL with rtl true gives the plain tree layout and with rtl false
        // the horizontal-scroll tree; any other type falls back to the list layout.
        switch (viewType) {
            case LIST:
                layout_id = R.layout.commonui_fragment_list;
                break;
            case GRID:
                layout_id = R.layout.commonui_fragment_grid;
                break;
            case STICKY_LIST:
                layout_id = R.layout.commonui_fragment_sticky_list;
                break;
            case TREE:
                layout_id = R.layout.commonui_fragment_tree;
                break;
            case TREEHSCROLL:
                if (rtl) {
                    layout_id = R.layout.commonui_fragment_tree;
                } else {
                    layout_id = R.layout.commonui_fragment_tree_hscroll;
                }
                break;
            default:
                layout_id = R.layout.commonui_fragment_list;
        }
        return layout_id;
    }

    /**
     * Inflates the layout and binds the list and its empty view
     *
     * @param inflater layoutInflater from onCreateView()
     * @return view to display
     */
    private View inflateList(LayoutInflater inflater, ViewGroup container, int viewId) {
        View rootView = inflater.inflate(viewId, container, false);

        // Every layout chosen by getLayoutId must contain list_entities and txt_empty; without the
        // list id, listView is null and onCreateView fails when it sets the click listeners.
        listView = rootView.findViewById(R.id.list_entities);
        TextView emptyListLabel = rootView.findViewById(R.id.txt_empty);
        listView.setEmptyView(emptyListLabel);
        return rootView;
    }

    /**
     * Set multiselect mode
     *
     * @param multiSelectMode true to enable multi select, else false
     */
    public void setMultiSelectMode(boolean multiSelectMode) {
        // Kept in the field so onCreateView applies it when the view is not created yet.
        this.multiSelectMode = multiSelectMode;
        if (listView != null) {
            listView.setChoiceMode(multiSelectMode ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        }
    }

    /**
     * Query has changed so re-query
     *
     * @param reason the reason for the query change request
     */
    public void onQueryChanged(String reason) {
        // A null reason throws NullPointerException before anything is hidden or reloaded.
        Preconditions.checkNotNull(reason);
        AppLog.debug(LOG_TAG, reason);
        // only hide if there are no selected items
        if (selectedPositions == null || selectedPositions.size() == 0) {
            // With rows still selected, the action mode is kept open across the reload; the
            // data-set observer later re-matches the selection.
            scheduleHide();
        }
        getDelegate().restartLoader(getLoaderManager(), getUniqueId());
    }

    /**
     * Schedules a runnable to hide the action mode after an interval.
     */
    protected void scheduleHide() {
        // The runnable is built once, but each call posts it again, so calls in quick succession
        // queue several runs; a later run finds selectionMode null and only clears the checks.
        if (hideRunnable == null) {
            hideRunnable = new Runnable() {
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if (selectionMode != null) {
                            // Finishing the mode leads to onModeDestroyed, which clears checks,
                            // selection and positions; nulling the field makes the next long click
                            // build a fresh SelectionMode.
                            selectionMode.finishMode();
                            selectionMode = null;
                        } else {
                            clearChoices();
                        }
                    }
                }
            };
        }
        mHandler.postDelayed(hideRunnable, 150);
    }

    /**
     * Runnable used to manage list selection when this fragment restored when on rotate/
     * configuration change
     */
    protected void scheduleRestoreChecked() {
        if (checkRestoredRunnable == null) {
            checkRestoredRunnable = new Runnable() {
                public void run() {
                    // Each saved position whose item is non-null is added to the selection,
                    // creating the mode on the first one; a row is checked only when the selection
                    // accepts the item, so a duplicate is not checked twice.
                    for (Integer position : selectedPositions) {
                        int itemPosition = position;
                        Object item = listView.getItemAtPosition(itemPosition);
                        if (item != null) {
                            if (selectionMode == null) {
                                selectionMode = createSelectionMode(getActivity());
                                bindSelectionDetails();
                            }
                            if (selectionMode.addSelection(itemPosition, item)) {
                                listView.setItemChecked(itemPosition, true);
                            }
                        }
                    }
                    // The mode starts only if at least one row ended up checked.
                    if (selectionMode != null && listView.getCheckedItemCount() > 0) {
                        selectionMode.startMode();
                    }
                }
            };
        }
        mHandler.postDelayed(checkRestoredRunnable, 150);
    }

    private void clearChoices() {
        // invalidateViews redraws the visible rows so they lose their check marks at once.
        listView.clearChoices();
        // ListView#clearChoices workaround for extra check boxes when returning to list
        listView.invalidateViews();
    }

    private void bindSelectionDetails() {
        // Only AbstractMenuSelection takes details listeners; other selections get none.
        if (selectionMode.selection instanceof AbstractMenuSelection) {
            // One listener for all modes, so a selection that outlives its mode keeps no stale ones.
            if (detailsListener == null) {
                detailsListener = new MenuItemDetails.Listener() {
                    @Override
                    public boolean onDetails(MenuItemDetails details) {
                        // A details callback ends the mode after the delay; returning false leaves
                        // the details for other listeners.
                        scheduleHide();
                        return false;
                    }
                };
            }
            ((AbstractMenuSelection) selectionMode.selection).addDetailsListener(detailsListener);
        }
    }

    private SelectionMode createSelectionMode(Activity activity) {
        SelectionMode selectionMode;
        if (activity instanceof AppCompatActivity) {
            selectionMode = new SupportActionModeSelection((AppCompatActivity) activity);
        } else {
            selectionMode = new ActionModeSelection(activity);
        }
        return selectionMode;
    }

    private void registerSelectionObserver() {
        // Registering the same observer twice makes the adapter's observable throw
        // IllegalStateException, so this guard keeps it to one registration.
        if (selectionObserver == null) {
            selectionObserver = new SelectionDataObserver();
            listView.getAdapter().registerDataSetObserver(selectionObserver);
            AppLog.debug(LOG_TAG, "Registering as data set observer");
        }
    }

    public void unregisterSelectionObserver() {
        if (selectionObserver != null) {
            // Unregistering an observer that is not registered also throws, hence the null check
            // and the reset.
            listView.getAdapter().unregisterDataSetObserver(selectionObserver);
            selectionObserver = null;
            AppLog.debug(LOG_TAG, "Unregistering as data set observer");
        }

    }

    /**
     * Listener to handle user clicks on list items (usually implements toggle multi-selection)
     *
     */
    protected class ItemClickListener implements AdapterView.OnItemClickListener {

        public ItemClickListener() {
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (item != null) {
                boolean itemSelected = false;
                // Toggling happens only while multi-select is on and an action mode is showing;
                // otherwise the click falls through to the delegate.
                if (multiSelectMode && selectionMode != null && selectionMode.isModeActive()) {
                    itemSelected = selectionMode.toggleItem(item);
                }

                // toggleItem returns false only when the selection is not an
                // AbstractMenuSelection, so the click is treated as a normal item click and any
                // mode is hidden.
                if (!itemSelected) {
                    getDelegate().onItemClick(item);
                    scheduleHide();
                } else {
                    // Removal uses Integer.valueOf so it removes by value: with [1, 3] and
                    // position 3, remove(3) as an int would be an index and throw, while the boxed
                    // form leaves [1].
                    if (selectedPositions.contains(position)) {
                        // unselect
                        selectedPositions.remove(Integer.valueOf(position));
                    } else {
                        // select
                        selectedPositions.add(position);
                    }
                }
            }
        }
    }

    /**
     * Checks each adapter row whose item converts to a selected RequestedItem, stops once every
     * selected item is found, and then replaces the selection with only the matched items.
     * Example: selection ids {A, B} and rows A, C, B: A leaves the count at 1, B at 0 and the loop
     * breaks, returning 2. If B is gone from the data, the selection shrinks to [A] and 1 is
     * returned.
     */
    static int matchSelection(AbstractMenuSelection menuSelection, AbsListView listView, List<RequestedItem> selectedItems) {
        int selCnt = selectedItems.size();
        int dataSize = listView.getAdapter().getCount();
        AppLog.debug(LOG_TAG, "Selected items count : %d data size : %d ", selCnt, dataSize);
        List<RequestedItem> matchedItems = new ArrayList<RequestedItem>();
        if (dataSize > 0 && selCnt > 0) {
            for (int i = 0; i < dataSize; i++) {
                RequestedItem requestedItem = menuSelection.toRequestedItem(listView.getAdapter().getItem(i));
                if (menuSelection.isSelected(requestedItem)) {
                    listView.setItemChecked(i, true);
                    matchedItems.add(requestedItem);
                    AppLog.debug(LOG_TAG, "Matching item at index: %d ", i);
                    selCnt--;
                }
                if (selCnt <= 0) {
                    // All selected items matched
                    break;
                }
            }
        }

        // Called even with an empty list, which empties the selection and rebuilds its menu with
        // no Menu attached.
        menuSelection.setSelectedItems(matchedItems);

        return matchedItems.size();
    }

    /**
     * Base class for managing selection related to menus and action modes.
     *
     */
    private abstract class SelectionMode {
        /**
         * Field initializer runs when the mode object is built, so each mode keeps the
         * MenuSelection the delegate returned at that moment.
         */
        protected MenuSelection selection = getDelegate().getMenuSelection();

        boolean addSelection(int position, Object item) {
            // For an AbstractMenuSelection this returns false on a null or unconvertible item or
            // one already selected.
            return selection.addItem(item);
        }

        abstract void startMode();

        abstract void invalidateMode();

        abstract void finishMode();

        abstract void releaseMode();

        abstract boolean isModeActive();

        protected boolean onCreateMode(Menu menu) {
            showMultiSelect(true);
            return true;
        }

        /**
         * Returns true whenever the item was removed or added and false only for other selection
         * types. Removing the last item schedules the hide; any other change invalidates the mode
         * so the menu and the count title are rebuilt.
         */
        protected boolean toggleItem(Object item) {
            boolean contains = false;
            if (selection instanceof AbstractMenuSelection) {
                AbstractMenuSelection menuSelection = (AbstractMenuSelection) selection;
                contains = menuSelection.contains(item);
                if (contains) {
                    menuSelection.removeItem(item);
                    if (menuSelection.getSelectedCount() == 0) {
                        scheduleHide();
                    } else {
                        selectionMode.invalidateMode();
                    }
                } else {
                    menuSelection.addItem(item);
                    selectionMode.invalidateMode();
                    contains = true;
                }
            }
            return contains;
        }

        protected boolean onActionItem(MenuItem item) {
            // The mode is hidden after any action item, whether or not the selection handled it.
            boolean handled = selection.onMenuItemSelected(item);
            hideMode();
            return handled;
        }

        /**
         * Runs when the framework destroys the mode: unchecks rows, drops the mode reference and
         * the data-set observer, empties the selection, tells the list and the host activity that
         * selection ended, and forgets the saved positions.
         */
        protected void onModeDestroyed() {
            clearChoices();
            releaseMode();
            selection.clearSelection();
            showMultiSelect(false);
            Activity activity = getActivity();
            if (activity instanceof SelectionHost) {
                ((SelectionHost) activity).setSelectionInactive(true);
            }
          selectedPositions.clear();
        }

        private void showMultiSelect(boolean showMulti) {
            // Only list views that implement SelectionModeListener are told when selection starts
            // or ends.
            if (listView instanceof SelectionModeListener) {
                SelectionModeListener modeListener = (SelectionModeListener) listView;
                if (showMulti) {
                    modeListener.startSelectionMode();
                } else {
                    modeListener.endSelectionMode();
                }
            }
        }

        private void hideMode() {
            scheduleHide();
        }
    }

    private class ActionModeSelection extends SelectionMode implements ActionMode.Callback {
      ActionMode actionMode;
        Activity activity;
        /**
         * Makes prepareMenu run once per start or invalidate, not on every onPrepareActionMode
         * call the framework makes.
         */
        boolean pendingPrepare;

        ActionModeSelection(Activity activity) {
            this.activity = activity;
        }

        @Override
        void startMode() {
            // Set before the mode starts so the first onPrepareActionMode rebuilds the menu; an
            // already active mode is reused, and only the observer registration follows.
            pendingPrepare = true;
            if (!isModeActive()) {
                actionMode = activity.startActionMode(this);
            }
            registerSelectionObserver();
        }

        @Override
        void invalidateMode() {
            if (isModeActive()) {
                pendingPrepare = true;
                // invalidate makes the framework call onPrepareActionMode again, which sees
                // pendingPrepare and reloads the menu.
                actionMode.invalidate();
            }
        }

        @Override
        void finishMode() {
            if (actionMode != null) {
                actionMode.finish();
              // Positions are cleared only when a mode existed to finish.
              selectedPositions.clear();
            }
        }

        @Override
        void releaseMode() {
            actionMode = null;
            unregisterSelectionObserver();
        }

        @Override
        boolean isModeActive() {
            return actionMode != null;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return onCreateMode(menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            boolean consumed = false;
            if (pendingPrepare) {
                pendingPrepare = false;
                // For an AbstractMenuSelection this disables the current items and reloads the
                // menu on a background task.
                consumed = selection.prepareMenu(menu);
            }

            // The title shows the selected count through the selection_count format string, for
            // example 3 after three items are added.
            if (multiSelectMode && selectionMode != null
                    && selectionMode.selection instanceof AbstractMenuSelection) {
                AbstractMenuSelection menuSelection = (AbstractMenuSelection) selectionMode.selection;
                Activity activity = getActivity();
                mode.setTitle(String.format(activity.getBaseContext().getResources().getString(R.string.commonui_selection_count),
                        menuSelection.getSelectedCount()));
            }
            return consumed;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return onActionItem(item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            onModeDestroyed();
        }
    }

    /**
     * Same logic as ActionModeSelection, using the support library's action mode for
     * AppCompatActivity hosts.
     */
    private class SupportActionModeSelection extends SelectionMode implements android.support.v7.view.ActionMode.Callback {
        AppCompatActivity activity;
        android.support.v7.view.ActionMode supportMode;
        boolean pendingPrepare;

        SupportActionModeSelection(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override
        void startMode() {
            pendingPrepare = true;
            if (!isModeActive()) {
                supportMode = activity.startSupportActionMode(this);
            }
            registerSelectionObserver();
        }

        @Override
        void invalidateMode() {
            if (isModeActive()) {
                pendingPrepare = true;
                supportMode.invalidate();
            }
        }

        @Override
        void finishMode() {
            if (supportMode != null) {
                supportMode.finish();
              selectedPositions.clear();
            }
        }

        @Override
        void releaseMode() {
            supportMode = null;
            unregisterSelectionObserver();
        }

        @Override
        boolean isModeActive() {
            return supportMode != null;
        }

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            return onCreateMode(menu);
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            boolean consumed = false;
            if (pendingPrepare) {
                pendingPrepare = false;
                consumed = selection.prepareMenu(menu);
            }
            if (multiSelectMode && selectionMode != null
                    && selectionMode.selection instanceof AbstractMenuSelection) {
                AbstractMenuSelection menuSelection = (AbstractMenuSelection) selectionMode.selection;
                Activity activity = getActivity();
                mode.setTitle(String.format(activity.getBaseContext().getResources().getString(R.string.commonui_selection_count),
                        menuSelection.getSelectedCount()));
            }
            return consumed;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            return onActionItem(item);
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            onModeDestroyed();
        }

    }

    protected class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        public ItemLongClickListener() {
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            Object item = parent.getItemAtPosition(position);
            boolean handled = false;
            // The mode object is built lazily on the first long click and kept until the hide
            // runnable clears it.
            if (selectionMode == null) {
                selectionMode = createSelectionMode(getActivity());
                bindSelectionDetails();
            }

            // A long click starts a mode when none is active. It adds to an active mode only in
            // multi-select mode, and is otherwise left unhandled, leaving the selection as it is.
            // The selection must also accept the item, so a long click on an already selected
            // item does nothing.
            if ((multiSelectMode || !selectionMode.isModeActive()) && selectionMode.addSelection(position, item)) {
                // An active mode only needs its menu and title refreshed; otherwise a new mode is
                // started.
                if (selectionMode.isModeActive()) {
                    selectionMode.invalidateMode();
                } else {
                    selectionMode.startMode();
                }
                listView.setItemChecked(position, true);
                // The position is recorded so it can be saved in onSaveInstanceState and replayed
                // by scheduleRestoreChecked.
                selectedPositions.add(position);
                if (item != null) {
                    getDelegate().onItemLongClicked(item);
                }
                Activity activity = getActivity();
                // Tells the host activity that a selection is now active, the reverse of the call
                // in onModeDestroyed.
                if (activity instanceof SelectionHost) {
                    ((SelectionHost) activity).setSelectionInactive(false);
                }
                // Returning true consumes the long press, so the list does not also treat it as a
                // click.
                handled = true;
            }
            return handled;
        }
    }

    private class SelectionDataObserver extends DataSetObserver {

        /**
         * Called when the data set has changed. In multiselect mode it re-synchronizes
         * the checked list positions with the current selection.
         */
        @Override
        public void onChanged() {
            // Posted to the handler so the re-matching runs after the adapter has finished its
            // change rather than inside the notification.
            if (multiSelectMode) {
                mHandler.post(new Runnable() {
                    public void run() {
                        if (selectionMode != null && selectionMode.selection instanceof AbstractMenuSelection) {
                            AbstractMenuSelection menuSelection = (AbstractMenuSelection) selectionMode.selection;
                            List<RequestedItem> selectedItems = menuSelection.getSelectedItems();
                            if (selectedItems != null && !selectedItems.isEmpty()) {
                                // All checks are cleared first so rows whose items left the
                                // selection or moved lose their marks before matchSelection checks
                                // the current ones.
                                clearChoices();
                                int selCnt = matchSelection(menuSelection, listView, selectedItems);
                                selectionMode.invalidateMode();
                                // When no selected item survives the data change, the mode is
                                // hidden.
                                if (selCnt == 0) {
                                    scheduleHide();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

}
