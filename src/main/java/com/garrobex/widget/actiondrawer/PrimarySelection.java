/*
 * Tracks the bar button of a panel-opening button and its highlight, relying on the shared fields
 * and helpers of ButtonSelection.
 */
package com.garrobex.widget.actiondrawer;

import android.support.v7.widget.RecyclerView;

import com.garrobex.widget.actiondrawer.view.ButtonView;

/**
 * The selection of ordinary bar buttons: a bar button is shown as selected while its panel is open,
 * and the sub-option chosen in it stays selected after the panel closes.
 */
class PrimarySelection extends ButtonSelection {
    PrimarySelection(RecyclerView recyclerView) {
        super(recyclerView);
    }

    PrimarySelection(RecyclerView recyclerView, ButtonData button, ButtonData subButton) {
        super(recyclerView, button, subButton);
    }

    void select(ButtonData newButton, ButtonView view, boolean hasSubPanel) {
        // The old view is cleared only when findButtonView returns a view and that view differs
        // from the new one; selecting the same view again leaves its state to the call below.
        if (findButtonView() != null && buttonView != view) {
            buttonView.setSelected(false);
        }
        button = newButton;
        buttonView = view;
        // A button without a sub-panel is stored as the selection but shown unselected.
        view.setSelected(hasSubPanel);
    }

    /** The panel closed: the bar button is no longer shown as selected; the chosen sub-option stays. */
    void close() {
        if (findButtonView() != null) {
            buttonView.setSelected(false);
        }
    }

    void setSubButton(ButtonData sub, ButtonView subView, int parentButtonId, boolean selected) {
        // Hands the sub-button, its view and the parent button id to the shared sub-button
        // selection of ButtonSelection.
        selectSubButton(sub, subView, parentButtonId);
    }
}
