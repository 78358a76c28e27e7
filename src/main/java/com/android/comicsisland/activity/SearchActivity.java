/*
 * Runs the search screen: it shows hot search words fetched from the server, recent keywords read
 * from the local SEARCH_HISTORY table, and live suggestions while the user types, and opens the
 * result, detail or reader screen for whatever is picked. Network calls go through the base
 * activity; before each call, requestType records which kind was sent, and onResponse and
 * onRequestFailed branch on its value at the time the reply arrives. Paged keyword search shares
 * pageIndex, loading and bbs: a new search resets them, scrolling to the footer advances the page,
 * and a failure steps the page back. The isSearch flag must be cleared before the code writes text
 * into the input, or the text watcher fires a suggestion request for that text.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.SearchGridAdapter;
import com.android.comicsisland.adapter.HistorySearchAdapter2;
import com.android.comicsisland.adapter.SearchKeywordAdapter;
import com.android.comicsisland.bean.HistorySearchBean;
import com.android.comicsisland.bean.HotWordBean;
import com.android.comicsisland.bean.SearchAssociateBean;
import com.android.comicsisland.bean.SearchGridViewBean;
import com.android.comicsisland.bean.SearchKeyWordsBean;
import com.android.comicsisland.db.CollectionDao;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.firebase.FirebaseAnalyticsHelper;
import com.android.comicsisland.service.ComicReadLogService;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.widget.CheckTextGroupView;
import com.android.comicsisland.widget.KeyboardListenRelativeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen activity that handles its own button clicks, result-list scrolling and history item
 * clicks through the interfaces it implements.
 */
