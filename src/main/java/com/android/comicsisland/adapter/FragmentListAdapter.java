/*
 * Hands the pager, by index, the fragments of a list given once. The base class records each
 * fragment it instantiates so callers can fetch it by position. A null list counts as no pages.
 */
package com.android.comicsisland.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments (T: the type of data the pages show).
 */
public class FragmentListAdapter<T> extends FragmentPagerAdapterBase {

    private final List<? extends Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
