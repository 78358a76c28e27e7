/*
 * Builds the ranking screen: a three-column grid of tabs above a ViewPager with two child pages.
 * Position 0 holds a RankListFragment and position 1 a TabListFragment, and loadTabContent relies
 * on that order. Clicking a tab and swiping the pager both mark the chosen tab as selected and
 * call loadTabContent for that position. firstResumeVisible runs initTopTabs before setupTabs,
 * because setupTabs fills leftAdapter and viewPager, which initTopTabs creates.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.adapter.CategoryLeftAdapter;
import com.android.comicsisland.adapter.FragmentListAdapter;
import com.android.comicsisland.bean.CategoryLeftBean;
import com.android.comicsisland.bean.CategoryRightBean;
import com.android.comicsisland.firebase.FirebaseAnalyticsHelper;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.widget.MultiStateView;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comic.bubble.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店tab排行fragment
 */
public class RankTabFragment extends BaseQueryFragment {

    private MultiStateView stateView;
    private RecyclerView leftRecycler;
    private CategoryLeftAdapter leftAdapter;
    private ViewPager viewPager;
    public View topView;
    private FragmentListAdapter<List<CategoryRightBean>> pagerAdapter;
    private int selectedPosition = 999;
    /**
     * Id of the tab most recently chosen by a click or a swipe. Clicking the tab with this id
     * again does nothing.
     */
    private String selectedId = "";
    private DisplayImageOptions imageOptions;
    /**
     * The index in this list is the tab position. loadTabContent casts each entry by its index.
     */
    private List<Fragment> fragments = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.loading_bookrack);
        registIntoPageTagAction(34536);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.comics.hotoon.oversea.R.layout.layout_fregment_tablist, null);
    }

    /*
     * 顶部tab初始化
     */
    public void initTopTabs() {
        topView = getView().findViewById(com.comics.hotoon.oversea.R.id.tablist_topView);
        viewPager = (ViewPager) getView().findViewById(com.comics.hotoon.oversea.R.id.tablist_viewPager);
        // With a limit of 3, both pages stay alive while the user swipes between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(pageChangeListener);

        stateView = (MultiStateView) getView().findViewById(com.comics.hotoon.oversea.R.id.recycle_stateview);
        stateView.setViewState(MultiStateView.ViewState.CONTENT);

        leftRecycler = (RecyclerView) getView().findViewById(com.comics.hotoon.oversea.R.id.left_recyclerview);
        leftAdapter = new CategoryLeftAdapter(com.comics.hotoon.oversea.R.layout.list_top_item);
        leftAdapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Compares ids, so clicking the tab that is already selected does not reload it.
                if (!selectedId.equals(leftAdapter.getItem(position).id)) {
                    // Clears the selected flag on every tab, then sets "1" on the clicked one, and
                    // notifyDataSetChanged redraws the grid.
                    for (int i = 0; i < leftAdapter.getDataCount(); i++) {
                        leftAdapter.getItem(i).selected = "0";
                    }
                    leftAdapter.getItem(position).selected = "1";
                    leftAdapter.notifyDataSetChanged();
                    selectedId = leftAdapter.getItem(position).id;
                    // When this changes the page, ViewPager also calls onPageSelected, which marks
                    // the same tab and calls loadTabContent for it as well.
                    viewPager.setCurrentItem(position);
                    loadTabContent(position);
                    if (position == 0 ) {
                        FirebaseAnalyticsHelper.getInstance(getActivity())
                                .logEvent("Top_Tophits","点击人气榜Top Hits按钮事件");
                    } else if (position == 1) {
                        FirebaseAnalyticsHelper.getInstance(getActivity())
                                .logEvent("Top_Mostfavorited","");
                    }
                    // Logs the tab position and tab name together with the fixed code "42".
                    AppUtils.trackEvent(getActivity(),"42",null, String.valueOf(position), leftAdapter.getItem(position).name);
                }
            }
        });
        leftRecycler.setAdapter(leftAdapter);
        leftRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Logs position "0" with an empty name when the tabs are first set up.
        AppUtils.trackEvent(getActivity(),"42", null, "0","");
    }

    /**
     * 加载相应Tab的排行数据
     *
     * @param position
     */
    private void loadTabContent(int position) {
        try {
            // Position 1 asks TabListFragment to load more. Any other position passes the tab's id
            // and name to RankListFragment as the rank type. A failed cast or index is printed and
            // then ignored.
            if(position == 1){
                TabListFragment commitFragment = (TabListFragment) fragments.get(position);
                commitFragment.loadMore();
            }else {
                RankListFragment fragment = (RankListFragment) fragments.get(position);
                CategoryLeftBean b = leftAdapter.getItem(position);
                fragment.setRankType(b.id,b.name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Does the same marking as a click but without the selectedId check, so every page
            // change reloads that tab.
            for (int j = 0; j < leftAdapter.getDataCount(); j++) {
                leftAdapter.getItem(j).selected = "0";
            }
            leftAdapter.getItem(i).selected = "1";
            leftAdapter.notifyDataSetChanged();
            selectedId = leftAdapter.getItem(i).id;
            viewPager.setCurrentItem(i);
            loadTabContent(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void firstResumeVisible() {
        // The views must exist before setupTabs fills the adapters.
        initTopTabs();
        setupTabs();
    }

    @Override
    public void resumeVisible() {

    }

    @Override
    public void pauseVisible() {

    }


    private void setupTabs() {
        List<CategoryLeftBean> leftTabs = new ArrayList<>();
        // Tab 0 has id "1", and that id becomes the rank type sent by RankListFragment.
        leftTabs.add(new CategoryLeftBean("1", getString(com.comics.hotoon.oversea.R.string.top_hits_rank), "1"));//人气榜
        leftTabs.add(new CategoryLeftBean("-1", "Most Favorited"));//最喜爱
        leftAdapter.setData(leftTabs);

        /** 初始化tab内容 **/
        //人气榜
        RankListFragment comicFragment = new RankListFragment(); // RankList
        fragments.add(comicFragment);

        //最喜爱
        TabListFragment commitFragment = new TabListFragment(); //most favor
        fragments.add(commitFragment);

        // Uses the activity's support fragment manager, with the fragment list as the pages.
        pagerAdapter = new FragmentListAdapter<List<CategoryRightBean>>(getActivity().getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // Starts loading tab 0 as soon as the pager adapter is set.
        loadTabContent(0);

    }

    @Override
    protected void finishQuery(String t, int flag) {
        super.finishQuery(t, flag);
    }
}
