/*
 * Runs the Run test class inside this JVM, so the app runs in Robolectric's Android host, and
 * hands it the command-line arguments through a system property, because JUnitCore passes no
 * arguments to a test method. Run takes one of two paths. The demo path starts the demo activity
 * and prints two log tags. The normal path restores the kept database, starts the picker, prints
 * the tab labels and the rows of the shown page, renders the window to a PNG and copies the
 * database back. The restore has to come before the activity starts so the app reads the earlier
 * data, and the copy back comes last so it holds what this start wrote.
 */
package com.zentarel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.zentarel.ui.ContactPickerActivity;
import com.zentarel.ui.ContactsFragment;
import com.zentarel.ui.DemoActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The start command: runs the app in its host, Robolectric, as a phone would. The phone's contacts
 * come from a contacts file (stubs/contacts-sample.txt unless a path is given); its app data
 * (the database) is kept in target/phone-data between starts. Prints the tabs and the rows of the
 * shown tab and saves the window as target/start.png. With the argument "demo" it starts
 * DemoActivity instead and prints its log.
 */
public final class Start {

    public static void main(String[] args) {
        // A system property holds one string, so the arguments are joined with newlines here and
        // split on newlines in Run; an argument that itself contains a newline would come back as
        // two.
        System.setProperty("start.args", String.join("\n", args));
        // Failures are collected in the Result rather than thrown, so each trace is printed here.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes draw produce real pixels, and the qualifiers fix the screen at
     * 360 by 640 dp, so the saved window has a set size.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public static class Run {

        @Test
        public void start() throws Exception {
            // The empty case is handled separately because "".split("\n") gives one empty string,
            // and that would be read as a file path.
            String[] args = System.getProperty("start.args", "").isEmpty() ? new String[0] : System.getProperty("start.args").split("\n");
            boolean demo = args.length > 0 && args[0].equals("demo");
            // For example, ["demo", "my.txt"] gives demo true and fileArg 1, so the file is
            // my.txt; ["my.txt"] gives fileArg 0; ["demo"] alone falls back to the sample file.
            int fileArg = demo ? 1 : 0;
            // The app leaves cursors open; the phone's leak warnings would bury the printout.
            dalvik.system.CloseGuard.setEnabled(false);
            Path file = Paths.get(args.length > fileArg ? args[fileArg] : "stubs/contacts-sample.txt");
            // The contacts are loaded before either activity is built, so the app's first query
            // sees them.
            Phone.contacts(Files.readAllLines(file).toArray(new String[0]));
            if (demo) {
                Robolectric.buildActivity(DemoActivity.class).setup();
                Phone.settle();
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.tag.equals("DemoActivity") || item.tag.equals("TAG")) {
                        System.out.println(item.tag + ": " + item.msg);
                    }
                }
                // Demo mode ends here, leaving the kept database and the screenshot untouched.
                return;
            }

            File database = RuntimeEnvironment.getApplication().getDatabasePath("contactsManager");
            Path kept = Paths.get("target/phone-data/contactsManager");
            if (Files.exists(kept)) {
                // The databases directory may not exist before the app has opened a database, and
                // Files.copy does not create parent directories.
                database.getParentFile().mkdirs();
                // REPLACE_EXISTING lets the copy overwrite a file already at that path instead of
                // failing.
                Files.copy(kept, database.toPath(), StandardCopyOption.REPLACE_EXISTING);
                System.out.println("Database: found from an earlier start");
            } else {
                System.out.println("Database: empty, first start");
            }

            Activity activity = Phone.start().get();
            // getTextOfLatestToast returns null when no toast was shown, so the line is printed
            // only if the start toasted.
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            }
            TabLayout tabs = activity.findViewById(R.id.tabs);
            System.out.println("Tabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TabLayout.Tab tab = tabs.getTabAt(i);
                TextView label = tab.getCustomView().findViewById(R.id.tablayout_tv);
                // The selected tab is marked " * " and the others are indented by three spaces, so
                // the labels line up.
                System.out.println((tab.isSelected() ? " * " : "   ") + label.getText());
            }
            System.out.println("Rows of the shown tab:");
            // The tab pages live in the child fragment manager of the fragment container, and
            // isMenuVisible is the filter that picks the shown page out of them.
            for (Fragment fragment : ((ContactPickerActivity) activity).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment).getChildFragmentManager().getFragments()) {
                if (fragment instanceof ContactsFragment && fragment.isMenuVisible()) {
                    ExpandableListAdapter rows = ((ExpandableListView) fragment.getView().findViewById(R.id.elvList)).getExpandableListAdapter();
                    for (int i = 0; i < rows.getGroupCount(); i++) {
                        Contact contact = (Contact) rows.getGroup(i);
                        // Groups whose view type is 100 are printed as [ad]; every other group
                        // prints its name and selected communication.
                        System.out.println("   " + (contact.getViewType() == 100 ? "[ad]"
                                : contact.getDisplayName() + "  " + contact.getSelectedCommunication()));
                    }
                }
            }

            View window = activity.getWindow().getDecorView();
            // The bitmap matches the laid-out decor view; Bitmap.createBitmap throws if either
            // size is zero.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new android.graphics.Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window saved as target/start.png");

            // On the first start target/phone-data does not exist yet.
            Files.createDirectories(kept.getParent());
            // The database is copied back last, so the next start restores what this one wrote.
            Files.copy(database.toPath(), kept, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
