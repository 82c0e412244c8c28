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
    public static final boolean LOGD = 0 == 1;

    /**
     * Trace flag, off.
     */
    public static final boolean traceEnabled = 0 == 1;

    /**
     * Verbose flag, off.
     */
    public static final boolean verboseEnabled = 0 == 1;

}
