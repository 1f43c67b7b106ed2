package com.zentarel;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Looper;

import com.zentarel.stubs.PhoneContactsProvider;
import com.zentarel.ui.ContactPickerActivity;
import com.zentarel.ui.ContactPickerFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone for tests and the start command: its contacts provider (the stand-in) filled from
 * contact lines, the app started with its contacts permissions, and its background work let
 * finish.
 */
public final class Phone {

    private Phone() {
    }

    public static ContentResolver contacts(String... lines) {
        // The provider must be registered under the contacts authority before load, so the inserts
        // reach it.
        Robolectric.setupContentProvider(PhoneContactsProvider.class, "com.android.contacts");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContactsFile.load(resolver, Arrays.asList(lines));
        return resolver;
    }

    /**
     * Starts ContactPickerActivity as a launch in a new process would: static state of an earlier
     * run is gone.
     */
    public static ActivityController<ContactPickerActivity> start() {
        try {
            // The map is private and static, so it survives between tests in one JVM unless
            // cleared here through reflection.
            Field map = ContactPickerFragment.class.getDeclaredField("contactHashMap");
            map.setAccessible(true);
            map.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Utility.isContactLoading = false;
        Utility.keyList = null;
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setup, so onCreate adds the picker at once instead of requesting
        // permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ActivityController<ContactPickerActivity> controller = Robolectric.buildActivity(ContactPickerActivity.class).setup();
        settle();
        return controller;
    }

    /**
     * Runs the main looper, 10 ms of the phone's time a step, until it, the AsyncTask pool, the
     * RxJava threads and the list filter have nothing left.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Gives up after 60 s of real time and returns without failing, rather than hanging.
        long end = System.currentTimeMillis() + 60_000;
        int quiet = 0;
        // Five quiet rounds in a row are needed, so work posted just after a moment of idleness is
        // still awaited.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            ShadowLooper main = shadowOf(Looper.getMainLooper());
            // Only RUNNABLE threads count as busy; a thread waiting on a lock or queue counts as
            // idle.
            boolean busy = !main.isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getState() == Thread.State.RUNNABLE
                    && (t.getName().startsWith("RxNewThreadScheduler") || t.getName().equals("Filter")));
            // The clock advances even when busy, so delayed posts come due.
            main.idleFor(Duration.ofMillis(10));
            quiet = busy ? 0 : quiet + 1;
            try {
                // A real sleep gives the background threads time to run.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and settling stops early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
