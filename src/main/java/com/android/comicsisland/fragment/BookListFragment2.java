/*
 * Shows one theme's paged list in a RecyclerView, choosing the comic adapter or the keyword
 * adapter from typeContent. The keyword map given to newInstance7 travels through the arguments as
 * JSON and becomes the extra parameters of each page request. Requests start from applyBookList
 * when it succeeds, from onLazyLoad, from the retry button and from scrollListener. Replies come
 * back through finishQuery or failQuery, which share pageNo and hasMore with requestBooks.
 * onActivityCreated casts the host to ThemeComicListActivity and calls its loadData, so the
 * fragment must live inside that activity.
 */
package com.android.comicsisland.fragment;

import android.content.Context;
import android.content.Intent;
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

import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.ThemeComicListActivity;
import com.android.comicsisland.adapter.BookListAdapter2;
import com.android.comicsisland.adapter.SearchKeywordRecyclerAdapter;
import com.android.comicsisland.bean.SearchKeyWordsBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.MultiStateView;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.q;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comic.bubble.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Paged theme list fragment. typeContent "1" or "2" selects the book adapter and any other value
 * selects the search-keyword adapter; finishQuery and showError use whichever of the two is set.
 */
public class BookListFragment2 extends LazyLoadFragment {
    private static final String TAG = BookListFragment2.class.getSimpleName();
    public static final String TYPE_CONTENT_KEY="TYPE_CONTENT";
    public static final String SHOW_TOPICON_KEY="SHOW_TOPICON";
    public static final String SUBJECT_KEYWORD_KEY="SUBJECT_KEYWORD";
    private String typeContent;
    private boolean showTopIcon;
    /**
     * Rebuilt from the JSON argument in onCreate; when it is null, requestBooks does nothing and
     * no page is ever fetched.
     */
    private Map<String,String> subjectKeywords;
    private RecyclerView recyclerView;
    private BookListAdapter2 bookAdapter;//漫画的适配器
    /**
     * Set instead of bookAdapter when typeContent is not "1" or "2"; onActivityCreated builds
     * exactly one of the two, and the ternaries in finishQuery and showError pick whichever is
     * non-null.
     */
    private SearchKeywordRecyclerAdapter searchAdapter;
    private DisplayImageOptions imageOptions;
    private MultiStateView stateView;

    //是否有更多数据
    private boolean hasMore;
    /**
     * Last page number sent; 0 means nothing has been requested yet, so the first request sends
     * page 1.
     */
    public int pageNo = 0;
    /**
     * Sent as pagesize and also used as the threshold for hasMore: a reply shorter than this ends
     * paging.
     */
    public int pageSize = 15;
    /**
     * Inflated in onCreateView and attached to whichever adapter is built; showLoadAllFooter edits
     * its two children.
     */
    private View footerView;
    private TextView moreCategoryText;
    private ProgressBar progressBar;

