/*
 * Loads paged story lists for one section into a two-column grid with pull-to-refresh and
 * load-more, and opens the reader on a tap. Section type, category, special id and uid come from
 * the fragment arguments in onActivityCreated, where the presenter is created with this fragment
 * as its view. Every load goes through presenter.loadStories, and the answer comes back in
 * onStoriesLoaded or onError. The shared fields page, loadMode and isLastPage carry the paging
 * state between the refresh listener, loadMoreListener and those callbacks, while the footer
 * switches between a loading view and a no-data view.
 */
package com.peltario.comic.bubble.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadelia.hfrecyleviewlib.HFSpanSizeLookup;
import com.quadelia.hfrecyleviewlib.LoadMoreScrollListener;
import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners.OnItemClickListener;
import com.quadelia.hfrecyleviewlib.SpaceItemDecoration;
import com.quadelia.hfrecyleviewlib.util.DensityUtils;
import com.peltario.bubble.middleware.BubbleManager;
import com.peltario.bubble.middleware.activity.BubbleReaderActivity;
import com.peltario.bubble.middleware.contract.BubbleContract;
import com.peltario.bubble.middleware.model.BubbleActionEvent;
import com.peltario.bubble.middleware.model.BubbleHistoryBean;
import com.peltario.bubble.middleware.model.BubbleStoryBean;
import com.peltario.bubble.middleware.presenter.BubblePresenter;
import com.peltario.comic.bubble.BubbleSectionDetailActivity;
import com.peltario.comic.bubble.R;
import com.peltario.comic.bubble.adapter.StoryRecommendAdapter;
import com.peltario.comic.commonlib.util.NetworkUtils;
import com.peltario.comic.commonlib.util.ToastUtils;
import com.peltario.comic.compoents.LazyFragment;
import com.peltario.comic.corehttp.RemoteResult;

import java.util.List;

public class RecommendFragment extends LazyFragment<String> implements OnItemClickListener,BubbleContract.View {
    RecyclerView recyclerView;
    NestedRefreshLayout refreshLayout;
    StoryRecommendAdapter adapter;
    View loadingView, noDataView;

    /**
     * Read from the arguments under BubbleSectionDetailActivity.TYPE_KEY; on click it is compared
     * with "1" and "2" to choose which action event to post.
     */
    public String sectionType;
    /**
     * Set once a page comes back short, or null while stories are shown; while true, onLoadMore
     * only shows the no-data footer. Pull-to-refresh clears it.
     */
    public boolean isLastPage;

