/*
 * Shows comic search results for a typed keyword, a subject or special tag, or a set of saved
 * filters, and pages them in a ListView. When a keyword search returns nothing, it shows
 * recommendations and banner ads in their place. Startup reads the launching intent, restores
 * saved filters and first fetches a short book list (requestType 3), whose success handler then
 * starts the real search. Each request stores its kind in requestType and is guarded by the shared
 * loading flag, and onRequestSuccess branches on requestType; the banner is the exception and is
 * told apart by its request code. Filter choices live both in filterParams and in string
 * preferences under the same keys, so restoreFilters brings them back on the next launch.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookListAdapter;
import com.android.comicsisland.adapter.BookSearchRecommendItem;
import com.android.comicsisland.adapter.SearchKeywordAdapter;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.RecommendBean;
import com.android.comicsisland.bean.SearchKeyWordsBean;
import com.android.comicsisland.bean.SubjectBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.fragment.ShelfPagerAdapter;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.RadioGroupUtils;
import com.android.comicsisland.widget.MyListView;
import com.android.comicsisland.widget.TipTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultSearchActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Active filters keyed by "subject", "area", "progresstype", "sizetype" and "update".
	 * loadSearchList copies every entry into the request JSON. Choosing an option writes a
	 * preference of the same key, and deleting its chip removes the entry and clears that
	 * preference.
	 */
	private Map<String, String> filterParams = new HashMap<String, String>();
	private RelativeLayout sizeLayout, titleLayout, updateLayout;
	/**
	 * Filled by getDeviceJson from the channel and device info, then sent with the recommendation
	 * request.
	 */
	private String channelId = null, deviceId = null, macAddress = null;

	private RelativeLayout emptyLayout;
	/**
	 * 加载失败页面
	 */
	private RelativeLayout networkErrorLayout = null;
	/**
	 * 重试按钮
	 */
	private Button retryButton = null;
	/**
	 * listview
	 */
	private ListView resultListView = null;
	/**
	 * 有关键字提示的空结果页面
	 */
	private LinearLayout emptyContainer = null;
	/**
	 * 顶部关键字标题
	 */
	private TextView titleText = null;
	/**
	 * 顶部返回按钮
	 */
	private Button backButton = null;
	/**
	 * 搜索结果关键字AdApter
	 */
	private SearchKeywordAdapter keywordAdapter = null;
	/**
	 * 搜索结果漫画AdApter
	 */
	private BookListAdapter bookAdapter = null;
	/**
	 * 列表页加载更多
	 */
	private TextView footerText;
	/**
	 * 列表页进度
	 */
	private ProgressBar footerProgress;
	/**
	 * 列表页 底部布局
	 */
	private View footerView;
	/**
	 * 搜索类型
	 */
	private String searchType = null;
	/**
	 * 加载页数
	 */
	public int pageIndex = 0;
	/**
	 * 搜索的关键字
	 */
	private String keyword;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 查询类型，默认为4
	 */
	public String searchKeyType = "4";
	/**
	 * 查询记录数据库
	 */
	public DatabaseOperator database;
	/**
	 * 查询记录表
	 */
	private static final String searchHistoryTable = "SEARCH_HISTORY";

	/**
	 * 解析类型
	 */
	private int requestType = 0;
	/**
	 * 分页条数
	 */
	public int pageSize = 10;
	/**
	 * 列表显示类型
	 */
	private boolean tagFlag, loading = false;
	/**
	 * selector, 接收跳转标志
	 */
	private String selector = "", noSearchAllFlag;
	/**
	 * 反馈、更多和空结果图片
	 */
	private ImageView feedbackImage, moreImage,emptyImage;
	/**
	 * Banner list filled by showBanners; bannerLayout wraps it and is hidden whenever the banner
	 * response has no usable items.
	 */
	private MyListView bannerList;
	private LinearLayout bannerLayout;
	/**
	 * 推荐漫画和筛选条件List
	 */
	private ArrayList<RecommendBean> interestList = new ArrayList<RecommendBean>();
	/**
	 * Recommendation lists parsed in the requestType 5 branch. onClick reads them by index, so
	 * their order must match the order in which the cover slots were filled.
	 */
	private ArrayList<RecommendBean> topList = new ArrayList<RecommendBean>();
	/**
	 * filterItems holds the locally built options for the area, progress, size and update tabs,
	 * and subjects holds the server's subject list from requestType 6. Both are handed to
	 * filterAdapter.
	 */
	private ArrayList<SubjectBean> filterItems = new ArrayList<SubjectBean>();
	private ArrayList<SubjectBean> subjects = new ArrayList<SubjectBean>();
	/**
	 * 最后可见条目位置
	 */
	private int lastVisibleItem = 0;
	/**
	 * 推荐漫画封面
	 */
	private ImageView topImage1 = null, topImage2 = null, topImage3 = null,
			interestImage1 = null, interestImage2 = null, interestImage3 = null;

	private ImageView subjectIcon, areaIcon, sizeIcon, updateIcon, progressIcon;
	/**
	 * 推荐漫画名称和筛选文字
	 */
	private TextView topName1 = null, topName2 = null, topName3 = null,
			interestName1 = null, interestName2 = null, interestName3 = null,
			topTitle, subjectText, areaText, sizeText,
			updateText,progressText;
	private TipTextView topUpdate1 = null, topUpdate2 = null,
			topUpdate3 = null, interestUpdate1 = null, interestUpdate2 = null,
			interestUpdate3 = null;
	/**
	 * filterWayGroup picks the ViewPager page and is kept in step with it by filterWayListener and
	 * pageListener.
	 */
	private RadioGroup filterGroup, filterWayGroup;
	/**
	 * The five filter tab radios; the tab whose options are on show is drawn in new_text_color5.
	 */
	private RadioButton subjectRadio, areaRadio, progressRadio, sizeRadio,
			updateRadio;
	// 筛选
	private String[] areaNames, updateNames, sizeNames, progressNames;
	private LinearLayout mainLayout = null, filterBar = null;
	private RelativeLayout headerLayout = null,subjectLayout,areaLayout,progressLayout;
	/**
	 * filterPopup is dismissed on back and when the filter button is pressed; morePopup is built
	 * once by showMorePopup and reused afterwards.
	 */
	private PopupWindow filterPopup = null, morePopup = null;
	private ListView subjectListView;
	/**
	 * Shows one filter dimension at a time; its filterType decides which filterParams key it reads
	 * for highlighting and writes on a click.
	 */
	private FilterAdapter filterAdapter;
	private TextView interestTitle2 = null, checkConnectedText;
	/**
	 * 图片加载配置
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * 关闭时是否返回首页
	 */
	private boolean returnToTab = false;
	/**
	 * 收藏数量
	 */
	private int collectionCount = 0;
	private TextView moreText = null;
	/**
	 * 浏览记录
	 */
	private ArrayList<VisitBookModel> visitBookList = new ArrayList<VisitBookModel>();
	/**
	 * 请求接口返回数据
	 */
	private ArrayList<VisitBookModel> bookList = new ArrayList<VisitBookModel>();
	/**
	 * 请求接口返回数据
	 */
	private ArrayList<SearchKeyWordsBean> keywordList = new ArrayList<SearchKeyWordsBean>();
	/**
	 * 来源页面标志
	 */
	public String adSource;
	/**
	 * 过滤flag
	 */
	private int filterClickCount = 0;
	/**
	 * 过滤flag
	 */
	private int buttonClickCount = 0;
	/**
	 * 加载flag
	 */
	private int loadCount = 0;
	/**
	 * 筛选flag
	 */
	private int resetFlag = 0;
	/**
	 * 是否到底部加载完
	 */
	private boolean allLoaded = false;

	/**
	 * 广告请求码
	 */
	private final int requestCode = 100;

	/**
	 * Sets up image options and opens the database before anything reads them, then copies the
	 * intent extras into fields. initViews must run after the extras are read, because it picks
	 * the list adapter from searchType and selector. The title extra is read under the key
	 * "tittle", so callers must use that spelling.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult);

		// Each cover shows loading_bookrack while loading, for an empty URL and on failure. Covers
		// are cached in memory and on disk and decoded as RGB_565, which takes two bytes per pixel
		// instead of four.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_bookrack)
				.showImageForEmptyUri(R.drawable.loading_bookrack)
				.showImageOnFail(R.drawable.loading_bookrack).cacheInMemory(
						true).cacheOnDisc(true).bitmapConfig(
						Bitmap.Config.RGB_565).build();

		database = DatabaseOperator.getInstance(ResultSearchActivity.this);
		database.open();
		initFilterArrays();
		Intent intent = getIntent();
		tagFlag = intent.getBooleanExtra("TAG", false);
		keyword = intent.getStringExtra("keyword");
		title = intent.getStringExtra("tittle");
		searchType = intent.getStringExtra("type");
		selector = intent.getStringExtra("selector");
		adSource = intent.getStringExtra("ad");
		noSearchAllFlag = intent.getStringExtra("nosearchall");
		initViews();
		// 加载tag筛选条件
		loadInitialData();
		// 标题文字
		// 筛选
		String subject = filterParams.get("subject");
		// The title block runs after loadInitialData, so filters restored from preferences are
		// already in filterParams. A "subject" selector shows the passed title. Any other selector
		// shows the saved subject_name when a subject filter is active, else the generic
		// filter_result text. With no selector, the keyword or title set in initViews stays.
		if (selector != null && !"".equals(selector)) {
			if (selector == "subject" || "subject".equals(selector)) {
				titleText.setText(title);
			} else {
				if (subject != null && !"".equals(subject)) {
					titleText.setText(getStringPref("subject_name", ""));
				} else {
					titleText.setText(getResources().getString(
							R.string.filter_result));
				}
			}
		}
	}

	@Override
	public void finish() {
		
		// When returnToTab is set, the tab screen is launched before this activity finishes.
		if (returnToTab) {
			startActivity(new Intent(ResultSearchActivity.this,
					TabSelectActivity.class));
		}
		super.finish();
	}

	/**
	 * Loads the four label arrays whose positions double as filter ids. setFilterItems uses the
	 * index as the id and setFilterItemsWithAll shifts the area ids. findFilterName and
	 * findFilterNameByType map ids back to labels, so the order of these arrays must not change.
	 */
	private void initFilterArrays() {
		areaNames = getResources().getStringArray(R.array.filtrate_area);
		progressNames = getResources()
				.getStringArray(R.array.filtrate_progress);
		sizeNames = getResources().getStringArray(R.array.filtrate_size);
		updateNames = getResources().getStringArray(R.array.filtrate_update);

	}

	/**
	 * 第一步 恢复筛选条件并加载数据
	 */
	private void loadInitialData() {
		// With a network, both the "subject" and "button" selectors restore saved filters and then
		// fetch through loadVisitBooks, and any other non-empty selector loads nothing. A null or
		// empty selector first records the keyword in history, which also ends in loadVisitBooks.
		// Offline, only the error layout is shown. The retry button calls this again; repeating it
		// just overwrites the same filterParams keys.
		if (CommonUtils.isNetworkAvailable(ResultSearchActivity.this)) {
			if (selector != null && !"".equals(selector)) {
				if (selector == "subject" || selector.equals("subject")) {
					restoreFilters();
					loadVisitBooks(false);
				} else if (selector == "button" || selector.equals("button")) {
					restoreFilters();
					loadVisitBooks(false);
				}
			} else {
				recordSearchHistory();
			}

		} else {
			networkErrorLayout.setVisibility(View.VISIBLE);
			emptyContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * ViewPager
	 */
	private ViewPager viewPager;
	private ShelfPagerAdapter pagerAdapter;
	public List<Fragment> fragments = new ArrayList<>();

	/**
	 * 初始化view
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		// Both the empty image and the more image are looked up first because the feature check
		// further down changes them.
		emptyImage = (ImageView) findViewById(R.id.image);
		moreImage = (ImageView) findViewById(R.id.more);
		moreImage.setOnClickListener(this);

		// The pager and its adapter are set up before filterWayGroup.check below. That check fires
		// filterWayListener, which calls viewPager.setCurrentItem, so the pager must already
		// exist.
		viewPager = (ViewPager) findViewById(R.id.serachresult_viewPager);
		viewPager.setOnPageChangeListener(pageListener);
		pagerAdapter = new ShelfPagerAdapter(getSupportFragmentManager(),
				viewPager, fragments);
		viewPager.setAdapter(pagerAdapter);
		
		filterWayGroup = (RadioGroup) findViewById(R.id.serachresult_filterWay);
		filterWayGroup.setOnCheckedChangeListener(filterWayListener);
		filterWayGroup.check(R.id.serachresult_filterWay_comoon);

		bannerList = (MyListView) findViewById(R.id.listview);
		bannerLayout = (LinearLayout) findViewById(R.id.reLayout);

		// Cover slots are sized from the screen width on a 118 by 153 shape. With screenWidth 720
		// the width is 720*118/480 = 177, and the height is 177*153/118 = 229 after integer
		// division.
		int interest1Width = screenWidth * 118 / 480;// 118,153//延边顶部数据的大小
		int interest1_H = interest1Width * 153 / 118;

		int move = (screenWidth - interest1Width * 3) / 4;

		System.out.println("interest1_H" + interest1_H);
		RelativeLayout.LayoutParams leftparams = new RelativeLayout.LayoutParams(interest1Width, interest1_H);
		

		feedbackImage = (ImageView) findViewById(R.id.text_msg);
		feedbackImage.setOnClickListener(this);

		interestImage1 = (ImageView) findViewById(R.id.img_interest_1);
		interestImage2 = (ImageView) findViewById(R.id.img_interest_2);
		interestImage3 = (ImageView) findViewById(R.id.img_interest_3);
		interestUpdate1 = (TipTextView) findViewById(R.id.text_update1);
		interestUpdate2 = (TipTextView) findViewById(R.id.text_update2);
		interestUpdate3 = (TipTextView) findViewById(R.id.text_update3);
		// One LayoutParams object is changed and applied to all three interest covers, so they
		// share one size.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) interestImage1
				.getLayoutParams();

		params.height = interest1_H;
		params.width = interest1Width;
		interestImage1.setLayoutParams(params);
		interestImage2.setLayoutParams(params);
		interestImage3.setLayoutParams(params);

		topImage1 = (ImageView) findViewById(R.id.img_top_1);
		topImage2 = (ImageView) findViewById(R.id.img_top_2);
		topImage3 = (ImageView) findViewById(R.id.img_top_3);
		topUpdate1 = (TipTextView) findViewById(R.id.text_update_1);
		topUpdate2 = (TipTextView) findViewById(R.id.text_update_2);
		topUpdate3 = (TipTextView) findViewById(R.id.text_update_3);
		RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topImage1.getLayoutParams();
		topParams.height = interest1_H;
		topParams.width = interest1Width;
		// The top covers are given params, the same object already sized for the interest covers,
		// so all six covers end up with the same width and height.
		topImage1.setLayoutParams(params);
		topImage2.setLayoutParams(params);
		topImage3.setLayoutParams(params);

		emptyLayout = (RelativeLayout) findViewById(R.id.layout_empty);
		
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

		mainLayout = (LinearLayout) findViewById(R.id.mainbg);
		interestTitle2 = (TextView) findViewById(R.id.text_interest);
		topTitle = (TextView) findViewById(R.id.text_top);
		// When the "gbqwss" feature is off, the empty page shows the feedback picture, the more
		// button is hidden and the message button shows btn_search_feedback. When it is on, the
		// more button shows unless the intent passed "nosearchall". OutOfMemoryError from decoding
		// is caught, so a failed image does not end the screen.
		if (!isFeatureEnabled("gbqwss")) {
			try {
				emptyImage.setImageResource(R.drawable.search_no_book_feed_back);
				moreImage.setVisibility(View.GONE);
				feedbackImage.setImageResource(R.drawable.btn_search_feedback);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		} else if (TextUtils.equals("nosearchall", noSearchAllFlag)) {
			moreImage.setVisibility(View.GONE);
		} else {
			moreImage.setVisibility(View.VISIBLE);
		}
		// 加载失败
		networkErrorLayout = (RelativeLayout) findViewById(R.id.layout2);
		retryButton = (Button) findViewById(R.id.repeat);
		retryButton.setOnClickListener(this);
		checkConnectedText = (TextView) findViewById(R.id.checkConnected);
		// Colours characters 5 to 8 of check_connected with color_4076D0, since the end index 9 is
		// exclusive. The string must be at least 9 characters long or setSpan throws. Tapping the
		// text opens the network settings.
		SpannableStringBuilder style = new SpannableStringBuilder(getString(R.string.check_connected));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4076D0)), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		checkConnectedText.setText(style);
		checkConnectedText.setOnClickListener(this);

		interestImage1.setOnClickListener(this);
		interestImage2.setOnClickListener(this);
		interestImage3.setOnClickListener(this);
		topImage1.setOnClickListener(this);
		topImage2.setOnClickListener(this);
		topImage3.setOnClickListener(this);
		interestName1 = (TextView) findViewById(R.id.name_interest_1);
		interestName2 = (TextView) findViewById(R.id.name_interest_2);
		interestName3 = (TextView) findViewById(R.id.name_interest_3);
		topName1 = (TextView) findViewById(R.id.name_top_1);
		topName2 = (TextView) findViewById(R.id.name_top_2);
		topName3 = (TextView) findViewById(R.id.name_top_3);
		// 搜索结果
		resultListView = (ListView) findViewById(R.id.listView1);
		titleText = (TextView) findViewById(R.id.result_title);
		if (title == null || title.equals("")) {
			titleText.setText(keyword);
		} else {
			titleText.setText(title);
		}
		backButton = (Button) findViewById(R.id.search_back);
		backButton.setOnClickListener(this);
		// 搜索的空view

		emptyContainer = (LinearLayout) findViewById(R.id.emptynum);

		// The footer is added before setAdapter, as older ListView versions require. Its list
		// position equals the adapter's item count, which onScrollStateChanged uses to detect the
		// bottom of the list.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.sort_list_footer_view, null);
		footerText = (TextView) footerView.findViewById(R.id.tvMoreCategory);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.progBar);
		resultListView.addFooterView(footerView);

		// Book results (searchType "1" or "2", or any selector) use BookListAdapter over bookList,
		// and typed keyword searches use SearchKeywordAdapter over keywordList. Only the chosen
		// adapter is created. The same test is repeated in the item click listener, in
		// onScrollStateChanged and in the requestType 3 branch, and every copy must agree with
		// this one.
		if ((searchType != null && (searchType.equals("1") || searchType.equals("2")))
				|| (selector != null && !"".equals(selector))) {
			bookAdapter = new BookListAdapter(this, displayOptions, imageLoader, tagFlag);
			resultListView.setAdapter(bookAdapter);
		} else {
			keywordAdapter = new SearchKeywordAdapter(this, displayOptions,
					imageLoader);
			resultListView.setAdapter(keywordAdapter);
		}
		resultListView.setOnScrollListener(this);
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if ((searchType != null && (searchType.equals("1") || searchType.equals("2")))
						|| (selector != null && !"".equals(selector))) {
					// Positions at or past the list size, such as the footer row, are ignored. A
					// keyword entry with a non-empty updateepisode opens BookDetailActivity;
					// otherwise its id goes to AnimeDetailActivity as "videoid".
					if (position < bookList.size()
							&& bookList.get(position).bigbook_id != null) {
						Intent in = new Intent(ResultSearchActivity.this,
								BookDetailActivity.class);
						in.putExtra("bigBookId", bookList.get(position).bigbook_id);
						startActivity(in);
					}
				} else {
					if (position < keywordList.size()
							&& keywordList.get(position).id != null) {
						if (CommonUtils.isNotEmpty(keywordList.get(
								position).updateepisode)) {
							Intent in = new Intent(ResultSearchActivity.this,
									BookDetailActivity.class);
							in.putExtra("bigBookId", keywordList.get(position).id);
							startActivity(in);
						} else {
							Intent in = new Intent(ResultSearchActivity.this,
									AnimeDetailActivity.class);
							in.putExtra("videoid", keywordList.get(position).id);
							startActivity(in);
						}
					}

				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 第二步 if 历史记录 查询后台
	 */
	public void recordSearchHistory() {
		// Drops earlier keyword results and restarts paging at 0. A history row is written only
		// for a typed search (non-empty keyword and no title), and only once per keyword, because
		// the query finds an existing row and skips the insert. Failures are only logged, the
		// cursor is closed in finally, and the fetch at the end runs either way.
		keywordList.clear();
		// 没有选择类型进入时 清零页数
		pageIndex = 0;
		// 点击搜索后查询类型
		if ((keyword != "") && (!"".equals(keyword))
				&& (title == null || "".equals(title))) {
			String searchhistory = "select keyword from " + searchHistoryTable
					+ " where keyword=?";
			// 查询搜索历史记录
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(searchhistory, new String[] { String.valueOf(keyword) });
				if (cursor.getCount() == 0) {
					ContentValues values = new ContentValues();
					values.put("keyword", keyword);
					values.put("keytype", searchKeyType);
					values.put("searchtime", CommonUtils.formatDate(new Date()));
					database.insertRow(searchHistoryTable, values);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		loadVisitBooks(false);
	}

	/**
	 * 筛选搜索列表
	 */
	private void loadSearchList(boolean showPb) {
		// pageno is pageIndex + 1 because the server counts pages from 1; the int addition happens
		// before the string concatenation, so pageIndex 0 sends "1". With the "subject" selector
		// the keyword is the only filter; otherwise every filterParams entry is copied into the
		// JSON.
		if (CommonUtils.isNetworkAvailable(ResultSearchActivity.this)) {
			extraParams.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("apptype", 6);
				object.put("channel", ChannelUtil.getChannel(this));
				object.put("appversionno", AppUtils
						.getVersionName(this));

				object.put("pageno", pageIndex + 1 + "");
				object.put("pagesize", pageSize + "");
				if (selector == "subject" || "subject".equals(selector)) {
					object.put("subject", keyword);
				} else {
					Set<String> ks = filterParams.keySet();
					for (String key : ks) {
						object.put(key, filterParams.get(key));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The request is skipped while another is in flight. onScrollStateChanged only
			// advances pageIndex when loading is false, so a skipped call here does not lose a
			// page. requestType 7 tells onRequestSuccess to append to bookList, or to replace it
			// when resetFlag is 1.
			if (!loading) {
				loading = true;
				requestType = 7;
				try {
					requestWithUserToken(ApiUrls.API_BASE_URL
							+ ApiUrls.COMICS_FILTER_LIST_V2_PATH, object.toString(),
							showPb, -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(ResultSearchActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从服务器获取搜索结果
	 * 
	 * @param keyword
	 * @param showPb
	 */
	public void loadSubjectPage(String keyword, boolean showPb) {
		// searchType "1" sends the keyword as subject with sort "0", and "2" sends it as special
		// with sort "4"; the requestType 4 branch handles both answers. Any other type is a name
		// search using searchKeyType, handled by the requestType 2 branch.
		if (CommonUtils.isNetworkAvailable(ResultSearchActivity.this)) {
			if (searchType != null
					&& (searchType.equals("1") || searchType.equals("2"))) {
				extraParams.clear();
				JSONObject object = new JSONObject();
				try {
					object.put("apptype", 6);
					object.put("channel", ChannelUtil.getChannel(this));
					object.put("appversionno", AppUtils
							.getVersionName(this));

					object.put("pageno", pageIndex + 1 + "");
					object.put("pagesize", pageSize + "");
					if (searchType.equals("1")) {
						// subject
						object.put("sort", "0");
						object.put("subject", keyword);
					} else {
						// special
						object.put("sort", "4");
						object.put("special", keyword);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (!loading) {
					loading = true;
					requestType = 4;
					try {
						requestWithUserToken(ApiUrls.API_BASE_URL
								+ ApiUrls.COMICS_FILTER_LIST_V2_PATH,
								object.toString(), showPb, -1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				extraParams.clear();
				putExtraParam("name", keyword);
				putExtraParam("type", searchKeyType);
				putExtraParam("pageno", pageIndex + 1 + "");
				putExtraParam("pagesize", pageSize + "");
				putExtraParam("version", "2");
				if (!loading) {
					loading = true;
					requestType = 2;
					sendRequestWithToken(ApiUrls.API_BASE_URL
							+ ApiUrls.SEARCH_BOOK_AUTHOR_PATH, showPb, -1);
				}
			}

		} else {
			Toast.makeText(ResultSearchActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 从服务器读取本人浏览记录的
	 * 
	 * @param showPb
	 */
	public void loadVisitBooks(boolean showPb) {
		// Always asks for page 1 of 10 books with sort "0", whatever pageIndex holds. Its
		// requestType 3 handler gives the books to the active adapter and then starts the real
		// search, so this is the first request on every load path.
		if (CommonUtils.isNetworkAvailable(ResultSearchActivity.this)) {
			extraParams.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("sort", "0");
				object.put("pageno", "1");
				object.put("pagesize", "10");
				object.put("apptype", 6);
				object.put("channel", ChannelUtil.getChannel(this));
				object.put("appversionno", AppUtils
						.getVersionName(this));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!loading) {
				loading = true;
				requestType = 3;
				requestWithUserToken(ApiUrls.API_BASE_URL
						+ ApiUrls.COMICS_FILTER_LIST_V2_PATH, object.toString(),
						showPb, -1);
			}
		} else {
			Toast.makeText(ResultSearchActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the subject list for the filter tabs with a GET. The requestType 6 branch handles
	 * the answer, filling subjects and the filter chips.
	 */
	public void loadSubjects(boolean showPb) {
		if (CommonUtils.isNetworkAvailable(ResultSearchActivity.this)) {
			extraParams.clear();
			if (!loading) {
				loading = true;
				requestType = 6;
				sendGetRequest(ApiUrls.API_BASE_URL
						+ ApiUrls.SORT_TYPE_LIST_PATH, showPb,
						ResultSearchActivity.this, -1);
			}
		} else {
			Toast.makeText(ResultSearchActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Always clears loading so later requests can go out. Only list and recommendation requests
	 * (types 2, 3, 4, 5 and 7) show the error layout; a failed subject list (6) or feedback post
	 * (8) stays silent.
	 */
	@Override
	protected void onRequestFailed(Throwable error, String content, int code,
			String status) {
		super.onRequestFailed(error, content, code, status);
		loading = false;
		if (requestType == 2 || requestType == 3 || requestType == 4
				|| requestType == 5 || requestType == 7) {
			setErrorVisible(true);
		}
	}

	private void setErrorVisible(boolean visible) {
		if (visible) {
			networkErrorLayout.setVisibility(View.VISIBLE);
		} else {
			networkErrorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置广告
	 */
	private void loadBanner() {
		// Sends requestCode 100 instead of -1, and that code is how onRequestSuccess routes the
		// answer to showBanners without using requestType. The loading flag is not checked, so
		// this can run alongside the recommendation request.
		if (CommonUtils.isNetworkAvailable(this)) {
			extraParams.clear();
			extraParams.put("adgroupid", "104");
			extraParams.put("platformtype", String.valueOf(getAppType()));
			extraParams.put("maxtargetmethod", "99");
			sendRequest(ApiUrls.API_BASE_URL + ApiUrls.GET_PROAD_PATH, true,
					requestCode);
		}
	}


	/**
	 * Hides bannerLayout when the code is not "200", when info is empty, or when info parses to no
	 * items. Otherwise it builds a new adapter, routes clicks by position to handleBannerClick,
	 * then adds the items. Parse errors are only logged, which leaves the layout as it was.
	 */
	private void showBanners(String result) {
		try {
			String code = CommonUtils.getJsonValue(result, "code");
			if (("200").equals(code)) {
				String info = CommonUtils.getJsonValue(result, "info");
				if (TextUtils.isEmpty(info)) {
					bannerLayout.setVisibility(View.GONE);
				} else {
					Type type = new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType();
					List<BookShopBannerBean> bannerList2 = JsonUtils2.fromJson(info, type);
					if (bannerList2 == null || bannerList2.isEmpty()) {
						bannerLayout.setVisibility(View.GONE);
					} else {
						final BookSearchRecommendItem bannerAdapter = new BookSearchRecommendItem(displayOptions);
						bannerList.setAdapter(bannerAdapter);
						bannerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								handleBannerClick(ResultSearchActivity.this, bannerAdapter.getItem(position), null);
							}
						});
						bannerAdapter.addList(bannerList2);
					}
				}
			} else {
				bannerLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the error layout first, so any success clears an earlier failure. After the banner
	 * check, the body is read according to requestType, the kind of the last request sent, not
	 * according to reqCode. A non-"200" code shows a retry toast and clears loading. Branches 2 to
	 * 7 release loading when they finish or pass it to the next request they start. Exceptions are
	 * only logged.
	 */
	@Override
	@SuppressLint("ShowToast")
	protected void onRequestSuccess(String response, int reqCode) {
		super.onRequestSuccess(response, reqCode);
		setErrorVisible(false);
		
		if (reqCode == requestCode) {
			showBanners(response);
			return;
		}
		if (response == null) {
			showToast("Please try again later.", Toast.LENGTH_SHORT);
		}
		try {
			if (("200").equals(CommonUtils.getJsonValue(response, "code"))) {
				// info longer than 2 characters means a non-empty JSON array; "[]" has length 2
				// and goes to the empty branch. Each page is appended to keywordList, and the
				// adapter gets the whole list plus this page's size as text.
				if (requestType == 2) {
					String info = CommonUtils.getJsonValue(response, "info");
					if (info == null) {
						loading = false;
						return;
					}

					if (networkErrorLayout.getVisibility() == View.VISIBLE) {
						networkErrorLayout.setVisibility(View.GONE);
					}
					if (info.length() > 2) {

						Type type = new TypeToken<ArrayList<SearchKeyWordsBean>>() {
							}.getType();
						ArrayList<SearchKeyWordsBean> keywordPage = (ArrayList<SearchKeyWordsBean>) new Gson().fromJson(info, type);
						keywordList.addAll(keywordPage);
						keywordAdapter.setKeywords(keywordList, keywordPage.size() + "");
						if (keywordPage == null
								|| keywordPage.size() == 0) {

							footerProgress.setVisibility(View.GONE);
							// With "gbqwss" off, the footer just reads load_all. With it on, the
							// footer becomes a link that opens the web search activity with the
							// keyword as "title".
							if (!isFeatureEnabled("gbqwss")) {
								footerText.setText(getResources().getString(R.string.load_all));
							} else {
								footerText.setText(String.format(getString(R.string.search_baidu), keyword));
								footerText.setTextColor(Color.parseColor("#639dbb"));
								footerText.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent(ResultSearchActivity.this, WebViewBaiduSearchActivity.class);
										i.putExtra("title", keyword);
										startActivity(i);
									}
								});
							}
							allLoaded = true;

						} else if (keywordPage != null
								&& keywordPage.size() != 0) {
							// The first item's isfull decides paging. "1" means there are no more
							// pages, so the footer shows the end state and allLoaded stops further
							// scroll loads; any other value keeps the loading footer.
							if (!("1").equals(keywordPage.get(0).isfull) || keywordPage.get(0).isfull == null) {
								// 显示加载中
								footerProgress.setVisibility(View.VISIBLE);
								footerText.setText(getResources().getString(R.string.loading));

							} else {
								// 显示全部加载完成
								footerProgress.setVisibility(View.GONE);
								if (!isFeatureEnabled("gbqwss")) {
									footerText.setText(getResources().getString(R.string.load_all));
								} else {
									footerText.setText(String.format(getString(R.string.search_baidu), keyword));
									footerText.setTextColor(Color.parseColor("#639dbb"));
									footerText.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent i = new Intent(ResultSearchActivity.this, WebViewBaiduSearchActivity.class);
											i.putExtra("title", keyword);
											startActivity(i);
										}
									});
								}
								allLoaded = true;
							}
						}
						loading = false;
					} else {
						// 返回为空的情况
						if (keywordList.size() == 0) {
							// 如果返回长度是空的，第一次没结果显示nodata第二次显示加载到底了
							resultListView.setVisibility(View.GONE);
							emptyContainer.setVisibility(View.VISIBLE);
							loading = false;
							// 拿到device json
							JSONObject deviceJson = getDeviceJson();

							if (CommonUtils.isNetworkAvailable(ResultSearchActivity.this)) {
								if (!loading) {
									loading = true;
									requestType = 5;
									postJsonRequest(ApiUrls.API_BASE_URL + ApiUrls.RECOMMEND_BOOKS_PATH, deviceJson, true, -1);
								}
								loadBanner();
							}
						} else {
							// 结束显示为全部加载完成
							footerProgress.setVisibility(View.GONE);
							footerText.setText(getResources().getString(R.string.load_all));
							allLoaded = true;
							loading = false;
						}
					}
					keywordAdapter.notifyDataSetChanged();

				} else if (requestType == 3) {
					// 向服务器请求浏览加入书架过的漫画
					try {
						String comicsreslut = CommonUtils.getJsonValue(
								response, "info");
						String comicsList = CommonUtils.getJsonValue(
								comicsreslut, "comicsList");
						Type type = new TypeToken<ArrayList<VisitBookModel>>() {
							}.getType();
						ArrayList<VisitBookModel> visitBookList_temp = (ArrayList<VisitBookModel>) new Gson().fromJson(comicsList, type);
						if (visitBookList_temp != null
								&& visitBookList_temp.size() > 0) {
							// 成功获取，追加数据并更新

							// 添加分页的数据到数组中
							visitBookList.addAll(visitBookList_temp);

							// 更新adapter
							if ((searchType != null && (searchType.equals("1") || searchType.equals("2")))
									|| (selector != null && !"".equals(selector))) {
								bookAdapter.setVisitBooks(visitBookList);
							} else {
								keywordAdapter.setBookIds(visitBookList);
							}
							loading = false;
						}

					} catch (Exception e) {
						e.printStackTrace();
						loading = false;
					}
					loading = false;
					if (selector != null && !"".equals(selector)) {
						loadSearchList(false);
					} else {
						loadSubjectPage(keyword, false);
					}

				} else if (requestType == 4) {
					// When this page and bookList are both empty, the empty container replaces the
					// list. Otherwise a page shorter than pageSize marks the end: 7 books with
					// pageSize 10 shows load_all and sets allLoaded, while exactly 10 keeps the
					// loading footer.
					String comicsreslut = CommonUtils.getJsonValue(
							response, "info");
					String comicsList = CommonUtils.getJsonValue(
							comicsreslut, "comicsList");
					Type type = new TypeToken<ArrayList<VisitBookModel>>() {
						}.getType();

					Gson gson = new Gson();
					ArrayList<VisitBookModel> visitBookList_temp = new ArrayList<VisitBookModel>();
					try {
						visitBookList_temp = (ArrayList<VisitBookModel>) gson
								.fromJson(comicsList, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if ((visitBookList_temp == null || visitBookList_temp
							.size() == 0)
							&& (bookList == null || bookList.size() == 0)) {

						resultListView.setVisibility(View.GONE);
						emptyContainer.setVisibility(View.VISIBLE);
					} else {
						if (networkErrorLayout.getVisibility() == View.VISIBLE) {
							networkErrorLayout.setVisibility(View.GONE);
							resultListView.setVisibility(View.VISIBLE);
						}
						if (visitBookList_temp.size() < pageSize) {
							// 结束显示为全部加载完成
							footerProgress.setVisibility(View.GONE);
							footerText.setText(getResources().getString(
									R.string.load_all));
							allLoaded = true;
						} else {
							// 显示加载中
							footerProgress.setVisibility(View.VISIBLE);
							footerText.setText(getResources().getString(
									R.string.loading));
						}
						bookList.addAll(visitBookList_temp);
						bookAdapter.setBooks(bookList);
						bookAdapter.notifyDataSetChanged();

					}
					loading = false;

				} else if (requestType == 5) {

					// 拿到推荐的漫画
					String info = CommonUtils.getJsonValue(response, "info");
					// info holds subjectBigBooks and topBigBooks. A value of 2 characters or
					// fewer, such as "[]", is treated as absent.
					String recommend = CommonUtils.getJsonValue(info, "subjectBigBooks");
					String top = CommonUtils.getJsonValue(info, "topBigBooks");

					if (recommend != null && !"".equals(recommend)
							&& recommend.length() > 2) {
						Type type = new TypeToken<ArrayList<RecommendBean>>() {
							}.getType();

						Gson gson = new Gson();
						interestList.clear();
						interestList = (ArrayList<RecommendBean>) gson
								.fromJson(recommend, type);
						for (int j = 0; j < interestList.size(); j++) {
							RecommendBean recommendBean = interestList
									.get(j);
							// Interest slots are filled from subjectBigBooks only when the user
							// has collected books; collectionCount comes from getDeviceJson. Items
							// after index 2 are ignored.
							if (collectionCount != 0) {
								switch (j) {
								case 0:
									// 加载保存在本地内存的图片
									try {
										imageLoader.displayImage(recommendBean.getCoverurl(), interestImage1, displayOptions,null);
									} catch (OutOfMemoryError e1) {
										e1.printStackTrace();
									}
									interestName1.setText(recommendBean
											.getBigbook_name());
									break;
								case 1:
									// 加载保存在本地内存的图片
									try {
										imageLoader.displayImage(recommendBean
												.getCoverurl(), interestImage2,
												displayOptions, null);
									} catch (OutOfMemoryError e1) {
										e1.printStackTrace();
									}
									interestName2.setText(recommendBean
											.getBigbook_name());
									break;
								case 2:
									// 加载保存在本地内存的图片
									try {
										imageLoader.displayImage(recommendBean
												.getCoverurl(), interestImage3,
												displayOptions, null);
									} catch (OutOfMemoryError e1) {
										e1.printStackTrace();
									}
									interestName3.setText(recommendBean
											.getBigbook_name());
									break;

								}
							}
						}
					}

					if (top != null && !"".equals(top) && top.length() > 2) {
						Type type = new TypeToken<ArrayList<RecommendBean>>() {
							}.getType();

						Gson gson = new Gson();
						topList.clear();
						topList = (ArrayList<RecommendBean>) gson.fromJson(
								top, type);
						for (int i2 = 0; i2 < topList.size(); i2++) {
							RecommendBean recommendBean = topList.get(i2);
							switch (i2) {
							case 0:
								// 加载保存在本地内存的图片
								try {
									imageLoader.displayImage(recommendBean
											.getCoverurl(), topImage1,
											displayOptions, null);
								} catch (OutOfMemoryError e1) {
									e1.printStackTrace();
								}
								setSuperscript(topUpdate1, recommendBean);
								topName1.setText(recommendBean
										.getBigbook_name());
								break;
							case 1:
								// 加载保存在本地内存的图片
								try {
									imageLoader.displayImage(recommendBean
											.getCoverurl(), topImage2,
											displayOptions, null);
								} catch (OutOfMemoryError e1) {
									e1.printStackTrace();
								}
								setSuperscript(topUpdate2, recommendBean);
								topName2.setText(recommendBean
										.getBigbook_name());
								break;
							case 2:
								// 加载保存在本地内存的图片
								try {
									imageLoader.displayImage(recommendBean
											.getCoverurl(), topImage3,
											displayOptions, null);
								} catch (OutOfMemoryError e1) {
									e1.printStackTrace();
								}
								setSuperscript(topUpdate3, recommendBean);
								topName3.setText(recommendBean
										.getBigbook_name());
								break;

							}

							// With no collected books, topBigBooks items 3 to 5 fill the interest
							// slots and the top heading switches to the interset string. The
							// img_interest cases in onClick follow the same two mappings: with 6
							// top items and collectionCount 0, item 4 appears in interestImage2
							// and opens from it.
							if (collectionCount == 0) {
								topTitle.setText(getResources().getString(
										R.string.interset));
								switch (i2) {
								case 3:
									imageLoader.displayImage(recommendBean
											.getCoverurl(), interestImage1,
											displayOptions, null);
									interestName1.setText(recommendBean
											.getBigbook_name());
									setSuperscript(interestUpdate1, recommendBean);
									break;
								case 4:
									imageLoader.displayImage(recommendBean
											.getCoverurl(), interestImage2,
											displayOptions, null);
									interestName2.setText(recommendBean
											.getBigbook_name());
									setSuperscript(interestUpdate2, recommendBean);
									break;
								case 5:
									imageLoader.displayImage(recommendBean
											.getCoverurl(), interestImage3,
											displayOptions, null);
									interestName3.setText(recommendBean
											.getBigbook_name());
									setSuperscript(interestUpdate3, recommendBean);
									break;

								}

							}

						}
					} else {

						// The retry toast appears only when topBigBooks is missing; a missing
						// subjectBigBooks alone shows nothing.
						showToast("Please try again later.",
								Toast.LENGTH_SHORT);
					}
					loading = false;

				} else if (requestType == 6) {

					// Replaces subjects with the server list. It then opens the first dimension
					// that has an entry in filterParams, checked in the order subject, area,
					// progress, size, update, and falls back to the subject options.
					String info_temp = CommonUtils.getJsonValue(response, "info");
					String subjectList = CommonUtils.getJsonValue(info_temp,
							"subjectList");
					Type type = new TypeToken<ArrayList<SubjectBean>>() {
						}.getType();
					Gson gson = new Gson();
					ArrayList<SubjectBean> items = (ArrayList<SubjectBean>) gson
							.fromJson(subjectList, type);
					if (items != null && items.size() > 0) {
						subjects.clear();
						subjects.addAll(items);

						String subject = filterParams.get("subject");
						String area = filterParams.get("area");
						String progress = filterParams.get("progresstype");
						String size = filterParams.get("sizetype");
						String update = filterParams.get("update");

						if (subject != null && !"".equals("subject")) {
							filterAdapter.setItems(subjects, 1);
							subjectRadio.setChecked(true);
							subjectRadio.setTextColor(getResources().getColor(R.color.new_text_color5));
						} else if (area != null && !"".equals("area")) {
							setFilterItemsWithAll(areaNames, 2);
							areaRadio.setChecked(true);
							areaRadio.setTextColor(getResources().getColor(R.color.new_text_color5));
						} else if (progress != null
								&& !"".equals("progresstype")) {
							setFilterItems(progressNames, 3);
							progressRadio.setChecked(true);
							progressRadio.setTextColor(getResources().getColor(R.color.new_text_color5));
						} else if (size != null && !"".equals("sizetype")) {
							setFilterItems(sizeNames, 4);
							sizeRadio.setChecked(true);
							sizeRadio.setTextColor(getResources().getColor(R.color.new_text_color5));
						} else if (update != null && !"".equals("update")) {
							setFilterItems(updateNames, 5);
							updateRadio.setChecked(true);
							updateRadio.setTextColor(getResources().getColor(R.color.new_text_color5));
						} else {
							filterAdapter.setItems(subjects, 1);
							subjectRadio.setTextColor(getResources().getColor(R.color.new_text_color5));
						}

						filterAdapter.notifyDataSetChanged();

						// Shows a chip for each filter whose id maps to a non-empty label.
						// Subjects are matched by id through findSubjectName, area through
						// findFilterNameByType, and the rest by array index.
						Set<String> ks = filterParams.keySet();
						for (String key : ks) {
							String values = filterParams.get(key);
							if (key == "subject" || key.equals("subject")) {
								String SubjectName = findSubjectName(values);
								if (SubjectName != null
										&& !"".equals(SubjectName)) {

									subjectLayout.setVisibility(View.VISIBLE);
									subjectText.setText(SubjectName);
								}
							} else if (key == "area" || key.equals("area")) {
								String AreaName = findFilterNameByType(values,
										areaNames);
								if (AreaName != null && !"".equals(AreaName)) {

									areaLayout.setVisibility(View.VISIBLE);
									areaText.setText(AreaName);
								}
							} else if (key == "progresstype"
									|| key.equals("progresstype")) {
								String ProgressName = findFilterName(values,
										progressNames);
								if (ProgressName != null
										&& !"".equals(ProgressName)) {

									progressLayout.setVisibility(View.VISIBLE);
									progressText.setText(ProgressName);
								}
							} else if (key == "sizetype"
									|| key.equals("sizetype")) {

								String SizeName = findFilterName(values,
										sizeNames);
								if (SizeName != null && !"".equals(SizeName)) {

									sizeLayout.setVisibility(View.VISIBLE);
									sizeText.setText(SizeName);
								}
							} else if (key == "update" || key.equals("update")) {

								String UpdateName = findFilterName(values,
										updateNames);
								if (UpdateName != null && !"".equals(UpdateName)) {

									updateLayout.setVisibility(View.VISIBLE);
									updateText.setText(UpdateName);
								}
							}

						}

						loading = false;
					} else {
						showToast("Please try again later.",
								Toast.LENGTH_SHORT);
						loading = false;
					}

				} else if (requestType == 7) {
					// resetFlag 1, set whenever a filter changes, makes this response replace
					// bookList instead of appending to it. Afterwards the list scrolls back to the
					// top and the flag is cleared. An empty result shows emptyLayout rather than
					// the emptyContainer used by the other searches.
					String comicsreslut = CommonUtils.getJsonValue(
							response, "info");
					String comicsList = CommonUtils.getJsonValue(
							comicsreslut, "comicsList");
					Type type = new TypeToken<ArrayList<VisitBookModel>>() {
						}.getType();

					Gson gson = new Gson();
					ArrayList<VisitBookModel> visitBookList_temp = new ArrayList<VisitBookModel>();
					try {
						visitBookList_temp = (ArrayList<VisitBookModel>) gson
								.fromJson(comicsList, type);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (networkErrorLayout.getVisibility() == View.VISIBLE) {
						networkErrorLayout.setVisibility(View.GONE);
					}
					if (resetFlag == 1) {
						bookList.clear();
					}
					if ((visitBookList_temp == null || visitBookList_temp
							.size() == 0)
							&& (bookList == null || bookList.size() == 0)) {
						resultListView.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.VISIBLE);
					} else {
						// 显示列表还有加载中标志
						if (resultListView.getVisibility() == View.GONE) {
							resultListView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
						}
						if (visitBookList_temp.size() < pageSize) {
							// 结束显示为全部加载完成
							footerProgress.setVisibility(View.GONE);
							footerText.setText(getResources().getString(
									R.string.load_all));
							allLoaded = true;
						} else {
							// 显示加载中
							footerProgress.setVisibility(View.VISIBLE);
							footerText.setText(getResources().getString(
									R.string.loading));
						}
						bookList.addAll(visitBookList_temp);
						bookAdapter.setBooks(bookList);
						bookAdapter.notifyDataSetChanged();
						if (resetFlag == 1) {
							resultListView.setSelection(0);
							resultListView.setSelected(true);
							resetFlag = 0;
						}

					}
					loading = false;

					// buttonClickCount goes from 0 to 1 only after the first successful filter
					// load under the "button" selector.
					if (buttonClickCount == 0
							&& (selector == "button" || "button"
									.equals(selector))) {
						buttonClickCount++;
					}

				} else if (requestType == 8) {
					showTopToast(getString(R.string.submit_succ));
				}

			} else {
				showToast("Please try again later.", Toast.LENGTH_SHORT);
				loading = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the bean's superscript on the badge, or hides the badge with INVISIBLE so the layout
	 * keeps its space.
	 */
	private void setSuperscript(TipTextView interestUpdate1, RecommendBean bean) {
		if (!TextUtils.isEmpty(bean.superscript)) {
			interestUpdate1.setVisibility(View.VISIBLE);
			interestUpdate1.setText(bean.superscript);
		} else {
			interestUpdate1.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Scans all subjects and returns the name of the last one whose subject_id equals values. It
	 * returns "" when nothing matches or subjects is still empty.
	 */
	private String findSubjectName(String values) {
		String SubjectName = "";
		for (int i = 0; i < subjects.size(); i++) {
			if (values == subjects.get(i).subject_id
					|| values.equals(subjects.get(i).subject_id)) {
				SubjectName = subjects.get(i).subject_name;
			}
		}
		return SubjectName;
	}

	/**
	 * Returns filters[n], where n is values parsed as an integer, or "" when n falls outside the
	 * array; for example "2" with a 4-entry array gives filters[2]. A non-numeric value throws
	 * NumberFormatException, which the catch in onRequestSuccess absorbs.
	 */
	private String findFilterName(String values, String[] filters) {
		String ProgressName = "";
		for (int i = 0; i < filters.length; i++) {
			if (Integer.parseInt(values) == i) {
				ProgressName = filters[i];
			}
		}
		return ProgressName;
	}

	/**
	 * Reverses the id scheme of setFilterItemsWithAll, where label 0 carries id 5 and label i
	 * carries id i-1. So id "0" gives filters[1], "4" gives filters[5] and "5" gives filters[0],
	 * and any other id gives "". The array needs at least six entries.
	 */
	private String findFilterNameByType(String values, String[] filters) {
		String ProgressName = "";
		switch (Integer.parseInt(values)) {
		case 0:
			ProgressName = filters[1];
			break;
		case 1:
			ProgressName = filters[2];
			break;
		case 2:
			ProgressName = filters[3];
			break;
		case 3:
			ProgressName = filters[4];
			break;
		case 4:
			ProgressName = filters[5];
			break;
		case 5:
			ProgressName = filters[0];
			break;
		}
		return ProgressName;
	}

	/**
	 * Index of the last row on screen: a first visible row of 5 with 6 rows visible gives 10.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断当前状态
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// count excludes the footer, whose list position equals count, so lastVisibleItem ==
			// count means the footer is on screen. With 10 books, for example, the footer is row
			// 10.
			int count = 0;
			if ((searchType != null && (searchType.equals("1") || searchType.equals("2")))
					|| (selector != null && !"".equals(selector))) {
				count = bookAdapter.getCount();
			} else {
				count = keywordAdapter.getCount();
			}
			// Loads the next page only when the footer row is on screen after scrolling stops.
			// pageIndex advances only when no request is in flight and the network is up, so
			// repeated idle events during a load, or a scroll while offline, do not skip pages.
			if (!allLoaded && lastVisibleItem == count) {
				if (!loading && CommonUtils.isNetworkAvailable(ResultSearchActivity.this))
					pageIndex++;
				if (selector != null && !"".equals(selector)) {
					// 在此开始加载数据
					loadSearchList(false);
				} else {
					loadSubjectPage(keyword, false);
				}
			}
		}
	}

	/**
	 * Sends feedtype "2", the content and the app's versionName, which is "" if the package lookup
	 * fails. The JSON is URL-encoded as UTF-8 before posting, and nothing is sent offline.
	 * requestType 8 makes the success handler show submit_succ.
	 */
	private void submitFeedback(String content) {
		PackageManager manager = getPackageManager();
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (CommonUtils.isNetworkAvailable(ResultSearchActivity.this)) {
			extraParams.clear();
			JSONObject object = new JSONObject();
			try {
				object.put("feedtype", "2");
				object.put("content", content);
				object.put("version", version);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			requestType = 8;
			try {
				String json = URLEncoder.encode(object.toString(), "utf-8");
				postRawBody(ApiUrls.API_BASE_URL
						+ ApiUrls.ADD_FEEDBACK_PATH, json, true, -1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the popup once and reuses it after that, hiding the search row when "gbqwss" is off.
	 * Each showing dims the window to alpha 0.7, and the dismiss listener restores 1.0. A
	 * background drawable set together with outside touch lets a tap outside close it. The popup
	 * appears at the bottom of mainLayout, raised 20dp.
	 */
	private void showMorePopup() {
		if (morePopup == null) {
			View popupView = LayoutInflater.from(this).inflate(
					R.layout.popu_search_more, null);
			morePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			RelativeLayout searchBaidu = (RelativeLayout) popupView
					.findViewById(R.id.searchBaidu);
			RelativeLayout feedBack = (RelativeLayout) popupView
					.findViewById(R.id.feedBack);
			RelativeLayout cancle = (RelativeLayout) popupView
					.findViewById(R.id.cancle);
			if (!isFeatureEnabled("gbqwss")) {
				searchBaidu.setVisibility(View.GONE);
			}
			searchBaidu.setOnClickListener(this);
			feedBack.setOnClickListener(this);
			cancle.setOnClickListener(this);

			
			fixPopupWindowScroll(morePopup);
		}

		// 设置背景变暗
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);

		morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 恢复背景
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});

		morePopup.update();
		morePopup.setBackgroundDrawable(new BitmapDrawable());
		morePopup.setFocusable(true);
		morePopup.setTouchable(true);
		morePopup.setOutsideTouchable(true);
		morePopup.setAnimationStyle(R.style.mypopwindow_anim_style_bottom);
		morePopup.showAtLocation(mainLayout, Gravity.BOTTOM, 0, DensityUtils.dipToPx(this, 20.0f));

	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		// When the screen was opened with ad "MainActivity", the tab screen is started before
		// finishing.
		case R.id.search_back:
			if ("MainActivity".equals(adSource)) {
				intent = new Intent(this, TabSelectActivity.class);
				startActivity(intent);
			}
			finish();
			break;

		case R.id.more:
			showMorePopup();
			break;
		case R.id.cancle:
			if (morePopup != null) {
				morePopup.dismiss();
			}
			break;
		case R.id.searchBaidu:
			intent = new Intent(this, WebViewBaiduSearchActivity.class);
			intent.putExtra("title", keyword);
			startActivity(intent);
			if (morePopup != null) {
				morePopup.dismiss();
			}
			break;
		case R.id.feedBack:
				intent = new Intent(this, FeedBackActivity.class).putExtra("from", "search").putExtra("bigbookname", title);
				startActivity(intent);
			if (morePopup != null) {
				morePopup.dismiss();
			}
			break;


		// Each delete chip removes one filter from the view, the preferences and filterParams, and
		// hides the bar when no filters remain. It then reloads page 1 with resetFlag so the
		// answer replaces the list, and clears allLoaded so scrolling can page again. Only the
		// subject chip also resets the title.
		case R.id.item_delete_1:
		
			subjectLayout.setVisibility(View.GONE);
			putStringPref("subject", null);
			filterParams.remove("subject");
			updateFilterBar();
			filterAdapter.notifyDataSetChanged();
			resetFlag = 1;
			pageIndex = 0;
			loadSearchList(true);
			titleText.setText(getResources().getString(R.string.filter_result));
			allLoaded = false;
			break;
		case R.id.item_delete_2:
			
			areaLayout.setVisibility(View.GONE);
			putStringPref("area", null);
			filterParams.remove("area");
			updateFilterBar();
			filterAdapter.notifyDataSetChanged();
			resetFlag = 1;
			pageIndex = 0;
			loadSearchList(true);
			allLoaded = false;
			break;
		case R.id.item_delete_3:
			
			progressLayout.setVisibility(View.GONE);
			putStringPref("progresstype", null);
			filterParams.remove("progresstype");
			updateFilterBar();
			filterAdapter.notifyDataSetChanged();
			resetFlag = 1;
			pageIndex = 0;
			loadSearchList(true);
			allLoaded = false;
			break;
		case R.id.item_delete_4:
			
			sizeLayout.setVisibility(View.GONE);
			putStringPref("sizetype", null);
			filterParams.remove("sizetype");
			updateFilterBar();
			filterAdapter.notifyDataSetChanged();
			resetFlag = 1;
			pageIndex = 0;
			loadSearchList(true);
			allLoaded = false;
			break;
		case R.id.item_delete_5:
		
			updateLayout.setVisibility(View.GONE);
			putStringPref("update", null);
			filterParams.remove("update");
			updateFilterBar();
			filterAdapter.notifyDataSetChanged();
			resetFlag = 1;
			pageIndex = 0;
			loadSearchList(true);
			allLoaded = false;
			break;

		// Retry reruns the whole startup load, including the network check.
		case R.id.repeat:
			loadInitialData();
			break;

		// Interest covers open the book shown in their slot: top item 3 to 5 when collectionCount
		// is 0, subject item 0 to 2 otherwise. Size checks skip empty slots, and openBookDetail
		// also needs a non-empty id and name.
		case R.id.img_interest_1:
			if (topList.size() >= 4 && collectionCount == 0) {
				openBookDetail(topList.get(3).getBigbook_id(),topList.get(3).getBigbook_name());
			} else if (interestList.size() >= 1 && collectionCount != 0) {
				openBookDetail(interestList.get(0).getBigbook_id(),interestList.get(0).getBigbook_name());
			}
			break;
		case R.id.img_interest_2:
			if (topList.size() >= 5 && collectionCount == 0) {
				openBookDetail(topList.get(4).getBigbook_id(),topList.get(4).getBigbook_name());
			} else if (interestList.size() >= 2 && collectionCount != 0) {
				openBookDetail(interestList.get(1).getBigbook_id(),interestList.get(1).getBigbook_name());
			}
			break;
		case R.id.img_interest_3:
			if (topList.size() >= 6 && collectionCount == 0) {
				openBookDetail(topList.get(5).getBigbook_id(),topList.get(5).getBigbook_name());
			} else if (interestList.size() >= 3 && collectionCount != 0) {
				openBookDetail(interestList.get(2).getBigbook_id(),interestList.get(2).getBigbook_name());
			}
			break;
		case R.id.img_top_1:
			if (topList.size() >= 1) {
				openBookDetail(topList.get(0).getBigbook_id(),topList.get(0).getBigbook_name());
			}
			break;
		case R.id.img_top_2:
			if (topList.size() >= 2) {
				openBookDetail(topList.get(1).getBigbook_id(),topList.get(1).getBigbook_name());
			}
			break;
		case R.id.img_top_3:
			if (topList.size() >= 3) {
				openBookDetail(topList.get(2).getBigbook_id(),topList.get(2).getBigbook_name());
			}
			break;
		case R.id.btn_filter_show:
			// 默认显示分类的时候查询
			if (filterClickCount == 0 && selector == "subject"
					|| "subject".equals(selector)) {
				filterClickCount++;
				// 处理tag筛选的问题
				// 如果areaparam不为空清除，如果progressparam不为空清除，如果sizeparam不为空清除，如果updateparam不为空清除
				if (filterParams.get("area") != null && !"".equals(filterParams.get("area"))) {
					filterParams.remove("area");
					putStringPref("area", null);
				}
				if (filterParams.get("progresstype") != null && !"".equals(filterParams.get("progresstype"))) {
					filterParams.remove("progresstype");
					putStringPref("progresstype", null);
				}
				if (filterParams.get("sizetype") != null && !"".equals(filterParams.get("sizetype"))) {
					filterParams.remove("sizetype");
					putStringPref("sizetype", null);
				}
				if (filterParams.get("update") != null && !"".equals(filterParams.get("update"))) {
					filterParams.remove("update");
					putStringPref("update", null);
				}
				filterParams.put("subject", keyword);
				putStringPref("subject", keyword);
				putStringPref("subject_name", title);
			}
			selector = "button";
			if (filterPopup != null && filterPopup.isShowing()) {
				filterPopup.dismiss();
				filterPopup = null;
			}
			break;

		// With "gbqwss" off, this image opens FeedBackActivity with the title; with it on, it
		// opens the web search for the keyword.
		case R.id.text_msg:
			if (!isFeatureEnabled("gbqwss")) {
				intent = new Intent(this, FeedBackActivity.class)
						.putExtra("from", "search")
						.putExtra("bigbookname", title);
				startActivity(intent);
			} else {
				intent = new Intent(this, WebViewBaiduSearchActivity.class);
				intent.putExtra("title", keyword);
				startActivity(intent);
			}
			break;
		case R.id.checkConnected:
			NetworkSettingsUtils.openNetworkSettings(this);
			break;

		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Only the first back event (repeat count 0) is handled here. It closes the filter popup,
	 * returns to the tab screen for the "MainActivity" source, finishes and consumes the event.
	 * Every other key goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			// 返回的时候关闭弹出框
			if (filterPopup != null) {
				filterPopup.dismiss();
			}
			if ("MainActivity".equals(adSource)) {
				Intent intent = new Intent(this, TabSelectActivity.class);
				startActivity(intent);
			}
			finish();
			b = false;
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	/**
	 * Collects BIGMID from every MY_COLLECTION row into the "bigbookid" array, together with the
	 * channel id and the device id and mac from getDeviceInfoJson. It also sets collectionCount,
	 * which decides how the recommendation branch fills the cover slots, so it must run before
	 * that response arrives.
	 */
	public JSONObject getDeviceJson() {
		// 获取收藏图书id
		String CollectionString = "select BIGMID from MY_COLLECTION";

		// 查询收藏记录
		Cursor cursor_Collection = database.rawQuery(CollectionString,
				null);
		channelId = getChannelId();
		String phoneInfoJson = getDeviceInfoJson(ResultSearchActivity.this);
		deviceId = CommonUtils.getJsonValue(phoneInfoJson, "device_id");
		macAddress = CommonUtils.getJsonValue(phoneInfoJson, "mac");

		collectionCount = cursor_Collection.getCount();
		JSONObject object = new JSONObject();
		// 加入数组
		JSONArray array = new JSONArray();
		while (cursor_Collection.moveToNext()) {
			String tempBleanId = cursor_Collection.getString(cursor_Collection
					.getColumnIndex("BIGMID"));
			array.put(tempBleanId);
		}
		try {
			object.put("channelid", channelId);
			object.put("deviceid", deviceId);
			object.put("mac", macAddress);
			object.put("bigbookid", array);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return object;
	}

	/**
	 * Opens BookDetailActivity only when both the id and the title are non-empty; only the id is
	 * passed on.
	 */
	public void openBookDetail(String bigbook_id, String title) {

		if ((bigbook_id != null) && (!"".equals(bigbook_id)) && (title != null) && (!"".equals(title))) {
			Intent intent = new Intent(ResultSearchActivity.this, BookDetailActivity.class);
			intent.putExtra("bigBookId", bigbook_id);
			startActivity(intent);
		}
	}

	/**
	 * Highlights the chosen tab and loads its options. The subject tab fetches from the server
	 * when filterItems is empty and otherwise reuses subjects; the other tabs build options
	 * locally from the label arrays.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.group_subject:
			subjectRadio.setTextColor(getResources().getColor(
					R.color.new_text_color5));
			areaRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			progressRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			sizeRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			updateRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));

			if (filterItems.size() <= 0) {
				loadSubjects(true);
			} else {

				filterAdapter.setItems(subjects, 1);
				filterAdapter.notifyDataSetChanged();
			}

			break;
		case R.id.group_area:
			subjectRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			areaRadio.setTextColor(getResources().getColor(
					R.color.new_text_color5));
			progressRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			sizeRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			updateRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			setFilterItemsWithAll(areaNames, 2);

			break;

		case R.id.group_progress:
			subjectRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			areaRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			progressRadio.setTextColor(getResources().getColor(
					R.color.new_text_color5));
			sizeRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			updateRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			setFilterItems(progressNames, 3);

			break;

		case R.id.group_length:
			subjectRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			areaRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			progressRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			sizeRadio.setTextColor(getResources().getColor(
					R.color.new_text_color5));
			updateRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			setFilterItems(sizeNames, 4);

			break;

		case R.id.group_time:
			subjectRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			areaRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			progressRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			sizeRadio.setTextColor(getResources().getColor(
					R.color.more_text_white));
			updateRadio.setTextColor(getResources().getColor(
					R.color.new_text_color5));
			setFilterItems(updateNames, 5);

			break;

		}
	}

	/**
	 * Turns labels into options whose id is their index, so two labels get ids "0" and "1".
	 * filterItems is cleared first, which replaces whatever the previous tab put there.
	 */
	public void setFilterItems(String[] defaultNames, int type) {
		filterItems.clear();
		for (int i = 0; i < defaultNames.length; i++) {
			SubjectBean bean = new SubjectBean();
			bean.setSubject_name(defaultNames[i]);
			bean.setSubject_id(i + "");
			filterItems.add(bean);
		}
		filterAdapter.setItems(filterItems, type);
		filterAdapter.notifyDataSetChanged();

	}

	/**
	 * Works like setFilterItems, except the first label gets id "5" and label i gets id i-1; four
	 * labels get ids "5", "0", "1" and "2". findFilterNameByType turns these ids back into labels.
	 */
	public void setFilterItemsWithAll(String[] defaultNames, int type) {
		filterItems.clear();
		for (int i = 0; i < defaultNames.length; i++) {
			SubjectBean bean = new SubjectBean();
			if (i == 0) {

				bean.setSubject_name(defaultNames[i]);
				bean.setSubject_id(5 + "");
				filterItems.add(bean);
			} else {
				bean.setSubject_name(defaultNames[i]);
				bean.setSubject_id(i - 1 + "");
				filterItems.add(bean);
			}
		}
		filterAdapter.setItems(filterItems, type);
		filterAdapter.notifyDataSetChanged();

	}

	/**
	 * 从本地配置恢复筛选条件
	 */
	private void restoreFilters() {
		// Copies each saved preference that is not null into filterParams. Keys with no saved
		// value are left as they are.
		if (getStringPref("subject", null) != null) {
			filterParams.put("subject", getStringPref("subject", null));
		}
		if (getStringPref("area", null) != null) {
			filterParams.put("area", getStringPref("area", null));
		}
		if (getStringPref("progresstype", null) != null) {
			filterParams.put("progresstype", getStringPref("progresstype",
					null));
		}
		if (getStringPref("sizetype", null) != null) {
			filterParams.put("sizetype", getStringPref("sizetype", null));
		}
		if (getStringPref("update", null) != null) {
			filterParams.put("update", getStringPref("update", null));
		}
	}

	private void updateFilterBar() {
		if (filterParams.size() <= 0) {
			filterBar.setVisibility(View.GONE);
		} else {
			filterBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Moves the pager to the index of the checked child. The stored checkedId makes a repeated
	 * callback for the same id skip setCurrentItem, which stops this listener and pageListener
	 * from driving each other in a loop.
	 */
	RadioGroup.OnCheckedChangeListener filterWayListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId != ResultSearchActivity.this.checkedId) {
				ResultSearchActivity.this.checkedId = checkedId;
				int index = RadioGroupUtils.indexOfChildId(group, checkedId);
				viewPager.setCurrentItem(index);
			}
		}
		
	};
	
	/**
	 * Last tab id acted on by filterWayListener. It starts at -1, so the first check in initViews
	 * always moves the pager.
	 */
	private int checkedId = -1;
	
	ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// Checks the radio button at the page's index so that a swipe updates the tab row.
		@Override
		public void onPageSelected(int position) {
			filterWayGroup.check(RadioGroupUtils.getChildIdAt(filterWayGroup,
					position));

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	/**
	 * Lists the options of one filter dimension; filterType (1 subject, 2 area, 3 progress, 4
	 * size, 5 update) picks the filterParams key used for highlighting and for saving a click.
	 * setItems copies the given list into items, so later changes to filterItems or subjects do
	 * not reach the adapter until setItems is called again.
	 */
	class FilterAdapter extends BaseAdapter {
		private List<SubjectBean> items = new ArrayList<SubjectBean>();
		private int filterType = 1;// subject 1 area 2 progress 3 size 4 update 5

		public void setItems(List<SubjectBean> list, int FilterType) {
			items.clear();
			filterType = FilterType;
			items.addAll(list);
		}

		@Override
		public int getCount() {

			return items.size();
		}

		@Override
		public Object getItem(int position) {

			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FilterViewHolder holder;
			View view;

			// Rows are recycled through a FilterViewHolder tag. The background is reset to
			// second_bg before the highlight check, so a recycled row does not keep an old
			// highlight.
			if (convertView == null) {
				view = LayoutInflater.from(ResultSearchActivity.this)
						.inflate(R.layout.list_filtrate_item, null);

				holder = new FilterViewHolder();
				holder.titleView = (TextView) view
						.findViewById(R.id.filtrate_text);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (FilterViewHolder) view.getTag();
			}
			holder.titleView.setText(items.get(position).subject_name);
			holder.titleView.setBackgroundResource(R.drawable.second_bg);

			if (filterType == 1
					&& (filterParams.get("subject") != null && !""
							.equals(filterParams.get("subject")))) {
				if (filterParams.get("subject") == items.get(position).subject_id
						|| filterParams.get("subject").equals(
								items.get(position).subject_id)) {
					holder.titleView
							.setBackgroundResource(R.drawable.subject_list_pressed);
				} else {
					holder.titleView
							.setBackgroundResource(R.drawable.second_bg);
				}

			} else if (filterType == 2
					&& (filterParams.get("area") != null && !""
							.equals(filterParams.get("area")))) {
				if (filterParams.get("area") == items.get(position).subject_id
						|| filterParams.get("area").equals(
								items.get(position).subject_id)) {
					holder.titleView
							.setBackgroundResource(R.drawable.subject_list_pressed);

				} else {
					holder.titleView
							.setBackgroundResource(R.drawable.second_bg);
				}
			} else if (filterType == 3
					&& (filterParams.get("progresstype") != null && !""
							.equals(filterParams.get("progresstype")))) {

				if (filterParams.get("progresstype") == items.get(position).subject_id
						|| filterParams.get("progresstype").equals(
								items.get(position).subject_id)) {
					holder.titleView
							.setBackgroundResource(R.drawable.subject_list_pressed);
				} else {
					holder.titleView
							.setBackgroundResource(R.drawable.second_bg);
				}
			} else if (filterType == 4
					&& (filterParams.get("sizetype") != null && !""
							.equals(filterParams.get("sizetype")))) {

				if (filterParams.get("sizetype") == items.get(position).subject_id
						|| filterParams.get("sizetype").equals(
								items.get(position).subject_id)) {
					holder.titleView
							.setBackgroundResource(R.drawable.subject_list_pressed);
				} else {
					holder.titleView
							.setBackgroundResource(R.drawable.second_bg);
				}
			} else if (filterType == 5
					&& (filterParams.get("update") != null && !""
							.equals(filterParams.get("update")))) {

				if (filterParams.get("update") == items.get(position).subject_id
						|| filterParams.get("update").equals(
								items.get(position).subject_id)) {
					holder.titleView
							.setBackgroundResource(R.drawable.subject_list_pressed);
				} else {
					holder.titleView
							.setBackgroundResource(R.drawable.second_bg);
				}
			}

			// A click clears allLoaded and saves the option id in both the preference and
			// filterParams under the key for filterType. It then shows that filter's chip and
			// reloads page 1 with resetFlag so the list is replaced. Only a subject choice also
			// saves subject_name and retitles the screen.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					allLoaded = false;
					switch (filterType) {
					case 1:
						putStringPref("subject", items.get(position).subject_id);
						putStringPref("subject_name",
								items.get(position).subject_name);
						filterParams.put("subject",
								items.get(position).subject_id);
						subjectLayout.setVisibility(View.VISIBLE);
						subjectText.setText(items.get(position).subject_name);
						updateFilterBar();
						filterAdapter.notifyDataSetChanged();
						resetFlag = 1;
						pageIndex = 0;
						loadSearchList(true);
						titleText.setText(items.get(position).subject_name);

						break;

					case 2:
						putStringPref("area", items.get(position).subject_id);
						filterParams.put("area", items.get(position).subject_id);

						areaLayout.setVisibility(View.VISIBLE);
						areaText.setText(items.get(position).subject_name);
						updateFilterBar();
						filterAdapter.notifyDataSetChanged();
						resetFlag = 1;
						pageIndex = 0;
						loadSearchList(true);

						break;

					case 3:
						putStringPref("progresstype",
								items.get(position).subject_id);
						filterParams.put("progresstype",
								items.get(position).subject_id);
						progressLayout.setVisibility(View.VISIBLE);
						progressText.setText(items.get(position).subject_name);
						updateFilterBar();
						filterAdapter.notifyDataSetChanged();
						resetFlag = 1;
						pageIndex = 0;
						loadSearchList(true);

						break;

					case 4:
						putStringPref("sizetype", items.get(position).subject_id);
						filterParams.put("sizetype",
								items.get(position).subject_id);
						sizeLayout.setVisibility(View.VISIBLE);
						sizeText.setText(items.get(position).subject_name);
						updateFilterBar();
						filterAdapter.notifyDataSetChanged();
						resetFlag = 1;
						pageIndex = 0;
						loadSearchList(true);

						break;

					case 5:
						putStringPref("update", items.get(position).subject_id);
						filterParams.put("update",
								items.get(position).subject_id);
						updateLayout.setVisibility(View.VISIBLE);
						updateText.setText(items.get(position).subject_name);
						updateFilterBar();
						filterAdapter.notifyDataSetChanged();
						resetFlag = 1;
						pageIndex = 0;
						loadSearchList(true);

						break;

					}

				}
			});

			return view;
		}

		class FilterViewHolder {
			private TextView titleView = null;
		}
	}

}
