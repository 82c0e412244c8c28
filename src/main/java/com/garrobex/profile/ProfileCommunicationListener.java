package com.garrobex.profile;

/**
 * Told when a profile beside the current one is added, removed, turned on or turned off.
 */
public interface ProfileCommunicationListener {
    /**
     * @param changeType one of ProfileHelper.CHANGE_*
     * @param data the UserHandle of the profile concerned
     */
    void onCommunicationChange(int changeType, Object data);
}
