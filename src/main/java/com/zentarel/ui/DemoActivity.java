/*
 * On creation, this activity shows its layout and starts a background task that gathers the
 * device's account types and a Skype contact list through Utility. The task reduces the account
 * types to distinct values and puts an empty contact list for each type into a shared map. A
 * separate helper builds an ordered map from each contact group to its members and writes the
 * member count into the group's name.
 */
package com.zentarel.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.zentarel.R;
import com.zentarel.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class DemoActivity extends AppCompatActivity {

    private static final String TAG = "DemoActivity";
    private Context mContext;

    /**
     * Keeps groups in insertion order, which is the order fetchGroups returns them.
     */
    LinkedHashMap<Utility.Item, ArrayList<Utility.Item>> groupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

        mContext = DemoActivity.this;
        init();
    }

    private void init() {
        // The work runs off the UI thread through AsyncTask, so onCreate returns before the
        // lookups finish.
        new GetDetalis().execute();
    }

    HashMap<String, ArrayList<Utility.ContactAccount>> contactListHashmap;

    private class GetDetalis extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {

            ArrayList<String> accountTypeArrayList = Utility.getAccountType(mContext);

            //Remove Duplicate Elements from AccountType Array List
            Set<String> accountTypeSet = new HashSet<>();
            // A HashSet drops repeats but also drops order: ["Google","Skype","Google"] comes back
            // as two entries in no fixed order. The same list object is cleared and refilled, so
            // the loop below sees only the distinct values.
            accountTypeSet.addAll(accountTypeArrayList);
            accountTypeArrayList.clear();
            accountTypeArrayList.addAll(accountTypeSet);

            contactListHashmap = new HashMap<>();

            for (int i = 0; i < accountTypeArrayList.size(); i++) {
                ArrayList<Utility.ContactAccount> contactList = new ArrayList<>();
                contactListHashmap.put(accountTypeArrayList.get(i), contactList);

                for (int j=0; j<contactList.size(); j++) {
                    Log.d(TAG, "doInBackground: " + j + ") " + contactList.get(j).AccountType + "--" + contactList.get(j).ContactName);
                }

            }

            Log.d(TAG, "doInBackground: contactListHashmapSize" + contactListHashmap.size());

            /*SKYPE*/
            ArrayList<Utility.ContactAccount> contactSkypeList = Utility.getSkypeContactList(mContext);

            return "";
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
        }

    }

    private void initContactList() {

        groupList = new LinkedHashMap<>();

        for (Utility.Item group : Utility.fetchGroups(mContext)) {

            // A group id may hold several ids joined by commas, and the members of each part are
            // merged into one child list. For example, "3,7" with 2 and 4 members gives 6 children
            // and a name such as "Family (6)".
            String ids[] = group.id.split(",");

            ArrayList<Utility.Item> childList = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                childList.addAll(Utility.fetchGroupMembers(ids[i], mContext));
            }

            group.name = group.name + " (" + childList.size() + ")";
            groupList.put(group, childList);
        }
    }
}
