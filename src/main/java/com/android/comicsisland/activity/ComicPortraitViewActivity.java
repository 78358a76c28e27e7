package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.comicsisland.adapter.BookDataStore;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ComicReadBean;
import com.android.comicsisland.bean.CompressFileBean;
import com.android.comicsisland.bean.DanmuBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ZipUtils;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ArchiveUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.view.CollectionDialog;
import com.android.comicsisland.view.InputPasswordDialog;
import com.android.comicsisland.view.MyDialog;
import com.android.comicsisland.widget.EndViewPager;
import com.android.comicsisland.widget.ReadPortListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.a.f;
import master.flame.danmaku.b.b.k;

// This file holds the opening part of ComicPortraitViewActivity: its fields, its constructor,
// the danmaku parser factory, the asset reader and the start-up code in onCreate.
// Members used here and declared in other parts:
//   public void showCompressPasswordDialog(Handler handler, File file, String name)
//   public void loadLocalFiles(File file)
//   private void setDanmakuVisible(boolean visible)
//   public void loadDanmu(int index)
//   private void showPromoAfterDelay(String bookId, long delay)
//   private void applyReadBrightness()
//   private void parseIntentExtras()
//   public void initViews()
//   public void loadPartPages(String s1, String s2, String s3, String s4, String s5)
//   public void showPages()
//   private void loadCollectionRecord()
//   public void showTurnPageHint()
//   public void updateBottomLayout()
//   private void updateDanmuState()
//   class PageAdapter extends PagerAdapter
//   class UiHandler extends Handler
public class ComicPortraitViewActivity extends BaseActivity implements AbsListView.OnScrollListener, EndViewPager.PagerListener, ReadPortListView.OnTouch {

    public static final int DANMU_ON = 1;
    public static final int DANMU_ALT = 2;
    public static final int DANMU_OFF = 3;

    private static final String TAG = ComicPortraitViewActivity.class.getSimpleName();

    public static RelativeLayout rightCornerLayout = null;

    public String firstPartId;

    public View loadingView;

    public ProgressBar loadingProgressBar;

    public String sourceUrl;
    public String bookId6;
    public String partId;
    public String comicName;

    public DatabaseOperator dbHelper5;

    public PageAdapter pagerAdapter;

    public SourceConfigBean sourceConfig;

    private String processType, buyType, monthType, partPrice;

    private DisplayImageOptions displayOptions, imageOptions, coverImageOptions;

    private EndViewPager pager;

    private Intent intent;

    private String bookLevel, chargeType, updateCName, authorName;

    private RelativeLayout rootLayout;

    private TextView titleTextView;

    private BroadcastReceiver batteryReceiver;

    private WindowManager.LayoutParams windowLayoutParams;

    private int batteryLevel, batteryScale;

    private RelativeLayout headLayout, adLayout, bottomBarLayout;

    private ImageView iv_root_back, iv_coll;

    private TextView partNameText;

    private SeekBar progressSeekBar;

    private TextView pageIndicator;

    private ReadPortListView portListView;

    private BookDataStore bookData;

    private MyDialog commonDialog;

    private CollectionDialog collectionDialog;

    private String coverUrl, partName, readMode, bigBookId;

    private Bundle bookInfoBundle;

    private String cookieValue;

    private WebView contentWebView;

    private TextView systemInfoText;

    private RelativeLayout landscapeLayout;

    private BookShopBannerBean bannerBean;

    private RelativeLayout.LayoutParams bottomLayoutParams;

    private TextView danmuCountText;

    private View progressPanel;

    private RelativeLayout danmuLayout;

    private int flingThreshold;

    private String bookName, bookCover, bookAuthor, bookType, bookStatus, bookDescription, bookUpdateTime, bookSource;

    private BigBookBean bigBook;

    private int danmuIndex;

    private boolean forceDanmu;

    private int lastPagePosition;

    private Dialog loadingDialog;

    private String shareUrl, shareTitle;

    private TextView batteryText;

    private RelativeLayout menuLayout;

    private ImageView danmuSwitchView;

    private Button sendDanmuButton;

    private PopupWindow popupWindow;

