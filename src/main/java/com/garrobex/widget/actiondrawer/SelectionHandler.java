package com.garrobex.widget.actiondrawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Decides what a click on a drawer button does to the drawer and to the shown selection.
 */
public interface SelectionHandler {
    /** True while a sub-options panel is open or opening. */
    boolean isOpen();

    /** Closes the open panel without dispatching a click. */
    void close();

    /** Shows button (and its sub-option subButton, if any) as selected without opening anything. */
    void onButtonSelected(View button, ButtonData data, View subButton);

    /** Handles the click on the button at position of adapter and hands it on to listener. */
    void handleClick(RecyclerView.Adapter adapter, View view, int position,
                     ButtonAdapter.ButtonClickListener listener);
}
