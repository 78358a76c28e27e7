/*
 * Runs the community (blog) search for the keyword held by the hosting
 * ResultSearchCommunityActivity and shows the results as a paged RecyclerView feed. The first
 * visible resume loads page 1. Scrolling near the end asks for the next page, and later resumes
 * reload from page 1 only when the activity's keyword has changed. Each request carries an integer
 * flag, 27 for a result page and 30 for the user's role functions, that finishQuery and failQuery
 * use to send the response to the right parser. Row taps open author, detail, reply or
 * more-function screens, and a praise tap changes the row at once before posting the change to the
 * server. The fields pageNo, isLoading and noMoreData are shared by the scroll listener, the
 * request method and the response callbacks, and together they keep at most one page request in
 * flight.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.ResultSearchCommunityActivity;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WeiboListMoreFunctionActivity;
import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.FeedItemFactory;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.utils.LayoutPositionHelper;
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
 * Hosts the search feed for a single keyword, loading pages on scroll and routing row clicks to
 * other screens.
 */
public class SearchCommunityFragment2 extends BaseQueryFragment implements View.OnClickListener, RecyclerItemListeners.OnItemClickListener {
    private ResultSearchCommunityActivity activity;
    private View emptyView;

    /**
     * The page to request next or currently in flight, counting from 1. It is raised before a
     * scroll-triggered request and lowered again if that request cannot start or fails.
     */
    private int pageNo = 1;
    /**
     * Set on every scroll event and read when scrolling settles, to decide whether the end of the
     * list is near.
     */
    private int lastVisiblePos = 0;
    /**
     * Becomes true once a page returns fewer than 20 posts, which stops further page loads until
     * refreshList resets it.
     */
    private boolean noMoreData = false;
    /**
     * True from the moment a page request is sent until its flag-27 response or failure arrives,
     * so overlapping scrolls cannot send a second request.
     */
    private boolean isLoading = false;
    /**
     * Holds only the view items built from the most recent page, not the whole list, because
     * parseBlogList replaces it on each page.
     */
    public List<com.quadelia.hfrecyleviewlib.m_2> items = new ArrayList<>();
    private String keyword;
    /**
     * Set from the role-function response and passed to the more-function screen. Once set to
     * true, nothing in this fragment sets it back to false.
     */
    private boolean canDelete = false;
    //缺省显示加载
    private DisplayImageOptions loadingOptions;
    private DisplayImageOptions defaultOptions;
    public DatabaseOperator storage;

    private ViewGroup rootView;

    /**
     * 加载更多
     */
    private View footerView;

