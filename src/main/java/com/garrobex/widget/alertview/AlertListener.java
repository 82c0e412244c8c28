/*
 * Callbacks a SnackBarView makes about the alert it shows; a button click is followed by onAction
 * with DISMISSED.
 */
package com.garrobex.widget.alertview;

/**
 * Told when an alert shows, when it goes away and when its button is clicked.
 */
public interface AlertListener {

    enum Action {
        TIMED_OUT,
        DISMISSED
    }

    enum Button {
        BUTTON_NEUTRAL
    }

    void onShown(BaseAlert alert);

    void onAction(BaseAlert alert, Action action);

    void onButtonClicked(BaseAlert alert, Button button);
}
