package com.garrobex.common.ui.list;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.common.log.AppLog;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.RequestedItem;
import com.garrobex.menu.service.MenuLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of {@link MenuSelection} which uses a {@link MenuLoader} to create action
 * menu items for a list.  Subclasses of this class must implement {@link #toRequestedItem(Object)} to
 * return a new {@link RequestedItem} for the object type managed by the list.
 *
 */
public abstract class AbstractMenuSelection implements MenuSelection {
    /**
     * A menu created once while in selection mode for applying actions
     * to the selected item(s) in a list
     */
    protected MenuLoader selectionMenu;
    /** List of items in the most recent selection */
    protected List<RequestedItem> selectedItems;

    protected Context mContext;
    private MenuLoadTask menuTask;
    private ArrayList<MenuItemDetails.Listener> detailsListeners = null;
    /**
     * When false, a rebuild sends only the most recently added item to the loader. addItem leaves
     * it false; setSelectedItems, removeSelected and clearSelection set it true so the whole
     * selection is sent.
     */
    private boolean selectionChanged = false;
    /**
     * Forces the next load to reset the loader even if the selection is unchanged. Starts true, is
     * set again by clearSelection and is cleared once a load starts.
     */
    private boolean menuNeedsRebuild = true;

    /**
     * Create a new AbstractMenuSelection.
     * @param context Context to load menu items
     */
    public AbstractMenuSelection(Context context) {
        mContext = context;
        detailsListeners = new ArrayList<MenuItemDetails.Listener>();
    }

    /**
     * Appends the item unless it is null, cannot be converted, or has an id already selected. Logs
     * and returns false in those cases. The menu is not rebuilt here; that happens on the next
     * prepareMenu.
     */
    @Override
    public boolean addItem(Object item) {
        boolean success = false;
        if (item != null) {
            RequestedItem req = toRequestedItem(item);
            if (req != null && !isSelected(req)) {
                ensureSelectedList();
                selectedItems.add(req);
                selectionChanged = false;
                success = true;
            }
        }
        if (!success) {
            AppLog.warn("AbstractMenuServiceCabD", "Selected item could not be added");
        }
        return success;
    }

    private void ensureSelectedList() {
        if (selectedItems == null) {
            selectedItems = new ArrayList<RequestedItem>();
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so later removals and clearSelection change
     * the caller's list. A null list is ignored. Starts a full reload with no visible menu
     * attached.
     */
    public void setSelectedItems(List<RequestedItem> items) {
        if (items != null) {
            ensureSelectedList();
            selectedItems = items;
            selectionChanged = true;
            rebuildMenu(null);
        }
    }

    /**
     * Remove an item from the current selection.
     *
     * @param item item to remove
     */
    public void removeItem(Object item) {
        removeSelected(toRequestedItem(item));
    }

    /**
     * Remove a RequestedItem from the current selection.
     *
     * @param item RequestedItem to remove
     */
    public void removeSelected(RequestedItem item) {
        // Items match by getId(). Only the first match is removed, and the break right after the
        // removal stops the for-each from going on over the changed list.
        if (selectedItems != null && item != null) {
            for (RequestedItem selected : selectedItems) {
                if (selected.getId().equals(item.getId())) {
                    // Found matching item, remove it.
                    selectedItems.remove(selected);
                    selectionChanged = true;
                    break;
                }

            }
        }
    }

    public List<RequestedItem> getSelectedItems() {
        return selectedItems;
    }

    public boolean contains(Object item) {
        return isSelected(toRequestedItem(item));
    }

    /**
     * Matches by getId(). A null item or no selection gives false. A warning is logged on every
     * match, including plain lookups from contains.
     */
    public boolean isSelected(RequestedItem item) {
        if (selectedItems != null && item != null) {
            for (RequestedItem selected : selectedItems) {
                if (selected.getId().equals(item.getId())) {
                    AppLog.warn("AbstractMenuServiceCabD", "Selected item already exists");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Empties the list in place, so a list passed to setSelectedItems is emptied as well. The load
     * with an empty selection drops the loader. menuNeedsRebuild is set after rebuildMenu because
     * rebuildMenu clears it.
     */
    public void clearSelection() {
        if (selectedItems != null) {
            selectedItems.clear();
        }
        selectionChanged = true;
        rebuildMenu(null);
        menuNeedsRebuild = true;
    }

    /**
     * Get the number of items in the selection set.
     *
     * @return number of currently selected items
     */
    public int getSelectedCount() {
        return selectedItems != null ? selectedItems.size() : 0;
    }

    /**
     * With a changed selection the whole list is copied. Otherwise only the last item is sent:
     * selecting A then B sends just [B]. The copy keeps the worker thread off the live list. A
     * null menu loads without touching any visible menu.
     */
    private void rebuildMenu(Menu menu) {
        List<RequestedItem> selection;
        if (this.selectedItems == null) {
            AppLog.warn("AbstractMenuServiceCabD", "No selected items");
        } else {
            if (selectionChanged) {
                selection = new ArrayList<RequestedItem>(selectedItems);
            } else {
                selection = new ArrayList<RequestedItem>();
                int selCount = selectedItems.size();
                if (selCount > 0) {
                    selection.add(selectedItems.get(selCount - 1));
                }
            }
            if (menuTask != null) {
                // cancel the task still preparing a previous menu
                menuTask.cancel(false);
            }
            // The reset flag combines both reasons to discard the loader's previous items.
            menuTask = new MenuLoadTask(menu, selectionChanged | menuNeedsRebuild);
            menuTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selection);
            menuNeedsRebuild = false;
        }
    }

    @Override
    public boolean prepareMenu(Menu menu) {
        rebuildMenu(menu);
        return true;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Override to get a notification when the menu has been reloaded. This is only advisable for quick
     * operations as this method is called on the UI thread.  Appropriate for counts and titles, but not for
     * any database or IO operations.
     * @param items list of menu items that were created.
     */
    protected void onItemsLoaded(List<MenuItemDetails> items) {

    }

    /**
     * Listeners are de-duplicated by equals. The forwarding listener is installed only if at least
     * one listener exists when the loader is created. It reads this list live, so later additions
     * reach it once it is installed.
     */
    public void addDetailsListener(MenuItemDetails.Listener listener) {
        if (!detailsListeners.contains(listener)) {
            detailsListeners.add(listener);
        }
    }

    /**
     * Creates the loader lazily and returns true when it did, so the caller skips reset on a fresh
     * loader. The forwarder calls every listener and reports true if any of them returned true.
     */
    private boolean ensureDetailsBound() {
        boolean rebuilt = false;
        if (selectionMenu == null) {
            selectionMenu = new MenuLoader();
            rebuilt = true;
            if (detailsListeners.size() > 0) {
                selectionMenu.setDetailsListener(new MenuItemDetails.Listener() {
                    @Override
                    public boolean onDetails(MenuItemDetails details) {
                        boolean result = false;
                        for (MenuItemDetails.Listener listener : detailsListeners) {
                            result = listener.onDetails(details) ? true : result;
                        }
                        return result;
                    }
                });
            }
        }
        return rebuilt;
    }

    /**
     * Returning null makes addItem reject the object.
     */
    protected abstract RequestedItem toRequestedItem(Object object);

    /**
     * Loads menu items on the thread pool. Only the first list parameter is used.
     */
    private class MenuLoadTask extends AsyncTask<List<RequestedItem>, List<RequestedItem>, List<MenuItemDetails>> {

        private boolean selectionChanged;

        private Menu menu;

        MenuLoadTask(Menu menu, boolean selectionChanged) {
            this.menu = menu;
            this.selectionChanged = selectionChanged;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread. Existing items are disabled so stale actions cannot be chosen
            // while the new menu loads.
            if (menu != null) {
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setEnabled(false);
                }
            }
        }

        @Override
        protected List<MenuItemDetails> doInBackground(List<RequestedItem>... lists) {
            return loadMenuItems(lists);
        }

        protected List<MenuItemDetails> loadMenuItems(List<RequestedItem>... lists) {
            List<MenuItemDetails> details = Collections.emptyList();
            List<RequestedItem> selection = lists[0];
            // The class-level lock serializes every load task, across all instances, so pooled
            // threads never use selectionMenu at the same time.
            synchronized (MenuLoadTask.class) {
                // An empty selection returns the empty list, which clears the menu when results
                // are applied.
                if (selection.size() > 0) {
                    boolean rebuilt = ensureDetailsBound();
                    // A freshly created loader has nothing to reset.
                    if (!rebuilt && selectionChanged) {
                        selectionMenu.reset();
                    }
                    selectionMenu.setItems(selection);
                    // A cancelled task skips the item query and returns the empty list.
                    if (!isCancelled()) {
                        details = selectionMenu.getMenuItems(mContext);
                    }
                } else {
                    // Clear out any menus so they can release db connections.
                    selectionMenu = null;
                }
            }
            return details;
        }

        @Override
        protected void onPostExecute(List<MenuItemDetails> items) {
            applyMenuItems(items);
        }

        /**
         * A cancelled task applies nothing and leaves menuTask alone, because a newer task has
         * already replaced it. An empty result clears the menu without populating it.
         */
        protected void applyMenuItems(List<MenuItemDetails> items) {
            if (!isCancelled()) {
                if (menu != null) {
                    menu.clear();
                }
                if (!items.isEmpty()) {
                    MenuLoader.populateMenu(mContext, menu, items);
                    onItemsLoaded(items);
                }
                menuTask = null;
            }
        }
    }
}
