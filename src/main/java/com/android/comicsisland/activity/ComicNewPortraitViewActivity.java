/*
 * Runs a full-screen vertical comic reader. The launching intent's bundle names the book and
 * chapter, and the chapter list is read from the local file cache. Each chapter's pages are
 * fetched over the network, tagged with their chapter, and shown in a RecyclerView between a
 * loading view used as header and another used as footer. Reaching either edge of the list loads
 * the neighbouring chapter after network, login and purchase checks, or shows end hints at the
 * first and last chapters. Taps in the middle third of the screen toggle animated top and bottom
 * navigation bars, and the back key closes an open popup before leaving. onCreate must call
 * loadReadInfo before initViews because the adapter is built from the fields loadReadInfo fills,
 * and chapter choices made in the chapter list arrive here as EventBus events.
 */
package com.android.comicsisland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.ComicReadAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.ComicReadBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.listener.ContextDismissListener;
import com.android.comicsisland.listener.SeekBarChangeListener;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.ComicFileCache;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.PartListUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ScreenUtils2;
import com.android.comicsisland.utils.UserStateUtil;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.ItemClickCallback;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.ScrollEdgeListener;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The reader screen. It also handles clicks for the navigation bars and popups, and item clicks
 * that update the page counter.
 */
public class ComicNewPortraitViewActivity extends BaseActivity implements View.OnClickListener, ItemClickCallback {

    /**
     * 漫画信息
     */
    private BigBookBean bigBook;
    /**
     * bigBookId and bookId5 come from the "readinfo" bundle. bookId5 keys the cached chapter list
     * and is copied onto every chapter. chargeType is copied from bigBook only when a cached
     * chapter list exists.
     */
    private String bigBookId, bookId5, chargeType;

    /**
     * 漫画章节信息
     */
    private List<PartInfoBean> partList;
    /**
     * The chapter treated as being read. It starts as the intent's "partinfobean" extra and is
     * replaced when showPartPages first adds pages or jumps back to a stored position. Share,
     * download, feedback and the end page read it.
     */
    private PartInfoBean currentPart;
    /**
     * Holds one slot per chapter, indexed like the adapter's data list, where 0 means no stored
     * position. It stays null when no cached chapter list was found.
     */
    private int[] partScrollPos;    // 各章节的滚动位置

    /**
     * 一些关于屏幕的参数
     */
    private SourceConfigBean sourceConfig;
    /**
     * loadingViewHeight is the pixel height of the header loading view. After the first chapter
     * loads, the list is scrolled by this amount so the header starts just off screen.
     */
    private int screenWidth, screenHeight, loadingViewHeight;
    /**
     * The minimum vertical finger movement, in pixels, that the touch listener counts as a swipe
     * rather than a tap.
     */
    private int touchSlop;


    /**
     * Each of these stays null until its ViewStub is inflated. The null checks in showPartPages
     * and showNavBars are how the code knows whether inflation already happened.
     */
    private View topNav, bottomNav, bottomTipLay;  //对应 @id/comicRead_topNav, @id/comicRead_bottomNav, @id/comicRead_bottomTipLay
    private TextView powerInfoText, progressText, partNameText;   //对应 @id/comicRead_bottomLay_powerInfo, @id/comicRead_bottomLay_progress, @id/comicRead_bottomLay_partName;
    private SeekBar partSeekBar;  //对应 @id/comicRead_bottomNav_seekBarPart;

    private RecyclerView recyclerView; // 对应@id/support_recyclerview
    private ComicReadAdapter readAdapter;
    /**
     * Computed once in initViews from the adapter's chapter list. checkEndOfList uses it to decide
     * which end of that list is the final chapter.
     */
    private boolean descendingOrder;  //= true 倒序，=false 正序
    /**
     * While this is null, openPart opens no chapter. It sends the user to login or requests the
     * profile instead.
     */
    private UserAccountBean userAccount;

    /**
     * 很多弹窗的信息
     */
    private BroadcastReceiver batteryReceiver;
    /**
     * Each popup is created on first use and then reused, so its size and settings are fixed at
     * creation.
     */
    private PopupWindow readHelpPopup, lightSettingPopup, settingPopup;

    /**
     * The shared database instance, opened in loadReadInfo. openPart checks it before opening a
     * chapter.
     */
    public DatabaseOperator dataManager;

