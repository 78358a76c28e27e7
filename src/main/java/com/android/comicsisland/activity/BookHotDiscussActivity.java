/*
 * Shows a paged list of a comic's discussion posts, lets the user open, like, reply to or act on
 * each post, and offers a bottom bar for writing a new discussion. onCreate reads the book extras,
 * builds the list, then requests page one with request code 27 and, for a logged-in user, the
 * user's role functions with code 30. Both answers come back through onRequestResult, which sends
 * them to parseBlogList or parseRoleFunctions. pageNo, pageLoading, loadingFinished and
 * lastVisiblePosition are shared by the scroll listener, the request callbacks and refreshList to
 * fetch one page at a time and stop after a short page.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BlogListAdapter2;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.utils.RecyclerViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画的热门讨论
 */
public class BookHotDiscussActivity extends BaseActivity implements View.OnClickListener, RecyclerItemListeners.OnItemClickListener {

    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;
    private View footerView;
    /**
     * One-based page index sent as "pageno"; the scroll listener raises it before each extra
     * request and onRequestFailed lowers it again when that request fails.
     */
    private int pageNo = 1;
    private Button backButton = null;
    private List<BlogListBean> blogList = new ArrayList<BlogListBean>();
    private String bigBookId = "";
    public DatabaseOperator dataCache;
    /**
     * Adapter position of the last visible row, kept current by onScrolled and compared with the
     * footer position to detect the list bottom.
     */
    private int lastVisiblePosition = 0;
    private DisplayImageOptions loadingOptions;
    private DisplayImageOptions avatarOptions;
    /**
     * Set once a page comes back with fewer than 20 posts, which stops further page requests until
     * refreshList clears it.
     */
    private boolean loadingFinished = false;
    /**
     * True while a blog-list request (code 27) is in flight, so a second scroll to the bottom
     * cannot start an overlapping page request.
     */
    private boolean pageLoading = false;
    private RelativeLayout bottomLayout;
    /**
     * Becomes true when the role-function answer holds an entry with functiontype "4"; it is
     * passed on to the more-functions screen for each post.
     */
    private boolean canDeleteWeibo = false;
    private String bigBookName = "";
    private String coverUrl = "";
    private TextView commentView;
    /**
     * Where the screen was opened from; equality with PostBookDiscussActivity.bookDetailSource
     * chooses both the bottom bar label and which posting screen it opens.
     */
    private String fromSource;
    /**
     * Last state reported to onScrollStateChanged, read by onScrolled to ignore finger-drag
     * movement when toggling the bottom bar.
     */
    private int scrollState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_hotdiscuss);
        // The cache is opened here before any other setup step runs.
        dataCache = DatabaseOperator.getInstance(getApplicationContext());
        dataCache.open();
        loadingOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Registration lets EventBus deliver the onEventMainThread callbacks below on the main
        // thread; onDestroy removes it, so the two must stay paired.
        EventBus.getDefault().register(this);
        bigBookId = getIntent().getStringExtra("bigbookId");
        bigBookName = getIntent().getStringExtra("bigbookname");
        coverUrl = getIntent().getStringExtra("coverurl");
        fromSource = getIntent().getStringExtra("from");

        // Views and the adapter must exist before bindListeners attaches click handlers to the
        // adapter and before any answer from loadDiscussList is added to it.
        initViews();
        bindListeners();
        loadDiscussList();
        // Role functions are only asked for when a user id is present; loadRoleFunctions repeats
        // the check and also rejects an empty id.
        if (ApiUrls.CURRENT_USER.uid != null) loadRoleFunctions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // contentClickListener only opens a post while this static tag holds this value, so it is
        // restored every time the screen returns to the foreground.
        UserBadgeUtils.currentPageTag = ".TabSelectActivity";
    }

    public void onPause() {
        super.onPause();
    }

    public void initViews() {
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(BookHotDiscussActivity.this);
        commentView = (TextView) findViewById(R.id.tv_com);
        // From the book detail screen the bottom bar reads as writing a comic review; otherwise
        // the layout's own text stays.
        if (TextUtils.equals(fromSource, PostBookDiscussActivity.bookDetailSource)) {
            commentView.setText("写漫评");
        }


        // Inflated without a parent because the adapter, not the layout, places it as the list
        // footer.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        adapter = new HeaderFooterAdapter();
        recyclerView.setAdapter(adapter);
        // The footer is always the last adapter item, so itemCount minus one in the scroll
        // listener points at it.
        adapter.addFooterView(footerView);
        recyclerView.addOnScrollListener(scrollListener);

        // Hidden until parseBlogList learns that no more pages remain.
        adapter.getFooterView().setVisibility(View.GONE);

        bottomLayout.setOnClickListener(this);
    }

    private void bindListeners() {
        adapter.setOnItemClickListener(this);
        // Each child listener receives the row's clicked view; icon, favour, discuss and more
        // expect an Integer position in the view tag, while the content handler expects the post
        // id as a String.
        adapter.setOnChildClickListener(R.id.item_icon, itemIconClickListener);
        adapter.setOnChildClickListener(R.id.item_content, contentClickListener);
        adapter.setOnChildClickListener(R.id.favour_count, favourClickListener);
        adapter.setOnChildClickListener(R.id.discuss_count, discussClickListener);
        adapter.setOnChildClickListener(R.id.clickView_more, moreClickListener);
    }

    /**
     * Any other screen can post this string on EventBus to make this list reload from page one.
     */
    public void onEventMainThread(String event) {
        if ("refresh_topic_detail_list".equals(event)) {
            refreshList();
        }
    }

    /**
     * Hands a changed post to UserBadgeUtils, which updates the matching row in place without
     * reloading the list.
     */
    public void onEventMainThread(BlogEvent blogEvent) {
        if (null != blogEvent && recyclerView != null && adapter != null) {
            UserBadgeUtils.updateBlogItem(blogEvent, recyclerView, adapter);
        }
    }

    private void loadRoleFunctions() {
        if (CommonUtils.isNetworkAvailable(BookHotDiscussActivity.this) && !TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
            // extraParams is inherited shared request state, so it is cleared before this request
            // puts its own user id.
            extraParams.clear();
            extraParams.put("userid", ApiUrls.CURRENT_USER.uid);
            // Request code 30 routes the answer to parseRoleFunctions.
            startRequest(ApiUrls.API_BASE_URL + ApiUrls.ROLE_FUNCTION_PATH, true, 30);
        }
    }

    /**
     * 刷新讨论列表
     */
    private void refreshList() {
        // Resets every piece of paging state so the next answer is treated as page one; without
        // clearing loadingFinished a list that once ended would never load again.
        adapter.clear();
        pageNo = 1;
        lastVisiblePosition = 0;
        loadingFinished = false;
        loadDiscussList();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            //底部漫评栏
            case R.id.bottom_layout:
                // A missing book id gets the same network-error message as having no connection,
                // and no posting screen is opened.
                if (!CommonUtils.isNetworkAvailable(this) || CommonUtils.isEmpty(bigBookId)) {
                    showMessage(BookHotDiscussActivity.this.getString(R.string.netWrong));
                    return;
                } else {
                    // Book-detail callers go to the comic review screen with its own extra keys;
                    // every other source goes to the book discussion screen and keeps its source
                    // string.
                    if (TextUtils.equals(fromSource, PostBookDiscussActivity.bookDetailSource)) {
                        Intent intent = new Intent(BookHotDiscussActivity.this, PostComicDiscussActivity.class);
                        intent.putExtra(PostComicDiscussActivity.EXTRA_BOOK_NAME, bigBookName);
                        intent.putExtra(PostComicDiscussActivity.EXTRA_BOOK_ID, bigBookId);
                        intent.putExtra(PostComicDiscussActivity.EXTRA_FROM, PostComicDiscussActivity.BOOK_DETAIL_ACTIVITY_NAME);
                        intent.putExtra(PostComicDiscussActivity.EXTRA_COVER_URL, coverUrl);
                        intent.putExtra(PostComicDiscussActivity.EXTRA_SUPERSCRIPT, "");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(BookHotDiscussActivity.this, PostBookDiscussActivity.class);
                        intent.putExtra(PostBookDiscussActivity.bookIdKey, bigBookId);
                        intent.putExtra(PostBookDiscussActivity.fromKey, fromSource);
                        intent.putExtra(PostBookDiscussActivity.bookNameKey, bigBookName);
                        intent.putExtra(PostBookDiscussActivity.coverUrlKey, coverUrl);
                        intent.putExtra(PostBookDiscussActivity.superscriptKey, "");
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载讨论列表
     */
    private void loadDiscussList() {
        if (CommonUtils.isNetworkAvailable(BookHotDiscussActivity.this)) {
            JSONObject params = new JSONObject();
            try {
                // pagesize "20" must match the 20 that parseBlogList treats as a full page;
                // changing one without the other breaks end-of-list detection.
                params.put("type", "10");
                params.put("pageno", pageNo);
                params.put("pagesize", "20");
                // A logged-out user is sent an empty user id rather than null.
                params.put("userid", ApiUrls.CURRENT_USER.uid == null ? "" : ApiUrls.CURRENT_USER.uid);
                params.put("bigbookid", bigBookId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extraParams.clear();
            pageLoading = true;
            // Request code 27 is what onRequestFailed and onRequestResult use to clear pageLoading
            // and to route the answer to parseBlogList.
            requestWithAuthCheck(ApiUrls.API_BASE_URL + ApiUrls.BLOG_LIST_PATH, params.toString(), true, 27);
        }
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        // Undoes the scroll listener's pageNo++ so the next scroll to the bottom asks for the same
        // page again; for example a failed request for page 3 leaves pageNo at 2.
        if (requestCode == 27) {
            pageLoading = false;
            pageNo--;
        }
    }

    @Override
    protected void onRequestResult(String json, int requestCode) {
        super.onRequestResult(json, requestCode);
        // Cleared before the null check so that an empty answer still lets the next scroll request
        // a page.
        if (requestCode == 27) {
            pageLoading = false;
        }
        if (json == null) {
            // This toast is shown for a null answer of any request code, not only the list
            // request.
            showToast("Please try again later.", 0);
        } else {
            try {
                switch (requestCode) {
                    case 27:
                        parseBlogList(json);
                        break;
                    case 30:
                        parseRoleFunctions(json);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void parseRoleFunctions(String json) {
        try {
            String code = "";
            if (json != null) {
                code = JsonUtils2.getString(json, "code");
                // Only a "200" code is parsed; any other code leaves canDeleteWeibo unchanged.
                if (code.equals("200")) {
                    String result = JsonUtils2.getString(json, "info");
                    Type listType = new TypeToken<ArrayList<RoleFunctionBean>>() {
                    }.getType();
                    List<RoleFunctionBean> roleFunctionBeans = JsonUtils2.parseList(result, listType);
                    if (roleFunctionBeans != null && roleFunctionBeans.size() > 0) {
                        for (int i = 0; i < roleFunctionBeans.size(); i++) {
                            // One matching entry is enough; the loop does not stop early and never
                            // sets the flag back to false.
                            if ("4".equals(roleFunctionBeans.get(i).functiontype)) {
                                canDeleteWeibo = true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBlogList(String result) {
        try {
            String code = "";
            if (null != result) {
                code = CommonUtils.getJsonValue(result, "code");
                // A non-"200" code changes nothing: no rows are added and the footer and
                // loadingFinished stay as they were.
                if (code.equals("200")) {
                    String infoString = CommonUtils.getJsonValue(result, "info");
                    String listData = CommonUtils.getJsonValue(infoString, "list");
                    List<BlogListBean> tempList = new ArrayList<BlogListBean>();
                    // The length test skips a two-character list such as "[]" without parsing it.
                    if (!TextUtils.isEmpty(listData) && listData.length() > 2) {
                        Type deType = new TypeToken<ArrayList<BlogListBean>>() {
                        }.getType();
                        tempList.addAll(JsonUtils2.parseList(listData, deType));
                    }
                    if (null != tempList && !tempList.isEmpty() && adapter != null) {
                        List<RecyclerItem> blogList = new ArrayList<RecyclerItem>();
                        for (int i = 0; i < tempList.size(); i++) {
                            // Every post becomes its own BlogListAdapter2 item, which the
                            // HeaderFooterAdapter treats as one row holding that post's data.
                            BlogListAdapter2 blogAdapter = new BlogListAdapter2(avatarOptions, loadingOptions, "", "", "", "");
                            blogAdapter.setData(tempList.get(i));
                            blogList.add(blogAdapter);
                        }
                        adapter.addItems(blogList);
                    } else {
                        // No posts at all shows the footer straight away as an end-of-list marker.
                        adapter.getFooterView().setVisibility(View.VISIBLE);
                    }

                    // A full page of 20 hides the footer and leaves paging open; a short page, for
                    // example 7 posts, shows the footer and sets loadingFinished so the scroll
                    // listener stops asking.
                    if (null != tempList && tempList.size() >= 20) {
                        adapter.getFooterView().setVisibility(View.GONE);
                    } else {
                        adapter.getFooterView().setVisibility(View.VISIBLE);
                        loadingFinished = true;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    View.OnClickListener itemIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The view tag holds the row's position in the adapter, which getItem uses to look up
            // the item.
            BlogListAdapter2 adapter2 = (BlogListAdapter2) adapter.getItem((Integer) view.getTag());
            if (null != adapter2) {
                BlogListBean blogListBean = (BlogListBean) adapter2.getData();
                // Posts with id "-1" are ignored by this and the other child handlers.
                if (!blogListBean.id.equals("-1")) {
                    Intent intent = new Intent(BookHotDiscussActivity.this, TalentDetailActivity.class);
                    intent.putExtra("headurl", blogListBean.profileimageurl);
                    intent.putExtra("username", blogListBean.screenname);
                    intent.putExtra("level", blogListBean.userlevel);
                    intent.putExtra("userid", blogListBean.userid);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * 点赞
     */
    View.OnClickListener favourClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (!CommonUtils.isNetworkAvailable(BookHotDiscussActivity.this)) {
                    Toast.makeText(BookHotDiscussActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The tag is read as an Integer; a tag of any other type throws, which the
                // surrounding catch absorbs.
                int positon = (Integer) view.getTag();
                BlogListAdapter2 adapter2 = (BlogListAdapter2) adapter.getItem(positon);
                if (null != adapter2) {
                    BlogListBean blogListBean = (BlogListBean) adapter2.getData();
                    if (!blogListBean.id.equals("-1")) {
                        // A logged-out user is sent to login with request code 20;
                        // onActivityResult then reloads the list and role functions.
                        if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                            startActivityForResult(new Intent(BookHotDiscussActivity.this, LoginActivity.class), 20);
                            Toast.makeText(BookHotDiscussActivity.this, BookHotDiscussActivity.this.getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                        } else {
                            // The like is toggled locally before the server is told; a null count
                            // counts as 0, so "5" becomes "6" on like and "6" becomes "5" on
                            // unlike.
                            if (blogListBean.ispraised.equals("0")) {
                                Toast.makeText(BookHotDiscussActivity.this, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                                blogListBean.ispraised = "1";
                                blogListBean.praisecount = String.valueOf((blogListBean.praisecount == null ? 0 : Integer.parseInt(blogListBean.praisecount)) + 1);
                            } else {
                                Toast.makeText(BookHotDiscussActivity.this, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                                blogListBean.ispraised = "0";
                                blogListBean.praisecount = String.valueOf((blogListBean.praisecount == null ? 0 : Integer.parseInt(blogListBean.praisecount)) - 1);
                            }
                            int position = (Integer) view.getTag();
                            // Redraws only the changed row so the new count and like state show at
                            // once.
                            adapter.notifyItemChanged(position);
                            if (CommonUtils.isNetworkAvailable(BookHotDiscussActivity.this)) {
                                JSONObject params = new JSONObject();
                                try {
                                    params.put("userid", ApiUrls.CURRENT_USER.uid == null ? "" : ApiUrls.CURRENT_USER.uid);
                                    params.put("praisetype", "0");
                                    params.put("praisetagid", blogListBean.id);
                                    // Derived from the already toggled state: a post that is now
                                    // unliked sends isdelete "1" and a newly liked post sends "0".
                                    params.put("isdelete", blogListBean.ispraised.equals("0") ? "1" : "0");
                                    params.put("bloguserid", blogListBean.userid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                extraParams.clear();
                                // Request code -1 matches no case in onRequestResult, so the
                                // server's answer is not parsed and the local count is kept.
                                requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.BLOG_PRAISE_ADD_PATH, params.toString(), false, -1);
                            } else {
                                Toast.makeText(BookHotDiscussActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 讨论
     */
    View.OnClickListener discussClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same lookup as the like handler: the tag is the row position passed to getItem.
            int position = (Integer) view.getTag();
            BlogListAdapter2 adapter2 = (BlogListAdapter2) adapter.getItem(position);
            if (null != adapter2) {
                BlogListBean blogListBean = (BlogListBean) adapter2.getData();
                if (!blogListBean.id.equals("-1")) {
                    if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(BookHotDiscussActivity.this, LoginActivity.class), 20);
                        Toast.makeText(BookHotDiscussActivity.this, BookHotDiscussActivity.this.getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                    } else {
                        // Opens the reply screen for this post with type "0" and the author's id.
                        Intent mIntent = new Intent(BookHotDiscussActivity.this, BlogReplyActivity.class);
                        mIntent.putExtra("blogid", blogListBean.id);
                        mIntent.putExtra("type", "0");
                        mIntent.putExtra("bloguserid", blogListBean.userid);
                        startActivity(mIntent);
                    }
                }
            }
        }
    };

    View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            BlogListAdapter2 adapter2 = (BlogListAdapter2) adapter.getItem((Integer) view.getTag());
            if (null != adapter2) {
                BlogListBean blogListBean = (BlogListBean) adapter2.getData();
                if (!blogListBean.id.equals("-1")) {
                    if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(BookHotDiscussActivity.this, LoginActivity.class), 20);
                        Toast.makeText(BookHotDiscussActivity.this, BookHotDiscussActivity.this.getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(BookHotDiscussActivity.this, WeiboListMoreFunctionActivity.class);
                        // Passes the role flag and the whole post as a Serializable in a nested
                        // Bundle under the key "bundle".
                        intent.putExtra("canDeleteWeibo", canDeleteWeibo);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", blogListBean);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * 条目内容的点击事件
     */
    View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks the static page tag set in onResume, so the click only opens a post while
            // that tag still names this screen's value.
            if (CommonUtils.isEqual(UserBadgeUtils.currentPageTag, ".TabSelectActivity")) {
                // Unlike the other child handlers, this tag is read as the post id String, not as
                // a position.
                String blogId = (String) view.getTag();
                Intent mIntent = new Intent(BookHotDiscussActivity.this, NewWeiboDetailActivity.class);
                mIntent.putExtra("id", blogId);
                startActivity(mIntent);
            }
        }
    };

    /**
     * 打开条目对应的微博详情
     */
    @Override
    public void OnItemClick(View view, int actualPosition) {
        // The clicked position includes header rows, so it is mapped to a data position before
        // getItem is called.
        int dataPosition = adapter.getDataPosition(actualPosition);
        BlogListAdapter2 adapter2 = (BlogListAdapter2) adapter.getItem(dataPosition);
        BlogListBean b = (BlogListBean) adapter2.getData();
        Intent mIntent = new Intent(this, NewWeiboDetailActivity.class);
        mIntent.putExtra("id", b.id);
        startActivity(mIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 is the login launched by the like, discuss and more handlers; after it
        // returns the list is reloaded so like state and role rights match the current user.
        if (requestCode == 20) {
            refreshList();
            loadRoleFunctions();
        }
    }

    /**
     * bottom 悬浮操作
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Updated on every scroll step so onScrollStateChanged can compare it with the footer
            // position.
            lastVisiblePosition = RecyclerViewUtils.getLastVisiblePosition(recyclerView);
            // While a finger drags the list the bar is left as it is; during idle or settling
            // states a step of more than 10 pixels down hides it and more than 10 up shows it.
            if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                if (dy > 10) {
                    bottomLayout.setVisibility(View.GONE);
                } else if (dy < -10) {
                    bottomLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            // itemCount minus one is the footer's adapter position, so reaching it means the last
            // post row has been scrolled past.
            int checkAvl = adapter.getItemCount() - 1;
            // All five conditions must hold: rows are laid out, the footer is visible, more pages
            // may exist, no page request is in flight and the network is up.
            if (recyclerView.getLayoutManager().getChildCount() > 0 && lastVisiblePosition == checkAvl && !loadingFinished && !pageLoading
                    && CommonUtils.isNetworkAvailable(BookHotDiscussActivity.this)) {//true为列表底部
                // The page number is raised before the request; onRequestFailed lowers it again if
                // the request fails.
                pageNo++;
                loadDiscussList();
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen directly and is consumed, so the superclass does not
        // handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
