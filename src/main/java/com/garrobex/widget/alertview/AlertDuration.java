/*
 * Gives each alert duration its time in milliseconds; SnackBarView posts its timeout with that
 * delay.
 */
package com.garrobex.widget.alertview;

/**
 * How long an alert stays on screen before it is dismissed on its own.
 */
public enum AlertDuration {
    /**
     * 3500 ms, the only duration and the default of BaseAlert.
     */
    LONG(3500);

    private final int millis;

    AlertDuration(int millis) {
        this.millis = millis;
    }

    public int getMillis() {
        return millis;
    }
}
