/*
 * Shows a header banner carousel above a paged feed of blog posts in a RecyclerView, with
 * pull-to-refresh and loading of the next page when the user scrolls near the end. When the view
 * is created it asks for banners, then for a recommended-user list whose reply, whether it
 * succeeds or fails, leads on to the request for the current page of posts; role functions and the
 * role list are asked for as well when a user id is set. Replies to requests sent through the
 * base-class query helpers come back in finishQuery, keyed by request code, and are parsed into
 * the adapter; failures arrive in failQuery. EventBus messages, either strings or BlogEvent
 * objects, show or hide the draft notice, bump counters or reload the feed. pageNo, isLoading and
 * isLastPage are shared by the scroll listener, the parsers and failQuery, and together they
 * decide when another page is requested.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewMyDiscussHomeActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.RecommendUserActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WeiboHomeActivity;
import com.android.comicsisland.activity.WeiboListMoreFunctionActivity;
import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.bean.RecommendUserBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.RoleListBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.FeedItemFactory;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.android.comicsisland.widget.ComicRefreshView;
import com.android.comicsisland.widget.MyViewPager;
import com.comics.hotoon.oversea.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.utils.RecyclerViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the retry and settings buttons handled in onClick. It is also the
 * whole-row tap listener registered on the adapter in bindListeners.
 */
public class WeiboAttentionFragment2 extends BaseFragment implements View.OnClickListener, RecyclerItemListeners.OnItemClickListener {

	/**
	 * Sent as the "isfollow" extra when talentClickListener opens a user's detail screen.
	 */
	private String followFlag;
	private Context hostContext;
	private RecyclerView recyclerView;
	private HeaderFooterAdapter adapter;
	private NestedRefreshLayout refreshLayout;
	private ViewGroup rootView;
	/**
	 * Shown by the "10" event and hidden by the "11" event. Tapping it opens the discussion home
	 * screen and posts "11" itself.
	 */
	private RelativeLayout draftNoticeLayout;

	// banners
	private ImageView topImage;
	/**
	 * One indicator dot per banner, rebuilt on each multi-banner call to showBanners. Dot index i
	 * matches banner index i.
	 */
	private ImageView[] pointViews;
	private LinearLayout pointLayout;
	/**
	 * Replaced as a whole only when a non-empty banner list is parsed in finishQuery. showBanners
	 * reads it right after that.
	 */
	List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();
	private MyViewPager bannerPager;
	/**
	 * Stays null until showBanners takes the multi-banner path. The pager adapter, the page
	 * listener and the single-touch handler all index it modulo its size.
	 */
	private List<View> bannerViews = null;
	/**
	 * Set in onDestroy. AutoScrollThread checks it at the top of each loop so the thread can end.
	 */
	private boolean isDestroyed = false;
	/**
	 * Raw pager index, never wrapped, because the pager reports Integer.MAX_VALUE pages. It is set
	 * by PageChangeListener and incremented by AutoScrollThread, and it is reduced modulo the
	 * banner count only when a banner is picked.
	 */
	private int bannerPosition = 0;
	private DisplayImageOptions bannerImageOptions;

	// blogs
	private int pageNo = 1;
	/**
	 * A new thread is created and started each time showBanners takes the multi-banner path.
	 */
	private AutoScrollThread autoScrollThread;
	private View footerView;
	/**
	 * Adapter position of the last visible row, header included. It is refreshed on every scroll
	 * and read when the scroll state changes.
	 */
	private int lastVisiblePosition = 0;
	/**
	 * Set once a page returns fewer than 20 entries, which stops further paging. refreshBlogList
	 * clears it.
	 */
	private boolean isLastPage = false;
	/**
	 * Read by position in the "101"/"102" event handlers and in followUser, praiseBlog and
	 * replyBlog. Callers must pass positions inside its current size.
	 */
	private List<BlogListBean> blogs = new ArrayList<BlogListBean>();
	private DisplayImageOptions blogImageOptions;
	/**
	 * Holds only the batch most recently built by FeedItemFactory. Each parse overwrites it, so it
	 * never holds the whole feed.
	 */
	public List<com.quadelia.hfrecyleviewlib.m_2> displayItems = new ArrayList<com.quadelia.hfrecyleviewlib.m_2>();
	/**
	 * Cleared before each successful recommend-list reply is parsed. Its contents become a single
	 * card, and only on page 1 of the post list.
	 */
	private List<RecommendUserBean> recommendUsers = new ArrayList<RecommendUserBean>();

	public DatabaseOperator dataManager;
	/**
	 * True from the moment a page request is sent. It turns false when that request fails, or 3
	 * seconds after a reply is parsed. While it is true the scroll listener sends no request.
	 */
	private boolean isLoading;
	/**
	 * -1 means no post is selected. The "delete_weibo" handler checks for -1, but the "101" and
	 * "102" handlers index blogs with it directly.
	 */
	private int selectedPosition = -1;
	/**
	 * Becomes true when the role-function reply contains functiontype "4". Nothing shown sets it
	 * back to false. It is passed on to the more-functions screen.
	 */
	private boolean canDeleteWeibo = false;
	private View headerView;
	/**
	 * Role entries matched against a post's topics by topicid when the more menu is opened.
	 */
	private List<RoleListBean> roleList = new ArrayList<RoleListBean>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
	