@SuppressLint("WrongViewCast")
public class SearchActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,
		com.quadelia.hfrecyleviewlib.c_2.e {
	/**
	 * Gates the keyboard-state handler; onResume sets it true each time the screen returns.
	 */
	private boolean canRefresh = true;
	/**
	 * Replaced wholesale by each hot-word response; indices stored in the hot-word chips point
	 * into this list, so they only match the list that built them.
	 */
	private ArrayList<HotWordBean> mWords = new ArrayList<HotWordBean>();
	/**
	 * Search results collected across pages; cleared when a new search starts and appended to by
	 * each page's response.
	 */
	public ArrayList<HistorySearchBean> bbs = new ArrayList<HistorySearchBean>();
	/**
	 * searchType is sent as the "type" parameter of suggestion and keyword requests; it starts as
	 * "4" and resetSearch switches it to "2".
	 */
	public String keyword,lastKeyword,searchType="4";
	private EditText etSearch;
	private Button rightBtn;
	private TextView btnSearch;
	private ImageButton btnBack;
	private LinearLayout hotLayout1,hotLayout2,hotLayout3,hotLayout4;
	private RelativeLayout listLayout;
	private CheckTextGroupView serach_checkTextGroupView;
	/**
	 * Keyboard height taken from the root layout when the keyboard-state handler sees state -3.
	 */
	private int keyboadHeight;
	private ListView associatelist;
	private SearchActivity.AssociateAdapter havetag;
	public DatabaseOperator dbHelper;
	private View hotsearchbg,rlyt_hotsearchbg,rlyt_hotsearchGap;
	private RelativeLayout hotSearchBgLayout;
	private RecyclerView support_recycler_view;
	private HistorySearchAdapter2 ha;
	/**
	 * Local table holding keyword, keytype and searchtime for each past search.
	 */
	private static final String TABLE_SEARCH_HISTORY = "SEARCH_HISTORY";
	/**
	 * Request kinds; requestType keeps the kind of the most recent request so onResponse can tell
	 * which payload it is parsing.
	 */
	private final static int HOT_SEARCH = 0;
	private final static int ASSOCIATE_SEARCH = 1;
	private final static int BOOK_AUTHOR_SEARCH = 2;
	private final static int RECOMMON_LIST_SEARCH = 3;
	private int requestType = HOT_SEARCH;
	private LinearLayout searchHome;
	private RelativeLayout searchLayouts;
	private ListView resultListView;
	/**
	 * Set as firstVisibleItem + visibleItemCount - 1 in onScroll and compared with the result
	 * adapter's count to detect the footer row.
	 */
	private int lastVisibleIndex = 0;// 最后一条可视数组坐标变量
	private TextView countText;
	private LinearLayout emptynum;
	private View associateView = null;
	private ImageButton clearButton;
	/**
	 * Zero-based page number sent as pindex; each page asks for pageSize (10) rows.
	 */
	public int pageIndex = 0;
	public int pageSize = 10;
	private View footerView;
	private ProgressBar loadingProgress;
	private TextView loadingText;
	/**
	 * True while the footer view is detached from the result list, so it is re-added at most once.
	 */
	private boolean footerFlag = false;
	/**
	 * When false, edits to the input do not request suggestions; cleared before programmatic
	 * setText calls and set back to true in onResume and onResponse.
	 */
	public boolean isSearch = true;
	private SearchGridAdapter gridAdapter;
	/**
	 * Allows only one keyword-search request at a time; set before sending and cleared on
	 * completion, after parsing a page, and on cancel.
	 */
	private boolean loading=false;
	private KeyboardListenRelativeLayout searchmain;
	/**
	 * Generated once per activity instance and passed to the detail screen opened from a
	 * suggestion.
	 */
	private String eventId;

	public static String GO_ORIGIN_KEY = "searchactivity.go.origin";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The database is opened before initViews so that history queries made later (onResume,
		// clicks) have an open connection.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		dbHelper = DatabaseOperator.getInstance(this);
		dbHelper.open();
		eventId = AppUtils.generateUniqueId();
		
		//获取跳转过来的前一界面名称
		String origin = getIntent().getStringExtra("fromSearch");
		// start3 puts the origin under "fromSearch"; a tracking event is sent only when it is
		// present.
		if (!TextUtils.isEmpty(origin)) {
			AppUtils.trackEvent(this,"6",null,origin);
		}

		initViews();
		// Hot words are requested once at creation; history is loaded in onResume, which always
		// follows onCreate.
		loadHotWords();
	}


	@Override
	public void onResume() {
		super.onResume();
		canRefresh = true;
		// isSearch is set first so that clearing the text goes through the watcher's suggestion
		// path, which for empty text only hides the suggestion list and shows the home layout.
		isSearch = true;
		etSearch.setText("");
		// Reloaded on every resume so keywords saved on other screens appear.
		loadSearchHistory();
	}
	/**
	 * 获取推荐书单
	 */
	private void loadSubjects() {
		// Offline, the user gets a toast and no request is made.
		boolean isNetworkConnected = CommonUtils.isNetworkConnected(this);
		if (isNetworkConnected) {
			// The reply is parsed in the RECOMMON_LIST_SEARCH branch of onResponse, which then
			// chains a hot-word request.
			requestType = RECOMMON_LIST_SEARCH;
			extraParams.clear();
			JSONObject json = new JSONObject();
			try {
				String channel = ChannelUtil.getChannel(this);
				// An empty channel is reported as "others".
				json.put("channel", TextUtils.isEmpty(channel)?"others":channel);
				json.put("platformtype", String.valueOf(getAppType()));
				requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.RECOMMEND_SUBJECT_PATH, json.toString(), false, 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    } else {
	    	Toast.makeText(this, getString(R.string.detail_net_error), Toast.LENGTH_SHORT).show();
	    }
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pending requests are dropped when the screen leaves the foreground, and cancelRequests
		// also clears loading so paging can start again later.
		cancelRequests();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	private void showHotWords(List<HotWordBean> tag){
		hotLayout1.removeAllViews();
		hotLayout2.removeAllViews();
		hotLayout3.removeAllViews();
		hotLayout4.removeAllViews();

		hotLayout1.setVisibility(View.GONE);
		hotLayout2.setVisibility(View.GONE);
		hotLayout3.setVisibility(View.GONE);
		hotLayout4.setVisibility(View.GONE);

		int index = 1;
		// Horizontal padding in dp added twice to each tag's text width when estimating its size.
		int penddingpadding = 8;
		int nowLineWidth = 0;
		int paddingv = DensityUtils.dpToPx(SearchActivity.this, penddingpadding);
		for(int i=0;i<tag.size();i++){
			final String tagName = "" + tag.get(i).keyword;
			final String bigBookId = tag.get(i).bigbookid;
			TextView textView = new TextView(SearchActivity.this);
			LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			pp.rightMargin = DensityUtils.dpToPx(SearchActivity.this, 8);
			textView.setSingleLine();
			textView.setText(tagName);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColor(R.color.c3));
			textView.setBackgroundResource(R.drawable.bg_radius_gray);
			textView.setTextSize(14);
			textView.setLayoutParams(pp);
			// 超出一行的可用宽度时换到下一行
			nowLineWidth += pp.leftMargin
					+ ((int) (Math.ceil(CommonUtils.getTextWidth(textView)))) + paddingv * 2;
			if (nowLineWidth > screenWidth - DensityUtils.dpToPx(SearchActivity.this, 25)) {
					// The new row restarts from the text width alone, without padding.
					nowLineWidth = ((int)Math.ceil(CommonUtils.getTextWidth(textView)));
					if (index == 1)
						index = 2;
					else if (index == 2)
						index = 3;
					else if (index == 3)
						index = 4;
			}
			switch (index) {
			case 1:
				if (hotLayout1.getVisibility() != View.VISIBLE) {
					hotLayout1.setVisibility(View.VISIBLE);
				}
				hotLayout1.addView(textView);
				break;
			case 2:
				if (hotLayout2.getVisibility() != View.VISIBLE) {
					hotLayout2.setVisibility(View.VISIBLE);
				}
				hotLayout2.addView(textView);
				break;
			case 3:
				if (hotLayout3.getVisibility() != View.VISIBLE) {
					hotLayout3.setVisibility(View.VISIBLE);
				}
				hotLayout3.addView(textView);
				break;
			case 4:
				if (hotLayout4.getVisibility() != View.VISIBLE) {
					hotLayout4.setVisibility(View.VISIBLE);
				}
				hotLayout4.addView(textView);
				break;
			default:
				break;
			}
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A non-empty bigbookid other than "0" opens the book's detail page; otherwise
					// the tag text is searched as a keyword.
					if (!CommonUtils.isEmpty(bigBookId)&&!bigBookId.equals("0")) {
						Intent mintent = new Intent(SearchActivity.this, BookDetailActivity.class);
						mintent.putExtra("bigBookId", bigBookId);
						startActivity(mintent);
					} else {
						Intent it = new Intent();
						it.setClass(SearchActivity.this, ResultSearchNewActivity.class);
						it.putExtra("keyword", tagName.trim());
						startActivity(it);
					}

				}
			});
		}
	}

	/**
	 * 显示热门搜索词
	 * @param words
	 */
	private void setupHotWordGroup(List<HotWordBean> words){
		if (words == null || words.size() == 0) {
			return;
		}
		// Empty keywords are skipped, but each chip keeps its original index i, so words [A, "",
		// C] yield chips with indices 0 and 2 that still point at A and C in mWords.
		final List<CheckTextGroupView.CheckText> checkTexts = new ArrayList<CheckTextGroupView.CheckText>();
		int size = words.size();
		for (int i = 0; i < size; i++) {
			String tagName = words.get(i).keyword;
			if (!TextUtils.isEmpty(tagName)) {
				CheckTextGroupView.CheckText checkText = new CheckTextGroupView.CheckText();
				checkText.setText(tagName);
				checkText.setIndex(i);
				checkTexts.add(checkText);
			}
		}
		if (checkTexts.size() > 0) {
			serach_checkTextGroupView.updateCheckTexts(checkTexts);
			serach_checkTextGroupView.setListener(new CheckTextGroupView.CheckTextCheckedChangeListener() {

				@Override
				public void onCheckedChange(CheckTextGroupView serach_checkTextGroupView, List<CheckTextGroupView.CheckText> checkTexts) {
					if (checkTexts != null && checkTexts.size() > 0) {
						// Only the first checked chip is acted on, and its index is bounds-checked
						// against the current mWords before use.
						int index = checkTexts.get(0).getIndex();
						if ( mWords != null && index >= 0 && index < mWords.size()) {
							HotWordBean hotWordBean = mWords.get(index);
							if (!CommonUtils.isEmpty(hotWordBean.bigbookid)&&!hotWordBean.bigbookid.equals("0")) {
								// Same rule as the row tags: a usable bigbookid goes straight to
								// detail, otherwise a keyword search opens.
								BookDetailActivity.startDetailFromPush(SearchActivity.this,"6",
										"0", hotWordBean.bigbookid);
							} else {
								Intent it = new Intent();
								it.setClass(SearchActivity.this, ResultSearchNewActivity.class);
								it.putExtra("keyword", hotWordBean.keyword);
								startActivity(it);
							}

						}
					}
				}
			});
		}
	}

	private void loadSearchHistory(){
		ArrayList<HistorySearchBean> historyList = new ArrayList<HistorySearchBean>();
		Cursor cursor = null;
		try {			
			// Newest 30 entries ordered by the stored searchtime text.
			String sql = "select keyword,keytype,searchtime from "
					+ TABLE_SEARCH_HISTORY + " order by searchtime desc " + " limit 30"; 
			cursor = dbHelper.rawQuery(sql, null);
			while (cursor.moveToNext()) { 
				HistorySearchBean history = new HistorySearchBean();
				history.keyword = cursor.getString(0);
				history.keytype = cursor.getString(1);
				history.searchtime = cursor.getString(2);
				historyList.add(history);
			}
		} catch (Exception e) { 
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The gap, header and list are shown or hidden together, so an empty history leaves no
		// empty header.
		if(historyList != null && historyList.size() > 0){
			ha.setData(historyList);
			rlyt_hotsearchGap.setVisibility(View.VISIBLE);
			rlyt_hotsearchbg.setVisibility(View.VISIBLE);
			support_recycler_view.setVisibility(View.VISIBLE);
		}else{
			rlyt_hotsearchGap.setVisibility(View.GONE);
			rlyt_hotsearchbg.setVisibility(View.GONE);
			support_recycler_view.setVisibility(View.GONE);
		}
	}


	@Override
	public void OnItemClick(View view, int position) {
		// The raw position goes through the adapter's getItemIndex before lookup; a null entry is
		// ignored.
		HistorySearchBean b = (HistorySearchBean) ha.getItem(ha.getItemIndex(position));
		if(b != null){
			Intent it = new Intent();
			it.setClass(SearchActivity.this, ResultSearchNewActivity.class);
			it.putExtra("keyword", b.keyword);
			startActivity(it);
		}
	}



	public void initViews(){
		hotSearchBgLayout = (RelativeLayout)findViewById(R.id.rlyt_hotsearchbg);
		hotLayout1 = (LinearLayout)findViewById(R.id.hot_layout1);
		hotLayout2 = (LinearLayout)findViewById(R.id.hot_layout2);
		hotLayout3 = (LinearLayout)findViewById(R.id.hot_layout3);
		hotLayout4 = (LinearLayout)findViewById(R.id.hot_layout4);

		serach_checkTextGroupView = (CheckTextGroupView)findViewById(R.id.serach_checkTextGroupView);

		rlyt_hotsearchGap = findViewById(R.id.rlyt_hotsearchGap);

		rlyt_hotsearchbg = findViewById(R.id.rlyt_hotsearchbg);

		support_recycler_view = (RecyclerView)findViewById(R.id.support_recyclerview);

		ha = new HistorySearchAdapter2(R.layout.layout_search_history_item);
		ha.setContext(this);
		support_recycler_view.setAdapter(ha);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		// Auto-measure lets the RecyclerView take its content height inside the enclosing
		// ScrollView.
		linearLayoutManager.setAutoMeasureEnabled(true);
		support_recycler_view.setLayoutManager(linearLayoutManager);

		com.quadelia.hfrecyleviewlib.i divider = new com.quadelia.hfrecyleviewlib.i(Color.parseColor("#FFE3E3E7"));
		divider.c(1);
		support_recycler_view.addItemDecoration(divider);

		scrollView = (ScrollView)findViewById(R.id.mScrollView);
		// Any exception from this focus call is ignored so the rest of view setup still runs.
		try{
			scrollView.requestChildFocus(null, null);
		}catch(Exception e){

		}
		searchHome = (LinearLayout)findViewById(R.id.searchhome);
		searchLayouts = (RelativeLayout)findViewById(R.id.searchlayouts);
		searchmain = (KeyboardListenRelativeLayout) findViewById(R.id.searchmainbg);
		hotsearchbg = (RelativeLayout)findViewById(R.id.hotsearchbg);
		// Every touch event on this area (down, move, up) re-requests hot words; returning false
		// leaves the touch for other handlers.
		hotsearchbg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				loadHotWords();
				return false;
			}
		});

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.setFocusable(true);
		etSearch.setFocusableInTouchMode(true);
		// The input takes focus when the screen opens.
		etSearch.requestFocus();
		etSearch.setOnEditorActionListener(editorActionListener);
		// deleteInputButton is assigned further down; this is safe only because no text change
		// happens during initViews itself.
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
					//实时请求联想词
					if (isSearch) {
						requestSuggestions(s.toString().trim());
					}else{
						associatelist.setVisibility(View.GONE);
					}


				// Empty input brings back the home layout and hides the delete button and
				// suggestions; any text hides the home layout.
				if(s.toString().trim().length() == 0){
					searchHome.setVisibility(View.VISIBLE);
					deleteInputButton.setVisibility(View.GONE);
					associatelist.setVisibility(View.GONE);
				}else{
					deleteInputButton.setVisibility(View.VISIBLE);
					searchHome.setVisibility(View.GONE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		deleteInputButton = (TextView) findViewById(R.id.search_input_delete);
		clearHistoryButton = (ImageButton) findViewById(R.id.btn_rubbish);
		deleteInputButton.setOnClickListener(this);
		clearHistoryButton.setOnClickListener(this);
		btnSearch = (TextView) findViewById(R.id.searchbtn);
		btnSearch.setOnClickListener(this);
		rightBtn = (Button) findViewById(R.id.rightbtn);
		rightBtn.setOnClickListener(this);
		listLayout = (RelativeLayout)findViewById(R.id.listLayout);
		// Touching the list area hides the keyboard but does not consume the touch, so list
		// scrolling still works.
		listLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				KeyboardUtils.hideKeyboard(etSearch, SearchActivity.this);
				return false;
			}
		});
		associatelist = (ListView) findViewById(R.id.associatesearchlist);
		btnBack = (ImageButton) findViewById(R.id.search_back);
		btnBack.setOnClickListener(this);
	}

	//去服务器请求热门搜索词
	public void loadHotWords() {
		// Offline, nothing happens and the current hot words stay on screen.
		boolean isNetworkConnected = CommonUtils.isNetworkConnected(this);
		if (isNetworkConnected) {
			requestType = HOT_SEARCH;
			extraParams.clear();
			sendRequest(ApiConstants.API_BASE_URL + ApiConstants.HOT_SEARCH_PATH, true,
					-1);
		}
	}

	//按关键字分页搜索书籍和作者
	public void searchKeyword(String keyword, boolean hasAnim) {
		boolean isNetworkConnected = CommonUtils.isNetworkConnected(this);
		if (isNetworkConnected) {
			requestType = BOOK_AUTHOR_SEARCH;
			extraParams.clear();
			// extraParams is cleared first because it is shared by every request kind, so no
			// parameter carries over from an earlier call.
			putExtraParam("name", keyword); 
			putExtraParam("type", searchType);
			putExtraParam("pindex", pageIndex+""); 
			putExtraParam("psize", pageSize+""); 
			// Writing the keyword into the input runs the text watcher; callers clear isSearch
			// first so this does not trigger a suggestion request.
			etSearch.setText(keyword);
			// A request already in flight blocks a new one rather than queueing it.
			if(!loading){
				loading =true;
				sendGetRequest(ApiConstants.API_BASE_URL + ApiConstants.SEARCH_BOOK_AUTHOR_PATH, hasAnim, this,
						-1);
			}
		}
	}

	public void requestSuggestions(String keyword) {
		boolean isNetworkConnected = CommonUtils.isNetworkConnected(this);
		if (isNetworkConnected) {
			// Empty input hides the suggestion list instead of sending a request; offline, nothing
			// changes.
			if(keyword != ""&&!"".equals(keyword)){
				requestType = ASSOCIATE_SEARCH;
				extraParams.clear();
				putExtraParam("name", keyword);
				putExtraParam("type", searchType); 
				sendRequestWithToken(ApiConstants.API_BASE_URL + ApiConstants.SEARCH_INDEX_V2_PATH,
						false, -1); 
			}else{
				associatelist.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRequestComplete() {
		super.onRequestComplete();
		// Runs after every request kind, so any finished request unblocks keyword paging.
		loading =false;
	}

	@Override
	protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
		super.onRequestFailed(t, response, requestCode, url);
		if (requestType == BOOK_AUTHOR_SEARCH) {
			// Undoes the page increment made before the request, so the next scroll to the footer
			// asks for the same page again; e.g. page 1 advanced to 2 and failed goes back to 1.
			pageIndex--;
		}
	}

	@Override
	protected void onResponse(String response, int flag) {
		super.onResponse(response, flag);
		try {
			if(response == null){
				showToast("Please try again later.", Toast.LENGTH_SHORT);
			}
			isSearch =true;
			// Only a "200" code is parsed; other codes change nothing beyond resetting isSearch.
			if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
				// A reply with a non-empty hotWordsList takes the hot-word branch whatever
				// requestType holds.
				if (requestType == HOT_SEARCH || !TextUtils.isEmpty(CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "hotWordsList"))) {
					String temp_mWords = CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "hotWordsList");
					Type type = new TypeToken<ArrayList<HotWordBean>>(){}.getType();
					mWords = new Gson().fromJson(temp_mWords,type);
					if (mWords != null && mWords.size() >= 1) {
						findViewById(R.id.hot_search_view).setVisibility(View.VISIBLE);
						setupHotWordGroup(mWords);
						// History is reloaded together with the hot words so both sections refresh
						// at once.
						loadSearchHistory();
					}else {
						findViewById(R.id.hot_search_view).setVisibility(View.GONE);
					}
				} else if (requestType == ASSOCIATE_SEARCH) {
					associatelist.setVisibility(View.VISIBLE);
					searchHome.setVisibility(View.GONE);
					if(associateView != null){
						associateView.setVisibility(View.GONE);
					}
					String info = CommonUtils.getJsonValue(response, "info");
					ArrayList<SearchAssociateBean> assLists = new ArrayList<SearchAssociateBean>();
					// An info string of two characters or fewer, such as an empty JSON array "[]",
					// leaves the list empty.
					if(info != null && info.length()>2){
						Type type_2 = new TypeToken<ArrayList<SearchAssociateBean>>(){}.getType();
						assLists = new Gson().fromJson(info,type_2);
					}
					// The click handler reads from this copy, so item positions match the list the
					// adapter was built with.
					final ArrayList<SearchAssociateBean> resultList = new ArrayList<SearchAssociateBean>();
					resultList.addAll(assLists);
					havetag = new AssociateAdapter(this, assLists);
					associatelist.setCacheColorHint(Color.TRANSPARENT);
					associatelist.setAdapter(havetag);
					associatelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							KeyboardUtils.hideKeyboard(etSearch, SearchActivity.this);
							SearchAssociateBean book = resultList.get(position);
							// Type "4" entries open the reader directly at the given chapter and
							// start index, after logging the read and updating the saved chapter
							// record.
							if (TextUtils.equals(book.type, "4")) {
								ComicReadLogService.logRead(SearchActivity.this, ApiConstants.CURRENT_USER.uid, book.bigbookid, book.bookid, book.partid);
								ReaderHelper.updateChapterRecord(getApplicationContext()
										,book.bigbookid,book.bookid,book.partid, book.buytype);
								ComicPicReadActivity.startWithIds(SearchActivity.this,book.bigbookid,book.bookid,book.partid, 
										book.startindex,true);
							} else if(CollectionDao.existsByBigMid(dbHelper, book.id)){
								Intent it = new Intent(SearchActivity.this,BookDetailActivity.class);
								it.putExtra("bigBookId", resultList.get(position).id);
								it.putExtra("keyWord", keyword);
								it.putExtra("funType", "6");
								it.putExtra("sourceType", "5");
								it.putExtra("sourceId", "0");
								it.putExtra("deviceId", DeviceUtils.getDeviceId(getApplicationContext()));
								it.putExtra("userId", TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)?"":ApiConstants.CURRENT_USER.uid);
								it.putExtra("eventId", eventId);
								startActivity(it);
							} else {
								// Otherwise the suggestion's name becomes the keyword; a name
								// equal to the R.string.empty text is ignored.
								keyword = resultList.get(position).name;
								if(!getResources().getString(R.string.empty).equals(keyword)){
									// Cleared before setText so the filled-in name does not start
									// another suggestion request.
									isSearch = false;
									etSearch.setText(keyword);
									bbs.clear(); 
									pageIndex = 0;
									Cursor cursor = null;
									try{
										String sql = "select keyword from "+ TABLE_SEARCH_HISTORY+" where keyword=?";
										cursor = dbHelper.rawQuery(sql, new String[]{keyword});
										// The keyword is stored only if it is not already in the
										// table, so repeat searches keep their first searchtime.
										if(cursor.getCount() == 0){
											ContentValues value = new ContentValues();
											value.put("keyword", keyword);
											value.put("keytype", searchType);
											value.put("searchtime", CommonUtils.formatDate(new Date()));
											dbHelper.insertRow(TABLE_SEARCH_HISTORY,value);
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {  
										if (cursor != null) {
											cursor.close();
										}
									} 
									Intent it = new Intent();
									it.setClass(SearchActivity.this, ResultSearchNewActivity.class);
									it.putExtra("keyword",keyword);
									it.putExtra("type",resultList.get(position).type);
									startActivity(it);
									associatelist.setVisibility(View.GONE);
								}
							}
						}
					});
				} else if (requestType == BOOK_AUTHOR_SEARCH) {
					// Items are read from info.data.items of the response.
					String temp_bookcomment = CommonUtils.getJsonValue(response, "info");
					temp_bookcomment = CommonUtils.getJsonValue(temp_bookcomment, "data");
					temp_bookcomment = CommonUtils.getJsonValue(temp_bookcomment, "items");

					if (temp_bookcomment != null) {
						if(temp_bookcomment.length()>2){
							Type type_item1 = new TypeToken<ArrayList<HistorySearchBean>>(){}.getType();
							ArrayList<HistorySearchBean> temp = new Gson().fromJson(temp_bookcomment,type_item1);
							// Each page is appended, so bbs holds every page fetched since the
							// last reset.
							bbs.addAll(temp);
							// A non-empty page keeps the footer in its loading state; an empty
							// page switches it to the all-loaded text.
							if((temp.size() != 0)&&(temp!=null)){
								loadingProgress.setVisibility(View.VISIBLE);
								loadingText.setText(getResources().getString(R.string.loading));
							}else{
								loadingProgress.setVisibility(View.GONE);
								loadingText.setText(getResources().getString(R.string.load_all));
							}
						}else{
							// When the very first page has no items, a single placeholder row with
							// the no-data text is added so the list is not blank.
							if(bbs.size() == 0){
								bbs.clear();
								HistorySearchBean clearHistory = new HistorySearchBean();
								clearHistory.name =getResources().getString(R.string.sorry_nodata);
								clearHistory.author = null;
								clearHistory.gradescore = null;
								clearHistory.progresstype = null;
								clearHistory.subject_name = null;
								clearHistory.key_name = "";
								bbs.add(clearHistory);
							}else{
								loadingProgress.setVisibility(View.GONE);
								loadingText.setText(getResources().getString(R.string.load_all));
							}
						}
						// Cleared here as well as in onRequestComplete once a page is parsed.
						loading =false;
					}
				} else if (requestType == RECOMMON_LIST_SEARCH) {
					String s = CommonUtils.getJsonValue(response, "info");
					s = CommonUtils.getJsonValue(s, "subjects");
					Type type = new TypeToken<ArrayList<SearchGridViewBean>>(){}.getType();
					ArrayList<SearchGridViewBean> subjectsList = new Gson().fromJson(s, type);
				        // A null or empty list leaves the grid's current data unchanged.
				        if (subjectsList!= null && !subjectsList.isEmpty()) {
				        	gridAdapter.setData(subjectsList);
				        	gridAdapter.notifyDataSetChanged();
						}
					//拿到热门搜索词
					loadHotWords();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示搜索的结果界面。
	 * @param resultTitles 关键字
	 */
	public void showSearchResults(String num,ArrayList<SearchKeyWordsBean> resultTitles) {
		// The result view is rebuilt when it does not exist yet or when the new titles number 10
		// or fewer; the old view is removed first.
		if ((associateView == null) || (resultTitles != null && resultTitles.size()<=10)) {
			searchmain.removeView(associateView);
			LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			associateView = layoutInflater.inflate(R.layout.searchresult, null);
			emptynum = (LinearLayout) associateView.findViewById(R.id.emptynum);

			resultListView = (ListView) associateView.findViewById(R.id.listView1);
			
			resultListView.addFooterView(footerView);
			footerFlag = false;
			resultListView.setCacheColorHint(Color.TRANSPARENT);
			resultListView.setAdapter(resultAdapter);
			resultListView.setOnScrollListener(this);
			resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Only rows backed by an entry in bbs with an id write the pending tag and url
					// into TabSelectActivity.
					if(arg2 < bbs.size() && bbs.get(arg2).id != null){
						TabSelectActivity.pendingTag = bbs.get(arg2).id;
						TabSelectActivity.pendingUrl = bbs.get(arg2).name;
					}

				}
			});

			// Fixed 700px height anchored below the search bar and to the parent's bottom.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700);
			lp.addRule(RelativeLayout.BELOW, searchLayouts.getId());
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			associateView.setLayoutParams(lp);
			searchmain.addView(associateView, lp);
		}
		countText.setText(num);
		// num drives the footer: "0" or any count up to 10 detaches it, a count above 10
		// re-attaches it only if it was detached; e.g. "25" with footerFlag true adds it back, "7"
		// removes it. A non-numeric num makes Integer.valueOf throw.
		if(num != null){
			if(num.equals("0")||"0".equals(num)){
				resultListView.removeFooterView(footerView);
				footerFlag= true;
			}else{
				if(Integer.valueOf(num)>10){
					if(Integer.valueOf(num)>10 && footerFlag == true){
						resultListView.addFooterView(footerView);
						footerFlag = false;
					}
				}else{
					resultListView.removeFooterView(footerView);
					footerFlag= true;
				}
			}
		}else{
			// Without a server count, the list size is used and no footer is shown.
			num = resultTitles.size() + "";
			resultListView.removeFooterView(footerView);
			footerFlag = true;
		}
		// A zero count hides the list and shows the empty-state layout instead.
		if(num.equals("0")||"0".equals(num)){
			resultListView.setVisibility(View.GONE);
			emptynum.setVisibility(View.VISIBLE);
		}else{
			resultListView.setVisibility(View.VISIBLE);
			emptynum.setVisibility(View.GONE);
			resultAdapter.setKeywords(resultTitles,num);
			resultAdapter.notifyDataSetChanged();
		}	
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700);
		lp.addRule(RelativeLayout.BELOW, searchLayouts.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		associateView.setLayoutParams(lp);
      
		associateView.setVisibility(View.VISIBLE);
	}

	/**
	 * 创建搜索结果的 adapter
	 */
	private SearchKeywordAdapter resultAdapter;

	private ImageButton clearHistoryButton;

	private TextView deleteInputButton;

	private ScrollView scrollView;

	/**
	 * 保存搜索记录并按输入的关键字搜索
	 */

	public void submitSearch() {
		// A new submission restarts paging from page 0 with no earlier results.
		bbs.clear(); 
		pageIndex = 0;
		keyword = etSearch.getText().toString();
		if(keyword != ""&&!"".equals(keyword)){
			keyword = etSearch.getText().toString();
			String sql = "select keyword from "+ TABLE_SEARCH_HISTORY+" where keyword=?";
			Cursor cursor = dbHelper.rawQuery(sql, new String[]{keyword});
			// Same insert-if-absent rule as the suggestion click: an existing keyword is not
			// written again.
			if(cursor.getCount() == 0){
				ContentValues value = new ContentValues();
				value.put("keyword", keyword);
				value.put("keytype", searchType);
				value.put("searchtime", CommonUtils.formatDate(new Date()));
				dbHelper.insertRow(TABLE_SEARCH_HISTORY,value);
			}
			cursor.close();
			// Cleared before searchKeyword writes the keyword back into the input, so no
			// suggestion request is made.
			isSearch = false;
			searchKeyword(keyword, true);
		}else{
			// Empty input only shows a toast.
			Toast.makeText(this, R.string.input_search, Toast.LENGTH_SHORT).show();
		}
	}

	public void buildHistoryList(){
		String sql = "select keyword,keytype,searchtime from "
				+ TABLE_SEARCH_HISTORY + " order by searchtime desc "
				+ " limit 30"; // 查出的搜索历史记录按更新时间倒序，取30条
		Cursor cursor = dbHelper.rawQuery(sql, null);
		ArrayList<HistorySearchBean> historyList = new ArrayList<HistorySearchBean>();
		while (cursor.moveToNext()) { // 循环查询结果集，将查询结果转换为历史记录
			HistorySearchBean history = new HistorySearchBean();
			history.keyword = cursor.getString(0);
			history.keytype = cursor.getString(1);
			history.searchtime = cursor.getString(2);
			historyList.add(history);
		}
		cursor.close();
		// A trailing marker row is appended: the R.string.empty text when there is no history,
		// otherwise the clean_data text.
		if(historyList.size() == 0){
			HistorySearchBean clearHistory = new HistorySearchBean();
			clearHistory.keyword =getResources().getString(R.string.empty);
			historyList.add(clearHistory);
		}else{
			HistorySearchBean clearHistory = new HistorySearchBean();
			clearHistory.keyword =getResources().getString(R.string.clean_data);
			historyList.add(clearHistory);
		}		
	}

	public void resetSearch() {
		// Requests are cancelled first so a late reply cannot refill the views being cleared
		// below.
		cancelRequests();
		etSearch.setHint(R.string.searchhint);
		etSearch.setText("");
		// Later suggestion and keyword requests are sent with type "2".
		searchType = "2";
        hotsearchbg.setVisibility(View.VISIBLE);
        associatelist.setVisibility(View.GONE);
		if(associateView != null){
			associateView.setVisibility(View.GONE);
		}
	}

	private void clearHistory(){
		// Gets the database helper again if it is null; clearTable removes every stored keyword.
		if (dbHelper == null) {
			dbHelper = DatabaseOperator.getInstance(this);
		}
		dbHelper.clearTable(TABLE_SEARCH_HISTORY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back:
			finish();
			break;
		case R.id.rightbtn:  //换一换
			loadHotWords();
			break;
		case R.id.searchbtn:
			// The button opens the result screen directly without writing to SEARCH_HISTORY,
			// unlike submitSearch.
			keyword = etSearch.getText().toString();
			if(keyword != null&&!"".equals(keyword)){
				FirebaseAnalyticsHelper.getInstance(this).trackEvent("Search_Search", "点击搜索页面Search按钮");
				Intent it = new Intent();
				it.setClass(SearchActivity.this, ResultSearchNewActivity.class);
				it.putExtra("keyword",keyword);
				startActivity(it);
			}else{
				Toast.makeText(this, R.string.input_search, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.search_input_delete:
			etSearch.setText("");
			break;
		case R.id.btn_rubbish:
			// The history is re-read right after clearing, so the now empty result hides the
			// history section.
			clearHistory();
			loadSearchHistory();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles only the keyboard's search action; returning false for other actions leaves them to
	 * the default handling.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					keyword = etSearch.getText().toString();
					if (keyword != null && !"".equals(keyword)) {
						InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						// Hides the soft keyboard, if the input method is active, before leaving
						// for the result screen.
						if (im.isActive()) {
							im.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(), 0);
						}
						Intent it = new Intent();
						it.setClass(SearchActivity.this,
								ResultSearchNewActivity.class);
						it.putExtra("keyword", keyword);
						startActivity(it);
						handled = true;
					} else {
						Toast.makeText(SearchActivity.this,
								R.string.input_search, Toast.LENGTH_SHORT).show();
					}
					break;
			}
			return handled;
		}
	};

	/**
	 * Holder shared by both adapters; HistoryAdapter fills only keywordText.
	 */
	public final class ViewHolder {
		public ImageView icon;
		public TextView keywordText;
		public TextView statusText;
	}

	/**
	 * List adapter over a fixed list of history entries, one row per entry.
	 */
	public class HistoryAdapter extends BaseAdapter {
		private ArrayList<HistorySearchBean> items = new ArrayList<HistorySearchBean>();
		private LayoutInflater inflater;

		public HistoryAdapter(Context context,
							  ArrayList<HistorySearchBean> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.historysearchlist_item,
						null);
				holder.keywordText = (TextView) convertView
						.findViewById(R.id.hissearchkey);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.keywordText.setText(items.get(pos).keyword);
			// The row whose text equals the clean_search string is centred; every other row is
			// left-aligned.
			if(items.get(pos).keyword == getResources().getString(R.string.clean_search)||
			getResources().getString(R.string.clean_search).equals(items.get(pos).keyword)){
				holder.keywordText.setGravity(Gravity.CENTER);
			}else{
				holder.keywordText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
			holder.keywordText.setTextColor(getResources().getColor(
					R.color.text));
			return convertView;
		}
	}

	/**
	 * Adapter for the suggestion list; each row shows an icon by type, the name, and a marker when
	 * the book is in the local collection.
	 */
	public class AssociateAdapter extends BaseAdapter {
		private ArrayList<SearchAssociateBean> items = new ArrayList<SearchAssociateBean>();
		private LayoutInflater inflater;
		public AssociateAdapter(Context context,ArrayList<SearchAssociateBean> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			SearchAssociateBean book=items.get(pos);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.historysearchlist_item,
						null);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.seaech_associate_icon);
				holder.keywordText = (TextView) convertView
						.findViewById(R.id.hissearchkey);
				holder.statusText = (TextView) convertView.findViewById(R.id.already_in_bookshelf);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Type "3" and "2" get their own icons; every other type uses the comic icon.
			if (TextUtils.equals("3", book.type)) {
				holder.icon.setImageResource(R.drawable.search_icon_video);
			} else if (TextUtils.equals("2", book.type)) {
				holder.icon.setImageResource(R.drawable.search_icon_writer);
			} else {
				holder.icon.setImageResource(R.drawable.search_icon_comic);
			}
			holder.keywordText.setText(items.get(pos).name);
			holder.keywordText.setTextColor(getResources().getColor(
					R.color.text));
			// Queries the collection table each time a row is bound; INVISIBLE keeps the marker's
			// space so rows stay aligned.
			if (CollectionDao.existsByBigMid(dbHelper, book.id)) {
				holder.statusText.setVisibility(View.VISIBLE);
			} else {
				holder.statusText.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {	
		// Example: first visible 5 with 6 rows on screen gives 10, which equals an adapter count
		// of 10 when the footer sits at position 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when the list has stopped scrolling (idle) and the
		// last visible position equals the adapter count. With a footer view attached that
		// position is the footer itself, so the footer coming into view is what triggers paging.
		// Not while a page is still loading or without a network, so no page is skipped.
		if ((this.lastVisibleIndex == resultAdapter.getCount()) && (scrollState == SCROLL_STATE_IDLE)
				&& !loading && CommonUtils.isNetworkConnected(this)) {
			// The page number rises before the request and steps back in onRequestFailed. bbs
			// keeps growing through addAll in onResponse, so results pile up across pages.
			pageIndex += 1;
			// Cleared so searchKeyword's setText does not fire a suggestion request.
			isSearch = false;
			searchKeyword(keyword, false);
		}
	}

	@Override
	public void showProgressDialog() {
		super.showProgressDialog();
		// 对话框中的返回键交给 onKeyDown 处理
		getProgressDialog().setOnKeyListener(
				new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int keyCode,
										 KeyEvent arg2) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							return onKeyDown(keyCode, arg2);
						}
						// Keys other than back are consumed, so they do not reach the dialog.
						return true;
					}
				});
	}

	private void cancelRequests(){
		// loading is cleared before cancelling, since a cancelled request may never reach
		// onRequestComplete to clear it.
		loading =false;
		getHttpClient().cancel(this, true); 
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param token
	 */
	public void hideKeyboard(IBinder token) {
		// A null token makes this a no-op; HIDE_NOT_ALWAYS leaves a keyboard the user opened
		// explicitly on screen.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here: it closes the screen and is reported as consumed;
		// other keys go to the base class.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	/**
	 * Resizes the list area and switches between history and suggestions when the root layout
	 * reports a keyboard state change; only state values -3 and -2 are acted on, and only while
	 * canRefresh is true.
	 */
	public class KeyboardStateListener implements KeyboardListenRelativeLayout.IOnKeyboardStateChangedListener{
		public KeyboardStateListener(){ 
		}

		@Override
		public void onKeyboardStateChanged(int state) {
			switch (state)  
			{  
			case -3:  
			{
				if (canRefresh) {
					keyboadHeight = searchmain.getKeyboadH();
					// The list fills the space between its top and the keyboard; e.g. screenHeight
					// 1920, top 300, keyboard 800 gives 820.
					int listHeight = screenHeight-listLayout.getTop()-keyboadHeight;
					listLayout.getLayoutParams().height = listHeight;
					if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
						// With empty input, the history list is rebuilt and both the suggestion
						// list and the scroll view are hidden.
						buildHistoryList();
						associatelist.setVisibility(View.GONE);
						scrollView.setVisibility(View.GONE);
					} else {
						requestSuggestions(etSearch.getText().toString().trim());
					}
				}
			}
			break;  
			case -2:  
			{
				if (canRefresh) {
					// Without the keyboard, the list extends to the screen bottom and the scroll
					// view comes back when the input is empty.
					int listHeight = screenHeight-listLayout.getTop();
					listLayout.getLayoutParams().height = listHeight;
					if (TextUtils.isEmpty(etSearch.getText().toString().trim())) {
						associatelist.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
					} else {
						requestSuggestions(etSearch.getText().toString().trim());
					}
				}
			}
			break;  
			default:  
				break;  
			}  
		}  
	}

	/**
	 * The origin goes into the "fromSearch" extra that onCreate reads for its tracking event.
	 */
	public static void start3(Context context,String origin) {
		Intent intent = new Intent();
		intent.putExtra("fromSearch", origin);
		intent.setClass(context, SearchActivity.class);
		context.startActivity(intent);
	}


}
