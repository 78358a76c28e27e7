/*
 * Shows the screen after a book's last page for one part: a finished or continuing title, a like
 * counter, up to three comments for the part, and links to share, the bookstore tab, a comment
 * composer and a WeChat page. The book bean, part id and part name come from the launching intent,
 * and the screen closes at once when the book bean is absent. Each resume fetches the part's like
 * info and, only after that succeeds, fetches the comment list, so the comment total used in the
 * "more" link is already known. Clicks inside the list come back through the BlogActionListener
 * callbacks. EventBus blog events either reload everything or patch the adapter in place.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BlogListAdapter;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.PartDiscussInfo;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.listener.reader.BlogActionListener;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.w.ResponseCallback;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comic.commonlib.util.GsonUtils;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示书籍最后一页的页面；
 */
public class EndPageActivity extends BaseActivity implements OnClickListener, BlogActionListener,
        RecyclerItemListeners.OnItemClickListener {

    private TextView titleView, shareView, bookstoreView;

    private ImageView backButton, bannerImage, discussButton;

    private RelativeLayout notReplyLayout;

    private RecyclerView discussRecyclerView;

    private TextView moreDiscussView, favourCountView;

    DisplayImageOptions displayOptions;

    private BlogListAdapter adapter;

    /**
     * Part id and name from the intent; partId keys every like and comment request and is passed
     * on to the comment screens.
     */
    private String partId, partName;

    /**
     * Book passed in by the caller; onCreate finishes when it is absent, so later code can assume
     * it is set.
     */
    private BigBookBean bigBook;
    /**
     * Like count, like status and comment total for the part. It is null until the first
     * successful part-info response, replaced on each later one, and edited locally when the like
     * counter is clicked.
     */
    private PartDiscussInfo partDiscussInfo;

    List<BookShopBannerBean> bannerList = new ArrayList<BookShopBannerBean>();

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_page);
        // Registration happens before the missing-book check; onDestroy unregisters in both cases,
        // because finish still leads to onDestroy.
        EventBus.getDefault().register(this);
        displayOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        partId = getIntent().getStringExtra("partId");
        partName = getIntent().getStringExtra("partName");
        bigBook = getIntent().getParcelableExtra("bigBookBean");
        if(bigBook==null){
            finish();
            return;
        }
        // Views must exist before any request is sent, because the response handlers write into
        // them.
        initViews();
        requestRecommendations();
        loadAd();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume, not only on create, so returning from the login, comment or reply
        // screens shows the current like state and comments.
        refreshPraise();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        // progresstype "0" selects the finished label; any other value, including null, gives the
        // continuing label.
        titleView.setText(TextUtils.equals(bigBook.progresstype, "0") ? "Completed"
                : "to be continued");

        shareView = (TextView) findViewById(R.id.share_textview);
        shareView.setOnClickListener(this);

        favourCountView = (TextView) findViewById(R.id.favour_count);
        favourCountView.setOnClickListener(this);

        bookstoreView = (TextView) findViewById(R.id.bookstore_textview);
        bookstoreView.setOnClickListener(this);

        discussButton = (ImageView) findViewById(R.id.page_discuss);
        discussButton.setOnClickListener(this);

        notReplyLayout = (RelativeLayout) findViewById(R.id.not_reply);

        discussRecyclerView = (RecyclerView) findViewById(R.id.endPage_recyclerView);

        // Nested scrolling is disabled, so this list does not take part in nested scroll dispatch
        // with an enclosing scrolling parent.
        discussRecyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager manager  = new  LinearLayoutManager(this);

        manager.setOrientation(LinearLayoutManager.VERTICAL);

        discussRecyclerView.setLayoutManager(manager);

        discussRecyclerView.setItemAnimator(new DefaultItemAnimator());

        moreDiscussView = (TextView) findViewById(R.id.endPage_discuss_more);

        // The adapter receives this activity as its last argument; OnItemClick later reads a
        // listener back through getListener.
        adapter = new BlogListAdapter(R.layout.layout_chapter_commit,bigBook.bigbook_name,partId,this);

        adapter.setOnItemClickListener(this);

        discussRecyclerView.setAdapter(adapter);
        findViewById(R.id.comicread_endpage_weChatHao).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toWeChatHaoActivity(v);
            }
        });
    }

    /**
     * Opens WechatActivity from the clicked view's context; NEW_TASK lets the start work even when
     * that context is not an activity.
     */
    public void toWeChatHaoActivity(View view) {
        Context context = view.getContext();
        Intent intent = new Intent(context, WechatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks for ad group 146 with response type 26 only when online; offline nothing is sent. The
     * shared extraParams map is cleared first so keys from an earlier request do not go along.
     */
    private void loadAd(){
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            extraParams.put("adgroupid", "146");
            extraParams.put("platformtype",String.valueOf(getAppType()));
            extraParams.put("maxtargetmethod", "99");
            sendRequest(ApiUrls.API_BASE_URL + ApiUrls.GET_PROAD_PATH, true, 26);
        }
    }

    /**
     * 加载书评列表
     */
    private void loadDiscussions(){
        // Fetches the part's comments for the current user. Failures are ignored, leaving the
        // previous list and views as they were.
        RequestApi.requestBlogList(getApplicationContext(), ApiUrls.CURRENT_USER.uid, partId, new ResponseCallback() {

            @Override
            public void onResponseSuc(String result) {
                parseDiscussList(result);
            }

            @Override
            public void onResponseFail(Throwable arg0, String arg1) {
            }
        });
    }

    /**
     * Fetches like info and chains loadDiscussions only on success, so a failed info call also
     * skips the comment reload.
     */
    private void refreshPraise(){
        RequestApi.requestPartInfo(getApplicationContext(), ApiUrls.CURRENT_USER.uid, partId, new ResponseCallback() {

            @Override
            public void onResponseSuc(String result) {
                parsePraiseInfo(result);
                loadDiscussions();
            }

            @Override
            public void onResponseFail(Throwable arg0, String arg1) {
            }
        });
    }


    /**
     * Sends the status the part had before the toggle. This matches onPraiseToggle, which sends
     * "0" when the new state is liked.
     */
    private void updatePartLike(String likestatus) {
        RequestApi.deleteBookPart(this,ApiUrls.CURRENT_USER.uid,partId,likestatus,null);
    }

    /**
     * Builds a body of one-element arrays bigbookid, authorname and subjectname from the book.
     * When online it URL-encodes the body as UTF-8 and posts it raw, tagged with response type
     * 105.
     */
    public void requestRecommendations() {
        JSONObject clicksPost = null;
        if (bigBook != null) {
            clicksPost = new JSONObject();
            try {

                JSONArray ids = new JSONArray();
                ids.put(bigBook.bigbook_id);

                JSONArray authors = new JSONArray();
                authors.put(bigBook.bigbook_author);

                JSONArray subjectnames = new JSONArray();
                subjectnames.put(bigBook.subject_name);

                clicksPost.put("bigbookid", ids);
                clicksPost.put("authorname", authors);
                clicksPost.put("subjectname", subjectnames);

            } catch (JSONException e) {
            }
            // A JSONException above leaves clicksPost holding whatever keys were already put, and
            // it is still sent.
            if (CommonUtils.isNetworkAvailable(this)) {
                extraParams.clear();
                try {
                    String jsonString = URLEncoder.encode(clicksPost.toString(), "utf-8");
                    postRawBody(ApiUrls.API_BASE_URL + ApiUrls.GLTJ_PATH,
                            jsonString, false, 105);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only a code of 200 replaces partDiscussInfo and redraws the counter; other codes or a null
     * result keep the old state.
     */
    private void parsePraiseInfo(String result) {
        if (result != null) {
            if (CommonUtils.getJsonValue(result, "code").equals("200")) {
                String info = CommonUtils.getJsonValue(result, "info");
                partDiscussInfo = JsonUtils2.parseObject(info, PartDiscussInfo.class);
                updatePraiseView();
            }
        }
    }

    /**
     * An empty praisenum shows the placeholder text, otherwise the formatted count. praisestatus
     * "1" picks the pressed icon and red text; any other value picks the normal icon and grey
     * text.
     */
    private void updatePraiseView() {
        favourCountView.setText(TextUtils.isEmpty(partDiscussInfo.praisenum) ? "点赞" : NumberUtils
                .formatCount(partDiscussInfo.praisenum));

        if (partDiscussInfo.praisestatus.equals("1")) {
            CommonUtils.setCompoundDrawable(this, favourCountView, R.drawable.detail_good_pressed);
            favourCountView.setTextColor(Color.parseColor("#e7370c"));
        } else {
            CommonUtils.setCompoundDrawable(this, favourCountView, R.drawable.detail_good_normal);
            favourCountView.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * Stops once the activity is finishing. A non-empty list shows the list and hides the empty
     * placeholder. A code-200 response with an empty or missing list shows the placeholder. A
     * parse exception is only logged and leaves the views unchanged.
     */
    private void parseDiscussList(String result) {
        if (result != null) {
            if (isFinishing()){
                return;
            }
            try {
                if (CommonUtils.getJsonValue(result, "code").equals("200")) {
                    String info = CommonUtils.getJsonValue(result, "info");
                    String discuss_list = CommonUtils.getJsonValue(info, "list");
                    List<BlogListBean> list = GsonUtils.parseListType(discuss_list,
                            new TypeToken<ArrayList<BlogListBean>>() {
                            }.getType());
                    if (list!=null&&!list.isEmpty() && adapter!=null) {
                        notReplyLayout.setVisibility(View.GONE);
                        discussRecyclerView.setVisibility(View.VISIBLE);
                        // Example: 5 comments make isShowMore true and show the more link. If
                        // partDiscussInfo is set, the list is cut to the first 3 and the link text
                        // carries discussnum. With partDiscussInfo null, all 5 are shown and the
                        // link keeps its earlier text and listener.
                        boolean isShowMore = list.size()>3;
                        moreDiscussView.setVisibility(isShowMore?View.VISIBLE:View.GONE);
                        if(partDiscussInfo != null && isShowMore){
                            list = list.subList(0,3);
                            String moreText = moreDiscussView.getResources().getString(R.string.more_page_all_discuss, partDiscussInfo.discussnum);
                            moreDiscussView.setText(moreText);
                            moreDiscussView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Context context = v.getContext();
                                    Intent intent = new Intent(context, MorePageDiscussActivity.class);
                                    intent.putExtra("partId", partId);
                                    intent.putExtra("partName", partName);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            });
                        }
                        adapter.setData(list);
                    } else {
                        notReplyLayout.setVisibility(View.VISIBLE);
                        discussRecyclerView.setVisibility(View.GONE);
                        moreDiscussView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides both the list and the empty placeholder and empties the adapter. It then refreshes
     * like info, which reloads the comments and picks the visible view again.
     */
    private void resetDiscuss(){
        notReplyLayout.setVisibility(View.GONE);
        discussRecyclerView.setVisibility(View.GONE);
        adapter.clearData();
        refreshPraise();
    }

    @Override
    public void OnItemClick(View v, int position) {
        // The raw adapter position is mapped through getDataPosition before indexing the data. The
        // tap then goes to whatever listener the adapter holds, only when both the item and that
        // listener are present.
        final BlogListBean listBean = adapter.getItemData(adapter.getDataPosition(position));
        BlogActionListener actionListener = adapter.getListener();
        if(listBean !=null && actionListener != null){
            actionListener.onBlogClick(partId,listBean);
        }
    }

    @Override
    public void onDeleteClick(String tag) {

    }

    @Override
    public void onUserClick(String uid, String username) {
        // Offline shows a network error toast; otherwise it opens the user's page. Starting from
        // the application context needs NEW_TASK.
        Context context = getApplicationContext();
        if(!CommonUtils.isNetworkAvailable(context)){
            Toast.makeText(context,R.string.detail_net_error,Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent(context,TalentDetailActivity.class);
            intent.putExtra("userid",uid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void onBlogClick(String tag,BlogListBean bean) {
        Context context = getApplicationContext();
        if(!CommonUtils.isNetworkAvailable(context)){
            Toast.makeText(context,R.string.detail_net_error,Toast.LENGTH_SHORT).show();
        }else{
            // A null bean or an id of "-1" opens nothing.
            if(bean!=null&&!TextUtils.equals("-1",bean.id)){
                Intent intent = new Intent(context, NewWeiboDetailActivity.class);
                intent.putExtra("id", bean.id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onMoreDiscussClick(String partId) {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, MorePageDiscussActivity.class);
        intent.putExtra("partId", partId);
        intent.putExtra("partName", partName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns the like state the caller should show: flipped when online and logged in, unchanged
     * otherwise. Example: isCurrentLiked false becomes true and "0" is sent; with no user id the
     * login screen opens and false comes back.
     */
    @Override
    public boolean onPraiseToggle(String partId,boolean isCurrentLiked){
        Context context = getApplicationContext();
        boolean currentLiked = isCurrentLiked;
        if (!CommonUtils.isNetworkAvailable(context)) {
            Toast.makeText(context,R.string.detail_net_error,Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)){
            Toast.makeText(context,context.getResources().getString(R.string.login_like),Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            currentLiked = !currentLiked;
            RequestApi.deleteBookPart(context, ApiUrls.CURRENT_USER.uid, partId, currentLiked?"0":"1",null);
        }
        return currentLiked;
    }

    @Override
    public boolean onLikeClick(String commentId, BlogListBean bean) {
        Context context = getApplicationContext();
        boolean currentLiked = bean.isLiked();
        if (!CommonUtils.isNetworkAvailable(context)) {
            Toast.makeText(context,R.string.detail_net_error,Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)){
            Toast.makeText(context,context.getResources().getString(R.string.login_like),Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // Toggles the bean in place before sending it. Example: ispraised "0" with praisecount
            // "12" becomes "1" and "13"; any other ispraised becomes "0" and the count drops by
            // one.
            if (bean.ispraised.equals("0")) {
                Toast.makeText(context, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                bean.ispraised = "1";
                bean.praisecount = String.valueOf(NumberUtils.toInt(bean.praisecount) + 1);
            } else {
                Toast.makeText(context, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                bean.ispraised = "0";
                bean.praisecount = String.valueOf(NumberUtils.toInt(bean.praisecount) - 1);
            }
            RequestApi.praiseBlog(context, ApiUrls.CURRENT_USER.uid, commentId, bean,null);
            currentLiked = bean.isLiked();
        }
        // Offline or logged out, the bean is untouched and its current state is returned.
        return currentLiked;
    }

    /**
     * Always returns false. When online and logged in, it opens the reply screen with type "0" for
     * the blog's id and author, except for id "-1".
     */
    @Override
    public boolean onReplyClick(String blogId, BlogListBean bean) {
        Context context = getApplicationContext();
        if(!CommonUtils.isNetworkAvailable(context)){
            Toast.makeText(context, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)){
            Toast.makeText(context, context.getResources().getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }else{
            if(!TextUtils.equals("-1", bean.id)){
                Intent intent = new Intent(context,BlogReplyActivity.class);
                intent.putExtra("blogid",bean.id);
                intent.putExtra("type","0");
                intent.putExtra("bloguserid", bean.userid);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share_textview:
                ShareHelper.shareBookCover(this, bigBook);
                break;
            case R.id.bookstore_textview:
                Intent intent2 = new Intent(EndPageActivity.this, TabSelectActivity.class);
                startActivity(intent2);
                // The tab is chosen through a static call on TabSelectActivity made right after
                // the start request.
                TabSelectActivity.selectTab(TabSelectActivity.bookrackTag);
                break;
            case R.id.favour_count:
                // Ignored until part info has loaded. Logged out, it opens login with request code
                // 20, which onActivityResult answers with a refresh. Logged in, the server call
                // gets the old status, then the status and count flip locally without waiting for
                // a response.
                if(partDiscussInfo != null){
                    if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(this, LoginActivity.class), 20);
                        Toast.makeText(this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                    } else {
                        this.updatePartLike(partDiscussInfo.praisestatus);
                        if ("0".equals(partDiscussInfo.praisestatus)) {
                            ToastUtil.showShort(this, getString(R.string.like_alread));
                            // An empty or non-numeric praisenum counts as zero. The count view
                            // shows the placeholder in that case.
                            int value = NumberUtils.toInt(partDiscussInfo.praisenum) + 1;
                            partDiscussInfo.praisestatus = "1";
                            partDiscussInfo.praisenum = String.valueOf(value);
                        }else{
                            Toast.makeText(this,R.string.zan_cancle_msg,Toast.LENGTH_SHORT).show();
                            partDiscussInfo.praisestatus = "0";
                            int value = NumberUtils.toInt(partDiscussInfo.praisenum) - 1;
                            partDiscussInfo.praisenum = String.valueOf(value);
                        }
                        this.updatePraiseView();
                    }
                }
                break;
            case R.id.page_discuss:
                startActivity(new Intent(this, BlogPageSendActivity.class).putExtra("partId",partId));
                break;
            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 20 is the login started from the like counter; the refresh runs whatever the result
        // code.
        if (requestCode == 20) {
            refreshPraise();
        }
    }

    /**
     * Runs on the main thread for each posted BlogEvent. Types 6 and 4 rebuild the list from the
     * server; any other type is applied to the adapter in place, and it is skipped once the
     * activity is finishing.
     */
    public void onEventMainThread(BlogEvent event) {
        if(event.type==6||event.type==4){
            resetDiscuss();
        }else{
            if(!isFinishing() && adapter!=null) {
                adapter.applyUpdate(event, discussRecyclerView);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes and consumes the key, so the superclass handling is not reached for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
