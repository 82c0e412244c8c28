/*
 * Edits one raw contact through a RawContactDelta. Loaded rows enter it through
 * ValuesDelta.fromBefore and new rows through fromAfter. onCreate builds the delta. rebindEditors
 * renders it as EditText fields, and each field's TextWatcher writes straight into its row.
 * hasChanges and save turn the delta into provider operations with buildDiff. save needs a delta,
 * so it must run only after onCreate has found or created one. After writing, save resolves the
 * aggregate contact that owns the raw contact and reports a newly created one to telemetry.
 */
package com.android.contacts.editor;

import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.contacts.common.model.RawContactDelta;
import com.android.contacts.common.model.ValuesDelta;
import com.android.contacts.common.model.account.AccountWithDataSet;
import com.android.contacts.common.telemetry.ContactsTelemetry;
import com.garrobex.common.log.AppLog;
import com.garrobex.contacts.R;
import com.garrobex.profile.ProfileHelper;

import java.util.ArrayList;

/**
 * The contact editor: one raw contact, held as a RawContactDelta, shown as one text field per data
 * row of the kinds below. A new contact (ACTION_INSERT, or the local profile with
 * "newLocalProfile") starts empty; ACTION_EDIT loads the first raw contact of the contact that the
 * lookup URI names. The fragment is retained, so the delta and its edits survive recreation.
 */
public class ContactEditorFragment extends Fragment {
    private static final String TAG = "ContactEditorFragment";

    /** The kinds shown, in order: mimetype, the column edited, its hint, input type, new row type. */
    private static final String[] MIMETYPES = {StructuredName.CONTENT_ITEM_TYPE,
            Organization.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
            StructuredPostal.CONTENT_ITEM_TYPE, Website.CONTENT_ITEM_TYPE};
    /**
     * All five arrays are indexed by the same kind number; adding a kind means adding an entry to
     * each at the same index, or rebindEditors indexes past the end.
     */
    private static final String[] COLUMNS = {StructuredName.DISPLAY_NAME, Organization.COMPANY,
            Phone.NUMBER, Email.ADDRESS, StructuredPostal.FORMATTED_ADDRESS, Website.URL};
    private static final int[] HINTS = {R.string.editor_name, R.string.editor_company,
            R.string.editor_phone, R.string.editor_email, R.string.editor_address,
            R.string.editor_website};
    private static final int[] INPUT_TYPES = {
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
            InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_PHONE,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI};
    /**
     * 0 means no DATA2 is written; for StructuredName, DATA2 holds the given name, not a type, so
     * no type number may go there.
     */
    private static final int[] NEW_TYPES = {0, Organization.TYPE_WORK, Phone.TYPE_MOBILE,
            Email.TYPE_HOME, StructuredPostal.TYPE_HOME, Website.TYPE_HOMEPAGE};

