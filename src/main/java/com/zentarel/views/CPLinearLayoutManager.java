/*
 * A LinearLayoutManager that passes each constructor straight to the parent and changes one
 * behaviour: it reports that it does not support predictive item animations.
 */
package com.zentarel.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CPLinearLayoutManager extends LinearLayoutManager {

  public CPLinearLayoutManager(Context context) {
    super(context);
  }

  public CPLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public CPLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Returning false makes RecyclerView run simple item animations, without a predictive pre-layout
   * pass.
   */
  @Override public boolean supportsPredictiveItemAnimations() {
    return false;
  }
}
