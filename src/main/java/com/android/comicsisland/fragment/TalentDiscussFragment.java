/*
 * Shows a user's discussion posts as a paged, multi-layout list inside the host
 * TalentDetailActivity, whose currentUserId picks the author. Pages are posted with request code
 * 111 and come back through finishQuery to parseDiscussList, which appends them to DiscussAdapter;
 * scrolling to the bottom while idle asks for the next page. Praise taps change the item at once
 * and then post code 222, reply taps open ReplyActivity with code 21, and a missing login opens
 * LoginActivity with code 20, which resets paging and reloads. Book posts can be saved to the
 * local MY_COLLECTION and SYNC_INFO tables on a background thread. pageNo, noMoreData,
 * lastVisibleItem and clickedPosition carry state between these callbacks.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.CircleDetailActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.ReplyActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WallpaperDetailActivity;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.download.DownloadHelper;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.userfunction.ComicApi;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for the network-settings button and the scroll listener that
 * drives paging, so the list and the fragment share one set of paging fields.
 */
public class TalentDiscussFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener{

    private ListView listView;
    private ImageView emptyView;
    /**
     * Holds every post loaded so far; each new page is appended, and it is emptied only after a
     * return from the login screen.
     */
    private DiscussAdapter adapter;
    private DisplayImageOptions avatarOptions;      //用户头像的options
    private DisplayImageOptions picOptions;         //帖子图片的options
    private DisplayImageOptions bigPicOptions;      //自定义帖子大图的options
    private DisplayImageOptions emptyOptions;       //空页面的options
    /**
     * Set by casting the host in onActivityCreated; it supplies currentUserId for requests,
     * setUserLevelIcon for rows and runOnUiThread for the collection thread.
     */
    private TalentDetailActivity talentActivity;
    /**
     * Opened in onActivityCreated and used only by addToCollection, including from its background
     * thread.
     */
    private DatabaseOperator dbHelper;

