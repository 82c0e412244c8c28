// Stand-in for the menu service app's client library: one action offered for the requested items.
package com.garrobex.menu;

import android.content.Intent;

/** An action: its label and the intent that performs it. */
public class MenuItemDetails {
    /** Told when the user chose an action; true when it handled it. */
    public interface Listener {
        boolean onDetails(MenuItemDetails details);
    }

    private final CharSequence label;
    private final Intent intent;
    private final Listener listener;

    public MenuItemDetails(CharSequence label, Intent intent, Listener listener) {
        this.label = label;
        this.intent = intent;
        this.listener = listener;
    }

    public CharSequence getLabel() {
        return label;
    }

    public Intent getIntent() {
        return intent;
    }

    /** Tells the listener the action was chosen. */
    public boolean chosen() {
        return listener != null && listener.onDetails(this);
    }
}
