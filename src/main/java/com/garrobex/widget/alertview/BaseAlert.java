/*
 * Holds the message, duration and listener that a view reads when it shows the alert.
 */
package com.garrobex.widget.alertview;

/**
 * A message shown for a while, with an optional listener.
 */
public abstract class BaseAlert {
    private String message;
    /**
     * SnackBarView calls getMillis on this value, so it must not be null when the alert is shown.
     */
    private AlertDuration duration = AlertDuration.LONG;
    /**
     * May stay null; SnackBarView checks for null before each callback.
     */
    private AlertListener listener;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public AlertDuration getDuration() {
        return duration;
    }

    public void setDuration(AlertDuration duration) {
        this.duration = duration;
    }

    public AlertListener getListener() {
        return listener;
    }

    public void setListener(AlertListener listener) {
        this.listener = listener;
    }
}
