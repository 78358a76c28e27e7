/*
 * Shows a popup menu for one feed post, passed in through the intent, with rows for sharing,
 * collecting, sticking to the top, reporting and deleting. onCreate reads the post, works out
 * whether the current user has collected it, builds the share title and URL from a downloaded
 * config file, then binds the views and listeners. The collected state comes from a cached list on
 * external storage when one exists, or else from a server request. Server replies come back
 * through onRequestSuccess keyed by request code: 111 for the collect list, 112 for a collect
 * toggle and 100 for stick or delete. Stick and delete results are broadcast as the EventBus
 * strings "top" and "delete_weibo". initData must run before initShareInfo, because the share URL
 * can use weibo.id.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.SharePlatformAdapter;
import com.android.comicsisland.bean.SharePlatform;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.loginandshare.ShareHelper;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.widget.HorizontalListView;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboMoreFunctionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private static final int MAX_CONTENT_LENGTH = 140;

    private View emptyView;
    private LinearLayout popupLayout;
    private HorizontalListView shareList;
    private TextView collectView, topView, reportView, deleteView, cancelView;

    private WeiboDetailBean weibo;
    private boolean canDeleteWeibo;
    /**
     * 0 means no collect list has been parsed yet, so the collect row keeps its layout visibility;
     * 2 means a list was parsed without this post; 1 means the post's id was found in it.
     */
    private int collectState;
    /**
     * Number of sticks still allowed for the current user, read from preferences with a default of
     * 5; below 1, the top row refuses to stick a post but still lets the user unstick one.
     */
    private int stickCount;
    private boolean isTop = false;//判断当前动态是否置顶
    private boolean isTopOperation = false;//是否是置顶操作

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_more_function);
        // A touch outside the popup window ends the activity, which is how the menu is dismissed.
        setFinishOnTouchOutside(true);
        initData();
        initShareInfo();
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

    private void initData () {
        Intent mIntent = getIntent();
        Bundle mBundle = mIntent.getBundleExtra("bundle");
        // The caller must put a Bundle under "bundle" holding the post under "bean"; without it
        // mBundle is null and this line throws.
        weibo = (WeiboDetailBean) mBundle.getSerializable("bean");
        canDeleteWeibo = mIntent.getBooleanExtra("canDeleteWeibo", false);
        // If the cache file is present, collectState is set here, before initViews calls
        // updateViews. Otherwise the state arrives later with reply 111, which calls updateViews
        // again.
        loadCollectState();
    }

    public void initShareInfo () {
        // The config file lives under the prefs download path; the "blogshare" object in it
        // supplies sharetitle, shareurl and parameters, which is a JSON array of names.
        String exposureStr = CommonUtils.readFile(PrefsUtils.getString(this, "DownloadPath", "path", "")+"/change/comicShareCP.txt");
        String exposureJson = CommonUtils.getJsonValue(exposureStr, "blogshare");
        shareTitle = CommonUtils.getJsonValue(exposureJson, "sharetitle");
        shareUrl = CommonUtils.getJsonValue(exposureJson, "shareurl");

        String parameters = CommonUtils.getJsonValue(exposureJson, "parameters");
        if (!TextUtils.isEmpty(parameters)) {
            List<String> params = JsonUtils2.fromJson(parameters, new TypeToken<List<String>>() {}.getType());
            // Only the name "blogid" adds a value. For example, parameters ["blogid"], shareurl
            // "u" and weibo.id "42" give "u?blogid=42".
            if(params != null && params.size() > 0) {
                StringBuffer tempURL = new StringBuffer();
                if (params.contains("blogid")) tempURL.append("blogid=" + weibo.id);
                shareUrl += "?"+tempURL.toString();
            }
        }
    }

    private void initViews () {
        popupLayout = (LinearLayout) findViewById(R.id.popup_report_share);
        shareList = (HorizontalListView) findViewById(R.id.hl_share);
        collectView = (TextView) findViewById(R.id.tv_collect);
        topView = (TextView) findViewById(R.id.tv_top);
        reportView = (TextView) findViewById(R.id.tv_report);
        deleteView = (TextView) findViewById(R.id.tv_delete);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        emptyView = findViewById(R.id.empty_view);
        updateViews();
    }

    /**
     * Report and delete are both shown when the caller allowed deletion. Otherwise the owner sees
     * delete only and anyone else sees report only. A null current uid never equals a non-empty
     * userid, so a user who is not logged in falls into the report-only case.
     */
    private void updateViews () {
        if (canDeleteWeibo) {
            reportView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(weibo.userid) && weibo.userid.equals(ApiConstants.CURRENT_USER.uid)) {
                reportView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
            } else {
                reportView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
            }
        }

               if(!TextUtils.isEmpty(weibo.userid) && weibo.userid.equals(ApiConstants.CURRENT_USER.uid)){
                            //如果自己发的动态就显示置顶功能
                            topView.setVisibility(View.VISIBLE);
                        }else{
                            topView.setVisibility(View.GONE);
                        }

        /*判断当前状态是否置顶*/
        if(!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && !TextUtils.isEmpty(weibo.userid) && (ApiConstants.CURRENT_USER.uid.equals(weibo.userid))){
            if (!CommonUtils.isNullOrEmpty(weibo.toptype) && weibo.toptype.equals("4")) {
                isTop = true;
            } else {
                isTop = false;
            }
        }

        if (collectState != 0) {
            collectView.setVisibility(View.VISIBLE);
            // Collected posts use the storeup icon; state 2 uses unstoreup.
            com.android.comicsisland.utils.CommonUtils.setDrawable(this, collectView, collectState == 1 ? R.drawable.storeup : R.drawable.unstoreup);
        }
        //判断是否可以置顶
        stickCount = (int) PrefsUtils.getLong(this, "stick_count", ApiConstants.CURRENT_USER.uid, 5L);
        CommonUtils.setDrawableAndText(this, topView, isTop ? R.drawable.cancle_stick : R.drawable.stick, isTop ? R.string.cancle_stick : R.string.stick);

    }

    private void setListeners () {
        shareList.setOnItemClickListener(this);
        collectView.setOnClickListener(this);
        topView.setOnClickListener(this);
        reportView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        emptyView.setOnClickListener(this);
    }

  /*判断当前动态是否收藏过*/
    private void loadCollectState() {
        // An empty or missing cache file sends a request for the list to the server instead.
        String sdCardPath = Environment.getExternalStorageDirectory() + "/VisitActivity/BlogCollectjson.txt";
        String cache = com.android.comicsisland.utils.CommonUtils.readFile(sdCardPath);
        if (com.android.comicsisland.utils.CommonUtils.isEmpty(cache)) {
            requestCollectList();
        } else {
            // Origin 1 marks data read from the cache, so parseCollectList does not write it back.
            parseCollectList(cache, 1);
        }
    }

    /**
     * Nothing happens when there is no network; the reply comes back as request code 111.
     */
    private void requestCollectList() {
        if (com.android.comicsisland.utils.CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject params = new JSONObject();
            try {
                params.put("userid", ApiConstants.CURRENT_USER.uid);
                loadRequest(ApiConstants.API_BASE_URL + ApiConstants.COLLECT_LIST_PATH, params.toString(), false, 111);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestSuccess(String value, int requestNa){
       super.onRequestSuccess(value,requestNa);
        switch (requestNa) {
            case 111:
                parseCollectList(value, 2);
                // Redraws the collect icon now that collectState is known from the server.
                updateViews();
                break;
            case 112:
                handleCollectResult(value);
                break;
            case 100:  //置顶或删除
                handleTopResult(value);
                break;
        }
    }

  /*置顶和删除参数回调*/
    private void handleTopResult(String value) {
        if (value != null) {
            String code = JsonUtils2.getString(value, "code");
            if (code.equals("200")) {
                if (isTopOperation) {//如果是置顶操作
                    com.android.comicsisland.utils.ToastUtil.showShortRes(this, isTop ? R.string.cancel_top_success : R.string.top_success);
                    EventBus.getDefault().post("top");
                } else {//删除操作
                    com.android.comicsisland.utils.ToastUtil.showLong(this, getString(R.string.delete_discuss_success));
                    EventBus.getDefault().post("delete_weibo");
                }
            }
        }
    }

  //解析收藏列表
    private void parseCollectList(String value, int origin) {
        String code = CommonUtils.getJsonValue(value, "code");
        if (TextUtils.equals("200", code)) {
            try {
                collectState = 2;
                String info = CommonUtils.getJsonValue(value, "info");
                String blogs = CommonUtils.getJsonValue(info, "blogs");
                /*如果是网络解析，则进行缓存  */
                if (origin == 2) {
                    String sdCardPath = Environment.getExternalStorageDirectory() + "/VisitActivity/";
                    String fileName = "BlogCollectjson";
                    CommonUtils.saveToFile(sdCardPath, fileName, value);
                }

                List<Integer> collectBlogs = new ArrayList<Integer>();
                collectBlogs = JsonUtils2.fromJson(blogs, new TypeToken<ArrayList<Integer>>() {
                }.getType());
                if (collectBlogs == null || collectBlogs.isEmpty()) return;
                int collectCount = collectBlogs.size();
                for (int i = 0; i < collectCount; i++) {
                    // Ids are compared as strings; for example, the integer 42 in the list matches
                    // weibo.id "42".
                    if (weibo.id.equals(String.valueOf(collectBlogs.get(i)))) {
                        collectState = 1;
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //收藏添加参数回调
    private void handleCollectResult(String value) {
        String code = CommonUtils.getJsonValue(value, "code");
        // Only a "200" reply leads to a fresh fetch of the collect list.
        if (TextUtils.equals("200", code)) {
            try {
                // After a toggle the list is fetched again with code 111, and written to the
                // cache.
                requestCollectList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

   //处理点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_collect:
                // Sends "0" to remove the post when it is collected, and "1" to add it otherwise.
                // The success toast depends only on the network check, not on the server reply.
                if (collectState == 1) {
                    collectBlog("0");
                    if (com.android.comicsisland.utils.CommonUtils.isNetworkAvailable(this))
                        Toast.makeText(this, R.string.remove_blog_collect_success, Toast.LENGTH_SHORT).show();
                } else {
                    collectBlog("1");
                    if (com.android.comicsisland.utils.CommonUtils.isNetworkAvailable(this))
                        Toast.makeText(this, R.string.add_blog_collect_success, Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            case R.id.tv_top:
                // finish only schedules the close, so the code below still runs and sends the
                // request.
                finish();
                if (com.android.comicsisland.utils.CommonUtils.isNetworkAvailable(this)) {
                    // A new stick needs stickCount of at least 1; unsticking (isTop true) is
                    // allowed at any count.
                    if(stickCount < 1 && !isTop){
                        Toast.makeText(this, getResources().getString(R.string.stick_max_tips), Toast.LENGTH_SHORT).show();
                    }else {
                        if (!isTop) {
                            // Operate type "2" is stick, with value "1" to stick and "0" to
                            // unstick.
                            operateWeibo("2", "1");
                        } else {
                            operateWeibo("2", "0");
                        }
                        CommonUtils.setDrawableAndText(this, topView, isTop ? R.drawable.cancle_stick : R.drawable.stick, isTop ? R.string.cancle_stick : R.string.stick);
                    }
                } else {
                    Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_delete:
                finish();
                // Operate type "1" with value "1" deletes the post; the reply is handled under
                // code 100 with isTopOperation left false.
                operateWeibo("1", "1");
                break;
            case R.id.tv_report:
                // The success toast follows only the network check, since reply 101 is not read.
                reportWeibo(weibo.id);
                if (com.android.comicsisland.utils.CommonUtils.isNetworkAvailable(this)) {
                    ToastUtil.showShort(this, getString(R.string.reply_success));
                } else {
                    Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
            case R.id.tv_cancel:
            case R.id.empty_view:
                finish();
                break;
        }
    }

  /*  收藏该微博*/
    private void collectBlog(String iscollected) {
        if (com.android.comicsisland.utils.CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject params = new JSONObject();
            try {
                params.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                params.put("collecttagid", weibo.id);
                params.put("collecttagtype", "1");
                params.put("iscollected", iscollected);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postRequest(ApiConstants.API_BASE_URL + ApiConstants.COLLECT_ADD_PATH, params.toString(), false, 112);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

  /*   微博置顶或者删除*/
    public void operateWeibo(String type, String value) {
        if ("2".equals(type)) {
            // Set before the network check, so handleTopResult can tell a stick reply from a
            // delete reply, both of which share code 100.
            isTopOperation = true;
        }
        if (com.android.comicsisland.utils.CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject params = new JSONObject();
            try {
                params.put("id", weibo.id);
                params.put("idtype", "1");
                params.put("operatetype", type);
                params.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                params.put("logintoken", getPreference("logintoken", ""));
                params.put("operatevalue", value);
                postRequest(ApiConstants.API_BASE_URL + ApiConstants.BLOG_MANAGE_PATH, params.toString(),
                        true, 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /* 举报该微博 */
    public void reportWeibo(String weiboId) {
        if (com.android.comicsisland.utils.CommonUtils.isNetworkAvailable(this)) {
            JSONObject params = new JSONObject();
            try {
                // Feed type "7" with the post id as feedbackdiscussid; sent as a JSON object with
                // request code 101.
                params.put("feedtype", "7");
                params.put("feedbackdiscussid", weiboId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.FEEDBACK_PATH, params, true, 101);
        }
    }

    /**
     * Small picture URL of the first image; it stays empty when the post has no pictures.
     */
    String imageUrl = "";

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // Type "3" posts take their image from the forwarded post. The try block keeps a
            // missing forwardinfo from breaking the adapter setup below.
            if ("3".equals(weibo.type)) {
                if (weibo.forwardinfo.picurls != null && weibo.forwardinfo.picurls.size() > 0) {
                    imageUrl = weibo.forwardinfo.picurls.get(0).smallpictureurl;
                }
            } else {
                if (weibo.picurls != null && weibo.picurls.size() > 0) {
                    imageUrl = weibo.picurls.get(0).smallpictureurl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built here rather than in onCreate because popupLayout only has a real width after
        // layout, and the adapter is given that width. This runs again on each focus change.
        SharePlatformAdapter shareAdapter = new SharePlatformAdapter(ShareHelper.getSharePlatforms(), popupLayout.getWidth());
        shareList.setAdapter(shareAdapter);
    }

  @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter's item at the tapped position supplies the platform ident passed to shareTo.
        SharePlatform item = (SharePlatform) adapterView.getAdapter().getItem(i);
        shareTo(item.getPlatformIdent());
    }

    public void onEmptyCallback(String callbackId) {
    }

    private String shareTitle;
    private String shareContent;
    private String shareUrl;

    /**
     * Replaces the title and URL built by initShareInfo with the formatted screen-name title and a
     * fixed URL carrying the post id, and takes the post text as the content.
     */
    private void shareTo(String ident) {
        String weiboContent = String.format(getResources().getString(R.string.shareweibo_title), weibo.screenname);
        String url = "http://share.example/Share/Comic/ComicBlog?blogid=" + weibo.id;
        shareTitle = weiboContent;
        shareUrl = url;
        shareContent = weibo.content;

        if (!TextUtils.isEmpty(imageUrl)) {
            String imagePath = imageUrl;
        }
    }


    public void showToastAndFinish(final int text){
        // Runs on the UI thread so it can be called from a background thread; shows the text, then
        // closes the menu.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WeiboMoreFunctionActivity.this, getString(text), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
