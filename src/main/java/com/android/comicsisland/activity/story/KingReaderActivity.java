/*
 * Hosts a full-screen text reader for one story: it turns the story and its part list into a
 * `PageLayout` catalog and fills the static `AppContext` fields. It then hosts a `ReaderView` that
 * calls back into this class through `ChapterProvider` and `ViewerControl`. When the launching
 * intent lacks the story or its parts, it fetches them asynchronously, relaunches itself through
 * `startReader` with the full data, and finishes. Paid chapters go through `StoryPartPayActivity`
 * with `REQUEST_PAY` or `REQUEST_BUY`, and `onActivityResult` then reloads the chapter or
 * downloads the purchased ones. `chapterOid` is written by `buildPayBean` and read back when
 * payment returns, and the `AppContext` fields set in `onCreate` are reset in `onDestroy`.
 */
package com.android.comicsisland.activity.story;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.FeedBackActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.ReadKeepState;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.bean.story.StoryPartPayBean;
import com.android.comicsisland.bean.story.StoryPartPriceBean;
import com.android.comicsisland.bean.story.StoryPayResultBean;
import com.android.comicsisland.bean.story.StoryReadBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.settings.prefs.ReaderSettingsStore;
import com.android.comicsisland.w.JsonUtils;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.reader.download.ChapterDownloader;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.story.util.ChangeModelUtils;
import com.android.comicsisland.story.util.ChapterDownloadUtil;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NoopLogger;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.PageDurationTracker;
import com.android.comicsisland.utils.ReadPacketUtil;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.CollectionDialog;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.file.book.model.ChapterProvider;
import com.peltario.txtreaderlib.file.book.model.PageLayout;
import com.peltario.txtreaderlib.file.book.model.TitleFormatter;
import com.peltario.txtreaderlib.composite.KocReader;
import com.peltario.txtreaderlib.util.ByteArrayUtils;
import com.peltario.txtreaderlib.util.ChapterFiles;
import com.peltario.txtreaderlib.util.TipToast;
import com.peltario.txtreaderlib.viewer.AppContext;
import com.peltario.txtreaderlib.viewer.ReadPageController;
import com.peltario.txtreaderlib.viewer.ReaderView;
import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.cache.LayoutReader;
import com.peltario.txtreaderlib.viewer.event.ViewerControl;
import com.peltario.txtreaderlib.viewer.layout.ReaderFacade;
import com.peltario.txtreaderlib.viewer.model.BookUrl;
import com.peltario.txtreaderlib.widget.LoadingDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class KingReaderActivity extends BaseActivity implements ReadPacketUtil.ReadStateListener, ChapterProvider, ViewerControl {
    
    /**
     * Balances shown on the pay screen. It starts from the intent, is replaced by
     * `parseUserProfile` on a successful profile reply, and is adjusted from each pay result.
     */
    private UserAccountBean userAccount;
    public static final int REQUEST_READ_INDEX = 101;
    public static final int REQUEST_PAY = 102;
    public static final int REQUEST_BUY = 103;
    public static final int REQUEST_DEFAULT = 100;
    /**
     * Key under which `startReader` stores the parcelable `StoryReadBean` and `onCreate` reads it
     * back.
     */
    public static final String EXTRA_STORY_READ_BEAN = "storyReadBean";

    /**
     * Also carries the delayed `REQUEST_PAY` message posted by `checkLocalChapter`; it is emptied
     * and nulled in `onDestroy`.
     */
    private KingReaderActivity.ReaderHandler handler;
    private ReaderView viewer;
    /**
     * Chapter catalog indexed from 0, so the chapter with oid n sits at index n-1. If it is still
     * null after the intent is read, `onCreate` finishes the activity.
     */
    private PageLayout bookInfo;

    private DatabaseOperator storyDbHelper;
    
    /**
     * Starting chapter. The delayed `REQUEST_PAY` message builds its pay bean from this part.
     */
    private StoryPartBean currentPart = null;
    private String filePath = null;
    public ChapterDownloader chapterDownloader;
    public LoadingDialog loadingDialog;
    public CollectionDialog collectionDialog;
    private StoryBean story;
    /**
     * Mirrors whether the story is in the user's local collection. When false, leaving the reader
     * shows the collect prompt; when true, leaving only updates the saved progress.
     */
    public boolean collected;
    /**
     * Set by `startPartPay` to the inverse of its flag, and forced true by `onDestroy2`. When a
     * `REQUEST_PAY` result arrives, it chooses subscribe value 109 over 105 for `reloadChapter`.
     */
    public boolean autoPay;
    private String bookId;
    /**
     * 1-based order of the chapter being handled. `buildPayBean` overwrites it, so a `REQUEST_PAY`
     * result reopens the chapter that was just offered for payment.
     */
    private int chapterOid;
    private String bookName;


    /**
     * Packs every argument into one `StoryReadBean` extra, with a clone of the story, so the new
     * instance can build its catalog without a network round trip.
     */
    public static void startReader(Context context, String bid, StoryBean story, String chapterId, int oid,
                                   UserAccountBean userAccount, List<StoryPartBean> partList) {
        StoryReadBean bean = new StoryReadBean();
        bean.bid = bid;
        bean.bn = story.bn;
        bean.cid = String.valueOf(chapterId);
        bean.oid = oid;
        bean.story = story.clone();
        bean.partList = partList;
        bean.userAccount = userAccount;
        
        Intent it = new Intent(context, KingReaderActivity.class);
        it.putExtra(EXTRA_STORY_READ_BEAN, bean);
        
        // Starting an activity from a context that is not an `Activity` needs
        // `FLAG_ACTIVITY_NEW_TASK`, so only an `Activity` caller gets a result back, under request
        // code 6.
        if (context instanceof Activity) {
            ((Activity)context).startActivityForResult(it, 6);
        } else {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `requestWindowFeature` must run before any content is set, and the view is only set
        // further down, after all early-exit checks.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        storyDbHelper = DatabaseOperator.getInstance(this);
        storyDbHelper.open();

        handler = new KingReaderActivity.ReaderHandler(this);

        // Three paths follow. If story and parts are both present, the catalog is built here. If
        // the story is missing, its info is fetched. If only the parts are missing, the volumes
        // are fetched. Both fetch paths return early and let `openReaderAt` relaunch the reader.
        StoryReadBean bean = getIntent().getParcelableExtra(EXTRA_STORY_READ_BEAN);
        if (bean != null) {
            bookId = bean.bid;
            bookName = bean.bn;
            chapterOid = bean.oid;
            userAccount = bean.userAccount;
            if (bean.story != null && bean.partList != null) {
                story = bean.story;
                List<StoryPartBean> parts = bean.partList;
                bookInfo = TitleFormatter.build(ChangeModelUtils.buildNBSBookInfo(story, parts));

                // Converts the 1-based oid to a catalog index, e.g. oid 3 reads chapter index 2.
                int i = chapterOid - 1;
                currentPart = ChangeModelUtils.changePartModel(bookInfo.getChapter(i));
                
            } else if (bean.story == null) {
                loadStoryInfo(bookId, chapterOid);
                return;
            } else {
                loadVolumes(bookId, chapterOid);
                return;
            }
        }

        // Reached with no catalog when the intent carried no bean at all.
        if (bookInfo == null) {
            finish();
            return;
        }

        // These static reader settings are filled before the `ReaderView` is constructed, and each
        // one is reset to null in `onDestroy`.
        AppContext.setBookPath(bookId);
        AppContext.setCachePath(bookName);
        AppContext.setUserName(ApiUrls.CURRENT_USER.uid);
        AppContext.setActivity(this);
        AppContext.setAppContext(getApplicationContext());
        AppContext.setDataSource(new ReaderSettingsStore(storyDbHelper, getApplicationContext()));
        AppContext.setChapterProvider(this);
        AppContext.setRootPath(StorageServiceImpl.getAppRootDir());

        // Chapter path is the data-source chunk for this user, book and oid, joined with the
        // 0-based index; e.g. oid 3 joins "2".
        filePath = AppContext.getDataSource().readChunkAt(ApiUrls.CURRENT_USER.uid, bookName, chapterOid);
        filePath = PathPair.join(filePath, String.valueOf(chapterOid - 1));
        String decode = Uri.decode(filePath);
        // keep the decoded path only if decoding produced no replacement characters
        if (decode.indexOf(0xfffd) == -1) {
            filePath = decode;
        }
        AppContext.setImageDir(filePath);

        // Every branch that does not redirect ends in `checkLocalChapter`, which returns true only
        // when the chapter is not stored locally and there is no network. A paid chapter with no
        // logged-in user opens login and finishes instead.
        if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            if (currentPart == null || currentPart.isFree()) {
                if (checkLocalChapter(bookId, bookName, chapterOid)) {
                    finish();
                    return;
                }
            } else {
                ToastUtil.showShortRes(this, R.string.needlogin);
                startActivityForResult(new Intent(this, LoginActivity.class), 5);
                finish();
                return;
            }
        } else {
            if (currentPart == null || currentPart.isFree()) {
                if (checkLocalChapter(bookId, bookName, chapterOid)) {
                    finish();
                    return;

                }
            } else {
                if (checkLocalChapter(bookId, bookName, chapterOid)) {
                    finish();
                    return;

                }
            }
        }

        // The view is built only after the early exits above, so every finished path leaves
        // `viewer` null.
        viewer = new ReaderView(this, handler ,filePath);

        viewer.setBackgroundColor(Color.WHITE);
        viewer.setDrawingCacheBackgroundColor(Color.WHITE);

        viewer.setFunctionListener(this);
        viewer.setAutoBuy(ReaderFacade.getInstance().existsByVid(ApiUrls.CURRENT_USER.uid, bookId));    // the Aa panel's box shows the stored choice
        setContentView(viewer);

        requestUserProfile(ApiUrls.CURRENT_USER.uid);

        // Seeds `collected` from the local collection store, which decides how the exit prompt
        // behaves.
        collected = GlobalStoryApi.instance().getLocalService().isStoryCollectied(ApiUrls.CURRENT_USER.uid, bookId);

        // Start-of-reading tracking event, type "1". The matching type "2" event is recorded in
        // `finish`.
        PageDurationTracker.recordDuration(KingReaderActivity.this, "1", "statistic_story_read_start", getResources().getString(R.string.statistic_story_read_start), System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        NoopLogger.logInfo(getApplicationContext(), "novel_read_time");
        // The date stored per user id makes `recordExperience` run at most once per calendar day
        // for that user, because today's date is written immediately afterwards.
        if (!CommonUtils.isToday(PrefsUtils.getString(this, "readstory_date", ApiUrls.CURRENT_USER.uid, ""))) {
            RequestApi.recordExperience(this, ApiUrls.CURRENT_USER.uid, 8);
            PrefsUtils.putString(this, "readstory_date", ApiUrls.CURRENT_USER.uid, CommonUtils.getToday());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the `novel_read_time` log call in `onResume`.
        NoopLogger.logWarning(getApplicationContext(), "novel_read_time");
    }

    /**
     * Returns true only when the chapter is missing from primary storage and the device is
     * offline, which tells the caller to finish. When online and missing, it returns false so the
     * reader still opens, and posts `REQUEST_PAY` to `handler`; 500 ms later that opens the pay
     * screen for `currentPart`.
     */
    public boolean checkLocalChapter(String bid, String bookName, int oid) {
        if (ChapterFiles.hasChapterInPrimary(getApplicationContext(), ApiUrls.CURRENT_USER.uid, bookName, bid, oid)) {
            return false;
        } else {
            if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                ToastUtil.showShort(this, getResources().getString(R.string.detail_net_error));
                return true;
            } else {
                handler.sendEmptyMessageDelayed(REQUEST_PAY, 500);
            }
        }
        return false;

    }

    @Override
    public void goBack() {
        showCollectionPrompt();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Consumes the back key by returning true, so the default back handling never runs.
        // Leaving goes through `showCollectionPrompt` instead.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            showCollectionPrompt();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shares the book. The chapter id is sent only when the current chapter is free; otherwise it
     * stays null.
     */
    @Override
    public void onClose() {
        if (bookInfo != null) {
            String chapterId = null;
            if (viewer != null && viewer.kjViewer != null && viewer.kjViewer.engine != null) {
                ChapterData data = (ChapterData) viewer.kjViewer.engine.getCurrentChapter();
                // A failed cast or a null current chapter leaves `chapterId` null, but sharing
                // still happens.
                if (data != null && data.isFree()) {
                    chapterId = data.chapterId;
                }

                ShareHelper.shareNovel(this, bookInfo.bookId, bookInfo.bookName, chapterId, bookInfo.coverUrl, bookInfo.intro);
            }
        }
    }

    @Override
    public void onRefresh() {
        Intent intent = new Intent(this, FeedBackActivity.class);
        intent.putExtra("from", "detail");
        // Empty strings stand in for id and name when no catalog was built.
        intent.putExtra("bigbookid", bookInfo == null ? "" : bookInfo.bookId);
        intent.putExtra("bigbookname", bookInfo == null ? "" : bookInfo.bookName);
        startActivity(intent);
    }

    /**
     * Opens the chapter index for the current chapter. `order` is 0-based, so order "4" sends oid
     * 5. With no current chapter, or an order that fails to parse (read as 0), the oid sent is 1.
     */
    @Override
    public void onDestroy2() {
        // Makes a later `REQUEST_PAY` result reload with subscribe value 109.
        autoPay = true;

        String vid = null;
        int oid = 1;
        if (viewer != null && viewer.kjViewer != null && viewer.kjViewer.engine != null) {
            ChapterData data = (ChapterData) viewer.kjViewer.engine.getCurrentChapter();
            if (data != null) {
                vid = data.chapterId;
                oid = NumberUtils.parseInt(data.order, 0);
                oid += 1;
            }
        }

        Intent intent = new Intent(KingReaderActivity.this, KReaderIndexActivity.class);
        intent.putExtra("bid", bookId);
        intent.putExtra("vid", vid);
        intent.putExtra("oid", oid);
        startActivityForResult(intent, REQUEST_READ_INDEX);
    }

    /**
     * Stores the auto-buy choice per user and book through `ReaderFacade`. With no logged-in user,
     * nothing is stored: the view's checkbox is set back to the opposite of the requested value
     * and login opens.
     */
    @Override
    public void setAutoTurn(boolean isAutomatic) {
        if(TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)){
            if (viewer != null) {
                viewer.setAutoBuy(!isAutomatic);    // 修正自动订阅状态
            }

            ToastUtil.showShortRes(this, R.string.needlogin);
            startActivityForResult(new Intent(this, LoginActivity.class), 5);
        }else{
            ReaderFacade.getInstance().insertBook(ApiUrls.CURRENT_USER.uid, bookId, bookName, isAutomatic);
        }
    }

    @Override
    public void setLocked(boolean isLocked) {
    }

    /**
     * Checks run in order: login, network, storage permission, then viewer readiness. A locked
     * chapter opens the buy screen with `REQUEST_BUY`. At the end of the book only a tip is shown.
     * Otherwise the following chapters are loaded into the catalog.
     */
    @Override
    public void showMenu() {
        if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            ToastUtil.showShortRes(this, R.string.needlogin);
            startActivityForResult(new Intent(this, LoginActivity.class), 5);
        } else if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.showShortRes(this, R.string.detail_net_error);
        } else if (ActivityCompat.checkSelfPermission(KingReaderActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(KingReaderActivity.this, getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE), Toast.LENGTH_SHORT).show();
        } else if (viewer != null && viewer.kjViewer != null && viewer.kjViewer.engine != null) {
            LayoutReader engine = (LayoutReader) viewer.kjViewer.engine;
            if (engine != null) {
                KocReader reader = (KocReader) engine.getChapterCatalog();
                if (reader != null) {
                    PageLayout info = reader.getBookInfo();
                    ChapterData data = reader.getLockedChapter();
                    if (data != null) {
                        StoryPartPayActivity.start(this, buildPayBean(ChangeModelUtils.changePartModel(data), false), REQUEST_BUY);
                    } else if (reader.isAtEnd()) {
                        TipToast.show(this, R.string.tips_end_of_file, 3000);
                    } else if (info != null) {
                        int index = engine.getChapterIndex();
                        // `index` is 0-based, so index+1 is the current oid and index+2 the next
                        // one; e.g. index 4 requests from oid 6. `fromNet` is false, so
                        // `mergeChapters` only fills the catalog and opens no pay screen.
                        loadChapterRange(ApiUrls.CURRENT_USER.uid, info, index + 2, true, false, 1, false);
                    }
                }
            }
        }
    }

    @Override
    public void hideMenu() {
    }

    @Override
    public void toggleMenu() {
    }

    /**
     * Backward case, reached from `mergeChapters` with the `isBuy` flag passed through as
     * `isAutomatic`.
     */
    @Override
    public void setFormat(ChapterData prevData, boolean isAutomatic) {
        startPartPay(prevData, isAutomatic);
    }

    /**
     * Forward case. It always passes false, so `autoPay` becomes true for chapters reached going
     * forward.
     */
    @Override
    public void setPage(ChapterData nextData, boolean isAutomatic) {
        startPartPay(nextData, false);
    }

    /**
     * Opens the pay screen for a chapter when login and network allow. A free chapter skips the
     * login check, so with no user it still reaches the pay screen when online.
     */
    public void startPartPay(ChapterData data, boolean isAutomatic) {

        // Remembered for the `REQUEST_PAY` result, which picks the reload subscribe value from it.
        autoPay = !isAutomatic;

        if (!data.isFree() && TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {

            ToastUtil.showShortRes(this, R.string.needlogin_readmore);
            startActivityForResult(new Intent(this, LoginActivity.class), 5);

        } else if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {

            ToastUtil.showShortRes(this, R.string.detail_net_error);

        } else {

            if (viewer != null && viewer.kjViewer != null && viewer.kjViewer.engine != null) {

                StoryPartBean part = ChangeModelUtils.changePartModel(data);
                StoryPartPayActivity.start(KingReaderActivity.this, buildPayBean(part, true), REQUEST_PAY);
            }

        }
    }

    @Override
    public void onReadStateChanged(ReadKeepState keepState) {
    }

    /**
     * Handles three result types: a chapter picked in the index (`REQUEST_READ_INDEX`), a
     * single-chapter payment (`REQUEST_PAY`), and a bulk purchase (`REQUEST_BUY`). A cancelled
     * payment finishes the reader if nothing is showing. The profile is refreshed only for results
     * that do not return early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // 指定具体章节
            if (requestCode == REQUEST_READ_INDEX && data != null) {
                StoryPartBean part = data.getParcelableExtra("partBean");
                if (part != null) {
                    if (bookInfo != null) {
                        // If the picked chapter is beyond the catalog, the count grows to fit it.
                        // E.g. with a count of 50, oid 60 gives index 59, the count becomes 60,
                        // and slot 59 is filled.
                        int index = part.getOid() - 1;
                        if (bookInfo.getChapter(index) == null) {
                            if (index >= bookInfo.getChapterCount()) {
                                bookInfo.setChapterCount(index + 1);
                            }
                            ChapterData prev = ChangeModelUtils.changePartModel(part);
                            bookInfo.setChapter(part.getOid() - 1, prev);
                        }
                    }
                    // A locally stored chapter reopens directly with subscribe value 109.
                    // Otherwise it goes through the pay screen, which also sets `chapterOid` for
                    // the reload after payment.
                    if (part.isFree() || !TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                        if (ChapterFiles.hasChapterInPrimary(getApplicationContext(), ApiUrls.CURRENT_USER.uid, bookName, bookId, part.getOid())) {
                            reloadChapter(part.getOid(), 109);
                        } else {
                            StoryPartPayActivity.start(this, buildPayBean(part, true), REQUEST_PAY);
                        }
                    } else {
                        startActivityForResult(new Intent(KingReaderActivity.this, LoginActivity.class), 5);
                    }
                }
                // Skips the profile refresh below for index results.
                return;
                // 需要订阅的逻辑
            } else if (requestCode == REQUEST_PAY || requestCode == REQUEST_BUY) {
                if (data != null) {
                    // Pay result extra under key "DATA". It carries new balances and the list of
                    // paid parts.
                    StoryPayResultBean result = data.getParcelableExtra("DATA");
                    if (result != null && userAccount != null) {
                        userAccount.updateSelfBy(result);
                    }
                    List<ChapterData> payList = null;
                    if (result != null) {
                        payList = toPartModels(result.parts);
                    }

                    // Reopens the chapter whose oid `buildPayBean` stored when the pay screen was
                    // opened.
                    if (requestCode == REQUEST_PAY) {
                        int subscribe = 105;
                        if (autoPay) {
                            subscribe = 109;
                        }
                        reloadChapter(chapterOid, subscribe);
                    }

                    // A bulk purchase also adds the book to the collection without leaving, then
                    // downloads every purchased chapter through `ChapterDownloader`.
                    if (payList != null && result != null && requestCode == REQUEST_BUY) {
                        if (!collected) {
                            collected = true;
                            saveProgress(collected, false);
                        }
                        chapterDownloader = new ChapterDownloader(this);
                        chapterDownloader.setUserId(ApiUrls.CURRENT_USER.uid);
                        chapterDownloader.setBookId(bookId);
                        chapterDownloader.setBookName(bookName);
                        chapterDownloader.setChapters(payList);
                        chapterDownloader.setMessage(getResources().getString(R.string.chpater_downloading));
                        chapterDownloader.startTask();
                    }
                    // A pay result that carries data returns here. One with no data falls through
                    // to the profile refresh.
                    return;
                }
            }
        } else {
            if (requestCode == REQUEST_PAY) {
                // A cancelled payment with no chapter on screen leaves nothing to read, so the
                // reader closes.
                if (viewer.kjViewer.engine != null) {
                    ChapterData chapter = (ChapterData) viewer.kjViewer.engine.getCurrentChapter();
                    if (chapter == null) {
                        finish();
                        return;
                    }
                }
            }
        }

        requestUserProfile(ApiUrls.CURRENT_USER.uid);

        // Request code 5 is used for every login launch in this class. After a login it updates
        // the user name the reader settings hold.
        if (requestCode == 5 && !TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            AppContext.setUserName(ApiUrls.CURRENT_USER.uid);
        }
    }

    /**
     * Rebuilds the chapter path the same way `onCreate` does and reopens it in the viewer with the
     * given subscribe value. It does nothing before the viewer exists.
     */
    public void reloadChapter(int oid, int subscribe) {
        if (viewer != null && viewer.kjViewer != null) {
            String bookPath = AppContext.getDataSource().readChunkAt(ApiUrls.CURRENT_USER.uid, bookName, oid);
            bookPath = PathPair.join(bookPath, String.valueOf(oid - 1));
            viewer.kjViewer.openBookInternal(bookPath, null, subscribe);
        }
    }

    /**
     * Side effect: `chapterOid` becomes this part's oid. Without an account, the balance fields
     * are empty strings and `verifyBalance` is true.
     */
    public StoryPartPayBean buildPayBean(StoryPartBean bean, boolean auto) {
        chapterOid = bean.getOid();
        StoryPartPayBean paybean = new StoryPartPayBean();
        paybean.isSupportAuto = auto;
        paybean.amount = userAccount == null ? "" : userAccount.usingdeposit;
        paybean.present = userAccount == null ? "" : userAccount.usingpresent;
        paybean.ismonthly = userAccount == null ? "" : userAccount.ismonthly;
        paybean.verifyBalance = userAccount == null;
        paybean.bid = bookId;
        paybean.bn = bookName;
        paybean.partBean = bean;
        paybean.partIdsSize = remainingPartCount(bean.getOid());
        return paybean;
    }

    /**
     * Chapters from `oid` to the end of the catalog, capped at 200. E.g. 500 chapters with oid 100
     * gives 401, capped to 200; 120 chapters with oid 100 gives 21. An empty or missing catalog
     * gives 1.
     */
    public int remainingPartCount(int oid) {
        if (bookInfo == null || bookInfo.getChapterCount() == 0) {
            return 1;
        }
        int remaining = bookInfo.getChapterCount() - (oid - 1);
        return remaining <= 200 ? remaining : 200;
    }

    /**
     * Maps purchased price entries to catalog chapters by `coid` - 1. A placeholder `ChapterData`
     * is created when the slot is empty. Setting `file` on an existing entry changes the catalog
     * entry itself. A null input list returns null.
     */
    public List<ChapterData> toPartModels(List<StoryPartPriceBean> payList) {
        List<ChapterData> dataList = null;
        if (payList == null) {
            dataList = null;
        } else {
            dataList = new ArrayList<>(payList.size());
            for (int i = 0; i < payList.size(); i++) {
                StoryPartPriceBean bean = payList.get(i);
                int index = NumberUtils.toInt(bean.coid) - 1;
                ChapterData data = bookInfo.getChapter(index);
                if (data == null) {
                    data = new ChapterData(bean.cid, index, 0, bean.cname);
                }
                data.file = bean.file;
                dataList.add(data);
            }
        }
        return dataList;
    }

    @Override
    public PageLayout getBookInfo() {
        return bookInfo;
    }

    /**
     * Same as `loadChapterRange` with `fromNet` true, so the target chapter goes to the pay flow
     * once merged.
     */
    @Override
    public void loadChapters(String uid, PageLayout bookInfo, int oid, boolean isNext,
                             boolean isBuy, int flag) {
        loadChapterRange(uid, bookInfo, oid, isNext, isBuy, flag, true);
    }

    @Override
    public void loadChapterRange(String uid, PageLayout bookInfo, int oid, boolean isNext,
                                 boolean isBuy, int flag, boolean fromNet) {
        // Nothing loads when moving back from the first chapter or forward from the last.
        if (!(oid == 1 && !isNext) && !(oid == bookInfo.getChapterCount() && isNext)) {
            int begin = oid;
            int count = oid;
            // Forward: `begin` is `oid` and `count` is the chapters after it, capped at 200; e.g.
            // 350 chapters with oid 100 gives 250, capped to 200. Backward: `count` is `oid`
            // capped at 200, ending at `oid`; e.g. oid 50 gives begin 1 and count 50, and oid 300
            // gives begin 101 and count 200.
            if (isNext) {
                count = bookInfo.getChapterCount() - count;
                count = count >= 200 ? 200 : count;
            } else {
                count = count < 200 ? count : 200;
                begin = begin - (count - 1);
            }
            // Offline, the range comes from the local chapter table. With `fromNet` true, the
            // merge then calls `startPartPay`, which stops at its network check.
            if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                List<StoryPartBean> volumeList = StoryCollectDbOperator.getStoryChaptersListByOID(storyDbHelper, bookInfo.bookId, begin, count);
                if (volumeList == null || volumeList.size() <= 0) {
                    ToastUtil.showLong(this, getResources().getString(R.string.net_not_connect));
                } else {
                    mergeChapters(oid, volumeList, bookInfo, isNext, isBuy, fromNet);
                }
            } else {
                // This dialog is shared through the field; `mergeChapters` or `onError` dismisses
                // it.
                loadingDialog = new LoadingDialog(this, false);
                loadingDialog.setMessage(R.string.read_loading);
                loadingDialog.show();
                GlobalStoryApi.instance().getService().getBookVolumes(bookInfo.bookId, begin, count, new StoryRemoteCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        onPartsLoaded((List<StoryPartBean>) result);
                    }

                    public void onPartsLoaded(List<StoryPartBean> parts) {
                        mergeChapters(oid, parts, bookInfo, isNext, isBuy, fromNet);
                    }

                    @Override
                    public void onError(StoryRemoteResult.Error error) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void downloadChapters(final String uid, final String bid, final String bn, final List<ChapterData> vols) {
        // When offline the request is dropped with no message.
        if (CommonUtils.isNetworkAvailable(this.getApplicationContext())) {
            ChapterDownloadUtil downloadUtil = new ChapterDownloadUtil(this.getApplicationContext());
            downloadUtil.setInital(uid, bid, bn, vols);
            downloadUtil.start();
        }
    }

    @Override
    public byte[] loadChapterContent(ChapterData data, String chapterId) {
        // Content is found only by the chapter's `file` key.
        return StorageServiceImpl.queryResourceItemContent(data.file, getApplicationContext());
    }

    /**
     * Adds fetched parts to the catalog. A slot is replaced only when it is empty or holds a
     * different `chapterId`, so entries already there keep fields such as `file`. With `fromNet`,
     * it then sends the chapter at `oid` to the pay flow: forward through `setPage`, backward
     * through `setFormat`.
     */
    public void mergeChapters(int oid, List<StoryPartBean> parts, PageLayout bookInfo, boolean isNext, boolean isBuy, boolean fromNet) {
        ChapterData prevData = null;
        if (parts == null || bookInfo == null) {
            return;
        }
        for (int i = 0; i < parts.size(); i++) {
            StoryPartBean part = parts.get(i);
            ChapterData prev = ChangeModelUtils.changePartModel(part);
            ChapterData old = bookInfo.getChapter(prev.index);
            if (old == null || !TextUtils.equals(prev.chapterId, old.chapterId)) {
                bookInfo.setChapter(prev.index, prev);
            }
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // `oid` is 1-based, hence the -1 for the catalog index.
        prevData = bookInfo.getChapter(oid - 1);
        if (fromNet && prevData != null) {
            if (isNext) {
                setPage(prevData, isBuy);
            } else {
                setFormat(prevData, isBuy);
            }
        }
    }

    /**
     * With the story not yet collected, the dialog's first button collects it, saves progress and
     * leaves; the second leaves without saving progress. With the story already collected,
     * progress is updated and the reader leaves.
     */
    public void showCollectionPrompt() {
        if (!collected) {
            collectionDialog = new CollectionDialog(this, getString(R.string.story_exit_collect_prompt), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectionDialog.dismiss();
                    saveProgress(true, true);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    collectionDialog.dismiss();
                    finish();
                }
            });
            collectionDialog.show();
        } else {
            saveProgress(false, true);
        }
    }

    @Override
    public void finish() {
        // Every path out of the reader, including the early exits in `onCreate`, records the type
        // "2" end event here.
        PageDurationTracker.recordDuration(KingReaderActivity.this, "2", "statistic_story_read_end", getResources().getString(R.string.statistic_story_read_end), System.currentTimeMillis());
        super.finish();
    }

    /**
     * Collecting with no logged-in user opens login, and `exit` is then ignored, so the reader
     * stays open. Otherwise it copies the current chapter's id, name and 1-based oid into `story`.
     * It then collects or updates the stored entry and records a bookmark, and finishes when
     * `exit` is set.
     */
    public void saveProgress(boolean collect, boolean exit) {
        if (collect && TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 5);
            ToastUtil.showShortRes(this, R.string.login_collection);
        } else {
            if (viewer != null && viewer.kjViewer != null && viewer.kjViewer.engine != null) {

                ChapterData data = (ChapterData) viewer.kjViewer.engine.getCurrentChapter();
                if (data != null) {
                    story.read_vid = NumberUtils.toInt(data.chapterId);
                    story.read_vn = data.name;
                    // `index` is 0-based, so the stored read oid is one higher.
                    story.read_oid = data.index + 1;

                    if (collect) {
                        collected = true;
                        GlobalStoryApi.instance().init(this).getLocalService().collectStroy(ApiUrls.CURRENT_USER.uid, story);
                    } else if(collected) {
                        GlobalStoryApi.instance().init(this).getLocalService().updateCollectStroy(ApiUrls.CURRENT_USER.uid, story);
                    }
                    preloadChapter(viewer.kjViewer, bookId, story.read_oid, collected);
                }
            }
            if (exit) {
                finish();
            }
        }
    }

    /**
     * Only `returnID` 10000000 is handled, by parsing it as the user profile. A null response is
     * ignored.
     */
    @Override
    protected void handleResponse(String response, int returnID) {
        super.handleResponse(response, returnID);

        if(response == null){
            return;
        }

        switch (returnID){
        case 10000000:
            parseUserProfile(response);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing every pending message keeps the delayed `REQUEST_PAY` from opening the pay
        // screen after the activity is gone.
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(REQUEST_PAY);
            handler.removeCallbacks(null);
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        
        // Dialogs still showing when their activity is destroyed leak their window, so they are
        // dismissed first.
        if (chapterDownloader != null && chapterDownloader.isShowing()) {
            chapterDownloader.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Saves and releases the reader, then resets all the static reader settings filled in
        // `onCreate`. The catch covers any failure here so `super.onDestroy` still runs.
        try {
            if (viewer != null) {
                viewer.setFunctionListener(null);
                TextViewer kjViewer = viewer.getKJViewer();
                if (kjViewer != null) {
                    kjViewer.saveReadingState(true);
                    kjViewer.release(true);
                }
                viewer.setFunctionListener(null);
            }
            AppContext.setImageDir(null);
            AppContext.setChapterProvider(null);
            AppContext.setUserName(null);
            AppContext.setBookPath(null);
            AppContext.setCachePath(null);
            AppContext.setActivity(null);
            AppContext.setAppContext(null);
            if (ReaderFacade.getInstance() != null) {
                ReaderFacade.getInstance().restoreBookStates();
            }
            if (AppContext.getDataSource() != null) {
                AppContext.getDataSource().restoreBookStates();
            }
            AppContext.setSettings(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Records a bookmark only for the "KOC" format and a collected book. The entry is keyed by the
     * chapter path and holds the engine's current bookmark. `bid` must be numeric text, because
     * `Long.parseLong` throws otherwise.
     */
    private void preloadChapter(ReadPageController controller, String bid, int oid, boolean collectied) {
        if(controller != null && controller.engine != null){
            if (controller.isFormat("KOC") && collectied) {
                String bookPath = AppContext.getDataSource().readChunkAt(ApiUrls.CURRENT_USER.uid, bookName, oid);
                bookPath = PathPair.join(bookPath, String.valueOf(oid - 1));
                if (!ByteArrayUtils.isEmpty(bookPath)) {
                    BookUrl chapterUrl = new BookUrl(bookPath);
                    chapterUrl.bookId = Long.parseLong(bid);
                    chapterUrl.content = controller.engine.getBookmark();
                    chapterUrl.refreshLastReadDate();
                    ReaderFacade.getInstance().addBookmark(bookPath, chapterUrl);
                }
            }
        }
    }

    /**
     * Replaces `userAccount` only when the reply code is "200" and the "info" object parses;
     * otherwise the old account stays. Parse failures are caught and printed.
     */
    private void parseUserProfile(String response) {
        try {
            String code = JsonUtils.getString(response, "code");
            if("200".equals(code)){
                UserAccountBean profile = null;

                String json = JsonUtils.getString(response,"info");
                profile = JsonUtils2.fromJson(json, UserAccountBean.class);
                if (profile != null) {
                    userAccount = profile;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the activity through a `SoftReference`, so a queued message does not keep a strong
     * reference to it. Only `REQUEST_PAY` is acted on.
     */
    static class ReaderHandler extends Handler {
        SoftReference<KingReaderActivity> context;
        public ReaderHandler(KingReaderActivity context) {
            this.context = new SoftReference<KingReaderActivity>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // May be null once the reference has been cleared, and the message is then dropped.
            KingReaderActivity reader = context.get();
            switch(msg.what){
                case REQUEST_PAY:
                    if (reader != null) {
                        StoryPartPayActivity.start(reader, reader.buildPayBean(reader.currentPart, true), REQUEST_PAY);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // 加载小说信息
    public void loadStoryInfo(final String bid, final int oid) {

        // On success the story goes to `onStoryInfoLoaded`; the error callback does nothing.
        GlobalStoryApi.instance().getService().asyncStoryInfo(bid, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                onStoryLoaded((StoryBean) result);
            }

            public void onStoryLoaded(StoryBean story) {
                onStoryInfoLoaded(story, oid);
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {

            }
        });
    }

    /**
     * Drops the result if the activity is finishing or the story is null. Otherwise it keeps the
     * story and continues with the part list.
     */
    public void onStoryInfoLoaded(StoryBean story, int currentOid) {
        if (this.isFinishing()) {
            return;
        }
        if (story == null) {
            return;
        }
        this.story = story;
        loadVolumes(story.bid, currentOid);
    }

    /**
     * Fetches parts starting at `oid`, counted to the story's `ibvo` and capped at 200; e.g.
     * `ibvo` 80 with oid 10 asks for 71. A missing story or a negative oid stops here.
     */
    public void loadVolumes(final String bid, final int oid) {
        if (story == null || oid < 0) {
            return;
        }
        int count = story.ibvo - (oid - 1);
        if (count >= 200) {
            count = 200;
        }
        GlobalStoryApi.instance().getService().getBookVolumes(bid, oid, count, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                onPartsLoaded((List<StoryPartBean>) result);
            }

            public void onPartsLoaded(List<StoryPartBean> parts) {
                openReaderAt(parts, oid);
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {

            }
        });
    }

    /**
     * Looks for the part whose oid matches the requested one. If found, it relaunches the reader
     * with the story and the full part list, then closes this instance. If no part matches,
     * nothing happens.
     */
    public void openReaderAt(List<StoryPartBean> parts, int oid) {
        if (isFinishing()) {
            return;
        }
        if (parts == null || oid < 0) {
            return;
        }
        StoryPartBean target = null;
        for (StoryPartBean stroyPart : parts) {
            if (stroyPart != null && stroyPart.getOid() == oid) {
                target = stroyPart;
                break;
            }
        }
        if (target != null) {
            // Uses the `bookId` from the original intent, not `story.bid`, as the book id for the
            // new instance.
            KingReaderActivity.startReader(this, bookId, story, String.valueOf(target.getVid()), target.getOid(), userAccount, parts);
            finish();
        }
    }
    
}
