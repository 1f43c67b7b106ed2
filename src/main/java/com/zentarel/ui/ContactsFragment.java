/*
 * Shows the contacts stored for one account key in an expandable list, mixing ad rows in at random
 * gaps and revealing more rows as the user scrolls. onViewCreated calls setData, which starts
 * SetContactData to read JSON rows from DatabaseHelper, decode, de-duplicate and sort them;
 * setRecyclerView then builds adList (every row plus ads) and localArrayList (the prefix handed to
 * the adapter). Scroll listeners extend localArrayList from adList using limit and loading. After
 * the contact editor returns, Task rewrites the database rows from GetAllDemoContacts and reloads.
 * Tap callbacks route through moveToSpecificApp to dial, text, mail or open messaging apps, and
 * search text filters the adapter.
 */
package com.zentarel.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zentarel.Contact;
import com.zentarel.PickerUtils;
import com.zentarel.R;
import com.zentarel.Utility;
import com.zentarel.adapters.ContactAdapter;
import com.zentarel.adapters.CustomExpandableListAdapter;
import com.zentarel.database.DatabaseHelper;
import com.zentarel.database.GetAllDemoContacts;
import com.zentarel.interfaces.ContactSelectionListener;
import com.zentarel.interfaces.packagenames;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Acts as the adapter's selection listener, since setExpandableList passes this to
 * CustomExpandableListAdapter. It also receives reload requests from the ContactPickerFragment
 * found in onViewCreated.
 */
public class ContactsFragment extends Fragment implements ContactSelectionListener, ContactPickerFragment.FragmentRefresh {
    /**
     * Request code that checkPhoneCallPermission passes to requestPermissions when it asks for
     * CALL_PHONE.
     */
    public static final int READ_CONTACT_REQUEST = 1;
    public static final String TAG = "ContactsFragment";
    public ContactAdapter mContactAdapter;
    public LinearLayout lne_skype_no_data;
    public Toast toast;
    private ContactPickerFragment contactPickerFragment;
    /**
     * Set by onEditContact just before the editor opens, and read back in onActivityResult to
     * resync that one contact.
     */
    String EditContactID = "";
    /**
     * Editor row position, passed to every notifyAdapter call so the adapter gets the row last
     * edited.
     */
    int EditContactPos = 0;
    /**
     * Contacts from the last SetContactData run, de-duplicated and sorted. setRecyclerView
     * interleaves them with ads.
     */
    List<Contact> mContacts;
    /**
     * Account key to contacts, filled by Task.doInBackground on a background thread.
     */
    HashMap<String, ArrayList<Contact>> contactHashMap;
    public DatabaseHelper dbHelper;
    /**
     * Every row that can be shown, in display order with ad entries in place. localArrayList is
     * always refilled from its front.
     */
    public ArrayList<Contact> adList;
    /**
     * Account key read from the "pos" argument. It selects which database rows SetContactData
     * loads, and onRefresh replaces it.
     */
    public String key;
    public ShimmerFrameLayout shimmer_view_container;
    public Gson gson;

    private int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    /**
     * Scroll paging runs only while this is true. Only the else branches of the scroll listeners
     * clear it, and nothing in this class sets it back.
     */
    private boolean loading = true;
    /**
     * Rows currently given to the adapter. It is cleared and refilled in place, never replaced.
     */
    private ArrayList<Contact> localArrayList = new ArrayList<>();

    /**
     * End of the next page: the first page holds about 200 rows, so the first scroll shows 400,
     * then 600 and so on; it is clamped down to adList.size() when fewer rows remain.
     */
    private long limit = 400;
    HashMap<String, List<String>> expandableListDetail;
    List<String> expandableListTitle;
    ExpandableListView expandableListView;
    CustomExpandableListAdapter expandableListAdapter;
    /**
     * -1 means no group has been expanded yet.
     */
    private int lastExpandedPosition = -1;
    SharedPreferences keyValues;
    SharedPreferences.Editor keyValuesEditor;

