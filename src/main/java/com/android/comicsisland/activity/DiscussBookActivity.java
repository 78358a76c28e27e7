/*
 * Shows a paged list of book discussions and lets the user narrow it by subject, sort order and
 * time. onCreate builds the views, copies the saved filter choices from preferences into
 * filterParams, and asks for page one. loadDiscussions turns pageNo, pageSize and filterParams
 * into a JSON body posted with request id -1, and onRequestResult either replaces the list
 * (refreshFlag 1) or appends to it. Scrolling onto the footer while loadedAll and loadingPage are
 * false advances pageNo and loads again, and a failed list request steps pageNo back. Picking or
 * clearing a filter updates filterParams and preferences, resets paging and reloads, while
 * discussList and DiscussAdapter's own list are changed in parallel so a row position means the
 * same bean in both.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.SubjectBean;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讨论区
 */
public class DiscussBookActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener{
    /** 主题集合 */
    private ArrayList<SubjectBean> subjectList = new ArrayList<SubjectBean>();
    /** 排序集合 */
    private ArrayList<SubjectBean> sortList = new ArrayList<SubjectBean>();
    /** 时间集合 */
    private ArrayList<SubjectBean> timeList = new ArrayList<SubjectBean>();
    /** item的点击位置 */
    private int selectedPosition = -1;
    /** 是否需要刷新标识，0：上拉刷新、1：切换筛选刷新  */
    private int refreshFlag = 0;
    /** 筛选发参数 */
    private Map<String, String> filterParams = new HashMap<String, String>();
    private PopupWindow filterPopup;
    private RadioGroup filterGroup;
    private RadioButton subjectRadio, sortRadio,timeRadio;
    /**筛选适配器*/
    private FilterAdapter filterAdapter;
    /**顶部条*/
    private RelativeLayout filterTagContainer,subjectTagLayout,sortTagLayout,timeTagLayout;
    /**
     * Show the names of the active subject, sort and time filters on the tags in the filter bar.
     */
    private TextView subjectTagText,sortTagText,timeTagText;
    private LinearLayout filterBar;
    private ImageView headerImageA,headerImageB;
    private ImageView emptyImage;
    /**筛选类型 SUBJECT-主题,SORT-排序，TIME-时间*/
    public enum FilterKind{SUBJECT,SORT,TIME}
    private Button backButton;
    private Button discussButton;//发表讨论

    private int unusedCounter = 0;
    /**
     * Set once a list response brings fewer than pageSize items or none, which stops
     * scroll-triggered loads until a filter change sets it back to false.
     */
    private boolean loadedAll=false;
    /**
     * True from the moment a list request is posted until its result or failure arrives with id
     * -1, so a second scroll stop can't send another request for the same page.
     */
    private boolean loadingPage=false;
    /**
     * Sent as pagesize and compared with the size of each response: a full page of 20 means more
     * may follow, fewer means the end was reached.
     */
    private final int pageSize=20;//每页数量
    private DiscussAdapter adapter;
    private ListView bookListView;
    private DisplayImageOptions options2;//封面的options
    private View footerView;
    private TextView footerText;
    private ProgressBar loadingProgress;//下拉加载更多
    private RelativeLayout rootLayout;
    private RelativeLayout visitTitleLayout;//首页顶部
    
    private ListView scrollListView;
    /**
     * Holds the same beans in the same order as the adapter; item clicks and the reply-count
     * update read it by list position.
     */
    private List<DiscussBookListBean> discussList = new ArrayList<DiscussBookListBean>();
    /**
     * Index of the last visible row, footer included, written by onScroll and compared with the
     * adapter count when scrolling stops.
     */
    private int lastVisibleIndex = 0;
    /**
     * One-based page to request next; set to 1 on a filter change, raised before a scroll load and
     * lowered again when that load fails.
     */
    private int pageNo = 1;//下拉加载更多，页数
    

