package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.DanmuBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.danmaku.DanmuCacheStuffer;
import com.android.comicsisland.utils.DownloadFileUtils;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ArchiveUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.preferences.BrightnessReader;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.view.InputPasswordDialog;
import com.android.comicsisland.view.MyDialog;
import com.android.comicsisland.widget.EndViewPager;
import com.android.comicsisland.widget.ReadPortListView;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import master.flame.danmaku.a.f;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ComicPortraitViewActivity extends BaseActivity implements AbsListView.OnScrollListener, EndViewPager.PagerListener, ReadPortListView.OnTouch {

    private static final String TAG = ComicPortraitViewActivity.class.getSimpleName();
    public static RelativeLayout rightCornerLayout = null;
    //本地路径集合
    public List<String> localFileList = null;

    public String dataUri = null;
    public String readMode2 = null;

    private String bigBookId;
    public String sourceUrl;
    private String updateCName;
    private int flingThreshold;
    private String processType;
    private String currentPartNumber;
    private String readMode;
    public int pagerPosition;
    public int pageCount;
    //图片集合
    private List<SourceReadBean> pageList;
    public String bookId6;
    public String partId;
    private String coverUrl;
    public boolean dragging;
    public SourceConfigBean sourceConfig;

    private boolean checkBrightness;

    private WindowManager.LayoutParams windowLayoutParams;

    private Bundle bookInfoBundle;

    private String cookieValue;

    public InputPasswordDialog inputPasswordDialog;
    private RelativeLayout rootLayout;
    private TextView pageIndicator;
    private int danmuOffset;
    private MyDialog commonDialog;
    private boolean danmuOpen;
    private String monthType;
    private String partPrice;
    private String bookFreeFlag;
    private int brightness;
    public String bookLevel;
    private String partVersion;
    private String sourcePartUrl;
    private BookShopBannerBean bannerBean;
    private WindowManager windowManager;
    private Intent intent;
    private int currentPageIndex;
    private TextView danmuCountText;
    private boolean danmuSupported;
    private View footerView;
    private String chargeType;
    private View headerView;
    private String basePath = null;
    public PartInfoBean selectedPart,currentPart;
    private BigBookBean bigBook;
    private String authorName2;
    private String subjectName;
    private boolean needsRefresh;
    private boolean forceDanmu;
    private int currentChapterIndex;
    private String buyType;
    private ReadPortListView portListView;
    private master.flame.danmaku.b.c.a_2 danmakuParser;
    private f danmakuView;
    private String partTitle;
    private String partName;
    public String comicName;
    public  String firstPartId;
    private String danmuSetting;
    private List<DanmuBean> danmuList;
    private RelativeLayout danmakuContainer;
    public static final int DANMU_ON = 1,DANMU_ALT = 2,DANMU_OFF = 3;


    public void showInputPasswordDialog(Handler handler, final File file, final String bookId) {
        // The dialog is built only while commonDialog is null. Nothing here assigns commonDialog,
        // so in this class a new dialog is created on every call.
        if(commonDialog == null){
            inputPasswordDialog = new InputPasswordDialog(this);
            inputPasswordDialog.setCompressClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputPasswordDialog.dismiss();
                    String passWord = inputPasswordDialog.getPassWorld();
                    // An empty password shows a toast and does not start extraction. The dialog is
                    // dismissed in both cases.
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
        // Image files are appended to both lists in the order listFiles returns them, which is not
        // guaranteed to be sorted. Files that are not images are skipped. A missing directory or
        // an unreadable listing leaves the state unchanged.
        if(file.exists()) {
            File[] files = file.listFiles();
            if(files  != null) {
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
                // The indicator is 1-based: pagerPosition 0 with 12 pages shows "1/12".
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
        // This runs at most once per view. A later call after the view is found, or any call while
        // danmu is unsupported, returns immediately.
        if (!danmuSupported || danmakuView != null) {
            return;
        }
        danmakuView = (f) findViewById(R.id.sv_danmaku);

        // Global danmaku config must be set before the parser is created and prepared below.
        master.flame.danmaku.b.b.a.c_2.a.a(2, new float[]{3.0F}).h(true).a(80).a(new DanmuCacheStuffer());
        if (danmakuView != null) {
            danmakuParser = createDanmakuParser(isNightModeSupported("json.json"));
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

    @SuppressWarnings("static-access")
    public void onEventMainThread(String eventBus) {
        // The event string "vip_wait_cuccess" is matched exactly, spelling included, and it
        // reloads the current part's pages.
        if ("vip_wait_cuccess".equals(eventBus)) {
            loadPartPages(bookId6,partId,monthType,partPrice,"1");
        }
        // "00" turns danmu on and "11" turns it off. The drawable chosen for the send button
        // depends on danmuOpen.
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

    public void loadDanmu(int pagerPosition) {
        int pagetype = 1;
        // The counter and the danmaku view are reset before the danmuSupported check. Switching
        // pages with danmu turned off still clears what is on screen.
        danmuCountText.setText("0");
        if(danmakuView !=null){
            danmakuView.o();
        }
        if (!danmuSupported) {
            return;
        }
        // Old comments are dropped before the new page's list is requested, so comments from the
        // previous page never mix with the new ones.
        danmuList.clear();//清理弹幕列表
        if(CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            try {
                JSONObject jsonObject = new JSONObject();

                // pagetype stays 1 only when partVersion parses to exactly 3, and is 0 otherwise.
                // A non-numeric partVersion makes parseInt throw, the catch below swallows it, and
                // no request is sent.
                if(TextUtils.isEmpty(partVersion) || (!TextUtils.isEmpty(partVersion) && Integer.parseInt(partVersion) != 3)){
                    pagetype = 0;
                }

                // The request is sent only when pagerPosition indexes an existing page. With a
                // null list or an out-of-range position, the danmu list stays cleared and the
                // counter stays at "0".
                if (pageList!=null&&pageList.size()>pagerPosition) {
                    jsonObject.put("pageid",pageList.get(pagerPosition).pageid);
                    jsonObject.put("pagetype", pagetype);
                    jsonObject.put("pageno",1);
                    jsonObject.put("pagesize",200);
                    String uid = ApiConstants.CURRENT_USER.uid;
                    jsonObject.put("userid", TextUtils.isEmpty(uid) ? "" : uid);
                    // By this point the object always holds five keys, so the length check always
                    // passes.
                    if(jsonObject.length()>2){
                        postJsonRequest(ApiConstants.API_BASE_URL+ ApiConstants.PAGE_DISCUSS_LIST_PATH,jsonObject,false,1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onEventMainThread(DanmuBean danmuBean) {
        if (null != danmuBean) {
            addDanmu(true, danmuBean, true);
            if (null != danmuCountText) {
                String countStr = danmuCountText.getText().toString().trim();
                if (!TextUtils.isEmpty(countStr)) {
                    // The counter text is incremented in place. It is only ever set to a number
                    // here or in loadDanmu, but a non-numeric value would make parseInt throw.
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
        // A danmaku is taken from the factory with type 1. When the factory, the view or the bean
        // is missing, the method returns without adding anything.
        master.flame.danmaku.b.b.c_2 danmaku = master.flame.danmaku.b.c.b_2.a(1);
        if (danmaku == null || danmakuView == null  || danmuBean == null) {
            return;
        }
        danmaku.k = danmuBean.content;
        danmaku.u = 5;
        danmaku.v = 1;
        danmaku.C = islive;
        // The danmaku is scheduled 1200 ms after the view's current time, so it appears shortly
        // after being added instead of at a time that has already passed.
        danmaku.j = danmakuView.getCurrentTime() + 1200;
        // An empty color falls back to white. A non-empty string that Color.parseColor cannot read
        // throws IllegalArgumentException, because these calls sit outside the try block.
        String color = TextUtils.isEmpty(danmuBean.color) ? "#FFFFFF" : danmuBean.color;
        // The text size scales with the parser's display factor, for example 20 * (1.0 - 0.6) = 8.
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

    @Override
    public void finish() {
        ImageLoaderUtil.release(getApplicationContext());
        super.finish();
    }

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

            // A stored deleteTime that is no longer recent resets the dismissal state, so the ad
            // becomes eligible again.
            if (!TextUtils.isEmpty(bannerBean.deleteTime)) {
                if (!CommonUtils.isRecentTime(bannerBean.deleteTime)) {
                    bannerBean.deleteTime = null;
                    bannerBean.isDelete = 0;
                    bannerBean.showTime = 0;
                }
            }

            // The ad is requested only when it has not been dismissed and has been shown fewer
            // than 30 times, and only when the network is available at scheduling time.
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

    private void applyReadBrightness() {
        try {
            String lightValue = getStringPref("lightprogress", "");
            // With no saved value, brightness defaults to 255. When isCheck is on (the default),
            // the value from BrightnessReader replaces it.
            int brightnessValue = NumberUtils.toInt(lightValue, 255);
            checkBrightness = getBooleanPref("isCheck", true);
            windowLayoutParams = getWindow().getAttributes();
            if (checkBrightness) {//是否开启亮度调节
                brightness = BrightnessReader.getInstance(this).getBrightness();
                brightnessValue = (int) brightness;
            }

            setScreenBrightness(brightnessValue, getBooleanPref("isNightModel1712",false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //解析intent中的阅读信息
    private void parseIntentExtras() {
        intent = getIntent();
        if (TextUtils.equals(Intent.ACTION_VIEW, intent.getAction())) {
            dataUri = intent.getDataString();
        }

        Bundle bundle = intent.getBundleExtra("readinfo");
        if(bundle != null) {
            readMode2 = bundle.getString("localRead");
            if(TextUtils.equals(readMode2, "localRead")) {
                localFileList = bundle.getStringArrayList("fileList");
                pagerPosition = bundle.getInt("localpageindex");
                comicName = bundle.getString("partnum");
            } else if(TextUtils.equals(readMode2, "compresspages")) {
                List<SourceReadBean> pageurls = (List<SourceReadBean>)bundle.getSerializable("pageurls");
                comicName = bundle.getString("partnum");

                // pageList is not created in this method, so it must already be non-null when the
                // compresspages mode delivers pages.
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
                // An empty or missing showDanmu value becomes "0".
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
                pagerPosition = bundle.getInt("pagerPosition", 0);
                firstPartId = intent.getStringExtra("fristPartId");

                //精品大图漫画信息
                bigBook = bundle.getParcelable("bigBookBean");
                if(bigBook != null) {
                    authorName2 = bigBook.bigbook_author;
                    subjectName = bigBook.subject_name;
                }

                partTitle = partName;

                cookieValue = bundle.getString("detail");
                // The "bookinfo" bundle is read only when a detail value is present.
                if(!TextUtils.isEmpty(cookieValue)){
                    bookInfoBundle = intent.getBundleExtra("bookinfo");
                }

                needsRefresh = getIntent().getBooleanExtra("ifShowTurnPage", false);

                //是否强制开启弹幕
                forceDanmu = getIntent().getBooleanExtra("isOpenDanMu", false);

                selectedPart = (PartInfoBean) intent.getParcelableExtra("partinfobean");

                currentChapterIndex = intent.getIntExtra("readImageQuality", 0);

                chargeType = intent.getStringExtra("chargetype");

                // A quality level of 0 uses the default source config; any other level selects the
                // config for that level.
                sourceConfig = currentChapterIndex == 0 ? getSourceConfig():getSourceConfigByLevel(currentChapterIndex);

                //获取最新的用户信息
                requestUserProfile(ApiConstants.CURRENT_USER.uid);

                //获取点击量
                getClicksInfo();
            }
        }
    }

    //获取整本点击量
    public void getClicksInfo(){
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

    @SuppressLint("NewApi")
    private void initListView() {
        final ViewStub viewStub = (ViewStub) rootLayout.findViewById(R.id.viewStub);
        viewStub.inflate();
        footerView = View.inflate(this, R.layout.read_tiaoman_headview, null);
        headerView = View.inflate(this, R.layout.read_tiaoman_headview, null);
        ((TextView) headerView.findViewById(R.id.text)).setText(getString(R.string.read_lastpage));
        ((TextView) footerView.findViewById(R.id.text)).setText(getString(R.string.read_nextpage));
        portListView = (ReadPortListView) rootLayout.findViewById(R.id.listView);
        // Layer type follows the app setting, using hardware layers only when acceleration is
        // enabled.
        if (AppConfigManager.isHardwareAccelerationEnabled(getApplicationContext())) {
            portListView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            portListView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The header and footer rows shift the page indices by one. The swipe checks in onTouch
        // rely on this offset.
        portListView.addFooterView(footerView);
        portListView.setFooterDividersEnabled(false);
        portListView.addHeaderView(headerView);

        //图片上下滑动手势监听
        portListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Records the Y of the touch-down so that ACTION_UP can compare against
                        // it. If no ACTION_DOWN arrives first, the comparison uses whatever value
                        // was stored by the previous gesture.
                        touchDownY = event.getY();
                        break;

                    case MotionEvent.ACTION_UP:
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
                // Returning false leaves the event unconsumed, so the ListView still scrolls and
                // flings normally after this listener has measured the gesture.
                return false;
            }
        });
    }

    Timer timer;

    /**
     * The DANMU_* constants are reused here as turn directions: DANMU_ON reads the next chapter,
     * DANMU_ALT opens the last read, and DANMU_OFF switches to currentPart. DANMU_OFF does nothing
     * when currentPart is null.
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

    float touchDownY, scrollDistance;
}
