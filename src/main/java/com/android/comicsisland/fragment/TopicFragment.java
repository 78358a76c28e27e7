/*
 * Searches topics for the word typed in the host search screen and shows them in a paged list.
 * `firstResumeVisible` and `resumeVisible` call `search()`, which resets the list and calls
 * `request(1)`. `finishQuery` appends each page that comes back, and `onScroll` asks for the next
 * page once the end of the list shows. The fields `keyword`, `pageNo`, `loading` and `hasMore`
 * carry the state between these calls. `request` sets `pageNo` and `loading` before sending, and
 * `finishQuery` or `failQuery` resets them when the answer arrives.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.ResultSearchCommunityActivity;
import com.android.comicsisland.activity.WeiboSearchActivity;
import com.android.comicsisland.adapter.HotTopicAdapter;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics matching the search word of the host search screen (topiclist, type 1), twenty a page,
 * the next page loaded at the end of the list; a topic opens its posts. The search runs when the
 * page is first shown and again when the host's word has changed.
 */
public class TopicFragment extends BaseQueryFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    /**
     * Request code of the topic query; `finishQuery` and `failQuery` ignore answers with any other
     * code.
     */
    private static final int REQUEST_TOPICS = 41;
    private static final int PAGE_SIZE = 20;

    private HotTopicAdapter adapter;
    private View emptyView;
    /**
     * Word of the last search, compared with the host's word to see whether a new search is due.
     */
    private String keyword;
    /**
     * Page last requested; `onScroll` asks for `pageNo + 1`, and `failQuery` steps it back.
     */
    private int pageNo = 1;
    /**
     * True while a query is out, so the many `onScroll` calls near the end send only one request.
     */
    private boolean loading;
    /**
     * True only after a full page of `PAGE_SIZE` topics came back, since a shorter page means the
     * list is complete.
     */
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_extra_list, container, false);
        ListView list = (ListView) root.findViewById(R.id.extraFragmentList_list);
        emptyView = root.findViewById(R.id.extraFragmentList_empty);
        adapter = new HotTopicAdapter(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnScrollListener(this);
        return root;
    }

    /** The word typed in the host search screen. */
    protected String hostKeyword() {
        // Any other host gives null, which `search` treats like an empty word and shows the empty
        // view.
        if (getActivity() instanceof WeiboSearchActivity) {
            return ((WeiboSearchActivity) getActivity()).keyword;
        }
        if (getActivity() instanceof ResultSearchCommunityActivity) {
            return ((ResultSearchCommunityActivity) getActivity()).keyword;
        }
        return null;
    }

    @Override
    public void firstResumeVisible() {
        search();
    }

    @Override
    public void resumeVisible() {
        // `TextUtils.equals` treats two nulls as equal, so a host without a word does not search
        // again on every resume.
        if (!TextUtils.equals(keyword, hostKeyword())) {
            search();
        }
    }

    /** The results screen hands a new search to the visible page as result 1. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            // Goes through `resumeVisible`, so the search runs again only if the host's word
            // actually differs from `keyword`.
            resumeVisible();
        }
    }

    private void search() {
        keyword = hostKeyword();
        // Old results are dropped before the request so that pages of two different words never
        // mix.
        adapter.cleanList();
        // Stops `onScroll` from asking for page 2 of the new word before page 1 has arrived.
        hasMore = false;
        if (!TextUtils.isEmpty(keyword)) {
            request(1);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void request(int page) {
        // Without a network nothing is sent and `pageNo` and `loading` are left as they were.
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            showMsg(getString(R.string.detail_net_error), 0);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", 1);
            json.put("topic", keyword);
            json.put("pageno", page);
            json.put("psize", PAGE_SIZE);
            // `loading` and `pageNo` are set before sending so that `failQuery` can undo exactly
            // this request.
            loading = true;
            pageNo = page;
            exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.TOPIC_LIST_PATH, json.toString(), page == 1, REQUEST_TOPICS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finishQuery(String result, int requestCode) {
        super.finishQuery(result, requestCode);
        // `super.finishQuery` runs for every answer; only the topic query goes on past this point.
        if (requestCode != REQUEST_TOPICS) return;
        loading = false;
        List<SearchTopicBean> topics = null;
        if (result != null && "200".equals(CommonUtils.getJsonValue(result, "code"))) {
            String info = CommonUtils.getJsonValue(result, "info");
            // An `info` of two characters or fewer, such as "[]", is read as no topics.
            if (!TextUtils.isEmpty(info) && info.length() > 2) {
                topics = JsonUtils2.fromJson(info, new TypeToken<ArrayList<SearchTopicBean>>() {
                }.getType());
            }
        }
        // Example: 20 topics set `hasMore`, while 13 topics or a failed parse clear it and end
        // paging.
        hasMore = topics != null && topics.size() >= PAGE_SIZE;
        if (topics != null) {
            adapter.addList(topics);
        }
        // The empty view is decided by the whole list, so an empty later page keeps the earlier
        // topics visible.
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void failQuery(Throwable error, String content, int requestCode, String url) {
        super.failQuery(error, content, requestCode, url);
        if (requestCode == REQUEST_TOPICS) {
            loading = false;
            // Puts `pageNo` back on the last page that loaded; the next scroll to the end asks for
            // the failed page again.
            pageNo--;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchTopicBean topic = adapter.getItem(position);
        if (topic != null) {
            Intent intent = new Intent(getActivity(), CommunityBlogActivity.class);
            intent.putExtra("type", "4");
            intent.putExtra("topicid", topic.id);
            intent.putExtra("title", topic.content);
            startActivity(intent);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with `firstVisibleItem` 12, 8 visible and 20 in total, 12 + 8 >= 20, so page
        // `pageNo + 1` is requested. The `totalItemCount > 0` check keeps an empty list from
        // firing.
        if (hasMore && !loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            request(pageNo + 1);
        }
    }
}
