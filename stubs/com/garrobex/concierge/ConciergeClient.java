// Stand-in for the client of the outside licence app (Concierge): its licence server always refuses.
package com.garrobex.concierge;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConciergeClient {
    /** Actions of the outside licence app; nothing in this app resolves them. */
    public static final String ACTION_NAG = "com.garrobex.concierge.action.LICENSE_NAG";
    public static final String ACTION_LICENSE = "com.garrobex.concierge.action.LICENSE";
    public static final String EXTRA_PACKAGE_NAME = "com.garrobex.extra.PACKAGE_NAME";
    public static final String EXTRA_SUPPRESSED = "com.garrobex.concierge.extra.SUPPRESSED";

    private static final ConciergeClient INSTANCE = new ConciergeClient();

    private final List<StateChangeListener> listeners = new CopyOnWriteArrayList<>();

    private ConciergeClient() {
    }

    public static ConciergeClient getInstance() {
        return INSTANCE;
    }

    /** The licence server is not reachable from here and always refuses. */
    public LicenseState getState(Context context, String packageName) {
        return LicenseState.NOT_PAID;
    }

    public Intent getNagIntent(Context context, String packageName, boolean suppressed) {
        return licenceIntent(ACTION_NAG, packageName, suppressed);
    }

    public Intent getLicenseIntent(Context context, String packageName, boolean suppressed) {
        return licenceIntent(ACTION_LICENSE, packageName, suppressed);
    }

    public void addStateListener(StateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeStateListener(StateChangeListener listener) {
        listeners.remove(listener);
    }

    private static Intent licenceIntent(String action, String packageName, boolean suppressed) {
        return new Intent(action).putExtra(EXTRA_PACKAGE_NAME, packageName)
                .putExtra(EXTRA_SUPPRESSED, suppressed);
    }
}
