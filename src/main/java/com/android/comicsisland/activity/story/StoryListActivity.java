/*
 * Shows a list of story groups for one category and lets the user switch category from a drop-down
 * grid. onCreate builds the views and sends the first request. Choosing a grid entry updates
 * categoryKey and calls loadCategories again with the fixed sortType. A successful response goes
 * to the adapter and switches the state view to content. A failure shows the error screen only
 * when the adapter's b() returns 0. The scroll listener and the category handler share
 * lastVisiblePosition, which decides when the list footer becomes visible.
 */
package com.android.comicsisland.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.adapter.story.ConstellationAdapter;
import com.android.comicsisland.adapter.story.StoryCategoryAsAdapter;
import com.android.comicsisland.bean.story.StoryCategoryAsBean;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.MultiStateView;

import java.util.Arrays;
import java.util.List;

public class StoryListActivity extends BaseActivity {
    private GridView categoryGrid;
    private ConstellationAdapter categoryAdapter;
    private TextView menuText;
    private PopupWindow menuPopup;
    private RecyclerView recyclerView;
    /**
     * Sent unchanged as the sort argument on every request; nothing in this class reassigns it.
     */
    private String sortType = "rembook";
    /**
     * Category filter sent with each request; grid position 0 maps to an empty key and any other
     * position to that entry's label from categoryNames.
     */
    private String categoryKey = "";
    /**
     * Grid labels in display order; index 0 is the entry that clears the filter, and the same
     * array feeds menuText and the tracking calls.
     */
    private String[] categoryNames = new String[]{"全部书单", "爽文", "重口", "悬疑", "YY", "名家", "榜单", "精选", "女强"};
    private ImageView menuArrow;
    private StoryCategoryAsAdapter storyAdapter;
    private View footerView;
    private MultiStateView stateView;
    /**
     * Last visible adapter position, written on every scroll and compared with the final position
     * when scrolling stops; it is reset to 0 on a category change so a value from the old list
     * cannot match the new one.
     */
    private int lastVisiblePosition = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_list);
        initViews();
        loadCategories(sortType, categoryKey);
    }

    private void initViews() {
        findViewById(R.id.story_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        categoryAdapter = new ConstellationAdapter(this, Arrays.asList(categoryNames));
        View contentView = LayoutInflater.from(this).inflate(R.layout.popuplayout, null);
        // The popup gets full width and content height below; showMenu shows it, and the menu
        // toggle, a grid selection or the back key dismiss it, each also resetting the arrow icon.
        menuPopup = new PopupWindow(contentView);
        menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuArrow = (ImageView) findViewById(R.id.menu_iv);
        categoryGrid = (GridView) contentView.findViewById(R.id.grid_view);
        categoryGrid.setAdapter(categoryAdapter);
        menuText = (TextView) findViewById(R.id.menu);
        findViewById(R.id.menu_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuPopup.isShowing()) {
                    menuPopup.dismiss();
                    menuArrow.setBackgroundResource(R.drawable.down);
                } else {
                    showMenu();
                    menuArrow.setBackgroundResource(R.drawable.up);
                }
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.story_list_recy);
        storyAdapter = new StoryCategoryAsAdapter(R.layout.story_list_item);
        storyAdapter.a(new com.quadelia.hfrecyleviewlib.c_2.e() {
            @Override
            public void OnItemClick(View view, int position) {
                Intent intent = new Intent(StoryListActivity.this, StoryListDetailActivity.class);
                // The clicked position goes through d() before c() fetches the bean, and its cv
                // field travels under StoryListDetailActivity.categoryExtra, which that activity
                // reads with getStringExtra.
                intent.putExtra(StoryListDetailActivity.categoryExtra, storyAdapter.c(storyAdapter.d(position)).cv);
                startActivity(intent);

            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(storyAdapter);
        recyclerView.addOnScrollListener(scrollListener);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_shelf, null);
        footerView.findViewById(R.id.rootView).setBackgroundColor(getResources().getColor(R.color.white));
        // The footer is attached once and hidden here; onScrollStateChanged is the only place in
        // this class that makes it visible.
        storyAdapter.h(footerView);
        storyAdapter.g().setVisibility(View.GONE);
        stateView = (MultiStateView) findViewById(R.id.story_list_stateView);
        AppUtils.trackEvent(this, "53", "44", "0", categoryNames[0]);
    }

    private void showMenu() {
        // The listener is set again each time the menu opens, replacing the previous one; picking
        // an entry closes the popup, updates the label, resets lastVisiblePosition and requests
        // the new category.
        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryAdapter.setSelectedIndex(position);
                if (position == 0) {
                    categoryKey = "";
                } else {
                    categoryKey = categoryNames[position];
                }
                menuPopup.dismiss();
                menuArrow.setBackgroundResource(R.drawable.down);
                storyAdapter.e();
                menuText.setText(categoryNames[position]);
                lastVisiblePosition = 0;
                loadCategories(sortType, categoryKey);
                AppUtils.trackEvent(StoryListActivity.this, "53", "44", String.valueOf(position), categoryNames[position]);
            }
        });
        // Anchored to menuText so the grid drops down beneath the title text.
        menuPopup.showAsDropDown(menuText);
    }
    private void loadCategories(String sort, String constellation) {
        GlobalStoryApi.instance().init(this).getService().getGroupCategory(sort, constellation, new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast without a check, so this call's success value has to be a
                // List of StoryCategoryAsBean or a ClassCastException is thrown.
                showCategories((List<StoryCategoryAsBean>) result);
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
            }

            public void showCategories(List<StoryCategoryAsBean> array) {
                storyAdapter.d(array);
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                showLoadError();
            }
        });
    }
    public void showLoadError() {
        if (recyclerView != null) {
            // The error screen replaces the list only when b() returns 0, so a failed reload
            // otherwise leaves the current rows on screen; the retry and network-settings buttons
            // are rebound on each failure.
            if (storyAdapter.b() == 0) {
                stateView.setViewState(MultiStateView.ViewState.ERROR);
                stateView.findViewById(R.id.repeat).setOnClickListener(retryListener);
                stateView.findViewById(R.id.checkConnected).setOnClickListener(networkListener);
            }
        }
    }
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the current sortType and categoryKey, so it repeats the request for whichever
            // category is selected now.
            loadCategories(sortType, categoryKey);
        }
    };
    View.OnClickListener networkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkSettingsUtils.openNetworkSettings(StoryListActivity.this);
        }
    };

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and restores the down arrow; only when no popup is
        // showing does it leave the activity.
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
            menuArrow.setBackgroundResource(R.drawable.down);
        } else {
            super.onBackPressed();
        }
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager layoutManager = StoryListActivity.this.recyclerView.getLayoutManager();
            // The cast relies on the LinearLayoutManager installed in initViews.
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Show the footer once scrolling stops on the last item
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Index of the final adapter position; for example a getItemCount() of 11 gives
                // 10, and the footer appears only if findLastVisibleItemPosition last reported 10
                // when scrolling stopped.
                int totalItemCount = storyAdapter.getItemCount() - 1;
                if (lastVisiblePosition == totalItemCount) {
                    storyAdapter.g().setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
