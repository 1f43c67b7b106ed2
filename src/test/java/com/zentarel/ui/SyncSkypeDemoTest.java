/*
 * These tests drive the contact picker's Sync menu item, the Skype tab and DemoActivity under
 * Robolectric. Each test loads contact lines into the stubbed phone provider, starts a screen and
 * triggers work through the UI, then calls Phone.settle before asserting on tab labels, rows,
 * stored counts, log lines or toasts. FailingOnceProvider keeps its state in static fields, so a
 * test must reset them before registering the provider. The recreate test queues the sync's
 * AsyncTask work on a paused executor so that the work finishes only after the screen is rebuilt.
 */
package com.zentarel.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.zentarel.ContactsFile;
import com.zentarel.Phone;
import com.zentarel.R;
import com.zentarel.Screen;
import com.zentarel.Utility;
import com.zentarel.database.DatabaseHelper;
import com.zentarel.stubs.PhoneContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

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
        // Menu.performIdentifierAction returns false without complaint when no item has the id, so
        // the assertNotNull on the line below is what makes a missing Sync item fail the test.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_sync));
        toolbar.getMenu().performIdentifierAction(R.id.action_sync, 0);
    }

    /**
     * Counts exact matches only, so a test can tell one handled click from two: a second, ignored
     * Sync pick leaves the count at 1.
     */
    private static long logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void syncReadsThePhoneAgainStoresNewContactsAndRebuildsTheTabs() {
        ContentResolver phone = Phone.contacts(FirstStartTest.CONTACTS);
        Activity activity = Phone.start().get();
        assertTrue(Screen.tabLabels(activity).contains(" Google (2)"));

        // The new contact goes into the same resolver after the screen has started, so only the
        // sync can bring it in; the stored count of 3 below is the 2 Google contacts stored at
        // start plus this one.
        ContactsFile.load(phone, List.of("Zoe Quinn | com.google | 9700000000"));
        pickSync(activity);
        Phone.settle();

        assertEquals(3, new DatabaseHelper(activity).getKeySize("com.google"));
        // The labels are passed as the failure message so a mismatch shows every tab that was
        // actually built.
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
        // The log count of 1 below is what shows that this second pick was dropped and not queued
        // behind the first.
        pickSync(activity);
        Phone.settle();
        assertEquals(1, logged("ContactPickerFragment", "onOptionsItemSelected: Sync Clicked"));
        // Tab order is not under test here, so the labels are sorted before comparing.
        assertEquals(Arrays.asList(" All Contacts (1)", " Google (1)"), sorted(Screen.tabLabels(activity)));

        // The contact is deleted on the phone; a sync then finds nothing.
        phone.delete(Uri.parse("content://com.android.contacts/contacts/lookup/1"), null, null);
        // In the stub provider the lookup key is the contact id as text, so lookup/1 is Bella
        // Rossi, the phone's only contact; with it gone, the sync reads no contacts.
        pickSync(activity);
        Phone.settle();
        assertEquals(activity.getString(R.string.str_no_contacts), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The phone's provider, failing once: the first read of every raw contact waits for the test,
     * then throws.
     */
    public static class FailingOnceProvider extends PhoneContactsProvider {
        /**
         * These are static because Robolectric creates the provider instance itself and the test
         * cannot reach it; the test that uses them resets both before registering the provider.
         */
        static CountDownLatch fail;
        static boolean failed;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the first unfiltered query on raw_contacts fails; filtered queries and every
            // query after the failure go to the normal stub.
            if (!failed && uri.getPath().equals("/raw_contacts") && selection == null) {
                failed = true;
                try {
                    fail.await();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the query still throws, so an interrupted
                    // wait fails like a released one.
                    Thread.currentThread().interrupt();
                }
                throw new IllegalStateException("contacts provider failed");
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void aFirstLoadThatFailsEndsTheProgressAndASyncThenReadsThePhone() {
        FailingOnceProvider.failed = false;
        FailingOnceProvider.fail = new CountDownLatch(1);
        // The provider is registered before ContactsFile.load so that the contacts are written
        // into this failing provider.
        Robolectric.setupContentProvider(FailingOnceProvider.class, "com.android.contacts");
        ContactsFile.load(RuntimeEnvironment.getApplication().getContentResolver(), Arrays.asList(FirstStartTest.CONTACTS));
        Activity activity = Phone.start().get();
        View progress = activity.findViewById(R.id.llProgressLayout);
        assertEquals(View.VISIBLE, progress.getVisibility()); // contacts arrived, the load goes on

        // Releasing the latch lets the blocked query throw; the progress layout must then be
        // hidden, and the following Sync must still be handled once and produce the Google tab.
        FailingOnceProvider.fail.countDown();
        Phone.settle();
        assertTrue(FailingOnceProvider.failed);
        assertEquals(View.GONE, progress.getVisibility());
        pickSync(activity);
        Phone.settle();
        assertEquals(1, logged("ContactPickerFragment", "onOptionsItemSelected: Sync Clicked"));
        assertTrue(Screen.tabLabels(activity).toString(), Screen.tabLabels(activity).contains(" Google (2)"));
    }

    @Test
    public void aSyncThatEndsAfterTheScreenIsRecreatedLeavesTheNewScreenWorking() {
        Phone.contacts(FirstStartTest.CONTACTS);
        ActivityController<ContactPickerActivity> controller = Phone.start();
        PausedExecutorService background = new PausedExecutorService();
        // Sync's AsyncTask work goes to the paused executor and does not run yet.
        ShadowPausedAsyncTask.overrideExecutor(background);
        pickSync(controller.get()); // the sync's background work waits until the screen is rotated
        // The override is cleared before recreate so the new screen's own tasks run normally; only
        // the old sync's work stays queued until runAll.
        ShadowPausedAsyncTask.overrideExecutor(null);
        controller.recreate();
        Phone.settle();
        background.runAll();
        Phone.settle();

        assertTrue(Screen.tabLabels(controller.get()).toString(), Screen.tabLabels(controller.get()).contains(" Google (2)"));
    }

    @Test
    public void skypeTabShowsTheNoSkypeDataPanelWhenSkypeIsInstalledWithoutAnAccount() {
        // Installing a package with Skype's name makes Skype appear installed, while no contact
        // line below has a Skype account type.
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
        // DemoActivity is built directly rather than through Phone.start.
        Activity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        Phone.settle();

        // Four lines but three account types (vnd.sec.contact.phone, com.skype.contacts.sync,
        // com.whatsapp), so the expected size is 3; a count that skipped the first raw contact
        // would log 2.
        assertEquals(1, logged("DemoActivity", "doInBackground: contactListHashmapSize3"));
        assertEquals("vnd.sec.contact.phone", Utility.getAccountType(activity).get(0));
        List<String> skype = new ArrayList<>();
        for (Utility.ContactAccount account : Utility.getSkypeContactList(activity)) {
            skype.add(account.SkypeAcUsername + "@" + account.SkypeContactId);
        }
        // Both usernames from the one "sky.one; sky.two" line share contact id 2, which matches
        // Sky User being the second line loaded.
        assertEquals(Arrays.asList("sky.one@2", "sky.two@2"), skype);
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private static List<String> sorted(List<String> list) {
        java.util.Collections.sort(list);
        return list;
    }
}
