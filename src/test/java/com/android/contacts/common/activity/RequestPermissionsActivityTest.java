/*
 * Checks the contacts and vCard-import permission gates in Robolectric, from the caller being
 * handed over to the gate, through the request screen the gate opens, to what is started once the
 * request is answered. handOver builds the calling screen and returns the intent it started.
 * startGateAndRequestScreen builds the gate from that intent, then the request screen the gate
 * started. answer feeds a grant or denial back into that screen. Each helper takes its intent off
 * the application's queue of started activities, so they must run in that order, and each takes
 * the entry the next step needs.
 */
package com.android.contacts.common.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.garrobex.runtimepermissions.PermissionRequestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityTest {

    /**
     * Component given to the caller. The gate carries it in the "previous_intent" extra, and every
     * relaunch check compares against it.
     */
    private static final ComponentName MAIN = new ComponentName("com.garrobex.contacts",
            "com.android.contacts.activities.DrawerActivity");

    /**
     * Permissions the contacts gate must request, in the order the request screen is expected to
     * list them. The held-permission test grants the same set up front.
     */
    private static final String[] CONTACTS_GATE = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    private final Application app = RuntimeEnvironment.getApplication();

    /** The main screen calls the gate; returns the intent of the gate it handed over to. */
    private Intent handOver(boolean importGate) {
        // A plain Activity, created only as far as onCreate, that carries the main component so
        // the gate has a screen to return to.
        Activity caller = Robolectric.buildActivity(Activity.class,
                new Intent().setComponent(MAIN)).create().get();
        boolean redirected = importGate
                ? RequestImportVCardPermissionsActivity.startImportPermissionActivity(caller, true)
                : RequestPermissionsActivity.startContactsPermissionActivity(caller);
        // When the permissions are missing, both gates must report a redirect and finish the
        // caller. The held-permission test covers the false return.
        assertTrue(redirected);
        assertTrue(caller.isFinishing());
        // The gate's intent is the first entry on the application's queue of started activities.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Starts the gate and the request screen it opens, as Android would. */
    private Activity[] startGateAndRequestScreen(Intent gateIntent, Class<? extends Activity> gate) {
        // setup() runs the gate through resume, so it has already started the request screen by
        // the time the next queue entry is read. The returned array holds the gate at index 0 and
        // the screen at index 1.
        Activity trampoline = Robolectric.buildActivity(gate, gateIntent).setup().get();
        Intent screenIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(),
                screenIntent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(PermissionRequestActivity.class, screenIntent)
                .setup().get();
        return new Activity[] {trampoline, screen};
    }

    /**
     * Answers the screen's latest request with one result per requested permission, all granted or
     * all denied. On a grant the same permissions are also granted on the application shadow
     * before the callback, so later permission checks agree with the result array.
     */
    private static void answer(Activity screen, boolean grant) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED
                : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf((Application) screen.getApplicationContext())
                    .grantPermissions(asked.requestedPermissions);
        }
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void grantRelaunchesTheMainScreen() {
        Intent gateIntent = handOver(false);
        // The gate keeps the caller's intent under this key so it can start the caller again after
        // a grant.
        assertEquals(MAIN, ((Intent) gateIntent.getParcelableExtra("previous_intent")).getComponent());

        Activity[] started = startGateAndRequestScreen(gateIntent, RequestPermissionsActivity.class);
        assertArrayEquals(CONTACTS_GATE,
                shadowOf(started[1]).getLastRequestedPermission().requestedPermissions);
        answer(started[1], true);

        assertTrue(started[1].isFinishing());
        // After the grant, the caller's component is started again and both the request screen and
        // the gate finish.
        assertEquals(MAIN, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(started[0].isFinishing());
    }

    @Test
    public void essentialDenialClosesWithoutRelaunch() {
        Activity[] started = startGateAndRequestScreen(handOver(false),
                RequestPermissionsActivity.class);
        answer(started[1], false);

        assertTrue(started[0].isFinishing());
        // Drains the whole started-activity queue; none of the entries may be the main screen.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(MAIN, i.getComponent());
        }
    }

    @Test
    public void heldPermissionLetsTheCallerGoOnOrRelaunchesAtOnce() {
        Intent gateIntent = handOver(false);
        // With the permissions granted beforehand, the gate never opens the request screen. It
        // relaunches the caller straight away and finishes.
        shadowOf(app).grantPermissions(CONTACTS_GATE);

        Activity trampoline = Robolectric.buildActivity(RequestPermissionsActivity.class,
                gateIntent).setup().get();
        assertEquals(MAIN, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(trampoline.isFinishing());

        Activity caller = Robolectric.buildActivity(Activity.class,
                new Intent().setComponent(MAIN)).create().get();
        // With the permissions held, the static check returns false and leaves the caller running.
        assertFalse(RequestPermissionsActivity.startContactsPermissionActivity(caller));
        assertFalse(caller.isFinishing());
    }

    @Test
    public void importGateAsksForContactsAndStorage() {
        Activity[] started = startGateAndRequestScreen(handOver(true),
                RequestImportVCardPermissionsActivity.class);
        // The import gate asks for READ_CONTACTS and READ_EXTERNAL_STORAGE only, not the whole
        // contacts set.
        assertArrayEquals(new String[] {Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(started[1]).getLastRequestedPermission().requestedPermissions);
        answer(started[1], true);
        // Started by its parent control, the caller is relaunched for a result.
        ShadowActivity.IntentForResult relaunch = shadowOf(started[0])
                .getNextStartedActivityForResult();
        // This relaunch is read from the gate's own for-result queue, with request code 0, not
        // from the application queue.
        assertEquals(MAIN, relaunch.intent.getComponent());
        assertEquals(0, relaunch.requestCode);
    }
}