    /**
     * List表
     * 适配器
     */
    private RecyclerView recyclerView;
    private HeaderFooterAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a ResultSearchCommunityActivity, or this cast throws. The keyword is
        // later read from this reference.
        this.activity = (ResultSearchCommunityActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)        // 设置图片在下载期间显示的图片
                .showImageOnFail(R.drawable.log_icon_normal)            // 设置图片加载/解码过程中错误时候显示的图片
                .cacheOnDisc(true)                                        // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)                    // 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();
        // The database is opened and the fragment registered on the EventBus here. The
        // registration is undone in onDestroy.
        storage = DatabaseOperator.getInstance(getActivity().getApplicationContext());
        storage.open();
        EventBus.getDefault().register(this);
        registIntoPageTagAction(34543);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result_search_community, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before bindClickListeners, because the listeners are attached to the
        // adapter that initViews creates.
        initViews();
        bindClickListeners();
        // Role functions decide whether the more-function screen may offer deletion, so they are
        // only fetched for a signed-in user.
        if (ApiConstants.CURRENT_USER.uid != null) {
            requestRoleFunctions();
        }
    }

    /**
     * 列表设置
     */
    private void initViews() {
        // Kept so that the empty-state view can be added to and removed from this container.
        rootView = (ViewGroup) getView().findViewById(R.id.rootView);

        //加载更多
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_discuss, null);

        //List表
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        //适配器
        adapter = new HeaderFooterAdapter();
        recyclerView.setAdapter(adapter);
        // The footer is added once and is then only hidden or shown. parseBlogList shows it when
        // no further pages remain.
        adapter.addFooterView(footerView);
        //底部listview滚动事件
        recyclerView.addOnScrollListener(scrollListener);
        //       没数据、没有更多信息的时候
        adapter.getFooterView().setVisibility(View.GONE);
    }

    /**
     * 列表空
     */
    private void showEmptyView() {
        // The empty view is inflated only once and reused. Removing it before adding it back keeps
        // repeated calls from throwing for a view that already has a parent.
        if (emptyView == null) {
            emptyView = View.inflate(getActivity(), R.layout.newbookshelf_empty, null);
            ViewGroup.LayoutParams params;
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(params);
            ((TextView) emptyView.findViewById(R.id.notRead)).setText("Sorry，No Results Found");
            emptyView.findViewById(R.id.mView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the empty state asks TabSelectActivity, through an EventBus message,
                    // to switch to its bookshop tab.
                    EventBus.getDefault().post(new EventMessage(TabSelectActivity.class.getSimpleName(), TabSelectActivity.bookshopTag));
                }
            });
        }
        rootView.removeView(emptyView);
        rootView.addView(emptyView);
    }

    private void bindClickListeners() {
        adapter.setOnItemClickListener(this);
        //头像
        adapter.setOnChildClickListener(R.id.item_icon, onAvatarClick);
        //微博正文
        adapter.setOnChildClickListener(R.id.item_content, onContentClick);
        adapter.setOnChildClickListener(R.id.weibo_content, onContentClick);
        //点赞
        adapter.setOnChildClickListener(R.id.favour_count, onPraiseClick);
        //评论
        adapter.setOnChildClickListener(R.id.discuss_count, onCommentClick);
        //更多
        adapter.setOnChildClickListener(R.id.clickView_more, onMoreClick);
    }

    View.OnClickListener onAvatarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row view's tag holds the adapter position as an Integer. Posts whose id is "-1"
            // are ignored here and in the other row handlers.
            int position = (int) v.getTag();
            WeiboItem viewItem = (WeiboItem) adapter.getItemAt(position);
            if (viewItem != null) {
                BlogListBean bean = (BlogListBean) viewItem.getData();
                if (!bean.id.equals("-1")) {
                    Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
                    intent.putExtra("headurl", bean.profileimageurl);
                    intent.putExtra("username", bean.screenname);
                    intent.putExtra("level", bean.userlevel);
                    intent.putExtra("userid", bean.userid);
                    startActivity(intent);
                }
            }
        }
    };
    /**
     * Toggles the like on a post in place and tells the server about it. Without a network it only
     * shows a toast, and without a signed-in user it opens login with request code 20.
     */
    View.OnClickListener onPraiseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!NetUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                } else {
                    int position = (int) v.getTag();
                    WeiboItem viewItem = (WeiboItem) adapter.getItemAt(position);
                    if (viewItem != null) {
                        BlogListBean bean = (BlogListBean) viewItem.getData();
                        if (!bean.id.equals("-1")) {
                            if (NetUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                                Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                            } else {
                                // The local state is flipped before the request is sent. For
                                // example, ispraised "0" with praisecount "5" becomes "1" and "6",
                                // and the request then sends isdelete "0". A praisecount that is
                                // not a number makes parseInt throw, and the outer catch then
                                // drops the whole tap.
                                if (bean.ispraised.equals("0")) {
                                    Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                                    bean.ispraised = "1";
                                    int praisecount = bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount);
                                    bean.praisecount = String.valueOf(praisecount + 1);
                                } else {
                                    Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                                    bean.ispraised = "0";
                                    int praisecount = bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount);
                                    bean.praisecount = String.valueOf(praisecount - 1);
                                }
                                int positionPraise = (int) v.getTag();
                                //刷新列表
                                adapter.notifyItemChanged(positionPraise);
                                JSONObject json = new JSONObject();
                                try {
                                    String userID = ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid;
                                    json.put("userid", userID);
                                    json.put("praisetype", "0");
                                    json.put("praisetagid", bean.id);
                                    // isdelete follows the state after the toggle: "1" when the
                                    // post has just been un-liked, "0" when it has just been
                                    // liked.
                                    json.put("isdelete", bean.ispraised.equals("0") ? "1" : "0");
                                    json.put("bloguserid", bean.userid);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                reqParam.clear();
                                // Flag -1 matches neither case in finishQuery, so the reply is not
                                // parsed and the local toggle stays in place even if the server
                                // rejects it.
                                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, json.toString(), false, -1);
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
     * Opens the reply screen for the post, or the login screen with request code 20 when no user
     * is signed in.
     */
    View.OnClickListener onCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int position = (int) v.getTag();

            WeiboItem viewItem = (WeiboItem) adapter.getItemAt(position);
            if (viewItem != null) {
                BlogListBean bean = (BlogListBean) viewItem.getData();
                if (!bean.id.equals("-1")) {
                    if (NetUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                        Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
                        intent.putExtra("blogid", bean.id);
                        intent.putExtra("type", "0");
                        intent.putExtra("bloguserid", bean.userid);
                        startActivity(intent);
                    }
                }
            }
        }
    };
    /**
     * Opens the more-function screen with the whole post and the canDelete permission, so the
     * delete option depends on the role functions having loaded.
     */
    View.OnClickListener onMoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            WeiboItem viewItem = (WeiboItem) adapter.getItemAt(position);
            if (viewItem != null) {
                BlogListBean bean = (BlogListBean) viewItem.getData();
                if (!bean.id.equals("-1")) {
                    if (NetUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                        Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), WeiboListMoreFunctionActivity.class);
                        intent.putExtra("canDeleteWeibo", canDelete);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", bean);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }
                }
            }
        }
    };
    /**
     * Acts only while UserBadgeUtils.currentActivityName matches ".TabSelectActivity", which
     * onResume sets. The tag read here must be the post id as a String, not a position.
     */
    View.OnClickListener onContentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NetUtils.isCurrentActivity(UserBadgeUtils.currentActivityName, (".TabSelectActivity"))) {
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
            lastVisiblePos = LayoutPositionHelper.getLastVisiblePosition(recyclerView);//获取最后一个可见view的位置
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // The last adapter slot is left out of the count. With an item count of 21 this gives
            // 20, so with preload 3 the next page is asked for once the last visible position
            // reaches 17 and scrolling changes state.
            int totalItemCount = adapter.getItemCount() - 1;
            int preload = 3;
            if (recyclerView.getLayoutManager().getChildCount() > 0 && lastVisiblePos >= (totalItemCount - preload)) {
                if (!noMoreData && !isLoading) {
                    // pageNo is raised before the call because requestSearchPage sends the current
                    // pageNo. If no request started (no network), isLoading is still false and the
                    // raise is undone.
                    pageNo++;
                    requestSearchPage();
                    if (!isLoading) {
                        pageNo--;
                    }
                }
            }
        }
    };

    /**
     * 微博事件
     */
    public void onEventMainThread(BlogEvent msg) {
        // Views may not exist yet or any more when an event arrives, so the event is only applied
        // while both the list and the adapter are present.
        if (msg != null && recyclerView != null && adapter != null) {
            UserBadgeUtils.applyBlogEvent(msg, recyclerView, adapter);
        }
    }

    /**
     * 连接服务器
     */
    private void requestRoleFunctions() {
        // Response flag 30 sends the reply to parseRoleFunctions.
        if (NetUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            reqParam.clear();
            reqParam.put("userid", ApiConstants.CURRENT_USER.uid);
            exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
        }
    }

    /**
     * 连接服务器
     */
    private void requestSearchPage() {
        if (NetUtils.isNetworkAvailable(getActivity())) {
            JSONObject json = new JSONObject();
            try {
                json.put("pageno", pageNo);
                json.put("pagesize", "20");
                // keyword may still be null if this runs before firstResumeVisible has copied it
                // from the activity.
                json.put("searchcontent", keyword);
                json.put("type", "6");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reqParam.clear();
            // isLoading is set only on the path that really sends a request. The scroll listener
            // relies on this to tell whether its pageNo raise should be kept.
            isLoading = true;
            exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, json.toString(), false, 27);
        } else {
            ToastUtil.showShort(getActivity(), getString(R.string.net_not_connect));
        }
    }

    private void refreshList() {
        // Clears the rows and paging state so that the next response is treated as the first page,
        // which decides whether the empty view is shown.
        adapter.clearItems();
        pageNo = 1;
        lastVisiblePos = 0;
        noMoreData = false;
        requestSearchPage();
    }

    @Override
    protected void failQuery(Throwable error, String content, int flag, String msg) {
        super.failQuery(error, content, flag, msg);
        // A failed page load clears the in-flight mark and steps back a page. For example, a
        // failed page 3 leaves pageNo at 2, so the next scroll asks for page 3 again. Page 1 is
        // never lowered.
        if (flag == 27) {
            isLoading = false;
            if (pageNo > 1) {
                pageNo--;
            }
        }
    }

    /**
     * 数据处理
     */
    @Override
    protected void finishQuery(String json, int flag) {
        super.finishQuery(json, flag);
        if (flag == 27) {
            isLoading = false;
        }
        // Any response, whatever its flag, removes a previously shown empty view. parseBlogList
        // shows it again if the first page is still empty.
        if (rootView != null && emptyView != null) {
            rootView.removeView(emptyView);
        }

        if (json == null) {
            showMsg("Please try again later.", 0);
        } else {
            switch (flag) {
                case 30:
                    parseRoleFunctions(json);
                    break;
                case 27:
                    parseBlogList(json);
                    break;
            }
        }
    }

    private void parseRoleFunctions(String responseString) {
        try {
            // Only a "200" code is parsed. Any other code or a parse error leaves canDelete
            // unchanged.
            if (responseString != null && JsonUtils2.getJsonValue(responseString, "code").equals("200")) {
                String infoStr = JsonUtils2.getJsonValue(responseString, "info");
                java.lang.reflect.Type listType = new TypeToken<ArrayList<RoleFunctionBean>>() {
                }.getType();
                List<RoleFunctionBean> roleFunctions = (List<RoleFunctionBean>) JsonUtils2.parseJsonList(infoStr, listType);
                if (roleFunctions != null && roleFunctions.size() > 0) {
                    for (int i = 0; i < roleFunctions.size(); i++) {
                        // A single entry with functiontype "4" is enough to allow deletion.
                        if ("4".equals(roleFunctions.get(i).functiontype)) {
                            canDelete = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseBlogList(String responseString) {
        try {
            if (responseString != null && NetUtils.getJsonValue(responseString, "code").equals("200")) {
                String infoStr = NetUtils.getJsonValue(responseString, "info");
                String listStr = NetUtils.getJsonValue(infoStr, "list");
                java.lang.reflect.Type listType = new TypeToken<ArrayList<BlogListBean>>() {
                }.getType();
                List<BlogListBean> bloglist = (List<BlogListBean>) JsonUtils2.parseJsonList(listStr, listType);
                // An empty or missing list adds no rows and only shows the footer.
                if (bloglist == null || bloglist.isEmpty() == true || adapter == null) {
                    adapter.getFooterView().setVisibility(View.VISIBLE);
                } else {
                    items = FeedItemFactory.buildViewItems(bloglist, defaultOptions, loadingOptions);
                    adapter.addItems(items);
                }

                //第一次加载
                if (pageNo == 1 && adapter.getDataCount() == 0) {
                    showEmptyView();
                }
                //判断是否加载更多
                if (bloglist != null && bloglist.size() >= 20) {
                    adapter.getFooterView().setVisibility(View.GONE);
                } else {
                    adapter.getFooterView().setVisibility(View.VISIBLE);
                    noMoreData = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void firstResumeVisible() {
        // The first visible resume copies the keyword and loads page 1 without clearing, because
        // the list starts empty.
        keyword = activity.keyword;
        requestSearchPage();
    }

    @Override
    public void resumeVisible() {
        // Later resumes reload only when the activity's keyword differs from the one last
        // searched.
        refreshIfKeywordChanged();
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
        // Makes onContentClick's activity check pass while this fragment is resumed.
        UserBadgeUtils.currentActivityName = (".TabSelectActivity");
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
        // Balances the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public ArrayList<ExtendInfoBean> getExtendInfoBeans(String str) {
        ArrayList<ExtendInfoBean> extendInfos = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            // Collects every span enclosed in 《 》, brackets included, with its start index and
            // length stored as strings. For example, "读《A》和《BC》" yields "《A》" at 1 with length 3
            // and "《BC》" at 5 with length 4. Because the index comes from indexOf, a title that
            // appears twice gets the first occurrence's index both times.
            String titleRegex = "《(.*?)》";
            Pattern p = Pattern.compile(titleRegex);
            Matcher m = p.matcher(str);
            while (m.find()) {
                String item = m.group();
                int index = str.indexOf(item);
                int len = item.length();
                ExtendInfoBean extendInfoBean = new ExtendInfoBean();
                extendInfoBean.Index = index + "";
                extendInfoBean.Length = len + "";
                extendInfoBean.name = item;
                extendInfos.add(extendInfoBean);
            }
        }
        return extendInfos;
    }

    @Override
    public void OnItemClick(View view, int position) {
        try {
            // The click position counts any header rows, so it is converted to a data position
            // before the lookup. Any failure, such as a click that lands on the footer, is
            // silently ignored.
            WeiboItem viewItem = (WeiboItem) adapter.getItemAt(adapter.getDataPosition(position));
            BlogListBean bean = (BlogListBean) viewItem.getData();
            Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
            intent.putExtra("id", bean.id);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(getActivity());
                break;
            // The retry control requests the current pageNo again without changing the paging
            // state.
            case com.peltario.radiusimage.R.id.repeat:
                requestSearchPage();
                break;
        }
    }


    private void refreshIfKeywordChanged() {
        // TextUtils.equals handles null on either side, so a first keyword that is still null
        // compares equal to null and does not trigger a reload.
        if (activity != null && !TextUtils.equals(activity.keyword, keyword)) {
            keyword = activity.keyword;
            refreshList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 1 triggers the keyword check. The request code is not looked at,
        // so this covers the login screens started with code 20.
        if (resultCode == 1) {
            refreshIfKeywordChanged();
        }
    }
}
