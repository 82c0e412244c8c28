/*
 * Obtains the UserManager for a Context through the static UserManager.get call.
 */
package app.parcel;

import android.content.Context;
import android.os.UserManager;

public final class UserManagers {
    public static UserManager getUserManager(Context context) {
        return UserManager.get(context);
    }
}
