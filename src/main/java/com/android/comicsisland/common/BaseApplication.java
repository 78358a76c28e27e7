/*
 * Sets up the app process. It installs MultiDex before anything else. onCreate then resets the
 * shared event lists, registers lifecycle and screen-off hooks, and, in the main process only,
 * brings up the database, the cache and download folders, the image loader, the reader, domain and
 * HTTP helpers, the skin setup and the activity tracker. A started-activity counter and a static
 * flag track whether the app is in the background, and foreground and background events are
 * reported when that state changes. The memory callbacks release the reader and image memory
 * caches.
 */
package com.android.comicsisland.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.comicsisland.bean.ReadEventBean;
import com.android.comicsisland.bean.UserEventBean;
import com.android.comicsisland.bubble.HttpBootstrap;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.UserDao;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.userfunction.RoleLevelSync;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.DomainManager;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.RequestApi;
import com.facebook.appevents.AppEventsLogger;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application{
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static BaseApplication instance;
	public File imageCacheDir;
	public File readCacheDir;
	public static List<UserEventBean.UserDeviceBean> userDeviceList;
	public static List<ReadEventBean.MultiReadBean> readEventList;
	public DatabaseOperator dataManager;
	public static String channelId;
	public static String deviceImei;
	public static boolean isFirstResume = false;
	public static boolean isStartupDone = false;
	/**
	 * Becomes true when the last started activity stops or the screen turns off, and false again
	 * on the next resume.
	 */
	public static boolean inBackground = false;
	public static boolean isTipShown = false;

	/**
	 * A single bitmap slot shared through the accessors below and held strongly until cleared.
	 */
	private Bitmap cachedBitmap;

	public static BaseApplication getInstance() {
		return instance;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs right after the base context is attached, so classes in secondary dex files can
		// load before onCreate.
		MultiDex.install(this);
	}
	@Override
	@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onCreate() {
		super.onCreate();
		Context context = getApplicationContext();
		// Assigned before any of the setup below, so helpers called from there can already use
		// getInstance.
		instance = this;
		userDeviceList = new ArrayList<UserEventBean.UserDeviceBean>();
		readEventList = new ArrayList<ReadEventBean.MultiReadBean>();
		// These two registrations sit outside the main-process check, so background counting and
		// screen-off handling run in every process of the app.
		registerActivityCallbacks();
		registerScreenOffReceiver();

		/**
		 * 获取渠道号
		 */
		ChannelUtil.getChannel(this);

		// Database, storage, reader and tracker setup happen only in the main process, so
		// ActivityTracker receives no callbacks in other processes.
		if (AppUtils.isMainProcess(context)) {

			//推广支持事件上报
			AppEventsLogger.activateApp(this);

			//初始化数据库
			initDataManager(context);

			//图片缓存目录文件夹初始化
			initCacheDirs(context);

			//根据文件存储位置信息，创建储存目录和nomedia文件
			initStorage(context);

			//初始化阅读器
			ReaderHelper.initReader(context);
			//初始化域名管理
			DomainManager.init(context);
			GlobalStoryApi.instance().init(context);
			HttpBootstrap.init(context);
			//初始化换肤
			initSkin(context);

			registerActivityLifecycleCallbacks(ActivityTracker.getInstance());

		}

	}

	private void initSkin(Context context) {
		cn.feng.skin.manager.d.b_2.d().a(context);
		cn.feng.skin.manager.d.b_2.d().h();
	}

	/**
	 * 初始数据库
	 * @param context
	 */
	public void initDataManager(Context context) {
		try {
			// Opens the database once at startup, and any failure is only printed.
			dataManager = DatabaseOperator.getInstance(context);
			//应用启动时，打开数据库一次
			dataManager.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void initCacheDirs(Context context) {
		/**
		 * read cache  
		 */
		readCacheDir = new File(Environment.getExternalStorageDirectory()+"/VisitActivity/readcache");
		if (!readCacheDir.exists()) {
			readCacheDir.mkdirs();
		}
		/***
		 * image cache   200M
		 */
		imageCacheDir = new File(Environment.getExternalStorageDirectory()+"/VisitActivity/cache");	
		if (!imageCacheDir.exists()) {
			imageCacheDir.mkdirs();
		}
		try {
			initImageLoader(context, imageCacheDir);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initImageLoader(Context context, File cacheDir)
	{
		// ImageLoader is a process-wide singleton, so a repeat call returns without touching the
		// existing configuration.
		if (ImageLoader.getInstance().isInited()) return;
		
		// Two worker threads at priority 2, one in-memory copy per image, MD5 file names, and a
		// disc cache capped at 200 * 1024 * 1024 = 209,715,200 bytes. Weak references let the GC
		// reclaim decoded bitmaps.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(2)
		.threadPoolSize(2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.discCache(new TotalSizeLimitedDiscCache(cacheDir, 200 * 1024 * 1024))
		.memoryCache(new WeakMemoryCache())
		.tasksProcessingOrder(QueueProcessingType.FIFO)
		.build();
		
		ImageLoader.getInstance().init(config);
	}

	private void initStorage(Context context) {
		// A stored download path takes precedence. Only when it is empty is a default under
		// external storage built and saved.
		String path = PrefsUtils.getString(context, "DownloadPath", "path", "");
		if (TextUtils.isEmpty(path)) {
			File extFilesDir = Environment.getExternalStorageDirectory();
			if (extFilesDir != null) {
				path = extFilesDir.getPath() + "/manhuadao";
				PrefsUtils.putValue(this, "DownloadPath", "path", path);
			}
		}
		// The .nomedia marker keeps the media scanner from indexing downloaded images in this
		// folder.
		String nomediaPath = path + "/.nomedia";

		File targetFile;
		File nomediaFile;
		try {
			targetFile = new File(path);
			if (!targetFile.exists()) {
				// mkdir does not create parents, so the folder appears only if its parent already
				// exists.
				targetFile.mkdir();
			}
			nomediaFile = new File(nomediaPath);
			if (nomediaFile != null && !nomediaFile.exists()) {
				nomediaFile.createNewFile();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Written on every start, not only the first.
		PrefsUtils.putValue(this, "isTip", "tip", true); //初始化第一次提示运营商网络不提示

		try {
			if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
				// Roles are refreshed only when a user id is already loaded, and failures are
				// printed and ignored.
				RoleLevelSync.refreshRoles(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap getCachedBitmap() {
		return cachedBitmap;
	}

	public void setCachedBitmap(Bitmap cachedBitmap) {
		this.cachedBitmap = cachedBitmap;
	}

	/**
	 * Only drops the reference; the bitmap itself is not recycled here.
	 */
	public void clearCachedBitmap() {
		if (null != cachedBitmap) {
			this.cachedBitmap = null;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
			// Clears memory caches only; files in the disc cache stay.
			ReaderHelper.clearMemory();
			ImageLoader.getInstance().clearMemoryCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onTerminate() {
		super.onTerminate();		
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		ReaderHelper.trimMemory(level);
	}

	//******************************************************************************************
	//  App lifecycle tracking
	//******************************************************************************************

	/** Number of started activities of this app. */
	private int startedActivityCount;
	
	/**
	 * Counts started activities: +1 on start, -1 on stop, and a drop to zero reports the
	 * background transition. Example: A starts (1), B starts (2), A stops (1), B stops (0), which
	 * calls onAppBackground.
	 */
	@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void registerActivityCallbacks() {
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle bundle) {

			}
			@Override
			public void onActivityStarted(Activity activity) {
				BaseApplication.this.startedActivityCount++;
			}
			@Override
			public void onActivityResumed(Activity activity) {
				// Reloads the user from the database whenever no uid is held, so every resume
				// retries after a logout or an empty load.
				if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
					ApiConstants.CURRENT_USER = UserDao.loadUser(BaseApplication.this.dataManager);
				}
				// Only the first resume after going to background reports a foreground event, and
				// the flag is reset before the report.
				if (isInBackground()) {
					BaseApplication.inBackground = false;
					onAppForeground();
				}
			}
			@Override
			public void onActivityPaused(Activity activity) {

			}
			@Override
			public void onActivityStopped(Activity activity) {
				BaseApplication.this.startedActivityCount--;
				if (BaseApplication.this.startedActivityCount == 0) {
					onAppBackground();
				}
			}
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

			}
			@Override
			public void onActivityDestroyed(Activity activity) {
				
			}
		});
	}

	/**
	 * <p>Receiver for <i>screen-off</i> broadcasts.</p>
	 * <p>Screen-off is handled as the app going to background.</p>
	 */
	private void registerScreenOffReceiver() {
		// Screen-off calls onAppBackground without changing the counter, so the next resume
		// reports a foreground event.
		IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				BaseApplication.this.onAppBackground();
			}
		}, screenStateFilter);
	}

	private void onAppForeground() {
		// Code "4" is sent only when that config check passes, and code "1" is always sent. An
		// install report with the uid, or an empty string when there is none, follows.
		if (AppConfigManager.isKqscyhxwrzEnabled(this)) {
			AppUtils.trackEvent(this,"4");
		}
		AppUtils.trackEvent2(this,"1");
		RequestApi.reportAppInstall(this,TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) ? "" : ApiConstants.CURRENT_USER.uid);
	}

	private void onAppBackground() {
		inBackground = true;
		// Mirrors onAppForeground with codes "5" and "2". The flag is set first so the next resume
		// takes the foreground branch.
		if (AppConfigManager.isKqscyhxwrzEnabled(this)) {
			AppUtils.trackEvent(this, "5");
		}
		AppUtils.trackEvent2(this, "2");
	}

	public static boolean isInBackground() {
		return inBackground;
	}
}
