/*
 * Shows a list of topics, each with a name and a wide cover image, loaded by one GET request and
 * refreshable by pulling down. onActivityCreated builds the views and calls loadTopics.
 * finishQuery reads info.specials as TopBean JSON and appends the rows, or replaces them after a
 * pull refresh. With no network or a failed request, a no-connection view is added to the root
 * layout, and its retry button calls loadTopics again. Tapping a row opens TopicDetailActivity for
 * that topic.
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
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.TopicDetailActivity;
import com.android.comicsisland.bean.TopBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.PullToRefreshView;
import com.android.comicsisland.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.android.comicsisland.widget.RoundedImageView;
import com.comics.hotoon.oversea.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: TopicListFragment
 * @Description: 专题列表
 * 
 */
public class TopicListFragment extends BaseFragment implements OnClickListener, OnScrollListener, OnHeaderRefreshListener {

	private ListView listView = null;
	private TopicAdapter adapter = null;
	private PullToRefreshView refreshView = null;
	private DisplayImageOptions imageOptions;

	// 1: 普通加载, 2: 下拉刷新
	private int refreshMode = 1;
	private ViewGroup rootView = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// White is shown while loading, for empty URIs and on failure; images are cached on disk
		// but not in memory.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.color.whites)
				.showImageForEmptyUri(R.color.whites).showImageOnFail(R.color.whites).cacheInMemory(false).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tabtopic, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		loadTopics();
	}

	private void initViews() {
		rootView = (ViewGroup) getView().findViewById(R.id.rootView);
		listView = (ListView) getView().findViewById(R.id.mlistview);
		listView.setOnItemClickListener(new TopicItemClickListener());
		listView.setDividerHeight(0);
		listView.setOnScrollListener(this);
		adapter = new TopicAdapter();
		listView.setAdapter(adapter);
		refreshView = (PullToRefreshView) getView().findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.finish = true;
		refreshView.setUpdateVisible(false);
	}

	/**
	 * All requests use code -1 with retype=2; without a network the no-connection view is shown
	 * instead.
	 */
	private void loadTopics() {
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			reqParam.clear();
			reqParam.put("retype", "2");
			exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.RECOMMEND_SPECIAL_PATH, false, -1);
		} else {
			ensureNoConnectView();
			if (rootView != null && noConnectView != null) {
				// Removing before adding attaches the view once and puts it last in rootView,
				// because addView throws IllegalStateException for a child that already has a
				// parent.
				rootView.removeView(noConnectView);
				rootView.addView(noConnectView);
			}
		}
	}

	/**
	 * Creates the no-connection view through the base class only once and routes its settings and
	 * retry buttons to onClick.
	 */
	private void ensureNoConnectView() {
		if (noConnectView == null) {
			getnoConnectView();
			if (noConnectView != null) {
				noConnectView.findViewById(R.id.checkConnected).setOnClickListener(this);
				noConnectView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(this);
			}
		}
	}

	@Override
	protected void failQuery(Throwable t, String strMsg, int errorNo, String strupMsg) {
		super.failQuery(t, strMsg, errorNo, strupMsg);
		// Only the topic request (code -1) shows the no-connection view.
		if (errorNo == -1) {
			ensureNoConnectView();
			if (rootView != null && noConnectView != null) {
				rootView.removeView(noConnectView);
				rootView.addView(noConnectView);
			}
		}
	}

	@Override
	protected void finishQuery(String strJson, int requestCode) {
		super.finishQuery(strJson, requestCode);
		if (rootView != null) {
			// Any response, even one with an error code, removes the no-connection view.
			rootView.removeView(noConnectView);
		}
		if (strJson == null) {
			showMsg("Please try again later.", 0);
			// Every exit below that can end a pull refresh calls onHeaderRefreshComplete when
			// refreshMode is 2, so the header is dismissed whether or not data arrived.
			if (refreshMode == 2) {
				refreshView.onHeaderRefreshComplete();
			}
		} else {
			try {
				String code = CommonUtils.getJsonValue(strJson, "code");
				if ("200".equals(code)) {
					String recordJson = CommonUtils.getJsonValue(strJson, "info");
					// The length tests skip null, empty, "{}" and "[]" payloads.
					if (!TextUtils.isEmpty(recordJson) && recordJson.length() > 2) {
						recordJson = CommonUtils.getJsonValue(recordJson, "specials");
						if (!TextUtils.isEmpty(recordJson) && recordJson.length() > 2) {
							Type listType = new TypeToken<ArrayList<TopBean>>() {
							}.getType();
							Gson gson = new Gson();
							ArrayList<TopBean> topList = gson.fromJson(recordJson, listType);
							// An empty list leaves the current rows in place even during a
							// refresh.
							if (topList == null || topList.isEmpty() || adapter == null) {
								if (refreshMode == 2) {
									// 没数据,则对状态进行设置
									refreshView.onHeaderRefreshComplete();
								}
								return;
							}
							// Rows are cleared only after a non-empty list has been parsed, so a
							// refresh that fails keeps the old rows.
							if (refreshMode == 2) {
								adapter.clearItems();
								refreshView.onHeaderRefreshComplete();
							}
							adapter.addItems(topList);
							adapter.notifyDataSetChanged();

						} else {
							this.refreshView.finish = true;
							if (refreshMode == 2) {
								refreshView.onHeaderRefreshComplete();
							}
						}
					} else if (refreshMode == 2) {
						refreshView.onHeaderRefreshComplete();
					}
				} else if (refreshMode == 2) {
					refreshView.onHeaderRefreshComplete();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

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
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		this.refreshMode = 2;
		this.refreshView.finish = true;
		loadTopics();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.checkConnected:
			NetworkSettingsUtils.openNetworkSettings(getActivity());
			break;
		// The retry button repeats the request, which removes the no-connection view or shows it
		// again.
		case com.peltario.radiusimage.R.id.repeat:
			loadTopics();
			break;
		}
	}

	// 列表内点击事件
	class TopicItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes straight into the adapter's list. The detail screen gets type
			// "2", the topic's specialid as keyword and its name as tittle.
			TopBean topBean = (TopBean) adapter.getItem(position);
			Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
			intent.putExtra("type", "2");
			intent.putExtra("keyword", topBean.specialid);
			intent.putExtra("tittle", topBean.name);
			startActivity(intent);
		}
	}

	class TopicAdapter extends BaseAdapter {
		private List<TopBean> items = new ArrayList<TopBean>();

		/**
		 * Does not notify; finishQuery calls notifyDataSetChanged after adding the new rows.
		 */
		public void clearItems() {
			items.clear();
		}

		public void addItems(List<TopBean> data) {
			items.addAll(data);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicViewHolder holder;
			final TopBean topBean = items.get(position);
			if (convertView == null) {
				holder = new TopicViewHolder();
				convertView = View.inflate(getActivity(), R.layout.listview_huodong_item, null);
				holder.avatar = (RoundedImageView) convertView.findViewById(R.id.imageview);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (TopicViewHolder) convertView.getTag();
			}
			holder.nameText.setText(topBean.name);

			// 图片宽度为屏幕宽度减去边距, 高度按 2.5:1 计算
			int width = screenWidth - DensityUtils.dip2px(getActivity(), 30.0F);
			LayoutParams lp = holder.avatar.getLayoutParams();
			lp.width = width;
			lp.height = (int) (width / 2.5);
			holder.avatar.setLayoutParams(lp);
			imageLoader.displayImage(topBean.coverurl, holder.avatar, imageOptions, null);
			return convertView;
		}

		class TopicViewHolder {
			public RoundedImageView avatar;
			public TextView nameText;// 活动题目
		}
	}
}
