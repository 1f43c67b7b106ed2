/*
 * Starts the picker, swipes rows open by sending made-up touch sequences, and checks the Edit and
 * Delete actions behind a swiped row. Edit must launch the contact editor for the right contact
 * id; after the editor returns, the app database, row order and shown number must reflect the
 * added number. Delete must go through an AlertDialog, do nothing when cancelled or while the
 * loading flag is set, and otherwise remove the contact from the provider, the database and the
 * tab counts. Provider ids are read with direct queries on the contacts authority, so assertions
 * compare the app's state with the provider's.
 */
package com.zentarel.ui;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import com.zentarel.*;
import com.zentarel.database.DatabaseHelper;
import com.zentarel.swipe_reveal_layout.SwipeRevealLayout;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import java.util.stream.IntStream;

import static android.content.DialogInterface.*;
import static android.view.MotionEvent.*;
import static com.zentarel.Phone.settle;
import static com.zentarel.Screen.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The swiped row and its actions: Edit (job 9), Delete (job 10). */
@RunWith(RobolectricTestRunner.class)
public class EditDeleteTest {

    /**
     * Bella and Aarav are google contacts and Carlos is whatsapp, so the tabs read " Google (2)"
     * and " All Contacts (3)".
     */
    static final String[] CONTACTS = {"Bella Rossi | com.google | 9823456780",
            "Aarav Sharma | com.google | 9876543210", "Carlos Mendes | com.whatsapp | 9988776655"};
    /**
     * A selection on the contacts table, passed to id() below.
     */
    static final String BELLA = "display_name = 'Bella Rossi'";

    @Test
    public void swipeRevealsEditAndDeleteAndEachContactKeepsItsOwnState() {
        // Three google contacts, Name10 to Name12; for example, i = 0 gives "Name10 | com.google |
        // 9876543210".
        Phone.contacts(IntStream.range(0, 3).mapToObj(i -> name(i) + " | com.google | 98765432" + (10 + i))
                .toArray(String[]::new));
        ContactPickerActivity activity = Phone.start().get();
        tapTab(activity, " Google (3)");
        ViewGroup first = (ViewGroup) row(activity, name(0));
        // A 5 by 5 rectangle at the name view's origin is moved into row coordinates, so its right
        // and bottom edges give a point 5 pixels inside the name.
        Rect name = new Rect(0, 0, 5, 5);
        first.offsetDescendantRectToMyCoords(first.findViewById(R.id.tvDisplayName), name);
        // Same start and end x, so this is a tap; it must expand the group and leave the row
        // closed.
        drag(first, name.right, name.right, name.bottom); // a tap on the name
        assertTrue(list(activity).isGroupExpanded(0));
        assertFalse(opened(activity, name(0)));
        // Collapsed again so the swipe below starts from a plain row.
        list(activity).collapseGroup(0);
        settle();

        SwipeRevealLayout row = swipeOpen(activity, name(0));
        assertTrue(row.findViewById(R.id.llEditContact).isShown() && row.findViewById(R.id.llDeleteContact).isShown());
        // The search leaves only Name11, and the same row view is reused for it, yet it shows
        // closed: the open state belongs to the contact, not the view.
        activity.searchEditText.setQuery("name11", false);
        settle();
        assertSame(row, row(activity, name(1)));
        assertFalse(row.isOpened());
        activity.searchEditText.setQuery("", false);
        settle();
        // With the search cleared Name10 is bound again, and its row comes back open.
        row = (SwipeRevealLayout) row(activity, name(0));
        assertTrue(row.isOpened());
        // A drag from the left edge to the right edge closes the row.
        drag(row, 5, row.getWidth() - 5, row.getHeight() / 2f);
        assertFalse(row.isOpened());
    }

    @Test
    public void editOpensTheContactEditorAndStoresTheEditedContact() {
        Activity activity = start();
        // The provider's contact id, which the editor's URI must end with.
        String id = id(activity, "contacts", BELLA);
        swipeOpen(activity, "Bella Rossi").findViewById(R.id.llEditContact).performClick();
        settle();
        // The action and URI are compared as one string, so a failure shows both values.
        Intent editor = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT + " content://com.android.contacts/contacts/" + id,
                editor.getAction() + " " + editor.getData());

        ContentValues number = new ContentValues(); // the number the user adds in the editor
        // The new phone row hangs off Bella's raw contact, found through her contact id.
        number.put("raw_contact_id", id(activity, "raw_contacts", "contact_id = " + id));
        number.put("mimetype", "vnd.android.cursor.item/phone_v2");
        number.put("data1", "9811122233");
        number.put("data2", 2);
        activity.getContentResolver().insert(Uri.parse("content://com.android.contacts/data"), number);
        // The editor's result is delivered for the same intent the app started it with.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, null);
        settle();

