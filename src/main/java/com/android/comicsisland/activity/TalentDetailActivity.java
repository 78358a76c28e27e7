/*
 * Shows one user's profile page: onCreate reads the target user id from the intent and builds the
 * views. It then asks the server for the profile (request code 4) and the first page of posts
 * (request code 27), plus the role list when a user is logged in. Replies arrive in
 * onRequestSuccess and onRequestFailed, which route by request code to showUserInfo, showPosts and
 * handleRoleFunctions, while pageNo and loadingWeibo pace the paged post list. Follow state lives
 * in isFollow, which toggleFollow flips locally after updateFollow sends the change; taps inside a
 * post go to the listener fields at the end. The page owner can replace the background through a
 * dialog, a permission check, the picture selector, an upload that is retried after failures, and
 * a second request that stores the new URL. A scroll listener and a refresh-header listener share
 * headerOffset and scrollOffset to move the background image and switch the toolbar.
 */
package com.android.comicsisland.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.RoleListBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.UserTalentInfoBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.w.HttpClient2;
import com.android.comicsisland.w.RequestParams;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.w.ResponseHandler;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.PermissionUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.android.comicsisland.view.ClassicsHeader;
import com.android.comicsisland.view.IOSDialog;
import com.android.comicsisland.view.TalentDetailViewBuilder;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.d.g;
import com.scwang.smartrefresh.layout.e.d_2;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.arvin.pictureselector.entities.ImageEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header views, as the event listener of the background dialog,
 * and as the row click listener of the post list, so one instance handles all three kinds of taps.
 */
public class TalentDetailActivity extends BaseActivity implements View.OnClickListener, IOSDialog.OnEventListener, RecyclerItemListeners.OnItemClickListener {
    /**
     * Codes 100 and 101 come back in onRequestPermissionsResult after the runtime prompt; they are
     * separate from the picture-selector codes below.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 100; // 相机权限请求码
    private static final int REQUEST_STORAGE_PERMISSION = 101; // 读写权限
    /**
     * 1000 and 1001 are handed to the picture selector and return in onActivityResult, where both
     * take the same path to uploadBackground.
     */
    public static final int REQUEST_CAMERA = 1000; // 相机请求码
    public static final int REQUEST_ALBUM = 1001; // 相册请求码
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    private NestedScrollView scrollView;
    private ImageView backgroundImage;
    private TextView toolbarTitle, nameView, followButton, followCountView, fansCountView, signatureView;
    private TextView levelView;
    private ImageView genderIcon, vipIcon, userTypeIcon,avatar;
    private TalentDetailViewBuilder detailViewBuilder;
    private Toolbar toolbar;
    private View emptyView; // 空数据视图
    private View dynamicView; // 动态标题
    MenuItem followMenuItem;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions backgroundOptions;
    public static final String FLAG_YES = "1";
    public static final String FLAG_NO = "0";
    HttpClient2 httpClient2;
    /**
     * Counts upload failures reported by onFailure in postBackgroundImage; a retry starts while
     * the count is below 3, so with three failures in a row the third one shows the failure toast
     * instead of retrying.
     */
    private int uploadRetryCount=0;
    /**
     * Half of the refresh header's pull offset; the background's translation is headerOffset minus
     * scrollOffset, so pulling down and scrolling up work against each other.
     */
    private int headerOffset = 0;
    /**
     * Scroll position capped at the 170dp threshold by the scroll listener, so the background
     * never moves further than that amount.
     */
    private int scrollOffset = 0;
    /**
     * One-based page number sent as "pageno"; load-more raises it and onRequestFailed lowers it
     * when request 27 fails.
     */
    private int pageNo=1;
    /**
     * True from the moment request 27 is sent until its success or failure callback, so load-more
     * cannot start a second page while one is pending.
     */
    private boolean loadingWeibo = false;
    public String userLevel;
    public String headUrl;
    public String screenName;
    /**
     * Holds FLAG_YES or FLAG_NO from the profile's isfollow field; it stays null until
     * showUserInfo runs, and toggleFollow ignores taps while it is null.
     */
    public String isFollow;
    public String followCount;
    public String fansCount;
    public String userType;
    private String backgroundUrl;
    private int gender;
    private boolean isMonthly;
    public String signature;
    /**
     * Id of the logged-in viewer, null or empty when nobody is logged in; most branches compare it
     * with targetUserId to tell the owner's page from someone else's.
     */
    public String currentUserId;
    public String targetUserId; // 目标用户ID
    private String bigPictureUrl;
    /**
     * Only set, to true, by handleRoleFunctions when a function of type "4" is returned;
     * shareListener passes it to the more-function screen.
     */
    private boolean canDeleteWeibo = false;
    /**
     * Filled by handleRoleList and read by shareListener, which only collects a post's topics
     * whose ids match an entry here.
     */
    private List<RoleListBean> roleList = new ArrayList<>();
    /**
     * Guard for the fans, follow and level taps: onResume sets it true, and each of those taps
     * clears it after opening a screen, so repeated taps before returning open just one screen.
     */
    public boolean clickEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The no-title feature is requested above before this call, since a window feature has to
        // be requested before content is added to the window.
        setContentView(R.layout.activity_talent_detail);
        // 确保只注册一次
        if (!EventBus.getDefault().isRegistered(this)) {
            // Paired with unregister in onDestroy; while registered, onEventMainThread receives
            // BlogEvent posts.
            EventBus.getDefault().register(this);
        }
        // Picture selector settings are applied here once, before openAlbum or openCamera can be
        // reached from the background dialog.
        net.arvin.pictureselector.b.b_2.a()
                .b(true)
                .a(false)
                .a(1)
                .e(com.android.comicsisland.activity.R.color.ps_colorPrimaryDark);
        // 加载头像的配置（显示头像、失败头像等）
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(com.android.comicsisland.activity.R.drawable.log_icon_normal)
                .showImageOnFail(com.android.comicsisland.activity.R.drawable.log_icon_normal)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // 加载背景的配置
        backgroundOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(com.android.comicsisland.activity.R.drawable.talent_top_back)
                .showImageOnFail(com.android.comicsisland.activity.R.drawable.talent_top_back)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Order matters: the intent data must be read before the requests, because loadUserInfo
        // and loadWeiboList send targetUserId; initViews must run before bindAdapterClicks and
        // before the listeners below, because it creates the adapter and finds refreshLayout,
        // scrollView, toolbar and backgroundImage.
        loadUserIntentData();
        initViews();
        loadUserInfo(); // 从接口获取用户信息
        bindAdapterClicks();
        loadWeiboList();
        // Both callbacks of this listener receive the same arguments and apply the same update, so
        // the background and toolbar react the same way whichever one fires.
        refreshLayout.a(new g() {
            @Override
            public void a(com.scwang.smartrefresh.layout.a.e kernel, float percent, int offset, int headerHeight, int extendHeight) {
                // Integer division halves the header offset, so the image moves at half the pull
                // speed; for example an offset of 120 with scrollOffset 40 gives headerOffset 60
                // and a translation of 20.
                headerOffset = offset / 2;
                backgroundImage.setTranslationY(headerOffset - scrollOffset);
                // The toolbar fades as the header is pulled: percent 0.25 gives alpha 0.75, and
                // any percent of 1 or more is capped so alpha never goes below 0.
                toolbar.setAlpha(1 - Math.min(percent, 1));
            }

            @Override
            public void b(com.scwang.smartrefresh.layout.a.e kernel, float percent, int offset, int headerHeight, int extendHeight) {
                headerOffset = offset / 2;
                backgroundImage.setTranslationY(headerOffset - scrollOffset);
                toolbar.setAlpha(1 - Math.min(percent, 1));
            }
        });