    @Override
    public  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_book);
        // Covers show one placeholder while loading, for an empty URL and on failure; they are
        // cached on disc but not in memory, scaled exactly to the view and decoded as RGB_565,
        // which takes two bytes per pixel instead of four for ARGB_8888.
        options2=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bookrack)
                .showImageForEmptyUri(R.drawable.loading_bookrack)
                .showImageOnFail(R.drawable.loading_bookrack)
                .cacheOnDisc(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        initViews();

        // Filters are restored before the first request so that page one already uses the user's
        // last choices.
        restoreFilters();
        // The first request goes out with pageNo 1 and refreshFlag 0, so its items are appended to
        // the still empty list.
        loadDiscussions();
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
	 * 添加监听
	 */
	public void initViews() {
		visitTitleLayout = (RelativeLayout) findViewById(R.id.visittitle);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        // The footer is inflated without a parent; it holds the spinner and the status text that
        // onRequestResult switches between the loading and all-loaded strings.
        footerView = LayoutInflater.from(this).inflate(R.layout.sort_list_footer_view, null);
        footerText = (TextView) footerView.findViewById(R.id.tvMoreCategory);
        loadingProgress = (ProgressBar) footerView.findViewById(R.id.progBar);

        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        discussButton = (Button)findViewById(R.id.btn_discuss);
        discussButton.setOnClickListener(this);
        findViewById(R.id.btn_filtrate).setOnClickListener(this);

        bookListView = (ListView) findViewById(R.id.listview);
        bookListView.setDividerHeight(0);
        // Added as a non-selectable footer before setAdapter, so it sits at index
        // adapter.getCount() and does not fire item clicks; onScrollStateChanged relies on that
        // index.
        bookListView.addFooterView(footerView, null, false);
        adapter = new DiscussAdapter();
        bookListView.setAdapter(adapter);
        bookListView.setOnItemClickListener(new DiscussItemClickListener());
        bookListView.setOnScrollListener(this);
	}

    //-----------------------------------
    //   筛选数据
    //-----------------------------------

    /**
     * 请求加载列表数据
     */
    private void loadDiscussions(){
        // The body starts with a fixed communityid plus pageno and pagesize from the paging state,
        // then gets one field for each active filter.
        JSONObject params = new JSONObject();
        try {
            params.put("communityid", "2");
            params.put("pageno",pageNo);
            params.put("pagesize", pageSize);
            // Maps each filterParams key to its server field: subject becomes subjectid, sort
            // stays sort and time becomes timetype, while other keys are ignored. For example
            // {subject=7, time=2} adds subjectid 7 and timetype 2 to the body.
            Iterator it = filterParams.keySet().iterator();
            while (it.hasNext()){
                String kindStr = (String)it.next();
                String value = filterParams.get(kindStr);
                if(kindStr.equals("subject")){
                    params.put("subjectid",value);
                }else if(kindStr.equals("sort")){
                    params.put("sort",value);
                }else if(kindStr.equals("time")){
                    params.put("timetype",value);
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        if(params.length() > 0){
            try {
                // loadingPage is raised before posting and lowered for id -1 in onRequestResult or
                // onRequestFailed; the JSON text is URL-encoded as UTF-8 and sent as the raw body,
                // and the id -1 is how those callbacks tell a list request apart.
                loadingPage = true;
                postRawBody(ApiUrls.API_BASE_URL + ApiUrls.GET_COMMUNITY_LIST_PATH, URLEncoder.encode(params.toString(),"utf-8"), false, -1);
            }catch (UnsupportedEncodingException e){
                e.printStackTrace();
            }
        }else{
            loadingProgress.setVisibility(View.GONE);
            footerText.setText(getResources().getString(R.string.load_all));
        }
    }

    /**
     * 请求主题列表
     */
    public void requestSubjects(boolean showLoading) {
        // Subjects are only requested with a network; otherwise a toast is shown and subjectList
        // keeps whatever it held.
        if (CommonUtils.isNetworkAvailable(this)) {
            // The shared extraParams is cleared before the GET so it carries no values set for an
            // earlier request; the answer arrives in onRequestResult with id 2.
            extraParams.clear();
            sendGetRequest(ApiUrls.API_BASE_URL + ApiUrls.SORT_TYPE_LIST_PATH,showLoading, this, 2);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 网络请求结果回调
     */
    @Override
    protected void onRequestResult(String result, int id) {
        super.onRequestResult(result, id);
        // Lowered before any parsing, so a null or unparseable list response still lets the next
        // scroll stop start a load.
        if (id == -1) loadingPage = false;
        if (result == null){
            showToast("Please try again later.", Toast.LENGTH_SHORT);
        } else {
            try {
                String code = CommonUtils.getJsonString(result, "code");
                // Only a code of "200" is acted on; any other code leaves the lists untouched,
                // with only loadingPage changed above.
                if("200".equals(code)){
                    String info = null;
                    ArrayList list = null;
                    Type type = null;
                    Gson gson = null;
                    switch (id){
                        case 2:
                            info = CommonUtils.getJsonString(result, "info");
                            // An info of two characters or fewer, such as an empty object or
                            // array, counts as no subjects and returns with subjectList unchanged.
                            if (TextUtils.isEmpty(info) || info.length() <= 2) return;
                            String subjectListJson = CommonUtils.getJsonString(info, "subjectList");
                            type = new TypeToken<ArrayList<SubjectBean>>() {
                            }.getType();
                            gson = new Gson();
                            list = gson.fromJson(subjectListJson, type);
                            // A missing or empty subject list keeps the old one; the option view
                            // and tags are refreshed only when the filter adapter exists.
                            if (list != null && !list.isEmpty()) {
                                subjectList.clear();
                                subjectList.addAll(list);
                                if (filterAdapter != null) {
                                    updateFilterView();
                                    refreshFilterTags();
                                }
                            }

                            break;
                        case -1://获取列表数据
                            info = CommonUtils.getJsonString(result,"info");
                            // Empty or very short info is replaced by an empty array so that
                            // parsing yields an empty list and the no-items branch below runs.
                            if(TextUtils.isEmpty(info) || info.length() <=2) info = "[]";
                            type = new TypeToken<ArrayList<DiscussBookListBean>>(){}.getType();
                            gson = new Gson();
                            list = gson.fromJson(info, type);
                            if (list != null && !list.isEmpty()) {
                                // refreshFlag 1 means the request came from a filter change: both
                                // lists are replaced, the flag goes back to 0, and later pages
                                // then append.
                                if(refreshFlag == 1){
                                    discussList.clear();
                                    discussList.addAll(list);
                                    if(adapter != null){
                                        adapter.clearItems();
                                        adapter.addItems(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Jumps to row 0 so the new first page is seen from the top
                                    // rather than at the old scroll offset.
                                    bookListView.setSelection(0);
                                    bookListView.setSelected(true);
                                    refreshFlag = 0;
                                }else{
                                    discussList.addAll(list);
                                    if(adapter != null){
                                        adapter.addItems(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                                // A short page marks the end: with pageSize 20, a response of 13
                                // items sets loadedAll and shows the all-loaded text, while
                                // exactly 20 keeps the spinner shown for the next scroll.
                                if(list.size() < pageSize){
                                    loadedAll = true;
                                    loadingProgress.setVisibility(View.GONE); //没有数据的时候隐藏progressbar
                                    footerText.setText(getResources().getString(R.string.load_all));
                                }else{
                                    loadingProgress.setVisibility(View.VISIBLE);//显示progressbar
                                    footerText.setText(getResources().getString(R.string.loading));
                                }
                            }else{
                                // No items: a filter refresh empties both lists and resets the
                                // flag, and in either case the list is marked complete and the
                                // spinner hidden.
                                if(refreshFlag == 1){
                                    discussList.clear();
                                    if(adapter != null){
                                        adapter.clearItems();
                                        adapter.notifyDataSetChanged();
                                    }
                                    refreshFlag = 0;
                                }
                                loadedAll=true;
                                loadingProgress.setVisibility(View.GONE);
                                footerText.setText(getResources().getString(R.string.load_all));
                            }
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 还原筛选参数
     */
    private void restoreFilters(){
        // Each saved value under subject_book, sort_book and time_book is copied into filterParams
        // under subject, sort and time; a null preference leaves that filter unset.
        if(getStringPref("subject_book", null) != null){
            filterParams.put("subject",getStringPref("subject_book", null));
        }
        if(getStringPref("sort_book",null) != null ){
            filterParams.put("sort", getStringPref("sort_book",null));
        }
        if(getStringPref("time_book", null) != null ){
            filterParams.put("time",getStringPref("time_book", null));
        }
    }

    /**
     * 更新筛选条件过显示
     */
    private void updateFilterView(){
        // Shows the option list of the first kind that has a value in filterParams, checked in the
        // order subject, sort, time, and checks and colours its radio button; with none set, the
        // subject options are shown and the subject button is coloured but not checked.
        if(filterParams.get("subject") != null && !"".equals("subject")){
            filterAdapter.setFilterItems(subjectList,FilterKind.SUBJECT);
            subjectRadio.setChecked(true);
            subjectRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
        }else if(filterParams.get("sort") != null && !"".equals("sort")){
            filterAdapter.setFilterItems(sortList,FilterKind.SORT);
            sortRadio.setChecked(true);
            sortRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
        }else if(filterParams.get("time") != null && !"".equals("time")){
            filterAdapter.setFilterItems(timeList,FilterKind.TIME);
            timeRadio.setChecked(true);
            timeRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
        }else{
            filterAdapter.setFilterItems(subjectList,FilterKind.SUBJECT);
            subjectRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
        }
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * 根据筛选条件设置筛选条件过
     */
    private void refreshFilterTags(){
        // For each active filter, looks up the name for its stored id in the matching option list
        // and shows that tag with the name; an id with no match gives an empty name and leaves the
        // tag as it was.
        Iterator it = filterParams.keySet().iterator();
        while (it.hasNext()){
            String key = (String) it.next();
            String value = filterParams.get(key);
            String name = null;
            if(key == "subject" || key.equals("subject")){
                name = findSubjectName(subjectList,value);
                if(name != null && !"".equals(name)){
                    subjectTagLayout.setVisibility(View.VISIBLE);
                    subjectTagText.setText(name);
                }
            }else if(key == "sort" || key.equals("sort")){
                name = findSubjectName(sortList,value);
                if(name != null && !"".equals(name)){
                    sortTagLayout.setVisibility(View.VISIBLE);
                    sortTagText.setText(name);
                }
            }else if(key == "time" || key.equals("time")){
                name = findSubjectName(timeList,value);
                if(name != null && !"".equals(name)){
                    timeTagLayout.setVisibility(View.VISIBLE);
                    timeTagText.setText(name);
                }
            }
        }
    }

    /**
     * 列表中查询主题名称
     */
    private String findSubjectName(List<SubjectBean> list,String subjectId){
        // Returns null for a null or empty list or an empty id, and an empty string when nothing
        // matches; the loop does not stop at a match, so with duplicate ids the last entry's name
        // is returned.
        if(list == null || list.isEmpty() || TextUtils.isEmpty(subjectId)) return null;
        String name = "";
        for(int i = 0; i < list.size(); i++){
            if(list.get(i).subject_id.equals(subjectId)){
                name = list.get(i).subject_name;
            }
        }
        return name;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. Other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_discuss:
                //发表讨论
                openPostDiscuss();
                break;
            // Clearing a filter hides its tag, writes null to its preference and drops it from
            // filterParams, then reloads from page 1 with refreshFlag 1 and loadedAll false so the
            // response replaces the list instead of being appended.
            case R.id.item_delete_1://主题条件清空
                subjectTagLayout.setVisibility(View.GONE);
                putStringPref("subject_book",null);
                filterParams.remove("subject");
                // 清空完顶部筛选条件过是否显示
                updateFilterBarVisibility();
                filterAdapter.notifyDataSetChanged();
                refreshFlag = 1;
                pageNo=1;
                loadedAll=false;
                loadDiscussions();
                break;
            case R.id.item_delete_2://排序条件清空
                sortTagLayout.setVisibility(View.GONE);
                putStringPref("sort_book",null);
                filterParams.remove("sort");
                // 清空完顶部筛选条件过是否显示
                updateFilterBarVisibility();
                filterAdapter.notifyDataSetChanged();
                refreshFlag = 1;
                pageNo=1;
                loadedAll=false;
                loadDiscussions();
                break;
            // Same steps as the two clear buttons above, for the time filter and its time_book
            // preference.
            case R.id.item_delete_3://时间条件清空
                timeTagLayout.setVisibility(View.GONE);
                putStringPref("time_book", null);
                filterParams.remove("time");
                updateFilterBarVisibility();
                filterAdapter.notifyDataSetChanged();
                refreshFlag = 1;
                pageNo=1;
                loadedAll=false;
                loadDiscussions();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
        super.onRequestFailed(t, response, requestCode, url);
        // Only list requests (id -1) touch the paging state: the flag is lowered and pageNo is
        // stepped back, undoing the increment made before a scroll load so the next scroll stop
        // asks for the same page again.
        if (requestCode == -1) {
            loadingPage = false;
            pageNo--;
        }
    }

    /**
     * 打开发帖页面
     */
    public void openPostDiscuss(){
        String topActivity = getTopActivityName(this);
        // With no user id, the login screen is opened and a toast shown, unless the activity on
        // top is already the login dialog, in which case the posting screen is opened instead.
        if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid) && !CommonUtils.containsText(topActivity, ".LoginDialogActivity")) {
            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
            return;
        }
        // The posting screen is started with request code 222; onActivityResult looks for the
        // result code 222 to put the new post at the top.
        startActivityForResult(new Intent(this, DiscussSelectActivity.class), 222);
    }

    //---------------------------------------
    // 滑动监听
    //---------------------------------------
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads only when scrolling stops with the footer as the last visible row: with 40 items
        // the footer sits at index 40, so lastVisibleIndex must equal adapter.getCount(), which is
        // 40.
        if(scrollState == SCROLL_STATE_IDLE){
            int itemsLastIndex = adapter.getCount();
            if(lastVisibleIndex == itemsLastIndex){
                if(!loadedAll && !loadingPage){
                    // The page number moves forward before the request is sent, so the request
                    // asks for the next page; a failed request steps it back.
                    pageNo++;
                    loadDiscussions();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, first visible row 35 with 6 rows on screen gives 35 + 6 - 1 = 40 as the
        // last visible index.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    }

    //-----------------------------------------
    // 回调
    //-----------------------------------------
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 222 carries the new post as the serializable extra listBean, which is put
        // first in both the adapter and discussList.
        if(resultCode == 222){
            DiscussBookListBean listBean = (DiscussBookListBean)intent.getSerializableExtra("listBean");
            if(listBean != null){
                if(adapter != null){
                   adapter.addItemFirst(listBean);
                    adapter.notifyDataSetChanged();
                    discussList.add(0, listBean);
                }
            }
        }else if(resultCode == Activity.RESULT_OK){
            // RESULT_OK from the detail screen carries isDiscuss and a reply count; when a row was
            // opened from the list and isDiscuss is set, that row moves to the top.
            boolean isDiscuss = intent.getBooleanExtra("isDiscuss",false);
            int replyCount = intent.getIntExtra("count", 0);
            if(isDiscuss && selectedPosition != -1){
                //评论返回更新为热门
                if(adapter!=null){
                    DiscussBookListBean sListBean = discussList.get(selectedPosition);
                    if(replyCount != 0){
                        // replycount is kept as text, so the returned count is added as a number
                        // and written back as a string: "5" stored plus 3 returned gives "8".
                        sListBean.replycount = "" + (replyCount + Integer.parseInt(sListBean.replycount));
                    }
                    // The row is taken out of both lists at the same index before being put back
                    // at 0, which keeps discussList and the adapter aligned; selectedPosition is
                    // then reset so a later result moves no row.
                    discussList.remove(selectedPosition);
                    adapter.removeItemAt(selectedPosition);
                    adapter.addItemFirst(sListBean);
                    discussList.add(0, sListBean);
                    selectedPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    //---------------------------------------
    // 列表适配器
    //---------------------------------------

    /**
     * 筛选列表adapter
     */
    class FilterAdapter extends BaseAdapter{
        /**
         * Holds its own list of the options now shown, filled by setFilterItems from subjectList,
         * sortList or timeList.
         */
        private List<SubjectBean> subjectItems = new ArrayList<SubjectBean>();
        /**
         * Which filter the shown options belong to; getView uses it to pick both the highlight
         * rule and what a click writes.
         */
        FilterKind filterKind = FilterKind.SUBJECT;
        public FilterAdapter(){

        }

        /**
         * Replaces the items and the kind together; callers still have to call
         * notifyDataSetChanged for the list to redraw.
         */
        public void setFilterItems(List<SubjectBean> list,FilterKind filterKind){
            this.subjectItems.clear();
            this.filterKind = filterKind;
            subjectItems.addAll(list);
        }

        @Override
        public int getCount() {
            return subjectItems.size();
        }

        @Override
        public Object getItem(int i) {
            return subjectItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FilterItemHolder filterItemHolder = null;
            if(convertView == null){
                filterItemHolder = new FilterItemHolder();
                convertView = LayoutInflater.from(DiscussBookActivity.this).inflate(R.layout.list_filtrate_item,null);
                filterItemHolder.filterText = (TextView) convertView.findViewById(R.id.filtrate_text);
                convertView.setTag(filterItemHolder);
            }else{
                filterItemHolder = (FilterItemHolder)convertView.getTag();
            }
            filterItemHolder.filterText.setText(subjectItems.get(position).subject_name);
            // The background is reset first because a recycled row may still carry the pressed
            // highlight it had at another position.
            filterItemHolder.filterText.setBackgroundResource(R.color.black_1);

            // The row whose id equals the stored value of the current kind gets the pressed
            // background; ids are compared by reference first and then with equals.
            if((this.filterKind == FilterKind.SUBJECT) && filterParams.get("subject") != null && !"".equals(filterParams.get("subject"))){
                if(filterParams.get("subject") == subjectItems.get(position).subject_id
                        || filterParams.get("subject").equals(subjectItems.get(position).subject_id)){
                    filterItemHolder.filterText.setBackgroundResource(R.drawable.subject_list_pressed);
                }else{
                    filterItemHolder.filterText.setBackgroundResource(R.color.black_1);
                }
            }else if((this.filterKind == FilterKind.SORT) && filterParams.get("sort") != null && !"".equals(filterParams.get("sort"))){
                if(filterParams.get("sort") == subjectItems.get(position).subject_id
                        || filterParams.get("sort").equals(subjectItems.get(position).subject_id)){
                    filterItemHolder.filterText.setBackgroundResource(R.drawable.subject_list_pressed);
                }else{
                    filterItemHolder.filterText.setBackgroundResource(R.color.black_1);
                }
            }else if((this.filterKind == FilterKind.TIME) && filterParams.get("time") != null && !"".equals(filterParams.get("time"))){
                if(filterParams.get("time") == subjectItems.get(position).subject_id
                        || filterParams.get("time").equals(subjectItems.get(position).subject_id)){
                    filterItemHolder.filterText.setBackgroundResource(R.drawable.subject_list_pressed);
                }else{
                    filterItemHolder.filterText.setBackgroundResource(R.color.black_1);
                }
            }

            // A new listener is attached on each bind so it uses this row's position. A click
            // stores the option id as the filter, shows the tag with the option name, saves the id
            // to preferences and reloads from page 1 with refreshFlag 1.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (filterKind){
                        case SUBJECT:
                            filterParams.put("subject",subjectItems.get(position).subject_id);
                            updateFilterBarVisibility();
                            subjectTagLayout.setVisibility(View.VISIBLE);
                            subjectTagText.setText(subjectItems.get(position).subject_name);
                            putStringPref("subject_book", subjectItems.get(position).subject_id);
                            refreshFlag = 1;
                            pageNo = 1;
                            loadedAll = false;
                            loadDiscussions();
                            break;
                        case SORT:
                            filterParams.put("sort",subjectItems.get(position).subject_id);
                            updateFilterBarVisibility();
                            sortTagLayout.setVisibility(View.VISIBLE);
                            sortTagText.setText(subjectItems.get(position).subject_name);
                            putStringPref("sort_book",subjectItems.get(position).subject_id);
                            refreshFlag = 1;
                            pageNo = 1;
                            loadedAll = false;
                            loadDiscussions();
                            break;
                        case TIME:
                            filterParams.put("time",subjectItems.get(position).subject_id);
                            updateFilterBarVisibility();
                            timeTagLayout.setVisibility(View.VISIBLE);
                            timeTagText.setText(subjectItems.get(position).subject_name);
                            putStringPref("time_book",subjectItems.get(position).subject_id);
                            refreshFlag = 1;
                            pageNo = 1;
                            loadedAll = false;
                            loadDiscussions();
                            break;
                        default:
                            break;
                    }
                    // Redraws the option list so the picked row shows the pressed background.
                    filterAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class FilterItemHolder{
            private TextView filterText = null;
        }
    }

    /**
     * 筛选按钮checekd事件
     */
    class FilterCheckListener implements RadioGroup.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each tab colours its own radio text, dims the other two and shows its options;
            // subjects are fetched from the server when subjectList is still empty and reach the
            // option list through onRequestResult, while sort and time options come from local
            // lists.
            switch (checkedId){
                case R.id.group_subject:
                    subjectRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
                    sortRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    timeRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    if(subjectList.size() <=0){
                        requestSubjects(true);
                    }else{
                        filterAdapter.setFilterItems(subjectList,FilterKind.SUBJECT);
                        filterAdapter.notifyDataSetChanged();
                    }
                    break;
                case R.id.group_area:
                    sortRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
                    subjectRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    timeRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    filterAdapter.setFilterItems(sortList,FilterKind.SORT);
                    filterAdapter.notifyDataSetChanged();
                    break;
                case R.id.group_progress:
                    timeRadio.setTextColor(getResources().getColor(R.color.bookdetail_downed));
                    subjectRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    sortRadio.setTextColor(getResources().getColor(R.color.more_text_white));
                    filterAdapter.setFilterItems(timeList,FilterKind.TIME);
                    filterAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    //------------------------------------------
    //列表
    //------------------------------------------
    class DiscussAdapter extends BaseAdapter{
        /**
         * The activity changes this list in parallel with discussList; none of the mutators below
         * redraw, so each caller follows them with notifyDataSetChanged.
         */
        private List<DiscussBookListBean> discussItems = new ArrayList<DiscussBookListBean>();
        public DiscussAdapter(){

        }

        public void clearItems(){
            discussItems.clear();
        }

        public void removeItemAt(int location){
            discussItems.remove(location);
        }

        public void addItems(List<DiscussBookListBean> list){
            discussItems.addAll(list);
        }

        public void addItemFirst(DiscussBookListBean listBean){
            discussItems.add(0,listBean);
        }

        @Override
        public int getCount() {
            return discussItems.size();
        }

        @Override
        public Object getItem(int i) {
            return discussItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final DiscussBookListBean bean = discussItems.get(i);
            DiscussItemHolder holder;
            if (view == null) {
                holder = new DiscussItemHolder();
                view = View.inflate(DiscussBookActivity.this, R.layout.community_discussbook_listview_item, null);
                holder.coverView = (ImageView) view.findViewById(R.id.item_icon);
                holder.nameText = (TextView) view.findViewById(R.id.item_name);
                holder.timeText = (TextView) view.findViewById(R.id.item_time);
                holder.replyCountText = (TextView) view.findViewById(R.id.item_back);
                holder.contentText = (TextView) view.findViewById(R.id.item_content);
                holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
                view.setTag(holder);
            } else {
                holder = (DiscussItemHolder) view.getTag();
            }
            // The cover listener is set on every bind so a recycled row opens the book of the bean
            // it now shows, passing its bigbookid.
            holder.coverView.setOnClickListener(new View.OnClickListener() {//跳转到详情页
                @Override
                public void onClick(View v) {
                    Intent intent =  new Intent(DiscussBookActivity.this, BookDetailActivity.class);
                    intent.putExtra("bigBookId", bean.bigbookid);
                    startActivity(intent);
                }
            });
            imageLoader.displayImage(bean.coverurl, holder.coverView, options2, null);//图片封面
            // The name line is the book name followed by the subject name in square brackets.
            holder.nameText.setText(bean.bookname + "[" + bean.sujectname + "]");
            holder.timeText.setText(CommonUtils.formatTime(bean.createtime));
            holder.replyCountText.setText(bean.replycount);
            holder.contentText.setText(bean.title);
            // gradescore arrives as text and is parsed into the rating, for example "4.5" sets a
            // rating of 4.5.
            holder.ratingBar.setRating(Float.parseFloat(bean.gradescore));
            return view;
        }

        class DiscussItemHolder{
            public ImageView coverView;
            public TextView nameText;
            public TextView timeText;
            public TextView replyCountText;
            public TextView contentText;
            public RatingBar ratingBar;
        }
    }

    /**
     * 点击事件
     */
    class DiscussItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // position indexes discussList directly; the footer was added as not selectable, so
            // clicks come only from list rows.
            String bookName = discussList.get(position).bookname;
            String pid = discussList.get(position).id;
            // Without a network, a book name or a post id, a message is shown and the row is not
            // opened.
            if(!CommonUtils.isNetworkAvailable(DiscussBookActivity.this) || CommonUtils.isEmpty(bookName) || CommonUtils.isEmpty(pid)){
                showMessage(getString(R.string.netWrong));
                return;
            }
            // Remembered so that onActivityResult can move this row to the top when the detail
            // screen returns with a reply.
            selectedPosition = position;
            Intent intent = new Intent(DiscussBookActivity.this, DiscussItemActivity.class);
            intent.putExtra("bookname", bookName);
            intent.putExtra("id", pid);
            startActivityForResult(intent, 1011);
        }
    }


    /**
     * 顶部条显示隐藏
     */
    private void updateFilterBarVisibility(){
        // The bar is shown whenever at least one filter is set; callers run this after changing
        // filterParams, as the clear and pick handlers do.
        if(filterParams.size() <= 0 ){
            filterBar.setVisibility(View.GONE);
        }else{
            filterBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化排序和时间筛选项
     */
    private void initFilterData(){
        // Sort and time options take their names from string arrays with at least three entries
        // each and get fixed ids; those ids are what is stored in filterParams and sent as sort or
        // timetype.
        String[] sorts = getResources().getStringArray(R.array.filtrate_sort);
        String[] times = getResources().getStringArray(R.array.filtrate_time);

        SubjectBean sort1 = new SubjectBean();
        SubjectBean sort2 = new SubjectBean();
        SubjectBean sort3 = new SubjectBean();

        sort1.subject_name = sorts[0];
        sort1.subject_id = "2";
        sort2.subject_name= sorts[1];
        sort2.subject_id= "3";
        sort3.subject_name= sorts[2];
        sort3.subject_id= "4";
        sortList.add(sort1);
        sortList.add(sort2);
        sortList.add(sort3);

        SubjectBean time1 = new SubjectBean();
        SubjectBean time2= new SubjectBean();
        SubjectBean time3 = new SubjectBean();
        time1.subject_name= times[0];
        time1.subject_id= "1";
        time2.subject_name= times[1];
        time2.subject_id= "2";
        time3.subject_name=times[2];
        time3.subject_id = "3";
        timeList.add(time1);
        timeList.add(time2);
        timeList.add(time3);
    }

}
