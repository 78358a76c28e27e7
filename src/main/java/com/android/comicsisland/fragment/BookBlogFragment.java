/*
 * Shows the discussion posts for one book, fetched 20 at a time from the blog list API, in a
 * RecyclerView whose rows are bound by BlogListAdapter.bindHolder. A load starts in
 * onActivityCreated, on refreshList, on a login result or when a scroll settles on the last row.
 * Each load goes requestList → finishQuery → parseListResponse → adapter, and shares the state
 * pageNo, noMoreData, isLoading and the wonderful fields. clickedPosition records which row opened
 * a detail, reply or repost screen, so EventBus events and activity results can update or remove
 * that row. Praise and follow taps update the row at once and then post to the server without
 * waiting for the reply.
 */
package com.android.comicsisland.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogImagePreviewActivity;
import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.BookHotDiscussActivity;
import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.DiscussBookSearchActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.RePostDiscussActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.adapter.BaseListAdapter;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.image.ImageOptionsBuilder;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.peltario.radiusimage.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comic.bubble.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品讨论
 */
public class BookBlogFragment extends BaseFragment implements OnClickListener, com.quadelia.hfrecyleviewlib.c_2.e{
	
	private View emptyView;
	private ViewGroup rootView;
	private View footerView;
	private BookDetailActivity activity;
	
	private RecyclerView recyclerView;
	/**
	 * Request code that finishQuery and failQuery use to tell the list request apart from praise
	 * and follow posts, which are sent with -1.
	 */
	private final int listRequestCode = 101;
	private final int replyRequestCode = 102;
	private BlogListAdapter adapter;
	/**
	 * Index of the row that last opened a detail, reply or repost screen, or -1 for none.
	 * onEventMainThread and onActivityResult act on this row, and the delete path sets it back to
	 * -1.
	 */
	int clickedPosition = -1;
	
	/**
	 * One-based page sent as "pageno". The scroll listener raises it, failQuery lowers it again,
	 * and every full reload sets it back to 1.
	 */
	private int pageNo = 1;
	/**
	 * Set when a page returns fewer than 20 posts, which stops further scroll loads until a reload
	 * clears it.
	 */
	private boolean noMoreData = false;
	/**
	 * Written on every onScrolled event and read when scrolling stops, because the idle callback
	 * gets no position of its own.
	 */
	private int lastVisiblePosition = 0;
	private String lastQuery = null;
	
	private DatabaseOperator detailHelper;
	
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions picOptions;
	private DisplayImageOptions emptyImageOptions;
	/**
	 * These are worked out only from the first page of a load. wonderfulPosition is the index of
	 * the last post on that page flagged iswonderful "1", and the bindHolder call for that index
	 * shows the hot-discussion footer when showWonderful is set.
	 */
	private int wonderfulCount = 0;
	private int wonderfulPosition = 0;
	private boolean showWonderful = false;
	/**
	 * True from the moment a list request is sent until finishQuery or failQuery handles it, so
	 * that scroll events cannot start a second request for the same page.
	 */
	private boolean isLoading = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//图片加载配置
		picOptions = new ImageOptionsBuilder().buildOptionsWithScaleType(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		// The same placeholder drawable is used while loading, on failure and for an empty URL, so
		// a row never shows a blank avatar. RGB_565 halves the bitmap memory of ARGB_8888 because
		// it drops alpha.
		avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(com.comics.hotoon.oversea.R.drawable.log_icon_normal)
		.showImageOnFail(com.comics.hotoon.oversea.R.drawable.log_icon_normal)
		.showImageForEmptyUri(com.comics.hotoon.oversea.R.drawable.log_icon_normal)
		.cacheOnDisc(true) 
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.build(); 
		emptyImageOptions = new ImageOptionsBuilder().buildOptionsWithDiskFlag(com.comics.hotoon.oversea.R.drawable.discuss_null_bg, false, false);
		// EventBus throws if the same subscriber registers twice, so the check keeps a second
		// onCreate on this instance from failing. onDestroy unregisters it.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(com.comics.hotoon.oversea.R.layout.newfragment_book_blog, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be a BookDetailActivity, or this cast throws. bindHolder later reads
		// activity.book.bigbook_name to strip the book tag from posts.
		activity  = (BookDetailActivity) getActivity();
		detailHelper = DatabaseOperator.getInstance(activity);
		detailHelper.open();
		this.initViews();
		// When this check passes, the same reset as refreshList runs: the paging and wonderful
		// state goes back to page one and the first page is requested.
		if(adapter.c().isEmpty()){
			this.noMoreData = false;
			adapter.d();
			adapter.notifyDataSetChanged();
			
			this.pageNo = 1;
			wonderfulCount = 0;
			wonderfulPosition = 0;
			showWonderful = false;
			this.requestList();
		}
		
	}
	
