/*
 * Shows one comic's detail page: a collapsing header with cover, subject and read count, plus a
 * tabbed pager holding an overview fragment and a chapter-directory fragment. The book id comes
 * from a deep link, a push extra or the launching intent, and requestDetail loads it. A cached
 * copy is replayed first, then the network answer replaces it. parseDetailResponse builds the
 * header and hands the parsed BigBookBean to both fragments. Shelf, read, download, share,
 * discussion and H5-game actions work on that shared book, its SourceBean and the directory
 * fragment's part list. Collection state is kept in sync with the local DB on every resume and
 * through EventBus messages.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.pay.OrderVipActivity;
import com.android.comicsisland.adapter.BigBookPagerAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookPartBean;
import com.android.comicsisland.bean.H5DetailBean;
import com.android.comicsisland.bean.HistoryBean;
import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.VipConfigBean;
import com.android.comicsisland.bean.VipPartReadBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.common.ActivityTracker;
import com.android.comicsisland.db.CollectionDao;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.db.HistoryDao;
import com.android.comicsisland.download.DownloadHelper;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.fragment.BaseQueryFragment2;
import com.android.comicsisland.fragment.BookOverviewFragment;
import com.android.comicsisland.fragment.BookPartFragment;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.listener.PromoClickListener;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppConfigManager;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.android.comicsisland.utils.ComicFileCache;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.FastBlur;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.PartListUtils;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.DrawableCenterTextView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 漫画书详情页面
 */
public class BookDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener,TabLayout.OnTabSelectedListener, View.OnClickListener{

    /**
     * Flag strings passed to uploadCollectStatus: the first when the book is added to the shelf,
     * the second when it is removed.
     */
    public static final String VALUE_COLLECTED = "1";
    public static final String VALUE_UNCOLLECTED = "0";

    public DatabaseOperator dbHelper2;
    /**
     * Set only by parseIntent, before requestDetail runs; it keys the file cache, the collection
     * and history tables and the per-book preferences.
     */
    public String bookId2;// 当前漫画的id（记录观察的是哪本书）
	private String lastTitle;
	private String funType;
	private String keyWord;
	private String eventId;
    private String posId;
	
    /**
     * Cached copy written by refreshCollectionState; startDownload reads this field rather than
     * querying the history table again.
     */
    public HistoryBean history;// 当前书籍的最后阅读历史
    /**
     * Reloaded from the collection table in onResume, flipped by toggleCollection and set true by
     * the bookrack-added event.
     */
    public boolean collected = false;// 当前漫画是否已经被收藏
    /**
     * Stays null until the first successful detail parse, so click handlers and startRead return
     * early or skip work while it is null.
     */
    public BigBookBean book;// 当前漫画的详细信息
    public H5DetailBean h5Detail;
    public UserAccountBean userAccount;
    private VipConfigBean vipConfig;

    /**
     * The order matters: index 0 is the overview and index 1 is the directory, and
     * getDirectoryFragment and setDirectoryVisible read index 1 directly.
     */
    private List<BaseQueryFragment2<BigBookBean>> fragments = new ArrayList<BaseQueryFragment2<BigBookBean>>(3);
    private String[] tabTitles = new String[] { "简介", "目录", "评论" };

    private ImageView shareIcon;
    public ImageView downloadIcon, discussIcon;
    private TextView titleText;
    /**
     * Compared with EventMessage.what in onEventMainThread, and only for messages whose target is
     * this class's simple name.
     */
    public static final int EVENT_CLOSE_PAGE = 101;
    public static final int EVENT_BOOKRACK_ADDED = 103;

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;

    private long lastExitTime = 0L;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<String> pendingKeys = new ArrayList<String>();
    private Dialog pendingDialog;

    public DrawableCenterTextView collectionButton;
    public DrawableCenterTextView startReadButton;
    /**
     * The database is opened before any query, and parseIntent must run before requestDetail
     * because requestDetail needs bookId2. The isRegistered check stops EventBus from registering
     * the activity twice.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbookdetail);

        dbHelper2 = DatabaseOperator.getInstance(getApplicationContext());
        dbHelper2.open();

        initViews();
        parseIntent();
        requestDetail();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * The collection state is re-read from the database on every resume, so a shelf change made on
     * another screen shows when the user comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        collected = CollectionDao.existsByBigMid(dbHelper2, bookId2);
        refreshCollectionState();
    }

	/**
	 * Set only when the intent carried a data URI.
	 */
	private boolean fromDeepLink = false;
    /**
     * 取到上一个Activity传递过来的Intent对象中的各种变量值
     */
    private void parseIntent() {
        // The book id is chosen from three places: a data URI, then the bigBookId extra, and a
        // non-empty bookid_push extra overrides both. The keyWord, funType, eventId and posId
        // extras are only passed on to trackEvent after the detail loads.
        Intent getIntent = getIntent();
        // 从外部链接打开
        String url = String.valueOf(getIntent.getData()).replaceAll(" ", "").trim();
        if (!url.equals("null")) {
            fromDeepLink = true;
            // Everything after the first "&id=" becomes the id. For example, a URI ending in
            // "?a=1&id=4521" gives "4521".
            bookId2 = url.substring(url.indexOf("&id=") + 4);
        } else {
            bookId2 = getIntent.getStringExtra("bigBookId");
        }
        String id = getIntent.getStringExtra("bookid_push");
		keyWord = getIntent().getStringExtra("keyWord");
		funType = getIntent().getStringExtra("funType");
		eventId = getIntent().getStringExtra("eventId");
        posId = getIntent().getStringExtra("posId");
        if (!TextUtils.isEmpty(id)) {
            bookId2 = id;
        }
    }

