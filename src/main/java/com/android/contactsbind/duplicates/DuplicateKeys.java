/*
 * Normalizes contact values into comparison keys, so that emails, phone numbers and other strings
 * written in different formats compare equal; null input always becomes an empty string.
 */
package com.android.contactsbind.duplicates;

/**
 * Utilities for selecting keys
 *
 */
public final class DuplicateKeys {

    static String normalizeEmail(String email) {
        String normalized = normalizeKey(email);
        if (normalized.endsWith("@gmail.com")
                || normalized.endsWith("@googlemail.com")) {
            // Gmail ignores . in the mailbox portion
            String mailbox =
                    normalized.substring(0, normalized.lastIndexOf("@"));
            mailbox = mailbox.replaceAll("\\.+", "");
            normalized = mailbox + "@gmail.com";
        }
        return normalized;
    }

    static String normalizePhone(String phone) {
        // For example, "+1 (555) 123-4567" becomes "15551234567".
        return (phone != null) ? phone.replaceAll("[\\s\\+\\(\\)-\\._/]", "") : "";
    }

    static String normalizeKey(String key) {
        return stripWhitespace(key).toLowerCase();
    }

    static String stripWhitespace(String key) {
        return (key != null) ? key.replaceAll("\\s+", "") : "";
    }

    /**
     * Unlike normalizeKey, this keeps inner whitespace and only trims the ends.
     */
    static String trimLower(String key) {
        return (key != null) ? key.trim().toLowerCase() : "";
    }
}
