package com.android.contacts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.contacts.ContactsApplication;
import com.garrobex.common.ui.licensing.ConciergeUtils;
import com.garrobex.concierge.ConciergeClient;
import com.garrobex.contacts.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void launcherStartNagsForTheRefusedLicenceAndHandsOverToTheMainScreen() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, LAUNCHER).setup().get();
        assertTrue(splash.isFinishing());
        Intent forwarded = null;
        int nagRequest = 0;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(splash).getNextStartedActivityForResult()) != null) {
            if (ConciergeClient.ACTION_NAG.equals(started.intent.getAction())) {
                nagRequest = started.requestCode;
            } else {
                forwarded = started.intent;
            }
        }
        assertEquals(1024, nagRequest);
        assertEquals(DrawerActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(forwarded.hasCategory(Intent.CATEGORY_LAUNCHER));

        final DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class, forwarded).setup().get();
        assertTrue(drawer.getActionBar().isShowing());
        assertTrue(drawer.findViewById(R.id.toolbar).isShown());
        assertEquals(ConciergeClient.ACTION_NAG,
                shadowOf(drawer).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void nagOutcomesKeepOrEndTheAppAndTheBackgroundIsNotNagged() {
        final ActivityController<DrawerActivity> controller = Robolectric.buildActivity(DrawerActivity.class).setup();
        final DrawerActivity drawer = controller.get();
        final Intent nag = shadowOf(drawer).getNextStartedActivityForResult().intent;

        shadowOf(drawer).receiveResult(nag, Activity.RESULT_CANCELED, new Intent());
        shadowOf(drawer).receiveResult(nag, Activity.RESULT_OK, null);
        shadowOf(drawer).receiveResult(nag, Activity.RESULT_OK,
                new Intent().putExtra("com.garrobex.concierge.extra.PURCHASE_COMPLETED", true));
        assertFalse(drawer.isFinishing());

        // Refused and not bought: the app ends; checked up to System.exit, never through it.
        final SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            shadowOf(drawer).receiveResult(nag, Activity.RESULT_OK, new Intent());
            throw new AssertionError("the app went on");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(drawer.isFinishing());

        controller.pause().stop();
        final ContactsApplication application = (ContactsApplication) drawer.getApplication();
        assertFalse(application.isForeground());
        ConciergeUtils.checkState(drawer, application);
        assertNull(shadowOf(drawer).getNextStartedActivityForResult());
    }
}
