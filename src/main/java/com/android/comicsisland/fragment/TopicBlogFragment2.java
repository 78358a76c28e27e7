/*
 * Shows the current user's blog posts as a paged list in a RecyclerView and handles taps on the
 * parts of each post. onViewCreated builds the list, wires the click listeners and requests the
 * first page. Responses come back through finishQuery, which uses the request tag to pick
 * parseBlogList or parseRoleFunctions. The scroll listener and refreshBlogs share pageNo,
 * isLoading and loadingFinished to decide when another page may be requested. Praise and follow
 * taps change the local item first and then post to the server, while EventBus messages cause
 * either a full refresh or an update of a single item.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WeiboListMoreFunctionActivity;
import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.utils.RecyclerViewPositionHelper;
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

public class TopicBlogFragment2 extends BaseFragment implements View.OnClickListener,RecyclerItemListeners.OnItemClickListener {
    private ViewGroup rootLayout;
    private HeaderFooterAdapter adapter;
    private RecyclerView recyclerView;
    private View footerView;
    public DatabaseOperator dataManager;
    private RelativeLayout emptyView;
    private DisplayImageOptions defaultOptions;
    private DisplayImageOptions loadingOptions;

    /**
     * One-based page number sent as "pageno". The scroll listener increments it and refreshBlogs
     * resets it to 1.
     */
    private int pageNo = 1;
    /**
     * Adapter position of the last visible row, footer included. onScrolled updates it and the
     * scroll-state check reads it.
     */
    private int lastVisibleItem = 0;
    /**
     * Becomes true once a page returns fewer than 20 posts or none at all, and from then on it
     * blocks further paging until refreshBlogs clears it.
     */
    private boolean loadingFinished = false;
    /**
     * Stays true from the moment a list request is sent until its tag-27 finish or failure
     * arrives, so the scroll listener cannot start a second request for the same page.
     */
    private boolean isLoading = false;
    /**
     * Holds the beans in the same order as the adapter's data items, so followUser can index it
     * with an item position.
     */
    private List<BlogListBean> blogs = new ArrayList<>();

    @Override
    public void onAttach(Activity activity){

        super.onAttach(activity);

    }
    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        // greenrobot EventBus throws if a subscriber registers twice, so registration is guarded.
        // onDestroy unregisters to balance it.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Both option sets are handed to every WeiboItem. RGB_565 uses two bytes per pixel instead
        // of four for ARGB_8888.
        loadingOptions = new ImageOptionsBuilder()
                .buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY,
                        Bitmap.Config.RGB_565);
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Opens the shared database handle as soon as the fragment is created, so it is ready
        // before any view code runs.
        dataManager = DatabaseOperator.getInstance(getActivity().getApplicationContext());
        dataManager.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topic_blog, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: initViews creates the adapter that bindListeners attaches to, and
        // loadBlogs needs the footer and the empty view in place for parseBlogList.
        initViews();
        bindListeners();
        loadBlogs();
        // Role functions are only fetched for a logged-in user. Their result decides
        // canDeleteWeibo.
        if(ApiConstants.CURRENT_USER.uid != null){
            loadRoleFunctions();
        }
    }
    private void initViews() {
        rootLayout = (ViewGroup) getView().findViewById(R.id.rootView);
        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_footer_view_shelf, null);
        recyclerView = (RecyclerView) getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        emptyView = (RelativeLayout)getView().findViewById(R.id.mView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HeaderFooterAdapter();
        recyclerView.setAdapter(adapter);

        // The footer stays hidden until parseBlogList finds the last page.
        adapter.addFooterView(footerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(scrollListener);
        adapter.getFooterView().setVisibility(View.GONE);

    }
    private void bindListeners() {
        // The talent, praise, reply and more listeners read the tapped view's tag as an int
        // adapter position, while detailClickListener reads it as a String blog id.
        adapter.setOnItemClickListener(this);
        adapter.setOnChildClickListener(R.id.item_icon,talentClickListener);
        adapter.setOnChildClickListener(R.id.item_content,detailClickListener);
        adapter.setOnChildClickListener(R.id.weibo_content,detailClickListener);
        adapter.setOnChildClickListener(R.id.favour_count,praiseClickListener);
        adapter.setOnChildClickListener(R.id.discuss_count,replyClickListener);
        adapter.setOnChildClickListener(R.id.clickView_more,moreClickListener);
    }
    /**
     * This plain-string event causes a full reload from page 1, but only for the
     * "refresh_topic_detail_list" message.
     */
    public void onEventMainThread(String info) {
        if ("refresh_topic_detail_list".equals(info)){
            refreshBlogs();
        }
    }
    /**
     * The null checks skip events that arrive before initViews has run, when there is no list to
     * update.
     */
    public void onEventMainThread(BlogEvent event){
        if(event !=null && recyclerView !=null && adapter!=null){
            UserBadgeUtils.updateBlogItem(event,recyclerView,adapter);
        }
    }
    /**
     * Stays false until a role response grants it. moreClickListener passes it to the
     * more-function screen.
     */
    private boolean canDeleteWeibo = false;
    private void loadRoleFunctions(){
        // Sends the request under tag 30, which finishQuery routes to parseRoleFunctions.
        if(CommonUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
            reqParam.clear();
            reqParam.put("userid",ApiConstants.CURRENT_USER.uid);
            exeGetQuery(ApiConstants.API_BASE_URL+ApiConstants.ROLE_FUNCTION_PATH, true, 30);
        }
    }
    private void parseRoleFunctions(String json){
        try {
            // The response is only read when "code" is "200". The flag is set if any entry has
            // functiontype "4", and this method never sets it back to false.
            if(json !=null && JsonUtils2.getValue(json,"code").equals("200")){
                String roleInfo = JsonUtils2.getValue(json,"info");
                List<RoleFunctionBean> functionBeans = JsonUtils2.parseList(roleInfo, new TypeToken<ArrayList<RoleFunctionBean>>(){}.getType());
                if(functionBeans!=null && functionBeans.size()>0){
                    for(int i=0;i<functionBeans.size();i++){
                        if("4".equals(functionBeans.get(i).functiontype)){
                            canDeleteWeibo = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void loadBlogs() {
        // The page size is sent as 20, the same count parseBlogList compares against to detect the
        // last page. When offline, only a toast is shown and isLoading is left unchanged.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            JSONObject params = new JSONObject();
            try {
                params.put("pageno", pageNo);
                params.put("pagesize", "20");
                params.put("targetuserid", ApiConstants.CURRENT_USER.uid);
                params.put("type", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            reqParam.clear();
            // The flag is set before sending, so a scroll event during the request cannot start
            // another one.
            isLoading = true;
            exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, params.toString(), false, 27);
        } else {
            ToastUtil.showShortRes(getActivity(), R.string.detail_net_error);
        }
    }
    private void refreshBlogs() {
        // The adapter and the bean list are cleared together, so positions in blogs keep matching
        // the adapter items when the new pages arrive.
        adapter.clearItems();
        blogs.clear();
        pageNo = 1;
        lastVisibleItem = 0;
        loadingFinished = false;
        loadBlogs();
    }
    @Override
    protected void failQuery(Throwable t, String strMsg, int errorNo,String intentTag) {
        super.failQuery(t, strMsg, errorNo,intentTag);
        // Clears the loading lock when errorNo is 27, so a later scroll can try the same page
        // again.
        if (errorNo == 27) {
            isLoading = false;
        }
    }

    @Override
    protected void finishQuery(String result, int intentTag) {
        super.finishQuery(result, intentTag);
        // The lock is released before parsing, so a parse failure still leaves paging usable.
        if (intentTag == 27) {
            isLoading = false;
        }
        // Removes the inherited no-connection view, if one was shown, now that a response has
        // arrived.
        if (rootLayout != null && noConnectView != null) {
            rootLayout.removeView(noConnectView);
        }
        // A null result only shows a message and is not routed to any parser.
        if (null == result) {
            showMsg("Please try again later.", 0);
        } else {
            switch (intentTag) {
                case 27:
                    parseBlogList(result);
                    break;
                case 30:
                    parseRoleFunctions(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Appends one page of posts or marks the end of the list. For example, 20 posts keep the
     * footer hidden and paging open, and 7 posts are added, show the footer and set
     * loadingFinished. For an empty page the else branch shows the footer, but the size check
     * below then hides it again, which leaves loadingFinished true and the footer gone.
     */
    private void parseBlogList(String result) {
        if (null == result)
            emptyView.setVisibility(View.VISIBLE);
        else {
            try {
                if (CommonUtils.getJsonValue(result, "code").equals("200")) {
                    String infoStr = CommonUtils.getJsonValue(result, "info");
                    String lists = CommonUtils.getJsonValue(infoStr, "list");
                    List<BlogListBean> getlists = new ArrayList<BlogListBean>();
                    Type type = new TypeToken<ArrayList<BlogListBean>>() {
                    }.getType();
                    // A list string of two characters or fewer, such as "[]", is treated as no
                    // posts and is not parsed.
                    if (!TextUtils.isEmpty(lists) && lists.length() > 2) {
                        getlists.addAll((List<BlogListBean>) JsonUtils2.parseList(lists, type));
                    }
                    if (!getlists.isEmpty() && adapter!=null) {
                        List<RecyclerItem> items = new ArrayList<>();
                        WeiboItem weiboItem;
                        for (int i = 0; i < getlists.size(); i++) {
                            // Each post gets its own WeiboItem that shares the two image option
                            // sets built in onCreate.
                            weiboItem = new WeiboItem(defaultOptions, loadingOptions);
                            weiboItem.setData(getlists.get(i));
                            weiboItem.setShowTopMark(true);
                            items.add(weiboItem);
                        }
                        // blogs and the adapter are appended in the same order, so index i in
                        // blogs is data item i.
                        blogs.addAll(getlists);
                        adapter.addItems(items);
                    } else {
                        // The empty view only appears when the first page is empty. An empty later
                        // page just ends paging.
                        if(pageNo == 1){
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        loadingFinished = true;
                        adapter.getFooterView().setVisibility(View.VISIBLE);
                    }
                    if (getlists.size() < 20 && getlists.size() > 0) {
                        adapter.getFooterView().setVisibility(View.VISIBLE);
                        loadingFinished = true;
                    } else {
                        adapter.getFooterView().setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    View.OnClickListener talentClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Nothing happens when the host is already TalentDetailActivity. Otherwise the tag is
            // the adapter position, and posts whose id is "-1" are ignored.
            if (getActivity() instanceof TalentDetailActivity) {
            } else {
                WeiboItem item = (WeiboItem) adapter.getItem((int)v.getTag());
                if(item!=null) {
                    BlogListBean bean = (BlogListBean) item.getData();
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
        }
    };
    //赞
    View.OnClickListener praiseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The local state is changed first. For example, ispraised "0" with praisecount "5"
            // becomes "1" and "6", and the request then sends isdelete "0". A null count is
            // counted as 0.
            try {
                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.detail_net_error,
                            Toast.LENGTH_SHORT).show();
                } else
                {
                    WeiboItem item = (WeiboItem)adapter.getItem((int)v.getTag());
                    if(item!=null) {
                        BlogListBean bean = (BlogListBean) item.getData();
                        if (!bean.id.equals("-1")) {
                            if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                Toast.makeText(getActivity(),
                                        getString(R.string.login_like), Toast.LENGTH_SHORT)
                                        .show();
                            } else {

                                if (bean.ispraised.equals("0")) {
                                    Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                                    bean.ispraised = "1";
                                    bean.praisecount = String.valueOf((bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount)) + 1);
                                } else {
                                    Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                                    bean.ispraised = "0";
                                    bean.praisecount = String.valueOf((bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount)) - 1);
                                }
                                // Only the tapped row is redrawn, using the same position tag that
                                // located the item.
                                int position = (int) v.getTag();
                                adapter.notifyItemChanged(position);
                                if (CommonUtils.isNetworkAvailable(getActivity())) {
                                    JSONObject params = new JSONObject();
                                    try {
                                        params.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                                        params.put("praisetype", "0");
                                        params.put("praisetagid", bean.id);
                                        // isdelete is derived from the state after the toggle, so
                                        // a post that is now praised sends "0" and a post that is
                                        // now unpraised sends "1".
                                        params.put("isdelete", bean.ispraised.equals("0") ? "1" : "0");
                                        params.put("bloguserid", bean.userid);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    reqParam.clear();
                                    // Tag -1 falls to the default case in finishQuery, so the
                                    // server's reply is not parsed.
                                    exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, params.toString(), false, -1);
                                } else {
                                    Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    //回复
    View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A reply needs a logged-in user. Otherwise the login screen opens. The blog id and
            // the author id are passed to the reply screen with type "0".
            WeiboItem item = (WeiboItem)adapter.getItem((int)v.getTag());
            if(item!=null) {
                BlogListBean bean = (BlogListBean) item.getData();
                if (!bean.id.equals("-1")) {
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        Toast.makeText(getActivity(),
                                getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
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
    //更多分享
    View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Login is required. The whole bean goes to the more-function screen inside a Bundle,
            // together with the canDeleteWeibo flag from parseRoleFunctions.
            WeiboItem item = (WeiboItem)adapter.getItem((int)v.getTag());
            if(item!=null) {
                BlogListBean bean = (BlogListBean) item.getData();
                if (!bean.id.equals("-1")) {
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        Toast.makeText(getActivity(),
                                getString(R.string.login_share), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getActivity(), WeiboListMoreFunctionActivity.class);
                        intent.putExtra("canDeleteWeibo", canDeleteWeibo);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bean", bean);
                        intent.putExtra("bundle", bundle);
                        startActivity(intent);
                    }
                }
            }
        }
    };
    View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The detail screen only opens while currentActivityName equals ".TabSelectActivity",
            // which onResume sets. The blog id here comes from the view's String tag.
            if(CommonUtils.isEqual(UserBadgeUtils.currentActivityName,".TabSelectActivity")){
                String blogId = (String) v.getTag();
                Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
                intent.putExtra("id",blogId);
                startActivity(intent);
            }
        }
    };
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.e("onScrollStateChanged",newState+"");
            // itemCount is the index of the last adapter row, footer included. For example, 20
            // posts plus the footer give 21 rows, so the next page loads when lastVisibleItem
            // reaches 20, the list is not marked finished, no request is pending and the network
            // is up.
            int itemCount = adapter.getItemCount() - 1;
            int childCount = recyclerView.getLayoutManager().getChildCount();
            // load the next page once the last item is visible
            if (childCount > 0
                    && (lastVisibleItem == itemCount) && !loadingFinished && !isLoading
                    && CommonUtils.isNetworkAvailable(getActivity())) {
                pageNo++;
                loadBlogs();
            }

        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            Log.e("WieboonScrolled", dx + "," + dy);
            // The value is only recorded here. The decision to load waits for a change of scroll
            // state.
            lastVisibleItem = RecyclerViewPositionHelper.findLastVisibleItemPosition(recyclerView);
        }
    };
    @Override
    public void OnItemClick(View v,  int position) {
        // The raw position counts header rows, so it is turned into a data position before the
        // item is looked up.
        int itemPosition = adapter.getDataPosition(position);
        WeiboItem item = (WeiboItem)adapter.getItem(itemPosition);
        BlogListBean bean = (BlogListBean)item.getData();
        Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
        intent.putExtra("id",bean.id);
        startActivity(intent);
    }

    @Override
    public void onStart(){

        super.onStart();

    }
    @Override
    public void onResume(){

        super.onResume();
        // Setting this name lets detailClickListener open the detail screen while this fragment is
        // in the foreground.
        UserBadgeUtils.currentActivityName = ".TabSelectActivity";
    }
    @Override
    public void onPause(){

        super.onPause();
    }
    @Override
    public void onStop(){

        super.onStop();
    }
    @Override
    public void onDestroyView(){

        super.onDestroyView();

    }
    @Override
    public void onDestroy(){
        // Balances the guarded register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    @Override
    public ArrayList<ExtendInfoBean> getExtendInfoBeans(String text) {
        // Finds each 《…》 title in the text, brackets included, and records its start and length as
        // strings. For example, "read 《A》 and 《BC》" gives "《A》" at index 5 with length 3 and
        // "《BC》" at index 13 with length 4. Empty or null text gives an empty list.
        ArrayList<ExtendInfoBean> infos = new ArrayList<>();
        if(!TextUtils.isEmpty(text)){
            String reg = "《(.*?)》";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(text);
            while(matcher.find()){
                String name = matcher.group();
                int index = text.indexOf(name);
                int length = name.length();
                ExtendInfoBean bean = new ExtendInfoBean();
                bean.Index = ""+index;
                bean.Length = ""+length;
                bean.name = name;
                infos.add(bean);
            }
        }
        return infos;
    }

    //关注用户 0添加 1删除
    public void followUser(String followUserId, String isDelete, int position) {
        // A user who is not logged in is sent to login, unless the login dialog is already on top.
        // A position of -1 skips the local isfollow change, but the request is still sent.
        String topActivity = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.isEqual(topActivity,".LoginDialogActivity")) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                Toast.makeText(getActivity(),
                        getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isDelete.equals("0") && position != -1) {
                Toast.makeText(getActivity(), R.string.user_add_follow, Toast.LENGTH_SHORT).show();
                // position indexes blogs, which matches the adapter's data order because both are
                // filled together in parseBlogList.
                blogs.get(position).isfollow ="1";
                adapter.notifyDataSetChanged();
            } else if (isDelete.equals("1") && position != -1) {
                Toast.makeText(getActivity(), R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                blogs.get(position).isfollow ="0";
                adapter.notifyDataSetChanged();
            }
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                JSONObject params = new JSONObject();
                try {
                    params.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                    params.put("followuserid", followUserId);
                    params.put("isdelete", isDelete);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reqParam.clear();
                // Tag -1 means finishQuery does not parse the reply.
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL
                        + ApiConstants.USER_FOLLOW_ADD_PATH, params.toString(), false, -1);
            } else {
                Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The check-connection button opens the system network settings, and the repeat button
        // requests the current pageNo again.
        switch (v.getId()) {
            case R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(getActivity());
                break;
            case com.peltario.radiusimage.R.id.repeat:
                loadBlogs();
                break;
            default:
                break;
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When requestCode is 20, the list is reloaded from page 1 and the role functions are
        // fetched again, which can change canDeleteWeibo.
        if (requestCode == 20){
            refreshBlogs();
            loadRoleFunctions();
        }
    }

}
