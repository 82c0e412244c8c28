/*
 * Looks up UserManager through the current application, so callers need no context. A missing
 * UserManager counts as not restricted.
 */
package com.garrobex.common.ui.util;

import android.app.ActivityThread;
import android.os.UserManager;

/**
 * Facts about the device user that decide which features are offered.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** The app runs in a restricted profile, which gets no online services. */
    public static boolean isRestrictedDevice() {
        final UserManager um = ActivityThread.currentApplication().getSystemService(UserManager.class);
        return um != null && um.isRestrictedProfile();
    }
}
