/*
 * Declares what a list fragment asks of its delegate. That covers the list shape, adapter and
 * selection menu, starting and restarting the loader with the id the fragment passes, and the
 * handlers for a tap, a long press and a row action. Items reach the handlers as plain Objects, so
 * each implementation casts them itself.
 */
package com.garrobex.common.ui.list;

import android.app.LoaderManager;
import android.widget.ListAdapter;

import com.garrobex.common.ui.delegate.Delegate;

/**
 * What a {@link ListFragment2} shows and does: its list type, adapter, loader and selection,
 * and what a tap, a long press or a row's action does to an item.
 */
public interface ListDelegate extends Delegate {
    enum ListType {
        LIST, GRID, STICKY_LIST, TREE, TREEHSCROLL
    }

    ListType getViewType();

    ListAdapter getAdapter();

    MenuSelection getMenuSelection();

    void initLoader(LoaderManager loaderManager, int loaderId);

    void restartLoader(LoaderManager loaderManager, int loaderId);

    void onItemClick(Object item);

    void onItemLongClicked(Object item);

    /** The row's own action (its action icon) on the item. */
    void onItemAction(Object item);
}
