/*
 * Shows contacts as the groups of an expandable list, with each contact's communication strings
 * (phone numbers or e-mail addresses) as children and ad rows mixed in as a second group view
 * type. Group rows carry a swipe layout whose call, edit, icon and delete actions are sent to the
 * ContactSelectionListener. Deleting removes the contact from the system contacts, both in-memory
 * lists and two local stores, then refreshes through notifyAdapter. The visible list is always
 * rebuilt by FilterClass: an empty search copies contactsAll, a non-empty one re-reads JSON rows
 * from DatabaseHelper by key, and publishResults swaps the visible list in on the UI thread.
 */
package com.zentarel.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentarel.Contact;
import com.zentarel.PickerUtils;
import com.zentarel.R;
import com.zentarel.Utility;
import com.zentarel.database.DatabaseHelper;
import com.zentarel.database.GetAllDemoContacts;
import com.zentarel.interfaces.ContactSelectionListener;
import com.zentarel.interfaces.DeleteIndex;
import com.zentarel.interfaces.packagenames;
import com.zentarel.swipe_reveal_layout.SwipeRevealLayout;
import com.zentarel.swipe_reveal_layout.ViewBinderHelper;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter implements Filterable {

    /**
     * These view fields are reassigned on every getChildView or getGroupView call, so between
     * calls they hold the views of the most recently bound row. Listeners attach to the views
     * found during that call and look the contact up again by position at click time.
     */
    ImageView ivCallIcon;
    ImageView ivSelected;
    /**
     * The host for the delete callback; the constructor casts the context to it, so the context
     * must implement DeleteIndex or construction throws ClassCastException.
     */
    DeleteIndex deleteIndex;
    ImageView cp_ivDelete;
    ImageView cp_ivEditIcon;
    ImageView ivSelectedCommunication;
    FrameLayout delete_layout;
    FrameLayout frontLayout;

    TextView tvDisplayName;
    TextView tvCommunication;
    LinearLayout expandableArea;
    RoundedImageView ivMessageIcon;
    LinearLayout llDeleteContact;
    LinearLayout llEditContact;
    /**
     * Created on the first getFilter call and reused afterwards, so filter requests queue on a
     * single Filter instance.
     */
    private FilterClass filterClass;

    RoundedImageView ivCommunicationIcon;
    MaterialLetterIcon letterIcon;
    private GetAllDemoContacts getAllDemoContacts;

    private DatabaseHelper databaseHelper;

    AdView mAdView;
    /**
     * contacts is what the list shows; contactsAll is what an empty filter restores. The
     * constructor and notifyAdapter point both at the same list instance.
     */
    private List<Contact> contacts = new ArrayList<>();
    private List<Contact> contactsAll = new ArrayList<>();
    /**
     * Receives every row tap, message-icon tap, type-icon tap, call tap and edit tap; it is never
     * null-checked, so it must be supplied.
     */
    private final ContactSelectionListener mListener;
    /**
     * Picks the row icons through substring tests for " All Contacts ", "whatsapp" and "skype",
     * and is also the key for DatabaseHelper.getAllContacts during searches.
     */
    private final String key;
    /**
     * Gains one entry on each child-row tap, so tapping the same contact twice adds it twice.
     */
    private List<Contact> mSelection;
    SwipeRevealLayout swipeLayout;
    /**
     * Parses the JSON contact rows that the search reads from the database.
     */
    private Gson gson;
    /**
     * Keeps each swipe layout's open or closed state under the contact id, so a recycled row shows
     * the state of the contact it now displays.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    private Context context;


    /**
     * Both list fields start out as the caller's list instance, so additions and removals made
     * here also change that list until a filter pass gives contacts a fresh copy.
     */
    public CustomExpandableListAdapter(Context context, List<Contact> contacts, ContactSelectionListener mListener, String key) {
        this.context = context;
        this.contacts = contacts;
        this.contactsAll = contacts;
        this.mListener = mListener;
        this.key = key;
        mSelection = new ArrayList<>();
        gson = new Gson();
        getAllDemoContacts = new GetAllDemoContacts(context);
        databaseHelper = new DatabaseHelper(context);
        deleteIndex = (DeleteIndex) context;

    }

    /**
     * Both fields take the new list, but the rows change only when the filter publishes. For
     * example, notifyAdapter(list, 0, "") leads to contacts becoming a new ArrayList holding every
     * element of list.
     */
    public void notifyAdapter(List<Contact> contacts, int position, CharSequence search) {

        this.contactsAll = contacts;
        this.contacts = contacts;

        // search must not be null, because performFiltering calls constraint.toString(); the
        // filtering runs off the UI thread and publishResults runs back on it.
        getFilter().filter(search);

    }

    /**
     * Appends without notifying the list, so rows appear on the next notify or filter pass. When
     * both fields hold the same list, the contact is added once.
     */
    public void setDataNotify(Contact data) {

        contacts.add(data);
        if (contactsAll != contacts)
            contactsAll.add(data);
        Log.d("System out", "Data objet 2 " + data);
    }

    @Override
    public Object getChild(int listPosition, int expandedListPosition) {
        // The children are the contact's communication strings, so the result can be cast to
        // String, as getChildView does.
        return this.contacts.get(listPosition).getCommunications().get(expandedListPosition);
    }

    @Override
    public long getChildId(int listPosition, int expandedListPosition) {
        // Unique only within one group; hasStableIds returns false, so the list does not rely on
        // it.
        return expandedListPosition;
    }

    @Override
    public View getChildView(final int listPosition, final int expandedListPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Fetched before any view work, so an out-of-range position throws here.
        final String communication = (String) getChild(listPosition, expandedListPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root layout parameters in the row XML are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.cp_communication_row, null);


        }
        ivCommunicationIcon = convertView.findViewById(R.id.ivCommunicationIcon);
        tvCommunication = convertView.findViewById(R.id.tvCommunication);
        ivMessageIcon = convertView.findViewById(R.id.ivMessageIcon);

        tvCommunication.setText(communication);


        // An e-mail address gets the e-mail icon and no message icon; any other string is treated
        // as a phone number and gets both.
        if (PickerUtils.isEmail(communication)) {
            ivCommunicationIcon.setImageResource(R.drawable.ic_email);
            ivMessageIcon.setVisibility(View.GONE);
        } else {
            ivMessageIcon.setVisibility(View.VISIBLE);
            ivCommunicationIcon.setImageResource(R.drawable.ic_black);
        }

        // A tap on the row selects this communication through handleChildSelection.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleChildSelection(listPosition, expandedListPosition);

            }
        });

        // The message icon reports only the message selection; a tap on the row itself calls or
        // e-mails.
        ivMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleChildSelectionMessageIcon(listPosition, expandedListPosition);

            }
        });
        return convertView;
    }

    /**
     * The contact is looked up at tap time in the current contacts list, so a filter published
     * after binding changes which contact the captured positions point to.
     */
    private void handleChildSelection(int listPosition, int expandedListPosition) {
        Contact contact = contacts.get(listPosition);
        String communication = contact.getCommunications().get(expandedListPosition);
        selectCommunication(contact, listPosition, communication);
    }

    /**
     * Unlike the message-icon path, this records the contact in mSelection before notifying the
     * listener.
     */
    private void selectCommunication(Contact contact, int groupPosition, String communication) {
        mSelection.add(contact);
        mListener.onContactSelected(contact, communication);
    }

    private void handleChildSelectionMessageIcon(int listPosition, int expandedListPosition) {
        Contact contact = contacts.get(listPosition);
        String communication = contact.getCommunications().get(expandedListPosition);
        selectCommunicationIcon(contact, listPosition, communication);
    }

    /**
     * Only notifies the listener; mSelection is not changed.
     */
    private void selectCommunicationIcon(Contact contact, int groupPosition, String communication) {
        mListener.onMessageIconSelected(contact, communication);
    }

    @Override
    public int getChildrenCount(int listPosition) {
        return this.contacts.get(listPosition).getCommunications().size();
    }

    @Override
    public Object getGroup(int listPosition) {
        // An out-of-range position yields null instead of an exception; getGroupView then binds
        // nothing and returns the view it was given.
        try {
            return this.contacts.get(listPosition);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getGroupCount() {

        return this.contacts.size();
    }

    @Override
    public int getGroupTypeCount() {
        // Two group kinds, content (type 0) and ad (type 1), so recycled views go only to rows of
        // the same kind.
        return 2;
    }

    @Override
    public int getGroupType(int listPosition) {
        // Only adType maps to 1; every other view type, contentType included, maps to 0.
        return ((Contact) getGroup(listPosition)).getViewType() == packagenames.adType ? 1 : 0;
    }

    @Override
    public long getGroupId(int listPosition) {

        // Ids are positions, so they shift whenever a filter or delete changes the list.
        return listPosition;
    }

    @Override
    public View getGroupView(final int listPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

        // For a null group the incoming convertView, possibly null, is returned unbound.
        if (this.getGroup(listPosition) != null) {

            final Contact groupContact = (Contact) this.getGroup(listPosition);

            // The layout is chosen by view type when no view is recycled; getGroupType keeps ad
            // rows and contact rows apart, so a recycled view already has the layout of its kind.
            if (convertView == null) {
                if (groupContact.getViewType() == packagenames.adType) {
                    LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.ad_view_raw, parent, false);
                } else {
                    LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = layoutInflater.inflate(R.layout.cp_contact_row, parent, false);
                }
            }

            // Only contentType rows get contact binding. Any other view type, adType included,
            // falls to the ad branch, where a row inflated from the contact layout has no adView,
            // hence the null check there.
            if (groupContact.getViewType() == packagenames.contentType) {
                letterIcon = convertView.findViewById(R.id.letterIcon);
                ivSelected = convertView.findViewById(R.id.cp_ivSelected);
                ivCallIcon = convertView.findViewById(R.id.cp_ivCallIcon1);
                cp_ivDelete = convertView.findViewById(R.id.cp_ivDelete);
                cp_ivEditIcon = convertView.findViewById(R.id.cp_ivEditIcon);
                ivSelectedCommunication = convertView.findViewById(R.id.cp_ivSelectedComm1);
                tvDisplayName = convertView.findViewById(R.id.tvDisplayName);
                tvCommunication = convertView.findViewById(R.id.tvCommunication);
                expandableArea = convertView.findViewById(R.id.cp_clickArea);
                swipeLayout = convertView.findViewById(R.id.swipeLayout);
                delete_layout = convertView.findViewById(R.id.delete_layout);
                frontLayout = convertView.findViewById(R.id.front_layout);
                llDeleteContact = convertView.findViewById(R.id.llDeleteContact);
                llEditContact = convertView.findViewById(R.id.llEditContact);


                // An exception during binding is printed and the row is returned with whatever was
                // set before the failure.
                try {
                    // Rows whose display name is the "google.ads" marker are left unbound.
                    if (groupContact.getDisplayName().equalsIgnoreCase("google.ads")) {
                        return convertView;
                    }

                    // The chosen communication fills the second text line and takes part in
                    // picking the icon below.
                    final String commsSelect = groupContact.getSelectedCommunication();


                    // The photo URI decides below whether the photo image or the letter icon is
                    // shown.
                    if (groupContact.getContactUri() == null) {
                        ivSelected.setImageResource(R.drawable.ic_person);
                    } else {
                        ivSelected.setImageURI(Uri.parse(groupContact.getContactUri()));
                    }

                    letterIcon.setLetter(groupContact.getInitial());
                    tvCommunication.setText(commsSelect);
                    tvDisplayName.setText(groupContact.getDisplayName());

                    // The first matching branch wins. For example, with key " All Contacts " and
                    // an account type containing "whatsapp", the row shows the WhatsApp icon and
                    // hides the call and edit controls even if commsSelect is a phone number.
                    if (key.contains(" All Contacts ") && groupContact.getAccountType().contains("skype")) {
                        ivSelectedCommunication.setImageResource(R.drawable.ic_skype);
                        ivCallIcon.setVisibility(View.GONE);
                        cp_ivEditIcon.setVisibility(View.GONE);
                        llEditContact.setVisibility(View.GONE);
                    } else if (key.contains(" All Contacts ") && groupContact.getAccountType().contains("whatsapp")) {
                        ivSelectedCommunication.setImageResource(R.drawable.ic_whatsapp);
                        ivCallIcon.setVisibility(View.GONE);
                        cp_ivEditIcon.setVisibility(View.GONE);
                        llEditContact.setVisibility(View.GONE);
                    } else if (PickerUtils.isEmail(groupContact.getDisplayName()) &&
                            (TextUtils.isEmpty(commsSelect) ||commsSelect.equalsIgnoreCase("Not Found"))) {
                        ivSelectedCommunication.setImageResource(R.drawable.ic_email);
                        ivCallIcon.setVisibility(View.GONE);
                        cp_ivEditIcon.setVisibility(View.GONE);
                        llEditContact.setVisibility(View.GONE);
                    } else if (key.contains("whatsapp")) {
                        ivSelectedCommunication.setImageResource(R.drawable.ic_whatsapp);
                        ivCallIcon.setVisibility(View.GONE);
                        cp_ivEditIcon.setVisibility(View.GONE);
                        llEditContact.setVisibility(View.GONE);
                    } else if (key.contains("skype")) {
                        ivSelectedCommunication.setImageResource(R.drawable.ic_skype);
                        ivCallIcon.setVisibility(View.GONE);
                        cp_ivEditIcon.setVisibility(View.GONE);
                        llEditContact.setVisibility(View.GONE);
                    } else if (PickerUtils.isEmail(commsSelect)) {
                        ivSelectedCommunication.setImageResource(R.drawable.ic_email);
                        ivCallIcon.setVisibility(View.GONE);
                        cp_ivEditIcon.setVisibility(View.GONE);
                        llEditContact.setVisibility(View.GONE);


                    } else {
                        // Only this fallback shows the call and edit controls. Every branch sets
                        // all three visibilities, so a recycled row never keeps a previous row's
                        // state.
                        ivSelectedCommunication.setImageResource(R.drawable.ic_txt_msg);
                        ivCallIcon.setVisibility(View.VISIBLE);
                        llEditContact.setVisibility(View.VISIBLE);
                        cp_ivEditIcon.setVisibility(View.VISIBLE);
                    }



                    // Both branches choose the avatar in the same way, a letter icon when there is
                    // no photo URI and the photo otherwise; only the name color marks a selected
                    // contact.
                    if (groupContact.isSelected()) {
                        if (groupContact.getContactUri() == null) {
                            letterIcon.setVisibility(View.VISIBLE);
                            ivSelected.setVisibility(View.GONE);
                        } else {
                            letterIcon.setVisibility(View.GONE);
                            ivSelected.setVisibility(View.VISIBLE);
                        }

                        tvDisplayName.setTextColor(Color.parseColor("#4285F4"));
                        tvCommunication.setTextColor(Color.parseColor("#8a000000"));
                    } else {
                        if (groupContact.getContactUri() == null) {
                            letterIcon.setVisibility(View.VISIBLE);
                            ivSelected.setVisibility(View.GONE);
                        } else {
                            letterIcon.setVisibility(View.GONE);
                            ivSelected.setVisibility(View.VISIBLE);
                        }

                        tvDisplayName.setTextColor(Color.BLACK);
                        tvCommunication.setTextColor(Color.parseColor("#8a000000"));
                    }


                    // This listener and the edit and call listeners below notify the listener
                    // first and then show a progress dialog through Utility.
                    ivSelectedCommunication.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Contact contact = contacts.get(listPosition);

                            mListener.onIconSelected(contact);

                            Utility.showProgressDialog(context, "Please wait..", false);

                        }
                    });


                    llEditContact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Contact contact = contacts.get(listPosition);

                            // The edit callback also gets the position, so the receiver can find
                            // the row again in the current list.
                            mListener.onEditContact(contact, listPosition);

                            Utility.showProgressDialog(context, "Please wait..", false);

                        }
                    });


                    ivCallIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Contact contact = contacts.get(listPosition);

                            mListener.onCallIconSelected(contact);

                            Utility.showProgressDialog(context, "Please wait..", false);

                        }
                    });


                    llDeleteContact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Deletion is refused with an alert while Utility.isContactLoading is
                            // set.
                            if (!Utility.isContactLoading) {

                                new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                                        .setTitle("Delete Contact")
                                        .setMessage("Are you sure want to delete this record?")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {


                                                // The system contact is removed before the list
                                                // entry, because it is looked up through
                                                // contacts.get(listPosition). The full list and the
                                                // local stores below use groupContact, which still
                                                // holds the removed contact.
                                                deleteContact(context, contacts.get(listPosition));

                                                // The visible list is trimmed by index, while the
                                                // full list below is trimmed by equality with
                                                // groupContact. When both fields point to the same
                                                // list, the first removal has already taken out the
                                                // contact, so the second usually finds nothing.
                                                contacts.remove(listPosition);
                                                contactsAll.remove(groupContact);

                                                // The local demo store identifies the contact by its
                                                // selected communication and display name, and the
                                                // database below by contact id.
                                                GetAllDemoContacts.deleteContact(context, groupContact.getSelectedCommunication(), groupContact.getDisplayName());

                                                databaseHelper.deleteContact(groupContact.getContactId());
                                                // Tells the host activity that a row was deleted
                                                // before the list is rebuilt.
                                                deleteIndex.delete();
                                                // An empty search makes the filter copy the trimmed
                                                // contactsAll, so the removed row disappears once
                                                // the filter publishes.
                                                notifyAdapter(contactsAll, listPosition, "");

                                            }
                                        })
                                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            } else {

                                new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                                        .setTitle("Alert")
                                        .setMessage("Please wait while contacts loading.")
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();

                            }


                        }
                    });


                    // isExpanded is the state at bind time; the parent must be the
                    // ExpandableListView, or the cast throws.
                    tvDisplayName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isExpanded) {
                                ((ExpandableListView) parent).collapseGroup(listPosition);
                            } else {
                                ((ExpandableListView) parent).expandGroup(listPosition, true);
                            }

                        }
                    });

                    // Same toggle as the name, so a tap on either text line expands or collapses
                    // the group.
                    tvCommunication.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isExpanded) {
                                ((ExpandableListView) parent).collapseGroup(listPosition);
                            } else {
                                ((ExpandableListView) parent).expandGroup(listPosition, true);
                            }

                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // Each bind of an ad row, recycled or not, builds and loads a new ad request.
                mAdView = convertView.findViewById(R.id.adView);
                if (mAdView != null) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }

            }

            // Keyed by contact id. Only content rows have a swipe layout.
            if (groupContact.getViewType() == packagenames.contentType)
                binderHelper.bind(swipeLayout, groupContact.getContactId());


        }

        // For content rows the swipe state is bound before returning, unless binding stopped at
        // the "google.ads" check.
        return convertView;
    }

    @Override
    public Filter getFilter() {

        if (filterClass == null) {
            filterClass = new FilterClass();
        }
        return filterClass;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

        super.registerDataSetObserver(observer);
    }

    @Override
    public boolean hasStableIds() {
        // False because group and child ids are positions, which change under filtering and
        // deletion.
        return false;
    }

    @Override
    public boolean isChildSelectable(int listPosition, int expandedListPosition) {
        // Returning true lets child rows take the click listener set in getChildView.
        return true;
    }


    /**
     * Replaces contacts with a new list for each constraint and notifies the list, so an empty
     * constraint shows contactsAll and a non-empty one shows database rows.
     */
    private class FilterClass extends Filter {

        /**
         * Holds the raw JSON rows from the latest non-empty search; each such search overwrites
         * it.
         */
        List<String> contactsAllData = new ArrayList<>();

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            List<Contact> contactList = new ArrayList<>();

            FilterResults results = new FilterResults();
            // A null constraint throws here, so callers pass an empty string to show everything.
            if (!TextUtils.isEmpty(constraint.toString())) {

                // Only the search text is trimmed and lower-cased, and names must start with it.
                // For example, " An " becomes "an", which matches "Anna" and "ANDREW" but not
                // "Joan".
                String filterPattern = constraint.toString().toLowerCase().trim();

                // Searches read the database rows stored for key, not contactsAll, so they return
                // only what that store holds.
                contactsAllData = databaseHelper.getAllContacts(key);
                for (int i = 0; i < contactsAllData.size(); i++) {
                    try {
                        // A row that fails to parse, or that has a null display name, throws, is
                        // printed and skipped, and the search goes on with the next row.
                        Contact contact = gson.fromJson(contactsAllData.get(i), Contact.class);
                        if (contact.getDisplayName().toLowerCase().startsWith(filterPattern)) {
                            contactList.add(contact);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            } else {
                // A copy, so later removals from contacts by position leave contactsAll untouched.
                contactList.addAll(contactsAll);
            }

            results.values = contactList;
            results.count = contactList.size();
            return results;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always builds results.values as an
            // ArrayList.
            contacts = (ArrayList<Contact>) results.values;
            notifyDataSetChanged();

        }
    }

    /**
     * Deletes the first system contact found for the selected phone number whose display name
     * matches case-insensitively. Returns true only when a delete was issued, and false when no
     * row matched or any exception was caught.
     */
    public static boolean deleteContact(Context ctx, Contact contactData) {
        // PhoneLookup matches by phone number, so a contact whose selected communication is an
        // e-mail address is not expected to be found here.
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactData.getSelectedCommunication()));
        Cursor cur = ctx.getContentResolver().query(contactUri, null, null, null, null);
        try {
            if (cur.moveToFirst()) {
                do {
                    if (cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
                            .equalsIgnoreCase(contactData.getDisplayName())) {
                        String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                        // A lookup-key URI addresses the aggregated contact, so deleting it
                        // removes every raw contact joined into it.
                        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
                        ctx.getContentResolver().delete(uri, null, null);
                        return true;
                    }

                } while (cur.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including the early return after a delete.
            cur.close();
        }
        return false;
    }

}
