package com.android.contacts;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.contacts.common.telemetry.ContactsTelemetry;
import com.android.contacts.common.util.PermissionGrantListener;
import com.garrobex.common.ui.licensing.ConciergeUtils;

/**
 * The app's Application: the licence host of its activities, told of the user's consent, and the
 * home of the "contacts_telemetry" service.
 */
public class ContactsApplication extends Application
        implements ConciergeUtils.LicenseHost, PermissionGrantListener {

    public static final String TELEMETRY_SERVICE = "contacts_telemetry";

    /** Activities between onStart and onStop: the app is in the foreground while any is. */
    private int startedActivities;

    /** Telemetry is sent only once the user's consent has been given. */
    private boolean consentGiven;
    private ContactsTelemetry telemetry;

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
    public void onPermissionsGranted() {
        consentGiven = true;
    }

    @Override
    public Object getSystemService(String name) {
        if (TELEMETRY_SERVICE.equals(name)) {
            if (telemetry == null && consentGiven) {
                telemetry = ContactsTelemetry.create(this);
            }
            return telemetry;
        }
        return super.getSystemService(name);
    }
}
