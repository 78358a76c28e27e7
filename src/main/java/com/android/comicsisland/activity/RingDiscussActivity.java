/*
 * Shows a paged, pull-to-refresh list of reply notices fetched from the server, with a title popup
 * that switches between two message types. loadData posts the current type and page as JSON under
 * request flag 27. onRequestSuccess parses the returned info array into NoticeInfoBean items and
 * appends them, or replaces the list after a header pull, while onRequestFailed and the offline
 * branch undo a footer page increment. refreshMode records which gesture started the request, so
 * the matching completion call runs. The activity and NoticeAdapter share one list object, and
 * getView turns each reply's text into clickable spans for mentions, topics and 《》 titles.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.R;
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
 * Serves as its own click listener for the back button and the title, and as both pull listeners
 * of refreshView; an EventBus post of "4" reloads the list, and leaving the screen posts "104".
 */
public class RingDiscussActivity extends BaseActivity implements OnClickListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
    private TextView titleView;
    private PopupWindow titlePopup;

    public DatabaseOperator manager;
    /**
     * Footer row made visible once a response shows there are no more pages; footerAttached
     * mirrors whether it is currently added to listView, so every add and remove is guarded and
     * never repeated.
     */
    private View footerView;
    private ListView listView;
    private NoticeAdapter adapter;
    private PullToRefreshView refreshView;
    /**
     * Adapter position of the notice whose detail screen was opened with request 22; -1 means none
     * is pending, and onActivityResult removes that row when the detail reports a deletion.
     */
    private int replyPosition = -1;

    private DisplayImageOptions coverOptions;
    private DisplayImageOptions imageOptions;
    private boolean footerAttached = false;
    /**
     * 1 for the first load, 2 while a header pull is pending, 3 while a footer pull is pending;
     * the request callbacks read it to pick the completion call and decide whether to roll back
     * pageNo. Nothing resets it after a request, so a later reload reuses the last mode.
     */
    private int refreshMode = 1;
    /**
     * 1-based page number sent as pageno; every full reload sets it back to 1.
     */
    private int pageNo = 1;

    private DisplayImageOptions avatarOptions;
    private Button backButton = null;
    /**
     * The adapter is given this very list object, so clearing it here and clearing it in the
     * adapter empty the same rows the ListView shows.
     */
    private List<NoticeInfoBean> notices = new ArrayList<>();

	private String searchText = "";

    private String messageType = "1"; //1为全部消息，2为关于自己消息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_discuss);

        manager = DatabaseOperator.getInstance(getApplicationContext());
        manager.open();

        // Row covers use coverOptions and avatars use avatarOptions; both decode to RGB_565 and
        // scale exactly.
        coverOptions = new ImageOptionsBuilder()
                .buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);

        // The same placeholder is shown while loading and when loading fails, and images are also
        // cached on disc.
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Paired with the unregister in onDestroy; while registered, posts of "4" reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        initViews();
        adapter = new NoticeAdapter(notices);
        // initViews must run before this line because it assigns listView.
        listView.setAdapter(adapter);
        // The first request runs with refreshMode 1, so its callbacks complete neither a header
        // nor a footer pull.
        loadData();
    }

    @Override
    protected void onRequestFailed(Throwable error, String content, int flag, String url) {
        super.onRequestFailed(error, content, flag, url);
        // 27 is the flag loadData uses for the notice list; other flags get only the base class
        // handling. finish is set true here, the same as in the no-more-data case.
        if (flag == 27){
            refreshView.finish = true;
            // Same rollback as the offline branch of loadData: a failed footer pull lowers pageNo
            // so the next pull asks for the failed page again, never going below 1.
            if (refreshMode == 2) {
                refreshView.onHeaderRefreshComplete();
            } else if (refreshMode == 3) {
                if (pageNo > 1) pageNo--;
                refreshView.onFooterRefreshComplete();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 反注册EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onPause() {
		super.onPause();
	}


    @SuppressLint("InflateParams")
	public void initViews() {
        titleView = (TextView) findViewById(R.id.title);

		titleView.setText(getString(R.string.ring_all_message));
		titleView.setOnClickListener(this);

        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        // 获取控件实例
        listView = (ListView) findViewById(R.id.listview);

        // Inflated without a parent, then added as a non-selectable footer with no data object.
        footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
        // Added before onCreate calls setAdapter; before Android 4.4 a footer could only be added
        // before the adapter was set. It starts hidden, with footerAttached already true.
        listView.addFooterView(footerView, null, false);
        footerView.setVisibility(View.GONE);
        footerAttached = true;
        // 设置监听器
        refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
        // Seeds the pull header's last-updated text with the current time in the device locale
        // format.
        refreshView.setLastUpdated(new Date().toLocaleString());
    }

    // event bus receiver
    public void onEventMainThread(String message) {
        // EventBus delivers this method on the main thread by its name convention; only the string
        // "4" triggers a reload, and any other string posted on the default bus is ignored.
        if ("4".equals(message)) {
            reloadList();
        }
    }

    /**
     * Clears the shared list and redraws at once, so old rows vanish before the request returns,
     * then asks for page 1 with the current messageType. refreshMode keeps its last value, so
     * after an earlier header pull the response clears the adapter again before appending.
     */
    private void reloadList() {
        notices.clear();
        adapter.notifyDataSetChanged();
        pageNo = 1;
        loadData();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				// Posts "104" on the default bus after finishing, the same as the hardware back
				// key in onKeyDown.
				finish();
				EventBus.getDefault().post("104");
				break;
			case R.id.title:
				showTitlePopup();
				break;
			default:
				break;
		}
	}

    private void showTitlePopup() {
        // The popup and its two listeners are built only on first use and cached in titlePopup;
        // later calls show the same window again, keeping whichever highlight the last choice set.
        if (titlePopup == null) {
            View popupView = View.inflate(this, R.layout.pop_ring_discuss_title, null);
            final TextView text1View = (TextView) popupView.findViewById(R.id.text1);
            final TextView text2View = (TextView) popupView.findViewById(R.id.text2);

            // The first entry starts highlighted because messageType starts as "1".
            text1View.setTextColor(Color.parseColor("#e1b33a"));
            text1View.setBackgroundResource(R.drawable.bg_search_checked);

            text1View.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a real change of type resets the highlights and title and reloads the
                    // list; picking the type already shown just dismisses the popup.
                    if (messageType.equals("2")) {
                        text1View.setTextColor(Color.parseColor("#e1b33a"));
                        text1View.setBackgroundResource(R.drawable.bg_search_checked);

                        text2View.setTextColor(Color.parseColor("#ffffff"));
                        text2View.setBackgroundResource(R.color.transparent);
                        titleView.setText(getString(R.string.ring_all_message));
                        messageType = "1";
                        reloadList();
                    }
                    titlePopup.dismiss();
                }
            });

            text2View.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (messageType.equals("1")) {
                        text2View.setTextColor(Color.parseColor("#e1b33a"));
                        text2View.setBackgroundResource(R.drawable.bg_search_checked);

                        text1View.setTextColor(Color.parseColor("#ffffff"));
                        text1View.setBackgroundResource(R.color.transparent);

                        titleView.setText(getString(R.string.ring_about_self_message));
                        messageType = "2";
                        reloadList();
                    }
                    titlePopup.dismiss();
                }
            });
            popupView.setFocusable(true);
            popupView.setFocusableInTouchMode(true);
            // Full width and content height, then shown as a drop-down under the title below.
            titlePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fixPopupWindowScroll(titlePopup);
        }
        // These settings run on every show, not only when the popup is first built.
        titlePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        titlePopup.setFocusable(true);
        titlePopup.setOutsideTouchable(false);
        titlePopup.isOutsideTouchable();
        titlePopup.update();
        titlePopup.showAsDropDown(titleView, 0, 0);
    }

    /**
     * Sends one page request when a network is available. Otherwise it shows the error toast and
     * ends any pending pull exactly as onRequestFailed does, including lowering pageNo after a
     * footer pull.
     */
    private void loadData() {
        // 网络连接判断
        if (CommonUtils.isNetworkAvailable(this)) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Example body for the first page of all messages: type "1", pageno 1, pagesize
                // "20", and userid set to the current uid or to an empty string when uid is null.
                // The page size must stay in step with the 20 that onRequestSuccess compares
                // against to decide whether more pages exist.
                jsonObject.put("type", messageType);
                jsonObject.put("pageno", pageNo);
                jsonObject.put("pagesize", "20");
                jsonObject.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            extraParams.clear();
            // Flag 27 links the response to the notice-list branches of onRequestSuccess and
            // onRequestFailed.
            requestWithAuthCheck(ApiConstants.API_BASE_URL + ApiConstants.NOTICE_INFO_LIST_PATH, jsonObject.toString(), true, 27);
        } else {
            Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            refreshView.finish = true;
            if (refreshMode == 2) {
                refreshView.onHeaderRefreshComplete();
            } else if (refreshMode == 3) {
                if (pageNo > 1) pageNo--;
                refreshView.onFooterRefreshComplete();
            }
        }
    }

    @Override
    protected void onRequestSuccess(String responseContent, int flag) {
        super.onRequestSuccess(responseContent, flag);
        // A null body only shows a toast; the pending pull is not completed and pageNo is not
        // rolled back on this path.
        if (responseContent == null) {
            showToast("Please try again later.", Toast.LENGTH_SHORT);
            return;
        }
        // Any exception thrown while handling the response is caught at the end, where only the
        // stack trace is printed.
        try {
            // code is compared as text, so only the exact string "200" counts as success.
            String code = CommonUtils.getJsonValue(responseContent, "code");
            if ("200".equals(code)){
                if (flag == 27) {
                    String info = CommonUtils.getJsonValue(responseContent, "info");
                    // A length of 2 or less covers an empty JSON array "[]": the footer is shown,
                    // finish is set and the pending pull is completed without touching the list or
                    // pageNo.
                    if (CommonUtils.isEmpty(info) || info.length() <= 2) {
                        if (!footerAttached) {
                            footerAttached = true;
                            listView.addFooterView(footerView, null, false);
                        }
                        footerView.setVisibility(View.VISIBLE);
                        refreshView.finish = true;
                        if (refreshMode == 2) {
                            refreshView.onHeaderRefreshComplete();
                        } else if (refreshMode == 3) {
                            refreshView.onFooterRefreshComplete();
                        }
                        return;
                    }
                    List<NoticeInfoBean> infoList = JsonUtils2.fromJson(info,
                            new TypeToken<ArrayList<NoticeInfoBean>>() {
                            }.getType());
                    if (infoList == null || infoList.isEmpty()) {
                        if (refreshMode == 2) {
                            refreshView.onHeaderRefreshComplete();
                        } else if (refreshMode == 3) {
                            refreshView.onFooterRefreshComplete();
                        }
                    } else {
                        // A header pull replaces the list, but the old items are cleared only once
                        // new ones have arrived, so an empty refresh keeps what was shown.
                        if (refreshMode == 2) {
                            adapter.clearNotices();
                            refreshView.onHeaderRefreshComplete();
                        } else if (refreshMode == 3) {
                            refreshView.onFooterRefreshComplete();
                        }
                        // appendNotices adds to the shared list and also notifies the adapter
                        // itself.
                        adapter.appendNotices(infoList);
                        adapter.notifyDataSetChanged();
                        if (refreshMode == 3) {
                            // After a footer pull, moves the selection into the new page. Example:
                            // 20 rows already shown plus 20 new gives a count of 40, so the
                            // selection is 40 - 20 + 1 = 21.
                            listView.setSelection(adapter.getCount() - infoList.size() + 1);
                        }
                    }
                    // Fewer than 20 items, the page size, means the server has no further page:
                    // the footer becomes visible and finish is set. A full page of 20 hides and
                    // detaches the footer and clears finish, so footer pulls can continue.
                    // Example: 13 items show the footer; exactly 20 remove it.
                    if (infoList == null || infoList.size() == 0 || (infoList.size() < 20)) {
                        if (!footerAttached) {
                            footerAttached = true;
                            listView.addFooterView(footerView, null, false);
                        }
                        footerView.setVisibility(View.VISIBLE);
                        refreshView.finish = true;
                    } else {
                        footerView.setVisibility(View.GONE);
                        if (footerAttached) {
                            footerAttached = false;
                            listView.removeFooterView(footerView);
                        }
                        refreshView.finish = false;
                    }
                }
            } else {
                // A non-200 code ends the pending pull and rolls back a footer page like a failure
                // does, but leaves finish unchanged.
                Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
                if (refreshMode == 2) {
                    refreshView.onHeaderRefreshComplete();
                } else if (refreshMode == 3) {
                    if (pageNo > 1) pageNo--;
                    refreshView.onFooterRefreshComplete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshMode = 3;
        // pageNo is raised before the request and is lowered again if the request fails, so a
        // later footer pull asks for the same page.
        pageNo++;
        loadData();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshMode = 2;
        // A header pull always restarts at page 1 and clears finish so footer loading can resume;
        // the list itself is cleared only when the response brings items.
        pageNo = 1;
        refreshView.finish = false;
        loadData();
    }

    /**
     * Builds the styled row text: each mention, topic and 《》 title range gets a clickable span
     * plus a blue color span over the same characters. Only ranges inside the first 80 characters
     * are styled, matching the cut getView makes at 80. In each list, the first range that starts
     * after 80 or ends after 80 stops that list's loop, so the ranges after it are skipped too.
     * Example: beginindex 75 with length 8 ends at 83, so the loop breaks. Indices are decimal
     * strings read with Integer.parseInt.
     */
    private SpannableString buildContentSpannable(String content, List<AtBean> ats, List<TopicBean> topics, List<ExtendInfoBean> extendInfos) {
        SpannableString span = new SpannableString(content);
        if (ats != null) {
            for (int i = 0; i < ats.size(); i++) {
                if (Integer.parseInt(ats.get(i).beginindex) > 80) {
                    break;
                }
                if (Integer.parseInt(ats.get(i).beginindex) + Integer.parseInt(ats.get(i).length) > 80) {
                    break;
                }
                AtSpan atSpan = new AtSpan(ats.get(i));
                span.setSpan(atSpan, Integer.parseInt(ats.get(i).beginindex), Integer.parseInt(ats.get(i).beginindex) + Integer.parseInt(ats.get(i).length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan fSpan = new ForegroundColorSpan(Color.parseColor("#639dbb"));
                span.setSpan(fSpan, Integer.parseInt(ats.get(i).beginindex), Integer.parseInt(ats.get(i).beginindex) + Integer.parseInt(ats.get(i).length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (topics != null) {
            for (int i = 0; i < topics.size(); i++) {
                if (Integer.parseInt(topics.get(i).beginindex) > 80) {
                    break;
                }
                if (Integer.parseInt(topics.get(i).beginindex) + Integer.parseInt(topics.get(i).length) > 80) {
                    break;
                }
                // The title passed to TopicSpan is the covered text itself, cut from the same
                // content the span is set on.
                String topicName = content.substring(Integer.parseInt(topics.get(i).beginindex), Integer.parseInt(topics.get(i).beginindex) + Integer.parseInt(topics.get(i).length));
                TopicSpan topicSpan = new TopicSpan(topics.get(i), topicName);
                span.setSpan(topicSpan, Integer.parseInt(topics.get(i).beginindex), Integer.parseInt(topics.get(i).beginindex) + Integer.parseInt(topics.get(i).length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan fSpan = new ForegroundColorSpan(Color.parseColor("#639dbb"));
                span.setSpan(fSpan, Integer.parseInt(topics.get(i).beginindex), Integer.parseInt(topics.get(i).beginindex) + Integer.parseInt(topics.get(i).length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
		// extendInfos is not null-checked; it always comes from extractBookTitles, which never
		// returns null.
		for (int i = 0; i < extendInfos.size(); i++) {

			// Same 80-character limit as for mentions and topics; Index and Length come from
			// extractBookTitles as decimal strings.
			if (Integer.parseInt(extendInfos.get(i).Index) > 80) {
				break;
			}

			if (Integer.parseInt(extendInfos.get(i).Index) + Integer.parseInt(extendInfos.get(i).Length) > 80) {
				break;
			}

			ExtendInfoSpan extendInfoSpan = new ExtendInfoSpan(extendInfos.get(i));
			span.setSpan(extendInfoSpan, Integer.parseInt(extendInfos.get(i).Index), Integer.parseInt(extendInfos.get(i).Index) + Integer.parseInt(extendInfos.get(i).Length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan fSpan = new ForegroundColorSpan(Color.parseColor("#639dbb"));
			span.setSpan(fSpan, Integer.parseInt(extendInfos.get(i).Index), Integer.parseInt(extendInfos.get(i).Index) + Integer.parseInt(extendInfos.get(i).Length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
        return span;
    }

	/**
	 * Finds each 《…》 pair with a lazy match, so neighbouring titles come out as separate matches
	 * rather than one run from the first 《 to the last 》. Index is the match start, and both
	 * Length and name include the brackets. Example: "看《AB》和《C》" gives Index 1, Length 4, name
	 * "《AB》", then Index 6, Length 3, name "《C》". Null or empty input gives an empty list.
	 */
	public ArrayList<ExtendInfoBean> extractBookTitles(String content) {
		ArrayList<ExtendInfoBean> infoList = new ArrayList<ExtendInfoBean>();
		if (!TextUtils.isEmpty(content)) {
			Pattern p = Pattern.compile("《(.*?)》");
			Matcher m = p.matcher(content);
			while (m.find()) {
				String item = m.group();
				int index = m.start();
				int length = item.length();
				ExtendInfoBean info = new ExtendInfoBean();
				info.Index = index + "";
				info.Length = length + "";
				info.name = item;
				infoList.add(info);
			}
		}
		return infoList;
	}

    /**
     * Span for a 《》 title: no underline, a white background, and a tap opens
     * DiscussBookSearchActivity with the title, brackets included, as bookName. Its single
     * onClick(View) satisfies both ClickableSpan and View.OnClickListener.
     */
    class ExtendInfoSpan extends ClickableSpan implements OnClickListener {

        private ExtendInfoBean extendInfo;

        public ExtendInfoSpan(ExtendInfoBean extendInfo) {
            this.extendInfo = extendInfo;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }
        
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(RingDiscussActivity.this, DiscussBookSearchActivity.class);
            intent.putExtra("bookName", extendInfo.name);
            startActivity(intent);
        }
    }

    /**
     * Topic span drawn like the others; a tap opens CommunityBlogActivity with type "4", the topic
     * id and the covered text as title.
     */
    class TopicSpan extends ClickableSpan implements OnClickListener {

        private TopicBean topic;

        private String title;

        public TopicSpan(TopicBean topic, String title) {
            this.topic = topic;
            this.title = title;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(RingDiscussActivity.this, CommunityBlogActivity.class);
            intent.putExtra("type", "4");
            intent.putExtra("topicid", topic.topicid);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    /**
     * Mention span drawn like the others; a tap opens TalentDetailActivity for the mentioned
     * user's id.
     */
    class AtSpan extends ClickableSpan implements OnClickListener {
        private AtBean atBean;

        public AtSpan(AtBean atBean) {
            this.atBean = atBean;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(RingDiscussActivity.this, TalentDetailActivity.class);
            intent.putExtra("userid", atBean.userid);
            startActivity(intent);
        }
    }

    /**
     * Renders the shared notice list; its helper methods change the list but, apart from
     * appendNotices, leave notifying to the caller.
     */
    class NoticeAdapter extends BaseAdapter {

        /**
         * The empty list created here is replaced in the constructor by the activity's list, so
         * both sides work on one object.
         */
        private List<NoticeInfoBean> notices = new ArrayList<NoticeInfoBean>();

        public NoticeAdapter(List<NoticeInfoBean> notices) {
            this.notices = notices;
        }

        public void appendNotices(List<NoticeInfoBean> notices) {
            this.notices.addAll(notices);
            this.notifyDataSetChanged();
        }

        public void clearNotices() {
            this.notices.clear();
        }

        public void removeNotice(int deletePosition) {
            this.notices.remove(deletePosition);
        }

        public void addNoticeFirst(NoticeInfoBean bean) {
            notices.add(0, bean);
        }

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the list give null instead of throwing.
            if (position < 0 || position >= notices.size()) {
                return null;
            } else {
                return notices.get(position);
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they shift when a notice is removed or added at the
            // front.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Rows are recycled through ViewHolder: child views are looked up once per inflated
            // row and kept in its tag.
            final NoticeInfoBean notice = notices.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(RingDiscussActivity.this, R.layout.ring_discuss_listview_item, null);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.item_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
                holder.contentView = (TextView) convertView.findViewById(R.id.item_content);
                holder.coverView = (ImageView) convertView.findViewById(R.id.comic_cover);
                holder.repostNameView = (TextView) convertView.findViewById(R.id.repost_name);
                holder.repostContentView = (TextView) convertView.findViewById(R.id.repost_content);
                holder.replyView = (TextView) convertView.findViewById(R.id.image_reply);
                holder.verifiedView = (ImageView) convertView.findViewById(R.id.item_icon_v);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // All binding runs inside one try block; if any step throws, the trace is printed and
            // the row is returned with whatever was bound so far.
            try {
                holder.nameView.setText(CommonUtils.formatName(notice.screenname));
                if (!CommonUtils.isEmpty(notice.createtime)) {
                    holder.timeView.setText(CommonUtils.formatTime(notice.createtime));
                }
                setBadgeBackground(notice.usertype, holder.verifiedView);
                // A row tap opens the blog detail for request 22 only when the notice has a blog
                // id, and records the row so onActivityResult can drop it if the detail reports a
                // deletion.
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (notice.blogdata != null && notice.blogdata.id != null) {
                            replyPosition = position;
                            Intent intent = new Intent(RingDiscussActivity.this, NewWeiboDetailActivity.class);
                            intent.putExtra("id", notice.blogdata.id);
                            startActivityForResult(intent, 22);
                        }
                    }
                });
                if (CommonUtils.isEmpty(notice.replydata.content)) {
                    holder.contentView.setVisibility(View.GONE);
                } else {

					// Book titles are searched on every bind and stored on the notice, replacing
					// any earlier result.
					ArrayList<ExtendInfoBean> extendInfos = extractBookTitles(notice.replydata.content);
					notice.extendinfo = extendInfos;

                    holder.contentView.setVisibility(View.VISIBLE);
                    holder.contentView.setClickable(true);
                    // Text over 80 characters is cut to its first 80 plus a suffix, which is why
                    // buildContentSpannable ignores ranges past 80. Example: a 120-character reply
                    // shows characters 0 to 79 followed by "…【More】".
                    if (notice.replydata.content.length() > 80) {
                        String content = notice.replydata.content.substring(0, 80) + "…【More】";
                        SpannableString span = buildContentSpannable(content, notice.replydata.ats, notice.replydata.topics, notice.extendinfo);
                        holder.contentView.setText(span);
                    } else {
                        SpannableString span = buildContentSpannable(notice.replydata.content, notice.replydata.ats, notice.replydata.topics, notice.extendinfo);
                        holder.contentView.setText(span);
                    }
                    // LinkMovementMethod is what lets taps reach the ClickableSpans inside the
                    // TextView.
                    holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // The content view gets the same detail-opening action as the row, since a
                // clickable TextView takes taps that would otherwise reach the row.
                holder.contentView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (notice.blogdata != null && notice.blogdata.id != null) {
                            replyPosition = position;
                            Intent intent = new Intent(RingDiscussActivity.this, NewWeiboDetailActivity.class);
                            intent.putExtra("id", notice.blogdata.id);
                            startActivityForResult(intent, 22);
                        }
                    }
                });
                holder.replyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onReplyClick(position);
                    }
                });

                // The avatar shows the notice author's profile image, and tapping it opens that
                // author's TalentDetailActivity.
                imageLoader.displayImage(notice.profileimageurl, holder.avatarView, avatarOptions, null);

                holder.avatarView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(parent.getContext(), TalentDetailActivity.class);
                        intent.putExtra("userid", notice.userid);
                        startActivity(intent);
                    }
                });

                // With a blog present, the reply button is shown and the cover uses the blog's
                // first small picture, falling back to the author's avatar when the blog has no
                // pictures. Without a blog, the reply button is hidden and fixed not-found texts
                // and image are shown.
                if (notice.blogdata != null) {
                    //有博文的时候
                    holder.replyView.setVisibility(View.VISIBLE);
                    holder.repostNameView.setText("@" + notice.blogdata.screenname);
                    holder.repostContentView.setText(notice.blogdata.content);

					if (notice.blogdata != null && notice.blogdata.picurls != null && notice.blogdata.picurls.size() > 0) {
						imageLoader.displayImage(notice.blogdata.picurls.get(0).smallpictureurl, holder.coverView, coverOptions, null);
					} else {
						imageLoader.displayImage(notice.profileimageurl, holder.coverView, coverOptions, null);
					}
				} else {
					//博文被删的时候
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
            public CircleImageView avatarView;
            public TextView nameView;
            public TextView timeView;
            public TextView contentView;
            public ImageView coverView;
            public TextView repostNameView;
            public TextView repostContentView;
            public TextView replyView;
            public ImageView verifiedView;
        }
    }

    /**
     * Without a logged-in user id, opens login for request 20 and shows a hint, and
     * onActivityResult then reloads the list. Otherwise opens BlogReplyActivity for the notice's
     * blog, tagging the reply with the notice author's name and id; nothing happens when the
     * notice has no blog.
     */
    public void onReplyClick(int position) {
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            startActivityForResult(new Intent(this, LoginActivity.class), 20);
            Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
        } else {
            NoticeInfoBean notice = notices.get(position);
            if (notice != null && notice.blogdata != null) {
                Intent intent = new Intent(RingDiscussActivity.this, BlogReplyActivity.class);
                intent.putExtra("blogid", notice.blogdata.id);
                intent.putExtra("bloguserid", notice.blogdata.userid);
                intent.putExtra("type", "1");
                intent.putExtra("typetagname", notice.screenname);
                intent.putExtra("typetagid", notice.userid);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20, the login screen opened from onReplyClick, reloads from page 1 whatever the
        // result code, so the list is fetched again with the current user id.
        if (requestCode == 20) {
            adapter.clearNotices();
            adapter.notifyDataSetChanged();
            pageNo = 1;
            loadData();
        } else if (requestCode == 22 && (data != null ? data.getBooleanExtra("isDelete", false) : false)) {
            // Reached only when the detail screen returned isDelete true, a missing result intent
            // counting as false; the remembered row is removed and the marker reset to -1.
            if (replyPosition != -1 && adapter != null) {
                adapter.removeNotice(replyPosition);
                replyPosition = -1;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does what the back button does, finishing and posting "104"; returning true
        // stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            EventBus.getDefault().post("104");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
