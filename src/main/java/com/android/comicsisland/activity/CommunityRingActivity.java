/*
 * Shows a fixed five-row list of community notification categories, each with a red badge count,
 * and opens the matching screen when a row is tapped. The counts come from a GET request tagged
 * with request code 107. It is sent on creation, on a pull-down refresh, and every 30 seconds
 * while the activity is in the foreground. onRequestResult writes the returned numbers into the
 * shared ringList by position and redraws the adapter. Badges are cleared locally when the fans
 * row is tapped or when an EventBus string event arrives. The row order in ringList is what ties
 * click positions, event codes and response fields together.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.NoticeListBean;
import com.android.comicsisland.bean.RingListBean;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.widget.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommunityRingActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener {

    private ImageView backButton;
    private ListView listView;
    private RingListAdapter adapter;
    private DisplayImageOptions imageOptions;


    /**
     * Created during activity construction, so it posts to the main thread's looper; the polling
     * runnable therefore runs on the UI thread.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable;//定时刷新消息数
    private PullToRefreshView refreshView;//下拉更新view
    /**
     * onHeaderRefresh sets this to 2 and nothing in this class sets it back, so after the first
     * pull every later 107 response also completes the header.
     */
    private int refreshType = 1; //1：默认  2：下拉刷新
    /**
     * Index order is fixed by initViews: 0 official, 1 discuss, 2 mentions, 3 praise, 4 fans; the
     * click handler, onEventMainThread and onRequestResult all address rows by these indexes.
     */
    private List<RingListBean> ringList = new ArrayList<RingListBean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_ring);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Registration lets other screens post String events to onEventMainThread; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        initData();
        loadData();
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.ring_listview);
        // The order of these adds defines every row index used elsewhere, so reordering them would
        // send taps, events and counts to the wrong row.
        ringList.add(new RingListBean(R.drawable.ring_official, getString(R.string.ring_list_official)));
        ringList.add(new RingListBean(R.drawable.ring_discuss, getString(R.string.ring_list_discuss)));
        ringList.add(new RingListBean(R.drawable.ring_at, "Mentions"));
        ringList.add(new RingListBean(R.drawable.ring_praise, getString(R.string.ring_list_praise)));
        ringList.add(new RingListBean(R.drawable.ring_fans, getString(R.string.ring_list_fans)));
        adapter = new RingListAdapter();
        adapter.setList(ringList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Positions 0 to 4 map one-to-one to the rows added above; each opens that
                    // category's own activity.
                    if (position == 0) {
                        startActivity(new Intent(CommunityRingActivity.this, RingOfficialActivity.class));
                    } else if (position == 1) {
                        startActivity(new Intent(CommunityRingActivity.this, RingDiscussActivity.class));
                    } else if (position == 2) {
                        startActivity(new Intent(CommunityRingActivity.this, RingAtActivity.class));
                    } else if (position == 3) {
                        startActivity(new Intent(CommunityRingActivity.this, RingPraiseActivity.class));
                    } else if (position == 4) {
                        // The fans screen is reused with "from", "title" and "id" extras; the
                        // title is the current user's screen name followed by the localized fans
                        // label.
                        startActivity(new Intent(CommunityRingActivity.this, RingFansActivity.class)
                                .putExtra("from", "fans")
                                .putExtra("title", ApiUrls.CURRENT_USER.screenname + getString(R.string.user_fans))
                                .putExtra("id", ApiUrls.CURRENT_USER.uid));
                        // The fans badge is zeroed as soon as the row is tapped, while rows 0 to 3
                        // are cleared only when their event arrives.
                        ringList.get(4).count = "0";
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {

                }
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        // Shows the current time, in locale format, as the last-updated label of the pull header.
        refreshView.setLastUpdated(new Date().toLocaleString());
        // Only the header pull has a listener, so the footer is marked finished and closed at
        // setup.
        refreshView.finish = true;
        refreshView.onFooterRefreshComplete();
    }


    private void loadData() {

        // A request needs both a network and a logged-in user id. Otherwise the header is
        // completed at once, so a pull done offline does not leave its spinner open.
        if (CommonUtils.isNetworkAvailable(this) && ApiUrls.CURRENT_USER.uid != null) {
            // extraParams is the base class's shared parameter map; clearing it first keeps
            // parameters from earlier requests out of this query.
            extraParams.clear();
            putExtraParam("userid", ApiUrls.CURRENT_USER.uid);
            sendGetRequest(ApiUrls.API_BASE_URL + ApiUrls.NOTICE_LIST_PATH, false, this, 107);
        } else {
            refreshView.finish = true;
            refreshView.onHeaderRefreshComplete();
        }

    }


    /**
     * 清楚小红点操作
     */
    public void onEventMainThread(String event) {
        // Codes "103" to "106" clear rows 0 to 3 in that order; no code here clears the fans row.
        // A null event throws in equals and is swallowed, leaving the list unchanged.
        try {
            if (event.equals("103")) {
                ringList.get(0).count = "0";
            }
            if (event.equals("104")) {
                ringList.get(1).count = "0";
            }
            if (event.equals("105")) {
                ringList.get(2).count = "0";
            }
            if (event.equals("106")) {
                ringList.get(3).count = "0";
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onRequestFailed(Throwable error, String content, int code, String finalUrl) {
        super.onRequestFailed(error, content, code, finalUrl);
        // Only request 107 is handled; the header is completed only when a pull started the
        // request, since timer requests never open it.
        switch (code) {
            case 107:
                refreshView.finish = true;
                if (refreshType == 2) {
                    refreshView.onHeaderRefreshComplete();
                }
                break;
        }
    }

    @Override
    protected void onRequestResult(String json, int code) {
        super.onRequestResult(json, code);
        if (json == null)
            return;
        try {
            switch (code) {
                case 107:
                    // The header is completed before parsing, so the spinner closes even when the
                    // code is not "200" or the parse throws.
                    if (refreshType == 2) {
                        refreshView.finish = true;
                        refreshView.onHeaderRefreshComplete();
                    }
                    String str = CommonUtils.getJsonString(json, "code");
                    // Counts are applied only when the response's "code" field is the string
                    // "200"; any other code leaves the badges as they were.
                    if ("200".equals(str)) {
                        NoticeListBean bean = new NoticeListBean();
                        String bjson = JsonUtils2.getJsonValue(json, "info");
                        bean = JsonUtils2.parseObject(bjson, NoticeListBean.class);

                        // A null field keeps that row's previous count, so a response that omits a
                        // category updates only the others.
                        if (bean.noticenum != null)
                            ringList.get(0).count = bean.noticenum;
                        if (bean.replynum != null)
                            ringList.get(1).count = bean.replynum;
                        if (bean.atnum != null)
                            ringList.get(2).count = bean.atnum;
                        if (bean.praisenum != null)
                            ringList.get(3).count = bean.praisenum;
                        if (bean.follownum != null)
                            ringList.get(4).count = bean.follownum;
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row layout comes from getContentView and each row is bound in initView; the items are the
     * same ringList objects, so changing a count and calling notifyDataSetChanged redraws its
     * badge.
     */
    class RingListAdapter extends BaseListAdapter<RingListBean> {

        @Override
        public int getContentView() {
            return R.layout.listview_ring;
        }

        @Override
        public void initView(View convertView, int index, ViewGroup parent) {
            RingListBean item = getItem(index);
            ImageView image = (ImageView) getView(convertView, R.id.item_icon);
            TextView title = (TextView) getView(convertView, R.id.item_name);
            TextView count = (TextView) getView(convertView, R.id.item_count);
            title.setText(item.title);
            image.setBackgroundResource(item.imageResid);

            // The badge style is chosen by the string's length. For example, "7" uses point1, "42"
            // uses point2, and "150" shows "99+" on point3. A null count or "0" hides the badge.
            if (item.count != null && !item.count.equals("0")) {
                if (item.count.length() == 1) {
                    count.setVisibility(View.VISIBLE);
                    count.setText(item.count);
                    count.setBackgroundResource(R.drawable.point1);

                } else if (item.count.length() == 2) {
                    count.setVisibility(View.VISIBLE);
                    count.setText(item.count);
                    count.setBackgroundResource(R.drawable.point2);
                } else {
                    count.setVisibility(View.VISIBLE);
                    count.setText("99+");
                    count.setBackgroundResource(R.drawable.point3);
                }
            } else {
                count.setVisibility(View.GONE);
            }
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Polling stops while the activity is not in the foreground.
        stopRefreshTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules the first poll 30 seconds later; the immediate load happens only
        // in onCreate.
        startRefreshTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {

    }

    //启动定时器
    private void startRefreshTimer() {
        // The runnable is built once and reused, so the removeCallbacks call in stopRefreshTimer
        // matches the same instance that was posted.
        if (refreshRunnable == null) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    if (CommonUtils.isNetworkAvailable(CommunityRingActivity.this) && ApiUrls.CURRENT_USER.uid != null) {
                        extraParams.clear();
                        putExtraParam("userid", ApiUrls.CURRENT_USER.uid);
                        sendGetRequest(ApiUrls.API_BASE_URL + ApiUrls.NOTICE_LIST_PATH, false, CommunityRingActivity.this, 107);
                    }
                    // It reposts itself even when offline or logged out, so polling keeps going
                    // and sends again once both conditions hold.
                    handler.postDelayed(this, 30000);
                }
            };
        }
        handler.postDelayed(refreshRunnable, 30000);
    }

    //取消定时器
    private void stopRefreshTimer() {
        if (refreshRunnable != null)
            handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = 2;
        // Clearing finish before loadData marks the header as busy until the 107 response, a
        // failure, or the offline branch completes it.
        refreshView.finish = false;
        loadData();
    }
}
