/*
 * Reads the phone, email, structured name and nickname data rows of filtered contacts off the main
 * thread, folds consecutive rows with one contact id into a Contact, and indexes each Contact
 * under its normalized keys. Every key shared by two or more contacts becomes a DuplicateSet, each
 * contact is claimed by at most one set, and sets whose sorted key is stored as dismissed or
 * linked are left out. Those two key sets live in default shared preferences: static helpers let
 * the list adapter record them, and each load first waits for pending linked sets to clear.
 */
package com.android.contactsbind.duplicates;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.android.contacts.common.FilterDefaults;
import com.android.contacts.common.list.ContactListFilterUtils;
import com.android.contacts.common.preference.ContactsPreferences;
import com.android.contacts.common.util.DuplicatesCountUtils;
import com.garrobex.common.log.AppLog;
import com.garrobex.profile.ProfileHelper;
import com.garrobex.provider.ContactUriUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Task for loading duplicate contacts
 *
 */
public class DuplicatesLoadTask extends AsyncTask {

    private static final String TAG = "FindDuplicatesTask";
    public static final String FILTER_KEY = "filter.dismissSet";
    public static final String LINKED_KEY = "filter.linkedSet";
    /**
     * Columns are read by position in findDuplicates: 0 contact id, 1 display name, 2 alternative
     * name, 3 mime type, 4 value, 5 account name, 6 account type, 7 photo id, 8 lookup key, 9
     * profile_id, 10 unified_id.
     */
    static final String[] PROJECTION = {Data.CONTACT_ID, Contacts.DISPLAY_NAME, Contacts.DISPLAY_NAME_ALTERNATIVE,
    Data.MIMETYPE, Data.DATA1, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE,
    Contacts.PHOTO_ID, Contacts.LOOKUP_KEY, "profile_id", "unified_id"};
    /**
     * Each index maps a normalized key to the keys of the contacts that have it, and contactsByKey
     * turns those keys back into Contact objects.
     */
    Map<String,Set<String>> nameIndex = new HashMap<>();
    Map<String,Set<String>> emailIndex = new HashMap<>();
    Map<String,Set<String>> phoneIndex = new HashMap<>();
    Map<String,Contact> contactsByKey = new HashMap<>();
    private Context mContext;

    public DuplicatesLoadTask(Context context) {
        mContext = context;
    }

    /**
     * getPhoneNumbers() feeds nameIndex, getNormalizedNameKeys() feeds emailIndex and
     * getNormalizedEmailKeys() feeds phoneIndex. buildDuplicateSets labels the sets from these
     * maps NAME, EMAIL and PHONE respectively.
     */
    void indexContact(Contact contact) {
        String contactKey = contact.getKey();
        contactsByKey.put(contactKey, contact);

        for (String phone : contact.getPhoneNumbers()) {
            addToIndex(nameIndex, phone, contactKey);
        }
        for (String nameKey : contact.getNormalizedNameKeys()) {
            addToIndex(emailIndex, nameKey, contactKey);
        }
        for (String emailKey : contact.getNormalizedEmailKeys()) {
            addToIndex(phoneIndex, emailKey, contactKey);
        }
    }

    /**
     * A contact listing the same value twice is stored once under that key, so it can never form a
     * duplicate with itself.
     */
    void addToIndex(Map<String,Set<String>> index, String normalizedKey, String contactKey) {
        Set<String> others = index.get(normalizedKey);
        if (others == null) {
            others = new HashSet<>();
            index.put(normalizedKey, others);
        }
        others.add(contactKey);
    }

    /**
     * Returns a mutable copy of the stored set, or a new empty set when none is stored.
     */
    Set<String> getStoredSet(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Set<String> keys = prefs.getStringSet(key, null);
        if (keys == null) {
            // Utilizing zero-length set so we don't need to be doing null checks all the time
            keys = new HashSet<>(0);
        } else {
            // The set returned by SharedPreferences must not be modified
            keys = new HashSet<>(keys);
        }
        return keys;
    }

