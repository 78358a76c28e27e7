/*
 * Runs the launch screen: it first handles any push extras on the launch intent, then after a 600
 * ms delay initializes logging, system helpers and permissions before binding the views. initViews
 * picks a wait: a 2 s placeholder or a 4 s welcome banner image. Either wait ends in a delayed
 * handler message that opens the help screen on first launch, or otherwise the update screen or
 * the main tabs. The handler, the database opened in initViews, and the banner and ad fields are
 * shared across these steps. releaseResources, run from both finish and onDestroy, nulls the
 * handler so that no queued message navigates after the activity ends.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.User;
import com.android.comicsisland.common.ActivityTracker;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.db.CollectionDao;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.UserDao;
import com.android.comicsisland.firebase.PushInfo;
import com.android.comicsisland.firebase.PushRouter;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.service.ConfigUpdateService;
import com.android.comicsisland.service.UserFreeTimeService;
import com.android.comicsisland.service.WelcomeAdvertService;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.userfunction.RoleLevelSync;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.AppInitUtil;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.android.comicsisland.utils.PermissionUtils;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ResultCodes;
import com.android.comicsisland.utils.SplashAds;
import com.android.comicsisland.utils.SystemInitUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.peltario.advert.AdAction;
import com.peltario.advert.callback.AdCallback;
import com.peltario.advert.callback.AdError;
import com.peltario.advert.model.AdBean;
import com.peltario.comic.commonlib.util.NetworkUtils;

import java.util.List;

public class SplashLogoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Stays null until initViews opens it; loadUser and openMainOrUpdate both read from it, so
     * they must run after initViews.
     */
    public DatabaseOperator database;
    private static final int MSG_OPEN_MAIN = 1;
    private static final int MSG_OPEN_HELP = 2;
    /**
     * The handler treats MSG_SKIP exactly like MSG_OPEN_MAIN; the separate code only marks a press
     * of the pass button.
     */
    private static final int MSG_SKIP = 3;
    private ImageView welcomeImage,passButton,adLabel;
    private RelativeLayout bottomLayout;
    /**
     * Welcome banner from AppConfigManager; when it is null the ad screen is skipped, and
     * onAdClick reads it to route a tap.
     */
    private BookShopBannerBean banner;
    /**
     * Assigned only in requestAd's success callback, so onAdClick reports a click only after an ad
     * was actually shown.
     */
    private AdBean ad;
    private static final String ADHOC_ID = "YOUR_ADHOC_APP_KEY";

    /**
     * Built on the creating thread's looper, the UI thread here. releaseResources sets it to null,
     * and scheduleNext and loadSplashImage check for null so they do nothing afterwards.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN_HELP:
                    openHelp();
                    break;
                case MSG_OPEN_MAIN:
                case MSG_SKIP:
                    openMainOrUpdate();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.welcome);
        // When the tab activity is already running, the extras are routed at once (cacheInfo
        // false) and the splash closes without any initialization.
        if (ActivityTracker.isActivityOpen(TabSelectActivity.class)) {
            handleLaunchIntent(false);
            finish();
            return;
        }

        PrefsUtils.init(this);
        // initApp runs on the UI thread 600 ms after the welcome layout is set.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                initApp();
            }
        }, 600);
        // On a normal launch the push extras are only stored in PushRouter rather than opened
        // here.
        handleLaunchIntent(true);
    }
    /**
     * Reads three String extras. With cacheInfo true it stores them as a PushInfo; with false it
     * asks PushRouter for an Intent and starts it if one is returned. Any exception from building
     * or starting that Intent is printed and swallowed.
     */
    private void handleLaunchIntent(boolean cacheInfo) {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String targetmethod = (String) bundle.get("targetmethod");
                String targetargument = (String) bundle.get("targetargument");
                String title = (String) bundle.get("title");
                if (cacheInfo) {
                    PushInfo pushInfo = new PushInfo(targetmethod, targetargument, title);
                    PushRouter.getInstance().setPushInfo(pushInfo);
                } else {
                    try {
                        Intent intent = PushRouter.getInstance().buildIntent(this, targetmethod, targetargument, title);
                        if (intent != null){
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    public void initApp() {
        Context context = this.getApplicationContext();
        String channel = ChannelUtil.getChannel(this);
        initLogging(context);
        initChannel(context, channel);
        ResultCodes.applyFlags(context, false, true);
        SystemInitUtil.initSystem(this);
        initNoOp();
        PrefsUtils.init(this);
        // True only when a permission request was issued; in that case initViews waits for
        // onRequestPermissionsResult instead of running here.
        if (!checkAndRequestPermissions()) {
            initViews();
        }
        StorageServiceImpl.initRootDir();
        AppConfigManager.reportIfEnabled(this.getApplicationContext());
    }

    private void initNoOp() {
        // no-op
    }

    private void initChannel(Context context, String channel) {
        // no-op
    }
    /**
     * The logConfig preference defaults to "0"; any other stored value, for example "1", installs
     * CrashHandler, and any exception from reading it is printed and ignored.
     */
    private void initLogging(Context context) {
        try {
            final String s = PrefsUtils.getString(this, "com.android.comicsisland", "logConfig", "0");
            boolean isDebug = !TextUtils.equals("0", s);
            if (isDebug) CrashHandler.getInstance().init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Choice of wait: first launch, hidden ads or no banner gives a 2 s placeholder. Otherwise a
     * banner with an image URL and a network shows that image for 4 s, and one without gives 2 s.
     * Example: not first launch, banner present, online leads to loadSplashImage(url, 4000) and
     * then openMainOrUpdate.
     */
    public void initViews() {
        showLevelDialog(34515);
        database = DatabaseOperator.getInstance(this);
        // The database is opened before loadUser, which reads the stored user from it.
        database.open();
        welcomeImage = (ImageView) findViewById(R.id.head_welcome_img);
        passButton = (ImageView) findViewById(R.id.pass);
        adLabel= (ImageView) findViewById(R.id.adLable);
        passButton.setOnClickListener(this);
        welcomeImage.setOnClickListener(this);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout_id);
        // isTip is false while the splash is up; openMainOrUpdate sets it back to true when it
        // leaves.
        PrefsUtils.putValue(this, "isTip", "tip", Boolean.valueOf(false));
        // Defaults to true when never stored, so a fresh install is sent to the help screen.
        boolean isFirstInto = PrefsUtils.getBoolean(this, "FirstEnter", "isFirst", Boolean.valueOf(true));
        banner = AppConfigManager.getFirstWelcomeAd(this);
        loadUser();
        if (isFirstInto || PrefsUtils.isAdHidden(this) || banner == null) {
            scheduleNext(isFirstInto, 2000);//跳过广告加载2s等待, 接着执行选择书城或者启动页面
        } else {
            if (!TextUtils.isEmpty(banner.imageurl) && NetworkUtils.isNetworkAvailable(this)) {
                // The corner label is shown only when the banner's cornermark equals the recommend
                // string resource.
                adLabel.setVisibility(TextUtils.equals(banner.cornermark,this.getString(R.string.recommend_str))?View.VISIBLE:View.GONE);
                loadSplashImage(banner.imageurl, 4000L, false);//加载启动页面
            } else {
                adLabel.setVisibility(View.GONE);
                scheduleNext(isFirstInto, 2000);//跳过广告加载2s等待, 接着执行选择书城或者启动页面
            }
            // This runs after both inner branches, so in the no-image case it shows again the pass
            // button that scheduleNext just hid. onClick treats image taps as ad clicks only while
            // that button is visible.
            passButton.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        AppInitUtil.initApp(this);
        ConfigUpdateService.start(this);
    }

    /**
     * Hides the pass button, shows a loading placeholder and queues MSG_OPEN_HELP when isFirstInto
     * is set, else MSG_OPEN_MAIN, after delay milliseconds. It does nothing once the handler is
     * released or before the views are bound.
     */
    public void scheduleNext(boolean isFirstInto, long delay) {
        if(handler != null && welcomeImage != null) {
            passButton.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            ImageLoaderUtil.showPlaceholder(welcomeImage, R.drawable.loading);
            handler.sendEmptyMessageDelayed(isFirstInto ? MSG_OPEN_HELP : MSG_OPEN_MAIN, delay);
        }
    }

    /**
     * The bitmap is set on the view explicitly when loading completes.
     */
    public void loadSplashImage(String imgUrl, long delay, final boolean hasAds) {
        if(handler != null && welcomeImage != null) {
            ImageLoaderUtil.loadImage(ImageLoader.getInstance(), imgUrl, welcomeImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    if(hasAds) {
                    }
                }
                @Override
                public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    try {
                        if (view != null && view instanceof ImageView) {
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }
                        if (hasAds) {
                        }
                    } catch (Throwable e) {
                        if (hasAds) {
                        }
                    }
                }
            }, "");
            // The navigation message is queued right after the load starts, not after it
            // completes. The delay counts from the request, and a failed or slow load still moves
            // on when it expires.
            handler.sendEmptyMessageDelayed(MSG_OPEN_MAIN, delay);
        }
    }

    /**
     * When a stored user has a uid, it becomes ApiUrls.CURRENT_USER, its services and roles are
     * refreshed and collection rows with mid "0" are deleted.
     */
    private void loadUser() {
        User user = UserDao.loadUser(database);
        if (user != null && !TextUtils.isEmpty(user.uid)) {
            ApiUrls.CURRENT_USER = user;
            UserFreeTimeService.start(this, ApiUrls.CURRENT_USER.uid);
            RoleLevelSync.refreshRoles(getApplicationContext());
            CollectionDao.deleteByMid(database, "0");
        }

        // The install report is sent whether or not a user was stored, with the uid or an empty
        // string. This reads ApiUrls.CURRENT_USER, so that field must be non-null here even when
        // no user was loaded.
        RequestApi.reportAppInstall(this, TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)?"":ApiUrls.CURRENT_USER.uid);
    }

    /**
     * Takes the first ad returned, records a show and displays its cover for 3 s before main. An
     * empty list or a failure falls back to the 2 s placeholder. Each callback is ignored once the
     * activity is finishing.
     */
    public void requestAd() {
        SplashAds.loadSplashAds(getApplicationContext(), new AdCallback<List<AdBean>>() {
            @Override
            public void onSuccess(List<AdBean> adRes) {
                if (!isFinishing()) {
                    if (adRes != null && adRes.size() > 0) {
                        ad = adRes.get(0);
                        SplashAds.showAd(ad, AdAction.SHOW,true,null);
                        loadSplashImage(ad.getCoverUrl(), 3000, true);
                    } else {
                        scheduleNext(false, 2000);
                    }
                }
            }
            @Override
            public void onFailure(AdError.Detail error) {
                if (!isFinishing()) scheduleNext(false, 2000);
            }
        });
    }

    /**
     * Safe to call twice (from finish and onDestroy): the null check makes the second call skip
     * the handler part.
     */
    public void releaseResources() {
        if (handler != null) {
            handler.removeMessages(MSG_OPEN_MAIN);
            handler.removeMessages(MSG_OPEN_HELP);
            handler.removeMessages(MSG_SKIP);
            handler.removeCallbacks(null);
            handler = null;
        }

        ReaderHelper.clearClickListener(passButton);
        ReaderHelper.clearClickListener(welcomeImage);
    }

    public void openHelp(){
        if(!isFinishing()) {
            startActivity(new Intent(this, HelpActivity.class));
            finish();
        }
    }

    /**
     * Any collection row with a null bigmid, while the updatabigbook preference is false, sends
     * the user to the update screen; otherwise the tabs open with from=0. Example: two such rows
     * and the flag false open UpdataBookActivity, and the same rows with the flag true open the
     * tabs.
     */
    public void openMainOrUpdate(){
        if(!isFinishing()) {
            boolean updatabigbook = getBooleanPref("updatabigbook", false);
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select mid from MY_COLLECTION where bigmid is null", null);
                if (cursor.getCount() > 0 && !updatabigbook) {
                    startActivity(new Intent(this, UpdataBookActivity.class));
                } else {
                    Intent intent = new Intent(SplashLogoActivity.this, TabSelectActivity.class);
                    intent.putExtra("from", 0);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Intent intent = new Intent(SplashLogoActivity.this, TabSelectActivity.class);
                intent.putExtra("from", 0);
                startActivity(intent);
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            PrefsUtils.putValue(this, "isTip", "tip", Boolean.valueOf(true));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the image counts as an ad click only while the pass button is visible. The pass
        // button sends MSG_SKIP without delay, ahead of any queued message.
        switch (v.getId()) {
            case R.id.head_welcome_img:
                  if ( passButton.getVisibility() == View.VISIBLE) {
                      onAdClick();
                  }
                break;
            case R.id.pass:
                handler.sendEmptyMessage(MSG_SKIP);
                break;
        }
    }

    /**
     * A banner whose targetmethod is not "7" opens the tabs and routes the banner; a banner with
     * "7" does nothing here. If an ad is also set, its click is recorded and the tabs are started
     * again, so both blocks can run.
     */
    public void onAdClick() {
        if (banner != null && !"7".equals(banner.targetmethod)) {
            startActivity(new Intent(this, TabSelectActivity.class));
            handleBannerClick(this, banner, "MainActivity");
            finish();
        }
        if (ad != null) {
            SplashAds.showAd(ad, AdAction.CLICK,true,null);
            startActivity(new Intent(this, TabSelectActivity.class));
            SplashAds.clickAd(this, ad);
            finish();
        }
    }
    // 6.0
    public boolean checkAndRequestPermissions() {
        // Only API 23 and above request at runtime. Older versions, all permissions already
        // granted, or an exception while filtering all return false, and the views are then bound
        // at once.
        boolean isRequestPermission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE};
            try {
                final String[] ungranted = PermissionUtils.filterUngrantedPermissions(this, permissions);
                if (ungranted != null && ungranted.length > 0) {
                    // Only the ungranted subset is requested, under request code 1.
                    requestPermissions(ungranted, 1);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isRequestPermission;
    }

    // 6.0
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The views are bound whatever the request code or grant results are, so a denied
        // permission does not block the splash.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started again on every resume, not only on first display.
        WelcomeAdvertService.start(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Releasing right after finishing clears queued navigation messages, so a later delayed
        // message cannot start a second screen.
        releaseResources();
    }

    @Override
    protected void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the user cannot leave the splash with it; other
        // keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
