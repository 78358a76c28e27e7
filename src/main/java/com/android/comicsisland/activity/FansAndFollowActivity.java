/*
 * Shows two pages, the follow list at index 0 and the fans list at index 1. The radio group and
 * the `ViewPager` are kept in step in both directions. Checking a radio button moves the pager in
 * `onCheckedChanged`, and a page selection checks the matching radio button through `selectTab`.
 * The "from" intent extra chooses the starting page.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.comicsisland.fragment.FollowListFragment;
import com.android.comicsisland.fragment.ShelfPagerAdapter;
import com.android.comicsisland.fragment.TalentFansFragment;
import com.android.comicsisland.listener.PageChangeListener;

import java.util.ArrayList;
import java.util.List;

public class FansAndFollowActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,PageChangeListener{
	private RadioGroup tabRadioGroup;
	private RadioButton followRadioButton,fansRadioButton;
	private ViewPager viewPager;
	private String from;
	/**
	 * The insertion order fixes the page indices: 0 is follow and 1 is fans. Both `onPageSelected`
	 * and `onCheckedChanged` assume these positions.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * These are tokens for `selectTab` only. The intent extra uses "attention" and "fans" instead.
	 */
	public static String TAB_FOLLOW = "follow";
	public static String TAB_FANS = "fans";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content view is set, so it comes
		// before `super.onCreate` and `setContentView`.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans_follow);
		// `initViews` must run first because `initFragments` uses the pager and radio buttons it
		// looks up.
		initViews();
		initFragments();
	}
	
	private void initViews() {
		tabRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		followRadioButton = (RadioButton) findViewById(R.id.bar_follow);
		fansRadioButton = (RadioButton) findViewById(R.id.bar_fans);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
    	tabRadioGroup.setOnCheckedChangeListener(this);
    	findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FansAndFollowActivity.this.finish();
			}
		});
	}

	private void initFragments() {
		Fragment followFragment,fansFragment;
		from = getIntent().getStringExtra("from");
		followFragment = new FollowListFragment();//关注列表
		fansFragment = new TalentFansFragment();//粉丝列表
		Bundle bundle1 = new Bundle();
		// Only the fans fragment gets arguments, marking it as opened from the normal path.
		bundle1.putString(TalentFansFragment.FROM_FANS, TalentFansFragment.FROM_NORMAL);
		fansFragment.setArguments(bundle1);
		fragments.add(followFragment);
		fragments.add(fansFragment);
		
		ShelfPagerAdapter adapter = new ShelfPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
		// The adapter passes page events to this activity, so swiping the pager updates the radio
		// group through `onPageSelected`.
		adapter.setPageListener(this);
		viewPager.setAdapter(adapter);
		// A missing or different "from" value leaves the pager on its default page, and no radio
		// button is checked by code.
		if ("attention".equals(from)){
			// Checking the radio button already fires `onCheckedChanged`, which moves the pager;
			// the `setCurrentItem` call that follows asks for the same page.
			selectTab(TAB_FOLLOW);
			viewPager.setCurrentItem(0);
		}else if ("fans".equals(from)){
			selectTab(TAB_FANS);
			viewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		switch(position){
		case 0:
			selectTab(TAB_FOLLOW);
			break;
		case 1:
			selectTab(TAB_FANS);
			break;
		}
	}

	private void selectTab(String type){
		if(type.equals(TAB_FOLLOW)){
			// `setChecked` is only called when the button is not already checked, so a page
			// selection that matches the current tab changes nothing.
			if(!followRadioButton.isChecked()){
				followRadioButton.setChecked(true);
			}
		}else if(type.equals(TAB_FANS)){
			if(!fansRadioButton.isChecked()){
				fansRadioButton.setChecked(true);
			}
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// Maps the two radio ids to pager positions 0 and 1. Any other id is ignored.
		if(checkedId == R.id.bar_follow){
			viewPager.setCurrentItem(0);
		}else if(checkedId == R.id.bar_fans){
			viewPager.setCurrentItem(1);
		}
	}
}
