/*
 * Shows a paged list of praise notices (request type "5") and lets the user open the praised post,
 * the praiser's profile or a reply screen from each row. onCreate builds the views, binds an
 * adapter over dataList and loads page 1; header and footer pulls set refreshMode and pageNo, then
 * call loadData, which sends request code 27. onRequestSuccess and onRequestFailed use refreshMode
 * to close the matching refresh indicator. They use the page size to show the footer and set
 * refreshView.finish once no more pages are expected. EventBus is registered for the activity's
 * lifetime: "4" reloads the list, and leaving posts "106".
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.NoticeInfoBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赞评
 */
public class RingPraiseActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * Its public finish flag is set true after a short page, an empty result, a failure or no
     * network, and false after a full page or at the start of a header pull.
     */
    private PullToRefreshView refreshView;
    private ListView listView;
    private View footerView;
    private CommentAdapter adapter;
    /**
     * Tracks whether footerView is currently attached to listView, so it is never added or removed
     * twice.
     */
    private boolean footerAdded = false;
    /**
     * Kind of request in flight: 1 is the first load, 2 a header pull, 3 a footer pull. The
     * callbacks read it to decide which refresh indicator to complete; with 1, neither is
     * completed.
     */
    private int refreshMode = 1;
    /**
     * Page number sent as "pageno", starting at 1.
     */
    private int pageNo = 1;
    private Button backButton = null;
    /**
     * The adapter keeps this same list instance, so adapter.clearItems, removeItem and
     * reloadFromStart all change it, and openReply can index it with adapter positions.
     */
    private List<NoticeInfoBean> dataList = new ArrayList<NoticeInfoBean>();
    public DatabaseOperator dataManager;
    private String type = "5";

    /**
     * Row last opened in the detail screen, or -1. onActivityResult uses it to drop that row when
     * the detail screen reports a deletion.
     */
    private int clickedPosition = -1;

    private DisplayImageOptions coverOptions;
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions defaultOptions;
    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_discuss);

        dataManager = DatabaseOperator.getInstance(getApplicationContext());
        dataManager.open();

        this.coverOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY,
                Bitmap.Config.RGB_565);
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Registered before the first load and unregistered in onDestroy; String events arrive
        // through onEventMainThread.
        EventBus.getDefault().register(this);

        // initViews must run first because it assigns listView and adds the footer. The footer is
        // added before setAdapter, which older Android versions require.
        initViews();
        adapter = new CommentAdapter(dataList);
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    protected void onRequestFailed(Throwable error, String errorMessage, int requestCode, String url) {
        super.onRequestFailed(error, errorMessage, requestCode, url);
        // 27 is the notice-list request sent by loadData. On failure, further footer loading is
        // blocked and whichever indicator is showing gets closed.
        if (requestCode == 27) {
            refreshView.finish = true;
            if (refreshMode == 2) {
                refreshView.onHeaderRefreshComplete();
            } else if (refreshMode == 3) {
                refreshView.onFooterRefreshComplete();
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @SuppressLint("InflateParams")
    public void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getString(R.string.ring_title_praise));
        titleView.setCompoundDrawables(null, null, null, null);
        backButton = (Button) this.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview);
        this.footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
        // Added as non-selectable and hidden; onRequestSuccess shows it when the last page has
        // arrived.
        listView.addFooterView(this.footerView, null, false);
        footerView.setVisibility(View.GONE);
        footerAdded = true;

        refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        refreshView.setLastUpdated(new Date().toLocaleString());
    }

    /**
     * Only the "4" action is handled; every other String posted on the bus is ignored here.
     */
    public void onEventMainThread(String action) {
        if ("4".equals(action)) {
            reloadFromStart();
        }
    }

    /**
     * Clears the shared list and restarts at page 1 but leaves refreshMode unchanged, so the
     * response is handled like the previous refresh kind. For example, after a footer pull it
     * still completes the footer and scrolls.
     */
    private void reloadFromStart() {
        dataList.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            // The same "106" event is posted when the back key is pressed.
            EventBus.getDefault().post("106");
            break;
        default:
            break;
        }
    }

    /**
     * The JSON body asks for 20 items per page. userid is sent as an empty string when no user is
     * logged in. Without a network, it shows a toast and closes the active indicator the same way
     * a failed request does.
     */
    private void loadData() {
        if (CommonUtils.isNetworkAvailable(RingPraiseActivity.this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", type);
                json.put("pageno", pageNo);
                json.put("pagesize", "20");
                json.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extraParams.clear();
            // The result comes back through onRequestSuccess or onRequestFailed with request code
            // 27.
            requestWithAuthCheck(ApiConstants.API_BASE_URL + ApiConstants.NOTICE_INFO_LIST_PATH, json.toString(), true, 27);
        } else {
            Toast.makeText(RingPraiseActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            refreshView.finish = true;
            if (refreshMode == 2) {
                refreshView.onHeaderRefreshComplete();
            } else if (refreshMode == 3) {
                refreshView.onFooterRefreshComplete();
            }
        }
    }

    @Override
    protected void onRequestSuccess(String json, int requestCode) {
        super.onRequestSuccess(json, requestCode);
        if (json == null) {
            showToast("Please try again later.", Toast.LENGTH_SHORT);
        } else {
            try {
        // Only a "200" code is processed; any other code shows the network-error toast and leaves
        // the list as it is.
        if ("200".equals(CommonUtils.getJsonValue(json, "code"))) {
            switch (requestCode) {
            case 27:
            	
    			String info = CommonUtils.getJsonValue(json, "info");
            	// A length greater than 2 excludes an empty JSON array "[]", which goes to the
            	// last-page branch below instead.
            	if(!CommonUtils.isEmpty(info) && info.length()>2){
    				List<NoticeInfoBean> mdataList = JsonUtils2.fromJson(info, new TypeToken<ArrayList<NoticeInfoBean>>() {}.getType());
                if (mdataList != null && !mdataList.isEmpty()) {
                    switch (refreshMode) {
                    case 2:
                        // A header pull replaces the list: old rows are cleared before the new
                        // page is added.
                        adapter.clearItems();
                        refreshView.onHeaderRefreshComplete();
                        break;
                    case 3:
                        refreshView.onFooterRefreshComplete();
                        break;
                    }
                    adapter.addItems(mdataList);
                    adapter.notifyDataSetChanged();

                    // Positions the list just past the old rows. With 20 old rows and 20 new, the
                    // count is 40, and setSelection(40 - 20 + 1) selects index 21, the second new
                    // row.
                    if (refreshMode == 3) {
                        listView.setSelection(adapter.getCount() - mdataList.size() + 1);
                    }
                } else {
                    switch (refreshMode) {
                    case 2:
                        refreshView.onHeaderRefreshComplete();
                        break;
                    case 3:
                        refreshView.onFooterRefreshComplete();
                        break;
                    }
                }
                // Fewer than 20 items, the page size sent, means the last page. With 13 items the
                // footer is attached and shown and finish is set true; a full page of 20 removes
                // the footer and clears finish.
                if (mdataList == null || mdataList.size() == 0 || mdataList.size() < 20) {
                    if (!footerAdded) {
                        footerAdded = true;
                        listView.addFooterView(this.footerView, null, false);
                    }
                    footerView.setVisibility(View.VISIBLE);
                    refreshView.finish = true;
                } else {
                    footerView.setVisibility(View.GONE);
                    if (footerAdded) {
                        footerAdded = false;
                        listView.removeFooterView(this.footerView);
                    }
                    refreshView.finish = false;
                }
    			} else {
    				// An empty or missing info field is treated as the end of the list.
    				if (!footerAdded) {
                        footerAdded = true;
                        listView.addFooterView(this.footerView, null, false);
                    }
                    footerView.setVisibility(View.VISIBLE);
                    refreshView.finish = true;
    				switch (refreshMode) {
                    case 2:
                        refreshView.onHeaderRefreshComplete();
                        break;
                    case 3:
                        refreshView.onFooterRefreshComplete();
                        break;
                    }
    			}
            }
        } else {
            Toast.makeText(RingPraiseActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
        }
            } catch (Exception e) {
    			// Parsing errors are printed and swallowed, so a failed page leaves any open
    			// refresh indicator as it was.
    			e.printStackTrace();
    		}
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshMode = 3;
        // The page number advances before the request is sent, so the response handler sees the
        // new page.
        pageNo++;
        loadData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshMode = 2;
        pageNo = 1;
        // A header pull re-enables footer loading even if an earlier short page disabled it.
        refreshView.finish = false;
        loadData();
    }

    /**
     * Builds clickable, coloured spans over content for mentions, topics and book titles, using
     * string offsets parsed as ints. Each list stops at its first entry whose start or end is past
     * 80; for example, beginindex "75" with length "6" ends at 81 and stops that loop. Unlike
     * atdata and topicdata, bookdata must not be null.
     */
    private SpannableString buildTextSpans(String content, List<AtBean> atdata, List<TopicBean> topicdata, List<ExtendInfoBean> bookdata) {
        int tmp = 0;
        SpannableString ss = new SpannableString(content);
        if (atdata != null) {
            for (int j = 0; j < atdata.size(); j++) {
                if (Integer.parseInt(atdata.get(j).beginindex) > 80) {
                    break;
                }
                if (Integer.parseInt(atdata.get(j).beginindex) + Integer.parseInt(atdata.get(j).length) > 80) {
                    break;
                }
                AtBean item = atdata.get(j);
                ClickableSpan clickableSpan = new AtSpan(item);
                ss.setSpan(clickableSpan, Integer.parseInt(atdata.get(j).beginindex), Integer.parseInt(atdata.get(j).beginindex) + Integer.parseInt(atdata.get(j).length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#639dbb"));
                ss.setSpan(colorSpan, Integer.parseInt(atdata.get(j).beginindex), Integer.parseInt(atdata.get(j).beginindex) + Integer.parseInt(atdata.get(j).length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (topicdata != null) {
            for (int j = 0; j < topicdata.size(); j++) {
                if (Integer.parseInt(topicdata.get(j).beginindex) > 80) {
                    break;
                }
                if (Integer.parseInt(topicdata.get(j).beginindex) + Integer.parseInt(topicdata.get(j).length) > 80) {
                    break;
                }
                TopicBean item = topicdata.get(j);
                // The topic's visible text is cut from content at the same offsets and passed on
                // as the title for the topic screen.
                String topicTitle = content.substring(Integer.parseInt(topicdata.get(j).beginindex), Integer.parseInt(topicdata.get(j).beginindex) + Integer.parseInt(topicdata.get(j).length));
                ClickableSpan clickableSpan = new TopicSpan(item, topicTitle);
                ss.setSpan(clickableSpan, Integer.parseInt(topicdata.get(j).beginindex), Integer.parseInt(topicdata.get(j).beginindex) + Integer.parseInt(topicdata.get(j).length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#639dbb"));
                ss.setSpan(colorSpan, Integer.parseInt(topicdata.get(j).beginindex), Integer.parseInt(topicdata.get(j).beginindex) + Integer.parseInt(topicdata.get(j).length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        for (int j = tmp; j < bookdata.size(); j++) {
            if (Integer.parseInt(bookdata.get(j).Index) > 80) {
                break;
            }
            if (Integer.parseInt(bookdata.get(j).Index) + Integer.parseInt(bookdata.get(j).Length) > 80) {
                break;
            }
            ExtendInfoBean bookItem = bookdata.get(j);
            ClickableSpan clickableSpan = new BookSpan(bookItem);
            ss.setSpan(clickableSpan, Integer.parseInt(bookdata.get(j).Index), Integer.parseInt(bookdata.get(j).Index) + Integer.parseInt(bookdata.get(j).Length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#639dbb"));
            ss.setSpan(colorSpan, Integer.parseInt(bookdata.get(j).Index), Integer.parseInt(bookdata.get(j).Index) + Integer.parseInt(bookdata.get(j).Length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    /**
     * Collects each 《…》 match, brackets included: "《AB》" gives Length 4. Index comes from indexOf,
     * so repeated titles all get the first occurrence's offset; in "《A》x《A》" both entries have
     * Index 0. Empty or null text returns an empty list.
     */
    public ArrayList<ExtendInfoBean> extractBookTitles(String orginaltext) {
        ArrayList<ExtendInfoBean> list = new ArrayList<ExtendInfoBean>();
        if (!TextUtils.isEmpty(orginaltext)) {
            Pattern pattern = Pattern.compile("《(.*?)》");
            Matcher matcher = pattern.matcher(orginaltext);
            while (matcher.find()) {
                String bookname = matcher.group();
                int index = orginaltext.indexOf(bookname);
                int length = bookname.length();
                ExtendInfoBean bookItem = new ExtendInfoBean();
                bookItem.Index = index + "";
                bookItem.Length = length + "";
                bookItem.name = bookname;
                list.add(bookItem);
            }
        }
        return list;
    }

    /**
     * Backs the list view with the caller's list. Only addItems notifies the view on its own;
     * after the other mutators, callers must call notifyDataSetChanged.
     */
    class CommentAdapter extends BaseAdapter {

        private List<NoticeInfoBean> items = new ArrayList<NoticeInfoBean>();

        public CommentAdapter(List<NoticeInfoBean> items) {
            // Replaces the initializer's list with the caller's, so items is the activity's
            // dataList.
            this.items = items;
        }

        public void addItems(List<NoticeInfoBean> items) {
            // Notifies the view itself; onRequestSuccess notifies again afterwards.
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void clearItems() {
            items.clear();
        }

        public void removeItem(int position) {
            items.remove(position);
        }

        public void insertItemAtTop(NoticeInfoBean item) {
            items.add(0, item);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an out-of-range position, while getView reads items directly.
            if (position < 0 || position >= this.items.size())
                return null;
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position,  View convertView, final ViewGroup group) {
            ViewHolder holder;
            final NoticeInfoBean info = this.items.get(position);
            // Inflates a row only when there is no recycled view and caches its lookups in the
            // tag. Every field is rebound on each call, because a recycled row still shows the
            // previous item's values.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(RingPraiseActivity.this, R.layout.ring_discuss_listview_item, null);
                holder.iconView = (CircleImageView) convertView.findViewById(R.id.item_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
                holder.contentView = (TextView) convertView.findViewById(R.id.item_content);
                holder.coverView = (ImageView) convertView.findViewById(R.id.comic_cover);
                holder.repostNameView = (TextView) convertView.findViewById(R.id.repost_name);
                holder.repostContentView = (TextView) convertView.findViewById(R.id.repost_content);
                holder.replyView = (TextView) convertView.findViewById(R.id.image_reply);
                holder.weiboLayout = (RelativeLayout) convertView.findViewById(R.id.weibo_layout);
                holder.weiboContentView = (TextView) convertView.findViewById(R.id.weibo_content);
                holder.iconVView = (ImageView) convertView.findViewById(R.id.item_icon_v);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // If a field such as idtype is null, the exception stops the remaining bindings for
            // this row; the row is still returned.
            try {
                holder.nameView.setText(CommonUtils.formatScreenName(info.screenname));
                if (!CommonUtils.isEmpty(info.createtime)) {
                    holder.timeView.setText(CommonUtils.formatTime(info.createtime));
            }
                setBadgeBackground(info.usertype, holder.iconVView);
                
                convertView.setOnClickListener(new View.OnClickListener(){
                	@Override
                    public void onClick(View v) {
                        // Rows without a post id do nothing when tapped.
                        if (info.blogdata == null || info.blogdata.id == null) {
                            return;
                        }
                        clickedPosition = position;
                        Intent intent = new Intent(RingPraiseActivity.this, NewWeiboDetailActivity.class);
                        intent.putExtra("id", info.blogdata.id);
                        // Request code 22 lets onActivityResult remove this row if the detail
                        // screen returns isDelete.
                        startActivityForResult(intent, 22);
                    }
                });
                
                // An idtype of "1" selects the praised-your-post text; any other value selects the
                // praised-your-reply text.
                holder.contentView.setText(info.idtype.equals("1") ? getString(R.string.ring_praise_your_blog) : getString(R.string.ring_praise_your_reply));
                holder.replyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openReply(position);
                    }
                });

                imageLoader.displayImage(info.profileimageurl, holder.iconView, avatarOptions, null);
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 用户头像
                        Intent intent = new Intent(group.getContext(), TalentDetailActivity.class);
                        intent.putExtra("userid", info.userid);
                        startActivity(intent);
                    }
                });

                // For idtype "1" the quoted reply box is hidden on white. Otherwise it is shown on
                // grey with replydata's content, which must then be present.
                if (info.idtype.equals("1")) {
                    holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.weiboContentView.setVisibility(View.GONE);
                } else {
                    holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                    holder.weiboContentView.setVisibility(View.VISIBLE);
                    holder.weiboContentView.setText(info.replydata.content);
                }

                // When the post data is missing, the reply button is hidden and not-found texts
                // are shown with a fixed drawable as the cover.
                if (null != info.blogdata) {
                    holder.replyView.setVisibility(View.VISIBLE);
                    holder.repostNameView.setText("@" + info.blogdata.screenname);
                    holder.repostContentView.setText(info.blogdata.content);
                    // The cover uses the post's first small picture and falls back to the
                    // praiser's avatar.
                    if (info.blogdata != null && info.blogdata.picurls != null && info.blogdata.picurls.size() > 0) {
                        imageLoader.displayImage(info.blogdata.picurls.get(0).smallpictureurl, holder.coverView, coverOptions, null);
                    } else {
                        imageLoader.displayImage(info.profileimageurl, holder.coverView, coverOptions, null);
                    }
                } else {
                    holder.replyView.setVisibility(View.GONE);
                    holder.repostNameView.setText(getString(R.string.ring_blog_not_found_title));
                    holder.repostContentView.setText(getString(R.string.ring_blog_not_found_content));
                    imageLoader.displayImage("drawable://2131232404", holder.coverView, coverOptions, null);
                }
            } catch (Exception e) {
				e.printStackTrace();
			}
            return convertView;
        }

        class ViewHolder {
            public CircleImageView iconView;
            public TextView nameView;
            public TextView timeView;
            public TextView contentView;
            public ImageView coverView;
            public TextView repostNameView;
            public TextView repostContentView;
            public TextView replyView;
            public RelativeLayout weiboLayout;
            public TextView weiboContentView;
            public ImageView iconVView;
        }
    }
    
    /**
     * Topic link: drawn without an underline on a white background, and opens the topic's post
     * list.
     */
    class TopicSpan extends ClickableSpan implements View.OnClickListener {
        private TopicBean topic;
        private String topicTitle;
        public TopicSpan(TopicBean topic, String topicTitle) {
            this.topic = topic;
            this.topicTitle = topicTitle;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RingPraiseActivity.this, CommunityBlogActivity.class);
            // Type "4" together with the topic id and the title cut from the text.
            intent.putExtra("type", "4");
            intent.putExtra("topicid", topic.topicid);
            intent.putExtra("title", topicTitle);
            startActivity(intent);
        }
    }
    
    /**
     * Mention link that opens the mentioned user's profile.
     */
    class AtSpan extends ClickableSpan implements View.OnClickListener {

        private AtBean at;

        public AtSpan(AtBean at) {
            this.at = at;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去掉下划线
            ds.bgColor = Color.parseColor("#ffffff"); // 设置背景色
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RingPraiseActivity.this, TalentDetailActivity.class);
            intent.putExtra("userid", at.userid);
            startActivity(intent);
        }
    }
    
    /**
     * Book link that searches by name; names from extractBookTitles still include the 《》 brackets.
     */
    class BookSpan extends ClickableSpan implements View.OnClickListener {

        private ExtendInfoBean extendInfo;

        public BookSpan(ExtendInfoBean extendInfo) {
            this.extendInfo = extendInfo;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); // 去掉下划线
            ds.bgColor = Color.parseColor("#ffffff"); // 设置背景色

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RingPraiseActivity.this, DiscussBookSearchActivity.class);
            intent.putExtra("bookName", extendInfo.name);
            startActivity(intent);
        }
    }
    
    /**
     * Requires a login. Without one, it opens the login screen with request code 20, and
     * onActivityResult reloads the list. Otherwise it opens the reply screen for the post at this
     * position in dataList, and only when that post exists.
     */
    public void openReply(final int position) {
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            startActivityForResult(new Intent(RingPraiseActivity.this, LoginActivity.class), 20);
            Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
            return;
        }
        if(dataList.get(position).blogdata!=null){
        Intent intent = new Intent(this, BlogReplyActivity.class);
        intent.putExtra("blogid", dataList.get(position).blogdata.id);
        intent.putExtra("bloguserid", dataList.get(position).blogdata.userid);// 发博人id
        // Type "1", tagged with the praiser's name and id.
        intent.putExtra("type", "1");
        intent.putExtra("typetagname", dataList.get(position).screenname);
        intent.putExtra("typetagid", dataList.get(position).userid);
        startActivity(intent);
      }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the login screen, the list is reloaded from page 1 whatever the result code was.
        if (requestCode == 20) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
            pageNo = 1;
            loadData();
        }else if (requestCode == 22 && (data != null ? data.getBooleanExtra("isDelete", false) : false)) {
            if (clickedPosition != -1 && adapter != null) {
                adapter.removeItem(clickedPosition);
                clickedPosition = -1;
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * The back key behaves like the back button: it finishes the activity, posts "106" and
     * consumes the event.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            EventBus.getDefault().post("106");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
