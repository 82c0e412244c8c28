// Stand-in for the analytics provider app (content://com.garrobex.analytics.provider) over SQLite.
package com.garrobex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.garrobex.analytics.provider.AnalyticsContract;
import com.garrobex.analytics.provider.AnalyticsContract.Columns;

import java.util.List;

/**
 * Keeps the table addresses (the columns of AnalyticsContract.Columns): recent/ reaches the rows
 * not banned, banned/ the banned ones, each optionally followed by filter/email/<text> (rows
 * whose address contains the text). Inserting under recent/ records an address. Its cursors
 * answer respond() with the profile id (the user's serial number) of their rows.
 */
public class AnalyticsProviderStandIn extends ContentProvider {
    private static final String TABLE = "addresses";

    private SQLiteOpenHelper helper;
    /** The user the provider serves: named in its authority as "<user>@..." for another profile. */
    private UserHandle user = Process.myUserHandle();

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        final int at = info.authority.indexOf('@');
        if (at > 0) {
            user = UserHandle.of(Integer.parseInt(info.authority.substring(0, at)));
        }
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "analytics-" + user.getIdentifier() + ".db",
                null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " person_id INTEGER NOT NULL DEFAULT 0, display_name TEXT,"
                        + " address TEXT NOT NULL, last_contacted INTEGER NOT NULL DEFAULT 0,"
                        + " banned INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The rows a URI reaches: its list, then its e-mail filter. */
    private static String where(Uri uri, String selection) {
        final List<String> path = uri.getPathSegments();
        if (path.isEmpty() || !("recent".equals(path.get(0)) || "banned".equals(path.get(0)))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String where = Columns.BANNED + ("banned".equals(path.get(0)) ? "=1" : "=0");
        if (isEmailFilter(path)) {
            where += " AND " + Columns.ADDRESS + " LIKE ? ESCAPE '\\'";
        }
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    private static boolean isEmailFilter(List<String> path) {
        return path.size() == 4 && "filter".equals(path.get(1)) && "email".equals(path.get(2));
    }

    /** The filter's LIKE pattern first, then the caller's arguments. */
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        final List<String> path = uri.getPathSegments();
        if (!isEmailFilter(path)) {
            return selectionArgs;
        }
        final int count = selectionArgs == null ? 0 : selectionArgs.length;
        final String[] args = new String[count + 1];
        args[0] = "%" + path.get(3).replaceAll("([\\\\%_])", "\\\\$1") + "%";
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        final Cursor cursor = helper.getReadableDatabase().query(TABLE, projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(),
                AnalyticsContract.Uris.NOTIFICATION_URI);
        final UserManager um = (UserManager) getContext().getSystemService(Context.USER_SERVICE);
        final long profileId = um.getSerialNumberForUser(user);
        return new ProfileCursor(cursor, profileId);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        final long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final int count = helper.getWritableDatabase().update(TABLE, values,
                where(uri, selection), whereArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(AnalyticsContract.Uris.NOTIFICATION_URI,
                null);
    }
}
