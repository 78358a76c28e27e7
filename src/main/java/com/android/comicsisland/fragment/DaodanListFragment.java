/*
 * Shows one of five paged record lists (recharge, consume, mhjuan, consume-expanded, overdue),
 * chosen by the "type" argument that newInstance9 stores and onCreate reads. onCreateView builds
 * the view once: either a ListView with a header or an ExpandableListView, plus the matching
 * adapter. onActivityCreated then asks for page 0. requestData posts a query for 20 records per
 * page through exePostQureyForEncrypt, and finishQuery hands the reply to handleResponse, which
 * parses the "info" array by type and adds it to the adapter. Scrolling to the last row while idle
 * raises pageIndex and asks again until a short page sets noMoreData; failQuery steps pageIndex
 * back.
 */
package com.android.comicsisland.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.ConsumeRecordAdapter;
import com.android.comicsisland.adapter.MhjuanRechargeItem;
import com.android.comicsisland.adapter.RechargeRecordAdapter;
import com.android.comicsisland.bean.DaodanConsumBean;
import com.android.comicsisland.bean.DaodanRechargeBean;
import com.android.comicsisland.bean.MHJUANRechargeBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.JsonUtils2;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DaodanListFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    /**
     * Inflated only once and returned again by later onCreateView calls, so the adapters and rows
     * already loaded survive a view rebuild.
     */
    private View rootView;
    private ListView listView;
    private ExpandableListView expandableListView;

    private RechargeRecordAdapter rechargeAdapter;
    private MhjuanRechargeItem mhjuanAdapter;

    private ConsumeRecordAdapter consumeAdapter;

    /**
     * Request codes passed to exePostQureyForEncrypt; finishQuery ignores them and routes replies
     * by type instead. The overdue request uses TYPE_OVERDUE as its code.
     */
    private final int rechargeRequestCode = 5;
    private final int consumeRequestCode = 6;
    private final int mhjuanRequestCode = 7;
    private final int consumeExpandedRequestCode = 8;

    /**
     * Values of the "type" argument; each one selects the list widget, the header, the adapter,
     * the URL and the bean type to parse.
     */
    public static final int TYPE_RECHARGE = 1;
    public static final int TYPE_CONSUME = 2;
    public static final int TYPE_MHJUAN = 3;
    public static final int TYPE_CONSUME_EXPANDED = 4;
    public static final int TYPE_OVERDUE = 9;

    /**
     * Stays 0 when no arguments are set: then no adapter is created, requestData sends nothing and
     * onScrollStateChanged matches no case.
     */
    private int type = 0;
    /**
     * Zero-based page sent as "pageindex"; onScrollStateChanged raises it and failQuery lowers it.
     */
    private int pageIndex = 0;

    /**
     * Flat index of the last visible row, header row included, kept by onScroll for
     * onScrollStateChanged.
     */
    private int lastVisibleItem = 0;
    /**
     * Set once a page brings fewer than 20 records or cannot be parsed into a list; nothing here
     * clears it, so paging stops for the fragment's lifetime.
     */
    private boolean noMoreData = false;
    /**
     * True when onCreateView returned a view built earlier; onActivityCreated then skips the first
     * request.
     */
    private boolean viewReused = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be read before the branch below assigns rootView, or a first inflate would look
        // like a reuse.
        viewReused = rootView != null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_daodan_ticket, container, false);
            listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setOnScrollListener(this);
            // Consume types show the expandable list instead; listView keeps its scroll listener
            // but is hidden.
            if (type == TYPE_CONSUME || type == TYPE_CONSUME_EXPANDED) {
                expandableListView = (ExpandableListView) rootView.findViewById(R.id.expendList);
                expandableListView.setVisibility(View.VISIBLE);
                expandableListView.setOnScrollListener(this);

                listView.setVisibility(View.GONE);
            }
            setupAdapter(type);
        }
        return rootView;
    }

    /**
     * All three headers come from one layout: mhjuan relabels its three columns, overdue hides the
     * third and relabels two, and recharge keeps the layout's own labels. Passing false makes each
     * header row unselectable; the consume types get no header.
     */
    private void addHeader(int type) {
        switch (type) {
            case TYPE_RECHARGE:
                View headerRecharge = LayoutInflater.from(getActivity()).inflate(R.layout.head_daodan_recharge, null);
                listView.addHeaderView(headerRecharge, null, false);
                break;
            case TYPE_MHJUAN:
                View header = LayoutInflater.from(getActivity()).inflate(R.layout.head_daodan_recharge, null);
                TextView firstTV = (TextView) header.findViewById(R.id.getTiem);
                TextView second = (TextView) header.findViewById(R.id.overTime);
                TextView third = (TextView) header.findViewById(R.id.outTime);
                firstTV.setText(getString(R.string.get_time));
                second.setText(getString(R.string.get_mhjun_count));
                third.setText(getString(R.string.time_out));

                listView.addHeaderView(header, null, false);
                break;
            case TYPE_OVERDUE:
                View headerOverdue = LayoutInflater.from(getActivity()).inflate(R.layout.head_daodan_recharge, null);
                TextView firstOverdue = (TextView) headerOverdue.findViewById(R.id.getTiem);
                TextView secondOverdue = (TextView) headerOverdue.findViewById(R.id.overTime);
                TextView thirdOverdue = (TextView) headerOverdue.findViewById(R.id.outTime);
                thirdOverdue.setVisibility(View.GONE);
                firstOverdue.setText(getString(R.string.over_time));
                secondOverdue.setText(getString(R.string.over_count));

                listView.addHeaderView(headerOverdue, null, false);
                break;
        }
    }


    /**
     * Headers are added before setAdapter, the order that older Android ListView versions require.
     * The consume types have no header, which is why their last-row check in onScrollStateChanged
     * differs from the others.
     */
    private void setupAdapter(int type) {
        switch (type) {
            case TYPE_RECHARGE:
                rechargeAdapter = new RechargeRecordAdapter();
                addHeader(type);
                listView.setAdapter(rechargeAdapter);
                break;
            case TYPE_CONSUME:
                consumeAdapter = new ConsumeRecordAdapter(type);
                expandableListView.setAdapter(consumeAdapter);
                break;
            case TYPE_MHJUAN:
                mhjuanAdapter = new MhjuanRechargeItem(type);
                addHeader(type);
                listView.setAdapter(mhjuanAdapter);
                break;
            case TYPE_OVERDUE:
                mhjuanAdapter = new MhjuanRechargeItem(type);
                addHeader(type);
                listView.setAdapter(mhjuanAdapter);
                break;
            case TYPE_CONSUME_EXPANDED:
                consumeAdapter = new ConsumeRecordAdapter(type);
                expandableListView.setAdapter(consumeAdapter);
                break;
        }
    }

    /**
     * The type goes into the arguments bundle so that it is restored with the fragment and read
     * back in onCreate.
     */
    public static DaodanListFragment newInstance9(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        DaodanListFragment fragment = new DaodanListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A view kept from before already lists the pages asked so far.
        if (!viewReused) requestData();
    }

    /**
     * Sends nothing while offline. Integer.parseInt throws on a non-numeric uid; the catch below
     * only logs it, so no request goes out and pageIndex is left as it was.
     */
    private void requestData() {
        if ((CommonUtils.isNetworkConnected(getActivity()))) {// 网络是否连接

            JSONObject object = new JSONObject();
            try {
                object.put("userid", Integer.parseInt(ApiConstants.CURRENT_USER.uid));
                // Overdue queries leave out starttime and endtime; every other type sends them as
                // empty strings.
                if (type != TYPE_OVERDUE) {
                    object.put("starttime", "");
                    object.put("endtime", "");
                }
                object.put("pageindex", pageIndex);
                // This page size of 20 is the same figure that handleResponse and
                // handleConsumeResponse compare against to detect the last page.
                object.put("pagesize", 20);
                if (type == TYPE_RECHARGE) {//充值
                    object.put("status", 1);
                    exePostQureyForEncrypt(ApiConstants.DEPOSIT_HISTORY_URL, object.toString(), true, rechargeRequestCode);// 加密
                } else if (type == TYPE_MHJUAN) {//点券
                    exePostQureyForEncrypt(ApiConstants.PRESENT_HISTORY_URL, object.toString(), true, mhjuanRequestCode);// 加密
                } else if (type == TYPE_CONSUME) {//消费
                    exePostQureyForEncrypt(ApiConstants.DEPOSIT_CONSUMPTION_URL, object.toString(), true, consumeRequestCode);// 加密
                } else if (type == TYPE_CONSUME_EXPANDED) {//点券消费
                    exePostQureyForEncrypt(ApiConstants.PRESENT_CONSUMPTION_URL, object.toString(), true, consumeExpandedRequestCode);// 加密
                } else if (type == TYPE_OVERDUE) {//点券过期
                    exePostQureyForEncrypt(ApiConstants.INVALID_PRESENT_URL, object.toString(), true, TYPE_OVERDUE);// 加密
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void finishQuery(String response, int requestCode) {
        super.finishQuery(response, requestCode);
        if (response != null) {
            handleResponse(response);
        }
    }

    @Override
    protected void failQuery(Throwable error, String content, int requestCode, String url) {
        super.failQuery(error, content, requestCode, url);
        // The failed page is asked again by the next scroll.
        if (pageIndex > 0) {
            pageIndex--;
        }
    }

    /**
     * Parses only replies whose "code" is the string "200" and whose "info" is not empty; any
     * exception is caught and logged, leaving noMoreData unchanged.
     */
    private void handleResponse(String response) {
        try {
            String code = CommonUtils.getJsonValue(response, "code");
            if ("200".equals(code)) {
                String info = CommonUtils.getJsonValue(response, "info");
                if (!TextUtils.isEmpty(info)) {
                    if (type == TYPE_RECHARGE) {
                        List<DaodanRechargeBean> list = JsonUtils2.fromJson(info, new TypeToken<ArrayList<DaodanRechargeBean>>() {
                        }.getType());
                        if (list != null && !list.isEmpty()) {
                            if (rechargeAdapter != null) {
                                rechargeAdapter.addList(list);
                            }
                        }
                        // Example: with 35 records, page 0 returns 20 and paging continues, then
                        // page 1 returns 15 and sets noMoreData.
                        if (list == null || list.size() < 20) {
                            noMoreData = true;
                        }
                    } else if (type == TYPE_MHJUAN || type == TYPE_OVERDUE) {
                        List<MHJUANRechargeBean> list = JsonUtils2.fromJson(info, new TypeToken<ArrayList<MHJUANRechargeBean>>() {
                        }.getType());
                        if (list != null && !list.isEmpty()) {
                            if (mhjuanAdapter != null) {
                                mhjuanAdapter.addList(list);
                            }
                        }
                        if (list == null || list.size() < 20) {
                            noMoreData = true;
                        }
                    } else if (type == TYPE_CONSUME_EXPANDED || type == TYPE_CONSUME) {
                        handleConsumeResponse(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same short-page rule as handleResponse, but calls notifyDataSetChanged itself
     * after appendList. Parse exceptions propagate to the catch in handleResponse.
     */
    private void handleConsumeResponse(String response) throws Exception {
        List<DaodanConsumBean> list = JsonUtils2.fromJson(response, new TypeToken<ArrayList<DaodanConsumBean>>() {
        }.getType());
        if (list != null && !list.isEmpty()) {
            if (consumeAdapter != null) {
                consumeAdapter.appendList(list);
                consumeAdapter.notifyDataSetChanged();
            }
        }
        if (list == null || list.size() < 20) {
            noMoreData = true;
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


    /**
     * Checks only when scrolling stops and the network is up. Each case compares the last visible
     * row with its own list's row count, and while paging is not over it raises pageIndex before
     * requestData so the query carries the new page.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && CommonUtils.isNetworkConnected(getActivity())) {
            switch (type) {
                case TYPE_RECHARGE:
                    // The recharge list has one header row, so its last row index equals the
                    // adapter count. Example: 20 records plus the header make 21 rows; the last
                    // index is 20, equal to the count of 20, so the next page is requested.
                    int count = rechargeAdapter.getCount();
                    if (!noMoreData && (lastVisibleItem == count)) {

                        pageIndex++;
                        requestData();
                    }
                    break;

                case TYPE_MHJUAN:
                case TYPE_OVERDUE:
                    // Both of these types carry a header row as well, so the same offset applies.
                    int mhjuancount = mhjuanAdapter.getCount();
                    if (!noMoreData && (lastVisibleItem == mhjuancount)) {

                        pageIndex++;
                        requestData();
                    }
                    break;

                case TYPE_CONSUME:
                case TYPE_CONSUME_EXPANDED:
                    // Rows of opened records count too: the last visible row is a flat position.
                    int consumecount = expandableListView.getCount();
                    // There is no header here, and getCount counts child rows of opened groups.
                    // Example: 20 groups with one opened holding 3 children give 23 rows; the last
                    // index is 22, and 22 + 1 equals 23.
                    if (!noMoreData && (lastVisibleItem + 1 == consumecount)) {

                        pageIndex++;
                        requestData();
                    }
                    break;

            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with first row 10 and 11 rows visible, the last visible row is 20.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }
}
