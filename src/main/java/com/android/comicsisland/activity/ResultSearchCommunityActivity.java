/*
 * Shows community search results in a three-page ViewPager (community, user and topic fragments)
 * under an editable search bar, with a RadioGroup tab bar and a sliding indicator that follow the
 * pager. onCreate reads the keyword and the starting tab from the launch intent before it builds
 * the views, because initViews uses both. The search button and the keyboard's search action both
 * store the trimmed text in the public keyword field and signal only the visible fragment through
 * onActivityResult. Clicking a tab moves the pager, and a page change re-checks the matching tab;
 * the checkedId field stops that round trip from repeating.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.FragmentListAdapter;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.fragment.ResultTopicFragment;
import com.android.comicsisland.fragment.SearchCommunityFragment2;
import com.android.comicsisland.fragment.SearchUserFragment;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.RadioGroupUtils;
import com.android.comicsisland.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区搜索结果页
 *
 */
public class ResultSearchCommunityActivity extends BaseActivity implements
		View.OnClickListener {

	public String keyword;
	/**
	 * checkedId holds the last radio id handled by checkedListener and stays 0 until the first
	 * check; tag is the starting page taken from the TAG extra.
	 */
	private int checkedId, tag;
	/**
	 * Each constant equals the index of its page in fragments.
	 */
	public static final int TAB_FIRST = 0, TAB_SECOND = 1, TAB_THIRD = 2;

	private Intent intent;
	private MultiStateView stateView;

	private FragmentListAdapter<List<VisitBookModel>> pagerAdapter;

	private RadioGroup selectGroup;
	private TextView indicator;
	private SearchCommunityFragment2 communityFragment;
	private SearchUserFragment userFragment;
	private ResultTopicFragment topicFragment;

	private EditText titleEdit;
	private TextView clearButton;
	private Button searchButton;
	private ImageButton backButton;

	private ViewPager viewPager;
	/**
	 * The order of this list is the page order, and it must match the child order of selectGroup,
	 * because both sides convert by position.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_search_community);
		// The keyboard stays hidden at launch even though the field is prefilled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// readExtras must run first: initViews fills the edit text from keyword and picks the
		// start page from tag.
		readExtras();
		initViews();
	}

	private void initViews() {
		communityFragment = new SearchCommunityFragment2();
		userFragment = new SearchUserFragment();
		topicFragment = new ResultTopicFragment();
		// Page 0 is community, page 1 is user and page 2 is topic.
		fragments.add(communityFragment);
		fragments.add(userFragment);
		fragments.add(topicFragment);

		backButton = ((ImageButton) findViewById(R.id.search_result_rv_back));
		titleEdit = ((EditText) findViewById(R.id.search_result_rv_title));
		clearButton = (TextView) findViewById(R.id.search_input_delete);
		searchButton = ((Button) findViewById(R.id.search_result_rv_search));
		titleEdit.setText(keyword);
		// keyword is read from the "keyword" extra in readExtras, so this line depends on that
		// extra being present; without it keyword is null and length() throws.
		titleEdit.setSelection(this.keyword.length());

		// 输入框搜索关键字监听
		titleEdit.setOnEditorActionListener(editorListener);

		// 输入框清除按钮监听
		titleEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is trimmed, so whitespace-only input such as "  " still hides the clear
				// button.
				if (s.toString().trim().length() == 0) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.search_result_rv_viewPager);
		stateView = (MultiStateView) findViewById(R.id.search_result_rv_stateview);
		// A limit of 3 is more than the two neighbours any of three pages can have, so all three
		// fragments stay attached while paging.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(pageListener);

		pagerAdapter = new FragmentListAdapter<List<VisitBookModel>>(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);

		indicator = (TextView) findViewById(R.id.search_result_rv_checkRadioBg);
		selectGroup = (RadioGroup) findViewById(R.id.search_result_rv_SelectGroup);
		selectGroup.setOnCheckedChangeListener(checkedListener);
		// Checking the first tab fires checkedListener, which records the id and moves the pager
		// to that tab's index. The tag switch runs afterwards, so the extra decides the final
		// page.
		selectGroup.check(R.id.search_result_cm_blog);

		// Any TAG other than 0, 1 or 2 falls back to page 0; for example, TAG 5 opens the
		// community page.
		switch (tag) {
		case TAB_FIRST:
			viewPager.setCurrentItem(0);
			break;
		case TAB_SECOND:
			viewPager.setCurrentItem(1);
			break;
		case TAB_THIRD:
			viewPager.setCurrentItem(2);
			break;
		default:
			viewPager.setCurrentItem(0);
			break;
		}

		indicator.setVisibility(View.VISIBLE);
		selectGroup.setVisibility(View.VISIBLE);
		stateView.setViewState(MultiStateView.ViewState.CONTENT);
	}

	public void readExtras() {

		intent = getIntent();

		if (null != intent) {

			// A missing TAG gives 0 and a missing keyword gives null.
			keyword = intent.getStringExtra("keyword");
			tag = intent.getIntExtra("TAG", 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.netError_toSetting:
			NetworkSettingsUtils.openNetworkSettings(ResultSearchCommunityActivity.this);
			break;
		case R.id.search_input_delete:
			this.titleEdit.setText("");
			ResultSearchCommunityActivity.this.overridePendingTransition(0, R.anim.alpha_translate_right_to_left);
			break;
		case R.id.search_result_rv_back:
			this.finish();
			ResultSearchCommunityActivity.this.overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
			break;
		case R.id.search_result_rv_search:
			KeyboardUtils.hideKeyboard(titleEdit, this);
			// The fresh text is stored only in this public field. The intent handed to the
			// fragment is still the launch intent, which carries the original keyword extra.
			keyword = this.titleEdit.getText().toString().trim();
			// Empty input sends nothing, and the index check keeps fragments.get inside the list.
			if (!TextUtils.isEmpty(keyword) && null != fragments) {
				if (viewPager.getCurrentItem() < fragments.size()) {
					Fragment fragment = fragments.get(viewPager.getCurrentItem());
					if (null != fragment) {
						// The call passes request code 0 and result code 1.
						fragment.onActivityResult(0, 1, intent);
					}
				}
			}
			ResultSearchCommunityActivity.this.overridePendingTransition(0, R.anim.alpha_translate_right_to_left);
			break;
		}
	}

	// 输入框关键词搜索
	private EditText.OnEditorActionListener editorListener = new EditText.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Only the search action is consumed (returns true); other actions return false so the
			// editor keeps its default handling.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				keyword = titleEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(keyword) && null != fragments) {
					if (viewPager.getCurrentItem() < fragments.size()) {
						Fragment fragment = fragments.get(viewPager.getCurrentItem());
						if (null != fragment) {
							fragment.onActivityResult(0, 1, intent);
						}
					}
				}
				KeyboardUtils.hideKeyboard(titleEdit, ResultSearchCommunityActivity.this);
				return true;
			}
			return false;
		}
	};

	RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Returning early on an unchanged id stops the tab-pager loop: onPageSelected
			// re-checks the tab, and that calls back here with the same id.
			if (checkedId == ResultSearchCommunityActivity.this.checkedId) {
				return;
			}
			ResultSearchCommunityActivity.this.checkedId = checkedId;
			int index = RadioGroupUtils.indexOfChildId(group, checkedId);
			ResultSearchCommunityActivity.this.viewPager
					.setCurrentItem(index);

		}
	};

	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			selectGroup.check(RadioGroupUtils.getChildIdAt(selectGroup, arg0));
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// offset is the scrolled fraction of one tab width. For example, screenWidth 1080 and
			// arg1 0.5 from page 0 give 1080*0.5/3 = 180 px.
			moveIndicator(
					arg0,
					(int) (ResultSearchCommunityActivity.this.screenWidth * arg1 / 3));
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	public void moveIndicator(int position, int offset) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator
				.getLayoutParams();
		// Each tab is screenWidth/3 wide (integer division), and the indicator is centred in tab
		// position, then shifted by offset. Example: screenWidth 1080, indicator 120 px, position
		// 0 and offset 180 give 0 + (360-120)/2 + 180 = 300.
		layoutParams.leftMargin = screenWidth / 3 * position + (screenWidth / 3 - indicator.getMeasuredWidth())/2 + offset;
		indicator.setLayoutParams(layoutParams);
	}

	/**
	 * Back without key repeat finishes the activity and lets super handle the event. Other keys,
	 * and any exception, return false, so the event is not consumed here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				this.finish();
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
