/*
 * Gathers a raw contact's own row and its data rows, each a ValuesDelta, and turns the edits into
 * ContentProviderOperations. Rows are grouped by mimetype in the order they were first added.
 * Removing a row drops it when it is new and marks it deleted when it came from the provider.
 * buildDiff appends the raw contact's insert and then one operation per changed data row. A new
 * data row gets a back reference to that insert when the raw contact has no id yet.
 */
package com.android.contacts.common.model;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A raw contact being edited: its own row and its data rows, grouped by mimetype, each as a
 * ValuesDelta. buildDiff turns the changes into provider operations.
 */
public class RawContactDelta {
    private final ValuesDelta values;
    /**
     * LinkedHashMap keeps mimetypes in first-added order, so buildDiff and getContentValues always
     * walk rows in the same order.
     */
    private final LinkedHashMap<String, ArrayList<ValuesDelta>> entries = new LinkedHashMap<>();

    public RawContactDelta(ValuesDelta values) {
        this.values = values;
    }

    /** The raw contact's own row (account name, type, data set, id). */
    public ValuesDelta getValues() {
        return values;
    }

    public ValuesDelta addEntry(ValuesDelta entry) {
        // Rows are filed under the mimetype they have when added; changing a row's mimetype later
        // does not move it.
        ArrayList<ValuesDelta> list = entries.get(entry.getMimetype());
        if (list == null) {
            list = new ArrayList<>();
            entries.put(entry.getMimetype(), list);
        }
        list.add(entry);
        return entry;
    }

    /** The rows of one mimetype, deleted ones included; empty when there are none. */
    public ArrayList<ValuesDelta> getMimeEntries(String mimetype) {
        ArrayList<ValuesDelta> list = entries.get(mimetype);
        // The empty list is not stored, so adding to it adds nothing to this delta.
        return list != null ? list : new ArrayList<ValuesDelta>();
    }

    /** A new row is dropped; a row read from the provider is marked deleted. */
    public void removeEntry(ValuesDelta entry) {
        // A new row never reached the provider, so there is nothing to delete and it is simply
        // taken out of its list.
        if (entry.isInsert()) {
            getMimeEntries(entry.getMimetype()).remove(entry);
        } else {
            entry.markDeleted();
        }
    }

    /** The data rows as they now stand, deleted rows left out. */
    public ArrayList<ContentValues> getContentValues() {
        ArrayList<ContentValues> list = new ArrayList<>();
        for (ArrayList<ValuesDelta> rows : entries.values()) {
            for (ValuesDelta row : rows) {
                if (!row.isDelete()) {
                    list.add(row.getCompleteValues());
                }
            }
        }
        return list;
    }

    /**
     * Adds the operations that write this raw contact: its insert when it is new, then an insert,
     * update or delete for each changed data row. A row whose main value (data1) is empty is not
     * written, and an existing row emptied by the user is deleted.
     */
    public void buildDiff(ArrayList<ContentProviderOperation> ops, Uri rawContactsUri, Uri dataUri) {
        // The position the raw contact's insert will take, used by back references from new data
        // rows. For example, with 3 operations already in ops, the insert lands at index 3 and
        // each new data row points at 3.
        int rawContactIndex = ops.size();
        // Null for a raw contact not yet in the provider.
        Long rawContactId = values.getId();
        if (values.isInsert()) {
            ops.add(ContentProviderOperation.newInsert(rawContactsUri)
                    .withValues(values.getAfter()).build());
        }
        for (ArrayList<ValuesDelta> rows : entries.values()) {
            for (ValuesDelta row : rows) {
                boolean empty = TextUtils.isEmpty(row.getAsString(Data.DATA1));
                if (row.isInsert()) {
                    // A new row that was removed or has no data1 produces no operation.
                    if (row.isDelete() || empty) {
                        continue;
                    }
                    ContentProviderOperation.Builder insert = ContentProviderOperation
                            .newInsert(dataUri).withValues(row.getAfter());
                    if (rawContactId == null) {
                        // The provider fills in the raw contact id from the result of the
                        // operation at rawContactIndex.
                        insert.withValueBackReference(Data.RAW_CONTACT_ID, rawContactIndex);
                    } else {
                        insert.withValue(Data.RAW_CONTACT_ID, rawContactId);
                    }
                    ops.add(insert.build());
                } else if (row.isDelete() || (empty && row.isUpdate())) {
                    ops.add(ContentProviderOperation.newDelete(
                            ContentUris.withAppendedId(dataUri, row.getId())).build());
                } else if (row.isUpdate()) {
                    ops.add(ContentProviderOperation.newUpdate(
                            ContentUris.withAppendedId(dataUri, row.getId()))
                            .withValues(row.getAfter()).build());
                }
            }
        }
    }
}
