/*
 * Builds a home screen with a banner header above a two-column list of updated comics, loading the
 * list one page at a time. After the view is created, the banner list is fetched with a GET
 * request; its response is parsed and then chains a POST request for the first page of books.
 * Responses from both requests arrive through finishQuery and failQuery. The shared requestType
 * field tells parseResponse which request answered. When there are several banners, a background
 * thread posts page indices to a main-thread Handler to rotate the pager, and onDestroyView stops
 * that thread. When the device is offline or the banner request fails, a no-connection view with
 * settings and retry buttons is placed over the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.CircleDetailActivity;
import com.android.comicsisland.activity.GameDetailsActivity;
import com.android.comicsisland.activity.ResultSearchActivity;
import com.android.comicsisland.activity.TopicDetailActivity;
import com.android.comicsisland.activity.WallpaperDetailActivity;
import com.android.comicsisland.activity.WebViewActivity;
import com.android.comicsisland.adapter.LoginUtils;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.UpdateBookBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.waterfall.MultiColumnListView;
import com.android.comicsisland.waterfall.PLA_AbsListView;
import com.android.comicsisland.waterfall.PLA_AdapterView;
import com.android.comicsisland.widget.MyViewPager;
import com.comics.hotoon.oversea.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment3 extends BaseFragment implements View.OnClickListener, PLA_AbsListView.OnScrollListener {
	private MultiColumnListView listView;
	private LoginUtils bookAdapter;// 显示更新漫画的adapter
	private TextView titleView;// 显示banner标题的textview
	private List<View> bannerViews = null;
	private MyViewPager bannerPager;
	private LinearLayout pointLayout;
	private ImageView[] dots;
	private ImageView topImage;//只有一个banner时显示的顶部图片
	private View headerView;
	private AutoScrollThread scrollThread;
	List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();
	/**
	 * Written on the main thread and read by the auto-scroll thread's loop, so it is volatile to
	 * make the stop request visible to that thread.
	 */
	private volatile boolean stopped = false;
	/**
	 * Raw ViewPager position, not a banner index. It grows without bound, both on the auto-scroll
	 * thread and in onPageSelected, and is reduced modulo the banner count wherever a banner is
	 * picked.
	 */
	private int currentPage = 0;//当前显示的页数
	private ViewGroup rootLayout;// 放置noConnectView的parentView
	/**
	 * Counts the list header too, so it is compared against the adapter count plus one.
	 */
	private int lastVisibleItem = 0;//当前显示的最后一个item
	/**
	 * Starts at 1 for each new view, is raised before each further page request, and is lowered
	 * again if that request fails.
	 */
	private int pageNo = 1;//请求漫画更新信息时的页数
	/**
	 * True while a book page request is in flight, so that scroll events cannot send a second page
	 * request at the same time.
	 */
	private boolean loadingPage = false;
	/**
	 * Set just before each request is sent and read when a response arrives, so the most recently
	 * sent request decides how the next response is parsed.
	 */
	private int requestType;// 解析信息的时候用于区分，是获取banner的信息还是更新的漫画书的信息，获取bannerInfo:2，获取updatebook:1
	private DisplayImageOptions bannerOptions;// banner的加载参数
	private DisplayImageOptions listImageOptions;
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (bannerPager != null)
				bannerPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows a shadow placeholder while loading and on failure, and caches to disk. RGB_565
		// uses two bytes per pixel instead of four.
		bannerOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.shdow).showImageOnFail(R.drawable.shdow).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		// List covers are cached on disk only and not in memory. The same placeholder covers
		// loading, an empty URI and failure.
		listImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(com.peltario.comic.bubble.R.drawable.loading_bookrack).showImageForEmptyUri(com.peltario.comic.bubble.R.drawable.loading_bookrack).showImageOnFail(com.peltario.comic.bubble.R.drawable.loading_bookrack).cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_recommend, container, false);
}

	@Override
	public void onDestroyView() {
		// stopped is set before the interrupt, so that when the sleeping thread wakes and catches
		// InterruptedException, its loop sees the flag and ends.
		stopped = true;
		if (scrollThread != null) {
			scrollThread.interrupt();
			scrollThread = null;
		}
		// Drops page messages that are already queued, so that none reaches the pager after its
		// view is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Paging and pager state are reset each time the view is created again.
		pageNo = 1;
		currentPage = 0;
		initViews();
		requestBanners();
	}
	
	private void initViews(){
		rootLayout = (ViewGroup) getView().findViewById(R.id.rootView);//初始化顶层容器
		// Inflated without a parent. Its real height is set later in setupBanners, once the
		// banners are known.
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.bookshop_viewpager, null);//初始化header，顶部轮播图相关
		headerView.setFocusable(false);
		listView = (MultiColumnListView) getView().findViewById(R.id.staggeredGridView1);
		// The header takes list position 0, which is why clicks subtract one and the end-of-list
		// check adds one.
		listView.addHeaderView(headerView);//将headerView添加到list中
		listView.setOnScrollListener(this);//listview的滑动监听
		listView.setOnItemClickListener(new BookItemClickListener());//item的点击事件
		titleView = (TextView) headerView.findViewById(R.id.sub);//顶部轮播图的描述信息
		// Two columns share the screen width minus 30dp. For example, on a 1080 px wide screen
		// where 30dp is 90 px, each column gets (1080 - 90) / 2 = 495 px.
		int width = (screenWidth - DensityUtils.dip2px(getActivity(), 30.0F)) / 2;//listview adapter中每个item的宽度设置
		bookAdapter = new LoginUtils(getActivity(), width, imageLoader, listImageOptions);//item的宽度传递给adapter
		listView.setAdapter(bookAdapter);//设置adapter
		bookAdapter.notifyDataSetChanged();//adapter的子元素改变
	}
	
	/**
	 * 请求首页的Banner
	 */
	private void requestBanners() {
		// When offline, no request is sent; the no-connection view is shown instead.
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			requestType = 2;
			// reqParam is shared with other requests, so it is cleared before the banner
			// parameters are added.
			reqParam.clear();
			reqParam.put("adgroupid", "20");
			reqParam.put("platformtype", String.valueOf(platformType()));
			reqParam.put("maxtargetmethod", "99");
			exeGetQuery(ApiConstants.BASE_URL + ApiConstants.BANNER_PATH, true, -1);
		} else {
			ensureNoConnectView();
			if (rootLayout != null && noConnectView != null) {
				// Removing the view first avoids adding it twice, since addView rejects a child
				// that already has a parent. Adding it again places it on top of the list.
				rootLayout.removeView(noConnectView);// 移除原有的
				rootLayout.addView(noConnectView);// 添加到最上面
			}
		}
	}
	private void requestUpdateBooks() {
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			requestType = 1;
			// The page request sends its parameters as a JSON body: the current pageNo, ten items
			// per page and type "2".
			JSONObject obj = new JSONObject();
			try {
				obj.put("pageno", pageNo);
				obj.put("pagesize", "10");
				obj.put("type", "2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			reqParam.clear();
			// Set before the request is sent, so a scroll during the request cannot start another
			// one.
			loadingPage = true;
			exePostQuery(ApiConstants.BASE_URL + ApiConstants.UPDATE_BOOKS_PATH, obj, false, -1);
		}
	}
	private void showUpdateBooks(List<UpdateBookBean> updateBooks) {
		// Appends the new page to the items already loaded rather than replacing them.
		bookAdapter.addItems(updateBooks);
		bookAdapter.notifyDataSetChanged();
	}
	/**
	 * 确保存在一个noConnectView存在
	 */
	private void ensureNoConnectView() {
		// The view is created once, and its two button listeners are attached only then, so
		// repeated calls do not attach them again.
		if (noConnectView == null) {
			getnoConnectView();
			if (noConnectView != null) {
				noConnectView.findViewById(R.id.checkConnected).setOnClickListener(this);
				noConnectView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(this);
			}
		}
	}
	@Override
	protected void failQuery(Throwable t, String strMsg, int errorNo, String errorDesc) {
		super.failQuery(t, strMsg, errorNo, errorDesc);
		// A failed list page is requested again on the next scroll.
		if (requestType == 1) {
			loadingPage = false;
			// Rolls back the page number. For example, if page 3 fails, pageNo goes back to 2, so
			// the next scroll to the end raises it to 3 and asks for the same page again.
			if (pageNo > 1) pageNo--;
		}
		// A failed banner request shows the no-connection view, whose retry button starts again
		// from the banner request.
		if (requestType == 2) {
			ensureNoConnectView();
			if (rootLayout != null && noConnectView != null) {
				rootLayout.removeView(noConnectView);
				rootLayout.addView(noConnectView);
			}
		}
	}
	@Override
	protected void finishQuery(String result, int type) {
		super.finishQuery(result, type);
		// The in-flight flag is cleared before parsing, so an empty or failed page does not block
		// later scroll loads.
		if (requestType == 1) loadingPage = false;
		// Always parses with type 1, so empty results also show the "try again" toast.
		parseResponse(result, 1);
		if (rootLayout != null)
			rootLayout.removeView(noConnectView);

	}
	
	private void parseResponse(String result, int type) {
		/** 返回参数为空，提示错误 */
		if (result == null) {
			showMsg("Please try again later.", 0);
		} else {
			try {
				String code = CommonUtils.getJsonValue(result, "code");
				// Only a "code" of "200" counts as success; any other value just shows the toast.
				if (!"200".equals(code)) {
					showMsg("Please try again later.", 0);
				} else {
					if (requestType == 1) {
						String infoResult = CommonUtils.getJsonValue(result, "info");
						// An "info" value of two characters or fewer, such as an empty array or
						// object, is treated as no data.
						if (infoResult.length() > 2) {
							infoResult =CommonUtils.getJsonValue(infoResult, "comicsList");
							List<UpdateBookBean> updateBooks = new ArrayList<UpdateBookBean>();
							// The TypeToken keeps the generic list type, so Gson builds
							// UpdateBookBean elements and not plain maps.
							Type type1 = new TypeToken<ArrayList<UpdateBookBean>>() {}.getType();
							updateBooks = new Gson().fromJson(infoResult, type1);
							if (updateBooks == null || updateBooks.isEmpty()) {
									if (type == 1)
										showMsg("Please try again later.", 0);
							} else {
								showUpdateBooks(updateBooks);
							}
						} else {
							if (type == 1)
								showMsg("Please try again later.", 0);
						}

					} else if (requestType == 2) {
						String infoResult = CommonUtils.getJsonValue(result, "info");
						List<BookShopBannerBean> infoList = new ArrayList<BookShopBannerBean>();
						if (!TextUtils.isEmpty(infoResult) && infoResult.length() > 2) {
							Type infoType = new TypeToken<ArrayList<BookShopBannerBean>>() {
							}.getType();
							infoList = new Gson().fromJson(infoResult, infoType);
							if (infoList == null || infoList.isEmpty()) {
								if (type == 1)
									showMsg("Please try again later.", 0);
							}
							else {
								// A non-empty result replaces the earlier banners instead of
								// adding to them.
								banners.clear();
								banners.addAll(infoList);
								setupBanners();// 设置顶部的轮播图，分两种情况1：只有一个不设置轮播图；2：多个则设置轮播图
							}
						}
						// The book list is requested only after the banner response has been
						// handled, whether or not it held any banners.
						requestUpdateBooks();//不管banners是否为空都要获取更新的书籍列表
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void setupBanners() {
		// The header is 240/800 of the screen height plus 10dp for the title strip. For example, a
		// 1920 px tall screen gives 576 px plus 10dp.
		headerView.setLayoutParams(new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,( (screenHeight * 240) / 800) + DensityUtils.dip2px(getActivity(), 10.0F)));
		// This is reached only with a non-empty list. Two or more banners get a rotating pager
		// with dots; a single banner gets a static image.
		if (banners.size() > 1) {
			topImage = (ImageView) headerView.findViewById(R.id.topimage);
			bannerPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
			topImage.setVisibility(View.GONE);
			bannerPager.setVisibility(View.VISIBLE);
			bannerViews = new ArrayList<View>();
			// One dot per banner. Dots are 12x12 px, and the selected dot is enlarged to 20x20 px.
			dots = new ImageView[banners.size()];
			bannerPager.getLayoutParams().height = (screenHeight * 240) / 800;
			pointLayout = (LinearLayout) headerView.findViewById(R.id.layout_point);
			for (int i = 0; i < dots.length; i++) {
				dots[i] = new ImageView(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
				params.gravity = Gravity.CENTER;
				params.leftMargin = 8;
				dots[i].setLayoutParams(params);
				// The first banner starts selected, so its dot is enlarged and its title is shown.
				if (i == 0) {
					titleView.setText(banners.get(0).title);// 顶部轮播图的标题描述
					ViewGroup.LayoutParams params1 = dots[i].getLayoutParams();
					params1.width = 20;
					params1.height = 20;
					dots[i].setLayoutParams(params1);
					dots[i].setBackgroundResource(R.drawable.dot_selected);
				}
				else
					dots[i].setBackgroundResource(R.drawable.dot_normal);
				pointLayout.addView(dots[i]);
			}
			ImageView iv = null;
			for (int i = 0; i < banners.size(); i++) {
				iv = new ImageView(getActivity());
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				// Images load asynchronously into the reused page views.
				imageLoader.displayImage(banners.get(i).imageurl, iv, bannerOptions, null);
				bannerViews.add(iv);
			}
			bannerPager.setAdapter(new BannerPagerAdapter());
			bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {
				@Override
				public void onSingleTouch() {
					if (banners.size() > 0) {
						// The raw position is reduced modulo the banner count. For example, with 3
						// banners, page 7 opens banner 1.
						openBanner(banners.get(currentPage % bannerViews.size()));
					}
				}
			});
			bannerPager.setOnPageChangeListener(new BannerPageChangeListener());
			// The flag is reset because onDestroyView may have set it before, which would
			// otherwise end the new thread's loop at once.
			stopped = false;
			scrollThread = new AutoScrollThread();
			scrollThread.start();// 开始自动轮播
		} else {
			topImage = (ImageView) headerView.findViewById(R.id.topimage);
			bannerPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
			topImage.setVisibility(View.VISIBLE);
			bannerPager.setVisibility(View.GONE);
			topImage.getLayoutParams().height = (screenHeight * 240) / 800;
			titleView.setText(banners.get(0).title);// 顶部轮播图的标题描述
			// With no title, the whole title and dot strip is hidden.
			if(TextUtils.isEmpty(banners.get(0).title)){
				headerView.findViewById(R.id.layout_pointInfo).setVisibility(View.GONE);
			}
			imageLoader.displayImage(banners.get(0).imageurl, topImage, bannerOptions, null);
			topImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (banners.size() > 0) {
						openBanner(banners.get(0));
					}
				}
			});
		}
		listView.setFocusable(false);
	}
	
	private void setupSingleBanner() {
		headerView.setLayoutParams(new PLA_AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,( (screenHeight * 240) / 800) + DensityUtils.dip2px(getActivity(), 10.0F)));
			topImage = (ImageView) headerView.findViewById(R.id.viewpager);
			topImage.getLayoutParams().height = (screenHeight * 240) / 800;
			titleView.setText(banners.get(0).title);// 顶部轮播图的标题描述
			if(TextUtils.isEmpty(banners.get(0).title)){
				headerView.findViewById(R.id.layout_pointInfo).setVisibility(View.GONE);
			}
			imageLoader.displayImage(banners.get(0).imageurl, topImage, bannerOptions, null);
			topImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (banners.size() > 0) {
						openBanner(banners.get(0));
					}
				}
			});
		
		listView.setFocusable(false);
	}
	/**
	 * 打开Banner
	 * 
	 * @param banner
	 */
	private void openBanner(BookShopBannerBean banner) {
		if (banner != null) {
			// targetmethod is a numeric string that selects the action: 1 opens a URL, 2 searches
			// by subject, 3 searches by keyword, 4 opens a comic, 5 opens a web page, 8 opens a
			// circle or wallpaper, 9 opens a topic and 10 opens a game.
			switch (Integer.parseInt(banner.targetmethod)) {
			// 通过打开外部浏览器打开
			case 1:
				try {
					String url = banner.targetargument;
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					// Any exception while starting the browser intent shows the URL error toast
					// instead.
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getActivity(), getString(R.string.url_error), Toast.LENGTH_LONG).show();
				}
				break;
			// 按专题搜索
			case 2:
				Intent intent = new Intent(getActivity(), ResultSearchActivity.class);
				intent.putExtra("type", "1");
				intent.putExtra("tittle", banner.title);
				intent.putExtra("keyword", banner.targetargument);
				// Subject search uses type "1" with a "selector" extra, while keyword search below
				// uses type "2" without one.
				intent.putExtra("selector", "subject");
				startActivity(intent);
				break;
			// 通过关键字调用客户端
			case 3:
				Intent intent1 = new Intent(getActivity(), ResultSearchActivity.class);
				intent1.putExtra("type", "2");
				intent1.putExtra("keyword", banner.targetargument);
				intent1.putExtra("tittle", banner.title);
				startActivity(intent1);
				break;
			// 打开漫画详情
			case 4:
				Intent intent2 = new Intent(getActivity(), BookDetailActivity.class);
				intent2.putExtra("bigBookId", banner.targetargument);
				startActivity(intent2);
				break;
			// 在内置网页中打开活动页
			case 5:
				String url2 = banner.targetargument;
				// Only URLs starting with this prefix open the in-app web view; any other case 5
				// URL does nothing.
				if(url2.startsWith("http://www.comic-portal.example/znq")){
					int position = "http://www.comic-portal.example/znq".indexOf("?");
					// The locally stored "rotateArgs" string is appended to the URL as a query,
					// and the raw argument is also passed as "url".
					String userUrl = getLocalString("rotateArgs", null);
					if(position !=-1){
						userUrl = url2+"&"+userUrl;
					}else{
						userUrl = url2+"?"+userUrl;
					}
					Intent intent5 = new Intent(getActivity(),WebViewActivity.class);
					intent5.putExtra("contenturl", userUrl);
					intent5.putExtra("url", banner.targetargument);
					startActivity(intent5);
				}
				break;
			// 去话题圈
			case 8:
				// The argument has the form "id|kind", and the pipe is escaped because split takes
				// a regex. For example, "123|3" opens wallpaper 123 with from 0, kind 4 uses from
				// 1, and kind 1 or 2 opens the circle detail.
				String args[] = banner.targetargument.split("\\|");
				if (args[1] != null && args[0] != null) {
					// 去漫友圈详情
					if (args[1].equals("1") || args[1].equals("2")) {
						startActivity(new Intent(getActivity(), CircleDetailActivity.class).putExtra("id", args[0]));
					}
					// 去美图详情
					else if (args[1].equals("3")) {
						Intent intentPic = new Intent(getActivity(), WallpaperDetailActivity.class);
						intentPic.putExtra("id", args[0]);
						intentPic.putExtra("from", 0);
						startActivity(intentPic);
					}
					// 去精选详情
					else if (args[1].equals("4")) {
						Intent intentPic = new Intent(getActivity(), WallpaperDetailActivity.class);
						intentPic.putExtra("id", args[0]);
						intentPic.putExtra("from", 1);
						startActivity(intentPic);
					}
				}
				break;
			// 跳转到话题详情
			case 9:
				Intent intent4 = new Intent(getActivity(), TopicDetailActivity.class);
				intent4.putExtra("keyword", banner.targetargument);
				intent4.putExtra("tittle", banner.title);
				startActivity(intent4);
				break;
			case 10://跳转到游戏详情
				Intent intentGame = new Intent(getActivity(),GameDetailsActivity.class);
				intentGame.putExtra("appId", banner.targetargument);
				startActivity(intentGame);
				break;
			// Any other targetmethod value is ignored.
			default:
				break;
			}
		}

	}
	/**
	 * banner滑动时的相关状态的处理
	 */
	class BannerPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// The raw pager position is stored, so that auto-scroll continues from the page the
			// user swiped to.
			currentPage = arg0;
			int currentDot = currentPage % bannerViews.size();
			titleView.setText(banners.get(currentDot).title);
			for (int i = 0; i < bannerViews.size(); i++) {
				// Every dot is reset to 12x12 before the selected one is enlarged, so that the
				// previously selected dot shrinks back.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
				params.leftMargin = 8;
				params.gravity = Gravity.CENTER;
				dots[i].setLayoutParams(params);
				if (i == currentDot) {
					ViewGroup.LayoutParams params1 = dots[i].getLayoutParams();
					params1.width = 20;
					params1.height = 20;
					dots[i].setLayoutParams(params1);
					dots[i].setBackgroundResource(R.drawable.dot_selected);
				} else
					dots[i].setBackgroundResource(R.drawable.dot_normal);
			}
		}
	}
	/**
	 * banner的adapter
	 * 
	 * 
	 */
	class BannerPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// A very large count makes the pager seem endless in the forward direction. Each
			// position maps to a banner by modulo.
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}
		@Override
		public void finishUpdate(View arg0) {
		}
		@Override
		public Object instantiateItem(View arg0, int position) {
			// For example, with 4 banners, position 9 reuses view 1.
			int page = position % bannerViews.size();
			// When that view is already attached, addView throws because it already has a parent;
			// the empty catch ignores this and leaves the view in place.
			try {
				((ViewPager) arg0).addView(bannerViews.get(page));
			} catch (Exception e) {
			}
			return bannerViews.get(page);
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
	}
	/**
	 * banner自动轮播的线程
	 */
	private class AutoScrollThread extends Thread {
		@Override
		public void run() {
			// Every 5 seconds the next raw position is sent to the handler, which moves the pager
			// on the main thread.
			while (!stopped) {
				try {
					Thread.sleep(5000);
					currentPage = currentPage + 1;
					handler.sendEmptyMessage(currentPage);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * listview的item点击事件
	 * 
	 */
	class BookItemClickListener implements PLA_AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position,long id) {
			try {
				// Subtracting one skips the header row. Any failure, such as a position outside
				// the items, is printed and ignored.
				UpdateBookBean updateBook = (UpdateBookBean) bookAdapter.getItem(position - 1);// 因为有一个header，所以响应该item的时适当的 -1
				Intent intent = new Intent(getActivity(), BookDetailActivity.class);
				intent.putExtra("bigBookId", updateBook.bigbook_id);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// 滑动停止时，若已到列表末尾则加载下一页
		if (scrollState == SCROLL_STATE_IDLE){
			// The header counts as a row. For example, with 20 books, the end is reached when the
			// first visible row plus the visible count equals 21.
			int itemsLastIndex = bookAdapter.getCount() + 1;
			// A page is requested only when the list is idle at its end, no request is already
			// running and the device is online.
			if (lastVisibleItem == itemsLastIndex && !loadingPage && CommonUtils.isNetworkAvailable(getActivity())) {
				pageNo += 1;
				requestUpdateBooks();
			}
		}
		
	}
	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		// This is the index just past the last visible row, including the header.
		lastVisibleItem = firstVisibleItem + visibleItemCount;//保存下当前及list中最后的一个元素
	}
	@Override
	public void onClick(View v) {
		// These are the two buttons on the no-connection view. Retry restarts from the banner
		// request, which then chains the book list.
		switch (v.getId()) {
		case R.id.checkConnected:
			NetworkSettingsUtils.openSettings(getActivity());
			break;
		case com.peltario.radiusimage.R.id.repeat:
			requestBanners();
			break;
		}
	}
	
}
