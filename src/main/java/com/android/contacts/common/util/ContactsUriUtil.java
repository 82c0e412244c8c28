/*
 * Tells whether a URI points into the contacts provider.
 */
package com.android.contacts.common.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract;

public final class ContactsUriUtil {

    private ContactsUriUtil() {
    }

    /** True for a content URI of the contacts provider. */
    public static boolean isContactsUri(Uri uri) {
        // Both the content scheme and the contacts authority must match, so a file URI or another
        // provider's URI gives false.
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                && ContactsContract.AUTHORITY.equals(uri.getAuthority());
    }
}
