/*
 * Shows a community feed of hot posts, with a banner carousel in the list header, paged post rows
 * and a row of recommended users. On create it shows the first page cached on external storage and
 * then asks for the banner ads; once that call succeeds or fails, it asks for page one of the post
 * list. handleBlogListResponse merges each page into blogList, which the activity shares with
 * BlogListAdapter. Row taps for praise, follow, comment and repost change rows locally before the
 * server answers. The fields refreshMode, requestType, pageNo and selectedIndex carry state from
 * the calls to their async callbacks, and EventBus strings and activity results patch rows later.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RecommendUserBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadHelper;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.userfunction.ComicApi;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.MyViewPager;
import com.android.comicsisland.widget.PullToRefreshView;
import com.android.comicsisland.widget.PullToRefreshView.OnFooterRefreshListener;
import com.android.comicsisland.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the network-error views, and as the pull-down and pull-up
 * listener of the PullToRefreshView. The base class supplies the request helpers, extraParams,
 * imageLoader, screenWidth and screenHeight used throughout.
 */
public class CommunityBlogHotActivity extends BaseActivity implements OnClickListener,OnFooterRefreshListener,OnHeaderRefreshListener {
    private TextView title;
    private ImageView topImage,uploadButton;
    private MyViewPager bannerPager;
    private PullToRefreshView refreshView;
    private ListView listView;
    private ViewGroup rootView;
    private Context context;
    private DisplayImageOptions imageOptions,avatarOptions;
    private View headerView,footerView;
    private LinearLayout pointLayout;
    private String currentFollowState;
    /**
     * Created only when more than one banner exists, and started from setupBanner. It runs until
     * the destroyed flag is set.
     */
    private AutoScrollThread autoScrollThread;
    /**
     * Opened once in onCreate. It is used on the UI thread for the shelf lookup and also from the
     * add-to-shelf worker thread for the insert.
     */
    public DatabaseOperator dbHelper7;
    private RelativeLayout draftNoticeLayout;
    /**
     * Banner entries parsed from the ad response. Entries are added with addAll and never cleared,
     * so every successful banner response adds to the entries already held.
     */
    List<BookShopBannerBean> bannerList = new ArrayList<BookShopBannerBean>();
    /**
     * One ImageView per banner, in the same order as bannerList; the pager reuses these views for
     * every position with the same remainder.
     */
    private List<View> bannerViews = null;
    /**
     * Set only in onDestroy and polled by AutoScrollThread, which leaves its loop on the next
     * check after this turns true.
     */
    private boolean destroyed = false;
    private BlogListAdapter adapter;                                    //分享列表适配器

