/*
 * Shows the user's order history as a paged list. requestPage posts userid, pageindex and a page
 * size of 20 to ORDER_HISTORY_URL, and finishQuery hands the reply to parseResponse, which turns
 * each UserDepositBean with status "3" or "5" into a MyRecordBean row for PayRecordAdapter.
 * pageIndex, noMoreData and lastVisibleItem are shared by the scroll callbacks and the response
 * handlers: onScroll records how far the list is visible, onScrollStateChanged asks for the next
 * page once the last row is on screen, and failQuery or a null reply steps pageIndex back. A reply
 * of fewer than 20 entries ends paging with a footer, and an empty adapter either fetches the next
 * page or swaps the layout for an empty view.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.PayRecordDetailActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.MyRecordBean;
import com.android.comicsisland.bean.UserDepositBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DateUtils;
import com.android.comicsisland.utils.GsonUtils;
import com.android.comicsisland.utils.PreciseMath;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayRecordFragment2 extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener {

    /**
     * Inflated once and kept, so onCreateView returns the same view when the fragment's view is
     * rebuilt.
     */
    private View fragmentView;
    private ListView listView;
    private View footerView,emptyView;
    private PayRecordAdapter adapter;
    private ViewGroup rootLayout;
    /**
     * 1-based number of the page requested last; stepped back when a later page fails so that page
     * can be asked for again.
     */
    private int pageIndex = 1;
    /**
     * One past the last visible list position, computed by onScroll as firstVisibleItem +
     * visibleItemCount; it equals adapter.getCount() when the last row is on screen.
     */
    private int lastVisibleItem = 0;
    /**
     * Set once a reply holds fewer than 20 entries and never cleared, so scrolling stops
     * requesting pages for the life of the fragment.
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

    public static PayRecordFragment2 newInstance(){
        return new PayRecordFragment2();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootLayout = (ViewGroup) fragmentView.findViewById(R.id.rootView);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_shelf, null);
        listView = (ListView)fragmentView.findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        // Later calls of onActivityCreated keep the existing adapter and its rows and only attach
        // it to the list again at setAdapter below.
        if(adapter == null){
            adapter = new PayRecordAdapter();
            // Loads page 1 once; later pages are requested from onScrollStateChanged, or from
            // parseResponse when a full page shows no rows.
            requestPage();
        }
        listView.setAdapter(adapter);
    }

    /**
     * Called from onScrollStateChanged and from parseResponse; both paths share this guard and the
     * pageIndex increment.
     */
    private void requestNextPage(){
        if(CommonUtils.isNetworkAvailable(getActivity()) && ApiConstants.CURRENT_USER.uid != null){
            pageIndex++;
            requestPage();
        }
    }

    private void requestPage(){
        // Nothing is sent without a network or a logged-in uid; requestNextPage advances pageIndex
        // only when a request can be sent.
        if(CommonUtils.isNetworkAvailable(getActivity()) && ApiConstants.CURRENT_USER.uid != null){
            // Starts from the object vipJsonObject returns; the fixed pagesize of 20 is also the
            // count parseResponse uses to detect the last page.
            JSONObject jsonObject = vipJsonObject();
            try {
                jsonObject.put("userid", ApiConstants.CURRENT_USER.uid);
                jsonObject.put("pageindex", pageIndex);
                jsonObject.put("pagesize", 20);
                // finishQuery and failQuery below handle the outcome of this request.
                exePostQureyForEncrypt(ApiConstants.ORDER_HISTORY_URL,jsonObject.toString(),true,-1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finishQuery(String responseInfo, int requestId) {
        super.finishQuery(responseInfo, requestId);
        // A null reply is handled like a failure: a later page steps pageIndex back so the next
        // scroll asks for it again, while page 1 stays as is.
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
        // Set only when a code-200 reply holds 20 or more entries; it decides below whether an
        // empty adapter means fetch more or show the empty view.
        boolean fullPage = false;
        try{
            String code = CommonUtils.getJsonValue(responseInfo,"code");
            if("200".equals(code)){
                String info = CommonUtils.getJsonValue(responseInfo, "info");
                if(!TextUtils.isEmpty(info)){
                    List<UserDepositBean> list = GsonUtils.fromJson(info,new TypeToken<ArrayList<UserDepositBean>>(){}.getType());
                    //过滤条件，只有status为3或5的时候才显示
                    if(list != null && !list.isEmpty()){
                        List<MyRecordBean> myRecordBeans = new ArrayList<MyRecordBean>();
                        // The source list is never filtered in place, so its size still counts
                        // every fetched entry when checked below.
                        for(int j=0;j<list.size();j++){
                            UserDepositBean myRecordTempBean = list.get(j);
                            if(myRecordTempBean.status.equals("3") || myRecordTempBean.status.equals("5")){
                                MyRecordBean myRecordBean = new MyRecordBean();
                                myRecordBean.time = myRecordTempBean.paymenttime;
                                String productName;
                                // For ismonthly "0" the name is built from the first entry of
                                // lines, so such records need at least one line; batchpurchase is
                                // checked before autopurchase, and only the batch branch keeps
                                // lines. For example, a batch record with 3 lines is named from
                                // its first book and chapter plus the count "3".
                                if(myRecordTempBean.ismonthly.equals("0")){
                                    final int lots = list.get(j).lines.size();
                                    if(myRecordTempBean.batchpurchase == 1){  //批量购买
                                        productName = String.format(getString(R.string.product_name_by_lots),myRecordTempBean.lines.get(0).bookname,myRecordTempBean.lines.get(0).chaptername,String.valueOf(lots));
                                        myRecordBean.lines =  myRecordTempBean.lines;
                                    }else if(myRecordTempBean.autopurchase == 1){ //自动购买
                                        productName = String.format(getString(R.string.product_name_by_auto),myRecordTempBean.lines.get(0).bookname,myRecordTempBean.lines.get(0).chaptername);
                                    }else{
                                        productName = String.format(getString(R.string.product_name_by_one),myRecordTempBean.lines.get(0).bookname,myRecordTempBean.lines.get(0).chaptername);
                                    }
                                    myRecordBean.productName = productName;
                                }else{
                                    String endtime = DateUtils.formatPeriod(myRecordTempBean.starttime,myRecordTempBean.endtime);
                                    myRecordBean.productName = String.format(getString(R.string.vip_product_name),endtime);
                                }
                                // present and deposit are decimal strings scaled by 100 and
                                // rounded to whole numbers, e.g. "1.5" becomes "150"; a zero
                                // amount becomes "" so the adapter leaves that cost out.
                                float consumeQFloat = Float.parseFloat(myRecordTempBean.present);
                                float consumeDFloat = Float.parseFloat(myRecordTempBean.deposit);
                                myRecordBean.consumeQ = consumeQFloat * 100 == 0 ? "" :String.valueOf((int)PreciseMath.round(consumeQFloat *100,0));
                                myRecordBean.consumeD = consumeDFloat * 100 == 0 ? "" : String.valueOf((int)PreciseMath.round(consumeDFloat * 100,0));
                                myRecordBeans.add(myRecordBean);
                            }
                        }
                        // addList gets only rows that passed the status filter, so a page can add
                        // fewer than 20 rows, or none.
                        if(adapter != null)
                            adapter.addList(myRecordBeans);
                    }
                    // Compared on the unfiltered list: 20 entries of which 15 have another status
                    // still count as a full page, while 19 entries end paging and add the
                    // non-selectable footer.
                    if(list == null || list.size() < 20){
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
        // Runs even after a parse failure, so a failing first page still shows the empty view; a
        // full page with nothing to show moves on to the next page instead.
        if(adapter.isEmpty()){
            // For example, a first page of 20 entries with none of status "3" or "5" leaves the
            // adapter empty and fullPage true, so page 2 is requested; this repeats until a row
            // appears or a short page arrives.
            if(fullPage){
                requestNextPage();
            }else{
                showEmptyView();
            }
        }
    }

    /**
     * Replaces every child of rootLayout, the list included, with one empty view that is inflated
     * on first use and reused; exceptions here are swallowed.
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
            // Counts rows only; e.g. with 20 rows and positions 12 to 19 on screen,
            // lastVisibleItem is 20, so the next page is requested once scrolling stops.
            int itemsLastIndex = adapter.getCount();
            if (!noMoreData && lastVisibleItem == itemsLastIndex) {
                requestNextPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    public class PayRecordAdapter extends BaseListAdapter<MyRecordBean>{

        @Override
        public int getContentView() {
            return R.layout.item_pay_use_record;
        }

        @Override
        public void initView(View view, int position, ViewGroup parent) {
            TextView productNameTxt = (TextView) getView(view, R.id.productName);
            TextView timeTxt = (TextView) getView(view, com.facebook.R.id.time);
            TextView costName1Txt = (TextView) getView(view, R.id.costName1);
            TextView costName2Txt = (TextView) getView(view, R.id.costName2);
            ImageView moreImg = (ImageView) getView(view, R.id.more);

            final MyRecordBean record = getItem(position);
            productNameTxt.setText(record.productName);
            timeTxt.setText(DateUtils.formatTime(record.time));
            // costName2 is hidden first and shown only when both amounts are present; with one
            // amount, costName1 carries it alone.
            costName2Txt.setVisibility(View.GONE);
            if(!TextUtils.isEmpty(record.consumeD) && !TextUtils.isEmpty(record.consumeQ)){
                costName2Txt.setVisibility(View.VISIBLE);
                costName1Txt.setText(String.format(getString(R.string.cost_mhquan),record.consumeQ));
                costName2Txt.setText(String.format(getString(R.string.cost_daodan), record.consumeD));
            }else if(!TextUtils.isEmpty(record.consumeD)){
                costName1Txt.setText(String.format(getString(R.string.cost_daodan), record.consumeD));
            }else if(!TextUtils.isEmpty(record.consumeQ)){
                costName1Txt.setText(String.format(getString(R.string.cost_mhquan),record.consumeQ));
            }
            // lines is kept only for batch purchases, so the arrow and the click below apply only
            // to batch records with two or more lines.
            if(record.lines != null && record.lines.size() > 1){
                moreImg.setVisibility(View.VISIBLE);
            }else{
                moreImg.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(record.lines != null && record.lines.size() >= 2){
                        Intent intent = new Intent(getActivity(), PayRecordDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The lines list goes into a Bundle under "list", which is attached as the
                        // extra "bundle".
                        bundle.putSerializable("list",(Serializable)record.lines);
                        intent.putExtra("bundle",bundle);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