    /**
     * The steps run in a fixed order. Window flags come first, then layout, event registration,
     * data loading, views, and finally the first chapter request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; calling it later
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_comic_new_portrait_view);
        // Gives a black backdrop behind and between comic pages.
        getWindow().getDecorView().setBackgroundColor(0xff000000);
        // Registration lets onEventMainThread receive chapter selections. onDestroy undoes it, and
        // without that the bus would keep a reference to this finished activity.
        EventBus.getDefault().register(this);

        loadReadInfo();
        initViews();
        openIntentPart();
    }


    /**
     * Fills the book, chapter-list, screen and database fields from the intent bundle and the file
     * cache. bigBook comes from the parcelable extra and falls back to the cache keyed by
     * bigBookId.
     */
    public void loadReadInfo() {
        Bundle intentData = getIntent().getBundleExtra("readinfo");
        bigBookId = intentData.getString("bigbookid");
        bookId5 = intentData.getString("bookid");
        bigBook = intentData.getParcelable("bigBookBean");
        if(bigBook==null){
            bigBook = ComicFileCache.readBigBook(getApplicationContext(),bigBookId);
        }
        // The chapter list is read from the cache by bookId5. When nothing is cached, partList and
        // partScrollPos stay null, but the screen and database setup below still runs.
        BookPartBean booPartBean = ComicFileCache.readPartBean(getApplicationContext(),bookId5);
        if (booPartBean != null) {
            chargeType = bigBook.chargetype;
            partList = booPartBean.bookPartList;
            // Returning here skips sourceConfig, screen size, touchSlop and dataManager. With an
            // empty cached list, those stay at their defaults for the rest of the activity.
            if(partList == null){
                return;
            }
            // Sized to partList so that a chapter's list index also indexes its saved scroll
            // position.
            partScrollPos = new int[partList.size()];

            // Stamps each chapter with the bundle's book id, so a chapter object carries its book
            // wherever it is passed.
            for (PartInfoBean part : partList){
                part.bookId = bookId5;
            }
        }
        //获取相关布局参数
        sourceConfig = getSourceConfig();
        // screenWidth sizes adapter items and popup widths. screenHeight defines the tap zones and
        // popup placement.
        screenWidth = ScreenUtils2.getScreenWidth(getApplicationContext());
        screenHeight = ScreenUtils2.getScreenHeight(getApplicationContext());
        touchSlop = ViewConfiguration.get(getApplicationContext()).getScaledTouchSlop();

        dataManager = DatabaseOperator.getInstance(getApplicationContext());
        dataManager.open();
    }

