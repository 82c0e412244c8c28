// Stand-in for the outside Concierge app's consent callback.
package com.garrobex.concierge;

public interface ConciergePermissionListener {
    void onPermissionCheckResult(ConciergePermissionCheckResult result);
}
