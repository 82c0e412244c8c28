package com.garrobex.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.UserInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.UserHandle;
import android.os.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileHelperTest {
    /** Answers every query with one row naming the authority it was reached under. */
    public static class RowProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            final MatrixCursor c = new MatrixCursor(new String[] {"authority"});
            c.addRow(new Object[] {uri.getAuthority()});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 1; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri uri = Uri.parse("content://rows/items");

    @Test
    public void reachesTheProfilesAndroidReports() {
        Robolectric.setupContentProvider(RowProvider.class, "rows");
        final ProfileValue personal = ProfileHelper.getCurrentProfile(app);
        assertTrue(ProfileHelper.isProfileEnabled(app, personal));
        assertFalse(ProfileHelper.isWorkProfile(app, personal));
        assertEquals(1, queryProfileCount());
        assertEquals(1, ProfileHelper.delete(app, personal.profileId, uri, null, null));
        assertEquals("no such profile", 0, ProfileHelper.delete(app, 77, uri, null, null));

        // A work profile that is not running is known but not queried.
        final UserManager um = app.getSystemService(UserManager.class);
        shadowOf(um).addProfile(0, 10, "Work", UserInfo.FLAG_MANAGED_PROFILE);
        final ProfileValue work = ProfileValue.fromId(um.getSerialNumberForUser(UserHandle.of(10)));
        assertTrue(ProfileHelper.isWorkProfile(app, work));
        assertFalse(ProfileHelper.isProfileEnabled(app, work));
        assertEquals(1, queryProfileCount());
    }

    private int queryProfileCount() {
        final Cursor[] cursors = ProfileHelper.queryProfiles(app, uri, null, null, null, null);
        for (Cursor cursor : cursors) {
            cursor.close();
        }
        return cursors.length;
    }
}
