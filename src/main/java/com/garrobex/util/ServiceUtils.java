// TODO merge: issue 6 (delete and join) owns this; only the call the main list compiles against.
package com.garrobex.util;

import android.content.Context;
import android.content.Intent;

import com.garrobex.profile.ProfileValue;

public class ServiceUtils {

    /** Starts the service in this app's profile; a null profile means the current one. */
    public static void startService(Context context, ProfileValue profile, Intent intent) {
        context.startService(intent);
    }
}
