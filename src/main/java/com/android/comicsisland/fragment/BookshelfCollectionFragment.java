/*
 * Shows the user's bookshelf as a three-column grid. Comic rows come from the MY_COLLECTION table
 * and story rows from StoryCollectDbOperator; they are merged and sorted newest read first, saved
 * search entries from SEARCH_COLLECTION follow them, and advert rows are inserted at the head.
 * Advert settings are fetched by requestAds, stored in ADVERT_INFO, optionally filled by the
 * GDTAdvert and BaiduAdvert loaders, and read back from the database on every loadCollections
 * call. onResume reloads the shelf and asks for sign-in status. The host's edit button switches an
 * edit mode in which rows are ticked and removed in bulk after a confirmation dialog. Server
 * replies come back through finishQuery and failQuery, switched on the request code each call
 * passed.
 */
package com.android.comicsisland.fragment;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.BookShelfActivity2;
import com.android.comicsisland.activity.ResultSearchActivity;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.activity.TaskCenterActivity;
import com.android.comicsisland.activity.WebViewActivity;
import com.android.comicsisland.activity.WebViewBaiduSearchActivity;
import com.android.comicsisland.activity.story.KingReaderActivity;
import com.android.comicsisland.adapter.CollectionItemDecoration;
import com.android.comicsisland.advert.AdBean;
import com.android.comicsisland.advert.AdInterface;
import com.android.comicsisland.advert.AdLoadListener;
import com.android.comicsisland.advert.BaiduAdvert;
import com.android.comicsisland.advert.GDTAdvert;
import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.bean.GetproadBean;
import com.android.comicsisland.bean.SearchCollectionBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryReadBean;
import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.listener.PageVisibilityListener;
import com.android.comicsisland.story.db.StorageServiceImpl;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DateUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ImageLoaderUtil;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.CommonDialog;
import com.android.comicsisland.widget.CollectRefreshView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 书架收藏列表页面
 *
 */
public class BookshelfCollectionFragment extends BaseQueryFragment implements View.OnClickListener, PageVisibilityListener, com.quadelia.hfrecyleviewlib.c_2.e, com.quadelia.hfrecyleviewlib.c_2.f {
    /**
     * targetmethod value that marks an advert whose picture and text come from one of the two
     * loaders instead of the server. loadAdvertsAndCount, loadAdverts, both loader callbacks and
     * openItem all compare against it.
     */
    public static final String AD_METHOD_TYPE = "11";
    public static final String AD_ARGUMENT_GDT_BAIDU_ID = "pingco|001";
    public static final String EMPTY_TEXT = "";
    /**
     * Used in two places: as the targetargument that the loader callbacks look for when filling or
     * dropping adverts, and as the pageurl written for recommended books.
     */
    public static final String EMPTY_VALUE = "";
    private ImageView editButton;
    private ImageView secondaryButton;
    /**
     * Singleton opened in onCreate. Every table read or write in this class and its callbacks goes
     * through this one instance, so it must be open before loadCollections first runs.
     */
    public  DatabaseOperator dbHelper;
    /**
     * Loaded advert objects delivered by the loader callbacks. They are handed to the adapter and
     * matched by imageUrl against a row's UpdateNum field when binding, clicking and deleting.
     * They stay null until a load completes.
     */
    private List<Object> gdtAdList = null;
    private AdInterface gdtAd = null;
    private List<Object> baiduAdList = null;
    private AdInterface baiduAd = null;
    /**
     * Advert settings. handleAdResponse replaces this list with the server reply, and loadAdverts
     * rebuilds it from ADVERT_INFO. Because loadAdverts inserts advert rows at adapter positions
     * 0..n-1 in this list's order, entry j here and row j on the shelf describe the same advert;
     * both delete paths index this list with the row index.
     */
    private List<GetproadBean> adBeans = new ArrayList<>();
    private ViewGroup rootView;
    private RecyclerView recyclerView;
    private NestedRefreshLayout refreshLayout;
    /**
     * BIGMID of the comic most recently picked for deletion. handleDeleteSync, reached for request
     * code 100, removes the SYNC_INFO rows with this id.
     */
    private int currentBookId;
    private LinearLayout deleteLayout;
    private RelativeLayout bottomLayout1, bottomLayout2;
    private TextView allChooseText, deleteText;
    private CollectionAdapter adapter;
    /**
     * Comic and story rows. Cleared and rebuilt on every loadCollectionsFromDb call, so holding
     * references across reloads gives stale beans.
     */
    private List<CollectionBean> collections = new ArrayList<>(5);
    /**
     * Null when SEARCH_COLLECTION is empty or the query failed, which is why every reader checks
     * for null before isEmpty. Shelf positions at or beyond adapter.b() map into this list by
     * subtracting adapter.b().
     */
    private List<SearchCollectionBean> searchCollections = null;
    /**
     * Beans ticked in edit mode. Each bean stores its own row index in bean.position;
     * toggleSelection and deleteCollections use that index to tell advert, book and search rows
     * apart.
     */
    private List<CollectionBean> selectedCollections = new ArrayList<>();
    private boolean editMode = false;
    private DisplayImageOptions imageOptions;
    /**
     * Bottom padding in pixels (60dp) added to the grid while edit mode is on. Without it, the
     * delete bar shown in edit mode would cover the last row.
     */
    private int deleteLayoutHeight;
    private BookShelfActivity2 activity;
    private View unusedView;
    //空布局
    private View emptyView;
    private TextView emptyFuliButton;
    private RelativeLayout unusedLayout;
    private TextView unusedText;
    private View footerView, footerSpaceView,secondFooterView;
    private CommonDialog dialog;
    private int itemSpacing;

    private final String STATE_NORMAL_FIRST= "1";    //未签到，一页新刷新
    private final String STATE_NORMAL_SECOND= "2";   //未签到，二页刷新
    private final String STATE_SIGNED = "3";         //已签到，一页新刷新
    private final String STATE_SIGNED_SECOND = "4";  //已签到，二页刷新
    /**
     * Four-state load flag. Scrolling moves "1" to "2" and "3" to "4". Pull-to-refresh moves "2"
     * back to "1" and "4" back to "3". handleSignResponse and onActivityResult choose between the
     * signed and unsigned families. The scroll listener only advances from the first-stage states,
     * so each second-stage load fires once until a refresh resets the state.
     */
    private String loadState = STATE_NORMAL_FIRST;

    private final String STATE_DEFAULT= "1";
    private final String STATE_PAGED= "2";
    private String pagedState= STATE_PAGED;

    private List<String> unusedStringList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here, before onResume's loadCollections and before any server reply reaches the
        // handlers that write to the database.
        dbHelper = DatabaseOperator.getInstance(getActivity());
        dbHelper.open();
        //设置图片加载
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(com.peltario.comic.bubble.R.drawable.loading_bookrack).showImageForEmptyUri(com.peltario.comic.bubble.R.drawable.loading_bookrack)
                .showImageOnFail(com.peltario.comic.bubble.R.drawable.loading_bookrack).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        //获取父类activity
        activity = (BookShelfActivity2) getActivity();
        deleteLayoutHeight = DensityUtils.dpToPx(activity, 60.0F);
        // Issued here so the advert reply (request code 7) can refresh ADVERT_INFO while the views
        // are still being built. The request is only sent when the network is up.
        requestAds();

        //注册EventBus
        EventBus.getDefault().register(this);
        //注册是否在页面内动作
        registIntoPageTagAction(34540);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bookshelf_collection, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Binds the layout views, builds the adapter and grid, and wires the refresh, click and scroll
     * listeners. It runs from onActivityCreated, so getView() is already inflated.
     */
    private void initViews(){
        rootView = (ViewGroup) getView().findViewById(R.id.rootView);
        // Both buttons belong to the host activity's toolbar, not to this layout. updateEditButton
        // fetches them again on every resume.
        editButton = ((BookShelfActivity2)getActivity()).editorButton;
        secondaryButton = ((BookShelfActivity2)getActivity()).changeButton;
        deleteLayout = (LinearLayout) getView().findViewById(R.id.delete_layout);
        // Initialises the shared image loader through the application if nothing else has done so
        // yet, because the adapter built next displays covers with it.
        if (!imageLoader.isInited()) {
            BaseApplication app = (BaseApplication) getActivity().getApplication();
            app.initImageLoader(getActivity().getApplication(), app.imageCacheDir);
        }
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        adapter = new CollectionAdapter(R.layout.bookshelf_collect_item, imageLoader, imageOptions, getActivity());

        // footerSpaceView, inside this footer, is the view whose minimum height adjustFooterHeight
        // tunes so that short shelves still fill the screen.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_collect_blank_footer, null);
        footerSpaceView = footerView.findViewById(R.id.view);
        adapter.h(footerView);
        secondFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_collect_blank_footer, null);
        recyclerView.setAdapter(adapter);
        adapter.a((com.quadelia.hfrecyleviewlib.c_2.e)this);
        adapter.b(this);

        // Three columns. The span sizes come from com.quadelia.hfrecyleviewlib.f, which must be
        // given both the adapter and the manager before it is installed.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        com.quadelia.hfrecyleviewlib.f bookListSpanSizeLookUp = new com.quadelia.hfrecyleviewlib.f();
        bookListSpanSizeLookUp.a(adapter);
        bookListSpanSizeLookUp.a(layoutManager);
        layoutManager.setSpanSizeLookup(bookListSpanSizeLookUp);
        recyclerView.setLayoutManager(layoutManager);

        itemSpacing = com.quadelia.hfrecyleviewlib.a.a_2.a(10.0F);
        // Negative right padding. exitEditMode sets the same value again and edit mode keeps it,
        // so only the bottom padding differs between the two modes.
        recyclerView.setPadding(0, 0, -com.quadelia.hfrecyleviewlib.a.a_2.a(14.0F), 0);
        recyclerView.addItemDecoration(new CollectionItemDecoration(com.quadelia.hfrecyleviewlib.a.a_2.a(34.0F), com.quadelia.hfrecyleviewlib.a.a_2.a(27.0F), itemSpacing));

