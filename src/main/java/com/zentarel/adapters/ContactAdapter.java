package com.zentarel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.zentarel.Contact;
import com.zentarel.R;
import com.zentarel.interfaces.ContactSelectionListener;
import com.zentarel.interfaces.packagenames;
import com.zentarel.views.ContactViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for a contact list with ad rows. Rows come from mFilteredContacts, which
 * the display-name filter replaces.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {

    private final Context context;
    private final ContactSelectionListener mListener;
    private final String key;
    /**
     * The full list the filter reads from. mFilteredContacts is the list on screen.
     */
    private List<Contact> mContacts;
    private List<Contact> mFilteredContacts;
    private FilterClass filterClass;

    /**
     * key1 is the key passed to the holders; key and images are not used.
     */
    public ContactAdapter(Context context, List<Contact> contacts, ContactSelectionListener listener, String key, byte[] images, String key1) {
        this.context = context;
        this.mContacts = contacts;
        // Both fields start as the same list. setDataNotify therefore also grows mContacts until a
        // filter publishes a new list. After that, appended rows live only in the shown list and
        // vanish at the next filter.
        this.mFilteredContacts = contacts;
        this.mListener = listener;
        this.key = key1;
    }

    /**
     * Replaces the list and reapplies the search. The pos argument is not used here.
     */
    public void notifyAdapter(List<Contact> contacts, int pos, CharSequence search) {
        this.mContacts = contacts;
        this.mFilteredContacts = contacts;
        // The filter publishes later, so the new list is shown unfiltered until then.
        notifyDataSetChanged();
        // search must not be null, because performFiltering calls toString on it. Pass "" to show
        // every row.
        getFilter().filter(search);
    }

    /**
     * Appends one contact to the shown list and notifies its insertion.
     */
    public void setDataNotify(Contact contact) {
        // The shown list must be mutable. A list from Arrays.asList would throw here.
        mFilteredContacts.add(contact);
        notifyItemInserted(mFilteredContacts.size() - 1);
    }

    @Override
    public int getItemViewType(int position) {
        return mFilteredContacts.get(position).getViewType();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only packagenames.contentType gets the contact row layout; every other view type gets
        // the ad layout.
        if (viewType == packagenames.contentType) {
            view = LayoutInflater.from(context).inflate(R.layout.cp_contact_row, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.ad_view_raw, parent, false);
        }
        return new ContactViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(mFilteredContacts, key);
    }

    @Override
    public int getItemCount() {
        return mFilteredContacts.size();
    }

    private Filter getFilter() {
        // One Filter is kept and reused, so a newer filter call supersedes one still pending.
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
            // A non-empty search is a case-insensitive prefix match on the display name, without
            // the "google.ads" rows; an empty one keeps every row.
            if (!TextUtils.isEmpty(charSequence.toString())) {
                // The trim comes after the emptiness check. A search of "  " becomes "", which
                // every name starts with, so it keeps all rows except "google.ads".
                String filterString = charSequence.toString().toLowerCase().trim();
                for (int i = 0; i < mContacts.size(); i++) {
                    Contact contact = mContacts.get(i);
                    // Every contact in mContacts needs a non-null display name, or this throws on
                    // the filter thread.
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
            // Runs on the main thread and swaps in a new list, which no longer shares storage with
            // mContacts.
            mFilteredContacts = (ArrayList<Contact>) filterResults.values;
            if (mFilteredContacts.size() == 0) {
                // The listener is told about an empty result before the list is redrawn empty.
                mListener.onNoFilterResult();
            }
            notifyDataSetChanged();
        }
    }
}
