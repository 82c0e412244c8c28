package com.android.contacts.common.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.garrobex.telemetry.client.TelemetryClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTelemetryTest {
    /** Serves "contacts_telemetry" as the app's Application does. */
    public static class TelemetryApp extends Application {
        private ContactsTelemetry telemetry;

        @Override
        public Object getSystemService(String name) {
            if ("contacts_telemetry".equals(name)) {
                if (telemetry == null) {
                    telemetry = ContactsTelemetry.create(this);
                }
                return telemetry;
            }
            return super.getSystemService(name);
        }
    }

    private static List<ShadowLog.LogItem> clientLogs() {
        return ShadowLog.getLogsForTag(TelemetryClient.TAG);
    }

    @Test
    @Config(application = TelemetryApp.class)
    public void loggedEventReachesTheClient() {
        final Application app = RuntimeEnvironment.getApplication();
        ContactsTelemetry.logAccountEdited(app, ContactsTelemetry.hashAccount("PHONE", "com.android.localphone", null));
        ContactsTelemetry.logCustomEvent(app, "rapidContact", "added", "x");

        final List<ShadowLog.LogItem> logs = clientLogs();
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("account/edited {accounthashCode=-1}"));
        assertTrue(logs.get(1).msg, logs.get(1).msg.contains("rapidContact/added {extra=x}"));

        // An event that fails its checks is dropped before the client.
        ContactsTelemetry.logCustomEvent(app, "", "added", null);
        assertEquals(2, clientLogs().size());
    }

    @Test
    public void withoutTheServiceEventsAreOnlyReported() {
        ContactsTelemetry.logCustomEvent(RuntimeEnvironment.getApplication(), "rapidContact", "added", null);
        assertTrue(clientLogs().isEmpty());
        assertEquals("Can't get ContactsTelemery service",
                ShadowLog.getLogsForTag("ContactsTelemetry").get(0).msg);
    }
}
