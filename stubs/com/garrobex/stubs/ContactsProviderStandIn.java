// Stand-in for the phone's Contacts provider (authority com.android.contacts), over SQLite.
package com.garrobex.stubs;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Directory;
import android.provider.ContactsContract.DisplayNameSources;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Raw contacts, their data rows, groups, directories and aggregation exceptions are tables; the
 * aggregated contacts are rebuilt from them after each write: one contact per set of raw contacts
 * joined by TYPE_KEEP_TOGETHER exceptions, named after its best-named raw contact.
 */
public class ContactsProviderStandIn extends ContentProvider {
    private static final String NAME = StructuredName.CONTENT_ITEM_TYPE;
    private static final String NICKNAME = Nickname.CONTENT_ITEM_TYPE;
    private static final String ORGANIZATION = Organization.CONTENT_ITEM_TYPE;
    private static final String PHONE = Phone.CONTENT_ITEM_TYPE;
    private static final String EMAIL = Email.CONTENT_ITEM_TYPE;
    private static final String SIP = SipAddress.CONTENT_ITEM_TYPE;
    private static final String MEMBER = GroupMembership.CONTENT_ITEM_TYPE;

    private static final int CONTACTS = 1, CONTACTS_ID = 2, CONTACTS_FILTER = 3, CONTACTS_LOOKUP = 4,
            CONTACTS_ID_ENTITIES = 5, CONTACTS_LOOKUP_ENTITIES = 6, RAW_CONTACTS = 10,
            RAW_CONTACTS_ID = 11, RAW_CONTACTS_ID_DATA = 12, DATA = 20, DATA_ID = 21, PHONES = 22,
            PHONES_FILTER = 23, EMAILS = 24, EMAILS_FILTER = 25, CONTACTABLES = 26,
            CONTACTABLES_FILTER = 27, CALLABLES = 28, CALLABLES_FILTER = 29, GROUPS = 30,
            GROUPS_ID = 31, GROUPS_SUMMARY = 32, DIRECTORIES = 40, DIRECTORIES_ID = 41,
            AGGREGATION_EXCEPTIONS = 50, PROFILE = 60, PROFILE_ENTITIES = 61, PROFILE_DATA = 62,
            PROFILE_RAW_CONTACTS = 63;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        String a = ContactsContract.AUTHORITY;
        MATCHER.addURI(a, "contacts", CONTACTS);
        MATCHER.addURI(a, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(a, "contacts/#/entities", CONTACTS_ID_ENTITIES);
        MATCHER.addURI(a, "contacts/filter", CONTACTS_FILTER);
        MATCHER.addURI(a, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(a, "contacts/lookup/*", CONTACTS_LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/#", CONTACTS_LOOKUP);
        MATCHER.addURI(a, "contacts/lookup/*/entities", CONTACTS_LOOKUP_ENTITIES);
        MATCHER.addURI(a, "contacts/lookup/*/#/entities", CONTACTS_LOOKUP_ENTITIES);
        MATCHER.addURI(a, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(a, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(a, "raw_contacts/#/data", RAW_CONTACTS_ID_DATA);
        MATCHER.addURI(a, "data", DATA);
        MATCHER.addURI(a, "data/#", DATA_ID);
        MATCHER.addURI(a, "data/phones", PHONES);
        MATCHER.addURI(a, "data/phones/#", DATA_ID);
        MATCHER.addURI(a, "data/phones/filter", PHONES_FILTER);
        MATCHER.addURI(a, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(a, "data/emails", EMAILS);
        MATCHER.addURI(a, "data/emails/#", DATA_ID);
        MATCHER.addURI(a, "data/emails/filter", EMAILS_FILTER);
        MATCHER.addURI(a, "data/emails/filter/*", EMAILS_FILTER);
        MATCHER.addURI(a, "data/contactables", CONTACTABLES);
        MATCHER.addURI(a, "data/contactables/filter", CONTACTABLES_FILTER);
        MATCHER.addURI(a, "data/contactables/filter/*", CONTACTABLES_FILTER);
        MATCHER.addURI(a, "data/callables", CALLABLES);
        MATCHER.addURI(a, "data/callables/filter", CALLABLES_FILTER);
        MATCHER.addURI(a, "data/callables/filter/*", CALLABLES_FILTER);
        MATCHER.addURI(a, "groups", GROUPS);
        MATCHER.addURI(a, "groups/#", GROUPS_ID);
        MATCHER.addURI(a, "groups_summary", GROUPS_SUMMARY);
        MATCHER.addURI(a, "directories", DIRECTORIES);
        MATCHER.addURI(a, "directories/#", DIRECTORIES_ID);
        MATCHER.addURI(a, "aggregation_exceptions", AGGREGATION_EXCEPTIONS);
        MATCHER.addURI(a, "profile", PROFILE);
        MATCHER.addURI(a, "profile/entities", PROFILE_ENTITIES);
        MATCHER.addURI(a, "profile/data", PROFILE_DATA);
        MATCHER.addURI(a, "profile/raw_contacts", PROFILE_RAW_CONTACTS);
        MATCHER.addURI(a, "profile/raw_contacts/#", RAW_CONTACTS_ID);
    }

    /** ", data1, ..., data15, data_sync1, ..., data_sync4", each with the prefix and the type. */
    private static String dataColumns(String prefix, String type) {
        StringBuilder columns = new StringBuilder();
        for (int i = 1; i <= 19; i++) {
            columns.append(", ").append(prefix).append(i <= 15 ? "data" + i : "data_sync" + (i - 15))
                    .append(type);
        }
        return columns.toString();
    }

    /** The contact columns that data and entity rows carry as well. */
    private static final String CONTACT_COLUMNS = "c.lookup, c.display_name, c.display_name_alt,"
            + " c.display_name_source, c.phonetic_name, c.phonetic_name_style, c.sort_key,"
            + " c.sort_key_alt, c.photo_id, c.photo_file_id, c.photo_uri, c.photo_thumb_uri,"
            + " c.starred, c.pinned, c.custom_ringtone, c.send_to_voicemail, c.times_contacted,"
            + " c.last_time_contacted, c.has_phone_number, c.in_visible_group,"
            + " c.in_default_directory, c.is_user_profile, c.contact_presence,"
            + " c.contact_chat_capability, c.contact_status, c.contact_status_ts,"
            + " c.contact_status_res_package, c.contact_status_label, c.contact_status_icon,"
            + " c.profile_id, c.company, c.title, c.office";

    private static String ofContact(String aggregate, String column) {
        return "(SELECT " + aggregate + "(" + column + ") FROM raw_contacts r WHERE r.contact_id = c._id)";
    }

    /** A raw contact shows when it is in no group or in a visible one. */
    private static final String VISIBLE = "EXISTS (SELECT 1 FROM raw_contacts r WHERE r.contact_id = c._id"
            + " AND (NOT EXISTS (SELECT 1 FROM data m WHERE m.raw_contact_id = r._id"
            + " AND m.mimetype = '" + MEMBER + "')"
            + " OR EXISTS (SELECT 1 FROM data m JOIN contact_groups g ON g._id = m.data1"
            + " WHERE m.raw_contact_id = r._id AND m.mimetype = '" + MEMBER + "' AND g.group_visible = 1)))";

    private static final String[] SCHEMA = {
        "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, name_raw_contact_id INTEGER,"
                + " lookup TEXT, photo_id INTEGER)",
        "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " raw_contact_is_user_profile INTEGER NOT NULL DEFAULT 0, account_name TEXT,"
                + " account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
                + " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                + " aggregation_mode INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0,"
                + " pinned INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT,"
                + " send_to_voicemail INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
                + " last_time_contacted INTEGER, display_name TEXT COLLATE NOCASE,"
                + " display_name_alt TEXT COLLATE NOCASE, display_name_source INTEGER NOT NULL DEFAULT 0,"
                + " phonetic_name TEXT, phonetic_name_style INTEGER NOT NULL DEFAULT 0,"
                + " sort_key TEXT COLLATE NOCASE, sort_key_alt TEXT COLLATE NOCASE,"
                + " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
        "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                + " mimetype TEXT NOT NULL, is_primary INTEGER NOT NULL DEFAULT 0,"
                + " is_super_primary INTEGER NOT NULL DEFAULT 0, is_read_only INTEGER NOT NULL DEFAULT 0,"
                + " data_version INTEGER NOT NULL DEFAULT 0" + dataColumns("", " TEXT") + ")",
        "CREATE TABLE contact_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
                + " dirty INTEGER NOT NULL DEFAULT 0, title TEXT, title_res INTEGER, res_package TEXT,"
                + " notes TEXT, system_id TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
                + " group_visible INTEGER NOT NULL DEFAULT 1, should_sync INTEGER NOT NULL DEFAULT 1,"
                + " auto_add INTEGER NOT NULL DEFAULT 0, favorites INTEGER NOT NULL DEFAULT 0,"
                + " group_is_read_only INTEGER NOT NULL DEFAULT 0,"
                + " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
        "CREATE TABLE directories (_id INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT, authority TEXT,"
                + " typeResourceId INTEGER NOT NULL DEFAULT 0, displayName TEXT, accountType TEXT,"
                + " accountName TEXT, exportSupport INTEGER NOT NULL DEFAULT 0,"
                + " shortcutSupport INTEGER NOT NULL DEFAULT 0, photoSupport INTEGER NOT NULL DEFAULT 0)",
        "CREATE TABLE agg_exceptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL,"
                + " raw_contact_id1 INTEGER NOT NULL, raw_contact_id2 INTEGER NOT NULL,"
                + " UNIQUE (raw_contact_id1, raw_contact_id2))",
        "CREATE VIEW view_contacts AS SELECT c._id AS _id, c.lookup AS lookup,"
                + " c.name_raw_contact_id AS name_raw_contact_id, c.photo_id AS photo_id,"
                + " NULL AS photo_file_id, NULL AS photo_uri, NULL AS photo_thumb_uri,"
                + " n.display_name AS display_name, n.display_name_alt AS display_name_alt,"
                + " n.display_name_source AS display_name_source, n.phonetic_name AS phonetic_name,"
                + " n.phonetic_name_style AS phonetic_name_style, n.sort_key AS sort_key,"
                + " n.sort_key_alt AS sort_key_alt, n.account_name AS account_name,"
                + " n.account_type AS account_type, n.data_set AS data_set,"
                + " n.raw_contact_is_user_profile AS is_user_profile,"
                + " n.custom_ringtone AS custom_ringtone,"
                + " " + ofContact("MAX", "starred") + " AS starred,"
                + " " + ofContact("MAX", "pinned") + " AS pinned,"
                + " " + ofContact("MIN", "send_to_voicemail") + " AS send_to_voicemail,"
                + " " + ofContact("SUM", "times_contacted") + " AS times_contacted,"
                + " " + ofContact("MAX", "last_time_contacted") + " AS last_time_contacted,"
                + " EXISTS (SELECT 1 FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                + " WHERE r.contact_id = c._id AND d.mimetype = '" + PHONE + "') AS has_phone_number,"
                + " " + VISIBLE + " AS in_visible_group, " + VISIBLE + " AS in_default_directory,"
                + " NULL AS contact_presence, NULL AS contact_chat_capability, NULL AS contact_status,"
                + " NULL AS contact_status_ts, NULL AS contact_status_res_package,"
                + " NULL AS contact_status_label, NULL AS contact_status_icon,"
                + " 0 AS profile_id, NULL AS gal_search_status,"
                + " o.data1 AS company, o.data4 AS title, o.data9 AS office"
                + " FROM contacts c JOIN raw_contacts n ON n._id = c.name_raw_contact_id"
                + " LEFT JOIN data o ON o._id = (SELECT d._id FROM data d"
                + " JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.contact_id = c._id"
                + " AND d.mimetype = '" + ORGANIZATION + "' ORDER BY d.is_primary DESC, d._id LIMIT 1)",
        "CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
                + " r.account_type AS account_type, r.data_set AS data_set, r.sourceid AS sourceid,"
                + " r.raw_contact_is_user_profile AS raw_contact_is_user_profile, NULL AS unified_id, "
                + CONTACT_COLUMNS + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                + " JOIN view_contacts c ON c._id = r.contact_id",
        "CREATE VIEW view_entities AS SELECT r._id AS _id, r._id AS raw_contact_id,"
                + " r.contact_id AS contact_id, r.account_name, r.account_type, r.data_set, r.sourceid,"
                + " r.version, r.dirty, r.deleted, r.raw_contact_is_user_profile, d._id AS data_id,"
                + " d.mimetype, d.is_primary, d.is_super_primary, d.is_read_only, d.data_version"
                + dataColumns("d.", "") + ", " + CONTACT_COLUMNS + " FROM raw_contacts r"
                + " JOIN view_contacts c ON c._id = r.contact_id LEFT JOIN data d ON d.raw_contact_id = r._id",
        "CREATE VIEW view_groups AS SELECT g.*, 0 AS profile_id,"
                + " (SELECT COUNT(DISTINCT r.contact_id) FROM data m"
                + " JOIN raw_contacts r ON r._id = m.raw_contact_id"
                + " WHERE m.mimetype = '" + MEMBER + "' AND m.data1 = g._id) AS summ_count,"
                + " (SELECT COUNT(DISTINCT r.contact_id) FROM data m"
                + " JOIN raw_contacts r ON r._id = m.raw_contact_id"
                + " WHERE m.mimetype = '" + MEMBER + "' AND m.data1 = g._id AND EXISTS (SELECT 1 FROM data p"
                + " JOIN raw_contacts q ON q._id = p.raw_contact_id WHERE q.contact_id = r.contact_id"
                + " AND p.mimetype = '" + PHONE + "')) AS summ_phones FROM contact_groups g",
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
                for (long id : new long[] {Directory.DEFAULT, Directory.LOCAL_INVISIBLE}) {
                    ContentValues directory = new ContentValues();
                    directory.put(Directory._ID, id);
                    directory.put(Directory.PACKAGE_NAME, getContext().getPackageName());
                    directory.put(Directory.DIRECTORY_AUTHORITY, ContactsContract.AUTHORITY);
                    directory.put(Directory.EXPORT_SUPPORT, Directory.EXPORT_SUPPORT_ANY_ACCOUNT);
                    directory.put(Directory.SHORTCUT_SUPPORT, Directory.SHORTCUT_SUPPORT_FULL);
                    directory.put(Directory.PHOTO_SUPPORT, Directory.PHOTO_SUPPORT_FULL);
                    db.insertOrThrow("directories", null, directory);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Where a URI reads from and writes to; the arguments follow the order of their '?'s. */
    private static final class Target {
        final String table;
        final String from;
        final boolean perContact;
        final StringBuilder where = new StringBuilder("1");
        final List<String> args = new ArrayList<>();

        Target(String table, String from, boolean perContact, String... fromArgs) {
            this.table = table;
            this.from = from;
            this.perContact = perContact;
            args.addAll(Arrays.asList(fromArgs));
        }

        Target and(String clause, Object... values) {
            if (clause != null) {
                where.append(" AND (").append(clause).append(')');
                for (Object value : values) {
                    args.add(String.valueOf(value));
                }
            }
            return this;
        }
    }

    private static Target contacts() {
        return new Target("contacts", "(SELECT *, NULL AS snippet FROM view_contacts)", true);
    }

    private static Target data(String... kinds) {
        Target target = new Target("data", "view_data", true).and("is_user_profile=0");
        return kinds.length == 0 ? target : target.and(kinds(kinds.length), (Object[]) kinds);
    }

    private static String kinds(int count) {
        return "mimetype IN (" + TextUtils.join(",", java.util.Collections.nCopies(count, "?")) + ")";
    }

    /**
     * Rows whose contact's name has a word starting with the query, or whose value starts with it;
     * a phone number also matches when its digits hold the query's digits.
     */
    private static String matches(String query, List<Object> args) {
        args.addAll(Arrays.asList(query + "%", "% " + query + "%", query + "%"));
        String clause = "display_name LIKE ? OR display_name LIKE ? OR data1 LIKE ?";
        String digits = query.replaceAll("[^0-9]", "");
        if (!digits.isEmpty() && query.matches("[0-9+()\\-. ]+")) {
            clause += " OR (mimetype=? AND data4 LIKE ?)";
            args.addAll(Arrays.asList(PHONE, "%" + digits + "%"));
        }
        return "(" + clause + ")";
    }

    private static Target dataFilter(String query, String... kinds) {
        List<Object> args = new ArrayList<>();
        String clause = matches(query, args);
        return data(kinds).and(clause, args.toArray());
    }

    /** Contacts matched by name or by a nickname, company, e-mail or phone; the snippet shows which. */
    private static Target contactsFilter(String query) {
        List<Object> snippetArgs = new ArrayList<>(Arrays.asList(query + "%", "% " + query + "%",
                NICKNAME, ORGANIZATION, EMAIL, PHONE));
        String snippet = "CASE WHEN display_name LIKE ? OR display_name LIKE ? THEN NULL ELSE"
                + " (SELECT data1 FROM view_data d WHERE d.contact_id = view_contacts._id AND "
                + kinds(4) + " AND " + matches(query, snippetArgs) + " LIMIT 1) END";
        String[] fromArgs = new String[snippetArgs.size()];
        for (int i = 0; i < fromArgs.length; i++) {
            fromArgs[i] = String.valueOf(snippetArgs.get(i));
        }
        List<Object> args = new ArrayList<>(Arrays.asList(NAME, NICKNAME, ORGANIZATION, EMAIL, PHONE));
        String clause = "_id IN (SELECT contact_id FROM view_data WHERE " + kinds(5) + " AND "
                + matches(query, args) + ")";
        return new Target("contacts", "(SELECT *, " + snippet + " AS snippet FROM view_contacts)", true,
                fromArgs).and("is_user_profile=0").and(clause, args.toArray());
    }

    private static String filterQuery(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > segments.indexOf("filter") + 1 ? uri.getLastPathSegment() : "";
    }

    private Target target(Uri uri) {
        List<String> segments = uri.getPathSegments();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return contacts().and("is_user_profile=0");
            case CONTACTS_ID:
                return contacts().and("_id=?", segments.get(1));
            case CONTACTS_LOOKUP:
                return contacts().and("_id=?", lookup(segments));
            case CONTACTS_FILTER:
                return contactsFilter(filterQuery(uri));
            case CONTACTS_ID_ENTITIES:
                return new Target(null, "view_entities", false).and("contact_id=?", segments.get(1));
            case CONTACTS_LOOKUP_ENTITIES:
                return new Target(null, "view_entities", false).and("contact_id=?", lookup(segments));
            case PROFILE:
                return contacts().and("is_user_profile=1");
            case PROFILE_ENTITIES:
                return new Target(null, "view_entities", false).and("is_user_profile=1");
            case PROFILE_DATA:
                return new Target("data", "view_data", true).and("is_user_profile=1");
            case RAW_CONTACTS:
                return new Target("raw_contacts", "raw_contacts", false).and("raw_contact_is_user_profile=0");
            case PROFILE_RAW_CONTACTS:
                return new Target("raw_contacts", "raw_contacts", false).and("raw_contact_is_user_profile=1");
            case RAW_CONTACTS_ID:
                return new Target("raw_contacts", "raw_contacts", false).and("_id=?", ContentUris.parseId(uri));
            case RAW_CONTACTS_ID_DATA:
                return new Target("data", "view_data", true).and("raw_contact_id=?", segments.get(1));
            case DATA:
                return data();
            case DATA_ID:
                return new Target("data", "view_data", true).and("_id=?", ContentUris.parseId(uri));
            case PHONES:
                return data(PHONE);
            case EMAILS:
                return data(EMAIL);
            case CONTACTABLES:
                return data(PHONE, EMAIL);
            case CALLABLES:
                return data(PHONE, SIP);
            case PHONES_FILTER:
                return dataFilter(filterQuery(uri), PHONE);
            case EMAILS_FILTER:
                return dataFilter(filterQuery(uri), EMAIL);
            case CONTACTABLES_FILTER:
                return dataFilter(filterQuery(uri), PHONE, EMAIL);
            case CALLABLES_FILTER:
                return dataFilter(filterQuery(uri), PHONE, SIP);
            case GROUPS:
            case GROUPS_SUMMARY:
                return new Target("contact_groups", "view_groups", false);
            case GROUPS_ID:
                return new Target("contact_groups", "view_groups", false).and("_id=?", segments.get(1));
            case DIRECTORIES:
                return new Target("directories", "directories", false);
            case DIRECTORIES_ID:
                return new Target("directories", "directories", false).and("_id=?", segments.get(1));
            case AGGREGATION_EXCEPTIONS:
                return new Target("agg_exceptions", "agg_exceptions", false);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * A lookup key lists the contact's raw contact ids, so it finds the contact even after a join
     * or a split has changed the contact's id.
     */
    private String lookup(List<String> segments) {
        String key = segments.get(2);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (segments.size() > 3 && TextUtils.isDigitsOnly(segments.get(3))) {
            try (Cursor c = db.rawQuery("SELECT _id FROM contacts WHERE _id=? AND lookup=?",
                    new String[] {segments.get(3), key})) {
                if (c.moveToFirst()) {
                    return c.getString(0);
                }
            }
        }
        for (String rawContactId : key.split("\\.")) {
            try (Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id=?",
                    new String[] {rawContactId})) {
                if (c.moveToFirst()) {
                    return c.getString(0);
                }
            }
        }
        return "-1";
    }

    private Cursor select(Target target, String[] projection, String sortOrder, String limit) {
        String sql = SQLiteQueryBuilder.buildQueryString(false, target.from, projection,
                target.where.toString(), null, null, sortOrder, limit);
        return helper.getReadableDatabase().rawQuery(sql, target.args.toArray(new String[0]));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String directoryParam = uri.getQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY);
        long directory = directoryParam == null ? Directory.DEFAULT : Long.parseLong(directoryParam);
        if (directory > Directory.LOCAL_INVISIBLE) {
            return queryDirectory(directory, uri, projection, selection, selectionArgs, sortOrder);
        }
        Target target = target(uri);
        if (target.perContact && directory == Directory.LOCAL_INVISIBLE) {
            target.and("in_default_directory=0");
        }
        String accountName = uri.getQueryParameter(RawContacts.ACCOUNT_NAME);
        String accountType = uri.getQueryParameter(RawContacts.ACCOUNT_TYPE);
        if (accountName != null && accountType != null) {
            target.and("contacts".equals(target.table) ? "_id IN (SELECT contact_id FROM raw_contacts"
                    + " WHERE account_name=? AND account_type=?)" : "account_name=? AND account_type=?",
                    accountName, accountType);
        }
        if ("view_data".equals(target.from)
                && uri.getBooleanQueryParameter(ContactsContract.REMOVE_DUPLICATE_ENTRIES, false)) {
            target.and("_id IN (SELECT MIN(_id) FROM view_data GROUP BY contact_id, mimetype, data1)");
        }
        target.and(selection, selectionArgs == null ? new Object[0] : (Object[]) selectionArgs);
        String limitParam = uri.getQueryParameter(ContactsContract.LIMIT_PARAM_KEY);
        String limit = limitParam == null ? null : String.valueOf(Integer.parseInt(limitParam));

        Cursor cursor = select(target, projection, sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
        if (!target.perContact || !uri.getBooleanQueryParameter(Contacts.EXTRA_ADDRESS_BOOK_INDEX, false)) {
            return cursor;
        }
        final Bundle extras = addressBookIndex(target, sortOrder, limit);
        return new CursorWrapper(cursor) {
            @Override
            public Bundle getExtras() {
                return extras;
            }
        };
    }

    /** The section titles (first letter of the sort key, '#' for the rest) and their row counts. */
    private Bundle addressBookIndex(Target target, String sortOrder, String limit) {
        String key = sortOrder != null && sortOrder.trim().startsWith(Contacts.SORT_KEY_ALTERNATIVE)
                ? Contacts.SORT_KEY_ALTERNATIVE : Contacts.SORT_KEY_PRIMARY;
        List<String> titles = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        try (Cursor c = select(target, new String[] {key}, sortOrder, limit)) {
            while (c.moveToNext()) {
                String sortKey = c.getString(0);
                String title = TextUtils.isEmpty(sortKey) || !Character.isLetter(sortKey.codePointAt(0))
                        ? "#" : new String(Character.toChars(sortKey.codePointAt(0))).toUpperCase();
                int last = titles.size() - 1;
                if (last >= 0 && titles.get(last).equals(title)) {
                    counts.set(last, counts.get(last) + 1);
                } else {
                    titles.add(title);
                    counts.add(1);
                }
            }
        }
        int[] countArray = new int[counts.size()];
        for (int i = 0; i < countArray.length; i++) {
            countArray[i] = counts.get(i);
        }
        Bundle extras = new Bundle();
        extras.putStringArray(Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES, titles.toArray(new String[0]));
        extras.putIntArray(Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS, countArray);
        return extras;
    }

    /** A remote directory answers through its own provider, asked the same URI. */
    private Cursor queryDirectory(long directory, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try (Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT authority FROM directories WHERE _id=?", new String[] {String.valueOf(directory)})) {
            if (c.moveToFirst()) {
                cursor = getContext().getContentResolver().query(
                        uri.buildUpon().authority(c.getString(0)).build(),
                        projection, selection, selectionArgs, sortOrder);
            }
        }
        return cursor != null ? cursor
                : new MatrixCursor(projection != null ? projection : new String[] {"_id"});
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        Uri result;
        switch (MATCHER.match(uri)) {
            case PROFILE_RAW_CONTACTS:
                row.put(RawContacts.RAW_CONTACT_IS_USER_PROFILE, 1);
                result = ContentUris.withAppendedId(Profile.CONTENT_RAW_CONTACTS_URI,
                        db.insertOrThrow("raw_contacts", "_id", row));
                break;
            case RAW_CONTACTS:
                result = ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                        db.insertOrThrow("raw_contacts", "_id", row));
                break;
            case RAW_CONTACTS_ID_DATA:
                row.put(Data.RAW_CONTACT_ID, uri.getPathSegments().get(1));
                // fall through
            case DATA:
            case PROFILE_DATA:
                long id = db.insertOrThrow("data", "_id", row);
                written(db, id, row);
                result = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                break;
            case GROUPS:
                result = ContentUris.withAppendedId(Groups.CONTENT_URI,
                        db.insertOrThrow("contact_groups", "_id", row));
                break;
            case DIRECTORIES:
                result = ContentUris.withAppendedId(Directory.CONTENT_URI,
                        db.insertOrThrow("directories", "_id", row));
                break;
            case AGGREGATION_EXCEPTIONS:
                setException(db, row);
                result = AggregationExceptions.CONTENT_URI;
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
        changed(db);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (MATCHER.match(uri) == AGGREGATION_EXCEPTIONS) {
            setException(db, values);
            changed(db);
            return 1;
        }
        Target target = writable(uri, selection, selectionArgs);
        int count = 0;
        for (String id : ids(target)) {
            if ("contacts".equals(target.table)) {
                count += Math.min(1, db.update("raw_contacts", values, "contact_id=?", new String[] {id}));
            } else {
                count += db.update(target.table, values, "_id=?", new String[] {id});
                if ("data".equals(target.table)) {
                    written(db, Long.parseLong(id), values);
                }
            }
        }
        if (count > 0) {
            changed(db);
        }
        return count;
    }

    /** Deleting a contact deletes its raw contacts, and a raw contact its data rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Target target = writable(uri, selection, selectionArgs);
        List<String> ids = ids(target);
        for (String id : ids) {
            String[] args = {id};
            switch (target.table) {
                case "contacts":
                case "raw_contacts":
                    String rawContacts = "contacts".equals(target.table)
                            ? "SELECT _id FROM raw_contacts WHERE contact_id=?" : "?";
                    db.delete("data", "raw_contact_id IN (" + rawContacts + ")", args);
                    db.delete("agg_exceptions", "raw_contact_id1 IN (" + rawContacts
                            + ") OR raw_contact_id2 IN (" + rawContacts + ")", new String[] {id, id});
                    db.delete("raw_contacts", "_id IN (" + rawContacts + ")", args);
                    break;
                case "contact_groups":
                    db.delete("data", "mimetype=? AND data1=?", new String[] {MEMBER, id});
                    // fall through
                default:
                    db.delete(target.table, "_id=?", args);
            }
        }
        if (!ids.isEmpty()) {
            changed(db);
        }
        return ids.size();
    }

    private Target writable(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        if (target.table == null) {
            throw new UnsupportedOperationException("Read-only URI " + uri);
        }
        return target.and(selection, selectionArgs == null ? new Object[0] : (Object[]) selectionArgs);
    }

    private List<String> ids(Target target) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = select(target, new String[] {"_id"}, null, null)) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        return ids;
    }

    /**
     * After a data row is written: a phone number gets its normalized form, and a row made primary
     * (or super primary) takes that mark from the other rows of its kind in the raw contact (or
     * contact).
     */
    private static void written(SQLiteDatabase db, long dataId, ContentValues values) {
        String[] args = {String.valueOf(dataId)};
        if (values.containsKey(Phone.NUMBER) && !values.containsKey(Phone.NORMALIZED_NUMBER)) {
            String number = values.getAsString(Phone.NUMBER);
            ContentValues normalized = new ContentValues();
            normalized.put(Phone.NORMALIZED_NUMBER,
                    number == null ? null : PhoneNumberUtils.normalizeNumber(number));
            db.update("data", normalized, "_id=? AND mimetype=?", new String[] {args[0], PHONE});
        }
        String sameKind = " WHERE _id<>?1 AND mimetype=(SELECT mimetype FROM data WHERE _id=?1)";
        String rawContact = "(SELECT raw_contact_id FROM data WHERE _id=?1)";
        if (Integer.valueOf(1).equals(values.getAsInteger(Data.IS_SUPER_PRIMARY))) {
            db.execSQL("UPDATE data SET is_super_primary=0" + sameKind + " AND raw_contact_id IN"
                    + " (SELECT _id FROM raw_contacts WHERE contact_id=(SELECT contact_id FROM raw_contacts"
                    + " WHERE _id=" + rawContact + "))", args);
        }
        if (Integer.valueOf(1).equals(values.getAsInteger(Data.IS_PRIMARY))) {
            db.execSQL("UPDATE data SET is_primary=0" + sameKind + " AND raw_contact_id=" + rawContact, args);
        }
    }

    /** Stores the pair's exception; TYPE_AUTOMATIC removes it. */
    private static void setException(SQLiteDatabase db, ContentValues values) {
        long first = values.getAsLong(AggregationExceptions.RAW_CONTACT_ID1);
        long second = values.getAsLong(AggregationExceptions.RAW_CONTACT_ID2);
        int type = values.getAsInteger(AggregationExceptions.TYPE);
        String[] pair = {String.valueOf(Math.min(first, second)), String.valueOf(Math.max(first, second))};
        if (type == AggregationExceptions.TYPE_AUTOMATIC) {
            db.delete("agg_exceptions", "raw_contact_id1=? AND raw_contact_id2=?", pair);
        } else {
            ContentValues row = new ContentValues();
            row.put(AggregationExceptions.TYPE, type);
            row.put(AggregationExceptions.RAW_CONTACT_ID1, pair[0]);
            row.put(AggregationExceptions.RAW_CONTACT_ID2, pair[1]);
            db.insertWithOnConflict("agg_exceptions", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private void changed(SQLiteDatabase db) {
        List<Long> rawContactIds = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id FROM raw_contacts ORDER BY _id", null)) {
            while (c.moveToNext()) {
                rawContactIds.add(c.getLong(0));
            }
        }
        for (long rawContactId : rawContactIds) {
            name(db, rawContactId);
        }
        aggregate(db, rawContactIds);
        db.execSQL("UPDATE contacts SET name_raw_contact_id = (SELECT _id FROM raw_contacts r"
                + " WHERE r.contact_id = contacts._id ORDER BY display_name_source DESC, _id LIMIT 1),"
                + " lookup = (SELECT group_concat(_id, '.') FROM raw_contacts r"
                + " WHERE r.contact_id = contacts._id),"
                + " photo_id = (SELECT d._id FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
                + " WHERE r.contact_id = contacts._id AND d.mimetype = ? AND d.data15 IS NOT NULL"
                + " ORDER BY d.is_super_primary DESC, d._id LIMIT 1)", new Object[] {Photo.CONTENT_ITEM_TYPE});
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    private static String join(String separator, String... parts) {
        List<String> present = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                present.add(part);
            }
        }
        return TextUtils.join(separator, present);
    }

    /**
     * The raw contact's name comes from its best data: a structured name, else a nickname, a
     * company (or title), a phone number, an e-mail address.
     */
    private static void name(SQLiteDatabase db, long rawContactId) {
        String name = null;
        String alternative = null;
        String phonetic = null;
        int source = DisplayNameSources.UNDEFINED;
        try (Cursor c = db.rawQuery("SELECT mimetype, data1, data2, data3, data4, data5, data6, data7,"
                + " data8, data9 FROM data WHERE raw_contact_id=? ORDER BY is_primary DESC, _id",
                new String[] {String.valueOf(rawContactId)})) {
            while (c.moveToNext()) {
                String kind = c.getString(0);
                int rank = NAME.equals(kind) ? DisplayNameSources.STRUCTURED_NAME
                        : NICKNAME.equals(kind) ? DisplayNameSources.NICKNAME
                        : ORGANIZATION.equals(kind) ? DisplayNameSources.ORGANIZATION
                        : PHONE.equals(kind) ? DisplayNameSources.PHONE
                        : EMAIL.equals(kind) ? DisplayNameSources.EMAIL : DisplayNameSources.UNDEFINED;
                String display = c.getString(1);
                String alt = display;
                if (rank == DisplayNameSources.STRUCTURED_NAME) {
                    String given = join(" ", c.getString(2), c.getString(5));
                    String family = c.getString(3);
                    if (TextUtils.isEmpty(display)) {
                        display = join(" ", c.getString(4), given, family, c.getString(6));
                    }
                    alt = TextUtils.isEmpty(family) || given.isEmpty() ? display
                            : join(", ", family, join(" ", given, c.getString(6)));
                    phonetic = join(" ", c.getString(7), c.getString(8), c.getString(9));
                } else if (rank == DisplayNameSources.ORGANIZATION && TextUtils.isEmpty(display)) {
                    display = alt = c.getString(4);
                }
                if (rank > source && !TextUtils.isEmpty(display)) {
                    name = display;
                    alternative = alt;
                    source = rank;
                }
            }
        }
        ContentValues names = new ContentValues();
        names.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        names.put(RawContacts.DISPLAY_NAME_ALTERNATIVE, alternative);
        names.put(RawContacts.DISPLAY_NAME_SOURCE, source);
        names.put(RawContacts.PHONETIC_NAME, TextUtils.isEmpty(phonetic) ? null : phonetic);
        names.put(RawContacts.SORT_KEY_PRIMARY, name);
        names.put(RawContacts.SORT_KEY_ALTERNATIVE, alternative);
        db.update("raw_contacts", names, "_id=?", new String[] {String.valueOf(rawContactId)});
    }

    private static long root(Map<Long, Long> parent, long id) {
        while (parent.get(id) != id) {
            id = parent.get(id);
        }
        return id;
    }

    /**
     * Raw contacts joined by TYPE_KEEP_TOGETHER form one contact. Each group keeps the contact id of
     * its first raw contact that still has one free; a group without one gets a new contact.
     */
    private static void aggregate(SQLiteDatabase db, List<Long> rawContactIds) {
        Map<Long, Long> parent = new LinkedHashMap<>();
        for (long id : rawContactIds) {
            parent.put(id, id);
        }
        try (Cursor c = db.rawQuery("SELECT raw_contact_id1, raw_contact_id2 FROM agg_exceptions WHERE type=?",
                new String[] {String.valueOf(AggregationExceptions.TYPE_KEEP_TOGETHER)})) {
            while (c.moveToNext()) {
                if (parent.containsKey(c.getLong(0)) && parent.containsKey(c.getLong(1))) {
                    parent.put(root(parent, c.getLong(0)), root(parent, c.getLong(1)));
                }
            }
        }
        Map<Long, List<Long>> groups = new LinkedHashMap<>();
        for (long id : rawContactIds) {
            long root = root(parent, id);
            if (!groups.containsKey(root)) {
                groups.put(root, new ArrayList<Long>());
            }
            groups.get(root).add(id);
        }
        Set<Long> taken = new HashSet<>();
        for (List<Long> members : groups.values()) {
            Long contactId = null;
            for (long member : members) {
                try (Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id=?"
                        + " AND contact_id IS NOT NULL", new String[] {String.valueOf(member)})) {
                    if (contactId == null && c.moveToFirst() && !taken.contains(c.getLong(0))) {
                        contactId = c.getLong(0);
                    }
                }
            }
            if (contactId == null) {
                contactId = db.insertOrThrow("contacts", "lookup", new ContentValues());
            }
            taken.add(contactId);
            ContentValues link = new ContentValues();
            link.put(RawContacts.CONTACT_ID, contactId);
            for (long member : members) {
                db.update("raw_contacts", link, "_id=?", new String[] {String.valueOf(member)});
            }
        }
        db.delete("contacts",
                "_id NOT IN (SELECT contact_id FROM raw_contacts WHERE contact_id IS NOT NULL)", null);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_FILTER:
                return Contacts.CONTENT_TYPE;
            case CONTACTS_ID:
            case CONTACTS_LOOKUP:
            case PROFILE:
                return Contacts.CONTENT_ITEM_TYPE;
            case RAW_CONTACTS:
            case PROFILE_RAW_CONTACTS:
                return RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID:
                return RawContacts.CONTENT_ITEM_TYPE;
            case PHONES:
            case PHONES_FILTER:
                return Phone.CONTENT_TYPE;
            case EMAILS:
            case EMAILS_FILTER:
                return Email.CONTENT_TYPE;
            case GROUPS:
            case GROUPS_SUMMARY:
                return Groups.CONTENT_TYPE;
            case GROUPS_ID:
                return Groups.CONTENT_ITEM_TYPE;
            case DATA_ID:
                try (Cursor c = query(uri, new String[] {Data.MIMETYPE}, null, null, null)) {
                    return c.moveToFirst() ? c.getString(0) : null;
                }
            case DATA:
            case PROFILE_DATA:
                return Data.CONTENT_TYPE;
            default:
                return null;
        }
    }
}
