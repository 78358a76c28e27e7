/*
 * Lists the comics of one subject in three swipeable tabs, each a BookListFragment2 given the same
 * subject but different sort and progress filters. readExtras fills the subject, title, type and
 * icon flag from the intent before initViews builds the fragments, the pager and the radio tabs.
 * The radio group and the pager drive each other through two listeners, and a background view
 * slides under the checked tab. loadData fetches one page of the subject's list; a non-empty
 * result reveals the tabs and goes to every fragment, and anything else shows the error state with
 * retry and settings buttons.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.FragmentListAdapter;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.fragment.BookListFragment2;
import com.android.comicsisland.fragment.LazyLoadFragment;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.RadioGroupUtils;
import com.android.comicsisland.widget.MultiStateView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题漫画分类
 */
public class ThemeComicListActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Sent as the "subject" value both in each fragment's filter map and in the loadData request
	 * body.
	 */
	private String keyword ; // 专题id 
	private String title ; // 专题名称
	/**
	 * Passed unchanged, together with showTopIcon, to each fragment.
	 */
	private String type ;
	private boolean showTopIcon;
	private static final String SORT_ASC ="0"; //排序方式
	private static final String SORT_DESC ="1"; //排序方式
	private static final String PROGRESS_ALL ="0"; //  状态
	
	private Button backButton;
	private ImageView searchButton ;
	private TextView titleView;

	private ViewPager viewPager;
	private MultiStateView stateView;
	
	/**
	 * Tab order matters: index 0 is the descending-sort tab and 1 and 2 are the ascending ones,
	 * and the radio buttons map onto these by child index.
	 */
	private List<LazyLoadFragment<List<VisitBookModel>>> fragments = new ArrayList<LazyLoadFragment<List<VisitBookModel>>>(3);
	private FragmentListAdapter<List<VisitBookModel>> pagerAdapter;
	
	private RadioGroup  selectGroup;
	/**
	 * Last radio id acted on; it starts at 0, so the first check always moves the pager.
	 */
	private int checkedId ;
    private TextView checkBgView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_comiclist);
		readExtras();
        initViews();
	}

	private void initViews() {
		// 排序方式,状态,关键词
		Map<String, String> newMap = new HashMap<String, String>(2);
		newMap.put("subject", keyword);
		newMap.put("sort", SORT_DESC);
		
		Map<String, String> hotMap = new HashMap<String, String>(2);
		hotMap.put("subject", keyword);
		hotMap.put("sort", SORT_ASC);
		
		// The third tab is the ascending filter with progresstype PROGRESS_ALL added.
		Map<String, String> doenMap = new HashMap<String, String>(3);
		doenMap.put("subject", keyword);
		doenMap.put("progresstype", PROGRESS_ALL);
		doenMap.put("sort", SORT_ASC);
		
		fragments.add(BookListFragment2.newInstance7(type, showTopIcon, newMap));
		fragments.add(BookListFragment2.newInstance7(type, showTopIcon, hotMap));
		fragments.add(BookListFragment2.newInstance7(type, showTopIcon, doenMap));
		
		backButton = (Button) findViewById(R.id.themeComicList_back);
		titleView = (TextView) findViewById(R.id.themeComicList_title);
		searchButton = (ImageView) findViewById(R.id.themeComicList_search);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		viewPager = (ViewPager) findViewById(R.id.themeComicList_viewPager);
		stateView = (MultiStateView) findViewById(R.id.themeComicList_stateview);
		// A limit of 3 keeps all three fragments alive off screen, so switching tabs does not
		// rebuild them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerAdapter = new FragmentListAdapter<List<VisitBookModel>>(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);

		checkBgView = (TextView) findViewById(R.id.themeComicList_checkRadioBg);
        selectGroup = (RadioGroup) findViewById(R.id.themeComicList_SelectGroup);
        selectGroup.setOnCheckedChangeListener(checkedChangeListener);

		// Checking the hot tab fires checkedChangeListener, which moves the pager to that button's
		// index; the listener must be attached first or the pager stays on page 0.
		selectGroup.check(R.id.themeComicList_Select_Hot);

		titleView.setText(title);
	}

	public void readExtras() {
		Intent intent = getIntent();
        if (intent != null) {
            keyword = intent.getStringExtra("keyword");
            // The title is read under the key "tittle"; a sender using any other key leaves the
            // title null.
            title = intent.getStringExtra("tittle");
            type = intent.getStringExtra("type");
            showTopIcon = intent.getBooleanExtra("showTopIcon", false);
        }
	}
	
	public void loadData() {
        // Skips the request while the loading state is already showing, so repeated retry taps
        // send only one request.
        if (!stateView.isLoadingView()) {
			stateView.setViewState(MultiStateView.ViewState.LOADING);
			if (CommonUtils.isNetworkAvailable(this)) {
				extraParams.clear();
				JSONObject jb = new JSONObject();
				try {
					jb.put("subject", keyword);
					jb.put("sort", SORT_ASC);
					jb.put("pageno", "1");
					jb.put("pagesize", "10");
					// 公共参数
					jb.put("apptype", 6);
					jb.put("channel", ChannelUtil.getChannel(this));
					jb.put("appversionno", AppUtils.getVersionName(this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Request id -1; onRequestSuccess and onRequestFailed here never check the id, so
				// every response passes through them.
				requestWithUserToken( ApiConstants.API_BASE_URL + ApiConstants.COMICS_FILTER_LIST_V2_PATH, jb.toString(), false, -1);
			} else {
				showError();
			}

        }
    }

    @Override
	protected void onRequestFailed(Throwable error, String content, int reqId, String msg) {
		super.onRequestFailed(error, content, reqId, msg);
		showError();
    }

    @Override
	protected void onRequestSuccess(String result, int reqId) {
		super.onRequestSuccess(result, reqId);
		try {
			// A parse exception, a code other than "200", or a null or empty comicsList all fall
			// through to showError below.
			if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
				String info = CommonUtils.getJsonValue(result, "info");
				Type type2 = new TypeToken<ArrayList<VisitBookModel>>() {
				}.getType();
				List<VisitBookModel> list = JsonUtils.fromJsonList(CommonUtils.getJsonValue(info, "comicsList"), type2);
				if (list != null && list.size() > 0) {
					int currentTab=viewPager.getCurrentItem();
                    checkBgView.setVisibility(View.VISIBLE);
                    selectGroup.setVisibility(View.VISIBLE);
					stateView.setViewState(MultiStateView.ViewState.CONTENT);
					for (int i = 0; i < fragments.size(); i++) {
						// Every tab gets the same list, and only the fragment at the current pager
						// index gets true as the second argument.
						fragments.get(i).requirementInitFinished(list, currentTab == i);
					}
					return;
				}
			}
		} catch (Exception e) {
		}
		showError();
    }

    public void showError() {
        stateView.setViewState(MultiStateView.ViewState.ERROR);
        // The listeners are attached each time the error view is shown; both buttons route to
        // onClick, where retry calls loadData.
        stateView.findViewById(R.id.netError_repeat).setOnClickListener(ThemeComicListActivity.this);
        stateView.findViewById(R.id.netError_toSetting).setOnClickListener(ThemeComicListActivity.this);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.themeComicList_back:
			finish();
			overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
			break;
			
		case R.id.themeComicList_search:
			Intent searchIntent = new Intent(ThemeComicListActivity.this,SearchActivity.class);
			startActivity(searchIntent);
			overridePendingTransition(0,R.anim.alpha_translate_right_to_left);
			break;

		case R.id.netError_repeat:
			loadData();
			break;
		case R.id.netError_toSetting:
            NetworkSettingsUtils.openNetworkSettings(this);
			break;
		}
	}
	
	 RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Stops a feedback loop: onPageSelected checks a radio button, which calls this
            // listener again, and an unchanged id then leaves the pager alone.
            if (checkedId != ThemeComicListActivity.this.checkedId) {
                ThemeComicListActivity.this.checkedId = checkedId;

                // 获取到radioId对应的radiobBtn的index
                int index = RadioGroupUtils.indexOfChildId(radioGroup, checkedId);

                viewPager.setCurrentItem(index);
            }
        }
    };

	 ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int arg2) {
            // positionOffset runs from 0 to 1 during a drag, so the shift is at most one tab
            // width, a third of the screen; at 1080 px and an offset of 0.5 it adds 180.
            updateIndicatorMargin(position, (int) (screenWidth * positionOffset / 3));
        }

        @Override
        public void onPageSelected(int position) {

            selectGroup.check(RadioGroupUtils.getChildIdAt(selectGroup, position));
        }
    };
    public void updateIndicatorMargin(int position, int leftMargin) {
        RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) checkBgView.getLayoutParams();

        // Centres the indicator under the tab: the screen is cut into sixths and tab centres sit
        // on the odd sixths. With screenWidth 1080, position 1 and a 200 px indicator, 3 * 180 -
        // 100 = 440, plus the drag offset.
        marginParams.leftMargin = (position * 2 + 1) * (screenWidth / 6) - checkBgView.getMeasuredWidth() / 2 + leftMargin;// 再加上滑动偏移量
        checkBgView.setLayoutParams(marginParams);
    }
}
