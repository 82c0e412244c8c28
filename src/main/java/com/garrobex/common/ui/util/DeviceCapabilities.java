/*
 * Tells tablets from phones by the smallest screen width of the system configuration, read from
 * the system resources, so no app context is needed.
 */
package com.garrobex.common.ui.util;

import android.content.res.Resources;

/**
 * What kind of device the app runs on.
 */
public final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    /** A screen at least 600dp wide on its shorter side. */
    public static boolean isTablet() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
