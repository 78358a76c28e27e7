/*
 * Inflates a list whose adapter renders posts and takes its novel from setStory. It requests the
 * posts once, through the base class's query machinery, when the page first turns visible. The
 * reply comes back in finishQuery, which fills the adapter and toggles the empty view. setStory
 * only stores the novel, so a later hand-over changes what the next load asks for but does not
 * start one. Tapping a row opens the post's detail activity with its id.
 */
package com.android.comicsisland.storypart;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.fragment.BaseQueryFragment2;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Last page of a novel's detail: the posts about the novel (bloglist of the book, type 3, first
 * twenty); a post opens its detail. Reloaded when the host hands over the novel again.
 */
public class CommentFragment extends BaseQueryFragment2<StoryBean> implements AdapterView.OnItemClickListener {

    /**
     * Request code that marks this fragment's replies among all the replies finishQuery receives.
     */
    private static final int REQUEST_POSTS = 51;

    private StoryBean story;
    private PostAdapter adapter;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_extra_list, container, false);
        ListView list = (ListView) root.findViewById(R.id.extraFragmentList_list);
        emptyView = root.findViewById(R.id.extraFragmentList_empty);
        adapter = new PostAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return root;
    }

    @Override
    public void setStory(StoryBean bean) {
        // Null is ignored, so a novel once set is never cleared.
        if (bean != null) {
            story = bean;
        }
    }

    @Override
    public boolean hasStory() {
        return story != null;
    }

    @Override
    public void firstResumeVisible() {
        loadPosts();
    }

    private void loadPosts() {
        // Without a novel or a network the load is skipped entirely, and the list and empty view
        // stay as they were.
        if (story == null || !CommonUtils.isNetworkAvailable(getActivity())) return;
        try {
            JSONObject json = new JSONObject();
            json.put("pageno", 1);
            // The page size is sent as text while pageno is a number; only the first page is ever
            // asked for.
            json.put("pagesize", "20");
            // A logged-out user sends an empty user id rather than omitting the key.
            json.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
            json.put("bigbookid", story.bid);
            json.put("type", "3");
            // The base class's shared request parameters are cleared first, so nothing from an
            // earlier request is sent along.
            reqParam.clear();
            exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, json.toString(), false, REQUEST_POSTS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finishQuery(String result, int requestCode) {
        // The base class handles the reply first; only replies tagged REQUEST_POSTS go further.
        super.finishQuery(result, requestCode);
        if (requestCode != REQUEST_POSTS) return;
        List<BlogListBean> posts = null;
        // A non-200 code, a missing info or a missing list leaves posts null, and the list is then
        // reset with it.
        if (result != null && "200".equals(CommonUtils.getJsonValue(result, "code"))) {
            String info = CommonUtils.getJsonValue(result, "info");
            String items = TextUtils.isEmpty(info) ? null : CommonUtils.getJsonValue(info, "list");
            // Requiring more than two characters rules out an empty JSON array "[]" before
            // parsing.
            if (!TextUtils.isEmpty(items) && items.length() > 2) {
                posts = JsonUtils2.fromJson(items, new TypeToken<ArrayList<BlogListBean>>() {
                }.getType());
            }
        }
        adapter.setList(posts);
        // The empty view follows the adapter's count, so it shows after a failed load as well as
        // after an empty one.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header rows, so the click position indexes the adapter directly.
        BlogListBean post = adapter.getItem(position);
        if (post != null) {
            startActivity(new Intent(getActivity(), NewWeiboDetailActivity.class).putExtra("id", post.id));
        }
    }

    private class PostAdapter extends BaseListAdapter<BlogListBean> {

        @Override
        public int getContentView() {
            return R.layout.item_extra_discuss;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            // getView looks each child up inside the recycled row; the avatar goes through the
            // inherited imageLoader.
            BlogListBean post = getItem(position);
            ImageView avatar = getView(convertView, R.id.extraDiscuss_avatar);
            TextView name = getView(convertView, R.id.extraDiscuss_name);
            TextView time = getView(convertView, R.id.extraDiscuss_time);
            TextView content = getView(convertView, R.id.extraDiscuss_content);
            name.setText(post.screenname);
            time.setText(post.createtime);
            content.setText(post.content);
            imageLoader.displayImage(post.profileimageurl, avatar);
        }
    }
}
