/*
 * Drives a recommendation screen: a carousel of top banners as the header of a two-column
 * waterfall list of recommended items. Both are filled from the same endpoint with different
 * request parameters, and native ads from two SDK loaders are mixed in. Once the view is built, a
 * top-banner request runs; its reply fills topBanners, starts ad loading for any ad slots, shows
 * the carousel and then requests the first list page. The shared queryType field tells finishQuery
 * and failQuery which request a reply belongs to, so it is set before each request. List pages are
 * appended once their ad loading ends, more pages load when the list is scrolled to its end, and a
 * background thread advances the carousel every five seconds through a main-thread Handler.
 */
package com.android.comicsisland.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.advert.AdBean;
import com.android.comicsisland.advert.AdInterface;
import com.android.comicsisland.advert.AdLoadListener;
import com.android.comicsisland.advert.BaiduAdvert;
import com.android.comicsisland.advert.GDTAdvert;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.waterfall.MultiColumnListView;
import com.android.comicsisland.waterfall.PLA_AbsListView;
import com.android.comicsisland.waterfall.PLA_AdapterView;
import com.android.comicsisland.widget.MyViewPager;
import com.android.comicsisland.widget.TipTextView;
import com.comics.hotoon.oversea.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as its own click listener for the offline view's two buttons and as the waterfall list's
 * scroll listener, which drives paging.
 */
public class RecommendFragment4 extends BaseFragment implements View.OnClickListener, PLA_AbsListView.OnScrollListener {

    private Context context;
    private MyViewPager viewPager;
    private LinearLayout dotLayout;
    /**
     * Adapter of the waterfall list; it only grows, because each loaded page is appended to it.
     */
    private BannerListAdapter adapter;
    private MultiColumnListView listView;
    private TextView titleView;
    private ViewGroup rootView;
    private View headerView;
    /**
     * One indicator per top banner, rebuilt by showBanners; it can hold more entries than there
     * are carousel pages, because ad slots with no delivered ad are skipped there.
     */
    private ImageView[] dotViews;

    /**
     * 图片加载配置
     */
    private DisplayImageOptions bannerOptions;
    /**
     * Used for list covers: one placeholder for loading, empty URI and failure, with memory and
     * disc caching.
     */
    private DisplayImageOptions emptyOptions;

    /**
     * 广告
     */
    private AdInterface gdtTopAd = null;
    /**
     * Ads delivered for the carousel by the GDTAdvert loader; stays null until delivery, and while
     * it is null showBanners leaves out every slot of that kind.
     */
    private List<Object> gdtTopAdItems = null;

    /**
     * Carousel entries from the last top-banner reply; the ad listeners fill or remove its ad
     * slots in place before showBanners reads it.
     */
    private List<BookShopBannerBean> topBanners = new ArrayList<>();
    private List<Object> baiduTopAdItems = null;
    private AdInterface baiduTopAd = null;

    /**
     * Holds the current list page only; each page reply replaces it, and it is appended to the
     * adapter once its ad loading ends.
     */
    private List<BookShopBannerBean> recommendBanners = new ArrayList<>();
    private List<Object> gdtRecommendAdItems = null;
    private List<Object> baiduRecommendAdItems = null;
    private AdInterface gdtRecommendAd = null;
    private AdInterface baiduRecommendAd = null;
    /**
     * Number of ad loaders (0 to 2) still to report for the current list page; recommendAdsDone
     * counts it down and appends the page when it reaches zero.
     */
    private int pendingRecommendAds = 0;

    /**
     * viewpager data
     */
    private List<View> bannerViews = null;
    /**
     * Banner for each carousel page, index-aligned with bannerViews; the page-change and tap
     * handlers read both lists with the same index.
     */
    private List<BookShopBannerBean> pageBanners = new ArrayList<>();
    private BannerPagerAdapter pagerAdapter;
    private AutoScrollThread autoScrollThread;
    /**
     * Set in onDestroy; the auto-scroll loop checks it after each sleep and stops.
     */
    private boolean destroyed=false;
    /**
     * Raw ViewPager position, not an index into the banner lists; it grows with each auto-scroll
     * step and is reduced modulo bannerViews.size() wherever a banner is looked up.
     */
    private int currentPage = 0;
    /**
     * First visible position plus visible count, recorded by onScroll; this count includes the
     * header row.
     */
    private int lastVisibleEnd = 0;

