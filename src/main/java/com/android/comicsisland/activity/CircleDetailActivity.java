/*
 * Shows one discussion post with its header (author, text, pictures, an optional comic card and
 * liker avatars) and a paged reply list that is split into a stickied list and a normal list.
 * onCreate asks for the post detail. Every request carries an action number, and onResponse sends
 * each answer to its handler. The detail handler then starts the like list, the reply pages and
 * the role check through refreshDetail. Shared fields carry state between the steps:
 * selectedPosition and isHotReply mark the reply that a popup was opened on, operateType and
 * idType have to be set before requestManage, and the can* flags decide which moderation entries
 * appear.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussReplyBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.LikeBean;
import com.android.comicsisland.bean.PicUrlBean;
import com.android.comicsisland.bean.ReplyBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.peltario.radiusimage.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click and scroll listener interfaces itself. One onClick switch serves the title
 * bar, the bottom bar and the post popup buttons, and the scroll callbacks drive loading more
 * pages.
 */
public class CircleDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private ListView mainList;
    private View headerView;
    private ListView hotList;
    /**
     * hotAdapter holds stickied replies (toptype "2") shown inside the header's hot list, and
     * mainAdapter holds all other replies. A position stored in selectedPosition indexes whichever
     * adapter isHotReply names.
     */
    private DiscussReplyAdapter hotAdapter, mainAdapter;
    private ImageView headImage, likeButton, replyButton;
    private ImageView rightButton;
    private TextView userNameView, titleText;
    private LinearLayout hotReplyLayout;
    /**
     * Comic facts filled by onBigBookLoaded and read by addToBookrack when it writes the shelf
     * row. bigBookId is set by the collect button before that request chain starts.
     */
    private String fromPage, sectionId, coverUrl, bigBookName, bigBookId, superscript, gradeScore, bookAuthor;
    /**
     * Row index inside hotAdapter or mainAdapter, not the ListView position (which also counts the
     * header). It is recorded when a reply's more button is tapped and read by the manage, reply
     * and activity-result handlers.
     */
    private int selectedPosition;
    /**
     * When true, leaving the screen clears the activity stack and reopens the tab screen on its
     * "hot" tab.
     */
    private Boolean returnToHot = false;
    //贴吧详情信息
    private TextView likeCountView, replyCountView, hotReplyCountView;
    private ImageView levelIcon;
    private TextView timeView, titleView, descriptionView;
    private LinearLayout imageContainer;
    private DisplayImageOptions coverOptions, avatarOptions;
    private LinearLayout likeHeadLayout;
    /**
     * ListView position of the last visible row as reported by onScroll. Position 0 is the header,
     * so the last reply row has the position mainAdapter.getCount().
     */
    private int lastVisibleItem = 0;
    /**
     * Whether the current user has liked the post. bindDiscuss sets it from the detail, and each
     * successful like request flips it.
     */
    private boolean liked = false;
    /**
     * True when the reply chosen through its more button is a stickied one in hotAdapter. It
     * selects which adapter selectedPosition refers to and whether a sticky request means
     * "unstick".
     */
    private boolean isHotReply = false;
    /**
     * Post detail, null until the detail answer arrives. The popups, manage requests and like
     * button all read it.
     */
    private DiscussBookListBean discussBean;
    /**
     * Page number of the reply list. It starts at 1, goes up by one for each load-more, and is
     * reset to 1 when a new reply arrives or the detail is refreshed.
     */
    private int pageNo = 1;
    /**
     * Set by a refresh so that the next non-empty reply page replaces both lists instead of
     * appending to them.
     */
    private boolean refreshing = false;
    /**
     * Set once a reply page comes back empty or with fewer than 20 rows. While it is set,
     * scrolling to the bottom asks for nothing more.
     */
    private boolean noMoreReplies = false;
    /**
     * Both popups are built on first use and kept for later shows. morePopup is the popup for a
     * reply row.
     */
    private PopupWindow reportPopup, morePopup;
    private View reportView, moreView;
    /**
     * Permission flags from handleRoleFunctions. Nothing shown here resets them to false.
     */
    private boolean canMarkGood = false;
    private boolean canSetTop = false;
    private boolean canDelete = false;
    /**
     * Community of the post, copied from the detail. handleRoleFunctions matches role rows that
     * are not global against it.
     */
    private String communityId = "";
    /**
     * operateType is the moderation kind sent by requestManage: "1" marks a post good, "2" sets
     * sticky and "3" deletes. idType is "1" for the post and "2" for a reply. handleManageResult
     * reads both fields again, so they must still hold the values of the request being answered.
     */
    private String operateType = "";
    /**
     * Header counters taken from the detail, then stepped by one on each like, reply, sticky move
     * or delete, so the texts change without a refetch.
     */
    private int likeTotal = 0, replyTotal = 0, hotReplyTotal = 0;
    /**
     * Likers currently shown as avatars. The like-list answer replaces the contents, and the local
     * like and unlike actions change one entry.
     */
    private List<LikeBean> likeBeans = new ArrayList<>();

    /**
     * discussId is the post id from the launching intent and is reused when the detail is
     * requested again after login.
     */
    private String discussId, idType = "";

    public DatabaseOperator database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circledetail);
        database = DatabaseOperator.getInstance(getApplicationContext());
        // The database is opened here because the collect flow later queries and inserts into
        // MY_COLLECTION through it.
        database.open();
        int defColor = R.color.C2;
        coverOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(defColor, true
                , ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
        avatarOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.log_icon_normal);
        Intent toDetail = getIntent();
        // Post id to load, taken from the "id" extra.
        discussId = toDetail.getStringExtra("id");
        // Marks where the screen was opened from. The value "MainActivity" makes back navigation
        // open the tab screen first.
        fromPage = toDetail.getStringExtra("ad");
        initViews();
        // The views must exist before this call, because the answer's handler binds into them.
        requestDetail(discussId);
        // Subscribes to string events that onEventMainThread handles. onDestroy unsubscribes.
        EventBus.getDefault().register(this);
    }

    /**
     * Asks for the post detail with action 12, including the current user id so that the answer
     * can carry that user's like state. Without network nothing is sent and the screen stays
     * unfilled.
     */
    private void requestDetail(String discussId) {
        if (CommonUtils.isNetworkAvailable(CircleDetailActivity.this)) {
            // The shared parameter map is cleared first so that keys from an earlier request are
            // not sent again.
            extraParams.clear();
            extraParams.put("id", discussId);
            extraParams.put("userid", ApiConstants.CURRENT_USER.uid);
            sendRequest(ApiConstants.API_BASE_URL + ApiConstants.GET_DISCUSS_INFO_V2_PATH, true, 12);
        }
    }

    /**
     * Despite the name, this fetches the list of users who liked the post (up to 20, always page
     * 1). Action -1 routes the answer to handleLikeList.
     */
    private void requestReplies(String discussId) {
        if (CommonUtils.isNetworkAvailable(CircleDetailActivity.this)) {
            extraParams.clear();
            extraParams.put("discussid", discussId);
            extraParams.put("pageno", "1");
            extraParams.put("pagesize", "20");
            sendRequest(ApiConstants.API_BASE_URL + ApiConstants.PRAISE_INFO_LIST_PATH, true, -1);
        }
    }

    /**
     * Runs after each detail answer. It reloads likers, replies and roles and binds the header. It
     * does nothing while no detail has arrived.
     */
    private void refreshDetail() {
        if (discussBean == null) {
            return;
        }
        requestReplies(discussBean.id);
        // Starts again from page 1 with refreshing set, so the returned rows replace the rows
        // already shown.
        noMoreReplies = false;
        // pageNo has to be 1 here because requestReplyPage reads the field when it builds the
        // request.
        pageNo = 1;
        refreshing = true;
        requestReplyPage(discussBean.id);
        // The header is bound from the already parsed bean while the list requests are still in
        // flight.
        bindDiscuss(discussBean);
        // The role check comes last because handleRoleFunctions compares rows against
        // discussBean's section and the community id.
        requestRoleFunctions();
    }

    public void initViews() {
        // The header layout is inflated on its own and given list layout params, because it is
        // placed inside the ListView as a header row.
        headerView = View.inflate(this, R.layout.listview_head_circledetail, null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        rightButton = (ImageView) findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.drawable.report_bg);
        rightButton.setOnClickListener(this);
        //贴吧头部
        levelIcon = (ImageView) headerView.findViewById(R.id.level);
        timeView = (TextView) headerView.findViewById(R.id.time);
        titleView = (TextView) headerView.findViewById(R.id.imageTitle);
        descriptionView = (TextView) headerView.findViewById(R.id.imageDescript);
        imageContainer = (LinearLayout) headerView.findViewById(R.id.imagesLayout);
        headImage = (ImageView) headerView.findViewById(R.id.head);
        headImage.setOnClickListener(this);
        likeCountView = ((TextView) headerView.findViewById(R.id.likeCount));
        replyCountView = (TextView) headerView.findViewById(R.id.reply);
        hotReplyCountView = (TextView) headerView.findViewById(R.id.reply_hot);
        likeHeadLayout = (LinearLayout) headerView.findViewById(R.id.likeHead);
        headLayout = (RelativeLayout) headerView.findViewById(R.id.headLayout);
        comicLayout = (RelativeLayout) headerView.findViewById(R.id.comic_layout);
        comicImage = (ImageView) headerView.findViewById(R.id.comic_item_img);
        collectButton = (ImageView) headerView.findViewById(R.id.btn_collect);
        bookNameView = (TextView) headerView.findViewById(R.id.book_name);
        bookTypeView = (TextView) headerView.findViewById(R.id.book_type);
        bookRating = (RatingBar) headerView.findViewById(R.id.book_level);
        hotList = (ListView) headerView.findViewById(R.id.mlistview_hot);
        hotReplyLayout = (LinearLayout) headerView.findViewById(R.id.layout_reply_hot);

        //贴吧底部
        likeButton = (ImageView) findViewById(R.id.btnLike);
        likeButton.setOnClickListener(this);
        replyButton = (ImageView) findViewById(R.id.btnReply);
        replyButton.setOnClickListener(this);
        //用户信息
        titleText = (TextView) findViewById(R.id.title);
        userNameView = (TextView) headerView.findViewById(R.id.userName);
        mainList = (ListView) findViewById(R.id.listView);
        // Added as a non-selectable header before setAdapter, which older platform versions
        // require. Every reply's ListView position is therefore one higher than its adapter index.
        mainList.addHeaderView(headerView, null, false);
        mainAdapter = new DiscussReplyAdapter();
        mainList.setAdapter(mainAdapter);
        mainList.setOnScrollListener(this);
        mainList.setDividerHeight(0);
        // The hot list sits inside the header and uses the same row adapter class, so stickied
        // rows look like normal ones.
        hotAdapter = new DiscussReplyAdapter();
        hotList.setAdapter(hotAdapter);
    }

    private RelativeLayout headLayout;
    public RelativeLayout comicLayout;
    public RatingBar bookRating;
    public TextView bookNameView, bookTypeView;
    public ImageView comicImage, collectButton;

    //主帖的更多弹窗：举报、删除、加精、置顶
    private void showMorePopup() {
        // The post popup is inflated once. Later calls only refresh which entries are visible,
        // because the permission flags and the post state may have changed.
        if (reportPopup == null) {
            reportView = View.inflate(this, R.layout.pop_report, null);
            ImageView btnReport = (ImageView)reportView.findViewById(R.id.btnReport);
            btnReport.setOnClickListener(this);
            reportView.setFocusable(true);
            reportView.setFocusableInTouchMode(true);
            reportPopup = new PopupWindow(reportView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fixPopupWindowScroll(reportPopup);
        }
        // The delete entry is shown only when the role check granted delete rights.
        if (canDelete) {
            reportView.findViewById(R.id.layout_function1).setVisibility(View.VISIBLE);
            View btnDelete = reportView.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(this);
        } else {
            reportView.findViewById(R.id.layout_function1).setVisibility(View.GONE);
        }
        // The mark-good entry needs both the right and a known isgood value. When isgood is null
        // the entry stays hidden. Otherwise its text says whether the action will mark or unmark.
        if (canMarkGood) {
            TextView likeText = (TextView)reportView.findViewById(R.id.text_good);
            if (discussBean.isgood == null) {
                reportView.findViewById(R.id.layout_function2).setVisibility(View.GONE);
            } else {
                if (discussBean.isgood.equals("1")) {
                    likeText.setText("Cancel加精");
                } else { //已加精则正好相反
                    likeText.setText("加精");
                }
            }
            // The click listener is attached only when the entry is visible, so a hidden entry
            // never receives one here.
            if (discussBean.isgood != null) {
                reportView.findViewById(R.id.layout_function2).setVisibility(View.VISIBLE);
                View btnSuper = reportView.findViewById(R.id.btnSuper);
                btnSuper.setOnClickListener(this);
            }
        } else {
            reportView.findViewById(R.id.layout_function2).setVisibility(View.GONE);
        }
        // The sticky entry follows the same rule, keyed on toptype, where "2" means the post is
        // already sticky.
        if (canSetTop) {
            TextView topText = (TextView)reportView.findViewById(R.id.text_top);
            if (discussBean.toptype == null) {
                reportView.findViewById(R.id.layout_function3).setVisibility(View.GONE);
            } else {
                if (discussBean.toptype.equals("2")) {
                    topText.setText("Cancel sticky");
                } else { //同理
                    topText.setText("sticky");
                }
            }
            if (discussBean.toptype != null) {
                reportView.findViewById(R.id.layout_function3).setVisibility(View.VISIBLE);
                View btnTop = reportView.findViewById(R.id.btnTop);
                btnTop.setOnClickListener(this);
            }
        } else {
            reportView.findViewById(R.id.layout_function3).setVisibility(View.GONE);
        }
        // 设置popwindow的背景
        reportPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A focusable popup takes key and touch input, so the back key closes it before it reaches
        // the activity.
        reportPopup.setFocusable(true);
        reportPopup.setOutsideTouchable(false);
        reportPopup.isOutsideTouchable();
        reportPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
            }
        });
        reportPopup.update();
        // Anchored under the title bar's right button.
        reportPopup.showAsDropDown(rightButton, 0, 0); //默认居左的
    }

    /**
     * Requests one page of 20 replies for the page number currently in pageNo. Action 20 routes
     * the answer to handleReplyList.
     */
    private void requestReplyPage(String discussId) {
        if (CommonUtils.isNetworkAvailable(CircleDetailActivity.this)) {
            extraParams.clear();
            extraParams.put("discussid", discussId);
            // pageNo is read at send time, so callers set or increment it before calling.
            extraParams.put("pageno", "" + pageNo);
            extraParams.put("pagesize", "20");
            sendRequest(ApiConstants.API_BASE_URL + ApiConstants.REPLY_LIST_PATH, true, 20);
        }
    }

    /**
     * Sends a report with action 19, which handleReplySent answers. The post button uses feed type
     * "3" and the reply popup uses "4".
     */
    private void reportDiscuss(String feedbackdiscussid, String type) {
        if (CommonUtils.isNetworkAvailable(CircleDetailActivity.this)) {
            JSONObject object = new JSONObject();
            try {
                // A JSONException here is only printed, and the object is posted with whatever
                // keys were added before the failure.
                object.put("feedtype", type);
                object.put("feedbackdiscussid", feedbackdiscussid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.ADD_FEEDBACK_PATH, object, true, 19);
        }
    }

    /**
     * Toggles the like with action 18. praisetype carries the current ispraised value, so "0" asks
     * for a like and "1" asks for an unlike; handleLikeResult flips the stored value after
     * success.
     */
    private void praiseDiscuss(String loginUserId, DiscussBookListBean mDiscussBean) {
        if (CommonUtils.isNetworkAvailable(CircleDetailActivity.this)) {
            JSONObject object = new JSONObject();
            try {
                object.put("userid", loginUserId);
                object.put("discussid", mDiscussBean.id);
                object.put("discusstype", "1");
                object.put("praisetype", mDiscussBean.ispraised);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.PRAISE_ADD_PATH, object, true, 18);
        }
    }

    /**
     * 收到 "5"（回复）时刷新点赞与回复列表
     *
     * @param type
     */
    public void onEventMainThread(String type) {
        // Event "5" means a reply was added. Likers and page 1 of the replies are reloaded with
        // refreshing set, and the reply count goes up by one locally, for example from 7 to 8.
        if ("5".equals(type)) {
            requestReplies(discussBean.id);
            noMoreReplies = false;
            pageNo = 1;
            refreshing = true;
            requestReplyPage(discussBean.id);
            replyCountView.setText(String.format(getString(R.string.discuss_replycount), ++replyTotal));
        }
    }

    /**
     * Every action goes to a handler by number. Action -1 is the like-list request, and the
     * comic-detail and source requests are sent with actions 23 and 24.
     */
    @Override
    protected void onResponse(String result, int action) {
        super.onResponse(result, action);
        // Unknown action numbers fall through to default and are ignored.
        switch (action) {
            case -1:
                handleLikeList(result);
                break;
            case 12:
                handleDetailResult(result);
                break;
            case 18:
                handleLikeResult(result);
                break;
            case 19:
                handleReplySent(result);
                break;
            case 20:
                handleReplyList(result);
                break;
            case 23:
                onBigBookLoaded(result);
                break;
            case 24:
                addToBookrack(result);
                break;
            case 30:
                handleRoleFunctions(result);
                break;
            case 31:
                handleManageResult(result);
                break;
            default:
                break;
        }
    }

    /**
     * Step two of adding to the shelf, answering action 23. It keeps cover, name, badge, score,
     * author and section from the first comic in "comicsdetail" and then starts step three.
     */
    private void onBigBookLoaded(String result) {
        try {
            if (result != null) {
                String code = JsonUtils2.getValue(result, "code");
                if (code.equals("200")) {
                    String dataInfo = CommonUtils.getJsonField(result, "info"); //get data
                    String detail = CommonUtils.getJsonField(dataInfo, "comicsdetail");
                    List<BigBookBean> bigBookList = new ArrayList<>();
                    // A length of 2 or less, as in "[]", is taken as no data and skips parsing.
                    if (detail != null && detail.length() > 2) {
                        Type listType = new TypeToken<ArrayList<BigBookBean>>() {}.getType();
                        bigBookList = (new Gson()).fromJson(detail, listType);
                        // An empty parsed list leaves the earlier comic fields unchanged and shows
                        // a retry toast.
                        if (bigBookList != null && bigBookList.size() > 0) {
                            coverUrl = bigBookList.get(0).coverurl;
                            bigBookName = bigBookList.get(0).bigbook_name;
                            superscript = bigBookList.get(0).superscript;
                            gradeScore = bigBookList.get(0).gradescore;
                            bookAuthor = bigBookList.get(0).bigbook_author;
                            sectionId = bigBookList.get(0).communitysectionid;
                        } else {
                            showToast("Please try again later.", 0);
                        }
                    }
                    // The source request runs for every 200 answer, even when no comic row was
                    // parsed. addToBookrack then writes whatever comic fields are held.
                    requestBigBook();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Step three, answering action 24. From the first source row it builds a shelf record that
     * merges the comic fields kept in step two with the source's update text, book id, update date
     * and part total.
     */
    private void addToBookrack(String result) {
        try {
            if (result != null) {
                String code = JsonUtils2.getValue(result, "code");
                if (code.equals("200")) {
                    String dataInfo = CommonUtils.getJsonField(result, "info"); //get data
                    String source = CommonUtils.getJsonField(dataInfo, "comicssource");
                    List<SourceBean> sourceList = new ArrayList<>();
                    // An empty or "[]"-sized source list shows a retry toast and writes nothing.
                    if (!TextUtils.isEmpty(source) && source.length() > 2) {
                        Type listType = new TypeToken<ArrayList<SourceBean>>() {}.getType();
                        sourceList = (new Gson()).fromJson(source, listType);
                        if (sourceList != null && sourceList.size() > 0) {
                            SourceBean sourceBean = sourceList.get(0);
                            ContentValues values = new ContentValues();
                            values.put("communitysectionid", sectionId);
                            values.put("UPDATAPARTNAME", sourceBean.updatemessage);//最新更新
                            values.put("bigmid", bigBookId);
                            values.put("bigmname", bigBookName);
                            values.put("lastselect", 0);
                            values.put("mid", sourceBean.book_id);
                            values.put("mname", bigBookName);
                            values.put("superscript", superscript);
                            values.put("cid", "0");
                            values.put("cname", "0");
                            values.put("cnum", 0);
                            values.put("author", bookAuthor);
                            values.put("score", gradeScore);
                            values.put("logourl", coverUrl);
                            values.put("processtype", "0");
                            values.put("readtime", CommonUtils.formatDate(new Date()));
                            values.put("LASTUPTIME", sourceBean.updatedate);
                            values.put("upflag", 0);
                            values.put("cate", 1);
                            values.put("pageurl", "null");
                            values.put("lastupcid", sourceBean.totalpart);
                            values.put("first", 1);
                            // Exactly one row is inserted. checkCollected, which runs before the
                            // whole chain, checks for an existing row with the same BIGMID.
                            database.insertRow("MY_COLLECTION", values);
                            Toast.makeText(this, R.string.add_bookrack, Toast.LENGTH_SHORT).show();
                            // The string event "1" is broadcast after the insert, for listeners
                            // outside this screen.
                            EventBus.getDefault().post("1");
                        }
                    } else {
                        showToast("Please try again later.", 0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a successful moderation answer (action 31) to local state, so the lists and counts
     * change without a refetch. It relies on operateType, idType, isHotReply and selectedPosition
     * still holding the values of the request.
     */
    private void handleManageResult(String result) {
        if (result != null) {
            try {
                // Code 820 only shows a login-timeout toast and changes nothing.
                if (JsonUtils2.getValue(result, "code").equals("820")) {
                    ToastUtil.showShort(this, "登录超时，请重新登录");
                } else {
                    if (JsonUtils2.getValue(result, "code").equals("200")) {
                        if (morePopup != null && morePopup.isShowing()) {
                            morePopup.dismiss();
                        }
                        String str = "";
                        // Marking good flips isgood between "1" and "0", and the toast names the
                        // new state. Example: isgood "1" becomes "0" with the cancel message.
                        if (operateType.equals("1")) { //加精
                            if (discussBean.isgood.equals("1")) {
                                discussBean.isgood = "0"; //取消加精
                                str = getString(R.string.disscuss_manage_success4);
                            } else {
                                discussBean.isgood = "1";
                                str = getString(R.string.disscuss_manage_success1);
                            }
                        } else if (operateType.equals("2")) { //sticky
                            if (idType.equals("1")) { //主帖
                                // Post sticky flips toptype between "2" (sticky) and "1".
                                if (discussBean.toptype.equals("2")) {
                                    discussBean.toptype = "1";
                                    str = getString(R.string.disscuss_manage_success5);
                                } else {
                                    discussBean.toptype = "2";
                                    str = getString(R.string.disscuss_manage_success2);
                                }
                            } else { //评论置顶
                                // Unsticking a reply sets its toptype to "0", moves it to the top
                                // of the normal list and then removes it from the hot list. It is
                                // read before it is removed, because removal shifts later indexes.
                                // The hot count falls by one and the reply count rises by one; the
                                // hot block hides when its count reaches 0.
                                if (isHotReply) { //置顶转普通
                                    str = getString(R.string.disscuss_manage_success5);
                                    hotAdapter.getList().get(selectedPosition).toptype = "0";
                                    List<DiscussReplyBean> reply = new ArrayList<>();
                                    reply.add(hotAdapter.getList().get(selectedPosition));
                                    mainAdapter.addTopList(reply);
                                    hotAdapter.removeItem(selectedPosition);
                                    hotReplyCountView.setText(String.format(getString(R.string.discuss_hotreplycount), --hotReplyTotal));
                                    if (hotReplyTotal == 0) {
                                        hotReplyLayout.setVisibility(View.GONE);
                                    } else {
                                        hotReplyLayout.setVisibility(View.VISIBLE);
                                    }
                                    replyCountView.setText(String.format(getString(R.string.discuss_replycount), ++replyTotal));
                                } else { //普通置顶
                                    str = getString(R.string.disscuss_manage_success2);
                                    mainAdapter.getList().get(selectedPosition).toptype = "2";
                                    List<DiscussReplyBean> reply = new ArrayList<>();
                                    reply.add(mainAdapter.getList().get(selectedPosition));
                                    hotAdapter.addTopList(reply);
                                    mainAdapter.removeItem(selectedPosition);
                                    hotReplyCountView.setText(String.format(getString(R.string.discuss_hotreplycount), ++hotReplyTotal));
                                    if (hotReplyTotal == 0) {
                                        hotReplyLayout.setVisibility(View.GONE);
                                    } else {
                                        hotReplyLayout.setVisibility(View.VISIBLE);
                                    }
                                    replyCountView.setText(String.format(getString(R.string.discuss_replycount), --replyTotal));
                                }
                            }
                        } else if (operateType.equals("3")) { //delete
                            str = getString(R.string.disscuss_manage_success3);
                            // A deleted reply is removed from the adapter it came from and that
                            // adapter's counter drops. A deleted post (idType "1") gets only the
                            // toast.
                            if (idType.equals("2")) { //评论
                                if (isHotReply) {
                                    hotReplyCountView.setText(String.format(getString(R.string.discuss_hotreplycount), --hotReplyTotal));
                                    if (hotReplyTotal == 0) {
                                        hotReplyLayout.setVisibility(View.GONE);
                                    } else {
                                        hotReplyLayout.setVisibility(View.VISIBLE);
                                    }
                                    hotAdapter.removeItem(selectedPosition);
                                } else {
                                    replyCountView.setText(String.format(getString(R.string.discuss_replycount), --replyTotal));
                                    mainAdapter.removeItem(selectedPosition);
                                }
                            }
                        }
                        ToastUtil.showShort(this, str);
                        // Closes the post popup in case the action was started from it.
                        if (reportPopup != null) reportPopup.dismiss();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the permission flags for the current user from the role list (action 30). A row grants
     * rights only when it applies to this post. Function types "1", "2" and "3" enable mark good,
     * sticky and delete, and any other value is ignored.
     */
    private void handleRoleFunctions(String result) {
        try {
            if (result != null) {
                String code = JsonUtils2.getValue(result, "code");
                if (code.equals("200")) {
                    String info = JsonUtils2.getValue(result, "info");
                    Type listType = new TypeToken<ArrayList<RoleFunctionBean>>() {}.getType();
                    List<RoleFunctionBean> list = JsonUtils2.toList(info, listType);
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            // Rows with communityid "0" are global and count only when their
                            // section equals the post's section. Example: a global row for section
                            // "5" with type "3" enables delete only on posts in section "5".
                            if ("0".equals(list.get(i).communityid)) { //全局
                                if (android.text.TextUtils.equals(discussBean.communitysectionid, list.get(i).communitysectionid)) { //当前分区
                                    switch (list.get(i).functiontype) {
                                        case "1":
                                            canMarkGood = true;
                                            break;
                                        case "2":
                                            canSetTop = true;
                                            break;
                                        case "3":
                                            canDelete = true;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            } else { //仅当前漫画
                                // Other rows count only when their community id equals this post's
                                // community.
                                if (android.text.TextUtils.equals(communityId, list.get(i).communityid)) { //当前漫画
                                    switch (list.get(i).functiontype) {
                                        case "1":
                                            canMarkGood = true;
                                            break;
                                        case "2":
                                            canSetTop = true;
                                            break;
                                        case "3":
                                            canDelete = true;
                                            break;
                                        default:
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
     * Handles the post detail (action 12). On code 200 it parses the bean, extracts the 《...》 book
     * references from the content, keeps the community id and then starts refreshDetail. Any other
     * code shows the server's message.
     */
    private void handleDetailResult(String result) {
        if (result != null) {
            try {
                if (JsonUtils2.getValue(result, "code").equals("200")) {
                    String info = JsonUtils2.getValue(result, "info");
                    discussBean = JsonUtils2.toBean(info, DiscussBookListBean.class);
                    // Done before binding so that bindDiscuss can turn the references into links.
                    discussBean.extendinfo = parseExtendInfo(discussBean.content);
                    communityId = discussBean.communityid;
                    // Reached on every successful detail load, including the reload after login,
                    // so lists and counts start over.
                    refreshDetail();
                } else {
                    ToastUtil.showLong(this, JsonUtils2.getValue(result, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds every 《...》 span in the text and records its start index, length and matched text,
     * brackets included. Example: "read 《A》 now" gives Index "5", Length "3", name "《A》". Empty or
     * null text gives an empty list.
     */
    public ArrayList<ExtendInfoBean> parseExtendInfo(String str) {
        ArrayList<ExtendInfoBean> list = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            // The lazy .*? stops at the first closing bracket, so "《A》 and 《B》" yields two matches
            // instead of one long one.
            String regex = "《(.*?)》";
            Pattern pt = Pattern.compile(regex);
            Matcher mc = pt.matcher(str);
            while (mc.find()) {
                String s = mc.group();
                // The index comes from indexOf, which returns the first occurrence of the matched
                // text, so the same title written twice produces two entries with the same index.
                int index = str.indexOf(s);
                int postion = s.length();
                ExtendInfoBean extendInfoBean = new ExtendInfoBean();
                extendInfoBean.Index = index + "";
                extendInfoBean.Length = postion + "";
                extendInfoBean.name = s;
                list.add(extendInfoBean);
            }
        }
        return list;
    }

    /**
     * Handles one reply page (action 20). Rows are split by sticky state into the two adapters,
     * and the page size decides whether more pages may exist.
     */
    private void handleReplyList(String result) {
        if (result != null) {
            try {
                if (JsonUtils2.getValue(result, "code").equals("200")) {
                    String replyList = JsonUtils2.getValue(result, "info");
                    // An info value of two characters or fewer, such as "[]", ends paging without
                    // touching the lists. In that case a pending refresh does not clear the old
                    // rows.
                    if (replyList.length() <= 2) {
                        noMoreReplies = true;
                    } else {
                        // The clear happens only after a non-empty page has arrived, so a refresh
                        // that fails or comes back empty keeps the old rows visible. The hot
                        // counter restarts because it is rebuilt from the rows.
                        if (refreshing) {
                            mainAdapter.cleanList();
                            hotAdapter.cleanList();
                            refreshing = false;
                            hotReplyTotal = 0;
                        }
                        Type listType = new TypeToken<ArrayList<DiscussReplyBean>>() {}.getType();
                        List<DiscussReplyBean> discussReplies = JsonUtils2.toList(replyList, listType);
                        // Fewer than 20 rows means this is the last page. Example: a page of 13
                        // rows sets noMoreReplies, and scrolling asks for nothing more.
                        if (discussReplies == null || discussReplies.size() == 0 || discussReplies.size() < 20) {
                            noMoreReplies = true;
                        }
                        List<DiscussReplyBean> tempHotList = new ArrayList<>();
                        List<DiscussReplyBean> tempNormalList = new ArrayList<>();
                        // Each reply gets its 《...》 links parsed before it is shown.
                        for (int i = 0; i < discussReplies.size(); i++) {
                            discussReplies.get(i).extendinfo = parseExtendInfo(discussReplies.get(i).content);
                            // toptype "2" marks a stickied reply. Across pages, every such row
                            // adds one to hotReplyTotal.
                            if (discussReplies.get(i).toptype != null && discussReplies.get(i).toptype.equals("2")) { //sticky
                                tempHotList.add(discussReplies.get(i));
                                hotReplyTotal++;
                            } else {
                                tempNormalList.add(discussReplies.get(i));
                            }
                        }
                        // The hot block is hidden while it holds no rows.
                        hotReplyCountView.setText(String.format(getString(R.string.discuss_hotreplycount), hotReplyTotal));
                        if (hotReplyTotal == 0) {
                            hotReplyLayout.setVisibility(View.GONE);
                        } else {
                            hotReplyLayout.setVisibility(View.VISIBLE);
                        }
                        // Appended, not replaced. A clear happens only at the refresh step above.
                        hotAdapter.addList(tempHotList);
                        mainAdapter.addList(tempNormalList);
                    }
                } else {
                    ToastUtil.showLong(this, JsonUtils2.getValue(result, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Answers action 19, the report request. On success it closes the open popups and shows the
     * reply-success text; otherwise it shows the server's message.
     */
    private void handleReplySent(String result) {
        if (result != null) {
            try {
                if (JsonUtils2.getValue(result, "code").equals("200")) {
                    if (reportPopup != null) {
                        reportPopup.dismiss();
                    }
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                    }
                    ToastUtil.showLong(this, getString(R.string.reply_success));
                } else {
                    ToastUtil.showLong(this, JsonUtils2.getValue(result, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Applies a successful like toggle (action 18). The button, the toast, the counter and the
     * avatar row follow the new state.
     */
    private void handleLikeResult(String result) {
        if (result != null) {
            try {
                if (JsonUtils2.getValue(result, "code").equals("200")) {
                    // liked is flipped only after the server accepts the change, so a failed
                    // request leaves the button as it was.
                    liked = !liked;
                    if (liked) {
                        // The current user's avatar goes to the front on a like. On an unlike, the
                        // entry with the same avatar URL is removed.
                        updateLikeList(true, ApiConstants.CURRENT_USER.profileimageurl, ApiConstants.CURRENT_USER.screenname);
                        likeButton.setImageResource(R.drawable.like_bg_pressed);
                        ToastUtil.showLong(this, getString(R.string.like_alread));
                        likeCountView.setText(String.format(getString(R.string.like_count), ++likeTotal));
                    } else {
                        likeButton.setImageResource(R.drawable.like_bg_normal);
                        ToastUtil.showLong(this, getString(R.string.unlike_alread));
                        likeCountView.setText(String.format(getString(R.string.like_count), --likeTotal));
                        updateLikeList(false, ApiConstants.CURRENT_USER.profileimageurl, ApiConstants.CURRENT_USER.screenname);
                    }
                    // ispraised is flipped to match, so the next praiseDiscuss sends the opposite
                    // praisetype.
                    discussBean.ispraised = "0".equals(discussBean.ispraised) ? "1" : "0";
                } else {
                    ToastUtil.showLong(this, JsonUtils2.getValue(result, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the header from the post. It does nothing for null. It also reseeds likeTotal and
     * replyTotal from the detail's numbers.
     */
    public void bindDiscuss(final DiscussBookListBean discuss) {
        if (discuss == null) {
            return;
        }
        // discusstype "1" shows a comic card, which opens the book detail when tapped. Its collect
        // button starts the shelf flow for that comic.
        if (discuss.discusstype.equals("1")) {
            comicLayout.setVisibility(View.VISIBLE);
            comicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent comicDetail = new Intent(CircleDetailActivity.this, BookDetailActivity.class);
                    comicDetail.putExtra("bigBookId", discuss.bigbookid);
                    startActivity(comicDetail);
                }
            });
            bookNameView.setText(discuss.bookname);
            bookTypeView.setText(discuss.keyword);
            // The score string is parsed as a float for the rating bar and is skipped when empty.
            if (!TextUtils.isEmpty(discuss.bigbookscore)) {
                bookRating.setRating(Float.parseFloat(discuss.bigbookscore));
            }
            imageLoader.displayImage(discuss.coverurl, comicImage, coverOptions, null);
            collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bigBookId = discuss.bigbookid;
                    checkCollected();
                }
            });
        }
        // The pictures are laid out only when the post has some. Otherwise the picture container
        // keeps its layout default.
        if (discuss.picurls != null && !discuss.picurls.isEmpty()) {
            showPictures(discuss.picurls);
        }
        // Counts from the server replace the local ones on every bind. Empty strings leave the
        // previous values.
        if (!TextUtils.isEmpty(discuss.praisenum)) {
            likeTotal = Integer.parseInt(discuss.praisenum);
        }
        if (!TextUtils.isEmpty(discuss.replycount)) {
            replyTotal = Integer.parseInt(discuss.replycount);
        }
        replyCountView.setText(String.format(getString(R.string.discuss_replycount), discuss.replycount));
        timeView.setText(CommonUtils.formatTime(discuss.createtime));
        setLevelIcon(discuss.userlevel, levelIcon);
        if (TextUtils.isEmpty(discuss.title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(discuss.title);
        }
        if (TextUtils.isEmpty(discuss.content)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(discuss.content);
        }
        // With book references present, the content becomes a spannable with clickable spans, and
        // LinkMovementMethod is needed for those spans to receive taps.
        if (discuss.extendinfo != null && discuss.extendinfo.size() > 0) {
            descriptionView.setClickable(true);
            descriptionView.setText(highlightExtendInfo(discuss.content, discuss.extendinfo));
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            descriptionView.setText(discuss.content);
        }
        imageLoader.displayImage(discuss.profileimageurl, headImage, avatarOptions, null);
        titleText.setText(discuss.title);
        userNameView.setText(discuss.screenname);
        // ispraised "0" shows the plain button. Any other value shows the pressed one and sets
        // liked.
        if (discuss.ispraised.equals("0")) {
            likeButton.setImageResource(R.drawable.like_bg_normal);
        } else {
            liked = true;
            likeButton.setImageResource(R.drawable.like_bg_pressed);
        }
    }

    /**
     * Step one of the shelf flow. If MY_COLLECTION already has a row with this BIGMID, only a
     * toast is shown; otherwise addToCollection starts the network chain.
     */
    private void checkCollected() {
        boolean flag = false;
        Cursor cursor = null;
        try {
            String sql = "select * from MY_COLLECTION where BIGMID = ?";
            cursor = database.rawQuery(sql, new String[]{bigBookId});
            if (cursor.getCount() > 0) {
                flag = true;
            }
        } catch (Exception e) {
            // A failed query leaves the flag false, which lets the add flow proceed.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (flag) {
            Toast.makeText(this, R.string.community_have_collect, Toast.LENGTH_SHORT).show();
        } else {
            addToCollection();
        }
    }

    /**
     * First step of adding to the shelf. It requests the comic detail with action 23, so the reply
     * arrives at onBigBookLoaded.
     */
    public void addToCollection() {
        if (CommonUtils.isNetworkAvailable(this)) {
            // A blank bigBookId sends nothing and shows no message.
            if (!CommonUtils.isBlank(bigBookId)) {
                extraParams.clear();
                JSONObject object = new JSONObject();
                try {
                    object.put("bigbookid", bigBookId);
                    requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.COMICS_DETAIL_V2_PATH, object.toString(), true, 23);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the comic's sources with action 24 and identifies the app by type, channel and
     * version name. Without network it shows the network-error toast.
     */
    public void requestBigBook() {
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject object = new JSONObject();
            try {
                object.put("bigbookid", bigBookId);
                object.put("apptype", "6");
                object.put("channel", ChannelUtil.getChannel(this));
                object.put("appversion", AppUtils.getVersionName((Context) this));
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.BIG_BOOK_SOURCE_V3_PATH, object.toString(), true, 24);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    private SpannableString highlightExtendInfo(String str, List<ExtendInfoBean> list) {
        // Each reference gets a click span and a colour span over the same range, Index to Index
        // plus Length. Example: Index 5 and Length 3 cover characters 5 to 7.
        SpannableString spannableString = new SpannableString(str);
        for (int i = 0; i < list.size(); i++) {
            ExtendInfoSpan clickableSpan = new ExtendInfoSpan(list.get(i));
            // The indexes come from parseExtendInfo run on the same text, so they lie inside the
            // string.
            spannableString.setSpan(clickableSpan, Integer.parseInt(list.get(i).Index), Integer.parseInt(list.get(i).Index) + Integer.parseInt(list.get(i).Length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#e7370c"));
            spannableString.setSpan(foregroundColorSpan, Integer.parseInt(list.get(i).Index), Integer.parseInt(list.get(i).Index) + Integer.parseInt(list.get(i).Length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Inflates one large image row per picture, and a tap on a row opens the full-size viewer for
     * that picture.
     */
    private void showPictures(final List<PicUrlBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        imageContainer.setVisibility(View.VISIBLE);
        // Old rows are removed first, so binding the same post again does not duplicate the
        // pictures.
        imageContainer.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final String picUrl = list.get(i).bigpicture;
            final String width = list.get(i).width;
            final String height = list.get(i).height;
            View view = View.inflate(this, R.layout.large_image_list, null);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            imageLoader.displayImage(picUrl, image, coverOptions, null);
            imageContainer.addView(view);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLargePicture(picUrl, width, height);
                }
            });
            ImageView gifFlagImage = (ImageView) view.findViewById(R.id.gif);
            // The GIF badge appears when ".gif" occurs anywhere in the URL, ignoring case.
            if (picUrl.toLowerCase().indexOf(".gif") != -1) {
                gifFlagImage.setVisibility(View.VISIBLE);
            } else {
                gifFlagImage.setVisibility(View.GONE);
            }
        }
    }

    private void openLargePicture(String url, String width, String height) {
        // The viewer receives the whole post plus the tapped picture's URL and size and the
        // current like state. Nothing opens while the post has no pictures.
        if (discussBean == null || discussBean.picurls == null || discussBean.picurls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, LargeWallpaperActivity.class);
        intent.putExtra("DiscussBookListBean", discussBean);
        intent.putExtra("url", url);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("like", liked);
        intent.putExtra("from", 1);
        startActivity(intent);
    }

    /**
     * Maps level "1" to "9" to the level icons and "10" to the manager icon. Any other value,
     * including null, leaves the image unchanged.
     */
    private void setLevelIcon(String level, ImageView levelImage) {
        if ("1".equals(level)) {
            levelImage.setImageResource(R.drawable.level1);
        } else if ("2".equals(level)) {
            levelImage.setImageResource(R.drawable.level2);
        } else if ("3".equals(level)) {
            levelImage.setImageResource(R.drawable.level3);
        } else if ("4".equals(level)) {
            levelImage.setImageResource(R.drawable.level4);
        } else if ("5".equals(level)) {
            levelImage.setImageResource(R.drawable.level5);
        } else if ("6".equals(level)) {
            levelImage.setImageResource(R.drawable.level6);
        } else if ("7".equals(level)) {
            levelImage.setImageResource(R.drawable.level7);
        } else if ("8".equals(level)) {
            levelImage.setImageResource(R.drawable.level8);
        } else if ("9".equals(level)) {
            levelImage.setImageResource(R.drawable.level9);
        } else if ("10".equals(level)) {
            levelImage.setImageResource(R.drawable.manager);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 is the login screen. Reloading the detail lets the like state and roles
        // reflect the new user.
        if (requestCode == 20) { //登录
            requestDetail(discussId);
        }
        // Result code 10 with a "content" extra means a nested reply was written. It is appended
        // locally to the row named by isHotReply and selectedPosition, which creates the row's
        // list if it was null.
        if (resultCode == 10 && data != null && data.getStringExtra("content") != null) {
            if (morePopup != null && morePopup.isShowing()) {
                morePopup.dismiss();
            }
            if (isHotReply) { //selectedPosition 是对应 adapter 中的位置
                if (hotAdapter.getItem(selectedPosition).replyList == null) {
                    hotAdapter.getItem(selectedPosition).replyList = new ArrayList<>();
                }
                hotAdapter.getItem(selectedPosition).replyList.add(new ReplyBean(data.getStringExtra("content"), ApiConstants.CURRENT_USER.screenname));
                hotAdapter.notifyDataSetChanged();
            } else {
                if (mainAdapter.getItem(selectedPosition).replyList == null) {
                    mainAdapter.getItem(selectedPosition).replyList = new ArrayList<>();
                }
                mainAdapter.getItem(selectedPosition).replyList.add(new ReplyBean(data.getStringExtra("content"), ApiConstants.CURRENT_USER.screenname));
                mainAdapter.notifyDataSetChanged();
            }
        }
    }

    private void requestRoleFunctions() {
        // Needs a logged-in user, network and a loaded post. Without a user, the permission flags
        // stay as they were.
        if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && CommonUtils.isNetworkAvailable(this) && discussBean != null) {
            extraParams.clear();
            extraParams.put("userid", ApiConstants.CURRENT_USER.uid);
            sendRequest(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
        }
    }

    public void showLikeHeads(List<LikeBean> likeList) {
        // An empty or null list hides the whole liker row.
        if (likeList == null || likeList.isEmpty()) {
            headLayout.setVisibility(View.GONE);
            return;
        }
        headLayout.setVisibility(View.VISIBLE);
        // The avatar row is rebuilt from scratch on each call.
        if (likeHeadLayout == null) {
            return;
        }
        likeHeadLayout.removeAllViews();
        if (discussBean != null) {
            likeCountView.setText(String.format(getString(R.string.like_count), likeTotal));
        }
        // Space starts at the screen width minus 20dp of padding, and each avatar takes 35dp plus
        // a 10dp margin. Example at 1px per dp with a 360px screen: 340, then 295, 250, 205, 160,
        // 115, 70, 25. The seventh avatar leaves 25, which is below 50, so the loop stops after
        // adding it.
        int maxWidth = screenWidth - DensityUtils.dip2px(this, 10 * 2);
        for (int i = 0; i < likeList.size(); i++) {
            maxWidth -= DensityUtils.dip2px(this, 35 + 10 * 1);
            CircleImageView image = new CircleImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(this
                    , 35), DensityUtils.dip2px(this, 35));
            image.setLayoutParams(params);
            // The margin is set on the same params object already attached to the view, so it
            // still takes effect.
            params.setMargins(0, 0, DensityUtils.dip2px(this, 10), 0);
            imageLoader.displayImage(likeList.get(i).profileimageurl, image, avatarOptions, null);
            likeHeadLayout.addView(image);
            // The check runs after the avatar is added, so the avatar that crosses the limit is
            // still shown.
            if (maxWidth < DensityUtils.dip2px(this, 35 + 15)) {
                break;
            }
        }
    }

    private void updateLikeList(boolean add, String headimage, String username) {
        LikeBean newLike = new LikeBean();
        newLike.profileimageurl = headimage;
        newLike.screenname = username;
        // New likers go to the front of the list, so the current user's avatar appears first.
        if (add) {
            likeBeans.add(0, newLike);
        } else {
            int i = -1;
            // Scans the whole list and keeps the last match by avatar URL, so only one entry is
            // removed even if several share the URL.
            for (int j = 0; j < likeBeans.size(); j++) {
                if (likeBeans.get(j).profileimageurl.equals(headimage)) {
                    i = j;
                }
            }
            if (i != -1) {
                likeBeans.remove(i);
            }
        }
        showLikeHeads(likeBeans);
    }

    /**
     * Handles the liker list (action -1). A non-empty answer replaces likeBeans and redraws the
     * avatars. An empty one keeps the current avatars.
     */
    private void handleLikeList(String result) {
        if (result != null) {
            try {
                if (JsonUtils2.getValue(result, "code").equals("200")) {
                    String info = JsonUtils2.getValue(result, "info");
                    Type listType = new TypeToken<ArrayList<LikeBean>>() {}.getType();
                    List<LikeBean> tempLikeList = JsonUtils2.toList(info, listType);
                    if (tempLikeList != null && !tempLikeList.isEmpty()) {
                        likeBeans.clear();
                        likeBeans.addAll(tempLikeList);
                        showLikeHeads(tempLikeList);
                    }
                } else {
                    ToastUtil.showLong(this, JsonUtils2.getValue(result, "code_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back go to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // The same exit rules as the title bar's back button: optionally clear the stack and open
        // the hot tab, open the tab screen when launched from "MainActivity", then finish.
        if (returnToHot) {
            Intent tabSelect = new Intent(CircleDetailActivity.this, TabSelectActivity.class);
            tabSelect.putExtra("flag", "hot");
            //清除栈内activity
            ActivityStack.getInstance().finishAllActivities();
            startActivity(tabSelect);
        }
        if (("MainActivity").equals(fromPage)) {
            startActivity(new Intent(this, TabSelectActivity.class));
        }
        // Back is always consumed here.
        finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (returnToHot) {
                    Intent tabSelect = new Intent(CircleDetailActivity.this, TabSelectActivity.class);
                    tabSelect.putExtra("flag", "hot");
                    //清除栈内activity
                    ActivityStack.getInstance().finishAllActivities();
                    startActivity(tabSelect);
                }
                if (("MainActivity").equals(fromPage)) {
                    startActivity(new Intent(this, TabSelectActivity.class));
                }
                finish();
                break;
            // Post moderation: each button sets operateType and idType before requestManage, which
            // reads both fields.
            case R.id.btnDelete:
                this.operateType = "3";
                this.idType = "1";
                requestManage(discussBean.id);
                break;
            case R.id.btnLike:
                // Without a logged-in user, login opens with request code 20. onActivityResult
                // reloads the detail when it returns.
                if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    if (discussBean != null) {
                        praiseDiscuss(ApiConstants.CURRENT_USER.uid, discussBean);
                    }
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 20);
                    Toast.makeText(this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnReply:
                // Replying to the post passes the whole post bean to the reply screen. Nothing is
                // handled on its return here, because a new reply arrives as event "5".
                if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    Intent reply = new Intent(this, ReplyActivity.class);
                    reply.putExtra("DiscussBookListBean", discussBean);
                    startActivity(reply);
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 20);
                    Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnReport: //举报帖子
                // A confirmation dialog guards the report, which is sent with feed type "3" for
                // the post.
                if (discussBean != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CircleDetailActivity.this);
                    builder.setMessage(getResources().getString(R.string.sure_report))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.bookrack_sure),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            reportDiscuss(discussBean.id, "3");
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.cancle),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            // The right title button opens the post popup with report and moderation entries.
            case R.id.btnRight: //更多
                showMorePopup();
                break;
            case R.id.btnSuper:
                this.operateType = "1";
                this.idType = "1";
                requestManage(discussBean.id);
                break;
            case R.id.btnTop:
                this.operateType = "2";
                this.idType = "1";
                requestManage(discussBean.id);
                break;
            // Opens the author's profile with avatar, name, level and id from the post.
            case R.id.head: //头像点击进入作者详情
                if (discussBean != null) {
                    Intent talentDetail = new Intent(CircleDetailActivity.this, TalentDetailActivity.class);
                    talentDetail.putExtra("headurl", discussBean.profileimageurl);
                    talentDetail.putExtra("username", discussBean.screenname);
                    talentDetail.putExtra("level", discussBean.userlevel);
                    talentDetail.putExtra("userid", discussBean.userid);
                    startActivity(talentDetail);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the moderation request (action 31). operatevalue is 1 to apply and 0 to undo, and it
     * is derived from the current state; delete always sends 1.
     */
    private void requestManage(String id) {
        if (CommonUtils.isNetworkAvailable(this)) {
            String operatevalue = "";
            if (idType.equals("1")) { //主帖，加精删除置顶
                if (operateType.equals("3")) {
                    operatevalue = "1";
                } else if (operateType.equals("1")) {
                    // Example: isgood "1" sends 0 (unmark), and any other value sends 1.
                    operatevalue = discussBean.isgood.equals("1") ? "0" : "1";
                } else if (operateType.equals("2")) {
                    // toptype "2" sends 0 (unstick), and any other value sends 1.
                    operatevalue = discussBean.toptype.equals("2") ? "0" : "1";
                }
            } else { //评论：置顶，删除
                if (operateType.equals("3")) {
                    operatevalue = "1";
                } else if (operateType.equals("2")) {
                    // For a reply, a stickied row (isHotReply) sends 0 to unstick, and a normal
                    // row sends 1.
                    operatevalue = isHotReply ? "0" : "1";
                }
            }
            JSONObject object = new JSONObject();
            try {
                object.put("id", id);
                object.put("idtype", idType);
                object.put("operatetype", operateType); //加精，置顶，删除（operateType=1/2/3）
                object.put("userid", ApiConstants.CURRENT_USER.uid);
                object.put("operatevalue", operatevalue); //加精，置顶：1/0 ；删除：1
                // The stored login token is sent with the request, read from preferences with an
                // empty default.
                object.put("logintoken", getStringPref("logintoken", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.DISCUSS_MANAGE_PATH, object.toString(), true, 31);
        }
    }

    private void showReplyPopup(final ImageView more, final String discussId) {
        if (morePopup == null) {
            moreView = View.inflate(this, R.layout.pop_more, null);
            moreView.setFocusable(true);
            moreView.setFocusableInTouchMode(true);
            morePopup = new PopupWindow(moreView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fixPopupWindowScroll(morePopup);
        }
        int num = 2; //消息，举报
        if (canSetTop) {
            ++num;
            moreView.findViewById(R.id.pop_top).setVisibility(View.VISIBLE);
            moreView.findViewById(R.id.pop_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleDetailActivity.this.operateType = "2";
                    CircleDetailActivity.this.idType = "2";
                    requestManage(discussId);
                }
            });
        } else {
            moreView.findViewById(R.id.pop_top).setVisibility(View.GONE);
        }
        if (canDelete) {
            ++num;
            moreView.findViewById(R.id.pop_delete).setVisibility(View.VISIBLE);
            moreView.findViewById(R.id.pop_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleDetailActivity.this.operateType = "3";
                    CircleDetailActivity.this.idType = "2";
                    requestManage(discussId);
                }
            });
        } else {
            moreView.findViewById(R.id.pop_delete).setVisibility(View.GONE);
        }
        moreView.findViewById(R.id.pop_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    startActivityForResult(new Intent(CircleDetailActivity.this, LoginActivity.class), 20);
                    Toast.makeText(CircleDetailActivity.this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                } else {
                    Intent reply = new Intent(CircleDetailActivity.this, ReplyActivity.class);
                    reply.putExtra("id", discussId);
                    if (isHotReply) {
                        reply.putExtra("userid", hotAdapter.getItem(selectedPosition).userid);
                        reply.putExtra("screenname", hotAdapter.getItem(selectedPosition).screenname);
                    } else {
                        reply.putExtra("userid", mainAdapter.getItem(selectedPosition).userid);
                        reply.putExtra("screenname", mainAdapter.getItem(selectedPosition).screenname);
                    }
                    startActivityForResult(reply, 21);
                }
            }
        });
        moreView.findViewById(R.id.pop_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CircleDetailActivity.this);
                builder.setMessage(getResources().getString(R.string.sure_report))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.bookrack_sure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        reportDiscuss(discussId, "4");
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancle),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // 设置popwindow的背景
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(false);
        morePopup.isOutsideTouchable();
        // 设置popwindow关闭监听，用于改变背景
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                more.setBackgroundResource(R.drawable.circle_detail_more);
            }
        });
        morePopup.update();
        int[] location = new int[2];
        more.getLocationOnScreen(location); //当前控件在屏幕中的绝对坐标
        Drawable drawable = getResources().getDrawable(R.drawable.pop_more_report_normal);
        int width = drawable.getMinimumWidth();
        int height = drawable.getMinimumHeight() - more.getHeight();
        // 设置popwindow显示位置
        morePopup.showAtLocation(more, Gravity.NO_GRAVITY, location[0] - num * width, location[1] - height / 2 );
    }

    /**
     * Full-screen bottom sheet for a reply row, with sticky, delete, message and report entries.
     * Listeners are rebound on every show so that they capture the tapped reply's id.
     */
    private void showBottomPopup(final ImageView more, final String discussId) {
        // Built once and reused. Because the same morePopup field is used, later shows reuse the
        // view that was built first.
        if (morePopup == null) {
            moreView = View.inflate(this, R.layout.pop_bottom_more, null);
            moreView.setFocusable(true);
            moreView.setFocusableInTouchMode(true);
            morePopup = new PopupWindow(moreView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            fixPopupWindowScroll(morePopup);
        }
        // Tapping the empty area or cancel closes the sheet.
        moreView.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePopup.dismiss();
            }
        });
        Button mBtn_cancel = (Button)moreView.findViewById(R.id.mBtn_cancel);
        mBtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                morePopup.dismiss();
            }
        });
        // Sticky and delete appear only with the matching right, and each sets idType "2" before
        // requestManage.
        if (canSetTop) {
            moreView.findViewById(R.id.pop_top).setVisibility(View.VISIBLE);
            moreView.findViewById(R.id.pop_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleDetailActivity.this.operateType = "2";
                    CircleDetailActivity.this.idType = "2";
                    requestManage(discussId);
                }
            });
        } else {
            moreView.findViewById(R.id.pop_top).setVisibility(View.GONE);
        }
        if (canDelete) {
            moreView.findViewById(R.id.pop_delete).setVisibility(View.VISIBLE);
            moreView.findViewById(R.id.pop_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CircleDetailActivity.this.operateType = "3";
                    CircleDetailActivity.this.idType = "2";
                    requestManage(discussId);
                }
            });
        } else {
            moreView.findViewById(R.id.pop_delete).setVisibility(View.GONE);
        }
        moreView.findViewById(R.id.pop_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user, the message entry opens login instead of the reply
                // screen.
                if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    startActivityForResult(new Intent(CircleDetailActivity.this, LoginActivity.class), 20);
                    Toast.makeText(CircleDetailActivity.this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                } else {
                    Intent reply = new Intent(CircleDetailActivity.this, ReplyActivity.class);
                    reply.putExtra("id", discussId);
                    // The reply screen gets the reply's id and its author's id and name, looked up
                    // in the adapter that isHotReply names at selectedPosition.
                    if (isHotReply) {
                        reply.putExtra("userid", hotAdapter.getItem(selectedPosition).userid);
                        reply.putExtra("screenname", hotAdapter.getItem(selectedPosition).screenname);
                    } else {
                        reply.putExtra("userid", mainAdapter.getItem(selectedPosition).userid);
                        reply.putExtra("screenname", mainAdapter.getItem(selectedPosition).screenname);
                    }
                    // Request code 21. The nested reply is added in onActivityResult, which checks
                    // only the result code 10 and the content extra.
                    startActivityForResult(reply, 21);
                }
            }
        });
        moreView.findViewById(R.id.pop_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CircleDetailActivity.this);
                builder.setMessage(getResources().getString(R.string.sure_report))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.bookrack_sure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // Reporting a reply uses feed type "4" after the same
                                        // confirmation dialog as the post report.
                                        reportDiscuss(discussId, "4");
                                    }
                                })
                        .setNegativeButton(getResources().getString(R.string.cancle),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        morePopup.setFocusable(true);
        morePopup.setOutsideTouchable(false);
        morePopup.isOutsideTouchable();
        // 设置popwindow关闭监听，用于改变背景
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Closing the sheet restores the row's more button to its folded image.
            public void onDismiss() {
                more.setBackgroundResource(R.drawable.circle_detail_more);
            }
        });
        morePopup.update();
        // 设置popwindow显示位置
        morePopup.showAtLocation(more, Gravity.NO_GRAVITY, 0, 0);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The count equals the ListView position of the last reply, because the header takes
        // position 0. Example: 20 replies occupy positions 1 to 20.
        int itemsLastIndex = mainAdapter.getCount();
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (lastVisibleItem == itemsLastIndex) {
                if (!noMoreReplies) {
                    // The page number goes up before the request, so page 2 is requested after
                    // page 1.
                    ++pageNo;
                    if (discussBean != null && !TextUtils.isEmpty(discussBean.id)) {
                        requestReplyPage(discussBean.id);
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stores the position of the last visible row for onScrollStateChanged.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
    }

    /**
     * Rows for the nested replies under a reply, drawn as "name: content".
     */
    class ReplyAdapter extends BaseListAdapter<ReplyBean> {
        @Override
        public int getContentView() {
            return R.layout.replylist_item;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            final ReplyBean reply = getItem(position);
            TextView contentView = (TextView) getView(convertView, R.id.text);
            String completeStr = reply.screenname + ": " + reply.content;
            SpannableStringBuilder builderHead = new SpannableStringBuilder(completeStr);
            ForegroundColorSpan blueSpanHead = new ForegroundColorSpan(Color.parseColor("#2a72a4"));
            // The span runs from 0 to the name length plus 1, so the colon is coloured too.
            // Example: "Ann: hi" colours "Ann:".
            builderHead.setSpan(blueSpanHead, 0, reply.screenname.length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            contentView.setText(builderHead);
        }
    }

    /**
     * Row adapter used for both the hot and the normal reply lists. Each row shows author, time,
     * floor number, level, linked content and nested replies.
     */
    class DiscussReplyAdapter extends BaseListAdapter<DiscussReplyBean> {
        @Override
        public int getContentView() {
            return R.layout.listview_circledetail_item;
        }

        @Override
        public void initView(View convertView, final int position, final ViewGroup parent) {
            final DiscussReplyBean reply = getItem(position);
            TextView name = (TextView) getView(convertView, R.id.item_name);
            TextView time = (TextView) getView(convertView, R.id.item_time);
            TextView content = (TextView) getView(convertView, R.id.item_content);
            TextView contentPosition = (TextView) getView(convertView, R.id.item_position);
            ImageView headIcon = (ImageView) getView(convertView, R.id.item_icon);
            ImageView levelImage = (ImageView) getView(convertView, R.id.item_level);
            final ImageView moreImage = (ImageView) getView(convertView, R.id.more);
            //底部的楼中楼
            ListView replies = (ListView) getView(convertView, R.id.mlistview);
            View line = getView(convertView, R.id.line);//分隔线
            // Tapping the avatar opens that reply author's profile.
            headIcon.setOnClickListener(new View.OnClickListener() { //头像点击进入作者详情
                @Override
                public void onClick(View view) {
                    Intent talentDetail = new Intent(parent.getContext(), TalentDetailActivity.class);
                    talentDetail.putExtra("headurl", reply.profileimageurl);
                    talentDetail.putExtra("username", reply.screenname);
                    talentDetail.putExtra("level", reply.userlevel);
                    talentDetail.putExtra("userid", reply.userid);
                    startActivity(talentDetail);
                }
            });
            // A new nested adapter is made on each bind and given the reply's list. The divider
            // and the nested list hide when it is empty.
            if (reply.replyList != null && reply.replyList.size() > 0) {
                line.setVisibility(View.VISIBLE);
                replies.setVisibility(View.VISIBLE);
                ReplyAdapter replyAdapter = new ReplyAdapter();
                replies.setAdapter(replyAdapter);
                replyAdapter.setList(reply.replyList);
            } else {
                line.setVisibility(View.GONE);
                replies.setVisibility(View.GONE);
            }
            moreImage.setOnClickListener(new View.OnClickListener() { //底部弹出层
                @Override
                public void onClick(View view) {
                    try {
                        // When the sheet is open the tap only closes it. Otherwise the row's index
                        // and sticky state are stored before the sheet opens, because every later
                        // action reads them.
                        if (morePopup != null && morePopup.isShowing()) {
                            morePopup.dismiss();
                            moreImage.setBackgroundResource(R.drawable.circle_detail_more);
                        } else {
                            // position is this adapter's own index, which is what the handlers
                            // expect for either list.
                            selectedPosition = position;
                            if (reply.toptype != null && reply.toptype.equals("2")) {
                                isHotReply = true;
                            } else {
                                isHotReply = false;
                            }
                            showBottomPopup(moreImage, reply.id);
                            moreImage.setBackgroundResource(R.drawable.circle_detail_more_unfold);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            name.setText(reply.screenname);
            time.setText(CommonUtils.formatTime(reply.createtime));
            // Content with book references becomes clickable spans, the same as the post text.
            if (reply.extendinfo != null && reply.extendinfo.size() > 0) {
                content.setClickable(true);
                content.setText(highlightExtendInfo(reply.content, reply.extendinfo));
                content.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                content.setText(reply.content);
            }
            // An empty level shows level 1. Other values go through setLevelIcon.
            if (TextUtils.isEmpty(reply.userlevel)) {
                levelImage.setImageResource(R.drawable.level1);
            } else {
                setLevelIcon(reply.userlevel, levelImage);
            }
            contentPosition.setText(String.format(getString(R.string.discuss_content_num), reply.position));
            imageLoader.displayImage(reply.profileimageurl, headIcon, avatarOptions, null);
        }
    }

    /**
     * Click span for one 《...》 reference in post or reply text. A tap opens the book search with
     * the matched text.
     */
    class ExtendInfoSpan extends ClickableSpan implements View.OnClickListener {
        private ExtendInfoBean extendInfo;

        public ExtendInfoSpan(ExtendInfoBean extendInfo) {
            this.extendInfo = extendInfo;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Underline is removed and the background painted white. The red text colour comes
            // from a separate colour span.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {
            // The search screen receives the match with its brackets, because name holds the full
            // matched text.
            Intent toDiscuss = new Intent(CircleDetailActivity.this, DiscussBookSearchActivity.class);
            toDiscuss.putExtra("bookName", extendInfo.name);
            startActivity(toDiscuss);
        }
    }
}
