/*
 * Shows a recommendation screen: a banner carousel header above a two-column list of app entries,
 * loaded through a fixed chain of GET requests. requestBanners, requestBooks and requestGameGroups
 * each set requestType and refill the shared reqParam before calling exeGetQuery. handleResponse
 * reads requestType to choose how to parse the reply and which request comes next: banners, then a
 * book page, then a group page. Because one requestType field drives parsing, the chain relies on
 * one request being in flight at a time. Reaching the end of the list raises pageNo and restarts
 * the chain from requestBooks, and each group reply rewrites a local file with the collected
 * entries.
 */
package com.android.comicsisland.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.adapter.BookShopAdapter;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.GameCenterListBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ConfigUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.waterfall.MultiColumnListView;
import com.android.comicsisland.waterfall.PLA_AbsListView;
import com.android.comicsisland.widget.MyViewPager;
import com.comics.hotoon.oversea.R;
import com.common.lib.log.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 推荐游戏页面
 */

public class RecommendFragment2 extends BaseFragment implements View.OnClickListener, PLA_AbsListView.OnScrollListener {
	/**
	 * One indicator per banner, built in setupBannerView and resized in onPageSelected, which
	 * indexes it with the same loop as pageViews, so both must have the same length.
	 */
	private ImageView[] dots;
	private ViewGroup rootView;
	/**
	 * Kind of request in flight: 1 banners, 2 book page, 3 group page. It is set just before each
	 * exeGetQuery and read in finishQuery and failQuery, so a reply is handled as the kind of the
	 * request started last.
	 */
	private int requestType;