    private String categoryId, specialId, uid;
    private BubbleContract.Presenter presenter;
    private int page = 1;
    /**
     * loadMode is 0 at start and after a failed load-more, 1 for pull-to-refresh and 2 for
     * load-more; onStoriesLoaded and onError branch on it.
     */
    private int pageSize = 20,loadMode = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bubble_recommend, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.support_recyclerview);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new BubblePresenter(BubbleManager.getDataSource(), this);
        // Arguments must be set before this runs, and the uid read here replaces any value given
        // earlier through setData.
        categoryId = getArguments().getString("categoryid");
        specialId = getArguments().getString("specialId");
        uid = getArguments().getString("uid");
        sectionType = getArguments().getString(BubbleSectionDetailActivity.TYPE_KEY);
        loadingView = getActivity().getLayoutInflater().inflate(R.layout.layout_bubble_list_loading, null);
        noDataView = getActivity().getLayoutInflater().inflate(R.layout.layout_bubble_list_nodata, null);
        // An existing adapter is kept, so its data and listener survive a rebuilt view; the
        // loading footer is added only when the adapter is first made.
        if (adapter == null) {
            adapter = new StoryRecommendAdapter(R.layout.fragment_bubble_history_gridflow_item);
            adapter.addFooterView(loadingView);
            adapter.setOnItemClickListener(this);
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        HFSpanSizeLookup spanSizeLookup = new HFSpanSizeLookup();
        spanSizeLookup.setAdapter(adapter);
        spanSizeLookup.setLayoutManager(layoutManager);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        int space = DensityUtils.dp2px(12.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space));
        recyclerView.setPadding(space / 2,0,space / 2,0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(loadMoreListener);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new NestedRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from page 1 with loadMode 1, so the result replaces the list instead of
                // being appended, and clears isLastPage so load-more works again.
                loadMode = 1;
                isLastPage = false;
                page = 1;
                presenter.loadStories(uid,sectionType,categoryId,specialId,page, pageSize);
            }
        });
    }


    @Override
    public void OnItemClick(View v, int pos) {
        if (NetworkUtils.isConnected(getActivity())) {
            // Section types "1" and "2" each post their own action event; any other value posts
            // none.
            if (sectionType.equals("1")) {
                BubbleManager.getEventBus().post(new BubbleActionEvent(100));
            } else if (sectionType.equals("2")) {
                BubbleManager.getEventBus().post(new BubbleActionEvent(101));
            }
            BubbleStoryBean bubbleStoryBean = (BubbleStoryBean)adapter.getItem(adapter.getRealPosition(pos));
            if (bubbleStoryBean != null) {
                BubbleHistoryBean history = presenter.getHistory(uid, bubbleStoryBean.getId());
                //如果没有找到对应的阅读记录,则表示是新的点击
                if (history == null) {
                    // The new record is saved before the reader starts, so the presenter already
                    // holds a record for the story when the reader opens.
                    history = bubbleStoryBean.makeHistory(0);
                    presenter.saveHistory(uid, history);
                }
                Intent intent = new Intent(getActivity(), BubbleReaderActivity.class);
                intent.putExtra("reactnovelid", bubbleStoryBean.getId());
                intent.putExtra("uid",uid);
                startActivity(intent);
            }
        }else{
            ToastUtils.show(getActivity(),R.string.net_not_connect);
        }
    }

    @Override
    public void setData(String s) {
        uid = s;
    }

    @Override
    public boolean isLazyLoad() {
        return true;
    }


    @Override
    public void onFirstVisible() {
        if (NetworkUtils.isConnected(getActivity())) {
            // Requests page 1 without touching page or loadMode; with loadMode still 0, the result
            // is appended. Offline, only a toast is shown.
            presenter.loadStories(uid,sectionType,categoryId,specialId,1, pageSize);
        }else{
            ToastUtils.showText(getActivity(),getResources().getString(R.string.net_not_connect));
        }
    }

    @Override
    public void onVisible() {
        // Loads again only while the adapter holds no stories, which also retries a first load
        // that failed or was skipped offline.
        if (adapter != null && adapter.getDataCount() == 0) {
            onFirstVisible();
        }
    }

    @Override
    public void onInvisible() {

    }

    /**
     * onActivityCreated builds its own presenter, so a presenter set before that call is
     * overwritten.
     */
    public void setPresenter(BubblePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onStoriesLoaded(List<BubbleStoryBean> list) {

        // Results arriving after the activity is gone or finishing are dropped, but finishLoading
        // still runs.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (list != null) {
                // Refresh results replace the list; anything else is appended, and fewer than 20
                // items marks the last page. A load-more page of 12 stories is appended, sets
                // isLastPage and swaps in the no-data footer, while a page of exactly 20 keeps
                // loading enabled.
                if (loadMode == 1) {
                    adapter.refreshData(list);

                } else {
                    adapter.appendData(list);
                    isLastPage = list.size() < 20;
                    if (isLastPage) {
                        adapter.setFooterView(noDataView);
                    }
                }
            } else if ( list == null && adapter.getDataCount() > 0) {
                isLastPage = true;
                adapter.setFooterView(noDataView);
            }
        }
        finishLoading();
    }

    /**
     * Stops both the pull-to-refresh animation and the load-more listener's busy state; it runs
     * after every result and every error.
     */
    public void finishLoading() {
        if (refreshLayout != null) {
            refreshLayout.refreshFinish();
        }
        if (loadMoreListener != null) {
            loadMoreListener.loadFinished();
        }
    }

    @Override
    public void onError(RemoteResult.Error error) {
        // Only a failed load-more undoes its page step; a failed refresh or first load leaves page
        // and loadMode as they were.
        if (loadMode == 2) {
            page--;
            loadMode = 0;
        }
        finishLoading();
    }

    /**
     * Attached to the list in onActivityCreated; onLoadMore requests one page after another until
     * isLastPage is set.
     */
    public LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {

        @Override
        public void onLoadMore() {
            if (!isLastPage) {
                loadMode = 2;
                // page is advanced before the request, and is rolled back when onError is
                // reported.
                page++;
                // The loading footer replaces whichever footer is showing while the next page is
                // requested.
                adapter.setFooterView(loadingView);
                presenter.loadStories( uid,sectionType, categoryId,specialId, page, pageSize);
            } else {
                adapter.setFooterView(noDataView);
            }
        }

        @Override
        public void onReachTop() {

        }
    };

}
