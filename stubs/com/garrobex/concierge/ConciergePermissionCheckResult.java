// Stand-in for the outside Concierge app's consent answer.
package com.garrobex.concierge;

public class ConciergePermissionCheckResult {

    private final boolean granted;

    public ConciergePermissionCheckResult(boolean granted) {
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}
