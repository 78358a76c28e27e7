/*
 * Shows the current user's paged list of share records and lets the user claim a reward for each
 * record. onResume reloads from page 1, and the NestedScrollView listener fetches the next page
 * once the view is scrolled to the bottom. handleShareListResponse replaces the adapter data for
 * page 1, appends it for later pages, and adds a footer when a page comes back short. The scroll
 * listener and the request callbacks share currentPage and the loading flag. A tap on an item's
 * award control reaches onClick(int), which requests the reward and, on success, shows a dialog
 * and updates that row.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.comicsisland.adapter.ShareListAdapter;
import com.android.comicsisland.bean.ShareListBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.view.TaskAwardDialog;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class RecallFriendsActivity extends BaseActivity implements View.OnClickListener, ShareListAdapter.OnAwardClickListener {

    private Button backButton;
    private RecyclerView awardsRecyclerView;
    private ShareListAdapter adapter;
    private NestedScrollView scrollView;
    private DisplayImageOptions imageOptions;
    private TaskAwardDialog awardDialog;
    private TextView emptyView;
    private View footerView;
    /**
     * Page number sent with each list request, starting at 1; a failed request lowers it again so
     * the next scroll asks for the same page.
     */
    private int currentPage = 1;
    /**
     * Page size requested from the server; a response with fewer items than this is treated as the
     * last page.
     */
    private int pageSize = 20;
    /**
     * Set by the scroll listener before it requests a page and cleared by both request callbacks.
     */
    private boolean loading = false;
    private TextView ruleDetailView;

    NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // 滚动到底部时加载下一页
            // Not while a page is still loading or without a network, so no page is skipped.
            if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()
                    && !loading && CommonUtils.isNetworkConnected(RecallFriendsActivity.this)) {
                // Example: with a child 3000 px tall and a viewport of 1200 px, the bottom is
                // reached at scrollY 1800, which moves currentPage from 1 to 2 before the request.
                loading = true;
                currentPage++;
                loadShareList();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recall_friends);
        imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.loading_bookrack);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    private void initViews() {
        backButton = (Button) findViewById(R.id.back);
        emptyView = (TextView) findViewById(R.id.tv_emptyview);
        scrollView = (NestedScrollView) findViewById(R.id.mNestedScrollView);
        ruleDetailView = (TextView) findViewById(R.id.tv_rule_detail);
        ruleDetailView.setOnClickListener(this);
        awardsRecyclerView = (RecyclerView) findViewById(R.id.rlv_awards_recall_friends);
        awardsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ShareListAdapter(this, R.layout.items_recall_friends_sharelist, imageOptions);

        awardsRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        awardsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        awardsRecyclerView.setAdapter(adapter);
        awardsRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.setClickListener(this);
        scrollView.setOnScrollChangeListener(scrollListener);
        // Inflated once without a parent and reused; handleShareListResponse adds it to the
        // adapter when no further pages are expected.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_rule_detail:
                Intent intent = new Intent(RecallFriendsActivity.this, WebViewActivity.class);
                // Opens the rules page in WebViewActivity, passing the title and the content URL
                // as extras.
                intent.putExtra("title", "规则More");
                intent.putExtra("contenturl", "https://m.reader.example/h5/share-rules.html");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and starts again from page 1, so returning to the screen replaces
        // the list rather than appending to it.
        currentPage = 1;
        loadShareList();
    }

    /**
     * 注意！是在Activity 中处理 奖励领取成功之后的状态刷新
     */
    @Override
    public void onClick(final int position) {
        final ShareListBean shareListBean = (ShareListBean) adapter.getItem(position);
        if (shareListBean != null) {
            showToast("领取中...", 0);
            RequestApi.requestShareReward(RecallFriendsActivity.this, shareListBean.userid,shareListBean.inviteeid, shareListBean.type, shareListBean.inviteeip, new ResponseCallback() {
                @Override
                public void onResponseSuc(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        String info = JsonUtils2.getValue(response, "info");
                        if (!TextUtils.isEmpty(info)) {
                            String present = JsonUtils2.getValue(info, "present");
                            if (!TextUtils.isEmpty(present)) {
                                showAwardDialog(present);
                                markItemClaimed(position);
                            }
                        }
                    }
                }

                @Override
                public void onResponseFail(Throwable error, String content) {
                    // Every failure shows the same already-claimed toast, whatever the error or
                    // content.
                    showAlreadyClaimed(content);
                }
            });
        }
    }

    private void showAlreadyClaimed(String content) {
        showToast("您已经领取过奖励了哟！", 0);
    }

    /**
     *  更改item 的状态
     */
    private void markItemClaimed(int position) {
        // Changes the bean held by the adapter in place by setting status to "2", then redraws
        // only that row, passing the bean as the change payload.
        ShareListBean shareListBean = (ShareListBean) adapter.getItem(position);
        shareListBean.status = "2";
        adapter.notifyItemChanged(position,shareListBean);
    }

    /**
     * Builds a new dialog for each claim and keeps it in awardDialog so that onDestroy can reach
     * it; the button, the back key and a touch outside all close it.
     */
    public void showAwardDialog(String number) {
        awardDialog = new TaskAwardDialog(this);
        awardDialog.setTitle(getString(R.string.activity_finish_title));
        awardDialog.setGift(number + "漫画券");
        awardDialog.setCancelable(true);
        awardDialog.setCanceledOnTouchOutside(true);
        awardDialog.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                awardDialog.dismiss();
            }
        });
        awardDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a dialog that is still showing so it is not left attached to the window of the
        // destroyed activity.
        if (awardDialog != null && awardDialog.isShowing()) {
            awardDialog.dismiss();
        }
    }

    private void loadShareList(){
        // Requests currentPage for the current user; both callbacks clear loading so the scroll
        // listener can trigger the next request.
        RequestApi.requestShareList(this, ApiConstants.CURRENT_USER.uid, currentPage, pageSize, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                loading = false;
                handleShareListResponse(response);
            }

            @Override
            public void onResponseFail(Throwable error, String content) {
                error.printStackTrace();
                loading = false;
                // Undoes the scroll listener's increment: a failed page 3 sets currentPage back to
                // 2, so the next scroll asks for page 3 again, and page 1 is never lowered.
                if (currentPage > 1) {
                    currentPage--;
                }
            }
        });
    }

    /**
     * Reads response, then info, then sharelist, and parses the list into ShareListBean items; if
     * any level is empty, the method skips straight to the empty-view check.
     */
    private void handleShareListResponse(String response) {

        if (!TextUtils.isEmpty(response)) {
            String info = JsonUtils2.getValue(response, "info");
            if (!TextUtils.isEmpty(info)) {
                String shareList = JsonUtils2.getValue(info, "sharelist");
                if (!TextUtils.isEmpty(shareList)) {
                    List<ShareListBean> data = JsonUtils2.fromJson(shareList, new TypeToken<ArrayList<ShareListBean>>() {
                    }.getType());

                    // This if has no braces and guards only the set-or-add choice: non-empty data
                    // replaces the list on page 1 and is appended on any later page.
                    if (data != null && !data.isEmpty())
                        if (currentPage == 1) {
                            adapter.setData(data);
                        } else {
                            adapter.addData(data);
                        }

                    // Example: with pageSize 20, a page of 7 items, an empty page or a list that
                    // fails to parse all add the footer to mark the end of the list.
                    if (data == null || data.isEmpty() || data.size() < pageSize) {
                        adapter.addFooterView(footerView);
                    }
                }
            }
        }

        // The empty view follows the adapter's total count, so a later page that fails or comes
        // back empty keeps the rows already loaded on screen.
        if(adapter.getDataCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else  {
            emptyView.setVisibility(View.GONE);
        }
    }

}
