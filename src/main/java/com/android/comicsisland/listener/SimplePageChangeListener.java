/*
 * Empty implementation of `ViewPager.OnPageChangeListener`, so a subclass overrides only the
 * callbacks it needs, such as `onPageSelected`.
 */
package com.android.comicsisland.listener;

import android.support.v4.view.ViewPager;

/**
 * Pager listener whose callbacks do nothing unless overridden.
 */
public class SimplePageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
