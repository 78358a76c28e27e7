/*
 * Shows a paged list of the current user's blog posts, fetching 20 per page with request tag 27 on
 * first load, when a scroll settles at the bottom, after a login result and on a "top" event. The
 * fragment and BlogListAdapter hold one shared list of BlogListBean. Rows appended while parsing
 * are therefore the same objects that the like, reply and event handlers edit by index. Each row
 * is classified as an original, book, repost or deleted-source post and shows either a picture
 * grid through BlogPicGridAdapter or a book card. selectedPosition records the row the user last
 * acted on so that later EventBus events can update or remove it.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogImagePreviewActivity;
import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.RePostDiscussActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.peltario.radiusimage.CircleImageView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 微博列表
 */

public class BlogListFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Set to the host activity in onActivityCreated and used for network checks, toasts and
     * database access, so it is null until then.
     */
    private Context context;
    private ListView listView;
    private BlogListAdapter adapter;
    /**
     * Three image option sets. avatarOptions is used for user icons, picOptions for grid
     * thumbnails and book covers, and emptyOptions for the empty-list image.
     */
    private DisplayImageOptions avatarOptions, picOptions, emptyOptions;
    private DatabaseOperator userManager;
    /**
     * Index into blogs of the row last clicked for detail, reply, repost or the more overlay, or
     * -1 when no row is selected. Event handlers read it to know which row to change.
     */
    private int selectedPosition = -1;
    private ImageView emptyImage;
    /**
     * One-based page number sent as "pageno". Scrolling increments it, failQuery decrements it,
     * and a reload resets it to 1.
     */
    private int pageNo = 1;
    /**
     * Set when a page comes back with fewer than 20 items. While it is set, scroll paging stops
     * until a reload clears it.
     */
    private boolean noMoreData = false;
    /**
     * True from the moment a tag-27 request is sent until finishQuery or failQuery handles that
     * tag, so only one page request runs at a time.
     */
    private boolean loadingPage = false;
    private String pendingQuery = null;
    /**
     * One past the index of the last visible row, updated on every scroll callback and compared
     * with the adapter count when scrolling stops.
     */
    private int lastVisibleIndex = 0;
    /**
     * Passed to BlogListAdapter by reference, so the adapter's add, clear and remove calls change
     * this same list that replyToBlog, praiseBlog and the event handler index into.
     */
    private List<BlogListBean> blogs = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thumbnails and covers scale exactly and decode as RGB_565, which uses two bytes per
        // pixel instead of four.
        picOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        // The avatar shows the same default icon while loading and on failure, and downloaded
        // avatars are cached on disk.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal) //设置图片下载期间显示的图片
                .showImageOnFail(R.drawable.log_icon_normal) //设置图片加载失败或Uri为空（null）显示的图片
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        emptyOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.drawable.discuss_null_bg, false, false);
        // Registration lets onEventMainThread receive string events. It is undone in onDestroy.
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.newfragment_publish_discuss, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views, the database helper and the first page load all wait until the activity exists,
        // because getView() and getActivity() are needed here.
        context = getActivity();
        userManager = DatabaseOperator.getInstance(context);
        // Opens the shared database helper before any row is bound.
        userManager.open();
        initListView();
        // Loads page 1 for the logged-in user. With no user id or no network, nothing is requested
        // and the list stays empty.
        loadBlogs(ApiConstants.CURRENT_USER.uid);
    }

    private void initListView() {
        // The list view's id comes from a sticky-navigation layout, and the empty image sits
        // beside it in the same layout.
        listView = (ListView) getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        adapter = new BlogListAdapter(blogs);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnScrollListener(this);
        // The list-level item click does nothing, because each row binds its own click listeners
        // in getView.
        listView.setOnItemClickListener(new NoopItemClickListener());
        emptyImage = (ImageView) getView().findViewById(R.id.emptyView);
    }

    /**
     * The uid argument only gates the request; the body sends the current user's id as
     * targetuserid. Pages are fixed at 20 items and the post type is always "8".
     */
    private void loadBlogs(String uid) {
        if (CommonUtils.isNetworkAvailable(context)) {
            if (!TextUtils.isEmpty(uid)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pageno", pageNo);
                    jsonObject.put("pagesize", "20");
                    jsonObject.put("targetuserid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                    jsonObject.put("type", "8");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Clears the inherited request parameter map so that nothing from an earlier
                // request is sent along with this JSON body.
                reqParam.clear();
                // Set before posting so that a scroll stop during the request cannot start a
                // second page load.
                loadingPage = true;
                exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, jsonObject.toString(), true, 27);
            }
        }
    }

    @Override
    protected void finishQuery(String strResult, int method) {
        super.finishQuery(strResult, method);
        // loadingPage is cleared for every tag-27 reply, even when strResult is null, so paging
        // can resume.
        if (method == 27) {
            loadingPage = false;
        }
        if (strResult != null) {
            switch (method) {
                case 27:
                    parseBlogList(strResult);
                    // The empty view is shown only when the list has no rows after parsing.
                    // Otherwise the list is shown and the empty view hidden.
                    if (adapter == null || adapter.getCount() <= 0) {
                        listView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                        // Besides showing the empty view, loads a fixed drawable URI into it with
                        // emptyOptions.
                        imageLoader.displayImage("drawable://2131231430", emptyImage, emptyOptions, null);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    protected void failQuery(Throwable error, String content, int method, String url) {
        // On a failed page request, the page number goes back by one, so the next scroll asks for
        // the same page again. For example, a failed request for page 3 leaves pageNo at 2.
        super.failQuery(error, content, method, url);
        if (method == 27) {
            loadingPage = false;
            pageNo--;
        }
    }

    private void parseBlogList(String strResult) {
        try {
            // Success is the string "200" in the top-level code field. Any other code shows the
            // server's code_msg as a toast and adds nothing.
            if ("200".equals(CommonUtils.getJsonValue(strResult, "code"))) {
                String info = CommonUtils.getJsonValue(strResult, "info");
                String list = CommonUtils.getJsonValue(info, "list");
                // A list string of two characters or fewer, such as "[]", is skipped, so the list
                // stays as it was.
                if (!TextUtils.isEmpty(list) && list.length() > 2) {
                    List<BlogListBean> listBeans = JsonUtils2.fromJson(list, new TypeToken<ArrayList<BlogListBean>>() {
                    }.getType());
                    if (listBeans != null && !listBeans.isEmpty()) {
                        // A short page marks the end. For example, 13 items set noMoreData, while
                        // exactly 20 leave paging open, and the next page may then come back
                        // empty.
                        if (listBeans.size() < 20) {
                            noMoreData = true;
                        }
                        // Appending through the adapter also grows the fragment's blogs list,
                        // because they share one list.
                        adapter.addBlogs(listBeans);
                    }
                }
            } else {
                ToastUtil.show(context, CommonUtils.getJsonValue(strResult, "code_msg"));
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

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that no event reaches a fragment whose views are
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the connectivity button is handled; it opens the system network settings.
            case R.id.checkConnected:
                NetworkSettingsUtils.openNetworkSettings(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Because the name follows EventBus's onEventMainThread convention, these events arrive on the
     * UI thread. "101" and "102" add one to the forward or reply count of the row in
     * selectedPosition, which a row click must have set first. For example, a forwardcount of "4"
     * becomes "5".
     */
    public void onEventMainThread(String evenType) {
        if ("101".equals(evenType)) {
            int count = Integer.valueOf(blogs.get(selectedPosition).forwardcount) + 1;
            blogs.get(selectedPosition).forwardcount = String.valueOf(count);
            adapter.notifyDataSetChanged();
        }
        if ("102".equals(evenType)) {
            int count = Integer.valueOf(blogs.get(selectedPosition).replycount) + 1;
            blogs.get(selectedPosition).replycount = String.valueOf(count);
            adapter.notifyDataSetChanged();
        }
        if ("delete_weibo".equals(evenType)) {
            // Removal happens only when a row is selected. selectedPosition is reset to -1 so a
            // second delete event cannot remove another row.
            if (selectedPosition != -1 && adapter != null) {
                adapter.removeBlog(selectedPosition);
                selectedPosition = -1;
                adapter.notifyDataSetChanged();
            }
        }
        // Clears and reloads from page 1 and clears noMoreData, so scroll paging works again after
        // the reload.
        if ("top".equals(evenType)) {
            adapter.clearBlogs();
            adapter.notifyDataSetChanged();
            pageNo = 1;
            noMoreData = false;
            loadBlogs(ApiConstants.CURRENT_USER.uid);
        }
    }

    /**
     * Binds each post to a reused row view. The list it holds is the fragment's blogs list, not a
     * copy. Only addBlogs notifies the view; after clearBlogs, removeBlog or addBlogAtTop, callers
     * must call notifyDataSetChanged themselves.
     */
    class BlogListAdapter extends BaseAdapter {
        private List<BlogListBean> blogs = new ArrayList<>();

        public BlogListAdapter(List<BlogListBean> children) {
            this.blogs = children;
        }

        public void addBlogs(List<BlogListBean> list) {
            blogs.addAll(list);
            notifyDataSetChanged();
        }

        public void clearBlogs() {
            blogs.clear();
        }

        public void removeBlog(int position) {
            blogs.remove(position);
        }

        public void addBlogAtTop(BlogListBean bean) {
            blogs.add(0, bean);
        }

        public int getCount() {
            return blogs.size();
        }

        public Object getItem(int i) {
            // Returns null for an index outside the list instead of throwing.
            return i >= 0 && i < blogs.size() ? blogs.get(i) : null;
        }

        public long getItemId(int i) {
            // The row position serves as the item id, so ids are not stable across inserts or
            // removals.
            return i;
        }

        public View getView(final int position, View convertView, final ViewGroup parent) {
            final BlogListBean blog = blogs.get(position);
            BlogViewHolder holder = null;
            // New rows look up all their child views once and keep them in a BlogViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                holder = new BlogViewHolder();
                convertView = View.inflate(BlogListFragment.this.getActivity(), R.layout.community_my_weibo_listview_item, null);
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
                holder.timeText = (TextView) convertView.findViewById(R.id.item_time);
                holder.contentText = (TextView) convertView.findViewById(R.id.item_content);
                holder.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
                holder.discussLayout = (LinearLayout) convertView.findViewById(R.id.discuss_layout);
                holder.repostLayout = (LinearLayout) convertView.findViewById(R.id.repost_layout);
                holder.favourIcon = (ImageView) convertView.findViewById(R.id.favour);
                holder.discussIcon = (ImageView) convertView.findViewById(R.id.discuss);
                holder.favourCount = (TextView) convertView.findViewById(R.id.favour_count);
                holder.discussCount = (TextView) convertView.findViewById(R.id.discuss_count);
                holder.repostCount = (TextView) convertView.findViewById(R.id.repost_count);
                holder.levelImage = (ImageView) convertView.findViewById(R.id.image_level);
                holder.weiboLayout = (RelativeLayout) convertView.findViewById(R.id.weibo_layout);
                holder.weiboContent = (TextView) convertView.findViewById(R.id.weibo_content);
                holder.picGrid = (GridView) convertView.findViewById(R.id.mGridView);
                holder.comicLayout = (RelativeLayout) convertView.findViewById(R.id.comic_layout);
                holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_layout);
                holder.comicCover = (ImageView) convertView.findViewById(R.id.comic_item_img);
                holder.collectButton = (ImageView) convertView.findViewById(R.id.btn_collect);
                holder.bookName = (TextView) convertView.findViewById(R.id.book_name);
                holder.bookType = (TextView) convertView.findViewById(R.id.book_type);
                holder.bookRating = (RatingBar) convertView.findViewById(R.id.book_level);
                holder.concernIcon = (ImageView) convertView.findViewById(R.id.image_concern);
                holder.vIcon = (ImageView) convertView.findViewById(R.id.item_v);
                holder.stickIcon = (ImageView) convertView.findViewById(R.id.stick_icon);
                // The pin icon is hidden only when the row is first inflated, and nothing later
                // shows it.
                holder.stickIcon.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (BlogViewHolder) convertView.getTag();
            }
            // A NullPointerException anywhere in this block ends binding at that point, and the
            // partly bound row is still returned.
            try {

                holder.concernIcon.setVisibility(View.GONE);
                holder.nameText.setText(CommonUtils.formatScreenName(blog.screenname));
                if (!CommonUtils.isEmpty(blog.createtime)) {
                    holder.timeText.setText(CommonUtils.formatTime(blog.createtime));
                }
                setV_Icon(blog.usertype, holder.vIcon);
                // Listeners are attached again on every bind because each one captures this row's
                // position and blog, and recycled views would otherwise act on an older post.
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        selectedPosition = position;
                        Intent detail = new Intent(BlogListFragment.this.getActivity(), NewWeiboDetailActivity.class);
                        detail.putExtra("id", blog.id);
                        startActivityForResult(detail, 22);
                    }
                });
                if (CommonUtils.isEmpty(blog.content)) {
                    holder.contentText.setVisibility(View.GONE);
                } else {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setClickable(true);
                    // When havelink is "1", the text is built with getClickableContent. Otherwise,
                    // extra info beans are taken from the content and passed to getClickableSpan
                    // together with mentions and topics.
                    if (blog.havelink != null && "1".equals(blog.havelink)) {
                        holder.contentText.setText(getClickableContent(blog.content, blog.ats, blog.topics));
                    } else {
                        ArrayList<ExtendInfoBean> cExtendInfoBeans = getExtendInfoBeans(blog.content);
                        holder.contentText.setText(getClickableSpan(blog.content, blog.ats, blog.topics, cExtendInfoBeans, null));
                    }
                    // LinkMovementMethod lets taps on the spans in the text reach their click
                    // handlers.
                    holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                }

                holder.contentText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        Intent detail = new Intent(BlogListFragment.this.getActivity(), NewWeiboDetailActivity.class);
                        detail.putExtra("id", blog.id);
                        startActivityForResult(detail, 22);
                    }
                });

                // The avatar opens the author's talent page, passing the avatar URL, name, level
                // and user id.
                imageLoader.displayImage(blog.profileimageurl, holder.avatar, avatarOptions, null);
                holder.avatar.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(parent.getContext(), TalentDetailActivity.class);
                        intent.putExtra("headurl", blog.profileimageurl);
                        intent.putExtra("username", blog.screenname);
                        intent.putExtra("level", blog.userlevel);
                        intent.putExtra("userid", blog.userid);
                        startActivity(intent);
                    }
                });

                // Levels "1" to "9" map to their level badges and "10" to the manager badge. Other
                // values set no background.
                if (blog.userlevel != null) {
                    if (blog.userlevel.equals("1")) {
                        holder.levelImage.setBackgroundResource(R.drawable.level1);
                    } else if (blog.userlevel.equals("2")) {
                        holder.levelImage.setBackgroundResource(R.drawable.level2);
                    } else if (blog.userlevel.equals("3")) {
                        holder.levelImage.setBackgroundResource(R.drawable.level3);
                    } else if (blog.userlevel.equals("4")) {
                        holder.levelImage.setBackgroundResource(R.drawable.level4);
                    } else if (blog.userlevel.equals("5")) {
                        holder.levelImage.setBackgroundResource(R.drawable.level5);
                    } else if (blog.userlevel.equals("6")) {
                        holder.levelImage.setBackgroundResource(R.drawable.level6);
                    } else if (blog.userlevel.equals("7")) {
                        holder.levelImage.setBackgroundResource(R.drawable.level7);
                    } else if (blog.userlevel.equals("8")) {
                        holder.levelImage.setBackgroundResource(R.drawable.level8);
                    } else if (blog.userlevel.equals("9")) {
                        holder.levelImage.setBackgroundResource(R.drawable.level9);
                    } else if (blog.userlevel.equals("10")) {
                        holder.levelImage.setBackgroundResource(R.drawable.manager);
                    }
                }
                // A post counts as liked only when ispraised is exactly "1"; the heart and the
                // count color follow that value.
                if (blog.ispraised.equals("1")) {
                    holder.favourIcon.setBackgroundResource(R.drawable.heart_pressed_2);
                    holder.favourCount.setTextColor(Color.parseColor("#e7370c"));
                } else {
                    holder.favourIcon.setBackgroundResource(R.drawable.heart_normal_2);
                    holder.favourCount.setTextColor(Color.parseColor("#999999"));
                }

                // A missing or zero count shows a text label in place of the number. For example,
                // praisecount "0" shows the praise label, while "12" shows 12.
                if (blog.praisecount != null && !blog.praisecount.equals("0")) {
                    holder.favourCount.setText(blog.praisecount);
                } else {
                    holder.favourCount.setText(getString(R.string.bloglist_praise));
                }
                if (blog.forwardcount != null && !blog.forwardcount.equals("0")) {
                    holder.repostCount.setText(blog.forwardcount);
                } else {
                    holder.repostCount.setText(getString(R.string.bloglist_repost));
                }
                if (blog.replycount != null && !blog.replycount.equals("0")) {
                    holder.discussCount.setText(blog.replycount);
                } else {
                    holder.discussCount.setText("评论");
                }
                holder.favourLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The values passed are the post's current flag and ids. praiseBlog
                        // changes the same bean through blogs.get(position).
                        praiseBlog(blog.ispraised, blog.id, position, blog.userid);
                    }
                });
                holder.discussLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        replyToBlog(position);
                    }
                });
                holder.repostLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A repost whose source post is missing cannot be reposted again, so the
                        // tap does nothing.
                        if (blog.type.equals("3") && blog.forwardinfo == null) {
                            return;
                        }
                        selectedPosition = position;
                        Intent intent = new Intent(BlogListFragment.this.getActivity(), RePostDiscussActivity.class);
                        // Reposting a repost sends the source post as repostBean and this post's
                        // text and author as the mention. The cover is the source's first small
                        // picture or, if it has none, the source author's avatar.
                        if (blog.type.equals("3")) {
                            intent.putExtra("author", blog.forwardinfo.screenname);
                            intent.putExtra("repost_content", CommonUtils.isEmpty(blog.forwardinfo.content) ? "" : blog.forwardinfo.content);
                            String coverUrl = blog.forwardinfo.picurls != null && blog.forwardinfo.picurls.size() > 0 ? blog.forwardinfo.picurls.get(0).smallpictureurl : blog.forwardinfo.profileimageurl;
                            intent.putExtra("coverurl", coverUrl);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("ats", blog.ats);
                            intent.putExtra("mBundle", bundle);
                            intent.putExtra("repostContent", blog.content);
                            intent.putExtra("atid", blog.userid);
                            intent.putExtra("atscreenname", blog.screenname);
                            intent.putExtra("repostBean", blog.forwardinfo);
                        } else {
                            intent.putExtra("author", blog.screenname);
                            intent.putExtra("repost_content", CommonUtils.isEmpty(blog.content) ? "" : blog.content);
                            String coverUrl = blog.picurls != null && blog.picurls.size() > 0 ? blog.picurls.get(0).smallpictureurl : blog.profileimageurl;
                            intent.putExtra("coverurl", coverUrl);
                            // For an original post, a new BlogItemBean is filled from the list
                            // bean's fields so that the repost screen receives a repostBean.
                            BlogItemBean rbi = new BlogItemBean();
                            rbi.typetagid = blog.typetagid;
                            rbi.id = blog.id;
                            rbi.userlevel = blog.userlevel;
                            rbi.forwardsourceid = blog.forwardsourceid;
                            if (blog.picurls != null) {
                                rbi.picurls = blog.picurls;
                            }
                            rbi.forwardcount = blog.forwardcount;
                            rbi.score = blog.score;
                            if (blog.bookinfo != null) {
                                rbi.bookinfo = blog.bookinfo;
                            }
                            if (blog.ats != null) {
                                rbi.ats = blog.ats;
                            }

                            rbi.goodtype = blog.goodtype;
                            rbi.createtime = blog.createtime;
                            rbi.replycount = blog.replycount;
                            rbi.praisecount = blog.praisecount;
                            rbi.userid = blog.userid;
                            rbi.type = blog.type;
                            rbi.content = blog.content;
                            if (blog.topics != null) {
                                rbi.topics = blog.topics;
                            }
                            intent.putExtra("repostBean", rbi);
                        }
                        startActivity(intent);

                    }
                });
                // Sorts each post into a layout case: 1 is original, 2 is a book post with book
                // info, 3 is a repost of an original, 4 is a repost of a book post, 5 is a repost
                // with no source, and 0 is anything else. For example, type "3" whose forwardinfo
                // has type "2" and book info is case 4.
                int type = 0;
                if (blog.type.equals("1")) {
                    type = 1;
                } else if (blog.type.equals("2") && blog.bookinfo != null) {
                    type = 2;
                } else if (blog.type.equals("3") && blog.forwardinfo != null) {
                    if (blog.forwardinfo.type.equals("1")) {
                        type = 3;
                    } else if (blog.forwardinfo.type.equals("2") && blog.forwardinfo.bookinfo != null) {
                        type = 4;
                    } else {
                        type = 0;
                    }
                } else if (blog.type.equals("3") && blog.forwardinfo == null) {
                    type = 5;
                }
                // bi becomes the post whose pictures or book are shown. For cases 1 and 2 it is a
                // copy built from this post; for cases 3 and 4 it is the forwarded post itself.
                // For any other case it stays empty.
                BlogItemBean bi = new BlogItemBean();
                // The quoted-source text is hidden by default and shown only for reposts whose
                // source has content.
                holder.weiboContent.setVisibility(View.GONE);
                if (type == 1 || type == 2) {
                    bi.typetagid = blog.typetagid;
                    bi.id = blog.id;
                    bi.userlevel = blog.userlevel;
                    bi.forwardsourceid = blog.forwardsourceid;
                    if (blog.picurls != null) {
                        bi.picurls = blog.picurls;
                    }
                    bi.forwardcount = blog.forwardcount;
                    bi.score = blog.score;
                    if (blog.bookinfo != null) {
                        bi.bookinfo = blog.bookinfo;
                    }
                    if (blog.ats != null) {
                        bi.ats = blog.ats;
                    }

                    bi.goodtype = blog.goodtype;
                    bi.createtime = blog.createtime;
                    bi.replycount = blog.replycount;
                    bi.praisecount = blog.praisecount;
                    bi.userid = blog.userid;
                    if (blog.topics != null) {
                        bi.topics = blog.topics;
                    }

                } else if (type == 3 || type == 4) {
                    bi = blog.forwardinfo;
                    if (!CommonUtils.isEmpty(bi.content)) {

                        holder.weiboContent.setVisibility(View.VISIBLE);
                        // The quoted text starts with "@name:". The name length is passed so that
                        // the span covers only the name. For example, "kai" with "hi" gives
                        // "@kai:hi" and a length of 3.
                        holder.weiboContent.setText(getRepostSpan("@" + bi.screenname + ":" + bi.content, bi.screenname.length(), bi.userid));
                        holder.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.weiboContent.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedPosition = position;
                                Intent detail = new Intent(BlogListFragment.this.getActivity(), NewWeiboDetailActivity.class);
                                detail.putExtra("id", blog.id);
                                startActivityForResult(detail, 22);
                            }
                        });
                    }
                }
                // Picture cases show the grid and hide the book card and the deleted notice.
                // Original posts use a white background, and reposts use a light grey one so the
                // quoted source stands out.
                if (type == 1 || type == 3) {
                    holder.picGrid.setVisibility(View.VISIBLE);
                    holder.comicLayout.setVisibility(View.GONE);
                    holder.deleteLayout.setVisibility(View.GONE);
                    if (type == 1) {
                        holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else {
                        holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    }
                    if (bi.picurls != null && bi.picurls.size() > 0) {
                        List<WeiboPicUrlBean> list = new ArrayList<WeiboPicUrlBean>();
                        list.addAll(bi.picurls);
                        boolean showMore = false;
                        // At most nine thumbnails are shown. If there are more, showMore makes the
                        // ninth cell carry a more overlay.
                        if (list.size() > 9) {
                            showMore = true;
                        }
                        while (list.size() > 9) {
                            list.remove(9);
                        }
                        int count = list.size();
                        // Each cell is a third of the screen width minus 20 dp, and the grid
                        // height adds 5 dp per row of spacing. For example, if the screen is 1080
                        // px and 20 dp is 60 px, each cell is 340 px, so five pictures in two rows
                        // need 680 plus 10 dp.
                        int itemWidth = (screenWidth - DensityUtils.dpToPx(getActivity(), 20.0F)) / 3;
                        RelativeLayout.LayoutParams gvParams = (RelativeLayout.LayoutParams) holder.picGrid.getLayoutParams();
                        if (count > 6) {
                            gvParams.height = itemWidth * 3 + DensityUtils.dpToPx(getActivity(), 15.0F);
                        } else if (count > 3) {
                            gvParams.height = itemWidth * 2 + DensityUtils.dpToPx(getActivity(), 10.0F);
                        } else {
                            gvParams.height = itemWidth + DensityUtils.dpToPx(getActivity(), 5.0F);
                        }
                        holder.picGrid.setLayoutParams(gvParams);
                        // A new grid adapter is made on each bind, carrying this post's id, the
                        // more flag and the row position.
                        BlogPicGridAdapter gridAdapter = new BlogPicGridAdapter(blog.id, showMore, position);
                        holder.picGrid.setAdapter(gridAdapter);
                        // pad the last grid row with placeholder items
                        List<WeiboPicUrlBean> nextList = new ArrayList<>();
                        // Counts of 1, 4 or 7 get two placeholders and 2, 5 or 8 get one, so the
                        // last row always has three cells. For example, 4 pictures become 6 grid
                        // items. Placeholders carry blog id "-2".
                        if (count == 1 || count == 4 || count == 7) {
                            nextList.addAll(list);
                            nextList.add(new WeiboPicUrlBean("-2"));
                            nextList.add(new WeiboPicUrlBean("-2"));
                            gridAdapter.addList(nextList);
                        } else if (count == 2 || count == 5 || count == 8) {
                            nextList.addAll(list);
                            nextList.add(new WeiboPicUrlBean("-2"));
                            gridAdapter.addList(nextList);
                        } else {
                            gridAdapter.addList(list);
                        }
                        holder.picGrid.setOnItemClickListener(new OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                                    View view, int picIndex, long id) {
                                // Counts the pictures in the post that was actually shown, using
                                // the forwarded post for reposts. The count is taken from the full
                                // list, not the capped one. A tap on a placeholder, whose index is
                                // at or past this count, opens the post detail instead. For
                                // example, with 2 pictures, index 2 is a placeholder.
                                int count = blog.type.equals("3") ? blog.forwardinfo.picurls.size() : blog.picurls.size();
                                if (picIndex >= count) {
                                    selectedPosition = position;
                                    Intent detail = new Intent(BlogListFragment.this.getActivity(), NewWeiboDetailActivity.class);
                                    detail.putExtra("id", blog.id);
                                    startActivityForResult(detail, 22);
                                } else {
                                    Intent intent = new Intent(BlogListFragment.this.getActivity(), BlogImagePreviewActivity.class);
                                    Bundle bundle = new Bundle();
                                    // The preview receives the post's full picture list and the
                                    // tapped index, so with more than nine pictures it can page
                                    // past the ninth.
                                    List<WeiboPicUrlBean> list = blog.type.equals("3") ? blog.forwardinfo.picurls : blog.picurls;
                                    bundle.putSerializable("picurls", (Serializable) list);
                                    intent.putExtra("mBundle", bundle);
                                    intent.putExtra("position", picIndex);
                                    startActivity(intent);
                                }

                            }
                        });
                    } else {
                        holder.picGrid.setVisibility(View.GONE);
                    }
                } else if (type == 2 || type == 4) {
                    holder.picGrid.setVisibility(View.GONE);
                    holder.comicLayout.setVisibility(View.VISIBLE);
                    holder.deleteLayout.setVisibility(View.GONE);
                    if (type == 2) {
                        holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    } else {
                        holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    }

                    holder.comicLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(BlogListFragment.this.getActivity(), BookDetailActivity.class);
                            // For a repost, the book id comes from the forwarded post's book info;
                            // otherwise it comes from the post's own book info.
                            String bookid = blog.type.equals("3") ? blog.forwardinfo.bookinfo.id : blog.bookinfo.id;
                            intent.putExtra("bigBookId", bookid);
                            startActivity(intent);
                        }
                    });

                    holder.bookName.setText(CommonUtils.isEmpty(bi.bookinfo.bookname) ? "" : bi.bookinfo.bookname);
                    holder.bookType.setText(bi.bookinfo.author);
                    if (!TextUtils.isEmpty(bi.score)) {
                        // The score is halved to fit the rating bar, so "8.6" shows 4.3 stars. An
                        // empty score leaves the rating as it was.
                        holder.bookRating.setRating(Float.parseFloat(bi.score) / 2);
                    }

                    imageLoader.displayImage(bi.bookinfo.coverurl, holder.comicCover, picOptions, null);
                    holder.collectButton.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String bookId = blog.type.equals("3") ? blog.forwardinfo.bookinfo.id : blog.bookinfo.id;
                            collectBook(bookId);
                        }
                    });
                } else if (type == 5) {
                    // Case 5 shows only the deleted-source notice and hides the grid, book card
                    // and quoted text.
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                    holder.picGrid.setVisibility(View.GONE);
                    holder.comicLayout.setVisibility(View.GONE);
                    holder.weiboContent.setVisibility(View.GONE);
                } else {
                    // Case 0 hides the notice, grid, book card and quoted text, so only the
                    // header, text and action bar remain.
                    holder.deleteLayout.setVisibility(View.GONE);
                    holder.picGrid.setVisibility(View.GONE);
                    holder.comicLayout.setVisibility(View.GONE);
                    holder.weiboContent.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
            }
            return convertView;
        }

        /**
         * Caches a row's child views so that rebinding a recycled row skips repeated findViewById
         * calls.
         */
        class BlogViewHolder {
            public CircleImageView avatar;
            public TextView nameText, timeText, contentText;
            public LinearLayout favourLayout, discussLayout, repostLayout;
            public ImageView favourIcon, discussIcon;
            public TextView favourCount, discussCount, repostCount;
            public ImageView levelImage;
            public RelativeLayout weiboLayout, comicLayout, deleteLayout;
            public GridView picGrid;
            public TextView weiboContent;
            public ImageView vIcon, stickIcon;

            public ImageView comicCover, collectButton;
            public TextView bookName, bookType;
            public RatingBar bookRating;
            public ImageView concernIcon;
        }
    }

    /**
     * Fills one post's thumbnail grid. It keeps the post id, whether a more overlay is needed, and
     * the list row position, which the overlay click copies into selectedPosition.
     */
    class BlogPicGridAdapter extends BaseListAdapter<WeiboPicUrlBean> {
        private boolean showMore;
        private String blogId;
        private int position;

        public BlogPicGridAdapter(String blogId, boolean showMore, int position) {
            this.blogId = blogId;
            this.showMore = showMore;
            this.position = position;
        }

        @Override
        public int getContentView() {
            return R.layout.blog_ninepic_girdview_item;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            // The position parameter here is the grid cell index. It hides the field of the same
            // name, which is why the overlay click reads BlogPicGridAdapter.this.position.
            WeiboPicUrlBean pi = getItem(position);
            ImageView img = getView(convertView, com.facebook.R.id.image);
            ImageView mark = getView(convertView, R.id.mark);
            ImageView more = getView(convertView, R.id.more);
            // Uses the same width formula as the grid height in getView, so cells are square and
            // fit the computed grid height.
            int itemWidth = (screenWidth - DensityUtils.dpToPx(getActivity(), 20.0F)) / 3;
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
            rParams.height = itemWidth;
            img.setLayoutParams(rParams);
            // Only the ninth cell (index 8) of a post with more than nine pictures shows the more
            // overlay.
            if (position == 8 && showMore) {
                more.setVisibility(View.VISIBLE);
            } else {
                more.setVisibility(View.GONE);
            }
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = BlogPicGridAdapter.this.position;
                    Intent detail = new Intent(BlogListFragment.this.getActivity(), NewWeiboDetailActivity.class);
                    detail.putExtra("id", blogId);
                    startActivityForResult(detail, 22);
                }
            });
            // Placeholder cells become INVISIBLE, not GONE, so they keep their grid slot. The GIF
            // mark appears when the thumbnail URL contains ".gif", in any letter case.
            if (!pi.blogid.equals("-2")) {
                img.setVisibility(View.VISIBLE);
                if (pi.smallpictureurl.toLowerCase().indexOf(".gif") != -1) {
                    mark.setVisibility(View.VISIBLE);
                } else {
                    mark.setVisibility(View.GONE);
                }
                imageLoader.displayImage(pi.smallpictureurl, img, picOptions, null);
            } else {
                img.setVisibility(View.INVISIBLE);
                mark.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Attached as the list's item click listener; row clicks are handled by listeners bound in
     * getView.
     */
    class NoopItemClickListener implements OnItemClickListener {
        public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 20, used when opening login, triggers a full reload from page 1.
        // Results for detail (22) and reply (21) change nothing here.
        if (requestCode == 20) {
            adapter.clearBlogs();
            adapter.notifyDataSetChanged();
            pageNo = 1;
            noMoreData = false;
            loadBlogs(ApiConstants.CURRENT_USER.uid);
        }
    }

    /**
     * With no logged-in user, opens login with request code 20 and shows a hint, unless the top
     * activity name contains ".LoginDialogActivity". When logged in, opens the reply screen for
     * the post at this index with request code 21.
     */
    public void replyToBlog(int position) {
        String topname = getTopActivity(getActivity());
        String uid = ApiConstants.CURRENT_USER.uid;
        if (CommonUtils.isEmpty(uid)) {
            if (!CommonUtils.contains(topname, ".LoginDialogActivity")) {
                Intent iNoLogin = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(iNoLogin, 20);
                Toast.makeText(getActivity(), getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent detail = new Intent(getActivity(), BlogReplyActivity.class);
            detail.putExtra("blogid", blogs.get(position).id);
            detail.putExtra("type", "0");
            detail.putExtra("bloguserid", blogs.get(position).userid);
            startActivityForResult(detail, 21);
        }
    }

    /**
     * Toggles the like on the post at this index. It uses the same login gate as replyToBlog but
     * with a like-specific hint.
     */
    public void praiseBlog(String ispraised, String id, int position, String bloguserid) {
        String topname = getTopActivity(getActivity());
        String uid = ApiConstants.CURRENT_USER.uid;
        if (CommonUtils.isEmpty(uid)) {
            if (!CommonUtils.contains(topname, ".LoginDialogActivity")) {
                Intent iNoLogin = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(iNoLogin, 20);
                Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The like state and count change locally before the request is sent, and the request
            // carries the old flag as "isdelete". The local change stays even when there is no
            // network. A missing praisecount counts as 0; otherwise praisecount must be an
            // integer string, or parseInt throws.
            if (ispraised.equals("0")) {
                Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                blogs.get(position).ispraised = "1";
                int count = blogs.get(position).praisecount == null ? 0 : Integer.parseInt(blogs.get(position).praisecount);
                count++;
                blogs.get(position).praisecount = String.valueOf(count);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                blogs.get(position).ispraised = "0";
                int count = blogs.get(position).praisecount == null ? 0 : Integer.parseInt(blogs.get(position).praisecount);
                count--;
                blogs.get(position).praisecount = String.valueOf(count);
                adapter.notifyDataSetChanged();
            }
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                    jsonObject.put("praisetype", "0");
                    jsonObject.put("praisetagid", id);
                    // The old flag is sent as isdelete, so "1" asks the server to remove an
                    // existing like and "0" asks it to add one.
                    jsonObject.put("isdelete", ispraised);
                    jsonObject.put("bloguserid", bloguserid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reqParam.clear();
                // Tag -1 means finishQuery and failQuery leave paging state alone, and the
                // response is not read here.
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, jsonObject.toString(), false, -1);
            } else {
                Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();

            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Both locals are just the row count. For example, with 20 rows loaded and
            // lastVisibleIndex at 20, the last row is on screen and page 2 is requested.
            int itemsLastIndex = adapter.getCount();
            int lastIndex = itemsLastIndex;
            // Paging fires only when the scroll settles with the last row showing and the previous
            // page held a full 20 items. The page number is bumped only when the request is sent
            // and no page is still loading, and is rolled back in failQuery.
            if (lastVisibleIndex == lastIndex && !noMoreData && !loadingPage
                    && CommonUtils.isNetworkAvailable(context) && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
                pageNo++;
                loadBlogs(ApiConstants.CURRENT_USER.uid);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // With first row 14 and 6 rows visible, this stores 20, one past the last visible index,
        // which onScrollStateChanged compares with the row count.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }
}
