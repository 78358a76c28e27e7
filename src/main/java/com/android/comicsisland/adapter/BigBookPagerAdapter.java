/*
 * Pager adapter that serves a fixed list of fragments and an array of tab titles, matched by
 * index.
 */
package com.android.comicsisland.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of a comic's detail screen (overview, chapters, comments) with their tab titles.
 */
public class BigBookPagerAdapter extends FragmentPagerAdapterBase {

    private final List<? extends Fragment> fragments;
    private final String[] titles;

    public BigBookPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null fragment list gives no pages; getItem expects an index below this count.
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing titles, or an array shorter than the pages, give a null tab title instead of
        // throwing.
        if (titles == null || position < 0 || position >= titles.length) {
            return null;
        }
        return titles[position];
    }
}
