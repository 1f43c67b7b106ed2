/*
 * Checks DatabaseHelper against the Robolectric application's database. Rows are keyed by contact
 * id and account type, a repeated add leaves the first value in place, an edit only rewrites an
 * existing row, and a delete by id removes that id under every type.
 */
package com.zentarel.database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The store the tabs are built from: one row per contact and account type.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * JUnit makes a new test instance for each method, so each test builds its own helper.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void keepsOneRowPerContactAndAccountType() {
        db.addContact("aarav-google", "com.google", "1");
        // Same id and type as the line above, so the first value is kept: the google list reads
        // "aarav-google", not "-again".
        db.addContact("aarav-google-again", "com.google", "1");
        db.addContact("aarav-whatsapp", "com.whatsapp", "1");
        db.addContact("bella-google", "com.google", "2");

        assertEquals(Arrays.asList("aarav-google", "bella-google"), db.getAllContacts("com.google"));
        assertEquals(2, db.getKeySize("com.google"));
        // Three rows across all types: two google rows plus one whatsapp row, with the repeated
        // add not counted.
        assertEquals(3, db.getKeySize(""));
        assertEquals(3, db.getAllContacts("").size());
        List<String> types = db.getAllAcTypes();
        Collections.sort(types);
        assertEquals(Arrays.asList("com.google", "com.whatsapp"), types);
    }

    @Test
    public void editRewritesOnlyTheMatchingRowAndDeleteRemovesTheIdUnderEveryType() {
        db.addContact("aarav-google", "com.google", "1");
        db.addContact("aarav-whatsapp", "com.whatsapp", "1");
        db.addContact("bella-google", "com.google", "2");

        db.editContact("aarav-google-edited", "com.google", "1");
        // Id 9 has no row, so this edit adds nothing and the google list stays at two entries.
        db.editContact("nobody", "com.google", "9");
        assertEquals(Arrays.asList("aarav-google-edited", "bella-google"), db.getAllContacts("com.google"));
        assertEquals(Arrays.asList("aarav-whatsapp"), db.getAllContacts("com.whatsapp"));

        // Id 1 has a google row and a whatsapp row, and both go, leaving only Bella.
        db.deleteContact("1");
        assertEquals(Arrays.asList("bella-google"), db.getAllContacts(""));
    }
}
