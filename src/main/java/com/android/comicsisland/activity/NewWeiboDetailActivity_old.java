/*
 * Displays one post above a list that switches between the post's replies and its reposts, and
 * handles praise, follow, reply, repost and add-to-bookshelf actions. The post comes from the
 * launching intent or is fetched by id. Each network call goes through base-class request helpers
 * tagged with a numeric id, and handleResponse routes each answer by that id to a handle method.
 * These methods update detailBean, the two backing lists and the one shared list adapter. The list
 * carries two headers (the post and a tab strip), so list position minus two is the adapter index,
 * and a second, floating tab strip appears once the post scrolls away. Paging, footer and refresh
 * state is kept per tab in fields, and EventBus events from other screens adjust counts and lists
 * while the screen is open.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.NinePicAdapter;
import com.android.comicsisland.adapter.WeiboDiscussAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.LikeBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.dialog.DiscussActionDialog;
import com.android.comicsisland.dialog.RepostDialog;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.DeviceInfo;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.BlankClickableGridView;
import com.android.comicsisland.widget.PullToRefreshLayout;
import com.android.comicsisland.widget.PullableListView;
import com.android.comicsisland.widget.TipTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a weibo post with its reply and repost lists.
 */
public class NewWeiboDetailActivity_old extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener, BlankClickableGridView.OnTouchInvalidPositionListener,
        PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadMoreListener {

    /**
     * Type value that marks a post as a repost; the parse steps, renderBlog and requestPostReply
     * compare detailBean.type with it before reaching the forwarded post in forwardinfo.
     */
    private static final String REPOST_TYPE_STRING = "3";
    private ImageView backButton;
    private TextView titleView;
    private ImageView rightButton;
    private ImageView headImage;
    private ImageView verifiedIcon;
    private TextView userNameView;
    private TextView contentView;
    private TextView timeView;
    /**
     * Follow state of the post's author as drawn on followButton. bindBlogHeader sets it from
     * detailBean.isfollow, onClick flips it after a follow request is sent, and openAuthorProfile
     * passes it on.
     */
    private Boolean isFollowing = false;
    private ImageView followButton;
    private RelativeLayout deleteLayout;
    private LinearLayout repostLayout;
    private TextView repostContent;
    private BlankClickableGridView picGrid;
    private RelativeLayout comicLayout;
    private ImageView comicPic;
    private TipTextView updateText;
    private TextView bookName;
    private TextView bookAuthor;
    private RatingBar bookRating;
    private ImageView collectIcon;
    private LinearLayout repostInfoLayout;
    private TextView repostNum;
    private TextView repostHeart;
    private TextView repostDiscuss;
    private RelativeLayout headLayout;
    private LinearLayout praiseIconLayout;
    private TextView praiseCount;
    private RadioGroup listIndicator;
    private RadioButton repostTab;
    private RadioButton replyTab;
    private RadioGroup stickyIndicator;
    private RadioButton repostRadio;
    private RadioButton replyRadio;
    private PullableListView listView;
    private WeiboDiscussAdapter listAdapter;
    private TextView repostButton;
    private TextView praiseButton;
    private TextView replyButton;
    private View headerView;
    private View repostFooter;
    private View replyFooter;
    private View blankFooter;
    /**
     * Page numbers sent as pageno for each list. They start at 0, so the first onLoadMore raises
     * them to page 1; pull-to-refresh and the refresh_replylist event reset them to 1.
     */
    private int replyPage = 0;
    private int repostPage = 0;
    /**
     * First visible list position last recorded by onScroll for each tab, so a tab switch in
     * onCheckedChanged can return to where that tab was left.
     */
    private int replyScrollPos = 0;
    private int repostScrollPos = 0;
    /**
     * List position of the tab-strip header (position 0 is the post header); selecting it puts the
     * tab strip at the top of the list.
     */
    private int defaultSelection = 1;
    /**
     * List position of the last clicked row, recorded by onItemClick. handleDeleteReply removes
     * index selectedPosition - 2 from replyList, so a delete answer must follow the click that
     * chose the row.
     */
    private int selectedPosition = 0;
    private int firstVisibleItem = 0;
    /**
     * True until the first answer for that tab is handled or fails to parse. While true, an empty
     * result adds the sofa footer and a short result adds a blank filler footer.
     */
    private boolean replyFirstLoad = true;
    private boolean repostFirstLoad = true;
    /**
     * Whether the tab's last page was full (20 entries or more); tab switches use it to decide
     * whether the load-more control comes back.
     */
    private boolean replyHasMore = true;
    private boolean repostHasMore = true;
    /**
     * When true, taps on the forwarded text in repostContent do not open the forwarded post.
     */
    private boolean repostDisabled = false;
    /**
     * Role flags set by handleRoleFunctions: canDeleteWeibo is passed to the more-functions screen
     * and canModerate to the reply action dialog.
     */
    private boolean canDeleteWeibo = false;
    private boolean canModerate = false;
    /**
     * When true, leaving by the back button or back key clears the activity stack and opens
     * TabSelectActivity with flag hot before finishing.
     */
    private boolean returnToHome = false;
    /**
     * Whether each tab's empty-list sofa footer belongs on the list. Because both tabs share one
     * ListView, onCheckedChanged removes and re-adds the footer views from these flags on every
     * switch.
     */
    private boolean repostFooterAdded = false;
    private boolean replyFooterAdded = false;
    /**
     * Set by addBlankFooter for the tab active when it ran; tab switches use them to put the blank
     * filler footer back for the right tab.
     */
    private boolean replyBlankAdded;
    private boolean repostBlankAdded;
    /**
     * Shared by both tabs: true once the active tab has no further pages. The list handlers, tab
     * switches and local reply or repost events reset it from the active tab's state.
     */
    private boolean endReached = false;
    /**
     * Which list is active. Answers for the other list are dropped after parsing checks, and
     * onLoadMore and onRefresh request pages for this tab.
     */
    private boolean replyMode = true;
    /**
     * Taken from detailBean.havelink equal to "1"; when true, URLs found in the text are passed to
     * the span builders along with mentions, topics and book titles.
     */
    private boolean hasLink = false;
    /**
     * Backing list for each tab. The adapter holds the rows of one tab at a time, so every tab
     * switch cleans the adapter and re-adds the matching list.
     */
    private List<WeiboListBean> replyList = new ArrayList<WeiboListBean>();
    private List<WeiboListBean> repostList = new ArrayList<WeiboListBean>();
    /**
     * Users who praised the post, as drawn in the avatar row; a local praise puts the current user
     * at the front.
     */
    private List<LikeBean> likeList = new ArrayList<LikeBean>();
    /**
     * Pictures of every reply parsed by handleReplyList are appended here across pages.
     */
    private List<WeiboPicUrlBean> picUrls = new ArrayList<WeiboPicUrlBean>();
    /**
     * The post being shown: read from the intent or parsed from the blog-info answer, then changed
     * in place as praise state and reply, repost and praise counts change.
     */
    private WeiboDetailBean detailBean;
    /**
     * Self reference used as a Context by helpers and by code inside listeners.
     */
    private NewWeiboDetailActivity_old activity;
    /**
     * Image-loading options: avatar and praise images show the app icon while loading or on
     * failure, post pictures show the bookrack placeholder; all cache on disk, scale exactly and
     * decode as RGB_565.
     */
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions picOptions;
    private DisplayImageOptions praiseOptions;
    /**
     * Row chosen in onItemClick and handed to the reply or repost action dialog.
     */
    private WeiboListBean selectedItem;
    /**
     * How the next list answer is merged: PullDownRefresh and Normal replace the tab's list and
     * adapter rows, SlideUpLoadingMore appends and ends the loading footer.
     */
    private RefreshMode refreshMode;
    /**
     * Layout chosen by renderBlog from detailBean.type and forwardinfo.
     */
    private BlogType blogType;
    /**
     * Book data saved by handleBigBookDetail and written into the bookshelf row by
     * handleBigBookSource; handleBigBookDetail sends the source request itself, so these fields
     * are set before the source answer is handled.
     */
    private String bigBookName;
    private String superscript;
    private String coverUrl;
    private String bookScore;
    private String bookAuthorName;
    private String communitySectionId;
    /**
     * Post id from the launching intent; the detail, list, praise and reply requests all send it.
     */
    private String blogId;
    /**
     * Database helper opened in initData; handleBigBookSource inserts bookshelf rows through it.
     */
    public DatabaseOperator dbManager;

    private enum RefreshMode {
        PullDownRefresh, SlideUpLoadingMore, Normal
    }

    /**
     * Image post, book post, reposts of each kind, and a repost whose forwarded post is gone (type
     * "3" with no forwardinfo).
     */
    private enum BlogType {
        ImageBlog, ComicBookBlog, ForwardImageBlog, ForwardComicBookBlog, DeletedBlog
    }

    /**
     * Order matters: blogId is read before any request uses it, initData builds the views that
     * loadDetailFromIntent draws into, and checking replyRadio last runs onCheckedChanged, which
     * syncs both tab strips and puts the reply tab in the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_detail_new);
        loadIdFromIntent();
        initData();
        loadDetailFromIntent();
        requestReplyList();
        requestUserProfile();
        replyRadio.setChecked(true);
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
     * Unregisters from EventBus, pairing the register call in initData.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers for EventBus events, opens the database and builds the three image option sets
     * before initViews, because the list adapter is created there with the avatar and picture
     * options; setListeners must follow initViews since it wires the views found there.
     */
    private void initData() {
        refreshMode = RefreshMode.Normal;
        // From here until onDestroy the onEventMainThread methods receive string, Intent and
        // WeiboListBean events.
        EventBus.getDefault().register(this);
        activity = this;
        dbManager = DatabaseOperator.getInstance(getApplicationContext());
        dbManager.open();
        // 头像
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        praiseOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        picOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initViews();
        setListeners();
    }

    /**
     * Finds the title-bar views in the activity layout and the post views in a separately inflated
     * header, then builds the list: post header at position 0, tab strip at position 1, adapter
     * rows after them, plus footers prepared for later use.
     */
    private void initViews() {
        // header view
        headerView = View.inflate(this, R.layout.list_header_weibo, null);
        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        rightButton = (ImageView) findViewById(R.id.right);
        headImage = (ImageView) headerView.findViewById(R.id.head);
        verifiedIcon = (ImageView) headerView.findViewById(R.id.iv_flag_v);
        userNameView = (TextView) headerView.findViewById(R.id.userName);
        contentView = (TextView) headerView.findViewById(R.id.content);
        timeView = (TextView) headerView.findViewById(R.id.time);
        followButton = (ImageView) headerView.findViewById(R.id.iv_follow);
        deleteLayout = (RelativeLayout) headerView
                .findViewById(R.id.delete_layout);
        repostLayout = (LinearLayout) headerView.findViewById(R.id.rl_repost);
        repostContent = (TextView) headerView
                .findViewById(R.id.tv_repost_content);
        picGrid = (BlankClickableGridView) headerView
                .findViewById(R.id.gv_nine_iamge);
        comicLayout = (RelativeLayout) headerView.findViewById(R.id.rl_comic);
        comicPic = (ImageView) headerView.findViewById(R.id.iv_comic_pic);
        updateText = (TipTextView) headerView.findViewById(R.id.text_update);
        bookName = (TextView) headerView.findViewById(R.id.tv_bookname);
        bookAuthor = (TextView) headerView.findViewById(R.id.tv_bookauthor);
        bookRating = (RatingBar) headerView.findViewById(R.id.rb_booklevel);
        collectIcon = (ImageView) headerView.findViewById(R.id.iv_collect);
        repostInfoLayout = (LinearLayout) headerView
                .findViewById(R.id.ll_repost_info);
        repostNum = (TextView) headerView.findViewById(R.id.tv_repost_num);
        repostHeart = (TextView) headerView.findViewById(R.id.tv_repost_heart);
        repostDiscuss = (TextView) headerView
                .findViewById(R.id.tv_repost_disscuss);
        headLayout = (RelativeLayout) headerView
                .findViewById(R.id.rl_headLayout);
        praiseIconLayout = (LinearLayout) headerView
                .findViewById(R.id.ll_praise_icon);
        praiseCount = (TextView) headerView
                .findViewById(R.id.tv_praise_count);
        // list indicator
        listIndicator = (RadioGroup) View.inflate(this,
                R.layout.inc_weibo_indicator, null);
        // The inflated tab strip has no parent, so it gets AbsListView layout params of full width
        // and 40dp height to serve as a list header.
        AbsListView.LayoutParams indicatorParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(this, 40));
        listIndicator.setLayoutParams(indicatorParams);
        repostTab = (RadioButton) listIndicator
                .findViewById(R.id.rb_list_repost);
        replyTab = (RadioButton) listIndicator.findViewById(R.id.rb_list_reply);
        // sticky indicator
        stickyIndicator = (RadioGroup) findViewById(R.id.list_sticky_indicator);
        repostRadio = (RadioButton) findViewById(R.id.rb_repost);
        replyRadio = (RadioButton) findViewById(R.id.rb_reply);
        listView = (PullableListView) findViewById(R.id.lv_listview);
        // listview with header and footer view
        listView.addHeaderView(headerView);
        listView.addHeaderView(listIndicator);
        listAdapter = new WeiboDiscussAdapter(this, avatarOptions, picOptions,
                imageLoader);
        listView.setAdapter(listAdapter);
        // bottom buttons
        repostButton = (TextView) findViewById(R.id.tv_repost);
        praiseButton = (TextView) findViewById(R.id.tv_praise);
        replyButton = (TextView) findViewById(R.id.tv_reply);
        // blank footer view
        replyFooter = View.inflate(activity,
                R.layout.list_footer_reply_sofa, null);
        // Height of the blank area in the sofa footers: screen height minus status bar minus
        // 250dp, e.g. 1920 - 60 - 750 = 1110 px at 3x density.
        int blankHeight = screenHeight - DeviceInfo.getStatusBarHeight(activity)
                - DensityUtils.dip2px(activity, 250);
        replyFooter.findViewById(R.id.view_no_data_blank).setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, blankHeight));
        repostFooter = View.inflate(activity,
                R.layout.list_footer_repost_sofa, null);
        repostFooter.findViewById(R.id.view_no_data_blank).setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, blankHeight));
        blankFooter = View.inflate(activity,
                R.layout.list_footer_blank, null);
        // 是合辑则显示收藏图标
        if (getIntent().getBooleanExtra("isCollect", false)) {
            collectIcon.setVisibility(View.VISIBLE);
        } else {
            collectIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Both tab strips share onCheckedChanged, and the picture grid and the list share onItemClick,
     * which tells them apart by checking for a ListView.
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        userNameView.setOnClickListener(this);
        followButton.setOnClickListener(this);
        repostButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        comicLayout.setOnClickListener(this);
        collectIcon.setOnClickListener(this);
        repostContent.setOnClickListener(this);
        repostLayout.setOnClickListener(this);
        picGrid.setOnItemClickListener(this);
        picGrid.setOnTouchInvalidPositionListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        listView.setOnLoadMoreListener(this);
        stickyIndicator.setOnCheckedChangeListener(this);
        listIndicator.setOnCheckedChangeListener(this);
    }

    private void loadIdFromIntent() {
        blogId = getIntent().getStringExtra("id"); // 取传过来的微博ID
    }

    /**
     * Uses the bean passed in the intent when present, so the post draws at once; its text, and a
     * repost's forwarded text, are first scanned for book titles. Without a bean it requests the
     * detail by blogId. If any step throws, the catch still tries renderBlog so whatever is set
     * gets drawn.
     */
    private void loadDetailFromIntent() {
        // 传过来的Bean用于渲染
        try {
            detailBean = (WeiboDetailBean) getIntent()
                    .getSerializableExtra("WeiboDetailBean");
            if(detailBean !=null) {
                if (!TextUtils.isEmpty(detailBean.content)) {
                    detailBean.extendinfo = findBookTitles(detailBean.content);
                }
                if (REPOST_TYPE_STRING.equals(detailBean.type)
                        && !TextUtils.isEmpty(detailBean.forwardinfo.content)) {
                    detailBean.forwardinfo.bookmarks = findBookTitles(detailBean.forwardinfo.content);
                }
                renderBlog();
                // Scrolls so the tab strip at position 1 sits at the top of the list.
                listView.setSelection(defaultSelection);
            }else {
                requestBlogDetail();
            }
        } catch (Exception e) {
            try {
                renderBlog();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
    }

    // 如果已登录，请求当前用户的角色信息
    private void requestUserProfile() {
        // Needs a logged-in user and network. It clears the shared extraParams, adds userid and
        // sends id 30, whose answer handleRoleFunctions turns into role flags. The log_success
        // event calls it again after a login.
        if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)
                && CommonUtils.isNetworkAvailable(activity)) {
            if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                extraParams.clear();
                extraParams.put("userid", ApiConstants.CURRENT_USER.uid);
                sendRequest(ApiConstants.API_BASE_URL
                        + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
            }
        }
    }

    /**
     * Follows or unfollows the post's author: isdelete "0" adds and "1" removes. Without a login
     * it opens LoginActivity with a toast; when logged in it swaps the button image and shows a
     * toast before sending, then posts the request with id 130, for which handleResponse has no
     * case.
     */
    private void reportClickStat(String followuserid, String isdelete) {
        String activityName = getTopActivityName(activity);
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            // Skips opening the login screen while a login dialog is on top, so repeated taps do
            // not stack login screens.
            if (!CommonUtils.containsText(activityName, ".LoginDialogActivity")) {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(this,
                        getString(R.string.login_attention),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // add follow
            if ("0".equals(isdelete)) {
                ExtraAwardTaskManager.uploadPendingTasks(
                        getApplicationContext(), ApiConstants.CURRENT_USER.uid);
                followButton
                        .setBackgroundResource(R.drawable.person_remove_concern);
                Toast.makeText(activity, R.string.user_add_follow,
                        Toast.LENGTH_SHORT).show();
            } else if ("1".equals(isdelete)) {
                // cancel follow
                followButton.setBackgroundResource(R.drawable.person_add_concern);
                Toast.makeText(activity, R.string.user_remove_follow,
                        Toast.LENGTH_SHORT).show();
            }

            // The button image already changed above, so going offline here shows a network toast
            // with the new image left in place.
            if (CommonUtils.isNetworkAvailable(activity)) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userid",
                            ApiConstants.CURRENT_USER.uid == null ? ""
                                    : ApiConstants.CURRENT_USER.uid);
                    params.put("followuserid", followuserid);
                    params.put("isdelete", isdelete);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                extraParams.clear();
                requestWithUserToken(ApiConstants.API_BASE_URL
                                + ApiConstants.USER_FOLLOW_ADD_PATH, params.toString(), false,
                        130);
            } else {
                Toast.makeText(activity, R.string.detail_net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the post by blogId for the current user, sending an empty userid when logged out; id
     * 12 routes the answer to handleBlogDetail. Offline it shows a network toast.
     */
    private void requestBlogDetail() {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            extraParams.clear();
            try {
                params.put("blogid", blogId);
                params.put("userid",
                        ApiConstants.CURRENT_USER.uid == null ? ""
                                : ApiConstants.CURRENT_USER.uid);
                requestWithAuthCheck(ApiConstants.API_BASE_URL
                                + ApiConstants.BLOG_INFO_PATH, params.toString(), true,
                        12);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the first page of ten entries from the praise-list path; the answer comes back with
     * id -1, and handleLikeList fills the avatar row from it.
     */
    private void requestReplyList() {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            extraParams.clear();
            try {
                params.put("blogid", blogId);
                params.put("pageno", "1");
                params.put("pagesize", "10");
                requestWithAuthCheck(ApiConstants.API_BASE_URL
                        + ApiConstants.BLOG_PRAISE_LIST_PATH, params.toString(),
                        false, -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests page replyPage of 20 replies with type 0 and id 20, handled by handleReplyList.
     * That same 20 is the threshold handleReplyList uses to decide whether more pages exist.
     */
    private void requestReplyPage() {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            extraParams.clear();
            try {
                params.put("blogid", blogId);
                params.put("type", "0");
                params.put("pageno", replyPage);
                params.put("pagesize", "20");
                requestWithAuthCheck(ApiConstants.API_BASE_URL
                        + ApiConstants.BLOG_REPLY_LIST_PATH, params.toString(),
                        false, 20);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests page repostPage of 20 entries from the blog-list path with type 5 and id 21,
     * handled by handleRepostList, which uses the same 20 as its full-page test.
     */
    private void requestRepostPage() {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            extraParams.clear();
            try {
                params.put("type", "5");
                params.put("blogid", blogId);
                params.put("pageno", repostPage);
                params.put("pagesize", "20");
                requestWithAuthCheck(ApiConstants.API_BASE_URL
                        + ApiConstants.BLOG_LIST_PATH, params.toString(), false,
                        21);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调用大书ID请求大书详细信息
     */
    private void requestBigBookDetail() {
        // Does nothing when the post has no typetagid; otherwise id 103 sends the answer to
        // handleBigBookDetail, which then requests the book's sources.
        if (CommonUtils.isNetworkAvailable(this)) {
            if (!CommonUtils.isEmpty(detailBean.typetagid)) {
                extraParams.clear();
                JSONObject params = new JSONObject();
                try {
                    params.put("bigbookid", detailBean.typetagid);
                    requestWithUserToken(ApiConstants.API_BASE_URL
                            + ApiConstants.COMICS_DETAIL_V2_PATH,
                            params.toString(), true, 103);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            Toast.makeText(this, R.string.detail_net_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 调用大书ID请求大书来源信息
     */
    private void requestBigBookSource() {
        // Id 102 routes the answer to handleBigBookSource, which writes the bookshelf row from the
        // source data and the fields saved from the detail answer.
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear(); // clear parameters
            JSONObject params = new JSONObject();
            try {
                params.put("bigbookid", detailBean.typetagid);
                requestWithUserToken(ApiConstants.API_BASE_URL
                        + ApiConstants.BIG_BOOK_SOURCE_V3_PATH,
                        params.toString(), true, 102);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Toast.makeText(this, R.string.detail_net_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toggles praise on the post itself (praisetype 0). The caller passes detailBean.ispraised, so
     * "0" (not yet praised) asks to add and "1" asks to remove; handlePraiseResult, reached by id
     * 18, flips the local state when the server answers 200.
     */
    private void praiseBlog(final String isdelete) {
        String activityName = getTopActivityName(this);
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.containsText(activityName, ".LoginDialogActivity")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(this, getString(R.string.login_like),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (CommonUtils.isNetworkAvailable(this)) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userid", ApiConstants.CURRENT_USER.uid == null ? ""
                            : ApiConstants.CURRENT_USER.uid);
                    params.put("praisetagid", blogId);
                    // type = 0 means praise a blog
                    params.put("praisetype", "0");
                    params.put("isdelete", isdelete);
                    params.put("bloguserid", detailBean.userid);
                    requestWithUserToken(ApiConstants.API_BASE_URL
                            + ApiConstants.BLOG_PRAISE_ADD_PATH, params.toString(),
                            false, 18);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, R.string.detail_net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * like a reply
     *
     * @param isdelete
     *            submit to backend, if it is cancel like a reply. Such value
     *            come from user interaction, if the reply has been liked by
     *            present user, this value should be "1" if not should be "0".
     * @param praiseTagId
     *            the operated id of praising
     */
    public void praiseComment(final String praiseTagId,
                             final String isdelete, final String bloguserid) {
        // Same login and network checks as praiseBlog but with praisetype 1 and id 19;
        // handleResponse has no case for 19, so no local state changes when the answer arrives.
        String activityName = getTopActivityName(this);
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.containsText(activityName, ".LoginDialogActivity")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(this,
                        getString(R.string.login_like),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (CommonUtils.isNetworkAvailable(this)) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userid", ApiConstants.CURRENT_USER.uid == null ? ""
                            : ApiConstants.CURRENT_USER.uid);
                    params.put("praisetagid", praiseTagId);
                    // type = 1 means praise a reply
                    params.put("praisetype", "1");
                    params.put("isdelete", isdelete);
                    params.put("bloguserid", bloguserid);
                    requestWithUserToken(ApiConstants.API_BASE_URL
                                    + ApiConstants.BLOG_PRAISE_ADD_PATH, params.toString(), false,
                            19);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, R.string.detail_net_error,
                        Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * realtime statistics
     */
    public void reportDiscuss(String id, String type) {
        // Posts a feedback record for a reply or repost under id 101, for which handleResponse has
        // no case. Offline it does nothing and shows no toast.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            try {
                params.put("feedtype", type);
                params.put("feedbackdiscussid", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postJsonRequest(ApiConstants.API_BASE_URL
                    + ApiConstants.ADD_FEEDBACK_PATH, params, false, 101);
        }
    }

    /**
     * delete reply
     * @param id
     *            id of the reply
     */
    public void deleteReply(String id) {
        // Sends a manage request with idtype 2, operatetype 1, operatevalue 1 and the stored login
        // token; id 28 routes the answer to handleDeleteReply, which removes the row chosen by the
        // last onItemClick.
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject params = new JSONObject();
            try {
                params.put("id", id);
                params.put("idtype", "2");
                params.put("operatetype", "1");
                params.put("userid", ApiConstants.CURRENT_USER.uid == null ? ""
                        : ApiConstants.CURRENT_USER.uid);
                params.put("logintoken", getStringPref("logintoken", ""));
                params.put("operatevalue", "1");
                requestWithUserToken(ApiConstants.API_BASE_URL
                                + ApiConstants.BLOG_MANAGE_PATH, params.toString(), false,
                        28);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Toast.makeText(this, R.string.detail_net_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The base class sees every answer first; then each is routed by the id given when its request
     * was sent. Ids with no case here, such as 19, 101 and 130, go no further.
     */
    @Override
    protected void handleResponse(String jsonData, int method) {
        super.handleResponse(jsonData, method);
        switch (method) {
            case 12:
                handleBlogDetail(jsonData);
                break;
            case 18:
                handlePraiseResult(jsonData);
                break;
            case 20:
                handleReplyList(jsonData);
                break;
            case 21:
                handleRepostList(jsonData);
                break;
            case 28:
                handleDeleteReply(jsonData);
                break;
            case 30:
                handleRoleFunctions(jsonData);
                break;
            case 102:
                handleBigBookSource(jsonData);
                break;
            case 103:
                handleBigBookDetail(jsonData);
                break;
            case -1:
                handleLikeList(jsonData);
                break;
            default:
                break;
        }
    }

    /**
     * On code 200 parses info as role entries: functiontype "4" sets canDeleteWeibo and "3" sets
     * canModerate. Flags are set only to true here, so an answer lacking those entries leaves
     * earlier flags as they were. Parse errors are caught and printed.
     */
    private void handleRoleFunctions(String jsonData) {
        try {
            // code = 200 获取角色功能权限
            if (jsonData != null) {
                String errorCode = JsonUtils2.getString(jsonData, "code");
                if (errorCode.equals("200")) {
                    String info = JsonUtils2.getString(jsonData, "info");
                    Type roleType = new TypeToken<ArrayList<RoleFunctionBean>>() {
                    }.getType();
                    List<RoleFunctionBean> roleCfunctionlist = JsonUtils2
                            .parseList(info, roleType);
                    if (roleCfunctionlist != null && roleCfunctionlist.size() > 0) {
                        for (int i = 0; i < roleCfunctionlist.size(); i++) {
                            if ("4".equals(roleCfunctionlist.get(i).functiontype))
                                canDeleteWeibo = true;
                            if ("3".equals(roleCfunctionlist.get(i).functiontype))
                                canModerate = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除跟帖成功后刷新列表
     * @param jsonData
     *            response of the delete request
     */
    private void handleDeleteReply(String jsonData) {
        // Index selectedPosition - 2 skips the two list headers: a tap on list position 5 removes
        // replyList item 3. The adapter is then rebuilt from replyList.
        if (jsonData != null) {
            String code = JsonUtils2.getString(jsonData, "code");
            if (code.equals("200")) {
                replyList.remove(selectedPosition - 2);
                listAdapter.cleanList();
                listAdapter.addList(replyList);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On code 200 replaces detailBean with the parsed post, marks book titles in its text and in a
     * repost's forwarded text, and draws it; other codes show the server's code_msg. If parsing or
     * drawing throws, renderBlog is tried once more.
     */
    private void handleBlogDetail(String jsonData) {
        if (jsonData != null) {
            try {
                String code = JsonUtils2.getString(jsonData, "code");
                if (code.equals("200")) {
                    String detailJson = JsonUtils2.getString(jsonData, "info");
                    detailBean = JsonUtils2.parseObject(detailJson, WeiboDetailBean.class);
                    if (!TextUtils.isEmpty(detailBean.content)) {
                        detailBean.extendinfo = findBookTitles(detailBean.content);
                    }
                    if (REPOST_TYPE_STRING.equals(detailBean.type)
                            && !TextUtils.isEmpty(detailBean.forwardinfo.content)) {
                        detailBean.forwardinfo.bookmarks = findBookTitles(detailBean.forwardinfo.content);
                    }
                    if (detailBean != null) {
                        renderBlog();
                    }
                } else {
                    ToastUtil.showLong(this, JsonUtils2.getString(jsonData, "code_msg"));
                }
            } catch (Exception e) {
                try {
                    renderBlog();

                }catch (Exception e1){
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载点赞头像列表
     *
     * @param jsonData
     *            response of the praise list request
     */
    private void handleLikeList(String jsonData) {
        // An empty or missing list leaves the current avatars untouched; a non-empty one replaces
        // likeList and redraws the row. Other codes show the server's code_msg.
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                String code = JsonUtils2.getString(jsonData, "code");
                if (code.equals("200")) {
                    String info = JsonUtils2.getString(jsonData, "info");
                    Type likeListType = new TypeToken<ArrayList<LikeBean>>() {
                    }.getType();
                    List<LikeBean> readTalent = JsonUtils2.parseList(info, likeListType);
                    if (readTalent != null && !readTalent.isEmpty()) {
                        likeList.clear();
                        likeList.addAll(readTalent);
                        renderPraiseAvatars(readTalent);
                    }
                } else {
                    ToastUtil.showLong(this,
                            JsonUtils2.getString(jsonData, "code_msg"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Takes the direction from detailBean.ispraised as it was before the request: "0" becomes
     * praised, count + 1 (e.g. "5" to "6"), and the user's avatar goes to the front; otherwise it
     * becomes unpraised, count - 1, the avatar is removed, and the avatar row hides at count 0. A
     * null count counts as 0.
     */
    private void handlePraiseResult(String jsonData) {
        if (jsonData != null) {
            // The avatar row is shown before parsing, since a praise can give an empty row its
            // first avatar.
            headLayout.setVisibility(View.VISIBLE);
            try {
                String code = JsonUtils2.getString(jsonData, "code");
                if (code.equals("200")) {
                    int likeCount = 0;
                    // 如果是点赞微博，则切换点赞按钮，并加入到点赞列表，否则移除
                    if ("0".equals(detailBean.ispraised)) { // 未点赞
                        ToastUtil.showShort(this,
                                getString(R.string.like_alread));
                        CommonUtils.setTextDrawable(this, praiseButton,
                                R.drawable.weibo_heart_pressed);
                        likeCount = (detailBean.praisecount == null ? 0 : Integer.parseInt(detailBean.praisecount)) + 1;
                        detailBean.ispraised = "1";
                        detailBean.praisecount = String.valueOf(likeCount);

                        updatePraiseList(true,
                                ApiConstants.CURRENT_USER.profileimageurl,
                                ApiConstants.CURRENT_USER.screenname,
                                ApiConstants.CURRENT_USER.uid);
                    } else { // 已点赞
                        Toast.makeText(activity, R.string.zan_cancle_msg,
                                Toast.LENGTH_SHORT).show();
                        CommonUtils.setTextDrawable(this, praiseButton,
                                R.drawable.weibo_heart_normal);
                        detailBean.ispraised = "0";
                        likeCount = (detailBean.praisecount == null ? 0 : Integer.parseInt(detailBean.praisecount)) - 1;
                        detailBean.praisecount = String.valueOf(likeCount);
                        updatePraiseList(false,
                                ApiConstants.CURRENT_USER.profileimageurl,
                                ApiConstants.CURRENT_USER.screenname,
                                ApiConstants.CURRENT_USER.uid);
                        if (likeCount == 0) {
                            headLayout.setVisibility(View.GONE);
                        } else {
                            headLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    // Broadcasts the post id, type 1 and the new ispraised value over EventBus so
                    // subscribers can update their copy.
                    EventBus.getDefault().post(new EventMessage(detailBean.id, 1, detailBean.ispraised));
                } else {
                    ToastUtil.showLong(this,
                            JsonUtils2.getString(jsonData, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the data unless the reply tab is active. Each reply's text is scanned for book titles
     * and its pictures are collected into picUrls; a non-empty page is merged by refreshMode, and
     * the footer and load-more state follow from the page size.
     */
    private void handleReplyList(String jsonData) {
        if (jsonData != null) {
            try {
                String code = JsonUtils2.getString(jsonData, "code");
                if (code.equals("200")) {
                    String info = JsonUtils2.getString(jsonData, "info");
                    if (replyMode) {
                        List<WeiboListBean> readTalent = null;
                        Type replyListType = new TypeToken<ArrayList<WeiboListBean>>() {
                        }.getType();
                        readTalent = JsonUtils2.parseList(info, replyListType);
                        if (readTalent != null) {
                            int rSize = readTalent.size();
                            for (int i = 0; i < rSize; i++) {
                                readTalent.get(i).bookmarks = findBookTitles(readTalent
                                        .get(i).content);
                            }
                            for (int i = 0; i < rSize; i++) {
                                ArrayList<WeiboPicUrlBean> p = readTalent.get(i).picurls;
                                if (p != null && !p.isEmpty()) {
                                    picUrls.addAll(p);
                                }
                            }
                        }

                        if (readTalent != null && !readTalent.isEmpty()) {
                            if (listAdapter != null) {
                                switch (refreshMode) {
                                    case PullDownRefresh:
                                        replyList.clear();
                                        replyList.addAll(readTalent);
                                        listAdapter.cleanList();
                                        listAdapter.addList(readTalent);
                                        break;
                                    case SlideUpLoadingMore:
                                        replyList.addAll(readTalent);
                                        listAdapter.addList(readTalent);
                                        listView.loadingFinish();
                                        break;
                                    case Normal:
                                        replyList.clear();
                                        replyList.addAll(readTalent);
                                        listAdapter.cleanList();
                                        listAdapter.addList(readTalent);
                                        break;
                                }
                            }
                        }
                        // The first reply answer turns off the list's bottom blank view.
                        if (replyFirstLoad) {
                            listView.setBottomBlankView(false);
                        }
                        // Three outcomes: empty on the first load adds the sofa footer and hides
                        // load-more; a page of 20 or more removes that footer and keeps load-more;
                        // anything else (a short page, or an empty later page) marks the end and,
                        // on the first load, adds a blank filler sized by addBlankFooter. A first
                        // page of 13 replies takes the last branch.
                        if ((readTalent == null || readTalent.size() == 0)
                                && replyFirstLoad) {
                            if (!replyFooterAdded) {
                                replyFooterAdded = true;
                                listView.addFooterView(replyFooter, null, false);
                            }
                            replyHasMore = false;
                            listView.setLoadmoreVisible(false);
                        } else if (readTalent != null && readTalent.size() != 0 && readTalent.size() >= 20) {
                            if (endReached) {
                                endReached = false;
                            }
                            if (replyFooterAdded) {
                                replyFooterAdded = false;
                                listView.removeFooterView(replyFooter);
                            }
                            listView.loadingFinish();
                            listView.setLoadmoreVisible(true);
                            replyHasMore = true;
                        } else {
                            if (!endReached) {
                                endReached = true;
                            }
                            listView.setLoadmoreVisible(false);
                            replyHasMore = false;
                            if (replyFirstLoad) {
                                addBlankFooter();
                            }
                        }
                        // Cleared after every handled 200 answer in reply mode, so later empty
                        // pages never add the sofa footer.
                        replyFirstLoad = false;
                    }
                } else {
                    ToastUtil.showShort(this,
                            JsonUtils2.getString(jsonData, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure also ends the first-load state.
                replyFirstLoad = false;
            }
        }
    }

    /**
     * Same flow as handleReplyList for the repost tab, except the entries sit under info.list and
     * their pictures are not collected; the first-load, full-page and end branches behave the same
     * with the repost flags and footer.
     */
    private void handleRepostList(String jsonData) {
        if (jsonData != null) {
            try {
                String code = JsonUtils2.getString(jsonData, "code");
                if (code.equals("200")) {
                    String resultString = JsonUtils2.getString(jsonData, "info");
                    if (!replyMode) {
                        List<WeiboListBean> repostListBean = null;
                        Type repostType = new TypeToken<ArrayList<WeiboListBean>>() {
                        }.getType();
                        String asString = JsonUtils2.getString(resultString,
                                "list");
                        repostListBean = JsonUtils2.parseList(asString,
                                repostType);
                        if (repostListBean != null) {
                            for (int i = 0; i < repostListBean.size(); i++) {
                                repostListBean.get(i).bookmarks = findBookTitles(repostListBean
                                        .get(i).content);
                            }
                        }
                        if (repostListBean != null && !repostListBean.isEmpty()) {
                            if (repostListBean != null) {
                                switch (refreshMode) {
                                    case PullDownRefresh:
                                        repostList.clear();
                                        repostList.addAll(repostListBean);
                                        listAdapter.cleanList();
                                        listAdapter.addList(repostListBean);
                                        break;
                                    case SlideUpLoadingMore:
                                        repostList.addAll(repostListBean);
                                        listAdapter.addList(repostListBean);
                                        listView.loadingFinish();
                                        break;
                                    case Normal:
                                        repostList.clear();
                                        repostList.addAll(repostListBean);
                                        listAdapter.cleanList();
                                        listAdapter.addList(repostListBean);
                                        break;
                                }
                            }
                        }
                        if (repostFirstLoad) {
                            listView.setBottomBlankView(false);
                        }
                        if ((repostListBean == null
                                || repostListBean.size() == 0)
                                && repostFirstLoad) {
                            if (!repostFooterAdded) {
                                repostFooterAdded = true;
                                listView.addFooterView(repostFooter, null, false);
                            }
                            repostHasMore = false;
                            listView.setLoadmoreVisible(false);
                        } else if (repostListBean != null
                                && repostListBean.size() != 0
                                && repostListBean.size() >= 20) {
                            if (endReached) {
                                endReached = false;
                            }
                            if (repostFooterAdded) {
                                repostFooterAdded = false;
                                listView.removeFooterView(repostFooter);
                            }
                            listView.loadingFinish();
                            listView.setLoadmoreVisible(true);
                            repostHasMore = true;
                        } else {
                            if (!endReached) {
                                endReached = true;
                            }
                            repostHasMore = false;
                            listView.setLoadmoreVisible(false);
                            if (repostFirstLoad) {
                                addBlankFooter();
                            }
                        }
                        repostFirstLoad = false;
                    }
                } else {
                    ToastUtil.showShort(this,
                            JsonUtils2.getString(jsonData, "code_msg"));
                }
            } catch (Exception e) {
                repostFirstLoad = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理大书请求结果
     */
    private void handleBigBookDetail(String jsonData) {
        // Reads info.comicsdetail; a string longer than two characters, anything beyond an empty
        // "[]", is parsed and its first book saved into the fields used by handleBigBookSource.
        // The source request is sent in every case, so a missing detail leaves those fields as
        // they were.
        String comicsdetail = CommonUtils.getJsonValue(CommonUtils.getJsonValue(jsonData, "info"),
                "comicsdetail");
        List<BigBookBean> bookList = new ArrayList<BigBookBean>();
        // 判断comicsdetail是否为空
        if (comicsdetail != null && comicsdetail.length() > 2) {
            // 解析
            Type typeT = new TypeToken<ArrayList<BigBookBean>>() {
            }.getType();
            Gson gs = new Gson();
            bookList = (ArrayList<BigBookBean>) gs.fromJson(comicsdetail, typeT);
            if (bookList != null && bookList.size() > 0) {
                // 取得
                coverUrl = bookList.get(0).coverurl;
                bigBookName = bookList.get(0).bigbook_name;
                superscript = bookList.get(0).superscript;
                bookScore = bookList.get(0).gradescore;
                bookAuthorName = bookList.get(0).bigbook_author;
                communitySectionId = bookList.get(0).communitysectionid;
            } else {
                showToast("Please try again later.", Toast.LENGTH_SHORT);
            }
        }
        requestBigBookSource();
    }

    /**
     * 处理大书来源
     */
    private void handleBigBookSource(String jsonData) {
        // With a non-empty info.comicssource, builds a MY_COLLECTION row from the first source
        // (book id, update message, update date, total parts) plus the book fields saved from the
        // detail answer, inserts it, shows a toast and posts "1" on EventBus; otherwise shows a
        // retry toast.
        String comicssource = CommonUtils.getJsonValue(CommonUtils.getJsonValue(jsonData, "info"),
                "comicssource");
        List<SourceBean> sourceList = new ArrayList<SourceBean>();
        if (!TextUtils.isEmpty(comicssource) && comicssource.length() > 2) {
            // 解析
            Type typeT = new TypeToken<ArrayList<SourceBean>>() {
            }.getType();
            Gson gs = new Gson();
            sourceList = (ArrayList<SourceBean>) gs.fromJson(comicssource,
                    typeT);
            if (sourceList != null && sourceList.size() > 0) {
                SourceBean 版本bean = sourceList.get(0);
                // 加入数据库
                ContentValues value = new ContentValues();
                value.put("communitysectionid", communitySectionId);
                value.put("UPDATAPARTNAME", 版本bean.updatemessage);
                value.put("bigmid", detailBean.typetagid);
                value.put("bigmname", bigBookName);
                value.put("lastselect", 0);
                value.put("mid", 版本bean.book_id);
                value.put("mname", bigBookName);
                value.put("superscript", superscript);
                value.put("cid", "0");
                value.put("cname", "0");
                value.put("cnum", 0);
                value.put("author", bookAuthorName);
                value.put("score", bookScore);
                value.put("logourl", coverUrl);
                value.put("processtype", "0");
                // readtime records the moment of insertion, formatted by CommonUtils.formatDate.
                value.put("readtime", CommonUtils.formatDate(new Date()));
                value.put("LASTUPTIME", 版本bean.updatedate);
                value.put("upflag", 0);
                value.put("cate", 1);
                value.put("pageurl", "null");
                value.put("lastupcid", 版本bean.totalpart);
                value.put("first", 1);
                dbManager.insertRow("MY_COLLECTION", value);
                Toast.makeText(NewWeiboDetailActivity_old.this,
                        R.string.add_bookrack, Toast.LENGTH_SHORT).show(); // 存入书架
                EventBus.getDefault().post("1");
            }
        } else {
            showToast("Please try again later.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * radio button switch between reply list and repost list
     */
    @SuppressLint("NewApi")
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Both tab strips call this. Checking a button in one strip checks the matching one in the
        // other, which fires this method again for the other group; RadioGroup does not fire for a
        // button already checked, so the exchange stops after one round. The list-strip cases set
        // replyMode and the floating-strip cases refill the adapter and footers, so either tap
        // ends with both strips in step. The adapter is cleared on each call, the nested one
        // included.
        listAdapter.cleanList();
        switch (id) {
            case R.id.rb_list_reply:
                replyMode = true;
                replyRadio.setChecked(true);
                break;
            case R.id.rb_list_repost:
                replyMode = false;
                repostRadio.setChecked(true);
                break;
            case R.id.rb_reply:
                try {
                    // This nested check runs the rb_list_reply case, which sets replyMode to true
                    // before the reply rows are added below.
                    replyTab.setChecked(true);
                    if (listAdapter != null) {
                        listAdapter.addList(replyList);
                    }
                    // Restores scroll only once the post header is scrolled away: goes back to the
                    // tab's saved position if it was past the tab strip, otherwise pins the tab
                    // strip to the top.
                    if (firstVisibleItem >= defaultSelection) {
                        if (replyScrollPos >= defaultSelection) {
                            listView.setSelectionFromTop(replyScrollPos, 0);
                        } else {
                            listView.setSelection(defaultSelection);
                        }
                    }
                    // Takes off the other tab's footers, then re-adds this tab's footers from its
                    // flags, since both tabs share one ListView.
                    if (repostFooterAdded) {
                        listView.removeFooterView(repostFooter);
                    }
                    if (repostBlankAdded) {
                        listView.removeFooterView(blankFooter);
                    }
                    if (replyBlankAdded) {
                        addBlankFooter();
                    }
                    // An empty reply tab gets its sofa footer back with load-more hidden;
                    // otherwise load-more follows replyHasMore and endReached is set to match.
                    if (replyFooterAdded) {
                        if (endReached) {
                            endReached = false;
                        }
                        listView.setLoadmoreVisible(false);
                        listView.addFooterView(replyFooter, null, false);
                    } else {
                        if (replyHasMore) {
                            if (endReached) {
                                endReached = false;
                            }
                            listView.loadingFinish();
                            listView.setLoadmoreVisible(true);
                        } else {
                            if (!endReached) {
                                endReached = true;
                            }
                            listView.setLoadmoreVisible(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rb_repost:
                // Until the first repost page is handled, the list's bottom blank view is on;
                // handleRepostList turns it off.
                if (repostFirstLoad) {
                    listView.setBottomBlankView(true);
                }
                try {
                    // This nested check runs the rb_list_repost case, which sets replyMode to
                    // false before the repost rows are added.
                    repostTab.setChecked(true);
                    listAdapter.addList(repostList);
                    if (firstVisibleItem >= defaultSelection) {
                        if (repostScrollPos >= defaultSelection) {
                            listView.setSelectionFromTop(repostScrollPos, 0);
                        } else {
                            listView.setSelection(defaultSelection);
                        }
                    }

                    if (replyFooterAdded) {
                        listView.removeFooterView(replyFooter);
                    }
                    if (replyBlankAdded) {
                        listView.removeFooterView(blankFooter);
                    }
                    if (repostBlankAdded) {
                        addBlankFooter();
                    }
                    // Mirrors the reply case: an empty repost tab shows its sofa footer, otherwise
                    // load-more follows repostHasMore.
                    if (repostFooterAdded) {
                        if (endReached) {
                            endReached = false;
                        }
                        listView.setLoadmoreVisible(false);
                        listView.addFooterView(repostFooter, null, false);
                    } else {
                        if (repostHasMore) {
                            if (endReached) {
                                endReached = false;
                            }
                            listView.loadingFinish();
                            listView.setLoadmoreVisible(true);
                        } else {
                            if (!endReached) {
                                endReached = true;
                            }
                            listView.setLoadmoreVisible(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     *
     * @param pullableListView
     *            to check if need load more data by page number
     */
    @Override
    public void onLoadMore(PullableListView pullableListView) {
        // Advances the active tab's page and requests it in append mode; the list handler calls
        // loadingFinish once the page arrives.
        refreshMode = RefreshMode.SlideUpLoadingMore;
        if (replyMode) {
            replyPage++;
            requestReplyPage();
        } else {
            repostPage++;
            requestRepostPage();
        }

    }

    /**
     * pull to refresh
     *
     * @param pullToRefreshLayout
     *            the refreshing layout
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Restarts the active tab at page 1 in replace mode.
        refreshMode = RefreshMode.PullDownRefresh;
        if (replyMode) {
            replyPage = 1;
            requestReplyPage();
        } else {
            repostPage = 1;
            requestRepostPage();
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Position 0 is the post header, so from position 1 on the header is off screen and the
     * floating tab strip is shown. The first visible position is stored for the active tab for use
     * by onCheckedChanged.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem >= 1) {
            stickyIndicator.setVisibility(View.VISIBLE);
        } else {
            stickyIndicator.setVisibility(View.GONE);
        }
        this.firstVisibleItem = firstVisibleItem;
        if (replyMode) {
            replyScrollPos = firstVisibleItem;
        } else {
            repostScrollPos = firstVisibleItem;
        }
    }

    /**
     * Handles the title bar, the post header, the bottom bar and the book and forwarded views by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (returnToHome) {
                    Intent intent = new Intent(this,
                            TabSelectActivity.class);
                    intent.putExtra("flag", "hot");
                    ActivityStack.getInstance().finishAllActivities();
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.head:
            case R.id.userName:
                openAuthorProfile();
                break;
            case R.id.right:
                Intent intent = new Intent(this,
                        WeiboMoreFunctionActivity.class);
                intent.putExtra("canDeleteWeibo", canDeleteWeibo);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bean", detailBean);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
                break;
            case R.id.iv_follow:
                if (detailBean != null
                        && !TextUtils.isEmpty(detailBean.userid)) {
                    // Already following sends "1" to unfollow; otherwise "0" to follow.
                    if (isFollowing) {
                        reportClickStat(detailBean.userid, "1");
                    } else {
                        reportClickStat(detailBean.userid, "0");
                    }
                    // isFollowing flips only when logged in and online, the conditions under which
                    // reportClickStat sends its request.
                    if (!CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)
                            && CommonUtils.isNetworkAvailable(activity)) {
                        isFollowing = !isFollowing;
                    }
                }
                break;
            case R.id.tv_repost:
                requestPostReply();
                break;
            case R.id.rl_comic:
                openBook();
                break;
            case R.id.rl_repost:
                openForwardBlog();
                break;
            case R.id.tv_praise:
                // Sends the current ispraised value as isdelete; nothing is sent while it is
                // empty.
                if (detailBean != null
                        && !TextUtils.isEmpty(detailBean.ispraised)) {
                    praiseBlog(detailBean.ispraised);
                }
                break;
            case R.id.tv_reply:
                openReply();
                break;
            case R.id.iv_collect:
                if (detailBean.typetagid != null) {
                    collectBook(detailBean.typetagid);
                }
                break;
            case R.id.tv_repost_content:// 跳转到微博详情
                if (!repostDisabled) {
                    openForwardBlog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Measures every adapter row at full screen width, subtracts their total from screen height
     * minus status bar minus 130dp, and adds a footer of the remainder. E.g. 1920 - 60 - 390 =
     * 1470 px available and rows totalling 900 px give a 570 px footer; with no room left nothing
     * is added. The active tab's flag is set either way.
     */
    private void addBlankFooter() {
        int height = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // A null convertView builds a fresh row each time, and the UNSPECIFIED height spec
            // lets each row report its natural height.
            View view = listAdapter.getView(i, null, listView);
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(screenWidth,
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screenHeight,
                            View.MeasureSpec.UNSPECIFIED));
            height += view.getMeasuredHeight();
        }
        int availableHeight = screenHeight - DeviceInfo.getStatusBarHeight(activity)
                - DensityUtils.dip2px(activity, 130);
        int blankHeight = availableHeight - height;
        if (blankHeight > 0) {
            blankFooter.findViewById(R.id.view_footer_blank)
                    .setLayoutParams(
                            new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, blankHeight));
            listView.addFooterView(blankFooter);
        }
        if (replyMode) {
            if (!replyBlankAdded) {
                replyBlankAdded = true;
            }
        } else {
            if (!repostBlankAdded) {
                repostBlankAdded = true;
            }

        }
    }

    /**
     * this method is invoke when item of listview be clicked
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View clickedItem,
                            int position, long id) {
        // Clicks come from both the picture grid and the list; list rows past the two headers open
        // a dialog, a reply dialog with moderation rights in reply mode and a repost dialog
        // otherwise, and rows whose id is "-1" open nothing. Position 2 maps to adapter item 0.
        // The position is stored before any check so handleDeleteReply can find the row later.
        selectedPosition = position;
        // show the action dialog for the clicked reply or repost
        if (adapterView instanceof ListView) {
            if (position >= 2) {
                try {
                    selectedItem = listAdapter.getItem(position - 2);
                    if (!selectedItem.id.equals("-1")) {
                        if (replyMode) {
                            DiscussActionDialog discussDialog = new DiscussActionDialog(
                                    this);
                            discussDialog.setData(detailBean, selectedItem,
                                    canModerate);
                            discussDialog.show();
                        } else {
                            RepostDialog repostDialog = new RepostDialog(this);
                            repostDialog.setData(detailBean, selectedItem);
                            repostDialog.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * EventBus calls this on the main thread for string events: log_success reloads the user's
     * roles, delete_weibo returns isDelete to the caller, posts delete_success and closes, top
     * closes, and refresh_replylist raises the reply count and, in reply mode, reloads page 1 of
     * replies in replace mode.
     */
    public void onEventMainThread(String event) {
        if ("log_success".equals(event)) { // 登录后请求角色信息

            requestUserProfile();

        } else if ("delete_weibo".equals(event)) {
            Intent intent = new Intent();
            intent.putExtra("isDelete", true);
            setResult(0, intent);
            EventBus.getDefault().post("delete_success");
            finish();

        } else if ("top".equals(event)) {
            finish();

        } else if ("refresh_replylist".equals(event)) {

            if (replyMode) {
                // replycount must hold a number; e.g. "4" becomes 5, and both tab labels read the
                // reply label followed by 5.
                int replyCount = Integer.parseInt(detailBean.replycount) + 1;
                detailBean.replycount = String.valueOf(replyCount);
                replyRadio.setText(getResources().getString(R.string.reply)
                        + replyCount);
                replyTab.setText(getResources().getString(R.string.reply)
                        + replyCount);
                refreshMode = RefreshMode.Normal;
                replyList.clear();
                listAdapter.cleanList();
                replyPage = 1;
                requestReplyPage();
            }

        }
    }

    /**
     * Handles a finished reply sent as an Intent with isDiscuss true: the reply count rises on
     * both tab strips, and in reply mode a local reply built from the current user and the
     * intent's content, mentions, topics and pictures goes to the top of the list without a
     * reload.
     */
    public void onEventMainThread(Intent intent) {
        // 接收跟帖完成action
        boolean isDiscuss = false;
        try {
            isDiscuss = intent.getBooleanExtra("isDiscuss", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isDiscuss) {
            int replyCount = Integer.parseInt(detailBean.replycount) + 1;
            detailBean.replycount = String.valueOf(replyCount);
            replyRadio.setText(getResources().getString(R.string.reply)
                    + replyCount);
            replyTab.setText(getResources().getString(R.string.reply)
                    + replyCount);
            if (replyMode) {
                String content = intent.getStringExtra("content");
                ArrayList ats = (ArrayList) intent
                        .getSerializableExtra("ats");
                ArrayList topics = (ArrayList) intent
                        .getSerializableExtra("topics");
                ArrayList picurls = (ArrayList) intent
                        .getSerializableExtra("picurls");
                WeiboListBean bean = new WeiboListBean(
                        ApiConstants.CURRENT_USER.uid,
                        ApiConstants.CURRENT_USER.profileimageurl, content,
                        ApiConstants.CURRENT_USER.screenname, ats, topics,
                        picurls);
                replyList.add(0, bean);
                listAdapter.cleanList();
                listAdapter.addList(replyList);
                // With more than one reply, the old blank filler is removed and a new one sized
                // for the current rows is added.
                if (Integer.parseInt(detailBean.replycount) == 0
                        || replyList.size() <= 1) {
                } else {
                    if (replyBlankAdded) {
                        listView.removeFooterView(blankFooter);
                    }
                    addBlankFooter();
                }

                // When this is the first reply, the sofa footer is swapped for a blank filler and
                // the end of the list is marked.
                if (Integer.parseInt(detailBean.replycount) == 0
                        || replyList.size() <= 1) {
                    if (replyFooterAdded) {
                        replyFooterAdded = false;
                        listView.removeFooterView(replyFooter);
                        addBlankFooter();
                        if (!endReached) {
                            endReached = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * A WeiboListBean event counts as a new repost of this post: the forward count rises on both
     * tab strips, and in repost mode the bean goes to the top of repostList and the adapter is
     * rebuilt; for the first repost the sofa and blank footers give way to a fresh blank filler.
     */
    public void onEventMainThread(WeiboListBean repostBean) {
        int repostCount = Integer.parseInt(detailBean.forwardcount) + 1;
        detailBean.forwardcount = String.valueOf(repostCount);
        repostRadio.setText(getResources().getString(R.string.repost)
                + repostCount);
        repostTab.setText(getResources().getString(R.string.repost)
                + repostCount);
        if (!replyMode) {
            if (listAdapter != null) {
                repostList.add(0, repostBean);
                listAdapter.cleanList();
                listAdapter.addList(repostList);
                if (Integer.parseInt(detailBean.forwardcount) == 0
                        || repostList.size() <= 1) {
                    if (repostFooterAdded) {
                        repostFooterAdded = false;
                        listView.removeFooterView(repostFooter);
                        listView.removeFooterView(blankFooter);
                        addBlankFooter();
                        if (!endReached) {
                            endReached = true;
                        }

                    }
                }
            }
        }
    }

    /**
     * Returns false for taps on empty grid space, leaving them unhandled here.
     */
    @Override
    public boolean onTouchInvalidPosition(int position) {
        return false;
    }

    /**
     * render the blog content by different blog type
     */
    private void renderBlog() throws Exception {
        // Draws the header, then picks the layout from detailBean.type: "1" image, "2" book, "3"
        // with forwardinfo a forwarded image or book post by forwardinfo.type (other subtypes
        // drawn as image), "3" without forwardinfo the deleted notice, and any other type an image
        // post. Own posts use toBlogItem on white; forwarded ones use forwardinfo on light grey. A
        // null detailBean draws nothing.
        if (detailBean != null) {
            bindBlogHeader();
            if ("1".equals(detailBean.type)) {
                blogType = BlogType.ImageBlog;
            } else if ("2".equals(detailBean.type)) {
                blogType = BlogType.ComicBookBlog;
            } else if (REPOST_TYPE_STRING.equals(detailBean.type)
                    && detailBean.forwardinfo != null) {
                // 转发类型 1: 图片类微博, 2:漫画书类微博, 3: 转发微博
                if ("1".equals(detailBean.forwardinfo.type)) {
                    blogType = BlogType.ForwardImageBlog; // 1:图片类微博
                } else if ("2".equals(detailBean.forwardinfo.type)) {
                    blogType = BlogType.ForwardComicBookBlog; // 2:漫画书类微博
                } else {
                    blogType = BlogType.ForwardImageBlog;
                }
            } else if (REPOST_TYPE_STRING.equals(detailBean.type)
                    && detailBean.forwardinfo == null) { // 3: 转发微博
                // the forwarded blog has been deleted
                blogType = BlogType.DeletedBlog;
            } else {
                blogType = BlogType.ImageBlog; // 1:图片类微博
            }
            BlogItemBean bean = new BlogItemBean();
            switch (blogType) {
                case ImageBlog:
                    bean = toBlogItem();
                    bindRepostBlog(bean);
                    repostLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    break;
                case ForwardImageBlog:
                    bean = detailBean.forwardinfo;
                    bindRepostBlog(bean);
                    repostLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    break;
                case ComicBookBlog:
                    bean = toBlogItem();
                    bindBookBlog(bean);
                    repostLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    break;
                case ForwardComicBookBlog:
                    bean = detailBean.forwardinfo;
                    bindBookBlog(bean);
                    repostLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    break;
                case DeletedBlog:
                    showDeletedBlog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * bind blog header part
     */
    private void bindBlogHeader() {
        // Fills the title, author row, text, time, badge, follow button, praise count and tab
        // labels from detailBean. The more-functions button shows only when logged in, and the
        // follow button is hidden on the viewer's own post.
        titleView.setText(getResources().getString(R.string.weibo));
        rightButton
                .setVisibility(TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) ? View.GONE
                        : View.VISIBLE);
        userNameView.setText(detailBean.screenname); // 昵称
        hasLink = detailBean.havelink != null ? "1".equals(detailBean.havelink)
                : false;
        if (!TextUtils.isEmpty(detailBean.content)) {
            contentView.setText(detailBean.content);
            contentView.setClickable(true);
            // With links on, URLs found by findUrls are passed along with the mentions, topics and
            // book titles to be turned into spans.
            if (hasLink) {
                contentView.setText(buildFullSpannable(detailBean.content,
                        detailBean.ats, detailBean.topics, detailBean.extendinfo,
                        findUrls(detailBean.content)));
            } else {
                contentView.setText(buildFullSpannable(detailBean.content,
                        detailBean.ats, detailBean.topics, detailBean.extendinfo, null));
            }
            // LinkMovementMethod lets taps on the spans reach their click handlers.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            contentView.setVisibility(View.GONE);
        }
        timeView.setText(CommonUtils
                .formatTime(detailBean.createtime));
        imageLoader.displayImage(detailBean.profileimageurl,
                headImage, avatarOptions, null);

        setBadgeBackground(detailBean.usertype,
                verifiedIcon);

        if (!TextUtils.isEmpty(detailBean.userid)
                && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)
                && detailBean.userid.equals(ApiConstants.CURRENT_USER.uid)) {
            followButton.setVisibility(View.GONE);
        } else {
            if ("1".equals(detailBean.isfollow)) {
                isFollowing = true;
                followButton
                        .setBackgroundResource(R.drawable.person_remove_concern);
            } else {
                isFollowing = false;
                followButton.setBackgroundResource(R.drawable.person_add_concern);
            }
        }
        // A count above zero is shown beside the avatars, zero hides the avatar row, and a
        // non-numeric count leaves the row as it is.
        try {
            int praisecount = Integer.parseInt(detailBean.praisecount);
            if (praisecount > 0) {
                // 将点赞列表个数赋予赞背景
                praiseCount.setText(detailBean.praisecount);
            } else {
                headLayout.setVisibility(View.GONE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        int praiseState;
        if ("0".equals(detailBean.ispraised)) { // 未赞
            praiseState = R.drawable.weibo_heart_normal;
        } else {
            praiseState = R.drawable.weibo_heart_pressed;
        }
        CommonUtils.setTextDrawable(this, praiseButton, praiseState);

        // Labels join the label text and the raw count string, e.g. the reply label followed by
        // "12".
        replyRadio.setText(getResources().getString(R.string.reply) + detailBean.replycount);
        replyTab.setText(getResources().getString(R.string.reply) + detailBean.replycount);
        repostRadio.setText(getResources().getString(R.string.repost) + detailBean.forwardcount);
        repostTab.setText(getResources().getString(R.string.repost) + detailBean.forwardcount);
    }

    private void bindRepostBlog(BlogItemBean bean) {
        if (bean != null) {
            if (detailBean.forwardinfo != null) {
                // 显示转发
                StringBuilder _builder = new StringBuilder();
                // E.g. screenname "Ann" and content "hi" give "@Ann:hi"; the name length 3 and the
                // user id are passed with the text to the span builder.
                _builder.append("@").append(bean.screenname).append(":")
                        .append(bean.content);
                repostContent.setClickable(true);
                if (hasLink) {
                    repostContent.setText(buildSpannableWithOffset(
                            _builder.toString(), bean.ats, bean.topics,
                            bean.bookmarks, findUrls(_builder.toString()),
                            bean.screenname.length(), bean.userid));
                } else {
                    repostContent.setText(buildSpannableWithOffset(_builder.toString(),
                            bean.ats, bean.topics, bean.bookmarks, null,
                            bean.screenname.length(), bean.userid));
                }

                repostContent.setMovementMethod(LinkMovementMethod.getInstance());
                repostContent.setVisibility(View.VISIBLE);
                repostNum.setText(TextUtils.isEmpty(bean.forwardcount) ? "0"
                        : bean.forwardcount);
                repostHeart.setText(TextUtils.isEmpty(bean.praisecount) ? "0"
                        : bean.praisecount);
                repostDiscuss.setText(TextUtils.isEmpty(bean.replycount) ? "0"
                        : bean.replycount);
                repostInfoLayout.setVisibility(View.VISIBLE);
            } else {
                repostContent.setVisibility(View.GONE);
                repostInfoLayout.setVisibility(View.GONE);
            }
            if (bean.picurls != null && bean.picurls.size() > 0) {
                int pSize = bean.picurls.size();
                // Sizes the grid: a cell is a third of the width less 40dp, rows are (count - 1) /
                // 3 + 1, and 10dp per row is added. At 1080 px wide and 3x density with 4
                // pictures: cell 320 px, 2 rows, 640 + 60 = 700 px.
                int width = (screenWidth - DensityUtils.dip2px(activity, 40)) / 3;
                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) picGrid.getLayoutParams();
                int height = width * (((pSize - 1) / 3) + 1);
                imageParams.height = DensityUtils.dip2px(activity,((pSize - 1) / 3 + 1) * 10) + height;
                picGrid.setLayoutParams(imageParams);
                // The adapter gets the full picture list of the post whose pictures are shown (the
                // forwarded one for a repost) as well as the bean's list through addList.
                ArrayList<WeiboPicUrlBean> _si = "3".equals(detailBean.type) ? detailBean.forwardinfo.picurls
                        : detailBean.picurls;
                NinePicAdapter ninePicAdapter =new NinePicAdapter(this, imageLoader, picOptions, _si);
                picGrid.setAdapter(ninePicAdapter);
                ninePicAdapter.addList(bean.picurls);
                picGrid.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Same text, count and grid steps as bindRepostBlog, followed by the book card filled from
     * bean.bookinfo.
     */
    private void bindBookBlog(BlogItemBean bean) {
        if (bean != null) {
            if (detailBean.forwardinfo != null) {
                // 显示转发
                StringBuilder _builder = new StringBuilder();
                _builder.append("@").append(bean.screenname).append(":")
                        .append(bean.content);
                repostContent.setClickable(true);
                if (hasLink) {
                    repostContent.setText(buildSpannableWithOffset(
                            _builder.toString(), bean.ats, bean.topics,
                            bean.bookmarks, findUrls(_builder.toString()),
                            bean.screenname.length(), bean.userid));
                } else {
                    repostContent.setText(buildSpannableWithOffset(_builder.toString(),
                            bean.ats, bean.topics, bean.bookmarks, null,
                            bean.screenname.length(), bean.userid));
                }
                repostContent.setMovementMethod(LinkMovementMethod.getInstance());
                repostContent.setVisibility(View.VISIBLE);
                repostNum.setText(TextUtils.isEmpty(bean.forwardcount) ? "0"
                        : bean.forwardcount);
                repostHeart.setText(TextUtils.isEmpty(bean.praisecount) ? "0"
                        : bean.praisecount);
                repostDiscuss.setText(TextUtils.isEmpty(bean.replycount) ? "0"
                        : bean.replycount);
                repostInfoLayout.setVisibility(View.VISIBLE);
            } else {
                repostContent.setVisibility(View.GONE);
                repostInfoLayout.setVisibility(View.GONE);
            }
            if (bean.picurls != null && bean.picurls.size() > 0) {
                int pSize = bean.picurls.size();
                int width = (screenWidth - DensityUtils.dip2px(activity, 40)) / 3;
                LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) picGrid.getLayoutParams();
                int height = width * (((pSize - 1) / 3) + 1);
                imageParams.height = DensityUtils.dip2px(activity, ((pSize - 1) / 3 + 1) * 10) + height;
                picGrid.setLayoutParams(imageParams);
                ArrayList<WeiboPicUrlBean> _si = "3".equals(detailBean.type) ? detailBean.forwardinfo.picurls
                        : detailBean.picurls;
                NinePicAdapter ninePicAdapter =new NinePicAdapter(this, imageLoader, picOptions, _si);
                picGrid.setAdapter(ninePicAdapter);
                ninePicAdapter.addList(bean.picurls);
                picGrid.setVisibility(View.VISIBLE);
            }
            // The check and the fields both use bean.bookinfo, which for a repost is the
            // forwarded blog's book info.
            if (bean.bookinfo != null) {
                bookName.setText(bean.bookinfo.bookname);
                bookAuthor.setText(bean.bookinfo.author);
                if (!TextUtils.isEmpty(bean.score)) {
                    // The score is halved for the star bar: "8.6" gives 4.3 stars.
                    bookRating.setRating(Float.parseFloat(bean.score) / 2);
                }
                imageLoader.displayImage(bean.bookinfo.coverurl, comicPic,
                        picOptions, null);
                if (!TextUtils.isEmpty(bean.bookinfo.superscript)) {
                    updateText.setVisibility(View.VISIBLE);
                    updateText.setText(bean.bookinfo.superscript);
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space in the card.
                    updateText.setVisibility(View.INVISIBLE);
                }
                comicLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the forwarded block and shows the deleted-post notice.
     */
    private void showDeletedBlog() {
        repostLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * refresh praise avatar list when user clicked likes
     *
     * @param isAdd
     *            do add user avatar image or remove it
     */
    private void updatePraiseList(boolean isAdd, String profileimageurl,
                                  String screenname, String userid) {
        // Adds the user to the front of likeList, or removes the last entry whose avatar url
        // equals profileimageurl, then redraws the row. E.g. with matches at indexes 1 and 4,
        // entry 4 is removed.
        LikeBean bean = new LikeBean();
        bean.profileimageurl = profileimageurl;
        bean.screenname = screenname;
        bean.userid = userid;
        if (isAdd) {
            likeList.add(0, bean);
        } else {
            int pos = -1;
            for (int i = 0; i < likeList.size(); i++) {
                if (likeList.get(i).profileimageurl.equals(profileimageurl)) {
                    pos = i;
                }
            }
            if (pos != -1) {
                likeList.remove(pos);
            }
        }
        renderPraiseAvatars(likeList);
    }

    /**
     * loop all like users avatar and add them to icon layout
     */
    private void renderPraiseAvatars(List<LikeBean> likeList) {
        // Rebuilds the avatar row from scratch and sets the count text. Width left starts at
        // screen width minus 24dp and drops 45dp per avatar; the loop stops once less than 50dp is
        // left after adding one. At 1080 px and 3x density: 1008 px, 135 px each, so the seventh
        // avatar leaves 63 px and is the last shown.
        if (praiseIconLayout != null) {
            praiseIconLayout.removeAllViews();
            if (detailBean != null) {
                praiseCount.setText(detailBean.praisecount);
            }
            int remainWidth = screenWidth - DensityUtils.dip2px(this, 24);
            for (int i = 0; i < likeList.size(); i++) {
                // Held as a final local so the click listener opens the profile of this row's
                // user.
                final LikeBean like = likeList.get(i);
                remainWidth -= DensityUtils.dip2px(this, 45);
                View praiseView = View.inflate(this,
                        R.layout.item_praise_avatar, null);

                // 点赞列表头像点击跳转
                CircleImageView iconImage = (CircleImageView) praiseView
                        .findViewById(R.id.item_icon);
                iconImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                NewWeiboDetailActivity_old.this,
                                TalentDetailActivity.class);
                        intent.putExtra("userid", like.userid);
                        startActivity(intent);
                    }
                });

                imageLoader.displayImage(likeList.get(i).profileimageurl,
                        iconImage, praiseOptions, null);
                // 显示V
                setBadgeBackground(likeList.get(i).usertype,
                        (ImageView) praiseView.findViewById(R.id.iv_flag_v));
                praiseIconLayout.addView(praiseView);
                if (remainWidth < DensityUtils.dip2px(this, 50)) {
                    break;
                }
            }
        }
    }

    /**
     * Opens the repost editor with request code 22. For a repost it quotes the forwarded post
     * (author, text, first small picture or else avatar) and passes this post's text, mentions and
     * author; otherwise it quotes this post and passes toBlogItem(). A repost without forwardinfo
     * opens the editor with no extras.
     */
    private void requestPostReply() {
        Intent contentIntent = new Intent(this, RePostDiscussActivity.class);
        try {
            // 转发类型 1: 图片类微博, 2:漫画书类微博, 3: 转发微博
            if (REPOST_TYPE_STRING.equals(detailBean.type)) {
                if (detailBean.forwardinfo != null) {
                    contentIntent.putExtra("author", detailBean.forwardinfo.screenname);
                    contentIntent.putExtra("repost_content", detailBean.forwardinfo.content);
                    contentIntent.putExtra(
                            "coverurl",
                            detailBean.forwardinfo.picurls != null
                                    && detailBean.forwardinfo.picurls.size() > 0 ? detailBean.forwardinfo.picurls
                                    .get(0).smallpictureurl
                                    : detailBean.forwardinfo.profileimageurl);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ats", detailBean.ats);
                    contentIntent.putExtra("mBundle", bundle);
                    contentIntent.putExtra("repostContent", detailBean.content);
                    contentIntent.putExtra("atid", detailBean.userid);
                    contentIntent.putExtra("atscreenname", detailBean.screenname);
                    contentIntent.putExtra("repostBean", detailBean.forwardinfo);
                }
            } else {
                contentIntent.putExtra("author", detailBean.screenname);
                contentIntent.putExtra("repost_content", detailBean.content);
                contentIntent.putExtra("coverurl", detailBean.picurls != null
                        && detailBean.picurls.size() > 0 ? detailBean.picurls
                        .get(0).smallpictureurl : detailBean.profileimageurl);
                contentIntent.putExtra("repostBean", toBlogItem());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivityForResult(contentIntent, 22);
    }

    /**
     * Opens the author's profile with avatar, name, level, id and the current follow state; a null
     * detailBean opens nothing.
     */
    private void openAuthorProfile() {
        if (detailBean != null) {
            Intent intent = new Intent(this, TalentDetailActivity.class);
            intent.putExtra("headurl", detailBean.profileimageurl);
            intent.putExtra("username", detailBean.screenname);
            intent.putExtra("level", detailBean.userlevel);
            intent.putExtra("userid", detailBean.userid);
            intent.putExtra("isfollow", isFollowing);
            startActivity(intent);
        }
    }

    /**
     * Asks for login first; when logged in and the post's author id is known, opens the reply
     * editor for this post with type 0 and request code 21.
     */
    private void openReply(){
        String activityName = getTopActivityName(this);
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.containsText(activityName, ".LoginDialogActivity")) {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(this, getString(R.string.login_reply),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (detailBean != null
                    && !TextUtils.isEmpty(detailBean.userid)) {
                Intent intent = new Intent(this, BlogReplyActivity.class);
                intent.putExtra("blogid", blogId);
                intent.putExtra("type", "0");
                intent.putExtra("bloguserid", detailBean.userid);
                startActivityForResult(intent, 21);
            }
        }
    }

    /**
     * For a repost ("3") opens the forwarded post's book, otherwise this post's book.
     */
    private void openBook() {
        Intent intent = new Intent(activity, BookDetailActivity.class);
        intent.putExtra("bigBookId", "3".equals(detailBean.type) ? detailBean.forwardinfo.bookinfo.id
                : detailBean.bookinfo.id);
        startActivity(intent);
    }

    /**
     * Opens another instance of this screen for the forwarded post's id.
     */
    private void openForwardBlog() {
        Intent intent = new Intent(activity, NewWeiboDetailActivity_old.class);
        if ("3".endsWith(detailBean.type)) {
            intent.putExtra("id", detailBean.forwardinfo.id);
            startActivity(intent);
        }
    }

    /**
     * Copies this post's fields into a BlogItemBean so own posts go through the same binders as
     * forwarded ones. Pictures, book, mentions and topics are copied only when non-null, keeping
     * the new bean's defaults otherwise; the copied lists are the same objects, not copies.
     */
    public BlogItemBean toBlogItem() {
        BlogItemBean bean = new BlogItemBean();
        bean.typetagid = detailBean.typetagid;
        bean.id = detailBean.id;
        bean.userlevel = detailBean.userlevel;
        bean.forwardsourceid = detailBean.forwardsourceid;
        if (detailBean.picurls != null) {
            bean.picurls = detailBean.picurls;
        }
        bean.forwardcount = detailBean.forwardcount;
        bean.score = detailBean.score;
        if (detailBean.bookinfo != null) {
            bean.bookinfo = detailBean.bookinfo;
        }
        if (detailBean.ats != null)
            bean.ats = detailBean.ats;
        bean.goodtype = detailBean.goodtype;
        bean.createtime = detailBean.createtime;
        bean.replycount = detailBean.replycount;
        bean.praisecount = detailBean.praisecount;
        bean.userid = detailBean.userid;
        bean.type = detailBean.type;
        bean.content = detailBean.content;
        if (detailBean.topics != null)
            bean.topics = detailBean.topics;
        return bean;
    }

    /**
     * Keys other than back go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so it behaves exactly like
        // the title bar's back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (returnToHome) {
                Intent intent = new Intent(NewWeiboDetailActivity_old.this,
                        TabSelectActivity.class);
                intent.putExtra("flag", "hot");
                ActivityStack.getInstance().finishAllActivities();
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
