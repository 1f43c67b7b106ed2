/*
 * Shows a contact picker as an expandable list in which each group row is a contact (or an ad row)
 * and each child row is one of that contact's communication strings. The adapter keeps the full
 * list in mContacts and the rows it shows in mFilteredContacts, and the two are reconciled only
 * through the inner Filter. Taps on rows and icons go to the ContactSelectionListener, update the
 * contact's selected flag and selected communication, and then call notifyAdapter. That call
 * re-runs the filter with an empty query, which rebuilds mFilteredContacts and redraws the list.
 * Deleting a contact removes it from the in-memory list and from both stores before the same
 * refresh.
 */
package com.zentarel.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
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
import com.zentarel.interfaces.packagenames;
import com.zentarel.swipe_reveal_layout.SwipeRevealLayout;
import com.zentarel.swipe_reveal_layout.ViewBinderHelper;
import com.zentarel.views.ContactViewHolder;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Group positions passed to the adapter methods and captured by click listeners always index
 * mFilteredContacts, not mContacts, so they go stale once the filter publishes a different list.
 */
public class ContactListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = ContactListAdapter.class.getSimpleName();

    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    private final ContactSelectionListener mListener;

    /**
     * Holds one expand flag per contact position, where null reads as collapsed;
     * changeStateOfItemsInLayout sets entries up to mContacts.size(), so the list must be at least
     * that long.
     */
    private ArrayList<Boolean> isExpanded = new ArrayList<>();
    /**
     * Set from the constructor's last String argument; getGroupView uses substring tests on it to
     * pick the communication icon.
     */
    private final String key;

    private Context context;
    private FilterClass filterClass;

    /**
     * These public view fields are reassigned on every content-row bind, so they refer to
     * whichever row was bound last; listeners attached during a bind capture that row's contact
     * and position in locals.
     */
    public ImageView ivSelected;
    public ImageView ivSelectedCommunication;
    public MaterialLetterIcon letterIcon;
    public SwipeRevealLayout swipeLayout;
    public FrameLayout delete_layout;
    public FrameLayout frontLayout;
    public LinearLayout llEditContact, llDeleteContact;
    public ImageView ivCallIcon, cp_ivDelete, cp_ivEditIcon;
    public TextView tvDisplayName;
    public TextView tvCommunication;
    public View expandableArea;
    public ImageView ivExpandArrow;
    public AdView mAdView;
    private DatabaseHelper databaseHelper;

    private List<Contact> mContacts;
    private List<Contact> mSelection;
    /**
     * Starts as the same list instance as mContacts and is replaced by a new ArrayList each time
     * the filter publishes.
     */
    private List<Contact> mFilteredContacts;
    private GetAllDemoContacts getAllDemoContacts;

    public ContactListAdapter(Context context, List<Contact> mContacts, ContactSelectionListener mListener, String key, byte[] images, String key1) {
        this.getAllDemoContacts = new GetAllDemoContacts(context);
        this.context = context;
        this.mContacts = mContacts;
        this.key = key1;
        mSelection = new ArrayList<>();
        mFilteredContacts = mContacts;
        this.mListener = mListener;
        this.databaseHelper = new DatabaseHelper(context);
        // Builds a list of mContacts.size() nulls and then fills it with FALSE, so every contact
        // starts collapsed.
        isExpanded = new ArrayList<>(Arrays.asList(new Boolean[this.mContacts.size()]));
        Collections.fill(isExpanded, Boolean.FALSE);
    }


    /**
     * The filter runs on a worker thread, so mFilteredContacts stays equal to the new full list
     * until publishResults swaps in the filtered copy and calls notifyDataSetChanged on the UI
     * thread.
     */
    public void notifyAdapter(List<Contact> mContacts, int pos, CharSequence search) {
        // make the modifications in centralized list and refresh
        this.mContacts = mContacts;
        this.mFilteredContacts = mContacts;
        getFilter().filter(search);

        // Appends one null per row currently in mFilteredContacts, so isExpanded keeps its old
        // entries and grows with every call; the new entries read as collapsed.
        ArrayList<Boolean> isExpandedNew = new ArrayList<>(Arrays.asList(new Boolean[mFilteredContacts.size()]));
        isExpanded.addAll(isExpandedNew);

    }

    @Override
    public String getChild(int groupPosition, int childPosititon) {
        return mFilteredContacts.get(groupPosition).getCommunications().get(childPosititon);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = getChild(groupPosition, childPosition);

        // A recycled child row is reused as-is; the icons, visibility, listeners and text below
        // are all reset so that no state carries over from the previous row.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.cp_communication_row, null);
        }

        ImageView ivMessageIcon = convertView.findViewById(R.id.ivMessageIcon);
        ImageView ivCommunicationIcon = convertView.findViewById(R.id.ivCommunicationIcon);
        TextView tvCommunication = convertView.findViewById(R.id.tvCommunication);
        LinearLayout llMainChildLayout = convertView.findViewById(R.id.llMainChildLayout);
        // Email entries get the email icon and lose the separate message button; any other string,
        // such as a phone number, keeps the message button visible.
        if (PickerUtils.isEmail(childText)) {
            ivCommunicationIcon.setImageResource(R.drawable.ic_email);
            ivMessageIcon.setVisibility(View.GONE);
        } else {
            ivMessageIcon.setVisibility(View.VISIBLE);
            ivCommunicationIcon.setImageResource(R.drawable.ic_black);
        }

        // Tapping the row body toggles or switches the contact's selected communication, while the
        // message icon only reports the communication and leaves the selection unchanged.
        llMainChildLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleChildSelection(groupPosition, childPosition);
            }
        });
        ivMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleChildSelectionMessageIcon(groupPosition, childPosition);
            }
        });
        tvCommunication.setText(childText);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mFilteredContacts.get(groupPosition).getCommunications().size();
    }

    @Override
    public Contact getGroup(int groupPosition) {
        return mFilteredContacts.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mFilteredContacts.size();
    }

    @Override
    public int getGroupTypeCount() {
        return 2;
    }

    /**
     * Ad rows and content rows have their own layouts, so each is recycled only into its own kind.
     */
    @Override
    public int getGroupType(int groupPosition) {
        return getGroup(groupPosition).getViewType() == packagenames.contentType ? 0 : 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final Contact contact = getGroup(groupPosition);

        // The layout is chosen from the view type. Because getGroupType separates the two kinds, a
        // recycled view should already match this row's kind.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(contact.getViewType() == packagenames.contentType ? R.layout.cp_contact_row : R.layout.ad_view_raw, null);
        }

        // Only content rows look up the row views. Any other view type is treated as an ad row: a
        // new ad request is made each time that row is bound, and nothing else is bound.
        if (contact.getViewType() == packagenames.contentType) {

            // All of these IDs are looked up in cp_contact_row, and binding below assumes each one
            // exists there.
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
        } else {
            mAdView = convertView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            return convertView;
        }

        // Each of these three taps hands the contact to the listener and then shows a
        // non-cancelable progress dialog. Dismissing that dialog is left to the code that handles
        // the callback.
        ivSelectedCommunication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onIconSelected(contact);
                Utility.showProgressDialog(context, "Please wait..", false);
            }
        });
        llEditContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onEditContact(contact, groupPosition);
                Utility.showProgressDialog(context, "Please wait..", false);
            }
        });
        ivCallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCallIconSelected(contact);
                Utility.showProgressDialog(context, "Please wait..", false);
            }
        });

        try {
            final String communication = contact.getSelectedCommunication();

            // With a photo URI the image view shows the photo; without one it falls back to the
            // default person drawable. The letter icon is set either way.
            if (contact.getContactUri() != null) {
                ivSelected.setImageURI(Uri.parse(contact.getContactUri()));
                Log.d(TAG, "bindParent: " + Uri.parse(contact.getContactUri()));
            } else {
                ivSelected.setImageResource(R.drawable.ic_person);
            }

            letterIcon.setLetter(contact.getInitial());
            tvCommunication.setText(communication);
            tvDisplayName.setText(contact.getDisplayName());
            // The checks run in order and the first match wins. With key " All Contacts " and
            // account type "com.whatsapp", the WhatsApp icon is shown and the call and edit icons
            // are hidden, regardless of the communication string.
            if (key.contains(" All Contacts ") && contact.getAccountType().contains("skype")) {
                ivSelectedCommunication.setImageResource(R.drawable.ic_skype);
                ivCallIcon.setVisibility(View.GONE);
                cp_ivEditIcon.setVisibility(View.GONE);
            } else if (key.contains(" All Contacts ") && contact.getAccountType().contains("whatsapp")) {
                ivSelectedCommunication.setImageResource(R.drawable.ic_whatsapp);
                ivCallIcon.setVisibility(View.GONE);
                cp_ivEditIcon.setVisibility(View.GONE);
            } else {
                // Covers contacts whose display name is itself an email address and who have no
                // usable communication, where "Not Found" counts as none; these get the email
                // icon.
                if (PickerUtils.isEmail(contact.getDisplayName())
                        && (TextUtils.isEmpty(communication) || communication.equalsIgnoreCase("Not Found"))) {
                    ivSelectedCommunication.setImageResource(R.drawable.ic_email);
                    ivCallIcon.setVisibility(View.GONE);
                    cp_ivEditIcon.setVisibility(View.GONE);
                } else {
                    // Only the last branch, a non-email communication under a key containing
                    // neither "whatsapp" nor "skype", shows the call and edit icons, so both must
                    // be reset to VISIBLE there because the row view may be recycled.
                    if (key.contains("whatsapp")) {
                        ivSelectedCommunication.setImageResource(R.drawable.ic_whatsapp);
                        ivCallIcon.setVisibility(View.GONE);
                        cp_ivEditIcon.setVisibility(View.GONE);
                    } else if (key.contains("skype")) {
                        ivSelectedCommunication.setImageResource(R.drawable.ic_skype);
                        ivCallIcon.setVisibility(View.GONE);
                        cp_ivEditIcon.setVisibility(View.GONE);
                    } else if (PickerUtils.isEmail(communication)) {
                        ivSelectedCommunication.setImageResource(R.drawable.ic_email);
                        ivCallIcon.setVisibility(View.GONE);
                        cp_ivEditIcon.setVisibility(View.GONE);
                    } else {
                        ivSelectedCommunication.setImageResource(R.drawable.ic_message);
                        ivCallIcon.setVisibility(View.VISIBLE);
                        cp_ivEditIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            llDeleteContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                            .setTitle("Delete Contact")
                            .setMessage("Are you sure want to delete this record?")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // List.remove(Object) matches by equals on the full list. The
                                    // deletion is then also applied to the store reached through
                                    // GetAllDemoContacts, matched by communication and name, and
                                    // to the local database, matched by contact ID.
                                    mContacts.remove(contact);
                                    GetAllDemoContacts.deleteContact(context, communication, contact.getDisplayName());
                                    databaseHelper.deleteContact(contact.getContactId());
                                    // Refiltering with an empty query shows every remaining
                                    // contact, so any search text that was active before the
                                    // delete is dropped.
                                    notifyAdapter(mContacts, groupPosition, "");
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
            });
            // Tapping the front of the row can only deselect; an unselected contact is selected by
            // tapping one of its child rows instead.
            frontLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (contact.isSelected()) {
                        unSelectContact(contact, groupPosition);
                    }
                }
            });
        } catch (Exception ex) {
            // If anything in the binding throws, the partly bound row is still returned, so some
            // views may keep values from an earlier bind.
            ex.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Creates one FilterClass lazily and reuses it, so successive filter calls share a single
     * Filter instance.
     */
    public Filter getFilter() {
        if (filterClass == null) {
            filterClass = new FilterClass();
        }
        return filterClass;
    }

    private class FilterClass extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            ArrayList<Contact> filteredList = new ArrayList<>();
            FilterResults results = new FilterResults();
            // A query that is empty or null-text copies every contact, ad rows included; only a
            // non-empty query applies the "google.ads" exclusion.
            if (!TextUtils.isEmpty(charSequence.toString())) {
                String filterString = charSequence.toString().toLowerCase().trim();
                for (int i = 0; i < mContacts.size(); i++) {
                    Contact contact = mContacts.get(i);
                    // Matches on the start of the display name after lowercasing and trimming the
                    // query. The query " Jo" becomes "jo" and matches "John" and "joanna" but not
                    // "Ajo". The stored names are lowercased but not trimmed.
                    if (contact.getDisplayName().toLowerCase().startsWith(filterString) &&
                            !contact.getDisplayName().equalsIgnoreCase("google.ads")) {
                        filteredList.add(contact);
                    }
                }
            } else {
                filteredList.addAll(mContacts);
            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The cast holds because performFiltering always stores an ArrayList<Contact> in
            // values.
            mFilteredContacts = (ArrayList<Contact>) filterResults.values;
            // The listener is told about an empty result before the redraw, but the empty list is
            // still published.
            if (mFilteredContacts.size() == 0) {
                mListener.onNoFilterResult();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Change the state of Items Expanded or Collapsed
     * In single expand, shrink all other items and toggle the given position
     *
     * @param layoutPosition expanded position
     */

    private void changeStateOfItemsInLayout(ContactViewHolder holder, int layoutPosition, Contact contact) {

        // Keeps at most one row expanded. With flags [false, true, false], toggling position 1
        // gives all false, and toggling position 2 gives [false, false, true].
        for (int i = 0; i < mContacts.size(); i++) {
            if (i == layoutPosition) {
                if (isExpanded.get(i) != null && isExpanded.get(i)) {
                    isExpanded.set(i, false);
                } else {
                    isExpanded.set(i, true);
                }
            } else {
                isExpanded.set(i, false);//collapse every other position
            }

        }
        Log.i(TAG, "changeStateOfItemsInLayout: position-->" + layoutPosition);
        notifyDataSetChanged();
    }

    /**
     * Acts only when the contact is in this adapter's selection list, which is matched by equals.
     * The listener receives the communication that was selected, and the selected communication
     * itself is left unchanged on the contact.
     */
    private void unSelectContact(Contact contact, int position) {
        if (mSelection.contains(contact)) {
            contact.setSelected(false);
            mSelection.remove(contact);
            mListener.onContactDeselected(contact, contact.getSelectedCommunication());
            notifyAdapter(mContacts, position, "");
        }
    }

    private void handleChildSelectionMessageIcon(int groupPosition, int childPosition) {
        Contact contact = mFilteredContacts.get(groupPosition);
        String communication = contact.getCommunications().get(childPosition);
        selectCommunicationIcon(contact, groupPosition, communication);
    }

    /**
     * Reports the tapped communication for messaging without touching mSelection or the contact's
     * flags, then refreshes the list.
     */
    private void selectCommunicationIcon(Contact contact, int position, String communication) {
        mListener.onMessageIconSelected(contact, communication);
        notifyAdapter(mContacts, position, "");
    }


    private void handleChildSelection(int groupPosition, int childPosition) {
        Contact contact = mFilteredContacts.get(groupPosition);
        String communication = contact.getCommunications().get(childPosition);
        selectCommunication(contact, groupPosition, communication);
    }

    /**
     * Three cases apply. Tapping the already selected communication deselects the contact. Tapping
     * another communication of a selected contact switches to it. Tapping any communication of an
     * unselected contact selects it.
     */
    private void selectCommunication(Contact contact, int position, String communication) {
        if (mSelection.contains(contact)) {
            String selectedCommunication = contact.getSelectedCommunication();
            // Relies on a selected contact always having a non-null selected communication, which
            // the add branch below sets before adding the contact to mSelection.
            if (selectedCommunication.equals(communication)) {
                contact.setSelected(false);
                mSelection.remove(contact);
                mListener.onContactDeselected(contact, communication);
            } else {
                contact.setSelected(true);
                selectedCommunication = contact.getSelectedCommunication();
                // The old communication is read before the new one is written, so the listener
                // first gets a deselect for the old value and then a select for the new one. The
                // contact still holds the old value during both callbacks.
                mListener.onContactDeselected(contact, selectedCommunication);
                mListener.onContactSelected(contact, communication);
                contact.setSelectedCommunication(communication);
            }

        } else {
            // The communication is set before the contact is added and the listener is called, so
            // callbacks already see it.
            contact.setSelected(true);
            contact.setSelectedCommunication(communication);
            mSelection.add(contact);
            mListener.onContactSelected(contact, communication);
        }
        notifyAdapter(mContacts, position, "");
    }


    /**
     * Icon visibility follows the same rule in both states: the letter icon shows when the contact
     * has no photo URI, and the image shows when it has one. Only the name colour marks selection.
     */
    private void selectView(Contact contact, ContactViewHolder holder) {
        // Reads the views from the holder passed in, not from the adapter's public fields of the
        // same names, so it styles only that holder's row.
        ImageView ivSelected = holder.ivSelected;
        MaterialLetterIcon letterIcon = holder.letterIcon;

        TextView tvDisplayName = holder.tvDisplayName;
        TextView tvCommunication = holder.tvCommunication;

        if (contact.isSelected()) {
            if (contact.getContactUri() == null) {
                letterIcon.setVisibility(View.VISIBLE);
                ivSelected.setVisibility(View.GONE);
            } else {
                letterIcon.setVisibility(View.GONE);
                ivSelected.setVisibility(View.VISIBLE);
            }
            // The colour strings are parsed on every call. Selected rows get a distinct name
            // colour, and the communication text gets the same colour in both states.
            tvDisplayName.setTextColor(Color.parseColor("#4285F4"));
            tvCommunication.setTextColor(Color.parseColor("#8a000000"));
        } else {
            if (contact.getContactUri() == null) {
                letterIcon.setVisibility(View.VISIBLE);
                ivSelected.setVisibility(View.GONE);
            } else {
                letterIcon.setVisibility(View.GONE);
                ivSelected.setVisibility(View.VISIBLE);
            }
            tvDisplayName.setTextColor(Color.parseColor("#000000"));
            tvCommunication.setTextColor(Color.parseColor("#8a000000"));
        }
    }
}
