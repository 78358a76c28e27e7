/*
 * Searches posts by the WeiboSearchActivity keyword and lists them twenty per page, loading the
 * next page when the list stops with its last row on screen. Each request is sent with type "6"
 * and tagged 31. finishQuery hands matching replies to handleResponse, which reads the list inside
 * info and replaces or appends adapter rows according to loadType. page, loadType and noMoreData
 * carry the paging state between scroll events and replies, and the DatabaseOperator opened on
 * creation is handed to the adapter.
 */
package com.android.comicsisland.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.comicsisland.activity.WeiboSearchActivity;
import com.android.comicsisland.adapter.BlogListAdapter4;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchWeiboFragment extends BaseFragment implements OnScrollListener {

	private ListView listView;
	private RelativeLayout emptyView;
	private BlogListAdapter4 adapter;
	private String keyword;
	private DatabaseOperator weiboHelper;

	private int page = 1;
	private int lastVisibleIndex = 0;
	/**
	 * Normal replaces the adapter's rows with a reply; SlideUpLoadingMore appends to them.
	 */
	private WeiboLoadType loadType;
	private boolean noMoreData = false; // 标记没有更多数据

	private enum WeiboLoadType {
		SlideUpLoadingMore, Normal
	}

	private DisplayImageOptions imageOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_weibo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		keyword = ((WeiboSearchActivity) getActivity()).keyword;

		loadType = WeiboLoadType.Normal;

		weiboHelper = DatabaseOperator.getInstance(this.getActivity());
		weiboHelper.open();

		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		listView = (ListView) getView().findViewById(R.id.lv_weibo);
		emptyView = (RelativeLayout) getView().findViewById(R.id.rl_no_content);
		adapter = new BlogListAdapter4(getActivity(), imageLoader, imageOptions, screenWidth, weiboHelper);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		requestWeibo();
	}

	private void requestWeibo() {
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			reqParam.clear();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("type", "6");
				jsonObj.put("pageno", page);
				// Must match the 20 compared in handleResponse to decide whether another page may
				// exist.
				jsonObj.put("pagesize", "20");
				jsonObj.put("searchcontent", keyword);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogUtils2.log("SearchWeiboResultFragment搜微博参数", jsonObj.toString());

			// Tag 31 makes finishQuery ignore replies to any other query of the base class.
			exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, jsonObj.toString(), true, 31);
		}
	}

	@Override
	protected void finishQuery(String rspData, int rspTpCd) {
		super.finishQuery(rspData, rspTpCd);
		if (rspTpCd == 31) {
			handleResponse(rspData);
		}
	}

	private void handleResponse(String s) {

		if (!TextUtils.isEmpty(s) && "200".equals(JsonUtils2.getJsonField(s, "code"))) {
			String info = CommonUtils.getJsonString(s, "info");
			String list = CommonUtils.getJsonString(info, "list");

			// A list text of two characters or fewer, such as an empty JSON array "[]", counts as
			// no results.
			if (TextUtils.isEmpty(list) || list.length() <= 2) {
				// The empty view appears only for a first-page search; an empty later page just
				// ends paging.
				if (!noMoreData && loadType == WeiboLoadType.Normal) {
					emptyView.setVisibility(View.VISIBLE);
				}
				noMoreData = true;
			} else {
				List<BlogListBean> data = JsonUtils2.parseList(list, new TypeToken<ArrayList<BlogListBean>>() {
				}.getType());

				// Rows change only for a non-empty parse; a null parse leaves noMoreData as it
				// was.
				if (data != null && !data.isEmpty() && adapter != null) {
					switch (loadType) {
					case Normal:
						adapter.clear();
						adapter.appendAll(data);
						break;

					case SlideUpLoadingMore:
						adapter.appendAll(data);
						break;
					}
				}
				// Example: 12 rows on page 2 mark the end, so reaching the bottom no longer raises
				// page.
				if (data != null && data.size() < 20) {
					noMoreData = true;
					return;
				}
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int nowCount = adapter.getCount();
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断滚到最后一行
			if (lastVisibleIndex == nowCount && !noMoreData) {
				loadType = WeiboLoadType.SlideUpLoadingMore;
				page++;
				requestWeibo();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}
}
