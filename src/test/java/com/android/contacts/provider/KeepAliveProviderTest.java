/*
 * Registers KeepAliveProvider under its authority and queries it through a ContentResolver. The
 * single row it returns must carry this process's id in pid and a non-negative uptime, and writes
 * must be refused.
 */
package com.android.contacts.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveProviderTest {

    @Test
    public void answersWhichProcessItKeepsAliveAndTakesNoWrites() {
        Robolectric.setupContentProvider(KeepAliveProvider.class, "com.garrobex.contacts.keepalive");
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        final Uri uri = Uri.parse("content://com.garrobex.contacts.keepalive");
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(Process.myPid(), cursor.getInt(cursor.getColumnIndexOrThrow("pid")));
            assertTrue(cursor.getLong(cursor.getColumnIndexOrThrow("uptime")) >= 0);
        }
        // An insert returns no URI and a delete reports zero rows, so the provider keeps nothing a
        // caller sends it.
        assertEquals(null, resolver.insert(uri, null));
        assertEquals(0, resolver.delete(uri, null, null));
    }
}