    private int lastPosition;

    private UiHandler uiHandler;

    private TextView progressText;

    private String danmuText;

    private View danmuInputView;

    private WindowManager windowManager;

    private View topShadowView, bottomShadowView;

    private f danmakuView;

    private master.flame.danmaku.b.c.a_2 danmakuParser;

    private RelativeLayout danmakuContainer;

    public String bookId5;

    public InputPasswordDialog inputPasswordDialog;

    public PartInfoBean selectedPart, currentPart;

    public UserAccountBean userAccount;

    public boolean isLoaded = false;

    public ComicReadBean comicReadInfo = null;

    public String dataUri = null;

    public String readMode2 = null;

    public List<String> localFileList = null;

    private String basePath = null;

    private boolean isFullscreen = false;

    private final int initialPage = 1;

    private int lastVisibleItem = 0;

    private List<SourceReadBean> pageList = new ArrayList<SourceReadBean>();

    private String partVersion = "";

    private String chapterUrl = "";

    private String sourcePartUrl = "";

    private int brightnessLevel = 0;

    private boolean checkBrightness = false;

    private final String statePositionKey = "STATE_POSITION";

    private long lastClickTime = 0;

    private int screenWidth4 = 0, screenHeight4 = 0;

    private String chapterTable = "MY_HISTORY";

    public int pagerPosition = 0;

    private View overlayView = null;

    private boolean danmuOpen = false;

    private boolean isSilentScroll = false;

    private String partTitle = "";

    public boolean isHorizontalMode = false;

    public int pageCount = 0;

    public boolean dragging = false;

    private boolean tipShown = false;

    private boolean fitWidth = false;
    private boolean isRightToLeft = false;

    private int pageOffset = 0;

    private boolean isListMode = false;

    private String lastUrl = "";

    private String danmuSetting = "0";

    private boolean danmuSupported = true;

    private List<DanmuBean> danmuList = new ArrayList<DanmuBean>();

    private boolean needsRefresh = false;

    float touchDownY = 0;

    float scrollDistance = 0;

