/*
 * Reports whether a non-null string holds an at sign, either plain or percent-encoded as %40.
 */
package com.android.contacts.common.util;

public class EmailUtil {
    public static boolean containsEmailAddress(String address) {
        return address != null && (address.contains("@") || address.contains("%40"));
    }
}
