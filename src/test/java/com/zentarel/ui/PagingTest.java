package com.zentarel.ui;

import android.app.Activity;
import android.content.Context;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.zentarel.Contact;
import com.zentarel.Phone;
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
import static org.junit.Assert.assertTrue;

/**
 * Job 2's paging: a first page of 201 contacts with ad rows between them, more rows once the user
 * has scrolled to the end of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PagingTest {

    @Test
    public void firstPageHoldsAdsBetweenContactsAndScrollingToTheEndLoadsTheRest() throws Exception {
        String[] lines = new String[250];
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            names.add(String.format("Contact %03d", i));
            lines[i] = names.get(i) + " | com.google | " + String.format("98%08d", i);
        }
        Phone.contacts(lines);
        // A later start: the database already holds what a first start stores (the first start
        // itself runs System.gc() per contact, about a minute for 250).
        Context app = RuntimeEnvironment.getApplication();
        DatabaseHelper db = new DatabaseHelper(app);
        for (Contact contact : new GetAllDemoContacts(app).getContacts().get("com.google")) {
            db.addContact(new Gson().toJson(contact), "com.google", contact.getContactId());
            db.addContact(new Gson().toJson(contact), " All Contacts ", contact.getContactId());
        }
        Activity activity = Phone.start().get();
        Screen.tapTab(activity, " Google (250)");

        assertEquals(names.subList(0, 201), Screen.rowNames(activity));
        checkAds(Screen.list(activity), 201);

        // The user scrolls to the last row and the list comes to rest.
        ExpandableListView list = Screen.list(activity);
        list.setSelection(list.getCount() - 1);
        Phone.settle();
        assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
        Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
        listener.setAccessible(true);
        ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Phone.settle();

        assertEquals("contacts listed after the scroll", 250, Screen.rowNames(activity).size());
        assertEquals(names, Screen.rowNames(activity));
        checkAds(list, 250);
    }

    /**
     * Never an ad first; each ad follows 20 to 40 contacts. Ads past the page's last contact
     * (the first page lists them all, after it) are not counted.
     */
    private static void checkAds(ExpandableListView list, int contacts) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertTrue(((Contact) adapter.getGroup(0)).getViewType() != 100);
        int run = 0;
        int seen = 0;
        int ads = 0;
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            Contact row = (Contact) adapter.getGroup(i);
            if (row.getViewType() == 100) {
                assertEquals("google.ads", row.getDisplayName());
                assertTrue("an ad after " + run + " contacts", seen == contacts || run >= 20 && run <= 40);
                run = 0;
                ads++;
            } else {
                run++;
                seen++;
            }
        }
        assertTrue(ads >= contacts / 40);
    }
}
