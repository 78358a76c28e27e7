/*
 * Shows one book's summary (update status, rating, brief, author) above a paged list of discussion
 * posts, and routes taps on those posts to detail, profile, reply, like and more-action screens.
 * The host passes the book in through setBookData. On the first visible resume, firstResumeVisible
 * builds the views, binds the summary, loads the user's roles and, after 500 ms, requests page 1.
 * Server replies come back through finishQuery and failQuery, keyed by request code: 27 for a
 * discussion page and 30 for role functions. The fields pageNo, noMoreData and loadingPage are
 * shared by the scroll listener, loadPage and the parsers so that each page is requested once and
 * stops after the last one. A return from login (request code 20) or a "refresh_bookbloglist"
 * event reloads page one.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.AnimeDetailActivity;
import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.DeliverDetailsActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.PostBookDiscussActivity;
import com.android.comicsisland.activity.PostComicDiscussActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WeiboListMoreFunctionActivity;
import com.android.comicsisland.adapter.BlogListAdapter2;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ImageOptions;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.ExpandTextView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.OnLoadMoreListener;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.utils.RecyclerViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书籍概览页面
 */
public class BookOverviewFragment  extends BaseQueryFragment2<com.android.comicsisland.bean.BigBookBean>
        implements View.OnClickListener,RecyclerItemListeners.OnItemClickListener {
    /**
     * 数据变量
     */
    //传入的书籍对象
    private com.android.comicsisland.bean.BigBookBean book;
    //已绑定到界面的书籍对象
    private com.android.comicsisland.bean.BigBookBean detailBook;
    //精彩讨论数量
    private String  discussCount;

    /**
     * Last page number requested. loadPage sets it before the request goes out, and failQuery or a
     * missing network steps it back by one. It starts at 1, so the first delayed load asks for
     * page 1.
     */
    private int pageNo = 1;
    /**
     * Becomes true when a page returns fewer than 20 posts, an empty list or no list at all. Only
     * a load of page 1 or refreshFirstPage sets it back to false.
     */
    private boolean noMoreData = false;
    /**
     * True while a discussion-page request (code 27) is in flight. finishQuery and failQuery clear
     * it, and the scroll-view bottom check uses it so a second page request is not sent while one
     * is pending.
     */
    private boolean loadingPage = false;
    /**
     * Set to true by parseRoleFunctions when any role function has type "4", and passed to the
     * more-actions screen. Nothing in this class sets it back to false.
     */
    private boolean canDeleteWeibo = false;
    /**
     * The user's roles, replaced by parseRoleList only when a non-empty list arrives.
     * moreClickListener matches these roles' topic ids against a post's topics.
     */
    private List<com.android.comicsisland.bean.RoleListBean> roleList = new ArrayList<com.android.comicsisland.bean.RoleListBean>();
    /**
     * Written by scrollListener.onScrolled and compared with the footer position in
     * onScrollStateChanged.
     */
    private int lastVisiblePosition = 0;
    /**
     * 控件变量
     */
    private View rootView;

    //书籍简介
    private ExpandTextView briefView;

    //作者名称
    private TextView authorNameText;

    //作者头像
    private CircleImageView authorHeadIcon;

    //作者布局
    private View authorLayout;

    //更新时间
    private TextView updateTimeText;

    //评分
    private TextView gradeCountText;

    //星级评分
    private RatingBar gradeStar;

    //写讨论
    private TextView writeDiscussText;

    /**
     * Outer scroll container. Reaching its bottom, not the recycler's, triggers the next page,
     * because the recycler's nested scrolling is turned off.
     */
    private NestedScrollView scrollView;

    //主题讨论
    private RelativeLayout noDiscussLayout;
    /**
     * Discussion list. It sits inside scrollView and is swapped with noDiscussLayout when page 1
     * comes back empty.
     */
    private RecyclerView discussRecycler;
    private HeaderFooterAdapter discussAdapter;
    /**
     * moreText and progressBar live in the adapter footer. showNoMore blanks them, and
     * refreshFirstPage restores the spinner and the loading text.
     */
    private TextView moreText;
    private ProgressBar progressBar;




    /**
     * Registers for EventBus events only once, since registering the same subscriber twice makes
     * EventBus throw. onDestroy unregisters it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }



    /**
     * Only inflates the layout. Views are looked up later in initViews, on the first visible
     * resume, so anything that touches them before then would hit null fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_comic_book_overview, container, false);

        return rootView;
    }

    /**
     * 初始化控件信息
     */
    public void initViews() {
        // Looks up every control that the parsers and click handlers use. It must run before
        // bindClickListeners, bindBookInfo and parseBlogList, which all assume these fields are
        // set.
        briefView = (ExpandTextView) rootView.findViewById(R.id.comicOverView_brief);
        authorNameText = (TextView) rootView.findViewById(R.id.comicOverView_authorLay_author);
        authorHeadIcon = (CircleImageView) rootView.findViewById(R.id.comicOverView_authorLay_headIcon);
        authorLayout = rootView.findViewById(R.id.comicOverView_authorLay);
        authorLayout.setOnClickListener(this);
        noDiscussLayout = (RelativeLayout) rootView.findViewById(R.id.comicOverView_noDiscuss);
        LinearLayoutManager manager=new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);

        // The footer is inflated without a parent so the adapter can attach it. It holds the
        // "more" text and progress bar that paging toggles.
        View footView = LayoutInflater.from(getActivity()).inflate(
                R.layout.sort_list_footer_view, null);
        moreText = (TextView) footView.findViewById(R.id.tvMoreCategory);
        progressBar = (ProgressBar) footView.findViewById(R.id.progBar);
        discussRecycler = (RecyclerView) rootView.findViewById(R.id.comicOverView_discussRecy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        discussRecycler.setLayoutManager(linearLayoutManager);
        discussRecycler.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the recycler lays out all its rows inside the outer scroll
        // view and scrolls with it. That is why paging is driven by the scroll view's listener
        // below.
        discussRecycler.setNestedScrollingEnabled(false);
        // A HeaderFooterAdapter keeps the footer after the data rows, so adapter positions and
        // data positions can differ.
        discussAdapter = new HeaderFooterAdapter();
        discussAdapter.addFooterView(footView);
        discussRecycler.setAdapter(discussAdapter);
        scrollView=(NestedScrollView) rootView.findViewById(R.id.rootScrollView);
        //滚动监听
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when scrollY equals the content height minus the viewport
                // height. For example, with 3000 px of content in a 1200 px viewport, this fires
                // only at scrollY 1800, because the test is exact equality.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    if (!noMoreData) {
                        // The loadingPage guard stops repeated scroll callbacks at the bottom from
                        // sending several requests for the same next page.
                        if (!loadingPage) loadPage(pageNo + 1);
                    } else {
                        showNoMore();
                    }
                }
                // Past 288 dp of scrolling, the host's discuss icon is shown, otherwise hidden.
                // The cast requires this fragment to be hosted by BookDetailActivity.
                boolean showTop = scrollY > DensityUtils.dpToPx(getActivity(),288);
                if(showTop){
                    ((BookDetailActivity)getActivity()).discussIcon.setVisibility(View.VISIBLE);
                }else{
                    ((BookDetailActivity)getActivity()).discussIcon.setVisibility(View.GONE);
                }
            }
        });


    }
    /**
     * Hides the footer spinner and empties its text, leaving the footer itself in place. It is
     * used once no further pages exist.
     */
    public void showNoMore() {
        progressBar.setVisibility(View.GONE);
        moreText.setText("");
    }

    /**
     * 绑定数据
     */
    @Override
    public void setBookData(com.android.comicsisland.bean.BigBookBean bigBook) {
        // A null book is ignored and the previous one is kept. discussCount is copied here so
        // parseBlogList can decide where to place the hot-discussion marker.
        if (bigBook != null) {
            book = bigBook;
            discussCount=bigBook.wonderfuldiscusscount;
        }
    }

    @Override
    public boolean hasBook() {
        // Reports whether setBookData has been given a non-null book.
        return book != null;
    }

    @Override
    public void firstResumeVisible() {
        // Order matters: initViews creates discussAdapter and the text views that
        // bindClickListeners and bindBookInfo use.
        initViews();
        bindClickListeners();

        // The book's info is only bound when the network is up. Otherwise detailBook stays null
        // until a retry binds it, and the author and anime pages do nothing useful.
        if (CommonUtils.isNetworkAvailable(getActivity())) {
            bindBookInfo(book);
        }

        // Role data is only requested when a user id is present, and loadUserRoles also skips an
        // empty id.
        if (ApiConstants.CURRENT_USER.uid != null) {
            loadUserRoles();
            requestRoleList();
        }

        // The first page is posted on the window's decor view 500 ms later rather than loaded at
        // once. loadPage reads book.bigbook_id, so setBookData must have supplied a book by then.
        if (getActivity() != null)
            getActivity().getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(pageNo);
                }
            }, 500);
    }
    /**
     * Sends a GET for the user's role functions under request code 30. finishQuery routes the
     * reply to parseRoleFunctions. reqParam is shared by every request, so it is cleared first.
     */
    private void loadUserRoles() {
        if (CommonUtils.isNetworkAvailable(getActivity()) && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            reqParam.clear();
            reqParam.put("userid", ApiConstants.CURRENT_USER.uid);
            exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
        }

    }

    /**
     * 请求用户角色信息
     */
    public void requestRoleList() {
        // The reply goes to parseRoleList. A failure is ignored, so roleList keeps whatever it
        // held before.
        RequestApi.requestRoleInfo(getActivity(), new ResponseCallback() {
            @Override
            public void onResponseSuc(String results) {
                parseRoleList(results);

            }

            @Override
            public void onResponseFail(Throwable arg0, String arg1) {

            }
        });
    }
    /**
     * Expects {"code":"200","info":{"rolelist":[...]}}. The length check rejects an empty "[]"
     * (length 2), so an empty role list never clears the existing one. Any parse error is printed
     * and swallowed.
     */
    private void parseRoleList(String results) {


        try {
            if (results != null && CommonUtils.getJsonField(results, "code").equals("200")) {
                //解析角色列表信息
                String roleResults = CommonUtils.getJsonField(results, "info");
                String rolelist = CommonUtils.getJsonField(roleResults, "rolelist");
                if (!TextUtils.isEmpty(rolelist) && rolelist.length() > 2) {
                    List<com.android.comicsisland.bean.RoleListBean> roledatas = JsonUtils2.parseList(rolelist, new TypeToken<ArrayList<com.android.comicsisland.bean.RoleListBean>>() {}.getType());
                    if (roledatas != null && !roledatas.isEmpty()) {
                        roleList.clear();
                        roleList.addAll(roledatas);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    OnItemClickListener
     */
    @Override
    public void OnItemClick(View view, int position) {
        // The adapter position includes any header rows, so getDataPosition converts it before the
        // item is fetched. Each row is a BlogListAdapter2 whose data is the post, and its id is
        // what the detail screen opens.
        RecyclerItem recyclerItem=(RecyclerItem)discussAdapter.getItem(discussAdapter.getDataPosition(position));
        BlogListAdapter2 blogListAdapter=(BlogListAdapter2)recyclerItem;
        BlogListBean bean=(BlogListBean)blogListAdapter.getData();
        Intent newWeiboDetail=new Intent(getActivity(), NewWeiboDetailActivity.class);
        newWeiboDetail.putExtra("id",bean.id);
        startActivity(newWeiboDetail);
    }
    /**
     * Each child listener reads the row from the tapped view's tag, which the row adapter is
     * expected to set. discussAdapter must already exist, so this runs after initViews.
     */
    private void bindClickListeners() {
        discussAdapter.setOnItemClickListener(this);
        discussAdapter.addChildClickListener(R.id.item_icon, talentClickListener);
        discussAdapter.addChildClickListener(R.id.item_content, detailClickListener);
        discussAdapter.addChildClickListener(R.id.favour_count, favourClickListener);
        discussAdapter.addChildClickListener(R.id.discuss_count, replyClickListener);
        discussAdapter.addChildClickListener(R.id.clickView_more, moreClickListener);
    }

    @Override
    public void resumeVisible() {
        // Marks this tab as current. detailClickListener compares against this value and ignores
        // taps when another tab set it.
        UserBadgeUtils.currentTab = ".TabSelectActivity";
    }

    @Override
    public void pauseVisible() {

    }

    /**
     * Builds the page request: page number, page size "20", user id ("" when logged out), book id
     * and type "3", sent with request code 27. loadingPage is set only when the request is
     * actually issued.
     */
    private void loadPage(int pageNo) {
        // The requested page number is stored before the request goes out, so
        // finishQuery/parseBlogList know whether to replace or append when the response arrives.
        // If the request is never sent (no network), pageNo steps back to the page before it.
        this.pageNo = pageNo;
        // Asking for page 1 always re-enables paging, even after an earlier last page was reached.
        if (pageNo == 1) {
            this.noMoreData = false;
        }

        if (CommonUtils.isNetworkAvailable(getActivity())) {
            reqParam.clear();
            JSONObject jsonObj = new JSONObject();
            ;
            try {
                jsonObj.put("pageno", pageNo);
                jsonObj.put("pagesize", "20");
                jsonObj.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                jsonObj.put("bigbookid", book.bigbook_id);
                jsonObj.put("type", "3");
                loadingPage = true;
                exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, jsonObj.toString(), false, 27);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // For example, loadPage(3) without a network leaves pageNo at 2, so the next scroll to
            // the bottom asks for page 3 again.
            this.pageNo = pageNo - 1;
            if (getActivity() != null)
                ToastUtil.showLong(getActivity(), getString(R.string.net_not_connect));
        }
    }
    /**
     * Looks up its own views on every call, so it can also run from retryLoad. With a null book it
     * changes nothing, and detailBook stays as it was.
     */
    public void bindBookInfo(com.android.comicsisland.bean.BigBookBean bigBook) {
        updateTimeText = (TextView) rootView.findViewById(R.id.comicOverView_updateTime);
        gradeCountText = (TextView) rootView.findViewById(R.id.comicOverView_gradeCount);
        gradeStar = (RatingBar) rootView.findViewById(R.id.comicOverView_gradeStar);
        writeDiscussText = (TextView) rootView.findViewById(R.id.comicOverView_writeDiscuss);
        if (bigBook != null) {
            detailBook = bigBook;
            // progresstype "0" shows the finished label. Any other value shows "Ongoing", plus " |
            // detail" when updatedetail is set.
            if("0".equals(bigBook.progresstype)) {
                updateTimeText.setText(R.string.book_updata_end);
            } else {
                updateTimeText.setText("Ongoing "+ (TextUtils.isEmpty(bigBook.updatedetail)?"":("| "+bigBook.updatedetail)));
            }

            // The star bar gets half the score, so "8.6" shows 4.3 stars while the text shows
            // "8.6". An empty score shows 0. A non-empty score must parse as a float, or
            // parseFloat throws here.
            gradeStar.setRating(TextUtils.isEmpty(bigBook.gradescore) ? 0 : Float.parseFloat(bigBook.gradescore) / 2);
            String grade = (TextUtils.isEmpty(bigBook.gradescore)) ? "0" : bigBook.gradescore;
            gradeCountText.setText(grade);

            briefView.updateText(bigBook.bigbook_brief);

            // The author row and name appear only when authoruserid is non-empty. The round head
            // icon is filled from the book's cover url, not from an author image.
            boolean noVid = TextUtils.isEmpty(bigBook.authoruserid);
            authorLayout.setVisibility(noVid ? View.GONE : View.VISIBLE);
            authorNameText.setVisibility((noVid == false) ? View.VISIBLE : View.GONE);
            authorNameText.setText(bigBook.bigbook_author);
            if(!TextUtils.isEmpty(bigBook.coverurl))
                ImageLoader.getInstance().displayImage(bigBook.coverurl, authorHeadIcon, ImageOptions.getDefaultOptions(), null);
            // These two listeners are attached only here, so the write and update-time views do
            // nothing until book info has been bound.
            writeDiscussText.setOnClickListener(this);
            updateTimeText.setOnClickListener(this);

        }
    }

    /**
     * Sends single-element arrays of book id, author name and subject name, URL-encoded as UTF-8.
     * It uses code -1, which finishQuery does not route to any parser. It does nothing until
     * bindBookInfo has set detailBook.
     */
    public void requestBookMeta() {
        if (detailBook != null)// 检查是否已有缓存图书信息
        {
            JSONObject bookIds = new JSONObject();
            try {
                JSONArray array0 = new JSONArray();
                array0.put(detailBook.bigbook_id);
                JSONArray array1 = new JSONArray();
                array1.put(detailBook.bigbook_author);
                JSONArray array2 = new JSONArray();
                array2.put(detailBook.subject_name);
                bookIds.put("bigbookid", array0);
                bookIds.put("authorname", array1);
                bookIds.put("subjectname", array2);
            } catch (JSONException e) {
            }

            if (CommonUtils.isNetworkAvailable(getActivity())) {
                reqParam.clear();
                try {
                    String params = URLEncoder.encode(bookIds.toString(),"utf-8");
                    exePostQuery(ApiConstants.API_BASE_URL + ApiConstants.GLTJ_PATH, params, false, -1);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Only the page request (code 27) needs rollback: loadingPage is released so the scroll guard
     * can send again.
     */
    @Override
    protected void failQuery(Throwable error, String content, int code, String url) {
        super.failQuery(error, content, code, url);
        if (code == 27) {
            loadingPage = false;
            // The failed page is asked again at the next end of the scroll.
            pageNo--;
        }
    }

    /**
     * loadingPage is cleared even when results is null, so a failed empty reply does not block
     * later page requests.
     */
    @Override
    protected void finishQuery(String results, int code) {
        super.finishQuery(results, code);
        if (code == 27) {
            loadingPage = false;
        }
        if (results != null) {
            if (code == 27) {
                parseBlogList(results);
            }
            else if(code==30){
                parseRoleFunctions(results);
            }
        }
    }

    /**
     * Expects {"code":"200","info":[...]} holding role functions. Any entry whose type is "4"
     * grants the delete option. Errors are printed and leave canDeleteWeibo unchanged.
     */
    private void parseRoleFunctions(String results){
        try {
            if (results != null&& JsonUtils2.getStringValue(results, "code").equals("200")) {
                List<RoleFunctionBean> roleFunctionBeans = JsonUtils2.parseList(JsonUtils2.getStringValue(results, "info"), new TypeToken<ArrayList<RoleFunctionBean>>() {
                }.getType());
                if (roleFunctionBeans != null && roleFunctionBeans.size() > 0) {
                    for (int i = 0; i < roleFunctionBeans.size(); i++) {
                        String functionType = roleFunctionBeans.get(i).functiontype;
                        if ("4".equals(functionType)) {//可以删除微博的权限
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
     * Expects {"code":"200","info":{"list":[...]}}. It reads pageNo to decide whether to replace
     * the list (page 1) or append to it. A non-200 code shows the server's code_msg and leaves
     * noMoreData as it was.
     */
    private void parseBlogList(String results) {

        String code = "";
        try {
            code = CommonUtils.getJsonField(results, "code");
            if ("200".equals(code)) {
                String info = CommonUtils.getJsonField(results, "info");
                String list = CommonUtils.getJsonField(info, "list");
                if (!TextUtils.isEmpty(list) && list.length() > 2) {
                    List<com.android.comicsisland.bean.BlogListBean> datas = JsonUtils2.parseList(list, new TypeToken<ArrayList<com.android.comicsisland.bean.BlogListBean>>() {
                    }.getType());
                    if (datas != null && !datas.isEmpty()) {
                        // A full page of 20 means more may follow; for example, 13 posts marks
                        // this as the last page.
                        noMoreData = datas.size() < 20;
                        // On page 1, the wonderful posts are counted, and the last of them (index
                        // wcount-1) gets hotDiscussFlag when the book reports more wonderful
                        // discussions than this page holds. For example, discussCount 5 with 3
                        // wonderful posts flags datas[2], while discussCount 3 flags nothing. This
                        // assumes wonderful posts come first, and a null iswonderful throws, which
                        // the outer catch swallows, dropping the page.
                        if (pageNo == 1) {
                            int wcount = 0;
                            for (int k = 0; k < datas.size(); k++) {
                                BlogListBean data = datas.get(k);
                               if( data.iswonderful.equals("1")) {
                                   wcount++;
                               }
                            }
                            int tdisscount = NumberUtils.parseInt(discussCount);
                            if (tdisscount > wcount && wcount>0) {
                                    datas.get(wcount-1).hotDiscussFlag = true;
                            }


                        }
                        List<RecyclerItem> list2 = new ArrayList<RecyclerItem>();
                        for (int i = 0; i < datas.size(); i++) {
                            // One row adapter is made per post, each carrying the book's id, name,
                            // cover and the book-detail source tag.
                            BlogListAdapter2 item = new BlogListAdapter2(ImageOptions.getDefaultOptions(), ImageOptions.getDefaultOptions(), book.bigbook_id, book.bigbook_name, book.coverurl, PostBookDiscussActivity.bookDetailSource);
                            item.setData(datas.get(i));
                            list2.add(item);
                        }
                        if (pageNo == 1)
                            discussAdapter.setItems(list2);
                        else {
                            discussAdapter.addItems(list2);
                        }
                    } else {
                        noMoreData = true;
                    }
                } else {
                    noMoreData = true;
                }
                // The empty view appears only when page 1 leaves the adapter with no data rows.
                // Any later page keeps the list visible.
                if (pageNo == 1 &&  discussAdapter.getDataCount() == 0) {
                    noDiscussLayout.setVisibility(View.VISIBLE);
                    discussRecycler.setVisibility(View.GONE);
                } else {
                    noDiscussLayout.setVisibility(View.GONE);
                    discussRecycler.setVisibility(View.VISIBLE);
                }

                // On the last page the footer stays but is blanked. Otherwise it is made visible
                // again.
                if (noMoreData) {
                    progressBar.setVisibility(View.GONE);
                    moreText.setText("");
                }else{
                    discussAdapter.getFooterView().setVisibility(View.VISIBLE);
                }
            } else {
                ToastUtil.showLong(getActivity(), CommonUtils.getJsonField(results, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener favourClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Any exception in the handler, including a bad praisecount, is caught at the end and
            // only printed.
            try{
                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The tag holds the row's position, which is used directly as the adapter index.
                // Rows whose post id is "-1" are not real posts and are skipped.
                int position=(Integer) v.getTag();
                BlogListAdapter2 item = (BlogListAdapter2)discussAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                BlogListBean data = (BlogListBean) item.getData();
                if(data.id.equals("-1")){
                    return;
                }
                // Without a user id, login opens with request code 20, and onActivityResult then
                // reloads page one and the roles.
                if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                    Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The like state and count are flipped locally before the request is sent, so the
                // row updates at once. A null praisecount counts as 0; any other must be an integer
                // string, otherwise parseInt throws, the outer catch swallows it, and nothing is sent.
                if (data.ispraised.equals("0")) {
                    Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                    data.ispraised = "1";
                    data.praisecount = String.valueOf((data.praisecount == null ? 0 : Integer.parseInt(data.praisecount)) + 1);
                } else {
                    Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                    data.ispraised = "0";
                    data.praisecount = String.valueOf((data.praisecount == null ? 0 : Integer.parseInt(data.praisecount)) - 1);
                }
                // Only this row is redrawn, with the counts already changed above.
                int count = (Integer) v.getTag();
                discussAdapter.notifyItemChanged(count);

                //发送赞
                if (CommonUtils.isNetworkAvailable(getActivity())) {
                    JSONObject jsonObj = new JSONObject();
                    try {
                        jsonObj.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                        jsonObj.put("praisetype", "0");
                        jsonObj.put("praisetagid", data.id);
                        // isdelete is "1" when the post has just been un-liked, so the request
                        // cancels the like. For example, ispraised going from "1" to "0" sends
                        // isdelete "1".
                        jsonObj.put("isdelete", data.ispraised.equals("0") ? "1" : "0");
                        jsonObj.put("bloguserid", data.userid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    reqParam.clear();
                    // Sent with code -1, so finishQuery ignores the reply and a server failure
                    // does not undo the local change.
                    exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, jsonObj.toString(), false,-1);
                } else {
                    Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener talentClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
                // Opens the poster's profile with their avatar, name, level and id. No login is
                // needed, unlike liking or replying.
                int position=(Integer) v.getTag();
                BlogListAdapter2 item = (BlogListAdapter2)discussAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                BlogListBean data = (BlogListBean) item.getData();
                if(data.id.equals("-1")){
                    return;
                }
                Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
                intent.putExtra("headurl", data.profileimageurl);
                intent.putExtra("username", data.screenname);
                intent.putExtra("level", data.userlevel);
                intent.putExtra("userid", data.userid);
                startActivity(intent);


        }
    };
    /**
     * 详情点击
     */
    View.OnClickListener  detailClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Taps are ignored unless resumeVisible marked this tab as current. Here the tag is
            // the post id string, not a position as in the other row listeners.
            if (!CommonUtils.isSameTab(UserBadgeUtils.currentTab, ".TabSelectActivity")) {
                return;
            }
            String blogId = (String)v.getTag();
            Intent detail = new Intent(getActivity(),NewWeiboDetailActivity.class);
            detail.putExtra("id", blogId);
            startActivity(detail);
        }
    };
    View.OnClickListener replyClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
                // Replying needs a logged-in user. The reply screen gets the post id, type "0" and
                // the poster's id.
                int position=(Integer) v.getTag();
                BlogListAdapter2 item = (BlogListAdapter2)discussAdapter.getItem(position);
                if (item == null) {
                    return;
                }
                BlogListBean data = (BlogListBean) item.getData();
                if(data.id.equals("-1")){
                    return;
                }
                if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                    Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
                intent.putExtra("blogid", data.id);
                intent.putExtra("type", "0");
                intent.putExtra("bloguserid", data.userid);
                startActivity(intent);


        }
    };
    View.OnClickListener moreClickListener =new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Collects which of this post's topics belong to the user's roles, to offer removing
            // them and, for role type "1", pinning them. The lists are built before the login
            // check, but they are only used after it.
            int position=(Integer) v.getTag();
            BlogListAdapter2 item = (BlogListAdapter2)discussAdapter.getItem(position);
            if (item == null) {
                return;
            }
            BlogListBean data = (BlogListBean)item.getData();
            if(data.id.equals("-1")){
                return;
            }
            /**
             * 收集该微博中与用户角色对应的话题
             */
            ArrayList<TopicBean> topics = new ArrayList<TopicBean>();
            ArrayList<TopicBean> topontopic = new ArrayList<TopicBean>();
            if(data.topics != null){
                for(int i=0;i<roleList.size();i++){
                    for(int j=0;j<data.topics.size();j++){
                        // Deduplicates by topic id, because the same topic can match more than one
                        // role and must appear once.
                        boolean isRepeatTopic = false;
                        for(int k=0;k<topics.size();k++){
                            if(topics.get(k).topicid.equals(data.topics.get(j).topicid)){
                                isRepeatTopic = true;
                            }
                        }
                        if(!isRepeatTopic && roleList.get(i).topicid.equals(data.topics.get(j).topicid)){
                            // The topic name is cut from the post text using its begin index and
                            // length. For example, in "Hi #Tag# x", begin 3 and length 5 give
                            // "#Tag#". Both values must be integer strings within the content's
                            // bounds, or this throws.
                            int start = Integer.parseInt(data.topics.get(j).beginindex);
                            int len = Integer.parseInt(data.topics.get(j).length);
                            String topicName = data.content.substring(start, start + len);
                            topics.add(new TopicBean(data.topics.get(j).topicid, topicName));
                            if(roleList.get(i).roletype.equals("1")){
                                topontopic.add(new TopicBean(data.topics.get(j).topicid, data.content.substring(start, start + len)));
                            }
                        }
                    }
                }
            }

            //标记已置顶的话题
            if(data.topontopic != null && !topontopic.isEmpty()){
                // A topic is marked already pinned when its id appears in the post's topontopic
                // array.
                for(int i=0;i<topontopic.size();i++){
                    for(int j=0;j<data.topontopic.length;j++){
                        if(topontopic.get(i).topicid.equals(data.topontopic[j])){
                            topontopic.get(i).isTop = true;
                        }
                    }
                }
            }

            if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
                Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent detail = new Intent(getActivity(), WeiboListMoreFunctionActivity.class);
            // The topic lists are attached only when non-empty, so the receiving screen must
            // handle their absence. The post itself goes in a nested bundle under "bean".
            detail.putExtra("canDeleteWeibo", canDeleteWeibo);
            if(!topics.isEmpty()){
                detail.putExtra("removeTopics", topics);
            }

            if (!topontopic.isEmpty()){
                detail.putExtra("topTopics", topontopic);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", data);
            detail.putExtra("bundle", bundle);
            startActivity(detail);


        }
    };


    @Override
    public void onClick(View v) {
        // Dispatches the fragment's own view clicks. "repeat" retries loading, and
        // "checkConnected" opens the system network settings.
        switch (v.getId()) {
            case com.peltario.radiusimage.R.id.repeat:
                retryLoad();
                break;
            case R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(getActivity());
                break;
            case R.id.comicOverView_authorLay://作者头像点击
                openAuthorPage();
                break;
            case R.id.comicOverView_updateTime://投递详情
                // Reads book.bigbook_id, so this relies on setBookData having supplied a book.
                startActivity(new Intent(getActivity(), DeliverDetailsActivity.class).putExtra("bigbookid", book.bigbook_id));
                break;
            case R.id.comicOverView_animPlayLay://播放动画点击
                openAnimePage();
                break;
            case R.id.comicOverView_writeDiscuss://写讨论点击
                // A logged-out user is sent to login with code 20. A logged-in user needs a
                // network and a book id before the post-discussion screen opens, otherwise a
                // network-error toast is shown.
                if (TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(loginIntent, 20);
                }else if(CommonUtils.isNetworkAvailable(getActivity())){
                    if(book == null || CommonUtils.isEmpty(book.bigbook_id)) {
                        ToastUtil.showLong(getActivity(), getString(R.string.netWrong));
                    }else {
                        Intent intent = new Intent(getActivity(), PostComicDiscussActivity.class);
                        intent.putExtra(PostComicDiscussActivity.EXTRA_BOOK_NAME, book.bigbook_name);
                        intent.putExtra(PostComicDiscussActivity.EXTRA_BOOK_ID, book.bigbook_id);
                        intent.putExtra(PostComicDiscussActivity.EXTRA_FROM, PostComicDiscussActivity.BOOK_DETAIL_ACTIVITY_NAME);
                        intent.putExtra(PostComicDiscussActivity.EXTRA_COVER_URL, book.coverurl);
                        intent.putExtra(PostComicDiscussActivity.EXTRA_SUPERSCRIPT,"");
                        startActivity(intent);
                    }
                }else {
                    ToastUtil.showLong(getActivity(), getString(R.string.netWrong));
                }
                break;
            default:
                break;
        }
    }

    public void retryLoad() {
        // Rebinds the summary first, which covers a first resume that skipped binding for lack of
        // network, then re-requests the current page.
        bindBookInfo(book);
        loadPage(pageNo);
    }
    /**
     * 刷新讨论列表第一页
     */
    private void refreshFirstPage() {
        // Resets paging, asks for page 1, and restores the footer spinner and loading text that
        // showNoMore blanked.
        noMoreData=false;
        loadPage(1);
        progressBar.setVisibility(View.VISIBLE);
        moreText.setText(getString(R.string.loading));
    }

    /**
     * 打开作者主页
     */
    public void openAuthorPage() {
        // Needs a bound book with an author name and a real author user id. An empty id or "0"
        // shows a toast instead.
        if(detailBook == null || TextUtils.isEmpty(detailBook.bigbook_author) || TextUtils.isEmpty(detailBook.authoruserid) || TextUtils.equals(detailBook.authoruserid, "0")){
            ToastUtil.showLong(getActivity(), getString(R.string.author_not_have_userid));
            return;
        }
        Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
        intent.putExtra("userid", detailBook.authoruserid);
        startActivity(intent);
    }

    /**
     * 打开动画播放界面
     */
    public void openAnimePage() {

        // Does nothing until bindBookInfo has set detailBook, and it passes the book's vedioid as
        // the video id.
        if(detailBook != null)  getActivity().startActivity(new Intent(getActivity(), AnimeDetailActivity.class).putExtra("videoid", detailBook.vedioid));
    }

    @Override
    public void onDestroy() {
        // Clears the row listeners and items so the adapter no longer points back into this
        // fragment, then unregisters from EventBus, matching onCreate.
        if(discussAdapter!=null){
            discussAdapter.setOnItemClickListener((RecyclerItemListeners.OnItemClickListener)null);
            discussAdapter.setOnItemLongClickListener((RecyclerItemListeners.OnItemLongClickListener)null);
            discussAdapter.clearItems();
        }
        if(authorLayout!=null)
            authorLayout.setOnClickListener(null);

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 20 is the login request used by the like, reply, more and write handlers. The
        // result code is not checked, so every return from login reloads page one and the role
        // data.
        if(requestCode == 20) {
            refreshFirstPage();
            loadUserRoles();
            requestRoleList();
        }
    }

    public void onEventMainThread(String event) {
        // Any subscriber posting "refresh_bookbloglist" reloads the discussion list from page one,
        // but only once initViews has created the adapter.
        if("refresh_bookbloglist".equals(event)) {
            if (discussAdapter != null) {
                refreshFirstPage();
            }
        }
    }
    public void onEventMainThread(BlogEvent event) {
        // UserBadgeUtils applies the event's change to the matching row in this list.
        if(event != null){
            if(discussRecycler != null && discussAdapter != null){
                // 修改数据
                UserBadgeUtils.updateByEvent(event,discussRecycler,discussAdapter);
            }
        }
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy){
            super.onScrolled(recyclerView, dx, dy);
            // Records the last visible adapter position for the check in onScrollStateChanged.
            lastVisiblePosition=RecyclerViewUtils.findLastVisibleItemPosition(recyclerView);

        }
        @Override
        public void onScrollStateChanged( RecyclerView recyclerView, int newState){
            super.onScrollStateChanged(recyclerView, newState);
            // Subtracting one gives the footer's index. For example, with 21 items, the footer
            // sits at 20, and paging fires once position 20 is the last one visible. Unlike the
            // scroll-view check, this path increments pageNo itself and has no loadingPage guard.
            int count = discussAdapter.getItemCount() -1;//减去脚布局
            //计算到最后一个显示的position 位置
            if (recyclerView.getLayoutManager().getChildCount() > 0
                    && lastVisiblePosition == count) {
                if (!noMoreData) {
                    pageNo++;
                    loadPage(pageNo);
                }
            }
        }
    };
    /**
     * Applies the same rule as the scroll-view bottom check: request the next page while more
     * exist, otherwise blank the footer. onRefresh does nothing.
     */
    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (!noMoreData) {
                loadPage(pageNo+1);
            } else {
                showNoMore();
            }
        }

        @Override
        public void onRefresh() {

        }
    };
}
