/*
 * Searches users by the host activity's keyword and lists them twenty per page, fetching the next
 * page when the list comes to rest with its last row on screen. Each request goes out through the
 * base query code tagged 35, and finishQuery hands matching replies to handleResponse.
 * handleResponse either replaces or appends rows depending on loadType. The fields page, loadType
 * and noMoreData carry the paging state between scroll events and replies: scrolling raises page
 * and sets SlideUpLoadingMore, a short or empty page sets noMoreData, and a keyword change resets
 * all three before searching again.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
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

import com.android.comicsisland.activity.ResultSearchCommunityActivity;
import com.android.comicsisland.activity.WeiboSearchActivity;
import com.android.comicsisland.adapter.SearchUserAdapter;
import com.android.comicsisland.bean.SearchUserBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchUserFragment extends BaseQueryFragment implements OnScrollListener {

	private ListView listView;
	private RelativeLayout emptyView;
	private SearchUserAdapter adapter;
	private List<SearchUserBean> users;
	private String keyword;

	private int page = 1;
	/**
	 * One past the index of the last visible row, set by onScroll, so it equals the adapter count
	 * when the final row is shown. Example: first row 10 with 10 rows visible out of 20 gives 20,
	 * which triggers a load.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Normal makes the reply replace the adapter's rows; SlideUpLoadingMore makes it append to
	 * them.
	 */
	private UserLoadType loadType;
	private boolean noMoreData = false; // 标记没有更多数据

	private enum UserLoadType {
		SlideUpLoadingMore, Normal
	}

	private DisplayImageOptions imageOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_search_user, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host is a WeiboSearchActivity or a ResultSearchCommunityActivity (its Users page).
		keyword = getActivity() instanceof WeiboSearchActivity ? ((WeiboSearchActivity) getActivity()).keyword
				: ((ResultSearchCommunityActivity) getActivity()).keyword;

		loadType = UserLoadType.Normal;

		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		listView = (ListView) getView().findViewById(R.id.lv_user);
		emptyView = (RelativeLayout) getView().findViewById(R.id.rl_no_content);
		adapter = new SearchUserAdapter(imageLoader, imageOptions, getActivity());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		requestUsers();
	}

	private void requestUsers() {
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			reqParam.clear();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("username", keyword);
				// Page numbers start at 1 and are raised by scrolling; a new keyword starts again at 1.
				jsonObj.put("pageno", page);
				// Must match the 20 compared in handleResponse, where a full page of 20 means more
				// may follow.
				jsonObj.put("pagesize", "20");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Tag 35 lets finishQuery tell this reply apart from other queries handled by the base
			// class.
			exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.USER_LIST_PATH, jsonObj.toString(), true, 35);
		}
	}

	@Override
	protected void finishQuery(String rspData, int rspTpCd) {
		super.finishQuery(rspData, rspTpCd);
		if (rspTpCd == 35) {
			handleResponse(rspData);
		}

	}

	private void handleResponse(String rspData) {
		// An empty reply or a code other than "200" changes nothing on screen.
		if (!TextUtils.isEmpty(rspData) && "200".equals(JsonUtils2.getJsonField(rspData, "code"))) {
			String info = CommonUtils.getJsonString(rspData, "info");
			users = JsonUtils2.parseList(info, new TypeToken<ArrayList<SearchUserBean>>() {
			}.getType());

			// An empty reply on a later page ends paging and keeps the users already on screen;
			// otherwise the empty view is shown if noMoreData is false.
			if (users == null || users.isEmpty()) {
				if (loadType == UserLoadType.SlideUpLoadingMore) {
					noMoreData = true;
				} else if (!noMoreData) {
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				switch (loadType) {
				case Normal:
					adapter.cleanList();
					adapter.addList(users);
					break;

				case SlideUpLoadingMore:
					adapter.addList(users);
					break;
				}

				// A page shorter than 20 rows is the last one. Example: 7 rows on page 3 set
				// noMoreData, so the next idle scroll at the bottom sends nothing.
				if (users.size() < 20) {
					noMoreData = true;
					return;
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// As the posts page: result 1 is a new search typed on ResultSearchCommunityActivity; a
		// changed word is searched again from page 1.
		if (resultCode == 1 && getActivity() instanceof ResultSearchCommunityActivity
				&& !TextUtils.equals(keyword, ((ResultSearchCommunityActivity) getActivity()).keyword)) {
			keyword = ((ResultSearchCommunityActivity) getActivity()).keyword;
			page = 1;
			noMoreData = false;
			loadType = UserLoadType.Normal;
			adapter.cleanList();
			emptyView.setVisibility(View.GONE);
			requestUsers();
		}
	}

	@Override
	public void firstResumeVisible() {
		// The first showing runs the same keyword check as every later one.
		resumeVisible();
	}

	@Override
	public void resumeVisible() {
		// Shown after a new search typed on another page: the same check as a search typed here.
		onActivityResult(0, 1, null);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int nowCount = adapter.getCount();
		// Only an idle list counts, so a fling past the bottom asks for one page when it stops,
		// not one on each scroll event.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断滚到最后一行
			if (lastVisibleIndex == nowCount && !noMoreData) {
				loadType = UserLoadType.SlideUpLoadingMore;
				page++;
				requestUsers();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}
}
