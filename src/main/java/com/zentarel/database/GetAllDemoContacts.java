/*
 * Reads the device contacts provider and turns each raw contact's phone numbers and email
 * addresses into Contact objects grouped by account type. A second pass collects data rows of one
 * custom mimetype for raw contacts of a special account type. getContacts(emitter) fills the
 * shared hashMap field and pushes each newly kept Contact to an RxJava emitter, which fetch wraps
 * in an Observable. The other two getContacts overloads build and return a private map, one for
 * every contact and one limited to a single contact id plus the special-account pass. getPhotoUri,
 * equalLists, getSkypeContactList and deleteContact are helpers for photo lookup, order-free list
 * comparison, a flat listing of the custom data rows, and deletion by number and name.
 */
package com.zentarel.database;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zentarel.Contact;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance keeps a Context for its provider queries and one result map; fetch creates a fresh
 * instance per subscription rather than reusing this one.
 */
public class GetAllDemoContacts {

    /**
     * Column name of the generic Data table's mimetype, used in selections that pick rows of one
     * custom kind.
     */
    public static final String   MIMETYPE             = "mimetype";
    private static final String CONTACT_ID            = "contact_id";
    /**
     * Read from the aggregated Contacts cursor as the name given to each first-pass Contact.
     */
    private static final String DISPLAY_NAME_PRIMARY  = "display_name";
    /**
     * Generic first data column: for phone rows it holds the number, for email rows the address,
     * and for the custom rows their stored value, so one constant serves all three reads.
     */
    private static final String NUMBER                = "data1";
    private static final String ACCOUNT_TYPE          = "account_type";
    private static final String ACCOUNT_NAME          = "account_name";
    private static final String AUTHORITYURI          = "content://com.android.contacts";

    /**
     * Filled only by getContacts(emitter) and handed out by getAllContact. Keys are raw-contact
     * account types and values are the Contacts kept for that type. The other getContacts
     * overloads declare a local map of the same name and leave this field untouched.
     */
    final HashMap<String, ArrayList<Contact>> hashMap = new HashMap<>();
    /**
     * Source of the content resolver for every instance query; getPhotoUri and the static helpers
     * take their own Context instead.
     */
    private Context context;

    /**
     * GetAllDemoContacts constructor
     *
     * @param context context used to query the contacts provider
     */
    public GetAllDemoContacts(Context context) {
        // Stores the reference without checking it; a null context fails with a
        // NullPointerException at the first query.
        this.context = context;
    }

