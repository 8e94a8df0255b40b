/*
 * Keeps fragments in a list and serves them to a pager by index.
 */
package org.app.mbooster.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of fragments, shown in the order they are added.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> mFragmentList = new ArrayList<>();

    public PagerAdapter(FragmentManager manager) {
        super(manager);
    }

    /**
     * The list is only appended to, so a fragment's position is its add order. The notify call
     * lets an attached pager see the new count.
     */
    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
