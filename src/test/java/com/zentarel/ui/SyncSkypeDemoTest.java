package com.zentarel.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.zentarel.ContactsFile;
import com.zentarel.Phone;
import com.zentarel.R;
import com.zentarel.Screen;
import com.zentarel.Utility;
import com.zentarel.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 11 to 13: Sync from the toolbar menu, the Skype tab without a Skype account, DemoActivity's
 * background collection.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncSkypeDemoTest {

    /** Picks Sync in the toolbar's overflow menu, the way a tap on the item reaches the app. */
    private static void pickSync(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_sync));
        toolbar.getMenu().performIdentifierAction(R.id.action_sync, 0);
    }

    private static long logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void syncReadsThePhoneAgainStoresNewContactsAndRebuildsTheTabs() {
        ContentResolver phone = Phone.contacts(FirstStartTest.CONTACTS);
        Activity activity = Phone.start().get();
        assertTrue(Screen.tabLabels(activity).contains(" Google (2)"));

        ContactsFile.load(phone, List.of("Zoe Quinn | com.google | 9700000000"));
        pickSync(activity);
        Phone.settle();

        assertEquals(3, new DatabaseHelper(activity).getKeySize("com.google"));
        assertTrue(Screen.tabLabels(activity).toString(), Screen.tabLabels(activity).containsAll(
                Arrays.asList(" Google (3)", " All Contacts (5)", " Whatsapp (2)")));
        Screen.tapTab(activity, " Google (3)");
        assertEquals(Arrays.asList("Aarav Sharma", "Bella Rossi", "Zoe Quinn"), Screen.rowNames(activity));
    }

    @Test
    public void syncIsIgnoredWhileASyncRunsAndToastsWhenThePhoneHasNoContacts() {
        ContentResolver phone = Phone.contacts("Bella Rossi | com.google | 9823456780");
        Activity activity = Phone.start().get();

        // The second pick comes while the first sync still runs.
        pickSync(activity);
        pickSync(activity);
        Phone.settle();
        assertEquals(1, logged("ContactPickerFragment", "onOptionsItemSelected: Sync Clicked"));
        assertEquals(Arrays.asList(" All Contacts (1)", " Google (1)"), sorted(Screen.tabLabels(activity)));

        // The contact is deleted on the phone; a sync then finds nothing.
        phone.delete(Uri.parse("content://com.android.contacts/contacts/lookup/1"), null, null);
        pickSync(activity);
        Phone.settle();
        assertEquals(activity.getString(R.string.str_no_contacts), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skypeTabShowsTheNoSkypeDataPanelWhenSkypeIsInstalledWithoutAnAccount() {
        PackageInfo skype = new PackageInfo();
        skype.packageName = "com.skype.raider";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(skype);
        Phone.contacts(FirstStartTest.CONTACTS);
        Activity activity = Phone.start().get();

        assertTrue(Screen.tabLabels(activity).toString(), Screen.tabLabels(activity).contains(" Skype (1)"));
        Screen.tapTab(activity, " Skype (1)");
        View page = Screen.shownPage(activity).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoyt_no_skype_data).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.elvList).getVisibility());
    }

    @Test
    public void demoActivityCountsEveryAccountTypeAndCollectsTheSkypeContacts() {
        // The first raw contact is the only one of its account type: it must still be counted.
        Phone.contacts("Dana Whitfield | vnd.sec.contact.phone | 9012345678",
                "Sky User | com.skype.contacts.sync | sky.one; sky.two",
                "Carlos Mendes | com.whatsapp | 9988776655",
                "Aarav Sharma | com.whatsapp | 9876543210");
        Activity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        Phone.settle();

        assertEquals(1, logged("DemoActivity", "doInBackground: contactListHashmapSize3"));
        assertEquals("vnd.sec.contact.phone", Utility.getAccountType(activity).get(0));
        List<String> skype = new ArrayList<>();
        for (Utility.ContactAccount account : Utility.getSkypeContactList(activity)) {
            skype.add(account.SkypeAcUsername + "@" + account.SkypeContactId);
        }
        assertEquals(Arrays.asList("sky.one@2", "sky.two@2"), skype);
    }

    private static List<String> sorted(List<String> list) {
        java.util.Collections.sort(list);
        return list;
    }
}
