/*
 * Tracks the selected list items and backs the selection mode's menu. The boolean results tell the
 * caller whether an item was taken, the menu filled or an action handled.
 */
package com.garrobex.common.ui.list;

import android.view.Menu;
import android.view.MenuItem;

/**
 * The items selected in a list and the actions the selection mode's menu offers for them.
 */
public interface MenuSelection {
    /** Adds the list item; false when it is not taken. */
    boolean addItem(Object item);

    void clearSelection();

    /** Fills the selection mode's menu; true when it did. */
    boolean prepareMenu(Menu menu);

    /** Performs the chosen action; true when it was handled. */
    boolean onMenuItemSelected(MenuItem item);
}
