package com.garrobex.common;

import com.garrobex.common.util.DeviceSettings;

/**
 * A container class for static debug settings.
 */
public class DebugFlags
{
    /**
     * Read once, when the class is initialised.
     */
    public static final String defaultValue = DeviceSettings.getDefaultValue();

    /**
     * Debug logging flag, off.
     */
    public static final boolean LOGD = false;

    /**
     * Trace flag, off.
     */
    public static final boolean traceEnabled = false;

    /**
     * Verbose flag, off.
     */
    public static final boolean verboseEnabled = false;

}
