// TODO merge: the smallest piece PermissionsUtil calls; the model developer's class replaces it.
package com.garrobex.profile;

import android.content.Context;

public class ProfileHelper {

    public static ProfileValue getCurrentProfile(Context context) {
        return new ProfileValue();
    }

    public static boolean isProfileEnabled(Context context, ProfileValue profile) {
        return true;
    }
}