        refreshLayout = (NestedRefreshLayout) getView().findViewById(R.id.collect_refreshLayout);
        refreshLayout.setPullView(new CollectRefreshView(getActivity()));
        refreshLayout.setOnRefreshListener(refreshListener);

        bottomLayout1 = (RelativeLayout) getView().findViewById(R.id.bottomlayout1);
        bottomLayout2 = (RelativeLayout) getView().findViewById(R.id.bottomlayout2);
        bottomLayout1.setOnClickListener(this);
        bottomLayout2.setOnClickListener(this);

        allChooseText = (TextView) getView().findViewById(R.id.all_choose);
        deleteText = (TextView) getView().findViewById(R.id.delete);

        // Triggers the second-stage load when the grid has scrolled far enough.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //滑动到底部加载
                BookshelfCollectionFragment.this.recyclerView.getLayoutManager();
                int lastPosition = com.quadelia.hfrecyleviewlib.a.b_2.b(BookshelfCollectionFragment.this.recyclerView);
                // Already in a second-stage state: return so the load is not requested again on
                // every scroll event.
                if (loadState.equals(STATE_NORMAL_SECOND) || loadState.equals(STATE_SIGNED_SECOND))
                    return;
                // The target position depends on adapter.b(). With adapter.b() = 10 the target is
                // 4, so a scroll whose last visible position reaches 4 moves "3" to "4" or "1" to
                // "2". With adapter.b() = 3 the target is -1, so the check only passes when the
                // library reports -1.
                if (adapter.b() > 0 && lastPosition == (adapter.b() < 4 ? -1 : 4)) {
                    if (loadState.equals(STATE_SIGNED)) {
                        loadState = STATE_SIGNED_SECOND;
                        reloadData();
                    } else if (loadState.equals(STATE_NORMAL_FIRST)) {
                        loadState = STATE_NORMAL_SECOND;
                        reloadData();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });


    }

    /**
     * 请求用户签到状态
     */
    private void requestSignInfo() {
        // Sent from onResume only when a uid exists and the network is up. The reply arrives at
        // finishQuery with code 10014 and goes to handleSignResponse.
        RequestApi.requestUserTypeEncrypted(this, false, ApiUrls.CURRENT_USER.uid, "", 10014);
    }

    /**
     * Pull-to-refresh callback. In the first-stage states and in any other state it calls
     * refreshLayout.a(false) at once. In a second-stage state it waits 100 ms through a Handler on
     * the calling thread's looper, then calls refreshLayout.a(0), moves back to the matching
     * first-stage state and reloads.
     */
    public NestedRefreshLayout.a_2 refreshListener = new NestedRefreshLayout.a_2() {
        @Override
        public void a() {
            switch (loadState){
                case STATE_SIGNED:
                    refreshLayout.a(false);
                    break;
                case STATE_NORMAL_FIRST:
                    refreshLayout.a(false);
                    break;
                case STATE_SIGNED_SECOND:
                    //下拉刷新签到后二次加载
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.a(0);
                            loadState=STATE_SIGNED;
                            reloadData();
                        }
                    }, 100);
                    break;
                case STATE_NORMAL_SECOND:
                    //下拉刷新未签到后二次加载
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.a(0);
                            loadState= STATE_NORMAL_FIRST;
                            reloadData();
                        }
                    }, 100);
                    break;
                default:
                    refreshLayout.a(false);

            }

        }
    };

    private void reloadData() {

    }

    /**
     * 空白界面显示
     */
    private void showEmptyView() {
        createEmptyView();
    }

    /**
     * Inflates the empty-shelf layout only once and caches it in emptyView; later calls reuse the
     * same view and only re-attach it.
     */
    private void createEmptyView() {
        //空布局初始化
        if (emptyView == null) {
            emptyView = View.inflate(getActivity(), R.layout.newbookshelf_empty,null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            emptyView.setLayoutParams(params);
            emptyFuliButton = (TextView) emptyView.findViewById(R.id.empty_fuli_btn);
            emptyFuliButton.setOnClickListener(this);

            TextView notReadText = (TextView) emptyView.findViewById(R.id.notRead);
            notReadText.setText(getString(R.string.collect_empty));

            SpannableStringBuilder ss = new SpannableStringBuilder(notReadText.getText());
            // Colours characters 15 to 20 of the collect_empty string. setSpan throws
            // IndexOutOfBoundsException if a translation of that string is shorter than 21
            // characters.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#08b5ce")), 15, 21, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            notReadText.setText(ss);
            // Tapping this area posts an EventMessage that asks TabSelectActivity to switch to its
            // bookshop tab.
            emptyView.findViewById(R.id.mView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //通知主页切换标签
                    EventBus.getDefault().post(new EventMessage(TabSelectActivity.class.getSimpleName(),TabSelectActivity.bookshopTag));
                }
            });
        }
        // The no-connection view and the empty view are never shown together. Removing emptyView
        // before adding it means repeated calls attach it only once, and it ends up as rootView's
        // top child.
        if(noConnectView != null)rootView.removeView(noConnectView);
        rootView.removeView(emptyView);
        rootView.addView(emptyView);
        reloadData();
    }

    /**
     * 无网络显示界面
     */
    private void showNoConnectView() {
        // The base class's getnoConnectView can still leave noConnectView null, hence the check
        // below. Removing and re-adding works the same way as in createEmptyView.
        getnoConnectView();
        if (noConnectView != null) {
            //添加点击监听
                noConnectView.findViewById(R.id.checkConnected).setOnClickListener(this);
                noConnectView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(this);
            if (rootView != null) {
                if(emptyView != null)rootView.removeView(emptyView);
                rootView.removeView(noConnectView);
                rootView.addView(noConnectView);
            }
        }
    }

    /**
     * 更新所有
     */
    private void loadCollections() {
        // Full reload including adverts. The shelf-loading callers use this one, while
        // handleVisitBooks calls loadCollectionsFromDb(false) to skip the advert step.
        loadCollectionsFromDb(true);
    }

    /**
     * Rebuilds the shelf from the database. It reads the comics, appends the stories, sorts both
     * by read time, then shows the rows, inserts adverts and removes duplicates, or falls back to
     * the recommendation request or the empty view. Any exception is logged and leaves whatever
     * was already displayed.
     */
    private void loadCollectionsFromDb(boolean loadAd) {
        Cursor cursor = null;
        collections.clear();
        try {

            // Only rows with FIRST = 1 are shelf entries. handleVisitBooks writes first = 1 for
            // this reason. The SQL ordering is replaced by the merged sort further down.
            cursor = dbHelper.rawQuery("select * from MY_COLLECTION where FIRST = 1 order by readtime desc", null);
            CollectionBean collectionBean;
            while (cursor.moveToNext()) {
                collectionBean = new CollectionBean();
                collectionBean.UPDATAPARTNAME = cursor.getString(cursor.getColumnIndex("UPDATAPARTNAME"));
                collectionBean.setFIRST(cursor.getInt(cursor.getColumnIndex("FIRST")));
                collectionBean.setBIGMID(cursor.getInt(cursor.getColumnIndex("BIGMID")));
                collectionBean.setBIGMNAME(cursor.getString(cursor.getColumnIndex("BIGMNAME")));
                collectionBean.setLASTSELECT(cursor.getString(cursor.getColumnIndex("LASTSELECT")));
                collectionBean.setMID(cursor.getInt(cursor.getColumnIndex("MID")));
                collectionBean.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
                collectionBean.setSUPERSCRIPT(cursor.getString(cursor.getColumnIndex("SUPERSCRIPT")));
                collectionBean.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
                collectionBean.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
                collectionBean.setAUTHOR(cursor.getString(cursor.getColumnIndex("AUTHOR")));
                collectionBean.setCLICKPID(cursor.getInt(cursor.getColumnIndex("CLICKPID")));
                collectionBean.setLOGOURL(cursor.getString(cursor.getColumnIndex("LOGOURL")));
                collectionBean.setCATE(cursor.getInt(cursor.getColumnIndex("CATE")));
                collectionBean.setREADMODE(cursor.getInt(cursor.getColumnIndex("READMODE")));
                collectionBean.setREADWAY(cursor.getInt(cursor.getColumnIndex("READWAY")));
                collectionBean.setLASTUPCID(cursor.getInt(cursor.getColumnIndex("LASTUPCID")));
                collectionBean.setREADTIME(cursor.getString(cursor.getColumnIndex("READTIME")));
                collectionBean.setLASTUPTIME(cursor.getString(cursor.getColumnIndex("LASTUPTIME")));
                collectionBean.setUPFLAG(cursor.getInt(cursor.getColumnIndex("UPFLAG")));
                collectionBean.setCNUM(cursor.getInt(cursor.getColumnIndex("CNUM")));
                collectionBean.setPROCESSTYPE(cursor.getString(cursor.getColumnIndex("PROCESSTYPE")));
                collectionBean.setScore(cursor.getString(cursor.getColumnIndex("SCORE")));
                collectionBean.setUpdateNum(cursor.getString(cursor.getColumnIndex("UPDATEPARTNUM")));
                collectionBean.setCOMMUNITYSECTIONID(cursor.getInt(cursor.getColumnIndex("COMMUNITYSECTIONID")));
                // isComic selects the detail page and the delete path later: true opens
                // BookDetailActivity and deletes from MY_COLLECTION; false opens the story reader
                // and deletes the story data and chapter files.
                collectionBean.isComic = true;
                collections.add(collectionBean);
            }

            //故事
            List<StoryBean> storyCollectList = StoryCollectDbOperator.getStoryCollectList(dbHelper);
            for (int i = 0; i < storyCollectList.size(); i++) {
                collectionBean = new CollectionBean();
                // parseInt throws NumberFormatException for a non-numeric bid. The outer catch
                // then stops the load before anything is shown, with collections holding only the
                // rows added so far.
                collectionBean.setMID(Integer.parseInt(storyCollectList.get(i).bid));
                collectionBean.setBIGMID(Integer.parseInt(storyCollectList.get(i).bid));
                collectionBean.setLOGOURL(storyCollectList.get(i).fm);
                collectionBean.setBIGMNAME(storyCollectList.get(i).bn);
                collectionBean.setMNAME(storyCollectList.get(i).bn);
                collectionBean.setREADTIME(storyCollectList.get(i).readTime);
                collectionBean.isComic = false;
                collections.add(collectionBean);


            }

            // Newest read first across comics and stories. For a row read at 10:00 (lhs) and one
            // read at 12:00 (rhs), Long.compare(rhs, lhs) is positive, so the 12:00 row sorts
            // ahead.
            Collections.sort(collections, new Comparator<CollectionBean>() {

                @Override
                public int compare(CollectionBean lhs, CollectionBean rhs) {
                    return Long.compare(DateUtils.parseTime(rhs.getREADTIME()), DateUtils.parseTime(lhs.getREADTIME()));
                }
            });
            //查询搜索
            searchCollections = querySearchCollections();

            // Having any comic, story or saved search clears first_into_bookshelf, so the
            // recommendation request further down can never run once the shelf has had content.
            if (!collections.isEmpty() || (searchCollections != null && !searchCollections.isEmpty())) {
                setLocalBoolean("first_into_bookshelf", false);
                if (rootView != null && emptyView != null) {
                    rootView.removeView(emptyView);
                    if(noConnectView != null)rootView.removeView(noConnectView);
                }
                if (adapter != null){
                    // Rows are shown before adverts are read, because loadAdverts only inserts
                    // advert rows when adapter.b() > 0. An empty shelf therefore never shows
                    // adverts alone.
                    showCollections(collections);

                    if (loadAd){
                        loadAdverts();
                        removeDuplicateAds();
                    }

                    // getMeasuredHeight returns 0 before rootView's first layout pass, so the
                    // footer is only resized once a real height is known.
                    int listHeight = rootView.getMeasuredHeight();
                    if (listHeight > 0)adjustFooterHeight(listHeight);
                }
                return;
            }

            // Empty shelf. The first visit asks the server for recommended books (reply code
            // 10018). Because the flag is cleared straight away, the reload that handleVisitBooks
            // runs afterwards shows the empty view instead of asking again.
            if (getLocalBoolean("first_into_bookshelf", true)) {
                requestRecommendBooks();
                setLocalBoolean("first_into_bookshelf", false);
            } else {
                showEmptyView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so an exception while reading rows does not leave
            // it open.
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * Sets the footer's minimum height so that a short shelf still fills listHeight. Example: with
     * listHeight 1000 and a computed fullHeight of 900, the gap is negative, so space = 1000 - 900
     * = 100 and the footer gets 100 + a_2.a(4). When fullHeight exceeds listHeight by a_2.a(60) or
     * more, the footer gets 0.
     */
    private void adjustFooterHeight(int listHeight){
        // One cover's height: the screen width minus a_2.a(20) and a_2.a(68), split into three
        // columns, times 1.5964.
        int itemHeight = (int) ((BookshelfCollectionFragment.this.screenWidth - com.quadelia.hfrecyleviewlib.a.a_2.a(20.0F) - com.quadelia.hfrecyleviewlib.a.a_2.a(68.0F)) / 3 * 1.5964);
        // Rounds the row count up. With adapter.b() = 7, lines = 7 / 3 + 1 = 3.
        int lines = adapter.b() / 3 + (adapter.b() % 3 == 0 ? 0 : 1);
        int fullHeight = itemHeight * lines + com.quadelia.hfrecyleviewlib.a.a_2.a(27.0F) * lines + com.quadelia.hfrecyleviewlib.a.a_2.a(10.0F);
        if (fullHeight - listHeight < com.quadelia.hfrecyleviewlib.a.a_2.a(60.0F)){
            int space = 0;
            if (fullHeight > listHeight){
                space = com.quadelia.hfrecyleviewlib.a.a_2.a(60.0F) - (fullHeight - listHeight) - com.quadelia.hfrecyleviewlib.a.a_2.a(27.0F) * (lines - 1);
            }else {
                space = listHeight - fullHeight;
            }
            footerSpaceView.setMinimumHeight(space + com.quadelia.hfrecyleviewlib.a.a_2.a(4.0F));
        }else {
            footerSpaceView.setMinimumHeight(0);
        }
    }

    /**
     * 首次进入书架时请求推荐书籍
     */
    private void requestRecommendBooks() {
        // Request code 10018 routes the reply to handleVisitBooks.
        RequestApi.requestSpecialBooks(BookshelfCollectionFragment.this, "839", false, 10018);
    }

    /**
     * Hides advert rows that point at a book already on the shelf. Example: a shelf comic with
     * BIGMID 123 and an advert with targetmethod "4" and targetargument "123". The first pass
     * records "123". The second pass drops every row whose CNAME is "4" and whose LASTSELECT is
     * "123"; loadAdverts copies targetmethod into CNAME and targetargument into LASTSELECT.
     */
    private void removeDuplicateAds(){
        List<String> duplicateIds = new ArrayList<>();
        for (int i = 0; i < adBeans.size(); i++) {
            for (int j = 0; j < adapter.b(); j++) {
                if (adBeans.get(i).targetmethod.equals("4") && adBeans.get(i).targetargument.equals(((CollectionBean)adapter.c().get(j)).getBIGMID()+""))
                    duplicateIds.add(adBeans.get(i).targetargument);
            }
        }
        for (int i = 0; i < adapter.b(); i++) {
            for (int j = 0; j < duplicateIds.size(); j++) {
                if ("4".equals(((CollectionBean)adapter.c().get(i)).getCNAME()) && duplicateIds.get(j).equals("" + ((CollectionBean)adapter.c().get(i)).getLASTSELECT())) {
                    // The item after the removed one moves to index i, so i is read again.
                    adapter.c().remove(i--);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the saved search entries with the newest CREATEDATE first. It returns null, not an
     * empty list, when the table has no rows or the read throws.
     */
    private List<SearchCollectionBean> querySearchCollections() {
        Cursor cursor = null;
        List<SearchCollectionBean> listInfos = null;
        try {
            cursor = dbHelper.rawQuery("select * from SEARCH_COLLECTION order by CREATEDATE desc", null);
            if (cursor.getCount() > 0) {
                listInfos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    SearchCollectionBean searchCollectionBean = new SearchCollectionBean();
                    searchCollectionBean.url = cursor.getString(cursor.getColumnIndex("URL"));
                    searchCollectionBean.imagepaht = cursor.getString(cursor.getColumnIndex("IMAGEPAHT"));
                    searchCollectionBean.name = cursor.getString(cursor.getColumnIndex("NAME"));
                    searchCollectionBean.type = cursor.getString(cursor.getColumnIndex("TYPE"));
                    listInfos.add(searchCollectionBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            listInfos = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return listInfos;
    }

    /**
     * Does nothing when offline. Otherwise it fills the base class's reqParam and sends the query
     * with request code 7, whose reply handleAdResponse processes.
     */
    private void requestAds() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            reqParam.clear();
            reqParam.put("adgroupid", "41");
            reqParam.put("maxtargetmethod", "99");
            reqParam.put("platformtype", String.valueOf(platformType()));
            exeGetQuery(ApiUrls.API_BASE_URL + ApiUrls.GET_PROAD_PATH, true, 7);
        }
    }

    /**
     * Only a failure reported with request code 15 shows the no-connection view. Every other
     * failed request only reaches the base class handler.
     */
    @Override
    protected void failQuery(Throwable error, String strMsg, int requestCodeForBll, String path) {
        super.failQuery(error, strMsg, requestCodeForBll, path);
        switch (requestCodeForBll) {
            case 15:
                showNoConnectView();
                break;
            default:
                break;
        }
    }

    /**
     * Routes each successful reply by the request code its call passed: 7 adverts, 100 the
     * SYNC_INFO cleanup, 10018 recommended books, 10014 sign-in status.
     */
    @Override
    protected void finishQuery(String info, int requestCodeForBll) {
        super.finishQuery(info, requestCodeForBll);
        switch (requestCodeForBll) {
            case 7:
                handleAdResponse(info);
                break;
            case 100:
                handleDeleteSync(info);
                break;
            case 10018:
                handleVisitBooks(info);
                break;
            case 10014:
                handleSignResponse(info);
                break;
            default:
                break;
        }
    }

    /**
     * A reply with issigned "1" moves the state to "4" unless it is already "3". Any other value
     * moves the state to "1" unless it is already "2". Example: state "1" with issigned "1"
     * becomes "4" and reloads. A code other than "200" leaves the state unchanged.
     */
    private void handleSignResponse(String info) {
        try {
            String code = CommonUtils.getJsonValue(info, "code");
            if ("200".equals(code)) {
                String advertInfo = CommonUtils.getJsonValue(info, "info");
                String issigned = CommonUtils.getJsonValue(advertInfo, "issigned");
                if (TextUtils.equals(issigned, "1")) {
                    if (!loadState.equals(STATE_SIGNED)) {
                        loadState = STATE_SIGNED_SECOND;
                        reloadData();
                    }
                } else {
                    if (!loadState.equals(STATE_NORMAL_SECOND)) {
                        loadState = STATE_NORMAL_FIRST;
                        reloadData();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For each recommended book it calls collectBookServe with "1" and inserts a MY_COLLECTION row
     * with first = 1 and readtime set to now, so the shelf query returns it. The reload runs for
     * every "200" reply, even with no books; by then first_into_bookshelf is false, so an empty
     * result shows the empty view.
     */
    private void handleVisitBooks(String info) {
        String code = CommonUtils.getJsonValue(info, "code");
        if ("200".equals(code)) {
            String info1 = CommonUtils.getJsonValue(info, "info");
            String comicsList = CommonUtils.getJsonValue(info1, "comicsList");
            List<VisitBookModel> visitBooks = JsonUtils2.parseList(comicsList, new TypeToken<ArrayList<VisitBookModel>>() {
            }.getType());
            if (null != visitBooks && !visitBooks.isEmpty()) {
                // The edit button only becomes visible when at least one book was added.
                editButton.setVisibility(View.VISIBLE);
                for (int i = 0; i < visitBooks.size(); i++) {
                    VisitBookModel model = visitBooks.get(i);
                    collectBookServe(model.bigbook_id, "1");
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("communitysectionid", "1");
                    contentValues.put("bigmid", model.bigbook_id);
                    contentValues.put("bigmname", model.bigbook_name);
                    contentValues.put("lastselect", 0);
                    contentValues.put("mname", model.bigbook_name);
                    contentValues.put("cid", "0");
                    contentValues.put("cname", "0");
                    contentValues.put("cnum", 0);
                    contentValues.put("author", model.bigbook_author);
                    contentValues.put("score", "0");
                    contentValues.put("logourl", model.coverurl);
                    contentValues.put("processtype", model.progresstype);
                    contentValues.put("readtime", CommonUtils.getCurrentTime());
                    contentValues.put("upflag", 0);
                    contentValues.put("cate", 1);
                    contentValues.put("pageurl", EMPTY_VALUE);
                    contentValues.put("first", 1);
                    contentValues.put("CLICKPID", 0);
                    contentValues.put("UPDATAPARTNAME", model.lastpartname);
                    contentValues.put("LASTUPTIME", model.updatedate);
                    contentValues.put("lastupcid", model.lastpartname);
                    dbHelper.insertRow("MY_COLLECTION",contentValues);

                }
            }
            loadCollectionsFromDb(false);
        }

    }

    /**
     * A "200" reply removes the SYNC_INFO rows whose BIGMID equals currentBookId, the id the
     * latest delete stored. Parse and delete errors are logged and ignored.
     */
    private void handleDeleteSync(String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                String code = JsonUtils2.getString(info, "code");
                if ("200".equals(code)) {
                    try {
                        boolean count = dbHelper.delete("SYNC_INFO", "BIGMID" + " = " + currentBookId, null);
                        LogUtils2.log("", "书加删除成功=====书架==========" + count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Replaces adBeans with the server list, starts any loaders it needs and saves the list to
     * ADVERT_INFO. When no loader is started the shelf reloads here; otherwise each loader
     * callback saves again and triggers the reload.
     */
    private void handleAdResponse(String info) {
        if (!TextUtils.isEmpty(info)) {
            try {
                String code = JsonUtils2.getString(info, "code");
                if ("200".equals(code)) {
                    String advertInfo = JsonUtils2.getString(info, "info");
                    if (!TextUtils.isEmpty(advertInfo)) {
                        adBeans = JsonUtils2.parseList(advertInfo, new TypeToken<ArrayList<GetproadBean>>() {
                        }.getType());
                        if (adBeans != null && !adBeans.isEmpty()) {
                            int needLoadCount = loadAdvertsAndCount();//获取需加载广告数量，并返回
                            dbHelper.saveAdverts(adBeans);//更新广告
                            if (needLoadCount <= 0){//如果没有广告要重新获取，则直接更新书架数据
                                loadCollections();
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
     * Counts the type "11" entries for each of the two targetargument values, starts a loader for
     * each non-zero count with that count, and returns the total. The caller uses the total to
     * decide whether to reload at once.
     */
    private int loadAdvertsAndCount() {
        int baiduCount = 0;
        int gdtCount = 0;
        for (int i = 0; i < adBeans.size(); i++) {
            GetproadBean adBean = adBeans.get(i);
            if (AD_METHOD_TYPE.equals(adBean.targetmethod)) {
                switch (adBean.targetargument) {
                    case "gdt|001":
                        gdtCount++;
                        break;
                    case "bd|001":
                        baiduCount++;
                        break;
                }
            }
        }
        //加载广点通广告
        if (gdtCount > 0) {
            // On success, the type "11" entries whose targetargument equals EMPTY_VALUE are filled
            // in order from the loaded objects. Matching entries left over once the loaded objects
            // run out are removed. Example: three matching entries and two loaded objects fill the
            // first two and remove the third. The list is saved and the shelf reloads.
            gdtAd = new GDTAdvert(getActivity(), new AdLoadListener() {
                @Override
                public void adLoadComplete(List<Object> adList) {
                    if (adList != null && !adList.isEmpty()) {
                        gdtAdList = adList;
                        int gdtAdCount = gdtAdList.size();
                        if (adBeans != null && !adBeans.isEmpty()) {
                            Iterator<GetproadBean> iterator = adBeans.iterator();
                            int adIndex = 0;
                            while (iterator.hasNext()) {
                                GetproadBean getproadBean = iterator.next();
                                if (AD_METHOD_TYPE.equals(getproadBean.targetmethod) && EMPTY_VALUE.equals(getproadBean.targetargument)
                                        && gdtAdCount <= adBeans.size()) {
                                    if (adIndex < gdtAdCount) {
                                        AdBean advert = (AdBean) adList.get(adIndex);
                                        getproadBean.imageurl = advert.imageUrl;
                                        getproadBean.description = advert.brief;
                                        getproadBean.title = advert.title;
                                        adIndex++;
                                        continue;
                                    }
                                    iterator.remove();
                                }
                            }
                        }
                        dbHelper.saveAdverts(adBeans);//保存到数据库
                        if (adapter != null && adapter.b() > 0) {
                            // These are only set when the adapter already has rows, but
                            // showCollections hands the same objects to the adapter on every
                            // reload anyway.
                            adapter.setGdtAd(gdtAd);
                            adapter.setGdtAdList(gdtAdList);
                        }
                        loadCollections();
                    }
                }

                @Override
                public void adLoadFail(int errorCode) {
                    // On failure, every type "11" entry whose targetargument equals EMPTY_VALUE is
                    // dropped, so the rows it would have produced never appear; the shelf then
                    // reloads without them.
                    if (adBeans != null && adBeans.size() != 0) {
                        for (Iterator<GetproadBean> i = adBeans.iterator();i.hasNext();){
                            GetproadBean getproadBean = i.next();
                            if (AD_METHOD_TYPE.equals(getproadBean.targetmethod) && EMPTY_VALUE.equals(getproadBean.targetargument)){
                                i.remove();
                            }
                        }
                        dbHelper.saveAdverts(adBeans);//保存到数据库
                        loadCollections();
                    }
                }
            });
            gdtAd.loadAd(gdtCount);
        }
        //加载百度广告
        if (baiduCount > 0) {
            // Same filling and dropping as the GDTAdvert callback, applied to the BaiduAdvert
            // loader and baiduAdList.
            baiduAd = new BaiduAdvert(getActivity(), new AdLoadListener() {
                @Override
                public void adLoadComplete(List<Object> adList) {
                    if (adList != null && !adList.isEmpty()) {
                        baiduAdList = adList;
                        int baiduAdCount = baiduAdList.size();
                        if (adBeans != null && !adBeans.isEmpty()) {
                            Iterator<GetproadBean> iterator = adBeans.iterator();
                            int adIndex = 0;
                            while (iterator.hasNext()) {
                                GetproadBean getproadBean = iterator.next();
                                if (AD_METHOD_TYPE.equals(getproadBean.targetmethod) && EMPTY_VALUE.equals(getproadBean.targetargument)
                                        && baiduAdCount <= adBeans.size()) {
                                    if (adIndex < baiduAdCount) {
                                        AdBean advert = (AdBean) adList.get(adIndex);
                                        getproadBean.imageurl = advert.imageUrl;
                                        getproadBean.description = advert.brief;
                                        getproadBean.title = advert.title;
                                        adIndex++;
                                        continue;
                                    }
                                    iterator.remove();
                                }
                            }
                        }
                        dbHelper.saveAdverts(adBeans);//保存到数据库
                        if (adapter != null && adapter.b() > 0) {
                            adapter.setBaiduAd(baiduAd);
                            adapter.setBaiduAdList(baiduAdList);
                        }
                        loadCollections();
                    }
                }
                @Override
                public void adLoadFail(int errorCode) {
                    if (adBeans != null && adBeans.size() != 0) {
                        for (Iterator<GetproadBean> i = adBeans.iterator();i.hasNext();){
                            GetproadBean getproadBean = i.next();
                            if (AD_METHOD_TYPE.equals(getproadBean.targetmethod) && EMPTY_VALUE.equals(getproadBean.targetargument)){
                                i.remove();
                            }
                        }
                        loadCollections();
                    }
                }
            });
            baiduAd.loadAd(baiduCount);
        }
        return gdtCount + baiduCount;
    }

    /**
     * 加载广告
     */
    public void loadAdverts() {
        //从数据库读取广告信息到书架
        if (adBeans == null) {
            adBeans = new ArrayList<>();
        } else {
            adBeans.clear();
        }
        Cursor cursor = dbHelper.rawQuery("select * from ADVERT_INFO where isonpause = 0", null);
        List<String> invalidAds = new ArrayList<>();//存储无效广告数据
        int adIndex = 0;
        while (cursor.moveToNext()) {
            String startTime = cursor.getString(cursor.getColumnIndex("STARTTIME"));
            String endTime = cursor.getString(cursor.getColumnIndex("ENDTIME"));
            int isdelete = cursor.getInt(cursor.getColumnIndex("ISDELETE"));
            String deletetime = cursor.getString(cursor.getColumnIndex("DELETETIME"));
            if (CommonUtils.isInTimeRange(startTime, endTime)) {
                if (isdelete != 1 || !CommonUtils.isDeleteTimeValid(deletetime)) {
                    GetproadBean getproadBean = new GetproadBean();
                    getproadBean.id = cursor.getString(cursor.getColumnIndex("ADID"));	//主键id
                    getproadBean.title = cursor.getString(cursor.getColumnIndex("TITLE"));		//标题
                    getproadBean.cornermark = cursor.getString(cursor.getColumnIndex("CORNERMARK"));	//角标
                    getproadBean.imageurl = cursor.getString(cursor.getColumnIndex("IMAGEURL"));	//图片url
                    getproadBean.targetmethod = cursor.getString(cursor.getColumnIndex("TARGETMETHOD"));	//指向方式
                    getproadBean.targetargument = cursor.getString(cursor.getColumnIndex("TARGETARGUMENT"));		//指向参数
                    getproadBean.starttime = cursor.getString(cursor.getColumnIndex("STARTTIME"));	//有效开始时间
                    getproadBean.endtime = cursor.getString(cursor.getColumnIndex("ENDTIME"));		//有效结束时间
                    getproadBean.isdelete = cursor.getString(cursor.getColumnIndex("ISDELETE"));	//是否被删除过
                    getproadBean.deletetime = cursor.getString(cursor.getColumnIndex("DELETETIME")); //删除时间
                    getproadBean.name = cursor.getString(cursor.getColumnIndex("NAME"));		//广告名称
                    getproadBean.description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));	//描述
                    // Loader-backed entries with the "gdt|001" argument take the next loaded
                    // object, in order, for their picture, text and title. adIndex moves on only
                    // when an object was available.
                    if (AD_METHOD_TYPE.equals(getproadBean.targetmethod)) {//设置广告
                        switch (getproadBean.targetargument) {
                            case "gdt|001":
                                if (null != gdtAdList && adIndex < gdtAdList.size()) {
                                    AdBean adBean = (AdBean) gdtAdList.get(adIndex);
                                    getproadBean.imageurl = adBean.imageUrl;
                                    getproadBean.description = adBean.brief;
                                    getproadBean.title = adBean.title;
                                    adIndex++;
                                }
                                break;
                            case "bd|001":

                                break;
                        }
                    }
                    adBeans.add(getproadBean);
                }
            } else {
                invalidAds.add(cursor.getString(cursor.getColumnIndex("ADID")));
            }
        }
        cursor.close();
        // Expired adverts are deleted only after the cursor has been closed, so the table is not
        // changed while it is still being read.
        for (int i = 0; i < invalidAds.size(); i++) {
            dbHelper.delete("ADVERT_INFO", "ADID" + " = ?", new String[]{invalidAds.get(i)});
        }
        //加入到书架广告
        if (adBeans != null && !adBeans.isEmpty() && adapter != null && adapter.b() > 0) {
            for (int i = 0; i < adBeans.size(); i++) {
                CollectionBean advertBean = new CollectionBean();
                advertBean.setLASTUPTIME(adBeans.get(i).id);
                advertBean.setMNAME(adBeans.get(i).title);
                advertBean.setMID(0);
                advertBean.setUpdateNum(adBeans.get(i).imageurl);
                advertBean.setAUTHOR(adBeans.get(i).cornermark);
                advertBean.setCNAME(adBeans.get(i).targetmethod);
                advertBean.setLASTSELECT(adBeans.get(i).targetargument);
                advertBean.setScore(adBeans.get(i).name);
                advertBean.setPROCESSTYPE(adBeans.get(i).description);
                adapter.i.add(i,advertBean);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * position counts across the whole shelf. Example: with adapter.b() = 5, position 7 selects
     * searchCollections entry 2. After confirmation the row leaves the adapter, the
     * SEARCH_COLLECTION record with its url is deleted, and the saved cover file is removed.
     */
    private void showSearchDeleteDialog(final int position) {
        int collectionDataSize = adapter.b();

        if (position >= collectionDataSize && searchCollections != null && !searchCollections.isEmpty()) {
            final int index = position - collectionDataSize;
            if (index < searchCollections.size()) {
                final SearchCollectionBean searchCollectionBean = searchCollections.get(index);
                dialog = new CommonDialog(getActivity(), getResources().getString(R.string.bookrack_delete_not), new View.OnClickListener() {
                    @SuppressLint("SimpleDateFormat")
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        if (null != adapter)
                            adapter.removeSearchItem(position);
                        if (searchCollectionBean != null && dbHelper != null) {
                            dbHelper.delete("SEARCH_COLLECTION", "url = ?", new String[]{String.valueOf(searchCollectionBean.url)});
                            CommonUtils.deleteFile(searchCollectionBean.imagepaht);
                        }
                    }
                });
                dialog.show();

            }
        }

    }

    /**
     * Handles the press that asks to delete one row. When adapter.f() is non-null the position is
     * shifted down by one. Rows past adapter.b() go to the search-entry dialog. Other rows get a
     * confirmation dialog whose action depends on the row: an advert row (MID 0 with a matching
     * adBeans entry), a comic, or a story.
     */
    @Override
    public void a(View view, final int position) {
        int realCollectionDataSize = adapter.b();
        final int index = adapter.f() == null ? position : position - 1;
        if (index >= realCollectionDataSize) {
            showSearchDeleteDialog(index);

        } else {
            final CollectionBean bean = (CollectionBean) adapter.c(index);
            final int mid = bean.getMID();
            final int bigID = bean.getBIGMID();
            currentBookId = bigID;
            dialog = new CommonDialog(getActivity(), getResources().getString(R.string.bookrack_delete_not), new View.OnClickListener() {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    // Deleting an advert does not remove its ADVERT_INFO row. It sets ISDELETE to
                    // 1 and stamps DELETETIME with the current time, which loadAdverts checks on
                    // the next reload. The loaded objects are dropped by matching imageUrl.
                    if (null != adBeans && !CommonUtils.isListEmpty(adBeans) && index < adBeans.size() && mid == 0) {
                        GetproadBean getproadBean = adBeans.get(index);
                        ContentValues advertValues = new ContentValues();
                        advertValues.put("ISDELETE", 1);
                        advertValues.put("DELETETIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                        dbHelper.updateRow("ADVERT_INFO", advertValues, "ADID" + " = ?", new String[]{getproadBean.id});
                        //删除广告
                        adBeans.remove(index);
                        //从广告列表删除
                        if (null != gdtAdList && !gdtAdList.isEmpty()) {
                            Iterator<Object> iterator = gdtAdList.iterator();
                            while (iterator.hasNext()) {
                                AdBean next = (AdBean) iterator.next();
                                if (TextUtils.equals(next.imageUrl, getproadBean.imageurl))
                                    iterator.remove();
                            }
                        }
                        if (null != baiduAdList && !baiduAdList.isEmpty()) {
                            Iterator<Object> iterator = baiduAdList.iterator();
                            while (iterator.hasNext()) {
                                AdBean next = (AdBean) iterator.next();
                                if (TextUtils.equals(next.imageUrl, getproadBean.imageurl))
                                    iterator.remove();
                            }
                        }
                        adapter.i.remove(index);
                        adapter.notifyDataSetChanged();
                    } else {
                        // Comics are removed from MY_COLLECTION by BIGMID and reported through
                        // collectBookServe with "0". Stories are removed through
                        // StoryCollectDbOperator together with their downloaded chapter files. The
                        // reload that follows refreshes collections before the edit button
                        // visibility is decided.
                        if (bean.isComic) {
                            // 书加删除
                            dbHelper.delete("MY_COLLECTION", "BIGMID" + "=?", new String[]{String.valueOf(bigID)});
                            collectBookServe(String.valueOf(bigID), "0");
                        } else {
                            StoryCollectDbOperator.deleteCollectData(dbHelper, "" + mid);
                            // 还要把下载的书籍中的章节信息删掉
                            deleteChapterFiles(bean.getBIGMNAME());
                        }
                        loadCollections();
                        boolean hasBookShelf = (collections != null && !collections.isEmpty()) || (searchCollections != null && !searchCollections.isEmpty());
                        if (hasBookShelf)
                            editButton.setVisibility(View.VISIBLE);
                        else
                            editButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Removes the complete chapter file and the single-chapter directory built from the book name,
     * first for the current user's uid and then for the literal id used in the second pair of
     * paths.
     */
    private void deleteChapterFiles(String bookName) {
        String uid = ApiUrls.CURRENT_USER.uid;
        String path_fileAll = StorageServiceImpl.getFullChapterKocFilePath(uid, bookName);
        String path_dirAll = StorageServiceImpl.getSingleChapterKocDirectory(uid, bookName);
        File fileAll = new File(path_fileAll);
        File dirAll = new File(path_dirAll);

        String path_fileAll_user = StorageServiceImpl.getFullChapterKocFilePath("1234", bookName);
        String path_dirAll_user = StorageServiceImpl.getSingleChapterKocDirectory("1234", bookName);
        File fileAll_user = new File(path_fileAll_user);
        File dirAll_user = new File(path_dirAll_user);

        PrefsUtils.deleteFile(fileAll);
        PrefsUtils.deleteFile(dirAll);
        PrefsUtils.deleteFile(fileAll_user);
        PrefsUtils.deleteFile(dirAll_user);


    }

    /**
     * 已选删除
     */
    private void deleteCollections(List<CollectionBean> selectedCollections) {
        // Deleted ads leave adBeans after the loop, so the stored positions of the later ones still match.
        List<GetproadBean> deletedAds = new ArrayList<>();
        for (int i = 0; i < selectedCollections.size(); i++) {
            CollectionBean bean = selectedCollections.get(i);
            final int index = bean.position;
            if (index >= adapter.b()) {
                showSearchDeleteDialog(index);
                break;

            } else {
                final int mid = bean.getMID();
                final int bigID = bean.getBIGMID();
                currentBookId = bigID;

                if (null != adBeans && !CommonUtils.isListEmpty(adBeans) && index < adBeans.size() && mid == 0) {
                    GetproadBean getproadBean = adBeans.get(index);
                    ContentValues advertValues = new ContentValues();
                    advertValues.put("ISDELETE", 1);
                    advertValues.put("DELETETIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    dbHelper.updateRow("ADVERT_INFO", advertValues, "ADID" + " = ?", new String[]{getproadBean.id});
                    //删除广告
                    deletedAds.add(getproadBean);
                    //从广告列表删除
                    if (null != gdtAdList && !gdtAdList.isEmpty()) {
                        Iterator<Object> iterator = gdtAdList.iterator();
                        while (iterator.hasNext()) {
                            AdBean next = (AdBean) iterator.next();
                            if (TextUtils.equals(next.imageUrl, getproadBean.imageurl))
                                iterator.remove();
                        }
                    }
                    if (null != baiduAdList && !baiduAdList.isEmpty()) {
                        Iterator<Object> iterator = baiduAdList.iterator();
                        while (iterator.hasNext()) {
                            AdBean next = (AdBean) iterator.next();
                            if (TextUtils.equals(next.imageUrl, getproadBean.imageurl))
                                iterator.remove();
                        }
                    }
                } else if (bean.isComic) {
                    // 书加删除
                    dbHelper.delete("MY_COLLECTION", "BIGMID"  + "=?", new String[]{String.valueOf(bigID)});
                    collectBookServe(String.valueOf(bigID), "0");
                } else {

                    StoryCollectDbOperator.deleteCollectData(dbHelper, "" + mid);
                    // 还要把下载的书籍中的章节信息删掉
                    deleteChapterFiles(bean.getBIGMNAME());
                }
            }
        }
        if (null != adBeans) adBeans.removeAll(deletedAds);

    }


    /**
     * Gives the adapter the saved search entries (only when there are any), the loader objects and
     * lists, then makes the grid visible and passes the rows to adapter.d.
     */
    private void showCollections(List<CollectionBean> collections) {
        if (null != searchCollections && !searchCollections.isEmpty()) {
            adapter.setSearchCollections(searchCollections);
        }
        if (null != adapter) {
            if (null != gdtAdList && !gdtAdList.isEmpty()) {
                adapter.setGdtAdList(gdtAdList);
            }
            if (null != gdtAd) {
                adapter.setGdtAd(gdtAd);
            }
            if (null != gdtAd) {
                adapter.setGdtAd(gdtAd);
            }
            if (null != baiduAdList && !baiduAdList.isEmpty()) {
                adapter.setBaiduAdList(baiduAdList);
            }
            if (null != baiduAd) {
                adapter.setBaiduAd(baiduAd);
            }
            recyclerView.setVisibility(View.VISIBLE);
            adapter.d(collections);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * EventBus 2's register throws when a class has no onEvent methods, so this subscriber is what
     * lets the register call in onCreate succeed.
     */
    public void onEventMainThread(String ss) {
    }

    /**
     * Reloads the shelf on every resume and registers this fragment as the host's presenter. The
     * edit button is shown only when the shelf has content and the host's pager is on page 0. It
     * then asks for sign-in status, or falls back to state "1" when there is no uid or no network.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadCollections();
        boolean isSelectBookshelf = false;
        try {
            if (activity != null) {
                activity.setPresenter(this);
            }
            //仅当书架页为当前页时更新编辑按钮
            BookShelfActivity2 bookShelfActivity = (BookShelfActivity2) getActivity();
            if ( bookShelfActivity != null && bookShelfActivity.viewPager.getCurrentItem() == 0){
                isSelectBookshelf = true;
                updateEditButton();
            }
            boolean hasBookShelf = (!collections.isEmpty()) || (searchCollections != null && !searchCollections.isEmpty());
            if (null != editButton) {
                if (hasBookShelf && isSelectBookshelf){
                    editButton.setVisibility(View.VISIBLE);
                }else {
                    editButton.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ApiUrls.CURRENT_USER.uid != null && CommonUtils.isNetworkAvailable(getActivity())) {
            requestSignInfo();
        } else {
            loadState= STATE_NORMAL_FIRST;
            reloadData();
        }
    }

    /**
     * Fetches both toolbar buttons from the host again, hides the secondary one, sets the edit
     * icon to match editMode, and routes both buttons' clicks to onClick here.
     */
    private void updateEditButton() {
        editButton = ((BookShelfActivity2)getActivity()).editorButton;
        secondaryButton = ((BookShelfActivity2)getActivity()).changeButton;
        secondaryButton.setVisibility(View.GONE);
        if (!editMode) {
            editButton.setBackgroundResource(R.drawable.community_edit);
        } else {
            editButton.setBackgroundResource(R.drawable.download_cross);
        }
        editButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    /**
     * Leaves edit mode on pause, so ticked rows and the delete bar do not survive a page switch.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (activity != null) {
            activity.clearPresenter();
        }
        exitEditMode();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Later calls to loadCollectionsFromDb check adapter for null, so after this they skip the
        // display step.
        adapter = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (activity != null) {
            activity = null;
        }
    }

    /**
     * Only acts when edit mode is on. It clears the selection, hides the delete bar, removes the
     * extra bottom padding, unticks the first adapter.b() rows and resets the select-all label and
     * icon.
     */
    private void exitEditMode() {
        try {
            if (editMode) {
                selectedCollections.clear();
                editButton.setBackgroundResource(R.drawable.community_edit);
                deleteLayout.setVisibility(View.GONE);
                recyclerView.setPadding(0, 0, -com.quadelia.hfrecyleviewlib.a.a_2.a(14.0F), 0);
                editMode = false;
                //清除全部选择
                for (int i = 0; i < adapter.b(); i++) {
                    CollectionBean bootBean = (CollectionBean) adapter.c(i);
                    bootBean.isSelected = false;
                }
                adapter.notifyDataSetChanged();
                allChooseText.setText(getString(R.string.shelf_all_select));
                Drawable componentLeft = getResources().getDrawable(R.drawable.shelf_allchoose);
                componentLeft.setBounds(0, 0, componentLeft.getMinimumWidth(), componentLeft.getMinimumHeight());
                allChooseText.setCompoundDrawables(componentLeft, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Buttons on the empty view open TaskCenterActivity with request code 100, whose result
     * onActivityResult reads.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_fuli_btn:
                startActivityForResult(new Intent(getActivity(), TaskCenterActivity.class), 100);
                break;
            case R.id.fuli_btn:
                startActivityForResult(new Intent(getActivity(), TaskCenterActivity.class), 100);
                break;

            // Entering edit mode greys out the delete label, adds deleteLayoutHeight as bottom
            // padding and shows the delete bar. Pressing the button again goes through
            // exitEditMode.
            case R.id.bookShelfEditor:
                if (editMode) {
                    exitEditMode();
                } else {
                    deleteText.setTextColor(Color.parseColor("#999999"));
                    Drawable componentLeft = getResources().getDrawable(R.drawable.shelf_nodelete);
                    componentLeft.setBounds(0, 0, componentLeft.getMinimumWidth(), componentLeft.getMinimumHeight());
                    deleteText.setCompoundDrawables(componentLeft, null, null, null);
                    deleteText.setText(getString(R.string.shelf_delete_now));
                    editButton.setBackgroundResource(R.drawable.download_cross);
                    deleteLayout.setVisibility(View.VISIBLE);
                    recyclerView.setPadding(0, 0, -com.quadelia.hfrecyleviewlib.a.a_2.a(14.0F), deleteLayoutHeight);
                    editMode = true;
                }
                try {
                    if (adapter.b() > 0) {
                        CollectionBean advertBean = ((CollectionBean) adapter.c(0));
                        advertBean.isSelected = advertBean.isSelected;
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.bottomlayout1:
                // Select-all toggle. When every row in adapter.i is already selected it clears the
                // selection. Otherwise it ticks each of the adapter.b() rows, stores each row's
                // index in bean.position and shows the count; with 6 rows the label reads the
                // delete string followed by "(6)".
                if (selectedCollections.size() == adapter.i.size()) {
                    allChooseText.setText(getString(R.string.shelf_all_select));
                    Drawable componentLeft = getResources().getDrawable(R.drawable.shelf_allchoose);
                    componentLeft.setBounds(0, 0, componentLeft.getMinimumWidth(), componentLeft.getMinimumHeight());
                    allChooseText.setCompoundDrawables(componentLeft, null, null, null);
                    selectedCollections.clear();
                    for (int i = 0; i < adapter.b(); i++) {
                        ((CollectionBean) adapter.c(i)).isSelected = false;
                    }

                    adapter.notifyDataSetChanged();
                    deleteText.setTextColor(Color.parseColor("#999999"));
                    Drawable componentLeft2 = getResources().getDrawable(R.drawable.shelf_nodelete);
                    componentLeft2.setBounds(0, 0, componentLeft.getMinimumWidth(), componentLeft.getMinimumHeight());
                    deleteText.setCompoundDrawables(componentLeft2, null, null, null);
                    deleteText.setText(getString(R.string.shelf_delete));
                } else {
                    allChooseText.setText(getString(R.string.shelf_cancel_all_select));
                    Drawable componentLeft = getResources().getDrawable(R.drawable.shelf_cancelchoose);
                    componentLeft.setBounds(0, 0, componentLeft.getMinimumWidth(), componentLeft.getMinimumHeight());
                    allChooseText.setCompoundDrawables(componentLeft, null, null, null);

                    selectedCollections.clear();
                    for (int i = 0; i < adapter.b(); i++) {
                        ((CollectionBean) adapter.c(i)).isSelected = true;
                        CollectionBean bootBean = (CollectionBean) adapter.c(i);
                        //已选删除多选传参
                        int position = i;
                        bootBean.position = position;
                        selectedCollections.add(bootBean);
                    }
                    adapter.notifyDataSetChanged();
                    deleteText.setTextColor(Color.parseColor("#333333"));
                    Drawable componentLeft2 = getResources().getDrawable(R.drawable.delete_red);
                    componentLeft2.setBounds(0, 0, componentLeft.getMinimumWidth(), componentLeft.getMinimumHeight());
                    deleteText.setCompoundDrawables(componentLeft2, null, null, null);
                    deleteText.setText(getString(R.string.shelf_delete) + "(" + selectedCollections.size() + ")");


                }
                break;

            case R.id.bottomlayout2:
                // Bulk delete runs only after confirmation. The selection is deleted and cleared,
                // edit mode ends, and the shelf reloads before the edit button's visibility is
                // checked, so the check sees the shrunken list.
                if (selectedCollections.size() > 0) {
                    dialog = new CommonDialog(getActivity(), getResources().getString(R.string.sure_delete), new View.OnClickListener() {
                        @SuppressLint("SimpleDateFormat")
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                            deleteCollections(selectedCollections);
                            selectedCollections.clear();
                            exitEditMode();
                            loadCollections();
                            boolean hasBookShelf = (collections != null && !collections.isEmpty()) || (searchCollections != null && !searchCollections.isEmpty());
                            if (hasBookShelf)
                                editButton.setVisibility(View.VISIBLE);
                            else
                                editButton.setVisibility(View.INVISIBLE);
                        }
                    });
                    dialog.show();
                }
                break;

            case R.id.checkConnected:
                NetworkSettingsUtils.openSettings(getActivity());
                break;

            case com.peltario.radiusimage.R.id.repeat:
                showEmptyView();
                break;
            default:
                break;

        }
    }

    /**
     * Request code 100 returning signSuccess true forces the signed first-stage state "3" and
     * reloads.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (data != null) {
                    boolean isSignedRequire = data.getBooleanExtra("signSuccess", false);
                    if (isSignedRequire){
                        loadState = STATE_SIGNED;
                        reloadData();
                    }
                }
                break;
        }

    }

    /**
     * Applies the same one-position shift as the delete handler when adapter.f() is non-null. The
     * shifted index selects the data, while the raw position is still what notifyItemChanged
     * needs.
     */
    @Override
    public void OnItemClick(View v, int position) {
        int index = adapter.f() == null ? position : position - 1;
        if (editMode) {
            toggleSelection(index, position);
        } else {
            openItem(index, v);
        }
    }

    /**
     * Unticking removes the first selected bean whose stored position equals positionCall and
     * resets the select-all label. Ticking stores the index and switches the label to cancel-all
     * once the selection size equals adapter.i.size(). The delete label then shows the count, or
     * turns grey when nothing is selected.
     */
    private void toggleSelection(int positionCall, int position) {
        CollectionBean bootBean = (CollectionBean) adapter.c(positionCall);

        if (null != bootBean) {
            if (bootBean.isSelected) {
                bootBean.isSelected = false;
                for (int i = 0; i < selectedCollections.size(); i++) {
                    int currentPostion = selectedCollections.get(i).position;
                    if (positionCall == currentPostion) {
                        selectedCollections.remove(i);
                        break;
                    }
                }
                allChooseText.setText(getString(R.string.shelf_all_select));
                Drawable componentLeft = getResources().getDrawable(R.drawable.shelf_allchoose);
                componentLeft.setBounds(0, 0, componentLeft.getMinimumWidth(), componentLeft.getMinimumHeight());
                allChooseText.setCompoundDrawables(componentLeft, null, null, null);
            } else {
                //已选删除多选传参
                bootBean.position = positionCall;
                selectedCollections.add(bootBean);
                bootBean.isSelected = true;
                if (selectedCollections.size() == adapter.i.size()) {
                    allChooseText.setText(getString(R.string.shelf_cancel_all_select));
                    Drawable componentLeft = getResources().getDrawable(R.drawable.shelf_cancelchoose);
                    componentLeft.setBounds(0, 0, componentLeft.getMinimumWidth(), componentLeft.getMinimumHeight());
                    allChooseText.setCompoundDrawables(componentLeft, null, null, null);
                }
            }
            adapter.notifyItemChanged(position);
            if (selectedCollections.size() != 0) {
                deleteText.setTextColor(Color.parseColor("#333333"));
                Drawable componentLeft2 = getResources().getDrawable(R.drawable.delete_red);
                componentLeft2.setBounds(0, 0, componentLeft2.getMinimumWidth(), componentLeft2.getMinimumHeight());
                deleteText.setCompoundDrawables(componentLeft2, null, null, null);
                deleteText.setText(getString(R.string.shelf_delete) + "(" + selectedCollections.size() + ")");
            } else {
                deleteText.setTextColor(Color.parseColor("#999999"));
                Drawable componentLeft = getResources().getDrawable(R.drawable.shelf_nodelete);
                componentLeft.setBounds(0, 0, componentLeft.getMinimumWidth(), componentLeft.getMinimumHeight());
                deleteText.setCompoundDrawables(componentLeft, null, null, null);
                deleteText.setText(getString(R.string.shelf_delete));
            }
        }
    }


    /**
     * Positions past adapter.b() open the saved search entry's url and name in
     * WebViewBaiduSearchActivity. A row with both MID and BIGMID equal to 0 is treated as an
     * advert. Other rows open the comic detail page or the story reader.
     */
    private void openItem(int positionCall, View v) {
        int position = positionCall;
        int collectionDataSize = adapter.b();
        if (position >= collectionDataSize) {
            if (searchCollections != null && !searchCollections.isEmpty()) {
                int index = position - collectionDataSize;
                if (index < searchCollections.size()) {
                    Intent intent = new Intent(getActivity(), WebViewBaiduSearchActivity.class);
                    SearchCollectionBean searchCollectionBean = searchCollections.get(index);
                    intent.putExtra("title", searchCollectionBean.name);
                    intent.putExtra("baiduurl", searchCollectionBean.url);
                    startActivity(intent);
                }
            }
        } else {
            final CollectionBean bootBean = (CollectionBean) adapter.c(position);
            if (bootBean != null) {
                if (bootBean.getMID() == 0 && bootBean.getBIGMID() == 0) {
                    // Loader-backed advert: the loaded object whose imageUrl matches the row's
                    // UpdateNum gets the click report. Server adverts are rebuilt from the bean
                    // fields loadAdverts filled and passed to handleAdClick.
                    if (AD_METHOD_TYPE.equals(bootBean.getCNAME())) {
                        if (null != gdtAdList && gdtAdList.size() > 0) {
                            for (int i = 0; i < gdtAdList.size(); i++) {
                                final AdBean ad = (AdBean) gdtAdList.get(i);
                                if (ad.imageUrl.equals(bootBean.getUpdateNum())) {
                                    if (gdtAd != null) {//发送广告点击事件
                                        gdtAd.adClick(v, ad.imageUrl);
                                    }
                                    ToastUtil.showShort(getActivity(), "启动后台下载");
                                    break;
                                }
                            }
                        }
                        if (null != baiduAdList && baiduAdList.size() > 0) {
                            for (int i = 0; i < baiduAdList.size(); i++) {
                                final AdBean ad = (AdBean) baiduAdList.get(i);
                                if (ad.imageUrl.equals(bootBean.getUpdateNum())) {
                                    if (baiduAdList != null)//发送广告点击事件
                                        baiduAd.adClick(v, ad.imageUrl);
                                    break;
                                }
                            }
                        }
                    } else {//如果是广告
                        GetproadBean advert = new GetproadBean();
                        advert.targetmethod = bootBean.getCNAME();
                        advert.title = bootBean.getMNAME();
                        advert.cornermark = bootBean.getAUTHOR();
                        advert.targetargument = bootBean.getLASTSELECT();
                        handleAdClick(advert);
                    }

                } else if (bootBean.isComic) {
                    BookDetailActivity.startDetail(getActivity(), "3", bootBean.getBIGMID() + "", "0", "3");
                    // Clears the update badge both in memory and in MY_COLLECTION, so the badge
                    // stays gone after the next reload.
                    if (bootBean.UPFLAG > 0) {
                        bootBean.UPFLAG = 0;
                        adapter.notifyDataSetChanged();
                        ContentValues values = new ContentValues();
                        values.put("UPFLAG", 0);
                        dbHelper.updateRow("MY_COLLECTION", values, "MID=?", new String[]{bootBean.getMID() + ""});
                    }
                } else {
                    // Rebuilds the reading position from the stored story (read_vid becomes the
                    // chapter id, read_oid the order id) and loads its chapter list before
                    // starting KingReaderActivity.
                    StoryBean collect =  StoryCollectDbOperator.getStoryCollect(dbHelper, "" + bootBean.getMID());
                    StoryReadBean readBean = new StoryReadBean();
                    readBean.bid = collect.bid;
                    readBean.bn = collect.bn;
                    readBean.cid = collect.read_vid + "";
                    readBean.oid = collect.read_oid;
                    readBean.story = collect.clone();
                    readBean.partList = StoryCollectDbOperator.getStoryChaptersListByOID(dbHelper, collect.bid, collect.read_oid, 200);
                    Intent intent = new Intent(getActivity(), KingReaderActivity.class);
                    intent.putExtra("storyReadBean", readBean);
                    startActivity(intent);

                }
            }
        }
    }

    /**
     * Does nothing when the fragment is hidden or detached. Otherwise the reload is posted to the
     * UI thread, because loadCollections changes views.
     */
    @Override
    public void refresh() {
        if (!isVisible() || activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadCollections();
            }
        });
    }

    @Override
    public void update(Object data) {

    }

    /**
     * First and later visibility report the same page start.
     */
    @Override
    public void firstResumeVisible() {
        AppUtils.reportPageStart(getActivity(), "3", null, "0");
    }

    @Override
    public void resumeVisible() {
        AppUtils.reportPageStart(getActivity(), "3", null, "0");
    }

    @Override
    public void pauseVisible() {
    }

    /**
     * 按广告指向方式跳转
     */
    private void handleAdClick(GetproadBean advert) {
        String targetMethod = advert.targetmethod;
        if (TextUtils.isEmpty(targetMethod)) {
            targetMethod = "0";
        }
        switch (targetMethod) {
            // "1" opens targetargument with ACTION_VIEW. Any exception, such as an unparsable or
            // unhandled URI, shows the url_error toast.
            case "1":
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(advert.targetargument));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.url_error), Toast.LENGTH_LONG).show();
                }
                break;
            case "2": {
                Intent intent = new Intent(getActivity(), ResultSearchActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("tittle", advert.title);
                intent.putExtra("keyword", advert.targetargument);
                intent.putExtra("selector", "subject");
                startActivity(intent);
                break;
            }
            case "3": {
                Intent intent = new Intent(getActivity(), ResultSearchActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("keyword", advert.targetargument);
                intent.putExtra("tittle", advert.title);
                startActivity(intent);
                break;
            }
            case "4":
                BookDetailActivity.startDetail(getActivity(), "3", advert.targetargument, "0", "3");
                break;
            // "5" appends the stored rotateArgs to the page address, using "&" when the argument
            // already has a "?" and "?" otherwise. Example: "page?a=1" becomes "page?a=1&"
            // followed by rotateArgs. If no rotateArgs is stored, the text "null" is appended.
            case "5": {
                String targetArgument = advert.targetargument;
                int indexOf = targetArgument.indexOf("?");
                String rotateArgs = getLocalString("rotateArgs", null);
                String contentUrl = indexOf != -1 ? targetArgument + "&" + rotateArgs : targetArgument + "?" + rotateArgs;
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("contenturl", contentUrl);
                intent.putExtra("url", advert.targetargument);
                startActivity(intent);
                break;
            }
            case "6": {
                int lastIndexOf = advert.targetargument.lastIndexOf("/");
                advert.targetargument.substring(lastIndexOf + 1);
                downloadApk(getActivity(), advert.targetargument, advert.name);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Grid adapter built on com.quadelia.hfrecyleviewlib.k. Positions below i.size() bind
     * collection and advert rows; later positions bind entries from searchList. It reads the
     * fragment's editMode directly, so notifyDataSetChanged after toggling the mode redraws the
     * checkboxes.
     */
    class CollectionAdapter extends com.quadelia.hfrecyleviewlib.k {
        private Context context;
        private DisplayImageOptions imageOptions;
        private ImageLoader imageLoader;
        private AdInterface gdtAd;
        private List<Object> gdtAdList;
        private AdInterface baiduAd;
        private List<Object> baiduAdList;
        private List<SearchCollectionBean> searchList = null;

        @Override
        public void a(com.quadelia.hfrecyleviewlib.c_2 holder, Object item, int position) {
            bindItem((CollectionViewHolder) holder, (CollectionBean) item, position);
        }

        @Override
        public com.quadelia.hfrecyleviewlib.c_2 b(View itemView) {
            return createViewHolder(itemView);
        }

        public CollectionAdapter(int layoutResId, ImageLoader imageLoader, DisplayImageOptions imageOptions, Context context) {
            super(layoutResId);
            this.context = context;
            this.imageOptions = imageOptions;
            this.imageLoader = imageLoader;
        }

        /**
         * Maps a shelf position into searchList by subtracting i.size(), or 0 when i is null.
         * Positions outside the list are ignored.
         */
        public void removeSearchItem(int position) {
            if (null == searchList) return;
            int index = position - (null == i ? 0 : i.size());
            if (index >= 0 && index < searchList.size()) {
                searchList.remove(index);
                notifyDataSetChanged();
            }
        }

        public void setSearchCollections(List<SearchCollectionBean> searchCollections) {
            this.searchList = searchCollections;
        }

        public void setGdtAd(AdInterface gdtAd) {
            this.gdtAd = gdtAd;
        }

        public void setGdtAdList(List<Object> gdtAdList) {
            this.gdtAdList = gdtAdList;
        }

        public void setBaiduAd(AdInterface baiduAd) {
            this.baiduAd = baiduAd;
        }

        public void setBaiduAdList(List<Object> baiduAdList) {
            this.baiduAdList = baiduAdList;
        }

        public CollectionViewHolder createViewHolder(View itemView) {
            return new CollectionViewHolder(itemView);
        }

        public void bindItem(CollectionViewHolder holder, final CollectionBean bootBean, final int position) {
            int collectionDataSize = i.size();
            if (null != searchList && !searchList.isEmpty() && position >= collectionDataSize) {
                CollectionViewHolder holder1 = holder;
                SearchCollectionBean searchCollectionBean = searchList.get(position - collectionDataSize);
                if (null != searchCollectionBean) {
                    holder1.adLabel.setVisibility(View.GONE);
                    holder1.adLogo.setVisibility(View.GONE);
                    holder1.titleView.setText(searchCollectionBean.name);
                    holder1.updateBadge.setVisibility(View.GONE);
                    imageLoader.displayImage("file://" + searchCollectionBean.imagepaht, holder1.coverImage, imageOptions, null);
                }
            } else {
                //编辑模式下浮层图片有显示，反之隐藏
                CollectionViewHolder holder1 = holder;
                if (editMode) {
                    holder1.coverMask.setVisibility(View.VISIBLE);
                    holder1.selectBox.setVisibility(View.VISIBLE);
                    if (bootBean.isSelected) {
                        holder1.selectBox.setBackgroundResource(R.drawable.download_checkbox_pressed);
                    } else {
                        holder1.selectBox.setBackgroundResource(R.drawable.download_checkbox_normal);
                    }
                } else {
                    holder1.coverMask.setVisibility(View.GONE);
                    holder1.selectBox.setVisibility(View.GONE);
                }
                if (bootBean != null) {

                    // MID为0的条目为广告
                    if (bootBean.getMID() == 0) {
                        holder1.adLabel.setVisibility(View.VISIBLE);
                        if (TextUtils.equals(bootBean.getAUTHOR(), "")) {
                            holder1.updateBadge.setVisibility(View.VISIBLE);
                            if (null != gdtAdList && gdtAdList.size() > 0) {
                                holder1.adLabel.setVisibility(View.VISIBLE);
                                for (int i = 0; i < gdtAdList.size(); i++) {
                                    final AdBean ad = (AdBean) gdtAdList.get(i);
                                    if (TextUtils.equals(bootBean.getUpdateNum(), ad.imageUrl)) {
                                        //设置广告数据
                                        holder1.titleView.setText(bootBean.getMNAME());
                                        holder1.adLabel.setText(bootBean.getAUTHOR());
                                        ReaderHelper.applyTextStyle(holder1.adLabel, com.peltario.comic.bubble.R.color.white, R.drawable.shape_collection_superscript);
                                        ImageLoaderUtil.displayImage(imageLoader, bootBean.getUpdateNum(), holder1.coverImage, imageOptions);
                                        if (gdtAd != null)//广告曝光
                                            gdtAd.onExposured(holder.itemView, ad.imageUrl);
                                    }
                                }
                                //百度广告
                            } else if (null != baiduAdList && !baiduAdList.isEmpty()) {
                                holder1.adLabel.setVisibility(View.VISIBLE);
                                for (int i = 0; i < baiduAdList.size(); i++) {
                                    final AdBean ad = (AdBean) baiduAdList.get(i);
                                    if (TextUtils.equals(bootBean.getUpdateNum(), ad.imageUrl)) {
                                        //设置广告数据
                                        holder1.titleView.setText(bootBean.getMNAME());
                                        holder1.adLabel.setText(bootBean.getAUTHOR());
                                        ReaderHelper.applyTextStyle(holder1.adLabel, com.peltario.comic.bubble.R.color.white, R.drawable.shape_collection_superscript);
                                        imageLoader.displayImage(bootBean.getUpdateNum(), holder1.coverImage, imageOptions, null);
                                        if (baiduAd != null)//广告曝光
                                            baiduAd.onExposured(holder.itemView, ad.imageUrl);
                                    }
                                }
                            } else {
                                holder1.adLabel.setVisibility(View.GONE);
                            }
                        } else {
                            holder1.updateBadge.setVisibility(View.GONE);
                            if (!TextUtils.isEmpty(bootBean.getAUTHOR())) {
                                holder1.adLabel.setText(bootBean.getAUTHOR());
                                ReaderHelper.applyTextStyle(holder1.adLabel, com.peltario.comic.bubble.R.color.white, R.drawable.shape_collection_superscript);
                            } else {
                                holder1.adLabel.setVisibility(View.GONE);
                            }
                            try {
                                imageLoader.displayImage(bootBean.getUpdateNum(), holder1.coverImage, imageOptions, null);
                            } catch (OutOfMemoryError e) {
                                e.printStackTrace();
                            }
                            holder1.titleView.setText(bootBean.getMNAME());
                        }
                    } else {
                        // Book row. Stories get a label with the story tips background and comics
                        // none. The red badge follows UPFLAG > 0. OutOfMemoryError from a large
                        // cover is caught, so only that image fails instead of the whole list.
                        holder1.adLabel.setVisibility(View.GONE);
                        //非广告样式
                        if (bootBean.isComic) {
                            holder1.adLabel.setVisibility(View.GONE);

                        } else {
                            holder1.adLabel.setVisibility(View.VISIBLE);
                            holder1.adLabel.setBackgroundResource(R.drawable.bookshelf_storytips);
                        }
                        holder1.adLogo.setVisibility(View.GONE);
                        //更新红点
                        if (bootBean.getUPFLAG() > 0) {
                            holder1.updateBadge.setVisibility(View.VISIBLE);
                        } else {
                            holder1.updateBadge.setVisibility(View.GONE);
                        }
                        holder1.titleView.setText(bootBean.getBIGMNAME());
                        //捕获图片加载时的内存溢出
                        try {
                            imageLoader.displayImage(bootBean.getLOGOURL(), holder1.coverImage, imageOptions, null);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                        }

                    }

                }
            }

        }

        /**
         * Looks up the seven child views once per item view, so binding does not search the view
         * tree again.
         */
        public class CollectionViewHolder extends com.quadelia.hfrecyleviewlib.c_2 {
            public TextView titleView;
            public ImageView coverImage;
            public ImageView updateBadge;
            public TextView adLabel;
            public ImageView coverMask;
            public ImageView selectBox;
            public ImageView adLogo;

            public CollectionViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.main_recommend_text);
                coverImage = (ImageView) itemView.findViewById(R.id.main_recommend_image);
                adLabel = (TextView) itemView.findViewById(R.id.bookshelf_ad);
                updateBadge = (ImageView) itemView.findViewById(R.id.image_update);
                coverMask = (ImageView) itemView.findViewById(R.id.main_recommend_imagecover);
                selectBox = (ImageView) itemView.findViewById(R.id.select_item);
                adLogo = (ImageView) itemView.findViewById(R.id.ad_logo);
            }
        }
    }
}
