/*
 * Shows one page-by-page ranking list that is fetched from the server and drawn in a RecyclerView
 * with a footer row. setRankType goes through resetAndLoad to requestData, which posts an
 * encrypted JSON request through the base class. The reply comes back in finishQuery or failQuery.
 * The scroll listener asks for the next page when scrolling stops near the end of the list.
 * pageNo, loadingPage, noMoreData and lastVisiblePosition are shared between the scroll listener
 * and the query callbacks. finishQuery uses the adapter that initViews creates in
 * onActivityCreated.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.BookStoreActivity;
import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.adapter.CategoryRankAdapter;
import com.android.comicsisland.bean.CategoryRightBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comic.bubble.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商店人气榜fragment
 */
public class RankListFragment extends BaseQueryFragment {

    private Context activity;
    private RecyclerView recyclerView;
    private CategoryRankAdapter adapter;
    private DatabaseOperator shelfHelper;
    private DisplayImageOptions imageOptions;
    private View footerView;
    /**
     * Holds the last state reported to onScrollStateChanged.
     */
    private int scrollState;
    private final int idleState = 0x00;
    private final int activeState = 0x01;
    /**
     * Page numbers start at 1. Page 1 replaces the adapter data and any higher page is appended to
     * it.
     */
    private int pageNo = 1;
    /**
     * Sent as "ranktype". The value "7" makes item clicks open story details instead of book
     * details.
     */
    private String rankType="1";
    /**
     * Set when a page comes back with fewer than 20 items, and cleared by resetAndLoad. While it
     * is set, scrolling asks for no more pages.
     */
    private boolean noMoreData = false;
    /**
     * True from the moment a request is sent until finishQuery or failQuery runs. While it is
     * true, the scroll listener does not start another page.
     */
    private boolean loadingPage = false;
    /**
     * Written by onScrolled and read when scrolling becomes idle.
     */
    private int lastVisiblePosition = 0;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        shelfHelper = DatabaseOperator.getInstance(activity);
        shelfHelper.open();
        // Uses the same placeholder while loading and on failure, caches on disc, and decodes as
        // RGB_565, which takes 2 bytes per pixel instead of 4.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.comics.hotoon.oversea.R.layout.fragment_tablist_viewpage, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * reload data according to rankType
     *
     * @param rankType
     */
    public void setRankType(String rankType,String name) {
        this.rankType = rankType;
        // Starts over at page 1, so the list for the new rank type replaces the old one.
        resetAndLoad();
    }


