package com.android.contacts;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.garrobex.common.log.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Writes to the Contacts provider off the main thread: deletes contacts and joins contacts into one.
 */
public class ContactSaveService extends IntentService {
    private static final String TAG = "ContactSaveService";

    public static final String ACTION_DELETE_CONTACTS = "deleteContacts";
    public static final String ACTION_JOIN_CONTACTS = "joinContacts";

    private static final String EXTRA_CONTACT_IDS = "contactIds";
    private static final String EXTRA_SELECTED_KEY = "selectedKey";
    private static final String EXTRA_CALLBACK_INTENT = "callbackIntent";

    public ContactSaveService() {
        super(TAG);
    }

    public static Intent createDeleteContactsIntent(Context context, long[] contactIds) {
        return new Intent(context, ContactSaveService.class).setAction(ACTION_DELETE_CONTACTS)
                .putExtra(EXTRA_CONTACT_IDS, contactIds);
    }

    /**
     * Joins the contacts named by the key of DuplicateSet.buildSelectedKey. When done, the callback
     * activity is started with the callback action, the extras and the joined contact's URI.
     */
    public static Intent createJoinContactsIntent(Context context, String selectedKey,
            boolean writable, Class<? extends Activity> callbackActivity, String callbackAction,
            Bundle extras) {
        Intent intent = new Intent(context, ContactSaveService.class).setAction(ACTION_JOIN_CONTACTS)
                .putExtra(EXTRA_SELECTED_KEY, selectedKey);
        if (callbackActivity != null) {
            Intent callback = new Intent(context, callbackActivity).setAction(callbackAction);
            if (extras != null) {
                callback.putExtras(extras);
            }
            intent.putExtra(EXTRA_CALLBACK_INTENT, callback);
        }
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_DELETE_CONTACTS.equals(intent.getAction())) {
            deleteContacts(intent.getLongArrayExtra(EXTRA_CONTACT_IDS));
        } else if (ACTION_JOIN_CONTACTS.equals(intent.getAction())) {
            Uri joined = joinContacts(intent.getStringExtra(EXTRA_SELECTED_KEY));
            Intent callback = intent.getParcelableExtra(EXTRA_CALLBACK_INTENT);
            if (callback != null) {
                // Sent even when the join failed, so the caller can leave its in-progress state.
                callback.setData(joined);
                callback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(callback);
            }
        }
    }

    private void deleteContacts(long[] contactIds) {
        if (contactIds == null) {
            AppLog.e(TAG, "No contacts to delete");
            return;
        }
        for (long contactId : contactIds) {
            getContentResolver().delete(
                    ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), null, null);
        }
    }

    /**
     * Keeps every pair of the contacts' raw contacts together. Returns the joined contact's URI, or
     * null when fewer than two raw contacts were found.
     */
    private Uri joinContacts(String selectedKey) {
        String[] contactIds = TextUtils.isEmpty(selectedKey) ? new String[0]
                : TextUtils.split(selectedKey, ",");
        List<Long> rawContactIds = new ArrayList<>();
        ContentResolver resolver = getContentResolver();
        try (Cursor cursor = resolver.query(RawContacts.CONTENT_URI,
                new String[] {RawContacts._ID},
                RawContacts.CONTACT_ID + " IN ("
                        + TextUtils.join(",", Collections.nCopies(contactIds.length, "?")) + ")",
                contactIds, RawContacts._ID)) {
            while (cursor != null && cursor.moveToNext()) {
                rawContactIds.add(cursor.getLong(0));
            }
        }
        if (rawContactIds.size() < 2) {
            AppLog.e(TAG, "Nothing to join for key %s", selectedKey);
            return null;
        }
        for (int i = 0; i < rawContactIds.size(); i++) {
            for (int j = i + 1; j < rawContactIds.size(); j++) {
                ContentValues values = new ContentValues();
                values.put(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER);
                values.put(AggregationExceptions.RAW_CONTACT_ID1, rawContactIds.get(i));
                values.put(AggregationExceptions.RAW_CONTACT_ID2, rawContactIds.get(j));
                resolver.update(AggregationExceptions.CONTENT_URI, values, null, null);
            }
        }
        try (Cursor cursor = resolver.query(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactIds.get(0)),
                new String[] {RawContacts.CONTACT_ID}, null, null, null)) {
            return cursor != null && cursor.moveToFirst()
                    ? ContentUris.withAppendedId(Contacts.CONTENT_URI, cursor.getLong(0)) : null;
        }
    }
}
