/*
 * Exercises Contact and PickerUtils directly, with no screen. The first test walks the
 * communication fallback, the e-mail check and name-based equality. The second writes a contact
 * with Gson and reads the JSON back, once as Contact and once as Utility.ContactAccount.
 * Robolectric supplies android.util.Patterns for the e-mail check and the Bitmap class the
 * exclusion strategy compares against.
 */
package com.zentarel;

import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The contact rules the lists rest on: which communication a row acts on, identity by name (the
 * lists' de-duplication) and the JSON the database rows hold.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    @Test
    public void selectedCommunicationFallsBackAndContactsAreTheSameByName() {
        Contact contact = new Contact("Aarav Sharma");
        // With nothing chosen and the communications list still empty, the getter falls through to
        // null.
        assertNull(contact.getSelectedCommunication());
        contact.setCommunications(new ArrayList<>(Arrays.asList("987-654-3210", "aarav@example.com")));
        // Nothing is chosen yet, so the first entry of the list is returned.
        assertEquals("987-654-3210", contact.getSelectedCommunication());
        contact.setSelectedCommunication("aarav@example.com");
        assertEquals("aarav@example.com", contact.getSelectedCommunication());

        assertTrue(PickerUtils.isEmail("aarav@example.com"));
        assertFalse(PickerUtils.isEmail("987-654-3210"));
        assertFalse(PickerUtils.isEmail(""));
        assertFalse(PickerUtils.isEmail(null));

        // This contact differs in view type and account type but shares the name, and equals and
        // hashCode read only the display name.
        Contact other = new Contact("Aarav Sharma", 101);
        other.setAccountType("com.whatsapp");
        assertEquals(contact.hashCode(), other.hashCode());
        // Three contacts with one name collapse to a single set entry.
        assertEquals(1, new HashSet<>(Arrays.asList(contact, other, new Contact("Aarav Sharma"))).size());
        List<Contact> list = Arrays.asList(new Contact("Bella Rossi"), contact);
        // indexOf finds the equal contact at index 1, although other itself was never put in the
        // list.
        assertEquals(1, list.indexOf(other));
        assertFalse(contact.equals(new Contact("Bella Rossi")));
    }

    @Test
    public void storedJsonReadsBackAsContactAndAsContactAccount() {
        Contact contact = new Contact("Aarav Sharma", 101);
        contact.setAccountType("com.google");
        contact.setContactUri("content://com.android.contacts/contacts/7/photo");
        contact.setContactId("7");
        // Arrays.asList gives a fixed-size list; the later assertEquals on lists compares
        // elements, not list classes, so the list Gson reads back still matches.
        contact.setCommunications(Arrays.asList("987-654-3210", "aarav@example.com"));
        String json = new Gson().toJson(contact);

        Contact back = new Gson().fromJson(json, Contact.class);
        assertEquals("Aarav Sharma", back.getDisplayName());
        assertEquals("com.google", back.getAccountType());
        assertEquals("content://com.android.contacts/contacts/7/photo", back.getContactUri());
        assertEquals("7", back.getContactId());
        // contactId and viewType have no SerializedName, so Gson writes them under their field
        // names and they still round-trip.
        assertEquals(101, back.getViewType());
        assertEquals(contact.getCommunications(), back.getCommunications());

        // ContactAccount's Bitmap field is skipped: on the JVM host Gson cannot reflect into
        // Bitmap's JDK internals (the stored JSON never holds an image).
        Gson skipBitmap = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getDeclaredClass() == Bitmap.class;
            }

            @Override
            public boolean shouldSkipClass(Class<?> c) {
                return false;
            }
        }).create();
        // The asserts below check only fields whose JSON names Contact sets with SerializedName,
        // which are the ones both classes share.
        Utility.ContactAccount account = skipBitmap.fromJson(json, Utility.ContactAccount.class);
        assertEquals("Aarav Sharma", account.getContactName());
        assertEquals("com.google", account.getAccountType());
        assertEquals("content://com.android.contacts/contacts/7/photo", account.getContactUri());
        assertEquals(contact.getCommunications(), account.getCommunications());
    }
}
