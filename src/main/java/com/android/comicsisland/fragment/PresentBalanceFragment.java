/*
 * Shows a paged list of PresentHistoryBean entries fetched from PRESENT_HISTORY_URL in pages of
 * 50. requestPage posts userid, pageindex and pagesize, and finishQuery passes the reply to
 * parseResponse, which drops entries with isexpired "1" or a negative amount and appends the rest
 * to PresentBalanceAdapter. onScroll and onScrollStateChanged share lastVisibleItem and pageIndex
 * to fetch the next page when the last row is on screen and the network is up, while failQuery and
 * a null reply step pageIndex back. A page of fewer than 50 fetched entries ends paging with a
 * footer, and an empty adapter either fetches the next page or shows an empty view.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.PresentHistoryBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.GsonUtils;
import com.android.comicsisland.utils.PreciseMath;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PresentBalanceFragment extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener {

    /**
     * Inflated once and kept, so a rebuilt fragment view reuses it.
     */
    private View fragmentView;
    private ListView listView;
    private View footerView,emptyView;
    private PresentBalanceAdapter adapter;
    private ViewGroup rootLayout;
    /**
     * 1-based number of the page requested last; stepped back after a later page fails.
     */
    private int pageIndex = 1;
    /**
     * One past the last visible position, set by onScroll and compared with the row count in
     * onScrollStateChanged.
     */
    private int lastVisibleItem = 0;
    /**
     * Set after a page of fewer than 50 fetched entries and never cleared, which stops all further
     * scroll requests.
     */
    private boolean noMoreData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (fragmentView == null){
            fragmentView = inflater.inflate(R.layout.fragment_pay_record,container,false);
        }
        return fragmentView;
    }

    public static PresentBalanceFragment newInstance(){
        return new PresentBalanceFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootLayout = (ViewGroup) fragmentView.findViewById(R.id.rootView);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_shelf, null);
        listView = (ListView)fragmentView.findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        // The adapter survives view recreation, so page 1 is requested only on the first call;
        // later calls just reattach the loaded rows.
        if(adapter == null){
            adapter = new PresentBalanceAdapter();
            // Loads page 1 once; further pages are requested from onScrollStateChanged.
            requestPage();
        }
        listView.setAdapter(adapter);
    }

    private void requestPage(){
        // Unlike the check in onScrollStateChanged, this one also requires a logged-in uid.
        if(CommonUtils.isNetworkAvailable(getActivity()) && ApiConstants.CURRENT_USER.uid != null){
            JSONObject jsonObject = vipJsonObject();
            try {
                jsonObject.put("userid", ApiConstants.CURRENT_USER.uid);
                jsonObject.put("pageindex", pageIndex);
                // 50 here must match the count parseResponse compares fetchedCount against, or
                // paging would stop early or never.
                jsonObject.put("pagesize", 50);
                // finishQuery and failQuery below handle the outcome of this request.
                exePostQureyForEncrypt(ApiConstants.PRESENT_HISTORY_URL,jsonObject.toString(),true,-1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finishQuery(String responseInfo, int requestId) {
        super.finishQuery(responseInfo, requestId);
        // A null reply on a later page steps pageIndex back, the same as a failure, so that page
        // is asked for again on the next scroll.
        if(responseInfo != null){
            parseResponse(responseInfo);
        }else if(pageIndex > 1){
            pageIndex--;
        }
    }

    @Override
    protected void failQuery(Throwable error, String content, int requestId, String url) {
        super.failQuery(error, content, requestId, url);
        // A later page that failed is requested again on the next scroll.
        if(pageIndex > 1){
            pageIndex--;
        }
    }

    private void parseResponse(String responseInfo){
        // Set only when a code-200 reply fetched 50 or more entries; used below to decide between
        // fetching more and showing the empty view.
        boolean fullPage = false;
        try{
            String code = CommonUtils.getJsonValue(responseInfo,"code");
            if("200".equals(code)){
                String info = CommonUtils.getJsonValue(responseInfo, "info");
                if(!TextUtils.isEmpty(info)){
                    List<PresentHistoryBean> list = GsonUtils.fromJson(info,new TypeToken<ArrayList<PresentHistoryBean>>(){}.getType());
                    int fetchedCount = list == null ? 0 : list.size();
                    if(list != null && !list.isEmpty()){
                        // Removing through the Iterator lets entries be dropped while walking the
                        // list, which removing through the list itself would not allow.
                        for(Iterator<PresentHistoryBean> iterator = list.iterator(); iterator.hasNext(); )
                        {
                            PresentHistoryBean s = iterator.next();
                            // For example, an amount of "-0.5" parses below zero and is dropped,
                            // as is any entry with isexpired "1"; a non-numeric amount throws and
                            // skips the rest of this reply.
                            if( s.isexpired.equals("1") || Float.parseFloat(s.amount) < 0 ){
                                iterator.remove();
                            }
                        }
                        if(adapter != null){
                            adapter.addList(list);
                        }
                    }
                    // Measured before filtering, so only a page of fewer than 50 fetched entries
                    // is taken as the last page.
                    if(fetchedCount < 50){
                        noMoreData = true;
                        listView.addFooterView(footerView, null, false);
                    }else{
                        fullPage = true;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Also reached after an exception, showing the empty view if nothing loaded; a full page
        // with nothing to show moves on to the next page instead.
        if(adapter.isEmpty()){
            // For example, a first page of 50 entries that are all expired leaves the adapter
            // empty with fullPage true, so page 2 is requested at once without waiting for a
            // scroll.
            if(fullPage){
                pageIndex++;
                requestPage();
            }else{
                showEmptyView();
            }
        }
    }

    /**
     * Replaces the list in rootLayout with a single empty view that is inflated on first use and
     * reused; exceptions are swallowed.
     */
    private void showEmptyView(){
        try{
            if(emptyView == null){
                emptyView = View.inflate(getActivity(), R.layout.newbookshelf_empty, null);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                emptyView.setLayoutParams(params);
                ((TextView)emptyView.findViewById(R.id.notRead)).setText(getString(R.string.not_vip_record));
            }
            rootLayout.removeAllViews();
            rootLayout.addView(emptyView);
        }catch (Exception e){
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // E.g. with 50 rows and positions 40 to 49 on screen, lastVisibleItem is 50, so page 2
            // is requested once scrolling stops.
            int itemsLastIndex = adapter.getCount();
            if (!noMoreData && lastVisibleItem == itemsLastIndex && CommonUtils.isNetworkAvailable(getActivity())) {
                pageIndex++;
                requestPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * Binds each remaining PresentHistoryBean to item_present_history_record: scaled present and
     * amount, a source label from type, and the end time.
     */
    public  class PresentBalanceAdapter extends BaseListAdapter<PresentHistoryBean>   {
        @Override
        public int getContentView() {
            return R.layout.item_present_history_record;
        }

        @Override
        public void initView(View view, int position, ViewGroup parent) {
            TextView mPresentView = (TextView) getView(view, R.id.present);
            TextView mTypeView = (TextView) getView(view, R.id.type);
            TextView mAmountView = (TextView) getView(view, R.id.amount);
            TextView mEndTimeView = (TextView) getView(view, R.id.endtime);
            try{
                PresentHistoryBean m = getItem(position);
                // present and amount are decimal strings shown scaled by 100 and rounded, e.g.
                // present "0.3" shows 30; a parse failure stops binding the rest of the row, and
                // the catch below ignores it.
                mPresentView.setText(String.valueOf((int)PreciseMath.round(Float.parseFloat(m.present)*100,0)) + "漫画券");
                int s = (int)PreciseMath.round(Float.parseFloat(m.amount) * 100, 0);
                mAmountView.setText("余额:"+ String.valueOf(s));
                // Codes "1" to "6" each map to a fixed source label and any other code gets the
                // fallback label; a null type throws inside the try and leaves the label unset.
                switch (m.type){
                    //charge
                    case "1":
                        mTypeView.setText("来自:充值赠送");
                        break;
                    //purchase
                    case "2":
                        mTypeView.setText("来自:购买");
                        break;
                    //activity
                    case "3":
                        mTypeView.setText("来自:活动");
                        break;
                    //sign
                    case "4":
                        mTypeView.setText("来自:签到");
                        break;
                    //internal
                    case "5":
                        mTypeView.setText("来自:内部赠送");
                        break;
                    //signshare
                    case "6":
                        mTypeView.setText("来自:签到分享");
                        break;
                    default:
                        mTypeView.setText("来自:其他");
                        break;
                }
                // endtime is shown as received, without formatting.
                mEndTimeView.setText("有效期至"+m.endtime);
            }catch (Exception e){
            }
        }
    }
}
