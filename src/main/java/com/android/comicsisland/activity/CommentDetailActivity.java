/*
 * Shows one discussion post as a list header with its replies as paged rows beneath it, and sends
 * report, like and manage requests for that post. onCreate builds the views and then asks the
 * server for the post. Each network answer comes back to onResponse with the numeric flag given
 * when it was sent, and that flag routes it to one handle method. A successful detail answer
 * replaces discussBook and, through refresh, loads the first reply page and binds the header.
 * Paging state (pageNo, noMoreData, loadingPage, resetList) is shared by the scroll callbacks,
 * loadReplies, the failure hook and the reply list handler.
 */
package com.android.comicsisland.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussReplyBean;
import com.android.comicsisland.bean.PicUrlBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    private Context context;
    private View headerView;
    /**
     * Post on screen. It starts as the bean passed in the intent and is replaced by the server
     * copy once the detail request succeeds; later requests read its id.
     */
    private DiscussBookListBean discussBook;
    private ReplyAdapter replyAdapter;
    private ListView listView;
    private boolean liked = false;//是否已点赞
    /**
     * List position of the last visible row, as last reported by onScroll. The header takes
     * position 0, so the last reply sits at a position equal to the adapter count.
     */
    private int lastVisibleItem = 0;
    /**
     * Reply page to request next, starting at 1. It is raised before each extra page is requested
     * and lowered again when that request fails.
     */
    private int pageNo = 1;
    /**
     * Set when the event handler restarts paging. The next non-empty page then clears the adapter
     * before adding, so old rows are not kept next to the new page one.
     */
    private boolean resetList = false;
    /**
     * Reply count shown in the header. bindDetail parses it from the post, and each "5" event
     * raises it by one.
     */
    private int replyCount;
    /**
     * Set when a page comes back empty or with fewer than 20 replies; it stops further page
     * requests from scrolling.
     */
    private boolean noMoreData = false;
    /**
     * True from sending a reply page request until its answer or failure arrives, so scrolling
     * cannot start a second request in between.
     */
    private boolean loadingPage = false;
    private PopupWindow popupWindow;
    private LinearLayout bottomLayout;
    /**
     * These flags are only ever set to true, by handleRoleResult, and are not reset between role
     * answers.
     */
    private boolean superPermission = false;
    private boolean topPermission = false;
    private boolean deletePermission = false;
    /**
     * Community id from the intent, or "" when the extra is absent. handleRoleResult matches it
     * against role entries whose community id is not "0".
     */
    private String communityId = "";
    /**
     * Operation code of the last manage button pressed: "1" for btnSuper, "2" for btnTop, "3" for
     * btnDelete. handleManageResult reads it to pick the success toast, so it must be set before
     * sendManageOperation runs.
     */
    private String manageType = "";
    private DisplayImageOptions contentOptions;
    private DisplayImageOptions avatarOptions;
    private View placeholderView;
    private TextView timeText, titleText, contentText, nameText, replyCountText, titleBarText,rightText;
    private ImageView userIcon;//用户头像
    private LinearLayout imagesLayout;
    private ImageView levelIcon;//用户等级
    private LinearLayout commentNumberLayout,commentNumberLayout2;
    private ImageView replyIcon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gemedetail);
        // Post images get a C2 placeholder, are stretched exactly and are decoded as RGB_565,
        // which uses two bytes per pixel instead of four.
        contentOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(
                R.color.C2, true, ImageScaleType.EXACTLY_STRETCHED,Bitmap.Config.RGB_565);
        avatarOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.log_icon_normal);
        Intent intent = getIntent();
        // This bean may be null. In that case refresh and openLargePicture do nothing until the
        // server copy arrives.
        discussBook = (DiscussBookListBean) intent.getSerializableExtra("DiscussBookListBean");
        // A missing extra becomes "", so later comparisons in handleRoleResult get a non-null
        // value.
        communityId = intent.getStringExtra("communityid") == null ? ""
                : intent.getStringExtra("communityid");
        // The views must exist before the request is sent, because the detail answer binds into
        // header views.
        initViews();
        requestDiscussInfo(intent.getStringExtra("id"));
        // The response handlers use this field for their toasts.
        context = this;
        // Registering makes onEventMainThread receive String events on the main thread; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
    }

    /**
     * 请求帖子详情
     */
    private void requestDiscussInfo(String id){
        // Without network nothing is sent, and the header stays unbound.
        if (CommonUtils.isNetworkAvailable(this)) {
            // extraParams is a map shared by all GET requests. Clearing it first keeps keys from
            // an earlier request out of this one.
            extraParams.clear();
            extraParams.put("id", id);
            extraParams.put("userid", ApiConstants.CURRENT_USER.uid);
            // Flag 12 routes the answer to handleDetailResult.
            sendRequest(ApiConstants.API_BASE_URL
                    + ApiConstants.DISCUSS_INFO_PATH, true, 12);
        }

    }

    /**
     * Loads the first reply page for the current post and then binds the header; it does nothing
     * while discussBook is null. handleDetailResult calls it inside its try, so an exception here,
     * such as an unparsable reply count in bindDetail, is caught and printed there.
     */
    private void refresh() {
        if (discussBook != null) {
            loadReplies(discussBook.id);
            bindDetail(discussBook);
        }
    }

    public void initViews() {
        // The header row reuses a list item layout that holds the post's time, text, images,
        // author and reply count.
        headerView = View.inflate(this, com.android.comicsisland.activity.R.layout.gamecenter_listview_item, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        headerView.findViewById(R.id.boot_view).setVisibility(View.VISIBLE);
        levelIcon=(ImageView)headerView.findViewById(R.id.image_level);
        timeText = (TextView)headerView.findViewById(R.id.item_time);
        titleText = (TextView) headerView.findViewById(R.id.item_title);
        contentText = (TextView) headerView.findViewById(R.id.item_content);
        replyIcon=(ImageView)headerView.findViewById(R.id.discuss2);
        replyCountText = (TextView) headerView.findViewById(R.id.discuss_count);
        imagesLayout = (LinearLayout) headerView.findViewById(R.id.imagesLayout);
        userIcon = (ImageView) headerView.findViewById(R.id.item_icon);
        nameText = (TextView) headerView.findViewById(R.id.item_name);
        commentNumberLayout = (LinearLayout) headerView.findViewById(R.id.comment_number_layout);
        commentNumberLayout2 = (LinearLayout) headerView.findViewById(R.id.comment_number_layout2);
        // Only the second comment layout is shown and clickable; the first stays hidden.
        commentNumberLayout2.setOnClickListener(this);
        commentNumberLayout2.setVisibility(View.VISIBLE);
        commentNumberLayout.setVisibility(View.GONE);
        rightText = (TextView) findViewById(R.id.btnRight_tv);//评论
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        titleText.setVisibility(View.GONE);
        titleBarText = (TextView)findViewById(com.android.comicsisland.activity.R.id.title);
        listView = (ListView) findViewById(com.android.comicsisland.activity.R.id.listView);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions. Passing false makes it non-selectable. It also shifts every reply's list
        // position up by one, which onScrollStateChanged relies on.
        listView.addHeaderView(headerView, null, false);
        replyAdapter = new ReplyAdapter();
        listView.setAdapter(replyAdapter);
        listView.setOnScrollListener(this);
        listView.setDividerHeight(0);
        bottomLayout = (LinearLayout) findViewById(com.android.comicsisland.activity.R.id.bottomLayout);
        bottomLayout.setVisibility(View.GONE);
    }


    /**
     * Requests page pageNo of the replies with flag 20. loadingPage is set only when a request is
     * actually sent, so without network the scroll guard stays open.
     */
    private void loadReplies(String discussId) {
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            extraParams.put("discussid", discussId);
            extraParams.put("pageno", pageNo + "");//页码
            // This page size must match the threshold of 20 in handleReplyListResult, where a
            // shorter page counts as the last one.
            extraParams.put("pagesize", "20");//每页数量
            loadingPage = true;
            sendRequest(ApiConstants.API_BASE_URL + ApiConstants.REPLY_LIST_PATH, true, 20);
        }
    }

    /**
     * 举报
     */
    private void reportDiscuss(String discussId) {
        // If building the JSON fails, the error is printed and the request is still sent with
        // whatever keys were added. Flag 19 routes the answer to handleReplyResult, whose toast
        // reports the outcome.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            try {
                params.put("feedtype", "3");
                params.put("feedbackdiscussid", discussId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.ADD_FEEDBACK_PATH, params, true, 19);
        }
    }

    /**
     * 帖子点赞
     */
    private void likeDiscuss(String uid, DiscussBookListBean discuss) {
        // Sends the post's current ispraised value as praisetype. Flag 18 has no case in
        // onResponse, so only the base class handler sees the answer.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            try {
                params.put("userid", uid);
                params.put("discussid", discuss.id);
                params.put("discusstype", "1");
                params.put("praisetype", discuss.ispraised);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.PRAISE_ADD_PATH, params, true, 18);
        }
    }

    /**
     * Only the string "5" is acted on. It resets paging to page one, clears noMoreData so
     * scrolling can page again, and sets resetList so the next page replaces the rows instead of
     * being appended. The count shown is raised locally by one: for example 0 becomes 1 and
     * switches to the red style. The reload uses discussBook.id, so the post must already be
     * loaded.
     */
    public void onEventMainThread(String s) {
        if ("5".equals(s)) {
            noMoreData = false;
            pageNo = 1;
            resetList = true;
            replyCount = replyCount + 1;
            if (replyCount > 0) {
                replyCountText.setTextColor(getResources().getColor(R.color.new_text_color5));
                replyIcon.setBackgroundResource(R.drawable.comment_number_red);
            }else{
                replyCountText.setTextColor(getResources().getColor(R.color.scoredesc));
                replyIcon.setBackgroundResource(R.drawable.comment_number);
            }
            replyCountText.setText(replyCount + "");//刷新评论数
            loadReplies(discussBook.id);
        }
    }

    @Override
    protected void onResponse(String response, int flag) {
        super.onResponse(response, flag);
        switch (flag) {
            case 12:
                handleDetailResult(response);
                break;
            case 19:
                handleReplyResult(response);
                break;
            case 20:
                loadingPage = false;
                handleReplyListResult(response);
                break;
            case 30:
                handleRoleResult(response);
                break;
            case 31:
                handleManageResult(response);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        if (requestCode == 20) {
            loadingPage = false;
            pageNo--;
        }
    }

    /**
     * On code 200 it picks the toast text from manageType; any other value leaves the message
     * empty. Other codes show nothing. Any exception is printed and ignored.
     */
    private void handleManageResult(String response) {
        try {
            if (response != null) {
                String code = JsonUtils2.getValue(response, "code");
                if (code.equals("200")) {
                    String s = "";
                    if (manageType.equals("1")) {
                        s = getString(R.string.disscuss_manage_success1);
                    } else if (manageType.equals("2")) {
                        s = getString(R.string.disscuss_manage_success2);
                    } else if (manageType.equals("3")) {
                        s = getString(R.string.disscuss_manage_success3);
                    }
                    ToastUtil.showShort(context,s);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each role entry grants a flag by its functiontype ("1" super, "2" top, "3" delete). Entries
     * with community id "0" count when their section id equals the post's section. Other entries
     * count when their community id equals the intent's. For example, {communityid "0",
     * communitysectionid "7", functiontype "2"} sets topPermission for a post in section "7".
     * {communityid "15", functiontype "3"} sets deletePermission only when the intent carried
     * "15". Unknown types are skipped.
     */
    private void handleRoleResult(String response) {
        try {
            if (response != null) {
                String code = JsonUtils2.getValue(response, "code");
                if (code.equals("200")) {
                    String resultJson = JsonUtils2.getValue(response, "info");
                    Type type = new TypeToken<ArrayList<RoleFunctionBean>>() {
                    }.getType();
                    List<RoleFunctionBean> beans = JsonUtils2.parseList(resultJson, type);
                    if (beans != null && beans.size() > 0) {
                        for (int i = 0; i < beans.size(); i++) {
                            if ("0".equals(beans.get(i).communityid)) {
                                if (TextUtils.equals(discussBook.communitysectionid, beans.get(i).communitysectionid)) {
                                    switch (beans.get(i).functiontype) {
                                        case "1":
                                            superPermission = true;
                                            break;
                                        case "2":
                                            topPermission = true;
                                            break;
                                        case "3":
                                            deletePermission = true;
                                            break;
                                    }
                                }
                            } else {
                                if (TextUtils.equals(communityId, beans.get(i).communityid)) {
                                    switch (beans.get(i).functiontype) {
                                        case "1":
                                            superPermission = true;
                                            break;
                                        case "2":
                                            topPermission = true;
                                            break;
                                        case "3":
                                            deletePermission = true;
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On code 200 it replaces discussBook with the parsed server copy and refreshes. Otherwise it
     * shows the server's code_msg. Parse errors are printed.
     */
    private void handleDetailResult(String response) {
        if (response != null) {
            try {
                String code = JsonUtils2.getValue(response, "code");
                if (code.equals("200")) {
                    String resultJson = JsonUtils2.getValue(response, "info");
                    discussBook = JsonUtils2.parseObject(resultJson, DiscussBookListBean.class);
                    refresh();
                } else {
                    String msg = JsonUtils2.getValue(response, "code_msg");
                    ToastUtil.showLong(context,msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @SuppressWarnings("unchecked")
    private void handleReplyListResult(String response) {
        if (response != null) {
            try {
                String code = JsonUtils2.getValue(response, "code");
                if (code.equals("200")) {
                    String resultJson = JsonUtils2.getValue(response, "info");
                    // An info of two characters or fewer, such as an empty JSON array "[]", means
                    // no rows. The list is left untouched in that case, so a pending resetList
                    // stays set.
                    if (resultJson.length() <= 2) {
                        noMoreData = true;
                    } else {
                        if (resetList) {
                            replyAdapter.cleanList();
                            resetList = false;
                        }
                        Type type = new TypeToken<ArrayList<DiscussReplyBean>>(){}.getType();
                        List<DiscussReplyBean> replyBeans = JsonUtils2.parseList(resultJson, type);
                        // A short page ends paging. For example, 13 rows are added and noMoreData
                        // becomes true. With 20 rows another page may follow. If the last page is
                        // exactly full, the next request comes back empty and the check above
                        // stops paging.
                        if (replyBeans == null || replyBeans.size() == 0 || replyBeans.size() < 20) {
                            noMoreData = true;
                        }
                        replyAdapter.addList(replyBeans);
                    }
                } else {
                    String msg = JsonUtils2.getValue(response, "code_msg");
                    ToastUtil.showLong(context,msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the report answer (flag 19). On success it dismisses any open popup and shows the
     * reply success text; otherwise it shows the server message.
     */
    private void handleReplyResult(String response) {
        if (response != null) {
            try {
                String code = JsonUtils2.getValue(response, "code");
                if (code.equals("200")) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    ToastUtil.showLong(context,getString(R.string.reply_success));
                } else {
                    String msg = JsonUtils2.getValue(response, "code_msg");
                    ToastUtil.showLong(context,msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    //绑定所有
    public void bindDetail(DiscussBookListBean discuss) {
        if (discuss != null) {
            if (discuss.picurls != null && !discuss.picurls.isEmpty()) {
                showPicUrls(discuss.picurls);
            }
            timeText.setText(CommonUtils.formatTime(discuss.createtime));//发表时间
            setLevelIcon(discuss.userlevel,levelIcon);//等级
            if (TextUtils.isEmpty(discuss.title)) {
                titleText.setVisibility(View.GONE);
            } else {
                titleText.setText(discuss.title);//标题
            }
            if(TextUtils.isEmpty(discuss.content)) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setText(discuss.content);//内容
            }
            contentText.setText(discuss.content);//内容
            imageLoader.displayImage(discuss.profileimageurl, userIcon, avatarOptions, null);//头像
            titleBarText.setText("评论"+"More");
            nameText.setText(discuss.screenname);//nicename
            // The count is trimmed before parsing: " 3 " gives 3 and the red style, "0" gives the
            // grey style. A non-number throws NumberFormatException, which handleDetailResult's
            // try catches.
            replyCount = Integer.parseInt(discuss.replycount.toString().trim());
            if (replyCount > 0) {
                replyCountText.setTextColor(getResources().getColor(R.color.new_text_color5));
                replyIcon.setBackgroundResource(R.drawable.comment_number_red);
            }else{
                replyCountText.setTextColor(getResources().getColor(R.color.scoredesc));
                replyIcon.setBackgroundResource(R.drawable.comment_number);
            }
            // The raw replycount string is shown, not the parsed replyCount.
            replyCountText.setText(discuss.replycount);//评论数
        }
    }

    /**
     * Old image views are removed first, so binding again does not stack duplicates. Each image
     * wraps its content with a 10dp bottom margin. Each click listener keeps the URL and size of
     * its own entry.
     */
    private void showPicUrls(List<PicUrlBean> urls) {
        if (urls != null && !urls.isEmpty()) {
            imagesLayout.setVisibility(View.VISIBLE);
            imagesLayout.removeAllViews();
            for (int i = 0; i < urls.size(); i++) {
                String bigPictureUrl = urls.get(i).bigpicture;
                String width = urls.get(i).width;
                String height = urls.get(i).height;
                ImageView v = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 0, DensityUtils.dip2px(context, 10.0F));
                v.setLayoutParams(params);
                imageLoader.displayImage(bigPictureUrl, v, contentOptions, null);
                imagesLayout.addView(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openLargePicture(bigPictureUrl, width, height);
                    }
                });
            }
        }
    }

    /**
     * Opens the full-size viewer with the whole post plus the tapped image's URL and size strings.
     * This happens only when the current post has pictures.
     */
    private void openLargePicture(String bigPictureUrl, String width, String height) {
        if (discussBook != null && discussBook.picurls != null && !discussBook.picurls.isEmpty()) {
            Intent intent = new Intent(CommentDetailActivity.this, LargeWallpaperActivity.class);
            intent.putExtra("DiscussBookListBean", discussBook);
            intent.putExtra("url", bigPictureUrl);
            intent.putExtra("width", width);
            intent.putExtra("height", height);
            intent.putExtra("like", liked);
            intent.putExtra("from", 1);
            startActivity(intent);
        }
    }

    /**
     * Maps levels "1" to "9" to their icons. Any other value, null included, leaves the image as
     * it was.
     */
    private void setLevelIcon(String userLevel,ImageView levelIcon) {
        if ("1".equals(userLevel)) {
            levelIcon.setImageResource(R.drawable.level1);
        } else if ("2".equals(userLevel)) {
            levelIcon.setImageResource(R.drawable.level2);
        } else if ("3".equals(userLevel)) {
            levelIcon.setImageResource(R.drawable.level3);
        } else if ("4".equals(userLevel)) {
            levelIcon.setImageResource(R.drawable.level4);
        } else if ("5".equals(userLevel)) {
            levelIcon.setImageResource(R.drawable.level5);
        } else if ("6".equals(userLevel)) {
            levelIcon.setImageResource(R.drawable.level6);
        } else if ("7".equals(userLevel)) {
            levelIcon.setImageResource(R.drawable.level7);
        } else if ("8".equals(userLevel)) {
            levelIcon.setImageResource(R.drawable.level8);
        } else if ("9".equals(userLevel)) {
            levelIcon.setImageResource(R.drawable.level9);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            loadRoleFunctions();
        }
    }

    /**
     * Sends the user id with flag 30, so handleRoleResult receives the answer.
     */
    private void loadRoleFunctions() {
        if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            extraParams.put("userid", ApiConstants.CURRENT_USER.uid);
            sendRequest(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
        }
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
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so events stop once the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Both comment entries open ReplyActivity when a user id is set, and otherwise start login
        // with request code 20. A successful login then reloads role functions through
        // onActivityResult.
        switch (v.getId()) {
            case R.id.comment_number_layout2://评论图标
                if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    Intent intent = new Intent(this, ReplyActivity.class);
                    intent.putExtra("DiscussBookListBean", discussBook);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 20);
                }
                break;
            case R.id.back://返回
                finish();
                break;
            case R.id.btnRight_tv://评论

                if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    Intent intent = new Intent(this, ReplyActivity.class);
                    intent.putExtra("DiscussBookListBean", discussBook);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 20);
                    Toast.makeText(this,getString(R.string.login_reply),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnReport://举报
                if (discussBook != null) {
                    reportDiscuss(discussBook.id);
                }
                break;
            case R.id.btnLike://点赞
                if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    if (discussBook != null) {
                        likeDiscuss(ApiConstants.CURRENT_USER.uid, discussBook);
                    }
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 20);
                }
                break;
            // Each manage button sets manageType before sending, because both the request body and
            // the success toast read it.
            case R.id.btnTop:
                manageType = "2";
                sendManageOperation();
                break;
            case R.id.btnSuper:
                manageType = "1";
                sendManageOperation();
                break;
            case R.id.btnDelete:
                manageType = "3";
                sendManageOperation();
                break;
            default:
                break;
        }
    }

    /**
     * 帖子管理：置顶、加精、删除
     */
    private void sendManageOperation() {
        // Posts the JSON as a string through requestWithUserToken with flag 31. operatevalue is
        // always "1", and the operation comes from manageType.
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            try {
                params.put("id", discussBook.id);
                params.put("idtype", "1");
                params.put("operatetype", manageType);
                params.put("userid", ApiConstants.CURRENT_USER.uid);
                params.put("operatevalue", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.DISCUSS_MANAGE_PATH, params.toString(), true, 31);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int count = replyAdapter.getCount();
            if (count > 0 && (lastVisibleItem == count) && !noMoreData
                    && !loadingPage && CommonUtils.isNetworkAvailable(this)) {
                // pageNo is raised only when the request is sent, and stepped back if it fails.
                pageNo++;
                loadReplies(discussBook.id);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Reply rows for the list. handleReplyListResult feeds it through addList and cleans it with
     * cleanList.
     */
    class ReplyAdapter extends BaseListAdapter<DiscussReplyBean> {

        @Override
        public int getContentView() {
            return R.layout.listview_gamedetail_discuss_item;
        }

        @Override
        public void initView(View view, int position, ViewGroup container) {
            // position counts replies only; the header is not part of this adapter.
            DiscussReplyBean reply = getItem(position);
            TextView nameText = (TextView) getView(view, R.id.item_name);
            TextView timeText = (TextView) getView(view, R.id.item_time);
            TextView contentText = (TextView) getView(view, R.id.item_content);
            TextView positionText = (TextView) getView(view, R.id.item_position);
            ImageView userIcon = (ImageView) getView(view, R.id.item_icon);
            ImageView levelIcon = (ImageView) getView(view, R.id.item_level);
            nameText.setText(reply.screenname);//nicename
            timeText.setText(CommonUtils.formatTime(reply.createtime));//发表时间
            contentText.setText(reply.content);//内容
            // An empty level falls back to the level-1 icon. Other values go through setLevelIcon,
            // which leaves the image unchanged outside "1" to "9".
            if (TextUtils.isEmpty(reply.userlevel)){
                levelIcon.setImageResource(R.drawable.level1);
            }else{
                setLevelIcon(reply.userlevel,levelIcon);
            }
            // The reply's floor number is filled into the discuss_content_num format string.
            positionText.setText(String.format(getString(R.string.discuss_content_num), reply.position));//楼层
            imageLoader.displayImage(reply.profileimageurl, userIcon, avatarOptions, null);//头像
        }
    }
}
