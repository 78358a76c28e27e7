/*
 * Shows a paged feed of blog posts for the topic held by the hosting CommunityBlogActivity, in a
 * RecyclerView that asks for the next page of 20 when scrolled to its last row. Every network
 * reply comes back through finishQuery, which routes it by flag: 27 for feed pages and 30 for the
 * user's role functions. A separate callback fills the role list. Likes and follows change the row
 * first and then post to the server without waiting for the answer. EventBus messages and the
 * login result (request code 20) reset paging and reload from page 1.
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
import com.android.comicsisland.activity.WeiboHomeActivity;
import com.android.comicsisland.activity.WeiboListMoreFunctionActivity;
import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.RoleListBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.w.ResponseCallback;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityBlogFragment extends BaseFragment implements View.OnClickListener, com.quadelia.hfrecyleviewlib.c_2.e {
    /**
     * Opened in onCreate from the application context.
     */
    public DatabaseOperator dataManager;
    /**
     * The hosting activity cast once in onCreate; every feed request and the refresh event name
     * read topicId from it.
     */
    private CommunityBlogActivity activity;
    private DisplayImageOptions imageOptions, loadingImageOptions;
    /**
     * Page to request next; starts at 1, is raised before each scroll load and lowered again when
     * that load fails.
     */
    private int pageNo = 1;
    /**
     * Beans from every page loaded so far, in display order; followUser, praiseBlog and
     * replyToBlog index into it by position.
     */
    private List<BlogListBean> blogList = new ArrayList<BlogListBean>();
    private final String loggedInTag = "login";
    private final String loggedOutTag = "unlogin";

    private ViewGroup rootView;

    private RecyclerView recyclerView;
    private com.quadelia.hfrecyleviewlib.j adapter;
    /**
     * Replaced on each page with the view items built from that page alone, not the whole list.
     */
    public List<com.quadelia.hfrecyleviewlib.m_2> items = new ArrayList<com.quadelia.hfrecyleviewlib.m_2>();
    /**
     * Last visible adapter position, updated on every scroll and compared in onScrollStateChanged
     * with the last adapter index.
     */
    private int lastVisiblePosition = 0;
    private View footerView;
    /**
     * Set once a page returns fewer than 20 posts; only refreshList clears it, which stops further
     * scroll loads.
     */
    private boolean noMoreData = false;
    private boolean isLoading = false;
    private boolean canDeleteWeibo = false;//true表示有权删除微博,false表示无权删除微博

    //    EventBus 回调：收到对应圈子的刷新消息时刷新列表
    public void onEventMainThread(String event) {
        // Only the refresh string carrying this fragment's own topic id reloads the list, so a
        // message aimed at another topic's fragment is ignored.
        if (("refresh_community_blog" + activity.topicId).equals(event)) {
            refreshList();
        }
    }

    public void onEventMainThread(BlogEvent event) {
        // Type 6 reloads the whole list; any other type is handed to UserBadgeUtils.updateBadges
        // to update the rows in place, once the views from initViews exist.
        if (event.type == 6) {        //刷新界面
            refreshList();
        } else {
            if (event != null) {
                if (recyclerView != null && adapter != null)
                    UserBadgeUtils.updateBadges(event, recyclerView, adapter);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard keeps a second onCreate from registering twice; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        activity = (CommunityBlogActivity) getActivity();
        // Two image option sets are built here and passed to FeedItemFactory for every page; both
        // decode as RGB_565 with EXACTLY scaling.
        loadingImageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        dataManager = DatabaseOperator.getInstance(getActivity().getApplicationContext());
        dataManager.open();
        registIntoPageTagAction(34543);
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
        initViews();
        setListeners();
        // Runs after initViews and setListeners because requestBlogList and the reply handlers use
        // the adapter created there. Role data is fetched only for a signed-in user, since both
        // requests need a user id.
        requestBlogList();
        if (ApiConstants.CURRENT_USER.uid != null) {
            requestRoleFunctions();
            requestRoleList();
        }
    }

    private void initViews() {
        // getView() is only non-null from onViewCreated on, which is where this is called.
        rootView = (ViewGroup) getView().findViewById(R.id.rootView);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_discuss, null);
        recyclerView = (RecyclerView) getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new com.quadelia.hfrecyleviewlib.j();
        recyclerView.setAdapter(adapter);
        // The footer view is handed to the adapter before the view returned by adapter.g() is
        // hidden, so that view stays hidden until parseBlogList decides whether more pages exist.
        adapter.h(footerView);
        recyclerView.addOnScrollListener(scrollListener);
        adapter.g().setVisibility(View.GONE);
    }

    private void setListeners() {
        // Row clicks go to OnItemClick. Each child-view listener below reads the row position from
        // the clicked view's tag, except contentClickListener, which reads a String id from it.
        adapter.a(this);
        adapter.b(R.id.item_icon, itemIconClickListener);
        adapter.b(R.id.item_content, contentClickListener);
        adapter.b(R.id.weibo_content, contentClickListener);
        adapter.b(R.id.favour_count, favourClickListener);
        adapter.b(R.id.discuss_count, discussClickListener);
        adapter.b(R.id.clickView_more, moreClickListener);
    }

    View.OnClickListener itemIconClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag holds the adapter position as an Integer; the item at that position is cast
            // to WeiboItem to reach its BlogListBean.
            int position = (int) v.getTag();
            WeiboItem weiboItem = (WeiboItem) adapter.c(position);
            if (weiboItem != null) {
                BlogListBean bean = (BlogListBean) weiboItem.getData();
                // Rows whose bean id is "-1" take no action for this or any of the other child
                // clicks.
                if (bean.id.equals("-1"))
                    return;
                Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
                intent.putExtra("userid", bean.userid);
                startActivity(intent);
            }
        }
    };
    View.OnClickListener favourClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Checked first so an offline tap neither changes the like state nor asks for
                // login.
                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                int position = (int) v.getTag();
                WeiboItem weiboItem = (WeiboItem) adapter.c(position);
                if (weiboItem != null) {
                    BlogListBean bean = (BlogListBean) weiboItem.getData();
                    if (bean.id.equals("-1"))
                        return;
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        // Request code 20 is handled in onActivityResult, which reloads the list
                        // and the role data after login.
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                        Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                    } else {
                        // The toggle is applied locally before the post. Example: ispraised "0"
                        // with praisecount "5" becomes "1" and "6"; tapping again gives "0" and
                        // "5". A null count counts as 0.
                        if (bean.ispraised.equals("0")) {
                            Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                            bean.ispraised = "1";
                            int num = bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount);
                            num += 1;
                            bean.praisecount = String.valueOf(num);
                        } else {
                            Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                            bean.ispraised = "0";
                            int num = bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount);
                            num -= 1;
                            bean.praisecount = String.valueOf(num);
                        }
                        position = (int) v.getTag();
                        // Only the tapped row is redrawn, using the position from the tag.
                        adapter.notifyItemChanged(position);
                        if (CommonUtils.isNetworkAvailable(getActivity())) {
                            JSONObject params = new JSONObject();
                            try {
                                params.put("userid", (ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid));
                                params.put("praisetype", "0");
                                params.put("praisetagid", bean.id);
                                // Read after the toggle, so a post that is now liked sends
                                // isdelete "0" (add) and one just unliked sends "1" (remove).
                                params.put("isdelete", (bean.ispraised.equals("0")) ? "1" : "0");
                                params.put("bloguserid", bean.userid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            reqParam.clear();
                            // Flag -1 matches no case in finishQuery, so the server reply does not
                            // change the rows.
                            exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, params.toString(), false, -1);
                        } else {
                            Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener discussClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            WeiboItem weiboItem = (WeiboItem) adapter.c(position);
            if (weiboItem != null) {
                BlogListBean bean = (BlogListBean) weiboItem.getData();
                if (bean.id.equals("-1"))
                    return;
                if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                    Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
                    intent.putExtra("blogid", bean.id);
                    // Type "0" is sent with the blog id and author id for the reply screen; the
                    // same values are sent by replyToBlog.
                    intent.putExtra("type", "0");
                    intent.putExtra("bloguserid", bean.userid);
                    startActivity(intent);
                }
            }
        }
    };

    View.OnClickListener moreClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            WeiboItem weiboItem = (WeiboItem) adapter.c(position);
            if (weiboItem != null) {
                BlogListBean bean = (BlogListBean) weiboItem.getData();
                if (bean.id.equals("-1"))
                    return;
                List<TopicBean> removeList = new ArrayList<TopicBean>();//保存可以删除的圈
                List<TopicBean> toTop = new ArrayList<TopicBean>();//保存可以置顶的圈
                //判断用户有没有该微博可以置顶或者删除的权限
                if (bean.topics != null) {
                    // For every role of the user and every topic tagged in the post, a topic whose
                    // id matches the role's topicid is added to removeList once. Because the
                    // duplicate check uses removeList, only the first matching role decides
                    // whether the topic also goes to toTop (roletype "1").
                    for (int i = 0; i < roleList.size(); i++) {
                        for (int j = 0; j < bean.topics.size(); j++) {
                            boolean topicExistsinRemoveList = false;
                            for (int k = 0; k < removeList.size(); k++) {
                                if (removeList.get(k).topicid.equals(bean.topics.get(j).topicid))
                                    topicExistsinRemoveList = true;
                            }
                            if (!topicExistsinRemoveList) {
                                if (roleList.get(i).topicid.equals(bean.topics.get(j).topicid)) {// 圈相关
                                    // The topic name is cut from the post text with beginindex and
                                    // length. Example: beginindex "3" and length "4" give
                                    // content.substring(3, 7).
                                    int beginIndex = Integer.parseInt(bean.topics.get(j).beginindex);
                                    int endIndex = beginIndex + Integer.parseInt(bean.topics.get(j).length);
                                    String topicName = bean.content.substring(beginIndex, endIndex);
                                    removeList.add(new TopicBean(bean.topics.get(j).topicid, topicName));
                                    if (roleList.get(i).roletype.equals("1")) {//可置顶
                                        toTop.add(new TopicBean(bean.topics.get(j).topicid, bean.content.substring(beginIndex, endIndex)));
                                    }
                                }
                            }
                        }
                    }
                }
                //如果服务器返回topontopic，则将可置顶圈中对应圈子的isTop设为true
                if (bean.topontopic != null && !toTop.isEmpty()) {
                    for (int j = 0; j < toTop.size(); j++) {
                        for (int i = 0; i < bean.topontopic.length; i++) {
                            if (toTop.get(j).topicid.equals(bean.topontopic[i])) {
                                toTop.get(j).isTop = true;
                            }
                        }
                    }
                }
                // Login is checked only after the lists are built; a signed-out user goes to
                // login, and the lists are dropped.
                if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                    Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), WeiboListMoreFunctionActivity.class);
                    // The lists are added only when non-empty, so the more-function screen gets no
                    // extra for topics the user cannot manage or pin.
                    intent.putExtra("canDeleteWeibo", canDeleteWeibo);// 权限
                    if (!removeList.isEmpty()) {
                        intent.putExtra("removeTopics", (ArrayList<TopicBean>) removeList);// 可管理的圈相关
                    }
                    if (!toTop.isEmpty()) {
                        intent.putExtra("topTopics", (ArrayList<TopicBean>) toTop);//可置顶的圈相关
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", bean);
                    intent.putExtra("bundle", bundle); // 对应一条微博
                    startActivity(intent);
                }
            }
        }
    };

    View.OnClickListener contentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Acts only while UserBadgeUtils.currentPage is ".TabSelectActivity", the value
            // onResume sets.
            if (CommonUtils.matches(UserBadgeUtils.currentPage, ".TabSelectActivity")) {
                String id = (String) v.getTag();
                Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }
        }
    };

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Stores the value that c returns for the RecyclerView.
            lastVisiblePosition = com.quadelia.hfrecyleviewlib.a.b_2.c(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
            // The last adapter index. Example: with 21 adapter items, a load starts only once
            // lastVisiblePosition is 20.
            int totalItemCount = adapter.getItemCount() - 1;
            // isLoading stays set while a page request is in flight, so repeated scroll-state
            // changes at the bottom do not request further pages until it returns. Offline no
            // request is sent, so pageNo stays.
            if (visibleItemCount > 0 && lastVisiblePosition == totalItemCount && !noMoreData && !isLoading
                    && CommonUtils.isNetworkAvailable(getActivity())) {
                // The page number is raised before the request; failQuery takes it back if that
                // page fails.
                pageNo++;
                requestBlogList();
            }
        }
    };

    /**
     * 拉取圈权限
     */
    private void requestRoleFunctions() {
        // Sent only when online and a user id exists; the reply arrives in finishQuery with flag
        // 30.
        if (CommonUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            // reqParam is shared by every request from this fragment, so it is cleared before this
            // request's user id is added.
            reqParam.clear();
            reqParam.put("userid", ApiConstants.CURRENT_USER.uid);
            exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
        }
    }

    /**
     * 用户在各圈中的角色，点击更多时用来判断可管理、可置顶的圈
     */
    private List<RoleListBean> roleList = new ArrayList<RoleListBean>();

    public void requestRoleList() {
        // A failed request leaves roleList as it was, so moderation options depend on the last
        // successful reply.
        RequestApi.requestRoleInfo(getActivity(), new ResponseCallback() {
            @Override
            public void onResponseSuc(String suc) {
                parseRoleList(suc);
            }

            @Override
            public void onResponseFail(Throwable error, String errMsg) {
            }
        });
    }

    private void parseRoleList(String resultStr) {
        try {
            // Reads info.rolelist only from a reply whose code is "200".
            if (resultStr != null && CommonUtils.getJsonString(resultStr, "code").equals("200")) {
                String infoStr = CommonUtils.getJsonString(resultStr, "info");
                String roleListStr = CommonUtils.getJsonString(infoStr, "rolelist");
                // The length check skips an empty JSON array such as "[]".
                if (!TextUtils.isEmpty(roleListStr) && roleListStr.length() > 2) {
                    Type listType = new TypeToken<ArrayList<RoleListBean>>() {
                    }.getType();
                    List<RoleListBean> beans = JsonUtils2.fromJson(roleListStr, listType);
                    // The old roles are replaced only by a non-empty list, so an empty reply keeps
                    // the previous roles.
                    if (beans != null && !beans.isEmpty()) {
                        roleList.clear();
                        roleList.addAll(beans);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉取微博列表
     */
    private void requestBlogList() {
        // Offline nothing is sent and isLoading is left unchanged.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            JSONObject params = new JSONObject();
            try {
                params.put("pageno", pageNo);
                // The page size of 20 is the threshold parseBlogList uses to decide whether
                // another page exists.
                params.put("pagesize", "20");
                params.put("userid", (ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid));
                params.put("type", "4");
                params.put("topicid", activity.topicId);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            reqParam.clear();
            // Set only when a request is really sent; finishQuery or failQuery for flag 27 clears
            // it.
            isLoading = true;
            exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, params.toString(), false, 27);
        }
    }

    private void refreshList() {
        // All paging state goes back to its start before page 1 is requested again, so scroll
        // loads work again after a short last page.
        adapter.d();
        blogList.clear();
        pageNo = 1;
        lastVisiblePosition = 0;
        noMoreData = false;
        requestBlogList();
    }

    @Override
    protected void failQuery(Throwable arg0, String arg1, int flag, String queryKey) {
        super.failQuery(arg0, arg1, flag, queryKey);
        if (flag == 27) {
            // Cleared here as well as in finishQuery so a failed page does not block later scroll
            // loads.
            isLoading = false;
            // A later page that failed is requested again on the next scroll.
            if (pageNo > 1) pageNo--;
        }
    }

    @Override
    protected void finishQuery(String arg0, int flag) {
        super.finishQuery(arg0, flag);
        if (flag == 27) {
            // Cleared before the null check so an empty reply for a page still allows the next
            // scroll load.
            isLoading = false;
        }
        // Any no-connection view is removed from the root layout once any reply comes in.
        if (rootView != null && noConnectView != null) {
            rootView.removeView(noConnectView);
        }
        // A null body shows a retry message and is routed to no parser.
        if (arg0 == null) {
            showMsg("Please try again later.", 0);
            return;
        }
        switch (flag) {
            case 27:
                parseBlogList(arg0);
                break;
            case 30:
                parseRoleFunctions(arg0);
                break;
        }
    }

    private void parseRoleFunctions(String arg0) {
        try {
            // Any entry with functiontype "4" sets canDeleteWeibo; this method never sets it back
            // to false.
            if (arg0 != null && JsonUtils2.getString(arg0, "code").equals("200")) {
                String json = JsonUtils2.getString(arg0, "info");
                Type listType = new TypeToken<ArrayList<RoleFunctionBean>>() {
                }.getType();
                List<RoleFunctionBean> beans = JsonUtils2.fromJson(json, listType);
                if (beans != null && beans.size() > 0) {
                    for (int i = 0; i < beans.size(); i++) {
                        if ("4".equals(beans.get(i).functiontype)) {
                            canDeleteWeibo = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBlogList(String jsonStr) {
        try {
            if (jsonStr != null && CommonUtils.getJsonString(jsonStr, "code").equals("200")) {
                String json = CommonUtils.getJsonString(jsonStr, "info");
                // The posts are read from info.list in a reply whose code is "200".
                String listStr = CommonUtils.getJsonString(json, "list");
                List<BlogListBean> beans = new ArrayList<BlogListBean>();
                // An empty value or "[]" leaves beans empty, which counts as a short page below.
                if (!TextUtils.isEmpty(listStr) && listStr.length() > 2) {
                    Type listType = new TypeToken<ArrayList<BlogListBean>>() {
                    }.getType();
                    beans.addAll(JsonUtils2.fromJson(listStr, listType));
                }
                if (beans != null && !beans.isEmpty() && adapter != null) {
                    // New beans are appended to blogList, but the view items are built from this
                    // page only and passed to adapter.e.
                    blogList.addAll(beans);
                    items = FeedItemFactory.buildViewItems(beans, imageOptions, loadingImageOptions);
                    adapter.e(items);
                } else {
                    adapter.g().setVisibility(View.VISIBLE);
                }
                // A full page of 20 or more hides the view returned by adapter.g(). Example: 13
                // posts, or none, show it and set noMoreData, so scrolling asks for no more pages.
                if (beans != null && beans.size() >= 20) {
                    adapter.g().setVisibility(View.GONE);
                } else {
                    adapter.g().setVisibility(View.VISIBLE);
                    noMoreData = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * followUser, praiseBlog and replyToBlog index blogList, which holds the rows shown, so a
     * position is a row of the list.
     */
    public void followUser(String followuserid, String isdelete, int position) {
        // The login screen is not opened again while a login dialog activity is already on top.
        String topAvtivity = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.matches(topAvtivity, ".LoginDialogActivity")) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                Toast.makeText(getActivity(), getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A position of -1 skips the local row change but still sends the request. "0" means
            // follow and "1" means unfollow.
            if (isdelete.equals("0") && position != -1) {
                Toast.makeText(getActivity(), R.string.user_add_follow, Toast.LENGTH_SHORT).show();
                blogList.get(position).isfollow = "1";
                adapter.notifyDataSetChanged();
            } else if (isdelete.equals("1") && position != -1) {
                Toast.makeText(getActivity(), R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                blogList.get(position).isfollow = "0";
                adapter.notifyDataSetChanged();
            }
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userid", (ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid));
                    params.put("followuserid", followuserid);
                    params.put("isdelete", isdelete);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reqParam.clear();
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_ADD_PATH, params.toString(), false, -1);
                // A follow marks every post row by that author as followed, not only the tapped
                // one.
                if (isdelete.equals("0")) {
                    markFollowed(followuserid);
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void markFollowed(String followuserid) {
        int len = blogList.size();
        for (int i = 0; i < len; i++) {
            // Only beans with viewType "0" are checked for the author's user id.
            if (blogList.get(i).viewType.equals("0")) {
                if (blogList.get(i).userid.equals(followuserid)) {
                    blogList.get(i).isfollow = "1";
                }
            }
        }
    }

    public void praiseBlog(String isdelete, String blogid, final int position, String bloguserid) {
        String topAvtivity = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.matches(topAvtivity, ".LoginDialogActivity")) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The like state and count are changed before the request, as in favourClickListener.
            // Here praisecount is parsed directly, and isdelete comes from the caller rather than
            // from the new state.
            if (isdelete.equals("0")) {
                Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                blogList.get(position).ispraised = "1";
                int num = Integer.parseInt(blogList.get(position).praisecount);
                num += 1;
                blogList.get(position).praisecount = String.valueOf(num);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                blogList.get(position).ispraised = "0";
                int num = Integer.parseInt(blogList.get(position).praisecount);
                num -= 1;
                blogList.get(position).praisecount = String.valueOf(num);
                adapter.notifyDataSetChanged();
            }
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userid", (ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid));
                    params.put("praisetype", "0");
                    params.put("praisetagid", blogid);
                    params.put("isdelete", isdelete);
                    params.put("bloguserid", bloguserid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reqParam.clear();
                // Flag -1 means the reply is routed to no parser in finishQuery.
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, params.toString(), false, -1);
            } else {
                Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void replyToBlog(int position) {
        String topAvtivity = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.matches(topAvtivity, ".LoginDialogActivity")) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                Toast.makeText(getActivity(), getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A post that already has replies opens its detail screen, built from the bean by the
            // host activity. A post with none opens the reply screen with request code 21, which
            // onActivityResult does not handle.
            if (Integer.parseInt(blogList.get(position).replycount) > 0) {
                Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
                intent.putExtra("WeiboDetailBean", ((WeiboHomeActivity) getActivity()).toWeiboDetail(blogList.get(position)));
                intent.putExtra("id", blogList.get(position).id);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
                intent.putExtra("blogid", blogList.get(position).id);
                intent.putExtra("type", "0");
                intent.putExtra("bloguserid", blogList.get(position).userid);
                startActivityForResult(intent, 21);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkConnected:    //检查网络连接
                // Opens the device network settings from the no-connection view.
                NetworkSettingsUtils.openSettings(getActivity());
                break;
            case com.peltario.radiusimage.R.id.repeat:    //重新请求
                // Asks again for the current pageNo, whether that is the first page or a later
                // one.
                requestBlogList();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Every login launch in this fragment uses code 20; the list and both role requests
            // are reloaded for any resultCode.
            case 20:// 登录回调
                refreshList();
                requestRoleFunctions();
                requestRoleList();
                break;
            default:
                break;
        }
    }

    @Override
    public void OnItemClick(View view, int position) {
        // The clicked position is passed through adapter.d before adapter.c returns the item,
        // whose bean id opens the detail screen.
        BlogListBean bean = (BlogListBean) ((WeiboItem) adapter.c(adapter.d(position))).getData();
        Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
        intent.putExtra("id", bean.id);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the page name that contentClickListener requires before it opens a post.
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
        // Pairs with the registration in onCreate so no events reach the fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public ArrayList<ExtendInfoBean> getExtendInfoBeans(String text) {
        ArrayList<ExtendInfoBean> extendList = new ArrayList<ExtendInfoBean>();
        if (!TextUtils.isEmpty(text)) {
            // The lazy group matches each 《…》 span separately. Example: in "读《A》和《BC》" the matches
            // are "《A》" at index 1 with length 3 and "《BC》" at index 5 with length 4; the brackets
            // count in both.
            Pattern p = Pattern.compile("《(.*?)》");
            Matcher m = p.matcher(text);
            while (m.find()) {
                String temp = m.group();
                // indexOf finds the first place the matched text appears, so two identical titles
                // both get the index of the first one.
                int startIndex = text.indexOf(temp);
                int length = temp.length();
                ExtendInfoBean bean = new ExtendInfoBean();
                bean.Index = "" + startIndex;
                bean.Length = "" + length;
                bean.name = temp;
                extendList.add(bean);
            }
        }
        return extendList;
    }
}
