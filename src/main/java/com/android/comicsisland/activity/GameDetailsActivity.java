/*
 * Shows one game's details screen: a header with the icon, title, description and a download
 * control, a promotion banner, and a paged list of discussion posts below it. On creation it
 * registers for download broadcasts and event-bus strings, reads the launch extras, then chains
 * three server requests in a fixed order: game details, then pinned posts, then one page of normal
 * posts. parseResponse picks its branch from the requestType field, which each loader sets just
 * before posting. Download progress arrives as broadcasts and is forwarded to DownloadHandler,
 * which draws it through updateDownloadProgress, while handleDownloadClick moves the shared
 * gameItem record from state to state.
 */
package com.android.comicsisland.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.GameCenterListBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadListRefresher;
import com.android.comicsisland.download.DownloadManager;
import com.android.comicsisland.service.DownloadGameService;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.MyViewPager;
import com.android.comicsisland.widget.PullToRefreshView;
import com.support.lib.ViewInjector;
import com.support.lib.exception.DbException;
import com.b.a.e.b_2.b_3;
import com.support.lib.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game details
 * 
 * */
public class GameDetailsActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {
	// Downloads the game
	private GameCenterListBean gameItem;
	/**
	 * Adapter index of the last post opened through its item layout; it stays -1 until a post is
	 * tapped, and the "5" event handler reads the item at this index, so that event relies on a
	 * post having been opened first.
	 */
	private int clickedPosition=-1;

	private TextView commentText;//comment TextViews

	/**
	 * True while the description is clamped to two lines; only toggleDescription flips it.
	 */
	private boolean descCollapsed = true;// 	The description sections expand/more
	/**
	 * Records whether footerView is currently attached to listView, so addFooterView and
	 * removeFooterView are never called twice in a row; initViews attaches the footer and sets
	 * this to true.
	 */
	private boolean footerAdded = false;
	/**
	 * Taken from the "back" extra; when true, leaving by the back key or back button opens
	 * DownloadListActivity before finishing.
	 */
	private boolean backToDownloads=false;

	/**
	 * Sent as "pageno" by both topic loaders; onHeaderRefresh and event "4" reset it to 1, and
	 * onFooterRefresh increments it before loading.
	 */
	private int pageNo=1;//请求页数
	/**
	 * Decides which refresh indicator parseResponse completes when a page comes back; it returns
	 * to 1 only in the pinned-post branch of parseResponse.
	 */
	private int refreshMode=1;//1:初始进入，2：刷新，3添加更多
	private String TAG="GameDetailsActivity";

	/**
	 * Scratch value shared by getView and the "5" event handler; each writes the freshly parsed
	 * reply count here just before choosing colors, so it carries no lasting state between rows.
	 */
	private int replyCount=0;



	// game download Receiver
	private DownloadReceiver downloadReceiver;

	// Activity  ApplicationContext
	private Context activityContext, appContext;

	// Game download Service
	private DownloadManager downloadService;

	// Local database managed classes
	private DatabaseOperator gameCenterManager;

	// downloading proress information
	private String progressText;

	// file data
	private String fileSizeText;

	// Download Service Handler
	public Handler handler;

	/**
	 * Starts empty, but readIntentExtras replaces it with the raw extra, which can be null, so
	 * every later check tests both null and empty.
	 */
	private String apkUrl = "";

	// information is displayed on the game
	public String size,appName3,imageUrl,appId,packageName,adSource;

	// Download the directory
	private File downloadDir;

	// The dynamic attribute initializes the image Management Class DisplayImageOptions
	private DisplayImageOptions imageOptions,thumbOptions;

	// game Icon
	private ImageView iconView;

	// game title
	private TextView gameTitleText;

	// download the progress bar
	private ProgressBar downloadProgressBar;

	// Download the data displays
	private TextView downloadProgressText;

	// on/off download status
	private ImageView stopButton;

	// Back buttons
	private Button backButton;
	
	// Expand the button
	private Button unfoldButton;
	
	/**
	 * Description text in the header; toggleDescription switches it between two clamped lines and
	 * its full length.
	 */
	private TextView briefText;

	//Discuss the ListView and the Adapter
	private ListView listView;
	/**
	 * Holds pinned and normal posts in one list; pinned posts come first because loadTopTopics
	 * always runs before loadTopicList in the request chain.
	 */
	private DiscussAdapter discussAdapter;
	//Discussion  Header View
	private View headerView;
	/**
	 * Its public finish flag is set true when a short or empty page arrives and back to false when
	 * a full page arrives or a header refresh starts.
	 */
	private PullToRefreshView refreshView;
	//Discussion  Footer  Ffooter
	private View footerView;

	/**
	 * parseResponse routes on this field rather than on its own argument, so only one request may
	 * be in flight: starting another loader before a reply arrives changes which branch parses
	 * that reply.
	 */
	private int requestType;//1：请求应用内容，2：评论列表，3：置顶评论

	// The promotion image urls
	String[] promotionImages;