        DatabaseHelper db = new DatabaseHelper(activity);
        // The added number appears formatted with dashes, under the google key and under the " All
        // Contacts " key.
        assertTrue(db.getAllContacts("com.google").toString().contains("981-112-2233"));
        assertTrue(db.getAllContacts(" All Contacts ").toString().contains("981-112-2233"));
        // The row order does not change after the edit.
        assertEquals(asList("Aarav Sharma", "Bella Rossi"), rowNames(activity));
        assertEquals("981-112-2233", ((TextView) row(activity, "Bella Rossi")
                .findViewById(R.id.tvCommunication)).getText().toString());
        // The All Contacts tab is also checked, since its page must reload to show the new number.
        tapTab(activity, " All Contacts (3)"); // another tab that lists her reloads its own page
        assertEquals("981-112-2233", ((TextView) row(activity, "Bella Rossi")
                .findViewById(R.id.tvCommunication)).getText().toString());
    }

    @Test
    public void deleteRemovesTheContactEverywhereOnlyWhenConfirmedAndNotWhileLoading() {
        Activity activity = start();
        String id = id(activity, "contacts", BELLA);
        View delete = swipeOpen(activity, "Bella Rossi").findViewById(R.id.llDeleteContact);
        delete.performClick();
        // Cancelled first, so this delete must leave everything in place.
        button(BUTTON_NEGATIVE);
        Utility.isContactLoading = true; // as the streaming load sets it
        // While the loading flag is set, the click opens a wait message instead of the
        // confirmation.
        delete.performClick();
        assertEquals("Please wait while contacts loading.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        button(BUTTON_POSITIVE);
        // Confirming the wait message deletes nothing: the id, the database row and both rows
        // remain.
        assertEquals(id, id(activity, "contacts", BELLA));
        assertTrue(new DatabaseHelper(activity).checkContactExists(id));
        assertEquals(asList("Aarav Sharma", "Bella Rossi"), rowNames(activity));

        // Cleared, so the next click takes the normal confirm-and-delete path.
        Utility.isContactLoading = false;
        delete.performClick();
        button(BUTTON_POSITIVE);
        // No row matches any more, so id() returns null.
        assertNull(id(activity, "contacts", BELLA));
        assertFalse(new DatabaseHelper(activity).checkContactExists(id));
        // The counts drop by one: Google from 2 to 1 and All Contacts from 3 to 2.
        assertTrue(tabLabels(activity).containsAll(asList(" Google (1)", " All Contacts (2)")));
        tapTab(activity, " Google (1)");
        assertEquals(asList("Aarav Sharma"), rowNames(activity));
    }

    private static Activity start() {
        Phone.contacts(CONTACTS);
        Activity activity = Phone.start().get();
        tapTab(activity, " Google (2)");
        return activity;
    }

    private static SwipeRevealLayout swipeOpen(Activity activity, String name) {
        SwipeRevealLayout row = (SwipeRevealLayout) row(activity, name);
        // From 5 pixels inside the right edge to 5 inside the left, at half height; a leftward
        // swipe opens the row.
        drag(row, row.getWidth() - 5, 5, row.getHeight() / 2f);
        assertTrue(row.isOpened() && row.findViewById(R.id.delete_layout).isShown());
        return row;
    }

    private static boolean opened(Activity activity, String name) {
        return ((SwipeRevealLayout) row(activity, name)).isOpened();
    }

    /** A finger moved from fromX to toX in steps; fromX == toX is a tap. */
    private static void drag(View row, float fromX, float toX, float y) {
        row.dispatchTouchEvent(obtain(0, 0, ACTION_DOWN, fromX, y, 0));
        // Three moves at one tenth, half and all of the way; for example, 355 to 5 gives x values
        // of 320, 180 and 5.
        for (float x : new float[]{(9 * fromX + toX) / 10, (fromX + toX) / 2, toX}) {
            row.dispatchTouchEvent(obtain(0, 10, ACTION_MOVE, x, y, 0));
        }
        // Event times 0, 10 and 20 ms, all with down time 0, make one gesture out of the sequence.
        row.dispatchTouchEvent(obtain(0, 20, ACTION_UP, toX, y, 0));
        settle();
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    private static String name(int i) {
        // i = 0 gives Name10, so the search "name11" matches only i = 1.
        return "Name" + (10 + i);
    }

    private static String id(Activity activity, String table, String where) {
        try (Cursor c = activity.getContentResolver().query(
                Uri.parse("content://com.android.contacts/" + table), new String[]{"_id"}, where, null, null)) {
            // Returns null when nothing matches; try-with-resources closes the cursor either way.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
