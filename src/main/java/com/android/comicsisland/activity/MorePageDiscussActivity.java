/*
 * Pages through a chapter's comments. onCreate wires the grid and asks for page 1. loadPage posts
 * the list request with the page number as its request code, and onRequestSuccess appends the
 * returned page and records it in pageNo. The loading flag is shared by loadPage, both request
 * callbacks and onScroll, so only one request is in flight at a time. hasMore stops paging once a
 * short page comes back. The loading and error states are shown only while the list is empty, so a
 * failure after the first page leaves the loaded comments on screen.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * All comments on a chapter (extras "partId", "partName"): the chapter's posts (bloglist, type
 * 14) page by page, the next page loaded at the end of the list; a comment opens its post.
 */
public class MorePageDiscussActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Both the page size sent to the server and the threshold for hasMore: a page of fewer than 20
     * posts is taken to be the last one.
     */
    private static final int PAGE_SIZE = 20;

    private String partId;
    private MultiStateView stateView;
    private DiscussAdapter adapter;
    /**
     * Last page that arrived; onScroll asks for pageNo + 1. It starts at 1 to match the first
     * request from onCreate.
     */
    private int pageNo = 1;
    /**
     * True from the moment a request is sent until either callback clears it, so repeated scroll
     * events near the end send only one request.
     */
    private boolean loading;
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_list_screen);
        partId = getIntent().getStringExtra("partId");
        String partName = getIntent().getStringExtra("partName");
        ((TextView) findViewById(R.id.extraList_title)).setText(getString(R.string.extra_ui_discuss_title,
                partName == null ? "" : partName));
        findViewById(R.id.extraList_back).setOnClickListener(this);
        stateView = (MultiStateView) findViewById(R.id.extraList_state);
        GridView list = (GridView) findViewById(R.id.extraList_grid);
        adapter = new DiscussAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnScrollListener(this);
        loadPage(1);
    }

    /**
     * The page number doubles as the request code, which is how onRequestSuccess learns which page
     * arrived. While offline, loading is not set, so a later scroll or the retry button can try
     * again.
     */
    private void loadPage(int page) {
        if (loading) return;
        if (!CommonUtils.isNetworkConnected(this)) {
            if (adapter.getCount() == 0) {
                showError();
            }
            return;
        }
        if (adapter.getCount() == 0) {
            stateView.setViewState(MultiStateView.ViewState.LOADING);
        }
        // Set just before sending. The catch clears it again if building or posting the request
        // throws, otherwise paging would stay blocked.
        loading = true;
        try {
            JSONObject json = new JSONObject();
            json.put("pageno", page);
            json.put("pagesize", String.valueOf(PAGE_SIZE));
            // A signed-out user (null uid) sends an empty userid instead of null.
            json.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
            json.put("type", "14");
            json.put("partid", partId);
            postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, json, false, page);
        } catch (Exception e) {
            loading = false;
            e.printStackTrace();
        }
    }

    private void showError() {
        stateView.setViewState(MultiStateView.ViewState.ERROR);
        // The retry and settings buttons are looked up inside the state view and get this activity
        // as their listener each time the error state is shown.
        stateView.findViewById(R.id.repeat).setOnClickListener(this);
        stateView.findViewById(R.id.netError_toSetting).setOnClickListener(this);
    }

    @Override
    protected void onRequestSuccess(String response, int page) {
        super.onRequestSuccess(response, page);
        loading = false;
        List<BlogListBean> list = null;
        // Only code "200" is parsed; the posts are read from info.list. A non-200 reply while
        // posts are already listed falls through with list null, which sets hasMore to false and
        // stops further paging.
        if (response != null && "200".equals(CommonUtils.getJsonValue(response, "code"))) {
            String info = CommonUtils.getJsonValue(response, "info");
            String items = TextUtils.isEmpty(info) ? null : CommonUtils.getJsonValue(info, "list");
            if (!TextUtils.isEmpty(items)) {
                list = JsonUtils2.parseList(items, new TypeToken<ArrayList<BlogListBean>>() {
                }.getType());
            }
        } else if (adapter.getCount() == 0) {
            showError();
            return;
        }
        // pageNo advances even when the page held no posts.
        pageNo = page;
        // For example, page 3 returning 20 posts keeps hasMore true and the next scroll to the end
        // asks for page 4. Returning 7 posts sets it false, and no further page is requested.
        hasMore = list != null && list.size() >= PAGE_SIZE;
        if (list != null) {
            adapter.addList(list);
        }
        // EMPTY shows only when no page has ever delivered a post.
        stateView.setViewState(adapter.getCount() == 0 ? MultiStateView.ViewState.EMPTY : MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        // Cleared on failure too, so scrolling to the end can retry the same page.
        loading = false;
        if (adapter.getCount() == 0) {
            showError();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.extraList_back) {
            finish();
        } else if (id == R.id.repeat) {
            // Retry restarts at page 1. The error state that holds this button is only shown while
            // the list is empty, so no post is added twice.
            loadPage(1);
        } else if (id == R.id.netError_toSetting) {
            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BlogListBean bean = adapter.getItem(position);
        // A tap on a position with no post opens nothing.
        if (bean != null) {
            startActivity(new Intent(this, NewWeiboDetailActivity.class).putExtra("id", bean.id));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last row becomes visible. For example, with 20 rows, the first visible at
        // 12 and 8 visible, 12 + 8 = 20, so pageNo + 1 is asked. totalItemCount > 0 keeps it from
        // firing on the empty grid before page 1 arrives.
        if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadPage(pageNo + 1);
        }
    }

    /**
     * Binds one post per row (avatar, author name, time, text). Pages are appended through
     * addList, so rows keep their arrival order.
     */
    private class DiscussAdapter extends BaseListAdapter<BlogListBean> {

        @Override
        public int getContentView() {
            return R.layout.item_extra_discuss;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            BlogListBean bean = getItem(position);
            ImageView avatar = getView(convertView, R.id.extraDiscuss_avatar);
            TextView name = getView(convertView, R.id.extraDiscuss_name);
            TextView time = getView(convertView, R.id.extraDiscuss_time);
            TextView content = getView(convertView, R.id.extraDiscuss_content);
            name.setText(bean.screenname);
            time.setText(bean.createtime);
            content.setText(bean.content);
            imageLoader.displayImage(bean.profileimageurl, avatar);
        }
    }
}
