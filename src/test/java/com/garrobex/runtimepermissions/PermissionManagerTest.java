/*
 * Exercises PermissionManager, in Robolectric, through the screens it starts. A test builds a
 * request with the helpers below and passes it to PermissionManager.request. If every permission
 * is held, Outcome is answered inside that call. Otherwise PermissionRequestActivity is started:
 * the test builds it from the started intent, replies to its requestPermissions call with answer,
 * and reads which callback Outcome recorded. Other tests cover the rationale and learn-more
 * screens, refusing by back, a request answered through a notification and a PendingIntent after
 * crossing a Parcel, and the settings fallback of PermissionUtils.
 */
package com.garrobex.runtimepermissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.TextView;

import com.garrobex.concierge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Records the last outcome it is told. */
    private static class Outcome implements PermissionResultListener {
        /**
         * Name of the last callback that ran; it stays null until the manager answers.
         */
        String result;
        RuntimePermission[] denied;

        @Override
        public void onPermissionsGranted(PermissionRequest request) {
            result = "granted";
        }

        @Override
        public void onEssentialPermissionDenied(PermissionRequest request,
                RuntimePermission[] permissions) {
            result = "essential";
            denied = permissions;
        }

        @Override
        public void onOptionalPermissionDenied(PermissionRequest request,
                RuntimePermission[] permissions) {
            result = "optional";
            denied = permissions;
        }
    }

    /**
     * Every permission gets the same contacts rationale string, which the rationale test compares
     * with the text the request screen shows.
     */
    private static RuntimePermission permission(String name, boolean essential) {
        return new RuntimePermission.RuntimePermissionBuilder(name).setEssential(essential)
                .setRationale(R.string.permission_rationale_contacts).build();
    }

    private PermissionRequest request(Outcome outcome, RuntimePermission... permissions) {
        // Every request enables the rationale, but only tests that also call
        // setShouldShowRequestPermissionRationale see it before the system request.
        PermissionRequest request = new PermissionRequest.PermissionRequestBuilder(activity,
                Arrays.asList(permissions), outcome).setShowRationale(true).build();
        PermissionManager.request(request);
        return request;
    }

    /** The screen the manager started, created as Android would. */
    private Activity requestScreen() {
        // getNextStartedActivity takes the next recorded started intent off Robolectric's list, so
        // each call sees a new one and gets null once none is left.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionRequestActivity.class.getName(),
                intent.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionRequestActivity.class, intent).setup().get();
    }

    private static void answer(Activity screen, int... results) {
        // Replies with the code and names the screen passed to requestPermissions, pairing results
        // with names by position. A screen that never asked gives null here and fails with a
        // NullPointerException.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    @Test
    public void heldPermissionsAreGrantedAtOnceAndARequestIsOneShot() {
        // Already held, so the manager calls onPermissionsGranted inside request and starts no
        // screen, as the null below shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Outcome outcome = new Outcome();
        PermissionRequest request = request(outcome,
                permission(Manifest.permission.READ_CONTACTS, true));

        assertEquals("granted", outcome.result);
        assertNull(shadowOf(app).getNextStartedActivity());
        // A request that was already answered is expected to be refused with
        // IllegalArgumentException when submitted again.
        try {
            PermissionManager.request(request);
            fail("a handled request was accepted again");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void requestScreenAsksForMissingOnesAndReportsTheAnswer() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Outcome outcome = new Outcome();
        request(outcome, permission(Manifest.permission.READ_CONTACTS, true),
                permission(Manifest.permission.ACCESS_FINE_LOCATION, false));
        Activity screen = requestScreen();

        // Only the location permission, the one not held, is asked for, so one result answers the
        // whole request.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(screen).getLastRequestedPermission().requestedPermissions));
        // One GRANTED result ends the request as granted, and the screen finishes itself.
        answer(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals("granted", outcome.result);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void essentialRefusalOutranksOptional() {
        Outcome outcome = new Outcome();
        request(outcome, permission(Manifest.permission.READ_CONTACTS, true),
                permission(Manifest.permission.ACCESS_FINE_LOCATION, false));
        // Both are refused: the essential refusal wins, and denied carries both permissions, not
        // only the essential one.
        answer(requestScreen(), PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertEquals("essential", outcome.result);
        assertEquals(2, outcome.denied.length);

        outcome = new Outcome();
        request(outcome, permission(Manifest.permission.READ_CONTACTS, true),
                permission(Manifest.permission.ACCESS_FINE_LOCATION, false));
        // Contacts is granted and location refused, so only the optional callback runs, with just
        // location.
        answer(requestScreen(), PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("optional", outcome.result);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, outcome.denied[0].getName());
    }

    @Test
    public void rationaleComesFirstAndLearnMoreExplains() {
        // Marking contacts as a permission to explain makes the screen show its rationale first
        // instead of asking, so nothing has been requested yet.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_CONTACTS, true);
        Outcome outcome = new Outcome();
        request(outcome, permission(Manifest.permission.READ_CONTACTS, true));
        Activity screen = requestScreen();

        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals(app.getString(R.string.permission_rationale_contacts),
                ((TextView) screen.findViewById(R.id.permission_rationale_text)).getText().toString());

        // Learn more starts LearnMoreActivity, which shows the contacts explanation string.
        screen.findViewById(R.id.permission_learn_more).performClick();
        Intent learnMore = shadowOf(app).getNextStartedActivity();
        Activity learnMoreScreen = Robolectric.buildActivity(LearnMoreActivity.class, learnMore)
                .setup().get();
        assertEquals(app.getString(R.string.runtimepermissions_learn_more_contacts),
                ((TextView) learnMoreScreen.findViewById(R.id.learn_more_text)).getText().toString());

        // Continue leaves the rationale and asks. The refusal is reported as essential, and the
        // denied permission still reports shouldShowRationale as set above.
        screen.findViewById(R.id.permission_continue).performClick();
        answer(screen, PackageManager.PERMISSION_DENIED);
        assertEquals("essential", outcome.result);
        assertTrue(outcome.denied[0].shouldShowRationale());
    }

    @Test
    public void backOnTheRationaleRefusesAndAnAnsweredScreenCloses() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_CONTACTS, true);
        Outcome outcome = new Outcome();
        request(outcome, permission(Manifest.permission.READ_CONTACTS, false));
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(PermissionRequestActivity.class, intent)
                .setup().get();
        // Back on the rationale counts as refusing. The permission is not essential, so the
        // optional callback runs.
        screen.onBackPressed();
        assertEquals("optional", outcome.result);

        // The same request again: nobody waits for it any more.
        Activity again = Robolectric.buildActivity(PermissionRequestActivity.class, intent)
                .setup().get();
        // The second screen gets a request that was already answered, so it finishes at once
        // without asking.
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void theNotificationAsksAndSendsTheGrantToThePendingIntent() {
        // Contacts is first refused by going back. The next request for it has no listener but has
        // a PendingIntent, and the test expects it to post a notification whose tap opens the
        // request screen.
        request(new Outcome(), permission(Manifest.permission.READ_CONTACTS, true));
        requestScreen().onBackPressed();
        // Mutable, so the answered request can be filled in as an extra when the PendingIntent is
        // sent.
        PendingIntent answer = PendingIntent.getBroadcast(app, 0, new Intent("answer"),
                PendingIntent.FLAG_MUTABLE);
        PermissionManager.request(new PermissionRequest.PermissionRequestBuilder(activity,
                permission(Manifest.permission.READ_CONTACTS, true), null)
                .setPendingIntent(answer).build());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The shadow of the notification's contentIntent returns the Intent it wraps, which is the
        // one a tap would start.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                .getSavedIntent();

        // Across processes as Android hands it: the request loses its context.
        Parcel parcel = Parcel.obtain();
        // Writing the intent out and reading it back gives a new request object built only from
        // parcelled data; setDataPosition(0) rewinds before reading.
        tap.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Activity screen = Robolectric.buildActivity(PermissionRequestActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        parcel.recycle();
        answer(screen, PackageManager.PERMISSION_GRANTED);

        // The answer arrives as the broadcast of the PendingIntent, with the granted request under
        // the permissionRequest extra, and the notification has been removed.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("answer", sent.getAction());
        PermissionRequest answered = sent.getParcelableExtra("permissionRequest");
        assertTrue(answered.getPermissions().get(0).isGranted());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void appSettingsFallBackToTheAppListFromTheApplication() {
        // With checkActivities(true), startActivity throws ActivityNotFoundException for an intent
        // that no registered activity resolves, so only the app-list intent registered below can
        // start.
        shadowOf(app).checkActivities(true);
        ResolveInfo list = new ResolveInfo();
        list.activityInfo = new ActivityInfo();
        list.activityInfo.packageName = "com.android.settings";
        list.activityInfo.name = "ManageApplications";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                        .addCategory(Intent.CATEGORY_DEFAULT), list);

        // Called with the Application, not an activity; the test expects the app-list settings
        // action to be the one started.
        PermissionUtils.openAppSettings(Uri.parse("package:" + app.getPackageName()), app);

        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS,
                shadowOf(app).getNextStartedActivity().getAction());
    }
}
