/*
 * Shows a paged list of PresentHistoryBean entries from INVALID_PRESENT_HISTORY_URL in pages of
 * 20, each marked used up or expired. requestPage posts userid, pageindex and pagesize, and
 * finishQuery hands a non-null reply to parseResponse, which appends every returned entry
 * unfiltered to PresentHistoryAdapter. The scroll callbacks share lastVisibleItem and pageIndex to
 * request the next page when the last row is visible, and failQuery steps pageIndex back after a
 * later page fails. A page of fewer than 20 entries ends paging with a footer, and an empty
 * adapter after any parsed reply swaps the layout for an empty view.
 */
package com.android.comicsisland.fragment;

import android.graphics.Color;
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
import java.util.List;

import org.json.JSONObject;

public class PresentHistoryFragment extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener {

    /**
     * Inflated once and kept, so a rebuilt fragment view reuses it.
     */
    private View fragmentView;
    private ListView listView;
    private View footerView,emptyView;
    private PresentHistoryAdapter adapter;
    private ViewGroup rootLayout;
    /**
     * 1-based number of the page requested last.
     */
    private int pageIndex = 1;
    private int lastVisibleItem = 0;
    /**
     * Set after a short page and never cleared, so scroll requests stop for good.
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

    public static PresentHistoryFragment newInstance(){
        return new PresentHistoryFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootLayout = (ViewGroup) fragmentView.findViewById(R.id.rootView);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_shelf, null);
        listView = (ListView)fragmentView.findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        // Each call builds a new empty adapter and requests whatever page pageIndex holds, so rows
        // loaded before a view rebuild are not carried over.
        adapter = new PresentHistoryAdapter();
        listView.setAdapter(adapter);

        requestPage();
    }

    private void requestPage(){
        // Without a network or uid no request is sent; scrolling advances pageIndex only when the
        // network is up.
        if(CommonUtils.isNetworkAvailable(getActivity()) && ApiConstants.CURRENT_USER.uid != null){
            JSONObject jsonObject = vipJsonObject();
            try {
                jsonObject.put("userid", ApiConstants.CURRENT_USER.uid);
                jsonObject.put("pageindex", pageIndex);
                // 20 must match the count parseResponse compares against to detect the last page.
                jsonObject.put("pagesize", 20);
                exePostQureyForEncrypt(ApiConstants.INVALID_PRESENT_HISTORY_URL,jsonObject.toString(),true,-1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finishQuery(String responseInfo, int requestId) {
        super.finishQuery(responseInfo, requestId);
        // Only a non-null reply is parsed; with null, no rows are added, pageIndex is unchanged
        // and the empty view is not shown.
        if(responseInfo != null){
            parseResponse(responseInfo);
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
        try{
            String code = CommonUtils.getJsonValue(responseInfo,"code");
            if("200".equals(code)){
                String info = CommonUtils.getJsonValue(responseInfo, "info");
                if(!TextUtils.isEmpty(info)){
                    List<PresentHistoryBean> list = GsonUtils.fromJson(info,new TypeToken<ArrayList<PresentHistoryBean>>(){}.getType());
                    // Every returned entry is appended without filtering; the adapter then labels
                    // each one by the sign of its amount.
                    if(list != null && !list.isEmpty() && adapter != null){
                        adapter.addList(list);
                    }
                    // A null list or 19 or fewer entries mark the last page: noMoreData stops
                    // scroll requests and the footer is added below the rows.
                    if(list == null || list.size() < 20){
                        noMoreData = true;
                        listView.addFooterView(footerView, null, false);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Also reached after a non-200 code or an exception, so a first page that yields no rows
        // replaces the list with the empty view.
        if(adapter.isEmpty()){
            showEmptyView();
        }
    }

    /**
     * Replaces the list in rootLayout with a single empty view, inflated on first use and reused;
     * exceptions are swallowed.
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
            int itemsLastIndex = adapter.getCount();
            // E.g. with 20 rows and positions 12 to 19 on screen, lastVisibleItem is 20, so page 2
            // is requested once scrolling stops and the network is up.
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

    public  class PresentHistoryAdapter extends BaseListAdapter<PresentHistoryBean>   {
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
                // present is a decimal string shown scaled by 100 and rounded, e.g. "0.3" shows
                // 30; a parse failure stops binding the rest of the row.
                mPresentView.setText(String.valueOf((int)PreciseMath.round(Float.parseFloat(m.present)*100,0)) + "漫画券");
                // A negative amount gets the used-up label, any other value the expired label; the
                // amount itself is not shown, and the text is greyed with #999999.
                if(Float.parseFloat(m.amount) < 0){
                    mAmountView.setText("已用完");
                }else{
                    mAmountView.setText("已过期");
                }
                mAmountView.setTextColor(Color.parseColor("#999999"));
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
                mEndTimeView.setText("有效期至"+m.endtime);
            }catch (Exception e){
            }
        }
    }
}
