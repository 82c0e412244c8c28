// Stand-in for the phone's Telephony provider (authority mms-sms), over SQLite: thread ids.
package com.garrobex.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Keeps the table threads: _id and recipients (the thread's recipients, space-separated).
 * Querying threadID?recipient=... answers the _id of those recipients' thread, creating the
 * thread on the first ask.
 */
public class TelephonyProviderStandIn extends ContentProvider {
    private static final String TABLE = "threads";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "mmssms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " recipients TEXT NOT NULL UNIQUE)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!"/threadID".equals(uri.getPath())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Joins the recipients in the order given and matches that text exactly, so reordered or
        // differently written numbers make a new thread, unlike the platform provider, which maps
        // each address to a canonical id and sorts the ids.
        final String recipients = TextUtils.join(" ", uri.getQueryParameters("recipient"));
        final SQLiteDatabase db = helper.getWritableDatabase();
        final ContentValues values = new ContentValues(1);
        values.put("recipients", recipients);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return db.query(TABLE, new String[] {"_id"}, "recipients=?", new String[] {recipients},
                null, null, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Cannot insert into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot delete " + uri);
    }
}
