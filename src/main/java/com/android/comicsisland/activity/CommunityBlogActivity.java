/*
 * Shows one topic's page. The header is filled from topic info fetched for the "topicid" intent
 * extra. Up to two pinned posts are reloaded on every resume and on pull-to-refresh. A two-page
 * ViewPager of fragments is kept in step with a two-button RadioGroup in both directions.
 * Following or unfollowing flips the local isCollected flag and sends a collect request, and
 * collectChanged makes the back key, the back buttons and a paused topic post a BlogEvent before
 * finishing. StickyNavLayout scroll callbacks show the compact title bar past titleShowOffset and
 * switch the refresh layout's interception.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.TopicInfoBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.fragment.CommunityBlogFragment;
import com.android.comicsisland.fragment.ShelfPagerAdapter;
import com.android.comicsisland.fragment.TopicBlogFragment5;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.listener.PageChangeListener;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.StickyNestedRefreshLayout;
import com.android.comicsisland.widget.ComicRefreshView;
import com.android.comicsisland.widget.StickyNavLayout;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityBlogActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        PageChangeListener {

    /**
     * Request code for TopicDataActivity; onActivityResult merges its "description" and "coverurl"
     * extras into topicInfo and redraws the header.
     */
    private int topicDataRequestCode = 100;

    /**
     * Tag passed with the collect request that toggleConcern sends through requestWithUserToken.
     */
    private final static int collectRequestCode = 11;
    private DisplayImageOptions imageOptions;
    /**
     * Scroll distance in pixels at which the compact title bar appears. It starts at 150dp and is
     * reset by showTopicInfo to 93dp or 150dp, which is always 40dp less than the header height
     * chosen there (133dp or 190dp).
     */
    private int titleShowOffset;

    private RelativeLayout topTitleLayout;
    private RelativeLayout topViewLayout;
    private ImageView topicIcon;
    private TextView topicIconText;
    private TextView topicNameText;
    private TextView topicCountText;
    private TextView topicComicText;
    private ImageView concernButton;
    private ImageView topMoreButton;
    private ImageView concernButtonTop;
    private TextView topicBriefText;
    private RelativeLayout bottomLayout;
    private TextView titleTopText;
    private TextView firstBlogText;
    private TextView secondBlogText;
    /**
     * Whether the user follows the topic. It is set from the server value in showTopicInfo and
     * flipped locally by toggleConcern before any response arrives.
     */
    private boolean isCollected;
    private TopicInfoBean topicInfo;
    private StickyNestedRefreshLayout refreshLayout;
    private RelativeLayout upLayout;
    /**
     * Time of the last accepted tap on bottom_layout, used for a 1000ms debounce.
     */
    private long lastClickTime = 0;
    /**
     * Set by the first toggle and never cleared. While true, each exit path posts BlogEvent(7)
     * before finishing.
     */
    private boolean collectChanged;

    private StickyNavLayout stickyNavLayout;
    private RadioGroup indicatorGroup;
    public ViewPager viewPager;
    public RadioButton updateTabButton;
    public RadioButton hotTabButton;
    /**
     * The order matters: index 0 is the update tab and index 1 the hot tab, and both
     * onCheckedChanged and onPageSelected rely on it.
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * Keys accepted by selectTab. Any other string is ignored there.
     */
    public static final String updateTabKey = "update";
    public static final String hotTabKey = "hot";
    /**
     * Stays empty when the intent carries no "topicid". Even then it is still sent in every topic
     * request.
     */
    public String topicId = "";
    public String topicTitle = "";
    public String noneId = "0";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_blog_new);
        if (!CommonUtils.isNetworkConnected(this)) {
            ToastUtil.showShortRes(this, R.string.net_not_connect);
            this.finish();
        }
        // The guard avoids registering twice. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        imageOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.color.whites);
        // The initial value matches the taller header used when the topic has a description.
        titleShowOffset = DensityUtils.dip2px(this, 150.0f);
        if (getIntent().getStringExtra("topicid") != null) {
            topicId = getIntent().getStringExtra("topicid");
        }
        // Fragments are added before initViews so the pager adapter receives both pages.
        fragments.add(new CommunityBlogFragment());
        fragments.add(new TopicBlogFragment5());
        initViews();
        // Topic info is loaded once here. The pinned posts load in onResume, which follows
        // onCreate.
        loadTopicInfo();
    }

    private void initViews() {

        //标题栏
        topTitleLayout = findViewById(R.id.top_title);
        topViewLayout = findViewById(R.id.top_view);
        topicIcon = findViewById(R.id.icon);
        topicIconText = findViewById(R.id.icon_no_url);
        topicNameText = findViewById(R.id.topic_name);
        titleTopText = findViewById(R.id.title_top);
        topicCountText = findViewById(R.id.topic_count);
        topicComicText = findViewById(R.id.topic_comic);
        concernButton = findViewById(R.id.image_concern);
        concernButton.setOnClickListener(this);
        concernButtonTop = findViewById(R.id.image_concern_top);
        concernButtonTop.setOnClickListener(this);
        topMoreButton = findViewById(R.id.top_more);
        topMoreButton.setOnClickListener(this);
        topicBriefText = findViewById(R.id.topic_brief);
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomLayout.setOnClickListener(this);
        upLayout = findViewById(R.id.up_layout);
        firstBlogText = findViewById(R.id.top_text1);
        secondBlogText = findViewById(R.id.top_text2);

        //下拉刷新
        refreshLayout = findViewById(R.id.topic_refreshLayout);
        refreshLayout.setPullView(new ComicRefreshView(this));
        refreshLayout.setOnRefreshListener(refreshListener);
        // Touch interception is instead switched by the stickyNavLayout listener set below.
        refreshLayout.setNestedScrollingEnabled(false);

        //滑动变化
        stickyNavLayout = findViewById(R.id.mStickyNavLayout);
        // currentY is compared with the current titleShowOffset. For example, for a topic without
        // a description the offset is 93dp, so the compact title appears once the content has
        // scrolled 93dp and hides again below that.
        stickyNavLayout.setOnSizeChangeListener(new StickyNavLayout.OnSizeChangeListener() {
            @Override
            public void onChange(int currentY) {
                if (currentY >= titleShowOffset) {
                    topTitleLayout.setVisibility(View.VISIBLE);
                } else {
                    topTitleLayout.setVisibility(View.GONE);
                }
            }
        });

        // Inverts the sticky layout's top state into the refresh layout: at the top, interception
        // is turned off; anywhere else it is turned on.
        stickyNavLayout.setOnCanTopScrollerListener(new StickyNavLayout.OnCanTopScrollerListener() {
            @Override
            public void canTopScroller(boolean isTop) {
                if (isTop) {
                    refreshLayout.setIsIntercept(false);
                } else {
                    refreshLayout.setIsIntercept(true);
                }
            }
        });
        stickyNavLayout.setIndicatorExtraHeight(DensityUtils.dip2px(this, 40f));
        indicatorGroup = findViewById(R.id.id_stickynavlayout_indicator);
        updateTabButton = findViewById(R.id.rbtn_update);
        hotTabButton = findViewById(R.id.rbtn_hot);
        // RadioGroup to pager goes through onCheckedChanged. Pager to RadioGroup goes through
        // onPageSelected, reached via the adapter's page listener set below.
        indicatorGroup.setOnCheckedChangeListener(this);

        viewPager = findViewById(R.id.id_stickynavlayout_viewpager);
        // The adapter gets the pager and the fragment list and reports page changes to this
        // activity through setPageListener.
        ShelfPagerAdapter pagerAdapter = new ShelfPagerAdapter(getSupportFragmentManager(), viewPager, fragments);
        pagerAdapter.setPageListener(this);
        viewPager.setAdapter(pagerAdapter);


    }

    //加载话题数据
    private void loadTopicInfo() {
        // Only a response whose "code" is "200" and whose "info" parses to a bean updates the
        // header. Failures are ignored and leave the header as laid out.
        RequestApi.requestTopicInfo(this, topicId, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                if ("200".equals(CommonUtils.getJsonValue(response, "code"))) {
                    String info = JsonUtils2.getField(response, "info");
                    topicInfo = JsonUtils2.parseObject(info, TopicInfoBean.class);
                    if (topicInfo != null) {
                        showTopicInfo(topicInfo);
                    }
                }
            }

            @Override
            public void onResponseFail(Throwable cause, String response) {

            }
        });
    }

    //上面置顶信息
    private void loadBlogList() {
        // Called from onResume and from the refresh listener, so the pinned posts are fetched
        // again each time.
        RequestApi.requestTopicTop(this, topicId, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                parseBlogList(response);
            }

            @Override
            public void onResponseFail(Throwable cause, String response) {

            }
        });
    }

    /**
     * A non-"200" code leaves upLayout untouched. A "list" whose text is 2 characters or fewer
     * (for example "[]") hides upLayout, as does a list that parses to null or empty. Any
     * exception is caught and logged, keeping the visibility already set.
     */
    private void parseBlogList(String response) {
        try {
            if (response != null) {
                if (CommonUtils.getJsonValue(response, "code").equals("200")) {
                    String info = CommonUtils.getJsonValue(response, "info");
                    String moduleObjLists = CommonUtils.getJsonValue(info, "list");
                    if (!TextUtils.isEmpty(moduleObjLists) && moduleObjLists.length() > 2) {
                        List<BlogListBean> blogLists = JsonUtils2.parseList(moduleObjLists, new TypeToken<ArrayList<BlogListBean>>() {
                        }.getType());
                        if (blogLists != null && !blogLists.isEmpty()) {
                            upLayout.setVisibility(View.VISIBLE);
                            // Both rows are hidden first so a shorter reload does not keep stale
                            // rows. If the previous load had two posts and this one has one, the
                            // second row stays hidden.
                            firstBlogText.setVisibility(View.GONE);
                            secondBlogText.setVisibility(View.GONE);
                            if (blogLists.size() >= 1) {
                                firstBlogText.setVisibility(View.VISIBLE);
                                firstBlogText.setText(blogLists.get(0).content);
                                // The id is copied to a final local so the click listener opens
                                // NewWeiboDetailActivity with that post's "id".
                                final String firstBlogId = blogLists.get(0).id;
                                firstBlogText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(CommunityBlogActivity.this, NewWeiboDetailActivity.class).
                                                putExtra("id", firstBlogId));
                                    }
                                });

                            }
                            if (blogLists.size() >= 2) {
                                secondBlogText.setVisibility(View.VISIBLE);
                                secondBlogText.setText(blogLists.get(1).content);
                                final String secondBlogId = blogLists.get(1).id;
                                secondBlogText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(CommunityBlogActivity.this, NewWeiboDetailActivity.class).
                                                putExtra("id", secondBlogId));
                                    }
                                });

                            }

                        } else {
                            upLayout.setVisibility(View.GONE);
                        }
                    } else {
                        upLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after loadTopicInfo succeeds and again after TopicDataActivity returns edits. The
     * whole body sits in one try, so an exception skips every view update after it.
     */
    private void showTopicInfo(final TopicInfoBean info) {
        try {
            // Any ispause value other than "0", including null, shows the pause toast, posts the
            // collect event if needed and finishes.
            if (info.ispause == null || !info.ispause.equals("0")) {
                ToastUtil.showShort(this, getString(R.string.toast_topic_is_pause));
                if (collectChanged) EventBus.getDefault().post(new BlogEvent(7));
                this.finish();
            }
            topicTitle = info.content;
            if (!TextUtils.isEmpty(info.coverurl)) {
                topicIconText.setVisibility(View.GONE);
                imageLoader.displayImage(info.coverurl, topicIcon, imageOptions, null);
            } else {
                topicIconText.setVisibility(View.VISIBLE);
                // With no cover URL, the character at index 1 of the topic name is shown in place
                // of the image.
                topicIconText.setText(String.valueOf(info.content.charAt(1)));
            }
            topicNameText.setText(info.content);
            titleTopText.setText(info.content);
            // Fills the template with the post count and the total read count, each passed through
            // NumberUtils.formatCount.
            topicCountText.setText(String.format(getString(R.string.blogcount_and_readcount),
                    NumberUtils.formatCount(info.blogcount), NumberUtils.formatCount(info.totalreadcount)));
            // A null or "0" bigbookid hides the comic link. Any other value makes a tap open
            // BookDetailActivity for that book.
            if (info.bigbookid == null || info.bigbookid.equals("0")) {
                topicComicText.setVisibility(View.GONE);
            } else {
                topicComicText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookDetailActivity.startDetailFromSource(CommunityBlogActivity.this,
                                "14", info.bigbookid);
                    }
                });
            }
            // Only the exact string "1" counts as followed. Null or any other value shows the
            // follow icons.
            if (info.iscollected != null && info.iscollected.equals("1")) {
                concernButton.setBackgroundResource(R.drawable.topic_remove_concern);
                concernButtonTop.setBackgroundResource(R.drawable.topic_remove_concern2);
                isCollected = true;
            } else {
                concernButton.setBackgroundResource(R.drawable.topic_add_concern);
                concernButtonTop.setBackgroundResource(R.drawable.topic_add_concern2);
                isCollected = false;
            }
            // The header height and the title offset change together: an empty description gives a
            // 133dp header with a 93dp offset, and a non-empty one gives 190dp with 150dp.
            if (TextUtils.isEmpty(info.discription)) {
                ViewGroup.LayoutParams mParam = topViewLayout.getLayoutParams();
                mParam.height = DensityUtils.dip2px(this, 133f);
                topViewLayout.setLayoutParams(mParam);
                titleShowOffset = DensityUtils.dip2px(this, 93f);
                topicBriefText.setVisibility(View.GONE);
            } else {
                ViewGroup.LayoutParams mParam = topViewLayout.getLayoutParams();
                mParam.height = DensityUtils.dip2px(this, 190f);
                topViewLayout.setLayoutParams(mParam);
                titleShowOffset = DensityUtils.dip2px(this, 150f);
                topicBriefText.setText(info.discription);
                topicBriefText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends experience at most once per calendar day per user. The stored "readweibo_date" for
        // the uid is compared with today. For example, a date from yesterday sends the request and
        // stores today, so a second resume the same day skips it.
        String date = PrefsUtils.getString(this, "readweibo_date", ApiUrls.CURRENT_USER.uid, "");
        if (!CommonUtils.isToday(date)) {
            RequestApi.recordExperience(this, ApiUrls.CURRENT_USER.uid, 9);
            PrefsUtils.putString(this, "readweibo_date", ApiUrls.CURRENT_USER.uid, CommonUtils.getTodayDate());
        }
        // Reloaded on every resume, so returning from another screen refreshes the pinned posts.
        loadBlogList();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first back press (repeat count 0) is handled here, and it returns false.
        // Repeats and other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (collectChanged) EventBus.getDefault().post(new BlogEvent(7));
            this.finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (collectChanged) EventBus.getDefault().post(new BlogEvent(7));
                this.finish();
                break;
            case R.id.back_top:
                if (collectChanged) EventBus.getDefault().post(new BlogEvent(7));
                this.finish();
                break;
            case R.id.image_concern:
                // With an empty uid, the user is sent to LoginActivity with request code 20, and
                // onActivityResult then reloads topic info so the follow state matches the
                // logged-in user.
                if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 20);
                    Toast.makeText(this, getString(R.string.login_concern_topic), Toast.LENGTH_SHORT).show();
                } else {
                    toggleConcern();
                }
                break;
            case R.id.image_concern_top:
                if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                    startActivityForResult(new Intent(this, LoginActivity.class), 20);
                    Toast.makeText(this, getString(R.string.login_concern_topic), Toast.LENGTH_SHORT).show();
                } else {
                    toggleConcern();
                }
                break;
            case R.id.right_more:
                // Ignored until topic info has loaded, because the bean is passed to
                // TopicDataActivity.
                if (topicInfo != null)
                    startActivityForResult(new Intent(this, TopicDataActivity.class).putExtra("TopicInfoBean", topicInfo), topicDataRequestCode);
                break;
            case R.id.top_more:
                if (topicInfo != null)
                    startActivityForResult(new Intent(this, TopicDataActivity.class).putExtra("TopicInfoBean", topicInfo), topicDataRequestCode);
                break;
            case R.id.bottom_layout:
                long currentTime = System.currentTimeMillis();
                // Debounce: taps at 0ms and 600ms accept only the first, and a tap at 1000ms is
                // accepted. The time is recorded even when the tap leads to the login screen.
                if (currentTime - lastClickTime >= 1000) {
                    lastClickTime = currentTime;
                    Intent intent2 = new Intent(this, BlogNoticeSendActivity.class);
                    intent2.putExtra("topicid", topicId);
                    intent2.putExtra("title", topicTitle);
                    if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(CommunityBlogActivity.this, LoginActivity.class), 20);
                        Toast.makeText(CommunityBlogActivity.this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(intent2);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the desired new state and updates the UI at once, without waiting for the response:
     * "0" when currently followed, "1" otherwise. Without a network connection, only a toast is
     * shown and nothing changes.
     */
    private void toggleConcern() {
        if (CommonUtils.isNetworkConnected(this)) {
            // The inherited extraParams are cleared before this request is built.
            extraParams.clear();
            String url;
            JSONObject obj = new JSONObject();
            try {
                // A null uid is sent as an empty string.
                obj.put("userid", ApiUrls.CURRENT_USER.uid == null ? "" : ApiUrls.CURRENT_USER.uid);
                obj.put("collecttagid", topicId);
                obj.put("collecttagtype", "5");
                obj.put("iscollected", isCollected ? "0" : "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            url = ApiUrls.API_BASE_URL + ApiUrls.COLLECT_ADD_PATH;
            requestWithUserToken(url, obj.toString(), false, collectRequestCode);

            if (isCollected) {
                concernButton.setBackgroundResource(R.drawable.topic_add_concern);
                concernButtonTop.setBackgroundResource(R.drawable.topic_add_concern2);
                ToastUtil.showShort(this, getString(R.string.remove_topic_success));
            } else {
                concernButton.setBackgroundResource(R.drawable.topic_remove_concern);
                concernButtonTop.setBackgroundResource(R.drawable.topic_remove_concern2);
                ToastUtil.showShort(this, getString(R.string.collect_topic_success));
            }
            // The flag is flipped after the icons and toast so that both use the state from before
            // the tap.
            isCollected = isCollected ? false : true;
            collectChanged = true;
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Left empty on purpose. EventBus 2 refuses to register a subscriber without an onEvent
     * method, so this method keeps the register call in onCreate valid.
     */
    public void onEventMainThread(BlogEvent event) {

    }

    //下拉刷新可见部分
    public StickyNestedRefreshLayout.OnRefreshListener refreshListener = new StickyNestedRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (CommonUtils.isNetworkConnected(CommunityBlogActivity.this)) {
                refreshLayout.refreshFinish();
                EventBus.getDefault().post("refresh_community_blog" + topicId);
                loadBlogList();
            } else {
                refreshLayout.froceRefreshToState(false);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 comes from the login prompts. Topic info is reloaded whatever resultCode
        // is.
        if (requestCode == 20) {
            loadTopicInfo();
        } else if (requestCode == topicDataRequestCode) {
            // Only non-null extras overwrite topicInfo. For example, if only "description" comes
            // back, the cover stays as it was. Redrawing also recomputes the header height and
            // title offset.
            if (data != null && topicInfo != null) {
                if (data.getStringExtra("description") != null)
                    topicInfo.discription = data.getStringExtra("description");
                if (data.getStringExtra("coverurl") != null)
                    topicInfo.coverurl = data.getStringExtra("coverurl");
                showTopicInfo(topicInfo);
            }
        }
    }

    /**
     * Checking a button fires onCheckedChanged, which moves the pager. The isChecked guard skips
     * that when the tab is already checked.
     */
    public void selectTab(String id) {
        switch (id) {
            case updateTabKey:
                if (!updateTabButton.isChecked()) updateTabButton.setChecked(true);
                break;
            case hotTabKey:
                if (!hotTabButton.isChecked()) hotTabButton.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Page 0 maps to the update tab and page 1 to the hot tab. Any other index is ignored.
        switch ((i + 1)) {
            case 1:
                selectTab(updateTabKey);
                break;
            case 2:
                selectTab(hotTabKey);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The reverse of onPageSelected: the update button shows page 0 and the hot button page 1.
        switch (checkedId) {
            case R.id.rbtn_update:
                viewPager.setCurrentItem(0);
                break;
            case R.id.rbtn_hot:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
