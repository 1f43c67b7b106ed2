/*
 * Reads the running app's views for test assertions: the tab labels from each tab's custom view,
 * the page whose menu is visible among the picker fragment's child fragments, and the rows of that
 * page's ExpandableListView. tapTab clicks a tab found by its label, then calls Phone.settle so
 * background loading finishes before the next read.
 */
package com.zentarel;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.zentarel.ui.ContactsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user sees of the running app: tab labels, the shown tab's list and its rows.
 */
public final class Screen {

    private Screen() {
    }

    public static List<String> tabLabels(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab must carry a custom view holding R.id.tablayout_tv; a tab without a custom
            // view throws NullPointerException here.
            labels.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tablayout_tv)).getText().toString());
        }
        return labels;
    }

    public static void tapTab(Activity activity, String label) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // A label that is not shown gives index -1 from indexOf, so no tab is found to click.
        tabs.getTabAt(tabLabels(activity).indexOf(label)).view.performClick();
        Phone.settle();
    }

    /**
     * The page of the selected tab.
     */
    public static ContactsFragment shownPage(Activity activity) {
        Fragment picker = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment);
        for (Fragment fragment : picker.getChildFragmentManager().getFragments()) {
            // isMenuVisible singles out the current page, because the state pager adapter marks
            // only its primary item's menu visible.
            if (fragment instanceof ContactsFragment && fragment.isMenuVisible()) {
                return (ContactsFragment) fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    public static ExpandableListView list(Activity activity) {
        return shownPage(activity).getView().findViewById(R.id.elvList);
    }

    /**
     * Names of the contact rows of the shown list, ads left out.
     */
    public static List<String> rowNames(Activity activity) {
        ExpandableListView list = list(activity);
        List<String> names = new ArrayList<>();
        // Walks the adapter's groups, not the views, so rows scrolled off screen are counted too.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            Contact contact = (Contact) list.getExpandableListAdapter().getGroup(i);
            if (contact.getViewType() != 100) {
                names.add(contact.getDisplayName());
            }
        }
        return names;
    }

    /**
     * The row view on screen that shows the contact of this name.
     */
    public static View row(Activity activity, String name) {
        ExpandableListView list = list(activity);
        // Only views currently attached to the list are searched, so a contact scrolled out of
        // view is not found; children without tvDisplayName are passed over.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvDisplayName);
            if (tv != null && tv.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + name);
    }
}