    /**
     * Page-indicator dots, one per banner; index i matches bannerViews index i, so onPageSelected
     * can highlight by remainder.
     */
    private ImageView[] dots;
    /**
     * Raw pager position, which grows without bound as the carousel advances, both from swipes
     * through onPageSelected and from AutoScrollThread increments. Readers reduce it modulo the
     * banner count before indexing.
     */
    private int bannerPosition = 0;
    /**
     * 1 means the first load (cache or first network page), 2 a pull-down refresh, 3 a pull-up
     * page load. handleBlogListResponse uses it to decide whether to clear rows, write the cache,
     * stop a spinner and scroll.
     */
    private int refreshMode = 1;
    /**
     * Records the kind of the most recent request: 1 post list, 2 banners, 5 follow, 6 praise.
     * Only 1 and 2 are acted on in onRequestFailed, so a failure that arrives after a follow or
     * praise call has set 5 or 6 runs neither branch.
     */
    private int requestType;
    /**
     * Mirrors whether footerView is currently attached to the ListView, so add and remove calls
     * stay paired and the footer is never added twice.
     */
    private boolean footerAdded = false;
    /**
     * Page number sent with the next list request; pull-down and login reset it to 1, pull-up
     * increments it before requesting.
     */
    private int pageNo = 1;
    /**
     * The same list object is handed to BlogListAdapter, so adapter clear, add and remove calls
     * change this list, and positions used by followUser, praiseBlog and openComment index both
     * alike.
     */
    private List<BlogListBean> blogList = new ArrayList<BlogListBean>();
    /**
     * Set just before opening a post's detail, comment or repost screen. It is read back when the
     * "101" or "102" event arrives or when request 22 returns, so those can update or remove the
     * right row; -1 means no row is pending.
     */
    private int selectedIndex = -1;                     //列表项位置
    /**
     * Written on the add-to-shelf worker thread from the first source entry, and read later in the
     * UI-thread runnable that builds the SYNC_INFO row.
     */
    private String bookId7 = null;
    /**
     * Stays false until the banner request has finished, failed or been skipped for lack of
     * network. Pull-down, pull-up and the login reload do nothing until then, which keeps list
     * requests from starting before the banner call completes.
     */
    private boolean hasLoaded = false;
    private Button backButton = null;
    /**
     * Runs on the main thread; msg.what carries the raw page index posted by AutoScrollThread, so
     * the pager can be moved without touching views from the background thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(bannerPager!=null){
                bannerPager.setCurrentItem(msg.what);
            }

            super.handleMessage(msg);
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_blog);
        context=CommunityBlogHotActivity.this;
        //初始化DisplayImageOptions对象
        imageOptions =new ImageOptionsBuilder().buildOptionsWithScaleType(com.android.comicsisland.activity.R.drawable.loading_bookrack,
                true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(com.android.comicsisland.activity.R.drawable.log_icon_normal)
                .showImageOnFail(com.android.comicsisland.activity.R.drawable.log_icon_normal).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // The database is opened and EventBus registered before any row can be tapped, since the
        // add-to-shelf path and the posted events rely on both.
        dbHelper7 = DatabaseOperator.getInstance(context.getApplicationContext());
        dbHelper7.open();
        EventBus.getDefault().register(this);
        // initViews must run before loadCachedHotList, because rendering the cached page needs the
        // adapter, refreshView, listView and footerView it creates. requestBannerList then starts
        // the network chain that ends in requestBlogList.
        initViews();
        loadCachedHotList();
        requestBannerList();
    }

    /**
     * Builds the list with the banner layout as header and the end-of-list footer, both added
     * before setAdapter. The footer starts hidden but attached, so footerAdded starts true. The
     * adapter is bound to blogList itself, not to a copy.
     */
    private void initViews(){
        //初始化view及相关事件
        title=(TextView) findViewById(com.android.comicsisland.activity.R.id.title);
        title.setText("热点");
        backButton = (Button)findViewById(com.android.comicsisland.activity.R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        uploadButton = (ImageView)findViewById(com.android.comicsisland.activity.R.id.btnUpload);
        uploadButton.setVisibility(View.GONE);
        draftNoticeLayout = (RelativeLayout)findViewById(com.android.comicsisland.activity.R.id.draft_notice_layout);
        draftNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CommunityBlogHotActivity.this, NewMyDiscussHomeActivity.class);
                intent.putExtra("flag",1);
                startActivity(intent);
                // Posts the same "11" string this activity handles in onEventMainThread, so the
                // draft notice is hidden here as well as in any other registered receiver.
                EventBus.getDefault().post("11");
            }
        });
        rootView = (ViewGroup) findViewById(com.android.comicsisland.activity.R.id.rootView);
        //获取轮播条headerview
        headerView  = LayoutInflater.from(this).inflate(com.android.comicsisland.activity.R.layout.wallpaper_viewpager,null);
        headerView.setFocusable(false);
        listView = (ListView)findViewById(com.android.comicsisland.activity.R.id.listview);
        //添加轮播
        listView.addHeaderView(headerView);
        //添加footerview
        footerView =LayoutInflater.from(this).inflate(com.android.comicsisland.activity.R.layout.list_footer_view_discuss,null);
        // The false argument makes the footer row non-selectable, so taps on the end-of-list view
        // do not reach list item handling.
        listView.addFooterView(footerView, null, false);
        //列表适配器
        adapter = new BlogListAdapter(blogList);
        listView.setAdapter(adapter);
        footerView.setVisibility(View.GONE);
        footerAdded = true;
        //下拉刷新监听
        refreshView = (PullToRefreshView)findViewById(com.android.comicsisland.activity.R.id.pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        //上拉加载监听
        refreshView.setOnFooterRefreshListener(this);
        // Sets the refresh header's last-updated label once, from the time the view is built; it
        // is not updated after later refreshes.
        refreshView.setLastUpdated(new Date().toLocaleString());
    }

    /**
     * EventBus delivers String events to this method on the main thread. "10" shows and "11" hides
     * the draft notice. "101" and "102" add one to the repost or reply count of the row at
     * selectedIndex, which the repost or comment tap set before leaving.
     */
    public void onEventMainThread(String type) {
        if("10".equals(type)){
            draftNoticeLayout.setVisibility(View.VISIBLE);
        }
        if("11".equals(type)){
            draftNoticeLayout.setVisibility(View.GONE);
        }
        if("101".equals(type)){//转发成功
            // The count is stored as a string, so it is parsed, incremented and written back; for
            // example "4" becomes "5". The selectedIndex row must exist and hold a numeric count
            // for this to succeed.
            blogList.get(selectedIndex).forwardcount = String.valueOf(Integer.valueOf(blogList.get(selectedIndex).forwardcount)+1);
            adapter.notifyDataSetChanged();
        }
        if("102".equals(type)){//评论成功
            blogList.get(selectedIndex).replycount = String.valueOf(Integer.valueOf(blogList.get(selectedIndex).replycount)+1);
            adapter.notifyDataSetChanged();
        }

    }


    /**
     * 读取之前缓存的最新列表数据（第一页）
     */
    private void loadCachedHotList() {
        // Reads the first page saved by handleBlogListResponse on an earlier first load. Only a
        // cached body whose code is "200" is rendered; while refreshMode is still 1 this rendering
        // also rewrites the cache file and clears the list first.
        String weiboList_topic = CommonUtils.readFile(Environment.getExternalStorageDirectory() + "/VisitActivity/weiboHotjson.txt");
        if (!CommonUtils.isEmpty(weiboList_topic)) {
            String weiboCode_topic = CommonUtils.getJsonValue(weiboList_topic, "code");
            if ("200".equals(weiboCode_topic)) {
                handleBlogListResponse(weiboList_topic);
            }
        }
    }

    /**
     * First step of the startup chain. With a network it requests the banner ads and the list is
     * requested from the response callbacks; without one it only marks loading as done and shows
     * the error toast, so refreshes can still be tried later.
     */
    private void requestBannerList(){
        if(CommonUtils.isNetworkAvailable(this)){
            requestType=2;
            //轮播广告请求值
            extraParams.clear();
            extraParams.put("adgroupid","65");
            extraParams.put("platformtype",String.valueOf(getAppType()));
            extraParams.put("maxtargetmethod","99");
            // Request id 26 routes the response to the banner branch of onRequestSuccess.
            sendRequest(ApiConstants.API_BASE_URL + ApiConstants.GET_PROAD_PATH, true, 26);
        }else{
            hasLoaded=true;
            Toast.makeText(this, com.android.comicsisland.activity.R.string.detail_net_error,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Requests one page of 20 hot posts for pageNo, sending an empty user id when nobody is logged
     * in. Nothing is sent when offline, so a pull-to-refresh started offline leaves its spinner to
     * the refresh view.
     */
    private void requestBlogList(){
        if(CommonUtils.isNetworkAvailable(this)){
            requestType=1;
            JSONObject json = new JSONObject();
            try {
                json.put("pageno",pageNo);
                json.put("pagesize","20");
                json.put("userid",ApiConstants.CURRENT_USER.uid==null?"":ApiConstants.CURRENT_USER.uid);//当前用户id
                json.put("type","2");//热点榜
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extraParams.clear();
            // Request id 27 routes the response to handleBlogListResponse.
            requestWithAuthCheck(ApiConstants.API_BASE_URL+ApiConstants.BLOG_LIST_PATH,json.toString(),false, 27);
        }
    }

    @Override
    protected void onRequestFailed(Throwable throwable, String callerName, int requestId, String responseString) {
        super.onRequestFailed(throwable, callerName, requestId, responseString);
        if(requestType==2){
            hasLoaded=true;
            requestBlogList();
        }else if(requestType==1){
            refreshView.finish=true;
            if(refreshMode==2){
                refreshView.onHeaderRefreshComplete();
            }else if(refreshMode==3){
                refreshView.onFooterRefreshComplete();
            }
        }
    }

    @Override
    protected void onRequestSuccess(String resposeString, int funId) {
        super.onRequestSuccess(resposeString, funId);
        if (resposeString == null) {
            showToast("Please try again later.", Toast.LENGTH_SHORT);
        } else {
            switch (funId) {
                case 26:
                        String jsonCode = CommonUtils.getJsonValue(resposeString,"code");
                        if ("200".equals(jsonCode)) {
                            try {
                                String jsonInfo = CommonUtils.getJsonValue(resposeString,"info");
                                List<BookShopBannerBean> listBanner = new ArrayList<BookShopBannerBean>();
                                // The length check skips an empty array text such as "[]" without
                                // calling the JSON parser.
                                if (!TextUtils.isEmpty(jsonInfo) && jsonInfo.length() > 2) {
                                    Type listType = new TypeToken<ArrayList<BookShopBannerBean>>() {
                                    }.getType();
                                    Gson gson = new Gson();
                                    listBanner = gson.fromJson(jsonInfo, listType);
                                    if (listBanner != null && !listBanner.isEmpty()) {
                                        bannerList.addAll(listBanner);
                                        setupBanner();
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    // Reached after a successful, empty or unparsable banner response alike, so
                    // the list request is always made once the banner call returns.
                    hasLoaded=true;
                    requestBlogList();
                    break;
                case 27:
                    handleBlogListResponse(resposeString);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Serves both the cached body and network responses. It merges the "list" posts with the
     * "recommenduserlist" users found under info. The page is applied according to refreshMode,
     * and footer visibility and refreshView.finish are set to say whether more pages can be
     * loaded. Any parse or view exception is swallowed, so a malformed page leaves the list as it
     * was.
     */
    private void handleBlogListResponse(String responseString){
        if(responseString!=null){
            try {
            String jsonInfo = CommonUtils.getJsonValue(responseString, "info");
            String temp = CommonUtils.getJsonValue(jsonInfo, "list");
            String tempRecommendUserList = CommonUtils.getJsonValue(CommonUtils.getJsonValue(jsonInfo, "recommendlist"), "recommenduserlist");

            List<BlogListBean> list = new ArrayList<BlogListBean>();
            // The page counts as having data if either the posts or the recommended users are
            // non-empty, so a page with users but no posts still replaces or extends the list.
            if ((!TextUtils.isEmpty(temp) && temp.length() > 2) || (!TextUtils.isEmpty(tempRecommendUserList) && tempRecommendUserList.length() > 2)) {
                if (!TextUtils.isEmpty(temp) && temp.length() > 2) {
                    Type listType = new TypeToken<ArrayList<BlogListBean>>() {
                    }.getType();
                    List<BlogListBean> tempList = JsonUtils2.fromJson(temp, listType);
                    list.addAll(tempList);
                }
                if (!TextUtils.isEmpty(tempRecommendUserList) && tempRecommendUserList.length() > 2) {
                    Type userListType = new TypeToken<ArrayList<RecommendUserBean>>() {
                    }.getType();
                    List<RecommendUserBean> tempRecommendUserList_bean = JsonUtils2.fromJson(tempRecommendUserList, userListType);
                    // The recommended users become one extra row, after the page's posts, that the
                    // adapter draws through its view-type 1 branch.
                    BlogListBean blogListBean = new BlogListBean("1", tempRecommendUserList_bean);
                    list.add(blogListBean);
                }
                if (list != null && !list.isEmpty() && adapter != null) {
                    // Pull-down clears old rows before adding the page. Pull-up keeps them and
                    // only stops the footer spinner. The first load writes the cache, clears the
                    // rows and stops the header spinner.
                    if (refreshMode == 2) {
                        adapter.clear();
                        refreshView.onHeaderRefreshComplete();
                    } else if (refreshMode == 3) {
                        refreshView.onFooterRefreshComplete();
                    }
                    if (refreshMode == 1) {
                        //写入缓存
                        CommonUtils.writeFile(Environment.getExternalStorageDirectory() + "/VisitActivity/", "weiboHotjson", responseString);
                        adapter.clear();
                        refreshView.onHeaderRefreshComplete();
                    }
                    adapter.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (refreshMode == 3) {
                        // Scrolls so the first new row is at the top. For example, 20 rows are
                        // present and 20 more arrive, so getCount is 40 and 40 - 20 + 1 = 21. The
                        // banner header takes ListView position 0, so position 21 is adapter row
                        // 20, the first new post.
                        listView.setSelection(adapter.getCount() - list.size() + 1);
                    }
                } else {
                    // Reached when the parsed lists turn out empty: the end-of-list footer is
                    // attached if needed and shown, further paging is stopped and the running
                    // spinner ends.
                    if (!footerAdded) {
                        footerAdded = true;
                        listView.addFooterView(footerView, null, false);
                    }
                    footerView.setVisibility(View.VISIBLE);
                    refreshView.finish = true;
                    if (refreshMode == 2) {
                        refreshView.onHeaderRefreshComplete();
                    } else if (refreshMode == 3) {
                        refreshView.onFooterRefreshComplete();
                    }
                }

                // A second pass on the same list that leaves the footer in its final state. An
                // empty page shows the footer and blocks paging. A page with rows detaches the
                // footer and sets finish to false, so pull-up paging can continue.
                if (list == null || list.size() == 0) {
                    //已是最后一页
                    if (!footerAdded) {
                        footerAdded = true;
                        listView.addFooterView(footerView, null, false);
                    }
                    footerView.setVisibility(View.VISIBLE);
                    refreshView.finish = true;
                } else {
                    footerView.setVisibility(View.GONE);
                    if (footerAdded) {
                        footerAdded = false;
                        listView.removeFooterView(footerView);
                    }
                    refreshView.finish = false;
                }
            } else {
                //数据为空
                if (!footerAdded) {
                    footerAdded = true;
                    listView.addFooterView(footerView, null, false);
                }
                footerView.setVisibility(View.VISIBLE);
                refreshView.finish = true;
                if (refreshMode == 2) {
                    refreshView.onHeaderRefreshComplete();
                } else if (refreshMode == 3) {
                    refreshView.onFooterRefreshComplete();
                }
            }
            } catch (Exception e) {

            }
        }

    }

    @SuppressWarnings("deprecation")
    private void setupBanner(){
        // The header gets 20% of the screen height plus 10dp. For example, with screenHeight 1920
        // at density 3 it is 1920*200/1000 = 384 px plus 30 px, 414 px in all. The pager or single
        // image inside gets the 384 px part.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, screenHeight * 200 / 1000+DensityUtils.dpToPx(this,10.0F)));

        //轮播条存在多张图片时的操作
        if (bannerList.size() > 1) {
            // Multi-banner mode hides the single image and shows the pager, with one dot per
            // banner and auto scrolling.
            topImage = (ImageView) headerView.findViewById(com.android.comicsisland.activity.R.id.topimage);
            bannerPager = (MyViewPager) headerView.findViewById(com.android.comicsisland.activity.R.id.viewpager);
            topImage.setVisibility(View.GONE);
            bannerPager.setVisibility(View.VISIBLE);

            bannerViews = new ArrayList<View>();
            dots = new ImageView[bannerList.size()];
            // Sets only the pager's own height; the extra 10dp of the header stays below it for
            // the dot row.
            bannerPager.getLayoutParams().height = (screenHeight * 200) / 1000;
            pointLayout = (LinearLayout) headerView.findViewById(com.android.comicsisland.activity.R.id.layout_point);
            for (int i = 0; i < dots.length; i++) {
                //初始化轮播广告圆点
                dots[i] = new ImageView(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lp.gravity = Gravity.CENTER;
                // The margin is in raw pixels, not dp, and onPageSelected applies the same 8 px
                // again whenever it resets the dots.
                lp.leftMargin = 8;
                dots[i].setLayoutParams(lp);
                if (i == 0) {
                    //第一张默认选中
                    dots[i].setBackgroundResource(com.android.comicsisland.activity.R.drawable.dot_white);
                } else {
                    //其余默认不选中
                    dots[i].setBackgroundResource(com.android.comicsisland.activity.R.drawable.dot_half_transparent);
                }
                //添加到圆点布局
                pointLayout.addView(dots[i]);

            }
            //初始化广告图片
            for (int i = 0; i < bannerList.size(); i++) {
                ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.FIT_XY);
                //加载网络图片
                imageLoader.displayImage(bannerList.get(i).imageurl, image, imageOptions, null);
                //添加轮播图片
                bannerViews.add(image);
            }
            // BannerPagerAdapter reports a very large count and maps each position onto
            // bannerViews by remainder, so paging forward appears to wrap around the banners.
            bannerPager.setAdapter(new BannerPagerAdapter());
            //图片点击监听
            bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {

                @Override
                public void onSingleTouch() {
                    if(bannerList.size()>0){
                        // bannerPosition holds the raw pager index; for example raw position 7
                        // with 3 banners gives 7 % 3 = 1, the second banner.
                        handleBannerClick(CommunityBlogHotActivity.this,bannerList.get(bannerPosition % bannerViews.size()),"");
                    }
                }
            });
            //滑屏监听
            bannerPager.setOnPageChangeListener(new BannerPageListener());

            //开启自动播放
            autoScrollThread = new AutoScrollThread();
            // A new thread is started each time this branch runs, and each one keeps advancing the
            // same bannerPosition every five seconds.
            autoScrollThread.start();
        } else {
            //轮播条只有一张图片或没有图片的操作
            topImage = (ImageView) headerView.findViewById(com.android.comicsisland.activity.R.id.topimage);
            bannerPager = (MyViewPager) headerView.findViewById(com.android.comicsisland.activity.R.id.viewpager);
            // Single-banner mode, reached when exactly one entry exists; setupBanner is called
            // only after a non-empty list was added, so index 0 is present here.
            topImage.setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.GONE);
            topImage.getLayoutParams().height = (screenHeight * 200) / 1000;
            // The title strip and dot area are hidden when the single banner has no title text.
            if (TextUtils.isEmpty(bannerList.get(0).title)) {
                View view = headerView.findViewById(com.android.comicsisland.activity.R.id.layout_pointInfo);
                view.setVisibility(View.GONE);
            }
            imageLoader.displayImage(bannerList.get(0).imageurl, topImage, imageOptions, null);
            topImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (bannerList.size() > 0) {
                        handleBannerClick(CommunityBlogHotActivity.this, bannerList.get(0),"");
                    }

                }
            });
        }
        //防止ListViewfocus
        listView.setFocusable(false);

    }

    /**
     * The lifecycle overrides from onStart to onStop only call through to the base class and add
     * no behaviour.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops string events from reaching views that are being torn down.
        // Setting destroyed ends the auto-scroll loop after its current sleep, so one more page
        // message can still reach the handler.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        destroyed = true;
    }
    //加入书架
    private void addToBookrack(final String bookId) {
        // Looks up MY_COLLECTION by the book id on the UI thread. If the book is absent, a worker
        // thread fetches chapters and detail, builds a shelf row and inserts it; if present, only
        // a toast is shown. A blank id does nothing. The cursor is closed in finally, which does
        // not affect the worker, because the worker holds no reference to it.
        Cursor cursor = null;
        if(!TextUtils.isEmpty(bookId)){
            try {
                cursor = dbHelper7.rawQuery("select * from MY_COLLECTION where BIGMID = ?", new String[]{bookId});
                if(cursor!=null&&cursor.getCount()<=0){
                    ToastUtil.showShort(CommunityBlogHotActivity.this, getString(com.android.comicsisland.activity.R.string.add_collection_ing));
                    //查询漫画详情数据
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each branch below assigns values exactly once, which lets it stay
                            // final while being set to a row or to null.
                            final ContentValues values;
                            String response = ComicApi.getBigBookChapters(CommunityBlogHotActivity.this,bookId);
                            String response_source = ComicApi.getBigBookDetail(CommunityBlogHotActivity.this,bookId);
                            String jsonInfo = CommonUtils.getJsonValue(response, "info");
                            String temp = CommonUtils.getJsonValue(jsonInfo, "comicsdetail");
                            List<BigBookBean> list = new ArrayList<BigBookBean>();
                            // The row is built only from the first comicsdetail entry, with
                            // chapter, read-position and upload fields set to zero or empty
                            // defaults.
                            if (temp != null && !temp.isEmpty()) {
                                Type listType = new TypeToken<ArrayList<BigBookBean>>() {
                                }.getType();
                                list = JsonUtils2.fromJson(temp, listType);

                                if (list != null && list.size() > 0) {
                                    values = new ContentValues();
                                    values.put("communitysectionid", list.get(0).communitysectionid);
                                    values.put("bigmid", list.get(0).bigbook_id);
                                    values.put("bigmname", list.get(0).bigbook_name);
                                    values.put("lastselect", 0);
                                    values.put("mname", list.get(0).bigbook_name);
                                    values.put("cid", "0");
                                    values.put("cname", "0");
                                    values.put("cnum", 0);
                                    values.put("author", list.get(0).bigbook_author);
                                    values.put("score", list.get(0).gradescore);
                                    values.put("logourl", list.get(0).coverurl);
                                    values.put("processtype", list.get(0).progresstype);
                                    values.put("readtime", CommonUtils.currentTime());
                                    values.put("upflag", 0);            //阅读记录不做上传
                                    values.put("cate",1);
                                    values.put("pageurl","");
                                    values.put("first",1);
                                    values.put("CLICKPID", 0);
                                } else {
                                    values = null;
                                }
                            } else {
                                values = null;
                            }
                            //获取漫画来源数据
                            String sourceTemp = CommonUtils.getJsonValue(response_source, "info");

                            sourceTemp = CommonUtils.getJsonValue(sourceTemp, "comicssource");
                            List<SourceBean> list_source = new ArrayList<SourceBean>();
                            if (!TextUtils.isEmpty(sourceTemp) && sourceTemp.length() > 2) {
                                Type sourceListType = new TypeToken<ArrayList<SourceBean>>() {
                                }.getType();
                                list_source = JsonUtils2.fromJson(sourceTemp, sourceListType);
                                if (list_source != null && !list_source.isEmpty()) {
                                    // When the detail part failed but the source list parsed, the
                                    // thread returns without inserting. When the source list is
                                    // empty, the detail row is still inserted, but without the mid
                                    // and update fields.
                                    if(values==null){
                                        return;
                                    }
                                    // bookId7 is written here, on the worker thread, before
                                    // runOnUiThread queues the SYNC_INFO runnable, so that
                                    // runnable reads this value as long as no other add-to-shelf
                                    // thread overwrites it first.
                                    bookId7 = list_source.get(0).book_id;
                                    values.put("UPDATAPARTNAME", list_source.get(0).updatemessage);
                                    values.put("mid", bookId7);
                                    values.put("LASTUPTIME", list_source.get(0).updatedate);
                                    values.put("lastupcid", list_source.get(0).updatemessage);
                                }
                            }

                            //数据库添加
                            if (values != null) {
                                // A positive id from insertRow counts as success; zero or a
                                // negative id shows the add-failed toast instead.
                                long insertId = dbHelper7.insertRow("MY_COLLECTION", values);
                                if (insertId > 0) {
                                    // The sync row, the source save and the success toast run on
                                    // the UI thread, after the collection insert has succeeded.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ContentValues values = new ContentValues();
                                            values.put("BIGMID", bookId);
                                            values.put("CID", "0");
                                            values.put("TYPE", 0);
                                            values.put("PAGEINDEX", "0");
                                            values.put("LASTREADTIME", CommonUtils.currentTime());
                                            values.put("MID", bookId7);
                                            values.put("CNAME", "");
                                            dbHelper7.insertRow("SYNC_INFO", values);
                                            DownloadHelper.saveBookSources(CommunityBlogHotActivity.this,bookId);
                                            ToastUtil.showShort(CommunityBlogHotActivity.this, getString(com.android.comicsisland.activity.R.string.add_bookrack));
                                        }
                                    });

                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showShort(CommunityBlogHotActivity.this, getString(com.android.comicsisland.activity.R.string.add_shelf_fail));
                                        }
                                    });
                                }
                                // Posted after any insert attempt, whether it succeeded or failed,
                                // from the worker thread; no broadcast is sent when values ended
                                // up null.
                                EventBus.getDefault().post("1");
                            }
                        }
                    }).start();

                }else if(cursor!=null&&cursor.getCount()>0){
                    ToastUtil.showShort(CommunityBlogHotActivity.this, getString(com.android.comicsisland.activity.R.string.collection_added));
                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        }
    }

    //微博正文样式
    public ArrayList<ExtendInfoBean> extractBookTitles(String content) {
        // Finds each 《…》 span, brackets included, and records its start and length as strings for
        // the span builder. For example "x《AB》y《CD》" gives Index "1", Length "4" and Index "6",
        // Length "4". Because indexOf returns the first occurrence, a title repeated in the text
        // yields entries with the same Index. Empty or null content gives an empty list.
        ArrayList<ExtendInfoBean> nameList = new ArrayList<ExtendInfoBean>();
        if(!TextUtils.isEmpty(content)){
            Pattern pattern = Pattern.compile("《(.*?)》");
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                int colorStart = 0;
                String temp = matcher.group();
                colorStart= content.indexOf(temp);
                int colorEnd = temp.length();
                ExtendInfoBean nifo = new ExtendInfoBean();
                nifo.Index = ""+colorStart;
                nifo.Length =""+colorEnd;
                nifo.name = temp;
                nameList.add(nifo);
            }
        }
        return nameList;
    }


    /**
     * 打开转发页面
     *
     * @param item
     */
    private void openRepost(BlogListBean item) {
        // Opens the repost screen for every post except a type "3" repost whose forwarded post is
        // gone (null forwardinfo); tapping repost on such a row does nothing.
        if (!item.type.equals("3") || (item.type.equals("3") && item.forwardinfo != null)) {
            Intent intent = new Intent(CommunityBlogHotActivity.this, RePostDiscussActivity.class);
            // Reposting a repost shows the original author, text and first picture (or avatar when
            // there are no pictures). It also passes the outer post's text, mentions and author,
            // and the original post as repostBean.
            if (item.type.equals("3") && item.forwardinfo != null) {
                intent.putExtra("author", item.forwardinfo.screenname);
                intent.putExtra("repost_content", CommonUtils.isEmpty(item.forwardinfo.content) ? "" : item.forwardinfo.content);
                intent.putExtra("coverurl", item.forwardinfo.picurls != null && item.forwardinfo.picurls.size() > 0 ? item.forwardinfo.picurls.get(0).smallpictureurl : item.forwardinfo.profileimageurl);
                Bundle bundle=new Bundle();
                bundle.putSerializable("ats", item.ats);
                intent.putExtra("mBundle", bundle);
                intent.putExtra("repostContent", item.content);
                intent.putExtra("atid", item.userid);
                intent.putExtra("atscreenname", item.screenname);
                intent.putExtra("repostBean", item.forwardinfo);
            }else{
                intent.putExtra("author", item.screenname);
                intent.putExtra("repost_content", CommonUtils.isEmpty(item.content) ? "" : item.content);
                intent.putExtra("coverurl", item.picurls != null && item.picurls.size() > 0 ? item.picurls.get(0).smallpictureurl : item.profileimageurl);
                // For non-repost posts a BlogItemBean is copied field by field from the row; list
                // fields are copied only when non-null, so otherwise they keep whatever
                // BlogItemBean starts with.
                BlogItemBean blogbean = new BlogItemBean();
                blogbean.typetagid = item.typetagid;
                blogbean.id = item.id;
                blogbean.userlevel = item.userlevel;
                blogbean.forwardsourceid = item.forwardsourceid;
                if (item.picurls != null) {
                    blogbean.picurls = item.picurls;
                }
                blogbean.forwardcount = item.forwardcount;
                blogbean.score = item.score;
                if (item.bookinfo != null) {
                    blogbean.bookinfo = item.bookinfo;
                }
                if (item.ats != null) {
                    blogbean.ats = item.ats;
                }
                blogbean.goodtype = item.goodtype;
                blogbean.createtime = item.createtime;
                blogbean.replycount = item.replycount;
                blogbean.praisecount = item.praisecount;
                blogbean.userid = item.userid;
                blogbean.type = item.type;
                blogbean.content = item.content;
                if (item.topics != null) {
                    blogbean.topics = item.topics;
                }
                intent.putExtra("repostBean", blogbean);
            }
            startActivity(intent);
        }
    }

    /**
     * Without a logged-in user it opens login with request 20 and stops. Otherwise it first flips
     * isfollow on the row at position ("0" means follow, "1" unfollow, as sent to the server). It
     * then sends the change and posts "100". Position -1, used by the recommended-users row, skips
     * the local row update.
     */
    public void followUser(final String user_id,final String state,final int position){
        if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
            Intent intent = new Intent(CommunityBlogHotActivity.this, LoginActivity.class);
            startActivityForResult(intent,20);
            Toast.makeText(CommunityBlogHotActivity.this, getString(com.android.comicsisland.activity.R.string.login_attention), Toast.LENGTH_SHORT).show();
        }else{
            // The award-task upload runs only on a follow from a post row, before any network
            // check.
            if(state.equals("0")&&position!=-1){
                ExtraAwardTaskManager.uploadPendingTasks(getApplicationContext(),ApiConstants.CURRENT_USER.uid);
                Toast.makeText(CommunityBlogHotActivity.this, com.android.comicsisland.activity.R.string.user_add_follow, Toast.LENGTH_SHORT).show();
                blogList.get(position).isfollow = "1";
                adapter.notifyDataSetChanged();

            }else if(state.equals("1")&&position!=-1){
                Toast.makeText(CommunityBlogHotActivity.this, com.android.comicsisland.activity.R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                blogList.get(position).isfollow = "0";
                adapter.notifyDataSetChanged();
            }
            // Offline, the local flip above is kept but nothing is sent, so the row shows the new
            // state until the list is reloaded.
            if(CommonUtils.isNetworkAvailable(this)){
                requestType=5;
                JSONObject json = new JSONObject();
                try {
                    json.put("userid", ApiConstants.CURRENT_USER.uid==null?"":ApiConstants.CURRENT_USER.uid);//当前用户id
                    json.put("followuserid", user_id);//用户id
                    json.put("isdelete", state);//是否删除  0 添加 1 删除
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                extraParams.clear();
                // Request id -1 matches no case in onRequestSuccess, so the response is ignored.
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_ADD_PATH, json.toString(), false, -1);
                if(state.equals("0")){
                    //处理该用户是否关注
                    markFollowed(user_id);
                    adapter.notifyDataSetChanged();
                }
            }else{
                Toast.makeText(CommunityBlogHotActivity.this, com.android.comicsisland.activity.R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
            EventBus.getDefault().post("100");
        }

    }
    /**
     * Only rows with viewType "0" (post rows) are touched; the recommended-users row is skipped. A
     * post row whose viewType or userid is null would throw here.
     */
    private void markFollowed(String followedUserId) {
        int count = blogList.size();
        for(int i=0;i<count;i++) {
            if(blogList.get(i).viewType.equals("0") && blogList.get(i).userid.equals(followedUserId)) {
                blogList.get(i).isfollow = "1";

            }
        }
    }


    /**
     * status is the row's current ispraised: "0" praises, anything else removes the praise. The
     * row's flag and count change at once, before the server call. Login is required first;
     * without it, login opens with request 20.
     */
    public void praiseBlog(final String status,final String blog_id,final int position,final String blog_userid){
        if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
            Intent intent = new Intent(CommunityBlogHotActivity.this, LoginActivity.class);
            startActivityForResult(intent,20);
            Toast.makeText(CommunityBlogHotActivity.this, getString(com.android.comicsisland.activity.R.string.login_like), Toast.LENGTH_SHORT).show();
        }else{
            if(status.equals("0")){
                Toast.makeText(CommunityBlogHotActivity.this, com.android.comicsisland.activity.R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                blogList.get(position).ispraised = "1";
                // A null count counts as 0, so praising gives "1" and removing gives "-1". A count
                // of "12" becomes "13" on praise and "11" on removal.
                int praisecount = (blogList.get(position).praisecount == null ? 0 : Integer.parseInt(blogList.get(position).praisecount))+1;
                blogList.get(position).praisecount = String.valueOf(praisecount);
                adapter.notifyDataSetChanged();
            }else{
                Toast.makeText(CommunityBlogHotActivity.this, com.android.comicsisland.activity.R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                blogList.get(position).ispraised = "0";
                int praisecount = (blogList.get(position).praisecount == null ? 0 : Integer.parseInt(blogList.get(position).praisecount))-1;
                blogList.get(position).praisecount = String.valueOf(praisecount);
                adapter.notifyDataSetChanged();
            }

            // The praise request uses id -1 and its response is ignored; offline, the local change
            // still stands.
            if(CommonUtils.isNetworkAvailable(this)){
                requestType=6;
                JSONObject json = new JSONObject();
                try {
                    json.put("userid", ApiConstants.CURRENT_USER.uid==null?"":ApiConstants.CURRENT_USER.uid);//当前用户id
                    json.put("praisetype","0");
                    json.put("praisetagid",blog_id);//微博标识
                    json.put("isdelete",status);//是否删除0否1是
                    json.put("bloguserid",blog_userid);//被赞用户标识
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                extraParams.clear();
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, json.toString(), false, -1);

            }else{
                Toast.makeText(CommunityBlogHotActivity.this, com.android.comicsisland.activity.R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 跳转评论
     * @param position
     */
    public void openComment(int position){
        // Without a logged-in user it opens login, unless the top activity name contains
        // ".LoginDialogActivity". With a user, a post that already has replies opens its detail
        // page; one with zero replies opens the reply editor directly with request 21. replycount
        // must be a numeric string.
        String last_activity = getTopActivityName(CommunityBlogHotActivity.this);
        if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
            if(!CommonUtils.contains(last_activity,".LoginDialogActivity")){
                Intent intent = new Intent(CommunityBlogHotActivity.this, LoginActivity.class);
                startActivityForResult(intent,20);
                Toast.makeText(CommunityBlogHotActivity.this, getString(com.android.comicsisland.activity.R.string.login_reply), Toast.LENGTH_SHORT).show();
            }
        }else {
            if (Integer.parseInt(blogList.get(position).replycount) > 0) {
                Intent intent = new Intent(CommunityBlogHotActivity.this, NewWeiboDetailActivity.class);
                intent.putExtra("WeiboDetailBean", toWeiboDetail(blogList.get(position)));
                intent.putExtra("id", blogList.get(position).id);
                startActivity(intent);
            } else {
                Intent intent = new Intent(CommunityBlogHotActivity.this, BlogReplyActivity.class);
                intent.putExtra("blogid", blogList.get(position).id);
                intent.putExtra("type","0");
                intent.putExtra("bloguserid",blogList.get(position).userid);
                startActivityForResult(intent,21);
            }
        }
    }


    @Override
    public WeiboDetailBean toWeiboDetail(BlogListBean listBean) {
        WeiboDetailBean bean = new WeiboDetailBean();
        bean.id = listBean.id;
        bean.typetagid = listBean.typetagid;
        bean.forwardinfo = listBean.forwardinfo;
        bean.isfollow = listBean.isfollow;
        bean.userlevel = listBean.userlevel;
        bean.picurls = listBean.picurls;
        bean.forwardcount = listBean.forwardcount;
        bean.score = listBean.score;
        bean.ats = listBean.ats;
        bean.toptype = listBean.toptype;
        bean.goodtype = listBean.goodtype;
        bean.ispraised = listBean.ispraised;
        bean.content = listBean.content;
        bean.createtime = listBean.createtime;
        bean.replycount = listBean.replycount;
        bean.type = listBean.type;
        bean.praisecount = listBean.praisecount;
        bean.userid = listBean.userid;
        bean.topics = listBean.topics;
        bean.screenname = listBean.screenname;
        bean.profileimageurl = listBean.profileimageurl;
        bean.bookinfo = listBean.bookinfo;
        bean.forwardsourceid = listBean.forwardsourceid;
        bean.usertype = listBean.usertype;
        bean.extendinfo = listBean.extendinfo;
        return bean;
    }


    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Ignored until hasLoaded is set. A pull-down resets to page 1 and mode 2, so the response
        // replaces the list; finish is cleared so paging can resume.
        if(hasLoaded){
            refreshView.finish=false;
            refreshMode = 2;
            pageNo = 1;
            requestBlogList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case com.android.comicsisland.activity.R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(CommunityBlogHotActivity.this);
                break;
            case com.android.comicsisland.activity.R.id.repeat:
                requestBannerList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Ignored until hasLoaded is set. pageNo is incremented before the request, so a failed
        // page request leaves it one ahead of the last page received.
        if(hasLoaded){
            refreshMode = 3;
            pageNo++;
            requestBlogList();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 (login) reloads from page 1 once the first load is done, clearing rows first
        // so the server's follow and praise flags are shown again for the new user. Request 22
        // (detail) removes the row at selectedIndex when the detail screen reports isDelete, then
        // resets selectedIndex.
        if(requestCode==20){
            //登录
            if(hasLoaded){
                adapter.clear();
                adapter.notifyDataSetChanged();
                pageNo = 1;
                requestBlogList();
            }
        }else if(requestCode==22){
            boolean isDelete = false;
            if(data!=null){
                isDelete = data.getBooleanExtra("isDelete",false);
            }
            if(isDelete){
                if(selectedIndex!=-1&&adapter!=null){
                    //删除微博数据
                    adapter.removeAt(selectedIndex);
                    selectedIndex = -1;
                    adapter.notifyDataSetChanged();
                }
            }

        }

    }



    /**
     * 推荐用户
     */
    class RecommendUserAdapter extends BaseListAdapter<RecommendUserBean>{
        @Override
        public int getContentView() {
            return R.layout.listview_talent;
        }

        @Override
        public void initView(View view, int position, ViewGroup parent) {
            // Binds one recommended user: avatar, name, signature, badge and a follow toggle drawn
            // from item.isfollow.
            final RecommendUserBean item = getItem(position);
            TextView userName = (TextView)getView(view, com.android.comicsisland.activity.R.id.item_name);
            TextView userContent = (TextView)getView(view, com.android.comicsisland.activity.R.id.item_content);
            ImageView icon = (ImageView)getView(view, com.android.comicsisland.activity.R.id.item_icon);
            ImageView level = (ImageView)getView(view, com.android.comicsisland.activity.R.id.item_icon_v);
            ImageView islike = (ImageView) getView(view,com.android.comicsisland.activity.R.id.item_add);
            CommunityBlogHotActivity.this.setBadgeBackground(item.usertype, level);
            if(item.isfollow !=null &&item.isfollow.equals("1")){
                islike.setBackgroundResource(R.drawable.attention_presses);
            }else{
                islike.setBackgroundResource(R.drawable.attention_normal);
            }
            CommunityBlogHotActivity.this.imageLoader.displayImage(item.profileimageurl,icon,CommunityBlogHotActivity.this.imageOptions,null);
            userName.setText(item.screenname);
            userContent.setText(CommonUtils.isEmpty(item.signature)?"":item.signature);
            islike.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle changes this user's local flag and calls followUser with position
                    // -1, so the post rows in blogList are not updated here, apart from the
                    // markFollowed call that followUser makes on a follow. Unlike the unfollow
                    // path, the follow path opens login without a toast when nobody is logged in.
                    if(item.isfollow !=null &&item.isfollow.equals("1")){
                        if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
                            Intent intent = new Intent(CommunityBlogHotActivity.this, LoginActivity.class);
                            startActivityForResult(intent,20);
                            Toast.makeText(CommunityBlogHotActivity.this, getString(com.android.comicsisland.activity.R.string.login_attention), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(CommunityBlogHotActivity.this, com.android.comicsisland.activity.R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                            followUser(item.id,"1",-1);
                            item.isfollow = "0";
                            notifyDataSetChanged();
                        }
                    }else{
                        if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
                            Intent intent = new Intent(CommunityBlogHotActivity.this, LoginActivity.class);
                            startActivityForResult(intent,20);
                        }else{
                            Toast.makeText(CommunityBlogHotActivity.this, com.android.comicsisland.activity.R.string.user_add_follow, Toast.LENGTH_SHORT).show();
                            followUser(item.id,"0",-1);
                            item.isfollow = "1";
                            notifyDataSetChanged();
                        }
                    }
                }
            });

        }
    }

    /**
     * 九图适配器
     */
    class PicGridAdapter extends BaseListAdapter<WeiboPicUrlBean>{
        /**
         * showMore is true when the post had more than nine pictures; index is the post's row in
         * the outer list, stored into selectedIndex when the more overlay is tapped.
         */
        private boolean showMore;
        private String blogId;
        private int index;
        public PicGridAdapter(String blogId,boolean showMore,int index){
            this.blogId = blogId;
            this.showMore = showMore;
            this.index = index;
        }
        @Override
        public int getContentView() {
            return R.layout.blog_ninepic_girdview_item;
        }

        @Override
        public void initView(View view, final int position, ViewGroup parent) {
            WeiboPicUrlBean item = getItem(position);
            ImageView imageView = (ImageView)getView(view, com.android.comicsisland.activity.R.id.image);
            ImageView mark = (ImageView)getView(view, com.android.comicsisland.activity.R.id.mark);
            ImageView more = (ImageView)getView(view, com.android.comicsisland.activity.R.id.more);
            //动态计算每项长度
            int width = (screenWidth - DensityUtils.dpToPx(CommunityBlogHotActivity.this, 20.0F)) / 3;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            lp.height = width;
            imageView.setLayoutParams(lp);
            // Only the ninth cell (position 8) shows the more overlay, and only when pictures were
            // cut off.
            if(position==8&&showMore){
                more.setVisibility(View.VISIBLE);
            }else{
                more.setVisibility(View.GONE);
            }
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = index;
                    Intent intent = new Intent(CommunityBlogHotActivity.this,NewWeiboDetailActivity.class);
                    intent.putExtra("id",blogId);
                    startActivityForResult(intent,22);
                }
            });
            // Cells whose blogid is "-2" are padding added by getView to complete a row of three;
            // they stay INVISIBLE rather than GONE so they still take up their space in the grid.
            if(!item.blogid.equals("-2")){
                imageView.setVisibility(View.VISIBLE);
                // A ".gif" anywhere in the lower-cased URL shows the animated-image mark.
                if(item.smallpictureurl.toLowerCase().indexOf(".gif")!=-1){
                    mark.setVisibility(View.VISIBLE);
                }else{
                    mark.setVisibility(View.GONE);
                }
                CommunityBlogHotActivity.this.imageLoader.displayImage(item.smallpictureurl,imageView,CommunityBlogHotActivity.this.imageOptions,null);
            }else{
                imageView.setVisibility(View.INVISIBLE);
                mark.setVisibility(View.INVISIBLE);
            }

        }
    }

    //微博列表适配器
    class BlogListAdapter extends BaseAdapter{
        /**
         * This default list is replaced in the constructor by the caller's list, which the
         * activity keeps as blogList.
         */
        private List<BlogListBean> blogs = new ArrayList<BlogListBean>();

        public BlogListAdapter(List<BlogListBean> blogs){
            this.blogs = blogs;
        }
        public void clear(){
            blogs.clear();
        }
        public void removeAt(int position){
            blogs.remove(position);
        }
        public void addFirst(BlogListBean blogBean){
            blogs.add(0,blogBean);
        }
        public void addAll(List<BlogListBean> list) {
            blogs.addAll(list);
        }
        @Override
        public int getCount() {
            return blogs.size();
        }

        public BlogListBean getBlog(int position) {
            return blogs.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getBlog(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            BlogListBean item = getBlog(position);
            // Post rows carry viewType "0" and the recommended-users row "1". An empty viewType
            // returns -1, which getView's switches do not handle, so it returns the convertView
            // unchanged (null for a new row).
            return !TextUtils.isEmpty(item.viewType)?Integer.parseInt(item.viewType):-1;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the ListView keep separate recycling pools, so a recycled post view is
            // never handed to the recommended-users row.
            return 2;
        }
        @Override
        public View getView(final int position,  View convertView,  ViewGroup parent) {

            // Inflates or reuses a holder per view type. It then binds either the
            // recommended-users list or a post row: header, text, counters and actions, and a body
            // chosen from the post type. Any exception during binding is printed and the view is
            // returned as far as it was bound.
            View new_view=convertView;
            RecommendHolder recommendHolder=null;
            BlogViewHolder blogViewHolder=null;

            try {
                int type = getItemViewType(position);
                final BlogListBean item1 = blogs.get(position);
                // A new view is inflated and its holder stored as the tag. A recycled convertView
                // of the same type has its holder read back, and every field is bound again below.
                if(convertView==null){
                    switch(type){
                        case 0:
                            blogViewHolder = new BlogViewHolder();
                            new_view=View.inflate(CommunityBlogHotActivity.this, R.layout.community_weibo_listview_item,null);

                            blogViewHolder.avatar=(CircleImageView) new_view.findViewById(com.android.comicsisland.activity.R.id.item_icon);
                            blogViewHolder.nameView=(TextView) new_view.findViewById(com.android.comicsisland.activity.R.id.item_name);
                            blogViewHolder.timeView= (TextView) new_view.findViewById(com.android.comicsisland.activity.R.id.item_time);
                            blogViewHolder.contentView=(TextView) new_view.findViewById(com.android.comicsisland.activity.R.id.item_content);
                            blogViewHolder.favourLayout= (LinearLayout) new_view.findViewById(com.android.comicsisland.activity.R.id.favour_layout);
                            blogViewHolder.discussLayout=(LinearLayout) new_view.findViewById(com.android.comicsisland.activity.R.id.discuss_layout);
                            blogViewHolder.repostLayout=(LinearLayout) new_view.findViewById(com.android.comicsisland.activity.R.id.repost_layout);
                            blogViewHolder.favourIcon=(ImageView) new_view.findViewById(com.android.comicsisland.activity.R.id.favour);
                            blogViewHolder.discussIcon=(ImageView) new_view.findViewById(com.android.comicsisland.activity.R.id.discuss);
                            blogViewHolder.favourCount=(TextView) new_view.findViewById(com.android.comicsisland.activity.R.id.favour_count);
                            blogViewHolder.discussCount=(TextView) new_view.findViewById(com.android.comicsisland.activity.R.id.discuss_count);
                            blogViewHolder.repostCount=(TextView) new_view.findViewById(com.android.comicsisland.activity.R.id.repost_count);
                            blogViewHolder.levelIcon=(ImageView) new_view.findViewById(com.android.comicsisland.activity.R.id.image_level);
                            blogViewHolder.weiboLayout=(RelativeLayout) new_view.findViewById(com.android.comicsisland.activity.R.id.weibo_layout);
                            blogViewHolder.weiboContent=(TextView) new_view.findViewById(com.android.comicsisland.activity.R.id.weibo_content);
                            blogViewHolder.picGrid=(GridView) new_view.findViewById(com.android.comicsisland.activity.R.id.mGridView);
                            blogViewHolder.comicLayout=(RelativeLayout) new_view.findViewById(com.android.comicsisland.activity.R.id.comic_layout);
                            blogViewHolder.deleteLayout=(RelativeLayout) new_view.findViewById(com.android.comicsisland.activity.R.id.delete_layout);

                            blogViewHolder.comicImage=(ImageView) new_view.findViewById(com.android.comicsisland.activity.R.id.comic_item_img);
                            blogViewHolder.collectButton=(ImageView) new_view.findViewById(com.android.comicsisland.activity.R.id.btn_collect);
                            blogViewHolder.bookNameView=(TextView) new_view.findViewById(com.android.comicsisland.activity.R.id.book_name);
                            blogViewHolder.bookTypeView=(TextView) new_view.findViewById(com.android.comicsisland.activity.R.id.book_type);
                            blogViewHolder.bookRating=(RatingBar) new_view.findViewById(com.android.comicsisland.activity.R.id.book_level);
                            blogViewHolder.concernIcon=(ImageView) new_view.findViewById(com.android.comicsisland.activity.R.id.image_concern);
                            blogViewHolder.vIcon=(ImageView) new_view.findViewById(com.android.comicsisland.activity.R.id.item_v);
                            new_view.setTag(blogViewHolder);
                            break;
                        case 1:
                            recommendHolder= new RecommendHolder();
                            new_view=View.inflate(CommunityBlogHotActivity.this, R.layout.community_weibo_recommenduser_list,null);
                            recommendHolder.nestedList=(ListView) new_view.findViewById(com.android.comicsisland.activity.R.id.mlistview);
                            new_view.setTag(recommendHolder);
                            break;
                    }

                }else{
                    switch(type){
                        case 1:recommendHolder=(RecommendHolder) convertView.getTag();
                            new_view = convertView;
                            break;
                        case 0:
                            blogViewHolder=(BlogViewHolder) convertView.getTag();
                            new_view = convertView;
                            break;
                    }
                }
                switch(type){
                    case 1:
                        // A new RecommendUserAdapter is made on every bind, so the nested list
                        // always shows this row's users.
                        RecommendUserAdapter recommendAdapter = new RecommendUserAdapter();
                        recommendHolder.nestedList.setAdapter(recommendAdapter);
                        if(item1.recommenduserlist!=null){
                            recommendAdapter.addList(item1.recommenduserlist);
                        }
                        recommendHolder.nestedList.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {

                                if(item1.recommenduserlist!=null){
                                    Intent intent = new Intent(CommunityBlogHotActivity.this,TalentDetailActivity.class);
                                    intent.putExtra("userid", item1.recommenduserlist.get(position).id);
                                    startActivity(intent);
                                }

                            }
                        });
                        break;
                    case 0:
                        blogViewHolder.nameView.setText(CommonUtils.formatName(item1.screenname));
                        if(!CommonUtils.isEmpty(item1.createtime)){
                            blogViewHolder.timeView.setText(CommonUtils.formatTime(item1.createtime));
                        }
                        //增加加V显示
                        CommunityBlogHotActivity.this.setBadgeBackground(item1.usertype,blogViewHolder.vIcon);
                        // Tapping anywhere on the row opens the post detail with request 22, after
                        // recording the row so a reported delete can remove it.
                        new_view.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                selectedIndex = position;
                                Intent intent = new Intent(CommunityBlogHotActivity.this,NewWeiboDetailActivity.class);
                                intent.putExtra("id",item1.id);
                                startActivityForResult(intent, 22);
                            }
                        });
                        // This field is shared by all rows and holds the follow state of the row
                        // bound most recently. The avatar click passes the tapped row's own
                        // value instead.
                        currentFollowState = item1.isfollow;
                        // The follow icon shows only for authors the user does not follow ("0"); a
                        // null or "1" value hides it.
                        if(item1.isfollow !=null &&item1.isfollow.equals("0")){
                            blogViewHolder.concernIcon.setVisibility(View.VISIBLE);
                            blogViewHolder.concernIcon.setBackgroundResource(R.drawable.person_add_concern);

                        }else{
                            blogViewHolder.concernIcon.setVisibility(View.GONE);
                        }

                        blogViewHolder.concernIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the row's current isfollow as the state, so tapping sends
                                // "0" and followUser treats it as a follow.
                                followUser(item1.userid, item1.isfollow, position);
                            }
                        });

                        //微博正文
                        if(CommonUtils.isEmpty(item1.content)){
                            blogViewHolder.contentView.setVisibility(View.GONE);

                        }else{
                            blogViewHolder.contentView.setVisibility(View.VISIBLE);
                            blogViewHolder.contentView.setClickable(true);
                            // Posts flagged with havelink "1" use the link-aware span builder.
                            // Other posts instead get the 《…》 title ranges found by
                            // extractBookTitles.
                            if(item1.havelink!=null && "1".equals(item1.havelink)){
                                blogViewHolder.contentView.setText(buildContentSpannable(item1.content,item1.ats,item1.topics));
                            }else{
                                ArrayList<ExtendInfoBean> colorList = CommunityBlogHotActivity.this.extractBookTitles(item1.content);
                                blogViewHolder.contentView.setText(buildTruncatedSpannable(item1.content,item1.ats,item1.topics,colorList,null));
                            }

                            // LinkMovementMethod makes the clickable spans in the text respond to
                            // taps; the view's own click listener below also opens the detail
                            // page.
                            blogViewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                        }


                        blogViewHolder.contentView.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                selectedIndex = position;
                                Intent intent = new Intent(CommunityBlogHotActivity.this,NewWeiboDetailActivity.class);
                                intent.putExtra("id",item1.id);
                                startActivityForResult(intent, 22);
                            }
                        });


                        // item头像处理
                        CommunityBlogHotActivity.this.imageLoader.displayImage(item1.profileimageurl,blogViewHolder.avatar,CommunityBlogHotActivity.this.avatarOptions,null);
                        blogViewHolder.avatar.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(parent.getContext(), TalentDetailActivity.class);
                                intent.putExtra("headurl", item1.profileimageurl);
                                intent.putExtra("username", item1.screenname);
                                intent.putExtra("level", item1.userlevel);
                                intent.putExtra("userid", item1.userid);
                                intent.putExtra("isfollow", item1.isfollow);
                                startActivity(intent);
                            }
                        });


                        // Levels "1" to "9" map to their badge drawables and "10" to the manager
                        // badge. Any other value keeps whatever background the recycled view
                        // already had.
                        if(item1.userlevel!=null ){
                            if(item1.userlevel.equals("1")){
                                blogViewHolder.levelIcon.setBackgroundResource(R.drawable.level1);
                            }else if(item1.userlevel.equals("2")){
                                blogViewHolder.levelIcon.setBackgroundResource(R.drawable.level2);
                            }else if(item1.userlevel.equals("3")){
                                blogViewHolder.levelIcon.setBackgroundResource(R.drawable.level3);
                            }else if(item1.userlevel.equals("4")){
                                blogViewHolder.levelIcon.setBackgroundResource(R.drawable.level4);
                            }else if(item1.userlevel.equals("5")){
                                blogViewHolder.levelIcon.setBackgroundResource(R.drawable.level5);
                            }else if(item1.userlevel.equals("6")){
                                blogViewHolder.levelIcon.setBackgroundResource(R.drawable.level6);
                            }else if(item1.userlevel.equals("7")){
                                blogViewHolder.levelIcon.setBackgroundResource(R.drawable.level7);
                            }else if(item1.userlevel.equals("8")){
                                blogViewHolder.levelIcon.setBackgroundResource(R.drawable.level8);
                            }else if(item1.userlevel.equals("9")){
                                blogViewHolder.levelIcon.setBackgroundResource(R.drawable.level9);
                            }else if(item1.userlevel.equals("10")){
                                blogViewHolder.levelIcon.setBackgroundResource(R.drawable.manager);
                            }
                        }


                        // ispraised must be non-null here; the heart and count colour follow it,
                        // red-orange for praised and grey otherwise.
                        if(item1.ispraised.equals("1")){
                            blogViewHolder.favourIcon.setBackgroundResource(R.drawable.heart_pressed_2);
                            blogViewHolder.favourCount.setTextColor(Color.parseColor("#e7370c"));
                        }else{
                            blogViewHolder.favourIcon.setBackgroundResource(R.drawable.heart_normal_2);
                            blogViewHolder.favourCount.setTextColor(Color.parseColor("#999999"));
                        }

                        // A zero or null count shows a label in place of the number; this applies
                        // to praise, repost and reply counts alike.
                        if(item1.praisecount!=null && !item1.praisecount.equals("0")){
                            blogViewHolder.favourCount.setText(item1.praisecount);
                        }else{
                            blogViewHolder.favourCount.setText(CommunityBlogHotActivity.this.getString(R.string.bloglist_praise));
                        }

                        if(item1.forwardcount!=null && !item1.forwardcount.equals("0")){
                            blogViewHolder.repostCount.setText(item1.forwardcount);
                        }else{
                            blogViewHolder.repostCount.setText(CommunityBlogHotActivity.this.getString(R.string.bloglist_repost));
                        }

                        if(item1.replycount!=null && !item1.replycount.equals("0")){
                            blogViewHolder.discussCount.setText(item1.replycount);
                        }else{
                            blogViewHolder.discussCount.setText("评论");
                        }

                        blogViewHolder.favourLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                praiseBlog(item1.ispraised, item1.id, position,item1.userid);

                            }
                        });

                        blogViewHolder.discussLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                selectedIndex = position;
                                openComment(position);
                            }
                        });

                        blogViewHolder.repostLayout.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                selectedIndex = position;
                                openRepost(item1);
                            }
                        });
                        // Combines the post type with its book or forwarded data: 1 text, 2 book
                        // with bookinfo, 3 repost of text, 4 repost of a book, 5 repost whose
                        // original is gone. Any other case gives 0, including a repost whose
                        // original has another type.
                        int type1 = 0;//微博类型： 1 文本动态 2 书推荐 ，3 转发
                        if(item1.type.equals("1")){//文本动态
                            type1 = 1;
                        }else if(item1.type.equals("2")&&item1.bookinfo!=null){//书推荐
                            type1 = 2;
                        }else if(item1.type.equals("3")&&item1.forwardinfo!=null){//转发
                            if(item1.forwardinfo.type.equals("1")){//转发文本动态
                                type1 = 3;
                            }else if(item1.forwardinfo.type.equals("2")){//转发书推荐
                                type1 = 4;
                            }
                        }else if(item1.type.equals("3")&&item1.forwardinfo==null){//转发微博已删除
                            type1 = 5;
                        }else{
                            type1 = 0;
                        }
                        // For types 1 and 2 the bean copies the post itself; for 3 and 4 it is the
                        // forwarded original. It feeds the quoted text, pictures and book card
                        // below. For 0 and 5 it stays an empty bean.
                        BlogItemBean blogbean = new BlogItemBean();
                        if(type1==1||type1==2){
                            //存储数据到BlogItemBean中
                            blogbean.typetagid =  item1.typetagid;
                            blogbean.id =  item1.id;
                            blogbean.userlevel =  item1.userlevel;
                            blogbean.forwardsourceid =  item1.forwardsourceid;
                            if(item1.picurls!=null){
                                blogbean.picurls = item1.picurls;
                            }
                            blogbean.forwardcount =  item1.forwardcount;
                            blogbean.score =  item1.score;
                            if(item1.bookinfo!=null){
                                blogbean.bookinfo = item1.bookinfo;
                            }
                            if(item1.ats!=null){
                                blogbean.ats = item1.ats;
                            }
                            blogbean.goodtype =  item1.goodtype;
                            blogbean.createtime =  item1.createtime;
                            blogbean.replycount =  item1.replycount;
                            blogbean.praisecount =  item1.praisecount;
                            blogbean.userid =  item1.userid;
                            if(item1.topics!=null){
                                blogbean.topics = item1.topics;
                            }
                        }else if(type1==3||type1==4){
                            blogbean = item1.forwardinfo;
                        }
                        // Mapping examples: type1 3 gives style 1 with a grey quoted block; type1
                        // 2 gives style 2 on white; type1 5 gives style 0, the deleted notice.
                        int style = -1;//微博正文样式（1 九图，2 漫画，0 转发微博已删除，-1 其他）
                        if(type1==1||type1==3){
                            style=1;
                        }else if(type1==2||type1==4){
                            style=2;
                        }else if(type1==5){
                            style=0;
                        }

                        //样式背景处理
                        if(style==1){
                            //微博九图
                            blogViewHolder.picGrid.setVisibility(View.VISIBLE);
                            blogViewHolder.comicLayout.setVisibility(View.GONE);
                            blogViewHolder.deleteLayout.setVisibility(View.GONE);
                            if(type1==1){
                                blogViewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                            }else{
                                blogViewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                            }
                            if(!CommonUtils.isEmpty(blogbean.content)){
                                blogViewHolder.weiboContent.setVisibility(View.VISIBLE);
                                // The quoted text is prefixed "@name:" and the span builder is
                                // given the name length and user id. For example, a screenname
                                // "ab" with content "hi" becomes "@ab:hi" with length 2.
                                // blogbean.screenname must be non-null whenever content is
                                // present.
                                blogViewHolder.weiboContent.setText(buildHighlightSpan("@"+blogbean.screenname+":"+blogbean.content,blogbean.screenname.length(),blogbean.userid));
                                blogViewHolder.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
                            }else{
                                blogViewHolder.weiboContent.setVisibility(View.GONE);
                            }
                            blogViewHolder.weiboContent.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    selectedIndex = position;
                                    Intent intent = new Intent(CommunityBlogHotActivity.this,NewWeiboDetailActivity.class);
                                    intent.putExtra("id",item1.id);
                                    startActivityForResult(intent, 22);
                                }
                            });
                        }else if(style==2){
                            //微博漫画
                            blogViewHolder.picGrid.setVisibility(View.GONE);
                            blogViewHolder.comicLayout.setVisibility(View.VISIBLE);
                            blogViewHolder.deleteLayout.setVisibility(View.GONE);
                            if(type1==2){
                                blogViewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                            }else{
                                blogViewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                            }
                            if(!CommonUtils.isEmpty(blogbean.content)){
                                blogViewHolder.weiboContent.setVisibility(View.VISIBLE);
                                blogViewHolder.weiboContent.setText(buildHighlightSpan("@"+blogbean.screenname+":"+blogbean.content,blogbean.screenname.length(),blogbean.userid));
                                blogViewHolder.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
                            }else{
                                blogViewHolder.weiboContent.setVisibility(View.GONE);
                            }
                            blogViewHolder.weiboContent.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    selectedIndex = position;
                                    Intent intent = new Intent(CommunityBlogHotActivity.this,NewWeiboDetailActivity.class);
                                    intent.putExtra("id",item1.id);
                                    startActivityForResult(intent, 22);
                                }
                            });

                            //漫画点击跳转，跳转至详情页
                            blogViewHolder.comicLayout.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(CommunityBlogHotActivity.this, BookDetailActivity.class);
                                    // The book id comes from the forwarded post for reposts and
                                    // from the post itself otherwise, and it is looked up again at
                                    // tap time.
                                    intent.putExtra("bigBookId",item1.type.equals("3")?item1.forwardinfo.bookinfo.id:item1.bookinfo.id);
                                    startActivity(intent);
                                }
                            });
                            blogViewHolder.bookNameView.setText(blogbean.bookinfo.bookname);
                            blogViewHolder.bookTypeView.setText(blogbean.bookinfo.author);
                            if(!TextUtils.isEmpty(blogbean.score)){
                                // The score is on a ten-point scale and the bar shows half of it;
                                // for example "7" gives 3.5 stars. An empty score leaves whatever
                                // rating the recycled view last showed.
                                blogViewHolder.bookRating.setRating(Float.parseFloat(blogbean.score)/2);
                            }
                            CommunityBlogHotActivity.this.imageLoader.displayImage(blogbean.bookinfo.coverurl,blogViewHolder.comicImage,CommunityBlogHotActivity.this.imageOptions,null);
                            blogViewHolder.collectButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    addToBookrack(item1.type.equals("3")?item1.forwardinfo.bookinfo.id:item1.bookinfo.id);
                                }
                            });
                        }else if(style==0){
                            //转发微博已删除
                            blogViewHolder.deleteLayout.setVisibility(View.VISIBLE);
                            blogViewHolder.picGrid.setVisibility(View.GONE);
                            blogViewHolder.comicLayout.setVisibility(View.GONE);
                            blogViewHolder.weiboContent.setVisibility(View.GONE);
                        }else{
                            //微博展示数据出错
                            blogViewHolder.deleteLayout.setVisibility(View.GONE);
                            blogViewHolder.picGrid.setVisibility(View.GONE);
                            blogViewHolder.comicLayout.setVisibility(View.GONE);
                            blogViewHolder.weiboContent.setVisibility(View.GONE);
                        }
                        if(style==1){
                            //图片处理
                            if(blogbean.picurls!=null&&blogbean.picurls.size()>0){
                                ArrayList<WeiboPicUrlBean> totalList = new ArrayList<WeiboPicUrlBean>();
                                totalList.addAll(blogbean.picurls);
                                boolean showMore = false;
                                // At most nine pictures are shown. The copy in totalList is
                                // trimmed from index 9 onwards, so the post's own list keeps every
                                // entry for the preview screen.
                                if(totalList.size()>9){
                                    while(totalList.size()>9){
                                        //移除多余的图片
                                        totalList.remove(9);
                                    }
                                    showMore = true;
                                }
                                int len = totalList.size();
                                //动态计算每项长度
                                int width = (screenWidth - DensityUtils.dpToPx(CommunityBlogHotActivity.this, 20.0F)) / 3;
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) blogViewHolder.picGrid.getLayoutParams();
                                if(len>6){
                                    //三行
                                    lp.height = 3 * width + DensityUtils.dpToPx(CommunityBlogHotActivity.this, 15.0F);
                                }else if(len>3){
                                    //两行
                                    lp.height = 2 * width + DensityUtils.dpToPx(CommunityBlogHotActivity.this, 10.0F);
                                }else{
                                    //一行
                                    lp.height = width + DensityUtils.dpToPx(CommunityBlogHotActivity.this, 5.0F);
                                }
                                blogViewHolder.picGrid.setLayoutParams(lp);
                                final PicGridAdapter picAdapter = new PicGridAdapter(item1.id,showMore,position);
                                blogViewHolder.picGrid.setAdapter(picAdapter);
                                List<WeiboPicUrlBean> temps =  new ArrayList<WeiboPicUrlBean>();
                                // Rows are padded to three cells with "-2" placeholders: 1, 4 or 7
                                // pictures get two, and 2, 5 or 8 get one. For example, 4 pictures
                                // become 6 cells in two full rows.
                                if(len==1||len==4||len==7){
                                    //增加空白填充
                                    temps.addAll(totalList);
                                    temps.add(new WeiboPicUrlBean("-2"));
                                    temps.add(new WeiboPicUrlBean("-2"));
                                    picAdapter.addList(temps);
                                }else if(len==2||len==5||len==8){
                                    //增加空白填充
                                    temps.addAll(totalList);
                                    WeiboPicUrlBean emptyTemp = new WeiboPicUrlBean("-2");
                                    temps.add(emptyTemp);
                                    picAdapter.addList(temps);
                                }else{
                                    picAdapter.addList(totalList);
                                }


                                blogViewHolder.picGrid.setOnItemClickListener(new OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent,
                                                            View view, int picIndex, long id) {
                                        // Tapped cells at or beyond the real picture count open
                                        // the post detail. With 4 pictures padded to 6, cells 4
                                        // and 5 do this. Other cells open the preview at that
                                        // index over the full list. With 12 pictures trimmed to 9,
                                        // tapping cell 8 previews picture 8 of 12.
                                        if(picIndex>=(item1.type.equals("3")?item1.forwardinfo.picurls.size():item1.picurls.size())){
                                            selectedIndex = position;
                                            Intent intent = new Intent(CommunityBlogHotActivity.this,NewWeiboDetailActivity.class);
                                            intent.putExtra("id",item1.id);
                                            startActivityForResult(intent, 22);
                                        }else{
                                            Intent intent = new Intent(CommunityBlogHotActivity.this,BlogImagePreviewActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("picurls", item1.type.equals("3")?item1.forwardinfo.picurls:item1.picurls);
                                            intent.putExtra("mBundle",bundle);
                                            intent.putExtra("position",picIndex);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }else{
                                blogViewHolder.picGrid.setVisibility(View.GONE);
                            }
                        }

                        break;
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }

            // Returned even after an exception, so a partly bound or null view can reach the
            // ListView.
            return new_view;

        }

        /**
         * Holder for the recommended-users row, which only needs its nested ListView.
         */
        class RecommendHolder{
            public ListView nestedList;
        }

        /**
         * Holds the views of a post row so recycled rows skip findViewById; the fields cover the
         * header, text, counters, quoted block, picture grid, book card and deleted notice.
         */
        class BlogViewHolder{
            public CircleImageView avatar;
            public TextView nameView;
            public TextView timeView;
            public TextView contentView;
            public LinearLayout favourLayout;
            public LinearLayout discussLayout;
            public LinearLayout repostLayout;
            public ImageView favourIcon;
            public ImageView discussIcon;
            public TextView favourCount;
            public TextView discussCount;
            public TextView repostCount;
            public ImageView levelIcon;
            public RelativeLayout weiboLayout;
            public RelativeLayout comicLayout;
            public RelativeLayout deleteLayout;
            public GridView picGrid;
            public TextView weiboContent;
            //漫画相关
            public ImageView vIcon;
            public ImageView comicImage;
            public ImageView collectButton;
            public TextView  bookNameView;
            public TextView  bookTypeView;
            public RatingBar bookRating;
            public ImageView concernIcon;
        }
    }

    class BannerPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // The very large count lets the carousel keep paging forward; instantiateItem reduces
            // each position to a real banner by remainder.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The same banner View is reused for every position with the same remainder. addView
            // throws if that view already has a parent, and the catch ignores it, so the existing
            // attachment is kept.
            int positons = position%bannerViews.size();
            try{
                ((ViewPager)container).addView(bannerViews.get(positons));
            }catch(Exception e){

            }
            return bannerViews.get(positons);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }
    class BannerPageListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stores the raw position for the click handler and the auto-scroll thread, then
            // lights only the dot at its remainder. For example, position 5 with 3 banners lights
            // dot 2.
            bannerPosition = position;
            position = position%bannerViews.size();
            for(int i=0; i < bannerViews.size(); i++) {
                LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin=8;
                lp.gravity= Gravity.CENTER;
                dots[i].setLayoutParams(lp);

                if(i==position) {
                    dots[i].getLayoutParams();
                    dots[i].setBackgroundResource(com.android.comicsisland.activity.R.drawable.dot_white);
                }else{
                    dots[i].setBackgroundResource(com.android.comicsisland.activity.R.drawable.dot_half_transparent);
                }
            }

        }
    }
    /**
     * Background loop that moves the carousel every five seconds: it raises bannerPosition and
     * hands it to the main-thread handler, which calls setCurrentItem with it.
     */
    private class AutoScrollThread extends  Thread{
        @Override
        public void run(){
            while(!destroyed){
                try {
                    Thread.sleep(5000);
                    bannerPosition++;
                    handler.sendEmptyMessage(bannerPosition);

                } catch (InterruptedException e) {
                    // An interrupt only skips that one step; the loop keeps running until
                    // destroyed is set.
                    e.printStackTrace();
                }

            }

        }

    }

}