    /**
     * Builds the adapter with separate header and footer loading views, then attaches touch and
     * edge-scroll listeners. It reads screenWidth, sourceConfig and partList, so loadReadInfo must
     * have run first.
     */
    public void initViews(){
        loadingViewHeight = getResources().getDimensionPixelSize(R.dimen.comicread_loadingViewHeight);
        // The layout is inflated twice because one View instance can have only one parent and
        // cannot serve as both header and footer.
        View loadingView1 = getLayoutInflater().inflate(R.layout.layout_comicread_list_loading, null);
        View loadingView2 = getLayoutInflater().inflate(R.layout.layout_comicread_list_loading, null);

        recyclerView = (RecyclerView)findViewById(R.id.support_recyclerview);
        readAdapter = new ComicReadAdapter(R.layout.layout_comicread_list_item, screenWidth);
        readAdapter.addHeaderView(loadingView1);
        readAdapter.addFooterView(loadingView2);

        // The header is hidden until the first chapter's pages arrive, when showPartPages makes it
        // visible.
        readAdapter.getHeaderView().setVisibility(View.INVISIBLE);
        readAdapter.setSourceConfig(sourceConfig);
        readAdapter.setParts(partList);
        readAdapter.setItemClickListener(this);

        recyclerView.setAdapter(readAdapter);
        // The touch listener toggles the navigation bars on taps. The edge listener loads
        // neighbouring chapters.
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener(scrollEdgeListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Read from the adapter's list, which was just set from partList.
        descendingOrder = PartListUtils.isDescending(readAdapter.getDataList());
    }

    /**
     * Opens the chapter passed as the "partinfobean" extra. Nothing is requested if bigBook or
     * that extra is missing, or if the chapter's id is not in partList (index -1).
     */
    public void openIntentPart(){
        if(bigBook == null){
            return;
        }

        currentPart = getIntent().getParcelableExtra("partinfobean");
        if(currentPart == null){
            return;
        }

        // The chapter's index in partList is passed along so every page of it can be tagged with
        // that index.
        final int partNum = PartListUtils.findPartIndex(partList, currentPart.getPart_id());
        if(partNum != -1){
            requestPartPages(bigBook, currentPart, partNum, "0");
        }
    }

    /**
     * Requests one chapter's pages for the current user, using the book's ids, buy type and the
     * chapter's month type. The callbacks run showPartPages with the same index.
     */
    public void requestPartPages(final BigBookBean bigBook, final PartInfoBean bookPart, final int partIndex, String tmp) {
        RequestApi.requestChapterContent(getApplicationContext(), ApiUrls.CURRENT_USER.uid
                , bigBook.bigbook_id, bigBook.source.book_id, bookPart.getPart_id(), bigBook.buytype, bookPart.monthtype, "", new ResponseCallback() {
            @Override
            public void onResponseSuc(String info) {
                showPartPages(info, partIndex);

                // Both success and failure reset the edge listener, so a finished request lets the
                // next edge event through.
                scrollEdgeListener.reset();
            }

            @Override
            public void onResponseFail(Throwable t, String strMsg) {
                scrollEdgeListener.reset();
            }
        });
    }

    /**
     * Turns a chapter-content response into pages in the list. Any response whose "code" is not
     * "200" is dropped without a message. A missing or empty page list shows a connection error
     * toast.
     */
    public void showPartPages(String info, int partIndexForList){
        String code = CommonUtils.getJsonValue(info, "code");
        if(!"200".equals(code)){
            return;
        }

        String infoStr = CommonUtils.getJsonValue(info, "info");
        ComicReadBean rb = JsonUtils.fromJson(infoStr, ComicReadBean.class);

        // 如果不为空就添加图片
        if (null == rb || null == rb.pages || rb.pages.size() == 0) {
            showMessage(getString(R.string.connect_error));
            return;
        }

        // The bottom info bar is inflated on the first usable response, which also starts battery
        // updates.
        if(bottomTipLay == null){
            initBottomInfo();
        }

        // partIndexForList must be a valid index into the adapter's chapter list, which is the
        // same list as partList.
        PartInfoBean partInfo = readAdapter.getDataList().get(partIndexForList);
        final int oldAdapterSize = readAdapter.getPageCount();
        final boolean hasHeader = (readAdapter.getHeaderView() != null);
        // Every page is tagged with its chapter index and its 0-based position in the chapter. For
        // example, a 20-page chapter at list index 3 gives pages (3,0) through (3,19). onItemClick
        // and turnToPart read these tags back.
        for (int i = 0; i < rb.pages.size(); i++) {
            rb.pages.get(i).partIndexForList = partIndexForList;
            rb.pages.get(i).index = i;
        }

        // An empty adapter means this is the first chapter shown. It becomes current with stored
        // position 0.
        if(oldAdapterSize == 0){
            currentPart = partInfo;
            partScrollPos[partIndexForList] = 0;
            readAdapter.addPages(rb.pages);
            // The list is scrolled by the header's height so the first page sits at the top and
            // the loading header waits just above it.
            recyclerView.scrollBy(0, hasHeader ? loadingViewHeight : 0);
            readAdapter.getHeaderView().setVisibility(View.VISIBLE);
        }
        else {
            // When this chapter has a stored nonzero position, the list jumps back to it and the
            // chapter becomes current.
            int hasReadPos = partScrollPos[partIndexForList];
            if(hasReadPos != 0){
                currentPart = partInfo;
                recyclerView.scrollToPosition(hasReadPos);
            }
            else {

                for(int i=0; i<partScrollPos.length; i++){

                }
            }
        }
    }

    /**
     * Updates the bottom bar from the clicked page's tags. For example, page index 4 of a 22-page
     * chapter shows "5/22" plus the chapter name. The texts are null until initBottomInfo runs,
     * hence the checks.
     */
    @Override
    public void onItemClick(RecyclerItemListeners vh, int position) {
        int pageIndex = readAdapter.getItem(position).index;
        int partIndex = readAdapter.getItem(position).partIndexForList;
        PartInfoBean partInfo = readAdapter.getPartAt(partIndex);
        if(partInfo != null) {
            if(progressText != null){
                progressText.setText((pageIndex+1)+"/"+partInfo.getTotalpage());
            }
            if(partNameText != null){
                partNameText.setText(partInfo.getName());
            }
        }
    }



    /**
     * 到达边界的时候，开始请求相邻章节
     */
    ScrollEdgeListener scrollEdgeListener = new ScrollEdgeListener() {

        // The top edge loads the previous chapter and the bottom edge loads the next one.
        @Override
        public void onReachStart() {
            turnToPart(true);
        }

        @Override
        public void onReachEnd() {
            turnToPart(false);
        }

    };
    /**
     * Finds the chapter of the first item (top edge) or the last item (bottom edge). It then asks
     * PartListUtils for the adjacent chapter by part number, passing !toPrevious as the direction.
     * If no neighbour is found, the edge is checked as the end of the book.
     */
    public void turnToPart(boolean toPrevious){
        // 当没有数据时，也不会触发API
        if(readAdapter == null || readAdapter.getPageCount() == 0){
            scrollEdgeListener.reset();
            return;
        }

        int viewPosition = toPrevious ? 0 : (readAdapter.getPageCount()-1);
        int partNum = readAdapter.getItem(viewPosition).partIndexForList;
        PartInfoBean partInfo = readAdapter.getPartAt(partNum);
        if(partInfo == null){
            scrollEdgeListener.reset();
            return;
        }

        int openPos = PartListUtils.getAdjacentIndex(readAdapter.getDataList(), partInfo.getPartnumber(), !toPrevious);
        // -1 means no neighbour. The upper-bound check keeps the index inside the chapter list.
        if(openPos != -1 && openPos < readAdapter.getDataList().size()){
            PartInfoBean toOpenPart = readAdapter.getDataList().get(openPos);
            openPart(toOpenPart, openPos);
        }
        else{
            scrollEdgeListener.reset();
            // partNum is the edge item's chapter index, which checkEndOfList compares with the
            // list's ends.
            checkEndOfList(partNum);
        }
    }

    /**
     * Gates opening a chapter. It stops when isBookInDb matches the chapter. A missing network
     * shows a toast. A missing account either starts login (request code 5) when there is no uid,
     * or requests the profile. In the unlock-required case, paid chapters that are not bought open
     * the buy dialog, and everything else loads directly.
     */
    public void openPart(PartInfoBean part, int partNum){
        if(part == null){
            return;
        }
        if(isBookInDb(bookId, part.getPart_id(), dataManager)){
            return;
        }

        // 用于检查是否可读,业务判断
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        } else if (userAccount == null) {
            if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                startActivityForResult(new Intent(this, LoginActivity.class), 5);
            } else {
                Toast.makeText(this, R.string.waitloaingUserinfo, Toast.LENGTH_SHORT).show();
                requestUserProfile(ApiUrls.CURRENT_USER.uid);
            }
        } else if (UserStateUtil.isUnlockRequired(this, bigBookId)) {
            // A chapter counts as paid when it has a current price and islimited is not "1". A
            // monthly chapter (monthtype "1") needs purchase when buy is empty or "0". For other
            // chapters, only a non-monthly user (ismonthly "0") with buy "0" is asked to buy. For
            // example, monthtype "0" with ismonthly "1" opens directly.
            if (!TextUtils.isEmpty(part.currentprice) && !TextUtils.equals(part.islimited, "1")) { // 章节非免费
                if (TextUtils.equals(part.monthtype, "1")) {
                    if (TextUtils.isEmpty(part.buy) || TextUtils.equals(part.buy, "0")) {
                        showBuyDialog(part);
                        return;
                    }
                } else if (TextUtils.equals(userAccount.ismonthly, "0") && TextUtils.equals(part.buy, "0")) {
                    // 非包月用户该章节未买，则本地直接弹购买对话框
                    showBuyDialog(part);
                    return;
                }
            }

            openPartDirect(part, partNum);
        }

    }

    /**
     * Loads the chapter with none of openPart's checks.
     */
    public void openPartDirect(PartInfoBean part, int partNum){
        requestPartPages(bigBook, part, partNum, "0");
    }

    /**
     * Decides which end of the chapter list was reached. In a descending list, index 0 is the
     * final chapter, so it shows the footer hint and opens the end page, while the last index
     * shows the header tip. In an ascending list of 10, partNum 9 opens the end page and partNum 0
     * shows the header tip.
     */
    public void checkEndOfList(int partNum){
        // 看倒排序还是正排序
        if(descendingOrder){
            if(partNum == 0){
                showFooterEndHint();
                openEndPage();
            }
            else if(partNum == readAdapter.getDataList().size()-1){
                showReadHelpTip();
            }
        }
        else{
            if(partNum == 0){
                showReadHelpTip();
            }
            else if(partNum == readAdapter.getDataList().size()-1){
                showFooterEndHint();
                openEndPage();
            }
        }
    }

    SeekBarChangeListener seekBarListener = new SeekBarChangeListener(){

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };

    /**
     * Inflates the bottom info stub. A ViewStub can be inflated only once, so showPartPages calls
     * this only while bottomTipLay is null. The battery receiver is registered after powerInfoText
     * is found, because the sticky battery broadcast arrives right away.
     */
    public void initBottomInfo(){
        ViewStub bottomStub = (ViewStub)findViewById(R.id.viewStub_comicRead_bottomLay);
        bottomStub.inflate();

        bottomTipLay = findViewById(R.id.comicRead_bottomTipLay);
        powerInfoText = (TextView)findViewById(R.id.comicRead_bottomLay_powerInfo); //电量提示
        progressText = (TextView)findViewById(R.id.comicRead_bottomLay_progress);  //第n/m页
        partNameText = (TextView) findViewById(R.id.comicRead_bottomLay_partName); //第几话
        registerBatteryReceiver();

    }

    /**
     * Each bar's stub is inflated and its click listeners wired only on first show. Both bars then
     * slide in over 300 ms. fillAfter keeps them at their end position.
     */
    public void showNavBars(){
        if(topNav == null) {
            ViewStub topStub = (ViewStub)findViewById(R.id.viewStub_comicRead_topNav);
            topStub.inflate();

            topNav = findViewById(R.id.comicRead_topNav);
            topNav.findViewById(R.id.comicRead_topNav_Back).setOnClickListener(this);
            topNav.findViewById(R.id.comicRead_topNav_share).setOnClickListener(this);
            topNav.findViewById(R.id.comicRead_topNav_feedBack).setOnClickListener(this);
            topNav.findViewById(R.id.comicRead_topNav_readHelp).setOnClickListener(this);
        }

        if(bottomNav == null){
            ViewStub bottomStub = (ViewStub)findViewById(R.id.viewStub_comicRead_bottomNav);
            bottomStub.inflate();

            bottomNav = findViewById(R.id.comicRead_bottomNav);
            partSeekBar = (SeekBar)bottomNav.findViewById(R.id.comicRead_bottomNav_seekBarPart);
            partSeekBar.setOnSeekBarChangeListener(seekBarListener);
            bottomNav.findViewById(R.id.comicRead_bottomNav_lastPart).setOnClickListener(this);
            bottomNav.findViewById(R.id.comicRead_bottomNav_nextPart).setOnClickListener(this);
            bottomNav.findViewById(R.id.comicRead_bottomNavTab_index).setOnClickListener(this);
            bottomNav.findViewById(R.id.comicRead_bottomNavTab_download).setOnClickListener(this);
            bottomNav.findViewById(R.id.comicRead_bottomNavTab_light).setOnClickListener(this);
            bottomNav.findViewById(R.id.comicRead_bottomNavTab_screen).setOnClickListener(this);
            bottomNav.findViewById(R.id.comicRead_bottomNavTab_setting).setOnClickListener(this);

        }

        topNav.setVisibility(View.VISIBLE);
        bottomNav.setVisibility(View.VISIBLE);

        TranslateAnimation topAnim = (TranslateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_show_topnav);
        topAnim.setDuration(300);
        topAnim.setFillAfter(true);
        topNav.startAnimation(topAnim);

        AnimationSet bottomAnim = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_bottom_to_top);
        bottomAnim.setDuration(300);
        bottomAnim.setFillAfter(true);
        bottomNav.startAnimation(bottomAnim);
    }

    /**
     * Each bar becomes GONE only when its slide-out animation ends, so isNavVisible still reports
     * true during the 300 ms hide. The touch listener checks isNavAnimating first so a tap
     * mid-animation does not toggle again.
     */
    public void hideNavBars(){
        if(topNav != null){
            TranslateAnimation topAnim = (TranslateAnimation) AnimationUtils.loadAnimation(this, R.anim.translate_hide_topnav);
            topAnim.setDuration(300);
            topAnim.setFillAfter(true);
            topAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topNav.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            topNav.startAnimation(topAnim);
        }
        if(bottomNav != null){
            AnimationSet bottomAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.translate_top_to_bottom);
            bottomAnim.setDuration(300);
            bottomAnim.setFillAfter(true);
            bottomAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomNav.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomNav.startAnimation(bottomAnim);
        }
    }

    /**
     * True while either bar's current animation has started and not ended. False when a bar was
     * never inflated or has no animation attached.
     */
    public boolean isNavAnimating(){
        if(topNav != null && bottomNav != null && topNav.getAnimation() != null && bottomNav.getAnimation() != null){
            Animation topAnim = topNav.getAnimation();
            Animation bottomAnim = bottomNav.getAnimation();
            return ((topAnim.hasStarted() && !topAnim.hasEnded()) ||
                    (bottomAnim.hasStarted() && !bottomAnim.hasEnded()));
        }
        else {
            return false;
        }
    }

    /**
     * Requires both bars to be inflated and VISIBLE. Before the first show, this is false.
     */
    public boolean isNavVisible(){
        return (topNav != null && bottomNav != null && topNav.getVisibility() == View.VISIBLE && bottomNav.getVisibility() == View.VISIBLE);
    }


    /**
     * Routes clicks from the navigation bars and the setting popup, all of which register this
     * activity as their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.comicRead_topNav_Back:
                goBack();
                break;
            case R.id.comicRead_topNav_share:
                shareBook();
                break;
            case R.id.comicRead_topNav_feedBack:
                openFeedBack();
                break;
            case R.id.comicRead_topNav_readHelp:
                showReadHelp();
                break;
            case R.id.comicRead_bottomNavTab_index:
                openChapterList();
                break;
            case R.id.comicRead_bottomNavTab_download:
                openDownload();
                break;
            case R.id.comicRead_bottomNavTab_light:
                showLightSetting();
                break;
            case R.id.comicRead_bottomNavTab_screen:
                toggleScreenMode();
                break;
            case R.id.comicRead_bottomNavTab_setting:
                showSettingPopup();
                break;
            case R.id.comicRead_moreSetting:    // showSettingPopup
                openMoreSetting();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the share title and link from a JSON file stored under the "DownloadPath" preference.
     * Its "bookshare" object gives a title template, a base URL and an optional list of query
     * parameter names.
     */
    public void shareBook(){

        hideNavBars();
        //获取分享内容文字path
        String jsonPath = PrefsUtils.getStringPref(this, "DownloadPath", "path", "")+ "/change/comicShareCP.txt";
        String json = CommonUtils.getJsonValue(CommonUtils.readFile(jsonPath), "bookshare");
        String sharetitle = CommonUtils.getJsonValue(json, "sharetitle");    //title
        String shareurl_old = CommonUtils.getJsonValue(json, "shareurl");  //url
        String desc = bigBook.bigbook_brief;//description

        String shareUrl = shareurl_old;
        String parameterValue = CommonUtils.getJsonValue(json, "parameters");//parameters
        // With a parameter list, only the listed names are appended, each followed by "&". For
        // example, ["bigbookid","bookid"] gives base?bigbookid=X&bookid=Y once the trailing "&" is
        // removed. Without a list, the book id is appended straight to the URL.
        if (!TextUtils.isEmpty(parameterValue)) {
            List<String> list =  JsonUtils2.fromJson(parameterValue, new TypeToken<List<String>>() {}.getType());
            if (list != null && list.size() > 0) {
                StringBuffer sb = new StringBuffer();
                if (list.contains("bigbookid")) {
                    sb.append("bigbookid").append("=").append(bigBookId).append("&");
                }
                if (list.contains("bookid")) {
                    sb.append("bookid").append("=").append(bookId5).append("&");
                }
                if (list.contains("partid")) {
                    // When the current chapter has a month type or a price, the shared partid
                    // becomes an end chapter of partList instead: the last element when
                    // descending, otherwise the first.
                    boolean isInvertedOrder = PartListUtils.isDescending(partList);
                    String endPartId =  partList.get(isInvertedOrder ? partList.size() - 1 : 0).getPart_id();
                    boolean isLast = (!TextUtils.isEmpty(currentPart.monthtype) || !TextUtils.isEmpty(currentPart.currentprice)) ? true : false;
                    sb.append("partid").append("=").append(isLast ? endPartId : currentPart.getPart_id()).append("&");
                }
                shareUrl += "?" + sb.deleteCharAt(sb.length() - 1).toString();
            } else {
                shareUrl += "" + bigBookId;
            }
        } else {
            shareUrl += "" + bigBookId;
        }

        // Used as the title when the JSON gives none; it fills the book name into a string
        // resource.
        String jsonTitleName = String.format(getResources().getString(R.string.sharecomicsbookChart_title), bigBook.bigbook_name);

        if (!TextUtils.isEmpty(sharetitle)) {
            sharetitle = fillBookName(sharetitle, bigBook.bigbook_name);
        } else {
            sharetitle = jsonTitleName;
        }

        //url拼接完成
        ShareHelper.share(this, 1, sharetitle, bigBook.coverurl, shareUrl, desc);
    }

    /**
     * Returns null for an empty template and the template unchanged when there is no book name.
     */
    public String fillBookName(String strJson,String rule) {
        String strRule = null;
        if (TextUtils.isEmpty(strJson)) {
        } else {
            if (TextUtils.isEmpty(rule)) {
                strRule = strJson;
            } else {
                strRule = strJson.replace("", "" + rule + "");
            }
        }
        return strRule;
    }

    /**
     * Passes the book and current chapter to the end page. finish() makes back from there skip
     * this reader.
     */
    public void openEndPage(){
        Intent intent = new Intent(this, EndPageActivity.class);
        intent.putExtra("DATA", bigBookId);
        intent.putExtra("partId", currentPart.getPart_id());
        intent.putExtra("bigBookBean", bigBook);
        startActivity(intent);
        finish();

    }

    /**
     * 底部加载视图显示提示
     */
    public void showFooterEndHint(){
        // Replaces the footer's loading text with the no-more-chapters message, shown at the final
        // chapter.
        if(readAdapter != null && readAdapter.getFooterView() != null) {
            TextView textView = (TextView) readAdapter.getFooterView().findViewById(R.id.comicRead_listLoadText);
            textView.setText(getString(R.string.notFindLastPart));
        }
    }

    public void showReadHelpTip() {
        // Shows the same message in the header loading view at the other end of the list.
        if(readAdapter != null && readAdapter.getHeaderView() != null){
            TextView textView = (TextView)readAdapter.getHeaderView().findViewById(R.id.comicRead_listLoadText);
            textView.setText(getString(R.string.notFindLastPart));
        }
    }

    /**
     * Packs the book, the chapter's price fields and the account balances for the purchase screen.
     * It reads userAccount, which openPart has already checked for null. Request code 2 identifies
     * the result.
     */
    public void showBuyDialog(PartInfoBean part) {
        VipPartReadBean vipPartRead = new VipPartReadBean(
                bigBook.booklevel,
                ApiUrls.PART_INFO_LIST,
                part.getName(),
                null,
                part.currentprice,
                userAccount.usingdeposit,
                userAccount.usingpresent,
                bookId,
                part.getPart_id(),
                bigBook.buytype,
                part.monthtype,
                part.sourceprice,
                false, null,
                bigBookId,
                bigBook.bigbook_name);
        vipPartRead.chargetype = chargeType;

        BuyPartDialogActivity.start2(this, vipPartRead, 2);
    }

    /**
     * Shows a full-screen help image that closes on a tap anywhere.
     */
    public void showReadHelp(){
        hideNavBars();
        //定义一个imageview素材hook到popup上
        if(readHelpPopup == null) {
            ImageView helpIV = new ImageView(this);
            helpIV.setImageResource(R.drawable.listview);
            readHelpPopup = new PopupWindow(helpIV, screenWidth, screenHeight);
            readHelpPopup.setBackgroundDrawable(null);
            readHelpPopup.setTouchable(true);
            readHelpPopup.setOutsideTouchable(true);
        }

        // The dismiss listener is set again before each show. When the popup is already open,
        // nothing happens.
        if(readHelpPopup.isShowing() == false) {
            //点击任意地方关闭
            readHelpPopup.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    readHelpPopup.dismiss();
                }
            });
            readHelpPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Shows the brightness popup at screen width and a fixed pixel height. Its button and seek bar
     * listeners are bound again each time it opens.
     */
    public void showLightSetting(){
        hideNavBars();

        if(lightSettingPopup == null) {
            int seeHeight = getResources().getDimensionPixelSize(R.dimen.comicread_lightSettingwindowHeight);
            View lightSettingLay = getLayoutInflater().inflate(R.layout.layout_comicread_lightsetting, null);
            lightSettingPopup = new PopupWindow(lightSettingLay, screenWidth, seeHeight);
            lightSettingPopup.setBackgroundDrawable(null);
            lightSettingPopup.setTouchable(true);
            lightSettingPopup.setOutsideTouchable(true);
            lightSettingPopup.setAnimationStyle(R.style.bottomReverseTopAnimation);
        }

        if(lightSettingPopup.isShowing() == false) {
            View contentView = lightSettingPopup.getContentView();//返回一个view，用于添加多个

            contentView.findViewById(R.id.comicRead_systemLight).setOnClickListener(this);
            contentView.findViewById(R.id.comicRead_nightLight).setOnClickListener(this);

            SeekBar lightSeekBar = (SeekBar)contentView.findViewById(R.id.comicRead_lightSeekBar);
            lightSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }
            });

            lightSettingPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, screenHeight - lightSettingPopup.getHeight());
        }
    }

    /**
     * Shows the reading settings popup. Its buttons route to onClick, and the more-settings button
     * leads to openMoreSetting.
     */
    public void showSettingPopup(){
        hideNavBars();

        if(settingPopup == null) {
            int settingHeight = getResources().getDimensionPixelSize(R.dimen.comicread_settingwindowHeight);
            View settingLay = getLayoutInflater().inflate(R.layout.layout_comicread_setting, null);
            settingPopup = new PopupWindow(settingLay, screenWidth, settingHeight);
            settingPopup.setBackgroundDrawable(null);
            settingPopup.setTouchable(true);
            settingPopup.setOutsideTouchable(true);
            settingPopup.setAnimationStyle(R.style.bottomReverseTopAnimation);
        }

        if(settingPopup.isShowing() == false) {
            View contentView = settingPopup.getContentView();//返回一个view，用于添加多个
            contentView.findViewById(R.id.comicRead_moreSetting).setOnClickListener(this);
            contentView.findViewById(R.id.comicRead_listSlideMode).setOnClickListener(this);
            contentView.findViewById(R.id.comicRead_pageRightSlideMode).setOnClickListener(this);
            contentView.findViewById(R.id.comicRead_pageLeftSlideMode).setOnClickListener(this);
            contentView.findViewById(R.id.comicRead_highImgSource).setOnClickListener(this);
            contentView.findViewById(R.id.comicRead_standardImgSource).setOnClickListener(this);
            contentView.findViewById(R.id.comicRead_lowImgSource).setOnClickListener(this);

            settingPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, screenHeight - settingPopup.getHeight());
        }
    }

    /**
     * Opens the chapter list in portrait with request code 1. A chosen chapter posted as an
     * EventMessage from that class with type 1 is handled in onEventMainThread.
     */
    public void openChapterList(){
        hideNavBars();

        Intent intent = new Intent(this, ComicChapterListActivity.class);
        intent.putExtra("TAG", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intent.putExtra("bigBookId", bigBookId);
        intent.putExtra("DATA", bigBook);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
    }

    /**
     * Opens the download screen only when the network is up. A null book or chapter is passed as a
     * null extra rather than causing a crash here.
     */
    public void openDownload(){
        if (!CommonUtils.isNetworkAvailable(getApplicationContext())){
            Toast.makeText(this, R.string.detail_net_error,Toast.LENGTH_SHORT).show();
        }
        else{
            Intent intent = new Intent(this, DownloadComicActivity.class);
            intent.putExtra("bigBookBean", bigBook);
            intent.putExtra("chargetype", (bigBook == null ? null : bigBook.chargetype));
            intent.putExtra("partid", (currentPart == null ? null : currentPart.getPart_id()));
            intent.putExtra("bigbook_id", bigBookId);
            startActivityForResult(intent, 1);
            overridePendingTransition(R.anim.alpha_translate_right_to_left, R.anim.alpha_scale_to_smart);
        }
    }

    /**
     * Sends feedback context. An empty chapter name is sent when no chapter is current.
     */
    public void openFeedBack(){
        hideNavBars();
        Intent intent = new Intent(this, FeedBackActivity.class);
        intent.putExtra("from", "read");
        intent.putExtra("bookid", bookId);
        intent.putExtra("bookname", bigBook.bigbook_name);
        intent.putExtra("partnum", (currentPart == null ? "" : currentPart.getName()));
        startActivity(intent);
    }

    /**
     * The settings activity starts from the popup's dismiss listener, so it opens only after the
     * popup is gone. Because it starts from the application context, FLAG_ACTIVITY_NEW_TASK is
     * required. dismissPopups clears this listener so closing the popup with back does not launch
     * it.
     */
    public void openMoreSetting(){
        //在已经显示的情况下才需要dismiss
        //在onDismiss的时候就不显示了，所以用监听处理
        if (settingPopup!=null && settingPopup.isShowing()) {
            settingPopup.setOnDismissListener(new ContextDismissListener(getApplicationContext()) {
                @Override
                public void onDismiss(Context context) {
                    Intent intent = new Intent(context, ReadMoreSettingActivity.class);
                    intent.putExtra("bigbookid", bigBookId);
                    intent.putExtra("bigBookName", bigBook.bigbook_name);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            settingPopup.dismiss();
        }
    }

    public void toggleScreenMode(){

    }

    public void goBack(){
        finish();
    }

    /**
     * Closes at most one popup, checking help, then brightness, then settings, and reports whether
     * it closed one. The touch listener and back key both rely on the return value.
     */
    public boolean dismissPopups(){
        if(readHelpPopup!=null && readHelpPopup.isShowing()){
            readHelpPopup.dismiss();
        }
        else if(lightSettingPopup!=null && lightSettingPopup.isShowing()){
            lightSettingPopup.dismiss();
        }
        else if(settingPopup!=null && settingPopup.isShowing()){
            // Clears any listener left by openMoreSetting, so this dismissal does not open the
            // settings activity.
            settingPopup.setOnDismissListener(null);
            settingPopup.dismiss();
        }
        else{
            return false;
        }
        return true;
    }

    /**
     * Back first closes an open popup and consumes the key. Only with no popup open does it fall
     * through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dismissPopups()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registered once, when the bottom bar first appears. It shows the charge as level*100/scale
     * using integer division. For example, level 45 on scale 50 shows 90%.
     */
    public void registerBatteryReceiver(){
        if(batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                        if (powerInfoText != null) {
                            Log.i(ComicNewPortraitViewActivity.class.getSimpleName(),"level="+level);
                            powerInfoText.setText(context.getString(R.string.read_battery)+ level * 100 / scale + "%");
                        }
                    }
                }
            };
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }
    /**
     * Exceptions while unregistering are ignored so onDestroy goes on to unregister from EventBus.
     */
    public void unregisterBatteryReceiver() {

        try {
            if (batteryReceiver != null) {
                unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unregisters the battery receiver and the event bus before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        unregisterBatteryReceiver();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Tells taps from swipes on the list. Only a tap in the middle third of the screen closes a
     * popup or toggles the bars. For example, with screenHeight 1920, tap positions 640 to 1279
     * count. The listener returns false in every case except closing a popup, so the list still
     * scrolls and receives item clicks.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        // downY is kept from ACTION_DOWN to compare with the matching ACTION_UP.
        private float downY, upY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;

                case MotionEvent.ACTION_UP:
                    upY = event.getY();
                    // Movement of at least touchSlop is a swipe and is left to the list.
                    if (Math.abs(upY - downY) >= touchSlop) {   //滑动事件
                        return false;
                    }

                    if (upY < screenHeight/3 || upY >= screenHeight * 2/3) {
                        return false;
                    }

                    // A tap that closes a popup is consumed and does not also toggle the bars.
                    if (dismissPopups()) {
                        return true;
                    }

                    // Ignoring taps during a slide avoids starting a second animation on a bar
                    // already moving.
                    if (isNavAnimating()) { // is animating
                        break;
                    }

                    if (!isNavVisible()) {  //导航栏
                        showNavBars();
                        break;
                    }

                    hideNavBars();
                    break;
            }
            return false;
        }
    };

    /**
     * EventBus 2 calls onEventMainThread methods on the main thread, so the views can be changed
     * here. Only events from the chapter list class with type 1 are handled. Their data is a
     * PartInfoBean in JSON, and it opens through openPart's checks when its id is found in
     * partList.
     */
    public void onEventMainThread(EventMessage event) {
        if (ComicChapterListActivity.class.getSimpleName().equals(event.className) && 1 == event.eventType) {
            PartInfoBean partInfo = JsonUtils2.fromJson(event.data, PartInfoBean.class);
            if(partInfo != null){
                int partNum = PartListUtils.findPartIndex(partList, partInfo.getPart_id());
                if(partNum != -1){
                    openPart(partInfo, partNum);
                }
            }
        }
    }
}
