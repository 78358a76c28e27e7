package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.DanmuBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.prefs.PrefsUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ScreenUtils2;
import com.android.comicsisland.utils.UserStateUtil;
import com.android.comicsisland.widget.EndViewPager;
import com.android.comicsisland.widget.ReadPortListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.a.f;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicPortraitViewActivity extends BaseActivity implements
		AbsListView.OnScrollListener, EndViewPager.PagerListener, ReadPortListView.OnTouch {
	public static final int DANMU_ON = 1;
	public static final int DANMU_ALT = 2;
	public static final int DANMU_OFF = 3;
	private static final String TAG = ComicPortraitViewActivity.class
			.getSimpleName();
	public static RelativeLayout rightCornerLayout = null;
	public View loadingView;
	// 加载页面上的进度条，ImageView，TextView
	public ProgressBar loadingProgressBar;
	public String bookId;
	public String partId;
	public DatabaseOperator dbHelper;
	public SourceConfigBean sourceConfig;
	private String buyType;
	private EndViewPager pager;
	private RelativeLayout rootLayout;
	/*************
	 * 上方电量、时间line
	 ************/
	private TextView systemInfoText;
	private BroadcastReceiver batteryReceiver;
	private int batteryLevel;
	private int batteryScale;
	/*************
	 * 底部进度、按钮等line
	 ************/
	private TextView pageIndicator;
	private String bigBookId;
	private WebView contentWebView;
	private TextView bottomTextView;
	private RelativeLayout adLayout;
	private BookShopBannerBean bannerBean;

	/*************** 弹幕 ********************/
	private RelativeLayout.LayoutParams danmuSendLayoutParams;
	private TextView danmuCountText;
	private View danmuView;
	private RelativeLayout hintLayout;
	private TextView titleView;
	private TextView progressText;
	private String localPartPath;
	private f danmakuView;
	private RelativeLayout danmakuContainer;
	public String pageDirPath;
	public UserAccountBean userAccount;
	private List<SourceReadBean> pageList;
	private String partVersion;
	private String readMode;
	public int pagerPosition;
	private boolean danmuOpen;
	private String partTitle;
	public int pageCount;
	private boolean tipShown;
	// 是否为列表阅读模式
	private boolean isListMode;
	private String lastUrl;
	private boolean danmuSupported;
	float scrollDistance;
	Timer timer;
	TimerTask timerTask;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private ContentObserver brightnessObserver;

	public void initViews() {
		hintLayout = (RelativeLayout) this
				.findViewById(R.id.comic_portrait_rootView);
		danmuView = (View) hintLayout.findViewById(R.id.view);
		danmuCountText = (TextView) hintLayout.findViewById(R.id.danMuCount);
		danmakuContainer = (RelativeLayout) hintLayout
				.findViewById(R.id.danMuSend);
		danmuSendLayoutParams = (RelativeLayout.LayoutParams) danmakuContainer
				.getLayoutParams();
		danmakuContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page to comment on is the current pager position. The click does nothing
				// until pages are loaded and the position is inside the list.
				if (pageList != null && pagerPosition < pageList.size()
						&& pagerPosition >= 0) {
					Intent next = new Intent(ComicPortraitViewActivity.this,
							PostDanmuActivity.class);
					// Part version "3" is sent as page type "1". Every other version is sent as
					// "0".
					next.putExtra("pagetype", "3".equals(partVersion) ? "1"
							: "0");
					next.putExtra("readbean", (Serializable) pageList.get(pagerPosition));
					next.putExtra("isShowDanmu", danmuSupported);
					startActivity(next);
				}
			}
		});
		rootLayout = (RelativeLayout) hintLayout.findViewById(R.id.readinfo);

		// When danmu is supported, the send button uses the open icons, large if danmu is open and
		// small if not. When it is not supported, the button shows the close icon only if danmu is
		// open, and is hidden otherwise.
		if (danmuSupported) {
			if (danmuOpen) {
				setDanmuSendStyle(1, R.drawable.dan_open1);
			} else {
				setDanmuSendStyle(0, R.drawable.dan_open0);
			}
			danmakuContainer.setLayoutParams(danmuSendLayoutParams);
		} else {
			if (danmuOpen) {
				setDanmuSendStyle(1, R.drawable.dan_close);
			} else {
				danmakuContainer.setVisibility(View.GONE);
			}
		}
		initLoadingView();
		// 阅读模式：列表或翻页
		String readmode_isList = getStringPref("readmodle", "isList");
		if (TextUtils.isEmpty(readmode_isList)) {
			if (!TextUtils.isEmpty(readMode) && readMode.equals("4")) {
				isListMode = true;
			}
		} else {
			if ("isList".equals(readmode_isList)) {
				isListMode = true;
			} else if ("isViewPager".equals(readmode_isList)) {
				isListMode = false;
			}
		}
		// A readMode of "4" always forces list mode, even over a saved "isViewPager" preference.
		if (!TextUtils.isEmpty(readMode) && readMode.equals("4")) {
			isListMode = true;
		}
		// Only one of the list view or the pager is created. Code that touches pager has to check
		// isListMode first.
		if (isListMode) {
			initListView();
		} else {
			pager = (EndViewPager) rootLayout.findViewById(R.id.viewPager);
			pager.setOffscreenPageLimit(3);
			pager.setEndPager(this);
			pager.setOnPageChangeListener(pageChangeListener);
		}
		rightCornerLayout = (RelativeLayout) hintLayout
				.findViewById(R.id.systeminfo_layout);
		if (getBooleanPref("showRightCorner", true)) {
			rightCornerLayout.setVisibility(View.VISIBLE);
		} else {
			rightCornerLayout.setVisibility(View.GONE);
		}
		systemInfoText = (TextView) findViewById(R.id.systeminfo5);
		// The battery receiver is created and registered only once, even if initViews runs again.
		if (batteryReceiver == null) {
			batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
						batteryLevel = intent.getIntExtra("level", 0);
						batteryScale = intent.getIntExtra("scale", 100);
						if (systemInfoText != null) {
							// The text shows the battery as a percentage of the scale. For
							// example, level 45 with scale 50 shows "90%". The multiplication
							// comes before the integer division so the result is not truncated to
							// 0.
							systemInfoText.setText(getString(R.string.read_battery)
									+ batteryLevel * 100 / batteryScale + "%");
						}
					}
				}
			};
			registerReceiver(batteryReceiver, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
		}
		pageIndicator = (TextView) findViewById(R.id.textprogress);
		progressText = (TextView) findViewById(R.id.progress);
		titleView = (TextView) findViewById(R.id.textpartname);
		titleView.setText(partTitle);
	}

	private void setDanmuSendStyle(int st, int resId) {
		danmakuContainer.setVisibility(View.VISIBLE);
		// Style 0 is the compact button (26x29 dp, 7 sp count). Any other value gives the large
		// button (43x47 dp, 9 sp count).
		if (st == 0) {
			danmuSendLayoutParams.width = DensityUtils
					.dpToPx(this, 26.0f);
			danmuSendLayoutParams.height = DensityUtils
					.dpToPx(this, 29.0f);
			danmakuContainer.setLayoutParams(danmuSendLayoutParams);
			danmuCountText.setPadding(0, 0, 0,
					DensityUtils.dpToPx(this, 5.0f));
			danmuCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7.0f);
		} else {
			danmuSendLayoutParams.width = DensityUtils
					.dpToPx(this, 43.0f);
			danmuSendLayoutParams.height = DensityUtils
					.dpToPx(this, 47.0f);
			danmakuContainer.setLayoutParams(danmuSendLayoutParams);
			danmuCountText.setPadding(0, 0, 0,
					DensityUtils.dpToPx(this, 10.0f));
			danmuCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);
		}
		danmakuContainer.setBackgroundResource(resId);
	}

	private void initLoadingView() {
		loadingView = rootLayout.findViewById(R.id.portrait_waitting_load);
		if (loadingView != null) {
			contentWebView = (WebView) loadingView.findViewById(R.id.gif1);
			// A colour of 0 makes the WebView background transparent behind the loading gif.
			contentWebView.setBackgroundColor(0); // 0表示透明
			try {
				String data = "<center><img src='file:///android_asset/gif2.gif'></center>";
				contentWebView.loadDataWithBaseURL(null, data, "text/html",
						"utf-8", null);
			} catch (Exception e) {
			}
			loadingProgressBar = (ProgressBar) loadingView
					.findViewById(R.id.progressb);
			// The progress runs from 0 to 1000, so 10 is 1%.
			loadingProgressBar.setMax(1000);
			setProgress(10);
			bottomTextView = (TextView) loadingView
					.findViewById(R.id.text_action);
			try {
				SpannableStringBuilder style = new SpannableStringBuilder(
						getString(R.string.load_read));
				// The red colour covers characters 16 to 19 of the load_read string. If the string
				// is shorter, setSpan throws, and the catch leaves the text unset.
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.feedback_red)), 16, 19,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				bottomTextView.setText(style);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// pager exists only in page mode, so the position is saved only there.
		if (!isListMode) {
			outState.putInt("STATE_POSITION", pager.getCurrentItem());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Service type 12 is sent when the read_not_download preference is on (the default),
			// and type 5 when it is off.
			if (getBooleanPref("read_not_download", true)) {
				Intent downloadServiceIntent = new Intent(
						"com.android.comicsisland.download.DownloadService");
				downloadServiceIntent.setPackage(getPackageName());
				downloadServiceIntent.putExtra("type", 12);
				startService(downloadServiceIntent);
			} else {
				Intent downloadServiceIntent = new Intent(
						"com.android.comicsisland.download.DownloadService");
				downloadServiceIntent.setPackage(getPackageName());
				downloadServiceIntent.putExtra("type", 5);
				startService(downloadServiceIntent);
			}
			// The tip flag is read once and then cleared, so tipShown is set only on the first
			// resume after the flag was stored.
			if (PrefsUtils.getBoolean(this, "isTip", "tip", Boolean.valueOf(false))) {
				// 已提示
				tipShown = true;
				PrefsUtils.putBoolean(this, "isTip", "tip", Boolean.valueOf(false));
			}
			if (danmakuView != null && danmakuView.a()
					&& danmakuView.b()) {
				danmakuView.i();
			}

			// A brightness observer is registered on every resume.
			getContentResolver().registerContentObserver(
					Settings.System.getUriFor("screen_brightness"), true,
					brightnessObserver);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void startSearch(String bookId, String partId, String partReadType,
			String partBuyType, String readType) {
		localPartPath = getLocalBookPath(bookId, partId);
		if (localPartPath != null) {
			// 解压路径
			File file = new File(localPartPath);
			// A chapter folder that is missing or empty is fetched from the server when there is a
			// network. The return below then skips the database read. Without a network, the code
			// goes on to the database even if the folder is empty.
			if ((!file.exists() || file.listFiles() == null || file
					.listFiles().length == 0)
					&& CommonUtils.isNetworkConnected(this)) {
				// The page cache is cleared before the new chapter is requested, so no pages from
				// an earlier chapter are kept.
				pageCache.clear();
				this.bookId = bookId;
				this.partId = partId;
				JSONObject extra = new JSONObject();
				try {
					extra.put("bookid", bookId);
					extra.put("partid", partId);
					// Buy, read-type, device and user fields are added only when the book needs no
					// unlock and both type strings are non-empty. Otherwise only the book, part
					// and width are sent.
					if (!UserStateUtil.isUnlockRequired(this, bigBookId)
							&& !TextUtils.isEmpty(partBuyType)
							&& !TextUtils.isEmpty(partReadType)) {
						extra.put("systemid", 1);
						extra.put("buytype", buyType);
						extra.put("readtype", readType);
						extra.put("unicode", DeviceInfo.getDeviceId(this)
								+ DeviceInfo.getMacAddress(this));
						extra.put(
								"userid",
								TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid) ? ""
										: ApiUrls.CURRENT_USER.uid);
					}
					extra.put("width", ""
							+ ScreenUtils2.getScreenWidth((Context) this));
					// 增加token验证参数
					postWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.COMICS_READ_PATH,
							extra.toString(), true, -1);
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 查库
			Cursor localcur = dbHelper.rawQuery(
					"select PAGEURL,PID,ISCOMPRESSED from PAGE_INFO where MID = ?"
							+ " and CID = ?"
							+ " order by PID", new String[] { bookId, partId });
			// The column count is only an initial capacity. The list grows to hold every row.
			List<SourceReadBean> pages = new ArrayList<SourceReadBean>(localcur
					.getColumnCount());
			localcur.moveToFirst();
			while (!localcur.isAfterLast()) {
				String url = localcur.getString(localcur
						.getColumnIndex("PAGEURL"));
				String iscompressed = localcur.getString(localcur
						.getColumnIndex("ISCOMPRESSED"));
				SourceReadBean pagebean = new SourceReadBean();
				pagebean.url = url;
				// Each local image path is the chapter folder plus the file name taken from the
				// page URL.
				pagebean.imgurl = "file://" + localPartPath + "/"
						+ getFileNameFromUrl(url);
				pagebean.isCompressedFile = iscompressed;
				pages.add(pagebean);
				localcur.moveToNext();
			}
			localcur.close();
			this.partId = partId;
			pageList = pages;
			pageCount = pageList.size();
			// 设置当前页码
			Log.w(TAG, "1938--> startSearch() -->pagerPosition="
					+ pagerPosition);
			// The indicator is 1-based. Position 0 of 12 pages shows "1/12".
			pageIndicator.setText((pagerPosition + 1) + "/" + pageCount);
			// ApiUrls.STATE_C is given the page count of the chapter just loaded.
			ApiUrls.STATE_C = pageCount;
			showPages();
		} else if (CommonUtils.isNetworkConnected(getApplicationContext())) {
			pageCache.clear();
			this.bookId = bookId;
			this.partId = partId;
			JSONObject extra = new JSONObject();
			try {
				extra.put("bookid", bookId);
				extra.put("partid", partId);
				if (!UserStateUtil.isUnlockRequired(this, bigBookId)
						&& !TextUtils.isEmpty(buyType)
						&& !TextUtils.isEmpty(partReadType)) {
					extra.put("buytype", buyType);
					extra.put("systemid", 1);
					extra.put("readtype", readType);
					extra.put("unicode", DeviceInfo.getDeviceId(this)
							+ DeviceInfo.getMacAddress(this));
					extra.put(
							"userid",
							TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid) ? ""
									: ApiUrls.CURRENT_USER.uid);
				}
				extra.put("width", ""
						+ ScreenUtils2.getScreenWidth((Context) this));
				// 增加token验证参数
				postWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.COMICS_READ_PATH,
						extra.toString(), true, -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 解析banner数据
	 * 
	 * @param response
	 */
	private void parseBannerResponse(String response) {
		try {
			String code = CommonUtils.getJsonValue(response, "code");
			// Only a "200" code with a non-empty list shows a banner. Any other reply is ignored.
			if ("200".equals(code)) {// 请求成功
				String bannerInfo = CommonUtils.getJsonValue(response, "info");
				if (!TextUtils.isEmpty(bannerInfo)) {
					Type type = new TypeToken<List<BookShopBannerBean>>() {
					}.getType();
					final List<BookShopBannerBean> bannerInfoList = new Gson()
							.fromJson(bannerInfo, type);
					if (bannerInfoList != null && !bannerInfoList.isEmpty()) {
						showBanner(bannerInfoList);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存banner信息
	 */
	private void saveBannerState() {
		JSONObject json = new JSONObject();
		try {
			json.put("isFistStart", bannerBean.isFistStart);
			json.put("showTime", bannerBean.showTime);
			json.put("isDelete", bannerBean.isDelete);
			json.put("deleteTime", bannerBean.deleteTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String savePath = PrefsUtils.getString(this, "DownloadPath", "path",
				"");
		CommonUtils.saveTextToFile(savePath, "readadjson", json.toString());
	}

	/**
	 * 展示阅读广告
	 */
	private void showBanner(final List<BookShopBannerBean> bannerInfoList) {
		// The timer task first runs after 60 s and then every 60 s.
		timer.schedule(timerTask, 60000L, 60000L); // 开始运行定时器
		adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		ImageView icon = (ImageView) findViewById(R.id.icon);
		TextView content = (TextView) findViewById(R.id.content);
		Button close = (Button) findViewById(R.id.cancle);
		adLayout.setVisibility(View.VISIBLE);
		// Only the first banner in the list is shown and opened.
		ImageLoaderUtil.displayImage(imageLoader, (bannerInfoList.get(0).imageurl),
				icon);
		content.setText(bannerInfoList.get(0).title);
		close.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				adLayout.removeAllViews();
				adLayout.setVisibility(View.GONE);
				// Closing the banner marks it deleted, records when, and writes the state to the
				// download path.
				bannerBean.isDelete = 1;
				// 获取点击关闭时间
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				bannerBean.deleteTime = formatter.format(new Date());
				bannerBean.isFistStart = 1;
				saveBannerState();
			}
		});
		adLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBannerClick(ComicPortraitViewActivity.this,
						bannerInfoList.get(0), null);
			}
		});
		// The banner state is saved each time a banner is shown.
		saveBannerState();
	}

	/**
	 * 解析章节详情数据
	 * 
	 * @param response
	 */
	private void parseDetailResponse(String response) {
		try {
			String code = CommonUtils.getJsonValue(response, "code");
			if ("200".equals(code)) {
				String info = CommonUtils.getJsonValue(response, "info");
				String detailInfo = CommonUtils.getJsonValue(info,
						"comicsdetail");
				ArrayList<BigBookBean> detail = new ArrayList<BigBookBean>();
				// A length above 2 skips empty JSON like "[]" or "{}". An empty detail list shows
				// a retry toast.
				if (detailInfo != null && detailInfo.length() > 2) {
					Type type = new TypeToken<ArrayList<BigBookBean>>() {
					}.getType();
					detail = new Gson().fromJson(detailInfo, type);
					if (detail != null && detail.size() > 0) {
						BigBookBean bean = detail.get(0);
						// The first detail entry supplies lastUrl and the buyType that later
						// requests send.
						lastUrl = bean.communitysectionid;
						buyType = bean.buytype;
					} else {
						showToast("Please try again later.",
								Toast.LENGTH_SHORT);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载已发布的弹幕列表
	 * 
	 * @param response
	 */
	public void loadDanmuList(final String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				String code = CommonUtils.getJsonValue(response, "code");
				if ("200".equals(code)) {
					String info = CommonUtils.getJsonValue(response, "info");
					// The length check skips an empty array "[]".
					if (!TextUtils.isEmpty(info) && info.length() > 2) {
						Type type = new TypeToken<List<DanmuBean>>() {
						}.getType();
						final List<DanmuBean> danmuList = JsonUtils2.fromJson(
								info, type);
						if (danmuList != null && !danmuList.isEmpty()) {
							final int count = danmuList.size();
							// The count shows every received danmu, even if playback stops early.
							danmuCountText.setText("" + count);
							if (danmakuView != null) {
								danmakuView.d();
							}
							new Thread(new Runnable() {
								@Override
								public void run() {
									int i = 0;
									// 100以上改为50ms一条
									int ti = count > 100 ? 50 : 400;
									while (true) {
										try {
											// The thread stops once danmu support is off or the
											// list runs out, so turning danmu off ends playback.
											if (i >= count || !danmuSupported
													|| i >= danmuList.size()) {
												return;
											}
											addDanmu(true, danmuList.get(i), false);
											SystemClock.sleep(ti);
										} catch (Exception e) {
											e.printStackTrace();
										}
										i++;
									}
								}
							}).start();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 解析用户信息数据
	 * 
	 * @param response
	 */
	public void parseUserResponse(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				String code = JsonUtils2
						.getStringField(response, "code");
				if ("200".equals(code)) {
					String info = JsonUtils2
							.getStringField(response, "info");
					if (!TextUtils.isEmpty(info)) {
						// userAccount is replaced only when a "200" reply has non-empty info.
						// Otherwise the old value stays.
						userAccount = JsonUtils2.fromJson(info,
								UserAccountBean.class);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
