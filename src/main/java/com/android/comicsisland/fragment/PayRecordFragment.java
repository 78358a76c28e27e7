/*
 * Shows the signed-in user's deposit history as a list that loads one page at a time.
 * onActivityCreated builds the adapter once and asks for page 1. loadRecords posts an encrypted
 * request with userid, pageindex and pagesize 20, and finishQuery passes the reply to
 * parseRecords, which keeps only entries with status 3 or 5, turns them into PayRecordItem rows
 * and appends them to the adapter. When scrolling stops on the last row, pageIndex is raised and
 * the next page is requested; any request that is skipped, fails or returns no usable reply lowers
 * pageIndex again, so the same page is asked for next time. A page with fewer than 20 entries sets
 * reachedEnd and adds the footer, which stops further loading.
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
import com.android.comicsisland.bean.UserDepositBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DateUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * VIP 充值记录 fragment
 */
public class PayRecordFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private ViewGroup rootContainer;
    private ListView listView;
    private PayRecordAdapter adapter;
    private View emptyView;
    private View footerView;
    private View contentView;

    /**
     * 1-based page number sent as pageindex. It is raised before each next-page request and
     * lowered by rollBackPage when that request gives nothing, so a retry asks for the same page
     * again.
     */
    private int pageIndex = 1;
    /**
     * One past the position of the last visible row, set in onScroll. onScrollStateChanged
     * compares it with the adapter count to tell that the bottom of the list has been reached.
     */
    private int lastVisibleItem = 0;

    /**
     * 是否到达分页尽头
     */
    private boolean reachedEnd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in a field and returned again when the view is rebuilt, so
        // the same list and rows come back instead of a fresh layout.
        if (contentView == null) {
            contentView = inflater.inflate(
                    R.layout.fragment_pay_record, container, false);
        }
        return contentView;
    }

    public static PayRecordFragment newInstance2() {
        return new PayRecordFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootContainer = (ViewGroup) contentView.findViewById(R.id.rootView);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_shelf, null);
        listView = (ListView) contentView.findViewById(R.id.listView);
        listView.setOnScrollListener(this);
        // The adapter also outlives view rebuilds. Only the first pass creates it and requests
        // page 1; later passes just attach the existing rows to the list.
        if (adapter == null) {
            adapter = new PayRecordAdapter();
            loadRecords();
        }
        listView.setAdapter(adapter);
    }

    /**
     * Undoes the increment made before a next-page request and never goes below page 1. For
     * example, pageIndex 3 whose request fails becomes 2, and the next idle scroll at the bottom
     * asks for page 3 again.
     */
    private void rollBackPage() {
        if (pageIndex > 1) {
            pageIndex--;
        }
    }

    private void loadRecords() {
        // A request is sent only when the network is up and a user id is set; otherwise nothing is
        // sent and the page number is rolled back at once.
        if (CommonUtils.isNetworkAvailable(getActivity()) && ApiConstants.CURRENT_USER.uid != null) {
            JSONObject object = vipJsonObject();
            try {
                object.put("userid", ApiConstants.CURRENT_USER.uid);
                object.put("pageindex", pageIndex);
                object.put("pagesize", 20);
                exePostQureyForEncrypt(ApiConstants.DEPOSIT_HISTORY_URL,
                        object.toString(), true, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            rollBackPage();
        }
    }

    @Override
    protected void finishQuery(String response, int tag) {
        super.finishQuery(response, tag);
        // A null reply is handled like a failed request: nothing is parsed and the page is rolled
        // back.
        if (response != null) {
            parseRecords(response);
        } else {
            rollBackPage();
        }
    }

    @Override
    protected void failQuery(Throwable error, String content, int tag, String url) {
        super.failQuery(error, content, tag, url);
        rollBackPage();
    }

    /**
     * 解析充值记录
     */
    private void parseRecords(String response) {
        // Set only when the server returned a full page of 20 raw entries. If none of them could
        // be shown, the block at the end uses this flag to fetch the next page rather than show
        // the empty view.
        boolean fullPage = false;
        try {
            String code = CommonUtils.extractJsonField(response, "code");
            if ("200".equals(code)) {
                String info = CommonUtils.extractJsonField(response, "info");
                if (!TextUtils.isEmpty(info)) {
                    List<UserDepositBean> depositList = JsonUtils2.parseList(info, new TypeToken<ArrayList<UserDepositBean>>() {
                    }.getType());
                    if (depositList != null && !depositList.isEmpty()) {
                        List<PayRecordItem> recordItems = new ArrayList<>();
                        int lines = 0;
                        for (int i = 0; i < depositList.size(); i++) {
                            String skuname = "";
                            UserDepositBean bean = depositList.get(i);
                            String status = bean.status;
                            // Only entries with status "3" or "5" become rows; the adapter shows
                            // the product name for "3" and a payment-error text for the other.
                            if (status.equals("3") || status.equals("5")) {
                                PayRecordItem recordItem = new PayRecordItem();
                                recordItem.status = status;
                                recordItem.productName = bean.productname;
                                recordItem.channelId = bean.channelid;
                                recordItem.paymentTime = bean.paymenttime;
                                // When ismonthly is "0", the text is the skuname of the last line
                                // with type "4", because later matches overwrite earlier ones.
                                // Otherwise the skunames of every line whose type is not "1" are
                                // joined with no separator. For example, line types 1, 2 and 3
                                // with skunames A, B and C give "BC".
                                if (bean.ismonthly.equals("0")) {
                                    lines = bean.lines.size();
                                    for (int j = 0; j < lines; j++) {
                                        String type = bean.lines.get(j).type;
                                        if (type.equals("4")) {
                                            skuname = bean.lines.get(j).skuname;
                                        }
                                    }
                                } else {
                                    lines = bean.lines.size();
                                    for (int j = 0; j < lines; j++) {
                                        String type = bean.lines.get(j).type;
                                        if (!type.equals("1")) {
                                            skuname = skuname + bean.lines.get(j).skuname;
                                        }
                                    }
                                }
                                recordItem.skuName = skuname;
                                recordItems.add(recordItem);
                            }
                        }
                        if (adapter != null) {
                            adapter.addList(recordItems);
                        }
                    }
                    // End of data is judged on the raw count before filtering. A page of 20
                    // entries of which only 5 were kept still counts as full, while 19 entries end
                    // the paging.
                    if (depositList == null || depositList.size() < 20) {
                        reachedEnd = true;
                        // The footer is added as a non-selectable row, and reachedEnd stops
                        // onScrollStateChanged from asking for more pages.
                        listView.addFooterView(footerView, null, false);
                    } else {
                        fullPage = true;
                    }
                }
            } else {
                rollBackPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This also runs when parsing failed, so an error on the first page shows the empty view;
        // a full page with nothing to show moves on to the next page instead.
        if (adapter.isEmpty()) {
            if (fullPage) {
                pageIndex++;
                loadRecords();
            } else {
                showEmptyView();
            }
        }
    }

    /**
     * Inflates the empty layout once, sizes it to fill its parent and sets its message. It then
     * replaces every child of the root container, the list included, with that view. Any exception
     * raised here is swallowed.
     */
    private void showEmptyView() {
        try {
            if (emptyView == null) {
                emptyView = View.inflate(getActivity(), R.layout.newbookshelf_empty, null);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                emptyView.setLayoutParams(params);
                ((TextView) emptyView.findViewById(R.id.notRead)).setText(getString(R.string.not_vip_record));
            }
            rootContainer.removeAllViews();
            rootContainer.addView(emptyView);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
     * Inner adapter that fills one item_pay_put_record row from a PayRecordItem. Being non-static,
     * it can call the fragment's getString.
     */
    public class PayRecordAdapter extends BaseListAdapter<PayRecordItem> {
        @Override
        public int getContentView() {
            return R.layout.item_pay_put_record;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {

            TextView payTypeView = (TextView) getView(convertView, R.id.payType);
            TextView productNameView = (TextView) getView(convertView, R.id.productName);
            TextView freeNameView = (TextView) getView(convertView, R.id.freeName);
            TextView timeView = (TextView) getView(convertView, com.facebook.R.id.time);

            PayRecordItem recordItem = getItem(position);
            // Maps the payment channel id to a label. Ids 4 and 5 share one label, and any id not
            // listed falls back to the same label as "1".
            if (recordItem.channelId.equals("1")) {
                payTypeView.setText(getString(R.string.pay_type_zfb2));
            } else if (recordItem.channelId.equals("2")) {
                payTypeView.setText(getString(R.string.pay_type_wechat));
            } else if (recordItem.channelId.equals("3")) {
                payTypeView.setText(getString(R.string.pay_type_appstore));
            } else if (recordItem.channelId.equals("4") || recordItem.channelId.equals("5")) {
                payTypeView.setText(getString(R.string.pay_type_message));
            } else if (recordItem.channelId.equals("9")) {
                payTypeView.setText(getString(R.string.pay_type_daodan));
            } else if (recordItem.channelId.equals("10")) {
                payTypeView.setText(getString(R.string.pay_type_qq));
            } else if (recordItem.channelId.equals("11")) {
                payTypeView.setText(getString(R.string.pay_type_huawei));
            } else {
                payTypeView.setText(getString(R.string.pay_type_zfb2));
            }

            // Status "3" shows the product name. Only "3" and "5" reach the adapter, so the else
            // branch covers "5" and shows the error string, in the same colour.
            if (recordItem.status.equals("3")) {
                productNameView.setText(recordItem.productName);
                productNameView.setTextColor(Color.parseColor("#333333"));
            } else {
                productNameView.setText(getString(R.string.pay_error));
                productNameView.setTextColor(Color.parseColor("#333333"));
            }

            // The extra line is hidden when no skuname was collected, so rows without one take no
            // space for it.
            if (TextUtils.isEmpty(recordItem.skuName)) {
                freeNameView.setVisibility(View.GONE);
            } else {
                freeNameView.setText(recordItem.skuName);
                freeNameView.setVisibility(View.VISIBLE);
            }
            timeView.setText(DateUtils.formatDate(recordItem.paymentTime));
        }
    }

    /**
     * Flat row data copied from UserDepositBean in parseRecords, holding just the fields the
     * adapter reads.
     */
    class PayRecordItem {
        public String status;
        public String productName;
        public String skuName;
        public String channelId;
        public String paymentTime;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Checked only when scrolling comes to rest. For example, with 20 rows, first visible 14
        // and 6 visible, lastVisibleItem is 20, which equals the count, so page 2 is requested.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int count = adapter.getCount();
            if (!reachedEnd && (lastVisibleItem == count)) {
                pageIndex++;
                loadRecords();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recomputed on every scroll callback, so its value is always from the latest frame by the
        // time the idle state is reported.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }
}
