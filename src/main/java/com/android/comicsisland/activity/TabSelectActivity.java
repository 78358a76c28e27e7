/*
 * Hosts the app's bottom tab bar and runs app-wide startup and per-visit chores from one activity.
 * onCreate reads the launch extras and adds three tab contents to the TabHost. It then binds the
 * radio buttons into static fields so that the static selectTab and EventBus messages can switch
 * tabs. After that it starts uploads, collection sync, log-config and version checks, which report
 * back through asynchronous callbacks. onResume repeats per-visit work: a forced-update recheck,
 * daily login experience, the share-invite lookup that can open a recommend dialog, the unread
 * badge and the night overlay. Preference timestamps and flags gate these chores between launches,
 * and onDestroy undoes what onCreate registered.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.feng.skin.manager.base.BaseTabActivity;

import com.android.comicsisland.apkdownload.ApkDownloader;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.LogConfigBean;
import com.android.comicsisland.bean.UpdataAppInfoBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.config.AppConstants;
import com.android.comicsisland.config.CacheCleaner;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.firebase.FirebaseAnalyticsHelper;
import com.android.comicsisland.firebase.PushInfo;
import com.android.comicsisland.firebase.PushRouter;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.w.ApiClient;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.service.LogUpLoadService;
import com.android.comicsisland.service.NotificationService2;
import com.android.comicsisland.service.SkinTabService;
import com.android.comicsisland.service.UploadDataService;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ConnectionUtil;
import com.android.comicsisland.utils.HttpClient2;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ResultCodes;
import com.android.comicsisland.utils.SharedPrefUtil;
import com.android.comicsisland.utils.SignDialogHelper;
import com.android.comicsisland.utils.SkinPathUtil;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.view.NightModeDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部导航Activity，管理主tab页切换及全局功能
 * 包括：书架、我的、推送跳转、APK下载、日志上传、收藏同步、分享邀请弹框、日夜间模式、检测应用版本更新、未读消息数
 */

public class TabSelectActivity extends BaseTabActivity implements OnClickListener, RadioGroup.OnCheckedChangeListener, SignDialogHelper.SignCallback {

	/**
	 * Set to this activity's window in onCreate on Lollipop and later, and reset to null in
	 * onDestroy, so any reader must expect null.
	 */
	public static Window mainWindow;

	/**
	 * Preference file shared by most timestamps and flags written here, such as the sync, log
	 * upload, night-mode, update and share records.
	 */
	public static final String PREFS_NAME = "com.android.comicsisland";

	public static final int MODE_DEFAULT = 0;

	public static final int MODE_ALT = 1;

	public static String apkPackageName = "";

	public static String apkName = "";

	/**
	 * These tags serve both as TabHost tab specs and as the values that selectTab,
	 * selectInitialTab and onEventMainThread compare against; onCreate registers only bookrack,
	 * mine and bookshop as tabs.
	 */
	public static String bookrackTag = "bookrack";

	public static String mineTag = "mine";

	public static String circleTag = "commic_circle";

	public static String bookshopTag = "bookshop";

	public static String noneTag = "none";

	public static String updateTag = "update";

	/** Tab names that task screens post in an EventMessage: reading tasks open the circle tab, buying tasks the store. */
	public static final String TAB_READ = "commic_circle", TAB_STORE = "bookshop";

	/**
	 * Static so that the static selectTab can reach them from anywhere; they stay null until
	 * bindViews runs, and selectTab checks for that.
	 */
	public static RadioButton bookrackButton = null, mineButton = null, bookshopButton = null, noneButton = null;

	public static String pendingTag = null;

	public static String pendingUrl = null;

	/**
	 * Copied from the launch intent's "from" extra on each onCreate.
	 */
	public static int fromSource = 0;

	/**
	 * Launch intent "tag" extra, never null; selectDefaultTab reads it when no start tab is given.
	 */
	public String tag = "";

	/**
	 * Preference file and key holding the yyyy-MM-dd day on which the optional update dialog was
	 * last shown, used to show it at most once per day.
	 */
	public static String updateDialogPrefs = "updateDialog";

	public static String showTimeKey = "showTime";

	/**
	 * Preference file and key for the update-download flag; onResume reads it with a default of
	 * true, so the forced-update recheck happens only after something has stored false.
	 */
	public static String downloadPrefs = "download";

	public static String isDownloadingKey = "isDownloading";

	public DatabaseOperator database;

	private TabHost tabHost;

	/**
	 * Set from the "flag" extra, then forced to "bookshelf" when there is no network; null means
	 * the default tab.
	 */
	private String startTab; // 启动选项卡标记

	private String sex; // 性别

	/**
	 * Reloaded from preferences on each checkNightModeDialog run.
	 */
	private String nightModeDialogDate = null, resetReadSightDate = null;

	/**
	 * Time in milliseconds of the back press that last showed the exit toast; a second press
	 * within 2000 ms exits.
	 */
	private long lastBackPressTime; // 上次按返回键的时间

	/**
	 * True only after the double-back exit path, which makes onDestroy also clear the image memory
	 * cache.
	 */
	private boolean exiting;

	private String downloadAppName; // 下载的应用名

	private CommonDialog mobileDataDialog;

	/**
	 * Last version type from the server: 1 forces an update and 0 offers one. onResume and the
	 * mobile-data cancel button re-run checkAppUpdate while it is 1.
	 */
	private int updateType;

	private TextView bookNameView;

	private Dialog oldRecommendDialog;

	private Dialog recommendDialog;

	private AlertDialog alertDialog;

	private TextView notReadButton;

	private TextView readButton;

	private RelativeLayout unreadLayout;

	private TextView unreadCountView;

	/**
	 * Share type 1 is recorded at fetch time for a user at or above the two-day threshold; type 2
	 * is recorded on the read click for a user below it.
	 */
	private int shareType; // 分享类型

	private ImageView bookCoverView;

