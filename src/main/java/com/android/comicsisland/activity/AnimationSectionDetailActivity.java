/*
 * Lists the videos of one topic or program in a paged three-column grid, and opens
 * AnimeDetailActivity for the tapped video. readExtras picks the list type from the "flag" extra:
 * "1" sends the id as specialid and "2" as subjectid. initViews wires the offline panel and the
 * grid and then requests page 1. When the user settles at the bottom, onScrollStateChanged asks
 * for the next page. Each response is appended to items, which the adapter shares; pageNo,
 * loadingPage and endReached are the paging state passed between loadEpisodes, the two request
 * callbacks and the scroll listener.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.AnimationDetailBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.widget.RoundedImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimationSectionDetailActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private DisplayImageOptions imageOptions;

    private TextView titleView;
    private ViewGroup notConnectView;
    private GridView gridView;

    private DetailAdapter adapter;

    private String specialId;//专题id
    private String title;
    private String extraTextOne;
    private String extraTextTwo;
    private String subjectId;//节目id
    private String extraTextThree;

    private ArrayList<AnimationDetailBean> items = new ArrayList<>();
    /**
     * Replaced in readExtras by the intent extra, which may be null; a null flag matches neither
     * branch, so no id is sent.
     */
    private String flag = "1";
    /**
     * One-based page number. The scroll trigger increments it before asking for the next page, and
     * onRequestFailed decrements it so the same page is asked for again.
     */
    private int pageNo = 1;
    /**
     * True from sending a request until either callback runs; while it is set, the scroll trigger
     * sends nothing.
     */
    private boolean loadingPage = false;
    /**
     * Sent to the server as pagesize, and also the threshold below which a page is taken as the
     * last one.
     */
    private int pageSize = 30;
    private boolean endReached = false;//是否已加载全部内容
    private String specialFlag = "1";
    private String subjectFlag = "2";
    /**
     * Position and on-screen top of the bottom cell as seen at the previous idle event; the scroll
     * trigger needs two matching idle events before it loads.
     */
    private int lastVisiblePosition = 0;
    private int lastVisibleTop = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animation_section);
        imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.loading_land);
        readExtras();
        initViews();
        // Reports a fixed pair of event codes once per creation.
        AppUtils.reportEvent(this, "58" ,"55");
    }

    private void readExtras() {
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        if (!TextUtils.isEmpty(flag)) {
            title = intent.getStringExtra("name");
            // TextUtils.equals is null-safe, so a flag outside "1" and "2" leaves both ids null.
            if (TextUtils.equals(flag, specialFlag)) {

                specialId = intent.getStringExtra("id");
            } else if (TextUtils.equals(flag, subjectFlag)) {
                subjectId = intent.getStringExtra("id");
            }
            title = intent.getStringExtra("name");
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.result_title);
        titleView.setText(title);
        notConnectView = (ViewGroup) findViewById(R.id.notConnect);
        ((Button) findViewById(R.id.repeat)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEpisodes();
            }
        });
        TextView textView = (TextView) findViewById(R.id.checkConnected);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getString(R.string.check_connected));
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_4076D0)), 5, 9, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(stringBuilder);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkSettingsUtils.openNetworkSettings(AnimationSectionDetailActivity.this);
            }
        });
        gridView = (GridView) findViewById(R.id.gridview);
        // A transparent selector hides the default highlight on a tapped cell.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The activity itself is the scroll listener that drives paging.
        gridView.setOnScrollListener(this);
        adapter = new DetailAdapter();
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with the video's id; the size check guards against a
                // stale position.
                if (items != null && items.size() > position) {
                    startActivity(new Intent(AnimationSectionDetailActivity.this, AnimeDetailActivity.class).putExtra("videoid", items.get(position).id));
                }
            }
        });

        loadEpisodes();
    }

    private void loadEpisodes() {
        // Without network nothing happens: no offline panel, no toast, and pageNo is not changed.
        if (CommonUtils.isNetworkAvailable(AnimationSectionDetailActivity.this)) {
            // The parameters travel as the JSON body below, so the shared extraParams map is
            // cleared so that no stale values go along with it.
            extraParams.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", flag);
                jsonObject.put("pageno", pageNo);
                jsonObject.put("pagesize", pageSize);
                // The flag chooses which id key is sent; the same flag value also goes as "type".
                if (TextUtils.equals(flag, specialFlag)) {
                    jsonObject.put("specialid", specialId);
                } else if (TextUtils.equals(flag, subjectFlag)) {
                    jsonObject.put("subjectid", subjectId);
                }
                // Set only after the body is built, so a failure while building it cannot leave
                // paging blocked.
                loadingPage = true;
                // This response uses mark -1, and onRequestSuccess does not check marks, so every
                // success is handled as page data.
                requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.VIDEO_FILTER_LIST_ALT_PATH, jsonObject.toString(), false, -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestSuccess(String result, int mark) {
        super.onRequestSuccess(result, mark);
        // Cleared first, so a null or error response still lets the next scroll trigger run.
        loadingPage = false;
        if (notConnectView != null)
            notConnectView.setVisibility(View.GONE);
        if (result == null) {
            showToast("Please try again later.", Toast.LENGTH_SHORT);
            return;
        }
        String code = CommonUtils.getJsonValue(result, "code");
        if ("200".equals(code)) {
            String info = CommonUtils.getJsonValue(result, "info");
            if (!TextUtils.isEmpty(info)) {
                Type type = new TypeToken<ArrayList<AnimationDetailBean>>() {
                }.getType();
                List<AnimationDetailBean> items = JsonUtils2.fromJson(info, type);
                if (items != null && !items.isEmpty()) {
                    // For example, with pageSize 30, a page of 12 items sets endReached and
                    // scrolling loads no more. An empty page adds nothing and leaves endReached
                    // false.
                    if (items.size() < pageSize) {
                        endReached = true;
                    }
                    // Pages are appended in arrival order to the list the adapter shares.
                    this.items.addAll(items);
                    adapter.setItems(this.items);
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            showToast("Please try again later.", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        // Unblocks paging and undoes the scroll trigger's increment, so the next attempt asks for
        // the same page.
        loadingPage = false;
        pageNo--;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Reads the list handed in by setItems, which is the activity's own items list.
     */
    class DetailAdapter extends BaseAdapter {

        private ArrayList<AnimationDetailBean> items = new ArrayList<>();

        public void setItems(ArrayList<AnimationDetailBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnimationDetailBean item = items.get(position);
            DetailItemHolder holder;
            if (convertView == null) {
                holder = new DetailItemHolder();
                convertView = View.inflate(AnimationSectionDetailActivity.this, R.layout.item_animation_section_detail, null);
                holder.imageView = (RoundedImageView) convertView.findViewById(R.id.iv_cover);
                holder.scheduleView = (TextView) convertView.findViewById(R.id.tv_schedule);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
                // Same width rule as the section grid: screen width minus 48dp, split in three.
                params.width = (screenWidth - DensityUtils.dipToPx(AnimationSectionDetailActivity.this, 48)) / 3;
                // Keeps a 210:268 width-to-height ratio. For example, a width of 312 px gives 312
                // × 268 / 210 ≈ 398.17, truncated to 398 px.
                params.height = (int) (params.width * 268d / 210d);
                holder.imageView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (DetailItemHolder) convertView.getTag();
            }
            imageLoader.displayImage(item.coverurl, holder.imageView, imageOptions, null);
            // A progresstype of "1" shows the update-to text and "0" the finished text, both with
            // updateepisode; any other or empty value leaves the view's current text unchanged.
            if (!TextUtils.isEmpty(item.progresstype)) {
                if (TextUtils.equals("1", item.progresstype)) {
                    holder.scheduleView.setText(getString(R.string.video_update_to, item.updateepisode));
                } else if (TextUtils.equals("0", item.progresstype)) {
                    holder.scheduleView.setText(getString(R.string.video_over_to, item.updateepisode));
                }
            }
            holder.nameView.setText(item.name);
            return convertView;
        }
    }

    class DetailItemHolder {
        public RoundedImageView imageView;
        public TextView scheduleView;
        public TextView nameView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Only checked at rest, when the last adapter item is on screen and more pages may
                // exist.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && endReached == false) {
                    // 判断滚动到底部
                    // view.getChildAt()得到滚动到底部时子视图的下标，
                    // 当前为最后一项，view.getChildCount()得到数量减一就是最后一项的下标。
                    View v = view.getChildAt(view.getChildCount() - 1);
                    // Records the bottom child's y position on screen, which the next idle event
                    // compares against.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int y = location[1];
                    // The first idle event at the bottom only records the position and y, then
                    // breaks out of the switch before the reset. A second idle event with the same
                    // position and y sends the request. For example, idle at item 29 with y 1500
                    // is stored, and the next idle at 29 with y 1500 asks for page 2. Any other
                    // combination falls through to the reset.
                    if (view.getLastVisiblePosition() != lastVisiblePosition && lastVisibleTop != y) {
                        lastVisiblePosition = view.getLastVisiblePosition();
                        lastVisibleTop = y;
                        break;
                    } else if (view.getLastVisiblePosition() == lastVisiblePosition && lastVisibleTop == y
                            && !loadingPage && CommonUtils.isNetworkAvailable(this)) {
                        pageNo++;
                        loadEpisodes();
                    }
                }
                // Clears the stored position after a load attempt or a mismatch, so the next
                // arrival at the bottom starts the two-step check again.
                lastVisiblePosition = 0;
                lastVisibleTop = 0;
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
