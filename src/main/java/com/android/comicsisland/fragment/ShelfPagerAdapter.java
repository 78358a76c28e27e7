/*
 * Shows a fixed list of fragments as ViewPager pages. It attaches the fragments to the
 * FragmentManager itself and uses each fragment's root view as the page key. It registers as its
 * own page-change listener in the constructor, calls onPause on the page being left and onResume
 * on the newly selected one, and keeps the selected index in currentPosition. Scroll and selection
 * events are then passed on to an optional PageChangeListener.
 */
package com.android.comicsisland.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.listener.PageChangeListener;

import java.util.List;

/**
 * 书架Adapter
 */
public class ShelfPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private int currentPosition = 0;
	private List<Fragment> fragments;
	private FragmentManager fragmentManager;
	private ViewPager viewPager;
	private PageChangeListener pageListener;
	
	public ShelfPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager, List<Fragment> fragments){
		this.fragments = fragments;
		this.fragmentManager = fragmentManager;
		this.viewPager = viewPager;
		// The adapter installs itself on the pager at construction, so callers do not call
		// setAdapter separately.
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	public Fragment getFragment(int position) {
		// Returns null for an out-of-range position instead of throwing.
		if( fragments != null && fragments.size()>0 && position<fragments.size()){
			return fragments.get(position);
		}
		return null;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the fragment's root view, so a page matches its key only by
		// identity.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view is detached; the fragment stays added to the FragmentManager and keeps its
		// view for the next instantiateItem.
		container.removeView(fragments.get(position).getView());
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) { // 如果fragment还没有added
			FragmentTransaction ft;
			try {
				// The fragment is added without a container id, and pending transactions are run
				// at once so that its view exists before it is placed in the pager. State loss is
				// allowed, and failures are printed rather than rethrown.
				ft = fragmentManager.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A view that already has a parent is not added again; the returned key is null if the
		// fragment produced no view.
		if (fragment.getView() != null && fragment.getView().getParent() == null) {
			container.addView(fragment.getView()); // 为viewpager增加布局
		}
		return fragment.getView();
	}


	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageListener!=null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener!=null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Page switches call the fragment lifecycle methods by hand: the previous page gets
		// onPause, and the new one gets onResume only if it is already added. currentPosition is
		// updated afterwards, so the next switch pauses this page.
		fragments.get(currentPosition).onPause(); 
		if(fragments.get(position).isAdded()){
			fragments.get(position).onResume();
		}
		currentPosition = position;
		if (pageListener!=null) {
			pageListener.onPageSelected(position);
		}
	}
	
	public PageChangeListener getPageListener() {
		return pageListener;
	}
	
	public void setPageListener(PageChangeListener pageListener) {
		this.pageListener = pageListener;
	}
}
