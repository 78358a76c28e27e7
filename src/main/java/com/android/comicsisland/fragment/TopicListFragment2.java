/*
 * Shows a paged list of recommended topics in a RecyclerView with pull-to-refresh, and opens
 * CommunityBlogActivity for a tapped topic. onCreate builds image options that initViews later
 * hands to the adapter, and onViewCreated wires the views and loads page 1. loadData asks
 * RequestApi for the current page, and handleResponse parses the "info" array. The refresh
 * listener, the scroll listener and the request callbacks share page, isLastPage, loadingPage and
 * lastVisiblePosition: scrolling near the end raises page, a failed scroll load lowers it, and a
 * refresh resets all four.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.adapter.RecommendTopicAdapter;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.widget.ComicRefreshView;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comic.bubble.R;

import java.util.ArrayList;
import java.util.List;

public class TopicListFragment2 extends BaseFragment {
    private RecyclerView recyclerView;
    private RecommendTopicAdapter adapter;
    private NestedRefreshLayout refreshLayout;

    public static String TAG = TopicListFragment2.class.getCanonicalName();
    private View footerView;
    private DisplayImageOptions imageOptions;

    /**
     * One-based page number; only a refresh sets it back to 1.
     */
    private int page = 1;
    /**
     * Set by a page of fewer than 20 topics; it blocks scroll loads until a refresh clears it.
     */
    private boolean isLastPage = false;
    /**
     * True only while a scroll-triggered page is pending; initial and refresh loads leave it
     * false.
     */
    private boolean loadingPage = false;
    private int lastVisiblePosition = 0;

    /**
     * When offline, the pull ends with a(false) and no state is reset. When online, paging returns
     * to page 1 and h is called with null (handleResponse passes the footer view to h), then page
     * 1 is requested again.
     */
    public NestedRefreshLayout.a_2 refreshListener = new NestedRefreshLayout.a_2() {
        @Override
        public void a() {
            if (!CommonUtils.isNetworkConnected(getActivity())) {
                refreshLayout.a(false);
            } else {
                page = 1;
                lastVisiblePosition = 0;
                isLastPage = false;
                adapter.h(null);
                loadData();
            }
        }
    };


    /**
     * rv滚动事件
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast expects the WrapContentLinearLayoutManager set in initViews to be a
            // LinearLayoutManager.
            RecyclerView.LayoutManager layoutManager = TopicListFragment2.this.recyclerView.getLayoutManager();
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Example: 20 items give a threshold of 16, so a load starts once position 16 or later
            // is visible, within three rows of the last index, 19.
            int threshold = adapter.getItemCount() - 1 - 3;
            // getChildCount() > 0 skips a layout with no rows, and loadingPage blocks a second
            // request while one is pending.
            if (recyclerView.getLayoutManager().getChildCount() > 0
                    && lastVisiblePosition >= threshold && !isLastPage
                    && !loadingPage && CommonUtils.isNetworkConnected(getActivity())) {
                // Both are set before loadData so that the request carries the new page and
                // onResponseFail knows it has a page to undo.
                loadingPage = true;
                page++;
                loadData();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageOptionsBuilder builder = new ImageOptionsBuilder();
        // Built here because onCreate runs before onViewCreated, where initViews passes these
        // options to the adapter.
        imageOptions = builder.buildDiskCacheOptions(R.drawable.loading_bookrack);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.comics.hotoon.oversea.R.layout.fragment_weibo_recycleview, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getView() is set only after onCreateView returns, so the view lookups in initViews must
        // run from here and not earlier.
        initViews();
        loadData();
    }

    public void initViews() {
        footerView = LayoutInflater.from(getActivity()).inflate(com.comics.hotoon.oversea.R.layout.list_footer_view_shelf, null);
        footerView.findViewById(com.comics.hotoon.oversea.R.id.rootView).setBackgroundColor(Color.parseColor("#ffffff"));

        refreshLayout = (NestedRefreshLayout) getView().findViewById(com.comics.hotoon.oversea.R.id.topic_refreshLayout);
        recyclerView = (RecyclerView) getView().findViewById(com.comics.hotoon.oversea.R.id.recyclerView);

        adapter = new RecommendTopicAdapter(com.comics.hotoon.oversea.R.layout.weibo_topiclist_item, imageOptions);

        refreshLayout.setPullView(new ComicRefreshView(getActivity()));
        refreshLayout.setOnRefreshListener(refreshListener);

        // The item found through d and c is cast to RecommendTopicBean; its content goes out as
        // the "title" extra and its id as "topicid". A null lookup opens nothing.
        adapter.a(new com.quadelia.hfrecyleviewlib.c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
                if (adapter.c(adapter.d(position)) != null) {
                    String id = ((RecommendTopicBean) adapter.c(adapter.d(position))).id;
                    String content = ((RecommendTopicBean) adapter.c(adapter.d(position))).content;
                    Intent intent = new Intent(getActivity(), CommunityBlogActivity.class);
                    intent.putExtra("title", content);
                    intent.putExtra("topicid", id);
                    startActivity(intent);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void loadData() {
        RequestApi.requestBlogListPaged(getActivity(), "", null, page, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                // loadingPage is cleared and a() is called before parsing, so a reply that fails
                // to parse still ends the pending state.
                loadingPage = false;
                refreshLayout.a();
                handleResponse(response);

            }

            @Override
            public void onResponseFail(Throwable ex, String msg) {
                // A failed next page is requested again on the next scroll.
                if (loadingPage) {
                    loadingPage = false;
                    page--;
                }
                refreshLayout.a(false);
            }
        });
    }

    /**
     * An empty response or a code other than "200" changes nothing; parse exceptions are caught
     * and logged.
     */
    private void handleResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                String code = JsonUtils2.getValue(response, "code");
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonValue(response, "info");
                    List<RecommendTopicBean> blogBeanList = JsonUtils2.fromJson(info, new TypeToken<ArrayList<RecommendTopicBean>>() {
                    }.getType());
                    if (blogBeanList != null && !blogBeanList.isEmpty()) {
                        // Example: a page of 20 topics keeps paging open, while 12 topics sets
                        // isLastPage.
                        if (blogBeanList.size() < 20) {
                            isLastPage = true;
                        }
                        // Page 1 goes to d and later pages go to e.
                        if (page == 1) {
                            adapter.d(blogBeanList);
                        } else {
                            adapter.e(blogBeanList);
                        }
                    }
                    // A null or empty result passes the footer to h but leaves isLastPage as it
                    // was.
                    if (blogBeanList == null || blogBeanList.size() == 0 || blogBeanList.size() < 20) {
                        adapter.h(footerView);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
