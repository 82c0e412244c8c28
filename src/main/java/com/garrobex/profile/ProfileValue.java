/*
 * Wraps a profile serial number in an immutable value; fromId is the only way to create one,
 * because the constructor is private.
 */
package com.garrobex.profile;

/**
 * A profile of the device user (personal or work), named by Android's serial number for it.
 */
public final class ProfileValue {
    public final long profileId;

    private ProfileValue(long profileId) {
        this.profileId = profileId;
    }

    public static ProfileValue fromId(long profileId) {
        return new ProfileValue(profileId);
    }
}
