/*
 * Checks when ContactsTelemetry events reach the telemetry client, using the client's log lines
 * under TelemetryClient.TAG as the record of delivery. Events logged before the application's
 * onPermissionsGranted are not delivered; afterwards, account edits and custom events each produce
 * one client line, and an event with an empty category is dropped before the client. Without that
 * consent step, the second test finds no client line and one report under the ContactsTelemetry
 * tag.
 */
package com.android.contacts.common.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.contacts.ContactsApplication;
import com.garrobex.telemetry.client.TelemetryClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTelemetryTest {
    /**
     * Each event the client receives leaves one log line under this tag, so the list size equals
     * the number of events delivered.
     */
    private static List<ShadowLog.LogItem> clientLogs() {
        return ShadowLog.getLogsForTag(TelemetryClient.TAG);
    }

    @Test
    public void loggedEventReachesTheClientOnceConsentIsGiven() {
        final ContactsApplication app = (ContactsApplication) RuntimeEnvironment.getApplication();
        // Logged before consent, so the empty check on the next line shows it is not delivered.
        ContactsTelemetry.logCustomEvent(app, "rapidContact", "added", "x");
        assertTrue(clientLogs().isEmpty());
        // This is the consent step; events logged after it are delivered.
        app.onPermissionsGranted();
        ContactsTelemetry.logAccountEdited(app, ContactsTelemetry.hashAccount("PHONE", "com.android.localphone", null));
        ContactsTelemetry.logCustomEvent(app, "rapidContact", "added", "x");

        final List<ShadowLog.LogItem> logs = clientLogs();
        assertEquals(2, logs.size());
        // The expected line carries the hashed account as accounthashCode, so this also pins what
        // hashAccount returns for these arguments.
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("2.1 account/edited {accounthashCode=-1}"));
        // The custom event's last argument appears as the extra field of its line.
        assertTrue(logs.get(1).msg, logs.get(1).msg.contains("rapidContact/added {extra=x}"));

        // An event that fails its checks is dropped before the client.
        ContactsTelemetry.logCustomEvent(app, "", "added", null);
        assertEquals(2, clientLogs().size());
    }

    @Test
    public void withoutTheServiceEventsAreOnlyReported() {
        // This test never runs onPermissionsGranted, and the event leaves only the report under
        // the ContactsTelemetry tag.
        ContactsTelemetry.logCustomEvent(RuntimeEnvironment.getApplication(), "rapidContact", "added", null);
        assertTrue(clientLogs().isEmpty());
        assertEquals("Can't get ContactsTelemery service",
                ShadowLog.getLogsForTag("ContactsTelemetry").get(0).msg);
    }
}
