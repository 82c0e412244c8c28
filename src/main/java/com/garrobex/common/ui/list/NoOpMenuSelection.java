/*
 * Provides a MenuSelection that rejects every item, keeps no selection and supplies no menu or
 * actions.
 */
package com.garrobex.common.ui.list;

import android.view.Menu;
import android.view.MenuItem;

public class NoOpMenuSelection implements MenuSelection {

    public boolean addItem(Object item) { return false; }
    public void clearSelection() { }
    public boolean prepareMenu(Menu menu) { return false; }
    public boolean onMenuItemSelected(MenuItem item) { return false; }

}
