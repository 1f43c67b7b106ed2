// Stand-in for the phone's contacts provider (authority com.android.contacts): Robolectric has
// none, so tests and the start command register this one with
// Robolectric.setupContentProvider(PhoneContactsProvider.class, "com.android.contacts").
// It keeps contacts, raw contacts and data rows in an in-memory SQLite database and serves only
// the URIs and columns the app uses; selection, arguments, projection and sort go to SQLite.
package com.zentarel.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneContactsProvider extends ContentProvider {

    private static final String AUTHORITY = "com.android.contacts";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";

    private static final int CONTACTS = 1;
    private static final int CONTACT_LOOKUP = 2;
    private static final int RAW_CONTACTS = 3;
    private static final int DATA = 4;
    private static final int PHONES = 5;
    private static final int EMAILS = 6;
    private static final int PHONE_LOOKUP = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/lookup/*", CONTACT_LOOKUP);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database is in memory and belongs to this provider instance, so it starts empty
        // whenever the provider is created, unlike the phone's provider, which keeps its contacts
        // on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " contact_id INTEGER, account_type TEXT, account_name TEXT, display_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        // Here lookup is simply the contact id as text, whereas the phone's provider issues its
        // own opaque lookup keys; this is why a test can delete contacts/lookup/1 to remove the
        // first contact inserted.
        db.execSQL("CREATE VIEW contacts_view AS SELECT c._id AS _id, c.display_name AS display_name,"
                + " EXISTS (SELECT 1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + " WHERE r.contact_id = c._id AND d.mimetype = '" + PHONE + "') AS has_phone_number,"
                + " CAST(c._id AS TEXT) AS lookup FROM contacts c");
        db.execSQL("CREATE VIEW data_view AS SELECT d._id AS _id, d.mimetype AS mimetype,"
                + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3,"
                + " d.raw_contact_id AS raw_contact_id, r.contact_id AS contact_id,"
                + " c.display_name AS display_name"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + " JOIN contacts c ON r.contact_id = c._id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return select("contacts_view", projection, selection, selectionArgs, sortOrder);
            case RAW_CONTACTS:
                return select("raw_contacts", projection, selection, selectionArgs, sortOrder);
            case DATA:
                return select("data_view", projection, selection, selectionArgs, sortOrder);
            case PHONES:
                return selectMimetype(PHONE, projection, selection, selectionArgs, sortOrder);
            case EMAILS:
                return selectMimetype(EMAIL, projection, selection, selectionArgs, sortOrder);
            case PHONE_LOOKUP:
                return phoneLookup(uri.getLastPathSegment(), projection, sortOrder);
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    private Cursor select(String table, String[] projection, String selection,
                          String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    private Cursor selectMimetype(String mimetype, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        return select("data_view", projection,
                DatabaseUtils.concatenateWhere("mimetype = ?", selection),
                DatabaseUtils.appendSelectionArgs(new String[] {mimetype}, selectionArgs),
                sortOrder);
    }

    /** Contacts holding a phone row whose number PhoneNumberUtils.compare matches. */
    private Cursor phoneLookup(String number, String[] projection, String sortOrder) {
        List<String> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT contact_id, data1 FROM data_view WHERE mimetype = ?",
                new String[] {PHONE})) {
            while (c.moveToNext()) {
                String id = c.getString(0);
                if (PhoneNumberUtils.compare(number, c.getString(1)) && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        String in = String.join(",", Collections.nCopies(ids.size(), "?"));
        if (projection == null) {
            projection = new String[] {"_id", "display_name", "lookup"};
        }
        return select("contacts_view", projection, "_id IN (" + in + ")",
                ids.toArray(new String[0]), sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                String name = values.getAsString("display_name");
                long contactId;
                try (Cursor c = db.rawQuery("SELECT _id FROM contacts WHERE display_name = ?",
                        new String[] {name})) {
                    if (c.moveToFirst()) {
                        contactId = c.getLong(0);
                    } else {
                        ContentValues contact = new ContentValues();
                        contact.put("display_name", name);
                        contactId = db.insert("contacts", null, contact);
                    }
                }
                ContentValues raw = new ContentValues();
                raw.put("contact_id", contactId);
                raw.put("account_type", values.getAsString("account_type"));
                raw.put("account_name", values.getAsString("account_name"));
                raw.put("display_name", name);
                long id = db.insert("raw_contacts", null, raw);
                return inserted(uri, id);
            }
            case DATA: {
                ContentValues row = new ContentValues();
                row.put("raw_contact_id", values.getAsLong("raw_contact_id"));
                row.put("mimetype", values.getAsString("mimetype"));
                row.put("data1", values.getAsString("data1"));
                row.put("data2", values.getAsString("data2"));
                row.put("data3", values.getAsString("data3"));
                long id = db.insert("data", null, row);
                return inserted(uri, id);
            }
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    private Uri inserted(Uri uri, long id) {
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deletes contacts/lookup/KEY: the contact, its raw contacts and their data rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only contacts/lookup URIs can be deleted in this stub; the phone's provider also accepts
        // deletes through its other contact and data URIs.
        if (MATCHER.match(uri) != CONTACT_LOOKUP) {
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        String key = uri.getPathSegments().get(2);
        List<String> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id FROM contacts_view WHERE lookup = ?",
                new String[] {key})) {
            while (c.moveToNext()) {
                ids.add(c.getString(0));
            }
        }
        int count = 0;
        db.beginTransaction();
        try {
            for (String contactId : ids) {
                String[] id = {contactId};
                db.delete("data", "raw_contact_id IN"
                        + " (SELECT _id FROM raw_contacts WHERE contact_id = ?)", id);
                db.delete("raw_contacts", "contact_id = ?", id);
                count += db.delete("contacts", "_id = ?", id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the phone's provider, which reports a MIME type for the
        // URIs it serves.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, while the phone's provider accepts updates to
        // contacts, raw contacts and data rows.
        throw new UnsupportedOperationException("update is not supported");
    }
}
