/*
 * Shows device contacts grouped by account type, with one tab and one pager page per type, backed
 * by a local database and a per-type count in shared preferences. On view creation, setData either
 * rebuilds the tabs from rows already in the database or, when there are none, streams contacts
 * through an Rx observer. That observer grows the static contactHashMap, adds tabs and pages as
 * new account types appear, and writes each contact under its type and under " All Contacts ". The
 * sync menu item and skypeAutoSyncFunction run Task, which rereads every contact off the main
 * thread, sorts and stores them, then rebuilds through setDynamicTabs. The adapter built there
 * holds the same keys and fragmentList objects, so clearing them empties the pager too. A separate
 * group-based path, GetDetalis then initTabs, publishes group lists to Utility and shows
 * ModelFragment pages.
 */
package com.zentarel.ui;

import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.zentarel.Contact;
import com.zentarel.R;
import com.zentarel.SimpleContact;
import com.zentarel.Utility;
import com.zentarel.adapters.ViewPagerAdapter;
import com.zentarel.custom.NonSwipeableViewPager;
import com.zentarel.database.DatabaseHelper;
import com.zentarel.database.GetAllDemoContacts;
import com.zentarel.interfaces.packagenames;
import com.zentarel.swipe_reveal_layout.SwipeRevealLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * The contact picker UI
 */
@SuppressWarnings("WeakerAccess")
public class ContactPickerFragment extends Fragment {

    private final static String TAG = "ContactPickerFragment";
    private static final int CONTACT_LOADER_ID = 666;
    private static final String SELECTION_SAVE = "SELECTION_SAVE";

    private ContactPickerActivity mActivity;
    private Adapter adapter;
    private Context mContext;
    private ArrayList<Contact> mContacts = new ArrayList<>();
    private final ArrayList<Contact> mSuggestions = new ArrayList<>();
    /**
     * Account types last read from the database by setDynamicTabs; cleared before a full sync
     * rebuild.
     */
    List<String> keySet = new ArrayList<>();
    NonSwipeableViewPager viewPager;
    private AdView mAdView;
    private GetAllDemoContacts getAllDemoContacts;
    public LinearLayout llProgressLayout;
    /**
     * Set by the menu sync and by skypeAutoSyncFunction; tells Task.onPostExecute to tear down the
     * current pages before rebuilding, and is reset there.
     */
    boolean isSyncByUser = false;
    /**
     * False while the streamed load or a Task runs; onOptionsItemSelected starts a sync only when
     * it is true.
     */
    private boolean isloadComplete = true;
    private String[] projection;
    private String selection;
    private String[] selectionArgs;
    private String sortBy;
    /**
     * Holds the streamed load's subscription so onDestroyView and onDetach can cancel it.
     */
    private CompositeDisposable disposables;
    ShimmerFrameLayout shimmer_view_container;
    FragmentRefresh refresh;
    TabLayout tabLayout;

    @BindView(R.id.delete_layout)
    FrameLayout deleteLayout;
    @BindView(R.id.front_layout)
    FrameLayout frontLayout;

    @BindView(R.id.llContainer)
    LinearLayout llContainer;
    /**
     * Static, so one map per process is shared by every instance of this fragment and outlives a
     * recreated view. It is keyed by account type plus " All Contacts ", filled contact by contact
     * in setDynamicViews and replaced wholesale by Task.
     */
    private static HashMap<String, ArrayList<Contact>> contactHashMap;
    /**
     * Name of the preferences file holding the "my_first_time" flag read in getContact.
     */
    final String PREFS_NAME = "MyPrefsFile";
    /**
     * Returns the static map itself, so callers see later changes and get null before any load has
     * run.
     */
    public static HashMap<String, ArrayList<Contact>> getContactHashMap() {
        return contactHashMap;
    }
    LinkedHashMap<Utility.Item, ArrayList<Utility.Item>> groupList;
    List<String>  acType;
    DatabaseHelper dbHelper;
    private ViewPagerAdapter pagerAdapter;
    private List<Fragment> fragmentList;
    /**
     * Account types in tab order; setDynamicTabs hands this same list to the Adapter, so clearing
     * it also drops the adapter's page count.
     */
    private ArrayList<String> keys;
    Gson gson;

    /**
     * Batch buffer for refreshData; holds up to 200 contacts of any account types between
     * hand-offs.
     */
    ArrayList<Contact> contacts = new ArrayList<>();
    /**
     * Every contact emitted by the stream, in arrival order; setDataInLocal uses its emptiness to
     * choose between rebuilding the tabs and showing the no-contacts toast.
     */
    final ArrayList<Contact> allContacts = new ArrayList<>();

