package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.ChapterDiscussBean;
import com.android.comicsisland.bean.ComicChapterBean;
import com.android.comicsisland.bean.ComicReadBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.PartWaitReadBean;
import com.android.comicsisland.bean.ReadKeepState;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.bean.story.DataState;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.db.CollectionDao;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.DownloadDbQueries;
import com.android.comicsisland.db.HistoryDao;
import com.android.comicsisland.download.DownloadService;
import com.android.comicsisland.entitys.BalanceEntity;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.listener.AnimationEndListener;
import com.android.comicsisland.listener.ContextDismissListener;
import com.android.comicsisland.listener.LoadCallback;
import com.android.comicsisland.listener.PageHandler;
import com.android.comicsisland.listener.SeekBarChangeListener;
import com.android.comicsisland.listener.reader.BookLoadCallback;
import com.android.comicsisland.listener.reader.ComicDataRepository;
import com.android.comicsisland.listener.reader.ComicsDataManagerFactory;
import com.android.comicsisland.listener.reader.ComicsReaderListener;
import com.android.comicsisland.listener.reader.DiscussPagerListener;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.service.ComicChapterCommitService;
import com.android.comicsisland.service.ComicCollectService;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DomainManager;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.NumberUtils2;
import com.android.comicsisland.utils.PageDurationTracker;
import com.android.comicsisland.utils.PartListUtils;
import com.android.comicsisland.utils.ReadPacketUtil;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ScreenUtils2;
import com.android.comicsisland.utils.SharedPrefUtil;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UrlCheckUtil;
import com.android.comicsisland.view.CollectionDialog;
import com.android.comicsisland.widget.DigitalClock;
import com.zenririo.comicsreader.bean.ChapterBean;
import com.zenririo.comicsreader.bean.PagerBean;
import com.zenririo.comicsreader.manager.ComicsReaderManager;
import com.zenririo.comicsreader.reader.setting.ChapterMode;
import com.zenririo.comicsreader.reader.setting.Habit;
import com.zenririo.comicsreader.reader.setting.LoadingStatus;
import com.zenririo.comicsreader.reader.setting.PagerType;
import com.zenririo.comicsreader.reader.setting.ReaderMode;
import com.zenririo.comicsreader.reader.setting.Setting;
import com.zenririo.comicsreader.reader.setting.Status;
import com.zenririo.comicsreader.reader.view.ComicsReaderView;
import com.peltario.txtreaderlib.util.NetStateUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click handler for every nav and popup control, as the listener for reader events
 * such as paging, chapter loading, load failures and discuss pages, and as the listener for the
 * read-packet timer state.
 */
