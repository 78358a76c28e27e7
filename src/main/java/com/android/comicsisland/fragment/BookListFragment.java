/*
 * Shows a banner carousel as the list header above a two-column list of book-list entries, loaded
 * from two server requests. Both requests go through the inherited query methods, and their
 * replies all arrive in finishQuery, which uses requestType to tell banners from specials. A
 * successful banner reply always goes on to request specials, so one load runs banners then
 * specials in turn. initViews must run before any load, because the loaders and callbacks use the
 * views it creates. Failures switch to an error view only while the list is still empty.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.comicsisland.activity.BooklistDetailActivity;
import com.android.comicsisland.adapter.BannerAdapter;
import com.android.comicsisland.adapter.BooklistAdapter;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.TabBooklistBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.waterfall.MultiColumnListView;
import com.android.comicsisland.waterfall.PLA_AbsListView;
import com.android.comicsisland.widget.MultiStateView;
import com.android.comicsisland.widget.PullToRefreshView;
import com.comics.hotoon.oversea.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadelia.bannerviewlib.BannerViewPager;
import com.quadelia.bannerviewlib.CircleIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 书单页面：顶部Banner + 专题列表
 */
public class BookListFragment extends BaseQueryFragment implements OnClickListener, PLA_AbsListView.OnScrollListener,
		PullToRefreshView.OnHeaderRefreshListener, BannerViewPager.OnBannerClickListener {

	/**
	 * Tags for requestType, so the shared finishQuery callback can tell which reply arrived.
	 */
	private final int TYPE_REQUEST_BANNERS = 1;
	private final int TYPE_REQUEST_SPECIALS = 2;

	private View bannerView;
	BannerViewPager bannerViewPager;
	CircleIndicator circleIndicator;
	BannerAdapter bannerAdapter;

	private MultiStateView stateView;
	private MultiColumnListView listView;
	private BooklistAdapter booklistAdapter;

	/**
	 * Holds the tag of the request last sent; because reqParam and this field are shared, only one
	 * request should run at a time.
	 */
	private int requestType;
	private List<TabBooklistBean> items = new ArrayList<>();

	private DisplayImageOptions imageOptions;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registIntoPageTagAction(34538);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabtopic_booklist, container, false);
	}

	/**
	 * 初始化各控件
	 */
	private void initViews() {

		// Uses a disk cache but no memory cache, power-of-two downsampling and RGB_565, which
		// stores 2 bytes per pixel instead of 4.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.whites) // 加载图片时的图片
				.showImageForEmptyUri(R.color.whites) // 没有图片资源时的图片
				.showImageOnFail(R.color.whites) // 加载失败时的图片
				.cacheInMemory(false).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Inflated with no parent because it is added below as a list header, not into the layout
		// tree.
		bannerView = getActivity().getLayoutInflater().inflate(R.layout.layout_banner_10dpbottom, null);
		bannerViewPager = (BannerViewPager) bannerView.findViewById(R.id.bannerViewPager);
		circleIndicator = (CircleIndicator) bannerView.findViewById(R.id.bannerIndicator);
		bannerViewPager.setTAG(BookListFragment.class.getSimpleName());

		stateView = (MultiStateView) getView().findViewById(R.id.tabBookList_stateview);
		listView = (MultiColumnListView) getView().findViewById(R.id.tabBookList_gridView);
		listView.addHeaderView(bannerView);
		listView.setOnScrollListener(this);

		// Column width is half of what is left after 36dp of spacing; if 36dp comes to 108px on a
		// 1080px screen, each column is (1080-108)/2 = 486px.
		booklistAdapter = new BooklistAdapter(getActivity(), (screenWidth - DensityUtils.dipToPx(getActivity(), 36.0F)) / 2,
				imageLoader, imageOptions);
		listView.setAdapter(booklistAdapter);
		booklistAdapter.notifyDataSetChanged();
	}

	@Override
	public void firstResumeVisible() {
		// Views are built here rather than in onCreateView, so they exist before the first banner
		// request is sent.
		initViews();
		loadBanners();
	}

	@Override
	public void resumeVisible() {
		// Runs on every return to view; loadData only requests the parts that are still empty.
		loadData();
		if (bannerViewPager != null) {
			bannerViewPager.startAutoScroll();
		}
	}

	@Override
	public void pauseVisible() {
		if (bannerViewPager != null) {
			bannerViewPager.stopAutoScroll();
		}
	}

	@Override
	public void onBannerClick(View view, int position) {
		// Checks for a banner at this position before opening its target.
		if (bannerAdapter != null && bannerAdapter.getBanner(position) != null) {
			BookShopBannerBean bean = bannerAdapter.getBanner(position);
			toTargetActivity(getActivity(),bean,"58");
		}
	}

	/**
	 * 加载Banner
	 */
	private void loadBanners() {
		// When a load is already showing or the network is down, it falls back to showErrorView,
		// which does nothing unless the list is empty.
		if (!stateView.isLoadingView() && CommonUtils.isNetworkAvailable(getActivity())) {
			stateView.setViewState(MultiStateView.ViewState.LOADING);
			requestType = TYPE_REQUEST_BANNERS;
			// reqParam is shared, so it is cleared before this request's parameters are set.
			reqParam.clear();
			reqParam.put("adgroupid", "58");
			reqParam.put("platformtype", String.valueOf(platformType()));
			reqParam.put("maxtargetmethod", "99");
			exeGetQuery(ApiConstants.BASE_URL + ApiConstants.BANNER_LIST_PATH, false, -1);
		} else {
			showErrorView();
		}
	}

	/**
	 * 加载专题
	 */
	private void loadSpecials() {
		// Does nothing when offline; the error view is left to the banner path.
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			requestType = TYPE_REQUEST_SPECIALS;
			reqParam.clear();
			reqParam.put("retype", "3");
			exeGetQuery(ApiConstants.BASE_URL + ApiConstants.SPECIAL_LIST_PATH, false, -1);
		}
	}

	@Override
	protected void failQuery(Throwable t, String content, int errno, String strMsg) {
		super.failQuery(t, content, errno, strMsg);
		// Only errno -1 switches to the error view; other failures keep the current state.
		if (errno == -1) {
			showErrorView();
		}
	}

	@Override
	protected void finishQuery(String obj, int errno) {
		super.finishQuery(obj, errno);
		try {
			String code = CommonUtils.getJsonValue(obj, "code");
			// Any empty reply or code other than "200" ends this load.
			if (TextUtils.isEmpty(obj) || !"200".equals(code)) {
				showErrorView();
				return;
			}
			stateView.setViewState(MultiStateView.ViewState.CONTENT);
			if (requestType == TYPE_REQUEST_BANNERS) {
				String info = CommonUtils.getJsonValue(obj, "info");
				ArrayList<BookShopBannerBean> beanList = new ArrayList<>();
				// The length check skips two-character values such as "[]" or "{}", which hold no
				// entries.
				if (!TextUtils.isEmpty(info) && info.length() > 2) {
					Type type = new TypeToken<ArrayList<BookShopBannerBean>>() {
					}.getType();
					beanList = (ArrayList<BookShopBannerBean>) new Gson().fromJson(info, type);
					setBanners(beanList);
				} else {
					// With no banners, the header is removed so the list starts at its first
					// entry.
					bannerViewPager.setVisibility(View.GONE);
					bannerView.setVisibility(View.GONE);
					listView.removeHeaderView(bannerView);
				}
				// Specials are requested whether or not banners were found.
				loadSpecials();
			} else if (requestType == TYPE_REQUEST_SPECIALS) {
				String info = CommonUtils.getJsonValue(obj, "info");
				if (!TextUtils.isEmpty(info) && info.length() > 2) {
					String specials = CommonUtils.getJsonValue(info, "specials");
					if (!TextUtils.isEmpty(specials) && specials.length() > 2) {
						Type type1 = new TypeToken<ArrayList<TabBooklistBean>>() {
						}.getType();
						ArrayList<TabBooklistBean> books = (ArrayList<TabBooklistBean>) new Gson().fromJson(specials,
								type1);
						// An empty or missing specials list leaves the items already shown
						// untouched.
						if (books != null && !books.isEmpty()) {
							if (booklistAdapter != null) {
								// The adapter is cleared first, so a reload replaces entries
								// instead of adding duplicates.
								booklistAdapter.clear();
								booklistAdapter.appendItems(books);
								booklistAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showErrorView();
		}
	}

	private void setBanners(List<BookShopBannerBean> banners) {
		// Returns early when the fragment is no longer attached to an activity.
		if (getActivity() == null) {
			return;
		}
		if (banners != null && banners.size() > 0) {
			bannerView.setVisibility(View.VISIBLE);
			bannerView.findViewById(R.id.bannerRatioLayout).setVisibility(View.VISIBLE);
			// Each call builds a new adapter and attaches the indicator to the pager again.
			bannerAdapter = new BannerAdapter(imageOptions, banners);
			bannerViewPager.setAdapter(bannerAdapter);
			circleIndicator.setViewPager(bannerViewPager);
			bannerViewPager.setOnBannerClickListener(this);
		} else {
			bannerView.setVisibility(View.GONE);
		}
		listView.setFocusable(false);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkConnected:
			NetworkSettingsUtils.openNetworkSettings(getActivity());
			break;
		// The retry button starts the full chain again, beginning with banners.
		case com.peltario.radiusimage.R.id.repeat:
			loadBanners();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public void loadData() {
		// A missing or empty banner adapter restarts from banners, which then loads specials;
		// otherwise only an empty list is requested again.
		if (bannerAdapter == null || bannerAdapter.getBannerCount() == 0) {
			loadBanners();
		} else if (booklistAdapter != null && booklistAdapter.getCount() == 0) {
			loadSpecials();
		}
	}

	OnClickListener retryListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			loadData();
		}
	};

	OnClickListener networkSettingsListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NetworkSettingsUtils.openNetworkSettings(getActivity());
		}
	};

	/**
	 * The check keeps loaded content on screen when a later request fails.
	 */
	public void showErrorView() {
		if (booklistAdapter != null && booklistAdapter.getCount() == 0) {
			stateView.setViewState(MultiStateView.ViewState.ERROR);
			// The retry and settings buttons are looked up inside the error layout and rebound
			// each time it is shown.
			stateView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(retryListener);
			stateView.findViewById(R.id.checkConnected).setOnClickListener(networkSettingsListener);
		}
	}

	class BooklistItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Builds the detail screen's extras from the tapped entry; "tittle" is the key the
			// extra is stored under.
			TabBooklistBean book = (TabBooklistBean) booklistAdapter.getItem(position);
			Intent intent = new Intent(getActivity(), BooklistDetailActivity.class);
			intent.putExtra("type", "2");
			intent.putExtra("keyword", book.specialid);
			intent.putExtra("tittle", book.name);
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		if (bannerViewPager != null) {
			// Drops the pager's reference back to this fragment before it is destroyed.
			bannerViewPager.setOnBannerClickListener(null);
		}
		super.onDestroy();
	}
}
