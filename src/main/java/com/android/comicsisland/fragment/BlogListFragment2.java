/*
 * Shows the signed-in user's own posts as a paged list and lets the user praise, reply to, repost
 * and open each post. onActivityCreated binds the ListView to BlogAdapter and requests page 1 with
 * request id 27; finishQuery parses each page and appends it. onScrollStateChanged asks for the
 * next page when scrolling stops on the last row. blogList is the same list object the adapter
 * holds, so changes made through either one show in the other. selectedPosition records the row
 * the user last opened, and onEventMainThread uses it to patch counts or remove that row when
 * EventBus events arrive.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogImagePreviewActivity;
import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.RePostDiscussActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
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
import com.android.comicsisland.widget.TipTextView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.comics.hotoon.oversea.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BlogListFragment2 extends BaseFragment implements View.OnClickListener,AbsListView.OnScrollListener{
	/**
	 * Set in onActivityCreated from getActivity(); loadBlogs and the scroll checks read it, so
	 * they must not run before that callback.
	 */
	private Context context;
	private ListView listView;
	private BlogAdapter adapter ;
	private DisplayImageOptions picOptions;
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions emptyOptions;
	/**
	 * Row of the post the user last opened (detail, reply, repost, more); -1 means none.
	 * onEventMainThread reads it to update or delete that row.
	 */
	private int selectedPosition = -1;
	/**
	 * Page number for the next request; it starts at 1, rises in onScrollStateChanged, drops by
	 * one in failQuery and resets to 1 on reloads.
	 */
	private int pageNo = 1;
	/**
	 * True once a page comes back with fewer than 20 posts; it stops further page requests until a
	 * reload clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * True while a request 27 is in flight; finishQuery and failQuery clear it, so at most one
	 * page request runs at a time.
	 */
	private boolean loadingPage = false;
	/**
	 * First visible position plus visible count, updated in onScroll; it equals the adapter count
	 * only when the last row is on screen.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * 5 minus the number of pinned posts (toptype "4") in the last parsed page; parseBlogList
	 * stores it per user.
	 */
	private long stickCount;
	private ImageView emptyView;
	private String pendingId = null;
	/**
	 * Owned by this fragment but handed to BlogAdapter by reference, so openReply, togglePraise
	 * and onEventMainThread index into the adapter's rows through it.
	 */
	private List<BlogListBean> blogList = new ArrayList<BlogListBean>();
	private DatabaseOperator userInfoManager;

	
	/**
	 * Installed as the list's item listener, but it does nothing; each row's own click listener
	 * set in getView opens the detail screen.
	 */
	class NoOpItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }

    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Options for post pictures and comic covers, decoded in RGB_565 to use less memory than
    	// ARGB_8888.
    	picOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
    	// Avatar options: the same default icon shows while loading and on failure, and images are
    	// cached on disk.
    	avatarOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.log_icon_normal)
        .showImageOnFail(R.drawable.log_icon_normal)
        .cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565).build();
    	// Options for the empty-list picture, built with both disk flags false.
    	emptyOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.drawable.discuss_null_bg, false, false);
    	// Registered here and unregistered in onDestroy; between the two, onEventMainThread
    	// receives String events on the main thread, which is EventBus 2's naming convention.
    	EventBus.getDefault().register(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	// Inflate the layout for this fragment
    	return inflater.inflate(R.layout.newfragment_publish_discuss, container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// context must be set before loadBlogs, which passes it to the network check.
		context = getActivity();
		userInfoManager = DatabaseOperator.getInstance(context);
		userInfoManager.open();
		// The list must exist before loadBlogs runs, because finishQuery appends to the adapter
		// created here.
		initListView();
		// First page request; it only goes out if the network is up and a uid is set.
		loadBlogs(ApiConstants.CURRENT_USER.uid);
    }

    private void initListView(){
		listView = (ListView) getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
		adapter = new BlogAdapter(blogList);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new NoOpItemClickListener());
		emptyView = (ImageView) getView().findViewById(R.id.emptyView);
    }

	/**
	 * Sends nothing when the network is down or the uid is empty; onScrollStateChanged checks the
	 * same before it advances pageNo.
	 */
	private void loadBlogs(String uid){
		// Both conditions are checked again in onScrollStateChanged before pageNo is raised, so a
		// skipped request never leaves pageNo advanced.
		if(CommonUtils.isNetworkAvailable(context) && !TextUtils.isEmpty(uid)){
			JSONObject jsobj = new JSONObject();
			try {
				jsobj.put("pageno", pageNo);
				// Page size is 20, and parseBlogList treats a shorter page as the last one.
				jsobj.put("pagesize", "20");
				jsobj.put("userid", ApiConstants.CURRENT_USER.uid == null?"":ApiConstants.CURRENT_USER.uid);
				jsobj.put("type", "1");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// reqParam belongs to the base fragment and is cleared so that no parameters from an
			// earlier request are sent with this one.
			reqParam.clear();
			// Set before sending so that onScrollStateChanged cannot start a second page request
			// while this one is running.
			loadingPage = true;
			// Id 27 is returned with the response in finishQuery or failQuery, which tells the
			// blog-list reply apart from other requests.
			exePostQureyAddToken(ApiConstants.API_BASE_URL
					+ ApiConstants.BLOG_LIST_PATH, jsobj.toString(), true, 27);
		}
	}

	@Override
	protected void finishQuery(String data, int reqid) {
        super.finishQuery(data, reqid);
        // The loading flag is cleared for request 27 even when data is null, so paging is not
        // blocked after an empty response.
        if (reqid == 27) {
            loadingPage = false;
        }
        if (data != null) {
            switch (reqid) {
                case 27:
                    // Posts are appended to the adapter here, so the emptiness check below sees
                    // the count after this page.
                    parseBlogList(data);
                    // The empty picture only replaces the list once a non-null response leaves the
                    // adapter with zero rows; a later page with posts does not hide it again.
                    if (adapter == null || adapter.getCount() <= 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        imageLoader.displayImage("drawable://2131231430", emptyView, emptyOptions, null);
                    }
                    break;
            }
        }
    }
	
	@Override
	protected void failQuery(Throwable error, String content, int reqid, String url) {
		super.failQuery(error, content, reqid, url);
		if (reqid == 27) {
			loadingPage = false;
			// Steps back the pageNo++ made in onScrollStateChanged, so the next scroll to the
			// bottom asks for the same page again.
			pageNo--;
		}
	}

	private void parseBlogList(String data) {
        try {
            String code = CommonUtils.getJsonField(data, "code");
            // Any code other than "200" shows the server's code_msg as a toast and adds nothing.
            if ("200".equals(code)) {
                String info = CommonUtils.getJsonField(data, "info");
                String listStr = CommonUtils.getJsonField(info, "list");
                // Needs more than 2 characters, so an empty JSON array "[]" or a blank string is
                // skipped without parsing.
                if (!TextUtils.isEmpty(listStr) && listStr.length() > 2) {
                    List<BlogListBean> infoList = JsonUtils2.fromJson(listStr, new TypeToken<ArrayList<BlogListBean>>(){}.getType());
                    if (infoList != null && !infoList.isEmpty()) {
                        // A page shorter than the requested 20 is taken as the last page; for
                        // example, 13 posts sets noMoreData and ends paging.
                        if (infoList.size() < 20) {
                            noMoreData = true;
                        }
                        // Recomputed from this page alone, so each parsed page overwrites the
                        // value stored below. Example: a page holding 2 posts with toptype "4"
                        // gives 5 - 2 = 3.
                        stickCount = 5;
                        for (int i = 0; i < infoList.size(); i++) {
                            // A post with a null toptype is counted as not pinned.
                            if ("4".equals(infoList.get(i).toptype)) {
                                stickCount -= 1;
                            }
                        }
                        //保存置顶个数
                        PrefsUtils.putLongForUser(context, "stick_count", ApiConstants.CURRENT_USER.uid, stickCount);
                        // appendBlogs adds to the list shared with blogList and calls
                        // notifyDataSetChanged, so the rows are redrawn here.
                        adapter.appendBlogs(infoList);
                    }
                }
            } else {
                ToastUtil.showLong(context, CommonUtils.getJsonField(data, "code_msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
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
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Turns each post in the shared list into a row: author header, text, counters, and one of
	 * several bodies (picture grid, comic card, removed-original notice) chosen by post type.
	 */
	class BlogAdapter extends BaseAdapter {
		private List<BlogListBean> blogs = new ArrayList<BlogListBean>();

		public BlogAdapter(List<BlogListBean> blogs) {
			// Keeps the caller's list object rather than a copy, which is why the fragment's
			// blogList and this adapter always hold the same rows.
			this.blogs = blogs;
		}

		public void appendBlogs(List<BlogListBean> blogList){
			this.blogs.addAll(blogList);
			notifyDataSetChanged();
		}
		
		/**
		 * Does not notify; callers call notifyDataSetChanged themselves after clearing, as do
		 * removeBlog and addBlogToTop.
		 */
		public void clearBlogs(){
			this.blogs.clear();
		}
		
		public void removeBlog(int position) {
		    this.blogs.remove(position);
		}

		public void addBlogToTop(BlogListBean blog) {
            this.blogs.add(0, blog);
        }
		
		@Override
		public int getCount() {
			return blogs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an out-of-range position instead of throwing.
			if (position < 0 || position >= blogs.size())
				return null;
			else
				return blogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, not a post id.
			return position;
		}
		
		/**
		 * Caches the row's child views in the view's tag so a reused row skips the findViewById
		 * lookups.
		 */
		class ViewHolder {
			public CircleImageView avatar;
			public TextView nameText;
			public TextView timeText;
			public TextView contentText;
			public LinearLayout favourLayout;
			public LinearLayout discussLayout;
			public LinearLayout repostLayout;
			public ImageView favourIcon;
			public ImageView discussIcon;
			public TextView favourCount;
			public TextView discussCount;
			public TextView repostCount;
			public ImageView levelIcon;
			public RelativeLayout weiboLayout;
			public RelativeLayout comicLayout;
			public RelativeLayout deleteLayout;
			public GridView picGrid;
			public TextView weiboContentText;
			public ImageView vIcon;
			public ImageView stickIcon;
			public ImageView concernIcon;
			public ImageView comicCover;
	        public TipTextView updateText;
	        public ImageView collectButton;
	        public TextView bookNameText;
	        public TextView bookTypeText;
	        public RatingBar bookRatingBar;
		}
		
		@Override
        public View getView(final int position, View convertView, final ViewGroup group) {
			// The post is captured as final so that the click listeners created below act on this
			// row's post even if the view is later reused for another row.
			final BlogListBean blog = blogs.get(position);
			ViewHolder viewHolder = null;
            // A new row is inflated and its views are looked up only when the ListView has no
            // recycled view to pass in.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.community_my_weibo_listview_item, null);
                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.item_icon);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.item_time);
                viewHolder.contentText = (TextView) convertView.findViewById(R.id.item_content);
				viewHolder.favourLayout = (LinearLayout) convertView.findViewById(R.id.favour_layout);
				viewHolder.discussLayout = (LinearLayout) convertView.findViewById(R.id.discuss_layout);
				viewHolder.repostLayout = (LinearLayout) convertView.findViewById(R.id.repost_layout);
				viewHolder.favourIcon = (ImageView) convertView.findViewById(R.id.favour);
				viewHolder.discussIcon = (ImageView) convertView.findViewById(R.id.discuss);
				viewHolder.favourCount = (TextView) convertView.findViewById(R.id.favour_count);
				viewHolder.discussCount = (TextView) convertView.findViewById(R.id.discuss_count);
				viewHolder.repostCount = (TextView) convertView.findViewById(R.id.repost_count);
				viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.image_level);
				viewHolder.weiboLayout = (RelativeLayout) convertView.findViewById(R.id.weibo_layout);
				viewHolder.weiboContentText = (TextView) convertView.findViewById(R.id.weibo_content);
				viewHolder.picGrid = (GridView) convertView.findViewById(R.id.mGridView);
				viewHolder.comicLayout = (RelativeLayout) convertView.findViewById(R.id.comic_layout);
				viewHolder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.delete_layout);
				viewHolder.comicCover = (ImageView) convertView.findViewById(R.id.comic_item_img);
				viewHolder.updateText = (TipTextView) convertView.findViewById(R.id.text_update);
				viewHolder.collectButton = (ImageView) convertView.findViewById(R.id.btn_collect);
				viewHolder.bookNameText = (TextView) convertView.findViewById(R.id.book_name);
				viewHolder.bookTypeText = (TextView) convertView.findViewById(R.id.book_type);
				viewHolder.bookRatingBar = (RatingBar) convertView.findViewById(R.id.book_level);
				viewHolder.concernIcon = (ImageView) convertView.findViewById(R.id.image_concern);
				viewHolder.vIcon = (ImageView) convertView.findViewById(R.id.item_v);
				viewHolder.stickIcon = (ImageView) convertView.findViewById(R.id.stick_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
            try {
            	// Hidden on every bind.
            	viewHolder.concernIcon.setVisibility(View.GONE);
            	viewHolder.nameText.setText(CommonUtils.nullToEmpty(blog.screenname));
    			if(!CommonUtils.isEmpty(blog.createtime)){
    				viewHolder.timeText.setText(CommonUtils.formatTime(blog.createtime));		
    			}
    			// The V badge is chosen from usertype by setV_Icon in the base fragment.
    			setV_Icon(blog.usertype, viewHolder.vIcon);
    			// Only toptype "4" shows the pinned corner; it is hidden otherwise so a reused row
    			// does not keep the badge of an earlier post.
    			if(!CommonUtils.isEmpty(blog.toptype) && blog.toptype.equals("4")){
                    viewHolder.stickIcon.setVisibility(View.VISIBLE);
                    viewHolder.stickIcon.setImageResource(R.drawable.zhiding_corner);
    			}else{
                    viewHolder.stickIcon.setVisibility(View.GONE);
    			}
    			
    			// Tapping anywhere on the row records the row and opens the detail screen with
    			// request code 22.
    			convertView.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					selectedPosition = position;
						Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
						intent.putExtra("id", blog.id);
						startActivityForResult(intent, 22);
    				}
    			});
    			
    			if(CommonUtils.isEmpty(blog.content)){
    				//微博为空
    				viewHolder.contentText.setVisibility(View.GONE);
    			}else{
    				viewHolder.contentText.setVisibility(View.VISIBLE);
    				viewHolder.contentText.setClickable(true);
    				// Posts marked havelink "1" get their text from getClickableContent; other
    				// posts are built by getClickableSpan from the extra info found in the text.
    				// Both take the post's @-mentions and topics.
    				if(blog.havelink != null && "1".equals(blog.havelink)){
    					viewHolder.contentText.setText(getClickableContent(blog.content, blog.ats,blog.topics));
        			}else{
        				ArrayList<ExtendInfoBean> extendInfoList = getExtendInfoBeans(blog.content);
        				viewHolder.contentText.setText(getClickableSpan(blog.content, blog.ats,blog.topics,extendInfoList,null));
        			}
        			// LinkMovementMethod is needed for the clickable spans in the text to receive
        			// taps.
        			viewHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
    			} 
				// The text view handles its own taps because LinkMovementMethod keeps them from
				// reaching the row's listener; a tap outside a link still opens the detail screen.
				viewHolder.contentText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedPosition = position;
						Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
						intent.putExtra("id", blog.id);
						startActivityForResult(intent, 22);
					}
				});
    			
    			imageLoader.displayImage(blog.profileimageurl, viewHolder.avatar, avatarOptions, null);
    			
    			// The avatar opens the author's profile screen with their avatar URL, name, level
    			// and user id.
    			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
                        Intent intent = new Intent(group.getContext(), TalentDetailActivity.class);
                        intent.putExtra("headurl", blog.profileimageurl);
                        intent.putExtra("username", blog.screenname);
                        intent.putExtra("level", blog.userlevel);
                        intent.putExtra("userid", blog.userid);
                        startActivity(intent);
    				}
    			});
    			
    			// Levels "1" to "9" choose level1 to level9, "10" chooses the manager badge, and
    			// any other value sets no background.
    			if (blog.userlevel != null) {
                    if (blog.userlevel.equals("1")) {
                        viewHolder.levelIcon.setBackgroundResource(R.drawable.level1);
                    } else if (blog.userlevel.equals("2")) {
                        viewHolder.levelIcon.setBackgroundResource(R.drawable.level2);
                    } else if (blog.userlevel.equals("3")) {
                        viewHolder.levelIcon.setBackgroundResource(R.drawable.level3);
                    } else if (blog.userlevel.equals("4")) {
                        viewHolder.levelIcon.setBackgroundResource(R.drawable.level4);
                    } else if (blog.userlevel.equals("5")) {
                        viewHolder.levelIcon.setBackgroundResource(R.drawable.level5);
                    } else if (blog.userlevel.equals("6")) {
                        viewHolder.levelIcon.setBackgroundResource(R.drawable.level6);
                    }else if (blog.userlevel.equals("7")) {
                        viewHolder.levelIcon.setBackgroundResource(R.drawable.level7);
                    }else if (blog.userlevel.equals("8")) {
                        viewHolder.levelIcon.setBackgroundResource(R.drawable.level8);
                    }else if (blog.userlevel.equals("9")) {
                        viewHolder.levelIcon.setBackgroundResource(R.drawable.level9);
                    }else if (blog.userlevel.equals("10")){
                    	viewHolder.levelIcon.setBackgroundResource(R.drawable.manager);
                    }
                }
    			// ispraised "1" shows the pressed heart and a red count; any other value shows the
    			// normal heart and grey.
    			if (blog.ispraised.equals("1")) {
    				viewHolder.favourIcon.setBackgroundResource(R.drawable.heart_pressed_2);
    				viewHolder.favourCount.setTextColor(Color.parseColor("#e7370c"));
    			} else {
    				viewHolder.favourIcon.setBackgroundResource(R.drawable.heart_normal_2);
    				viewHolder.favourCount.setTextColor(Color.parseColor("#999999"));
    			}
    			
    			// A null or "0" count shows a label in place of the number; the same rule applies
    			// to reposts and replies below.
    			if(blog.praisecount != null && !blog.praisecount.equals("0")){
    				viewHolder.favourCount.setText(blog.praisecount);
    			}else{
    				viewHolder.favourCount.setText(getString(R.string.bloglist_praise));
    			}
    			if(blog.forwardcount != null && !blog.forwardcount.equals("0")){
    				viewHolder.repostCount.setText(blog.forwardcount);
    			}else{
    				viewHolder.repostCount.setText(getString(R.string.bloglist_repost));
    			}
    			if(blog.replycount != null && !blog.replycount.equals("0")){
    				viewHolder.discussCount.setText(blog.replycount);
    			}else{
    				viewHolder.discussCount.setText("评论");
    			}
                viewHolder.favourLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the current ispraised value and this row's position; togglePraise
                        // then flips the state in blogList.
                        togglePraise(blog.ispraised, blog.id, position,blog.userid);
                    }
                });
                viewHolder.discussLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        // selectedPosition is set first so that a later "102" event adds one to
                        // this row's reply count.
                        openReply(position);
                    }
                });
    			
    			viewHolder.repostLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	selectedPosition = position;
						Intent intent = new Intent(getActivity(),RePostDiscussActivity.class);
						// Reposting a repost (type "3") passes on the original post from
						// forwardinfo, plus this post's text and author as the repost text and the
						// @ target. Otherwise a BlogItemBean is built from this post's fields.
						if(blog.type.equals("3")){
							intent.putExtra("author", blog.forwardinfo.screenname);
							intent.putExtra("repost_content",CommonUtils.isEmpty(blog.forwardinfo.content) ? "" : blog.forwardinfo.content);
							
							// The cover is the first picture's small URL when the post has
							// pictures, otherwise the author's avatar.
							intent.putExtra("coverurl", blog.forwardinfo.picurls != null && blog.forwardinfo.picurls.size() > 0 ?blog.forwardinfo.picurls.get(0).smallpictureurl:blog.forwardinfo.profileimageurl);
							Bundle bundle = new Bundle();
							bundle.putSerializable("ats", blog.ats);
							intent.putExtra("mBundle", bundle);
							intent.putExtra("repostContent", blog.content);
							intent.putExtra("atid", blog.userid);
							intent.putExtra("atscreenname", blog.screenname);
							intent.putExtra("repostBean", blog.forwardinfo);
						}else{
							intent.putExtra("author", blog.screenname);
							intent.putExtra("repost_content",CommonUtils.isEmpty(blog.content) ? "" : blog.content);
							intent.putExtra("coverurl", blog.picurls != null && blog.picurls.size() > 0 ?blog.picurls.get(0).smallpictureurl:blog.profileimageurl);
							BlogItemBean forwardinfoBean= new BlogItemBean();
							forwardinfoBean.typetagid = blog.typetagid;
							forwardinfoBean.id = blog.id;
							forwardinfoBean.userlevel = blog.userlevel;
							forwardinfoBean.forwardsourceid=blog.forwardsourceid;
							if(blog.picurls != null)
							 forwardinfoBean.picurls = blog.picurls;
							forwardinfoBean.forwardcount = blog.forwardcount;
							forwardinfoBean.score = blog.score;
							if(null!=blog.bookinfo)
							 forwardinfoBean.bookinfo = blog.bookinfo;
							if(blog.ats != null)
							 forwardinfoBean.ats = blog.ats;
							forwardinfoBean.goodtype = blog.goodtype;
							forwardinfoBean.createtime = blog.createtime;
							forwardinfoBean.replycount = blog.replycount;
							forwardinfoBean.praisecount = blog.praisecount;
							forwardinfoBean.userid = blog.userid;
							forwardinfoBean.type = blog.type;
							forwardinfoBean.content = blog.content;
							if(blog.topics != null)
							 forwardinfoBean.topics = blog.topics;
							intent.putExtra("repostBean", forwardinfoBean);
						}
						
						startActivity(intent);
                    }
                });
    			// flag picks the row body: 1 plain post, 2 comic post with bookinfo, 3 repost of a
    			// plain post, 4 repost of a comic post with bookinfo, 5 repost whose original
    			// (forwardinfo) is null. 0 means none of these, and every body is hidden.
    			int flag = 0;
				BlogItemBean dataSource = new BlogItemBean();
				if(blog.type.equals("1")){ //普通博文
					flag = 1;
				}else if(blog.type.equals("2") && null!=blog.bookinfo){ //漫画博
					flag = 2;
				}else if(blog.type.equals("3") && null!=blog.forwardinfo && blog.forwardinfo.type.equals("1")){ //普通转发
					flag = 3;
				}else if(blog.type.equals("3") && null!=blog.forwardinfo && blog.forwardinfo.type.equals("2") && null!=blog.forwardinfo.bookinfo){ //漫画转发
					flag = 4;
				}else if(blog.type.equals("3") && null== blog.forwardinfo){//转发微博已删除
					flag = 5;
				}
				// The quoted-original text is hidden by default and only shown again for flags 3
				// and 4 that have content.
				viewHolder.weiboContentText.setVisibility(View.GONE);
				// For the post's own body, a new BlogItemBean is filled from the post; for
				// reposts, dataSource is the original post itself.
				if(flag==1 || flag==2){
					dataSource.typetagid = blog.typetagid;
					dataSource.id = blog.id ;
					dataSource.userlevel = blog.userlevel;
					dataSource.forwardsourceid=blog.forwardsourceid;
					if(blog.picurls != null)
					 dataSource.picurls = blog.picurls;
					dataSource.forwardcount = blog.forwardcount;
					dataSource.score = blog.score;
					if(null!=blog.bookinfo){
						dataSource.bookinfo = blog.bookinfo;
					}
					if(blog.ats != null)
					 dataSource.ats = blog.ats;
					dataSource.goodtype = blog.goodtype;
					dataSource.createtime = blog.createtime;
					dataSource.replycount = blog.replycount;
					dataSource.praisecount = blog.praisecount;
					dataSource.userid = blog.userid;
					if(blog.topics != null)
					 dataSource.topics = blog.topics;
				}else if(flag==3 || flag==4){
					dataSource = blog.forwardinfo;
					if(!CommonUtils.isEmpty(dataSource.content)){
						viewHolder.weiboContentText.setVisibility(View.VISIBLE);
						// Quotes the original as "@name:content" and passes the name length, so
						// for "@Ann:hi" the length given is 3.
						viewHolder.weiboContentText.setText(getRepostSpan("@"+dataSource.screenname+":"+dataSource.content, dataSource.screenname.length(),dataSource.userid));
						viewHolder.weiboContentText.setMovementMethod(LinkMovementMethod.getInstance());
						viewHolder.weiboContentText.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                    	selectedPosition = position;
								Intent intent = new Intent(getActivity(),NewWeiboDetailActivity.class);
								intent.putExtra("id",blog.id);
								startActivityForResult(intent, 22);
		                    }
		                });
					}
				}
				// Picture bodies: a plain post gets a white background and a repost a light grey
				// one, so the original looks nested.
				if(flag==1 || flag==3){
					viewHolder.picGrid.setVisibility(View.VISIBLE);
					viewHolder.comicLayout.setVisibility(View.GONE);
					viewHolder.deleteLayout.setVisibility(View.GONE);
					if(flag == 1){
						viewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
					}else if(flag ==3){
						viewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
					}
					if(dataSource.picurls != null && dataSource.picurls.size() > 0){
						List<WeiboPicUrlBean> newWeiboPics=new ArrayList<WeiboPicUrlBean>();
						newWeiboPics.addAll(dataSource.picurls);
						boolean isTruncated = false;//是否截断多于前9张
						// Keeps only the first 9 pictures; isTruncated tells PicGridAdapter to
						// show the "more" mark on the ninth cell.
						while (newWeiboPics.size() > 9) {
							newWeiboPics.remove(9);
							isTruncated = true;
						}
						int dataSize = newWeiboPics.size();
						// Cell width is one third of the screen width minus dipToPx(20). For
						// example, on a 1080-pixel screen where dipToPx(20) is 60, this gives 340
						// pixels.
						int ninepicWidth=(screenWidth-DensityUtils.dipToPx(getActivity(), 20))/3;
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)viewHolder.picGrid.getLayoutParams();
						// The grid height follows the row count, one cell height per row plus
						// dipToPx(5) for each row. Using the width of 340 above, 5 pictures give 2
						// rows: 680 + dipToPx(10).
						if(dataSize>6){
							params.height=ninepicWidth*3+DensityUtils.dipToPx(getActivity(), 15);
						}else if(dataSize>3){
							params.height=ninepicWidth*2+DensityUtils.dipToPx(getActivity(), 10);
						}else{
							params.height=ninepicWidth+DensityUtils.dipToPx(getActivity(), 5);
						}
						viewHolder.picGrid.setLayoutParams(params);
						PicGridAdapter picAdapter = new PicGridAdapter(blog.id, isTruncated, position);
						viewHolder.picGrid.setAdapter(picAdapter);
						List<WeiboPicUrlBean> picLists=new ArrayList<WeiboPicUrlBean>();
						
						// Rows are padded to 3 cells with "-2" placeholders, so 1, 4 and 7
						// pictures get two placeholders, 2, 5 and 8 get one, and 3, 6 and 9 get
						// none. For example, 5 pictures give 6 cells.
						if (dataSize == 1 ||dataSize == 4 ||dataSize == 7) {
							picLists.addAll(newWeiboPics);
							picLists.add(new WeiboPicUrlBean("-2"));
							picLists.add(new WeiboPicUrlBean("-2"));
							picAdapter.addList(picLists);
						}else if(dataSize == 2 ||dataSize == 5 ||dataSize == 8){
							picLists.addAll(newWeiboPics);
							picLists.add(new WeiboPicUrlBean("-2"));
							picAdapter.addList(picLists);
						}else{
							picAdapter.addList(newWeiboPics);
						}
						// A copy in a final local, because the listener below needs the flag and
						// flag itself is not final.
						final int flagTypeGrid=flag;
						viewHolder.picGrid.setOnItemClickListener(new  AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position1,
									long id){
								// Cells at or past the picture count are placeholders and open the
								// detail screen; any other cell opens the preview on that picture.
								// position1 is the cell index, while position is the row index
								// captured from getView.
								if(position1>=(flagTypeGrid==1?blog.picurls.size():blog.forwardinfo.picurls.size())){
									selectedPosition = position;
									Intent intent = new Intent(getActivity(),NewWeiboDetailActivity.class);
									intent.putExtra("id",blog.id);
									startActivityForResult(intent, 22);
								}else{
									Intent intent = new Intent(getActivity(),BlogImagePreviewActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("picurls",flagTypeGrid==1?blog.picurls:blog.forwardinfo.picurls);
									intent.putExtra("mBundle", bundle);
									intent.putExtra("position", position1);
									startActivity(intent);
								}
							}
						});
					}else{
						viewHolder.picGrid.setVisibility(View.GONE);
					}
				}else if(flag==2 || flag==4){
					viewHolder.picGrid.setVisibility(View.GONE);
					viewHolder.comicLayout.setVisibility(View.VISIBLE);
					viewHolder.deleteLayout.setVisibility(View.GONE);
					if(flag == 2){
						viewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
					}else if(flag ==4){
						viewHolder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
					}
					viewHolder.comicLayout.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	Intent intent = new Intent(getActivity(),BookDetailActivity.class);
							intent.putExtra("bigBookId",blog.type.equals("3")?blog.forwardinfo.bookinfo.id:blog.bookinfo.id);
							startActivity(intent);
	                    }
					 });
					viewHolder.bookNameText.setText(CommonUtils.isEmpty(dataSource.bookinfo.bookname)?"":dataSource.bookinfo.bookname);
					viewHolder.bookTypeText.setText(dataSource.bookinfo.author);
					if(!TextUtils.isEmpty(dataSource.score)){
						// The score is halved for the rating bar, so a score of "8.6" shows 4.3
						// stars.
						viewHolder.bookRatingBar.setRating(Float.parseFloat(dataSource.score)/2);
					}
					imageLoader.displayImage(dataSource.bookinfo.coverurl, viewHolder.comicCover, picOptions, null);
					if (!TextUtils.isEmpty(dataSource.bookinfo.superscript)) {
						viewHolder.updateText.setVisibility(View.VISIBLE);
						viewHolder.updateText.setText(dataSource.bookinfo.superscript);
					}else{
						// INVISIBLE rather than GONE, so the label still takes up its space in the
						// card layout.
						viewHolder.updateText.setVisibility(View.INVISIBLE);
					}
					viewHolder.collectButton.setOnClickListener(new View.OnClickListener() {
		                   @Override
		                   public void onClick(View v) {
		               		// The collect button chooses the book id the same way as the card
		               		// click above.
		               		collectBook(blog.type.equals("3")?blog.forwardinfo.bookinfo.id:blog.bookinfo.id);
		                   }
		               });
				}else if(flag==5){
					// Flag 5 shows only the notice layout used when the reposted original is null.
					viewHolder.deleteLayout.setVisibility(View.VISIBLE);
					viewHolder.picGrid.setVisibility(View.GONE);
					viewHolder.comicLayout.setVisibility(View.GONE);
					viewHolder.weiboContentText.setVisibility(View.GONE);
				}else{
					viewHolder.deleteLayout.setVisibility(View.GONE);
					viewHolder.picGrid.setVisibility(View.GONE);
					viewHolder.comicLayout.setVisibility(View.GONE);
					viewHolder.weiboContentText.setVisibility(View.GONE);
				}
			} catch (NullPointerException e) {
				
			}
        return convertView;
        }
	}
	
	@Override
	public void onClick(View v) {
		// Only the checkConnected view is handled; it opens the device's network settings.
		switch (v.getId()) {
			case R.id.checkConnected:
				NetworkSettingsUtils.openNetworkSettings(getActivity());
				break;
		}
	}
	
	public void onEventMainThread(String event) {
		// "101" adds one to the repost count, and "102" below adds one to the reply count, of the
		// row in selectedPosition. For example, a count of "4" becomes "5".
		if ("101".equals(event)) {
			blogList
					.get(selectedPosition).forwardcount = String.valueOf(Integer
					.valueOf(blogList.get(selectedPosition).forwardcount) + 1);
			adapter.notifyDataSetChanged();
		}

		if ("102".equals(event)) {
			blogList
					.get(selectedPosition).replycount = String.valueOf(Integer
					.valueOf(blogList.get(selectedPosition).replycount) + 1);
			adapter.notifyDataSetChanged();
		}
		
		// Removal only happens when a row is recorded; selectedPosition is then reset to -1 so a
		// repeated event removes nothing more.
		if("delete_weibo".equals(event) && selectedPosition != -1){
			if(adapter != null){
				adapter.removeBlog(selectedPosition);
				selectedPosition = -1;
				adapter.notifyDataSetChanged();
			}
		}
		// "top_self" reloads from page 1: rows are cleared, paging state is reset and a new first
		// page is requested.
		if("top_self".equals(event)){
           adapter.clearBlogs();
           adapter.notifyDataSetChanged();
           pageNo = 1;
           noMoreData = false;
           loadBlogs(ApiConstants.CURRENT_USER.uid);
       }
	}
	
	/**
	 * 添加回复
	 */
	public void openReply(int cursor) {
		// Without a uid, the login screen opens with request code 20 unless the login dialog is
		// already on top. onActivityResult then reloads the list for code 20 whatever the result
		// code.
		String className = getTopActivity(getActivity());
		if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
			if(!CommonUtils.isTopActivity(className, ".LoginDialogActivity")){
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
				Toast.makeText(getActivity(), getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
			// cursor indexes blogList, which is the adapter's list, so it is the row position
			// passed in from getView.
			intent.putExtra("blogid", blogList.get(cursor).id);
			intent.putExtra("type", "0");
			intent.putExtra("bloguserid", blogList.get(cursor).userid);
			// Request code 21 is not handled in onActivityResult; the reply count changes through
			// the "102" event instead.
			startActivityForResult(intent, 21);
		}
	}
	
	/**
	 * 点赞
	 */
	public void togglePraise(final String isPraised, final String bloId,
			final int curIndex,final String bloguser) {
		// Login works as in openReply, with a different toast text.
		String className = getTopActivity(getActivity());
		if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
			if(!CommonUtils.isTopActivity(className, ".LoginDialogActivity")){
				startActivityForResult(new Intent(getActivity(), LoginActivity.class), 20);
				Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
			}
		} else {
			// The row is updated at once, before any request: "0" becomes praised with count + 1
			// (for example "7" becomes "8"), and any other value becomes "0" with count - 1.
			if (isPraised.equals("0")) {
				Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
				blogList
						.get(curIndex).ispraised = "1";
				// A null count counts as 0; otherwise it must be a numeric string, because a ""
				// count throws NumberFormatException.
				int newNum = (blogList.get(curIndex).praisecount == null ? 0 : Integer.parseInt(blogList.get(curIndex).praisecount))+1;
				blogList
				.get(curIndex).praisecount = String.valueOf(newNum);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
				blogList
						.get(curIndex).ispraised = "0";
				int newNum = (blogList.get(curIndex).praisecount == null ? 0 : Integer.parseInt(blogList.get(curIndex).praisecount))-1;
				blogList
				.get(curIndex).praisecount = String.valueOf(newNum);
				adapter.notifyDataSetChanged();
			}
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				JSONObject jsobj = new JSONObject();
				try {
					jsobj.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
					jsobj.put("praisetype", "0");
					jsobj.put("praisetagid", bloId);
					// isdelete carries the state from before the tap, so "0" adds a praise and "1"
					// removes one.
					jsobj.put("isdelete", isPraised);
					jsobj.put("bloguserid",bloguser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reqParam.clear();
				// Request id -1 matches no case in finishQuery, so the reply does not change the
				// list. With no network the request is not sent, but the local change above stays.
				exePostQureyForEncrypt(ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH,
						jsobj.toString(),false,-1);
			} else {
				Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 20 is the login screen started by openReply and togglePraise; after it returns the
		// list reloads from page 1 for the current uid.
		if (requestCode == 20) {
			adapter.clearBlogs();
			adapter.notifyDataSetChanged();
			pageNo = 1;
			noMoreData = false;
			loadBlogs(ApiConstants.CURRENT_USER.uid);
		} 
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			// The adapter's total row count, not the number of rows on screen.
			int visibleCount = adapter.getCount();
			// lastVisibleIndex, set in onScroll, equals the item count only when the last row is
			// visible, so the next page is loaded when scrolling stops at the bottom.
			// pageNo rises only when the request is sent and no page is still loading; failQuery
			// steps it back.
			if (lastVisibleIndex == visibleCount && noMoreData == false && !loadingPage
					&& CommonUtils.isNetworkAvailable(context) && !TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
				pageNo++;
				loadBlogs(ApiConstants.CURRENT_USER.uid);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with first item 15 and 5 visible rows this gives 20; with 20 rows loaded,
		// onScrollStateChanged then requests the next page.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	/**
	 * Fills one post's picture grid. Real pictures load into square cells, "-2" entries leave
	 * empty cells, and the ninth cell can carry a "more" mark that opens the post.
	 */
	class PicGridAdapter extends BaseListAdapter<WeiboPicUrlBean> {
		private String blogId;
		private boolean isTruncated;
		/**
		 * Row position of the owning post in the list, stored so the "more" mark can set
		 * selectedPosition.
		 */
		private int position;
		
		public PicGridAdapter(String blogId,boolean isTruncated, int position) {
			this.blogId = blogId;
			this.isTruncated = isTruncated;
			this.position = position;
		}
		
		@Override
		public int getContentView() {
			return R.layout.blog_ninepic_girdview_item;
		}

		@Override
		public void initView(View view, final int index, final ViewGroup group) {
			WeiboPicUrlBean bean=getItem(index);
			ImageView iconView = getView(view, com.facebook.R.id.image);
			ImageView markView = getView(view, R.id.mark);
			ImageView moreView = getView(view, R.id.more);
			
			// Uses the same width as the grid-height calculation in getView, so the cell heights
			// match the height given to the grid.
			int ninePicWidth=(screenWidth-DensityUtils.dipToPx(getActivity(), 20))/3;
		    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
		    lp.height = ninePicWidth;
		    iconView.setLayoutParams(lp);
			
			//第9张图片在截断时显示更多标识
			if (index == 8 && isTruncated) {
				moreView.setVisibility(View.VISIBLE);
			} else {
				moreView.setVisibility(View.GONE);
			}
	
			moreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPosition = position;
					Intent intent = new Intent(getActivity(),NewWeiboDetailActivity.class);
					intent.putExtra("id",blogId);
					startActivityForResult(intent, 22);
				}
			});
			// Entries whose blogid is "-2" are the padding cells added in getView. They are made
			// INVISIBLE so they keep their grid space.
			if(!bean.blogid.equals("-2")){
				iconView.setVisibility(View.VISIBLE);
				// The GIF mark shows when the small picture URL contains ".gif" in any letter
				// case.
				if (bean.smallpictureurl.toLowerCase().indexOf(".gif")!= -1) {
					markView.setVisibility(View.VISIBLE);
				} else {
					markView.setVisibility(View.GONE);
				}
				imageLoader.displayImage(bean.smallpictureurl,iconView,picOptions,null);
			}else{
				iconView.setVisibility(View.INVISIBLE);
				markView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
