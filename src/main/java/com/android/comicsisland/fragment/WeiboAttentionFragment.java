/*
 * Shows the signed-in user's followed-posts feed in a RecyclerView, with a banner header and a
 * footer, and refreshes it by pull-down and pages it on scroll. A first request for recommended
 * topics (loadAttentionList) fills the list with one topic block, then calls loadNextPage, whose
 * response (type 27) reaches parseWeiboList through finishQuery and is merged with a second
 * recommended-topic block. The flags refreshing, loadingMore and noMoreData, together with pageNo,
 * are shared by the scroll listener, the refresh listener and the response handlers to keep
 * requests from overlapping. When no user id is set, the list holds one placeholder item of view
 * type "5" instead. EventBus posts toggle the draft notice, remove a deleted post and reload or
 * patch list rows.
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
import com.android.comicsisland.activity.FavourTopicActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewMyDiscussHomeActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WeiboHomeActivity;
import com.android.comicsisland.activity.WeiboListMoreFunctionActivity;
import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.adapter.WeiboTopicVariantOneAdapter;
import com.android.comicsisland.adapter.WeiboTopicVariantTwoAdapter;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.RoleListBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboListBasicType;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.preferences.PrefsUtils;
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
 * Handles clicks on the retry and network-settings views, and on whole list rows, for the feed;
 * child views inside rows get their own listeners from bindItemClicks.
 */
public class WeiboAttentionFragment extends BaseFragment implements View.OnClickListener, RecyclerItemListeners.OnItemClickListener {
	
	private Context context;
	private RecyclerView recyclerView;
	private HeaderFooterAdapter listAdapter;
	private NestedRefreshLayout refreshLayout;
	private String followState;
	private ViewGroup rootView;
	private DisplayImageOptions contentImageOptions;
	private DisplayImageOptions placeholderImageOptions;
	private RelativeLayout draftNoticeLayout;
	
	/**
	 * Banner ads parsed from a type 26 response; setupBanners reads them, and the banner click
	 * handlers index into them.
	 */
	List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();
	private ImageView topImageView;
	private View bannerHeaderView;
	private MyViewPager bannerPager;
	/**
	 * One ImageView per banner, built by setupBanners; the pager adapter and page listener both
	 * index into it modulo its size.
	 */
	private List<View> bannerViews = null;		
	private LinearLayout dotLayout;
    /**
     * Indicator dots, one per banner, highlighted by BannerPageChangeListener.
     */
    private ImageView[] dotViews;
    
    /**
     * Started by setupBanners; it loops until destroyed is set in onDestroy.
     */
    private AutoScrollThread autoScrollThread;
    private boolean destroyed = false;
    /**
     * Raw, unwrapped pager index shared by the auto-scroll thread, the page listener and the
     * banner touch handler; reduce it modulo bannerViews.size() to get a banner.
     */
    private int bannerPosition = 0;
	
	/**
	 * One-based feed page; the scroll listener increments it before loadNextPage, failQuery
	 * decrements it for type 27, and refreshList resets it to 1.
	 */
	private int pageNo = 1;
	/**
	 * Adapter position of the last visible row, updated on every scroll and compared against the
	 * item count to decide when to page.
	 */
	private int lastVisiblePosition = 0;
	/**
	 * True while a next-page request is in flight, which blocks further scroll-triggered loads
	 * until parseWeiboList's delayed reset or failQuery clears it.
	 */
	private boolean loadingMore;
	/**
	 * Set once a page returns fewer than 20 entries or the first page is empty; it stops scroll
	 * paging until refreshList clears it.
	 */
	private boolean noMoreData = false;
	private View footerView;
	
	/**
	 * The last view items built by FeedItemFactory; each build replaces the list rather than
	 * adding to it.
	 */
	public List<com.quadelia.hfrecyleviewlib.m_2> items = new ArrayList<com.quadelia.hfrecyleviewlib.m_2>();	
	public DatabaseOperator localDataManager;
	
