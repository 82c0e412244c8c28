/*
 * Looks up a system service binder by name through ServiceManager.
 */
package app.service;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceLookup {
    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
