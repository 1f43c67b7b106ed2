package com.zentarel.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zentarel.Contact;
import com.zentarel.Phone;
import com.zentarel.R;
import com.zentarel.Screen;
import com.zentarel.database.DatabaseHelper;
import com.zentarel.database.GetAllDemoContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 2's paging: a first page of 201 contacts with ad rows between them, more rows once the user
 * has scrolled to the end of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    @Test
    public void aContactNamedLikeTheAdMarkerLeavesTheListWhole() {
        // Ad rows carry the display name "google.ads" (checkAds asserts it), so a real contact
        // with that name must still be listed as a contact.
        Phone.contacts("google.ads | com.google | 9000000001", "Bella Rossi | com.google | 9823456780");
        Activity activity = Phone.start().get();
        Screen.tapTab(activity, " Google (2)");

        // Two contacts are fewer than the 20 that must come before an ad, so the list holds just
        // the two rows.
        assertEquals(2, Screen.list(activity).getChildCount());
        assertNotNull(Screen.row(activity, "Bella Rossi"));
    }

    @Test
    public void firstPageHoldsAdsBetweenContactsAndScrollingToTheEndLoadsTheRest() throws Exception {
        String[] lines = new String[250];
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            // Zero-padding keeps name order equal to index order: "Contact 009" sorts before
            // "Contact 010".
            names.add(String.format("Contact %03d", i));
            // Distinct ten-digit numbers: i = 7 gives 9800000007.
            lines[i] = names.get(i) + " | com.google | " + String.format("98%08d", i);
        }
        Phone.contacts(lines);
        // A later start: the database already holds what a first start stores (the first start
        // itself runs System.gc() per contact, about a minute for 250).
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(app);
        // Each contact goes under its account type and under " All Contacts ", spaces included.
        for (Contact contact : new GetAllDemoContacts(app).getContacts().get("com.google")) {
            db.addContact(new Gson().toJson(contact), "com.google", contact.getContactId());
            db.addContact(new Gson().toJson(contact), " All Contacts ", contact.getContactId());
        }
        Activity activity = Phone.start().get();
        Screen.tapTab(activity, " Google (250)");

        // Only the first 201 contacts, in name order; rowNames leaves the ad rows out, since
        // checkAds finds them in the adapter.
        assertEquals(names.subList(0, 201), Screen.rowNames(activity));
        checkAds(Screen.list(activity), 201);

        // The user scrolls past the first ad and back: each row on screen shows its own entry.
        ExpandableListView list = Screen.list(activity);
        int ad = 1;
        // View type 100 marks an ad row; the search starts at 1 because group 0 is never an ad.
        while (((Contact) list.getExpandableListAdapter().getGroup(ad)).getViewType() != 100) {
            ad++;
        }
        // The 500-step cap, 20000 pixels, ends the loop if the list scrolls no further.
        for (int i = 0; i < 500 && list.getFirstVisiblePosition() <= ad; i++) {
            list.scrollListBy(40);
            checkRowsOnScreen(list);
        }
        for (int i = 0; i < 500 && list.getFirstVisiblePosition() >= ad - 3; i++) {
            list.scrollListBy(-40);
            checkRowsOnScreen(list);
        }
        // Had the cap ended the loop above, the first visible row would still be ad - 3 or later
        // and this fails.
        assertEquals(ad - 4, list.getFirstVisiblePosition());

        // The user scrolls to the last row and the list comes to rest.
        list.setSelection(list.getCount() - 1);
        Phone.settle();
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        // AbsListView keeps the app's scroll listener in this private field; calling it with
        // SCROLL_STATE_IDLE stands for the list coming to rest at the end.
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Phone.settle();

        assertEquals("contacts listed after the scroll", 250, Screen.rowNames(activity).size());
        assertEquals(names, Screen.rowNames(activity));
        checkAds(list, 250);
    }

    /**
     * An ad row's view is the ad; a contact row's view shows that contact's name.
     */
    private static void checkRowsOnScreen(ExpandableListView list) {
        assertTrue(list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i is flat position first + i, which equals the group index only while no group
            // is expanded.
            Contact row = (Contact) list.getExpandableListAdapter().getGroup(list.getFirstVisiblePosition() + i);
            View view = list.getChildAt(i);
            if (row.getViewType() == 100) {
                assertNotNull("the ad view at an ad row", view.findViewById(R.id.adView));
            } else {
                assertEquals(row.getDisplayName(), ((TextView) view.findViewById(R.id.tvDisplayName)).getText().toString());
            }
        }
    }

    /**
     * Never an ad first or last; each ad follows 20 to 40 contacts.
     */
    private static void checkAds(ExpandableListView list, int contacts) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertTrue(((Contact) adapter.getGroup(0)).getViewType() != 100);
        assertTrue("a contact last", ((Contact) adapter.getGroup(adapter.getGroupCount() - 1)).getViewType() != 100);
        int run = 0;
        int ads = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            Contact row = (Contact) adapter.getGroup(i);
            if (row.getViewType() == 100) {
                assertEquals("google.ads", row.getDisplayName());
                // run counts contacts since the list start or the previous ad.
                assertTrue("an ad after " + run + " contacts", run >= 20 && run <= 40);
                run = 0;
                ads++;
            } else {
                run++;
            }
        }
        // At least one ad per full 40 contacts: 201 gives 5, 250 gives 6.
        assertTrue(ads >= contacts / 40);
    }
}
