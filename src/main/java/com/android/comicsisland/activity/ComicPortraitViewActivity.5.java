package com.android.comicsisland.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BookDataStore;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.common.CrashHandler;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.DialogUtils;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.PartListUtils;
import com.android.comicsisland.utils.UserStateUtil;
import com.android.comicsisland.view.CollectionDialog;
import com.android.comicsisland.view.MyDialog;
import com.android.comicsisland.widget.EndViewPager;
import com.android.comicsisland.widget.ReadPortListView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import de.greenrobot.event.EventBus;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.a.f;

public class ComicPortraitViewActivity extends BaseActivity implements AbsListView.OnScrollListener, EndViewPager.PagerListener, ReadPortListView.OnTouch {

    public static final int DANMU_ON = 1;
    public static final int DANMU_ALT = 2;
    public static final int DANMU_OFF = 3;

    public static RelativeLayout rightCornerLayout = null;

    public String firstPartId;
    public View loadingView;
    public ProgressBar loadingProgressBar;
    public String sourceUrl;
    public String bookId6;
    public String partId;
    public String comicName;
    public DatabaseOperator dbHelper5;
    public ComicPortraitViewActivity.PageAdapter pagerAdapter;
    private String bookFreeFlag;
    private String buyType;
    private String monthType;
    private String partPrice;
    private DisplayImageOptions displayOptions;
    private EndViewPager pager;
    private String partName;
    private String coverUrl;
    private String currentPartNumber;
    private RelativeLayout rootLayout;
    private BroadcastReceiver batteryReceiver;
    private TextView brightnessText;
    private ReadPortListView portListView;
    private BookDataStore bookData;
    private MyDialog commonDialog;
    private CollectionDialog collectionDialog;
    private String bigBookId;
    private String chargeType;
    private String authorName;
    private TextView bottomTextView;
    private RelativeLayout adLayout;
    private BookShopBannerBean bannerBean;
    private String bigBookBrief;
    private Dialog dialog;
    private PopupWindow popupWindow;
    private ComicPortraitViewActivity.UiHandler handler;
    private View footerView;
    private View headerView;
    private f danmakuView;
    private RelativeLayout danmakuContainer;
    public String bookLevel;
    public PartInfoBean currentPart;
    public PartInfoBean selectedPart;
    public UserAccountBean userAccount;
    private String basePath = null;
    private boolean isFullscreen = false;
    private int readCount;
    private List<SourceReadBean> pageList;
    private String partVersion;
    private String sourcePartUrl;
    private boolean checkBrightness; //是否是系统屏幕亮度
    private long lastClickTime;
    private String chapterTable;
    public int pagerPosition;
    private View overlayView;
    private boolean danmuOpen;
    private String partTitle;
    private boolean tipShown;
    private boolean danmuSupported;
    Timer timer;
    TimerTask timerTask;
    private ContentObserver brightnessObserver;