public class ComicPicReadActivity extends AppCompatActivity implements View.OnClickListener,
        ComicsReaderListener, ReadPacketUtil.ReadStateListener{


    //数据请求相关变量
    public final static String EMPTY_STRING = "";
    public final static String EMPTY_STRING_B = "";
    public final static String EMPTY_STRING_C = "";
    /**
     * Intent extra holding the page index to open inside the first part; loadChapterPages reads it
     * only when the reader has no chapter yet, and startChapterReader clamps it to the last page.
     */
    public final static String READ_PART_INDEX_KEY = "readPartIndex";
    private static final String TAG = ComicPicReadActivity.class.getSimpleName();
    /**
     * Shared by start and startWithIds to drop launches less than 500 ms after the previous
     * accepted one; being static, it spans all instances.
     */
    private static long lastStartTime;

    //控制界面显示
    public RelativeLayout rootView;
    /**
     * Created once in showNightOverlay and reused, so toggling night mode adds and removes the
     * same overlay view on the window's decor view.
     */
    private View nightModeView = null;
    private View topNavView;
    /**
     * Points at whichever of the landscape or portrait bottom bar was last shown; hideNavs,
     * isNavVisible and isNavAnimating all use this field rather than the two specific views.
     */
    private View currentBottomNavView;
    private View landBottomNavView;
    private View portBottomNavView;
    /**
     * Stays null until the first part's pages arrive; loadChapterPages uses that null as the
     * signal to inflate the bottom tip, so the ViewStub is inflated only once.
     */
    private View bottomTipView;
    private TextView bookNameView;
    private TextView progressView;
    private TextView batteryView;
    private TextView partNameView;
    /**
     * Holds a 1-based page position: its max is the page count and its progress is the page index
     * plus one, and partSeekListener turns it back into a 0-based index.
     */
    private SeekBar partSeekBar;
    private TextView lightTab;
    private TextView screenTab;
    /**
     * Null means no receiver is registered; registerBatteryReceiver and unregisterReceivers use
     * this to stay idempotent.
     */
    private BroadcastReceiver batteryReceiver;
    private ContentObserver brightnessObserver;
    /**
     * The three popups are recreated on every show, and hideOpenedPopups checks them in the order
     * help, setting, quality.
     */
    private PopupWindow helpPopup;
    private PopupWindow settingPopup;
    private PopupWindow qualityPopup;
    private TextView listModeTab;
    private TextView rightSlideTab;
    private TextView leftSlideTab;
    private SeekBar lightSeekBar;
    private TextView landModeTab;
    private TextView portModeTab;
    private CheckBox showRightCornerBox;
    private TextView notFitChangeModeTab;
    private TextView highQualityTab;
    private TextView standardQualityTab;
    private TextView lowQualityTab;
    private TextView noChangeQualityTab;

    //数据和数据库处理相关变量
    private final int REQUEST_CHAPTER_LIST = 1000;
    /**
     * Request codes for chapter list, more settings, comment writing and fake payment; other flows
     * use literal codes: 2 for the buy dialog, 0x5 and 0x14 for login, and 1 for the download
     * screen and for the launches made by start.
     */
    private final int REQUEST_READ_SETTING = 1001;
    private final int REQUEST_FEEDBACK = 1002;
    private final int REQUEST_FAKE_PAY = 1003;
    /**
     * Recomputed from the local collection table on every resume; onBackPressedAction offers the
     * collect dialog only while this is false.
     */
    private boolean collected;//是否收藏
    private String deviceId;
    //跳转漫画阅读界面必传的字段bigbookId以及bookId，其中bookId是来源的id
    private String bigBookId;//漫画的id
    private String bookId;
    public ComicsReaderView readerView;
    /**
     * Obtained from a shared singleton in initViews and released in finish, so the reader view can
     * outlive any one instance of this screen.
     */
    public ComicsReaderManager readerManager;
    public Setting setting;
    //数据缓存处理类
    public ComicDataRepository dataManager;
    public DatabaseOperator database;//sqlite数据库
    public CollectionDialog collectionDialog;
    /**
     * The index of a part in this list is the chapterIndex that the reader passes back, so
     * getPartInfo(chapterIndex + 1) gives the next part.
     */
    private List<PartInfoBean> partList;//当前漫画的所有章节列表
    private BigBookBean bigBook;//当前的漫画
    /**
     * Set when list-mode reading first reaches the end of the last part and cleared by
     * onPagerChanged once the reader leaves the last page; loadNextPart opens the end page only on
     * the second attempt.
     */
    private boolean endPageShown;//章节阅读是否在结束页
    /**
     * Remembers the part that triggered a login or purchase so onActivityResult can open it again
     * with its original index and state.
     */
    private PartWaitReadBean waitReadBean;//等待阅读的章节
    private String chargeType;//收费类型
    /**
     * Read from the intent; when true, back finishes without saving, the end page does not exit, a
     * fake pay prompt appears for unpaid parts, and cancelled fake pay or login results close the
     * screen.
     */
    private boolean supportFakePay;//是否支持假支付

    /**
     * Full-screen loading overlay; showLoading shows it only for REFRESH loads, and hideLoading
     * ignores calls while it is hidden.
     */
    private View loadView;
    private ProgressBar loadProgress;

    /**
     * The call order matters: initIntentData sets the ids and opens the database that initViews
     * and loadBookData need, and initViews creates dataManager and setting before any part is
     * loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, otherwise Android throws
        // at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_comicpicread);
        ActivityStack.getInstance().pushActivity(this);
        // Registers for BlogEvent delivery to onEventMainThread; finish unregisters it and
        // onDestroy checks isRegistered before unregistering again.
        EventBus.getDefault().register(this);
        //获取从其他界面传递过来的intent数据
        initIntentData();
        //初始化界面
        initViews();
        //开始加载数据
        loadBookData();
        //统计Begin
        PageDurationTracker.recordDuration(this, "1", "statistic_comic_read_start", getResources().getString(R.string.statistic_comic_read_start), System.currentTimeMillis());
        // Refreshes the user account with no pending part; openPartIfAllowed and canReadPart later
        // read this account to decide monthly and purchase access.
        loadChapterList(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts or resumes the read-packet timer for this book each time the screen becomes
        // visible; onPause pauses it.
        ReadPacketUtil.scheduleReadPacket(this, ApiUrls.CURRENT_USER.zhuishuId, ApiUrls.CURRENT_USER.uid, bigBookId, true);
        ReaderHelper.applySavedBrightness(this);
        // Re-reading the collection state here picks up a collection made on another screen before
        // the user presses back.
        collected = CollectionDao.existsByBigMid(database, bigBookId);
        //每日阅读上报
        if(!CommonUtils.isToday(PrefsUtils.getString(this, "readcomic_date", ApiUrls.CURRENT_USER.uid, ""))){
            RequestApi.recordExperience(this, ApiUrls.CURRENT_USER.uid,3);
            PrefsUtils.putString(this, "readcomic_date", ApiUrls.CURRENT_USER.uid, CommonUtils.getToday());
        }
    }

    /**
     * 获取从其他界面传递过来的intent数据
     */
    public void initIntentData() {
        // The extra key is spelled bigbookiId and has to match the key written by start and
        // startWithIds.
        Intent intent = getIntent();
        bigBookId = intent.getStringExtra("bigbookiId");//漫画的id
        bookId = intent.getStringExtra("bookId");//漫画的来源id
        supportFakePay = intent.getBooleanExtra("isSupportFakePay", false);

        database = DatabaseOperator.getInstance(getApplicationContext());
        // The database is opened here, before initViews and loadBookData, because download lookups
        // in loadPartPages and openPartIfAllowed query it.
        database.open();
        // Stores the first reader launch time only once; the 0 default stands for never stored, so
        // later launches keep the original time.
        long firstPacketTime = PrefsUtils.getLong(this, "com.android.comicsisland", "reader_packet_start_time", 0L);
        if(firstPacketTime == 0){
            PrefsUtils.putLong(this, "com.android.comicsisland", "reader_packet_start_time", System.currentTimeMillis());
        }
        deviceId = AppUtils.getDeviceId(this);
        //统计
        AppUtils.reportEvent(this,"13", null, bigBookId);
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        //监听系统亮度变化
        registerBrightnessObserver();
        // Called before the reader view is attached, so any service state change comes before page
        // loading starts.
        ReaderHelper.toggleDownloadService(this);
        //漫画阅读页面总布局，漫画阅读和上下顶部导航条都放置其中，该RelativeLayout将漫画阅读ComicsReaderView以及上下顶部导航条管理起来
        rootView = findViewById(R.id.comicPicReader_rootView);
        loadView = findViewById(R.id.comicRead_loadView);//加载界面
        loadProgress = loadView.findViewById(R.id.comicRead_progress);//加载进度条
        // The factory hands out the same repository that start fills with the book and part list,
        // so loadBookData can find them without a network request.
        dataManager = ComicsDataManagerFactory.getDataManager(getApplicationContext());
        SourceConfigBean sourceConfig = ComicConfigUtils.getSourceConfig(this);
        // When the saved source config is the low quality level, a toast tells the reader before
        // the config is handed to dataManager.
        if (sourceConfig != null && sourceConfig.isLowQuality()) {
            ToastUtil.show(this, getResources().getString(R.string.read_config_low));
        }
        // Image URLs for the parts are built according to this source config; changeQuality
        // replaces it later and reloads the current part.
        dataManager.setSourceConfig(sourceConfig);
        //漫画的当前设置：包括了阅读模式，阅读习惯等
        setting = ReaderHelper.buildSetting(getApplicationContext(), dataManager.getBookSetting(bigBookId, bookId));
        //根据Setting中的阅读模式，进行横竖屏的切换
        ReaderHelper.applyScreenOrientation(this, setting.getReaderMode());
        //ComicsReaderView
        readerManager = ComicsReaderManager.getInstance(getApplicationContext());
        // The reader view belongs to the singleton manager, so it may still be attached to another
        // parent; in that case the manager is released and a fresh manager and view are fetched
        // before attaching.
        readerView = readerManager.getComicsReaderView();
        //将漫画阅读的ComicsReaderView放置到当前的Activity中
        if(readerView.getParent() == null){
            // Index 0 puts the reader view beneath the nav bars, loading overlay and tips declared
            // in the layout, so they draw over the pages.
            rootView.addView(readerView, 0);
        }else{
            //先释放解除原有的状态布局，给漫画阅读布局腾空位
            readerManager.release();
            readerManager = ComicsReaderManager.getInstance(getApplicationContext());
            readerView = readerManager.getComicsReaderView();
            rootView.addView(readerView, 0);
        }
        //是否是夜模式
        if(!SharedPrefUtil.getBooleanOrDefault(this,"isNightModel1712",false)){
            hideNightOverlay();
        }else{
            showNightOverlay();
        }
    }

    /**
     * 进行漫画数据的加载
     */
    public void loadBookData() {
        // The requested part id comes from the intent and is carried through every async load so
        // that part opens once the book and list are ready.
        final String readPartId = getIntent().getStringExtra("readPartId");
        // An already set bigBook is kept; otherwise the one start may have stored in dataManager
        // is used.
        bigBook = bigBook != null ? bigBook : dataManager.getBigBook(bigBookId);
        partList = dataManager.getPartList(bigBookId, bookId);
        // If either the book or the part list is missing, loading becomes async and this method
        // returns; the requested part is then opened by applyBookParts through refreshPartById.
        // When both are missing, the parts are requested here and again by applyBigBook once the
        // book arrives.
        if (bigBook == null || partList == null) {
            if (bigBook == null) {
                dataManager.loadBigBook(bigBookId, new BookLoadCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        onBigBookLoaded((BigBookBean) result);
                    }

                    public void onBigBookLoaded(BigBookBean book) {
                        applyBigBook(book, bookId, readPartId);
                    }
                });
            }
            if (partList == null) {
                requestBookParts(bigBookId, bookId, readPartId);
            }
            return;
        }
        // chargeType is copied here and in applyBigBook because showBuyDialog sends it to the
        // purchase screen.
        chargeType = bigBook.chargetype;
        refreshPartById(readPartId);
    }

    /**
     * 更新章节，刷新章节中的Part
     * @param partId
     */
    public void refreshPartById(String partId) {
        // dataManager is null after releaseResources, so late async callbacks do nothing here.
        if (dataManager == null) {
            return;
        }
        // The list is re-read from dataManager because applyBookParts may have replaced it since
        // the last read.
        partList = dataManager.getPartList(bigBookId, bookId);
        // An index of -1 means the id is not in the list, and then nothing is opened.
        int index = PartListUtils.findPartIndex(partList, partId);
        if (index != -1) {//章节的刷新
            openPartIfAllowed(partList.get(index), index, DataState.REFRESH);
        }
    }

    /**
     * 加载某一章的漫画数据
     * @param part
     * @param partIndex
     * @param state
     */
    public void openPartWithState(PartInfoBean part, int partIndex, DataState state) {
        // Opens a part with preview type "0", the same value passed by every call site that loads
        // pages.
        loadPartPages(bigBook, part, partIndex, state, "0");
    }

    /**
     * 加载章节的图片信息：优先使用已下载的数据，否则从网络请求
     * @param book
     * @param part
     * @param partIndex
     * @param state
     * @param previewType
     */
    public void loadPartPages(final BigBookBean book, final PartInfoBean part, final int partIndex, final DataState state, String previewType) {
        // Returns when the screen is finishing or the book or part is not yet known, so early
        // callbacks cannot start loads.
        if (isFinishing() || book == null || part == null) {
            return;
        }
        if (dataManager != null) {
            // Records the part being opened for this user before the pages are fetched.
            dataManager.saveBookPart(ApiUrls.CURRENT_USER.uid, book.source.book_id, part.getPart_id());
        }
        // Downloaded page records come first, so a downloaded part opens without network access
        // and without a loading overlay.
        List<SourceReadBean> beans = DownloadDbQueries.getSourceReadBeans(database, this, book.source.book_id, part.getPart_id());
        if (beans != null && beans.size() > 0) {//存在已经下载好的数据
            loadChapterPages(part, partIndex, beans, state);
            hideLoading(true);
        } else if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.showShort(this, getResources().getString(R.string.net_not_connect));
        } else if (!isPartLoading(part.getPart_id())) {
            markPartLoading(part.getPart_id(), partIndex);
            // Only REFRESH loads, which replace what is on screen, show the overlay; APPEND and
            // INSERT_TOP load next to the current chapter without it.
            if (state == DataState.REFRESH)
                showLoading();
            final String partId = part.getPart_id();
            RequestApi.requestChapterContent(getApplicationContext(), ApiUrls.CURRENT_USER.uid, book.bigbook_id, book.source.book_id, partId, book.buytype, part.monthtype, previewType, new ResponseCallback() {

                @Override
                public void onResponseSuc(String data) {
                    // The response carries only the index, so handlePartResponse looks up the part
                    // again from the current partList.
                    handlePartResponse(data, partIndex, state);
                    hideLoading(true);
                }

                @Override
                public void onResponseFail(Throwable error, String msg) {
                    // Clearing the mark on failure lets a later tap or scroll request the part
                    // again.
                    removeBook(partId);
                    hideLoading(false);
                }
            });
        }
    }

    /**
     * The added-chapter mark means either a request is running or the chapter was handed to the
     * reader.
     */
    public boolean isPartLoading(String partId) {
        return dataManager != null && dataManager.isChapterAdded(partId);
    }

    public void markPartLoading(String partId, int partIndex) {
        if (dataManager != null) {
            dataManager.addChapter(partId, partIndex);
        }
    }

    public void removeBook(String partId) {
        if (dataManager != null) {
            dataManager.removeChapter(partId);
        }
    }

    /**
     * Pages are shown only when the code field equals the string "200" and info holds a non-empty
     * page list; other cases clear the part's mark so it can be requested again.
     */
    public void handlePartResponse(String data, int partIndex, DataState state) {
        if (isFinishing() || TextUtils.isEmpty(data))
            return;
        PartInfoBean part = getPartInfo(partIndex);
        if ("200".equals(CommonUtils.getJsonValue(data, "code"))) {
            ComicReadBean readBean = JsonUtils.fromJson(CommonUtils.getJsonValue(data, "info"), ComicReadBean.class);
            if (readBean != null && readBean.pages != null && readBean.pages.size() != 0) {
                loadChapterPages(part, partIndex, readBean.pages, state);
                return;
            } else {
                // The toast is shown only when the code is 200 but no pages came back; a non-200
                // code clears the mark without a toast.
                Toast.makeText(this, getResources().getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
            }
        }
        if (part != null) {
            removeBook(part.getPart_id());
        }
    }

    /**
     * Empty page lists are dropped here too, so the reader never gets a chapter with no pages.
     */
    public void loadChapterPages(PartInfoBean part, int partIndex, List<SourceReadBean> pages, DataState state) {
        if (isFinishing() || part == null || pages == null || pages.size() == 0) {
            return;
        }
        // The bottom tip is inflated once the first real pages arrive, which also starts the
        // battery receiver.
        if (this.bottomTipView == null) {
            initBottomTip();
        }
        refreshBottomLayout();
        // getPartCount is passed so the chapter bean knows how many parts the book has.
        ComicChapterBean comicChapterBean = ReaderHelper.toComicChapter(part, partIndex, getPartCount(), pages);
        ChapterBean chapterBean = dataManager.toChapterBean(comicChapterBean);
        // The mark set during the request is removed first, because startChapterReader and
        // switchChapter skip marked chapters and add the mark again themselves.
        removeBook(chapterBean.chapterId);
        if (state == DataState.INSERT_TOP) {
            switchChapter(chapterBean, ChapterMode.PREV_CHAPTER);
        } else if (state == DataState.REFRESH) {
            // A REFRESH with no chapter in the reader starts the reader at the page index from the
            // intent, which happens on first open; later REFRESH loads replace the reader content
            // and start at page 0.
            if (dataManager.getChapterCount() <= 0)
                startChapterReader(chapterBean, getIntent().getIntExtra(READ_PART_INDEX_KEY, 0));//对漫画阅读进行开启
            else
                resetChapter(chapterBean, 0);
        } else if (state == DataState.APPEND) {
            switchChapter(chapterBean, ChapterMode.NEXT_CHAPTER);
        }
        // When fake pay is enabled and the part is not marked paid, the price string is scaled to
        // hundredths: "2.5" gives 250, sent as "250" with the book and part name.
        if(supportFakePay && !dataManager.isFakePaid(bigBookId, bookId, part.getPart_id())){
            int price = NumberUtils2.toInt(NumberUtils2.parseFloat(part.getCurrentprice()) * 100f);
            ComicFakePayDialogActivity.start(this, bigBook.bigbook_name + " " + part.getName(), String.valueOf(price), REQUEST_FAKE_PAY);
        }
    }

    /**
     * Any out-of-range index, including -1 from a failed lookup, returns null instead of throwing.
     */
    public PartInfoBean getPartInfo(int partIndex) {
        return partList != null && partIndex >= 0 && partIndex < partList.size() ? partList.get(partIndex) : null;
    }

    public int getPartCount() {
        return partList == null ? 0 : partList.size();
    }

    /**
     * A chapter already marked as added is only logged, which guards against starting the reader
     * twice with the same chapter.
     */
    public void startChapterReader(ChapterBean chapterBean, int partIndex) {
        if (dataManager.isChapterAdded(chapterBean.chapterId)) {
            Log.w(TAG, chapterBean.chapterName + " has loaded... maybe you should call refreshReader(ChapterBean)");
        } else {
            if (readerManager != null && chapterBean != null) {
                dataManager.addChapter(chapterBean.chapterId, chapterBean.chapterIndex);
                // Clamps a too-large page index to the last page: index 12 with 10 pages gives 9.
                int pagerIndex = partIndex >= chapterBean.totalPager ? chapterBean.totalPager - 1 : partIndex;
                DiscussPagerListener discussPagerListener = new DiscussPagerListener(getApplicationContext(), readerManager, this);
                // The discuss listener built here is what lets the reader show discuss pages
                // through this activity's callbacks.
                readerManager.startReader(setting, chapterBean, discussPagerListener, pagerIndex);
                updatePagerInfo(chapterBean, pagerIndex);
                // After the first chapter is shown, the part before it is loaded as well so the
                // user can read backwards.
                scheduleScrollRestore(chapterBean);
            }
        }
    }

    /**
     * Clears every added-chapter mark because setChapter leaves the reader holding only this
     * chapter, then marks just this one; a null chapter, such as a cache miss from changeQuality,
     * is ignored.
     */
    public void resetChapter(ChapterBean chapterBean, int partIndex) {
        if (readerManager != null && chapterBean != null) {
            dataManager.clearChapters();
            readerManager.setChapter(chapterBean, partIndex);
            dataManager.addChapter(chapterBean.chapterId, chapterBean.chapterIndex);
            updatePagerInfo(chapterBean, partIndex);
            scheduleScrollRestore(chapterBean);
        }
    }

    /**
     * 延迟加载上一章
     */
    public void scheduleScrollRestore(ChapterBean chapterBean) {
        // Part 0 has no predecessor; for later parts, prevChapter runs 500 ms after posting on the
        // decor view, which loads the previous part with INSERT_TOP if it can be read.
        if (chapterBean.chapterIndex > 0) {
            getWindow().getDecorView().postDelayed(new PageHandler(chapterBean.chapterId, chapterBean.chapterIndex) {

                @Override
                public void onScrollRestore(String chapterId, int chapterIndex) {
                    prevChapter(chapterId, chapterIndex);
                }
            }, 500);
        }
    }

    /**
     * Already marked chapters are skipped; for a left reading habit the chapter mode may be
     * flipped by the helper before the chapter is given to the reader.
     */
    public void switchChapter(ChapterBean chapterBean, ChapterMode chapterMode) {
        if (!dataManager.isChapterAdded(chapterBean.chapterId)) {
            if (readerManager != null && chapterBean != null) {
                ChapterMode mode = ReaderHelper.flipChapterModeForLeftHabit(chapterMode, readerManager.getSetting());
                dataManager.addChapter(chapterBean.chapterId, chapterBean.chapterIndex);
                readerManager.changeChapter(chapterBean, mode, false);
            }
        }
    }

    /**
     * Open popups are closed before paging; a null setting means the reader has not been started,
     * so the page turn is ignored.
     */
    @Override
    public void onNextPager() {
        hideOpenedPopups();
        if (readerManager != null && readerManager.getSetting() != null) {
            readerManager.onNextPager();
        }
    }

    @Override
    public void onPreviousPager() {
        hideOpenedPopups();
        if (readerManager != null && readerManager.getSetting() != null) {
            readerManager.onPreviousPager();
        }
    }

    /**
     * A tap first closes whatever hideOpenedPopups closes, which includes visible nav bars, and
     * stops there; taps during nav animation are ignored; otherwise hidden nav bars are shown.
     */
    @Override
    public void onReaderTap() {
        if(hideOpenedPopups()){
            return;
        }
        if (isNavAnimating())
            return;
        if (!isNavVisible()) {
            showTopAndBottomNav();
        } else {
            hideNavs(null);
        }
    }

    /**
     * 阅读习惯显示
     */
    private void showReadSettingGuide() {
        // Covers the window with a guide image that removes itself on tap and stores a flag saying
        // it was shown.
        final ImageView guideView = new ImageView(getApplicationContext());
        guideView.setBackgroundResource(R.drawable.read_setting_guide);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        guideView.setLayoutParams(params);

        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
        decorView.addView(guideView);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideView != null) {//关闭阅读习惯
                    decorView.removeView(guideView);
                }
                SharedPrefUtil.putBoolean2(ComicPicReadActivity.this, "has_show_readsetting_guideImage_1712" , true);
            }
        });
    }

    /**
     * Returns true only if the next part exists and canReadPart allows it, in which case an APPEND
     * load starts; otherwise it returns false without loading. The integer given to the report is
     * 0 for a readable part and 1 for a blocked one.
     */
    @Override
    public boolean nextChapter(String chapterId, int chapterIndex) {
        PartInfoBean nextPartInfoBean = getPartInfo(chapterIndex + 1);

        if (nextPartInfoBean != null) {
            if(canReadPart(nextPartInfoBean)){
                //统计章节阅读
                if(chapterIndex == getPartCount() -1){//本页为最后一章
                    AppUtils.reportChapterRead(this,bigBookId,bigBook.bigbook_name, chapterId,partList.get(chapterIndex).getName(),String.valueOf(chapterIndex + 1), "1", 0, BaseApplication.readEventList);
                }else{//本页为非最后一章
                    AppUtils.reportChapterRead(this,bigBookId,bigBook.bigbook_name, chapterId,nextPartInfoBean.getName(),String.valueOf(chapterIndex + 1), "0", 0, BaseApplication.readEventList);
                }
                return loadNextChapter(chapterId, chapterIndex);
            }else{
                AppUtils.reportChapterRead(this,bigBookId,bigBook.bigbook_name, chapterId,nextPartInfoBean.getName(),String.valueOf(chapterIndex + 1), "0", 1, BaseApplication.readEventList);
            }
        }
        return false;
    }

    /**
     * Mirrors nextChapter for the previous part; scheduleScrollRestore calls this to preload the
     * part above a newly opened one.
     */
    @Override
    public boolean prevChapter(String chapterId, int chapterIndex) {
        PartInfoBean prevPartInfoBean = getPartInfo(chapterIndex - 1);

        if (prevPartInfoBean != null) {
            if(canReadPart(prevPartInfoBean)){
                //统计章节阅读
                AppUtils.reportChapterRead(this,bigBookId,bigBook.bigbook_name, chapterId,prevPartInfoBean.getName(),String.valueOf(chapterIndex + 1), "0", 0, BaseApplication.readEventList);
                return loadPrevChapter(chapterId, chapterIndex);
            }else{
                AppUtils.reportChapterRead(this,bigBookId,bigBook.bigbook_name, chapterId,prevPartInfoBean.getName(),String.valueOf(chapterIndex + 1), "0", 1, BaseApplication.readEventList);
            }
        }
        return false;
    }

    /**
     * Always returns true because the APPEND load, or on the last part the end page handling, is
     * left to loadNextPart.
     */
    @Override
    public boolean loadNextChapter(String chapterId, int chapterIndex) {
        loadNextPart(chapterId, chapterIndex, DataState.APPEND);
        return true;
    }

    /**
     * Always returns true; on part 0, loadPrevPart shows a toast instead of loading.
     */
    @Override
    public boolean loadPrevChapter(String chapterId, int chapterIndex) {
        loadPrevPart(chapterId, chapterIndex, DataState.INSERT_TOP);
        return true;
    }

    @Override
    public void onReaderSettingClick(String chapterId, String chapterName, int chapterIndex) {
        showSettingPopup();
    }

    /**
     * Does nothing when the index is outside the page list, so clamping in startChapterReader
     * keeps this working for indexes that are too large.
     */
    public void updatePagerInfo(ChapterBean chapterBean, int pagerIndex) {
        if (chapterBean == null || chapterBean.pagerList == null || chapterBean.pagerList.size() <= pagerIndex) {
            return;
        }
        PagerBean pagerBean = chapterBean.pagerList.get(pagerIndex);
        onPagerChanged(pagerBean.chapterId, pagerBean.chapterName, pagerBean.chapterIndex, pagerBean.pagerid, pagerBean.pagerIndex, chapterBean.pagerList.size());
    }

    /**
     * Called by the reader on each page change and by updatePagerInfo after a chapter starts, to
     * update the bottom tip, the end flag and the nav bars.
     */
    @Override
    public void onPagerChanged(String chapterId, String chapterName, int chapterIndex, String pagetId, int pagerIndex, int totalPager) {
        if(progressView != null) {
            // The shown page number is 1-based: index 2 of 20 pages gives "3/20".
            progressView.setText((pagerIndex + 1) + "/" + totalPager);
        }
        if (partNameView != null) {
            partNameView.setText("Chapter: " + chapterName + " | ");
        }
        // The end flag is only cleared here: with 20 pages, moving to index 18 clears it, so the
        // next end of the last part arms it again instead of opening the end page.
        if(endPageShown){
            endPageShown = pagerIndex >= (totalPager - 1);
        }

        // Skips nav updates during a nav animation; showTopAndBottomNav syncs the bars with the
        // current page when they are next shown.
        if (isNavAnimating()) {
            return;
        }

        if (isNavVisible()) {
            updateSeekProgress(pagerIndex, totalPager);
            updateBookName(chapterName);
        }
    }

    /**
     * Acts only on a real load failure of a known cached page, and only when the book and
     * dataManager still exist.
     */
    @Override
    public void onLoadingFailed(Status errorStatus, String chapterId, String pagerId, int pagerIndex) {
        if (isFinishing() || dataManager == null || bigBook == null || errorStatus == null || errorStatus.getStatus() != LoadingStatus.STATUS_LOADING_FAIL) {
            return;
        }

        ChapterBean chapterBean = dataManager.getCachedChapter(chapterId);
        if (chapterBean == null || chapterBean.pagerList == null || chapterBean.pagerList.size() <= pagerIndex) {
            return;
        }

        String url = chapterBean.pagerList.get(pagerIndex).imgurl;
        // Local file URLs are not retried; only remote URLs are switched to a backup domain.
        if (!UrlCheckUtil.isLocalUrl(url)) {
            //加载失败时尝试后备域名
            String target = DomainManager.resolveUrl(url, true);
            // With no backup URL or no reader manager, the failure is written to the error log
            // with the device id, exception message, book, part and page index.
            if (TextUtils.isEmpty(target) || readerManager == null) {
                String exceptionMsg = "" + deviceId + " >"
                        + (errorStatus.getThrowable() == null ? EMPTY_STRING : errorStatus.getThrowable().getMessage());
                CrashHandler.saveErrorLog(this, exceptionMsg, EMPTY_STRING_C, target, bookId, bigBook.bigbook_name, chapterBean.chapterId, pagerIndex + EMPTY_STRING_B);
            } else {
                // The cached page URL is rewritten even if no reload follows, so the next bind of
                // that page uses the backup domain.
                chapterBean.pagerList.get(pagerIndex).imgurl = target;
                //根据网络设置决定是否立即重新加载
                if(NetworkSettingsUtils.canReload(this)){
                    readerManager.reloadImage(chapterId, pagerId, pagerIndex, target);
                }
            }
        }
    }

    /**
     * Saves the last bound page of each chapter so dataManager knows the reading position in that
     * chapter.
     */
    @Override
    public void onPagerBound(PagerType pagerType, Object viewHolder, String chapterId, int chapterIndex, int pagerIndex) {
        if(dataManager != null){
            dataManager.savePagerIndex(chapterId, pagerIndex);
        }
    }

    @Override
    public ChapterDiscussBean getChapterDiscuss(String chapterId) {
        return dataManager != null ? dataManager.getChapterDiscuss(chapterId) : null;
    }

    /**
     * Needs network and a logged-in user; the login started with 0x14 matches no branch in
     * onActivityResult and only reaches its final user info reload.
     */
    @Override
    public void showWriteComment(String partId) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            Toast.makeText(this, getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(this, LoginActivity.class), 0x14);
        } else {
            Intent intent = new Intent(this, BlogPageSendActivity.class);
            intent.putExtra("partId", partId);
            startActivityForResult(intent, REQUEST_FEEDBACK);
        }
    }

    @Override
    public void openTalentDetail(String userId, String userAvatar) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            Intent talentIntent = new Intent(this, TalentDetailActivity.class);
            talentIntent.putExtra("userid", userId);
            startActivity(talentIntent);
        }
    }

    /**
     * A blog id of "-1" opens nothing.
     */
    @Override
    public void showBlogDetail(String partId, BlogListBean blog) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            if (blog != null && !TextUtils.equals("-1", blog.id)) {
                Intent intent = new Intent(this, NewWeiboDetailActivity.class);
                intent.putExtra(EMPTY_STRING, blog.id);
                startActivity(intent);
            }
        }
    }

    /**
     * Uses the chapter cached in dataManager for the id and name sent to the discuss screen; no
     * cached chapter means nothing opens.
     */
    @Override
    public void openMoreDiscuss(String partId) {
        if(dataManager != null){
            ComicChapterBean chapterBean = dataManager.getComicChapter(partId);
            if (chapterBean == null) {
                return;
            }
            Intent intent = new Intent(this, MorePageDiscussActivity.class);
            intent.putExtra("partId", chapterBean.chapterId);
            intent.putExtra("partName", chapterBean.chapterName);
            startActivity(intent);
        }
    }

    /**
     * Returns the new state only when the request is sent; offline or logged-out it returns the
     * old state. The request gets "0" when liking and "1" when unliking.
     */
    @Override
    public boolean setLiked(String partId, boolean curLikeState) {
        boolean likeState = curLikeState;
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                Toast.makeText(this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(this, LoginActivity.class), 0x5);
            } else {
                likeState = !curLikeState;
                RequestApi.deleteBookPart(this, ApiUrls.CURRENT_USER.uid, partId, likeState ? "0" : "1", null);
            }
        }
        return likeState;
    }

    /**
     * The praise flag and count change locally before the request is sent, so a count of "12"
     * shows as "13" at once; the returned state is read back from the changed blog.
     */
    @Override
    public boolean toggleBlogLike(String partId, BlogListBean blog) {
        boolean likeState = blog.isLiked();
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else {
            if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                Toast.makeText(this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                startActivityForResult(new Intent(this, LoginActivity.class), 0x5);
            } else {
                // The flag toggles between "0" and "1"; any value other than "0" counts as praised
                // and is reset to "0" with the count reduced by one.
                if (blog.ispraised.equals("0")) {
                    Toast.makeText(this, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                    blog.ispraised = "1";
                    int count = NumberUtils.parseInt(blog.praisecount);
                    blog.praisecount = String.valueOf(count + 1);
                } else {
                    Toast.makeText(this, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                    blog.ispraised = "0";
                    int count = NumberUtils.parseInt(blog.praisecount);
                    blog.praisecount = String.valueOf(count - 1);
                }
                RequestApi.praiseBlog(this, ApiUrls.CURRENT_USER.uid, partId, blog, null);
                likeState = blog.isLiked();
            }
        }
        return likeState;
    }

    /**
     * Always returns false, whether a reply screen opened, a login started, or nothing happened.
     */
    @Override
    public boolean openBlogReply(String partId, BlogListBean blog) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(this, LoginActivity.class), 0x5);
        } else {
            if (!TextUtils.equals("-1", blog.id)) {
                Intent intent = new Intent(this, BlogReplyActivity.class);
                intent.putExtra("blogid", blog.id);
                intent.putExtra("type", "0");
                intent.putExtra("bloguserid", blog.userid);
                startActivity(intent);
            }
        }
        return false;
    }

    /**
     * 初始化底部Tip
     */
    public void initBottomTip() {
        // Inflates the bottom ViewStub; the bottomTipView null check in loadChapterPages makes
        // sure this runs only once.
        ViewStub bottomVs = findViewById(R.id.viewStub_comicPicReader_bottomLay);
        bottomVs.inflate();
        bottomTipView = findViewById(R.id.comicRead_bottomTipLay);
        batteryView = findViewById(R.id.comicRead_bottomLay_powerInfo);
        progressView = findViewById(R.id.comicRead_bottomLay_progress);
        partNameView = findViewById(R.id.comicRead_bottomLay_partName);
        // Registered after inflation because the receiver writes into the battery text view found
        // just above.
        registerBatteryReceiver();
    }

    /**
     * 显示顶部导航和底部导航
     */
    public void showTopAndBottomNav() {
        // The top bar is inflated and wired once; later calls reuse topNavView.
        if(topNavView == null){//顶部导航的View
            ViewStub topVs = findViewById(R.id.viewStub_comicPicReader_topNav);
            topVs.inflate();
            topNavView = findViewById(R.id.comicRead_topNav);
            bookNameView = topNavView.findViewById(R.id.comicRead_topNav_bookName);
            topNavView.findViewById(R.id.comicRead_topNav_Back).setOnClickListener(this);
            topNavView.findViewById(R.id.comicRead_topNav_share).setOnClickListener(this);
            topNavView.findViewById(R.id.comicRead_topNav_feedBack).setOnClickListener(this);
            topNavView.findViewById(R.id.comicRead_topNav_readHelp).setOnClickListener(this);
            bookNameView.setOnClickListener(this);
        }

        // Each orientation has its own bottom bar, inflated once, but the tabs and seek bar fields
        // are pointed at the current one on every show because the orientation may differ between
        // shows.
        if(AppUtils.isLandscape(this)){
            if(landBottomNavView == null){
                ViewStub bottomVs = findViewById(R.id.viewStub_comicPicReader_bottomLandNav);
                bottomVs.inflate();
                landBottomNavView = findViewById(R.id.comicRead_land_bottomNav);
                landBottomNavView.findViewById(R.id.comicRead_land_bottomNav_lastPart).setOnClickListener(this);
                landBottomNavView.findViewById(R.id.comicRead_land_bottomNav_nextPart).setOnClickListener(this);
                landBottomNavView.findViewById(R.id.comicRead_land_bottomNavTab_index).setOnClickListener(this);
                landBottomNavView.findViewById(R.id.comicRead_land_bottomNavTab_download).setOnClickListener(this);
                landBottomNavView.findViewById(R.id.comicRead_land_bottomNavTab_light).setOnClickListener(this);
                landBottomNavView.findViewById(R.id.comicRead_land_bottomNavTab_screen).setOnClickListener(this);
                landBottomNavView.findViewById(R.id.comicRead_land_bottomNavTab_setting).setOnClickListener(this);
            }

            lightTab = landBottomNavView.findViewById(R.id.comicRead_land_bottomNavTab_light);
            screenTab = landBottomNavView.findViewById(R.id.comicRead_land_bottomNavTab_screen);
            partSeekBar = landBottomNavView.findViewById(R.id.comicRead_land_bottomNav_seekBarPart);
            partSeekBar.setOnSeekBarChangeListener(partSeekListener);
            currentBottomNavView = landBottomNavView;
        }else{
            if(portBottomNavView == null){
                ViewStub bottomVs = findViewById(R.id.viewStub_comicPicReader_bottomNav);
                bottomVs.inflate();
                portBottomNavView = findViewById(R.id.comicRead_bottomNav);
                portBottomNavView.findViewById(R.id.comicRead_bottomNav_lastPart).setOnClickListener(this);
                portBottomNavView.findViewById(R.id.comicRead_bottomNav_nextPart).setOnClickListener(this);
                portBottomNavView.findViewById(R.id.comicRead_bottomNavTab_index).setOnClickListener(this);
                portBottomNavView.findViewById(R.id.comicRead_bottomNavTab_download).setOnClickListener(this);
                portBottomNavView.findViewById(R.id.comicRead_bottomNavTab_light).setOnClickListener(this);
                portBottomNavView.findViewById(R.id.comicRead_bottomNavTab_screen).setOnClickListener(this);
                portBottomNavView.findViewById(R.id.comicRead_bottomNavTab_setting).setOnClickListener(this);
            }
            lightTab = portBottomNavView.findViewById(R.id.comicRead_bottomNavTab_light);
            screenTab = portBottomNavView.findViewById(R.id.comicRead_bottomNavTab_screen);
            partSeekBar = portBottomNavView.findViewById(R.id.comicRead_bottomNav_seekBarPart);
            partSeekBar.setOnSeekBarChangeListener(partSeekListener);
            currentBottomNavView = portBottomNavView;
        }
        // The screen tab reflects the current image source level each time the nav appears.
        updateImgSourceIcon(dataManager.getSourceConfig(this));
        //夜间模式
        if(!SharedPrefUtil.getBooleanOrDefault(this,"isNightModel1712",false)){
            CommonUtils.setTabIcon(this, lightTab, R.drawable.icon_nightic_normal);
            lightTab.setTextColor(getResources().getColor(R.color.whites));
        }else{
            CommonUtils.setTabIcon(this, lightTab, R.drawable.icon_nightic_click);
            lightTab.setTextColor(getResources().getColor(R.color.red_e7370c));
        }

        // Syncs the book name and seek bar with the current page, because onPagerChanged does not
        // update them while the nav is hidden.
        if (readerManager != null && readerManager.getCurrentPagerBean() != null) {
            PagerBean pagerBean = readerManager.getCurrentPagerBean();
            updateBookName(pagerBean.chapterName);
            updateSeekProgress(pagerBean.pagerIndex, pagerBean.totalPager);
        }
        // Views are made visible before the 300 ms slide-in starts; fillAfter keeps them in place
        // after it ends.
        topNavView.setVisibility(View.VISIBLE);
        currentBottomNavView.setVisibility(View.VISIBLE);
        TranslateAnimation topNavAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_show_topnav);
        topNavAnim.setDuration(300);
        topNavAnim.setFillAfter(true);
        topNavView.startAnimation(topNavAnim);
        AnimationSet bottomNavAnim = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_bottom_to_top);
        bottomNavAnim.setDuration(300);
        bottomNavAnim.setFillAfter(true);
        currentBottomNavView.startAnimation(bottomNavAnim);
    }

    /**
     * Only the release of a drag moves the reader: seek progress 5 goes to page index 4, and
     * progress 0 is clamped to index 0.
     */
    SeekBarChangeListener partSeekListener = new SeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (readerManager != null) {
                readerManager.setCurrentPager(Math.max(seekBar.getProgress() - 1, 0));
            }
        }
    };

    /**
     * 更新页码进度条
     */
    public void updateSeekProgress(int curPager, int totalPager) {
        // Max is the page count and progress the 1-based page, so the last page, index 19 of 20,
        // fills the bar at 20.
        if(partSeekBar != null){
            partSeekBar.setMax(totalPager);
            partSeekBar.setProgress(curPager + 1);
        }
    }

    public void updateBookName(String bookName) {
        if (bookNameView != null) {
            bookNameView.setText(bookName);
        }
    }

    /**
     * 隐藏Nav
     * @param endAction
     */
    public void hideNavs(final AnimationEndListener endAction) {
        // The end action goes only to the bottom bar's animation listener; callers such as
        // openFeedback put their screen launch in it. If the bottom bar was never inflated, the
        // end action is never passed anywhere.
        if (topNavView != null) {
            TranslateAnimation hiddenTopAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.translate_hide_topnav);
            hiddenTopAnim.setDuration(300);
            hiddenTopAnim.setFillAfter(true);
            hiddenTopAnim.setAnimationListener(new AnimationEndListener() {

                @Override
                public void onEnd(Animation animation) {
                    if (topNavView != null) {
                        // Clearing the animation lets isNavAnimating report false, and GONE lets
                        // isNavVisible report false.
                        topNavView.setAnimation(null);
                        topNavView.setVisibility(View.GONE);
                    }
                }
            });
            topNavView.startAnimation(hiddenTopAnim);
        }
        if (currentBottomNavView != null) {
            AnimationSet hiddenBottomAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom);
            hiddenBottomAnim.setDuration(300);
            hiddenBottomAnim.setFillAfter(true);
            hiddenBottomAnim.setAnimationListener(new AnimationEndListener(endAction) {

                @Override
                public void onEnd(Animation animation) {
                    if (currentBottomNavView != null) {
                        currentBottomNavView.setAnimation(null);
                        currentBottomNavView.setVisibility(View.GONE);
                    }
                }
            });
            currentBottomNavView.startAnimation(hiddenBottomAnim);
        }
    }

    /**
     * Returns false when either bar or its animation is missing; otherwise true while either
     * animation has started and not ended.
     */
    public boolean isNavAnimating() {
        if (topNavView == null || currentBottomNavView == null || topNavView.getAnimation() == null || currentBottomNavView.getAnimation() == null) {
            return false;
        } else {
            Animation topNavAnim = topNavView.getAnimation();
            Animation bottomNavAnim = currentBottomNavView.getAnimation();
            return ((topNavAnim.hasStarted() && !topNavAnim.hasEnded()) || (bottomNavAnim.hasStarted() && !bottomNavAnim.hasEnded()));
        }
    }

    /**
     * Both bars must exist and be visible; one visible bar is not enough.
     */
    public boolean isNavVisible(){
        return topNavView != null
                && currentBottomNavView != null
                && topNavView.getVisibility() == View.VISIBLE
                && currentBottomNavView.getVisibility() == View.VISIBLE;
    }

    /**
     * Portrait and landscape bars share each case, so both layouts trigger the same actions.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comicRead_bottomNavTab_index:
            case R.id.comicRead_land_bottomNavTab_index:
                openChapterList();
                break;
            case R.id.comicRead_bottomNavTab_download:
            case R.id.comicRead_land_bottomNavTab_download:
                openDownload();
                break;
            case R.id.comicRead_bottomNavTab_setting:
            case R.id.comicRead_land_bottomNavTab_setting:
                showSettingPopup();
                break;
            case R.id.comicRead_bottomNavTab_light:
            case R.id.comicRead_land_bottomNavTab_light:
                toggleNightMode();
                break;
            case R.id.comicRead_bottomNavTab_screen:
            case R.id.comicRead_land_bottomNavTab_screen:
                showQualityPopup();
                break;
            case R.id.comicRead_bottomNav_lastPart:
            case R.id.comicRead_land_bottomNav_lastPart:
                goLastPart();
                break;
            case R.id.comicRead_bottomNav_nextPart:
            case R.id.comicRead_land_bottomNav_nextPart:
                goNextPart();
                break;
            case R.id.comicRead_topNav_Back:
            case R.id.comicRead_topNav_bookName:
                onBackPressedAction();
                break;
            case R.id.comicRead_topNav_share:
                openShare();
                break;
            case R.id.comicRead_topNav_feedBack:
                openFeedback();
                break;
            case R.id.comicRead_topNav_readHelp:
                showHelpWindow();
                break;
            case R.id.comicRead_moreSetting:
                openMoreSetting();
                break;
            case R.id.comicRead_listSlideMode:
                setReaderModeAndHabit(ReaderMode.MODE_PORTRAIT_LIST, null);
                break;
            case R.id.comicRead_portMode:
                // Tapping the tab for the orientation already in use does nothing; otherwise the
                // orientation switches and the setting popup closes.
                if(AppUtils.isLandscape(this)){
                    toggleReaderOrientation();
                    if (settingPopup != null && settingPopup.isShowing()) {
                        settingPopup.dismiss();
                    }
                }
                break;
            case R.id.comicRead_landMode:
                if(!AppUtils.isLandscape(this)){
                    toggleReaderOrientation();
                    if (settingPopup != null && settingPopup.isShowing()) {
                        settingPopup.dismiss();
                    }
                }
                break;
            // The left slide tab sets RIGHT_HABIT and the right slide tab sets LEFT_HABIT;
            // updateModeTabs uses the same mirrored mapping when it highlights them.
            case R.id.comicRead_pageLeftSlideMode:
                setReaderModeAndHabit(ReaderMode.MODE_VIEWPAGER, Habit.RIGHT_HABIT);
                break;
            case R.id.comicRead_pageRightSlideMode:
                setReaderModeAndHabit(ReaderMode.MODE_VIEWPAGER, Habit.LEFT_HABIT);
                break;
            case R.id.comicRead_quanlity_high:
                // Levels 3, 2 and 1 are high, standard and low; the quality popup tabs close their
                // popup, while the image source tabs below leave it open.
                changeQuality(ComicConfigUtils.getSourceConfigByLevel(this, 3));
                if (qualityPopup != null && qualityPopup.isShowing()) {
                    qualityPopup.dismiss();
                }
                break;
            case R.id.comicRead_quanlity_standard:
                changeQuality(ComicConfigUtils.getSourceConfigByLevel(this, 2));
                if (qualityPopup != null && qualityPopup.isShowing()) {
                    qualityPopup.dismiss();
                }
                break;
            case R.id.comicRead_quanlity_low:
                changeQuality(ComicConfigUtils.getSourceConfigByLevel(this, 1));
                if (qualityPopup != null && qualityPopup.isShowing()) {
                    qualityPopup.dismiss();
                }
                break;
            case R.id.comicRead_highImgSource:
                changeQuality(ComicConfigUtils.getSourceConfigByLevel(this, 3));
                break;
            case R.id.comicRead_standardImgSource:
                changeQuality(ComicConfigUtils.getSourceConfigByLevel(this, 2));
                break;
            case R.id.comicRead_lowImgSource:
                changeQuality(ComicConfigUtils.getSourceConfigByLevel(this, 1));
                break;
            default:
                break;
        }
    }

    /**
     * 前进到下一章
     */
    public void goNextPart() {
        if (readerManager != null) {
            PagerBean pagerBean = readerManager.getCurrentPagerBean();
            if (pagerBean != null) {
                String chapterId = pagerBean.chapterId;
                int chapterIndex = pagerBean.chapterIndex;
                // REFRESH makes the next part replace the reader content, unlike APPEND, which
                // places it after the current chapter.
                loadNextPart(chapterId, chapterIndex, DataState.REFRESH);//带有DataState.REFRESH属性
            }
        }
    }

    /**
     * 后退到上一章
     */
    public void goLastPart() {
        if (readerManager != null) {
            PagerBean pagerBean = readerManager.getCurrentPagerBean();
            if (pagerBean != null) {
                String chapterId = pagerBean.chapterId;
                int chapterIndex = pagerBean.chapterIndex;
                loadPrevPart(chapterId, chapterIndex, DataState.REFRESH);
            }
        }
    }

    /**
     * On the last part, list modes use two steps: the first call only sets endPageShown, and a
     * second call while it is still set opens the end page. ViewPager mode opens the end page at
     * once.
     */
    public void loadNextPart(String chapterId, int chapterIndex, DataState state) {
        hideOpenedPopups();
        if (chapterIndex == getPartCount() - 1) {
            if (readerManager != null && readerManager.getSetting() != null && readerManager.getSetting().getReaderMode() != ReaderMode.MODE_VIEWPAGER && !endPageShown) {
                endPageShown = true;
            } else {
                openEndPage();//打开结束页
            }
        } else {
            int index = chapterIndex + 1;
            PartInfoBean part = getPartInfo(index);//获取chapterId的下一章
            if (part != null) {
                // The part is given to openPartIfAllowed, which handles cache, permission, login
                // and purchase before any pages load.
                openPartIfAllowed(part, index, state);
            }
        }
    }

    /**
     * 加载上一章
     * @param chapterId
     * @param chapterIndex
     * @param state
     */
    public void loadPrevPart(String chapterId, int chapterIndex, DataState state) {
        // On part 0, the user gets a toast that there is no earlier part.
        hideOpenedPopups();
        if (chapterIndex == 0) {
            ToastUtil.show(this, getResources().getString(R.string.read_part_null_last));
        } else {
            int index = chapterIndex - 1;
            PartInfoBean part = getPartInfo(index);
            if (part != null) {
                openPartIfAllowed(part, index, state);
            }
        }
    }

    /**
     * 检查能否读取该章节 */
    public boolean canReadPart(PartInfoBean part) {
        // Checks cheapest first: a chapter cached in dataManager, then a stored chapter, then,
        // only when online, a permission check using the account's monthly flag "1". Offline with
        // nothing local gives false.
        boolean canRead = false;
        if (part == null) {
            return canRead;
        }

        if (dataManager != null && dataManager.hasCachedChapter(part.getPart_id())) {
            canRead = true;
        } else if (ReaderHelper.isChapterStored(this, bookId, part.getPart_id())) {
            canRead = true;
        } else if (CommonUtils.isNetworkAvailable(this)) {
            UserAccountBean userInfo = dataManager != null ? dataManager.getUserAccount(ApiUrls.CURRENT_USER.uid) :
                    null;
            boolean monthly = userInfo == null ? false : TextUtils.equals(userInfo.ismonthly, "1");
            canRead = ReaderHelper.canReadPart(this, ApiUrls.CURRENT_USER.uid, monthly, bigBookId, bookId, part);
        }
        return canRead;
    }

    /**
     * Returns true when nothing more should be done: a cached REFRESH resets the reader at page 0,
     * an added mark means the part is loading or loaded, and a cached INSERT_TOP or APPEND is
     * switched in. A REFRESH of an uncached but marked part also returns true.
     */
    public boolean tryLoadCachedPart(PartInfoBean part, DataState state) {
        if (part == null || dataManager == null) {
            return false;
        }
        String partId = part.getPart_id();

        if (state == DataState.REFRESH && dataManager.hasCachedChapter(partId)) {
            resetChapter(dataManager.getCachedChapter(partId), 0);
            return true;
        } else if (dataManager.isChapterAdded(part.getPart_id())) {
            //已在加载或已加载
            return true;
        } else {
            if (dataManager.hasCachedChapter(partId)) {
                if (state == DataState.INSERT_TOP) {
                    switchChapter(dataManager.getCachedChapter(partId), ChapterMode.PREV_CHAPTER);
                    return true;
                } else if (state == DataState.APPEND) {
                    switchChapter(dataManager.getCachedChapter(partId), ChapterMode.NEXT_CHAPTER);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries each access path in order: cache, fake-pay unlock or download, network check,
     * server-side permission, missing account (login or account reload), then the part's purchase
     * flags.
     */
    public void openPartIfAllowed(PartInfoBean part, int partIndex, DataState state) {
        if (isFinishing() || part == null || partIndex < 0 || tryLoadCachedPart(part, state)) {
            return;
        }

        // The fake-pay unlock is only checked when fake pay is enabled.
        boolean fakePayUnlocked = supportFakePay ? dataManager.isFakePayUnlocked(bigBookId, bookId, part.getPart_id()) : false;
        if(fakePayUnlocked || DownloadDbQueries.isPartDownloaded(database, bookId, part.getPart_id())) {
            loadPartPages(bigBook, part, partIndex, state, "0");
            return;
        }

        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }

        //检查阅读权限
        UserAccountBean userInfo = dataManager != null ? dataManager.getUserAccount(ApiUrls.CURRENT_USER.uid) :  null;
        boolean monthly = userInfo == null ? false : TextUtils.equals(userInfo.ismonthly, "1");
        if (ReaderHelper.canReadPart(this, ApiUrls.CURRENT_USER.uid, monthly, bigBookId, bookId, part)) {
            loadPartPages(bigBook, part, partIndex, state, "0");
            return;
        }

        // No account info: a logged-out user is sent to login with the part remembered in
        // waitReadBean; a logged-in user reloads the account info and the callback tries this same
        // part again.
        if (userInfo == null) {
            if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                ToastUtil.show(this, getString(R.string.login_seeMoreComic));
                waitReadBean = new PartWaitReadBean(part.getPart_id(), partIndex, state, false);
                startActivityForResult(new Intent(this, LoginActivity.class), 0x5);
            } else {
                if(NetStateUtil.isNetworkConnected(this)){
                    PartWaitReadBean bean = new PartWaitReadBean(part.getPart_id(), partIndex, state);
                    loadChapterList(new LoadCallback(bean) {

                        @Override
                        public void onLoad(PartWaitReadBean bean) {
                            PartInfoBean part = getPartInfo(bean.partIndex);
                            openPartIfAllowed(part, bean.partIndex, bean.state);
                        }
                    });
                }
            }
            return;
        }

        // Monthly-type parts, monthtype "1", need a buy flag that is neither empty nor "0". Other
        // parts open unless both the user's ismonthly and the part's buy are "0": ismonthly "0"
        // with buy "0" shows the buy dialog, and ismonthly "1" opens the part.
        if (TextUtils.equals(part.monthtype, "1")) {
            if (TextUtils.isEmpty(part.buy) || TextUtils.equals(part.buy, "0")) {
                showBuyDialog(part, partIndex, state);
            } else {
                loadPartPages(bigBook, part, partIndex, state, "0");
            }
        } else {
            if (!TextUtils.equals(userInfo.ismonthly, "0") || !TextUtils.equals(part.buy, "0")) {
                loadPartPages(bigBook, part, partIndex, state, "0");
            } else {
                showBuyDialog(part, partIndex, state);
            }
        }
    }

    /**
     * 打开反馈界面
     */
    public void openFeedback() {
        // The feedback screen opens from the nav hide callback, so it is launched after the bars
        // slide out; a missing book stops it.
        hideNavs(new AnimationEndListener() {

            @Override
            public void onEnd(Animation animation) {
                if (isFinishing() || readerManager == null || bigBook == null) {
                    return;
                }
                PagerBean pagerBean = readerManager.getCurrentPagerBean();
                String chapterName = pagerBean == null ? "" : pagerBean.chapterName;
                Intent toFeedBack = new Intent(ComicPicReadActivity.this, FeedBackActivity.class);
                toFeedBack.putExtra("from", "read");
                toFeedBack.putExtra("bookid", bookId);
                toFeedBack.putExtra("bookname", bigBook.bigbook_name);
                toFeedBack.putExtra("partnum", chapterName);
                startActivity(toFeedBack);
            }
        });
    }

    /**
     * 打开目录列表
     */
    public void openChapterList() {
        // The result comes back under REQUEST_CHAPTER_LIST, which equals the literal 1000 checked
        // in onActivityResult; the current orientation goes along as the "TAG" extra.
        hideNavs(new AnimationEndListener() {

            @Override
            public void onEnd(Animation animation) {
                if (isFinishing() || readerManager == null)
                    return;
                PagerBean pagerBean = readerManager.getCurrentPagerBean();
                String chapterId = pagerBean == null ? EMPTY_STRING : pagerBean.chapterId;
                Intent toChapterList = new Intent(ComicPicReadActivity.this, ComicChapterListActivity.class);
                toChapterList.putExtra("TAG", getRequestedOrientation());
                toChapterList.putExtra(EMPTY_STRING, bigBookId);
                toChapterList.putExtra(EMPTY_STRING, chapterId);
                toChapterList.putExtra("DATA", bigBook);
                startActivityForResult(toChapterList, REQUEST_CHAPTER_LIST);
                overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
            }
        });
    }

    /**
     * 打开下载界面
     */
    public void openDownload() {
        // Checks network before hiding the nav, so an offline tap leaves the bars visible.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }

        hideNavs(new AnimationEndListener() {

            @Override
            public void onEnd(Animation animation) {
                if (isFinishing() || readerManager == null)
                    return;

                PagerBean pagerBean = readerManager.getCurrentPagerBean();
                String chapterId = pagerBean == null ? EMPTY_STRING : pagerBean.chapterId;
                Intent intent = new Intent(ComicPicReadActivity.this, DownloadComicActivity.class);
                intent.putExtra("bigBookBean", bigBook);
                intent.putExtra("chargetype", bigBook == null ? null : bigBook.chargetype);
                intent.putExtra("partid", chapterId);
                intent.putExtra("bigbook_id", bigBookId);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
            }
        });
    }

    /**
     * 打开更多设置界面
     */
    public void openMoreSetting() {
        // Works only while the setting popup is showing; the more settings screen is started from
        // the dismiss listener, so it opens after the popup closes. hideOpenedPopups clears this
        // listener, so closing the popup that way opens nothing.
        if (bigBook == null || settingPopup == null || !settingPopup.isShowing()) {
            return;
        }
        settingPopup.setOnDismissListener(new ContextDismissListener(getApplicationContext()) {

            @Override
            public void onDismiss(Context context) {
                Intent intent = new Intent(ComicPicReadActivity.this, ReadMoreSettingActivity.class);
                intent.putExtra("bigbookid", bigBookId);
                intent.putExtra("bigBookName", bigBook.bigbook_name);
                startActivityForResult(intent, REQUEST_READ_SETTING);
            }
        });
        settingPopup.dismiss();
    }

    /**
     * 横竖屏切换
     */
    public void toggleReaderOrientation() {
        // The new mode is the opposite of the current orientation: landscape gives portrait list,
        // portrait gives landscape list. It is stored, applied to the screen and set on the
        // setting after the nav hides.
        hideNavs(new AnimationEndListener() {

            @Override
            public void onEnd(Animation animation) {
                if (setting == null) {
                    return;
                }

                boolean isLandscape = AppUtils.isLandscape(ComicPicReadActivity.this);
                ReaderMode mode = isLandscape ? ReaderMode.MODE_PORTRAIT_LIST : ReaderMode.MODE_LAND_LIST;
                ReaderHelper.setPortrait(getApplicationContext(), isLandscape);
                ReaderHelper.applyScreenOrientation(ComicPicReadActivity.this, mode);
                setting.setReaderMode(mode);
            }
        });
    }

    /**
     * 打开结束页
     */
    public void openEndPage() {
        // Passes the last part's name and id to the end page; without fake pay, the reader then
        // saves history and finishes through saveAndExit.
        Intent intent = new Intent(this, EndPageActivity.class);
        intent.putExtra("partName", partList.get(partList.size() - 1).getName());
        intent.putExtra("partId", partList.get(partList.size() - 1).getPart_id());
        intent.putExtra("bigBookBean", bigBook);
        startActivity(intent);
        if(!supportFakePay){  saveAndExit(false);  }
    }

    /**
     * 提示用户去购买
     * @param partInfo
     * @param partIndex
     * @param state
     */
    public void showBuyDialog(PartInfoBean partInfo, int partIndex, DataState state) {
        // Without a book, part list or account, it returns before waitReadBean is set; otherwise
        // the purchase screen returns under code 2, where onActivityResult reopens the remembered
        // part.
        if (isNavVisible()) { hideNavs(null); }
        UserAccountBean userInfo = dataManager != null ? dataManager.getUserAccount(ApiUrls.CURRENT_USER.uid) : null;
        if (bigBook == null || partList == null || userInfo == null) {
            return;
        }
        waitReadBean = new PartWaitReadBean(partInfo.getPart_id(), partIndex, state);
        VipPartReadBean bean = new VipPartReadBean(bigBook.booklevel, partList, partInfo.getName(), null,
                partInfo.currentprice, userInfo.usingdeposit, userInfo.usingpresent, bookId, partInfo.getPart_id(),
                bigBook.buytype, partInfo.monthtype, partInfo.sourceprice, false, null,
                bigBookId, bigBook.bigbook_name);
        bean.chargetype = this.chargeType;
        BuyPartDialogActivity.start(this, bean, 2);//进入该界面开启购买对话界面
    }

    /**
     * 返回键点击
     */
    public void onBackPressedAction() {
        // Fake pay mode finishes without saving history; otherwise an uncollected book gets the
        // collect dialog, where confirm collects and exits and cancel just exits.
        if(supportFakePay){
            finish();
        }else{
            if (!collected) {
                collectionDialog = new CollectionDialog(this, getString(R.string.discuss_login_collection_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectionDialog.dismiss();
                        saveAndExit(true);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collectionDialog.dismiss();
                        saveAndExit(false);
                    }
                });
                collectionDialog.show();
            } else { saveAndExit(false); }
        }
    }

    /**
     * 保存阅读记录后退出，可同时收藏漫画
     * @param value
     */
    public void saveAndExit(boolean value) {
        // Collecting while logged out sends the user to login and keeps the screen open.
        // Otherwise, when a current page exists, the history, collection entry and part list are
        // saved, a remote collect is sent if collecting, downloads resume on Wi-Fi, and the screen
        // finishes.
        boolean collect = value;
        if (collect && TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            ToastUtil.showRes(this, R.string.login_collection);
            startActivityForResult(new Intent(this, LoginActivity.class), 0x5);
        } else {
            if (readerManager != null && readerManager.getCurrentPagerBean() != null) {
                PagerBean pagerBean = readerManager.getCurrentPagerBean();
                PartInfoBean partInfo = getPartInfo(pagerBean == null ? 0 : pagerBean.chapterIndex);
                HistoryDao.saveHistory(database, bigBook, partInfo, pagerBean.pagerIndex);
                BookPartBean bookPart = new BookPartBean();
                bookPart.bookPartList = partList;
                if (collect) { CollectionDao.insertCollection(database, bigBook, bigBook.source); }
                CollectionDao.saveOrUpdateCollection(database, bigBook, bigBook.source, partInfo, bookPart);
                if (collect) {
                    ComicCollectService.collect(this, ApiUrls.CURRENT_USER.uid, bigBook, true);
                }
            }
            if (NetStateUtil.isWifiConnected(this)) { DownloadService.resumeAllDownloads(this); }//开始下载漫画服务
            finish();
        }
    }

    /**
     * 显示漫画加载进度条
     */
    public void showLoading() {
        // Progress starts at 10 so the bar shows movement before the request returns.
        if(isNavVisible()){ hideNavs(null); }
        loadProgress.setProgress(10);
        loadView.setVisibility(View.VISIBLE);
    }

    /**
     * 结束加载进度条
     * @param isSuccess
     */
    public void hideLoading(final boolean isSuccess) {
        // Does nothing unless the overlay is visible, so loads from downloads, which never show
        // it, only bump progress when an overlay is already up. A failure hides the overlay at
        // once with a toast.
        if (isFinishing() || loadView == null || loadView.getVisibility() != View.VISIBLE) {
            return;
        }
        if(!isSuccess){
            ToastUtil.showRes(this, R.string.connect_error);
            loadView.setVisibility(View.GONE);
            return;
        }
        // On success the bar goes to 90, to 100 when the fade starts after an 800 ms delay, and
        // the overlay is removed after the 500 ms fade; the first success ever also shows the help
        // window and stores that it did.
        if(loadProgress != null){ loadProgress.setProgress(90); }
        AnimationSet alphaAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.alpha_1_to_0);
        alphaAnim.setDuration(500);
        alphaAnim.setFillAfter(true);
        alphaAnim.setStartOffset(800);
        alphaAnim.setAnimationListener(new AnimationEndListener(){
            @Override
            public void onAnimationStarted(Animation animation) { if(loadProgress != null){ loadProgress.setProgress(100); } }
            @Override
            public void onEnd(Animation animation) {
                if(loadView != null){
                    loadView.setAnimation(null);
                    loadView.setVisibility(View.GONE);
                }
                if(!PrefsUtils.getBoolean(ComicPicReadActivity.this, "show_help_window", "show_help_window", false)){
                    showHelpWindow();//显示帮助界面
                    PrefsUtils.putBoolean(ComicPicReadActivity.this, "show_help_window", "show_help_window", true);
                }
            }
        });
        loadView.startAnimation(alphaAnim);
    }

    /**
     * 放置一张图片在当前页面
     */
    public void showHelpWindow() {
        // Builds a new full-screen popup each time, so its isShowing check always passes; list
        // modes show the list image, and page modes show the left or right image by habit, with
        // left as the default.
        hideNavs(null);
        View contenchVew = getLayoutInflater().inflate(R.layout.layout_comicreader_help, null);
        int popupWidth = ScreenUtils2.getScreenWidth(this);
        int popupHeight = ScreenUtils2.getScreenHeight(this);//显示全屏
        helpPopup = new PopupWindow(contenchVew, popupWidth, popupHeight);
        helpPopup.setBackgroundDrawable(null);
        helpPopup.setTouchable(true);
        helpPopup.setOutsideTouchable(false);
        if (!helpPopup.isShowing()) {
            ReaderMode mode = setting == null ? ReaderMode.MODE_PORTRAIT_LIST : setting.getReaderMode();
            ((ImageView) helpPopup.getContentView().findViewById(R.id.comicRead_helpImage)).setImageResource((mode == ReaderMode.MODE_PORTRAIT_LIST || mode == ReaderMode.MODE_LAND_LIST) ? R.drawable.listview : (setting == null ? Habit.LEFT_HABIT : setting.getHabit()) == Habit.LEFT_HABIT ? R.drawable.leftview : R.drawable.rightview);
            helpPopup.getContentView().setOnClickListener(new View.OnClickListener() {
                //点击后关闭帮助窗口
                @Override
                public void onClick(View view) { helpPopup.dismiss(); }
            });
            helpPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Branches on the helper's day-mode check, then updates the light tab, the stored night flag
     * and the overlay together.
     */
    private void toggleNightMode() {
        if(!ReaderHelper.isDayMode(this)){//白天模式
            CommonUtils.setTabIcon(this, lightTab, R.drawable.icon_nightic_normal);
            lightTab.setTextColor(getResources().getColor(R.color.whites));
            SharedPrefUtil.putBoolean2(this, "isNightModel1712" , false);
            hideNightOverlay();
        }else{//夜间模式
            CommonUtils.setTabIcon(this, lightTab, R.drawable.icon_nightic_click);
            lightTab.setTextColor(getResources().getColor(R.color.red_e7370c));
            showNightOverlay();
            SharedPrefUtil.putBoolean2(this, "isNightModel1712" , true);
        }
    }

    /**
     * 显示夜间模式遮罩
     */
    public void showNightOverlay() {
        // Adding the same overlay again throws, because a view can have only one parent; the
        // exception is swallowed, so repeated calls do not stack overlays.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (nightModeView == null) {
            nightModeView = new View(this);
            nightModeView.setBackgroundColor(getResources().getColor(R.color.night_mode_bg));
        }
        try { ((ViewGroup) getWindow().getDecorView()).addView(nightModeView, lp); } catch (Exception e) { }
    }

    /**
     * 移除夜间模式遮罩
     */
    public void hideNightOverlay() {
        // Exceptions from removal are swallowed, so calling this when no overlay is attached does
        // nothing visible.
        try { ((ViewGroup) getWindow().getDecorView()).removeView(nightModeView); } catch (Exception e) { }
    }

    /**
     * 阅读设置的弹出对话框
     */
    public void showSettingPopup() {
        // Builds a new popup sized for the orientation: full width with fixed height in portrait,
        // fixed width with full height in landscape, then binds every control before showing it.
        if(isNavVisible()) { hideNavs(null); }
        if(!AppUtils.isLandscape(this)){
            int popupWidth = ScreenUtils2.getScreenWidth(this);
            int popupHeight = this.getResources().getDimensionPixelSize(R.dimen.comicread_port_settingwindowHeight);
            View contenchVew = getLayoutInflater().inflate(R.layout.layout_comicread_setting, null);
            settingPopup = new PopupWindow(contenchVew, popupWidth, popupHeight);
        }else{
            int popupWidth = this.getResources().getDimensionPixelSize(R.dimen.comicread_land_settingwindowWidth);
            int popupHeight = ScreenUtils2.getScreenHeight(this);
            View contenchVew = getLayoutInflater().inflate(R.layout.layout_land_comicread_setting, null);
            settingPopup = new PopupWindow(contenchVew, popupWidth, popupHeight);
        }
        settingPopup.setBackgroundDrawable(null);
        settingPopup.setTouchable(true);
        settingPopup.setOutsideTouchable(false);
        settingPopup.setAnimationStyle(R.style.bottomReverseTopAnimation);

        if (dataManager == null) { dataManager = ComicsDataManagerFactory.getDataManager(getApplicationContext()); }
        if (!settingPopup.isShowing()) {
            int popupWidth = ScreenUtils2.getScreenWidth(this);
            int popupHeight = ScreenUtils2.getScreenHeight(this);
            if(!AppUtils.isLandscape(this)){ settingPopup.setWidth(popupWidth); }
            else{ settingPopup.setWidth(this.getResources().getDimensionPixelSize(R.dimen.comicread_land_settingwindowWidth)); }
            View settingView = settingPopup.getContentView();
            lightSeekBar = settingView.findViewById(R.id.comicRead_lightSeekBar);//亮度滚轮
            landModeTab = settingView.findViewById(R.id.comicRead_landMode);
            portModeTab = settingView.findViewById(R.id.comicRead_portMode);
            showRightCornerBox = settingView.findViewById(R.id.comicRead_show_right_corner);
            listModeTab = settingView.findViewById(R.id.comicRead_listSlideMode);//列表模式
            rightSlideTab = settingView.findViewById(R.id.comicRead_pageRightSlideMode);//右侧习惯
            leftSlideTab = settingView.findViewById(R.id.comicRead_pageLeftSlideMode);//左侧习惯
            notFitChangeModeTab = settingView.findViewById(R.id.comicRead_not_fit_change_mode);
            settingView.findViewById(R.id.comicRead_moreSetting).setOnClickListener(this);//更多设置
            landModeTab.setOnClickListener(this);//横屏模式
            portModeTab.setOnClickListener(this);//竖屏模式
            listModeTab.setOnClickListener(this);
            rightSlideTab.setOnClickListener(this);
            leftSlideTab.setOnClickListener(this);
            // A missing setting falls back to portrait list with left habit for the tab highlight.
            updateModeTabs(setting == null ? ReaderMode.MODE_PORTRAIT_LIST : setting.getReaderMode(), setting == null ? Habit.LEFT_HABIT : setting.getHabit());
            final List<String> changed = new ArrayList<>();
            // The seek bar covers 0 to 255; a saved brightness of 0 is treated as unset and the
            // system brightness is shown instead.
            lightSeekBar.setMax(255);
            int value = ReaderHelper.getSavedBrightness(this);
            lightSeekBar.setProgress(value == 0 ? ReaderHelper.getSystemBrightness(this) : value);
            lightSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags change the screen brightness, so setting the start value
                    // above does not apply a brightness.
                    if (fromUser) {
                        if (changed.isEmpty())
                            changed.add("hadMove");
                        ReaderHelper.setScreenBrightness(ComicPicReadActivity.this, seekBar.getProgress(), true);
                    }
                }
            });
            if(AppUtils.isLandscape(this)){
                ReaderHelper.applyTextStyle(landModeTab, R.color.red_e7370c, R.drawable.shape_read_setting_selected_bg);
                ReaderHelper.applyTextStyle(portModeTab, R.color.gray_80ffffff, R.drawable.shape_read_setting_bg);
            }else{
                ReaderHelper.applyTextStyle(portModeTab, R.color.red_e7370c, R.drawable.shape_read_setting_selected_bg);
                ReaderHelper.applyTextStyle(landModeTab, R.color.gray_80ffffff, R.drawable.shape_read_setting_bg);
            }
            // The checkbox stores whether the bottom tip is shown, and refreshBottomLayout applies
            // it at once.
            showRightCornerBox.setChecked(ReaderHelper.isRightCornerShown(this));
            showRightCornerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    ReaderHelper.setRightCornerShown(compoundButton.getContext(), b);
                    refreshBottomLayout();
                }
            });
            if(!AppUtils.isLandscape(this)){  settingPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, popupHeight - settingPopup.getHeight());
            }else{  settingPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.RIGHT, 0, 0); }
        }
    }

    /**
     * 显示图片质量设置
     */
    private void showQualityPopup() {
        // A current part whose status is "0" gets a popup with only the no-change tab and the
        // three quality tabs hidden; with no current page, status stays "1".
        if (isNavVisible()) { hideNavs(null); }
        String status = "1";
        if(readerManager != null && readerManager.getCurrentPagerBean() != null){
            PagerBean pagerBean = readerManager.getCurrentPagerBean();
            PartInfoBean partInfo = getPartInfo(pagerBean == null ? 0 : pagerBean.chapterIndex);
            status = partInfo.status;
        }
        if(!AppUtils.isLandscape(this)){
            int popupWidth = ScreenUtils2.getScreenWidth(this);
            int popupHeight = this.getResources().getDimensionPixelSize(R.dimen.comicread_port_quanlitywindowHeight);
            View contenchVew = getLayoutInflater().inflate(R.layout.layout_comicread_port_quality, null);
            qualityPopup = new PopupWindow(contenchVew, popupWidth, popupHeight);
        }else{
            int popupWidth = this.getResources().getDimensionPixelSize(R.dimen.comicread_land_quanlitywindowWidth);
            int popupHeight = ScreenUtils2.getScreenHeight(this);
            View contenchVew = getLayoutInflater().inflate(R.layout.layout_comicread_land_quality, null);
            qualityPopup = new PopupWindow(contenchVew, popupWidth, popupHeight);
        }
        qualityPopup.setBackgroundDrawable(null);
        qualityPopup.setTouchable(true);
        qualityPopup.setOutsideTouchable(false);
        qualityPopup.setAnimationStyle(R.style.bottomReverseTopAnimation);

        if (dataManager == null) { dataManager = ComicsDataManagerFactory.getDataManager(getApplicationContext()); }
        if (!qualityPopup.isShowing()) {
            int popupWidth = ScreenUtils2.getScreenWidth(this);
            int popupHeight = ScreenUtils2.getScreenHeight(this);
            if(!AppUtils.isLandscape(this)){ qualityPopup.setWidth(popupWidth); }
            else{ qualityPopup.setWidth(this.getResources().getDimensionPixelSize(R.dimen.comicread_land_quanlitywindowWidth)); }
            View settingView = qualityPopup.getContentView();
            highQualityTab = settingView.findViewById(R.id.comicRead_quanlity_high);//高画质
            standardQualityTab = settingView.findViewById(R.id.comicRead_quanlity_standard);//标准画质
            lowQualityTab = settingView.findViewById(R.id.comicRead_quanlity_low);//流畅画质
            noChangeQualityTab = settingView.findViewById(R.id.comicRead_quanlity_nochange);
            highQualityTab.setOnClickListener(this);
            standardQualityTab.setOnClickListener(this);
            lowQualityTab.setOnClickListener(this);
            if(status.equals("0")){
                noChangeQualityTab.setVisibility(View.VISIBLE);
                highQualityTab.setVisibility(View.GONE);
                standardQualityTab.setVisibility(View.GONE);
                lowQualityTab.setVisibility(View.GONE);
            }
            // Highlights the current level: low, then standard, otherwise high.
            SourceConfigBean configBean = dataManager.getSourceConfig(this);
            if(configBean != null){
                if(configBean.isLowQuality()){
                    ReaderHelper.applyTextStyle(lowQualityTab, R.color.red_e7370c, R.drawable.shape_read_setting_selected_bg);
                }else if(configBean.isStanardQuality()){
                    ReaderHelper.applyTextStyle(standardQualityTab, R.color.red_e7370c, R.drawable.shape_read_setting_selected_bg);
                }else{
                    ReaderHelper.applyTextStyle(highQualityTab, R.color.red_e7370c, R.drawable.shape_read_setting_selected_bg);
                }
            }
            if(!AppUtils.isLandscape(this)){
                qualityPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, popupHeight - qualityPopup.getHeight());
            }else{
                qualityPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.RIGHT, 0, 0);
            }
        }
    }

    /**
     * Every mode tab is reset to unselected first, so only one stays highlighted; list modes
     * highlight the list tab, and page mode highlights the left slide tab for RIGHT_HABIT and the
     * right slide tab otherwise.
     */
    public void updateModeTabs(ReaderMode readerMode, Habit habit) {
        ReaderHelper.applyTextStyle(listModeTab, R.color.gray_80ffffff, R.drawable.shape_read_setting_bg);
        ReaderHelper.applyTextStyle(rightSlideTab, R.color.gray_80ffffff, R.drawable.shape_read_setting_bg);
        ReaderHelper.applyTextStyle(leftSlideTab, R.color.gray_80ffffff, R.drawable.shape_read_setting_bg);

        if (readerMode == ReaderMode.MODE_PORTRAIT_LIST || readerMode == ReaderMode.MODE_LAND_LIST) {
            ReaderHelper.applyTextStyle(listModeTab, R.color.red_e7370c, R.drawable.shape_read_setting_selected_bg);
        } else {
            if (habit == Habit.RIGHT_HABIT) {
                ReaderHelper.applyTextStyle(leftSlideTab, R.color.red_e7370c, R.drawable.shape_read_setting_selected_bg);
            } else {
                ReaderHelper.applyTextStyle(rightSlideTab, R.color.red_e7370c, R.drawable.shape_read_setting_selected_bg);
            }
        }
    }

    /**
     * Page mode is refused while in landscape list mode, with a toast; otherwise mode and habit
     * are set on the live setting and stored. List mode leaves the habit unchanged.
     */
    public void setReaderModeAndHabit(ReaderMode readerMode, Habit habit) {
        if (setting == null)
            return;

        boolean isViewPager = readerMode == ReaderMode.MODE_VIEWPAGER;
        if (isViewPager) {
            boolean isLeftHabit = habit == Habit.LEFT_HABIT;
            if (setting.getReaderMode() == ReaderMode.MODE_LAND_LIST) {
                ToastUtil.show(this, getString(R.string.land_mode_not_turn_to_page));
            } else {
                setting.setReaderMode(readerMode);
                setting.setHabit(habit);
                updateModeTabs(readerMode, habit);
                ReaderHelper.setViewPagerMode(this, isViewPager);
                ReaderHelper.setLeftHabit(this, isLeftHabit);
            }
        } else {
            setting.setReaderMode(readerMode);
            updateModeTabs(readerMode, habit);
            ReaderHelper.setViewPagerMode(this, isViewPager);
        }
    }

    /**
     * A null config leaves the tab unchanged; otherwise low, standard, or high by default picks
     * the icon and label.
     */
    public void updateImgSourceIcon(SourceConfigBean sourceConfig) {
        if(sourceConfig != null){
            if(sourceConfig.isLowQuality()){
                CommonUtils.setTabIcon(this,screenTab,R.drawable.ic_imgsource_low);
                screenTab.setText(getString(R.string.read_liuchang));
            }else if(sourceConfig.isStanardQuality()){
                CommonUtils.setTabIcon(this,screenTab,R.drawable.ic_imgsource_standard);
                screenTab.setText(getString(R.string.read_biaoqing));
            }else{
                CommonUtils.setTabIcon(this,screenTab,R.drawable.ic_imgsource_high);
                screenTab.setText(getString(R.string.read_gaochang));
            }
        }
    }

    public void changeQuality(SourceConfigBean sourceConfig) {
        // Needs network because the pages are fetched again from the new source.
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        /** 切换的图片源无效 */
        if (sourceConfig == null || readerManager == null || dataManager == null) {
            return;
        }
        // The current part and page are read before the switch so the reader can return to the
        // same page.
        PagerBean pagerBean = readerManager.getCurrentPagerBean();
        String chapterId = pagerBean == null ? EMPTY_STRING : pagerBean.chapterId;
        int pagerIndex = pagerBean == null ? 0 : pagerBean.pagerIndex;
        /** 提示当前画质 */
        if (sourceConfig.isLowQuality()) {
            ToastUtil.showWithOffset(this, R.string.image_quality_1, ToastUtil.POSITION_CENTER, 0, 0);
        } else if (sourceConfig.isStanardQuality()) {
            ToastUtil.showWithOffset(this, R.string.image_quality_2, ToastUtil.POSITION_CENTER, 0, 0);
        } else {
            ToastUtil.showWithOffset(this, R.string.image_quality_3, ToastUtil.POSITION_CENTER, 0, 0);
        }
        updateImgSourceIcon(sourceConfig);
        // The new config is set before resetChapter, so the chapter is rebuilt with the new
        // source; a chapter missing from the cache is ignored by resetChapter.
        dataManager.setSourceConfig(sourceConfig);
        resetChapter(dataManager.getCachedChapter(chapterId), pagerIndex);
    }

    /**
     * Needs a book and a non-empty part list; the first part's id is always passed along with the
     * current part.
     */
    public void openShare() {
        hideNavs(null);
        if (bigBook != null && readerManager != null && getPartCount() != 0) {
            PagerBean pagerBean = readerManager.getCurrentPagerBean();
            PartInfoBean partInfo = getPartInfo(pagerBean == null ? 0 : pagerBean.chapterIndex);
            String shareVid = partList.get(0).getPart_id();
            ShareHelper.share(this, bigBook, partInfo, shareVid);
        }
    }

    public void registerBatteryReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                        // The percent is level times 100 divided by scale: level 45 of 100 gives
                        // 45%, and level 3 of 5 gives 60%.
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                        if (batteryView != null) {
                            Log.i(ComicNewPortraitViewActivity.class.getSimpleName(), "level=" + level);
                            batteryView.setText(context.getString(R.string.read_battery) + (level * 100) / total + "%");
                        }
                    }
                }
            };

            try {
                // Battery change broadcasts are sticky, so the text fills as soon as the receiver
                // registers; a failed registration resets the field so a later call can try again.
                registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            } catch (Throwable ignoreTr) {
                batteryReceiver = null;
            }
        }
    }

    public void registerBrightnessObserver() {
        if (brightnessObserver == null) {
            // The observer's handler is built on the thread running this method, which is the UI
            // thread when called from initViews, so brightness changes are applied there.
            brightnessObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // 系统亮度变化时刷新
                    ReaderHelper.applyBrightnessIfDayMode(ComicPicReadActivity.this);
                }
            };

            try {
                getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, brightnessObserver);
            } catch (Throwable ignoreTr) {
                brightnessObserver = null;
            }
        }
    }

    /**
     * Called from both releaseResources and onDestroy; nulling the field makes the second call do
     * nothing.
     */
    public void unregisterBrightnessObserver() {
        try {
            if (brightnessObserver != null) {
                getContentResolver().unregisterContentObserver(brightnessObserver);
                brightnessObserver = null;
            }
        } catch (Throwable ignoreTr) {
            brightnessObserver = null;
        }
    }

    /**
     * The battery receiver and the clock observer are released in one try block, so a failure in
     * either one is ignored.
     */
    public void unregisterReceivers() {
        try {
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            }
            // 注销时钟的ContentObserver
            DigitalClock clock = findViewById(R.id.comicRead_bottomLay_systemTime);
            clock.unegisterContentObserver();
        } catch (Throwable ignoreTr) {
            batteryReceiver = null;
        }
    }

    /**
     * Loads the user's account info, not chapters; the callback, when given, carries the part to
     * open again once the account arrives.
     */
    public void loadChapterList(LoadCallback callback) {
        if(dataManager != null){ dataManager.loadUserInfo(ApiUrls.CURRENT_USER.uid, callback); }
    }

    /**
     * Ignored when a book is already set, which keeps the book from start or an earlier load; the
     * source's book id, when present, is used for the part request.
     */
    public void applyBigBook(BigBookBean book, String bookId, String readPartId) {
        if (isFinishing() || dataManager == null || book == null || (this.bigBook != null))
            return;

        this.bigBook = book;
        chargeType = this.bigBook.chargetype;
        dataManager.setBigBook(this.bigBook);
        bookId = book.source != null ? book.source.book_id : bookId;
        requestBookParts(this.bigBook.bigbook_id, bookId, readPartId);
    }

    /**
     * On success the parts go through applyBookParts, which may open the requested part.
     */
    public void requestBookParts(String bigbookId, String bookId, final String readPartId) {
        if (dataManager == null) {
            return;
        }
        dataManager.loadBookParts(ApiUrls.CURRENT_USER.uid, bigbookId, bookId, new BookLoadCallback() {

            @Override
            public void onSuccess(Object data) {
                onBookPartLoaded((BookPartBean) data);
            }

            public void onBookPartLoaded(BookPartBean result) {
                applyBookParts(result, readPartId);
            }
        });
    }

    /**
     * Stores the loaded parts, then opens the requested part unless it is already loading, so the
     * extra request from loadBookData and applyBigBook does not open it twice.
     */
    public void applyBookParts(BookPartBean bookPartBean, String readPartId) {
        if (isFinishing() || bookPartBean == null || bookPartBean.bookPartList == null || dataManager == null)
            return;

        dataManager.setBookParts(bookPartBean);
        if (readPartId != null && !isPartLoading(readPartId)) {
            refreshPartById(readPartId);
        }
    }

    /**
     * Stops the timer and shows the packet popup; its button restarts the timer and closes the
     * popup if the screen is still open.
     */
    @Override
    public void onReadStateChanged(ReadKeepState state) {
        String uid = ApiUrls.CURRENT_USER.uid;
        String zhuishuid = ApiUrls.CURRENT_USER.zhuishuId;
        ReadPacketUtil.stopTask(this, uid);
        ReadPacketUtil.showRedPacketPopup(this, zhuishuid, uid, bigBookId, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFinishing()){
                    ReadPacketUtil.restartTask(getApplicationContext(), ApiUrls.CURRENT_USER.zhuishuId, ApiUrls.CURRENT_USER.uid);
                    ReadPacketUtil.dismissReadPopup();
                }
            }
        });
    }

    /**
     * With RESULT_OK and data, codes 2, 1000 (REQUEST_CHAPTER_LIST), read settings, fake pay and
     * 0x5 each have their own handling; the buy and login branches that reopen a part return
     * early, and every other path ends in a user info reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && data != null){
            if(requestCode == 2){
                AppUtils.reportEventWithValue(this,"16", null, bigBookId, "0");
                // The purchase result updates the account balance, then marks the bought parts and
                // reopens the part that waitReadBean remembered.
                BalanceEntity balanceEntity = data.getParcelableExtra("DATA");
                UserAccountBean userInfo = dataManager != null ? dataManager.getUserAccount(ApiUrls.CURRENT_USER.uid) : null;
                if (balanceEntity != null) {
                    if (userInfo != null) {
                        userInfo.updateSelfBy(balanceEntity);
                    }
                    if (waitReadBean == null) {
                        return;
                    }
                    PartInfoBean partInfoBean = ReaderHelper.findAndMarkBought(partList, balanceEntity.boughtPartIds, waitReadBean.partId);
                    openPartIfAllowed(partInfoBean, waitReadBean.partIndex, waitReadBean.state);
                    return;
                }
            }else if(requestCode == 1000){
                PartInfoBean part = (PartInfoBean) data.getParcelableExtra("DATA");
                UserAccountBean userInfo = (UserAccountBean) data.getSerializableExtra("TAG");
                if (part != null && dataManager != null) {
                    dataManager.setUserAccount(userInfo);
                    int partIndex = PartListUtils.findPartIndex(partList, part.getPart_id());
                    // A part missing from the list makes the list reload from dataManager; if it
                    // is still missing, the -1 index makes openPartIfAllowed return without
                    // opening.
                    if (partIndex < 0 && dataManager != null) {
                        partList = dataManager.reloadPartList(bigBookId, bookId);
                        partIndex = PartListUtils.findPartIndex(partList, part.getPart_id());
                    }
                    openPartIfAllowed(part, partIndex, DataState.REFRESH);
                }
            }else if(requestCode == REQUEST_READ_SETTING){
                refreshBottomLayout();
            }else if(requestCode == REQUEST_FAKE_PAY) {
                if (!isFinishing() && readerManager != null && dataManager != null && supportFakePay) {
                    PagerBean pagerBean = readerManager.getCurrentPagerBean();
                    String chapterId = pagerBean == null ? EMPTY_STRING : pagerBean.chapterId;
                    // Marks the current part as fake-paid, so loadChapterPages stops prompting for
                    // it.
                    dataManager.setFakePaid(bigBookId, bookId, chapterId, true);
                }
            }else if (requestCode == 0x5 && !isFinishing() && waitReadBean != null) {
                loadChapterList(new LoadCallback(waitReadBean) {

                    @Override
                    public void onLoad(PartWaitReadBean bean) {
                        if (bean != null) {
                            PartInfoBean partInfoBean = getPartInfo(bean.partIndex);
                            openPartIfAllowed(partInfoBean, bean.partIndex, bean.state);
                        }
                    }
                });
                return;
            }
        }
        // In fake pay mode, cancelling the fake pay or the login closes the reader.
        if(supportFakePay && resultCode != RESULT_OK ) {
            if (requestCode == REQUEST_FAKE_PAY) {
                finish();
                return;
            }else if(requestCode == 0x5){
                finish();
                return;
            }
        }
        loadChapterList(null);
    }

    /**
     * Shows or hides the bottom tip from the stored preference and applies the stored scale type
     * to the reader.
     */
    public void refreshBottomLayout() {
        if (bottomTipView != null) {
            bottomTipView.setVisibility(ReaderHelper.isRightCornerShown(this) ? View.VISIBLE : View.GONE);
        }

        if (readerManager != null && readerManager.getSetting() != null) {
            readerManager.getSetting().setScaleType(ReaderHelper.getScaleType(this));
        }
    }

    //事件分发，如果有弹出框需要进行关闭
    public boolean hideOpenedPopups() {
        // Closes at most one thing per call, in the order help, setting, quality, then visible
        // nav, and returns true if something closed. Listeners are removed before dismissal, so
        // the dismiss action of openMoreSetting does not run.
        if (helpPopup != null && helpPopup.isShowing()) {
            helpPopup.getContentView().setOnClickListener(null);
            helpPopup.setOnDismissListener(null);
            helpPopup.dismiss();
        } else if (settingPopup != null && settingPopup.isShowing()) {
            lightSeekBar.setOnSeekBarChangeListener(null);
            settingPopup.setOnDismissListener(null);
            settingPopup.dismiss();
        } else if(qualityPopup != null && qualityPopup.isShowing()){
            qualityPopup.setOnDismissListener(null);
            qualityPopup.dismiss();
        }else if (isNavVisible() && !isNavAnimating()) {
            hideNavs(null);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it first closes a popup or the nav, and only then runs the exit
        // flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!hideOpenedPopups()){
                onBackPressedAction();
            }
            return true;
        }

        // When volume paging is enabled, volume down turns to the next page and volume up to the
        // previous one, and both key events are consumed.
        if (ReaderHelper.isVolumeKeyEnabled(this)) {
            hideOpenedPopups();

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                onNextPager();
                return true;
            } else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                onPreviousPager();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ReadPacketUtil.pauseTask(this, ApiUrls.CURRENT_USER.uid);
    }

    /**
     * Reader and data cleanup happens here rather than in onDestroy, so it runs as soon as the
     * screen starts to close.
     */
    @Override
    public void finish() {
        //统计End
        PageDurationTracker.recordDuration(this, "2", "statistic_comic_read_end", getResources().getString(R.string.statistic_comic_read_end), System.currentTimeMillis());
        //取消EventBus的注册
        EventBus.getDefault().unregister(this);
        //退出阅读界面统计
        AppUtils.reportEvent(this, "14", null, bigBookId);
        ActivityStack.getInstance().removeActivity(this);//移除
        //终止阅读器
        if(readerManager != null) {
            readerManager.release();
        }
        releaseResources();//释放资源
        super.finish();
    }

    @Override
    protected void onDestroy() {
        ReadPacketUtil.stopAllTasks(this);
        ReadPacketUtil.dismissAll();
        // finish has already unregistered in the usual path, so the isRegistered check keeps the
        // second unregister from running.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        unregisterReceivers();
        unregisterBrightnessObserver();
        super.onDestroy();
    }

    /**
     * dataManager is nulled here, which is why so many methods and callbacks check it before use.
     */
    public void releaseResources() {
        unregisterReceivers();

        unregisterBrightnessObserver();

        partSeekListener = null;
        ReaderHelper.clearClickListener(listModeTab);
        ReaderHelper.clearClickListener(rightSlideTab);
        ReaderHelper.clearClickListener(leftSlideTab);
        ReaderHelper.clearClickListener(highQualityTab);
        ReaderHelper.clearClickListener(standardQualityTab);
        ReaderHelper.clearClickListener(lowQualityTab);
        ReaderHelper.clearClickListener(bookNameView);
        ReaderHelper.clearClickListeners((ViewGroup) topNavView);

        if (dataManager != null) {
            dataManager.release();
            dataManager = null;
        }
    }

    //EventBus收到Blog事件后的处理
    public void onEventMainThread(BlogEvent blogEvent) {
        // greenrobot EventBus delivers events to methods named onEventMainThread on the main
        // thread. Type 6 commits the part given by id if it is cached, type 11 refreshes discuss
        // for subId when id matches this bookId, and type 4 commits the current part.
        if (isFinishing() || blogEvent == null || dataManager == null) {
            return;
        }
        if (blogEvent.type == 6 && !TextUtils.isEmpty(blogEvent.id)) {
            String partId = blogEvent.id;
            if (dataManager.hasCachedChapter(partId)) {
                ComicChapterCommitService.commit(this, ApiUrls.CURRENT_USER.uid, bookId, partId, true);
            }
        } else if (blogEvent.type == 11 && !TextUtils.isEmpty(blogEvent.id) && !TextUtils.isEmpty(blogEvent.subId)) {
            if (TextUtils.equals(bookId, blogEvent.id)) {
                refreshChapterDiscuss(blogEvent.subId);
            }
        } else if (blogEvent.type == 4) {
            if (readerManager == null || dataManager == null) {
                return;
            }
            PagerBean pagerBean = readerManager.getCurrentPagerBean();
            String currentPartId = pagerBean == null ? EMPTY_STRING : pagerBean.chapterId;
            if (dataManager.hasCachedChapter(currentPartId)) {
                ComicChapterCommitService.commit(this, ApiUrls.CURRENT_USER.uid, bookId, currentPartId, true);
            }
        }
    }

    //刷新某一章节的评论
    public void refreshChapterDiscuss(String partId) {
        // The discuss data and its page index must both exist; the item view may be a plain View
        // or a discuss view holder, and the data is bound to whichever is found.
        if (isFinishing() || readerManager == null || dataManager == null) {
            return;
        }
        ChapterDiscussBean discuss = dataManager.fetchChapterDiscuss(partId);
        int pagerIndex = dataManager.getDiscussPagerIndex(partId);
        if (discuss == null || pagerIndex == -1) {
            return;
        }
        dataManager.putChapterDiscuss(partId, discuss);
        Object object = readerManager.getItemView(partId, pagerIndex);
        if (object == null || !(object instanceof View)) {
            if (object != null && (object instanceof DiscussPagerListener.DiscussViewHolder)) {
                DiscussPagerListener.bindDiscussPage(((DiscussPagerListener.DiscussViewHolder) object).itemView,
                        partId, discuss, this);
            }
            return;
        }
        DiscussPagerListener.bindDiscussPage((View) object, partId, discuss, this);
    }

    /**
     * Requires a context, a book with a source book id, and a part id; a call at t=1000 ms is
     * accepted, one at 1300 ms is dropped, and one at 1600 ms is accepted.
     */
    public static void start(Context context, BigBookBean bigBookBean, String readPartId, int readPartIndex, List<PartInfoBean> partList){
        if(context != null && bigBookBean != null && bigBookBean.source != null){
            if(!TextUtils.isEmpty(bigBookBean.source.book_id) && !TextUtils.isEmpty(readPartId)){
                if((System.currentTimeMillis() - lastStartTime) >= 500){
                    lastStartTime = System.currentTimeMillis();
                    // Existing download and reader screens are finished first so that only one
                    // reader is on the stack.
                    ActivityStack.getInstance().finishActivitiesBySimpleName(DownloadComicActivity.class);
                    ActivityStack.getInstance().finishActivitiesBySimpleName(ComicPicReadActivity.class);
                    Intent intent = new Intent(context , ComicPicReadActivity.class);
                    // Stores the book and part list in the shared repository, so loadBookData in
                    // the new screen finds both without network requests.
                    ComicDataRepository dataManager = ComicsDataManagerFactory.getDataManager(context);
                    dataManager.setBigBook(bigBookBean);
                    dataManager.setPartList(partList);
                    intent.putExtra("bigbookiId", bigBookBean.bigbook_id);
                    intent.putExtra("bookId", bigBookBean.source.book_id);
                    intent.putExtra("readPartId", readPartId);
                    intent.putExtra(READ_PART_INDEX_KEY, readPartIndex);

                    if(context instanceof Activity){
                        ((Activity) context).startActivityForResult(intent, 1);
                    }else{
                        // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start
                        // an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Same launch rules as start, but nothing is stored in the repository, so the new screen loads
     * the book and parts from the ids, and the fake pay flag goes along as an extra.
     */
    public static void startWithIds(Context context, String bigBookId, String bookId, String readPartId, int readPartIndex, boolean isSupportFakePay){
        if(context != null && !TextUtils.isEmpty(bigBookId) && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(readPartId)){
            if((System.currentTimeMillis() - lastStartTime) >= 500){
                lastStartTime = System.currentTimeMillis();
                ActivityStack.getInstance().finishActivitiesBySimpleName(DownloadComicActivity.class);
                ActivityStack.getInstance().finishActivitiesBySimpleName(ComicPicReadActivity.class);
                Intent intent = new Intent(context , ComicPicReadActivity.class);
                intent.putExtra("bigbookiId", bigBookId);
                intent.putExtra("bookId", bookId);
                intent.putExtra("readPartId", readPartId);
                intent.putExtra(READ_PART_INDEX_KEY, readPartIndex);
                intent.putExtra("isSupportFakePay", isSupportFakePay);
                if(context instanceof Activity){
                    ((Activity) context).startActivityForResult(intent, 1);
                }else{
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }
    }
}
