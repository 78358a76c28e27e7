/*
 * Shows a story's chapter parts in a paged list, loading 200 parts per request from the remote
 * service when the network is up and from the local database when it is not. setStory must come
 * before firstResumeVisible, which builds the views (reading story.ibvo) and then calls
 * refreshParts; refreshParts reuses the cached list, shows the set story, or fetches the story by
 * id. Every route that loads parts goes through loadParts, which picks a start oid and either
 * reads the database or calls fetchParts. applyParts hands each page to partAdapter with a
 * different call per DataState, sets isLastPage when a page holds fewer than 200 parts, and passes
 * the page to the host's PartsListener. A popup of 200-part ranges lets the user jump through the
 * list, and tapping a part opens the reader or sends the user to log in.
 */
package com.android.comicsisland.storypart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.story.KingReaderActivity;
import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.adapter.story.RangeAdapter;
import com.android.comicsisland.adapter.story.StoryPartAdapter;
import com.android.comicsisland.bean.UserAccountBean;
import com.android.comicsisland.bean.story.DataState;
import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.bean.story.StoryReadBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.fragment.BaseQueryFragment2;
import com.android.comicsisland.story.GlobalStoryApi;
import com.android.comicsisland.story.StoryRemoteCallBack;
import com.android.comicsisland.story.StoryRemoteResult;
import com.android.comicsisland.story.db.StoryCollectDbOperator;
import com.android.comicsisland.story.util.ChangeModelUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ScreenUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.NestedRefreshLayout;
import com.quadelia.hfrecyleviewlib.q;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as click listener for partDirectorText and is passed to partAdapter.a in initViews, with
 * taps arriving at OnItemClick.
 */
public class StoryPartFragment extends BaseQueryFragment2<StoryBean> implements View.OnClickListener, com.quadelia.hfrecyleviewlib.c_2.e {

    /**
     * 没有值，通常表示无效
     */
    private static final int NO_VALUE = -1;

    private View rootView;
    private TextView updateInfoText;
    private TextView partDirectorText;
    private RecyclerView recyclerView;
    private NestedRefreshLayout refreshLayout;
    private StoryPartAdapter partAdapter;
    private PopupWindow rangePopup;
    private RangeAdapter rangeAdapter;
    private TextView endTipText;
    private ProgressBar loadingBar;
    private LinearLayout loadingLayout;
    /**
     * Time in ms of the last accepted item tap, used to drop taps that come within 500 ms of it.
     */
    private long lastClickTime;
    private PartsListener listener;
    /**
     * Set by applyParts when a page has fewer than 200 parts; while true, loadMoreListener
     * requests nothing, and an online load from oid 1 clears it.
     */
    private boolean isLastPage=false;
    private StoryBean story;
    private String storyId;
    private int pageOffset = 0;
    /**
     * The list from the latest REFRESH; refreshParts reapplies it instead of loading again, and
     * fetchParts writes it to the database.
     */
    List<StoryPartBean> parts;
    private DatabaseOperator dbHelper;

    /**
     * a() asks for the page after the last shown part unless isLastPage is set, in which case it
     * only hides the footer's loading views.
     */
    q loadMoreListener = new q() {
        @Override
        public void a() {
            if (!isLastPage) {
                loadParts(storyId, NO_VALUE, DataState.APPEND);
            } else {
                hideLoading();
            }
        }

        @Override
        public void b() {
        }
    };

    /**
     * Implemented by the host activity; receives each page that applyParts hands to the adapter.
     */
    public interface PartsListener {
        void onPartsChanged(List<StoryPartBean> beans);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement PartsListener.
        listener = (PartsListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_story_part, container, false);
        getArguments();
        dbHelper = DatabaseOperator.getInstance(getContext());
        return rootView;
    }

    public static final int TYPE_GRID = 0;
    public static final int TYPE_LIST = 1;

