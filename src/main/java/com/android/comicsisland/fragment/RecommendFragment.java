/*
 * Runs the recommendation tab: a banner carousel sits as a header above a two-column grid of topic
 * items, and taps on either open a target screen through toTargetActivity. Loading is chained:
 * firstResumeVisible or refresh asks for banners (requestType 2), and only a banner response with
 * a non-empty list triggers the topic request (requestType 1). Both requests report through the
 * same finishQuery, so the shared requestType field alone decides how a response is parsed. Ad
 * slots in the banner list are set aside, filled when GDTAdvert or BaiduAdvert return ads, put
 * back at their server index, and the carousel is rebuilt each time. While the fragment is
 * resumed, a Handler advances the carousel every 5000 ms.
 */
package com.android.comicsisland.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BookStoreActivity;
import com.android.comicsisland.activity.ComicNewBooklistActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.TabNovelActivity;
import com.android.comicsisland.activity.WebViewActivity;
import com.android.comicsisland.advert.AdBean;
import com.android.comicsisland.advert.AdInterface;
import com.android.comicsisland.advert.AdLoadListener;
import com.android.comicsisland.advert.BaiduAdvert;
import com.android.comicsisland.advert.GDTAdvert;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.HongBaoCountResult;
import com.android.comicsisland.bean.IndexTopicBean;
import com.android.comicsisland.bean.RmListBasicType;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.firebase.FirebaseAnalyticsHelper;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ReadPacketUtil;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.TopicItemFactory;
import com.android.comicsisland.widget.HFGridMuiltTypeSpanSizeLookup;
import com.android.comicsisland.widget.MultiStateView;
import com.android.comicsisland.widget.MyViewPager;
import com.android.comicsisland.widget.RecommendGapDecoration;
import com.comics.hotoon.oversea.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadelia.bannerviewlib.BannerViewPager;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.util.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comic.commonlib.util.GsonUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 推荐
 */
public class RecommendFragment extends BaseQueryFragment implements BannerViewPager.OnBannerItemClickListener, RecyclerItemListeners.OnItemClickListener {

    /**
     * These three are compared with topic types in topicClickListener and OnItemClick; TOPLIST and
     * NOVEL share their values with constants below, so a switch can list only one name for each
     * value.
     */
    public static final int TOPIC_TYPE_TOPLIST = 100;
    public static final int TOPIC_TYPE_BOOKLIST = 102; // 精品书单
    public final static int TOPIC_TYPE_NOVEL = 109;

    /**
     * Compile-time constants equal to the ones above; a switch case naming both TOPIC_TYPE_ALT_100
     * and TOPIC_TYPE_TOPLIST would be a duplicate label.
     */
    public static final int TOPIC_TYPE_ALT_100 = 100;
    public static final int TOPIC_TYPE_ALT_101 = 101;
    public static final int TOPIC_TYPE_ALT_102 = 102;
    public static final int TOPIC_TYPE_ALT_103 = 103;
    public static final int TOPIC_TYPE_ALT_109 = 109;

    /**
     * Of this group, OnItemClick uses only 104, 110 and 111, to make whole-item taps do nothing.
     */
    public static final int TOPIC_TYPE_101 = 101;
    public static final int TOPIC_TYPE_103 = 103;
    public static final int TOPIC_TYPE_104 = 104;
    public static final int TOPIC_TYPE_105 = 105;
    public static final int TOPIC_TYPE_106 = 106;
    public static final int TOPIC_TYPE_107 = 107;
    public static final int TOPIC_TYPE_108 = 108;
    public static final int TOPIC_TYPE_110 = 110;
    public static final int TOPIC_TYPE_111 = 111;
    public static final int TOPIC_TYPE_112 = 112;

    /**
     * Holds the last topic list parsed from a requestType 1 response; it replaces the adapter's
     * items each time.
     */
    private List<RecyclerItem> items;
    /**
     * Created once per fragment instance and kept when the view is recreated, so the header and
     * child click listeners are registered only once.
     */
    private HeaderFooterAdapter adapter;
    private RecyclerView recyclerView;
    private MultiStateView stateView;
    /**
     * True from firstResumeVisible or resumeVisible until pauseVisible; the auto-scroll handler
     * reschedules itself only while it is true.
     */
    private boolean resumed;
    /**
     * Inflated once and reused across view recreation; onActivityCreated detaches it from any old
     * parent before the adapter shows it again.
     */
    private View bannerView;
    /**
     * Set to "1" in onActivityCreated and sent as the viewtype parameter whenever the topic list
     * is requested from this field.
     */
    private String viewType;
    /**
     * 2 while the banner request is the latest sent, 1 for the topic request; finishQuery reads
     * it, so whichever request set it last decides how the next response is parsed.
     */
    private int requestType;
    private TextView hongbaoCountView;
    private ImageView hongbaoView;
    GridLayoutManager gridLayoutManager;

