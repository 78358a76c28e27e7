/*
 * Shows a paged list of community discussion topics and lets a signed-in user post a new one.
 * onCreate builds the avatar image options, opens the database operator, binds the list and posts
 * the request for page 1 through loadTopics. onRequestResult appends each parsed page to
 * TopicAdapter, advances pageNo and marks the end when a page is short. Stopping the scroll with
 * the footer in view asks for the next page. The loading flag is raised just before each post and
 * cleared on result or failure, so requests never overlap. A topic returned from PubTopicActivity
 * is put at the top of the list, and tapping a row opens DiscussItemActivity.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussDetialBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.peltario.radiusimage.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussAreaActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private TopicAdapter adapter;
    /**
     * Set to 1 by loadTopics; onRequestResult only parses the response body when it equals 1.
     */
    private int requestType;
    public DatabaseOperator userCache;

    private Button backButton = null, submitButton;
    /**
     * Adapter index of the last visible row, refreshed on every scroll callback and compared with
     * the item count to tell when the footer is on screen.
     */
    private int lastVisibleItem = 0;
    private View footerView;
    private TextView footerText;
    private ProgressBar footerProgress;
    /**
     * One-based number of the next page to fetch; it rises only after a non-empty page is parsed,
     * so a failed request is retried with the same number.
     */
    private int pageNo = 1;
    /**
     * Sent to the server as pagesize, while the short-page check in onRequestResult compares
     * against the literal 10, so the two must change together.
     */
    private final int pageSize = 10;
    /**
     * Set once a page holds fewer than 10 topics and never reset in this class, which stops all
     * later page requests for this screen.
     */
    private boolean allLoaded = false;
    private boolean loading = false;
    private ListView listView;
    private DisplayImageOptions imageOptions;
    /**
     * Holds the most recently published topic, rebuilt from the result Intent each time
     * PubTopicActivity returns code 25.
     */
    private DiscussDetialBean newTopic = new DiscussDetialBean();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_area);
        // Avatar options: a placeholder is shown while loading and on failure, images are cached
        // on disc, and RGB_565 uses 2 bytes per pixel instead of 4.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        userCache = DatabaseOperator.getInstance(this);
        userCache.open();
        initViews();
        // Runs after initViews because loadTopics may write to the footer views when it builds no
        // request body.
        loadTopics();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        footerView = LayoutInflater.from(this).inflate(R.layout.sort_list_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.tvMoreCategory);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.progBar);
        backButton = (Button) findViewById(R.id.discuss_area_back);
        backButton.setOnClickListener(this);

        submitButton = (Button) findViewById(R.id.btn_discuss_area_submit);
        submitButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.discuss_area_listview);
        listView.setDividerHeight(0);
        // The footer is added as non-selectable, so item clicks only reach rows backed by adapter
        // data.
        listView.addFooterView(footerView, null, false);
        adapter = new TopicAdapter();
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new TopicClickListener());
        this.listView.setOnScrollListener(this);
    }

    @Override
    protected void onRequestResult(String s, int method) {
        super.onRequestResult(s, method);
        // Cleared before any check so that a non-200 or unparsable response still lets the next
        // idle scroll send a new request.
        loading = false;
        System.out.println("我执行了");
        if (s != null) {
            // Only a code of "200" for a topic-list request is handled; any other code is ignored
            // without a message.
            if ("200".equals(CommonUtils.getJsonValue(s, "code"))) {
                if (requestType == 1) {
                    String str = CommonUtils.getJsonValue(s, "info");
                    System.out.println("获取的讨论区漫画信息：" + str);
                    if (!CommonUtils.isEmpty(str)) {
                        // An info value of two characters or fewer, such as an empty array, only
                        // switches the footer to the all-loaded text and leaves pageNo unchanged.
                        if (str.length() <= 2) {
                            footerProgress.setVisibility(View.GONE);
                            footerText.setText(getResources().getString(
                                    R.string.load_alltopic));
                        } else {
                            System.out.println("aaa");
                            List<DiscussDetialBean> list = new ArrayList<DiscussDetialBean>();
                            Type type = new TypeToken<ArrayList<DiscussDetialBean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            list = gson.fromJson(str, type);
                            adapter.addAll(list);
                            adapter.notifyDataSetChanged();
                            // Page advance example: if page 1 returns 10 topics, pageNo becomes 2
                            // and allLoaded stays false, so the next footer scroll fetches page 2.
                            pageNo++;
                            // A short page ends paging: if page 3 returns 7 topics, allLoaded is
                            // set and the footer stops showing progress.
                            if (list.size() < 10) {
                                allLoaded = true;
                                footerProgress.setVisibility(View.GONE);
                                footerText.setText(getResources().getString(
                                        R.string.load_alltopic));
                            }
                        }
                    } else {
                        footerProgress.setVisibility(View.GONE);
                        footerText.setText(getResources().getString(
                                R.string.load_alltopic));
                    }
                }
            }
        } else {
            showToast("Please try again later.", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        // Clearing the flag lets the next idle scroll onto the footer retry the same pageNo.
        loading = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and is still passed on to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("SimpleDateFormat")
    private void loadTopics() {
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            // Request body is {"communityid":"1","pageno":pageNo,"pagesize":10}; the community id
            // is fixed.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("communityid", "1");
                jsonObject.put("pageno", pageNo);
                System.out.println(pageNo);
                jsonObject.put("pagesize", this.pageSize);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestType = 1;
            try {
                // After three successful puts the object has three keys; it is empty only if every
                // put failed, and then the footer shows the all-loaded text instead of posting.
                if (jsonObject.length() > 0) {
                    // The JSON text is URL-encoded as UTF-8 before it is posted as the raw body.
                    String str = URLEncoder.encode(jsonObject.toString(), "utf-8");
                    // Raised just before the post so that scroll events arriving while the request
                    // is pending do not start a second one.
                    loading = true;
                    postRawBody(ApiUrls.API_BASE_URL + ApiUrls.GET_COMMUNITY_LIST_PATH, str, true, -1);

                } else {
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(getResources().getString(
                            R.string.load_alltopic));
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // When offline, only a toast is shown; loading stays false, so the next idle scroll
            // onto the footer tries again.
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discuss_area_back:
                finish();
                break;
            case R.id.btn_discuss_area_submit:
                openPostScreen();
                break;
        }
    }

    public void openPostScreen() {
        // The name of the activity on top is checked so that a login screen is not opened when a
        // login dialog is already showing.
        String topName = getTopActivityName(this);
        if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            if (!CommonUtils.containsText(topName,
                    ".LoginDialogActivity")) {
                // With no user id, the login screen is opened with request code 20 and a toast
                // asks the user to log in before posting.
                startActivityForResult(new Intent(DiscussAreaActivity.this,
                        LoginActivity.class), 20);
                Toast.makeText(DiscussAreaActivity.this,
                        getString(R.string.login_posted), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            // A logged-in user goes to the publish screen with request code 25.
            startActivityForResult(new Intent(DiscussAreaActivity.this,
                    PubTopicActivity.class), 25);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode 25, not on requestCode; the Intent is read without a null check,
        // so the result must always carry data.
        if (resultCode == 25) {
            newTopic = new DiscussDetialBean();
            newTopic.profileimageurl = data.getStringExtra("profileimageurl");
            newTopic.content = data.getStringExtra("content");
            newTopic.title = data.getStringExtra("title");
            newTopic.screenname = data.getStringExtra("screenname");
            newTopic.replycount = data.getStringExtra("replycount");
            newTopic.userid = data.getStringExtra("userid");
            newTopic.createtime = data.getStringExtra("createtime");
            newTopic.id = data.getStringExtra("id");
            // The new topic is put at index 0, so it shows above the paged results without a
            // reload and without changing pageNo.
            adapter.addFirst(newTopic);
            adapter.notifyDataSetChanged();
        }
        if (resultCode == RESULT_CANCELED) {
            System.out.println("结果Cancel");
        }
    }

    class TopicClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (CommonUtils.isNetworkAvailable(DiscussAreaActivity.this)) {
                Intent intent = new Intent(DiscussAreaActivity.this, DiscussItemActivity.class);
                // The position maps straight to the adapter index, because the footer after the
                // last row is not selectable and there is no header.
                intent.putExtra("id", ((DiscussDetialBean) adapter.getItem(position)).id);
                intent.putExtra("type", 0);
                startActivity(intent);
            } else {
                showMessage(getString(R.string.netWrong));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            int count = adapter.getCount();
            // The next page is fetched only when the footer is visible, the list is idle and the
            // last page was not short, and no request is pending; pageNo is raised when a page arrives.
            if (lastVisibleItem == count && !allLoaded && !loading) {
                // The page after the last one received is requested.
                loadTopics();
            }
        }
    }

    /**
     * Example: with 10 topics plus the footer, firstVisibleItem 5 and visibleItemCount 6 give 10,
     * which equals the count and means the footer is in view.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The footer view sits at index == item count
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Backs the list with an in-memory ArrayList that the activity fills by pages through addAll
     * and at the front through addFirst; notifyDataSetChanged is left to the caller.
     */
    class TopicAdapter extends BaseAdapter {
        public void clear() {
            items.clear();
        }

        public void addAll(List<DiscussDetialBean> range) {
            items.addAll(range);
        }

        public void addFirst(DiscussDetialBean discussDetialBean) {
            items.add(0, discussDetialBean);
        }

        public void removeAt(int index) {
            items.remove(index);
        }

        private List<DiscussDetialBean> items = new ArrayList<DiscussDetialBean>();

        public int getCount() {
            return items.size();
        }


        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // The row position doubles as its id, so ids shift when addFirst inserts a topic.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final DiscussDetialBean item = items.get(position);
            // New row views are inflated once and keep their child views in a ViewHolder tag;
            // recycled views reuse that holder, so findViewById runs only on inflation.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DiscussAreaActivity.this, R.layout.discuss_area_listview_item, null);
                holder.icon = (CircleImageView) convertView.findViewById(R.id.discuss_area_item_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.discuss_area_item_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.discuss_area_item_time);
                holder.replyView = (TextView) convertView.findViewById(R.id.discuss_area_item_back);
                holder.contentView = (TextView) convertView.findViewById(R.id.discuss_area_item_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(CommonUtils.formatScreenName(item.screenname));
            // The time is written only when createtime is non-empty.
            if (!CommonUtils.isEmpty(item.createtime)) {
                holder.timeView.setText(CommonUtils.formatTime(item.createtime));
            }
            holder.replyView.setText(item.replycount);
            holder.contentView.setText(item.title);

            // The avatar is loaded asynchronously into the circular image with the options built
            // in onCreate.
            imageLoader.displayImage(item.profileimageurl, holder.icon, imageOptions, null);
            return convertView;
        }

        class ViewHolder {
            public CircleImageView icon;
            public TextView nameView;
            public TextView timeView;
            public TextView replyView;
            public TextView contentView;
            public RatingBar ratingBar;
        }
    }
}
