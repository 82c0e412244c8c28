/*
 * Resolves the profile's serial number to a user handle and starts the intent's service as that
 * user. When that user is the current one, it starts the service plainly; an unknown serial number
 * only logs a warning and starts nothing.
 */
package com.garrobex.service;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.garrobex.common.log.AppLog;
import com.garrobex.profile.ProfileValue;

/**
 * Starts a service intent in the profile that owns the data it acts on.
 */
public final class SaveServiceDialogHelper {
    private SaveServiceDialogHelper() {
    }

    public static void sendIntent(Context context, ProfileValue profile, Intent intent) {
        final UserHandle user = ((UserManager) context.getSystemService(Context.USER_SERVICE))
                .getUserForSerialNumber(profile.profileId);
        if (user == null) {
            AppLog.warn("SaveServiceDialogHelper", "No profile %d for %s", profile.profileId, intent);
        } else if (Process.myUserHandle().equals(user)) {
            context.startService(intent);
        } else {
            context.startServiceAsUser(intent, user);
        }
    }
}