    private void openLastRead() {
        // A null or empty part list, or being already at the start part, only shows a toast. An
        // empty currentPartNumber does nothing.
        if (ApiUrls.PART_INFO_LIST == null || ApiUrls.PART_INFO_LIST.size() <= 0) {
            Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(currentPartNumber)) {
            PartInfoBean startPart = PartListUtils.getStartPart(ApiUrls.PART_INFO_LIST);
            if (currentPartNumber.equals(startPart.getPartnumber())) {
                Toast.makeText(this, R.string.read_part_null_last, Toast.LENGTH_SHORT).show();
            } else {
                // dir 0 asks for the neighbour on the earlier-number side. The size check below
                // rejects an index one past the end.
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
     * The page is opened and selectedPart/currentPart are set before any access check. A purchase
     * or login redirect therefore still leaves them pointing at this part. Checks apply only to
     * parts not already stored for bookId6.
     */
    private void openPartIfAllowed(PartInfoBean partBean, int pagePos) {
        if (partBean != null) {
            openSourcePage(basePath, partBean.sourceparturl, comicName, partBean.getName());
            selectedPart = partBean;
            currentPart = selectedPart;

            if (!isBookInDb(bookId6, partBean.getPart_id(), dbHelper5)) {
                if (!NetUtils.isNetworkAvailable(ComicPortraitViewActivity.this)) {
                    Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A part is treated as paid only when it has a current price, the book free flag
                // is not "1" and the part is not limited ("1"). Anything else falls through to
                // reading.
                if ((!TextUtils.isEmpty(partBean.currentprice))
                        && !TextUtils.equals(bookFreeFlag, "1")
                        && !TextUtils.equals(partBean.islimited, "1")) {
                    // Without an account loaded, a user with no uid is sent to login (request code
                    // 5) and one with a uid has the profile fetched. Either way this call stops,
                    // and the part must be opened again after the result arrives.
                    if (userAccount == null) {
                        if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                            startActivityForResult(new Intent(ComicPortraitViewActivity.this, LoginActivity.class), 5);
                            return;
                        }
                        requestUserProfile(ApiUrls.CURRENT_USER.uid);
                        return;
                    }
                    // When the unlock check returns true, the part is read directly, skipping the
                    // month and purchase checks below.
                    if (UserStateUtil.isUnlockRequired(this, bigBookId)) {
                        startReadingPart(partBean, pagePos);
                        return;
                    }
                    // Month parts ("1") show the buy dialog only when unbought (buy empty or "0")
                    // and either the config list check is false or bookLevel is "9". Other parts
                    // show it only for non-monthly users with buy "0" when the list check is
                    // false. The two builds differ only in the boolean argument.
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

    private void startReadingPart(PartInfoBean bean, int position) {
        // Integer.parseInt throws NumberFormatException for a non-numeric part id or part number,
        // before any row is written.
        ContentValues cv = new ContentValues();
        cv.put("cid", Integer.parseInt(bean.getPart_id()));
        cv.put("cname", bean.getName());
        cv.put("readtime", NetUtils.formatDate(new Date()));
        cv.put("cnum", Integer.parseInt(bean.getPartnumber()));
        // MY_COLLECTION is updated before partversion and sourceparturl are added to cv, so only
        // the chapter table receives those two columns.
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
        // danmuOpen is flipped here, and updateDanmuState below applies the flipped value to the
        // send button.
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
        // -1 and -2 are position values that onStop and shareCurrentPage treat as "no page", not
        // real indices.
        pagerPosition = position;
        ApiUrls.IS_ENABLED_FLAG = true;
        sourcePartUrl = bean.getSourceparturl(); // 修改下阅读的sourceparturl
        loadPartPages(bookId6, bean.getPart_id(), bean.monthtype, bean.currentprice, "0");
    }

    /**=================列表左滑右滑====================**/

    private int findPartIndex(String partNumber, int dir) {
        try {
            if (ApiUrls.PART_INFO_LIST.size() <= 1) return -1;
            int hi = ApiUrls.PART_INFO_LIST.size() - 1, lo = 0;
            String loN = ApiUrls.PART_INFO_LIST.get(0).getPartnumber();
            String hiN = ApiUrls.PART_INFO_LIST.get(hi).getPartnumber();
            // Comparison uses parsed numbers, but a match at the middle needs exact string
            // equality, so "03" never matches "3".
            boolean desc = NumberUtils.parseNumber(loN) > NumberUtils.parseNumber(hiN);
            while (lo <= hi) {
                int mid = (lo + hi) / 2;
                String midN = ApiUrls.PART_INFO_LIST.get(mid).getPartnumber();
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

    @Override
    public void onPause() {
        super.onPause();
        if (tipShown) {
            PrefsUtils.putValue(this, "isTip", "tip", true);
        }
        try {
            // unregisterReceiver throws if the receiver is not currently registered. The empty
            // catch covers pauses before registration and repeated pauses.
            if (batteryReceiver != null) unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        // Dialogs are dismissed before the views go away, and listeners are cleared before
        // releaseViews nulls the handler and pager. super.onDestroy runs last.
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
        try {
            // handler is used unchecked here, so a null handler lands in the catch and skips the
            // rest of the view release.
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
        try {
            if (brightnessObserver != null) {
                getContentResolver().unregisterContentObserver(brightnessObserver);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        // Timers are cancelled and nulled before super.onStop. They are recreated elsewhere, so a
        // null here is expected.
        if (bannerBean != null) {
            stopTimers();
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
        // -1 and -2 are saved as page 0.
        if (pagerPosition == -1 || pagerPosition == -2) {
            pagerPosition = 0;
        }

        // pageurl stays "" for an empty or null page list. A position beyond the list stores the
        // literal "123" instead of a URL. For example, with 10 pages and position 12, the stored
        // value is "123".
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
        // The row is keyed by partId, not currentPartNumber, so it targets whatever part partId
        // holds at stop time.
        dbHelper5.updateRow(chapterTable, cv, "mid=? and cid=?",
                new String[]{bookId6, partId});

        // Reading progress goes into the collection only when authorName is non-empty, and is
        // stored under READPART.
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
     * Flips the danmaku state. Turning it off also re-enables the flag, removes the overlay and
     * restores the corner layout from the "showRightCorner" preference (default shown).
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
                // Without danmaku support, turning off hides the whole container rather than
                // changing the button image.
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
     * Applies the current danmuOpen value without toggling it. Open picks the open or close image
     * by support, and closed hides the container when unsupported.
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

    public void updateBottomLayout() {
        if (adLayout != null) {
            // 0 is View.VISIBLE, so the ad bar is shown only when an overlay exists and is hidden.
            if (overlayView == null || overlayView.getVisibility() == 0) {
                adLayout.setVisibility(View.GONE);
            } else {
                adLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void shareBook() {
        // 防双击
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - lastClickTime) < 1500) {
            return;
        }
        lastClickTime = currentTimeMillis;
        // Share settings come from a text file under the saved download path. A missing file
        // leaves every value empty, and the URL then falls back to the bigBookId form.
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
                // Each listed key appends "key=value&", and the trailing '&' is dropped below. For
                // example, ["bookid","partid"] gives "?bookid=<bookId6>&partid=<id>".
                StringBuffer result = new StringBuffer();
                if (paraList.contains("bigbookid"))
                    result.append("bigbookid=").append(bigBookId).append("&");
                if (paraList.contains("bookid"))
                    result.append("bookid=").append(bookId6).append("&");

                if (paraList.contains("partid")) {
                    if (TextUtils.isEmpty(firstPartId) &&
                            ApiUrls.PART_INFO_LIST != null && ApiUrls.PART_INFO_LIST.size() > 0) {
                        // firstPartId is taken from the last list entry, and is filled only once
                        // while it is empty.
                        firstPartId = ApiUrls.PART_INFO_LIST.get(ApiUrls.PART_INFO_LIST.size() - 1).getPart_id();
                        PartInfoBean freePart = PartListUtils.findPartById(ApiUrls.PART_INFO_LIST, partId);
                        if (freePart != null) {
                            monthType = freePart.monthtype;
                            partPrice = freePart.currentprice;
                        }
                    }
                    // The current partId is shared only when its part has neither a month type nor
                    // a price. Otherwise the link points at firstPartId.
                    boolean isFreePart = TextUtils.isEmpty(monthType) && TextUtils.isEmpty(partPrice);
                    if (isFreePart) {
                        result.append("partid=").append(partId).append("&");
                    } else {
                        result.append("partid=").append(firstPartId).append("&");
                    }
                }
                shareUrl1 += ("?" + result.deleteCharAt(result.length() - 1).toString());
            } else {
                // Note the different case here: "bigBookId" versus "bigbookid" in the
                // listed-parameter form.
                shareUrl1 += "?" + "bigBookId=" + bigBookId;
            }
        } else {
            shareUrl1 += "?" + "bigBookId=" + bigBookId;
        }

        String defaultTitle = String.format(getResources().getString(R.string.sharecomicsbookChart_title), comicName);

        // A configured title has 《》 filled with the comic name. Without one, the formatted default
        // title is used.
        shareTree = !TextUtils.isEmpty(shareTree) ? hasRealtimeClick(shareTree, comicName) : defaultTitle;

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
     * Returns null for an empty title. A non-empty title is returned unchanged when name is empty,
     * otherwise every "《》" becomes "《name》".
     */
    public String hasRealtimeClick(String shareTree, String name) {
        String titleString = shareTree;
        if (TextUtils.isEmpty(shareTree)) {
            titleString = null;
        } else if (!TextUtils.isEmpty(name)) {
            titleString = shareTree.replace("《》", "《" + name + "》");
        }
        return titleString;
    }

    private void shareCurrentPage() {
        boolean fileType = false;
        // 防双击
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - lastClickTime) < 1500) {
            return;
        }
        lastClickTime = currentTimeMillis;
        final String sharePath = Environment.getExternalStorageDirectory() + "/manhuadao/share.jpg";
        // Runs only for a real page index. -1, -2 or a position past the end do nothing, not even
        // a toast.
        if (pageList != null && !pageList.isEmpty() && pagerPosition != -1 && pagerPosition != -2 && pagerPosition < pageList.size()) {
            if ("1".equals(pageList.get(pagerPosition).isCompressedFile)) {
                fileType = true;
            }
            ImageLoaderUtil.loadImage(imageLoader, pageList.get(pagerPosition).imgurl, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The load finishes asynchronously, so nothing is saved or launched once the
                    // activity is finishing.
                    if (!ComicPortraitViewActivity.this.isFinishing()) {
                        String shareBitmapPath = NetUtils.saveBitmap(bitmap, sharePath, 10);
                        putStringPref("sharepicurl", shareBitmapPath);
                        putStringPref("sharerenrenpicurl", pageList.get(pagerPosition).imgurl);
                        putStringPref("sharecontent", String.format(getResources().getString(R.string.sharecomicsbook), comicName));
                        String traffic = getStringPref("lhhabit", "");
                        if (traffic.equals("left") || "left" == getStringPref("lhhabit", "")) {
                            // For left-hand reading the page list is mirrored when picking the
                            // referer. With 10 pages and position 2, index 10 - 3 = 7 is used.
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

                @Override
                public void onLoadingEventLog(String message) {
                    CrashHandler.saveErrorLog(ComicPortraitViewActivity.this, "图片文件找不到错误", "3", message, bookId6, comicName,
                            partId, "" + pagerPosition);
                }
            }, pageList.get(pagerPosition).referer, getApplicationContext(), fileType);
        }
    }

    private void showPrestDialog() {
        // The dialog is built once and reused, so later calls show the same titles and handler.
        if (commonDialog == null) {
            commonDialog = new MyDialog(this, getString(R.string.prest_read), getString(R.string.prest_read_message), new ClickHandler());
        }
        commonDialog.show();
    }

    public void setScreenBrightness(int nowBrightnessValue, boolean check) {
        // 强制或取值为 0 时使用最低亮度 10，但保存的仍是传入的值
        int appliedValue = !check && nowBrightnessValue != 0 ? nowBrightnessValue : 10;
        // The value is saved only when the app, not the system, controls brightness.
        if (!checkBrightness) {
            putStringPref("lightprogress", String.valueOf(nowBrightnessValue));
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = appliedValue / 255.0F;
        getWindow().setAttributes(lp);
    }
}
