/*
 * Serves the main ViewPager's pages straight from the fragment list it is given, by position.
 */
package com.peltario.comic.bubble.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.peltario.comic.compoents.BaseFragment;
import com.peltario.comic.compoents.adapter.BaseFragmentPagerAdapter;

import java.util.List;

/**
 * 气泡小说 首页 viewpager
 */

public class MainPagerAdapter extends BaseFragmentPagerAdapter {

    /**
     * The same list object the activity owns and fills; it is not a copy.
     */
    private List<BaseFragment<String>> fragments;

    public MainPagerAdapter(FragmentManager fm, List<BaseFragment<String>> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives the pager zero pages.
        return (fragments == null ? 0 : fragments.size());
    }
}
