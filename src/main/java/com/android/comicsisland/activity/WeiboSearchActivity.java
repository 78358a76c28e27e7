/*
 * Runs the feed search screen. On start it requests hot topics (code 104) and recommended users
 * (code 34) and opens the keyboard after a short delay. Each text change stores the input in the
 * public field keyword and switches the right-hand button between cancel and search. The arrow
 * opens a popup that picks a SearchType; a search then puts the fragment for that type into
 * fl_result. Replies to any other request code, including the praise request, are ignored here.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.HlUserAdapter;
import com.android.comicsisland.adapter.HotTopicAdapter;
import com.android.comicsisland.bean.SearchTopicBean;
import com.android.comicsisland.bean.SearchUserBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.fragment.BaseFragment;
import com.android.comicsisland.fragment.SearchTabsFragment;
import com.android.comicsisland.fragment.SearchUserFragment;
import com.android.comicsisland.fragment.SearchWeiboFragment;
import com.android.comicsisland.fragment.TopicFragment;
import com.android.comicsisland.listener.SimpleTextWatcher;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.HorizontalListView;
import com.android.comicsisland.widget.MyListView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboSearchActivity extends BaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, TextView.OnEditorActionListener {

    private RelativeLayout rootView;
    /**
     * Looks up the same fl_result view as resultLayout.
     */
    private FrameLayout resultContainer;
    private RelativeLayout followLayout;
    private EditText searchInput;
    private ImageView arrowView;
    private TextView searchButton;
    private ImageButton deleteButton;
    private HorizontalListView userList;
    private MyListView topicList;
    private FrameLayout resultLayout;
    private TextView moreTopicView;

    /**
     * Opened in onCreate before any view or request code runs.
     */
    private DatabaseOperator cacheManager;
    private DisplayImageOptions imageOptions;
    private PopupWindow conditionPopup;

    /**
     * Starts as All and changes only through the condition popup.
     */
    private SearchType searchType;
    public String keyword;

    /**
     * Each value maps to one result fragment in showSearchResult.
     */
    private enum SearchType {
        All,
        User,
        Topic,
        Weibo
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, since Android rejects it once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_weibo_search);
        searchType = SearchType.All;
        cacheManager = DatabaseOperator.getInstance(this);
        cacheManager.open();
        // Shows the app icon while loading and on failure, and caches images on disk. RGB_565 uses
        // 2 bytes per pixel instead of 4.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initViews();
        setListeners();
        // Runs after views and listeners exist, because the replies and the delayed keyboard call
        // use them.
        initData();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the keyboard whenever the screen goes to the background.
        hideKeyboard();
    }

    private void initViews() {
        rootView = (RelativeLayout) findViewById(R.id.rootview);
        resultContainer = (FrameLayout) findViewById(R.id.fl_result);
        followLayout = (RelativeLayout) findViewById(R.id.rl_follow);
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchInput = (EditText) findViewById(R.id.etSearch);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);
        deleteButton = (ImageButton) findViewById(R.id.ib_delete);
        userList = (HorizontalListView) findViewById(R.id.hl_user);
        topicList = (MyListView) findViewById(R.id.lv_topics);
        resultLayout = (FrameLayout) findViewById(R.id.fl_result);
        moreTopicView = (TextView) findViewById(R.id.tv_more_topic);
    }

    private void setListeners() {
        arrowView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(this);
        moreTopicView.setOnClickListener(this);
        searchInput.addTextChangedListener(new SearchTextWatcher());
    }

    class SearchTextWatcher extends SimpleTextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An empty input hides the delete button and makes the button read cancel; onClick
            // compares this label to choose between searching and closing the screen.
            keyword = searchInput.getText().toString();
            deleteButton.setVisibility(TextUtils.isEmpty(searchInput.getText().toString()) ? View.INVISIBLE
                    : View.VISIBLE);
            searchButton.setText(TextUtils.isEmpty(searchInput.getText().toString()) ? getString(R.string.cancel_search)
                    : getString(R.string.search));
        }
    }

    private void initData() {
        loadHotTopics();
        loadRecommendUsers();
        // Opens the soft keyboard on the search box 500 ms after start.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                com.android.comicsisland.utils.KeyboardUtils.showSoftInput(searchInput, WeiboSearchActivity.this);
            }
        }, 500);
    }


    private void loadRecommendUsers() {
        if (com.android.comicsisland.utils.CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject params = new JSONObject();
            try {
                // First page of recommended users; the reply arrives as code 34.
                params.put("type", "1");
                params.put("pageindex", "1");
                params.put("positiontype", "1");
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadRequest(ApiConstants.API_BASE_URL + ApiConstants.BLOG_RECOMMEND_LIST_PATH, params.toString(),
                    true, 34);
        }
    }

    private void loadHotTopics() {
        if (com.android.comicsisland.utils.CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject params = new JSONObject();
            try {
                // First page of 20 topics; the reply arrives as code 104.
                params.put("type", "2");
                params.put("pageno", "1");
                params.put("psize", "20");
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadRequest(ApiConstants.API_BASE_URL + ApiConstants.TOPIC_LIST_PATH, params.toString(), true, 104);
        }
    }

    @Override
    protected void onRequestSuccess(String value, int requestNa) {
       super.onRequestSuccess(value,requestNa);
        switch (requestNa) {
            case 34:
                handleRecommendUsers(value);
                break;
            case 104:
                handleTopics(value);
                break;
        }
    }

    /**
     * Expects {code, info: {recommenduserlist: [...]}}. An empty or unparseable list hides the
     * follow section; a non-"200" code leaves the screen unchanged.
     */
    private void handleRecommendUsers(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                String code = JsonUtils2.getString(value, "code");
                if ("200".equals(code)) {
                    List<SearchUserBean> users = null;
                    String info = CommonUtils.getJsonValue(value, "info");
                    String recommenduserlist = CommonUtils.getJsonValue(info, "recommenduserlist");
                    users = JsonUtils2.fromJson(recommenduserlist, new TypeToken<ArrayList<SearchUserBean>>() {
                    }.getType());
                    if (users == null || users.isEmpty()) {
                        followLayout.setVisibility(View.GONE);
                        return;
                    }
                    // A new adapter is attached on each reply, so repeated replies replace the
                    // list rather than add to it.
                    HlUserAdapter hlUserAdapter = new HlUserAdapter(this, imageLoader, imageOptions);
                    userList.setAdapter(hlUserAdapter);
                    hlUserAdapter.addList(users);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Here info is the topic array itself; an empty result leaves the list as it was.
     */
    private void handleTopics(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                String code = JsonUtils2.getString(value, "code");
                if ("200".equals(code)) {
                    List<SearchTopicBean> topicBeans = null;
                    String info = CommonUtils.getJsonValue(value, "info");
                    topicBeans = JsonUtils2.fromJson(info, new TypeToken<ArrayList<SearchTopicBean>>() {
                    }.getType());
                    if (topicBeans == null || topicBeans.isEmpty()) return;
                    HotTopicAdapter topicAdapter = new HotTopicAdapter(this);
                    topicList.setAdapter(topicAdapter);
                    topicAdapter.addList(topicBeans);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_delete:
                searchInput.setText("");
                break;
            case R.id.iv_arrow:
                hideKeyboard();
                showConditionPopup();
                break;
            case R.id.tv_search:
                hideKeyboard();
                // The label set by SearchTextWatcher decides the action: search when text is
                // present, otherwise close the screen.
                if (searchButton.getText().equals(getString(R.string.search))) {
                    checkAndSearch(searchType);
                } else {
                    finish();
                }
                break;
            case R.id.tv_more_user:
                onMoreUserClick();
                break;
            case R.id.tv_more_topic:
                startActivity(new Intent(this, MoreTopicActivity.class));
                break;
        }
    }

    private void showConditionPopup() {
        View view = View.inflate(this, R.layout.popup_search_condition, null);
        // The PopupWindow is created once and reused; the view inflated on later calls is used
        // only for the lookup below.
        if (conditionPopup == null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // 用我们自己做的布局创建一个PopupWindow实例
            conditionPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fixPopupWindowScroll(conditionPopup);
        }

        RadioGroup rgCondition = (RadioGroup) view.findViewById(R.id.rg_search_condition);
        rgCondition.setOnCheckedChangeListener(this);

        conditionPopup.setFocusable(true); // 是否获取焦点

        // menu以外可以点击
        conditionPopup.setOutsideTouchable(true);
        conditionPopup.update();
        // A transparent background drawable lets touches outside the popup dismiss it.
        conditionPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // 显示菜单
        conditionPopup.showAtLocation(rootView, Gravity.LEFT | Gravity.TOP,
                DensityUtils.dip2px(this, 10), DensityUtils.dip2px(this, 70));
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Picking a condition closes the popup first.
        if (conditionPopup != null && conditionPopup.isShowing()) conditionPopup.dismiss();
        switch (checkedId) {
            case R.id.rb_search_all:
                changeSearchType(SearchType.All);
                break;
            case R.id.rb_search_user:
                changeSearchType(SearchType.User);
                break;
            case R.id.rb_search_topic:
                changeSearchType(SearchType.Topic);
                break;
            case R.id.rb_search_weibo:
                changeSearchType(SearchType.Weibo);
                break;
        }
    }

    /**
     * The new type is passed straight to checkAndSearch, so a search starts at once when there is
     * text. The stored type is then used by later searches from the button or the keyboard.
     */
    private void changeSearchType(SearchType searchType) {
        if (!TextUtils.isEmpty(searchInput.getText().toString())) {
            checkAndSearch(searchType);
        }
        this.searchType = searchType;
    }

    /**
     * An empty box shows a toast and starts no search.
     */
    private void checkAndSearch(SearchType searchType) {
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            com.android.comicsisland.utils.ToastUtil.showShort(this, getString(R.string.tip_no_content));
            return;
        }
        showSearchResult(searchType);
    }

    private void showSearchResult(SearchType searchType) {
        resultLayout.setVisibility(View.VISIBLE);
        // Clears the container before the fragment transaction, which then replaces whatever
        // fragment was there with a new instance for this type.
        resultContainer.removeAllViews();
        BaseFragment fragment = null;
        switch (searchType) {
            case All:
                fragment = new SearchTabsFragment();
                break;
            case User:
                fragment = new SearchUserFragment();
                break;
            case Topic:
                fragment = new TopicFragment();
                break;
            case Weibo:
                fragment = new SearchWeiboFragment();
                break;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_result, fragment).commit();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is consumed; returning false lets other editor actions
        // keep their default behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            checkAndSearch(searchType);
            return true;
        }
        return false;
    }

    private void onMoreUserClick() {
    }


    /**
     * 帖子点赞
     *
     * @param state 是否取消点赞
     * @param weiboId 微博id
     * @param bloguserid 发帖用户id
     */
    public void praiseWeibo(String state, String weiboId, String bloguserid) {
        // isdelete carries the given state and praisetype "0" is used for posts; a null uid is
        // sent as "". The reply code 12 has no case in onRequestSuccess.
        if (com.android.comicsisland.utils.CommonUtils.isNetworkAvailable(this)) {
            extraParams.clear();
            JSONObject params = new JSONObject();
            try {
                params.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                params.put("praisetype", "0");
                params.put("praisetagid", weiboId);
                params.put("isdelete", state);
                params.put("bloguserid",bloguserid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postRequest(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, params.toString(), false, 12);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void hideKeyboard() {
        // Skips the hide call when the soft keyboard is not active.
        if (com.android.comicsisland.utils.KeyboardUtils.isSoftInputActive(this)) {
            KeyboardUtils.hideSoftInput(searchInput, this);
        }
    }

}
