/*
 * Shows a paged, vertically scrolling list of blog posts for the topic held by the hosting
 * CommunityBlogActivity. It loads 20 posts per page from the blog list endpoint and asks for the
 * next page when the list is scrolled to its last position. Replies arrive through finishQuery
 * keyed by request code: 27 carries a blog page and 30 the user's role functions, while like and
 * follow requests use -1 and are never parsed. Role data from two separate requests decides
 * whether the more-options screen may offer deletion, and which of a post's topics it may remove
 * or pin. EventBus messages and a return from the login screen reset paging and reload from page
 * one.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WeiboListMoreFunctionActivity;
import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.RoleListBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.FeedItemFactory;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.j;
import com.quadelia.hfrecyleviewlib.m_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicBlogFragment5 extends BaseFragment implements View.OnClickListener, com.quadelia.hfrecyleviewlib.c_2.e {
    private RecyclerView recyclerView;
    private j adapter;
    private View footerView;
    /**
     * Host activity cast in onCreate; loadBlogs and the String event handler read its topicId, so
     * this fragment only works inside a CommunityBlogActivity.
     */
    private CommunityBlogActivity activity;

    /**
     * Becomes true once any role function with functiontype "4" is parsed and is not set back to
     * false here; it is passed to the more-options screen as canDeleteWeibo.
     */
    private boolean canDelete = false;
    /**
     * Roles of the current user, replaced only when a non-empty role list arrives;
     * moreClickListener matches their topicid values against a post's topics.
     */
    private List<RoleListBean> roles = new ArrayList<>();

    private DisplayImageOptions imageOptions;
    private DisplayImageOptions iconOptions;
    /**
     * One-based page index sent as pageno; refreshBlogs resets it to 1 and the scroll listener
     * increments it before each further load.
     */
    private int pageNo = 1;
    /**
     * Updated on every scroll and compared with the last adapter position to detect that the end
     * of the list has been reached.
     */
    private int lastVisiblePosition = 0;
    /**
     * Set when a page returns fewer than 20 posts, which stops the scroll listener from asking for
     * more until refreshBlogs clears it.
     */
    private boolean noMoreData = false;
    /**
     * True while a blog page request (code 27) is in flight, so scrolling cannot start a second
     * request for the same page.
     */
    private boolean loadingPage = false;

    /**
     * Accumulates every loaded post across pages, so updateFollow can address a post by its
     * overall list position.
     */
    private List<BlogListBean> blogs = new ArrayList<>();
    /**
     * Holds only the view items built from the most recent page, not the whole list.
     */
    public List<m_2> dataItems = new ArrayList<m_2>();
    private ViewGroup rootLayout;

    public DatabaseOperator blogManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);// register EventBus
        }
        // The cast throws ClassCastException if the host is any other activity.
        activity = (CommunityBlogActivity) getActivity();

        imageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(
                com.peltario.comic.bubble.R.drawable.loading_bookrack,
                true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        iconOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The database helper is obtained from the application context and opened here, before any
        // view exists.
        blogManager = DatabaseOperator.getInstance(getActivity().getApplicationContext());
        blogManager.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_blog, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must exist first because setAdapterListeners registers on the adapter that
        // initViews creates.
        initViews();
        setAdapterListeners();
        loadBlogs();
        // Role requests need a user id, so signed-out users load posts only; they are requested
        // again after returning from the login screen.
        if (ApiConstants.CURRENT_USER.uid != null) {
            requestRoleFunctions();
            loadRoles();
        }
    }

    private void initViews() {
        rootLayout = (ViewGroup) getView().findViewById(R.id.rootView);

        // Inflated with no parent so it can be handed to the adapter as a footer; it starts hidden
        // and parseBlogs shows it when the last page is reached.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_discuss, null);

        recyclerView = (RecyclerView) getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new j();
        recyclerView.setAdapter(adapter);
        adapter.h(footerView);
        recyclerView.addOnScrollListener(scrollListener);
        adapter.g().setVisibility(View.GONE);
    }

    private void setAdapterListeners() {
        // Whole-row clicks reach OnItemClick, while each id below routes clicks on that sub-view
        // to its own listener.
        adapter.a(this);
        adapter.b(R.id.item_icon, userClickListener);
        adapter.b(R.id.item_content, contentClickListener);
        adapter.b(R.id.weibo_content, contentClickListener);
        adapter.b(R.id.favour_count, praiseClickListener);
        adapter.b(R.id.discuss_count, replyClickListener);
        adapter.b(R.id.clickView_more, moreClickListener);
    }

    public void onEventMainThread(BlogEvent event) {
        // Type 6 triggers a full reload from page one; any other event type is handed to
        // UserBadgeUtils to update the matching row in place.
        if (event.type == 6) {// 刷新数据
            refreshBlogs();
        } else if (event != null && recyclerView != null && adapter != null) {
            UserBadgeUtils.updateItem(event, recyclerView, adapter);
        }
    }

    public void onEventMainThread(final String message) {
        // Only reacts to the refresh message for this fragment's own topic; for topicId "12" the
        // expected message is "refresh_community_blog12".
        if (("refresh_community_blog" + activity.topicId).equals(message)) {
            refreshBlogs();
        }
    }

    private void requestRoleFunctions() {
        // Skips silently when offline or signed out, so canDelete keeps whatever value it already
        // has.
        if (!CommonUtils.isNetworkConnected(getActivity()) || TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            return;
        }
        reqParam.clear();
        reqParam.put("userid", ApiConstants.CURRENT_USER.uid);
        // Request code 30 routes the reply to parseRoleFunctions through finishQuery.
        exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
    }

    public void loadRoles() {
        // Failures are ignored, which leaves the previously loaded roles in place.
        RequestApi.requestRoleInfo(getActivity(), new ResponseCallback() {
            @Override
            public void onResponseSuc(String response) {
                parseRoles(response);
            }

            @Override
            public void onResponseFail(Throwable error, String content) {

            }
        });
    }

    private void parseRoles(String data) {
        try {
            if (data != null && CommonUtils.getJsonString(data, "code").equals("200")) {
                String info = CommonUtils.getJsonString(data, "info");
                String betasale = CommonUtils.getJsonString(info, "rolelist");
                // A length of two or less covers an empty JSON array "[]", which is skipped
                // without touching roles.
                if (!TextUtils.isEmpty(betasale) && betasale.length() > 2) {
                    List<RoleListBean> beans = (List<RoleListBean>) JsonUtils2.parseJson(betasale,
                            new TypeToken<ArrayList<RoleListBean>>() {
                            }.getType());
                    if (beans != null && !beans.isEmpty()) {
                        roles.clear();
                        roles.addAll(beans);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadBlogs() {
        // Offline, nothing is sent and loadingPage stays false, so a later scroll or the repeat
        // button can try again.
        if (CommonUtils.isNetworkConnected(getActivity())) {
            JSONObject item = new JSONObject();
            try {
                item.put("pageno", pageNo);
                item.put("pagesize", "20");
                // Signed-out users send an empty userid rather than null.
                item.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                item.put("type", "9");
                item.put("topicid", activity.topicId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reqParam.clear();
            // Set just before sending; failQuery or finishQuery clears it when the reply for code
            // 27 comes back.
            loadingPage = true;
            exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, item.toString(), false,
                    27);
        }

    }

    /**
     * Resets all paging state so that the next reply is treated as page one and the end-of-list
     * flag no longer blocks scrolling.
     */
    private void refreshBlogs() {
        adapter.d();
        blogs.clear();
        pageNo = 1;
        lastVisiblePosition = 0;
        noMoreData = false;
        loadBlogs();
    }

    @Override
    protected void failQuery(Throwable error, String content, int code, String oriJson) {
        super.failQuery(error, content, code, oriJson);
        // Clearing the flag on failure lets the next scroll to the end retry the same pageNo.
        if (code == 27) {
            loadingPage = false;
        }
    }

    @Override
    protected void finishQuery(String dataStr, int code) {
        super.finishQuery(dataStr, code);
        if (code == 27) {
            // Cleared before the null check below, so an empty reply does not leave paging
            // blocked.
            loadingPage = false;
        }

        // Any offline placeholder still attached to the root is taken down once a reply arrives.
        if (rootLayout != null && noConnectView != null) {
            rootLayout.removeView(noConnectView);
        }
        // 如果是无效数据，直接跳出
        if (dataStr == null) {
            showMsg("Please try again later.", Toast.LENGTH_SHORT);
            return;
        }

        // Like and follow requests use code -1 and fall through without any parsing.
        switch (code) {
            case 27:
                parseBlogs(dataStr);
                break;
            case 30:
                parseRoleFunctions(dataStr);
                break;
        }
    }

    private void parseRoleFunctions(String data) {
        try {
            // Each function entry is checked, and a single entry with functiontype "4" is enough
            // to set canDelete.
            if (data != null && JsonUtils2.getJsonValue(data, "code").equals("200")) {
                String info = JsonUtils2.getJsonValue(data, "info");
                List<RoleFunctionBean> beans = (List<RoleFunctionBean>) JsonUtils2.parseJson(info,
                        new TypeToken<ArrayList<RoleFunctionBean>>() {
                        }.getType());
                if (beans != null && beans.size() > 0) {
                    for (int i = 0; i < beans.size(); i++) {
                        if ("4".equals(beans.get(i).functiontype)) {
                            canDelete = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBlogs(String dataStr) {
        try {
            if (dataStr != null && CommonUtils.getJsonString(dataStr, "code").equals("200")) {
                String info = CommonUtils.getJsonString(dataStr, "info");
                String betasale = "";
                betasale = CommonUtils.getJsonString(info, "list");
                // Starts empty so that a missing or "[]" list is handled by the same branches as
                // an empty page.
                List<BlogListBean> blogListBeens = new ArrayList<BlogListBean>();
                if (!TextUtils.isEmpty(betasale) && betasale.length() > 2) {
                    List<BlogListBean> beans = (List<BlogListBean>) JsonUtils2.parseJson(betasale,
                            new TypeToken<ArrayList<BlogListBean>>() {
                            }.getType());
                    blogListBeens.addAll(beans);
                }
                // Only the new page is converted into view items and handed to the adapter, while
                // blogs keeps the full history for position lookups.
                if (blogListBeens != null && !blogListBeens.isEmpty() && adapter != null) {
                    blogs.addAll(blogListBeens);
                    dataItems = FeedItemFactory.buildViewItems(blogListBeens, iconOptions, imageOptions);
                    adapter.e(dataItems);
                } else {
                    adapter.g().setVisibility(View.VISIBLE);
                }
                // A full page of 20 hides the footer and allows another page; for example a page
                // of 7 posts, or none, shows the footer and sets noMoreData so scrolling stops
                // loading.
                if (blogListBeens != null && blogListBeens.size() >= 20) {
                    adapter.g().setVisibility(View.GONE);
                } else {//show footer view
                    adapter.g().setVisibility(View.VISIBLE);
                    noMoreData = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(View view, int i) {
        // The row position is passed through d before fetching the item with c, and the item's
        // data is expected to be a BlogListBean.
        int index = adapter.d(i);
        WeiboItem item = (WeiboItem) adapter.c(index);
        BlogListBean tag = (BlogListBean) item.getData();
        Intent itemintent = new Intent(getActivity(), NewWeiboDetailActivity.class);
        itemintent.putExtra("id", tag.id);
        startActivity(itemintent);
    }


    /**
     * Sub-view listeners read the row index from the view's tag; posts whose id is "-1" are
     * ignored by each of them.
     */
    View.OnClickListener userClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            WeiboItem item = (WeiboItem) adapter.c(index);
            if (item != null) {
                BlogListBean blog = (BlogListBean) item.getData();
                if (!blog.id.equals("-1")) {
                    Intent itemintent = new Intent(getActivity(), TalentDetailActivity.class);
                    itemintent.putExtra("headurl", blog.profileimageurl);
                    itemintent.putExtra("username", blog.screenname);
                    itemintent.putExtra("level", blog.userlevel);
                    itemintent.putExtra("userid", blog.userid);
                    startActivity(itemintent);
                }
            }
        }
    };
    View.OnClickListener praiseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // The tag index is used both to fetch the item and, below, to redraw that row.
                int index = (Integer) v.getTag();
                WeiboItem item = (WeiboItem) adapter.c(index);
                if (item != null) {
                    BlogListBean blog = (BlogListBean) item.getData();
                    if (!blog.id.equals("-1")) {
                        // Signed-out users are sent to login with request code 20, which triggers
                        // a full reload in onActivityResult.
                        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                            startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                                    20);
                            Toast.makeText(getActivity(), getString(R.string.login_like),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The state is toggled locally before the request is sent; for example
                        // praisecount "5" becomes "6" on a like and "4" on an unlike, and a null
                        // count counts as 0.
                        if (blog.ispraised.equals("0")) {
                            Toast.makeText(getActivity(), R.string.zan_sucess_msg,
                                    Toast.LENGTH_SHORT).show();
                            blog.ispraised = "1";
                            blog.praisecount = String.valueOf((blog.praisecount == null ? 0 : Integer.parseInt(blog.praisecount)) + 1);
                        } else {
                            Toast.makeText(getActivity(), R.string.zan_cancle_msg,
                                    Toast.LENGTH_SHORT).show();
                            blog.ispraised = "0";
                            blog.praisecount = String.valueOf((blog.praisecount == null ? 0 : Integer.parseInt(blog.praisecount)) - 1);
                        }
                        int position = (Integer) v.getTag();
                        adapter.notifyItemChanged(position);

                        if (CommonUtils.isNetworkConnected(getActivity())) {
                            JSONObject item2 = new JSONObject();
                            try {
                                item2.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                                item2.put("praisetype", "0");
                                item2.put("praisetagid", blog.id);
                                // Derived from the new state: if the post is now not praised the
                                // user has just removed the like, so isdelete is "1"; otherwise it
                                // is "0".
                                item2.put("isdelete", blog.ispraised.equals("0") ? "1" : "0");
                                item2.put("bloguserid", blog.userid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            reqParam.clear();
                            // Request code -1 means finishQuery does not parse the reply, so the
                            // local toggle above is kept whatever the server answers.
                            exePostQureyForEncrypt(
                                    ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, item2.toString(),
                                    false, -1);
                        } else {
                            Toast.makeText(getActivity(), R.string.detail_net_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            WeiboItem item = (WeiboItem) adapter.c(index);
            if (item != null) {
                BlogListBean blog = (BlogListBean) item.getData();
                if (!blog.id.equals("-1")) {
                    // Opening the reply screen needs a user id; without one the login screen is
                    // opened with request code 20 instead.
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                                20);
                        Toast.makeText(getActivity(), getString(R.string.needlogin),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent itemintent = new Intent(getActivity(), BlogReplyActivity.class);
                    itemintent.putExtra("blogid", blog.id);
                    itemintent.putExtra("type", "0");
                    itemintent.putExtra("bloguserid", blog.userid);
                    startActivity(itemintent);
                }
            }

        }
    };

    View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            WeiboItem item = (WeiboItem) adapter.c(index);
            if (item != null) {
                BlogListBean blog = (BlogListBean) item.getData();
                if (!blog.id.equals("-1")) {
                    List<TopicBean> removeTopics = new ArrayList<TopicBean>();
                    List<TopicBean> topTopics = new ArrayList<TopicBean>();
                    // For each role, each of the post's topics whose topicid matches that role and
                    // is not yet collected is added once to removeTopics, carrying its text from
                    // the post content.
                    for (int i = 0; i < roles.size(); i++) {
                        if (blog.topics != null) {
                            for (int j = 0; j < blog.topics.size(); j++) {
                                boolean isRepeated = false;
                                for (int m = 0; m < removeTopics.size(); m++) {
                                    if (removeTopics.get(m).topicid.equals(blog.topics.get(j).topicid)) {
                                        isRepeated = true;
                                        break;
                                    }
                                }
                                if (!isRepeated
                                        && roles.get(i).topicid.equals(blog.topics.get(j).topicid)) {
                                    // beginindex and length are numeric strings; for example "3"
                                    // and "4" give the text substring(3, 7).
                                    int start = Integer.parseInt(blog.topics.get(j).beginindex);
                                    int end = start + Integer.parseInt(blog.topics.get(j).length);
                                    String content = blog.content.substring(start, end);
                                    removeTopics.add(new TopicBean(blog.topics.get(j).topicid, content));

                                    // Roles with roletype "1" also allow pinning, so the same
                                    // topic goes into topTopics.
                                    if (roles.get(i).roletype.equals("1")) {
                                        topTopics.add(new TopicBean(blog.topics.get(j).topicid,
                                                blog.content.substring(start, end)));
                                    }
                                }
                            }
                        }
                    }

                    // 找出板块的置顶板块id并标记
                    if (blog.topontopic != null && !topTopics.isEmpty()) {
                        for (int i = 0; i < topTopics.size(); i++) {
                            for (int j = 0; j < blog.topontopic.length; j++) {
                                if (topTopics.get(i).topicid.equals(blog.topontopic[j])) {
                                    topTopics.get(i).isTop = true;
                                }
                            }
                        }
                    }

                    // The login check runs after the topic lists are built, so a signed-out user
                    // reaches the login screen and not the options screen.
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class),
                                20);
                        Toast.makeText(getActivity(), getString(R.string.needlogin),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent itemintent = new Intent(getActivity(), WeiboListMoreFunctionActivity.class);
                    itemintent.putExtra("canDeleteWeibo", canDelete);
                    // Topic lists are attached only when non-empty, so the options screen sees no
                    // extra at all when there is nothing to remove or pin.
                    if (!removeTopics.isEmpty()) {
                        itemintent.putExtra("removeTopics", (Serializable) removeTopics);
                    }
                    if (!topTopics.isEmpty()) {
                        itemintent.putExtra("topTopics", (Serializable) topTopics);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", blog);
                    itemintent.putExtra("bundle", bundle);
                    startActivity(itemintent);
                }
            }

        }
    };

    /**
     * Unlike the other listeners, the tag here holds the post id as a String rather than a row
     * index.
     */
    View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Acts only while currentPage contains ".TabSelectActivity", which onResume sets each
            // time this fragment resumes.
            if (CommonUtils.containsText(UserBadgeUtils.currentPage, ".TabSelectActivity")) {
                String id = (String) v.getTag();
                Intent itemintent = new Intent(getActivity(), NewWeiboDetailActivity.class);
                itemintent.putExtra("id", id);
                startActivity(itemintent);
            }
        }
    };

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The value is refreshed on every scroll so that onScrollStateChanged can compare it
            // with the end of the list.
            lastVisiblePosition = com.quadelia.hfrecyleviewlib.a.b_2.c(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // For example an item count of 21 gives 20, and the next page is loaded only when
            // lastVisiblePosition equals 20, some rows are laid out, noMoreData is false and no
            // page is in flight.
            int totalItemCount = adapter.getItemCount() - 1;
            if (recyclerView.getLayoutManager().getChildCount() > 0 && lastVisiblePosition == totalItemCount && !noMoreData
                    && !loadingPage) {
                pageNo += 1;
                loadBlogs();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as current so contentClickListener accepts clicks.
        UserBadgeUtils.currentPage = ".TabSelectActivity";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the bus no longer delivers events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);// must do this
        super.onDestroy();
    }

    /**
     * 提取内容中《》标记的信息
     *
     * @param content
     * @return
     */
    @Override
    public ArrayList<ExtendInfoBean> getExtendInfoBeans(String content) {
        // The lazy group stops at the first closing mark, so two tagged titles in one text become
        // two entries instead of one long match.
        String regTag = "《(.*?)》";
        ArrayList<ExtendInfoBean> list = new ArrayList<ExtendInfoBean>();
        if (!TextUtils.isEmpty(content)) {
            ExtendInfoBean tagInfo;
            Matcher m = Pattern.compile(regTag).matcher(content);
            while (m.find()) {
                String result = m.group();
                // The position comes from indexOf on the matched text; for example in "x《A》y《B》"
                // the entries get Index 1 and 5, each with Length 3.
                int pos = content.indexOf(result);
                int len = result.length();
                tagInfo = new ExtendInfoBean();
                tagInfo.Index = "" + pos;
                tagInfo.Length = "" + len;
                tagInfo.name = result;
                list.add(tagInfo);
            }
        }
        return list;
    }

    /**
     * An isdelete value of "0" follows the user and "1" unfollows, and a position of -1 skips the
     * local update but still sends the request.
     */
    public void updateFollow(String id, String isdelete, int position) {
        String activityName = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            // The login screen is not opened again while the top activity name contains
            // ".LoginDialogActivity".
            if (!CommonUtils.containsText(activityName, ".LoginDialogActivity")) {
                Intent itemintent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(itemintent, 20);
                Toast.makeText(getActivity(), getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isdelete.equals("0") && position != -1) {
                Toast.makeText(getActivity(), R.string.user_add_follow, Toast.LENGTH_SHORT).show();
                // The position indexes blogs, which holds every loaded page, and the local state
                // changes before the server replies.
                blogs.get(position).isfollow = "1";
                adapter.notifyDataSetChanged();
            } else if (isdelete.equals("1") && position != -1) {
                Toast.makeText(getActivity(), R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                blogs.get(position).isfollow = "0";
                adapter.notifyDataSetChanged();
            }
            if (CommonUtils.isNetworkConnected(getActivity())) {
                JSONObject item = new JSONObject();
                try {
                    item.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                    item.put("followuserid", id);
                    item.put("isdelete", isdelete);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reqParam.clear();
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_ADD_PATH, item.toString(), false, -1);
            } else {
                Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The repeat button reloads the current pageNo without resetting paging state.
            case com.peltario.radiusimage.R.id.repeat:
                loadBlogs();
                break;
            case R.id.checkConnected:
                NetworkSettingsUtils.openSettings(getActivity());
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A return from the login screen with code 20 reloads posts from page one and asks
            // again for role functions and roles, whatever the result code.
            case 20:
                refreshBlogs();
                requestRoleFunctions();
                loadRoles();
                break;

            default:
                break;
        }
    }

}
