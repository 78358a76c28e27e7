/*
 * Lists recommended users page by page in a RecyclerView, with a follow toggle on each row. Every
 * onResume resets paging and requests page 1; the scroll listener asks for the next page once the
 * last visible row nears the end, and showUsers treats a page of fewer than 20 users as the last.
 * The shared fields pageIndex, loading and noMoreData keep these requests in order: loading blocks
 * overlapping requests, and a failed request rolls pageIndex back. Tapping a row opens
 * TalentDetailActivity, and the follow button sends the change and updates the row locally at
 * once.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.RecommendUserAdapter;
import com.android.comicsisland.bean.RecommendUserBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetUtils;
import com.android.comicsisland.utils.RequestApi;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserActivity extends BaseActivity implements View.OnClickListener {
    private Button backButton = null;
    private TextView titleView;
    private RecyclerView recyclerView;
    private NestedRefreshLayout refreshLayout;
    private RecommendUserAdapter adapter;
    private View footerView;
    private DisplayImageOptions imageOptions;
    /**
     * One-based page requested last; raised before a scroll-triggered request and lowered again if
     * that request fails.
     */
    private int pageIndex = 1;
    /**
     * Set once a page returns fewer than 20 users; stops scroll loading until reloadFirstPage
     * clears it.
     */
    private boolean noMoreData = false;
    /**
     * True from a scroll-triggered request until its success or failure callback runs.
     */
    private boolean loading = false;
    /**
     * Updated on every scroll event and read when the scroll state changes.
     */
    private int lastVisiblePosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_hotdiscuss);
        // Built before initViews because the adapter receives these options in its constructor.
        imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.loading_bookrack);
        initViews();
    }

    public void initViews() {
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("发现有趣的人");
        // Inflated once with a white background and attached only when a page ends the list.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(Color.parseColor("#ffffff"));
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new RecommendUserAdapter(R.layout.weibo_big_v_item, imageOptions);
        adapter.a(new com.quadelia.hfrecyleviewlib.c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
                // The user id is read only when a bean exists for the clicked position, and is
                // passed to TalentDetailActivity as "userid".
                RecommendUserBean detailBean = adapter.c(adapter.d(position));
                if (detailBean != null) {
                    String ids = adapter.c(adapter.d(position)).id;
                    Intent intent = new Intent(RecommendUserActivity.this, TalentDetailActivity.class);
                    intent.putExtra("userid", ids);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.addOnScrollListener(this.scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter.b(R.id.image_concern, followClickListener);
    }

    View.OnClickListener followClickListener = new View.OnClickListener() {// 关注
        @Override
        public void onClick(View v) {
            try {
                if (!NetUtils.isNetworkAvailable(RecommendUserActivity.this)) {
                    Toast.makeText(RecommendUserActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                } else {
                    // The button's tag must hold the row position as an Integer; any other tag
                    // makes the cast throw, and the catch below prints it.
                    int position = adapter.d((int) v.getTag());
                    String targetuid = adapter.c(position).id;
                    String isfollow = adapter.c(position).isfollow;
                    // Without a logged-in uid, LoginActivity is started with request code 20 and
                    // the method returns before any request or local change.
                    if (NetUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {//未登录
                        startActivityForResult(new Intent(RecommendUserActivity.this, LoginActivity.class), 20);
                        Toast.makeText(RecommendUserActivity.this, getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        String toFllowFlag = "";
                        /**设置关注转态 还是取消关注状态**/
                        if (TextUtils.equals(isfollow, "0")) {
                            toFllowFlag = "0";
                        } else {
                            toFllowFlag = "1";
                        }
                        RequestApi.requestShareLink(RecommendUserActivity.this, targetuid, toFllowFlag, null);
                    }
                    /**点击后关注效果**/
                    if (TextUtils.equals(isfollow, "0")) {//关注
                        ExtraAwardTaskManager.uploadPendingTasks(RecommendUserActivity.this, ApiUrls.CURRENT_USER.uid);
                        Toast.makeText(RecommendUserActivity.this, R.string.user_concern_success, Toast.LENGTH_SHORT).show();
                        adapter.c(position).isfollow = "1";
                        adapter.c(position).fanscount = String.valueOf(Integer.parseInt(adapter.c(position).fanscount) + 1);
                    } else {//取消关注
                        Toast.makeText(RecommendUserActivity.this, R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                        adapter.c(position).isfollow = "0";
                        // Unfollowing subtracts one but never goes below zero: "1" becomes "0",
                        // and "0" also stays "0".
                        int number = Integer.parseInt(adapter.c(position).fanscount) - 1;
                        adapter.c(position).fanscount = String.valueOf(number > 0 ? number : 0);
                    }
                    // Redraws only the changed row.
                    adapter.notifyItemChanged(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = RecommendUserActivity.this.recyclerView.getLayoutManager();
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            // Recorded for onScrollStateChanged, which decides whether to load the next page.
            lastVisiblePosition = linearManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int toalCount = adapter.getItemCount();
            // With getItemCount 21, lastPos is 17, so the next page is requested once position 17
            // or later is visible; getChildCount > 0 skips the check while nothing is laid out.
            int lastPos = toalCount - 1 - 3;// 数据总数-1（提示栏）-3（刷新item数）
            if (recyclerView.getLayoutManager().getChildCount() > 0 && lastVisiblePosition >= lastPos) {
                // Not while a page is still loading or without a network, so no page is skipped.
                if (!noMoreData && !loading && NetUtils.isNetworkAvailable(RecommendUserActivity.this)) {
                    loading = true;
                    // Raised before the request; onResponseFail lowers it again.
                    pageIndex++;
                    loadRecommendUsers();
                }
            }
        }
    };

    public void loadRecommendUsers() {
        RequestApi.requestBlogRecommendList(this, "", pageIndex, "", new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                // Both callbacks clear loading so the next scroll can request again.
                loading = false;
                showUsers(response);
            }

            @Override
            public void onResponseFail(Throwable t, String response) {
                loading = false;
                // Undoes the scroll listener's increment, so the same page is asked for again next
                // time.
                pageIndex--;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showUsers(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                String code = JsonUtils2.getString(response, "code");
                if ("200".equals(code)) {
                    String infoJson = NetUtils.getJsonValue(response, "info");
                    String result = NetUtils.getJsonValue(infoJson, "recommenduserlist");
                    List<RecommendUserBean> s = JsonUtils2.fromJson(result, new TypeToken<ArrayList<RecommendUserBean>>() {
                    }.getType());
                    if (s != null && !s.isEmpty()) {
                        // The page size is taken as 20: a page of 15 users marks the end, so no
                        // further page is requested.
                        if (s.size() < 20)
                            noMoreData = true;
                        if (pageIndex == 1)
                            adapter.d(s);
                        else
                            adapter.e(s);
                    }
                    // The footer is attached when the page is missing, empty or short, including
                    // an empty first page.
                    if (s == null || s.size() == 0 || s.size() < 20)
                        adapter.h(footerView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen refetches page 1, resetting pageIndex, lastVisiblePosition
        // and noMoreData; loading is left as it is.
        reloadFirstPage();
    }

    private void reloadFirstPage() {
        pageIndex = 1;
        lastVisiblePosition = 0;
        noMoreData = false;
        loadRecommendUsers();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and returns true to consume the key; any other key gets the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
