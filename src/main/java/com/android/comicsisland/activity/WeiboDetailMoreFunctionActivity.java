/*
 * Shows a tap-to-dismiss action sheet for one post, with entries to collect or uncollect, pin or
 * unpin, report, delete, and pin to or remove from topics. onCreate takes the post bean and
 * optional topic lists from the intent. It then works out whether the user has collected the post,
 * from a cached reply file or a network reply, builds the share link, and chooses which rows to
 * show. Clicks send requests through the inherited request helpers with codes 100, 101, 111 and
 * 112, and handleResponse routes the replies by code. Every handled click closes the sheet right
 * after sending, so most toasts are shown before any reply arrives.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboShareBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick method serves every row, and it dispatches on the clicked view's id.
 */
public class WeiboDetailMoreFunctionActivity extends BaseActivity implements OnClickListener {
    private static final int MAX_TEXT_LENGTH = 140;
    /** 微博数据 */
    private WeiboDetailBean blog;
    /** 是否置顶 */
    private boolean isTop = false;
    /** 收藏 */
    private TextView collectText;
    /** 收藏 */
    private ImageView collectImage;
    /** 收藏 */
    private RelativeLayout collectLayout;
    /** 收藏状态，1为已收藏 */
    private int collectState = 0;
    /** 是否是置顶操作 */
    private boolean isTopAction = false;
    /** 置顶次数 */
    private int stickCount;
    /** 置顶 */
    private RelativeLayout topLayout;
    /** 置顶 */
    private ImageView topImage;
    /** 置顶 */
    private TextView topText;
    /** 举报 */
    private RelativeLayout reportLayout;
    /** 删除 */
    private RelativeLayout deleteLayout;
    /** 删除 */
    private TextView deleteText;
    /** 取消 */
    private TextView cancelText;
    /**
     * Filled by onWindowFocusChanged from the first small picture of the post, or of the forwarded
     * original. It stays empty when no picture is found.
     */
    String imageUrl = "";
    private RelativeLayout topicTopLayout;
    private RelativeLayout removeTopicLayout;
    /**
     * Both topic lists start empty, so the isEmpty checks in initViews work when the intent
     * carries no list. onCreate replaces them with the intent's lists when those are present.
     */
    private ArrayList<TopicBean> removeTopics = new ArrayList<>();
    private ArrayList<TopicBean> topTopics = new ArrayList<>();
    /** 是否能删除 */
    private boolean canDeleteWeibo;
    /** 空白部分 */
    private View emptyView;
    /**
     * The three share fields are first set by loadShareConfig, and setShareInfo later overwrites
     * all of them.
     */
    private String shareTitle;
    private String shareUrl;
    private String shareContent;
    
