/*
 * Shows a paged list of discussion posts for one big book in a RecyclerView, fetched 20 at a time
 * from the blog list endpoint. setBigBook supplies the book identity. firstResumeVisible then
 * builds the views, binds the row listeners and requests page 1. For a logged-in user it also asks
 * for role functions and the role list. Page and role-function responses come back through
 * finishQuery, keyed by request code 27 or 30; the role list arrives through its own callback.
 * Scrolling to the bottom requests the next page until allLoaded is set, while login results and a
 * "refresh_bookbloglist" event clear the rows and reload.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.PostBookDiscussActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WeiboListMoreFunctionActivity;
import com.android.comicsisland.adapter.BlogListAdapter2;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.RoleListBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.w.ResponseCallback;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.RequestApi;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.HeaderFooterAdapter;
import com.quadelia.hfrecyleviewlib.LoadMoreScrollListener;
import com.quadelia.hfrecyleviewlib.RecyclerItem;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the row click listener so that tapping a whole row opens the post detail screen
 * through OnItemClick.
 */
public class BigBookBlogFragment extends BaseQueryFragment2<BigBookBean> implements RecyclerItemListeners.OnItemClickListener {
	private RecyclerView recyclerView;
	private HeaderFooterAdapter blogAdapter;
	/**
	 * Number of the last page requested. loadPage changes it only when the network is up, and
	 * parseBlogList compares it with 1 to find the first page.
	 */
	private int currentPage = 1;
	/**
	 * Set once a page returns fewer than 20 posts or an empty list, which stops onLoadMore from
	 * asking for more. Loading page 1 or refreshList clears it.
	 */
	private boolean allLoaded = false;
	/**
	 * Filled by setBigBook. wonderfulDiscussCount is kept as text and parsed with NumberUtils only
	 * when the first page is handled.
	 */
	private String bigBookId, bigBookName, wonderfulDiscussCount;
	private TextView moreCategoryText;
	private ProgressBar progressBar;
	/**
	 * Becomes true when the role functions include functiontype "4". Nothing in this class sets it
	 * back to false. It is passed to the more-functions screen.
	 */
	private boolean canDeleteWeibo = false;
	/**
	 * Replaced only by a non-empty role-list response. moreClickListener reads it to match a
	 * post's topics against the user's roles.
	 */
	private List<RoleListBean> roleList = new ArrayList<RoleListBean>();

