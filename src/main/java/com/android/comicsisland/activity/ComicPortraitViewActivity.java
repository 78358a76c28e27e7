/*
 * Shows the pages of one comic part in portrait orientation, either in a paging ViewPager or in a
 * scrolling list, and moves between parts. onCreate reads the start-up bundle, sets brightness and
 * builds the views, then fills pageList from one source: local image paths, a folder or archive
 * opened by a VIEW intent, the PAGE_INFO table, or a read request whose response onRequestSuccess
 * turns into pages. showPages then binds pageList to the pager or list. pagerPosition is the
 * reading position that touch zones, volume keys, the seek bar, page selection and list scrolling
 * all update; -1 asks showPages for the last page and -2 for the first. In right-to-left pager
 * mode pageList is reversed in place, and the pager item for a position is size - (position + 1).
 * Paid parts go through the purchase activity, danmaku comments are fetched per page, and progress
 * is written to the history, collection and sync tables on stop and exit.
 */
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
import android.view.MotionEvent;
import android.view.ViewStub;
import com.android.comicsisland.danmaku.DanmuCacheStuffer;
import com.android.comicsisland.utils.DownloadFileUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.preferences.BrightnessReader;
import com.android.comicsisland.preferences.PrefsUtils;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.TypedValue;
import android.widget.Toast;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ScreenUtils2;
import com.android.comicsisland.utils.UserStateUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.ContentValues;
import android.os.Build;
import android.view.ViewTreeObserver;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.PartListUtils;
import com.android.comicsisland.view.VipPartPresentDialog;
import android.content.res.Configuration;
import android.os.Environment;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.utils.DialogUtils;
import com.android.comicsisland.utils.NetUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioGroup;
import com.android.comicsisland.utils.ImageUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.config.AppConstants;
import com.android.comicsisland.download.DownloadHelper;
import com.android.comicsisland.entitys.BalanceEntity;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.widget.LinearLayout;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.viewpager.TouchImageView;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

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

    /**
     * Action codes for handleTurnPage, kept in danmuOffset so a purchase result can repeat the
     * last move: DANMU_ON opens the next part, DANMU_ALT the previous part, and DANMU_OFF switches
     * to currentPart. The same constants are also passed to setDanmuSendStyle, where any value
     * other than 0 picks the large button size.
     */
    public static final int DANMU_ON = 1;
    public static final int DANMU_ALT = 2;
    public static final int DANMU_OFF = 3;

    private static final String TAG = ComicPortraitViewActivity.class.getSimpleName();

    /**
     * Static, so every instance of this activity shares it; initViews assigns it. The paths that
     * close the read menu show or hide it according to the "showRightCorner" preference, which
     * defaults to shown, and initReadMenu hides it while the menu is up.
     */
    public static RelativeLayout rightCornerLayout = null;

    public String firstPartId;

    public View loadingView;

    public ProgressBar loadingProgressBar;

    public String sourceUrl;
    /**
     * Book id from the "bookid" bundle key. It keys the history, collection and sync rows, the
     * danmaku and detail requests and every part load. The separate bookId field is assigned only
     * on the network branches of loadPartPages.
     */
    public String bookId6;
    public String partId;
    public String comicName;

    /**
     * Opened once in onCreate and used for every database read and write in this class, so it must
     * be open before loadCollectionRecord runs or any part is switched.
     */
    public DatabaseOperator dbHelper5;

    public PageAdapter pagerAdapter;

    public SourceConfigBean sourceConfig;

    /**
     * Purchase-related values from the start-up bundle. monthType and partPrice are the arguments
     * of the first loadPartPages call, and shareBook may overwrite both from the shared part list.
     */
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

    /**
     * Minimum vertical finger travel, in pixels, for a list-mode swipe to change part. onCreate
     * sets it to one fifth of screenHeight, so a 1920-pixel screen needs a swipe longer than 384
     * pixels.
     */
    private int flingThreshold;

    private String bookName, bookCover, bookAuthor, bookType, bookStatus, bookDescription, bookUpdateTime, bookSource;

    private BigBookBean bigBook;

    private int danmuIndex;

    /**
     * From the "isOpenDanMu" extra. When true, onCreate turns the danmaku layer on even if the
     * bundle's "showDanmu" value or the "isShowDanmu" preference would keep it off, provided the
     * device supports danmaku.
     */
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

    /**
     * selectedPart is the part being read or offered for purchase, and it is passed along when the
     * mode or orientation is switched. currentPart is the target that DANMU_OFF reopens through
     * switchPart after a successful purchase.
     */
    public PartInfoBean selectedPart, currentPart;

    public UserAccountBean userAccount;

    /**
     * Set by readNextPart when it moves on from a charged part while selectedPart is not marked
     * bought. The next read response with iscomplete "0" then opens the purchase activity instead
     * of showing pages, and clears this flag.
     */
    public boolean isLoaded = false;

    /**
     * Parsed body of the most recent read response; readNextPart checks its iscomplete value to
     * tell whether the part just read was charged.
     */
    public ComicReadBean comicReadInfo = null;

    /**
     * Data string of an ACTION_VIEW intent. When it is set and readMode2 names no local mode,
     * onCreate reads pages from the file, folder or archive it points to instead of loading a
     * part.
     */
    public String dataUri = null;

    /**
     * Page source chosen by the bundle's "localRead" key: "localRead" for a list of image paths,
     * "compresspages" for a serialized page list, and anything else, null included, for a normal
     * part. loadLocalFiles also switches it to "localRead", so later mode switches and landscape
     * relaunches reopen the same files.
     */
    public String readMode2 = null;

    public List<String> localFileList = null;

    /**
     * The bundle's "viewtype" value; it is only passed on, with the part's urls and names, each
     * time a part is opened.
     */
    private String basePath = null;

    private boolean isFullscreen = false;

    private final int initialPage = 1;

    private int lastVisibleItem = 0;

    /**
     * Pages of the part being read. Every position indexes into this list. In right-to-left pager
     * mode it is held reversed, so list order then matches pager item order rather than reading
     * order.
     */
    private List<SourceReadBean> pageList = new ArrayList<SourceReadBean>();

    /**
     * Image source version from the bundle. "3" selects RGB_565 bitmaps and a danmaku pagetype of
     * 1, and the value is written with each history update so the part reopens with the same
     * source.
     */
    private String partVersion = "";

    private String chapterUrl = "";

    private String sourcePartUrl = "";

    /**
     * System brightness read in onCreate. onWindowFocusChanged puts it back whenever the window
     * loses focus, so the reader's own brightness does not linger in other windows.
     */
    private int brightnessLevel = 0;

    /**
     * True while brightness follows the system ("isCheck"). While it is false, setScreenBrightness
     * also stores each applied value as the "lightprogress" preference, so the manual level is
     * restored next time.
     */
    private boolean checkBrightness = false;

    private final String statePositionKey = "STATE_POSITION";

    /**
     * Time of the last accepted share tap. shareBook and shareCurrentPage share it, so a second
     * tap on either within 1500 ms of the first is ignored.
     */
    private long lastClickTime = 0;

    /**
     * Screen size in pixels captured in onCreate. The tap zones and the volume-key scroll distance
     * are computed from it, and handleTapZones re-reads the display metrics if either value is
     * still 0.
     */
    private int screenWidth4 = 0, screenHeight4 = 0;

    /**
     * History table updated on every part change and on stop; rows are matched by book id, or by
     * book and part id when the page position is stored.
     */
    private String chapterTable = "MY_HISTORY";

    /**
     * Reading position, 0-based in reading order whatever the direction. Before a part is shown it
     * may hold -1, open at the last page (used when going back a part), or -2, open at the first
     * page (used when going forward); showPages, onStop and saveReadProgress turn both into real
     * positions. In list mode onScroll stores the first visible row here, which is shifted by the
     * header row.
     */
    public int pagerPosition = 0;

    /**
     * The read menu view, inflated once by initReadMenu and reused afterwards. It stays null until
     * the menu is opened the first time, which updateBottomLayout treats as no menu.
     */
    private View overlayView = null;

    /**
     * changPopState flips this flag and opens the read menu when it becomes true or closes it when
     * it becomes false. The other paths that close the menu, and the part switches, also flip it
     * rather than setting it to false.
     */
    private boolean danmuOpen = false;

    /**
     * Set by the seek bar just before it moves the pager, so the onPageSelected call that follows
     * neither hides the progress panel nor closes the menu; onPageSelected clears it again.
     */
    private boolean isSilentScroll = false;

    private String partTitle = "";

    /**
     * Set before a tap or volume key moves the pager to the item computed from pagerPosition. If
     * onPageSelected then reports a different item, the pager is sent back to the computed item
     * and the flag is cleared.
     */
    public boolean isHorizontalMode = false;

    public int pageCount = 0;

    /**
     * While true, onScroll leaves pagerPosition alone. loadPartContent sets it when a new part
     * starts loading, and the list branch of showPages clears it once the new pages are bound.
     */
    public boolean dragging = false;

    private boolean tipShown = false;

    /**
     * From the "fitXY" preference; when true each pager image is stretched with FIT_XY instead of
     * using the zoomable MATRIX scale.
     */
    private boolean fitWidth = false;
    /**
     * True when the "lhhabit" preference is "left": pages are read right to left, pageList is
     * reversed for the pager and the tap zones are mirrored.
     */
    private boolean isRightToLeft = false;

    /**
     * Counts quality changes since the settings dialog opened. showReadSetting resets it before
     * checking the current level; that programmatic check also runs QualityCheckListener, so the
     * quality toast appears only from the second user change onwards.
     */
    private int pageOffset = 0;

    /**
     * List (vertical scroll) mode instead of the ViewPager. initViews decides it from the
     * "readmodle" preference and forces it on when the bundle's "sizetype" is "4".
     */
    private boolean isListMode = false;

    /**
     * Holds the community section id from the detail response; the community button opens that
     * section only when this value is non-empty.
     */
    private String lastUrl = "";

    /**
     * The bundle's "showDanmu" value, normalized to "0" when missing; only "1" lets the danmaku
     * layer start without the force flag.
     */
    private String danmuSetting = "0";

    /**
     * Whether the danmaku layer is active. setDanmakuVisible and the "00" and "11" events change
     * it after start-up, and loadDanmu and the list-feeding thread stop when it is false.
     */
    private boolean danmuSupported = true;

    /**
     * Cleared by each loadDanmu call; loadDanmuList works on its own local list of the same name.
     */
    private List<DanmuBean> danmuList = new ArrayList<DanmuBean>();

    /**
     * From the "ifShowTurnPage" extra, which switchReadMode sets when it relaunches a normal part;
     * when true, onCreate shows the turn-page hint.
     */
    private boolean needsRefresh = false;

    /**
     * Finger Y at ACTION_DOWN in the list view; the list touch handler compares it with the Y at
     * ACTION_UP to detect a part-changing swipe.
     */
    float touchDownY = 0;

    float scrollDistance = 0;

    /**
     * The last action passed to handleTurnPage. onActivityResult repeats it after a purchase
     * succeeds, so the paths that call handleTurnPage store their action here first.
     */
    private int danmuOffset = 0;

    /**
     * Starts only when showBanner schedules it, once a minute after a one-minute delay. Each run
     * posts message 1 to uiHandler, which counts the minutes shown in bannerBean.showTime.
     */
    Timer timer = new Timer();
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * Keeps pagerPosition, the page indicator and the shared ApiUrls state in step with the item
     * the ViewPager shows, whether the change came from a swipe, a tap, a key or the seek bar.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int currentID) {
            // Danmaku are requested before any correction below. Because pageList itself is
            // reversed in right-to-left mode, the pager item index addresses the matching entry in
            // pageList directly.
            loadDanmu(currentID);
            // After a tap or key move the pager should land on the item computed from
            // pagerPosition. If it reports another item, it is sent back there and this call
            // stops; the snap-back calls onPageSelected again with isHorizontalMode now false.
            // With 10 pages read right to left and pagerPosition 3, the expected item is 10 - 4 =
            // 6.
            if (isHorizontalMode) {
                if ((getStringPref("lhhabit", "").equals("left") || "left" == getStringPref("lhhabit", ""))) {
                    if (currentID != (pageList.size() - (pagerPosition + 1))) {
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
            // A manual page change while the menu is open closes it: the flag is flipped,
            // IS_ENABLED_FLAG is set so the seek bar ignores changes, the overlay is removed, and
            // the corner layout and ad bar are restored.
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
            isSilentScroll = false;
            // Converts the pager item back to a reading position: with 10 pages read right to
            // left, item 6 gives pagerPosition 10 - 7 = 3; left to right, the item is the
            // position.
            if ((getStringPref("lhhabit", "").equals("left") || "left" == getStringPref("lhhabit", ""))) {
                pagerPosition = pageList.size() - (currentID + 1);
            } else {
                pagerPosition = currentID;
            }
            Log.w(TAG, "pagerPosition=" + pagerPosition + " currentID=" + currentID);
            // The indicator is 1-based over ApiUrls.STATE_C, which may hold the part's stated
            // total rather than pageList.size(); STATE_B mirrors the position in shared static
            // state.
            pageIndicator.setText((pagerPosition + 1) + "/" + ApiUrls.STATE_C);
            ApiUrls.STATE_B = pagerPosition;
        }

    };

    /*
     * 监听亮度变化的ContentObserver
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {

        // Runs when the system brightness setting changes; onResume registers it and onPause and
        // onDestroy unregister it. It follows the new value only while "isCheck" is set, and
        // passes false, so only a value of 0 is raised to the minimum.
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

    /**
     * Drives page moves from the read menu's seek bar, whose range initReadMenu sets to
     * ApiUrls.STATE_C, with progress pagerPosition + 1.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress past the last index of pageList is ignored; this happens when STATE_C holds
            // a stated total larger than the pages loaded.
            if (progress <= pageList.size() - 1) {
                // initReadMenu clears IS_ENABLED_FLAG only after setting the progress, and
                // changPopState and the swipe and tap closes set it again, so programmatic
                // progress changes during those times do not move the page.
                if (ApiUrls.IS_ENABLED_FLAG)
                    return;
                // The position is first taken as progress - 1 and shown, with progress 0 shown as
                // page 1. When that position is below the last index it is replaced by the
                // progress value itself: with 10 pages and progress 5, pagerPosition becomes 4,
                // then 5, and the indicator reads 6/N.
                pagerPosition = seekBar.getProgress() - 1;
                if (progress == 0) {
                    pageIndicator.setText((progress + 1) + "/" + ApiUrls.STATE_C);
                } else {
                    pageIndicator.setText((seekBar.getProgress()) + "/" + ApiUrls.STATE_C);
                }


                if (pageList.size() - 1 > pagerPosition) {
                    isSilentScroll = true;
                    pagerPosition = seekBar.getProgress();
                    pageIndicator.setText((pagerPosition + 1) + "/" + ApiUrls.STATE_C);
                    // In list mode the row is shifted for the header row. In right-to-left mode
                    // the pager item or list row is taken from the mirrored index size -
                    // (pagerPosition + 1).
                    if (getStringPref("lhhabit", "").equals("left") || "left" == getStringPref("lhhabit", "")) {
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
                                portListView.setSelection(pagerPosition + 1);
                            }
                        } else {
                            pager.setCurrentItem(pagerPosition, true);
                        }
                    }
                } else {
                    isSilentScroll = false;
                }

                // Copies the indicator into the floating progress label and colors the part before
                // the slash; every indicator text set in this class contains a slash.
                SpannableStringBuilder builder = new SpannableStringBuilder(pageIndicator.getText());
                int loc = pageIndicator.getText().toString().indexOf("/");
                //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
                ForegroundColorSpan purpleSpan = new ForegroundColorSpan(Color.parseColor("#08b5ce"));
                builder.setSpan(purpleSpan, 0, loc, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                progressText.setText(builder);
            }
        }

        // Shows the floating label with the current page while the thumb is held;
        // onStopTrackingTouch hides it again.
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
     * Number of the part being read, as a string. readNextPart, openLastRead and findPartIndex
     * locate neighbouring parts by it, and an empty value stops the move to the next part with a
     * toast.
     */
    private String currentPartNumber;
    /**
     * The bundle's "islimited" value; "1" lets every part of the book skip the purchase checks
     * when parts are switched.
     */
    private String bookFreeFlag;
    /**
     * Cleared before each network read request.
     */
    private List<SourceReadBean> pageCache = new ArrayList<SourceReadBean>();
    private int brightness;
    /**
     * Index of the last visible list row, set by onScroll and forced to 0 while the header row is
     * at the top. The list touch handler and onSingleTapUp compare it with pageList.size() to see
     * whether the footer row is on screen.
     */
    private int currentPageIndex;
    /**
     * Footer and header rows of the list. They shift every page row by one, so page i sits at row
     * i + 1, and row pageList.size() + 1 is the footer.
     */
    private View footerView;
    private View headerView;
    /**
     * Author and subject names of the big book, passed to EndPageActivity when the last part is
     * finished.
     */
    private String authorName2;
    private String subjectName;
    /**
     * Image quality level from the "readImageQuality" extra; 0 selects the default source
     * configuration, and 1 to 3 are the levels QualityCheckListener sets.
     */
    private int currentChapterIndex;
	/**
	 * Assigned only by the network branches of loadPartPages; reading and saving use bookId6.
	 */
	public String bookId;
	public DatabaseOperator dbHelper;
	private TextView bottomTextView;

	/*************** 弹幕 ********************/
	private RelativeLayout.LayoutParams danmuSendLayoutParams;
	private View danmuView;
	private RelativeLayout hintLayout;
	private TextView titleView;
	/**
	 * Directory of a downloaded part, as returned by getLocalBookPath; null when the part has no
	 * local copy.
	 */
	private String localPartPath;
	public String pageDirPath;
 // 用户信息
	
	private int readCount;
	
	private String bigBookName;
	private String bigBookBrief;
	

	private boolean partChargedFlag = false;
	
	/**
	 * Big book data from the 103 response, written to the collection row by saveToBookrack.
	 */
	private String communitySectionId, bigBookId2, gradeScore, superscript;
	private String readPartName;
	
	private int presetValue;
    private TextView brightnessText;
    private Dialog dialog;
    private ComicPortraitViewActivity.UiHandler handler;
    public static final int FINISHED_WRITE_SD = 1;
    public static final int MESSAGE_SECOND = 2;
    public static final int MESSAGE_THIRD = 3;
//头部布局
    private ImageView saveButton;
    private ImageView circleButton;
    private ImageView backButton;
//返回按钮
    private Button bookNameButton;

	public String extraInfo;

	private int modeFlag;

    /**
     * Danmaku parser
     */
    private master.flame.danmaku.b.c.a_2 createDanmakuParser(String path) {
        // Builds the parser fed to the danmaku view. The argument is the asset text handed in by
        // initDanmaku. When it is null or empty, an anonymous parser is returned whose b()
        // supplies a new d_2; otherwise a loader from c_2 is given the text and a new parser
        // receives the loader's c() result. A b_2 exception from the loader is printed and the
        // parser is still returned.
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

        master.flame.danmaku.b.a.a.a_2 loader = master.flame.danmaku.b.a.a.c_2.a(master.flame.danmaku.b.a.a.c_2.b);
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
    public String readAsset(String name) {
        // Reads an asset as text by joining its lines with no separator, so "a" and "b" on two
        // lines become "ab". An empty asset gives an empty string, and any failure, a missing
        // asset included, gives null.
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

    /**
     * Order matters here. parseIntentExtras must run before the danmaku decision and the bitmap
     * format, which read its fields; initViews must run before setDanmakuVisible and before any
     * page source is loaded, because both use its views; and a saved instance state overrides the
     * bundle's start position.
     */
    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting one afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.comic_view_port);

        // Registered here and unregistered in onDestroy; the onEventMainThread methods receive the
        // purchase, danmaku toggle, posted-danmaku and chapter-list events.
        EventBus.getDefault().register(this);
        flingThreshold = screenHeight / 5;
        parseIntentExtras();
        // Only a "showDanmu" value of exactly "1" counts. The layer is on when that value and the
        // "isShowDanmu" preference (default true) both hold, or the start intent forces it, and in
        // either case only on a supporting device.
        boolean alt = TextUtils.isEmpty(danmuSetting) ? false : TextUtils.equals(danmuSetting, "1") ? true : false;
        boolean danmuShow = getBooleanPref("isShowDanmu", true);

        if (((alt && danmuShow) || forceDanmu) && CommonUtils.isDanmakuSupported(this)) {
            danmuSupported = true;
        } else {
            danmuSupported = false;
        }

        // If the application object cannot set up the image loader, for example because it is not
        // a BaseApplication, the utility's own initialization is used instead.
        try {
            //obtain BaseApplication instance
            BaseApplication myApp = (BaseApplication) getApplication();
            //pass it to image loader
            myApp.initImageLoader(getApplicationContext(), myApp.imageCacheDir);
        } catch (Exception e) {
            e.printStackTrace();
            ImageLoaderUtil.init(getApplicationContext());
        }
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(statePositionKey);
        }

        // Chosen after parseIntentExtras, which sets partVersion. RGB_565 stores 2 bytes per pixel
        // and ARGB_8888 stores 4, so a 1080 x 1920 page needs about 4 MB instead of about 8 MB.
        Bitmap.Config config;

        // Part version "3" is decoded as RGB_565; every other version is decoded as ARGB_8888.
        if (TextUtils.equals(partVersion, "3")) {
            config = Bitmap.Config.RGB_565;
        } else {
            config = Bitmap.Config.ARGB_8888;
        }
        //中间大图片的显示
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.transparent).cacheOnDisc(true).cacheInMemory(false).bitmapConfig(config).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();//显示方式的设置
        //底部小图片的显示
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.shdow).showImageOnFail(R.drawable.shdow).showImageForEmptyUri(R.drawable.shdow).cacheInMemory(false).cacheOnDisc(true).bitmapConfig(config).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();//显示方式的设置
        //需要使用数据库功能
        dbHelper5 = DatabaseOperator.getInstance(getApplicationContext());
        //open SQLiteDatabase
        dbHelper5.open();
        // Captured once; nothing in this class updates them after a rotation, apart from
        // handleTapZones re-reading them while they are 0.
        screenWidth4 = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight4 = getWindowManager().getDefaultDisplay().getHeight();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Must exist before timerTask first runs, since the task posts to it; that run comes at
        // least a minute after showBanner schedules the task.
        uiHandler = new UiHandler();
        fitWidth = getBooleanPref("fitXY", false);
        if (getStringPref("lhhabit", "").equals("left") || "left" == getStringPref("lhhabit", "")) {
            isRightToLeft = true;
        }

        //获取系统亮度
        brightnessLevel = CommonUtils.getScreenBrightness(ComicPortraitViewActivity.this);
        // Passes 300000 ms, five minutes, as the screen-off timeout while reading.
        CommonUtils.setScreenOffTimeout(ComicPortraitViewActivity.this, 300000);
        // Applied before the views exist, since it only changes the window attributes.
        applyReadBrightness();
        initViews();//初始化视图
        setDanmakuVisible(danmuSupported);
        // Exactly one page source is used: a serialized page list, a list of local image paths, a
        // file named by a VIEW intent, or the part named in the bundle.
        if (TextUtils.equals(readMode2, "compresspages")) {

            // pageList was already filled by parseIntentExtras from the bundle's "pageurls";
            // STATE_C is set here because the seek bar and the indicators read it.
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
                    // Decodes escapes such as %20 into spaces so the path matches the file on
                    // disk; the one-argument decode uses the platform default charset.
                    dataUri = URLDecoder.decode(dataUri);
                    File file = new File(dataUri);
                    String fileName = file.getName();
                    if (!TextUtils.isEmpty(fileName)) {
                        String fileNameLower = fileName.toLowerCase();
                        // An archive extracted before is found through
                        // ArchiveUtils.findCompressBean, and its image directory is opened
                        // directly, skipping extraction.
                        CompressFileBean bean = ArchiveUtils.findCompressBean(file, this);
                        if (bean != null && !TextUtils.isEmpty(bean.path)) {
                            File compressFile = new File(bean.path);
                            loadLocalFiles(compressFile);
                        } else {
                            // Zip and rar files use different checks; when the check returns true
                            // the user is asked for a password, otherwise extraction starts at
                            // once. Either way the result reaches a new UiHandler: message 5
                            // carries the extracted files to loadLocalFiles and message 4 reports
                            // a failure.
                            if (fileNameLower.endsWith(".zip")) {
                                boolean isLock = ZipUtils.isValidArchive(file);
                                if (isLock) {
                                    showInputPasswordDialog(new UiHandler(), file, fileNameLower);
                                } else {
                                    showLoadingDialog(getString(R.string.compressing_file));
                                    ArchiveUtils.extractAsync(new UiHandler(), file, LocalReadActivity.COMPRESS_DIR, fileNameLower, null);
                                }
                            } else if (fileNameLower.endsWith(".rar")) {
                                boolean isLock = ZipUtils.isEncryptedArchive(file);
                                if (isLock) {
                                    showInputPasswordDialog(new UiHandler(), file, fileNameLower);
                                } else {
                                    showLoadingDialog(getString(R.string.compressing_file));
                                    ArchiveUtils.extractAsync(new UiHandler(), file, LocalReadActivity.COMPRESS_DIR, fileNameLower, null);
                                }
                            }
                        }
                    }
                } else {
                    // Any other local file opens its whole folder: "/sdcard/c/001.jpg" becomes
                    // "/sdcard/c", and every image in that folder is shown.
                    int start = dataUri.lastIndexOf("/");
                    if (start != -1) {
                        dataUri = dataUri.substring(0, start);
                    }
                    File dataUriFile = new File(dataUri);
                    loadLocalFiles(dataUriFile);
                }
            }
        } else {
            // A normal part: the pages come from the local PAGE_INFO table or from a read request,
            // with readType "0".
            loadPartPages(bookId6, partId, monthType, partPrice, "0");
        }
        // The ad request is attempted 30000 ms, thirty seconds, after start-up.
        showPromoAfterDelay(bookId6, 1000 * 30);
        // Loads the stored read count and read part of this book, which onStop may write back.
        loadCollectionRecord();
        if (needsRefresh) {
            showTurnPageHint();
        }
        openMiGuReader(basePath, sourcePartUrl, comicName, partTitle);
    }

    // ---- intent extras, brightness, danmaku, local and compressed files, password dialog, EventBus handlers, list view, page turning ----


    public void showInputPasswordDialog(Handler handler, final File file, final String bookId) {
        // Builds the password dialog and shows it. A confirmed non-empty password starts
        // extraction into COMPRESS_DIR with that password and reports to the given handler; an
        // empty one only shows a toast, and since the dialog is already dismissed the file must be
        // opened again to retry. The bookId argument is the lowercase archive file name passed by
        // onCreate.
        if(commonDialog == null){
            inputPasswordDialog = new InputPasswordDialog(this);
            inputPasswordDialog.setCompressClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputPasswordDialog.dismiss();
                    String passWord = inputPasswordDialog.getPassWorld();
                    if(!TextUtils.isEmpty(passWord)){
                        showLoadingDialog(getString(R.string.compressing_file));
                        ArchiveUtils.extractAsync(handler, file, LocalReadActivity.COMPRESS_DIR, bookId, passWord);
                    }else{
                        ToastUtil.showShort(ComicPortraitViewActivity.this, getString(R.string.password_not_null));
                    }
                }
            });
        }
        inputPasswordDialog.show();
    }

    //加载本地文件
    public void loadLocalFiles(File file) {
        // Turns a folder into pages: every entry accepted by DownloadFileUtils.isImageFile is
        // appended to pageList and localFileList in the order listFiles returns, which the
        // platform does not sort. A missing path, or a non-directory for which listFiles returns
        // null, leaves everything unchanged. Existing pages are kept, so a second call adds to
        // them.
        if(file.exists()) {
            File[] files = file.listFiles();
            if(files  != null) {
                // From here on the activity behaves as a local read, so mode switches and the
                // landscape switch relaunch with localFileList.
                readMode2 = "localRead";
                if(localFileList == null) {
                    localFileList = new ArrayList<String>();
                }
                if(pageList == null) {
                    pageList = new ArrayList<SourceReadBean>();
                }
                for(int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if(DownloadFileUtils.isImageFile(f)) {
                        SourceReadBean sourceReadBean = new SourceReadBean();
                        sourceReadBean.imgurl = "file://" + f.getAbsolutePath();
                        sourceReadBean.url = sourceReadBean.imgurl;
                        pageList.add(sourceReadBean);
                        localFileList.add(f.getAbsolutePath());
                    }
                }
                pageCount = pageList.size();
                pageIndicator.setText((pagerPosition + 1) + "/" + pageCount);
                ApiConstants.STATE_C = pageCount;
                showPages();
            }
        }
    }

    /**
     * 初始化danmu弹幕view
     */
    private void initDanmaku() {
        // Sets the danmaku view up once: it returns at once when danmaku is off or the view was
        // already found. The parser is built from the "json.json" asset text, and the callback's
        // a() calls f() on the view.
        if (!danmuSupported || danmakuView != null) {
            return;
        }
        danmakuView = (f) findViewById(R.id.sv_danmaku);

        master.flame.danmaku.b.b.a.c_2.a.a(2, new float[]{3.0F}).h(true).a(80).a(new DanmuCacheStuffer());
        if (danmakuView != null) {
            danmakuParser = createDanmakuParser(readAsset("json.json"));
            danmakuView.setCallback(new master.flame.danmaku.a.c_2.a_2() {
                @Override
                public void a(master.flame.danmaku.b.b.e entity) {}

                @Override
                public void a() {
                    danmakuView.f();
                }
            });

            danmakuView.a(danmakuParser);
            danmakuView.b(false);
            danmakuView.a(true);
        }
    }

    /**
     * Handles string events. "vip_wait_cuccess" reloads the current part with readType "1", "00"
     * turns danmaku on and loads it for the current page, and "11" turns it off; the send button's
     * style follows the menu flag.
     */
    @SuppressWarnings("static-access")
    public void onEventMainThread(String eventBus) {
        if ("vip_wait_cuccess".equals(eventBus)) {
            loadPartPages(bookId6,partId,monthType,partPrice,"1");
        }
        if ("00".equals(eventBus)){
            setDanmakuVisible(true);
            loadDanmu(pagerPosition);
            if(danmuOpen){
                setDanmuSendStyle(DANMU_ON, R.drawable.dan_open1);
            }else{
                setDanmuSendStyle(DANMU_ON, R.drawable.dan_open0);
            }
        }else if("11".equals(eventBus)){
            setDanmakuVisible(false);
            if(danmuOpen){
                setDanmuSendStyle(DANMU_ON, R.drawable.dan_close);
            }else{
                danmakuContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the danmaku feature on or off at runtime. Turning it on sets danmuSupported first,
     * since initDanmaku returns early without it; turning it off calls d() on the view when one
     * exists.
     */
    private void setDanmakuVisible(boolean isVisible){
        if(isVisible){
            danmuSupported = true;
            initDanmaku();
            danmuCountText.setVisibility(View.VISIBLE);
        }else{
            danmuSupported = false;
            danmuCountText.setVisibility(View.GONE);
            if(danmakuView !=null){
                danmakuView.d();
            }
        }
    }

    /**
     * Fetches the danmaku for the page at the given index, which shadows the field. The count
     * label is reset and o() is called on the view even when danmaku is off; the method then
     * returns unless danmaku is on, the network is up and the index lies inside pageList. The
     * request uses code 1, which onRequestSuccess hands to loadDanmuList.
     */
    public void loadDanmu(int pagerPosition) {
        int pagetype = 1;
        danmuCountText.setText("0");
        if(danmakuView !=null){
            danmakuView.o();
        }
        if (!danmuSupported) {
            return;
        }
        danmuList.clear();//清理弹幕列表
        if(CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            try {
                JSONObject jsonObject = new JSONObject();

                // pagetype is 1 only when partVersion parses to 3. An empty version gives 0, and a
                // non-numeric one throws NumberFormatException, which the catch below absorbs, so
                // no request is sent.
                if(TextUtils.isEmpty(partVersion) || (!TextUtils.isEmpty(partVersion) && Integer.parseInt(partVersion) != 3)){
                    pagetype = 0;
                }

                if (pageList!=null&&pageList.size()>pagerPosition) {
                    jsonObject.put("pageid",pageList.get(pagerPosition).pageid);
                    jsonObject.put("pagetype", pagetype);
                    jsonObject.put("pageno",1);
                    jsonObject.put("pagesize",200);
                    String uid = ApiConstants.CURRENT_USER.uid;
                    // A reader without a user id is sent as an empty user id.
                    jsonObject.put("userid", TextUtils.isEmpty(uid) ? "" : uid);
                    if(jsonObject.length()>2){
                        postJsonRequest(ApiConstants.API_BASE_URL+ ApiConstants.PAGE_DISCUSS_LIST_PATH,jsonObject,false,1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives a danmaku the user has just posted: it is drawn at once with its border color set,
     * and the count label goes up by one, for example from "12" to "13".
     */
    public void onEventMainThread(DanmuBean danmuBean) {
        if (null != danmuBean) {
            addDanmu(true, danmuBean, true);
            if (null != danmuCountText) {
                String countStr = danmuCountText.getText().toString().trim();
                if (!TextUtils.isEmpty(countStr)) {
                    int count = Integer.parseInt(countStr);
                    danmuCountText.setText((count + 1) + "");
                }
            }
        }
    }

    /**
     * 向弹幕View中添加一条弹幕
     */
    @SuppressWarnings("static-access")
    private synchronized void addDanmu(boolean islive, DanmuBean danmuBean, boolean borderColor) {
        // Adds one danmaku to the view; the method is synchronized because loadDanmuList feeds it
        // from a background thread while posted danmaku arrive on the main thread. It does nothing
        // when no item can be obtained, the view is gone or the bean is null. An empty color
        // becomes "#FFFFFF". j is set to the view's getCurrentTime() plus 1200, and borderColor
        // true also copies the color into t, which only the posted-danmaku event asks for.
        master.flame.danmaku.b.b.c_2 danmaku = master.flame.danmaku.b.c.b_2.a(1);
        if (danmaku == null || danmakuView == null  || danmuBean == null) {
            return;
        }
        danmaku.k = danmuBean.content;
        danmaku.u = 5;
        danmaku.v = 1;
        danmaku.C = islive;
        danmaku.j = danmakuView.getCurrentTime() + 1200;
        String color = TextUtils.isEmpty(danmuBean.color) ? "#FFFFFF" : danmuBean.color;
        danmaku.s = 20 * (danmakuParser.d().e() - 0.6f);
        danmaku.n = Color.parseColor(color);
        if(borderColor){
            danmaku.t = Color.parseColor(color);
        }
        try {
            danmakuView.a(danmaku);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the image loader before finishing, on every path that calls finish.
     */
    @Override
    public void finish() {
        ImageLoaderUtil.release(getApplicationContext());
        super.finish();
    }

    /**
     * Decides whether to request the reading ad. Saved state comes from readadjson.txt under the
     * "DownloadPath" folder; a malformed file leaves the defaults of 0. If
     * CommonUtils.isRecentTime reports the stored close time as not recent, the closed flag and
     * minute counter are reset. The request (code 13, routed to parseBannerResponse) is posted
     * after the delay only when the ad was not closed, has run fewer than 30 minutes and the
     * network is up at call time.
     */
    private void showPromoAfterDelay(final String bookId, long delay) {
        if (!TextUtils.isEmpty(bookId)) {
            bannerBean = new BookShopBannerBean();
            String content = CommonUtils.readFileToString(PrefsUtils.getString(ComicPortraitViewActivity.this, "DownloadPath", "path", "") + "/readadjson.txt");
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    bannerBean.isFistStart = TextUtils.isEmpty(jsonObject.getString("isFistStart")) ? 0 : Integer.parseInt(jsonObject.getString("isFistStart"));
                    bannerBean.showTime = TextUtils.isEmpty(jsonObject.getString("showTime")) ? 0 : Integer.parseInt(jsonObject.getString("showTime"));
                    bannerBean.isDelete = TextUtils.isEmpty(jsonObject.getString("isDelete")) ? 0 : Integer.parseInt(jsonObject.getString("isDelete"));
                    bannerBean.deleteTime = jsonObject.getString("deleteTime");
                } catch (Exception e) {
                }
            }

            if (!TextUtils.isEmpty(bannerBean.deleteTime)) {
                if (!CommonUtils.isRecentTime(bannerBean.deleteTime)) {
                    bannerBean.deleteTime = null;
                    bannerBean.isDelete = 0;
                    bannerBean.showTime = 0;
                }
            }

            if (bannerBean.isDelete != 1 && bannerBean.showTime < 30) {
                if(CommonUtils.isNetworkAvailable(this)) {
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
    }

    /**
     * Applies the reader's brightness at start-up. The stored "lightprogress" value is used, 255
     * when absent; when "isCheck" is set, which is the default here, the value from
     * BrightnessReader replaces it. The "isNightModel1712" preference is passed as the force flag,
     * so night mode starts at the minimum of 10.
     */
    private void applyReadBrightness() {
        try {
            String lightValue = getStringPref("lightprogress", "");
            int brightnessValue = NumberUtils.toInt(lightValue, 255);
            checkBrightness = getBooleanPref("isCheck", true);
            windowLayoutParams = getWindow().getAttributes();
            if (checkBrightness) {//是否开启亮度调节
                brightness = BrightnessReader.getInstance(this).getBrightness();
                brightnessValue = brightness;
            }

            setScreenBrightness(brightnessValue, getBooleanPref("isNightModel1712",false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //解析intent中的阅读信息
    private void parseIntentExtras() {
        // Copies the start-up intent into fields. A VIEW intent supplies dataUri, and the
        // "readinfo" bundle's "localRead" key picks local paths, a serialized page list or a
        // normal part. Only the normal-part branch reads purchase data, danmaku settings, image
        // quality and source configuration, and starts the user profile and book detail requests.
        // Without a bundle every field keeps its default, which sends onCreate to the dataUri or
        // part branch.
        intent = getIntent();
        // Only a VIEW intent supplies a data uri; other launches leave dataUri null.
        if (TextUtils.equals(Intent.ACTION_VIEW, intent.getAction())) {
            dataUri = intent.getDataString();
        }

        Bundle bundle = intent.getBundleExtra("readinfo");
        if(bundle != null) {
            // The "localRead" key doubles as the mode selector; a normal part bundle does not
            // carry it, so getString returns null and readMode2 stays null.
            readMode2 = bundle.getString("localRead");
            if(TextUtils.equals(readMode2, "localRead")) {
                localFileList = bundle.getStringArrayList("fileList");
                pagerPosition = bundle.getInt("localpageindex");
                comicName = bundle.getString("partnum");
            } else if(TextUtils.equals(readMode2, "compresspages")) {
                // The cast is unchecked; whatever list the sender serialized is appended to
                // pageList.
                List<SourceReadBean> pageurls = (List<SourceReadBean>)bundle.getSerializable("pageurls");
                comicName = bundle.getString("partnum");

                if (pageurls!=null&&!pageurls.isEmpty()){
                    pageList.addAll(pageurls);
                }

                pagerPosition = bundle.getInt("localpageindex");
            } else {
                bookLevel = bundle.getString("booklevel");
                basePath = bundle.getString("viewtype");

                //章节限免判断
                bookFreeFlag = bundle.getString("islimited");

                //章节购买类型
                buyType = bundle.getString("buytype");

                //包月类型
                monthType = bundle.getString("monthtype");

                //章节价格
                partPrice = bundle.getString("price");


                //弹幕状态,为空时默认为0
                danmuSetting = bundle.getString("showDanmu");
                danmuSetting = TextUtils.isEmpty(bundle.getString("showDanmu")) ? "0" : danmuSetting;

                //精品大图漫画id
                bigBookId = bundle.getString("bigbookid");

                //最新更新话数
                updateCName = bundle.getString("updatacname");

                //图片onGallery图片URL
                sourceUrl = bundle.getString("msourceparturl");

                //图源版本号
                partVersion = bundle.getString("partversion");

                //图源尺寸
                readMode  = bundle.getString("sizetype");

                //图源Url
                sourcePartUrl = bundle.getString("sourceparturl");

                //获取在阅读界面所需要的data
                bookId6 = bundle.getString("bookid");
                partId = bundle.getString("partid");
                comicName = bundle.getString("bookname");
                partName = bundle.getString("partnum");
                coverUrl = bundle.getString("coverurl");
                currentPartNumber = bundle.getString("partnumber");
                processType = bundle.getString("processtype");
                // Defaults to 0, the first page, when the key is absent.
                pagerPosition = bundle.getInt("pagerPosition", 0);
                // The extra key is spelled "fristPartId" wherever it is read or written in this
                // class.
                firstPartId = intent.getStringExtra("fristPartId");

                //精品大图漫画信息
                bigBook = bundle.getParcelable("bigBookBean");
                if(bigBook != null) {
                    authorName2 = bigBook.bigbook_author;
                    subjectName = bigBook.subject_name;
                }

                partTitle = partName;

                cookieValue = bundle.getString("detail");
                // The "bookinfo" bundle is read only when "detail" is non-empty.
                if(!TextUtils.isEmpty(cookieValue)){
                    bookInfoBundle = intent.getBundleExtra("bookinfo");
                }

                needsRefresh = getIntent().getBooleanExtra("ifShowTurnPage", false);

                //是否强制开启弹幕
                forceDanmu = getIntent().getBooleanExtra("isOpenDanMu", false);

                selectedPart = (PartInfoBean) intent.getParcelableExtra("partinfobean");

                currentChapterIndex = intent.getIntExtra("readImageQuality", 0);

                chargeType = intent.getStringExtra("chargetype");

                // Quality 0 takes the default source configuration, otherwise the one for that
                // level; loadImage applies it to network image urls.
                sourceConfig = currentChapterIndex == 0 ? getSourceConfig():getSourceConfigByLevel(currentChapterIndex);

                //获取最新的用户信息
                requestUserProfile(ApiConstants.CURRENT_USER.uid);

                //获取点击量
                requestBookDetail();
            }
        }
    }

    //获取整本点击量
    public void requestBookDetail(){
        // Requests the book's detail with code 23, which onRequestSuccess routes to
        // parseDetailResponse; nothing is sent offline or when bookId6 is blank.
        if(CommonUtils.isNetworkAvailable(this) && !CommonUtils.isBlank(bookId6)){
            extraParams.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bookid",bookId6);
                requestWithUserToken(ApiConstants.API_BASE_URL+ ApiConstants.COMICS_DETAIL_V2_PATH,jsonObject.toString(),false,23);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets up list mode. A ViewStub can be inflated only once, so this must run at most once per
     * activity; initViews calls it only when list mode is chosen. Header and footer rows share one
     * layout and differ only in text. The touch listener returns false, so the list still scrolls
     * normally.
     */
    @SuppressLint("NewApi")
    private void initListView() {
        final ViewStub viewStub = (ViewStub) rootLayout.findViewById(R.id.viewStub);
        viewStub.inflate();
        footerView = View.inflate(this, R.layout.read_tiaoman_headview, null);
        headerView = View.inflate(this, R.layout.read_tiaoman_headview, null);
        ((TextView) headerView.findViewById(R.id.text)).setText(getString(R.string.read_lastpage));
        ((TextView) footerView.findViewById(R.id.text)).setText(getString(R.string.read_nextpage));
        portListView = (ReadPortListView) rootLayout.findViewById(R.id.listView);
        // Hardware layers are used only when the app configuration allows them; otherwise the list
        // draws in software.
        if (AppConfigManager.isHardwareOpenSupported(getApplicationContext())) {
            portListView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            portListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // ListView before API 19 requires header and footer rows to be added before setAdapter;
        // showPages sets the adapter later.
        portListView.addFooterView(footerView);
        portListView.setFooterDividersEnabled(false);
        portListView.addHeaderView(headerView);

        //图片上下滑动手势监听
        portListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
                        // A last visible row above pageList.size() means the footer is on screen;
                        // with 10 pages the footer is row 11, and a one-page part also counts when
                        // currentPageIndex is 0. The finger must then travel upward by more than
                        // flingThreshold to open the next part, while a downward swipe with the
                        // header at the top opens the previous one.
                        scrollDistance = event.getY();
                        // 将当前手指的位置Y和按下时的Y进行比较
                        if ((currentPageIndex > pageList.size() || (currentPageIndex == 0 && pageList.size() == 1))
                                && (touchDownY - scrollDistance) > flingThreshold) {// 下一话
                            danmuOffset = DANMU_ON;
                            handleTurnPage(danmuOffset);
                        } else if (currentPageIndex == 0 && (scrollDistance - touchDownY) > flingThreshold) {// 上一话
                            danmuOffset = DANMU_ALT;
                            handleTurnPage(danmuOffset);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Dispatches a turn action: DANMU_ALT goes to the previous part, DANMU_ON to the next, and
     * DANMU_OFF reopens currentPart through switchPart when it is set. Any other value does
     * nothing.
     */
    public void handleTurnPage(int pos) {
        switch (pos) {
            case DANMU_ALT:
                openLastRead();
                break;
            case DANMU_ON:
                readNextPart();
                break;
            case DANMU_OFF:
                if(currentPart != null) {
                    switchPart(currentPart);
                }
                break;
        }
    }

    // ---- views, loading view, battery, danmaku posting, banners and ads, detail and user responses, resume and saved state ----

	public void initViews() {
		// Finds the views, wires the danmaku send button, chooses list or pager mode, registers
		// the battery receiver and fills the title. It must run before any page source is loaded,
		// since the loaders write pageIndicator and showPages uses the pager or list set up here.
		hintLayout = (RelativeLayout) this
				.findViewById(R.id.comic_portrait_rootView);
		danmuView = hintLayout.findViewById(R.id.view);
		danmuCountText = (TextView) hintLayout.findViewById(R.id.danMuCount);
		danmakuContainer = (RelativeLayout) hintLayout
				.findViewById(R.id.danMuSend);
		danmuSendLayoutParams = (RelativeLayout.LayoutParams) danmakuContainer
				.getLayoutParams();
		// Opens the post screen for the current page with its page bean; the "pagetype" extra
		// mirrors the one loadDanmu sends, "1" for version "3" and "0" otherwise. Taps do nothing
		// while pagerPosition lies outside pageList, as with -1 or -2.
		danmakuContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageList != null && pagerPosition < pageList.size()
						&& pagerPosition >= 0) {
					Intent next = new Intent(ComicPortraitViewActivity.this,
							PostDanmuActivity.class);
					next.putExtra("pagetype", "3".equals(partVersion) ? "1"
							: "0");
					next.putExtra("readbean", (Serializable) pageList.get(pagerPosition));
					next.putExtra("isShowDanmu", danmuSupported);
					startActivity(next);
				}
			}
		});
		rootLayout = (RelativeLayout) hintLayout.findViewById(R.id.readinfo);

		// Sets the send button for the initial state; the layout params captured above are changed
		// in place by setDanmuSendStyle.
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
		// An empty "readmodle" preference falls back to the source's size type; "isList", which is
		// also the default, selects the list and "isViewPager" the pager. A "sizetype" of "4"
		// forces the list in every case.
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
		if (!TextUtils.isEmpty(readMode) && readMode.equals("4")) {
			isListMode = true;
		}
		if (isListMode) {
			initListView();
		} else {
			pager = (EndViewPager) rootLayout.findViewById(R.id.viewPager);
			// Keeps three pages on each side of the current one attached, up to seven pages at
			// once; PageAdapter inflates and loads each of them.
			pager.setOffscreenPageLimit(3);
			// This activity receives the pager's leftPager and rightPager callbacks, which change
			// parts at the ends.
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
		// Registered only here, while the field is null; onPause unregisters it.
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the label is filled as soon as the
		// receiver is registered.
		if (batteryReceiver == null) {
			batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
						// The percentage is level * 100 / scale in integer math: level 45 of 100
						// and level 90 of 200 both show 45%.
						batteryLevel = intent.getIntExtra("level", 0);
						batteryScale = intent.getIntExtra("scale", 100);
						if (systemInfoText != null) {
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

	/**
	 * Shows the send button in one of two sizes: st 0 gives 26 x 29 dp with the count at 7 sp and
	 * 5 dp bottom padding, any other value 43 x 47 dp with 9 sp text and 10 dp padding. resId sets
	 * the background that carries the open, closed or off look.
	 */
	private void setDanmuSendStyle(int st, int resId) {
		danmakuContainer.setVisibility(View.VISIBLE);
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

	/**
	 * Sets up the loading screen: a WebView plays the gif2.gif asset, the progress bar gets a
	 * range of 0 to 1000, and characters 16 to 19 of the load_read text are colored. If that text
	 * is shorter than 19 characters setSpan throws, the exception is printed and the label keeps
	 * its layout text.
	 */
	private void initLoadingView() {
		loadingView = rootLayout.findViewById(R.id.portrait_waitting_load);
		if (loadingView != null) {
			contentWebView = (WebView) loadingView.findViewById(R.id.gif1);
			contentWebView.setBackgroundColor(Color.TRANSPARENT);
			try {
				String data = "<center><img src='file:///android_asset/gif2.gif'></center>";
				contentWebView.loadDataWithBaseURL(null, data, "text/html",
						"utf-8", null);
			} catch (Exception e) {
			}
			loadingProgressBar = (ProgressBar) loadingView
					.findViewById(R.id.progressb);
			// loadImage's progress listener multiplies its 0 to 100 percentage by 10 to fit this
			// range.
			loadingProgressBar.setMax(1000);
			setProgress(10);
			bottomTextView = (TextView) loadingView
					.findViewById(R.id.text_action);
			try {
				SpannableStringBuilder style = new SpannableStringBuilder(
						getString(R.string.load_read));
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

	/**
	 * Stores the pager item under "STATE_POSITION", which onCreate reads back as pagerPosition; in
	 * right-to-left mode the item is the mirrored index. List mode stores nothing, and getInt then
	 * returns 0 in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (!isListMode) {
			outState.putInt("STATE_POSITION", pager.getCurrentItem());
		}
	}

	/**
	 * Each resume asks the download service for type 12 while "read_not_download" is set,
	 * otherwise for type 5. A stored tip flag is taken over into tipShown, the danmaku view gets
	 * i() when both a() and b() are true, and the brightness observer is registered including
	 * descendant uris. Exceptions and out-of-memory errors are swallowed, so a failure here does
	 * not close the reader.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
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
			if (PrefsUtils.getBoolean(this, "isTip", "tip", Boolean.valueOf(false))) {
				// 已提示
				tipShown = true;
				PrefsUtils.putBoolean(this, "isTip", "tip", Boolean.valueOf(false));
			}
			if (danmakuView != null && danmakuView.a()
					&& danmakuView.b()) {
				danmakuView.i();
			}

			getContentResolver().registerContentObserver(
					Settings.System.getUriFor("screen_brightness"), true,
					brightnessObserver);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {

		}
	}

	/**
	 * Loads the page list of one part. A local download directory is read from the PAGE_INFO
	 * table, unless it is missing or empty while the network is up, in which case a read request
	 * is sent instead. With no local copy the request is sent when connected, otherwise a toast is
	 * shown. The request uses code -1, which falls into the generic branch of onRequestSuccess
	 * that parses the pages. Purchase parameters are added only when
	 * UserStateUtil.isUnlockRequired is false and the type strings are non-empty.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void loadPartPages(String bookId, String partId, String partReadType,
			String partBuyType, String readType) {
		localPartPath = getLocalBookPath(bookId, partId);
		if (localPartPath != null) {
			// 解压路径
			File file = new File(localPartPath);
			// A missing or empty download folder with no network falls through to the table query,
			// so pages still get local file urls.
			if ((!file.exists() || file.listFiles() == null || file
					.listFiles().length == 0)
					&& CommonUtils.isNetworkConnected(this)) {
				pageCache.clear();
				this.bookId = bookId;
				this.partId = partId;
				JSONObject extra = new JSONObject();
				try {
					extra.put("bookid", bookId);
					extra.put("partid", partId);
					if (!UserStateUtil.isUnlockRequired(this, bigBookId)
							&& !TextUtils.isEmpty(partBuyType)
							&& !TextUtils.isEmpty(partReadType)) {
						extra.put("systemid", 1);
						extra.put("buytype", buyType);
						extra.put("readtype", readType);
						// The device id and MAC address are concatenated into one "unicode" value.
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
					requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.COMICS_READ_PATH,
							extra.toString(), true, -1);
					// The response finishes the load, so the local query below is skipped.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// 查库
			Cursor localcur = dbHelper5.rawQuery(
					"select PAGEURL,PID,ISCOMPRESSED from PAGE_INFO where MID = ?"
							+ " and CID = ?"
							+ " order by PID", new String[] { bookId, partId });
			// The column count only sizes the initial capacity; the list grows to hold every row.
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
				// Each page's local file is the name from getFileNameFromUrl inside the part
				// directory; ISCOMPRESSED selects the compressed-file route in loadImage.
				pagebean.imgurl = "file://" + localPartPath + "/"
						+ getFileNameFromUrl(url);
				pagebean.isCompressedFile = iscompressed;
				pages.add(pagebean);
				localcur.moveToNext();
			}
			localcur.close();
			this.partId = partId;
			// pageList is replaced by a new list object; showPages hands the new list to the pager
			// adapter.
			pageList = pages;
			pageCount = pageList.size();
			// 设置当前页码
			Log.w(TAG, "1938--> startSearch() -->pagerPosition="
					+ pagerPosition);
			// Until showPages resolves -1 or -2, this can briefly show 0/N or -1/N.
			pageIndicator.setText((pagerPosition + 1) + "/" + pageCount);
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
				requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.COMICS_READ_PATH,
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
		// Handles the code 13 ad response: on code "200" with a non-empty info array, the first
		// banner is shown. Parse errors are printed and no ad appears.
		try {
			String code = CommonUtils.getJsonValue(response, "code");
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
		// Writes the four ad state fields as JSON under the "DownloadPath" folder so
		// showPromoAfterDelay can read them on the next start. A null deleteTime is left out,
		// since JSONObject.put with a null value removes the key.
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
		// Shows the first banner and starts the minute counter. A TimerTask runs under one
		// schedule only and a cancelled Timer takes no new tasks, so this must run at most once
		// and before onStop cancels and nulls both. Closing the bar records the close time and
		// sets isDelete and isFistStart to 1; tapping it passes the first banner to
		// handleBannerClick. The state is saved at once.
		timer.schedule(timerTask, 60000L, 60000L); // 开始运行定时器
		adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
		ImageView icon = (ImageView) findViewById(R.id.icon);
		TextView content = (TextView) findViewById(R.id.content);
		Button close = (Button) findViewById(R.id.cancle);
		adLayout.setVisibility(View.VISIBLE);
		ImageLoaderUtil.displayImage(imageLoader, (bannerInfoList.get(0).imageurl),
				icon);
		content.setText(bannerInfoList.get(0).title);
		close.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				adLayout.removeAllViews();
				adLayout.setVisibility(View.GONE);
				bannerBean.isDelete = 1;
				// 获取点击关闭时间
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// The close time is stored as "yyyy-MM-dd HH:mm:ss" text, the form later handed to
				// CommonUtils.isRecentTime.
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
		saveBannerState();
	}

	/**
	 * 解析章节详情数据
	 * 
	 * @param response
	 */
	private void parseDetailResponse(String response) {
		// Handles the code 23 detail response. From the first entry of "comicsdetail" it keeps the
		// community section id in lastUrl and replaces buyType. A value of two characters or
		// fewer, such as "[]", is skipped without a message, while an array that parses to no
		// entries shows a retry toast.
		try {
			String code = CommonUtils.getJsonValue(response, "code");
			if ("200".equals(code)) {
				String info = CommonUtils.getJsonValue(response, "info");
				String detailInfo = CommonUtils.getJsonValue(info,
						"comicsdetail");
				ArrayList<BigBookBean> detail = new ArrayList<BigBookBean>();
				if (detailInfo != null && detailInfo.length() > 2) {
					Type type = new TypeToken<ArrayList<BigBookBean>>() {
					}.getType();
					detail = new Gson().fromJson(detailInfo, type);
					if (detail != null && detail.size() > 0) {
						BigBookBean bean = detail.get(0);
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
		// Handles the code 1 danmaku response: the count label shows the number received, d() is
		// called on the view, and a background thread adds the items one at a time. The gap is 400
		// ms, or 50 ms above 100 items, so 80 items take about 32 seconds and 150 items about 7.5
		// seconds. The thread stops early once danmuSupported turns false, and an error on one
		// item skips only that item.
		if (!TextUtils.isEmpty(response)) {
			try {
				String code = CommonUtils.getJsonValue(response, "code");
				if ("200".equals(code)) {
					String info = CommonUtils.getJsonValue(response, "info");
					if (!TextUtils.isEmpty(info) && info.length() > 2) {
						Type type = new TypeToken<List<DanmuBean>>() {
						}.getType();
						final List<DanmuBean> danmuList = JsonUtils2.fromJson(
								info, type);
						if (danmuList != null && !danmuList.isEmpty()) {
							final int count = danmuList.size();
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
		// Stores the account from a code "200" response; the purchase checks in the part switches
		// read its deposit, present and monthly fields. Any other code leaves the previous account
		// in place.
		if (!TextUtils.isEmpty(response)) {
			try {
				String code = JsonUtils2
						.getString(response, "code");
				if ("200".equals(code)) {
					String info = JsonUtils2
							.getString(response, "info");
					if (!TextUtils.isEmpty(info)) {
						userAccount = JsonUtils2.fromJson(info,
								UserAccountBean.class);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    // ---- network results, shelf, showing pages, reading parts, chapter purchase ----

	@Override
	protected void onRequestSuccess(String result, int requestCode) {
		// Routes each response by request code: 10004 part list, 10000000 user account, 13 ad, 23
		// detail, 1 danmaku. A successful 106 is dropped. All others, the read request's -1
		// included, go through the generic branch: 103 stores the big book's data and chains a 105
		// request, 105 saves the book to the shelf, and anything else is a read response that
		// becomes pageList. STATE_B is reset to 0 for every response.
		super.onRequestSuccess(result, requestCode);
		ApiUrls.STATE_B = 0;
		if (requestCode == 10004) {
			parseBookPartList(result);
		}
		else if (requestCode == 10000000) {
			parseUserResponse(result);
		}
		else if (requestCode == 13) {
			parseBannerResponse(result);
		}
		else if (requestCode == 23) {
			parseDetailResponse(result);
		}
		else if (requestCode == 1) {
			loadDanmuList(result);
		}
		else if (requestCode != 106 || !"200".equals(CommonUtils.getJsonString(result, "code"))) {
			// a successful response to request 106 needs no further handling
			if (result != null) {
				try {
					String code = CommonUtils.getJsonString(result, "code");
					if ("200".equals(code)) {
						if (requestCode == 103) {
							String strInfo = CommonUtils.getJsonString(CommonUtils.getJsonString(result, "info"), "comicsdetail");
							ArrayList<BigBookBean> list = new ArrayList<BigBookBean>();
							if (strInfo != null && strInfo.length() > 2) {
								Type type3 = new TypeToken<ArrayList<BigBookBean>>() {
								}.getType();
								Gson gson3 = new Gson();
								list = gson3.fromJson(strInfo, type3);
								if (list != null && list.size() > 0) {
									bookLevel = list.get(0).booklevel;
									bigBookId2 = list.get(0).bigbook_id;
									bigBookBrief = list.get(0).bigbook_brief;
									coverUrl = list.get(0).coverurl;
									bigBookName = list.get(0).bigbook_name;
									superscript = list.get(0).superscript;
									gradeScore = list.get(0).gradescore;
									bookAuthor = list.get(0).bigbook_author;
									communitySectionId = list.get(0).communitysectionid;
								} else {
									showToast("Please try again later.", 0);
								}
							}
							requestBookInfo(bigBookId2, ApiUrls.API_BASE_URL + ApiUrls.BIG_BOOK_SOURCE_V3_PATH, 105);
						} else if (requestCode == 105) {
							String strInfo = CommonUtils.getJsonString(CommonUtils.getJsonString(result, "info"), "comicssource");
							ArrayList<SourceBean> list = new ArrayList<SourceBean>();
							if (!TextUtils.isEmpty(strInfo) && strInfo.length() > 2) {
								Type type2 = new TypeToken<ArrayList<SourceBean>>() {
								}.getType();
								Gson gson2 = new Gson();
								list = gson2.fromJson(strInfo, type2);
								saveToBookrack(list);
							} else {
								showToast("Please try again later.", 0);
							}
						}
						else
						{
							String info = CommonUtils.getJsonString(result, "info");
							if (TextUtils.isEmpty(info)) {
								return;
							}
							// An empty info value returns silently; a body without pages shows the
							// connection error.
							comicReadInfo = JsonUtils2.parseObject(info, ComicReadBean.class);
							if(comicReadInfo == null || comicReadInfo.pages == null || comicReadInfo.pages.isEmpty()) {
								showMessage(getString(com.android.comicsisland.activity.R.string.connect_error));
								return;
							}
							
							// iscomplete "0" marks a part that is charged, and it sets
							// partChargedFlag.
							partChargedFlag = TextUtils.equals(comicReadInfo.iscomplete, "0") ? true : false;
							// A charged part reached by readNextPart while unbought opens the
							// purchase activity (request 2) instead of showing pages. selectedPart
							// is refreshed from the shared part list by id, and userAccount must
							// already be loaded for its deposit and present values.
							if(isLoaded && TextUtils.equals(comicReadInfo.iscomplete, "0") && ComicConfigUtils.isKqvipddListed(this)) {
								isLoaded = false;
								if (ApiUrls.PART_INFO_LIST != null) {
									for(PartInfoBean b : ApiUrls.PART_INFO_LIST) {
										if(TextUtils.equals(b.getPart_id(), partId)) {
											selectedPart = b;
											break;
										}
									}
								}
								VipPartReadBean readBean = new VipPartReadBean(bookLevel, ApiUrls.PART_INFO_LIST, selectedPart.getName(), null, selectedPart.currentprice, userAccount.usingdeposit, userAccount.usingpresent,
										bookId6, selectedPart.getPart_id(), buyType, monthType, selectedPart.sourceprice, true, comicReadInfo.waitsecond, bigBookId, comicName);
								readBean.chargetype = chargeType;
								BuyPartDialogActivity.start2(this, readBean, 2);
								// Cleared as the purchase flow takes over.
								partChargedFlag = false;
							}
							else {
								// A response granting free parts shows their count in a dialog;
								// the pages are still shown.
								if (!TextUtils.isEmpty(comicReadInfo.givepartnum) && ComicConfigUtils.isKqvipddListed(this)) {
									final VipPartPresentDialog presentDialog = new VipPartPresentDialog(this);
									presentDialog
											.setButton(getString(com.android.comicsisland.activity.R.string.read_right_now_2));
									presentDialog.setPartNum(comicReadInfo.givepartnum);
									presentDialog.setOnCheckClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											presentDialog.dismiss();
										}
									});
									presentDialog.show();
								}
								Log.w(TAG, "1868 finishQuery->pagerPosition="+pagerPosition);
								// pageList is refilled in place, so an adapter already holding
								// this list object sees the new pages.
								pageList.clear();
								pageList.addAll(comicReadInfo.pages);
								if(pageList != null && !pageList.isEmpty()){
									pageCount = pageList.size();
								}
								for (int i = 0; i < pageCount; i++) {
									// Every page takes the part's encryptiontype; "1" makes
									// loadImage try the compressed file when a local file is
									// missing.
									pageList.get(i).isCompressedFile = comicReadInfo.encryptiontype;
								}
								ApiUrls.STATE_C = pageList.size();
								if (pageList.size() > 0) {
									ApiUrls.PENDING_VALUE = pageList.get(0).imgurl;
									
									// Computed from pagerPosition before the totals are replaced;
									// -1 and -2 both give page 1.
									int pageNum = currentPageNumber();
									
									String totalPageStr = "";
									// A stated total page count from the part metadata overrides
									// the loaded count unless it is "0": with 20 pages loaded and
									// a total of "24", STATE_C and pageCount become 24.
									if (selectedPart == null) {
										if (ApiUrls.PART_INFO_LIST != null) for (PartInfoBean info2 : ApiUrls.PART_INFO_LIST) {
											if (TextUtils.equals(info2.getPart_id(), partId) && !TextUtils.equals("0", info2.getTotalpage())) {
												totalPageStr = info2.getTotalpage();
												break;
											}
										}
									} else {
										if (!selectedPart.getTotalpage().equals("0")) {
											totalPageStr = selectedPart.getTotalpage();
										}
									}
									
									
									if (!TextUtils.isEmpty(totalPageStr)) {
										ApiUrls.STATE_C = Integer.parseInt(totalPageStr);
										pageCount = ApiUrls.STATE_C;
									}
									
									// When the part opens at its last page, the indicator shows
									// the stated total as the current page, for example "24/24",
									// or no number when there is no stated total.
									if(pagerPosition == -1) {
										pageIndicator.setText(totalPageStr + "/" + ApiUrls.STATE_C);
									} else {
										pageIndicator.setText(pageNum + "/" + ApiUrls.STATE_C);
									}
		
									showPages();
								}
								else {
									Toast.makeText(this, com.android.comicsisland.activity.R.string.detail_net_error, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
					else {
						showToast(CommonUtils.getJsonString(result, "code_msg"), 0);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					showToast("Please try again later.", 0);
				}
			}
			else {
				showToast("Please try again later.", 0);
			}
		}
	}

	/**
	 * Adds the book to MY_COLLECTION from the first source of the 105 response and the fields
	 * stored from the 103 response, with placeholder part values ("0" and 0) and the current time
	 * as read time. It then posts "read_collection" on the EventBus. An empty list adds nothing.
	 */
	private void saveToBookrack(ArrayList<SourceBean> list) {
		if (list != null && list.size() > 0) {
			ContentValues values = null;
			SourceBean bean = list.get(0);
			values = new ContentValues();
			values.put("communitysectionid", communitySectionId);
			values.put("UPDATAPARTNAME", bean.updatemessage);
			values.put("bigmid", bigBookId2);
			values.put("bigmname", bigBookName);
			values.put("lastselect", 0);
			values.put("mid", bean.book_id);
			values.put("mname", bigBookName);
			values.put("superscript", superscript);
			values.put("cid", "0");
			values.put("cname", "0");
			values.put("cnum", 0);
			values.put("author", bookAuthor);
			values.put("score", gradeScore);
			values.put("logourl", coverUrl);
			values.put("processtype", "0");
			values.put("readtime", CommonUtils.formatDate(new Date()));
			values.put("LASTUPTIME", bean.updatedate);
			values.put("upflag", 0);
			values.put("cate", 1);
			values.put("pageurl", "null");
			values.put("lastupcid", bean.totalpart);
			values.put("first", 1);
			dbHelper5.insertRow("MY_COLLECTION", values);
			Toast.makeText(this,R.string.add_bookrack, Toast.LENGTH_SHORT).show();
			EventBus.getDefault().post("read_collection");
			LogUtils2.debug("reader_debug", "event=======post================");
		}
	}
	
	/**
	 * Binds pageList to the list or pager and moves to pagerPosition. Danmaku are requested here
	 * only for position 0; other pages get them from onPageSelected. In list mode the adapter is
	 * created once and reused, and page p is row p + 1 because of the header. In pager mode the
	 * pager is shown, its views are dropped and the adapter gets the current list. The title is
	 * refreshed in both modes.
	 */
	public void showPages(){
		if(pagerPosition==0){
			loadDanmu(pagerPosition);
		}
		if (isListMode && portListView != null) {
			if (bookData == null) {
				Log.w(TAG, "1964--> setPortraitRead() -->pagerPosition="+pagerPosition);
				bookData = new BookDataStore(this, pageList, imageLoader, imageOptions, screenHeight, screenWidth4,
						portListView);
				portListView.setAdapter(bookData);
				if (pagerPosition != -1) {
					// Both 0 and -2 select row 1, the first page, but only when more than one page
					// exists; a one-page part stays at the top.
					if (pagerPosition==0||pagerPosition==-2) {
						if (pageList.size() > 1) {
							portListView.setSelection(1);
						}
					} else {
						if (pageList.size() > pagerPosition) {
							portListView.setSelection(pagerPosition + 1);
						}
					}
				} else {
					// Opening at the end: row pageList.size() holds the last page, so with 10
					// pages the list selects row 10 and the indicator reads 10/N.
					pagerPosition = pageList.size();
					pageIndicator.setText(pagerPosition + "/" + pageCount);
					portListView.setSelection(pagerPosition);
				}
				portListView.setOnScrollListener(this);
				portListView.setOnTouch(this);
			} else {
				Log.w(TAG, "1999--> setPortraitRead() -->pagerPosition="+pagerPosition);
				bookData.setList(pageList);
				bookData.notifyDataSetChanged();
				// 列表滑动到相应位置
				if (pagerPosition != -1) {
					if (pagerPosition == 0 || pagerPosition == -2) {
						pagerPosition = 0;
						if (pageList.size() > 1) {
							portListView.setSelection(1);
						}
					} else {
						if (pageList.size() > pagerPosition) {
							portListView.setSelection(pagerPosition + 1);
						}
					}
				} else {
					pagerPosition = pageList.size();
					pageIndicator.setText(pagerPosition + "/" + pageCount);
					portListView.setSelection(pagerPosition);
				}
			}
			dragging = false;
		}
		else if (pager != null) {
			int selectPostion = 0;
			if (isRightToLeft) {
				// pageList is reversed in place on each call, turning reading order into pager
				// order. With 10 pages and pagerPosition 2 the item is 7; -1 becomes position 9,
				// which is item 0.
				reversePageOrder();
				if (pagerPosition != -1) {
					if (pagerPosition == -2) {
						pagerPosition = 0;
					}
					selectPostion = pageList.size() - (pagerPosition + 1);
				} else {
					pagerPosition = pageList.size() - 1;
					selectPostion = 0;
				}
			}
			else {
				if (pagerPosition != -1) {
					if (pagerPosition == -2) {
						pagerPosition = 0;
					}
					selectPostion = pagerPosition;
				} else {
					pagerPosition = pageList.size() - 1;
					selectPostion = pageList.size() - 1;
				}
			}
			// Shows the 0-based pager item over the list size; onPageSelected replaces it with the
			// 1-based reading position.
			pageIndicator.setText(selectPostion + "/" + pageList.size());
			pager.setVisibility(View.VISIBLE);
			// Views are cleared before the adapter is updated; a new adapter is made only the
			// first time.
			pager.removeAllViews();
			if (pagerAdapter == null) {
				pagerAdapter = new PageAdapter(pageList);
				pager.setAdapter(pagerAdapter);
			}
			Log.w(TAG, "2051--> setPortraitRead() selectPostion="+selectPostion);
			pagerAdapter.updateData(pageList);

			final int selectPos = selectPostion;
			// setCurrentItem waits for the next layout pass, so the pager already holds the new
			// data; the listener removes itself on that first pass, using the method name
			// available on each API level.
			pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Log.w(TAG, "addOnGlobalLayoutListener selectPostion="+selectPos);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else {
						pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					pager.setCurrentItem(selectPos, false);
				}
			});
		}
		titleView.setText(partTitle);
	}
	
	/**
	 * Reads READCOUNT and READPART from this book's collection row, if it has one; errors are
	 * printed and the cursor is closed in every case.
	 */
	private void loadCollectionRecord() {
		Cursor cursor = null;
		try {
			cursor = dbHelper5.rawQuery("select * from MY_COLLECTION where MID = ?", new String[] { bookId6 });
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				readCount = cursor.getInt(cursor.getColumnIndex("READCOUNT"));
				readPartName = cursor.getString(cursor.getColumnIndex("READPART"));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Opens the part after the current one. If the current part was not charged, it moves to the
	 * index from findPartIndex at the first page (-2), or to EndPageActivity when that index
	 * equals the list size. If it was charged (iscomplete "0"), isLoaded is set when selectedPart
	 * is unbought and PartListUtils supplies the next part, opened at the current position. On the
	 * last part, or with no part list, local reads get a toast and other reads end at
	 * EndPageActivity, unless the last part was charged.
	 */
	private void readNextPart() {
		if (ApiUrls.PART_INFO_LIST != null && ApiUrls.PART_INFO_LIST.size() > 0) {
			if (TextUtils.isEmpty(currentPartNumber)) {
				Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
				return;
			}
			PartInfoBean lastPartInfo = PartListUtils.getEndPart(ApiUrls.PART_INFO_LIST);
			if (!currentPartNumber.equals(lastPartInfo.getPartnumber())) {
				if (comicReadInfo == null || !TextUtils.equals(comicReadInfo.iscomplete, "0")) {
					final int nextIndex = findPartIndex(currentPartNumber, 1);
					if (nextIndex >= 0 && nextIndex < ApiUrls.PART_INFO_LIST.size()) {
						readPart(ApiUrls.PART_INFO_LIST.get(nextIndex), -2);
					} else if (nextIndex == ApiUrls.PART_INFO_LIST.size()) {
						// The end page receives the big book id, author, subject and bean, and
						// this reader finishes.
						Intent endPage = new Intent(this, EndPageActivity.class);
						endPage.putExtra("DATA", bigBookId);
						endPage.putExtra("AUTHOR", authorName2);
						endPage.putExtra("SUBJECT_NAME", subjectName);
						endPage.putExtra("bigBookBean", bigBook);
						startActivity(endPage);
						finish();
					}
				}
				else {
					if(selectedPart != null && !TextUtils.equals("1", selectedPart.buy)){
						isLoaded = true;
					} else {
						isLoaded = false;
					}
					final PartInfoBean nextPart = PartListUtils.getNextPart(ApiUrls.PART_INFO_LIST, currentPartNumber);
					readPart(nextPart, pagerPosition);
				}
			}
			else {
				if(TextUtils.equals(readMode2, "localRead")) {
					Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (comicReadInfo == null || !TextUtils.equals(comicReadInfo.iscomplete, "0")) {
						Intent endPage = new Intent(this, EndPageActivity.class);
						endPage.putExtra("DATA", bigBookId);
						endPage.putExtra("AUTHOR", authorName2);
						endPage.putExtra("SUBJECT_NAME", subjectName);
						endPage.putExtra("bigBookBean", bigBook);
						startActivity(endPage);
						finish();
					}
					else {
						if(selectedPart != null && !TextUtils.equals("1", selectedPart.buy)){
							isLoaded = true;
						}else{
							isLoaded = false;
						}
						final PartInfoBean nextPart = PartListUtils.getNextPart(ApiUrls.PART_INFO_LIST, currentPartNumber);
						readPart(nextPart, pagerPosition);
					}
				}
			}
		}
		else {
			if(TextUtils.equals(readMode2, "localRead")) {
				Toast.makeText(this, R.string.read_part_null, Toast.LENGTH_SHORT).show();
			}
			else
			{
				Intent endPage = new Intent(this, EndPageActivity.class);
				endPage.putExtra("DATA", bigBookId);
				endPage.putExtra("AUTHOR", authorName2);
				endPage.putExtra("SUBJECT_NAME", subjectName);
				endPage.putExtra("bigBookBean", bigBook);
				startActivity(endPage);
				finish();
			}
		}
	}

	/**
	 * Opens a part after the purchase checks. A part without a local copy needs the network. A
	 * priced part, when neither the book nor the part is on limited free offer, first needs the
	 * account: without a user id login starts (request 5), otherwise the profile is requested, and
	 * both stop here. With UserStateUtil.isUnlockRequired false the part opens directly; otherwise
	 * an unbought month-ticket part, or an unbought part for a non-monthly user, opens the
	 * purchase activity (request 2). Everything else reaches switchToPart.
	 */
	private void readPart(PartInfoBean partInfo, int pageNumber) {
		if (partInfo != null) {
			openMiGuReader(basePath, partInfo.sourceparturl, comicName, partInfo.getName());
			LogUtils2.debug("reader_debug", "partName============="+partInfo.getName());
			selectedPart = partInfo;
			currentPart = selectedPart;
			if (!isBookInDb(bookId6, partInfo.getPart_id(), dbHelper5)) {
				if (!CommonUtils.isNetworkAvailable(this)) {
					Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
					return;
				}
				// 不免费，且不是限免
				if (!TextUtils.isEmpty(partInfo.currentprice) && !TextUtils.equals(bookFreeFlag,"1") && !TextUtils.equals(partInfo.islimited, "1")) {
					// 章节收费
					if (userAccount == null) {
						if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
							Intent intent = new Intent(this, LoginActivity.class);
							startActivityForResult(intent, 5);
							return;
						}
						requestUserProfile(ApiUrls.CURRENT_USER.uid);
						return;
					} 
					if(!UserStateUtil.isUnlockRequired(this, bigBookId)){
						switchToPart(partInfo,pageNumber);
						return;
					}
					// When isKqvipddListed returns true and bookLevel is not "9", an unbought
					// month-ticket part still opens without the purchase activity.
					if (TextUtils.equals(partInfo.monthtype, "1")) {
						if ((TextUtils.isEmpty(partInfo.buy) || TextUtils.equals(partInfo.buy, "0"))
								&& (!ComicConfigUtils.isKqvipddListed(this) || TextUtils.equals(bookLevel, "9"))) {
							VipPartReadBean readBean = new VipPartReadBean(bookLevel, ApiUrls.PART_INFO_LIST, partInfo.getName(), null, partInfo.currentprice, userAccount.usingdeposit, userAccount.usingpresent,
									bookId6, partInfo.getPart_id(), buyType, monthType, partInfo.sourceprice, false, null, bigBookId, comicName);
							readBean.chargetype = chargeType;
							BuyPartDialogActivity.start2(this, readBean, 2);
							return;
						}
					} else if (TextUtils.equals(userAccount.ismonthly, "0") && TextUtils.equals(partInfo.buy, "0") && !ComicConfigUtils.isKqvipddListed(this)) {
						// 未包月且未购买本章节时弹出购买框
						VipPartReadBean readBean = new VipPartReadBean(bookLevel, ApiUrls.PART_INFO_LIST, partInfo.getName(), null, partInfo.currentprice, userAccount.usingdeposit,
								userAccount.usingpresent, bookId6, partInfo.getPart_id(), buyType, monthType, partInfo.sourceprice, true,
								null, bigBookId, comicName);
						readBean.chargetype = chargeType;
						BuyPartDialogActivity.start2(this, readBean, 2);
						return;
					}
				}
			}
			switchToPart(partInfo,pageNumber);
		}
	}
	
	/**
	 * Records the new part and reloads. The collection row gets part id, name, time and number;
	 * partversion and sourceparturl are added to the same values afterwards, so only the history
	 * row receives them. Integer.parseInt throws on a non-numeric part id. The menu flag is
	 * flipped, the overlay removed and the corner restored, then pagerPosition takes the requested
	 * start page and IS_ENABLED_FLAG is set before the pages load.
	 */
	private void switchToPart(PartInfoBean partInfo, int pageNumber){ 
		ContentValues values3 = new ContentValues();
		values3.put("cid", Integer.parseInt(partInfo.getPart_id()));
		values3.put("cname", partInfo.getName());
		values3.put("readtime", CommonUtils.formatDate(new Date()));
		values3.put("cnum", partInfo.getPartnumber());
		dbHelper5.updateRow("MY_COLLECTION", values3, "mid=?",
				new String[] { bookId6 });
		values3.put("partversion", partVersion);
		values3.put("sourceparturl", partInfo.getSourceparturl());
		dbHelper5.updateRow(chapterTable, values3, "mid=?", new String[] { bookId6 });
		currentPartNumber = partInfo.getPartnumber();
		partTitle = partInfo.getName();
		
		partName = partInfo.getName();
		sourceUrl = partInfo.getMsourceparturl();
		sourcePartUrl = partInfo.getSourceparturl();
		danmuOpen = !danmuOpen;
		rootLayout.removeView(overlayView);
		updateDanmuState();
		if (getBooleanPref("showRightCorner", true)) {
			rightCornerLayout.setVisibility(View.VISIBLE);
		}
		else {
			rightCornerLayout.setVisibility(View.GONE);
		}
		
		pagerPosition = pageNumber;
		ApiUrls.IS_ENABLED_FLAG = true;
		
		sourcePartUrl = partInfo.getSourceparturl();
		loadPartPages(bookId6, partInfo.getPart_id(), partInfo.monthtype, partInfo.currentprice, "0");
	}

    // ---- last read part, opening and starting parts, pause/stop/destroy, configuration, sharing, DIY, brightness ----

    private void openLastRead() {
        // Opens the part before the current one at its last page (-1). With no part list, or on
        // the first part, a toast says there is none; an empty currentPartNumber does nothing.
        if (ApiUrls.PART_INFO_LIST == null || ApiUrls.PART_INFO_LIST.size() <= 0) {
            Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(currentPartNumber)) {
            PartInfoBean startPart = PartListUtils.getStartPart(ApiUrls.PART_INFO_LIST);
            if (currentPartNumber.equals(startPart.getPartnumber())) {
                Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
            } else {
                int lastIndex = findPartIndex(currentPartNumber, 0);
                if (lastIndex != -1) {
                    try {
                        if (lastIndex < ApiUrls.PART_INFO_LIST.size()) {
                            openPartIfAllowed(ApiUrls.PART_INFO_LIST.get(lastIndex), -1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Applies the same checks as readPart to a part opened backwards, with one difference: here
     * the part opens at once when UserStateUtil.isUnlockRequired returns true, whereas readPart
     * opens it directly when that check is false.
     */
    private void openPartIfAllowed(PartInfoBean partBean, int pagePos) {
        if (partBean != null) {
            openMiGuReader(basePath, partBean.sourceparturl, comicName, partBean.getName());
            selectedPart = partBean;
            currentPart = selectedPart;

            if (!isBookInDb(bookId6, partBean.getPart_id(), dbHelper5)) {
                if (!NetUtils.isNetworkAvailable(ComicPortraitViewActivity.this)) {
                    Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                if ((!TextUtils.isEmpty(partBean.currentprice))
                        && !TextUtils.equals(bookFreeFlag, "1")
                        && !TextUtils.equals(partBean.islimited, "1")) {
                    if (userAccount == null) {
                        if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                            startActivityForResult(new Intent(ComicPortraitViewActivity.this, LoginActivity.class), 5);
                            return;
                        }
                        requestUserProfile(ApiUrls.CURRENT_USER.uid);
                        return;
                    }
                    if (UserStateUtil.isUnlockRequired(this, bigBookId)) {
                        startReadingPart(partBean, pagePos);
                        return;
                    }
                    if (TextUtils.equals(partBean.monthtype, "1")) {
                        if ((TextUtils.isEmpty(partBean.buy) || TextUtils.equals(partBean.buy, "0"))
                                && (!ComicConfigUtils.isKqvipddListed(this) || TextUtils.equals(bookLevel, "9"))) {
                            VipPartReadBean vipPartBean = new VipPartReadBean(bookLevel, ApiUrls.PART_INFO_LIST,
                                    partBean.getName(), null, partBean.currentprice, userAccount.usingdeposit,
                                    userAccount.usingpresent, bookId6, partBean.getPart_id(), buyType,
                                    monthType, partBean.sourceprice, false, null, bigBookId, comicName);
                            vipPartBean.chargetype = chargeType;
                            BuyPartDialogActivity.start2(ComicPortraitViewActivity.this, vipPartBean, 2);
                            return;
                        }
                    } else if (TextUtils.equals(userAccount.ismonthly, "0") && TextUtils.equals(partBean.buy, "0")
                            && !ComicConfigUtils.isKqvipddListed(this)) {
                        VipPartReadBean vipPartBean = new VipPartReadBean(bookLevel, ApiUrls.PART_INFO_LIST,
                                partBean.getName(), null, partBean.currentprice, userAccount.usingdeposit,
                                userAccount.usingpresent, bookId6, partBean.getPart_id(), buyType,
                                monthType, partBean.sourceprice, true, null, bigBookId, comicName);
                        vipPartBean.chargetype = chargeType;
                        BuyPartDialogActivity.start2(ComicPortraitViewActivity.this, vipPartBean, 2);
                        return;
                    }
                }
            }
            startReadingPart(partBean, pagePos);
        }
    }

    /**
     * Like switchToPart, but the part number is stored as an int parsed with Integer.parseInt, and
     * the overlay and corner are touched only when the menu was built. The history row again
     * receives partversion and sourceparturl that the collection row does not.
     */
    private void startReadingPart(PartInfoBean bean, int position) {
        ContentValues cv = new ContentValues();
        cv.put("cid", Integer.parseInt(bean.getPart_id()));
        cv.put("cname", bean.getName());
        cv.put("readtime", NetUtils.formatDate(new Date()));
        cv.put("cnum", Integer.parseInt(bean.getPartnumber()));
        dbHelper5.updateRow("MY_COLLECTION", cv, "mid=?", new String[]{
                bookId6});
        cv.put("partversion", partVersion);
        cv.put("sourceparturl", bean.getSourceparturl());
        dbHelper5.updateRow(chapterTable, cv, "mid=?", new String[]{
                bookId6});

        currentPartNumber = bean.getPartnumber();
        partTitle = bean.getName();
        partName = bean.getName();
        sourceUrl = bean.getMsourceparturl();
        sourcePartUrl = bean.getSourceparturl();
        danmuOpen = !danmuOpen;
        if (overlayView != null) {
            rootLayout.removeView(overlayView);
            if (getBooleanPref("showRightCorner", true)) {
                rightCornerLayout.setVisibility(View.VISIBLE);
            } else {
                rightCornerLayout.setVisibility(View.GONE);
            }
        }
        updateDanmuState();
        pagerPosition = position;
        ApiUrls.IS_ENABLED_FLAG = true;
        sourcePartUrl = bean.getSourceparturl(); // 修改下阅读的sourceparturl
        loadPartPages(bookId6, bean.getPart_id(), bean.monthtype, bean.currentprice, "0");
    }

    /**=================列表左滑右滑====================**/

    private int findPartIndex(String partNumber, int dir) {
        // Binary search for a part number in the shared part list, which may be sorted ascending
        // or descending; the direction comes from the first and last entries. dir 0 returns the
        // previous part's index, any other value the next, so the result can be -1 or the list
        // size at the ends. -1 also means one or fewer parts, no match, or an exception. Example:
        // list 10,9,...,1, part "7", dir 1 probes 6, 9 and 8, finds 7 at index 3 and returns 2,
        // part 8.
        try {
            if (ApiUrls.PART_INFO_LIST.size() <= 1) return -1;
            int hi = ApiUrls.PART_INFO_LIST.size() - 1, lo = 0;
            String loN = ApiUrls.PART_INFO_LIST.get(0).getPartnumber();
            String hiN = ApiUrls.PART_INFO_LIST.get(hi).getPartnumber();
            boolean desc = NumberUtils.parseNumber(loN) > NumberUtils.parseNumber(hiN);
            while (lo <= hi) {
                int mid = (lo + hi) / 2;
                String midN = ApiUrls.PART_INFO_LIST.get(mid).getPartnumber();
                // A match is an exact string match; the ordering steps compare the values from
                // NumberUtils.parseNumber.
                if (partNumber.equals(midN)) {
                    if (dir == 0) {
                        return desc ? mid + 1 : mid - 1;
                    } else {
                        return desc ? mid - 1 : mid + 1;
                    }
                } else if (NumberUtils.parseNumber(partNumber) > NumberUtils.parseNumber(midN)) {
                    if (desc) {
                        hi = mid - 1;
                    } else {
                        lo = mid + 1;
                    }
                } else {
                    if (desc) {
                        lo = mid + 1;
                    } else {
                        hi = mid - 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Saves a pending tip flag, unregisters the battery receiver while ignoring the error a
     * repeated unregister raises, and stops following system brightness until onResume registers
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (tipShown) {
            PrefsUtils.putValue(this, "isTip", "tip", true);
        }
        try {
            if (batteryReceiver != null) unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }
        unregisterObserver();

    }

    /**
     * Dismisses the dialogs, detaches listeners and views from the pager and list, unregisters
     * from EventBus to match the register in onCreate, then releases the danmaku view, the
     * remaining views and the brightness observer before calling super.
     */
    @Override
    public void onDestroy() {
        DialogUtils.dismissDialog(commonDialog);
        DialogUtils.dismissDialog(collectionDialog);
        DialogUtils.dismissDialog(dialog);
        if (danmakuContainer != null) danmakuContainer.setOnClickListener(null);
        if (bottomTextView != null) bottomTextView.setOnClickListener(null);
        if (pager != null) {
            pager.setOnTouchListener(null);
            pager.setOnClickListener(null);
            pager.addOnPageChangeListener(null);
            pager.removeAllViewsInLayout();
            pager.invalidate();
        }
        if (portListView != null) {
            portListView.removeHeaderView(headerView);
            portListView.removeFooterView(footerView);
            portListView.setOnTouch(null);
            portListView.recylceDetector();
            portListView.setOnTouchListener(null);
            portListView.removeAllViewsInLayout();
            portListView.invalidate();
        }
        EventBus.getDefault().unregister(this);
        releaseDanmakuViews();
        releaseViews();
        unregisterObserver();
        super.onDestroy();
    }

    /**
     * Hides the loading WebView, dismisses the popup and calls j() on the danmaku view before
     * dropping it; errors are ignored.
     */
    private void releaseDanmakuViews() {
        try {
            hideWebView();
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            if (danmakuView != null) {
                danmakuView.j();
                danmakuView = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * 释放view层级
     */
    private void releaseViews() {
        // Drops pending handler messages, the adapter, the pager and the root's children, and
        // empties pageList. All steps share one try, so an exception in an early step skips the
        // later ones.
        try {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            if (pagerAdapter != null) {
                pagerAdapter = null;
            }
            if (pager != null) {
                pager.setOnPageChangeListener(null);
                pager.setAdapter(null);
                pager.removeAllViewsInLayout();
                pager = null;
            }
            if (rootLayout != null) {
                rootLayout.removeAllViewsInLayout();
                rootLayout.invalidate();
            }
            if (brightnessText != null) {
                brightnessText.setOnClickListener(null);
            }
            if (pageList != null) {
                pageList.clear();
            }
            if (bookData != null) {
                bookData.notifyDataSetChanged();
            }
            if (adLayout != null) {
                adLayout.setOnClickListener(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销观察者
     */
    public void unregisterObserver() {
        // Called from both onPause and onDestroy; any error from the resolver is ignored.
        try {
            if (brightnessObserver != null) {
                getContentResolver().unregisterContentObserver(brightnessObserver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Saves the ad state, cancels and drops the ad timer, then stores the reading position in the
     * history row for this book and part. -1 and -2 are stored as 0; a position past the list
     * stores "123" as the page url, and an empty list stores "". READPART and READCOUNT go to the
     * collection row only when authorName is non-empty.
     */
    @Override
    protected void onStop() {
        if (bannerBean != null) {
            saveBannerState();
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        super.onStop();

        String pageurl = "";
        if (pagerPosition == -1 || pagerPosition == -2) {
            pagerPosition = 0;
        }

        if (pageList != null && !pageList.isEmpty()) {
            if (pagerPosition >= pageList.size()) {
                pageurl = "123";
            } else {
                if (pagerPosition == -1 || pagerPosition == -2) {
                    pagerPosition = 0;
                }
                pageurl = pageList.get(pagerPosition).imgurl;
            }
        }

        ContentValues cv = new ContentValues();
        cv.put("clickpid", pagerPosition);
        cv.put("pageurl", pageurl);
        cv.put("partversion", partVersion);
        cv.put("sourceparturl", sourcePartUrl);
        dbHelper5.updateRow(chapterTable, cv, "mid=? and cid=?",
                new String[]{bookId6, partId});

        if (!TextUtils.isEmpty(authorName)) {
            ContentValues temcv = new ContentValues();
            temcv.put("READPART", authorName);
            temcv.put("READCOUNT", readCount);
            dbHelper5.updateRow("MY_COLLECTION", temcv, "mid=?", new String[]{
                    bookId6});
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Opens or closes the read menu by flipping danmuOpen. Opening sets the large send button and
     * builds or re-adds the menu; closing sets IS_ENABLED_FLAG so the seek bar stops reacting,
     * hides and removes the overlay, restores the corner and resets the send button. The ad bar is
     * updated either way.
     */
    public void changPopState(View view) {
        danmuOpen = !danmuOpen;
        if (danmuOpen) {
            if (danmuSupported) {
                setDanmuSendStyle(DANMU_ON, R.drawable.dan_open1);
            } else {
                setDanmuSendStyle(DANMU_ON, R.drawable.dan_close);
            }
            initReadMenu();
        } else {

            if (danmuSupported) {
                setDanmuSendStyle(0, R.drawable.dan_open0);
            } else {
                danmakuContainer.setVisibility(View.GONE);
            }

            ApiUrls.IS_ENABLED_FLAG = true;

            if (overlayView != null) {
                overlayView.setVisibility(View.GONE);
                if (getBooleanPref("showRightCorner", true)) {
                    rightCornerLayout.setVisibility(View.VISIBLE);
                } else {
                    rightCornerLayout.setVisibility(View.GONE);
                }
                rootLayout.removeView(overlayView);
            }
            updateDanmuState();
        }
        updateBottomLayout();
    }

    /**
     * Maps the two flags to the send button: menu flag set with danmaku on gives the large
     * dan_open1, flag set with danmaku off the large dan_close, flag clear with danmaku on the
     * small dan_open0, and flag clear with danmaku off hides the button.
     */
    private void updateDanmuState() {
        if (danmuOpen) {
            if (danmuSupported) {
                setDanmuSendStyle(DANMU_ON, R.drawable.dan_open1);
            } else {
                setDanmuSendStyle(DANMU_ON, R.drawable.dan_close);
            }
        } else {
            if (danmuSupported) {
                setDanmuSendStyle(0, R.drawable.dan_open0);
            } else {
                danmakuContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A menu that was never built keeps the ad bar hidden, and once UiHandler nulls adLayout after
     * 30 minutes this method does nothing.
     */
    public void updateBottomLayout() {
        if (adLayout != null) {
            // The ad bar is shown only when an overlay exists and is hidden.
            if (overlayView == null || overlayView.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
            } else {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the share data and opens the share screen, ignoring taps within 1500 ms of the last.
     * Title and url come from "bookshare" in comicShareCP.txt under the download folder. Each name
     * in its "parameters" list adds a query pair and the last "&" is dropped: with "bookid" and
     * "partid", book "12" and free part "345", the url gets "?bookid=12&partid=345". With no
     * parameters the url gets "?bigBookId=" and the big book id.
     */
    public void shareBook() {
        // 防双击
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - lastClickTime) < 1500) {
            return;
        }
        lastClickTime = currentTimeMillis;
        String shareConfigStr = NetUtils.readFileText(PrefsUtils.getString(this, "DownloadPath", "path", "") + "/change/comicShareCP.txt");
        String bookShareInfo = NetUtils.getJsonValue(shareConfigStr, "bookshare");

        String shareTree = NetUtils.getJsonValue(bookShareInfo, "sharetitle");
        String shareUrl1 = NetUtils.getJsonValue(bookShareInfo, "shareurl");

        String shareBrief = bigBookBrief;
        String parameters = NetUtils.getJsonValue(bookShareInfo, "parameters");
        if (!TextUtils.isEmpty(parameters)) {
            List<String> paraList = JsonUtils2.fromJson(parameters, new TypeToken<List<String>>() {
            }.getType());
            if (paraList != null && paraList.size() > 0) {
                StringBuffer result = new StringBuffer();
                if (paraList.contains("bigbookid"))
                    result.append("bigbookid=").append(bigBookId).append("&");
                if (paraList.contains("bookid"))
                    result.append("bookid=").append(bookId6).append("&");

                // A free part (no month type and no price) shares its own id; otherwise
                // firstPartId is shared, defaulting to the last entry of the part list, and the
                // current part's type and price are refreshed first.
                if (paraList.contains("partid")) {
                    if (TextUtils.isEmpty(firstPartId) &&
                            ApiUrls.PART_INFO_LIST != null && ApiUrls.PART_INFO_LIST.size() > 0) {
                        firstPartId = ApiUrls.PART_INFO_LIST.get(ApiUrls.PART_INFO_LIST.size() - 1).getPart_id();
                        PartInfoBean freePart = PartListUtils.findPartById(ApiUrls.PART_INFO_LIST, partId);
                        if (freePart != null) {
                            monthType = freePart.monthtype;
                            partPrice = freePart.currentprice;
                        }
                    }
                    boolean isFreePart = TextUtils.isEmpty(monthType) && TextUtils.isEmpty(partPrice);
                    if (isFreePart) {
                        result.append("partid=").append(partId).append("&");
                    } else {
                        result.append("partid=").append(firstPartId).append("&");
                    }
                }
                // deleteCharAt drops the "&" after the last pair.
                shareUrl1 += ("?" + result.deleteCharAt(result.length() - 1).toString());
            } else {
                shareUrl1 += "?" + "bigBookId=" + bigBookId;
            }
        } else {
            shareUrl1 += "?" + "bigBookId=" + bigBookId;
        }

        String defaultTitle = String.format(getResources().getString(R.string.sharecomicsbookChart_title), comicName);

        // A configured title gets the book name put into its empty 《》 pair; without one the
        // localized default title is used.
        shareTree = !TextUtils.isEmpty(shareTree) ? fillBookName(shareTree, comicName) : defaultTitle;

        Intent intent = new Intent(this, ShareDialogNewActivity.class);
        intent.putExtra("shareCallNick", "");
        intent.putExtra("shareIconUrl", coverUrl);
        intent.putExtra("shareTitle", shareTree);
        intent.putExtra("shareContent", shareBrief);
        intent.putExtra("shareUrl", shareUrl1);
        intent.putExtra("event", "share_comic");
        intent.putExtra("eventName", getString(R.string.shareWay_manhua));
        startActivity(intent);
    }

    /**
     * Replaces every empty 《》 pair with the name inside those brackets: "Read 《》 now" with "Alpha"
     * gives "Read 《Alpha》 now". An empty template gives null, and an empty name returns the
     * template unchanged.
     */
    public String fillBookName(String shareTree, String name) {
        String titleString = shareTree;
        if (TextUtils.isEmpty(shareTree)) {
            titleString = null;
        } else if (!TextUtils.isEmpty(name)) {
            titleString = shareTree.replace("《》", "《" + name + "》");
        }
        return titleString;
    }

    /**
     * Loads the current page image and, once it arrives, saves it as share.jpg, stores the share
     * preferences and opens DiyActivity with the page message and referer. Taps within 1500 ms,
     * and positions of -1, -2 or past the list, are ignored. In the "left" habit the referer comes
     * from the mirrored index size - (pagerPosition + 1). Nothing opens if the activity is
     * finishing when the image arrives.
     */
    private void shareCurrentPage() {
        boolean fileType = false;
        // 防双击
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - lastClickTime) < 1500) {
            return;
        }
        lastClickTime = currentTimeMillis;
        // The bitmap is written here in external storage before DiyActivity opens with its file
        // url.
        final String sharePath = Environment.getExternalStorageDirectory() + "/manhuadao/share.jpg";
        if (pageList != null && !pageList.isEmpty() && pagerPosition != -1 && pagerPosition != -2 && pagerPosition < pageList.size()) {
            if ("1".equals(pageList.get(pagerPosition).isCompressedFile)) {
                fileType = true;
            }
            // The page's isCompressedFile value "1" is passed as the last argument, so the loader
            // takes the compressed-file route.
            ImageLoaderUtil.loadImage(imageLoader, pageList.get(pagerPosition).imgurl, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (!ComicPortraitViewActivity.this.isFinishing()) {
                        String shareBitmapPath = NetUtils.saveBitmap(bitmap, sharePath, 10);
                        putStringPref("sharepicurl", shareBitmapPath);
                        putStringPref("sharerenrenpicurl", pageList.get(pagerPosition).imgurl);
                        putStringPref("sharecontent", String.format(getResources().getString(R.string.sharecomicsbook), comicName));
                        String traffic = getStringPref("lhhabit", "");
                        if (traffic.equals("left") || "left" == getStringPref("lhhabit", "")) {
                            int index = pageList.size();
                            final String leftshareUrl = pageList.get(index - (pagerPosition + 1)).referer;
                            Intent intent1 = new Intent(ComicPortraitViewActivity.this, DiyActivity.class);
                            intent1.putExtra("from", "ComicPortraitViewActivity");
                            intent1.putExtra("msg", String.format(getString(R.string.read_saveimg), comicName, partTitle, pagerPosition + 1 + ""));
                            intent1.putExtra("picurl", "file://" + shareBitmapPath);
                            intent1.putExtra("picReferer", leftshareUrl);
                            startActivity(intent1);
                        } else {
                            final String rightshareUrl = pageList.get(pagerPosition).referer;
                            Intent intent2 = new Intent(ComicPortraitViewActivity.this, DiyActivity.class);
                            intent2.putExtra("from", "ComicPortraitViewActivity");
                            intent2.putExtra("msg", String.format(getString(R.string.read_saveimg), comicName, partTitle, pagerPosition + 1 + ""));
                            intent2.putExtra("picurl", "file://" + shareBitmapPath);
                            intent2.putExtra("picReferer", rightshareUrl);
                            startActivity(intent2);
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }

                public void onLoadingEventLog(String message) {
                    CrashHandler.saveErrorLog(ComicPortraitViewActivity.this, "图片文件找不到错误", "3", message, bookId6, comicName,
                            partId, "" + pagerPosition);
                }
            }, pageList.get(pagerPosition).referer, getApplicationContext(), fileType);
        }
    }

    /**
     * Creates the pre-download confirmation once and reuses it; its confirm button runs
     * ClickHandler.
     */
    private void showPrestDialog() {
        if (commonDialog == null) {
            commonDialog = new MyDialog(this, getString(R.string.prest_read), getString(R.string.prest_read_message), new ClickHandler());
        }
        commonDialog.show();
    }

    /**
     * The window takes the value over 255, so 128 gives about 0.50 and the minimum of 10 about
     * 0.04. The value is stored as "lightprogress" only while brightness is not following the
     * system, so system-driven changes do not overwrite the manual level.
     */
    public void setScreenBrightness(int nowBrightnessValue, boolean check) {
        // 强制或取值为 0 时使用最低亮度 10，但保存的仍是传入的值
        int appliedValue = !check && nowBrightnessValue != 0 ? nowBrightnessValue : 10;
        if (!checkBrightness) {
            putStringPref("lightprogress", String.valueOf(nowBrightnessValue));
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = appliedValue / 255.0F;
        getWindow().setAttributes(lp);
    }

    // ---- read menu and its click handlers ----
    //seekBar监听

    /**
     * 初始化阅读菜单
     */
    private void initReadMenu() {
        // Shows the read menu, building it on first use. Each time, the title, indicator and seek
        // bar are refreshed: max STATE_C, progress pagerPosition + 1, then the listener.
        // IS_ENABLED_FLAG is cleared only after the progress is set, so setProgress does not move
        // the page. The menu is aligned to the bottom and the corner layout is hidden while it
        // shows.
        rootLayout.removeView(overlayView);//移除已添加的菜单，避免重复添加
        if (overlayView == null) {
            rootLayout.removeView(overlayView);
            if (getBooleanPref("showRightCorner", true)) {
                rightCornerLayout.setVisibility(View.VISIBLE);
            } else {
                rightCornerLayout.setVisibility(View.GONE);
            }
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            overlayView = inflater.inflate(R.layout.readmenu_porbottom, null);
            headLayout = (RelativeLayout) overlayView.findViewById(R.id.headlayout);
            headLayout.setBackgroundColor(Color.argb(205, 0, 0, 0));
            progressSeekBar = (SeekBar) overlayView.findViewById(R.id.seekBar);
            // 投诉
            ImageView read_feedback = (ImageView) overlayView.findViewById(R.id.read_feedback);
            read_feedback.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ComicPortraitViewActivity.this, FeedBackActivity.class);
                    intent.putExtra("from", "read");
                    intent.putExtra("bookid", bookId6);
                    intent.putExtra("bookname", comicName);
                    intent.putExtra("partnum", partName);
                    startActivity(intent);
                }
            });
            //上一话
            TextView last_part = (TextView) overlayView.findViewById(R.id.last_part);
            last_part.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 2 is DANMU_ALT, the previous part; the next-part button below uses 1,
                    // DANMU_ON.
                    danmuOffset = 2;
                    handleTurnPage(danmuOffset);
                }
            });
            //下一话
            TextView next_part = (TextView) overlayView.findViewById(R.id.next_part);
            next_part.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    danmuOffset = 1;
                    handleTurnPage(danmuOffset);
                }
            });
            //预读
            ImageView yudu = (ImageView) overlayView.findViewById(R.id.yudu);
            yudu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finds the last index whose id equals partId; checkPartsExist then decides
                    // between the everything-saved toast and the pre-download dialog.
                    int PartIndex = -1;
                    for (int i = 0; i < ApiUrls.PART_INFO_LIST.size(); i++) {
                        if (partId.equals(ApiUrls.PART_INFO_LIST.get(i).getPart_id())) {
                            PartIndex = i;
                        }
                    }
                    if (PartIndex >= 0 && PartIndex <= ApiUrls.PART_INFO_LIST.size() - 1) {
                        boolean isPrested = dbHelper5.checkPartsExist(ApiUrls.PART_INFO_LIST, bookId6, PartIndex);
                        if (isPrested) {
                            showTopToast(getString(R.string.prested_read_all));
                        } else {
                            showPrestDialog();
                        }
                    } else {
                        showTopToast(getString(R.string.empty_prest_read));
                    }
                }
            });
            //章节
            View indexlayout = overlayView.findViewById(R.id.indexlayout);
            indexlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent1 = new Intent(ComicPortraitViewActivity.this, ComicChapterListActivity.class);
                    intent1.putExtra("TAG", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    intent1.putExtra("bigBookId", bigBookId);
                    intent1.putExtra("DATA", bigBook);
                    // Request 1 lands in onActivityResult, which requests the profile again; a
                    // chosen chapter arrives separately as an EventMessage.
                    startActivityForResult(intent1, 1);
                    overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
                }
            });
            //下载
            RelativeLayout downloadlayout = (RelativeLayout) overlayView.findViewById(R.id.downloadlayout);
            downloadlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isNetAvailable = CommonUtils.isNetworkAvailable(ComicPortraitViewActivity.this);
                    if (!isNetAvailable) {
                        Toast.makeText(ComicPortraitViewActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    } else {
                        SourceBean sourceBean = new SourceBean();
                        sourceBean.book_id = bookId6;
                        sourceBean.updatemessage = updateCName;
                        Intent intent = new Intent(ComicPortraitViewActivity.this, DownloadComicActivity.class);
                        intent.putExtra("bigBookBean", bigBook);
                        intent.putExtra("sourceBean", sourceBean);
                        intent.putExtra("userAccountBean", userAccount);
                        intent.putExtra("chargetype", chargeType);
                        intent.putExtra("partid", partId);
                        intent.putExtra("bigbook_id", bigBookId);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
                    }
                }
            });

            //横屏
            landscapeLayout = (RelativeLayout) overlayView.findViewById(R.id.landscapelayout);
            // Switches to the landscape reader: stores the orientation, re-saves the read mode
            // (defaulting to "isList"), relaunches with extras that mirror the keys
            // parseIntentExtras reads for the current page source, and finishes this activity.
            landscapeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换到横屏
                    putStringPref("orientation", "landscape");
                    putStringPref("readmodle", getStringPref("readmodle", "isList"));
                    // 判断是否是本地阅读
                    if (TextUtils.equals(readMode2, "compresspages")) {
                        Intent intent = new Intent(ComicPortraitViewActivity.this, ComicLandscapeViewActivity.class);
                        Bundle bundle = new Bundle();
                        intent.putExtra("fristPartId", firstPartId);
                        bundle.putString("localRead", "compresspages");
                        bundle.putSerializable("pageurls", (Serializable) pageList);
                        bundle.putString("partnum", comicName);
                        bundle.putInt("localpageindex", pagerPosition);
                        bundle.putParcelable("bigBookBean", bigBook);
                        intent.putExtra("readImageQuality", currentChapterIndex);
                        intent.putExtra("chargetype", chargeType);
                        intent.putExtra("readinfo", bundle);
                        intent.putExtra("isOpenDanMu", danmuSupported);
                        intent.putExtra("partinfobean", (android.os.Parcelable) selectedPart);
                        startActivity(intent);
                        finish();
                    } else if (TextUtils.equals(readMode2, "localRead")) {
                        if (null != localFileList && !localFileList.isEmpty()) {
                            File file = new File(localFileList.get(0));
                            ArrayList<String> singleFileList = new ArrayList<String>();
                            singleFileList.addAll(localFileList);
                            // 初始化本地书籍信息
                            putStringPref("fristPartId", firstPartId);
                            // Opens the landscape reader for local files through
                            // openLocalBookReader with a copy of the path list; nothing happens
                            // when the list is empty.
                            openLocalBookReader(singleFileList, file, bigBook);
                            finish();
                        }
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("booklevel", bookLevel);
                        bundle.putString("buytype", buyType);
                        bundle.putString("monthtype", monthType);
                        bundle.putSerializable("userAccountBean", userAccount);
                        bundle.putString("msourceparturl", sourceUrl);
                        bundle.putString("partversion", partVersion);
                        bundle.putString("bigbookid", bigBookId);
                        bundle.putString("updatacname", updateCName);
                        bundle.putString("sourceparturl", sourcePartUrl);
                        bundle.putString("bookid", bookId6);
                        bundle.putString("partid", partId);
                        bundle.putString("bookname", comicName);
                        bundle.putString("partnum", partName);
                        bundle.putString("coverurl", coverUrl);
                        bundle.putString("partnumber", currentPartNumber);
                        bundle.putString("processtype", processType);
                        bundle.putInt("pagerPosition", pagerPosition);
                        bundle.putParcelable("bigBookBean", bigBook);
                        PrefsUtils.putValue(ComicPortraitViewActivity.this, "isTip", ApiUrls.READ_HINT_KEY, false);
                        Intent intent = new Intent();
                        intent.putExtra("readinfo", bundle);
                        intent.putExtra("fristPartId", firstPartId);
                        intent.putExtra("isOpenDanMu", danmuSupported);
                        intent.putExtra("partinfobean", (android.os.Parcelable) selectedPart);
                        intent.putExtra("readImageQuality", currentChapterIndex);
                        intent.putExtra("chargetype", chargeType);
                        intent.setClass(ComicPortraitViewActivity.this, ComicLandscapeViewActivity.class);
                        startActivity(intent);
                        finish();
                    }

                }
            });

            //分享
            ImageView read_share = (ImageView) overlayView.findViewById(R.id.read_share);
            read_share.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isNetAvailable = CommonUtils.isNetworkAvailable(ComicPortraitViewActivity.this);
                    if (!isNetAvailable) {
                        ToastUtil.showLongAtPosition(ComicPortraitViewActivity.this,
                                getString(R.string.detail_net_error),
                                ToastUtil.POSITION_CENTER, 0,
                                100);
                    } else {
                        shareBook();
                    }
                }
            });

            //设置
            RelativeLayout settinglayout = (RelativeLayout) overlayView.findViewById(R.id.settinglayout);
            settinglayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReadSetting();
                }
            });

            //帮助
            ImageView read_help = (ImageView) overlayView.findViewById(R.id.read_help);
            read_help.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes the menu like the other menu actions, then covers the screen with a
                    // guide image for list, right-to-left or left-to-right reading and the
                    // requested orientation; a tap removes it.
                    if (danmuView != null && danmuView.getVisibility() == View.VISIBLE) {
                        danmuView.setVisibility(View.GONE);
                    }
                    //弹幕状态判断
                    if (danmakuView != null && danmakuView.b()) {
                        danmakuView.i();
                    }

                    updateBottomLayout();

                    danmuOpen = !danmuOpen;
                    overlayView.setVisibility(View.GONE);
                    if (getBooleanPref("showRightCorner", true)) {
                        rightCornerLayout.setVisibility(View.VISIBLE);
                    } else {
                        rightCornerLayout.setVisibility(View.GONE);
                    }
                    rootLayout.removeView(overlayView);

                    //弹幕状态判断
                    updateDanmuState();

                    //帮助页面
                    final ImageView overlay = new ImageView(ComicPortraitViewActivity.this);
                    overlay.setLayoutParams(new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    if (isListMode) {
                        overlay.setBackgroundResource(R.drawable.listview);
                    } else if (isRightToLeft) {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            overlay.setBackgroundResource(R.drawable.leftview);
                        } else {
                            overlay.setBackgroundResource(R.drawable.lleftview);
                        }
                    } else {
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            overlay.setBackgroundResource(R.drawable.rightview);
                        } else {
                            overlay.setBackgroundResource(R.drawable.leftview);
                        }
                    }
                    rootLayout.addView(overlay);
                    overlay.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rootLayout.removeView(overlay);
                        }
                    });
                }
            });

            //亮度调节
            bottomBarLayout = (RelativeLayout) overlayView.findViewById(R.id.lightlayout);
            // Closes the menu and opens a bottom brightness dialog. The slider runs from 0 to 255
            // and starts at "lightprogress", 255 when unset and 30 when stored as 0; it is set
            // before its listener, so the start value changes nothing. The two labels are
            // highlighted from the follow-system and night preferences.
            bottomBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (danmuView != null && danmuView.getVisibility() == View.VISIBLE) {
                        danmuView.setVisibility(View.GONE);
                    }
                    //弹幕状态判断
                    if (danmakuView != null && danmakuView.b()) {
                        danmakuView.i();
                    }

                    updateBottomLayout();

                    danmuOpen = !danmuOpen;
                    overlayView.setVisibility(View.GONE);
                    rootLayout.removeView(overlayView);

                    //弹幕状态判断
                    updateDanmuState();

                    if (getBooleanPref("showRightCorner", true)) {
                        rightCornerLayout.setVisibility(View.VISIBLE);
                    } else {
                        rightCornerLayout.setVisibility(View.GONE);
                    }

                    final LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View viewLight = factory.inflate(R.layout.lightbar, null);
                    final Dialog dialog = new Dialog(ComicPortraitViewActivity.this, R.style.light_style);
                    dialog.addContentView(viewLight, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                    dialog.setCanceledOnTouchOutside(true);//点击dialog外部，取消dialog
                    WindowManager.LayoutParams params = dialog.getWindow().getAttributes();//获取dialog的布局
                    params.width = LayoutParams.MATCH_PARENT;
                    dialog.getWindow().setAttributes(params);
                    dialog.getWindow().setGravity(Gravity.BOTTOM);//与底部对齐
                    dialog.show();
                    final SeekBar seekbar = (SeekBar) viewLight.findViewById(R.id.dialog_seekbar);
                    final TextView lightText = (TextView) viewLight.findViewById(R.id.light);
                    final TextView nightText = (TextView) viewLight.findViewById(R.id.night);

                    // 是否勾选
                    if (checkBrightness && !getBooleanPref("isNightModel1712", false)) {
                        lightText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                        lightText.setTextColor(Color.parseColor("#e7370c"));
                    } else {
                        lightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                        lightText.setTextColor(Color.parseColor("#80ffffff"));
                    }
                    if (getBooleanPref("isNightModel1712", false)) {
                        nightText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                        nightText.setTextColor(Color.parseColor("#e7370c"));
                    } else {
                        nightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                        nightText.setTextColor(Color.parseColor("#80ffffff"));
                    }
                    lightText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Toggles following the system: when it is on and night mode is off,
                            // it is turned off and the slider value applied; otherwise it is
                            // turned on, night mode cleared, and the system value from
                            // BrightnessReader applied.
                            if (getBooleanPref("isCheck", true) && !getBooleanPref("isNightModel1712", false)) {
                                lightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                lightText.setTextColor(Color.parseColor("#80ffffff"));
                                checkBrightness = false;
                                putBooleanPref("isCheck", checkBrightness);
                                int currentbright = seekbar.getProgress();
                                setScreenBrightness(currentbright, false);
                            } else {
                                lightText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                                lightText.setTextColor(Color.parseColor("#e7370c"));
                                nightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                nightText.setTextColor(Color.parseColor("#80ffffff"));
                                checkBrightness = true;
                                putBooleanPref("isCheck", checkBrightness);
                                putBooleanPref("isNightModel1712", false);
                                BrightnessReader brightReader = BrightnessReader.getInstance(ComicPortraitViewActivity.this);
                                if (brightReader != null) {
                                    int lbrightness = brightReader.getBrightness();// 获取屏亮度
                                    setScreenBrightness(lbrightness, false);
                                }

                            }
                        }
                    });

                    nightText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Toggles night mode: turning it on passes true, which forces the
                            // minimum brightness of 10, and turning it off reapplies the slider
                            // value.
                            if (getBooleanPref("isNightModel1712", false)) {
                                nightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                nightText.setTextColor(Color.parseColor("#80ffffff"));
                                putBooleanPref("isNightModel1712", false);
                                setScreenBrightness(seekbar.getProgress(), false);
                            } else {
                                nightText.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                                nightText.setTextColor(Color.parseColor("#e7370c"));
                                lightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                                lightText.setTextColor(Color.parseColor("#80ffffff"));
                                putBooleanPref("isNightModel1712", true);
                                setScreenBrightness(seekbar.getProgress(), true);
                            }
                        }
                    });

                    seekbar.setMax(255);
                    RelativeLayout lightbarbg = (RelativeLayout) viewLight.findViewById(R.id.lightbarbg);
                    lightbarbg.setBackgroundColor(Color.argb(205, 0, 0, 0));
                    String lightprogress = getStringPref("lightprogress", "");
                    int progress = NumberUtils.parseInt(lightprogress, 255);
                    // 保存的亮度为0时，改用30
                    if (progress == 0) {
                        progress = 30;
                    }
                    seekbar.setProgress(progress);
                    seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        // Any slider change turns off following the system, and only a user move
                        // applies the brightness.
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            lightText.setBackgroundResource(R.drawable.shape_read_setting_bg);
                            lightText.setTextColor(Color.parseColor("#80ffffff"));
                            checkBrightness = false;
                            putBooleanPref("isCheck", false);

                            if (fromUser) {
                                setScreenBrightness(seekBar.getProgress(), false);
                            }
                        }
                    });

                }
            });

            //保存
            saveButton = (ImageView) overlayView.findViewById(R.id.save);
            // Shows the saved-page message, closes the menu and saves the current page image.
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (danmuView != null && danmuView.getVisibility() == View.VISIBLE) {
                        danmuView.setVisibility(View.GONE);
                    }
                    //弹幕状态判断
                    if (danmakuView != null && danmakuView.b()) {
                        danmakuView.i();
                    }

                    updateBottomLayout();

                    String msaveimg = String.format(getString(R.string.read_saveimg),
                            comicName, partTitle, String.valueOf(pagerPosition + 1));
                    Toast.makeText(ComicPortraitViewActivity.this, msaveimg,
                            Toast.LENGTH_SHORT).show();
                    danmuOpen = !danmuOpen;
                    overlayView.setVisibility(View.GONE);

                    if (getBooleanPref("showRightCorner", true)) {
                        rightCornerLayout.setVisibility(View.VISIBLE);
                    } else {
                        rightCornerLayout.setVisibility(View.GONE);
                    }

                    rootLayout.removeView(overlayView);
                    saveCurrentImage();
                }
            });

            //社区按钮
            circleButton = (ImageView) overlayView.findViewById(R.id.circle);
            // Hidden here; when shown and online, it opens the community section held in lastUrl,
            // and does nothing while that is empty.
            circleButton.setVisibility(View.GONE);
            circleButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    boolean isNetAvailable = CommonUtils.isNetworkAvailable(ComicPortraitViewActivity.this);
                    if (!isNetAvailable) {
                        ToastUtil.showLongAtPosition(ComicPortraitViewActivity.this, getString(R.string.detail_net_error),
                                ToastUtil.POSITION_CENTER, 0, 100);
                    } else {
                        if (!CommonUtils.isEmpty(lastUrl)) {
                            Intent intent = new Intent(ComicPortraitViewActivity.this, CommunityComicActivity.class);
                            intent.putExtra("communityid", "2");
                            intent.putExtra("communitysectionid", lastUrl);
                            intent.putExtra("title", comicName);
                            startActivity(intent);
                        }
                    }
                }
            });

            //版式（左右手模式切换）
            brightnessText = (TextView) overlayView.findViewById(R.id.left_model);
            if (isListMode) {
                brightnessText.setVisibility(View.GONE);
            }
            if (isRightToLeft) {
                brightnessText.setText(getString(R.string.right_hand_model));
            } else {
                brightnessText.setText(getString(R.string.left_hand_model));
            }
            // Switches page direction in place: isRightToLeft flips, pageList is reversed,
            // "lhhabit" is saved, the adapter refreshed and the pager moved to the item for the
            // same reading position. Switching to right to left at position 3 of 10 pages selects
            // item 6; switching back selects item 3.
            brightnessText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    updateBottomLayout();

                    danmuOpen = !danmuOpen;
                    overlayView.setVisibility(View.GONE);
                    if (getBooleanPref("showRightCorner", true)) {
                        rightCornerLayout.setVisibility(View.VISIBLE);
                    } else {
                        rightCornerLayout.setVisibility(View.GONE);
                    }
                    rootLayout.removeView(overlayView);

                    //弹幕状态判断
                    updateDanmuState();

                    final ImageView overlay1 = new ImageView(ComicPortraitViewActivity.this);
                    overlay1.setLayoutParams(new RelativeLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    if (isRightToLeft) {
                        isRightToLeft = false;
                        showCustomToast(getString(R.string.read_right), Gravity.TOP, 0, 50,
                                (int) getResources().getDimension(R.dimen.read_left_toast));
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            overlay1.setBackgroundResource(R.drawable.rightview);
                        } else {
                            overlay1.setBackgroundResource(R.drawable.leftview);
                        }
                        flipPageOrder();
                        putStringPref("lhhabit", "right");
                        brightnessText.setText(getString(R.string.left_hand_model));
                        pagerAdapter.setData(pageList);
                        pagerAdapter.notifyDataSetChanged();
                        pager.setCurrentItem(pagerPosition);
                    } else {
                        isRightToLeft = true;
                        showCustomToast(getString(R.string.read_left), Gravity.TOP, 0, 50,
                                (int) getResources().getDimension(R.dimen.read_left_toast));
                        reversePageOrder();
                        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                            overlay1.setBackgroundResource(R.drawable.leftview);
                        } else {
                            overlay1.setBackgroundResource(R.drawable.lleftview);
                        }
                        putStringPref("lhhabit", "left");
                        brightnessText.setText(getString(R.string.right_hand_model));
                        pagerAdapter.setData(pageList);
                        pagerAdapter.notifyDataSetChanged();
                        pager.setCurrentItem(pageList.size() - (pagerPosition + 1));
                    }
                    rootLayout.addView(overlay1);
                    overlay1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rootLayout.removeView(overlay1);
                        }
                    });

                }
            });

            Animation footerAnimation = AnimationUtils.loadAnimation(ComicPortraitViewActivity.this,
                    R.anim.bottom_in);
            overlayView.setAnimation(footerAnimation);
            //返回
            backButton = (ImageView) overlayView.findViewById(R.id.back);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Books already in the collection save progress and close; others get the
                    // collection dialog first.
                    boolean dis = isInCollection(bigBookId);
                    if (dis) {
                        saveReadProgress();
                        finish();
                    } else {
                        showCollectionDialog();
                    }
                }
            });

            //漫画名称
            bookNameButton = (Button) overlayView.findViewById(R.id.bookname);
            bookNameButton.setText(partTitle);
            Animation headAnimation = AnimationUtils.loadAnimation(ComicPortraitViewActivity.this,
                    R.anim.head_in);
            overlayView.setAnimation(headAnimation);

        }
        bookNameButton.setText(partTitle);
        pageIndicator.setText((pagerPosition + 1) + "/" + ApiUrls.STATE_C);
        progressSeekBar.setMax(Integer.valueOf(ApiUrls.STATE_C));
        progressSeekBar.setProgress(pagerPosition + 1);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);

        ApiUrls.IS_ENABLED_FLAG = false;
        // 底部菜单
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlayView.setLayoutParams(params);
        overlayView.setVisibility(View.VISIBLE);
        rightCornerLayout.setVisibility(View.GONE);
        // Added above the pages with bottom alignment.
        rootLayout.addView(overlayView, params);

    }

    // ---- read settings, read mode, saving the page image, switching and loading parts, danmaku visibility ----

    /**
     * 显示阅读设置弹窗(保存设置项到SharedPreferences，点击按钮改变UI并更新SharedPreferences)
     */
    public void showReadSetting() {
        // Closes the menu and shows the read settings dialog unless one is already showing. The
        // quality group reflects sourceConfig.level, 2 when empty; its listener is attached first,
        // so the initial check runs it once. The mode buttons highlight list mode, or the active
        // direction in pager mode.
        if (danmuView != null && danmuView.getVisibility() == View.VISIBLE) {
            danmuView.setVisibility(View.GONE);
        }
        if (danmakuView != null) {
            if (danmakuView.b()) {
                danmakuView.i();
            }
        }
        updateBottomLayout();
        danmuOpen = !danmuOpen;
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
            rootLayout.removeView(overlayView);
        }
        updateDanmuState();
        boolean showRightCorner = getBooleanPref("showRightCorner", true);
        if(showRightCorner){
            rightCornerLayout.setVisibility(View.VISIBLE);
        }else{
            rightCornerLayout.setVisibility(View.GONE);
        }
        if (dialog == null || !dialog.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.read_setting_layout, null);
            dialog = new Dialog(ComicPortraitViewActivity.this, R.style.light_style);
            ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.addContentView(view, lp1);
            dialog.setCanceledOnTouchOutside(true);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            final RadioGroup qualityGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
            qualityGroup.setOnCheckedChangeListener(new QualityCheckListener());
            if (sourceConfig != null) {
                String level = sourceConfig.level;
                int quality = !TextUtils.isEmpty(level) ? Integer.parseInt(level) : 2;
                pageOffset = 0;
                switch (quality) {
                case 1:
                    qualityGroup.check(R.id.liuchang);
                    break;
                case 2:
                    qualityGroup.check(R.id.biaoqing);
                    break;
                case 3:
                    qualityGroup.check(R.id.gaoqing);
                    break;
                }
            }

            final TextView distortedList = (TextView) view.findViewById(R.id.turn_list);
            TextView rightToLeft = (TextView) view.findViewById(R.id.turn_left);
            TextView leftToRight = (TextView) view.findViewById(R.id.turn_right);

            TextView tvSetting = (TextView) view.findViewById(R.id.more_setting);
            tvSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ComicPortraitViewActivity.this, ReadMoreSettingActivity.class)
                            .putExtra("bigbookid", bigBookId).putExtra("bigBookName", comicName));
                }
            });

            if (isListMode) {// 列表模式
                distortedList.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                distortedList.setTextColor(Color.parseColor("#e7370c"));
            } else {
                if (!isRightToLeft) {
                    rightToLeft.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                    rightToLeft.setTextColor(Color.parseColor("#e7370c"));
                } else {
                    leftToRight.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                    leftToRight.setTextColor(Color.parseColor("#e7370c"));
                }
            }

            distortedList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isListMode){
                        switchReadMode();
                    }

                }
            });
            // 方向翻页切换
            leftToRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This button sets right-to-left reading. In pager mode reading left to right,
                    // it reverses pageList in place, saves "left", moves to the mirrored item and
                    // shows a tip for 3000 ms; from list mode it saves "left" and relaunches in
                    // pager mode through switchReadMode. In pager mode already right to left it
                    // does nothing.
                    if(isListMode||!isRightToLeft){
                        if(!isListMode&&!isRightToLeft){
                            dialog.dismiss();
                            final ImageView lefttip=new ImageView(ComicPortraitViewActivity.this);
                            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            lefttip.setLayoutParams(lp3);
                            isRightToLeft = !isRightToLeft;
                            reversePageOrder();
                            if(ComicPortraitViewActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                                lefttip.setBackgroundResource(R.drawable.turnpage_right);
                            }else{
                                lefttip.setBackgroundResource(R.drawable.turnpage_right);
                            }
                            putStringPref("lhhabit", "left");
                            if (brightnessText != null) {
                                brightnessText.setText(getString(R.string.right_hand_model));
                            }
                            pagerAdapter.setData(pageList);
                            pagerAdapter.notifyDataSetChanged();
                            pager.setCurrentItem(pageList.size()-(pagerPosition+1));
                            rootLayout.addView(lefttip);
                            lefttip.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    rootLayout.removeView(lefttip);
                                }
                            });
                            Handler handler=new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    rootLayout.removeView(lefttip);

                                }
                            }, 3000);

                        } else {
                            putStringPref("lhhabit", "left");
                            switchReadMode();
                        }
                    }
                }
            });

            rightToLeft.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The mirror of the handler above: it restores left-to-right order, saves
                    // "right" and moves to pagerPosition, or relaunches from list mode.
                    if(isListMode||isRightToLeft){
                        if(!isListMode&&isRightToLeft){
                            dialog.dismiss();
                            final ImageView rightshow=new ImageView(ComicPortraitViewActivity.this);
                            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            rightshow.setLayoutParams(lp3);
                            isRightToLeft = !isRightToLeft;
                            if(ComicPortraitViewActivity.this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
                                rightshow.setBackgroundResource(R.drawable.turnpage_left);
                            }else{
                                rightshow.setBackgroundResource(R.drawable.turnpage_left);
                            }
                            flipPageOrder();
                            putStringPref("lhhabit", "right");
                            if (brightnessText != null) {
                                brightnessText.setText(getString(R.string.left_hand_model));
                            }
                            pagerAdapter.setData(pageList);
                            pagerAdapter.notifyDataSetChanged();
                            pager.setCurrentItem(pagerPosition);
                            rootLayout.addView(rightshow);
                            rightshow.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (rightshow.getParent() != null) {
                                        ((ViewGroup)rightshow.getParent()).removeView(rightshow);
                                    }
                                }
                            });
                            Handler handler=new Handler();
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    rootLayout.removeView(rightshow);

                                }
                            }, 3000);

                        } else {
                            putStringPref("lhhabit", "right");
                            switchReadMode();
                        }
                    }
                }
            });

        }

    }

    /**
     * 列表阅读模式切换
     */
    public void switchReadMode() {
        // 保存阅读模式
        if (isListMode) {// list:列表模式
            // Flips the stored read mode and relaunches this activity so initViews builds the
            // other layout. The bundle mirrors what parseIntentExtras reads for the current page
            // source and carries pagerPosition as the start page; the normal-part relaunch also
            // sets "ifShowTurnPage", so the new instance shows the turn-page hint.
            putStringPref("readmodle", "isViewPager");
        } else {
            putStringPref("readmodle", "isList");
        }
        if(TextUtils.equals(readMode2, "compresspages")){
            Intent tipIntent = new Intent(ComicPortraitViewActivity.this, ComicPortraitViewActivity.class);
            Bundle bundle=new Bundle();
            bundle.putString("localRead", "compresspages");
            bundle.putSerializable("pageurls", (Serializable)pageList);
            bundle.putString("partnum", comicName);
            bundle.putInt("localpageindex", pagerPosition);
            tipIntent.putExtra("readinfo", bundle);
            tipIntent.putExtra("isOpenDanMu", danmuSupported);
            tipIntent.putExtra("fristPartId", firstPartId);
            tipIntent.putExtra("partinfobean", (android.os.Parcelable) selectedPart);
            tipIntent.putExtra("chargetype", chargeType);
            startActivity(tipIntent);
            finish();
        }else if(TextUtils.equals(readMode2, "localRead")){
            Bundle bundle = new Bundle();
            bundle.putString("partnum", comicName);
            bundle.putString("localRead", "localRead");
            bundle.putInt("localpageindex", pagerPosition);
            ArrayList<String> fileList=new ArrayList<String>();
            fileList.addAll(this.localFileList);
            bundle.putStringArrayList("fileList", fileList);
            Intent tipIntent = new Intent();
            tipIntent.putExtra("readinfo", bundle);
            tipIntent.putExtra("fristPartId", firstPartId);
            tipIntent.putExtra("isOpenDanMu", danmuSupported);
            tipIntent.putExtra("chargetype", chargeType);
            tipIntent.setClass(ComicPortraitViewActivity.this, ComicPortraitViewActivity.class);
            startActivity(tipIntent);
            finish();
        }else{
            Bundle bundle = new Bundle();
            bundle.putSerializable("userAccountBean", userAccount);
            bundle.putString("booklevel", bookLevel);
            bundle.putString("buytype", buyType);
            bundle.putString("monthtype", monthType);
            bundle.putString("msourceparturl", sourceUrl);
            bundle.putString("partversion", partVersion);
            bundle.putString("bigbookid", bigBookId);
            bundle.putString("updatacname", updateCName);
            bundle.putString("sourceparturl", sourcePartUrl);
            bundle.putString("bookid", bookId6);
            bundle.putString("partid", partId);
            bundle.putString("bookname", comicName);
            bundle.putString("partnum", partName);
            bundle.putString("coverurl", coverUrl);
            bundle.putString("partnumber", currentPartNumber);
            bundle.putString("processtype", processType);
            bundle.putInt("pagerPosition", pagerPosition);
            LogUtils2.debug("readerdev","pagerposition==============="+pagerPosition);
            // Clears the tip flag stored under READ_HINT_KEY before the relaunch.
            PrefsUtils.put(this,"isTip",  ApiUrls.READ_HINT_KEY, false);
            Intent tipIntent = new Intent();
            tipIntent.putExtra("fristPartId", firstPartId);
            tipIntent.putExtra("readinfo", bundle);
            tipIntent.putExtra("ifShowTurnPage", true);
            tipIntent.putExtra("isOpenDanMu", danmuSupported);
            tipIntent.putExtra("partinfobean", (android.os.Parcelable) selectedPart);
            tipIntent.putExtra("chargetype", chargeType);
            tipIntent.setClass(ComicPortraitViewActivity.this, ComicPortraitViewActivity.class);
            startActivity(tipIntent);
            finish();
        }
    }

    /**
     * 保存当前图片
     */
    public void saveCurrentImage() {
        // Saves the current page to the saveimage folder once the loader returns it. Positions of
        // -1, -2 and past the list are skipped. In the "left" habit the url and referer come from
        // the mirrored index size - (pagerPosition + 1).
        if (pageList != null && !pageList.isEmpty() && pagerPosition < pageList.size() && pagerPosition != -1 && pagerPosition!=-2) {
            String mUrl = pageList.get(pagerPosition).imgurl;
            String refUrl = pageList.get(pagerPosition).referer;
            if (getStringPref("lhhabit", "").equals("left") || "left" == getStringPref("lhhabit", "")) {
                int leftPagerCount = pageList.size();
                mUrl = pageList.get(leftPagerCount - (pagerPosition+1)).imgurl;
                refUrl = pageList.get(leftPagerCount - (pagerPosition+1)).referer;
            }
			boolean isCompressedFile = "1".equals(pageList.get(pagerPosition).isCompressedFile);
            ImageLoaderUtil.loadImage(imageLoader, mUrl, displayOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    String mSaveImagePath = Environment.getExternalStorageDirectory() + "/manhuadao/saveimage";
                    ImageUtils.saveCompressedImage(ComicPortraitViewActivity.this, loadedImage, mSaveImagePath, true);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                public void onLoadingEventLog(String imageUri) {
                    CrashHandler.saveErrorLog(ComicPortraitViewActivity.this, "图片文件找不到错误", "3", imageUri, bookId6, comicName, partId,
                            pagerPosition + "");
                }
            }, refUrl,this.getApplicationContext(), isCompressedFile);
        }
    }

    /**
     * 切换章节
     */
    public void switchPart(PartInfoBean selectedPart) {
        // Opens a chosen part with the same purchase checks as readPart. Choosing the part already
        // open does nothing, comparing ids both by reference and with equals. danmuOffset becomes
        // DANMU_OFF first, so a purchase result reopens currentPart through handleTurnPage; a part
        // without a local copy needs the network.
        if (selectedPart == null || partId == selectedPart.getPart_id() || partId.equals(selectedPart.getPart_id())) {
            return;
        }

        danmuOffset = 3;
        String title = "";
        currentPart = selectedPart;
        if (selectedPart != null) {
            title = selectedPart.getName();
        }
        if (!isBookInDb(bookId6, selectedPart.getPart_id(), dbHelper5)) {
            if (!CommonUtils.isNetworkAvailable(this)) {// 判断网络
                Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(selectedPart.currentprice)
                    && !TextUtils.equals(bookFreeFlag, "1")
                    && !TextUtils.equals(selectedPart.islimited, "1")) {// 当前价格不为空时
                if (userAccount == null) {// 登录信息为空时，去登录或获取用户信息
                    if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                        Intent intent = new Intent(ComicPortraitViewActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 5);
                    } else {
                        requestUserProfile(ApiUrls.CURRENT_USER.uid);
                    }
                    return;
                } else {

                    if (UserStateUtil.isUnlockRequired(ComicPortraitViewActivity.this, bigBookId)) {
                        loadPartContent(selectedPart, title);
                        return;
                    }
                }
                if (TextUtils.equals(selectedPart.monthtype, "1")) {// 月票支持
                    // 未购买的
                    if ((TextUtils.isEmpty(selectedPart.buy) || TextUtils.equals(selectedPart.buy, "0"))
                            && (!ComicConfigUtils.isKqvipddListed(ComicPortraitViewActivity.this) || TextUtils.equals(bookLevel, "9"))) {

                        VipPartReadBean vipPartReadBean1 = new VipPartReadBean(
                                bookLevel, ApiUrls.PART_INFO_LIST, selectedPart.getName(), null, selectedPart.currentprice,
                                userAccount.usingdeposit, userAccount.usingpresent, bookId6, selectedPart.getPart_id(), buyType,
                                monthType, selectedPart.sourceprice, false, null,bigBookId,comicName);
                        vipPartReadBean1.chargetype = chargeType;
                        BuyPartDialogActivity.start2(ComicPortraitViewActivity.this, vipPartReadBean1, 2);
                        return;
                    }
                } else {// 月票不支持
                    if (TextUtils.equals(userAccount.ismonthly, "0") && TextUtils.equals(selectedPart.buy, "0")
                            && !ComicConfigUtils.isKqvipddListed(ComicPortraitViewActivity.this)) {

                        VipPartReadBean vipPartReadBean1 = new VipPartReadBean(
                                bookLevel, ApiUrls.PART_INFO_LIST, selectedPart.getName(), null, selectedPart.currentprice,
                                userAccount.usingdeposit, userAccount.usingpresent, bookId6, selectedPart.getPart_id(), buyType,
                                monthType, selectedPart.sourceprice, true, null,bigBookId,comicName);
                        vipPartReadBean1.chargetype = chargeType;
                        BuyPartDialogActivity.start2(ComicPortraitViewActivity.this, vipPartReadBean1, 2);
                        return;
                    }
                }
            }
        }
        loadPartContent(selectedPart, title);

    }


    /**
     * Loads a part chosen from the list: hides danmaku, sets dragging so list scrolling cannot
     * overwrite the position, records the part in the history table, closes the menu, starts at
     * page 0 and copies the part's buy flag into the shared part list before loading. The popup is
     * dismissed last.
     */
    private void loadPartContent(PartInfoBean partInfoBean, String partTitle2) {
        if (danmuView != null) {
            if (danmuView.getVisibility() == View.VISIBLE) {
                danmuView.setVisibility(View.GONE);
            }
        }
        if (danmakuView != null) {
            if (danmakuView.b()) {
                danmakuView.i();

            }
        }
        dragging = true;
        setProgress(10);
        ContentValues values = new ContentValues();
        values.put("cid", Integer.parseInt(partInfoBean.getPart_id()));
        values.put("cname", partTitle2);
        values.put("readtime", CommonUtils.formatDate(new Date()));
        values.put("cnum", partInfoBean.getPartnumber());
        values.put("partversion", partVersion);
        values.put("sourceparturl", partInfoBean.getSourceparturl());
        String whereClause = "mid=?";
        String[] whereArgs = {bookId6};
        dbHelper5.updateRow(chapterTable, values, whereClause, whereArgs);
        currentPartNumber = partInfoBean.getPartnumber();
        partTitle = partTitle2;
        partName = partTitle2;
        danmuOpen = !danmuOpen;
        rootLayout.removeView(overlayView);
        titleView.setText(partTitle);
        updateDanmuState();
        boolean showRightCorner = getBooleanPref("showRightCorner", true);
        if(showRightCorner){
            rightCornerLayout.setVisibility(View.VISIBLE);
        }else{
            rightCornerLayout.setVisibility(View.GONE);
        }
        updateBottomLayout();
        pagerPosition = 0;
        ApiUrls.IS_ENABLED_FLAG=true;
        sourcePartUrl = partInfoBean.getSourceparturl();
        // The shared entry found by part number takes this part's buy flag, so later checks
        // against the shared list see a purchase recorded on this object.
        PartInfoBean part = PartListUtils.findPartByNumber(ApiUrls.PART_INFO_LIST, currentPartNumber);
        if (part != null) {
            part.buy = partInfoBean.buy;
        }
        loadPartPages(bookId6, partInfoBean.getPart_id(), partInfoBean.monthtype, partInfoBean.currentprice, "0");
        if(popupWindow!=null){
            popupWindow.dismiss();
        }

    }

    /**
     * Shows or hides the danmaku layer and the comment view. The send button changes only when the
     * view's b() state differs from the request: hiding calls i() when b() is true, showing calls
     * h() when b() is false.
     */
    public void setDanmuVisible(boolean visible) {
        if (!visible) {
            if (danmakuView != null) {
                if (danmakuView.b()) {
                    danmakuView.i();
                    if (danmuSupported) {
                        setDanmuSendStyle(0, R.drawable.dan_open0);
                    } else {
                        danmakuContainer.setVisibility(View.GONE);
                    }
                }
            }
            if (danmuView != null) {
                danmuView.setVisibility(View.GONE);
            }
        } else {
            if (danmakuView != null) {
                if (!danmakuView.b()) {
                    if (danmuSupported) {
                        setDanmuSendStyle(1, R.drawable.dan_open1);
                    } else {
                        setDanmuSendStyle(1, R.drawable.dan_close);
                    }
                    danmakuView.h();
                }
            }
            if (danmuView != null) {
                danmuView.setVisibility(View.VISIBLE);
            }

        }
    }

    // ---- keys and back, collect dialog, read progress, book info, activity results, bought parts, part list, error layouts, scrolling and gestures, sync info ----
	
    public boolean handleTapZones(MotionEvent e) {
        // Handles a confirmed single tap on a pager page; with the menu open any tap closes it.
        // Otherwise the portrait screen is split by thirds of width and tenths of height with
        // 15-pixel margins: on 1080 x 1920 the left zone is x below 345, or below 705 with y below
        // 561; the menu zone is 375 < x < 705 with 591 < y < 1329; the right zone is x above 735,
        // or above 375 with y above 1359. Margin taps do nothing; true is returned whenever
        // pageList exists.
        boolean handled = false;
        if (pageList != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (screenWidth4 == 0 || screenHeight4 == 0) {
                screenWidth4 = dm.widthPixels;
                screenHeight4 = dm.heightPixels;
            }
            if (danmuOpen) {
                danmuOpen = !danmuOpen;
                ApiUrls.IS_ENABLED_FLAG = true;
                rootLayout.removeView(overlayView);
                updateDanmuState();
    			if (getBooleanPref("showRightCorner", true)) {
    				rightCornerLayout.setVisibility(View.VISIBLE);
    			} else {
    				rightCornerLayout.setVisibility(View.GONE);
    			}
                setDanmuVisible(false);
                updateBottomLayout();
            } else {
                // With more than one pointer the tap is read as 0, 0, which lands in the left
                // zone.
                float x = 0, y = 0;
                if (e.getPointerCount() == 1) {
                    x = e.getX();
                    y = e.getY();
                }
                if (isRightToLeft) {
                    // 从右向左阅读时ViewPager的下标与页码顺序相反
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            || getStringPref("orientation", "") == "portrait"
                            || "portrait".equals(getStringPref("orientation", ""))) {
                        if (x < screenWidth4 / 3 - 15
                                || (x < screenWidth4 / 3 * 2 - 15 && y < screenHeight4 / 10 * 3 - 15)) {
                            // Right to left, the left zone advances a page; past the last page it
                            // opens the next part, and the right zone below goes back, opening the
                            // previous part before the first page.
                            if (pagerPosition < pageList.size() - 1) {
                                isHorizontalMode = true;
                                pagerPosition++;
                                if (pager != null)
                                    pager.setCurrentItem(pageList.size() - (pagerPosition + 1), true);
                            } else {
                                danmuOffset = DANMU_ON;
                                handleTurnPage(danmuOffset);
                            }
                        } else if (x > screenWidth4 / 3 + 15
                                && x < screenWidth4 / 3 * 2 - 15
                                && y > screenHeight4 / 10 * 3 + 15
                                && y < screenHeight4 / 10 * 7 - 15) {
                            
                            isHorizontalMode = false;
                            if (danmuOpen == true) {
                                setDanmuVisible(false);
                                LogUtils2.debug("jdoe", "closeMenu=====onSingleTapUpView============");
                            } else {
                                LogUtils2.debug("jdoe", "openMenu======onSingleTapUpView===========");
                                setDanmuVisible(true);
                            }
                            changPopState(rootLayout);
                            
                        } else if (x > screenWidth4 / 3 * 2 + 15
                                || x > screenWidth4 / 3 + 15
                                && y > screenHeight4 / 10 * 7 + 15) {
                            if (pagerPosition > 0) {
                                isHorizontalMode = true;
                                pagerPosition--;
                                if (pager != null)
                                    pager.setCurrentItem(pageList.size() - (pagerPosition + 1), true);
                            } else {
                                danmuOffset = DANMU_ALT;
                                handleTurnPage(danmuOffset);
                            }
                        }
                    }
                } else {
                    // Left to right, the left zone goes back a page and the right zone forward,
                    // with the part changing past either end.
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            || getStringPref("orientation", "") == "portrait"
                            || "portrait".equals(getStringPref("orientation", ""))) {
                        if (x < screenWidth4 / 3 - 15
                                || (x < screenWidth4 / 3 * 2 - 15 && y < screenHeight4 / 10 * 3 - 15)) {
                            if (pagerPosition > 0) {
                                isHorizontalMode = true;
                                pagerPosition--;
                                if (pager != null)
                                    pager.setCurrentItem(pagerPosition, true);
                            } else {
                                danmuOffset = DANMU_ALT;
                                handleTurnPage(danmuOffset);
                            }
                        } else if (x > screenWidth4 / 3 + 15
                                && x < screenWidth4 / 3 * 2 - 15
                                && y > screenHeight4 / 10 * 3 + 15
                                && y < screenHeight4 / 10 * 7 - 15) {// 中间区域
                            isHorizontalMode = false;
                            if (danmuOpen == true) {
                                setDanmuVisible(false);
                            } else {
                                setDanmuVisible(true);
                            }
                            changPopState(rootLayout);
                        } else if (x > screenWidth4 / 3 * 2 + 15
                                || x > screenWidth4 / 3 + 15
                                && y > screenHeight4 / 10 * 7 + 15) {
                            if (pagerPosition < pageList.size() - 1) {
                                isHorizontalMode = true;
                                pagerPosition++;
                                if (pager != null)
                                    pager.setCurrentItem(pagerPosition, true);
                            } else {
                                danmuOffset = DANMU_ON;
                                handleTurnPage(danmuOffset);
                            }
                        }
                    }
                }
            }
            handled = true;
        }
        return handled;
    }
    
    /**
     * Both helpers reverse pageList in place; callers use reversePageOrder when entering
     * right-to-left order and flipPageOrder when leaving it.
     */
    public void reversePageOrder() {
        Collections.reverse(pageList);
    }

    public void flipPageOrder() {
        Collections.reverse(pageList);
    }

    /**
     * Lets the default handling finish the activity, then calls j() on the danmaku view and drops
     * it.
     */
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		if (danmakuView != null) {
			danmakuView.j();
			danmakuView = null;
		}
	}
	
	/**
	 * While the "volume" preference is on, the default, both volume keys are consumed on release
	 * too, so the system volume does not change; with it off they get the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean onKeyUp = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (!getBooleanPref("volume", true))
				onKeyUp = super.onKeyUp(keyCode, event);
			else
				onKeyUp = true;
			return onKeyUp;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (!getBooleanPref("volume", true))
				onKeyUp = super.onKeyUp(keyCode, event);
			else
				onKeyUp = true;
			return onKeyUp;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Volume up goes back and volume down forward: in list mode by scrolling two thirds of the
	 * screen height over 350 ms (1280 pixels on a 1920-pixel screen), in pager mode by moving
	 * pagerPosition and the mapped item, and past either end by changing part. Back saves and
	 * closes or offers the collection dialog, and menu toggles the read menu and the danmaku with
	 * it. It returns true for every key code.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (!getBooleanPref("volume", true))
				return false;
			updateBottomLayout();
			if (pagerPosition > 0) {
				if (isListMode== true) {
					if (portListView != null) {
						portListView.smoothScrollBy(-(screenHeight4 / 3 * 2), 350);
					}
				} else {
					isHorizontalMode = true;
					pagerPosition--;
					// The pager item is taken as size - (pagerPosition + 1), the reversed mapping, only when reading right to left.
					pager.setCurrentItem(isRightToLeft ? pageList.size() - (pagerPosition + 1) : pagerPosition, true);
				}
			} else {
				danmuOffset = DANMU_ALT;
				handleTurnPage(danmuOffset);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (!getBooleanPref("volume", true))
				return false;
			updateBottomLayout();
			if (pagerPosition < pageList.size() - 1) {
				if (isListMode == true) {
					if (portListView != null) {
						portListView.smoothScrollBy(screenHeight4 / 3 * 2, 350);
					}
				} else {
					isHorizontalMode = true;
					pagerPosition++;
					pager.setCurrentItem(isRightToLeft ? pageList.size() - (pagerPosition + 1) : pagerPosition, true);
				}
			} else {
				danmuOffset = DANMU_ON;
				handleTurnPage(danmuOffset);
			}
			break;
		case KeyEvent.KEYCODE_BACK:

			if (isInCollection(bigBookId)) {
				saveReadProgress();
				finish();
			} else {
				showCollectionDialog();
			}
			break;
		case KeyEvent.KEYCODE_MENU:

			changPopState(rootLayout);
			if (danmuView != null) {
				if (danmuOpen) {
					danmuView.setVisibility(View.VISIBLE);
				} else {
					danmuView.setVisibility(View.GONE);
				}
			}
			if (danmakuView != null) {
				if (danmuOpen) {
					danmakuView.h();
				} else {
					danmakuView.i();
				}
			}
			break;
		}
		return true;
	}
	
	/**
	 * Local and archive reads save progress and close without asking. Otherwise a dialog offers to
	 * collect the book: both buttons save progress and finish, and the first also calls
	 * collectBook. A dialog already showing is left alone.
	 */
	private void showCollectionDialog() {
		if (collectionDialog == null || !collectionDialog.isShowing()) {
			if (TextUtils.equals(readMode2, "localRead") || TextUtils.equals(readMode2, "compresspages")) {
				saveReadProgress();
				finish();
			} else {
				collectionDialog = new CollectionDialog(this, getString(R.string.discuss_login_collection_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						saveReadProgress();
						// 收藏
						collectBook(bigBookId);
						collectionDialog.dismiss();
						finish();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						collectionDialog.dismiss();
						saveReadProgress();
						finish();
					}
				});
				collectionDialog.show();
			}
		}
	}
	
	/**
	 * Stores the reading position before leaving: -1 and -2 become 0, the page url is "00" when
	 * the position lies outside pageList, and the history and sync tables are updated. It then
	 * clears the image memory cache, passes the shared part list to clearList, and on wifi asks
	 * the download service for type 5.
	 */
	public void saveReadProgress() {
		if (pagerPosition == -1 || pagerPosition == -2) {
			pagerPosition = 0;
		}
		String imgurl = "00";
		if (pageList != null && !pageList.isEmpty() && pagerPosition < pageList.size() && pagerPosition >= 0) {
			imgurl = pageList.get(pagerPosition).imgurl;
		}
		ContentValues values = new ContentValues();
		values.put("clickpid", pagerPosition);
		values.put("pageurl", imgurl);
		values.put("partversion", partVersion);
		values.put("sourceparturl", sourcePartUrl);
		dbHelper5.updateRow(chapterTable, values, "mid=? and cid=?", new String[] { bookId6, partId });
		saveSyncInfo(partName, bigBookId, bookId6, CommonUtils.getCurrentTime(), partId, pagerPosition + "");
		imageLoader.clearMemoryCache();
		// 清理章节缓存
		clearList(ApiUrls.PART_INFO_LIST);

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
	 * Looks up the book's collection row by BIGMID; any error is printed and reported as not
	 * collected, which leads callers to the collection dialog.
	 */
	private boolean isInCollection(String bigBookId) {
		boolean isInCollection = false;
		Cursor cursor = null;
		try {
			String sql = "select * from " + "MY_COLLECTION" + " where BIGMID = ?";
			cursor = dbHelper5.rawQuery(sql, new String[] { bigBookId });
			if (cursor.getCount() > 0) {
				isInCollection = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isInCollection;
	}

	/**
	 * Posts the big book id to the given url with the given request code; code 105 also sends
	 * apptype "6", the channel and the app version. Offline it shows a toast, and an empty id
	 * sends nothing.
	 */
	public void requestBookInfo(String bigbookid, String url, int request_data) {
		if (CommonUtils.isNetworkAvailable(this)) {
			if (!CommonUtils.isEmpty(bigbookid)) {
				extraParams.clear();
				JSONObject obj = new JSONObject();
				try {
					if (request_data == 105) {
						obj.put("apptype", "6");
						obj.put("channel", ChannelUtil.getChannel(this));
						obj.put("appversion", AppUtils.getVersionName(this));
					}
					obj.put("bigbookid", bigbookid);
					requestWithUserToken(url, obj.toString(), false, request_data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Losing focus puts back the system brightness captured in onCreate through
	 * CommonUtils.setBrightness; regaining focus does not reapply the reader's value here.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(!hasFocus) {
			CommonUtils.setBrightness(ComicPortraitViewActivity.this, brightnessLevel);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Request 2 with RESULT_OK and data means a purchase: both part beans are marked bought, the
	 * account balance is updated from the returned BalanceEntity, and handleTurnPage repeats the
	 * action stored in danmuOffset. Any other result, login (5) and the chapter list (1) included,
	 * requests the user profile again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && data != null && requestCode == 2) {
			if (selectedPart != null) {
				selectedPart.buy = "1";
			}
			if (currentPart != null) {
				currentPart.buy = "1";
			}
			BalanceEntity response_data = (BalanceEntity) data
					.getParcelableExtra("DATA");
			if (response_data != null) {
			    readAsset(response_data.resultJson);
				if (userAccount != null) {
					userAccount.updateSelfBy(response_data);
				}
			}
			handleTurnPage(danmuOffset);
		} else {
			requestUserProfile(ApiUrls.CURRENT_USER.uid);
		}
	}
	
	/**
	 * Marks the given part ids as bought in the shared part list. An id-to-index map makes this
	 * one pass over each list; if two parts share an id only the later one is marked. Unknown ids
	 * are ignored, and empty or null input does nothing.
	 */
	public void markPartsBought(List<String> pids) {
		List<PartInfoBean> parts = ApiUrls.PART_INFO_LIST;
		if (pids == null || pids.size() == 0 || parts == null || parts.size() == 0) {
			return;
		}
		
		// Remember all specified parts by it's id and index
		Map<String, Integer> partsMap = new HashMap<String, Integer>(parts.size());
		for (int i = 0; i < parts.size(); i++) {
			partsMap.put(parts.get(i).getPart_id(), i);
		}
		
		for (int i = 0; i < pids.size(); i++) {
			String pid = pids.get(i);
			if (partsMap.containsKey(pid)) {
				parts.get(partsMap.get(pid)).buy = "1";
			}
		}
	}

	/**
	 * Handles the 10004 response: a non-empty part list replaces ApiUrls.PART_INFO_LIST, while an
	 * empty list or a failed parse keeps the old one.
	 */
	private void parseBookPartList(String responseData) {
		try {
			String code = CommonUtils.getJsonValue(responseData, "code");
			if ("200".equals(code)) {
				String jsoninfo = CommonUtils.getJsonValue(responseData, "info");
				if (!TextUtils.isEmpty(jsoninfo)) {
					BookPartBean bookPartBean = JsonUtils2.fromJson(jsoninfo, BookPartBean.class);
					if (bookPartBean != null) {
						List<PartInfoBean> newList = bookPartBean.bookPartList;
						if (newList != null && newList.size() > 0) {
							ApiUrls.PART_INFO_LIST = newList;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the loading view and loads about:blank so the animated gif stops; errors are printed.
	 */
	public void hideWebView() {
		try {
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
				contentWebView.loadUrl("about:blank");
				contentWebView.stopLoading();
				isFullscreen = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hides the page label and shows the error layout with a code in the retry text: -101 for IO,
	 * -102 decoding, -103 network denied, -104 out of memory, -105 unknown. Other failure types
	 * leave the text as it was.
	 */
	public void showLoadError(FailReason failReason, RelativeLayout loadingError, TextView retryBtn, TextView loadingProgress) {
	    if (loadingProgress != null) {
	        loadingProgress.setVisibility(View.GONE);
	    }
	    if (loadingError != null) {
	        loadingError.setVisibility(View.VISIBLE);
	        if (retryBtn != null) {
	            retryBtn.setVisibility(View.VISIBLE);
	            if (failReason.getType() == FailReason.FailType.IO_ERROR) {
	                retryBtn.setText("-101");
	            } else if (failReason.getType() == FailReason.FailType.DECODING_ERROR) {
	                retryBtn.setText("-102");
	            } else if (failReason.getType() == FailReason.FailType.NETWORK_DENIED) {
	                retryBtn.setText("-103");
	            } else if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
	                retryBtn.setText("-104");
	            } else if (failReason.getType() == FailReason.FailType.UNKNOWN) {
	                retryBtn.setText("-105");
	            }
	        }
	    }
	}
	
	/**
	 * Restores a page view after a successful load: error layout and retry text hidden, page label
	 * shown.
	 */
	public void switchErrorLayout(RelativeLayout loadingError, TextView retryBtn,
			TextView loadingProgress) {
		if (loadingError != null) {
			loadingError.setVisibility(View.GONE);
		}
		if (retryBtn != null) {
			retryBtn.setVisibility(View.GONE);
		}
		if (loadingProgress != null) {
			loadingProgress.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * EndViewPager callback: right to left on the last reading position opens the next part, and
	 * left to right on the first position opens the previous part.
	 */
	@Override
	public void leftPager() {
	    if (pagerPosition == pageList.size() - 1 && isRightToLeft) {
	        danmuOffset = DANMU_ON;
	        handleTurnPage(danmuOffset);
	    } else if (pagerPosition == 0 && !isRightToLeft) {
	        danmuOffset = DANMU_ALT;
            handleTurnPage(danmuOffset);
	    }
	}
	
	/**
	 * Mirror of leftPager: right to left on the first position goes back a part, and left to right
	 * on the last position goes forward.
	 */
	@Override
	public void rightPager() {
        if (pagerPosition == 0 && isRightToLeft) {
            danmuOffset = DANMU_ALT;
            handleTurnPage(danmuOffset);
        } else if (pagerPosition == pageList.size() - 1 && !isRightToLeft) {
            danmuOffset = DANMU_ON;
            handleTurnPage(danmuOffset);
        }
    }
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
    /**
     * List-mode tracking. currentPageIndex is the last visible row, or 0 while the header row is
     * at the top: first row 3 with 2 rows visible gives 4. Unless a part is loading or the
     * position is -1 or -2, pagerPosition takes the first visible row, which because of the header
     * equals the 1-based page number.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        currentPageIndex = firstVisibleItem + visibleItemCount - 1;
        if (firstVisibleItem == 0 && visibleItemCount != 0) {
            currentPageIndex = 0;
        }

        if (!dragging) {
            int first = portListView.getFirstVisiblePosition();
            if ((pagerPosition != first) && (pagerPosition != -2)
                    && (pagerPosition != -1)) {
                pagerPosition = first;
                int page = currentPageNumber();
                if (pageIndicator != null) {
                    pageIndicator.setText(page + "/" + ApiUrls.STATE_C);
                }
            }
        }
    }

    /**
     * Turns pagerPosition into a page number for display: 0 or less gives 1, and size + 1, the
     * footer row in list mode, gives size, so 11 with 10 pages shows 10.
     */
    private int currentPageNumber() {
        int page = pagerPosition <= 0 ? 1 : pagerPosition;
        if (page == pageList.size() + 1) {
            page = pageList.size();
        }
        return page;
    }
	
	/**
	 * List-mode tap by raw screen Y. On 1920 pixels, y up to 640 goes back (previous part on page
	 * 1, otherwise a 1280-pixel scroll up), y above 1280 goes forward (next part when the footer
	 * is visible, otherwise a scroll down), and the middle band toggles the menu when y is also
	 * above a third of the screen width. The indicator is then rewritten from pagerPosition.
	 */
	@Override
	public void onSingleTapUp(MotionEvent e) {
		float y = 0;
		if (e.getPointerCount() == 1) {
			y = e.getRawY();
		}
		if (y <= screenHeight4 / 3) {
			if (currentPageNumber() == 1) {
                danmuOffset = DANMU_ALT;
                handleTurnPage(danmuOffset);
            } else {
                if (portListView != null) {
                    portListView.smoothScrollBy(-(screenHeight4 / 3 * 2), 350);
                }
            }
		} else if (y <= screenHeight4 / 3 * 2 && y > (screenWidth4 / 3)) {
			isHorizontalMode = false;
			changPopState(rootLayout);
			if (!danmuOpen) {
				setDanmuVisible(false);
			} else {
				setDanmuVisible(true);
			}
		} else if (y > screenHeight4 / 3 * 2) {
			// The footer row is on screen once the last visible row exceeds the page count; a
			// one-page part also counts at row 0.
			if (currentPageIndex > pageList.size() || (currentPageIndex == 0 && pageList.size() == 1)) {
				danmuOffset = DANMU_ON;
				handleTurnPage(danmuOffset);
			} else {
				if (portListView != null) {
					portListView.smoothScrollBy(screenHeight4 / 3 * 2, 350);
				}
			}
		}
		Log.w(TAG, "5511--> onSingleTapUp() -->pagerPosition=" + pagerPosition);
		pageIndicator.setText(pagerPosition + "/" + pageCount);
	}
	
	@Override
	public void onDoubleTap(MotionEvent arg0) {
	}
	
	/**
	 * Writes the last-read part and page to SYNC_INFO for collected books only: nothing happens
	 * when bigmid is empty or no MY_COLLECTION row matches both ids. An existing SYNC_INFO row for
	 * the big book is updated; otherwise a TYPE 0 row is inserted and
	 * DownloadHelper.saveBookSources is called. The early return inside the try still closes the
	 * cursor through finally.
	 */
	private void saveSyncInfo(String cname,final String bigmid,String mid,
			String lastreadTime,String cid,String pageNo) {
		Cursor cursor = null;
		if (!TextUtils.isEmpty(bigmid)) {
			try {
				cursor = dbHelper5.rawQuery("select * from " + "MY_COLLECTION" + " where BIGMID = ? and MID = ?",
						new String[] { bigmid, mid });
				if (cursor.getCount() <= 0) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			boolean addNewFlag = true;
			try {
				cursor = dbHelper5.rawQuery("select * from " + "SYNC_INFO" + " where BIGMID = ?", new String[] { bigmid });
				if (cursor.getCount() > 0)
					addNewFlag = false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
			try {
				ContentValues syncvalues = new ContentValues();
				if (!addNewFlag) {
					syncvalues.put("BIGMID", bigmid);
					syncvalues.put("LASTREADTIME", lastreadTime);
					syncvalues.put("CID", cid);
					syncvalues.put("PAGEINDEX", pageNo);
					syncvalues.put("MID", mid);
					syncvalues.put("CNAME", cname);
					dbHelper5.updateRow("SYNC_INFO", syncvalues, "BIGMID = ?", new String[] { bigmid });
				} else {
					syncvalues.put("TYPE", 0);
					syncvalues.put("BIGMID", bigmid);
					syncvalues.put("LASTREADTIME", lastreadTime);
					syncvalues.put("CID", cid);
					syncvalues.put("PAGEINDEX", pageNo);
					syncvalues.put("MID", mid);
					syncvalues.put("CNAME", cname);
					dbHelper5.insertRow("SYNC_INFO", syncvalues);
					DownloadHelper.saveBookSources(this, bigmid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 }

    // ---- page adapter, quality, click and UI handlers, image loading, turn-page hint ----

    /**
     * 竖版viewpager适配器
     */
     class PageAdapter extends PagerAdapter{

         /**
          * Pager adapter over a page list. setData swaps the list without notifying, so callers
          * call notifyDataSetChanged themselves.
          */
         public void setData(List<SourceReadBean> pages){
             this.pages=pages;
         }

         private List<SourceReadBean> pages;//每页的url集合
         private LayoutInflater inflater;
         public PageAdapter(List<SourceReadBean> pages) {
             this.pages=pages;
             inflater=getLayoutInflater();
         }

         /**
          * A null list is ignored and the old one kept.
          */
         public void updateData(List<SourceReadBean> sourceRead){
             if(sourceRead!=null){
                 this.pages=sourceRead;
                 notifyDataSetChanged();
             }
         }
         /**
          * POSITION_NONE makes every notifyDataSetChanged rebuild all attached pages, which is how
          * direction and quality changes reload their images.
          */
         @Override
         public int getItemPosition(Object object) {
            return POSITION_NONE;
         }
         @Override
         public int getCount() {
             // A null or empty list gives no pages.
             return pages!=null&&pages.size()>0?pages.size():0;
         }

         @Override
         public void setPrimaryItem(ViewGroup container, int position, Object object) {
             super.setPrimaryItem(container, position, object);
         }

         @Override
         public Object instantiateItem(ViewGroup container, final int position) {
             View pagerView=null;
             if(container!=null){
                 // Each page view is inflated fresh; destroyItem removes it from the container
                 // when it leaves the offscreen window.
                 pagerView=inflater.inflate(R.layout.read_viewpager_item, container,false);
                 final TouchImageView pagerImage=(TouchImageView)pagerView.findViewById(R.id.pagerimage);
                 pagerImage.setScaleType(ImageView.ScaleType.MATRIX);
                 final TextView text = (TextView)pagerView.findViewById(R.id.text);
                 final RelativeLayout failL = (RelativeLayout)pagerView.findViewById(R.id.fail_layout);
                 final TextView failNo = (TextView)pagerView.findViewById(R.id.fail_no);
                 final LinearLayout refreshLayout = (LinearLayout)pagerView.findViewById(R.id.refresh_layout);
                 final LinearLayout switchingLayout = (LinearLayout)pagerView.findViewById(R.id.switching);
                 failL.setVisibility(View.GONE);
                 final ProgressBar progressbar = (ProgressBar)pagerView.findViewById(R.id.progressbar);
                 if (fitWidth) {
                     pagerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                 }
                 // The page label counts in reading order: right to left with 10 pages, item 0
                 // shows 10.
                 if (isRightToLeft) {
                     text.setText(pages.size() - position + "");
                 } else {
                     text.setText(position + 1 + "");
                 }
                 loadImage(position, pagerImage, failL, failNo, progressbar, text);
                 // A confirmed single tap goes to handleTapZones; double taps are left to the
                 // image view.
                 pagerImage.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

                     @Override
                     public boolean onSingleTapConfirmed(MotionEvent e) {
                         return handleTapZones(e);
                     }

                     @Override
                     public boolean onDoubleTapEvent(MotionEvent e) {
                         return false;
                     }

                     @Override
                     public boolean onDoubleTap(MotionEvent e) {
                         return false;
                     }
                 });
                 // The retry button reloads the same position into the same views.
                 refreshLayout.setOnClickListener(new View.OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         loadImage(position, pagerImage, failL, failNo, progressbar, text);
                     }
                 });
                 switchingLayout.setOnClickListener(new View.OnClickListener() {

                     @Override
                     public void onClick(View v) {
                         try {
                             showReadSetting();
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 });
                 container.addView(pagerView);//将页面添加到viewpager中
             }
             return pagerView;
         }
         @Override
         public void destroyItem(ViewGroup container, int position, Object object) {
             container.removeView((View)object);
         }
         @Override
         public boolean isViewFromObject(View view, Object object) {
             return view==object;
         }
         /**
          * Loads one page into its view. The url is imgurl, or url when imgurl is empty. A missing
          * local file of a compressed page is replaced by its compressed-file url when that file
          * exists. Network urls get the source suffix from sourceConfig when the selected part's
          * status is "1". Failures show an error code and are logged; success hides the loading
          * screen and the error layout.
          */
         public void loadImage(final int position,ImageView imgView,RelativeLayout fail_layout,TextView fail_no,ProgressBar progress_bar,TextView img_text){
             try{
                 final boolean is_compressed="1".equals(pages.get(position).isCompressedFile)?true:false;//判断是不是解压的文件
                     String url=pages.get(position).imgurl;
                     if(TextUtils.isEmpty(url)){
                         url=pages.get(position).url;
                     }else if(url.startsWith("file://")) {//本地加载，部分已下载，部分需要在线加载
                         File file = new File(Uri.parse(url).getPath());
                         if (!file.exists() && is_compressed) {
                             file = new File(Uri.parse(CommonUtils.toCompressedFileUrl(url)).getPath());
                             if (file.exists()) {
                                 url = CommonUtils.toCompressedFileUrl(url);
                             }
                         }
                     }
                 if(url.startsWith("http")&&selectedPart!=null&&TextUtils.equals(selectedPart.status,"1")) {//章节状态为1时按源配置处理网络图片地址
                     url= ComicConfigUtils.addSourceSuffix(sourceConfig,url);
                 }
                 ImageLoaderUtil.display(imageLoader,url,imgView, displayOptions,new SimpleImageLoadingListener() {
                     @Override
                     public void onLoadingStarted(String imageUri, View view) {
                     }
                     @Override
                     public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                         if (progress_bar!=null) {
                             progress_bar.setVisibility(View.GONE);
                         }
                         showLoadError(failReason, fail_layout, fail_no, img_text);
                         CrashHandler.saveErrorLog(ComicPortraitViewActivity.this,"图片加载错误","3",imageUri,bookId6,comicName,partId,pagerPosition + "");
                     }
                     @Override
                     public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                         // hideWebView runs for every finished page, so the loading screen goes
                         // away with the first image that loads.
                         hideWebView();
                         if (!isFinishing()) {
                             if (progress_bar!=null) {
                                 progress_bar.setVisibility(View.GONE);
                             }
                             switchErrorLayout(fail_layout,fail_no,img_text);
                         }
                     }
                     public void onLoadingEventLog(String str) {
                         CrashHandler.saveErrorLog(ComicPortraitViewActivity.this,"图片文件找不到错误","3",str,bookId6,comicName,partId,pagerPosition + "");
                     }
                 }, new ImageLoadingProgressListener() {
                     @Override
                     public void onProgressUpdate(String imageUri, View view, int current, int total) {
                         // Percent of bytes loaded, 0 when the total is unknown; only the page at
                         // pagerPosition drives the loading bar, scaled by 10, so 300 of 1200
                         // gives 25 and shows as 250 of 1000.
                         int progress = total != 0 ? (current * 100 / total) : 0;
                         try {
                             if (loadingView != null && pagerPosition >= 0 && loadingView.getVisibility() == View.VISIBLE && pagerPosition < pages.size()) {
                                 if (imageUri.equals(pages.get(pagerPosition).imgurl)) {
                                     loadingProgressBar.setProgress(progress * 10);
                                 }
                             }
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 },pages.get(position).referer,getApplicationContext(),is_compressed);
             }catch(Exception e){
                 e.printStackTrace();
             }
        }
     }


    /**
     * 从章节列表选择章节后切换到该话
     */
    public void onEventMainThread(EventMessage event)
    {
        // A chapter picked in ComicChapterListActivity arrives as JSON with what 1 and opens
        // through switchPart; other messages are ignored.
        if(ComicChapterListActivity.class.getSimpleName().equals(event.sender)&&1==event.what){
            PartInfoBean part = JsonUtils2.fromJson(event.data,PartInfoBean.class);
            if(part!=null){
                switchPart(part);
            }
        }
    }

    /**
     * Shows a centered hint for list, right-to-left or left-to-right reading; it is removed on tap
     * or after 3000 ms, and removing a view that is already gone changes nothing.
     */
    public void showTurnPageHint(){
        final ImageView hint=new ImageView(ComicPortraitViewActivity.this);
        RelativeLayout.LayoutParams lP=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        hint.setLayoutParams(lP);
        if(isListMode){
            hint.setBackgroundResource(R.drawable.turnpage_lv);
        }else{
            if(isRightToLeft){
                hint.setBackgroundResource(R.drawable.turnpage_right);
            }else{
                hint.setBackgroundResource(R.drawable.turnpage_left);
            }
        }
        rootLayout.addView(hint);
        hint.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {
                if(arg0.getParent()!=null){
                    ((ViewGroup)arg0.getParent()).removeView(arg0);
                }
            }
        });
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                rootLayout.removeView(hint);
            }
        }, 3000);
    }

    /**
     * 画质切换
     *
     */
    class QualityCheckListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Sets image quality level 1, 2 or 3 and its source configuration, then refreshes the list
         * or pager so images are requested again with the new suffix. The quality toast shows only
         * when pageOffset is above 1, which skips the initial check and the first user change.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.liuchang:
                    currentChapterIndex=1;
                    if(pageOffset>1){
                        ToastUtil.showLongResAtPosition(ComicPortraitViewActivity.this, R.string.image_quality_1, ToastUtil.POSITION_CENTER,0,0);
                    }
                    sourceConfig = getSourceConfigByLevel(currentChapterIndex);
                    break;
                case R.id.biaoqing:
                    currentChapterIndex=2;
                    if(pageOffset>1){
                        ToastUtil.showLongResAtPosition(ComicPortraitViewActivity.this, R.string.image_quality_2, ToastUtil.POSITION_CENTER,0,0);
                    }
                    sourceConfig = getSourceConfigByLevel(currentChapterIndex);
                    break;
                case R.id.gaoqing:
                    currentChapterIndex=3;
                    if(pageOffset>1){
                        ToastUtil.showLongResAtPosition(ComicPortraitViewActivity.this, R.string.image_quality_3, ToastUtil.POSITION_CENTER,0,0);
                    }
                    sourceConfig = getSourceConfigByLevel(currentChapterIndex);
                    break;
            }
            pageOffset++;
            if(isListMode){
                if(bookData!=null){
                    bookData.notifyDataSetChanged();
                }
            }else{
                if(pagerAdapter!=null){
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 下载确认：将当前话之前尚未下载的章节加入下载列表
     *
     */
    private class ClickHandler implements View.OnClickListener{
        /**
         * Queues for download the parts before the current one in the shared list that are not yet
         * in BOOK_INFO, then saves the book files on a background thread. With the current part at
         * index 4 and index 1 already queued, rows for indexes 3, 2 and 0 are inserted in that
         * order with STATES 3. If the current part is not in the list nothing is inserted, but the
         * background save still runs.
         */
        @Override
        public void onClick(View v) {
            commonDialog.dismiss();
            Cursor c = null;
            List<String> partList= new ArrayList<String>();
            try {
                String sql = "select * from BOOK_INFO where mid=?";
                c = dbHelper5.rawQuery(sql, new String[]{bookId6});
                while (c.moveToNext()) {
                    String cid=c.getString(c.getColumnIndex("CID"));
                    partList.add(cid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{
                if(c!=null){
                    c.close();
                }
            }
            int startX = -1;
            // If the id appears twice, the later index wins.
            for (int i = 0; i<ApiUrls.PART_INFO_LIST.size(); i++) {
                if (partId.equals(ApiUrls.PART_INFO_LIST.get(i).getPart_id())) {
                    startX=i;
                }
            }
            if (-1!=startX) {
                ArrayList<PartInfoBean> partInfoList=new ArrayList<PartInfoBean>();
                for (int j = 0; j < startX; j++) {
                    if(!partList.contains(ApiUrls.PART_INFO_LIST.get(j).getPart_id())) {
                        partInfoList.add(ApiUrls.PART_INFO_LIST.get(j));
                    }
                }
                ArrayList<ContentValues> partValues=new ArrayList<ContentValues>();
                // Rows are built from the part just before the current one backwards.
                for(int k=partInfoList.size() -1;k>=0;k--) {
                    ContentValues values = new ContentValues();
                    values.put("partversion",partVersion);
                    values.put("sourceparturl",partInfoList.get(k).getSourceparturl());
                    values.put("BIGMID",bigBookId);  //书籍ID
                    values.put("BIGMNAME",comicName);//书名
                    values.put("UPDATACNAME",updateCName);//最新章节名称
                    values.put("MID",bookId6);
                    values.put("CID",partInfoList.get(k).getPart_id());//章节编号
                    values.put("ICONURL",coverUrl);
                    values.put("MNAME",comicName);
                    values.put("CNAME",partInfoList.get(k).getName());
                    values.put("PARTNUM",partInfoList.get(k).getPartnumber());//章节顺序
                    values.put("CUR_UPDATE_CID",ApiUrls.PART_INFO_LIST.size());
                    values.put("STATES", 3);
                    values.put("CSIZE",partInfoList.get(k).getPartsize());
                    values.put("CURCSIZE",0);
                    values.put("CURCSIZETXT",0);
                    values.put("PROCESSTYPE",processType);//处理类型
                    partValues.add(values);
                }
                // All rows go in with one insertAll call.
                dbHelper5.insertAll("BOOK_INFO",partValues);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadHelper.saveBookFiles(ComicPortraitViewActivity.this,bigBookId,bookId6);
                }
            }).start();
        }

    }
    /**
     * Main-thread messages: 1 is the ad minute tick, which after 30 ticks hides and saves the ad
     * and stops the timer; 4 reports a failed extraction; 5 carries a finished extraction, records
     * the archive path and image folder joined by "###" in filepath.txt, and loads the images.
     */
    @SuppressLint("HandlerLeak")
    class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {//显示计数达到30后隐藏广告
                    if(bannerBean!=null){
                        bannerBean.showTime ++;
                        if(bannerBean.showTime>=30&&adLayout!=null){
                            adLayout.setVisibility(View.GONE);
                            adLayout = null;
                            saveBannerState();
                            if(timer!=null){
                                timer.cancel();
                                timer=null;
                            }
                            if(timerTask!=null){
                                timerTask.cancel();
                                timerTask=null;
                            }

                        }
                    }
                }
                break;
                case 4: {
                    dismissLoadingDialog();
                    ToastUtil.showLong(ComicPortraitViewActivity.this,getString(R.string.compress_fail));
                }
                break;
                case 5: {
                    //处理解压完毕后的图片加载
                    dismissLoadingDialog();
                    CompressFileBean zipFile=(CompressFileBean)msg.obj;
                    String imgPath = zipFile.path;
                    ArchiveUtils.appendRecord(LocalReadActivity.COMPRESS_PATH_DIR,"filepath.txt",zipFile.file.getAbsolutePath()+"###"+imgPath);
                    loadLocalFiles(new File(zipFile.path));
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