    @BindView(R.id.adView)
    AdView adView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.letterIcon)
    MaterialLetterIcon letterIcon;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.cp_imageContainer)
    ImageSwitcher cpImageContainer;
    @BindView(R.id.cp_ivSelected)
    RoundedImageView cpIvSelected;
    @BindView(R.id.tvDisplayName)
    TextView tvDisplayName;
    @BindView(R.id.tvCommunication)
    TextView tvCommunication;
    @BindView(R.id.cp_ivEditIcon)
    ImageView cpIvEditIcon;
    @BindView(R.id.cp_ivCallIcon1)
    ImageView cpIvCallIcon1;
    @BindView(R.id.cp_ivSelectedComm1)
    ImageView cpIvSelectedComm1;
    @BindView(R.id.cp_ivDelete)
    ImageView cpIvDelete;
    @BindView(R.id.cp_clickArea1)
    LinearLayout cpClickArea1;
    @BindView(R.id.cp_clickArea)
    LinearLayout cpClickArea;
    @BindView(R.id.swipeLayout)
    SwipeRevealLayout swipeLayout;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.viewpager)
    NonSwipeableViewPager viewpager;
    @BindView(R.id.shimmer_view_container)
    ShimmerFrameLayout shimmerViewContainer;
    @BindView(R.id.content_contact_picker)
    RelativeLayout contentContactPicker;
    @BindView(R.id.search_src_text)
    SearchView searchSrcText;

    HashMap<String, ArrayList<Utility.ContactAccount>> contactListHashmap;
    SharedPreferences settings;
    /**
     * The "ContactOrganizer" preferences map each account type to its contact count, used as a
     * tab-label fallback when the database reports none for a type.
     */
    SharedPreferences keyValues;
    SharedPreferences.Editor keyValuesEditor;

    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for onCreateOptionsMenu so the sync item is shown.
        setHasOptionsMenu(true);
        keys = new ArrayList<>();
        // The host activity; Task builds its contact reader from this context.
        mContext = getActivity();
        disposables = new CompositeDisposable();
    }


    @Nullable
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a ContactPickerActivity or this cast throws; init then copies the query
        // parts from it.
        mActivity = ((ContactPickerActivity) getActivity());
        init();
        Log.d(TAG, "onActivityCreated: ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_picker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        shimmer_view_container = view.findViewById(R.id.shimmer_view_container);
        llProgressLayout = view.findViewById(R.id.llProgressLayout);
        // The shimmer placeholder keeps running until a tab is built; setTab, setTabCount and
        // setDynamicTabs hide its container.
        shimmer_view_container.startShimmer();
        setAdView(view);
        // Preferences, Gson and the database helpers are created before setData, because every tab
        // builder and the streamed load read them.
        keyValues = getContext().getSharedPreferences("ContactOrganizer", Context.MODE_PRIVATE);
        keyValuesEditor = keyValues.edit();
        settings = getContext().getSharedPreferences(PREFS_NAME, 0);
        gson = new Gson();
        dbHelper = new DatabaseHelper(getActivity());
        getAllDemoContacts = new GetAllDemoContacts(getActivity());
        setData();
    }

    public void setData() {
        // getCount reports whether the database already holds rows. With rows, the tabs come
        // straight from it; otherwise contacts are streamed in first, and setDataInLocal calls
        // back here once they are stored.
        if (dbHelper.getCount()) {
            acType = dbHelper.getAllAcTypes();
            // acType and Utility.keyList are the same list object, so both removals change both.
            // The list is left holding real account types only, and skypeAutoSyncFunction checks
            // it.
            acType.remove("");
            Utility.keyList = acType;
            Utility.keyList.remove(" All Contacts ");
            setDynamicTabs();
            skypeAutoSyncFunction();

        } else {
            getContact();
        }
    }

    public void getContact() {
        // The flag defaults to true, so with no stored value the table is dropped and the load
        // starts from an empty database.
        if (settings.getBoolean("my_first_time", true)) {
            dbHelper.dropTable();
        }
        // Contacts are read on a new thread and delivered one at a time on the main thread, where
        // setDynamicViews changes views.
        getAllDemoContacts.fetch(getActivity())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        disposables.add(disposable);
                    }
                })
                .subscribe(new Observer<Contact>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Contact contact) {
                        // Every emitted contact keeps the loading flag on and the progress layout
                        // visible. onComplete and onError clear them.
                        Utility.isContactLoading = true;
                        setDynamicViews(contact);
                        System.gc();
                        llProgressLayout.setVisibility(View.VISIBLE);
                        isloadComplete = false;

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the flags are cleared, but setDataInLocal is not called, so no
                        // counts are written to keyValues and the tabs are not rebuilt from the
                        // database.
                        e.printStackTrace();
                        Utility.isContactLoading = false;
                        llProgressLayout.setVisibility(View.GONE);
                        isloadComplete = true;
                    }

                    @Override
                    public void onComplete() {
                        // " All Contacts " joins keys so setDataInLocal writes its count as well;
                        // the check prevents a second entry.
                        if (!keys.contains(" All Contacts ")) {
                            keys.add(" All Contacts ");
                        }
                        Utility.isContactLoading = false;
                        setDataInLocal();
                        System.gc();
                        llProgressLayout.setVisibility(View.GONE);
                        isloadComplete = true;
                    }
                });

    }


    /**
     * Starts a sync without setting isSyncByUser and without checking isloadComplete, so
     * onPostExecute skips the page teardown and goes straight to setDynamicTabs.
     */
    public void TaskExcuteFromotherFragment() {

        Task task = new Task();
        task.execute();


    }

    private void skypeAutoSyncFunction() {
        try {
            // A sync starts only when global auto-sync and auto-sync for the first
            // "com.skype.contacts.sync" account are both on, and the stored account types lack
            // that type. With no such account the [0] lookup throws, and the catch prints it and
            // ends the method.
            AccountManager am = AccountManager.get(getActivity());
            boolean isYourAccountSyncEnabled = ContentResolver.getSyncAutomatically(am.getAccountsByType
                    ("com.skype.contacts.sync")[0], ContactsContract.AUTHORITY);
            boolean isMasterSyncEnabled = ContentResolver.getMasterSyncAutomatically();
            Log.d(TAG, "skypeAutoSyncFunction: isYourAccountSyncEnabled" + isYourAccountSyncEnabled);
            Log.d(TAG, "skypeAutoSyncFunction: isMasterSyncEnabled" + isMasterSyncEnabled);
            if (isMasterSyncEnabled && isYourAccountSyncEnabled) {
                if (!acType.contains("com.skype.contacts.sync")) {
                    // Marks the run as a full rebuild so onPostExecute removes the current pages
                    // first.
                    isSyncByUser = true;
                    new Task().execute();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // mAdView stays null until onViewCreated runs setAdView, so these lifecycle forwards check
        // it first.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }


    /**
     * Binds the banner and requests an ad at once; onPostExecute later hides it when a sync finds
     * no contacts and shows it otherwise.
     */
    private void setAdView(View view) {
        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The in-memory " All Contacts " entry is filled only when something arrived. After the counts
     * are saved, setData runs again and rebuilds the tabs from the database; when nothing arrived,
     * the load ends with the no-contacts toast instead.
     */
    public void setDataInLocal() {
        if (!allContacts.isEmpty()) {
            contactHashMap.put(" All Contacts ", allContacts);
        }
        for (int i = 0; i < keys.size(); i++) {
            // Each key in keys gets the size of its list in contactHashMap, including " All
            // Contacts " added by onComplete. Example: 120 contacts of one type and 30 of another
            // write 120, 30 and 150.
            if (contactHashMap != null) {
                keyValuesEditor.putInt(keys.get(i), contactHashMap.get(keys.get(i)).size()).commit();
            }

        }
        keyValuesEditor.commit();
        if (!allContacts.isEmpty()) {
            setData();
        } else {
            Toast.makeText(mActivity, R.string.str_no_contacts, Toast.LENGTH_SHORT).show();
        }
    }

    public void setDynamicViews(Contact contact) {
        // The first contact creates the map along with its account's tab and page. Later contacts
        // of a known type go to the batch buffer and replace the whole tab strip with one tab for
        // that type. A new type gets a tab and page of its own.
        if (contactHashMap == null) {
            contactHashMap = new HashMap<>();
            ArrayList list = new ArrayList();
            list.add(contact);
            contactHashMap.put(contact.getAccountType(), list);
            setTab(contact);

        } else {
            ArrayList list = new ArrayList();
            for (String i : contactHashMap.keySet()) {
                list.add(i);
            }
            // For a known type, the map's list is extended in place; the put stores that same list
            // back.
            if (list.contains(contact.getAccountType())) {
                ArrayList<Contact> list1 = contactHashMap.get(contact.getAccountType());
                list1.add(contact);
                contactHashMap.put(contact.getAccountType(), list1);
                refreshData(contact);
                setTabCount(contact);

            } else {
                ArrayList<Contact> list1 = new ArrayList<>();
                list1.add(contact);
                contactHashMap.put(contact.getAccountType(), list1);
                setTab(contact);
            }

        }
        // keys records each account type once, in order of first arrival, which is the order
        // setDataInLocal writes counts in.
        if (!keys.contains(contact.getAccountType())) {
            keys.add(contact.getAccountType());
        }

        // This check runs for every contact. While no "com.skype.contacts.sync" contact has
        // arrived and Utility.isSkypeAppAvailable is set, the "com.skype.raider" entry is reset to
        // an empty list and addContact is called with a placeholder Contact.
        if (!keys.contains("com.skype.contacts.sync")) {
            if (Utility.isSkypeAppAvailable) {
                contactHashMap.put("com.skype.raider", new ArrayList<Contact>());
                Contact c = new Contact("com.skype.raider");
                String account = gson.toJson(c);
                dbHelper.addContact(account, "com.skype.raider", c.getContactId());
            }
        }
        // A contact with a null account type is stored only under " All Contacts ". Every contact
        // is stored there and appended to allContacts.
        if (contact.getAccountType() != null) {
            String account = gson.toJson(contact);
            dbHelper.addContact(account, contact.getAccountType(), contact.getContactId());
        }

        String allContactJson = gson.toJson(contact);
        dbHelper.addContact(allContactJson, " All Contacts ", contact.getContactId());
        allContacts.add(contact);
    }

    public void refreshData(Contact contact) {
        // contacts are handed to the matching tab in batches of 200
        if (contacts.size() == 200) {
            contacts.clear();
        }
        Log.d("System out", " contact list size " + contacts.size());
        // View type contentType is stamped on every contact that goes through the batch path.
        contact.setViewType(packagenames.contentType);
        contacts.add(contact);

        // Only pages whose "pos" argument matches this contact's type, ignoring case, receive the
        // full batch, even when it holds other types. A partial batch at the end of the stream is
        // not handed over here.
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            if (fragment.getArguments().getString("pos").equalsIgnoreCase(contact.getAccountType())) {
                if (contacts.size() == 200) {
                    ContactsFragment ctf = (ContactsFragment) fragment;
                    ctf.addContacts(contacts);
                }
            }

        }


    }

    /**
     * removeAllTabs runs first, so after each call the strip holds just this type's tab, labelled
     * with its current list size; the pager's pages are left as they are.
     */
    public void setTabCount(Contact contact) {
        tabLayout.removeAllTabs();
        tabLayout.invalidate();
        String ac = contact.getAccountType();
        shimmer_view_container.setVisibility(View.GONE);
        TabLayout.Tab tab = tabLayout.newTab();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tablayout_card_view, null);
        TextView tv = view.findViewById(R.id.tablayout_tv);
        // On the setDynamicViews path the map already exists, so the label uses its list size.
        if (contactHashMap == null) {
            setTabNames(ac, tv, keyValues.getInt(ac, 0));
        } else {
            if (contactHashMap.get(ac) != null) {
                setTabNames(ac, tv, contactHashMap.get(ac).size());
            }
        }
        tab.setCustomView(view);
        tab.setTag(ac);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addTab(tab);
    }

    public void setTab(Contact contact) {

        String ac = contact.getAccountType();
        shimmer_view_container.setVisibility(View.GONE);
        TabLayout.Tab tab = tabLayout.newTab();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tablayout_card_view, null);
        TextView tv = view.findViewById(R.id.tablayout_tv);
        if (contactHashMap == null) {
            setTabNames(ac, tv, keyValues.getInt(ac, 0));
        } else {
            if (contactHashMap.get(ac) != null) {
                setTabNames(ac, tv, contactHashMap.get(ac).size());
            }
        }

        tab.setCustomView(view);
        tab.setTag(ac);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addTab(tab);
        // fragmentList is created here while streaming; setDynamicTabs later replaces it.
        if (fragmentList == null) {
            fragmentList = new ArrayList<>();
        }
        // Any casing of " All Contacts " is turned into the exact spelling used as the database
        // and map key.
        if (ac.equalsIgnoreCase(" All Contacts ")) {
            ac = " All Contacts ";
        }


        // The new page gets the account type as its "pos" argument, which refreshData and the tab
        // listener match later, and it is seeded with the contact that introduced the type.
        ContactsFragment fragment = ContactsFragment.newInstance(ac);
        fragment.setData(contact);
        fragmentList.add(fragment);
        // The first page creates an adapter with one-item lists of its own; later pages are
        // appended through setFragment, which notifies the pager.
        if (adapter == null) {
            adapter = new Adapter(getChildFragmentManager(), ac, fragment);
            viewPager.setAdapter(adapter);
        } else {
            adapter.setFragment(ac, fragment);

        }
        ArrayList list = new ArrayList();
        for (String i : contactHashMap.keySet()) {
            list.add(i);
        }
        // The offscreen limit equals the number of map keys, placeholder key included, so every
        // page stays alive and can receive batches.
        viewPager.setOffscreenPageLimit(list.size());

    }


    public void setDynamicTabs() {
        tabLayout.removeAllTabs();
        // Tabs, keys and fragmentList are rebuilt entirely from the database's account types, in
        // the order getAllAcTypes returns them.
        keySet = dbHelper.getAllAcTypes();
        keys = new ArrayList<>();
        fragmentList = new ArrayList<>();
        for (String ac : keySet) {

            TabLayout.Tab tab = tabLayout.newTab();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.tablayout_card_view, null);
            TextView tv = view.findViewById(R.id.tablayout_tv);
            int keysize = dbHelper.getKeySize(ac);
            // With no map yet, the label uses the database count, or the saved preference count
            // when the database reports 0. With a map, the database count is used only for types
            // present in the map, and other tabs keep the layout's default text. Example: no map,
            // a "localphone" type, keysize 0 and a stored 42 give " Local Contacts (42)".
            if (contactHashMap == null) {
                if (keysize == 0) {
                    setTabNames(ac, tv, keyValues.getInt(ac, 0));
                } else {
                    setTabNames(ac, tv, keysize);
                }
            } else {
                if (contactHashMap.get(ac) != null) {
                    setTabNames(ac, tv, keysize);
                }
            }

            tab.setCustomView(view);
            tab.setTag(ac);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.addTab(tab);
            if (ac.equalsIgnoreCase(" All Contacts ")) {
                ac = " All Contacts ";
            }
            ContactsFragment fragment = ContactsFragment.newInstance(ac);
            fragmentList.add(fragment);
            keys.add(ac);
        }
        keys.trimToSize();
        shimmer_view_container.setVisibility(View.GONE);

        // The adapter keeps references to keys and fragmentList, not copies, so Task.onPostExecute
        // clearing them drops its count to zero.
        adapter = new Adapter(getChildFragmentManager(), keys, fragmentList);
        viewPager.setAdapter(adapter);
        // Every page stays alive, matching the one-page-per-key layout.
        viewPager.setOffscreenPageLimit(keys.size());
        // setOnTabSelectedListener replaces the earlier listener of that kind, while getOnClicks
        // adds another one on every rebuild. The tapped tab's own page is reloaded, found by its
        // "pos" argument; while the tabs are re-added, fragmentList holds no page for it yet.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String ac = (String) tab.getTag();
                for (Fragment fragment : fragmentList) {
                    // The cast requires every matching page to implement FragmentRefresh; a page
                    // that does not throws ClassCastException when its tab is selected.
                    if (fragment.getArguments().getString("pos").equalsIgnoreCase(ac)) {
                        ((FragmentRefresh) fragment).onRefresh(ac);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        getOnClicks();
    }

    public void setFragmentRefreshListener(FragmentRefresh listener) {
        this.refresh = listener;
    }


    /**
     * The first matching substring wins, tested in this order, so a type containing both
     * "localphone" and "contact.phone" is labelled Local Contacts. The count follows in brackets,
     * as in " Local Contacts (42)".
     */
    private void setTabNames(String accountType, TextView tv, int number) {
        if (accountType.contains("skype")) {
            tv.setText(" Skype " + "(" + number + ")");
        } else if (accountType.contains("google")) {
            tv.setText(" Google " + "(" + number + ")");
        } else if (accountType.contains("whatsapp")) {
            tv.setText(" Whatsapp " + "(" + number + ")");
        } else if (accountType.contains("viber")) {
            tv.setText(" Viber " + "(" + number + ")");
        } else if (accountType.contains("localphone")) {
            tv.setText(" Local Contacts " + "(" + number + ")");
        } else if (accountType.contains("tencent")) {
            tv.setText(" WeChat " + "(" + number + ")");
        } else if (accountType.contains("default")) {
            tv.setText(" Default Contacts " + "(" + number + ")");
        } else if (accountType.contains("contact.phone")) {
            tv.setText(" Phone Contacts " + "(" + number + ")");
        } else if (accountType.contains("linkedin")) {
            tv.setText(" LinkedIn " + "(" + number + ")");
        } else {
            // replaceAll takes a regex whose unescaped dot matches any character, so every "com"
            // plus the next character is removed. "com.example.sync" becomes "example.sync", and
            // the label "example.sync(7)" has no space before the bracket.
            tv.setText(accountType.replaceAll("com.", "") + "(" + number + ")");
        }
    }

    /**
     * Same mapping as the label overload, returning the name without a count.
     */
    private String setTabNames(String accountType) {
        if (accountType.contains("skype")) {
            return " Skype ";
        } else if (accountType.contains("google")) {
            return " Google ";
        } else if (accountType.contains("whatsapp")) {
            return " Whatsapp ";
        } else if (accountType.contains("viber")) {
            return " Viber ";
        } else if (accountType.contains("localphone")) {
            return " Local Contacts ";
        } else if (accountType.contains("tencent")) {
            return " WeChat ";
        } else if (accountType.contains("default")) {
            return " Default Contacts ";
        } else if (accountType.contains("contact.phone")) {
            return " Phone Contacts ";
        } else if (accountType.contains("linkedin")) {
            return " LinkedIn ";
        } else {
            return accountType.replaceAll("com.", "");
        }
    }

    /**
     * Copies the projection, selection, arguments and sort order from the host; it must run after
     * mActivity is assigned in onActivityCreated.
     */
    private void init() {
        projection = mActivity.getProjection();
        selection = mActivity.getSelect();
        selectionArgs = mActivity.getSelectArgs();
        sortBy = mActivity.getSortBy();
    }

    private void getOnClicks() {

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab selections are ignored while the pager has no child views yet.
                if (viewPager.getChildCount() != 0) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the page's tab keeps the strip in step with the pager. Re-selecting an
                // already selected tab raises onTabReselected, not onTabSelected, so the two
                // listeners do not loop.
                tabLayout.getTabAt(position).select();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the toolbar menu that holds action_sync.
        inflater.inflate(R.menu.toolbar, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Taps are ignored while a load or sync runs; the item still goes on to super.
        if (item.getItemId() == R.id.action_sync && isloadComplete) {
            isSyncByUser = true;
            new Task().execute();
            Log.d(TAG, "onOptionsItemSelected: Sync Clicked");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads all contacts in one pass off the main thread and stores them, then rebuilds the tabs
     * on the main thread.
     */
    private class Task extends AsyncTask<String, String, String> {
        /**
         * The task's own reader; inside this class the name hides the outer batch buffer.
         */
        private GetAllDemoContacts contacts;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocks the menu sync and tells the host that a sync is under way until
            // onPostExecute.
            isloadComplete = false;
            ((ContactPickerActivity) getActivity()).setSyncComplete(false);
        }

        @Override
        protected String doInBackground(String... params) {
            contacts = new GetAllDemoContacts(mContext);
            // The static map is emptied and then replaced by the reader's map, keyed by account
            // type. An empty result returns "" and skips all storage.
            if (contactHashMap != null && !contactHashMap.isEmpty()) {
                contactHashMap.clear();
            }
            contactHashMap = contacts.getContacts();
            if (contactHashMap.keySet().size() == 0) {
                return "";
            }

            ArrayList<Contact> mergedContacts = new ArrayList<>();
            for (String accountType : contactHashMap.keySet()) {
                ArrayList<Contact> accountContacts = contactHashMap.get(accountType);
                // Each account's list is sorted in place by display name, ignoring case, so "bob",
                // "Alice", "carol" become Alice, bob, carol. The sorted list is then stored under
                // its type and appended to the merged list.
                Collections.sort(accountContacts, new Comparator<Contact>() {
                    public int compare(Contact a, Contact b) {
                        return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
                    }
                });
                mergedContacts.addAll(accountContacts);
                for (int k = 0; k < accountContacts.size(); k++) {
                    Contact c = accountContacts.get(k);
                    String json = gson.toJson(c);
                    dbHelper.addContact(json, accountType, c.getContactId());
                }
            }


            ArrayList list = new ArrayList();
            for (String i : contactHashMap.keySet()) {
                list.add(i);
            }

            // Unlike setDynamicViews, this check uses the freshly read account types and runs once
            // per sync.
            if (!list.contains("com.skype.contacts.sync")) {
                if (Utility.isSkypeAppAvailable) {
                    contactHashMap.put("com.skype.raider", new ArrayList<Contact>());
                    Contact c = new Contact("com.skype.raider");
                    String json = gson.toJson(c);
                    dbHelper.addContact(json, "com.skype.raider", c.getContactId());

                }
            }
            // The merged list is sorted again across accounts and stored under " All Contacts ",
            // so that tab lists every contact by name.
            if (!mergedContacts.isEmpty()) {
                Collections.sort(mergedContacts, new Comparator<Contact>() {
                    public int compare(Contact a, Contact b) {
                        return a.getDisplayName().compareToIgnoreCase(b.getDisplayName());
                    }
                });
                for (int k = 0; k < mergedContacts.size(); k++) {
                    Contact c = mergedContacts.get(k);
                    String json = gson.toJson(c);
                    dbHelper.addContact(json, " All Contacts ", c.getContactId());
                }
                contactHashMap.put(" All Contacts ", mergedContacts);

            }


            // The key copy was taken before the placeholder was put, so it never holds
            // "com.skype.raider"; adding " All Contacts " makes its count saved with each
            // account's.
            list.add(" All Contacts ");

            for (int i = 0; i < list.size(); i++) {
                keyValuesEditor.putInt((String) list.get(i), contactHashMap.get(list.get(i)).size()).commit();
            }
            keyValuesEditor.commit();
            // Any non-empty string signals that contacts were found; onPostExecute tests only for
            // emptiness.
            return "notempty";
        }

        /**
         * Back on the main thread, the sync flags are reset first, so they are cleared on both the
         * empty and the non-empty path; a fragment detached meanwhile stops after its own flag.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            isloadComplete = true;
            // Detached meanwhile, as on rotation: the result is already stored, and the new
            // screen reads it from the database.
            if (getActivity() == null) {
                return;
            }
            ((ContactPickerActivity) getActivity()).setSyncComplete(true);
            // An empty result hides the banner, shows the toast and returns before setDynamicTabs,
            // leaving the current tabs in place.
            if (TextUtils.isEmpty(s)) {
                if (mAdView != null) {
                    mAdView.setVisibility(View.GONE);
                }
                Toast.makeText(mActivity, R.string.str_no_contacts, Toast.LENGTH_SHORT).show();
                return;
            }

            if (mAdView != null) {
                mAdView.setVisibility(View.VISIBLE);
            }


            if (adapter != null && adapter.getCount() > 0) {
                if (isSyncByUser) {
                    // For a full rebuild with pages showing, every child fragment is removed,
                    // allowing state loss. The lists shared with the adapter are then cleared, so
                    // its count is 0 before the tabs go.
                    if (getChildFragmentManager().getFragments().size() > 0) {
                        List<Fragment> childFragments = getChildFragmentManager().getFragments();
                        if (childFragments != null && !childFragments.isEmpty()) {
                            for (int i = 0; i < childFragments.size(); i++) {
                                Fragment f = childFragments.get(i);
                                if (f != null) {
                                    getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
                                }

                            }
                        }

                    }
                    if (fragmentList != null) {
                        fragmentList.clear();
                    }
                    keySet.clear();
                    keys.clear();
                    adapter.notifyDataSetChanged();
                    tabLayout.removeAllTabs();
                    isSyncByUser = false;
                    Log.d(TAG, "onPostExecute: contacts synced");

                }


            }
            // Every non-empty sync ends by rebuilding tabs, pages and adapter from the database.
            setDynamicTabs();

        }

    }

    /**
     * The page count comes from keys and the pages from fragments, so both lists must stay the
     * same length.
     */
    private class Adapter extends FragmentStatePagerAdapter {
        private ArrayList<String> keys;
        private List<Fragment> fragments;

        /**
         * Keeps the caller's lists, not copies.
         */
        public Adapter(FragmentManager fm, ArrayList<String> keys, List<Fragment> fragments) {
            super(fm);
            this.keys = keys;
            this.fragments = fragments;
        }

        /**
         * One-page form used while streaming, with lists of its own.
         */
        public Adapter(FragmentManager fm, String ac, Fragment fragment) {
            super(fm);
            keys = new ArrayList<>();
            keys.add(ac);
            fragments = new ArrayList<>();
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Appends a key and its page together, then notifies the pager so the count grows.
         */
        public void setFragment(String ac, Fragment fragment) {
            keys.add(ac);
            fragments.add(fragment);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return keys.size();
        }
    }

    /**
     * Implemented by the pages; the tab listener in setDynamicTabs calls onRefresh with the
     * selected account type.
     */
    public interface FragmentRefresh {
        public void onRefresh(String ac);
    }

    /**
     * Returns a new empty set on every call.
     */
    public TreeSet<SimpleContact> getSelected() {
        return new TreeSet<>();
    }

    /**
     * Builds one tab per key plus a final " All Contacts " tab, since setTabName labels index
     * keyList.size() that way. Example: three keys give four tabs, indexes 0 to 2 for accounts and
     * 3 for All Contacts.
     */
    private void getContactTabLayout(boolean isEmail) {
        int childCount = 1;
        if (isEmail) {
            if (contactListHashmap.size() != 0) {
                childCount += contactListHashmap.size();
            }
            // In the email branch, Utility.keyList is replaced by contactListHashmap's keys, so
            // both branches label from Utility.keyList.
            Utility.keyList = new ArrayList<>(contactListHashmap.keySet());
            for (int i = 0; i < childCount; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.tablayout_card_view, null);
                TextView tv = view.findViewById(R.id.tablayout_tv);
                setTabName(i, Utility.keyList, tv);
                tab.setCustomView(view);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.addTab(tab);
            }
        } else {

            // With an empty key list, childCount stays 1 and the single tab is " All Contacts ".
            if (Utility.keyList.size() != 0) {
                childCount += Utility.keyList.size();
            }
            for (int i = 0; i < childCount; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.tablayout_card_view, null);
                TextView tv = view.findViewById(R.id.tablayout_tv);
                setTabName(i, Utility.keyList, tv);
                tab.setCustomView(view);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.addTab(tab);
            }
        }


    }

    /**
     * Adds the group tabs, then one ModelFragment per tab: index 0 is "All" and index j uses group
     * j - 1 from Utility.dataKeyList. getTabCount counts every tab in the strip, so pages and
     * group names line up only when the strip was empty beforehand.
     */
    private void initTabs() {

        getTabLayout();
        fragmentList = new ArrayList<>();

        if (tabLayout.getTabCount() == 1) {
            fragmentList.add(ModelFragment.newInstance("0", "All"));
        } else {
            for (int j = 0; j < tabLayout.getTabCount(); j++) {
                if (j == 0) {
                    fragmentList.add(ModelFragment.newInstance("0", "All"));

                } else {
                    fragmentList.add(ModelFragment.newInstance(String.valueOf(j), Utility.dataKeyList.get(j - 1).name));
                }

            }
        }

        // ViewPagerAdapter receives the tab count and the page list built to that count.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(),
                fragmentList);
        viewPager.setAdapter(adapter);
        getOnClicks();
    }


    /**
     * Index keyList.size() is one past the last key and labels the All Contacts tab. Other indexes
     * take the first matching substring, with the same regex fallback as setTabNames.
     */
    private void setTabName(int i, List<String> keyList, TextView tv) {
        if (i == keyList.size()) {
            tv.setText(" All Contacts ");
        } else if (keyList.get(i).contains("skype")) {
            tv.setText(" Skype ");
        } else if (keyList.get(i).contains("google")) {
            tv.setText(" Google ");
        } else if (keyList.get(i).contains("whatsapp")) {
            tv.setText(" Whatsapp ");
        } else if (keyList.get(i).contains("viber")) {
            tv.setText(" Viber ");
        } else if (keyList.get(i).contains("localphone")) {
            tv.setText(" Local Contacts ");
        } else if (keyList.get(i).contains("tencent")) {
            tv.setText(" WeChat ");
        } else if (keyList.get(i).contains("default")) {
            tv.setText(" Default Contacts ");
        } else if (keyList.get(i).contains("contact.phone")) {
            tv.setText(" Phone Contacts ");
        } else {
            tv.setText(keyList.get(i).replaceAll("com.", ""));
        }
    }

    /**
     * A group's id field may hold several ids separated by commas; members of all of them are
     * gathered and their total is appended to the group's name. Example: ids "4,9" with 3 and 2
     * members turn "Friends" into "Friends (5)".
     */
    private void initContactList() {
        groupList = new LinkedHashMap<>();
        List<Utility.Item> mItems = Utility.fetchGroups(getActivity());
        for (Utility.Item item : mItems) {
            String groupIds[] = item.id.split(",");
            List<Utility.Item> itemList = new ArrayList<>();
            for (String id : groupIds) {
                itemList.addAll(Utility.fetchGroupMembers(id, getActivity()));
            }
            item.name = item.name + " (" + itemList.size() + ")";
            // LinkedHashMap keeps groups in fetch order, which GetDetalis copies into
            // Utility.dataKeyList and getTabLayout uses for labels.
            groupList.put(item, (ArrayList<Utility.Item>) itemList);
        }
    }

    /**
     * Adds one " All " tab plus one tab per group. Group tab labels come from Utility.dataKeyList,
     * which must already be published from groupList, and pass through the same regex replace as
     * setTabNames.
     */
    private void getTabLayout() {
        int childCount;
        childCount = 1;
        if (groupList.size() != 0 && groupList != null) {
            childCount = childCount + groupList.size();
        }
        for (int i = 0; i < childCount; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.tablayout_card_view, null);
            TextView tv = view.findViewById(R.id.tablayout_tv);
            if (i == 0) {
                tv.setText(" All ");
            } else {
                tv.setText(Utility.dataKeyList.get(i - 1).name.replaceAll("com.", ""));
            }
            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }
    }

    private class GetDetalis extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Group and member queries run off the main thread.
            initContactList();
            Log.d(TAG, "doInBackground: ");
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Back on the main thread, the group map's values and keys are published to Utility in
            // matching order before initTabs, which reads Utility.dataKeyList.
            ArrayList<ArrayList<Utility.Item>> dataList = new ArrayList<>(groupList.values());
            ArrayList<Utility.Item> dataKeyList = new ArrayList<>(groupList.keySet());
            Utility.groupList = groupList;
            Utility.dataList = dataList;
            Utility.dataKeyList = dataKeyList;
            initTabs();

        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the streamed load when the view goes, so no contact reaches views being torn
        // down; clear, unlike dispose, leaves the container usable.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clearing an already cleared container does nothing, so this second clear is harmless
        // after onDestroyView.
        disposables.clear();
        super.onDetach();
    }

}
