/*
 * Shows paged book search results for the keyword held by the host search activity. When a search
 * finds nothing, it shows a grid of recommended comics instead. Searches (tag 0) and
 * recommendation fetches (tag 1) go through the inherited query helpers and return through
 * finishQuery, which passes them to handleSearchResult or handleBooks. The keyword, pageNo and the
 * loadFinished and reloading flags are shared by the request, response and scroll paths, so a
 * search blocks further paging until its response or failure arrives. Each page with hits also
 * stores the keyword in the SEARCH_HISTORY table, once per distinct keyword.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.ResultSearchNewActivity;
import com.android.comicsisland.adapter.NoneBookResultAdapter;
import com.android.comicsisland.adapter.SearchBookAdapter;
import com.android.comicsisland.bean.SearchBookResultBean;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.firebase.FirebaseAnalyticsHelper;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comic.bubble.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for the result list, the recommendation grid and the tip button that
 * switches the host's ViewPager.
 */
public class SearchBookFragment extends BaseQueryFragment implements View.OnClickListener
        ,SearchBookAdapter.OnBookItemClickListener, NoneBookResultAdapter.NoneBookItemClickListener{

    /**
     * Set in onAttach; its keyword is copied into keyword on first show and whenever it changes.
     */
    private ResultSearchNewActivity searchActivity;
    private Context context;

    private String keyword;
    private DisplayImageOptions imageOptions;
    private DatabaseOperator dbHelper;

    private RecyclerView resultList,noneResultList;
    private View noneResultView;
    private TextView noneResultTip,noneResultTipButton;

    private SearchBookAdapter resultAdapter;
    private NoneBookResultAdapter noneResultAdapter;

    /**
     * Mirrors setUserVisibleHint; a search with hits is logged only while this is true.
     */
    private boolean userVisible;

    private final int typeMatch=0,typeRelation=1;

    /**
     * pageNo is sent with every search and recommendation request. It grows by one per
     * scroll-triggered load and goes back to 1 on a keyword change. pageSize is sent as the page
     * size and marks a short last page.
     */
    private int pageNo=1,pageSize=10;
    /**
     * loadFinished stops paging after a short or missing page; reloading blocks the scroll
     * listener while a search is in flight.
     */
    private boolean loadFinished=false,reloading=false;

    /**
     * Holds all kept hits in the same order as the adapter, with match hits at the front;
     * onItemClick indexes it by the clicked position.
     */
    private List<SearchBookResultBean> bookResults=new ArrayList<>();
    /**
     * Replaced by each recommendation response and indexed by clicks in the no-result grid.
     */
    private List<VisitBookModel> visitList=new ArrayList<>();

    @Override
    public void onAttach(Activity activity){
        // The cast requires the host to be ResultSearchNewActivity, or it throws
        // ClassCastException.
        searchActivity=(ResultSearchNewActivity)activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.context=getActivity();

        // Uses the same placeholder while loading and on failure; RGB_565 uses two bytes per pixel
        // instead of four.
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
        // Opened before any history query; saveSearchHistory relies on it.
        dbHelper.open();

        setupViews();
    }

    private void setupViews(){
        resultList=(RecyclerView)getView().findViewById(com.comics.hotoon.oversea.R.id.search_result_rv);
        LinearLayoutManager bookListManager=new LinearLayoutManager(getActivity());
        bookListManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(bookListManager);
        resultList.setItemAnimator(new DefaultItemAnimator());
        PagingScrollListener pageListener=new PagingScrollListener();
        // The listener casts the layout manager to LinearLayoutManager, which holds because of the
        // manager set above.
        resultList.addOnScrollListener(pageListener);
        resultAdapter=new SearchBookAdapter(context,imageOptions);
        resultAdapter.setOnItemClickListener(this);
        resultList.setAdapter(resultAdapter);

        noneResultView=getView().findViewById(com.comics.hotoon.oversea.R.id.include_search_result_none);
        noneResultTip=(TextView)noneResultView.findViewById(com.comics.hotoon.oversea.R.id.none_search_result_tip);
        noneResultTipButton=(TextView)noneResultView.findViewById(com.comics.hotoon.oversea.R.id.none_search_result_tip2);

        noneResultList=(RecyclerView)noneResultView.findViewById(com.comics.hotoon.oversea.R.id.none_search_result_rv);
        // Recommendations show three per row inside the no-result view.
        GridLayoutManager bookListManager2=new GridLayoutManager(context,3);
        noneResultList.setLayoutManager(bookListManager2);
        noneResultList.setItemAnimator(new DefaultItemAnimator());
        noneResultAdapter=new NoneBookResultAdapter(context,imageOptions);
        noneResultAdapter.setOnItemClickListener(this);
        noneResultList.setAdapter(noneResultAdapter);
    }

    @Override
    public void onItemClick(String from,View view,int position){
        // Hides the soft keyboard so that it does not stay open over the detail screen.
        KeyboardUtils.hideKeyboard(getActivity());

        Intent intent=new Intent(context,BookDetailActivity.class);
        intent.putExtra("sourceType","4");
        intent.putExtra("sourceId","0");
        intent.putExtra("deviceId",DeviceUtils.getDeviceId(context));
        // Sends an empty string when the current user has no uid.
        intent.putExtra("userId",TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)?"":ApiConstants.CURRENT_USER.uid);
        intent.putExtra("keyWord",keyword);
        intent.putExtra("funType","7");
        intent.putExtra("eventId",AppUtils.getEventId());

        // The from tag says which list the position indexes; only grid clicks add a posId. An
        // unknown tag opens the detail screen without a bigBookId.
        if(TextUtils.equals("BookResult",from))
            intent.putExtra("bigBookId",bookResults.get(position).id);
        else if(TextUtils.equals("NoneBookResult",from)){
            intent.putExtra("posId","1004");
            intent.putExtra("bigBookId",visitList.get(position).bigbook_id);
        }
        startActivity(intent);
    }

    /**
     * Searches for the current pageNo, so callers set pageNo first; the type value "2" differs
     * from the "3" the anime fragment sends. Without a network it only shows a toast.
     */
    public void requestSearch(String key){
        if(CommonUtils.isNetworkAvailable(context)){
            reqParam.clear();
            mapPutValue("name",key);
            mapPutValue("type","2");
            mapPutValue("pageno",pageNo+"");
            mapPutValue("pagesize",pageSize+"");
            mapPutValue("version","2");
            // Raised before the request so that end-of-list events are ignored until the response
            // or failure for tag 0 clears it.
            reloading=true;
            exeGetQueryAddToken(ApiConstants.API_BASE_URL+ApiConstants.SEARCH_BOOK_AUTHOR_V2_ALT_PATH,true,0);
        }else{
            Toast.makeText(context,com.comics.hotoon.oversea.R.string.detail_net_error,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests recommendations under tag 1, asking for pageSize-1 items, 9 when pageSize is 10.
     * Without a network it does nothing.
     */
    private void requestRecommend(){
        if(CommonUtils.isNetworkAvailable(getActivity())){
            reqParam.clear();
            JSONObject jsonObject=new JSONObject();
            try{
                jsonObject.put("apptype",6);
                jsonObject.put("channel", ChannelUtil.getChannel(context));
                jsonObject.put("appversionno", AppUtils.getAppVersionNo(context));
                jsonObject.put("pageno",pageNo);
                jsonObject.put("pagesize",pageSize-1);
                jsonObject.put("sort","0");
                jsonObject.put("special", "837");
                // An exception while building the JSON body is only printed, and no request is
                // sent.
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL+ApiConstants.COMICS_FILTER_LIST_V2_PATH,jsonObject.toString(),true,1);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the keyword into SEARCH_HISTORY only if no row with that keyword exists yet, so
     * repeated searches and later pages add no duplicates. An empty keyword is not stored.
     */
    public void saveSearchHistory(){
        Cursor c=null;
        if(keyword!=""&&!"".equals(keyword)){
            String sql="select keyword from SEARCH_HISTORY where keyword=?";
            try{
                // The keyword is bound as a query argument, not spliced into the SQL text.
                c=dbHelper.rawQuery(sql,new String[]{String.valueOf(keyword)});
                //如果没查询到，则新增
                if(c.getCount()==0){
                    ContentValues values=new ContentValues();
                    values.put("keyword",keyword);
                    values.put("keytype","4");
                    Date curDate=new Date();
                    //将系统中的当前时间插入到数据库中
                    values.put("searchtime",CommonUtils.formatDate(curDate));
                    dbHelper.insertRow("SEARCH_HISTORY",values);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // The cursor is closed even when the query or the insert throws.
                if(c!=null){
                    c.close();
                }
            }
        }
    }

    @Override
    protected void failQuery(Throwable error,String content,int type,String url){
        super.failQuery(error,content,type,url);
        // Only tag 0 changes reloading, so a failed recommendation fetch does not affect paging.
        if(type==0)
            reloading=false;
    }

    @Override
    protected void finishQuery(String result,int type){
        super.finishQuery(result,type);
        // Cleared before parsing, so a rejected response still re-enables paging.
        if(type==0)
            reloading=false;
        try{
            if(result!=null){
                String code=CommonUtils.getJsonString(result,"code");
                // Only a "200" code with an info field is handled; anything else changes no views.
                if("200".equals(code)){
                    String info=CommonUtils.getJsonString(result,"info");
                    if(info!=null){
                        if(type==0)
                            handleSearchResult(info);
                        else if(type==1)
                            handleBooks(info);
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

        // Either list may be null or empty. The no-result branch needs both lists empty and no
        // hits kept from earlier pages, so an empty later page goes to the results branch and ends
        // paging there.
        List<SearchBookResultBean> listMatch=JsonUtils.parseList(strMatch,new TypeToken<ArrayList<SearchBookResultBean>>(){}.getType());
        List<SearchBookResultBean> listRelat=JsonUtils.parseList(strRelat,new TypeToken<ArrayList<SearchBookResultBean>>(){}.getType());

        //无搜索结果
        if(bookResults.size()<1&&(listRelat==null||listRelat.isEmpty())&&(listMatch==null||listMatch.isEmpty())){
            AppUtils.logSearchEvent(getActivity(),"7",null,keyword,"0","0");
            // Reports the empty search to the analytics helper in addition to the search event
            // above.
            FirebaseAnalyticsHelper.getInstance(getActivity()).logEvent("Search_Noresult","统计搜索无结果");
            resultList.setVisibility(View.GONE);
            noneResultView.setVisibility(View.VISIBLE);
            String tip="Sorry，No Results Found";
            SpannableStringBuilder sb=new SpannableStringBuilder(tip);
            noneResultTip.setText(sb);
            // The tip button gets its listener only here, once a search has come back empty.
            noneResultTipButton.setOnClickListener(this);
            // Unlike the anime fragment, this fetches recommendations on every empty search, even
            // when the no-result view is already showing.
            requestRecommend();
        }
        //有搜索结果
        else{
            if(userVisible){
                AppUtils.logSearchEvent(getActivity(),"7",null,keyword,"1","0");
            }

            resultList.setVisibility(View.VISIBLE);
            noneResultView.setVisibility(View.GONE);

            if(listMatch!=null){
                // Match hits are inserted at the front, and the adapter gets the same hits through
                // prependItems so that its positions line up with bookResults. For example, page 1
                // with match [A] and relations r1 to r10 gives A, r1 to r10; page 2 with match [B]
                // then gives B, A, r1 to r10, and so on.
                bookResults.addAll(0,listMatch);
                resultAdapter.prependItems(listMatch);
            }
            if(listRelat!=null&&listRelat.size()>0){
                bookResults.addAll(listRelat);
                resultAdapter.appendItems(listRelat);
                // On the first page the list scrolls back to the top after the new items are
                // added.
                if(pageNo==1)
                    resultList.scrollToPosition(0);
            }

            // A relation list shorter than pageSize, such as 4 of 10, is the last page: a footer
            // is added once and paging stops. A full page leaves paging open.
            if(listRelat!=null){
                if(listRelat.size()<pageSize){
                    if(!resultAdapter.hasFooter()){
                        View footView= LayoutInflater.from(context).inflate(com.comics.hotoon.oversea.R.layout.list_footer_view_shelf,null);
                        resultAdapter.setFooterView(footView);
                    }
                    loadFinished=true;
                }
            }else{
                // With no relation list, paging stops. The footer appears only when earlier pages
                // exist: bookResults then holds more than this page's match hits, or hits were
                // kept when there is no match list.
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

            // Runs on every page with hits; the existence check in saveSearchHistory keeps a
            // single row per keyword.
            saveSearchHistory();
        }
    }

    private void handleBooks(String info){
        // Skips an empty or near-empty payload; "[]" has length 2.
        if(!TextUtils.isEmpty(info)&&info.length()>2){
            // The comics sit under comicsList inside info; the parsed list replaces visitList.
            String strComics=CommonUtils.getJsonString(info,"comicsList");

            Type type=new TypeToken<ArrayList<VisitBookModel>>(){}.getType();
            Gson gson=new Gson();
            try{
                visitList=gson.fromJson(strComics,type);
                if(visitList!=null&&visitList.size()>0){
                    noneResultAdapter.setBeans(visitList);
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
        // Acts only on a changed keyword. It resets the hits, adapter items, pageNo and
        // loadFinished before searching, so that click positions stay aligned.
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
        requestSearch(searchActivity.keyword);
    }

    @Override
    public void resumeVisible(){
        // Later resumes search again only if the keyword changed.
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
                // Uses the positions stored by onScrolled. For example, itemCount 10 with
                // lastVisiblePos 9 loads page 2, unless paging has finished or a search is
                // pending.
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
            // Records the last partly visible position for the end-of-list check above.
            lastVisiblePos=layoutManager.findLastVisibleItemPosition();
        }
    }
}
