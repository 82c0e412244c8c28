/*
 * Copies every raw contact of one account into one or more other accounts. copyRequest packs the
 * source and targets into a Bundle under two keys, and handleResult unpacks it, runs the copy and
 * toasts the count. The copy reads the source's raw contact ids, then reads each one's data rows.
 * For each target it queues an insert of a new raw contact followed by inserts of all its data
 * rows. The whole queue is then applied as one batch.
 */
package com.android.contacts.utils.settings;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.Toast;

import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.common.util.FilterCountUtils;
import com.garrobex.common.log.AppLog;
import com.garrobex.contacts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies what a settings sub-screen returned: a copy of one account's contacts into others.
 */
public final class SettingsResultHandler {
    private static final String TAG = "SettingsResultHandler";
    private static final String KEY_SOURCE = "copy_source";
    private static final String KEY_TARGETS = "copy_targets";
    /**
     * The columns copied from each data row. _ID and RAW_CONTACT_ID are left out, so the inserts
     * get new ids and are tied to the new raw contact by back reference.
     */
    private static final String[] DATA_COLUMNS = {Data.MIMETYPE, Data.IS_PRIMARY,
            Data.IS_SUPER_PRIMARY, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5,
            Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11, Data.DATA12,
            Data.DATA13, Data.DATA14, Data.DATA15};

    private SettingsResultHandler() {
    }

    public static Bundle copyRequest(AccountWithDataSet source, ArrayList<AccountWithDataSet> targets) {
        final Bundle result = new Bundle();
        result.putParcelable(KEY_SOURCE, source);
        result.putParcelableArrayList(KEY_TARGETS, targets);
        return result;
    }

    /** Copies the source's contacts into each target and tells the user how many were copied. */
    public static void handleResult(Activity activity, Bundle result) {
        final AccountWithDataSet source = result.getParcelable(KEY_SOURCE);
        final List<AccountWithDataSet> targets = result.getParcelableArrayList(KEY_TARGETS);
        // A missing source, or a missing or empty target list, ends quietly with no toast.
        if (source == null || targets == null || targets.isEmpty()) {
            return;
        }
        int copied = 0;
        // If the batch fails, the error is logged, copied stays 0, and the toast reports 0.
        try {
            copied = copyContacts(activity, source, targets);
        } catch (RemoteException | OperationApplicationException e) {
            AppLog.error(TAG, e, "Copy from %s failed", source.name);
        }
        Toast.makeText(activity, activity.getString(R.string.copy_contacts_done, copied),
                Toast.LENGTH_SHORT).show();
    }

    private static int copyContacts(Context context, AccountWithDataSet source,
            List<AccountWithDataSet> targets) throws RemoteException, OperationApplicationException {
        final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        int copied = 0;
        try (Cursor rawContacts = context.getContentResolver().query(RawContacts.CONTENT_URI,
                new String[] {RawContacts._ID},
                FilterCountUtils.rawContactsSelection(source.name, source.type),
                FilterCountUtils.rawContactsSelectionArgs(source.name, source.type), null)) {
            // A null cursor is treated as no raw contacts, which leaves the batch empty.
            while (rawContacts != null && rawContacts.moveToNext()) {
                final List<ContentValues> rows = readData(context, rawContacts.getLong(0));
                for (AccountWithDataSet target : targets) {
                    // back is the index the raw contact insert will take in ops, and its data
                    // inserts refer to it to get the new id when the batch runs. For example, with
                    // 5 operations already queued, the insert sits at index 5 and its data rows
                    // use back reference 5.
                    final int back = ops.size();
                    ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                            .withValue(RawContacts.ACCOUNT_NAME, target.name)
                            .withValue(RawContacts.ACCOUNT_TYPE, target.type)
                            .withValue(RawContacts.DATA_SET, target.dataSet).build());
                    for (ContentValues row : rows) {
                        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                                .withValues(row).withValueBackReference(Data.RAW_CONTACT_ID, back)
                                .build());
                    }
                    // Counts one per source contact per target: 10 contacts copied into 2 targets
                    // gives 20.
                    copied++;
                }
            }
        }
        // Everything goes in one applyBatch after the cursor is read, so every back reference
        // points inside the same batch.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        return copied;
    }

    private static List<ContentValues> readData(Context context, long rawContactId) {
        final List<ContentValues> rows = new ArrayList<>();
        try (Cursor data = context.getContentResolver().query(Data.CONTENT_URI, DATA_COLUMNS,
                Data.RAW_CONTACT_ID + "=?", new String[] {String.valueOf(rawContactId)}, null)) {
            while (data != null && data.moveToNext()) {
                final ContentValues row = new ContentValues();
                // Copies each DATA_COLUMNS value into the row by column name, ready for
                // withValues.
                DatabaseUtils.cursorRowToContentValues(data, row);
                rows.add(row);
            }
        }
        return rows;
    }
}