	private DisplayImageOptions loadingImageOptions, coverImageOptions;
	private String coverUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The check is needed because greenrobot EventBus throws when a subscriber that is already
		// registered registers again.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		return inflater.inflate(com.peltario.comic.bubble.R.layout.widget_recyclerview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DatabaseOperator.getInstance(getActivity().getApplicationContext()).open();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory.
		// Covers use the bookrack placeholder while they load.
		coverImageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		loadingImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.log_icon_normal)
				.showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * getView() must be non-null here, so this runs from firstResumeVisible and not earlier. The
	 * footer's progress bar and text are later changed by parseBlogList and showNoMoreData.
	 */
	private void initViews() {
		View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.sort_list_footer_view, null);
		moreCategoryText = (TextView) footerView.findViewById(R.id.tvMoreCategory);
		progressBar = (ProgressBar) footerView.findViewById(R.id.progBar);
		recyclerView = (RecyclerView) getView().findViewById(R.id.support_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.addOnScrollListener(loadMoreListener);
		blogAdapter = new HeaderFooterAdapter();
		blogAdapter.addFooterView(footerView);
		recyclerView.setAdapter(blogAdapter);
	}

	/**
	 * A null info is ignored, so values from an earlier call stay in place.
	 */
	@Override
	public void setBigBook(BigBookBean info) {
		if (info != null) {
			bigBookId = info.bigbook_id;
			bigBookName = info.bigbook_name;
			coverUrl = info.coverurl;
			wonderfulDiscussCount = info.wonderfuldiscusscount;
		}
	}

	@Override
	public boolean isBookInfoReady() {
		return !TextUtils.isEmpty(bigBookId) && !TextUtils.isEmpty(bigBookName);
	}

	/**
	 * The order matters: initViews creates blogAdapter, and bindClickListeners and later page
	 * responses depend on it. Role requests are sent only when a uid exists.
	 */
	@Override
	public void firstResumeVisible() {
		initViews();
		bindClickListeners();
		loadPage(currentPage);
		if (ApiConstants.CURRENT_USER.uid != null) {
			requestRoleFunctions();
			requestRoleList();
		}
	}


	@Override
	public void resumeVisible() {
		// contentClickListener opens a post only while this name matches ".TabSelectActivity"
		// according to CommonUtils.isTopActivity.
		UserBadgeUtils.topActivityName = ".TabSelectActivity";
	}

	@Override
	public void pauseVisible() {

	}

	/**
	 * Each clickable sub-view carries its adapter position as an Integer tag. Rows whose id is
	 * "-1" do nothing.
	 */
	View.OnClickListener talentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BlogListAdapter2 holderWrapper = (BlogListAdapter2) blogAdapter.getItem((Integer) v.getTag());
			if (holderWrapper != null) {
				BlogListBean bean = (BlogListBean) holderWrapper.getData();
				if (!bean.id.equals("-1")) {
					Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
					intent.putExtra("headurl", bean.profileimageurl);
					intent.putExtra("username", bean.screenname);
					intent.putExtra("level", bean.userlevel);
					intent.putExtra("userid", bean.userid);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 点赞事件
	 */
	View.OnClickListener praiseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (!CommonUtils.isNetworkConnected(getActivity())) {
					Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
				} else {
					// The like state flips on the client before the server call. For example,
					// ispraised "0" with praisecount "5" becomes "1" with "6", and a null count
					// counts as 0. notifyItemChanged then redraws only that row.
					BlogListAdapter2 holderWrapper = (BlogListAdapter2) blogAdapter.getItem((Integer) v.getTag());
					if (holderWrapper != null) {
						BlogListBean bean = (BlogListBean) holderWrapper.getData();
						if (!bean.id.equals("-1")) {
							if (CommonUtils.isNullOrEmpty(ApiConstants.CURRENT_USER.uid)) {
								// Request code 20 makes onActivityResult reload the list and the
								// role data after login.
								startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
								Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
							} else {
								if (bean.ispraised.equals("0")) {//未赞
									Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
									bean.ispraised = "1";
									bean.praisecount = String.valueOf((bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount)) + 1);
								} else {//已赞
									Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
									bean.ispraised = "0";
									bean.praisecount = String.valueOf((bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount)) - 1);
								}
								int position = (Integer) v.getTag();
								blogAdapter.notifyItemChanged(position);
								if (CommonUtils.isNetworkConnected(getActivity())) {
									JSONObject jo = new JSONObject();
									try {
										jo.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
										jo.put("praisetype", "0");
										jo.put("praisetagid", bean.id);
										// The value comes from the new state. After unliking,
										// ispraised is "0", so isdelete is sent as "1"; after
										// liking it is sent as "0".
										jo.put("isdelete", bean.ispraised.equals("0") ? "1" : "0");
										jo.put("bloguserid", bean.userid);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// reqParam is cleared so that query parameters from an earlier
									// request do not go out with this one. Request code -1 has no
									// case in finishQuery, so the reply only passes through the
									// base class.
									reqParam.clear();
									exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH, jo.toString(), false, -1);
								} else {
									Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
								}
							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 回复
	 */
	View.OnClickListener replyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A reply needs a uid. Without one the login screen opens with request code 20
			// instead.
			BlogListAdapter2 holderWrapper = (BlogListAdapter2) blogAdapter.getItem((Integer) v.getTag());
			if (holderWrapper != null) {
				BlogListBean bean = (BlogListBean) holderWrapper.getData();
				if (!bean.id.equals("-1")) {
					if (CommonUtils.isNullOrEmpty(ApiConstants.CURRENT_USER.uid)) {
						startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
						Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
						intent.putExtra("blogid", bean.id);
						intent.putExtra("type", "0");
						intent.putExtra("bloguserid", bean.userid);
						startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * 更多
	 */
	View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BlogListAdapter2 holderWrapper = (BlogListAdapter2) blogAdapter.getItem((Integer) v.getTag());
			if (holderWrapper != null) {
				BlogListBean bean = (BlogListBean) holderWrapper.getData();
				if (!bean.id.equals("-1")) {
					// For each role and each topic of the post with the same topicid, the topic
					// text is cut from content with beginindex and length. For example, beginindex
					// "3" and length "5" give substring(3, 8). Roles with roletype "1" also put
					// the topic into topTopics.
					ArrayList<TopicBean> topics = new ArrayList<TopicBean>();
					ArrayList<TopicBean> topTopics = new ArrayList<TopicBean>();
					if (bean.topics != null) {
						for (int i = 0; i < roleList.size(); i++) {
							for (int j = 0; j < bean.topics.size(); j++) {
								boolean exist = false;
								// This scan keeps each topicid in topics only once, even when
								// several roles match it.
								for (int k = 0; k < topics.size(); k++) {
									if (topics.get(k).topicid.equals(bean.topics.get(j).topicid)) {
										exist = true;
									}
								}
								if (!exist) {
									if (roleList.get(i).topicid.equals(bean.topics.get(j).topicid)) {
										int start = Integer.parseInt(bean.topics.get(j).beginindex);
										int end = start + Integer.parseInt(bean.topics.get(j).length);
										String topicContent = bean.content.substring(start, end);
										topics.add(new TopicBean(bean.topics.get(j).topicid, topicContent));

										if (roleList.get(i).roletype.equals("1")) {
											topTopics.add(new TopicBean(bean.topics.get(j).topicid, bean.content.substring(start, end)));
										}
									}
								}
							}
						}
					}

					// A top topic is flagged isTop when its id appears in the post's topontopic
					// array.
					if (bean.topontopic != null && !topTopics.isEmpty()) {
						for (int i = 0; i < topTopics.size(); i++) {
							for (int j = 0; j < bean.topontopic.length; j++) {
								if (topTopics.get(i).topicid.equals(bean.topontopic[j])) {
									topTopics.get(i).isTop = true;
								}
							}
						}
					}
					if (CommonUtils.isNullOrEmpty(ApiConstants.CURRENT_USER.uid)) {
						startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
						Toast.makeText(getActivity(), getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getActivity(), WeiboListMoreFunctionActivity.class);
						intent.putExtra("canDeleteWeibo", canDeleteWeibo);
						// These extras are added only when the lists are non-empty, so an empty
						// list reaches the receiver as a missing extra.
						if (!topics.isEmpty()) {
							intent.putExtra("removeTopics", topics);
						}
						if (!topTopics.isEmpty()) {
							intent.putExtra("topTopics", topTopics);
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("bean", bean);
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * 帖子
	 */
	View.OnClickListener contentClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (CommonUtils.isTopActivity(UserBadgeUtils.topActivityName, ".TabSelectActivity")) {
				// Unlike the other listeners, this view's tag holds the post id String rather than
				// a position.
				String id = (String) v.getTag();
				Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		}
	};

	LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
		@Override
		public void onLoadMore() {
			// While pages remain, the next page number is requested; otherwise the footer shows
			// the all-loaded message.
			if (!allLoaded) {
				loadPage(currentPage + 1);
			} else {
				showNoMoreData();
			}
		}

		@Override
		public void onScrollToTop() {

		}
	};

	/**
	 * Clicks are routed by sub-view id, and a tap elsewhere on the row goes to OnItemClick.
	 */
	private void bindClickListeners() {
		blogAdapter.setOnItemClickListener(this);
		blogAdapter.setOnViewClickListener(R.id.item_icon, talentClickListener);
		blogAdapter.setOnViewClickListener(R.id.item_content, contentClickListener);
		blogAdapter.setOnViewClickListener(R.id.favour_count, praiseClickListener);
		blogAdapter.setOnViewClickListener(R.id.discuss_count, replyClickListener);
		blogAdapter.setOnViewClickListener(R.id.clickView_more, moreClickListener);
	}

	/**
	 * currentPage is set before the request is sent, because parseBlogList reads it to tell
	 * whether the response is the first page. When there is no network, the page number stays
	 * and no request goes out.
	 */
	private void loadPage(int page) {
		// A new first-page load clears allLoaded so that paging can continue after a refresh.
		if (page == 1){
			allLoaded = false;
		}

		if (CommonUtils.isNetworkConnected(getActivity())) {
			currentPage = page;
			reqParam.clear();
			JSONObject jo = new JSONObject();
			try {
				jo.put("pageno", page);
				// The page size of 20 must match the threshold in parseBlogList that decides
				// whether more pages exist.
				jo.put("pagesize", "20");
				jo.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
				jo.put("bigbookid", bigBookId);
				jo.put("type", "3");
				// Request code 27 is matched in finishQuery and sent to parseBlogList.
				exePostQureyAddToken(ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH, jo.toString(), false, 27);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void failQuery(Throwable t, String strMsg, int errorNo, String requestCode) {
		super.failQuery(t, strMsg, errorNo, requestCode);
		// finishLoading lets the scroll listener start another load, and a failed request needs it
		// too. The null check covers the point after onDestroy has cleared the listener.
		if (loadMoreListener != null) {
			loadMoreListener.finishLoading();
		}
	}

	@Override
	protected void finishQuery(String strData, int requestCode) {
		// Every response ends the loading state, including like replies. Only codes 27 and 30 are
		// parsed here.
		super.finishQuery(strData, requestCode);
		if (loadMoreListener != null) {
			loadMoreListener.finishLoading();
		}
		if (strData != null) {
			try {
				switch (requestCode) {
					case 27:
						parseBlogList(strData);
						break;
					case 30:
						parseRoleFunctions(strData);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void parseRoleFunctions(String s) {
		try {
			if (s != null) {
				// Only code "200" is parsed. Any entry whose functiontype is "4" grants delete
				// permission.
				String code = JsonUtils2.extractField(s, "code");
				if (code.equals("200")) {
					String info = JsonUtils2.extractField(s, "info");
					Type type = new TypeToken<ArrayList<RoleFunctionBean>>() {}.getType();
					List<RoleFunctionBean> rolesList = JsonUtils2.parseList(info, type);
					if (rolesList != null && rolesList.size() > 0) {
						for (int i = 0; i < rolesList.size(); i++) {
							if ("4".equals(rolesList.get(i).functiontype)) {
								canDeleteWeibo = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void parseBlogList(String s) {
		try {
			String code = CommonUtils.getJsonValue(s,"code");
			// Any other code shows the server's code_msg as a long toast.
			if ("200".equals(code)) {
				String info = CommonUtils.getJsonValue(s,"info");
				String list = CommonUtils.getJsonValue(info, "list");
				if (!TextUtils.isEmpty(list)) {
					// A length of 2 or less covers an empty JSON array "[]". Such a response
					// marks the list as fully loaded.
					if (list.length() > 2) {
						Type type = new TypeToken<ArrayList<BlogListBean>>() {}.getType();
						List<BlogListBean> tmpList = JsonUtils2.parseList(list, type);
						if (tmpList != null && !tmpList.isEmpty()) {
							// For example, a page of 20 posts leaves more pages possible, while a
							// page of 13 marks the list as complete.
							if (tmpList.size() < 20) {
								allLoaded = true;
							} else {
								allLoaded = false;
							}
							// Featured posts, those with iswonderful "1", are counted on the first
							// page only.
							if (currentPage == 1) {
								int count = 0;
								for (int i = 0; i < tmpList.size(); i++) {
									if (tmpList.get(i).iswonderful.equals("1")) {
										count++;
									}
								}
								// mark the last featured post when more featured posts exist than were loaded
								if (NumberUtils.parseInt(wonderfulDiscussCount) > count) {
									// Example: wonderfulDiscussCount "8" with 5 featured posts on
									// page 1 gives 8 > 5, so the post at index 4 gets
									// hotDiscussFlag. With count 0 nothing is flagged.
									if(count > 0){
										tmpList.get(count-1).hotDiscussFlag = true;
									}
								}
							}
							List<RecyclerItem> blogViewItems = new ArrayList<>();
							for (int i = 0; i < tmpList.size(); i++){
								// Each post gets its own BlogListAdapter2 item carrying the book
								// identity and image options. addItems then appends the new items
								// after the rows already shown.
								BlogListAdapter2 blogAdapter1 = new BlogListAdapter2(loadingImageOptions, coverImageOptions, bigBookId, bigBookName, coverUrl, PostBookDiscussActivity.bookDetailSource);
								blogAdapter1.setData(tmpList.get(i));
								blogViewItems.add(blogAdapter1);
							}
							blogAdapter.addItems(blogViewItems);
						} else {
							allLoaded = true;
						}
						// When everything is loaded, the spinner is hidden and the footer text is
						// cleared. The empty-array branch below shows the all-loaded text instead.
						if (allLoaded) {
							progressBar.setVisibility(View.GONE);
							moreCategoryText.setText("");
						}else{
							blogAdapter.getFooterView().setVisibility(View.VISIBLE);
						}
					} else {
						allLoaded = true;
						showNoMoreData();
					}
				}
			} else {
				ToastUtil.showLong(getActivity(), CommonUtils.getJsonValue(s, "code_msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a GET with request code 30. Nothing is sent without a network or a non-empty uid.
	 */
	private void requestRoleFunctions() {
		if (CommonUtils.isNetworkConnected(getActivity())) {
			if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
				reqParam.clear();
				reqParam.put("userid", ApiConstants.CURRENT_USER.uid);
				exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
			}

		}
	}

	public void requestRoleList() {
		// The reply arrives through this callback rather than finishQuery. A failure is ignored
		// and leaves the current roleList unchanged.
		RequestApi.requestRoleInfo(getActivity(), new ResponseCallback() {
			@Override
			public void onResponseSuc(String s) {
				parseRoleList(s);
			}

			@Override
			public void onResponseFail(Throwable throwable, String content) {
			}
		});
	}

	private void parseRoleList(String json) {
		try {
			if (json != null) {
				String code = CommonUtils.getJsonValue(json,"code");
				if (code.equals("200")) {
					String info = CommonUtils.getJsonValue(json,"info");
					String rolelist = CommonUtils.getJsonValue(info,"rolelist");
					if (!TextUtils.isEmpty(rolelist)) {
						// An empty array "[]" has length 2, so an empty reply also keeps the
						// previous roles.
						if (rolelist.length() > 2) {
							Type type = new TypeToken<ArrayList<RoleListBean>>() {}.getType();
							List<RoleListBean> tmpList = JsonUtils2.parseList(rolelist, type);
							if (tmpList != null && !tmpList.isEmpty()) {
								roleList.clear();
								roleList.addAll(tmpList);
							}
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes all rows before page 1 is requested, so the new results are not appended after the
	 * old ones.
	 */
	private void refreshList() {
		blogAdapter.clearItems();
		allLoaded = false;
		loadPage(1);
	}

	@Override
	public void OnItemClick(View view, int position) {
		// The tapped position is converted with getDataPosition before the item is looked up.
		BlogListAdapter2 holderWrapper = (BlogListAdapter2) blogAdapter.getItem(blogAdapter.getDataPosition(position));
		BlogListBean bean = (BlogListBean) holderWrapper.getData();
		Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
		intent.putExtra("id", bean.id);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Runs for every return from a login screen, whatever the resultCode, so the likes and
			// permissions of the new user are fetched.
			case 20:
				refreshList();
				requestRoleFunctions();
				requestRoleList();
				break;
		}
	}

	public void onEventMainThread(String event) {
		if ("refresh_bookbloglist".equals(event)) {
			// blogAdapter exists only after the first visible resume, so an early event is
			// ignored.
			if (blogAdapter != null) {
				refreshList();
			}
		}
	}

	public void onEventMainThread(BlogEvent evt) {
		if (evt != null && recyclerView != null && blogAdapter != null) {
			// Each blog change event is handled by UserBadgeUtils against the current list and
			// adapter.
			UserBadgeUtils.handleBlogEvent(evt, recyclerView, blogAdapter);
		}
	}

	public void showNoMoreData() {
		// Needs the footer views from initViews, so it must not run before the first visible
		// resume.
		progressBar.setVisibility(View.GONE);
		moreCategoryText.setText(getResources().getString(R.string.load_all));
	}

	@Override
	public void onDestroy() {
		// Listeners are detached and items cleared before the fragment unregisters from EventBus
		// and calls super.
		if (blogAdapter != null) {
			blogAdapter.setOnItemLongClickListener((RecyclerItemListeners.OnItemLongClickListener)null);
			blogAdapter.setOnItemClickListener((RecyclerItemListeners.OnItemClickListener)null);
			blogAdapter.clearItems();
		}
		if (loadMoreListener != null) {
			loadMoreListener = null;
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
