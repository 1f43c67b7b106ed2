/*
 * Lists the contacts of one account tab and turns taps on them into SMS, call, email or
 * package-specific chat intents. After the view is created, setContactData starts SetContactData,
 * which reads JSON rows for the tab's account key from DatabaseHelper. It merges them into
 * mContacts and mSuggestions, and setRecyclerView then builds adList with ad placeholder rows and
 * creates or refreshes the adapter. When the system contact editor returns RESULT_OK, Task
 * re-reads contacts through GetAllDemoContacts, rewrites the database rows and per-account counts
 * in shared preferences, clears the lists and runs the same load again. tempPhoneNo carries a
 * number across the CALL_PHONE permission request.
 */
package com.zentarel.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.zentarel.Contact;
import com.zentarel.PickerUtils;
import com.zentarel.R;
import com.zentarel.Utility;
import com.zentarel.adapters.ContactAdapter;
import com.zentarel.database.DatabaseHelper;
import com.zentarel.database.GetAllDemoContacts;
import com.zentarel.interfaces.ContactSelectionListener;
import com.zentarel.interfaces.packagenames;
import com.zentarel.views.CPLinearLayoutManager;
import com.google.gson.Gson;
import com.hootsuite.nachos.chip.Chip;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Shows the contacts for one account tab. The tab is chosen by mTabPosition, a decimal string: "0"
 * means the combined " All Contacts " list, and any other value n selects keySet.get(n - 1).
 */
public class ModelFragment extends Fragment implements ContactSelectionListener {
    private static final String TAG = "ModelFragment";
    /**
     * Argument keys used by both factories: ARG_PARAM1 holds the tab position or the contact list,
     * ARG_PARAM2 the tab name or the suggestion list.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String SELECTION_SAVE = "SELECTION_SAVE";

    /**
     * Request code sent with the CALL_PHONE permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int READ_CONTACT_REQUEST = 1;
    /**
     * Opened in onActivityCreated; Task writes, under each account key and " All Contacts ", the
     * number of contacts in that list.
     */
    SharedPreferences keyValues;
    SharedPreferences.Editor keyValuesEditor;
    private RecyclerView mRecyclerView;
    private ContactAdapter mContactAdapter;
    private SearchView searchView;
    /**
     * One entry per distinct contact: rows are merged through contains and indexOf, so rows that
     * compare equal under Contact's equality share a single entry.
     */
    private ArrayList<Contact> mContacts = new ArrayList<>();
    /**
     * Gets one entry per source row, with no merging, so it can hold several entries for one
     * contact.
     */
    private ArrayList<Contact> mSuggestions = new ArrayList<>();
    /**
     * mTabPosition must be a decimal string, because setContactData, setRecyclerView and
     * onIconSelected all parse it or compare it with "0".
     */
    private String mTabPosition, mTabName;
    private DatabaseHelper dbHelper;
    private Gson gson;
    /**
     * Taken from Utility.keyList in onViewCreated; tab n reads index n - 1, so tab 1 uses the
     * first key.
     */
    List<String> keySet;
    /**
     * Filled by Task: maps each account key to its contacts, plus " All Contacts " for the merged
     * list when that list is not empty.
     */
    HashMap<String, ArrayList<Contact>> contactHashMap;
    /**
     * Cast from the host in onActivityCreated; the refresh branch of setRecyclerView reads its
     * current search query.
     */
    private ContactPickerActivity mActivity;
    /**
     * The adapter's row list: contacts in order, with an ad placeholder inserted at each random
     * gap.
     */
    private ArrayList<Contact> adList;
    /**
     * Holds the number of the last call attempt, so that a permission grant arriving later can
     * still place that call.
     */
    private String tempPhoneNo = "";
    /**
     * EditContactID and EditContactPos are set by onEditContact. The ID tells Task which contact
     * to resync, and the position is handed to notifyAdapter on the refresh.
     */
    String EditContactID = "";
    int EditContactPos = 0;

    public ModelFragment() {
        // Required empty public constructor
    }

