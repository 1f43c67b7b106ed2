/*
 * Reads the Android contacts provider through a ContentResolver and turns its rows into two holder
 * types: Item for groups and group members, and ContactAccount for a contact's account, name,
 * phone or e-mail list and photo URI. Each query method opens its own cursors, walks them row by
 * row and closes them before returning a fresh list. Per-row work is done with nested queries: one
 * for a contact's phone or e-mail rows, and one through getPhotoUri, which getWhatsappContacts and
 * getAllContacts share. None of the methods read or write the public static fields.
 * showProgressDialog builds a Handler with the no-argument constructor, so it must run on a thread
 * that has a Looper, such as the main thread.
 */
package com.zentarel;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class Utility {
    /**
     * MIME type of photo data rows; getPhotoUri matches it to decide whether a contact has a
     * photo.
     */
    public static final String                       CONTENT_ITEM_TYPE        = "vnd.android.cursor.item/photo";

    public static final String                       _ID                      = "_id";
    public static final String                       MIMETYPE                 = "mimetype";
    /**
     * Base provider URI; the "data", "raw_contacts" and "contacts" paths are appended to it,
     * giving the same tables as the ContactsContract CONTENT_URI constants.
     */
    private static final String                      AUTHORITYURI             = "content://com.android.contacts";
    /**
     * Column names of the raw_contacts table, used both as projection names and in selection
     * clauses.
     */
    private static final String                       ACCOUNT_NAME               = "account_name";
    private static final String                       ACCOUNT_TYPE               = "account_type";
    private static final String                       CONTACT_ID                 = "contact_id";
    /**
     * The raw_contacts display name column, read once per cursor by index in getWhatsappContacts.
     */
    private static final String                       DISPLAY_NAME_PRIMARY     = "display_name";
    /**
     * Generic first data column: phone rows store the number and e-mail rows the address in it, so
     * one read serves both kinds.
     */
    private static final String                       NUMBER                   = "data1";

    public static boolean                            isSkypeAppAvailable;
    public static List<String>                       keyList;
    public static List<ArrayList<Item>>              dataList;
    public static List<Item>                         dataKeyList;
    /**
     * LinkedHashMap keeps keys in insertion order, so iteration follows the order in which groups
     * were put.
     */
    public static LinkedHashMap<Item, ArrayList<Item>> groupList;
    public static boolean                            isContactLoading;

    /**
     * Mutable holder filled by the fetch methods. String fields start as "" rather than null, but
     * setters pass cursor values through unchanged, so a null column still ends up as null.
     */
    public static class ContactAccount {
        public String                        AccountName   = "";
        public String                        AccountType   = "";
        public String                        ContactName   = "";
        public String                        AccountPhNo   = "";
        public String                        SkypeAcUsername  = "";
        public String                        SkypeContactId   = "";
        /**
         * ContactImage and ContactUri start null; the fetchers set only ContactUri, and only when
         * a photo row exists.
         */
        public Bitmap                        ContactImage = null;
        public String                        ContactUri = null;
        /**
         * Distinct phone numbers or e-mail addresses, in reverse order of first appearance; stays
         * null when the fetcher never sets it, for example for a contact with no phone.
         */
        private List<String> communications;

        public List<String> getCommunications() {
            return communications;
        }

        public void setCommunications(List<String> communications) {
            this.communications = communications;
        }

        public Bitmap getContactImage() {
            return ContactImage;
        }

        public void setContactImage(Bitmap contactImage) {
            ContactImage = contactImage;
        }
        public String getContactUri() {
            return ContactUri;
        }

        public void setContactUri(String photoUri) {
            ContactUri = photoUri;
        }

        public String getAccountName() {
            return AccountName;
        }

        public void setAccountName(String accountName) {
            AccountName = accountName;
        }

        public String getAccountType() {
            return AccountType;
        }

        public void setAccountType(String accountType) {
            AccountType = accountType;
        }

        public String getContactName() {
            return ContactName;
        }

        public void setContactName(String contactName) {
            ContactName = contactName;
        }

        public String getAccountPhNo() {
            return AccountPhNo;
        }

        public void setAccountPhNo(String accountPhNo) {
            AccountPhNo = accountPhNo;
        }

        public String getSkypeAcUsername() {
            return SkypeAcUsername;
        }

        public void setSkypeAcUsername(String skypeAcUsername) {
            SkypeAcUsername = skypeAcUsername;
        }

        public String getSkypeContactId() {
            return SkypeContactId;
        }

        public void setSkypeContactId(String skypeContactId) {
            SkypeContactId = skypeContactId;
        }
    }

    /**
     * Holder shared by groups and group members: for a group, id may be several row ids joined by
     * commas; for a member, id is the raw contact id and the ph fields come from its last phone
     * row.
     */
    public static class Item {
        public String                        id             = null;
        public String                        name           = "";
        public String                        phNo           = "";
        public String                        phDisplayName  = null;
        /**
         * Stays null until fetchGroupMembers stores the numeric TYPE column here as a string, such
         * as "2".
         */
        public String                        phType;
        /**
         * Starts false; nothing in this class changes it.
         */
        public boolean                       isChecked      = false;

    }

    /**
     * Walks every contact in localized display-name order and, for each one with a phone, logs
     * each number with its type label; it returns nothing and keeps nothing.
     */
    public static void getData(Context mContext) {

        ContentResolver cr = mContext.getContentResolver();
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

        // A null projection returns every column; COLLATE LOCALIZED sorts names by the device
        // locale instead of by raw bytes.
        Cursor cursor = cr.query(CONTENT_URI, null,null, null, DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // Iterate every contact in the phone
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                String contact_id = cursor.getString(cursor.getColumnIndex(_ID));

                // HAS_PHONE_NUMBER comes back as text such as "0" or "1" and is parsed, so only
                // contacts with at least one phone get the nested query.
                int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex(HAS_PHONE_NUMBER)));

                if (hasPhoneNumber > 0) {


                    // One phone query per contact, with the id bound through the ? placeholder
                    // rather than joined into the SQL.
                    Cursor phoneCursor = cr.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[]{contact_id}, null);
                    while (phoneCursor.moveToNext()) {
                        String phoneNo = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));

                        int type = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        String phLabel = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                        // getTypeLabel gives the localized name of a built-in type, or phLabel
                        // when the type is the custom one.
                        String phoneLabel = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(mContext.getResources(), type, phLabel);
                        Log.e("Utility", "Phone Number: " + phoneNo + " Selected Phone Label: " + phoneLabel);

                    }
                    // Closed inside the loop so only one phone cursor is open at a time.
                    phoneCursor.close();
                }
            }
        }
        cursor.close();


    }


    /**
     * Reads all contact groups, shortens and merges their titles, drops two system titles, then
     * returns the remaining groups sorted by name.
     */
    public static ArrayList<Item> fetchGroups(Context mContext) {
        ArrayList<Item> groupList = new ArrayList<Item>();
        // Contacts._ID and Groups._ID are both the "_id" column, so the groups table accepts this
        // projection.
        String[] projection = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Groups.TITLE
        };

        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, projection, null,
                null, null);

        ArrayList<String> arrGroupNames = new ArrayList<String>();

        while (cursor.moveToNext())
        {
            Item itm = new Item();
            itm.id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            String groupName = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
            // Keeps only the text after the marker, e.g. "System Group: Friends" becomes "
            // Friends" and then "Friends" after trim.
            if (groupName.contains("Group:"))
                groupName = groupName.substring(groupName.indexOf("Group:") + "Group:".length()).trim();

            // Every title containing "Favorite_" collapses to "Favorite", so these groups merge in
            // the duplicate check below.
            if (groupName.contains("Favorite_"))
                groupName = "Favorite";

            // Titles containing either of these strings are skipped and never reach the result.
            if (!groupName.contains("Starred in Android") && !groupName.contains("My Contacts")) {
                // Groups with the same title are merged into one item with comma-joined ids
                if (arrGroupNames.contains(groupName)) {
                    // arrGroupNames holds exactly the names already in groupList, so this scan
                    // finds the earlier item; e.g. groups 3 and 7 both titled "Friends" leave one
                    // item with id "3,7".
                    for (Item grp : groupList) {
                        if (grp.name.equals(groupName)) {
                            // The new itm is dropped; only its id survives inside the earlier
                            // item.
                            grp.id = grp.id + "," + itm.id;
                            break;
                        }
                    }
                } else {
                    arrGroupNames.add(groupName);
                    itm.name = groupName;
                    groupList.add(itm);
                }
            }
        }
        cursor.close();

        //Sort Ascending
        Collections.sort(groupList, new Comparator<Item>()
        {
            public int compare(Item c1, Item c2)
            {
                // String.compareTo orders by character code, so uppercase titles sort before
                // lowercase ones, e.g. "Zoo" before "apple".
                return c1.name.compareTo(c2.name);
            }
        });
        return groupList;
    }

    /**
     * Lists the members of a group in localized name order, each with the number, name and type of
     * its last phone row.
     */
    public static ArrayList<Item> fetchGroupMembers(String groupIds, Context mContext)
    {
        ArrayList<Item> groupMemberList = new ArrayList<Item>();
        // groupIds is placed unquoted after DATA1=, which for membership rows holds the group's
        // row id.
        String selectionClause = android.provider.ContactsContract.Data.DATA1 + "=" + groupIds + " AND " + Data.MIMETYPE + "='" + GroupMembership.CONTENT_ITEM_TYPE + "'";
        String[] projection = new String[] {
                GroupMembership.RAW_CONTACT_ID,
                StructuredName.DISPLAY_NAME,
        };

        Cursor cursor = mContext.getContentResolver().query(Data.CONTENT_URI, projection,
                selectionClause, null, Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        while (cursor.moveToNext()) {
            Item itm = new Item();
            itm.name = cursor.getString(cursor.getColumnIndex(StructuredName.DISPLAY_NAME));
            // The raw contact id, not the aggregate contact id, is kept as the member id and
            // reused in the phone query below.
            itm.id = cursor.getString(cursor.getColumnIndex(GroupMembership.RAW_CONTACT_ID));
            String[] projection1 = new String[] {
                    Phone.NUMBER,
                    Phone.DISPLAY_NAME,
                    Phone.TYPE
            };
            // The raw contact id from the membership row is used as the RAW_CONTACT_ID filter for
            // phones.
            Cursor phoneCursor = mContext.getContentResolver().query(Phone.CONTENT_URI, projection1,
                    Phone.RAW_CONTACT_ID + "=" + itm.id, null, null);

            // Each phone row overwrites the previous one, so a member keeps its last phone; with
            // no phone rows phNo stays "" and phDisplayName and phType stay null.
            while(phoneCursor.moveToNext()){
                itm.phNo = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
                itm.phDisplayName = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.DISPLAY_NAME));
                itm.phType = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.TYPE));
            }
            // Each member costs one extra query, and its phone cursor is closed before the next
            // member is read.
            phoneCursor.close();
            groupMemberList.add(itm);
        }
        cursor.close();
        return groupMemberList;
    }


    /**
     * Returns the id of every aggregate contact, with only the _ID column fetched; a null or empty
     * cursor yields an empty list.
     */
    public static ArrayList<String> getAllContactsIds(Context mContext) {
        ArrayList<String> listContacts = new ArrayList<String>();
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                null, null, null);

        // The ternary returns 0 for a null cursor, so getCount is never called on null.
        if ((cursor != null ? cursor.getCount() : 0) > 0 && cursor != null) {
            while (cursor.moveToNext()) {
                // Set contact ID.
                listContacts.add(cursor.getString(cursor.getColumnIndex(
                        ContactsContract.Contacts._ID)));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return listContacts;
    }

    /**
     * Looks up the raw contacts of one aggregate contact and returns the account name and type of
     * the first raw contact; returns null when there are no rows, the cursor is null or the query
     * throws.
     */
    public static ContactAccount getContactAccount(Long contactId, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Cursor linkCursor = null;
        ContactAccount result = null;
        try {
            // A contact may have several raw contacts from different accounts; moveToFirst below
            // makes the provider's first row win.
            linkCursor = resolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{
                    ACCOUNT_NAME,
                    ACCOUNT_TYPE
            }, CONTACT_ID + "=?", new String[]{
                    String.valueOf(contactId)
            }, null);
            if (linkCursor != null) {
                if (linkCursor.getCount() > 0) {
                    linkCursor.moveToFirst();
                    result = new ContactAccount();
                    // If reading a column throws, the partly filled result is still returned, with
                    // "" for each field not yet set.
                    try {
                        result.setAccountName(linkCursor.getString(linkCursor.getColumnIndex(ACCOUNT_NAME)));
                        result.setAccountType(linkCursor.getString(linkCursor.getColumnIndex(ACCOUNT_TYPE)));
                        linkCursor.close();
                    } catch (Exception e) {
                    }
                } else {
                    result = null;
                }
            }
        } catch (Exception e) {
        } finally {
            if (linkCursor != null)
                linkCursor.close();
        }
        return result;
    }

    /**
     * Finds the contact matching a phone number and decodes its photo; falls back to the decoded
     * ic_person drawable when no contact matches, the contact has no photo or reading the stream
     * throws IOException.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        String contactId = null;
        // Uri.encode escapes the number so characters like "+" or "#" stay inside one path segment
        // of the lookup URI.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};

        Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);

        if (cursor != null) {
            // If several contacts match the number, the loop leaves the last one's id.
            while (cursor.moveToNext()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }

        // The default is decoded before the lookup result is checked, so it is ready for every
        // fallback return.
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_person);
        // No contact has the number: there is no photo stream to open.
        if (contactId == null) {
            return photo;
        }
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));
            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Returns each contact id with the Skype username stored in the SIP address column of Skype
     * call data rows, and logs them.
     */
    public static ArrayList<ContactAccount> getSkypeContactList(Context context) {
        // Result order follows the provider's data rows; a contact with several such rows appears
        // once per row.
        ArrayList<ContactAccount> result = new ArrayList<>();
        ContentResolver mContacts = context.getContentResolver();
        // SIP_ADDRESS is an alias of DATA1, so this reads the first data column of rows with the
        // call-action MIME type, whatever that app stored there.
        Cursor reqSkypeContact = mContacts.query(ContactsContract.Data.CONTENT_URI,
                new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS},
                ContactsContract.Data.MIMETYPE + "= ?",
                new String[] {"vnd.android.cursor.item/com.skype.android.skypecall.action"}, null);
        // The null test in the loop condition makes a null cursor yield an empty list.
        while(reqSkypeContact != null && reqSkypeContact.moveToNext()) {
            Log.d("TAG", "contact " + reqSkypeContact.getLong(0) + " has skype username: " + reqSkypeContact.getString(1));
            ContactAccount acc = new ContactAccount();
            // The long CONTACT_ID column is read as a string so it fits the String field.
            acc.setSkypeContactId(reqSkypeContact.getString(0));
            acc.setSkypeAcUsername(reqSkypeContact.getString(1));
            result.add(acc);
        }
        if (reqSkypeContact != null) {
            reqSkypeContact.close();
        }
        return result;
    }

    /**
     * Returns the account type of every raw contact, one entry per raw contact, so duplicates are
     * kept.
     */
    public static ArrayList<String> getAccountType(Context context){
        Cursor cursor = context.getContentResolver().query (
                Uri.withAppendedPath (Uri.parse ("content://com.android.contacts"), "raw_contacts"),
                null,
                null,
                null,
                null
        );
        ArrayList<String> accountTypeList = new ArrayList<>();
        if (cursor != null) {
            try {
                // The index is looked up once; if the column were missing, getString(-1) throws
                // and the catch below ends the loop, keeping what was read.
                int index = cursor.getColumnIndex (ACCOUNT_TYPE);
                while (cursor.moveToNext()) {
                    String accountType = cursor.getString(index);
                    accountTypeList.add(accountType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Closed after the try even when reading failed, since the catch does not rethrow.
            cursor.close();
        }
        return accountTypeList;
    }

    /**
     * Picks one of three paths from the package name: call-action rows, other account types whose
     * phone numbers and e-mail addresses are collected, or the three packages in the else-if test,
     * which get only their last phone row. Because the outer try covers everything, a failure
     * (including a null packagename) returns whatever entries were already added.
     */
    public static ArrayList<ContactAccount> getWhatsappContacts(Context context, String packagename) {
        ArrayList<ContactAccount> result = new ArrayList<ContactAccount>();

        try {
            if (packagename.contains("com.skype")) {
                // AUTHORITYURI plus "data" is the same table as Data.CONTENT_URI, so this is the
                // same query as getSkypeContactList.
                Cursor reqSkypeContact =
                        context.getContentResolver().query(Uri.withAppendedPath(Uri.parse (AUTHORITYURI), "data"),
                                new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS},
                                ContactsContract.Data.MIMETYPE + "= ?",
                                new String[] {"vnd.android.cursor.item/com.skype.android.skypecall.action"}, null);
                while (reqSkypeContact != null && reqSkypeContact.moveToNext()) {
                    ContactAccount acc = new ContactAccount();
                    List<String> communication = new ArrayList<>();
                    communication.add(reqSkypeContact.getString(1));
                    Collections.reverse(communication);
                    acc.setCommunications(communication);
                    // These rows carry no display name, so the stored username doubles as the
                    // contact name.
                    acc.setContactName(reqSkypeContact.getString(1));
                    // Every path stamps the requested package as the account type, so callers can
                    // tell which source an entry came from.
                    acc.setAccountType(packagename);
                    result.add(acc);
                }
                if (reqSkypeContact != null)
                    reqSkypeContact.close();
            } else if (!packagename.contains("com.whatsapp") && !packagename.contains("com.viber.voip") && !packagename.contains("com.tencent.mm.account")) {
                // Other accounts: collect e-mail addresses and phone numbers of each contact
                Cursor cursor = context.getContentResolver().query (
                        Uri.withAppendedPath(Uri.parse (AUTHORITYURI), "raw_contacts"),
                        null,
                        ACCOUNT_TYPE+" = ?",
                        new String[]{packagename},
                        null
                );

                // Raw contacts are filtered on account_type = packagename, so each raw contact of
                // that account type yields one entry.
                if (cursor != null) {
                    int displayColumnIndex = cursor.getColumnIndex(DISPLAY_NAME_PRIMARY);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ContactAccount acc = new ContactAccount();
                            String accName = cursor.getString (
                                    cursor.getColumnIndex(ACCOUNT_NAME));
                            acc.setAccountName(accName);
                            acc.setAccountType(packagename);
                            acc.setContactName(cursor.getString(displayColumnIndex));
                            // A raw contact with no contact id is still added, but without
                            // communications or a photo URI.
                            String contactId = cursor.getString(cursor.getColumnIndex(CONTACT_ID));
                            if (contactId != null) {
                                // Email.CONTACT_ID is the same contact_id column as
                                // Data.CONTACT_ID, so this selects both e-mail and phone rows of
                                // the aggregate contact.
                                Cursor cursor2 = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                                        "("+ContactsContract.Data.MIMETYPE+"=?"+" OR "+ContactsContract.Data.MIMETYPE+"=?"+")"+" AND "+"("+ContactsContract.CommonDataKinds.Email.CONTACT_ID+" = ?"+")",
                                        new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, contactId}, null);
                                try {
                                    if (cursor2 != null) {
                                        List<String> communication = new ArrayList<>();
                                        while (cursor2.moveToNext()) {
                                            String copy = cursor2.getString(cursor2.getColumnIndex(NUMBER));
                                            // Keeps the first occurrence only; e.g. rows "a@x",
                                            // "555", "a@x" give ["a@x", "555"], reversed below to
                                            // ["555", "a@x"].
                                            if (!communication.contains(copy)) {
                                                communication.add(copy);
                                            }
                                        }
                                        Collections.reverse(communication);
                                        acc.setCommunications(communication);
                                        cursor2.close();
                                    }

                                    // Costs one more query per contact; the URI is stored only
                                    // when a photo data row exists.
                                    Uri photoUri = getPhotoUri(context, contactId);
                                    if (photoUri != null) {
                                        acc.setContactUri(photoUri.toString());

                                        Log.d("RoundedImageView", "getWhatsappContacts: " + photoUri.toString());
                                    }
                                } catch (Exception e) {
                                    // A failure here affects only this contact, and it is still
                                    // added to the result.
                                    e.printStackTrace();
                                    if (cursor2 != null)
                                        cursor2.close();
                                }
                            }
                            result.add(acc);
                        }
                    }
                    // Closed only after every entry, with its nested cursors, has been built.
                    cursor.close();
                }
            } else {
                // Messenger accounts: only the last phone number of each contact is taken
                Cursor cursor = context.getContentResolver().query (
                        Uri.withAppendedPath(Uri.parse (AUTHORITYURI), "raw_contacts"),
                        null,
                        ACCOUNT_TYPE+" = ?",
                        new String[]{packagename},
                        null
                );

                // Same raw_contacts selection as the branch above; only the per-contact phone
                // query differs.
                if (cursor != null) {
                    int displayColumnIndex = cursor.getColumnIndex(DISPLAY_NAME_PRIMARY);

                    if (cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            ContactAccount acc = new ContactAccount();
                            String accName = cursor.getString (
                                    cursor.getColumnIndex(ACCOUNT_NAME));
                            acc.setAccountName(accName);
                            acc.setAccountType(packagename);
                            acc.setContactName(cursor.getString(displayColumnIndex));
                            // Entries with a null contact id are still added, just without
                            // communications or photo.
                            String contactId = cursor.getString(cursor.getColumnIndex(CONTACT_ID));
                            if (contactId != null) {
                                // The data/phones path is the phone-row view of the data table, so
                                // only phone numbers come back.
                                Cursor cursor1 = context.getContentResolver().query(Uri.withAppendedPath(
                                        Uri.withAppendedPath (
                                                Uri.parse (AUTHORITYURI),
                                                "data"),
                                        "phones"),
                                        null,
                                        ContactsContract.Data.CONTACT_ID + " = ?",
                                        new String[]{contactId}, null);
                                try {
                                    if (cursor1 != null) {
                                        // Only the last phone row is read; with no rows, getString
                                        // fails and the catch below skips communications and photo
                                        // for this contact, which is still added.
                                        cursor1.moveToLast();
                                        List<String> communication = new ArrayList<>();

                                        // -1 means the projection has no data1 column, and the
                                        // number read is then skipped.
                                        int phNoIndex = cursor1.getColumnIndex(NUMBER);
                                        if (phNoIndex != -1) {
                                            String copy = cursor1.getString(phNoIndex);
                                            if (!communication.contains(copy)) {
                                                communication.add(copy);
                                            }
                                        }
                                        // The list holds at most one number here.
                                        Collections.reverse(communication);
                                        acc.setCommunications(communication);
                                        cursor1.close();
                                    }

                                    // Reached only when the phone read did not throw.
                                    Uri photoUri = getPhotoUri(context, contactId);
                                    if (photoUri != null) {
                                        acc.setContactUri(photoUri.toString());

                                        Log.d("RoundedImageView", "getWhatsappContacts: "+ photoUri.toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (cursor1 != null)
                                        cursor1.close();
                                }
                            }
                            result.add(acc);
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Entries added before the failure stay in the returned list.
            e.printStackTrace();
        }
        return result;
    }
    public static Uri getPhotoUri(Context context,String contactId) {
        try {
            // contactId is placed unquoted into the selection, so it has to be numeric text.
            Cursor
                    cursor =
                    context.getContentResolver().query(
                            Uri.withAppendedPath(Uri.parse (AUTHORITYURI), "data"),
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "="
                                    + contactId
                                    + " AND "
                                    + ContactsContract.Data.MIMETYPE
                                    + "='"
                                    + CONTENT_ITEM_TYPE
                                    + "'", null, null);
            if (cursor == null) {
                return null;
            }
            // Only the existence of a row matters; no column of it is read.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
         // Photo.CONTENT_DIRECTORY is the "photo" suffix the provider serves the contact's photo
         // under.
         return Uri.withAppendedPath(
                ContentUris.withAppendedId (
                        Uri.withAppendedPath(
                                Uri.parse (AUTHORITYURI),
                                "contacts"),
                        Long.parseLong(contactId)),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }


    /**
     * Builds one entry per aggregate contact with its name, distinct phone numbers and photo URI,
     * all labeled with the " All Contacts " account type, spaces included.
     */
    public static ArrayList<ContactAccount> getAllContacts(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query (
                Uri.withAppendedPath (Uri.parse (AUTHORITYURI), "contacts"),
                null,
                null,
                null,
                null
        );
        ArrayList<ContactAccount> accounts = new ArrayList<>();

        try {
            if (cur != null) {
                if (cur.getCount() > 0) {
                    while (cur.moveToNext()) {
                        ContactAccount acc = new ContactAccount();
                        // _ID is this class's "_id" constant, which is the contacts table's id
                        // column.
                        String id = cur.getString(cur.getColumnIndex(_ID));
                        String name = cur.getString (
                                cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        acc.setContactName(name);
                        acc.setAccountType(" All Contacts ");

                        // Contacts without a phone skip the phone query, so their communications
                        // stay null.
                        if (cur.getInt(cur.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER )) > 0) {
                             // Each contact with a phone costs this query plus the one inside
                             // getPhotoUri.
                             Cursor cp = cr.query(
                                    Uri.withAppendedPath(
                                            Uri.withAppendedPath (
                                                    Uri.parse (AUTHORITYURI),
                                                    "data"),
                                            "phones"),
                                    null,
                                    ContactsContract.Data.CONTACT_ID + " = ?",
                                    new String[]{id},
                                    null
                            );
                            if (cp != null) {
                                List<String> communication = new ArrayList<>();
                                while (cp.moveToNext()) {
                                    String copy = cp.getString(cp.getColumnIndex(NUMBER));
                                    if (!communication.contains(copy)) {
                                        communication.add(copy);
                                    }
                                }
                                // Reversal puts the last distinct number first, e.g. rows "111",
                                // "222", "111" give ["222", "111"].
                                Collections.reverse(communication);
                                acc.setCommunications(communication);
                                cp.close();
                            }
                        }
                        Uri photoUri = getPhotoUri(context, id);
                        if (photoUri != null) {
                            acc.setContactUri(photoUri.toString());
                        }
                        accounts.add(acc);
                    }
                }
            }
        } catch (Exception e) {
            // An exception ends the whole loop; the contacts collected so far are still returned.
            e.printStackTrace();
        } finally {
            // The finally closes the outer cursor on success and on failure alike.
            if (cur != null) {
                cur.close();
            }
        }

        return accounts;
    }

    /**
     * Shows a cancellable dialog with the message and dismisses it 3000 milliseconds later; the
     * dialog is not returned, so the caller cannot close it earlier.
     */
    public static void showProgressDialog(Context context, String message, boolean isTimeOut) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(message);
        progressDialog.show();

        // Handler() binds to the calling thread's Looper, which runs the dismiss once the delay
        // has passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, 3000);
    }
}
