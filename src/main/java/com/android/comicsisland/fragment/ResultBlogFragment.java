package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.ResultSearchCommunityActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts page of the community search results: posts matching the word of
 * ResultSearchCommunityActivity (bloglist, type 6), twenty a page; a post opens its detail.
 */
public class ResultBlogFragment extends BaseQueryFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    private static final int REQUEST_BLOGS = 42;
    private static final int PAGE_SIZE = 20;

    private BlogAdapter adapter;
    private View emptyView;
    private String keyword;
    private int pageNo = 1;
    private boolean loading;
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_extra_list, container, false);
        ListView list = (ListView) root.findViewById(R.id.extraFragmentList_list);
        emptyView = root.findViewById(R.id.extraFragmentList_empty);
        adapter = new BlogAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnScrollListener(this);
        return root;
    }

    private String hostKeyword() {
        return getActivity() instanceof ResultSearchCommunityActivity
                ? ((ResultSearchCommunityActivity) getActivity()).keyword : null;
    }

    @Override
    public void firstResumeVisible() {
        search();
    }

    @Override
    public void resumeVisible() {
        if (!TextUtils.equals(keyword, hostKeyword())) {
            search();
        }
    }

    private void search() {
        keyword = hostKeyword();
        adapter.cleanList();
        hasMore = false;
        if (!TextUtils.isEmpty(keyword)) {
            request(1);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void request(int page) {
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            showMsg(getString(R.string.detail_net_error), 0);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", "6");
            json.put("pageno", page);
            json.put("pagesize", String.valueOf(PAGE_SIZE));
            json.put("searchcontent", keyword);
            loading = true;
            pageNo = page;
            exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, json.toString(), page == 1, REQUEST_BLOGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finishQuery(String result, int requestCode) {
        super.finishQuery(result, requestCode);
        if (requestCode != REQUEST_BLOGS) return;
        loading = false;
        List<BlogListBean> blogs = null;
        if (result != null && "200".equals(CommonUtils.getJsonValue(result, "code"))) {
            String info = CommonUtils.getJsonValue(result, "info");
            String items = TextUtils.isEmpty(info) ? null : CommonUtils.getJsonValue(info, "list");
            if (!TextUtils.isEmpty(items) && items.length() > 2) {
                blogs = JsonUtils2.fromJson(items, new TypeToken<ArrayList<BlogListBean>>() {
                }.getType());
            }
        }
        hasMore = blogs != null && blogs.size() >= PAGE_SIZE;
        if (blogs != null) {
            adapter.addList(blogs);
        }
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void failQuery(Throwable error, String content, int requestCode, String url) {
        super.failQuery(error, content, requestCode, url);
        if (requestCode == REQUEST_BLOGS) {
            loading = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BlogListBean blog = adapter.getItem(position);
        if (blog != null) {
            startActivity(new Intent(getActivity(), NewWeiboDetailActivity.class).putExtra("id", blog.id));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            request(pageNo + 1);
        }
    }

    private class BlogAdapter extends BaseListAdapter<BlogListBean> {

        @Override
        public int getContentView() {
            return R.layout.item_extra_discuss;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            BlogListBean blog = getItem(position);
            ImageView avatar = getView(convertView, R.id.extraDiscuss_avatar);
            TextView name = getView(convertView, R.id.extraDiscuss_name);
            TextView time = getView(convertView, R.id.extraDiscuss_time);
            TextView content = getView(convertView, R.id.extraDiscuss_content);
            name.setText(blog.screenname);
            time.setText(blog.createtime);
            content.setText(getClickableContent(blog.content, blog.ats, blog.topics));
            imageLoader.displayImage(blog.profileimageurl, avatar);
        }
    }
}