    /**
     * The map is stored as a JSON string because the Bundle holds it as a String. onCreate reads
     * all three values back through getArguments() without a null check, so a fragment created any
     * other way has no arguments and fails there.
     */
    public static BookListFragment2 newInstance7(String typeContent,boolean showTopIcon, Map<String,String> subjectKeyword){
        BookListFragment2 fragment = new BookListFragment2();
        Bundle bundle=new Bundle();
        bundle.putString(TYPE_CONTENT_KEY,typeContent);
        bundle.putBoolean(SHOW_TOPICON_KEY,showTopIcon);
        bundle.putString(SUBJECT_KEYWORD_KEY, JsonUtils.toJson(subjectKeyword));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Bound to the error view's repeat button in showError; it passes true so the state view shows
     * loading while the page is fetched again.
     */
    View.OnClickListener retryClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // requestBooks pre-increments pageNo, so stepping back one first makes the retry fetch
            // the same page again. For example, after page 1 fails pageNo is 1, it goes to 0, and
            // the request sends 1.
            pageNo=pageNo>0? pageNo-1:0; //使自增之后结果为前一个pageNo
            requestBooks(subjectKeywords,true);
        }
    };

    View.OnClickListener checkConnectClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NetworkSettingsUtils.openSettings(getActivity());
        }
    };

    /**
     * The a() override fetches the next page while hasMore holds and otherwise marks the footer as
     * complete; finishQuery and failQuery call d() on this listener after each reply.
     */
    q scrollListener=new q() {
        @Override
        public void a() {
            if(hasMore) {
                requestBooks(subjectKeywords,false);
            }else {
                showLoadAllFooter();
            }
        }

        @Override
        public void b() {

        }
    };
    com.quadelia.hfrecyleviewlib.c_2.e bookItemClickListener = new com.quadelia.hfrecyleviewlib.c_2.e() {
        @Override
        public void OnItemClick(View view, int position) {
            // The position is first mapped through d() and the item is then read with c(); a book
            // without a bigbook_id opens nothing.
            VisitBookModel data=bookAdapter.c(bookAdapter.d(position));
            if (!TextUtils.isEmpty(data.bigbook_id)) {
                Intent i = new Intent(getActivity(), BookDetailActivity.class);
                i.putExtra("bigBookId", data.bigbook_id);
                getActivity().startActivity(i);
            }
        }
    };
    com.quadelia.hfrecyleviewlib.c_2.e searchItemClickListener = new com.quadelia.hfrecyleviewlib.c_2.e() {
        @Override
        public void OnItemClick(View view, int position) {
            // Results without an id are ignored; an empty updateepisode routes to the book page
            // with bigBookId, and any other value routes to the anime page with videoid.
            SearchKeyWordsBean data=(SearchKeyWordsBean) searchAdapter.c(searchAdapter.d(position));

            if(data!=null&&data.id!=null){
                if(CommonUtils.isEmpty(data.updateepisode)){//漫画
                    Intent i = new Intent(getActivity(), BookDetailActivity.class);
                    i.putExtra("bigBookId", data.id);
                    startActivity(i);
                }else{
                    Intent i = new Intent(getActivity(),AnimeDetailActivity.class);
                    i.putExtra("videoid",data.id);
                    startActivity(i);
                }
            }

        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // typeContent falls back to saved state only when the argument is empty; showTopIcon and
        // the keywords come from the arguments alone.
        typeContent=getArguments().getString(TYPE_CONTENT_KEY);
        showTopIcon=getArguments().getBoolean(SHOW_TOPICON_KEY);
        subjectKeywords= JsonUtils.toMap(getArguments().getString(SUBJECT_KEYWORD_KEY));
        if(savedInstanceState!=null){
            if(TextUtils.isEmpty(typeContent)){
                typeContent=savedInstanceState.getString(TYPE_CONTENT_KEY);
            }
        }
        // Covers are cached on disk but not in memory and decoded as RGB_565; the same drawable
        // serves the loading, empty-URI and failed images.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_bookrack)
                .showImageForEmptyUri(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TYPE_CONTENT_KEY,typeContent);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The footer is inflated here, before the list layout, so it already exists when
        // onActivityCreated hands it to the adapter.
        footerView = inflater.inflate(com.comics.hotoon.oversea.R.layout.sort_list_footer_view, null);
        moreCategoryText = (TextView) footerView.findViewById(com.comics.hotoon.oversea.R.id.tvMoreCategory);
        progressBar = (ProgressBar) footerView.findViewById(com.comics.hotoon.oversea.R.id.progBar);
        return inflater.inflate(com.comics.hotoon.oversea.R.layout.layout_recycle_stateview, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stateView=(MultiStateView) view.findViewById(com.comics.hotoon.oversea.R.id.recycle_stateview);
        recyclerView = (RecyclerView) view.findViewById(com.comics.hotoon.oversea.R.id.support_recyclerview);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null typeContent, or any value other than "1" and "2", selects the keyword adapter.
        // Only the book adapter receives showTopIcon; the keyword adapter is given false.
        if(typeContent!=null&&(typeContent.equals("1")||typeContent.equals("2"))){
            bookAdapter=new BookListAdapter2(com.comics.hotoon.oversea.R.layout.book_item_new,imageOptions,showTopIcon);
            bookAdapter.h(footerView);
            bookAdapter.a(bookItemClickListener);
            recyclerView.setAdapter(bookAdapter);
        }else{
            searchAdapter=new SearchKeywordRecyclerAdapter(com.comics.hotoon.oversea.R.layout.book_item_new,imageOptions,false);
            searchAdapter.h(footerView);
            searchAdapter.a(searchItemClickListener);
            recyclerView.setAdapter(searchAdapter);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((ThemeComicListActivity)getActivity()).loadData();


    }
    /**
     * With flag true the loading state is shown first: the first load and retries pass true, and
     * scroll paging passes false. Null params make the call a no-op, while no network or an error
     * building the body goes to showError.
     */
    private void requestBooks(Map<String,String> params,boolean flag){
        if(params!=null){
            if(flag){
                stateView.setViewState(MultiStateView.ViewState.LOADING);
            }
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                reqParam.clear();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("apptype", 6);
                    jsonObject.put("channel", ChannelUtil.getChannel(getActivity()));
                    jsonObject.put("appversionno", AppUtils.getAppVersion((Context) getActivity()));
                    // pageNo is incremented before it is sent: from 0 the first call sends "1" and
                    // the next sends "2". The params loop runs after the defaults, so a key in
                    // params such as pageno replaces the default value.
                    jsonObject.put("pageno", ++pageNo + "");
                    jsonObject.put("pagesize", pageSize + "");//每次返回最大条数
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                    // The mark and dialog flag are the same for every page; finishQuery ignores
                    // the mark, so each reply is parsed as a page of this list.
                    exePostQureyForEncrypt(ApiConstants.BASE_URL + ApiConstants.THEME_COMICS_URL, jsonObject.toString(), false, -1);
                } catch (Exception e) {
                    showError();
                }
            } else {
                showError();
            }
        }
    }

    @Override
    protected void failQuery(Throwable arg0, String arg1, int arg2, String type) {
        super.failQuery(arg0, arg1, arg2, type);
        // A later page that failed is requested again on the next scroll.
        if(pageNo>1) pageNo--;
        // showError changes the view only while the list is still empty; otherwise the loaded
        // items stay visible.
        showError();
        scrollListener.d();

    }

    @Override
    protected void finishQuery(String arg0, int arg1) {
        super.finishQuery(arg0, arg1);
        scrollListener.d();
        // The content state is set before parsing, so a failed later page leaves the earlier items
        // on screen.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        try {
            if ("200".equals(CommonUtils.getJsonValue(arg0,"code"))) {
                arg0 = CommonUtils.getJsonValue(arg0,"info");
                // The element type follows the adapter built in onActivityCreated, so one parser
                // serves both kinds of list.
                Type listType = bookAdapter != null ? new TypeToken<ArrayList<VisitBookModel>>() {}.getType() : new TypeToken<ArrayList<SearchKeyWordsBean>>() {}.getType();
                List list = JsonUtils.fromJson(CommonUtils.getJsonValue(arg0, "comicsList"), listType);
                if (list != null && list.size() > 0) {
                    // For example, with pageSize 15 a full page of 15 keeps hasMore true, while 9
                    // items clear it and the load-all footer shows at once.
                    hasMore=list.size()>=pageSize;
                    if (bookAdapter != null) bookAdapter.e(list); else searchAdapter.e(list);
                    stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    if(!hasMore)showLoadAllFooter();
                }

                else {
                    // An empty page on an empty list shows the empty state; after earlier pages it
                    // only completes the footer.
                    hasMore=false;
                    if ((bookAdapter != null ? bookAdapter.b() : searchAdapter.b())==0) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }else {
                        showLoadAllFooter();
                    }
                }
            }else {
                showError();
            }
        } catch (Exception e) {
            showError();
        }
    }

    /**
     * The retry and settings listeners are attached each time the error view is shown.
     */
    public void showError() {
        if ((bookAdapter != null ? bookAdapter.b() : searchAdapter.b())==0) {
            stateView.setViewState(MultiStateView.ViewState.ERROR);
            stateView.findViewById(com.peltario.radiusimage.R.id.repeat).setOnClickListener(retryClickListener);
            stateView.findViewById(com.comics.hotoon.oversea.R.id.checkConnected).setOnClickListener(checkConnectClickListener);
        }
    }
    /**
     * Hides the spinner and shows the load_all text; the footer itself stays attached.
     */
    public void showLoadAllFooter(){
        progressBar.setVisibility(View.GONE);
        moreCategoryText.setText(getResources().getString(com.comics.hotoon.oversea.R.string.load_all));
    }
    @Override
    public boolean requirementInitFinished(Object data, boolean success) {
        return applyBookList((List<VisitBookModel>)data,success);
    }
    /**
     * Acts only when the book adapter exists and data is non-null: it hands the extracted ids to
     * the adapter and, if success is true and keywords exist, loads the first page with the
     * loading state. In that case it returns true even when no request was sent. A missing
     * adapter, null data or an exception in that block falls back to the superclass result.
     */
    public boolean applyBookList( List<VisitBookModel> data,boolean success){
        boolean superChanged=false;
        if(bookAdapter!=null&&data!=null){
            try {
                List<String> ids=extractBookIds(data);
                bookAdapter.setBookIds(ids);

                if(subjectKeywords!=null){
                    if(success){
                        requestBooks(subjectKeywords, true);
                    }
                }
                return  true;
            }catch (Exception e){

            }
        }
        return superChanged||super.requirementInitFinished(data, success);
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // Skipped before onViewCreated, while stateView is still null, and while the state view
        // reports that it is loading.
        if(stateView!=null&&!stateView.isLoadingView()) requestBooks(subjectKeywords,true);

    }

    /**
     * Returns null, not an empty list, for null or empty input; otherwise it returns one
     * bigbook_id per book in order, nulls included.
     */
    public List<String> extractBookIds(List<VisitBookModel> data){
        List<String> list=null;
        if(data!=null&&!data.isEmpty()){
            list=new ArrayList<>(data.size());
            for(VisitBookModel booj:data){
                list.add(booj.bigbook_id);
            }
        }
        return list;
    }
}
