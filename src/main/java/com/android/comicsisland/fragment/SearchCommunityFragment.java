/*
 * Shows community search results for the host activity's keyword as a list that mixes a
 * recommended-topic card, a recommended-user card and paged posts. On first visibility the keyword
 * is read and three requests run in a chain: the topics result (id 33) starts the users request
 * (id 35), whose result starts the first posts page (id 27). finishQuery routes every response by
 * its id, and each handler appends its items to one shared HeaderFooterAdapter. Scrolling near the
 * end asks for the next posts page, guarded by canLoadMore and isLastPage. A separate role request
 * (id 30) only sets canDeleteWeibo, which is later passed to the more-functions screen.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.ResultSearchCommunityActivity;
import com.android.comicsisland.activity.ResultSearchNewActivity;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WeiboListMoreFunctionActivity;
import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.bean.RecommendUserBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.FeedItemFactory;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Item clicks come through OnItemClick; the row's child buttons are wired separately in
 * bindItemListeners. View clicks on the network-settings and retry views come through onClick.
 */
public class SearchCommunityFragment extends BaseQueryFragment implements OnClickListener, RecyclerItemListeners.OnItemClickListener{
    private View footerView;
    private ViewGroup rootView;
    private View emptyView;
    private ResultSearchNewActivity searchActivity;
    /**
     * One-based page number sent as pageno for the posts search; the scroll listener increments it
     * before each next-page request.
     */
    private int pageNo = 1;
    /**
     * Last visible adapter position, refreshed on every scroll and compared against the end of the
     * list when scrolling stops.
     */
    private int lastVisiblePosition = 0;
    /**
     * Set once a posts page comes back with fewer than 20 entries; after that the scroll listener
     * stops paging until resetAndReload clears it.
     */
    private boolean isLastPage = false;
    /**
     * Becomes true when the role response lists a function whose type is "4", and is never set
     * back to false, even when the keyword changes.
     */
    private boolean canDeleteWeibo = false;
    /**
     * Cleared while a posts request is pending so a second scroll cannot start a duplicate
     * request. It is set again on a successful response, or on a failed one after page 1.
     */
    private boolean canLoadMore = false;

    private RecyclerView recyclerView;
    public DatabaseOperator cacheManager;
    private String keyword;
    private HeaderFooterAdapter adapter;
    private DisplayImageOptions loadingImageOptions;
    private DisplayImageOptions defaultImageOptions;

    /**
     * Mirrors setUserVisibleHint; handleSearchResults only sends the found-results tracking event
     * while this is true.
     */
    private boolean isUserVisible;

