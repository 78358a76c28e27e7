/*
 * Shows three fragments in a ViewPager, with a RadioGroup acting as tabs and the two kept in step.
 * onCreate builds the fragment list, connects the pager through ShelfPagerAdapter, and checks the
 * starting tab from the "flag" extra. Checking a radio button moves the pager in onCheckedChanged.
 * Selecting a page checks the matching button through selectTab, whose isChecked guards stop the
 * two callbacks from re-triggering each other.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.comicsisland.R;
import com.android.comicsisland.fragment.BlogDraftFragment;
import com.android.comicsisland.fragment.ShelfPagerAdapter;
import com.android.comicsisland.fragment.TopicBlogFragment;
import com.android.comicsisland.fragment.TopicBlogFragment2;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.utils.ApiUrls;

import java.util.ArrayList;
import java.util.List;

public class NewMyDiscussHomeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	public static String collectionTag = "collection";
	public static String historyTag = "history";
	public static String draftTag = "draft";

	public ViewPager viewPager;
	public Button backButton;
	private RadioGroup tabGroup;
	private RadioButton historyButton, collectionButton, draftButton;

	private int flag; // 0 表示跳转到历史标签，其他值跳入草稿标签

	public List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_home_mydiscuss);
		TopicBlogFragment2 topicBlogFragment2 = new TopicBlogFragment2();
		Bundle args = new Bundle();
		// The first fragment receives the current user's uid, or an empty string when the uid is
		// null.
		args.putString("targetuserid", ApiUrls.CURRENT_USER.uid==null?"":ApiUrls.CURRENT_USER.uid);
		args.putBoolean("isShowDynamic", false);
		topicBlogFragment2.setArguments(args);

		// The order matters: positions 0, 1 and 2 are the indices that onPageSelected and
		// onCheckedChanged map to tabs.
		fragments.add(topicBlogFragment2);
		fragments.add(new TopicBlogFragment());//话题
		fragments.add(new BlogDraftFragment());//草稿

		// The list is filled before initViews passes it to the adapter.
		initViews();
		// 获取标签
		flag = getIntent().getIntExtra("flag", 0);
		// Any non-zero flag selects the draft tab, and a missing extra defaults to 0, which
		// selects the history tab.
		if (flag == 0) {//默认显示历史标签
			selectTab(historyTag);
		} else {//显示草稿
			selectTab(draftTag);
		}
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
		historyButton = (RadioButton) findViewById(R.id.btnHistory);
		collectionButton = (RadioButton) findViewById(R.id.btnCollection);
		draftButton = (RadioButton) findViewById(R.id.btnDraft);
		tabGroup.setOnCheckedChangeListener(this);
		new ShelfPagerAdapter(getSupportFragmentManager(), viewPager, fragments).setPageListener(pageChangeListener);
	}
	
	/**
	 * Being a field initializer, this listener is already set when onCreate reaches initViews and
	 * passes it to the adapter.
	 */
	PageChangeListener pageChangeListener = new PageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				selectTab(historyTag);
				break;
			case 1:
				selectTab(collectionTag);
				break;
			case 2:
				selectTab(draftTag);
				break;
			}
		}
	};

	/**
	 * A tag that matches none of the three constants does nothing.
	 */
	public void selectTab(String tag){
		if (historyTag.equals(tag)) {
			if (!historyButton.isChecked()) {
				historyButton.setChecked(true);
			}
		} else if (collectionTag.equals(tag)) {
			if (!collectionButton.isChecked()) {
				collectionButton.setChecked(true);
			}
		} else if (draftTag.equals(tag)) {
			if (!draftButton.isChecked()) {
				draftButton.setChecked(true);
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.btnHistory:
			viewPager.setCurrentItem(0);
			break;
		case R.id.btnCollection:
			viewPager.setCurrentItem(1);
			break;
		case R.id.btnDraft:
			viewPager.setCurrentItem(2);
			break;
		}
	}

}