	/**
	 * Built once in onCreate and reused for the cover image in showRecommendDialog.
	 */
	private DisplayImageOptions coverOptions;

	private TextView inviterNameView;

	private String ringTime = null;

	private String logUploadTime = null;

	private String syncTime = null;

	/**
	 * Tracks whether nightModeOverlay is attached, so that onResume adds it only once; adding an
	 * already attached view would throw.
	 */
	public boolean nightModeApplied = false;

	/* 夜间模式遮罩层 */
	public View nightModeOverlay = null;

	/**
	 * Kept in a field so that its own click listener can dismiss it.
	 */
	public NightModeDialog nightModeDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registration lets onEventMainThread receive EventMessage posts; onDestroy unregisters
		// it.
		EventBus.getDefault().register(this);
		ResultCodes.applyCode(this, 34522);
		ActivityStack.getInstance().pushActivity(this);
		exiting = false;
		// These stored timestamps gate syncCollection and checkLogConfig below, so they are read
		// before those calls.
		syncTime = PrefsUtils.getString(this, PREFS_NAME, "syncCollection", "");
		logUploadTime = PrefsUtils.getString(this, PREFS_NAME, "upLoadLog", "");
		ringTime = PrefsUtils.getString(this, PREFS_NAME, "ringTime", "");
		// syncCollection reads from this database a few lines later, so it has to be assigned
		// first.
		database = DatabaseOperator.getInstance(this);
		coverOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.log_icon_normal, true, ImageScaleType.EXACTLY,Bitmap.Config.RGB_565);
		syncCollection();
		checkLogConfig();
		// 读取 rongtoken，当前无后续处理
		if (ApiUrls.CURRENT_USER.uid != null && !CommonUtils.isEmptyString(getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("rongtoken", ""))) {
		}
		Intent intent = getIntent();
		fromSource = intent.getIntExtra("from", 0);
		sex = intent.getStringExtra("sex");
		// Reads the extra twice so that a missing tag becomes "" rather than null.
		tag = intent.getStringExtra("tag") == null ? "" : intent.getStringExtra("tag");
		// A "flag" string extra picks the start tab; with no network it is overridden to
		// "bookshelf" so that the shelf opens offline.
		if (getIntent().getStringExtra("flag") != null) {
			startTab = getIntent().getStringExtra("flag");
		}
		if (!NetworkSettingsUtils.isNetworkConnected(this)) {
			startTab = "bookshelf";
		}
		tabHost = getTabHost();
		// Each tab's content is a separate activity started by the TabHost; a failure while adding
		// is only printed, which leaves whatever tabs were already added.
		try {
			tabHost.addTab(tabHost.newTabSpec(bookrackTag).setIndicator(bookrackTag).setContent(new Intent(this, BookShelfActivity2.class)));
			tabHost.addTab(tabHost.newTabSpec(mineTag).setIndicator(mineTag).setContent(new Intent(this, MoreActivity.class)));
			tabHost.addTab(tabHost.newTabSpec(bookshopTag).setIndicator(bookshopTag).setContent(new Intent(this, BookStoreActivity.class).putExtra("flag", getIntent().getIntExtra("flag", 0))).setContent(new Intent(this, BookStoreActivity.class).putExtra("sex", sex)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// bindViews must come before selectInitialTab: selectTab works by checking a radio button,
		// and that fires onCheckedChanged, which moves the TabHost.
		bindViews();
		selectInitialTab(startTab);
		// The upload service, the optional APK download and the version check start here without
		// waiting for one another; each one reports back on its own.
		startUploadService();
		checkApkDownload();
		checkAppUpdate();
		// 夜间模式遮罩层
		if (nightModeOverlay == null){
			nightModeOverlay = new View(this);
			nightModeOverlay.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
		}
		// On Lollipop and later, the layout is drawn behind a black status bar using the stable
		// fullscreen layout flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mainWindow = getWindow();
			mainWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			mainWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			mainWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			mainWindow.setStatusBarColor(Color.BLACK);
		}
		applySkin();
		// Runs last so that a pushed screen opens on top of the tabs that are already built.
		handleFirebaseIntent();
    }

	/**
	 * Called at the end of onCreate's setup; each call also starts SkinTabService.
	 */
	public void applySkin() {
		cn.feng.skin.manager.d.b_2.d().a(SkinPathUtil.getSkinPackagePath(this), null);
		SkinTabService.start(this);
	}

	/**
	 * 如果 PushRouter 中存有推送信息，则构建对应 Intent 并启动该界面
	 */
	private void handleFirebaseIntent() {
		// With no stored push info nothing happens. A null intent from buildIntent, or any
		// exception while building or starting it, also leaves the user on the tabs.
		PushInfo info = PushRouter.getInstance().getPushInfo();
		if (info != null) {
			String method = info.getTargetMethod(); //获取目标页面
			String arg = info.getTargetArgument(); //获取参数
			String title = info.getTitle(); //获取标题
			try {
				android.content.Intent intent = PushRouter.getInstance().buildIntent(this, method, arg, title);
				if (intent != null) {
					startActivity(intent);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Several external names share one tag: "circle", "hot" and "talent" all map to circleTag. A
	 * null, empty or unrecognised name falls back to selectDefaultTab.
	 */
	private void selectInitialTab(String tab) {
		if (!TextUtils.isEmpty(tab)) {
			switch (tab) {
				case "bookshelf":
					selectTab(bookrackTag);
					break;
				case "bookstore":
					selectTab(bookshopTag);
					break;
				case "circle":
					selectTab(circleTag);
					break;
				case "hot":
					selectTab(circleTag);
					break;
				case "talent":
					selectTab(circleTag);
					break;
				case "search":
					selectTab(noneTag);
					break;
				default:
					selectDefaultTab();
					break;
			}
		} else {
			selectDefaultTab();
		}
	}

	/**
	 * Closes the given dialog first if it is showing, so it does not stay behind the detail
	 * screen; a null dialog is allowed.
	 */
	private void openBookDetail(String bigBookId, Dialog dialog) {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
		Intent intent = new Intent(this, BookDetailActivity.class);
		intent.putExtra("bigBookId", bigBookId);
		startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Any throwable from the superclass state save is printed and swallowed.
		try {
			super.onSaveInstanceState(outState);
		} catch (Throwable throwable) {
		throwable.printStackTrace();
		}
	}

	/**
	 * A failure to start the service is ignored silently.
	 */
	private void startUploadService() {
		try {
			Intent in = new Intent(this, UploadDataService.class);
			startService(in);
		} catch (Exception e) {
		}
	}

	private void checkApkDownload() {
		// Reads a JSON description of an optional APK from a text file under the stored download
		// path; empty content means nothing is scheduled.
		String apkContent = CommonUtils.readTextFile(PrefsUtils.getString(this, "DownloadPath", "path", "") + "/apkDownLoad/apkName.txt");
		if (!TextUtils.isEmpty(apkContent)) {
			try {
				JSONObject jsonObject = new JSONObject(apkContent);
				apkPackageName = jsonObject.getString("APK_PACKAGE_NAME");
				apkName = jsonObject.getString("apkName");
				boolean isDown = jsonObject.getBoolean("isDown");
				final String apkUrl = jsonObject.getString("apkUrl");
				final String iconUrl = jsonObject.getString("iconUrl");
				String probability = jsonObject.getString("probability");
				String time = jsonObject.getString("time");
				// Downloads only when the file sets isDown, the per-APK preference flag stored
				// under apkName is false, and that package is not installed.
				if (isDown && !PrefsUtils.getBoolean(this, PREFS_NAME, apkName, false) && !AppUtils.isPackageInstalled(this, apkPackageName)) {
					Random random = new Random();
					// probability is a percentage: nextInt(100) returns 0 to 99, so "30" passes on
					// 0 to 29, about 30 launches in 100; an empty value means no download.
					if (!TextUtils.isEmpty(probability)&& random.nextInt(100) < Integer.parseInt(probability)) {
						if(!TextUtils.isEmpty(time)){
							// The Handler is created here on the main thread, so the delayed
							// download runs on it.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									ApkDownloader apkDownloader = new ApkDownloader(TabSelectActivity.this,apkName,apkUrl,iconUrl);
									apkDownloader.startDownload();
								}
							}, Integer.parseInt(time) * 60 * 1000);
						}else{
							ApkDownloader apkDownloader = new ApkDownloader(TabSelectActivity.this,apkName,apkUrl,iconUrl);
							apkDownloader.startDownload();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void checkLogConfig() {
		// Runs only with a non-blank stored upload time, a network and Wi-Fi; the server response
		// then decides whether the crash log is uploaded or dropped.
		if (!CommonUtils.isBlank(logUploadTime) && CommonUtils.isNetworkAvailable(this) && CommonUtils.isWifi(this)) {
			try {
				HttpClient2.HttpCallback callback = new HttpClient2.HttpCallback() {
					@Override
					public void onResponse(String response) {
						try {
							// Responses with any code other than "200" change nothing.
							if ("200".equals(JsonUtils2.getString(response, "code"))) {
								String logJson = JsonUtils2.getString(response, "info");
								java.lang.reflect.Type logListType = new TypeToken<ArrayList<LogConfigBean>>() {}.getType();
								List<LogConfigBean> list = JsonUtils2.fromJson(logJson, logListType);
								if (!(list == null || list.isEmpty())) {
									// Only the first entry's level counts, and it is stored as
									// "logConfig" before the code acts on it.
									String level = list.get(0).level;
									PrefsUtils.putString(TabSelectActivity.this, PREFS_NAME, "logConfig", level);
									// "0" drops the local crash log and stamps the time; "1" to
									// "3" start LogUpLoadService; any other value is only stored.
									// A null level throws inside the switch and lands in the catch
									// below, which also stamps the time and deletes the log.
									switch (level) {
										case "0":
											try {
												PrefsUtils.putString(TabSelectActivity.this, PREFS_NAME, "upLoadLog", CommonUtils.currentTimeString());
												CommonUtils.deleteFile(CrashHandler.LOG_DIR + "log.txt");
											} catch (Exception e) {
												e.printStackTrace();
											}
											break;
										case "1":
											startLogUploadService();
											break;
										case "2":
											startLogUploadService();
											break;
										case "3":
											startLogUploadService();
											break;
									}
								} else {
									// An empty or missing list is treated like level "0".
									PrefsUtils.putString(TabSelectActivity.this, PREFS_NAME, "upLoadLog",CommonUtils.currentTimeString());
									CommonUtils.deleteFile(CrashHandler.LOG_DIR + "log.txt");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							PrefsUtils.putString(TabSelectActivity.this, PREFS_NAME, "upLoadLog",CommonUtils.currentTimeString());
							CommonUtils.deleteFile(CrashHandler.LOG_DIR + "log.txt");
						}
				}
			};
			// The query carries fixed system and project values of 1 plus CrashHandler's device
			// id.
			HttpClient2.get(ApiUrls.LOG_CONFIG_URL + "?system=1&project=1&machineid=" + CrashHandler.getDeviceId(this), callback);
		} catch(Exception e){
			e.printStackTrace();
			}
		}
	}

	public void startLogUploadService() {
		// A throwable from startService is printed, not rethrown.
		try {
			Intent intent = new Intent(this, LogUpLoadService.class);
			startService(intent);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 同步收藏到服务器
	 */
	private void syncCollection() {
		// Requires a non-blank stored sync time, a network and a logged-in uid. An empty SYNC_INFO
		// table or a build error yields null, and then no request is sent.
		if (!CommonUtils.isBlank(syncTime) && CommonUtils.isNetworkAvailable(this)) {
			if (!TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
				String datajson = buildSyncJson();
				if (TextUtils.isEmpty(datajson)) {
					return;
				}
				try {
					HttpClient2.post(ApiUrls.API_BASE_URL + ApiUrls.BIG_BOOK_COLLECT_ADD_PATH, datajson, new SyncCallback());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Builds {"userid": uid, "syncinfos": [...]} with one object per SYNC_INFO row, renaming the
	 * BIGMID, CID, PAGEINDEX, LASTREADTIME, TYPE, CNAME and MID columns to the server's field
	 * names. Returns null for an empty table or any error, and the cursor is closed in every case.
	 */
	private String buildSyncJson(){
		Cursor cursor = null;
		try {
			JSONObject obj = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			cursor = database.rawQuery("select * from SYNC_INFO", null);
			if (cursor.getCount() <= 0) {
				return null;
			} else {
				JSONObject dataInfo;
				while (cursor.moveToNext()) {
					dataInfo = new JSONObject();
					dataInfo.put("bigbookid", cursor.getString(cursor.getColumnIndex("BIGMID")));
					dataInfo.put("partid", cursor.getString(cursor.getColumnIndex("CID")));
					dataInfo.put("pageindex", cursor.getString(cursor.getColumnIndex("PAGEINDEX")));
					dataInfo.put("lastreadtime", cursor.getString(cursor.getColumnIndex("LASTREADTIME")));
					dataInfo.put("type", cursor.getString(cursor.getColumnIndex("TYPE")));
					dataInfo.put("partname", cursor.getString(cursor.getColumnIndex("CNAME")));
					dataInfo.put("bookid", cursor.getString(cursor.getColumnIndex("MID")));
					jsonArray.put(dataInfo);
			}
				obj.put("userid", ApiUrls.CURRENT_USER.uid);
				obj.put("syncinfos", jsonArray);
				return obj.toString();
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally {
			if(null != cursor){
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 收藏同步回调类，处理成功后清理收藏信息
	 */
	public class SyncCallback implements HttpClient2.HttpCallback {
		/**
		 * SYNC_INFO is cleared only on a "200" code, so rows from a rejected post stay for the
		 * next attempt; the stamped time becomes syncTime on the next launch.
		 */
		@Override
		public void onResponse(String response) {
			try {
				if ("200".equals(JsonUtils2.getString(response, "code"))) {
					database.clearTable("SYNC_INFO");
					PrefsUtils.putString(TabSelectActivity.this, PREFS_NAME, "syncCollection", CommonUtils.currentTimeString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * SignDialogHelper calls this when its flow finishes; the night-mode check is posted to the
	 * decor view, so it runs on the main thread one second later.
	 */
	@Override
	public void onFinished() {
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				checkNightModeDialog();
			}
		}, 1000L);
	}

	/**
	 * Stores the buttons in static fields for selectTab and registers this activity as the group's
	 * listener, which is what drives tab switching.
	 */
	private void bindViews() {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		bookrackButton = (RadioButton) findViewById(R.id.bar_bookrack);
		mineButton = (RadioButton) findViewById(R.id.bar_mine);
		bookshopButton = (RadioButton) findViewById(R.id.bar_bookshop);
		noneButton = (RadioButton) findViewById(R.id.bar_none);
		radioGroup.setOnCheckedChangeListener(this);
		unreadLayout = (RelativeLayout) findViewById(R.id.rl_notread_message_numbers);
		unreadCountView = (TextView) findViewById(R.id.tv_notread_message_numbers);
	}

	/**
	 * True for hours 7 through 17; hours 6 and 18 both fail the strict comparisons.
	 */
	public boolean isDaytime() {
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		return hour > 6 && hour < 18;
	}


	/**
	 * An empty tag or a tag of "2" selects the store; any other non-empty tag selects nothing and
	 * leaves the radio group as it was.
	 */
	public void selectDefaultTab(){
		if (!TextUtils.isEmpty(tag)) {
			if (tag.equals("2")) {
				selectTab(bookshopTag);
			}
		} else {
			selectTab(bookshopTag);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so onFinished arrives only while this screen is
		// in the foreground.
		SignDialogHelper.getInstance().setListener(this);
		boolean isDownload = PrefsUtils.getBoolean(this, downloadPrefs, isDownloadingKey, true);
		// A forced update whose download flag reads false is checked again on every resume, which
		// brings the forced dialog back.
		if (updateType == 1 && !isDownload) {
			checkAppUpdate();
		}
		try {
			// 设置用户登录积分
			boolean islogin = false, b = false;
			// Experience is granted when a login_date entry exists under the current uid and the
			// uid is set; the entry is then restamped with the current time.
			if (!CommonUtils.isBlank(PrefsUtils.getString(this, "login_date", ApiUrls.CURRENT_USER.uid, ""))) {
				islogin = true;
				}
			if (!TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
				b = true;
			}
			if ((islogin & b)) {
				RequestApi.recordExperience(this, ApiUrls.CURRENT_USER.uid, 1);
				PrefsUtils.putString(this, "login_date", ApiUrls.CURRENT_USER.uid, CommonUtils.currentTimeString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestShareInfo();
		refreshUnreadBadge();
		//检查夜间模式
		if (SharedPrefUtil.getBooleanOrDefault(this, "isNightModel1712", false)){
			if (!nightModeApplied){
				showNightOverlay();
				nightModeApplied = true;
			}			
		} else{
			hideNightOverlay();
			nightModeApplied = false;
		}
	}

	/**
	 * 重置阅读亮度，夜间模式开启时弹出夜间模式提示框
	 */
	private void checkNightModeDialog() {
		// Both values are stamp keys: each step below runs only when its stored value is
		// non-blank, and restamps it afterwards.
		nightModeDialogDate = PrefsUtils.getString(this, PREFS_NAME, "checkNightModeDialog1802", "");
		resetReadSightDate = PrefsUtils.getString(this, PREFS_NAME, "checkResetReadSight1802", "");
		if (!CommonUtils.isBlank(resetReadSightDate)) {
			// Copies the current system brightness into the reader's "lightprogress1712"
			// preference, writing "1" in place of 0: brightness 0 stores "1", and 128 stores
			// "128".
			SharedPrefUtil.putString2(this, "lightprogress1712", ReaderHelper.getSystemBrightness(this) == 0 ? "1" : "" + ReaderHelper.getSystemBrightness(this));
			PrefsUtils.putString(this, PREFS_NAME, "checkResetReadSight1802", CommonUtils.currentTimeString());
		}
		// The prompt also needs ConnectionUtil.isOnline, and the stamp is written before the night
		// flag is read, even when no dialog then shows.
		if ((!CommonUtils.isBlank(nightModeDialogDate) && ConnectionUtil.isOnline())) {
			PrefsUtils.putString(this, PREFS_NAME, "checkNightModeDialog1802", CommonUtils.currentTimeString());
			boolean isNight = SharedPrefUtil.getBooleanOrDefault(this, "isNightModel1712", false);
			if (isNight) {
				// The dialog's button turns night mode off at once: it detaches the overlay,
				// resets the flag and preference, and dismisses itself.
				nightModeDialog = new NightModeDialog(this, new OnClickListener() {
					@Override
					public void onClick(View v) {
						hideNightOverlay();
						nightModeApplied = false;
						nightModeDialog.dismiss();	
						SharedPrefUtil.putBoolean2(TabSelectActivity.this, "isNightModel1712", false);
					}
				});
				nightModeDialog.show();
				// The listener is attached after show; every dismissal posts the plain string
				// "checkNightMode" on the default EventBus.
				nightModeDialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						EventBus.getDefault().post("checkNightMode");
					}
				});
			}
		}
	}

	/**
	 * Adds the overlay at full size over the whole decor view; an exception, such as one from
	 * adding it while it is already attached, is logged instead of thrown.
	 */
	public void showNightOverlay(){
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        try{
            ((ViewGroup) getWindow().getDecorView()).addView(nightModeOverlay, params);
        }catch(Exception e){
            Log.e("---tabnightMode---", e.getMessage());
        }
        
    }
    /**
     * Detaches the overlay; exceptions are only logged.
     */
    public void hideNightOverlay(){
        try{
			 ((ViewGroup) getWindow().getDecorView()).removeView(nightModeOverlay);
        }catch(Exception e){
           Log.e("---tabdayMode---", e.getMessage());
        }
    }
	
	/**
	 * 请求分享信息，根据响应数据构建分享弹窗
	 */
	private void requestShareInfo() {
		RequestApi.requestIpInfo(TabSelectActivity.this, "2", new ResponseCallback() {
			@Override
			public void onResponseSuc(String responseInfo) {
				// An empty info or "{}" means no pending invite. Without a userid, only a bookid
				// is needed for the plain dialog; with a userid, both the bookid and username are
				// needed, the share is recorded, and the invite dialog follows.
				if (!TextUtils.isEmpty(responseInfo)) {
					String info = JsonUtils2.getString(responseInfo, "info");
					if (!TextUtils.isEmpty(info) && !TextUtils.equals(info, "{}")) {
						String bigBookId = JsonUtils2.getString(info, "bigbookid");
						String userId = JsonUtils2.getString(info, "userid");
						String userNickname = JsonUtils2.getString(info, "username");
						if (TextUtils.isEmpty(userId)) {
							if (!TextUtils.isEmpty(bigBookId)) {
								fetchBookAndShowDialog(bigBookId, "", "");
							}
						} else {
							if (!TextUtils.isEmpty(bigBookId) && !TextUtils.isEmpty(userNickname)) {
								// 记录分享信息
								recordShareForNewUser(userId, bigBookId);
								fetchBookAndShowDialog(bigBookId, userId, userNickname);
							}
						}
					}
				}
			}

			@Override
			public void onResponseFail(Throwable error, String msg) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * 获取书籍信息，有邀请用户时显示邀请弹窗，否则显示推荐弹窗
	 */
	private void fetchBookAndShowDialog(final String bigBookId, final String userId, final String userName) {

		// Both dialogs come from this one request. A non-empty userId picks showRecommendDialog,
		// which also needs a name and a cover url; otherwise showOldRecommendDialog is used, which
		// needs only the name.
		RequestApi.requestBigBookDetail(TabSelectActivity.this, bigBookId, ApiUrls.CURRENT_USER.uid, new ResponseCallback() {
			@Override
			public void onResponseSuc(String responseInfo) {
				if (!TextUtils.isEmpty(responseInfo)) {
					String info = CommonUtils.getJsonField(responseInfo, "info");
					String data = CommonUtils.getJsonField(info, "comicsdetail");
					// A length of 2 or less rejects "[]" and "{}" as well as empty text.
					if (data == null || data.length() <= 2)
						return;
					List<BigBookBean> bigBookBeanList;
					java.lang.reflect.Type type = new TypeToken<ArrayList<BigBookBean>>() {
					}.getType();
					bigBookBeanList = JsonUtils2.fromJson(data, type);
					if (bigBookBeanList == null || bigBookBeanList.size() <= 0)
						return;
					// Only the first bean in the list is used.
					BigBookBean bigBookBean = bigBookBeanList.get(0);
					if (bigBookBean != null) {
						if (!TextUtils.isEmpty(userId)) {
							if (!TextUtils.isEmpty(bigBookBean.bigbook_name) && !TextUtils.isEmpty(bigBookBean.coverurl)) {
								showRecommendDialog(bigBookId, bigBookBean.bigbook_name, bigBookBean.coverurl, userId, userName);
							}
						} else {
							if (!TextUtils.isEmpty(bigBookBean.bigbook_name)) {
								showOldRecommendDialog(bigBookId, bigBookBean.bigbook_name);
							}
						}
					}
				}
			}

			@Override
			public void onResponseFail(Throwable error, String msg) {
				error.printStackTrace();
			}
		});
	}

	private void showOldRecommendDialog(final String bigBookId, String bookName) {
		// Each call builds a new dialog and rebinds the shared view fields to it, so those fields
		// always point into the most recently built dialog.
		oldRecommendDialog = new Dialog(this, R.style.MyDialog);
		oldRecommendDialog.setContentView(R.layout.layout_recomandcomic_dialog_old);
		bookNameView = (TextView) oldRecommendDialog.findViewById(R.id.tv_bookname);
		bookNameView.setText("《" + bookName + "》");
		notReadButton = (TextView) oldRecommendDialog.findViewById(R.id.btn_notread);
		readButton = (TextView) oldRecommendDialog.findViewById(R.id.btn_read);
		notReadButton.setOnClickListener(this);
		readButton.setTextColor(Color.parseColor("#333333"));
		notReadButton.setTextColor(Color.parseColor("#333333"));
		// Tapping read tints the button red, then opens the detail screen, which dismisses this
		// dialog.
		readButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				readButton.setTextColor(Color.parseColor("#e7370c"));
				openBookDetail(bigBookId, oldRecommendDialog);
			}
		});
		notReadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oldRecommendDialog.dismiss();
			}
		});
		oldRecommendDialog.show();
	}

	private void showRecommendDialog(final String bigBookId, String bookName, String bookCoverUrl, final String userId, String userNickname) {
		recommendDialog = new Dialog(this, R.style.MyDialog);
		recommendDialog.setContentView(R.layout.layout_recomandcomic_dialog);
		bookNameView = (TextView) recommendDialog.findViewById(R.id.tv_bookname);
		bookNameView.setText("《" + bookName + "》");
		notReadButton = (TextView) recommendDialog.findViewById(R.id.btn_notread);
		readButton = (TextView) recommendDialog.findViewById(R.id.btn_read);
		bookCoverView = (ImageView) recommendDialog.findViewById(R.id.iv_picurl_book);
		ImageLoaderUtil.displayImage(ImageLoader.getInstance(), bookCoverUrl, bookCoverView, coverOptions);
		inviterNameView = (TextView) recommendDialog.findViewById(R.id.tv_username_invited);
		// Nicknames of four or more characters are cut to three plus "...": "abcdef" shows
		// "abc...", while "abc" shows unchanged.
		if (userNickname.length() >= 4) {
			inviterNameView.setText(userNickname.substring(0, 3) + "...");
		} else {
			inviterNameView.setText(userNickname);
		}
		readButton.setTextColor(Color.parseColor("#333333"));
		notReadButton.setTextColor(Color.parseColor("#333333"));
		readButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				readButton.setTextColor(Color.parseColor("#e7370c"));
				if (!TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
					// A logged-in user whose newusertime parses below 2 * 24 * 60 * 60 = 172800
					// records share type 2 here; an invite from oneself is never recorded.
					if (NumberUtils.parseSeconds(ApiUrls.CURRENT_USER.newusertime) < 2 * 24 * 60 * 60) {
						shareType = 2;
						if (!TextUtils.equals(ApiUrls.CURRENT_USER.uid, userId)) {
							RequestApi.addShareInfo(TabSelectActivity.this, userId, ApiUrls.CURRENT_USER.uid, "" + shareType, bigBookId);
						}
					}
				}
				// The inviter and book are stored as the olduser pair whether or not a share was
				// recorded; "" + turns a null into "null".
				PrefsUtils.putString(TabSelectActivity.this, PREFS_NAME, "shareforfree_olduser_userid", "" + userId);
				PrefsUtils.putString(TabSelectActivity.this, PREFS_NAME, "shareforfree_olduser_bigbookid", "" + bigBookId);
				openBookDetail(bigBookId, recommendDialog);
			}
		});
		notReadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recommendDialog.dismiss();
			}
		});
		recommendDialog.show();
	}

	/**
	 * Complements the read-click rule. A logged-in user at or above 172800 records share type 1
	 * right away, while a logged-out user only has the inviter, the book and the current time in
	 * milliseconds stored under the newuser keys. A non-numeric newusertime throws and is printed,
	 * so nothing is recorded.
	 */
	private void recordShareForNewUser(String userId, String bigBookId) {
		try {
			if (!TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
				// 非新用户直接记录免费阅读信息
				if (Integer.parseInt(ApiUrls.CURRENT_USER.newusertime) >= 2 * 24 * 60 * 60) {
					shareType = 1;
					if (!TextUtils.equals(ApiUrls.CURRENT_USER.uid, userId)) {
						RequestApi.addShareInfo(TabSelectActivity.this, userId, ApiUrls.CURRENT_USER.uid, "" + shareType, bigBookId);
					}
				}
			} else {
				// 未登录用户，存入本地
				String freeReadUserId = userId;
				String freeReadBigBookId = bigBookId;
				PrefsUtils.putString(this, PREFS_NAME, "shareforfree_newuser_userid", "" + freeReadUserId);
				PrefsUtils.putString(this, PREFS_NAME, "shareforfree_newuser_bigbookid", "" + freeReadBigBookId);
				PrefsUtils.putLong(this, PREFS_NAME, "shareforfree_newuser_time", System.currentTimeMillis());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the badge for a logged-out user, then requests page 1 with 20 entries; only the
	 * response's awardcount drives the badge.
	 */
	private void refreshUnreadBadge() {
		if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
			unreadLayout.setVisibility(View.GONE);
		}
		if (!CommonUtils.isNetworkAvailable(this) || ApiUrls.CURRENT_USER.uid == null) {
			return;
		}
		RequestApi.requestShareList(TabSelectActivity.this, ApiUrls.CURRENT_USER.uid, 1, 20, new ResponseCallback() {

			@Override
			public void onResponseSuc(String responseInfo) {
				updateAwardCount(responseInfo);
			}

			@Override
			public void onResponseFail(Throwable error, String msg) {
				error.printStackTrace();
			}
		});
	}

	/**
	 * A missing or non-numeric awardcount throws and is printed, which leaves the badge as it was.
	 */
	private void updateAwardCount(String responseInfo) {
		try {
			if (!TextUtils.isEmpty(responseInfo)) {
				String info = JsonUtils2.getString(responseInfo, "info");
				if (!TextUtils.isEmpty(info)) {
					updateUnreadCount(Integer.parseInt(JsonUtils2.getString(info, "awardcount")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checking a button triggers onCheckedChanged, which switches the TabHost. A null or already
	 * checked button is left alone, and tags other than these four do nothing.
	 */
	public static void selectTab(String tag) {
		if (tag.equals(bookrackTag)) {
			if (bookrackButton != null && !bookrackButton.isChecked()) {
				bookrackButton.setChecked(true);
			}
		} else if (tag.equals(mineTag)) {
			if (mineButton != null && !mineButton.isChecked()) {
				mineButton.setChecked(true);
			}
		} else if (tag.equals(bookshopTag)) {
			if (bookshopButton != null && !bookshopButton.isChecked()) {
				bookshopButton.setChecked(true);
			}
		} else if (tag.equals(noneTag)) {
			if (noneButton != null && !noneButton.isChecked()) {
				noneButton.setChecked(true);
			}
		}
		
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button to its tab tag; the store button also logs an analytics event
		// each time it is selected.
		switch (checkedId) {
			case R.id.bar_bookrack:
			try {
				tabHost.setCurrentTabByTag(bookrackTag);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			case R.id.bar_mine:
				try {
					tabHost.setCurrentTabByTag(mineTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.bar_bookshop:
				try {
					tabHost.setCurrentTabByTag(bookshopTag);
					FirebaseAnalyticsHelper.getInstance(this).trackEvent("Hotoon", "点击底部Hotoon按钮事件");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.bar_none:
				try {
					tabHost.setCurrentTabByTag(noneTag);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void onClick(View v) {
		// Only the not-read id is handled: it tints that button and dismisses the plain dialog if
		// it is showing.
		switch (v.getId()) {
			case R.id.btn_notread:
				notReadButton.setTextColor(Color.parseColor("#e7370c"));
				if (oldRecommendDialog != null && oldRecommendDialog.isShowing()) {
					oldRecommendDialog.dismiss();
				}
				break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats from a held key are skipped, so only separate presses count. Presses at 0 ms and
		// 1500 ms exit; presses at 0 ms and 2500 ms only show the toast again, and the second
		// becomes the new reference time.
		boolean result = false;
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getRepeatCount() == 0) {
					long curTime = System.currentTimeMillis();
					if (curTime - lastBackPressTime < 2000L) {
						// The exit sequence marks exiting for onDestroy, sends the tracking events
						// and pending read events, finishes every stacked activity, drops the
						// static lists, and then ends the process.
						exiting = true;
						if (AppConfigManager.isKqscyhxwrzEnabled(this)) {
							AppUtils.trackEvent(this, "6");
						}
						AppUtils.trackEvent2(this, "2");
						AppUtils.uploadEvents(BaseApplication.readEventList);
						ActivityStack.getInstance().finishAllActivities();
						BaseApplication.userDeviceList = null;
						BaseApplication.readEventList = null;
						finish();
						System.exit(0);
						result = super.onKeyDown(keyCode, event);
					} else {
						Toast.makeText(this, R.string.and_then_press_again_exit_not, Toast.LENGTH_SHORT).show();
						lastBackPressTime = curTime;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * EventBus calls this on the main thread. A message counts only when its target equals this
	 * class's simple name, and its action then picks the tab.
	 */
	public void onEventMainThread(EventMessage message) {
		if (message == null) {
			return;
		}
		if (TabSelectActivity.class.getSimpleName().equals(message.target)) {
			if (bookshopTag.equals(message.action)) {
				selectTab(bookshopTag);
			} else if (circleTag.equals(message.action)) {
				selectTab(circleTag);
			} else if (mineTag.equals(message.action)) {
				selectTab(mineTag);
			}
		}
	}

	@Override
	protected void onStop() {
		try {
			super.onStop();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			// Pairs with the setListener call in onResume.
			SignDialogHelper.getInstance().removeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onDestroy() {
		try {
			// Undoes onCreate's registrations before the superclass teardown; an exception at any
			// step is printed and skips the steps after it.
			EventBus.getDefault().unregister(this);
			ActivityStack.getInstance().removeActivity(this);
			super.onDestroy();
			if (exiting) {
				ImageLoader.getInstance().clearMemoryCache();
			}
			mainWindow = null;
			CacheCleaner.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void checkAppUpdate() {
		if (!CommonUtils.isNetworkAvailable(this)) {
			return;
		}
		// Sends app type "6", the channel and the current version name; a failed request is
		// ignored, so no dialog appears.
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			params.put("apptype", "6");
			params.put("channel", ChannelUtil.getChannel(this));
			params.put("appversion", AppUtils.getVersionName(this));
		ApiClient.getWithToken(this, ApiUrls.API_BASE_URL + ApiUrls.APP_VERSION_PATH, params, new ResponseCallback() {
			@Override
			public void onResponseSuc(String response) {
				handleUpdateInfo(response);
			}
			@Override
			public void onResponseFail(Throwable e, String msg) {

			}
		});
		} catch (Exception e) {
		e.printStackTrace();
		}
	}


	private void handleUpdateInfo(String response) {
		try {
			// Needs a non-empty info object that parses into a bean with a type; anything else
			// shows nothing.
			String info = CommonUtils.getJsonField(response, "info");
			if (!TextUtils.isEmpty(info)) {
				UpdataAppInfoBean bean = CommonUtils.fromJson(info, UpdataAppInfoBean.class);
				if (bean != null && !TextUtils.isEmpty(bean.type)) {
					handleUpdateBean(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleUpdateBean(UpdataAppInfoBean bean) {
		// Type 1 always shows the forced dialog, and type 0 shows at most once per calendar day.
		// Other numbers show nothing, and a non-numeric type throws into handleUpdateInfo's catch.
		updateType = Integer.parseInt(bean.type);
		if (updateType == 1) {
			showUpdateDialog(updateType, bean);
		} else if (updateType == 0) {
			try {
				// The fallback is a fixed past day, so with no stored day isToday returns false
				// and the dialog shows.
				String lastShowTime = PrefsUtils.getString(this, updateDialogPrefs, showTimeKey, "2017-04-21");
				boolean isToday = isToday(lastShowTime);
				if (!isToday) {
					showUpdateDialog(updateType, bean);
			}
			} catch (Exception e) {
			e.printStackTrace();
			}
		}
	}

	/**
	 * Type 1 makes the dialog non-cancelable with only the update button. Type 0 stamps today's
	 * day before showing and adds a cancel button.
	 */
	private void showUpdateDialog(int type, final UpdataAppInfoBean info){
		StringBuilder message = new StringBuilder();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.findnewversion2));
		builder.setMessage(message.append(getResources().getString(R.string.version_not) + info.releasenotes));
		if (type == 1) {
			builder.setPositiveButton(getResources().getString(R.string.updata_new), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					downloadApk(TabSelectActivity.this, info.packageurl, AppConstants.APK_FILE_NAME);
					dialog.dismiss();
				}
			});
			builder.setCancelable(false);
		}else if (type == 0) {
			Date nowTime = new Date();
			// The stamp uses the same yyyy-MM-dd pattern that isToday parses.
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
			String updateTime = dataFormat.format(nowTime);
			PrefsUtils.putString(this, updateDialogPrefs, showTimeKey, updateTime);
			builder.setPositiveButton(getResources().getString(R.string.updata_new), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					downloadApk(TabSelectActivity.this,info.packageurl,AppConstants.APK_FILE_NAME);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}

			});
		}
		builder.show();
	}

	protected void downloadApk(final Context context, final String url, String fileName) {
		try {
			// The app name is the text before the first dot: "app.apk" gives "app". Without a dot,
			// substring(0, -1) throws and the name falls back to ".".
			int mIndex = fileName.indexOf(".");
			downloadAppName = fileName.substring(0, mIndex);
		} catch (Exception e) {
			downloadAppName = ".";
			e.printStackTrace();
		}
		if (NetworkSettingsUtils.isNetworkConnected(this)) {
			// On Wi-Fi the download starts at once in NotificationService2 and the downloading
			// flag is set; on mobile data a confirmation dialog asks first.
			if (NetworkSettingsUtils.isWifi(this)) {
				Intent intent = new Intent(context, NotificationService2.class);
				intent.putExtra("appName", downloadAppName);
				intent.putExtra("downUrl", url);
				context.startService(intent);
				PrefsUtils.putBoolean(context, downloadPrefs, isDownloadingKey, true);
			} else {
				mobileDataDialog = new CommonDialog(context, fileName + context.getString(R.string.download_by_mobile_data), new OnClickListener() {
					public void onClick(View v) {
						mobileDataDialog.cancel();
						Intent intent = new Intent(context, NotificationService2.class);
						intent.putExtra("appName", downloadAppName);
						intent.putExtra("downUrl", url);
						context.startService(intent);
						PrefsUtils.putBoolean(context, downloadPrefs, isDownloadingKey, true);
					}
				});
				// Cancelling a forced update calls checkAppUpdate again, so the forced dialog
				// returns.
				mobileDataDialog.setOnCancleListener(new OnClickListener() {
					public void onClick(View v) {
						mobileDataDialog.cancel();
						if (updateType == 1) {
							checkAppUpdate();
						}
					}
				});
				mobileDataDialog.show();
			}
		} else {
			ToastUtil.showShort(context, "Not connected");
		}
	}

	/**
	 * True only when the parsed day has the same year and the same day of year as now; the same
	 * day one year earlier gives false. A malformed string throws ParseException to the caller,
	 * and handleUpdateBean's catch then shows no dialog.
	 */
	public boolean isToday(String time) throws ParseException {
		Calendar pre = Calendar.getInstance();
		Date predate = new Date(System.currentTimeMillis());
		pre.setTime(predate);
		Calendar cal = Calendar.getInstance();
		ThreadLocal<SimpleDateFormat> df = new ThreadLocal<SimpleDateFormat>();
		if (df.get() == null) {
			df.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
		}
		Date date = (df.get()).parse(time);
		cal.setTime(date);
		if (cal.get(Calendar.YEAR) == pre.get(Calendar.YEAR)) {
			int diffDay = cal.get(Calendar.DAY_OF_YEAR)
					- pre.get(Calendar.DAY_OF_YEAR);
			if (diffDay == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the package installer for the file in a new task, then clears the downloading flag,
	 * which lets onResume recheck a forced update.
	 */
	private void installApk(File apkfile) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		startActivity(intent);
		PrefsUtils.putBoolean(this, downloadPrefs, isDownloadingKey, false);
	}

	@Override
	public void onBackPressed() {
		try {
			super.onBackPressed();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void updateUnreadCount(int unReadCount) {
		try {
			if (!TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
				// 150 shows "99+", 7 shows "7", and 0 or less hides the badge; a logged-out user
				// always gets a hidden badge.
				if (unReadCount > 99) {
					unreadLayout.setVisibility(View.VISIBLE);
					unreadCountView.setText("99+");
				} else if (unReadCount > 0) {
					unreadLayout.setVisibility(View.VISIBLE);
					unreadCountView.setText("" + unReadCount);
				} else {
					unreadLayout.setVisibility(View.GONE);
				}
			} else {
				unreadLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes a SHA digest of each signing certificate, Base64-encodes it, and writes it to the log,
	 * a toast and standard output; lookup errors are ignored.
	 */
	private void printSignatureKey() {
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : packageInfo.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				android.util.Log.d("key========", sign);
				Toast.makeText(this, sign, Toast.LENGTH_LONG).show();
				System.out.println("key========" + sign);
			}

		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e1) {
		}
	}

}
