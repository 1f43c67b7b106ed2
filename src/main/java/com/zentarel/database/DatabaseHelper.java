/*
 * Stores contact data strings in one SQLite table, where each row also holds a contact id and an
 * account type. addContact inserts a row only when no row has the same id and account type, and
 * editContact updates the data of rows that match that pair. deleteContact and checkContactExists
 * match on the id alone. getKeySize and getAllContacts filter on account type with LIKE. A version
 * change drops the table and recreates it empty.
 */
package com.zentarel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade run on the next open, and that deletes every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "contactsManager";
    private static final String TABLE_CONTACTS = "contacts";
    private static final String KEY_ACCOUNT_TYPE = "account_type";

    /**
     * Raw queries below use the literal "data" and must match.
     */
    private static final String KEY_DATA = "data";

    /**
     * Together with account_type, this column picks out the row that addContact checks for and
     * editContact updates.
     */
    private static final String KEY_CONTACT_ID = "ContactId";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // All three columns are TEXT, with no primary key or unique constraint, so the only thing
        // that keeps (ContactId, account_type) unique is the lookup in addContact.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + "("
                + KEY_ACCOUNT_TYPE + " TEXT," + KEY_CONTACT_ID + " TEXT," + KEY_DATA + " TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Stored rows are not migrated; the table is dropped and built again by onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        onCreate(db);
    }


    /**
     * Despite its name, this keeps the table and only empties it, because a null where clause
     * deletes every row.
     */
    public void dropTable() {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACTS, null, null);
        db.close();

    }


    /**
     * Returns true when the table has at least one row, for example a count of 3 gives true and 0
     * gives false; it also returns false if the query throws.
     */
    public boolean getCount() {
        int size = 0;
        SQLiteDatabase db = getWritableDatabase();
        try {
            String query = "SELECT count(*) FROM contacts";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null) {
                // count(*) always yields exactly one row, so moveToFirst succeeds even when the
                // table is empty.
                cursor.moveToFirst();
                size = cursor.getInt(0);

                cursor.close();
                if (size > 0) {
                    return true;
                } else {
                    return false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        return false;
    }

    /**
     * Counts rows by fetching every row and reading the cursor's size; it returns 0 if the query
     * throws.
     */
    public int getSize() {
        int count = 0;
        SQLiteDatabase db = getWritableDatabase();
        try {
            String query = "SELECT  * FROM " + TABLE_CONTACTS;
            Cursor cursor = db.rawQuery(query, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return count;
    }

    /**
     * With a non-empty tabName, counts rows whose account_type matches it through LIKE, so % and _
     * act as wildcards and ASCII case is ignored; a null or empty tabName counts every row.
     */
    public int getKeySize(String tabName) {
        String query = "";
        String[] args = null;
        int count = 0;
        if (!TextUtils.isEmpty(tabName)) {
            query = "SELECT data FROM contacts WHERE account_type like ?";
            args = new String[]{tabName};
        } else {
            query = "SELECT * FROM " + TABLE_CONTACTS;

        }
        SQLiteDatabase db = getWritableDatabase();
        try {

            Cursor cursor = db.rawQuery(query, args);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return count;
    }

    /**
     * A second call with the same contID and acType leaves the existing data unchanged;
     * editContact is what replaces it.
     */
    public void addContact(String data, String acType, String contID) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getWritableDatabase();

            cursor = db.rawQuery("Select * from " + TABLE_CONTACTS + " where " + KEY_CONTACT_ID + " = ?" + " AND " + KEY_ACCOUNT_TYPE + "= ?", new String[]{contID, acType});
            if (cursor.getCount() <= 0) {

                ContentValues values = new ContentValues();
                values.put(KEY_DATA, data);
                values.put(KEY_CONTACT_ID, contID);
                values.put(KEY_ACCOUNT_TYPE, acType);

                // Inserting Row
                db.insert(TABLE_CONTACTS, null, values);
                db.close(); // Closing database connection
            }
        } finally {
            if (cursor != null)
                cursor.close();

        }
    }


    /**
     * Only rows matching both contID and acType are changed; if none match, nothing is inserted.
     */
    public void editContact(String data, String acType, String contID) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DATA, data);

        db.update(TABLE_CONTACTS, values, KEY_CONTACT_ID + "= ?" + " AND " + KEY_ACCOUNT_TYPE + "= ?", new String[]{contID, acType});
        db.close();
    }

    /**
     * Each distinct account_type comes back once, in the order SQLite returns them; an empty table
     * gives an empty list.
     */
    public List<String> getAllAcTypes() {
        List<String> contactsData = new ArrayList<String>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT DISTINCT " + KEY_ACCOUNT_TYPE + " from " + TABLE_CONTACTS, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        contactsData.add(cursor.getString(0));

                    } while (cursor.moveToNext());

                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return contactsData;
    }

    /**
     * Removes rows with this id under every account type, not just one.
     */
    public void deleteContact(String cID) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_CONTACTS, KEY_CONTACT_ID + "= ?", new String[]{cID});
        db.close();
    }


    /**
     * True when any row has this id, whatever its account type.
     */
    public boolean checkContactExists(String cID) {

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from " + TABLE_CONTACTS + " where " + KEY_CONTACT_ID + " = ?", new String[]{cID});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Uses the same filter as getKeySize, so the list length equals getKeySize(tabName) for the
     * same table contents.
     */
    public List<String> getAllContacts(String tabName) {
        List<String> contactsData = new ArrayList<String>();
        String query = "";
        String[] args = null;
        if (!TextUtils.isEmpty(tabName)) {
            query = "SELECT data FROM contacts WHERE account_type like ?";
            args = new String[]{tabName};
        } else {
            query = "SELECT * FROM " + TABLE_CONTACTS;

        }
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery(query, args);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // The column is looked up by name because the filtered query returns only
                        // data, while the unfiltered one returns all three columns.
                        contactsData.add(cursor.getString(cursor.getColumnIndex(KEY_DATA)));

                    } while (cursor.moveToNext());

                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        return contactsData;
    }

}