    /*
     * 获取界面上的各控件并设置监听
     */
    public void initViews() {
        shareIcon = (ImageView) findViewById(R.id.share);
        discussIcon = (ImageView) findViewById(R.id.discuss);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        tabLayout = (TabLayout) findViewById(R.id.toolbar_tab);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);

        collectionButton = (DrawableCenterTextView) findViewById(R.id.collection);
        downloadIcon = (ImageView) findViewById(R.id.download);
        startReadButton = (DrawableCenterTextView) findViewById(R.id.startread);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        shareIcon.setOnClickListener(this);
        downloadIcon.setOnClickListener(this);
        discussIcon.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(this);

        collectionButton.setOnClickListener(this);

        // Only two fragments are added here while tabTitles holds three labels, so the directory
        // page is pager position 1.
        fragments.add(new BookOverviewFragment());
        fragments.add(new BookPartFragment());

        viewPager.setAdapter(new BigBookPagerAdapter(getSupportFragmentManager(),fragments, tabTitles));
        // A limit equal to the fragment count (2) keeps both pages alive, so setData and the
        // directory calls always reach a live fragment.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(this);
        // A config value of "1" opens on the overview page (index 0); any other value, including a
        // missing one, opens on the directory (index 1).
        String xqytabValue = ComicConfigUtils.getShowGameRdoValue(this, "xqytab");
        boolean isXqytabOpen = TextUtils.equals(xqytabValue, "1");
        if (isXqytabOpen){
            viewPager.setCurrentItem(0);
        }else {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Stays null until bindHeader looks it up, so onOffsetChanged ignores scrolling before the
     * first detail result arrives.
     */
    private RelativeLayout stickyTopView;
    public ImageView smallHeadBg;
    public ImageView h5GameIcon;
    private TextView subjectText, readCountText;
    public TextView bookNameText;


    /**
     * The toolbar title and the icon style switch only when the visible state actually changes,
     * because hasTitle is checked first and a redraw is skipped on every other scroll frame.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (stickyTopView == null) {
            return;
        }
        boolean hasTitle = !TextUtils.isEmpty(titleText.getText().toString());
        // verticalOffset grows more negative as the app bar collapses. With a top view 400 px
        // tall, the title appears once the offset reaches -200 or lower.
        if (verticalOffset <= -stickyTopView.getHeight() / 2) {//显示标题顶部导航

            if (!hasTitle) {
                updateToolbarHeader(book.bigbook_name, R.drawable.bookdetial_share, R.drawable.bookdetial_download);
            }
        } else {//隐藏标题顶部导航

            if (hasTitle) {
                updateToolbarHeader("", R.drawable.bookdetial_share_no_bg, R.drawable.bookdetial_download_no_bg);
            }
        }
    }

    /**
     * Sets the title text and swaps the share and download icons together, so the icons get a
     * background while the title shows and none while it is hidden.
     */
    public void updateToolbarHeader(String title, int drawableId, int drawableId0) {
        titleText.setText(title);
        shareIcon.setImageResource(drawableId);
        downloadIcon.setImageResource(drawableId0);
    }

    /**
     * Moves the pager to the chosen tab. The discuss icon is shown only for position 2 and hidden
     * for every other position.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int i = tab.getPosition();
        if (viewPager != null) {
            if (i < viewPager.getChildCount()) {
                viewPager.setCurrentItem(i);
                if (i == 2) {
                    discussIcon.setVisibility(View.VISIBLE);
                    return;
                } else {
                    discussIcon.setVisibility(View.GONE);
                    return;
                }
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Only messages addressed to this class's simple name are handled. A bookrack-added event
     * marks the book as collected and runs the reward upload, with no database write here.
     */
    public void onEventMainThread(EventMessage message) {
        if (BookDetailActivity.class.getSimpleName().equals(message.target)) {
            if (EVENT_CLOSE_PAGE == message.what) {
                if (viewPager != null) {
                }
                ActivityStack.getInstance().finishUntilSameClass(this);
            } else if (EVENT_BOOKRACK_ADDED == message.what) {
                this.collected = true;
                resetTaskRewards();
                refreshCollectionState();
            }
        }
    }

    /**
     * Keeps the book's discussion count in step: +1 after a post refresh, -1 after a deletion.
     */
    public void onEventMainThread(String event) {
        if (event.equals("refresh_bookbloglist")) {
            updateDiscussCount(1);
        } else if (event.equals("delete_success")) {
            updateDiscussCount(-1);
        }
    }

    /**
     * Each of the two reward task ids is uploaded for the current user only while that task is
     * still running. This runs on every add to the shelf and on the bookrack-added event.
     */
    public void resetTaskRewards() {
        if (ExtraAwardTaskManager.isTaskRunning(BookDetailActivity.this, ApiConstants.CURRENT_USER.uid, "2004")) {
            ExtraAwardTaskManager.uploadTask(BookDetailActivity.this, ApiConstants.CURRENT_USER.uid, "2004");
        }
        if (ExtraAwardTaskManager.isTaskRunning(BookDetailActivity.this, ApiConstants.CURRENT_USER.uid, "1004")) {
            ExtraAwardTaskManager.uploadTask(BookDetailActivity.this, ApiConstants.CURRENT_USER.uid, "1004");
        }
    }


    /**
     * 收藏按钮 —— 收藏按钮状态改变
     * 阅读按钮 —— 最近阅读按钮
     */
    public void refreshCollectionState() {
        // Does nothing until initViews has found collectionButton. It also refreshes the history
        // field, which decides the read button's label.
        if (collectionButton != null) {
            // 收藏/收藏改变
            if (this.collected) {
                Drawable drawable = getResources().getDrawable(R.drawable.bookdetial_collection);
                // setCompoundDrawables does not size the drawable itself, so its bounds are set to
                // its intrinsic size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(drawable, null, null, null);
                collectionButton.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7.0F));
                collectionButton.setText(getString(R.string.collection_ed));
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.bookdetial_uncollection);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(drawable, null, null, null);
                collectionButton.setCompoundDrawablePadding(DensityUtils.dip2px(this, 7.0F));
                collectionButton.setText(getString(R.string.tab_collection));
            }

