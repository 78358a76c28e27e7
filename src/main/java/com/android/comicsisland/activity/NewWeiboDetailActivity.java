/*
 * Shows one blog post and its replies. parseIntent picks the post id, then onCreate sends the
 * detail request, the first reply page, the role-function request and the role-list request.
 * handleResponse routes each base-class response by its request code to parseDetail, parseReplies,
 * handlePraiseResult, handleDeleteReply or parseRoleFunctions, and bindDetail fills the header
 * view from the parsed post, choosing a card layout for own posts, book or novel posts and
 * reposts. The paging state (page, loadingReplies, loadingFinished, lastVisiblePosition) is shared
 * by loadReplies, the scroll listener, parseReplies and onRequestFailed. Clicks, returning screens
 * and EventBus BlogEvents change detail in place, and the back paths post praise and follow
 * changes before finishing; several handlers read detail, so they depend on the detail response
 * having arrived.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.adapter.WeiboPicAdapter;
import com.android.comicsisland.adapter.WeiboDetailAdapter;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.RoleListBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.dialog.DiscussActionDialog;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.preferences.PrefsUtils;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.w.ResponseCallback;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新的微博详情页
 */
public class NewWeiboDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton,rightButton,praiseButton;
    private TextView bottomCount,deleteText;
    private RecyclerView picRecycler,replyRecycler;
    private RelativeLayout bottomLayout;

    private View headView,footerView;
    private RelativeLayout weiboLayout;
    private RelativeLayout bookFromLayout;
    private TextView weiboContent;
    private  TextView comeFromView;

    private CircleImageView iconView;
    private ImageView vipView;
    private TextView nameView;
    private ImageView bigVView;
    private TextView levelView, timeView;
    private TextView contentView,favourView,concernView,discussView,repostView;
    private RelativeLayout deleteLayout;

    private DisplayImageOptions imageOptions,picOptions;
    private WeiboDetailAdapter replyAdapter;
    private WeiboPicAdapter picAdapter;
    /**
     * Id of the post on screen, set once by parseIntent. It is sent in the detail, reply-list and
     * post-praise requests and compared with incoming BlogEvent ids, so events for other posts are
     * ignored.
     */
    private String blogId;
    /**
     * Parsed post. It stays null until the first successful detail response, and parseDetail sets
     * it back to null when the server returns a post with an empty id. Click handlers check it for
     * null first, while updatePraiseView, reportClickStat and onEventMainThread read it directly.
     */
    public WeiboDetailBean detail;

    /**
     * Reply page number, starting at 1. The scroll listener raises it before a request,
     * onRequestFailed lowers it again for request code 20, and refreshReplies resets it to 1.
     */
    private int page = 1;
    /**
     * Both start false and parseRoleFunctions only ever sets them to true, so a later role
     * response can add rights but not remove them. canManage is handed to the reply action dialog,
     * and canDeleteWeibo to the more-functions screen.
     */
    private boolean canManage = false, canDeleteWeibo = false;

    /**
     * Adapter position of the reply last tapped. handleDeleteReply reads it when the manage
     * response arrives, so it must still point at the same row by then.
     */
    private int clickedPosition = 0;

    /**
     * Set once a reply page comes back empty or with fewer than 20 items, which stops further
     * paging until refreshReplies clears it.
     */
    private boolean loadingFinished = false;
    /**
     * True while a reply page request is outstanding. It is cleared by handleResponse case 20 or
     * by onRequestFailed, so the scroll listener never sends a second page request while one is
     * pending.
     */
    private boolean loadingReplies = false;
    /**
     * Refreshed on every onScrolled call and compared with the last adapter index when scrolling
     * state changes.
     */
    private int lastVisiblePosition = 0;

    /**
     * True when the screen was opened with a non-empty blogid_push extra. The back button and back
     * key then clear the activity stack and open the tab screen before finishing.
     */
    private boolean fromPush = false;

    private boolean hasLoaded = false;

    /**
     * praiseChanged is set when a post-praise response succeeds, and followChanged when the follow
     * view is tapped. finishWithResult posts an EventBus event only for the flags that are set.
     */
    private boolean praiseChanged = false,followChanged=false;

    /**
     * Latest state reported to onScrollStateChanged. onScrolled changes the bottom bar only when
     * this differs from the touch-scroll constant.
     */
    private int scrollState;

    /**
     * A non-empty blogid_push extra wins and also marks the screen as opened from a push.
     * Otherwise the id comes from the id extra, which can be null if the caller did not supply it.
     */
    private void parseIntent() {
        String blogidPush = getIntent().getStringExtra("blogid_push");
        if (!TextUtils.isEmpty(blogidPush)) {
            //设置按back键返回首页
            fromPush = true;
            //设置blogid
            blogId = blogidPush;
        } else blogId = getIntent().getStringExtra("id");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_weibo_detail);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives BlogEvents
        // for the whole lifetime of the activity.
        EventBus.getDefault().register(this);
        // Picture options, shared by the reply adapter and the header's picture adapter.
        picOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.IN_SAMPLE_INT, Bitmap.Config.RGB_565);

        // Avatar options: the same placeholder is used while loading and on failure, images are
        // cached in memory and on disc, and RGB_565 uses two bytes per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The order matters: parseIntent must run before the loads because each request body
        // carries blogId, and initViews must run before them because the response handlers write
        // into the views.
        parseIntent();
        initViews();
        loadDetail();
        // Four requests go out back to back and nothing here orders their responses. The role data
        // from the last two is only read later, when the more button is tapped or a reply dialog
        // opens.
        loadReplies();
        loadRoleFunctions();
        requestRoles();
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(this);
        rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(this);
        // Made visible at start; parseDetail hides it again if the server reports the post as
        // removed.
        rightButton.setVisibility(View.VISIBLE);
        bottomLayout=findViewById(R.id.bottom_layout);
        bottomLayout.setOnClickListener(this);
        praiseButton=findViewById(R.id.bottom_praise);
        praiseButton.setOnClickListener(this);
        bottomCount=findViewById(R.id.bottom_count);

        deleteText = findViewById(R.id.blog_delete);
        replyRecycler = findViewById(R.id.recyclerView);

        // The adapter receives both option sets and this activity, and it is set up before the
        // header and footer views are passed to it.
        replyAdapter = new WeiboDetailAdapter(R.layout.recycle_weiboreply_item, imageOptions, picOptions,this);
        replyRecycler.setAdapter(replyAdapter);
        replyRecycler.setLayoutManager(new LinearLayoutManager(this));
        replyRecycler.addOnScrollListener(scrollListener);

        // The header holds the post itself, so initHeadView must find its child views before the
        // header is handed to the adapter.
        headView = View.inflate(this, R.layout.weibo_detail_head, null);
        initHeadView();
        footerView = View.inflate(this, R.layout.list_footer_view_weibodetail, null);
        replyAdapter.g(headView);
        replyAdapter.h(footerView);
        replyAdapter.g().setVisibility(View.GONE);
        // The anonymous listener forwards the tapped position to showReplyDialog, which also
        // records it for a later delete.
        replyAdapter.a(new com.quadelia.hfrecyleviewlib.c_2.e() {
            @Override public void OnItemClick(View view, int position) {
                showReplyDialog(position);
            }
        });

    }

    /**
     * Records the position for handleDeleteReply, looks up the reply bean behind that adapter
     * position, and opens the action dialog with the post, that reply and the manage right. A
     * reply bean with isSofa set gets no dialog.
     */
    public void showReplyDialog(int position) {
        clickedPosition = position;
        final WeiboListBean replyData = replyAdapter.c(replyAdapter.d(position));
        if (!replyData.isSofa) {
            DiscussActionDialog actionDialog = new DiscussActionDialog(this);
            actionDialog.setData(detail, replyData,canManage);
            actionDialog.show();
        }
    }

    private void initHeadView() {
        picRecycler = headView.findViewById(R.id.multipic_recyclerview);
        // A vertical LinearLayoutManager gives each picture of the post its own row in the header.
        picRecycler.setLayoutManager(new LinearLayoutManager(this));
        picAdapter=new WeiboPicAdapter(R.layout.weibo_detail_pic_item);
        picAdapter.setOptions(picOptions);
        picRecycler.setAdapter(picAdapter);
        iconView = headView.findViewById(R.id.item_icon); //头像
        vipView = headView.findViewById(R.id.item_v); //v等级
        nameView = headView.findViewById(R.id.item_name); //用户名
        bigVView = headView.findViewById(R.id.image_bigV);
        levelView =headView.findViewById(R.id.text_level); //等级
        timeView =headView.findViewById(R.id.item_time);
        contentView = headView.findViewById(R.id.item_content);
        weiboLayout=headView.findViewById(R.id.weibo_layout);
        weiboContent=headView.findViewById(R.id.weibo_content);
        bookFromLayout =headView.findViewById(R.id.layout_bookfrom);
        comeFromView =headView.findViewById(R.id.text_come_from);

        deleteLayout = headView.findViewById(R.id.delete_layout);
        favourView = headView.findViewById(R.id.favour_count);
        discussView = headView.findViewById(R.id.discuss_count);
        repostView = headView.findViewById(R.id.repost_count);
        // Only the count views and the follow view get this activity as their click listener here.
        // The avatar and book-source listeners are set later in bindDetail, because they need
        // values from the loaded post.
        favourView.setOnClickListener(this);
        discussView.setOnClickListener(this);
        repostView.setOnClickListener(this);
        concernView = headView.findViewById(R.id.image_concern);
        concernView.setOnClickListener(this);

    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; the bus holds a reference to each registered
        // subscriber until it is unregistered.
        EventBus.getDefault().unregister(this);
    }

    private void loadRoleFunctions(){
        // Runs only for a logged-in user with network. The response comes back as method 30 and
        // goes to parseRoleFunctions.
        if(!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && CommonUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
            // Cleared so that only the userid added next is sent as an extra parameter with this
            // request.
            extraParams.clear();
            extraParams.put("userid",ApiConstants.CURRENT_USER.uid);
            sendRequest(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true,30);
        }
    }

    /**
     * Roles of the current user, filled by parseRoleList. The more-button handler matches each
     * role's topicid against the post's topics. The list stays empty for a guest or when no roles
     * are returned.
     */
    private List<RoleListBean> roleList = new ArrayList<>();

    /**
     * Uses a callback instead of handleResponse, so its result never passes through the
     * request-code switch. Failures are ignored and leave roleList as it was.
     */
    public void requestRoles() {
        if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            RequestApi.requestRoleInfo(this, new ResponseCallback() {
                @Override public void onResponseFail(Throwable e, String msg) {
                }

                @Override public void onResponseSuc(String msg) {
                    parseRoleList(msg);
                }
            });
        }
    }

    /**
     * 解析权限数据
     */
    private void parseRoleList(String result) {
        try {
            // The roles sit at info.rolelist. A JSON string of two characters or fewer, such as an
            // empty array, is treated as having no roles.
            if (result != null && CommonUtils.getJsonValue(result, "code").equals("200")) {
                String info = CommonUtils.getJsonValue(result, "info");
                String roleListJson = CommonUtils.getJsonValue(info, "rolelist");
                if (!TextUtils.isEmpty(roleListJson) && roleListJson.length() > 2) {
                    List<RoleListBean> infoList = JsonUtils2.parseList(roleListJson,new TypeToken<ArrayList<RoleListBean>>() {}.getType());
                    if (infoList != null && !infoList.isEmpty()) {
                        // The list is replaced only when parsing yields at least one entry, so an
                        // empty answer keeps the roles from an earlier response.
                        roleList.clear();roleList.addAll(infoList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交对评论的反馈
     */
    public void reportDiscuss(String discussId, String type) {
        // Sends the feedback type and the reply id as a JSON body. Without network it returns
        // silently, unlike deleteReply, which shows a toast.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject jbObj = new JSONObject();
            try {
                jbObj.put("feedtype", type);
                jbObj.put("feedbackdiscussid", discussId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.ADD_FEEDBACK_PATH, jbObj, false, 101);
        }
    }

    /**
     * 对指定 id 执行管理操作，结果在 handleDeleteReply 中处理
     **/
    public void deleteReply(String mid) {
        // Requires network, otherwise a toast is shown. The body carries id type 2, operate type 1
        // and operate value 1, the reply id, the current uid (empty when logged out) and the
        // stored login token. Request code 28 routes the answer back through handleResponse.
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject jbObj = new JSONObject();
            try {
                jbObj.put("id", mid);
                jbObj.put("idtype", "2");
                jbObj.put("operatetype", "1");
                jbObj.put("userid", (ApiConstants.CURRENT_USER.uid==null?"":ApiConstants.CURRENT_USER.uid));
                jbObj.put("logintoken", getStringPref("logintoken", ""));
                jbObj.put("operatevalue", "1");
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_MANAGE_PATH, jbObj.toString(), false, 28);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 点赞或取消点赞
     **/
    public void praiseBlog(String praisetagid, String isdelete, String blogUserId) {
        // Praise request for an item other than the post: praisetype is 1 here, while togglePraise
        // sends 0 for the post itself. Guests are sent to the login screen with request code 20,
        // and returning from it reloads the page.
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 20);
            Toast.makeText(this,getString(R.string.login_like), Toast.LENGTH_SHORT).show();
        }else if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject jbObj = new JSONObject();
            try {
                jbObj.put("userid",(ApiConstants.CURRENT_USER.uid == null?"" : ApiConstants.CURRENT_USER.uid));
                jbObj.put("praisetagid",praisetagid);
                jbObj.put("praisetype","1");
                jbObj.put("isdelete", isdelete);
                jbObj.put("bloguserid", blogUserId);
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, jbObj.toString(), false, 19);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();

    }

    private void loadDetail() {
        // The answer arrives as method 12 and goes to parseDetail. Without network only a toast is
        // shown and detail keeps its previous value.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject jbObj = new JSONObject();
            extraParams.clear();
            try {
                jbObj.put("blogid", blogId);
                jbObj.put("userid", (ApiConstants.CURRENT_USER.uid == null?"":ApiConstants.CURRENT_USER.uid));
                requestWithAuthCheck(ApiConstants.API_BASE_URL + ApiConstants.BLOG_INFO_PATH, jbObj.toString(), true, 12);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Requests page number page with a fixed page size of 20. parseReplies uses the same 20 to
     * decide that paging has ended. userid is added only when a user is logged in.
     */
    private void loadReplies() {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject jbObj = new JSONObject();
            extraParams.clear();
            try {
                jbObj.put("blogid", blogId);
                jbObj.put("type", "0");
                jbObj.put("pageno", page);
                jbObj.put("pagesize", "20");
                if (ApiConstants.CURRENT_USER.uid != null) jbObj.put("userid", ApiConstants.CURRENT_USER.uid);
                // Set just before sending, so a scroll that stops at the list end while this page
                // is in flight does not request it again.
                loadingReplies = true;
                requestWithAuthCheck(ApiConstants.API_BASE_URL + ApiConstants.BLOG_REPLY_LIST_PATH, jbObj.toString(), false, 20);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();

    }

    /**
     * Dispatches each finished request by the code it was sent with: 12 is the detail, 18 the post
     * praise, 20 a reply page, 28 a reply manage action and 30 the role functions. Any other code,
     * such as the follow request's 130, reaches default and is left to the base class.
     */
    @Override
    protected void handleResponse(String result, int method) {
        super.handleResponse(result, method);

        switch (method) {
            case 12:
                parseDetail(result);
                break;
            case 18:
                handlePraiseResult(result);
                break;
            case 20:
                loadingReplies = false;
                parseReplies(result);
                break;
            case 28:
                handleDeleteReply(result);
                break;
            case 30:
                parseRoleFunctions(result);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        // Only the reply list needs undoing. The page raised before the request is stepped back,
        // so the next scroll to the end asks for the same page again. Example: a failed page 3
        // sets page back to 2, and the next scroll sends 3. A failed first load leaves page at 0,
        // and the next scroll sends 1.
        if (requestCode == 20) {
            loadingReplies = false;
            page--;
        }
    }

    private void parseDetail(String json) {
        if (json != null) {
            try {
                if (JsonUtils2.getString(json, "code").equals("200")) {
                    String info = JsonUtils2.getString(json, "info");
                    detail = JsonUtils2.parseObject(info, WeiboDetailBean.class);
                    // A 200 answer whose bean has an empty id is treated as a removed post. detail
                    // is set back to null, the removed notice shows, and the reply list, more
                    // button and bottom bar are hidden.
                    if (detail != null && TextUtils.isEmpty(detail.id)) {
                        detail=null;
                        deleteText.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.GONE);
                        replyRecycler.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    } else if (detail != null) {
                        deleteText.setVisibility(View.GONE);
                        rightButton.setVisibility(View.VISIBLE);
                        replyRecycler.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        // Book titles found in the post text are stored in extendinfo, so that
                        // bindDetail can hand them to buildFullSpannable together with the ats and
                        // topics.
                        if (!TextUtils.isEmpty(detail.content)) {
                            ArrayList<ExtendInfoBean> bookTitles = findBookTitles(detail.content);
                            detail.extendinfo = bookTitles;
                        }
                        // For a repost (type 3), the forwarded text is scanned the same way, and
                        // its titles go into forwardinfo.bookmarks.
                        if ("3".equals(detail.type) && detail.forwardinfo != null && !TextUtils.isEmpty(detail.forwardinfo.content)) {
                            ArrayList<ExtendInfoBean> s = findBookTitles(detail.forwardinfo.content);
                            detail.forwardinfo.bookmarks = s;
                        }
                        // Reached only with a non-null detail that has an id. Parse or bind
                        // exceptions fall to the catch below and are only logged.
                        bindDetail(detail);
                    }
                } else ToastUtil.showMessage(this, JsonUtils2.getString(json, "code_msg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindDetail(final WeiboDetailBean detail) {
        // The follow view is hidden on the user's own post. Otherwise it shows followed when
        // isfollow is 1 and follow in every other case, including for a guest.
        if (!TextUtils.isEmpty(this.detail.userid)&&!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)&&this.detail.userid.equals(ApiConstants.CURRENT_USER.uid)){
            concernView.setVisibility(View.GONE);
        }else{
            if ("1".equals(this.detail.isfollow)) {
                concernView.setText("followed");
                concernView.setBackgroundResource(R.drawable.weibo_detail_followed_bg);
            } else {
                concernView.setText("follow");
                concernView.setBackgroundResource(R.drawable.weibo_detail_follow_bg);
            }

        }
        nameView.setText(CommonUtils.formatName(detail.screenname));
        if (!CommonUtils.isEmpty(detail.createtime)) timeView.setText(CommonUtils.formatTime(detail.createtime));
        UserBadgeUtils.setUserTypeIcon(detail.usertype, bigVView);
        imageLoader.displayImage(detail.profileimageurl, iconView, imageOptions,null);
        // The avatar opens the author's profile. detail is captured as a final parameter, so the
        // listener keeps the bean from this bind.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(NewWeiboDetailActivity.this, TalentDetailActivity.class).putExtra("userid", detail.userid));
            }
        });
        UserBadgeUtils.setLevelStyle(detail.userlevel, levelView);
        levelView.setText("Lv" + detail.userlevel);
        if (detail.ismonthly) vipView.setVisibility(View.VISIBLE);
        else vipView.setVisibility(View.GONE);
        // When havelink is 1, buildFullSpannable also gets the URLs found by findUrls; otherwise
        // it gets null for them. LinkMovementMethod is what lets the clickable spans react to
        // taps. Empty content hides the text view.
        if (!TextUtils.isEmpty(detail.content)) {
            contentView.setText(detail.content);
            contentView.setClickable(true);
            if (detail.havelink != null && "1".equals(detail.havelink)) {
                contentView.setText(buildFullSpannable(detail.content, detail.ats, detail.topics, detail.extendinfo, findUrls(detail.content)));
            } else {
                contentView.setText(buildFullSpannable(detail.content, detail.ats, detail.topics, detail.extendinfo, null));
            }
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else contentView.setVisibility(View.GONE);

        // An empty or zero count shows the word Comment or Repost instead of a number.
        discussView.setText(!TextUtils.isEmpty(detail.replycount) && !"0".equals(detail.replycount) ? detail.replycount : "Comment");
        repostView.setText(!TextUtils.isEmpty(detail.forwardcount) && !"0".equals(detail.forwardcount) ? detail.forwardcount : "Repost");
        updatePraiseView();

        //             1-自发文  2-云端推荐  3-转发文 4-小说推荐
        int recommendType = 0;
        // Maps the post to a card case: 1 is an own post; 2 is type 2 with book info; 3 is type 4
        // with novel info; 4, 5 and 6 are reposts whose source has type 1 or 5, 2, and 4; 7 is a
        // repost whose source is gone. It stays 0 for type 2 without book info, type 4 without
        // novel info, an unknown type, or a repost of any other source type. Example: type 3 whose
        // forwardinfo has type 2 gives 5.
        if (detail.type.equals("1"))  recommendType = 1;
        else if (detail.type.equals("2")) {
            if (detail.bookinfo != null) recommendType = 2;
        } else if (detail.type.equals("4")) {
            if (detail.novelinfo != null) recommendType = 3;
        } else if (detail.type.equals("3")) {
            if (detail.forwardinfo != null) {
                if (detail.forwardinfo.type.equals("1") || detail.forwardinfo.type.equals("5"))  //被转发内容是自发文或类型5
                    recommendType = 4;
                else if (detail.forwardinfo.type.equals("2"))// 被转发内容是 云端推荐
                    recommendType = 5;
                else if (detail.forwardinfo.type.equals("4")) // 被转发内容是 小说推荐
                    recommendType = 6;
            } else if(detail.forwardinfo==null)
                recommendType=7;
        }

        // Cases 1 to 3 show the post's own pictures, book and novel in the card, so those fields
        // are copied into a fresh bean; content and screenname are not copied. Cases 4 to 6 use
        // the forwarded bean as it is. Cases 0 and 7 keep an empty bean that the code below does
        // not read.
        BlogItemBean blogItemBean=new BlogItemBean();
        if(recommendType==1||recommendType==2||recommendType==3){
            blogItemBean.typetagid=detail.typetagid;
            blogItemBean.id=detail.id;
            blogItemBean.userlevel=detail.userlevel;
            blogItemBean.forwardsourceid=detail.forwardsourceid;
            if(detail.picurls!=null) blogItemBean.picurls=detail.picurls;
            blogItemBean.forwardcount=detail.forwardcount;
            blogItemBean.score=detail.score;
            if(detail.bookinfo!=null) blogItemBean.bookinfo=detail.bookinfo;
            if(detail.ats!=null) blogItemBean.ats=detail.ats;
            blogItemBean.goodtype=detail.goodtype;
            blogItemBean.createtime=detail.createtime;
            blogItemBean.replycount=detail.replycount;
            blogItemBean.praisecount=detail.praisecount;
            blogItemBean.userid=detail.userid;
            if(detail.topics!=null) blogItemBean.topics=detail.topics;
            blogItemBean.novelinfo=detail.novelinfo;
        }else if(recommendType==4||recommendType==5||recommendType==6){
            blogItemBean=detail.forwardinfo;
        }

        // Cases 1 to 3 sit flush, with no margin or padding. The other cases get a top margin and
        // a bottom padding equal to one value computed from 15.0F.
        if(recommendType==1||recommendType==2||recommendType==3){
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) weiboLayout.getLayoutParams();
            params.setMargins(0,0,0,0);
            weiboLayout.setLayoutParams(params);
            weiboLayout.setPadding(0,0,0,0);
         }else {
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) weiboLayout.getLayoutParams();
            int height= com.quadelia.hfrecyleviewlib.a.a_2.a(15.0F);
            params.setMargins(0,height,0,0);
            weiboLayout.setLayoutParams(params);
            weiboLayout.setPadding(0,0,0,height);
        }

        // Case 0 hides the whole card body. Case 7 shows only the deleted-source layout, on the
        // repost background colour.
        if (recommendType==0) {
            deleteLayout.setVisibility(View.GONE);
            weiboContent.setVisibility(View.GONE);
            picRecycler.setVisibility(View.GONE);
            bookFromLayout.setVisibility(View.GONE);
        } else if(recommendType==7){
            deleteLayout.setVisibility(View.VISIBLE);
            weiboContent.setVisibility(View.GONE);
            picRecycler.setVisibility(View.GONE);
            bookFromLayout.setVisibility(View.GONE);
            weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
        }else {
            // Cases 1 to 3 use one background colour and the reposts another. Both the card and
            // its text open openForwardDetail, which acts only on type 3 posts.
            if(recommendType==1||recommendType==2||recommendType==3) weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            else weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
            weiboLayout.setOnClickListener(this);
            weiboContent.setOnClickListener(this);
            // With a known author, the text becomes @name: followed by the content, and
            // buildHighlightSpan also receives the name length and author id. Example: screenname
            // abc gives @abc: and length 3. Without an author, the plain content is shown.
            if(!CommonUtils.isEmpty(blogItemBean.content)){
                weiboContent.setVisibility(View.VISIBLE);
                //1-自发文  2-云端推荐  3-转发文 4-小说推荐
                if (blogItemBean.screenname != null && blogItemBean.userid != null)
                    weiboContent.setText(buildHighlightSpan("@"+blogItemBean.screenname+":"+blogItemBean.content, blogItemBean.screenname.length(), blogItemBean.userid));
                else weiboContent.setText(blogItemBean.content);
                weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
            }else weiboContent.setVisibility(View.GONE);

            // The picture list shows only when the bean has at least one picture URL.
            if(blogItemBean.picurls!=null&&blogItemBean.picurls.size()>0 ){
                picRecycler.setVisibility(View.VISIBLE);
                picAdapter.d(blogItemBean.picurls);
            }else picRecycler.setVisibility(View.GONE);

            // The book-source row appears for cases 2, 3, 5 and 6. Own-post cases get one
            // background drawable and reposts the other.
            if(recommendType==2||recommendType==3||recommendType==5||recommendType==6){
                bookFromLayout.setVisibility(View.VISIBLE);
                if(recommendType==2||recommendType==3) bookFromLayout.setBackgroundResource(R.drawable.bg_solid_c27_stroke_c40_radius_2dp);
                else bookFromLayout.setBackgroundResource(R.drawable.bg_solid_white_stroke_c40_radius_2dp);

                //2 云端推荐 4 小说推荐
                if (recommendType==2||recommendType==5) {
                    // Cases 2 and 5 link to BookDetailActivity by the book id; missing book info
                    // hides the row again.
                    if (blogItemBean.bookinfo == null) bookFromLayout.setVisibility(View.GONE);
                    else {
                        comeFromView.setText(String.format(getString(R.string.weibo_book_come_from),blogItemBean.bookinfo.bookname));
                        // The id is copied to a final local so the listener keeps the value from
                        // this bind.
                        final String bookId = blogItemBean.bookinfo.id;
                        bookFromLayout.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(), BookDetailActivity.class);
                                intent.putExtra("bigBookId", bookId);
                                v.getContext().startActivity(intent);
                            }
                        });
                    }
                } else {
                    // Cases 3 and 6 link to StoryDetailActivity by the novel's bid; missing novel
                    // info hides the row again.
                    if (blogItemBean.novelinfo == null) bookFromLayout.setVisibility(View.GONE);
                    else {
                        comeFromView.setText(String.format(getString(R.string.weibo_book_come_from),blogItemBean.novelinfo.bn));
                        final String bid = blogItemBean.novelinfo.bid;
                        bookFromLayout.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                Intent intent = new Intent(v.getContext(), StoryDetailActivity.class);
                                intent.putExtra(StoryDetailActivity.STORY_ID_KEY, bid);
                                v.getContext().startActivity(intent);
                            }
                        });
                    }
                }
            }else bookFromLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Writes the praise count to both the header and the bottom bar. An empty or zero count hides
     * the bottom number and puts the praise label in the header instead. ispraised equal to 1
     * selects the pressed icon and highlight colour for both views. It needs detail and
     * detail.ispraised to be non-null.
     */
    private void updatePraiseView(){

        favourView.setText(TextUtils.isEmpty(detail.praisecount) ? "0" : NumberUtils.formatCount(detail.praisecount));
        bottomCount.setText(TextUtils.isEmpty(detail.praisecount) ? "0" : NumberUtils.formatCount(detail.praisecount));
        if (!TextUtils.isEmpty(detail.praisecount) && !detail.praisecount.equals("0")){
            bottomCount.setVisibility(View.VISIBLE);
        }else{
            bottomCount.setVisibility(View.GONE);
            favourView.setText(getString(R.string.bloglist_praise));
        }
        if (detail.ispraised.equals("1")) {//已赞
            CommonUtils.setDrawable(this,favourView,R.drawable.detail_good_pressed);
            favourView.setTextColor(Color.parseColor("#e7370c"));
            praiseButton.setBackgroundResource(R.drawable.detail_good_pressed);
        } else {
            CommonUtils.setDrawable(this,favourView,R.drawable.detail_good_normal);
            favourView.setTextColor(Color.parseColor("#666666"));
            praiseButton.setBackgroundResource(R.drawable.detail_good_normal);
        }

    }


    private void handleDeleteReply(String result) {
        // Acts only on code 200, and the row comes from clickedPosition saved by showReplyDialog.
        // The position-1 branch ends with a full notifyDataSetChanged. Exceptions from the adapter
        // calls are only logged.
        if (result != null && JsonUtils2.getString(result, "code").equals("200")) {
            try {
                if (clickedPosition == 1 && replyAdapter.b() <= 1) {
                    replyAdapter.i.remove(replyAdapter.d(clickedPosition));
                    replyAdapter.notifyDataSetChanged();
                } else replyAdapter.e(replyAdapter.d(clickedPosition));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty or missing list returns early with both flags unchanged. Otherwise every entry is
     * checked: function type 4 sets canDeleteWeibo and type 3 sets canManage, and one list can set
     * both.
     */
    private void parseRoleFunctions(String json) {
        try {
            if (json != null && JsonUtils2.getString(json, "code").equals("200")) {
                String info = JsonUtils2.getString(json, "info");
                List<RoleFunctionBean> functionList = JsonUtils2.parseList(info,new TypeToken<ArrayList<RoleFunctionBean>>() {}.getType());
                if (functionList == null || functionList.size() <= 0) return;
                for (int i = 0; i < functionList.size(); i++) {
                    if ("4".equals(functionList.get(i).functiontype)) {
                        canDeleteWeibo = true;
                    }
                    if ("3".equals(functionList.get(i).functiontype)) canManage = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before the list is handed to the adapter, each reply's text is scanned for book titles,
     * which go into that reply's bookmarks.
     */
    private void parseReplies(String json) {
        if (json != null) {
            try {
                if (JsonUtils2.getString(json, "code").equals("200")) {
                    String info = JsonUtils2.getString(json, "info");
                    List<WeiboListBean> list = JsonUtils2.parseList(info,new TypeToken<ArrayList<WeiboListBean>>() {}.getType());
                    if (list != null && !list.isEmpty() && replyAdapter != null) {
                        int size=list.size();
                        for (int i=0;i<size;i++){
                          WeiboListBean item=list.get(i);
                          ArrayList<ExtendInfoBean> s=findBookTitles(item.content);
                          item.bookmarks=s;
                        }
                        replyAdapter.e(list);
                    }
                    //解析完进行判断是否显示缺省页
                    if (list == null || list.size() == 0) {
                        if (page == 1) {
                            loadingFinished = true;
                            replyAdapter.a(new WeiboListBean(true));
                        } else {
                            loadingFinished = true;
                            replyAdapter.h(footerView);
                            replyAdapter.g().setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (list.size() < 20) {
                            loadingFinished = true;
                            replyAdapter.h(footerView);
                            replyAdapter.g().setVisibility(View.VISIBLE);
                        }
                    }

                } else ToastUtil.show(this, JsonUtils2.getString(json, "code_msg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The current ispraised is sent as isdelete, and praisetagid is the post id with praisetype 0.
     * The answer comes back as method 18, and handlePraiseResult flips the local state. This
     * method reads detail.userid, so callers check detail first.
     */
    private void togglePraise(String isDelete) {
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 20);
            Toast.makeText(this,getString(R.string.login_like), Toast.LENGTH_SHORT).show();
        }else if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject jbObj = new JSONObject();
            try {
                jbObj.put("userid", (ApiConstants.CURRENT_USER.uid==null?"":ApiConstants.CURRENT_USER.uid));
                jbObj.put("praisetagid", blogId);
                jbObj.put("praisetype", "0");
                jbObj.put("isdelete", isDelete);
                jbObj.put("bloguserid", detail.userid);
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, jbObj.toString(), false, 18);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 102 skips all handling below.
        if (resultCode != 102) {
            // Coming back from login with a user id reloads the detail, the replies from page 1
            // and both role requests. A login left without a uid changes nothing.
            if (requestCode == 20) { //登录回调刷新数据
                if (ApiConstants.CURRENT_USER.uid != null) {
                    rightButton.setVisibility(View.VISIBLE);
                    loadDetail();
                    refreshReplies();//回复列表
                    loadRoleFunctions();
                    requestRoles();
                }
            } else if(requestCode == 30){
               loadDetail();
            }

            // Result code 101 from any screen posts a BlogEvent of type 5 for this post and closes
            // this screen through finishWithResult.
            if (resultCode == 101) {
                EventBus.getDefault().post(new BlogEvent(blogId, 5, ""));
                finishWithResult();
            }
        }
    }

    /**
     * Resets the paging state so that the next load is page 1 and paging may continue.
     * lastVisiblePosition goes back to 0 so the end-of-list check starts over. replyAdapter.d()
     * runs before the new request.
     */
    private void refreshReplies(){
        page = 1;
        loadingFinished=false;
        lastVisiblePosition = 0;
        replyAdapter.d();
        loadReplies();
    }

    /**
     * Success also sets praiseChanged, so the exit paths report the new state, and it posts an
     * EventMessage with type 1 and the new ispraised for other subscribers. Example: ispraised 0
     * with praisecount 9 becomes 1 with 10.
     */
    private void handlePraiseResult(String result) {
        if (result != null){
            try {
                if(JsonUtils2.getString(result, "code").equals("200")) {
                    praiseChanged=true;
                    int count;
                    // The local praise state is flipped only after the server returns 200. The
                    // count is parsed with Integer.parseInt after a null praisecount is taken as 0,
                    // so an empty or non-numeric praisecount throws here and is only logged.
                    if("0".equals(detail.ispraised)){
                        ToastUtil.show(this,getString(R.string.like_alread));
                        count=(detail.praisecount == null ? 0 : Integer.parseInt(detail.praisecount))+1;
                        detail.ispraised="1";
                        detail.praisecount=String.valueOf(count);
                    }else{
                        Toast.makeText(this, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                        detail.ispraised="0";
                        count=(detail.praisecount == null ? 0 : Integer.parseInt(detail.praisecount))-1;
                        detail.praisecount=String.valueOf(count);
                    }
                    updatePraiseView();
                    EventBus.getDefault().post(new EventMessage(detail.id, 1,detail.ispraised));
                } else ToastUtil.showMessage(this,JsonUtils2.getString(result, "code_msg"));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
      switch (v.getId()){
          case R.id.back:
              // From a push, every activity is finished and the tab screen opens with flag hot
              // before this screen finishes, so back lands on the tab screen.
              if (fromPush){
                  Intent tabIntent = new Intent(this, TabSelectActivity.class);
                  tabIntent.putExtra("flag", "hot");
                  ActivityStack.getInstance().finishAllActivities();
                  startActivity(tabIntent);
              }
              finishWithResult();
              break;
          case R.id.bottom_layout:
              // Guests go to login. Once detail has an author, the reply editor opens for this
              // post with type 0 and the author id. The discuss_count view repeats the same steps.
              if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                  startActivityForResult(new Intent(this, LoginActivity.class), 20);
                  Toast.makeText(this,getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
              }else if (detail != null && !TextUtils.isEmpty(detail.userid)) {
                  Intent intent = new Intent(this, BlogReplyActivity.class);
                  intent.putExtra("blogid", blogId);
                  intent.putExtra("type", "0");
                  intent.putExtra("bloguserid", detail.userid);
                  startActivityForResult(intent, 21);
              }
              break;
          case R.id.bottom_praise:
              // Ignored until detail and its ispraised are known, because togglePraise sends
              // ispraised as the isdelete value.
              if(detail!=null&&!TextUtils.isEmpty(detail.ispraised)){
                  togglePraise(detail.ispraised);
              }
             break;
          case R.id.discuss_count:
              if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                  startActivityForResult(new Intent(this, LoginActivity.class), 20);
                  Toast.makeText(this,getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
              }else if (detail != null && !TextUtils.isEmpty(detail.userid)) {
                  Intent intent = new Intent(this, BlogReplyActivity.class);
                  intent.putExtra("blogid", blogId);
                  intent.putExtra("type", "0");
                  intent.putExtra("bloguserid", detail.userid);
                  startActivityForResult(intent, 21);
              }
              break;
          case R.id.favour_count:
              if(detail!=null&&!TextUtils.isEmpty(detail.ispraised)){
                  togglePraise(detail.ispraised);
              }
              break;
          case R.id.image_concern:
              if(detail!=null&&!TextUtils.isEmpty(detail.userid)) {
                  // Set before the request is sent, so it records a tap rather than a confirmed
                  // change. isfollow equal to 1 sends isdelete 1; any other value sends 0.
                  followChanged=true;
                  if (detail.isfollow.equals("1"))
                      reportClickStat(detail.userid, "1");
                  else
                      reportClickStat(detail.userid, "0");
              }
              break;
          case R.id.repost_count:
              openRepost();
              break;
          case  R.id.right:
              // Builds two topic lists for the more-functions screen. A post topic whose id
              // matches a role's topicid goes into removeTopic once. It also goes into topTopic
              // when the first matching role has roletype 1. Topic names are cut from the content
              // with beginindex and length. Example: beginindex 4 and length 6 take characters 4
              // to 9.
              if(detail!=null){
                  ArrayList<TopicBean> removeTopic=new ArrayList<>();//移除话题
                  ArrayList<TopicBean> topTopic=new ArrayList<>();//置顶话题
                  if(detail.topics!=null) {
                      for (int i = 0; i < roleList.size(); i++) {
                          for (int j = 0; j < detail.topics.size(); j++) {
                              boolean isContain = false; //判断当前话题是否在列表中， 若已存在 直接 true
                              for(int k = 0; k< removeTopic.size(); k++){
                                  // isContain keeps a topic matched by a second role from being
                                  // added twice; that later match is also skipped for topTopic.
                                  if(removeTopic.get(k).topicid.equals(detail.topics.get(j).topicid)) isContain =true;
                              }
                              if ((isContain == false) && roleList.get(i).topicid.equals(detail.topics.get(j).topicid)) {
                                  int start = Integer.parseInt(detail.topics.get(j).beginindex);
                                  int sss = start + Integer.parseInt(detail.topics.get(j).length);
                                  String tname = detail.content.substring(start, sss);
                                  removeTopic.add(new TopicBean(detail.topics.get(j).topicid, tname));
                                  if (roleList.get(i).roletype.equals("1")) {
                                      String topicName = detail.content.substring(start, sss);
                                      topTopic.add(new TopicBean(detail.topics.get(j).topicid, topicName));
                                  }
                              }
                          }
                      }
                  }
                  //描复后 再 判断当前话题是否已处于置顶
                  if (detail.topontopic != null && !topTopic.isEmpty()) {
                      // Sets isTop on each topTopic entry whose id appears in topontopic.
                      for (int i = 0; i < topTopic.size(); i++) {
                          for (int j = 0; j < detail.topontopic.length; j++) {
                              if (topTopic.get(i).topicid.equals(detail.topontopic[j])) {
                                  topTopic.get(i).isTop = true;
                              }
                          }
                      }
                  }
                  // The login check comes after the lists are built. Guests go to login, while
                  // users get canDeleteWeibo, the non-empty lists and the serialized detail.
                  // Request code 30 reloads the detail on return.
                  if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                      startActivityForResult(new Intent(this, LoginActivity.class), 20);
                      Toast.makeText(this,getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                  }else{
                      Intent intent=new Intent(this,WeiboDetailMoreFunctionActivity.class);
                      intent.putExtra("canDeleteWeibo", canDeleteWeibo);
                      if(!removeTopic.isEmpty()) intent.putExtra("removeTopics", removeTopic);
                      if(!topTopic.isEmpty()) intent.putExtra("topTopics", topTopic);
                      Bundle bundle=new Bundle();
                      bundle.putSerializable("bean", detail);
                      intent.putExtra("bundle",bundle);
                      startActivityForResult(intent, 30);
                  }
              }
             break;
          case R.id.weibo_layout:
              openForwardDetail();
              break;
          case R.id.weibo_content:
              openForwardDetail();
              break;
      }
    }

    /**
     * Opens a new instance of this screen for the forwarded post. It does so only for type 3 posts
     * whose forwardinfo is present, and hides the keyboard first.
     */
    private void openForwardDetail(){
        if(detail!=null&&"3".equals(detail.type)&&detail.forwardinfo!=null) {
            KeyboardUtils.hideKeyboard(this);
            startActivity(new Intent(this, NewWeiboDetailActivity.class).putExtra("id", detail.forwardinfo.id));
        }
    }

    /**
     * Sends the follow or unfollow for uid with request code 130. The button text, its background
     * and detail.isfollow change right away, without waiting for the answer.
     */
    private void reportClickStat(String uid, String isDelete) {
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 20);
            Toast.makeText(this,getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
        }
        else if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject jbObj = new JSONObject();
            try {
                jbObj.put("userid", (ApiConstants.CURRENT_USER.uid==null?"":ApiConstants.CURRENT_USER.uid));
                jbObj.put("followuserid", uid);
                jbObj.put("isdelete", isDelete);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Cleared after the JSON body is built, so no extra parameter from an earlier request
            // is sent along. If a put fails, the request still goes out with whatever fields were
            // set.
            extraParams.clear();
            requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_ADD_PATH, jbObj.toString(), false, 130);
            // On a follow, the follow_add flag for this user gates a RequestApi.recordExperience
            // call with 5, and the flag is then checked again with true.
            if ("0".equals(isDelete) && !PrefsUtils.checkFlag(this, "follow_add", ApiConstants.CURRENT_USER.uid, false)) {
                RequestApi.recordExperience(this, ApiConstants.CURRENT_USER.uid, 5);
                PrefsUtils.checkFlag(this, "follow_add", ApiConstants.CURRENT_USER.uid, true);
            }
            if ("0".equals(isDelete)) {
                ExtraAwardTaskManager.uploadPendingTasks(getApplicationContext(), ApiConstants.CURRENT_USER.uid);
                concernView.setBackgroundResource(R.drawable.weibo_detail_followed_bg);
                concernView.setText("followed");
                Toast.makeText(this, R.string.user_add_follow, Toast.LENGTH_SHORT).show();
                detail.isfollow="1";
            } else if ("1".equals(isDelete)) {
                concernView.setText("follow");
                concernView.setBackgroundResource(R.drawable.weibo_detail_follow_bg);
                Toast.makeText(this, R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                detail.isfollow="0";
            }
        } else Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * For a repost, the original is what gets reposted: author, text and cover come from
     * forwardinfo, while this post's text, ats and author go along as context. A repost whose
     * source is gone only shows a toast. Other posts repost themselves through buildBlogItem.
     */
    private void openRepost() {
        if (detail != null) {
            Intent intent = new Intent(this, RePostDiscussActivity.class);
            try {
                if ("3".equals(detail.type)) {
                    if (detail.forwardinfo == null) {
                        ToastUtil.show(this, getString(R.string.this_repost_had_been_deleted));
                        return;
                    }
                    intent.putExtra("author", detail.forwardinfo.screenname);
                    intent.putExtra("repost_content", detail.forwardinfo.content);
                    // The cover is the first picture's small URL, or the author's avatar when
                    // there are no pictures.
                    intent.putExtra("coverurl", detail.forwardinfo.picurls!=null&&detail.forwardinfo.picurls.size()>0 ? detail.forwardinfo.picurls.get(0).smallpictureurl : detail.forwardinfo.profileimageurl);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ats", detail.ats);
                    intent.putExtra("mBundle", bundle);
                    intent.putExtra("repostContent", detail.content);
                    intent.putExtra("atid", detail.userid);
                    intent.putExtra("atscreenname", detail.screenname);
                    intent.putExtra("repostBean", detail.forwardinfo);
                } else {
                    intent.putExtra("author", detail.screenname);
                    intent.putExtra("repost_content", detail.content);
                    intent.putExtra("coverurl", detail.picurls!=null&&detail.picurls.size()>0 ? detail.picurls.get(0).smallpictureurl : detail.profileimageurl);
                    intent.putExtra("repostBean", buildBlogItem());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An exception while filling the intent is logged, and the screen still opens with the
            // extras put so far.
            KeyboardUtils.hideKeyboard(this);
            startActivityForResult(intent, 22);
        }
    }

    public void onEventMainThread(BlogEvent event) {
        if(event!=null){
           // Only events for this blogId act. Type 4, a new reply, raises replycount by one and
           // reloads the replies from page 1. NumberUtils.toInt turns the stored string into the
           // number that is raised.
           if(event.id.equals(blogId)&&event.type==4){//blog下了一条回复，评论数需要+1
               detail.replycount=String.valueOf(NumberUtils.toInt(detail.replycount)+1);
               discussView.setText(detail.replycount);
               refreshReplies();
           }else if(event.id.equals(blogId)&&event.type==3){//被转发，转发数需要+1
               // Type 3 raises forwardcount by one, and the repost view shows the new number.
               detail.forwardcount=String.valueOf(NumberUtils.toInt(detail.forwardcount)+1);
               repostView.setText(detail.forwardcount);
           }else if(event.id.equals(blogId)&&event.type==13){//收到有人在此blogId下，移除某个话题
               List<Integer> matchIndexes=new ArrayList<>();
               // Type 13 first collects every index whose topicid equals the event value, then
               // removes them and rebinds the header.
               for (int i=0;i<detail.topics.size();i++){
                   if(TextUtils.equals(event.value, detail.topics.get(i).topicid))
                      matchIndexes.add(i);
               }
               for (int i=0;i<matchIndexes.size();i++){
                   // Each earlier removal shifts later items down by one, so index minus i is
                   // removed. The result is an int, so remove works by position, not by object.
                   // Example: matches at 1 and 3 remove index 1, then index 2.
                   detail.topics.remove(matchIndexes.get(i)-i);//移除每一个话题
               }
               bindDetail(detail);
           }else if(event.id.equals(blogId)&&event.type==12){
               //认证的人给顶置某个话题
               if(detail.topontopic==null){
                   // Type 12 with no topontopic array creates a one-item array holding the event
                   // value.
                   String[] strings=new String[1];
                   strings[0]=event.value;
                   detail.topontopic=strings;
               }else{
                   detail.topontopic[detail.topontopic.length-1]=event.value;
               }
           }else if(event.id.equals(blogId)&&event.type==14){
               //认证的人给取消顶置某个话题
               if(detail.topontopic!=null) {
                   // Type 14 removes the event value from topontopic through
                   // UserBadgeUtils.removeItem, when the array exists.
                   detail.topontopic=UserBadgeUtils.removeItem(detail.topontopic, event.value);
               }
           }
        }
    }

    /**
     * The back button, the back key and result code 101 all end here. A praise change posts type 1
     * with the state and count, and a follow change posts type 8, before finish.
     */
    private void finishWithResult() {
        if (praiseChanged)
            EventBus.getDefault().post(new BlogEvent(blogId, 1, detail.ispraised, detail.praisecount));
        if (followChanged){
            EventBus.getDefault().post(new BlogEvent(8));//关注有变化
        }
        finish();
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The library call's result is stored for the end-of-list check in
            // onScrollStateChanged.
            lastVisiblePosition=com.quadelia.hfrecyleviewlib.a.b_2.c(recyclerView);
            // Outside the touch-scroll state, a dy above 10 hides the bottom bar and a dy below
            // -10 shows it again. Moves of 10 pixels or less leave it unchanged.
            if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                if(dy>10){//向下滑动
                    bottomLayout.setVisibility(View.GONE);
                }else if(dy<-10){//向上滑动
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
             scrollState=newState;
             // Index of the last row the adapter reports, compared below with lastVisiblePosition.
             int position = replyAdapter.getItemCount()-1;
            // Requires at least one attached child view, so a list with nothing laid out does not
            // start paging.
            if (recyclerView.getLayoutManager().getChildCount() > 0) {
             // The next page is requested only when the last visible row is the final adapter row,
             // parseReplies has not yet set loadingFinished, no page is still loading and the
             // network is up.
             if(lastVisiblePosition==position&&!loadingFinished&&!loadingReplies&&CommonUtils.isNetworkAvailable(NewWeiboDetailActivity.this)) {
                    // page is advanced before the request, and loadReplies sends it as pageno;
                    // a failed request steps it back.
                    page++;
                    // Requests the page just raised. loadReplies sets loadingReplies before
                    // sending, which blocks a repeat.
                    loadReplies();
                }
            }
        }
    };

    /**
     * Copy of the post for the repost screen. Unlike the card copy in bindDetail, it carries type
     * and content but no novelinfo. Fields are assigned by reference, so the lists are shared with
     * detail.
     */
    public BlogItemBean buildBlogItem(){
        BlogItemBean blogItemBean=new BlogItemBean();
        blogItemBean.typetagid=detail.typetagid;
        blogItemBean.id=detail.id;
        blogItemBean.userlevel=detail.userlevel;
        blogItemBean.forwardsourceid=detail.forwardsourceid;
        if(detail.picurls!=null) blogItemBean.picurls=detail.picurls;
        blogItemBean.forwardcount=detail.forwardcount;
        blogItemBean.score=detail.score;
        if(detail.bookinfo!=null) blogItemBean.bookinfo=detail.bookinfo;
        if(detail.ats!=null) blogItemBean.ats=detail.ats;
        blogItemBean.goodtype=detail.goodtype;
        blogItemBean.createtime=detail.createtime;
        blogItemBean.replycount=detail.replycount;
        blogItemBean.praisecount=detail.praisecount;
        blogItemBean.userid=detail.userid;
        blogItemBean.type=detail.type;
        blogItemBean.content=detail.content;
        if(detail.topics!=null) blogItemBean.topics=detail.topics;
        return blogItemBean;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // Back is handled like the back button and consumed by returning true; other keys go to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromPush) {
                Intent tabIntent = new Intent(this, TabSelectActivity.class);
                tabIntent.putExtra("flag", "hot");
                ActivityStack.getInstance().finishAllActivities();
                startActivity(tabIntent);
            }
            finishWithResult();
            b = true;
        } else b = super.onKeyDown(keyCode, event);
        return b;
    }
}
