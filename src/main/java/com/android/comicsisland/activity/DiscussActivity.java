/*
 * Shows a paged list of discussion topics for the book named by the "bigbookid" and "bookname"
 * extras. Pages of 20 are requested from DISCUSS_LIST_PATH. The asynchronous reply reaches
 * onRequestResult, which reads requestType to see which request it answers. A header pull reloads
 * page 1 and replaces the list; a footer pull appends the next page; refreshMode records which
 * pull is active. The submit button leads to login or to the publish screen, and onActivityResult
 * puts a new topic, or a topic that was just viewed, at the top of the list. Leaving the page
 * returns replyCount to the caller.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.DiscussDetialBean;
import com.android.comicsisland.bean.DiscussStarBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.PullToRefreshView;
import com.android.comicsisland.widget.PullToRefreshView.OnFooterRefreshListener;
import com.android.comicsisland.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.android.comicsisland.widget.ResizeLayout;
import com.android.comicsisland.widget.ResizeLayout.OnResizeListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscussActivity extends BaseActivity implements OnClickListener,OnFooterRefreshListener,OnHeaderRefreshListener {
	
	private String bigBookId;
	private String bookName;
	private static final int TYPE_DEFAULT =1;
	/**
	 * requestType is set to TYPE_SUBMIT or TYPE_LIST before each request, so onRequestResult and
	 * onRequestFailed know which request answered.
	 */
	private static final int TYPE_SUBMIT = 1;
	private static final int TYPE_LIST = 2;
	private ListView listView;
	private DiscussAdapter adapter;
	private View footerView;
	private Button submitButton;
	private TextView titleView;
	private PullToRefreshView refreshView;
	/**
	 * Returned to the caller as the "content" extra when leaving by the back key or the back
	 * button.
	 */
	private int replyCount = 0;
	/**
	 * Adapter row last tapped to open a detail page, or -1 when none; onActivityResult uses it and
	 * then resets it.
	 */
	private int selectedPosition = -1;
	private DiscussDetialBean draft = new DiscussDetialBean();
	private int requestType;//当前请求的类型
	/**
	 * Tracks whether footerView is attached to the list, so it is added or removed only when its
	 * state changes.
	 */
	private boolean footerAdded = false;
	private ResizeLayout rootLayout;
	/**
	 * 1 for the first load, 2 for a header pull, 3 for a footer pull. It picks the
	 * refresh-completion call and whether the list is cleared first.
	 */
	private int refreshMode = 1;
	/**
	 * 1-based page number sent as "pageno".
	 */
	private int pageNo = 1;
	private Button backButton = null;
	private DisplayImageOptions imageOptions;
	public DatabaseOperator database;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss);
		imageOptions = new Builder()
		.showImageOnLoading(R.drawable.log_icon_normal)
		.showImageOnFail(R.drawable.log_icon_normal)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		database = DatabaseOperator.getInstance(this);
		database.open();
		Intent intent = getIntent();
		bigBookId = intent.getStringExtra("bigbookid");
		bookName = intent.getStringExtra("bookname");
		// Runs before any star query, so only rows created today can be found.
		clearExpiredStars();//每次加载时，清除所有过期的星星评论缓存
		initViews();
		queryStarRecord(bigBookId);
		if(!CommonUtils.isEmpty(bigBookId)) {
			loadDiscuss(bigBookId);
		}
		adapter = new DiscussAdapter();
		listView.setAdapter(adapter);
	}

	private void clearExpiredStars() {
		// date() keeps only the calendar day, so a row created yesterday is deleted while one from
		// earlier today is kept.
		String sql = "DELETE FROM DISCUSS_STAR WHERE date(CREATETIME) <> date('now','localtime');";
		database.execSQL(sql);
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
		rootLayout = (ResizeLayout) findViewById(R.id.root_layout);
		rootLayout.setOnResizeListener(new ResizeListener());
		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.discuss_topic)+bookName);
		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(new ItemClickListener());
		// The footer is attached at start but hidden, so the first short page only needs to make
		// it visible. Null data and false make it unselectable.
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		footerAdded = true;
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setLastUpdated(new Date().toLocaleString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back hands the reply count to the caller as the "content" extra with RESULT_OK. Other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent it = new Intent();
			it.putExtra("content", replyCount);
			setResult(RESULT_OK, it);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void queryStarRecord(String bigBookId) {
		if(!CommonUtils.isEmpty(bigBookId)) {
			String sql = "select * from DISCUSS_STAR where bigbookid = ? and UID = ?";
			Cursor c = database.rawQuery(sql, new String[]{bigBookId, String.valueOf(ApiConstants.CURRENT_USER.uid)});
			if(c.getCount() > 0) {
				c.moveToFirst();
			}
			c.close();
		}
	}

	public void openPublish() {
		String topActivityName = getTopActivityName(this);
        // Login is requested only when no uid is set and the login dialog is not already on top.
        // Request code 20 is login and 21 is publish.
        if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && !CommonUtils.isMatch(topActivityName, ".LoginDialogActivity")) {
			startActivityForResult(new Intent(this,LoginActivity.class), 20);
			Toast.makeText(this, getString(R.string.login_posted), Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent(this,PublishtopicActivity.class);
			intent.putExtra("bigbookid",bigBookId);
			startActivityForResult(intent, 21);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			openPublish();
			break;
		case R.id.back:
			// Same result as the back key: replyCount goes under "content" with RESULT_OK.
			Intent it = new Intent();
			it.putExtra("content", replyCount);
			setResult(RESULT_OK, it);
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void submitStar(DiscussStarBean starBean) {
		if (CommonUtils.isNetworkAvailable(DiscussActivity.this)) {
			extraParams.clear();
			JSONObject obj = new JSONObject();
			try {
				obj.put("userid", starBean.uid);
				obj.put("type", "0");
				obj.put("bigbookid", starBean.bigbookid);
				obj.put("gradescore", starBean.gradescore);
				obj.put("content", starBean.content);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestType = TYPE_SUBMIT;// 提交评分
			try {
				String content = URLEncoder
						.encode(obj.toString(),"utf-8");
				postRawBody(ApiConstants.API_BASE_URL + ApiConstants.ADD_DISCUSS_PATH, content, true, -1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			draft.profileimageurl = ApiConstants.CURRENT_USER.profileimageurl;
			draft.content = starBean.content;
			draft.screenname = ApiConstants.CURRENT_USER.screenname;
			draft.replycount = "0";
			draft.gradescore = starBean.gradescore + "";
			draft.userid = ApiConstants.CURRENT_USER.uid;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String currentDate = sdf.format(new Date(System.currentTimeMillis()));
			draft.createtime = currentDate;
		} else {
				showTopToast(getString(R.string.detail_net_error));
			}
		}
	
	/**
	 * 加载评论
	 * 
	 * @param bookId
	 *      书编号
	 */
	private void loadDiscuss(String bookId) {
		if (CommonUtils.isNetworkAvailable(DiscussActivity.this)) { 
			// extraParams is cleared first, so only this page's bigbookid, pagesize and pageno are
			// sent. Offline, the pull indicator is stopped through completeFailedRefresh.
			extraParams.clear();
			putExtraParam("bigbookid", bookId); 
			putExtraParam("pagesize", "20"); 
			putExtraParam("pageno", pageNo+"");
			requestType = TYPE_LIST; // 请求评论列表
			sendRequest(ApiConstants.API_BASE_URL + ApiConstants.DISCUSS_LIST_PATH, true, -1);
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			completeFailedRefresh();
		}
	}

	private void completeFailedRefresh() {
		// In footer mode pageNo is decremented to undo onFooterRefresh's increment: a failed
		// request for page 3 leaves pageNo at 2, so the next pull asks for 3 again. In mode 1
		// nothing happens.
		if(refreshMode == 2) {
			refreshView.onHeaderRefreshComplete();
		}else if(refreshMode == 3) {
			refreshView.onFooterRefreshComplete();
			pageNo--;
		}
	}

	@Override
	protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
		super.onRequestFailed(t, response, requestCode, url);
		// Only list requests touch the refresh state; a failed submit leaves it alone.
		if (requestType == TYPE_LIST) {
			completeFailedRefresh();
		}
	}
	
	@Override
	protected void onRequestResult(String response, int id) {
		super.onRequestResult(response, id);
		// A null reply and a "code" other than the string "200" are both handled as failures.
		if(response == null){
			showToast("Please try again later.", Toast.LENGTH_SHORT);
			if (requestType == TYPE_LIST) {
				completeFailedRefresh();
			}
		}else {
			String code = CommonUtils.getJsonString(response, "code");
			if (!"200".equals(code)) {
				showTopToast(getString(R.string.discuss_fail));
				if (requestType == TYPE_LIST) {
					completeFailedRefresh();
				}
			} else {
			if (requestType == TYPE_SUBMIT) {
				// 提交评分后无需处理
			} else if (requestType == TYPE_LIST) {
				String info = CommonUtils.getJsonString(response, "info");
				// The length check skips a two-character "[]" so that only a non-empty array is
				// parsed; a missing or empty info goes to the else branch as end of data.
				if (!CommonUtils.isEmpty(info) && info.length() > 2) {
					List<DiscussDetialBean> starList = new ArrayList<DiscussDetialBean>();
					Type userType = new TypeToken<ArrayList<DiscussDetialBean>>() {
					}.getType();
					starList = new Gson().fromJson(info, userType);
							if (starList != null&& !starList.isEmpty()) {
								// A header pull clears the list before adding, so page 1 replaces
								// the old rows; a footer pull appends.
								if(refreshMode == 2) {
									adapter.clear();
									refreshView.onHeaderRefreshComplete();
								}else if(refreshMode == 3) {
									refreshView.onFooterRefreshComplete();
								}
								adapter.addItems(starList);
								adapter.notifyDataSetChanged();
							}else if(refreshMode == 2) {
								refreshView.onHeaderRefreshComplete();
							}else if(refreshMode == 3) {
								refreshView.onFooterRefreshComplete();
							}
							// A page with fewer than 20 items is taken as the last page: the
							// footer is shown and refreshView.finish is set. For example, 12 items
							// show the footer, while a full 20 hide and detach it.
							if ((starList == null|| starList.size() == 0)|| starList.size() < 20) {
								if (!footerAdded) {
									footerAdded = true;
									listView.addFooterView(footerView,
											null, false);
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
							// No usable info is treated like a short last page: the footer is
							// shown, finish is set and the active pull is completed.
							if (!footerAdded) {
								footerAdded = true;
								listView.addFooterView(footerView, null, false);
							}
							footerView.setVisibility(View.VISIBLE);
							refreshView.finish = true;
							if(refreshMode == 2) {
								refreshView.onHeaderRefreshComplete();
							}else if(refreshMode == 3) {
								refreshView.onFooterRefreshComplete();
							}
						}
					}
			}
		}
	}
	//底部刷新
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshMode = 3;
		// pageNo goes up before the request and is rolled back if the request fails.
		pageNo++;
		loadDiscuss(bigBookId);
	}
	
	//顶部刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull starts over at page 1 and clears finish, so footer pulls can load again.
		refreshMode = 2;
		pageNo = 1;
		refreshView.finish = false;
		loadDiscuss(bigBookId);
	}
	
	public void hideKeyboard(){
		 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),  
			         InputMethodManager.HIDE_NOT_ALWAYS);  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the login screen returns, the star record is queried again.
		if (requestCode == 20) {
			queryStarRecord(bigBookId);
		}
		// This checks the result code 21 set by the publishing screen, not the request code. The
		// topic fields it returns are built into a new local bean, separate from the draft field,
		// and put first in the list.
		if(resultCode == 21) {
			queryStarRecord(bigBookId);
			DiscussDetialBean draft = new DiscussDetialBean();
			draft.profileimageurl = data.getStringExtra("profileimageurl");
			draft.content = data.getStringExtra("content");
			draft.title = data.getStringExtra("title");
			draft.screenname = data.getStringExtra("screenname");
			draft.replycount = data.getStringExtra("replycount");
			draft.gradescore = data.getStringExtra("gradescore");
			draft.userid = data.getStringExtra("userid");
			draft.createtime = data.getStringExtra("createtime");
			System.out.println(draft.createtime);
			draft.id = data.getStringExtra("id");
			adapter.addItemFirst(draft);
			adapter.notifyDataSetChanged();
		}
		if (resultCode == RESULT_CANCELED) {
			System.out.println("结果Cancel");
		}
		// When "isDiscuss" is true and a row was tapped, that row's reply count grows by "count",
		// and the row moves to the top. For example, replycount "4" with count 2 becomes "6", and
		// the row moves from position 3 to 0.
		if(resultCode == RESULT_OK) {
			boolean isRefresh = data.getBooleanExtra("isDiscuss", false);
			int moreReplyCount = data.getIntExtra("count", 0);
			if(isRefresh && selectedPosition != -1 && adapter != null) {
				DiscussDetialBean bean = (DiscussDetialBean) adapter.getItem(selectedPosition);
				if(moreReplyCount!=0){
					bean.replycount = (moreReplyCount + Integer.parseInt(bean.replycount)) + "";
								}
				adapter.removeItem(selectedPosition);
				adapter.addItemFirst(bean);
				selectedPosition = -1;
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The mutators only change items; callers call notifyDataSetChanged afterwards.
	 */
	class DiscussAdapter extends BaseAdapter {
		private List<DiscussDetialBean> items = new ArrayList<DiscussDetialBean>();
		
		public void clear() {
			items.clear();
		}
		
		public void removeItem(int position) {
			items.remove(position);
		}
		
		public void addItemFirst(DiscussDetialBean bean) {
			items.add(0, bean);
		}
		
		public void addItems(List<DiscussDetialBean> beans) {
			items.addAll(beans);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DiscussDetialBean bean = items.get(position);
			ItemHolder holder;
			// The row layout is inflated once, and its child views are kept in an ItemHolder in
			// the tag for reuse.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = View.inflate(DiscussActivity.this, R.layout.discuss_listview_item, null);
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_icon);
				holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
				holder.replyView = (TextView) convertView.findViewById(R.id.item_back);
				holder.contentView = (TextView) convertView.findViewById(R.id.item_content);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.nameView.setText(CommonUtils.formatScreenName(bean.screenname));
			if (!CommonUtils.isEmpty(bean.createtime)) {
				String time = CommonUtils.formatTime(bean.createtime);
				holder.timeView.setText(time);
			}
			holder.replyView.setText(bean.replycount);
			holder.contentView.setText(bean.title);
			// gradescore arrives as a string and is parsed to drive the star rating.
			holder.ratingBar.setRating(Float.parseFloat(bean.gradescore));
			imageLoader.displayImage(bean.profileimageurl, holder.avatar, imageOptions, null);
			return convertView;
		}
		
		class ItemHolder {
			public CircleImageView avatar;
			public TextView nameView;
			public TextView timeView;
			public TextView replyView;
			public TextView contentView;
			public RatingBar ratingBar;
		}
		
	}

	@SuppressLint("HandlerLeak") class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
                if (msg.arg1 == 1 || !CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
					super.handleMessage(msg);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	}
	
	public class ResizeListener implements OnResizeListener {

		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// 1：布局未缩小，2：布局高度变小
			int change = 1;
			if (h < oldh) {
				change = 2;
			}
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = change;
		}
	}

	class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position is saved so that onActivityResult can update this row when the detail
			// page (request 1012) returns.
			selectedPosition = position;
			Intent intent = new Intent(DiscussActivity.this,DiscussItemActivity.class);
			intent.putExtra("id", ((DiscussDetialBean) adapter.getItem(position)).id);
			intent.putExtra("bookname", bookName);
			startActivityForResult(intent, 1012);
		}
	}

}
