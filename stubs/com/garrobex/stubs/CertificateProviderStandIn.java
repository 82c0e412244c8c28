// Stand-in for the certificate provider app (content://com.garrobex.cert.provider) over SQLite.
package com.garrobex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Process;
import android.os.UserManager;

import com.garrobex.provider.CertificateContract;

/**
 * Keeps the certificates of the table Certificates: _id, description, issued_date and
 * expiry_date (epoch seconds), default2 (at most one per e-mail address), origin and email.
 * Its cursors answer respond() with the profile id (the user's serial number) of their rows.
 */
public class CertificateProviderStandIn extends ContentProvider {
    private static final String TABLE = "Certificates";
    private static final int CERTIFICATES = 1;
    private static final int CERTIFICATE_ID = 2;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        matcher.addURI(CertificateContract.AUTHORITY, TABLE, CERTIFICATES);
        matcher.addURI(CertificateContract.AUTHORITY, TABLE + "/#", CERTIFICATE_ID);
        helper = new SQLiteOpenHelper(getContext(), "certificates.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " description TEXT, issued_date INTEGER, expiry_date INTEGER,"
                        + " default2 INTEGER NOT NULL DEFAULT 0, origin INTEGER NOT NULL DEFAULT 0,"
                        + " email TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The selection of the URI's rows combined with the caller's. */
    private String where(Uri uri, String selection) {
        switch (matcher.match(uri)) {
            case CERTIFICATES:
                return selection;
            case CERTIFICATE_ID:
                return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The arguments of where(uri, selection): the row id first for a row's URI. */
    private String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (matcher.match(uri) != CERTIFICATE_ID) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(),
                CertificateContract.Certificates.CONTENT_URI);
        final UserManager um = (UserManager) getContext().getSystemService(Context.USER_SERVICE);
        final long profileId = um.getSerialNumberForUser(Process.myUserHandle());
        return new ProfileCursor(cursor, profileId);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != CERTIFICATES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        notifyChange();
        return ContentUris.withAppendedId(CertificateContract.Certificates.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            count = db.update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
            if (count > 0 && matcher.match(uri) == CERTIFICATE_ID) {
                keepOneDefault(db, ContentUris.parseId(uri), values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /** When the row became its address's default, the address's other rows stop being it. */
    private static void keepOneDefault(SQLiteDatabase db, long id, ContentValues values) {
        Integer isDefault = values.getAsInteger("default2");
        if (isDefault != null && isDefault != 0) {
            String sid = String.valueOf(id);
            ContentValues unset = new ContentValues(1);
            unset.put("default2", 0);
            db.update(TABLE, unset, "_id<>? AND email=(SELECT email FROM " + TABLE
                    + " WHERE _id=?)", new String[] {sid, sid});
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, where(uri, selection),
                whereArgs(uri, selectionArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(
                CertificateContract.Certificates.CONTENT_URI, null);
    }
}
