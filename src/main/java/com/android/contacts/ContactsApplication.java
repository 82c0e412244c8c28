package com.android.contacts;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garrobex.common.ui.licensing.ConciergeUtils;

/**
 * The app's Application: the licence host of its activities, and the home of the
 * "contacts_telemetry" service.
 */
public class ContactsApplication extends Application implements ConciergeUtils.LicenseHost {

    public static final String TELEMETRY_SERVICE = "contacts_telemetry";

    /** Activities between onStart and onStop: the app is in the foreground while any is. */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public boolean needsNag() {
        return true;
    }

    @Override
    public boolean isSuppressed() {
        return false;
    }

    @Override
    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public Object getSystemService(String name) {
        if (TELEMETRY_SERVICE.equals(name)) {
            // TODO merge: serve one ContactsTelemetry.create(this), kept in a field, once the model
            // branch brings ContactsTelemetry into the build.
            return null;
        }
        return super.getSystemService(name);
    }
}
