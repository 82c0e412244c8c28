/*
 * Supplies the selection handlers for the bar and for the sub-option panels, and takes the
 * RecyclerView it works on through setRecyclerView.
 */
package com.garrobex.widget.actiondrawer;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;

/**
 * Opens and closes the drawer's panels. It is kept in the drawer's saved state.
 */
public interface AnimationProvider extends Parcelable {
    /** The handler of the bar buttons: one panel at a time. */
    SelectionHandler getExclusiveHandler();

    /** The handler of the sub-options: choosing one closes the panel. */
    SelectionHandler getToggleHandler();

    void setRecyclerView(RecyclerView recyclerView);
}
