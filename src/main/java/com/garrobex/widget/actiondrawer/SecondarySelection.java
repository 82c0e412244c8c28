/*
 * Stores the bar button of a panel-opening button whose display mode can keep the button itself
 * from showing as selected.
 */
package com.garrobex.widget.actiondrawer;

import android.support.v7.widget.RecyclerView;

import com.garrobex.widget.actiondrawer.view.ButtonView;

/**
 * The selection of BAR_NO_SELECTION bar buttons: the bar button itself is not shown as selected,
 * only the sub-option chosen in its panel.
 */
class SecondarySelection extends ButtonSelection {
    SecondarySelection(RecyclerView recyclerView) {
        super(recyclerView);
    }

    SecondarySelection(RecyclerView recyclerView, ButtonData button, ButtonData subButton) {
        super(recyclerView, button, subButton);
    }

    void select(ButtonData newButton, ButtonView view, int displayMode) {
        button = newButton;
        buttonView = view;
        // Only the BAR_NO_SELECTION mode leaves the view unselected; any other mode value shows it
        // selected. Unlike PrimarySelection.select, the previous view is not cleared here.
        view.setSelected(displayMode != ButtonAdapter.ButtonType.BAR_NO_SELECTION.getValue());
    }
}
