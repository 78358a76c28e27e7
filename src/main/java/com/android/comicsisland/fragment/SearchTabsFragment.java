/*
 * Lays out four search result pages in a ViewPager and keeps them in step with a row of radio
 * buttons, so that checking a button moves to its page and swiping to a page checks its button.
 * The host activity must be a WeiboSearchActivity, whose keyword is copied when the activity is
 * created. The fragments are created in the same order as the PAGE_ constants, and both directions
 * of the link depend on that order.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.comicsisland.activity.WeiboSearchActivity;
import com.android.comicsisland.listener.SimplePageChangeListener;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTabsFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

	private ViewPager viewPager;
	private List<Fragment> fragments;
	private RadioGroup tabGroup;
	
	private RadioButton allButton;
	private RadioButton weiboButton;
	private RadioButton topicButton;
	private RadioButton userButton;

	/**
	 * These indices must match the order in which initData adds the fragments.
	 */
	private static final int PAGE_ALL = 0;
	private static final int PAGE_WEIBO = 1;
	private static final int PAGE_TOPIC = 2;
	private static final int PAGE_USER = 3;

	private String keyword;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_result, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws a ClassCastException if the host is not a WeiboSearchActivity.
		keyword = ((WeiboSearchActivity)getActivity()).keyword;
		initViews();
	}

	private void initViews(){
		viewPager = (ViewPager)getView().findViewById(R.id.vp_all);	
		tabGroup = (RadioGroup)getView().findViewById(R.id.rg_condition);
		allButton =(RadioButton) getView().findViewById(R.id.rb_all);
		weiboButton = (RadioButton)getView().findViewById(R.id.rb_weibo);
		topicButton = (RadioButton)getView().findViewById(R.id.rb_topic);
		userButton = (RadioButton)getView().findViewById(R.id.rb_user);
	
		initData();
	}

	private void initData(){
		fragments = new ArrayList<Fragment>();
		fragments.add(new AllResultFragment());
		fragments.add(new SearchWeiboFragment());
		fragments.add(new TopicFragment());
		fragments.add(new SearchUserFragment());
		
		// Child fragments are managed by getChildFragmentManager so that the pages belong to this
		// fragment and not to the activity.
		ShelfPagerAdapter pagerAdapter = new ShelfPagerAdapter(getChildFragmentManager(), viewPager, fragments);
		pagerAdapter.setPageListener(new TabPageListener());

		viewPager.setAdapter(pagerAdapter);
		// The checked listener is attached only after the adapter is in place, because it calls
		// setCurrentItem.
		tabGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch(checkedId){
			case R.id.rb_all:
				viewPager.setCurrentItem(PAGE_ALL);
			break;
			
			case R.id.rb_weibo:
				viewPager.setCurrentItem(PAGE_WEIBO);
			break;
			
			case R.id.rb_topic:
				viewPager.setCurrentItem(PAGE_TOPIC);
			break;
			
			case R.id.rb_user:
				viewPager.setCurrentItem(PAGE_USER);
			break;
		}
	}

	/**
	 * Swiping to a page checks the matching button. Calling setChecked on a button that is already
	 * checked changes nothing, so this listener and onCheckedChanged do not keep triggering each
	 * other. Any index other than 0, 1 or 2 falls through to the user button.
	 */
	class TabPageListener extends SimplePageChangeListener implements com.android.comicsisland.listener.PageChangeListener {
			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == PAGE_ALL) {
					allButton.setChecked(true);
				}else if(arg0 == PAGE_WEIBO){
					weiboButton.setChecked(true);
				} else if (arg0 == PAGE_TOPIC) {
					topicButton.setChecked(true);
				}else{
					userButton.setChecked(true);
				}
			}
	}
}
