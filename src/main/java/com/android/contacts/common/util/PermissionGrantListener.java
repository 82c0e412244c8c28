/*
 * A single callback, invoked once the permission check has passed.
 */
package com.android.contacts.common.util;

/**
 * Implemented by the Application to hear from {@link PermissionsUtil} that the consent check
 * passed.
 */
public interface PermissionGrantListener {
    void onPermissionsGranted();
}
