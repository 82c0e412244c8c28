/*
 * Answers every query, whatever its URI, projection, selection or sort order, with one row holding
 * the current process id and the milliseconds since onCreate. Inserts, updates and deletes change
 * nothing and return null or 0, and getType returns null.
 */
package com.shared.common.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;

/**
 * A read-only provider that keeps the app's process alive while a client holds it. A query
 * answers one row: the process id and how long the provider has lived, so a client can tell
 * whether the process was restarted.
 */
public abstract class BaseKeepAliveProvider extends ContentProvider {

    public static final String COLUMN_PID = "pid";
    public static final String COLUMN_UPTIME = "uptime";

    private long createdAt;

    @Override
    public boolean onCreate() {
        // elapsedRealtime keeps counting while the device sleeps, so the uptime includes sleep
        // time.
        createdAt = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final MatrixCursor cursor = new MatrixCursor(new String[] {COLUMN_PID, COLUMN_UPTIME}, 1);
        // If the provider was created at 10000 ms and the query comes at 25000 ms, uptime is
        // 15000. A new process starts again near 0 and has a new pid.
        cursor.addRow(new Object[] {Process.myPid(), SystemClock.elapsedRealtime() - createdAt});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
