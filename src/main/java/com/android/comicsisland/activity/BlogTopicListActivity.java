/*
 * Lets the user pick a blog topic and returns its id and content to the calling activity through
 * setResult, then finishes. onCreate loads the first page of topics with type "5". Editing the
 * search box switches to type "1", resets paging and requests results for the typed text.
 * Scrolling to the last row requests the next page. requestTopics and showTopics share page,
 * loadingPage, noMoreData and recommendMode: requestTopics marks a load in flight, and showTopics
 * replaces the data on page 1 or appends on later pages, then decides whether more pages exist.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.adapter.RecommendTopicAdapter;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class BlogTopicListActivity extends BaseActivity implements
		View.OnClickListener {

	private RecyclerView recyclerView;
	private RecommendTopicAdapter topicAdapter;
	private DisplayImageOptions imageOptions;
	private ViewGroup rootView;
	private View emptyView;
	private View footerView;
	private View shelfFooterView;
	/**
	 * Page number sent with the next request; the scroll listener raises it before requesting and
	 * a failed request lowers it back.
	 */
	private int page = 1;
	/**
	 * Adapter position of the last visible row, refreshed on every scroll and compared with the
	 * last adapter position to trigger paging.
	 */
	private int lastVisiblePos = 0;
	/**
	 * Set once a response brings fewer than 20 topics; it blocks further paging until a text
	 * change clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * True while a request is in flight, so the scroll listener does not start a second one.
	 */
	private boolean loadingPage = false;
	private ImageView backButton;
	private TextView clearButton;
	private EditText searchInput;
	private int downY;
	private int moveY;
	private String keyword = "";
	private boolean searching = false;
	/**
	 * Stays true until the first text edit and never returns to true. It selects request type "5"
	 * and, in showTopics, the empty view and extra footer; searches use type "1".
	 */
	private boolean recommendMode = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView adds the layout, or the window feature request is
		// rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_topic_list);
		imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.loading_bookrack);
		initViews();
		// The first load has no search word and uses page 1, so showTopics replaces the adapter
		// data.
		requestTopics(null,"5");
	}

	private void initViews() {
		rootView = (ViewGroup) findViewById(R.id.rootView);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.input);
		searchInput.clearFocus();
		clearButton = (TextView) findViewById(R.id.input_delete);
		clearButton.setOnClickListener(this);
		footerView = View.inflate(this, R.layout.blog_topic_list_footer, null);
		shelfFooterView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
		shelfFooterView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#ffffff"));
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		topicAdapter = new RecommendTopicAdapter(R.layout.weibo_topiclist_item, imageOptions);
		topicAdapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				// The click position is converted with getDataPosition before the item is read; a
				// null item leaves the activity open with no result.
				if(topicAdapter.getItem(topicAdapter.getDataPosition(position))!=null) {
					String idString = ((RecommendTopicBean) topicAdapter.getItem(topicAdapter.getDataPosition(position))).id;
					String contentString = ((RecommendTopicBean) topicAdapter.getItem(topicAdapter.getDataPosition(position))).content;
					Intent intent = new Intent();
					intent.putExtra("id", idString);
					intent.putExtra("content", contentString);
					// For the offered new topic the id is "-1" and the content is the formatted
					// typed text.
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		recyclerView.setAdapter(topicAdapter);
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(BlogTopicListActivity.this));
		recyclerView.addOnScrollListener(scrollListener);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit, including one that empties the box, resets paging to page 1 and
				// drops the no-more footer, so the next response replaces the list instead of
				// appending. An empty text sends no request and leaves keyword and the shown list
				// unchanged; it only hides the clear button.
				if(s!=null) {
					searching = true;
					recommendMode = false;
					noMoreData = false;
					page = 1;
					topicAdapter.setFooterView(null);
					if(!TextUtils.isEmpty(s.toString())){
						keyword = s.toString();
						requestTopics(keyword,"1");
						clearButton.setVisibility(View.VISIBLE);
					}else{
						clearButton.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			RecyclerView.LayoutManager layoutManager = BlogTopicListActivity.this.recyclerView.getLayoutManager();
			lastVisiblePos = ((LinearLayoutManager) layoutManager)
					.findLastVisibleItemPosition();
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Last adapter position; e.g. 21 rows gives 20, so paging starts only when row 20 is
			// visible.
			int dataCount = topicAdapter.getItemCount() - 1;
			// Any scroll state change, not only coming to rest, can load the next page once the
			// last row is visible, no load is running, more data may exist and the network is up.
			if ((recyclerView.getLayoutManager().getChildCount() > 0)
					&& (lastVisiblePos == dataCount) && !noMoreData && !loadingPage
					&& CommonUtils.isNetworkAvailable(BlogTopicListActivity.this)) {
				page++;
				if(recommendMode){
					// keyword is still empty in recommend mode, so later recommend pages send an
					// empty search word rather than the null used at start.
					requestTopics(keyword,"5");
				}else{
					requestTopics(keyword,"1");
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press finishes and reports the key as not handled; repeated back events and
		// other keys get the default handling.
		boolean flag = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void requestTopics(String searchWord, String type) {
		if(CommonUtils.isNetworkAvailable(this)){
			// Cleared in both callbacks; with no network the flag is never set and only a toast is
			// shown.
			loadingPage = true;
			RequestApi.requestBlogListPaged(this, type, searchWord, page, new ResponseCallback() {
				@Override
				public void onResponseSuc(String response) {
					loadingPage = false;
					// The footer and empty view are attached only after showEmptyView has created
					// emptyView, so both are detached before new data is shown.
					if(rootView!=null&&emptyView!=null) {
						rootView.removeView(footerView);
						rootView.removeView(emptyView);
					}
					showTopics(response);
				}

				@Override
				public void onResponseFail(Throwable ex, String error) {
					loadingPage = false;
					// Undoes the scroll listener's increment so the same page is asked for again
					// on the next scroll.
					page--;
				}
			});
		}else{
			ToastUtil.showShort(BlogTopicListActivity.this, getString(R.string.net_not_connect));
		}
	}

	private void showTopics(String response) {
		if(!TextUtils.isEmpty(response)){
			try {
				// Only a response whose code field is "200" is used; any other code, empty text or
				// parsing exception leaves the list as it was.
				if ("200".equals(JsonUtils2.getString(response, "code"))) {
					List<RecommendTopicBean> topicList = JsonUtils2.fromJson(CommonUtils.getJsonField(response, "info"),
							new TypeToken<ArrayList<RecommendTopicBean>>() {
							}.getType());
					if(topicAdapter!=null){
						if(page == 1&&!recommendMode){
							if(topicList==null)topicList = new ArrayList<RecommendTopicBean>();
							// Offer the typed text as a new topic when no result matches it
							int isSameTitle = 0;
							for(int i=0;i<topicList.size();i++){
								// Each content is compared with its first and last character
								// stripped; e.g. a content of "xabcx" matches a typed "abc", and
								// then no extra entry is added.
								String name = topicList.get(i).content.substring(1,topicList.get(i).content.length()-1);
								if(name.equals(searchInput.getText().toString())){
									isSameTitle = 1;
									break;
								}
							}
							if(isSameTitle==0){
								// The extra entry sits at index 0 and counts toward the 20-item
								// check below, so a search with 19 results and no exact match
								// reaches 20 and keeps paging enabled.
								topicList.add(0,new RecommendTopicBean("-1",String.format(getString(R.string.topic_item), searchInput.getText())));
							}
						}
						// A first-page request (page reset by a text change) replaces the adapter
						// data; a paging response appends to it.
						if(page == 1) {
							topicAdapter.setData(topicList);
						}else {
							topicAdapter.addData(topicList);
						}
						searching=false;
					}
					// A page shorter than 20 items is taken as the last one: e.g. 12 topics show
					// the shelf footer and stop further paging.
					if(topicList==null||topicList.size()==0||topicList.size()<20){
						topicAdapter.setFooterView(shelfFooterView);
						noMoreData = true;
					}
					// In recommend mode an empty adapter shows the empty view, otherwise the list
					// gets the extra footer; search results never have one.
					if(recommendMode&&topicAdapter.getData().isEmpty()){
						showEmptyView();
					}else if(recommendMode){
						topicAdapter.setExtraFooterView(footerView);
					}else{
						topicAdapter.setExtraFooterView(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showEmptyView(){
		// Inflated once and reused; each call removes it before adding it again so it is never
		// attached twice.
		if(emptyView==null) {
			emptyView = View.inflate(this, R.layout.newbookshelf_empty, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, R.id.collect_layout);
			emptyView.setLayoutParams(params);
			TextView emptyText = (TextView) emptyView.findViewById(R.id.notRead);
			emptyText.setText("You haven't paid attention to anything.");
		}
		rootView.removeView(emptyView);
		rootView.addView(footerView);
		rootView.addView(emptyView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.input_delete:
				searchInput.setText("");
				break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = (int)ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				moveY = (int)ev.getY();
				// A vertical drag of more than 20 pixels from the touch-down point hides the soft
				// keyboard; the event is still dispatched normally.
				if(Math.abs(moveY-downY)>20){
					KeyboardUtils.hideSoftInput(searchInput, BlogTopicListActivity.this);
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

}