    /**
     * Built once in onCreate; null only when an edited contact was not found.
     */
    private RawContactDelta state;
    /**
     * True only for a new local profile; it keeps the default account off and makes save insert
     * under the profile raw-contacts URI.
     */
    private boolean isProfile;
    /**
     * Set in each onCreateView; while it is null, rebindEditors does nothing.
     */
    private LinearLayout editors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because onCreate is not run again on recreation, the typed edits held in state are not
        // replaced by a fresh load.
        setRetainInstance(true);
        Intent intent = getActivity().getIntent();
        // Any other action, including none at all, starts a new contact.
        if (Intent.ACTION_EDIT.equals(intent.getAction())) {
            state = load(getActivity().getContentResolver(), intent.getData());
        } else {
            isProfile = intent.getBooleanExtra("newLocalProfile", false);
            // A new contact, the local profile aside, goes to the default account when one is set.
            ContentValues values = new ContentValues();
            AccountWithDataSet account =
                    DefaultAccountManager.getInstance(getActivity()).getDefaultAccount();
            // With no default account, or for the profile, values stay empty and the new raw
            // contact carries no account columns.
            if (account != null && !isProfile) {
                values.put(RawContacts.ACCOUNT_NAME, account.name);
                values.put(RawContacts.ACCOUNT_TYPE, account.type);
                values.put(RawContacts.DATA_SET, account.dataSet);
            }
            // A raw contact built only from after-values has no id and counts as an insert, which
            // hasChanges and save rely on.
            state = new RawContactDelta(ValuesDelta.fromAfter(values));
        }
    }

    /**
     * The first raw contact of the contact named by the URI, with its data rows; null when the
     * contact is not there.
     */
    private static RawContactDelta load(ContentResolver resolver, Uri lookupUri) {
        // Three queries in sequence: the contact id from the lookup URI, then that contact's first
        // raw contact, then its data rows.
        Long contactId = null;
        // Only this first query catches failures; a failure is logged and treated like a missing
        // contact.
        try (Cursor cursor = resolver.query(lookupUri, new String[] {Contacts._ID},
                null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            AppLog.error(TAG, e, "Cannot look up %s", lookupUri);
        }
        if (contactId == null) {
            return null;
        }
        RawContactDelta delta = null;
        // Ordering by _ID and reading one row picks the smallest raw contact id when the contact
        // joins several; the others are neither loaded nor edited.
        try (Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID,
                        RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE, RawContacts.DATA_SET},
                RawContacts.CONTACT_ID + "=?", new String[] {String.valueOf(contactId)},
                RawContacts._ID)) {
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                // Columns are copied by name, so the before-values hold the row's _ID, account
                // name, account type and data set.
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                delta = new RawContactDelta(ValuesDelta.fromBefore(values));
            }
        }
        if (delta == null) {
            return null;
        }
        // Every edited column is DATA1 of its kind, so DATA1 to DATA3 hold the value with its
        // neighbouring columns; higher data columns are not read.
        try (Cursor cursor = resolver.query(Data.CONTENT_URI, new String[] {Data._ID,
                        Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3},
                Data.RAW_CONTACT_ID + "=?", new String[] {String.valueOf(delta.getValues().getId())},
                Data._ID)) {
            // Rows of every mimetype are added, including kinds with no field here; those pass
            // through the delta unchanged.
            while (cursor != null && cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                delta.addEntry(ValuesDelta.fromBefore(values));
            }
        }
        return delta;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_editor_fragment, container, false);
        editors = view.findViewById(R.id.editors);
        // The first bind happens here because rebindEditors returns early while editors is null; a
        // recreated view rebinds the retained state.
        rebindEditors();
        return view;
    }

    /** The raw contact being edited; null when the contact to edit was not found. */
    public RawContactDelta getCurrentRawContactDelta() {
        return state;
    }

    /**
     * Shows the delta again: a field per row of each kind, and one empty field for a kind that
     * has no row. Empty new rows are dropped where the kind has other rows.
     */
    public void rebindEditors() {
        if (editors == null || state == null) {
            return;
        }
        // Fields are rebuilt from scratch each time; their text comes from the delta, so nothing
        // typed is lost.
        editors.removeAllViews();
        for (int kind = 0; kind < MIMETYPES.length; kind++) {
            ArrayList<ValuesDelta> rows = state.getMimeEntries(MIMETYPES[kind]);
            ArrayList<ValuesDelta> shown = new ArrayList<>();
            // Loaded rows are shown even when empty; only inserted rows need a value. Example: a
            // phone kind with a loaded "555" row and an empty inserted row shows only "555", and
            // the next loop removes the empty one.
            for (ValuesDelta row : rows) {
                if (!row.isDelete() && !(row.isInsert()
                        && TextUtils.isEmpty(row.getAsString(COLUMNS[kind])))) {
                    shown.add(row);
                }
            }
            // The loop walks a copy, so removeEntry cannot change the list being iterated, even if
            // rows is the delta's own list.
            for (ValuesDelta row : new ArrayList<>(rows)) {
                // Deleted loaded rows stay in the delta so that save still deletes them; only
                // unsaved inserts are dropped.
                if (!shown.contains(row) && row.isInsert()) {
                    state.removeEntry(row);
                }
            }
            // Example: a new contact's email kind gets one inserted row with the email mimetype
            // and DATA2 set to TYPE_HOME. If it stays empty, the next rebind drops it and adds a
            // fresh one.
            if (shown.isEmpty()) {
                ContentValues values = new ContentValues();
                values.put(Data.MIMETYPE, MIMETYPES[kind]);
                if (NEW_TYPES[kind] != 0) {
                    values.put(Data.DATA2, NEW_TYPES[kind]);
                }
                // The entry that addEntry returns is the one bound to the field, so typing writes
                // into the delta's own row.
                shown.add(state.addEntry(ValuesDelta.fromAfter(values)));
            }
            for (ValuesDelta row : shown) {
                editors.addView(createField(row, COLUMNS[kind], HINTS[kind], INPUT_TYPES[kind]));
            }
        }
    }

    private EditText createField(final ValuesDelta row, final String column, int hint,
            int inputType) {
        EditText field = new EditText(getActivity());
        field.setHint(hint);
        field.setInputType(inputType);
        // The text is set before the listener is attached, so the initial value is not written
        // back into the row as an edit.
        field.setText(row.getAsString(column));
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change writes the whole text into the column untrimmed; clearing a field
                // stores an empty string.
                row.put(column, s.toString());
            }
        });
        return field;
    }

    /** Whether save would write anything: a new contact with nothing typed has no change. */
    public boolean hasChanges() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        state.buildDiff(ops, RawContacts.CONTENT_URI, Data.CONTENT_URI);
        // For a new contact the raw contact's own insert is counted as one operation, so more than
        // one means something was typed. Example: a new contact with a phone typed gives 2
        // operations, and 2 > 1. For an existing contact, any operation counts.
        return ops.size() > (state.getValues().isInsert() ? 1 : 0);
    }

    /**
     * Writes the changes to the provider. Returns the saved contact's URI, Uri.EMPTY when a new
     * contact has nothing to write, or null when the provider refused the changes.
     */
    public Uri save() {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // Only the raw-contact insert goes to the profile URI; data rows use Data.CONTENT_URI
        // either way.
        state.buildDiff(ops, isProfile ? Profile.CONTENT_RAW_CONTACTS_URI : RawContacts.CONTENT_URI,
                Data.CONTENT_URI);
        Long rawContactId = state.getValues().getId();
        // The same rule as hasChanges, keyed on the missing id: nothing is sent to the provider.
        if (rawContactId == null && ops.size() <= 1) {
            return Uri.EMPTY;
        }
        ContentResolver resolver = getActivity().getContentResolver();
        try {
            // An existing contact with no changes skips applyBatch but still has its contact URI
            // resolved below.
            ContentProviderResult[] results = ops.isEmpty() ? new ContentProviderResult[0]
                    : resolver.applyBatch(ContactsContract.AUTHORITY, ops);
            if (rawContactId == null) {
                // results[0] is taken as the raw-contact insert; parseId reads the last path
                // segment of its URI as the new id.
                rawContactId = ContentUris.parseId(results[0].uri);
            }
        } catch (Exception e) {
            // The delta keeps its edits after a failure, so save can be called again.
            AppLog.error(TAG, e, "Cannot save the contact");
            return null;
        }
        Uri contactUri = null;
        // CONTACT_ID is read back from the provider, which assigns it; the delta does not hold it.
        try (Cursor cursor = resolver.query(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
                new String[] {RawContacts.CONTACT_ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, cursor.getLong(0));
            }
        }
        // isInsert still reflects the state before saving, since the delta is not rebuilt after
        // applyBatch, so only newly created contacts are logged.
        if (contactUri != null && state.getValues().isInsert()) {
            ContactsTelemetry.logContactAdded(getActivity().getApplicationContext(),
                    ProfileHelper.getCurrentProfile(getActivity()).profileId,
                    contactUri.hashCode(), ContactsTelemetry.hashRawContact(state), state);
        }
        return contactUri;
    }
}
