/*
 * Lets the user pick someone to mention and returns that user's id and screen name to the caller
 * through setResult. It first pages through the current user's follow list, and switches to a
 * username search once text is typed. Each request goes through requestWithAuthCheck with a new
 * number kept in lastRequest, and replies with any other number are ignored. The text watcher, the
 * scroll listener and the result handler share the paging state in pageNo, reachedEnd, loadingPage
 * and isRefreshing: typing resets it, scrolling to the last row moves to the next page, and a
 * reply either replaces the rows or adds to them.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.SearchAtBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发布评论时的@列表页面
 */
public class BlogAtListActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{
    private UserListAdapter adapter;   //用户列表适配器

    private ListView listView;         //列表对象
    private ImageView backButton;      //返回按钮
    private EditText searchInput;      //输入框

    /**
     * downY and moveY are used only in dispatchTouchEvent, where a vertical drag of more than 20
     * px hides the soft keyboard.
     */
    private int downY;                 //按下时的y坐标
    private int moveY;                 //移动时的y坐标
    private String searchText;         //搜索文本
    /**
     * When true, the next successful reply replaces the list and scrolls to the top instead of
     * appending to it. The text watcher sets it and the result handler clears it.
     */
    private boolean isRefreshing = false; //刷新列表
    /**
     * Only the text watcher changes this, and only to false. After the first keystroke, paging
     * always calls searchUsers, even if the input is cleared again.
     */
    private boolean isDefaultList = true; //是否为默认列表

    /**
     * Raised before each next-page request and lowered again by onRequestFailed, so a failed page
     * is asked for again on the next scroll.
     */
    private int pageNo = 1;            //当前请求页数
    private int lastVisibleItem = 0;   //listview最后可见项
    /**
     * Set when a page comes back with fewer than 20 rows. It stops further paging until the text
     * watcher resets it.
     */
    private boolean reachedEnd = false;//到达最后的标识
    /**
     * True from sending a request until the reply or failure for the latest request number. While
     * true, the scroll listener does not send a second page request.
     */
    private boolean loadingPage = false;
    private int lastRequest = 0;       //最近一次请求的编号，作为请求码传回
    /**
     * Inflated once and reused. It is added as a non-selectable header in the follow list and
     * removed once search results are shown.
     */
    private View footerView;           //列表footer
    private String keyword="";         //关键字

