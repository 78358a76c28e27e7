/*
 * Shows community topic categories as a row of scrolling tabs above a ViewPager, with one
 * HotTopicFragment page per category. onCreate binds the views, then loadTopicTypes sends request
 * 108. onRequestResult parses the category list into topicTypes and calls buildTabs and
 * setupFragments. Both walk topicTypes in the same order, so tab child i and page i always
 * describe the same category. A tab click moves the pager, and the pager's page listener calls
 * selectTab, which keeps selectedIndex, the highlight and the strip's scroll position in step with
 * the current page.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.fragment.HotTopicFragment;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.widget.ColumnHorizontalScrollView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区 热门话题首页Activity
 * 
 */
public class GroundTopicHomeActivity extends BaseActivity {

	private Button backButton;
	private ColumnHorizontalScrollView columnScrollView;
	private ViewPager viewPager;
	private ImageView moreColumnsButton;
	public ImageView shadeLeft,shadeRight;
	LinearLayout tabContainer,moreColumnsLayout;
	RelativeLayout columnLayout;

	/**
	 * Pixel width given to every tab by buildTabs, worked out once in onCreate from 80dp.
	 */
	private int tabWidth = 0;

	/**
	 * The adapter keeps a reference to this same list, so clearing and refilling it in
	 * setupFragments changes what the adapter serves.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Parsed categories are appended here and never replaced, so a second successful reply adds
	 * its entries after the first and tabs and pages are rebuilt from the combined list.
	 */
	private ArrayList<TopicType> topicTypes = new ArrayList<TopicType>();
	/**
	 * buildTabs marks the tab at this index as selected, and selectTab updates it on every page
	 * change, so rebuilt tabs keep the last selection.
	 */
	private int selectedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ground_topic_home);
		tabWidth = DensityUtils.dip2px(this, 80.0F);
		initViews();
		this.loadTopicTypes();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		columnScrollView = (ColumnHorizontalScrollView)findViewById(R.id.mColumnHorizontalScrollView);
		tabContainer = (LinearLayout)findViewById(R.id.mRadioGroup_content);
		moreColumnsLayout = (LinearLayout)findViewById(R.id.ll_more_columns);
		columnLayout = (RelativeLayout)findViewById(R.id.rl_column);
		moreColumnsButton = (ImageView)findViewById(R.id.button_more_columns);
		moreColumnsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroundTopicHomeActivity.this,ChannelActivity.class);
				startActivity(intent);
			}
		});
		viewPager = (ViewPager) findViewById(R.id.mViewPager);
		shadeLeft = (ImageView)findViewById(R.id.shade_left);
		shadeRight = (ImageView)findViewById(R.id.shade_right);
	}

	private void loadTopicTypes() {
		// With no network nothing is requested, so no tabs are built and the pager never receives
		// an adapter.
		if (CommonUtils.isNetworkAvailable(GroundTopicHomeActivity.this)) {
			JSONObject json = new JSONObject();
			try {
				json.put("type", "1");
				json.put("pageindex", "1");
				json.put("positiontype", "4");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			extraParams.clear();
			// The final argument, 108, is the request code that onRequestResult switches on to
			// recognise this reply.
			requestWithAuthCheck(ApiConstants.API_BASE_URL
					+ ApiConstants.BLOG_RECOMMEND_LIST_PATH,json.toString(), false, 108);
		}
	}

	@Override
	protected void onRequestResult(String response, int request) {
		super.onRequestResult(response, request);
		// A null response gives the user a retry toast and leaves tabs and pages unchanged.
		if (response == null) {
			showToast("Please try again later.",
					Toast.LENGTH_SHORT);
			return;
		} else {
			switch (request) {
			case 108:
				// Only a "code" of "200" is processed; any other code is dropped without a
				// message.
				if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
					String mInfo = CommonUtils.getJsonValue(response, "info");
					// Any JSON object or array has at least two characters ("{}" or "[]"), so a
					// shorter info value is treated as no data.
					if(mInfo.length() < 2){
						return;
						}
					// Gson, through the TypeToken, fills each TopicType's name and id from the
					// elements of recommendtopictypelist.
					List<TopicType> topicTypeList = JsonUtils2.parseJsonList(CommonUtils.getJsonValue(mInfo, "recommendtopictypelist"), new TypeToken<ArrayList<TopicType>>(){}.getType());
					if(topicTypeList!=null)
					{
						topicTypes.addAll(topicTypeList);
						buildTabs();
						setupFragments();
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The page position it receives doubles as the tab index, because tabs and pages share
	 * topicTypes order.
	 */
	private void selectTab(int tab_postion) {
		selectedIndex = tab_postion;
		View tabView;
		
			tabView = tabContainer.getChildAt(tab_postion);
			int mScreenHalfWidth = tabView.getMeasuredWidth();
			// scroll so the selected tab is centred on screen
			int mCoordinateX = (tabView.getLeft() + mScreenHalfWidth / 2) - screenWidth/2;
			// For a tab at left 320 with measured width 160 on a 720-pixel screen, the target is
			// 320 + 80 - 360 = 40.
			columnScrollView.smoothScrollTo(mCoordinateX, 0);
			for (int i = 0; i < tabContainer.getChildCount(); i++) {
				View checkView = tabContainer.getChildAt(i);
				checkView.setSelected(i == tab_postion);
			}
		
	}
	
	/**
	 * Builds a fresh page list and a new adapter on every call, with one fragment per category in
	 * topicTypes order.
	 */
	private void setupFragments() {
		fragments.clear();
		int size = topicTypes.size();
		
		for (int i = 0; i < size; i++) {
			// Each page gets its category's name and id through its arguments bundle.
			Bundle data = new Bundle();
			data.putString("name",
					topicTypes.get(i).name);
			data.putString("id",
					topicTypes.get(i).id);
			HotTopicFragment newfragment = new HotTopicFragment();
			newfragment.setArguments(data);
			fragments.add(newfragment);
		}
		TopicPagerAdapter pagerAdapter = new TopicPagerAdapter(
				getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// This listener is the only path from swipes back to the tab strip.
		viewPager.setOnPageChangeListener(pageChangeListener);
	}
	
	private void buildTabs()
	{
		// Old tab views are removed first, so the strip holds exactly one tab per entry in
		// topicTypes.
		tabContainer.removeAllViews();
		int count = topicTypes.size();
		columnScrollView.setParam(GroundTopicHomeActivity.this, screenWidth, tabContainer, shadeLeft, shadeRight, moreColumnsLayout,columnLayout);
		for (int i = 0; i < count; i++) {
			@SuppressWarnings("deprecation")
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, LinearLayout.LayoutParams.FILL_PARENT);
			// Inflated without a parent, so the tab's size comes only from params when it is added
			// below.
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ground_topic_tab_item, null);
            TextView mText = (TextView) view.findViewById(R.id.textView);
            mText.setText(topicTypes.get(i).name);
            if(selectedIndex == i)
            {
            	view.setSelected(true);
            }
            // The handler finds the clicked tab's index by identity instead of using the loop's i,
            // which changes on every pass and cannot be captured by this anonymous class.
            view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for (int i = 0; i < tabContainer.getChildCount(); i++) {
						View checkView = tabContainer.getChildAt(i);

						if (checkView != v){
							checkView.setSelected(false);
						}
						else {
							checkView.setSelected(true);
							// When the page actually changes, the move fires onPageSelected, and
							// that call centres this tab through selectTab.
							viewPager.setCurrentItem(i);
						}
						
					}
					
				}
			});
            // Inserting at index i keeps the child order equal to topicTypes and the fragment
            // list.
            tabContainer.addView(view, i ,params);
        }
		
	}
	
	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
			
		@Override
		public void onPageSelected(int position) {
			viewPager.setCurrentItem(position);
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			
			
		}
		@Override
		public void onPageScrollStateChanged(int state) {

		} 
	};
	
	
	/**
	 * One category as mapped by Gson: name becomes the tab label and id goes into the page's
	 * arguments.
	 */
	class TopicType {
		public String name;
		public String id;
	}
	
	public class TopicPagerAdapter extends FragmentPagerAdapter {

		private FragmentManager fragmentManager;
		private ArrayList<Fragment> fragments;

		/**
		 * This constructor leaves fragments null, so replaceFragments must supply a list before
		 * the pager calls getCount or getItem.
		 */
		public TopicPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentManager = fm;
		}

		public TopicPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			fragmentManager = fm;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		// always recreate pages when the data set changes
		@Override
		public int getItemPosition(Object object) {  
	        return POSITION_NONE;  
	    }  

		/**
		 * FragmentPagerAdapter reuses any fragment it still finds in the manager under a page's
		 * tag, so the old fragments are removed first and executePendingTransactions applies the
		 * removal at once. notifyDataSetChanged, together with POSITION_NONE, then rebuilds every
		 * page from the new list.
		 */
		public void replaceFragments(ArrayList<Fragment> fragments) {
			if (this.fragments != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commit();
				fragmentManager.executePendingTransactions();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		}
		
		@Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        return super.instantiateItem(container, position);
	    }
	}

}