    /**
     * Ad providers and their loaded ad lists; each list stays null until its provider returns a
     * non-empty list.
     */
    private AdInterface gdtAdvert = null;
    private AdInterface baiduAdvert = null;
    private List<Object> gdtAds = null;
    private List<Object> baiduAds = null;
    /**
     * Slides in display order: non-ad entries are added at once, and ad slots are inserted once
     * their ads arrive. Nothing here clears it, so refresh only reloads banners while it is empty.
     */
    private List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();
    /**
     * Ad slots (targetmethod "11" with a known targetargument), each with bannerIndex holding its
     * position in the server list.
     */
    private List<BookShopBannerBean> adBanners = new ArrayList<BookShopBannerBean>();
    /*viewPager相关*/
    private MyViewPager bannerPager;
    private View headerView;
    private TextView bannerTitle;
    private LinearLayout pointLayout;
    private BannerPagerAdapter pagerAdapter;
    /**
     * One dot per entry in banners, rebuilt by buildBannerViews.
     */
    private ImageView[] pointViews;
    private List<View> bannerViews = null;
    /**
     * Pager position, which grows without wrapping; because the adapter count is
     * Integer.MAX_VALUE, every use takes it modulo the view count.
     */
    private int currentPage = 0;

    /**
     * Each message moves the pager to currentPage, then, if resumed, increments it and queues the
     * next tick. Traced from page 0: the first tick sets page 0 again and moves currentPage to 1,
     * so the first visible advance comes about 10 s after startAutoScroll.
     */
    @SuppressLint("HandlerLeak")
    Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (bannerPager != null) {
                bannerPager.setCurrentItem(currentPage);
            }
            if (resumed) {
                currentPage++;
                autoScrollHandler.sendEmptyMessageDelayed(AUTO_SCROLL_MESSAGE, 5000);
            }
        }
    };
    private int scrollState; // 列表滑动状态

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, which matches the fragment's whole life;
        // onEventMainThread receives the posts.
        EventBus.getDefault().register(this);
        // bannerImageOptions draws carousel slides; placeholderImageOptions is handed to
        // TopicItemFactory for topic covers. Both cache in memory and on disc and decode as
        // RGB_565.
        bannerImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.shdow)
                .showImageOnFail(R.drawable.shdow)
                .cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
        placeholderImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(com.peltario.comic.bubble.R.drawable.loading_bookrack).showImageForEmptyUri(com.peltario.comic.bubble.R.drawable.loading_bookrack).showImageOnFail(com.peltario.comic.bubble.R.drawable.loading_bookrack).
                cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
        registIntoPageTagAction(34535);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommendnew, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 显示的视图
        stateView = (MultiStateView) getView().findViewById(R.id.recommendnew_stateview);
        // 列表
        recyclerView = (RecyclerView) getView().findViewById(R.id.recommendnew_recyclerview);
        // banner头布局
        if (bannerView == null) {
            // Inflated with no parent, so the adapter can attach it as its header.
            bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.bookshop_viewpager, null);
        } else if (bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        // banner文本
        bannerTitle = (TextView) bannerView.findViewById(R.id.sub);
        // banner轮播
        bannerPager = (MyViewPager) bannerView.findViewById(R.id.viewpager);
        // banner轨迹点
        pointLayout = (LinearLayout) bannerView.findViewById(R.id.layout_point);
        // Listeners are bound to view ids inside items. bookClickListener and coverClickListener
        // read a BookShopBannerBean from the clicked view's tag, while topicClickListener reads an
        // adapter index from it.
        if (adapter == null) {
            // 专题适配器
            adapter = new HeaderFooterAdapter();
            adapter.addHeaderView(bannerView);
            // 添加头部
            adapter.setOnItemClickListener(this);
            // 专题点击
            adapter.addChildClickListener(R.id.type1_click_view, topicClickListener);
            adapter.addChildClickListener(R.id.rmTypeView5_bigCoverImg, bookClickListener);
            adapter.addChildClickListener(R.id.rmTypeView5_smailCoverImg1, bookClickListener);
            adapter.addChildClickListener(R.id.rmTypeView5_smailCoverImg2, bookClickListener);
            adapter.addChildClickListener(R.id.rmTypeView5_smailCoverImg3, bookClickListener);
            adapter.addChildClickListener(R.id.coverImg_view, coverClickListener);
            adapter.addChildClickListener(R.id.rmTypeView9_smailCoverImg1, coverClickListener);
            adapter.addChildClickListener(R.id.rmTypeView9_smailCoverImg2, coverClickListener);
            adapter.addChildClickListener(R.id.rmTypeView9_smailCoverImg3, coverClickListener);
            adapter.addChildClickListener(R.id.rmTypeView10_smailCoverImg1, bookClickListener);
            adapter.addChildClickListener(R.id.rmTypeView10_smailCoverImg2, bookClickListener);
            adapter.addChildClickListener(R.id.rmTypeView10_smailCoverImg3, bookClickListener);
            adapter.addChildClickListener(R.id.rmTypeView10_smailCoverImg4, bookClickListener);
            adapter.addChildClickListener(R.id.rmTypeView10_smailCoverImg5, bookClickListener);
            adapter.addChildClickListener(R.id.rmTypeView10_smailCoverImg6, bookClickListener);
        }
        // The RecyclerView is new for each created view, so the layout manager, decoration and
        // scroll listener are added again here, while the adapter is reused.
        recyclerView.setAdapter(adapter);
        // Two spans; the lookup is given both the adapter and the layout manager, so each
        // position's span is chosen from the adapter rather than being fixed at one of two.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        HFGridMuiltTypeSpanSizeLookup hfGridMuiltTypeSpanSizeLookup = new HFGridMuiltTypeSpanSizeLookup();
        hfGridMuiltTypeSpanSizeLookup.setAdapter(adapter);
        hfGridMuiltTypeSpanSizeLookup.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(hfGridMuiltTypeSpanSizeLookup);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The gap decoration adds no top offset, so the banner header sits flush at the top.
        RecommendGapDecoration recommendGapDecoration = new RecommendGapDecoration(15);
        recommendGapDecoration.setOffsetTopEnabled(false);
        recyclerView.addItemDecoration(recommendGapDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
            }

            // Forwards every vertical scroll delta to the host, which must be a BookStoreActivity
            // or the cast throws ClassCastException.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ((BookStoreActivity) getActivity()).onGridScrolled(gridLayoutManager, dy);
            }
        });
        viewType = "1";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A logged-in user (non-empty uid) is sent to the web reward page; otherwise a toast is
        // shown and LoginActivity is opened.
        view.findViewById(R.id.hongbao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String token = "";
                if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    startActivity(WebViewActivity.newIntent(getActivity(),
                            "答题领红包",
                            "https://h5.rewards.example/public/reward-page/main.html?timestamp=%s&platform=android&version=4&token=",
                            token));
                } else {
                    ToastUtil.showShort(getActivity(), "登录才能领红包哦～～");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        // Kept for refreshHongbaoCount, which firstResumeVisible and resumeVisible call after this
        // view exists.
        hongbaoCountView = (TextView) view.findViewById(R.id.hongbao_count);
        hongbaoView = (ImageView) view.findViewById(R.id.hongbao);
    }

    /**
     * Only the banner request starts here; the topic list follows from handleBannerResponse once
     * banners parse.
     */
    @Override
    public void firstResumeVisible() {
        AppUtils.trackEvent2(getActivity(), "41");
        resumed = true;
        loadBanners(); // 先拉取banner，而后加载专题栏
        refreshHongbaoCount();
    }

    /**
     * Restarts auto-scroll and reloads whichever stage, banners or topics, is still empty.
     */
    @Override
    public void resumeVisible() {
        resumed = true;
        startAutoScroll();
        refresh();
        refreshHongbaoCount();
    }

    @Override
    public void pauseVisible() {
        resumed = false;
        stopAutoScroll();
    }

    /**
     * Shows or hides the icon and badge from ReadPacketUtil, then fetches the count only when
     * showing is allowed.
     */
    public void refreshHongbaoCount() {
        // 如果有新的红包,显示icon,并请求红包个数
        boolean canShow = ReadPacketUtil.canShowRedPacket(getActivity(), ApiConstants.CURRENT_USER.uid);
        hongbaoView.setVisibility(canShow ? View.VISIBLE : View.GONE);
        hongbaoCountView.setVisibility(!canShow ? View.GONE : View.VISIBLE);
        // 开始请求
        if (canShow && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.zhuishuId)) {
            RequestApi.requestHongbaoCount(getActivity(), new ResponseCallback() {
                @Override
                public void onResponseSuc(String response) {
                    if (hongbaoCountView != null) {
                        HongBaoCountResult result = GsonUtils.parseObject(response, HongBaoCountResult.class);
                        if (result != null && result.isOk() && result.getCount() > 0) {
                            hongbaoCountView.setVisibility(View.VISIBLE);
                            // Caps the badge text: a count of 1200 shows "999+", 12 shows "12"; a
                            // zero count or a failed parse hides the badge.
                            String count = result.getCount() > 999 ? "999+" : String.valueOf(result.getCount());
                            hongbaoCountView.setText(count);
                        } else {
                            hongbaoCountView.setVisibility(View.GONE);
                        }
                    }
                }

                // A failed request leaves the icon and badge as they were set above.
                @Override
                public void onResponseFail(Throwable error, String content) {
                }
            });
        }
    }

    /**
     * Indexes banners directly by position; this path sets sourceType "1", while the list path in
     * handleBannerClick sets "2".
     */
    @Override
    public void onBannerItemClick(View view, int position) {
        BookShopBannerBean bannerEntity = banners.get(position);
        bannerEntity.sourceType = "1";
        onBannerTap(bannerEntity, view);
    }

    /**
     * 加载banner
     */
    private void loadBanners() {
        // A call made while a request is already loading sends nothing new; showError then shows
        // the error state only if the list is empty.
        if (stateView.isLoadingView() || !CommonUtils.isNetworkAvailable(getActivity())) {
            showError();
        } else {
            stateView.setViewState(MultiStateView.ViewState.LOADING);
            // Set before sending so that finishQuery parses the reply as banners.
            requestType = 2;
            reqParam.clear();
            reqParam.put("adgroupid", "154");
            reqParam.put("platformtype", String.valueOf(platformType()));
            reqParam.put("maxtargetmethod", "99");
            exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.GET_PROAD_PATH, false, -1);
        }
    }

    /**
     * 加载专题类型
     */
    private void loadTopicList(String viewType) {
        // With no network, nothing is sent and no error state is shown.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            try {
                requestType = 1;
                reqParam.clear();
                reqParam.put("viewtype", viewType);
                exeGetQueryAddToken(ApiConstants.API_BASE_URL + ApiConstants.CUSTOMER_VIEW_PATH, false, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A failure of either request, banners or topics, shows the error state, but only while the
     * list has no items.
     */
    @Override
    protected void failQuery(Throwable t, String s, int statusCode, String port) {
        super.failQuery(t, s, statusCode, port);
        showError();
    }

    @Override
    protected void finishQuery(String s, int port) {
        super.finishQuery(s, port);
        handleBannerResponse(s, port);
    }

    /**
     * Only code "200" counts as success; any other code shows the error state. The state becomes
     * CONTENT before parsing, so a parse exception, which is caught and printed, leaves the
     * content view showing.
     */
    private void handleBannerResponse(String s, int port) {
        try {
            String code = CommonUtils.getJsonString(s, "code");
            String info = "";
            if ("200".equals(code)) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                // Topic response: TopicItemFactory builds the items, which replace the adapter's
                // contents.
                if (requestType == 1) {// 专题布局
                    info = CommonUtils.getJsonString(s, "info");
                    items = TopicItemFactory.parseTopics(info, placeholderImageOptions);
                    adapter.setItems(items);
                }
                if (requestType == 2) {// 轮播图
                    info = CommonUtils.getJsonString(s, "info");
                    List<BookShopBannerBean> list = new ArrayList<>();
                    // An empty JSON array "[]" has length 2 and is skipped, and then no topic
                    // request follows.
                    if (info.length() > 2) {
                        Type type = new TypeToken<List<BookShopBannerBean>>() {
                        }.getType();
                        Gson gson = new Gson();
                        //通过gjson解析获得一个javabean的列表
                        list = gson.fromJson(info, type);
                        if (list != null && !list.isEmpty()) {
                            // Splits ad slots from normal slides and starts any ad loads; the
                            // carousel is built now from the non-ad slides and rebuilt by each ad
                            // callback, and only then are topics requested.
                            int advertSize = splitAdBanners(list);// 广告轮播图的数量
                            showBannersIfReady();
                            loadTopicList(viewType);// viewType为专题类型
                        }
                    }

                }
            } else {
                showError();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds only while attached to an activity and with at least one slide, so an empty banners
     * list leaves the old carousel as it is.
     */
    private void showBannersIfReady() {
        if (getActivity() != null && banners != null && banners.size() > 0) {
            buildBannerViews();
        }
    }

    /**
     * The message must name this class's simple name in target; its data is JSON decoded into a
     * BookShopBannerBean and opened like a tapped item.
     */
    public void onEventMainThread(EventMessage message) {
        if (RecommendFragment.class.getSimpleName().equals(message.target)) {
            BookShopBannerBean bookShopBannerBean = JsonUtils2.fromJson(message.data, BookShopBannerBean.class);
            if (bookShopBannerBean != null) {
                openBannerTarget(bookShopBannerBean);
            }
        }
    }

    /**
     * 专题点击
     */
    View.OnClickListener topicClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag must be an Integer; a null tag throws NullPointerException when unboxed.
            if ((int) view.getTag() != 1000) {
                RmListBasicType rmListBasicType = (RmListBasicType) adapter.getItem((int) view.getTag());
                if (rmListBasicType != null) {
                    // Assumes the item's data is an IndexTopicBean whose obj is a
                    // BookShopBannerBean; other types throw ClassCastException.
                    IndexTopicBean indexTopicBean = (IndexTopicBean) rmListBasicType.getData();
                    BookShopBannerBean bookShopBannerBean = (BookShopBannerBean) indexTopicBean.getObj();
                    if (bookShopBannerBean != null) {
                        bookShopBannerBean.funType = "51";
                        bookShopBannerBean.posId = "41";
                    }
                    if (indexTopicBean.getTopicType() == TOPIC_TYPE_BOOKLIST && bookShopBannerBean != null && "3".equals(bookShopBannerBean.tag)) {
                        FirebaseAnalyticsHelper.getInstance(getActivity()).logEvent("Featured_Collections", "点击精品书单Collections按钮事件"); // 埋点
                        startActivity(new Intent(getActivity(), ComicNewBooklistActivity.class));
                    } else if (indexTopicBean.getTopicType() == TOPIC_TYPE_TOPLIST && bookShopBannerBean != null && "4".equals(bookShopBannerBean.tag)) {
                        // Posts the plain string "toplist" on the default bus for whichever
                        // subscriber handles String events.
                        EventBus.getDefault().post("toplist");
                    } else if (indexTopicBean.getTopicType() == TOPIC_TYPE_NOVEL && bookShopBannerBean != null && "5".equals(bookShopBannerBean.tag)) {
                        startActivity(new Intent(getActivity(), TabNovelActivity.class));
                    } else {
                        handleBannerClick(bookShopBannerBean);
                    }
                }
            }
        }
    };

    /**
     * Ignores null beans and marks list-originated taps with sourceType "2" before opening.
     */
    public void handleBannerClick(BookShopBannerBean bookShopBannerBean) {
        if (bookShopBannerBean != null) {
            bookShopBannerBean.sourceType = "2";
            openBannerTarget(bookShopBannerBean);
        }
    }

    /**
     * Shared exit for every tap path. targetmethod must be a decimal integer: null or other text
     * makes parseInt throw NumberFormatException before toTargetActivity is reached.
     */
    private void openBannerTarget(BookShopBannerBean bookShopBannerBean) {
        int targetMethod = Integer.parseInt(bookShopBannerBean.targetmethod);
        bookShopBannerBean.funType = "41";
        toTargetActivity(getActivity(), bookShopBannerBean, "9");
    }

    /**
     * Reads the bean the item view set as its tag; a view with no tag does nothing.
     */
    View.OnClickListener bookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BookShopBannerBean bookShopBannerBean = (BookShopBannerBean) view.getTag();
            if (bookShopBannerBean != null) {
                openBannerTarget(bookShopBannerBean);
            }
        }
    };

    /**
     * Reads its bean from the tag and opens it, the same way as bookClickListener.
     */
    View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BookShopBannerBean bookShopBannerBean = (BookShopBannerBean) view.getTag();
            if (bookShopBannerBean != null) {
                openBannerTarget(bookShopBannerBean);
            }
        }
    };

    /**
     * 推荐专题点击
     */
    @Override
    public void OnItemClick(View view, int position) {
        int pos = adapter.getDataPosition(position);
        RmListBasicType rmListBasicType = (RmListBasicType) adapter.getItem(pos);
        if (rmListBasicType != null) {
            switch (rmListBasicType.getType()) {
                case TOPIC_TYPE_TOPLIST:
                case TOPIC_TYPE_104:
                case TOPIC_TYPE_NOVEL:
                case TOPIC_TYPE_110:
                case TOPIC_TYPE_111:
                    break;
                default:
                    try {
                        BookShopBannerBean bannerEntity = (BookShopBannerBean) ((IndexTopicBean) rmListBasicType.getData()).getObj();
                        handleBannerClick(bannerEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Ad slots (targetmethod "11") never navigate; every other slide goes to openBannerTarget.
     */
    public void onBannerTap(BookShopBannerBean bannerEntity, View target) {
        if (!"11".equals(bannerEntity.targetmethod)) {
            openBannerTarget(bannerEntity);
        }
    }

    /**
     * 分类广告轮播图，并加载广告
     * 主要就两步，1为广告轮播图和普通轮播图分类，2为将分类出来的广告轮播图(adBanners)添加对应的广告数据(Ads)
     */
    private int splitAdBanners(List<BookShopBannerBean> bookShopBannerEntities) {
        int gdtAdCount = 0;
        int baiduAdCount = 0;
        BookShopBannerBean bannerEntity;
        for (int i = 0; i < bookShopBannerEntities.size(); i++) {
            bannerEntity = bookShopBannerEntities.get(i);
            boolean adTag = false;
            if ("11".equals(bannerEntity.targetmethod)) {//此时是广告
                switch (bannerEntity.targetargument) {
                    case "gdt|001": {
                        adTag = true;
                        gdtAdCount++;
                        break;
                    }
                    case "bd|001": {
                        adTag = true;
                        baiduAdCount++;
                        break;
                    }
                }
            }
            if (adTag) {//是广告
                // Records where the slot sat in the server list so the ad callback can put it back
                // there.
                bannerEntity.bannerIndex = i;
                adBanners.add(bannerEntity);
            } else {
                banners.add(bannerEntity);
            }
        }

        // One provider object per split, asked for as many ads as there are slots of its kind.
        if (gdtAdCount > 0) {
            gdtAdvert = new GDTAdvert(getActivity(), new AdLoadListener() {

                @Override
                public void adLoadFail(int adProvider) {
                }

                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public void adLoadComplete(List<Object> Ads) {
                    // Fills this provider's slots in adBanners order with returned ads. With two
                    // gdt slots and one ad returned, the first slot gets ad 0 and is inserted into
                    // banners, and the second is removed from adBanners. If the provider returned
                    // more ads than adBanners holds, no slot is filled.
                    if (Ads != null && !Ads.isEmpty()) {
                        gdtAds = Ads;
                        int gdtCount = gdtAds.size();
                        Iterator iterator;
                        if (adBanners != null && !adBanners.isEmpty()) {
                            // Counts the ads used so far; it is a local count, separate from the
                            // split count of the same name.
                            int gdtAdCount = 0;
                            BookShopBannerBean bookShopBannerBean;
                            AdBean adBean;
                            for (iterator = adBanners.iterator(); iterator.hasNext(); ) {
                                bookShopBannerBean = (BookShopBannerBean) iterator.next();
                                if ("11".equals(bookShopBannerBean.targetmethod)) {// 11是广告标记
                                    if ("gdt|001".equals(bookShopBannerBean.targetargument)) {
                                        if (gdtCount <= adBanners.size()) {
                                            if (gdtAdCount < gdtCount) {
                                                adBean = (AdBean) Ads.get(gdtAdCount);
                                                bookShopBannerBean.imageurl = adBean.imageUrl;
                                                bookShopBannerBean.title = adBean.title;
                                                // Reinserts the slot at the index it had in the
                                                // server list. This relies on the slots before it
                                                // already being back in banners, otherwise the index
                                                // can land later than intended; an index past the
                                                // end appends the slot.
                                                banners.add(Math.min(bookShopBannerBean.bannerIndex, banners.size()), bookShopBannerBean);
                                                gdtAdCount++;
                                            } else {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs even when no ads came back, so the carousel is rebuilt with whatever
                    // banners now holds.
                    showBannersIfReady();
                }
            });

            gdtAdvert.loadAd(gdtAdCount);
        }

        if (baiduAdCount > 0) {
            baiduAdvert = new BaiduAdvert(getActivity(), new AdLoadListener() {
                @Override
                public void adLoadFail(int adProvider) {
                }

                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public void adLoadComplete(List<Object> Ads) {
                    // Does the same for "bd|001" slots, with the same reinsertion by bannerIndex
                    // and the same check of ad count against adBanners size.
                    if (Ads != null && !Ads.isEmpty()) {
                        baiduAds = Ads;
                        int baiduCount = baiduAds.size();
                        Iterator iterator;
                        if (adBanners != null && !adBanners.isEmpty()) {
                            int baiduAdCount = 0;
                            BookShopBannerBean bookShopBannerBean;
                            AdBean adBean;
                            for (iterator = adBanners.iterator(); iterator.hasNext(); ) {
                                bookShopBannerBean = (BookShopBannerBean) iterator.next();
                                if ("11".equals(bookShopBannerBean.targetmethod)) {
                                    if ("bd|001".equals(bookShopBannerBean.targetargument)) {
                                        if (baiduCount <= adBanners.size()) {
                                            if (baiduAdCount < baiduCount) {
                                                adBean = (AdBean) Ads.get(baiduAdCount);
                                                bookShopBannerBean.imageurl = adBean.imageUrl;
                                                bookShopBannerBean.title = adBean.title;
                                                banners.add(Math.min(bookShopBannerBean.bannerIndex, banners.size()), bookShopBannerBean);
                                                baiduAdCount++;
                                            } else {
                                                iterator.remove();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    showBannersIfReady();
                }
            });
            baiduAdvert.loadAd(baiduAdCount);
        }
        // Total ad slots found across both providers.
        return gdtAdCount + baiduAdCount;
    }


    /**
     * Dot size and spacing, 8 dp each, are converted to pixels once, when the fragment is
     * constructed.
     */
    private int dotMarginLeft = DensityUtils.dpToPx((float) 8);
    private int dotSize = DensityUtils.dpToPx((float) 8);
    private DisplayImageOptions bannerImageOptions;
    private DisplayImageOptions placeholderImageOptions;

    /**
     * 构建轮播图
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void buildBannerViews() {
        if (getActivity() == null) {
            return;
        }
        bannerViews = new ArrayList<View>();
        pointViews = new ImageView[banners.size()];
        pointLayout.removeAllViews();
        for (int i = 0; i < pointViews.length; i++) {
            pointViews[i] = new ImageView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            lp.gravity = Gravity.CENTER;
            lp.leftMargin = dotMarginLeft;
            pointViews[i].setLayoutParams(lp);
            if (i == 0) {
                bannerTitle.setText(banners.get(0).title);//标题设置为第一个
                pointViews[i].setBackgroundResource(R.drawable.ic_slect);
            } else {
                pointViews[i].setBackgroundResource(R.drawable.ic_no);
            }
            pointLayout.addView(pointViews[i]);
        }
        int gdtAdCount = 0;
        int baiduAdCount = 0;
        String imageUrl = "";
        for (int i = 0; i < banners.size(); i++) {
            BookShopBannerBean bannerEntity = banners.get(i);
            View view = View.inflate(getActivity(), R.layout.layout_banner_item, null);
            // A "11" slide becomes a page only while its provider's ad list covers its turn;
            // slides with any other targetargument fall to the default case and are drawn as
            // ordinary slides.
            if ("11".equals(bannerEntity.targetmethod)) {
                switch (bannerEntity.targetargument) {
                    case "gdt|001":
                        if (gdtAds != null && gdtAdCount < gdtAds.size()) {
                            // Only GDTAdvert slides show the ad tag and logo overlays.
                            view.findViewById(R.id.bannerAdTag).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.bannerAdLogo).setVisibility(View.VISIBLE);
                            ImageView imageView = (ImageView) view.findViewById(R.id.bannerImg);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageUrl = bannerEntity.imageurl;
                            imageLoader.displayImage(imageUrl, imageView, bannerImageOptions, null);
                            bannerViews.add(view);
                            if (gdtAdvert != null) {
                                // Reports exposure with the whole header view and this slide's
                                // image URL; since this runs on every rebuild, each rebuild
                                // reports again.
                                gdtAdvert.onExposured(bannerView, imageUrl);
                            }
                            gdtAdCount++;
                        }
                        break;
                    case "bd|001":
                        if (baiduAds != null && baiduAdCount < baiduAds.size()) {
                            ImageView imageView = (ImageView) view.findViewById(R.id.bannerImg);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageUrl = bannerEntity.imageurl;
                            imageLoader.displayImage(imageUrl, imageView, bannerImageOptions, null);
                            bannerViews.add(view);
                            if (baiduAdvert != null) {
                                baiduAdvert.onExposured(bannerView, imageUrl);
                            }
                            baiduAdCount++;
                        }
                        break;
                    default:
                        ImageView defaultImageView = (ImageView) view.findViewById(R.id.bannerImg);
                        defaultImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageLoader.displayImage(bannerEntity.imageurl, defaultImageView, bannerImageOptions, null);
                        bannerViews.add(view);
                        break;
                }
            } else {
                ImageView imageView = (ImageView) view.findViewById(R.id.bannerImg);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Only ordinary slides catch OutOfMemoryError while the image is being set up.
                try {
                    imageLoader.displayImage(bannerEntity.imageurl, imageView, bannerImageOptions, null);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                bannerViews.add(view);
            }
        }
        // A new adapter is set on every rebuild, so the pager rebinds to the new bannerViews.
        bannerPager.setAdapter(new BannerPagerAdapter());
        // The current item is mapped into banners by modulo: item 7 with 3 slides gives index 1,
        // and that slide is opened and logged.
        bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {
                if (banners != null && banners.size() > 0) {
                    int currentIndex = (bannerPager.getCurrentItem()) % banners.size();
                    BookShopBannerBean bannerEntity = banners.get(currentIndex);
                    bannerEntity.sourceType = "1";
                    onBannerTap(bannerEntity, bannerViews.get(bannerPager.getCurrentItem() % banners.size()));
                    trackBannerClick(currentIndex);
                }
            }
        });
        bannerPager.setOnPageChangeListener(new PageChangeListener());
        // Stopping first leaves exactly one pending tick after a rebuild.
        stopAutoScroll();
        startAutoScroll();
    }

    /**
     * Logs a Firebase event only for the first five slides (indexes 0 to 4); later slides are not
     * logged.
     */
    private void trackBannerClick(int index) {
        FragmentActivity activity = getActivity();
        switch (index) {
            case 0:
                FirebaseAnalyticsHelper.getInstance(activity).logEvent("Featured_Picone", "点击第一个推荐位图片按钮进入漫画详情页事件");
                break;
            case 1:
                FirebaseAnalyticsHelper.getInstance(activity).logEvent("Featured_Pictwo", "点击第二个推荐位图片按钮进入漫画详情页事件");
                break;
            case 2:
                FirebaseAnalyticsHelper.getInstance(activity).logEvent("Featured_Picthree", "点击第三个推荐位图片按钮进入漫画详情页事件");
                break;
            case 3:
                FirebaseAnalyticsHelper.getInstance(activity).logEvent("Featured_Picfour", "点击第四个推荐位图片按钮进入漫画详情页事件");
                break;
            case 4:
                FirebaseAnalyticsHelper.getInstance(activity).logEvent("Featured_Picfive", "点击第五个推荐位图片按钮进入漫画详情页事件");
                break;
            default:
                break;
        }
    }

    /**
     * Message code that both queues and cancels auto-scroll ticks.
     */
    private static final int AUTO_SCROLL_MESSAGE = 100;

    /**
     * Keeps currentPage in step with user swipes, so auto-scroll continues from the page the user
     * left.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        // 更新指示点
        @Override
        public void onPageSelected(int position) {
            try {
                currentPage = position;
                // Position 5 with 2 slides maps to slide 1, whose title is shown and whose dot is
                // selected.
                int currentPosition = position % bannerViews.size();
                // 更新banner标题
                bannerTitle.setText(banners.get(currentPosition).title);
                // 更新指示点
                for (int i = 0; i < bannerViews.size(); i++) {
                    // Every dot gets fresh layout params on each selection, and only the selected
                    // one gets ic_slect.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
                    lp.leftMargin = dotMarginLeft;
                    lp.gravity = Gravity.CENTER;
                    pointViews[i].setLayoutParams(lp);

                    if (i == currentPosition)
                        pointViews[i].setBackgroundResource(R.drawable.ic_slect);
                    else
                        pointViews[i].setBackgroundResource(R.drawable.ic_no);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    /**
     * Gives a practically endless pager: getCount is Integer.MAX_VALUE and every position maps by
     * modulo onto the same few View objects.
     */
    class BannerPagerAdapter extends PagerAdapter {
        /**
         * Set to getCount(), that is Integer.MAX_VALUE, by notifyDataSetChanged; each
         * getItemPosition call then returns POSITION_NONE and counts it down, which forces the
         * pager to recreate its pages.
         */
        private int pendingReset = 0;

        @Override
        public void notifyDataSetChanged() {
            pendingReset = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pendingReset > 0) {
                pendingReset--;
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The same View can be asked for at two positions (with 2 slides, positions 4, 5 and 6
            // map to views 0, 1 and 0); addView then throws because the view already has a parent,
            // the catch ignores it, and the attached view is returned.
            int currentPosition = position % bannerViews.size();//防止outofbounds
            try {
                ((ViewPager) container).addView(bannerViews.get(currentPosition));
            } catch (Exception e) {
            }
            return bannerViews.get(currentPosition);// 返回每个视图
        }

        @Override
        public void finishUpdate(View view) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }


    /**
     * 计时图像轮播
     */
    public void startAutoScroll() {
        //开始计时，开始下一个图片
        if (autoScrollHandler != null)
            autoScrollHandler.sendEmptyMessageDelayed(AUTO_SCROLL_MESSAGE, 5000);
    }

    /**
     * Cancels every pending tick; a tick already running still reschedules itself if resumed is
     * true.
     */
    public void stopAutoScroll() {
        if (autoScrollHandler != null)
            autoScrollHandler.removeMessages(AUTO_SCROLL_MESSAGE);
    }

    /**
     * With banners loaded, only the topics are reloaded, using the given viewType; otherwise the
     * banner request runs, and the topic request that follows it uses the viewType field, not this
     * argument.
     */
    public void reloadTopics(String viewType) {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            if (banners != null && banners.size() > 0) {
                loadTopicList(viewType);
            } else {
                loadBanners();
            }
        }
    }

    /**
     * Reloads banners while none are held; otherwise reloads topics only if the list is empty;
     * otherwise it does nothing.
     */
    public void refresh() {
        if (banners != null && banners.size() == 0) {
            loadBanners();
        } else if (adapter != null && adapter.getDataCount() == 0) { // 空白页点重试调用刷新
            loadTopicList(viewType);
        }
    }

    /**
     * 显示错误
     */
    public void showError() {
        if (adapter != null && adapter.getDataCount() == 0) {// 列表没有内容数据再显示错误
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            stateView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(retryListener);
            stateView.findViewById(R.id.checkConnected).setOnClickListener(checkConnectListener);
        }
    }

    /**
     * Retry goes through refresh, so it resumes at whichever stage is empty.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            refresh();
        }
    };

    /**
     * Opens the system network settings through NetworkSettingsUtils.
     */
    View.OnClickListener checkConnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkSettingsUtils.openNetworkSettings(getActivity());
        }
    };

    /**
     * Matches the registration made in onCreate, so no events reach the fragment after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
