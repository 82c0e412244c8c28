// Stand-in for the consent side of the outside Concierge app: it always reports consent given.
package com.garrobex.concierge;

import android.content.Context;

public class ConciergeManager {

    private static final ConciergeManager INSTANCE = new ConciergeManager();

    public static ConciergeManager getInstance() {
        return INSTANCE;
    }

    public ConciergePermissionCheckResult checkPermissions(Context context) {
        return new ConciergePermissionCheckResult(true);
    }

    /**
     * Answers at once, on the caller's thread, with the same result as checkPermissions.
     */
    public void requestPermissions(Context context, ConciergePermissionListener listener,
            boolean showUi) {
        listener.onPermissionCheckResult(checkPermissions(context));
    }
}
