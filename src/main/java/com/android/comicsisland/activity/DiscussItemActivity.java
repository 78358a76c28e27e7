/*
 * Shows one discussion thread: a header with its title, rating, author, time and reply count, a
 * paged list of replies below it, and an input bar for posting a reply. onCreate reads the thread
 * id and type from the launching intent and requests the thread info. When that response arrives,
 * it fills the header and requests page 1 of replies; pulls on the PullToRefreshView then reload
 * page 1 or fetch the next page. All three network calls share one callback, onResponse, which
 * tells them apart by the requestType field, so each request method must set that field before
 * sending. On leaving, the number of replies posted here goes back to the caller as a result.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussReplyBean;
import com.android.comicsisland.bean.MyDiscussDetialBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.PullToRefreshView;
import com.android.comicsisland.widget.ResizeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussItemActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private View headerView;
	private ResizeLayout rootLayout;
	private RelativeLayout inputLayout;
	private ListView listView;
	private View footerView;
	private TextView titleView;
	private TextView replyCountView;
	private RatingBar ratingBar;
	private TextView contentView;
	private TextView timeView;
	private TextView nameView;
	private CircleImageView avatarView;
	private EditText inputEdit;
	private Button cancelButton, submitButton, backButton;

	/**
	 * Kind of the request last sent: 1 thread info, 2 reply page, 3 new reply; onResponse and
	 * onRequestFailed branch on it.
	 */
	private int requestType;
	private ReplyAdapter replyAdapter;
	private MyDiscussDetialBean discussDetail;
	private static final int TYPE_DEFAULT = 1;
	private static final int TYPE_OTHER = 2;
	private static final int TYPE_NORMAL = 1;
	private String discussId, discussIdCopy;
	private int discussType;
	private DisplayImageOptions imageOptions;

	/**
	 * Replies posted successfully on this screen; returned together with hasReplied in the "count"
	 * and "isDiscuss" result extras.
	 */
	private int replyCount = 0;
	private boolean hasReplied = false;
	/**
	 * Filled with the outgoing reply in sendReply and completed with the server's id and position
	 * when the add-reply response arrives. It is then replaced by a new bean, so the entry already
	 * in the list is not changed by the next post.
	 */
	DiscussReplyBean newReply = new DiscussReplyBean();
	/**
	 * Reply page to request, starting at 1; a footer pull increments it before the request and
	 * endReplyRefresh takes it back if that request fails.
	 */
	private int pageNo = 1;
	
	private PullToRefreshView refreshView;
	/**
	 * Whether footerView is currently attached to the list, so it is never added or removed twice.
	 */
	private boolean footerAdded = false;
	/**
	 * 1 for the first load, 2 during a header pull (reload page 1), 3 during a footer pull (next
	 * page); decides whether the adapter is cleared and which pull indicator is closed.
	 */
	private int refreshMode = 1;
	private InputHandler inputHandler = new InputHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussitem);
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal).showImageOnFail(R.drawable.log_icon_normal)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		Intent intent = getIntent();
		discussId = intent.getStringExtra("id");
		// Type 0 hides the rating bar in showDetail; a missing extra falls back to 1.
		discussType = intent.getIntExtra("type", TYPE_NORMAL);
		initViews();
		replyAdapter = new ReplyAdapter();
		listView.setAdapter(replyAdapter);
		// Only the thread info is requested here; the first reply page is requested from
		// onResponse once the info has arrived.
		requestDiscussInfo(discussId);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	public void initViews() {
		headerView=LayoutInflater.from(this).inflate(R.layout.list_reply_head, null);
		titleView = (TextView) headerView.findViewById(R.id.item_title);
		ratingBar = (RatingBar) headerView.findViewById(R.id.ratingbar);
		replyCountView = (TextView) headerView.findViewById(R.id.item_back);
		contentView = (TextView) headerView.findViewById(R.id.item_content);
		timeView = (TextView) headerView.findViewById(R.id.item_time);
		nameView = (TextView) headerView.findViewById(R.id.item_name);
		avatarView = (CircleImageView) headerView.findViewById(R.id.item_icon);
		rootLayout = (ResizeLayout) this.findViewById(R.id.root_layout);
		rootLayout.setOnResizeListener(new ResizeListener());
		inputLayout = (RelativeLayout) this.findViewById(R.id.sub_input);
		cancelButton = (Button) this.findViewById(R.id.btn_cancle);
		cancelButton.setOnClickListener(this);
		submitButton = (Button) this.findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		backButton = (Button) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		listView = (ListView) this.findViewById(R.id.listview);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new ItemClickListener());
		// The header is added with isSelectable false, so it scrolls with the replies but is not a
		// selectable item; it still takes list position 0.
		listView.addHeaderView(headerView, null, false);
		
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss_2, null);
		// The footer is attached up front but hidden; onResponse later shows it or detaches it
		// depending on whether more pages exist.
		listView.addFooterView(footerView, null, false);
		footerAdded=true;
		footerView.setVisibility(View.GONE);
		
		inputEdit = (EditText) this.findViewById(R.id.discuss_input);
		inputEdit.setOnClickListener(this);
		// Focusing or tapping the input asks for a login when no user is signed in.
		inputEdit.setOnFocusChangeListener(new FocusListener());
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());
	}
	
	private void showDetail(MyDiscussDetialBean bean) {
		// Float.parseFloat throws on a null or non-numeric gradescore; the rating is then shown
		// as 0.
		try {
			ratingBar.setRating(Float.parseFloat(bean.gradescore));
		} catch (Exception e) {
			ratingBar.setRating(0);
		}
		if (discussType == 0) {
			ratingBar.setVisibility(View.GONE);
		}
		// replycount is the raw string from the response, inserted through the format resource.
		replyCountView.setText(String.format(getString(R.string.discuss_replycount1), bean.replycount));
		contentView.setText(bean.content);
		timeView.setText(CommonUtils.formatTime(bean.createtime));
		nameView.setText(CommonUtils.formatScreenName(bean.screenname));
		titleView.setText(bean.title);
		imageLoader.displayImage(bean.profileimageurl, avatarView, imageOptions, null);
	}

	@SuppressLint("SimpleDateFormat")
	private void sendReply(MyDiscussDetialBean bean, final String content) {
		// Nothing is sent while the thread info has not loaded, since discussDetail is still null
		// then.
		if (bean != null) {
			if (CommonUtils.isNetworkAvailable(DiscussItemActivity.this)) {
				extraParams.clear();
				JSONObject json_info = new JSONObject();
				try {
					json_info.put("userid", ApiConstants.CURRENT_USER.uid);
					json_info.put("discussid", discussId);
					json_info.put("replyuserid", bean.userid);
					json_info.put("content", content);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// Set before sending so the response is handled as an add-reply result.
				requestType = 3;
				try {
					requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.ADD_REPLY_PATH, json_info.toString(), true, -1);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// The local copy of the reply is built after the request is sent, but it only
				// enters the list when onResponse sees the server's confirmation.
				newReply.profileimageurl = ApiConstants.CURRENT_USER.profileimageurl;
				newReply.content = content;
				newReply.replyscreenname = bean.screenname;
				newReply.screenname = ApiConstants.CURRENT_USER.screenname;
				newReply.replyuserid = bean.userid;
				newReply.userid = ApiConstants.CURRENT_USER.uid;
				// Local clock time stamped on the new reply, since the add-reply response is read
				// only for id and position.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new java.util.Date(System.currentTimeMillis()));
				newReply.createtime = date;
			} else {
				showTopToast(getString(R.string.detail_net_error));
			}
		}
	}

	private void requestDiscussInfo(String id) {
		if (CommonUtils.isNetworkAvailable(DiscussItemActivity.this)) {
			extraParams.clear();
			putExtraParam("id", id);
			requestType = 1;
			sendRequest(ApiConstants.API_BASE_URL + ApiConstants.DISCUSS_INFO_PATH, true, -1);
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void loadReplies(String newdiscussid) {
		if (CommonUtils.isNetworkAvailable(DiscussItemActivity.this)) {
			extraParams.clear();
			putExtraParam("discussid", newdiscussid);
			putExtraParam("pageno", "" + pageNo);
			// Page size 15 matches the check in onResponse: a page of 15 or more means more may
			// follow.
			putExtraParam("pagesize", "15");
			requestType = 2;
			sendRequest(ApiConstants.API_BASE_URL + ApiConstants.REPLY_LIST_PATH, true, -1);
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			// With no network, the open pull indicator still has to be closed and a footer pull's
			// page increment undone.
			endReplyRefresh();
		}
	}

	/**
	 * Closes whichever pull indicator is open after a reply-page request fails. For a footer pull
	 * it also takes back the page increment, so pulling again asks for the same page; for the
	 * first load (mode 1) it does nothing.
	 */
	private void endReplyRefresh() {
		if (refreshMode == 2) {
			refreshView.onHeaderRefreshComplete();
		} else if (refreshMode == 3) {
			pageNo--;
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
		super.onRequestFailed(t, response, requestCode, url);
		// Only reply-page requests leave a pull indicator open, so only they need this cleanup.
		if (requestType == 2) {
			endReplyRefresh();
		}
	}

	@Override
	protected void onResponse(String data, int type) {
		super.onResponse(data, type);
		if (data == null) {
			showToast("Please try again later.", 0);
			if (requestType == 2) {
				endReplyRefresh();
			}
		} else {
			try {
				// Any code other than "200" shows the server's code_msg instead.
				if ("200".equals(CommonUtils.getJsonValue(data, "code"))) {
					if (requestType == 1) {
						String discussInfo = CommonUtils.getJsonValue(data, "info");
						// Length above 2 rules out an empty "{}" or "[]" as well as empty text.
						if (!CommonUtils.isEmpty(discussInfo) && discussInfo.length() > 2) {
							discussDetail = new MyDiscussDetialBean();
							discussDetail.title = CommonUtils.getJsonValue(discussInfo, "title");
							discussDetail.profileimageurl = CommonUtils.getJsonValue(discussInfo, "profileimageurl");
							discussDetail.content = CommonUtils.getJsonValue(discussInfo, "content");
							discussDetail.id = CommonUtils.getJsonValue(discussInfo, "id");
							discussDetail.screenname = CommonUtils.getJsonValue(discussInfo, "screenname");
							discussDetail.replycount = CommonUtils.getJsonValue(discussInfo, "replycount");
							discussDetail.gradescore = CommonUtils.getJsonValue(discussInfo, "gradescore");
							discussDetail.userid = CommonUtils.getJsonValue(discussInfo, "userid");
							discussDetail.createtime = CommonUtils.getJsonValue(discussInfo, "createtime");
							showDetail(discussDetail);
							// Uses the id returned by the server; later pulls use discussId from
							// the intent.
							loadReplies(discussDetail.id);
						}
					} else if (requestType == 2) {
						String listStr = CommonUtils.getJsonValue(data, "info");
						if (!CommonUtils.isEmpty(listStr) && listStr.length() > 2) {
							List<DiscussReplyBean> replys = new ArrayList<DiscussReplyBean>();
							Type listType = new TypeToken<ArrayList<DiscussReplyBean>>() {
							}.getType();
							replys = new Gson().fromJson(listStr, listType);
							// A full page (15 or more) means more may follow: the footer is
							// detached and refreshView.finish cleared. A short page, e.g. 7
							// replies, attaches and shows the footer and sets refreshView.finish.
							if (replys != null && replys.size() != 0 && replys.size() >= 15) {
								footerView.setVisibility(View.GONE);
								if(footerAdded){
									footerAdded=false;
									listView.removeFooterView(footerView);
								}
								refreshView.finish = false;
							} else {
								if(!footerAdded){
									footerAdded=true;
									listView.addFooterView(footerView, null, false);
								}
								footerView.setVisibility(View.VISIBLE);
								refreshView.finish = true;
							}
							if (replys != null && !replys.isEmpty()) {
								// A header pull replaces the list, so old replies are cleared
								// before page 1 is appended; a footer pull appends.
								if (refreshMode == 2) {
									replyAdapter.clear();
									refreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3) {
									refreshView.onFooterRefreshComplete();
								}
								replyAdapter.addReplies(replys);
								replyAdapter.notifyDataSetChanged();
							} else {
								// An empty page still closes the open indicator; the page number
								// is not rolled back here.
								if (refreshMode == 2) {
									refreshView.onHeaderRefreshComplete();
								} else if (refreshMode == 3) {
									refreshView.onFooterRefreshComplete();
								}
							}
						} else {
							// Missing or empty info is handled like a short page: footer shown and
							// finish set.
							if(!footerAdded){
								footerAdded=true;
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
					} else if (requestType == 3) {
						String replyInfo = CommonUtils.getJsonValue(data, "info");
						if (!CommonUtils.isEmpty(replyInfo) && replyInfo.length() > 2) {
							// Counted only after the server confirms the reply.
							hasReplied = true;
							replyCount++;
							newReply.id = CommonUtils.getJsonValue(replyInfo, "id");
							newReply.position = CommonUtils.getJsonValue(replyInfo, "position");
							// addReply inserts at index 0, so the new reply shows at the top of
							// the list.
							replyAdapter.addReply(newReply);
							replyAdapter.notifyDataSetChanged();
							// Example: "4" becomes "5". A non-numeric count throws into the catch
							// below, after the reply has already been added to the list.
							discussDetail.replycount = (Integer.parseInt(discussDetail.replycount) + 1) + "";
							replyCountView.setText(String.format(getString(R.string.discuss_replycount), discussDetail.replycount));
							newReply = new DiscussReplyBean();
							inputEdit.setText("");
							hideKeyboard();
						}
					}
				} else {
					showTopToast(CommonUtils.getJsonValue(data, "code_msg"));
					if (requestType == 2) {
						endReplyRefresh();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse error on a reply page also closes the pull indicator.
				if (requestType == 2) {
					endReplyRefresh();
				}
			}
		}
	}

	/**
	 * Holds the replies in display order: pages are appended and a newly posted reply is inserted
	 * first. Callers call notifyDataSetChanged after each change.
	 */
	class ReplyAdapter extends BaseAdapter {

		private List<DiscussReplyBean> replies = new ArrayList<DiscussReplyBean>();

		public void clear() {
			replies.clear();
		}

		public void addReply(DiscussReplyBean dr) {
			replies.add(0, dr);
		}

		public void addReplies(List<DiscussReplyBean> replys) {
			replies.addAll(replys);
		}

		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DiscussReplyBean reply = replies.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(DiscussItemActivity.this, R.layout.discuss_itemlistview_item, null);
				holder.avatarView = (CircleImageView) convertView.findViewById(R.id.item_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
				holder.contentView = (TextView) convertView.findViewById(R.id.item_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(reply.screenname);
			// Formatted time, two spaces, then the reply's position text from discuss_content_num,
			// all on one line.
			holder.timeView.setText(CommonUtils.formatTime(reply.createtime) + "  " + String.format(getString(R.string.discuss_content_num), reply.position));
			holder.contentView.setText(reply.content);
			imageLoader.displayImage(reply.profileimageurl, holder.avatarView, imageOptions, null);
			return convertView;
		}

		class ViewHolder {
			public CircleImageView avatarView;
			public TextView nameView;
			public TextView timeView;
			public TextView contentView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns the reply result the same way the back button does; other keys go to the
			// default handling.
			Intent rintent = new Intent();
			setResult(RESULT_OK, rintent);
			rintent.putExtra("isDiscuss", hasReplied);
			rintent.putExtra("count", replyCount);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void checkLogin() {
		String topActivityName = getTopActivityName(this);
		// Opens the login screen with request code 40 only when no user id is set and the top
		// activity's name does not contain ".LoginDialogActivity".
		if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && !CommonUtils.contains(topActivityName, ".LoginDialogActivity")) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 40);
			Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same result as the back key: hasReplied and replyCount go back to the caller.
		case R.id.back:
			Intent rintent = new Intent();
			setResult(RESULT_OK, rintent);
			rintent.putExtra("isDiscuss", hasReplied);
			rintent.putExtra("count", replyCount);
			finish();
			break;
		case R.id.discuss_input:
			checkLogin();
			break;
		case R.id.btn_cancle:
			inputEdit.setText("");
			hideKeyboard();
			break;
		case R.id.btn_submit:
			// The trimmed text must be non-empty and at most 200 characters; with 201 characters
			// only a warning is shown and nothing is sent.
			String content = inputEdit.getText().toString().trim();
			if (CommonUtils.isEmpty(content)) {
				showTopToast(getString(R.string.discuss_content_null));
			} else if (content.length() > 200) {
				showTopToast(getString(R.string.discuss_reply_200));
			} else {
				sendReply(discussDetail, content);
			}
			break;
		default:
			break;
		}
	}

	public class FocusListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				checkLogin();
			}
		}
	}

	public class ResizeListener implements ResizeLayout.OnResizeListener {

		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// 2 when the layout shrank (soft keyboard shown), 1 otherwise
			int change = 1;
			if (h < oldh) {
				change = 2;
			}
			// The visibility change runs later from the main thread's message queue rather than
			// inside the resize callback.
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = change;
			inputHandler.sendMessage(msg);
		}
	}

	@SuppressLint("HandlerLeak")
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 1 (layout grew or kept its height) hides the input bar; arg1 2 (layout
				// shrank) shows it only for a signed-in user.
				if (msg.arg1 == 1) {
					inputLayout.setVisibility(View.GONE);
				} else {
					if (!CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
						inputLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	public void hideKeyboard() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only the start of a touch is checked. When the input bar is showing and the touch lands
		// outside view R.id.input, the bar is hidden, the keyboard dismissed and the touch
		// consumed, so it does not reach the views below.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View v = findViewById(R.id.input);
			if (inputLayout.getVisibility() == View.VISIBLE && handleOutsideTouch(v, event)) {
				hideSoftInput(v.getWindowToken());
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Returns true, and hides inputLayout on the way, only when v is a RelativeLayout and the
	 * touch falls outside its bounds in the window. The bounds are exclusive: with left 0 and
	 * width 720, only x strictly between 0 and 720 counts as inside.
	 */
	private boolean handleOutsideTouch(View v, MotionEvent event) {
		if (v != null && v instanceof RelativeLayout) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				inputLayout.setVisibility(View.GONE);
				return true;
			}
		}
		// A missing view, or one that is not a RelativeLayout, never counts as an outside touch.
		return false;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions include the header view, so the first reply is position 1.
			System.out.println("你点击了第"+position+"项");
		}
		
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
				// Mode and page are set before loading so the response appends the next page; on
				// failure endReplyRefresh takes the page back.
				refreshMode = 3;
				pageNo++;
				loadReplies(discussId);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
				// Back to page 1 with finish cleared, so paging can resume after an earlier short
				// page; the response clears the adapter before adding.
				refreshMode = 2;
				pageNo=1;
				refreshView.finish = false;
				loadReplies(discussId);
	}
}