	private void initViews() {
		rootView = (ViewGroup) getView().findViewById(com.comics.hotoon.oversea.R.id.rootView);
		
		// Inflated once with no parent and kept. parseListResponse passes it to adapter.f when a
		// page is short and passes null otherwise.
		footerView = LayoutInflater.from(getActivity()).inflate(
					com.comics.hotoon.oversea.R.layout.list_footer_view_discuss, null);
		recyclerView = (RecyclerView) getView().findViewById(com.comics.hotoon.oversea.R.id.mRecyclerView);
		adapter = new BlogListAdapter(com.comics.hotoon.oversea.R.layout.book_weibo_listview_item);
		bindAdapterListener();
		recyclerView.setAdapter(adapter);
		LinearLayoutManager lManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(lManager);
		// Paging is driven by scrolling. onScrolled tracks the last visible row, and
		// onScrollStateChanged asks for the next page once the list comes to rest.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = BookBlogFragment.this.recyclerView.getLayoutManager();
                //获取最后一个可见view的位置
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                //停止滚动且已到列表底部时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    //列表最后一项的位置
                    int lastVisibleItem = adapter.getItemCount() -1;
                    
            		// Example: with 20 rows, getItemCount() - 1 is 19. If row 19 was the last one
            		// visible, no short page has come back, no request is pending and the network
            		// is up, then pageNo goes from 1 to 2 and page 2 is requested.
            		if(lastVisiblePosition == lastVisibleItem && noMoreData == false && !isLoading && CommonUtils.isNetworkAvailable(activity)){
                		pageNo++;
                		requestList();
                	}
                }
            }
        });
	}
	
	private void bindAdapterListener() {
		adapter.a(this);
	}
	
	/**
	 * Builds the JSON body for the current pageNo and posts it with listRequestCode. Without a
	 * network it returns before isLoading is set, so nothing stays locked.
	 */
	private void requestList() {
		
		if (!CommonUtils.isNetworkAvailable(activity)) {
			return;
		}
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("pageno", pageNo);
			obj.put("pagesize", "20");
			// A user who is not logged in is sent as an empty userid rather than a missing key.
			obj.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
			// The book id comes from the arguments that newInstance8 sets. Without those
			// arguments, getArguments() is null and this line throws.
			obj.put("bigbookid", this.getArguments().get("bigbook_id"));
			obj.put("type", "3");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		reqParam.clear();
		// Set before the request is sent, so a scroll that lands while the request is still
		// pending is ignored.
		isLoading = true;
		this.exePostQureyAddToken(ApiConstants.API_BASE_URL+ApiConstants.BLOG_LIST_PATH, obj.toString(), false, listRequestCode);
	}
	
	
	@Override
	protected void finishQuery(String result, int requestCode) {
		// The loading flag is cleared before the null check, so a null result still allows the
		// next page to load.
		super.finishQuery(result, requestCode);
		if (requestCode == listRequestCode) {
			isLoading = false;
		}
		if(result!=null){
			switch (requestCode) {
			case listRequestCode:
				this.parseListResponse(result);
				// After parsing, an adapter that reports b() of zero or less shows the empty-state
				// view in place of the list. Otherwise the list is shown and any earlier empty
				// view is removed.
				if(adapter==null || adapter.b()<=0){
					recyclerView.setVisibility(View.GONE);
					showEmptyView();
					return;
				}
				recyclerView.setVisibility(View.VISIBLE);
				if (emptyView != null) {
					rootView.removeView(emptyView);
				}
				break;
			}
		}
	}
	
	@Override
	protected void failQuery(Throwable error, String content, int requestCode, String url) {
		super.failQuery(error, content, requestCode, url);
		// Only the list request is tracked here. Praise and follow posts are sent with request
		// code -1 and need no rollback.
		if (requestCode == listRequestCode) {
			isLoading = false;
			// The failed page is asked again by the next scroll.
			pageNo--;
		}
	}
	
	/**
	 * Replaces any earlier empty view with a freshly inflated one that fills rootView and shows
	 * the no-discussion text.
	 */
	private void showEmptyView() {
		Activity activity = this.getActivity();
		// After the fragment is detached, getActivity() returns null and the view cannot be
		// inflated.
		if (activity == null) {
			return;
		}
		if (emptyView != null) {
			rootView.removeView(emptyView);
		}
		emptyView = View.inflate(activity, com.comics.hotoon.oversea.R.layout.bookshelf_update_empty, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		emptyView.setLayoutParams(params);
		TextView tipText = (TextView) emptyView.findViewById(com.facebook.R.id.text);
		tipText.setText(getString(com.comics.hotoon.oversea.R.string.book_blog_no_discuss));
		rootView.removeView(emptyView);
		rootView.addView(emptyView);
	}
	
	/**
	 * Reads code, then info.list. On "200" it appends the posts and decides on the footer. Any
	 * other code shows the server's code_msg as a toast. Parse errors are printed and otherwise
	 * ignored, so a bad page leaves the list as it was.
	 */
	private void parseListResponse(String result){
		try {
			//jsonObject解析：第一层
			String code=CommonUtils.getJsonString(result, "code");
			//数据成功
			if("200".equals(code)){
				String info_list=CommonUtils.getJsonString(result, "info");
				//解析出list
				String list = CommonUtils.getJsonString(info_list, "list");
				// A list of two characters or fewer, such as "[]", is treated as empty and skips
				// both the append and the footer update.
				if (!TextUtils.isEmpty(list) && list.length()>2) {
					List<BlogListBean> data = JsonUtils2.fromJson(list, new TypeToken<ArrayList<BlogListBean>>(){}.getType());
					if(data != null && !data.isEmpty()){
						//不足一页说明没有更多数据
						if(data.size() < 20){
							noMoreData = true;
						}
						
						// The wonderful scan runs only on page 1 and only once per load. Example:
						// if posts 2 and 5 on page 1 are flagged "1", then wonderfulCount becomes
						// 2 and wonderfulPosition becomes 5, so the footer link appears under row
						// 5.
						if(pageNo == 1 && wonderfulCount == 0){
							for(int i = 0; i<data.size(); i++){
								if(data.get(i).iswonderful.equals("1")){
									wonderfulCount += 1;
									wonderfulPosition = i;
								}
							}
							showWonderful = wonderfulCount > 0;
						}
						
						adapter.e(data);
					}
					// Example: a page of 20 passes null to adapter.f. A page of 7, or a page that
					// parsed to nothing, passes footerView.
					if(data==null || data.size()==0 || data.size()<20){
						adapter.f(footerView);
					}else {
						adapter.f(null);
					}
				}
			}else {
				// The message shown comes straight from the response field code_msg.
				ToastUtil.showLong(activity, CommonUtils.getJsonString(result, "code_msg"));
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
		// Matches the register call in onCreate, so no events reach a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.comics.hotoon.oversea.R.id.checkConnected:
			NetworkSettingsUtils.openNetworkSettings(getActivity());
			break;
		}
		
	}
	
	/**
	 * EventBus 2 delivers String events to this method on the main thread because of its name.
	 * "refresh_bookbloglist" reloads from page one. "101" and "102" add one to the forward or
	 * reply count of the clicked row, but only when clickedPosition lies in [0, adapter.b()).
	 * parseCount turns a missing or non-numeric count into 0 first, so "4" becomes "5" and null
	 * becomes "1".
	 */
	public void onEventMainThread(String event) {
		if(event.equals("refresh_bookbloglist")){
			this.refreshList();
		}
		if("101".equals(event) && clickedPosition >= 0 && clickedPosition < adapter.b())//转发广播
		{
			((BlogListBean) adapter.c(clickedPosition)).forwardcount = String.valueOf(parseCount(((BlogListBean) adapter.c(clickedPosition)).forwardcount)+1);
			adapter.notifyDataSetChanged();;
		}
		if("102".equals(event) && clickedPosition >= 0 && clickedPosition < adapter.b())//评论广播
		{
			((BlogListBean) adapter.c(clickedPosition)).replycount = String.valueOf(parseCount(((BlogListBean) adapter.c(clickedPosition)).replycount)+1);
			adapter.notifyDataSetChanged();;
		}
	}
	
	@Override
	public void OnItemClick(View view, int position) {
		// Remembers the row and opens its detail with request code 22, so onActivityResult can
		// remove the row if the post was deleted there.
		clickedPosition = position;
		Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
		intent.putExtra("id", ((BlogListBean) adapter.c(position)).id);
		startActivityForResult(intent, 22);
	}
	
	/**
	 * Only the book id is stored, under "bigbook_id". requestList and the hot-discussion footer
	 * link both read it.
	 */
	public static BookBlogFragment newInstance8(String id) {
		BookBlogFragment fragment = new BookBlogFragment();
		Bundle b = new Bundle();
		b.putString("bigbook_id", id);
		fragment.setArguments(b);
		return fragment;
	}
	
	/**
	 * Clickable span for a topic in a post. The tap opens the community list with type "4" for the
	 * topic, and the matched text is passed as the title.
	 */
	class TopicSpan extends ClickableSpan implements OnClickListener {
		
		private TopicBean topic;
		private String title;
		
		public TopicSpan(TopicBean topic,String title) {
			this.topic = topic;
			this.title = title;
		}
		
		/**
		 * Drops the link underline and paints a white background behind the span text. This is
		 * shared with ExtendSpan and AtSpan.
		 */
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor = Color.parseColor("#ffffff");
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CommunityBlogActivity.class);
			intent.putExtra("type", "4");
			intent.putExtra("topicid", topic.topicid);
			intent.putExtra("title", title);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Clickable span for a 《…》 title found in the post text. A tap searches for that title,
	 * brackets included, because name holds the whole match.
	 */
	class ExtendSpan extends ClickableSpan implements OnClickListener {
		
		private ExtendInfoBean extendBean;
		
		public ExtendSpan(ExtendInfoBean extendBean) {
			this.extendBean = extendBean;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor = Color.parseColor("#ffffff");
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), DiscussBookSearchActivity.class);
			intent.putExtra("bookName", extendBean.name);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Clickable span for an @-mention. A tap opens that user's profile by userid.
	 */
	class AtSpan extends ClickableSpan implements OnClickListener {
		
		private AtBean atBean;
		
		public AtSpan(AtBean atBean) {
			this.atBean = atBean;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor = Color.parseColor("#ffffff");
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
			intent.putExtra("userid", atBean.userid);
			startActivity(intent);
		}
		
	}
	
	/**
	 * Feeds the up-to-nine cell picture grid of one post. Placeholder cells that fill out the last
	 * row of three are hidden, not removed, so each row keeps its three columns.
	 */
	class WeiboPicAdapter extends BaseListAdapter<WeiboPicUrlBean> {
		
		private boolean showMore;
		private String blogId;
		/**
		 * Row index of the post in the outer list, not a cell index. The initView parameter with
		 * the same name shadows it.
		 */
		private int position;
		
		public WeiboPicAdapter(String blogId,boolean showMore,int position){
			this.blogId = blogId;
			this.showMore = showMore;
			this.position = position;
		}
		
		@Override
		public int getContentView() {
			return  com.comics.hotoon.oversea.R.layout.blog_ninepic_girdview_item;
		}
		
		@Override
		public void initView(View v, int position, ViewGroup parent) {
			WeiboPicUrlBean bean = this.getItem(position);
			final ImageView picItem = (ImageView) this.getView(v, com.facebook.R.id.image);
			ImageView mark = (ImageView) this.getView(v, com.comics.hotoon.oversea.R.id.mark);
			ImageView more = (ImageView) this.getView(v, com.comics.hotoon.oversea.R.id.more);
			
			// Cell index 8 is the ninth and last cell. The overlay appears there only when the
			// post had more than nine pictures and bindHolder trimmed the rest.
			if(position==8 && this.showMore){
				more.setVisibility(View.VISIBLE);
			}else {
				more.setVisibility(View.GONE);
			}
			
			more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The qualified name reads the post's row index rather than the cell index
					// that initView received.
					clickedPosition = WeiboPicAdapter.this.position;
					Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
					intent.putExtra("id", WeiboPicAdapter.this.blogId);
					startActivityForResult(intent,22);
				}});
			
			// Cells are made square. Example: if screenWidth is 1080 and dpToPx(20) is 60, each
			// cell is (1080 - 60) / 3 = 340 px high.
			int cellWidth = (screenWidth - DensityUtils.dpToPx(getActivity(), 20))/3;
	        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)picItem.getLayoutParams();
	        params.height = cellWidth;
	        picItem.setLayoutParams(params);
			
	        // Placeholders added by bindHolder are built with "-2", matching this test. They stay
	        // INVISIBLE rather than GONE so they still take up their grid slot.
	        if(!bean.blogid.equals("-2"))
	        {
			picItem.setVisibility(View.VISIBLE);
			// The check ignores case and matches ".gif" anywhere in the URL, so the animated-image
			// marker appears even when query text follows the extension.
			if (bean.smallpictureurl.toLowerCase().indexOf(".gif") != -1) {
				mark.setVisibility(View.VISIBLE);
			} else {
				mark.setVisibility(View.GONE);
			}
			imageLoader.displayImage(bean.smallpictureurl, picItem, picOptions,null);
	        }
	        else
            {
	        	picItem.setVisibility(View.INVISIBLE);
	        	mark.setVisibility(View.INVISIBLE);
            }
		}
	}
	
	/**
	 * Row adapter for the post list. The two overrides only cast the library's holder and item
	 * types and hand off to bindHolder and createViewHolder.
	 */
	class BlogListAdapter extends com.quadelia.hfrecyleviewlib.k {

	    @Override
	    public void a(com.quadelia.hfrecyleviewlib.c_2 holder, Object item, int position) {
	        bindHolder((BlogViewHolder) holder, (BlogListBean) item, position);
	    }

	    @Override
	    public com.quadelia.hfrecyleviewlib.c_2 b(View view) {
	        return createViewHolder(view);
	    }

	    public BlogListAdapter(int layoutResId) {
	        super(layoutResId);
	    }

	    public BlogViewHolder createViewHolder(View view) {
	        return new BlogViewHolder(view);
	    }
	    
	    /**
	     * Looks up every row view once when the holder is created, so that bindHolder can reuse
	     * them on each bind.
	     */
	    public class BlogViewHolder extends com.quadelia.hfrecyleviewlib.c_2 {
	    	public TextView nameText,timeText,contentText,favourText,discussText,repostText,weiboContent, gradeText;
	    	public ImageView vIcon,levelIcon;
	    	public CircleImageView avatar;
	    	public RelativeLayout weiboLayout, bottomLayout;
	    	
	    	public GridView picGrid;
	    	
	        public BlogViewHolder(View convertView) {
	            super(convertView);
	            
	            //绑定控件
	            avatar = (CircleImageView)convertView.findViewById(com.comics.hotoon.oversea.R.id.item_icon);
	            nameText = (TextView)convertView.findViewById(com.comics.hotoon.oversea.R.id.item_name);
	    		timeText = (TextView)convertView.findViewById(com.comics.hotoon.oversea.R.id.item_time);
	    		contentText = (TextView)convertView.findViewById(com.comics.hotoon.oversea.R.id.item_content);
	    		favourText = (TextView)convertView.findViewById(com.comics.hotoon.oversea.R.id.favour_count);
	        	discussText = (TextView)convertView.findViewById(com.comics.hotoon.oversea.R.id.discuss_count);
	        	repostText = (TextView)convertView.findViewById(com.comics.hotoon.oversea.R.id.repost_count);
	        	levelIcon = (ImageView)convertView.findViewById(com.comics.hotoon.oversea.R.id.image_level);
	        	weiboLayout = (RelativeLayout)convertView.findViewById(com.comics.hotoon.oversea.R.id.weibo_layout);
	        	weiboContent = (TextView)convertView.findViewById(com.comics.hotoon.oversea.R.id.weibo_content);
	        	picGrid = (GridView) convertView.findViewById(com.comics.hotoon.oversea.R.id.mGridView);
	        	vIcon = (ImageView)convertView.findViewById(com.comics.hotoon.oversea.R.id.item_v);
	        	gradeText = (TextView)convertView.findViewById(com.comics.hotoon.oversea.R.id.text_grade);
	        	bottomLayout = (RelativeLayout)convertView.findViewById(com.comics.hotoon.oversea.R.id.bottom_layout);
	        }
	    }

	    public void bindHolder(final BlogViewHolder holder, final BlogListBean blog, final int position) {
	    	//精华位置
	    	if(showWonderful && wonderfulPosition == position){
	    		// Holders are recycled, so the footer visibility is set on every bind. Otherwise a
	    		// reused row would keep the footer of the post it showed before.
	    		holder.bottomLayout.setVisibility(View.VISIBLE);
	    	}else{
	    		holder.bottomLayout.setVisibility(View.GONE);
	    	}
	    	
	    	// The footer opens the hot-discussion list for the same book id the fragment was
	    	// created with.
	    	holder.bottomLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), BookHotDiscussActivity.class);
					intent.putExtra("bigbookId", BookBlogFragment.this.getArguments().getString("bigbook_id"));
					startActivity(intent);
				}
			});
	    	
	    	holder.nameText.setText(CommonUtils.formatScreenName(blog.screenname));
			if (!CommonUtils.isEmpty(blog.createtime)) {
				holder.timeText.setText(CommonUtils.formatTime(blog.createtime));
			}
			
			UserBadgeUtils.setUserBadge(blog.usertype, holder.vIcon);
			
			//发表内容
			if (CommonUtils.isEmpty(blog.content)) {
				holder.contentText.setVisibility(View.GONE);
			} else {
				holder.contentText.setVisibility(View.VISIBLE);
				try {
					// The 《…》 matches are rebuilt from the full content on every bind, so their
					// offsets count from the start of the original text.
					blog.extendinfo = getExtendInfoBeans(blog.content);

					holder.contentText.setClickable(true);
					String content="";
					int truncateLengh = 80;
					int beginIndex = 0;
					// Example: for the book name "ABC" and content "#ABC#hello", beginIndex is 1 +
					// 3 + 1 = 5 and the displayed text is "hello". buildSpannable subtracts
					// beginIndex from every server offset.
					if(blog.content.startsWith("#"+activity.book.bigbook_name+"#")){
						beginIndex = "#".length()+activity.book.bigbook_name.length()+"#".length();
						content = blog.content.substring(beginIndex);
					}else{
						content = blog.content;
					}
					
					// Example: 100 characters of content become the first 80 characters plus the
					// 7-character "…【More】" suffix, 87 in all. buildSpannable then colors
					// characters 80 to 87, which is only the suffix.
					if (content.length()>truncateLengh) {
						content=content.substring(0, truncateLengh)+"…【More】";
						
						holder.contentText.setText(buildSpannable(content, blog.ats, blog.topics,blog.extendinfo, beginIndex));
					}else{
						holder.contentText.setText(buildSpannable(content, blog.ats, blog.topics, blog.extendinfo, beginIndex));
					}
					// Without LinkMovementMethod the ClickableSpans would draw but never receive
					// taps.
					holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (Exception e) {
				}
			}
			
			// A tap on the text outside any span opens the post detail with request code 22, as a
			// row tap does.
			holder.contentText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickedPosition = position;
					Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
					intent.putExtra("id", blog.id);
					startActivityForResult(intent,22);
				}
			});
			imageLoader.displayImage(blog.profileimageurl, holder.avatar, avatarOptions,null);
			
			holder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), TalentDetailActivity.class);
					intent.putExtra("headurl", blog.profileimageurl);
					intent.putExtra("username", blog.screenname);
					intent.putExtra("level", blog.userlevel);
					intent.putExtra("userid", blog.userid);
					startActivity(intent);
				}
			});
			
			//显示用户等级
			if (blog.userlevel !=null) {
					// Each of the values "1" to "9" selects the matching level drawable, and "10"
					// selects the manager badge. Any other value, or a null, leaves whatever
					// background the recycled view last had.
					if (blog.userlevel.equals("1")) {
						holder.levelIcon.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.level1);
					}
					if (blog.userlevel.equals("2")) {
						holder.levelIcon.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.level2);
					}
					if (blog.userlevel.equals("3")) {
						holder.levelIcon.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.level3);
					}
					if (blog.userlevel.equals("4")) {
						holder.levelIcon.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.level4);
					}
					if (blog.userlevel.equals("5")) {
						holder.levelIcon.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.level5);
					}
					if (blog.userlevel.equals("6")) {
						holder.levelIcon.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.level6);
					}
					if (blog.userlevel.equals("7")) {
						holder.levelIcon.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.level7);
					}
					if (blog.userlevel.equals("8")) {
						holder.levelIcon.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.level8);
					}
					if (blog.userlevel.equals("9")) {
						holder.levelIcon.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.level9);
					}
					if (blog.userlevel.equals("10")) {
						holder.levelIcon.setBackgroundResource(com.comics.hotoon.oversea.R.drawable.manager);
					}
			}
			
			// The text color and icon both follow ispraised, so an optimistic praise toggle in
			// onPraiseClick shows as soon as notifyDataSetChanged rebinds.
			if (blog.ispraised.equals("1")) {
				holder.favourText.setTextColor(Color.parseColor("#e7370c"));
				Drawable drawable= activity.getResources().getDrawable(com.comics.hotoon.oversea.R.drawable.detail_goodred);
				//调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.favourText.setCompoundDrawables(drawable, null, null, null);
			} else {
				holder.favourText.setTextColor(Color.parseColor("#999999"));
				Drawable drawable= activity.getResources().getDrawable(com.comics.hotoon.oversea.R.drawable.detail_good);
				//调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				holder.favourText.setCompoundDrawables(drawable, null, null, null);
			}
			
			// A count that is null or "0" shows a label instead of a number. Each count is reset
			// on every bind.
			if (blog.praisecount == null || blog.praisecount.equals("0")) {
				holder.favourText.setText(getString(com.comics.hotoon.oversea.R.string.bloglist_praise));
			} else {
				holder.favourText.setText(blog.praisecount);
			}
			if (blog.forwardcount == null || blog.forwardcount.equals("0")) {
				holder.repostText.setText(getString(com.comics.hotoon.oversea.R.string.bloglist_repost));
			} else {
				holder.repostText.setText(blog.forwardcount);
			}
			
			if (blog.replycount == null || blog.replycount.equals("0")) {
				holder.discussText.setText("评论");
			} else {
				holder.discussText.setText(blog.replycount);
			}
			
			// blog and position are captured for this bind, so the handler acts on the post this
			// holder shows at the moment of the tap.
			holder.favourText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		    		onPraiseClick(blog.ispraised, blog.id, position, blog.userid);
		    	}
		    });

			// The row is recorded first so that a "102" event after the reply can raise this row's
			// reply count.
			holder.discussText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickedPosition = position;
		    		onReplyClick(position);
		    	}
		    });
			//转发功能
			holder.repostText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickedPosition = position;
					// The repost screen gets the original's author, text and cover, and the post
					// to carry forward as repostBean.
					Intent intent = new Intent(getActivity(),RePostDiscussActivity.class);
					// A type "3" post carries its source in forwardinfo. That source supplies the
					// author, text and cover, while this post's own text, ats and author are
					// passed as the repost text and @ target.
					if(blog.type.equals("3"))
					{
						intent.putExtra("author",blog.forwardinfo.screenname);
			    		intent.putExtra("repost_content", CommonUtils.isEmpty(blog.forwardinfo.content)?"":blog.forwardinfo.content);
				    	intent.putExtra("coverurl", blog.forwardinfo.picurls != null  && blog.forwardinfo.picurls.size()>0? blog.forwardinfo.picurls.get(0).smallpictureurl:blog.forwardinfo.profileimageurl);
				    	Bundle mBundle = new Bundle();
				    	mBundle.putSerializable("ats", blog.ats);
				    	intent.putExtra("mBundle",mBundle);
				    	intent.putExtra("repostContent", blog.content);
				    	intent.putExtra("atid", blog.userid);
				    	intent.putExtra("atscreenname", blog.screenname);
				       intent.putExtra("repostBean", blog.forwardinfo);
					}
					else
					{
						intent.putExtra("author",blog.screenname);
			    		intent.putExtra("repost_content", CommonUtils.isEmpty(blog.content)?"":blog.content);
				    	// The cover is the first picture's small URL, or the author's avatar when
				    	// the post has no pictures.
				    	intent.putExtra("coverurl", blog.picurls != null  && blog.picurls.size()>0? blog.picurls.get(0).smallpictureurl:blog.profileimageurl);
			    		BlogItemBean blogBean1 = new BlogItemBean();
			    		blogBean1.typetagid = blog.typetagid;
			    		blogBean1.id = blog.id;
			    		blogBean1.userlevel = blog.userlevel;
			    		blogBean1.forwardsourceid = blog.forwardsourceid;
			    		if(blog.picurls!=null)
			    			blogBean1.picurls = blog.picurls;
			    		blogBean1.forwardcount = blog.forwardcount;
			    		blogBean1.score = blog.score;
			    		if(blog.bookinfo!=null)
			    		   blogBean1.bookinfo = blog.bookinfo;
			    		if(blog.ats!=null)
			    		   blogBean1.ats = blog.ats;
			    		blogBean1.goodtype = blog.goodtype;
			    		blogBean1.createtime = blog.createtime;
			    		blogBean1.replycount = blog.replycount;
			    		blogBean1.praisecount = blog.praisecount;
			    		blogBean1.userid = blog.userid;
			    		blogBean1.type = blog.type;
			    		blogBean1.content = blog.content;
			    		if(blog.topics!=null)
			    		   blogBean1.topics = blog.topics;
			    		intent.putExtra("repostBean", blogBean1);
					}
					startActivity(intent);
				}
			});
			
			
			if (blog.type.equals("1")) {
			} else if (blog.type.equals("2") && blog.bookinfo!=null) {
			} else if (blog.type.equals("3") && blog.forwardinfo!=null) {
				if (!blog.forwardinfo.type.equals("1")) {
					if (blog.forwardinfo.type.equals("2")) {
					} 
		    	}
		    }
		    
		    // Built fresh on each bind. The picture grid below reads its picurls.
		    BlogItemBean blogBean = new BlogItemBean();
			
			holder.weiboContent.setVisibility(View.GONE);
			
			blogBean.typetagid = blog.typetagid;
    		blogBean.id = blog.id;
    		blogBean.userlevel = blog.userlevel;
    		blogBean.forwardsourceid = blog.forwardsourceid;
    		if(blog.picurls!=null)
    			blogBean.picurls = blog.picurls;
    		blogBean.forwardcount = blog.forwardcount;
    		blogBean.score = blog.score;
    		if(blog.bookinfo != null)
    			blogBean.bookinfo = blog.bookinfo;
    		if(blog.ats!=null)
    		   blogBean.ats = blog.ats;
    		blogBean.goodtype = blog.goodtype;
    		blogBean.createtime = blog.createtime;
    		blogBean.replycount = blog.replycount;
    		blogBean.praisecount = blog.praisecount;
    		blogBean.userid = blog.userid;
    		if(blog.topics!=null)
    		   blogBean.topics = blog.topics;
			
			// Grid visibility, grade text and background are reset on every bind, so a recycled
			// row never keeps the state of an earlier post.
			holder.picGrid.setVisibility(View.VISIBLE);
			holder.gradeText.setVisibility(View.GONE);
			holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			
			List<WeiboPicUrlBean> list = new ArrayList<WeiboPicUrlBean>();
			if (blogBean.picurls != null && blogBean.picurls.size()>0) {
				list.addAll(blogBean.picurls);
				boolean showMore = false;
					// Pictures beyond the ninth are dropped from the display copy only.
					// blog.picurls keeps the full list, and showMore records that the list was
					// cut.
					if (list.size()>9) {
						while (list.size()>9) {
							list.remove(9);
							showMore = true;
						}
					}
					
				int picNum = list.size();
				
				//显示gridview
				int cellWidth = (screenWidth - DensityUtils.dpToPx(getActivity(), 20))/3; 
		        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.picGrid.getLayoutParams();
		        // The grid height follows the row count. Example with cellWidth 340 and 5 dp equal
		        // to 15 px: 7 to 9 pictures give 3 × 340 + dpToPx(15) = 1065 px, 4 to 6 give 2
		        // rows, and 1 to 3 give 1 row.
		        if (picNum > 6) {
		        	params.height = cellWidth*3+DensityUtils.dpToPx(getActivity(), 5*3);
		        } else if (picNum > 3){
		        	params.height = cellWidth*2+DensityUtils.dpToPx(getActivity(), 5*2);
		        } else {
		        	params.height = cellWidth+DensityUtils.dpToPx(getActivity(), 5);
		        }
		        holder.picGrid.setLayoutParams(params);
				
				// A new adapter is made on each bind, so a recycled grid never shows the previous
				// post's pictures.
				WeiboPicAdapter adapter = new WeiboPicAdapter(blog.id,showMore,position);
				
				holder.picGrid.setAdapter(adapter);
				
				List<WeiboPicUrlBean> picList = new ArrayList<WeiboPicUrlBean>();
				//用占位项补齐最后一行
				WeiboPicUrlBean bean;
				//1、4、7张图时补两个占位
				if (picNum==1 || picNum==4 || picNum==7) {
					picList.addAll(list);
					bean = new WeiboPicUrlBean("-2");
					picList.add(bean);
					bean = new WeiboPicUrlBean("-2");
					picList.add(bean);
					adapter.addList(picList);
				} else if (picNum==2 || picNum==5 || picNum==8) {
					picList.addAll(list);
					bean = new WeiboPicUrlBean("-2");
					picList.add(bean);
					adapter.addList(picList);
				} else {
					// Counts of 3, 6 and 9 already fill their rows and get no placeholder.
					adapter.addList(list);
				}
				
				//处理GridView的item点击事件
				holder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			            // The test compares against the untrimmed blog.picurls. When a post has
			            // more than nine pictures, every visible cell index is below that size and
			            // opens the preview.
			            @Override  
			            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {  
			            	//占位格进入详情，否则放大预览
			            	if (index >= blog.picurls.size()) {
			            		clickedPosition = position;
					                Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
					                intent.putExtra("id", blog.id);
					                startActivityForResult(intent,22);
			            	} else {
			            		Intent intent = new Intent(getActivity(), BlogImagePreviewActivity.class);
				                Bundle mBundle = new Bundle();
				                if(blog.type.equals("3"))
				                   mBundle.putSerializable("picurls", blog.picurls);
				                else
				                   mBundle.putSerializable("picurls", blog.picurls);
				                intent.putExtra("mBundle", mBundle);
				                // The preview receives the whole picture list and starts at the
				                // tapped cell's index.
				                intent.putExtra("position", index);
				                startActivity(intent);
			            	}
			            	

			            }
			        });
				
			}else {
				holder.picGrid.setVisibility(View.GONE);
			}
	    }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20) {
			this.noMoreData = false;
			adapter.d();
			adapter.notifyDataSetChanged();
			this.pageNo = 1;
			wonderfulCount = 0;
			wonderfulPosition = 0;
			showWonderful = false;
			this.requestList();
		} else if(requestCode == 22){
			// A back press may return no data Intent, which counts as no deletion.
			boolean isDelete = data != null ? data.getBooleanExtra("isDelete", false) : false;
			
			// The clicked row is passed to adapter.e and then forgotten, so a later result cannot
			// act on the same index again.
			if(isDelete && clickedPosition != -1 && adapter != null){
				adapter.e(clickedPosition);
				clickedPosition = -1;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * 点赞
	 * @param ispraised 是否点赞
	 */
	public void onPraiseClick(String ispraised, String id, int position, String bloguserid) {
		// When no user id is set, this sends the user to login instead. Otherwise it flips the
		// row's praise state and count before the server call, then posts the change with request
		// code -1, so the server reply is never checked.
		String topActivity=getTopActivity(getActivity());
		if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
			// Skips opening LoginActivity when the login dialog activity is already on top, so two
			// login screens cannot stack.
			if(!CommonUtils.isTopActivity(topActivity, ".LoginDialogActivity")){
				Intent intent =new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(intent, 20);
				Toast.makeText(getActivity(), getString(com.comics.hotoon.oversea.R.string.login_like), Toast.LENGTH_SHORT).show();
			}
		} else {
			//点赞
			if (ispraised.equals("0")) {
				// Optimistic update. Example: a praisecount of "4" becomes "5" and the row shows
				// the red icon right away.
				Toast.makeText(getActivity(), com.comics.hotoon.oversea.R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
				((BlogListBean) adapter.c(position)).ispraised = "1";
				int count = parseCount(((BlogListBean) adapter.c(position)).praisecount)+1;
				((BlogListBean) adapter.c(position)).praisecount = String.valueOf(count);
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(getActivity(), com.comics.hotoon.oversea.R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
				((BlogListBean) adapter.c(position)).ispraised = "0";
				int count = parseCount(((BlogListBean) adapter.c(position)).praisecount)-1;
				((BlogListBean) adapter.c(position)).praisecount = String.valueOf(count);
				adapter.notifyDataSetChanged();
			}
			
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
					obj.put("praisetype", "0");
					obj.put("praisetagid", id);
					// isdelete is the state before the tap: "0" asks the server to add a praise
					// and "1" asks it to remove one.
					obj.put("isdelete", ispraised);
					obj.put("bloguserid", bloguserid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reqParam.clear();
				exePostQureyForEncrypt(ApiConstants.API_BASE_URL+ApiConstants.BLOG_PRAISE_ADD_PATH, obj.toString(), false, -1);
			} else {
				Toast.makeText(getActivity(), com.comics.hotoon.oversea.R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/** 回复跳转 */
	public void onReplyClick(int position) {
		// Requires a logged-in user, as onPraiseClick does. A post that already has replies opens
		// its detail with a WeiboDetailBean prepared in advance. A post with no replies opens the
		// reply editor directly, with request code 21.
		String topActivity=getTopActivity(getActivity());
		if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
			if(!CommonUtils.isTopActivity(topActivity, ".LoginDialogActivity")){
				Intent intent =new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(intent, 20);
				Toast.makeText(getActivity(), getString(com.comics.hotoon.oversea.R.string.login_reply), Toast.LENGTH_SHORT).show();
			}
		} else {
			// parseCount treats a missing or non-numeric replycount as 0, which leads to the reply
			// editor.
			if (parseCount(((BlogListBean) adapter.c(position)).replycount) > 0) {
				Intent intent = new Intent(getActivity(), NewWeiboDetailActivity.class);
				intent.putExtra("WeiboDetailBean", this.toDetailBean((BlogListBean) adapter.c(position)));
				intent.putExtra("id", ((BlogListBean) adapter.c(position)).id);
				startActivity(intent);
			} else {
				Intent intent = new Intent(getActivity(), BlogReplyActivity.class);
				intent.putExtra("blogid", ((BlogListBean) adapter.c(position)).id);
				intent.putExtra("type", "0");
				intent.putExtra("bloguserid", ((BlogListBean) adapter.c(position)).userid);
				startActivityForResult(intent, 21);
			}
		}
		
	}
	
	/** bean转换 */
	public WeiboDetailBean toDetailBean(BlogListBean blogListbean){
		// Field-by-field copy. The list fields such as picurls, ats and topics are assigned, not
		// cloned, so both beans refer to the same list objects.
		WeiboDetailBean bean = new WeiboDetailBean();
		bean.id = blogListbean.id;
		bean.typetagid = blogListbean.typetagid;
		bean.forwardinfo = blogListbean.forwardinfo;
		bean.isfollow = blogListbean.isfollow;
		bean.userlevel = blogListbean.userlevel;
		bean.picurls = blogListbean.picurls;
		bean.forwardcount = blogListbean.forwardcount;
		bean.score = blogListbean.score;
		bean.ats = blogListbean.ats;
		bean.toptype = blogListbean.toptype;
		bean.goodtype = blogListbean.goodtype;
		bean.ispraised = blogListbean.ispraised;
		bean.content = blogListbean.content;
		bean.createtime = blogListbean.createtime;
		bean.replycount = blogListbean.replycount;
		bean.type = blogListbean.type;
		bean.praisecount = blogListbean.praisecount;
		bean.userid = blogListbean.userid;
		bean.topics = blogListbean.topics;
		bean.screenname = blogListbean.screenname;
		bean.profileimageurl = blogListbean.profileimageurl;
		bean.bookinfo = blogListbean.bookinfo;
		bean.forwardsourceid = blogListbean.forwardsourceid;
		bean.usertype = blogListbean.usertype;
		bean.extendinfo = blogListbean.extendinfo;
		return bean;
	}
	
	/** 关注用户请求 */
	public void onFollowClick(String followUserId, String isDelete, int position) {
		// Same login gate as onPraiseClick. With a position of -1 the row is left untouched, but
		// the follow request is still sent.
		String topActivity=getTopActivity(getActivity());
		if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
			if(!CommonUtils.isTopActivity(topActivity, ".LoginDialogActivity")){
				Intent intent =new Intent(getActivity(),LoginActivity.class);
				startActivityForResult(intent, 20);
				Toast.makeText(getActivity(), getString(com.comics.hotoon.oversea.R.string.login_attention), Toast.LENGTH_SHORT).show();
			}
		} else {
			if (isDelete.equals("0") && position != -1) {
				Toast.makeText(getActivity(), com.comics.hotoon.oversea.R.string.user_add_follow, Toast.LENGTH_SHORT).show();
				((BlogListBean) adapter.c(position)).isfollow = "1";
				adapter.notifyDataSetChanged();
			} else if(isDelete.equals("1") && position != -1){
				Toast.makeText(getActivity(), com.comics.hotoon.oversea.R.string.user_remove_follow, Toast.LENGTH_SHORT).show();
				((BlogListBean) adapter.c(position)).isfollow = "0";
				adapter.notifyDataSetChanged();
			}
			
			if (CommonUtils.isNetworkAvailable(getActivity())) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("userid", ApiConstants.CURRENT_USER.uid == null ? "" : ApiConstants.CURRENT_USER.uid);
					obj.put("followuserid", followUserId);
					obj.put("isdelete", isDelete);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				reqParam.clear();
				exePostQureyForEncrypt(ApiConstants.API_BASE_URL+ApiConstants.USER_FOLLOW_ADD_PATH, obj.toString(), false, -1);
				
				// After a follow ("0"), every post by that user in the list is marked as followed,
				// not just the row that was tapped.
				if (isDelete.equals("0")) {
					markFollowedUsers(followUserId);
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(getActivity(), com.comics.hotoon.oversea.R.string.detail_net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/** 标记‘关注'用户 */
	private void markFollowedUsers(String userId) {
		// Only rows whose viewType is "0" and whose userid matches are marked. Any row with a null
		// viewType or userid makes equals throw.
		int count = adapter.b();
		for (int i = 0; i < count; i++) {
			if (((BlogListBean) adapter.c(i)).viewType.equals("0") && ((BlogListBean) adapter.c(i)).userid.equals(userId)) {
				((BlogListBean) adapter.c(i)).isfollow = "1";
			}
		}
	}
	
	/** 帖子内容 */
	private SpannableString buildSpannable(String content, List<AtBean> atBeans, List<TopicBean> topic,List<ExtendInfoBean> extendinfo, int beginIndex) {
		// Builds the displayed text with clickable, colored spans for @-mentions, topics and 《…》
		// titles, each shifted left by beginIndex. Server offsets are checked against 80 before
		// the shift.
		SpannableString spannableString = null;
		spannableString = new SpannableString(content);
		//超过80字的部分高亮
		if(content.length() > 80){
			// Anything past character 80 can only be the "…【More】" suffix added in bindHolder, so
			// this colors that suffix.
			int start = 80;
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7900")), start, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// A single try wraps the whole loop, so a bad number or an out-of-range offset stops the
		// spans for all the mentions after it.
		if (atBeans != null) {
			try {
				for (int i = 0; i < atBeans.size(); i++) {
					// The loop breaks at the first entry that starts or ends past 80 instead of
					// skipping it, so every later entry is skipped as well.
					if (Integer.parseInt(atBeans.get(i).beginindex) > 80) {
						break;
					}
					if (Integer.parseInt(atBeans.get(i).beginindex) + Integer.parseInt(atBeans.get(i).length) > 80) {
						break;
					}
					AtBean bean = atBeans.get(i);
					// Example: a mention with beginindex 10 and length 4, with beginIndex 5, spans
					// characters 5 to 9 of the displayed text.
					spannableString.setSpan(new AtSpan(bean), Integer.parseInt(atBeans.get(i).beginindex)-beginIndex, Integer.parseInt(atBeans.get(i).beginindex)+Integer.parseInt(atBeans.get(i).length)-beginIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#639dbb")), Integer.parseInt(atBeans.get(i).beginindex)-beginIndex, Integer.parseInt(atBeans.get(i).beginindex)+Integer.parseInt(atBeans.get(i).length)-beginIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e) {
			}

		}
		if (topic != null) {
			try {
				for (int i = 0; i < topic.size(); i++) {
					if (Integer.parseInt(topic.get(i).beginindex) > 80) {
						break;
					}
					if (Integer.parseInt(topic.get(i).beginindex) + Integer.parseInt(topic.get(i).length) > 80) {
						break;
					}
					// A topic at offset 0 gets no span. That topic is the leading book tag that
					// bindHolder strips off.
					if (Integer.parseInt(topic.get(i).beginindex) != 0) {
						TopicBean bean = topic.get(i);
						String contentStr = "";
						contentStr = content.substring(Integer.parseInt(topic.get(i).beginindex)-beginIndex, Integer.parseInt(topic.get(i).beginindex)+Integer.parseInt(topic.get(i).length)-beginIndex);
						spannableString.setSpan(new TopicSpan(bean,contentStr), Integer.parseInt(topic.get(i).beginindex)-beginIndex, Integer.parseInt(topic.get(i).beginindex)+Integer.parseInt(topic.get(i).length)-beginIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#639dbb")), Integer.parseInt(topic.get(i).beginindex)-beginIndex, Integer.parseInt(topic.get(i).beginindex)+Integer.parseInt(topic.get(i).length)-beginIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			} catch (Exception e) {
			}

		}
		// The only caller passes the list from getExtendInfoBeans, which is never null. Here each
		// entry has its own try, so a bad entry is skipped, but break still ends the loop.
		for (int i = 0; i < extendinfo.size(); i++) {
			try {
				if (Integer.parseInt(extendinfo.get(i).Index) > 80) {
					break;
				}
				if (Integer.parseInt(extendinfo.get(i).Index) + Integer.parseInt(extendinfo.get(i).Length) > 80) {
					break;
				}
				ExtendInfoBean bean = extendinfo.get(i);
				spannableString.setSpan(new ExtendSpan(bean), Integer.parseInt(extendinfo.get(i).Index)-beginIndex, Integer.parseInt(extendinfo.get(i).Index)+Integer.parseInt(extendinfo.get(i).Length)-beginIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#639dbb")), Integer.parseInt(extendinfo.get(i).Index)-beginIndex, Integer.parseInt(extendinfo.get(i).Index)+Integer.parseInt(extendinfo.get(i).Length)-beginIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
			}

		}
		return spannableString;

	}
	
	/**
	 * Finds each 《…》 title in the content and records its offset, its length and the matched text
	 * as strings, ready for buildSpannable. An empty or null content gives an empty list.
	 */
	@Override
	public ArrayList<ExtendInfoBean> getExtendInfoBeans(String content) {
		ArrayList<ExtendInfoBean> list = new ArrayList<ExtendInfoBean>();
		if(!TextUtils.isEmpty(content)){
			// The lazy .*? stops at the first closing bracket. Example: in "read 《X》 and 《Y》" the
			// matches are 《X》 at index 5 and 《Y》 at index 13, each 3 characters long.
			Pattern pattern = Pattern.compile("《(.*?)》");
			Matcher matcher = pattern.matcher(content);
			String builtInfo;
			int bookIndex;
			int bookLenth;
			while (matcher.find()) {
				builtInfo = matcher.group();
				// The offset comes from indexOf, not from the match position, so a title that
				// appears twice gives two beans with the index of its first occurrence.
				bookIndex = content.indexOf(builtInfo);
				bookLenth = builtInfo.length();
				ExtendInfoBean bean = new ExtendInfoBean();
				bean.Index = bookIndex + "";
				bean.Length = bookLenth + "";
				bean.name = builtInfo;
				list.add(bean);
			}
		}
		return list;
	}
	
	/**
	 * Clears the paging and wonderful state, then requests page one. The "refresh_bookbloglist"
	 * event reaches this method.
	 */
	public void refreshList(){
		this.noMoreData = false;
		adapter.d();
		adapter.notifyDataSetChanged();
		
		this.pageNo = 1;
		wonderfulCount = 0;
		wonderfulPosition = 0;
		showWonderful = false;
		this.requestList();
	}
	
	/**
	 * Turns a count string into an int. A null, empty or non-numeric value gives 0, because
	 * Integer.parseInt throws NumberFormatException for each of them.
	 */
	private int parseCount(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
