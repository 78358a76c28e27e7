/*
 * Shows a paged list of blog posts for a topic inside a WeiboTopicDetailActivity host, reading
 * that host's topic type, topic id, user id and owner flags, and reading and writing its checking
 * flag. Pages of 20 are posted to the blog-list endpoint under request tag 27. finishQuery hands
 * each reply to parseBlogList, which appends either every item or only the sticky items to the
 * shared blogs list behind BlogListAdapter. Scrolling to the last row requests the next page,
 * while a login result, or a detail screen returning 100 followed by onResume, clears the list and
 * starts again from page 1. Row taps record selectedPosition, which later detail results and
 * EventBus count updates use to find the row to change.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogImagePreviewActivity;
import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.RePostDiscussActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WeiboTopicDetailActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.peltario.radiusimage.CircleImageView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题
 */
public class TopicBlogFragment4 extends BaseFragment implements OnClickListener,OnScrollListener{
	/**
	 * Host activity, cast from getActivity in onActivityCreated; every request and click handler
	 * reads its fields.
	 */
	private WeiboTopicDetailActivity topicActivity;
	/**
	 * 0 appends every item of each parsed page, and 1 appends only the items whose toptype is "4".
	 * Any other value appends nothing. It is set through setListType.
	 */
	private int listType = 0;
	/**
	 * Index in blogs of the last row opened by a tap, or -1 when there is none; onActivityResult
	 * and onEventMainThread use it to update or remove that row.
	 */
	private int selectedPosition = -1;
	private BlogListAdapter blogAdapter;
	/**
	 * The adapter keeps this same list instance, so reads and writes here and through the adapter
	 * act on one list.
	 */
	private List<BlogListBean> blogs = new ArrayList<BlogListBean>();
	/**
	 * Page sent with the next request: starts at 1, rises by one per scroll-triggered load (and
	 * falls back when that load fails), and goes back to 1 on every full reload.
	 */
	private int pageNo = 1;
	/**
	 * True only while a scroll-triggered next-page request is in flight; full reloads do not set
	 * it.
	 */
	private boolean loadingPage = false;
	/**
	 * Set once a page comes back with fewer than 20 items, and cleared again on every full
	 * reload.
	 */
	private boolean  noMoreData = false;
	private DisplayImageOptions avatarOptions,picOptions,emptyOptions;
	/**
	 * First visible index plus visible count, from onScroll; it equals the adapter count when the
	 * last row is on screen.
	 */
	private int lastVisibleIndex;
	private ListView blogListView;
	private ImageView emptyImageView;
    private TextView emptyTextView;
    private View emptyView;

