/*
 * Shows one community section's discussion list, with a banner header, and lets the user page
 * through it, re-sort it, like and reply to posts, and add a mentioned comic to the local
 * bookshelf. onCreate reads the section from the intent, then loadSectionInfo and loadDiscussList
 * send requests whose replies come back through onRequestSuccess. The section reply can start
 * requestAds, whose banners feed showBanners and its auto-scrolling pager. Post-level requests
 * share the requestType field, which is set just before each send and read when a reply that is
 * not type 25 or 26 arrives, so each reply is routed by the most recent setting. DiscussAdapter
 * wraps the very same list object as discussList, so clearing or inserting through either one
 * changes both.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BookShopBannerBean;
import com.android.comicsisland.bean.CommunitySectionBean;
import com.android.comicsisland.bean.DiscussBookListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.AppUtils;
import com.android.comicsisland.utils.ChannelUtil;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.peltario.radiusimage.CircleImageView;
import com.android.comicsisland.widget.MyViewPager;
import com.android.comicsisland.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both pull callbacks of PullToRefreshView: pulling the header restarts at page one,
 * and pulling the footer asks for the next page with the same sort and filter.
 */
public class CommunityComicActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
		private Button backButton = null;
	private Button titleButton;
	private RelativeLayout titleLayout;
	private PullToRefreshView refreshView;
	private ListView listView;
	private PopupWindow sortPopup;
	private DiscussAdapter discussAdapter;
	/**
	 * Adapter index of the row last opened or replied to; -1 means none, and onActivityResult
	 * moves a row to the top only while this is set.
	 */
	private int selectedPosition = -1;
	/**
	 * Tracks whether footerView is currently attached to listView, so addFooterView and
	 * removeFooterView are each called only when the attached state really changes.
	 */
	private boolean footerAdded = false;
	/**
	 * Post handed to ReplyActivity; starts as an empty bean and is replaced each time a row's
	 * reply area is tapped.
	 */
	private DiscussBookListBean replyTarget = new DiscussBookListBean();
	private View footerView;
	private String communitySectionId;
	private String communityId;
	/**
	 * 1 for the first load, 2 while a header pull is pending and 3 while a footer pull is pending;
	 * completion code closes the header or footer animation only for 2 or 3, so the first load
	 * closes none.
	 */
	private int refreshMode = 1;
	/**
	 * One-based page number sent as pageno. It is set to 0 when the good-posts-first phase ends,
	 * so the next footer pull, which adds one, asks for page 1 of the remaining posts.
	 */
	private int pageNo = 1;
	/**
	 * Sent as sort. The popup sets 1, 3 or 4, while 6 is set only in onCreate for the two
	 * community and section pairs checked there.
	 */
	private String sortType = "1";
	/**
	 * Backing list of DiscussAdapter, the same object, and also indexed directly by toggleLike
	 * through currentPosition.
	 */
	private List<DiscussBookListBean> discussList = new ArrayList<DiscussBookListBean>();
	/**
	 * Sent as isgood. With sort 6 it starts at 1 and drops to 0 once the list service returns less
	 * than a full page, so good posts are listed first and the rest follow.
	 */
	private String goodFilter = "2";
	private View headerView;
	private ImageView dot1;
	private ImageView dot2;
	private ImageView dot3;
	private TextView defaultSortText;
	private TextView newestSortText;
	private TextView mostRepliesSortText;
	private TextView sortLabel;
	/**
	 * The like tap copies the row's id, its liked state and its adapter position into these three
	 * fields just before calling toggleLike, which reads them.
	 */
	private String currentDiscussId;
	private String currentPraiseState;
	private int currentPosition;
	/**
	 * Selects how onRequestSuccess reads replies that are not type 25 or 26: 2 is a list page, 3 a
	 * book detail, 4 a collect toggle and 5 a book source.
	 */
	private int requestType;
	//收藏
	public DatabaseOperator database;
	/**
	 * Book fields filled from the detail reply (requestType 3) and written into MY_COLLECTION by
	 * the source reply (requestType 5); bigBookId is set by the collect tap before checkBookrack
	 * runs.
	 */
	private String bigBookId, coverUrl, bookName, superscript, score, author,
			sectionId;
	/**
	 * Draft notice bar, shown on bus event 10 and hidden on bus event 11 or when tapped.
	 */
	private RelativeLayout noticeLayout;
	/**
	 * bannerOptions has a placeholder for loading and failure and is used for banners and avatars;
	 * plainOptions shows nothing while loading and is used for the picture grid and comic cover;
	 * sectionOptions stretches single large pictures.
	 */
	private DisplayImageOptions bannerOptions;
	private DisplayImageOptions plainOptions;
	private DisplayImageOptions sectionOptions;
	private ImageView headImage;
	private TextView titleText;
	private TextView statusText;
	private ImageView collectButton;
	private ImageView uploadButton;
	/**
	 * Value of the ad extra; when it equals MainActivity, leaving this screen opens
	 * TabSelectActivity before finishing.
	 */
	private String fromPage;
	/**
	 * When true, leaving this screen clears the activity stack and opens TabSelectActivity with
	 * flag hot.
	 */
	private Boolean fromTab = false;

	/**
	 * Sets up image options, the database and the event bus, reads the section from the intent,
	 * builds the views and adapter, then fires the section and list requests.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_comic);
		// The shared database is opened here because checkBookrack queries it and the source reply
		// inserts into it.
		database = DatabaseOperator.getInstance(getApplicationContext());
		database.open();
        bannerOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        plainOptions = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageOnFail(null).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        sectionOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.color.C2, true,
                ImageScaleType.EXACTLY_STRETCHED,
                Bitmap.Config.RGB_565);
		// Registering before any request is sent lets bus events such as 4, 10, 11 and posted
		// beans reach onEventMainThread while this screen lives; onDestroy unregisters.
		EventBus.getDefault().register(this);
		// A missing section id becomes an empty string, which loadDiscussList leaves out and
		// loadSectionInfo replaces with 1; a missing community id becomes 1.
		communitySectionId = getIntent().getStringExtra("communitysectionid") == null ? "" : getIntent().getStringExtra("communitysectionid");
		communityId = getIntent().getStringExtra("communityid")  == null ? "1" : getIntent().getStringExtra("communityid");
		// Both the pair community 2 with section 2 and the pair 6 with 6 switch to sort 6; for
		// example community 2 with section 3 keeps sort 1.
		if(communityId.equals("2") && communitySectionId.equals("2"))
		{
			sortType = "6";
		}
		else if(communityId.equals("6") && communitySectionId.equals("6"))
		{
			sortType = "6";
		}
		// Sort 6 begins with isgood 1; the list reply lowers it to 0 once the good posts run out.
		if(sortType.equals("6"))
		{
			goodFilter = "1";
		}
		fromPage = getIntent().getStringExtra("ad");
		// A post passed from the writing screen is marked with id -1, so the adapter loads its
		// pictures from local files, ignores taps on it, and the list reply puts it at the top.
		if(getIntent().getSerializableExtra("DiscussBookListBean") != null) {
            passedDiscuss = (DiscussBookListBean) getIntent().getSerializableExtra("DiscussBookListBean");
            passedDiscuss.id = "-1"; //标记为本地提交的数据
        }
		// initViews must run before the adapter is set, because it finds listView and attaches the
		// header and footer to it.
		initViews();
		discussAdapter = new DiscussAdapter(discussList);
		listView.setAdapter(discussAdapter);
		// Section info and the first list page are requested one after another; their replies may
		// arrive in either order, the section reply as type 25 and the list through requestType 2.
		loadSectionInfo();
		loadDiscussList();
	}
	/**
	 * On a failed request, stops further footer loading and closes whichever pull animation is
	 * pending, so the list does not stay in its refreshing state.
	 */
	@Override
	protected void onRequestFailed(Throwable arg0, String arg1, int type, String arg2) {
		super.onRequestFailed(arg0, arg1, type, arg2);
		refreshView.finish = true;
		if (refreshMode == 2) {
			refreshView.onHeaderRefreshComplete();
		}else if(refreshMode == 3)
		{
			refreshView.onFooterRefreshComplete();
		}
	}
	/**
	 * 看是否支持广告样式 是否有广告图
	 */
	private void requestAds(String key) {
		// Sends the ad group id taken from the section reply as type 26; onRequestSuccess parses
		// that reply into banners and calls showBanners. Nothing is sent without a network.
		if(CommonUtils.isNetworkAvailable(this))
		{
			// extraParams is shared by every request, so it is cleared before this request's
			// values are put in.
			extraParams.clear();
			extraParams.put("adgroupid", key);
			extraParams.put("platformtype", String.valueOf(getAppType()));
			extraParams.put("maxtargetmethod", "99");
			sendRequest(ApiConstants.API_BASE_URL + ApiConstants.GET_PROAD_PATH,true,26);
		}
	}
	/**
	 * Setting destroyed ends the AutoScrollThread loop after its current five-second sleep.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		destroyed = true;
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
	 * Finds the title, back, upload and list views, attaches the banner header and the end-of-list
	 * footer to the list, and hooks both pull listeners to this activity.
	 */
	@SuppressLint("InflateParams")
	public void initViews() {
		noticeLayout = (RelativeLayout)findViewById(R.id.draft_notice_layout);
		// Tapping the notice opens the user's discussion home with flag 1 and posts 11, which also
		// reaches this activity's onEventMainThread and hides the notice here.
		noticeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommunityComicActivity.this, NewMyDiscussHomeActivity.class);
				intent.putExtra("flag", 1);
				startActivity(intent);
				EventBus.getDefault().post("11");
			}
		});
		headerView = LayoutInflater.from(this).inflate(R.layout.communitycomic_headview, null);
		titleLayout = (RelativeLayout)headerView.findViewById(R.id.title_layout);
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		uploadButton = (ImageView)findViewById(R.id.btnUpload);
		uploadButton.setOnClickListener(this);
		titleButton = (Button) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listview);
		// Passing false for isSelectable keeps the header and footer from reacting to list taps;
		// the header later holds the banner area that showBanners fills.
		listView.addHeaderView(headerView, null, false);
		footerView = LayoutInflater.from(this).inflate(R.layout.list_footer_view_discuss, null);
		// The footer starts attached but hidden, and footerAdded records that it is attached so
		// the list reply can later remove or re-add it.
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		footerAdded = true;
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// Seeds the pull header's last-updated label with the current local time.
		refreshView.setLastUpdated(new Date().toLocaleString());
	}

	/**
	 * 加载圈子信息
	 */
	private void loadSectionInfo() {
		// The reply arrives as type 25 and sets the title text, the collect state and possibly the
		// ad request. id 1 is used when no section id came with the intent.
		if (CommonUtils.isNetworkAvailable(this)) {
			extraParams.clear();
			extraParams.put("id", CommonUtils.isEmpty(communitySectionId) ? "1" : communitySectionId);
			extraParams.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
			sendRequest(ApiConstants.API_BASE_URL + ApiConstants.COMMUNITY_SECTION_INFO_PATH, true, 25);
		}else
		{
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 收藏与取消收藏
	 */
	private void toggleCollect(String collect) {
		// Without a logged-in user, opens LoginActivity for request code 20 unless the login
		// dialog is already on top; onActivityResult then reloads the list. With a user, it sends
		// the collect or uncollect type and sets requestType 4, so the reply flips collectState
		// and the button image.
		String currentActivity = getTopActivityName(this);
		if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid))
		{
			if(!CommonUtils.isSameActivity(currentActivity, ".LoginDialogActivity"))
			{
				startActivityForResult(new Intent(this,LoginActivity.class),20);
				Toast.makeText(this, getString(R.string.login_collection), Toast.LENGTH_SHORT).show();
			}
		}else
		{
			if (CommonUtils.isNetworkAvailable(this)) {
				requestType = 4;
				JSONObject json = new JSONObject();
				try {
					json.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
					json.put("communitysectionid", communitySectionId);
					json.put("type",collect);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				extraParams.clear();
				postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.COMMUNITY_SECTION_COLLECT_PATH, json, false, -1);
			}else
			 {
				 Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			 }
		}
	}
	/**
	 * Puts a post received on the event bus at the top of the list; the null check covers an event
	 * arriving before onCreate has created the adapter.
	 */
	public void onEventMainThread(DiscussBookListBean passed)
	{
		if(discussAdapter != null) {
            discussAdapter.insertTop(passed);
            discussAdapter.notifyDataSetChanged();
        }
	}
	/**
	 * Event 4 reloads from page one, 10 shows the draft notice and 11 hides it. The checks are
	 * independent, so any other string does nothing.
	 */
	public void onEventMainThread(String flag)
	{
		if("4".equals(flag))
		{
			reloadDiscussList();
		}
		if("10".equals(flag))
		{
			noticeLayout.setVisibility(View.VISIBLE);
		}
		if("11".equals(flag))
		{
			noticeLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Empties the shared list, starts again at page one and, for sort 6, goes back to good posts
	 * first before requesting.
	 */
	private void reloadDiscussList()
	{
		// Notifying right after clearing lets the ListView drop the old rows before the new page
		// arrives.
		discussList.clear();
		discussAdapter.notifyDataSetChanged();
		pageNo = 1;
		if(sortType.equals("6"))
		{
			goodFilter = "1";
		}
		loadDiscussList();
	}
	/**
	 * Handles the back button, the upload button and the title, which opens the sort popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Both the fromTab check and the fromPage check can run; after either or neither,
			// finish closes this screen.
			if(fromTab)
			{
				Intent intent = new Intent(this,TabSelectActivity.class);
				intent.putExtra("flag", "hot");
				ActivityStack.getInstance().finishAllActivities();
				startActivity(intent);
			}
			if ("MainActivity".equals(fromPage)) {
				startActivity(new Intent(this, TabSelectActivity.class));
			}
				finish();
			break;
		case R.id.btnUpload:
			// The writing screen gets the same community and section ids so a new post is filed
			// under this list.
			Intent intent = new Intent(this,WriteDiscussActivity.class);
			intent.putExtra("communityid", communityId);
			intent.putExtra("communitysectionid", communitySectionId);
			startActivity(intent);
			break; 
		case R.id.title:
			showSortPopup();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds the list request from the current paging state, sets requestType 2 and posts it with
	 * -1 as its type, unlike 25 and 26. Without a network it shows a toast, stops footer loading
	 * and closes any pull animation, as onRequestFailed does.
	 */
	private void loadDiscussList() {
			if (CommonUtils.isNetworkAvailable(this)) {
				requestType = 2;
				JSONObject json = new JSONObject();
				// The type field is 3 for the community 2 and section 2 pair and 0 otherwise.
				String sourceType = "0";
				if(communityId.equals("2") && communitySectionId.equals("2"))
				{
					sourceType = "3";
				}
				try {
					json.put("communityid", communityId);
					json.put("pageno", pageNo);
					// Page size 20 matches the full-page test in the list reply: a page of 20 or
					// more rows means more may follow.
					json.put("pagesize", "20");
					json.put("sort", sortType);
					json.put("isgood", goodFilter);
					json.put("type", sourceType);
					// An empty section id is left out, so the request is not narrowed to one
					// section.
					if (!CommonUtils.isEmpty(communitySectionId)) {
						json.put("communitysectionid", communitySectionId);
					}
					json.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				extraParams.clear();
					postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.GET_DISCUSS_LIST_V2_PATH, json, false, -1);
			}
			else
			{
				 Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
				 refreshView.finish = true;
				if (refreshMode == 2) {
					refreshView.onHeaderRefreshComplete();
				}else if(refreshMode == 3)
				{
					refreshView.onFooterRefreshComplete();
				}
			}
		}

	/**
	 * Type 25 and 26 replies are read by their type; all others need code 200 and are read by
	 * requestType. A null body only shows a toast.
	 */
	@Override
	protected void onRequestSuccess(String body, int type) {
		super.onRequestSuccess(body, type);
		if (body == null) {
			showToast("Please try again later.", Toast.LENGTH_SHORT);
		} else {

	        if(type == 25)
	        {
				try {
					// Only a code of 200 is read, and its info object is parsed into
					// CommunitySectionBean.
					if ("200".equals(CommonUtils.getJsonValue(body, "code"))) {
						CommunitySectionBean section = new CommunitySectionBean();
						section = JsonUtils2.parseBean(JsonUtils2.getJsonField(body, "info"), CommunitySectionBean.class);
						if (section != null) {
							titleButton.setText(section.sectiontitle);
							// collectState holds the server's collected flag and is flipped later
							// by the collect reply.
							collectState = section.iscollected;
							// A null ad group id or one equal to 0 means no ad request is made, so
							// no banners appear.
							if(section.adgroupid != null && !"0".equals(section.adgroupid))
							{
								requestAds(section.adgroupid);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

	        }else
	        {
	        	try {
					if(type == 26 && "200".equals(CommonUtils.getJsonValue(body, "code")))
					{
						String infoData = CommonUtils.getJsonValue(body, "info");
						ArrayList<BookShopBannerBean> array = new ArrayList<BookShopBannerBean>();
						// The length test skips an empty array such as [], which is two characters
						// long.
						if(!TextUtils.isEmpty(infoData) && infoData.length() > 2)
						{
							Type listType = new TypeToken<ArrayList<BookShopBannerBean>>(){}.getType();
							Gson gson = new Gson();
							array = gson.fromJson(infoData,listType);
							if(array != null && !array.isEmpty())
							{
								// Banners are added to those already held, and showBanners works
								// on the whole list.
								banners.addAll(array);
								showBanners();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
			try {
				if (type != 25 && type != 26 && "200".equals(CommonUtils.getJsonValue(body, "code"))) {
					// The ad request no longer sets requestType 1: its response (type 26) is read
					// above only, so it reloads no list rows on top of the ones shown. toggleLike sets 0, so a like
					// does not load the page again under the rows already shown.
					if (requestType == 1) {
						String infoData = CommonUtils.getJsonValue(body, "info");
						String dataList = CommonUtils.getJsonValue(infoData, "adlistjson");
						ArrayList<BookShopBannerBean> array = new ArrayList<BookShopBannerBean>();
						if(infoData.length() > 2)
						{
							Type listType = new TypeToken<ArrayList<BookShopBannerBean>>(){}.getType();
							Gson gson = new Gson();
							array = gson.fromJson(dataList,listType);
							if(array != null && !array.isEmpty())
							{
								banners.addAll(array);
								showBanners();
							}
						}
						loadDiscussList();
					} else if (requestType == 2) {
						// List page reply. Three shapes are handled: info holding a parsed array,
						// info of two characters or fewer, and empty info.
						String info = CommonUtils.getJsonValue(body, "info");
						if(!CommonUtils.isEmpty(info))
						{
							if(info.length() > 2)
							{
								ArrayList<DiscussBookListBean> array = new ArrayList<DiscussBookListBean>();
								Type listType = new TypeToken<ArrayList<DiscussBookListBean>>(){}.getType();
								Gson gson = new Gson();
								array = gson.fromJson(info,listType);
								// On a header pull the old rows are cleared only now that new rows
								// have arrived, so a refresh that brings nothing keeps the old
								// list.
								if (array != null && !array.isEmpty()) {
									if (refreshMode == 2) {
										discussAdapter.clear();
										refreshView.onHeaderRefreshComplete();
									}
									else if(refreshMode == 3)
									{
										refreshView.onFooterRefreshComplete();
									}
									// New rows go after the existing ones in server order, both on
									// the first load and on footer pulls.
									discussAdapter.appendAll(array);
									discussAdapter.notifyDataSetChanged();
								}
								else
								{
									// An empty page while still listing good posts switches to the
									// rest: isgood becomes 0 and pageNo 0. For example, if page 2
									// of good posts comes back empty, the next footer pull adds
									// one and loads page 1 with isgood 0.
									if(sortType.equals("6") && goodFilter.equals("1"))
									{
										pageNo = 0;
										goodFilter = "0";
									}else
									{
										if (refreshMode == 2) {
											refreshView.onHeaderRefreshComplete();
										}else if(refreshMode == 3)
										{
											refreshView.onFooterRefreshComplete();
										}
									}
								}
								// The post passed in the intent is put at the top each time a page
								// array is parsed here.
								if(passedDiscuss != null)
								{
					                discussAdapter.insertTop(passedDiscuss);
					                discussAdapter.notifyDataSetChanged();
								}
								// A full page of 20 hides and detaches the footer and allows
								// further footer pulls; for example 20 rows on page 1 lets the
								// next pull ask for page 2.
								if (array != null && array.size() != 0 && array.size() >= 20)
								{
									footerView.setVisibility(View.GONE);
									if(footerAdded)
									{
										footerAdded = false;
										listView.removeFooterView(footerView);
									}
									refreshView.finish = false;
								}
								else if(sortType.equals("6") && goodFilter.equals("1"))
								{
									// A short page during the good-post phase does not end the
									// list: the next footer pull starts the remaining posts at
									// page 1, and finish is left as it was.
									pageNo = 0;
									goodFilter = "0";
								}
								else
								{
									// Any other short page marks the end: the footer is
									// re-attached if needed and shown, and finish is set so no
									// more footer pulls load.
									if(!footerAdded)
									{
										footerAdded = true;
										listView.addFooterView(footerView, null, false);
									}
									footerView.setVisibility(View.VISIBLE);
									refreshView.finish = true;
								}
							}
							else
							{
								// Info of two characters or fewer, like an empty array, gets the
								// same good-post switch as an empty page, or otherwise ends the
								// list with the footer shown.
								if(sortType.equals("6") && goodFilter.equals("1"))
								{
									pageNo = 0;
									goodFilter = "0";
									if (refreshMode == 2) {
										refreshView.onHeaderRefreshComplete();
									}else if(refreshMode == 3)
									{
										refreshView.onFooterRefreshComplete();
									}
								}else
								{
									if(!footerAdded)
									{
										footerAdded = true;
										listView.addFooterView(footerView, null, false);
									}
									footerView.setVisibility(View.VISIBLE);
									refreshView.finish = true;
									if (refreshMode == 2) {
										refreshView.onHeaderRefreshComplete();
									}else if(refreshMode == 3)
									{
										refreshView.onFooterRefreshComplete();
									}
								}
							}
						}
						else
						{
							// Empty info is handled the same way as an empty page.
							if(sortType.equals("6") && goodFilter.equals("1"))
							{
								pageNo = 0;
								goodFilter = "0";
							}else
							{
								if(!footerAdded)
								{
									footerAdded = true;
									listView.addFooterView(footerView, null, false);
								}
								footerView.setVisibility(View.VISIBLE);
								refreshView.finish = true;
								if (refreshMode == 2) {
									refreshView.onHeaderRefreshComplete();
								}else if(refreshMode == 3)
								{
									refreshView.onFooterRefreshComplete();
								}
							}
						}
						
						
					} else if (requestType == 3) {
						// Book detail reply: keeps the first entry's fields for the bookshelf row,
						// then asks for the book's source whether or not the detail list held an
						// entry.
						String info = CommonUtils.getJsonValue(body, "info");
						String comicsDetail = CommonUtils.getJsonValue(info, "comicsdetail");
						ArrayList<BigBookBean> array = new ArrayList<BigBookBean>();
						if(comicsDetail != null && comicsDetail.length() > 2 )
						{
							Type listType = new TypeToken<ArrayList<BigBookBean>>(){}.getType();
							Gson gson = new Gson();
							array = gson.fromJson(comicsDetail,listType);
							if (array != null && array.size() > 0)
							{
								BigBookBean bbb = array.get(0);
								coverUrl = bbb.coverurl;
								bookName = bbb.bigbook_name;
								superscript = bbb.superscript;
								score = bbb.gradescore;
								author = bbb.bigbook_author;
								sectionId = bbb.communitysectionid;
							}
							else
							{
								showToast("Please try again later.",Toast.LENGTH_SHORT);
							}
						}
						// requestSourceInfo sets requestType 5, so the next reply is read as the
						// source reply.
						requestSourceInfo();
					} else if (requestType == 4) {
						// collectState still holds the state from before the request, so 0 here
						// means the section was just collected.
						if(collectState.equals("0"))
						{
							Toast.makeText(this, R.string.community_add_collect, Toast.LENGTH_SHORT).show();
							collectState = "1";
							collectButton.setBackgroundResource(R.drawable.remove_concern);
						}
						else
						{
							Toast.makeText(this, R.string.community_remove_collect, Toast.LENGTH_SHORT).show();
							collectState = "0";
							collectButton.setBackgroundResource(R.drawable.add_concern);
						}
					}
					else if (requestType == 5) {
						// Builds a MY_COLLECTION row from the first source entry plus the detail
						// fields saved by the requestType 3 reply, inserts it, and posts 1 on the
						// event bus.
						String info = CommonUtils.getJsonValue(body, "info");
						String comicsSource = CommonUtils.getJsonValue(info, "comicssource");
						ArrayList<SourceBean> array = new ArrayList<SourceBean>();
						if(!TextUtils.isEmpty(comicsSource) && comicsSource.length() > 2)
						{
							Type listType = new TypeToken<ArrayList<SourceBean>>(){}.getType();
							Gson gson = new Gson();
							array = gson.fromJson(comicsSource,listType);
							if (array != null && array.size() > 0)
							{
								SourceBean sb = array.get(0);
								ContentValues values = new ContentValues();
								// bigmid is the book id used for the bookshelf lookup in
								// checkBookrack, while mid comes from the chosen source entry.
								values.put("communitysectionid", sectionId);
								values.put("UPDATAPARTNAME", sb.updatemessage);
								values.put("bigmid", bigBookId);
								values.put("bigmname", bookName);
								values.put("lastselect", 0);
								values.put("mid", sb.book_id);
								values.put("mname", bookName);
								values.put("superscript", superscript);
								values.put("cid", "0");
								values.put("cname", "0");
								values.put("cnum", 0);
								values.put("author", author);
								values.put("score", score);
								values.put("logourl", coverUrl);
								values.put("processtype", "0");
								// readtime is the current time as formatted by
								// CommonUtils.formatDate.
								values.put("readtime", CommonUtils.formatDate(new Date()));
								values.put("LASTUPTIME", sb.updatedate);
								values.put("upflag", 0);
								values.put("cate", 1);
								values.put("pageurl", "null");
								values.put("lastupcid", sb.totalpart);
								values.put("first", 1);
								database.insertRow("MY_COLLECTION", values);
								Toast.makeText(this, R.string.add_bookrack,
							              Toast.LENGTH_SHORT).show();
							        // Event 1 goes to every registered subscriber; this activity's
							        // String handler ignores it.
							        EventBus.getDefault().post("1");
							}
						}
						else
						{
							showToast("Please try again later.",Toast.LENGTH_SHORT);
						}
						
					}
				}
				else
				{
					Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private String collectState;
	/**
	 * Moves one page forward. When pageNo was set to 0 at the end of the good posts, this gives
	 * page 1 of the remaining posts.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshMode = 3;
		pageNo = pageNo + 1;
		loadDiscussList();
	}
	/**
	 * Restarts at page one and re-enables footer loading; the old rows are replaced only when the
	 * reply brings rows.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshMode = 2;
		pageNo = 1;
		refreshView.finish = false;
		if(sortType.equals("6"))
		{
			goodFilter = "1";
		}
		loadDiscussList();
	}
	/**
	 * 加载排序popup
	 */
	@SuppressLint("NewApi")
	private void showSortPopup() {
		// Builds the popup's views once and reuses them on later calls; the arrow on the title
		// turns up while the popup shows and back down when it is dismissed.
		Drawable nav_up=getResources().getDrawable(R.drawable.arrow_red_up);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		titleButton.setCompoundDrawables(null, null, nav_up, null);
		if (sortPopup == null) {
			View content = View.inflate(this, R.layout.pop_community_comic, null);
			dot1 = (ImageView) content.findViewById(R.id.dot1);
			dot2 = (ImageView) content.findViewById(R.id.dot2);
			dot3 = (ImageView) content.findViewById(R.id.dot3);
			defaultSortText = (TextView) content.findViewById(R.id.text1);
			newestSortText = (TextView) content.findViewById(R.id.text2);
			mostRepliesSortText = (TextView) content.findViewById(R.id.text3);
			sortLabel = (TextView)content.findViewById(R.id.orderby);
			content.setFocusable(true);
			content.setFocusableInTouchMode(true);
			sortPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			fixPopupWindowScroll(sortPopup);
		}
		// Marks the current sort before showing, so reopening the popup shows the last choice.
		updateSortUi();
		// Listeners are set again on every show. Each option empties the list, starts at page one,
		// marks itself and reloads; picking any option leaves sort 6.
		defaultSortText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sortType = "1";
						discussAdapter.clear();
						discussAdapter.notifyDataSetChanged();
						pageNo = 1;
						updateSortUi();
						loadDiscussList();
					}
				});
		newestSortText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sortType = "3";
						discussAdapter.clear();
						discussAdapter.notifyDataSetChanged();
						pageNo = 1;
						updateSortUi();
						loadDiscussList();
					}
				});
		mostRepliesSortText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sortType = "4";
						discussAdapter.clear();
						discussAdapter.notifyDataSetChanged();
						pageNo = 1;
						updateSortUi();
						loadDiscussList();
					}
				});
		sortPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.shdow));
		sortPopup.setFocusable(true);
		sortPopup.setOutsideTouchable(false);
		sortPopup.isOutsideTouchable();
		sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Drawable nav_down=getResources().getDrawable(R.drawable.arrow_red_down);
				nav_down.setBounds(0, 0, nav_down.getMinimumWidth(), nav_down.getMinimumHeight());
				titleButton.setCompoundDrawables(null, null, nav_down, null);
			}
		});
		// update applies the settings just made, and the popup then opens directly below the title
		// button.
		sortPopup.update();
		sortPopup.showAsDropDown(titleButton, 0, 0);
	}
	/**
	 * Greys all three options, then colours the dot and text of the active one red and sets the
	 * label; for sort 6 nothing is highlighted and the label keeps its previous text.
	 */
	private void updateSortUi() {
		dot1.setBackgroundResource(R.drawable.dot_grey);
		dot2.setBackgroundResource(R.drawable.dot_grey);
		dot3.setBackgroundResource(R.drawable.dot_grey);
		defaultSortText.setTextColor(Color.parseColor("#969696"));
		newestSortText.setTextColor(Color.parseColor("#969696"));
		mostRepliesSortText.setTextColor(Color.parseColor("#969696"));
		if (sortType.equals("1")) {
			sortLabel.setText("默认排序");
			dot1.setBackgroundResource(R.drawable.dot_red);
			defaultSortText.setTextColor(Color.parseColor("#e7370c"));
		} else if (sortType.equals("3")) {
			sortLabel.setText("最新Submit");
			dot2.setBackgroundResource(R.drawable.dot_red);
			newestSortText.setTextColor(Color.parseColor("#e7370c"));
		} else if (sortType.equals("4")) {
			sortLabel.setText("最多评论");
			dot3.setBackgroundResource(R.drawable.dot_red);
			mostRepliesSortText.setTextColor(Color.parseColor("#e7370c"));
		}
	}

	/*生成高亮文本*/
	private SpannableString buildHighlightText(String searchString,List<ExtendInfoBean> extendInfoList) {
	    // Each extend entry marks the characters from Index up to Index plus Length with a
	    // clickable BookLinkSpan and a red colour span. For example Index 3 and Length 4 covers
	    // characters 3 to 6, end 7 exclusive. Index and Length are parsed as integers, so
	    // non-numeric values throw.
	    SpannableString spannableString = new SpannableString(searchString);
	    for (int i = 0; i < extendInfoList.size(); i++) {
	    		BookLinkSpan foregroundColorSpan = new BookLinkSpan(extendInfoList.get(i));
	        int startIndex = Integer.parseInt(extendInfoList.get(i).Index);
	        int endIndex = Integer.parseInt(extendInfoList.get(i).Index);
	        spannableString.setSpan(foregroundColorSpan, startIndex, Integer.parseInt(extendInfoList.get(i).Length)+ endIndex,
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#e7370c"));
	        int startIndex1 = Integer.parseInt(extendInfoList.get(i).Index);
	        int endIndex1 = Integer.parseInt(extendInfoList.get(i).Index);
	        spannableString.setSpan(foregroundColorSpan1, startIndex1, Integer.parseInt(extendInfoList.get(i).Length)+ endIndex1,
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    return spannableString;
	}
	/*查看漫画是否在书架中*/
	private void checkBookrack()
	{
		// Looks up the current big book id in MY_COLLECTION. If a row exists it only shows a
		// toast; otherwise it starts the detail request, whose reply chains into the source
		// request and the insert.
		Cursor cursor = null;
		boolean finded = false;
		try {
			String sql = "select * from MY_COLLECTION where BIGMID = ?";
			cursor = this.database.rawQuery(sql, new String[] { bigBookId });
			 if (cursor.getCount() > 0) {
	                finded = true;
	            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in finally whether the query succeeded or threw.
			if (cursor != null) {
				cursor.close();
			}
		}
		if (finded) {
			Toast.makeText(this, R.string.community_have_collect, Toast.LENGTH_SHORT).show();
		}else
        {
        	requestBigBookDetail();
        }
	}
	/**
	 * 请求某一漫画的信息的接口
	 *
	 */
	public void requestBigBookDetail() {
                // Does nothing when bigBookId is empty; otherwise sets requestType 3 so the reply
                // fills the book fields and chains into requestSourceInfo.
                if(CommonUtils.isNetworkAvailable(this)) {
                	if (!CommonUtils.isEmpty(bigBookId)) {
    					requestType = 3;
    					extraParams.clear();
    					JSONObject json = new JSONObject();
    					try {
    						json.put("bigbookid", bigBookId);
    						requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.COMICS_DETAIL_V2_PATH,json.toString(), true, -1);
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
                }else
                {
                	Toast.makeText(this, R.string.detail_net_error,Toast.LENGTH_SHORT).show();
                }
	}
	/**
	 *  获取某部漫画的来源api
	 *
	 */
	public void requestSourceInfo() {
	// Sends the book id with app type, channel and version name; the reply is read as requestType
	// 5 and turned into the bookshelf row.
	if (CommonUtils.isNetworkAvailable(this)) {
			requestType = 5;
			extraParams.clear();
			JSONObject json = new JSONObject();
			try {
				json.put("bigbookid", bigBookId);
				json.put("apptype", "6");
				json.put("channel", ChannelUtil.getChannel(this));
                json.put("appversion", AppUtils.getVersionName(this));
				requestWithUserToken(ApiConstants.API_BASE_URL + ApiConstants.BIG_BOOK_SOURCE_V3_PATH, json.toString(),true, -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else
        {
        	Toast.makeText(this, R.string.detail_net_error,Toast.LENGTH_SHORT).show();
        }
	}
	/**
	 * 点赞与取消点赞按钮
	 */
	public void toggleLike() {
		// Logged-out users get the login screen. Otherwise the row at currentPosition changes at
		// once and then the request is sent with the state from before the tap. For example a row
		// with ispraised 0 and praisenum 5 shows 1 and 6, and the request sends praisetype 0.
		String currentActivity = getTopActivityName(this);
		if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) 
		{
			if(!CommonUtils.isSameActivity(currentActivity, ".LoginDialogActivity"))
			{
				startActivityForResult(new Intent(this,LoginActivity.class),20);
				Toast.makeText(this, getString(R.string.login_like), Toast.LENGTH_SHORT).show();
			}
		}else
		{
			// A missing liked state counts as not liked.
			if (currentPraiseState == null) currentPraiseState = "0";
			if (currentPraiseState.equals("0"))
			{
				Toast.makeText(this, R.string.zan_sucess_msg,Toast.LENGTH_SHORT).show();
				discussList.get(currentPosition).ispraised = "1";
				// An empty like count is read as 0 before adding or subtracting one.
				int praisenum = Integer.parseInt(CommonUtils.isEmpty(discussList.get(currentPosition).praisenum) ? "0" : discussList.get(currentPosition).praisenum);
				praisenum = praisenum + 1;
				discussList.get(currentPosition).praisenum = String.valueOf(praisenum);
				discussAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(this, R.string.zan_cancle_msg,Toast.LENGTH_SHORT).show();
				discussList.get(currentPosition).ispraised = "0";
				int praisenum = Integer.parseInt(CommonUtils.isEmpty(discussList.get(currentPosition).praisenum) ? "0" : discussList.get(currentPosition).praisenum);
				praisenum = praisenum - 1;
				discussList.get(currentPosition).praisenum = String.valueOf(praisenum);
				discussAdapter.notifyDataSetChanged();
			}
			if (CommonUtils.isNetworkAvailable(this)) {
				requestType = 0;
				JSONObject json = new JSONObject();
				try {
					json.put("discussid", currentDiscussId);
					json.put("discusstype", "1");
					json.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
					json.put("praisetype", currentPraiseState);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				extraParams.clear();
				postJsonRequest(ApiConstants.API_BASE_URL + ApiConstants.PRAISE_ADD_PATH, json, false, -1);
			}else
			 {
				 Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			 }
		}
	}

	/**
	 * 打开回复页面
	 */
	public void openReply() {
		// Logged-out users get the login screen under request code 20; otherwise ReplyActivity
		// opens with replyTarget under request code 21, and onActivityResult moves that row to the
		// top if a reply was posted.
		String currentActivity = getTopActivityName(this);
		if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) 
		{
			if(!CommonUtils.isSameActivity(currentActivity, ".LoginDialogActivity"))
			{
				startActivityForResult(new Intent(this,LoginActivity.class),20);
				Toast.makeText(this, getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
			}
		}else
		{
			Intent intent = new Intent(this, ReplyActivity.class);
			intent.putExtra("DiscussBookListBean", replyTarget);
			startActivityForResult(intent,21);
		}
	}
	 /**
	  * Adapter showing only post titles; setItems replaces the list reference it reads rather than
	  * copying the rows.
	  */
	 class NoticeAdapter extends BaseAdapter {
   	 private List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();
   	 private Context context;
   	 public NoticeAdapter(Context context){
   		 this.context = context;	 
   	 }
   	 public void clear()
   	 {
   		 items.clear();
   	 }
   	 public void setItems(List<DiscussBookListBean> lists)
   	 {
   		 items = lists;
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
			return 0;
		}

		/**
		 * Reuses the view holder on recycled rows and sets the title text each time.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			   final DiscussBookListBean bean = items.get(position);
			   // Drawing the last row calls onFooterRefresh, so reaching the end of this list asks
			   // for the next page.
			   if(position == items.size()-1)
			   {
				   onFooterRefresh(refreshView);
			   }
			   NoticeViewHolder holder = null;
			   if (convertView == null) {
				    holder = new NoticeViewHolder();
				    convertView = LayoutInflater.from(context).inflate(R.layout.community_topnotice_item, null);
				    holder.noticeText = (TextView)convertView.findViewById(R.id.notice);
				    convertView.setTag(holder);
				}else {
					holder = (NoticeViewHolder) convertView.getTag();
				}
			   holder.noticeText.setText(bean.title);
			return convertView;
		}
		class NoticeViewHolder
		{
			TextView noticeText;
		}
   }
	/**
	 * Keeps the list passed in, not a copy, so the activity's discussList and this adapter share
	 * rows and positions.
	 */
	class DiscussAdapter extends BaseAdapter {
		private List<DiscussBookListBean> items = new ArrayList<DiscussBookListBean>();
		public DiscussAdapter(List<DiscussBookListBean> lists)
		{ items = lists;}
		public void clear(){
			items.clear();
		}
		public void removeItem(int position)
		{
			items.remove(position);
		}
		/**
		 * Inserting at index 0 shows the row first and moves every other row down by one.
		 */
		public void insertTop(DiscussBookListBean passed) {
	        items.add(0, passed);
	    }
		public void appendAll(List<DiscussBookListBean> list) {
			items.addAll(list);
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
		
		/**
		 * Fills a row from a new or recycled view. Because views are reused, each branch sets
		 * every state it relies on, such as the title colour, corner marks and hot-image layout.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			final DiscussBookListBean bean = items.get(position);
			DiscussViewHolder holder = null;
			if (convertView == null) {
				holder = new DiscussViewHolder();
				convertView = View.inflate(CommunityComicActivity.this,R.layout.communitycomic_listview_item, null);
				holder.icon = (CircleImageView)convertView.findViewById(R.id.item_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
				holder.timeText = (TextView) convertView.findViewById(R.id.item_time);
				holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
				holder.contentText = (TextView)convertView.findViewById(R.id.item_content);
				holder.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
				holder.discussLayout = (LinearLayout) convertView.findViewById(R.id.discuss_layout);
				holder.favourImage = (ImageView) convertView.findViewById(R.id.favour);
				holder.discussImage = (ImageView) convertView.findViewById(R.id.discuss);
				holder.favourCountText = (TextView) convertView.findViewById(R.id.favour_count);
				holder.discussCountText = (TextView) convertView.findViewById(R.id.discuss_count);
				holder.discussTypeText = (TextView) convertView.findViewById(R.id.item_discusstype);
				holder.levelImage = (ImageView) convertView.findViewById(R.id.image_level);
				holder.cornerImage = (ImageView) convertView.findViewById(R.id.corner_image);
				holder.cornerCenterImage = (ImageView) convertView.findViewById(R.id.corner_center_image);
                holder.hotImage = (ImageView) convertView.findViewById(R.id.hot_image);
				
				holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.image_layout);
				holder.imageLayout1 = (LinearLayout) convertView.findViewById(R.id.image_layout1);
				holder.imageLayout2 = (LinearLayout) convertView.findViewById(R.id.image_layout2);
				holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
				holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
				holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
				holder.image4 = (ImageView) convertView.findViewById(R.id.image4);
				holder.image5 = (ImageView) convertView.findViewById(R.id.image5);
				holder.image6 = (ImageView) convertView.findViewById(R.id.image6);
				holder.itemLayout1 = (RelativeLayout) convertView.findViewById(R.id.layout_1);
				holder.itemLayout2 = (RelativeLayout) convertView.findViewById(R.id.layout_2);
				holder.itemLayout3 = (RelativeLayout) convertView.findViewById(R.id.layout_3);
				holder.itemLayout4 = (RelativeLayout) convertView.findViewById(R.id.layout_4);
				holder.itemLayout5 = (RelativeLayout) convertView.findViewById(R.id.layout_5);
				holder.itemLayout6 = (RelativeLayout) convertView.findViewById(R.id.layout_6);
				holder.mark1 = (ImageView) convertView.findViewById(R.id.mark1);
				holder.mark2 = (ImageView) convertView.findViewById(R.id.mark2);
				holder.mark3 = (ImageView) convertView.findViewById(R.id.mark3);
				holder.mark4 = (ImageView) convertView.findViewById(R.id.mark4);
				holder.mark5 = (ImageView) convertView.findViewById(R.id.mark5);
				holder.mark6 = (ImageView) convertView.findViewById(R.id.mark6);
				
				holder.comicLayout = (RelativeLayout)convertView.findViewById(R.id.comic_layout);
				holder.largeImage = (ImageView)convertView.findViewById(R.id.lagreImage);
				holder.largeImageMark = (ImageView)convertView.findViewById(R.id.lagreImage_mark);
				holder.comicImage = (ImageView)convertView.findViewById(R.id.comic_item_img);
				holder.collectButton = (ImageView)convertView.findViewById(R.id.btn_collect);
				holder.bookNameText = (TextView)convertView.findViewById(R.id.book_name);
				holder.bookTypeText = (TextView)convertView.findViewById(R.id.book_type);
				holder.bookRatingBar = (RatingBar)convertView.findViewById(R.id.book_level);
				

				convertView.setTag(holder);
			} else {
				holder = (DiscussViewHolder) convertView.getTag();
			}
			holder.nameText.setText(CommonUtils.formatName(bean.screenname));
			if(!CommonUtils.isEmpty(bean.createtime))
			{
				holder.timeText.setText(CommonUtils.formatTime(bean.createtime));
			}
			holder.titleText.setText(bean.title);
			// Local posts (id -1) get no click listener and are made not clickable.
			if(!bean.id.equals("-1"))
			{
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPosition = position;
					// Type 2 opens the wallpaper detail, with from set to 1 for community 4; null,
					// 1 and 0 open the circle detail; other types open nothing.
					if ("2".equals(bean.discusstype))
					{
						Intent intent = new Intent(CommunityComicActivity.this,WallpaperDetailActivity.class);
						intent.putExtra("communityid", bean.communityid);
						intent.putExtra("id", bean.id);
						intent.putExtra("from", bean.communityid.equals("4") ? 1 : 0);
						startActivity(intent);
					} else if (bean.discusstype == null || bean.discusstype.equals("1")
							|| bean.discusstype.equals("0")) {
						Intent intent = new Intent(CommunityComicActivity.this,CircleDetailActivity.class);
						intent.putExtra("communityid", bean.communityid);
						intent.putExtra("id", bean.id);
						startActivity(intent);
					}
				}
			});
			}
			else
			{
				convertView.setClickable(false);
			}
			// Good and top together show both corner marks and a red title; good alone or top
			// alone show one mark; otherwise none. hotImage gets fresh layout params each time so
			// a recycled row does not keep an old rule.
			if(bean.isgood != null && bean.isgood.equals("1") && bean.toptype != null && bean.toptype.equals("2"))
			{
				holder.cornerImage.setVisibility(View.VISIBLE);
				holder.cornerCenterImage.setVisibility(View.VISIBLE);
				holder.cornerImage.setBackgroundResource(R.drawable.jinghua_corner);
				holder.cornerCenterImage.setBackgroundResource(R.drawable.zhiding_corner_center);
				holder.titleText.setTextColor(Color.parseColor("#e7370c"));
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.LEFT_OF,R.id.corner_center_image);
                holder.hotImage.setLayoutParams(layoutParams);
			}
			else if(bean.isgood != null && bean.isgood.equals("1"))
			{
				holder.cornerImage.setVisibility(View.VISIBLE);
				holder.cornerCenterImage.setVisibility(View.GONE);
				holder.cornerImage.setBackgroundResource(R.drawable.jinghua_corner);
				holder.titleText.setTextColor(Color.parseColor("#353535"));
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.LEFT_OF,R.id.corner_center_image);
                holder.hotImage.setLayoutParams(layoutParams);
			}
			else if(bean.toptype != null && bean.toptype.equals("2"))
			{
				holder.cornerImage.setVisibility(View.VISIBLE);
				holder.cornerCenterImage.setVisibility(View.GONE);
				holder.cornerImage.setBackgroundResource(R.drawable.zhiding_corner);
				holder.titleText.setTextColor(Color.parseColor("#353535"));
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.LEFT_OF,R.id.corner_center_image);
                holder.hotImage.setLayoutParams(layoutParams);

			}
			else
			{
				holder.cornerImage.setVisibility(View.GONE);
				holder.cornerCenterImage.setVisibility(View.GONE);
				holder.titleText.setTextColor(Color.parseColor("#353535"));
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
				layoutParams.addRule(RelativeLayout.LEFT_OF,R.id.corner_center_image);
				holder.hotImage.setLayoutParams(layoutParams);
			}
			// A row is marked hot when replies exceed 100 or likes exceed 200; for example 150
			// replies with 10 likes shows the mark, while exactly 100 and 200 do not. Counts must
			// be numeric or parseInt throws.
			int rep = Integer.parseInt((CommonUtils.isEmpty(bean.replycount) ? "0" : bean.replycount));
			int pra = Integer.parseInt((CommonUtils.isEmpty(bean.praisenum) ? "0" : bean.praisenum));
			if(rep > 100 || pra > 200)
			{
				holder.hotImage.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.hotImage.setVisibility(View.GONE);
			}
			// With extend info, the content gets clickable spans and LinkMovementMethod so taps on
			// a span reach BookLinkSpan.
			if (bean.extendinfo != null && bean.extendinfo.size() > 0) {
				holder.contentText.setClickable(true);
				holder.contentText.setText(buildHighlightText(bean.content, bean.extendinfo));
				holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
			}else
			{
				holder.contentText.setText(bean.content);
			}
			if (CommonUtils.isEmpty(bean.title)) {
				holder.titleText.setVisibility(View.GONE);
			}else
			{
				holder.titleText.setVisibility(View.VISIBLE);
			}
			if (CommonUtils.isEmpty(bean.content)) {
				holder.contentText.setVisibility(View.GONE);
			}else
			{
				holder.contentText.setVisibility(View.VISIBLE);
			}
			// The avatar uses the placeholder options; tapping it opens the author's detail page
			// with their picture, name, level and id.
			imageLoader.displayImage(bean.profileimageurl,holder.icon,bannerOptions,null);
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(parent.getContext(), TalentDetailActivity.class);
	             	intent.putExtra("headurl", bean.profileimageurl);
	             	intent.putExtra("username", bean.screenname);
	             	intent.putExtra("level", bean.userlevel);
	             	intent.putExtra("userid", bean.userid);
					startActivity(intent);
				}
			});
			// Levels 1 to 9 map to the level images and 10 to the manager image; other values set
			// no image.
			if(bean.userlevel != null)
			{
				if(bean.userlevel.equals("1"))
				{
					holder.levelImage.setBackgroundResource(R.drawable.level1);
				}else if(bean.userlevel.equals("2"))
				{
					holder.levelImage.setBackgroundResource(R.drawable.level2);
				}else if (bean.userlevel.equals("3")) {
					holder.levelImage.setBackgroundResource(R.drawable.level3);
				}else if (bean.userlevel.equals("4")) {
					holder.levelImage.setBackgroundResource(R.drawable.level4);
				}else if (bean.userlevel.equals("5")) {
					holder.levelImage.setBackgroundResource(R.drawable.level5);
				}else if (bean.userlevel.equals("6")) {
					holder.levelImage.setBackgroundResource(R.drawable.level6);
				}else if (bean.userlevel.equals("7")) {
					holder.levelImage.setBackgroundResource(R.drawable.level7);
				}else if (bean.userlevel.equals("8")) {
					holder.levelImage.setBackgroundResource(R.drawable.level8);
				}else if (bean.userlevel.equals("9")) {
					holder.levelImage.setBackgroundResource(R.drawable.level9);
				}else if (bean.userlevel.equals("10")) {
					holder.levelImage.setBackgroundResource(R.drawable.manager);
				}
			}
			// A liked row shows the pressed icon and a red count; any other state shows the normal
			// icon and a grey count.
			if (bean.ispraised != null && bean.ispraised.equals("1"))
			{
				holder.favourImage
						.setBackgroundResource(R.drawable.favour_pressed);
				holder.favourCountText.setTextColor(Color.parseColor("#e7370c"));
			} else {
				holder.favourImage.setBackgroundResource(R.drawable.favour_normal);
				holder.favourCountText.setTextColor(Color.parseColor("#6e6e6e"));
			}
			holder.favourCountText.setText(bean.praisenum == null ? "0" : bean.praisenum);
			// A null or zero reply count shows a fixed label instead of a number.
			if (bean.replycount != null && !bean.replycount.equals("0")) {
				holder.discussCountText.setText(bean.replycount);
			}
			else
			{
				holder.discussCountText.setText("评论");
			}
			// Local posts ignore like taps; others store the id, liked state and position that
			// toggleLike reads.
			holder.favourLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!bean.id.equals("-1"))
					{
					currentDiscussId = bean.id;
					currentPraiseState = bean.ispraised;
					currentPosition = position;
					toggleLike();
					}
				}
			});
			// Local posts ignore reply taps; others become replyTarget and selectedPosition before
			// openReply.
			holder.discussLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(!bean.id.equals("-1"))
					{
					replyTarget = bean;
					selectedPosition = position;
					openReply();
					}
				}
			});
			// discusstype picks the body: 1 shows a comic card, 2 one large picture, and null or 0
			// a grid of up to six pictures.
			if(bean.discusstype != null && !bean.discusstype.equals("0"))
			{
				if(bean.discusstype.equals("1"))
				{
					holder.discussTypeText.setText(getString(R.string.discusstype_one));
					holder.discussTypeText.setTextColor(Color.parseColor("#ff7cad"));
					holder.imageLayout.setVisibility(View.GONE);
					holder.comicLayout.setVisibility(View.VISIBLE);
					holder.largeImage.setVisibility(View.GONE);
					holder.largeImageMark.setVisibility(View.GONE);
					holder.comicLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CommunityComicActivity.this, BookDetailActivity.class);
							intent.putExtra("bigBookId", bean.bigbookid);
							startActivity(intent);						
						}
					});
					holder.bookNameText.setText(bean.bookname);
					holder.bookTypeText.setText(bean.keyword);
					// The rating is set only when a score is present; a non-numeric score throws
					// in parseFloat.
					if(!TextUtils.isEmpty(bean.bigbookscore))
					{
					holder.bookRatingBar.setRating(Float.parseFloat(bean.bigbookscore));
					}
					imageLoader.displayImage(bean.coverurl, holder.comicImage, plainOptions, null);
					// The collect tap stores this row's book id for checkBookrack and the requests
					// it starts.
					holder.collectButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							bigBookId = bean.bigbookid;
							checkBookrack();
						}
					});
				}else if(bean.discusstype.equals("2"))
				{
					holder.discussTypeText.setText(getString(R.string.discusstype_two));
					holder.discussTypeText.setTextColor(Color.parseColor("#60cdba"));
					holder.imageLayout.setVisibility(View.GONE);
					holder.comicLayout.setVisibility(View.GONE);
					holder.largeImage.setVisibility(View.VISIBLE);
					// The large picture is a square as wide as the screen, for example 1080 by
					// 1080 pixels on a 1080-pixel-wide screen.
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.largeImage.getLayoutParams(); 						
					lp.height = screenWidth;
					lp.width = screenWidth;
					holder.largeImage.setLayoutParams(lp); 					
					if (bean.picurls != null) {
						if(bean.id.equals("-1"))
						{
							imageLoader.displayImage("file://" + bean.picurls.get(0).bigpicture,
								holder.largeImage,sectionOptions,null);
						}else
						{
							imageLoader.displayImage(bean.picurls.get(0).bigpicture,
									holder.largeImage,sectionOptions,null);
						}
						// A picture address containing .gif, in any letter case, shows the
						// animated mark.
						if(bean.picurls.get(0).bigpicture.toLowerCase().indexOf(".gif") != -1)
						{
							holder.largeImageMark.setVisibility(View.VISIBLE);
						}
						else
						{
							holder.largeImageMark.setVisibility(View.GONE);
						}
					}
				}
			}
			else
			{
				holder.discussTypeText.setText(getString(R.string.discusstype_zero));
				holder.discussTypeText.setTextColor(Color.parseColor("#ff7900"));
				holder.imageLayout.setVisibility(View.VISIBLE);
				holder.comicLayout.setVisibility(View.GONE);
				holder.largeImage.setVisibility(View.GONE);
				holder.largeImageMark.setVisibility(View.GONE);
				// Each cell is a third of the screen width after 80dp of margins; for example a
				// 1080-pixel screen where 80dp is 240 pixels gives (1080 - 240) / 3 = 280 pixels.
				int width = (screenWidth - DensityUtils.dp2px(CommunityComicActivity.this, 80.0F))/3;
				// One LayoutParams object is shared by all six images, so every cell gets the same
				// square size.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.image1.getLayoutParams();
				lp.height = width;
				lp.width = width;
				holder.image1.setLayoutParams(lp);
				holder.image2.setLayoutParams(lp);
				holder.image3.setLayoutParams(lp);
				holder.image4.setLayoutParams(lp);
				holder.image5.setLayoutParams(lp);
				holder.image6.setLayoutParams(lp);
				if (bean.picurls != null) {
					// length is the picture count capped at six; for example 8 pictures give 6 and
					// 2 pictures give 2.
					int length = 6;
					if (bean.picurls.size() > 6) {
						length = 6;
					} else {
						length = bean.picurls.size();
					}
					// All gif marks are hidden first, so a recycled row does not keep marks from
					// its previous post.
					holder.mark1.setVisibility(View.GONE);
					holder.mark2.setVisibility(View.GONE);
					holder.mark3.setVisibility(View.GONE);
					holder.mark4.setVisibility(View.GONE);
					holder.mark5.setVisibility(View.GONE);
					holder.mark6.setVisibility(View.GONE);
					if(length > 0)
					{
						if(bean.picurls.get(0).bigpicture.toLowerCase().indexOf(".gif") != -1)
						{
							holder.mark1.setVisibility(View.VISIBLE);
						}
					}
					if(length > 1)
					{
						if(bean.picurls.get(1).bigpicture.toLowerCase().indexOf(".gif") != -1)
						{
							holder.mark2.setVisibility(View.VISIBLE);
						}
					}
					if(length > 2)
					{
						if(bean.picurls.get(2).bigpicture.toLowerCase().indexOf(".gif") != -1)
						{
							holder.mark3.setVisibility(View.VISIBLE);
						}
					}
					if(length > 3)
					{
						if(bean.picurls.get(3).bigpicture.toLowerCase().indexOf(".gif") != -1)
						{
							holder.mark4.setVisibility(View.VISIBLE);
						}
					}
					if(length > 4)
					{
						if(bean.picurls.get(4).bigpicture.toLowerCase().indexOf(".gif") != -1)
						{
							holder.mark5.setVisibility(View.VISIBLE);
						}
					}
					if(length > 5)
					{
						if(bean.picurls.get(5).bigpicture.toLowerCase().indexOf(".gif") != -1)
						{
							holder.mark6.setVisibility(View.VISIBLE);
						}
					}
					// One to three pictures use only the first row, with unused cells INVISIBLE so
					// the used ones keep their place; four to six use both rows; zero hides both
					// rows.
					switch (length) {
					case 1:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.GONE);
						holder.itemLayout1.setVisibility(View.VISIBLE);
						holder.itemLayout2.setVisibility(View.INVISIBLE);
						holder.itemLayout3.setVisibility(View.INVISIBLE);
						if(bean.id.equals("-1"))
						{
							imageLoader.displayImage("file://" + bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
						}else
						{
							imageLoader.displayImage(bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
						}
						break;
					case 2:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.GONE);
						holder.itemLayout1.setVisibility(View.VISIBLE);
						holder.itemLayout2.setVisibility(View.VISIBLE);
						holder.itemLayout3.setVisibility(View.INVISIBLE);
						if(bean.id.equals("-1"))
						{
							imageLoader.displayImage("file://" + bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(1).smallpicture, holder.image2,plainOptions,null);
						}else
						{
							imageLoader.displayImage(bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(1).smallpicture, holder.image2,plainOptions,null);
						}
						break;
					case 3:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.GONE);
						holder.itemLayout1.setVisibility(View.VISIBLE);
						holder.itemLayout2.setVisibility(View.VISIBLE);
						holder.itemLayout3.setVisibility(View.VISIBLE);
						if(bean.id.equals("-1"))
						{
							imageLoader.displayImage("file://" + bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(1).smallpicture, holder.image2,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(2).smallpicture, holder.image3,plainOptions,null);
						}else
						{
							imageLoader.displayImage(bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(1).smallpicture, holder.image2,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(2).smallpicture, holder.image3,plainOptions,null);
						}
						break;
					case 4:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.VISIBLE);
						holder.itemLayout1.setVisibility(View.VISIBLE);
						holder.itemLayout2.setVisibility(View.VISIBLE);
						holder.itemLayout3.setVisibility(View.VISIBLE);
						holder.itemLayout4.setVisibility(View.VISIBLE);
						holder.itemLayout5.setVisibility(View.INVISIBLE);
						holder.itemLayout6.setVisibility(View.INVISIBLE);
						if(bean.id.equals("-1"))
						{
							imageLoader.displayImage("file://" + bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(1).smallpicture, holder.image2,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(2).smallpicture, holder.image3,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(3).smallpicture, holder.image4,plainOptions,null);
						}else
						{
							imageLoader.displayImage(bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(1).smallpicture, holder.image2,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(2).smallpicture, holder.image3,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(3).smallpicture, holder.image4,plainOptions,null);
						}
						break;
					case 5:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.VISIBLE);
						holder.itemLayout1.setVisibility(View.VISIBLE);
						holder.itemLayout2.setVisibility(View.VISIBLE);
						holder.itemLayout3.setVisibility(View.VISIBLE);
						holder.itemLayout4.setVisibility(View.VISIBLE);
						holder.itemLayout5.setVisibility(View.VISIBLE);
						holder.itemLayout6.setVisibility(View.INVISIBLE);
						if(bean.id.equals("-1"))
						{
							imageLoader.displayImage("file://" + bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(1).smallpicture, holder.image2,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(2).smallpicture, holder.image3,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(3).smallpicture, holder.image4,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(4).smallpicture, holder.image5,plainOptions,null);
						}else
						{
							imageLoader.displayImage(bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(1).smallpicture, holder.image2,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(2).smallpicture, holder.image3,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(3).smallpicture, holder.image4,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(4).smallpicture, holder.image5,plainOptions,null);
						}
						break;	
					case 6:
						holder.imageLayout1.setVisibility(View.VISIBLE);
						holder.imageLayout2.setVisibility(View.VISIBLE);
						holder.itemLayout1.setVisibility(View.VISIBLE);
						holder.itemLayout2.setVisibility(View.VISIBLE);
						holder.itemLayout3.setVisibility(View.VISIBLE);
						holder.itemLayout4.setVisibility(View.VISIBLE);
						holder.itemLayout5.setVisibility(View.VISIBLE);
						holder.itemLayout6.setVisibility(View.VISIBLE);
						if(bean.id.equals("-1"))
						{
							imageLoader.displayImage("file://" + bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(1).smallpicture, holder.image2,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(2).smallpicture, holder.image3,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(3).smallpicture, holder.image4,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(4).smallpicture, holder.image5,plainOptions,null);
							imageLoader.displayImage("file://" + bean.picurls.get(5).smallpicture, holder.image6,plainOptions,null);
						}else
						{
							imageLoader.displayImage(bean.picurls.get(0).smallpicture, holder.image1,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(1).smallpicture, holder.image2,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(2).smallpicture, holder.image3,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(3).smallpicture, holder.image4,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(4).smallpicture, holder.image5,plainOptions,null);
							imageLoader.displayImage(bean.picurls.get(5).smallpicture, holder.image6,plainOptions,null);
						}
						break;
					default:
						holder.imageLayout1.setVisibility(View.GONE);
						holder.imageLayout2.setVisibility(View.GONE);
						break;
					}
				}else
				{

					holder.imageLayout1.setVisibility(View.GONE);
					holder.imageLayout2.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}

		class DiscussViewHolder {
			public CircleImageView icon;
			public TextView nameText;
			public TextView timeText;
			public TextView titleText;
			public TextView contentText;

			public LinearLayout favourLayout;
			public LinearLayout discussLayout;
			public TextView favourCountText;
			public TextView discussCountText;
			public ImageView favourImage;
			public ImageView discussImage;
		
			public ImageView levelImage;
			public TextView discussTypeText;
			
			public ImageView cornerImage;
            public ImageView cornerCenterImage;
            public ImageView hotImage;
			public RelativeLayout imageLayout;
			public LinearLayout imageLayout1;
			public LinearLayout imageLayout2;
			public ImageView image1;
			public ImageView image2;
			public ImageView image3;
			public ImageView image4;
			public ImageView image5;
			public ImageView image6;
			public ImageView mark1;
			public ImageView mark2;
			public ImageView mark3;
			public ImageView mark4;
			public ImageView mark5;
			public ImageView mark6;
			public RelativeLayout itemLayout1;
			public RelativeLayout itemLayout2;
			public RelativeLayout itemLayout3;
			public RelativeLayout itemLayout4;
			public RelativeLayout itemLayout5;
			public RelativeLayout itemLayout6;
			
			public RelativeLayout comicLayout;
			public ImageView largeImage;
			public ImageView largeImageMark;
			public ImageView comicImage;
			public ImageView collectButton;
			public TextView bookNameText;
			public TextView bookTypeText;
			public RatingBar bookRatingBar;
		}
	}
	/**
	 * Request code 20 (login) reloads from page one, resetting sort 6 to good posts first; 21
	 * (reply) moves the replied row to the top when the reply screen returned isDiscuss true.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 20)
		{
			discussAdapter.clear();
			discussAdapter.notifyDataSetChanged();
			pageNo = 1;
			if(sortType.equals("6"))
			{
				goodFilter = "1";
			}
			loadDiscussList();
		}else if (requestCode == 21) {
				boolean isDiscuss = false;
				if (data!= null) {
					isDiscuss = data.getBooleanExtra("isDiscuss", false);
				}
				if (isDiscuss) {
					// The bean is fetched before removal, so the same object is put at index 0;
					// selectedPosition is then cleared so a later result moves nothing.
					if (selectedPosition != -1 && discussAdapter != null) {
						DiscussBookListBean bean = (DiscussBookListBean) discussAdapter.getItem(selectedPosition);
						discussAdapter.removeItem(selectedPosition);
						discussAdapter.insertTop(bean);
						selectedPosition = -1;
						discussAdapter.notifyDataSetChanged();
					}
				}
			}
	}
	//点击链接
	class BookLinkSpan extends ClickableSpan implements View.OnClickListener {
        /**
         * Span for a book mention in post content; the draw-state change removes the underline and
         * paints a white background, and a tap opens the book detail for the entry's BigBookId.
         */
        private ExtendInfoBean extendInfo;
        public BookLinkSpan(ExtendInfoBean bean) {
            extendInfo = bean;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false); //清除下划线
            ds.bgColor=Color.parseColor("#ffffff"); //背景颜色
        }
		@Override
		public void onClick(View v) {
            Intent intent = new Intent(CommunityComicActivity.this, BookDetailActivity.class);
            intent.putExtra("bigBookId", extendInfo.BigBookId);
            startActivity(intent);
		}
    }
	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode,  KeyEvent event) {
		// Back does the same as the back button and returns true, so the default back handling
		// does not also run; other keys go to the superclass.
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(fromTab)
				{
					Intent intent = new Intent(this,TabSelectActivity.class);
					intent.putExtra("flag", "hot");
					ActivityStack.getInstance().finishAllActivities();
					startActivity(intent);
				}
				if ("MainActivity".equals(fromPage)) {
					startActivity(new Intent(this, TabSelectActivity.class));
				}
				finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

    /**
     * Read by AutoScrollThread on its own thread and set true in onDestroy to stop it.
     */
    private boolean destroyed = false;
    private AutoScrollThread autoScrollThread;
    /**
     * Keeps bannerIndex on the selected page and marks the dot at the page index modulo the banner
     * count; for example with 3 banners, page 7 marks dot 1.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int index) {
            bannerIndex = index;
            int dotIndex = index % bannerViews.size(); // 小圆点索引
            for (int i = 0; i < bannerViews.size(); i++) {
                LinearLayout.LayoutParams params = null;
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = 8;
                params.gravity = Gravity.CENTER;
                dotViews[i].setLayoutParams(params);
                if (i == dotIndex) {
                    dotViews[i]
                            .setBackgroundResource(R.drawable.dot_white);
                } else {
                    dotViews[i]
                            .setBackgroundResource(R.drawable.dot_half_transparent);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
    /**
     * Reports Integer.MAX_VALUE pages so the pager can keep moving forward; each page maps to a
     * banner view by position modulo the number of views.
     */
    class BannerPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Views are never removed, and each banner view serves every page that maps to it.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {

            // For example with 3 banners, page 4 uses view 1.
            position %= bannerViews.size();
            // If the view is already attached, addView throws and the exception is ignored, so the
            // view stays where it is and is still returned.
            try {
                ((ViewPager) container).addView(bannerViews.get(position));
            } catch (Exception e) {
            }
            return bannerViews.get(position);

        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

    }
    /**
     * Banners collected from ad replies; showBanners reads the whole list.
     */
    List<BookShopBannerBean> banners = new ArrayList<BookShopBannerBean>();
    private MyViewPager bannerPager;
    private LinearLayout pointLayout;
    private ImageView[] dotViews;
    private List<View> bannerViews = null;
    private int bannerIndex = 0;

    /**
     * Created on the main thread, so it runs there and can move the pager to msg.what, the page
     * index sent by AutoScrollThread.
     */
    private final Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (bannerPager != null) {
                bannerPager.setCurrentItem(msg.what);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Every five seconds advances bannerIndex and asks the handler to show that page; an interrupt
     * is logged and the loop goes on until destroyed is true.
     */
    private class AutoScrollThread extends Thread {
        @Override
        public void run() {
            while(!destroyed) {
                try {
                    sleep(5 * 1000);
                    bannerIndex++;
                    bannerHandler.sendEmptyMessage(bannerIndex);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    private ImageView topImage;
    private DiscussBookListBean passedDiscuss;
    /**
     * Sizes the banner area to a fifth of the screen height, for example 1920 * 200 / 1000 = 384
     * pixels. Several banners get a pager with dots, tap handling and auto-scroll; one banner gets
     * a single tappable image. Needs a non-empty banners list, which the ad reply checks before
     * calling.
     */
    private void showBanners() {
        headerView.findViewById(R.id.layout).setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight * 200 / 1000));
        if (banners.size() > 1) {
            topImage = (ImageView)headerView.findViewById(R.id.topimage);
            bannerPager = (MyViewPager)headerView.findViewById(R.id.viewpager);
            topImage.setVisibility(View.GONE);
            bannerPager.setVisibility(View.VISIBLE);
            // 多个轮播
            bannerViews = new ArrayList<View>();
            // One dot per banner; the first is white and the rest half transparent, matching page
            // 0.
            dotViews = new ImageView[banners.size()];
            bannerPager.getLayoutParams().height = screenHeight * 200 / 1000;
            pointLayout = (LinearLayout) headerView.findViewById(R.id.layout_point);
            for (int i = 0; i < dotViews.length; i++) {
                dotViews[i] = new ImageView(this);

                // 初始化显示ImageView参数
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.leftMargin = 8;
                dotViews[i].setLayoutParams(params);
                if (i == 0) {
                    dotViews[i]
                            .setBackgroundResource(R.drawable.dot_white);
                } else {
                    dotViews[i]
                            .setBackgroundResource(R.drawable.dot_half_transparent);
                }
                pointLayout.addView(dotViews[i]);
            }
            for (int i = 0; i < banners.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageLoader.displayImage(banners.get(i).imageurl, imageView, bannerOptions, null);

                bannerViews.add(imageView);
            }
            bannerPager.setAdapter(new BannerPagerAdapter());
            bannerPager.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {

                @Override
                public void onSingleTouch() {
                    if (banners.size() <= 0) {

                    }else {
                        // The tapped banner is bannerIndex modulo the view count, the same mapping
                        // the pager uses for its pages.
                        BookShopBannerBean banner = banners
                                .get(bannerIndex % bannerViews.size());
                        handleBannerClick(CommunityComicActivity.this, banner, null);
                    }
                }
            });
            bannerPager.setOnPageChangeListener(new PageChangeListener());
            autoScrollThread = new AutoScrollThread();
            autoScrollThread.start();
        }
        else
        {
            // 单个推荐
            topImage = (ImageView)headerView.findViewById(R.id.topimage);
            bannerPager = (MyViewPager)headerView.findViewById(R.id.viewpager);
            topImage.setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.GONE);
            topImage.getLayoutParams().height = screenHeight * 200 / 1000;
            // Without a title, the info strip over the picture is hidden.
            if(TextUtils.isEmpty(banners.get(0).title))
            {
                headerView.findViewById(R.id.layout_pointInfo).setVisibility(View.GONE);
            }
            imageLoader.displayImage(banners.get(0).imageurl, topImage, bannerOptions, null);
            topImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (banners.size() <= 0) {

                    }else {
                        handleBannerClick(CommunityComicActivity.this,banners.get(0),null);
                    }

                }
            });
        }
        listView.setFocusable(false);
    }
    
}
