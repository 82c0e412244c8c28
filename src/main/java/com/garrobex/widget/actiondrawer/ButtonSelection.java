/*
 * Tracks the selected bar button and sub-option as data together with their views. selectSubButton
 * walks the panel adapter's data and the panel's child views so that exactly one option is
 * selected in both. clear unselects the bar button and drops everything. A selection built from
 * data alone finds its bar view later by the button's id.
 */
package com.garrobex.widget.actiondrawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.widget.actiondrawer.view.ButtonView;

/**
 * Which bar button, and which of its sub-options, is shown as selected. The chosen sub-option is
 * also kept in the buttons' UI states, so it is shown again when the panel is rebuilt or restored.
 */
abstract class ButtonSelection {
    protected RecyclerView recyclerView;
    protected ButtonData button;
    protected ButtonData subButton;
    protected View buttonView;
    protected View subButtonView;

    ButtonSelection(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /** A restored selection; its views are found again in the bar by id when needed. */
    ButtonSelection(RecyclerView recyclerView, ButtonData button, ButtonData subButton) {
        this.recyclerView = recyclerView;
        this.button = button;
        this.subButton = subButton;
    }

    /**
     * Replaces the list used for id lookups; a buttonView already found is kept.
     */
    void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    ButtonData getButton() {
        return button;
    }

    ButtonData getSubButton() {
        return subButton;
    }

    View getSubButtonView() {
        return subButtonView;
    }

    /** The view of the selected bar button, looked up by id after a restore. */
    protected View findButtonView() {
        // Looks the view up only once: a found view is cached, and a null list or button leaves it
        // null.
        if (buttonView == null && button != null && recyclerView != null) {
            buttonView = recyclerView.findViewById(button.getId());
        }
        return buttonView;
    }

    /**
     * Makes sub the one chosen option of its panel, in the panel's data and on its views.
     */
    void selectSubButton(ButtonData sub, ButtonView subView, int parentButtonId) {
        // The panel is subView's parent, the grid that holds the options.
        ViewGroup panel = (ViewGroup) subView.getParent();
        if (panel instanceof RecyclerView && ((RecyclerView) panel).getAdapter() instanceof ButtonAdapter) {
            for (ButtonData option : ((ButtonAdapter) ((RecyclerView) panel).getAdapter()).getButtonDataList()) {
                // Compares by identity, so only the exact object passed is marked as selected.
                option.getUiState().setSelected(option == sub);
            }
        }
        // The views are updated directly as well, because changing the data alone does not rebind
        // holders that are already shown.
        for (int i = 0; panel != null && i < panel.getChildCount(); i++) {
            panel.getChildAt(i).setSelected(panel.getChildAt(i) == subView);
        }
        subButton = sub;
        subButtonView = subView;
    }

    /** Forgets the selection; the bar button is no longer shown as selected. */
    void clear() {
        if (findButtonView() != null) {
            // When findButtonView returns non-null, it has also set buttonView.
            buttonView.setSelected(false);
        }
        button = null;
        buttonView = null;
        subButton = null;
        subButtonView = null;
    }
}
