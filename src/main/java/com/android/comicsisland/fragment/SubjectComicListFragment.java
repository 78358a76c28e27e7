/*
 * Shows a paged list of comics filtered by a parameter map passed in as JSON arguments. The first
 * page loads when the activity is created, and further pages load as the RecyclerView scrolls to
 * its footer. loadData raises page and posts the parameters to the filter list endpoint.
 * finishQuery appends the comicsList rows, sets hasMore when a full page of pageSize came back and
 * updates the state view or footer, while failQuery steps page back. The error and empty states
 * cover the view only while the adapter holds no rows; once rows exist they stay in place.
 */
package com.android.comicsisland.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.SubjectComicListActivity;
import com.android.comicsisland.adapter.VisitBookAdapter2;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.firebase.FirebaseAnalyticsHelper;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SubjectComicListFragment extends LazyLoadFragment<List<VisitBookModel>> {


    /**
     * Bundle key for the parameter map, written as JSON by newInstance6 and read back in onCreate.
     */
    public static final String ARG_KEYWORD = "SUBJECT_KEYWORD";
    private static final String TAG = SubjectComicListFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private MultiStateView stateView;
    private VisitBookAdapter2 adapter;
    private DisplayImageOptions imageOptions;
    private View footerView;
    private TextView moreCategoryText;
    private ProgressBar progressBar;
    private Map<String, String> keywordParams;
    /**
     * True when the last reply was a full page; onLoadMore sends requests only while it holds.
     */
    private boolean hasMore;
    /**
     * Number of the last page requested. It starts at 0 and is raised before each request, so the
     * first request asks for page 1.
     */
    public int page = 0;
    public int pageSize = 15;

    public static SubjectComicListFragment newInstance6(Map<String, String> keywordsParams) {
        SubjectComicListFragment fragment = new SubjectComicListFragment();
        Bundle args = new Bundle();
        // The map is kept as JSON in the arguments, which the framework restores when it
        // re-creates the fragment.
        args.putString(ARG_KEYWORD, JsonUtils.toJson(keywordsParams));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean requirementInitFinished(List<VisitBookModel> data, boolean forceRefresh) {
        // Delegates to handleInitData, which reloads only when forceRefresh is set.
        return handleInitData(data, forceRefresh);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getArguments().getString(ARG_KEYWORD);
        keywordParams = JsonUtils.toStringMap(json);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(com.peltario.comic.bubble.R.drawable.loading_bookrack)
                .showImageForEmptyUri(com.peltario.comic.bubble.R.drawable.loading_bookrack)
                .showImageOnFail(com.peltario.comic.bubble.R.drawable.loading_bookrack).cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ALPHA_8).build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated before the adapter exists so onActivityCreated can attach it and
        // showLoadAllFooter can change its text and progress bar.
        footerView = inflater.inflate(R.layout.sort_list_footer_view, null);
        moreCategoryText = (TextView) footerView.findViewById(R.id.tvMoreCategory);
        progressBar = (ProgressBar) footerView.findViewById(R.id.progBar);
        return inflater.inflate(R.layout.layout_recycle_stateview, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateView = (MultiStateView) view.findViewById(R.id.recycle_stateview);
        recyclerView = (RecyclerView) view.findViewById(R.id.support_recyclerview);
        recyclerView.addOnScrollListener(loadMoreListener);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new VisitBookAdapter2(R.layout.subject_comic_item, getActivity());
        adapter.addFooterView(footerView);
        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The first request shows the loading state; keywordParams was filled in onCreate.
        loadData(keywordParams, true);
    }

    com.quadelia.hfrecyleviewlib.LoadMoreScrollListener loadMoreListener = new com.quadelia.hfrecyleviewlib.LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            // With no pages left, reaching the footer only shows the all-loaded text and sends no
            // request.
            if (hasMore) {
                loadData(keywordParams, false);
            } else {
                showLoadAllFooter();
            }
        }

        @Override
        public void onScrollToTop() {

        }
    };
    RecyclerItemListeners.OnItemClickListener itemClickListener = new RecyclerItemListeners.OnItemClickListener() {

        @Override
        public void OnItemClick(View itemView, int position) {
            // The click position is turned into a data index through getDataPosition before the
            // row is read.
            VisitBookModel model = (VisitBookModel) adapter.getItemData(adapter.getDataPosition(position));
            // Rows without a bigbook_id ignore clicks.
            if (!TextUtils.isEmpty(model.bigbook_id)) {
                // A "special" parameter, when present, is passed on to the detail screen;
                // otherwise an empty string is sent.
                if (TextUtils.isEmpty(keywordParams.get("special"))) {
                    BookDetailActivity.startDetailWithPos(getActivity(), "2", model.bigbook_id, "", "47", "41");
                } else {
                    BookDetailActivity.startDetailWithPos(getActivity(), "2", model.bigbook_id, keywordParams.get("special"), "47", "41");
                }
                // Catching here keeps a host that is not a SubjectComicListActivity, where the
                // cast throws, from breaking the click after navigation has started.
                try {
                    String ssspecialName = ((SubjectComicListActivity) getActivity()).title;
                    FirebaseAnalyticsHelper.logSubjectEvent(getActivity(), ssspecialName, true);//添加数据统计 点击
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void loadData(Map<String, String> keywordParams, boolean showLoading) {
        if (keywordParams == null) {
            return;
        }

        if (showLoading) {
            stateView.setViewState(MultiStateView.ViewState.LOADING);
        }

        if (CommonUtils.isNetworkAvailable(this.getActivity())) {
            reqParam.clear();
            JSONObject jo = new JSONObject();

            try {
                jo.put("apptype", 6);
                jo.put("channel", ChannelUtil.getChannel(getActivity()));
                jo.put("appversionno", AppUtils.getAppVersion((Context) getActivity()));
                // page is raised before sending, so while the reply is pending it already holds
                // the new number; failQuery and the retry button step it back.
                jo.put("pageno", "" + (++page));
                jo.put("pagesize", "" + pageSize);
                // Filter entries go in last, so a key equal to one of the fixed fields above
                // replaces that field's value.
                for (Map.Entry<String, String> entry : keywordParams.entrySet()) {
                    jo.put(entry.getKey(), entry.getValue());
                }
                // finishQuery here does not check the -1 tag, so every reply is treated as a comic
                // page.
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.COMICS_FILTER_LIST_V2_PATH, jo.toString(), false, -1);
            } catch (Exception e) {
                // A failure while building the request takes the same error path as a missing
                // network.
                showErrorState();
            }
        } else {
            showErrorState();
        }
    }

    @Override
    protected void failQuery(Throwable t, String strMsg, int rspTpCd, String rspCd) {
        super.failQuery(t, strMsg, rspTpCd, rspCd);
        // With rows on screen, step page back so the next load-more asks for the same page again.
        if (adapter.getDataCount() > 0 && page > 0) {
            page--;
        }
        showErrorState();
        // Clears the listener's loading flag so onLoadMore can fire again after a failure.
        loadMoreListener.resetLoadState();
    }

    @Override
    protected void finishQuery(String data, int rspTpCd) {
        super.finishQuery(data, rspTpCd);
        // Reset before parsing so a later scroll can trigger the next page whatever this reply
        // holds.
        loadMoreListener.resetLoadState();
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        try {
            final String code = CommonUtils.getJsonString(data, "code");
            boolean response = "200".equals(code);
            if (response) {
                String dataString = CommonUtils.getJsonString(data, "info");
                Type listType = new TypeToken<ArrayList<VisitBookModel>>() {
                }.getType();
                // Rows come from info.comicsList in the reply.
                List<VisitBookModel> list = JsonUtils.parseList(CommonUtils.getJsonString(dataString, "comicsList"), listType);
                // An empty page ends paging: with no rows yet the empty state shows, otherwise the
                // footer reports everything loaded.
                if (list == null || list.size() <= 0) {
                    hasMore = false;
                    if (adapter.getDataCount() == 0) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    } else {
                        showLoadAllFooter();
                    }
                    return;
                }
                // Example: with pageSize 15, a reply of 15 rows keeps paging, and one of 9 rows
                // shows the all-loaded footer.
                hasMore = list.size() >= pageSize ? true : false;
                adapter.addData(list);
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                if (!hasMore) {
                    showLoadAllFooter();
                }
                return;
            }

        } catch (Exception e) {

        }
        // Reached for a code other than "200" or for any exception thrown while parsing.
        showErrorState();
    }

    public void showErrorState() {
        // With rows already shown, the error state is skipped so the list stays visible.
        if (adapter.getDataCount() == 0) {
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            // The retry and network buttons belong to the error layout, so their listeners are
            // attached each time it is shown.
            stateView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(retryListener);
            stateView.findViewById(R.id.checkConnected).setOnClickListener(checkNetworkListener);
        }
    }

    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            {
                // Undoes the raise made by the failed request without going below 0, so the page
                // is requested again. Example: a failed first load leaves page 1, retry sets 0,
                // and loadData sends pageno 1.
                page = page <= 0 ? 0 : page - 1;
                loadData(keywordParams, true);
            }
        }
    };
    View.OnClickListener checkNetworkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkSettingsUtils.openNetworkSettings(getActivity());
        }
    };

    public void showLoadAllFooter() {
        progressBar.setVisibility(View.GONE);
        moreCategoryText.setText(getResources().getString(R.string.load_all));
    }

    /**
     * Returns true once the adapter exists and data is non-null, and asks for the next page with
     * the loading state when forceRefresh is set. Otherwise it falls back to the base result,
     * which is false.
     */
    public boolean handleInitData(List<VisitBookModel> data, boolean forceRefresh) {
        try {
            if (adapter != null && data != null) {
                if (keywordParams != null && forceRefresh) {
                    loadData(keywordParams, true);
                }
                return true;
            }
        } catch (Exception e) {

        }
        return super.requirementInitFinished(data, forceRefresh);

    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        if (stateView != null && !stateView.isLoadingView()) {
        }
    }

    /**
     * 获得指定漫画的id
     *
     * @param comics 指定的漫画数据
     * @return 指定漫画的id，数据为空时返回null
     */
    public List<String> extractBookIds(List<VisitBookModel> comics) {
        List<String> pubIds = null;

        if (comics != null && !comics.isEmpty()) {
            pubIds = new ArrayList<String>(comics.size());
            for (VisitBookModel comic : comics) {
                // Ids are added in list order, one per comic, including null ids.
                pubIds.add(comic.bigbook_id);
            }
        }

        return pubIds;
    }

}
