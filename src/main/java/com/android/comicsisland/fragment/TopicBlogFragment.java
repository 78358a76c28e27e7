/*
 * Shows a paged list of posts fetched for the signed-in user and lets them open, like, reply to,
 * follow and manage those posts. requestBlogList posts a page request tagged 27, and finishQuery
 * hands the reply to parseBlogList, which builds rows through FeedItemFactory and passes them to
 * the adapter. The scroll listener asks for the next page when the list rests on its last row.
 * Paging stops once a page returns fewer than 20 posts. A role lookup tagged 30 sets canDelete,
 * which the more-functions screen receives. Likes and follows change the row at once and then post
 * to the server. EventBus string and BlogEvent messages refresh the list, update rows or remove
 * rows, and every login redirect comes back through onActivityResult with request code 20 to
 * reload everything.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WeiboListMoreFunctionActivity;
import com.android.comicsisland.adapter.WeiboItem;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.FeedItemFactory;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network replies reach finishQuery with the tag given at request time: 27 for the post list and
 * 30 for the role lookup. Like and follow posts use -1, which falls to the default branch and is
 * never parsed.
 */
public class TopicBlogFragment extends BaseFragment implements OnClickListener,
		com.quadelia.hfrecyleviewlib.c_2.e {
	private DisplayImageOptions loadingImageOptions;// 图片加载option
	public DatabaseOperator dataLoader;// DatabaseOperator实例
	private RecyclerView recyclerView;
	private com.quadelia.hfrecyleviewlib.j adapter;
	private View footerView;
	private View emptyView;
	/**
	 * One-based page number sent as pageno. The scroll listener raises it and refreshList sets it
	 * back to 1; parseBlogList treats page 1 with no posts as an empty list.
	 */
	private int pageNo = 1;
	/**
	 * Written by onScrolled and compared with the adapter's last position in onScrollStateChanged
	 * to detect the end of the list.
	 */
	private int lastVisiblePosition = 0;
	/**
	 * Set once a page returns fewer than 20 posts, which stops further page requests until
	 * refreshList clears it.
	 */
	private boolean noMoreData = false;
	private List<BlogListBean> blogList = new ArrayList<BlogListBean>();
	private DisplayImageOptions defaultImageOptions;
	/**
	 * parseBlogList assigns to this list rather than appending, so it holds only the rows built
	 * from the most recent page.
	 */
	public List<com.quadelia.hfrecyleviewlib.m_2> listItems = new ArrayList<com.quadelia.hfrecyleviewlib.m_2>();
	/**
	 * Parent from which finishQuery removes noConnectView after any request completes.
	 */
	private ViewGroup rootLayout;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册eventbus
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// Both option sets are handed to FeedItemFactory when rows are built: one uses the
		// bookrack loading drawable, the other the log icon for both the loading and the failure
		// images.
		loadingImageOptions = new ImageOptionsBuilder()
				.buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true,
						ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		defaultImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.log_icon_normal)
				.showImageOnFail(R.drawable.log_icon_normal).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		dataLoader = DatabaseOperator.getInstance(getActivity()
				.getApplicationContext());
		dataLoader.open();
	}

	/**
	 * Starts false and is set true by parseRoleFunction when the user holds function type "4". It
	 * is forwarded to the more-functions screen as canDeleteWeibo.
	 */
	private boolean canDelete = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_topic_blog, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order matters: initViews creates the adapter that setItemListeners wires up, and
		// parseBlogList later touches emptyView and the adapter, so both must exist before the
		// first request returns.
		initViews();
		setItemListeners();
		// 请求帖子列表接口，显示内容
		requestBlogList();
		// The role lookup runs only for a signed-in user. requestRoleFunction also rejects an
		// empty id.
		if(ApiConstants.CURRENT_USER.uid != null){
			requestRoleFunction();
		}
	}

	private void initViews() {
		// getView() is non-null here because initViews is only called from onViewCreated.
		rootLayout = (ViewGroup) getView().findViewById(R.id.rootView);
		footerView = (LayoutInflater.from(getActivity()).inflate(
				R.layout.list_footer_view_discuss, null));
		recyclerView = (RecyclerView) getView().findViewById(
				R.id.id_stickynavlayout_innerscrollview);
		emptyView = getView().findViewById(R.id.mView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView
				.setItemAnimator(new DefaultItemAnimator());
		adapter = new com.quadelia.hfrecyleviewlib.j();
		recyclerView.setAdapter(adapter);
		adapter.h(footerView);
		// This listener drives paging; without it only the first page of 20 would ever load.
		recyclerView.addOnScrollListener(scrollListener);
		adapter.g().setVisibility(View.GONE);
	}

	private void setItemListeners() {
		adapter.a(this);
		adapter.b(R.id.item_icon, talentClickListener);
		adapter.b(R.id.item_content, detailClickListener);
		adapter.b(R.id.weibo_content, detailClickListener);
		adapter.b(R.id.favour_count, praiseClickListener);
		adapter.b(R.id.discuss_count, replyClickListener);
		adapter.b(R.id.clickView_more, moreClickListener);
	}

	/**
	 * The "refresh_topic_detail_list" message reloads the list from page 1. Any other string is
	 * ignored.
	 */
	public void onEventMainThread(String data) {
		if ("refresh_topic_detail_list".equals(data)) {
			refreshList();
		}
	}

	/**
	 * Every BlogEvent is first applied to the visible rows through UserBadgeUtils; event type 9
	 * additionally removes the post whose id is targetId.
	 */
	public void onEventMainThread(BlogEvent event) {
		if (event != null && recyclerView != null && adapter != null) {
			UserBadgeUtils.applyBlogEvent(event, recyclerView, adapter);
		}
		// 删除我的帖子
		if (event.eventType == 9) {
			BlogListBean blog = null;
			// findItemPosition returns -1 when no row carries targetId, and in that case nothing
			// is removed.
			int location = UserBadgeUtils.findItemPosition(
					com.quadelia.hfrecyleviewlib.a.b_2.a(recyclerView),
					com.quadelia.hfrecyleviewlib.a.b_2.c(recyclerView), event.targetId, adapter);
			if (location != -1) {
				// 找到位置，并且数据合法，删除
				WeiboItem weiboItem = (WeiboItem) adapter.c(location);
				if (weiboItem != null) {
					blog = (BlogListBean) weiboItem.getData();
				}
				// The row is removed only if it holds a BlogListBean. notifyDataSetChanged then
				// rebinds every row so positions stay consistent after the removal.
				if (blog != null) {
					adapter.i.remove(location);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	// 查询该用户权限
	private void requestRoleFunction() {
		// Does nothing when offline or signed out, so canDelete keeps its previous value.
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			if (!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
				reqParam.clear();
				reqParam.put("userid", ApiConstants.CURRENT_USER.uid);
				// Tag 30 sends the reply to parseRoleFunction through finishQuery.
				exeGetQuery(ApiConstants.API_BASE_URL + ApiConstants.ROLE_FUNCTION_PATH, true, 30);
			}
		}
	}
	
	/**
	 * Asks for type "8" posts whose target user is the current user, 20 at a time. Nothing is sent
	 * when offline or when no user id is set.
	 */
	private void requestBlogList() {// 请求帖子列表接口
		if (CommonUtils.isNetworkAvailable(getActivity())) {
			if (ApiConstants.CURRENT_USER.uid != null) {
				JSONObject object = new JSONObject();
				try {
					object.put("pageno", pageNo);
					// The page size of 20 must match the size check in parseBlogList, which treats
					// a shorter page as the last one.
					object.put("pagesize", "20");
					object.put("targetuserid",
							ApiConstants.CURRENT_USER.uid == null ? ""
									: ApiConstants.CURRENT_USER.uid);// 目标用户的id
					object.put("type", "8");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reqParam.clear();
				// Tag 27 sends the reply to parseBlogList through finishQuery.
				exePostQureyAddToken(ApiConstants.API_BASE_URL
						+ ApiConstants.BLOG_LIST_PATH, object.toString(),
						false, 27);
			}
		}
	}

	/**
	 * Paging state is reset before the request, so the reply is handled as page 1: the empty view
	 * may show and paging is allowed again.
	 */
	private void refreshList() {
		adapter.d();
		pageNo = 1;
		lastVisiblePosition = 0;
		noMoreData = false;
		requestBlogList();
	}

	@Override
	protected void failQuery(Throwable arg0, String arg1, int tag,
			String json) {// 请求失败调用接口
		super.failQuery(arg0, arg1, tag, json);
	}

	@Override
	protected void finishQuery(String arg0, int tag) {
		super.finishQuery(arg0, tag);
		// The no-connection view is removed whenever any request finishes, whether it succeeded or
		// not.
		if(rootLayout != null){
			if(noConnectView != null){
				rootLayout.removeView(noConnectView);
			}
		}
		// A null reply shows the retry toast for either tag, and nothing is parsed.
		if (arg0 == null) {
			showMsg("Please try again later.", 0);
		} else {
			switch (tag) {
			case 27:
				parseBlogList(arg0);
				break;
			case 30:
				parseRoleFunction(arg0);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Any entry whose functiontype is "4" grants deletion. A code other than "200", an empty list
	 * or a parse exception leaves canDelete unchanged, and exceptions are only printed.
	 */
	private void parseRoleFunction(String arg0) {
		try {
			if (arg0 != null) {
				String code = JsonUtils2.getValue(arg0, "code");
				if (code.equals("200")) {
					String listStr = JsonUtils2.getValue(arg0, "info");
					List<RoleFunctionBean> mList =JsonUtils2.fromJson(listStr,
							new TypeToken<ArrayList<RoleFunctionBean>>() {}.getType());
					if (mList != null && mList.size() > 0) {
						for (int i = 0; i < mList.size(); i++) {
							if ("4".equals(mList.get(i).functiontype)) {
								canDelete = true;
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
	 * Trace: a page of 20 posts is built into rows, given to the adapter, and paging stays open
	 * with adapter.g() hidden. A page of 7 posts is added the same way, but noMoreData becomes
	 * true and adapter.g() is shown. Page 1 with 0 posts shows the empty view.
	 */
	private void parseBlogList(String arg0) {
		try {
			if (arg0 != null) {
				String code = CommonUtils.getJsonValue(arg0, "code");
				if (code.equals("200")) {
					String info = CommonUtils.getJsonValue(arg0, "info");
					String listStr = CommonUtils.getJsonValue(info, "list");
					List<BlogListBean> bookrackList = new ArrayList<BlogListBean>();
					// A list string of two characters or fewer, such as "[]", is skipped without
					// parsing, which leaves the page empty.
					if (!TextUtils.isEmpty(listStr) && listStr.length() > 2) {
						bookrackList.addAll(JsonUtils2.fromJson(listStr,new TypeToken<ArrayList<BlogListBean>>() {}.getType()));
					}
					// The empty view shows only for the first page, so an empty later page keeps
					// the posts already shown.
					if (pageNo == 1 && bookrackList.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						((TextView)emptyView.findViewById(R.id.notRead)).setText("no favorites yet");
					} else {
						emptyView.setVisibility(View.GONE);
					}
					if (bookrackList != null && !bookrackList.isEmpty()
							&& adapter != null) {// 获取帖子列表数据
						listItems = FeedItemFactory.buildViewItems(
								bookrackList, defaultImageOptions,
								loadingImageOptions);
						adapter.e(listItems);
					} else {
						adapter.g()
								.setVisibility(View.VISIBLE);
					}
					// A short page, for example 7 posts, marks the end of the data, and the scroll
					// listener stops asking for pages.
					if (bookrackList == null || bookrackList.size() < 20) {
						noMoreData = true;
						adapter.g()
								.setVisibility(View.VISIBLE);
					} else {
						adapter.g()
								.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the detail screen with the post id of the clicked row. The position is passed through
	 * adapter.d before the row is fetched.
	 */
	@Override
	public void OnItemClick(View v, int position) {// 跳到帖子详情页面
		BlogListBean bean = (BlogListBean) ((WeiboItem)adapter.c(adapter.d(position))).getData();
		Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
		intent.putExtra("id", bean.id);
		startActivity(intent);
	}

	/**
	 * Rows whose post id is "-1" are ignored. A signed-out user is sent to login with request code
	 * 20, and onActivityResult turns that into a refresh.
	 */
	View.OnClickListener moreClickListener = new OnClickListener() {// 更多
		@Override
		public void onClick(View v) {
			// The clicked view's tag holds the row's adapter position as an Integer.
			WeiboItem weiboItem = (WeiboItem) adapter.c((Integer)v.getTag());
			BlogListBean blog = null; 
			if (weiboItem != null) {
				blog = (BlogListBean) weiboItem.getData();
			}
			if (null != weiboItem && !blog.id.equals("-1")) {// 数据合法
				if (CommonUtils.isBlank(ApiConstants.CURRENT_USER.uid)) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 20);
					Toast.makeText(getActivity(),getString(R.string.needlogin), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(), WeiboListMoreFunctionActivity.class);
					intent.putExtra("canDeleteWeibo", canDelete);
					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", blog);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * A tap on the avatar opens the author's profile screen with the avatar URL, name, level and
	 * user id taken from the row's post.
	 */
	OnClickListener talentClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WeiboItem weiboItem = (WeiboItem) adapter.c((Integer)v.getTag());
			BlogListBean item = null;
			if (weiboItem != null) {
				item = (BlogListBean) weiboItem.getData();
			}
			if (weiboItem != null && !item.id.equals("-1")) {// 达人头像点击事件
				Intent intent = new Intent(getActivity(),
						TalentDetailActivity.class);
				intent.putExtra("headurl", item.profileimageurl);
				intent.putExtra("username", item.screenname);
				intent.putExtra("level", item.userlevel);
				intent.putExtra("userid", item.userid);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * A like is refused when offline. Otherwise rows with id "-1" are skipped, signed-out users
	 * are sent to login with code 20, and signed-in users have the row updated first and then the
	 * change posted.
	 */
	OnClickListener praiseClickListener = new OnClickListener() {// 点赞

		@Override
		public void onClick(View v) {
			try {
				if (!CommonUtils.isNetworkAvailable(getActivity())) {
					Toast.makeText(getActivity(), R.string.detail_net_error,
							Toast.LENGTH_SHORT).show();
				} else {
					WeiboItem weiboItem = (WeiboItem) adapter.c((Integer)v.getTag());
					BlogListBean blog = null;
					if (weiboItem != null) {
						blog = (BlogListBean) weiboItem.getData();
					}
					if (null != weiboItem && !blog.id.equals("-1")) {// 数据合法，点赞
						if (CommonUtils.isBlank(ApiConstants.CURRENT_USER.uid)) {
							Intent intent = new Intent(getActivity(),
									LoginActivity.class);
							startActivityForResult(intent, 20);
							Toast.makeText(getActivity(),
									getString(R.string.login_like),
									Toast.LENGTH_SHORT).show();
						} else {
							// The like is toggled locally before the server answers. ispraised "0"
							// becomes "1" and the count rises, for example from "5" to "6". The
							// reverse case lowers the count by one. A null praisecount counts as 0;
							// any other must parse as an integer, or the exception is caught below
							// and nothing is sent.
							if (blog.ispraised.equals("0")) {
								Toast.makeText(getActivity(),
										R.string.zan_sucess_msg,
										Toast.LENGTH_SHORT).show();
								blog.ispraised = "1";
								blog.praisecount = String.valueOf((blog.praisecount == null ? 0 : Integer.parseInt(blog.praisecount)) + 1);
							} else {
								Toast.makeText(getActivity(),
										R.string.zan_cancle_msg,
										Toast.LENGTH_SHORT).show();
								blog.ispraised = "0";
								blog.praisecount = String.valueOf((blog.praisecount == null ? 0 : Integer.parseInt(blog.praisecount)) - 1);
							}
							// Only the tapped row is rebound, so the new count and like state show
							// without redrawing the whole list.
							int posi=(Integer)v.getTag();
							adapter.notifyItemChanged(posi);
							if (CommonUtils.isNetworkAvailable(getActivity())) {
								JSONObject object = new JSONObject();
								try {
									object.put("userid",
											ApiConstants.CURRENT_USER.uid == null ? ""
													: ApiConstants.CURRENT_USER.uid);
									object.put("praisetype", "0");
									object.put("praisetagid", blog.id);
									// The value is worked out after the toggle. A post that is now
									// unliked ("0") sends isdelete "1", which removes the like,
									// and a post that is now liked sends "0".
									object.put("isdelete",
											blog.ispraised.equals("0") ? "1"
													: "0");// 是否删除点赞
									object.put("bloguserid", blog.userid);// 目标id,帖子的发布者
								} catch (JSONException e) {
									e.printStackTrace();
								}
								reqParam.clear();
								exePostQureyForEncrypt(
										ApiConstants.API_BASE_URL
												+ ApiConstants.BLOG_PRAISE_ADD_PATH,
										object.toString(), false, -1);
							} else {
								Toast.makeText(getActivity(),
										R.string.detail_net_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	OnClickListener replyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WeiboItem weiboItem = (WeiboItem) adapter.c((Integer)v.getTag());
			BlogListBean blog = null;
			if (weiboItem != null) {
				blog = (BlogListBean) weiboItem.getData();
			}
			if (null != weiboItem && !blog.id.equals("-1")) {// 数据合法
				if (CommonUtils.isBlank(ApiConstants.CURRENT_USER.uid)) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivityForResult(intent, 20);
					Toast.makeText(getActivity(),
							getString(R.string.needlogin), Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(getActivity(),
							BlogReplyActivity.class);
					intent.putExtra("blogid", blog.id);
					intent.putExtra("type", "0");
					intent.putExtra("bloguserid", blog.userid);// 目标id,帖子的发布者
					startActivity(intent);
				}
			}
		}
	};
	

	/**
	 * Acts only while UserBadgeUtils.currentActivityName matches ".TabSelectActivity", which
	 * onResume sets. Unlike the other listeners, the tag here is the post id String, not a
	 * position.
	 */
	OnClickListener detailClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
            if (CommonUtils.matchesName(UserBadgeUtils.currentActivityName,".TabSelectActivity")) {
                String blogid = (String) v.getTag();
                Intent intent = new Intent(getActivity(),NewWeiboDetailActivity.class);
                intent.putExtra("id", blogid);//帖子id
                startActivity(intent);
            }
		}
	};
	
	/**
	 * Loads the next page when scrolling stops at the last adapter position.
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			lastVisiblePosition = com.quadelia.hfrecyleviewlib.a.b_2.c(recyclerView);
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			// Example: with an adapter count of 41, the last position is 40, so a request is made
			// only if onScrolled last recorded 40.
			int lastItemPosition = adapter.getItemCount()-1;
			int visibleitemcount = recyclerView.getLayoutManager().getChildCount();
			// All four conditions must hold: the list is idle, it has visible children, it sits at
			// the end, and more data is expected. noMoreData keeps the list from asking for pages
			// past the last one.
			if((newState == RecyclerView.SCROLL_STATE_IDLE && visibleitemcount>0 && lastVisiblePosition==lastItemPosition && !noMoreData)){
				pageNo++;
				requestBlogList();
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the name that detailClickListener checks before opening a post.
		UserBadgeUtils.currentActivityName=".TabSelectActivity";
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
	public void onDestroyView() {
		super.onDestroyView();
	}

	
	@Override
	public void onDestroy() {
		// Matches the registration in onCreate, so events stop reaching this fragment once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Finds every 《…》 span in the content. For "x《A》" the result is one entry with name "《A》",
	 * Index "1" and Length "3", where the length counts the brackets. Index comes from indexOf, so
	 * a name that repeats is given its first position each time. Empty or null content gives an
	 * empty list.
	 */
	@Override
	public ArrayList<ExtendInfoBean> getExtendInfoBeans(String content) {
		ArrayList<ExtendInfoBean> list = new ArrayList<ExtendInfoBean>();
		if (!TextUtils.isEmpty(content)) {// 当帖子内容中存在书名号的时候，编辑好extendInfo字段
			String regex = "《(.*?)》";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(content);
			while (matcher.find()) {
				String name = matcher.group();
				int index = content.indexOf(name);
				int lenth = name.length();
				ExtendInfoBean extendInfoBean = new ExtendInfoBean();
				extendInfoBean.Index = "" + index;
				extendInfoBean.Length = "" + lenth;
				extendInfoBean.name = name;
				list.add(extendInfoBean);
			}
		}
		return list;
	}
	

	/**
	 * followIsDelete "0" follows and "1" unfollows. The row's isfollow is updated at once only
	 * when position is not -1, but the request is still sent either way. Signed-out users are sent
	 * to login with code 20 unless the login dialog is already on top.
	 */
	public void toggleFollow(String followUserId, String followIsDelete,int position) {
		String topActivity = getTopActivity(getActivity());
		if (CommonUtils.isBlank(ApiConstants.CURRENT_USER.uid)) {
			if (!CommonUtils.matchesName(topActivity,".LoginDialogActivity")) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 20);
				Toast.makeText(getActivity(),getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
			}
		} else {
			if (followIsDelete.equals("0") && position != -1) {
				Toast.makeText(getActivity(), R.string.user_add_follow,
						Toast.LENGTH_SHORT).show();
				((BlogListBean) ((WeiboItem) adapter.c(position)).getData()).isfollow = "1";
				adapter.notifyDataSetChanged();
			} else if (followIsDelete.equals("1") && position != -1) {
				Toast.makeText(getActivity(), R.string.user_remove_follow,
						Toast.LENGTH_SHORT).show();
				((BlogListBean) ((WeiboItem) adapter.c(position)).getData()).isfollow = "0";
				adapter.notifyDataSetChanged();
			}
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				JSONObject object = new JSONObject();
				try {
					object.put("userid",
							ApiConstants.CURRENT_USER.uid == null ? ""
									: ApiConstants.CURRENT_USER.uid);
					object.put("followuserid", followUserId);
					object.put("isdelete", followIsDelete);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reqParam.clear();
				exePostQureyForEncrypt(ApiConstants.API_BASE_URL+ ApiConstants.USER_FOLLOW_ADD_PATH, object.toString(), false, -1);
			} else {
				Toast.makeText(getActivity(), R.string.detail_net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles the check-connection button, which opens network settings, and the repeat button,
	 * which asks again for the current page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkConnected:
			NetworkSettingsUtils.openNetworkSettings(getActivity());
			break;
		case com.peltario.radiusimage.R.id.repeat:
			requestBlogList();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Request code 20 is used by every login redirect in this fragment. After it returns, the list
	 * is reloaded from page 1 and the roles are looked up again for the user who may now be signed
	 * in.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20) {
			refreshList();
			requestRoleFunction();
		}
	}
}