    /**
     * Both factories store under the same argument keys. onCreate reads them back with getString,
     * so only this String overload yields a usable mTabPosition.
     */
    public static ModelFragment newInstance(String tabPosition, String tabName) {
        ModelFragment fragment = new ModelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, tabPosition);
        args.putString(ARG_PARAM2, tabName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the two String arguments; without arguments mTabPosition stays null. setHasOptionsMenu
     * makes the fragment receive onCreateOptionsMenu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTabPosition = getArguments().getString(ARG_PARAM1);
            mTabName = getArguments().getString(ARG_PARAM2);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");
    }

    /**
     * Builds lists from Utility.dataList at index pos - 1, so key "1" reads the first list. Each
     * item adds its own suggestion. When an equal contact is already listed, the item's number is
     * added to that contact; otherwise a new contact is added. Example: items named Ann with
     * numbers 1 and 2 give two suggestions and, if the two contacts compare equal, one contact
     * holding both numbers.
     */
    private void setData(String key) {
        int pos = Integer.parseInt(key);
        ArrayList<Utility.Item> list = Utility.dataList.get(pos - 1);
        for (int i = 0; i < list.size(); i++) {
            Contact contact = new Contact(list.get(i).name);
            Contact contactSugg = new Contact(list.get(i).name);
            contactSugg.addCommunication(list.get(i).phNo);
            mSuggestions.add(contactSugg);
            if (!mContacts.contains(contact)) {
                contact.addCommunication(list.get(i).phNo);
                mContacts.add(contact);
            } else {
                mContacts.get(mContacts.indexOf(contact)).addCommunication(list.get(i).phNo);
            }
        }
    }

