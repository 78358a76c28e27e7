/*
 * Shows a paged list of comics in a RecyclerView, filtered by the subject and progress type passed
 * to setFilter. Each page request sends a JSON body with page number, page size 20, a sort value
 * and the subject, where the sort is read from tabType of the fragment at index 2 of the hosting
 * activity's fragments list. finishQuery replaces the list for page 1 and appends for later pages,
 * and a page shorter than 20 items sets noMoreData. The scroll listener advances pageNo and
 * requests the next page when scrolling stops near the end, while noMoreData and loadingPage block
 * repeat or overlapping requests.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.BookStoreActivity;
import com.android.comicsisland.adapter.ComicListAdapter;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.firebase.FirebaseAnalyticsHelper;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.BaseHFAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comic.bubble.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TabListFragment extends BaseQueryFragment {

    private Context context;

    private View footerView;

    private RecyclerView recyclerView;
    private ComicListAdapter adapter;
    private DatabaseOperator database;
    private DisplayImageOptions imageOptions;
    /**
     * Set by loadMore; while true, the scroll listener fetches further pages through loadMore
     * instead of loadPage.
     */
    private boolean isRefreshing;
    private String subject, progressType, sortOrder;
    private int scrollState;
    private final int typeFirst = 0, typeSecond = 1;
    /**
     * Page to request, starting at 1; the scroll listener raises it before sending and reloadList
     * sets it back to 1.
     */
    private int pageNo = 1;
    private String sortMode = "1";
    /**
     * Set when a page returns fewer than 20 items; stops scroll loading until reloadList clears
     * it.
     */
    private boolean noMoreData = false;
    /**
     * Updated on every scroll and compared with the item count when scrolling stops.
     */
    private int lastVisiblePosition = 0;
    /**
     * True from sending a page request until finishQuery or failQuery, so scrolling cannot start a
     * second request meanwhile.
     */
    private boolean loadingPage = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        database = DatabaseOperator.getInstance(context);
        database.open();
        // Loading and failure placeholders use the same drawable; images are scaled exactly to
        // their views and decoded as RGB_565.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(com.comics.hotoon.oversea.R.layout.fragment_tablist_viewpage, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is built here, after onCreateView, because initRecyclerView reads views through
        // getView().
        initRecyclerView();
    }

    public void setFilter(String subject, String progressType) {
        this.subject = subject;
        this.progressType = progressType;
        // Changing the filter always restarts from page 1.
        reloadList();
    }

    private void initRecyclerView() {
        // The footer starts hidden; finishQuery shows it when a page is short or empty.
        footerView = LayoutInflater.from(getActivity()).inflate(com.comics.hotoon.oversea.R.layout.list_footer_view_shelf, null);
        footerView.findViewById(com.comics.hotoon.oversea.R.id.rootView).setBackgroundColor(Color.parseColor("#ffffff"));
        recyclerView = (RecyclerView) getView().findViewById(com.comics.hotoon.oversea.R.id.tablist_comic_rv);
        adapter = new ComicListAdapter(com.comics.hotoon.oversea.R.layout.tab_list_comic_item, imageOptions, getActivity());
        adapter.addFooterView(footerView);
        adapter.getFooterView().setVisibility(View.GONE);
        adapter.setOnItemClickListener(new BaseHFAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View v, int position) {
                // The clicked position is passed through getRealPosition before the item lookup,
                // and a null item ignores the tap.
                if (adapter.getItem(adapter.getRealPosition(position)) != null) {
                    String bigbook_id = adapter.getItem(adapter.getRealPosition(position)).bigbook_id;
                    BookDetailActivity.startDetail(getActivity(), "11", bigbook_id, "0", "43");
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void onFilterChanged(String filter) {

    }

    private void loadPage() {
        // sortOrder is re-read from the category fragment on every request, so each page uses that
        // fragment's current tab type.
        if ((BookStoreActivity) getActivity() != null) {
            CategoryFragment categoryFragment = (CategoryFragment) (((BookStoreActivity) getActivity()).fragments.get(2));
            if (categoryFragment != null) {
                sortOrder = categoryFragment.tabType;
            }
            // With neither subject nor progressType set, nothing is sent.
            if (TextUtils.isEmpty(subject) && TextUtils.isEmpty(progressType)) {
                return;
            }
            // The offline toast needs a category fragment; if it is null, the request is still
            // attempted.
            if (!CommonUtils.isNetworkConnected(getActivity()) && categoryFragment != null) {
                if (getActivity() != null) {
                    ToastUtil.showShort(getActivity(), categoryFragment.getActivity().getString(com.comics.hotoon.oversea.R.string.net_not_connect));
                }
            } else {
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put("pageno", pageNo);
                    jobj.put("pagesize", "20");
                    // sortOrder "1" sends sort "0" and "2" sends sort "1"; any other value sends
                    // no sort key. A null sortOrder throws here, the empty catch swallows it and
                    // no request goes out.
                    switch (sortOrder) {
                        case "1":
                            jobj.put("sort", "0");
                            break;
                        case "2":
                            jobj.put("sort", "1");
                            break;
                    }
                    // "Complete" sends subject "-1" with progresstype "0" in place of the chosen
                    // subject. A null progressType throws here and the request is dropped.
                    if (progressType.equals("Complete")){
                        jobj.put("subject", "-1");
                        jobj.put("progresstype", "0");
                    }else {
                        jobj.put("subject",subject);
                    }
                    reqParam.clear();
                    // Set just before sending; every request uses type -1, so finishQuery and
                    // failQuery treat all responses alike.
                    loadingPage = true;
                    exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.COMICS_FILTER_LIST_V2_PATH, jobj.toString(), false, -1);
                    // Analytics are logged after each page request, including pages after the
                    // first.
                    reportGenreClick(progressType);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sends a fixed body with sort "5" and subject "-1" regardless of the current filter, and
     * marks the adapter as loading.
     */
    public void loadMore() {
        isRefreshing = true;
        try {
            adapter.setLoading(true);
            JSONObject jobj = new JSONObject();
            jobj.put("pageno", pageNo);
            jobj.put("pagesize", "20");
            jobj.put("sort","5");
            jobj.put("subject","-1");
            reqParam.clear();
            loadingPage = true;
            exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.COMICS_FILTER_LIST_V2_PATH, jobj.toString(), false, -1);
        } catch (Exception e) {
        }
    }

    @Override
    protected void failQuery(Throwable error, String url, int type, String responseString) {
        super.failQuery(error, url, type, responseString);
        loadingPage = false;
        // pageNo never drops below 1.
        if (pageNo > 1) {
            pageNo--;
        }
    }

    @Override
    protected void finishQuery(String t, int action) {
        super.finishQuery(t, action);
        loadingPage = false;
        if (t != null) {
            try {
                String code = CommonUtils.getJsonString(t, "code");
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonString(t, "info");
                    // An empty or "[]" info returns early and leaves the list and footer
                    // unchanged.
                    if (TextUtils.isEmpty(info) || info.length() <= 2) {
                        return;
                    }
                    List<VisitBookModel> pageList = JsonUtils2.parseList(CommonUtils.getJsonString(info, "comicsList"), new TypeToken<ArrayList<VisitBookModel>>() {
                    }.getType());
                    if (pageList != null && !pageList.isEmpty()) {
                        if (pageList.size() < 20) {
                            noMoreData = true;
                        }
                        if (pageNo == 1) {
                            adapter.setItems(pageList);
                        } else {
                            adapter.addItems(pageList);
                        }
                    } else if (pageNo == 1) {
                        adapter.setItems(new ArrayList<VisitBookModel>());
                    }
                    // The footer is hidden only after a full page of 20 items; any shorter or
                    // empty page shows it.
                    if (pageList != null && pageList.size() != 0 && pageList.size() >= 20) {
                        adapter.getFooterView().setVisibility(View.GONE);
                    } else {
                        adapter.getFooterView().setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only result code 1 triggers a reload, which first picks up the category fragment's
            // current tab type.
            if (resultCode == 1) {
                if ((BookStoreActivity) getActivity() != null) {
                    CategoryFragment categoryFragment = (CategoryFragment) (((BookStoreActivity) getActivity()).fragments.get(2));
                    if (categoryFragment != null) {
                        sortOrder = categoryFragment.tabType;
                    }
                    reloadList();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets paging state so the next response replaces the list instead of appending.
     */
    private void reloadList() {
        pageNo = 1;
        noMoreData = false;
        lastVisiblePosition = 0;
        if (adapter != null) {
            adapter.getFooterView().setVisibility(View.GONE);
        }
        loadPage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void firstResumeVisible() {

    }

    @Override
    public void resumeVisible() {
        try {
            if ((BookStoreActivity) getActivity() != null) {
                CategoryFragment categoryFragment = (CategoryFragment) (((BookStoreActivity) getActivity()).fragments.get(2));
                if (categoryFragment != null && (adapter == null || adapter.getDataCount() != 0)) {
                    if (!sortOrder.equals(categoryFragment.tabType)) reloadList();
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void pauseVisible() {

    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if ((BookStoreActivity) getActivity() != null) {
                RecyclerView.LayoutManager layoutManager = TabListFragment.this.recyclerView.getLayoutManager();
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Skipped when the list has no child views.
                if (recyclerView.getLayoutManager().getChildCount() > 0) {
                    int preLoad = 3;
                    // Example: if getItemCount() returns 41, lastItemIndex is 37, so a page is
                    // requested once position 37 or later is visible when scrolling stops.
                    int lastItemIndex = adapter.getItemCount() - 1 - preLoad;
                    if (lastVisiblePosition >= lastItemIndex && !noMoreData && !loadingPage) {
                        // pageNo advances before the request. A failed request rolls it back in
                        // failQuery, so that page is requested again.
                        pageNo++;
                        if (isRefreshing) {
                            loadMore();
                        } else {
                            loadPage();
                        }
                    }
                }
            }
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Seven progressType values each log their own analytics event; any other value, including
     * "Complete", logs nothing.
     */
    private void reportGenreClick(String progressType) {
        if (!TextUtils.isEmpty(progressType)) {
            FragmentActivity mContext = getActivity();
            if (progressType.equals("Romance")) {
                FirebaseAnalyticsHelper.getInstance(mContext).logEvent("Genres_Romance", "点击恋爱Romance按钮事件");
            } else if (progressType.equals("Comedy")) {
                FirebaseAnalyticsHelper.getInstance(mContext).logEvent("Genres_Comedy", "点击搞笑Comedy按钮事件");
            } else if (progressType.equals("BL")) {
                FirebaseAnalyticsHelper.getInstance(mContext).logEvent("Genres_BL", "点击耽美Boy's Love按钮事件");
            } else if (progressType.equals("Horror")) {
                FirebaseAnalyticsHelper.getInstance(mContext).logEvent("Genres_Horror", "点击恐怖Horror按钮事件");
            } else if (progressType.equals("Action")) {
                FirebaseAnalyticsHelper.getInstance(mContext).logEvent("Genres_Action", "点击热血Action按钮事件");
            } else if (progressType.equals("Fantasy")) {
                FirebaseAnalyticsHelper.getInstance(mContext).logEvent("Genres_Fantasy", "点击奇幻Fantasy按钮事件");
            } else if (progressType.equals("Drama")) {
                FirebaseAnalyticsHelper.getInstance(mContext).logEvent("Genres_Drama", "点击剧情Drama按钮事件");
            }
        }
    }
}
