/*
 * Each test loads contact lines into the phone and starts the picker, then checks what that start
 * showed and stored. The checks cover the tab labels with their counts, the database and shared
 * preference counts, the single toast on an empty phone, and the row order and photo or letter
 * icon on a later start. They also cover a tab tap and the search filter. The later-start test
 * changes the phone's contacts between two starts to show that the second start reads the database
 * rather than the phone.
 */
package com.zentarel.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.zentarel.Phone;
import com.zentarel.R;
import com.zentarel.Screen;
import com.zentarel.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 1 to 4: the first start fills the tabs and the database, a later start reads them back, a
 * tab tap shows that account's page, the search field filters the shown tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /**
     * Aarav appears under two account types, so the five lines give four distinct people: All
     * Contacts (4), Google (2), Whatsapp (2), and the vnd.sec.contact.phone line under " Phone
     * Contacts (1)".
     */
    static final String[] CONTACTS = {
            "Bella Rossi | com.google | 9823456780",
            "Aarav Sharma | com.google | 9876543210; aarav@example.com",
            "Carlos Mendes | com.whatsapp | 9988776655",
            "Aarav Sharma | com.whatsapp | 9876543210",
            "Dana Whitfield | vnd.sec.contact.phone | 9012345678"};

    @Test
    public void firstStartBuildsTabsFromTheStreamedContactsAndStoresThem() {
        Phone.contacts(CONTACTS);
        Activity activity = Phone.start().get();

        // Sorted, because the order of the tabs is not part of the check.
        assertEquals(Arrays.asList(" All Contacts (4)", " Google (2)", " Phone Contacts (1)", " Whatsapp (2)"),
                sorted(Screen.tabLabels(activity)));
        DatabaseHelper db = new DatabaseHelper(activity);
        assertEquals(2, db.getKeySize("com.google"));
        assertEquals(4, db.getKeySize(" All Contacts "));
        // Mode 0 is MODE_PRIVATE; the whatsapp count of 2 is also kept in the ContactOrganizer
        // preferences.
        assertEquals(2, activity.getSharedPreferences("ContactOrganizer", 0).getInt("com.whatsapp", 0));
    }

    @Test
    public void firstStartOnAnEmptyPhoneToastsOnceAndEndsTheLoad() {
        // No lines, so the phone has no contacts at all.
        Phone.contacts();
        Activity activity = Phone.start().get();

        assertEquals(activity.getString(R.string.str_no_contacts), ShadowToast.getTextOfLatestToast());
        // A load that started again would toast again each time it found nothing.
        Phone.settle();
        // Exactly one toast, and no tabs were built.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, Screen.tabLabels(activity).size());
    }

    @Test
    public void laterStartReadsTabsFromTheDatabaseAndListsSortedContacts() {
        ContentValues photo = new ContentValues(); // Bella, the first raw contact, has a photo
        photo.put("raw_contact_id", 1);
        photo.put("mimetype", "vnd.android.cursor.item/photo");
        Phone.contacts(CONTACTS).insert(Uri.parse("content://com.android.contacts/data"), photo);
        // The first start is taken all the way to destroy before the second start begins.
        Phone.start().pause().stop().destroy();
        // The phone's contacts change, but a later start shows what the database holds.
        Phone.contacts("Zoe Quinn | com.google | 9700000000");
        Activity activity = Phone.start().get();

        // Google (2), not Zoe's one contact, shows the tab came from the database.
        assertTrue(Screen.tabLabels(activity).contains(" Google (2)"));
        Screen.tapTab(activity, " Google (2)");
        // Sorted by name: Aarav comes before Bella although Bella was loaded first.
        assertEquals(Arrays.asList("Aarav Sharma", "Bella Rossi"), Screen.rowNames(activity));
        // A contact with a photo shows it; one without shows the letter icon.
        View bella = Screen.row(activity, "Bella Rossi");
        assertEquals(View.VISIBLE, bella.findViewById(R.id.cp_ivSelected).getVisibility());
        assertEquals(View.GONE, bella.findViewById(R.id.letterIcon).getVisibility());
        View aarav = Screen.row(activity, "Aarav Sharma");
        assertEquals(View.GONE, aarav.findViewById(R.id.cp_ivSelected).getVisibility());
        assertEquals(View.VISIBLE, aarav.findViewById(R.id.letterIcon).getVisibility());
    }

    @Test
    public void tappingATabShowsThatAccountsPage() {
        Phone.contacts(CONTACTS);
        Activity activity = Phone.start().get();

        Screen.tapTab(activity, " Whatsapp (2)");
        // The shown page's key is the account type behind the tapped label.
        assertEquals("com.whatsapp", Screen.shownPage(activity).key);
        assertEquals(Arrays.asList("Aarav Sharma", "Carlos Mendes"), Screen.rowNames(activity));
    }

    @Test
    public void searchFieldFiltersTheShownTabByNamePrefix() {
        Phone.contacts(CONTACTS);
        ContactPickerActivity activity = Phone.start().get();
        Screen.tapTab(activity, " All Contacts (4)");

        EditText field = activity.searchEditText.findViewById(
                activity.getResources().getIdentifier("android:id/search_src_text", null, null));
        // "aa" in lower case still finds Aarav, so the prefix match ignores case.
        field.setText("aa");
        Phone.settle();
        assertEquals(Arrays.asList("Aarav Sharma"), Screen.rowNames(activity));

        field.setText("xyz");
        Phone.settle();
        // A prefix nobody has leaves the page with no rows.
        assertEquals(0, Screen.rowNames(activity).size());
    }

    private static java.util.List<String> sorted(java.util.List<String> list) {
        // Sorts in place and returns the same list.
        java.util.Collections.sort(list);
        return list;
    }
}
