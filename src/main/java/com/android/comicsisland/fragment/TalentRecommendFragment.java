/*
 * Shows a paged list of recommended users with pull-to-refresh, loading more as the list is
 * scrolled, and follow/unfollow buttons on each row. onViewCreated builds the views and requests
 * page 1. The scroll listener, the refresh listener and the request callbacks share pageIndex,
 * loadingMore and loadingPage to decide which page to ask for and when to stop. Pages come in sets
 * of 20: page 1 replaces the adapter data and later pages are appended. A short page ends paging
 * until the next refresh. Follow clicks send the request, then flip the row's follow flag and fan
 * count locally without waiting for the reply.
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
import android.widget.Toast;

import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.adapter.RecommendUserAdapter;
import com.android.comicsisland.bean.RecommendUserBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.http.ResponseListener;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.widget.ComicRefreshView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class TalentRecommendFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private DisplayImageOptions displayOptions;
    private RecommendUserAdapter adapter;
    private NestedRefreshLayout refreshLayout;
    private View footerView;
    /**
     * Starts at 1. A scroll load increments it, a refresh resets it, and a failed scroll load
     * decrements it back.
     */
    private int pageIndex = 1;
    /**
     * Despite the name, this becomes true once a page returns fewer than 20 users, and then blocks
     * further scroll loads until a refresh resets it.
     */
    private boolean loadingMore = false;
    /**
     * True only while a scroll-triggered page request is in flight, so repeated scroll events
     * cannot start a second request.
     */
    private boolean loadingPage = false;
    private int lastVisiblePosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.loading_bookrack);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weibo_recycleview, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadUsers();

    }

    public void initViews() {
        // Appended once no more pages are expected; its root is forced to a white background.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#ffffff"));
        refreshLayout = (NestedRefreshLayout) getView().findViewById(R.id.topic_refreshLayout);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        adapter = new RecommendUserAdapter(R.layout.weibo_big_v_item, displayOptions);

        ComicRefreshView handler = new ComicRefreshView(getActivity());
        refreshLayout.setPullView(handler);
        refreshLayout.setOnRefreshListener(refreshListener);
        // 用户的item事件
        adapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int pos) {
                if (adapter.getItem(adapter.getDataPosition(pos)) != null) {
                    String uid = adapter.getItem(adapter.getDataPosition(pos)).id;
                    Intent intent_tal = new Intent(getActivity(), TalentDetailActivity.class);
                    intent_tal.putExtra("userid", uid);
                    startActivity(intent_tal);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // The scroll listener casts this manager to LinearLayoutManager to find the last visible
        // row.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Follow buttons use the row's view tag to find their item; see followClickListener.
        adapter.setOnChildClickListener(R.id.image_concern, followClickListener);
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = TalentRecommendFragment.this.recyclerView.getLayoutManager();
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // With 30 items, count is 29 and reachBottom holds once the last visible position is
            // 26 or more, i.e. within three rows of the end.
            int count = adapter.getItemCount() - 1;
            int diff = 3;
            boolean reachBottom = lastVisiblePosition >= count - diff;
            // Loads the next page only when rows exist, the end is near, paging hasn't stopped, no
            // page is in flight and the network is up.
            if (recyclerView.getLayoutManager().getChildCount() > 0 && reachBottom && !loadingMore
                    && !loadingPage && NetUtils.isNetworkAvailable(getActivity())) {
                loadingPage = true;
                pageIndex++;
                loadUsers();
            }
        }
    };

    /**
     * Resets paging state and removes the footer before reloading page 1; with no network it just
     * ends the refresh animation as failed.
     */
    public NestedRefreshLayout.OnRefreshListener refreshListener = new NestedRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (NetUtils.isNetworkAvailable(getActivity())) {
                pageIndex = 1;
                lastVisiblePosition = 0;
                loadingMore = false;
                adapter.setFooterView(null);
                loadUsers();
            } else {
                refreshLayout.finishRefresh(false);
            }
        }
    };

    /**
     * Reads pageIndex at call time. On success it clears loadingPage, ends the refresh and parses
     * the users.
     */
    public void loadUsers() {
        RequestApi.requestBlogRecommendList(getActivity(), "", pageIndex, "", new ResponseListener() {
            @Override
            public void onResponseSuc(String s) {
                loadingPage = false;
                refreshLayout.finishRefresh();
                handleUserResponse(s);
            }

            @Override
            public void onResponseFail(Throwable e, String s) {
                // A failed next page is requested again on the next scroll.
                if (loadingPage) {
                    // The initial load and refresh loads run with loadingPage false, so their
                    // failures leave pageIndex at 1.
                    loadingPage = false;
                    pageIndex--;
                }
                refreshLayout.finishRefresh(false);
            }
        });
    }

    /**
     * Ignores empty or non-"200" responses and reads the list from info.recommenduserlist. For
     * example, 12 users on page 3 are appended, set loadingMore and show the footer. An empty list
     * adds nothing and shows the footer, but leaves loadingMore unchanged. Parse errors are caught
     * and printed.
     */
    private void handleUserResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            String code = JsonUtils2.getValue(json, "code");
            if ("200".equals(code)) {
                String info = NetUtils.getJsonString(json, "info");
                List<RecommendUserBean> users;
                String userList = NetUtils.getJsonString(info, "recommenduserlist");
                users = JsonUtils2.parseList(userList, new TypeToken<ArrayList<RecommendUserBean>>() {
                }.getType());
                if (users != null && !users.isEmpty()) {
                    if (users.size() < 20) {
                        //说明是最后一页
                        this.loadingMore = true;
                    }

                    // Page 1 covers both the first load and every refresh, so old rows are dropped
                    // there.
                    if (pageIndex == 1) {
                        adapter.setData(users);
                    } else {
                        adapter.addData(users);
                    }
                }
                if (users == null || users.size() == 0 || users.size() < 20) {
                    adapter.setFooterView(footerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a network it only shows a toast. Without a logged-in uid it opens LoginActivity with
     * request code 20. Otherwise it sends the current follow state ("0" or "1") with the null
     * callback and updates the row at once. For example, isfollow "0" with fanscount "5" becomes
     * isfollow "1" with fanscount "6". Unfollowing clamps the count at 0, so "0" stays "0".
     */
    View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (!NetUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                } else {
                    int pos = adapter.getDataPosition((Integer) view.getTag());
                    String uid = adapter.getItem(pos).id;
                    String followState = adapter.getItem(pos).isfollow;
                    if (NetUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {

                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                        Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                    } else {
                        RequestApi.requestShareLink(getActivity(), uid, TextUtils.equals(followState, "0") ? "0" : "1", null);
                        if (TextUtils.equals(followState, "0")) {
                            ExtraAwardTaskManager.completeFollowTask(getActivity(), ApiConstants.CURRENT_USER.uid);
                            Toast.makeText(getActivity(), R.string.user_concern_success, Toast.LENGTH_SHORT).show();
                            adapter.getItem(pos).isfollow = "1";
                            int num = Integer.parseInt(adapter.getItem(pos).fanscount) + 1;
                            adapter.getItem(pos).fanscount = String.valueOf(num);
                        } else {
                            Toast.makeText(getActivity(), R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                            adapter.getItem(pos).isfollow = "0";
                            int num = Integer.parseInt(adapter.getItem(pos).fanscount) - 1;
                            num = num > 0 ? num : 0;
                            adapter.getItem(pos).fanscount = String.valueOf(num);
                        }
                        adapter.notifyItemChanged(pos);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
}
