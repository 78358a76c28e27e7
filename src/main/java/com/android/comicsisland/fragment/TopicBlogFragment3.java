/*
 * Shows a list of blog posts for one part and content type, loaded one page at a time, and sends
 * taps on a row or its buttons to detail, profile, reply or login screens. loadBlogPage posts
 * pageno, pagesize 20, userid, type and partid with tag 27, and finishQuery sends tag-27 replies
 * to handleBlogList (page 1 replaces the rows, later pages append) and tag-30 replies to
 * handleUserInfo. The scroll listener asks for the next page when the last row is visible,
 * reachedEnd is false and loadingPage shows no page request still waiting. BlogEvents of type 4 or
 * 6, and an activity result with request code 20, reset paging to page 1 and reload. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.android.comicsisland.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.MorePageDiscussActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.adapter.BlogListAdapter;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.common.WrapContentLinearLayoutManager;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.listener.reader.BlogActionListener;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.util.RecyclerViewUtils;
import com.peltario.comic.commonlib.util.GsonUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's BlogActionListener, so row buttons call back here, and as the item click
 * listener for taps on a whole row.
 */
public class TopicBlogFragment3 extends BaseQueryFragment implements View.OnClickListener,
        BlogActionListener, RecyclerItemListeners.OnItemClickListener {

    private RecyclerView recyclerView;

    private BlogListAdapter adapter;


    private RelativeLayout rootView;
    /**
     * These three fields are read from the arguments in onCreate. partId and contentType go into
     * every list request, and partName is passed on when the discussion page is opened.
     */
    private String contentType;
    private String partId;
    private String partName;

    /**
     * 1-based page number of the last list request. resetAndReload sets it back to 1, and
     * handleBlogList uses it to choose between replacing and appending rows.
     */
    private int pageNo = 1;
    /**
     * Adapter position of the last visible item, updated in onScrolled. It is compared with
     * adapter.getItemCount() - 1 to detect the bottom of the list.
     */
    private int lastVisiblePosition = 0;
    private boolean reachedEnd = false;
    /**
     * True from the moment a tag-27 request is sent until finishQuery or failQuery sees tag 27.
     * The scroll path checks it so that it doesn't stack page requests.
     */
    private boolean loadingPage = false;

    public static final String contentTypeKey = "TYPE_CONTENT";
    public DatabaseOperator dataManager;
    private View emptyView;

    public List<RecyclerItem> items = new ArrayList<>();


    /**
     * param2 becomes partId, param3 becomes partName and contentType the list type. All three
     * travel in the arguments bundle, which onCreate reads.
     */
    public static TopicBlogFragment3 newInstance(String param2, String param3, String contentType) {
        TopicBlogFragment3 fragment = new TopicBlogFragment3();
        Bundle args = new Bundle();
        args.putString(contentTypeKey, contentType);
        args.putString("partId", param2);
        args.putString("partName", param3);
        fragment.setArguments(args);
        return fragment;
    }

    public TopicBlogFragment3() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is expected to be non-null here, which holds when the fragment is built
        // through newInstance.
        contentType = getArguments().getString(contentTypeKey);
        partId = getArguments().getString("partId");
        partName = getArguments().getString("partName");
        // The check keeps a repeated onCreate from registering the same subscriber with EventBus a
        // second time.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        dataManager = DatabaseOperator.getInstance(getActivity().getApplicationContext());
        dataManager.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_blog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
    }

    /**
     * Runs from onViewCreated because it needs getView(). The footer is added to the adapter but
     * hidden; it is shown once reachedEnd is set.
     */
    private void initRecyclerView() {
        rootView = (RelativeLayout) getView().findViewById(R.id.rootView);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.list_footer_view_discuss, null);
        recyclerView = (RecyclerView) getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new BlogListAdapter(R.layout.layout_chapter_commit, partName, partId, this);
        adapter.setListener(this);
        adapter.addFooterView(footerView);
        adapter.getFooterView().setVisibility(View.GONE);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onRefreshClick(String boardId) {
    }

    @Override
    public void onUserClick(String userid, String userName) {
        // Activities are started from the application context, which is why each intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        if (getActivity() != null) {
            Context mContext = getActivity().getApplicationContext();
            if (!CommonUtils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(mContext, TalentDetailActivity.class);
                intent.putExtra("userid", userid);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void onBlogClick(String blogId, BlogListBean bean) {
        if (getActivity() != null) {
            Context mContext = getActivity().getApplicationContext();
            if (!CommonUtils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            } else {
                // Rows whose id is "-1" don't open the detail screen. The blogId argument is not
                // used; the id comes from the bean.
                if (bean != null && !TextUtils.equals("-1", bean.id)) {
                    Intent intent = new Intent(mContext, NewWeiboDetailActivity.class);
                    intent.putExtra("id", bean.id);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onCommentClick(String partId) {
        if (getActivity() != null) {
            Context mContext = getActivity().getApplicationContext();
            Intent intent = new Intent(mContext, MorePageDiscussActivity.class);
            intent.putExtra("partId", partId);
            intent.putExtra("partName", partName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Returns the favourite state the caller should show. It stays unchanged when offline or
     * logged out (the login screen opens instead) and is flipped once a request is sent. The
     * request passes the state from before the flip: isClicked true returns false and sends "1".
     */
    @Override
    public boolean onCollectClick(String partId, boolean isClicked) {
        boolean isFavorite = isClicked;
        if (getActivity() != null) {
            Context mContext = getActivity().getApplicationContext();
            if (!CommonUtils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                isFavorite = !isFavorite;
                RequestApi.deleteBookPart(mContext, ApiConstants.CURRENT_USER.uid, partId, isClicked ? "1" : "0", null);
            }
        }
        return isFavorite;
    }

    /**
     * The like is toggled locally before the request is sent. ispraised "0" becomes "1" and
     * praisecount "7" becomes "8"; the reverse takes 1 off. Offline or logged out, the bean is
     * untouched and its current state is returned.
     */
    @Override
    public boolean onPraiseClick(String blogId, BlogListBean bean) {
        if (getActivity() == null) return bean.isLiked();
        Context mContext = getActivity().getApplicationContext();
        if (!CommonUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return bean.isLiked();
        }
        if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.login_like), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return bean.isLiked();
        }
        if (bean.ispraised.equals("0")) {
            Toast.makeText(mContext, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
            bean.ispraised = "1";
            bean.praisecount = String.valueOf(1 + NumberUtils.parseInt(bean.praisecount));
        } else {
            Toast.makeText(mContext, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
            bean.ispraised = "0";
            bean.praisecount = String.valueOf(-1 + NumberUtils.parseInt(bean.praisecount));
        }
        RequestApi.praiseBlog(mContext, ApiConstants.CURRENT_USER.uid, blogId, bean, null);
        return bean.isLiked();
    }

    /**
     * Always returns false. When the user is online and logged in, the reply screen opens with the
     * blog id, type "0" and the author's id, unless the row id is "-1".
     */
    @Override
    public boolean onReplyClick(String blogId, BlogListBean bean) {
        if (getActivity() != null) {
            Context mContext = getActivity().getApplicationContext();
            if (!CommonUtils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } else {
                if (TextUtils.equals("-1", bean.id)) {
                    return false;
                }
                Intent intent = new Intent(mContext, BlogReplyActivity.class);
                intent.putExtra("blogid", bean.id);
                intent.putExtra("type", "0");
                intent.putExtra("bloguserid", bean.userid);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
        return false;
    }

    /**
     * Inflates the empty view once. Removing it before adding it again means a second call never
     * leaves it attached twice, since adding a view that already has a parent throws. Tapping it
     * posts an EventMessage to TabSelectActivity with the bookshop tag.
     */
    private void showEmptyView() {
        if (emptyView == null) {
            emptyView = View.inflate(getActivity(), R.layout.newbookshelf_empty, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(params);
            ((TextView) emptyView.findViewById(R.id.notRead)).setText("No Comments");
            emptyView.findViewById(R.id.mView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new EventMessage(TabSelectActivity.class.getSimpleName(), TabSelectActivity.bookshopTag));
                }
            });
        }
        rootView.removeView(emptyView);
        rootView.addView(emptyView);
    }

    /**
     * type 为 6 或 4 时重新加载列表，其余事件交给适配器更新
     */
    public void onEventMainThread(BlogEvent event) {
        // EventBus delivers this on the main thread. Events other than 4 and 6 are passed to the
        // adapter only while the fragment is attached and the adapter exists.
        if (event.type == 6 || event.type == 4) {
            resetAndReload();
        } else {
            if (getActivity() != null && adapter != null)
                adapter.applyUpdate(event, recyclerView);
        }
    }

    /**
     * Sends a GET with tag 30 and the user id in reqParam, but only when online and logged in; the
     * reply goes to handleUserInfo.
     */
    private void requestUserInfo() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                reqParam.clear();
                reqParam.put("userid", ApiConstants.CURRENT_USER.uid);
                exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
            }
        }
    }

    /**
     * The request body is JSON, so reqParam is cleared. userid is sent as an empty string when
     * logged out. Offline, nothing is sent and neither pageNo nor loadingPage changes.
     */
    private void loadBlogPage() {
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("pageno", pageNo);
                jsonObject.put("pagesize", "20");
                jsonObject.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                jsonObject.put("type", contentType);
                jsonObject.put("partid", partId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reqParam.clear();
            loadingPage = true;
            exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, jsonObject.toString(), false, 27);
        }
    }

    /**
     * Clears the paging state so the next reply is handled as page 1, which replaces the adapter's
     * rows through setItems.
     */
    private void resetAndReload() {
        pageNo = 1;
        lastVisiblePosition = 0;
        reachedEnd = false;
        loadBlogPage();
    }

    @Override
    protected void failQuery(Throwable error, String content, int tag, String url) {
        super.failQuery(error, content, tag, url);
        // Clears the waiting flag so a later scroll can ask for a page again; pageNo keeps the
        // value it was raised to.
        if (tag == 27) {
            loadingPage = false;
        }
    }

    @Override
    protected void finishQuery(String v, int tag) {
        super.finishQuery(v, tag);
        if (tag == 27) {
            loadingPage = false;
        }
        // noConnectView comes from the base class and is removed on every reply, successful or
        // not.
        if (rootView != null && noConnectView != null) {
            rootView.removeView(noConnectView);
        }
        // A null reply only shows a toast and reaches neither handler, so the list keeps its
        // current rows.
        if (v == null) {
            showMsg("Please try again later.", Toast.LENGTH_SHORT);
        } else {
            switch (tag) {
                case 27:
                    handleBlogList(v);
                    break;
                case 30:
                    handleUserInfo(v);
                    break;
            }
        }
    }

    private void handleUserInfo(String jsonContet) {
        try {
            if (jsonContet != null) {
                String result = JsonUtils2.getString(jsonContet, "code");
                if (result.equals("200")) {
                    String info = JsonUtils2.getString(jsonContet, "info");
                    List<RoleFunctionBean> functionsList = JsonUtils2.parseList(info, new TypeToken<ArrayList<RoleFunctionBean>>() {
                    }.getType());
                    if (functionsList != null && functionsList.size() > 0) {
                        for (int i = 0; i < functionsList.size(); i++) {
                            if ("4".equals(functionsList.get(i).functiontype)) {
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleBlogList(String response) {
        // The reply is dropped if the fragment has lost its activity or the activity is closing,
        // since the rest touches views.
        if (response == null || getActivity() == null || getActivity().isFinishing())
            return;
        // Any empty view from an earlier load is removed first and added back below only if page 1
        // is still empty.
        if (rootView != null && emptyView != null)
            rootView.removeView(emptyView);
        try {
            if (adapter == null)
                return;
            String code = CommonUtils.extractJsonField(response, "code");
            if (code.equals("200")) {
                String info = CommonUtils.extractJsonField(response, "info");
                // The rows sit two levels deep, under info and then list.
                info = CommonUtils.extractJsonField(info, "list");
                List<BlogListBean> list = GsonUtils.parseListType(info, new TypeToken<ArrayList<BlogListBean>>() {
                }.getType());

                if (list != null && !list.isEmpty() && adapter != null) {
                    recyclerView.setVisibility(View.VISIBLE);
                    // Page 1 replaces all rows and later pages append. An empty or null list
                    // leaves the rows as they are.
                    if (pageNo == 1) {
                        adapter.setItems(list);
                    } else {
                        adapter.addItems(list);
                    }
                }
                if (pageNo == 1 && adapter.getDataCount() == 0) {
                    showEmptyView();
                }
                if (adapter.getFooterView() != null) {
                    // At least 20 items means more may follow, so the footer stays hidden. Fewer
                    // means the last page: for example, page 3 returning 7 items shows the footer
                    // and sets reachedEnd, which stops scroll loading until resetAndReload.
                    if (list != null && list.size() >= 20) {
                        adapter.getFooterView().setVisibility(View.GONE);
                    } else {
                        adapter.getFooterView().setVisibility(View.VISIBLE);
                        reachedEnd = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(View v, int postion) {
        // The clicked adapter position is converted to a data position first. The row is then
        // handled as a blog tap, where onBlogClick uses bean.id and ignores the partId passed as
        // blogId.
        BlogListBean bean = adapter.getItem(adapter.toDataPosition(postion));
        BlogActionListener listener = adapter.getListener();
        if (bean != null && listener != null) {
            listener.onBlogClick(partId, bean);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records ".TabSelectActivity" as the top activity name in UserBadgeUtils.
        UserBadgeUtils.topActivityName = ".TabSelectActivity";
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
     * Collects each 《…》 span in the text with its start index, length and full text, all stored as
     * strings. For "读《A》和《BC》" this gives index 1, length 3, then index 5, length 4. The index
     * comes from indexOf, so a title that repeats gets its first position each time.
     */
    @Override
    public ArrayList<ExtendInfoBean> getExtendInfoBeans(String blog) {
        ArrayList<ExtendInfoBean> list = new ArrayList<>();
        ExtendInfoBean bean;
        if (!TextUtils.isEmpty(blog)) {
            String regex = "《(.*?)》";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(blog);
            boolean matchFound = matcher.find();
            while (matchFound) {
                String res = matcher.group();
                int index = blog.indexOf(res);
                int length = res.length();
                bean = new ExtendInfoBean();
                bean.Index = index + "";
                bean.Length = length + "";
                bean.name = res;
                list.add(bean);
                res = null;
                matchFound = matcher.find();
            }
        }
        return list;
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only the last visible position is tracked here; the decision to load is made when
            // the scroll state changes.
            lastVisiblePosition = RecyclerViewUtils.findLastVisibleItemPosition(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Runs on every scroll state change, not only when scrolling stops. Once reachedEnd is
            // set, it only keeps the footer visible.
            int lastPosition = adapter.getItemCount() - 1;
            if (reachedEnd && adapter.getFooterView() != null) {
                adapter.getFooterView().setVisibility(View.VISIBLE);
            } else {
                //如果界面上个数>0条 && 最后一条可见条目为最后一条 && 未到最后一页
                if (recyclerView.getLayoutManager().getChildCount() > 0
                        && lastVisiblePosition == lastPosition && !reachedEnd
                        && !loadingPage && CommonUtils.isNetworkAvailable(getActivity())) {
                    // pageNo is raised before the request is sent, only when the network is up
                    // and no page request is still waiting for its reply.
                    pageNo++;
                    loadBlogPage();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // One button opens the system network settings and the other re-sends the request for
            // the current pageNo.
            case R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(getActivity());
                break;
            case com.peltario.radiusimage.R.id.repeat:
                loadBlogPage();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 20 reloads the list from page 1 and refreshes the user info.
        if (requestCode == 20) {
            resetAndReload();
            requestUserInfo();
        }
    }


    @Override
    public void firstResumeVisible() {
        // The first time the fragment becomes visible, page pageNo (1 at this point) is loaded;
        // user info is requested only when a uid is set.
        loadBlogPage();
        if (ApiConstants.CURRENT_USER.uid != null) {
            requestUserInfo();
        }
    }

    @Override
    public void resumeVisible() {
        // Later resumes reload only when the adapter holds no rows, so a filled list keeps its
        // pages and scroll position.
        if (adapter != null && adapter.getDataCount() == 0) {
            loadBlogPage();
            if (ApiConstants.CURRENT_USER.uid != null) {
                requestUserInfo();
            }
        }
    }

    @Override
    public void pauseVisible() {

    }
}
