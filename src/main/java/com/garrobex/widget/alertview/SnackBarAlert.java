/*
 * Adds a button label to the base alert fields; a null label makes SnackBarView hide its button.
 */
package com.garrobex.widget.alertview;

/**
 * An alert for a SnackBarView: a message and, when button text is set, one button.
 */
public class SnackBarAlert extends BaseAlert {
    private String buttonText;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