    /**
     * Does nothing until onCreateView has set rootView, and needs story to be non-null, since it
     * reads story.ibvo for the chapter count.
     */
    public void initViews() {
        if (rootView != null) {
            View footerView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.sort_list_footer_view, null);
            loadingBar = (ProgressBar) footerView.findViewById(R.id.progBar);
            loadingLayout = (LinearLayout) footerView.findViewById(R.id.loading_layout);
            updateInfoText = (TextView) rootView.findViewById(R.id.kReaderIndex_updateInfo);
            partDirectorText = (TextView) rootView.findViewById(R.id.kReaderIndex_partDirector);
            partDirectorText.setOnClickListener(this);
            refreshLayout = (NestedRefreshLayout) rootView.findViewById(R.id.kReaderIndex_refreshLayout);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.support_recyclerview);
            partAdapter = new StoryPartAdapter(R.layout.layout_kreader_index_part);
            partAdapter.setMaxTextWidth(ScreenUtils2.getScreenWidth(getContext()));
            partAdapter.h(footerView);
            partAdapter.a(this);
            recyclerView.setAdapter(partAdapter);
            recyclerView.addItemDecoration(new com.quadelia.hfrecyleviewlib.i(1, rootView.getContext().getResources().getColor(R.color.bg_color_grey)));
            recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.addOnScrollListener(loadMoreListener);
            updateInfoText.setText(String.format(rootView.getContext().getResources().getString(R.string.totalCountChapter),String.valueOf(story.ibvo)));
            refreshLayout.setOnRefreshListener(new NestedRefreshLayout.a_2() {
                @Override
                public void a() {
                    // Pulling to refresh loads the block of parts before the first shown part and
                    // inserts it at the top; offline it only calls refreshLayout.a(false).
                    if (CommonUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
                        // When partAdapter.b() is 0 the start is taken as 1, which ends the
                        // refresh without loading anything.
                        int startOid = partAdapter.b() == 0 ? 1 : partAdapter.c(0).getOid();
                        if (startOid == 1) {
                            refreshLayout.a(false);
                        } else {
                            //向前加载上一页章节
                            if (startOid - 200 > 0) {
                                startOid = startOid - 200;
                            }
                            if (startOid - 200 == 0) {
                                startOid = 1;
                            }
                            loadParts(storyId, startOid, DataState.INSERT_TOP);
                        }
                    } else {
                        refreshLayout.a(false);
                    }
                }
            });
            updateChapterCount(story);
        }
    }

    @Override
    public void setStory(StoryBean bean) {
        if (bean != null) {
            story = bean;
            storyId = bean.bid;
        }
    }

    @Override
    public boolean hasStory() {
        return story != null;
    }

    @Override
    public void firstResumeVisible() {
        initViews();
        refreshParts();
    }

    @Override
    public void resumeVisible() {

    }

    @Override
    public void pauseVisible() {
    }

    /**
     * Copies read_vid, read_oid and read_vn from the current user's collected copy of the story,
     * if one exists, so the list can mark the last read part.
     */
    public void restoreReadProgress(StoryBean story){
        if(story!=null){
            StoryBean tmpStory=GlobalStoryApi.instance().getLocalService().queryCollectStroy(ApiUrls.CURRENT_USER.uid,story.bid);
            if(tmpStory!=null){
                story.read_vid=tmpStory.read_vid;
                story.read_oid=tmpStory.read_oid;
                story.read_vn=tmpStory.read_vn;
            }
        }
    }

    /**
     * 更新章节数目
     */
    public void updateChapterCount(StoryBean Story_Bean){
        // Quietly skips the update when there is no story, initViews has not run yet, or resources
        // are unavailable.
        if(Story_Bean==null||updateInfoText==null||getResources()==null)return;

        updateInfoText.setText(String.format(getResources().getString(R.string.totalCountChapter),String.valueOf(Story_Bean.ibvo)));
    }

    /**
     * 加载章节列表
     */
    public void refreshParts() {
        if (parts != null) {
            applyParts(parts, DataState.REFRESH);
        } else if (story != null) {
            showStory(story);
        } else {
            loadStory(storyId);
        }
    }

    /**
     * Offline, falls back to the collected copy in the local database and shows a toast if there
     * is none; online, the fetched story goes to showStory.
     */
    public void loadStory(String storyId) {
        if (TextUtils.isEmpty(storyId)) return;
        if (!CommonUtils.isNetworkAvailable(getActivity().getApplicationContext())) {//如果没有网络
            StoryBean StoryBean=StoryCollectDbOperator.getStoryCollect(dbHelper,storyId);
            if(StoryBean!=null){
                showStory(StoryBean);
            }else{
                ToastUtil.showToast(getContext(),getResources().getString(R.string.net_not_connect));
            }
        } else {
            GlobalStoryApi.instance().getService().asyncStoryInfo(storyId, new StoryRemoteCallBack() {
                @Override
                public void onSuccess(Object response) {
                    showStory((StoryBean) response);
                }

                @Override
                public void onError(StoryRemoteResult.Error error) {
                }
            });
        }
    }

    /**
     * Whichever route supplies the story, its parts are reloaded from oid 1 with REFRESH.
     */
    public void showStory(StoryBean bean) {
        if (bean != null) {
            story = bean;
            updateChapterCount(story);
            loadParts(String.valueOf(bean.bid), 1, DataState.REFRESH);
        }
    }

    public void hideLoading(){
        if(loadingLayout!=null){
            loadingLayout.setVisibility(View.GONE);
        }
        if(loadingBar!=null){
            loadingBar.setVisibility(View.GONE);
        }
        if(endTipText!=null){
            endTipText.setVisibility(View.GONE);
        }
    }

    public void loadParts(String storyId, int fromOid, DataState state) {
        //传参有效性判断
        if (TextUtils.isEmpty(storyId)) return;
        if (fromOid == NO_VALUE) {
            // With NO_VALUE and APPEND, a last shown oid of 200 makes the next page start at 201.
            if (state == DataState.REFRESH || partAdapter.b() == 0) {//如果是刷新则默认从oid=1开始
                fromOid = 1;
            } else {
                fromOid = (partAdapter.c(partAdapter.b() - 1)).getOid() + 1;
            }
        }
        //如果没有网络，从数据库取出数据
        if (!CommonUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            // When offline, parts come from the local database starting at fromOid and are
            // applied with the state the caller asked for.
            List<StoryPartBean> dbParts = StoryCollectDbOperator.getStoryChaptersListByOID(GlobalStoryApi.instance().getDbo(), storyId, fromOid, 200);
            applyParts(dbParts, state);//加载完成，显示数据
        } else {
            //如果有网络，请求网络数据
            // Loading from oid 1 re-enables paging, because a later short page sets isLastPage
            // again.
            if (fromOid == 1) isLastPage = false;//第一页数据则重置最后一页状态为false
            fetchParts(storyId, fromOid, state);
        }
    }

    /**
     * state is final so that both callbacks apply or close the page with the state the caller
     * chose.
     */
    public void fetchParts(String storyId, int fromOid, final DataState state) {
        GlobalStoryApi.instance().getService().getBookVolumes(storyId, fromOid, 200,new StoryRemoteCallBack() {
            @Override
            public void onSuccess(Object result) {
                applyVolumes((List<StoryPartBean>) result);
            }

            @Override
            public void onError(StoryRemoteResult.Error error) {
                // On failure no parts are applied, but the load-more listener and refresh layout
                // are still closed.
                finishLoading(state);
                if (refreshLayout != null) refreshLayout.a(false);
            }

            void applyVolumes(List<StoryPartBean> result) {
                //加载结束，处理UI和数据
                applyParts(result, state);
                //保存数据到数据库　
                StoryCollectDbOperator.insertStoryChapters(GlobalStoryApi.instance().getDbo(), parts);
                if (refreshLayout != null) refreshLayout.a(false);
            }

        });
    }

    public void finishLoading(DataState state) {
        if (loadMoreListener != null) loadMoreListener.d();
        if (loadingBar != null) {
        }
    }

    /**
     * A null result is ignored completely, leaving isLastPage and the adapter unchanged.
     */
    public void applyParts(List<StoryPartBean> result, DataState state) {
        if (result != null) {
            // A page of 150 parts sets isLastPage, which stops further load-more requests; a full
            // page of 200 leaves paging on.
            isLastPage=result.size() < 200;
            finishLoading(state);
            // Without an adapter or a story, the page is dropped and only isLastPage and
            // finishLoading take effect.
            if (partAdapter != null && story != null) {
                // Progress is read again for each page, so the selected vid follows the latest
                // saved read position.
                restoreReadProgress(story);
                partAdapter.setSelectedVid(String.valueOf(story.read_vid));
                partAdapter.setStory(story);
                if (state == DataState.INSERT_TOP) {
                    partAdapter.a(0, result);
                } else if (state == DataState.REFRESH) {
                    // Only REFRESH stores the list into parts, which refreshParts and fetchParts
                    // later use.
                    parts = result;
                    partAdapter.d(result);
                } else if (state == DataState.APPEND) {
                    partAdapter.e(result);
                }
                // Hides the footer's loading views once the last page is in.
                if(isLastPage)hideLoading();
                if(listener!=null){
                    listener.onPartsChanged(result);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //按章看漫
            case R.id.kReaderIndex_partDirector:
                showPartDirectory();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnItemClick(View view, int pos) {
        // A tap 300 ms after the last accepted one is ignored; one 600 ms later goes through and
        // resets the timer.
        if (System.currentTimeMillis() - lastClickTime < 500)
            return;
        lastClickTime = System.currentTimeMillis();
        StoryPartBean StoryPart = partAdapter.c(partAdapter.d(pos));
        UserAccountBean userAccount = null;
        if (getActivity() != null) {
            userAccount = ((StoryDetailActivity) getActivity()).userAccount;
        }
        // A paid part with no account sends the user to log in (request 5) when no uid is known;
        // when a uid exists it asks the activity for the profile instead; free parts, or any part
        // once an account is loaded, open the reader.
        if (!StoryPart.isFree() && userAccount == null&&TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {//VIP情况下
            ToastUtil.showTip(getActivity(), getString(R.string.login_seeMoreComic));
            getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 5);
        } else if (!StoryPart.isFree() && userAccount == null) {
            ((StoryDetailActivity) getActivity()).requestUserProfile(ApiUrls.CURRENT_USER.uid);
        } else {
            StoryReadBean storyReadBean = new StoryReadBean();

            storyReadBean.bid = storyId;
            storyReadBean.bn = story.bn;
            storyReadBean.cid=""+StoryPart.getVid();
            storyReadBean.oid=StoryPart.getOid();
            storyReadBean.story=story.clone();
            // The reader receives up to 100 parts built from the shown parts around the tapped
            // part's vid.
            storyReadBean.partList= ChangeModelUtils.buildPreReadParts(String.valueOf(StoryPart.getVid()),shownParts(),100);
            storyReadBean.userAccount=userAccount;
            Intent intent = new Intent(getActivity(), KingReaderActivity.class).putExtra("storyReadBean", storyReadBean);
            // Request 6 is handled in onActivityResult to refresh the read marker.
            getActivity().startActivityForResult(intent, 6);
        }
    }

    /**
     * Copies the items at indices 0 to b() - 1 of partAdapter in order, so the reader gets the
     * parts as they appear.
     */
    private List<StoryPartBean> shownParts() {
        List<StoryPartBean> shown = new ArrayList<>(partAdapter.b());
        for (int i = 0; i < partAdapter.b(); i++) {
            shown.add(partAdapter.c(i));
        }
        return shown;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==6||requestCode==5){//阅读界面返回要刷新该章节UI
            if(story!=null){
                restoreReadProgress(story);
                if(story.read_vid>0&&partAdapter!=null){
                    partAdapter.setSelectedVid(String.valueOf(story.read_vid));
                    partAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 显示章节目录
     */
    public void showPartDirectory() {
        if(story!=null){
            if(partAdapter==null||partAdapter.b()==0){
                if (getResources()!=null)ToastUtil.showToast(getContext(), getResources().getString(R.string.loading));
                return;
            }
            // The popup and its range adapter are created on the first call and reused afterwards.
            if (rangePopup == null) {
                View contentView = View.inflate(getContext(), R.layout.popup_part_list, null);
                RecyclerView rangeRecycle = (RecyclerView) contentView.findViewById(R.id.partRecycle);
                rangePopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rangeAdapter = new RangeAdapter(R.layout.layout_popup_rangeitem);
                rangeRecycle.setAdapter(rangeAdapter);
                rangeRecycle.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            }
            rangePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            rangePopup.setFocusable(true);
            rangePopup.setOutsideTouchable(true);// 点击pop其他地方消失
            rangePopup.isOutsideTouchable();
            rangePopup.update();
            rangePopup.showAsDropDown(partDirectorText);
            // The click handler and the range list are set again on each show, so the ranges
            // follow the current story.ibvo.
            rangeAdapter.a(new com.quadelia.hfrecyleviewlib.c_2.e() {
                @Override
                public void OnItemClick(View view, int pos) {
                    if (rangePopup != null) rangePopup.dismiss();
                    if (rangeAdapter != null && partAdapter != null) {
                        RangeAdapter.RangeItem rangeItem = rangeAdapter.c(pos);
                        // With shown oids 201 to 400, a range starting at 201 gives offset 0 and
                        // scrolls to position 0, or to 1 when partAdapter.f() is not null; a range
                        // starting at 401 lies outside and is loaded with REFRESH from 401.
                        if (partAdapter.b() > 0 &&
                                rangeItem.start >= (partAdapter.c(0)).getOid() &&
                                rangeItem.start <= ( partAdapter.c(partAdapter.b() - 1)).getOid()) {
                            // The scroll position is the offset of rangeItem.start from the first
                            // shown oid, plus one when partAdapter.f() is not null.
                            int offset = rangeItem.start - (partAdapter.c(0)).getOid();
                            recyclerView.scrollToPosition(partAdapter.f() == null ? offset : (offset + 1));
                        } else {//加载新的一页
                            loadParts(storyId, rangeItem.start, DataState.REFRESH);
                        }
                    }
                }
            });
            rangeAdapter.d(buildRanges(200, story.ibvo));
        }
    }

    /**
     * Splits totalCount parts into blocks of rangeSize; for example, 450 parts give 1 - 200, 201 -
     * 400 and 401 - 450, and 400 parts give exactly two full blocks.
     */
    private List<RangeAdapter.RangeItem> buildRanges(int rangeSize, int totalCount) {
        // Rounds the division up so that a partial last block still gets its own range.
        int rangeSum = totalCount % rangeSize == 0 ? totalCount / rangeSize : (totalCount / rangeSize) + 1;
        List<RangeAdapter.RangeItem> rangeList = new ArrayList<>(rangeSum);
        // A total of 0 gives an empty list and so no ranges in the popup.
        if (totalCount == 0) return rangeList;
        for (int i = 0; i < rangeSum; i++) {
            RangeAdapter.RangeItem range = new RangeAdapter.RangeItem();
            range.start = i * rangeSize + 1;
            range.end = i < rangeSum - 1 ? (i + 1) * rangeSize : totalCount;
            range.label = range.start + " - " + range.end;
            rangeList.add(range);
        }
        return rangeList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsume = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (rangePopup != null && rangePopup.isShowing()) {
                    rangePopup.dismiss();
                    isConsume = true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return isConsume;
    }

}
