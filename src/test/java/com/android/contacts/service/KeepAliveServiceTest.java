/*
 * Starts KeepAliveService under Robolectric and checks two things: onStartCommand returns
 * START_STICKY, so the system restarts the service after killing it, and onBind hands out a live
 * binder.
 */
package com.android.contacts.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

    @Test
    public void asksToBeRestartedAndHoldsItsBoundClients() {
        final KeepAliveService service = Robolectric.setupService(KeepAliveService.class);
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        // A client that binds gets a binder that stays alive while the service runs.
        final IBinder binder = service.onBind(new Intent());
        assertTrue(binder.isBinderAlive());
    }
}
