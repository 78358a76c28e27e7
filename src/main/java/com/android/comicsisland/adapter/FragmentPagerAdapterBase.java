/*
 * Overrides FragmentPagerAdapter.instantiateItem to record the fragment it returns under its
 * position. That fragment is either freshly made through getItem or found again in the
 * FragmentManager. Screens can then reach a live page through getFragment.
 */
package com.android.comicsisland.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pager adapter over fragments that keeps every page's fragment alive and remembers which
 * fragment sits at which position (also after the pager re-attaches a saved one).
 */
public abstract class FragmentPagerAdapterBase extends FragmentPagerAdapter {

    private final SparseArray<Fragment> pages = new SparseArray<Fragment>();

    public FragmentPagerAdapterBase(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Each call overwrites the entry, so after a restore the position maps to the fragment
        // really attached, not to a stale one.
        pages.put(position, fragment);
        return fragment;
    }

    /** The fragment the pager shows at position, or null before it was created. */
    public Fragment getFragment(int position) {
        return pages.get(position);
    }
}
