/*
 * Gives subclasses a service that asks the system to restart it after it is killed, and that hands
 * every client the same Binder.
 */
package com.shared.common.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A service that keeps the app's process alive: a bound client holds the process up, and once
 * started the system restarts it after the process is killed.
 */
public abstract class BaseKeepAliveService extends Service {

    /**
     * A plain Binder with no interface: binding only holds the connection, and there is nothing to
     * call on it.
     */
    private final IBinder binder = new Binder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