        // 监听滚动更新视差速度
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            // lastScrollY keeps the position from the previous event and threshold is 170dp in
            // pixels; both belong to this listener only.
            private int lastScrollY = 0;
            private int threshold = DensityUtils.dip2px(TalentDetailActivity.this, 170);

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Updates run only when the previous position was under the threshold. With a
                // threshold of 510 pixels, a jump from 400 to 600 clamps scrollY to 510 and moves
                // the image by 510; lastScrollY becomes 510, so later events skip this block until
                // a position under 510 has been recorded.
                if (lastScrollY < threshold) {
                    scrollY = Math.min(threshold, scrollY);
                    scrollOffset = scrollY > threshold ? threshold : scrollY;
                    // The toolbar, made transparent at the end of onCreate, turns white once a
                    // scroll update runs in this block.
                    toolbar.setBackgroundColor(getResources().getColor(R.color.white));
                    backgroundImage.setTranslationY(headerOffset - scrollOffset);
                }

                // Stores the clamped value when the block above ran and the raw value otherwise,
                // which decides whether the next event updates the offset.
                lastScrollY = scrollY;

                // Exactly one of the toolbar and the topView is visible after each scroll event,
                // chosen by the result of d_2.a(scrollView).
                if (!d_2.a(scrollView)) {
                    toolbar.setVisibility(View.GONE);
                    findViewById(R.id.topView).setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                    findViewById(R.id.topView).setVisibility(View.GONE);
                }
            }
        });
        // Starts transparent so the background image shows through until the first scroll update
        // turns it white.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        // Roles are requested only for a logged-in viewer; a viewer who logs in from this screen
        // gets them through request code 20 in onActivityResult.
        if (ApiConstants.CURRENT_USER.uid != null) {
            requestRoles();
        }
    }

    /**
     * 加载页面所需的数据的方法
     */
    private void loadUserIntentData() {
        // May be null when nobody is logged in; onResume reads it again from
        // ApiConstants.CURRENT_USER.
        currentUserId = ApiConstants.CURRENT_USER.uid;
        // The "userid" extra is the profile to show; openUserListener starts a new instance of
        // this activity with a post author's id under the same key.
        targetUserId = getIntent().getStringExtra("userid");
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 获取各控件对象
        backgroundImage = (ImageView) findViewById(com.android.comicsisland.activity.R.id.parallax);
        scrollView = (NestedScrollView) findViewById(com.android.comicsisland.activity.R.id.scrollView);
        refreshLayout = (SmartRefreshLayout) findViewById(com.android.comicsisland.activity.R.id.refreshLayout);
        // The classic header is installed here, before the header listener in onCreate is attached
        // to the same layout.
        refreshLayout.a(new ClassicsHeader(TalentDetailActivity.this));
        toolbar = (Toolbar) findViewById(com.android.comicsisland.activity.R.id.toolbar);
        toolbarTitle = (TextView) findViewById(com.android.comicsisland.activity.R.id.toolbar_title);
        nameView = (TextView) findViewById(com.android.comicsisland.activity.R.id.tvName);
        followButton = (TextView) findViewById(com.android.comicsisland.activity.R.id.follow);
        followCountView = (TextView) findViewById(com.android.comicsisland.activity.R.id.follows);
        fansCountView = (TextView) findViewById(com.android.comicsisland.activity.R.id.fans);
        signatureView = (TextView) findViewById(com.android.comicsisland.activity.R.id.signature);
        dynamicView = findViewById(com.android.comicsisland.activity.R.id.tv_dynamic);
        recyclerView = (RecyclerView) findViewById(com.android.comicsisland.activity.R.id.recyclerView);
        genderIcon = (ImageView) findViewById(com.android.comicsisland.activity.R.id.iv_gender);
        vipIcon = (ImageView) findViewById(R.id.iv_vip);
        userTypeIcon = (ImageView) findViewById(R.id.user_typeV);
        emptyView = findViewById(R.id.mView);
        levelView = (TextView) findViewById(R.id.iv_level);
        //用户头像
        avatar = (ImageView) findViewById(R.id.avatar);
        // This local Toolbar is found by the same id as the toolbar field, so the action bar set
        // below and the field refer to the same view.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Making it the action bar lets onCreateOptionsMenu supply the menu, which is where
        // followMenuItem is assigned.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // 设置toolbar
        toolbar.setNavigationIcon(com.android.comicsisland.activity.R.drawable.back_normal);
        toolbar.inflateMenu(R.menu.talent_toolbar_menu);
        // 设置导航栏图标的点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The follow menu item follows the same rules as the follow button in onClick: not logged
        // in opens login with request code 20, the owner opens the edit screen, anyone else
        // toggles the follow state; returning true marks every item click as handled.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.item_mail) {
                    openChat();
                }else if (id == R.id.item_follow) {
                    if (TextUtils.isEmpty(currentUserId)) {
                        Toast.makeText(TalentDetailActivity.this, getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
                        startActivityForResult(new Intent(TalentDetailActivity.this, LoginActivity.class), 20);
                    } else {
                        if (currentUserId.equals(targetUserId)) { //自己点击编辑
                            startActivity(new Intent(TalentDetailActivity.this, UserInfoEditActivity.class));
                        } else {
                            toggleFollow();
                        }
                    }
                }
                return true;
            }
        });
        // These header views are dispatched by id in onClick below.
        followButton.setOnClickListener(this);
        findViewById(R.id.followView).setOnClickListener(this);
        findViewById(R.id.fansView).setOnClickListener(this);
        findViewById(R.id.imgClickView).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // 组件绘制区
        LinearLayout headView = (LinearLayout) findViewById(R.id.head_view);
        // The builder holds the works, collection and topic sections; it stays hidden until
        // updateTalentViews fills it from the profile reply.
        detailViewBuilder = new TalentDetailViewBuilder(this);
        detailViewBuilder.setOrientation(LinearLayout.VERTICAL);
        detailViewBuilder.initWorksView()
                .initCollectView()
                .initTopicView();
        // Added to the header layout that sits above the post list inside the scroll view.
        headView.addView(detailViewBuilder);
        detailViewBuilder.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 创建适配器
        adapter = new HeaderFooterAdapter();
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the list scrolls as part of the NestedScrollView, so the
        // scroll listener in onCreate sees list scrolling too.
        recyclerView.setNestedScrollingEnabled(false);
        // 刷新加载更多
        refreshLayout.a(new com.scwang.smartrefresh.layout.d.b_2() {
            @Override
            public void a(h refreshlayout) {
                // pageNo is never reset, and the finish call comes straight away instead of waiting
                // for the reply, so pageNo rises only when no page is loading and the network is
                // up, and steps back on a failed request. A new page is appended through adapter.e.
                if (!loadingWeibo && CommonUtils.isNetworkAvailable(TalentDetailActivity.this)) {
                    pageNo++;
                    loadWeiboList();
                }
                refreshlayout.A();
            }
        });
    }

    /**
     * Without a network the dynamic title is hidden and a toast shown; loadingWeibo stays false,
     * so a later load-more can try again.
     */
    private void loadWeiboList(){
        if (CommonUtils.isNetworkAvailable(TalentDetailActivity.this)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("pageno", pageNo); // 页码
                // This size of 20 per page must match the check against 20 in
                // showPosts, which ends load-more after a short page.
                jo.put("pagesize", "20"); // 每页条数
                // Each branch sends the viewed user's id: when the viewer is the owner,
                // currentUserId holds the same string as targetUserId.
                if (!TextUtils.isEmpty(currentUserId)) {
                    if (currentUserId.equals(targetUserId)) {
                        jo.put("targetuserid", currentUserId);
                    } else {
                        jo.put("targetuserid", targetUserId);
                    }
                } else {
                    jo.put("targetuserid", targetUserId);
                }
                jo.put("type", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // extraParams, shared with the other requests in this class, is cleared before each
            // request is built.
            extraParams.clear();
            // Request code 27 sends the reply to showPosts and any failure to
            // onRequestFailed.
            loadingWeibo = true;
            requestWithAuthCheck(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, jo.toString(), false, 27);
        } else {
            dynamicView.setVisibility(View.GONE);
            ToastUtil.showShortRes(this, R.string.detail_net_error);
        }
    }

    /**
     * 绑定 Adapter 上的点击事件
     */
    private void bindAdapterClicks() {
        // The listener fields used here are instance initializers, so they already exist when
        // onCreate reaches this call even though they are declared further down. The item content
        // and the post text both get openWeiboListener, whose views carry the post id as their
        // tag.
        adapter.a(this);
        adapter.b(R.id.item_content, openWeiboListener);
        adapter.b(R.id.weibo_content, openWeiboListener);
        adapter.b(R.id.favour_count, praiseListener);
        adapter.b(R.id.discuss_count, replyListener);
        adapter.b(R.id.clickView_more, shareListener);
    }

    /**
     * 开始聊天
     */
    private void openChat() {
        // 去聊天
        if (CommonUtils.isEmpty(currentUserId)) {
            startActivityForResult(new Intent(TalentDetailActivity.this, LoginActivity.class), 20);
            Toast.makeText(TalentDetailActivity.this, getString(R.string.login_rong_discuss), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 切换关注状态
     * 如果按钮显示"关注"表示当前未关注，点击后变为"已关注"
     * 如果按钮显示"已关注"表示当前已关注，点击后变为"关注"
     */
    private void toggleFollow() {
        // The current value is sent as "isdelete" before it is flipped: "1" (following) asks the
        // server to remove the follow and "0" asks to add it. The button and icon change at once,
        // without waiting for the reply. Example: isFollow "0" sends isdelete "0", then becomes
        // "1" and shows the followed text with the private_bg background.
        if (isFollow != null) {
            updateFollow(targetUserId, isFollow);
            if (FLAG_YES.equals(isFollow)) {
                isFollow = FLAG_NO;
                followButton.setVisibility(View.VISIBLE);
                followButton.setText("+Follow");
                followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.follow_bg));
                followMenuItem.setIcon(R.drawable.focus2);
            } else {
                isFollow = FLAG_YES;
                followButton.setText("\u221aFollowed");
                followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.private_bg));
                followMenuItem.setIcon(R.drawable.focus1);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // followMenuItem is assigned here, and this can run before the profile reply, when
        // isFollow is still null; a null isFollow is not FLAG_YES, so the item starts with the
        // focus2 icon and showUserInfo updates it later.
        getMenuInflater().inflate(R.menu.talent_toolbar_menu, menu);
        followMenuItem = menu.findItem(R.id.item_follow);
        if (!TextUtils.isEmpty(currentUserId)) {
            if (currentUserId.equals(targetUserId)) {
                followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.private_bg));
                followButton.setText(getString(R.string.edit_info));
                followMenuItem.setIcon(R.drawable.edit);
            } else {
                if (FLAG_YES.equals(isFollow)) {
                    followMenuItem.setIcon(R.drawable.focus1);
                } else {
                    followMenuItem.setIcon(R.drawable.focus2);
                }
            }
        } else {
            // With no logged-in user the follow button is shown; tapping it leads to the login
            // screen.
            findViewById(com.android.comicsisland.activity.R.id.follow).setVisibility(View.VISIBLE);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 加载用户的信息
     */
    private void loadUserInfo() {
        // The reply comes back as request code 4 and is shown by showUserInfo; without a network
        // only a toast is shown.
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject jo = new JSONObject();
            try {
                jo.put("id", targetUserId);
                // With org.json, putting a null value removes the key, so a viewer who is not
                // logged in sends no "userid" field.
                jo.put("userid", currentUserId);
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.USER_INFO_PATH, jo.toString(), true, 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showShortRes(this, R.string.detail_net_error);
        }
    }

    @Override
    protected void onRequestSuccess(String content, int reqCode) {
        super.onRequestSuccess(content, reqCode);
        // Cleared before the null check so that a null body still unblocks load-more.
        if (reqCode == 27) {
            loadingWeibo = false;
        }
        // A null body only shows a toast, whatever the request code, so none of the handlers below
        // runs.
        if (content == null) {
            showToast("Please try again later.", 0);
        } else {
            switch (reqCode) {
                //获取用户资料
                case 4:
                    // Only a reply whose "code" is "200" reaches showUserInfo; other codes leave
                    // the header as it is.
                    if ("200".equals(CommonUtils.getJsonValue(content, "code"))) {
                        showUserInfo(CommonUtils.getJsonValue(content, "info"));
                    }
                    break;
                //获取帖子列表
                case 27:
                    showPosts(content);
                    break;
                //获取角色功能
                case 30:
                    handleRoleFunctions(content);
                    break;
                default:
                    break;
            }
        }
    }

    private void showPosts(String content){
        if(content == null){
            dynamicView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            try {
                if (CommonUtils.getJsonValue(content, "code").equals("200")) {
                    dynamicView.setVisibility(View.VISIBLE);
                    String jsonInfo = CommonUtils.getJsonValue(content, "info");
                    String weiboJson = CommonUtils.getJsonValue(jsonInfo, "list");
                    List<BlogListBean> newData = new ArrayList<>(); // 解析出的新数据
                    // A list string of two characters or fewer, such as "[]", is not parsed, so
                    // newData stays empty and the empty branch below runs.
                    if (!TextUtils.isEmpty(weiboJson) && weiboJson.length() > 2) {
                        newData.addAll(JsonUtils2.parseList(weiboJson,
                                new TypeToken<ArrayList<BlogListBean>>(){}.getType()));
                    }
                    // Each bean becomes one WeiboItem built with the avatar and background options
                    // and the top mark enabled, and the whole batch is handed to the adapter at
                    // once.
                    if (!newData.isEmpty() && adapter != null) {
                        List<RecyclerItem> itemList = new ArrayList<>();
                        // 接口获取的集合转成对应的数据
                        for (int i = 0; i < newData.size(); i++) {
                            WeiboItem weiboItem = new WeiboItem(avatarOptions, backgroundOptions);
                            weiboItem.setData(newData.get(i));
                            weiboItem.setShowTopMark(true);
                            itemList.add(weiboItem);
                        }
                        // 设置给Adapter
                        adapter.e(itemList);
                    } else {
                        // Any page that parses to no posts reaches this branch, whatever pageNo
                        // is, and shows the empty view.
                        refreshLayout.m(true);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    // A page shorter than 20 also runs m(true): 13 posts does, 20 posts does not,
                    // and 0 posts was already handled in the branch above.
                    if (newData.size() < 20 && newData.size() > 0) { // 返回数据量小于每页条目数
                        refreshLayout.m(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理角色功能
     * @param response 返回的json数据
     */
    private void handleRoleFunctions(String response) {
        try {
            if (response != null) {
                // Only a reply with code "200" is parsed; any exception from parsing is printed
                // and ignored, leaving canDeleteWeibo unchanged.
                if (JsonUtils2.getValue(response, "code").equals("200")) {
                    List<RoleFunctionBean> functionBeans = JsonUtils2.parseList(JsonUtils2.getValue(response, "info"),
                            new TypeToken<ArrayList<RoleFunctionBean>>() {
                            }.getType());
                    if (functionBeans != null && functionBeans.size() > 0) {
                        for (int i = 0; i < functionBeans.size(); i++) {
                            // One function of type "4" anywhere in the list is enough; a later
                            // reply without it does not set the flag back to false.
                            if ("4".equals(functionBeans.get(i).functiontype)) {
                                canDeleteWeibo = true; // 是否可以删除帖子
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRequestFailed(Throwable ex, String content, int reqCode, String url) {
        // Only post-list failures are handled; other request codes fail silently here.
        if (reqCode == 27) { // 获取帖子列表出错的情况显示出空视图
            loadingWeibo = false;
            // Undoes the load-more increment so the same page is asked for next time. If the first
            // page in onCreate fails, pageNo drops to 0 and the next load-more asks for page 1
            // again.
            pageNo--;
            findViewById(R.id.mView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示用户个人信息
     * @param content 用户个人信息数据
     */
    private void showUserInfo(String content) {
        // Empty content leaves the whole header unchanged and skips updateTalentViews.
        if (!CommonUtils.isEmpty(content)) {
            // All values are copied into the public fields first, because toggleFollow, onClick
            // and the level tap read them later.
            UserTalentInfoBean userInfo = JsonUtils2.parseObject(content, UserTalentInfoBean.class);
            if (userInfo != null) {
                signature=userInfo.signature;
                userLevel=userInfo.userlevel;
                headUrl=userInfo.profileimageurl;
                screenName=userInfo.screenname;
                isFollow=userInfo.isfollow;
                followCount=userInfo.followcount;
                fansCount=userInfo.fanscount;
                userType=userInfo.usertype;
                backgroundUrl=userInfo.backgroundurl;
                gender=userInfo.gender;
                isMonthly=userInfo.ismonthly;

                // 基础信息区域
                toolbarTitle.setText(screenName);
                // 动态获取用户名，计算出TextView显示名字的最大距离
                int totalWidth = screenWidth;
                // The name width is the screen width minus four margins and a further reserved
                // amount. For example, if screenWidth is 1080 and a_2.a(16.0F) returns 48, the
                // margins take 192, leaving 888, and the name gets 888 minus a_2.a(130.0F).
                int leftAndRight = com.quadelia.hfrecyleviewlib.a.a_2.a(16.0F) * 4; // 总共有四个左右间距
                int buttonWidth = (totalWidth - leftAndRight);
                nameView.setMaxWidth(buttonWidth - com.quadelia.hfrecyleviewlib.a.a_2.a(130.0F));
                nameView.setText(screenName);
                // The avatar is loaded with avatarOptions only when a URL is present.
                if (!TextUtils.isEmpty(headUrl)) {
                    imageLoader.displayImage(userInfo.profileimageurl, avatar, avatarOptions, null);
                }
                if (!TextUtils.isEmpty(userInfo.backgroundurl)) {
                    // The background is loaded without backgroundOptions, unlike the upload path
                    // in postBackgroundImage.
                    imageLoader.displayImage(userInfo.backgroundurl, backgroundImage);
                }
                // A missing count is shown as "0" rather than left blank.
                if(!TextUtils.isEmpty(followCount)){
                    followCountView.setText(followCount);
                }else{
                    followCountView.setText("0");
                }
                if(!TextUtils.isEmpty(fansCount)){
                    fansCountView.setText(fansCount);
                }else{
                    fansCountView.setText("0");
                }
                //个性签名
                if(!TextUtils.isEmpty(signature) && !"null".equals(signature)){
                    signatureView.setText(signature);
                }
                // 性别图标
                if(gender==1){
                    genderIcon.setBackgroundResource(R.drawable.label_male);
                }else{
                    genderIcon.setBackgroundResource(R.drawable.label_fmale);
                }
                // 设置认证图标
                UserBadgeUtils.setUserTypeIcon(userType, userTypeIcon);
                UserBadgeUtils.setLevelStyle(userInfo.userlevel, levelView);
                //level等级
                levelView.setText("Lv"+userInfo.userlevel);
                // 设置是否显示VIP
                if (isMonthly) {
                    vipIcon.setVisibility(View.VISIBLE);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
                // 关注状态,是否显示关注按钮
                if (!TextUtils.isEmpty(currentUserId)) {
                    if (currentUserId.equals(targetUserId)) {
                        followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.private_bg));
                        followButton.setText(getString(R.string.edit_info));
                        if (followMenuItem != null) {
                            followMenuItem.setIcon(R.drawable.edit);
                        }
                    } else {
                        if (FLAG_YES.equals(isFollow)) {
                            followButton.setText("\u221aFollowed");
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.private_bg));
                            if (followMenuItem != null) {
                                followMenuItem.setIcon(R.drawable.focus1);
                            }
                        } else {
                            followButton.setText("+Follow");
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.follow_bg));
                            if (followMenuItem != null) {
                                followMenuItem.setIcon(R.drawable.focus2);
                            }
                        }
                    }
                } else {
                    // With no logged-in user only the follow button is made visible; the menu icon
                    // is left as it was.
                    findViewById(com.android.comicsisland.activity.R.id.follow).setVisibility(View.VISIBLE);
                }
            }
            // 绑定作品,合集,专题等视图区域
            updateTalentViews(userInfo);
        }
    }

    /**
     * 更新达人页面数据
     * @param userInfo 数据
     */
    private void updateTalentViews(UserTalentInfoBean userInfo){
        // Makes the builder visible, since initViews hid it; initData runs first in the chain,
        // before the works, collection and topic updates.
        detailViewBuilder.setVisibility(View.VISIBLE);
        detailViewBuilder.initData(userInfo) // 初始化数据
                .updateWorksView() // 更新作品样式
                .updateCollectView() // 更新合集样式
                .updateTopicView();
    }

    @Override
    public void onResume() {
        // Re-arms the fans, follow and level taps each time the screen comes back into view.
        clickEnabled = true;
        super.onResume();
        // On the owner's page the avatar, name and signature are refreshed from
        // ApiConstants.CURRENT_USER rather than from the last profile reply.
        if (!TextUtils.isEmpty(currentUserId)) {
            if (currentUserId.equals(targetUserId)) {
                if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.profileimageurl)) {
                    imageLoader.displayImage(ApiConstants.CURRENT_USER.profileimageurl, avatar, avatarOptions, null);
                }
                nameView.setText(ApiConstants.CURRENT_USER.screenname);
                signatureView.setText(ApiConstants.CURRENT_USER.signatures);
            }
        }
        // Refreshed after the comparison above, so a login that happened in another screen affects
        // this check only on the next resume, but affects click handling right away.
        currentUserId = ApiConstants.CURRENT_USER.uid;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first press of back finishes the activity; repeated key events from a held key and
        // every other key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return false;

        } else {
            return super.onKeyDown(keyCode, event);
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://后退按钮
                finish();
                break;
            case R.id.follow://关注功能
                // Not logged in opens login with request code 20; the owner opens the edit screen;
                // anyone else toggles the follow state.
                if (TextUtils.isEmpty(currentUserId)) {
                    Toast.makeText(this, getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
                    startActivityForResult(new Intent(TalentDetailActivity.this, LoginActivity.class), 20);
                } else {
                    if (currentUserId.equals(targetUserId)) { //自己点击编辑
                        // 进行编辑
                        startActivity(new Intent(TalentDetailActivity.this, UserInfoEditActivity.class));
                    } else {
                        toggleFollow();
                    }
                }
                break;
            case R.id.fansView://跳转粉丝页面
                // The clickEnabled guard lets a fast double tap open only one list; the title is
                // screenName followed by the localized fans suffix.
                if(clickEnabled){
                    // reportClickStat opens FansAndFollowActivity for the viewed user with the
                    // flag given here.
                    reportClickStat("fans", screenName + getString(R.string.user_fans));
                    clickEnabled = false;
                }
                break;
            case R.id.followView://跳转关注页面
                if (clickEnabled) {
                    reportClickStat("attention", screenName + getString(R.string.user_attention));
                    clickEnabled = false;
                }
                break;
            case R.id.imgClickView://更改图片
                // Only the page owner gets the dialog; its action taps come back to
                // onActionItemClick and its cancel tap to onCancelItemClick.
                if (!TextUtils.isEmpty(currentUserId)) {
                    if (currentUserId.equals(targetUserId)) {
                        IOSDialog iosDialog = new IOSDialog(this, Gravity.BOTTOM);
                        iosDialog.setTitle("Decorate your page by customizing the bg picture");
                        iosDialog.setTitleColor(getResources().getColor(R.color.C9));
                        iosDialog.addAction("Camera");
                        iosDialog.addAction("Album");
                        iosDialog.setCancelText("Cancel");
                        iosDialog.setEventListener(this);
                        iosDialog.show();
                    }
                }
                break;
            case R.id.level_layout://等级分布点击
                // Opens the rank screen with the viewed user's id and avatar URL, behind the same
                // one-tap guard as the fans and follow views.
                if(clickEnabled){
                    Intent intent=new Intent(this, RankDetailActivity.class);
                    intent.putExtra("userid",targetUserId);
                    intent.putExtra("headurl",headUrl);
                    startActivity(intent);
                    clickEnabled=false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActionItemClick(IOSDialog dialog, IOSDialog.ActionItem item, int position) {
        // Actions were added as Camera then Album, so position 0 is the camera and any other
        // position is the album.
        if (position == 0) {
            requestCameraPermission(); // Camera, 拍照
        } else {
            requestStoragePermission(); // Album, 相册
        }
    }

    /**
     * 动态更新读写权限
     */
    private void requestStoragePermission() {
        // The album path needs write access to external storage; if it is missing, the prompt's
        // answer arrives in onRequestPermissionsResult with code 101.
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!PermissionUtils.hasPermission(this, permissions[0])) {
            // Permission not granted, we should request it
            PermissionUtils.requestPermissions(this, permissions, REQUEST_STORAGE_PERMISSION);
        } else {
            openAlbum();
        }
    }

    private void openAlbum() {
        net.arvin.pictureselector.b.b_2.a().a(this, REQUEST_ALBUM);
    }

    /**
     * 动态申请相机权限
     */
    private void requestCameraPermission() {
        // Without camera permission the prompt's answer returns with code 100; with it the camera
        // opens at once.
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (!PermissionUtils.hasPermission(this, permissions[0])) {
            // Permission not granted, we should request it
            PermissionUtils.requestPermissions(this, permissions, REQUEST_CAMERA_PERMISSION);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first granted entry that matches the wanted permission opens the picker and returns;
        // if none matches, a toast explains the refusal. An interrupted request returns empty
        // arrays, which skips both branches and shows no toast.
        if (requestCode == REQUEST_CAMERA_PERMISSION && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (granted && Manifest.permission.CAMERA.equals(permissions[i])) { // 照相机权限
                    openCamera();
                    return;
                }
            }
            Toast.makeText(this, getString(R.string.PERMISSION_CAMERA), Toast.LENGTH_SHORT).show();
        } else if (requestCode == REQUEST_STORAGE_PERMISSION && permissions.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                if (granted && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) { // 读写权限
                    openAlbum();
                    return;
                }
            }
            Toast.makeText(this, getString(R.string.PERMISSION_WRITE_EXTERNAL_STORAGE), Toast.LENGTH_SHORT).show();
        }
    }

    private void openCamera() {
        net.arvin.pictureselector.b.b_2.a().b(this, TalentDetailActivity.REQUEST_CAMERA);
    }

    @Override
    public void onCancelItemClick(IOSDialog dialog) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker or login does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 获取图片
                case REQUEST_CAMERA:
                case REQUEST_ALBUM:
                    // The picker returns its images under "key2"; only the first entry is used.
                    List<ImageEntity> mResultsImgs2 = data.getParcelableArrayListExtra("key2");
                    String path="";
                    // The upload starts only when external storage is mounted and the chosen file
                    // exists; otherwise nothing happens.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File pictureFile = new File(mResultsImgs2.get(0).getPath());
                        if (!pictureFile.exists()) {
                            return;
                        }
                        path=mResultsImgs2.get(0).getPath();
                            uploadBackground(path);
                    }
                    break;
                // Request code 20 is the login screen opened from several places here; a
                // successful login loads the roles.
                case 20:
                    requestRoles();
                    break;

            }
        }
    }

    /**
     * 上传个人背景
     */
    private void uploadBackground(String path) {
        // The key is a hash of the salt joined with the current user id; it is computed again on
        // every attempt, retries included.
        String key = CommonUtils.hashBytes((ApiConstants.SALT_VALUE + ApiConstants.CURRENT_USER.uid).getBytes());
        RequestParams rp = new RequestParams();
        try {
            File pictureFile =new File(path);
            // Files over 1 MiB (1,048,576 bytes) are decoded and saved to a second path, built by
            // inserting "_" at the index of the last dot in the original path, and that file is
            // uploaded instead.
            if (pictureFile.length() > 1024 * 1024) {
                Bitmap bitmap = CommonUtils.decodeBitmap(path);
                String outPath = CommonUtils.insertAt(path, "_", path.lastIndexOf("."));
                CommonUtils.saveBitmap(bitmap, outPath);
                pictureFile = new File(outPath);
            }
            rp.put("key", key);
            rp.put("userid", ApiConstants.CURRENT_USER.uid);
            rp.put("image", pictureFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The original path is passed along so that a retry from onFailure rebuilds the parameters
        // from the source file.
        postBackgroundImage(ApiConstants.ADD_PIC_URL, rp, path);
    }

    /**
     * 提交个人背景
     */
    private void postBackgroundImage(final String url, RequestParams rp, final String path) {
        // The progress dialog is dismissed in both onSuccess and onFailure.
        showProgressDialog();
        // A new client is made for each attempt; the field keeps the latest one so onDestroy can
        // cancel its requests.
        httpClient2 = new HttpClient2();
        // The timeout value is in milliseconds, so each attempt waits up to 30 seconds.
        httpClient2.setTimeout(30000);
        httpClient2.post(this, url, rp, new ResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                dismissProgressDialog();
                try {
                    // Both the HTTP status and the "code" in the body must be 200 before the new
                    // background is applied.
                    if (statusCode == 200) {
                        // Only a code of "200" in the body updates the background.
                        if ("200".equals(JsonUtils2.getValue(content, "code"))) {
                            String info = JsonUtils2.getValue(content, "info");
                            bigPictureUrl = JsonUtils2.getValue(info, "bigpicture");
                            imageLoader.displayImage(bigPictureUrl, backgroundImage, backgroundOptions, null);
                            // The new URL is stored in the profile by a second request; the image
                            // shown here is already updated before that request answers.
                            saveBackgroundUrl(bigPictureUrl);
                            ToastUtil.showShort(TalentDetailActivity.this, "Background change successful");
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on every path that does not return above, including a non-200 status, a
                // body code other than "200", or an exception while parsing.
                ToastUtil.showShort(TalentDetailActivity.this, getString(R.string.post_fail));
            }

            @Override
            public void onFailure(Throwable exception, String content) {
                // The counter grows before the check: failures one and two start a new attempt
                // through uploadBackground, and the third shows the failure toast.
                uploadRetryCount++;
                dismissProgressDialog();
                if (uploadRetryCount >= 3) {
                    ToastUtil.showShort(TalentDetailActivity.this,  getString(R.string.post_fail));
                } else {
                    uploadBackground(path);
                }
            }
        });

    }

    private void saveBackgroundUrl(String url) {
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject jo = new JSONObject();
            try {
                jo.put("userid", ApiConstants.CURRENT_USER.uid);
                // The login token is read from preferences and defaults to an empty string.
                jo.put("logintoken", getStringPref("logintoken", ""));
                jo.put("backgroundurl",url);
                // Request code -1 falls to the default case in onRequestSuccess, so the reply is
                // not used.
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.USER_INFO_EDIT_PATH, jo.toString(), true, -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showMessage(getString(R.string.detail_net_error));
        }

    }


    /**
     * 各数据的点击跳转效果
     **/
    private void reportClickStat(String flag, String title) {
        // The list screen opens for the viewed user, not for the viewer, with "fans" or
        // "attention" as its "from" flag.
        Intent intent = new Intent(this, FansAndFollowActivity.class);
        intent.putExtra("from", flag);
        intent.putExtra("title", title);
        intent.putExtra("id", targetUserId);
        startActivity(intent);
    }

    public void updateFollow(String targetUserId, String isDelete) {
        // "0" means a new follow: pending award tasks are uploaded and the add toast is shown; "1"
        // means removal; any other value shows no toast but still sends the request.
        if (FLAG_NO.equals(isDelete)) {
            ExtraAwardTaskManager.uploadPendingTasks(getApplicationContext(), ApiConstants.CURRENT_USER.uid);
            Toast.makeText(this, R.string.user_add_follow, Toast.LENGTH_SHORT).show();
        } else if (FLAG_YES.equals(isDelete)) {
            Toast.makeText(this, R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
        }
        // The toast above is shown before the network check, so an offline tap shows it followed
        // by the network error, and the local state in toggleFollow still flips.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("userid", currentUserId);
                jo.put("followuserid", targetUserId);
                jo.put("isdelete", isDelete);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extraParams.clear();
            requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_ADD_PATH, jo.toString(), false, -1);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
        // The string "100" is posted to EventBus on every call, online or not.
        EventBus.getDefault().post("100");
    }


    /** 自定义点击监听事件 **/
    // 点击打开用户界面
    View.OnClickListener openUserListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WeiboItem weiboItem = (WeiboItem) adapter.c((int) v.getTag());
            if (weiboItem != null) {
                BlogListBean info = (BlogListBean) weiboItem.getData();
                if (!info.id.equals("-1")) {
                    Intent intent = new Intent(TalentDetailActivity.this, TalentDetailActivity.class);
                    intent.putExtra("headurl",info.profileimageurl);
                    intent.putExtra("username",info.screenname);
                    intent.putExtra("level",info.userlevel);
                    intent.putExtra("userid",info.userid);
                    startActivity(intent);
                }
            }
        }
    };

    // 点赞
    View.OnClickListener praiseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The network is checked before anything else, so an offline tap only shows the
                // error toast.
                if (!CommonUtils.isNetworkAvailable(TalentDetailActivity.this)) {
                    Toast.makeText(TalentDetailActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                } else {
                    WeiboItem weiboItem = (WeiboItem) adapter.c((int) v.getTag());
                    if (weiboItem != null) {
                        BlogListBean info = (BlogListBean) weiboItem.getData();
                        if (!info.id.equals("-1")) {
                            // Without a logged-in user the login screen opens with request code 20
                            // and the like state is left unchanged.
                            if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                                startActivityForResult(new Intent(TalentDetailActivity.this, LoginActivity.class), 20);
                                Toast.makeText(TalentDetailActivity.this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                            } else {
                                // The like state and count change locally before the request. A
                                // count of "5" becomes "6" on like; a null count counts as 0, so a
                                // like gives "1" and an unlike gives "-1".
                                if (info.ispraised.equals("0")) {
                                    Toast.makeText(TalentDetailActivity.this, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                                    info.ispraised = "1";
                                    info.praisecount = String.valueOf((info.praisecount == null ? 0 : Integer.parseInt(info.praisecount)) + 1);
                                } else {
                                    Toast.makeText(TalentDetailActivity.this, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                                    info.ispraised = "0";
                                    info.praisecount = String.valueOf((info.praisecount == null ? 0 : Integer.parseInt(info.praisecount)) - 1);
                                }
                                // 局部刷新
                                int pos = (Integer) v.getTag();
                                // Only the tapped row is redrawn, using the same tag position that
                                // found the item.
                                adapter.notifyItemChanged(pos);
                                if (CommonUtils.isNetworkAvailable(TalentDetailActivity.this)) {
                                    JSONObject jo = new JSONObject();
                                    try {
                                        jo.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                                        jo.put("praisetype", "0");
                                        jo.put("praisetagid", info.id);
                                        // Derived after the flip: a post that was just liked sends
                                        // isdelete "0", and one that was just unliked sends "1".
                                        jo.put("isdelete", info.ispraised.equals("0") ? "1" : "0");
                                        jo.put("bloguserid", info.userid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    extraParams.clear();
                                    requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, jo.toString(), false, -1);
                                } else {
                                    Toast.makeText(TalentDetailActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    // 回复
    View.OnClickListener replyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WeiboItem weiboItem = (WeiboItem) adapter.c((int) v.getTag());
            if (weiboItem != null) {
                BlogListBean info = (BlogListBean) weiboItem.getData();
                // Posts with id "-1" are ignored; a logged-in viewer opens the reply screen with
                // the post id, type "0" and the author id.
                if (!info.id.equals("-1")) {
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(TalentDetailActivity.this, LoginActivity.class), 20);
                        Toast.makeText(TalentDetailActivity.this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(TalentDetailActivity.this, BlogReplyActivity.class);
                        intent.putExtra("blogid", info.id);
                        intent.putExtra("type", "0");
                        intent.putExtra("bloguserid", info.userid);
                        startActivity(intent);
                    }
                }
            }
        }
    };
    // 分享
    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WeiboItem weiboItem = (WeiboItem) adapter.c((int) v.getTag());
            if (weiboItem != null) {
                final BlogListBean info = (BlogListBean) weiboItem.getData();
                if (!info.id.equals("-1")) {
                    // topics collects post topics that match one of the viewer's roles, passed on
                    // as "removeTopics"; topicBeanList gets the subset whose matching role has
                    // roletype "1", passed on as "topTopics".
                    ArrayList<TopicBean> topics = new ArrayList<TopicBean>(); // 用于删除
                    ArrayList<TopicBean> topicBeanList = new ArrayList<TopicBean>(); // 用于置顶
                    if (info.topics != null) {
                        // For each role and each post topic, a topic already in topics is skipped,
                        // so only the first matching role decides whether it also goes into
                        // topicBeanList.
                        for (int i = 0; i < roleList.size(); i++) {
                            for (int j = 0; j < info.topics.size(); j++) {
                                boolean currentHave = false;
                                for (int m = 0; m < topics.size(); m++) {
                                    if (topics.get(m).topicid.equals(info.topics.get(j).topicid)) {
                                        currentHave = true;
                                    }
                                }
                                if (!currentHave) {// 防止TopicBean重复
                                    // A post topic is collected only when its id appears in
                                    // roleList, so with an empty roleList, such as before
                                    // requestRoles answers or for a user with no roles, both
                                    // lists stay empty and nothing is passed on to the next
                                    // screen.
                                    boolean isMatched = roleList.get(i).topicid.equals(info.topics.get(j).topicid);
                                    if (isMatched) {
                                        // The topic name is cut out of the post text by its start
                                        // and length; beginindex "4" with length "6" gives
                                        // substring(4, 10).
                                        int beginIndex=Integer.parseInt(info.topics.get(j).beginindex);
                                        int endIndex=Integer.parseInt(info.topics.get(j).length)+beginIndex;
                                        String topicName=info.content.substring(beginIndex, endIndex);
                                        TopicBean topicBean = new TopicBean(info.topics.get(j).topicid, topicName);
                                        topics.add(topicBean);
                                        if (roleList.get(i).roletype.equals("1")) {
                                            int beginIndex_2=Integer.parseInt(info.topics.get(j).beginindex);
                                            int endIndex_2=Integer.parseInt(info.topics.get(j).length)+beginIndex_2;
                                            String topicName_2=info.content.substring(beginIndex_2, endIndex_2);
                                            topicBeanList.add(new TopicBean(info.topics.get(j).topicid, topicName_2));
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // 置顶
                    if(info.topontopic!=null) {
                        if (!topicBeanList.isEmpty()) {
                            for (int j = 0; j < topicBeanList.size(); j++) {
                                for (int k = 0; k < info.topontopic.length; k++) {
                                    if (topicBeanList.get(j).topicid.equals(info.topontopic[k])) {
                                        topicBeanList.get(j).isTop=true;
                                    }
                                }
                            }
                        }
                    }
                    // The topic lists are built first, but a viewer who is not logged in is sent
                    // to login instead and the lists are dropped.
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(TalentDetailActivity.this, LoginActivity.class), 20);
                        Toast.makeText(TalentDetailActivity.this, getString(R.string.login_share), Toast.LENGTH_SHORT).show();
                    }else{
                        Intent intent = new Intent(TalentDetailActivity.this, WeiboListMoreFunctionActivity.class);
                        // Extras for empty topic lists are left out; the post itself travels
                        // serialized in a bundle under "bean".
                        intent.putExtra("canDeleteWeibo", canDeleteWeibo);
                        if(!topics.isEmpty()) {
                            intent.putExtra("removeTopics", topics);
                        }
                        if(!topicBeanList.isEmpty()) {
                            intent.putExtra("topTopics", topicBeanList);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", info);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }
                }
            }
        }
    };
    // 打开微博详情界面
    View.OnClickListener openWeiboListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the other post listeners, these views carry the post id string as their tag,
            // not a row position.
            String bid = (String) v.getTag();
            Intent intent = new Intent(TalentDetailActivity.this, NewWeiboDetailActivity.class);
            intent.putExtra("id", bid);
            startActivity(intent);

        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters before the base class finishes, matching the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // httpClient2 is only created by postBackgroundImage, so it is null if no upload ran.
        if (httpClient2 != null) {
            httpClient2.cancelRequests(this, true);
        }
    }

    /**
     * De.greenrobot EventBus calls this method on the main thread for each posted BlogEvent; the
     * guard covers events that arrive before the list is set up.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event == null || recyclerView == null || adapter == null) {
            return;
        }
        UserBadgeUtils.updateBlogItem(event, recyclerView, adapter);
    }

    @Override
    public void OnItemClick(View view, int position) {
        // The row position goes through adapter.d before adapter.c, unlike the tag-based
        // listeners, which pass their tag straight to adapter.c.
        WeiboItem weiboItem = (WeiboItem) adapter.c(adapter.d(position));
        BlogListBean bean = (BlogListBean) weiboItem.getData();
        Intent it = new Intent(this, NewWeiboDetailActivity.class);
        it.putExtra("id", bean.id);
        startActivity(it);
    }

    /**
     * 获取个人角色信息接口
     */
    public void requestRoles() {
        // A failed request does nothing, so roleList keeps whatever it held before.
        RequestApi.requestRoleInfo(this, new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                handleRoleList(response);
            }

            @Override
            public void onResponseFail(Throwable ex, String content) {
            }
        });
    }

    /**
     * 分析处理角色列表
     *
     * @param content 返回json
     */
    private void handleRoleList(String content) {
        try {
            if (content != null) {
                String jsonCode = CommonUtils.getJsonValue(content, "code");
                if (jsonCode.equals("200")) {
                    //解析info
                    String jsonInfo = CommonUtils.getJsonValue(content, "info");
                    String rolelist = CommonUtils.getJsonValue(jsonInfo, "rolelist");
                    List<RoleListBean> plist = new ArrayList<>();
                    // A role list string of two characters or fewer, such as "[]", is not parsed.
                    if (!TextUtils.isEmpty(rolelist) && rolelist.length() > 2) {
                        plist = JsonUtils2.parseList(rolelist, new TypeToken<ArrayList<RoleListBean>>() {
                        }.getType());
                        // roleList is replaced only when the parsed list has entries; an empty
                        // answer keeps the previous roles.
                        if (plist != null && !plist.isEmpty()) {
                            roleList.clear();
                            roleList.addAll(plist);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
