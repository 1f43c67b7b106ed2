package com.zentarel.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments; the page count is the count given, not the list
 * size.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private final int count;
    private final List<Fragment> fragments;

    public ViewPagerAdapter(FragmentManager fm, int count, List<Fragment> fragments) {
        super(fm);
        this.count = count;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A count above fragments.size() makes getItem throw for the extra positions. A lower
        // count hides the trailing fragments.
        return count;
    }
}