    //banner request param
    private int firstPage = 1;
    /**
     * List page to request next; it is incremented before each scroll-triggered request, so the
     * first request after the banners asks for page 1.
     */
    private int pageNo = 1;
    /**
     * Kept as a string for the request parameters and parsed back to compare with the number of
     * items received.
     */
    private String pageSize = "20";
    /**
     * 2 while the top-banner request is the latest one, 1 while a list page is; finishQuery,
     * failQuery and parseBannerResponse read it.
     */
    private int queryType;
    /**
     * Set once a page comes back shorter than pageSize; it stops further scroll-triggered
     * requests.
     */
    private boolean noMoreData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // Carousel images use disc cache only, are scaled to the exact view size and are decoded
        // as RGB_565, two bytes per pixel instead of four.
        bannerOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.shdow)
                .showImageOnFail(R.drawable.shdow)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        emptyOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(com.peltario.comic.bubble.R.drawable.loading_bookrack)
                .showImageForEmptyUri(com.peltario.comic.bubble.R.drawable.loading_bookrack)
                .showImageOnFail(com.peltario.comic.bubble.R.drawable.loading_bookrack)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommend, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first, because the banner reply reaches showBanners and the list
        // adapter, and both use the views built there.
        initViews();
        loadBanners();
    }

    /**
     * Builds the list with the carousel layout as its header, so the header takes list position 0
     * and each item's list position is one higher than its adapter index.
     */
    private void initViews() {
        rootView = (ViewGroup) getView().findViewById(R.id.rootView);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.bookshop_viewpager, null);
        headerView.setFocusable(false);
        listView = (MultiColumnListView) getView().findViewById(R.id.staggeredGridView1);
        listView.addHeaderView(headerView);
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new ItemClickListener());

        titleView = (TextView) headerView.findViewById(R.id.sub);

        // Two columns share the screen width after a 30-dip margin; for example, if screenWidth is
        // 1080 and dip2px returns 90, each cover is (1080 - 90) / 2 = 495 pixels wide.
        int imageWidth = (screenWidth - DensityUtils.dip2px(getActivity(), 30.0F)) / 2;
        adapter = new BannerListAdapter(getActivity(), imageWidth, imageLoader, emptyOptions);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * get banner list
     */
    private void loadBanners() {
        // When offline, no request is made and the offline view is shown instead; its retry button
        // calls this method again.
        if (CommonUtils.isNetworkConnected(getActivity())) {
            // Set before the request so the shared reply handlers treat the reply as the
            // top-banner list.
            queryType = 2;
            // reqParam is shared with the list request, so it is cleared to drop paging keys left
            // over from an earlier page request.
            reqParam.clear();
            reqParam.put("adgroupid", "9");
            reqParam.put("platformtype", String.valueOf(platformType()));
            reqParam.put("maxtargetmethod", "99");
            exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.GET_PROAD_PATH, true, -1);
        } else {
            ensureNoConnectView();
            // Removing before adding keeps the offline view attached only once and on top, even
            // after repeated failures, since addView rejects a child that already has a parent.
            if (rootView != null && noConnectView != null) {
                rootView.removeView(noConnectView);
                rootView.addView(noConnectView);
            }
        }
    }

    /**
     * 加载下一页
     */
    private void loadNextPage(){
        // When offline this does nothing and shows nothing.
        if (CommonUtils.isNetworkConnected(getActivity())) {
            // Marks the reply as a list page; pageNo tells the server which page.
            queryType = 1;
            reqParam.clear();
            reqParam.put("adgroupid", "118");
            reqParam.put("pageno", "" + pageNo);
            reqParam.put("pagesize", pageSize);
            reqParam.put("maxtargetmethod", "99");
            exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.GET_PROAD_PATH, true, -1);
        }
    }

    /**
     * 展示推荐列表
     */
    private void refreshRecommendList(){
        // Appends rather than replaces, so the list keeps all earlier pages.
        adapter.addBanners(recommendBanners);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each recommend-ad listener calls this when it finishes; with both loaders active, the first
     * call takes the count from 2 to 1 and the second from 1 to 0, and only then is the page
     * appended.
     */
    private void recommendAdsDone() {
        pendingRecommendAds--;
        if (pendingRecommendAds <= 0) {
            refreshRecommendList();
        }
    }


    /**
     * create the offline view and its click listeners
     */
    private void ensureNoConnectView() {
        // The view is created only once, so its two click listeners are attached only once.
        if (noConnectView == null) {
            getnoConnectView();
            if (noConnectView != null) {
                noConnectView.findViewById(R.id.checkConnected).setOnClickListener(this);
                noConnectView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(this);
            }
        }
    }


    @Override
    protected void failQuery(Throwable e, String errorResponse, int statusCode, String msg) {
        super.failQuery(e, errorResponse, statusCode, msg);
        // Only a failed top-banner request shows the offline view; a failed list page leaves the
        // list as it is.
        if(queryType == 2 ) {
            ensureNoConnectView();
            if (rootView != null && noConnectView != null) {
                rootView.removeView(noConnectView);
                rootView.addView(noConnectView);
            }
        }

    }

    @Override
    protected void finishQuery(String response, int statusCode) {
        super.finishQuery(response, statusCode);
        // Any successful reply hides the offline view.
        if (rootView != null) {
            rootView.removeView(noConnectView);
        }
        // Passes 1 as the page, so the empty-data messages in parseBannerResponse apply to every
        // reply.
        parseBannerResponse(response, 1);
    }

    /**
     * parse banner response
     */
    private void parseBannerResponse(String responseString, int page) {
        // A null body and a code other than "200" both end in the same retry message.
        if (responseString == null) {
            showMsg("Please try again later.", 0);
        } else {
            try {
                String resultCode = CommonUtils.getJsonValue(responseString, "code");
                if ("200".equals(resultCode)) {
                    // queryType still holds the value set by the latest request, and that value
                    // decides how the same info array is used.
                    if(queryType == 1){
                        String bookStrs = CommonUtils.getJsonValue(responseString, "info");
                        ArrayList<BookShopBannerBean> infos = new ArrayList<BookShopBannerBean>();
                        // An info value of two characters or fewer, such as an empty array, counts
                        // as no data and leaves infos as an empty list.
                        if(bookStrs.length()>2){
                            Type listType = new TypeToken<ArrayList<BookShopBannerBean>>(){}.getType();
                            infos = new Gson().fromJson(bookStrs, listType);
                            if (infos != null && !infos.isEmpty()) {
                                // The page replaces recommendBanners so that the ad listeners work
                                // on this page only.
                                recommendBanners = infos;
                                //加载推荐区广告
                                if(loadRecommendAds() <= 0){
                                    // Reached when the page has no ad slots; otherwise
                                    // recommendAdsDone appends the page once the loaders report.
                                    refreshRecommendList();
                                }

                            } else if(page == 1){
                                showMsg("Please try again later.", 0);
                            }
                        } else if(page == 1){
                            showMsg("Please try again later.", 0);
                        }

                        // A short page ends paging. For example, 12 items against a page size of
                        // 20 sets noMoreData; an empty info value does too, because its list size
                        // is 0.
                        if(infos == null || Integer.parseInt(pageSize)>infos.size()){
                            noMoreData = true;
                        }

                    } else if(queryType == 2){
                        String bookStrs = CommonUtils.getJsonValue(responseString, "info");
                        ArrayList<BookShopBannerBean> infos = new ArrayList<BookShopBannerBean>();
                        // Unlike the list branch, this one also checks for an empty info value,
                        // and it shows no message when info is missing.
                        if(!TextUtils.isEmpty(bookStrs) && bookStrs.length()>2){
                            Type listType = new TypeToken<ArrayList<BookShopBannerBean>>(){}.getType();
                            infos = new Gson().fromJson(bookStrs, listType);
                            if (infos != null && !infos.isEmpty()) {
                                topBanners = infos;
                                // If the reply has ad slots, the ad listeners call showBanners
                                // once ads arrive or fail; with none, the carousel is shown right
                                // away.
                                int adCount = loadBannerAds();
                                if(adCount<=0){
                                    showBanners();
                                }
                                // The first list page is requested only after a non-empty banner
                                // reply, and the request switches queryType to 1.
                                loadNextPage();
                            } else if(page == 1){
                                showMsg("Please try again later.", 0);
                            }
                        }
                    }

                } else {
                    showMsg("Please try again later.", 0);
                }
            } catch (Exception e) {
                // Parse errors, including a failing Gson conversion, are logged and leave the
                // screen as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts carousel ad slots per SDK and starts one loader for each SDK that has any, asking for
     * as many ads as slots. It returns the total slot count, which the caller uses to decide
     * whether to wait. Each listener edits topBanners in place and then calls showBanners, so with
     * both SDKs present the carousel can be rebuilt twice.
     */
    private int loadBannerAds(){
        int gdtCount = 0;
        int baiduCount = 0;
        for(int i=0; i<topBanners.size(); i++){
            BookShopBannerBean banner = topBanners.get(i);
            // Only entries with targetmethod "11" are ad slots; the switch splits them by
            // targetargument, and entries with other arguments are not counted.
            if("11".equals(banner.targetmethod)) {
                switch (banner.targetargument) {
                    case "gdt|001":
                        gdtCount++;
                        break;
                    case "bd|001":
                        baiduCount++;
                        break;
                }
            }
        }
        if (gdtCount > 0) {
            gdtTopAd = new GDTAdvert(getActivity(), new AdLoadListener() {
                @Override
                public void adLoadFail(int advId) {
                    // On failure every slot of this SDK is removed, so the carousel shows only the
                    // remaining entries.
                    if (topBanners != null && topBanners.size() != 0) {
                        Iterator<BookShopBannerBean> iterator = topBanners.iterator();
                        while (iterator.hasNext()) {
                            BookShopBannerBean banner = iterator.next();
                            if ("11".equals(banner.targetmethod) && "gdt|001".equals(banner.targetargument)) {
                                iterator.remove();
                            }
                        }
                    }
                    showBanners();
                }

                @Override
                public void adLoadComplete(List<Object> nativeADDataRefList) {
                    // A null result returns without calling showBanners; an empty one drops this
                    // SDK's slots below and shows the banners.
                    if (nativeADDataRefList == null) {
                        return;
                    } else {
                        gdtTopAdItems = nativeADDataRefList;
                        int adListSize = gdtTopAdItems.size();
                        if (topBanners == null || topBanners.isEmpty()) {
                            return;
                        } else {
                            int i = 0;
                            Iterator<BookShopBannerBean> iterator = topBanners.iterator();
                            while (iterator.hasNext()) {
                                BookShopBannerBean banner = iterator.next();
                                if ("11".equals(banner.targetmethod) && "gdt|001".equals(banner.targetargument)) {
                                    // Slots are edited only when no more ads came back than there
                                    // are entries. For example, three slots and two ads fill the
                                    // first two slots with the ads' image and title and remove the
                                    // third.
                                    if (adListSize <= topBanners.size()) {
                                        if (i < adListSize) {
                                            //自动填充广告内容
                                            AdBean adBean = (AdBean) nativeADDataRefList.get(i);
                                            banner.imageurl = adBean.imageUrl;
                                            banner.title = adBean.title;
                                            i++;
                                        } else {
                                            //移除数组内广告位
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                            //banner 加载完毕，开始展示
                            showBanners();
                        }
                    }
                }
            });
            gdtTopAd.loadAd(gdtCount);
        }

        if (baiduCount > 0) {
            baiduTopAd = new BaiduAdvert(getActivity(), new AdLoadListener() {
                @Override
                public void adLoadFail(int advId) {
                    // This failure path returns on an empty list without showing the carousel,
                    // unlike the other loader's failure path.
                    if(topBanners==null || topBanners.size()==0){
                        return;
                    } else {
                        Iterator<BookShopBannerBean> iterator = topBanners.iterator();
                        while (iterator.hasNext()){
                            BookShopBannerBean banner = iterator.next();
                            if("11".equals(banner.targetmethod) && "bd|001".equals(banner.targetargument)){
                                iterator.remove();
                            }
                        }
                        showBanners();
                    }
                }

                @Override
                public void adLoadComplete(List<Object> nativeADDataRefList) {
                    if(nativeADDataRefList==null){
                        return;
                    } else {
                        baiduTopAdItems = nativeADDataRefList;
                        int adListSize = baiduTopAdItems.size();
                        if(topBanners==null || topBanners.isEmpty()){
                            return;
                        } else {
                            int i = 0;
                            Iterator<BookShopBannerBean> iterator = topBanners.iterator();
                            while (iterator.hasNext()){
                                BookShopBannerBean banner = iterator.next();

                                if ("11".equals(banner.targetmethod) && "bd|001".equals(banner.targetargument)) {
                                    if (adListSize <= topBanners.size()) {
                                        if (i < adListSize) {
                                            //自动填充广告内容
                                            AdBean adBean = (AdBean) nativeADDataRefList.get(i);
                                            banner.imageurl = adBean.imageUrl;
                                            banner.title = adBean.title;
                                            i++;
                                        } else {
                                            //移除数组内广告位
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                            //banner 加载完毕，开始展示
                            showBanners();
                        }
                    }
                }
            });
            baiduTopAd.loadAd(baiduCount);
        }

        return gdtCount+baiduCount;
    }

    /**
     * 加载推荐区广告
     */
    private int loadRecommendAds(){
        // Uses the same slot counting and filling as loadBannerAds, applied to the current list
        // page; instead of showing anything, each listener reports to recommendAdsDone.
        int gdtCount = 0;
        int baiduCount = 0;
        for(int i=0; i<recommendBanners.size(); i++){
            BookShopBannerBean banner = recommendBanners.get(i);
            if("11".equals(banner.targetmethod)) {
                switch (banner.targetargument) {
                    case "gdt|001":
                        gdtCount++;
                        break;
                    case "bd|001":
                        baiduCount++;
                        break;
                }
            }
        }
        // One pending report per SDK that has slots, not per slot: five slots of one SDK still
        // give a count of 1.
        pendingRecommendAds = (gdtCount > 0 ? 1 : 0) + (baiduCount > 0 ? 1 : 0);
        if (gdtCount > 0) {
            gdtRecommendAd = new GDTAdvert(getActivity(), new AdLoadListener() {
                @Override
                public void adLoadFail(int advId) {
                    // The failed SDK's slots are dropped from the page, so the page is appended
                    // without them.
                    if (recommendBanners != null && recommendBanners.size() != 0) {
                        Iterator<BookShopBannerBean> iterator = recommendBanners.iterator();
                        while (iterator.hasNext()) {
                            BookShopBannerBean banner = iterator.next();
                            if ("11".equals(banner.targetmethod) && "gdt|001".equals(banner.targetargument)) {
                                iterator.remove();
                            }
                        }
                    }
                    recommendAdsDone();
                }

                @Override
                public void adLoadComplete(List<Object> nativeADDataRefList) {
                    if (nativeADDataRefList == null) {
                        return;
                    } else {
                        gdtRecommendAdItems = nativeADDataRefList;
                        int adListSize = gdtRecommendAdItems.size();
                        if (recommendBanners == null || recommendBanners.isEmpty()) {
                            return;
                        } else {
                            int i = 0;
                            Iterator<BookShopBannerBean> iterator = recommendBanners.iterator();
                            while (iterator.hasNext()) {
                                BookShopBannerBean banner = iterator.next();
                                if ("11".equals(banner.targetmethod) && "gdt|001".equals(banner.targetargument)) {
                                    // For example, four slots and four ads fill all four slots,
                                    // while four slots and one ad fill the first slot and remove
                                    // the other three.
                                    if (adListSize <= recommendBanners.size()) {
                                        if (i < adListSize) {
                                            //自动填充广告内容
                                            AdBean adBean = (AdBean) nativeADDataRefList.get(i);
                                            banner.imageurl = adBean.imageUrl;
                                            banner.title = adBean.title;
                                            i++;
                                        } else {
                                            //移除数组内广告位
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                            //推荐区加载完毕，开始展示
                            recommendAdsDone();
                        }
                    }
                }
            });
            gdtRecommendAd.loadAd(gdtCount);
        }

        if (baiduCount > 0) {
            baiduRecommendAd = new BaiduAdvert(getActivity(), new AdLoadListener() {
                @Override
                public void adLoadFail(int advId) {
                    if(recommendBanners==null || recommendBanners.size()==0){
                        return;
                    } else {
                        Iterator<BookShopBannerBean> iterator = recommendBanners.iterator();
                        while (iterator.hasNext()){
                            BookShopBannerBean banner = iterator.next();
                            if("11".equals(banner.targetmethod) && "bd|001".equals(banner.targetargument)){
                                iterator.remove();
                            }
                        }
                        recommendAdsDone();
                    }
                }

                @Override
                public void adLoadComplete(List<Object> nativeADDataRefList) {
                    if(nativeADDataRefList==null){
                        return;
                    } else {
                        baiduRecommendAdItems = nativeADDataRefList;
                        int adListSize = baiduRecommendAdItems.size();
                        if(recommendBanners==null || recommendBanners.isEmpty()){
                            return;
                        } else {
                            int i = 0;
                            Iterator<BookShopBannerBean> iterator = recommendBanners.iterator();
                            while (iterator.hasNext()){
                                BookShopBannerBean banner = iterator.next();

                                if ("11".equals(banner.targetmethod) && "bd|001".equals(banner.targetargument)) {
                                    if (adListSize <= recommendBanners.size()) {
                                        if (i < adListSize) {
                                            //自动填充广告内容
                                            AdBean adBean = (AdBean) nativeADDataRefList.get(i);
                                            banner.imageurl = adBean.imageUrl;
                                            banner.title = adBean.title;
                                            i++;
                                        } else {
                                            //移除数组内广告位
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                            //推荐区加载完毕，开始展示
                            recommendAdsDone();
                        }
                    }
                }
            });
            baiduRecommendAd.loadAd(baiduCount);
        }

        return gdtCount+baiduCount;
    }

    /**
     * auto scroll banner
     */
    private class AutoScrollThread extends Thread {
        @Override
        public void run() {
            // Runs until destroyed is set. Every five seconds it moves one page ahead by posting
            // the next raw position to handler, since views may only be changed on the main
            // thread.
            while (!destroyed) {
                try {
                    sleep(5000);
                    // onPageSelected also sets currentPage, so after a swipe the next step
                    // continues from the swiped page.
                    currentPage = currentPage + 1;
                    handler.sendEmptyMessage(currentPage);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created on the thread that builds the fragment and runs on that thread's looper; msg.what
     * carries the ViewPager position to show.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(viewPager!=null) {
                viewPager.setCurrentItem(msg.what);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 广告banner加载(百度联盟)
     */
    private void loadBaiduBannerAd(int count) {
        // Starts a loader for Baidu-kind carousel slots alone, with the given count; unlike the
        // listener in loadBannerAds, an empty ad list returns here without touching the slots.
        baiduTopAd = new BaiduAdvert(getActivity(), new AdLoadListener() {
            @Override
            public void adLoadFail(int errorCode) {
                if (topBanners == null || topBanners.size() == 0) {
                    return;
                } else {
                    Iterator<BookShopBannerBean> iterator = topBanners.iterator();
                    while (iterator.hasNext()) {
                        BookShopBannerBean banner = iterator.next();
                        if ("11".equals(banner.targetmethod) && "bd|001".equals(banner.targetargument)) {
                            iterator.remove();
                        }
                    }
                    showBanners();
                }
            }

            @Override
            public void adLoadComplete(List<Object> dataList) {
                if (dataList == null || dataList.isEmpty()) {
                    return;
                } else {
                    baiduTopAdItems = dataList;
                    int adListSize = baiduTopAdItems.size();
                    if (topBanners == null || topBanners.isEmpty()) {
                        return;
                    } else {
                        int i = 0;
                        Iterator<BookShopBannerBean> iterator = topBanners.iterator();
                        while (iterator.hasNext()) {
                            BookShopBannerBean banner = iterator.next();

                            if ("11".equals(banner.targetmethod) && "bd|001".equals(banner.targetargument)) {
                                if (adListSize <= topBanners.size()) {
                                    if (i < adListSize) {
                                        //自动填充广告内容
                                        AdBean adBean = (AdBean) dataList.get(i);
                                        banner.imageurl = adBean.imageUrl;
                                        banner.title = adBean.title;
                                        i++;
                                    } else {
                                        //移除数组内广告位
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        //banner 加载完毕，开始展示
                        showBanners();
                    }
                }
            }
        });
        baiduTopAd.loadAd(count);
    }

    /**
     * 展示头部广告
     */
    private void showBanners() {
        // Each call rebuilds the whole carousel from topBanners: pages, indicator dots, title and
        // listeners. Nothing happens once the fragment is detached or when there are no banners.
        if(getActivity() != null && !topBanners.isEmpty()) {
            bannerViews = new ArrayList<>();
            pageBanners = new ArrayList<>();
            dotViews = new ImageView[topBanners.size()];
            // The pager is 240/800 of the screen height, and the header adds 10 dip to that; for
            // example, a 1600-pixel screen gives a 480-pixel pager plus the margin.
            headerView.setLayoutParams(new PLA_AbsListView.LayoutParams(PLA_AbsListView.LayoutParams.MATCH_PARENT,
                    (screenHeight) * 240 / 800 + DensityUtils.dip2px(getActivity(), 10.0F)));
            viewPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
            viewPager.getLayoutParams().height = screenHeight * 240 / 800;
            dotLayout = (LinearLayout) headerView.findViewById(R.id.layout_point);
            // Cleared because showBanners can run more than once, for example once per ad loader.
            dotLayout.removeAllViews();

            for (int i = 0; i < dotViews.length; i++) {
                dotViews[i] = new ImageView(getActivity());
                // Dots are sized in raw pixels: 12 by 12 normally and 20 by 20 for the selected
                // one.
                LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(12, 12);
                dp.gravity = Gravity.CENTER;
                dp.leftMargin = 8;
                dotViews[i].setLayoutParams(dp);
                // The first banner starts selected, matching the initial pager position 0.
                if (i == 0) {
                    titleView.setText(topBanners.get(0).title);
                    ViewGroup.LayoutParams layoutParams = dotViews[i].getLayoutParams();
                    layoutParams.width = 20;
                    layoutParams.height = 20;
                    dotViews[i].setLayoutParams(layoutParams);
                    dotViews[i].setBackgroundResource(R.drawable.dot_selected);
                } else {
                    dotViews[i].setBackgroundResource(R.drawable.dot_normal);
                }
                dotLayout.addView(dotViews[i]);
            }

            // Ad slots become pages only while delivered ads remain for their SDK, so a slot with
            // no ad, or one shown before any ad arrived, is left out. pageBanners and bannerViews
            // get the same entries in the same order.
            int gdtCnt = 0;
            int baiduCnt = 0;
            for (int i = 0; i < topBanners.size(); i++) {
                final BookShopBannerBean banner = topBanners.get(i);
                if ("11".equals(banner.targetmethod)) {
                    switch (banner.targetargument) {
                        case "gdt|001":
                            if (gdtTopAdItems != null && gdtCnt < gdtTopAdItems.size()) {
                                ImageView image = new ImageView(getActivity());
                                image.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageLoader.displayImage(banner.imageurl, image, bannerOptions, null);
                                bannerViews.add(image);
                                pageBanners.add(banner);
                                if (gdtTopAd != null) {
                                    // Exposure is reported against the header view when the page
                                    // is built, not when it scrolls into view.
                                    gdtTopAd.onExposured(headerView, banner.imageurl);
                                }
                                gdtCnt++;
                            }
                            break;
                        case "bd|001":
                            if (baiduTopAdItems != null && baiduCnt < baiduTopAdItems.size()) {
                                ImageView image = new ImageView(getActivity());
                                image.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageLoader.displayImage(banner.imageurl, image, bannerOptions, null);
                                bannerViews.add(image);
                                pageBanners.add(banner);
                                if (baiduTopAd != null) {
                                    baiduTopAd.onExposured(headerView, banner.imageurl);
                                }
                                baiduCnt++;
                            }
                            break;
                    }
                } else {
                    ImageView pic = new ImageView(getActivity());
                    pic.setScaleType(ImageView.ScaleType.FIT_XY);
                    try {
                        imageLoader.displayImage(banner.imageurl, pic, bannerOptions, null);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    bannerViews.add(pic);
                    pageBanners.add(banner);
                }
            }

            // A new adapter is made on each call so the pager starts from the new bannerViews.
            pagerAdapter = new BannerPagerAdapter();
            viewPager.setAdapter(pagerAdapter);


            //监听banner点击
            viewPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    if(topBanners != null && topBanners.size()>0) {
                        // The tapped banner is found with the same modulo the adapter uses, so it
                        // matches the page on screen because pageBanners and bannerViews line up
                        // one to one.
                        BookShopBannerBean banner = pageBanners.get(currentPage % bannerViews.size());
                        onBannerClick(banner, bannerViews.get(currentPage % bannerViews.size()));
                    }
                }
            });

            //监听页面切换
            viewPager.setOnPageChangeListener(new PageChangeListener());

            // Only one auto-scroll thread is started for the fragment, however often the carousel
            // is rebuilt.
            if (autoScrollThread == null) {
                autoScrollThread = new AutoScrollThread();
                autoScrollThread.start();
            }

            listView.setFocusable(false);
        }

    }

    /**
     * Keeps currentPage, the title and the dots in step with the page on screen.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Stored raw so the auto-scroll thread continues from this position.
            currentPage = pos;
            // For example, with 3 pages, raw position 7 shows banner 1.
            int newPos = pos % bannerViews.size();

            int i = 0;
            titleView.setText(pageBanners.get(newPos).title);
            // Loops over pages rather than dots; dotViews has one entry per top banner, which is
            // at least as many as pages when both are built.
            for (i = 0; i < bannerViews.size(); i++) {
                LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(12, 12);
                dp.leftMargin = 8;
                dp.gravity = Gravity.CENTER;
                dotViews[i].setLayoutParams(dp);
                if (i == newPos) {
                    ViewGroup.LayoutParams layoutParams = dotViews[i].getLayoutParams();
                    layoutParams.width = 20;
                    layoutParams.height = 20;
                    dotViews[i].setLayoutParams(layoutParams);
                    dotViews[i].setBackgroundResource(R.drawable.dot_selected);
                } else {
                    dotViews[i].setBackgroundResource(R.drawable.dot_normal);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Presents the banners as an endless strip: the count is Integer.MAX_VALUE, and each position
     * maps to bannerViews[position % size]. Views are never removed from the pager, and one view
     * stands for every position with the same remainder.
     */
    class BannerPagerAdapter extends PagerAdapter {
        private int pendingCount = 0;

        @Override
        public void notifyDataSetChanged() {
            // With the count at MAX_VALUE, practically every later getItemPosition call returns
            // POSITION_NONE, so the pager recreates its pages after each notify.
            pendingCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pendingCount > 0) {
                pendingCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }


        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Left empty so page views stay attached and can serve other positions with the same
         * remainder.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // For example, with 4 banners, positions 0, 4 and 8 all use view 0.
            int newPos = position % bannerViews.size();

            // addView throws when the view already has a parent, which happens while it is still
            // attached for another position; the error is ignored and the attached view is
            // returned.
            try {
                ((ViewPager) container).addView(bannerViews.get(newPos));
            } catch (Exception e) {
            }
            return bannerViews.get(newPos);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
    }

    /**
     * An ad slot hands the tap to the SDK loader that filled it, using the image URL to identify
     * the ad; any other banner opens its target through toTargetActivity.
     */
    public void onBannerClick(BookShopBannerBean banner, View view) {

        if ("11".equals(banner.targetmethod)) {
            switch (banner.targetargument) {
                case "gdt|001":
                    if (gdtTopAd != null) {
                        gdtTopAd.adClick(view, banner.imageurl);
                    }
                    break;
                case "bd|001":
                    if (baiduTopAd != null) {
                        baiduTopAd.adClick(view, banner.imageurl);
                    }
                    break;
            }
        } else {
            toTargetActivity(getActivity(), banner, "9");
        }
    }

    /**
     * 推荐区点击
     */
    public void onRecommendClick(BookShopBannerBean banner, View view, int position){
        // Routes taps the same way as onBannerClick but uses the list's loaders; "pingco|001"
        // slots are accepted and do nothing.
        if ("11".equals(banner.targetmethod)) {
            switch (banner.targetargument) {
                case "gdt|001":
                    if (gdtRecommendAd != null) {
                        gdtRecommendAd.adClick(view, banner.imageurl);
                    }
                    break;
                case "bd|001":
                    if (baiduRecommendAd != null) {
                        baiduRecommendAd.adClick(view, banner.imageurl);
                    }
                    break;
                case "pingco|001":
                    break;
            }
        } else {
            toTargetActivity(getActivity(), banner, "9");
        }
    }

    class ItemClickListener implements PLA_AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(final PLA_AdapterView<?> parent, final View view, final int position, final long id) {
            try {
                // Position 0 is the carousel header, so the adapter index is one less; exceptions
                // from the lookup or the click are caught and logged.
                BookShopBannerBean banner = (BookShopBannerBean) adapter.getItem(position - 1);
                onRecommendClick(banner, view, position - 1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        // Paging is checked only when scrolling stops, so one fling triggers at most one request.
        if (scrollState == SCROLL_STATE_IDLE) {
            // The count adds one for the header. For example, 20 items give 21; with first visible
            // 15 and 6 visible, lastVisibleEnd is 21, so page 2 is requested.
            int adaCount = adapter.getCount() + 1;
            if (lastVisibleEnd == adaCount && !noMoreData) {
                pageNo++;
                loadNextPage();
            }
        }
    }

    @Override
    public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleEnd = firstVisibleItem + visibleItemCount;
    }

    /**
     * Holds every list item loaded so far and sizes each cover to the column width, with the
     * height taken from the item's width and height strings.
     */
    public class BannerListAdapter extends BaseAdapter {

        private LinkedList<BookShopBannerBean> items = new LinkedList<BookShopBannerBean>();
        private ImageLoader imageLoader;
        private DisplayImageOptions imageOptions;
        private int imageWidth;

        public BannerListAdapter(Context c, int imageWidth, ImageLoader imageLoader, DisplayImageOptions imageOptions) {
            super();
            this.imageLoader = imageLoader;
            this.imageOptions = imageOptions;
            this.imageWidth = imageWidth;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null past the end instead of throwing.
            return items != null && items.size() > position ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item has id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BookShopBannerBean msg = items.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_infos_list, null);
                holder = new ViewHolder();
                holder.cover = (ImageView) convertView.findViewById(R.id.news_pic);
                holder.title = (TextView) convertView.findViewById(R.id.book_name);
                holder.updateText = (TipTextView) convertView.findViewById(R.id.text_update);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Missing, literal "null" or zero dimensions fall back to a square cover; the zero
            // check also keeps scaleHeight from dividing by zero.
            ViewGroup.LayoutParams cp = holder.cover.getLayoutParams();
            cp.width = imageWidth;
            if(msg.width == null || msg.height == null || msg.width.equals("null") || msg.height.equals("null")){
                cp.height = scaleHeight(imageWidth, 1,1);
            } else if("0".equals(msg.width) || "0".equals(msg.height)){
                cp.height = scaleHeight(imageWidth, 1,1);
            } else {
                // For example, width "300", height "400" and a 495-pixel column give 495 * 400 /
                // 300 = 660.
                cp.height = scaleHeight(imageWidth, Integer.parseInt(msg.width), Integer.parseInt(msg.height));
            }
            holder.cover.setLayoutParams(cp);

            // Ad rows go to bindAdView, which reports exposure for the cover to their SDK's
            // loader; the image, badge and title binding in the else branch applies to other rows.
            if("11".equals(msg.targetmethod)){
                bindAdView(holder, msg);
            } else {
                //加载图片
                loadImage(holder.cover, msg.imageurl);

                //更新角标
                if (!TextUtils.isEmpty(msg.superscript)) {
                    holder.updateText.setVisibility(View.VISIBLE);
                    holder.updateText.setText(msg.superscript);
                } else {
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not a
                    // badge is shown.
                    holder.updateText.setVisibility(View.INVISIBLE);
                }


                holder.title.setText(msg.title);

            }
            return convertView;
        }

        private void bindAdView(ViewHolder holder, BookShopBannerBean msg){
            switch (msg.targetargument){
                case "gdt|001":
                    if(gdtRecommendAd != null) {
                        gdtRecommendAd.onExposured(holder.cover, msg.imageurl);

                    }
                    break;
                case "bd|001":
                    if(baiduRecommendAd != null) {
                        baiduRecommendAd.onExposured(holder.cover, msg.imageurl);

                    }
                    break;
                case "pingco|001":
                    break;
            }
        }

        /**
         * 缩放高度
         */
        private int scaleHeight(int w, int scrW, int scrH) {
            // Integer arithmetic: multiplying before dividing means the result is truncated only
            // once.
            return w * scrH / scrW;
        }

        /**
         * 加载图片
         */
        private void loadImage(ImageView imageView, String url) {
            try {
                imageLoader.displayImage(url, imageView, imageOptions, null);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        /**
         * Cached child views of one row, kept in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView cover;
            TipTextView updateText;
            TextView title;
        }

        public void addBanners(List<BookShopBannerBean> banners) {
            // Appends in list order.
            items.addAll(banners);
        }

        public void addBannersAtFront(List<BookShopBannerBean> banners) {
            // Each item goes to the front in turn, so the batch ends up reversed: adding a, b, c
            // gives c, b, a ahead of the old items.
            for (BookShopBannerBean banner : banners) {
                items.addFirst(banner);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the auto-scroll loop end after its current sleep; the thread is not interrupted.
        destroyed = true;
    }

    @Override
    public void onClick(View v) {
        // checkConnected opens the system network settings; repeat runs the banner request again,
        // which removes the offline view on success.
        switch (v.getId()) {
            case R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(getActivity());
                break;
            case com.peltario.radiusimage.R.id.repeat:
                loadBanners();
                break;
        }
    }
}
