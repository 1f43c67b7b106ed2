/*
 * Starts the contact picker with three contacts, one each under google, whatsapp and viber, and
 * switches to a tab by its exact label. Rows are driven through the Screen helpers. What the app
 * asked for is read from Robolectric's queue of started activities and its record of requested
 * permissions. Tests that expect a call grant CALL_PHONE before the tap, and one test leaves it
 * ungranted to check that the app asks for it instead. Each read of the started-activity queue
 * removes the intent it returns, so every assertion sees only what came after the previous read.
 */
package com.zentarel.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zentarel.Phone;
import com.zentarel.R;
import com.zentarel.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 5 to 8: expanding a contact shows its numbers and e-mails; tapping one e-mails or calls
 * it; the message icon texts it; the row icon opens it in its account's app; the call icon calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactActionsTest {

    /**
     * One contact per account type, so each account tab shows one row and the labels read " Google
     * (1)" and so on, with All Contacts counting three.
     */
    static final String[] CONTACTS = {
            "Aarav Sharma | com.google | 9876543210; aarav@example.com",
            "Carlos Mendes | com.whatsapp | 9988776655",
            "Vera Novak | com.viber.voip | 9812345670"};

    @Test
    public void tappingANameShowsItsNumbersAndEmailsAsChildRows() {
        // Tab labels must match exactly, including the leading space and the count.
        Activity activity = startOn(" Google (1)");
        assertEquals(Arrays.asList("987-654-3210", "aarav@example.com"), texts(expand(activity, "Aarav Sharma")));
    }

    @Test
    public void tappingAChildRowEmailsOrCallsIt() {
        Activity activity = startOn(" Google (1)");
        List<View> children = expand(activity, "Aarav Sharma");

        // Index 1 is the e-mail, since the child rows follow the contact's communications: number
        // first, then e-mail.
        children.get(1).performClick();
        // The e-mail is wrapped in a chooser; the actual SENDTO intent travels in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("aarav@example.com", email.getData().getSchemeSpecificPart());

        // Granted only now, because the e-mail tap above needs no permission.
        grantCallPhone();
        children.get(0).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: URI carries the number as the app shows it, with dashes.
        assertEquals(Uri.parse("tel:987-654-3210"), call.getData());
    }

    @Test
    public void tappingANumberBeforeCallPhoneIsGrantedAsksForItAndDoesNotCall() {
        Activity activity = startOn(" Google (1)");
        expand(activity, "Aarav Sharma").get(0).performClick();
        // Settled before reading, so the permission request made by the tap has been recorded.
        Phone.settle();

        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // started drains every queued intent, so an ACTION_CALL anywhere among them fails the
        // test.
        assertTrue(started(activity).stream().noneMatch(i -> Intent.ACTION_CALL.equals(i.getAction())));
    }

    @Test
    public void messageIconOfANumberOpensTheSmsAppAndNothingElse() {
        // With CALL_PHONE granted, a tap that also reached the row's call action would start a
        // call; the single-intent check below rules that out.
        grantCallPhone();
        Activity activity = startOn(" Google (1)");
        expand(activity, "Aarav Sharma").get(0).findViewById(R.id.ivMessageIcon).performClick();
        Phone.settle();

        List<Intent> intents = started(activity);
        assertEquals(1, intents.size());
        assertEquals(Intent.ACTION_SEND, intents.get(0).getAction());
        assertEquals("987-654-3210", intents.get(0).getStringExtra("address"));
        // Null means no permission was requested at all by the message icon.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void rowIconOpensTheNumberInTheAppOfItsAccount() {
        Activity activity = startOn(" Whatsapp (1)");
        tapInRow(activity, "Carlos Mendes", R.id.cp_ivSelectedComm1);
        Intent whatsapp = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, whatsapp.getAction());
        // WhatsApp gets an smsto: URI with the package set, so the intent is aimed at that app.
        assertEquals(Uri.parse("smsto:998-877-6655"), whatsapp.getData());
        assertEquals("com.whatsapp", whatsapp.getPackage());

        // The tab is switched on the same activity; All Contacts lists all three contacts,
        // including the viber and google ones.
        Screen.tapTab(activity, " All Contacts (3)");
        tapInRow(activity, "Vera Novak", R.id.cp_ivSelectedComm1);
        Intent viber = shadowOf(activity).getNextStartedActivity();
        // Viber is reached through an explicit component with a send: URI, not through a package.
        assertEquals("com.viber.voip.WelcomeActivity", viber.getComponent().getClassName());
        assertEquals(Uri.parse("send:981-234-5670"), viber.getData());

        // A phone-book account has no messenger: the number goes to the SMS app.
        tapInRow(activity, "Aarav Sharma", R.id.cp_ivSelectedComm1);
        // Each getNextStartedActivity removes one intent, so this is the one from the third tap.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertEquals("987-654-3210", sms.getStringExtra("address"));
    }

    @Test
    public void callIconCallsTheContactsNumber() {
        grantCallPhone();
        Activity activity = startOn(" Google (1)");
        tapInRow(activity, "Aarav Sharma", R.id.cp_ivCallIcon1);

        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:987-654-3210"), call.getData());
    }

    /**
     * The contacts are set before the start so the first load finds them.
     */
    private static Activity startOn(String tab) {
        Phone.contacts(CONTACTS);
        Activity activity = Phone.start().get();
        Screen.tapTab(activity, tab);
        return activity;
    }

    private static void grantCallPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    private static void tapInRow(Activity activity, String name, int id) {
        Screen.row(activity, name).findViewById(id).performClick();
        // Settled after the click so work posted by the click has run before the caller checks
        // results.
        Phone.settle();
    }

    /**
     * Taps the contact's name and returns the child rows then on screen.
     */
    private static List<View> expand(Activity activity, String name) {
        // A tap on the display name expands the contact's group.
        tapInRow(activity, name, R.id.tvDisplayName);
        ExpandableListView list = Screen.list(activity);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Group rows and child rows are both children of the list, so the children are told
            // apart by their root id; only rows attached at that moment are returned.
            if (list.getChildAt(i).getId() == R.id.llMainChildLayout) {
                children.add(list.getChildAt(i));
            }
        }
        return children;
    }

    private static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            texts.add(((TextView) row.findViewById(R.id.tvCommunication)).getText().toString());
        }
        return texts;
    }

    private static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        // Loops until the queue returns null, so the queue is empty afterwards and later reads see
        // only new intents.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            intents.add(i);
        }
        return intents;
    }
}
