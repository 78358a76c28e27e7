/*
 * Lists the topics the current user follows as paged data in a `RecyclerView`, 20 per page,
 * requested with type "5". Page 1 loads in `onCreate`. Later pages load when a scroll stops within
 * three items of the end. `pageNumber`, `noMoreData` and `isLoading` are shared by `loadTopics`,
 * `onHttpResponse`, `onRequestFailed` and the scroll listener, and these fields decide whether
 * another request may be sent. Tapping a topic opens `CommunityBlogActivity` with its title and
 * id.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.adapter.RecommendTopicAdapter;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FavourTopicActivity extends BaseActivity implements 
		View.OnClickListener {
	private Button backButton = null;

	private RecyclerView recyclerView;
	private TextView titleView;
	private RecommendTopicAdapter topicAdapter;
	private DisplayImageOptions imageOptions;
	/**
	 * The footer is only made visible once a short page shows there is no more data.
	 */
	private View footerView;

	/**
	 * The next page to request. It starts at 1 and rises after every reply with code "200".
	 */
	private int pageNumber = 1;
	/**
	 * Set once a page returns fewer than 20 items. Nothing in this activity clears it again, so
	 * scroll loading stops for good.
	 */
	private boolean noMoreData = false;
	/**
	 * True from the moment a request is sent until its reply or failure arrives for request code
	 * 104.
	 */
	private boolean isLoading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_hotdiscuss);
		// Disk-cached image options with a placeholder drawable, handed to the adapter.
		imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(
				R.drawable.loading_bookrack);
		initViews();
		loadTopics();
	}

	public void initViews() {
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("关注的话题");

		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf,
				null);
		footerView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#ffffff"));
		
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		topicAdapter = new RecommendTopicAdapter(
				R.layout.weibo_topiclist_item, imageOptions);
		topicAdapter.h(footerView);
		topicAdapter.g().setVisibility(View.GONE);
		topicAdapter.a(new com.quadelia.hfrecyleviewlib.c_2.e() {
			@Override
			public void OnItemClick(View views, int position) {
				// The clicked item is checked for null before its id and content are read. The
				// same lookup is repeated for each field.
				if(topicAdapter.c(topicAdapter.d(position)) != null){
					String topicid = ((RecommendTopicBean) topicAdapter.c(topicAdapter.d(position))).id;
					String title = ((RecommendTopicBean) topicAdapter.c(topicAdapter.d(position))).content;
					Intent intent = new Intent(FavourTopicActivity.this,CommunityBlogActivity.class);
					// `CommunityBlogActivity` receives the topic under the extras "title" and
					// "topicid".
					intent.putExtra("title",title);
					intent.putExtra("topicid",topicid);
					FavourTopicActivity.this.startActivity(intent);
				}
			}
		});
		recyclerView.setAdapter(topicAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.setItemAnimator(new  DefaultItemAnimator());
	}

	public void loadTopics() {
		// This returns before `isLoading` is set, so a later scroll can try again once a user and
		// network are present.
		if (!CommonUtils.isNetworkAvailable(this) || ApiConstants.CURRENT_USER.uid == null) {
			ToastUtil.show(this, getString(R.string.net_not_connect));
			return;
		}

		extraParams.clear();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "5");
			jsonObject.put("pageno", pageNumber);
			// The page size "20" matches the threshold in `showTopics`; changing one without the
			// other breaks end-of-data detection.
			jsonObject.put("pagesize", "20");
			jsonObject.put("userid", ApiConstants.CURRENT_USER.uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set just before sending, so the scroll listener cannot start a second request in the
		// meantime.
		isLoading = true;
		// Request code 104 is what `onHttpResponse` and `onRequestFailed` check to clear
		// `isLoading`.
		requestWithAuthCheck(ApiConstants.API_BASE_URL+ApiConstants.TOPIC_LIST_PATH, jsonObject.toString(), true, 104);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:

			break;
		}
	}

	@Override
	protected void onHttpResponse(String responseInfo, int requestType) {
		super.onHttpResponse(responseInfo, requestType);
		if (requestType == 104) {
			// The flag is cleared before the null check, so even an empty reply allows loading to
			// be retried.
			isLoading = false;
		}
		if (responseInfo == null) {
			showToast("Please try again later.",
					0);
			return;
		}
		if(requestType == 104){
			try {
				showTopics(responseInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
		super.onRequestFailed(t, response, requestCode, url);
		// A failure leaves `pageNumber` unchanged, so the next scroll near the end asks for the
		// same page again.
		if (requestCode == 104) {
			isLoading = false;
		}
	}

	private void showTopics(String responseInfo){
		if (TextUtils.isEmpty(responseInfo)) {
			return;
		}
		try {
			String code = JsonUtils2.getString(responseInfo, "code");
			// Any other code changes nothing: no items are added and the page number stays put.
			if ("200".equals(code)) {
				String info = CommonUtils.getJsonString(responseInfo,"info");
				List<RecommendTopicBean> beans = JsonUtils2.fromJson(info,new TypeToken<ArrayList<RecommendTopicBean>>() {}.getType());
				if (beans != null && !beans.isEmpty()) {
					topicAdapter.e(beans);
				}
				// The page number rises on every "200" reply, even one with no items.
				pageNumber++;
				// For example, 20 items leave paging open and the footer hidden, while 7 items set
				// `noMoreData` and show the footer.
				if (beans == null || beans.size() == 0 || beans.size() < 20) {
					noMoreData = true;
					topicAdapter.g().setVisibility(View.VISIBLE);
				} else {
					topicAdapter.g().setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	/**
	 * Holds the position reported by the most recent `onScrolled` call. It is compared with
	 * `loadPosition` whenever the scroll state changes.
	 */
	private int lastScrollPosition = 0;
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			lastScrollPosition = com.quadelia.hfrecyleviewlib.a.b_2.c(recyclerView);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// load the next page once the list is scrolled near its end
			int loadPosition = topicAdapter.getItemCount() - 1 - 3;
			// Nothing is checked while no child views are laid out. Otherwise, with 25 items,
			// `loadPosition` is 25 - 1 - 3 = 21, and a last position of 21 or more triggers the
			// next page.
			if (recyclerView.getLayoutManager().getChildCount() <= 0)
				return;
			// A second request is not sent while one is in flight; pageNumber is raised only
			// when a page has loaded.
			if (lastScrollPosition >= loadPosition
					&& !noMoreData && !isLoading) {
				loadTopics();
			}
		}
	};
	
	//响应系统返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always finishes this screen and consumes the event. Other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
