/*
 * Shows a paged list of notices fetched from the server, where the title popup switches between
 * two kinds ("3" or "4") that are sent as the request's "type". requestList sends the current kind
 * and page under request code 27. onResponse parses the reply into NoticeInfoBean rows that
 * NoticeAdapter appends or replaces. refreshMode, pageNo and footerAdded are shared between the
 * pull-to-refresh callbacks, requestList and onResponse: they decide which refresh indicator to
 * close and whether the end-of-list footer shows. Each row's text gets clickable, coloured spans
 * for mentions, topics and 《》 book names within its first 80 characters.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as both pull-to-refresh listeners, so every page request
 * and every UI toggle passes through the methods below.
 */
public class RingAtActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Opened once in onCreate through the application-context singleton.
	 */
	public DatabaseOperator dataManager;

	/** 图片缓存库所需要的参数 */
	private DisplayImageOptions avatarOptions; // 头像
	/**
	 * Built in onCreate and used for the quoted blog's cover image in each row.
	 */
	private DisplayImageOptions coverOptions;
	private DisplayImageOptions defaultImageOptions;
	
	private ListView listView;
	private View footerView;

	private PullToRefreshView refreshView;
	private NoticeAdapter adapter;
	/**
	 * Adapter position of the row whose detail screen was opened with request code 22; -1 means
	 * none. onActivityResult removes that row when the detail reports a deletion.
	 */
	private int pendingPosition = -1;
	
	/**
	 * Tracks whether footerView is currently attached to listView, so onResponse never adds or
	 * removes it twice.
	 */
	private boolean footerAdded = false;
	private int refreshMode = 1;// 1首次加载，2下拉，3是上拉
	private int pageNo = 1;// 帖子的页码
	private Button backButton = null;
	private TextView titleView;
	private PopupWindow titlePopup;
	/**
	 * 所有帖子的列表 @ me列表
	 **/
	private List<NoticeInfoBean> noticeList = new ArrayList<NoticeInfoBean>();
	
	/**
	 * messageType is only ever "3" or "4"; the popup toggles it and requestList sends it as
	 * "type".
	 */
	private  String content="",messageType="3";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initViews must run before the adapter is set, because listView is looked up there. The
		// first request then runs with refreshMode 1, which closes no refresh indicator.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_discuss);
		
		dataManager = DatabaseOperator.getInstance(RingAtActivity.this.getApplicationContext());
		dataManager.open();
		coverOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal)
				.showImageOnFail(R.drawable.log_icon_normal)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		
		// Registration is required for onEventMainThread to receive posts; onDestroy unregisters
		// it.
		EventBus.getDefault().register(this);
		
		initViews();
		// The adapter wraps noticeList itself rather than a copy, so clearing noticeList in
		// reloadList also empties the adapter.
		adapter = new NoticeAdapter(noticeList);
		listView.setAdapter(adapter);
		requestList();
	}

	@Override
	protected void onRequestFailed(Throwable throwable, String errorMsg,
			int requestCode, String info) {
		super.onRequestFailed(throwable, errorMsg, requestCode, info);
		// Only the notice-list request (code 27) is handled. The refresh view is marked finished,
		// and whichever indicator the current refreshMode opened is closed; mode 1 has none.
		if (requestCode == 27) {
			refreshView.finish = true;
			if (refreshMode == 2) {
				refreshView.onHeaderRefreshComplete();
			} else if (refreshMode == 3) {
				refreshView.onFooterRefreshComplete();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		
		backButton = (Button) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listview);
		footerView = LayoutInflater.from(RingAtActivity.this).inflate(R.layout.list_footer_view_discuss, null);
		// The footer is added before onCreate sets the adapter, which older ListView versions
		// require. It is added as non-selectable and starts hidden, so footerAdded begins true.
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		footerAdded = true;
		
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());

	}

	/**
	 * EventBus delivers posted Strings here on the main thread. Only "4" reloads the list; other
	 * strings, including the "105" this activity posts, are ignored.
	 */
	public void onEventMainThread(String result){
    	if("4".equals(result)){
    		reloadList();
    	}
    }
	
	/**
	 * Clearing and notifying first removes stale rows before the reply arrives. refreshMode is
	 * left unchanged, so the reply is handled under whichever mode was last set.
	 */
	private void reloadList(){
		noticeList.clear();
		adapter.notifyDataSetChanged();
		pageNo=1;
		requestList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving by the back button finishes the screen and broadcasts "105" on EventBus, the
		// same as the hardware back key in onKeyDown.
		case R.id.back:
			finish();
			EventBus.getDefault().post("105");
			break;
		case R.id.title:
			showFilterPopup();
			break;
		default:
			break;
		}
	}

	private void showFilterPopup() {
		// The popup is built lazily once and reused. text1 starts highlighted because messageType
		// defaults to "3".
		if (titlePopup == null) {
			View sortLayout = View.inflate(RingAtActivity.this,R.layout.pop_ring_discuss_title, null);
			final TextView text1 = (TextView) sortLayout.findViewById(R.id.text1);
			final TextView text2 = (TextView) sortLayout.findViewById(R.id.text2);
			text1.setTextColor(Color.parseColor("#e1b33a"));
			text1.setBackgroundResource(R.drawable.bg_search_checked);
			
			text1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// text1 selects kind "3" and text2 selects kind "4". Each swaps the highlight,
					// retitles the screen and reloads from page 1, but only when it changes the
					// kind; tapping the current choice just dismisses.
					if(messageType.equals("4")){
						text1.setTextColor(Color.parseColor("#e1b33a"));
						text1.setBackgroundResource(R.drawable.bg_search_checked);
						text2.setTextColor(Color.parseColor("#ffffff"));
						text2.setBackgroundResource(R.color.transparent);
						titleView.setText(getString(R.string.ring_all_message));
						messageType = "3";
						reloadList();
					}
					titlePopup.dismiss();
				}
			});
			text2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (messageType.equals("3")) {
						text2.setTextColor(Color.parseColor("#e1b33a"));
						text2.setBackgroundResource(R.drawable.bg_search_checked);
						text1.setTextColor(Color.parseColor("#ffffff"));
						text1.setBackgroundResource(R.color.transparent);
						titleView.setText(getString(R.string.ring_about_self_message));
						messageType = "4";
						reloadList();
					}
					titlePopup.dismiss();
				}
			});

			// Making the content focusable lets the popup receive touch and key input once it is
			// shown.
			sortLayout.setFocusable(true);
			sortLayout.setFocusableInTouchMode(true);
			titlePopup = new PopupWindow(sortLayout,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			this.fixPopupWindowScroll(titlePopup);
		}

		// Display settings are reapplied on every show, not only on first creation.
		titlePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		titlePopup.setFocusable(true);
		titlePopup.setOutsideTouchable(false);
		titlePopup.isOutsideTouchable();
		titlePopup.update();
		titlePopup.showAsDropDown(titleView, 0, 0);
	}

	private void requestList() {
		// Without a network the request is skipped. Any open refresh indicator is still closed, so
		// the pull gesture does not hang.
		if (!CommonUtils.isNetworkAvailable(RingAtActivity.this)) {
			Toast.makeText(RingAtActivity.this, R.string.detail_net_error,Toast.LENGTH_SHORT).show();
			refreshView.finish = true;
			if (refreshMode == 2) {
				refreshView.onHeaderRefreshComplete();
			} else if (refreshMode == 3) {
				refreshView.onFooterRefreshComplete();
			}
			return;
		}
		
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("type", "" + messageType);
			jobj.put("pageno", pageNo);
			// The page size of 20 matches the full-page check in onResponse, which treats fewer
			// than 20 rows as the last page.
			jobj.put("pagesize", "20");
			jobj.put("userid", ApiUrls.CURRENT_USER.uid == null ? "" : ApiUrls.CURRENT_USER.uid);
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		extraParams.clear();
		// Code 27 is how onResponse and onRequestFailed recognise the reply to this request.
		this.requestWithAuthCheck(ApiUrls.API_BASE_URL+ApiUrls.NOTICE_INFO_LIST_PATH, jobj.toString(), true,
				27);
	}

	@Override
	protected void onResponse(String arg0, int arg1) {
		super.onResponse(arg0, arg1);
		// A null body is treated as a failure. For a pull-up the page counter moves back one, so
		// the same page is requested again next time.
		if (arg0 == null) {
			showToast("Please try again later.", Toast.LENGTH_SHORT);
			if (refreshMode == 2) {
				refreshView.onHeaderRefreshComplete();
			} else if (refreshMode == 3) {
				if (pageNo > 1) pageNo--;
				refreshView.onFooterRefreshComplete();
			}
		} else {
			try {
				String resCode = CommonUtils.getJsonValue(arg0, "code");
				if ("200".equals(resCode)) {
					if (arg1 == 27) {
						String noticeInfo = CommonUtils.getJsonValue(arg0, "info");
						// An "info" value of two characters or fewer, such as an empty JSON array
						// "[]", counts as no data and goes to the end-of-list branch below.
						if (!CommonUtils.isEmpty(noticeInfo) && noticeInfo.length() > 2) {
							Type listType = new TypeToken<ArrayList<NoticeInfoBean>>() {}.getType();
							List<NoticeInfoBean> blogList = JsonUtils2.fromJson(noticeInfo, listType);
							if (blogList != null && !blogList.isEmpty()) {
								if (refreshMode == 2) {
									// A pull-down replaces the list, so old rows are cleared only
									// once the fresh page has arrived.
									adapter.clearItems();
									refreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3) {
									refreshView.onFooterRefreshComplete();
								}
								
								adapter.addNotices(blogList);
								adapter.notifyDataSetChanged();
								if (refreshMode == 3) {
									// Scrolls near the first newly appended row. For example, with
									// 20 old rows and 20 new ones the count is 40, so the
									// selection is 40 - 20 + 1 = 21, the second new row.
									listView.setSelection(adapter.getCount() - blogList.size() + 1);
								}
							} else {
								if (refreshMode == 2) {
									refreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3) {
									refreshView.onFooterRefreshComplete();
								}
							}
							
							// A short page means nothing is left to load: the footer is shown and
							// further pull-ups are stopped. For example, 13 rows show the footer.
							// A full page of 20 hides and detaches the footer and re-enables
							// loading.
							if (blogList == null || blogList.size() == 0 || blogList.size() < 20) {
								if (!footerAdded) {
									footerAdded = true;
									listView.addFooterView(footerView, null, false);
								}
								footerView.setVisibility(View.VISIBLE);
								refreshView.finish = true;
							} else {
								footerView.setVisibility(View.GONE);
								if (footerAdded) {
									footerAdded = false;
									listView.removeFooterView(footerView);
								}
								refreshView.finish = false;
							}
						} else {
							// An empty "info" is handled like a short page: the footer is shown
							// and loading stops.
							if (!footerAdded) {
								footerAdded = true;
								listView.addFooterView(footerView, null, false);
							}
							footerView.setVisibility(View.VISIBLE);
							refreshView.finish = true;
							if (refreshMode == 2) {
								refreshView.onHeaderRefreshComplete();
							} else if (refreshMode == 3) {
								refreshView.onFooterRefreshComplete();
							}
						}
					}
				} else {
					// A non-200 code gets the same rollback as a null body.
					Toast.makeText(RingAtActivity.this, R.string.detail_net_error,Toast.LENGTH_SHORT).show();
					if (refreshMode == 2) {
						refreshView.onHeaderRefreshComplete();
					} else if (refreshMode == 3) {
						if (pageNo > 1) pageNo--;
						refreshView.onFooterRefreshComplete();
					}
				}
			} catch (Exception ex) {
				// Parse or binding errors are only printed.
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Mode 3 makes onResponse append the reply and close the footer indicator.
		refreshMode = 3;
		// pageNo is moved ahead before the request is sent; a page answered with an error is
		// rolled back, so the next pull-up asks for it again.
		pageNo++;
		requestList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets to page 1 and re-enables loading. Existing rows stay on screen until the reply
		// arrives and onResponse clears them.
		refreshMode = 2;
		pageNo = 1;
		refreshView.finish = false;
		requestList();
	}

	/**
	 * Clickable span over a topic's range. A tap opens CommunityBlogActivity with type "4", the
	 * topic id and the spanned text as title.
	 */
	class TopicSpan extends ClickableSpan implements View.OnClickListener {
		private TopicBean topic;
		private String title;

		public TopicSpan(TopicBean topic, String title) {
			this.topic = topic;
			this.title = title;
		}

		/**
		 * Removes the underline and paints a white background; the text colour comes from the
		 * ForegroundColorSpan that buildSpannable lays over the same range.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor = Color.parseColor("#ffffff");
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RingAtActivity.this, CommunityBlogActivity.class);
			intent.putExtra("type", "4");
			intent.putExtra("topicid", topic.topicid);
			intent.putExtra("title", title);
			RingAtActivity.this.startActivity(intent);
		}

	}

	/**
	 * Clickable span over a mention's range that opens TalentDetailActivity for that user id.
	 */
	class AtSpan extends ClickableSpan implements View.OnClickListener {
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
		public void onClick(View v) {
			Intent intent = new Intent(RingAtActivity.this, TalentDetailActivity.class);
			intent.putExtra("userid", atBean.userid);
			RingAtActivity.this.startActivity(intent);
		}
	}

	/**
	 * Clickable span over a 《》 range that opens DiscussBookSearchActivity. The name it passes
	 * still includes both brackets, as parseBookNames stores the whole match.
	 */
	class ExtendInfoSpan extends ClickableSpan implements View.OnClickListener {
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
		public void onClick(View v) {
			Intent intent = new Intent(RingAtActivity.this, DiscussBookSearchActivity.class);
			intent.putExtra("bookName", extendInfo.name);
			RingAtActivity.this.startActivity(intent);
		}
	}

	/**
	 * Lays a clickable span and a colour span over [begin, begin + length) for each mention, topic
	 * and book name, with the indices parsed from strings. Each loop breaks at the first entry
	 * that starts past 80 or ends past 80, so no later entry in that list is styled. For example,
	 * begin 75 with length 6 ends at 81 and stops the loop. The limit of 80 matches the truncation
	 * in getView.
	 */
	private SpannableString buildSpannable(String content, List<AtBean> ats, List<TopicBean> topics,List<ExtendInfoBean> extendInfos) {
		SpannableString strRet = new SpannableString(content);
		if (ats != null) {
			for (int i = 0; i < ats.size(); ++i) {
				if (Integer.parseInt(ats.get(i).beginindex) > 80)// 不解析超过80字符的@
					break;
				
				if(Integer.parseInt(ats.get(i).beginindex)+Integer.parseInt(ats.get(i).length)>80)// 结束位置超过80字符时也不解析
					break;
				AtBean atBean = ats.get(i);
				AtSpan atSpan = new AtSpan(atBean);
				// 0x21 is the value of Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, the same flag used for
				// the colour span.
				strRet.setSpan(atSpan, Integer.parseInt(ats.get(i).beginindex),Integer.parseInt(ats.get(i).beginindex) + Integer.parseInt(ats.get(i).length), 0x21);

				int purple = Color.parseColor("#639dbb");
				ForegroundColorSpan span = new ForegroundColorSpan(purple);
				strRet.setSpan(span, Integer.parseInt(ats.get(i).beginindex),Integer.parseInt(ats.get(i).beginindex) + Integer.parseInt(ats.get(i).length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		if (topics != null) {
			for (int i = 0; i < topics.size(); ++i) {
				if (Integer.parseInt(topics.get(i).beginindex) > 80)// 不解析超过80字符的话题
					break;
				
				if(Integer.parseInt(topics.get(i).beginindex)+Integer.parseInt(topics.get(i).length)>80)// 结束位置超过80字符时也不解析
					break;
				

				TopicBean topicBean = topics.get(i);
				// The topic's title is the text under its own span range, so it matches what the
				// user tapped.
				String title = content.substring(Integer.parseInt(topics.get(i).beginindex), Integer.parseInt(topics.get(i).beginindex)+ Integer.parseInt(topics.get(i).length));
				TopicSpan atSpan = new TopicSpan(topicBean, title);

				strRet.setSpan(atSpan, Integer.parseInt(topics.get(i).beginindex),Integer.parseInt(topics.get(i).beginindex) + Integer.parseInt(topics.get(i).length), 0x21);

				int purple = Color.parseColor("#639dbb");
				ForegroundColorSpan span = new ForegroundColorSpan(purple);
				strRet.setSpan(span, Integer.parseInt(topics.get(i).beginindex),Integer.parseInt(topics.get(i).beginindex) + Integer.parseInt(topics.get(i).length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// extendInfos is not null-checked; every caller in this class passes the list from
		// parseBookNames, which is never null.
		for (int i = 0; i < extendInfos.size(); ++i) {
			if (Integer.parseInt(extendInfos.get(i).Index) > 80)// 不解析超过80字符的《》
				break;
			
			if(Integer.parseInt(extendInfos.get(i).Index)+Integer.parseInt(extendInfos.get(i).Length)>80)// 结束位置超过80字符时也不解析
				break;
			ExtendInfoBean extendBean = extendInfos.get(i);
			ExtendInfoSpan extendSpan = new ExtendInfoSpan(extendBean);
			strRet.setSpan(extendSpan, Integer.parseInt(extendInfos.get(i).Index),Integer.parseInt(extendInfos.get(i).Index) + Integer.parseInt(extendInfos.get(i).Length), 0x21);

			int purple = Color.parseColor("#639dbb");
			ForegroundColorSpan span = new ForegroundColorSpan(purple);
			strRet.setSpan(span, Integer.parseInt(extendInfos.get(i).Index),Integer.parseInt(extendInfos.get(i).Index) + Integer.parseInt(extendInfos.get(i).Length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return strRet;
	}

	/** 获取《》里的书名 */
	public ArrayList<ExtendInfoBean> parseBookNames(String content) {
		// Returns an empty list for null or empty content. Otherwise it adds one entry per
		// non-greedy 《…》 match, so "《A》《B》" yields two entries instead of one spanning both. Index
		// is the match start, and Length and name cover the whole match including both brackets:
		// in "x《ab》" the index is 1 and the length is 4. Offsets refer to the full content, so
		// after truncation only matches inside the first 80 characters get spans.
		ArrayList<ExtendInfoBean> extendInfolist = new ArrayList<ExtendInfoBean>();
		if (TextUtils.isEmpty(content)) {
			return extendInfolist;
		}
		Pattern pattern = Pattern.compile("\u300a(.*?)\u300b");
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			String name = matcher.group();
			int index = matcher.start();
			int length = name.length();

			ExtendInfoBean extendInfo = new ExtendInfoBean();
			extendInfo.Index = index + "";
			extendInfo.Length = length + "";
			extendInfo.name = name;
			extendInfolist.add(extendInfo);
		}
		return extendInfolist;
	}
	
	/**
	 * Backed by the list passed to its constructor, which is the activity's noticeList, so adapter
	 * positions are also noticeList indices, as openReply relies on.
	 */
	class NoticeAdapter extends BaseAdapter {
		private List<NoticeInfoBean> notices = new ArrayList<NoticeInfoBean>();

		public NoticeAdapter(List<NoticeInfoBean> notices) { this.notices = notices; }
		public void addNotices(List<NoticeInfoBean> notices) {
			this.notices.addAll(notices);
			// Notifies on its own; callers that notify again only trigger one more redraw.
			this.notifyDataSetChanged();
		}
		public void clearItems() {  notices.clear(); }
		/**
		 * No bounds check is made; onActivityResult only calls it after checking that
		 * pendingPosition is not -1.
		 */
		public void removeItem(int position) { notices.remove(position);  }
		public void insertItem(NoticeInfoBean bean) { notices.add(0, bean); }
		@Override
		public int getCount() { return notices.size(); }

		@Override
		public Object getItem(int position) {
			// Returns null outside the list range instead of throwing.
			if (position >= 0 && position < notices.size()) {
				return notices.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) { return position; }

		/**
		 * Cached child views stored as the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		class ViewHolder {
			public CircleImageView avatar;
			public TextView nameView;
			public TextView timeView;
			public TextView contentView;
			public ImageView coverView;
			public TextView repostNameView;
			public TextView repostContentView;
        	public TextView replyLabel;
			public ImageView verifiedIcon;
		}
		
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final NoticeInfoBean bean = this.notices.get(position);
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(RingAtActivity.this, R.layout.ring_discuss_listview_item, null);
				viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.item_icon);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.item_time);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.item_content);
				viewHolder.coverView = (ImageView) convertView.findViewById(R.id.comic_cover);
				viewHolder.repostNameView = (TextView) convertView.findViewById(R.id.repost_name);
				viewHolder.repostContentView = (TextView) convertView.findViewById(R.id.repost_content);
            	viewHolder.replyLabel = (TextView) convertView.findViewById(R.id.image_reply);
            	viewHolder.verifiedIcon = (ImageView)convertView.findViewById(R.id.item_icon_v);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				viewHolder.nameView.setText(CommonUtils.formatName(bean.screenname));
				
				if (!CommonUtils.isEmpty(bean.createtime)) {
					viewHolder.timeView.setText(CommonUtils.formatTime(bean.createtime));
					}
				
				setBadgeBackground(bean.usertype,viewHolder.verifiedIcon);	
				
				// The row opens the blog detail for a result under code 22 and records its
				// position. This happens only when the notice carries a blog id.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (bean.blogdata != null && bean.blogdata.id != null) {
							pendingPosition = position;
							Intent intent = new Intent(RingAtActivity.this,NewWeiboDetailActivity.class);
							intent.putExtra("id", bean.blogdata.id);
							startActivityForResult(intent, 22);
						}
					}
				});

				// idtype "1" shows the blog's own content; any other idtype shows the reply's
				// content. In both cases book names are reparsed from the full text on every bind.
				if (bean.idtype.equals("1")) {
                    if (bean.blogdata != null && !CommonUtils.isEmpty(bean.blogdata.content)) {
                        bean.extendinfo = parseBookNames(bean.blogdata.content);
                        viewHolder.contentView.setVisibility(View.VISIBLE);
                        viewHolder.contentView.setClickable(true);
                        // Long text is cut to 80 characters and followed by an ellipsis and
                        // "【More】". For example, 95 characters become the first 80 plus that
                        // suffix, so only spans inside those 80 survive.
                        if (bean.blogdata.content.length() > 80) {
                            String tempStr = bean.blogdata.content.substring(0, 80) + "\u2026\u3010More\u3011";
                            viewHolder.contentView.setText(buildSpannable(tempStr, bean.blogdata.ats, bean.blogdata.topics, bean.extendinfo));
                        } else {
                            viewHolder.contentView.setText(buildSpannable(bean.blogdata.content, bean.blogdata.ats, bean.blogdata.topics, bean.extendinfo));
                        }
                        // Without LinkMovementMethod the ClickableSpans would not receive taps.
                        viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        viewHolder.contentView.setVisibility(View.GONE);
                    }
                    viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (bean.blogdata != null && bean.blogdata.id != null) {
								pendingPosition = position;
								Intent intent = new Intent(RingAtActivity.this,NewWeiboDetailActivity.class);
								intent.putExtra("id", bean.blogdata.id);
								startActivityForResult(intent, 22);
							}
						}
					});
                }else{
                	if (CommonUtils.isEmpty(bean.replydata.content)) {
                        viewHolder.contentView.setVisibility(View.GONE);
                    }else{
                    	bean.extendinfo = parseBookNames(bean.replydata.content);
                        viewHolder.contentView.setVisibility(View.VISIBLE);
                        viewHolder.contentView.setClickable(true);
                        if (bean.replydata.content.length() > 80) {
                            String tempStr = bean.replydata.content.substring(0, 80) + "\u2026\u3010More\u3011";
                            viewHolder.contentView.setText(buildSpannable(tempStr, bean.replydata.ats, bean.replydata.topics, bean.extendinfo));
                        } else {
                            viewHolder.contentView.setText(buildSpannable(bean.replydata.content, bean.replydata.ats, bean.replydata.topics, bean.extendinfo));
                        } 
                        viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    // Even for a reply, the tap opens the detail of the quoted blog, not of the
                    // reply.
                    viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (bean.blogdata != null && bean.blogdata.id != null) {
								pendingPosition = position;
								Intent intent = new Intent(RingAtActivity.this,NewWeiboDetailActivity.class);
								intent.putExtra("id", bean.blogdata.id);
								startActivityForResult(intent, 22);
							}
						}
					});
                }

				viewHolder.replyLabel.setVisibility(View.GONE);
				
				
				// The avatar shows the notifying user's image, and tapping it opens that user's
				// profile.
				imageLoader.displayImage(bean.profileimageurl, viewHolder.avatar, avatarOptions, null);  
				viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(parent.getContext(),TalentDetailActivity.class);
						intent.putExtra("userid", bean.userid);
						RingAtActivity.this.startActivity(intent);
					}
				});
				
				// The quoted section shows the blog's author and text. Its cover is the blog's
				// first small picture, or the notifying user's avatar when the blog has no
				// pictures. Without blog data, fixed "not found" strings and a bundled drawable
				// are shown.
				if(bean.blogdata!=null){
					viewHolder.repostNameView.setText("@" + bean.blogdata.screenname);
					viewHolder.repostContentView.setText(bean.blogdata.content);
					if (bean.blogdata != null && bean.blogdata.picurls != null && bean.blogdata.picurls.size() > 0) {
						imageLoader.displayImage(bean.blogdata.picurls.get(0).smallpictureurl, viewHolder.coverView, coverOptions, null);
					} else {
						imageLoader.displayImage(bean.profileimageurl, viewHolder.coverView, coverOptions, null);
					}
				}else{
					viewHolder.repostNameView.setText(getString(R.string.ring_blog_not_found_title));
					viewHolder.repostContentView.setText(getString(R.string.ring_blog_not_found_content));
					imageLoader.displayImage("drawable://2131232404", viewHolder.coverView, coverOptions, null);  
				}
			} catch (Exception ex) {
				// A failure midway leaves the row partly bound but still returns it.
				ex.printStackTrace();
			}

			return convertView;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 20 comes from the login screen opened by openReply; on return the list reloads from
		// page 1. Code 22 comes from the detail screen; when it reports isDelete, the row saved in
		// pendingPosition is dropped locally without refetching.
		if (requestCode == 20) {
			adapter.clearItems();
			adapter.notifyDataSetChanged();
			pageNo = 1;
			requestList();
		}else if(requestCode == 22){
			boolean isDelete = data != null ? data.getBooleanExtra("isDelete", false) : false;
			if (isDelete) {
				if(pendingPosition != -1 && adapter != null){
					adapter.removeItem(pendingPosition);
					pendingPosition = -1;
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public void openReply(int aPosition) {
		// Without a logged-in user this opens the login screen under code 20, so the list reloads
		// on return. Otherwise it opens BlogReplyActivity with the notice's ids and names, indexed
		// in noticeList by adapter position.
		if (CommonUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
			Intent intent = new Intent(RingAtActivity.this,LoginActivity.class);
			this.startActivityForResult(intent, 20);
			Toast.makeText(RingAtActivity.this, getString(R.string.login_reply),Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(RingAtActivity.this,BlogReplyActivity.class);
			intent.putExtra("blogid", noticeList.get(aPosition).id);
			intent.putExtra("bloguserid", noticeList.get(aPosition).blogdata.userid);
			intent.putExtra("type", "1");
			intent.putExtra("typetagname", noticeList.get(aPosition).screenname);
			intent.putExtra("typetagid", noticeList.get(aPosition).userid);
			RingAtActivity.this.startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and mirrors the back button: finish and post "105".
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			EventBus.getDefault().post("105");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
