package com.android.comicsisland.listener;

import android.support.v4.view.ViewPager;

/**
 * Page changes of a pager, passed on by fragment.ShelfPagerAdapter.
 */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
