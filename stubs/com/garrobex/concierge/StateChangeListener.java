// Stand-in for the outside licence app's (Concierge) listener of licence-state changes.
package com.garrobex.concierge;

public interface StateChangeListener {
    void onStateChanged(String packageName);
}