    private int danmuOffset = 0;

    Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int currentID) {
            loadDanmu(currentID);
            if (isHorizontalMode) {
                if ((getStringPref("lhhabit", "").equals("left") || "left" == getStringPref("lhhabit", ""))) {
                    // When the reading habit is "left", pager indices run in reverse: with 10
                    // pages, page position 0 sits at pager index 9 (10 - (0 + 1)).
                    if (currentID != (pageList.size() - (pagerPosition + 1))) {
                        // isHorizontalMode is a one-shot guard: the first selection that does not
                        // match pagerPosition is redirected to it, and the flag is cleared so the
                        // redirected selection passes through normally.
                        isHorizontalMode = false;
                        pager.setCurrentItem(pageList.size() - (pagerPosition + 1));
                        return;
                    }
                } else {
                    if (currentID != pagerPosition) {
                        isHorizontalMode = false;
                        pager.setCurrentItem(pagerPosition);
                        return;
                    }
                }
            }
            //手动滑动页面移动时隐藏进度条
            if (progressPanel != null && progressPanel.getVisibility() == View.VISIBLE && !isSilentScroll) {
                progressPanel.setVisibility(View.GONE);
            }
            if (danmakuView != null && danmakuView.b() == true && !isSilentScroll) {
                danmakuView.i();
            }
            // Closing the danmaku input overlay on a manual page change restores the shared flag
            // and the corner and bottom layouts to their non-overlay state.
            if (danmuOpen && !isSilentScroll) {
                danmuOpen = !danmuOpen;
                ApiUrls.IS_ENABLED_FLAG = true;
                rootLayout.removeView(overlayView);
                updateDanmuState();
                if (getBooleanPref("showRightCorner",true)) {
                    rightCornerLayout.setVisibility(View.VISIBLE);
                }else {
                    rightCornerLayout.setVisibility(View.GONE);
                }
                updateBottomLayout();
            }
            // Clears the flag set by a seek-bar jump so that later swipes by the user again hide
            // the progress panel and close the danmaku overlay.
            isSilentScroll = false;
            // Converts the pager index back to a page position; with 10 pages in "left" mode,
            // pager index 9 gives position 0, so the indicator reads "1/10".
            if ((getStringPref("lhhabit", "").equals("left") || "left" == getStringPref("lhhabit", ""))) {
                pagerPosition = pageList.size() - (currentID + 1);
            } else {
                pagerPosition = currentID;
            }
            Log.w(TAG, "pagerPosition=" + pagerPosition + " currentID=" + currentID);
            pageIndicator.setText((pagerPosition + 1) + "/" + ApiUrls.STATE_C);
            // ApiUrls.STATE_B and STATE_C are static and shared, holding the current page position
            // and the page count across the app.
            ApiUrls.STATE_B = pagerPosition;
        }

    };

    /*
     * 监听亮度变化的ContentObserver
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                boolean isCheck = getBooleanPref("isCheck", false);
                if (isCheck) {
                    int nowBrightnessValue = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                    setScreenBrightness(nowBrightnessValue, false);
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress beyond the last page index is ignored. While ApiUrls.IS_ENABLED_FLAG is
            // set, seek-bar changes do not move the pages.
            if (progress <= pageList.size() - 1) {
                if (ApiUrls.IS_ENABLED_FLAG)
                    return;
                // The indicator first shows the progress as a 1-based number, so progress 0 and
                // progress 1 both read "1/N".
                pagerPosition = seekBar.getProgress() - 1;
                if (progress == 0) {
                    pageIndicator.setText((progress + 1) + "/" + ApiUrls.STATE_C);
                } else {
                    pageIndicator.setText((seekBar.getProgress()) + "/" + ApiUrls.STATE_C);
                }


                // Only jumps that fall before the last page move the view. In that case the
                // indicator is rewritten from the raw progress plus one, so progress 4 reads
                // "5/N".
                if (pageList.size() - 1 > pagerPosition) {
                    // Marks the coming page change as coming from the seek bar, so onPageSelected
                    // does not treat it as a swipe.
                    isSilentScroll = true;
                    pagerPosition = seekBar.getProgress();
                    pageIndicator.setText((pagerPosition + 1) + "/" + ApiUrls.STATE_C);
                    if (getStringPref("lhhabit", "").equals("left") || "left" == getStringPref("lhhabit", "")) {
                        // In list mode, or when no pager exists, the list is scrolled instead,
                        // using the same reversed index when the habit is "left".
                        if (isListMode || pager == null) {
                            if (portListView != null) {
                                portListView.setSelection(pageList.size() - (pagerPosition + 1));
                            }
                        } else {
                            pager.setCurrentItem(pageList.size() - (pagerPosition + 1), true);
                        }
                    } else {
                        if (isListMode || pager == null) {
                            if (portListView != null) {
                                portListView.setSelection(pagerPosition);
                            }
                        } else {
                            pager.setCurrentItem(pagerPosition, true);
                        }
                    }
                } else {
                    isSilentScroll = false;
                }

                SpannableStringBuilder builder = new SpannableStringBuilder(pageIndicator.getText());
                // The span colours only the current page number, the text before "/". If the
                // indicator text had no "/", indexOf would return -1 and setSpan would throw.
                int loc = pageIndicator.getText().toString().indexOf("/");
                //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                ForegroundColorSpan purpleSpan = new ForegroundColorSpan(Color.parseColor("#08b5ce"));
                builder.setSpan(purpleSpan, 0, loc, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                progressText.setText(builder);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            progressText.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder(pageIndicator.getText());
            int loc = pageIndicator.getText().toString().indexOf("/");
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan purpleSpan = new ForegroundColorSpan(Color.parseColor("#08b5ce"));
            builder.setSpan(purpleSpan, 0, loc, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            progressText.setText(builder);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            progressText.setVisibility(View.GONE);
        }

    };

    /**
     * Danmaku parser
     */
    private master.flame.danmaku.b.c.a_2 createDanmakuParser(String path) {
        // With no path, the parser returned has no data source and only supplies a drawer. This
        // gives an empty danmaku stream.
        if (TextUtils.isEmpty(path)) {
            return new master.flame.danmaku.b.c.a_2() {
                @Override
                protected k b() {
                    return createDrawer();
                }

                protected master.flame.danmaku.b.b.a.d_2 createDrawer() {
                    return new master.flame.danmaku.b.b.a.d_2();
                }
            };
        }

        // If loading the path fails, the exception is only printed, and the parser is still fed
        // whatever data source the loader holds.
        master.flame.danmaku.b.a.a.a_2 loader = (master.flame.danmaku.b.a.a.a_2) master.flame.danmaku.b.a.a.c_2.a(master.flame.danmaku.b.a.a.c_2.b);
        try {
            loader.b(path);
        } catch (master.flame.danmaku.b.a.b_2 e) {
            e.printStackTrace();
        }
        master.flame.danmaku.b.c.a_2 parser = new master.flame.danmaku.b.c.a.a_2();
        parser.a(loader.c());
        return parser;
    }

    /**
     * read asset file
     *
     * @param name asset file name
     * @return file contents, or null on error
     */
    public String isNightModeSupported(String name) {
        String result = null;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(
                    getResources().getAssets().open(name));
            BufferedReader bufreader = new BufferedReader(inputStreamReader);
            String line = "";
            result = "";
            while ((line = bufreader.readLine()) != null)
                result += line;
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.comic_view_port);

        EventBus.getDefault().register(this);
        // A fling counts once it covers a fifth of the screen height; on a 1920-pixel screen that
        // is 384.
        flingThreshold = screenHeight / 5;
        // The intent extras must be parsed first, because danmuSetting, forceDanmu, partVersion
        // and readMode2 are read by the steps below.
        parseIntentExtras();
        boolean alt = TextUtils.isEmpty(danmuSetting) ? false : TextUtils.equals(danmuSetting, "1") ? true : false;
        boolean danmuShow = getBooleanPref("isShowDanmu", true);

        // Danmaku is shown only when the device supports it and either the server setting is "1"
        // with the user's preference on, or the display is forced.
        if (((alt && danmuShow) || forceDanmu) && CommonUtils.isDanmakuSupported(this)) {
            danmuSupported = true;
        } else {
            danmuSupported = false;
        }

        // If the application-wide image loader cannot be set up, a default loader is set up
        // instead so that images still load.
        try {
            //obtain BaseApplication instance
            BaseApplication myApp = (BaseApplication) getApplication();
            //pass it to image loader
            myApp.initImageLoader(getApplicationContext(), myApp.imageConfig);
        } catch (Exception e) {
            e.printStackTrace();
            ImageLoaderUtil.init(getApplicationContext());
        }
        // Restores the page position after the activity is recreated. This runs before the page
        // indicator text is built below.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(statePositionKey);
        }

        Bitmap.Config config;

        // Part version "3" is decoded as RGB_565; every other version is decoded as ALPHA_8.
        if (TextUtils.equals(partVersion, "3")) {
            config = Bitmap.Config.RGB_565;
        } else {
            config = Bitmap.Config.ALPHA_8;
        }
        //中间大图片的显示
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.transparent).cacheOnDisc(true).cacheInMemory(false).bitmapConfig(config).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showUsingMatrix(true).matrixViewScaleType(ImageView.ScaleType.CENTER_CROP).build();//显示方式的设置
        //底部小图片的显示
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.shdow).showImageOnFail(R.drawable.shdow).showImageForEmptyUri(R.drawable.shdow).cacheInMemory(false).cacheOnDisc(true).bitmapConfig(config).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showUsingMatrix(true).matrixViewScaleType(ImageView.ScaleType.FIT_CENTER).build();//显示方式的设置
        //需要使用数据库功能
        dbHelper5 = DatabaseOperator.getInstance(getApplicationContext());
        //open SQLiteDatabase
        dbHelper5.open();
        screenWidth4 = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight4 = getWindowManager().getDefaultDisplay().getHeight();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        uiHandler = new UiHandler();
        fitWidth = getBooleanPref("fitXY", false);
        if (getStringPref("lhhabit", "").equals("left") || "left" == getStringPref("lhhabit", "")) {
            isRightToLeft = true;
        }

        //获取系统亮度
        brightnessLevel = CommonUtils.getScreenBrightness(ComicPortraitViewActivity.this);
        // Keeps the screen on for 300000 ms, which is five minutes, while reading.
        CommonUtils.setScreenOffTimeout(ComicPortraitViewActivity.this, 300000);
        applyReadBrightness();
        // Views must exist before the branches below, which write to pageIndicator.
        initViews();//初始化视图
        setDanmakuVisible(danmuSupported);
        // For "compresspages", pageList is expected to be filled already by the intent parsing. If
        // it is empty, the count is 0 and the indicator shows "1/0".
        if (TextUtils.equals(readMode2, "compresspages")) {

            pageCount = pageList.size();
            pageIndicator.setText((pagerPosition + 1) + "/" + pageCount);
            ApiUrls.STATE_C = pageCount;
            showPages();

        } else if (TextUtils.equals(readMode2, "localRead")) {

            for (String f : localFileList) {
                SourceReadBean bean = new SourceReadBean();
                bean.imgurl = "file://" + f;
                bean.url = bean.imgurl;
                pageList.add(bean);
            }
            pageCount = pageList.size();
            pageIndicator.setText((pagerPosition + 1) + "/" + pageCount);
            ApiUrls.STATE_C = pageCount;
            showPages();

        } else if (!TextUtils.isEmpty(dataUri)) {
            if (dataUri.startsWith("file://")) {
                String dataUriLower = dataUri.toLowerCase();
                dataUri = dataUri.substring(7);
                if (dataUriLower.endsWith(".zip") || dataUriLower.endsWith(".rar")) {
                    dataUri = URLDecoder.decode(dataUri);
                    File file = new File(dataUri);
                    String fileName = file.getName();
                    if (!TextUtils.isEmpty(fileName)) {
                        String fileNameLower = fileName.toLowerCase();
                        // An archive that was unpacked before is read from its earlier output.
                        // Otherwise it is unpacked asynchronously into COMPRESS_DIR, after asking
                        // for a password if it is encrypted.
                        CompressFileBean bean = ArchiveUtils.findCompressBean(file, this);
                        if (bean != null && !TextUtils.isEmpty(bean.path)) {
                            File compressFile = new File(bean.path);
                            loadLocalFiles(compressFile);
                        } else {
                            if (fileNameLower.endsWith(".zip")) {
                                boolean isLock = ZipUtils.isZipEncrypted(file);
                                if (isLock) {
                                    showCompressPasswordDialog(new UiHandler(), file, fileNameLower);
                                } else {
                                    showLoadingDialog(getString(R.string.compressing_file));
                                    ArchiveUtils.extractAsync(new UiHandler(), file, LocalReadActivity.COMPRESS_DIR, fileNameLower, null);
                                }
                            } else if (fileNameLower.endsWith(".rar")) {
                                boolean isLock = ZipUtils.isRarEncrypted(file);
                                if (isLock) {
                                    showCompressPasswordDialog(new UiHandler(), file, fileNameLower);
                                } else {
                                    showLoadingDialog(getString(R.string.compressing_file));
                                    ArchiveUtils.extractAsync(new UiHandler(), file, LocalReadActivity.COMPRESS_DIR, fileNameLower, null);
                                }
                            }
                        }
                    }
                } else {
                    // For a single file, its parent directory is loaded, so every page in that
                    // folder is shown.
                    int start = dataUri.lastIndexOf("/");
                    if (start != -1) {
                        dataUri = dataUri.substring(0, start);
                    }
                    File dataUriFile = new File(dataUri);
                    loadLocalFiles(dataUriFile);
                }
            }
        } else {
            // With no local source, the pages of the part are fetched by book and part id.
            loadPartPages(bookId6, partId, monthType, partPrice, "0");
        }
        // The promo is scheduled for 30 seconds (1000 * 30 ms) after opening.
        showPromoAfterDelay(bookId6, 1000 * 30);
        loadCollectionRecord();
        if (needsRefresh) {
            showTurnPageHint();
        }
        initReadInfo(basePath, sourcePartUrl, comicName, partTitle);
    }
}