    /**
     * Builds the two image option sets, opens the shared database helper and subscribes to
     * EventBus. The subscription is paired with the unregister call in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = getActivity();
        bannerImageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true,
				ImageScaleType.EXACTLY,Bitmap.Config.RGB_565);
        blogImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        dataManager = DatabaseOperator.getInstance(getActivity().getApplicationContext());
        dataManager.open();
        // Must run before any event is posted, or the onEventMainThread handlers receive nothing.
        EventBus.getDefault().register(this);
        registIntoPageTagAction(34543);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_new_weibo_attention, container, false);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
    /**
     * initViews must run before bindListeners, which registers on the adapter created there. Both
     * must finish before the first reply arrives, since finishQuery and the callbacks use
     * refreshLayout and adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindListeners();
        requestBanners();
        loadBlogList();
        // Role data is requested only when a user id exists; it drives the delete permission and
        // the topic lists in the more menu.
        if (ApiConstants.CURRENT_USER.uid != null) {
            requestRoleFunctions();
            requestRoleList();
        }
    }

    /**
     * Finds the layout's views, creates the adapter with one header (the banner area) and one
     * footer, and wires up pull-to-refresh and scroll paging. This header count is what the +1 in
     * praiseClickListener and toDataPosition in OnItemClick make up for.
     */
    private void initViews() {
        draftNoticeLayout = (RelativeLayout)getView().findViewById(R.id.draft_notice_layout);
        draftNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewMyDiscussHomeActivity.class);
                intent.putExtra("flag", 1);
                startActivity(intent);
                // Posting "11" reaches this fragment's own string handler too, which hides the
                // draft notice.
                EventBus.getDefault().post("11");
            }
        });

        //全局的view
        rootView = (ViewGroup)getView().findViewById(R.id.rootView);
        //列表头部和底部的view
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_viewpager, null);
        // Keeps the header from taking focus while it sits inside the scrolling list.
        headerView.setFocusable(false);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_discuss, null);

        // 下拉刷新
        refreshLayout = (NestedRefreshLayout)getView().findViewById(R.id.attention_refreshLayout);
        recyclerView = (RecyclerView)getView().findViewById(R.id.recyclerView);

        // 创建LinearLayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 设置动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 创建adapter
        adapter = new HeaderFooterAdapter();
        // 设置adapter
        recyclerView.setAdapter(adapter);
        // 添加头部局
        adapter.addHeaderView(headerView);
        // 添加尾部局
        adapter.addFooterView(footerView);
        // Sets the view drawn while the user pulls down; refreshListener below handles the
        // release.
        refreshLayout.setPullView(new ComicRefreshView(getActivity()));
        // 下拉刷新监听器
        refreshLayout.setOnRefreshListener(refreshListener);
        // 滚动刷新
        recyclerView.addOnScrollListener(scrollListener);
        // 默认隐藏尾部
        adapter.getFooterView().setVisibility(View.GONE);
    }

    /**
     * Child listeners are keyed by view id inside each row. The talent, praise, reply and more
     * listeners expect an Integer item index in the clicked view's tag, while the detail listener
     * expects a String post id.
     */
    private void bindListeners() {
        // 设置点击监听器
        adapter.setOnItemClickListener(this);
        adapter.addChildClickListener(R.id.item_icon, talentClickListener);
        adapter.addChildClickListener(R.id.item_content, detailClickListener);
        adapter.addChildClickListener(R.id.weibo_content, detailClickListener);
        adapter.addChildClickListener(R.id.favour_count, praiseClickListener);
        adapter.addChildClickListener(R.id.discuss_count, replyClickListener);
        adapter.addChildClickListener(R.id.clickView_more, moreClickListener);
        adapter.addChildClickListener(R.id.more_user, moreUserClickListener);
    }
    /**
     * Handles string codes posted on EventBus: "10" and "11" toggle the draft notice. "101" and
     * "102" add one to the forward or reply count of the selected post, so a forwardcount of "4"
     * becomes "5". "delete_weibo" removes the selected row.
     */
    public void onEventMainThread(String msg){
        if ("10".equals(msg)) {
            draftNoticeLayout.setVisibility(View.VISIBLE);
        }
        if ("11".equals(msg)) {
            draftNoticeLayout.setVisibility(View.GONE);
        }
        if ("100".equals(msg)) {
        }
        if ("101".equals(msg)) {
            // The count must be an integer string, or Integer.valueOf throws out of the event
            // handler.
            blogs.get(selectedPosition).forwardcount = String.valueOf(Integer.valueOf(blogs.get(selectedPosition).forwardcount) + 1);
            adapter.notifyDataSetChanged();
        }
        if ("102".equals(msg)) {
            blogs.get(selectedPosition).replycount = String.valueOf(Integer.valueOf(blogs.get(selectedPosition).replycount) + 1);
            adapter.notifyDataSetChanged();
        }
        if ("delete_weibo".equals(msg)) {
            // A selectedPosition of -1 skips the delete. Afterwards it is reset to -1 so a
            // repeated event cannot remove a second row.
            if (selectedPosition != -1) {
                if (adapter != null) {
                    adapter.removeItem(selectedPosition);
                    selectedPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * BlogEvent types 6, 7 and 8 reload the feed from page 1. Any other type is applied in place
     * by UserBadgeUtils to the visible rows, once the list exists.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event != null) {
            if (event.type == 6 || event.type == 7 || event.type == 8) {
                refreshBlogList();
            }else{
                if (recyclerView != null && adapter != null) {
                    UserBadgeUtils.updateItemByEvent(event, recyclerView, adapter);
                }
            }
        }
    }

    /**
     * Asks for the first 8 topics with type 5 for the signed-in user. The reply reaches
     * finishQuery with code 104 and goes to parseRecommendTopics. It returns silently when offline
     * or when no user id is set.
     */
    public void requestRecommendTopics() {
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            return;
        }
        if (ApiConstants.CURRENT_USER.uid == null) {
            return;
        }
        // Clears the base-class parameter map left over from earlier requests. This request sends
        // its data as the JSON string body instead.
        reqParam.clear();
        JSONObject params = new JSONObject();
        try {
            params.put("type", "5");
            params.put("pageno", "1");
            params.put("pagesize", "8");
            params.put("userid", ApiConstants.CURRENT_USER.uid);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.TOPIC_LIST_PATH, params.toString(), true, 104);
    }
	
	/**
	 * 请求角色功能权限
	 */
	private void requestRoleFunctions() {
		if (!CommonUtils.isNetworkAvailable(getActivity())) {
			return;
		}
		if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
			return;
		}
		reqParam.clear();
		reqParam.put("userid", ApiConstants.CURRENT_USER.uid);
		// The reply reaches finishQuery with code 30 and goes to parseRoleFunctions.
		exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
	}

    /**
     * Unlike the other requests this one uses its own callback instead of finishQuery. A failure
     * is ignored, so roleList keeps whatever it held before.
     */
    public void requestRoleList() {
        RequestApi.requestRoleInfo(getActivity(), new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                parseRoleList(response);
            }
            @Override
            public void onResponseFail(Throwable error, String content) {

            }
        });
    }

    /**
     * Needs code "200" and a rolelist value longer than two characters, which skips an empty array
     * such as []. roleList is replaced only by a non-empty parse. Any exception, including a
     * missing code field, is printed and leaves roleList unchanged.
     */
    private void parseRoleList(String content) {
        try {
            if (content != null && CommonUtils.getJsonString(content, "code").equals("200")) {
                String info = CommonUtils.getJsonString(content, "info");
                String rolelist = CommonUtils.getJsonString(info, "rolelist");
                if (!TextUtils.isEmpty(rolelist) && rolelist.length() > 2) {
                    List<RoleListBean> list = JsonUtils2.parseList(rolelist, new TypeToken<ArrayList<RoleListBean>>() {}.getType());
                    if (list != null && !list.isEmpty()) {
                        roleList.clear();
                        roleList.addAll(list);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * 请求广告信息
	 */
	private void requestBanners() {
		// Offline, the user gets a toast and nothing is sent. Otherwise the reply reaches
		// finishQuery with code 26.
		if (!CommonUtils.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			return;
		}
        reqParam.clear();
        reqParam.put("adgroupid", "66");
        reqParam.put("platformtype", String.valueOf(platformType()));
        reqParam.put("maxtargetmethod", "99");
        exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.GET_PROAD_PATH, true, 26);
	}

	
	/**
	 * 取得更多书圈
	 */
	public void loadBlogList() {
        // Asks for the recommended users for the current pageNo first. Both the success and the
        // failure callback then call loadMoreBlogs, so the post request always follows. On failure
        // recommendUsers keeps its earlier contents and the spinner is only stopped.
        RequestApi.requestBlogRecommendList(getActivity(), "", pageNo, "", new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                refreshLayout.refreshFinish();
                // Clearing here drops the previous users even when the new reply has none, so no
                // stale user card is inserted.
                recommendUsers.clear();
                parseRecommendUsers(response);
                loadMoreBlogs();
            }
            @Override
            public void onResponseFail(Throwable error, String content) {
                refreshLayout.setRefreshing(false);
                loadMoreBlogs();
            }
        });
	}

	/**
	 * Reads info.recommenduserlist from a code-"200" reply. A list is stored only when it parses
	 * to at least one user. Empty content and any exception leave recommendUsers as it was.
	 */
	private void parseRecommendUsers(String content) {
		if (!TextUtils.isEmpty(content)) {
			try {
				String code = JsonUtils2.getField(content, "code");
				if ("200".equals(code)) {
					String info = CommonUtils.getJsonString(content, "info");
					String recommenduserlist = CommonUtils.getJsonString(info, "recommenduserlist");
					List<RecommendUserBean> list = JsonUtils2.parseList(recommenduserlist, new TypeToken<ArrayList<RecommendUserBean>>() {}.getType());
					if (list != null && !list.isEmpty()) {
						recommendUsers.clear();
						recommendUsers.addAll(list);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks for page pageNo in pages of 20, with type 16. The reply reaches finishQuery with code
	 * 27. isLoading is set before sending so scrolling cannot start a second request. When offline
	 * only the spinner is stopped and isLoading is left unchanged.
	 */
	private void loadMoreBlogs() {
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			isLoading = true;
			JSONObject params = new JSONObject();
			try {
				params.put("pageno", pageNo);
				params.put("pagesize", "20");
				// A signed-out user is sent as an empty id instead of a null value.
				params.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
				params.put("type", "16");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			reqParam.clear();
			exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, params.toString(), false, 27);
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Resets paging before reloading. Clearing isLastPage lets scrolling request more pages again
	 * after a feed that had reached its end.
	 */
	private void refreshBlogList() {
		pageNo = 1;
		lastVisiblePosition = 0;
		isLastPage = false;
		loadBlogList();
	}

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Recorded on every scroll so onScrollStateChanged can compare it with the item count.
            lastVisiblePosition = RecyclerViewUtils.findLastVisibleItemPosition(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Requests the next page when the last visible row is within 3 rows of the end. The
            // count drops one row for the footer. For example, 25 adapter rows give 24, so the
            // request starts once lastVisiblePosition reaches 21. It also requires at least one
            // laid-out child, no last page, a network connection and no request in flight.
            super.onScrollStateChanged(recyclerView, newState);
            if (!isLoading) {
                int visibleThreshold = 3;
                int totalItemCount = adapter.getItemCount();
                totalItemCount = totalItemCount - 1;
                if (recyclerView.getLayoutManager().getChildCount() > 0
                        && lastVisiblePosition >= totalItemCount - visibleThreshold && !isLastPage
                        && CommonUtils.isNetworkAvailable(getActivity())) {
                    // pageNo moves forward before the request, and failQuery moves it back if the
                    // post request fails.
                    pageNo++;
                    loadMoreBlogs();
                }
            }
        }
    };

    // 下拉刷新监听
    public NestedRefreshLayout.OnRefreshListener refreshListener = new NestedRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // When offline the spinner is stopped at once instead of leaving it running.
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                refreshBlogList();
            } else {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    protected void finishQuery(String content, int what) {
        super.finishQuery(content, what);
        refreshLayout.refreshFinish();
        if (rootView != null && noConnectView != null) {
            rootView.removeView(noConnectView);
        }
        if (content == null) {
            showMsg("Please try again later.", 0);
            return;
        }
        switch (what) {
            case 26://获取广告页信息
                // Only code "200" is parsed. A non-empty banner array replaces banners and redraws
                // the header. Any parse exception is swallowed, so the previous banners stay on
                // screen.
                if ("200".equals(CommonUtils.getJsonString(content, "code"))) {
                    try {
                        String info = CommonUtils.getJsonString(content, "info");
                        List<BookShopBannerBean> blist = new ArrayList<BookShopBannerBean>();
                        // The length check skips an empty array such as [].
                        if (!TextUtils.isEmpty(info) && info.length() > 2) {
                            Type type = new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType();
                            Gson gson = new Gson();
                            blist = gson.fromJson(info, type);
                            if (blist != null && !blist.isEmpty()) {
                                banners.clear();
                                banners.addAll(blist);
                                showBanners();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 27://获取书圈列表
                // Post pages are parsed by parseBlogList. Codes that match no case, such as the -1
                // used for praise and follow, end here after the common handling.
                parseBlogList(content);
                break;
            case 30:
                parseRoleFunctions(content);
                break;
            case 104:
                parseRecommendTopics(content);
                break;
        }
    }

    /**
     * All returned topics are wrapped into one feed entry with viewType "1", so 8 topics become a
     * single card. refreshItems replaces the adapter's rows with that one card. After that,
     * whether or not the code was "200", loadMoreBlogs requests the current post page, unless an
     * exception was thrown first.
     */
    private void parseRecommendTopics(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                String code = JsonUtils2.getField(content, "code");
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonString(content, "info");
                    List<RecommendTopicBean> list = JsonUtils2.parseList(info, new TypeToken<ArrayList<RecommendTopicBean>>() {}.getType());
                    if (list != null && !list.isEmpty()) {
                        List<BlogListBean> beans = new ArrayList<BlogListBean>();
                        BlogListBean bean = new BlogListBean();
                        bean.viewType = "1";
                        bean.recommendtopiclist = list;
                        beans.add(bean);
                        displayItems = FeedItemFactory.buildViewItems(beans, blogImageOptions, bannerImageOptions);
                        adapter.refreshItems(displayItems);
                    }
                }
                loadMoreBlogs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans the role functions and sets canDeleteWeibo when any entry has functiontype "4". A
     * reply without code "200", an empty list or a parse error leaves the flag as it was.
     */
    private void parseRoleFunctions(String content) {
        try {
            if (content != null && JsonUtils2.getField(content, "code").equals("200")) {
                String info = JsonUtils2.getField(content, "info");
                List<RoleFunctionBean> rlist = JsonUtils2.parseList(info, new TypeToken<ArrayList<RoleFunctionBean>>() {}.getType());
                if (rlist != null && rlist.size() > 0) {
                    for (int i = 0; i < rlist.size(); i++) {
                        if ("4".equals(rlist.get(i).functiontype)) {
                            canDeleteWeibo = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void failQuery(Throwable error, String content, int what, String errorInfo) {
        super.failQuery(error, content, what, errorInfo);
        refreshLayout.setRefreshing(false);
        // The failed page is asked again by the next scroll.
        if (what == 27) {
            isLoading = false;
            pageNo--;
        }
    }


    /**
     * Parses a post page and inserts the recommended-user card on page 1. It then refreshes or
     * appends rows and decides whether this was the last page. In every case with non-null
     * content, even when parsing threw, isLoading is cleared 3 seconds later.
     */
    private void parseBlogList(String content) {
        int userPosition = 0;
        if (content != null) {
            try {
                if (CommonUtils.getJsonString(content, "code").equals("200")) {
                    String info = CommonUtils.getJsonString(content, "info");
                    String list = CommonUtils.getJsonString(info, "list");
                    if(CommonUtils.getJsonString(info, "userlistposition") != null){
                        // A non-numeric userlistposition makes parseInt throw. The exception
                        // handler then skips the whole page, though isLoading is still released
                        // later.
                        userPosition = Integer.parseInt(CommonUtils.getJsonString(info, "userlistposition"));
                    }
                    List<BlogListBean> newblogs = new ArrayList<BlogListBean>();
                    if (!TextUtils.isEmpty(list) && list.length() > 2) {
                        newblogs.addAll(JsonUtils2.parseList(list, new TypeToken<ArrayList<BlogListBean>>() {}.getType()));
                    }
                    // Clamps the insert index so add() cannot throw. For example, 5 posts with
                    // userlistposition 8 put the user card at index 5, after the last post.
                    if(newblogs.size() <= userPosition){
                        userPosition = newblogs.size(); 
                    }
                    // The user card belongs only to the first page, so later pages never repeat
                    // it.
                    if (recommendUsers != null && !recommendUsers.isEmpty() && pageNo == 1) {
                        BlogListBean ubean = new BlogListBean();
                        ubean.viewType = "8";
                        ubean.recommenduserlist = recommendUsers;
                        newblogs.add(userPosition ,ubean);
                    }
                    // A non-empty batch replaces the rows on page 1 and is appended on later
                    // pages. An empty batch leaves the rows as they are and shows the footer.
                    if (newblogs != null && !newblogs.isEmpty() && adapter != null) {
                        displayItems = FeedItemFactory.buildViewItems(newblogs, blogImageOptions, bannerImageOptions);
                        if (pageNo == 1) {
                            adapter.refreshItems(displayItems);
                        } else {
                            adapter.appendItems(displayItems);
                        }
                    }else{
                        adapter.getFooterView().setVisibility(View.VISIBLE);
                    }

                    // 20 matches the page size sent in loadMoreBlogs. The size includes the user
                    // card, so on page 1, 19 posts plus the card count as 20 and the page is not
                    // treated as the last one.
                    if (newblogs != null && newblogs.size() >= 20) {
                        adapter.getFooterView().setVisibility(View.GONE);
                    } else {
                        adapter.getFooterView().setVisibility(View.VISIBLE);
                        isLastPage = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // isLoading is released after 3 seconds rather than at once, so the scroll listener
            // cannot fire the next request straight away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                }
            }, 3000);
        }
    }

    /**
     * Sizes the header to a 720:238 ratio of the screen width plus 10dp. For example, a 1080 px
     * wide screen gives 1080 * 238 / 720 = 357 px before the 10dp is added, with integer division
     * dropping any fraction. finishQuery calls this only with a non-empty banners list, so get(0)
     * below always has an element.
     */
    private void showBanners() {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = screenWidth * 238 / 720 + DensityUtils.dip2px(getActivity(), 10.0F);
        headerView.setLayoutParams(lp);
        // Two or more banners get the swiping pager with dots and auto-scroll. A single banner
        // gets a static image.
        if (banners.size() > 1) {// banner
            topImage = (ImageView) headerView.findViewById(R.id.topimage);
            bannerPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
            topImage.setVisibility(View.GONE);
            bannerPager.setVisibility(View.VISIBLE);
            bannerViews = new ArrayList<View>();
            pointViews = new ImageView[banners.size()];
            bannerPager.getLayoutParams().height = screenWidth * 238 / 720 + DensityUtils.dip2px(getActivity(), 10.0F);
            pointLayout = (LinearLayout) headerView.findViewById(R.id.layout_point);
            pointLayout.removeAllViews();
            for (int i = 0; i < pointViews.length; i++) {
                pointViews[i] = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.leftMargin = 8;
                pointViews[i].setLayoutParams(layoutParams);
                // The first dot starts highlighted to match the pager's starting page 0.
                if (i == 0) {
                    pointViews[i].setBackgroundResource(R.drawable.dot_white);
                } else {
                    pointViews[i].setBackgroundResource(R.drawable.dot_half_transparent);
                }
                pointLayout.addView(pointViews[i]);
            }
            // Builds one ImageView per banner. The pager adapter reuses these views by index
            // modulo the list size.
            for (int i = 0; i < banners.size(); i++) {
                ImageView bannerImage = new ImageView(getActivity());
                bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                imageLoader.displayImage(banners.get(i).imageurl, bannerImage, bannerImageOptions, null);
                bannerViews.add(bannerImage);
            }
            // The adapter reports Integer.MAX_VALUE pages, so the pager can keep moving forward
            // through the same few views.
            bannerPager.setAdapter(new BannerPagerAdapter());
            bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    if (banners.size() > 0) {
                        // Wraps the raw pager index onto a banner. For example, page 7 with 3
                        // banners opens banner 1.
                        toTargetActivity(getActivity(), banners.get(bannerPosition % bannerViews.size()), "66");
                    }
                }
            });
            bannerPager.setOnPageChangeListener(new PageChangeListener());
            autoScrollThread = new AutoScrollThread();
            autoScrollThread.start();
        } else {// image
            topImage = (ImageView) headerView.findViewById(R.id.topimage);
            bannerPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
            topImage.setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.GONE);
            // The single-image height leaves out the extra 10dp that the header itself has.
            topImage.getLayoutParams().height = screenWidth * 238 / 720;
            // The title area is hidden only when this banner has no title.
            if (TextUtils.isEmpty(banners.get(0).title)) {
                headerView.findViewById(R.id.layout_pointInfo).setVisibility(View.GONE);
            }
            imageLoader.displayImage(banners.get(0).imageurl, topImage, bannerImageOptions, null);
            topImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (banners.size() > 0) {
                        toTargetActivity(getActivity(), banners.get(0), "66");
                    }
                }
            });
        }
    }

    ///////////////////////////////点击监听器////////////////////////////////
    //更多书吧
    View.OnClickListener moreUserClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the recommended-users screen. No data is passed with it.
            Intent intent =new Intent(getActivity(),RecommendUserActivity.class);
            startActivity(intent);
        }
    };

    //达人
    View.OnClickListener talentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row's item index for adapter.getItem. Rows whose id is "-1" open
            // nothing.
            int position = (Integer) v.getTag();
            WeiboItem sItem = (WeiboItem) adapter.getItem(position);
            if (sItem != null) {
                BlogListBean bean = (BlogListBean) sItem.getData();
                if (!bean.id.equals("-1")) {
                    Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
                    intent.putExtra("headurl", bean.profileimageurl);
                    intent.putExtra("username", bean.screenname);
                    intent.putExtra("level", bean.userlevel);
                    intent.putExtra("userid", bean.userid);
                    intent.putExtra("isfollow", followFlag);
                    startActivity(intent);
                }
            }
        }
    };

    //点赞点击
    View.OnClickListener praiseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Flips the praise state locally and redraws the row, then sends the change to the
            // server. For example, praisecount "7" that is not yet praised becomes "8" with
            // ispraised "1". A null count counts as 0. Signed-out users are sent to login with
            // request code 20 instead.
            try {
                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    int position = (Integer) v.getTag();
                    WeiboItem willItem = (WeiboItem) adapter.getItem(position);
                    if (willItem != null) {
                        BlogListBean bean = ((BlogListBean)willItem.getData());
                        if (!bean.id.equals("-1")) {

                            if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                startActivityForResult(intent, 20);
                                Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                            } else {
                                if (bean.ispraised.equals("0")) {
                                    Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                                    bean.ispraised = "1";
                                    int count = (bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount)) + 1;
                                    bean.praisecount = String.valueOf(count);
                                } else {
                                    Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                                    bean.ispraised = "0";
                                    int count = (bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount)) - 1;
                                    bean.praisecount = String.valueOf(count);
                                }
                                // Adds one to the item index to skip the single header row when
                                // notifying the adapter.
                                int headerOffset = (Integer) v.getTag()+1;
                                adapter.notifyItemChanged(headerOffset);
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                                    params.put("praisetype", "0");
                                    params.put("praisetagid", bean.id);
                                    // After the toggle, ispraised "0" means the praise was just
                                    // removed, so isdelete becomes "1". When a praise was just
                                    // added it is "0".
                                    params.put("isdelete", bean.ispraised.equals("0")?"1":"0");
                                    params.put("bloguserid", bean.userid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                reqParam.clear();
                                // Request code -1 matches no case in finishQuery, so the reply is
                                // not parsed.
                                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, params.toString(), false, -1);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    //评论点击
    View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Posts with id "-1" are ignored. Signed-out users go to login with request code 20,
            // and others open the reply screen for this post.
            int position = (Integer) v.getTag();
            WeiboItem willItem = (WeiboItem) adapter.getItem(position);
            if (willItem != null) {
                BlogListBean bean =  ((BlogListBean)willItem.getData());
                if (!bean.id.equals("-1")) {
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 20);
                        Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
                        intent.putExtra("blogid", bean.id);
                        intent.putExtra("type", "0");
                        intent.putExtra("bloguserid", bean.userid);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    //更多点击
    View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Builds the topics the current user may act on in this post. Each role's topicid is
            // matched against the post's topics, and each matching topic is added once to
            // blocktopiclist. A topic that also matches a role with roletype "1" goes into
            // toptopiclist too. The login check comes only after these lists are built.
            int position = (Integer) v.getTag();
            WeiboItem willItem = (WeiboItem) adapter.getItem(position);
            if (willItem != null) {
                BlogListBean bean =  ((BlogListBean)willItem.getData());
                if (!bean.id.equals("-1")) {
                    ArrayList<TopicBean> blocktopiclist = new ArrayList<TopicBean>();
                    //获取置顶列表
                    ArrayList<TopicBean> toptopiclist = new ArrayList<TopicBean>();
                    if (bean.topics != null) {
                        for (int i = 0; i < roleList.size(); i++) {
                            for (int j = 0; j < bean.topics.size(); j++) {

                                // Skips topics already collected, so a topic matched by two roles
                                // is listed once in each list.
                                boolean isDup = false;
                                for (int x = 0; x < blocktopiclist.size(); x++) {
                                    if (blocktopiclist.get(x).topicid.equals(bean.topics.get(j).topicid)) {
                                        isDup = true;
                                    }
                                }
                                if (!isDup &&roleList.get(i).topicid.equals(bean.topics.get(j).topicid)) {
                                    // The topic's text is cut out of the post content. For
                                    // example, beginindex 3 and length 4 give content.substring(3,
                                    // 7). Both numbers must be integer strings that lie inside the
                                    // content.
                                    int beginIndex = Integer.parseInt(bean.topics.get(j).beginindex);
                                    int length = beginIndex + Integer.parseInt(bean.topics.get(j).length);
                                    String topic = bean.content.substring(beginIndex, length);
                                    TopicBean bean_topic = new TopicBean(bean.topics.get(j).topicid, topic);
                                    blocktopiclist.add(bean_topic);
                                    if (roleList.get(i).roletype.equals("1")) {
                                        toptopiclist.add(new TopicBean(bean.topics.get(j).topicid, bean.content.substring(beginIndex, length)));
                                    }
                                }
                            }
                        }
                    }
                    if (bean.topontopic != null) {
                        if (!toptopiclist.isEmpty()) {
                            for (int i = 0; i < toptopiclist.size(); i++) {
                                for (int j = 0; j < bean.topontopic.length; j++) {
                                    // Marks a manageable topic as already on top when its id
                                    // appears in the post's topontopic array.
                                    if (toptopiclist.get(i).topicid.equals(bean.topontopic[j])) {
                                        toptopiclist.get(i).isTop = true;
                                    }
                                }
                            }
                        }
                    }
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intent, 20);
                        Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), WeiboListMoreFunctionActivity.class);
                        intent.putExtra("canDeleteWeibo", canDeleteWeibo);
                        // Each list is added as an extra only when it is non-empty, so the
                        // receiving screen sees no extra at all when there is nothing to manage.
                        if (!blocktopiclist.isEmpty()) {
                            intent.putExtra("removeTopics", blocktopiclist);
                        }
                        if (!toptopiclist.isEmpty()) {
                            intent.putExtra("topTopics", toptopiclist);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", bean);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    //文字、图片点击
    View.OnClickListener detailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the detail screen only while topActivityName is ".TabSelectActivity", which
            // onResume sets. This listener reads a String post id from the tag, not an item index.
            if (CommonUtils.isActivityMatch(UserBadgeUtils.topActivityName, ".TabSelectActivity")) {
                String currentID = (String) v.getTag();
                Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
                intent.putExtra("id", currentID);
                startActivity(intent);
            }
        }
    };

    @Override
    public void OnItemClick(View view, int position) {
        try {
            int index  = adapter.toDataPosition(position);
            WeiboItem sItem = (WeiboItem) adapter.getItem(index);
            BlogListBean bean = (BlogListBean) sItem.getData();
            Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
            intent.putExtra("id", bean.id);
            startActivity(intent);
        } catch (Exception e) {
        }
    }



    //////////////////////////////////生命周期函数////////////////////////////////

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the value that detailClickListener checks before it opens a post.
        UserBadgeUtils.topActivityName = ".TabSelectActivity";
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
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unsubscribes before the base class tears down, so no event is delivered to a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // The auto-scroll thread sees this only after its current 5 second sleep ends, so one more
        // scroll message can still be sent.
        isDestroyed = true;
    }


    @Override
    public ArrayList<ExtendInfoBean> getExtendInfoBeans(String content) {
        ArrayList<ExtendInfoBean> list = new ArrayList<ExtendInfoBean>();
        if (!TextUtils.isEmpty(content)) {
            String regular = "";
            Pattern pattern = Pattern.compile(regular);
            Matcher matcher = pattern.matcher(content);
            // Each match becomes a bean with the match's text and length. Its index comes from
            // content.indexOf rather than the matcher, so a repeated match gets the index of its
            // first occurrence.
            while (matcher.find()) {
                String subStr = matcher.group();
                int beginIndex = content.indexOf(subStr);
                int length = subStr.length();
                ExtendInfoBean bean = new ExtendInfoBean();
                bean.Index = beginIndex + "";
                bean.Length = length + "";
                bean.name = subStr;
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Records the raw page index and highlights the dot at that index modulo the banner count. For
     * example, page 5 with 3 banners lights dot 2. The layout params of every dot are set again on
     * each change.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
            bannerPosition = arg0;
            int current = arg0 % bannerViews.size();
            for (int i = 0; i < bannerViews.size(); i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = 8;
                layoutParams.gravity = Gravity.CENTER;
                pointViews[i].setLayoutParams(layoutParams);
                if (i == current) {
                    pointViews[i].getLayoutParams();
                    pointViews[i].setBackgroundResource(R.drawable.dot_white);
                } else {
                    pointViews[i].setBackgroundResource(R.drawable.dot_half_transparent);
                }
            }
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Serves the same few banner views for an endless page count. destroyItem does nothing, so the
     * views stay attached to the pager.
     */
    class BannerPagerAdapter extends PagerAdapter {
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
            // Maps the virtual page onto a real banner view. For example, page 4 with 3 banners
            // uses view 1.
            position %= bannerViews.size();
            try {
                ((ViewPager) container).addView(bannerViews.get(position));
            } catch (Exception e) {
            }

            return bannerViews.get(position);
        }
        @Override
        public void finishUpdate(View container) {
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Every 5 seconds advances bannerPosition and sends it as the message's what to bannerHandler.
     * The pager is then moved on the handler's thread instead of this background thread. The loop
     * ends only once isDestroyed is true.
     */
    private class AutoScrollThread extends Thread {
        @Override
        public void run() {
            while (true) {
                if (isDestroyed) {
                    return;
                }
                try {
                    Thread.sleep(5000);
                    bannerPosition++;
                    bannerHandler.sendEmptyMessage(bannerPosition);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows ("0") or unfollows ("1") a user. Signed-out users are sent to login unless the login
     * dialog is already on top. The follow flag of the post at position is updated on screen
     * before the network check; position -1 skips that update.
     */
    public void followUser(String userid, String isdelete, int position) {
        String activityName = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.isActivityMatch(activityName, ".LoginDialogActivity")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(getActivity(), getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isdelete.equals("0") && position != -1) {
                Toast.makeText(getActivity(), R.string.user_add_follow, Toast.LENGTH_SHORT).show();
                blogs.get(position).isfollow = "1";
                adapter.notifyDataSetChanged();
            } else if (isdelete.equals("1") && position != -1) {
                Toast.makeText(getActivity(), R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                blogs.get(position).isfollow = "0";
                adapter.notifyDataSetChanged();
            }
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                    params.put("followuserid", userid);
                    params.put("isdelete", isdelete);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reqParam.clear();
                // Request code -1 matches no case in finishQuery, so the reply is not parsed.
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_ADD_PATH, params.toString(), false, -1);
                if (isdelete.equals("0")) {
                    // A new follow also marks every other post by the same user as followed.
                    markFollowed(userid);
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets isfollow to "1" on every entry with viewType "0" whose userid matches. The size is read
     * once before the loop.
     */
    private void markFollowed(String userid) {
        //获取原始列表大小，这样就不需要不停的更新列表大小
        int blogSize = blogs.size();
        for (int i = 0; i < blogSize; i++) {
            if (blogs.get(i).viewType.equals("0")) {
                if (blogs.get(i).userid.equals(userid)) {
                    blogs.get(i).isfollow = "1";
                }
            }
        }
    }

    /**
     * Updates the praise state of the post at position on screen, then sends it if online.
     * Signed-out users are sent to login instead. praisecount must hold an integer string here,
     * since there is no null default as in praiseClickListener. For example, "3" becomes "4" when
     * isdelete is "0".
     */
    public void praiseBlog(String isdelete, String blogid, int position, String bloguserid) {
        String activityName = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.isActivityMatch(activityName, ".LoginDialogActivity")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isdelete.equals("0")) {
                Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                blogs.get(position).ispraised = "1";
                int count = Integer.parseInt(blogs.get(position).praisecount) + 1;
                blogs.get(position).praisecount = String.valueOf(count);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                blogs.get(position).ispraised = "0";
                int count = Integer.parseInt(blogs.get(position).praisecount) - 1;
                blogs.get(position).praisecount = String.valueOf(count);
                adapter.notifyDataSetChanged();
            }
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                    params.put("praisetype", "0");
                    params.put("praisetagid", blogid);
                    params.put("isdelete", isdelete);
                    params.put("bloguserid", bloguserid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reqParam.clear();
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, params.toString(), false, -1);
            } else {
                Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the post's detail screen when it already has replies, or the reply screen with request
     * code 21 when its replycount is 0. The host activity must be a WeiboHomeActivity for the
     * toWeiboDetail cast.
     */
    public void replyBlog(int position) {
        String activityName = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.isActivityMatch(activityName, ".LoginDialogActivity")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(getActivity(), getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
            }
        } else {
            if(Integer.parseInt(blogs.get(position).replycount) > 0) {
                Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
                intent.putExtra("WeiboDetailBean",((WeiboHomeActivity)getActivity()).toWeiboDetail(blogs.get(position)));
                intent.putExtra("id", blogs.get(position).id);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
                intent.putExtra("blogid", blogs.get(position).id);
                intent.putExtra("type", "0");
                intent.putExtra("bloguserid", blogs.get(position).userid);
                startActivityForResult(intent, 21);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // checkConnected opens the system network settings. repeat asks for the banners again, but
        // not the post list.
        switch(v.getId()){
            case R.id.checkConnected:
                NetworkSettingsUtils.openSettings(getActivity());
                break;
            case com.peltario.radiusimage.R.id.repeat:
                requestBanners();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the pager index from AutoScrollThread in msg.what and moves the pager there.
     * Messages that arrive before the pager exists are ignored.
     */
    private final Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (bannerPager != null) {
                bannerPager.setCurrentItem(msg.what);
            }
            super.handleMessage(msg);
        }
    };

}
