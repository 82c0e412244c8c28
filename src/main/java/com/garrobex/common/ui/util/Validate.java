/*
 * Null checks that fail with an IllegalArgumentException carrying the caller's message, not with a
 * NullPointerException.
 */
package com.garrobex.common.ui.util;

/**
 * Argument checks.
 */
public final class Validate {
    private Validate() {
    }

    /** Throws IllegalArgumentException with the message when the object is null. */
    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
