/*
 * Holds build switches as static methods on a class that cannot be instantiated.
 */
package com.android.contacts.utils;

/**
 * Switches for features that only some builds carry.
 */
public final class FeatureFlags {
    private FeatureFlags() {
    }

    /**
     * The unified vendor accounts, which sync contacts without an AccountManager entry. This
     * build reaches no such accounts.
     */
    public static boolean isEnabled() {
        // Fixed at false, so every caller takes its disabled path.
        return false;
    }
}