            // With no history row the button reads "start", otherwise "continue", and the row is
            // kept for startDownload.
            history = getHistory();
            if (history == null) {
                startReadButton.setText(getString(R.string.start_read));
            } else {
                startReadButton.setText(getString(R.string.umeng_read));
            }
        }
    }

    public void refreshDetail() {
        RequestApi.requestAppConfig(this, false, 10008);
    }

    /**
     * The count is stored as a string: "5" with delta -1 becomes "4". Nothing happens before the
     * book has loaded.
     */
    public void updateDiscussCount(int delta) {
        if (book != null) {
            book.discusscount = ("" + (NumberUtils.parseInt(book.discusscount) + delta));
            refreshDiscussState(book);
        }
    }

    public void refreshDiscussState(BigBookBean bigBook) {
        if ((bigBook != null) && (!TextUtils.equals("0", bigBook.discusscount))) {
            return;
        }
    }

    /**
     * Builds the directory tab label from the directory string, a space and source.totalpart, so
     * parseSourceList must have set source first.
     */
    public void updateDirectoryTabTitle(BigBookBean bigBookBean) {
        if (bigBookBean != null) {
            tabLayout.getTabAt(1).
                    setText(getString(R.string.bookdetial_directory) + " " + bigBookBean.source.totalpart);
        }
    }

    /**
     * 请求详情页
     */
    private void requestDetail() {
        // Works in two stages. A cached response is replayed at once through onRequestResult under
        // code 10007, then the network is asked under code 10006.
        String cacheDetail = ComicFileCache.readBigBookText(this, bookId2);
        if (!TextUtils.isEmpty(cacheDetail)) {
            // The cache holds the full server response, code field included, so the replay goes
            // through the same "200" check as a live answer.
            onRequestResult(cacheDetail, 10007);
        }
        String sourceType = getIntent().getStringExtra("sourceType");
        String sourceId = getIntent().getStringExtra("sourceId");
        String deviceId = getIntent().getStringExtra("deviceId");
        String userId = getIntent().getStringExtra("userId");
        // The source, device and user extras set by the startDetail helpers go along with the
        // request. A null extra is passed on as null.
        RequestApi.reportBookSource(this, bookId2, sourceType, sourceId, deviceId, userId, false, 10006);
    }

    /**
     * Delegates with sourceId "0".
     */
    public static void startDetailFromSource(Context context, String sourceType, String bigBookId) {
        startDetailFromPush(context, sourceType, "0", bigBookId);
    }

    /**
     * The user id extra is an empty string, not null, when nobody is logged in.
     */
    public static void startDetailFromPush(Context context, String sourceType, String sourceId, String bigBookId) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("sourceType", sourceType);
        intent.putExtra("sourceId", sourceId);
        intent.putExtra("bigBookId", bigBookId);
        intent.putExtra("deviceId", DeviceUtils.getDeviceId(context));
        intent.putExtra("userId", TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) ? "" : ApiConstants.CURRENT_USER.uid);
        context.startActivity(intent);
    }

    public static void startDetail(Context context, String sourceType, String bigBookId, String sourceId, String funType) {
        startDetailWithPos(context, sourceType, bigBookId, sourceId, funType, "");
    }

    /**
     * Each launch gets a fresh eventId, which parseIntent later hands to trackEvent with the
     * detail view event. posId is added only when non-empty.
     */
    public static void startDetailWithPos(Context context, String sourceType, String bigBookId, String sourceId, String funType, String posId) {
        Intent ittt = new Intent(context, BookDetailActivity.class);
        ittt.putExtra("sourceType", sourceType);
        ittt.putExtra("sourceId", sourceId);
        ittt.putExtra("bigBookId", bigBookId);
        ittt.putExtra("funType", funType);
		ittt .putExtra("eventId",AppUtils.generateUniqueId());
        if (!TextUtils.isEmpty(posId)) {
            ittt.putExtra("posId", posId);
        }
        ittt.putExtra("deviceId", DeviceUtils.getDeviceId(context));
        ittt.putExtra("userId", TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) ? "" : ApiConstants.CURRENT_USER.uid);
        context.startActivity(ittt);
    }

    /**
     * 网络请求返回数据的处理
     */
    @Override
    protected void onRequestResult(String result, int requestApi) {
        // Only a "200" code reaches the switch; other codes show the server's code_msg. Any
        // exception during parsing is printed and dropped, so a bad payload leaves the page as it
        // was.
        super.onRequestResult(result, requestApi);
        if (result == null) {// 当请求数据为空时，直接返回
            return;
        }
        try {
            if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {// 当请求成功时，服务器返回的code字段是200
                String info = CommonUtils.getJsonValue(result, "info");
                switch (requestApi) {
                    case 10006:
                        parseDetailResponse(info);
                        // Only the live answer is written back to the cache, so the next visit can
                        // show it at once through the 10007 path.
                        ComicFileCache.writeBigBookText(this, bookId2, result);
                        break;
                    case 10007:
                        parseDetailResponse(info);
                        break;
                    case 10000000:// 获取用户详情的用户信息，目的是为了取出用户是否有日月读的状态
                        parseUserAccount(info);
                        break;
                    default:
                        break;
                }
            } else { // 当请求失败时，服务器返回的code错误码信息提示
                ToastUtil.showLong(this, CommonUtils.getJsonValue(result, "code_msg"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 保存用户账户信息
     */
    private void parseUserAccount(String response) {
        try{
            // A null parse result leaves the previous account in place; otherwise the new account
            // replaces it.
            UserAccountBean bRespAccount = JsonUtils2.parseObject(response, UserAccountBean.class);
            if (bRespAccount != null) {
                if (this.userAccount == null) {
                    this.userAccount = bRespAccount;
                } else {
                    this.userAccount = bRespAccount;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 解析网络请求的数据
     */
    private void parseDetailResponse(String info) {
        try {
            // Captured before book changes, since book is replaced below and a null book means
            // this is the first parse.
            boolean isFirstLoad = book == null;
            String strList = CommonUtils.getJsonValue(info, "comicsdetail");

            Type type = new TypeToken<ArrayList<BigBookBean>>() {}.getType();
            List<BigBookBean> list = JsonUtils2.parseList(strList, type);

            h5Detail = JsonUtils2.parseObject(CommonUtils.getJsonValue(info, "h5detail"), H5DetailBean.class);

            // An empty or missing comicsdetail list changes nothing, though h5Detail has already
            // been replaced above.
            if (list != null && !list.isEmpty()) {
                BigBookBean bigBookBean = list.get(0);

                // The source must be attached before bindHeader, because updateDirectoryTabTitle
                // reads bigBookBean.source.totalpart.
                parseSourceList(info,bigBookBean);// 拿到单集相关的数据
                bindHeader(bigBookBean, h5Detail);// 设置header的数据

                // The header is rebuilt on every parse, but book and the fragments change only on
                // the first load or when hasNewSource reports a change. So a network answer that
                // matches the cached copy does not reload the fragments.
                if ((isFirstLoad || book.hasNewSource(bigBookBean)) && !isFinishing()) {
                    book = bigBookBean;

					// Empty strings are sent as null.
					AppUtils.trackEvent(BookDetailActivity.this,"8",TextUtils.isEmpty(posId)?null:posId,book.bigbook_id,
							book.bigbook_name==null?null:book.bigbook_name,
							TextUtils.isEmpty(keyWord)?null:keyWord,
							TextUtils.isEmpty(funType)?null:funType,
                            TextUtils.isEmpty(eventId)?null:eventId);

                    updateFragments(book, isFirstLoad);
                    // Asks for the current user's profile after each accepted book update.
                    requestUserProfile(ApiConstants.CURRENT_USER.uid);
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first entry of comicssource is kept. An empty or missing list leaves
     * bigBookBean.source unchanged.
     */
    private void parseSourceList(String info, BigBookBean bigBookBean) {
        try {
            if (!TextUtils.isEmpty(info)) {
                String sourceInfo = JsonUtils2.getString(info, "comicssource");

                Type type = new TypeToken<ArrayList<SourceBean>>() {}.getType();
                List<SourceBean> sorceList = JsonUtils2.parseList(sourceInfo, type);

                if (sorceList != null && !sorceList.isEmpty()) {
                    bigBookBean.source = sorceList.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one of two header layouts: a large image header when the book's extension JSON has a
     * non-empty "xqytt" image URL, otherwise a small header built from the cover. The text and
     * icon fields it assigns are used by the rest of this method and by onClick.
     */
    private void bindHeader(final BigBookBean book,H5DetailBean h5DetailBean) {

        try {
            // The same xqytt value also decides below whether the read count goes on the subject
            // line or in its own view.
            String xqytt = JsonUtils2.getString(book.extension, "xqytt");
            stickyTopView = (RelativeLayout) findViewById(R.id.id_stickynavlayout_topview);
            if(!TextUtils.isEmpty(xqytt)){
                View xqyttth=findViewById(R.id.bDetail_largeHeadView);
                xqyttth.setVisibility(View.VISIBLE);
                bookNameText = (TextView) xqyttth.findViewById(R.id.bDetail_largeHeadViewBookName);
                subjectText = (TextView) xqyttth.findViewById(R.id.bDetail_largeHeadViewSubject);
                h5GameIcon = (ImageView) xqyttth.findViewById(R.id.bDetail_largeHeadViewH5_game_input_iv);

                ImageView mobileHeadImg=(ImageView)findViewById(R.id.bDetail_largeHeadViewImg);
                DisplayImageOptions options = new ImageOptionsBuilder().buildOptionsWithScaleType(R.color.none_color, true,
                        ImageScaleType.IN_SAMPLE_POWER_OF_2, Bitmap.Config.RGB_565);

                // The loaded image is blurred and set as the collapsing toolbar's scrim, so the
                // collapsed toolbar shows a blurred copy of the header image.
                imageLoader.displayImage(xqytt,mobileHeadImg, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        try{
                            // Any failure while blurring is swallowed, which leaves the default
                            // scrim in place.
                            Bitmap b = FastBlur.blur(loadedImage,100);
                            if(b != null){
                                collapsingToolbar.setContentScrim(new BitmapDrawable(view.getContext().getResources(),b));
                            }
                        }catch (Throwable t){}
                    }
                },null);

            }else{
                View smailHeadView=findViewById(R.id.bDetail_smailHeadView);
                smailHeadView.setVisibility(View.VISIBLE);
                subjectText = (TextView) smailHeadView.findViewById(R.id.bDetail_smallHeadViewSubject);
                readCountText = (TextView) smailHeadView.findViewById(R.id.bDetail_smallHeadViewReadcount);
                bookNameText = (TextView) smailHeadView.findViewById(R.id.bDetail_smailHeadViewBookName);
                smallHeadBg = (ImageView) smailHeadView.findViewById(R.id.bDetail_smailHeadViewImgBg);
                h5GameIcon = (ImageView) smailHeadView.findViewById(R.id.bDetail_smailHeadViewH5_game_input_iv);

                ImageView mobileCoverImg = (ImageView) smailHeadView.findViewById(R.id.bDetail_smailHeadViewCover);
                DisplayImageOptions options = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, false,
                        ImageScaleType.IN_SAMPLE_POWER_OF_2, Bitmap.Config.RGB_565);

                imageLoader.displayImage(book.coverurl, mobileCoverImg, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        try{
                            Bitmap b = FastBlur.blur(loadedImage,100);
                            if(b != null){
                                smallHeadBg.setImageBitmap(b);
                                collapsingToolbar.setContentScrim(new BitmapDrawable(view.getContext().getResources(),b));
                            }
                        }catch (Throwable t){}
                    }
                },null);
            }
            // A promo URL for this book takes priority over the H5 game. The icon then opens the
            // promo through PromoClickListener instead of going through onClick.
            String url = AppConfigManager.getWebUrlByBookId(BookDetailActivity.this, bookId2);
            if (!TextUtils.isEmpty(url)) {
                h5GameIcon.setVisibility(View.VISIBLE);
                h5GameIcon.setImageResource(R.drawable.icon_dazhuzhai);
                h5GameIcon.setClickable(true);
                h5GameIcon.setOnClickListener(new PromoClickListener(url));
            } else {
                // Without a promo URL the icon is visible only when the response carried an
                // h5detail object.
                h5GameIcon.setVisibility(h5DetailBean == null ? View.GONE : View.VISIBLE);
                if (h5DetailBean != null) {
                    // The "new" badge is tied to the game version. If the stored version matches
                    // the server's, the clicked flag decides the badge; if it differs, the new
                    // version is stored and the badge shows again.
                    String h5game_version = PrefsUtils.getString(BookDetailActivity.this, "h5game_version", bookId2, "1");
                    if (TextUtils.equals(h5game_version, h5DetailBean.version)) {
                        Boolean h5gameClicked = PrefsUtils.getBoolean(BookDetailActivity.this, "h5game", bookId2, false);
                        if (!h5gameClicked) {
                            h5GameIcon.setImageResource(R.drawable.h5game_input_new);
                        } else {
                            h5GameIcon.setImageResource(R.drawable.h5game_input);
                        }
                    } else {
                        // Storing the new version here means the next visit checks the clicked
                        // flag instead.
                        PrefsUtils.putString(BookDetailActivity.this, "h5game_version", bookId2, h5DetailBean.version);
                        h5GameIcon.setImageResource(R.drawable.h5game_input_new);
                    }
                    h5GameIcon.setOnClickListener(this);
                }
            }

            // readCountText exists only in the small header, so it is written only in the
            // small-header case.
            if(!TextUtils.isEmpty(xqytt)){
                subjectText.setText(book.subject_name + "  |  " + String.format(getString(R.string.over_view_read_count), NumberUtils.formatCount(book.bigbookview)));
            }else{
                subjectText.setText(book.subject_name);
                readCountText.setText(String.format(getString(R.string.over_view_read_count), NumberUtils.formatCount(book.bigbookview)));
            }
            bookNameText.setText(book.bigbook_name);
            refreshDiscussState(book);
            updateDirectoryTabTitle(book);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Every fragment receives the new book. On the first load, the current page gets its
     * first-visible callback, and the directory is refreshed unless it is already the page in
     * view. On later updates the directory reloads its part list.
     */
    public void updateFragments(BigBookBean bigBook, boolean isFirstLoad) {
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setData(bigBook);
        }
        BaseQueryFragment2<BigBookBean> fragment;
        int idx;
        if (isFirstLoad) {// 第一次加载
            idx = viewPager.getCurrentItem();
            fragment = fragments.get(idx);
            // The first-resume flag is cleared before the callback, so the fragment runs it once.
            if (fragment.isPageVisible() && fragment.isFirstResume()) {
                fragment.setFirstResume(false);
                fragment.firstResumeVisible();
            }
            // When the directory is the current page it is left alone here; otherwise refreshPart
            // is scheduled.
            if(!(fragment instanceof BookPartFragment)){
                postRefreshDirectory(false);
            }

        } else {// 更新
            postRefreshDirectory(true);
        }
    }

    /**
     * Posting to the decor view with a 300 ms delay runs the directory call on the main thread
     * after the current work finishes.
     */
    public void postRefreshDirectory(final boolean isFrist){
        this.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                setDirectoryVisible(isFrist);
            }
        },300L);
    }

    /**
     * true loads the part list and false refreshes the existing parts; nothing happens while the
     * fragment list is empty.
     */
    public void setDirectoryVisible(boolean isFrist) {
        if (fragments == null || fragments.size() == 0) {
            return;
        }
        // Index 1 must be the BookPartFragment, as set up in initViews; a different order
        // would make this cast fail.
        BookPartFragment bookPartFragment = (BookPartFragment) fragments.get(1);
        if (isFrist){
            bookPartFragment.loadPartList();
        }else {
            bookPartFragment.refreshPart();
        }
    }

    /**
     * One handler serves every clickable view that registers this activity as its listener.
     * Actions that need a user send a logged-out user to LoginActivity first, most with request
     * code 5.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bDetail_largeHeadViewH5_game_input_iv:
            case R.id.bDetail_smailHeadViewH5_game_input_iv:
                // A logged-out user goes to login with request code 5, and the game does not open.
                if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 5);
                    break;
                } else {
                    Intent intent0 = new Intent(this, H5GameWebViewActivity.class);
                    intent0.putExtra("url", h5Detail.h5url);
                    // The game page gets the H5 URL plus the user id, screen name and photo URL
                    // appended as query parameters.
                    String contenturl = h5Detail.h5url + "&userid=" + ApiConstants.CURRENT_USER.uid + "&username=" + ApiConstants.CURRENT_USER.screenname + "&userphotourl=" + ApiConstants.CURRENT_USER.profileimageurl;
                    intent0.putExtra("contenturl", contenturl);
                    startActivity(intent0);

                    // The first launch records the click, which switches the icon from the "new"
                    // badge to the plain one and is kept for later visits.
                    Boolean h5gameClicked = PrefsUtils.getBoolean(getApplicationContext(), "h5game", bookId2, false);
                    if (!h5gameClicked) {
                        h5GameIcon.setImageResource(R.drawable.h5game_input);
                        PrefsUtils.putBoolean(getApplicationContext(), "h5game", bookId2, true);
                    }
                    break;
                }
            case R.id.bDetail_largeHeadViewOpenVip:
            case R.id.bDetail_smailHeadViewOpenVip:
                // The VIP action does nothing until the book has loaded and has a current price.
                if (book == null || TextUtils.isEmpty(book.currentprice)) {
                    return;
                } else {
                    if (userAccount != null) {
                        // ismonthly "1" means the user already has the monthly status, so the
                        // order screen opens only for other values, with request code 3.
                        if (!TextUtils.equals(userAccount.ismonthly, "1")) {
                            AppUtils.trackEvent(this, "12", null, bookId2);
                            Intent payIntent = new Intent(this, OrderVipActivity.class);
                            payIntent.putExtra("rechargeFlag", "2");
                            payIntent.putExtra("overdaodan", userAccount.usingdeposit);
                            startActivityForResult(payIntent, 3);
                        } else {
                        }
                    } else {
                        // With no account loaded yet, a logged-in user gets a profile request
                        // instead of the order screen.
                        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                            startActivityForResult(new Intent(this, LoginActivity.class), 5);
                        } else {
                            requestUserProfile(ApiConstants.CURRENT_USER.uid);
                        }
                    }
                    break;
                }
            // backToTabSelect runs before finish, so leaving through this button still lands on
            // the main tab screen.
            case R.id.back:
                backToTabSelect();
                finish();
                break;
            case R.id.collection:
                toggleCollection();
                break;
            case R.id.discuss:
                //跳转到『发布帖子』页面
                if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginIntent, 20);
                } else {
                    // One network-error message covers three cases: no network, a book not yet
                    // loaded, or an empty id.
                    if (!CommonUtils.isNetworkAvailable(BookDetailActivity.this) || book == null || CommonUtils.isEmpty(bookId2)) {
                        showMessage(getString(R.string.netWrong));
                        break;
                    }
                    Intent postIntent = new Intent(BookDetailActivity.this, PostComicDiscussActivity.class);
                    postIntent.putExtra(PostComicDiscussActivity.EXTRA_BOOK_NAME, book.bigbook_name);
                    postIntent.putExtra(PostComicDiscussActivity.EXTRA_BOOK_ID, bookId2);
                    postIntent.putExtra(PostComicDiscussActivity.EXTRA_FROM, PostComicDiscussActivity.BOOK_DETAIL_ACTIVITY_NAME);
                    postIntent.putExtra(PostComicDiscussActivity.EXTRA_COVER_URL, book.coverurl);
                    String superscript = "";
                    postIntent.putExtra(PostComicDiscussActivity.EXTRA_SUPERSCRIPT, superscript);
                    startActivity(postIntent);
                }
                break;
            case R.id.download://下载
                startDownload();
                break;
            case R.id.share://分享
                ShareHelper.shareBookCover(BookDetailActivity.this, book);
                break;
            case R.id.startread:
                startRead();
                break;
            case R.id.feedBack:// 意见反馈
                Intent feedBackIntent = new Intent(BookDetailActivity.this, FeedBackActivity.class);
                feedBackIntent.putExtra("from", "detail");
                feedBackIntent.putExtra("bigbookid", book == null ? "" : book.bigbook_id);
                feedBackIntent.putExtra("bigbookname", book == null ? "" : book.bigbook_name);
                startActivity(feedBackIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 获取单部漫画集信息
     */
    public SourceBean getSource() {
        // Prefers the source stored on the book and otherwise borrows the directory fragment's
        // source, saving it onto the book. book must be non-null, which every caller checks first.
        SourceBean source = null;
        if (this.book.source != null) {
            source = this.book.source;
        } else {
            BookPartFragment df = this.getDirectoryFragment();
            if (df != null) {
                this.book.source = df.source;
                source = df.source;
            }
        }
        return source;
    }

    /**
     * Returns the directory fragment's part list holder, or null before the fragment exists.
     */
    public BookPartBean getBookPart() {
        BookPartBean bookPart = null;
        BookPartFragment bookPartFragment = getDirectoryFragment();
        if (bookPartFragment != null) {
            bookPart = bookPartFragment.bookPart;
        }
        return bookPart;
    }

    /**
     * 获取目录的fragment
     */
    public BookPartFragment getDirectoryFragment() {
        // A null result means fewer than two fragments exist.
        BookPartFragment partFragment = null;
        if (fragments != null && fragments.size() >= 2) {
            partFragment = (BookPartFragment) fragments.get(1);
        }
        return partFragment;
    }

    /**
     * 获取当前书籍的最后阅读历史
     */
    public HistoryBean getHistory() {
        // Looks up the most recent reading history for bookId2, or null when there is none.
        return HistoryDao.getLatestByBigMid(dbHelper2,bookId2);
    }

    /**
     * 没有阅读历史时，开始阅读时需要选择的章节
     */
    public PartInfoBean getReadStartPart() {
        // Returns the first chapter in reading order, wherever it sits in the list. For a
        // descending list of 10 parts that is index 9; for an ascending one it is index 0. Returns
        // null when the list is missing or empty.
        BookPartBean bookPartBean = getBookPart();
        if (bookPartBean != null) {
            List<PartInfoBean> bookPartList = bookPartBean.bookPartList;
            if (bookPartList != null && !bookPartList.isEmpty()) {
                PartInfoBean startPart = null;
                if (!PartListUtils.isDescending(bookPartList)) {// 正序排列
                    startPart = bookPartList.get(0);
                } else {
                    startPart = bookPartList.get(bookPartList.size() - 1);
                }
                return startPart;
            }
        }
        return null;
    }

    /**
     * Off Wi-Fi the user must confirm before reading, and "continue not" only closes the dialog.
     * On Wi-Fi the reader opens at once.
     */
    public void checkNetworkThenRead(final PartInfoBean partInfoBean, final BookPartBean bookPartBean,
                                      final int startPosition) {
        if (!CommonUtils.isWifiConnected(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.readnet));
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setPositiveButton(getResources().getString(R.string.continue_go),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            openComicReader(partInfoBean, bookPartBean, startPosition);
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.continue_not),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            openComicReader(partInfoBean, bookPartBean, startPosition);
        }
    }

	/**
	 * Opens the reader at the right chapter. Web sources go to a web view; other sources resume
	 * from history or start at the first chapter. The access check, chapter cache and network
	 * state then decide between the buy dialog, the reader and an error toast.
	 */
	public void startRead(){
        SourceBean source = null;
        // Nothing happens until the id, the book and a source are all available.
        if (TextUtils.isEmpty(bookId2) || book == null || (source = getSource()) == null) {
            return;
        }
        AppUtils.trackEvent(this, "11", null, bookId2);
        // viewtype "3" sources are read in a web view at sourceurl, not in the picture reader.
        if (TextUtils.equals(source.viewtype, "3")) {
            Intent intent = new Intent(this, MiGuWebViewActivity.class);
            intent.putExtra("loadurl", source.sourceurl);
            intent.putExtra("readtype", 1);
            startActivity(intent);
        } else {
            BookPartBean bookPart = getBookPart();
            if (bookPart != null && bookPart.bookPartList != null) {
                int readStartOffset = 0;
                HistoryBean history = getHistory();
                PartInfoBean partToRead = null;
                // History resumes at chapter CID and picture offset CLICKPID; without history the
                // reader starts at offset 0.
                if (history != null) {
                    readStartOffset = history.CLICKPID;
                    partToRead = ReaderHelper.findPartById(String.valueOf(history.CID), bookPart.bookPartList);
                } else {
                    partToRead = getReadStartPart();
                }
                if (partToRead != null) {
                    boolean isFree = partToRead.isFree();

                    // Monthly status counts only when an account has loaded and ismonthly is "1".
                    boolean isMonthlyMember = (userAccount != null && TextUtils.equals(userAccount.ismonthly, "1"));
                    final boolean canRead = ReaderHelper.canReadPart(this, ApiConstants.CURRENT_USER.uid,
                            isMonthlyMember, bookId2, source.book_id, partToRead);

                    // A chapter the user cannot read opens the buy flow instead of the reader.
                    if (!canRead) {
                        showBuyPartDialog(partToRead, bookPart.bookPartList);
                    } else {
                        // A chapter already stored on the device opens even offline. Otherwise an
                        // offline user gets a toast, and an online user goes through the Wi-Fi
                        // check.
                        boolean hasCache = ReaderHelper.isChapterStored(this, source.book_id, partToRead.getPart_id());
                        if (hasCache) {
                            openComicReader(partToRead, bookPart, readStartOffset);
                        }else if(!CommonUtils.isNetworkAvailable(BookDetailActivity.this)){
                            ToastUtil.showShortRes(BookDetailActivity.this, R.string.detail_net_error);
                        } else {
                            checkNetworkThenRead(partToRead, bookPart, readStartOffset);
                        }
                    }
                }
            } else {
                // With no part list yet, the directory is asked to load it; the reader does not
                // open on this tap.
                setDirectoryVisible(true);
			}
		}
	}

    /**
     * Opens the reader only when both the book and the part list are present.
     */
    public void openComicReader(PartInfoBean readpartInfo, BookPartBean readbookPart, int startPosition) {
        if (book != null && readbookPart != null) {
            ComicPicReadActivity.start(this, book, readpartInfo.getPart_id(), startPosition, readbookPart.bookPartList);
        }
    }
     
    /**
     * Download is refused offline, and before the book or a source is known. viewtype "3" sources
     * only show a message.
     */
    public void startDownload() {//下载漫画集
		if (!CommonUtils.isNetworkAvailable(this)) {
    		ToastUtil.showShortRes(BookDetailActivity.this, R.string.detail_net_error);
    		return;
    	}
        if (TextUtils.isEmpty(bookId2) || book == null) {
    		return;
    	}
    	
    	BookPartBean bookPartBean = getBookPart();// 目录
    	SourceBean source = getSource();// 源
        if (source != null) {
        	if (TextUtils.equals(source.viewtype, "3")) {
        		ToastUtil.showLong(BookDetailActivity.this,getString(R.string.down_migu));
			}else{
                AppUtils.trackEvent(this, "10", null,bookId2);
				Intent downloadIntent = new Intent(this, DownloadComicActivity.class);
				downloadIntent.putExtra("bigBookBean", book);
				// Tells the download screen which chapter was last read, using the cached history
				// field, or an empty string when there is none.
				downloadIntent.putExtra("partid", history == null ? "" : String.valueOf(history.getCID()));// 当前阅读的partid
				// For example, a directory of 299 parts is sent with the intent while one of 300
				// or more is left out.
				if (bookPartBean!=null && bookPartBean.bookPartList.size() < 300) {
                    downloadIntent.putExtra("bookPartBean", bookPartBean);
                   }// 目录过大时不传
                startActivityForResult(downloadIntent, 1);
			}
		}
    }
    
    /**
     * A logged-out user can remove a book but not add one; an add attempt opens login instead.
     * Otherwise the state is flipped, and the server, the local table and the toast all follow the
     * new value.
     */
    public void toggleCollection() {
        if (!collected && TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {// 处于未收藏,并且未登录状态
            Intent intent = new Intent(BookDetailActivity.this, LoginActivity.class);
            BookDetailActivity.this.startActivityForResult(intent, 5);
            ToastUtil.showShortRes(BookDetailActivity.this, R.string.login_collection);
        } else {// 处于已收藏或登录状态
            if (TextUtils.isEmpty(bookId2) || book == null) {
                return;
            }

            // The flip happens before the source check, and the rest of the branch depends on the
            // new value.
            collected = !collected;// 收藏状态取反
            SourceBean source = getSource();
            if (source == null) {// 当没有集数信息时候，则返回
                return;
            }
            if (collected) {// 当处于已收藏状态
                // 收藏行为统计
                AppUtils.trackEvent(BookDetailActivity.this, "9", null,bookId2,"1");
                resetTaskRewards();// 重置任务回报
                uploadCollectStatus(bookId2, VALUE_COLLECTED);// 上传收藏状态
                // Saving the book's sources runs on a plain background thread, so the UI thread is
                // not blocked.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DownloadHelper.saveBookSources(getApplicationContext(), bookId2);
                    }
                }).start();
                // The local row is written from the current book and source, and onResume later
                // reads it back.
                CollectionDao.insertCollection(dbHelper2,book,source);
                ToastUtil.showShortRes(BookDetailActivity.this, R.string.add_bookrack);

            } else {// 当处于未收藏状态
                // 取消收藏行为统计
                AppUtils.trackEvent(BookDetailActivity.this, "9", null,bookId2,"0");
                uploadCollectStatus(bookId2, VALUE_UNCOLLECTED);
                CollectionDao.deleteByBigMid(dbHelper2,bookId2);
                ToastUtil.showShortRes(BookDetailActivity.this, R.string.remove_bookrack);
            }
            refreshCollectionState();// 刷新收藏状态
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Builds the purchase data from the book, the chosen chapter and the account balances, then
     * opens the buy dialog. This needs the book, the part and a loaded account. If there is no
     * account and no login it opens login instead; a logged-in user whose profile has not loaded
     * yet gets nothing.
     */
    public void showBuyPartDialog(PartInfoBean bookpart, List<PartInfoBean> partListBeans) {
        if (book != null && bookpart != null && userAccount != null) {
            VipPartReadBean dataCanBuy = new VipPartReadBean(book.booklevel, partListBeans, bookpart.getName(),
                    null, bookpart.currentprice, userAccount.usingdeposit, userAccount.usingpresent, book.source.book_id,
                    bookpart.getPart_id(), book.buytype, bookpart.monthtype, bookpart.sourceprice,
                    false, null, bookId2,
                    book.bigbook_name);
            dataCanBuy.chargetype = book.chargetype;
            BuyPartDialogActivity.start(this, dataCanBuy, 2);
        } else if (userAccount == null && TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            startActivityForResult(new Intent(BookDetailActivity.this, LoginActivity.class), 5);
        }
    }

    /**
     * Each result is forwarded to the current pager fragment, since the fragments do not receive
     * it themselves.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The index check keeps a page position without a fragment from reaching fragments.get.
        if (fragments != null && viewPager.getCurrentItem() < fragments.size()) {
            fragments.get(viewPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
        }
        // Every result except a RESULT_OK for request code 2, the number showBuyPartDialog passes
        // to BuyPartDialogActivity.start, reloads the user profile.
        if (requestCode != 2 || resultCode != RESULT_OK) {
        	requestUserProfile(ApiConstants.CURRENT_USER.uid);
		}
    }
    
    /**
     * Detaches the listeners this page set and resets the scrim colour. Listeners are removed
     * before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (appBarLayout != null){
            appBarLayout.setOnClickListener(null);
            appBarLayout.removeOnOffsetChangedListener(this);
        }
        if (collapsingToolbar != null){
            collapsingToolbar.setOnClickListener(null);
            collapsingToolbar.setContentScrimColor(Color.WHITE);
        }
        if (tabLayout != null){
            tabLayout.setOnClickListener(null);
            tabLayout.setOnTabSelectedListener(null);
        }
        if (collectionButton != null){
            collectionButton.setOnClickListener(null);
        }
        if (shareIcon != null){
            shareIcon.setOnClickListener(null);
        }
        if (startReadButton != null){
            startReadButton.setOnClickListener(null);
        }
        if (downloadIcon != null){
            downloadIcon.setOnClickListener(null);
        }
        if (discussIcon != null){
            discussIcon.setOnClickListener(null);
        }
        if (h5GameIcon != null){
            h5GameIcon.setOnClickListener(null);
        }

        // The EventBus registration from onCreate is undone here, so no more events are delivered
        // to this activity after it is destroyed.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Starts the main tab screen only when it is not already open, so leaving a page opened from a
     * deep link or a push still lands the user in the app.
     */
    public void backToTabSelect(){
        if(!ActivityTracker.isActivityOpen(TabSelectActivity.class)){
            Intent intent = new Intent(this,TabSelectActivity.class);
            startActivity(intent);
        }
    }

	/**
	 * The back key also makes sure the tab screen exists, then lets the default key handling go
	 * on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToTabSelect();
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Any exception thrown by the default back handling is caught and ignored.
     */
    @Override
    public void onBackPressed() {
        try{
            super.onBackPressed();
        }catch (Exception e){

        }

    }
}
