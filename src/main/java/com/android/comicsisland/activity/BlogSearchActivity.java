/*
 * Drives a search screen that looks up users, topics or blog posts by keyword and pages through
 * the results in one shared ListView. On start it requests hot keywords and a list of suggested
 * topics: the keywords become clickable tags and the topics a tappable list. The search type is
 * picked from a popup radio group. The search button or a type change clears the matching adapter,
 * attaches it to the result list and requests page 1. Scrolling to the last row requests the next
 * page, and handleResponse routes each reply by request id, with pageNo, loadMode, reachedEnd and
 * loadingPage carrying paging state between these calls.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BlogListAdapter4;
import com.android.comicsisland.adapter.HotTopicAdapter;
import com.android.comicsisland.adapter.SearchUserAdapter;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.HotWordBean;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.SearchUserBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.TagView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogSearchActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Normal makes a reply replace the adapter's rows, while SlideUpLoadingMore makes it append
	 * them. resetSearchState sets Normal, and onScrollStateChanged sets SlideUpLoadingMore when
	 * the list settles idle.
	 */
	private enum LoadMode {
		SlideUpLoadingMore, Normal
	}

	/**
	 * Selects which search method, adapter and request id the search button and scroll paging use.
	 * onCreate starts it as Blog.
	 */
	private enum SearchType {
		User, Topic, Blog
	}

	private TextView cancelText;
	private EditText searchEdit;
	private ImageButton deleteButton;
	private PopupWindow conditionPopup;
	private ImageView arrowView;
	private LinearLayout closeKeyboardLayout;
	private TagView hotWordsView;
	/**
	 * topicListView shows the suggested topics from the start-up request. resultListView shows
	 * whichever adapter the current search type attached.
	 */
	private ListView topicListView, resultListView;
	private TextView noResultView;
	/**
	 * Holds the suggested topics from the last successful start-up reply, and onItemClick indexes
	 * into it by row position.
	 */
	private List<SearchTopicBean> topics;

	private SearchType searchType;
	private LoadMode loadMode;
	private RelativeLayout rootView;
	private DisplayImageOptions displayOptions;
	private SearchUserAdapter userAdapter;
	private HotTopicAdapter topicAdapter;
	private BlogListAdapter4 blogAdapter;
	private DatabaseOperator cacheManager;
	/**
	 * lastVisibleItem is one past the index of the last visible row and is updated in onScroll.
	 * pageNo is the page of the last search request and goes back to 1 on each reset.
	 */
	private int lastVisibleItem = 0, pageNo = 1;
	/**
	 * Set once a reply brings fewer than 20 rows or none, which stops further page requests until
	 * resetSearchState clears it.
	 */
	private boolean reachedEnd = false;
	/**
	 * True while a user, topic or blog page request is in flight, so a second scroll stop cannot
	 * request another page on top of it.
	 */
	private boolean loadingPage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features are fixed once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		// Keeps the keyboard hidden on entry and lets the layout shrink above the keyboard when it
		// opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		searchType = SearchType.Blog;
		loadMode = LoadMode.Normal;
		// The opened operator is handed to the blog adapter in initViews, so it is opened before
		// initViews runs.
		cacheManager = DatabaseOperator.getInstance(this);
		cacheManager.open();
		displayOptions = new ImageOptionsBuilder()
				.buildOptionsWithScaleType(R.drawable.log_icon_normal, true,
						ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
		// Views are found before listeners are bound and before any reply handler touches them.
		initViews();
		bindListeners();
		loadBlogs();

		requestHotSearch();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initViews() {
		hotWordsView = (TagView) this.findViewById(R.id.vg_hot_comic);
		arrowView = (ImageView) this.findViewById(R.id.iv_arrow);
		rootView = (RelativeLayout) this.findViewById(R.id.rootview);
		cancelText = (TextView) this.findViewById(R.id.tv_cancel);
		searchEdit = (EditText) this.findViewById(R.id.etSearch);
		closeKeyboardLayout = (LinearLayout) this
				.findViewById(R.id.click_layout_close_keyboard);
		closeKeyboardLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so it is not swallowed here.
				KeyboardUtils.hideKeyboard(searchEdit, BlogSearchActivity.this);
				return false;
			}
		});
		topicListView = (ListView) findViewById(R.id.lv_topics);
		resultListView = (ListView) findViewById(R.id.lv_search_result);
		// The three adapters are built once and reused. Only one is attached to resultListView at
		// a time, chosen by the search type.
		userAdapter = new SearchUserAdapter(this.imageLoader, displayOptions, this);
		topicAdapter = new HotTopicAdapter(this);
		blogAdapter = new BlogListAdapter4(this, this.imageLoader,
				displayOptions, screenWidth, cacheManager);
		noResultView = (TextView) findViewById(R.id.tv_no_result);
		deleteButton = (ImageButton) this.findViewById(R.id.ib_delete);
	}

	private void bindListeners() {
		arrowView.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);
		topicListView.setOnItemClickListener(this);
		resultListView.setOnScrollListener(this);
	}

	/**
	 * 获取热门搜索词
	 */
	public void requestHotSearch() {
		// extraParams is shared inherited request state, and clearing it keeps parameters from an
		// earlier request out of this one. The reply comes back as id 105.
		if (CommonUtils.isNetworkAvailable(this)) {
			extraParams.clear();
			sendRequest(ApiConstants.API_BASE_URL
					+ ApiConstants.HOT_SEARCH_PATH, true, 105);
		} else {
			ToastUtil.showShort(this,this.getString(R.string.net_error));
		}

	}

	/**
	 * Requests the first 20 topics of type "2" from the topic list endpoint, and the reply (id
	 * 104) fills topicListView. When offline it does nothing and shows no message.
	 */
	public void loadBlogs() {
		if (CommonUtils.isNetworkAvailable(this)) {
			extraParams.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("type", "2");
				object.put("pageno", "1");
				object.put("psize", "20");
			} catch (Exception e) {
				e.printStackTrace();
			}
			requestWithAuthCheck(ApiConstants.API_BASE_URL
					+ ApiConstants.TOPIC_LIST_PATH, object.toString(), true,
					104);
		}
	}

	/**
	 * Sends pageNo as it stands: callers set it to 1 through resetSearchState or increment it
	 * before asking for the next page. The reply arrives with id -1.
	 */
	private void searchUsers(String searchContent) {
		if (CommonUtils.isNetworkAvailable(this)) {
			extraParams.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("username", searchContent);
				object.put("pageno", pageNo);
				object.put("pagesize", "20");
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtils2.log("BlogSearch Search用户参数", object.toString());
			// Set before sending, and cleared in handleResponse or onRequestFailed for ids -1, 3
			// and 4.
			loadingPage = true;
			requestWithAuthCheck(ApiConstants.API_BASE_URL
					+ ApiConstants.USER_LIST_PATH, object.toString(), true, -1);
		}
	}

	/**
	 * Follows the same paging contract as searchUsers, but sends type 1 with the keyword as
	 * "topic". The reply arrives with id 3.
	 */
	private void searchTopics(String searchContent) {
		if (CommonUtils.isNetworkAvailable(this)) {
			extraParams.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("type", 1);
				object.put("topic", searchContent);
				object.put("pageno", pageNo);
				object.put("psize", 20);
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtils2.log("BlogSearch Search话题参数", object.toString());
			loadingPage = true;
			requestWithAuthCheck(ApiConstants.API_BASE_URL
					+ ApiConstants.TOPIC_LIST_PATH, object.toString(), true, 3);
		}
	}

	/**
	 * Searches posts with type "6" and the keyword as "searchcontent". The reply arrives with id
	 * 4, and its rows are read from info.list.
	 */
	private void searchBlogs(String searchContent) {
		if (CommonUtils.isNetworkAvailable(this)) {
			extraParams.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("type", "6");
				object.put("pageno", pageNo);
				object.put("pagesize", "20");
				object.put("searchcontent", searchContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtils2.log("BlogSearch Search微博参数", object.toString());
			loadingPage = true;
			requestWithAuthCheck(ApiConstants.API_BASE_URL
					+ ApiConstants.BLOG_LIST_PATH, object.toString(), true, 4);
		}
	}

	/**
	 * Sends a praise request for a post with praisetype "0", passing isdelete through as given.
	 * Reply id 12 has no case in handleResponse, so nothing further happens here when it returns.
	 */
	public void praiseBlog(String isdelete, final String praisetagid,
			final String bloguserid) {
		if (CommonUtils.isNetworkAvailable(BlogSearchActivity.this)) {
			extraParams.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("userid",
						ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);// 用户id
				object.put("praisetype", "0");
				object.put("praisetagid", praisetagid);
				object.put("isdelete", isdelete);
				object.put("bloguserid", bloguserid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestWithUserToken(ApiConstants.API_BASE_URL
					+ ApiConstants.BLOG_PRAISE_ADD_PATH, object.toString(),// 点赞
					false, 12);
		} else {
			Toast.makeText(BlogSearchActivity.this, R.string.detail_net_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void handleResponse(String response, int requestId) {
		super.handleResponse(response, requestId);
		// loadingPage is cleared before parsing, so the next scroll stop may page again even if
		// the reply carries an error code.
		if (requestId == -1 || requestId == 3 || requestId == 4) {
			loadingPage = false;
		}
		switch (requestId) {
		case 105:
			handleHotWords(response);
			break;
		case 104:
			handleSuggestedTopics(response);
			break;
		case -1:
			handleUserResults(response);
			LogUtils2.log("BlogSearch Search微博", response);
			break;
		case 3:
			handleTopicResults(response);
			LogUtils2.log("BlogSearch Search微博", response);
			break;
		case 4:
			handleBlogResults(response);
			LogUtils2.log("BlogSearch Search微博", response);
			break;
		}
	}

	/**
	 * When a page request fails, the earlier increment of pageNo is undone, so scrolling again
	 * asks for the same page. For example, at page 2 a scroll makes pageNo 3, and a failure sets
	 * it back to 2.
	 */
	@Override
	protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
		super.onRequestFailed(t, response, requestCode, url);
		if (requestCode == -1 || requestCode == 3 || requestCode == 4) {
			loadingPage = false;
			pageNo--;
		}
	}

	/**
	 * Parses info as a topic list. A non-200 code, an empty reply or an empty list leaves
	 * topicListView as it was. A fresh HotTopicAdapter is used here, separate from topicAdapter,
	 * which serves topic search results.
	 */
	private void handleSuggestedTopics(String response) {
		if (!TextUtils.isEmpty(response)
				&& "200".equals(JsonUtils2.getValue(response, "code"))) {
			topics = JsonUtils2.fromJson(
					CommonUtils.getJsonValue(response, "info"),
					new TypeToken<ArrayList<SearchTopicBean>>() {
					}.getType());
			if (topics != null && !topics.isEmpty()) {
				HotTopicAdapter adapter = new HotTopicAdapter(this);
				this.topicListView.setAdapter(adapter);
				adapter.addList(topics);
			}
		}
	}

	/**
	 * Reads the hot words from info.hotWordsList and renders them only when that list is
	 * non-empty.
	 */
	private void handleHotWords(String response) {
		if (!TextUtils.isEmpty(response)
				&& "200".equals(JsonUtils2.getValue(response, "code"))) {
			List<HotWordBean> hotWords = JsonUtils2.fromJson(
					CommonUtils.getJsonValue(
							CommonUtils.getJsonValue(response, "info"), "hotWordsList"),
					new TypeToken<ArrayList<HotWordBean>>() {
					}.getType());
			if (hotWords != null && !hotWords.isEmpty()) {
				renderHotWords(hotWords);
			}
		}
	}

	/**
	 * Any non-empty reply makes the list visible first, and the branches below may hide it again.
	 */
	private void handleUserResults(String response) {
		if (!TextUtils.isEmpty(response)) {
			resultListView.setVisibility(View.VISIBLE);
			if ("200".equals(JsonUtils2.getValue(response, "code"))) {
				String info = CommonUtils.getJsonValue(response, "info");
				// The length test treats "[]" (length 2) as no rows, so an empty array goes to the
				// no-result branch without being parsed.
				if (!TextUtils.isEmpty(info) && info.length() > 2) {
					List<SearchUserBean> data = JsonUtils2.fromJson(info,
							new TypeToken<ArrayList<SearchUserBean>>() {
							}.getType());
					if (data != null && !data.isEmpty() && userAdapter != null) {
						// Normal replaces the rows, while SlideUpLoadingMore appends the next page
						// below them.
						switch (loadMode) {
						case Normal:
							userAdapter.cleanList();
							userAdapter.addList(data);
							break;
						case SlideUpLoadingMore:
							userAdapter.addList(data);
							break;
						}
					}
					// A short page ends paging: for example, 13 rows on page 2 means page 3 is
					// never requested.
					if (data.size() < 20) {
						reachedEnd = true;
					}
					noResultView.setVisibility(View.GONE);
				} else {
					// When a later page comes back empty after results are already showing, the
					// list stays visible. The "no result" view appears only when the list holds
					// no rows.
					reachedEnd = true;
					if (userAdapter.getCount() == 0) {
						resultListView.setVisibility(View.GONE);
						noResultView.setVisibility(View.VISIBLE);
					}
				}
			}

		}
	}

	/**
	 * Follows the same flow as handleUserResults, using topic rows and topicAdapter.
	 */
	private void handleTopicResults(String response) {
		if (!TextUtils.isEmpty(response)) {
			resultListView.setVisibility(View.VISIBLE);
			if ("200".equals(JsonUtils2.getValue(response, "code"))) {
				String info = CommonUtils.getJsonValue(response, "info");
				if (!TextUtils.isEmpty(info) && info.length() > 2) {
					List<SearchTopicBean> data = JsonUtils2.fromJson(
							info,
							new TypeToken<ArrayList<SearchTopicBean>>() {
							}.getType());
					if (data != null && !data.isEmpty() && topicAdapter != null) {
						switch (loadMode) {
						case Normal:
							topicAdapter.cleanList();
							topicAdapter.addList(data);
							break;
						case SlideUpLoadingMore:
							topicAdapter.addList(data);
							break;
						}
					}
					if (data.size() < 20) {
						reachedEnd = true;
					}
					noResultView.setVisibility(View.GONE);
				} else {
					reachedEnd = true;
					if (topicAdapter.getCount() == 0) {
						resultListView.setVisibility(View.GONE);
						noResultView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Follows the same flow as the user handler, but reads rows from the list array nested in info
	 * and fills the adapter through clear and appendAll.
	 */
	private void handleBlogResults(String response) {
		if (!TextUtils.isEmpty(response)) {
			resultListView.setVisibility(View.VISIBLE);
			if ("200".equals(JsonUtils2.getValue(response, "code"))) {
				String info = CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"),
						"list");
				if (!TextUtils.isEmpty(info) && info.length() > 2) {
					List<BlogListBean> data = JsonUtils2.fromJson(info,
							new TypeToken<ArrayList<BlogListBean>>() {
							}.getType());
					if (data != null && !data.isEmpty() && blogAdapter != null) {
						switch (loadMode) {
						case Normal:
							blogAdapter.clear();
							blogAdapter.appendAll(data);
							break;
						case SlideUpLoadingMore:
							blogAdapter.appendAll(data);
							break;
						}
					}
					if (data.size() < 20) {
						reachedEnd = true;
					}
					noResultView.setVisibility(View.GONE);
				} else {
					reachedEnd = true;
					if (blogAdapter.getCount() == 0) {
						resultListView.setVisibility(View.GONE);
						noResultView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrow:
			showSearchConditionPopup();
			break;
		case R.id.tv_cancel:
			// The button's label doubles as state. With an empty box it shows the cancel label and
			// closes the screen; otherwise it runs a search of the current type.
			if (cancelText.getText().equals(this.getString(R.string.cancel_search))) {
				this.finish();
			} else {
				searchByCurrentType();
			}
			break;
		case R.id.ib_delete:
			searchEdit.setText("");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into topics, the list given to topicListView's adapter in
		// handleSuggestedTopics.
		String tagId = topics.get(position).id;
		String topicTitle = topics.get(position).content;
		Intent intent = new Intent(BlogSearchActivity.this,
				CommunityBlogActivity.class);
		// Opens CommunityBlogActivity with type "4", the topic id and the topic title.
		intent.putExtra("type", "4");
		intent.putExtra("topicid", tagId);
		intent.putExtra("title", topicTitle);
		BlogSearchActivity.this.startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (conditionPopup != null && conditionPopup.isShowing()) {
			conditionPopup.dismiss();
		}
		// A type change always restarts at page 1 in Normal mode, even when no search is sent
		// because the box is empty.
		resetSearchState();
		final String searchContent = searchEdit.getText().toString();
		switch (checkedId) {
		case R.id.rb_search_user:
			if (!TextUtils.isEmpty(searchContent)) {
				userAdapter.cleanList();
				resultListView.setAdapter(userAdapter);
				searchUsers(searchContent);
			}
			// The type and hint change whether or not a search was sent, so the next press of the
			// search button uses the new type.
			this.searchType = SearchType.User;
			searchEdit.setHint(this.getString(R.string.search_user));
			break;
		case R.id.rb_search_topic:
			if (!TextUtils.isEmpty(searchContent)) {
				topicAdapter.cleanList();
				resultListView.setAdapter(topicAdapter);
				searchTopics(searchContent);
			}
			this.searchType = SearchType.Topic;
			searchEdit.setHint(this.getString(R.string.search_topic));
			break;
		case R.id.rb_search_weibo:
			if (!TextUtils.isEmpty(searchContent)) {
				blogAdapter.clear();
				resultListView.setAdapter(blogAdapter);
				searchBlogs(searchContent);
			}
			this.searchType = SearchType.Blog;
			searchEdit.setHint(this.getString(R.string.search_weibo));
			break;
		}
	}

	private void renderHotWords(List<HotWordBean> hotWords) {
		// Each keyword becomes a centred 14sp TextView added to hotWordsView. Tapping it opens
		// ResultSearchActivity with that keyword instead of searching on this screen.
		for (int i = 0, size = hotWords.size(); i < size; i++) {
			TextView tv = new TextView(BlogSearchActivity.this);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(14);
			final String keyword = hotWords.get(i).keyword;
			tv.setText(keyword);
			tv.setTextColor(Color.parseColor("#333333"));
			hotWordsView.addView(tv);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BlogSearchActivity.this,
							ResultSearchActivity.class);
					intent.putExtra("keyword", keyword);
					BlogSearchActivity.this.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Show search condition popup
	 * 
	 */
	private void showSearchConditionPopup() {
		// The popup window is created on the first call only, and later calls reshow that same
		// window. The RadioGroup in the layout inflated by this call gets this activity as its
		// checked-change listener.
		View parent = View.inflate(this, R.layout.popup_search_condition, null);
		if (conditionPopup == null) {
			parent.setFocusable(true);
			parent.setFocusableInTouchMode(true);
			conditionPopup = new PopupWindow(parent,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			fixPopupWindowScroll(conditionPopup);
		}

		((RadioGroup) parent.findViewById(R.id.rg_search_condition))
				.setOnCheckedChangeListener(this);

		conditionPopup.setFocusable(true); // 设置PopupWindow可获得焦点
		conditionPopup.setOutsideTouchable(true); // 设置PopupWindow外部可触摸
		conditionPopup.update();
		conditionPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Shows the popup 10dp from the left and 70dp from the top of rootView, with both offsets
		// converted to pixels for the screen density.
		int of = DensityUtils.dip2px(this, 10);// 单位dp
		int offset = of;
		int hOffSet = DensityUtils.dip2px(this, 70);// 单位dp
		conditionPopup.showAtLocation(rootView, Gravity.TOP | Gravity.LEFT,
				offset, hOffSet);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every edit restarts the paging state, so a later scroll cannot fetch the next page for a
		// keyword that is no longer in the box.
		resetSearchState();
		deleteButton
				.setVisibility(TextUtils.isEmpty(searchEdit.getText()
						.toString()) ? View.INVISIBLE : View.VISIBLE);
		// An empty box shows the cancel label and a non-empty box shows the search label; onClick
		// reads this label to decide what to do.
		cancelText.setText(TextUtils.isEmpty(searchEdit.getText().toString()) ? this
				.getString(R.string.cancel_search) : this
				.getString(R.string.search));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change in scroll state hides the keyboard.
		KeyboardUtils.hideKeyboard(searchEdit, this);
		// Paging needs the list idle, no page in flight and a network connection. loadMode
		// switches to SlideUpLoadingMore here even when no next page ends up being requested.
		if (scrollState == SCROLL_STATE_IDLE && !loadingPage && CommonUtils.isNetworkAvailable(this)) {
			loadMode = LoadMode.SlideUpLoadingMore;
			final String keyword = searchEdit.getText().toString();
			switch (searchType) {
			case User:
				final int userItemCount = userAdapter.getCount();
				// The next page is requested only when the last visible row is the adapter's last
				// row. With 20 rows, a first visible row of 12 plus 8 visible rows gives 20, so
				// page 2 is requested.
				if (lastVisibleItem == userItemCount && !reachedEnd) {
					pageNo++;
					searchUsers(keyword);
				}
				break;
			case Topic:
				final int topicItemCount = topicAdapter.getCount();
				if (lastVisibleItem == topicItemCount && !reachedEnd) {
					pageNo++;
					searchTopics(keyword);
				}
				break;
			case Blog:
				final int blogItemCount = blogAdapter.getCount();
				if (lastVisibleItem == blogItemCount && !reachedEnd) {
					pageNo++;
					searchBlogs(keyword);
				}
				break;
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stores one past the index of the last visible row, which is compared with the adapter
		// count when scrolling stops.
		lastVisibleItem = firstVisibleItem + visibleItemCount;

	}

	/**
	 * Runs from the search button. With empty text it sends nothing but still resets the paging
	 * state.
	 */
	private void searchByCurrentType() {
		resetSearchState();
		final String searchContent = searchEdit.getText().toString();
		switch (searchType) {
		case User:
			if (!TextUtils.isEmpty(searchContent)) {
				userAdapter.cleanList();
				resultListView.setAdapter(userAdapter);
				searchUsers(searchContent);
			}
			break;
		case Topic:
			if (!TextUtils.isEmpty(searchContent)) {
				topicAdapter.cleanList();
				resultListView.setAdapter(topicAdapter);
				searchTopics(searchContent);
			}
			break;
		case Blog:
			if (!TextUtils.isEmpty(searchContent)) {
				blogAdapter.clear();
				resultListView.setAdapter(blogAdapter);
				searchBlogs(searchContent);
			}
			break;
		}
	}

	/**
	 * Returns paging to a fresh search: rows get replaced, the page goes back to 1 and more pages
	 * are allowed. loadingPage is left unchanged.
	 */
	private void resetSearchState() {
		loadMode = LoadMode.Normal;
		pageNo = 1;
		reachedEnd = false;
	}
}