    /**
     * -1 means no reply is pending; a row's reply tap stores its position so the result for
     * request code 21 knows which post to move to the top.
     */
    private int clickedPosition = -1;     //记录列表中被点击的帖子位置
    /**
     * One-based page number sent as "pageno"; the scroll handler raises it before a request,
     * failQuery lowers it again, and a return from login sets it back to 1.
     */
    private int pageNo = 1;
    /**
     * Set when a page returns fewer than 20 posts; while true, reaching the bottom of the list
     * asks for nothing more.
     */
    private boolean noMoreData = false;
    /**
     * Updated by onScroll as firstVisibleItem + visibleItemCount; for example rows 15 to 19 on
     * screen give 20, which equals a 20-item adapter and counts as the bottom.
     */
    private int lastVisibleItem = 0;      //可见区域最后一项的下一个位置
    /**
     * Written by the collection thread from the first source's book_id and read later by the
     * UI-thread runnable that writes the SYNC_INFO row.
     */
    private String bookId = null;         //添加到收藏夹时候获取的id

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Image options are built once per fragment and reused by every row bind, avatars with a
        // plain colour placeholder and disk caching.
        avatarOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.color.whites);
        // Thumbnail options for the up-to-six post pictures use EXACTLY scaling and RGB_565 to
        // keep the grid's bitmaps small.
        picOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY,Bitmap.Config.RGB_565);
        // The single large picture of a type 2 post is stretched to its view with
        // EXACTLY_STRETCHED.
        bigPicOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.color.C2, true, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
        emptyOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.drawable.discuss_null_bg, false, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_discuss, container, false);
    }

    /**
     * Order matters here: the database must be open before any collection tap, and initViews must
     * create the adapter before the first page result reaches parseDiscussList.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dbHelper = DatabaseOperator.getInstance(getActivity());
        dbHelper.open();

        // The host must be a TalentDetailActivity, or this cast throws ClassCastException.
        talentActivity = (TalentDetailActivity)getActivity();
        initViews();

        // The first page is requested only when the host cast gave a value; later pages come from
        // the scroll handler.
        if (talentActivity != null) {
            loadDiscussList(talentActivity.currentUserId);
        }
    }

    private void initViews() {
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        listView = (ListView)getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        adapter = new DiscussAdapter();
        listView.setAdapter(adapter);
        // Rows draw their own spacing, so the ListView divider is removed.
        listView.setDivider(null);
        listView.setOnScrollListener(this);
        //给帖子设置监听器
        listView.setOnItemClickListener(new DiscussItemClickListener());
        emptyView = (ImageView)getView().findViewById(R.id.emptyView);
    }

    /**
     * 根据作者Id获取讨论列表
     */
    private void loadDiscussList(String uid) {
        // Nothing is requested when offline or when the author id is empty, so finishQuery never
        // runs and the list keeps whatever it already shows.
        if (CommonUtils.isNetworkAvailable(talentActivity) && !TextUtils.isEmpty(uid)) {
            JSONObject obj = new JSONObject();
            try {
                // All values but pageno are sent as strings; the page size of "20" is the same
                // figure parseDiscussList uses to detect the last page.
                obj.put("communityid", "0");
                obj.put("pageno", pageNo);
                obj.put("pagesize", "20");
                obj.put("sort", "1");
                obj.put("isgood", "2");
                obj.put("userid", uid);
                obj.put("type", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The shared request parameters are cleared before each post so this query carries
            // only the JSON body built above.
            reqParam.clear();
            // Request code 111 tells finishQuery and failQuery that the result belongs to the post
            // list.
            exePostQuery(ApiConstants.API_BASE_URL + ApiConstants.GET_DISCUSS_LIST_V2_PATH, obj, true, 111);
        }
    }

    /**
     * Routes each finished request by its code: 111 for a page of posts, 222 for a praise toggle;
     * a null result is ignored for both.
     */
    @Override
    protected void finishQuery(String result, int requestCode) {
        super.finishQuery(result, requestCode);
        if (result != null) {
            switch (requestCode) {
                case 111:
                    // Parsing happens first so the empty check below sees the adapter after the
                    // new page has been added.
                    parseDiscussList(result);

                    // When no posts are loaded at all, for example a first page that is empty or a
                    // non-200 response, the list is hidden and the placeholder image is shown
                    // instead.
                    if (adapter == null || adapter.getCount() <= 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        // The placeholder is loaded through the image loader with a drawable URI,
                        // so it uses emptyOptions like any other image.
                        imageLoader.displayImage("drawable://2131231430", emptyView, emptyOptions, null);
                    }
                    break;
                case 222:
                    // The list was already changed in praiseDiscuss before this request was sent,
                    // so the UI does not wait on this response.
                    handlePraiseResponse(result);
                    break;
            }
        }
    }

    @Override
    protected void failQuery(Throwable error, String content, int requestCode, String url) {
        super.failQuery(error, content, requestCode, url);
        // A failed page steps pageNo back so the same page is asked for again.
        if (requestCode == 111 && pageNo > 1) {
            // For example a failed request for page 3 leaves pageNo at 2, so the next idle scroll
            // to the bottom raises it to 3 and asks for the same page; a failed page 1 stays at 1.
            pageNo--;
        }
    }

    private void handlePraiseResponse(String result) {

    }

    /**
     * 解析作者讨论列表json数据
     */
    private void parseDiscussList(String result) {
        // The response code is compared as the string "200"; any other code shows the server's
        // code_msg as a toast and adds nothing.
        try {
            String status = CommonUtils.getJsonValue(result, "code");
            if ("200".equals(status)) {
                String info = CommonUtils.getJsonValue(result, "info");
                // Requiring more than two characters skips an empty JSON array, since "[]" is
                // exactly two characters long.
                if (!TextUtils.isEmpty(info) && info.length() > 2) {
                    List<DiscussBookListBean> list = JsonUtils2.fromJson(info, new TypeToken<ArrayList<DiscussBookListBean>>() {}.getType());
                    if (list != null && !list.isEmpty()) {
                        // A short page marks the end: 13 posts set noMoreData, so later scrolls to
                        // the bottom request nothing; an empty page adds nothing and leaves
                        // noMoreData as it was.
                        if (list.size() < 20) {
                            noMoreData = true;
                        }
                        // addItems notifies the list itself, so the new rows appear without
                        // another call.
                        adapter.addItems(list);
                    }
                }
            } else {
                ToastUtil.showMessage(talentActivity, CommonUtils.getJsonValue(result, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
     * The checkConnected view sends the user to the system network settings.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkConnected:
                NetworkSettingsUtils.openSettings(getActivity());
                break;
        }
    }

    /**
     * Without a logged-in uid, the login screen is opened with request code 20 unless the name
     * from getTopActivity already contains ".LoginActivity", which keeps a second login screen
     * from being stacked; with a uid, the post goes to ReplyActivity under code 21.
     */
    public void openReply(DiscussBookListBean discussBean) {
        String packageName = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.contains(packageName, ".LoginActivity")) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(loginIntent, 20);
                Toast.makeText(getActivity(), getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent intent = new Intent(getActivity(), ReplyActivity.class);
            intent.putExtra("DiscussBookListBean", discussBean);
            startActivityForResult(intent, 21);
        }
    }

    /**
     * Toggles praise on the post at position before the server answers: ispraised "0" becomes "1"
     * with praisenum raised by one, and "1" becomes "0" with it lowered by one. The request then
     * sends the old ispraised as praisetype, so for a post with "0" and "7" the row shows "1" and
     * "8" and the server gets praisetype "0". Login is checked first in the same way as openReply.
     */
    public void praiseDiscuss(String ispraised, String discussId, int position) {
        String packageName = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.contains(packageName, ".LoginActivity")) {
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(loginIntent, 20);
                Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (ispraised.equals("0")) {
                Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                // getItem returns null for an out-of-range position, so a stale position from a
                // recycled row changes nothing.
                if (adapter != null && adapter.getItem(position) != null) {
                    DiscussBookListBean discussBean = (DiscussBookListBean)adapter.getItem(position);
                    discussBean.ispraised = "1";
                    // praisenum is kept as a string; an empty or non-numeric one, for example
                    // "1.2k", counts as zero.
                    discussBean.praisenum = String.valueOf(NumberUtils.toInt(discussBean.praisenum) + 1);
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                if (adapter != null && adapter.getItem(position) != null) {
                    DiscussBookListBean discussBean = (DiscussBookListBean)adapter.getItem(position);
                    discussBean.ispraised = "0";
                    // Lowering works on the parsed count, so a praisenum of "0" with ispraised "1"
                    // is shown as "-1".
                    discussBean.praisenum = String.valueOf(NumberUtils.toInt(discussBean.praisenum) - 1);
                    adapter.notifyDataSetChanged();
                }
            }
            // The local change above is made before this network check, so offline the toast
            // appears but the row keeps its new state.
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                JSONObject object = new JSONObject();
                try {
                    object.put("discussid", discussId);
                    object.put("discusstype", "1");
                    // A null uid is sent as an empty string rather than leaving the key out.
                    object.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                    object.put("praisetype", ispraised);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reqParam.clear();
                // Request code 222 makes finishQuery hand the answer to handlePraiseResponse.
                exePostQuery(ApiConstants.API_BASE_URL + ApiConstants.PRAISE_ADD_PATH, object, false, 222);
            } else {
                Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the login screen, whatever its resultCode, throws away the loaded posts
        // and starts again from page 1.
        if (requestCode == 20) {
            // clearItems does not notify, so the list is told here and empties before the new
            // first page arrives.
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            //重置帖子页码
            pageNo = 1;
            noMoreData = false;
            //重新加载
            if (talentActivity != null) {
                loadDiscussList(talentActivity.currentUserId);
            }
        }
        if (requestCode == 21) {
            // The reply screen reports a submitted reply through the boolean extra "isDiscuss"; no
            // data intent means nothing was submitted.
            boolean isDiscuss = false;
            if (data != null) {
                isDiscuss = data.getBooleanExtra("isDiscuss", false);
            }
            LogUtils2.debug("sampleuser", "Reply结果====isDiscuss===========" + isDiscuss);
            // The move needs the position stored by the row's reply tap; once done the position is
            // set back to -1 so a later result cannot move a row twice.
            if (isDiscuss && clickedPosition != -1) {
                //讨论提交后，将被点击的条目移置到首位，并刷新列表
                if (adapter != null) {
                    // The post is read before it is removed, then put back at index 0; with
                    // clickedPosition 4, the posts at 0 to 3 shift down to 1 to 4 and the replied
                    // post becomes the first row.
                    DiscussBookListBean discussBean = (DiscussBookListBean) adapter.getItem(clickedPosition);
                    adapter.removeItem(clickedPosition);
                    adapter.insertItem(discussBean);
                    clickedPosition = -1;
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 添加到收藏功能
     * @param bigBookId  漫画id
     */
    private void addToCollection(final String bigBookId) {
        // Saves the comic behind a book post to the local collection unless a MY_COLLECTION row
        // with the same BIGMID already exists; an empty id does nothing.
        Cursor cursor = null;
        if (!TextUtils.isEmpty(bigBookId)) {
            try {
                //判断改漫画是否已经存在收藏中
                cursor = dbHelper.rawQuery("select * from MY_COLLECTION where BIGMID = ?", new String[]{bigBookId});
                if (cursor != null && cursor.getCount() <= 0) {
                    ToastUtil.showToast(talentActivity, talentActivity.getString(R.string.add_collection_ing));
                    // Both API calls are network requests, so the lookup, parsing and insert run
                    // on a new thread and only toasts and the SYNC_INFO write go back to the UI
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Chapters and details are fetched one after the other; comicsdetail
                            // is read from the chapters' info object and comicssource from the
                            // details' info object.
                            String bookChapters = ComicApi.getBigBookChapters(getActivity(), bigBookId);
                            String bookDetail = ComicApi.getBigBookDetail(getActivity(), bigBookId);
                            String comicsDetailJson = CommonUtils.getJsonValue(CommonUtils.getJsonValue(bookChapters, "info"), "comicsdetail");
                            ArrayList<BigBookBean> bookList = new ArrayList<BigBookBean>();
                            ContentValues mycValues = null;
                            // Only the first BigBookBean is used to fill the row; an empty or
                            // missing comicsdetail leaves mycValues null and nothing is saved.
                            if (comicsDetailJson != null && !comicsDetailJson.isEmpty()) {
                                bookList = JsonUtils2.fromJson(comicsDetailJson, new TypeToken<ArrayList<BigBookBean>>() {
                                }.getType());
                                if (bookList != null && bookList.size() > 0) {
                                    mycValues = new ContentValues();
                                    mycValues.put("communitysectionid", bookList.get(0).communitysectionid);
                                    mycValues.put("bigmid", bookList.get(0).bigbook_id); //大漫画编号
                                    mycValues.put("bigmname", bookList.get(0).bigbook_name); //大漫画名
                                    // The remaining columns get fixed starting values for a comic
                                    // that has not been read yet, with readtime set to now.
                                    mycValues.put("lastselect", 0); //是否为最后一次选择
                                    mycValues.put("mname", bookList.get(0).bigbook_name);
                                    mycValues.put("cid", "0");
                                    mycValues.put("cname", "0");
                                    mycValues.put("cnum", 0);
                                    mycValues.put("author", bookList.get(0).bigbook_author); //大漫画作者
                                    mycValues.put("score", bookList.get(0).gradescore); //大漫画评分
                                    mycValues.put("logourl", bookList.get(0).coverurl); //大漫画封面
                                    mycValues.put("processtype", bookList.get(0).progresstype); //大漫画性质
                                    mycValues.put("readtime", CommonUtils.getCurrentTime());
                                    mycValues.put("upflag", 0); //更新的旗标
                                    mycValues.put("cate", 1);
                                    mycValues.put("pageurl", "");
                                    mycValues.put("first", 1);
                                    mycValues.put("CLICKPID", 0);
                                }
                            }
                            // Cleared before the sources are read so the id of an earlier add is
                            // not written for this comic.
                            bookId = null;
                            String comicsSourceJson = CommonUtils.getJsonValue(CommonUtils.getJsonValue(bookDetail, "info"), "comicssource");
                            ArrayList<SourceBean> sourcesList = new ArrayList<SourceBean>();
                            // As with the post list, a source array of "[]" or shorter is skipped.
                            if (!TextUtils.isEmpty(comicsSourceJson) && comicsSourceJson.length() > 2) {
                                sourcesList = JsonUtils2.fromJson(comicsSourceJson, new TypeToken<ArrayList<SourceBean>>() {
                                }.getType());
                                if (sourcesList != null && !sourcesList.isEmpty()) {
                                    // When sources exist but the detail row could not be built,
                                    // the thread stops here with no insert, no toast and no event.
                                    if (mycValues == null) {
                                        return;
                                    }
                                    // The first source decides the book id and the update fields
                                    // stored with the collection row.
                                    bookId = sourcesList.get(0).book_id;
                                    mycValues.put("UPDATAPARTNAME", sourcesList.get(0).updatemessage);
                                    mycValues.put("mid", bookId);
                                    mycValues.put("LASTUPTIME", sourcesList.get(0).updatedate);
                                    mycValues.put("lastupcid", sourcesList.get(0).updatemessage);
                                }
                            }
                            if (mycValues != null) {
                                // A positive row id from insertRow is treated as success.
                                long id = dbHelper.insertRow("MY_COLLECTION", mycValues);
                                if (id > 0) {
                                    // On success the SYNC_INFO row, the saved book sources and the
                                    // confirmation toast are done on the UI thread, reading bookId
                                    // as the thread left it.
                                    talentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ContentValues syncValues = new ContentValues();
                                            syncValues.put("BIGMID", bigBookId);
                                            syncValues.put("CID", "0");
                                            syncValues.put("TYPE", 0);
                                            syncValues.put("PAGEINDEX", "0");
                                            syncValues.put("LASTREADTIME", CommonUtils.getCurrentTime());
                                            syncValues.put("MID", bookId);
                                            syncValues.put("CNAME", "");
                                            dbHelper.insertRow("SYNC_INFO", syncValues);
                                            DownloadHelper.saveBookSources(getActivity(), bigBookId);
                                            ToastUtil.showToast(talentActivity, talentActivity.getString(R.string.add_bookrack));
                                        }
                                    });
                                } else {
                                    talentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast(talentActivity, talentActivity.getString(R.string.add_shelf_fail));
                                        }
                                    });
                                }
                                // The event is posted after any insert attempt, whether the row
                                // was written or not.
                                EventBus.getDefault().post("1");
                            }
                        }
                    }).start();
                } else if (cursor != null && cursor.getCount() > 0) {
                    ToastUtil.showToast(talentActivity, talentActivity.getString(R.string.collection_added));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    /**
     * Asks for the next page only when scrolling stops with the last row on screen, there are more
     * pages, an author id is set and the network is up. For example 40 loaded posts with rows 35
     * to 39 visible give lastVisibleItem 40, so pageNo goes from 2 to 3 and page 3 is requested.
     * With no posts loaded, lastVisibleItem 0 equals the count 0, so the same test also passes.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int itemsLastIndex = adapter.getCount();
            if (lastVisibleItem == itemsLastIndex) {
                if (!noMoreData) {
                    if (talentActivity != null && !TextUtils.isEmpty(talentActivity.currentUserId)
                            && CommonUtils.isNetworkAvailable(talentActivity)) {
                        pageNo++;
                        loadDiscussList(talentActivity.currentUserId);
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The sum is one past the last visible row, which is why it is compared with getCount
        // rather than getCount - 1.
        lastVisibleItem = firstVisibleItem + visibleItemCount;
    }

    /**
     * Keeps the loaded posts in one list and shows each with one of three layouts chosen by its
     * discusstype.
     */
    class DiscussAdapter extends BaseAdapter{
        private List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();

        /**
         * Only this method notifies the list; clearItems, removeItem and insertItem leave
         * notifying to their callers so several changes can be shown at once.
         */
        public void addItems(List<DiscussBookListBean> beanList) {
            items.addAll(beanList);
            notifyDataSetChanged();
        }

        public void clearItems() {
            items.clear();
        }

        public void removeItem(int position) {
            items.remove(position);
        }

        public void insertItem(DiscussBookListBean discussBean) {
            items.add(0, discussBean);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Out-of-range positions give null instead of throwing, which the praise and item-click
         * code rely on.
         */
        @Override
        public Object getItem(int position) {
            if (position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        /**
         * The row id is just the position, so it changes when rows move.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the parsed discusstype. getView only builds a holder for 0, 1 and
            // 2, so any other value is shown with the type 0 layout.
            DiscussBookListBean item = (DiscussBookListBean) getItem(position);
            // For example "1" gives the book layout, "5" is out of range and falls back to 0, and
            // an empty discusstype becomes -1 and also falls back to 0.
            int type = !TextUtils.isEmpty(item.discusstype) ? Integer.parseInt(item.discusstype) : -1;
            return type >= 0 && type < getViewTypeCount() ? type : 0;
        }

        /**
         * Must stay equal to the number of holder cases in getView, since ListView keeps one
         * recycle pool per type.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Builds or reuses a row for the post's layout type, then binds it. ListView hands back a
         * convertView only from the same type's pool, so the tag read in the reuse branch is
         * always the holder for that type.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            TextViewHolder textViewHolder = null;
            BookViewHolder bookViewHolder = null;
            DiyViewHolder diyViewHolder = null;
            final DiscussBookListBean item = (DiscussBookListBean) getItem(position);
            // A new row is inflated for its type and its child views are stored in a holder set as
            // the tag, so later binds skip findViewById.
            if (convertView == null) {
                switch (type) {
                    case 0:
                        textViewHolder = new TextViewHolder();
                        convertView = View.inflate(parent.getContext(), R.layout.talent_all_listview_item_discuss, null);
                        textViewHolder.avatar = (ImageView) convertView.findViewById(R.id.head);
                        textViewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                        textViewHolder.timeView = (TextView) convertView.findViewById(com.facebook.R.id.time);
                        textViewHolder.levelImage = (ImageView) convertView.findViewById(R.id.image_level);
                        textViewHolder.contentView = (TextView) convertView.findViewById(R.id.item_content);
                        textViewHolder.favourIcon = (ImageView) convertView.findViewById(R.id.favour);
                        textViewHolder.favourCountView = (TextView) convertView.findViewById(R.id.favour_count);
                        textViewHolder.discussCountView = (TextView) convertView.findViewById(R.id.discuss_count);
                        textViewHolder.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
                        textViewHolder.discussLayout = (LinearLayout) convertView.findViewById(R.id.discuss_layout);
                        textViewHolder.image1 = (ImageView)convertView.findViewById(R.id.image1);
                        textViewHolder.image2 = (ImageView)convertView.findViewById(R.id.image2);
                        textViewHolder.image3 = (ImageView)convertView.findViewById(R.id.image3);
                        textViewHolder.image4 = (ImageView)convertView.findViewById(R.id.image4);
                        textViewHolder.image5 = (ImageView)convertView.findViewById(R.id.image5);
                        textViewHolder.image6 = (ImageView)convertView.findViewById(R.id.image6);
                        textViewHolder.imageLayout = (RelativeLayout)convertView.findViewById(R.id.image_layout);
                        textViewHolder.imageLayout1 = (LinearLayout)convertView.findViewById(R.id.imageLayout1);
                        textViewHolder.imageLayout2 = (LinearLayout)convertView.findViewById(R.id.imageLayout2);
                        convertView.setTag(textViewHolder);
                        break;
                    case 1:
                        bookViewHolder = new BookViewHolder();
                        convertView = View.inflate(parent.getContext(), R.layout.talent_all_listview_item_book, null);
                        bookViewHolder.avatar = (ImageView) convertView.findViewById(R.id.head);
                        bookViewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                        bookViewHolder.timeView = (TextView) convertView.findViewById(com.facebook.R.id.time);
                        bookViewHolder.levelImage = (ImageView) convertView.findViewById(R.id.image_level);
                        bookViewHolder.contentView = (TextView) convertView.findViewById(R.id.item_content);
                        bookViewHolder.comicImage = (ImageView)convertView.findViewById(R.id.comic_item_img);
                        bookViewHolder.bookNameView = (TextView)convertView.findViewById(R.id.book_name);
                        bookViewHolder.bookTypeView = (TextView)convertView.findViewById(R.id.book_type);
                        bookViewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratingBar);
                        bookViewHolder.collectButton = (ImageView)convertView.findViewById(R.id.btn_collect);
                        bookViewHolder.favourIcon = (ImageView) convertView.findViewById(R.id.favour);
                        bookViewHolder.favourCountView = (TextView) convertView.findViewById(R.id.favour_count);
                        bookViewHolder.discussCountView = (TextView) convertView.findViewById(R.id.discuss_count);
                        bookViewHolder.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
                        bookViewHolder.discussLayout = (LinearLayout) convertView.findViewById(R.id.discuss_layout);
                        convertView.setTag(bookViewHolder);
                        break;
                    case 2:
                        diyViewHolder = new DiyViewHolder();
                        convertView = View.inflate(parent.getContext(), R.layout.talent_all_listview_item_diy, null);
                        diyViewHolder.avatar = (ImageView) convertView.findViewById(R.id.head);
                        diyViewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                        diyViewHolder.timeView = (TextView) convertView.findViewById(com.facebook.R.id.time);
                        diyViewHolder.levelImage = (ImageView) convertView.findViewById(R.id.image_level);
                        diyViewHolder.contentView = (TextView) convertView.findViewById(R.id.item_content);
                        diyViewHolder.comicImage = (ImageView)convertView.findViewById(R.id.comic_item_img);
                        diyViewHolder.favourIcon = (ImageView) convertView.findViewById(R.id.favour);
                        diyViewHolder.favourCountView = (TextView) convertView.findViewById(R.id.favour_count);
                        diyViewHolder.discussCountView = (TextView) convertView.findViewById(R.id.discuss_count);
                        diyViewHolder.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
                        diyViewHolder.discussLayout = (LinearLayout) convertView.findViewById(R.id.discuss_layout);
                        convertView.setTag(diyViewHolder);
                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        textViewHolder = (TextViewHolder) convertView.getTag();
                        break;
                    case 1:
                        bookViewHolder = (BookViewHolder) convertView.getTag();
                        break;
                    case 2:
                        diyViewHolder = (DiyViewHolder) convertView.getTag();
                        break;
                }
            }
            // Binding runs on every call, new or recycled, so every view in the holder is set
            // again for the current post.
            switch (type) {
                case 0:
                    imageLoader.displayImage(item.profileimageurl,textViewHolder.avatar,avatarOptions,null);
                    textViewHolder.nameView.setText(item.screenname);
                    if (!CommonUtils.isEmpty(item.createtime)) {
                        String timeStr = CommonUtils.formatTime(item.createtime);
                        textViewHolder.timeView.setText(timeStr);
                    }
                    // The level icon is set through the host activity, which maps userlevel to an
                    // image.
                    talentActivity.setUserLevelIcon(textViewHolder.levelImage, item.userlevel);
                    textViewHolder.contentView.setText(item.title);
                    if (item.picurls != null) {
                        // At most six pictures are shown; a post with 8 pictures shows the first
                        // 6.
                        int count = item.picurls.size() > 6 ? 6 : item.picurls.size();
                        // Three equal square cells fit the width left after 80dp and 12px of
                        // margins; for example a 1080px screen at density 3 gives (1080 - 240 -
                        // 12) / 3 = 276px each.
                        int width = (screenWidth - DensityUtils.dpToPx(parent.getContext(), 80.0F) - 12) / 3;

                        // One LayoutParams object taken from image1 is changed and shared by all
                        // six images, so every cell gets the same size.
                        ViewGroup.LayoutParams params = textViewHolder.image1.getLayoutParams();
                        params.height = width;
                        params.width = width;
                        textViewHolder.image1.setLayoutParams(params);
                        textViewHolder.image2.setLayoutParams(params);
                        textViewHolder.image3.setLayoutParams(params);
                        textViewHolder.image4.setLayoutParams(params);
                        textViewHolder.image5.setLayoutParams(params);
                        textViewHolder.image6.setLayoutParams(params);

                        // Pictures fill rows of three: 1 to 3 use only the first row with the
                        // second row GONE, 4 to 6 use both rows. Unused cells in a shown row are
                        // INVISIBLE so they keep their space and the shown images keep their size
                        // and place. A count of 0 falls to the default and hides both rows.
                        switch (count) {
                            case 1:
                                textViewHolder.imageLayout1.setVisibility(View.VISIBLE);
                                textViewHolder.imageLayout2.setVisibility(View.GONE);
                                textViewHolder.image1.setVisibility(View.VISIBLE);
                                textViewHolder.image2.setVisibility(View.INVISIBLE);
                                textViewHolder.image3.setVisibility(View.INVISIBLE);
                                imageLoader.displayImage(item.picurls.get(0).smallpicture,textViewHolder.image1,picOptions,null);
                                break;
                            case 2:
                                textViewHolder.imageLayout1.setVisibility(View.VISIBLE);
                                textViewHolder.imageLayout2.setVisibility(View.GONE);
                                textViewHolder.image1.setVisibility(View.VISIBLE);
                                textViewHolder.image2.setVisibility(View.VISIBLE);
                                textViewHolder.image3.setVisibility(View.INVISIBLE);
                                imageLoader.displayImage(item.picurls.get(0).smallpicture,textViewHolder.image1,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(1).smallpicture,textViewHolder.image2,picOptions,null);
                                break;
                            case 3:
                                textViewHolder.imageLayout1.setVisibility(View.VISIBLE);
                                textViewHolder.imageLayout2.setVisibility(View.GONE);
                                textViewHolder.image1.setVisibility(View.VISIBLE);
                                textViewHolder.image2.setVisibility(View.VISIBLE);
                                textViewHolder.image3.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(item.picurls.get(0).smallpicture,textViewHolder.image1,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(1).smallpicture,textViewHolder.image2,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(2).smallpicture,textViewHolder.image3,picOptions,null);
                                break;
                            case 4:
                                textViewHolder.imageLayout1.setVisibility(View.VISIBLE);
                                textViewHolder.imageLayout2.setVisibility(View.VISIBLE);
                                textViewHolder.image1.setVisibility(View.VISIBLE);
                                textViewHolder.image2.setVisibility(View.VISIBLE);
                                textViewHolder.image3.setVisibility(View.VISIBLE);
                                textViewHolder.image4.setVisibility(View.VISIBLE);
                                textViewHolder.image5.setVisibility(View.INVISIBLE);
                                textViewHolder.image6.setVisibility(View.INVISIBLE);
                                imageLoader.displayImage(item.picurls.get(0).smallpicture,textViewHolder.image1,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(1).smallpicture,textViewHolder.image2,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(2).smallpicture,textViewHolder.image3,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(3).smallpicture,textViewHolder.image4,picOptions,null);
                                break;
                            case 5:
                                textViewHolder.imageLayout1.setVisibility(View.VISIBLE);
                                textViewHolder.imageLayout2.setVisibility(View.VISIBLE);
                                textViewHolder.image1.setVisibility(View.VISIBLE);
                                textViewHolder.image2.setVisibility(View.VISIBLE);
                                textViewHolder.image3.setVisibility(View.VISIBLE);
                                textViewHolder.image4.setVisibility(View.VISIBLE);
                                textViewHolder.image5.setVisibility(View.VISIBLE);
                                textViewHolder.image6.setVisibility(View.INVISIBLE);
                                imageLoader.displayImage(item.picurls.get(0).smallpicture,textViewHolder.image1,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(1).smallpicture,textViewHolder.image2,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(2).smallpicture,textViewHolder.image3,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(3).smallpicture,textViewHolder.image4,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(4).smallpicture,textViewHolder.image5,picOptions,null);
                                break;
                            case 6:
                                textViewHolder.imageLayout1.setVisibility(View.VISIBLE);
                                textViewHolder.imageLayout2.setVisibility(View.VISIBLE);
                                textViewHolder.image1.setVisibility(View.VISIBLE);
                                textViewHolder.image2.setVisibility(View.VISIBLE);
                                textViewHolder.image3.setVisibility(View.VISIBLE);
                                textViewHolder.image4.setVisibility(View.VISIBLE);
                                textViewHolder.image5.setVisibility(View.VISIBLE);
                                textViewHolder.image6.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(item.picurls.get(0).smallpicture,textViewHolder.image1,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(1).smallpicture,textViewHolder.image2,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(2).smallpicture,textViewHolder.image3,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(3).smallpicture,textViewHolder.image4,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(4).smallpicture,textViewHolder.image5,picOptions,null);
                                imageLoader.displayImage(item.picurls.get(5).smallpicture,textViewHolder.image6,picOptions,null);
                                break;
                            default:
                                textViewHolder.imageLayout1.setVisibility(View.GONE);
                                textViewHolder.imageLayout2.setVisibility(View.GONE);
                                break;
                        }
                    } else {
                        textViewHolder.imageLayout1.setVisibility(View.GONE);
                        textViewHolder.imageLayout2.setVisibility(View.GONE);
                    }
                    // "1" means the viewer has praised the post, shown with the pressed icon and
                    // red count; any other value shows the normal icon and grey count.
                    if (item.ispraised.equals("1")) {
                        textViewHolder.favourIcon.setBackgroundResource(R.drawable.favour_pressed);
                        textViewHolder.favourCountView.setTextColor(Color.parseColor("#e7370c"));
                    } else {
                        textViewHolder.favourIcon.setBackgroundResource(R.drawable.favour_normal);
                        textViewHolder.favourCountView.setTextColor(Color.parseColor("#6e6e6e"));
                    }
                    textViewHolder.favourCountView.setText(item.praisenum);
                    textViewHolder.discussCountView.setText(item.replycount);
                    // Listeners are set on every bind so a recycled row's taps act on the post and
                    // position it shows now, not the one it showed before.
                    textViewHolder.favourLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current ispraised is passed so the toggle goes the way the row
                            // shows it.
                            praiseDiscuss(item.ispraised, item.id, position);
                        }
                    });
                    textViewHolder.discussLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stored before openReply so the reply result can find this post even
                            // after the list scrolls.
                            clickedPosition = position;
                            openReply(item);
                        }
                    });
                    break;
                case 1:
                    imageLoader.displayImage(item.profileimageurl,bookViewHolder.avatar,avatarOptions,null);
                    bookViewHolder.nameView.setText(item.screenname);
                    if (!CommonUtils.isEmpty(item.createtime)) {
                        String timeStr = CommonUtils.formatTime(item.createtime);
                        bookViewHolder.timeView.setText(timeStr);
                    }
                    talentActivity.setUserLevelIcon(bookViewHolder.levelImage, item.userlevel);
                    bookViewHolder.contentView.setText(item.title);
                    // Book posts show the comic cover, name and subject from the post itself
                    // rather than the post's pictures.
                    imageLoader.displayImage(item.coverurl,bookViewHolder.comicImage, picOptions, null);
                    bookViewHolder.bookNameView.setText(item.bookname);
                    bookViewHolder.bookTypeView.setText(item.sujectname);
                    // The score string is parsed to a float only when present; the rating bar is
                    // otherwise left unchanged.
                    if (!TextUtils.isEmpty(item.bigbookscore)) {
                        bookViewHolder.ratingBar.setRating(Float.parseFloat(item.bigbookscore));
                    }
                    bookViewHolder.collectButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The collect button saves the comic named by bigbookid, which
                            // addToCollection checks against the local collection first.
                            addToCollection(item.bigbookid);
                        }
                    });
                    if (item.ispraised.equals("1")) {
                        bookViewHolder.favourIcon.setBackgroundResource(R.drawable.favour_pressed);
                        bookViewHolder.favourCountView.setTextColor(Color.parseColor("#e7370c"));
                    } else {
                        bookViewHolder.favourIcon.setBackgroundResource(R.drawable.favour_normal);
                        bookViewHolder.favourCountView.setTextColor(Color.parseColor("#6e6e6e"));
                    }
                    bookViewHolder.favourCountView.setText(item.praisenum);
                    bookViewHolder.discussCountView.setText(item.replycount);
                    bookViewHolder.favourLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            praiseDiscuss(item.ispraised, item.id, position);
                        }
                    });
                    bookViewHolder.discussLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            openReply(item);
                        }
                    });
                    break;
                case 2:
                    imageLoader.displayImage(item.profileimageurl,diyViewHolder.avatar,avatarOptions,null);
                    diyViewHolder.nameView.setText(item.screenname);
                    if (!CommonUtils.isEmpty(item.createtime)) {
                        String timeStr = CommonUtils.formatTime(item.createtime);
                        diyViewHolder.timeView.setText(timeStr);
                    }
                    talentActivity.setUserLevelIcon(diyViewHolder.levelImage, item.userlevel);
                    diyViewHolder.contentView.setText(item.title);
                    // The DIY layout shows only the first picture, in its large form, with the
                    // stretched options.
                    if (item.picurls != null) {
                        imageLoader.displayImage(item.picurls.get(0).bigpicture,diyViewHolder.comicImage,bigPicOptions,null);
                    }
                    if (item.ispraised.equals("1")) {
                        diyViewHolder.favourIcon.setBackgroundResource(R.drawable.favour_pressed);
                        diyViewHolder.favourCountView.setTextColor(Color.parseColor("#e7370c"));
                    } else {
                        diyViewHolder.favourIcon.setBackgroundResource(R.drawable.favour_normal);
                        diyViewHolder.favourCountView.setTextColor(Color.parseColor("#6e6e6e"));
                    }
                    diyViewHolder.favourCountView.setText(item.praisenum);
                    diyViewHolder.discussCountView.setText(item.replycount);
                    diyViewHolder.favourLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            praiseDiscuss(item.ispraised, item.id, position);
                        }
                    });
                    diyViewHolder.discussLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            openReply(item);
                        }
                    });
                    break;
            }
            return convertView;
        }

        /**
         * Holds the views of a type 0 row: header, text, the six picture cells with their two
         * rows, and the praise and reply areas.
         */
        class TextViewHolder {
            public ImageView avatar;
            public TextView  nameView;
            public TextView timeView;
            public ImageView levelImage;
            public TextView contentView;
            public ImageView favourIcon;
            public TextView favourCountView;
            public TextView discussCountView;
            public LinearLayout favourLayout;
            public LinearLayout discussLayout;
            public ImageView image1;
            public ImageView image2;
            public ImageView image3;
            public ImageView image4;
            public ImageView image5;
            public ImageView image6;
            public RelativeLayout imageLayout;
            public LinearLayout imageLayout1;
            public LinearLayout imageLayout2;
        }
        /**
         * Holds the views of a type 2 row, which has one large picture in place of the picture
         * grid.
         */
        class DiyViewHolder {
            public ImageView avatar;
            public TextView  nameView;
            public TextView timeView;
            public ImageView levelImage;
            public TextView contentView;
            public ImageView comicImage;
            public ImageView favourIcon;
            public TextView favourCountView;
            public TextView discussCountView;
            public LinearLayout favourLayout;
            public LinearLayout discussLayout;
        }
        /**
         * Holds the views of a type 1 row, which adds the comic cover, name, subject, rating and
         * collect button.
         */
        class BookViewHolder {
            public ImageView avatar;
            public TextView  nameView;
            public TextView timeView;
            public ImageView levelImage;
            public TextView contentView;
            public ImageView comicImage;
            public TextView bookNameView;
            public TextView bookTypeView;
            public RatingBar ratingBar;
            public ImageView collectButton;
            public ImageView favourIcon;
            public TextView favourCountView;
            public TextView discussCountView;
            public LinearLayout favourLayout;
            public LinearLayout discussLayout;
        }

    }


    /**
     * 帖子条目被点击时触发的监听器
     */
    class DiscussItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Opens a detail screen by discusstype: "2" goes to WallpaperDetailActivity with a "from"
         * extra of 1 when communityid is "4" and 0 otherwise, "0" and "1" go to
         * CircleDetailActivity, and any other type does nothing. Both screens get the post's
         * communityid and id.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DiscussBookListBean discussBean = null;
            if (adapter != null) {
                discussBean = (DiscussBookListBean) adapter.getItem(position);
            }
            if (discussBean != null) {
                if (discussBean.discusstype.equals("2")) {
                    Intent intent = new Intent(getActivity(), WallpaperDetailActivity.class);
                    intent.putExtra("communityid", discussBean.communityid);
                    intent.putExtra("id",discussBean.id);
                    int from = 0;
                    if (discussBean.communityid.equals("4")) {
                        from = 1;
                    }
                    intent.putExtra("from", from);
                    startActivity(intent);
                } else if (discussBean.discusstype.equals("1") || discussBean.discusstype.equals("0")){
                    Intent intent = new Intent(getActivity(), CircleDetailActivity.class);
                    intent.putExtra("communityid",discussBean.communityid);
                    intent.putExtra("id",discussBean.id);
                    startActivity(intent);
                }

            }
        }
    }

}
