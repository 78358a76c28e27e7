/*
 * Shows a pull-to-refresh feed of community posts, optionally filtered by a topic id, and lets the
 * user like, follow, reply to, repost and open each post. Posts are fetched in pages of 20 through
 * requestBlogList, and onRequestSuccess adds them to blogList. The inner BlogListAdapter keeps
 * that same list as its own items, so a change made by either side changes what the list shows.
 * The fields refreshMode and pageNo, set by the header and footer refresh callbacks, decide
 * whether a response replaces or extends the rows and which spinner to stop. Like and follow taps
 * change the row locally and then send a request, while string EventBus events and activity
 * results keyed by clickedPosition patch counts or remove rows after another screen returns.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ExtraAwardTaskManager;
import com.android.comicsisland.utils.JsonUtils2;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.PullToRefreshView;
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
 * CommunityBlogActivity
 * <p>
 * 社区-微博话题列表
 */
public class CommunityBlogActivity_old extends BaseActivity implements OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    //数据库应用层类
    public DatabaseOperator dataManager;
    //显示封面 竖孑
    private DisplayImageOptions coverOptions;

    private DisplayImageOptions imageOptions;

    /**
     * 话题id
     */
    private String topicId;
    /**
     * 微博列表
     */
    private List<BlogListBean> blogList;
    // 提醒布局
    private RelativeLayout draftNoticeLayout;

    private TextView titleView;
    private PullToRefreshView refreshView;

    private ListView listView;
    /**
     * Tracks whether footerView is attached to listView, so the footer is never added or removed
     * twice. initViews attaches it and sets this to true; the success path detaches it after a
     * full page and re-attaches it after a short one.
     */
    private boolean footerAdded;
    private BlogListAdapter adapter;
    /**
     * 1 for the first load, 2 for a pull-down (header) refresh, 3 for a load-more (footer)
     * refresh. The success and failure paths read it to decide whether to clear the list, which
     * refresh indicator to complete and whether to scroll to the new rows.
     */
    private int refreshMode = 1;

    /**
     * Page to request next. Header refresh, reloadList and a return from the login screen reset it
     * to 1, and onFooterRefresh increments it before sending.
     */
    private int pageNo = 1;

    /**
     * Footer row inflated from list_footer_view_discuss. It is made visible when a response holds
     * fewer than 20 posts or none.
     */
    private View footerView;
    // 1 表示正在请求微博列表
    private int requestType;

    /**
     * Starts with an empty list that the adapter will later wrap, an empty topic id and the footer
     * marked as not yet attached.
     */
    public CommunityBlogActivity_old() {
        footerAdded = false;
        blogList = new ArrayList<BlogListBean>();
        topicId = "";
    }

    private String subtitle = "";
    private String blogType = "";
    private String title = "";

    /**
     * 上一次被点击的位置
     */
    private int clickedPosition = -1;

    /**
     * Time in milliseconds of the last accepted upload tap, used to drop repeat taps within one
     * second.
     */
    private long lastClickTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initViews looks up its views by id.
        setContentView(R.layout.activity_community_blog);

        dataManager = DatabaseOperator.getInstance(getApplicationContext());
        // Opens the database helper obtained from the application context.
        dataManager.open();

        ImageOptionsBuilder options = new ImageOptionsBuilder();
        // Cover options use the loading_bookrack placeholder, exact scaling and RGB_565. Both
        // comic covers and the picture grid cells use them.
        coverOptions = options.buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Registers for the string events handled in onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        topicId = getIntent().getStringExtra("topicid");
        title = getIntent().getStringExtra("title");
        // When the "type" extra is missing, the list request is sent with type "4".
        blogType = getIntent().getStringExtra("type") == null ? "4" : getIntent().getStringExtra("type");


        // initViews runs after title is read from the intent because it writes title into the
        // header. The adapter wraps blogList itself, so later changes to blogList appear after
        // notifyDataSetChanged. The first page is requested only once the adapter is bound.
        initViews();
        adapter = new BlogListAdapter(blogList);
        listView.setAdapter(adapter);
        requestBlogList();
    }

    /**
     * Only list requests (requestType 1) are handled here. finish is set to true and the header or
     * footer spinner is completed, depending on the mode that started the request. On the first
     * load (mode 1) neither spinner is touched.
     */
    @Override
    protected void onRequestFailed(Throwable cause, String strMsg, int requestCode, String VolleyError) {
        super.onRequestFailed(cause, strMsg, requestCode, VolleyError);
        if (requestType == 1) {
            refreshView.finish = true;
            if (refreshMode == 2) {
                refreshView.onHeaderRefreshComplete();
            } else if (refreshMode == 3) {
                refreshView.onFooterRefreshComplete();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Finds the views and wires their listeners. The footer is added before any adapter is set,
     * hidden at once, and footerAdded is set to true so the success path knows it is attached.
     */
    @SuppressLint("InflateParams")
    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
        draftNoticeLayout = (RelativeLayout) findViewById(R.id.draft_notice_layout);
        // Tapping the draft notice opens NewMyDiscussHomeActivity with flag 1 and posts "11". This
        // activity receives that event in onEventMainThread and hides the notice.
        draftNoticeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommunityBlogActivity_old.this, NewMyDiscussHomeActivity.class);
                intent.putExtra("flag", 1);
                CommunityBlogActivity_old.this.startActivity(intent);
                EventBus.getDefault().post("11");
            }
        });
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        uploadButton = (ImageView) findViewById(R.id.btnUpload);
        uploadButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
        // Passing isSelectable false keeps the footer from acting as a clickable list item.
        listView.addFooterView(footerView, null, false);
        footerView.setVisibility(View.GONE);
        footerAdded = true;
        refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // Stamps the pull view with the current time, formatted for the device locale.
        refreshView.setLastUpdated(new Date().toLocaleString());
    }

    /**
     * Runs on the main thread for string events. "4" reloads from page one, and "10" or "11" show
     * or hide the draft notice. "101" and "102" add one to the forward or reply count of the row
     * at clickedPosition, which the repost and reply taps set before leaving. Example: a
     * forwardcount of "7" becomes "8" and the row is redrawn.
     */
    public void onEventMainThread(String event) {
        if (("4").equals(event)) {
            reloadList();
        }

        if (("10").equals(event)) {
            draftNoticeLayout.setVisibility(View.VISIBLE);
        }
        if (("11").equals(event)) {
            draftNoticeLayout.setVisibility(View.GONE);
        }

        if (("101").equals(event)) {
            // The stored count is parsed with Integer.valueOf, so it must be an integer string,
            // and clickedPosition must point at an existing row.
            blogList.get(clickedPosition).forwardcount = String.valueOf(Integer.valueOf(blogList.get(clickedPosition).forwardcount) + 1);
            adapter.notifyDataSetChanged();
        }
        if (("102").equals(event)) {
            blogList.get(clickedPosition).replycount = String.valueOf(Integer.valueOf(blogList.get(clickedPosition).replycount) + 1);
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * Empties the shared list and redraws, so no old rows stay on screen while waiting, then
     * requests page 1 again. refreshMode keeps its last value, so the response is handled under
     * whichever mode ran before.
     */
    private void reloadList() {
        blogList.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        requestBlogList();
    }

    /**
     * Avatar options show log_icon_normal while loading and on failure, cache on disc and use
     * exact scaling with RGB_565.
     */
    private DisplayImageOptions avatarOptions;

    // 返回按钮
    private Button backButton = null;

    private ImageView uploadButton;

    /**
     * When true, back navigation clears the activity stack and opens TabSelectActivity with flag
     * "hot" before this screen finishes.
     */
    private Boolean returnToHome = false;

    /**
     * Handles the back button and the upload button; any other id does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (returnToHome) {
                    Intent intent = new Intent(this, TabSelectActivity.class);
                    intent.putExtra("flag", "hot");
                    ActivityStack.getInstance().finishAllActivities();
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.btnUpload:
                long currentTime = System.currentTimeMillis();
                // Taps less than 1000 ms after the last accepted one are dropped. For example,
                // taps at 5000 and 5600 ms open one screen, and lastClickTime stays 5000 after the
                // second tap.
                if (currentTime - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = currentTime;
                Intent intent = new Intent(this, BlogNoticeSendActivity.class);
                intent.putExtra("topicid", topicId);
                intent.putExtra("title", title);
                // Without a logged-in uid, the login screen opens with request code 20, and its
                // result reloads the list in onActivityResult. The prepared send intent is then
                // left unused.
                if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    startActivityForResult(loginIntent, 20);
                    Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 获取微博列表
     */
    private void requestBlogList() {
        // requestType 1 marks the call as a list request for onRequestSuccess and onRequestFailed.
        // Without a network, a toast is shown and the active refresh indicator is stopped the same
        // way as after a failed request.
        if (CommonUtils.isNetworkAvailable(this)) {
            requestType = 1;
            JSONObject object = new JSONObject();
            try {
                object.put("type", blogType);
                object.put("pageno", pageNo);
                // The page size "20" must match the 20 that onRequestSuccess compares against to
                // decide whether another page may exist.
                object.put("pagesize", "20");
                object.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                // topicid is added only when non-empty, so an empty topic id fetches the list for
                // this type without a topic filter.
                if (!CommonUtils.isEmpty(topicId)) {
                    object.put("topicid", topicId);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // The inherited extraParams are cleared before each request so earlier values are not
            // sent along.
            extraParams.clear();
            String url = ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH;
            // Sent with request code 27; the reply is handled in onRequestSuccess or
            // onRequestFailed.
            requestWithAuthCheck(url, object.toString(), false, 27);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            refreshView.finish = true;
            if (refreshMode == 2) {
                refreshView.onHeaderRefreshComplete();
            } else if (refreshMode == 3) {
                refreshView.onFooterRefreshComplete();
            }
        }
    }

    /**
     * A null response shows a retry toast, and a code other than "200" shows the network-error
     * toast. Any exception while reading or parsing is printed and leaves the list unchanged.
     */
    @Override
    protected void onRequestSuccess(String response, int requestCode) {
        super.onRequestSuccess(response, requestCode);
        if (response == null) {
            showToast("Please try again later.", 0);
        } else {
            try {
                String code = CommonUtils.getJsonValue(response, "code");

                if ("200".equals(code)) {
                    if (requestType == 1) {
                        // The posts are read from info.list. A missing value or a string of at
                        // most two characters, such as "[]", means no more data: the footer is
                        // shown, finish is set and the active spinner completed, and existing rows
                        // stay untouched.
                        String listStr = CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "list");
                        if (CommonUtils.isEmpty(listStr) || listStr.length() <= 2) {
                            if (!footerAdded) {
                                footerAdded = true;
                                listView.addFooterView(footerView, null, false);
                            }
                            footerView.setVisibility(View.VISIBLE);
                            refreshView.finish = true;
                            if (refreshMode == 2) {
                                refreshView.onHeaderRefreshComplete();
                            } else if (refreshMode == 3) {
                                refreshView.onFooterRefreshComplete();
                            }
                            return;
                        }

                        Type blogCollectionType = new TypeToken<ArrayList<BlogListBean>>() {
                        }.getType();
                        // Gson parses the array into BlogListBean objects through the generic list
                        // type built just above.
                        List<BlogListBean> tempBlogList = JsonUtils2.parseList(listStr, blogCollectionType);

                        // 解析

                        if (tempBlogList != null && !tempBlogList.isEmpty()) {
                            // A header refresh clears the shared list only once posts have
                            // arrived, so a refresh that returns nothing keeps the old rows. A
                            // footer refresh appends after the existing rows. Mode 1 appends to
                            // the initially empty list without completing any spinner.
                            if (refreshMode == 2) {
                                adapter.clearItems();
                                refreshView.onHeaderRefreshComplete();
                            } else if (refreshMode == 3) {
                                refreshView.onFooterRefreshComplete();
                            }
                            // appendItems adds to blogList through the shared reference and
                            // already notifies. The extra notify call that follows only redraws
                            // again.
                            adapter.appendItems(tempBlogList);
                            adapter.notifyDataSetChanged();
                            if (refreshMode == 3) {

                                // After a footer load, the list scrolls near the first new row.
                                // With 20 old and 20 new rows, getCount is 40 and the selection is
                                // 40 - 20 + 1 = 21.
                                listView.setSelection(adapter.getCount() - tempBlogList.size() + 1);
                            }
                        } else {
                            if (refreshMode == 2) {
                                refreshView.onHeaderRefreshComplete();
                            } else if (refreshMode == 3) {
                                refreshView.onFooterRefreshComplete();
                            }
                        }
                        // Fewer than 20 posts means this was the last page: the footer is attached
                        // if needed and shown, and finish is set to true. A full page hides and
                        // detaches the footer and clears finish. Example: 13 posts show the
                        // footer; 20 posts hide it.
                        if (tempBlogList == null || tempBlogList.size() == 0 || tempBlogList.size() < 20) {
                            // 不足一页，显示底部提示并停止加载更多
                            if (!footerAdded) {
                                footerAdded = true;
                                listView.addFooterView(footerView, null, false);
                            }
                            footerView.setVisibility(View.VISIBLE);
                            refreshView.finish = true;
                        } else {
                            footerView.setVisibility(View.GONE);
                            if (footerAdded) {
                                footerAdded = false;
                                listView.removeFooterView(footerView);
                            }
                            refreshView.finish = false;
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Load-more: pageNo is advanced before the request, for example from 1 to 2 on the first
     * pull-up. The response is appended under mode 3.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshMode = 3;
        pageNo = pageNo + 1;
        requestBlogList();
    }

    /**
     * Pull-down: restarts at page 1 and clears finish, so load-more works again after an earlier
     * short page. The old rows are replaced only when the response holds posts.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshMode = 2;
        pageNo = 1;
        refreshView.finish = false;
        requestBlogList();
    }

    /**
     * 关注
     *
     * @param isDelete     0-关注，1-取消关注
     */

    public void onFollowClick(final String followUserId, final String isDelete, final int position) {
        // isDelete is the row's current isfollow value, so "0" (not followed) means follow and "1"
        // means unfollow. Without a login, the login screen opens with request code 20, unless the
        // top activity name matches ".LoginDialogActivity", and nothing is sent.
        String topActivity = getTopActivityName(CommunityBlogActivity_old.this);
        // 是否登录
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.matchesText(topActivity, ".LoginDialogActivity")) {
                Intent loginIntent = new Intent(CommunityBlogActivity_old.this, LoginActivity.class);
                startActivityForResult(loginIntent, 20);
                Toast.makeText(CommunityBlogActivity_old.this, getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            // The row is changed and redrawn before connectivity is checked and before any reply
            // arrives. Position -1 skips the local change, but the request is still sent when
            // online. A follow also uploads pending award tasks for the current user.
            if (isDelete.equals("0") && position != -1) {
                ExtraAwardTaskManager.uploadPendingTasks(getApplicationContext(), ApiConstants.CURRENT_USER.uid);
                Toast.makeText(this, R.string.user_add_follow, Toast.LENGTH_SHORT).show();
                blogList.get(position).isfollow = "1";
                adapter.notifyDataSetChanged();
            } else if (isDelete.equals("1") && position != -1) {
                Toast.makeText(this, R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                blogList.get(position).isfollow = "0";
                adapter.notifyDataSetChanged();
            }
        }
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            try {
                // userid 当前用户id
                params.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                // followuserid 被关注用户id
                params.put("followuserid", followUserId);
                // isdelete 0-关注，1-取消关注
                params.put("isdelete", isDelete);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // The inherited extraParams are cleared, and the call is sent with the user token and
            // request code -1.
            extraParams.clear();
            String url = ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_ADD_PATH;
            requestWithUserToken(url, params.toString(), false, -1);
            // A follow also marks every other loaded post by the same author as followed, so all
            // their follow icons disappear together. An unfollow changes only the tapped row.
            if (isDelete.equals("0")) {
                markFollowedUser(followUserId);
                adapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the whole list and sets isfollow to "1" on rows whose viewType is "0" and whose userid
     * equals userId; other rows keep their value. Both fields must be non-null on every row, or
     * equals throws.
     */
    private void markFollowedUser(String userId) {
        int itemCount = blogList.size();
        for (int i = 0; i < itemCount; i++) {
            if (blogList.get(i).viewType.equals("0")) {
                if (blogList.get(i).userid.equals(userId)) {
                    blogList.get(i).isfollow = "1";
                }
            }
        }
    }

    /**
     * 赞
     */
    public void onPraiseClick(final String isDelete, String blogId, int position, String bloguserid) {
        // 是否登录
        String topActivity = getTopActivityName(CommunityBlogActivity_old.this);
        // Without a login, the login screen opens with request code 20, unless a login dialog is
        // already on top. The method then returns without changing the row.
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.matchesText(topActivity, ".LoginDialogActivity")) {
                Intent loginIntent = new Intent(CommunityBlogActivity_old.this, LoginActivity.class);
                startActivityForResult(loginIntent, 20);
                Toast.makeText(CommunityBlogActivity_old.this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            // The praise count is changed locally before the request. Any isDelete other than "0"
            // is handled as a removal, and praisecount must hold an integer or be null (counted as
            // 0), or parseInt throws.
            if (isDelete.equals("0")) {
                // 添加
                Toast.makeText(this, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                blogList.get(position).ispraised = "1";
                // Example: a praisecount of "5" becomes "6", and a null count becomes "1".
                int praisecountStr = blogList.get(position).praisecount == null ? 0 : Integer.parseInt(blogList.get(position).praisecount);
                praisecountStr += 1;
                blogList.get(position).praisecount = String.valueOf(praisecountStr);
                adapter.notifyDataSetChanged();
            } else {
                // 删除
                Toast.makeText(this, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                blogList.get(position).ispraised = "0";
                int praisecountStr = blogList.get(position).praisecount == null ? 0 : Integer.parseInt(blogList.get(position).praisecount);
                praisecountStr -= 1;
                blogList.get(position).praisecount = String.valueOf(praisecountStr);
                adapter.notifyDataSetChanged();
            }
        }
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            try {
                // userid 当前用户id
                params.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                // 点赞类型：0-点赞微博
                params.put("praisetype", "0");
                // 点赞关联id
                params.put("praisetagid", blogId);
                // isdelete 0-赞，1-取消赞
                params.put("isdelete", isDelete);
                // The post author's id travels with the like, next to the post id in praisetagid.
                params.put("bloguserid", bloguserid);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            extraParams.clear();
            String url = ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH;
            // Sent with the user token and request code -1, the same as the follow request.
            requestWithUserToken(url, params.toString(), false, -1);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开回复对话框
     *
     * @param position
     */
    public void openReply(int position) {
        // Logged-in users get BlogReplyActivity for the row's post, with type "0" and the author
        // id, under request code 21. Otherwise the login screen opens unless a login dialog is
        // already on top.
        String topActivity = getTopActivityName(CommunityBlogActivity_old.this);
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.matchesText(topActivity, ".LoginDialogActivity")) {
                Intent loginIntent = new Intent(CommunityBlogActivity_old.this, LoginActivity.class);
                startActivityForResult(loginIntent, 20);
                Toast.makeText(CommunityBlogActivity_old.this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent forwardIntent = new Intent(this, BlogReplyActivity.class);
            forwardIntent.putExtra("blogid", blogList.get(position).id);
            forwardIntent.putExtra("type", "0");
            forwardIntent.putExtra("bloguserid", blogList.get(position).userid);
            startActivityForResult(forwardIntent, 21);
        }
    }

    /**
     * Code 20 (login screen) reloads page 1 whatever the result code, so the list is fetched again
     * with the current user's id. Code 22 (post detail) removes the row at clickedPosition when
     * the detail screen returns isDelete true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 20) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            pageNo = 1;
            requestBlogList();
        } else if (requestCode == 22) {
            boolean isDelete = false;
            if (data != null) {
                isDelete = data.getBooleanExtra("isDelete", false);
            }
            // clickedPosition is reset to -1 after the removal, so a later result cannot remove
            // another row without a fresh tap.
            if (isDelete && clickedPosition != -1 && adapter != null) {
                adapter.removeItem(clickedPosition);
                clickedPosition = -1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The back key does the same as the back button and consumes the event. Other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (returnToHome) {
                Intent intent = new Intent(this, TabSelectActivity.class);
                intent.putExtra("flag", "hot");
                ActivityStack.getInstance().finishAllActivities();
                startActivity(intent);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Binds BlogListBean rows. The constructor keeps the list it is given, here the activity's
     * blogList, so clearItems, removeItem, addItemToTop and appendItems change blogList too. Only
     * appendItems notifies by itself; callers of the other methods call notifyDataSetChanged.
     */
    class BlogListAdapter extends BaseAdapter {

        private List<BlogListBean> items;

        public BlogListAdapter(List<BlogListBean> items) {
            this.items = new ArrayList<BlogListBean>();
            this.items = items;
        }

        public void appendItems(List<BlogListBean> newItems) {
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        public void clearItems() {
            items.clear();
        }

        public void removeItem(int position) {
            // Removes by index, so the rows after it move up one position.
            items.remove(position);
        }

        public void addItemToTop(BlogListBean item) {
            items.add(0, item);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are row positions, so they change when a row above is removed or inserted.
            return position;
        }

        /**
         * Builds or reuses a row through BlogViewHolder. Because rows are recycled, each bind
         * resets the visibility of the follow icon, the forwarded text and the media areas. Each
         * bind also replaces every click listener with one that captures this position and post.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BlogViewHolder viewHolder = null;
            // The post is read from the adapter's list, which is the same list as blogList.
            final BlogListBean blog = items.get(position);

            if (convertView == null) {

                viewHolder = new BlogViewHolder();
                convertView = View.inflate(CommunityBlogActivity_old.this, R.layout.community_weibo_listview_item, null);
                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.item_icon);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.item_time);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.item_content);
                viewHolder.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
                viewHolder.discussLayout = (LinearLayout) convertView.findViewById(R.id.discuss_layout);
                viewHolder.repostLayout = (LinearLayout) convertView.findViewById(R.id.repost_layout);
                viewHolder.favourIcon = (ImageView) convertView.findViewById(R.id.favour);
                viewHolder.discussIcon = (ImageView) convertView.findViewById(R.id.discuss);

                viewHolder.favourCount = (TextView) convertView.findViewById(R.id.favour_count);
                viewHolder.discussCount = (TextView) convertView.findViewById(R.id.discuss_count);
                viewHolder.repostCount = (TextView) convertView.findViewById(R.id.repost_count);

                viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.image_level);
                viewHolder.weiboLayout = (RelativeLayout) convertView.findViewById(R.id.weibo_layout);
                viewHolder.weiboContent = (TextView) convertView.findViewById(R.id.weibo_content);
                viewHolder.gridView = (GridView) convertView.findViewById(R.id.mGridView);

                viewHolder.comicLayout = (RelativeLayout) convertView.findViewById(R.id.comic_layout);
                viewHolder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_layout);
                viewHolder.comicCover = (ImageView) convertView.findViewById(R.id.comic_item_img);
                viewHolder.collectButton = (ImageView) convertView.findViewById(R.id.btn_collect);
                viewHolder.bookNameView = (TextView) convertView.findViewById(R.id.book_name);
                viewHolder.bookTypeView = (TextView) convertView.findViewById(R.id.book_type);
                viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.book_level);
                viewHolder.concernIcon = (ImageView) convertView.findViewById(R.id.image_concern);
                viewHolder.verifiedIcon = (ImageView) convertView.findViewById(R.id.item_v);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BlogViewHolder) convertView.getTag();
            }

            // Hidden first so a recycled row from another author does not keep showing the icon.
            viewHolder.concernIcon.setVisibility(View.GONE);
            // 设置数据
            viewHolder.nameView.setText(CommonUtils.toDisplayText(blog.screenname));

            if (!CommonUtils.isEmpty(blog.createtime)) {
                viewHolder.timeView.setText(CommonUtils.formatTime(blog.createtime));
            }
            // The badge beside the name is chosen from usertype.
            setBadgeBackground(blog.usertype, viewHolder.verifiedIcon);
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording the row lets the detail screen's result (code 22) remove it, and
                    // lets the "101" and "102" events update it.
                    clickedPosition = position;
                    Intent detailIntent = new Intent(CommunityBlogActivity_old.this, NewWeiboDetailActivity.class);
                    detailIntent.putExtra("id", blog.id);
                    startActivityForResult(detailIntent, 22);
                }
            });
            // 关注
            if (blog.isfollow != null && blog.isfollow.equals("0")) {
                viewHolder.concernIcon.setVisibility(View.VISIBLE);
                viewHolder.concernIcon.setBackgroundResource(R.drawable.person_add_concern);
            } else {
                viewHolder.concernIcon.setVisibility(View.GONE);
            }
            // The follow tap passes the current isfollow as isDelete, so an unfollowed author is
            // followed. Posts with id "-1" ignore the tap.
            viewHolder.concernIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blog.id.equals("-1")) {
                        return;
                    }
                    onFollowClick(blog.userid, blog.isfollow, position);
                }
            });

            if (CommonUtils.isEmpty(blog.content)) {
                viewHolder.contentView.setVisibility(View.GONE);
            } else {
                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.contentView.setClickable(true);

                // Posts with havelink "1" are shown whole with mention and topic spans. Other
                // posts go through findBookTitles and the truncating builder.
                if (blog.havelink != null && "1".equals(blog.havelink)) {
                    // 如果含有链接，不截断正文
                    viewHolder.contentView.setText(buildContentSpannable(blog.content, blog.ats, blog.topics));
                } else {
                    ArrayList<ExtendInfoBean> truncateIndex = findBookTitles(blog.content);
                    viewHolder.contentView.setText(buildTruncatedSpannable(blog.content, blog.ats, blog.topics, truncateIndex, null));
                }
                // LinkMovementMethod makes the spans clickable. The listener set below opens the
                // detail screen the same way a tap on the row does.
                viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            viewHolder.contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPosition = position;
                    Intent detailIntent = new Intent(CommunityBlogActivity_old.this, NewWeiboDetailActivity.class);
                    detailIntent.putExtra("id", blog.id);
                    startActivityForResult(detailIntent, 22);
                }
            });
            // The avatar loads through the inherited imageLoader with avatarOptions. Tapping it
            // opens TalentDetailActivity with the author's image, name, level and id.
            imageLoader.displayImage(blog.profileimageurl, viewHolder.avatar, avatarOptions, null);

            viewHolder.avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(parent.getContext(), TalentDetailActivity.class);
                    mIntent.putExtra("headurl", blog.profileimageurl);
                    mIntent.putExtra("username", blog.screenname);
                    mIntent.putExtra("level", blog.userlevel);
                    mIntent.putExtra("userid", blog.userid);
                    startActivity(mIntent);
                }
            });

            // A userlevel from "1" to "9" picks the matching level drawable, and "10" picks the
            // manager badge. Any other value, or null, sets nothing.
            if (blog.userlevel != null) {
                if (blog.userlevel.equals("1")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level1);
                } else if (blog.userlevel.equals("2")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level2);
                } else if (blog.userlevel.equals("3")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level3);
                } else if (blog.userlevel.equals("4")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level4);
                } else if (blog.userlevel.equals("5")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level5);
                } else if (blog.userlevel.equals("6")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level6);
                } else if (blog.userlevel.equals("7")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level7);
                } else if (blog.userlevel.equals("8")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level8);
                } else if (blog.userlevel.equals("9")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.level9);
                } else if (blog.userlevel.equals("10")) {
                    viewHolder.levelIcon.setBackgroundResource(R.drawable.manager);
                }
            }

            // ispraised must be non-null. "1" draws the pressed heart with a red count; anything
            // else draws the normal heart in grey.
            if (blog.ispraised.equals("1")) {
                viewHolder.favourIcon.setBackgroundResource(R.drawable.heart_pressed_2);
                viewHolder.favourCount.setTextColor(Color.parseColor("#e7370c"));
            } else {
                viewHolder.favourIcon.setBackgroundResource(R.drawable.heart_normal_2);
                viewHolder.favourCount.setTextColor(Color.parseColor("#999999"));
            }
            // Each counter shows its number, or the action label when the count is null or "0".
            if (blog.praisecount != null && !blog.praisecount.equals("0")) {
                viewHolder.favourCount.setText(blog.praisecount);
            } else {
                viewHolder.favourCount.setText(getString(R.string.bloglist_praise));
            }
            if (blog.forwardcount != null && !blog.forwardcount.equals("0")) {
                viewHolder.repostCount.setText(blog.forwardcount);
            } else {
                viewHolder.repostCount.setText(getString(R.string.bloglist_repost));
            }
            if (blog.replycount != null && !blog.replycount.equals("0")) {
                viewHolder.discussCount.setText(blog.replycount);
            } else {
                viewHolder.discussCount.setText(getString(R.string.bloglist_reply));
            }
            // The like tap sends the current ispraised as isDelete: "0" adds a like, and anything
            // else removes one.
            viewHolder.favourLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPraiseClick(blog.ispraised, blog.id, position, blog.userid);
                }
            });
            // Storing clickedPosition lets a "102" event raise this row's reply count.
            viewHolder.discussLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPosition = position;
                    openReply(position);
                }
            });
            // For a repost (type "3"), the target is the original in forwardinfo. The reposter's
            // text, mentions, id and name travel as repostContent, ats, atid and atscreenname. For
            // an original post, the post itself is copied into a BlogItemBean. A type "3" post
            // without forwardinfo ignores the tap.
            viewHolder.repostLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (blog.type.equals("3") && blog.forwardinfo == null) {
                        return;
                    }
                    clickedPosition = position;
                    Intent intent = new Intent(CommunityBlogActivity_old.this, RePostDiscussActivity.class);
                    if (blog.type.equals("3")) {
                        intent.putExtra("author", blog.forwardinfo.screenname);
                        intent.putExtra("repost_content", CommonUtils.isEmpty(blog.forwardinfo.content) ? "" : blog.forwardinfo.content);
                        // The cover is the original's first small picture, or its author's avatar
                        // when it has no pictures.
                        intent.putExtra("coverurl", blog.forwardinfo.picurls != null && blog.forwardinfo.picurls.size() > 0 ? blog.forwardinfo.picurls.get(0).smallpictureurl : blog.forwardinfo.profileimageurl);
                        //特殊处理ats
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ats", blog.ats);
                        intent.putExtra("mBundle", bundle);
                        intent.putExtra("repostContent", blog.content);
                        intent.putExtra("atid", blog.userid);
                        intent.putExtra("atscreenname", blog.screenname);
                        intent.putExtra("repostBean", blog.forwardinfo);
                    } else {
                        intent.putExtra("author", blog.screenname);
                        intent.putExtra("repost_content", CommonUtils.isEmpty(blog.content) ? "" : blog.content);
                        intent.putExtra("coverurl", blog.picurls != null && blog.picurls.size() > 0 ? blog.picurls.get(0).smallpictureurl : blog.profileimageurl);

                        // Copies the fields the repost screen reads. List fields are copied only
                        // when non-null, so otherwise the bean keeps its own defaults.
                        BlogItemBean bean = new BlogItemBean();
                        bean.typetagid = blog.typetagid;
                        bean.id = blog.id;
                        bean.userlevel = blog.userlevel;
                        bean.forwardsourceid = blog.forwardsourceid;
                        if (blog.picurls != null) {
                            bean.picurls = blog.picurls;
                        }
                        bean.forwardcount = blog.forwardcount;
                        bean.score = blog.score;
                        if (blog.bookinfo != null) {
                            bean.bookinfo = blog.bookinfo;
                        }
                        if (blog.ats != null) {
                            bean.ats = blog.ats;
                        }
                        bean.goodtype = blog.goodtype;
                        bean.createtime = blog.createtime;
                        bean.replycount = blog.replycount;
                        bean.praisecount = blog.praisecount;
                        bean.userid = blog.userid;
                        if (blog.topics != null) {
                            bean.topics = blog.topics;
                        }
                        intent.putExtra("repostBean", bean);
                    }
                    startActivity(intent);
                }
            });

            // Picks the layout: 1 is a text post, 2 a comic post with book info, 3 and 4 reposts
            // of a text or comic post, and 5 a repost whose forwardinfo is null. 0 covers anything
            // else, such as a comic post without book info or a repost of another type, and hides
            // every media area.
            int type = 0;
            if (blog.type.equals("1")) {// 文字微博(背景白)
                type = 1;
            } else if (blog.type.equals("2") && blog.bookinfo != null) {// 漫画微博(背景白)
                type = 2;
            } else if (blog.type.equals("3") && blog.forwardinfo != null) {// 转发微博
                if (blog.forwardinfo.type.equals("1")) {// 转发文字微博(背景灰)
                    type = 3;
                } else if (blog.forwardinfo.type.equals("2")) {// 转发漫画微博(背景灰)
                    type = 4;
                }
            } else if (blog.type.equals("3") && blog.forwardinfo == null) {
                type = 5;
            }
            // itemBean is the post whose pictures or book are drawn. It is a copy of the post for
            // types 1 and 2, the forwarded original for 3 and 4, and an empty bean otherwise.
            BlogItemBean itemBean = new BlogItemBean();
            viewHolder.weiboContent.setVisibility(View.GONE);
            if (type == 1 || type == 2) {
                itemBean.typetagid = blog.typetagid;
                itemBean.id = blog.id;
                itemBean.userlevel = blog.userlevel;
                itemBean.forwardsourceid = blog.forwardsourceid;
                if (blog.picurls != null) {
                    itemBean.picurls = blog.picurls;
                }
                itemBean.forwardcount = blog.forwardcount;
                itemBean.score = blog.score;
                if (blog.bookinfo != null) {
                    itemBean.bookinfo = blog.bookinfo;
                }
                if (blog.ats != null) {
                    itemBean.ats = blog.ats;
                }
                itemBean.goodtype = blog.goodtype;
                itemBean.createtime = blog.createtime;
                itemBean.replycount = blog.replycount;
                itemBean.praisecount = blog.praisecount;
                itemBean.userid = blog.userid;
                if (blog.topics != null) {
                    itemBean.topics = blog.topics;
                }
            } else if (type == 3 || type == 4) {
                itemBean = blog.forwardinfo;
                if (!CommonUtils.isEmpty(itemBean.content)) {
                    viewHolder.weiboContent.setVisibility(View.VISIBLE);
                    viewHolder.weiboContent.setText("@" + itemBean.screenname + ":" + itemBean.content);
                    // The "@name:" text goes to buildHighlightSpan with the name's length and the
                    // original author's id. Tapping the text opens the detail of the reposting
                    // post, not of the original.
                    viewHolder.weiboContent.setText(buildHighlightSpan("@" + itemBean.screenname + ":" + itemBean.content, itemBean.screenname.length(), itemBean.userid));
                    viewHolder.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
                    viewHolder.weiboContent.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            Intent detailIntent = new Intent(CommunityBlogActivity_old.this, NewWeiboDetailActivity.class);
                            detailIntent.putExtra("id", blog.id);
                            startActivityForResult(detailIntent, 22);
                        }
                    });
                }
            }

            if (type == 1 || type == 3) {
                viewHolder.gridView.setVisibility(View.VISIBLE);
                viewHolder.comicLayout.setVisibility(View.GONE);
                viewHolder.deleteLayout.setVisibility(View.GONE);
                if (type == 1) {
                    // Own posts get a white background and reposts a light grey one; the comic
                    // branch below follows the same rule.
                    viewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    viewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                }
                // Pictures come from itemBean, so a repost shows the original's pictures.
                if (itemBean.picurls != null && itemBean.picurls.size() > 0) {
                    ArrayList<WeiboPicUrlBean> picurls = new ArrayList<WeiboPicUrlBean>();
                    picurls.addAll(itemBean.picurls);
                    boolean showMoreMark = false;
                    // At most nine pictures are shown. Any beyond the ninth are dropped from this
                    // copy and showMoreMark is set, so the ninth cell carries the more icon.
                    // Example: 12 pictures keep 9 and set the mark.
                    while (picurls.size() > 9) {
                        picurls.remove(9);
                        showMoreMark = true;
                    }
                    int size = picurls.size();
                    // The cell side is a third of screenWidth after a 20 dp margin. The grid gets
                    // one, two or three rows of that height, plus 5, 10 or 15 dp, for up to 3, up
                    // to 6 or more pictures. Example: 5 pictures give two rows plus 10 dp.
                    int pittureWidth = (screenWidth - DensityUtils.dip2px(CommunityBlogActivity_old.this, 20.0F)) / 3;
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.gridView.getLayoutParams();
                    if (size > 6) {
                        linearParams.height = pittureWidth * 3 + DensityUtils.dip2px(CommunityBlogActivity_old.this, 15.0F);
                    } else if (size > 3) {
                        linearParams.height = pittureWidth * 2 + DensityUtils.dip2px(CommunityBlogActivity_old.this, 10.0F);
                    } else {
                        linearParams.height = pittureWidth + DensityUtils.dip2px(CommunityBlogActivity_old.this, 5.0F);
                    }
                    viewHolder.gridView.setLayoutParams(linearParams);
                    // A new adapter is created on each bind, carrying the post id, the more-mark
                    // flag and the row position.
                    NinePicAdapter adapter = new NinePicAdapter(blog.id, showMoreMark, position);
                    viewHolder.gridView.setAdapter(adapter);
                    List<WeiboPicUrlBean> mList = new ArrayList<WeiboPicUrlBean>();
                    // 用占位项补满每一行
                    if (size == 1 || size == 4 || size == 7) {
                        mList.addAll(picurls);
                        mList.add(new WeiboPicUrlBean("-2"));
                        mList.add(new WeiboPicUrlBean("-2"));
                        adapter.addList(mList);
                    } else if (size == 2 || size == 5 || size == 8) {
                        mList.addAll(picurls);
                        mList.add(new WeiboPicUrlBean("-2"));
                        adapter.addList(mList);
                    } else {
                        // Counts of 3, 6 or 9 already fill whole rows, so they are passed without
                        // padding.
                        adapter.addList(picurls);
                    }

                    viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                            // Cells at or past the post's full picture count, which are the
                            // padding cells, open the detail screen. Real cells open
                            // BlogImagePreviewActivity with the full, untrimmed picture list and
                            // the tapped index. With 4 pictures, positions 4 and 5 go to detail.
                            if (position1 >= (blog.type.equals("3") ? blog.forwardinfo.picurls.size() : blog.picurls.size())) {
                                clickedPosition = position;
                                Intent detailIntent = new Intent(CommunityBlogActivity_old.this, NewWeiboDetailActivity.class);
                                detailIntent.putExtra("id", blog.id);
                                startActivityForResult(detailIntent, 22);
                                return;
                            }

                            Intent intent = new Intent(CommunityBlogActivity_old.this, BlogImagePreviewActivity.class);
                            Bundle mBundle = new Bundle();
                            mBundle.putSerializable("picurls", blog.type.equals("3") ? blog.forwardinfo.picurls : blog.picurls);
                            intent.putExtra("mBundle", mBundle);
                            intent.putExtra("position", position1);
                            startActivity(intent);
                        }
                    });
                } else {
                    viewHolder.gridView.setVisibility(View.GONE);
                }

            } else if (type == 2 || type == 4) {
                // Comic posts hide the grid and show the book card instead.
                viewHolder.gridView.setVisibility(View.GONE);
                viewHolder.comicLayout.setVisibility(View.VISIBLE);
                viewHolder.deleteLayout.setVisibility(View.GONE);
                if (type == 2) {
                    viewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    viewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                }
                viewHolder.comicLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CommunityBlogActivity_old.this, BookDetailActivity.class);
                        // The book id comes from the original for reposts and from the post itself
                        // otherwise.
                        intent.putExtra("bigBookId", blog.type.equals("3") ? blog.forwardinfo.bookinfo.id : blog.bookinfo.id);// bigbookid
                        startActivity(intent);
                    }
                });

                // For types 2 and 4, itemBean's bookinfo is non-null, as the type choice above
                // requires.
                viewHolder.bookNameView.setText(itemBean.bookinfo.bookname);
                viewHolder.bookTypeView.setText(itemBean.bookinfo.author);

                // score is halved for the rating bar: "8" shows 4.0 stars. An empty score skips
                // parsing.
                if (!TextUtils.isEmpty(itemBean.score)) {
                    viewHolder.ratingBar.setRating(Float.parseFloat(itemBean.score) / 2);
                }
                // The cover loads with the same options as the grid pictures.
                imageLoader.displayImage(itemBean.bookinfo.coverurl, viewHolder.comicCover, coverOptions, null);
                viewHolder.collectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The collect tap passes the same book id choice to collectBook.
                        collectBook(blog.type.equals("3") ? blog.forwardinfo.bookinfo.id : blog.bookinfo.id);
                    }
                });

            } else if (type == 5) {
                // Type 5 shows only the deleted-post area.
                viewHolder.deleteLayout.setVisibility(View.VISIBLE);
                viewHolder.gridView.setVisibility(View.GONE);
                viewHolder.comicLayout.setVisibility(View.GONE);
                viewHolder.weiboContent.setVisibility(View.GONE);
            } else {
                // Type 0 hides every media area, leaving the name, text and counters.
                viewHolder.deleteLayout.setVisibility(View.GONE);
                viewHolder.gridView.setVisibility(View.GONE);
                viewHolder.comicLayout.setVisibility(View.GONE);
                viewHolder.weiboContent.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * View references found once per inflated row and kept in the row's tag.
         */
        class BlogViewHolder {
            public CircleImageView avatar;// 头像
            public TextView nameView;// 昵称
            public TextView timeView;// 时间
            public TextView contentView;// 正文
            public LinearLayout favourLayout;// 点赞
            public LinearLayout discussLayout;// 讨论
            public LinearLayout repostLayout;// 转发
            public ImageView favourIcon;
            public ImageView discussIcon;
            public TextView favourCount;// 点赞数
            public TextView discussCount;
            public TextView repostCount;
            public ImageView levelIcon;// 级别
            public RelativeLayout weiboLayout;// 微博item
            public RelativeLayout comicLayout;
            public RelativeLayout deleteLayout;// 微博已删除
            public GridView gridView;// 图片九宫格
            public TextView weiboContent;// 转发微博内容
            public ImageView verifiedIcon;
            public ImageView comicCover;
            public ImageView collectButton;
            public TextView bookNameView;
            public TextView bookTypeView;
            public RatingBar ratingBar;
            public ImageView concernIcon;// 关注
        }
    }

    /**
     * Grid adapter for one post's pictures. id and position belong to the post and its list row,
     * so a tap on the more icon can set clickedPosition and open that post's detail.
     */
    class NinePicAdapter extends BaseListAdapter<WeiboPicUrlBean> {
        private String id;
        private boolean showMoreIcon;
        private int position;

        /**
         * position is the list row of the post, not a cell index.
         */
        public NinePicAdapter(String id, boolean showMoreIcon, int position) {
            this.id = id;
            this.showMoreIcon = showMoreIcon;
            this.position = position;
        }

        @Override
        public int getContentView() {
            return R.layout.blog_ninepic_girdview_item;
        }

        /**
         * The position parameter is the cell index; the row index is read from
         * NinePicAdapter.this.position.
         */
        @Override
        public void initView(View convertView, final int position, ViewGroup parent) {
            WeiboPicUrlBean weiboPicUrlBean = getItem(position);
            ImageView image = (ImageView) getView(convertView, R.id.image);
            ImageView mark = (ImageView) getView(convertView, R.id.mark);
            ImageView imageView = (ImageView) getView(convertView, R.id.more);
            // The more icon appears only on the ninth cell (index 8), and only when pictures were
            // trimmed.
            if (position == 8 && showMoreIcon) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            // The more icon opens the post detail with request code 22, so a deletion there
            // removes this row.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickedPosition = NinePicAdapter.this.position;
                    Intent detailIntent = new Intent(CommunityBlogActivity_old.this, NewWeiboDetailActivity.class);
                    detailIntent.putExtra("id", NinePicAdapter.this.id);
                    startActivityForResult(detailIntent, 22);
                }
            });
            // Each image gets the same cell height that the grid height in getView was computed
            // from.
            int pittureWidth = (screenWidth - DensityUtils.dip2px(CommunityBlogActivity_old.this, 20.0F)) / 3;
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            linearParams.height = pittureWidth;
            image.setLayoutParams(linearParams);
            // Cells whose blogid is "-2" stay INVISIBLE rather than GONE, so they still take up
            // their cell. A URL containing ".gif", in any letter case, shows the GIF mark.
            if (!weiboPicUrlBean.blogid.equals("-2")) {
                image.setVisibility(View.VISIBLE);
                if (weiboPicUrlBean.smallpictureurl.toLowerCase().indexOf(".gif") != -1) {
                    mark.setVisibility(View.VISIBLE);
                } else {
                    mark.setVisibility(View.GONE);
                }
                // The small picture loads with coverOptions.
                imageLoader.displayImage(weiboPicUrlBean.smallpictureurl, image, coverOptions, null);
            } else {
                image.setVisibility(View.INVISIBLE);
                mark.setVisibility(View.INVISIBLE);
            }
        }
    }
}
