package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ComicReadBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.config.AppConstants;
import com.android.comicsisland.preferences.BrightnessReader;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.dialog.ReadActionDialog;
import com.android.comicsisland.download.DownloadHelper;
import com.android.comicsisland.entitys.BalanceEntity;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.photoview.PhotoViewAttacher;
import com.android.comicsisland.sensor.OrientationSensorListener;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.PartListUtils;
import com.android.comicsisland.utils.PartRequestHelper;
import com.android.comicsisland.utils.ScreenUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UserStateUtil;
import com.android.comicsisland.view.CollectionDialog;
import com.android.comicsisland.view.MyDialog;
import com.android.comicsisland.view.VipPartPresentDialog;
import com.android.comicsisland.widget.BlankView;
import com.android.comicsisland.widget.LandReadListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onTouch returns false, so the read list and the info layout keep their own touch handling. Page
 * taps reach the reader through the PhotoViewAttacher single-tap callback set in
 * ImagePagerAdapter.getView.
 */
public class ComicLandscapeViewActivity extends BaseActivity implements GestureDetector.OnGestureListener,
        View.OnTouchListener {
    /**
     * Time of the last accepted navigatePart call. It is static, so the 1000 ms debounce covers
     * every instance of this screen in the process rather than a single one.
     */
    private static long lastClickTime;
    /**
     * Table that holds the reading position of each book (cid, clickpid, pageurl, partversion,
     * sourceparturl). Every progress write in this class targets it, keyed by mid alone or by mid
     * and cid.
     */
    private static String historyTableName = "MY_HISTORY";
    /**
     * Image quality configuration. parseIntent picks it from the readImageQuality extra and
     * QualityChangeListener replaces it. showReadSettings reads it to preselect a radio button,
     * and loadPageImage reads it to add a URL suffix for parts whose status is "1".
     */
    public SourceConfigBean sourceConfig;
    /**
     * The part that the purchase logic works on. It starts as the partinfobean extra and is
     * replaced whenever openPart or openPartFromList runs. Its buy flag decides isPartPurchase,
     * its status turns on the quality suffix, and its totalpage can override the page count.
     */
    private PartInfoBean partInfo;
    /**
     * Book-wide free flag from the intent. A value of "1" makes openPart, openPartFromList and
     * openSelectedPart treat every part as free, whatever its currentprice.
     */
    private String isLimited;
    private String buyType;
    private String monthType;
    private String price;
    private RelativeLayout rootLayout;
    private View waitingView;
    /**
     * READPART value loaded by loadReadHistory. onStop writes it back together with readCount, but
     * only when it is non-empty.
     */
    private String readPage;
    private String bigBookId;
    private String chargeType;
    private String updateCname;
    private MyDialog promptDialog;
    private CollectionDialog collectionDialog;
    private Bundle bookInfoBundle;
    public String bookLevel;
    private String coverUrl;
    /**
     * Number of the current part, as a string. goToNextPart and goToPreviousPart compare it with
     * the end parts of PART_INFO_LIST and search for neighbours with it. When it is empty,
     * goToNextPart only shows a toast and goToPreviousPart does nothing.
     */
    private String partNumber;
    private String processType;
    private RelativeLayout readInfoLayout;
    private WebView gifWebView;
    private ProgressBar progressBar;
    private TextView batteryText;
    private LinearLayout systemInfoLayout;
    private BroadcastReceiver batteryReceiver;
    private WindowManager.LayoutParams windowParams;
    // 商城详情的参数
    private String detailBigBookId;
    private String detailCoverUrl;
    private String detailBigBookName;
    private String detailBrief;
    private String superscript;
    private String gradeScore;
    private String detailAuthor;
    private String detailCommunitySectionId;
    /**
     * System brightness captured in initBrightness when brightness follows the system setting.
     */
    private int savedBrightness;
    // 电量
    private int batteryLevel;
    private int batteryScale;
    /** 正在加载页面 */
    private boolean isLoadingPages;
    private String detailFlag;
    private RelativeLayout adLayout;
    /**
     * Banner state: first start, minutes shown, dismissed flag and dismissal time. scheduleBanner
     * loads it from readadjson.txt and saveBannerState writes it out, so the counters carry over
     * between sessions.
     */
    private BookShopBannerBean bannerBean;
    /**
     * Accelerometer listener that is given the ReadHandler. It is registered in onResume and
     * unregistered in onPause; ReadHandler turns messages with what 888 into a landscape or
     * reverse-landscape orientation.
     */
    private OrientationSensorListener orientationListener;
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private PhotoViewAttacher photoAttacher;
    private TextView loadingText;
    private boolean volumeKeyEnabled;
    /**
     * Shared image options for displaying, sharing and saving pages: disc cache on, memory cache
     * off, exact scaling, and ARGB_8888 (see the note in onCreate).
     */
    private DisplayImageOptions displayOptions;
    private Intent intent;
    /**
     * Id of the book being read. It is the key for MY_COLLECTION, MY_HISTORY, PAGE_INFO and
     * BOOK_INFO lookups, and loadPages rewrites it with the book id it was asked for before a
     * server read.
     */
    private String bookId4;
    /**
     * Id of the part whose pages are in pages. loadPages sets it, openSelectedPart compares
     * against it so the same part is not reopened, and progress rows are keyed by it.
     */
    private String partId;
    private String bookName;
    private String partNum;
    public PartInfoBean currentPart;
    /**
     * Created by the first refreshPageList call and only notified after that; releaseResources
     * drops it.
     */
    private ImagePagerAdapter pageAdapter;
    private BigBookBean bigBookBean;
    /**
     * Last navigation request: 1 means next part, 2 previous part, 3 the part in currentPart. It
     * is kept in a field so onActivityResult can repeat the same navigatePart call after a
     * successful purchase.
     */
    private int nextAction;
    /**
     * Image quality level. A value of 0 from the intent means the default configuration;
     * QualityChangeListener sets 1, 2 or 3. It is passed on to the portrait reader when the
     * orientation is switched.
     */
    private int imageQuality;
    /**
     * Time of the last accepted chapter-list click. Clicks within 600 ms of it are ignored.
     */
    private long lastNavTime;
    private String bigBookAuthor;
    private String bigBookSubject;
    private RelativeLayout landscapeLayout;
    private RelativeLayout lightLayout;
    /** 保存图片 */
    private ImageView saveImageView;
    private SeekBar pageSeekBar;
    /** 翻页进度 */
    private TextView progressText;
    private RelativeLayout partBgLayout;
    private RelativeLayout upLayout;
    private LinearLayout downLayout;
    private ImageView backView;
    private Button bookNameButton;
    private PopupWindow partPopup;
    private PopupWindow secondPopup;
    private GridView partGrid;
    public LandReadListView readList;
    private View footerBlank;
    private View headerBlank;
    /**
     * Main-thread handler for the banner minute ticks and the orientation messages.
     * releaseResources removes its pending messages and then nulls it.
     */
    private ReadHandler handler;
    /** 弹出气泡的进度 */
    private TextView progressOverlay;
    private TextView partNameText;
    private View nightCoverView;
    private WindowManager windowManager;
    private ImageView circleView;
    public UserAccountBean userAccount;
    public String firstPartId;
    public String msourceUrl;
    protected Handler baseHandler;
    public DatabaseOperator dbHelper4;
    public PartChoiceAdapter partAdapter;
    /**
     * Set by goToNextPart when the last read reply was incomplete (iscomplete "0") and partInfo is
     * not bought. The next read reply consumes and clears it, opening the purchase dialog instead
     * of showing the pages.
     */
    public boolean isPartPurchase = false;
    /**
     * Most recent read reply. Its iscomplete value makes goToNextPart reopen the current part
     * instead of moving on.
     */
    public ComicReadBean comicReadBean = null;
    /**
     * Reading mode from the bundle's "localRead" key. "localRead" means a local file list,
     * "compresspages" a serialized page list, and any other value, including null, an online or
     * downloaded part.
     */
    public String readMode = null;
    public List<String> localFiles = null;
    private String viewType = null;
    private boolean isLoadingVip = false;
    /**
     * Set to 2 when a paid part is opened before the account has loaded, just before the profile
     * request. parseUserAccount switches on it.
     */
    private int loginStep = 0;
    // 最大进度值
    public final int maxProgress = 1000;
    private int readCount = 0;
    /**
     * Pages of the current part. The list has a header at position 0 and a footer after the last
     * page, so list position p shows pages[p - 1]. With 10 pages, positions 1 to 10 are pages and
     * position 11 is the footer.
     */
    private List<SourceReadBean> pages = new ArrayList<>();
    private String partVersion = "";
    private String sourceUrl = "";
    /**
     * System screen-off timeout, read in onCreate before it is raised to five minutes. It is
     * restored whenever the window loses focus.
     */
    private int screenLockTimeout = 0;
    /**
     * True when brightness follows the system. It mirrors the "isCheck" preference, which the
     * brightness observer checks directly. While it is true, setScreenBrightness does not store
     * lightprogress.
     */
    private boolean nightMode = false;
    private RelativeLayout initLayout = null;
    /**
     * Time of the last accepted share. shareComic and shareImageWithWatermark both ignore calls
     * within 1500 ms of it.
     */
    private long lastShareTime = 0L;
    /**
     * Parts read from BOOK_INFO to fill the part popup when the device is offline.
     */
    private List<PartInfoBean> partList = new ArrayList<>();
    /**
     * Bundle key under which onSaveInstanceState stores the first visible list position.
     */
    private String positionKey = "STATE_POSITION";
    /**
     * Screen size in pixels, captured once in onCreate. The tap zones, scroll distances and part
     * popup size are all derived from it.
     */
    private int screenWidth2 = 0;
    private int screenHeight2 = 0;
    /**
     * List position of the first visible row, not a page index: 0 is the header, 1 the first page,
     * pages.size() the last page and pages.size() + 1 the footer. A value of -1 asks for the last
     * page and is resolved by refreshPageList. currentPageIndex and previousPageIndex convert it
     * to page numbers.
     */
    private int pagePosition = 0;
    /**
     * Bottom menu. showMenu inflates it once and afterwards only removes it from and re-adds it to
     * readInfoLayout, so its listeners are bound a single time.
     */
    private View menuView = null;
    /** 菜单是否展示 */
    private boolean menuShowing = false;
    private String partTitle = "";
    public boolean isTracking = false;
    public boolean isPageChanging = false;
    public boolean isSwipeNavigating = false;
    /**
     * True from applyPartWithName until refreshPageList. Like isLoadingPages, it stops onScroll
     * from overwriting pagePosition while a part switch is in progress.
     */
    public boolean isPartLoading = false;
    /** 总页数 */
    public int totalPages = 0;
    /**
     * List position of the last visible row, kept up to date by onScroll and read when scrolling
     * stops. A value above pages.size() means the footer is in view; 0 means only the header is.
     */
    private int lastVisibleIndex = 0;
    /**
     * Set in onResume when the "isTip" flag was found set and then cleared; onPause restores the
     * flag.
     */
    private boolean tipShown = false;
    /**
     * Community section id from the comics detail reply. The circle button opens the community
     * screen only when this is not blank.
     */
    private String communitySectionId = "";
    /**
     * Counts quality radio callbacks since showReadSettings last opened. The quality toast appears
     * only once the count exceeds 1, so the first two callbacks, which include the preselection,
     * stay silent.
     */
    private int qualityChangeCount = 0;
    /**
     * When system dialogs are closed with reason "homekey", this receiver finishes every
     * BuyPartDialogActivity on the activity stack, so no purchase dialog is left behind. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String reasonKey = "reason";
        String homeKey = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                    && TextUtils.equals(intent.getStringExtra(reasonKey), homeKey)) {
                ActivityStack.getInstance().finishActivitiesOfClass(BuyPartDialogActivity.class);
            }
        }
    };
    /**
     * showBanner schedules the timer and its task, which posts what=1 to ReadHandler every 60 s.
     * Both are cancelled and nulled in onStop, or once 30 ticks have been counted.
     */
    Timer timer = new Timer();
    // 每分钟统计一次广告显示时长
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // The tick goes through the handler so the banner bookkeeping runs on the main thread
            // rather than on the Timer thread.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    };
    /**
     * Registered in onResume. It acts only while the "isCheck" preference is set, copying the new
     * system brightness (0 to 255) to this window.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                if (getBooleanPref("isCheck", false)) {
                    // Throws SettingNotFoundException if the setting is missing; the brightness is
                    // then left as it was.
                    int brightness = Settings.System.getInt(getContentResolver(), "screen_brightness");
                    setScreenBrightness(brightness, false);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Seek bar shown in the menu. Its max is TOTAL_PAGE_COUNT and its progress is the current page
     * number.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Acts only for progress up to pages.size() - 1, and only while IS_ENABLED_FLAG is
            // false. showMenu clears that flag; closing the menu or switching part sets it to true
            // again. Example with 10 pages: progress 10 is ignored, and progress 4 selects list
            // position 4, which is pages[3], the fourth page.
            if (progress <= pages.size() - 1 && !ApiConstants.IS_ENABLED_FLAG) {
                pagePosition = bar.getProgress();
                // Progress 0 would select the header row, so it is raised to 1, the first page.
                if (progress == 0) {
                    pagePosition = pagePosition + 1;
                }
                progressText.setText(pagePosition + "/" + ApiConstants.TOTAL_PAGE_COUNT);
                readList.setSelection(pagePosition);
                // Builds the bubble text from the page label and colours the part before the
                // slash, e.g. "7" in "7/20".
                SpannableStringBuilder builder = new SpannableStringBuilder(progressText.getText());
                int indexOf = progressText.getText().toString().indexOf("/");
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#08b5ce")), 0, indexOf,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                progressOverlay.setText(builder);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // The bubble is visible only while the thumb is held and is hidden again in
            // onStopTrackingTouch.
            progressOverlay.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder(progressText.getText());
            int indexOf = progressText.getText().toString().indexOf("/");
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#08b5ce")), 0, indexOf,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            progressOverlay.setText(builder);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            progressOverlay.setVisibility(View.GONE);
        }
    };

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why these first calls
        // come in this order.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
        setContentView(R.layout.comic_view);
        // Registers both onEventMainThread overloads, one for String events and one for
        // EventMessage; releaseResources unregisters them.
        EventBus.getDefault().register(this);
        try {
            // Points the image loader at the read cache directory, and finish() restores the
            // default loader. If this initialisation throws, the default loader is restored at
            // once.
            BaseApplication application = (BaseApplication) this
                    .getApplication();
            application.initImageLoader(getApplicationContext(),
                    application.readCacheDir);
        } catch (Exception e) {
            e.printStackTrace();
            ImageLoaderUtil.restoreDefaultLoader(getApplicationContext());
        }
        handler = new ReadHandler();
        // The accelerometer sensor and its listener are only created here; they are registered in
        // onResume.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        orientationSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new OrientationSensorListener(handler);
        // partVersion is still the field initializer "" here because parseIntent runs later in
        // onCreate, so this picks ARGB_8888.
        Bitmap.Config bitmap = TextUtils.equals(partVersion, "3") ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        displayOptions = new DisplayImageOptions.Builder().cacheOnDisc(true)
                .cacheInMemory(false)
                .bitmapConfig(bitmap)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        // The database is opened before parseIntent, loadPages and loadReadHistory, all of which
        // query it.
        dbHelper4 = DatabaseOperator.getInstance(this.getApplicationContext());
        dbHelper4.open();
        // Saves the current screen-off timeout and raises it to 5 * 60 * 1000 = 300000 ms while
        // reading. onWindowFocusChanged puts the saved value back when focus is lost.
        screenLockTimeout = CommonUtils.getScreenOffTimeout(this);
        CommonUtils.setScreenOffTimeout(this, 5 * 60 * 1000);
        volumeKeyEnabled = getBooleanPref("volume", true);
        // Display size in pixels at creation; it is not refreshed on rotation.
        screenWidth2 = this.getWindowManager().getDefaultDisplay()
                .getWidth();
        screenHeight2 = this.getWindowManager().getDefaultDisplay()
                .getHeight();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // initViews runs before parseIntent, so the first progress text and part name use
        // pagePosition 0 and an empty title. Both are set again once the pages are loaded.
        initBrightness();
        initViews();
        parseIntent();
        // A restored state replaces the position taken from the intent. The saved value is the
        // first visible list position and gets 1 added, e.g. a saved 4 becomes 5.
        if (savedInstanceState != null) {
            pagePosition = savedInstanceState.getInt(positionKey) + 1;
        }
        // In compresspages mode parseIntent has already filled pages, so only the count and the
        // list need refreshing. The label shows pagePosition + 1, e.g. index 0 of 12 pages gives
        // "1/12".
        if (TextUtils.equals(readMode, "compresspages")) {
            totalPages = pages.size();
            progressText.setText((pagePosition + 1) + "/" + totalPages);
            ApiConstants.TOTAL_PAGE_COUNT = totalPages;
            refreshPageList();
        } else if (TextUtils.equals(readMode, "localRead")) {
            for (String path : localFiles) {
                SourceReadBean bean = new SourceReadBean();
                bean.imgurl = "file://" + path;
                bean.url = bean.imgurl;
                pages.add(bean);
            }
            totalPages = pages.size();
            progressText.setText((pagePosition + 1) + "/" + totalPages);
            ApiConstants.TOTAL_PAGE_COUNT = totalPages;
            refreshPageList();
        } else {
            // 开始展示漫画
            loadPages(bookId4, partId, partVersion, sourceUrl, msourceUrl, monthType, price, "0");
            partNameText.setText(partTitle);
        }
        // 请求广告
        scheduleBanner(bookId4, 30 * 1000);
        // Reads READCOUNT and READPART for this book so onStop can write them back.
        loadReadHistory();
        openMiGuReader(viewType, sourceUrl, bookName, partTitle);
        // 注册home键监听广播者
        registerReceiver(homeKeyReceiver, new IntentFilter(
                Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Restores the default image loader that onCreate replaced before the activity finishes.
     */
    @Override
    public void finish() {
        ImageLoaderUtil.restoreDefaultLoader(getApplicationContext());
        super.finish();
    }

    /**
     * Handles EventBus String events on the main thread. Only "vip_wait_cuccess" is handled: it
     * reloads the current part, so the request carries readtype "1" instead of "0".
     */
    public void onEventMainThread(String event) {
        if ("vip_wait_cuccess".equals(event)) {
            loadPages(bookId4,
                    partId, partVersion, sourceUrl,
                    msourceUrl, monthType, price, "1");
            partNameText.setText(partTitle);
            LogUtils2.debug("ReadDebug",
                    "vip等待成功==================");
        }
    }

    /**
     * Decides whether to request a banner. It loads the stored state from readadjson.txt in the
     * download path, and forgets a dismissal whose deleteTime CommonUtils.isDateValid rejects.
     * After delay ms it sends request 13, provided the banner is not dismissed, has been counted
     * for fewer than 30 minutes and the network is up. A blank bookId does nothing.
     */
    private void scheduleBanner(final String bookId, long delay) {
        if (!TextUtils.isEmpty(bookId)) {
            bannerBean = new BookShopBannerBean();
            // If the file or any key is missing, the JSON parse throws and the exception is
            // swallowed. The new bean then keeps the values it was constructed with, so a banner
            // can still be requested.
            String ADJson = CommonUtils.readFile(PrefsUtils.getString(this, "DownloadPath", "path", "") + "/readadjson.txt");
            if (!TextUtils.isEmpty(ADJson)) {
                try {
                    JSONObject object = new JSONObject(ADJson);
                    // Empty strings count as 0. A non-numeric value throws and stops the parsing,
                    // leaving the later fields unset.
                    bannerBean.isFistStart = TextUtils
                            .isEmpty(object.getString("isFistStart")) ? 0
                            : Integer.parseInt(object
                            .getString("isFistStart"));
                    bannerBean.showTime = TextUtils.isEmpty(object
                            .getString("showTime")) ? 0 : Integer
                            .parseInt(object.getString("showTime"));
                    bannerBean.isDelete = TextUtils.isEmpty(object
                            .getString("isDelete")) ? 0 : Integer
                            .parseInt(object.getString("isDelete"));
                    bannerBean.deleteTime = object.getString("deleteTime");
                } catch (Exception e) {
                }
            }
            // Example: isDelete 1 with a deleteTime that isDateValid rejects resets isDelete and
            // showTime to 0, so the banner becomes eligible again.
            if (!TextUtils.isEmpty(bannerBean.deleteTime)
                    && !CommonUtils.isDateValid(bannerBean.deleteTime)) {
                bannerBean.deleteTime = null;
                bannerBean.isDelete = 0;
                bannerBean.showTime = 0;
            }
            if (bannerBean.isDelete != 1 && bannerBean.showTime < 30
                    && CommonUtils.isNetworkAvailable(ComicLandscapeViewActivity.this)) {
                // The Handler is created on the calling main thread, so the request runs there
                // after the delay. extraParams is cleared before bookid is put, so no parameters
                // from an earlier request are sent along.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        extraParams.clear();
                        putExtraParam("bookid", bookId);
                        sendRequest(ApiConstants.API_BASE_URL + ApiConstants.BOOK_AD_PATH, false, 13);
                    }
                }, delay);
            }
        }
    }

    /**
     * Serialises the four values of the bannerBean field and writes them as readadjson under the
     * download path.
     */
    private void saveBannerState(BookShopBannerBean bean) {
        JSONObject object = new JSONObject();
        try {
            object.put("isFistStart", bannerBean.isFistStart);
            object.put("showTime", bannerBean.showTime);
            object.put("isDelete", bannerBean.isDelete);
            object.put("deleteTime", bannerBean.deleteTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String path = PrefsUtils.getString(this, "DownloadPath", "path", "");
        CommonUtils.writeFile(path, "readadjson", object.toString());
    }

    /**
     * Starts the minute timer, whose first tick comes after 60 s, and shows the first banner of
     * the reply with its image and title. Cancel removes the banner views, marks it dismissed with
     * the current time and isFistStart 1, and saves. Tapping the banner goes to handleBannerClick.
     * The state is saved once more at the end.
     */
    private void showBanner(final List<BookShopBannerBean> list) {
        timer.schedule(timerTask, 60 * 1000L, 60 * 1000L);
        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        ImageView ivLogo = (ImageView) findViewById(R.id.icon);
        TextView bookTitle = (TextView) findViewById(R.id.content);
        Button cancle = (Button) findViewById(R.id.cancle);
        adLayout.setVisibility(View.VISIBLE);
        ImageLoaderUtil.displayImage(imageLoader,
                list.get(0).imageurl, ivLogo);
        bookTitle.setText(list.get(0).title);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SimpleDateFormat")
            public void onClick(View v) {
                adLayout.removeAllViews();
                adLayout.setVisibility(View.GONE);
                bannerBean.isDelete = 1;
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");
                // deleteTime uses the yyyy-MM-dd HH:mm:ss format that scheduleBanner later passes
                // to CommonUtils.isDateValid.
                bannerBean.deleteTime = sdf.format(new Date());
                bannerBean.isFistStart = 1;
                saveBannerState(bannerBean);
            }
        });
        adLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleBannerClick(ComicLandscapeViewActivity.this, list.get(0), null);
            }
        });
        saveBannerState(bannerBean);
    }

    /**
     * Handles request 13. When code is "200" and info is non-empty, Gson parses info as a list of
     * BookShopBannerBean and the first entry is shown; any parse error is only logged.
     */
    private void handleBannerResponse(String response) {
        try {
            if ("200".equals(CommonUtils
                    .getJsonValue(response, "code"))) {
                String info = CommonUtils.getJsonValue(
                        response, "info");
                if (!TextUtils.isEmpty(info)) {
                    Type type = new TypeToken<List<BookShopBannerBean>>() {
                        private void parseInnerResponse(String response) {
                            try {
                                if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                                    String info = CommonUtils.getJsonValue(response, "info");
                                    if (!TextUtils.isEmpty(info)) {
                                        Type type = new TypeToken<List<BookShopBannerBean>>() {
                                        }.getType();
                                        List<BookShopBannerBean> list = new Gson().fromJson(info, type);
                                        if (list != null && !list.isEmpty()) {
                                            // 显示Banner广告条的方法
                                            showBanner(list);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.getType();
                    List<BookShopBannerBean> list = new Gson()
                            .fromJson(info, type);
                    if (list != null && !list.isEmpty()) {
                        // 显示Banner广告条的方法
                        showBanner(list);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化背景亮度
    private void initBrightness() {
        // Applies the saved reading brightness on start. lightprogress is read with 255 as the
        // NumberUtils fallback. When brightness follows the system (isCheck, default true here),
        // the level comes from BrightnessReader instead. The isNightModel1712 flag is passed on
        // and forces the minimum level.
        try {
            int currentProgress = NumberUtils.parseInt(getStringPref("lightprogress", ""), 255);
            nightMode = getBooleanPref("isCheck", true);
            windowParams = getWindow().getAttributes();
            if (nightMode) {
                savedBrightness = BrightnessReader.getInstance(this).getBrightness();
                currentProgress = savedBrightness;
            }
            setScreenBrightness(currentProgress, getBooleanPref("isNightModel1712", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "readinfo" bundle and decides the mode. Without a bundle nothing is set.
     */
    private void parseIntent() {
        intent = getIntent();
        Bundle bundle = intent.getBundleExtra("readinfo");
        if (bundle != null) {
            readMode = bundle.getString("localRead");
            if (TextUtils.equals(readMode, "localRead")) {
                localFiles = bundle.getStringArrayList("fileList");
                // In both local modes, localpageindex is used as the list position as it is.
                pagePosition = bundle.getInt("localpageindex");
                bookName = bundle.getString("partnum");
            } else if (TextUtils.equals(readMode, "compresspages")) {
                // Unchecked cast of the serialized page list; a null or empty list leaves pages
                // empty.
                List<SourceReadBean> pageUrls = (List<SourceReadBean>) bundle.getSerializable("pageurls");
                bookName = bundle.getString("partnum");
                if (pageUrls != null && !pageUrls.isEmpty()) {
                    pages.addAll(pageUrls);
                }
                pagePosition = bundle.getInt("localpageindex");
            } else {
                bookLevel = bundle.getString("booklevel");
                viewType = bundle.getString("viewtype");
                isLimited = bundle.getString("islimited");
                buyType = bundle.getString("buytype");
                monthType = bundle.getString("monthtype");
                price = bundle.getString("price");
                bigBookId = bundle.getString("bigbookid");
                updateCname = bundle.getString("updatacname");
                msourceUrl = bundle.getString("msourceparturl");
                partVersion = bundle.getString("partversion");
                sourceUrl = bundle.getString("sourceparturl");
                bookId4 = bundle.getString("bookid");
                partId = bundle.getString("partid");
                bookName = bundle.getString("bookname");
                partNum = bundle.getString("partnum");
                coverUrl = bundle.getString("coverurl");
                partNumber = bundle.getString("partnumber");
                processType = bundle.getString("processtype");
                // Turns the 0-based page index in pagerPosition into a list position past the
                // header: 0 becomes 1, the first page, and a missing key also gives 1.
                pagePosition = bundle.getInt("pagerPosition", 0) + 1;
                bigBookBean = (BigBookBean) bundle.getParcelable("bigBookBean");
                if (bigBookBean != null) {
                    bigBookAuthor = bigBookBean.bigbook_author;
                    bigBookSubject = bigBookBean.subject_name;
                }
                firstPartId = intent.getStringExtra("fristPartId");
                partTitle = partNum;
                partInfo = (PartInfoBean) intent.getParcelableExtra("partinfobean");
                detailFlag = bundle.getString("detail");
                // bookinfo is taken only when detail equals "detail".
                if (!TextUtils.isEmpty(detailFlag) && detailFlag.equals("detail")) {
                    bookInfoBundle = intent.getBundleExtra("bookinfo");
                }
                imageQuality = intent.getIntExtra("readImageQuality", 0);
                chargeType = intent.getStringExtra("chargetype");
                // Quality 0, or no extra at all, uses getSourceConfig; any other level asks for
                // the configuration of that level.
                if (imageQuality == 0) {
                    sourceConfig = getSourceConfig();
                } else {
                    sourceConfig = getSourceConfigByLevel(imageQuality);
                }
                // Starts the user profile request and the comics detail request; the detail reply
                // comes back as code 23 and is handled by handleComicsDetail.
                requestUserProfile(ApiConstants.CURRENT_USER.uid);
                requestComicsDetail();
            }
        }
    }

    /**
     * Requests the comics detail for bookId4 with request code 23. Offline it shows a network
     * toast; a blank bookId4 sends nothing.
     */
    public void requestComicsDetail() {
        if (CommonUtils.isNetworkAvailable(this)) {
            if (!CommonUtils.isBlank(bookId4)) {
                extraParams.clear();
                JSONObject object = new JSONObject();
                try {
                    object.put("bookid", bookId4);
                    requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.COMICS_DETAIL_PATH,
                            object.toString(), false, 23);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns pagePosition into a 1-based page number for display. The header (0) shows as page 1
     * and the footer (size + 1) as the last page. With 10 pages: 0 gives 1, 4 gives 4 and 11 gives
     * 10. Positions beyond size + 1 pass through unchanged.
     */
    private int currentPageIndex() {
        int pageIndex = 1;
        if (pages != null) {
            pageIndex = pagePosition == 0 ? 1 : pagePosition;
            if (pageIndex == pages.size() + 1) {
                pageIndex = pages.size();
            }
        }
        return pageIndex;
    }

    /**
     * Turns pagePosition into a 0-based index into pages. Position 0 is clamped to 0, and the
     * footer (which gives size) is clamped to size - 1. With 10 pages: 0 gives 0, 5 gives 4 and 11
     * gives 9. A pagePosition of -1 yields -2, which onStop maps to 0.
     */
    private int previousPageIndex() {
        int index = pagePosition - 1 == -1 ? 0 : pagePosition - 1;
        int maxIndex = pages.size();
        if (index == maxIndex) {
            index = maxIndex - 1;
        }
        return index;
    }

    /**
     * Shows the loading overlay: an animated asset GIF in a WebView, a progress bar on a 0 to 1000
     * scale (image percent × 10) and a coloured link line. Any failure, such as a missing view, is
     * only logged.
     */
    public void initWaitingView() {
        try {
            waitingView = readInfoLayout.findViewById(
                    R.id.portrait_waitting_load);
            gifWebView = (WebView) waitingView
                    .findViewById(R.id.gif1);
            gifWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
            gifWebView
                    .loadDataWithBaseURL(
                            null,
                            "<center><img src='file:///android_asset/gif2.gif'></center>",
                            "text/html", "utf-8", null);
            progressBar = (ProgressBar) waitingView
                    .findViewById(R.id.progressb);
            progressBar.setMax(1000);
            setProgress(10);
            loadingText = (TextView) waitingView
                    .findViewById(R.id.text_action);
            SpannableStringBuilder builder2 = new SpannableStringBuilder(
                    getString(R.string.load_read));
            // Colours characters 16 to 18 of the load_read string. The string must be at least 19
            // characters long; otherwise setSpan throws and the rest of the setup is skipped.
            builder2.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.feedback_red)), 16, 19,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            loadingText.setText(builder2);
            loadingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen of a fixed bigBookId, not of the book being read.
                    Intent intent = new Intent(ComicLandscapeViewActivity.this,
                            BookDetailActivity.class);
                    intent.putExtra("bigBookId", "64922");
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化窗口布局
     */
    public void initViews() {
        // Binds the views that every other method uses. The header and footer blank views are
        // built here but only attached in refreshPageList, just before the adapter is first set.
        rootLayout = (RelativeLayout) findViewById(R.id.land_layout);
        readInfoLayout = (RelativeLayout) findViewById(R.id.readinfo);
        initWaitingView();
        readInfoLayout.setOnTouchListener(this);
        progressOverlay = (TextView) findViewById(R.id.progress);
        progressText = (TextView) findViewById(R.id.textprogress);
        progressText.setText(currentPageIndex() + "/"
                + totalPages);
        partNameText = (TextView) findViewById(R.id.textpartname);
        partNameText.setText(partTitle);
        systemInfoLayout = (LinearLayout) findViewById(R.id.systeminfo_layout);
        // The "showRightCorner" preference (default true) decides whether the battery and status
        // corner is shown. The same check is repeated wherever the menu closes.
        boolean is = getBooleanPref("showRightCorner", true);
        if (is) {
            systemInfoLayout.setVisibility(View.VISIBLE);
        } else {
            systemInfoLayout.setVisibility(View.GONE);
        }
        batteryText = (TextView) findViewById(R.id.systeminfo5);
        footerBlank = new BlankView(ComicLandscapeViewActivity.this,
                ComicLandscapeViewActivity.this.getResources().getString(
                        R.string.read_part_end));
        headerBlank = new BlankView(ComicLandscapeViewActivity.this,
                ComicLandscapeViewActivity.this.getResources().getString(
                        R.string.read_part_start));
        readList = (LandReadListView) findViewById(R.id.landlist);
        // Uses a hardware layer for the long image list when AppConfigManager allows it, and
        // software rendering otherwise.
        if (AppConfigManager.isHardwareOpenSupported(getApplicationContext())) {
            readList.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            readList.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        readList.setVerticalScrollBarEnabled(false);
        readList.setDividerHeight(10);
        // Called before any adapter is set, so this selection has no rows to act on;
        // refreshPageList selects again later.
        readList.setSelection(pagePosition);
        readList.setCacheColorHint(Color.TRANSPARENT);
        readList.setSelector(R.color.transparent);
        readList.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops at either end, the part changes. With 10 pages, a last
                // visible position of 11 (the footer) requests the next part, and 0 (only the
                // header) the previous one. navigatePart's 1000 ms debounce absorbs repeated idle
                // events.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (lastVisibleIndex > pages.size()) {
                        nextAction = 1;
                        navigatePart(nextAction);
                    } else if (lastVisibleIndex == 0) {
                        nextAction = 2;
                        navigatePart(nextAction);
                    }
                }
                // A fling hides the menu view without removing it, and restores the status corner
                // and the ad.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    if (menuView != null)
                        menuView.setVisibility(View.INVISIBLE);
                    if (systemInfoLayout != null) {
                        boolean is = getBooleanPref(
                                "showRightCorner", true);
                        if (is) {
                            systemInfoLayout
                                    .setVisibility(View.VISIBLE);
                        } else {
                            systemInfoLayout
                                    .setVisibility(View.GONE);
                        }
                    }
                    updateAdVisibility();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Example: first visible row 3 with 2 rows visible gives 4. First visible row 0
                // with 2 rows visible gives 1, which is reset to 0.
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
                if (lastVisibleIndex == 1 && firstVisibleItem == 0) {
                    // 只看到头部空白时视为第0项
                    lastVisibleIndex = 0;
                }
                // During a part switch the old rows are still scrolling, so pagePosition is left
                // alone until refreshPageList has selected the new position.
                if (isPartLoading || isLoadingPages)
                    return;
                firstVisible = readList.getFirstVisiblePosition();
                // Only a change of the first visible row rewrites pagePosition and the label. Here
                // the label uses pages.size() as the total, while other places use the declared
                // page count.
                if (pagePosition != firstVisible) {
                    pagePosition = firstVisible;
                    int pageIndex = currentPageIndex();
                    progressText.setText(pageIndex + "/" + pages.size());
                }
            }
        });
        readList.setOnTouchListener(this);
    }

    /**
     * Single entry point for part navigation from scroll ends, tap zones, volume keys, menu
     * buttons and purchase results. Calls within 1000 ms of the last accepted one are dropped:
     * accepted at t, ignored at t + 400 ms, accepted again at t + 1000 ms.
     */
    public void navigatePart(int tapAction) {
        if ((System.currentTimeMillis() - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // 1 goes to the next part, 2 to the previous part, 3 reopens currentPart; any other value
        // does nothing.
        switch (tapAction) {
            case 1:
                goToNextPart();
                break;
            case 2:
                goToPreviousPart();
                break;
            case 3:
                if (currentPart != null)
                    openSelectedPart(currentPart);
                break;
            default:
                break;
        }
    }

    /**
     * Moves past the current part. With no part list, local reads show a toast and other reads
     * open EndPageActivity and finish. When the current part is not the end part and the last
     * reply was incomplete (iscomplete "0"), the same part is reopened at the current position,
     * with isPartPurchase set unless partInfo is bought. Otherwise the neighbour from
     * findPartIndex is opened at page start.
     */
    private void goToNextPart() {
        if (ApiConstants.PART_INFO_LIST != null
                && ApiConstants.PART_INFO_LIST.size() > 0) {
            if (TextUtils.isEmpty(partNumber)) {
                Toast.makeText(this, R.string.read_part_null,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // Which part is the end part is decided by PartListUtils.getEndPart, not by its
            // position in the list.
            PartInfoBean latestPart = PartListUtils.getEndPart(ApiConstants.PART_INFO_LIST);
            if (!partNumber.equals(latestPart.getPartnumber())) {
                if (comicReadBean != null
                        && TextUtils.equals(comicReadBean.iscomplete, "0")) {
                    if (partInfo != null && !TextUtils.equals("1", partInfo.buy)) {
                        isPartPurchase = true;
                    } else {
                        isPartPurchase = false;
                    }
                    openPart(PartListUtils.findPartByNumber(
                            ApiConstants.PART_INFO_LIST, partNumber), pagePosition);
                } else {
                    // findPartIndex returns -1 when the part is not found or the list has only one
                    // part. An index equal to the list size opens the end page; any other
                    // out-of-range result leaves the reader where it is.
                    int index = findPartIndex(partNumber, 1);
                    if (index != -1
                            && index < ApiConstants.PART_INFO_LIST.size()) {
                        openPart(ApiConstants.PART_INFO_LIST.get(index), 0);
                    } else if (index == ApiConstants.PART_INFO_LIST.size()) {
                        Intent intent = new Intent(ComicLandscapeViewActivity.this,
                                EndPageActivity.class);
                        intent.putExtra("DATA", bigBookId);
                        intent.putExtra("AUTHOR", bigBookAuthor);
                        intent.putExtra("SUBJECT_NAME",
                                bigBookSubject);
                        startActivity(intent);
                        finish();
                    }
                }
            } else {
                // At the end part, local reads only show a toast. Online reads either reopen an
                // incomplete part or go to the end page.
                if (TextUtils.equals(readMode, "localRead")) {
                    Toast.makeText(ComicLandscapeViewActivity.this,
                            R.string.read_part_null, Toast.LENGTH_SHORT).show();
                } else {
                    if (comicReadBean != null
                            && TextUtils.equals(comicReadBean.iscomplete, "0")) {
                        if (partInfo != null && !TextUtils.equals("1", partInfo.buy)) {
                            isPartPurchase = true;
                        } else {
                            isPartPurchase = false;
                        }
                        openPart(PartListUtils.findPartByNumber(
                                ApiConstants.PART_INFO_LIST, partNumber), pagePosition);
                    } else {
                        Intent intent = new Intent(ComicLandscapeViewActivity.this,
                                EndPageActivity.class);
                        intent.putExtra("DATA", bigBookId);
                        intent.putExtra("AUTHOR", bigBookAuthor);
                        intent.putExtra("SUBJECT_NAME",
                                bigBookSubject);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } else {
            if (TextUtils.equals(readMode, "localRead")) {
                Toast.makeText(ComicLandscapeViewActivity.this,
                        R.string.read_part_null, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(ComicLandscapeViewActivity.this,
                        EndPageActivity.class);
                intent.putExtra("DATA", bigBookId);
                intent.putExtra("AUTHOR", bigBookAuthor);
                intent.putExtra("SUBJECT_NAME",
                        bigBookSubject);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Opens a part for goToNextPart after checking access. Parts stored locally open directly.
     * Otherwise: offline stops with a toast; free parts (no currentprice, or the book or part has
     * islimited "1") open; paid parts need userAccount. Without an account, a guest is sent to
     * LoginActivity (request 5) and a logged-in user triggers a profile fetch; in both cases the
     * part is not opened in this call.
     */
    private void openPart(PartInfoBean part, int pagerPosition) {
        if (part != null) {
            openMiGuReader(viewType, sourceUrl, bookName, partTitle);
            partInfo = part;
            // partInfo and currentPart are set before the checks, so a later purchase result can
            // mark them bought.
            currentPart = partInfo;
            if (!isBookInDb(bookId4, part.getPart_id(), dbHelper4)) {// 本地没有数据
                if (!CommonUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(part.currentprice)
                        || TextUtils.equals(isLimited, "1")
                        || TextUtils.equals(part.islimited, "1")) {// 免费
                    switchToPart(part, pagerPosition);
                } else {// 收费
                    if (userAccount == null) {
                        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                            startActivityForResult(new Intent(
                                    ComicLandscapeViewActivity.this,
                                    LoginActivity.class), 5);
                        } else {
                            loginStep = 2;
                            requestUserProfile(ApiConstants.CURRENT_USER.uid);
                        }
                    } else {
                        // When UserStateUtil.isUnlockRequired is false for the book, paid parts
                        // open without further checks.
                        if (!UserStateUtil.isUnlockRequired(this, bigBookId)) {
                            switchToPart(part, pagerPosition);
                        } else {
                            // Parts with monthtype "1": an unbought one (buy empty or "0") opens
                            // when ComicConfigUtils.isKqvipddListed is true and bookLevel is not
                            // "9". Otherwise BuyPartDialogActivity.start2 is called with the flag
                            // false and with 2, the request code onActivityResult tests for. A
                            // bought part opens directly.
                            if (TextUtils.equals(part.monthtype, "1")) {
                                if (TextUtils.isEmpty(part.buy)
                                        || TextUtils.equals(part.buy, "0")) {
                                    if (ComicConfigUtils.isKqvipddListed(this)
                                            && !TextUtils.equals(bookLevel,
                                            "9")) {
                                        switchToPart(part, pagerPosition);
                                    } else {// 充值章节
                                        VipPartReadBean bean = new VipPartReadBean(
                                                bookLevel,
                                                ApiConstants.PART_INFO_LIST,
                                                part.getName(), null,
                                                part.currentprice,
                                                userAccount.usingdeposit,
                                                userAccount.usingpresent,
                                                bookId4, part.getPart_id(),
                                                buyType, monthType,
                                                part.sourceprice, false, null,
                                                bigBookId, bookName);
                                        bean.chargetype = chargeType;
                                        BuyPartDialogActivity.start2(this, bean, 2);
                                    }
                                } else {
                                    switchToPart(part, pagerPosition);
                                }
                            } else {
                                // Other parts: a non-monthly user (ismonthly "0") whose part has
                                // buy "0" reads if isKqvipddListed, and otherwise gets the
                                // purchase dialog with the flag true. Bought parts, and parts
                                // whose buy is empty on this branch, open directly, as they do for
                                // monthly users.
                                if (TextUtils.equals(userAccount.ismonthly, "0")) {// 非包月订阅用户
                                    if (TextUtils.equals(part.buy, "0")) {
                                        if (ComicConfigUtils.isKqvipddListed(this)) {
                                            switchToPart(part, pagerPosition);
                                        } else {// 直接充值，然后阅读
                                            VipPartReadBean bean = new VipPartReadBean(
                                                    bookLevel,
                                                    ApiConstants.PART_INFO_LIST,
                                                    part.getName(), null,
                                                    part.currentprice,
                                                    userAccount.usingdeposit,
                                                    userAccount.usingpresent,
                                                    bookId4, part.getPart_id(),
                                                    buyType, monthType,
                                                    part.sourceprice, true, null,
                                                    bigBookId, bookName);
                                            bean.chargetype = chargeType;
                                            BuyPartDialogActivity.start2(this, bean, 2);
                                        }
                                    } else {// 已订阅漫画--》直接阅读
                                        switchToPart(part, pagerPosition);
                                    }
                                } else {// 包月用户
                                    switchToPart(part, pagerPosition);
                                }
                            }
                        }
                    }
                }
            } else {
                switchToPart(part, pagerPosition);
            }
        }
    }

    /**
     * Commits a part switch. It stores the part in MY_COLLECTION (cid, cname, readtime, cnum),
     * adds partversion and sourceparturl for the MY_HISTORY update, updates the part fields,
     * closes the menu and loads the pages at pagerPosition.
     */
    private void switchToPart(PartInfoBean part, int pagerPosition) {
        ContentValues contentValues = new ContentValues();
        // Part id and part number must be integer strings: Integer.parseInt throws
        // NumberFormatException for values like "12.5" or for null.
        contentValues.put("cid", Integer.parseInt(part.getPart_id()));
        contentValues.put("cname", part.getName());
        contentValues.put("readtime", CommonUtils.formatDate(new Date()));
        contentValues.put("cnum", Integer.parseInt(part.getPartnumber()));
        // MY_COLLECTION is updated before the two history-only columns are added to the same
        // ContentValues, so it receives only the first four columns.
        dbHelper4.updateRow("MY_COLLECTION", contentValues, "mid=?", new String[]{bookId4});
        contentValues.put("partversion", partVersion);
        contentValues.put("sourceparturl", part.getSourceparturl());
        dbHelper4.updateRow(historyTableName, contentValues,
                "mid=?", new String[]{bookId4});
        partNumber = part.getPartnumber();
        partTitle = part.getName();
        partNum = part.getName();
        msourceUrl = part.getMsourceparturl();
        sourceUrl = part.getSourceparturl();
        menuShowing = !menuShowing;
        readInfoLayout.removeView(menuView);
        boolean is = getBooleanPref("showRightCorner", true);
        if (is) {
            systemInfoLayout.setVisibility(View.VISIBLE);
        } else {
            systemInfoLayout.setVisibility(View.GONE);
        }
        updateAdVisibility();
        // Set before loadPages. A downloaded part is positioned here at once by refreshPageList.
        // For a server read, the value waits for the reply, because onScroll leaves pagePosition
        // alone while isLoadingPages is true.
        pagePosition = pagerPosition;
        // With this flag set, the seek bar listener ignores progress until the menu is shown
        // again.
        ApiConstants.IS_ENABLED_FLAG = true;
        loadPages(bookId4, part.getPart_id(), partVersion, sourceUrl,
                part.getMsourceparturl(), part.monthtype, part.currentprice, "0");
        partNameText.setText(partTitle);
        Log.i(ComicLandscapeViewActivity.class.getSimpleName(), "setNext -->pagerPosition=" + pagePosition);
    }

    // region 加载上次阅读记录
    private void loadReadHistory() {
        // The cursor is closed in finally. If there is no row, readPage stays null and onStop
        // writes nothing back.
        Cursor cursor = null;
        try {
            cursor = dbHelper4.rawQuery("select * from MY_COLLECTION where MID = ?",
                    new String[]{bookId4});
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                readCount = cursor.getInt(cursor
                        .getColumnIndex("READCOUNT"));
                readPage = cursor.getString(cursor
                        .getColumnIndex("READPART"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * 点击左边区域触发
     */
    private void moveToPrevPage() {
        // Steps one page back. At the header it asks for the previous part; at the first page it
        // moves onto the header and asks for it; otherwise it selects the previous row.
        if (pagePosition == 0) {
            nextAction = 2;
            navigatePart(nextAction);
        } else if (pagePosition == 1) {
            isSwipeNavigating = true;
            pagePosition--;
            readList.setSelection(pagePosition);
            nextAction = 2;
            navigatePart(nextAction);
        } else {
            isSwipeNavigating = true;
            pagePosition--;
            readList.setSelection(pagePosition);
        }
    }

    /**
     * 点击右边区域触发
     */
    private void moveToNextPage() {
        // Steps one page forward. At the last page it moves onto the footer and asks for the next
        // part; beyond that it only asks; otherwise it selects the next row. With 10 pages,
        // pagePosition 10 becomes 11 and navigatePart(1) runs.
        if (pagePosition == pages.size()) {
            isSwipeNavigating = true;
            pagePosition++;
            readList.setSelection(pagePosition);
            nextAction = 1;
            navigatePart(nextAction);
        } else if (pagePosition > pages.size()) {
            nextAction = 1;
            navigatePart(nextAction);
        } else {
            isSwipeNavigating = true;
            pagePosition++;
            readList.setSelection(pagePosition);
        }
    }

    /**
     * Opens the part before the current one, found with findPartIndex flag 0, and passes page
     * position -1 so refreshPageList lands on its last page. An empty partNumber does nothing; at
     * the first part, or with no list, a toast is shown.
     */
    private void goToPreviousPart() {
        if (ApiConstants.PART_INFO_LIST != null
                && ApiConstants.PART_INFO_LIST.size() > 0) {
            if (!TextUtils.isEmpty(partNumber)) {
                PartInfoBean firstPart = PartListUtils.getStartPart(ApiConstants.PART_INFO_LIST);
                if (!partNumber.equals(firstPart.getPartnumber())) {
                    int index = findPartIndex(partNumber, 0);
                    if (index != -1) {
                        openPartFromList(ApiConstants.PART_INFO_LIST.get(index), -1);
                    }
                } else {
                    Toast.makeText(this, R.string.read_part_null_last,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(this, R.string.read_part_null_last,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开选中part
     */
    private void openPartFromList(PartInfoBean part, int pagePosition) {
        // Same access checks as openPart, with applyPart as the opening step. goToPreviousPart
        // uses it to open the previous part at its last page.
        if (part != null) {
            openMiGuReader(viewType, sourceUrl, bookName, partTitle);
            partInfo = part;
            currentPart = partInfo;
            if (!isBookInDb(bookId4, part.getPart_id(), dbHelper4)) {
                if (!CommonUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.detail_net_error,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(part.currentprice)
                        || TextUtils.equals(isLimited, "1")
                        || TextUtils.equals(part.islimited, "1")) {// 免费
                    applyPart(part, pagePosition);
                } else {// 收费
                    if (userAccount == null) {
                        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                            startActivityForResult(new Intent(
                                    ComicLandscapeViewActivity.this,
                                    LoginActivity.class), 5);
                        } else {
                            loginStep = 2;
                            requestUserProfile(ApiConstants.CURRENT_USER.uid);
                        }
                    } else {
                        if (!UserStateUtil.isUnlockRequired(this, bigBookId)) {
                            applyPart(part, pagePosition);
                        } else {
                            if (TextUtils.equals(part.monthtype, "1")) {
                                if (TextUtils.isEmpty(part.buy)
                                        || TextUtils.equals(part.buy, "0")) {
                                    if (ComicConfigUtils.isKqvipddListed(this)
                                            && !TextUtils.equals(bookLevel,
                                            "9")) {
                                        applyPart(part, pagePosition);
                                    } else {// 充值章节
                                        VipPartReadBean bean = new VipPartReadBean(
                                                bookLevel,
                                                ApiConstants.PART_INFO_LIST,
                                                part.getName(), null,
                                                part.currentprice,
                                                userAccount.usingdeposit,
                                                userAccount.usingpresent,
                                                bookId4, part.getPart_id(),
                                                buyType, monthType,
                                                part.sourceprice, false, null,
                                                bigBookId, bookName);
                                        bean.chargetype = chargeType;
                                        BuyPartDialogActivity.start2(this, bean, 2);
                                    }
                                } else {
                                    applyPart(part, pagePosition);
                                }
                            } else {
                                if (TextUtils.equals(userAccount.ismonthly, "0")) {// 非包月订阅用户
                                    if (TextUtils.equals(part.buy, "0")) {
                                        if (ComicConfigUtils.isKqvipddListed(this)) {
                                            applyPart(part, pagePosition);
                                        } else {// 直接充值，然后阅读
                                            VipPartReadBean bean = new VipPartReadBean(
                                                    bookLevel,
                                                    ApiConstants.PART_INFO_LIST,
                                                    part.getName(), null,
                                                    part.currentprice,
                                                    userAccount.usingdeposit,
                                                    userAccount.usingpresent,
                                                    bookId4, part.getPart_id(),
                                                    buyType, monthType,
                                                    part.sourceprice, true, null,
                                                    bigBookId, bookName);
                                            bean.chargetype = chargeType;
                                            BuyPartDialogActivity.start2(this, bean, 2);
                                        }
                                    } else {// 已订阅漫画--》直接阅读
                                        applyPart(part, pagePosition);
                                    }
                                } else {// 包月用户
                                    applyPart(part, pagePosition);
                                }
                            }
                        }
                    }
                }
            } else {
                applyPart(part, pagePosition);
            }
        }
    }

    /**
     * Same commit sequence as switchToPart. It receives -1 from goToPreviousPart, which
     * refreshPageList turns into the last page.
     */
    private void applyPart(PartInfoBean part, int pagerPosition) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cid", Integer.parseInt(part.getPart_id()));
        contentValues.put("cname", part.getName());
        contentValues.put("readtime", CommonUtils.formatDate(new Date()));
        contentValues.put("cnum", Integer.parseInt(part.getPartnumber()));
        dbHelper4.updateRow("MY_COLLECTION", contentValues,
                "mid=?", new String[]{bookId4});
        contentValues.put("partversion", partVersion);
        contentValues.put("sourceparturl", part.getSourceparturl());
        dbHelper4.updateRow(historyTableName, contentValues,
                "mid=?", new String[]{bookId4});
        partNumber = part.getPartnumber();
        partTitle = part.getName();
        partNum = part.getName();
        msourceUrl = part.getMsourceparturl();
        sourceUrl = part.getSourceparturl();
        menuShowing = !menuShowing;
        readInfoLayout.removeView(menuView);
        boolean is = getBooleanPref("showRightCorner", true);
        if (is) {
            systemInfoLayout.setVisibility(View.VISIBLE);
        } else {
            systemInfoLayout.setVisibility(View.GONE);
        }
        updateAdVisibility();
        pagePosition = pagerPosition;
        ApiConstants.IS_ENABLED_FLAG = true;
        loadPages(bookId4, part.getPart_id(), partVersion, sourceUrl,
                part.getMsourceparturl(), part.monthtype, part.currentprice, "0");
        partNameText.setText(partTitle);
    }

    /**
     * 二分查找当前章节，返回上一章(flag=0)或下一章的索引
     */
    private int findPartIndex(String partNum, int flag) {
        // Binary search over PART_INFO_LIST by part number, comparing values parsed as double; it
        // handles ascending and descending lists by comparing the first and last numbers. A match
        // needs string equality, so "3" does not match "3.0". It returns the neighbour in reading
        // order, which can be -1 or the list size at the ends. Lists of fewer than two parts,
        // misses and any exception give -1.
        try {
            if (ApiConstants.PART_INFO_LIST.size() <= 1)
                return -1;
            int highIndex = ApiConstants.PART_INFO_LIST.size() - 1;
            int lowIndex = 0;
            boolean order = false;
            String firstPartNumber = ApiConstants.PART_INFO_LIST.get(lowIndex)
                    .getPartnumber();
            String lastPartNumber = ApiConstants.PART_INFO_LIST.get(highIndex)
                    .getPartnumber();
            double fristPartNum = NumberUtils.parseDouble(firstPartNumber);
            double lastPartNum = NumberUtils.parseDouble(lastPartNumber);
            // order true means descending, e.g. first number "50" and last "1".
            if (fristPartNum > lastPartNum)
                order = true;
            while (lowIndex <= highIndex) {
                int midIndex = (lowIndex + highIndex) / 2;
                String midPartNumber = ApiConstants.PART_INFO_LIST.get(midIndex)
                        .getPartnumber();
                // Ascending [1,2,3,4,5] with partNum "3": mid 2 matches, so next gives 3 (part 4)
                // and previous gives 1 (part 2). Descending [5,4,3,2,1]: mid 2 matches, next gives
                // 1 (part 4) and previous gives 3 (part 2).
                if (partNum.equals(midPartNumber)) {
                    if (flag == 0) {// previous
                        if (order)
                            return midIndex + 1;
                        return midIndex - 1;
                    } else {// next
                        if (order)
                            return midIndex - 1;
                        return midIndex + 1;
                    }
                } else if (NumberUtils.parseDouble(partNum) > NumberUtils
                        .parseDouble(midPartNumber)) {
                    // A larger target lies to the right in an ascending list and to the left in a
                    // descending one, which is why the bounds are swapped.
                    if (order)
                        highIndex = midIndex - 1;
                    else
                        lowIndex = midIndex + 1;
                } else {
                    if (order)
                        lowIndex = midIndex + 1;
                    else
                        highIndex = midIndex - 1;
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Stores the first visible list position; onCreate adds 1 when restoring it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        int pagerPosition = readList.getFirstVisiblePosition();
        outState.putInt(positionKey, pagerPosition);
    }

    /**
     * Restarts the download service in a mode set by "read_not_download" (12 when set, otherwise
     * 5). Registers the accelerometer, a new battery receiver and the brightness observer, and
     * redraws the visible pages.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (getBooleanPref("read_not_download", true)) {
                Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                intent.setPackage(getPackageName());
                intent.putExtra("type", 12);
                startService(intent);
            } else {
                Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                intent.setPackage(getPackageName());
                intent.putExtra("type", 5);
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        sensorManager.registerListener(orientationListener, orientationSensor,
                SensorManager.SENSOR_DELAY_UI);
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // The percentage is level * 100 / scale in integer arithmetic: level 45 with
                    // scale 100 gives 45%, and level 7 with scale 9 gives 77%. scale falls back to
                    // 100 when the extra is absent.
                    batteryLevel = intent.getIntExtra("level", 0);
                    batteryScale = intent.getIntExtra("scale", 100);
                    if (batteryText != null) {
                        batteryText.setText(getResources().getString(R.string.read_battery)
                                + batteryLevel * 100 / batteryScale + "%");
                    }
                }
            }
        };
        registerReceiver(batteryReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        // The "isTip" flag is consumed while this screen is visible and restored in onPause if it
        // was set.
        if (PrefsUtils.getBoolean(this, "isTip", "tip", false)) {
            tipShown = true;
            PrefsUtils.putBoolean(this, "isTip", "tip", false);
        }
        getContentResolver().registerContentObserver(Settings.System.getUriFor("screen_brightness"),
                true, brightnessObserver);
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills pages for a part. If getLocalBookPath returns a folder, pages come from the PAGE_INFO
     * rows ordered by PID, pointed at files in that folder, and the list refreshes at once.
     * Without a local path, a server read sent with -1 as its request code is the only source, and
     * the last branch of onResponse handles its reply.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void loadPages(String bookId, String partid, String partVersion,
                          String sourceUrl, String msourceUrl, String monthType,
                          String price, String readtype) {
        isLoadingPages = true;
        // A non-null path from getLocalBookPath selects the local branch.
        String localPath = getLocalBookPath(bookId, partid);
        if (localPath != null) {// 本地阅读
            isLoadingPages = false;
            pages.clear();
            File imgFile = new File(localPath);
            // An existing folder that contains files skips the server. A missing or empty folder
            // triggers a server read when online, and the PAGE_INFO rows are still read below.
            if ((!imgFile.exists() || imgFile.listFiles() == null
                    || imgFile.listFiles().length == 0)
                    && CommonUtils.isNetworkAvailable(ComicLandscapeViewActivity.this)) {
                // 从服务器获取当前part
                extraParams.clear();
                bookId4 = bookId;
                partId = partid;
                JSONObject object = new JSONObject();
                try {
                    object.put("bookid", bookId);
                    object.put("partid", partid);
                    // Purchase fields are added only when the book needs unlocking and both price
                    // and monthType are set; the server-only branch tests buyType instead of
                    // price.
                    if (UserStateUtil.isUnlockRequired(this, bigBookId)
                            && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(monthType)) {
                        object.put("buytype", buyType);
                        object.put("systemid", 1);
                        object.put("readtype", readtype);
                        // unicode is the device id and the MAC address from DeviceInfo joined
                        // together.
                        object.put("unicode", DeviceInfo.getDeviceId3(this)
                                + DeviceInfo.getMacAddress3(this));
                        object.put("userid", TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)
                                ? "" : ApiConstants.CURRENT_USER.uid);
                    }
                    // The screen width in pixels is sent as a string.
                    object.put("width",
                            "" + ScreenUtils2.getScreenWidth((Context) this));
                    requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.COMICS_READ_PATH, object.toString(), true, -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs even after a server read was sent, so the list shows any rows already recorded
            // while the reply is pending.
            String sql = "select PAGEURL,PID,ISCOMPRESSED from PAGE_INFO where MID = ? and CID = ? order by PID";
            Cursor cursor = dbHelper4.rawQuery(sql, new String[]{bookId, partid});
            // With no rows the loop adds nothing, and the list shows only the header and footer.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String url = cursor.getString(cursor.getColumnIndex("PAGEURL"));
                String encryptiontype = cursor.getString(cursor.getColumnIndex("ISCOMPRESSED"));
                SourceReadBean bean = new SourceReadBean();
                bean.url = url;
                // Each page points at the file named after its remote URL inside the part folder,
                // while url keeps the remote address.
                bean.imgurl = "file://" + localPath + "/" + getFileNameFromUrl(url);
                bean.isCompressedFile = encryptiontype;
                pages.add(bean);
                cursor.moveToNext();
            }
            cursor.close();
            partId = partid;
            totalPages = pages.size();
            ApiConstants.TOTAL_PAGE_COUNT = totalPages;
            // The pagePosition set by the caller is kept; currentPageIndex only formats it for the
            // label.
            int pageIndex = currentPageIndex();
            progressText.setText(pageIndex + "/" + totalPages);
            refreshPageList();
        } else {
            if (CommonUtils.isNetworkAvailable(ComicLandscapeViewActivity.this)) {
                // 从服务器获取当前part
                extraParams.clear();
                bookId4 = bookId;
                partId = partid;
                JSONObject object = new JSONObject();
                try {
                    object.put("bookid", bookId);
                    object.put("partid", partid);
                    if (UserStateUtil.isUnlockRequired(this, bigBookId)
                            && !TextUtils.isEmpty(buyType) && !TextUtils.isEmpty(monthType)) {
                        object.put("buytype", buyType);
                        object.put("systemid", 1);
                        object.put("readtype", readtype);
                        object.put("unicode", DeviceInfo.getDeviceId3(this)
                                + DeviceInfo.getMacAddress3(this));
                        object.put("userid", TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)
                                ? "" : ApiConstants.CURRENT_USER.uid);
                    }
                    object.put("width", "" + ScreenUtils2.getScreenWidth((Context) this));
                    requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.COMICS_READ_PATH, object.toString(), true, -1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, R.string.detail_net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Handles request 23. A detail string of "[]" (length 2) or shorter is skipped. Otherwise the
     * first BigBookBean provides communitySectionId, which turns on the community button, and
     * buyType, which later read requests send.
     */
    private void handleComicsDetail(String response) {
        try {
            if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                String detail = CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "comicsdetail");
                ArrayList<BigBookBean> bigBookBeanList = new ArrayList<>();
                if (detail != null && detail.length() > 2) {
                    Type type = new TypeToken<ArrayList<BigBookBean>>() {
                    }.getType();
                    bigBookBeanList = new Gson().fromJson(detail, type);
                    if (bigBookBeanList != null && bigBookBeanList.size() > 0) {
                        BigBookBean bean = bigBookBeanList.get(0);
                        communitySectionId = bean.communitysectionid;
                        buyType = bean.buytype;
                    } else {
                        showToast("Please try again later.", Toast.LENGTH_SHORT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the profile reply into userAccount when code is "200" and info is non-empty. If
     * parsing throws, userAccount keeps its previous value.
     */
    public void parseUserAccount(String responseBody) {
        if (!TextUtils.isEmpty(responseBody)) {
            try {
                if ("200".equals(JsonUtils2.getValue(responseBody, "code"))) {
                    String info = JsonUtils2.getValue(responseBody, "info");
                    if (!TextUtils.isEmpty(info)) {
                        userAccount = JsonUtils2.parseObject(info, UserAccountBean.class);
                        if (userAccount != null) {
                            switch (loginStep) {
                                default:
                                    break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches replies by request code: 10004 part list, 10000000 user profile, 13 banner, 23
     * comics detail. A 106 reply with code "200" is ignored. Every other reply, including read
     * requests sent with -1, goes through the shared branch. There a null body shows a toast, a
     * code other than "200" shows code_msg, 103 and 105 load the detail and then the sources, and
     * anything else is treated as a page reply.
     */
    @Override
    protected void onResponse(String responseBody, int requestCode) {
        super.onResponse(responseBody, requestCode);
        // STATE_B is reset for every reply, before dispatch.
        ApiConstants.STATE_B = 0;
        if (requestCode == 10004) {
            parsePartList(responseBody);
        } else if (requestCode == 10000000) {
            parseUserAccount(responseBody);
        } else if (requestCode == 13) {
            handleBannerResponse(responseBody);
        } else if (requestCode == 23) {
            handleComicsDetail(responseBody);
        } else if (requestCode != 106 || !"200".equals(CommonUtils.getJsonValue(responseBody, "code"))) {
            if (responseBody == null) {
                showToast("Please try again later.", Toast.LENGTH_SHORT);
            } else {
                try {
                    if ("200".equals(CommonUtils.getJsonValue(responseBody,
                            "code"))) {
                        // 103 reply: stores the book detail fields, then asks for the book's
                        // sources with request code 105, using the big book id just parsed.
                        if (requestCode == 103) {
                            String detail = CommonUtils.getJsonValue(
                                    CommonUtils.getJsonValue(responseBody, "info"), "comicsdetail");
                            ArrayList<BigBookBean> bigBookBeanList = new ArrayList<>();
                            if (detail != null && detail.length() > 2) {
                                Type type = new TypeToken<ArrayList<BigBookBean>>() {
                                }.getType();
                                bigBookBeanList = new Gson().fromJson(detail, type);
                                if (bigBookBeanList != null && bigBookBeanList.size() > 0) {
                                    this.bookLevel = bigBookBeanList.get(0).booklevel;
                                    detailBigBookId = bigBookBeanList.get(0).bigbook_id;
                                    detailBrief = bigBookBeanList.get(0).bigbook_brief;
                                    detailCoverUrl = bigBookBeanList.get(0).coverurl;
                                    detailBigBookName = bigBookBeanList.get(0).bigbook_name;
                                    superscript = bigBookBeanList.get(0).superscript;
                                    gradeScore = bigBookBeanList.get(0).gradescore;
                                    detailAuthor = bigBookBeanList.get(0).bigbook_author;
                                    detailCommunitySectionId = bigBookBeanList.get(0).communitysectionid;
                                } else {
                                    showToast("Please try again later.", Toast.LENGTH_SHORT);
                                }
                            }
                            requestComicDetail(detailBigBookId, ApiConstants.API_BASE_URL + ApiConstants.BIG_BOOK_SOURCE_V3_PATH, 105);
                        } else if (requestCode == 105) {
                            // 105 reply: saveSourceToCollection saves the first source to
                            // MY_COLLECTION.
                            String detail = CommonUtils.getJsonValue(
                                    CommonUtils.getJsonValue(responseBody, "info"), "comicssource");
                            if (!TextUtils.isEmpty(detail) && detail.length() > 2) {
                                Type type = new TypeToken<ArrayList<SourceBean>>() {
                                }.getType();
                                ArrayList<SourceBean> sourceBeanList = new Gson().fromJson(detail,
                                        type);
                                saveSourceToCollection(sourceBeanList);
                            } else {
                                showToast("Please try again later.", Toast.LENGTH_SHORT);
                            }
                        } else {// 阅读章节的返回
                            // Page reply: loading ends here whatever the payload, so onScroll
                            // resumes tracking.
                            isLoadingPages = false;
                            String info = CommonUtils.getJsonValue(responseBody, "info");
                            if (!TextUtils.isEmpty(info)) {
                                comicReadBean = JsonUtils2.parseObject(info,
                                        ComicReadBean.class);
                                if (comicReadBean != null
                                        && comicReadBean.pages != null
                                        && !comicReadBean.pages.isEmpty()) {
                                    // iscomplete "0" marks an incomplete reply, which goToNextPart
                                    // checks later.
                                    if (TextUtils.equals(comicReadBean.iscomplete, "0")) {
                                        isLoadingVip = true;
                                        LogUtils2.debug("ReadDebug",
                                                "showVipFreeView================"
                                                        + isLoadingVip);
                                    } else {
                                        isLoadingVip = false;
                                    }
                                    // Purchase path: if goToNextPart flagged the part and
                                    // ComicConfigUtils.isKqvipddListed holds, the pages are not
                                    // shown. partInfo is looked up again by partId, and the
                                    // purchase dialog opens with the reply's waitsecond.
                                    if (isPartPurchase && TextUtils.equals(comicReadBean.iscomplete, "0")
                                            && ComicConfigUtils.isKqvipddListed(this)) {
                                        isPartPurchase = false;
                                        if (ApiConstants.PART_INFO_LIST != null) {
                                            for (PartInfoBean part : ApiConstants.PART_INFO_LIST) {
                                                if (TextUtils.equals(part.getPart_id(),
                                                        partId)) {
                                                    partInfo = part;
                                                    break;
                                                }
                                            }
                                        }
                                        VipPartReadBean bean = new VipPartReadBean(
                                                bookLevel,
                                                ApiConstants.PART_INFO_LIST,
                                                partInfo.getName(), null,
                                                partInfo.currentprice,
                                                userAccount.usingdeposit,
                                                userAccount.usingpresent,
                                                bookId4, partInfo.getPart_id(),
                                                buyType, monthType,
                                                partInfo.sourceprice, true,
                                                comicReadBean.waitsecond,
                                                bigBookId, bookName);
                                        bean.chargetype = chargeType;
                                        BuyPartDialogActivity.start2(this, bean, 2);
                                        isLoadingVip = false;
                                    } else {
                                        LogUtils2.debug("ReadDebug",
                                                "givepartnum============"
                                                        + comicReadBean.givepartnum);
                                        // A non-empty givepartnum shows the gift dialog, and the
                                        // pages are still shown.
                                        if (!TextUtils
                                                .isEmpty(comicReadBean.givepartnum)
                                                && ComicConfigUtils.isKqvipddListed(this)) {
                                            final VipPartPresentDialog presentDialog = new VipPartPresentDialog(
                                                    this);
                                            presentDialog
                                                    .setButton(getString(R.string.read_right_now_2));
                                            presentDialog.setPartNum(comicReadBean.givepartnum);
                                            presentDialog
                                                    .setOnCheckClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                View v) {
                                                            presentDialog
                                                                    .dismiss();
                                                        }
                                                    });
                                            presentDialog.show();
                                        }
                                        // Replaces the page list and stamps every page with the
                                        // reply's encryptiontype, so the loaders receive the
                                        // compressed flag.
                                        pages.clear();
                                        pages.addAll(comicReadBean.pages);
                                        if (pages != null && !pages.isEmpty()) {
                                            totalPages = pages.size();
                                        }
                                        for (int i = 0; i < totalPages; i++) {
                                            pages.get(i).isCompressedFile = comicReadBean.encryptiontype;
                                        }
                                        // The count starts as the number of returned pages and is
                                        // replaced by the part's declared totalpage when one is
                                        // available. A reply of 5 pages for a part declaring "20"
                                        // shows "1/20", while the list holds 5 rows.
                                        ApiConstants.TOTAL_PAGE_COUNT = pages.size();
                                        if (pages.size() > 0) {
                                            ApiConstants.FIRST_PAGE_URL = pages.get(0).imgurl;
                                            int pageIndex = currentPageIndex();
                                            String pageCount = "";
                                            // Without partInfo, the declared total comes from the
                                            // PART_INFO_LIST entry with the same id. A partInfo
                                            // totalpage of "0" means there is no declared total.
                                            if (partInfo == null) {
                                                for (PartInfoBean part : ApiConstants.PART_INFO_LIST) {
                                                    if (TextUtils.equals(part.getPart_id(),
                                                            partId)) {
                                                        pageCount = part.getTotalpage();
                                                        break;
                                                    }
                                                }
                                            } else {
                                                if (partInfo.getTotalpage().equals("0")) {
                                                    pageCount = "";
                                                } else {
                                                    pageCount = partInfo.getTotalpage();
                                                }
                                            }
                                            if (!TextUtils.isEmpty(pageCount)) {
                                                ApiConstants.TOTAL_PAGE_COUNT = Integer.parseInt(pageCount);
                                                totalPages = ApiConstants.TOTAL_PAGE_COUNT;
                                            }
                                            progressText.setText(pageIndex + "/" + ApiConstants.TOTAL_PAGE_COUNT);
                                            refreshPageList();
                                        } else {
                                            Toast.makeText(
                                                    ComicLandscapeViewActivity.this,
                                                    R.string.detail_net_error,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    showMessage(getString(R.string.connect_error));
                                }
                            }
                        }
                    } else {
                        showToast(CommonUtils.getJsonValue(responseBody,
                                "code_msg"), Toast.LENGTH_SHORT);
                    }
                } catch (Exception ex) {
                    // Any exception while handling the reply ends loading and shows a generic
                    // retry toast.
                    isLoadingPages = false;
                    showToast("Please try again later.", Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Inserts a MY_COLLECTION row for the first source, combined with the detail fields saved from
     * the 103 reply, then posts "read_collection" on EventBus. An empty or null list writes
     * nothing.
     */
    private void saveSourceToCollection(ArrayList<SourceBean> sourceBeanList) {
        if (sourceBeanList != null && sourceBeanList.size() > 0) {
            SourceBean bean = sourceBeanList.get(0);
            ContentValues contentValues = new ContentValues();
            contentValues.put("communitysectionid", detailCommunitySectionId);
            contentValues.put("UPDATAPARTNAME", bean.updatemessage);
            contentValues.put("bigmid", detailBigBookId);
            contentValues.put("bigmname", detailBigBookName);
            contentValues.put("lastselect", 0);
            contentValues.put("mid", bean.book_id);
            contentValues.put("mname", detailBigBookName);
            contentValues.put("superscript", superscript);
            contentValues.put("cid", "0");
            contentValues.put("cname", "0");
            contentValues.put("cnum", 0);
            contentValues.put("author", detailAuthor);
            contentValues.put("score", gradeScore);
            contentValues.put("logourl", detailCoverUrl);
            contentValues.put("processtype", "0");
            contentValues.put("readtime",
                    CommonUtils.formatDate(new Date()));
            contentValues.put("LASTUPTIME", bean.updatedate);
            contentValues.put("upflag", 0);
            contentValues.put("cate", 1);
            contentValues.put("pageurl", "null");
            contentValues.put("lastupcid", bean.totalpart);
            contentValues.put("first", 1);
            dbHelper4.insertRow("MY_COLLECTION", contentValues);
            Toast.makeText(this, R.string.add_bookrack, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post("read_collection");
        }
    }

    /**
     * 根据数据源刷新展示的列表
     */
    public void refreshPageList() {
        // Shows the current pages and positions the list. When the list is not yet visible and has
        // no adapter, the header and footer are added before the first setAdapter. Later calls
        // only notify the adapter.
        if (!readList.isShown() || readList.getVisibility() != View.VISIBLE) {
            readList.setVisibility(View.VISIBLE);
            if (readList.getAdapter() == null) {
                readList.addFooterView(footerBlank);
                readList.addHeaderView(headerBlank);
            }
        }
        if (pageAdapter == null) {
            pageAdapter = new ImagePagerAdapter();
            readList.setAdapter(pageAdapter);
        } else {
            pageAdapter.notifyDataSetChanged();
        }
        // Position 0 would show the header, so position 1 is selected instead. -1 means the last
        // page: with 8 pages, pagePosition becomes 8 and the label reads "8/" followed by
        // totalPages.
        if (pagePosition != -1) {
            if (this.pagePosition == 0) {
                this.readList.setSelection(1);
            } else {
                this.readList.setSelection(this.pagePosition);
            }
        } else {
            this.pagePosition = pages.size();
            progressText.setText(this.pagePosition + "/" + totalPages);
            this.readList.setSelection(this.pagePosition);
        }
        // Clears the part-switch flag so onScroll resumes.
        isPartLoading = false;
    }

    /**
     * Toggles the menu. Showing it hides the status corner. Hiding it sets IS_ENABLED_FLAG so the
     * seek bar listener stops acting, restores the corner and removes the menu view.
     */
    public void changLandscapePopState(View view) {
        menuShowing = !menuShowing;
        if (menuShowing) {
            showMenu(readInfoLayout);
            systemInfoLayout.setVisibility(View.INVISIBLE);
        } else {
            ApiConstants.IS_ENABLED_FLAG = true;
            boolean is = getBooleanPref("showRightCorner", true);
            if (is) {
                systemInfoLayout.setVisibility(View.VISIBLE);
            } else {
                systemInfoLayout.setVisibility(View.GONE);
            }
            if (menuView != null) {
                menuView.setVisibility(View.GONE);
                readInfoLayout.removeView(menuView);
            }
        }
        updateAdVisibility();
    }

    // 广告条显示
    public void updateAdVisibility() {
        // The ad is shown only when the menu exists and is not visible. Before the menu is first
        // inflated, menuView is null, so this hides the ad.
        if (adLayout != null) {
            if (menuView != null && menuView.getVisibility() != View.VISIBLE) {
                adLayout.setVisibility(View.VISIBLE);
            } else {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pre-download prompt, built once; its confirm handler is AddToDownloadListener.
     */
    private void showPrestDialog() {
        if (promptDialog == null) {
            promptDialog = new MyDialog(this, getString(R.string.prest_read), getString(R.string.prest_read_message), new AddToDownloadListener());
        }
        promptDialog.show();
    }

    /**
     * Sets this window's brightness from a 0 to 255 level. A level of 0, or the is1712 flag,
     * forces 10: 128 gives 128 / 255 ≈ 0.50, and 0 gives 10 / 255 ≈ 0.04. The raw level is stored
     * as lightprogress only when brightness does not follow the system.
     */
    public void setScreenBrightness(int blightness, boolean is1712) {
        int lightness = !is1712 && blightness != 0 ? blightness : 10;
        if (!nightMode) {
            putStringPref("lightprogress", String.valueOf(blightness));
        }
        // 设置当前activity的亮度
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.screenBrightness = Float.valueOf(lightness / 255.0F);
        this.getWindow().setAttributes(lp);
    }

    /**
     * Adds a translucent full-screen overlay through WindowManager, flagged not touchable and not
     * focusable so touches still reach the reader. The view is created once and reused;
     * hideNightCover removes it.
     */
    private void showNightCover() {
        try {
            if (nightCoverView == null) {
                nightCoverView = new View(this);
                nightCoverView.setBackgroundColor(-1308622848);
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            windowManager.addView(nightCoverView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideNightCover() {
        try {
            if (nightCoverView != null && windowManager != null) {
                windowManager.removeView(nightCoverView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the bottom menu. The first call inflates it and binds all its buttons; later calls
     * remove the old instance from the layout before adding it again. Every call refreshes the
     * title and seek bar and clears IS_ENABLED_FLAG, so seeking works while the menu is open.
     */
    private void showMenu(View view) {
        if (menuView != null) {
            readInfoLayout.removeView(menuView);
        } else {
            menuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.readmenu_landbottom, null);
            ((RelativeLayout) menuView.findViewById(R.id.predictedreadlayout))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Finds the current part's index by id, with the last match winning.
                            // It then asks dbHelper4.checkPartsExist about that index and shows
                            // either the already-downloaded toast or the pre-download dialog.
                            int currentIndex = -1;
                            for (int i = 0; i < ApiConstants.PART_INFO_LIST.size(); i++) {
                                if (partId.equals(ApiConstants.PART_INFO_LIST.get(i).getPart_id())) {
                                    currentIndex = i;
                                }
                            }
                            // An id that is not in the list leaves -1 and shows the empty toast.
                            if (currentIndex >= 0 && currentIndex <= ApiConstants.PART_INFO_LIST.size() - 1) {
                                if (dbHelper4.checkPartsExist(ApiConstants.PART_INFO_LIST, bookId4, currentIndex)) {
                                    showTopToast(getString(R.string.prested_read_all));
                                } else {
                                    showPrestDialog();
                                }
                            } else {
                                showTopToast(getString(R.string.empty_prest_read));
                            }
                        }
                    });
            upLayout = (RelativeLayout) menuView.findViewById(R.id.uplayout);
            upLayout.setBackgroundColor(Color.argb(205, 0, 0, 0));
            downLayout = (LinearLayout) menuView.findViewById(R.id.downlayout);
            downLayout.setBackgroundColor(Color.argb(205, 0, 0, 0));
            ((TextView) menuView.findViewById(R.id.last_part))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nextAction = 2;
                            navigatePart(nextAction);
                        }
                    });
            ((TextView) menuView.findViewById(R.id.next_part))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            nextAction = 1;
                            navigatePart(nextAction);
                        }
                    });
            ((ImageView) menuView.findViewById(R.id.read_feedback))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ComicLandscapeViewActivity.this, FeedBackActivity.class);
                            intent.putExtra("from", "read");
                            intent.putExtra("bookid", bookId4);
                            intent.putExtra("bookname", bookName);
                            intent.putExtra("partnum", partNum);
                            startActivity(intent);
                        }
                    });
            menuView.findViewById(R.id.indexlayout)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignores clicks within 600 ms of the last accepted one. The chapter
                            // list starts with request code 1; onEventMainThread(EventMessage)
                            // opens parts announced with that activity as their source.
                            long currentTimeMillis = System.currentTimeMillis();
                            if (currentTimeMillis - lastNavTime >= 600L) {
                                lastNavTime = currentTimeMillis;
                                Intent intent = new Intent(ComicLandscapeViewActivity.this, ComicChapterListActivity.class);
                                intent.putExtra("TAG", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                intent.putExtra("bigBookId", bigBookId);
                                intent.putExtra("DATA", bigBookBean);
                                startActivityForResult(intent, 1);
                                overridePendingTransition(R.anim.alpha_translate_right_to_left,
                                        R.anim.alpha_scale_to_smart);
                            }
                        }
                    });
            ((RelativeLayout) menuView.findViewById(R.id.downloadlayout))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The download screen needs the network. It receives the book, the
                            // account, the charge type and the current part.
                            if (!CommonUtils.isNetworkAvailable(ComicLandscapeViewActivity.this)) {
                                Toast.makeText(ComicLandscapeViewActivity.this,
                                        R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                            } else {
                                SourceBean bean = new SourceBean();
                                bean.book_id = bookId4;
                                bean.updatemessage = updateCname;
                                Intent intent = new Intent(ComicLandscapeViewActivity.this, DownloadComicActivity.class);
                                intent.putExtra("bigBookBean", bigBookBean);
                                intent.putExtra("sourceBean", bean);
                                intent.putExtra("userAccountBean", userAccount);
                                intent.putExtra("chargetype", chargeType);
                                intent.putExtra("partid", partId);
                                intent.putExtra("bigbook_id", bigBookId);
                                startActivityForResult(intent, 1);
                                overridePendingTransition(R.anim.alpha_translate_right_to_left,
                                        R.anim.alpha_scale_to_smart);
                            }
                        }
                    });
            pageSeekBar = (SeekBar) menuView.findViewById(R.id.seekBar);
            landscapeLayout = (RelativeLayout) menuView.findViewById(R.id.landscapelayout);
            // Switches to portrait reading. It stores the orientation preference, passes the
            // current state to ComicPortraitViewActivity (or reopens the local files through
            // openLocalBookReader), and finishes this screen.
            landscapeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 切换到竖屏阅读
                    putStringPref("orientation", "portrait");
                    if (TextUtils.equals(readMode, "compresspages")) {
                        Intent intent = new Intent(ComicLandscapeViewActivity.this, ComicPortraitViewActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("fristPartId", firstPartId);
                        bundle.putString("localRead", "compresspages");
                        bundle.putSerializable("pageurls", (Serializable) pages);
                        bundle.putString("partnum", bookName);
                        // compresspages passes the list position as localpageindex, the same form
                        // this screen reads it back in.
                        bundle.putInt("localpageindex", pagePosition);
                        bundle.putParcelable("bigBookBean", bigBookBean);
                        intent.putExtra("readinfo", bundle);
                        intent.putExtra("isOpenDanMu",
                                getIntent().getBooleanExtra("isOpenDanMu", false));
                        intent.putExtra("partinfobean", (Parcelable) partInfo);
                        intent.putExtra("readImageQuality", imageQuality);
                        intent.putExtra("chargetype", chargeType);
                        startActivity(intent);
                        finish();
                    } else if (TextUtils.equals(readMode, "localRead")) {
                        if (localFiles != null && !localFiles.isEmpty()) {
                            ArrayList<String> list = new ArrayList<>();
                            list.addAll(localFiles);
                            putStringPref("fristPartId", firstPartId);
                            // localRead with no files does nothing, and the screen stays open.
                            openLocalBookReader(list, new File(localFiles.get(0)), bigBookBean);
                            finish();
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("userAccountBean", userAccount);
                        bundle.putString("booklevel", bookLevel);
                        bundle.putString("monthtype", monthType);
                        bundle.putString("buytype", buyType);
                        bundle.putString("bigbookid", bigBookId);
                        bundle.putString("updatacname", updateCname);
                        bundle.putString("msourceparturl", msourceUrl);
                        bundle.putString("partversion", partVersion);
                        bundle.putString("sourceparturl", sourceUrl);
                        bundle.putString("bookid", bookId4);
                        bundle.putString("partid", partId);
                        bundle.putString("bookname", bookName);
                        bundle.putString("partnum", partNum);
                        bundle.putString("coverurl", coverUrl);
                        bundle.putString("partnumber", partNumber);
                        bundle.putString("processtype", processType);
                        // Passes the 0-based page index, the form parseIntent here reads from
                        // pagerPosition before adding 1.
                        bundle.putInt("pagerPosition", previousPageIndex());
                        bundle.putParcelable("bigBookBean", bigBookBean);
                        PrefsUtils.putBoolean(ComicLandscapeViewActivity.this, "isTip", ApiConstants.TIP_KEY, false);
                        Intent intent = new Intent();
                        intent.putExtra("readinfo", bundle);
                        intent.putExtra("readImageQuality", imageQuality);
                        intent.putExtra("fristPartId", firstPartId);
                        intent.putExtra("chargetype", chargeType);
                        intent.putExtra("isOpenDanMu",
                                getIntent().getBooleanExtra("isOpenDanMu", false));
                        intent.putExtra("partinfobean", (Parcelable) partInfo);
                        intent.setClass(ComicLandscapeViewActivity.this, ComicPortraitViewActivity.class);
                        pages.clear();
                        startActivity(intent);
                        finish();
                    }
                }
            });
            ((ImageView) menuView.findViewById(R.id.read_share))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sharing needs the network; shareComic applies its own 1500 ms
                            // debounce.
                            if (!CommonUtils.isNetworkAvailable(ComicLandscapeViewActivity.this)) {
                                ToastUtil.showLongAtPosition(ComicLandscapeViewActivity.this,
                                        getString(R.string.detail_net_error), ToastUtil.POSITION_CENTER, 0, 100);
                            } else {
                                shareComic();
                            }
                        }
                    });
            lightLayout = (RelativeLayout) menuView.findViewById(R.id.lightlayout);
            // Closes the menu and opens the brightness dialog. Two toggle buttons reflect the
            // preferences: follow-system is selected when nightMode is on and the 1712 flag is
            // off, and the night button is selected when isNightModel1712 is set.
            lightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBooleanPref("showRightCorner", true)) {
                        systemInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        systemInfoLayout.setVisibility(View.GONE);
                    }
                    updateAdVisibility();
                    menuShowing = !menuShowing;
                    menuView.setVisibility(View.GONE);
                    readInfoLayout.removeView(menuView);
                    View lightView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.lightbar_land, null);
                    Dialog dialog = new Dialog(ComicLandscapeViewActivity.this, R.style.light_style);
                    dialog.addContentView(lightView, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    dialog.setCanceledOnTouchOutside(true);
                    WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
                    attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setAttributes(attributes);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                    dialog.show();
                    final SeekBar brightnessBar = (SeekBar) lightView.findViewById(R.id.dialog_seekbar);
                    final TextView followSystemText = (TextView) lightView.findViewById(R.id.light);
                    final TextView nightText = (TextView) lightView.findViewById(R.id.night);
                    if (nightMode && !getBooleanPref("isNightModel1712", false)) {
                        followSystemText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                        followSystemText.setTextColor(Color.parseColor("#e7370c"));
                    } else {
                        followSystemText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                        followSystemText.setTextColor(Color.parseColor("#80ffffff"));
                    }
                    if (getBooleanPref("isNightModel1712", false)) {
                        nightText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                        nightText.setTextColor(Color.parseColor("#e7370c"));
                    } else {
                        nightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                        nightText.setTextColor(Color.parseColor("#80ffffff"));
                    }
                    followSystemText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Follow-system toggle. Turning it off applies the slider level.
                            // Turning it on also clears the 1712 flag and applies the system level
                            // from BrightnessReader.
                            if (getBooleanPref("isCheck", true)
                                    && !getBooleanPref("isNightModel1712", false)) {
                                followSystemText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                followSystemText.setTextColor(Color.parseColor("#80ffffff"));
                                nightMode = false;
                                putBooleanPref("isCheck", nightMode);
                                setScreenBrightness(brightnessBar.getProgress(), false);
                            } else {
                                followSystemText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                                followSystemText.setTextColor(Color.parseColor("#e7370c"));
                                nightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                nightText.setTextColor(Color.parseColor("#80ffffff"));
                                nightMode = true;
                                putBooleanPref("isCheck", nightMode);
                                putBooleanPref("isNightModel1712", false);
                                BrightnessReader reader = BrightnessReader.getInstance(ComicLandscapeViewActivity.this);
                                if (reader != null) {
                                    setScreenBrightness(reader.getBrightness(), false);
                                }
                            }
                        }
                    });
                    nightText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Night toggle. Turning it on forces level 10 through
                            // setScreenBrightness; turning it off goes back to the slider level.
                            // The follow-system button is only deselected visually, and the
                            // isCheck preference is left as it is.
                            if (getBooleanPref("isNightModel1712", false)) {
                                nightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                nightText.setTextColor(Color.parseColor("#80ffffff"));
                                putBooleanPref("isNightModel1712", false);
                                setScreenBrightness(brightnessBar.getProgress(), false);
                            } else {
                                nightText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                                nightText.setTextColor(Color.parseColor("#e7370c"));
                                followSystemText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                followSystemText.setTextColor(Color.parseColor("#80ffffff"));
                                putBooleanPref("isNightModel1712", true);
                                setScreenBrightness(brightnessBar.getProgress(), true);
                            }
                        }
                    });
                    brightnessBar.setMax(255);
                    ((RelativeLayout) lightView.findViewById(R.id.lightbarbg))
                            .setBackgroundColor(Color.argb(205, 0, 0, 0));
                    // The slider starts at the saved lightprogress, or 255 if there is none; a
                    // saved 0 is shown as 30.
                    int savedProgress = NumberUtils.parseInt(getStringPref("lightprogress", ""), 255);
                    brightnessBar.setProgress(savedProgress == 0 ? 30 : savedProgress);
                    brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                            // Every change after the listener is set, by the user or by code,
                            // clears follow-system mode and the isCheck preference; only user
                            // drags apply a new brightness.
                            followSystemText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                            followSystemText.setTextColor(Color.parseColor("#80ffffff"));
                            nightMode = false;
                            putBooleanPref("isCheck", false);
                            if (fromUser) {
                                setScreenBrightness(bar.getProgress(), false);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar bar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar bar) {
                        }
                    });
                }
            });
            ((RelativeLayout) menuView.findViewById(R.id.settinglayout))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showReadSettings();
                        }
                    });
            // Saves the current page image and reports it in a toast with the book, part and page
            // number.
            saveImageView = (ImageView) menuView.findViewById(R.id.save);
            saveImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getBooleanPref("showRightCorner", true)) {
                        systemInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        systemInfoLayout.setVisibility(View.GONE);
                    }
                    updateAdVisibility();
                    String msg = String.format(getString(R.string.read_saveimg),
                            bookName, partTitle, String.valueOf(currentPageIndex()));
                    Toast.makeText(ComicLandscapeViewActivity.this, msg, Toast.LENGTH_SHORT).show();
                    menuShowing = !menuShowing;
                    menuView.setVisibility(View.GONE);
                    readInfoLayout.removeView(menuView);
                    saveCurrentImage();
                }
            });
            // The community button starts hidden.
            circleView = (ImageView) menuView.findViewById(R.id.circle);
            circleView.setVisibility(View.GONE);
            circleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CommonUtils.isNetworkAvailable(ComicLandscapeViewActivity.this)) {
                        ToastUtil.showLongAtPosition(ComicLandscapeViewActivity.this,
                                getString(R.string.detail_net_error), ToastUtil.POSITION_CENTER, 0, 100);
                    } else if (!CommonUtils.isBlank(communitySectionId)) {
                        Intent intent = new Intent(ComicLandscapeViewActivity.this, CommunityComicActivity.class);
                        intent.putExtra("communityid", "2");
                        intent.putExtra("communitysectionid", communitySectionId);
                        intent.putExtra("title", bookName);
                        startActivity(intent);
                    }
                }
            });
            ((ImageView) menuView.findViewById(R.id.read_help))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getBooleanPref("showRightCorner", true)) {
                                systemInfoLayout.setVisibility(View.VISIBLE);
                            } else {
                                systemInfoLayout.setVisibility(View.GONE);
                            }
                            updateAdVisibility();
                            menuShowing = !menuShowing;
                            menuView.setVisibility(View.GONE);
                            readInfoLayout.removeView(menuView);
                            // Help overlay that covers the reader; tapping it removes it again.
                            final ImageView helpView = new ImageView(ComicLandscapeViewActivity.this);
                            RelativeLayout.LayoutParams helpParams = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);
                            helpView.setBackgroundResource(R.drawable.lleftview);
                            helpView.setLayoutParams(helpParams);
                            readInfoLayout.addView(helpView);
                            helpView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    readInfoLayout.removeView(helpView);
                                }
                            });
                        }
                    });
            backView = (ImageView) menuView.findViewById(R.id.back);
            // Back from the menu behaves like the back key: collected books save their progress
            // and close, and other books get the collect prompt.
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isInCollection(bigBookId)) {
                        saveReadProgress();
                        finish();
                    } else {
                        exitReader();
                    }
                }
            });
            bookNameButton = (Button) menuView.findViewById(R.id.bookname);
            bookNameButton.setText(partTitle);
        }
        // Refreshed on every show, e.g. after a part switch.
        bookNameButton.setText(partTitle);
        pageSeekBar.setMax(ApiConstants.TOTAL_PAGE_COUNT);
        // Progress is the 1-based page number, so pagePosition 0 (the header) shows as 1.
        pageSeekBar.setProgress(currentPageIndex());
        pageSeekBar.setOnSeekBarChangeListener(seekBarListener);
        ApiConstants.IS_ENABLED_FLAG = false;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        menuView.setLayoutParams(params);
        menuView.setVisibility(View.VISIBLE);
        readInfoLayout.addView(menuView, params);
    }

    /**
     * Closes the menu and opens the reading settings dialog. The quality radio is preselected from
     * sourceConfig.level: empty means 2, a non-numeric value throws, and a level other than 1 to 3
     * leaves nothing selected. The turn-direction buttons only report that they do not apply in
     * landscape.
     */
    private void showReadSettings() {
        updateAdVisibility();
        menuShowing = !menuShowing;
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
            readInfoLayout.removeView(menuView);
        }
        if (getBooleanPref("showRightCorner", true)) {
            systemInfoLayout.setVisibility(View.VISIBLE);
        } else {
            systemInfoLayout.setVisibility(View.GONE);
        }

        LayoutInflater inflater = (LayoutInflater) ComicLandscapeViewActivity.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.read_setting_land_layout, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(new QualityChangeListener());
        SourceConfigBean configBean = sourceConfig;

        if (configBean != null) {
            String level = configBean.level;
            int qualitySetting = !TextUtils.isEmpty(level) ? Integer.parseInt(level) : 2;
            // Reset before the preselection, so the callbacks it causes count toward the silent
            // first two.
            qualityChangeCount = 0;
            switch (qualitySetting) {
                case 1:
                    radioGroup.check(R.id.liuchang);
                    break;
                case 2:
                    radioGroup.check(R.id.biaoqing);
                    break;
                case 3:
                    radioGroup.check(R.id.gaoqing);
                    break;
                default:
                    break;
            }
        }
        Dialog dialog = new Dialog(this, R.style.light_style);
        dialog.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT; // 设置dialog宽度为屏幕的宽度
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
        TextView turnLeft = (TextView) view.findViewById(R.id.turn_left);
        TextView turnRight = (TextView) view.findViewById(R.id.turn_right);
        TextView moreSetting = (TextView) view.findViewById(R.id.more_setting);
        moreSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ComicLandscapeViewActivity.this,
                        ReadMoreSettingActivity.class)
                        .putExtra("bigbookid", bigBookId)
                        .putExtra("bigBookName", bookName));
            }
        });
        turnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort(ComicLandscapeViewActivity.this,
                        getString(R.string.land_mode_not_turn_to_page));
            }
        });
        turnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showShort(ComicLandscapeViewActivity.this,
                        getString(R.string.land_mode_not_turn_to_page));
            }
        });
    }

    /**
     * 显示长按分享弹出框
     */
    public void showActionDialog() {
        // The chosen action is read when the dialog is dismissed, in PositiveDismissListener.
        ReadActionDialog actionDialog = new ReadActionDialog(this);
        actionDialog
                .setOnDismissListener(new PositiveDismissListener());
        actionDialog.show();
    }

    /**
     * Shares the book link. Title, URL and query parameters come from comicShareCP.txt in the
     * download path, and each parameter named in its list adds bigbookid, bookid or partid.
     * Example: parameters ["bigbookid","partid"], bigBookId "7", monthType "1" and firstPartId
     * "10" give shareUrl?bigbookid=7&partid=10. Without a parameter list the URL is
     * shareUrl?bigBookId= followed by the id.
     */
    public void shareComic() {
        long currentMills = System.currentTimeMillis();
        if (currentMills - lastShareTime < 1500) {
            return;
        }
        lastShareTime = currentMills;
        String content = CommonUtils.readFile(PrefsUtils.getString(
                ComicLandscapeViewActivity.this, "DownloadPath", "path", "")
                + "/change/comicShareCP.txt");
        String mUrl;
        String bookShare = CommonUtils.getJsonValue(content, "bookshare");
        String shareTitle = CommonUtils.getJsonValue(bookShare, "sharetitle");
        String shareUrl = CommonUtils.getJsonValue(bookShare, "shareurl");
        String shareContent = detailBrief;
        String parameters = CommonUtils.getJsonValue(bookShare, "parameters");
        if (!TextUtils.isEmpty(parameters)) {
            List<String> list = JsonUtils2
                    .parseList(parameters,
                            new TypeToken<List<String>>() {
                            }.getType());
            if (list != null && list.size() > 0) {
                StringBuffer buffer = new StringBuffer();
                if (list.contains("bigbookid")) {
                    buffer.append("bigbookid=").append(bigBookId).append("&");
                }
                if (list.contains("bookid")) {
                    buffer.append("bookid=").append(bookId4).append("&");
                }
                if (list.contains("partid")) {
                    // When no first part id is known, the last entry of PART_INFO_LIST supplies
                    // one, and monthType and price are refreshed from the current part.
                    if (TextUtils.isEmpty(firstPartId) && ApiConstants.PART_INFO_LIST != null && ApiConstants.PART_INFO_LIST.size() > 0) {
                        firstPartId = ApiConstants.PART_INFO_LIST.get(ApiConstants.PART_INFO_LIST.size() - 1).getPart_id();
                        PartInfoBean bean = PartListUtils.findPartById(ApiConstants.PART_INFO_LIST, partId);
                        if (bean != null) {
                            monthType = bean.monthtype;
                            price = bean.currentprice;
                        }
                    }
                    // A part with a monthType or a price shares firstPartId; a part with neither
                    // shares the current partId.
                    boolean isV = !(TextUtils.isEmpty(monthType) && TextUtils.isEmpty(price));
                    buffer.append("partid=").append(isV ? firstPartId : partId).append("&");
                }
                // deleteCharAt drops the trailing "&" left by the last appended pair.
                mUrl = shareUrl + "?"
                        + buffer.deleteCharAt(buffer.length() - 1).toString();
            } else {
                mUrl = shareUrl + "?" + "bigBookId=" + bigBookId;
            }
        } else {
            mUrl = shareUrl + "?" + "bigBookId=" + bigBookId;
        }
        String shareTitleDef = String
                .format(getResources()
                                .getString(
                                        R.string.sharecomicsbookChart_title),
                        bookName);
        // A configured title gets the book name put into its 《》 placeholder; otherwise the
        // resource title formatted with the book name is used.
        if (!TextUtils.isEmpty(shareTitle)) {
            shareTitleDef = fillBookName(
                    shareTitle, bookName);
        }
        Intent shareIntent = new Intent(this, ShareDialogNewActivity.class);
        shareIntent.putExtra("shareCallNick", "");
        shareIntent.putExtra("shareIconUrl", coverUrl);
        shareIntent.putExtra("shareTitle", shareTitleDef);
        shareIntent.putExtra("shareContent", shareContent);
        shareIntent.putExtra("shareUrl", mUrl);
        shareIntent.putExtra("event", "share_comic");
        shareIntent.putExtra("eventName", getString(R.string.shareWay_manhua));
        startActivity(shareIntent);
    }

    /**
     * 把书名填进分享标题的《》中
     */
    public String fillBookName(String orignal, String name) {
        // Example: "Read 《》 today" with "Foo" gives "Read 《Foo》 today". An empty title or name
        // returns the title unchanged, and a title without 《》 is returned as it is.
        if (!TextUtils.isEmpty(orignal) && !TextUtils.isEmpty(name)) {
            return orignal.replace("《》", "《" + name + "》");
        }
        return orignal;
    }

    /**
     * 带水印分享当前图片
     */
    private void shareImageWithWatermark() {
        // Shares the current page with a watermark. It loads the page through the image loader,
        // saves the bitmap to share.jpg under external storage, records share preferences, and
        // opens WaterMarkPortraitActivity with the saved file. It shares shareComic's 1500 ms
        // debounce, and returns early when there are no pages or the index is out of range.
        long currentMills = System.currentTimeMillis();
        if (currentMills - lastShareTime < 1500) {
            return;
        }
        lastShareTime = currentMills;
        final String path = Environment.getExternalStorageDirectory() + "/manhuadao/share.jpg";
        if (pages == null || pages.isEmpty() || previousPageIndex() == -1 || previousPageIndex() >= pages.size()) {
            return;
        }
        // The page's compressed flag is passed to the loader together with its referer.
        boolean compressed = "1".equals(pages.get(previousPageIndex()).isCompressedFile);
        ImageLoaderUtil.loadImage(imageLoader,
                pages.get(previousPageIndex()).imgurl, displayOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri,
                                                 View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri,
                                                View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view, Bitmap loadedImage) {
                        String pic = CommonUtils.saveBitmap(loadedImage, path, 10);
                        putStringPref("sharepicurl", pic);
                        putStringPref("sharerenrenpicurl",
                                pages.get(previousPageIndex()).imgurl);
                        putStringPref(
                                "sharecontent",
                                String.format(getResources()
                                                .getString(
                                                        R.string.sharecomicsbook),
                                        bookName));
                        String msg = String.format(
                                getString(R.string.read_saveimg), bookName,
                                partTitle, String.valueOf(currentPageIndex()));
                        String referer = pages.get(previousPageIndex()).referer;
                        Intent intent = new Intent(
                                ComicLandscapeViewActivity.this,
                                WaterMarkPortraitActivity.class);
                        intent.putExtra("from", "ComicLandscapeViewActivity");
                        intent.putExtra("msg", msg);
                        intent.putExtra("picurl", "file://" + pic);
                        intent.putExtra("picReferer", referer);
                        startActivity(intent);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri,
                                                   View view) {
                    }

                    public void onLoadingEventLog(String eventLog) {
                        CrashHandler.saveErrorLog(
                                ComicLandscapeViewActivity.this,
                                "图片文件找不到错误", "3", eventLog, bookId4, bookName, partId, "" + pagePosition);
                    }

                }, pages.get(previousPageIndex()).referer,
                getApplicationContext(), compressed);
    }

    /**
     * 保存当前图片
     */
    public void saveCurrentImage() {
        // Saves the current page to the saveimage folder under external storage. It runs only on a
        // real page row, pagePosition 1 to pages.size(): with 10 pages, 0 (the header) and 11 (the
        // footer) are refused. The save is skipped if the activity is finishing when the image
        // arrives.
        if (pages != null && !pages.isEmpty() && pagePosition - 1 < pages.size() && pagePosition > 0) {
            String url = pages.get(previousPageIndex()).imgurl;
            String referer = pages.get(previousPageIndex()).referer;
            boolean compressed = "1".equals(pages.get(previousPageIndex()).isCompressedFile);
            ImageLoaderUtil.loadImage(imageLoader, url, displayOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            if (!isFinishing()) {
                                ImageUtils.saveCompressedImage(
                                        ComicLandscapeViewActivity.this,
                                        loadedImage,
                                        Environment
                                                .getExternalStorageDirectory()
                                                + "/manhuadao/saveimage",
                                        true);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                        }

                        public void onLoadingEventLog(String eventLog) {
                            CrashHandler.saveErrorLog(ComicLandscapeViewActivity.this,
                                    "图片文件找不到错误", "3", eventLog, bookId4, bookName, partId, "" + pagePosition);
                        }

                    }, referer, getApplicationContext(), compressed);
        }
    }

    /**
     * Stops sensor and battery updates while the screen is hidden. Unregistering a receiver that
     * is not registered throws, and that exception is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(orientationListener);
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
        if (tipShown)
            PrefsUtils.putBoolean(this, "isTip", "tip", true);
        LogUtils2.info(ComicLandscapeViewActivity.class.getSimpleName(), " onPause ");
    }

    /**
     * Unregisters the Home receiver registered in onCreate, then releases the list, handler and
     * popups after the superclass teardown.
     */
    @Override
    public void onDestroy() {
        LogUtils2.info(ComicLandscapeViewActivity.class.getSimpleName(), " onDestroy ");
        try {
            unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        releaseResources();
    }

    /**
     * Saves the banner state, stops the minute timer for good (both timer and task are nulled),
     * and writes the reading position. clickpid gets previousPageIndex, with the -2 that
     * pagePosition -1 produces mapped to 0; pageurl gets that page's image, or "" when out of
     * range. READPART and READCOUNT are written back only when readPage was loaded.
     */
    @Override
    protected void onStop() {
        if (bannerBean != null)
            saveBannerState(bannerBean);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (batteryReceiver.isOrderedBroadcast())
            unregisterReceiver(batteryReceiver);
        super.onStop();
        int pageIndex = previousPageIndex();
        if (pageIndex == -2) {
            pageIndex = 0;
        }
        String pageUrl = pages != null && pages.size() > 0 && pageIndex < pages.size() ? pages.get(pageIndex).imgurl : "";
        ContentValues contentValues = new ContentValues();
        contentValues.put("clickpid", pageIndex);
        contentValues.put("pageurl", pageUrl);
        contentValues.put("partversion", partVersion);
        contentValues.put("sourceparturl", sourceUrl);
        dbHelper4.updateRow(historyTableName, contentValues,
                "mid=? and cid=?", new String[]{bookId4, partId});
        // 保存上个阅读位置
        if (!TextUtils.isEmpty(readPage)) {
            ContentValues values = new ContentValues();
            values.put("READPART", readPage);
            values.put("READCOUNT", readCount);
            dbHelper4.updateRow("MY_COLLECTION",
                    values, "mid=?", new String[]{bookId4});
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        newConfig.orientation = Configuration.ORIENTATION_UNDEFINED;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 获取sdcard路径
     */
    public String getSdcardPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    /**
     * 读取输入流的全部内容
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        // Reads the stream to its end in 4096-byte chunks and returns all the bytes. Both streams
        // are closed on success, and read errors propagate to the caller.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 4];
        int len;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Shows the part chooser under the book-name button. A new popup is built only when null is
     * passed. Its grid is sized to 60% of the screen height and 53.1% of the width (for 1920 ×
     * 1080 px: 648 high, 1019 wide), and it lists PART_INFO_LIST online or the downloaded
     * BOOK_INFO parts offline. The shown popup is kept in partPopup so part switches and teardown
     * can dismiss it.
     */
    public void showPartPopup(View parent2, PopupWindow popup, int xPos,
                              int yPos, int w, int h) {
        if (popup == null) {
            partAdapter = new PartChoiceAdapter(this);
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popuppart, null);
            partBgLayout = (RelativeLayout) layout.findViewById(R.id.partbg);
            int partHeight = (int) (screenHeight2 * 0.6);
            int partWidth = (int) (screenWidth2 * 0.531);
            ViewGroup.LayoutParams params = partBgLayout.getLayoutParams();
            params.width = partWidth;
            params.height = partHeight;
            layout.setLayoutParams(params);
            partGrid = (GridView) layout.findViewById(R.id.partchoice);
            partBgLayout.setBackgroundColor(Color.argb(205, 0, 0, 0));
            if (CommonUtils.isNetworkAvailable(this)) {
                partAdapter.setParts(ApiConstants.PART_INFO_LIST);
            } else {
                partList.clear();
                Cursor cursor = null;
                try {
                    cursor = dbHelper4.rawQuery("select * from BOOK_INFO where mid = ?",
                            new String[]{bookId4});
                    while (cursor.moveToNext()) {
                        PartInfoBean partInfo = new PartInfoBean();
                        partInfo.setPart_id(cursor.getString(cursor
                                .getColumnIndex("CID")));
                        partInfo.setPartnumber(cursor.getString(cursor
                                .getColumnIndex("PARTNUM")));
                        partInfo.setName(cursor.getString(cursor
                                .getColumnIndex("CNAME")));
                        partInfo.setPartsize(cursor.getString(cursor
                                .getColumnIndex("CSIZE")));
                        partList.add(partInfo);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                partAdapter.setParts(partList);
            }
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
            popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            fixPopupWindowScroll(popup);
        }
        // When an existing popup is passed, the grid bound during the last build is reused.
        partGrid.setAdapter(partAdapter);
        popup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.shdow));
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        popup.isOutsideTouchable();
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popup.update();
        popup.showAsDropDown(bookNameButton, 5, 2);
        partPopup = popup;
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Teardown: drops pending handler messages, leaves EventBus, hides the loader, detaches
        // the list adapter and sets pages to null. Nothing may touch pages after onDestroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
        hideLoading();
        readList.setAdapter(null);
        readList.removeAllViewsInLayout();
        pageAdapter = null;
        if (this.pages != null) {
            pages.clear();
            pages = null;
        }
        if (partPopup != null) {
            partPopup.dismiss();
            partPopup = null;
        }
        if (secondPopup != null) {
            secondPopup.dismiss();
            secondPopup = null;
        }
    }

    /**
     * 打开选中的part
     */
    public void openSelectedPart(PartInfoBean part) {
        // Opens a part chosen in the popup or the chapter list; the current part's id is ignored.
        // nextAction 3 and currentPart are stored first, so a successful purchase reopens this
        // part through navigatePart. The access checks match openPart, with applyPartWithName as
        // the opening step.
        if (part == null
                || partId == part.getPart_id()
                || partId.equals(part.getPart_id())) {
            return;
        }
        nextAction = 3;
        currentPart = part;
        String partName = part == null ? "" : part.getName();
        if (!isBookInDb(bookId4, part.getPart_id(), dbHelper4)) {
            if (!CommonUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.detail_net_error,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(part.currentprice)
                    || TextUtils.equals(isLimited, "1")
                    || TextUtils.equals(part.islimited, "1")) {// 免费
                applyPartWithName(part, partName);
            } else {// 收费
                if (userAccount == null) {
                    if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(
                                ComicLandscapeViewActivity.this,
                                LoginActivity.class), 5);
                    } else {
                        loginStep = 2;
                        requestUserProfile(ApiConstants.CURRENT_USER.uid);
                    }
                } else {
                    if (!UserStateUtil.isUnlockRequired(this, bigBookId)) {
                        applyPartWithName(part, partName);
                    } else {
                        if (TextUtils.equals(part.monthtype, "1")) {
                            if (TextUtils.isEmpty(part.buy)
                                    || TextUtils.equals(part.buy, "0")) {
                                if (ComicConfigUtils.isKqvipddListed(this)
                                        && !TextUtils.equals(bookLevel, "9")) {
                                    applyPartWithName(part, partName);
                                } else {// 充值章节
                                    VipPartReadBean bean = new VipPartReadBean(
                                            bookLevel,
                                            ApiConstants.PART_INFO_LIST,
                                            part.getName(), null,
                                            part.currentprice,
                                            userAccount.usingdeposit,
                                            userAccount.usingpresent, bookId4,
                                            part.getPart_id(), buyType,
                                            monthType, part.sourceprice, false,
                                            null, bigBookId, bookName);
                                    bean.chargetype = chargeType;
                                    BuyPartDialogActivity.start2(this, bean, 2);
                                }
                            } else {
                                applyPartWithName(part, partName);
                            }
                        } else {
                            if (TextUtils.equals(userAccount.ismonthly, "0")) {// 非包月订阅用户
                                if (TextUtils.equals(part.buy, "0")) {
                                    if (ComicConfigUtils.isKqvipddListed(this)) {
                                        applyPartWithName(part, partName);
                                    } else {// 直接充值，然后阅读
                                        VipPartReadBean bean = new VipPartReadBean(
                                                bookLevel,
                                                ApiConstants.PART_INFO_LIST,
                                                part.getName(), null,
                                                part.currentprice,
                                                userAccount.usingdeposit,
                                                userAccount.usingpresent,
                                                bookId4, part.getPart_id(),
                                                buyType, monthType,
                                                part.sourceprice, true, null,
                                                bigBookId, bookName);
                                        bean.chargetype = chargeType;
                                        BuyPartDialogActivity.start2(this, bean, 2);
                                    }
                                } else {// 已订阅漫画-->直接阅读
                                    applyPartWithName(part, partName);
                                }
                            } else {// 包月用户
                                applyPartWithName(part, partName);
                            }
                        }
                    }
                }
            }
        } else {
            applyPartWithName(part, partName);
        }
    }

    /**
     * Commits a chosen part from its first page. isPartLoading blocks onScroll until
     * refreshPageList runs. Only MY_HISTORY is updated, with cnum "0" when the number is empty.
     * The matching PART_INFO_LIST entry gets the chosen part's buy flag, and the part popup is
     * dismissed.
     */
    private void applyPartWithName(PartInfoBean part, String partName) {
        isPartLoading = true;
        setProgress(10);
        ContentValues contentValues = new ContentValues();
        contentValues.put("cid", Integer.parseInt(part.getPart_id()));
        contentValues.put("cname", partName);
        contentValues.put("readtime", CommonUtils.formatDate(new Date()));
        contentValues.put("cnum", TextUtils.isEmpty(part.getPartnumber()) ? "0"
                : part.getPartnumber());
        contentValues.put("partversion", partVersion);
        contentValues.put("sourceparturl", part.getSourceparturl());
        dbHelper4.updateRow(historyTableName, contentValues,
                "mid=?", new String[]{bookId4});
        partNumber = part.getPartnumber();
        partTitle = partName;
        partNum = partName;
        menuShowing = !menuShowing;
        readInfoLayout.removeView(menuView);
        partNameText.setText(partTitle);
        boolean is = getBooleanPref("showRightCorner", true);
        if (is) {
            systemInfoLayout.setVisibility(View.VISIBLE);
        } else {
            systemInfoLayout.setVisibility(View.GONE);
        }
        updateAdVisibility();
        // 0 makes refreshPageList select list position 1, the first page.
        pagePosition = 0;
        ApiConstants.IS_ENABLED_FLAG = true;
        PartInfoBean partInfoBean = PartListUtils.findPartByNumber(
                ApiConstants.PART_INFO_LIST, partNumber);
        if (partInfoBean != null) {
            partInfoBean.buy = part.buy;
        }
        loadPages(bookId4, part.getPart_id(), partVersion, sourceUrl,
                part.getMsourceparturl(), part.monthtype, part.currentprice, "0");
        partNameText.setText(partTitle);
        if (partPopup != null) {
            partPopup.dismiss();
        }
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    /**
     * A scroll gesture closes an open menu and refreshes the page label; with no menu open it only
     * returns true.
     */
    @Override
    public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
        if (menuShowing) {
            menuShowing = !menuShowing;
            ApiConstants.IS_ENABLED_FLAG = true;
            readInfoLayout.removeView(menuView);
            if (getBooleanPref("showRightCorner", true)) {
                systemInfoLayout.setVisibility(View.VISIBLE);
            } else {
                systemInfoLayout.setVisibility(View.GONE);
            }
            progressText.setText(currentPageIndex() + "/" + ApiConstants.TOTAL_PAGE_COUNT);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return true;
    }

    /**
     * Returns false so the list and the info layout keep handling touches themselves.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * 监听返回事件
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hides the loading overlay and blanks its WebView. progressBar is nulled only after the
     * overlay is hidden, and progress callbacks touch it only while the overlay is visible.
     */
    protected void hideLoading() {
        try {
            if (waitingView != null) {
                waitingView.setVisibility(View.GONE);
                gifWebView.loadUrl("about:blank");
                gifWebView.stopLoading();
                progressBar = null;
                loadingText = null;
            }
            isLoadingVip = false;
        } catch (Exception e) {
        }
    }

    /**
     * 按点击区域翻页或弹出菜单
     */
    public void handleTapZone(MotionEvent e) {
        // Maps a single tap to an action by screen thirds. For 1920 × 1080 px: the top band (y ≤
        // 350) goes back 720 px, or to the previous part on page 1. The middle column (650 ≤ x <
        // 1270, y > 370) toggles the menu. The side columns (x < 630 or x > 1290, y > 370) go
        // forward 720 px, or to the next part on the last page. Taps in the margins only refresh
        // the label. Multi-touch counts as (0, 0), which falls in the top band.
        float minX;
        float minY = 0;
        if (e.getPointerCount() == 1) {
            minX = e.getRawX();
            minY = e.getRawY();
        } else {
            minX = 0;
        }
        if (minY <= screenHeight2 / 3 - 10) {
            hideMenu();
            if (this.currentPageIndex() == 1) {
                nextAction = 2;
                navigatePart(nextAction);
            } else {
                // Scrolls by two thirds of the screen height over 350 ms, so part of the previous
                // view stays visible.
                readList.smoothScrollBy(-(screenHeight2 / 3 * 2), 350);
            }
        } else if (minX >= (screenWidth2 / 3 + 10)
                && minX < (screenWidth2 / 3 * 2 - 10)
                && minY > (screenHeight2 / 3 + 10)) {
            isSwipeNavigating = false;
            changLandscapePopState(readInfoLayout);
        } else if ((minY > (screenHeight2 / 3 + 10))
                && minX < (screenWidth2 / 3 - 10)
                || (minY > (screenHeight2 / 3 + 10))
                && minX > (screenWidth2 / 3 * 2 + 10)) {
            hideMenu();
            if (this.currentPageIndex() != ApiConstants.TOTAL_PAGE_COUNT) {
                readList.smoothScrollBy(screenHeight2 / 3 * 2, 350);
            } else {
                nextAction = 1;
                navigatePart(nextAction);
            }
        }
        progressText.setText(currentPageIndex() + "/" + totalPages);
    }

    /**
     * Consumes volume key releases while volume paging is on, matching onKeyDown, which handles
     * the presses.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (getBooleanPref("volume", true)) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (getBooleanPref("volume", true)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Back saves and closes collected books and prompts for the others. Volume up and down scroll
     * by the screen height minus 15 px (1065 px at a height of 1080), or change part at the ends.
     * Menu toggles the menu. Every path that does not return false returns true, so no key reaches
     * the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isInCollection(bigBookId)) {
                    saveReadProgress();
                    finish();
                } else {
                    exitReader();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (getBooleanPref("volume", true)) {
                    hideMenu();
                    boolean is = getBooleanPref("showRightCorner", true);
                    if (is) {
                        systemInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        systemInfoLayout.setVisibility(View.GONE);
                    }
                    updateAdVisibility();
                    if (this.currentPageIndex() == 1) {
                        nextAction = 2;
                        navigatePart(nextAction);
                    } else {
                        // 向上翻页
                        readList.smoothScrollBy(-(screenHeight2 - 15), 350);
                    }
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (getBooleanPref("volume", true)) {
                    hideMenu();
                    boolean is = getBooleanPref("showRightCorner", true);
                    if (is) {
                        systemInfoLayout.setVisibility(View.VISIBLE);
                    } else {
                        systemInfoLayout.setVisibility(View.GONE);
                    }
                    updateAdVisibility();
                    if (this.currentPageIndex() != ApiConstants.TOTAL_PAGE_COUNT) {
                        readList.smoothScrollBy(screenHeight2 - 15, 350);
                    } else {
                        nextAction = 1;
                        navigatePart(nextAction);
                    }
                } else {
                    return false;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                changLandscapePopState(readInfoLayout);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 弹出提示框，是否收藏后退出阅读
     */
    private void exitReader() {
        // Local and compresspages reads save and close directly. Online reads ask first whether to
        // collect the book, and save progress either way.
        if (!TextUtils.equals(readMode, "localRead") && !TextUtils.equals(readMode, "compresspages")) {
            collectionDialog = new CollectionDialog(ComicLandscapeViewActivity.this,
                    getString(R.string.discuss_login_collection_ok),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            saveReadProgress();
                            collectBook(bigBookId);
                            collectionDialog.dismiss();
                            finish();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            collectionDialog.dismiss();
                            saveReadProgress();
                            finish();
                        }
                    });
            collectionDialog.show();
        } else {
            saveReadProgress();
            finish();
        }
    }

    /** 保存最新的阅读进度 */
    public void saveReadProgress() {
        // Writes the reading position and the sync record; pagePosition -1 or -2 becomes 0. Unlike
        // onStop, clickpid here is the list position itself and pageurl is pages[pagePosition], so
        // pagePosition 3 stores the fourth page. An out-of-range position stores "00". Afterwards
        // the memory cache and part list are cleared and, on wifi, the download service restarts
        // with type 5.
        if (pagePosition == -1 || pagePosition == -2) {
            pagePosition = 0;
        }
        String pageUrl = pages != null && !pages.isEmpty() && pagePosition < pages.size()
                && pagePosition >= 0 ? pages.get(pagePosition).imgurl : "00";
        ContentValues contentValues = new ContentValues();
        contentValues.put("clickpid", pagePosition);
        contentValues.put("pageurl", pageUrl);
        contentValues.put("partversion", partVersion);
        contentValues.put("sourceparturl", sourceUrl);
        dbHelper4.updateRow(historyTableName,
                contentValues, "mid=? and cid=?", new String[]{bookId4, partId});
        // saveSyncInfo records only books that are in the collection.
        saveSyncInfo(partNum, bigBookId, bookId4, CommonUtils.currentTimeString(), partId, "" + pagePosition);
        imageLoader.clearMemoryCache();
        clearList(ApiConstants.PART_INFO_LIST);
        if (AppConstants.networkType.equals("wifi")) {
            try {
                Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
                intent.setPackage(getPackageName());
                intent.putExtra("type", 5);
                startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when any MY_COLLECTION row has this big book id; query errors count as false.
     */
    private boolean isInCollection(String id) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            cursor = dbHelper4.rawQuery("select * from MY_COLLECTION where BIGMID = ?",
                    new String[]{id});
            if (cursor.getCount() > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return flag;
    }

    /**
     * Requests big-book data with the given request code; code 105 also sends apptype "6", the
     * channel and the app version. Offline it shows a toast; a blank id sends nothing.
     */
    public void requestComicDetail(String bigBookId, String url, int type) {
        if (CommonUtils.isNetworkAvailable(this)) {
            if (!CommonUtils.isBlank(bigBookId)) {
                extraParams.clear();
                JSONObject object = new JSONObject();
                try {
                    if (type == 105) {
                        object.put("apptype", "6");
                        object.put("channel", ChannelUtil.getChannel(this));
                        object.put("appversion", AppUtils.getVersionName((Context) this));
                    }
                    object.put("bigbookid", bigBookId);
                    requestWithUserToken(url,
                            object.toString(), false, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the menu only when it is visible and, in that case only, hides the status corner if
     * it was showing.
     */
    public void hideMenu() {
        if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
            menuView.setVisibility(View.GONE);
            readInfoLayout.removeView(menuView);
            if (systemInfoLayout != null && systemInfoLayout.getVisibility() == View.VISIBLE) {
                systemInfoLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the saved screen-off timeout whenever focus is lost, e.g. when a dialog or another
     * app covers the reader.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            CommonUtils.setScreenOffTimeout(this, screenLockTimeout);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Request 2 with RESULT_OK is a finished purchase: partInfo and currentPart are marked bought,
     * the returned BalanceEntity marks its bought parts and updates the account, and the last
     * navigation is repeated. Any other result, including login (5), the chapter list (1) or a
     * cancelled purchase, refreshes the user profile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 2) {
            if (partInfo != null) {
                partInfo.buy = "1";
            }
            if (currentPart != null) {
                currentPart.buy = "1";
            }
            BalanceEntity balance = (BalanceEntity) data.getParcelableExtra("DATA");
            if (balance != null) {
                markPartsBought(balance.boughtPartIds);
                if (userAccount != null) {
                    userAccount.updateSelfBy(balance);
                }
            }
            navigatePart(nextAction);
        } else {
            requestUserProfile(ApiConstants.CURRENT_USER.uid);
        }
    }

    /**
     * Marks the listed parts bought, using an id-to-index map so each id costs one lookup.
     * Example: part ids [10, 11, 12, 13] and bought ["11", "13"] set buy to "1" at indices 1 and
     * 3. Unknown ids are ignored; if an id appears twice in the list, only its last index is
     * marked.
     */
    public void markPartsBought(List<String> partIds) {
        List<PartInfoBean> parts = ApiConstants.PART_INFO_LIST;
        if (partIds != null && partIds.size() != 0 && parts != null && parts.size() != 0) {
            Map<String, Integer> indexMap = new HashMap<>(parts.size());
            for (int i = 0; i < parts.size(); i++) {
                indexMap.put(parts.get(i).getPart_id(), i);
            }
            for (int i = 0; i < partIds.size(); i++) {
                String id = partIds.get(i);
                if (indexMap.containsKey(id)) {
                    parts.get(indexMap.get(id)).buy = "1";
                }
            }
        }
    }

    /**
     * Requests the book's part list with code 10004, which parsePartList handles.
     */
    public void requestPartList(String bookId) {
        PartRequestHelper.requestPartList(this, ApiConstants.CURRENT_USER.uid, bookId, false, 10004);
    }

    /**
     * Replaces PART_INFO_LIST only with a non-empty list, so a failed or empty reply keeps the
     * current one.
     */
    private void parsePartList(String response) {
        try {
            if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                String info = CommonUtils.getJsonValue(response, "info");
                if (!TextUtils.isEmpty(info)) {
                    BookPartBean bean = JsonUtils2.parseObject(info, BookPartBean.class);
                    if (bean != null) {
                        List<PartInfoBean> bookPartList = bean.bookPartList;
                        if (bookPartList != null && bookPartList.size() > 0) {
                            ApiConstants.PART_INFO_LIST = bookPartList;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录同步阅读进度，只对已收藏的漫画生效
     */
    private void saveSyncInfo(String cname, String bigMid, String mid, String readTime, String cid, String pageIndex) {
        // Records the sync point for collected books. It needs a MY_COLLECTION row matching both
        // ids, then updates the SYNC_INFO row for the big book, or inserts one and saves its
        // sources through DownloadHelper. A blank bigMid does nothing; if the collection lookup
        // throws, the write still goes ahead.
        if (TextUtils.isEmpty(bigMid)) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = dbHelper4.rawQuery("select * from MY_COLLECTION where BIGMID = ? and MID = ?",
                    new String[]{bigMid, mid});
            if (cursor.getCount() <= 0) {
                // Returning inside try still runs finally, so the cursor is closed.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        boolean exists = false;
        cursor = null;
        try {
            cursor = dbHelper4.rawQuery("select * from SYNC_INFO where BIGMID = ?", new String[]{bigMid});
            exists = cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            ContentValues values = new ContentValues();
            if (exists) {
                values.put("BIGMID", bigMid);
                values.put("LASTREADTIME", readTime);
                values.put("CID", cid);
                values.put("PAGEINDEX", pageIndex);
                values.put("MID", mid);
                values.put("CNAME", cname);
                dbHelper4.updateRow("SYNC_INFO", values, "BIGMID = ?", new String[]{bigMid});
            } else {
                values.put("TYPE", 0);
                values.put("BIGMID", bigMid);
                values.put("LASTREADTIME", readTime);
                values.put("CID", cid);
                values.put("PAGEINDEX", pageIndex);
                values.put("MID", mid);
                values.put("CNAME", cname);
                dbHelper4.insertRow("SYNC_INFO", values);
                DownloadHelper.saveBookSources(this, bigMid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 目录页选择章节后的通知
    public void onEventMainThread(EventMessage event) {
        // Opens a part announced by the chapter list with what 1, parsing the part JSON in data.
        if (ComicChapterListActivity.class.getSimpleName().equals(
                event.source)
                && 1 == event.what) {
            PartInfoBean partInfoBean = JsonUtils2.parseObject(event.data,
                    PartInfoBean.class);
            if (partInfoBean != null) {
                openSelectedPart(partInfoBean);
            }
        }
    }

    /**
     * 分享对话框关闭事件
     */
    private class PositiveDismissListener implements
            DialogInterface.OnDismissListener {

        /**
         * Runs the share action picked in ReadActionDialog once it closes; any other action does
         * nothing.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            int action = ((ReadActionDialog) dialog).getAction();
            if (action == ReadActionDialog.ACTION_SHARE_COMIC) {
                shareComic();
            } else if (action == ReadActionDialog.ACTION_SHARE_PAGE) {
                shareImageWithWatermark();
            }
        }
    }

    /**
     * Adapter over pages. The ListView wraps it with the header and footer, so adapter position p
     * is list position p + 1.
     */
    class ImagePagerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // pages must be non-null while the adapter is attached; releaseResources detaches the
            // adapter before nulling pages.
            return pages.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PageViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_list_image, parent, false);
                holder = new PageViewHolder();
                holder.pageNumber = (TextView) convertView.findViewById(R.id.pageNo);
                holder.pageImage = (ImageView) convertView.findViewById(R.id.image);
                holder.pageImage.setScaleType(ImageView.ScaleType.MATRIX);
                holder.failLayout = (LinearLayout) convertView.findViewById(R.id.fail_layout);
                holder.failText = (TextView) convertView.findViewById(R.id.fail_text);
                holder.refreshButton = (Button) convertView.findViewById(R.id.refresh);
                holder.switchButton = (Button) convertView.findViewById(R.id.switching);
                convertView.setTag(holder);
            } else {
                holder = (PageViewHolder) convertView.getTag();
            }
            // Each bind attaches a new PhotoViewAttacher whose single taps go to handleTapZone;
            // since onTouch returns false, this is how taps turn pages.
            holder.pageNumber.setText("" + (position + 1));
            photoAttacher = new PhotoViewAttacher(holder.pageImage);
            photoAttacher
                    .setOnSingleTapListener(new PhotoViewAttacher.SingleTapListener2() {
                        @Override
                        public void onSingleTap(MotionEvent ev) {
                            handleTapZone(ev);
                        }
                    });
            final PageViewHolder current = holder;
            holder.refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPageImage(position, current.pageImage, current.pageNumber,
                            current.failLayout, current.refreshButton,
                            current.switchButton,
                            current.failText);
                }
            });
            holder.switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showReadSettings();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Loading restarts on every bind, recycled rows included.
            loadPageImage(position, holder.pageImage, holder.pageNumber,
                    holder.failLayout, holder.refreshButton,
                    holder.switchButton,
                    holder.failText);
            return convertView;
        }

        /**
         * Loads one page through a three-step chain. The first try adds the quality suffix for
         * remote URLs of parts with status "1"; on failure loadPageImageFallback tries without it,
         * and on a further failure loadPageImageDirect tries again and shows the error row if that
         * fails. Each failure is logged with the book, part and position.
         */
        public void loadPageImage(final int position, final ImageView imageView,
                                  final TextView pageNumberView, final LinearLayout failLayout,
                                  final Button refreshButton, final Button switchButton,
                                  final TextView failTextView) {
            SourceReadBean bean = pages.get(position);
            boolean compressed = "1".equals(bean.isCompressedFile);
            String imgUrl = bean.imgurl;
            // URL choice: an empty imgurl falls back to url. When a compressed page's local file
            // is missing, the compressed path is used if that file exists.
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = bean.url;
            } else if (imgUrl.startsWith("file://")) {
                Uri localPageUri = Uri.parse(imgUrl);
                if (!new File(localPageUri.getPath()).exists() && compressed) {
                    String comprssedfilePath = Uri.parse(CommonUtils.getCompressedFilePath(imgUrl)).getPath();
                    if (new File(comprssedfilePath).exists()) {
                        imgUrl = CommonUtils.getCompressedFilePath(imgUrl);
                    }
                }
            }
            String displayUrl = imgUrl.startsWith("http") && partInfo != null
                    && TextUtils.equals(partInfo.status, "1")
                    ? ComicConfigUtils.addSourceSuffix(sourceConfig, imgUrl) : imgUrl;
            ImageLoaderUtil.displayPageImage(imageLoader, displayUrl,
                    imageView, displayOptions,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri,
                                                     View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            try {
                                loadPageImageFallback(position, imageView, pageNumberView,
                                        failLayout, refreshButton, switchButton,
                                        failTextView);
                            } catch (Exception e) {
                            }
                            CrashHandler.saveErrorLog(ComicLandscapeViewActivity.this,
                                    "图片加载错误", "3", imageUri, bookId4, bookName, partId, "" + pagePosition);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            try {
                                hideLoading();
                                if (!ComicLandscapeViewActivity.this.isFinishing()) {
                                    showLoadedState(failLayout, failTextView,
                                            refreshButton, switchButton,
                                            pageNumberView);
                                    ViewGroup.LayoutParams layoutParams = pageNumberView
                                            .getLayoutParams();
                                    layoutParams.height = loadedImage
                                            .getHeight();
                                    pageNumberView.setLayoutParams(layoutParams);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        public void onLoadingEventLog(String eventLog) {
                            CrashHandler.saveErrorLog(ComicLandscapeViewActivity.this,
                                    "图片文件找不到错误", "3", eventLog, bookId4, bookName, partId, "" + pagePosition);
                        }
                    },
                    new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri,
                                                     View view, int current, int total) {
                            try {
                                if (waitingView != null
                                        && waitingView.getVisibility() == View.VISIBLE) {
                                    // The percentage is mapped onto the 0 to 1000 bar: 300 of 1200
                                    // bytes gives 25, shown as 250. A total of 0 gives 0.
                                    int progress = total != 0 ? current * 100 / total : 0;
                                    progressBar.setProgress(progress * 10);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, pages.get(position).referer, getApplicationContext(),
                    compressed);
        }

        /**
         * Second attempt: the same URL choice without the quality suffix; a failure moves on to
         * loadPageImageDirect.
         */
        public void loadPageImageFallback(final int position,
                                          final ImageView imageView, final TextView pageNumberView,
                                          final LinearLayout failLayout, final Button refreshButton,
                                          final Button switchButton, final TextView failTextView) {
            SourceReadBean bean = pages.get(position);
            boolean compressed = "1".equals(bean.isCompressedFile);
            String imgUrl = bean.imgurl;
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = bean.url;
            } else if (imgUrl.startsWith("file://")) {
                Uri localPageUri = Uri.parse(imgUrl);
                if (!new File(localPageUri.getPath()).exists() && compressed) {
                    String comprssedfilePath = Uri.parse(CommonUtils.getCompressedFilePath(imgUrl)).getPath();
                    if (new File(comprssedfilePath).exists()) {
                        imgUrl = CommonUtils.getCompressedFilePath(imgUrl);
                    }
                }
            }
            ImageLoaderUtil.displayPageImage(imageLoader, imgUrl, imageView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    try {
                        loadPageImageDirect(position, imageView, pageNumberView,
                                failLayout, refreshButton, switchButton,
                                failTextView);
                    } catch (Exception e) {
                    }
                    CrashHandler.saveErrorLog(ComicLandscapeViewActivity.this,
                            "图片加载错误", "3", imageUri, bookId4, bookName, partId, "" + pagePosition);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        hideLoading();
                        if (!ComicLandscapeViewActivity.this.isFinishing()) {
                            showLoadedState(failLayout, failTextView,
                                    refreshButton, switchButton,
                                    pageNumberView);
                            ViewGroup.LayoutParams layoutParams = pageNumberView
                                    .getLayoutParams();
                            layoutParams.height = loadedImage
                                    .getHeight();
                            pageNumberView.setLayoutParams(layoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onLoadingEventLog(String eventLog) {
                    CrashHandler.saveErrorLog(ComicLandscapeViewActivity.this,
                            "图片文件找不到错误", "3", eventLog, bookId4, bookName, partId, "" + pagePosition);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    try {
                        if (waitingView != null
                                && waitingView.getVisibility() == View.VISIBLE) {
                            int progress = total != 0 ? current * 100 / total : 0;
                            progressBar.setProgress(progress * 10);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, pages.get(position).referer, getApplicationContext(),
                    compressed);
        }

        /**
         * Last attempt: the plain URL again. A failure shows the error code and the retry and
         * quality buttons instead of the page number.
         */
        public void loadPageImageDirect(final int position,
                                        final ImageView imageView, final TextView pageNumberView,
                                        final LinearLayout failLayout, final Button refreshButton,
                                        final Button switchButton, final TextView failTextView) {
            SourceReadBean bean = pages.get(position);
            boolean compressed = "1".equals(bean.isCompressedFile);
            String imgUrl = bean.imgurl;
            if (TextUtils.isEmpty(imgUrl)) {
                imgUrl = bean.url;
            } else if (imgUrl.startsWith("file://")) {
                Uri localPageUri = Uri.parse(imgUrl);
                if (!new File(localPageUri.getPath()).exists() && compressed) {
                    String comprssedfilePath = Uri.parse(CommonUtils.getCompressedFilePath(imgUrl)).getPath();
                    if (new File(comprssedfilePath).exists()) {
                        imgUrl = CommonUtils.getCompressedFilePath(imgUrl);
                    }
                }
            }
            ImageLoaderUtil.displayPageImage(imageLoader, imgUrl, imageView, displayOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    showFailedState(failReason, pageNumberView, failLayout, failTextView,
                            refreshButton, switchButton);
                    CrashHandler.saveErrorLog(ComicLandscapeViewActivity.this,
                            "图片加载错误", "3", imageUri, bookId4, bookName, partId, "" + pagePosition);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    try {
                        hideLoading();
                        if (!ComicLandscapeViewActivity.this.isFinishing()) {
                            showLoadedState(failLayout, failTextView,
                                    refreshButton, switchButton,
                                    pageNumberView);
                            ViewGroup.LayoutParams layoutParams = pageNumberView
                                    .getLayoutParams();
                            layoutParams.height = loadedImage
                                    .getHeight();
                            pageNumberView.setLayoutParams(layoutParams);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onLoadingEventLog(String eventLog) {
                    CrashHandler.saveErrorLog(ComicLandscapeViewActivity.this,
                            "图片文件找不到错误", "3", eventLog, bookId4, bookName, partId, "" + pagePosition);
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    try {
                        if (waitingView != null
                                && waitingView.getVisibility() == View.VISIBLE) {
                            int progress = total != 0 ? current * 100 / total : 0;
                            progressBar.setProgress(progress * 10);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, pages.get(position).referer, getApplicationContext(),
                    compressed);
        }

        /**
         * Hides the failure row and buttons and shows the page number; null views are skipped.
         */
        private void showLoadedState(LinearLayout failLayout,
                                     TextView failTextView,
                                     Button refreshButton,
                                     Button switchButton,
                                     TextView pageNumberView) {
            if (failLayout != null) {
                failLayout.setVisibility(View.GONE);
                if (failTextView != null)
                    failTextView.setVisibility(View.GONE);
            }
            if (refreshButton != null) {
                refreshButton.setVisibility(View.GONE);
            }
            if (switchButton != null) {
                switchButton.setVisibility(View.GONE);
            }
            if (pageNumberView != null) {
                pageNumberView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Maps the loader's failure type to a code shown in the row: IO -101, decoding -102,
         * network denied -103, out of memory -104, unknown -105. Any other type keeps the previous
         * text.
         */
        private void showFailedState(FailReason failReason,
                                     TextView pageNumberView, LinearLayout failLayout,
                                     TextView failText, Button refreshButton,
                                     Button switchButton) {
            if (pageNumberView != null) {
                pageNumberView.setVisibility(View.GONE);
            }
            if (failLayout != null) {
                failLayout.setVisibility(View.VISIBLE);
                if (failText != null) {
                    failText.setVisibility(View.VISIBLE);
                    if (failReason.getType() == FailReason.FailType.IO_ERROR) {
                        failText.setText("-101");
                    } else if (failReason.getType() == FailReason.FailType.DECODING_ERROR) {
                        failText.setText("-102");
                    } else if (failReason.getType() == FailReason.FailType.NETWORK_DENIED) {
                        failText.setText("-103");
                    } else if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                        failText.setText("-104");
                    } else if (failReason.getType() == FailReason.FailType.UNKNOWN) {
                        failText.setText("-105");
                    }
                }
            }
            if (refreshButton != null) {
                refreshButton.setVisibility(View.VISIBLE);
            }
            if (switchButton != null) {
                switchButton.setVisibility(View.VISIBLE);
            }
        }

        private class PageViewHolder {
            public ImageView pageImage;
            public TextView pageNumber;
            public TextView titleView;
            public Button actionButton;
            public LinearLayout failLayout;
            public TextView failText;
            public Button refreshButton;
            public Button switchButton;
        }
    }

    /**
     * Grid adapter for the part popup; setParts keeps the list reference it is given.
     */
    class PartChoiceAdapter extends BaseAdapter {
        private List<PartInfoBean> partList = new ArrayList<PartInfoBean>();
        private final String historyTable;
        private Context context;

        public PartChoiceAdapter(Context context) {
            historyTable = "MY_HISTORY";
            this.context = context;
        }

        public void setParts(List<PartInfoBean> partList) {
            this.partList = partList;
        }

        @Override
        public int getCount() {
            return partList != null && !partList.isEmpty() ? partList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return partList != null && position < partList.size() && position >= 0 ? partList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PartInfoBean part = (PartInfoBean) getItem(position);// 获取选中part
            String itemText = part == null ? "" : part.getName();
            partTitle = itemText;
            viewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.poppartchoice,
                        null);
                holder = new viewHolder();
                holder.partButton = (Button) convertView
                        .findViewById(R.id.ivAppIcon);
                convertView.setTag(holder);
            } else {
                holder = (viewHolder) convertView.getTag();
            }
            // Clicking a cell opens its part through openSelectedPart, which ignores the current
            // part.
            holder.partButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSelectedPart(part);
                }
            });
            holder.partButton.setText(itemText);
            holder.partButton.setId(position);
            return convertView;
        }

        class viewHolder {
            Button partButton;
        }
    }

    /**
     * Maps the radio buttons to quality 1 (liuchang), 2 (biaoqing) and 3 (gaoqing), swaps
     * sourceConfig, and redraws the pages so loadPageImage rebuilds their URLs with the new
     * suffix. The first two callbacks after the dialog opens show no toast.
     */
    class QualityChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.biaoqing:
                    imageQuality = 2;
                    if (qualityChangeCount > 1) {
                        ToastUtil.showLongResAtPosition(ComicLandscapeViewActivity.this, R.string.image_quality_2, ToastUtil.POSITION_CENTER, 0, 0);
                    }
                    sourceConfig = getSourceConfigByLevel(imageQuality);// 使用选定配置
                    break;
                case R.id.gaoqing:
                    imageQuality = 3;
                    if (qualityChangeCount > 1) {
                        ToastUtil.showLongResAtPosition(ComicLandscapeViewActivity.this, R.string.image_quality_3, ToastUtil.POSITION_CENTER, 0, 0);
                    }
                    sourceConfig = getSourceConfigByLevel(imageQuality);// 使用选定配置
                    break;
                case R.id.liuchang:
                    imageQuality = 1;
                    if (qualityChangeCount > 1) {
                        ToastUtil.showLongResAtPosition(ComicLandscapeViewActivity.this, R.string.image_quality_1, ToastUtil.POSITION_CENTER, 0, 0);
                    }
                    sourceConfig = getSourceConfigByLevel(imageQuality);// 使用选定配置
                    break;
                default:
                    break;
            }
            qualityChangeCount++;
            if (pageAdapter != null)
                pageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 把当前章节之前未下载的章节加入下载队列
     */
    private class AddToDownloadListener implements View.OnClickListener {

        /**
         * Queues the parts that come before the current one in PART_INFO_LIST and are not yet
         * downloaded. Ids already in BOOK_INFO are skipped; the rest are inserted with STATES 3 in
         * reverse list order, and the book files are then saved on a background thread. Example:
         * parts p0 to p4, current p3, p1 already stored: p2 is inserted, then p0.
         */
        @Override
        public void onClick(View v) {
            Cursor cursor = null;
            promptDialog.dismiss();
            List<String> existParts = new ArrayList<>();
            try {
                cursor = dbHelper4.rawQuery("select * from BOOK_INFO where mid = ?",
                        new String[]{bookId4});
                while (cursor.moveToNext()) {
                    existParts.add(cursor.getString(cursor.getColumnIndex("CID")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // The last matching index wins. An unknown partId inserts nothing, but the file save
            // still runs.
            int currentIndex = -1;
            for (int i = 0; i < ApiConstants.PART_INFO_LIST.size(); i++) {
                if (partId.equals(ApiConstants.PART_INFO_LIST.get(i).getPart_id())) {
                    currentIndex = i;
                }
            }
            if (currentIndex >= 0) {
                List<PartInfoBean> needDownload = new ArrayList<>();
                for (int i = 0; i < currentIndex; i++) {
                    if (!existParts.contains(ApiConstants.PART_INFO_LIST.get(i).getPart_id())) {
                        needDownload.add(ApiConstants.PART_INFO_LIST.get(i));
                    }
                }
                ArrayList<ContentValues> list = new ArrayList<>();
                for (int i = needDownload.size() - 1; i >= 0; i--) {
                    ContentValues values = new ContentValues();
                    values.put("partversion", partVersion);
                    values.put("sourceparturl", needDownload.get(i).getSourceparturl());
                    values.put("BIGMID", bigBookId);
                    values.put("BIGMNAME", bookName);
                    values.put("UPDATACNAME", updateCname);
                    values.put("MID", bookId4);
                    values.put("CID", needDownload.get(i).getPart_id());
                    values.put("ICONURL", coverUrl);
                    values.put("MNAME", bookName);
                    values.put("CNAME", needDownload.get(i).getName());
                    values.put("PARTNUM", needDownload.get(i).getPartnumber());
                    // CUR_UPDATE_CID holds the total number of parts in the list.
                    values.put("CUR_UPDATE_CID", ApiConstants.PART_INFO_LIST.size());
                    values.put("STATES", 3);
                    values.put("CSIZE", needDownload.get(i).getPartsize());
                    values.put("CURCSIZE", 0);
                    values.put("CURCSIZETXT", 0);
                    values.put("PROCESSTYPE", processType);
                    list.add(values);
                }
                dbHelper4.insertAll("BOOK_INFO", list);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadHelper.saveBookFiles(ComicLandscapeViewActivity.this, bigBookId, bookId4);
                }
            }).start();
        }
    }

    /**
     * Runs on the main thread; messages that arrive once the activity is finishing are ignored.
     */
    @SuppressLint("HandlerLeak")
    class ReadHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            if (isFinishing()) {
                return;
            }
            switch (message.what) {
                case 1:
                    // Minute tick from the TimerTask: showTime counts the minutes shown, carried
                    // across sessions by saveBannerState. At 30 the ad is hidden and its layout
                    // reference dropped, the state is saved and the timer stopped. scheduleBanner
                    // then sends no new request while showTime stays at 30 or more, unless the
                    // stored dismissal is reset.
                    if (bannerBean != null) {
                        bannerBean.showTime++;
                        if (bannerBean.showTime >= 30 && adLayout != null) {
                            adLayout.setVisibility(View.GONE);
                            adLayout = null;
                            saveBannerState(bannerBean);
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            if (timerTask != null) {
                                timerTask.cancel();
                                timerTask = null;
                            }
                        }
                    }
                    break;
                case 888: {// 屏幕发生了旋转
                    int orientation = message.arg1;
                    // arg1 is an angle in degrees: 46 to 134 selects reverse landscape, 226 to 314
                    // selects landscape, and any other angle keeps the current orientation.
                    if (orientation > 45 && orientation < 135) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else if (orientation > 225 && orientation < 315) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(message);
        }
    }
}