    /**
     * Copies the stored set, adds the sorted key and writes the set back with apply(), which saves
     * asynchronously.
     */
    static void addToStoredSet(String key, DuplicateSet duplicateSet, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> keys = prefs.getStringSet(key, null);
        if (keys == null) {
            keys = new HashSet<>(1);
        } else {
            keys = new HashSet<>(keys);
        }
        keys.add(duplicateSet.getSortedKey());
        prefs.edit().putStringSet(key, keys).apply();
    }

    /**
     * Here key is a set's sorted key rather than a preference name; this method always reads and
     * writes LINKED_KEY.
     */
    public static void removeFromStoredSet(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> keys = prefs.getStringSet(LINKED_KEY, null);
        if (keys == null) {
            keys = new HashSet<>(1);
        } else {
            keys = new HashSet<>(keys);
        }
        keys.remove(key);
        prefs.edit().putStringSet(LINKED_KEY, keys).apply();
    }

    public void clearLinkedSet() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.edit().remove(LINKED_KEY).apply();
    }

    /**
     * Runs the indexes in the fixed order nameIndex, emailIndex, phoneIndex, sharing one accounted
     * set so that contacts claimed earlier are dropped from later matches. If A and B share a
     * nameIndex key and B and C share an emailIndex key, only {A, B} is reported, because {C}
     * alone is too small.
     */
    List<DuplicateSet> buildDuplicateSets() {
        Set<String> chosenKeys = new HashSet<>();
        List<DuplicateSet> found = new ArrayList<>();

        Set<String> filterKeys = getStoredSet(FILTER_KEY);
        filterKeys.addAll(getStoredSet(LINKED_KEY));

        collectSets(nameIndex, chosenKeys, found, DuplicateReason.NAME, filterKeys);
        collectSets(emailIndex, chosenKeys, found, DuplicateReason.EMAIL, filterKeys);
        collectSets(phoneIndex, chosenKeys, found, DuplicateReason.PHONE, filterKeys);

        Collections.sort(found);
        DuplicatesCountUtils.setDuplicateCount(mContext, found.size());

        return found;
    }

    /**
     * It edits the index's own sets and clears the index afterwards, so the indexes must be
     * refilled before another build. HashMap order decides which entry claims a contact that
     * appears under two keys of the same index.
     */
    void collectSets(Map<String,Set<String>> index, Set<String> accounted,
                     List<DuplicateSet> found, DuplicateReason reason, Set<String> filters) {
        for (Set<String> matches : index.values()) {
            if (matches.size() > 1) {
                matches.removeAll(accounted);
                if (matches.size() > 1) {
                    accounted.addAll(matches);
                    addSetIfNew(found, matches, reason, filters);
                }
            }
        }
        index.clear();
    }

    /**
     * Keeps only the first contact seen for each non-null unified id, and always keeps contacts
     * without one. Keys {a, b, c} with unified ids u, u and null yield two contacts, so the set is
     * added unless its sorted key is filtered. Every key here came from indexContact, so
     * contactsByKey always holds it.
     */
    void addSetIfNew(List<DuplicateSet> duplicateSets, Set<String> matches,
                     DuplicateReason reason, Set<String> filterKeys) {
        DuplicateSet potential = new DuplicateSet(matches.size(), reason);
        // Only one contact per unified id is added to the set
        Set<Object> unifiedIds = new HashSet<>(matches.size());
        for (String key : matches) {
            Contact contact = contactsByKey.get(key);
            if (contact.getUnifiedId() == null || !unifiedIds.contains(contact.getUnifiedId())) {
                if (contact.getUnifiedId() != null) {
                    unifiedIds.add(contact.getUnifiedId());
                }
                potential.addContact(contact);
            }
        }
        // Final sanity check for dupe
        if (potential.size() > 1 && !filterKeys.contains(potential.getSortedKey())) {
            duplicateSets.add(potential);
        }
    }

    /**
     * Returns null when the query yields no cursor, and an empty list when anything throws.
     */
    protected List<DuplicateSet> findDuplicates(Void... params) {
        List<DuplicateSet> duplicateSets;

        // Sanity check to resolve any sets that are still attempting to merge
        Set<String> linkedSet = getStoredSet(LINKED_KEY);
        int linkedLength = Integer.MAX_VALUE; // Just to engage the loop at least once
        int waitCount = 0;
        // Polls while the linked set is non-empty and has shrunk since the last look, sleeping 500
        // ms per pending set. With 3 pending it sleeps 1.5 s; with 2 left it sleeps 1 s; if 2
        // still remain, the loop ends and those keys are purged below.
        while (!linkedSet.isEmpty() && linkedSet.size() < linkedLength) {
            linkedLength = linkedSet.size();
            AppLog.info(TAG, "Waiting for %s duplicate sets to merge", linkedSet.size());
            try {
                Thread.sleep(linkedSet.size() * 500);
            } catch (InterruptedException e) {
                /* ignore */
            }
            linkedSet = getStoredSet(LINKED_KEY);
            waitCount++;
        }
        if (!linkedSet.isEmpty()) {
            AppLog.warn(TAG, "Purging %s duplicate sets tracked to merge. Something wrong in merge process?",
                    linkedSet.size());
            clearLinkedSet();
        }

        AppLog.info(TAG, "Searching for duplicates ...");
        Uri uri = ContactUriUtils.adjustUri(Data.CONTENT_URI);
        ContactsPreferences contactsPreferences = new ContactsPreferences(mContext);
        uri = ContactListFilterUtils.applyFilter(contactsPreferences, uri, FilterDefaults.get(), Data.CONTACT_ID);

        try (Cursor c = mContext.getContentResolver().query(uri, PROJECTION,
                mimeTypeSelection(),
                null,
                String.format("%s, %s", RawContacts.ACCOUNT_NAME, Data.CONTACT_ID))) {
            if (c == null) {
                duplicateSets = null;
            } else {
                long lastId = -1;
                Contact contact = null;
                final long currentProfileId = ProfileHelper.getCurrentProfile(mContext).profileId;
                while (c.moveToNext()) {
                    final String accountType = c.getString(6);
                    final long rowProfileId = c.getLong(9);
                    // SIM rows from another profile are skipped before grouping, so they never
                    // change lastId.
                    if ("com.android.sim".equals(accountType) && rowProfileId != currentProfileId) {
                        // Skip this SIM contact because it is in the other profile
                        continue;
                    }
                    long id = c.getLong(0);
                    //Primary contact change. index the current record and
                    //construct a new one.
                    if (contact != null && id != lastId) {
                        indexContact(contact);
                        contact = null;
                    }
                    lastId = id;
                    if (contact == null) {
                        contact = new Contact();
                    }
                    // These fields are overwritten by every row of the group, so the values from
                    // the last row remain.
                    contact.setId(id);
                    contact.displayName = c.getString(1);
                    contact.sortKey = c.getString(2);
                    String mimeType = c.getString(3);
                    contact.accountName = c.getString(5);
                    contact.accountType = accountType;
                    contact.photoId = c.getLong(7);
                    contact.lookupKey = c.getString(8);
                    contact.setProfileId(rowProfileId);
                    contact.setUnifiedId(c.getString(10));
                    String value = c.getString(4);
                    // A row with an empty value has already updated the fields above but adds no
                    // key.
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    // As written, phone rows go to addEmailKey and email rows to addNameKey, while
                    // nickname and structured name values go to secondaryPhone and primaryPhone.
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.addEmailKey(value);
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.addNameKey(value);
                    }
                    if (Nickname.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.secondaryPhone = value;
                    } else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                        contact.primaryPhone = value;
                    }
                }
                // The last group has no following id change to trigger indexing, so it is indexed
                // here.
                if (contact != null) {
                    indexContact(contact);
                }
                duplicateSets = buildDuplicateSets();
            }
        } catch (Exception e) {
            AppLog.warn(TAG, "Failed to find duplicates:", e);
            duplicateSets = new ArrayList<>(0);
        }

        return duplicateSets;
    }

    /**
     * The four mime type values are inlined as literals, so the query needs no selection
     * arguments.
     */
    private String mimeTypeSelection() {
        return String.format("%s IN ('%s', '%s', '%s', '%s')",
                Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
                StructuredName.CONTENT_ITEM_TYPE, Nickname.CONTENT_ITEM_TYPE);
    }
    /**
     * The arguments are ignored; the result is passed to onPostExecute, which the list adapter
     * overrides.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        return findDuplicates();
    }
}