	/**
	 * The order matters: the receiver and handler exist before any view work, the adapter is bound
	 * only after initViews has found the list, and readIntentExtras must run before loadGameDetail
	 * because the request sends appId.
	 */
	@Override
	public void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_item);
		ViewInjector.inject(this);
		// Pairs with the unregister call in onDestroy; posted strings reach onEventMainThread.
		EventBus.getDefault().register(this);
		
		activityContext = this;
		appContext = this.getApplicationContext();
		// Instantiation Database  Manager
		gameCenterManager = DatabaseOperator.getInstance(this);
		gameCenterManager.open();
		//Download the radio receiver
		downloadReceiver = new DownloadReceiver();
		IntentFilter intf = new IntentFilter();
		intf.addAction("gamecenter_apk_download");
		// Only broadcasts carrying this action reach DownloadReceiver; it stays registered until
		// onDestroy.
		registerReceiver(downloadReceiver, intf);
		//Create the image options are applied to applications in the details page01
		initImageOptions();
		// Get Download Service
		downloadService = DownloadGameService.getDownloadManager(appContext);
		// Created on the main thread, so its messages are handled there; DownloadReceiver and
		// onResume post to it.
		handler = new DownloadHandler();
		
		initViews();
		
		discussAdapter=new DiscussAdapter();
		listView.setAdapter(discussAdapter);

		readIntentExtras();
		loadGameDetail();
	}
	
	
	/**
	 * Gets the topic list of this application
	 * */
	private void loadTopicList(){
		// Asks for one page of 20 normal posts for this game, keyed by appId as communityvalue; a
		// user without a uid sends an empty string. Without network only a toast is shown and
		// nothing further is requested.
		if (CommonUtils.isNetworkConnected(this)) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("communityid", "5");
				obj.put("pageno", pageNo);
				obj.put("pagesize", "20");
				obj.put("communityvalue", appId);
				obj.put("sort", "1");
				obj.put("isgood", "0");
				obj.put("userid", ApiUrls.CURRENT_USER.uid==null?"":ApiUrls.CURRENT_USER.uid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// extraParams is shared activity state; clearing it here drops the id that
			// loadGameDetail put there.
			extraParams.clear();
			// Set just before posting so that parseResponse treats the reply as a page of normal
			// posts, the last step of the request chain.
			requestType = 2;
			postJsonRequest(ApiUrls.API_BASE_URL + ApiUrls.GET_COMMUNITY_LIST_PATH, obj, false, -1);
		} else {
			Toast.makeText(activityContext, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Gets the pinned topics of this application
	 * */
	private void loadTopTopics(){
		// Same body as loadTopicList plus toptype, which selects the pinned posts; the reply is
		// handled as requestType 3, and on any 200 reply parseResponse then calls loadTopicList,
		// so pinned posts always land before the normal page.
		if (CommonUtils.isNetworkConnected(this)) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("communityid", "5");
				obj.put("pageno", pageNo);
				obj.put("pagesize", "20");
				obj.put("communityvalue", appId);
				obj.put("sort", "1");
				obj.put("isgood", "0");
				obj.put("userid", ApiUrls.CURRENT_USER.uid==null?"":ApiUrls.CURRENT_USER.uid);
				obj.put("toptype", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			extraParams.clear();
			requestType = 3;
			postJsonRequest(ApiUrls.API_BASE_URL + ApiUrls.GET_COMMUNITY_LIST_PATH, obj, false, -1);
		} else {
			Toast.makeText(activityContext, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Gets the data in the application details
	 * */
	private void loadGameDetail(){
		// Unlike the topic loaders this uses sendRequest with form parameters instead of a JSON
		// body, and its reply is handled as requestType 1.
		extraParams.clear();
		extraParams.put("id", appId+"");
		requestType = 1;
		sendRequest(ApiUrls.API_BASE_URL + ApiUrls.APPLICATION_INFO_PATH, true, -1);
		// Looks up an existing download record by appId right after sending; gameItem is non-null
		// only when this game was queued earlier, which decides later whether the plain size or
		// the download progress is shown.
		gameItem = downloadService.findById(appId);
		
	}
	
	/**
	 * Gets the apkUrl, size, appName(appName3)
	 * */
	private void readIntentExtras(){
		// Any of these extras may be missing and come back null; parseResponse fills apkUrl, size,
		// packageName, appName3 and imageUrl from the server reply.
		Intent intent = getIntent();
		apkUrl = intent.getStringExtra("apkUrl");
		Logger.debug("apkUrl="+apkUrl);
		size = intent.getStringExtra("size");
		appName3 = intent.getStringExtra("appName");
		imageUrl = intent.getStringExtra("imageurl");
		appId = intent.getStringExtra("appId");
		packageName = intent.getStringExtra("packagename");
		adSource=intent.getStringExtra("ad");
		// Defaults to false when the extra is absent.
		backToDownloads= intent.getBooleanExtra("back", false);
	}
	
	/**
	 * The second argument passed to parseResponse is fixed at 1 and not read there; the branch is
	 * chosen by the requestType field.
	 */
	@Override
    protected void onResponse(String response, int reqType) {
        super.onResponse(response, reqType);
		parseResponse(response, 1);
    }
	
	/**
	 * Only replies whose code field is "200" are handled; any other reply, or any exception while
	 * parsing, is printed and dropped, and the chain of follow-up requests stops at that point.
	 */
	private void parseResponse(String response, int reqType) {
		try {
			if (response != null && "200".equals(CommonUtils.getJsonValue(response, "code"))) {
				if(requestType==1){
					String info = CommonUtils.getJsonValue(response, "info");
					// A length of 2 or less, such as an empty object or array, skips the detail
					// update but still moves on to the pinned posts.
					if (info.length() > 2) {
						// This local shadows the field gameItem: the field stays the stored
						// download record, while this one holds the server's description of the
						// game.
						GameCenterListBean gameItem = JsonUtils2.fromJson(info, GameCenterListBean.class);
						if (gameItem != null) {
							// The comma-separated promotion URLs become the banner's image list;
							// initBanner must run after this assignment because it sizes
							// everything from promotionImages.
							promotionImages=AppUtils.splitByComma(gameItem.promotionimage.trim().toString());
							initBanner();
							imageLoader.displayImage(gameItem.imageurl, iconView, imageOptions, null);
							// The plain size is shown only when no download record exists;
							// otherwise the progress text drawn by DownloadHandler is kept.
							if(this.gameItem==null)downloadProgressText.setText(gameItem.size + "M");
							gameTitleText.setText("" + gameItem.name);
							briefText.setText("" + gameItem.description);
							size=gameItem.size;
							packageName=gameItem.packagename;
							// A URL from the intent wins; the server's Android download URL is
							// used only when the intent gave none.
							if("".equals(apkUrl)||apkUrl==null){
								apkUrl=gameItem.getDownloadurls().getAndroid();
								if("".equals(apkUrl)||apkUrl==null){
									Logger.error("apkUrl = " + apkUrl);
									// finish only schedules the close, so the rest of this block
									// and loadTopTopics still run.
									finish();
								}
							}
							appName3=gameItem.name;
							imageUrl=gameItem.getImageurl();
						}
					}
					// Runs even when info was too short, so the post list still loads after a
					// detail reply without content.
					loadTopTopics();
				}
				else if(requestType==2){
					// A normal page is appended after whatever the adapter already holds, which is
					// the pinned posts on first entry and after a header refresh.
					String info = CommonUtils.getJsonValue(response, "info");
					if (!CommonUtils.isEmpty(info) && info.length() > 2) {
						//json格式化
						List<DiscussBookListBean> beans = new ArrayList<DiscussBookListBean>();
						Type type = new TypeToken<ArrayList<DiscussBookListBean>>() {}.getType();
						beans = new Gson().fromJson(info, type);
						if(beans != null && !beans.isEmpty()){
							// Completes the indicator matching refreshMode; mode 1, the first
							// entry, has no indicator to complete.
							if(refreshMode==2){
								refreshView.onHeaderRefreshComplete();
							}else if(refreshMode==3){
								refreshView.onFooterRefreshComplete();
							}
							discussAdapter.addItems(beans);
							discussAdapter.notifyDataSetChanged();
							refreshView.onHeaderRefreshComplete();
						}else{
							if(refreshMode==2){
								refreshView.onHeaderRefreshComplete();
							}else if(refreshMode==3){
								refreshView.onFooterRefreshComplete();
							}
						}
						
						// A page shorter than 20 is taken as the last one: a reply of 12 posts
						// shows and, if needed, attaches the footer and sets finish to true, while
						// a full page of 20 hides and detaches the footer so another page can be
						// fetched.
						if(beans == null || beans.size() == 0 || beans.size() < 20){
							if(!footerAdded){
								footerAdded = true;
								listView.addFooterView(footerView, null, false);
							}
							footerView.setVisibility(View.VISIBLE);
							refreshView.finish = true;
						}else{
							footerView.setVisibility(View.GONE);
							if(footerAdded){
								footerAdded = false;
								listView.removeFooterView(footerView);
							}
							refreshView.finish = false;
						}
					}else{
						// A missing or empty info is handled the same way as reaching the end of
						// the list.
						if(!footerAdded){
							footerAdded = true;
							listView.addFooterView(footerView, null, false);
						}
						footerView.setVisibility(View.VISIBLE);
						refreshView.finish = true;
						
						if(refreshMode==2){
							refreshView.onHeaderRefreshComplete();
						}else if(refreshMode==3){
							refreshView.onFooterRefreshComplete();
						}
					}
				}else if(requestType==3){
					// Pinned posts are appended directly; the refresh indicator is normally left
					// for the following normal-page reply to complete.
					String info = CommonUtils.getJsonValue(response, "info");
					if (!CommonUtils.isEmpty(info) && info.length() > 2) {
						//json格式化
						List<DiscussBookListBean> beans = new ArrayList<DiscussBookListBean>();
						Type type = new TypeToken<ArrayList<DiscussBookListBean>>() {}.getType();
						beans = new Gson().fromJson(info, type);
						if(beans!=null&&!beans.isEmpty()){
							//Add the top
							discussAdapter.addItems(beans);
							discussAdapter.notifyDataSetChanged();
						}else{
							if(refreshMode==2){
								refreshView.onHeaderRefreshComplete();
								// The only place refreshMode returns to 1; it happens when a
								// header refresh finds no pinned posts.
								refreshMode=1;
							}else if(refreshMode==3){
								refreshView.onFooterRefreshComplete();
							}
						}
					}
					// Runs on every 200 reply of this type, so pinned and normal posts always load
					// as a pair.
					loadTopicList();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * Create image options are applied to applications in the details page01
	 */
	private void initImageOptions() {
		// Download icon
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.log_icon_normal)// Downloading images displayed
		.showImageOnFail(R.drawable.log_icon_normal)// The displayed images are not loaded
		.cacheOnDisc(true)// Cached images
		.imageScaleType(ImageScaleType.EXACTLY)// Way to expand images out
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		//thumbnails
		thumbOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(null)//Download images displayed
		.showImageOnFail(null)// No loading displays the images
		.cacheOnDisc(true)// Cached images
		.imageScaleType(ImageScaleType.EXACTLY)// Way to expand images out
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Download saved to
		downloadDir = new File("/sdcard/manhuadao/gamecenter/");
		// The directory is created up front; handleDownloadClick uses the same directory when
		// adding a download and installApk reads the finished file from it.
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
	}

	/**
	 * Initialization component
	 */
	private void initViews() {
		// Header views are found inside headerView, while the back button, comment entry, list and
		// refresh view come from the activity layout; searching the wrong root would return null.
		headerView = LayoutInflater.from(this).inflate(R.layout.activity_head_game_detail, null);
		iconView=(ImageView)headerView.findViewById(R.id.sItemIcon);
		gameTitleText=(TextView)headerView.findViewById(R.id.game_title_tv);
		downloadProgressBar=(ProgressBar)headerView.findViewById(R.id.download_pb);
		downloadProgressText=(TextView)headerView.findViewById(R.id.download_progress_tv);
		stopButton=(ImageView)headerView.findViewById(R.id.download_stop_bt);
		backButton=(Button)findViewById(R.id.back_game_detail_bt);
		commentText=(TextView)findViewById(R.id.comment_game_detail);
		unfoldButton = (Button)headerView.findViewById(R.id.unfoldbtn_old);//Expand the button
		briefText=(TextView)headerView.findViewById(R.id.briefup);
		
		stopButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		commentText.setOnClickListener(this);
		unfoldButton.setOnClickListener(this);
		
		listView=(ListView) findViewById(R.id.listview);
		//add headerView
		listView.addHeaderView(headerView, null, false);
		//add footerView
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
		// The footer is attached hidden at start and footerAdded is set to match; parseResponse
		// later shows, hides or detaches it.
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		footerAdded = true;
		refreshView=(PullToRefreshView)findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
	  	refreshView.setOnFooterRefreshListener(this);
	  	refreshView.setLastUpdated(new Date().toLocaleString());
	  	// Row clicks through the list go to DiscussItemClickListener, while taps on a row's own
	  	// layout are handled by the listener set in getView.
	  	listView.setOnItemClickListener(new DiscussItemClickListener());
	}
	
	// promotion
	private ImageView[] dotViews;
	private MyViewPager bannerPager;
	/**
	 * One ImageView per promotion URL, rebuilt on every initBanner call.
	 */
	private List<View> bannerViews = null;
	/**
	 * Raw pager index of the last selected page, not reduced by modulo; BannerThread also
	 * increments it every 5 seconds.
	 */
	private int bannerPosition = 0;
	private BannerThread bannerThread;
	/**
	 * Set in onDestroy to end BannerThread's loop.
	 */
	private boolean bannerStopped = false;

	/**
	 * Called from parseResponse once promotionImages is set; builds the dot indicators and one
	 * image per URL, binds the looping adapter and starts a new BannerThread.
	 */
	private void initBanner() {
		bannerViews = new ArrayList<View>();
		dotViews = new ImageView[promotionImages.length];
		bannerPager = (MyViewPager) findViewById(R.id.viewpager);
		// The banner height is 240/800 of the screen height: on a 1280-pixel screen that is
		// 1280*240/800 = 384 pixels; multiplying before dividing keeps the integer division from
		// losing precision.
		bannerPager.getLayoutParams().height = screenHeight*240/800;
		//A single image cannot scroll
		if (promotionImages.length < 2) {
			// With a single image the pager cannot be swiped even though its adapter reports
			// Integer.MAX_VALUE pages.
			bannerPager.setScrollble(false);
		}
		//Add the dot
		for (int i = 0; i < dotViews.length; i++) {
			dotViews[i]= new ImageView(activityContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12,12);
			params.gravity = Gravity.CENTER;
			params.leftMargin = 8;
			dotViews[i].setLayoutParams(params);
			if(i==0){
				ViewGroup.LayoutParams layoutParams2 = dotViews[i].getLayoutParams();
				layoutParams2.width = 20;
				layoutParams2.height=20;
				dotViews[i].setLayoutParams(layoutParams2);
				dotViews[i].setBackgroundResource(R.drawable.dot_selected);
			}else{
				dotViews[i].setBackgroundResource(R.drawable.dot_normal);
			}
		}
		//Add the advertising
		for (int i = 0; i < promotionImages.length; i++) {
			ImageView imageView = new ImageView(activityContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Promotion images reuse the icon options, so the icon placeholder shows while each
			// one loads or if it fails.
			imageLoader.displayImage(promotionImages[i], imageView, imageOptions, null);
			bannerViews.add(imageView);
		}
        bannerPager.setAdapter(new BannerPagerAdapter()); 
        //Add a page change listening
        bannerPager.setOnPageChangeListener(new PageChangeListener());
        bannerThread=new BannerThread();
        bannerThread.start();
	}

	// display the page to perform the operation
	@Override
	protected void onResume() {
		// Posting message 1 re-checks the installed package and the file on disk every time the
		// screen returns, so the button matches an install or a removed file that happened while
		// it was hidden; the adapter refresh redraws reply counts.
		super.onResume();
		//Sends a message, make sure the button state is correct
		handler.sendEmptyMessage(1);
		discussAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Handle the download button
	 */
	private void handleDownloadClick() {
		// Without a URL the button does nothing, so it stays inert until the intent or the detail
		// reply supplies one.
		if (apkUrl == null || "".equals(apkUrl)) {
			Logger.error("apkUrl = " + apkUrl);
			return;
		}
		// An installed package skips the download record entirely and goes straight to the SUCCESS
		// case, which launches the app.
		b_3 stat;
		//show "open"
		if (AppUtils.isPackageAvailable(this, packageName)) {
			stat= b_3.SUCCESS;
		} else {
			// Check whether in the list
			if (gameItem == null) {
				// Add download
				
				gameItem = downloadService.addDownload(appId, apkUrl, appName3,packageName,imageUrl,
						"/sdcard/manhuadao/gamecenter/" + AppUtils.getFileName(apkUrl), true, false,null);
				// A newly added record starts the bar at zero; its state is read right below, and
				// the switch acts on it within this same click.
				downloadProgressBar.setProgress(0);
				downloadProgressBar.setVisibility(View.VISIBLE);
				ToastUtil.showShort(activityContext, "已开始下载，请稍后~");
				
				//Statistics
				LogUtils2.info("点击统计", "开始统计游戏安装次数");
				// Counts the start of an install, using clickTypeSection from the base class.
				recordClick(gameItem.id,clickTypeSection);
			}
			// Get the current downloads
			stat = gameItem.getState();
		}

		// Each case moves gameItem to its next state: waiting becomes loading, loading is stopped
		// and marked cancelled, and cancelled or failed downloads are resumed and marked loading;
		// if resuming throws a DbException the state is left as it was.
		switch (stat) {
		case WAITING:
			gameItem.setState(b_3.LOADING);
			return;
		case LOADING:
			// on hold
			downloadService.stopDownload(gameItem);
			gameItem.setState(b_3.CANCELLED);
			return;
		case CANCELLED:
			// continue the download
			try {
				downloadService.resumeDownload(gameItem, new DownloadListRefresher());
				gameItem.setState(b_3.LOADING);
			} catch (DbException e) {
				Logger.error(e.getMessage(), e);
			}
			return;
		case SUCCESS:
			// packageName can still be empty when neither the intent nor the detail reply had one,
			// so the record's package name is used instead.
			if(gameItem!=null&&(packageName==null||"".equals(packageName))){
				packageName=gameItem.getPackagename();
			}
			// Judge is not the installation
			if (AppUtils.isPackageAvailable(this, packageName)) {
				
				// start the app
				AppUtils.launchApp(this, packageName);
				return;
			}
			//  Enables the installation
			String fileName = AppUtils.getFileName(apkUrl);
			AppUtils.installApk(new File(downloadDir, fileName),
					activityContext);
			return;
		case FAILURE:
			// retry download
			try {
				downloadService.resumeDownload(gameItem, new DownloadListRefresher());
				gameItem.setState(b_3.LOADING);
			} catch (DbException e) {
				Logger.error(e.getMessage(), e);
			}
			return;
		}
	}

	/**
	 * on the button on the interface display
	 * 
	 * @param pGame
	 */
	public void updateDownloadProgress(GameCenterListBean pGame) {
		// progress bar
		if (pGame.getFileLength() > 0) {
			// Update the progress bar
			downloadProgressBar.setProgress((int) (pGame.getProgress() * 100 / pGame
					.getFileLength()));
		} else {
			// Reached when the length is zero or negative, since the branch above divides by it;
			// with a length the bar shows progress*100/length, for example 3145728 of 12582912
			// bytes gives 25.
			downloadProgressBar.setProgress(0);
		}
		
		// Both values are shown in megabytes with two decimals: 3145728 bytes becomes "3.00" and
		// 12582912 becomes "12.00", giving the text "3.00M/12.00M".
		progressText = String.format("%.2f", Double
				.parseDouble(pGame.getProgress() * 1.0 / (1024 * 1024) + ""));
		fileSizeText = String.format("%.2f", Double
				.parseDouble(pGame.getFileLength() * 1.0 / (1024 * 1024) + ""));
		if(progressText!=null&&!"".equals(progressText))downloadProgressText.setText(progressText+"M/"+fileSizeText+"M");

		
		// The button is always made visible before its icon is chosen by state; only SUCCESS also
		// hides the progress bar.
		stopButton.setVisibility(View.VISIBLE);
		b_3 stat = pGame.getState();
		switch (stat) {
		case WAITING:	
			// in a queue
			stopButton
					.setBackgroundResource(R.drawable.game_status_stop);
			return;
		case STARTED:			
			// Has started the
			stopButton
					.setBackgroundResource(R.drawable.game_status_stop);
			return;
		case LOADING:
			// ongoing download
			stopButton
					.setBackgroundResource(R.drawable.game_status_stop);
			return;
		case CANCELLED:
			// pauses while a
			stopButton
					.setBackgroundResource(R.drawable.game_status_resume);
			return;
		case SUCCESS:
			// download is complete
			downloadProgressBar.setVisibility(View.GONE);
			// After a finished download the icon is open when the package is installed and install
			// otherwise; with no package name the icon is left unchanged and only a log line is
			// written.
			if(packageName!=null&&!"".equals(packageName)){
				if (AppUtils.isPackageAvailable(this, packageName))
					stopButton
							.setBackgroundResource(R.drawable.game_status_open);
				else
					stopButton
							.setBackgroundResource(R.drawable.game_install);
			}else{
				Log.e(TAG, "packagename is null");
			}
			return;
		case FAILURE:
			// failure
			stopButton
					.setBackgroundResource(R.drawable.game_status_stop);
			return;
		}
	}

	/**
	 * Expanding clears the ellipsis and calls setSingleLine(false) because descCollapsed is
	 * already false, which lifts the line limit; collapsing restores a two-line clamp ending in an
	 * ellipsis.
	 */
	public void toggleDescription() {
		if(descCollapsed){
			descCollapsed = false;
			briefText.setEllipsize(null);
			briefText.setSingleLine(descCollapsed);
			unfoldButton.setBackgroundResource(R.drawable.desc_up);
		}else{
			descCollapsed = true;
			briefText.setMaxLines(2);
			briefText.setEllipsize(TextUtils.TruncateAt.END);
			unfoldButton.setBackgroundResource(R.drawable.desc_down);
		}
	}
	
	/**
	 * The back key mirrors the back button in onClick: it opens the tab screen when adSource is
	 * "MainActivity", the download list when backToDownloads is set, and then finishes; the key
	 * event is still passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Return a key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if("MainActivity".equals(adSource))startActivity(new Intent(this,TabSelectActivity.class));
			if(backToDownloads) startActivity(new Intent(this,DownloadListActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads only the next page of normal posts; pinned posts are not requested again, and the
	 * results are appended to the list.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshMode=3;
		pageNo+=1;
		loadTopicList();
	}


	/**
	 * Clears the list and restarts the chain from the pinned posts at page 1; refreshMode 2 makes
	 * parseResponse complete the header indicator when a reply arrives.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode=2;
		pageNo=1;
		discussAdapter.clearItems();
		discussAdapter.notifyDataSetChanged();
		refreshView.finish = false;
		loadTopTopics();
	}
	
	/**
	 * A download click needs network; without it only a toast is shown, while the other buttons
	 * work offline.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.download_stop_bt:
			if (CommonUtils.isNetworkConnected(activityContext))handleDownloadClick();
			else ToastUtil.showShort(activityContext, "No Internet Connection. Please Check The Network.");
			break;
		case R.id.back_game_detail_bt:
			if("MainActivity".equals(adSource))startActivity(new Intent(this,TabSelectActivity.class));
			if(backToDownloads) startActivity(new Intent(this,DownloadListActivity.class));
			finish();
			break;
		case R.id.unfoldbtn_old:
			toggleDescription();
			break;
		case R.id.comment_game_detail:
			// GameCommentActivity receives only appId.
			Intent intent = new Intent(this,GameCommentActivity.class);
			intent.putExtra("appId", appId);
			startActivity(intent);
			break;
		}
	}
	
	//EventBus
		public void onEventMainThread(String event) {
			// Event "4" empties the list and reloads from page 1 starting with the pinned posts,
			// leaving refreshMode as it was.
			if("4".equals(event)){
				discussAdapter.clearItems();
				discussAdapter.notifyDataSetChanged();
				pageNo=1;
				loadTopTopics();
			}
			// Event "5" adds one to the reply count of the post at clickedPosition, turning "7"
			// into "8", and redraws only that row if it is on screen.
			if("5".equals(event)){
				//Partial refresh
				if(listView!=null&&discussAdapter!=null){
					DiscussBookListBean item = (DiscussBookListBean) discussAdapter.getItem(clickedPosition);
					if(!TextUtils.isEmpty(item.replycount)){
						item.replycount = ""+(Integer.parseInt(item.replycount)+1);
					}
					View childAt = null;
					try {
						// The child index is adapter position plus header count minus first
						// visible position: with one header, post 4 and first visible position 2
						// give child 3. getChildAt returns null for rows scrolled off screen, and
						// those rows pick up the new count from the item on their next getView.
						childAt = listView.getChildAt(clickedPosition + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(childAt!=null){
						TextView tv=(TextView)childAt.findViewById(R.id.discuss_count);
						ImageView replyIcon=(ImageView)childAt.findViewById(R.id.discuss2);
						
						// Parsed again from the updated string so the color matches the new count,
						// using the same rule as getView.
						replyCount = Integer.parseInt(item.replycount.toString().trim());
						if(replyCount>0){
							tv.setTextColor(getResources().getColor(R.color.new_text_color5));
							replyIcon.setBackgroundResource(R.drawable.comment_number_red);
						}else{
							tv.setTextColor(getResources().getColor(R.color.scoredesc));
							replyIcon.setBackgroundResource(R.drawable.comment_number);
						}
						tv.setText(item.replycount);
					}
				}
			}
		}
	

	/**
	 * Download receiver
	 */
	private class DownloadReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread but only repackages id, progress and length into a what-0
		 * message for DownloadHandler; missing int extras become 0.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("gamecenter_apk_download"
					.equals(intent.getAction())) {
				// get id and progress.
				String id = intent.getStringExtra("id");
				int progress = intent.getIntExtra("progress", 0);
				int length = intent.getIntExtra("length", 0);
				// send to handler process.
				Message msg = new Message();
				msg.what = 0;
				Bundle data = new Bundle();
				data.putString("id", id);
				data.putInt("progress", progress);
				data.putInt("length", length);
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Message handler, dealing with the download UI updates.
	 */
	class DownloadHandler extends Handler {

		/**
		 * Message 0 carries a progress update from DownloadReceiver; message 1 comes from onResume
		 * and re-syncs the button with the installed package and the file on disk.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Update the progress
				if (gameItem != null) {
					// Broadcasts for other downloads do not change the stored values, but the view
					// is still redrawn from gameItem's current progress.
					if (msg.getData().getString("id")
							.equals(gameItem.getId())) {
						gameItem.setProgress(msg.getData().getInt(
								"progress", 0));
						gameItem.setFileLength(msg.getData().getInt(
								"length", 0));
					}
					updateDownloadProgress(gameItem);
				}
				break;
			case 1:
				// Download state changed
				if(packageName==null||"".equals(packageName)){
					// Falls back on the record's package name when neither the intent nor the
					// detail reply gave one.
					if(gameItem!=null){
						packageName=gameItem.getPackagename();
					}
				}
				//Judge is not the installation
				if (AppUtils.isPackageAvailable(
						GameDetailsActivity.this,
						packageName)) {
					// When size is still unknown it is derived from the record's length in
					// megabytes, for example 52428800 bytes gives "50.00".
					if(null == size&&gameItem!=null)size=String.format("%.2f",Double.parseDouble(gameItem.getFileLength()*1.0/(1024*1024)+""));
					downloadProgressText.setText(size+"M");
					//open
					stopButton
							.setBackgroundResource(R.drawable.game_status_open);
					downloadProgressBar.setVisibility(View.GONE);
					return;
				}
				if(gameItem!=null){
					// An empty URL is filled from the record's Android download URL so that a file
					// name can be derived from it below.
					if("".equals(apkUrl)||apkUrl==null){
						Logger.debug("apkUrl = " + apkUrl);

						if(gameItem.getDownloadurls()!=null&&gameItem.getDownloadurls().getAndroid()!=null)
							apkUrl=gameItem.getDownloadurls().getAndroid();
					}
					// For an unfinished download with no file on disk the record is removed and
					// the button offers install again, while a partial file shows the bar and its
					// progress; in this branch gameItem keeps the removed record.
					if(gameItem.getState()!=b_3.SUCCESS){
						String gameId = AppUtils.getFileName(apkUrl);
						if(gameId!=null&&!"".equals(gameId)){
							if(!AppUtils.hasGameFile(gameId)){
								downloadService.removeDownload(gameItem);
								//install
								stopButton.setBackgroundResource(R.drawable.game_install);
								if(null != size)downloadProgressText.setText(size+"M");
								downloadProgressBar.setVisibility(View.GONE);
							}else{
								//Continue the download
								downloadProgressBar.setVisibility(View.VISIBLE);
								updateDownloadProgress(gameItem);
							}
						}
					}else{
						// For a finished download whose file is gone the record is removed and
						// gameItem cleared, so the next click queues a fresh download; if the file
						// exists the install icon is shown for it.
						if(!AppUtils.hasGameFile(AppUtils.getFileName(apkUrl))){
							downloadService.removeDownload(gameItem);
							gameItem=null;
							stopButton.setBackgroundResource(R.drawable.game_install);
							if(null != size)downloadProgressText.setText(size+"M");
							downloadProgressBar.setVisibility(View.GONE);
						}else{
							//install
							stopButton.setBackgroundResource(R.drawable.game_install);
							if(null != size)downloadProgressText.setText(size+"M");
							downloadProgressBar.setVisibility(View.GONE);
						}
					}
				}else{
					// No download record: the button offers install and the plain size is shown.
					stopButton.setBackgroundResource(R.drawable.game_install);
					if(null != size)downloadProgressText.setText(size+"M");
					downloadProgressBar.setVisibility(View.GONE);
				}
				
				break;
			}
		}
	};
	
	/**
	 * Posts are kept in arrival order without deduplication; every reload path, header refresh and
	 * event "4", clears the list first.
	 */
	class DiscussAdapter extends BaseAdapter{
		//存储讨论列表条目
		private List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();
		
		/**
		 * 清除列表
		 */
		public void clearItems() {
			items.clear();
		}

		/**
		 * 删除列表中指定条目
		 */
		public void removeItem(int position) {
			items.remove(position);
		}
		
		/**
		 * 添加元素在0
		 * @param item
		 */
		public void addItemAtTop(DiscussBookListBean item) {
			items.add(0, item);
		}

		/**
		 * 添加元素
		 * @param ietms
		 */
		public void addItems(List<DiscussBookListBean> ietms) {
			// Callers in parseResponse pass only non-null, non-empty lists.
			items.addAll(ietms);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder stored as the view tag, so each bind sets
			// visibility and content again; the recycled row still shows the previous post until
			// overwritten.
			final DiscussBookListBean item = items.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(activityContext,R.layout.gamecenter_listview_item, null);
				holder.avatarView = (CircleImageView)convertView.findViewById(R.id.item_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
				holder.timeText = (TextView) convertView.findViewById(R.id.item_time);
				holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
				holder.contentText = (TextView) convertView.findViewById(R.id.item_content);
				holder.contentText.setMaxLines(3);
				holder.discussIcon = (ImageView)convertView.findViewById(R.id.discuss);
				holder.levelIcon=(ImageView)convertView.findViewById(R.id.image_level);
				holder.commentNumberLayout = (LinearLayout) convertView.findViewById(R.id.comment_number_layout);
				holder.commentNumberLayout2 = (LinearLayout) convertView.findViewById(R.id.comment_number_layout2);
				holder.discussCountText = (TextView) convertView.findViewById(R.id.discuss_count);
				holder.replyBadge=(ImageView)convertView.findViewById(R.id.discuss2);		
				holder.topIcon=(ImageView)convertView.findViewById(R.id.istop);
				holder.itemLayout =(RelativeLayout) convertView.findViewById(R.id.layout);
				// images(1-3)(1-6)
				holder.imageLayout1 = (LinearLayout)convertView.findViewById(R.id.image_layout1);
				holder.imageLayout2 = (LinearLayout)convertView.findViewById(R.id.image_layout2);
				holder.image1 = (ImageView)convertView.findViewById(R.id.image1);
				holder.image2 = (ImageView)convertView.findViewById(R.id.image2);
				holder.image3 = (ImageView)convertView.findViewById(R.id.image3);
				holder.image4 = (ImageView)convertView.findViewById(R.id.image4);
				holder.image5 = (ImageView)convertView.findViewById(R.id.image5);
				holder.image6 = (ImageView)convertView.findViewById(R.id.image6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//add content Onclick
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickedPosition=position;
					Intent intent = new Intent(activityContext, CommentDetailActivity.class);
					intent.putExtra("communityid", "5");
					intent.putExtra("id", item.id);
					startActivity(intent);
				}
			});
			
			// Every row shows the second count layout and hides the first count layout and the
			// title.
			holder.commentNumberLayout2.setVisibility(View.VISIBLE);
			holder.commentNumberLayout.setVisibility(View.GONE);
			holder.titleText.setVisibility(View.GONE);
			
			if("1".equals(item.istop)){
				holder.topIcon.setVisibility(View.VISIBLE);
			}else{
				holder.topIcon.setVisibility(View.GONE);
			}
			holder.nameText.setText(CommonUtils.formatName(item.screenname));
			//Reply count
			replyCount = Integer.parseInt(item.replycount.toString().trim());
			if(replyCount>0){
				holder.discussCountText.setTextColor(getResources().getColor(R.color.new_text_color5));
				holder.replyBadge.setBackgroundResource(R.drawable.comment_number_red);
			}else{
				holder.discussCountText.setTextColor(getResources().getColor(R.color.scoredesc));
				holder.replyBadge.setBackgroundResource(R.drawable.comment_number);
			}
			holder.discussCountText.setText(item.replycount);
			if(!CommonUtils.isEmpty(item.createtime))holder.timeText.setText(CommonUtils.formatTime(item.createtime));
			holder.contentText.setText(item.content);
			//Hide the content when it is empty
			if(CommonUtils.isEmpty(item.content))holder.contentText.setVisibility(View.GONE);
			else holder.contentText.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.profileimageurl,holder.avatarView, imageOptions,null);
			
			//user levels
			if(item.userlevel!=null){
				// Levels "1" to "9" each map to their badge; any other value, or null, leaves the
				// badge as it was.
				if (item.userlevel.equals("1")) {
					holder.levelIcon.setBackgroundResource(R.drawable.level1);
				} else if (item.userlevel.equals("2")) {
					holder.levelIcon.setBackgroundResource(R.drawable.level2);
				} else if (item.userlevel.equals("3")) {
					holder.levelIcon.setBackgroundResource(R.drawable.level3);
				} else if (item.userlevel.equals("4")) {
					holder.levelIcon.setBackgroundResource(R.drawable.level4);
				} else if (item.userlevel.equals("5")) {
					holder.levelIcon.setBackgroundResource(R.drawable.level5);
				} else if (item.userlevel.equals("6")) {
					holder.levelIcon.setBackgroundResource(R.drawable.level6);
				} else if (item.userlevel.equals("7")) {
					holder.levelIcon.setBackgroundResource(R.drawable.level7);
				}else if (item.userlevel.equals("8")) {
					holder.levelIcon.setBackgroundResource(R.drawable.level8);
				}else if (item.userlevel.equals("9")) {
					holder.levelIcon.setBackgroundResource(R.drawable.level9);
				}
			}
			
			//图片操作
			int imagewidth = (screenWidth-DensityUtils.dip2px(activityContext, 80F))/3;
			ViewGroup.LayoutParams layoutParams = holder.image1.getLayoutParams();
			layoutParams.height = imagewidth;
			layoutParams.width=imagewidth;
			// One LayoutParams object is shared by all six thumbnails, so they always have the
			// same size.
			holder.image1.setLayoutParams(layoutParams);
			holder.image2.setLayoutParams(layoutParams);
			holder.image3.setLayoutParams(layoutParams);
			holder.image4.setLayoutParams(layoutParams);
			holder.image5.setLayoutParams(layoutParams);
			holder.image6.setLayoutParams(layoutParams);
			
			// One to three pictures use only the first row and four to six add the second; unused
			// slots are INVISIBLE rather than GONE so the filled ones keep their place, and any
			// other count, including 0 or more than 6, hides both rows.
			if(item.picurls != null){
				switch (item.picurls.size()) {
				case 1:
					holder.imageLayout1.setVisibility(View.VISIBLE);
					holder.imageLayout2.setVisibility(View.GONE);
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.INVISIBLE);
					holder.image3.setVisibility(View.INVISIBLE);
					imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1,thumbOptions,null);
					break;
				case 2:
					holder.imageLayout1.setVisibility(View.VISIBLE);
					holder.imageLayout2.setVisibility(View.GONE);
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.INVISIBLE);
					imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(1).smallpicture, holder.image2,thumbOptions,null);
					break;
				case 3:
					holder.imageLayout1.setVisibility(View.VISIBLE);
					holder.imageLayout2.setVisibility(View.GONE);
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);
					imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(1).smallpicture, holder.image2,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(2).smallpicture, holder.image3,thumbOptions,null);
					break;
				case 4:
					holder.imageLayout1.setVisibility(View.VISIBLE);
					holder.imageLayout2.setVisibility(View.VISIBLE);
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image5.setVisibility(View.INVISIBLE);
					holder.image6.setVisibility(View.INVISIBLE);
					imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(1).smallpicture, holder.image2,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(2).smallpicture, holder.image3,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(3).smallpicture, holder.image4,thumbOptions,null);
					break;
				case 5:
					holder.imageLayout1.setVisibility(View.VISIBLE);
					holder.imageLayout2.setVisibility(View.VISIBLE);
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image6.setVisibility(View.INVISIBLE);
					imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(1).smallpicture, holder.image2,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(2).smallpicture, holder.image3,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(3).smallpicture, holder.image4,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(4).smallpicture, holder.image5,thumbOptions,null);
					break;
				case 6:
					holder.imageLayout1.setVisibility(View.VISIBLE);
					holder.imageLayout2.setVisibility(View.VISIBLE);
					holder.image1.setVisibility(View.VISIBLE);
					holder.image2.setVisibility(View.VISIBLE);
					holder.image3.setVisibility(View.VISIBLE);
					holder.image4.setVisibility(View.VISIBLE);
					holder.image5.setVisibility(View.VISIBLE);
					holder.image6.setVisibility(View.VISIBLE);
					imageLoader.displayImage(item.picurls.get(0).smallpicture, holder.image1,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(1).smallpicture, holder.image2,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(2).smallpicture, holder.image3,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(3).smallpicture, holder.image4,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(4).smallpicture, holder.image5,thumbOptions,null);
					imageLoader.displayImage(item.picurls.get(5).smallpicture, holder.image6,thumbOptions,null);
					break;
				default:
					holder.imageLayout1.setVisibility(View.GONE);
					holder.imageLayout2.setVisibility(View.GONE);
					break;
				}
			}else{
				holder.imageLayout1.setVisibility(View.GONE);
				holder.imageLayout2.setVisibility(View.GONE);
			}	
			
			return convertView;
		}
		/**
		 * Cached child views of one row, stored as that row's tag so findViewById runs only when a
		 * row is first inflated.
		 */
		class ViewHolder{
			public CircleImageView avatarView;
			public TextView nameText;
			public TextView timeText;
			public TextView titleText;
			public TextView contentText;
			public TextView discussCountText;
			public ImageView discussIcon;
			public ImageView replyIcon;
			public ImageView replyBadge;
			public RelativeLayout itemLayout;
			public LinearLayout commentNumberLayout;
			public LinearLayout commentNumberLayout2;
			public ImageView topIcon;
			public ImageView levelIcon;
			//images
			public ImageView image1;
			public ImageView image2;
			public ImageView image3;
			public ImageView image4;
			public ImageView image5;
			public ImageView image6;
			public LinearLayout imageLayout1;
			public LinearLayout imageLayout2;
		}
	}
	
	/**
	 * discuss ItemInCliks
	 */
	class DiscussItemClickListener implements AdapterView.OnItemClickListener{
		/**
		 * Opens DiscussDetailActivity with no extras; the header cannot be clicked because it was
		 * added as not selectable.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(GameDetailsActivity.this,DiscussDetailActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * PagerAdapter
	 */
	class BannerPagerAdapter extends PagerAdapter{
		/**
		 * The huge page count gives endless scrolling; instantiateItem maps each page to one of
		 * the images by modulo.
		 */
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
			// With 3 images, page 7 shows image 7 % 3 = 1. The same view instance serves several
			// pages and destroyItem removes nothing, so addView throws when the view already has a
			// parent; that exception is swallowed and the view is returned anyway.
			position = position % bannerViews.size();
            try{
            	((ViewPager) container).addView(bannerViews.get(position));
            }catch(Exception e){}

			return bannerViews.get(position);
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {
		}
		
	}
	
	/**
	 * banner线程
	 */
	private class BannerThread extends Thread{
		 
		@Override
		public void run() {
			// Sleeps 5 seconds per pass and increments bannerPosition from this background thread
			// until bannerStopped is set; an interrupt is printed and the loop goes on.
			while(!bannerStopped){
				try {
					Thread.sleep(5000);
					bannerPosition++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}	
	}
	class PageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {		
			// Stores the raw page index and picks the dot from it modulo the image count: page 5
			// with 3 images selects dot 2.
			bannerPosition=arg0;
			int currentPage = arg0%bannerViews.size();
			for(int i=0;i<bannerViews.size();i++){
				// Fresh params on every pass shrink any previously selected dot back to 12 by 12
				// before the current one is enlarged to 20 by 20.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12,12);
				params.leftMargin = 8;
				params.gravity = Gravity.CENTER;
				dotViews[i].setLayoutParams(params);
				if(i==currentPage){
					ViewGroup.LayoutParams layoutParams = dotViews[i].getLayoutParams();
					layoutParams.width = 20;
					layoutParams.height=20;
					dotViews[i].setLayoutParams(layoutParams);
					dotViews[i].setBackgroundResource(R.drawable.dot_selected);
				}else{
					dotViews[i].setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}	
	}
	

	@Override
	protected void onDestroy() {
		// Undoes the registrations made in onCreate: the event bus, the broadcast receiver and any
		// pending what-0 progress messages, so no late broadcast updates this screen's views.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		unregisterReceiver(downloadReceiver);
		handler.removeMessages(0);
		// Let the banner thread end
		bannerStopped = true;
		if(discussAdapter != null){
			discussAdapter.clearItems();
			discussAdapter = null;
		}
		gameItem = null;
	}

}