    /**
     * The clicked view's tag is read as an int adapter position, so the row binding must tag child
     * views with their position. Items whose id is "-1" are skipped, and the author's profile
     * opens with avatar, name, level and user id extras.
     */
    View.OnClickListener talentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WeiboItem weiboItem = (WeiboItem) adapter.getItem((int)v.getTag());
            if (weiboItem != null) {
                BlogListBean blogListBean = (BlogListBean) weiboItem.getData();
                if (!blogListBean.id.equals("-1")) {
                    Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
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
     * Bound to the more_topic button. It opens the full community search for the same keyword with
     * TAG 1. The user and post buttons below differ only in the TAG value, 2 and 0.
     */
    OnClickListener topicMoreListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ResultSearchCommunityActivity.class);
            intent.putExtra("keyword", keyword);
            intent.putExtra("TAG", 1);
            startActivity(intent);
        }
    };

    OnClickListener userMoreListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ResultSearchCommunityActivity.class);
            intent.putExtra("keyword", keyword);
            intent.putExtra("TAG", 2);
            startActivity(intent);
        }
    };

    OnClickListener  blogMoreListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ResultSearchCommunityActivity.class);
            intent.putExtra("keyword", keyword);
            intent.putExtra("TAG", 0);
            startActivity(intent);
        }
    };


    /**
     * Likes or unlikes a post optimistically. The bean and the row are updated first, and the
     * request is sent afterwards without waiting for the server. Offline use only shows a toast,
     * and a logged-out user is sent to login with request code 20.
     */
    OnClickListener praiseListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!CommonUtils.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any exception, including a non-numeric praisecount reaching parseInt, ends up in
                // the outer catch and is only printed.
                WeiboItem weiboItem = (WeiboItem) adapter.getItem((int)v.getTag());
                if (weiboItem != null) {
                    BlogListBean blogListBean = (BlogListBean) weiboItem.getData();
                    if (!blogListBean.id.equals("-1")) {
                        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                            startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                            Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                        } else {
                            // Example: ispraised "0" with praisecount "5" becomes "1" and "6"; a
                            // second tap turns them back into "0" and "5".
                            if (blogListBean.ispraised.equals("0")) {
                                Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                                blogListBean.ispraised = "1";
                                blogListBean.praisecount = String.valueOf((blogListBean.praisecount == null ? 0 : Integer.parseInt(blogListBean.praisecount)) + 1);
                            } else {
                                Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                                blogListBean.ispraised = "0";
                                blogListBean.praisecount = String.valueOf((blogListBean.praisecount == null ? 0 : Integer.parseInt(blogListBean.praisecount)) - 1);
                            }
                            int position = (int)v.getTag();
                            adapter.notifyItemChanged(position);
                            JSONObject json = new JSONObject();
                            try {
                                json.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                                json.put("praisetype", "0");
                                json.put("praisetagid", blogListBean.id);
                                // The flag is worked out from the state after the toggle. A post
                                // that has just been liked sends isdelete "0"; one that has just
                                // been unliked sends "1".
                                json.put("isdelete", blogListBean.ispraised.equals("0") ? "1" : "0");
                                json.put("bloguserid", blogListBean.userid);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // reqParam is shared by every request in this fragment, so it is
                            // cleared before each use to keep earlier parameters out of this call.
                            reqParam.clear();
                            // Request id -1 matches no case in finishQuery, so the reply is never
                            // handled here.
                            exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, json.toString(), false, -1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the reply screen for the tapped post with its id and its author id, after checking
     * login the same way as the like button. The keyboard is hidden first so it does not stay open
     * over the new screen.
     */
    OnClickListener replyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WeiboItem weiboItem = (WeiboItem) adapter.getItem((int)v.getTag());
            if (weiboItem != null) {
                BlogListBean blogListBean = (BlogListBean) weiboItem.getData();
                if (!blogListBean.id.equals("-1")) {
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                        Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                    } else {
                        KeyboardUtils.hideSoftKeyboard(getActivity());
                        Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
                        intent.putExtra("blogid", blogListBean.id);
                        intent.putExtra("type", "0");
                        intent.putExtra("bloguserid", blogListBean.userid);
                        startActivity(intent);
                    }
                }
            }
        }
    };

    /**
     * Passes the whole post bean in a Bundle together with canDeleteWeibo. This lets the
     * more-functions screen decide from the role result whether to offer deletion.
     */
    OnClickListener moreFunctionListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WeiboItem weiboItem = (WeiboItem) adapter.getItem((int)v.getTag());
            if (weiboItem != null) {
                BlogListBean blogListBean = (BlogListBean) weiboItem.getData();
                if (!blogListBean.id.equals("-1")) {
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                        Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                    } else {
                        KeyboardUtils.hideSoftKeyboard(getActivity());
                        Intent intent = new Intent(getActivity(), WeiboListMoreFunctionActivity.class);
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
     * 跳帖子详情
     */
    OnClickListener weiboClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            // Only acts while UserBadgeUtils.currentPageTag holds the value that onResume writes,
            // so taps do nothing if another page has changed that shared tag since then. Unlike
            // the other child listeners, this one reads the post id as a String tag.
            if (CommonUtils.isEqual(UserBadgeUtils.currentPageTag, ".TabSelectActivity")) {
                KeyboardUtils.hideSoftKeyboard(getActivity());
                String id = (String) view.getTag();
                Intent intent = new Intent(getActivity(),NewWeiboDetailActivity.class);
                intent.putExtra("id",id);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onAttach(final Activity activity) {
        // The cast ties this fragment to ResultSearchNewActivity; attaching it to any other
        // activity throws ClassCastException. The activity is kept so its keyword field can be
        // read later.
        searchActivity = (ResultSearchNewActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Two option sets go to every item that FeedItemFactory and WeiboItem build. Both decode
        // as RGB_565 and scale EXACTLY; the second one also caches to disc and uses a fixed image
        // while loading and after a failure.
        loadingImageOptions = new ImageOptionsBuilder()
                .buildOptionsWithScaleType(
                        com.peltario.comic.bubble.R.drawable.loading_bookrack, true,
                        ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);

        defaultImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();


        // The database helper is opened here, and this fragment starts listening on EventBus here.
        // The registration is undone in onDestroy, which keeps the two calls paired.
        cacheManager = DatabaseOperator.getInstance(getActivity().getApplicationContext());
        cacheManager.open();
        EventBus.getDefault().register(this);
        registIntoPageTagAction(34543);
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result_search_community, container, false);
    }


    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        bindItemListeners();
        // Role functions are only fetched when a user id is present. requestRoleFunctions also
        // rejects an empty id.
        if (ApiConstants.CURRENT_USER.uid != null) {
            requestRoleFunctions();
        }
    }

    private void initRecyclerView() {
        rootView = (ViewGroup) getView().findViewById(R.id.rootView);
        // The footer is inflated without a parent, because the adapter owns it. It starts hidden
        // and is shown only when a posts page turns out to be the last one or empty.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_discuss, null);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HeaderFooterAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setFooterView(footerView);
        recyclerView.addOnScrollListener(scrollListener);

        adapter.getFooterView().setVisibility(View.GONE);
    }
    /**
     * Builds the no-results view once and reuses it. The keyword inside the message is coloured,
     * and tapping the view posts an EventBus message that targets the bookshop tab.
     */
    private void showEmptyView() {
        if (null == emptyView) {
            emptyView = View.inflate(getActivity(), R.layout.newbookshelf_empty2, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(params);
        }
            TextView textView = (TextView) emptyView.findViewById(R.id.notRead);
            textView.setText("Sorry，No Results Found\"" + keyword + "\"");
            SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
            ForegroundColorSpan orange = new ForegroundColorSpan(Color.parseColor("#e7370c"));
            // the keyword sits just before the closing quote
            int keywordStart = builder.length() - keyword.length() - 1;
            builder.setSpan(orange, keywordStart, keywordStart + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(builder);
            emptyView.findViewById(R.id.mView).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventMessage(TabSelectActivity.class.getSimpleName(), TabSelectActivity.bookshopTag));
                }
            });

        // Removing the view first keeps it from being added twice; addView throws
        // IllegalStateException when the view already has a parent.
        rootView.removeView(emptyView);
        rootView.addView(emptyView);
    }
    /**
     * Child listeners are keyed by view id, so every item type that contains one of these ids
     * shares the same handler. Both content views open the post detail.
     */
    private void bindItemListeners() {
        adapter.setOnItemClickListener(this);
        adapter.setOnChildClickListener(R.id.more_topic, topicMoreListener);
        adapter.setOnChildClickListener(R.id.more_user, userMoreListener);
        adapter.setOnChildClickListener(R.id.more_blog, blogMoreListener);
        adapter.setOnChildClickListener(R.id.item_icon, talentClickListener);
        adapter.setOnChildClickListener(R.id.item_content, weiboClickListener);
        adapter.setOnChildClickListener(R.id.weibo_content, weiboClickListener);
        adapter.setOnChildClickListener(R.id.favour_count, praiseListener);
        adapter.setOnChildClickListener(R.id.discuss_count, replyListener);
        adapter.setOnChildClickListener(R.id.clickView_more, moreFunctionListener);
    }

    /**
     * With this EventBus library, a method named onEventMainThread receives BlogEvent posts on the
     * main thread. It is ignored until the list and adapter exist, and UserBadgeUtils applies the
     * change directly to the shown rows.
     */
    public void onEventMainThread(BlogEvent event) {
        if (event == null || recyclerView == null || adapter == null) return;
        UserBadgeUtils.applyBlogEvent(event, recyclerView, adapter);
    }

    /**
     * First step of the chain. It asks for up to 8 topics matching the keyword, only from page 1,
     * and sends nothing while offline, which also means the later steps never run.
     */
    private void requestRecommendTopics(){
        if (CommonUtils.isNetworkConnected(getActivity())) {
            reqParam.clear();
            JSONObject json = new JSONObject();
            try {
                json.put("type", "1");
                json.put("topic", keyword);
                json.put("pageno", "1");
                json.put("pagesize", "8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.TOPIC_LIST_PATH, json.toString(), true, 33);
        }
    }

    /**
     * Second step, started from handleRecommendTopics. It asks for up to 8 users whose name
     * matches the keyword.
     */
    private void requestRecommendUsers(){
        if (CommonUtils.isNetworkConnected(getActivity())) {
            reqParam.clear();
            JSONObject json = new JSONObject();
            try {
                json.put("username", keyword);
                json.put("pageno", "1");
                json.put("pagesize", "8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.USER_LIST_PATH, json.toString(), true, 35);
        }
    }

    /**
     * 角色功能接口
     */
    private void requestRoleFunctions() {
        // Unlike the search calls, this request is a GET whose user id travels in reqParam instead
        // of a JSON body.
        if (CommonUtils.isNetworkConnected(getActivity()) && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            reqParam.clear();
            reqParam.put("userid", ApiConstants.CURRENT_USER.uid);
            exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
        }
    }

    /**
     * Third step and the paging call. It asks for one page of 20 posts from pageNo. Nothing is
     * sent while offline or without a user id, and in that case canLoadMore keeps its earlier
     * value.
     */
    private void requestSearchPage(){
        if (CommonUtils.isNetworkConnected(getActivity())) {
            if (ApiConstants.CURRENT_USER.uid != null) {
                JSONObject json = new JSONObject();
                try {
                    json.put("pageno", pageNo);
                    json.put("pagesize", "20");
                    json.put("searchcontent", keyword);
                    json.put("type", "6");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reqParam.clear();
                // Cleared before sending so the scroll listener cannot fire again until a response
                // or a failure sets it back.
                canLoadMore = false;
                exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, json.toString(), false, 27);
            }
        }
    }


    /**
     * Clears the list and the paging state, then starts the request chain again from topics. It is
     * used when the host activity's keyword no longer matches this fragment's keyword.
     */
    private void resetAndReload() {
        adapter.clearItems();
        pageNo = 1;
        lastVisiblePosition = 0;
        isLastPage = false;
        canLoadMore = false;
        requestRecommendTopics();
    }

    @Override
    protected void failQuery(Throwable t, String strMsg, int id, String strResult) {
        super.failQuery(t, strMsg, id, strResult);
        // Re-arms paging only after a next-page failure, so scrolling can retry. A failed first
        // page leaves canLoadMore false. pageNo stays at the value it was raised to.
        if (id == 27 && pageNo > 1) {
            canLoadMore = true;
        }
    }

    @Override
    protected void finishQuery(String strResult, int id) {
        super.finishQuery(strResult, id);
        // Every response, whatever its id, removes the no-results view. handleSearchResults then
        // adds it back when needed.
        if (rootView != null && emptyView != null) {
            rootView.removeView(emptyView);
        }
        // A null body shows a retry message and returns before dispatch, so a failure in the
        // topics or users step also stops the chain.
        if (strResult == null) {
            showMsg("Please try again later.", Toast.LENGTH_SHORT);
            return;
        }

        switch (id) {
            case 27:
                handleSearchResults(strResult);
                break;
            case 30:
                handleRoleFunctions(strResult);
                break;
            case 33:
                handleRecommendTopics(strResult);
                break;
            case 35:
                handleRecommendUsers(strResult);
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the whole user list in one BlogListBean with viewType "7", so it shows up as a single
     * card. The posts request is then sent whether or not the code was "200" or any users came
     * back. An exception skips that request and is swallowed without logging.
     */
    private void handleRecommendUsers(String strResult) {
        if (!TextUtils.isEmpty(strResult)) {
            try {
                if ("200".equals(JsonUtils2.getString(strResult, "code"))) {
                    List<RecommendUserBean> beanList = JsonUtils2.fromJson(CommonUtils.getJsonValue(strResult, "info"), new TypeToken<ArrayList<RecommendUserBean>>() {
                    }.getType());
                    if (beanList != null && !beanList.isEmpty()) {
                        List<BlogListBean> blogList = new ArrayList<BlogListBean>();
                        BlogListBean bean = new BlogListBean();
                        bean.viewType = "7";
                        bean.recommenduserlist = beanList;
                        blogList.add(bean);
                        List<com.quadelia.hfrecyleviewlib.m_2> recyclerItems = FeedItemFactory.buildViewItems(blogList, defaultImageOptions, loadingImageOptions);
                        adapter.addItems(recyclerItems);
                    }
                }
                requestSearchPage();
            } catch (Exception e) {
                ;
            }
        }
    }

    /**
     * Builds one topic card (viewType "6") the same way, then moves on to the users request. An
     * empty body or an exception stops the chain at this point.
     */
    private void handleRecommendTopics(String strResult) {
        if (!TextUtils.isEmpty(strResult)) {
            try {
                if ("200".equals(JsonUtils2.getString(strResult, "code"))) {
                    List<RecommendTopicBean> beanList = JsonUtils2.fromJson(CommonUtils.getJsonValue(strResult, "info"), new TypeToken<ArrayList<RecommendTopicBean>>() {
                    }.getType());
                    if (beanList != null && !beanList.isEmpty()) {
                        List<BlogListBean> blogList = new ArrayList<BlogListBean>();
                        BlogListBean bean = new BlogListBean();
                        bean.viewType = "6";
                        bean.recommendtopiclist = beanList;
                        blogList.add(bean);
                        List<com.quadelia.hfrecyleviewlib.m_2> recyclerItems = FeedItemFactory.buildViewItems(blogList, defaultImageOptions, loadingImageOptions);
                        adapter.addItems(recyclerItems);
                    }
                }
                requestRecommendUsers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理角色功能请求返回
     *
     * @param strResult
     */
    private void handleRoleFunctions(String strResult) {
        try {
            if (strResult != null && JsonUtils2.getString(strResult, "code").equals("200")) {
                List<RoleFunctionBean> list = JsonUtils2.fromJson(JsonUtils2.getString(strResult, "info"), new TypeToken<ArrayList<RoleFunctionBean>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if ("4".equals(list.get(i).functiontype)) {
                            canDeleteWeibo = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses info.list into post beans and appends one WeiboItem per post. It also decides whether
     * to show the empty view, whether to send tracking, and whether this was the last page.
     */
    private void handleSearchResults(String strResult) {
        try {
            if (strResult != null && CommonUtils.getJsonValue(strResult, "code").equals("200")) {
                canLoadMore = true;
                String commentInfo = CommonUtils.getJsonValue(strResult, "info");
                String commentList = CommonUtils.getJsonValue(commentInfo, "list");
                List<BlogListBean> blogList = JsonUtils2.fromJson(commentList, new TypeToken<ArrayList<BlogListBean>>() {
                }.getType());
                if (blogList != null && !blogList.isEmpty() && adapter != null) {
                    // Only the first post of the first page gets the attention text and the
                    // right-hand more flags, which makes it head the posts section.
                    if(pageNo == 1){
                        blogList.get(0).showAttentionText = true;
                        blogList.get(0).showRightMore = true;
                    }
                    List<RecyclerItem> recyclerItems = new ArrayList<RecyclerItem>();
                    for (int i = 0; i < blogList.size(); i++) {
                        WeiboItem weiboItem = new WeiboItem(defaultImageOptions, loadingImageOptions);
                        weiboItem.setAttentionHint("相关帖子");
                        weiboItem.setData(blogList.get(i));
                        recyclerItems.add(weiboItem);
                    }
                    adapter.addItems(recyclerItems);
                } else {
                    adapter.getFooterView().setVisibility(View.VISIBLE);
                }
                // getItemCount includes the topic and user cards already added, so the empty view
                // appears only when page 1 found no posts and neither card was added.
                if (pageNo == 1 && adapter.getItemCount() == 0) {
                    AppUtils.trackEvent(getActivity(), "7", null, keyword, "0", "3");  //埋点
                    showEmptyView();
                } else if (isUserVisible) {
                    AppUtils.trackEvent(getActivity(), "7", null, keyword, "1", "3");  //埋点
                }
                // A page shorter than the requested 20 counts as the last one. Example: 13 posts
                // set isLastPage and show the footer, while exactly 20 hide the footer and allow
                // another page.
                if (blogList == null || blogList.size() < 20) {
                    adapter.getFooterView().setVisibility(View.VISIBLE);
                    this.isLastPage = true;
                } else {
                    adapter.getFooterView().setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(View view, int postion) {
        try {
            WeiboItem weiboItem = (WeiboItem) adapter.getItem(adapter.getDataPosition(postion));
            BlogListBean blogListBean = (BlogListBean) weiboItem.getData();
            Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
            intent.putExtra("id", blogListBean.id);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    //fragment首次visible调用
    @Override
    public void firstResumeVisible() {
        // The keyword is copied here, on first visibility, before any request, because every
        // request body reads the keyword field.
        keyword = searchActivity.keyword;
        requestRecommendTopics();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
    }

    //fragment再次visible调用
    @Override
    public void resumeVisible() {
        refreshKeywordIfChanged();
    }

    @Override
    public void pauseVisible() {

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        UserBadgeUtils.currentPageTag = ".TabSelectActivity";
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
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Collects every span written between 《 and 》 in the text, with its start index and its length
     * including the brackets. Example: "x《AB》" gives name "《AB》", Index "1", Length "4". The index
     * comes from indexOf, so a repeated title gets the position of its first occurrence.
     */
    public ArrayList<ExtendInfoBean> getExtendInfoBeans(String weiboContent) {
        ArrayList<ExtendInfoBean> extendInfoBeans = new ArrayList<ExtendInfoBean>();
        if (!TextUtils.isEmpty(weiboContent)) {
            Pattern p2 = Pattern.compile("《(.*?)》");
            Matcher m1 = p2.matcher(weiboContent);
            while (m1.find()) {
                String comicsName = m1.group();
                int index = weiboContent.indexOf(comicsName);
                int length = comicsName.length();
                ExtendInfoBean eib = new ExtendInfoBean();
                eib.Index = index + "";
                eib.Length = length + "";
                eib.name = comicsName;
                extendInfoBeans.add(eib);
            }
        }
        return extendInfoBeans;
    }

    @Override
    public void onClick(View v) {
        // These ids belong to network-error views. The retry view starts the whole request chain
        // again from the topics step, without clearing existing items.
        switch (v.getId()) {
            case R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(getActivity());
                break;
            case com.peltario.radiusimage.R.id.repeat:
                requestRecommendTopics();
                break;
            default:
                break;
        }
    }

    /**
     * Records the last visible position while the list scrolls and checks it when the scroll state
     * changes. This lets paging be decided once per state change instead of on every pixel.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            lastVisiblePosition = com.quadelia.hfrecyleviewlib.utils.RecyclerViewUtils.findLastVisibleItemPosition(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(!canLoadMore){
                return ;
            }
            // Example: with 24 adapter items listPos is 20, so the next page is requested once
            // position 20, one of the last four, is visible.
            int listPos = adapter.getItemCount() - 1 - 3;
            if (recyclerView.getLayoutManager().getChildCount() > 0 && lastVisiblePosition >= listPos  && !isLastPage) {
                pageNo++;
                requestSearchPage();
            }
        }
    };

    /**
     * Compares by value through TextUtils.equals, which also treats two null keywords as equal. A
     * changed keyword is copied over before the reload so the new requests use it.
     */
    private void refreshKeywordIfChanged(){
        if (searchActivity != null && !TextUtils.equals(searchActivity.keyword,keyword)) {
            keyword = searchActivity.keyword;
            resetAndReload();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result of RESULT_FIRST_USER is checked, whatever the request code, including the
        // login screens started with code 20.
        if (resultCode == Activity.RESULT_FIRST_USER) {
            refreshKeywordIfChanged();
        }
    }
}