    @Override
    public void onCreate(Bundle savedInstanceStata) {
        super.onCreate(savedInstanceStata);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_weibolist_more_function);
        // The activity is shown as a window, and a touch outside that window closes it like the
        // cancel row.
        setFinishOnTouchOutside(true);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // The post travels as a Serializable inside a nested bundle stored under the extra
        // "bundle".
        blog = (WeiboDetailBean) bundle.getSerializable("bean");
        // Every later step reads blog, so a missing post closes the sheet, and the return stops
        // the rest of onCreate from running.
        if (blog == null) {
            finish();
            return;
        }
        if (intent.getSerializableExtra("removeTopics") != null) {
            removeTopics = (ArrayList<TopicBean>)intent.getSerializableExtra("removeTopics");
        }
        if (intent.getSerializableExtra("topTopics") != null) {
            topTopics = (ArrayList<TopicBean>)intent.getSerializableExtra("topTopics");
        }
        // Defaults to false when the extra is absent. Only updateDeleteVisibility reads it.
        canDeleteWeibo = intent.getBooleanExtra("canDeleteWeibo", false);
        // Both loaders need only blog, so they run before the views exist. loadCollectState may
        // start a network request whose reply arrives later in handleResponse with code 111.
        loadCollectState();
        loadShareConfig();
        initViews();
        setClickListeners();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads a JSON text file under the saved download path and takes sharetitle and shareurl from
     * its "blogshare" object. If the "parameters" list names blogid, that query is appended.
     * Example: shareurl U, parameters ["blogid"] and id 42 give U?blogid=42. A non-empty list
     * without blogid still adds a bare "?".
     */
    public void loadShareConfig() {
        // With no saved path the prefix is empty, so the file looked up is
        // /change/comicShareCP.txt.
        String path = PrefsUtils.getString(this,"DownloadPath", "path","");      
        String tempshare = path+"/change/comicShareCP.txt";
        String blogShareStr=CommonUtils.readFile(tempshare);
        String result = CommonUtils.getJsonField(blogShareStr, "blogshare");
        shareTitle = CommonUtils.getJsonField(result, "sharetitle");
        shareUrl = CommonUtils.getJsonField(result, "shareurl");
        String para = CommonUtils.getJsonField(result, "parameters");
        if(!TextUtils.isEmpty(para)){
            Type type = new TypeToken<List<String>>(){}.getType();  
            List<String> paraList = JsonUtils2.fromJson(para, type);  
            if(paraList!=null&&paraList.size()>0){
                StringBuffer sb = new StringBuffer();
                if(paraList.contains("blogid")){
                    sb.append("blogid=").append(blog.id);
                }
                // Runs whenever the parameter list is non-empty, whatever the StringBuffer ended
                // up holding.
                shareUrl=shareUrl+"?"+sb.toString();
            }
        }
    }

    private void initViews() {
        collectText = (TextView) findViewById(R.id.tv_collect);
        collectImage = (ImageView) findViewById(R.id.image_collect);
        collectLayout = (RelativeLayout) findViewById(R.id.layout_collect);

        topText = (TextView) findViewById(R.id.tv_top);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        topImage = (ImageView) findViewById(R.id.image_top);
        // toptype "4" marks a pinned post; stick_count is stored by the post lists (5 when none has).
        isTop = "4".equals(blog.toptype);
        // The value is stored as a long per user id and narrowed to int here. toggleTop reads it
        // to decide whether a new pin is allowed.
        stickCount = (int) PrefsUtils.getLong(this, "stick_count", ApiConstants.CURRENT_USER.uid, 5L);
        // Only the pinned case changes the label. Otherwise the layout's own text stays.
        if (isTop) topText.setText(R.string.cancle_stick);

        reportLayout = (RelativeLayout) findViewById(R.id.layout_report);

        deleteLayout = (RelativeLayout) findViewById(R.id.layout_delete);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        cancelText = (TextView) findViewById(R.id.tv_cancel);

        topicTopLayout = (RelativeLayout) findViewById(R.id.layout_topictop);
        // Each topic row is shown only when the caller passed at least one topic for that action.
        topicTopLayout.setVisibility(topTopics.isEmpty() ? View.GONE : View.VISIBLE);
        topicTopLayout.setOnClickListener(this);
        removeTopicLayout = (RelativeLayout) findViewById(R.id.layout_removetopic);
        removeTopicLayout.setOnClickListener(this);
        removeTopicLayout.setVisibility(removeTopics.isEmpty() ? View.GONE : View.VISIBLE);

        emptyView = findViewById(R.id.empty_view);

        // Called last, because it needs both reportLayout and deleteLayout to be assigned.
        updateDeleteVisibility();
    }