    /**
     * The key goes under "pos", the same name onViewCreated reads it back from.
     */
    public static ContactsFragment newInstance(String key) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putString("pos", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never gets onCreateOptionsMenu, so the menu search view would
        // stay unwired.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        keyValues = getContext().getSharedPreferences("ContactOrganizer", Context.MODE_PRIVATE);
        keyValuesEditor = keyValues.edit();
        lne_skype_no_data = view.findViewById(R.id.layoyt_no_skype_data);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        expandableListView = view.findViewById(R.id.elvList);
        contactPickerFragment = new ContactPickerFragment();
        adList = new ArrayList<>();
        dbHelper = new DatabaseHelper(getActivity());
        gson = new Gson();
        if (getArguments() != null) {
            key = getArguments().getString("pos");
        }
        // The host activity must hold a ContactPickerFragment under R.id.fragment, because the
        // result is cast and used with no null check.
        ContactPickerFragment pickerFragment = (ContactPickerFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);
        pickerFragment.setFragmentRefreshListener(this);
        // When getCount is false, setData runs setRecyclerView synchronously, which only builds an
        // unattached adapter. The next line then attaches a fresh adapter over localArrayList.
        // When rows exist, SetContactData finishes later on the UI thread, after this method has
        // returned.
        setData();
        setExpandableList(localArrayList);
    }