    private void initViews() {
        footerView = LayoutInflater.from(getActivity()).inflate(com.comics.hotoon.oversea.R.layout.list_footer_view_shelf, null);
        // The footer is inflated without a parent, and its background is made fully transparent.
        footerView.findViewById(com.comics.hotoon.oversea.R.id.rootView).setBackgroundColor(Color.parseColor("#00000000"));
        recyclerView = (RecyclerView) getView().findViewById(com.comics.hotoon.oversea.R.id.tablist_comic_rv);
        adapter = new CategoryRankAdapter(com.comics.hotoon.oversea.R.layout.tab_list_comic_item, imageOptions, getActivity());
        adapter.addFooterView(footerView);
        // Stays hidden until finishQuery finds a short or empty page.
        adapter.getFooterView().setVisibility(View.GONE);
        adapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // toDataPosition turns the adapter position into an index into the data list. A
                // click is handled only if that index gives a non-null item.
                if (adapter.getItem(adapter.toDataPosition(position)) != null) {
                    // For rank type "7" the novelid is opened in StoryDetailActivity. For any
                    // other type the bigbookid is passed to BookDetailActivity along with fixed
                    // arguments.
                    if (rankType.equals("7")) {
                        String novelid = ((CategoryRightBean) adapter.getItem(adapter.toDataPosition(position))).novelid;
                        Intent intent = new Intent(getActivity(), StoryDetailActivity.class);
                        intent.putExtra(StoryDetailActivity.STORY_ID_KEY, novelid);
                        startActivity(intent);
                    } else {
                        String bigbookid = ((CategoryRightBean) adapter.getItem(adapter.toDataPosition(position))).bigbookid;
                        BookDetailActivity.startDetail(getActivity(), "10", bigbookid, "0", "42");
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Does nothing once the fragment is no longer attached, because getActivity() is then
            // null.
            if ((BookStoreActivity) getActivity() != null) {
                RecyclerView.LayoutManager layoutManager = RankListFragment.this.recyclerView.getLayoutManager();
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            // 判断是否滚动到底部
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Sets the trigger point four rows before the last adapter item. For example, with
                // getItemCount 21, lastPrefect is 17, so stopping with position 17 or later
                // visible asks for the next page.
                int lastPrefect = adapter.getItemCount() - 1 - 3;
                // Skips the check when the list has no laid-out rows.
                if (recyclerView.getLayoutManager().getChildCount() > 0) {
                    if (lastVisiblePosition >= lastPrefect && !noMoreData && !loadingPage
                            && CommonUtils.isNetworkAvailable(getActivity())) {
                        // pageNo is raised before the request so the request asks for the next
                        // page. failQuery lowers it again.
                        pageNo++;
                        requestData();
                    }
                }
            }

        }
    };

    /**
     * reset and reload data according to rankType self
     */
    private void resetAndLoad() {
        pageNo = 1;
        noMoreData = false;
        lastVisiblePosition = 0;
        if (adapter != null) {
            // The adapter is null if this runs before initViews.
            adapter.getFooterView().setVisibility(View.GONE);
        }
        // Runs with pageNo 1, so finishQuery calls setData instead of addData.
        requestData();
    }

    private void requestData() {
        // Without a network it only shows a toast. loadingPage and pageNo stay as they were.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            try {
                JSONObject json = new JSONObject();
                json.put("ranktype", rankType);
                json.put("pageno", pageNo);
                // A page size of 20 matches the threshold that finishQuery uses to spot the last
                // page.
                json.put("pagesize", "20");
                reqParam.clear();
                // Set before the post so that a scroll during the request cannot start a second
                // one.
                loadingPage = true;
                // Sends the JSON as the body of an encrypted POST to the rank endpoint. The false
                // and -1 arguments go straight to the base class.
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.COMICS_RANK_PATH,json.toString(),false,-1);
            } catch (Exception e) {
            }
        } else {
            if (activity != null) {
                ToastUtil.showShort(getActivity(), activity.getString(com.comics.hotoon.oversea.R.string.net_not_connect));
            }
        }

    }

    @Override
    protected void failQuery(Throwable t, String strMsg, int errorNo, String url) {
        super.failQuery(t, strMsg, errorNo, url);
        // Clearing the flag lets the next idle scroll request again. For example, if page 3 fails,
        // pageNo goes back to 2, and the retry raises it to 3 again.
        loadingPage = false;
        // The failed page is asked again by the next scroll.
        pageNo--;
    }

    @Override
    protected void finishQuery(String t, int flag) {
        super.finishQuery(t, flag);
        // Cleared before any early return, so a bad reply does not block further loads.
        loadingPage = false;
        if (t == null) return;
        try {
            String code = CommonUtils.getJsonValue(t, "code");
            // Any code other than "200" leaves both the list and the footer unchanged.
            if (!"200".equals(code)) return;
            String info = CommonUtils.getJsonValue(t, "info");
            // Treats a blank info value, or one of two characters or fewer such as "{}" or "[]",
            // as having no data.
            if (TextUtils.isEmpty(info) || info.length() <= 2) return;
            // Reads "ranklist" inside "info" and turns it into a list of CategoryRightBean through
            // a Gson TypeToken.
            String categInfo = CommonUtils.getJsonValue(info, "ranklist");
            List<CategoryRightBean> categoryLists = JsonUtils2.fromJson(categInfo, new TypeToken<ArrayList<CategoryRightBean>>() {
            }.getType());

            if (categoryLists != null && !categoryLists.isEmpty()) {
                // A short page is taken as the last one. For example, 13 items sets noMoreData.
                if (categoryLists.size() < 20) noMoreData = true;
                if (pageNo == 1) {
                    adapter.setData(categoryLists);
                } else {
                    adapter.addData(categoryLists);
                }
                adapter.setSortType(rankType);
            }

            // Shows the footer when the page is missing, empty or shorter than 20, and hides it
            // after a full page. An empty page shows the footer but does not set noMoreData.
            if (categoryLists == null || categoryLists.size() == 0 || categoryLists.size() < 20) {
                adapter.getFooterView().setVisibility(View.VISIBLE);
            } else {
                adapter.getFooterView().setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Parsing errors are only printed, and the list keeps what it already had.
            e.printStackTrace();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void firstResumeVisible() {

    }

    @Override
    public void resumeVisible() {

        if (adapter != null) {
            if (adapter.getDataCount() == 0) {
            }
        }
    }

    @Override
    public void pauseVisible() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