	/**
	 * Five minus the number of sticky items in the last parsed page; it is saved to preferences
	 * per user.
	 */
	private long stickCount;
	/**
	 * Opened in onActivityCreated.
	 */
	private DatabaseOperator topicDataManager;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Picture cells use picOptions and avatars use avatarOptions, which shows the default icon
		// while loading and on failure and caches on disc. The empty-state image uses
		// emptyOptions.
		picOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack,
				true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		avatarOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.log_icon_normal)
		.showImageOnFail(R.drawable.log_icon_normal)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		emptyOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.drawable.other_empty, false, false);
		// Registration lets onEventMainThread receive count updates; it is paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.newfragment_publish_discuss, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come before the database helper, initViews and requestBlogList, which read
		// topicType, topicId, userId and the host flags from this activity.
		topicActivity = (WeiboTopicDetailActivity)getActivity();
		topicDataManager = DatabaseOperator.getInstance(topicActivity);
		topicDataManager.open();
		initViews();
		// First load, with pageNo still 1.
		requestBlogList(topicActivity.userId);
	}
	
	private void initViews(){
		blogListView = (ListView)getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
		blogAdapter = new BlogListAdapter(blogs);
		blogListView.setAdapter(blogAdapter);
		blogListView.setDivider(null);
		// Scroll callbacks drive paging through lastVisibleIndex and onScrollStateChanged.
		blogListView.setOnScrollListener(this);
		// Row taps are handled by listeners bound in getView, so the list-level listener does
		// nothing.
		blogListView.setOnItemClickListener(new NoOpItemClickListener());
		emptyImageView = (ImageView)getView().findViewById(R.id.emptyView);
		emptyTextView = (TextView)getView().findViewById(R.id.emptyView_text);
		emptyView = getView().findViewById(R.id.view);
		// Hidden at start; finishQuery shows the empty image and text when a reply leaves the list
		// empty.
		emptyView.setVisibility(View.GONE);
	}
	
	/**
	 * Ignores list item clicks; the click listeners that getView binds on each row and its parts
	 * do the navigation instead.
	 */
	class NoOpItemClickListener implements OnItemClickListener {
		@Override
		 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}
	
	/**
	 * Builds the list request from the current pageNo and the host's topicType and topicId.
	 * topicid is left out when empty, and userid is sent as an empty string when no user is logged
	 * in. Tag 27 routes the reply to finishQuery or failQuery.
	 */
	private void requestBlogList(String mid){
		JSONObject jsonObject = new JSONObject();
        try {
        	jsonObject.put("type",topicActivity.topicType);
			jsonObject.put("pageno",pageNo);
			// Page size 20 matches the under-20 check in parseBlogList that sets noMoreData.
			jsonObject.put("pagesize", "20");
			jsonObject.put("userid",ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
			if (!CommonUtils.isEmpty(topicActivity.topicId))
				jsonObject.put("topicid", topicActivity.topicId);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
        // Clears the shared request parameters left from any earlier call; the body goes as the
        // JSON string.
        reqParam.clear();
        exePostQureyAddToken(ApiConstants.API_BASE_URL+ApiConstants.BLOG_LIST_PATH,jsonObject.toString(),false,27);
	}
	
	@Override
	protected void finishQuery(String result,int type) {
		super.finishQuery(result,type);
		if (type == 27) loadingPage = false;
		if(result == null)
			return;
		
		switch (type) {
		case 27:
			parseBlogList(result);
			// Empty state after parsing. For example, a first page with an empty list leaves count
			// 0, so the list is hidden and the empty image (with a 45 dp top margin) and tip text
			// are shown.
			if (blogAdapter==null||blogAdapter.getCount()<=0) {
				blogListView.setVisibility(View.GONE);
				emptyImageView.setVisibility(View.VISIBLE);
	            emptyTextView.setVisibility(View.VISIBLE);
	            
	            LayoutParams LayoutParams = (RelativeLayout.LayoutParams)emptyImageView.getLayoutParams();
				 LayoutParams.setMargins(0, DensityUtils.dip2px(topicActivity, 45), 0, 0);
				 imageLoader.displayImage("drawable://2131232190", emptyImageView, emptyOptions, null);
				 emptyTextView.setText(topicActivity.getResources().getString(R.string.cream_topic_blog_empty_tips));
				 emptyTextView.setTextColor(0xff333333);
				 emptyTextView.setTextSize(16);
				 emptyImageView.setLayoutParams(LayoutParams);
			}
			break;
		}
	}
	
	@Override
	protected void failQuery(Throwable error, String content, int type, String url) {
		super.failQuery(error, content, type, url);
		// A failed next page is requested again on the next scroll.
		if (type == 27 && loadingPage) {
			loadingPage = false;
			// Only a scroll-triggered page sets loadingPage, so a failed first page or full reload
			// leaves pageNo alone. For example, if page 3 fails, pageNo returns to 2 and the next
			// scroll to the end raises it to 3 again.
			pageNo--;
		}
	}

	/**
	 * Reads code, then info, then info.list from the reply. A list is parsed only when code is
	 * "200" and the list is longer than two characters, so "[]" is skipped. Any other code toasts
	 * the server's code_msg. Any exception, bad JSON included, is printed and dropped, and the
	 * list stays as it was.
	 */
	private void parseBlogList(String result){
		try{
			if("200".equals(CommonUtils.getJsonString(result,"code"))){
				String info = CommonUtils.getJsonString(result,"info");
				String list = CommonUtils.getJsonString(info,"list");
				if(!TextUtils.isEmpty(list) && list.length()>2){
					Type blogListType = new TypeToken<ArrayList<BlogListBean>>(){}.getType();
					List<BlogListBean> tempList = JsonUtils2.fromJson(list, blogListType);
					List<BlogListBean> stickBlogList = new ArrayList<BlogListBean>();
					if (tempList!=null&&!tempList.isEmpty()) {
						if (tempList.size()<20) {
							noMoreData = true;
						}
						//取出置顶数据
						stickCount = 5;
						for (int i = 0; i < tempList.size(); i++) {
							// An item with a null toptype is not a stick item.
							if ("4".equals(tempList.get(i).toptype)) {//置顶
								stickBlogList.add(tempList.get(i));
								--stickCount;
							}
						}
						// Stored under key stick_count for the current user id.
						PrefsUtils.putLong(topicActivity, "stick_count", ApiConstants.CURRENT_USER.uid, stickCount);
						// The sticky list is always built, but it is only appended when listType
						// is 1.
						if (listType==0) {
							blogAdapter.addBlogs(tempList);
						}else
						if (1==listType) {
							blogAdapter.addBlogs(stickBlogList);
						}
						
					}
				}
			}else {
				ToastUtil.showToast(topicActivity, CommonUtils.getJsonString(result,"code_msg"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Adapter over the list passed in. It keeps that instance, so the field initializer's list is
	 * replaced and the fragment's blogs is the adapter's data. Only addBlogs notifies; callers of
	 * clearBlogs, removeBlog and addBlogToTop must call notifyDataSetChanged themselves.
	 */
	class BlogListAdapter extends BaseAdapter{
		private List<BlogListBean> blogs = new ArrayList<BlogListBean>();
		
		public BlogListAdapter(List<BlogListBean> mBlogs){
			this.blogs = mBlogs;
		}
		
		public void addBlogs(List<BlogListBean> mBlogs){
			blogs.addAll(mBlogs);
			notifyDataSetChanged();
		}
		
		public void clearBlogs(){
			blogs.clear();
		}
		
		public void removeBlog(int position){
			blogs.remove(position);
		}
		
		public void addBlogToTop(BlogListBean blogListBean){
			blogs.add(0, blogListBean);
		}
		
		@Override
		public int getCount() {
			return blogs.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null here, while getView indexes the list directly.
			if (position >= 0 && position < blogs.size()) {
				return blogs.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through ViewHolder and rebinds every field and listener on each call,
		 * because a recycled row still carries the previous blog's state and handlers.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			final BlogListBean blog = blogs.get(position);
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.community_my_weibo_listview_item,null);
				holder.avatarView = (CircleImageView)convertView.findViewById(R.id.item_icon);
				holder.nameView = (TextView)convertView.findViewById(R.id.item_name);
				holder.timeView = (TextView)convertView.findViewById(R.id.item_time);
				holder.contentView = (TextView)convertView.findViewById(R.id.item_content);
				holder.favourLayout = (LinearLayout)convertView.findViewById(R.id.favour_layout);
				holder.discussLayout = (LinearLayout)convertView.findViewById(R.id.discuss_layout);
				holder.repostLayout = (LinearLayout)convertView.findViewById(R.id.repost_layout);
				holder.favourIcon = (ImageView)convertView.findViewById(R.id.favour);
				holder.discussIcon = (ImageView)convertView.findViewById(R.id.discuss);
				holder.favourCount = (TextView)convertView.findViewById(R.id.favour_count);
				holder.discussCount = (TextView)convertView.findViewById(R.id.discuss_count);
				holder.repostCount = (TextView)convertView.findViewById(R.id.repost_count);
				holder.levelIcon = (ImageView)convertView.findViewById(R.id.image_level);
				holder.weiboLayout = (RelativeLayout)convertView.findViewById(R.id.weibo_layout);
				holder.weiboContent = (TextView)convertView.findViewById(R.id.weibo_content);
				holder.picGrid = (GridView)convertView.findViewById(R.id.mGridView);
				holder.comicLayout = (RelativeLayout)convertView.findViewById(R.id.comic_layout);
				holder.deleteLayout = (RelativeLayout)convertView.findViewById(R.id.delete_layout);
				holder.comicImage = (ImageView)convertView.findViewById(R.id.comic_item_img);
				holder.collectButton = (ImageView)convertView.findViewById(R.id.btn_collect);
				holder.bookName = (TextView)convertView.findViewById(R.id.book_name);
				holder.bookType = (TextView)convertView.findViewById(R.id.book_type);
				holder.bookRating = (RatingBar)convertView.findViewById(R.id.book_level);
				holder.concernIcon = (ImageView)convertView.findViewById(R.id.image_concern);
				holder.vIcon = (ImageView)convertView.findViewById(R.id.item_v);
				holder.stickIcon = (ImageView)convertView.findViewById(R.id.stick_icon);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			try {
				holder.concernIcon.setVisibility(View.GONE);
				holder.nameView.setText(CommonUtils.formatName(blog.screenname));
				if(!CommonUtils.isEmpty(blog.createtime))
					holder.timeView.setText(CommonUtils.formatTime(blog.createtime));
				setV_Icon(blog.usertype, holder.vIcon);
				// Rows with toptype "4" show the sticky icon; all others hide it.
				if (!CommonUtils.isEmpty(blog.toptype)&&blog.toptype.equals("4")) {//置顶
					holder.stickIcon.setVisibility(View.VISIBLE);
				}else {
					holder.stickIcon.setVisibility(View.GONE);
				}
				// A row tap stores selectedPosition and opens the detail screen with request code
				// 22. is_ThisTopic_Host is added only when both hasHost and isOwner are true on
				// the host.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedPosition = position;
						Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
	        	        intent.putExtra("id", blog.id);
	        	        if (topicActivity.hasHost&&topicActivity.isOwner) {
	        	        	intent.putExtra("is_ThisTopic_Host", topicActivity.isOwner);
						}
	        	        startActivityForResult(intent,22);
					}
				});
				if(CommonUtils.isEmpty(blog.content)){
	               holder.contentView.setVisibility(View.GONE);
				}else{
					holder.contentView.setVisibility(View.VISIBLE);
		            holder.contentView.setClickable(true);
					// When havelink is "1", the text goes through getClickableContent. Otherwise,
					// extend info parsed from the content is passed to getClickableSpan.
					// LinkMovementMethod lets spans inside the text receive taps.
					if(blog.havelink!=null&&"1".equals(blog.havelink)){
						holder.contentView.setText(getClickableContent(blog.content, blog.ats,blog.topics));
					}else{
						ArrayList<ExtendInfoBean> extendBeans = getExtendInfoBeans(blog.content);
						holder.contentView.setText(getClickableSpan(blog.content,blog.ats,blog.topics,extendBeans,null));
					}
					holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
				}
				 // A content tap opens the same detail screen as a row tap.
				 holder.contentView.setOnClickListener(new OnClickListener() {
					  @Override
					  public void onClick(View v) {
						  selectedPosition = position;
						  Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
		        	      intent.putExtra("id", blog.id);
		        	      if (topicActivity.hasHost&&topicActivity.isOwner) {
		        	        	intent.putExtra("is_ThisTopic_Host", topicActivity.isOwner);
							}
		        	      startActivityForResult(intent,22);
					  }
					});
				imageLoader.displayImage(blog.profileimageurl, holder.avatarView,avatarOptions, null);
				// An avatar tap opens the author's page with their picture URL, name, level and
				// id, without a request code.
				holder.avatarView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(parent.getContext(), TalentDetailActivity.class);
						intent.putExtra("headurl", blog.profileimageurl);
						intent.putExtra("username", blog.screenname);
						intent.putExtra("level", blog.userlevel);
						intent.putExtra("userid", blog.userid);
						startActivity(intent);
					}
				});
				
				// Levels "1" to "9" map to level1 to level9, and "10" maps to manager. Null or any
				// other value leaves this view's background as it was, which on a recycled view is
				// the previous row's.
				if(blog.userlevel!=null){
         		   if(blog.userlevel.equals("1")){
         			   holder.levelIcon.setBackgroundResource(R.drawable.level1);
         		   }else if(blog.userlevel.equals("2")){
         			   holder.levelIcon.setBackgroundResource(R.drawable.level2);
         		   }else if(blog.userlevel.equals("3")){
         			   holder.levelIcon.setBackgroundResource(R.drawable.level3);
         		   }else if(blog.userlevel.equals("4")){
         			   holder.levelIcon.setBackgroundResource(R.drawable.level4);
         		   }else if(blog.userlevel.equals("5")){
         			   holder.levelIcon.setBackgroundResource(R.drawable.level5);
         		   }else if(blog.userlevel.equals("6")){
         			   holder.levelIcon.setBackgroundResource(R.drawable.level6);
         		   }else if(blog.userlevel.equals("7")){
         			   holder.levelIcon.setBackgroundResource(R.drawable.level7);
         		   }else if(blog.userlevel.equals("8")){
         			   holder.levelIcon.setBackgroundResource(R.drawable.level8);
         		   }else if(blog.userlevel.equals("9")){
         			   holder.levelIcon.setBackgroundResource(R.drawable.level9);
         		   }else if(blog.userlevel.equals("10")){
         			   holder.levelIcon.setBackgroundResource(R.drawable.manager);
         		   }
         	   }
				
				// When ispraised is "1", the pressed heart and red count are shown; any other
				// value shows the normal heart and grey count.
				if(blog.ispraised.equals("1")){
					holder.favourIcon.setBackgroundResource(R.drawable.heart_pressed_2);
					holder.favourCount.setTextColor(Color.parseColor("#e7370c"));
				}else{
					holder.favourIcon.setBackgroundResource(R.drawable.heart_normal_2);
					holder.favourCount.setTextColor(Color.parseColor("#999999"));
				}

				// A null or "0" count shows the label text instead of a number; this holds for
				// praises, reposts and replies alike.
				if(blog.praisecount!=null&&!blog.praisecount.equals("0"))
					holder.favourCount.setText(blog.praisecount);
				else 
					holder.favourCount.setText(getString(R.string.bloglist_praise));
				if(blog.forwardcount!=null&&!blog.forwardcount.equals("0"))
					holder.repostCount.setText(blog.forwardcount);
				else
					holder.repostCount.setText(getString(R.string.bloglist_repost));
				if(blog.replycount!=null&&!blog.replycount.equals("0"))
					holder.discussCount.setText(blog.replycount);
				else
					holder.discussCount.setText(getString(R.string.bloglist_reply));

				// Praise toggles through praiseBlog, which changes this row right away.
				holder.favourLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						praiseBlog(blog.ispraised, blog.id, position,blog.userid);
					}
				});
				
				// Stores selectedPosition so a later "102" event can raise this row's reply count.
				holder.discussLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedPosition = position;
						openReplyPage(position);
					}
				});
				
				holder.repostLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A repost (type "3") whose source is gone cannot be reposted, so the tap
						// does nothing.
						if(blog.type.equals("3")&&blog.forwardinfo==null)
							return;
						selectedPosition = position;
						Intent intent = new Intent(getActivity(), RePostDiscussActivity.class);
						// Reposting a repost sends the original source as repostBean. This post's
						// content, ats and author go along as the text and mention to carry over.
						if(blog.type.equals("3")){
							intent.putExtra("author", blog.forwardinfo.screenname);
							intent.putExtra("repost_content", CommonUtils.isEmpty(blog.forwardinfo.content) ? "" : blog.forwardinfo.content);
							intent.putExtra("coverurl", blog.forwardinfo.picurls!=null && blog.forwardinfo.picurls.size()>0   ? blog.forwardinfo.picurls.get(0).smallpictureurl : blog.forwardinfo.profileimageurl);
							Bundle atsBundle = new Bundle();
							atsBundle.putSerializable("ats",blog.ats);
							intent.putExtra("mBundle", atsBundle);
							intent.putExtra("repostContent", blog.content);
							intent.putExtra("atid", blog.userid);
							intent.putExtra("atscreenname", blog.screenname);
							intent.putExtra("repostBean", blog.forwardinfo);
						}else{
							intent.putExtra("author", blog.screenname);
							intent.putExtra("repost_content", CommonUtils.isEmpty(blog.content) ? "" : blog.content);
							intent.putExtra("coverurl", blog.picurls!=null && blog.picurls.size()>0   ? blog.picurls.get(0).smallpictureurl : blog.profileimageurl);
							BlogItemBean itembean = new BlogItemBean();
							itembean.typetagid = blog.typetagid;
							itembean.id = blog.id;
							itembean.userlevel = blog.userlevel;
							itembean.forwardsourceid = blog.forwardsourceid;
							if(blog.picurls!=null){
							itembean.picurls =blog.picurls;
							}
							itembean.forwardcount = blog.forwardcount;
							itembean.score = blog.score;
							if(blog.bookinfo!=null)
							itembean.bookinfo = blog.bookinfo;
							if(blog.ats!=null)
							itembean.ats = blog.ats;
							itembean.goodtype = blog.goodtype;
							itembean.createtime = blog.createtime;
							itembean.replycount = blog.replycount;
							itembean.praisecount = blog.praisecount;
							itembean.userid = blog.userid;
							itembean.type = blog.type;
							itembean.content = blog.content;
							if(blog.topics!=null){
								itembean.topics = blog.topics;
							}
	        	        	intent.putExtra("repostBean", itembean);
						}
						startActivity(intent);
					}
				});
				
				// 1: pictures, 2: comic, 3: repost of pictures, 4: repost of a comic, 5: repost of a deleted blog
				int contentType = 0;
				if(blog.type.equals("1")){
					contentType = 1;
				}else if(blog.type.equals("2")&&blog.bookinfo!=null){
					contentType = 2;
				}else if(blog.type.equals("3")&&blog.forwardinfo!=null){
					if(blog.forwardinfo.type.equals("1"))
					  contentType = 3;
					else if(blog.forwardinfo.type.equals("2")&&blog.forwardinfo.bookinfo!=null)
					  contentType = 4;
				}else if(blog.type.equals("3")&&blog.forwardinfo==null)
					contentType = 5;
				
				// itembean holds what the media part shows: a field copy of this post for types 1
				// and 2, or the forwarded source itself for types 3 and 4.
				BlogItemBean itembean = new BlogItemBean();
				// Hidden first, and shown again only for a repost whose source has text.
				holder.weiboContent.setVisibility(View.GONE);
				if(contentType == 1||contentType == 2){
					itembean.typetagid = blog.typetagid;
					itembean.id = blog.id;
					itembean.userlevel = blog.userlevel;
					itembean.forwardsourceid = blog.forwardsourceid;
					if(blog.picurls!=null){
						itembean.picurls =blog.picurls;
					}
					itembean.forwardcount = blog.forwardcount;
					itembean.score = blog.score;
					if(blog.bookinfo!=null)
						itembean.bookinfo = blog.bookinfo;
					if(blog.ats!=null)
						itembean.ats = blog.ats;
					itembean.goodtype = blog.goodtype;
					itembean.createtime = blog.createtime;
					itembean.replycount = blog.replycount;
					itembean.praisecount = blog.praisecount;
					itembean.userid = blog.userid;
					if(blog.topics!=null)
						itembean.topics = blog.topics;
				}else if(contentType == 3||
						contentType == 4){
					itembean = blog.forwardinfo;
					if(!CommonUtils.isEmpty(itembean.content)){
						holder.weiboContent.setVisibility(View.VISIBLE);
						// The span covers "@name:content" and receives the name's length, so the
						// leading mention can be marked apart and tied to the source author's id.
						holder.weiboContent.setText(getRepostSpan("@"+itembean.screenname+":"+itembean.content,itembean.screenname.length(),itembean.userid));
						holder.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
						holder.weiboContent.setOnClickListener(new OnClickListener() {
							  @Override
							  public void onClick(View v) {
								  selectedPosition = position;
								  Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
				        	      intent.putExtra("id", blog.id);
				        	      if (topicActivity.hasHost&&topicActivity.isOwner) {
				        	        	intent.putExtra("is_ThisTopic_Host", topicActivity.isOwner);
								}
				        	      startActivityForResult(intent,22);
							  }
							});
					}
				}
				
				if(contentType == 1||
						contentType == 3){
					holder.picGrid.setVisibility(View.VISIBLE);
					holder.comicLayout.setVisibility(View.GONE);
					holder.deleteLayout.setVisibility(View.GONE);
					
					if(contentType == 1){
						holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
					}else{
						holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
					}

					if(itembean.picurls!=null && itembean.picurls.size()>0){
						ArrayList<WeiboPicUrlBean> picUrlList = new ArrayList<WeiboPicUrlBean>();
						picUrlList.addAll(itembean.picurls);	
						boolean  showMore = false;
						// Keeps the first nine pictures. For example, 12 pictures leave 9 and set
						// showMore, which puts the more overlay on the ninth cell.
						while (picUrlList.size()>9){
							picUrlList.remove(9);
							showMore = true;
						}
						 int picCount = picUrlList.size();
						 // Cell side in px is a third of the screen width less 20 dp. For example,
						 // at 1080 px and density 3: (1080 − 60) / 3 = 340.
						 int widthPx = (screenWidth-DensityUtils.dip2px(getActivity(), 20))/3;
						 LayoutParams params= (RelativeLayout.LayoutParams)holder.picGrid.getLayoutParams();
				         // Height grows by rows. With 340 px cells, 5 pictures need two rows, so
				         // 10 dp (30 px) + 680 = 710 px. Seven or more pictures use three rows
				         // plus 15 dp, and three or fewer use one row plus 5 dp.
				         if(picCount > 6){
				        	int hightPx = DensityUtils.dip2px(getActivity(), 15);
				        	hightPx = hightPx + widthPx * 3;
				        	params.height = hightPx; 
				         }else if(picCount > 3){
				        	int hightPx = DensityUtils.dip2px(getActivity(), 10) ;
				        	hightPx = hightPx + widthPx * 2;
				        	params.height = hightPx;
				         }else{
				        	int hightPx = DensityUtils.dip2px(getActivity(), 5) ;
				        	hightPx = hightPx + widthPx;
				        	params.height = hightPx;
				         }
				         holder.picGrid.setLayoutParams(params);
				         
						 // Carries the row position so a tap on the more overlay can set
						 // selectedPosition.
						 PicGridAdapter adapter = new PicGridAdapter(blog.id,showMore,position);
						 holder.picGrid.setAdapter(adapter);
						 
						 // pad the last grid row with empty cells
						 List<WeiboPicUrlBean> tempList = new ArrayList<WeiboPicUrlBean>();
						 // For example, 4 pictures get two filler cells with blogid "-2", making 6
						 // cells and filling the second row of three. Counts of 3, 6 or 9 need no
						 // filler.
						 if(picCount==1||picCount==4||picCount==7){
							tempList.addAll(picUrlList);
							tempList.add(new WeiboPicUrlBean("-2"));
							tempList.add(new WeiboPicUrlBean("-2"));
							adapter.addList(tempList);
						 }else if(picCount==2||picCount==5||picCount==8){
							tempList.addAll(picUrlList);
							tempList.add(new WeiboPicUrlBean("-2"));
							adapter.addList(tempList);
						 }else{
							adapter.addList(picUrlList);
						 }
						 
						 holder.picGrid.setOnItemClickListener(new OnItemClickListener() {
					            @Override
					            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					                // Filler cells sit at indexes at or past the full picture
					                // count and open the post's detail. Every other cell opens the
					                // preview over the full picture list at that index. With more
					                // than nine pictures, no grid index reaches the count, so
					                // every cell previews.
					                if (pos>=(blog.type.equals("3") ? blog.forwardinfo.picurls.size() : blog.picurls.size())){
					                	selectedPosition = position;
					                	Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
										intent.putExtra("id", blog.id);
										if (topicActivity.hasHost&&topicActivity.isOwner) {
		        	        	        	intent.putExtra("is_ThisTopic_Host", topicActivity.isOwner);
										}
										startActivityForResult(intent,22);
					                }else{
					                	Intent intent = new Intent(getActivity(), BlogImagePreviewActivity.class);
					                	Bundle urlBundle = new Bundle();
					                	urlBundle.putSerializable("picurls",blog.type.equals("3") ? blog.forwardinfo.picurls : blog.picurls);
					                	intent.putExtra("mBundle", urlBundle);
					                	intent.putExtra("position", pos);
					                	startActivity(intent);
					                }
					            }
					        });
					}else{
						 holder.picGrid.setVisibility(View.GONE);
					}
				}else if(contentType == 2||contentType == 4){
					// Types 2 and 4 hide the grid, comic and delete parts.
					holder.picGrid.setVisibility(View.GONE);
					holder.comicLayout.setVisibility(View.GONE);
					holder.deleteLayout.setVisibility(View.GONE);
				}else if(contentType == 5){
					// A repost whose source is gone shows only the delete notice.
					holder.deleteLayout.setVisibility(View.VISIBLE);
					holder.picGrid.setVisibility(View.GONE);
					holder.comicLayout.setVisibility(View.GONE);
					holder.weiboContent.setVisibility(View.GONE);
				}else{
					holder.deleteLayout.setVisibility(View.GONE);
					holder.picGrid.setVisibility(View.GONE);
					holder.comicLayout.setVisibility(View.GONE);
					holder.weiboContent.setVisibility(View.GONE);
				}
			} catch (NullPointerException e) {
				// incomplete blog data: the row keeps what was filled so far
			}  
			return convertView;
		}
		
		/**
		 * Caches a row's child views; it is stored as the row's tag and read back when the row is
		 * recycled.
		 */
		class ViewHolder {
			public  CircleImageView avatarView;
			public TextView nameView,timeView,contentView;
			public LinearLayout favourLayout,discussLayout,repostLayout;
			public ImageView favourIcon,discussIcon;
			public TextView favourCount,discussCount,repostCount;
			public ImageView levelIcon;
			public RelativeLayout weiboLayout,comicLayout,deleteLayout;
			public GridView picGrid;
			public TextView weiboContent;
			public ImageView vIcon;
 			public ImageView stickIcon;
			
			public ImageView comicImage;
			public ImageView collectButton;
			public TextView bookName;
			public TextView bookType;
			public RatingBar bookRating;
			public ImageView concernIcon;
		}
	}
	
	/**
	 * Grid adapter for one row's pictures. blogId and the row position let the more overlay open
	 * that post's detail and mark the row selected. Items arrive through addList, with "-2" blogid
	 * entries as blank fillers.
	 */
	class PicGridAdapter extends BaseListAdapter<WeiboPicUrlBean>{
		private String blogId;
		private boolean hasMore;
		private int position;
		public PicGridAdapter(String mBlogId,boolean mMore,int position){
			this.blogId = mBlogId;
			this.hasMore = mMore;
			this.position = position;
		}
		
		@Override
		public int getContentView() {
			return R.layout.blog_ninepic_girdview_item;
		}

		@Override
		public void initView(View convertView, int position,ViewGroup parent) {
			WeiboPicUrlBean weibopicbean = getItem(position);
			ImageView imageview = (ImageView)getView(convertView, com.facebook.R.id.image);
			ImageView markImage = (ImageView)getView(convertView, R.id.mark);
			ImageView moreImage = (ImageView)getView(convertView, R.id.more);
			// Only the ninth cell (index 8) shows the more overlay, and only when pictures were
			// cut off.
			if(position==8&&hasMore)
				moreImage.setVisibility(View.VISIBLE);
			else
				moreImage.setVisibility(View.GONE);
			moreImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPosition = PicGridAdapter.this.position;
					Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
					intent.putExtra("id", blogId);
					if (topicActivity.hasHost&&topicActivity.isOwner) {
						intent.putExtra("is_ThisTopic_Host", topicActivity.isOwner);
					}
					startActivityForResult(intent,22);
				}
			});

			// Cells are square: the height is set to the same third-of-width value used for the
			// grid height.
			int widthAndHeight = (screenWidth - DensityUtils.dip2px(getActivity(), 20))/3;
			LayoutParams params= (RelativeLayout.LayoutParams)imageview.getLayoutParams();
			params.height = widthAndHeight;  
			imageview.setLayoutParams(params);
			// Filler cells stay INVISIBLE so they keep their space in the last row. Real cells
			// show the GIF mark when ".gif" appears anywhere in the lower-cased small URL.
			if(!weibopicbean.blogid.equals("-2")){
				imageview.setVisibility(View.VISIBLE);
				if(weibopicbean.smallpictureurl.toLowerCase().indexOf(".gif")!=-1)
					markImage.setVisibility(View.VISIBLE);
				else
					markImage.setVisibility(View.GONE);
				imageLoader.displayImage(weibopicbean.smallpictureurl, imageview, picOptions, null);
			}else{
				imageview.setVisibility(View.INVISIBLE);
				markImage.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void onResume() {
		// When checking is set, the rows are cleared and page 1 is requested with noMoreData
		// reset.
		if (topicActivity.checking ) {
			blogAdapter.clearBlogs();
			blogAdapter.notifyDataSetChanged();
			pageNo = 1;
			noMoreData = false;
			requestBlogList(topicActivity.userId);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Cleared on every pause, so another reload needs the flag set again before the next
		// resume.
		topicActivity.checking = false;
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Only the network-settings view is handled; any other id does nothing.
		switch (v.getId()) {
		case R.id.checkConnected:
			NetworkSettingsUtils.openSettings(getActivity());
		break;
		default:
			break;
		}
	}
	
	/**
	 * EventBus delivers posted strings here on the main thread. "101" adds one to the selected
	 * row's repost count and "102" adds one to its reply count; for example, "4" becomes "5". This
	 * relies on selectedPosition still pointing at the row that was tapped.
	 */
	public void onEventMainThread(String item) {
		if("101".equals(item)){
			int count = Integer.valueOf(blogs.get(selectedPosition).forwardcount);
			blogs.get(selectedPosition).forwardcount = String.valueOf((count + 1));
			blogAdapter.notifyDataSetChanged();
		}
	    if("102".equals(item)){
	    	int count = Integer.valueOf(blogs.get(selectedPosition).replycount);
	    	blogs.get(selectedPosition).replycount = String.valueOf((count + 1));
			blogAdapter.notifyDataSetChanged();
		}
	}
	
	public void openReplyPage(int position){
		String className = getTopActivity(getActivity());
	    if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
         // With no user logged in, the login screen (request 20) opens only when the top
         // activity's class name does not contain ".LoginDialogActivity".
         if(!CommonUtils.containsString(className, ".LoginDialogActivity")){
           Intent intent = new Intent(getActivity(),LoginActivity.class);
           startActivityForResult(intent, 20);
           Toast.makeText(getActivity(), getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
         }
       }else{
        // Request code 21; the blog id and author id come from the row at position.
        Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
        intent.putExtra("blogid", blogs.get(position).id);
        intent.putExtra("type", "0");
        intent.putExtra("bloguserid", blogs.get(position).userid);
	    startActivityForResult(intent,21);
       }
	}
	
	public void followUser(String uid,String isDelete,int pos){
    	String className = getTopActivity(getActivity());
    	if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
            if(!CommonUtils.containsString(className, ".LoginDialogActivity")){
              Intent intent = new Intent(getActivity(), LoginActivity.class);
              startActivityForResult(intent, 20);
              Toast.makeText(getActivity(), getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
            }
          }else{
              // isDelete "0" follows and "1" unfollows. The row changes before the request is
              // sent, and pos −1 skips that change.
              if (isDelete.equals("0")&&pos!=-1) {
                  Toast toast =  Toast.makeText(getActivity(), R.string.user_add_follow, Toast.LENGTH_SHORT);
                  toast.show();
                  blogs.get(pos).isfollow ="1";
                  blogAdapter.notifyDataSetChanged();
               }else if(isDelete.equals("1")&&pos!=-1){
                   Toast toast =  Toast.makeText(getActivity(), R.string.user_remove_follow, Toast.LENGTH_SHORT);
                   toast.show();
                   blogs.get(pos).isfollow ="0";
                   blogAdapter.notifyDataSetChanged();
               }
         	   if(CommonUtils.isNetworkAvailable(getActivity())){
           	      JSONObject jsonObject = new JSONObject();
                  try {
					jsonObject.put("userid",ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
					jsonObject.put("followuserid", uid);
					jsonObject.put("isdelete", isDelete);
				} catch (JSONException e) {
					e.printStackTrace();
				}
                reqParam.clear();
                // Tag −1 falls outside finishQuery's switch, so the reply changes nothing here.
                exePostQureyForEncrypt(ApiConstants.API_BASE_URL+ApiConstants.USER_FOLLOW_ADD_PATH,jsonObject.toString(),false,-1);
                // A follow also marks as followed every row of viewType "0" by the same user.
                if(isDelete.equals("0")){
                	setFollow(uid);
                	blogAdapter.notifyDataSetChanged();
                }
          	  }else{
				Toast toast =  Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT);
				toast.show();
          	  }
        }
	}
	
	private void setFollow(String uid){
		int count = blogs.size();
		for(int i=0;i<count;i++){
			// Only rows of viewType "0" written by uid are marked.
			if(blogs.get(i).viewType.equals("0")&&blogs.get(i).userid.equals(uid))
				blogs.get(i).isfollow = "1";
		}
	}
	
	public void praiseBlog(String ispraised,String id,int pos,String uid){
		String className = getTopActivity(getActivity());
	    if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
	      if(!CommonUtils.containsString(className, ".LoginDialogActivity")){
	       Intent intent = new Intent(getActivity(), LoginActivity.class);
           startActivityForResult(intent, 20);
           Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
          }
      }else{
    	  // When ispraised is "0", the post is not yet praised: it becomes "1" and the count rises
    	  // by one. Otherwise it becomes "0" and the count drops by one. A null count counts as 0,
    	  // so a null count followed by a praise gives "1".
    	  if(ispraised.equals("0")){
    	    Toast toast =  Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT);
    	    toast.show();
    	    blogs.get(pos).ispraised = "1";
    	    int count = blogs.get(pos).praisecount == null ? 0 : Integer.parseInt(blogs.get(pos).praisecount);
    	    count = count+1;
    	    blogs.get(pos).praisecount = String.valueOf(count);
    	    blogAdapter.notifyDataSetChanged();
    	  }else{
    	    Toast toast =  Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT);
    	    toast.show();
    	    blogs.get(pos).ispraised = "0";
    	    int count = blogs.get(pos).praisecount == null ? 0 : Integer.parseInt(blogs.get(pos).praisecount);
    	    count = count-1;
    	    blogs.get(pos).praisecount = String.valueOf(count);
    	    blogAdapter.notifyDataSetChanged();
    	  }
     	 if(CommonUtils.isNetworkAvailable(getActivity())){
         	JSONObject jsonObject = new JSONObject();
    		try {
    			jsonObject.put("userid",ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
    			jsonObject.put("praisetype", "0");
    			jsonObject.put("praisetagid",id);
    			// isdelete carries the state before the tap, so "0" adds a praise and "1" removes
    			// it.
    			jsonObject.put("isdelete", ispraised);
    			jsonObject.put("bloguserid", uid);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
            reqParam.clear();
            exePostQureyForEncrypt(ApiConstants.API_BASE_URL+ApiConstants.BLOG_PRAISE_ADD_PATH,jsonObject.toString(),false,-1);
     	  }else{
		     Toast toast =  Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT);
		     toast.show();
     	 }
      }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 20 is the login screen; whatever it returns, the list is cleared and reloaded
		// from page 1.
		if (requestCode==20) {
			blogAdapter.clearBlogs();
			blogAdapter.notifyDataSetChanged();
			pageNo = 1;
			noMoreData = false;
			requestBlogList(topicActivity.userId);
		}
		if (requestCode==22){
			 // When a detail screen reports isDelete, the row it was opened from is removed.
			 boolean isDelete = data!=null ? data.getBooleanExtra("isDelete", false) : false;
			 if(isDelete&&selectedPosition!=-1&&blogAdapter!=null){
				 blogAdapter.removeBlog(selectedPosition);
				 selectedPosition = -1;
				 blogAdapter.notifyDataSetChanged();
			 }
			// Result 100 sets checking, so onResume reloads the list once.
			if (resultCode==100) {
				topicActivity.checking = true;
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked only when scrolling stops, so a fling past the end asks for at most one page.
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			int itemsLast = blogAdapter.getCount();  
			// Loads the next page only when the list rests with the last row fully in view and no
			// page is still loading.
			if(lastVisibleIndex == itemsLast && !noMoreData && !loadingPage){
				loadingPage = true;
				// Example: 20 rows, with first visible 15 and 5 visible, make lastVisibleIndex 20,
				// so page 2 is requested.
				pageNo ++;
				requestBlogList(topicActivity.userId);
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}
	
	/**
	 * Returns this so it can be chained after construction; it takes effect on the next parsed
	 * page.
	 */
	public TopicBlogFragment4 setListType(int type){
		this.listType = type;
		return this;
	}
	
}
