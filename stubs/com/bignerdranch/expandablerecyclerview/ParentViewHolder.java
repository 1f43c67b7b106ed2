// Stand-in for expandablerecyclerview's com.bignerdranch.expandablerecyclerview.ParentViewHolder:
// the served library is built on the pre-AndroidX support RecyclerView and cannot join androidx
// code, so this keeps only what the app uses, over androidx's RecyclerView.ViewHolder.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder {

    public ParentViewHolder(View itemView) {
        super(itemView);
    }

    public boolean shouldItemViewClickToggleExpansion() {
        return true;
    }
}