	/********* 游戏相关 ************/
	private MultiColumnListView listView;
	/**
	 * Receives both book pages and group pages through addItems; entries are only appended here,
	 * never cleared.
	 */
	private BookShopAdapter adapter;
	private RelativeLayout entryLayout;
	private LinearLayout dotLayout;
	private PLA_AbsListView.LayoutParams bannerParams;
	private ViewGroup.LayoutParams smsParams;
	private TextView titleView;
	private View headerView;
	/**
	 * A 10 dp blank header below the SMS entry row, removed together with it when SMS is disabled.
	 */
	private TextView spacerView;
	private  View bannerView;
	private ImageView topImage;
	/**
	 * Null until setupBannerView runs with more than one banner; the pager adapter and the page
	 * listener both take a modulo of its size.
	 */
	private List<View> pageViews = null;
	private MyViewPager viewPager;
	private AutoSlideThread sliderThread;
	/**
	 * Set in onDestroy; the slide thread checks it only before each 5 s sleep.
	 */
	private boolean destroyed = false;
	/**
	 * Filled from the banner reply. setupBannerView is only called after at least one entry was
	 * added, so its get(0) calls have data.
	 */
	List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();
	/**
	 * Raw pager position, not a banner index: it keeps growing and is reduced with %
	 * pageViews.size() wherever a banner is needed. Both the slide thread and onPageSelected write
	 * it.
	 */
	private int currentPage = 0;
	/**
	 * Written by onScroll and compared in onScrollStateChanged to decide when the next page loads.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Sent as pageno by both list requests; starts at 1 and rises with each scroll-triggered load.
	 */
	private int pageNo = 1;
	/**
	 * True from the moment a list request is sent until finishQuery or failQuery, so a scroll stop
	 * during a load does not send a second request.
	 */
	private boolean loadingPage = false;
	/**
	 * Source of the local file; replaced by each book page, then extended with the group page that
	 * follows it.
	 */
	private List<GameCenterListBean> gameList = new ArrayList<GameCenterListBean>();
	/**
	 * Sent as adgroupid with the banner request and passed on to the adapter and to
	 * toTargetActivity.
	 */
	private String targetType = "33";
	private DisplayImageOptions bannerOptions;
	private DisplayImageOptions listOptions;
	/**
	 * Base of the page opened by onEntryClick; the user id and encoded screen name are appended as
	 * query parameters.
	 */
	private static final String ADD_USER_URL = "http://203.0.113.6:7778/MiGuGameVip/mhdc/useradd";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Banner images show a placeholder while loading and on failure, and are decoded as
		// RGB_565, which takes two bytes per pixel instead of the four of ARGB_8888.
		bannerOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.shdow)
				.showImageOnFail(R.drawable.shdow)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// List images show the same placeholder for loading, empty and failed URLs and are kept
		// out of the memory cache.
		listOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.peltario.comic.bubble.R.drawable.loading_bookrack)
				.showImageForEmptyUri(com.peltario.comic.bubble.R.drawable.loading_bookrack)
				.showImageOnFail(com.peltario.comic.bubble.R.drawable.loading_bookrack)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return inflater.inflate(R.layout.fragment_recommend, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters: initViews creates listView and the header views that detachHeaderViews
		// removes, and it sets the rootView that requestBanners uses.
		initViews();
		requestBanners();
		detachHeaderViews();
	}

	private void detachHeaderViews(){
		// With SMS disabled, the entry row and the 10 dp spacer are taken out of the list, leaving
		// only the banner header; setupBannerView then makes the banner 10 dp taller instead.
		if(!ConfigUtils.isSmsEnabled(getActivity())){
			if(headerView != null || spacerView !=null){
				listView.removeHeaderView(headerView);
				listView.removeHeaderView(spacerView);
			}
		}
	}

	private void initViews(){
		rootView = (ViewGroup) getView().findViewById(R.id.rootView);
		// Banner, SMS entry and spacer are added as headers in that order, so the first list item
		// sits below all three; inflating with a null parent leaves layout params to be set
		// afterwards.
		bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.bookshop_viewpager, null);
		bannerView.setFocusable(false);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.bookshop_smsbase, null);
		entryLayout = (RelativeLayout) headerView.findViewById(R.id.relative_ljkt);
		entryLayout.setOnClickListener(this);
		listView = (MultiColumnListView) getView().findViewById(R.id.staggeredGridView1);
		listView.addHeaderView(bannerView);
		// Header rows get PLA_AbsListView.LayoutParams, the list's own params type; the SMS row is
		// 54 dp high.
		smsParams = new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getActivity(), 54f));
		headerView.setLayoutParams(smsParams);
		listView.addHeaderView(headerView);
		spacerView = new TextView(getActivity());
		spacerView.setLayoutParams(new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(getActivity(), 10f)));
		spacerView.setFocusable(false);
		listView.addHeaderView(spacerView);
		listView.setOnScrollListener(this);
		titleView = (TextView) bannerView.findViewById(R.id.sub);
		// Width of one of two columns after 40 dp of margins: on a 1080 px wide screen where 40 dp
		// is 120 px, each cell gets (1080 - 120) / 2 = 480 px.
		int width = (screenWidth - DensityUtils.dip2px(getActivity(), 40f)) / 2;
		adapter = new BookShopAdapter(RecommendFragment2.this, width, imageLoader, listOptions,targetType);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}


	//请求广告数据
	private void requestBanners(){
		// Starts the load chain. Without a network the no-connection view is shown instead, and
		// nothing more is requested until its retry button calls this again.
		if(CommonUtils.isNetworkAvailable(getActivity())){
			requestType = 1;
			reqParam.clear();
			reqParam.put("adgroupid", targetType);
			reqParam.put("platformtype",String.valueOf(platformType()));
			reqParam.put("maxtargetmethod","99");
			exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.GET_PROAD_PATH, true, -1);
		}else{
			ensureNoConnectView();
			if(rootView!=null&&noConnectView!=null){
				// Removing first avoids the exception addView throws for a child that already has
				// a parent. Re-adding puts the view last, above the other children.
				rootView.removeView(noConnectView);
				rootView.addView(noConnectView);
			}
		}
	}

	//自己的应用
	private void requestBooks(){
		// Asks for page pageNo of 20 entries with grouptype 0. Its reply triggers
		// requestGameGroups for the same page number.
		if(CommonUtils.isNetworkAvailable(getActivity())){
			requestType = 2;
			reqParam.clear();						
			reqParam.put("apptype", "1");
			reqParam.put("pageno", ""+pageNo);
			reqParam.put("pagesize", "20");
			reqParam.put("sort", "1");
			reqParam.put("grouptype", "0");
			loadingPage = true;
			exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.APPLICATION_LIST_PATH, false, -1);
		}
	}

	//游戏聚合
	private void requestGameGroups(){
		// Same query as requestBooks except grouptype 1. It is sent only after a book page reply,
		// so it shares that page's pageNo.
		if(CommonUtils.isNetworkAvailable(getActivity())){
			requestType = 3;
			reqParam.clear();
			reqParam.put("apptype", "1");
			reqParam.put("pageno", ""+pageNo);
			reqParam.put("pagesize", "20");
			reqParam.put("sort", "1");
			reqParam.put("grouptype", "1");
			loadingPage = true;
			exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.APPLICATION_LIST_PATH, false, -1);
		}
	}

	//显示游戏列表
	private void showGameList(List<GameCenterListBean> list){
		// Appends to what the adapter already holds, so pages accumulate in load order.
		adapter.addItems(list);
		adapter.notifyDataSetChanged();
	}

	private void ensureNoConnectView(){
		// Built once; later calls reuse the same view and listeners. The repeat button restarts
		// the chain with requestBanners, and checkConnected opens network settings.
		if(noConnectView==null){
			getnoConnectView();
			if(noConnectView!=null){
				View checkConnected = noConnectView.findViewById(R.id.checkConnected);
				checkConnected.setOnClickListener(this);
				View repeat = noConnectView.findViewById(com.peltario.radiusimage.R.id.repeat);
				repeat.setOnClickListener(this);
			}
		}
	}
	@Override
	protected void failQuery(Throwable t, String strMsg, int errorNo,
			String method) {
		super.failQuery(t, strMsg, errorNo, method);
		// Cleared on every failure so a later scroll stop can load again.
		loadingPage = false;
		// A failed book page is requested again on the next scroll.
		if(requestType == 2 && pageNo > 1){
			pageNo--;
		}
		// Only a banner failure shows the no-connection view; a failed list page leaves the list
		// as it is.
		if(requestType == 1){
			ensureNoConnectView();
			if(rootView!=null&&noConnectView!=null){
				rootView.removeView(noConnectView);
				rootView.addView(noConnectView);
			}
		}
	}

	@Override
	protected void finishQuery(String content, int flag) {
		super.finishQuery(content, flag);
		// Cleared before parsing, because parsing a book page sends the group request, which sets
		// it again.
		loadingPage = false;
		handleResponse(content,1);
		if(rootView!=null){
			// Hides the no-connection view after any successful reply, including one that follows
			// a retry.
			rootView.removeView(noConnectView);
		}
	}

	private void handleResponse(String content,int flag){
		try{
			if(content!=null){
				// Only code 200 is parsed. Any other code leaves the adapter untouched and
				// rewrites the local file from the current gameList.
				String status = CommonUtils.getJsonValue(content,"code");		
				if("200".equals(status)){
					if(requestType == 2){
						try {
							String json = CommonUtils.getJsonValue(content,"info");
							// A length of 2 or less covers an empty array "[]", which is skipped.
							if (json.length() > 2) {
								List<GameCenterListBean> tempList = new ArrayList<GameCenterListBean>();
								Type listType = new TypeToken<ArrayList<GameCenterListBean>>() {
								}.getType();
								tempList = new Gson().fromJson(json, listType);

								if (tempList != null && !tempList.isEmpty()) {
									showGameList(tempList);
									// gameList is replaced, not extended, so after a later page it
									// holds that page's books plus the groups added next, not
									// earlier pages.
									gameList.clear();
									gameList.addAll(tempList);
								}
							}
						}catch (Exception e) {
							Logger.error(e.getMessage(),e);
						}
						// Sent whether or not parsing succeeded, so a group page follows every
						// successful book reply.
						requestGameGroups();
					}else if(requestType == 1){
						try{
							String json = CommonUtils.getJsonValue(content,"info");
							List<BookShopBannerBean> tempList = new ArrayList<BookShopBannerBean>();
							// Banners are set up only when at least one parses; otherwise the
							// header keeps its default content.
							if (!TextUtils.isEmpty(json) && json.length() > 2) {
								Type listType = new TypeToken<ArrayList<BookShopBannerBean>>() {
								}.getType();
								tempList = new Gson().fromJson(json, listType);
								if (tempList != null && !tempList.isEmpty()) {
									banners.addAll(tempList);
									setupBannerView();
								}
							}
						}catch (Exception e) {
							Logger.error(e.getMessage(),e);
						}
						// Book loading starts after every successful banner reply whatever it
						// held; a banner failure goes to failQuery, and the chain stops there.
						requestBooks();
					}else if(requestType == 3){
						String json = CommonUtils.getJsonValue(content,"info");
						List<GameCenterListBean> tempList = new ArrayList<GameCenterListBean>();
						if (json.length() > 2) {
							Type listType = new TypeToken<ArrayList<GameCenterListBean>>() {
							}.getType();
							tempList = new Gson().fromJson(json, listType);

							if (tempList != null && !tempList.isEmpty()) {
								List<GameCenterListBean> historyList = new ArrayList<GameCenterListBean>();
								// A single entry with only a name set is added to the adapter as a
								// label on the first page, followed by the fetched groups.
								GameCenterListBean entry = new GameCenterListBean();
								entry.setName("往期游戏");
								if (pageNo == 1) historyList.add(entry);
								historyList.addAll(tempList);
								// Example: page 1 with 5 groups adds 6 items, the label first;
								// page 2 with 5 groups adds 5.
								adapter.addItems(historyList);
								adapter.notifyDataSetChanged();
								// The label entry is kept out of gameList, so the file holds only
								// fetched entries.
								gameList.addAll(tempList);
							}
						}
						// The file is rewritten after every group reply with gameList as JSON,
						// whether or not entries were parsed.
						com.android.comicsisland.utils.AppUtils.deleteFile("idandurl.txt");//删除原有文件
						com.android.comicsisland.utils.AppUtils.writeFile(JsonUtils2.toJson(gameList), "idandurl");//添加新文件
					}
				}else{
					com.android.comicsisland.utils.AppUtils.deleteFile("idandurl.txt");//删除原有文件
					com.android.comicsisland.utils.AppUtils.writeFile(JsonUtils2.toJson(gameList), "idandurl");//添加新文件
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	//根据返回banner数据显示
	private void setupBannerView(){
		// Banner height is 240/800 of the screen height, for example 384 px on a 1280 px screen.
		// With SMS disabled, 10 dp is added, matching the spacer removed in detachHeaderViews.
		if(ConfigUtils.isSmsEnabled(getActivity())){
			bannerParams = new PLA_AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					screenHeight * 240 / 800);
		}else{
			bannerParams = new PLA_AbsListView.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					screenHeight * 240 / 800 + DensityUtils.dip2px(getActivity(), 10f));
		}
		bannerView.setLayoutParams(bannerParams);
		// More than one banner uses the endless pager with dots and auto slide; exactly one shows
		// a static image instead.
		if(banners.size()>1){
			topImage = (ImageView) bannerView.findViewById(R.id.topimage);
			viewPager = (MyViewPager) bannerView.findViewById(R.id.viewpager);
			topImage.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			pageViews = new ArrayList<View>();
			dots = new ImageView[banners.size()];
			// The pager keeps the plain 240/800 height, so any extra 10 dp stays below it inside
			// the header.
			viewPager.getLayoutParams().height = screenHeight * 240 / 800;
			dotLayout = (LinearLayout) bannerView.findViewById(R.id.layout_point);
			// Returns after the header sizes are set but before dots and pages are built, so no
			// pager adapter is set when the fragment is detached.
			if(getActivity() == null)return;
			// 下面圆点
			for (int i = 0; i < dots.length; i++) {
				dots[i] = new ImageView(getActivity());
				// Sizes are raw pixels: 12 by 12 with an 8 px left margin for a normal dot, 20 by
				// 20 for the selected one, matching onPageSelected.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12,12);
				params.gravity = Gravity.CENTER;
				params.leftMargin = 8;
				dots[i].setLayoutParams(params);

				if (i == 0) {
					titleView.setText(banners.get(0).title);
					ViewGroup.LayoutParams layoutParams2 = dots[i].getLayoutParams();
					layoutParams2.width = 20;
					layoutParams2.height = 20;
					dots[i].setLayoutParams(layoutParams2);
					dots[i]
							.setBackgroundResource(R.drawable.dot_selected);
				} else {
					dots[i]
							.setBackgroundResource(R.drawable.dot_normal);
				}
				dotLayout.addView(dots[i]);
			}
			for (int i = 0; i < banners.size(); i++) {
				ImageView iv1 = new ImageView(getActivity());
				iv1.setScaleType(ImageView.ScaleType.FIT_XY);
				try {
					// OutOfMemoryError is caught so one failing image does not stop the remaining
					// pages from being built.
					imageLoader.displayImage(banners.get(i).imageurl, iv1,bannerOptions ,null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				pageViews.add(iv1);
			}
			viewPager.setAdapter(new BannerPagerAdapter());
			viewPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
				@Override
				public void onSingleTouch() {
					if(banners.size()>0){
						// The raw position is reduced to a banner index: position 7 with 3 banners
						// opens banners.get(1).
						toTargetActivity(getActivity(), banners.get(currentPage%pageViews.size()),"33");
					}
				}
			});
			viewPager.setOnPageChangeListener(new PageChangeListener());
			// The thread advances currentPage every 5 s and hands it to pageHandler, which moves
			// the pager.
			sliderThread = new AutoSlideThread();
			sliderThread.start();
		}else{
			topImage = (ImageView) bannerView.findViewById(R.id.topimage);
			viewPager = (MyViewPager) bannerView.findViewById(R.id.viewpager);
			topImage.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			topImage.getLayoutParams().height = screenHeight * 240 / 800;
			titleView.setText(banners.get(0).title);
			// A banner without a title hides the whole title and dot strip.
			if(TextUtils.isEmpty(banners.get(0).title))
				bannerView.findViewById(R.id.layout_pointInfo).setVisibility(View.GONE);
			try {
				imageLoader.displayImage(banners.get(0).imageurl, topImage, bannerOptions,null);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			topImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(banners.size()>0){
						toTargetActivity(getActivity(), banners.get(0), "33");
					}
				}
			});
		}
		listView.setFocusable(false);
	}

	/**
	 * Reports Integer.MAX_VALUE pages so swiping and auto slide can keep going in one direction,
	 * and maps each position to a banner view by modulo.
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

		/**
		 * Left empty so the pager never removes page views; instantiateItem detaches and
		 * reattaches them as needed.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(View container, int position) {
			// With 3 banners, positions 0, 3 and 6 all map to the first ImageView, so one view
			// object serves many positions.
			int newPosition = position % pageViews.size();
			// ViewGroup.addView throws when the child already has a parent, so a reused banner
			// view that is still attached is detached first.
			try {
				View page = pageViews.get(newPosition);
				if (page.getParent() != null) ((ViewGroup) page.getParent()).removeView(page);
				((ViewPager) container).addView(page);
			} catch (final Exception e) {
			}
			return pageViews.get(newPosition);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the auto slide loop once its current sleep ends.
		destroyed = true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.relative_ljkt : onEntryClick();break;
			case com.peltario.radiusimage.R.id.repeat : {
				requestBanners();
				break;
			}
			case R.id.checkConnected:{
				NetworkSettingsUtils.openNetworkSettings(getActivity());
				break;
			}
		}
	}

	private void onEntryClick(){
		// Without a user id the login screen opens instead of the web page.
		if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid))
			startActivity(new Intent(getActivity(), LoginActivity.class));
		else {
			// Only the screen name goes through Uri.encode; the uid is appended as it is.
			String url = ADD_USER_URL + "?userId=" + ApiConstants.CURRENT_USER.uid + "&userName=" + Uri.encode(ApiConstants.CURRENT_USER.screenname);
			if (!TextUtils.isEmpty(url)) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}

		}
	}

	/**
	 * Never touches views itself; page changes go through pageHandler so that setCurrentItem runs
	 * on the handler's thread.
	 */
	private class AutoSlideThread extends Thread {

		@Override
		public void run() {
			while (!destroyed) {
				try {
					// An interruption is logged and the loop goes on, so only destroyed ends it.
					Thread.sleep(5000);
					currentPage++;
					// The page position travels as Message.what.
					pageHandler.sendEmptyMessage(currentPage);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@SuppressLint("HandlerLeak")
	private final Handler pageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (viewPager != null) {
				viewPager.setCurrentItem(msg.what);
			}
			super.handleMessage(msg);
		}

	};

	class PageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {
			// Keeps currentPage in step with manual swipes, so the next auto slide continues from
			// the page the user chose.
			currentPage = arg0;
			int newPosition = arg0 % pageViews.size();
			titleView.setText(banners.get(newPosition).title);
			// Every dot is reset to 12 by 12 first and only the selected one is enlarged, so the
			// previously selected dot shrinks again.
			for (int i = 0; i < pageViews.size(); i++) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12,12);
				params.leftMargin = 8;
				params.gravity = Gravity.CENTER;
				dots[i].setLayoutParams(params);

				if (i == newPosition) {
					ViewGroup.LayoutParams layoutParams2 = dots[i].getLayoutParams();
					layoutParams2.width = 20;
					layoutParams2.height = 20;
					dots[i].setLayoutParams(layoutParams2);
					dots[i].setBackgroundResource(R.drawable.dot_selected);
				} else {
					dots[i].setBackgroundResource(R.drawable.dot_normal);
				}
			}

		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView arg0, int arg1) {
		if (arg1 == 0) {//当停止滚动时
			// The next page loads only when the last visible position equals the adapter count
			// plus the header views. onScroll counts the header views in that position as well.
			int indexnums = adapter.getCount()+listView.getHeaderViewsCount();
			// Example: 3 headers and 20 items give 23. With first visible position 15 and 8
			// visible rows, lastVisibleIndex is 23, so page 2 is requested. With SMS disabled
			// there is one header, which lowers the target.
			if (lastVisibleIndex == indexnums && !loadingPage && CommonUtils.isNetworkAvailable(getActivity())) {
				// Raised before sending; a failed book request lowers it again in failQuery.
				pageNo++;
				requestBooks();
			}
		}
	}

	@Override
	public void onScroll(PLA_AbsListView arg0, int arg1, int arg2, int arg3) {
		// First visible position plus visible count, one past the last visible position, with
		// headers counted.
		lastVisibleIndex = arg1 + arg2;
	}

}