    private DisplayImageOptions imageOptions;     //图像配置
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blog_at_list);
        //图像加载配置
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Views and the adapter are set up before the first request, so the reply handler finds
        // them in place.
        initViews();
        getFollowList();
    }

    //初始化控件
    private void initViews(){
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.input);

        footerView = View.inflate(this, R.layout.blog_at_list_footer, null);

        listView = (ListView)findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setOnScrollListener(this);

        //用户列表点击事件监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchAtBean bean;
                //如果有头部view
                if(listView.getHeaderViewsCount()>0){
                    bean = adapter.getItem(position-1);
                }else{
                    bean = adapter.getItem(position);
                }
                Intent intent = new Intent();
                intent.putExtra("id",bean.id);
                intent.putExtra("screenname",bean.screenname);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

        //适配器
        adapter = new UserListAdapter();
        listView.setAdapter(adapter);
        //edit文本监听器
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change, including deleting back to empty, resets paging to page 1 and
                // marks the next reply as a full refresh. Only non-empty text sends a search;
                // empty text leaves the old rows on screen.
                if(s!=null){
                    isRefreshing = true;
                    isDefaultList = false;
                    reachedEnd = false;
                    pageNo = 1;
                    if(!CommonUtils.isEmpty(s.toString())){
                        searchText = s.toString();
                        searchUsers(searchText);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press closes the page; repeated events go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //获取列表数据
    public void getFollowList() {
        // With no network or no logged-in uid, nothing is sent and loadingPage is left as it was.
        if (CommonUtils.isNetworkAvailable(this)) {
            if (!CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                extraParams.clear();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userid", ApiConstants.CURRENT_USER.uid);
                    jsonObject.put("pageno", pageNo + "");
                    jsonObject.put("psize", "20");
                    jsonObject.put("type","1");
                } catch (Exception e) {
                }
                loadingPage = true;
                // The pre-incremented number becomes both the request code and the new
                // lastRequest, so only this request's reply will be applied.
                requestWithAuthCheck(ApiConstants.API_BASE_URL+ApiConstants.USER_FOLLOW_LIST_PATH, jsonObject.toString(), true, ++lastRequest);
            }
        }
    }

    //获取搜索用户列表
    private void searchUsers(String keyWord){
        if (CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("username", keyWord);
                jsonObject.put("pageno", pageNo);
                jsonObject.put("pagesize", "20");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The last argument numbers the request; onRequestResult shows only the reply to the
            // latest one, so a reply to an earlier keyword is not mixed into the list.
            loadingPage = true;
            requestWithAuthCheck(ApiConstants.API_BASE_URL+ApiConstants.USER_LIST_PATH, jsonObject.toString(), true, ++lastRequest);
        }
    }

    @Override
    protected void onRequestResult(String result, int type) {
        super.onRequestResult(result, type);
        // Replies to older requests are dropped here, so loadingPage stays true until the newest
        // request comes back.
        if (type != lastRequest) {
            return;
        }
        loadingPage = false;
        if(result == null){
            showToast("Please try again later.",Toast.LENGTH_SHORT);
        }else{
            try{
                String code = CommonUtils.getJsonValue(result,"code");
                //请求成功
                if ("200".equals(code)) {
                    String info = CommonUtils.getJsonValue(result,"info");
                    // The rows are read from the "info" field of the reply and parsed into a list
                    // of SearchAtBean.
                    List<SearchAtBean> list = JsonUtils2.fromJson(info, new TypeToken<ArrayList<SearchAtBean>>(){}.getType());
                    if(adapter!=null){
                        // A refresh (new keyword or first load) replaces the rows. A follow-on
                        // page is appended below the existing rows.
                        if(isRefreshing){
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                            listView.setSelection(0);
                        }else{
                            adapter.addList(list);
                        }
                        isRefreshing = false;
                    }
                    //如果返回的用户数小于每页条目数
                    if(list==null||list.size()<20){
                        reachedEnd = true;
                    }
                    // The header is added only with the first page of the follow list, so later
                    // pages don't add it again. Showing search results removes it.
                    if(isDefaultList){
                        if(pageNo==1){
                            listView.addHeaderView(footerView, null, false);
                        }
                    }else{
                        listView.removeHeaderView(footerView);
                    }
                }  else {
                    showMessage(CommonUtils.getJsonValue(result, "code_msg"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        if (requestCode != lastRequest) {
            return;
        }
        loadingPage = false;
        // For example, if the page-3 request fails, pageNo drops back to 2, and the next scroll to
        // the bottom asks for page 3 again.
        pageNo--;
    }

    @Override
    public void onClick(View p1) {
        switch (p1.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // dispatchTouchEvent sees every touch before the list does. A finger moving more than 20
        // px from where it went down hides the keyboard while the list still scrolls.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveY = (int) ev.getY();
                if (Math.abs(moveY-downY)>20) {
                    KeyboardUtils.hideSoftInput(searchInput,this);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    //适配器
    class UserListAdapter extends BaseListAdapter<SearchAtBean> {
        @Override
        public int getContentView() {
            return R.layout.blog_at_list_item;
        }

        /**
         * Each row shows the user's screen name and avatar. Any exception while binding a row is
         * swallowed, so that row stays as inflated.
         */
        @Override
        public void initView(View view, int i, ViewGroup viewGroup) {
            try {
                TextView name = (TextView) getView(view,R.id.name);
                ImageView headImage = (ImageView) getView(view,R.id.icon);
                SearchAtBean bean = getItem(i);
                //设置名称和头像
                name.setText(bean.screenname);
                imageLoader.displayImage(bean.profileimageurl, headImage, imageOptions, null);
            }catch (Exception e){
            }
        }
    }

    //滚动状态变化
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // The adapter count does not include the header row.
            int itemsLastIndex = adapter.getCount();//获得数据条数
            // Loads the next page only when the list has settled with the last row visible, the
            // end has not been reached, no request is pending and the network is up. The request
            // goes to the follow list or to the search, depending on which list is shown.
            if (lastVisibleItem == itemsLastIndex && !reachedEnd && !loadingPage && CommonUtils.isNetworkAvailable(this)){//如果最后一个可视项索引等于ListView的适配器中的数据条数
                pageNo++;
                if(isDefaultList){
                    getFollowList();
                }else{
                    searchUsers(searchText);
                }
            }
        }
    }

    //滚动中
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With a header and 20 users, the list has 21 rows. Seeing the last row gives first +
        // visible = 21, and subtracting 1 gives 20, which equals adapter.getCount(). Without a
        // header, 20 rows give 20 directly. Either way, the value equals the count exactly when
        // the bottom row is on screen.
        if(isDefaultList){   //默认列表有头部view
            lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        }else{
            lastVisibleItem = firstVisibleItem + visibleItemCount;
        }
    }
}
