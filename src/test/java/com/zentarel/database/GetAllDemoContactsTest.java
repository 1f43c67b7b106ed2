/*
 * Each test loads contact lines of the form "name | account type | communications separated by ;"
 * into the phone's contacts provider. It then reads them back through GetAllDemoContacts as a map
 * from account type to a list of contacts. The checks cover the key set, names in list order, and
 * the cleaned communications. The cursor test swaps in a provider that records each cursor it
 * returns. The delete test checks that the static deleteContact changes what a later read returns.
 */
package com.zentarel.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.zentarel.Contact;
import com.zentarel.ContactsFile;
import com.zentarel.Phone;
import com.zentarel.stubs.PhoneContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the contact reading rests on: grouping by raw contact account type, number clean-up,
 * de-duplication, and deleting a contact by number and name.
 */
@RunWith(RobolectricTestRunner.class)
public class GetAllDemoContactsTest {

    /**
     * The Robolectric application, given to every reader and to deleteContact.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void groupsEachRawContactUnderItsAccountTypeAndSkypeRowsInTheSecondPass() {
        // Aarav has two raw contacts, under google and under whatsapp; the Skype row uses a
        // "live:" handle rather than a number.
        Phone.contacts(
                "Aarav Sharma | com.google | 9876543210; aarav@example.com",
                "Aarav Sharma | com.whatsapp | 9876543210",
                "Bella Rossi | com.google | 9823456780",
                "Mail Only | com.google | mail.only@example.com",
                "sky.user | com.skype.contacts.sync | live:sky.user");
        HashMap<String, ArrayList<Contact>> all = new GetAllDemoContacts(context).getContacts();

        assertEquals(new HashSet<>(Arrays.asList("com.google", "com.whatsapp", "com.skype.contacts.sync")), all.keySet());
        assertEquals(Arrays.asList("Aarav Sharma", "Bella Rossi"), names(all.get("com.google")));
        // 9876543210 comes back formatted as 987-654-3210, and the number comes before the e-mail.
        assertEquals(Arrays.asList("987-654-3210", "aarav@example.com"), all.get("com.google").get(0).getCommunications());
        assertEquals(Arrays.asList("987-654-3210"), all.get("com.whatsapp").get(0).getCommunications());
        assertEquals(Arrays.asList("live:sky.user"), all.get("com.skype.contacts.sync").get(0).getCommunications());

        // By id: only that contact's raw contacts, plus every Skype raw contact.
        String aaravId = all.get("com.whatsapp").get(0).getContactId();
        // The id is taken from the whatsapp entry, yet the google list below also holds Aarav, so
        // both of his raw contacts share one contact id.
        HashMap<String, ArrayList<Contact>> one = new GetAllDemoContacts(context).getContacts(aaravId);
        // The whatsapp key is still there because it is Aarav's own; the Skype key is there
        // because Skype rows are added whatever the id.
        assertEquals(all.keySet(), one.keySet());
        assertEquals(Arrays.asList("Aarav Sharma"), names(one.get("com.google")));
        assertEquals(Arrays.asList("sky.user"), names(one.get("com.skype.contacts.sync")));
    }

    @Test
    public void cleansNumbersAndKeepsEachCommunicationOnce() {
        // Aarav's six entries: 9876543210 and (987) 654-3210 are one number, 919823456780 loses
        // its country code to become 9823456780, 09812345678 loses its leading 0, and 98765 43211
        // becomes 9876543211.
        Phone.contacts(
                "Aarav Sharma | com.google | 9876543210; (987) 654-3210; 919823456780; 09812345678; 98765 43211; aarav@example.com",
                "Bella Rossi | com.google | 9700000001",
                "B. Rossi | com.google | 9700000001",
                "Chitra Rao | com.google | 9123456789",
                "B. Rossi | com.whatsapp | 9700000001");
        HashMap<String, ArrayList<Contact>> all = new GetAllDemoContacts(context).getContacts();

        List<String> comms = all.get("com.google").get(0).getCommunications();
        // Numbers in reverse reading order, one spelling of 9876543210, then the e-mail.
        assertEquals(5, comms.size());
        // Compared without stripping separators, so this number must come back with no formatting
        // at all.
        assertEquals("9876543211", comms.get(0));
        // The next two are compared after stripSeparators, so only their digits are pinned, not
        // their formatting.
        assertEquals("9812345678", PhoneNumberUtils.stripSeparators(comms.get(1)));
        assertEquals("9823456780", PhoneNumberUtils.stripSeparators(comms.get(2)));
        assertEquals("987-654-3210", comms.get(3));
        assertEquals("aarav@example.com", comms.get(4));

        // A local number that begins with 91 keeps its digits; only a country code 91 goes.
        assertEquals("9123456789", PhoneNumberUtils.stripSeparators(all.get("com.google").get(2).getCommunications().get(0)));

        // Same communications under one account type: a duplicate whatever the name.
        assertEquals(Arrays.asList("Aarav Sharma", "Bella Rossi", "Chitra Rao"), names(all.get("com.google")));
        // B. Rossi's whatsapp row stays, because duplicates are only looked for within one account
        // type.
        assertEquals(Arrays.asList("B. Rossi"), names(all.get("com.whatsapp")));
    }

    /** The phone's provider, noting each cursor it hands out. */
    public static class CursorNotingProvider extends PhoneContactsProvider {
        /**
         * Static, because Robolectric builds the provider instance itself; the list is cleared
         * before each read is checked.
         */
        static final List<Cursor> CURSORS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The query is passed to the phone's provider unchanged, so the reader sees the same
            // results.
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            CURSORS.add(cursor);
            return cursor;
        }
    }

    @Test
    public void closesEveryCursorItOpensForContactsWithoutAPhoto() {
        // The recording provider is registered under the contacts authority, and ContactsFile.load
        // then writes through the resolver into it.
        Robolectric.setupContentProvider(CursorNotingProvider.class, "com.android.contacts");
        ContactsFile.load(context.getContentResolver(), Arrays.asList("Bella Rossi | com.google | 9823456780"));
        // Cleared after the load, so only the cursors the reader opens are checked.
        CursorNotingProvider.CURSORS.clear();
        new GetAllDemoContacts(context).getContacts();

        // Without this check, an empty list would let the loop below pass without testing
        // anything.
        assertFalse(CursorNotingProvider.CURSORS.isEmpty());
        for (Cursor cursor : CursorNotingProvider.CURSORS) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void deleteContactDeletesOnlyTheContactWhoseNameMatchesTheNumber() {
        Phone.contacts(
                "Bella Rossi | com.google | 9823456780",
                "Bob Stone | com.whatsapp | 9823456780");

        // The number matches but the name "Nobody" does not, so false comes back and both account
        // types remain.
        assertFalse(GetAllDemoContacts.deleteContact(context, "982-345-6780", "Nobody"));
        assertEquals(2, new GetAllDemoContacts(context).getContacts().size());

        // The name is given in lower case and the number with dashes, yet Bob Stone, stored as
        // 9823456780, is still found and deleted.
        assertTrue(GetAllDemoContacts.deleteContact(context, "982-345-6780", "bob stone"));
        HashMap<String, ArrayList<Contact>> left = new GetAllDemoContacts(context).getContacts();
        assertEquals(Arrays.asList("com.google"), new ArrayList<>(left.keySet()));
        assertEquals(Arrays.asList("Bella Rossi"), names(left.get("com.google")));
    }

    /**
     * Keeps list order, so the assertions check order as well as the names.
     */
    private static List<String> names(List<Contact> contacts) {
        List<String> names = new ArrayList<>();
        for (Contact contact : contacts) {
            names.add(contact.getDisplayName());
        }
        return names;
    }
}
