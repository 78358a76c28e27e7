/*
 * Shows paged anime search results for the keyword held by the host search activity. When a search
 * finds nothing, it shows a grid of recommended videos instead. Searches and recommendation
 * fetches both go through the inherited query helpers and come back in finishQuery, which tells
 * them apart by the tag 0 or 1 passed with each request. The keyword, page number and the
 * loadFinished and reloading flags are shared by the request, response and scroll paths. A search
 * raises reloading and its response or failure clears it, and a keyword change seen on resume or
 * on an activity result restarts from page 1.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.activity.ResultSearchNewActivity;
import com.android.comicsisland.adapter.NoneAnimationResultAdapter;
import com.android.comicsisland.adapter.SearchAnimationAdapter;
import com.android.comicsisland.bean.SearchBookResultBean;
import com.android.comicsisland.bean.VideoCategoryBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comic.bubble.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the result list, the recommendation grid and the tip button that
 * switches pages in the host's ViewPager.
 */
public class SearchAnimeFragment extends BaseQueryFragment implements View.OnClickListener
        ,SearchAnimationAdapter.OnAnimationItemClickListener, NoneAnimationResultAdapter.NoneAnimationItemClickListener{

    /**
     * Set in onAttach; its keyword field is what this fragment copies into keyword on first show
     * and on refresh.
     */
    private ResultSearchNewActivity searchActivity;
    private Context context;

    private String keyword;
    private DisplayImageOptions imageOptions;
    private DatabaseOperator dbHelper;

    private RecyclerView resultList,noneResultList;
    private View noneResultView;
    private TextView noneResultTip,noneResultTipButton;

    private SearchAnimationAdapter resultAdapter;
    private NoneAnimationResultAdapter noneResultAdapter;

    /**
     * Mirrors setUserVisibleHint; a search with hits is logged only while this is true.
     */
    private boolean userVisible;

    private final int typeMatch=0,typeRelation=1;

    /**
     * pageNo is the page sent by requestSearch and requestRecommend: it starts at 1, grows by one
     * per scroll-triggered load and goes back to 1 when the keyword changes. pageSize is sent as
     * the page size and is compared with the relation list length to detect the last page.
     */
    private int pageNo=1,pageSize=10;
    /**
     * loadFinished stops paging once a short or missing page arrives. reloading is true while a
     * search (tag 0) is in flight, so the scroll listener cannot start a second one.
     */
    private boolean loadFinished=false,reloading=false;

    /**
     * Holds every search hit received so far, in the order the hits were handed to the adapter,
     * because onItemClick looks a clicked position up here.
     */
    private List<SearchBookResultBean> bookResults=new ArrayList<>();
    /**
     * Replaced as a whole by each recommendation response; onItemClick indexes it for clicks in
     * the no-result grid.
     */
    private List<VideoCategoryBean> categoryList=new ArrayList<>();

    @Override
    public void onAttach(Activity activity){
        // The cast requires the host to be ResultSearchNewActivity; any other host throws
        // ClassCastException here.
        searchActivity=(ResultSearchNewActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.context=getActivity();

        // Uses the same placeholder for loading and for failure; RGB_565 stores two bytes per
        // pixel instead of four, and drops transparency.
        imageOptions=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        return inflater.inflate(com.comics.hotoon.oversea.R.layout.fragment_search_result_book,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        dbHelper=DatabaseOperator.getInstance(context);
        dbHelper.open();

        // Runs after onCreateView, so getView() inside setupViews already returns the inflated
        // layout.
        setupViews();
    }

    private void setupViews(){
        resultList=(RecyclerView)getView().findViewById(com.comics.hotoon.oversea.R.id.search_result_rv);
        LinearLayoutManager bookListManager=new LinearLayoutManager(getActivity());
        bookListManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(bookListManager);
        resultList.setItemAnimator(new DefaultItemAnimator());
        PagingScrollListener pageListener=new PagingScrollListener();
        // The listener casts the layout manager back to LinearLayoutManager, which holds because
        // of the manager set just above.
        resultList.addOnScrollListener(pageListener);
        resultAdapter=new SearchAnimationAdapter(context,imageOptions);
        resultAdapter.setOnItemClickListener(this);
        resultList.setAdapter(resultAdapter);

        noneResultView=getView().findViewById(com.comics.hotoon.oversea.R.id.include_search_result_none);
        noneResultTip=(TextView)noneResultView.findViewById(com.comics.hotoon.oversea.R.id.none_search_result_tip);
        noneResultTipButton=(TextView)noneResultView.findViewById(com.comics.hotoon.oversea.R.id.none_search_result_tip2);

        noneResultList=(RecyclerView)noneResultView.findViewById(com.comics.hotoon.oversea.R.id.none_search_result_rv);
        // Recommendations show three per row inside the no-result view, which handleSearchResult
        // makes visible only when a search finds nothing.
        GridLayoutManager bookListManager2=new GridLayoutManager(context,3);
        noneResultList.setLayoutManager(bookListManager2);
        noneResultList.setItemAnimator(new DefaultItemAnimator());
        noneResultAdapter=new NoneAnimationResultAdapter(context,imageOptions);
        noneResultAdapter.setOnItemClickListener(this);
        noneResultList.setAdapter(noneResultAdapter);

        noneResultTipButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(String from,View view,int position){
        Intent intent=new Intent(context,AnimeDetailActivity.class);
        // The from tag says which adapter was clicked, and so which list the position indexes; an
        // unrecognised tag still opens the detail screen, without a videoid extra.
        if(TextUtils.equals("AnimationResult",from))
            intent.putExtra("videoid",bookResults.get(position).id);
        else if(TextUtils.equals("NoneAnimationResult",from))
            intent.putExtra("videoid",categoryList.get(position).id);
        startActivity(intent);
    }

    /**
     * Sends the search for the current pageNo, so callers must set pageNo first; the type value
     * "3" differs from the "2" the book fragment sends. Without a network it only shows a toast
     * and leaves reloading unchanged.
     */
    public void requestSearch(String key){
        if(CommonUtils.isNetworkAvailable(context)){
            reqParam.clear();
            mapPutValue("name",key);
            mapPutValue("type","3");
            mapPutValue("pageno",pageNo+"");
            mapPutValue("pagesize",pageSize+"");
            mapPutValue("version","2");
            // Raised before the call so that end-of-list events are ignored until finishQuery or
            // failQuery clears it for tag 0.
            reloading=true;
            exeGetQueryAddToken(ApiConstants.API_BASE_URL+ApiConstants.SEARCH_BOOK_AUTHOR_V2_ALT_PATH,true,0);
        }else{
            Toast.makeText(context,com.comics.hotoon.oversea.R.string.detail_net_error,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches recommendations under tag 1; with pageSize 10 it asks for 9 items. Without a network
     * it does nothing and shows no message.
     */
    private void requestRecommend(){
        if(CommonUtils.isNetworkAvailable(getActivity())){
            reqParam.clear();
            JSONObject jsonObject=new JSONObject();
            try{
                jsonObject.put("pageno",pageNo);
                jsonObject.put("pagesize",pageSize-1);
                jsonObject.put("type","1");
                jsonObject.put("specialid","838");
                jsonObject.put("israndom","1");
                // Tag 1 routes the response to handleCategories; an exception while building the
                // body is only printed.
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL+ApiConstants.VIDEO_FILTER_LIST_PATH,jsonObject.toString(),true,1);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void failQuery(Throwable error,String content,int type,String url){
        super.failQuery(error,content,type,url);
        // Only tag 0 touches reloading, so a failed recommendation fetch leaves paging as it was.
        if(type==0)
            reloading=false;
    }

    @Override
    protected void finishQuery(String result,int type){
        super.finishQuery(result,type);
        // Cleared before parsing, so even a response rejected below re-enables paging.
        if(type==0)
            reloading=false;
        try{
            if(result!=null){
                String code=CommonUtils.getJsonString(result,"code");
                // Only a "200" code with an info field reaches the handlers; anything else, or an
                // exception, leaves the views unchanged.
                if("200".equals(code)){
                    String info=CommonUtils.getJsonString(result,"info");
                    if(info!=null){
                        if(type==0)
                            handleSearchResult(info);
                        else if(type==1)
                            handleCategories(info);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void handleSearchResult(String info){
        String strMatch=CommonUtils.getJsonString(info,"matchbook");
        String strRelat=CommonUtils.getJsonString(info,"relationbook");

        // Either list may be null or empty. The no-result branch runs only when no hits were kept
        // from earlier pages and both lists are empty, so an empty later page goes to the results
        // branch and ends paging there.
        List<SearchBookResultBean> listMatch=JsonUtils.parseList(strMatch,new TypeToken<ArrayList<SearchBookResultBean>>(){}.getType());
        List<SearchBookResultBean> listRelat=JsonUtils.parseList(strRelat,new TypeToken<ArrayList<SearchBookResultBean>>(){}.getType());

        //无搜索结果
        if(bookResults.size()<1&&(listRelat==null||listRelat.isEmpty())&&(listMatch==null||listMatch.isEmpty())){
            AppUtils.logSearchEvent(getActivity(),"7",null,keyword,"0","1");
            // Recommendations are fetched only if the no-result view is not already showing, so a
            // repeated empty search keeps the grid it has.
            if(noneResultView.getVisibility()!=View.VISIBLE)
                requestRecommend();
            resultList.setVisibility(View.GONE);
            noneResultView.setVisibility(View.VISIBLE);
            String tip="Sorry，No Results Found";
            SpannableStringBuilder sb=new SpannableStringBuilder(tip);
            noneResultTip.setText(sb);
        }

        //有搜索结果
        else{
            if(userVisible)
                AppUtils.logSearchEvent(getActivity(),"7",null,keyword,"1","1");
            resultList.setVisibility(View.VISIBLE);
            noneResultView.setVisibility(View.GONE);

            // Match hits are appended before relation hits, which keeps bookResults and the
            // adapter in the same order.
            if(listMatch!=null){
                bookResults.addAll(listMatch);
                resultAdapter.appendItems(listMatch);
            }
            if(listRelat!=null&&listRelat.size()>0){
                bookResults.addAll(listRelat);
                resultAdapter.appendItems(listRelat);
                // On the first page the list scrolls back to the top after the new items are
                // added.
                if(pageNo==1)
                    resultList.scrollToPosition(0);
            }

            // A relation list shorter than pageSize, for example 4 of 10, marks the last page: a
            // footer is added once and paging stops. A full page of 10 leaves loadFinished false,
            // so reaching the end requests page 2.
            if(listRelat!=null){
                if(listRelat.size()<pageSize){
                    if(!resultAdapter.hasFooter()){
                        View footView= LayoutInflater.from(context).inflate(com.comics.hotoon.oversea.R.layout.list_footer_view_shelf,null);
                        resultAdapter.setFooterView(footView);
                    }
                    loadFinished=true;
                }
            }else{
                // With no relation list, paging always stops. The footer is added only when
                // earlier pages exist: either bookResults holds more than this page's match hits,
                // or there is no match list but hits were kept from before.
                if(listMatch!=null){
                    if(bookResults.size()>listMatch.size()&&!resultAdapter.hasFooter()){
                        View footView= LayoutInflater.from(context).inflate(com.comics.hotoon.oversea.R.layout.list_footer_view_shelf,null);
                        resultAdapter.setFooterView(footView);
                    }
                }else{
                    if(bookResults.size()>0&&!resultAdapter.hasFooter()){
                        View footView= LayoutInflater.from(context).inflate(com.comics.hotoon.oversea.R.layout.list_footer_view_shelf,null);
                        resultAdapter.setFooterView(footView);
                    }
                }
                loadFinished=true;
            }
        }
    }

    private void handleCategories(String info){
        // Skips an empty or near-empty payload; "[]" has length 2 and is skipped.
        if(!TextUtils.isEmpty(info)&&info.length()>2){
            Type type=new TypeToken<ArrayList<VideoCategoryBean>>(){}.getType();
            Gson gson=new Gson();
            try{
                categoryList=gson.fromJson(info,type);
                if(categoryList!=null&&categoryList.size()>0){
                    noneResultAdapter.setBeans(categoryList);
                    // Sets the adapter again once it has the new beans.
                    noneResultList.setAdapter(noneResultAdapter);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A result code of 1 from a started activity triggers a keyword check.
        if(resultCode==1)
            refreshIfChanged();
    }

    private void refreshIfChanged(){
        // Acts only when the activity's keyword differs from the one last searched. It clears the
        // kept hits, the adapter items and loadFinished, and restarts at page 1 so that positions
        // stay aligned.
        if(searchActivity!=null&&!TextUtils.equals(searchActivity.keyword,keyword)){
            this.keyword=searchActivity.keyword;
            pageNo=1;
            bookResults.clear();
            resultAdapter.clearItems();
            loadFinished=false;
            requestSearch(keyword);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        userVisible=isVisibleToUser;
    }

    @Override
    public void firstResumeVisible(){
        // Runs on the first visible resume: it copies the keyword from the host and runs the first
        // search.
        this.keyword=searchActivity.keyword;
        requestSearch(keyword);
    }

    @Override
    public void resumeVisible(){
        // Later resumes search again only if the keyword changed in the meantime.
        refreshIfChanged();
    }

    @Override
    public void pauseVisible(){

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case com.comics.hotoon.oversea.R.id.none_search_result_tip2:
                // Switches the host's ViewPager to page index 3.
                ViewPager viewPager=(ViewPager)getActivity().findViewById(com.comics.hotoon.oversea.R.id.search_result_rv_viewPager);
                viewPager.setCurrentItem(3);
                break;
        }
    }

    private class PagingScrollListener extends RecyclerView.OnScrollListener{
        int firstVisiblePos,lastVisiblePos,itemCount,childCount;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState){
            super.onScrollStateChanged(recyclerView, newState);
            itemCount=recyclerView.getLayoutManager().getItemCount();
            childCount=recyclerView.getLayoutManager().getChildCount();
            if(childCount>0){
                // Runs on every scroll state change, using the positions recorded by onScrolled.
                // For example, itemCount 10 with lastVisiblePos 9 raises pageNo to 2 and searches
                // again, unless paging has finished or a search is in flight.
                if(lastVisiblePos==itemCount-1&&!loadFinished&&!reloading){
                    pageNo++;
                    requestSearch(keyword);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            //获取的是完整显示的条目位置
            firstVisiblePos=layoutManager.findFirstCompletelyVisibleItemPosition();
            // Records the last partly visible position, which is what the end-of-list check
            // compares.
            lastVisiblePos=layoutManager.findLastVisibleItemPosition();
        }
    }
}
