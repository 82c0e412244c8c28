package com.android.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.contacts.activities.DrawerActivity;
import com.android.contacts.activities.SplashActivity;
import com.garrobex.concierge.ConciergeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command (mvn -Pstart): starts the app from the launcher the way a user does,
 * under Robolectric as the phone, follows the splash to the main screen, prints what it shows and
 * the licence nag, and writes a picture of it to target/start-example.png. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // The host's part: the user grants the contacts permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // TODO start example: register the Contacts provider stand-in of stubs/ with
        // Robolectric.setupContentProvider(..., "com.android.contacts") and add a few sample
        // contacts through it, once the provider branch is merged.

        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Started " + launcher.getComponent().getShortClassName()
                + (splash.isFinishing() ? ", which finished and handed over:" : ", which stayed:"));

        Intent next = null;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(splash).getNextStartedActivityForResult()) != null) {
            if (ConciergeClient.ACTION_NAG.equals(started.intent.getAction())) {
                System.out.println("  licence: the stand-in answers "
                        + ConciergeClient.getInstance().getState(splash, splash.getPackageName())
                        + ", so the nag " + started.intent.getAction() + " was started (request "
                        + started.requestCode + "); "
                        + (splash.getPackageManager().resolveActivity(started.intent, 0) == null
                        ? "no app here answers it, nothing passes the check" : "an app answers it"));
            } else {
                next = started.intent;
                System.out.println("  next screen: " + next.getComponent().getShortClassName());
            }
        }
        if (next == null || !DrawerActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new IllegalStateException("the splash did not hand over to DrawerActivity");
        }

        final DrawerActivity main = Robolectric.buildActivity(DrawerActivity.class, next).setup().visible().get();
        final ShadowActivity.IntentForResult nag = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("Main screen " + main.getLocalClassName() + ", action bar title \""
                + main.getActionBar().getTitle() + "\"" + (nag != null ? ", the licence nag "
                + nag.intent.getAction() + " started again as it came to the front" : ""));
        System.out.println("It shows:");
        printTexts(main.getWindow().getDecorView(), "  ");
        System.out.println("Picture: " + writePng(main));
    }

    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static String writePng(Activity activity) throws Exception {
        final View root = activity.getWindow().getDecorView();
        final int width = activity.getResources().getDisplayMetrics().widthPixels;
        final int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File file = new File("target/start-example.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