    /**
     * Defers the provider scan until subscription. Each subscribe builds a new instance from the
     * argument context, so the collected map lives in that instance and is not visible through
     * this instance's getAllContact.
     */
    public Observable<Contact> fetch(@NonNull Context context) {
        // create runs the subscribe body once per subscriber, so every subscription performs its
        // own full scan.
        return Observable.create(new ObservableOnSubscribe<Contact>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Contact> subscriber) throws Exception {
                // RxJava's create routes exceptions thrown here, including provider errors, to the
                // observer's onError; the scan runs on whichever thread the subscription happens.
                new GetAllDemoContacts(context).getContacts(subscriber);
            }
        });
    }

    /**
     * Returns the live field, not a copy. Its contents reflect the last getContacts(emitter) run
     * on this instance and are cleared when the next run starts.
     */
    public HashMap<String, ArrayList<Contact>> getAllContact() {
        return hashMap;
    }
    /**
     * Get all the contacts from the device and store it into hashmap according to its account type
     *
     * @param emitter listener to refresh list when new contact founded
     */
    public void getContacts(final ObservableEmitter emitter) {
        // Clearing first lets the same instance be rescanned without stale entries. The scan then
        // runs in two passes, first aggregated contacts that report a phone number, then every raw
        // contact of the special account type, and ends with onComplete.
        hashMap.clear();
        // A null projection and selection fetch every column of every aggregated contact.
        Cursor cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if (cur != null) {
            while (cur.moveToNext()) {
                // The aggregated id serves as the raw-contact filter, the photo lookup key and the
                // stored contact id.
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(DISPLAY_NAME_PRIMARY));
                // Only contacts whose aggregated phone flag is positive are expanded, so a contact
                // with only emails never reaches the map even though emails are gathered below.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    String[] projectionRawContact = new String[] {ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE};
                    String rawWhere = ContactsContract.RawContacts.CONTACT_ID + "=?";
                    String[] rawParams = new String[] {String.valueOf(id)};
                    // One aggregated contact can join several raw contacts from different
                    // accounts; each raw contact is handled separately so it lands under its own
                    // account type.
                    Cursor rawContactCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projectionRawContact, rawWhere, rawParams, null);
                    if (rawContactCursor != null) {
                        while (rawContactCursor.moveToNext()) {
                            String rawContactId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                            String accountType = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                            // Holds normalized, de-duplicated numbers for this raw contact only,
                            // with email addresses appended afterwards; this list becomes the
                            // Contact's communications.
                            List<String> phoneNumbers = new ArrayList<>();
                            // Phone rows are matched by raw contact id rather than contact id, so
                            // numbers from another account of the same person are not mixed in.
                            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? ", new String[] {rawContactId}, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String phoneNumber = cursor.getString(cursor.getColumnIndex(NUMBER));
                                    if (!TextUtils.isEmpty(phoneNumber)) {

                                        // Empty numbers were skipped above; the prefix rules below
                                        // inspect the formatted string, so the separators the
                                        // formatter inserts decide which branch matches.
                                        phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber); // format number according to Locale

                                        // To remove +91 prefix from Indian number; a 10-digit
                                        // local number that begins with 91 keeps its digits
                                        if (phoneNumber.startsWith("91") && PhoneNumberUtils.stripSeparators(phoneNumber).length() > 10) {
                                            // Example: a formatted value of 919876543210 strips to
                                            // 12 digits, so the leading 91 is cut and 9876543210
                                            // remains, while 9123456789 has only 10 digits and is
                                            // kept whole. stripSeparators stops dashes and spaces
                                            // from inflating the count.
                                            phoneNumber = phoneNumber.substring(2);
                                        } else if (phoneNumber.startsWith("0")) {
                                            // Reached only when the first test fails; a leading
                                            // zero is cut, so 044 2345 6789 becomes 4423456789
                                            // once spaces are removed below.
                                            phoneNumber = phoneNumber.substring(1);
                                        } else if (phoneNumber.startsWith("+91")) {
                                            // For +91 98765 43210 this leaves 98765 43210 with a
                                            // leading space, which the space removal below turns
                                            // into 9876543210.
                                            phoneNumber = phoneNumber.replace("+91", "");
                                        } else if (phoneNumber.startsWith("+91-")) {
                                            phoneNumber = phoneNumber.replace("+91-", "");
                                        }
                                        // Only plain spaces are removed; dashes or parentheses
                                        // from the formatter stay in the stored string.
                                        phoneNumber = phoneNumber.replaceAll(" ", "");
                                        // PhoneNumberUtils.compare matches loosely, so two
                                        // spellings of one number keep only the first one read.
                                        boolean isAlreadyAdded = false;
                                        if (!phoneNumbers.isEmpty()) {
                                            for (int index = 0; index < phoneNumbers.size(); index++) {
                                                if (PhoneNumberUtils.compare(phoneNumbers.get(index), phoneNumber)) {
                                                    isAlreadyAdded = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!isAlreadyAdded) {
                                            phoneNumbers.add(phoneNumber);
                                        }
                                    }

                                }
                                Collections.reverse(phoneNumbers); // Reverse the list so the last added number comes first
                                cursor.close();
                            }

                            // Email rows for the same raw contact are appended after the reversal,
                            // so the final list has the numbers first, newest number first, then
                            // the addresses in cursor order.
                            Cursor emailCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + " = ? ", new String[] {rawContactId}, null);
                            if (emailCur != null) {
                                while (emailCur.moveToNext()) {
                                    String email = emailCur.getString(emailCur.getColumnIndex(NUMBER));
                                    // Addresses are de-duplicated by exact string equality against
                                    // everything already in the list, numbers included.
                                    if (!phoneNumbers.contains(email)) {
                                        phoneNumbers.add(email);
                                    }
                                }
                                emailCur.close();

                            }


                            // Raw contacts with no account type, and those of the special account
                            // type, are left out here; the latter are collected in the second
                            // pass.
                            if (!TextUtils.isEmpty(accountType) && !accountType.contains("com.skype")) {

                                // Photo presence is checked by aggregated contact id, so every raw
                                // contact of the same person gets the same photo URI.
                                Uri contactUri = getPhotoUri(context, id);

                                if (!phoneNumbers.isEmpty()) {
                                    // An existing group means the new Contact must be checked
                                    // against those already kept for that account type.
                                    if (hashMap.containsKey(accountType)) {
                                        ArrayList<Contact> contactList = hashMap.get(accountType);
                                        Contact contact = new Contact(name);
                                        contact.setAccountType(accountType);
                                        if(contactUri!=null){
                                            contact.setContactUri(contactUri.toString());
                                        }
                                        contact.setCommunications(phoneNumbers);
                                        boolean isAlreadyAdded = false;
                                        if (!contactList.isEmpty()) {
                                            for (int index = 0; index < contactList.size(); index++) {
                                                Contact tempContact = contactList.get(index);
                                                // Both halves of the test require equal
                                                // communications and differ only on the name, so the
                                                // check reduces to equalLists. A later Contact under
                                                // the same account type with the same numbers and
                                                // addresses, in any order, is dropped whatever its
                                                // name: Ann with [9876543210] is kept, Annie with
                                                // [9876543210] is then skipped.
                                                if (tempContact.getDisplayName().equalsIgnoreCase(contact.getDisplayName()) && equalLists(tempContact.getCommunications(), contact.getCommunications())
                                                        || (!tempContact.getDisplayName().equalsIgnoreCase(contact.getDisplayName()) && equalLists(tempContact.getCommunications(), contact.getCommunications()))) {
                                                    isAlreadyAdded = true;
                                                    break;
                                                }
                                            }
                                        }

                                        // The id is set before the decision, but only an added
                                        // Contact is stored or emitted.
                                        contact.setContactId(id);
                                        if (!isAlreadyAdded) {
                                            contactList.add(contact);
                                            // Subscribers see each kept Contact as soon as it is
                                            // added, before the scan finishes.
                                            emitter.onNext(contact);
                                        }
                                        // Releases spare capacity after each insert; put then
                                        // stores the same list object again under its key.
                                        contactList.trimToSize();
                                        hashMap.put(accountType, contactList);
                                    } else {
                                        // The first Contact for an account type has nothing to
                                        // clash with, so it is added and emitted without a
                                        // duplicate check.
                                        ArrayList<Contact> contactList = new ArrayList<>();
                                        Contact contact = new Contact(name);
                                        contact.setAccountType(accountType);
                                        contact.setCommunications(phoneNumbers);
                                        contact.setContactId(id);
                                        if(contactUri!=null){
                                            contact.setContactUri(contactUri.toString());
                                        }
                                        contactList.add(contact);
                                        emitter.onNext(contact);
                                        contactList.trimToSize();
                                        hashMap.put(accountType, contactList);
                                    }
                                }
                            }
                        }
                        rawContactCursor.close();
                    }
                }
            }
            // Each nested cursor was closed inside its own block, so only the outer cursor remains
            // open here.
            cur.close();
        }



        // Second pass over every raw contact in the provider with all columns, so account type and
        // the raw display name come from one cursor.
        Cursor rawContactCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        if (rawContactCursor != null) {
            while (rawContactCursor.moveToNext()) {
                String rawContactId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                String accountType = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                // Uses the raw contact's own primary display name because this pass does not go
                // through the aggregated contacts.
                String displayName = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
                List<String> phoneNumbers = new ArrayList<>();
                // Other account types leave the list empty, and the isEmpty test below skips them.
                if (!TextUtils.isEmpty(accountType) && accountType.contains("com.skype")) {

                    // Selects data rows of the custom mimetype that belong to this raw contact;
                    // each row's value is added as read, with no normalization or de-duplication.
                    Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                            MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? ",
                            new String[] {"vnd.android.cursor.item/com.skype.android.skypecall.action", rawContactId}, null);

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String skypeName = cursor.getString(cursor.getColumnIndex(NUMBER));
                            phoneNumbers.add(skypeName);
                        }
                        cursor.close();
                    }
                }

                if (!phoneNumbers.isEmpty()) {

                    // Keys here are always a non-empty special account type, which the first pass
                    // excludes, so these groups never mix with first-pass groups.
                    if (hashMap.containsKey(accountType)) {
                        ArrayList<Contact> contactList = hashMap.get(accountType);
                        Contact contact = new Contact(displayName);
                        contact.setAccountType(accountType);
                        contact.setCommunications(phoneNumbers);
                        // Duplicate detection here uses Contact's equals through contains, not the
                        // communications comparison of the first pass.
                        if (!contactList.contains(contact)) {
                            contactList.add(contact);
                            emitter.onNext(contact);
                        }
                        contactList.trimToSize();
                        hashMap.put(accountType, contactList);
                    } else {
                        ArrayList<Contact> contactList = new ArrayList<>();
                        Contact contact = new Contact(displayName);
                        contact.setAccountType(accountType);
                        // The raw contact id, not an aggregated contact id, is stored for this
                        // entry.
                        contact.setContactId(rawContactId);
                        contact.setCommunications(phoneNumbers);
                        if (!contactList.contains(contact)) {
                            contactList.add(contact);
                            emitter.onNext(contact);
                        }
                        contactList.trimToSize();
                        hashMap.put(accountType, contactList);
                    }
                }

            }
            rawContactCursor.close();
        }

        // Completion is signalled only after both passes; an exception earlier skips this call.
        emitter.onComplete();
    }

    /**
     * Get the contact with the given id, plus all Skype contacts, grouped by account type
     *
     * @param contactID id of the contact to look up
     * @return contacts grouped by account type
     */
    public HashMap<String, ArrayList<Contact>> getContacts(String contactID) {
        // Same two-pass scan as getContacts(emitter), but into a local map that shadows the field
        // and without emitting. The first pass is limited to the aggregated contact with the given
        // id, while the second pass still adds every special-account raw contact in the provider.
        HashMap<String, ArrayList<Contact>> hashMap = new HashMap<>();


        Cursor cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=?", new String[] {String.valueOf(contactID)}, null);

        if (cur != null) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(DISPLAY_NAME_PRIMARY));
                // The id comparison repeats the selection's filter; a contact whose phone flag is
                // zero leaves the first pass empty.
                if (id.equalsIgnoreCase(contactID) && Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    String[] projectionRawContact = new String[] {ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE};
                    String rawWhere = ContactsContract.RawContacts.CONTACT_ID + "=?";
                    String[] rawParams = new String[] {String.valueOf(id)};

                    Cursor rawContactCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projectionRawContact, rawWhere, rawParams, null);

                    if (rawContactCursor != null) {
                        while (rawContactCursor.moveToNext()) {

                            String rawContactId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                            String accountType = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));

                            List<String> phoneNumbers = new ArrayList<>();


                            // The normalization below matches the emitting overload step for step,
                            // so a number yields the same stored string from either method.
                            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? ", new String[] {rawContactId}, null);

                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String phoneNumber = cursor.getString(cursor.getColumnIndex(NUMBER));
                                    if (!TextUtils.isEmpty(phoneNumber)) {

                                        phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber); // format number according to Locale

                                        // To remove +91 prefix from Indian number; a 10-digit
                                        // local number that begins with 91 keeps its digits
                                        if (phoneNumber.startsWith("91") && PhoneNumberUtils.stripSeparators(phoneNumber).length() > 10) {
                                            phoneNumber = phoneNumber.substring(2);
                                        } else if (phoneNumber.startsWith("0")) {
                                            phoneNumber = phoneNumber.substring(1);
                                        } else if (phoneNumber.startsWith("+91")) {
                                            phoneNumber = phoneNumber.replace("+91", "");
                                        } else if (phoneNumber.startsWith("+91-")) {
                                            phoneNumber = phoneNumber.replace("+91-", "");
                                        }
                                        phoneNumber = phoneNumber.replaceAll(" ", "");
                                        boolean isAlreadyAdded = false;
                                        if (!phoneNumbers.isEmpty()) {
                                            for (int index = 0; index < phoneNumbers.size(); index++) {
                                                if (PhoneNumberUtils.compare(phoneNumbers.get(index), phoneNumber)) {
                                                    isAlreadyAdded = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (!isAlreadyAdded) {
                                            phoneNumbers.add(phoneNumber);
                                        }
                                    }

                                }
                                // Reversal happens before the emails are appended, as in the
                                // emitting scan.
                                Collections.reverse(phoneNumbers);
                                cursor.close();
                            }

                            Cursor emailCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + " = ? ", new String[] {rawContactId}, null);
                            if (emailCur != null) {
                                while (emailCur.moveToNext()) {
                                    String email = emailCur.getString(emailCur.getColumnIndex(NUMBER));
                                    if (!phoneNumbers.contains(email)) {
                                        phoneNumbers.add(email);
                                    }
                                }
                                emailCur.close();

                            }


                            // Same account filter as the emitting scan; the special account type
                            // waits for the second pass.
                            if (!TextUtils.isEmpty(accountType) && !accountType.contains("com.skype")) {
                                Uri contactUri = getPhotoUri(context, id);
                                if (!phoneNumbers.isEmpty()) {

                                    if (hashMap.containsKey(accountType)) {
                                        ArrayList<Contact> contactList = hashMap.get(accountType);
                                        Contact contact = new Contact(name);
                                        contact.setAccountType(accountType);
                                        if(contactUri!=null){
                                            contact.setContactUri(contactUri.toString());
                                        }

                                        contact.setCommunications(phoneNumbers);
                                        boolean isAlreadyAdded = false;
                                        if (!contactList.isEmpty()) {
                                            for (int index = 0; index < contactList.size(); index++) {
                                                Contact tempContact = contactList.get(index);
                                                // Same name-independent test: equal communications
                                                // in any order mean the new Contact is skipped.
                                                if (tempContact.getDisplayName().equalsIgnoreCase(contact.getDisplayName()) && equalLists(tempContact.getCommunications(), contact.getCommunications())
                                                        || (!tempContact.getDisplayName().equalsIgnoreCase(contact.getDisplayName()) && equalLists(tempContact.getCommunications(), contact.getCommunications()))) {
                                                    isAlreadyAdded = true;
                                                    break;
                                                }
                                            }
                                        }

                                        contact.setContactId(id);
                                        if (!isAlreadyAdded) {
                                            contactList.add(contact);
                                        }
                                        contactList.trimToSize();
                                        hashMap.put(accountType, contactList);
                                    } else {
                                        ArrayList<Contact> contactList = new ArrayList<>();
                                        Contact contact = new Contact(name);
                                        contact.setAccountType(accountType);
                                        contact.setCommunications(phoneNumbers);
                                        contact.setContactId(id);
                                        if(contactUri!=null){
                                            contact.setContactUri(contactUri.toString());
                                        }
                                        contactList.add(contact);
                                        contactList.trimToSize();
                                        hashMap.put(accountType, contactList);
                                    }
                                }
                            }

                        }
                        rawContactCursor.close();
                    }
                }
            }
            cur.close();
        }



        // Runs whatever contactID was, so the returned map can hold special-account entries
        // unrelated to the requested contact.
        Cursor rawContactCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        if (rawContactCursor != null) {
            while (rawContactCursor.moveToNext()) {
                String rawContactId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                String accountType = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                String displayName = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
                List<String> phoneNumbers = new ArrayList<>();
                if (!TextUtils.isEmpty(accountType) && accountType.contains("com.skype")) {

                    Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                            MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? ",
                            new String[] {"vnd.android.cursor.item/com.skype.android.skypecall.action", rawContactId}, null);

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String skypeName = cursor.getString(cursor.getColumnIndex(NUMBER));
                            phoneNumbers.add(skypeName);
                        }
                        cursor.close();
                    }
                }

                if (!phoneNumbers.isEmpty()) {

                    if (hashMap.containsKey(accountType)) {
                        ArrayList<Contact> contactList = hashMap.get(accountType);
                        Contact contact = new Contact(displayName);
                        contact.setAccountType(accountType);
                        contact.setCommunications(phoneNumbers);
                        if (!contactList.contains(contact)) {
                            contactList.add(contact);
                        }
                        contactList.trimToSize();
                        hashMap.put(accountType, contactList);
                    } else {
                        ArrayList<Contact> contactList = new ArrayList<>();
                        Contact contact = new Contact(displayName);
                        contact.setAccountType(accountType);
                        contact.setContactId(rawContactId);
                        contact.setCommunications(phoneNumbers);
                        if (!contactList.contains(contact)) {
                            contactList.add(contact);
                        }
                        contactList.trimToSize();
                        hashMap.put(accountType, contactList);
                    }
                }

            }
            rawContactCursor.close();
        }
        // An unknown id, or a contact without phone numbers, still returns the special-account
        // groups from the second pass, or an empty map if there are none.
        return hashMap;
    }

    /**
     * Returns the photo sub-path URI of the aggregated contact only when at least one photo data
     * row exists; it does not read the image. Null means no photo row, a null cursor, or a query
     * exception, which is printed.
     */
    public Uri getPhotoUri(Context context, String contactId) {
        try {
            Cursor cur = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID + "=? AND "
                            + ContactsContract.Data.MIMETYPE + "=?",
                    new String[] {contactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE},
                    null);
            if (cur != null) {
                // moveToFirst is false on an empty result, which is the no-photo case; the cursor
                // is closed before returning.
                if (!cur.moveToFirst()) {
                    cur.close();
                    return null; // no photo
                }
            } else {
                return null; // error in cursor process
            }
            cur.close();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
        // Built from the aggregated contact id, which must parse as a long; the result points at
        // that contact's photo directory.
        Uri person = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }


    /**
     * Static scan of every data row with the custom mimetype across all contacts, without
     * grouping, filtering or de-duplication: each row becomes its own Contact.
     */
    public static ArrayList<Contact> getSkypeContactList(Context context) {
        ArrayList<Contact> contactArrayList = new ArrayList<>();

        // The projection fixes column order, so index 0 is the contact id and index 1 the data1
        // value read by position below.
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Data.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER }, MIMETYPE + "= ?",
                new String[] {"vnd.android.cursor.item/com.skype.android.skypecall.action"},
                null);

        // A null cursor skips the loop and yields an empty list.
        while (cursor != null && cursor.moveToNext()) {
            String contactId = String.valueOf(cursor.getLong(0));
            String skypeuname = cursor.getString(1);
            List<String> communication = new ArrayList<>();
            communication.add(skypeuname);
            // The row value serves both as display name and as the only communication. The contact
            // id is only logged and is not stored on the Contact, and no account type is set.
            Contact contact = new Contact(skypeuname);
            contact.setCommunications(communication);
            contactArrayList.add(contact);
            Log.d("TAG", "contact " + contactId + " has skype username: " + skypeuname);
        }
        if (cursor != null) {
            cursor.close();
        }

        return contactArrayList;
    }

    /**
     * Match two List if their attribute are same return true else false
     *
     * @param list1 contains communication list
     * @param list2 contains communication list
     * @return true if both lists hold the same entries regardless of order
     */
    public boolean equalLists(List<String> list1, List<String> list2) {
        // Compares lists as multisets: sorted copies are checked element by element, so order does
        // not matter but repeat counts do. Example: [b, a] and [a, b] are equal, while [a, a, b]
        // and [a, b, b] have the same size but differ after sorting.
        if (list1 == null && list2 == null) {
            return true;
        }
        // Short-circuiting means size is called only once both lists are non-null; a null list
        // against a non-null one is unequal even if the other is empty.
        if ((list1 == null && list2 != null) || (list1 != null && list2 == null) || (list1.size() != list2.size())) {
            return false;
        }

        // Sorting copies keeps the caller's lists, such as a Contact's communications, in their
        // original order.
        List<String> sorted1 = new ArrayList<String>(list1);
        ArrayList<String> sorted2 = new ArrayList<String>(list2);

        Collections.sort(sorted1);
        Collections.sort(sorted2);

        return sorted1.equals(sorted2);
    }


    /**
     * Same full two-pass scan as getContacts(emitter), minus the emitter. Results go to a fresh
     * local map that shadows the field, so getAllContact does not see them and repeated calls
     * share no state.
     */
    public HashMap<String, ArrayList<Contact>> getContacts() {
        HashMap<String, ArrayList<Contact>> hashMap = new HashMap<>();
        Cursor cur = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

        if (cur != null) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(DISPLAY_NAME_PRIMARY));
                // As in the other scans, only contacts flagged as having a phone number are
                // expanded.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    String[] projectionRawContact = new String[] {ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_TYPE};
                    String rawWhere = ContactsContract.RawContacts.CONTACT_ID + "=?";
                    String[] rawParams = new String[] {String.valueOf(id)};

                    Cursor rawContactCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projectionRawContact, rawWhere, rawParams, null);

                    if (rawContactCursor != null) {
                        while (rawContactCursor.moveToNext()) {
                            String rawContactId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                            String accountType = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                            List<String> phoneNumbers = new ArrayList<>();
                            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? ", new String[] {rawContactId}, null);

                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    String phoneNumber = cursor.getString(cursor.getColumnIndex(NUMBER));
                                    if (!TextUtils.isEmpty(phoneNumber)) {

                                        phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber); // format number according to Locale

                                        // To remove +91 prefix from Indian number; a 10-digit
                                        // local number that begins with 91 keeps its digits
                                        if (phoneNumber.startsWith("91") && PhoneNumberUtils.stripSeparators(phoneNumber).length() > 10) {
                                            phoneNumber = phoneNumber.substring(2);
                                        } else if (phoneNumber.startsWith("0")) {
                                            phoneNumber = phoneNumber.substring(1);
                                        } else if (phoneNumber.startsWith("+91")) {
                                            phoneNumber = phoneNumber.replace("+91", "");
                                        } else if (phoneNumber.startsWith("+91-")) {
                                            phoneNumber = phoneNumber.replace("+91-", "");
                                        }
                                        phoneNumber = phoneNumber.replaceAll(" ", "");
                                        boolean isAlreadyAdded = false;
                                        if (!phoneNumbers.isEmpty()) {
                                            for (int index = 0; index < phoneNumbers.size(); index++) {
                                                if (PhoneNumberUtils.compare(phoneNumbers.get(index), phoneNumber)) {
                                                    isAlreadyAdded = true;
                                                    break;
                                                }
                                            }
                                        }

                                        if (!isAlreadyAdded) {
                                            phoneNumbers.add(phoneNumber);
                                        }
                                    }

                                }
                                // Numbers are reversed before emails are appended, matching the
                                // other scans' ordering.
                                Collections.reverse(phoneNumbers);
                                cursor.close();
                            }

                            Cursor emailCur = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + " = ? ", new String[] {rawContactId}, null);
                            if (emailCur != null) {
                                while (emailCur.moveToNext()) {
                                    String email = emailCur.getString(emailCur.getColumnIndex(NUMBER));
                                    if (!phoneNumbers.contains(email)) {
                                        phoneNumbers.add(email);
                                    }
                                }
                                emailCur.close();

                            }


                            if (!TextUtils.isEmpty(accountType) && !accountType.contains("com.skype")) {
                                Uri contactUri = getPhotoUri(context, id);
                                if (!phoneNumbers.isEmpty()) {

                                    if (hashMap.containsKey(accountType)) {
                                        ArrayList<Contact> contactList = hashMap.get(accountType);
                                        Contact contact = new Contact(name);
                                        contact.setAccountType(accountType);
                                        if(contactUri!=null){
                                            contact.setContactUri(contactUri.toString());
                                        }

                                        contact.setCommunications(phoneNumbers);
                                        // The duplicate test ignores the display name; only equal
                                        // communications count.
                                        boolean isAlreadyAdded = false;
                                        if (!contactList.isEmpty()) {
                                            for (int index = 0; index < contactList.size(); index++) {
                                                Contact tempContact = contactList.get(index);
                                                if (tempContact.getDisplayName().equalsIgnoreCase(contact.getDisplayName()) && equalLists(tempContact.getCommunications(), contact.getCommunications())
                                                        || (!tempContact.getDisplayName().equalsIgnoreCase(contact.getDisplayName()) && equalLists(tempContact.getCommunications(), contact.getCommunications()))) {
                                                    isAlreadyAdded = true;
                                                    break;
                                                }
                                            }
                                        }

                                        contact.setContactId(id);
                                        if (!isAlreadyAdded) {
                                            contactList.add(contact);
                                        }
                                        contactList.trimToSize();
                                        hashMap.put(accountType, contactList);
                                    } else {
                                        ArrayList<Contact> contactList = new ArrayList<>();
                                        Contact contact = new Contact(name);
                                        contact.setAccountType(accountType);
                                        contact.setCommunications(phoneNumbers);
                                        contact.setContactId(id);
                                        if(contactUri!=null){
                                            contact.setContactUri(contactUri.toString());
                                        }
                                        contactList.add(contact);
                                        contactList.trimToSize();
                                        hashMap.put(accountType, contactList);
                                    }
                                }
                            }
                        }
                        rawContactCursor.close();
                    }
                }
            }
            cur.close();
        }



        // Second pass identical to the other overloads: special-account raw contacts keyed by
        // their account type.
        Cursor rawContactCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
        if (rawContactCursor != null) {
            while (rawContactCursor.moveToNext()) {
                String rawContactId = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                String accountType = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                String displayName = rawContactCursor.getString(rawContactCursor.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
                List<String> phoneNumbers = new ArrayList<>();
                if (!TextUtils.isEmpty(accountType) && accountType.contains("com.skype")) {

                    Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                            MIMETYPE + "= ? AND " + ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ? ",
                            new String[] {"vnd.android.cursor.item/com.skype.android.skypecall.action", rawContactId}, null);

                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String skypeName = cursor.getString(cursor.getColumnIndex(NUMBER));
                            phoneNumbers.add(skypeName);
                        }
                        cursor.close();
                    }
                }

                if (!phoneNumbers.isEmpty()) {

                    if (hashMap.containsKey(accountType)) {
                        ArrayList<Contact> contactList = hashMap.get(accountType);
                        Contact contact = new Contact(displayName);
                        contact.setAccountType(accountType);
                        contact.setCommunications(phoneNumbers);
                        if (!contactList.contains(contact)) {
                            contactList.add(contact);
                        }
                        contactList.trimToSize();
                        hashMap.put(accountType, contactList);
                    } else {
                        ArrayList<Contact> contactList = new ArrayList<>();
                        Contact contact = new Contact(displayName);
                        contact.setAccountType(accountType);
                        contact.setContactId(rawContactId);
                        contact.setCommunications(phoneNumbers);
                        if (!contactList.contains(contact)) {
                            contactList.add(contact);
                        }
                        contactList.trimToSize();
                        hashMap.put(accountType, contactList);
                    }
                }

            }
            rawContactCursor.close();
        }
        // Holds first-pass groups by account type plus special-account groups; empty when the
        // provider returns nothing that qualifies.
        return hashMap;
    }

    /**
     * Looks up aggregated contacts by phone number through the PhoneLookup filter URI, then
     * deletes the first match whose display name equals name ignoring case. Returns true only
     * after issuing that delete.
     */
    public static boolean deleteContact(Context ctx, String phoneNumber, String name) {
        // Uri.encode escapes characters such as + and spaces so the number forms a single path
        // segment.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = ctx.getContentResolver().query(contactUri, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // The name match keeps a different person who shares the number from being
                    // deleted; once one match is deleted, later matches are not checked.
                    if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)).equalsIgnoreCase(name)) {
                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        // Deleting through the lookup URI removes the aggregated contact the key
                        // identifies; the returned row count is not checked.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        ctx.getContentResolver().delete(uri, null, null);
                        return true;
                    }

                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // Any failure, such as a missing contacts write permission, is printed and the method
            // falls through to false.
            e.printStackTrace();
        } finally {
            // Runs on every path out of the try, including the early true return.
            cursor.close();
        }
        return false;
    }
}
