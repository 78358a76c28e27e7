/*
 * A dialog-like screen offering actions on one post passed in the launching intent: collect or
 * uncollect, pin or unpin on the home page, report, delete, open the topic pin or remove screen,
 * and repost or share through ShareAdapter. onCreate loads the intent data first, because the
 * share settings, the views and every handler read the post held in blog. The collect state comes
 * from a cached JSON file on external storage or, when that is blank, from a server request.
 * Server replies return through handleResponse and are routed by request code. Most actions send
 * their request, post a BlogEvent through EventBus and finish without waiting for the reply.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboShareBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.preferences.PrefsUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboListMoreFunctionActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The post being acted on. It is read by nearly every method, so it must be set in
	 * loadIntentData before any other setup runs.
	 */
	private BlogListBean blog;
	private TextView collectText;
	private ImageView collectImage;
	private RelativeLayout collectLayout;
	/**
	 * Set in initViews from toptype. It chooses the operate value, the label and the toast
	 * wording, and it always holds the state from before any request.
	 */
	private boolean isTop = false;
	// 1 = 已收藏, 2 = 未收藏
	private int collectState = 0;
	private TextView topText;
	private RelativeLayout topLayout;
	private ImageView topImage;
	private RelativeLayout reportLayout;
	private RelativeLayout deleteLayout;
	private RelativeLayout topTopicLayout;
	private RelativeLayout removeTopicLayout;
	private View emptyView;
	private TextView cancelText;
	private TextView deleteText;
	private String topTagId;
	/**
	 * When true, both report and delete are shown, whoever wrote the post.
	 */
	private boolean canDeleteWeibo;
	/**
	 * Both topic lists default to empty, so their rows stay hidden when the intent carries no such
	 * extra.
	 */
	private ArrayList<TopicBean> removeTopics = new ArrayList<TopicBean>();
	private ArrayList<TopicBean> topTopics = new ArrayList<TopicBean>();
	
	private static final int MAX_LENGTH = 140;
	/**
	 * Remaining pin quota. A value below 1 blocks pinning but never unpinning.
	 */
	private int topCount;
	private String shareUrl, shareContent;
	private String shareTitle;
	/**
	 * Pin and delete replies share request code 100, so this flag tells handleOperateResult which
	 * kind it is. Once set, it stays set.
	 */
	private boolean topRequested = false;
	/**
	 * Filled in onWindowFocusChanged. An empty string means sharing goes out without an image.
	 */
	String imageUrl = "";

	 @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_weibolist_more_function);
		// Touching outside the window closes it like a dialog.
		this.setFinishOnTouchOutside(true);
		// This must run first, because readShareSettings and initViews dereference blog.
		loadIntentData();
        readShareSettings();
        initViews();
        setListeners();
    } 

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
	
	/**
	 * 加载Intent数据
	 */
	private void loadIntentData(){
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		// The caller must supply a "bundle" extra holding a "bean", otherwise this dereferences
		// null.
		blog = (BlogListBean) bundle.getSerializable("bean");
		canDeleteWeibo = intent.getBooleanExtra("canDeleteWeibo",false);	
		// A missing or empty extra becomes an empty string, never null.
		topTagId = TextUtils.isEmpty(intent.getStringExtra("toptagid")) ? "" : intent.getStringExtra("toptagid");
		if(intent.getSerializableExtra("removeTopics") != null){
			removeTopics = (ArrayList<TopicBean>) intent.getSerializableExtra("removeTopics"); 
		}
		if(intent.getSerializableExtra("topTopics") != null){
			topTopics = (ArrayList<TopicBean>) intent.getSerializableExtra("topTopics"); 
		}
		// This may start a network request whose reply sets collectState later, through
		// handleResponse.
		loadCollectState();
	}

    /**
     * 读取分享配置
     */
    public void readShareSettings(){
        // The config file sits under the stored download path, and the share fields are nested
        // inside its "blogshare" field.
        String content =  CommonUtils.readFileContent(PrefsUtils.getPrefValue(this,"DownloadPath","path","") + "/change/comicShareCP.txt");
        content = CommonUtils.extractField(content,"blogshare");
        shareTitle = CommonUtils.extractField(content,"sharetitle");
        shareUrl = CommonUtils.extractField(content,"shareurl");
        String para = CommonUtils.extractField(content,"parameters");
        if(!TextUtils.isEmpty(para)){
        	// "parameters" is a JSON list of parameter names, and only "blogid" is recognised. For
        	// example, ["blogid"] with post id 42 turns shareUrl into shareUrl + "?blogid=42".
        	List<String> jsList = JsonUtils2.parseJsonList(para,new TypeToken<List<String>>(){}.getType());
        	if(jsList != null && jsList.size() > 0){
        		StringBuffer sbParameter = new StringBuffer();
                if(jsList.contains("blogid")){
                	sbParameter.append("blogid").append("=").append(blog.id);
                }
                shareUrl = shareUrl + "?" + sbParameter.toString();
        	}
        }
    }

	private void initViews(){
		collectText = (TextView) findViewById(R.id.tv_collect);
		collectImage = (ImageView) findViewById(R.id.image_collect);
		collectLayout = (RelativeLayout) findViewById(R.id.layout_collect);
		topText = (TextView) findViewById(R.id.tv_top);
		topLayout = (RelativeLayout) findViewById(R.id.layout_top);
		topImage = (ImageView) findViewById(R.id.image_top);
		// toptype "4" marks a pinned post; stick_count is stored by the post lists (5 when none has).
		isTop = "4".equals(blog.toptype);
		// The stored long is cast to int, and the default quota is 5.
		topCount = (int) PrefsUtils.getLong(this, "stick_count", ApiUrls.CURRENT_USER.uid, 5L);
		if (isTop) topText.setText(R.string.cancle_stick);
		reportLayout = (RelativeLayout) findViewById(R.id.layout_report);
		deleteLayout = (RelativeLayout) findViewById(R.id.layout_delete);
		deleteText = (TextView) findViewById(R.id.tv_delete);
		cancelText = (TextView) findViewById(R.id.tv_cancel);
		topTopicLayout = (RelativeLayout) findViewById(R.id.layout_topictop);
		// Each topic row is shown only when its list from the intent is non-empty.
		topTopicLayout.setVisibility(topTopics.isEmpty() ? View.GONE : View.VISIBLE);
		topTopicLayout.setOnClickListener(this);
		removeTopicLayout =(RelativeLayout) findViewById(R.id.layout_removetopic);
		removeTopicLayout.setOnClickListener(this);
		removeTopicLayout.setVisibility(removeTopics.isEmpty() ? View.GONE : View.VISIBLE);
		emptyView =findViewById(R.id.empty_view);
		updateButtonVisibility();
	}
	
	/**
	 * There are three cases: with delete rights, both rows show; on the user's own post, only
	 * delete shows; on anyone else's post, only report shows.
	 */
	private void updateButtonVisibility(){
		if(canDeleteWeibo){
			reportLayout.setVisibility(View.VISIBLE);
			deleteLayout.setVisibility(View.VISIBLE);
		}
		else{
			// The isEmpty check keeps a null userid from reaching equals.
			if(!TextUtils.isEmpty(blog.userid) && blog.userid.equals(ApiUrls.CURRENT_USER.uid)){
				reportLayout.setVisibility(View.GONE);
				deleteLayout.setVisibility(View.VISIBLE); 
			}
			else{
				reportLayout.setVisibility(View.VISIBLE);
				deleteLayout.setVisibility(View.GONE); 
			}	
		}
	}
	
	private void setListeners(){
		collectLayout.setOnClickListener(this);
		topLayout.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		emptyView.setOnClickListener(this);
	}
	
	/**
	 * The flag "1" adds the post to collections and "0" removes it. The reply comes back as code
	 * 112, which triggers a fresh fetch of the collect list. Offline, only a toast is shown.
	 */
	private void collectBlog(String flag) {
		if (CommonUtils.isNetworkAvailable(WeiboListMoreFunctionActivity.this)) {
			extraParams.clear();
			JSONObject data = new JSONObject();
			try {
				// A null user id is sent as an empty string.
				data.put("userid", ApiUrls.CURRENT_USER.uid == null ? "" : ApiUrls.CURRENT_USER.uid);
				data.put("collecttagid", blog.id);
				data.put("collecttagtype", "1");
				data.put("iscollected", flag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.COLLECT_ADD_PATH, data.toString(), false, 112);
		}
		else{
			Toast.makeText(WeiboListMoreFunctionActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}	
	}

	/**
	 * 删除或置顶微博
	 * @param operateType
	 * @param operateValue
	 */
	public void operateBlog(String operateType,String operateValue){
		// The flag is set before the network check, so it is set even when nothing is sent.
		if("2".equals(operateType)){
			topRequested = true;
		}
		if (CommonUtils.isNetworkAvailable(WeiboListMoreFunctionActivity.this)) {
			extraParams.clear();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("id", blog.id);
				jsonObj.put("idtype", "1");
				jsonObj.put("operatetype", operateType);//1是删除 2是 主页置顶（圈子置顶）
				jsonObj.put("userid", ApiUrls.CURRENT_USER.uid == null ? "" : ApiUrls.CURRENT_USER.uid);
				jsonObj.put("logintoken", getStringPref("logintoken", ""));
				jsonObj.put("operatevalue", operateValue);//1是有值，0是没有值
				// The request sits inside the try, so a JSON failure sends nothing. Code 100
				// routes the reply to handleOperateResult.
				requestWithUserToken(ApiUrls.API_BASE_URL + ApiUrls.BLOG_MANAGE_PATH,jsonObj.toString(), true, 100);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			Toast.makeText(WeiboListMoreFunctionActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * 添加反馈
     */
    public void reportDiscuss(String discussId){
        // Sends feedback type "7" with the post id as the discussion id. Offline this does
        // nothing; the click handler shows the error. Code 101 has no case in handleResponse.
        if (CommonUtils.isNetworkAvailable(WeiboListMoreFunctionActivity.this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("feedtype", "7");
                jsonObject.put("feedbackdiscussid", discussId);//举报评论id
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postJsonRequest(ApiUrls.API_BASE_URL + ApiUrls.ADD_FEEDBACK_PATH, jsonObject,true,101);
        }
    }
	
	private void loadCollectState(){
		// A non-blank cache is parsed with type 1, which does not write it back. A blank cache
		// falls through to the server.
		String result = CommonUtils.readFileContent(Environment.getExternalStorageDirectory()+"/VisitActivity/"+"BlogCollectjson.txt");
		if(CommonUtils.isBlank(result)){
			requestCollectList();
		}else{
			parseCollectList(result, 1);
		}
	}
	
	private void requestCollectList(){
		// Offline, nothing is requested and collectState stays 0, so toggleCollect treats the post
		// as not collected.
		if (CommonUtils.isNetworkAvailable(WeiboListMoreFunctionActivity.this)) {
			extraParams.clear();
			JSONObject data = new JSONObject();
			try {
				data.put("userid", ApiUrls.CURRENT_USER.uid);
				requestWithAuthCheck(ApiUrls.API_BASE_URL + ApiUrls.COLLECT_LIST_PATH,data.toString(), false, 111);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}
	
	@Override
	protected void handleResponse(String response, int code) {
		super.handleResponse(response, code);
		// 100 is the delete or pin reply, 111 is the collect list, and 112 is the collect add or
		// remove reply.
		switch (code) {
			case 100:
				handleOperateResult(response);
				break;
			case 111:
				parseCollectList(response, 2);
				break;
			case 112:
				handleCollectList(response);
				break;
			default:
				break;
		}
	}
	
	private void handleOperateResult(String response){
		// Only a "200" code counts as success, and failures are silent. Because isTop holds the
		// state from before the request, pinning an unpinned post shows top_success.
		if (response != null && JsonUtils2.getJsonValue(response, "code").equals("200")) {
			if(topRequested){
				ToastUtil.showShortRes(WeiboListMoreFunctionActivity.this, isTop ? R.string.cancel_top_success : R.string.top_success);
			}else{
				ToastUtil.showLong(this,getString(R.string.delete_discuss_success));
				// A successful delete notifies subscribers with the post id and event type 5.
				EventBus.getDefault().post(new BlogEvent(blog.id, 5,""));
			}
		}
	}
	
	/**
	 * Type 2 marks a fresh server reply, which is also cached. The state is first set to 2 (not
	 * collected) and raised to 1 only when the post id is in the "blogs" list.
	 */
	private void parseCollectList(String result,int type){
		if(TextUtils.equals("200", CommonUtils.extractField(result, "code"))){
			try {
				collectState = 2;
				String info = CommonUtils.extractField(result, "info");
				String blogInfo = CommonUtils.extractField(info, "blogs");
				if(type == 2){
					// The whole response is cached, so an empty list from the server also
					// replaces the cache.
					CommonUtils.saveFile(Environment.getExternalStorageDirectory()+"/VisitActivity/", "BlogCollectjson", result);
				}
				List<String> blogInfo2 = new ArrayList<String>();
				// Ids arrive as integers and are compared as strings. For example, blogs [12, 42]
				// with blog.id "42" gives "42", a match, so the state becomes 1.
				List<Integer> blogInt = JsonUtils2.parseJsonList(blogInfo, new TypeToken<ArrayList<Integer>>(){}.getType());
				// An empty or unparsable list leaves the state at 2. A list that is not made of
				// integers throws, and the catch below also leaves it at 2.
				if(blogInt == null || blogInt.isEmpty()){
					return;
				}
				int size = blogInt.size();
				for(int i=0;i<size;i++){
					blogInfo2.add(String.valueOf(blogInt.get(i)));
				}
				for(int i=0;i<blogInfo2.size();i++){
					if(blog.id.equals(blogInfo2.get(i))){
						collectState = 1;
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * After a successful collect change, the list is fetched again so that the cache and
	 * collectState follow the server.
	 */
	private void handleCollectList(String result){
		if(TextUtils.equals("200", CommonUtils.extractField(result, "code"))){
			try {
				requestCollectList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.layout_collect:
				toggleCollect();
				break;
			case R.id.layout_top:
				toggleTop();
				break;
			case R.id.layout_delete:
				// Operate type "1" deletes. The screen closes at once rather than waiting for the
				// reply.
				operateBlog("1", "1");//删除（主页删除）
				finish();
				break;
			case R.id.layout_report:
				reportDiscuss(blog.id);
				// The success toast is shown without waiting for the feedback request; with no
				// network nothing is sent and the network error is shown instead.
				if (CommonUtils.isNetworkAvailable(this)) {
					ToastUtil.showShort(WeiboListMoreFunctionActivity.this, getString(R.string.reply_success));
				} else {
					Toast.makeText(WeiboListMoreFunctionActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			case R.id.layout_topictop:
				// Hands the pin candidates and the post id to WeiboTopicTopActivity with type "3";
				// the remove branch below uses type "2".
				startActivity(new Intent(this,WeiboTopicTopActivity.class).putExtra("type", "3").putExtra("topTopics", topTopics).putExtra("blogId",blog.id));
				finish();
				break;
			case R.id.layout_removetopic:
				startActivity(new Intent(this,WeiboTopicTopActivity.class).putExtra("type", "2").putExtra("removeTopics", removeTopics).putExtra("blogId",blog.id));
				finish();
				break;
			case R.id.empty_view:
				finish();
				break;
			case R.id.tv_cancel:
				finish();
				break;
		}
	}

	/**
	 * Only state 1 removes the post. States 0 (unknown) and 2 both add it.
	 */
	private void toggleCollect() {
		if (collectState == 1) {
			collectBlog("0");
			// The toast is shown before any server reply; offline, collectBlog only shows a
			// network error.
			if (CommonUtils.isNetworkAvailable(this)) {
				Toast.makeText(WeiboListMoreFunctionActivity.this, R.string.remove_blog_collect_success,Toast.LENGTH_SHORT).show();
				// The collect event with value "0" is posted only on removal, and only when
				// online.
				EventBus.getDefault().post(new BlogEvent(blog.id, 9,"0"));
			}
		} else {
			collectBlog("1");
			if (CommonUtils.isNetworkAvailable(this))
				Toast.makeText(WeiboListMoreFunctionActivity.this, R.string.add_blog_collect_success,Toast.LENGTH_SHORT).show();
		}
		finish();
	}

    private void toggleTop() {
		// The quota is checked only when pinning. For example, topCount 0 on an unpinned post
		// shows stick_max_tips and keeps the screen open, while on a pinned post the unpin still
		// goes through.
		if (!CommonUtils.isNetworkAvailable(this)) {
			Toast.makeText(WeiboListMoreFunctionActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		} else {
			if (topCount < 1 && !isTop) {
				Toast.makeText(WeiboListMoreFunctionActivity.this, getResources().getString(R.string.stick_max_tips), Toast.LENGTH_SHORT).show();
			} else {
				if (!isTop) {
					operateBlog("2", "1");//主页置顶
				} else {
					operateBlog("2", "0");
				}
				// The label and icon follow the state from before the request, and the screen
				// finishes right after.
				if (isTop) {
					topImage.setBackgroundResource(R.drawable.function_no_top);
                    topText.setText("Cancel置顶");
				} else {
					topImage.setBackgroundResource(R.drawable.function_top);
                    topText.setText("主页置顶");
				}
				// The event carries "1" when pinning and "0" when unpinning.
				EventBus.getDefault().post(new BlogEvent(blog.id, 10, isTop ? "0" : "1"));
				finish();
			}
		}
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // For type "3" the picture comes from forwardinfo, otherwise from the post's own
            // pictures. The catch covers a null forwardinfo. The first small picture wins, and
            // each focus change repeats the lookup.
            if("3".equals(blog.type)){
                if(blog.forwardinfo.picurls != null && blog.forwardinfo.picurls.size() > 0){
                    imageUrl = blog.forwardinfo.picurls.get(0).smallpictureurl;
                }
            }else{
                if(blog.picurls != null && blog.picurls.size() > 0){
                    imageUrl = blog.picurls.get(0).smallpictureurl;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
	
	/**
	 * Fills shareTitle, shareUrl and shareContent for a share. The URL is built from the post id
	 * alone.
	 */
	private void prepareShare(String platformIdent) {
        // The share title is built from the shareweibo_title format string with the author's
        // screen name. It overwrites the title read in readShareSettings, as the URL below overwrites
        // shareUrl.
        String title = String.format(getResources().getString(R.string.shareweibo_title), blog.screenname);
        String shareUrl = "http://www.comics.example/Share/Comic/ComicBlog?blogid="+blog.id;
        shareTitle = title;
        String shareImg = null;
        this.shareUrl = shareUrl;
        shareContent = blog.content;
        // Only a non-empty imageUrl becomes the share image; otherwise it stays null.
        if (!TextUtils.isEmpty(imageUrl)) {
            shareImg = imageUrl;
        }
    }

	public void onShareResult(String result){

	}
	
	/**
	 * Posting to the UI thread lets this be called from any thread. The toast is shown and then
	 * the screen closes.
	 */
	public void showErrorAndFinish(int errorResId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WeiboListMoreFunctionActivity.this, getString(errorResId), Toast.LENGTH_SHORT).show();
                WeiboListMoreFunctionActivity.this.finish();
            }
        });
    }

    /**
     * 微博分享
     */
    class ShareAdapter extends RecyclerView.Adapter {
        private List<WeiboShareBean> shareItems;
        
        private ShareAdapter(List<WeiboShareBean> shareItems){
            this.shareItems = shareItems;
        }

        /**
         * The holder's views are filled in onCreateViewHolder, not in this constructor.
         */
        public class ShareViewHolder extends RecyclerView.ViewHolder{
            ImageView icon;
            TextView label;
            RelativeLayout container;
            public ShareViewHolder(View view){
                super(view);
            }
        }
        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup viewGroup,int position){
            View view = LayoutInflater.from(WeiboListMoreFunctionActivity.this).inflate(R.layout.item_weibo_share,viewGroup,false);
            ShareViewHolder holder = new ShareViewHolder(view);
            holder.icon = (ImageView) view.findViewById(R.id.image);
            holder.label = (TextView) view.findViewById(R.id.text);
            holder.container = (RelativeLayout) view.findViewById(R.id.layout);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position){
            ShareViewHolder viewHolder = (ShareViewHolder) holder;
            // Captured as final so the click listener below can use the item and position from
            // bind time.
            final WeiboShareBean item = shareItems.get(position);
            viewHolder.icon.setBackgroundResource(item.icon);
            viewHolder.label.setText(item.shareName);
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {
                        // Repost is refused for the id "-1" and for a type "3" post without
                        // forwardinfo.
                        if(blog.id.equals("-1") || (blog.type.equals("3") && blog.forwardinfo == null)){
                            return;
                        }
                        Intent intent = new Intent(WeiboListMoreFunctionActivity.this, RePostDiscussActivity.class);
                        try {
                            // For type "3" the forwarded post's author, content and cover are
                            // shown. The cover falls back to its profile image. The outer post's
                            // content and author travel as repostContent, atid and atscreenname.
                            if(blog.type.equals("3")){
                                intent.putExtra("author", blog.forwardinfo.screenname);
                                intent.putExtra("repost_content", CommonUtils.isBlank(blog.forwardinfo.content) ? "" : blog.forwardinfo.content);
                                intent.putExtra("coverurl", blog.forwardinfo.picurls != null && blog.forwardinfo.picurls.size() > 0 ? blog.forwardinfo.picurls.get(0).smallpictureurl : blog.forwardinfo.profileimageurl);

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("ats", blog.ats);
                                intent.putExtra("mBundle", bundle);
                                intent.putExtra("repostContent", blog.content);
                                intent.putExtra("atid", blog.userid);
                                intent.putExtra("atscreenname", blog.screenname);
                                intent.putExtra("repostBean", blog.forwardinfo);

                            }else {
                                intent.putExtra("author", blog.screenname);
                                intent.putExtra("repost_content", CommonUtils.isBlank(blog.content) ? "" : blog.content);
                                intent.putExtra("coverurl", blog.picurls != null && blog.picurls.size() > 0 ? blog.picurls.get(0).smallpictureurl : blog.profileimageurl);

                                // Copies the post's fields into a BlogItemBean. Null pictures,
                                // book info, ats and topics leave the item's own defaults in
                                // place.
                                BlogItemBean item = new BlogItemBean();
                                item.typetagid = blog.typetagid;
                                item.id = blog.id;
                                item.userlevel = blog.userlevel;
                                item.forwardsourceid = blog.forwardsourceid;
                                if (blog.picurls != null) {
                                    item.picurls = blog.picurls;
                                }
                                item.forwardcount = blog.forwardcount;
                                item.score = blog.score;
                                if (blog.bookinfo != null) {
                                    item.bookinfo = blog.bookinfo;
                                }
                                if (blog.ats != null) {
                                    item.ats = blog.ats;
                                }
                                item.goodtype = blog.goodtype;
                                item.createtime = blog.createtime;
                                item.replycount = blog.replycount;
                                item.praisecount = blog.praisecount;
                                item.userid = blog.userid;
                                item.type = blog.type;
                                item.content = blog.content;
                                if(blog.topics != null){
                                    item.topics = blog.topics;
                                }
                                intent.putExtra("repostBean", item);
                            }
                        } catch (Exception e) {
                        }
                        // The intent starts even if building the extras threw, carrying only those
                        // set before the failure.
                        startActivity(intent);
                        finish();
                    } else {
                        prepareShare(item.platformIdent);
                    }
                }
            });
        }

        @Override
        public int getItemCount(){
            // A null list counts as zero items.
            return shareItems == null ? 0 : shareItems.size();
        }
    }
}
