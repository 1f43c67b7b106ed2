/*
 * Binds the views of a ContactPickerFragment layout to that fragment's fields, and later releases
 * them. The constructor looks up each listed id inside the given root view and stores the typed
 * result in the matching field on the target. unbind then nulls those same fields and drops the
 * target. The constructor must run on the UI thread before the fragment reads these fields, and
 * unbind can succeed only once per binding.
 */
package com.zentarel.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zentarel.R;
import com.zentarel.custom.NonSwipeableViewPager;
import com.zentarel.swipe_reveal_layout.SwipeRevealLayout;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.makeramen.roundedimageview.RoundedImageView;

public class ContactPickerFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields get filled. It is the only state this binding holds, and null here marks
   * that unbind has already run.
   */
  private ContactPickerFragment target;

  /**
   * Every lookup is required. If an id is absent from source, or its view is not of the requested
   * class, ButterKnife's Utils throws an exception whose message uses the quoted field
   * description. A layout change that drops or retypes one of these views therefore breaks the
   * binding at once rather than leaving a null field.
   */
  @UiThread
  public ContactPickerFragment_ViewBinding(ContactPickerFragment target, View source) {
    this.target = target;

    // Lookups run top to bottom, so the first missing view throws with the fields above it already
    // assigned and the fields below it untouched.
    target.searchSrcText = Utils.findRequiredViewAsType(source, R.id.search_src_text, "field 'searchSrcText'", SearchView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.llContainer, "field 'llContainer'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", NonSwipeableViewPager.class);
    target.cpIvEditIcon = Utils.findRequiredViewAsType(source, R.id.cp_ivEditIcon, "field 'cpIvEditIcon'", ImageView.class);
    target.cpIvDelete = Utils.findRequiredViewAsType(source, R.id.cp_ivDelete, "field 'cpIvDelete'", ImageView.class);
    target.cpClickArea = Utils.findRequiredViewAsType(source, R.id.cp_clickArea, "field 'cpClickArea'", LinearLayout.class);
    target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.delete_layout, "field 'deleteLayout'", FrameLayout.class);
    target.letterIcon = Utils.findRequiredViewAsType(source, R.id.letterIcon, "field 'letterIcon'", MaterialLetterIcon.class);
    target.cpIvSelected = Utils.findRequiredViewAsType(source, R.id.cp_ivSelected, "field 'cpIvSelected'", RoundedImageView.class);
    target.cpImageContainer = Utils.findRequiredViewAsType(source, R.id.cp_imageContainer, "field 'cpImageContainer'", ImageSwitcher.class);
    target.cpIvCallIcon1 = Utils.findRequiredViewAsType(source, R.id.cp_ivCallIcon1, "field 'cpIvCallIcon1'", ImageView.class);
    target.cpIvSelectedComm1 = Utils.findRequiredViewAsType(source, R.id.cp_ivSelectedComm1, "field 'cpIvSelectedComm1'", ImageView.class);
    target.cpClickArea1 = Utils.findRequiredViewAsType(source, R.id.cp_clickArea1, "field 'cpClickArea1'", LinearLayout.class);
    target.tvDisplayName = Utils.findRequiredViewAsType(source, R.id.tvDisplayName, "field 'tvDisplayName'", TextView.class);
    target.tvCommunication = Utils.findRequiredViewAsType(source, R.id.tvCommunication, "field 'tvCommunication'", TextView.class);
    target.frontLayout = Utils.findRequiredViewAsType(source, R.id.front_layout, "field 'frontLayout'", FrameLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRevealLayout.class);
    target.shimmerViewContainer = Utils.findRequiredViewAsType(source, R.id.shimmer_view_container, "field 'shimmerViewContainer'", ShimmerFrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", AdView.class);
    target.contentContactPicker = Utils.findRequiredViewAsType(source, R.id.content_contact_picker, "field 'contentContactPicker'", RelativeLayout.class);
  }

  /**
   * Copying the target to a local and nulling the field first makes a second call fail with
   * IllegalStateException instead of clearing again. Subclasses that override this must call
   * super, as CallSuper requires.
   */
  @Override
  @CallSuper
  public void unbind() {
    ContactPickerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field set in the constructor lets those views be collected once the fragment's
    // view is gone. Any field added to the constructor must also be cleared here to keep the two
    // lists matching.
    target.searchSrcText = null;
    target.llContainer = null;
    target.toolbar = null;
    target.tabs = null;
    target.viewpager = null;
    target.cpIvEditIcon = null;
    target.cpIvDelete = null;
    target.cpClickArea = null;
    target.deleteLayout = null;
    target.letterIcon = null;
    target.cpIvSelected = null;
    target.cpImageContainer = null;
    target.cpIvCallIcon1 = null;
    target.cpIvSelectedComm1 = null;
    target.cpClickArea1 = null;
    target.tvDisplayName = null;
    target.tvCommunication = null;
    target.frontLayout = null;
    target.swipeLayout = null;
    target.shimmerViewContainer = null;
    target.progressBar = null;
    target.adView = null;
    target.contentContactPicker = null;
  }
}
