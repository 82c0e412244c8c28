/*
 * Runs the app's launch path under Robolectric on a 360 by 640 dp xxhdpi screen and prints each
 * step. It fills the contacts provider with sample contacts and starts the launcher activity. It
 * drains the activities that activity started, separating the licence nag from the next screen,
 * and fails unless the next screen is DrawerActivity. Then it starts DrawerActivity visible,
 * prints the text views it shows and renders its window into a PNG file.
 */
package com.android.contacts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.contacts.activities.DrawerActivity;
import com.android.contacts.activities.SplashActivity;
import com.garrobex.concierge.ConciergeClient;
import com.garrobex.stubs.ContactsProviderStandIn;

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
        // The host's part: the phone's Contacts provider (the stand-in of stubs/), the user's grant
        // of the contacts permissions, and a few contacts the user already has.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        // Granted on the application before any activity starts, so checks of these permissions
        // pass from the first screen on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Each pair is a display name and a phone number.
        final String[][] samples = {{"Ada Lovelace", "+44 20 7946 0001"}, {"Alan Turing", "+44 20 7946 0002"},
                {"Grace Hopper", "+1 202 555 0103"}};
        for (String[] sample : samples) {
            // An empty raw contact is inserted first; its id links the name row and the phone row
            // below.
            final long rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
            final ContentValues name = new ContentValues();
            name.put(Data.RAW_CONTACT_ID, rawContactId);
            name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            name.put(StructuredName.DISPLAY_NAME, sample[0]);
            resolver.insert(Data.CONTENT_URI, name);
            final ContentValues phone = new ContentValues();
            phone.put(Data.RAW_CONTACT_ID, rawContactId);
            phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            phone.put(Phone.NUMBER, sample[1]);
            resolver.insert(Data.CONTENT_URI, phone);
        }
        System.out.println("Sample contacts added through the provider: " + samples.length);

        final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        // setup runs create, start, postCreate, resume and visible, so every start the splash
        // makes has been recorded by the time it returns.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        System.out.println("Started " + launcher.getComponent().getShortClassName()
                + (splash.isFinishing() ? ", which finished and handed over:" : ", which stayed:"));

        Intent next = null;
        ShadowActivity.IntentForResult started;
        // Each call pops one recorded start, so the loop drains them all; of the starts that are
        // not the nag, only the last is kept.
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
        // next is the splash's hand-over; a missing hand-over or one to any other class stops the
        // run with an exception.
        if (next == null || !DrawerActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new IllegalStateException("the splash did not hand over to DrawerActivity");
        }

        // visible attaches the window, so the decor view counts as shown, which printTexts and
        // writePng need.
        final DrawerActivity main = Robolectric.buildActivity(DrawerActivity.class, next).setup().visible().get();
        // Only the first recorded start is read; it shows whether the main screen started the nag
        // again when it resumed.
        final ShadowActivity.IntentForResult nag = shadowOf(main).getNextStartedActivityForResult();
        System.out.println("Main screen " + main.getLocalClassName() + ", action bar title \""
                + main.getActionBar().getTitle() + "\"" + (nag != null ? ", the licence nag "
                + nag.intent.getAction() + " started again as it came to the front" : ""));
        System.out.println("It shows:");
        printTexts(main.getWindow().getDecorView(), "  ");
        System.out.println("Picture: " + writePng(main));
    }

    private static void printTexts(View view, String indent) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Texts are printed depth-first, all at the same indent; empty labels are left out.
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
        // With the configured qualifiers this is 1080 by 1920 pixels: 360 and 640 dp at xxhdpi's
        // density of 3.
        final int width = activity.getResources().getDisplayMetrics().widthPixels;
        final int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measured and laid out at exactly the screen size, so the whole window is drawn
        // regardless of its current bounds.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class makes this draw real pixels into the bitmap.
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory, so the file lands under target/ of the directory
        // the run starts in.
        final File file = new File("target/start-example.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
