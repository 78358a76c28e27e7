/*
 * Shows novels in the hottest sort order, loaded 20 at a time from GlobalStoryApi into a
 * StoryBookAdapter inside the screen's state view. onCreate builds the list and asks for page 1. A
 * scroll listener asks for the next page once the list comes to rest on its last row. The loadPage
 * callback appends the books and updates the loading, page and allLoaded flags that the listener
 * checks. Whether any book has arrived decides between the loading, empty, error and content
 * states, and the error view's buttons route back to onClick.
 */
package com.android.comicsisland.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.adapter.story.StoryBookAdapter;
import com.android.comicsisland.bean.story.CateGoryBookBean;
import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;

/**
 * The most read novels (all categories, hottest first), a page at a time as the list reaches its
 * end; a novel opens its detail page.
 */
public class StoryTopListActivity extends BaseActivity implements View.OnClickListener {

    private static final int SORT_HOTTEST = 1;
    private static final int PAGE_SIZE = 20;

    private MultiStateView stateView;
    private StoryBookAdapter adapter;
    /**
     * Last page that loaded; it advances only in onSuccess, so a failed page is requested again on
     * the next scroll to the end.
     */
    private int page = 1;
    /**
     * True from a request until its callback; keeps the scroll listener from sending a second
     * request for the same page.
     */
    private boolean loading;
    /**
     * Set once a page comes back empty or shorter than PAGE_SIZE; no further pages are requested
     * after that.
     */
    private boolean allLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_list_screen);
        ((TextView) findViewById(R.id.extraList_title)).setText(R.string.extra_ui_story_top_title);
        findViewById(R.id.extraList_back).setOnClickListener(this);
        findViewById(R.id.extraList_grid).setVisibility(View.GONE);
        stateView = (MultiStateView) findViewById(R.id.extraList_state);
        final RecyclerView recyclerView = new RecyclerView(this);
        // Index 0 puts the list first among the state view's children, ahead of the views it
        // already holds.
        stateView.addView(recyclerView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new StoryBookAdapter(R.layout.story_list_detail_item);
        adapter.setOnItemClickListener(new com.quadelia.hfrecyleviewlib.c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
                // The clicked position goes through getDataPosition before the item is read; a
                // null item opens nothing. The detail screen takes the id as a string.
                StoryCategoryBookBean book = adapter.getItem(adapter.getDataPosition(position));
                if (book != null) {
                    Intent intent = new Intent(StoryTopListActivity.this, StoryDetailActivity.class);
                    intent.putExtra(StoryDetailActivity.STORY_ID_KEY, String.valueOf(book.bid));
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Fires only when scrolling comes to rest with the last row visible, no request is
                // pending and more pages may exist.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !allLoaded && !loading
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadPage(page + 1);
                }
            }
        });
        loadPage(1);
    }

    private void loadPage(final int pageNo) {
        loading = true;
        // The full-screen loading state appears only while no book has arrived; later pages load
        // under the visible list.
        if (adapter.getDataCount() == 0) {
            stateView.setViewState(MultiStateView.ViewState.LOADING);
        }
        GlobalStoryApi.instance().init(this).getService().getBooksByCategory("", SORT_HOTTEST, pageNo, PAGE_SIZE,
                new StoryRemoteCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        loading = false;
                        page = pageNo;
                        CateGoryBookBean bean = (CateGoryBookBean) result;
                        if (bean != null && bean.data != null && !bean.data.isEmpty()) {
                            adapter.addItems(bean.data);
                            // A full page of 20 means more may follow; a page of 13, for example,
                            // marks the end.
                            allLoaded = bean.data.size() < PAGE_SIZE;
                        } else {
                            allLoaded = true;
                        }
                        stateView.setViewState(adapter.getDataCount() == 0
                                ? MultiStateView.ViewState.EMPTY : MultiStateView.ViewState.CONTENT);
                    }

                    @Override
                    public void onError(StoryRemoteResult.Error error) {
                        loading = false;
                        // A failed later page keeps the loaded books on screen with no message;
                        // only an empty list switches to the error view, whose retry and settings
                        // buttons are wired once that view is showing.
                        if (adapter.getDataCount() == 0) {
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                            stateView.findViewById(R.id.repeat).setOnClickListener(StoryTopListActivity.this);
                            stateView.findViewById(R.id.netError_toSetting).setOnClickListener(StoryTopListActivity.this);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.extraList_back) {
            finish();
        } else if (id == R.id.repeat) {
            // Retry restarts from page 1, which is the page that failed, since the error view
            // shows only while the list is empty.
            loadPage(1);
        } else if (id == R.id.netError_toSetting) {
            startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
}
