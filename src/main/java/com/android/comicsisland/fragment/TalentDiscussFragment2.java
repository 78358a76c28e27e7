/*
 * Shows one user's posts on a profile screen as a paged list, and handles each row's like, reply,
 * repost, picture and book actions. onActivityCreated opens the database helper, builds the list
 * and requests page one. finishQuery passes request 27 results to parseBlogList, which appends
 * them to blogList and advances pageNo. Scrolling to the last row while the list is at rest
 * requests the next page. blogList is the same list object the BlogListAdapter holds, so changes
 * made through either one are seen by both. selectedPosition remembers the row last opened, so
 * EventBus string events can raise that row's counts or remove it, while login results and
 * "top_self" events clear the list and reload from page one.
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
import com.android.comicsisland.bean.WeiboDetailBean;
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
 * Acts as its own scroll listener, which drives paging, and its own click listener for the
 * network-settings button.
 */
public class TalentDiscussFragment2 extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Created in initViews over blogList; many calls below use it without a null check, so they
     * assume initViews has already run.
     */
    private BlogListAdapter adapter;
    private ListView listView;
    /**
     * pageNo is the next page to request and starts at 1; selectedPosition is -1 when no row is
     * selected; lastVisibleIndex is firstVisibleItem + visibleItemCount from the latest onScroll
     * call.
     */
    private int pageNo = 1,selectedPosition = -1,lastVisibleIndex = 0;
    private TalentDetailActivity talentActivity;
    /**
     * Set true when a page comes back with fewer than 20 posts; while it is true, scrolling no
     * longer requests more pages.
     */
    private boolean noMoreData = false;
    /**
     * True from the moment a page request is sent until finishQuery or failQuery sees request code
     * 27, so that scroll events cannot send a second request for the same page.
     */
    private boolean loadingPage = false;
    private View footerDivider;
    private ImageView emptyImage;
    private TextView emptyText;
    /**
     * Five minus the number of pinned posts in the latest page parsed; parseBlogList stores it in
     * preferences.
     */
    private long stickCount;
    private String cachedText = null;
    /**
     * picImageOptions is used for grid pictures and book covers, listImageOptions for avatars, and
     * emptyImageOptions for the empty-state image.
     */
    private DisplayImageOptions picImageOptions,listImageOptions,emptyImageOptions;
    private DatabaseOperator stateHelper;
    /**
     * Shared by reference with the adapter, so row index i here is also adapter position i.
     */
    private List<BlogListBean> blogList = new ArrayList<BlogListBean>();
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Grid and cover images are scaled to exact size and decoded as RGB_565, which uses half
        // the memory of ARGB_8888 per pixel.
        picImageOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(com.peltario.comic.bubble.R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        // Avatars show the same placeholder while loading and on failure, and are cached on disk.
        listImageOptions = new DisplayImageOptions.Builder()
	       .showImageOnLoading(R.drawable.log_icon_normal)
	       .showImageOnFail(R.drawable.log_icon_normal)
	       .cacheOnDisc(true)
	       .imageScaleType(ImageScaleType.EXACTLY)
	       .bitmapConfig(Bitmap.Config.RGB_565).build();
        emptyImageOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(R.drawable.q5, false, false);
        // Paired with the unregister call in onDestroy; the string events arrive in
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.newfragment_publish_discuss, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before the helper, initViews and loadBlogs, which all use it.
        talentActivity = (TalentDetailActivity) getActivity();
        // The helper is a shared instance and is opened here before the rest of the fragment uses
        // it.
        stateHelper = DatabaseOperator.getInstance(talentActivity);
		stateHelper.open();
        initViews();
        // Loads the profile owner's posts, page one at this point, because pageNo starts at 1.
        loadBlogs(talentActivity.targetUserId);
    }
    
    private void initViews() {
        listView = (ListView) getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The adapter gets the fragment's own blogList, not a copy.
        adapter = new BlogListAdapter(blogList);
        listView.setAdapter(adapter);
        listView.setDivider(null); 
        listView.setOnScrollListener(this);
        // Rows set their own click listeners in getView, so this list-level listener does nothing.
        listView.setOnItemClickListener(new NoOpItemClickListener());
        
        emptyImage = (ImageView) getView().findViewById(R.id.emptyView);
    	emptyText = (TextView) getView().findViewById(R.id.emptyView_text);
    	footerDivider = getView().findViewById(R.id.view);
    	
    	// The footer divider is hidden only when the logged-in user is viewing their own profile,
    	// meaning CURRENT_USER.uid equals targetUserId.
    	if(!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && ApiConstants.CURRENT_USER.uid.equals(talentActivity.targetUserId))
    		footerDivider.setVisibility(View.GONE);
    	else 
    		footerDivider.setVisibility(View.VISIBLE);
    }
    
    /**
     * Does nothing when offline or when targetId is empty. pageNo advances only when a page of
     * posts arrives.
     */
    private void loadBlogs(String targetId) {
		// Nothing is sent and loadingPage stays unchanged when the network is down or the target
		// id is empty.
		if (CommonUtils.isNetworkAvailable(talentActivity) && !TextUtils.isEmpty(targetId)) {
			JSONObject json = new JSONObject();
			try {
				json.put("pageno", pageNo);
				// The page size of 20 matches the threshold parseBlogList uses to decide that no
				// more pages exist.
				json.put("pagesize", "20");
				// userid is added only when someone is logged in; a guest's request leaves it out.
				if(!CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid))
					json.put("userid", ApiConstants.CURRENT_USER.uid);
				json.put("type", "1");
				json.put("targetuserid", targetId);
			} catch (JSONException e) {
			    e.printStackTrace();
			}
			// reqParam is inherited shared request state and is cleared before every request this
			// class sends.
			reqParam.clear();
			String likeUrl = ApiConstants.API_BASE_URL + ApiConstants.BLOG_LIST_PATH;
			// Set before the request goes out, so the scroll listener is already blocked while the
			// request is in flight.
			loadingPage = true;
			// Request code 27 is what finishQuery and failQuery use to recognise the result of a
			// page request.
			exePostQureyAddToken(likeUrl, json.toString(), false, 27);
		}
	}
    
    @Override
    protected void failQuery(Throwable error, String content, int requestCode, String url) {
        super.failQuery(error, content, requestCode, url);
        // Clearing the flag on failure lets the next scroll to the bottom try the same page again,
        // because pageNo did not advance.
        if(requestCode == 27) loadingPage = false;
    }
    
    @Override
    protected void finishQuery(String result, int requestCode) {
        super.finishQuery(result, requestCode);
        // The flag is reset before the null check, so a null result still lets later pages load.
        if(requestCode == 27) loadingPage = false;
        if(result == null) return;
        switch(requestCode) {
        case 27:
        	parseBlogList(result);
        	// The empty state depends on the whole list, not on this page: if a later page adds
        	// nothing, the earlier rows stay visible.
        	if(adapter == null || (adapter != null && adapter.getCount() <= 0)) {
        		listView.setVisibility(View.GONE);
            	emptyImage.setVisibility(View.VISIBLE);
            	emptyText.setVisibility(View.VISIBLE);
            	// Own profile and someone else's profile get different empty-state layouts; when
            	// targetUserId is empty, only the visibility changes.
            	if(!TextUtils.isEmpty(talentActivity.targetUserId)) {
	        		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)emptyImage.getLayoutParams();
	        		if(!TextUtils.isEmpty(ApiConstants.CURRENT_USER.uid) && ApiConstants.CURRENT_USER.uid.equals(talentActivity.targetUserId)) {
	        			// Own profile: 27dp top margin, grey 14sp text and its own tip string.
	        			params.setMargins(0, DensityUtils.dip2px(talentActivity, 27), 0, 0);
	        			imageLoader.displayImage("drawable://2131232322", emptyImage, emptyImageOptions, null);
		            	emptyText.setTextColor(0xffbbbbbb);
		            	emptyText.setTextSize(14);
		            	emptyText.setText(talentActivity.getResources().getString(R.string.mine_talent_discuss_empty_tips));
	        		} else {
	        			// Another user's profile: 45dp top margin, dark 16sp text and a different
	        			// tip string.
	        			params.setMargins(0, DensityUtils.dip2px(talentActivity, 45), 0, 0);
	        			imageLoader.displayImage("drawable://2131232190", emptyImage, emptyImageOptions, null);
	        			emptyText.setText(talentActivity.getResources().getString(R.string.other_talent_discuss_empty_tips));
		            	emptyText.setTextColor(0xff333333);
		            	emptyText.setTextSize(16);
	        		}
	        		// The params are set again so that the changed top margin takes effect.
	        		emptyImage.setLayoutParams(params);
            	}
        	} else {
        		listView.setVisibility(View.VISIBLE);
        		emptyImage.setVisibility(View.GONE);
        		emptyText.setVisibility(View.GONE);
        	}
        	break;
        }
    }
    
	private void parseBlogList(String result) {
		try {
			// Only code "200" is parsed; any other code shows the server's code_msg in a toast and
			// leaves the list as it was.
			if ("200".equals(CommonUtils.getJsonValue(result, "code"))) {
				String strInfo = CommonUtils.getJsonValue(result, "info");
				String strList = CommonUtils.getJsonValue(strInfo, "list");
				// A length above 2 rules out an empty JSON array "[]", so an empty page changes
				// nothing, not even pageNo.
				if (!TextUtils.isEmpty(strList) && strList.length() > 2) {
					Type type = new TypeToken<ArrayList<BlogListBean>>() {
					}.getType();
					List<BlogListBean> blogs = JsonUtils2.fromJson(strList, type);
					if (blogs != null && !blogs.isEmpty()) {
						// A full page of 20 means more may follow; for example, 13 posts on page 3
						// marks the end and stops scroll loading.
						if (blogs.size() < 20) 
							noMoreData = true;
						
						// The count restarts at 5 for each page and drops by one per pinned post
						// (toptype "4"); for example, 2 pinned posts leave 3. It is stored under
						// "stick_count" for the current user's uid.
						stickCount = 5;
						for (int i = 0; i < blogs.size(); i++) {
							// A null toptype counts as not pinned.
							if("4".equals(blogs.get(i).toptype))
								stickCount--;
						}
						PrefsUtils.putLong(talentActivity, "stick_count", ApiConstants.CURRENT_USER.uid, stickCount);
						// appendBlogs adds the posts to blogList and refreshes the list itself.
						adapter.appendBlogs(blogs);
						// Advanced only after a non-empty page is appended, so the next request
						// asks for the following page.
						pageNo++;
					} 
				} 
			} else {
				ToastUtil.showLong(talentActivity, CommonUtils.getJsonValue(result, "code_msg"));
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
        // Unregistering here stops events from reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The checkConnected button opens the device's network settings.
        case R.id.checkConnected:
            NetworkSettingsUtils.openSettings(getActivity());
            break;
        }
    }
    
    /**
     * Event "101" adds one to the selected row's forwardcount and "102" adds one to its
     * replycount. Both depend on selectedPosition, which a row click sets before it opens the
     * child screen.
     */
    public void onEventMainThread(String event) {
        if("101".equals(event)) {
            blogList.get(selectedPosition).forwardcount = String.valueOf(Integer.valueOf(blogList.get(selectedPosition).forwardcount) + 1);
            adapter.notifyDataSetChanged();
        }
        
        if("102".equals(event)) {
            blogList.get(selectedPosition).replycount = String.valueOf(Integer.valueOf(blogList.get(selectedPosition).replycount) + 1);
            adapter.notifyDataSetChanged();
        }
        
        if("delete_weibo".equals(event)) {
        	// A delete removes only the selected row, and only if one is selected; the selection
        	// is then cleared so a second delete event removes nothing.
        	if(selectedPosition != -1 && adapter != null) {
				adapter.removeBlog(selectedPosition);
				selectedPosition = -1;
				adapter.notifyDataSetChanged();
			}
        }
        
        if("top_self".equals(event)) {
        	// Clears the rows and reloads from page one, requesting the current user's own posts.
        	adapter.clearBlogs();
			adapter.notifyDataSetChanged();
        	pageNo = 1;
			loadBlogs(ApiConstants.CURRENT_USER.uid);
		}
    }
    
    /**
     * Adapter for one post's picture grid. blogId is the post that the "more" cell opens,
     * showMoreIcon says that pictures were cut to nine, and position is that post's row index in
     * the outer list.
     */
    class NinePicAdapter extends BaseListAdapter<WeiboPicUrlBean> {
		private String blogId;
		private boolean showMoreIcon;
		private int position;
		
        public NinePicAdapter(String blogId, boolean showMoreIcon, int position) {
        	this.blogId = blogId;
        	this.showMoreIcon = showMoreIcon;
        	this.position = position;
        }

        @Override
        public int getContentView() {
            return R.layout.blog_ninepic_girdview_item;
        }

        @Override
        public void initView(View view, int position, ViewGroup parent) {
            WeiboPicUrlBean bean = getItem(position);
            ImageView image = (ImageView) this.getView(view, com.facebook.R.id.image);
            ImageView markImage = (ImageView) this.getView(view, R.id.mark);
            ImageView moreImage = (ImageView) this.getView(view, R.id.more);
            // The "more" overlay appears only on the ninth cell (index 8), and only when the post
            // had more than nine pictures.
            if(position == 8 && showMoreIcon)
            	moreImage.setVisibility(View.VISIBLE);
            else 
            	moreImage.setVisibility(View.GONE);
            moreImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the outer row index, not the cell index, so that events after the
					// detail screen update the right row.
					selectedPosition = NinePicAdapter.this.position;
					Intent i = new Intent(TalentDiscussFragment2.this.getActivity(), NewWeiboDetailActivity.class);
			    	i.putExtra("id", blogId);
			    	TalentDiscussFragment2.this.startActivityForResult(i, 22);
				}
            });
            
            // Cell height is a third of the screen width minus 20dp; for example, a 1080px screen
            // at density 3 gives (1080 - 60) / 3 = 340px.
            int size = (TalentDiscussFragment2.this.screenWidth - DensityUtils.dip2px(TalentDiscussFragment2.this.getActivity(), 20)) / 3;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)image.getLayoutParams();
            params.height = size;
            image.setLayoutParams(params);
            
            // Cells whose blogid is "-2" are padding added by getView; they are made invisible but
            // still take up their slot in the grid.
            if(!bean.blogid.equals("-2")) {
                image.setVisibility(View.VISIBLE);
                // The GIF mark shows when the small picture URL contains ".gif", ignoring case.
                if (bean.smallpictureurl.toLowerCase().indexOf(".gif") != -1) 
                    markImage.setVisibility(View.VISIBLE);
                else 
                    markImage.setVisibility(View.GONE);
                TalentDiscussFragment2.this.imageLoader.displayImage(bean.smallpictureurl, image, picImageOptions, null);
            } else {
            	image.setVisibility(View.INVISIBLE);
            	markImage.setVisibility(View.INVISIBLE);
            }
        }
    }
    
	/**
	 * Row adapter over the fragment's blogList. appendBlogs refreshes the list itself; clearBlogs,
	 * removeBlog and insertTopBlog do not, so their callers call notifyDataSetChanged.
	 */
	class BlogListAdapter extends BaseAdapter {
		private List<BlogListBean> blogs = new ArrayList<BlogListBean>();
		public BlogListAdapter(List<BlogListBean> blogs) {
			// Replaces the list created in the field initializer with the caller's list, so the
			// adapter and the fragment share one list.
			this.blogs = blogs;
		}
		
		public void appendBlogs(List<BlogListBean> b) {
			blogs.addAll(b);
			notifyDataSetChanged();
		}

		public void clearBlogs() {
			blogs.clear();
		}

		public void removeBlog(int index) {
			blogs.remove(index);
		}

		public void insertTopBlog(BlogListBean b) {
			blogs.add(0, b);
		}

		@Override
		public int getCount() {
			return blogs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an index outside the list instead of throwing; getView reads blogs
			// directly and does not use this check.
			if (position < 0 || position >= blogs.size()) {
				return null;
			}
			return blogs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the row index, so ids change when rows are removed or the list
			// is reloaded.
			return position;
		}

		/**
		 * Holds a row's views after one lookup; it is stored in the row's tag and reused when the
		 * row view is recycled.
		 */
		class ViewHolder {
			public CircleImageView avatarView;
			public TextView nameView, timeView, contentView, favourCount,discussCount, repostCount, weiboContent, bookNameView,bookTypeView;
			public ImageView levelIcon,followIcon, vIcon, stickIcon,comicCover,collectIcon;
			public ImageView favourIcon, discussIcon;
			public LinearLayout favourLayout, discussLayout, repostLayout;
			public RelativeLayout weiboLayout,comicLayout,deleteLayout;
			public GridView picGrid;
			public TipTextView updateBadge;
			public RatingBar bookRating;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {
		    // Declared final so that every click listener made below captures this row's post.
		    final BlogListBean bean = blogs.get(position);
			ViewHolder holder;
			// Inflation and view lookups happen only for new rows; recycled rows get their holder
			// back from the tag.
			if (v == null) {
				holder = new ViewHolder();
				v = View.inflate(getActivity(), R.layout.community_my_weibo_listview_item, null);
				holder.avatarView = (CircleImageView) v.findViewById(R.id.item_icon);
				holder.nameView = (TextView) v.findViewById(R.id.item_name);
				holder.timeView = (TextView) v.findViewById(R.id.item_time);
				holder.contentView = (TextView) v.findViewById(R.id.item_content);
				holder.favourLayout = (LinearLayout) v.findViewById(R.id.favour_layout);
				holder.discussLayout = (LinearLayout) v.findViewById(R.id.discuss_layout);
				holder.repostLayout = (LinearLayout) v.findViewById(R.id.repost_layout);
				holder.favourIcon = (ImageView) v.findViewById(R.id.favour);
				holder.discussIcon = (ImageView) v.findViewById(R.id.discuss);
				holder.favourCount = (TextView) v.findViewById(R.id.favour_count);
				holder.discussCount = (TextView) v.findViewById(R.id.discuss_count);
				holder.repostCount = (TextView) v.findViewById(R.id.repost_count);
				holder.levelIcon = (ImageView) v.findViewById(R.id.image_level);
				holder.weiboLayout = (RelativeLayout)v.findViewById(R.id.weibo_layout);
				holder.weiboContent = (TextView)v.findViewById(R.id.weibo_content);
				holder.picGrid = (GridView)v.findViewById(R.id.mGridView);
				holder.comicLayout = (RelativeLayout)v.findViewById(R.id.comic_layout);
				holder.deleteLayout = (RelativeLayout)v.findViewById(R.id.delete_layout);
				holder.comicCover = (ImageView)v.findViewById(R.id.comic_item_img);
				holder.updateBadge = (TipTextView)v.findViewById(R.id.text_update);
				holder.collectIcon = (ImageView)v.findViewById(R.id.btn_collect);
				holder.bookNameView = (TextView)v.findViewById(R.id.book_name);
				holder.bookTypeView = (TextView)v.findViewById(R.id.book_type);
				holder.bookRating = (RatingBar)v.findViewById(R.id.book_level);
				holder.followIcon = (ImageView) v.findViewById(R.id.image_concern);
				holder.vIcon = (ImageView) v.findViewById(R.id.item_v);
				holder.stickIcon = (ImageView) v.findViewById(R.id.stick_icon);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// All binding runs inside one try block; every listener is set again on each bind,
			// because a recycled row would otherwise keep the previous post's handlers.
			try {
			    // The follow icon is always hidden in this list.
			    holder.followIcon.setVisibility(View.GONE);
			    holder.nameView.setText(CommonUtils.formatName(bean.screenname));
			    if (!CommonUtils.isEmpty(bean.createtime))
			        holder.timeView.setText(CommonUtils.formatTime(bean.createtime));
				
                setV_Icon(bean.usertype, holder.vIcon);
                
                // toptype "4" marks a pinned post, the same test parseBlogList uses when it counts
                // pins.
                if(!CommonUtils.isEmpty(bean.toptype) && bean.toptype.equals("4")) {
                	holder.stickIcon.setVisibility(View.VISIBLE);
                	holder.stickIcon.setImageResource(R.drawable.zhiding_corner);
                } else 
                	holder.stickIcon.setVisibility(View.GONE);
                
                // Clicking the row records its index and opens the post detail with request code
                // 22.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        Intent i = new Intent(getActivity(), NewWeiboDetailActivity.class);
    			    	i.putExtra("id", bean.id);
    			    	startActivityForResult(i, 22);
                    }
                });
                
				if (CommonUtils.isEmpty(bean.content)) {
					holder.contentView.setVisibility(View.GONE);
				} else {
					holder.contentView.setVisibility(View.VISIBLE);
					holder.contentView.setClickable(true);
					// Posts with havelink "1" go through getClickableContent; all others have
					// extend info parsed from the content and passed to getClickableSpan along
					// with mentions and topics.
					if (bean.havelink!= null && bean.havelink.equals("1")) {
						holder.contentView.setText(getClickableContent(bean.content, bean.ats, bean.topics));
					}
					else {
						ArrayList<ExtendInfoBean> extendInfos = getExtendInfoBeans(bean.content);					
						holder.contentView.setText(getClickableSpan(bean.content,bean.ats,bean.topics,extendInfos,null));
					}					
					// LinkMovementMethod is what lets the clickable spans in the text respond to
					// touches.
					holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
				}
				holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        Intent i = new Intent(getActivity(), NewWeiboDetailActivity.class);
    			    	i.putExtra("id", bean.id);
    			    	startActivityForResult(i, 22);
                    }
                });
				imageLoader.displayImage(bean.profileimageurl, holder.avatarView, listImageOptions, null);
				// Tapping the avatar opens the author's profile with their avatar URL, name, level
				// and user id.
				holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	Intent i = new Intent(parent.getContext(), TalentDetailActivity.class);
                    	i.putExtra("headurl", bean.profileimageurl);
                    	i.putExtra("username", bean.screenname);
                    	i.putExtra("level", bean.userlevel);
                    	i.putExtra("userid", bean.userid);
                    	startActivity(i);
                    }
                });
				// Levels "1" to "9" map to level badges and "10" maps to the manager badge; any
				// other value leaves the badge the recycled row already had.
				if(bean.userlevel != null){
					if(bean.userlevel.equals("1")){
						holder.levelIcon.setBackgroundResource(R.drawable.level1);
					}else if(bean.userlevel.equals("2")){
						holder.levelIcon.setBackgroundResource(R.drawable.level2);
					}else if(bean.userlevel.equals("3")){
						holder.levelIcon.setBackgroundResource(R.drawable.level3);
					}else if(bean.userlevel.equals("4")){
						holder.levelIcon.setBackgroundResource(R.drawable.level4);
					}else if(bean.userlevel.equals("5")){
						holder.levelIcon.setBackgroundResource(R.drawable.level5);
					}else if(bean.userlevel.equals("6")){
						holder.levelIcon.setBackgroundResource(R.drawable.level6);
					}else if(bean.userlevel.equals("7")){
						holder.levelIcon.setBackgroundResource(R.drawable.level7);
					}else if(bean.userlevel.equals("8")){
						holder.levelIcon.setBackgroundResource(R.drawable.level8);
					}else if(bean.userlevel.equals("9")){
						holder.levelIcon.setBackgroundResource(R.drawable.level9);
					}else if(bean.userlevel.equals("10")){
						holder.levelIcon.setBackgroundResource(R.drawable.manager);
					}
				}
				
				// A liked post shows the pressed heart and a red count; any other value shows the
				// normal heart and a grey count.
				if(bean.ispraised.equals("1")) {
					holder.favourIcon.setBackgroundResource(R.drawable.heart_pressed_2);
					holder.favourCount.setTextColor(Color.parseColor("#e7370c"));
				} else {
					holder.favourIcon.setBackgroundResource(R.drawable.heart_normal_2);
					holder.favourCount.setTextColor(Color.parseColor("#999999"));
				}
				
				// A null or "0" count shows a label string instead of a number; the same applies
				// to reposts and replies below.
				if (bean.praisecount == null || bean.praisecount.equals("0"))
			        holder.favourCount.setText(getString(R.string.bloglist_praise));
				else 
				    holder.favourCount.setText(bean.praisecount);
				
				if (bean.forwardcount == null || bean.forwardcount.equals("0"))
			        holder.repostCount.setText(getString(R.string.bloglist_repost));
				else 
				    holder.repostCount.setText(bean.forwardcount);
				
				if (bean.replycount == null || bean.replycount.equals("0"))
			        holder.discussCount.setText(getString(R.string.bloglist_reply));
				else 
				    holder.discussCount.setText(bean.replycount);
				
				holder.favourLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the row's current ispraised as isDelete, so "0" adds a like and
                        // "1" removes it.
                        praiseBlog(bean.ispraised, bean.id, position,bean.userid);
                    }
                });
				
				holder.discussLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        // Records the row first so that a reply event ("102") later raises this
                        // row's reply count.
                        openBlogOrReply(position);
                    }
                });
				
				holder.repostLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// a repost whose original was deleted cannot be reposted
						if(!bean.type.equals("3") || bean.forwardinfo != null) {
							selectedPosition = position;
							Intent intent = new Intent(getActivity(), RePostDiscussActivity.class);
							// A repost passes its original (forwardinfo) as the content to repost,
							// and passes this post's text and author as the mention to carry
							// along. The cover is the original's first small picture, or its
							// author's avatar if it has no pictures.
							if (bean.type.equals("3")) {
								intent.putExtra("author", bean.forwardinfo.screenname);
								intent.putExtra("repost_content", CommonUtils.isEmpty(bean.forwardinfo.content) ? "" : bean.forwardinfo.content);
								intent.putExtra("coverurl", (bean.forwardinfo.picurls == null || bean.forwardinfo.picurls.size() <= 0) ? bean.forwardinfo.profileimageurl : bean.forwardinfo.picurls.get(0).smallpictureurl);
								Bundle extras = new Bundle();
								extras.putSerializable("ats", bean.ats);
								intent.putExtra("mBundle", extras);
								intent.putExtra("repostContent", bean.content);
								intent.putExtra("atid", bean.userid);
								intent.putExtra("atscreenname", bean.screenname);
								intent.putExtra("repostBean", bean.forwardinfo);

							} else {
								intent.putExtra("author", bean.screenname);
								intent.putExtra("repost_content", CommonUtils.isEmpty(bean.content) ? "" : bean.content);
								intent.putExtra("coverurl", (bean.picurls == null || bean.picurls.size() <= 0) ? bean.profileimageurl : bean.picurls.get(0).smallpictureurl);
								// An ordinary post is copied field by field into a BlogItemBean,
								// which becomes the content to repost.
								BlogItemBean forward = new BlogItemBean();
								forward.typetagid = bean.typetagid;
								forward.id = bean.id;
								forward.userlevel = bean.userlevel;
								forward.forwardsourceid = bean.forwardsourceid;
								if (bean.picurls != null) {
									forward.picurls = bean.picurls;
								}
								forward.forwardcount = bean.forwardcount;
								forward.score = bean.score;
								if (bean.bookinfo != null) {
									forward.bookinfo = bean.bookinfo;
								}
								if (bean.ats != null) {
									forward.ats = bean.ats;
								}

								forward.goodtype = bean.goodtype;
								forward.createtime = bean.createtime;
								forward.replycount = bean.replycount;
								forward.praisecount = bean.praisecount;
								forward.userid = bean.userid;
								forward.type = bean.type;
								forward.content = bean.content;
								if (bean.topics != null) {
									forward.topics = bean.topics;
								}
								intent.putExtra("repostBean", forward);
							}
							startActivity(intent);
						}
                    }
                });
				// bookInfo ends up holding the post whose media is shown: a copy of this post for
				// types 1 and 2, or the forwarded original for types 3 and 4.
				BlogItemBean bookInfo = new BlogItemBean();
				// viewType 1 is a picture post, 2 a book post, 3 a repost of a picture post, 4 a
				// repost of a book post, 5 a repost whose original is gone, and 0 anything else.
				// For example, type "3" whose original is type "2" without bookinfo gives 0.
				int viewType = 0;
				if (bean.type.equals("1")) {
					viewType = 1;
				} else if (bean.type.equals("2") && bean.bookinfo != null) {
					viewType = 2;
				} else if (bean.type.equals("3") && bean.forwardinfo != null) {
					if (bean.forwardinfo.type.equals("1")) {
						viewType = 3;
					} else if (bean.forwardinfo.type.equals("2") && bean.forwardinfo.bookinfo != null) {
						viewType = 4;
					}
				} else if (bean.type.equals("3") && bean.forwardinfo == null) {
					viewType = 5;
				}
				// Hidden by default; it is shown again only for reposts whose original has text.
				holder.weiboContent.setVisibility(View.GONE);
				switch (viewType) {
				case 1:
				case 2:
					bookInfo.typetagid = bean.typetagid;
					bookInfo.id = bean.id;
					bookInfo.userlevel = bean.userlevel;
					bookInfo.forwardsourceid = bean.forwardsourceid;
					if (bean.picurls != null) {
						bookInfo.picurls = bean.picurls;
					}
					bookInfo.forwardcount = bean.forwardcount;
					bookInfo.score = bean.score;
					if (bean.bookinfo != null) {
						bookInfo.bookinfo = bean.bookinfo;
					}
					if (bean.ats != null) {
						bookInfo.ats = bean.ats;
					}
					
					bookInfo.goodtype = bean.goodtype;
					bookInfo.createtime = bean.createtime;
					bookInfo.replycount = bean.replycount;
					bookInfo.praisecount = bean.praisecount;
					bookInfo.userid = bean.userid;
					if (bean.topics != null) {
						bookInfo.topics = bean.topics;
					}
					break;
				case 3:
				case 4:
					BlogItemBean forwardInfo = bean.forwardinfo;
					// For reposts, bookInfo points to the forwarded bean itself rather than a
					// copy.
					bookInfo = forwardInfo;
					if(!CommonUtils.isEmpty(forwardInfo.content)) {
						holder.weiboContent.setVisibility(View.VISIBLE);
						// The text is "@name:content" and the name length is passed along; for
						// example, "Ann" with "hi" gives "@Ann:hi" with length 3.
						holder.weiboContent.setText(getRepostSpan(
								"@" + forwardInfo.screenname + ":" + forwardInfo.content, forwardInfo.screenname.length(), forwardInfo.userid));
						holder.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
						holder.weiboContent.setOnClickListener(new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                        selectedPosition = position;
		                        Intent i = new Intent(getActivity(), NewWeiboDetailActivity.class);
		    			    	i.putExtra("id", bean.id);
		    			    	startActivityForResult(i, 22);
		                    }
		                });
					}
					break;
				case 5:
					break;
				}
				// The second switch picks the visible block: the picture grid for 1 and 3, the
				// book card for 2 and 4, the deleted notice for 5. Reposts get a #f8f8f8
				// background and original posts a white one.
				switch (viewType) {
				case 3:
				case 1:
					holder.picGrid.setVisibility(View.VISIBLE);
					holder.comicLayout.setVisibility(View.GONE);
					holder.deleteLayout.setVisibility(View.GONE);
					if (viewType == 1) {
						holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
					} else {
						holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
					}
					if(bookInfo.picurls != null && bookInfo.picurls.size() > 0) {
					    ArrayList<WeiboPicUrlBean> list = new ArrayList<WeiboPicUrlBean>();
				        list.addAll(bookInfo.picurls);
				        
				        boolean showMoreIcon = false;
				        // Keeps only the first nine pictures; for example, 12 pictures leave 9 and
				        // turn on the "more" overlay.
				        while(list.size() > 9) {
				            list.remove(9);
				            showMoreIcon = true;
				        }
					    
	                    // Grid height is rows times cell size, plus 5dp per row: 7 to 9 pictures
	                    // make 3 rows plus 15dp, 4 to 6 make 2 rows plus 10dp, and 1 to 3 make 1
	                    // row plus 5dp.
	                    int screenSize = (screenWidth - DensityUtils.dip2px(getActivity(), 20))/3;
                        WeiboPicUrlBean picBean;
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.picGrid.getLayoutParams();	                    
                        if(list.size() > 6) {
                            params.height = screenSize*3 + DensityUtils.dip2px(getActivity(), 15);
                        } else if(list.size() > 3) {
                            params.height = screenSize*2 + DensityUtils.dip2px(getActivity(), 10);
                        } else {
                            params.height = screenSize + DensityUtils.dip2px(getActivity(), 5);
                        }
                        holder.picGrid.setLayoutParams(params);
	                        
                        // A new grid adapter is made on every bind, carrying this row's post id
                        // and index.
                        NinePicAdapter adapter = new NinePicAdapter(bean.id, showMoreIcon, position);
                        holder.picGrid.setAdapter(adapter);
	                    
	                    // pad the last grid row with placeholder cells
	                    ArrayList<WeiboPicUrlBean> addBean = new ArrayList<WeiboPicUrlBean>();	                    
                        // Pads the cell count up to a multiple of three; for example, 4 pictures
                        // plus two "-2" cells make 6, and 5 plus one make 6.
                        if(list.size() == 1 || list.size() == 4 || list.size() == 7) {
                            addBean.addAll(list);
                            picBean = new WeiboPicUrlBean("-2");
                            addBean.add(picBean);addBean.add(new WeiboPicUrlBean("-2"));
                            adapter.addList(addBean);
                        } else if(list.size() == 2 || list.size() == 5 || list.size() == 8) {
                            addBean.addAll(list);
                            picBean = new WeiboPicUrlBean("-2");
                            addBean.add(picBean);
                            adapter.addList(addBean);
                        } else {
                            adapter.addList(list);
                        }
                        
                        holder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                                // A cell index at or past the post's full picture count is a
                                // padding cell and opens the detail instead; for example, with 2
                                // pictures, cells 0 and 1 open the preview and cell 2 opens the
                                // detail.
                                if(pos >= (bean.type.equals("3") ? bean.forwardinfo.picurls.size()  : bean.picurls.size())) {
                                	selectedPosition = position;
                                    Intent i = new Intent(getActivity(), NewWeiboDetailActivity.class);
                			    	i.putExtra("id", bean.id);
                			    	startActivityForResult(i, 22);
                                } else {    
                                    Intent intent = new Intent(getActivity(), BlogImagePreviewActivity.class);
                                    Bundle extras = new Bundle();
                                    // The preview gets the full, untrimmed picture list (the
                                    // original's list for reposts) and the tapped index.
                                    extras.putSerializable("picurls", bean.type.equals("3") ? bean.forwardinfo.picurls : bean.picurls);
                                    intent.putExtra("mBundle", extras);
                                    intent.putExtra("position", pos);
                                    startActivity(intent);
                                }
                            }
                        });
					} else {
						holder.picGrid.setVisibility(View.GONE);
					}
					break;
				case 2:
				case 4:
					holder.picGrid.setVisibility(View.GONE);
					holder.comicLayout.setVisibility(View.VISIBLE);
					holder.deleteLayout.setVisibility(View.GONE);
					if (viewType == 2) {
						holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
					} else {
						holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
					}
					holder.comicLayout.setOnClickListener(new View.OnClickListener() {
						 @Override
		                    public void onClick(View v) {
							 Intent intent = new Intent(getActivity(),BookDetailActivity.class);
							 // For a repost the book id comes from the forwarded post, otherwise
							 // from this post's own bookinfo.
							 intent.putExtra("bigBookId", bean.type.equals("3") ?  bean.forwardinfo.bookinfo.id : bean.bookinfo.id);
							 startActivity(intent);
						 }
					});
					holder.bookNameView.setText(CommonUtils.isEmpty(bookInfo.bookinfo.bookname) ? "" : bookInfo.bookinfo.bookname);
					holder.bookTypeView.setText(bookInfo.bookinfo.author);
					if(!TextUtils.isEmpty(bookInfo.score)){
						// The score is halved to fit the rating bar; for example, "8" shows 4.0
						// stars. An empty score leaves the rating the recycled row had.
						holder.bookRating.setRating(Float.parseFloat(bookInfo.score)/2);
					}	
					imageLoader.displayImage(bookInfo.bookinfo.coverurl,holder.comicCover,picImageOptions,null);
					
					// INVISIBLE rather than GONE keeps the badge's space in the layout when the
					// book has no superscript.
					if (!TextUtils.isEmpty(bookInfo.bookinfo.superscript)) {
						holder.updateBadge.setVisibility(View.VISIBLE);
						holder.updateBadge.setText(bookInfo.bookinfo.superscript);
					} else {
						holder.updateBadge.setVisibility(View.INVISIBLE);
					}
					holder.collectIcon.setOnClickListener(new View.OnClickListener() {
						 @Override
	                    public void onClick(View v) {
							collectBook(bean.type.equals("3") ? bean.forwardinfo.bookinfo.id : bean.bookinfo.id);
	                    }
					});
					break;
				case 5:
					// Case 5 shows only the deleted-original notice and hides the grid, the book
					// card and the original's text.
					holder.deleteLayout.setVisibility(View.VISIBLE);
					holder.picGrid.setVisibility(View.GONE);
					holder.comicLayout.setVisibility(View.GONE);
					holder.weiboContent.setVisibility(View.GONE);
					break;
				default:
					holder.deleteLayout.setVisibility(View.GONE);
					holder.picGrid.setVisibility(View.GONE);
					holder.comicLayout.setVisibility(View.GONE);
					holder.weiboContent.setVisibility(View.GONE);
					break;
				}
            } catch (NullPointerException e) {
            	// items with missing fields are left partly bound
            }
			return v;
		}
	}
	
    /**
     * A guest is sent to the login screen with request 20, unless the top activity's name contains
     * ".LoginDialogActivity". A logged-in user goes to the detail screen if the post has replies,
     * or else to the reply screen with request 21 and type "0".
     */
    public void openBlogOrReply(int position) {
        String top = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.contains(top, ".LoginDialogActivity")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(getActivity(), getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
            }
        } else {
            // A replycount that is not a number makes parseInt throw here.
            if (blogList.get(position).replycount != null && Integer.parseInt(blogList.get(position).replycount) > 0) {
                Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
                intent.putExtra("WeiboDetailBean", toWeiboDetailBean(blogList.get(position)));
                intent.putExtra("id", blogList.get(position).id);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
                intent.putExtra("blogid", blogList.get(position).id);
                intent.putExtra("type", "0");
                intent.putExtra("bloguserid", blogList.get(position).userid);
                
                startActivityForResult(intent, 21);
            }
        }
    }
    
    /**
     * Copies field by field; lists and nested beans are assigned by reference, so the detail bean
     * shares them with the row.
     */
    public WeiboDetailBean toWeiboDetailBean(BlogListBean bean) {
        WeiboDetailBean detail = new WeiboDetailBean();
        detail.id = bean.id;
        detail.typetagid = bean.typetagid;
        detail.forwardinfo = bean.forwardinfo;
        detail.isfollow = bean.isfollow;
        detail.userlevel = bean.userlevel;
        detail.picurls = bean.picurls;
        detail.forwardcount = bean.forwardcount;
        detail.score = bean.score;
        detail.ats = bean.ats;
        detail.toptype = bean.toptype;
        detail.goodtype = bean.goodtype;
        detail.ispraised = bean.ispraised;
        detail.content = bean.content;
        detail.createtime = bean.createtime;
        detail.replycount = bean.replycount;
        detail.type = bean.type;
        detail.praisecount = bean.praisecount;
        detail.userid = bean.userid;
        detail.topics = bean.topics;
        detail.screenname = bean.screenname;
        detail.profileimageurl = bean.profileimageurl;
        detail.bookinfo = bean.bookinfo;
        detail.forwardsourceid = bean.forwardsourceid;
        detail.usertype = bean.usertype;
        detail.extendinfo = bean.extendinfo;
        return detail;
    }
    
    /**
     * isDelete "0" follows and "1" unfollows. The row at position is updated before the request is
     * sent, and that change stays even when the network is down. A position of -1 skips the row
     * update.
     */
    public void followUser(String theUserId, String isDelete, final int position) {
        String top = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.contains(top, ".LoginDialogActivity")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(getActivity(), getString(R.string.login_attention), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isDelete.equals("0") && position != -1) {
                Toast.makeText(getActivity(), R.string.user_add_follow, Toast.LENGTH_SHORT).show();
                blogList.get(position).isfollow = "1";
                adapter.notifyDataSetChanged();
            } else if (isDelete.equals("1") && position != -1) {
                Toast.makeText(getActivity(), R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
                blogList.get(position).isfollow = "0";
                adapter.notifyDataSetChanged();
            }
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                JSONObject json = new JSONObject();
                try {
                    json.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                    json.put("followuserid", theUserId);
                    json.put("isdelete", isDelete);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reqParam.clear();
                String followUrl = ApiConstants.API_BASE_URL + ApiConstants.USER_FOLLOW_ADD_PATH;
                // Sent with request code -1, and finishQuery in this class acts only on code 27,
                // so the reply does not change the list.
                exePostQureyForEncrypt(followUrl, json.toString(), false, -1);
                if (isDelete.equals("0")) {
					// After a follow, every row by the same author is marked as followed, not just
					// the tapped one.
					markFollowed(theUserId);
					adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Sets isfollow to "1" on rows whose own viewType field is "0" and whose author is theUserId.
     */
    private void markFollowed(String theUserId) {
        int size = blogList.size();
        for (int i = 0; i < size; i++) {
            if (blogList.get(i).viewType.equals("0") && blogList.get(i).userid.equals(theUserId)) {
                blogList.get(i).isfollow = "1";
            }
        }
    }
    
    /**
     * Like counters are changed at once on the local row; a toggle from "0" increments and
     * anything else decrements. A null praisecount counts as 0; parseInt throws when it is not a
     * number.
     */
    public void praiseBlog(String isDelete, String id,int position,String bloguserid) {
        String top = getTopActivity(getActivity());
        if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
            if (!CommonUtils.contains(top, ".LoginDialogActivity")) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 20);
                Toast.makeText(getActivity(), getString(R.string.login_like), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (isDelete.equals("0")) {
                Toast.makeText(getActivity(), R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
                blogList.get(position).ispraised = "1";
                // For example, a praisecount of "4" becomes "5" on a like; on an unlike, "5"
                // becomes "4".
                int num=(blogList.get(position).praisecount == null ? 0
                        : Integer.parseInt(blogList.get(position).praisecount)) + 1;
                blogList.get(position).praisecount = String.valueOf(num);
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
                blogList.get(position).ispraised = "0";
                int num1 = (blogList.get(position).praisecount == null ? 0
                        : Integer.parseInt(blogList.get(position).praisecount)) - 1;
                blogList.get(position).praisecount = String.valueOf(num1);
                
                adapter.notifyDataSetChanged();
            }
            // The local change stays even when offline; in that case only an error toast is shown.
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                JSONObject json = new JSONObject();
                try {
                    json.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
                    // praisetype "0" together with praisetagid marks this as a like on a post; the
                    // reply is sent with code -1 and is not checked by this class.
                    json.put("praisetype", "0");
                    json.put("praisetagid", id);
                    json.put("isdelete", isDelete);
                    json.put("bloguserid", bloguserid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                reqParam.clear();
                String followUrl = ApiConstants.API_BASE_URL + ApiConstants.BLOG_PRAISE_ADD_PATH;
                exePostQureyForEncrypt(followUrl, json.toString(), false, -1);
            } else {
                Toast.makeText(getActivity(), R.string.detail_net_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 20 is the login screen; any result reloads page one so the request includes the
        // userid if someone is now logged in.
        if(requestCode == 20) {
        	adapter.clearBlogs();
			adapter.notifyDataSetChanged();
        	pageNo = 1;
			loadBlogs(talentActivity.targetUserId);
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling comes to rest with the last row visible; for example, with 20
        // rows, 15 first visible and 5 visible, both sides equal 20 and page 2 is requested.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int itemsLastIndex = adapter.getCount(); 
            if (lastVisibleIndex == itemsLastIndex && !noMoreData && !loadingPage) {
				loadBlogs(talentActivity.targetUserId);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // No headers or footers are added to the list, so this index lines up with the adapter
        // count.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }
    
    /**
     * Does nothing; rows and their child views handle their own clicks.
     */
    class NoOpItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        	
        }
    }
}