    /**
     * Each call makes a new adapter and re-registers all listeners, so any earlier adapter and its
     * state are dropped.
     */
    public void setExpandableList(List<Contact> contacts) {
        expandableListAdapter = new CustomExpandableListAdapter(getActivity(), contacts, this, key);
        expandableListView.setAdapter(expandableListAdapter);

// Only one group stays expanded: collapse the previously expanded group
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: with group 2 open, expanding group 5 collapses 2 and records 5.
                // Re-expanding the recorded group collapses nothing.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    expandableListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {


            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition,
                                        int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling and to any
                // listeners set inside the adapter.
                return false;
            }
        });

    }

    public void setData() {
        shimmer_view_container.startShimmer();
        // When getCount reports true, rows are loaded in the background. Otherwise setRecyclerView
        // runs at once with the current mContacts, which is null on first entry, so it only sets
        // up the adapter and scroll paging.
        if (dbHelper.getCount()) {
            new SetContactData().execute(key);

        } else {
            setRecyclerView();
        }
        // The activity's search field is hidden while loading, and setRecyclerView shows it again
        // once rows are in place.
        if (getActivity() != null) {
            ((ContactPickerActivity) getActivity()).searchEditText.clearFocus();
            ((ContactPickerActivity) getActivity()).searchEditText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRefresh(String ac) {
        // Requests are ignored until the host activity reports its sync complete. The host must be
        // a ContactPickerActivity, since it is cast without a check.
        if (((ContactPickerActivity) getActivity()).getSyncComplete()) {
            // The lists are emptied first because setRecyclerView only appends. Without this, old
            // rows would stay ahead of the reloaded ones.
            localArrayList.clear();
            dbHelper = new DatabaseHelper(getActivity());
            if (adList != null)
                adList.clear();
            if (mContacts != null)
                mContacts.clear();
            if (mContactAdapter != null) {
                mContactAdapter = null;
            }
            // Stored so later reloads, such as the one Task starts after an edit, use the new
            // account key.
            this.key = ac;
            new SetContactData().execute(ac);
        }
    }

    /**
     * Appends one contact to mContacts and starts adList over as empty. The contact shows only
     * when setRecyclerView next rebuilds the lists.
     */
    public void setData(Contact list) {
        if (mContacts == null)
            mContacts = new ArrayList<>();
        adList = new ArrayList<>();
        mContacts.add(list);

    }

    /**
     * Appends a batch to adList, then sorts the whole list by display name, ignoring case. The
     * adapter is rebuilt only when the total lands on exactly 200 or 201. For example, batches
     * that reach 150 and then 200 trigger it, while 150 followed by 250 does not.
     */
    public void addContacts(ArrayList<Contact> list) {
        adList.addAll(list);
        Collections.sort(adList, new Comparator<Contact>() {
            @Override
            public int compare(Contact lhs, Contact rhs) {
                return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
            }
        });
        if (adList.size() >= 200 && adList.size() <= 201) {
            setExpandableList(adList);
            expandableListAdapter.notifyAdapter(adList, EditContactPos, ((ContactPickerActivity) getActivity()).searchEditText.getQuery());
        }

        // This replaces any scroll listener set earlier, including the one setRecyclerView
        // installs.
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                int threshold = 15;

                int count = expandableListView.getCount();

                if (i == SCROLL_STATE_IDLE) {
                    // Paging starts when scrolling stops with the last visible position within 15
                    // of the list's item count, and only while loading is true.
                    if (expandableListView.getLastVisiblePosition() >= count - threshold && loading) {
                        Log.i(TAG, "loading more data");
                        localArrayList.clear();
                        // Clamps the window to the rows that exist. Example with 530 rows: the
                        // first page shows 400 and limit becomes 600. The next page clamps limit
                        // to 530, shows all 530, and limit becomes 730.
                        if (adList.size() <= limit) {
                            limit = adList.size();
                        }
                        // Streams need API level 24. Older devices copy the first limit rows with
                        // an index loop, which gives the same list.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            localArrayList.addAll(adList.stream().limit(limit).collect(Collectors.toList()));
                        } else {
                            for (int i1 = 0; i1 < limit; i1++) {
                                localArrayList.add(adList.get(i1));
                            }
                        }
                        // A Handler made without a Looper binds to the current thread, which is
                        // the UI thread in a scroll callback. The update therefore runs on the UI
                        // thread one second later, and the fragment must still be attached then
                        // because getActivity is cast.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (localArrayList.size() == limit) {
                                    expandableListAdapter.notifyAdapter(localArrayList, EditContactPos, ((ContactPickerActivity) getActivity()).searchEditText.getQuery());
                                    // Moves the window forward by 200 rows for the next scroll.
                                    limit = limit + 200;
                                } else {
                                    expandableListAdapter.notifyAdapter(localArrayList, EditContactPos, ((ContactPickerActivity) getActivity()).searchEditText.getQuery());
                                    loading = false;
                                }
                            }
                        }, 1000);

                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1,
                                 int i2) {
            }
        });

    }

    @Override
    public void onContactSelected(Contact contact, String key) {
        // This key is the parameter, which hides the field. Email addresses go to the default
        // branch of moveToSpecificApp, which sends mail; any other non-null value is dialled.
        if (PickerUtils.isEmail(key)) {
            moveToSpecificApp("", key);
        } else if (key != null) {
            moveToSpecificApp("call", key);
        }
    }

    @Override
    public void onContactDeselected(Contact contact, String key) {

    }

    @Override
    public void onIconSelected(Contact contact) {
        if (contact.getSelectedCommunication() != null) {
            // The contact's account type is the action, so it chooses the app branch, and the
            // selected communication value is the target.
            moveToSpecificApp(contact.getAccountType(), contact.getSelectedCommunication());
        } else if (PickerUtils.isEmail(contact.getDisplayName()))
            moveToSpecificApp("", contact.getDisplayName());
    }

    @Override
    public void onMessageIconSelected(Contact contact, String key) {
        if (key != null) {
            moveToSpecificApp("message", key);
        }
    }

    @Override
    public void onEditContact(Contact contact, int pos) {
        Intent i = new Intent(Intent.ACTION_EDIT);
        // The contact is addressed by appending its id to the contacts content URI.
        i.setData(Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/"
                + contact.getContactId()));
        EditContactID = contact.getContactId();
        EditContactPos = pos;
        // This extra asks the contacts editor to return to this app once the edit is saved.
        i.putExtra("finishActivityOnSaveCompleted", true);
        // Request code 2 is the case that onActivityResult handles.
        startActivityForResult(i, 2);
    }

    @Override
    public void onCallIconSelected(Contact contact) {
        if (contact.getSelectedCommunication() != null) {
            moveToSpecificApp("call", contact.getSelectedCommunication());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of OK triggers a resync, so a cancelled edit leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // A new AsyncTask is needed each time, because one instance can execute only
                    // once.
                    Task task = new Task();
                    task.execute(EditContactID);
                default:
                    break;
            }
        }
    }

    public int getContactIDFromNumber(String contactNumber, Context context) {
        // Encoding lets characters such as '+', '#' or spaces pass through as one path segment of
        // the lookup URI.
        contactNumber = Uri.encode(contactNumber);
        // A number with no match returns -1. When several rows match, the last one wins.
        int phoneContactID = -1;
        Cursor contactLookupCursor = context.getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, contactNumber), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);
        while (contactLookupCursor.moveToNext()) {
            phoneContactID = contactLookupCursor.getInt(contactLookupCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }
        contactLookupCursor.close();

        return phoneContactID;
    }

    @Override
    public void onNoFilterResult() {
        showAToast("No Results Found.");
    }

    /**
     * On the first call toast is null, so the NullPointerException from getView lands in the
     * catch, which creates the toast. Later calls reuse it and only change its text, so repeated
     * messages replace each other instead of queueing.
     */
    public void showAToast(String string) {
        try {
            toast.getView().isShown();
            toast.setText(string);
        } catch (Exception e) {
            toast = Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Rebuilds the stored rows around the contact id it is given. It reads an account-to-contacts
     * map from GetAllDemoContacts and writes each contact as JSON under its account key, and again
     * under " All Contacts ". The spaces are part of that key. It returns "" for an empty map and
     * "notempty" otherwise, but onPostExecute reloads either way.
     */
    private class Task extends AsyncTask<String, String, String> {

        private GetAllDemoContacts contacts;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... key) {
            // getActivity is called here on the worker thread, so the fragment must stay attached
            // while the task runs.
            contacts = new GetAllDemoContacts(getActivity());
            if (contactHashMap != null && !contactHashMap.isEmpty()) {
                contactHashMap.clear();
            }
            // key[0] is EditContactID, passed by onActivityResult.
            contactHashMap = contacts.getContacts(key[0]);
            if (contactHashMap.keySet().size() == 0) {
                return "";
            }
            ArrayList<Contact> allContacts = new ArrayList<>();
            for (String s : contactHashMap.keySet()) {
                // This local list hides the task's contacts field inside the loop.
                ArrayList<Contact> contacts = contactHashMap.get(s);
                Collections.sort(contacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact lhs, Contact rhs) {
                        return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
                    }
                });
                allContacts.addAll(contacts);
                for (int i = 0; i < contacts.size(); i++) {
                    Contact contact = contacts.get(i);
                    String json = gson.toJson(contact);
                    // Each contact is written under its own account key, s.
                    dbHelper.editContact(json, s, contact.getContactId());
                }
            }
            ArrayList<String> keyList = new ArrayList<>();
            for (String s : contactHashMap.keySet()) {
                keyList.add(s);
            }
            // When that sync account key is absent and the Utility flag is set, a placeholder
            // entry is stored under a fixed key. SetContactData.onPostExecute compares the first
            // row's display name with the same string and shows lne_skype_no_data instead of the
            // list.
            if (!keyList.contains("com.skype.contacts.sync") && Utility.isSkypeAppAvailable) {
                contactHashMap.put("com.skype.raider", new ArrayList<Contact>());
                Contact contact = new Contact("com.skype.raider");
                String json = gson.toJson(contact);
                dbHelper.editContact(json, "com.skype.raider", contact.getContactId());
            }
            if (!allContacts.isEmpty()) {
                // The per-account lists are each sorted, but joining them is not, so the merged
                // list is sorted again before it is stored.
                Collections.sort(allContacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact lhs, Contact rhs) {
                        return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
                    }
                });
                for (int i = 0; i < allContacts.size(); i++) {
                    Contact contact = allContacts.get(i);
                    String json = gson.toJson(contact);
                    dbHelper.editContact(json, " All Contacts ", contact.getContactId());
                }
                contactHashMap.put(" All Contacts ", allContacts);
            }
            return "notempty";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Both lists are cleared because setRecyclerView appends to them.
            adList.clear();
            localArrayList.clear();
            // Inside this method key is the outer field, the current account, not the contact id
            // the task ran with. The visible account is what gets reloaded.
            new SetContactData().execute(key);
            Log.d(TAG, "onPostExecute: contacts synced");
        }

    }

    /**
     * Loads one account's rows. In the background it decodes the JSON, drops duplicates and sorts
     * by name. On the UI thread it chooses between the placeholder panel and the list, then hands
     * the rows to setRecyclerView.
     */
    private class SetContactData extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the background
         * writes visible to onPostExecute.
         */
        List<Contact> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... key) {
            List<String> stringList = dbHelper.getAllContacts(key[0]);
            list.clear();
            if (stringList != null) {
                for (int i = 0; i < stringList.size(); i++) {
                    try {
                        // A row that fails to parse is logged and skipped, so one bad row does not
                        // stop the load.
                        Contact contact = gson.fromJson(stringList.get(i), Contact.class);
                        list.add(contact);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            List<Contact> contactList = new ArrayList<>();
            // Drop duplicate contacts, keeping the first occurrence
            Set<Contact> unique = new HashSet<Contact>();
            // HashSet.add returns false for a contact equal to one already seen. Duplicates are
            // judged by Contact's equals and hashCode.
            for (Contact contact : list) {
                if (unique.add(contact)) {
                    contactList.add(contact);
                }
            }
            if (list != null) {
                list.clear();
                list = contactList;
            }
            Collections.sort(list, new Comparator<Contact>() {
                @Override
                public int compare(Contact lhs, Contact rhs) {
                    return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
                }
            });
            // The result is not used; onPostExecute reads the list field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (list == null)
                return;
            if (list.size() >= 1) {
                // The no-data panel replaces the list only when the first row, after sorting, has
                // the placeholder's display name.
                if (list.get(0).getDisplayName().equalsIgnoreCase("com.skype.raider")) {
                    lne_skype_no_data.setVisibility(View.VISIBLE);
                    expandableListView.setVisibility(View.GONE);
                } else {
                    lne_skype_no_data.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                }
            } else {
                lne_skype_no_data.setVisibility(View.GONE);
                expandableListView.setVisibility(View.VISIBLE);
            }
            // setRecyclerView appends to adList and localArrayList, so callers clear them first,
            // as Task and onRefresh do.
            mContacts = list;
            setRecyclerView();
        }

    }

    private void setRecyclerView() {
        if (mContacts != null) {

            Random rand = new Random();
            // Example: if the draws are 27 and then 33, ads go before the contacts at index 27 and
            // index 60. Since listItem starts at 20 or more, the ad check never fires at i = 0.
            int listItem = getRandomNo(rand, 40, 20);

            // An ad entry is inserted every 20 to 40 contacts
            for (int i = 0; i < mContacts.size(); i++) {
                // i != 0 keeps an ad from ever being the first row. Ads go into localArrayList
                // under the same bound as contacts, so the first page ends with a contact.
                if (i == listItem && i != 0) {
                    adList.add(new Contact("google.ads", packagenames.adType));
                    // Only contacts 0 to 200 and the ads before them go into the first page, which
                    // is 201 contacts plus about five to ten ads.
                    if (i <= 200)
                        localArrayList.add(new Contact("google.ads", packagenames.adType));
                    listItem = listItem + getRandomNo(rand, 40, 20);
                }
                Contact contact = mContacts.get(i);
                contact.setViewType(packagenames.contentType);
                adList.add(contact);
                if (i <= 200)
                    localArrayList.add(contact);
            }
        }

        if (expandableListAdapter != null) {
            expandableListAdapter.notifyAdapter(localArrayList, EditContactPos, "");
            // When an adapter already exists, it is notified and then replaced by a new one
            // attached over localArrayList.
            setExpandableList(localArrayList);
            shimmer_view_container.setVisibility(View.GONE);
        } else {
            shimmer_view_container.setVisibility(View.GONE);
            // This adapter is not attached to expandableListView here. On the first pass
            // onViewCreated attaches a new one right after setData returns.
            expandableListAdapter = new CustomExpandableListAdapter(getActivity(), localArrayList, this, key);
            expandableListAdapter.notifyDataSetChanged();
        }
        // The search field hidden by setData is shown again once rows are ready.
        if (getActivity() != null) {
            ((ContactPickerActivity) getActivity()).searchEditText.setFocusable(true);
            ((ContactPickerActivity) getActivity()).searchEditText.setVisibility(View.VISIBLE);
        }

        // Same paging as in addContacts, but the adapter is updated immediately instead of after a
        // one-second delay.
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                int threshold = 15;

                int count = expandableListView.getCount();

                if (i == SCROLL_STATE_IDLE) {
                    if (expandableListView.getLastVisiblePosition() >= count - threshold && loading) {
                        Log.i(TAG, "loading more data");
                        localArrayList.clear();
                        if (adList.size() <= limit) {
                            limit = adList.size();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            localArrayList.addAll(adList.stream().limit(limit).collect(Collectors.toList()));
                        } else {
                            for (int i1 = 0; i1 < limit; i1++) {
                                localArrayList.add(adList.get(i1));
                            }
                        }
                        // If the page filled the whole window, the window grows by 200; otherwise
                        // paging stops.
                        if (localArrayList.size() == limit) {
                            expandableListAdapter.notifyAdapter(localArrayList, EditContactPos, ((ContactPickerActivity) getActivity()).searchEditText.getQuery());
                            limit = limit + 200;
                        } else {
                            expandableListAdapter.notifyAdapter(localArrayList, EditContactPos, ((ContactPickerActivity) getActivity()).searchEditText.getQuery());
                            loading = false;
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1,
                                 int i2) {
            }
        });

    }

    private void setRecyclerView1(Contact s) {
        if (mContactAdapter != null) {
            s.setViewType(packagenames.contentType);
            adList.add(s);
            if (adList.size() <= 2) {
                mContactAdapter.setDataNotify(s);
            }
        }
    }

    /**
     * Example with max 40 and min 20: nextInt(21) yields 0 to 20, and adding 20 gives 20 to 40,
     * both ends included.
     */
    private int getRandomNo(Random rand, int max, int min) {
        return (rand.nextInt(((max - min) + 1)) + min);
    }

    /**
     * action must not be null, because a switch on a null String throws NullPointerException.
     */
    private void moveToSpecificApp(String action, String phone) {
        // action is either an action name ("call", "message") or an account-type string. Any other
        // value, including "", falls to default, which picks email or SMS from the value's shape.
        switch (action) {

            case "call":
                if (!TextUtils.isEmpty(phone))
                    checkPhoneCallPermission(phone);
                break;

            case "message":

                if (!TextUtils.isEmpty(phone))
                    getSmsIntent(phone);

                break;

            case "com.skype.contacts.sync":
                getSkypeIntent(getActivity(), phone);
                break;

            case "com.whatsapp":
                getWhatsappIntent(phone);
                break;

            case "com.viber.voip":
                getViberIntent(getActivity(), phone);

                break;

            case "com.tencent.mm.account":

                getWeChatIntent(phone);

                break;

            default:

                // Email addresses open a mail chooser through a mailto URI. Any other non-empty
                // value goes to the SMS screen.
                if (PickerUtils.isEmail(phone)) {
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", phone, null));
                    startActivity(Intent.createChooser(sendIntent, "Send email..."));
                } else if (!TextUtils.isEmpty(phone)) {
                    if (!TextUtils.isEmpty(phone))
                        getSmsIntent(phone);
                }
                Log.d(TAG, "moveToSpecificApp: " + action);
                break;
        }
    }

    /**
     * From API 19 this sends plain text with the number in the "address" extra, aimed at the
     * default SMS app when there is one. Older versions open the generic SMS view. Any failure,
     * such as no app handling the intent, is logged and ignored.
     */
    private void getSmsIntent(String phone) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra("address", phone);

                if (defaultSmsPackageName != null)// Can be null in case that there is no default, then the user would be able to choose any app that support this intent.
                {
                    sendIntent.setPackage(defaultSmsPackageName);
                }
                startActivity(sendIntent);

            } else {
                //For early versions, open the generic SMS screen.
                Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.putExtra("address", phone);
                startActivity(smsIntent);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Dials at once when CALL_PHONE is granted. Otherwise it only requests the permission, and
     * this method does not retry the call.
     */
    private void checkPhoneCallPermission(String phoneNumber) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phoneNumber));
            startActivity(callIntent);
        } else {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, READ_CONTACT_REQUEST);
        }
    }

    /**
     * The smsto intent is limited by setPackage to one package. If that app is not installed, the
     * resulting ActivityNotFoundException is caught and logged.
     */
    private void getWhatsappIntent(String phone) {
        try {
            getContactIdFromPhoneNumber(phone);

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getWhatsappIntent, aimed at a different package.
     */
    private void getWeChatIntent(String phone) {
        try {
            getContactIdFromPhoneNumber(phone);

            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
            sendIntent.setPackage("com.tencent.mm.account");
            startActivity(sendIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the first contact whose phone matches, as a string. It returns null for an
     * empty number, for no match, or for any query error.
     */
    private String getContactIdFromPhoneNumber(String number) {
        String contactId = null;
        try {
            if (TextUtils.isEmpty(number)) {
                return null;
            }
            // define the columns I want the query to return
            String[] projection = new String[]{ContactsContract.PhoneLookup._ID};

            // encode the phone number and build the filter URI
            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

            // query time
            Cursor cursor = getActivity().getContentResolver().query(contactUri, projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactId;
    }

    private String getContactMimeTypeDataId(@NonNull Context context, String contactId, @NonNull String mimeType) {
        String dataId = null;
        try {
            if (TextUtils.isEmpty(mimeType)) {
                return dataId;
            }

            // define the columns I want the query to return
            String[] projection = new String[]{ContactsContract.Data._ID};

            // define the selection criteria
            String selection = ContactsContract.Data.MIMETYPE + "= ? AND " + ContactsContract.Data.CONTACT_ID + "= ?";
            String[] selectionArgs = new String[]{mimeType, contactId};

            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor == null) {
                return dataId;
            }

            if (cursor.moveToFirst()) {
                dataId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataId;
    }

    /**
     * Opens a view intent with the given id and a chat query. When no app handles the scheme, the
     * error is logged.
     */
    private void getSkypeIntent(Context c, String skypeId) {
        try {
            Intent sky = new Intent(Intent.ACTION_VIEW);
            sky.setData(Uri.parse("skype:" + skypeId + "?chat"));
            startActivity(sky);
        } catch (ActivityNotFoundException e) {
            Log.e("SKYPE CALL", "Skype failed", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Targets one activity by explicit class name, with phProfilePath as the "send:" data.
     * Failures are logged and ignored.
     */
    private void getViberIntent(Context c, String phProfilePath) {
        try {
            Intent viberIntent = new Intent(Intent.ACTION_SENDTO);
            viberIntent.addCategory(Intent.CATEGORY_DEFAULT);
            viberIntent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity");

            viberIntent.setData(Uri.parse("send:" + phProfilePath));
            startActivity(viberIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stays null until onCreateOptionsMenu runs, which is why the forwarding listeners check it.
     */
    public SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu must contain R.id.action_search with a SearchView action view, because both are
        // used without a check.
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (expandableListAdapter != null) {
                    if (!TextUtils.isEmpty(query)) {
                        // TextUtils.isEmpty treats null as empty, so a null or empty query is
                        // passed to the filter as "".
                        expandableListAdapter.getFilter().filter(query);
                    } else {
                        expandableListAdapter.getFilter().filter("");
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (expandableListAdapter != null) {
                    if (!TextUtils.isEmpty(query)) {
                        expandableListAdapter.getFilter().filter(query);
                    } else {
                        expandableListAdapter.getFilter().filter("");
                    }
                }
                return true;
            }
        });
        // Forward queries typed in the activity's search field to the menu search view
        ((ContactPickerActivity) getActivity()).searchEditText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (searchView != null)
                    searchView.setQuery(query, true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (searchView != null)
                    searchView.setQuery(query, false);
                return true;
            }
        });
    }

}
