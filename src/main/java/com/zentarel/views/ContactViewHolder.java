/*
 * Holds and fills one row of an expandable contact list, where a row is either a contact or an ad.
 * The constructor looks up child views according to the view type. bind reads the contact at the
 * holder's current adapter position and sets the photo or placeholder, initial, name and
 * communication text, then picks a channel icon. It finishes with selectView for image visibility
 * and text colours. A tap anywhere on the row toggles its expansion.
 */
package com.zentarel.views;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.zentarel.Contact;
import com.zentarel.PickerUtils;
import com.zentarel.R;
import com.zentarel.adapters.ContactAdapter;
import com.zentarel.interfaces.packagenames;
import com.zentarel.swipe_reveal_layout.SwipeRevealLayout;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class ContactViewHolder extends ParentViewHolder {

  /**
   * The tag is ContactAdapter's simple name, so this holder's log lines appear under the adapter's
   * tag.
   */
  private static final String TAG = ContactAdapter.class.getSimpleName();
  /**
   * mAdView is set only for ad rows and the contact views only for content rows; the other group
   * stays null.
   */
  public AdView mAdView;
  public View expandableArea;
  public ImageView cp_ivDelete, cp_ivEditIcon, ivExpandArrow, ivSelectedCommunication, ivCallIcon,
      ivSelected;
  public TextView tvDisplayName, tvCommunication;
  public MaterialLetterIcon letterIcon;
  public SwipeRevealLayout swipeLayout;
  public FrameLayout delete_layout, frontLayout;
  public LinearLayout llDeleteContact, llEditContact;

  /**
   * The inflated itemView must match viewType; if an id is not in the layout, findViewById returns
   * null, and for an ad row mAdView.loadAd then throws.
   */
  public ContactViewHolder(View itemView, int viewType) {
    super(itemView);

    // A content row gets its child views here; any other type is treated as an ad
    // row, and its ad request is built and sent once when the holder is created.
    if (viewType == packagenames.contentType) {

      letterIcon = itemView.findViewById(R.id.letterIcon);
      ivSelected = itemView.findViewById(R.id.cp_ivSelected);
      ivCallIcon = itemView.findViewById(R.id.cp_ivCallIcon1);
      cp_ivDelete = itemView.findViewById(R.id.cp_ivDelete);
      cp_ivEditIcon = itemView.findViewById(R.id.cp_ivEditIcon);
      ivSelectedCommunication = itemView.findViewById(R.id.cp_ivSelectedComm1);
      tvDisplayName = itemView.findViewById(R.id.tvDisplayName);
      tvCommunication = itemView.findViewById(R.id.tvCommunication);
      expandableArea = itemView.findViewById(R.id.cp_clickArea);
      swipeLayout = itemView.findViewById(R.id.swipeLayout);
      delete_layout = itemView.findViewById(R.id.delete_layout);
      frontLayout = itemView.findViewById(R.id.front_layout);
      llDeleteContact = itemView.findViewById(R.id.llDeleteContact);
      llEditContact = itemView.findViewById(R.id.llEditContact);

    } else {
      //load ad here

      mAdView = itemView.findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
    }
  }

  /**
   * getAdapterPosition must index contactList. A detached holder gets NO_POSITION (-1), so get
   * throws and the catch below handles it.
   */
  public void bind(List<Contact> contactList, String filter_type) {

    // Any exception, such as a null display name or account type, is printed and swallowed, so
    // that row keeps whatever the recycled holder showed before.
    try {

      // Rows whose display name is "google.ads", in any case, are ad rows and leave every contact
      // view untouched; only a content row finds those views in the constructor.
      if (contactList.get(getAdapterPosition()).getDisplayName().equalsIgnoreCase("google.ads")) {
        // ad rows have nothing to bind

      } else {

        String communication = contactList.get(getAdapterPosition()).getSelectedCommunication();
        // The stored URI is a string parsed on each use; selectView later decides whether
        // ivSelected or letterIcon is visible.
        if (contactList.get(getAdapterPosition()).getContactUri() != null) {
          ivSelected.setImageURI(Uri.parse(contactList.get(getAdapterPosition()).getContactUri()));
          Log.d(TAG, "bindParent: " + Uri.parse(contactList.get(getAdapterPosition()).getContactUri()));
        } else {
          ivSelected.setImageResource(R.drawable.ic_person);
        }

        letterIcon.setLetter(contactList.get(getAdapterPosition()).getInitial());
        tvCommunication.setText(communication);
        tvDisplayName.setText(contactList.get(getAdapterPosition()).getDisplayName());

        // The branches are tested in order and the first match wins. Filters are matched as
        // substrings, so " All Contacts " must appear with its spaces. For example, filter " All
        // Contacts " with account type "com.whatsapp" reaches the second branch and shows the
        // WhatsApp icon.
        if (filter_type.contains(" All Contacts ") && (contactList.get(getAdapterPosition())
            .getAccountType()
            .contains("skype"))) {
          ivSelectedCommunication.setImageResource(R.drawable.ic_skype);
          ivCallIcon.setVisibility(View.GONE);
          cp_ivEditIcon.setVisibility(View.GONE);
        } else if (filter_type.contains(" All Contacts ") && (contactList.get(
            getAdapterPosition()).getAccountType().contains("whatsapp"))) {
          ivSelectedCommunication.setImageResource(R.drawable.ic_whatsapp);
          ivCallIcon.setVisibility(View.GONE);
          cp_ivEditIcon.setVisibility(View.GONE);
        } else if (PickerUtils.isEmail(contactList.get(getAdapterPosition()).getDisplayName()) &&
            (TextUtils.isEmpty(communication) || communication.equalsIgnoreCase("Not Found"))) {
          ivSelectedCommunication.setImageResource(R.drawable.ic_email);
          ivCallIcon.setVisibility(View.GONE);
          cp_ivEditIcon.setVisibility(View.GONE);
        } else if (filter_type.contains("whatsapp")) {
          ivSelectedCommunication.setImageResource(R.drawable.ic_whatsapp);
          ivCallIcon.setVisibility(View.GONE);
          cp_ivEditIcon.setVisibility(View.GONE);
        } else if (filter_type.contains("skype")) {
          ivSelectedCommunication.setImageResource(R.drawable.ic_skype);
          ivCallIcon.setVisibility(View.GONE);
          cp_ivEditIcon.setVisibility(View.GONE);
        } else if (PickerUtils.isEmail(communication)) {
          ivSelectedCommunication.setImageResource(R.drawable.ic_email);
          ivCallIcon.setVisibility(View.GONE);
          cp_ivEditIcon.setVisibility(View.GONE);
        } else {
          ivSelectedCommunication.setImageResource(R.drawable.ic_txt_msg);
          ivCallIcon.setVisibility(View.VISIBLE);
          cp_ivEditIcon.setVisibility(View.VISIBLE);
        }

        // This runs last, so its choice between letterIcon and ivSelected decides which image the
        // row shows.
        selectView(contactList.get(getAdapterPosition()));

      }
    } catch (Exception e) {

      e.printStackTrace();
    }
  }

  /**
   * Both branches pick the icon the same way: a contact without a photo URI shows the letter icon,
   * one with a photo shows ivSelected. Selection changes only the name colour, blue when selected
   * and black otherwise.
   */
  private void selectView(Contact contact) {
    if (contact.isSelected()) {

      if (contact.getContactUri() == null) {
        letterIcon.setVisibility(View.VISIBLE);
        ivSelected.setVisibility(View.GONE);
      } else {
        letterIcon.setVisibility(View.GONE);
        ivSelected.setVisibility(View.VISIBLE);
      }

      // The communication text gets the same colour in both states, so only the name colour marks
      // selection.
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

      tvDisplayName.setTextColor(Color.BLACK);
      tvCommunication.setTextColor(Color.parseColor("#8a000000"));
    }
  }

  /**
   * Returning true makes a click anywhere on the item view expand or collapse the row.
   */
  @Override
  public boolean shouldItemViewClickToggleExpansion() {
    return true;
  }
}
