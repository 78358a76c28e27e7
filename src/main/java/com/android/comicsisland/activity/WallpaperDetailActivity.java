/*
 * Shows one wallpaper post in detail and lets the user like it, save its picture, reply, report it
 * and, with the right role, mark, pin or delete the post or its replies. The post id arrives in
 * the intent, and the detail request is sent first. Its handler binds the bottom bar and then
 * starts the like-list, reply-list and role requests. Every request carries an integer tag, and
 * onResponse uses that tag to route the reply to one handler. The moderation flow depends on
 * shared fields. Click handlers set operateType, idType, selectedPosition and isHotReply before
 * calling sendOperate, and handleManageResult reads the same fields later to update the lists and
 * counters locally.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.DiscussReplyBean;
import com.android.comicsisland.bean.LikeBean;
import com.android.comicsisland.bean.ReplyBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.preferences.Md5Utils;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.DensityUtils;
import com.peltario.radiusimage.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click listener for the header, the bottom bars and the report popup,
 * and onClick switches on the view id. It is also the scroll listener of the main reply list,
 * which it uses for paging.
 */
public class WallpaperDetailActivity extends BaseActivity implements
		OnClickListener, OnScrollListener {
	private PopupWindow reportPopup;
	private PopupWindow morePopup;
	private ImageView coverImage;
	private ImageView moreButton;
	private LinearLayout bottomLayout;
	private LinearLayout bottomLayout2;
	private ImageView saveButton;
	private ImageView likeButton;
	private TextView contentText;
	private TextView titleText;
	private ImageView gifMark;
	private TextView userNameText;
	private TextView likeCountText;
	private ImageView replyButton;
	private ImageView headImage;
	private View headerView;
	private View footerView;
	private View reportView;
	private View morePopupView;
	private TextView replyCountText;

	private DiscussBookListBean discussBook;
	/**
	 * Copy of the post's ispraised value taken when the detail loads. notifyLikeChanged compares
	 * the final like state against it on exit.
	 */
	private String initialPraised;

	private DisplayImageOptions coverOptions;
	private DisplayImageOptions avatarOptions;
	private LinearLayout hotReplyLayout;
	private LinearLayout likeAvatarLayout;
	private RelativeLayout headLayout;
	/**
	 * Index of the last visible row, header included, as reported by onScroll. Paging compares it
	 * with the reply adapter's count.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * Data behind the like-avatar row. It is replaced by the server list and edited locally when
	 * the user likes or unlikes.
	 */
	private List<LikeBean> likeList = new ArrayList<LikeBean>();
	/**
	 * Current like state of this user. bindDetail sets it from ispraised, and each successful like
	 * request flips it.
	 */
	private boolean liked = false;
	private String discussId;
	/**
	 * One-based page of the reply list. It is raised before a page request and lowered again if
	 * that request fails, so a retry asks for the same page.
	 */
	private int pageNo = 1;
	/**
	 * Set once a reply page comes back shorter than the page size of 20, or empty. It stops
	 * further paging until a reload resets it.
	 */
	private boolean noMoreReplies = false;
	/**
	 * True while a reply-page request is in flight. This stops the scroll handler from sending a
	 * second request for the next page.
	 */
	private boolean loadingReplies = false;
	/**
	 * Set when a reply is posted elsewhere, so that the next reply response clears both adapters
	 * instead of appending to them.
	 */
	private boolean reloadReplies = false;
	private ListView mainListView;
	private ListView hotListView;
	private TextView hotReplyCountText;
	private DiscussAdapter mainAdapter;
	private DiscussAdapter hotAdapter;
	/**
	 * Local counters shown in the header. They start from the post's string fields and are
	 * adjusted on each successful action, without refetching.
	 */
	private int replyCount = 0;
	private int hotReplyCount = 0;
	private int downloadCount = 0;
	private int praiseCount = 0;
	/**
	 * Moderation permissions filled from the role response. In this class they are only ever set
	 * to true, never back to false.
	 */
	private boolean canSetGood = false;
	private boolean canSetTop = false;
	private boolean canDelete = false;
	/**
	 * Adapter position of the reply whose more button was tapped last. isHotReply tells which
	 * adapter that position belongs to, and both must be read together.
	 */
	private int selectedPosition;
	private boolean isHotReply = false;
	/**
	 * Community of the post, taken from the detail. Role entries with a non-"0" community id are
	 * matched against it.
	 */
	private String communityId = "";
	private String operateType = "";// 操作类型1：加精 2：置顶 3：删除
	private String idType = "";// 操作Id类型 1：discuss 2：reply
	/**
	 * Value of the "ad" extra. When it equals "MainActivity", going back opens TabSelectActivity
	 * before this screen finishes.
	 */
	private String sourceFrom;
	private TextView downCountText;
	private Boolean fromTab = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The image options and views must exist before requestDiscussInfo runs, because its
		// handler writes into them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaperdetail);

		// The cover uses a stretched RGB_565 bitmap, and the avatars use a disk-cached placeholder
		// icon.
		coverOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.color.C2, true,
				ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.RGB_565);
		avatarOptions = new ImageOptionsBuilder().buildDiskCacheOptions(R.drawable.log_icon_normal);
		Intent intent = getIntent();
		discussId = intent.getStringExtra("id");
		sourceFrom = intent.getStringExtra("ad");
		initViews();
		// 加载帖子详情
		requestDiscussInfo(discussId);
		// 注册evenbus event接收
		EventBus.getDefault().register(this);
	}

	/**
	 * 加载帖子详情
	 * 
	 * @param id
	 */
	private void requestDiscussInfo(String id) {
		// With no network this returns silently, the screen stays empty, and no retry happens from
		// here.
		if (!CommonUtils.isNetworkConnected(this)) {
			return;
		}
		// extraParams is shared by every GET request in this class, so each builder clears it
		// first to avoid sending stale keys.
		extraParams.clear();
		extraParams.put("id", id);
		extraParams.put("userid", ApiUrls.CURRENT_USER.uid);
		// Tag 12 routes the response to handleDetail.
		sendRequest(ApiUrls.API_BASE_URL + ApiUrls.GET_DISCUSS_INFO_V2_PATH,
				true, 12);
	}

	/**
	 * 刷新控件
	 */
	private void refreshAll() {
		// Runs only after a successful detail parse, since every request below needs
		// discussBook.id.
		if (null != discussBook) {
			// This requests the praise-info list. Its response, tag -1, fills the like avatars
			// rather than a reply list.
			loadHotReplies(discussBook.id);
			loadReplies(discussBook.id);
			bindDetail(discussBook);
			loadRoleFunctions();
		}
	}

	public void onEventMainThread(String msg) {
		// "5" is the only event handled here. It reloads the like list and restarts replies at
		// page 1, with reloadReplies set so the response replaces the old rows. The reply counter
		// is raised locally instead of refetched.
		if ("5".equals(msg)) {
			loadHotReplies(discussBook.id);
			pageNo = 1;
			noMoreReplies = false;
			reloadReplies = true;
			loadReplies(discussBook.id);
			replyCount++;
			replyCountText.setText(String.format(
					getString(R.string.discuss_replycount), replyCount));
		}
	}

	public void initViews() {
		// The footer is attached later, only when a reply page comes back empty.
		footerView = View.inflate(this, R.layout.listview_foot_wallpaperdetail,
				null);
		headerView = View.inflate(this, R.layout.listview_head_wallpaperdetail,
				null);
		// The header lives inside a ListView, so it needs AbsListView layout params.
		headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		moreButton = (ImageView) findViewById(R.id.btnRight);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setImageResource(R.drawable.report_bg);
		moreButton.setOnClickListener(this);

		// Every view here except the title bar, bottom bars and main list belongs to the inflated
		// header, so it must be looked up on headerView rather than on the activity.
		coverImage = (ImageView) headerView.findViewById(R.id.lagreImage);
		coverImage.setOnClickListener(this);
		gifMark = (ImageView) headerView.findViewById(R.id.lagreImage_mark);
		headImage = (ImageView) headerView.findViewById(R.id.head);
		headImage.setOnClickListener(this);

		bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		bottomLayout2 = (LinearLayout) findViewById(R.id.bottomLayout2);
		downCountText = (TextView) headerView.findViewById(R.id.down);
		titleText = (TextView) findViewById(R.id.title);
		userNameText = (TextView) headerView.findViewById(R.id.userName);
		contentText = (TextView) headerView.findViewById(R.id.content);
		likeCountText = (TextView) headerView.findViewById(R.id.likeCount);
		replyCountText = (TextView) headerView.findViewById(R.id.reply);
		hotReplyCountText = (TextView) headerView.findViewById(R.id.reply_hot);
		likeAvatarLayout = (LinearLayout) headerView
				.findViewById(R.id.likeHead);
		headLayout = (RelativeLayout) headerView.findViewById(R.id.headLayout);
		hotListView = (ListView) headerView.findViewById(R.id.mlistview_hot);
		hotReplyLayout = (LinearLayout) headerView
				.findViewById(R.id.layout_reply_hot);

		mainListView = (ListView) findViewById(R.id.listView);
		mainListView.setOnScrollListener(this);
		// The header is added before setAdapter and is not selectable. It occupies position 0,
		// which shifts every reply row by one.
		mainListView.addHeaderView(headerView, null, false);
		mainAdapter = new DiscussAdapter();
		mainListView.setAdapter(mainAdapter);
		// 设置分割线高度为零,去掉分割线
		mainListView.setDividerHeight(0);
		// The hot (pinned) replies use a second DiscussAdapter inside the header, so each row can
		// belong to either adapter.
		hotAdapter = new DiscussAdapter();
		hotListView.setAdapter(hotAdapter);

	}

	/**
	 * 显示举报菜单
	 */
	private void showReportMenu() {
		try {
			// The popup is inflated once and reused. Only the visibility and labels of the
			// management rows are recomputed on every show.
			if (reportPopup == null) {
				reportView = View.inflate(this, R.layout.pop_report, null);
				ImageView reportButton = (ImageView) reportView
						.findViewById(R.id.btnReport);
				reportButton.setOnClickListener(this);
				reportView.setFocusable(true);
				reportView.setFocusableInTouchMode(true);
				reportPopup = new PopupWindow(reportView,
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				fixPopupWindowScroll(reportPopup);
			}
			// Each management row is shown only when its permission flag is set. If isgood or
			// toptype is null, the mark or pin row is hidden even with permission.
			if (canDelete) {
				reportView.findViewById(R.id.layout_function1).setVisibility(
						View.VISIBLE);
				reportView.findViewById(R.id.btnDelete).setOnClickListener(
						this);
			} else {
				reportView.findViewById(R.id.layout_function1).setVisibility(
						View.GONE);
			}
			if (canSetGood) {
				TextView goodText = (TextView) reportView
						.findViewById(R.id.text_good);
				if (discussBook.isgood == null) {
					reportView.findViewById(R.id.layout_function2)
							.setVisibility(View.GONE);
				} else if (discussBook.isgood.equals("1")) {
					// The label depends on the current state: isgood "1" offers to cancel the
					// mark, and toptype "2" offers to cancel the pin.
					goodText.setText("Cancel加精");
				} else {
					goodText.setText("加精");
				}
				if (discussBook.isgood != null) {
					reportView.findViewById(R.id.layout_function2)
							.setVisibility(View.VISIBLE);
					reportView.findViewById(R.id.btnSuper).setOnClickListener(
							this);
				}
			} else {
				reportView.findViewById(R.id.layout_function2).setVisibility(
						View.GONE);
			}
			if (canSetTop) {
				TextView topText = (TextView) reportView
						.findViewById(R.id.text_top);
				if (discussBook.toptype == null) {
					reportView.findViewById(R.id.layout_function3)
							.setVisibility(View.GONE);
				} else if (discussBook.toptype.equals("2")) {
					topText.setText("Cancel置顶");
				} else {
					topText.setText("置顶");
				}
				if (discussBook.toptype != null) {
					reportView.findViewById(R.id.layout_function3)
							.setVisibility(View.VISIBLE);
					reportView.findViewById(R.id.btnTop).setOnClickListener(
							this);
				}
			} else {
				reportView.findViewById(R.id.layout_function3).setVisibility(
						View.GONE);
			}
			reportPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shdow));
			reportPopup.setFocusable(true);
			// Focusable and not outside-touchable, so the popup keeps key focus while it is open.
			reportPopup.setOutsideTouchable(false);
			reportPopup.isOutsideTouchable();
			reportPopup.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
			reportPopup.update();
			// The popup drops down directly under the title-bar button that opened it.
			reportPopup.showAsDropDown(moreButton, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadReplies(String discussId) {
		if (!CommonUtils.isNetworkConnected(this)) {
			return;
		}
		extraParams.clear();
		extraParams.put("discussid", discussId);
		extraParams.put("pageno", "" + pageNo);
		// The page size of 20 must match the check in handleReplies, where a shorter page marks
		// the end of the list.
		extraParams.put("pagesize", "20");
		// The flag is raised just before sending. It is cleared in onResponse for tag 20 and in
		// onRequestFailed.
		loadingReplies = true;
		sendRequest(ApiUrls.API_BASE_URL + ApiUrls.REPLY_LIST_PATH, true, 20);
	}

	private void reportDiscuss(String discussId, String type) {
		if (!CommonUtils.isNetworkConnected(this)) {
			return;
		}
		// The type value is passed through from the caller: the post report and the reply report
		// send different values.
		JSONObject params = new JSONObject();
		try {
			params.put("feedtype", type);
			params.put("feedbackdiscussid", discussId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Tag 19 routes the response to handleReplySent.
		postJsonRequest(ApiUrls.API_BASE_URL + ApiUrls.ADD_FEEDBACK_PATH,
				params, true, 19);
	}

	private void loadHotReplies(String discussId) {
		if (!CommonUtils.isNetworkConnected(this)) {
			return;
		}
		extraParams.clear();
		extraParams.put("discussid", discussId);
		// Always page 1 with 20 entries, so at most 20 like avatars are loaded.
		extraParams.put("pageno", "1");
		extraParams.put("pagesize", "20");
		// Tag -1 routes the response to handleLikeList.
		sendRequest(ApiUrls.API_BASE_URL + ApiUrls.PRAISE_INFO_LIST_PATH, true,
				-1);
	}

	private void recordDownload(DiscussBookListBean discussBook) {
		// Called after a successful save. A success response (tag 21) raises the download counter
		// by one.
		if (CommonUtils.isNetworkConnected(this)) {
			JSONObject params = new JSONObject();
			try {
				params.put("discussid", discussBook.id);
				params.put("discusstype", "3");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			postJsonRequest(ApiUrls.API_BASE_URL + ApiUrls.PRAISE_ADD_PATH,
					params, false, 21);
		}
	}

	/**
	 * 帖子点赞
	 * 
	 * @param userId
	 * @param discussBook
	 */
	private void praiseReply(String userId, DiscussBookListBean discussBook) {
		if (!CommonUtils.isNetworkConnected(this)) {
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("userid", userId);
			params.put("discussid", discussBook.id);
			params.put("discusstype", "1");
			// The current ispraised value is sent as the praise type. handleLikeResult flips
			// ispraised after success, so each tap sends the opposite of the last one.
			params.put("praisetype", discussBook.ispraised);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		postJsonRequest(ApiUrls.API_BASE_URL + ApiUrls.PRAISE_ADD_PATH,
				params, true, 18);
	}

	@Override
	protected void onResponse(String result, int type) {
		// The base class runs first. The switch then routes by the tag each request was sent with;
		// unknown tags are ignored.
		super.onResponse(result, type);
		switch (type) {
		case -1:
			handleLikeList(result);
			break;
		case 18:
			handleLikeResult(result);
			break;
		case 19:
			handleReplySent(result);
			break;
		case 20:
			// The flag is cleared before parsing, so a parse error cannot block paging.
			loadingReplies = false;
			handleReplies(result);
			break;
		case 21:
			handleDownloadCount(result);
			break;
		case 12:
			handleDetail(result);
			break;
		case 31:
			handleManageResult(result);
			break;
		case 30:
			handleRoleFunctions(result);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onRequestFailed(Throwable t, String response, int requestCode, String url) {
		super.onRequestFailed(t, response, requestCode, url);
		// Only reply paging is rolled back. Example: the scroll raised pageNo from 2 to 3, the
		// request failed, so pageNo returns to 2 and the next scroll asks for page 3 again.
		if (requestCode == 20) {
			loadingReplies = false;
			pageNo--;
		}
	}

	private void handleManageResult(String result) {
		if (result != null) {
			try {
				// Code "820" only shows a login-timeout toast. Code "200" applies the change
				// locally, and any other code does nothing.
				if (JsonUtils2.getString(result, "code").equals("820")) {
					ToastUtil.showShort(this, "登录超时，请重新登录");
				} else if (JsonUtils2.getString(result, "code").equals("200")) {
					if (morePopup != null && morePopup.isShowing()) {
						morePopup.dismiss();
					}
					String msg = "";
					// Marking toggles isgood between "1" and "0", and the toast tells which way it
					// went.
					if (operateType.equals("1")) {// 加精
						if (discussBook.isgood.equals("1")) {
							discussBook.isgood = "0";
							msg = getString(R.string.disscuss_manage_success4);

						} else {
							discussBook.isgood = "1";
							msg = getString(R.string.disscuss_manage_success1);
						}
					} else if (operateType.equals("2")) {// 置顶
						// idType "1" means the post itself, and its pin toggles toptype between
						// "2" and "1".
						if (idType.equals("1")) {
							if (discussBook.toptype.equals("2")) {
								discussBook.toptype = "1";
								msg = getString(R.string.disscuss_manage_success5);
							} else {
								discussBook.toptype = "2";
								msg = getString(R.string.disscuss_manage_success2);
							}
						} else {
							// Unpinning a hot reply moves it into the main list, drops the hot
							// count by one and raises the reply count by one. Example: one hot
							// reply unpinned gives a hot count of 0, so the hot section is hidden.
							if (isHotReply) {// 热评置顶为取消置顶
								msg = getString(R.string.disscuss_manage_success5);
								hotAdapter.getList().get(
										selectedPosition).toptype = "0";
								List<DiscussReplyBean> mList = new ArrayList<DiscussReplyBean>();
								mList.add(hotAdapter.getList().get(
										selectedPosition));
								mainAdapter.addTopList(mList);
								hotAdapter.removeItem(selectedPosition);
								hotReplyCount--;
								hotReplyCountText.setText(String.format(
										getString(R.string.discuss_hotreplycount),
										hotReplyCount));
								if (hotReplyCount == 0) {
									hotReplyLayout.setVisibility(View.GONE);
								} else {
									hotReplyLayout.setVisibility(View.VISIBLE);
								}
								replyCount++;
								replyCountText.setText(String.format(
										getString(R.string.discuss_replycount),
										replyCount));
							} else {// 置顶
								// Pinning a main reply is the reverse move. It joins the hot list
								// as toptype "2", the hot count rises, the hot section is shown
								// and replyCount drops by one.
								msg = getString(R.string.disscuss_manage_success2);
								mainAdapter.getList().get(
										selectedPosition).toptype = "2";
								List<DiscussReplyBean> mList = new ArrayList<DiscussReplyBean>();
								mList.add(mainAdapter.getList().get(
										selectedPosition));
								hotAdapter.addTopList(mList);
								mainAdapter.removeItem(selectedPosition);
								hotReplyCount++;
								hotReplyCountText.setText(String.format(
										getString(R.string.discuss_hotreplycount),
										hotReplyCount));
								if (hotReplyCount == 0) {
									hotReplyLayout.setVisibility(View.GONE);
								} else {
									hotReplyLayout.setVisibility(View.VISIBLE);
								}
								replyCount--;
								replyCountText.setText(String.format(
										getString(R.string.discuss_replycount),
										replyCount));
							}
						}

					} else if (operateType.equals("3")) {// 删除
						// Only reply deletions change the lists here, and the counters drop in
						// whichever list the row came from. A post deletion (idType "1") only
						// shows the toast.
						if (idType.equals("2")) {
							if (isHotReply) {
								hotReplyCount--;
								hotReplyCountText.setText(String.format(
										getString(R.string.discuss_hotreplycount),
										hotReplyCount));
								if (hotReplyCount == 0) {
									hotReplyLayout.setVisibility(View.GONE);
								} else {
									hotReplyLayout.setVisibility(View.VISIBLE);
								}
								hotAdapter.removeItem(selectedPosition);
							} else {
								replyCount--;
								replyCountText.setText(String.format(
										getString(R.string.discuss_replycount),
										replyCount));
								mainAdapter.removeItem(selectedPosition);
							}

						}
						msg = getString(R.string.disscuss_manage_success3);
					}
					ToastUtil.showShort(this, msg);
					// Closes the post menu, whatever was done.
					if (reportPopup != null)
						reportPopup.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleRoleFunctions(String result) {
		try {

			if (result != null) {
				// Each role entry grants the permission named by functiontype: "1" for marking,
				// "2" for pinning and "3" for deleting.
				String roleCode = JsonUtils2.getString(result, "code");
				if (roleCode.equals("200")) {
					String info = JsonUtils2.getString(result, "info");
					List<RoleFunctionBean> mList = JsonUtils2.fromJson(
							info,
							new TypeToken<ArrayList<RoleFunctionBean>>() {
							}.getType());
					if (mList != null && mList.size() > 0) {
						for (int i = 0; i < mList.size(); i++) {
							// Entries whose communityid is "0" apply to one section and must match
							// the post's communitysectionid. Other entries apply to a whole
							// community and must match communityId.
							if ("0".equals(mList.get(i).communityid)) {
								if (TextUtils
										.equals(discussBook.communitysectionid,
												mList.get(i).communitysectionid)) {
									switch (mList.get(i).functiontype) {
									case "1":
										canSetGood = true;
										break;
									case "2":
										canSetTop = true;
										break;
									case "3":
										canDelete = true;
										break;
									}
								}
							} else {
								if (TextUtils.equals(communityId,
										mList.get(i).communityid)) {
									switch (mList.get(i).functiontype) {
									case "1":
										canSetGood = true;
										break;
									case "2":
										canSetTop = true;
										break;
									case "3":
										canDelete = true;
										break;
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleDetail(String result) {
		if (result != null) {
			try {
				// code starts at 1 and drops to 0 only when communityid is "3". That choice drives
				// both the download counter and which bottom bar is used.
				int code = 1;
				String codes = JsonUtils2.getString(result, "code");
				if (codes.equals("200")) {
					String info = JsonUtils2.getString(result, "info");
					// The parsed post becomes the shared discussBook that most other methods read.
					discussBook = JsonUtils2.parseObject(info, DiscussBookListBean.class);
					initialPraised = discussBook.ispraised;
					communityId = discussBook.communityid;
					if (communityId.equals("3")) {
						code = 0;
					}
					if (code != 0) {
						downCountText.setVisibility(View.GONE);
					} else {
						downCountText.setVisibility(View.VISIBLE);
					}
					// Non-"3" communities get the second bar, which has only like and reply.
					// Community "3" gets the bar with a save button. likeButton and replyButton
					// are bound here, so they stay null until a detail response succeeds.
					if (code == 1) {
						bottomLayout2.setVisibility(View.VISIBLE);
						bottomLayout.setVisibility(View.GONE);
						likeButton = (ImageView) findViewById(R.id.btnLike2);
						likeButton.setOnClickListener(this);
						replyButton = (ImageView) findViewById(R.id.btnReply2);
						replyButton.setOnClickListener(this);
					} else {
						bottomLayout2.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.VISIBLE);
						likeButton = (ImageView) findViewById(R.id.btnLike);
						likeButton.setOnClickListener(this);
						saveButton = (ImageView) findViewById(R.id.btnSave);
						saveButton.setOnClickListener(this);
						replyButton = (ImageView) findViewById(R.id.btnReply);
						replyButton.setOnClickListener(this);
					}
					// Only now is the post available, so the dependent requests and bindings start
					// here.
					refreshAll();
				} else {
					ToastUtil.showLong(this, JsonUtils2.getString(result, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleDownloadCount(String result) {
		if (result != null) {
			try {
				if (JsonUtils2.getString(result, "code").equals("200")) {
					// The counter is raised locally after the server records a save, instead of
					// being reread.
					downCountText.setText(String.format(
							getString(R.string.down_count), ++downloadCount));
				} else {
					ToastUtil.showLong(this, JsonUtils2.getString(result, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void handleReplies(String result) {
		if (result != null) {
			try {
				if (JsonUtils2.getString(result, "code").equals("200")) {
					String listJson = JsonUtils2.getString(result, "info");
					// The footer is always removed first, so that re-adding it for an empty page
					// never attaches it twice.
					mainListView.removeFooterView(footerView);
					// Any info string shorter than 3 characters counts as no replies. For example
					// "[]" has length 2, so it shows the footer and ends paging.
					if (listJson.length() < 3) {
						mainListView.addFooterView(footerView, null, false);
						noMoreReplies = true;
					} else {
						List<DiscussReplyBean> replyList = JsonUtils2
								.fromJson(listJson,
										new TypeToken<ArrayList<DiscussReplyBean>>() {
										}.getType());
						// A page with fewer than 20 rows is treated as the last one.
						if (replyList == null || replyList.size() == 0
								|| replyList.size() < 20)
							noMoreReplies = true;
						// On a reload the old rows and the hot count are dropped just before the
						// new page is added, so the list never appears empty in between.
						if (reloadReplies) {
							mainAdapter.cleanList();
							hotAdapter.cleanList();
							reloadReplies = false;
							hotReplyCount = 0;
						}
						List<DiscussReplyBean> mainReplyList = new ArrayList<DiscussReplyBean>();
						List<DiscussReplyBean> hotReplyList = new ArrayList<DiscussReplyBean>();
						for (int i = 0; i < replyList.size(); i++) {
							// Replies with toptype "2" go to the hot list and all others go to the
							// main list. The hot count adds up across pages and is reset only on a
							// reload.
							if (replyList.get(i).toptype != null
									&& replyList.get(i).toptype.equals("2")) {
								hotReplyList.add(replyList.get(i));
								hotReplyCount++;
							} else {
								mainReplyList.add(replyList.get(i));
							}
						}
						hotReplyCountText.setText(String.format(
								getString(R.string.discuss_hotreplycount),
								hotReplyCount));
						if (hotReplyCount == 0) {
							hotReplyLayout.setVisibility(View.GONE);
						} else {
							hotReplyLayout.setVisibility(View.VISIBLE);
						}
						hotAdapter.addList(hotReplyList);
						mainAdapter.addList(mainReplyList);
					}
				} else {
					ToastUtil.showLong(this, JsonUtils2.getString(result, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles tag 19, the response to reportDiscuss. On success it closes any open menu and shows
	 * a toast.
	 */
	private void handleReplySent(String result) {
		if (result != null) {
			try {
				String codeString = JsonUtils2.getString(result, "code");
				if (codeString.equals("200")) {
					if (reportPopup != null) {
						reportPopup.dismiss();
					}
					if (null != morePopup) {
						if ((morePopup.isShowing())) {
							morePopup.dismiss();
						}
					}
					ToastUtil.showLong(this,
							getString(R.string.reply_success));
				} else {
					ToastUtil.showLong(this, JsonUtils2.getString(result, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void handleLikeResult(String result) {
		if (result != null) {
			try {
				if (JsonUtils2.getString(result, "code").equals("200")) {
					// The local state flips first, and the UI follows it. Example: liked false and
					// praiseCount 5, then a success gives liked true, a count of 6 and the user's
					// avatar inserted at the front.
					liked = !liked;
					if (liked) {
						updateLikeList(true, ApiUrls.CURRENT_USER.profileimageurl,
								ApiUrls.CURRENT_USER.screenname);
						likeButton
								.setImageResource(R.drawable.like_bg_pressed);
						ToastUtil.showLong(this,
								getString(R.string.like_alread));
						likeCountText.setText(String.format(
								getString(R.string.like_count), ++praiseCount));
					} else {
						likeButton.setImageResource(R.drawable.like_bg_normal);
						ToastUtil.showLong(this,
								getString(R.string.unlike_alread));
						likeCountText.setText(String.format(
								getString(R.string.like_count), --praiseCount));
						updateLikeList(false,
								ApiUrls.CURRENT_USER.profileimageurl,
								ApiUrls.CURRENT_USER.screenname);
					}
					// ispraised is flipped after the UI, so the next praiseReply sends the
					// opposite praise type.
					discussBook.ispraised = "0".equals(discussBook.ispraised) ? "1"
							: "0";
				} else {
					ToastUtil.showLong(this, JsonUtils2.getString(result, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Adding puts the current user first. Removing matches by avatar URL, and the loop keeps the
	 * last match, so only one entry is removed even if the URL appears more than once.
	 */
	private void updateLikeList(boolean add, String headerUrl, String userName) {
		LikeBean bean = new LikeBean();
		bean.profileimageurl = headerUrl;
		bean.screenname = userName;
		if (add) {
			likeList.add(0, bean);
		} else {
			int positionToRemove = -1;
			for (int i = 0; i < likeList.size(); i++) {
				if (likeList.get(i).profileimageurl.equals(headerUrl)) {
					positionToRemove = i;
				}
			}
			if (positionToRemove != -1) {
				likeList.remove(positionToRemove);
			}
		}
		showLikeAvatars(likeList);
	}

	private void handleLikeList(String result) {
		if (result != null) {
			try {
				if (JsonUtils2.getString(result, "code").equals("200")) {
					String infoStr = JsonUtils2.getString(result, "info");
					List<LikeBean> mList = JsonUtils2.fromJson(infoStr,
							new TypeToken<ArrayList<LikeBean>>() {
							}.getType());
					// An empty or missing list leaves the existing avatars on screen.
					if (mList != null && !mList.isEmpty()) {
						likeList.clear();
						likeList.addAll(mList);
						showLikeAvatars(mList);
					}
				} else {
					ToastUtil.showLong(this, JsonUtils2.getString(result, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 帖子详情绑定
	 * 
	 * @param discussBook
	 */
	public void bindDetail(DiscussBookListBean discussBook) {

		if (discussBook != null) {
			if (discussBook.picurls != null && !discussBook.picurls.isEmpty()) {
				// The expected saved file is named from the MD5 of the first picture URL, the same
				// name the save action writes, so an existing file shows the save button as
				// already pressed.
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/manhuadao/saveimage/" + Md5Utils
								.md5(discussBook.picurls.get(0).bigpicture)
						+ ".jpg");
				if (file.exists()) {
					saveButton.setImageResource(R.drawable.save_bg_pressed);
				}
				coverImage.setVisibility(View.VISIBLE);
				imageLoader.displayImage(discussBook.picurls.get(0).bigpicture,
						coverImage, coverOptions, null);
				// Any ".gif" inside the lower-cased URL, not only at its end, shows the GIF mark.
				if (discussBook.picurls.get(0).bigpicture.toLowerCase().indexOf(
						".gif") != -1) {
					gifMark.setVisibility(View.VISIBLE);
				} else {
					gifMark.setVisibility(View.GONE);
				}
			}

			if (!TextUtils.isEmpty(discussBook.replycount)) {
				// Each counter is parsed only when its string is non-empty, otherwise the field
				// keeps its current value.
				replyCount = Integer.parseInt(discussBook.replycount);
			}
			if (!TextUtils.isEmpty(discussBook.downloadnum)) {
				// The parsed value is pre-incremented before display. Example: a downloadnum of
				// "7" shows 8, and later saves continue from 8.
				downloadCount = Integer.parseInt(discussBook.downloadnum);
				downCountText.setText(String.format(
						getString(R.string.down_count), ++downloadCount));
			}
			if (!TextUtils.isEmpty(discussBook.praisenum))
				praiseCount = Integer.parseInt(discussBook.praisenum);
			imageLoader.displayImage(discussBook.profileimageurl, headImage,
					avatarOptions, null);
			titleText.setText(discussBook.title);
			userNameText.setText(discussBook.screenname);
			if (!TextUtils.isEmpty(discussBook.content)) {
				contentText.setVisibility(View.VISIBLE);
			} else {
				contentText.setVisibility(View.GONE);
			}
			contentText.setText(discussBook.content);
			replyCountText
					.setText(String.format(
							getString(R.string.discuss_replycount),
							discussBook.replycount));
			// Any ispraised other than "0" counts as liked and sets the pressed icon.
			if (discussBook.ispraised.equals("0")) {
				likeButton.setImageResource(R.drawable.like_bg_normal);
			} else {
				liked = true;
				likeButton.setImageResource(R.drawable.like_bg_pressed);
			}
		}
	}

	public void showLikeAvatars(List<LikeBean> poster) {
		// An empty list hides the whole like row, including the count.
		if (null == poster || poster.isEmpty()) {
			headLayout.setVisibility(View.GONE);
			return;
		}
		headLayout.setVisibility(View.VISIBLE);
		if (likeAvatarLayout == null) {
			return;
		}
		likeAvatarLayout.removeAllViews();
		if (null != discussBook) {
			// The count shown here is the server's praisenum string, not the local praiseCount.
			likeCountText.setText(String.format(
					getString(R.string.like_count), discussBook.praisenum));
		}
		// The avatars share a width budget: the screen minus 20dp, with 45dp charged per avatar
		// (35dp image plus 10dp margin).
		int totuleWidth = screenWidth - DensityUtils.dip2px(this, 20);
		int marginRight = DensityUtils.dip2px(this, 10);
		LinearLayout.LayoutParams params;
		for (int i = 0; i < poster.size(); i++) {
			totuleWidth = totuleWidth - DensityUtils.dip2px(this, 45);
			CircleImageView head = new CircleImageView(this);
			params = new LinearLayout.LayoutParams(
					DensityUtils.dip2px(this, 35),
					DensityUtils.dip2px(this, 35));
			head.setLayoutParams(params);
			params.setMargins(0, 0, marginRight, 0);
			imageLoader.displayImage(poster.get(i).profileimageurl, head,
					avatarOptions, null);
			likeAvatarLayout.addView(head);
			// The avatar is added before the check, so the one that crosses the limit still shows.
			// Example: a 340dp budget gives 295, 250 … 25 after the seventh avatar, so seven
			// avatars appear.
			if (totuleWidth < DensityUtils.dip2px(this, 50)) {
				break;
			}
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDelete:
			// A post deletion uses idType "1". sendOperate reads both fields, so they must be set
			// before the call.
			operateType = "3";
			idType = "1";
			sendOperate(discussBook.id);
			break;
		case R.id.back:
			if (fromTab) {
				Intent fromtabIntent = new Intent(this, TabSelectActivity.class);
				fromtabIntent.putExtra("flag", "hot");
				ActivityStack.getInstance().finishAllActivities();
				startActivity(fromtabIntent);
			}
			// The like change is reported before finishing, so listening screens can refresh.
			if ("MainActivity".equals(sourceFrom)) {
				Intent intent = new Intent(this, TabSelectActivity.class);
				startActivity(intent);
			}
			notifyLikeChanged();
			this.finish();
			break;
		case R.id.btnLike:
			// 确认登陆
			String userId = ApiUrls.CURRENT_USER.uid;
			// Without a user id the login screen opens with request code 20, and onActivityResult
			// reloads the role functions when it returns.
			if (TextUtils.isEmpty(userId)) {
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
				Toast.makeText(WallpaperDetailActivity.this,
						getString(R.string.login_like), Toast.LENGTH_SHORT)
						.show();
			} else {
				// Nothing is sent before the detail has loaded.
				if (discussBook != null) {
					praiseReply(userId, discussBook);
				}
			}
			break;
		case R.id.btnLike2:
			// 确认登陆
			String userId2 = ApiUrls.CURRENT_USER.uid;
			if (TextUtils.isEmpty(userId2)) {
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
			} else {
				if (discussBook != null) {
					praiseReply(userId2, discussBook);
				}
			}
			break;
		case R.id.btnReply:
			// 确认登陆
			if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
			} else {
				Intent intent = new Intent(this, ReplyActivity.class);
				// The reply screen receives the whole post object as an extra.
				intent.putExtra("DiscussBookListBean", discussBook);
				startActivity(intent);
			}
			break;
		case R.id.btnReply2:
			// 确认登陆
			if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
			} else {
				Intent intent = new Intent(this, ReplyActivity.class);
				intent.putExtra("DiscussBookListBean", discussBook);
				startActivity(intent);
			}
			break;
		case R.id.btnReport:
			if (discussBook != null) {
				// The report is sent only after the user confirms, and cancelling the dialog does
				// nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						getResources().getString(R.string.sure_report))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(
										R.string.bookrack_sure),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										reportDiscuss(discussBook.id, "3");
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancle),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert11 = builder.create();
				alert11.show();
			}
			break;
		case R.id.btnRight:
			showReportMenu();
			break;
		case R.id.btnSave:
			if (coverImage != null) {
				try {
					// The bitmap is taken from whatever the cover currently shows. A drawable that
					// is not a BitmapDrawable throws, and the catch below absorbs it.
					Bitmap bitmap = ((BitmapDrawable) coverImage.getDrawable())
							.getBitmap();
					if (bitmap != null && discussBook != null
							&& discussBook.picurls != null
							&& !discussBook.picurls.isEmpty()) {
						// The file name matches the one bindDetail checks, so the pressed save
						// state persists on later visits.
						Uri uri = ImageUtils
								.saveImageToGallery(
										this,
										bitmap,
										Environment
												.getExternalStorageDirectory()
												+ "/manhuadao/saveimage",
										Md5Utils
												.md5(discussBook.picurls.get(0).bigpicture)
												+ ".jpg",
										null);
						// A null URI counts as a failed save, with no toast and no download
						// record.
						if (uri != null) {
							ToastUtil.showLong(this,
									getString(R.string.save_to_photo));
							saveButton
									.setImageResource(R.drawable.save_bg_pressed);
							recordDownload(discussBook);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.btnSuper:
			// Marking and pinning of the post use idType "1", and sendOperate derives the value
			// from the current state.
			operateType = "1";
			idType = "1";
			sendOperate(discussBook.id);
			break;
		case R.id.btnTop:
			operateType = "2";
			idType = "1";
			sendOperate(discussBook.id);
			break;
		case R.id.head:
			if (discussBook != null) {
				// The author's profile screen receives the header URL, name, level and id.
				Intent intent = new Intent(this, TalentDetailActivity.class);
				intent.putExtra("headurl", discussBook.profileimageurl);
				intent.putExtra("username", discussBook.screenname);
				intent.putExtra("level", discussBook.userlevel);
				intent.putExtra("userid", discussBook.userid);
				startActivity(intent);
			}

			break;
		case R.id.lagreImage:
			if (discussBook != null && discussBook.picurls != null
					&& !discussBook.picurls.isEmpty()) {
				Intent intentLarge = new Intent(this,
						LargeWallpaperActivity.class);
				intentLarge.putExtra("DiscussBookListBean", discussBook);
				// The large viewer is told the current like state.
				intentLarge.putExtra("like", liked);
				startActivity(intentLarge);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送管理操作请求
	 * 
	 * @param id
	 *            评论或帖子Id
	 */
	private void sendOperate(String id) {
		if (!CommonUtils.isNetworkConnected(this)) {
			return;
		}
		// operateValue "1" applies an action and "0" reverses it. Example: a post with isgood "1"
		// sends "0". A reply pin sends "0" when the reply is already hot. Deletes always send "1".
		String operateValue = "";
		if (idType.equals("1")) {
			if (operateType.equals("3")) {
				operateValue = "1";
			} else if (operateType.equals("1")) {
				operateValue = discussBook.isgood.equals("1") ? "0" : "1";
			} else if (operateType.equals("2")) {
				operateValue = discussBook.toptype.equals("2") ? "0" : "1";
			}
		} else {
			if (operateType.equals("3")) {
				operateValue = "1";
			} else if (operateType.equals("2")) {
				operateValue = isHotReply ? "0" : "1";
			}
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", id);
			jsonObject.put("idtype", idType);
			jsonObject.put("operatetype", operateType);
			jsonObject.put("userid", ApiUrls.CURRENT_USER.uid);
			jsonObject.put("operatevalue", operateValue);
			// The login token comes from preferences and is sent with the user id in the JSON
			// body.
			jsonObject.put("logintoken", getStringPref("logintoken", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Tag 31 routes the response to handleManageResult.
		requestWithUserToken(
				ApiUrls.API_BASE_URL + ApiUrls.DISCUSS_MANAGE_PATH,
				jsonObject.toString(), true, 31);
	}

	/**
	 * 更多功能菜单
	 */
	private void showMorePopup(ImageView view, final String discussId) {
		// morePopup and morePopupView are shared with showBottomMorePopup, and the first of the
		// two to run inflates the layout that both then reuse.
		if (morePopup == null) {
			morePopupView = View.inflate(this, R.layout.pop_more, null);
			morePopupView.setFocusable(true);
			morePopupView.setFocusableInTouchMode(true);
			morePopup = new PopupWindow(morePopupView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			fixPopupWindowScroll(morePopup);
		}
		// The count starts at 2 for the always-present message and report items and rises by one
		// per permitted action. It sets how far left the popup opens.
		int functionCount = 2;
		if (canSetTop) {// 置顶
			functionCount++;
			morePopupView.findViewById(R.id.pop_top).setVisibility(
					View.VISIBLE);
			morePopupView.findViewById(R.id.pop_top).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							operateType = "2";
							idType = "2";// 评论Id
							sendOperate(discussId);
						}
					});
		} else {
			morePopupView.findViewById(R.id.pop_top)
					.setVisibility(View.GONE);
		}
		if (canDelete) {// 删除
			functionCount++;
			morePopupView.findViewById(R.id.pop_delete).setVisibility(
					View.VISIBLE);
			morePopupView.findViewById(R.id.pop_delete).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							operateType = "3";
							idType = "2";
							sendOperate(discussId);
						}
					});
		} else {
			morePopupView.findViewById(R.id.pop_delete).setVisibility(
					View.GONE);
		}
		morePopupView.findViewById(R.id.pop_message).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 确认登陆
						String userId = ApiUrls.CURRENT_USER.uid;
						if (TextUtils.isEmpty(userId)) {
							startActivityForResult(new Intent(
									WallpaperDetailActivity.this,
									LoginActivity.class), 20);
							Toast.makeText(WallpaperDetailActivity.this,
									getString(R.string.login_reply),
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(
									WallpaperDetailActivity.this,
									ReplyActivity.class);
							// The reply screen gets the target reply id and the author of the
							// selected row. Request code 21 lets onActivityResult append the
							// posted text.
							intent.putExtra("id", discussId);
							if (isHotReply) {
								intent.putExtra(
										"userid",
										hotAdapter
												.getItem(selectedPosition).userid);
								intent.putExtra(
										"screenname",
										hotAdapter
												.getItem(selectedPosition).screenname);
							} else {
								intent.putExtra(
										"userid",
										mainAdapter
												.getItem(selectedPosition).userid);
								intent.putExtra(
										"screenname",
										mainAdapter
												.getItem(selectedPosition).screenname);
							}
							startActivityForResult(intent, 21);
						}
					}
				});
		morePopupView.findViewById(R.id.pop_report).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								WallpaperDetailActivity.this);
						builder.setMessage(
								getResources().getString(R.string.sure_report))
								.setCancelable(false)
								.setPositiveButton(
										getResources().getString(
												R.string.bookrack_sure),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												// Reply reports send type "4", while post reports
												// send "3".
												reportDiscuss(discussId, "4");
											}
										})
								.setNegativeButton(
										getResources().getString(
												R.string.cancle),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
		morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		morePopup.setFocusable(true);
		morePopup.setOutsideTouchable(false);
		morePopup.isOutsideTouchable();
		morePopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Dismissing the popup resets the anchor's icon to its folded state.
				view.setBackgroundResource(R.drawable.circle_detail_more);
			}
		});
		morePopup.update();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int drawableWidth = getResources().getDrawable(
				R.drawable.pop_more_report_normal).getMinimumWidth();
		int drawableHeight = getResources().getDrawable(
				R.drawable.pop_more_report_normal).getMinimumHeight();
		// The popup's left edge is one item width per function to the left of the anchor, and it
		// is centred vertically on the anchor. Example: 60px items and four functions put it 240px
		// to the left of the anchor's x.
		int offsetHeight = drawableHeight - view.getHeight();
		morePopup.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
				- drawableWidth * functionCount, location[1] - offsetHeight / 2);
	}

	/**
	 * 更多功能菜单
	 */
	private void showBottomMorePopup(ImageView view, final String discussId) {
		if (morePopup == null) {
			morePopupView = View.inflate(this, R.layout.pop_bottom_more, null);
			morePopupView.setFocusable(true);
			morePopupView.setFocusableInTouchMode(true);
			// This version fills the screen, so it is shown at 0,0. A tap on the empty area or on
			// cancel closes it.
			morePopup = new PopupWindow(morePopupView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			fixPopupWindowScroll(morePopup);
		}
		morePopupView.findViewById(R.id.empty_view).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						morePopup.dismiss();
					}
				});
		Button cancel = (Button) morePopupView.findViewById(R.id.mBtn_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				morePopup.dismiss();
			}
		});
		// Item visibility follows the same permission flags as the side menu.
		if (canSetTop) {// 置顶
			morePopupView.findViewById(R.id.pop_top).setVisibility(
					View.VISIBLE);
			morePopupView.findViewById(R.id.pop_top).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							operateType = "2";
							idType = "2";// 评论Id
							sendOperate(discussId);
						}
					});
		} else {
			morePopupView.findViewById(R.id.pop_top)
					.setVisibility(View.GONE);
		}
		if (canDelete) {// 删除
			morePopupView.findViewById(R.id.pop_delete).setVisibility(
					View.VISIBLE);
			morePopupView.findViewById(R.id.pop_delete).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							operateType = "3";
							idType = "2";
							sendOperate(discussId);
						}
					});
		} else {
			morePopupView.findViewById(R.id.pop_delete).setVisibility(
					View.GONE);
		}
		morePopupView.findViewById(R.id.pop_message).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 确认登陆
						String userId = ApiUrls.CURRENT_USER.uid;
						if (TextUtils.isEmpty(userId)) {
							startActivityForResult(new Intent(
									WallpaperDetailActivity.this,
									LoginActivity.class), 20);
							Toast.makeText(WallpaperDetailActivity.this,
									getString(R.string.login_reply),
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(
									WallpaperDetailActivity.this,
									ReplyActivity.class);
							intent.putExtra("id", discussId);
							if (isHotReply) {
								intent.putExtra(
										"userid",
										hotAdapter
												.getItem(selectedPosition).userid);
								intent.putExtra(
										"screenname",
										hotAdapter
												.getItem(selectedPosition).screenname);
							} else {
								intent.putExtra(
										"userid",
										mainAdapter
												.getItem(selectedPosition).userid);
								intent.putExtra(
										"screenname",
										mainAdapter
												.getItem(selectedPosition).screenname);
							}
							startActivityForResult(intent, 21);
						}
					}
				});
		morePopupView.findViewById(R.id.pop_report).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								WallpaperDetailActivity.this);
						builder.setMessage(
								getResources().getString(R.string.sure_report))
								.setCancelable(false)
								.setPositiveButton(
										getResources().getString(
												R.string.bookrack_sure),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												reportDiscuss(discussId, "4");
											}
										})
								.setNegativeButton(
										getResources().getString(
												R.string.cancle),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
		morePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		morePopup.setFocusable(true);
		morePopup.setOutsideTouchable(false);
		morePopup.isOutsideTouchable();
		morePopup.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {

				view.setBackgroundResource(R.drawable.circle_detail_more);
			}
		});
		morePopup.update();
		morePopup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 20 is used by every login prompt here. On return, the roles are reloaded so
		// the management options reflect the new user.
		if (requestCode == 20) {// 登录完成后
			loadRoleFunctions();
		}
		// Result code 10 with a "content" extra means a reply was posted. The reply is appended to
		// the selected row's nested list, with the current user's name, without a refetch.
		if (resultCode == 10) {// 回复成功后
			if (data != null && data.getStringExtra("content") != null) {
				if (morePopup != null && morePopup.isShowing()) {
					morePopup.dismiss();
				}
				if (isHotReply) {
					if (hotAdapter
							.getItem(selectedPosition).replyList == null) {
						hotAdapter
								.getItem(selectedPosition).replyList = new ArrayList<ReplyBean>();
					}
					hotAdapter.getItem(selectedPosition).replyList
							.add(new ReplyBean(data.getStringExtra("content"),
									ApiUrls.CURRENT_USER.screenname));
					hotAdapter.notifyDataSetChanged();
				} else {
					if (mainAdapter
							.getItem(selectedPosition).replyList == null) {
						mainAdapter
								.getItem(selectedPosition).replyList = new ArrayList<ReplyBean>();
					}
					mainAdapter.getItem(selectedPosition).replyList
							.add(new ReplyBean(data.getStringExtra("content"),
									ApiUrls.CURRENT_USER.screenname));
					mainAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void loadRoleFunctions() {
		// Roles are requested only for a logged-in user, so with no user every permission flag
		// stays false.
		if (TextUtils.isEmpty(ApiUrls.CURRENT_USER.uid)) {
			return;
		}
		if (!CommonUtils.isNetworkConnected(this)) {
			return;
		}
		extraParams.clear();
		extraParams.put("userid", ApiUrls.CURRENT_USER.uid);
		// Tag 30 routes the response to handleRoleFunctions.
		sendRequest(ApiUrls.API_BASE_URL + ApiUrls.ROLE_FUNCTION_PATH, true, 30);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		EventBus.getDefault().unregister(this);// 注销event接收
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			int count = mainAdapter.getCount();
			// The next page is requested only when the list has stopped scrolling at the bottom
			// and the last page was full, so a fling cannot fire several page loads. pageNo is
			// raised only when a request is sent and no page is still loading.
			if (lastVisibleIndex == count && !noMoreReplies && discussBook != null
					&& !loadingReplies && CommonUtils.isNetworkConnected(this)) {// 滑动到底部
				pageNo++;
				loadReplies(discussBook.id);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Because of the header row, the last reply is visible when this index equals the adapter
		// count. Example: 20 replies give rows 0 to 20, so a last visible index of 20 equals
		// mainAdapter.getCount().
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * One adapter class serves both the hot and main lists. Each row's more button records its own
	 * position and whether it is hot, and those values decide which adapter later actions use.
	 */
	class DiscussAdapter extends BaseListAdapter<DiscussReplyBean> {

		@Override
		public int getContentView() {
			return R.layout.listview_circledetail_item;
		}

		@Override
		public void initView(View view, final int position, final ViewGroup parent) {
			final DiscussReplyBean discussBook = getItem(position);
			// 赋值view组件
			TextView userName = getView(view, R.id.item_name);
			TextView date = getView(view, R.id.item_time);
			TextView content = getView(view, R.id.item_content);
			TextView floor = getView(view, R.id.item_position);
			ImageView icon = getView(view, R.id.item_icon);
			// Tapping a row's avatar opens that reply author's profile.
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(parent.getContext(),
							TalentDetailActivity.class);
					intent.putExtra("headurl", discussBook.profileimageurl);
					intent.putExtra("username", discussBook.screenname);
					intent.putExtra("level", discussBook.userlevel);
					intent.putExtra("userid", discussBook.userid);
					startActivity(intent);

				}
			});
			ImageView moreButton = getView(view, R.id.more);
			ListView replyListView = getView(view, R.id.mlistview);
			View line = getView(view, R.id.line);
			// Nested replies get a new ReplyAdapter on every bind, and the list and divider are
			// hidden when there are none.
			if (discussBook.replyList != null && discussBook.replyList.size() > 0) {
				line.setVisibility(View.VISIBLE);
				replyListView.setVisibility(View.VISIBLE);
				ReplyAdapter replyAdapter = new ReplyAdapter();
				replyListView.setAdapter(replyAdapter);
				replyAdapter.setList(discussBook.replyList);
			} else {
				line.setVisibility(View.GONE);
				replyListView.setVisibility(View.GONE);
			}
			moreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The button toggles: if the shared popup is open, it is closed. Otherwise
						// this row becomes the selection, hot when toptype is "2", and the bottom
						// menu opens for the row's reply id.
						if (morePopup != null && morePopup.isShowing()) {
							morePopup.dismiss();
							moreButton.setBackgroundResource(R.drawable.circle_detail_more);
						} else {
							selectedPosition = position;
							if (discussBook.toptype != null
									&& discussBook.toptype.equals("2")) {
								isHotReply = true;
							} else {
								isHotReply = false;
							}
							showBottomMorePopup(moreButton, discussBook.id);
							moreButton.setBackgroundResource(R.drawable.circle_detail_more_unfold);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			userName.setText(discussBook.screenname);
			date.setText(CommonUtils.formatTime(discussBook.createtime));
			content.setText(discussBook.content);
			// The floor label formats the reply's position field from the server.
			floor.setText(String
					.format(getString(R.string.discuss_content_num),
							discussBook.position));
			imageLoader.displayImage(discussBook.profileimageurl, icon,
					avatarOptions, null);
		}
	}

	/**
	 * Each nested reply is one line of the form "name: text", with the name part coloured.
	 */
	class ReplyAdapter extends BaseListAdapter<ReplyBean> {

		@Override
		public int getContentView() {
			return R.layout.replylist_item;
		}

		@Override
		public void initView(View view, int position, ViewGroup parent) {
			final ReplyBean reply = getItem(position);
			TextView content = getView(view, R.id.text);
			String text = reply.screenname + ": " + reply.content;
			SpannableStringBuilder spannableString = new SpannableStringBuilder(
					text);
			// The span covers the name and its colon. Example: "abc: hi" colours characters 0 to
			// 4, which is "abc:".
			int spanLength = reply.screenname.length() + 1;
			spannableString.setSpan(
					new ForegroundColorSpan(Color.parseColor("#2a72a4")), 0,
					spanLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			content.setText(spannableString);
		}
	}

	/*
	 * 点赞状态有变化时发送事件
	 */
	private void notifyLikeChanged() {
		// A change is reported only when the final liked state differs from the value captured on
		// load. Example: loaded "0" and now liked gives "1", so the "2" event is posted. Nothing
		// is sent when the initial value was empty.
		if (discussBook != null && !TextUtils.isEmpty(initialPraised)) {
			String likeChange = liked ? "1" : "0";
			if (!likeChange.equals(initialPraised))
				EventBus.getDefault().post("2");
		}
	}

	/**
	 * 返回键处理,左下角返回和手机自带返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back go to the base class. Back repeats the back-button handling and
		// returns true to consume the event.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromTab) {
				Intent fromtabIntent = new Intent(this, TabSelectActivity.class);
				fromtabIntent.putExtra("flag", "hot");
				ActivityStack.getInstance().finishAllActivities();
				startActivity(fromtabIntent);
			}
			if ("MainActivity".equals(sourceFrom)) {
				Intent intent = new Intent(this, TabSelectActivity.class);
				startActivity(intent);
			}
			notifyLikeChanged();
			this.finish();
		}
		return true;
	}

}
