/*
 * Builds a horizontal bar in code from a message TextView and a Button and shows one alert at a
 * time. Showing an alert posts a timeout runnable. Every way the alert goes away (timeout, button
 * click, replacement or an explicit dismiss) passes through hide, which cancels that runnable,
 * clears the current alert and tells its listener why.
 */
package com.garrobex.widget.alertview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bar at the bottom of a screen showing one SnackBarAlert at a time. It hides itself when the
 * alert's duration has passed, when the button is clicked or when the alert is dismissed.
 */
public class SnackBarView extends LinearLayout {
    private final TextView messageView;
    private final Button button;
    private SnackBarAlert currentAlert;

    /**
     * A single instance, so removeCallbacks in hide cancels exactly the pending timeout.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            hide(AlertListener.Action.TIMED_OUT);
        }
    };

    public SnackBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x32, 0x32, 0x32));
        // 12 dp converted to pixels and truncated; for example density 3.0 gives 36 px on every
        // side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        // Width 0 with weight 1 lets the message take all the width the button leaves.
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        button = new Button(context);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before hide, which sets currentAlert to null; the listener gets
                // onButtonClicked first and then onAction with DISMISSED.
                SnackBarAlert alert = currentAlert;
                if (alert != null && alert.getListener() != null) {
                    alert.getListener().onButtonClicked(alert, AlertListener.Button.BUTTON_NEUTRAL);
                }
                hide(AlertListener.Action.DISMISSED);
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    /**
     * Shows the alert in place of the one showing, if any.
     */
    public void setCurrentAlert(SnackBarAlert alert) {
        // The old alert's listener hears DISMISSED before the new alert is shown, and the old
        // timeout is cancelled so it cannot hide the new alert.
        if (currentAlert != null) {
            hide(AlertListener.Action.DISMISSED);
        }
        currentAlert = alert;
        // alert must not be null; its fields are read here at once.
        messageView.setText(alert.getMessage());
        button.setText(alert.getButtonText());
        button.setVisibility(alert.getButtonText() != null ? VISIBLE : GONE);
        setVisibility(VISIBLE);
        // With LONG, the bar hides itself 3500 ms later with TIMED_OUT unless something hides it
        // first.
        postDelayed(timeout, alert.getDuration().getMillis());
        if (alert.getListener() != null) {
            alert.getListener().onShown(alert);
        }
    }

    public void dismissCurrentAlert() {
        hide(AlertListener.Action.DISMISSED);
    }

    /**
     * With no alert showing it still cancels the timeout and hides the bar, but notifies nobody.
     */
    private void hide(AlertListener.Action action) {
        removeCallbacks(timeout);
        SnackBarAlert alert = currentAlert;
        currentAlert = null;
        setVisibility(GONE);
        if (alert != null && alert.getListener() != null) {
            alert.getListener().onAction(alert, action);
        }
    }
}