	/**
	 * Minus one means no row is pending; the "delete_weibo" event removes the row at this position
	 * and resets it.
	 */
	private int pendingDeletePosition = -1;
	/**
	 * Set to true by parseRoleFunctions when a function of type "4" is present, and passed to the
	 * more-function screen; nothing in this class sets it back to false.
	 */
	private boolean canDeleteWeibo = false;
	/**
	 * Role entries matched by topic id against a post's topics to decide which topics the
	 * more-function screen may remove or pin.
	 */
	private List<RoleListBean> roleList = new ArrayList<RoleListBean>();
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		context = getActivity();		
		// Content images use a loading placeholder, exact scaling and RGB_565, which stores two
		// bytes per pixel instead of the four of ARGB_8888.
		contentImageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		// Built here and passed with the content options to every FeedItemFactory call, so all
		// rows share these two option sets.
		placeholderImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal)
				.showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// The database helper is opened as soon as the fragment is created, before any view
		// exists.
		localDataManager = DatabaseOperator.getInstance(getActivity().getApplicationContext());
		localDataManager.open();
		// Registration lets the two onEventMainThread overloads receive String and BlogEvent
		// posts; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		registIntoPageTagAction(34543);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_weibo_attention, container, false);
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initViews must run first because it creates listAdapter, which bindItemClicks attaches
		// listeners to.
		initViews();
		bindItemClicks();
		// Only a signed-in user triggers network loads; otherwise the list shows a single view
		// type "5" item and makes no request.
		if(ApiConstants.CURRENT_USER.uid != null){
			loadAttentionList();
			loadRoleFunctions();
			loadRoleList();
		}else {
			List<BlogListBean> datas = new ArrayList<>();
			BlogListBean item = new BlogListBean();
			item.viewType = "5";
			datas.add(item);
			items = FeedItemFactory.buildViewItems(datas, placeholderImageOptions, contentImageOptions);
			// refreshItems replaces all data rows; the header and footer stay in place.
			listAdapter.refreshItems(items);
		}
	}

	private void initViews() {
		draftNoticeLayout = (RelativeLayout) getView().findViewById(R.id.draft_notice_layout);
		// Tapping the notice opens the discuss home with flag 1 and posts "11", which
		// onEventMainThread handles by hiding this same notice.
		draftNoticeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NewMyDiscussHomeActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
				EventBus.getDefault().post("11");
			}
		});
		rootView = (ViewGroup) getView().findViewById(R.id.rootView);
		
		// Inflated with no parent and added as the adapter's only header, so data positions are
		// offset by one from adapter positions.
		bannerHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.wallpaper_viewpager, null);
		bannerHeaderView.setFocusable(false);
		
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_discuss, null);
		
		refreshLayout = (NestedRefreshLayout) getView().findViewById(R.id.attention_refreshLayout);
		recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		listAdapter = new HeaderFooterAdapter();
		recyclerView.setAdapter(listAdapter);
		
		// The single header added here is the reason praiseClickListener adds 1 to the data
		// position before notifying the adapter.
		listAdapter.addHeaderView(bannerHeaderView);
		listAdapter.addFooterView(footerView);
		refreshLayout.setPullView(new ComicRefreshView(getActivity()));
		refreshLayout.setOnRefreshListener(refreshListener);	
		
		recyclerView.addOnScrollListener(scrollListener);
		// The footer starts hidden; parseWeiboList shows it when a page is short or empty.
		listAdapter.getFooterView().setVisibility(View.GONE);		
	}
	
	/**
	 * Child listeners are keyed by view id; each one reads its row from the clicked view's tag, an
	 * int data position except in contentClickListener, where the tag is a post id string.
	 */
	private void bindItemClicks(){
		listAdapter.setOnItemClickListener(this);
		listAdapter.setOnChildClickListener(R.id.more_topic, weiboHomeClickListener);
		listAdapter.setOnChildClickListener(R.id.more_topic_attention, topicClickListener);
		listAdapter.setOnChildClickListener(R.id.item_icon, userClickListener);		
		listAdapter.setOnChildClickListener(R.id.item_content, contentClickListener);
		listAdapter.setOnChildClickListener(R.id.weibo_content, contentClickListener);
		listAdapter.setOnChildClickListener(R.id.favour_count, praiseClickListener);
		listAdapter.setOnChildClickListener(R.id.discuss_count, replyClickListener);
		listAdapter.setOnChildClickListener(R.id.clickView_more, moreFunctionClickListener);
	}
	
	/**
	 * 草稿箱小红点显示状态
	 */
	
	public void onEventMainThread(String event) {
		// "10" shows the draft notice and "11" hides it; the notice's own click handler posts
		// "11".
		if("10".equals(event)){
			draftNoticeLayout.setVisibility(View.VISIBLE);
		}
		if("11".equals(event)){
			draftNoticeLayout.setVisibility(View.GONE);
		}
		if("100".equals(event)){
		}
		// The pending position is consumed only once, and only when one has been recorded and the
		// adapter exists.
		if("delete_weibo".equals(event)){
			if(pendingDeletePosition != -1 && listAdapter != null){
				listAdapter.removeItem(pendingDeletePosition);
				pendingDeletePosition = -1;
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 事件类型为6或8时刷新列表，否则更新对应条目
	 */
	public void onEventMainThread(BlogEvent event) {
		if (event != null) {
			// Types 6 and 8 reload the whole feed; any other type patches the matching row in
			// place through UserBadgeUtils.
			if (event.type == 6 || event.type == 8 ) {
				refreshList();
			}else{
				if (recyclerView != null && listAdapter != null) {
					UserBadgeUtils.updateItem(event, recyclerView, listAdapter);
				}
			}
		}
	}	
	
    /**
     * Requests page 1 with empty filters; the success response is parsed as recommended topics,
     * and parseRecommendTopics then calls loadNextPage for the first feed page.
     */
    public void loadAttentionList(){
    	if (CommonUtils.isNetworkConnected(getActivity()) && ApiConstants.CURRENT_USER.uid != null) {
    		RequestApi.requestBlogListPaged(getActivity(), "", "", 1, new ResponseCallback(){
				@Override
				public void onResponseSuc(String response) {
					refreshLayout.setRefreshing(false);
					parseRecommendTopics(response);
				}		

				@Override
				public void onResponseFail(Throwable error, String msg) {
					// Clearing refreshing on failure lets a later pull-down try again.
					refreshing = false;
					if (refreshLayout != null) {
						refreshLayout.finishRefresh();
					}
				}
			});
		}else {
			// Offline or signed out: no request is sent, so the guard and the spinner are released
			// at once.
			refreshing = false;
			refreshLayout.setRefreshing(false);
		}
    }
    
    /**
     * Sends the role-function query as request type 30, which finishQuery routes to
     * parseRoleFunctions; an empty or null user id skips it.
     */
    private void loadRoleFunctions(){
    	if (CommonUtils.isNetworkConnected(getActivity()) && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
			reqParam.clear();
			reqParam.put("userid", ApiConstants.CURRENT_USER.uid);
			exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
		}
    }
    
    public void loadRoleList(){
		// No network check is made here; a failed request is ignored and roleList keeps its
		// previous contents.
		RequestApi.requestRoleInfo(getActivity(), new ResponseCallback(){

			@Override
			public void onResponseSuc(String response) {
				parseRoleList(response);
			}

			@Override
			public void onResponseFail(Throwable error, String msg) {
				
			}
		});
	}
    
    private void parseRoleList(String response ){
    	try {
			if (response != null && CommonUtils.getJsonValue(response, "code").equals("200")) {
				String info = CommonUtils.getJsonValue(response, "info");
				String rolelist = CommonUtils.getJsonValue(info, "rolelist");
				// A length of 2 or less skips an empty JSON array "[]" without parsing it.
				if(!TextUtils.isEmpty(rolelist) && rolelist.length() > 2) {
					List<RoleListBean> list = JsonUtils2.parseList(rolelist, new TypeToken<ArrayList<RoleListBean>>() {}.getType());
					// The list is replaced only when the response has entries, so an empty result
					// keeps the earlier roles.
					if(list != null && !list.isEmpty()){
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
     * Requests banner ads as type 26; finishQuery parses them and calls setupBanners only for a
     * non-empty list.
     */
    private void loadBannerList() {
    	if (CommonUtils.isNetworkConnected(getActivity())) {
			reqParam.clear();
			reqParam.put("adgroupid", "66");
			reqParam.put("platformtype", String.valueOf(platformType()));
			reqParam.put("maxtargetmethod", "99");
			exeGetQuery(ApiConstants.API_BASE_URL+ApiConstants.GET_PROAD_PATH,true,26);
		}else {
			Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
    	
    }

    /**
     * Posts a page request as JSON with a page size of 20, the same count parseWeiboList uses to
     * detect the last page; the response comes back as type 27.
     */
    private void loadNextPage() {
    	if (CommonUtils.isNetworkConnected(getActivity()) && ApiConstants.CURRENT_USER.uid != null) {
    			// Set before the request so a second scroll event cannot start a duplicate load of
    			// the same page.
    			loadingMore = true;
    			JSONObject object = new JSONObject();
    			try {
    				object.put("pageno", pageNo);
    				object.put("pagesize", "20"); 
    				object.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid );
    				object.put("type", "0");
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
    			// Parameters go in the JSON body, so the shared map is cleared to keep leftovers
    			// from earlier queries out.
    			reqParam.clear();
    			exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, object.toString(), false, 27);
		}else {
			refreshLayout.setRefreshing(false);
		}
	}

    
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    	@Override
    	public void onScrolled(RecyclerView view, int dx, int dy) {
    		super.onScrolled(view, dx, dy);
    		lastVisiblePosition = RecyclerViewUtils.findLastVisibleItemPosition(view);
    	}

    	@Override
    	public void onScrollStateChanged(RecyclerView view, int state) {
    		super.onScrollStateChanged(view, state);
    		// Fires on any scroll-state change once the last visible row is within the final four
    		// adapter positions. Example: a header, 20 posts and a footer make 22 items, so paging
    		// starts at position 18 or later.
    		if (!loadingMore) {
    			if (view.getLayoutManager().getChildCount() > 0) {
    				if (lastVisiblePosition >= (listAdapter.getItemCount()-1-3) && !noMoreData && CommonUtils.isNetworkConnected(getActivity())) {
    					pageNo++;
    					loadNextPage();
    				}
    			}
    		}
    	}
    };
    
    /**
     * Guards against overlapping refreshes; refreshList sets it, and the response and failure
     * paths clear it.
     */
    private boolean refreshing = false;
    public NestedRefreshLayout.OnRefreshListener refreshListener = new NestedRefreshLayout.OnRefreshListener(){
		@Override
		public void onRefresh() {
			// Offline or mid-refresh pulls just stop the spinner and load nothing.
			if (CommonUtils.isNetworkConnected(getActivity()) && !refreshing) {
				refreshList();
			} else {
				refreshLayout.setRefreshing(false);
			}
		}
	};
	
	/**
	 * Resets paging state and reloads from page 1; when signed out it shows the placeholder and
	 * sets noMoreData so scrolling will not page.
	 */
	private void refreshList() {
		if (!refreshing) {
			refreshing = true;
			pageNo = 1;
			lastVisiblePosition = 0;
			noMoreData = false;
			if(ApiConstants.CURRENT_USER.uid != null){
				loadAttentionList();
			}else {
				refreshLayout.setRefreshing(false);
				List<BlogListBean> datas = new ArrayList<>();
				BlogListBean item = new BlogListBean();
				item.viewType = "5";
				datas.add(item);
				items = FeedItemFactory.buildViewItems(datas, placeholderImageOptions, contentImageOptions);
				listAdapter.refreshItems(items);
				
				noMoreData = true;
				listAdapter.getFooterView().setVisibility(View.GONE);
				refreshing = false;
			}
		}
	}
    
    @Override
	protected void failQuery(Throwable t, String strMsg, int type, String code) {
		super.failQuery(t, strMsg, type, code);
		refreshLayout.setRefreshing(false);
		// The failed page is asked again by the next scroll.
		if (type == 27) {
			loadingMore = false;
			refreshing = false;
			pageNo--;
		}
	}
    
	@Override
	protected void finishQuery(String response, int type) {
		super.finishQuery(response, type);
		refreshLayout.finishRefresh();
		if(rootView != null && noConnectView != null){   // 移除无网络提示视图
    		rootView.removeView(noConnectView);
    	} 
		if (response == null) {
			// A null response only shows a message, so paging flags set for that request stay as
			// they were.
			showMsg("Please try again later.", Toast.LENGTH_SHORT);
		} else {
			switch (type) {
			case 26:
				if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
					try {
						String infoStr = CommonUtils.getJsonValue(response, "info");
						List<BookShopBannerBean> l = new ArrayList<BookShopBannerBean>();
						// Skips "[]" and empty info before handing it to Gson.
						if(!TextUtils.isEmpty(infoStr) && infoStr.length() > 2) {
							Type listType = (new TypeToken<ArrayList<BookShopBannerBean>>() {}).getType();
							l = (List<BookShopBannerBean>) new Gson().fromJson(infoStr, listType);
							if (l != null && !l.isEmpty()) {
								banners.clear();
								banners.addAll(l);
								setupBanners();
							}
						}
					} catch (Exception e) {

					}
				}
				break;	
			case 27:
				parseWeiboList(response);
				break;
			case 30:
				parseRoleFunctions(response);
				break;
			case 104:
				parseRecommendTopics(response);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Replaces the list with one view type "1" block holding at most 8 topics, then loads the
	 * first feed page. Example: 12 topics keep the first 8; 5 topics keep all 5.
	 */
	private void parseRecommendTopics(String response){
		if (!TextUtils.isEmpty(response)) {
			try {
				String code = JsonUtils2.getString(response, "code");
				if ("200".equals(code)) {
					String info = CommonUtils.getJsonValue(response, "info");
					List<RecommendTopicBean> recommendTopicList = JsonUtils2.parseList(info, new TypeToken<ArrayList<RecommendTopicBean>>() {}.getType());
					if(recommendTopicList != null && !recommendTopicList.isEmpty()){
						List<BlogListBean> datas = new ArrayList<>();
						BlogListBean item = new BlogListBean();
						item.viewType = "1";
						int max = 8;
						int size = recommendTopicList.size() <= max ? recommendTopicList.size() : max;
						item.recommendtopiclist = recommendTopicList.subList(0, size);
						datas.add(item);
						items = FeedItemFactory.buildViewItems(datas, placeholderImageOptions, contentImageOptions);
						listAdapter.refreshItems(items);
					}
				}
				// Runs whether or not topics were found or the code was 200, so the feed page
				// still loads; pageNo is 1 here after refreshList or the first load.
				loadNextPage();
			} catch (Exception e) {
				e.printStackTrace();
				refreshing = false;
			}
		}
	}
	
	/**
	 * Scans every returned function and sets canDeleteWeibo when any has type "4".
	 */
	private void parseRoleFunctions(String response){
		try {
			if (response != null && JsonUtils2.getString(response, "code").equals("200")) {
				String info = JsonUtils2.getString(response, "info");
				List<RoleFunctionBean> functionList = JsonUtils2.parseList(info, new TypeToken<ArrayList<RoleFunctionBean>>() {}.getType());
				if(functionList != null && functionList.size() > 0){
					for(int i = 0; i < functionList.size(); i++){
						String functiontype = functionList.get(i).functiontype;
						if("4".equals(functiontype)){
							canDeleteWeibo = true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Parses one feed page: it flags the first post of page 1, replaces an empty first page with a
	 * placeholder, inserts a recommended-topic block on page 1, then replaces or appends rows and
	 * decides whether more pages remain.
	 */
	private void parseWeiboList(String response){
		if (response == null) {
			refreshing = false;
		} else {
				try {
					if (CommonUtils.getJsonValue(response, "code").equals("200")) {
						String info = CommonUtils.getJsonValue(response, "info");
						String list = CommonUtils.getJsonValue(info, "list");
						String newlist = CommonUtils.getJsonValue(info, "recommendlist");
						String topiclist = CommonUtils.getJsonValue(newlist, "recommendtopiclist");
						String indexStr = CommonUtils.getJsonValue(newlist, "recommendtopicindex");    //插入推荐话题的位置
						// A missing index becomes 0; a non-numeric one throws, and the catch below
						// skips the rest of this page.
						int recommendtopicindex = indexStr == null ? 0 : Integer.parseInt(indexStr);  
						List<BlogListBean> newBlogList = new ArrayList<>();
						if (!TextUtils.isEmpty(list) && list.length() > 2) {
							Type l = (new TypeToken<ArrayList<BlogListBean>>() {}).getType();
							List<BlogListBean> bl = JsonUtils2.parseList(list, l);
							if(pageNo == 1){
								// Only the first post of the first page is marked to show the
								// attention label.
								bl.get(0).showAttentionText = true;
							}
							newBlogList.addAll(bl);
						}
						// An empty first page becomes one placeholder: type "3" when the only row
						// is the no-attention item, otherwise type "4".
						if(newBlogList.size() == 0 && pageNo == 1 && !noMoreData) {
								int oldDataType = 0;
								BlogListBean blog = new BlogListBean();
								// getItem(0) is the first data row, not the header, since the
								// adapter keeps header views apart from data.
								WeiboListBasicType oldListBasicType = (WeiboListBasicType) listAdapter.getItem(0);
								if(oldListBasicType != null){
									oldDataType = oldListBasicType.getType();
								}
								if(listAdapter.getDataCount() == 1 && oldDataType == UserBadgeUtils.noAttentionType){
									blog.viewType = "3";
								}else {
									blog.viewType = "4";
								}
								newBlogList.add(blog);
								items = FeedItemFactory.buildViewItems(newBlogList, placeholderImageOptions, contentImageOptions);
								// Type "3" is appended below the existing no-attention row; type
								// "4" replaces all rows.
								if(blog.viewType.equals("3")){
									listAdapter.appendItems(items);
								}else {
									listAdapter.refreshItems(items);
								}
								noMoreData = true;
								listAdapter.getFooterView().setVisibility(View.GONE);
								// refreshing is cleared here because the return skips the delayed
								// reset at the end of this method.
								refreshing = false;
								return;
						}
						List<RecommendTopicBean> recommendTopicList = JsonUtils2.parseList(topiclist, new TypeToken<ArrayList<RecommendTopicBean>>() {}.getType());
						// With more than 5 posts the block goes at the server index, capped at the
						// list end; otherwise it goes at the end. Example: 10 posts with index 3
						// gives 3, with index 15 gives 10; 4 posts give 4.
						int index = newBlogList.size() > 5 ? Math.min(recommendtopicindex, newBlogList.size()) : newBlogList.size();  //新关注列表大于5条时，插入推荐话题才有效
						// The recommended-topic block is inserted only on page 1.
						if(recommendTopicList != null && pageNo == 1){
							BlogListBean recommendBlog = new BlogListBean();
							recommendBlog.viewType = "2";
							recommendBlog.recommendtopiclist = recommendTopicList;
							newBlogList.add(index, recommendBlog);
						}
						if (newBlogList == null || newBlogList.isEmpty() || listAdapter == null) {
							listAdapter.getFooterView().setVisibility(View.VISIBLE);
						} else {
							items = FeedItemFactory.buildViewItems(newBlogList, placeholderImageOptions, contentImageOptions);
							int newDataType = 0;
							WeiboListBasicType newListBasicType = (WeiboListBasicType) listAdapter.getItem(0);
							if(newListBasicType != null){
								newDataType = newListBasicType.getType();
							}
							// On page 1, a lone no-attention row is kept and the new rows go below
							// it; any other page-1 list is replaced, and later pages append.
							if(pageNo == 1 && listAdapter.getDataCount() == 1 && newDataType == UserBadgeUtils.noAttentionType){
								listAdapter.appendItems(items);	
							}else if (pageNo == 1) {
								listAdapter.refreshItems(items);
							} else {
								listAdapter.appendItems(items);
							}
						}
						// The size includes the inserted topic block. Example: 19 posts plus the
						// block make 20, so this page is not treated as the last.
						if (newBlogList == null || newBlogList.size() < 20) {
							listAdapter.getFooterView().setVisibility(View.VISIBLE);
							noMoreData = true;
						} else {
							listAdapter.getFooterView().setVisibility(View.GONE);
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Flags stay set for 3 seconds after a page is handled, so no new page load or
				// refresh can start in that window.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingMore = false;
						refreshing = false;
					}
				}, 3000);
			}
	}
	
	/**
	 * Sizes the header to screenWidth × 238 / 720 plus 10dp; for example, a 720px-wide screen
	 * gives 238px plus 10dp. More than one banner uses an auto-scrolling pager with dots; a single
	 * banner shows one image.
	 */
	private void setupBanners() {
        ViewGroup.LayoutParams bannerHeaderViewLayoutParams = bannerHeaderView.getLayoutParams();
        bannerHeaderViewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        bannerHeaderViewLayoutParams.height = screenWidth * 238 /720+DensityUtils.dip2px(getActivity(), 10);
        bannerHeaderView.setLayoutParams(bannerHeaderViewLayoutParams);
		if (banners.size() > 1) {
			topImageView = (ImageView) bannerHeaderView.findViewById(R.id.topimage);
			bannerPager = (MyViewPager) bannerHeaderView.findViewById(R.id.viewpager);
			topImageView.setVisibility(View.GONE);
			bannerPager.setVisibility(View.VISIBLE);
			bannerViews = new ArrayList<>();
			// One dot per banner; the first starts highlighted to match the pager's initial page.
			dotViews = new ImageView[banners.size()];
	        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
	        layoutParams.height = screenWidth * 238 /720+DensityUtils.dip2px(getActivity(), 10);
			dotLayout = (LinearLayout) bannerHeaderView.findViewById(R.id.layout_point);
			dotLayout.removeAllViews();
			for (int i = 0; i < dotViews.length; i++) {
				dotViews[i] = new ImageView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.CENTER;
				lp.leftMargin = 8;
				dotViews[i].setLayoutParams(lp);
				if (i == 0) {
					dotViews[i].setBackgroundResource(R.drawable.dot_white);
				} else {
					dotViews[i].setBackgroundResource(R.drawable.dot_half_transparent);
				}
				dotLayout.addView(dotViews[i]);
			}

			for (int i = 0; i < banners.size(); i++) {
				ImageView iv = new ImageView(getActivity());
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.displayImage(banners.get(i).imageurl, iv, contentImageOptions, null);				
				bannerViews.add(iv);
			}
			bannerPager.setAdapter(new BannerPagerAdapter());
			bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
				@Override
				public void onSingleTouch() {
					if (banners.size() > 0) {
						// The raw pager position is reduced modulo the view count to pick the
						// banner that was tapped.
						toTargetActivity(getActivity(), banners.get(bannerPosition % bannerViews.size()), "66");
					}
				}
			});
			bannerPager.setOnPageChangeListener(new BannerPageChangeListener());
			// The thread advances the pager every 5 seconds until destroyed is set.
			autoScrollThread = new AutoScrollThread();
			autoScrollThread.start();
		} else {
			// The single-image path reads banners.get(0), so it relies on the caller having passed
			// a non-empty list.
			topImageView = (ImageView) bannerHeaderView.findViewById(R.id.topimage);
			bannerPager = (MyViewPager) bannerHeaderView.findViewById(R.id.viewpager);
			topImageView.setVisibility(View.VISIBLE);
			bannerPager.setVisibility(View.GONE);
			ViewGroup.LayoutParams layoutParams = topImageView.getLayoutParams();
			layoutParams.height = screenWidth * 238 /720;
			// An empty title on the single banner hides the info bar.
			if(TextUtils.isEmpty(banners.get(0).title)){
				View infoView = bannerHeaderView.findViewById(R.id.layout_pointInfo);
				infoView.setVisibility(View.GONE);
			}
			imageLoader.displayImage(banners.get(0).imageurl, topImageView, contentImageOptions, null);
			topImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 轮播广告点击事件
					if (banners.size() > 0) {
						toTargetActivity(getActivity(), banners.get(0), "66");
					}
				}
			});
		}
    }
	
	/**
	 * Reports Integer.MAX_VALUE pages so the pager can keep moving forward; every position maps to
	 * one of the reused banner views by modulo.
	 */
	class BannerPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself, so identity comparison is enough here.
			return arg0 == arg1;
		}

		/**
		 * Views are left attached and reused for later positions, so nothing is removed here.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			position = position % bannerViews.size();
			// The catch covers addView being given a reused view that is still attached, which
			// ViewGroup rejects.
			try {
				((ViewPager) container).addView(bannerViews.get(position));
			}catch (Exception e){
				
			}
			return bannerViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}
	}
	
	class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {	
			bannerPosition = position;
			position = position % bannerViews.size();
			for (int i = 0; i < bannerViews.size(); i++) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 8;
				lp.gravity = Gravity.CENTER;
				dotViews[i].setLayoutParams(lp);
				if (i == position) {
					dotViews[i].getLayoutParams();
					dotViews[i].setBackgroundResource(R.drawable.dot_white);
				} else {
					dotViews[i].setBackgroundResource(R.drawable.dot_half_transparent);
				}
			}
		}
	}
	
	/**
	 * Bound to the thread that creates the fragment, so setCurrentItem runs there and not on the
	 * auto-scroll thread.
	 */
	private final Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (bannerPager != null) {
				// msg.what carries the target page index sent by AutoScrollThread.
				bannerPager.setCurrentItem(msg.what);
			}
			super.handleMessage(msg);
		}
	};
	
	 /**
	  * Every 5 seconds it increments bannerPosition and sends it to bannerHandler; the destroyed
	  * flag is checked only after each sleep finishes.
	  */
	 private class AutoScrollThread extends Thread {    
	        @Override
	        public void run() {
	            while (!destroyed) {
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
	 * Opens the author's detail screen for the post at the tag's data position; rows with id "-1"
	 * are skipped.
	 */
	View.OnClickListener userClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			WeiboItem item = (WeiboItem) listAdapter.getItem(position);
			if (item == null) {
				return;
			}
			BlogListBean blog = (BlogListBean) item.getData();
			if (blog.id.equals("-1")) {
				return;
			}
			Intent intent = new Intent(getActivity(),TalentDetailActivity.class);
			intent.putExtra("headurl", blog.profileimageurl);
			intent.putExtra("username", blog.screenname);
			intent.putExtra("level", blog.userlevel);
			intent.putExtra("userid", blog.userid);
			intent.putExtra("isfollow", followState);
			startActivity(intent);
		}
	};
	
	/**
	 * The cast throws for any other row type, and the empty catch then ignores the click; a
	 * matching row posts an EventMessage tagged for WeiboHomeActivity.
	 */
	View.OnClickListener weiboHomeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int position = (int) v.getTag();
				WeiboTopicVariantTwoAdapter item = (WeiboTopicVariantTwoAdapter) listAdapter.getItem(position);
				if (item == null) {
					return;
				}
				EventBus.getDefault().post(new EventMessage(WeiboHomeActivity.class.getSimpleName(), WeiboHomeActivity.bigVTag));
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Only variant-one topic rows pass the cast; they open the favourite-topic screen.
	 */
	View.OnClickListener topicClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int position = (int) v.getTag();
				WeiboTopicVariantOneAdapter item = (WeiboTopicVariantOneAdapter) listAdapter.getItem(position);
				if (item == null) {
					return;
				}
				Intent intent = new Intent(getActivity(), FavourTopicActivity.class);
				startActivity(intent);
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Updates the row at once, then sends the change. Example: praisecount "5" becomes "6" on
	 * praise and "4" on un-praise, and a null count counts as 0.
	 */
	View.OnClickListener praiseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				if (!CommonUtils.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
					return;
				} else {
					int position = (int) v.getTag();
					WeiboItem item = (WeiboItem) listAdapter.getItem(position);
					if (item == null) {
						return;
					}
					BlogListBean blog = (BlogListBean) item.getData();
					if (blog.id.equals("-1")) {
						return;
					}
					if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
						// Request code 20 is not handled by this fragment's onActivityResult
						// beyond calling super.
						startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
						Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
					} else {
						if (blog.ispraised.equals("0")) {
							Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
							blog.ispraised = "1";
							blog.praisecount = String.valueOf((blog.praisecount == null ? 0 : Integer.parseInt(blog.praisecount)) + 1);
						} else {
							Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
							blog.ispraised = "0";
							blog.praisecount = String.valueOf((blog.praisecount == null ? 0 : Integer.parseInt(blog.praisecount)) - 1);
						}
						int headerCount = 1;
						// Adds the single banner header to turn the data position into an adapter
						// position.
						int notifyPosition = position + headerCount;
						listAdapter.notifyItemChanged(notifyPosition);
						JSONObject object = new JSONObject();
						try {
							object.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
							object.put("praisetype", "0");
							object.put("praisetagid", blog.id);
							// isdelete is "1" when the toggle has just removed the praise, based
							// on the state already flipped above.
							object.put("isdelete", blog.ispraised.equals("0") ? "1" : "0");
							object.put("bloguserid", blog.userid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						reqParam.clear();
						// Request type -1 has no case in finishQuery, so the response does not
						// change the list.
						exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, object.toString(), false, -1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Signed-out users are sent to login; otherwise the reply screen opens with the post id, type
	 * "0" and the author id.
	 */
	View.OnClickListener replyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			WeiboItem item = (WeiboItem) listAdapter.getItem(position);
			if (item == null) {
				return;
			}
			BlogListBean blog = (BlogListBean) item.getData();
			if (blog.id.equals("-1")) {
				return;
			}
			if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
				Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
				intent.putExtra("blogid", blog.id);
				intent.putExtra("type", "0");
				intent.putExtra("bloguserid", blog.userid);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Collects the post's topics that match a role's topic id, without duplicates, as removable,
	 * and those whose role type is "1" as pinnable, then marks the pinnable ones already listed in
	 * topontopic.
	 */
	View.OnClickListener moreFunctionClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			int position = (int) v.getTag();
			WeiboItem item = (WeiboItem) listAdapter.getItem(position);
			if (item == null) {
				return;
			}
			BlogListBean blog = (BlogListBean) item.getData();
			if (blog.id.equals("-1")) {
				return;
			}
			ArrayList<TopicBean> removeTopics = new ArrayList<>();
			ArrayList<TopicBean> topTopics = new ArrayList<>();
			if (blog.topics != null) {// 移除话题
				for (int i = 0; i < roleList.size(); i++) {
					for (int j = 0; j < blog.topics.size(); j++) {
						boolean isAdd = false;
						// The inner scan skips a topic id already collected, so a topic matched by
						// several roles is added once.
						for (int k = 0; k < removeTopics.size(); k++) {
							if (removeTopics.get(k).topicid.equals(blog.topics.get(j).topicid)) {
								isAdd = true;
							}
						}
						if (!isAdd && roleList.get(i).topicid.equals(blog.topics.get(j).topicid)) {
							// A topic's name is cut from the post text by offset and length.
							// Example: beginindex 3 and length 4 give substring(3, 7).
							int beginindex = Integer.parseInt(blog.topics.get(j).beginindex);
							int endindex = beginindex + Integer.parseInt(blog.topics.get(j).length);
							String name = blog.content.substring(beginindex, endindex);
							removeTopics.add(new TopicBean(blog.topics.get(j).topicid, name));	
							if(roleList.get(i).roletype.equals("1")){       //置顶话题
								topTopics.add(new TopicBean(blog.topics.get(j).topicid, blog.content.substring(beginindex, endindex))); 
							}
						}
					}
				}
			}
			if(blog.topontopic != null && !topTopics.isEmpty()){   //已经置顶的话题
				for (int i = 0; i < topTopics.size(); i++) {
					for (int j = 0; j < blog.topontopic.length; j++) {
						if(topTopics.get(i).topicid.equals(blog.topontopic[j])){
							topTopics.get(i).isTop = true;
						}
					}
				}
			}
			// The login check comes after the topic work, so signed-out users still pay for that
			// scan before being sent to login.
			if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
				Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(getActivity(), WeiboListMoreFunctionActivity.class);
				intent.putExtra("canDeleteWeibo", canDeleteWeibo);
				if(!removeTopics.isEmpty()){
					intent.putExtra("removeTopics", removeTopics);
				}
				if(!topTopics.isEmpty()){
					intent.putExtra("topTopics", topTopics);
				}
				// The post travels serialized inside a nested bundle under "bean"; topic lists are
				// added only when non-empty.
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", blog);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * The tag here is the post id string; the click works only while currentPage equals the value
	 * onResume sets.
	 */
	View.OnClickListener contentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (CommonUtils.isEqual(UserBadgeUtils.currentPage, ".TabSelectActivity")) {
				String blogId = (String) v.getTag();
				Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
				intent.putExtra("id", blogId);
				startActivity(intent);
			}
		}
	};
	
	@Override
	public void OnItemClick(View v, int position) {
		try {
			// Turns the adapter position into a data position; rows that are not WeiboItem fail
			// the cast and are ignored by the catch.
			int dataPosition = listAdapter.getDataPosition(position);
			WeiboItem item = (WeiboItem) listAdapter.getItem(dataPosition);
			BlogListBean blog = (BlogListBean) item.getData();
			Intent  intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
			intent.putExtra("id", blog.id);
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets contentClickListener know this page is in front.
		UserBadgeUtils.currentPage = ".TabSelectActivity";
		String currentId =  ApiConstants.CURRENT_USER.uid == null ? "" :  ApiConstants.CURRENT_USER.uid;
		//判断当前登录用户是否和上次相同，如果不相同，刷新数据，否则保持数据不变
		if(!PrefsUtils.getString(getActivity(), "com.android.comicsisland", "lastLoginId", "").equals(currentId)) {
			refreshList();
			loadRoleList();
		}
		PrefsUtils.putString(getActivity(), "com.android.comicsisland", "lastLoginId", ApiConstants.CURRENT_USER.uid);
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
	    // Undoes the registration made in onCreate so no further events reach this fragment.
	    EventBus.getDefault().unregister(this);
		super.onDestroy();
		// Ends the auto-scroll loop after its current sleep.
		destroyed = true;
	}

	@Override
	public ArrayList<ExtendInfoBean> getExtendInfoBeans(String body) {
		ArrayList<ExtendInfoBean> infos = new ArrayList<ExtendInfoBean>();
		if (!TextUtils.isEmpty(body)) {
			String regex = "";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(body);
			while (matcher.find()) {
				String name = matcher.group();
				int Index = body.indexOf(name);
				int Length = name.length();
				ExtendInfoBean info = new ExtendInfoBean();
				info.Index = Index + "";
				info.Length = Length + "";
				info.name = name;
				infos.add(info);
			}
		}
		return infos;
		
	}
	
	@Override
	public void onClick(View v) {
		// checkConnected opens network settings; repeat reruns the same first load as
		// onViewCreated.
		switch (v.getId()) {
		case R.id.checkConnected:
			NetworkSettingsUtils.openSettings(getActivity());
			break;
		case com.peltario.radiusimage.R.id.repeat:
			if(ApiConstants.CURRENT_USER.uid != null){
				loadAttentionList();
				loadRoleFunctions();
				loadRoleList();
			}else {
				List<BlogListBean> datas = new ArrayList<>();
				BlogListBean item = new BlogListBean();
				item.viewType = "5";
				datas.add(item);
				items = FeedItemFactory.buildViewItems(datas, placeholderImageOptions, contentImageOptions);
				listAdapter.refreshItems(items);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No request code is handled here; results go to the base class only.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
