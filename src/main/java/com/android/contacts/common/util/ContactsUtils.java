/*
 * Directory helpers for contact queries.
 */
package com.android.contacts.common.util;

import android.provider.ContactsContract;

public class ContactsUtils {

    /**
     * A remote directory is any but the local ones (default, local invisible and their work
     * profile twins); its rows need the partition's profile id.
     */
    public static boolean isRemoteDirectory(long directoryId) {
        // Delegates to the platform's own check on the directory id.
        return ContactsContract.Directory.isRemoteDirectoryId(directoryId);
    }
}