    /**
     * Picks one of three cases. With canDeleteWeibo, report and delete both show, even on the
     * user's own post. On the user's own post, only delete shows. On anyone else's post, only
     * report shows.
     */
    private void updateDeleteVisibility() {
        if (canDeleteWeibo) {
            reportLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(blog.userid) && blog.userid.equals(ApiConstants.CURRENT_USER.uid)) {
            reportLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);            
        } else {
            reportLayout.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
        }
    }

    private void setClickListeners() {
        collectLayout.setOnClickListener(this);
        topLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        emptyView.setOnClickListener(this);
    }

    /**
     * iscollected "1" adds the post to the collection and "0" removes it. The reply comes back
     * with code 112 to handleCollectResult. When offline, only the network toast is shown.
     */
    private void collectBlog(String iscollected) {
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject json = new JSONObject();
            try {
                // A user with no id is sent as an empty string rather than left out.
                json.put("userid", ApiConstants.CURRENT_USER.uid==null?"":ApiConstants.CURRENT_USER.uid);
                json.put("collecttagid", blog.id);
                json.put("collecttagtype", "1");
                json.put("iscollected", iscollected);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestWithUserToken(ApiConstants.API_BASE_URL
                    + ApiConstants.COLLECT_ADD_PATH, json.toString(), false, 112);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 此处参数为操作标识，2为置顶
     * @param operatetype
     */
    public void operateBlog(String operatetype, String op) {
        if ("2".equals(operatetype)) {
            isTopAction = true;
        }
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject json = new JSONObject();
            try {
                json.put("id", blog.id);
                json.put("idtype", "1");
                json.put("operatetype", operatetype);
                json.put("userid",ApiConstants.CURRENT_USER.uid==null?"":ApiConstants.CURRENT_USER.uid);
                json.put("logintoken", getPreference("logintoken", ""));
                json.put("operatevalue", op);
                // The request is sent from inside the try, so a failure while building the body
                // means nothing is sent. The reply comes back with code 100.
                requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_MANAGE_PATH, json.toString(), true, 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 举报
     */
    public void reportFeedback(String discussid) {
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject json = new JSONObject();
            try {
                // The feedback type is fixed at "7", and the post id is sent as the discussion id.
                json.put("feedtype", "7");
                json.put("feedbackdiscussid", discussid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Request code 101 has no branch in handleResponse, so the reply is not inspected.
            // Without a network nothing is sent, and onClick shows the network error instead.
            postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.ADD_FEEDBACK_PATH, json, true, 101);
        }
    }
    /**
     * 读取收藏列表，本地没有时从网络拉取
     */
    private void loadCollectState() {
        // The cached file holds a whole earlier collect-list reply. An empty or missing file leads
        // to a network fetch, and otherwise the file is parsed as type 1, which is not saved
        // again.
        String filepath = Environment.getExternalStorageDirectory() + "/VisitActivity/BlogCollectjson.txt";
        String localJsonStr = CommonUtils.readFile(filepath);
        if (CommonUtils.isEmpty(localJsonStr)) {
            requestCollectList();
        } else {
            parseCollectList(localJsonStr, 1);
        }
    }
    private void requestCollectList() {
        // When offline nothing is fetched, and collectState stays 0. A collect tap then adds the
        // post.
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject json = new JSONObject();
            try {
                String uid = ApiConstants.CURRENT_USER.uid;
                json.put("userid", uid);
                postRequest(ApiConstants.API_BASE_URL + ApiConstants.COLLECT_LIST_PATH, json.toString(), false, 111);                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void handleResponse(String jsonString, int requestCode){
        // The base handling runs first for every code. This class then acts only on codes 100, 111
        // and 112.
        super.handleResponse(jsonString, requestCode);
        switch (requestCode) {
            case 100: //置顶或删除操作
                handleOperateResult(jsonString);
                break;
            case 111: //收藏列表
                parseCollectList(jsonString, 2);
                break;
            case 112: // 收藏   
                handleCollectResult(jsonString);
                break;
            default:
                break;
        }
    }
    /**
     * A toast appears only when the reply's code is "200". isTop still holds the state from when
     * the sheet opened, so a post that was pinned gets the cancel-pin message.
     */
    private void handleOperateResult(String jsonString){
        if(jsonString!=null){
            String resultSucess = JsonUtils2.getJsonValue(jsonString, "code");
            if (resultSucess.equals("200")) {
                if(isTopAction){
                    ToastUtil.showShortRes(this, isTop ? R.string.cancel_top_success : R.string.top_success);
                }else{
                    ToastUtil.showLong(this, getString(R.string.delete_discuss_success));
                }
            }
        }
    }
    /**
     * collectState ends as 1 when the post's id is in the reply's blogs list, and as 2 when the
     * list loaded without it. It stays 0 when the code is not "200". Example: blogs [12, 42] with
     * blog.id "42" gives 1, because ids are compared as strings.
     */
    private void parseCollectList(String json, int type) {
        if(TextUtils.equals("200", CommonUtils.getJsonField(json, "code"))){
            try {
                // Set before parsing, so a reply that fails to parse later still counts as loaded,
                // with the post not collected.
                collectState = 2;
                String info = CommonUtils.getJsonField(json, "info");
                String blogStr = CommonUtils.getJsonField(info, "blogs");
                // Only a network reply (type 2) is cached, even when its blog list is empty. The whole
                // reply is saved, so loadCollectState can parse it again with the same method.
                if(type==2){
                    String filepath = Environment.getExternalStorageDirectory() + "/VisitActivity/";
                    String fileName = "BlogCollectjson";
                    CommonUtils.saveToFile(filepath, fileName, json);
                }
                ArrayList<Integer> collectIds = new ArrayList<Integer>();
                // The blogs list is read as integers, and any parse exception goes to the catch
                // below.
                List<Integer> infoList = JsonUtils2.fromJson(blogStr, new TypeToken<ArrayList<Integer>>() {}.getType());
                if(infoList != null && !infoList.isEmpty()){
                    int size = infoList.size();
                    for (int i = 0; i < size; i++) {
                        if(blog.id.equals(String.valueOf(infoList.get(i)))){
                            collectState = 1;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    private void handleCollectResult(String jsonString) {
        String code = CommonUtils.getJsonField(jsonString, "code");
        // Any code other than "200" leaves both the collect state and the cached file unchanged.
        if(TextUtils.equals("200", code)){
            try {
                // After a successful add or remove, the cached list is stale, so it is fetched
                // again. The saved file is overwritten with the new list.
                requestCollectList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onClick(View view) {
        // Every handled row finishes the activity after acting, including the cases where
        // toggleTop returned early. The default case, for unknown ids, leaves the sheet open.
        switch (view.getId()) {
            case R.id.layout_collect:
                onCollectClick();
                break;
            case R.id.layout_top:
                toggleTop();
                finish();
                break;
            case R.id.layout_report:
                reportFeedback(blog.id);
                // The success toast depends only on connectivity, because the report reply is
                // never examined.
                if (CommonUtils.isNetworkAvailable(this)) {
                    ToastUtil.showShort(this,getString(R.string.reply_success));
                } else {
                    Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            case R.id.layout_delete:
                operateBlog("1", "1");
                // The result code is set before finish so the caller receives 101 and can react to
                // the delete.
                setResult(101);
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.layout_topictop:
                // Type "3" with topTopics pins the post to topics, and type "2" with removeTopics
                // removes it from them. Both return result 102.
                startActivity(new Intent(this, WeiboTopicTopActivity.class).putExtra("type", "3").putExtra("topTopics", topTopics).putExtra("blogId", blog.id));
                setResult(102);
                finish();
                break;
            case R.id.layout_removetopic:
                startActivity(new Intent(this, WeiboTopicTopActivity.class).putExtra("type", "2").putExtra("removeTopics", removeTopics).putExtra("blogId", blog.id));
                setResult(102);
                finish();
                break;
            case R.id.empty_view:
                finish();
                break;
            default:
                break;
        }
    }
    /**
     * Only a collectState of 1 leads to removal. 0 (not loaded) and 2 (loaded, not found) both add
     * the post. The toast is shown when online, before the reply is known.
     */
    private void onCollectClick() {
        if(collectState==1){
            collectBlog("0");
            if (CommonUtils.isNetworkAvailable(this))
                Toast.makeText(this, R.string.remove_blog_collect_success,  Toast.LENGTH_SHORT).show();
            finish();
        }else{
            collectBlog("1");
            if (CommonUtils.isNetworkAvailable(this))
                Toast.makeText(this, R.string.add_blog_collect_success,  Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * 处理置顶
     */
    private void toggleTop() {
        // Checking the network first means an offline tap changes neither the label nor the event.
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The limit applies only to pinning. Example: stickCount 0 with isTop false shows the tip
        // and sends nothing, while stickCount 0 with isTop true still unpins.
        if (stickCount < 1 && !isTop) {
            Toast.makeText(this, getResources().getString(R.string.stick_max_tips), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        if (!isTop) {
            operateBlog("2", "1");
        } else {
            operateBlog("2", "0");
        }
        // isTop still holds the state read when the sheet opened, so the label and event follow the
        // state as it was before the request.
        if (isTop) {
            topImage.setBackgroundResource(R.drawable.function_no_top);
            topText.setText("Cancel置顶");
        } else {
            topImage.setBackgroundResource(R.drawable.function_top);
            topText.setText("置顶");
        }
        // The event carries the post id, the action 10, and "1" when pinning or "0" when
        // unpinning. It is posted without waiting for the server's reply.
        EventBus.getDefault().post(new BlogEvent(blog.id, 10, isTop ? "0" : "1"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            if ("3".equals(blog.type)) {
                if (blog.forwardinfo.picurls != null && blog.forwardinfo.picurls.size() > 0) {
                    imageUrl = blog.forwardinfo.picurls.get(0).smallpictureurl;
                }
            } else {
                if (blog.picurls != null && blog.picurls.size() > 0) {
                    imageUrl = blog.picurls.get(0).smallpictureurl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the title from the shareweibo_title resource and the author's screen name, and the
     * link from the post id. This replaces the values loadShareConfig set.
     */
    private void setShareInfo(String shareMedia){
        String shareTitle = String.format(getResources().getString(R.string.shareweibo_title), blog.screenname);
        String shareUrl = "http://www.sharehost.example/Share/Comic/ComicBlog?blogid="+blog.id;
        String shareContent = blog.content;
        this.shareTitle = shareTitle;
        this.shareUrl = shareUrl;
        this.shareContent = shareContent;
        if (!TextUtils.isEmpty(imageUrl)) {
            String imageUrl = this.imageUrl;
        }
    }
    

    /**
     * Posted to the UI thread, so callers on any thread can show the toast and close the sheet.
     */
    public void showErrorAndFinish(final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WeiboDetailMoreFunctionActivity.this, getString(resId), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    public void handleEmpty(String result){
        
    }
    
    /**
     * Lists share targets, each row showing a WeiboShareBean's icon and name. Position 0 is the
     * repost entry and opens RePostDiscussActivity. Every other position calls setShareInfo with
     * that bean's platformIdent.
     */
    class ShareAdapter extends RecyclerView.Adapter {

        private List<WeiboShareBean> shareList;

        private ShareAdapter(List<WeiboShareBean> shareList) {
            this.shareList = shareList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder only builds ShareViewHolder instances.
            bindHolder((ShareViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // A null list shows as zero rows rather than failing.
            return shareList == null ? 0 : shareList.size();
        }

        /**
         * The child views are looked up once here and kept on the holder, so binding does not
         * search the tree again.
         */
        public ShareViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(WeiboDetailMoreFunctionActivity.this).inflate(R.layout.item_weibo_share, parent, false);
            ShareViewHolder holder = new ShareViewHolder(view);
            holder.icon = (ImageView) view.findViewById(R.id.image);
            holder.name = (TextView) view.findViewById(R.id.text);
            holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
            return holder;
        }

        /**
         * The position is captured when the row is bound, so the click handler uses the index the
         * row had at that time.
         */
        public void bindHolder(ShareViewHolder holder, final int position) {
            final WeiboShareBean weiboShareBean = shareList.get(position);
            holder.icon.setBackgroundResource(weiboShareBean.icon);
            holder.name.setText(weiboShareBean.shareName);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        // Posts with id "-1" are ignored by the repost entry.
                        if(blog.id.equals("-1")){
                            return;
                        }
                        if (blog.type.equals("3") && blog.forwardinfo == null) { //转发微博缺少原文时不处理
                            return;
                        }
                        Intent intent = new Intent(WeiboDetailMoreFunctionActivity.this, RePostDiscussActivity.class);
                        try {
                            // For a forwarded post, author, text and cover come from the original.
                            // The forwarder's own text, id and name travel as repostContent, atid
                            // and atscreenname, and the original is sent as repostBean.
                            if (blog.type.equals("3")) {
                                intent.putExtra("author", blog.forwardinfo.screenname);
                                intent.putExtra("repost_content", CommonUtils.isEmpty(blog.forwardinfo.content) ? "" : blog.forwardinfo.content);
                                // The cover is the original's first small picture, or its author's
                                // profile image when it has no pictures.
                                intent.putExtra("coverurl", blog.forwardinfo.picurls != null && blog.forwardinfo.picurls.size() > 0 ? blog.forwardinfo.picurls.get(0).smallpictureurl : blog.forwardinfo.profileimageurl);
                                Bundle args = new Bundle();
                                args.putSerializable("ats", blog.ats);
                                intent.putExtra("mBundle", args);
                                intent.putExtra("repostContent", blog.content);
                                intent.putExtra("atid", blog.userid);
                                intent.putExtra("atscreenname", blog.screenname);
                                intent.putExtra("repostBean", blog.forwardinfo);
                            } else {
                                intent.putExtra("author", blog.screenname);
                                intent.putExtra("repost_content", CommonUtils.isEmpty(blog.content) ? "" : blog.content);
                                intent.putExtra("coverurl", blog.picurls != null && blog.picurls.size() > 0 ? blog.picurls.get(0).smallpictureurl : blog.profileimageurl);
                                // For a plain post, repostBean is a BlogItemBean copied field by
                                // field from the detail bean. Nullable lists and bookinfo are
                                // copied only when present, so otherwise the new bean keeps its
                                // own defaults.
                                BlogItemBean blogItemBean = new BlogItemBean();
                                blogItemBean.typetagid = blog.typetagid;
                                blogItemBean.id = blog.id;
                                blogItemBean.userlevel = blog.userlevel;
                                blogItemBean.forwardsourceid = blog.forwardsourceid;
                                if (blog.picurls != null) {
                                    blogItemBean.picurls = blog.picurls;
                                }
                                blogItemBean.forwardcount = blog.forwardcount;
                                blogItemBean.score = blog.score;
                                if (blog.bookinfo != null) {
                                    blogItemBean.bookinfo = blog.bookinfo;
                                }
                                if (blog.ats != null) {
                                    blogItemBean.ats = blog.ats;
                                }
                                blogItemBean.goodtype = blog.goodtype;
                                blogItemBean.createtime = blog.createtime;
                                blogItemBean.replycount = blog.replycount;
                                blogItemBean.praisecount = blog.praisecount;
                                blogItemBean.userid = blog.userid;
                                blogItemBean.type = blog.type;
                                blogItemBean.content = blog.content;
                                if (blog.topics != null) {
                                    blogItemBean.topics = blog.topics;
                                }
                                intent.putExtra("repostBean", blogItemBean);
                            }
                        } catch (Exception e) {
                        }
                        // Any exception while filling extras is swallowed, and the repost screen
                        // still opens with whatever extras were set before the failure.
                        startActivity(intent);
                        finish();
                    } else {
                        setShareInfo(weiboShareBean.platformIdent);
                    }
                }
            });
        }

        /**
         * The icon, name and layout fields are filled by createHolder, not by this constructor.
         */
        public class ShareViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;
            RelativeLayout layout;

            public ShareViewHolder(View view) {
                super(view);
            }
        }
    }
}
