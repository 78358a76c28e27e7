/*
 * Shows a paged list of replies to one blog post and offers public methods to praise, report and
 * delete replies, with an action dialog opened from each row. Replies load 20 at a time with
 * request code 20. A scroll that reaches the last item advances pageNo and loads the next page,
 * while isRefreshing and isLastPage stop overlapping or needless requests. A separate request with
 * code 30 reads the user's role functions and sets isModerator, which each row's dialog receives.
 * Replies come back through handleResponse by request code, failures through onRequestFailed, and
 * EventBus strings through onEventMainThread.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.WeiboReplyAdapter;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.dialog.DiscussActionDialog;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyHotDiscussActivity extends BaseActivity implements View.OnClickListener{
	private ImageView backButton;
	private TextView titleView;
	private WeiboDetailBean blogDetail;
	private String blogId;
	private RecyclerView replyList;
	private WeiboReplyAdapter replyAdapter;
	private View sofaFooter;
	private View discussFooter;
	/**
	 * The page to request next, starting at 1. The scroll listener raises it before each further
	 * load, and a failed load lowers it again.
	 */
	private int pageNo = 1;
	private boolean isModerator = false;
	private boolean isSofaUser = false;
	/**
	 * The adapter position of the last row tapped. A successful delete removes the row at this
	 * position.
	 */
	private int selectedPosition = 0; 
	/**
	 * Set once a page returns fewer than 20 replies; after that, scrolling requests no more pages.
	 */
	private boolean isLastPage = false;
	private int lastVisiblePosition = 0 ;
	private List<WeiboPicUrlBean> picUrls = new ArrayList<WeiboPicUrlBean>(); 
	private boolean fromHot = false;
	private DisplayImageOptions loadingOptions;
	private DisplayImageOptions displayOptions;
	/**
	 * True from the moment a page request is sent until its response or failure arrives, so only
	 * one page request runs at a time.
	 */
	private boolean isRefreshing = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_hot_discuss);
		// Both option sets decode images as RGB_565 with EXACTLY scaling. They are only handed to
		// the reply adapter, which decides where each is used.
		loadingOptions = new com.android.comicsisland.image.ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack,true,ImageScaleType.EXACTLY,Bitmap.Config.RGB_565);
		displayOptions =new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.log_icon_normal)
		.showImageOnFail(R.drawable.log_icon_normal)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		Intent intent = getIntent();
		// The starting Intent must carry a Bundle under "bundle"; otherwise getBundleExtra returns
		// null and this line throws.
		blogDetail = (WeiboDetailBean) intent.getBundleExtra("bundle").getSerializable("bean");
		blogId = intent.getStringExtra("id");
		initViews();
		// Both loads are asynchronous and may finish in either order. Rows can appear before
		// isModerator is known, and the dialog reads the flag only when a row is tapped.
		loadReplies();
		loadRoles();
	}
	private void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("精彩评论");
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		replyList = (RecyclerView) findViewById(R.id.recyclerView);
		replyAdapter = new WeiboReplyAdapter(R.layout.recycle_weiboreply_item, displayOptions, loadingOptions, this);
		replyList.setAdapter(replyAdapter);
		replyList.setLayoutManager(new LinearLayoutManager(this));
		replyList.addOnScrollListener(scrollListener);
		sofaFooter = View.inflate(this, R.layout.list_footer_reply_sofa,null);

		discussFooter = View.inflate(this, R.layout.list_footer_view_discuss,null);
		// discussFooter is handed to the adapter's h, and the view from g() stays hidden until
		// parseReplies reaches the last page and shows it again.
		replyAdapter.h(discussFooter);
		replyAdapter.g().setVisibility(View.GONE);
		replyAdapter.a(new com.quadelia.hfrecyleviewlib.c_2.e() {
			@Override
			public void OnItemClick(View v, int position) {
				// The position is saved so that a later delete result can remove this same row.
				selectedPosition = position;
				final WeiboListBean bean = (WeiboListBean) replyAdapter.c(replyAdapter.d(position));
				DiscussActionDialog discussActionDialog = new DiscussActionDialog(ReplyHotDiscussActivity.this);
				// isModerator is read at tap time, so taps made before the role reply arrives pass
				// false.
				discussActionDialog.bindData(blogDetail,bean, isModerator);
				discussActionDialog.show();
			}
		});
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
	public void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	private void loadRoles() {
		// Roles are fetched only for a logged-in user with a network; otherwise both flags keep
		// their current values.
		if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
			if (CommonUtils.isNetworkAvailable(this)) {
				if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
					extraParams.clear();
					extraParams.put("userid", ApiConstants.CURRENT_USER.uid);
					sendRequest(ApiConstants.BASE_URL+ApiConstants.USER_ROLE_FUNCTIONS,true,30);
				}
			}
		}
	}
	public void reportDiscuss(String feedbackdiscussid,String feedtype) {
		if (CommonUtils.isNetworkAvailable(this)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("feedtype",feedtype);
				jsonObject.put("feedbackdiscussid",feedbackdiscussid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			postJsonRequest(ApiConstants.BASE_URL + ApiConstants.DISCUSS_FEEDBACK, jsonObject, false, 101);
		}
	}
	public void deleteReply(String isdiscuss) {
		if (CommonUtils.isNetworkAvailable(this)) {
			extraParams.clear();
			JSONObject jsonObject = new JSONObject();
			try {
				// The reply id is sent as "id" and a missing user id as an empty string. The login
				// token comes from preferences and defaults to empty.
				jsonObject.put("id", isdiscuss);
				jsonObject.put("idtype", "2");
				jsonObject.put("operatetype", "1");
				jsonObject.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
				jsonObject.put("logintoken", getPreference("logintoken", ""));
				jsonObject.put("operatevalue", "1");
				postRequest(ApiConstants.BASE_URL+ ApiConstants.OPERATE_DISCUSS, jsonObject.toString(), false, 28);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(ReplyHotDiscussActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	public void praiseReply(String praisetagid,String isdelete,String bloguserid) {
		String atyname = getTopActivityName(this);
		if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
			// When the user is logged out, the login screen opens unless the top activity's name
			// contains ".LoginDialogActivity", so a second login screen is not stacked. Either
			// way, nothing is sent.
			if (!CommonUtils.containsText(atyname, ".LoginDialogActivity")){
				Intent intent = new Intent(ReplyHotDiscussActivity.this, LoginActivity.class);
				startActivityForResult(intent, 20);
				Toast.makeText(ReplyHotDiscussActivity.this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (CommonUtils.isNetworkAvailable(this)) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
				jsonObject.put("praisetagid", praisetagid);
				jsonObject.put("praisetype","1");
				jsonObject.put("isdelete", isdelete);
				jsonObject.put("bloguserid", bloguserid);
				postRequest(ApiConstants.BASE_URL+ ApiConstants.PRAISE, jsonObject.toString(), false, 19);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(ReplyHotDiscussActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	private void parseRoles(String response) {
		try {
			if (response != null) {
				if (JsonUtils2.getString(response, "code").equals("200")) {
					List<RoleFunctionBean> list= JsonUtils2.fromJson(JsonUtils2.getString(response, "info"), new TypeToken<ArrayList<RoleFunctionBean>>(){}.getType());
					if (list != null && list.size()>0) {
						// Every entry is checked: functiontype "4" sets isSofaUser and "3" sets
						// isModerator. The flags are only ever set to true, so a reload after
						// login can add rights but never remove them.
						for (int i = 0; i < list.size(); i++) {
							if ("4".equals(list.get(i).functiontype)) {
								isSofaUser = true;
							}
							if ("3".equals(list.get(i).functiontype)) {
								isModerator =true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void handleResponse(String result, int whichRequest) {
		super.handleResponse(result, whichRequest);
		// Only codes 20, 28 and 30 are parsed here. Praise (19) and feedback (101) replies go only
		// to the base class handler.
		switch (whichRequest) {
			case 20:
				isRefreshing = false;
				parseReplies(result);
				break;
			case 28:
				parseDeleteResult(result);
				break;
			case 30:
				parseRoles(result);
				break;
		}
	}

	@Override
	protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
		super.onRequestFailed(t, response, requestCode, url);
		if (requestCode == 20) {
			// This undoes the increment made by the scroll listener so the same page is requested
			// again. For example, a failed request for page 3 leaves pageNo at 2, and the next
			// qualifying scroll asks for page 3 once more.
			isRefreshing = false;
			pageNo--;
		}
	}

	private void parseDeleteResult(String result) {
		if (result != null) {
			if (JsonUtils2.getString(result, "code").equals("200")) {
				// The row is found from the position saved when its dialog was opened.
				replyAdapter.e(replyAdapter.d(selectedPosition));
			}
		}
	}

	private void parseReplies(String response) {
		if (response != null) {
			List<WeiboListBean> lists;
			try {
				if (JsonUtils2.getString(response, "code").equals("200")) {
					lists = JsonUtils2.fromJson(JsonUtils2.getString(response, "info"),new TypeToken<ArrayList<WeiboListBean>>(){}.getType());
					if (lists != null && !lists.isEmpty() && replyAdapter != null) {
						int listIndex = lists.size();
						for (int i = 0; i < listIndex; i++) {
							// Each reply's content goes through findBookTitles before display, and
							// the result is stored in its bookmarks field.
							lists.get(i).bookmarks = findBookTitles(lists.get(i).content);
						}
						replyAdapter.e(lists);
					}if ((lists == null || lists.size() == 0) && pageNo ==1) {
						replyAdapter.a(new WeiboListBean(true));
					} else if (lists == null || lists.size() < 20 ) {
						isLastPage = true;
						replyAdapter.h(discussFooter);
						replyAdapter.g().setVisibility(View.VISIBLE);
					}
				} else {
					// Any code other than "200" shows the server's code_msg text.
					ToastUtil.showText(ReplyHotDiscussActivity.this, JsonUtils2.getString(response, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void loadReplies() {
		if (CommonUtils.isNetworkAvailable(this)) {
			JSONObject jsonObject = new JSONObject();
			extraParams.clear();
			try {
				jsonObject.put("blogid", blogId);
				// The page size "20" must match the 20 used in parseReplies to detect the last
				// page; if the two differ, paging stops too early or keeps asking.
				jsonObject.put("type", "4");
				jsonObject.put("pageno", pageNo);
				jsonObject.put("pagesize", "20");
				// isRefreshing is set before the request so the scroll listener cannot start a
				// second one. handleResponse or onRequestFailed clears it for code 20.
				isRefreshing = true;
				requestWithAuthCheck(ApiConstants.BASE_URL+ ApiConstants.BLOG_REPLY_LIST, jsonObject.toString(), false, 20);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// Without a network no request is sent, and isRefreshing keeps its value.
			Toast.makeText(ReplyHotDiscussActivity.this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// With fromHot set, every activity on the stack is finished and TabSelectActivity
			// opens with flag "hot" before this screen closes.
			if (fromHot) {
				Intent intent = new Intent(ReplyHotDiscussActivity.this, TabSelectActivity.class);
				intent.putExtra("flag", "hot");
				ActivityStack.getInstance().finishAllActivities();
				startActivity(intent);
			}
			finish();
			break;
		}
	}
	public void onEventMainThread (String event) {
		// Events arrive on the main thread as plain strings. "log_success" reloads roles for the
		// newly logged-in user. "delete_weibo" returns isDelete true with result code 0, posts
		// "delete_success" and closes. "top" just closes, and "refresh_replylist" does nothing
		// here.
		if ("log_success".equals(event)) {
			loadRoles();
		}else if("delete_weibo".equals(event)){
			Intent intent = new Intent();
			intent.putExtra("isDelete", true);
			setResult(0, intent);
			EventBus.getDefault().post("delete_success");
			finish();
		}else if ("top".equals(event)) {
			finish();
		}else if ("refresh_replylist".equals(event)) {
			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = false;
		// Back behaves exactly like the back button in onClick and is consumed; other keys keep
		// their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromHot) {
				Intent intent = new Intent(ReplyHotDiscussActivity.this, TabSelectActivity.class);
				intent.putExtra("flag", "hot");
				ActivityStack.getInstance().finishAllActivities();
				startActivity(intent);
			}
			finish();
			onKeyDown = true;
		}else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// The last visible position is cached on every scroll so that onScrollStateChanged can
			// compare it with the item count.
			lastVisiblePosition = com.quadelia.hfrecyleviewlib.a.b_2.c(recyclerView);
		}

		@Override
		public void onScrollStateChanged(RecyclerView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// With an item count of 21, the check needs lastVisiblePosition to equal 20.
			int itemCount = replyAdapter.getItemCount();
			// Loads the next page only when the last item is visible and a scroll state change
			// occurs, no page request is still awaiting its response and the network is up.
			if (view.getLayoutManager().getChildCount()>0 && lastVisiblePosition == itemCount -1 && !isLastPage && !isRefreshing
					&& CommonUtils.isNetworkAvailable(ReplyHotDiscussActivity.this)) {
				// pageNo advances before the request and steps back if the request fails.
				pageNo ++;
				loadReplies();
			}
		}
	};
}