    public static ModelFragment newInstance(ArrayList<Contact> contacts,
                                            ArrayList<Contact> suggestions) {
        ModelFragment fragment = new ModelFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, contacts);
        args.putSerializable(ARG_PARAM2, suggestions);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the "ContactOrganizer" preferences that Task writes through keyValuesEditor. It also
     * casts the host to ContactPickerActivity, which throws ClassCastException under any other
     * activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        keyValues = getContext().getSharedPreferences("ContactOrganizer", 0);
        keyValuesEditor = keyValues.edit();
        mActivity = (ContactPickerActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_model, container, false);
    }

    /**
     * dbHelper and gson are created before setContactData runs, because the doInBackground of
     * SetContactData uses both.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated: ");
        mRecyclerView = view.findViewById(R.id.cp_listView);
        dbHelper = new DatabaseHelper(getActivity());
        gson = new Gson();
        keySet = Utility.keyList;
        setContactData(mTabPosition);
    }

    /**
     * Rebuilds adList from mContacts. The first ad slot is a random index from 20 to 40, and each
     * later slot is the current index plus a fresh 20 to 40. Example: with a first draw of 25,
     * contacts 0 to 24 go in, then an ad, then contact 25, and the next slot might be 25 + 31 =
     * 56. Index 0 is never a slot and every draw is at least 20, so a list of 20 or fewer contacts
     * gets no ad.
     */
    private void setRecyclerView() {
        int pos = Integer.parseInt(mTabPosition);
        String key = "";
        // Tab 0 passes an empty key to the adapter; any other tab passes its account key.
        if (pos != 0) {
            key = keySet.get(pos - 1);
        }
        Random random = new Random();
        int adCountNo = getRandomNo(random, 40, 20);
        adList = new ArrayList<>();
        if (mContacts != null) {
            for (int i = 0; i < mContacts.size(); i++) {
                if ((i == adCountNo) && (i != 0)) {
                    Log.d(TAG, "adCountNoBefore: " + adCountNo);
                    // Ad rows carry adType and real contacts are set to contentType, which lets
                    // the adapter tell the two kinds apart.
                    Contact adContact = new Contact("A", packagenames.adType);
                    adList.add(adContact);
                    adCountNo = getRandomNo(random, 40, 20) + i;
                    Log.d(TAG, "adCountNo: " + adCountNo);

                }
                Contact contact = mContacts.get(i);
                contact.setViewType(packagenames.contentType);
                adList.add(contact);
            }
        }
        // On reloads the existing adapter is refreshed in place. The row from the last edit and
        // the activity's current search query are passed along, so the user's place and filter
        // carry over.
        if (mContactAdapter != null) {
            mContactAdapter.notifyAdapter(adList, EditContactPos, mActivity.searchEditText.getQuery());
        } else {
            // The first build creates the adapter and sets up the RecyclerView. The divider
            // decoration is added only in this branch, so later refreshes do not stack extra
            // dividers.
            mContactAdapter = new ContactAdapter(getActivity(), adList, this, null, null, key);
            mRecyclerView.swapAdapter(mContactAdapter, true);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                    DividerItemDecoration.VERTICAL));
            mRecyclerView.setLayoutManager(new CPLinearLayoutManager(getContext()));
            mRecyclerView.stopScroll();
            mContactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * nextInt(max - min + 1) returns 0 to max - min, and adding min shifts it. With 40 and 20 that
     * is nextInt(21) + 20, which gives 20 to 40 inclusive.
     */
    private int getRandomNo(Random random, int max, int min) {
        return random.nextInt((max - min) + 1) + min;
    }

    /**
     * Saves only the superclass state; the lists are rebuilt from the database when the view is
     * created again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    private void addChip(String displayName) {
    }

    private void removeChip(Chip chip) {
    }

    /**
     * A non-empty communication takes the default route of moveToSpecificApp: the email chooser if
     * PickerUtils.isEmail accepts it, otherwise the SMS intent.
     */
    @Override
    public void onContactSelected(Contact contact, String communication) {
        addChip(communication);
        if (!TextUtils.isEmpty(communication)) {
            moveToSpecificApp("", communication);
        }
    }

    @Override
    public void onContactDeselected(Contact contact, String communication) {
        removeChip(null);
    }

    @Override
    public void onMessageIconSelected(Contact contact, String communication) {

    }

    /**
     * On tab "0" the selected communication goes to the "message" route, which is SMS. On other
     * tabs the tab's account key picks the route, and a key that matches no case falls to the
     * email-or-SMS default. With no selected communication, the display name is used only if it
     * looks like an email address; otherwise nothing happens.
     */
    @Override
    public void onIconSelected(Contact contact) {
        if (mTabPosition.equalsIgnoreCase("0")) {
            if (contact.getSelectedCommunication() != null) {
                moveToSpecificApp("message", contact.getSelectedCommunication());
            } else if (PickerUtils.isEmail(contact.getDisplayName())) {
                moveToSpecificApp("", contact.getDisplayName());
            }
        } else {
            if (contact.getSelectedCommunication() != null) {
                moveToSpecificApp(keySet.get(Integer.parseInt(mTabPosition) - 1), contact.getSelectedCommunication());
            } else if (PickerUtils.isEmail(contact.getDisplayName())) {
                moveToSpecificApp("", contact.getDisplayName());
            }
        }
    }

    /**
     * Opens the system editor at the Contacts content URI plus "/" and the contact id. The id and
     * row position are stored first, so that onActivityResult can resync that contact and the
     * refresh keeps the row.
     */
    @Override
    public void onEditContact(Contact contact, int pos) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setData(Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contact.getContactId()));
        EditContactID = contact.getContactId();
        EditContactPos = pos;
        startActivityForResult(intent, 2);
    }

    /**
     * Only request code 2 with RESULT_OK starts Task with the edited id; a cancelled edit leaves
     * the lists as they are.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    new Task().execute(EditContactID);
                    break;
            }
        }
    }

    /**
     * Goes to the "call" route, which checks permission first; nothing happens when no
     * communication is selected.
     */
    @Override
    public void onCallIconSelected(Contact contact) {
        if (contact.getSelectedCommunication() != null) {
            moveToSpecificApp("call", contact.getSelectedCommunication());
        }
    }

    @Override
    public void onNoFilterResult() {
    }

    /**
     * "0" loads the combined list stored under " All Contacts ", and any other n loads
     * keySet.get(n - 1), so "2" loads the second key. parseInt runs first, so a non-numeric key
     * throws NumberFormatException before either branch.
     */
    private void setContactData(String key) {
        int pos = Integer.parseInt(key);
        if (key.equalsIgnoreCase("0")) {
            new SetContactData().execute(" All Contacts ");
        } else {
            new SetContactData().execute(keySet.get(Integer.parseInt(key) - 1));
        }
    }

    /**
     * packageName is either an internal route ("message", "call"), one of the four package strings
     * matched here, or anything else, including "". Anything else goes to the default: an email
     * chooser when PickerUtils.isEmail accepts the text, otherwise the SMS intent when the text is
     * non-empty.
     */
    private void moveToSpecificApp(String packageName, String contact) {
        switch (packageName) {
            case "message":
                if (!TextUtils.isEmpty(contact)) {
                    getSmsIntent(contact);
                }
                break;
            case "com.whatsapp":
                getWhatsappIntent(contact);
                break;
            case "com.skype.contacts.sync":
                getSkypeIntent(getActivity(), contact);
                break;
            case "com.viber.voip":
                getViberIntent(getActivity(), contact);
                break;
            case "com.tencent.mm.account":
                getWeChatIntent(contact);
                break;
            case "call":
                if (!TextUtils.isEmpty(contact)) {
                    checkPhoneCallPermission(contact);
                    // Stored after the check, which is still in time: requestPermissions reports
                    // its result asynchronously, and that result reads tempPhoneNo.
                    tempPhoneNo = contact;
                }
                break;
            default:
                if (PickerUtils.isEmail(contact)) {
                    Intent emailIntent = new Intent(
                            Intent.ACTION_SENDTO,
                            Uri.fromParts("mailto", contact, null));
                    startActivity(Intent.createChooser(emailIntent, "Send email..."));
                } else if (!TextUtils.isEmpty(contact) && !TextUtils.isEmpty(contact)) {
                    getSmsIntent(contact);
                }
                Log.d(TAG, "moveToSpecificApp: " + packageName);
                break;
        }
    }

    /**
     * From KITKAT on, sends ACTION_SEND as text/plain with an "address" extra, pinned to the
     * default SMS package when Telephony reports one. Older releases use ACTION_VIEW with the
     * mms-sms type.
     */
    private void getSmsIntent(String contact) {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            String myPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
            Intent smsIntent = new Intent(Intent.ACTION_SEND);
            smsIntent.setType("text/plain");
            smsIntent.putExtra("address", contact);
            if (myPackageName != null) {
                smsIntent.setPackage(myPackageName);
            }
            startActivity(smsIntent);
        } else {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", contact);
            startActivity(smsIntent);
        }
    }

    /**
     * With CALL_PHONE granted, ACTION_CALL dials the tel: URI at once; otherwise the permission is
     * requested and onRequestPermissionsResult calls back in here with tempPhoneNo.
     */
    private void checkPhoneCallPermission(String contact) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + contact));
            startActivity(intent);

        } else {
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, READ_CONTACT_REQUEST);
        }
    }

    /**
     * Looks up the contact id for the number, then opens an smsto: URI restricted to the one
     * package. Any exception, including a missing handler or a failed lookup, is caught and
     * printed, so the tap does nothing visible.
     */
    private void getWhatsappIntent(String contact) {
        try {
            String contactId = getContactIdFromPhoneNumber(contact);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + contact));
            sendIntent.setPackage("com.whatsapp");
            startActivity(sendIntent);
            getContactMimeTypeDataId(getActivity(), contactId, "vnd.android.cursor.item/vnd.com.whatsapp.profile");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same smsto: intent restricted to its package; failures are caught and printed.
     */
    private void getWeChatIntent(String contact) {
        try {
            String contactId = getContactIdFromPhoneNumber(contact);
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + contact));
            sendIntent.setPackage("com.tencent.mm.account");
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries PhoneLookup with the encoded number and returns the _ID of the first match. It
     * returns null for empty input, a null cursor or no match, and closes the cursor on each path
     * that opened one.
     */
    private String getContactIdFromPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        ContentResolver resolver = getActivity().getContentResolver();
        Cursor cursor = resolver.query(uri,
                new String[]{ContactsContract.PhoneLookup._ID},
                null,
                null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                String contactId = cursor.getString(columnIndex);
                cursor.close();
                return contactId;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Queries the Data table for a row with this mimetype and contact_id and returns the _id of
     * the first one. It returns null for an empty mimetype, a null cursor or no rows, and closes
     * the cursor before returning.
     */
    private String getContactMimeTypeDataId(@NonNull Context ctx, String contactId, @NonNull String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return null;
        }
        ContentResolver contentResolver = ctx.getContentResolver();
        Cursor c = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[]{"_id"},
                "mimetype= ? AND contact_id= ?", new String[]{mimeType, contactId}, null);
        if (c == null) {
            return null;
        }
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        int columnIndex = c.getColumnIndex("_id");
        String dataId = c.getString(columnIndex);
        c.close();
        return dataId;
    }

    /**
     * Opens a VIEW URI of the form scheme, contact, then "?chat". ActivityNotFoundException,
     * thrown when no app handles the URI, is logged; any other exception is printed.
     */
    private void getSkypeIntent(Context ctx, String contact) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("skype:" + contact + "?chat"));
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            // Skype was not found
            Log.e("SKYPE CALL", "Skype failed", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Targets one activity by explicit class name, so only that component can receive the send:
     * URI.
     */
    private void getViberIntent(Context ctx, String contact) {
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity");
        sendIntent.setData(Uri.parse("send:" + contact));
        startActivity(sendIntent);
    }

    /**
     * Same lookup as the one-argument overload, but it uses the given context and has no
     * empty-number check.
     */
    private String getContactIdFromPhoneNumber(Context ctx, String phoneNumber) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        ContentResolver resolver = ctx.getContentResolver();
        Cursor cursor = resolver.query(uri,
                new String[]{ContactsContract.PhoneLookup._ID},
                null,
                null,
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
                String contactId = cursor.getString(columnIndex);
                cursor.close();
                return contactId;
            }
            cursor.close();
        }
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Resyncs after an edit. onPreExecute shows a non-cancellable dialog. doInBackground re-reads
     * the contacts per account for the given id, writes them to the database and stores the
     * counts. It returns "" when no accounts come back and "notempty" otherwise, and onPostExecute
     * decides from that whether to reload.
     */
    private class Task extends AsyncTask<String, String, String> {

        private GetAllDemoContacts contacts;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... ids) {
            contacts = new GetAllDemoContacts(getActivity());
            if (contactHashMap != null && !contactHashMap.isEmpty()) {
                contactHashMap.clear();
            }
            // Replaces the map with the fresh result for ids[0], the edited contact's id.
            contactHashMap = contacts.getContacts(ids[0]);
            if (contactHashMap.keySet().size() == 0) {
                return "";
            } else {
                ArrayList<Contact> allContacts = new ArrayList<>();
                for (String s : contactHashMap.keySet()) {
                    ArrayList<Contact> contacts = contactHashMap.get(s);
                    // Each account list is sorted case-insensitively by display name, so "bob"
                    // comes before "Carl".
                    Collections.sort(contacts, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact a, Contact b) {
                            return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
                        }
                    });
                    allContacts.addAll(contacts);
                    for (int i = 0; i < contacts.size(); i++) {
                        Contact m = contacts.get(i);
                        String json = gson.toJson(m);
                        // Each contact is stored as Gson JSON under its account key and contact
                        // id; SetContactData later reads these rows back through getAllContacts.
                        dbHelper.editContact(json, s, m.getContactId());
                    }
                }
                ArrayList<String> appName = new ArrayList<String>();
                for (String s : contactHashMap.keySet()) {
                    appName.add(s);
                }
                // When the flag in Utility is set and the account key is missing, an empty list
                // and a placeholder contact named by the key are stored. That key then gets a
                // database row and a count of zero.
                if (!appName.contains("com.skype.contacts.sync") && Utility.isSkypeAppAvailable) {
                    ArrayList<Contact> tempArray = new ArrayList<>();
                    contactHashMap.put("com.skype.raider", tempArray);
                    Contact tempContact = new Contact("com.skype.raider");
                    String json = gson.toJson(tempContact);
                    dbHelper.editContact(json, "com.skype.raider", tempContact.getContactId());
                }
                // The combined list is sorted again across accounts, and a contact present in two
                // accounts appears once per account. Example: [Amy, Cole] and [Bea] become Amy,
                // Bea, Cole, stored under " All Contacts ".
                if (!allContacts.isEmpty()) {

                    Collections.sort(allContacts, new Comparator<Contact>() {
                        @Override
                        public int compare(Contact a, Contact b) {
                            return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
                        }
                    });

                    for (int i = 0; i < allContacts.size(); i++) {
                        Contact m = allContacts.get(i);
                        String json = gson.toJson(m);
                        dbHelper.editContact(json, " All Contacts ", m.getContactId());
                    }

                    contactHashMap.put(" All Contacts ", allContacts);
                }

                appName.add(" All Contacts ");
                // Writes each key's list size with a synchronous commit, so the counts are on disk
                // before onPostExecute reloads.
                for (int i = 0; i < appName.size(); i++) {
                    keyValuesEditor.putInt(appName.get(i), contactHashMap.get(appName.get(i)).size())
                            .commit();
                }
                keyValuesEditor.commit();
                return "notempty";
            }

        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // Detached meanwhile (the screen was left or rotated): the result is already stored,
            // and the fragment loads it again when its view is created.
            if (getActivity() == null) {
                return;
            }
            // An empty result keeps the current lists and only shows the "no contacts" toast.
            if (TextUtils.isEmpty(str)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getActivity(), R.string.str_no_contacts, Toast.LENGTH_SHORT).show();
            } else {
                if (!getActivity().isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // adList, mContacts and mSuggestions are cleared before the reload fills them
                // again, so no contact is listed twice.
                adList.clear();
                mContacts.clear();
                mSuggestions.clear();
                // Reloads the same tab from the database. Because the adapter now exists,
                // setRecyclerView refreshes it through notifyAdapter with EditContactPos.
                setContactData(mTabPosition);
                Log.d(TAG, "onPostExecute: contacts synced");
            }
        }
    }

    /**
     * Loads one account's rows. doInBackground reads the JSON strings for the key and parses each
     * into Utility.ContactAccount. onPostExecute then merges them into mContacts and mSuggestions
     * on the main thread and hands them to setRecyclerView.
     */
    private class SetContactData extends AsyncTask<String, String, String> {

        List<Utility.ContactAccount> list = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {
            List<String> data = dbHelper.getAllContacts(strings[0]);
            list.clear();
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    try {
                        // A row that fails to parse is printed and skipped, so one bad row does
                        // not drop the rest.
                        Utility.ContactAccount cont = gson.fromJson(data.get(i), Utility.ContactAccount.class);
                        list.add(cont);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            if (list == null) {
                return;
            }
            // Each row adds its own suggestion. A row whose contact equals one already listed
            // replaces that entry's communications through setCommunications rather than adding to
            // them. Example: rows Ann [1] then Ann [2] leave one contact holding [2], if the two
            // compare equal.
            for (int i = 0; i < list.size(); i++) {
                Contact contact = new Contact(list.get(i).ContactName);
                // The URI is copied only when present; a merged repeat row does not update the
                // existing entry's URI.
                if (list.get(i).getContactUri() != null) {
                    contact.setContactUri(list.get(i).ContactUri);
                }
                Contact contactSugg = new Contact(list.get(i).ContactName);
                contactSugg.setCommunications(list.get(i).getCommunications());
                if (list.get(i).ContactUri != null) {
                    contactSugg.setContactUri(list.get(i).ContactUri);
                }
                mSuggestions.add(contactSugg);
                if (!mContacts.contains(contact)) {
                    contact.setCommunications(list.get(i).getCommunications());
                    mContacts.add(contact);
                } else {
                    mContacts.get(mContacts.indexOf(contact)).setCommunications(list.get(i).getCommunications());
                }
            }
            // Runs on the main thread after the merge, so adList is built from the complete lists.
            setRecyclerView();
        }
    }

    /**
     * A grant retries the call with tempPhoneNo, which now passes the permission check and dials;
     * a denial, or an empty result from a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == READ_CONTACT_REQUEST && grantResults.length > 0) {
            // Only CALL_PHONE is requested, so a single result is expected
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkPhoneCallPermission(tempPhoneNo);

            }
        }
    }
}
