/*
 * Fills a list of search-result posts: each row shows the author, time, like, reply and repost
 * counts and a tappable text whose @mentions, topics and bracketed titles become link spans, plus
 * a picture grid or a book card. getView picks the row layout from the post's type string and, for
 * reposts, from the forwarded post's type. Taps open other activities, toggle a like through
 * togglePraise and the hosting activity, or add a book to the local MY_COLLECTION table on a
 * worker thread in addToBookshelf. blogList is the state shared by getView, openReply and
 * togglePraise, and the positions passed to them index into it.
 */
package com.android.comicsisland.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.BlogImagePreviewActivity;
import com.android.comicsisland.activity.BlogReplyActivity;
import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.DiscussBookSearchActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.RePostDiscussActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.activity.WeiboSearchActivity;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.userfunction.ComicApi;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.JsonUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.peltario.radiusimage.CircleImageView;
import com.comics.hotoon.oversea.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The four TYPE_ constants label the layouts getView picks; 0 means none matched, which hides both
 * the grid and the book card.
 */
public class BlogListAdapter4 extends BaseAdapter {
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_BOOK = 2;
	public static final int TYPE_REPOST_TEXT = 3;
	public static final int TYPE_REPOST_BOOK = 4;

	private Context context;
	/**
	 * The same object as context, cast in the constructor; togglePraise sends each like change to
	 * the server through it.
	 */
	private WeiboSearchActivity searchActivity;
	private List<BlogListBean> blogList = new ArrayList<BlogListBean>();
	private ImageLoader imageLoader;
	private DisplayImageOptions avatarOptions;
	private DisplayImageOptions coverOptions;
	/**
	 * Width in pixels used to size the picture grid, where each column is (screenWidth - 20dp) / 3
	 * wide.
	 */
	private int screenWidth;

	private DatabaseOperator database;
	private String bookId = null;

	public BlogListAdapter4(Context context, ImageLoader imageLoader,
			DisplayImageOptions avatarOptions, int screenWidth,
			DatabaseOperator database) {
		this.context = context;
		// This cast throws ClassCastException unless the adapter is built from a
		// WeiboSearchActivity; getView also casts context to FragmentActivity, BaseActivity and
		// Activity, so the host must be all of these.
		this.searchActivity = (WeiboSearchActivity) context;
		this.imageLoader = imageLoader;
		this.avatarOptions = avatarOptions;
		this.screenWidth = screenWidth;
		this.database = database;
		// Shared by the book cover and the grid thumbnails; RGB_565 stores two bytes per pixel and
		// drops alpha.
		coverOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(com.peltario.comic.bubble.R.drawable.loading_bookrack) // 设置图片下载期间显示的图片
				.showImageOnFail(com.peltario.comic.bubble.R.drawable.loading_bookrack) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
	}

	public void clear() {
		blogList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Does not refresh the list, so the caller must call notifyDataSetChanged; rows after the
	 * removed one move one position toward the start.
	 */
	public void removeAt(int positon) {
		this.blogList.remove(positon);
	}

	/**
	 * Does not refresh the list; every existing row moves one position later, so positions
	 * captured earlier by listeners no longer match.
	 */
	public void addFirst(BlogListBean blog) {
		blogList.add(0, blog);
	}

	public void appendAll(List<BlogListBean> list) {
		// A null or empty list leaves blogList unchanged and triggers no redraw.
		if (list != null && !list.isEmpty()) {
			blogList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return blogList.size();
	}

	@Override
	public Object getItem(int position) {
		return blogList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever rows are inserted or removed.
		return position;
	}

	/**
	 * Caches a row's child views on the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public CircleImageView avatar;// 头像
		public ImageView vipBadge;// 用户v
		public TextView name;// 用户
		public TextView time;// 时间
		public TextView content;
		public LinearLayout favourLayout;// 点赞
		public LinearLayout discussLayout;// 评论
		public LinearLayout repostLayout;// 转发
		public ImageView favourIcon;// 点赞
		public ImageView discussIcon;// 评论
		public TextView favourCount;// 点赞数
		public TextView discussCount;// 评论数
		public TextView repostCount;// 转发数
		public ImageView levelImage;// 用户等级
		public RelativeLayout weiboLayout;// 微博内容层，按类型设置背景色

		public RelativeLayout comicLayout;// 漫书评时，漫书信息层
		public GridView gridView;// 图片微博的显示区
		public TextView weiboContent;// 转发时原微博的内容
		public ImageView comicCover;// 漫书评时，封面
		public ImageView collectButton;// 漫书评时，+
		public TextView bookName;// 漫书评时，书名
		public TextView bookAuthor;// 漫书评时，作者
		public RatingBar bookRating;// 漫书评时，星级
		public ImageView concernImage;// 关注标志

	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Listeners below are created on every bind and capture this post and position, so a
		// recycled row acts on the post it now shows.
		final BlogListBean blog = blogList.get(position);
		// A null view means there is no row to recycle; otherwise the holder stored by setTag is
		// reused, and the row keeps whatever an earlier post set unless a later line overwrites
		// it.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_search_weibo, null);
			holder.avatar = (CircleImageView) view.findViewById(R.id.item_icon);
			holder.vipBadge = (ImageView) view.findViewById(R.id.item_v);
			holder.name = (TextView) view.findViewById(R.id.item_name);
			holder.time = (TextView) view.findViewById(R.id.item_time);
			holder.content = (TextView) view.findViewById(R.id.item_content);
			holder.favourLayout = (LinearLayout) view.findViewById(R.id.favour_layout);
			holder.discussLayout = (LinearLayout) view.findViewById(R.id.discuss_layout);
			holder.repostLayout = (LinearLayout) view.findViewById(R.id.repost_layout);
			holder.favourIcon = (ImageView) view.findViewById(R.id.favour);
			holder.discussIcon = (ImageView) view.findViewById(R.id.discuss);
			holder.favourCount = (TextView) view.findViewById(R.id.favour_count);
			holder.discussCount = (TextView) view.findViewById(R.id.discuss_count);
			holder.repostCount = (TextView) view.findViewById(R.id.repost_count);
			holder.levelImage = (ImageView) view.findViewById(R.id.image_level);
			holder.weiboLayout = (RelativeLayout) view.findViewById(R.id.weibo_layout);
			holder.weiboContent = (TextView) view.findViewById(R.id.weibo_content);
			holder.gridView = (GridView) view.findViewById(R.id.mGridView);
			holder.comicLayout = (RelativeLayout) view.findViewById(R.id.comic_layout);
			holder.comicCover = (ImageView) view.findViewById(R.id.comic_item_img);
			holder.collectButton = (ImageView) view.findViewById(R.id.btn_collect);
			holder.bookName = (TextView) view.findViewById(R.id.book_name);
			holder.bookAuthor = (TextView) view.findViewById(R.id.book_type);
			holder.bookRating = (RatingBar) view.findViewById(R.id.book_level);
			holder.concernImage = (ImageView) view.findViewById(R.id.image_concern);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
        // Hidden on every bind, whatever the recycled row showed.
        holder.concernImage.setVisibility(View.GONE);
		holder.name.setText(CommonUtils.toDisplayName(blog.screenname));
		if (!CommonUtils.isEmpty(blog.createtime)) {
			holder.time.setText(CommonUtils.formatTime(blog.createtime));
		}
		// Request code 22 is shared with the content and grid taps that open the same detail
		// screen; login uses 20 and reply 21.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goDetail = new Intent(context,
						NewWeiboDetailActivity.class);
				goDetail.putExtra("id", blog.id);
				((FragmentActivity) context).startActivityForResult(goDetail,
						22);
			}
		});
		// With empty content the text view is hidden and blog.extendinfo is not rebuilt.
		if (CommonUtils.isEmpty(blog.content)) {
			holder.content.setVisibility(View.GONE);
		} else {
			// Extended keywords are re-parsed from the full text on each bind and stored on the
			// bean; since buildSpannableText ignores spans that end past index 80, offsets from
			// the full text stay valid in the cut copy.
			blog.extendinfo = parseExtendInfo(blog.content);
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setClickable(true);
			// An 81+ char text is shown as 80 chars plus "…【More】" (87 chars). The cut is made on a
			// local copy, so the bean keeps the full text.
			String shownContent = blog.content;
			if (shownContent.length() > 80) {
				shownContent = shownContent.substring(0, 80) + "…" + "【More】";
			}
			holder.content.setText(buildSpannableText(shownContent, blog.ats,
					blog.topics, blog.extendinfo));
			// LinkMovementMethod is what makes the ClickableSpans react to taps.
			holder.content.setMovementMethod(LinkMovementMethod.getInstance());
		}
		holder.content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent goDetail = new Intent(context,
						NewWeiboDetailActivity.class);
				goDetail.putExtra("id", blog.id);
				((FragmentActivity) context).startActivityForResult(goDetail,
						22);
			}
		});
		imageLoader.displayImage(blog.profileimageurl, holder.avatar,
				avatarOptions, null);
		holder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TalentDetailActivity.class);
				intent.putExtra("headurl", blog.profileimageurl);
				intent.putExtra("username", blog.screenname);
				intent.putExtra("level", blog.userlevel);
				intent.putExtra("userid", blog.userid);
				context.startActivity(intent);
			}
		});
		((BaseActivity) context).setBadgeBackground(blog.usertype, holder.vipBadge);
		// Strings "1" to "9" map to level1 to level9 and "10" to the manager drawable; null or any
		// other value leaves the recycled background as it was.
		if (blog.userlevel != null) {
			if ("1".equals(blog.userlevel)) {
				holder.levelImage.setBackgroundResource(R.drawable.level1);
			} else if ("2".equals(blog.userlevel)) {
				holder.levelImage.setBackgroundResource(R.drawable.level2);
			} else if ("3".equals(blog.userlevel)) {
				holder.levelImage.setBackgroundResource(R.drawable.level3);
			} else if ("4".equals(blog.userlevel)) {
				holder.levelImage.setBackgroundResource(R.drawable.level4);
			} else if ("5".equals(blog.userlevel)) {
				holder.levelImage.setBackgroundResource(R.drawable.level5);
			} else if ("6".equals(blog.userlevel)) {
				holder.levelImage.setBackgroundResource(R.drawable.level6);
			} else if ("7".equals(blog.userlevel)) {
				holder.levelImage.setBackgroundResource(R.drawable.level7);
			} else if ("8".equals(blog.userlevel)) {
				holder.levelImage.setBackgroundResource(R.drawable.level8);
			} else if ("9".equals(blog.userlevel)) {
				holder.levelImage.setBackgroundResource(R.drawable.level9);
			} else if ("10".equals(blog.userlevel)) {
				holder.levelImage.setBackgroundResource(R.drawable.manager);
			}
		}

		// ispraised "1" shows the red heart and a red count; anything else, null included, shows
		// the grey state.
		if ("1".equals(blog.ispraised)) {
			holder.favourIcon.setBackgroundResource(R.drawable.heart_pressed_2);
			holder.favourCount.setTextColor(Color.parseColor("#e7370c"));
		} else {
			holder.favourIcon.setBackgroundResource(R.drawable.heart_normal_2);
			holder.favourCount.setTextColor(Color.parseColor("#999999"));
		}

		// A missing or "0" count shows a label instead of a number, so a zero count is never shown
		// as 0.
		if (blog.praisecount == null || blog.praisecount.equals("0")) {
			holder.favourCount.setText(context.getString(R.string.bloglist_praise));
		} else {
			holder.favourCount.setText(blog.praisecount);
		}

		if (blog.forwardcount == null || blog.forwardcount.equals("0")) {
			holder.repostCount.setText(context.getString(R.string.bloglist_repost));
		} else {
			holder.repostCount.setText(blog.forwardcount);
		}

		// Same null-or-"0" rule as the other counts, but this label is a fixed string rather than
		// a resource.
		if (blog.replycount == null || blog.replycount.equals("0")) {
			holder.discussCount.setText("评论");
		} else {
			holder.discussCount.setText(blog.replycount);
		}

		holder.favourLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Passes the bind-time ispraised so togglePraise can tell a like from an unlike;
				// position indexes blogList as it was when this row was bound.
				togglePraise(blog.ispraised, blog.id, position, blog.userid);

			}
		});

		holder.discussLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				openReply(position);
			}
		});

		holder.repostLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent repostIntent = new Intent(context,
						RePostDiscussActivity.class);
				// type 为 3 时是转发
				if ("3".equals(blog.type)) {
					// For a repost the target is the forwarded post: author, text and cover come
					// from forwardinfo, while this post's own text, mentions and author go along
					// as repostContent, ats, atid and atscreenname. The cover is the first small
					// picture, or the author's avatar when there are none.
					repostIntent.putExtra("author", blog.forwardinfo.screenname);

					repostIntent.putExtra("repost_content", CommonUtils
							.isEmpty(blog.forwardinfo.content) ? ""
							: blog.forwardinfo.content);
					repostIntent
							.putExtra(
									"coverurl",
									blog.forwardinfo.picurls != null && blog.forwardinfo.picurls.size()>0 ? blog.forwardinfo.picurls.get(0).smallpictureurl
											: blog.forwardinfo.profileimageurl);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ats", blog.ats);
					repostIntent.putExtra("mBundle", bundle);
					repostIntent.putExtra("repostContent", blog.content);
					repostIntent.putExtra("atid", blog.userid);
					repostIntent.putExtra("atscreenname", blog.screenname);
					repostIntent.putExtra("repostBean", blog.forwardinfo);
				} else {
					repostIntent.putExtra("author", blog.screenname);
					repostIntent.putExtra("repost_content", CommonUtils
							.isEmpty(blog.content) ? "" : blog.content);
					repostIntent.putExtra("coverurl",
							blog.picurls != null && blog.picurls.size()>0  ? blog.picurls.get(0).smallpictureurl
									: blog.profileimageurl);
					// A new bean carrying this post's fields; content and screenname travel
					// separately as repost_content and author and are not copied into it.
					BlogItemBean blogItemBean = new BlogItemBean();
					blogItemBean.typetagid = blog.typetagid;
					blogItemBean.id = blog.id;
					blogItemBean.userlevel = blog.userlevel;
					blogItemBean.forwardsourceid = blog.forwardsourceid;
					if (blog.picurls != null) {
						blogItemBean.picurls = blog.picurls;
					}
					blogItemBean.forwardcount = blog.forwardcount;
					blogItemBean.score = blog.score;
					if (blog.bookinfo != null) {
						blogItemBean.bookinfo = blog.bookinfo;
					}
					if (blog.ats != null) {
						blogItemBean.ats = blog.ats;
					}
					blogItemBean.goodtype = blog.goodtype;
					blogItemBean.createtime = blog.createtime;
					blogItemBean.replycount = blog.replycount;
					blogItemBean.praisecount = blog.praisecount;
					blogItemBean.userid = blog.userid;
					if (blog.topics != null) {
						blogItemBean.topics = blog.topics;
					}
					repostIntent.putExtra("repostBean", blogItemBean);
				}
				context.startActivity(repostIntent);
			}
		});
		// Types "2" and "3" also need bookinfo or forwardinfo to be present. Example: type "3"
		// with forwardinfo.type "2" and forwardinfo.bookinfo set gives TYPE_REPOST_BOOK (4); a
		// forwarded post of any other type leaves itemType at 0.
		int itemType = 0;
		if ("1".equals(blog.type)) {
			itemType = TYPE_TEXT;
		} else if ("2".equals(blog.type) && blog.bookinfo != null) {
			itemType = TYPE_BOOK;

		} else if ("3".equals(blog.type) && blog.forwardinfo != null) {
			// 转发
			if ("1".equals(blog.forwardinfo.type)) {
				itemType = TYPE_REPOST_TEXT;
			} else if ("2".equals(blog.forwardinfo.type) && blog.forwardinfo.bookinfo != null) {
				itemType = TYPE_REPOST_BOOK;
			}
		}

		// The post whose pictures or book are shown: a field copy for own posts, or the
		// forwardinfo object itself for reposts.
		BlogItemBean mBlogItemBean = new BlogItemBean();

		holder.weiboContent.setVisibility(View.GONE);
		if (itemType == TYPE_TEXT || itemType == TYPE_BOOK) {
			mBlogItemBean.typetagid = blog.typetagid;
			mBlogItemBean.id = blog.id;
			mBlogItemBean.userlevel = blog.userlevel;
			mBlogItemBean.forwardsourceid = blog.forwardsourceid;
			if (blog.picurls != null) {
				// The list reference is shared, not copied, so trimming it to nine pictures below
				// also shortens blog.picurls.
				mBlogItemBean.picurls = blog.picurls;
			}
			mBlogItemBean.forwardcount = blog.forwardcount;
			mBlogItemBean.score = blog.score;
			if (blog.bookinfo != null) {
				mBlogItemBean.bookinfo = blog.bookinfo;
			}
			if (blog.ats != null) {
				mBlogItemBean.ats = blog.ats;
			}
			mBlogItemBean.goodtype = blog.goodtype;
			mBlogItemBean.createtime = blog.createtime;
			mBlogItemBean.replycount = blog.replycount;
			mBlogItemBean.praisecount = blog.praisecount;
			mBlogItemBean.userid = blog.userid;
			if (blog.topics != null) {
				mBlogItemBean.topics = blog.topics;
			}
		} else if (itemType == TYPE_REPOST_TEXT || itemType == TYPE_REPOST_BOOK) {
			// Shares the forwarded bean, so changes made through mBlogItemBean, such as the trim
			// to nine pictures, also change blog.forwardinfo.
			mBlogItemBean = blog.forwardinfo;
			// The forwarded text appears as "@screenname:content"; empty text leaves weiboContent
			// hidden, as set just before.
			if (!CommonUtils.isEmpty(mBlogItemBean.content)) {
				holder.weiboContent.setVisibility(View.VISIBLE);
				holder.weiboContent.setText("@" + mBlogItemBean.screenname + ":"
						+ mBlogItemBean.content);
			}
		}

		if (itemType == TYPE_TEXT || itemType == TYPE_REPOST_TEXT) {
			holder.gridView.setVisibility(View.VISIBLE);

			holder.comicLayout.setVisibility(View.GONE);
			if (itemType == TYPE_TEXT) {
				holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}
			if (mBlogItemBean.picurls != null && mBlogItemBean.picurls.size() > 0) {
				// Keeps at most nine pictures; removing index 9 over and over drops every extra
				// one. The grid tap handler compares positions with the size of this same list.
				while (mBlogItemBean.picurls.size() > 9) {
					mBlogItemBean.picurls.remove(9);
				}

				int size = mBlogItemBean.picurls.size();// 图片数量
				// Column width example: with screenWidth 1080 and 20dp = 60px, wid is (1080 - 60)
				// / 3 = 340.
				int wid = (screenWidth - DensityUtils.dip2px(context, 20)) / 3;

				RelativeLayout.LayoutParams glp = (RelativeLayout.LayoutParams) holder.gridView
						.getLayoutParams();
				// One, two or three rows plus 5dp per row. Example: 5 pictures need two rows, so
				// at a density of 3 the height is 340 * 2 + 30 = 710px.
				if (size > 6) {
					glp.height = wid * 3 + DensityUtils.dip2px(context, 15);
				} else if (size > 3) {
					glp.height = wid * 2 + DensityUtils.dip2px(context, 10);
				} else {
					glp.height = wid + DensityUtils.dip2px(context, 5);
				}
				holder.gridView.setLayoutParams(glp);
				NinePicAdapter adapter = new NinePicAdapter();
				holder.gridView.setAdapter(adapter);
				List<WeiboPicUrlBean> list = new ArrayList<WeiboPicUrlBean>();
				// 为了布局的好看，添加-2的item，显示时不显示其图片
				if (size == 1 || size == 4 || size == 7) {
					// Sizes 1, 4 and 7 get two placeholders and 2, 5 and 8 get one, so the last
					// row always fills all three columns; 3, 6 and 9 need none.
					list.addAll(mBlogItemBean.picurls);
					list.add(new WeiboPicUrlBean("-2"));
					list.add(new WeiboPicUrlBean("-2"));
					adapter.addList(list);
				} else if (size == 2 || size == 5 || size == 8) {
					list.addAll(mBlogItemBean.picurls);
					list.add(new WeiboPicUrlBean("-2"));
					adapter.addList(list);
				} else {
					adapter.addList(mBlogItemBean.picurls);
				}
				holder.gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// 如果点击的是-2则进入详情
						if (position >= (blog.type.equals("3") ? blog.forwardinfo.picurls
								.size() : blog.picurls.size())) {
							// Placeholders sit at positions at or past the real picture count, so
							// tapping one opens the post detail. Example: 2 pictures plus one
							// placeholder; position 2 is the placeholder.
							Intent goDetail = new Intent(context,
									NewWeiboDetailActivity.class);
							goDetail.putExtra("id", blog.id);
							((Activity) context).startActivityForResult(
									goDetail, 22);
						} else {
							Intent goImg = new Intent(context,
									BlogImagePreviewActivity.class);
							Bundle bundle = new Bundle();
							// The preview gets the whole trimmed list and the tapped index;
							// placeholders only follow the pictures, so the index equals the
							// picture's place in the list.
							bundle.putSerializable("picurls", blog.type
									.equals("3") ? blog.forwardinfo.picurls
									: blog.picurls);
							goImg.putExtra("mBundle", bundle);
							goImg.putExtra("position", position);
							context.startActivity(goImg);
						}
					}
				});
			} else {
				holder.gridView.setVisibility(View.GONE);
			}
		} else if (itemType == TYPE_BOOK || itemType == TYPE_REPOST_BOOK) {
			holder.gridView.setVisibility(View.GONE);

			holder.comicLayout.setVisibility(View.VISIBLE);
			if (itemType == TYPE_BOOK) {
				holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
			}

			holder.comicLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, BookDetailActivity.class);
					// The book id is read at tap time from the forwarded post for reposts and from
					// this post otherwise.
					intent.putExtra("bigBookId", blog.type.equals("3") ? blog.forwardinfo.bookinfo.id
							: blog.bookinfo.id);
					context.startActivity(intent);
				}
			});

			if (!TextUtils.isEmpty(mBlogItemBean.bookinfo.bookname)) {
				holder.bookName.setText(mBlogItemBean.bookinfo.bookname);
			}
			if (!TextUtils.isEmpty(mBlogItemBean.bookinfo.author)) {
				holder.bookAuthor.setText(mBlogItemBean.bookinfo.author);
			}

			if (!TextUtils.isEmpty(mBlogItemBean.score)) {
				// The score is halved for the bar, so "8" shows 4.0 stars.
				holder.bookRating.setRating(Float.parseFloat(mBlogItemBean.score) / 2);
			}
			imageLoader.displayImage(mBlogItemBean.bookinfo.coverurl,
					holder.comicCover, coverOptions, null);
			holder.collectButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Own book posts add their own book and reposts add the forwarded one.
                    addToBookshelf(blog.type.equals("3") ? blog.forwardinfo.bookinfo.id
                            : blog.bookinfo.id);
                }
            });
		} else {// 隐藏全部
			// itemType 0 shows neither the pictures nor the book card.
			holder.gridView.setVisibility(View.GONE);
			holder.comicLayout.setVisibility(View.GONE);
			holder.weiboContent.setVisibility(View.GONE);

		}

		return view;
	}

	// 点击评论
	public void openReply(int position) {
		// An empty uid means no signed-in user, so the login screen opens with request code 20
		// instead of the reply screen.
		if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
			((Activity) context).startActivityForResult(new Intent(context,
					LoginActivity.class), 20);
			Toast.makeText(context, context.getString(R.string.login_reply), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(context, BlogReplyActivity.class);
			// Reads blogList at tap time, so position must still point at the same post.
			intent.putExtra("blogid", blogList.get(position).id);
			intent.putExtra("type", "0");
			intent.putExtra("bloguserid", blogList.get(position).userid);
			((Activity) context).startActivityForResult(intent, 21);
		}
	}

	private SpannableString buildSpannableText(String strContent,
			List<AtBean> ats, List<TopicBean> topics,
			List<ExtendInfoBean> extendInfos) {

		SpannableString spanText = new SpannableString(strContent);
		// ---------1.构造@keyword----------
		if (ats != null) {
			for (int i = 0; i < ats.size(); i++) {
				if (Integer.parseInt(ats.get(i).beginindex) > 80) {
					break;
				}
				if (Integer.parseInt(ats.get(i).beginindex)
						+ Integer.parseInt(ats.get(i).length) > 80) {
					break;
				}
				spanText.setSpan(new AtSpan(ats.get(i)), Integer
						.parseInt(ats.get(i).beginindex), Integer
						.parseInt(ats.get(i).beginindex)
						+ Integer.parseInt(ats.get(i).length),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// SPAN_EXCLUSIVE_EXCLUSIVE
															// 开始和结束的地方不包括在内
				spanText.setSpan(new ForegroundColorSpan(Color
						.parseColor("#639dbb")), Integer
						.parseInt(ats.get(i).beginindex), Integer
						.parseInt(ats.get(i).beginindex)
						+ Integer.parseInt(ats.get(i).length),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// ---------2.构造topic----------
		if (topics != null) {
			for (int i = 0; i < topics.size(); i++) {
				if (Integer.parseInt(topics.get(i).beginindex) > 80) {
					break;
				}
				if (Integer.parseInt(topics.get(i).beginindex)
						+ Integer.parseInt(topics.get(i).length) > 80) {
					break;
				}
				// The topic's title is the covered text itself, cut from strContent at the same
				// offsets.
				spanText.setSpan(new TopicSpan(topics.get(i),
						strContent.substring(Integer.parseInt(topics.get(i).beginindex), Integer.parseInt(topics.get(i).beginindex)
						+ Integer.parseInt(topics.get(i).length))), Integer
						.parseInt(topics.get(i).beginindex), Integer
						.parseInt(topics.get(i).beginindex)
						+ Integer.parseInt(topics.get(i).length),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// SPAN_EXCLUSIVE_EXCLUSIVE
															// 开始和结束的地方不包括在内
				spanText.setSpan(new ForegroundColorSpan(Color
						.parseColor("#639dbb")), Integer
						.parseInt(topics.get(i).beginindex), Integer
						.parseInt(topics.get(i).beginindex)
						+ Integer.parseInt(topics.get(i).length),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		// ---------3.构造扩展keyword----------
		for (int i = 0; i < extendInfos.size(); i++) {
			// Unlike ats and topics, extendInfos is read without a null test; getView passes the
			// list from parseExtendInfo, which is never null.
			if (Integer.parseInt(extendInfos.get(i).Index) > 80) {
				break;
			}
			if (Integer.parseInt(extendInfos.get(i).Index)
					+ Integer.parseInt(extendInfos.get(i).Length) > 80) {
				break;
			}
			spanText.setSpan(new ExtendInfoSpan(extendInfos.get(i)), Integer
					.parseInt(extendInfos.get(i).Index), Integer
					.parseInt(extendInfos.get(i).Index)
					+ Integer.parseInt(extendInfos.get(i).Length),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// SPAN_EXCLUSIVE_EXCLUSIVE
														// 开始和结束的地方不包括在内
			spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#639dbb")),
					Integer.parseInt(extendInfos.get(i).Index), Integer
							.parseInt(extendInfos.get(i).Index)
							+ Integer.parseInt(extendInfos.get(i).Length),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spanText;
	}

	/**
	 * Finds each non-greedy run from the opening to the closing bracket character, brackets
	 * included, and records its text, start and length as strings. The start comes from indexOf,
	 * which returns the first occurrence, so a repeated keyword always gets the first copy's
	 * index: the same bracketed title at 0 and 10 gives two entries with Index "0". Returns an
	 * empty list for null or empty text.
	 */
	public ArrayList<ExtendInfoBean> parseExtendInfo(String content) {
		ArrayList<ExtendInfoBean> mList = new ArrayList<ExtendInfoBean>();
		if (!TextUtils.isEmpty(content)) {
			Matcher m = Pattern.compile("\u300a(.*?)\u300b").matcher(content);
			while (m.find()) {
				String key = m.group();
				int startPos = content.indexOf(key);
				int keyLength = key.length();
				ExtendInfoBean extendInfo = new ExtendInfoBean();
				extendInfo.Index = "" + startPos;
				extendInfo.Length = "" + keyLength;
				extendInfo.name = key;
				mList.add(extendInfo);
			}
		}
		return mList;
	}

	class AtSpan extends ClickableSpan implements OnClickListener {
		private AtBean at;

		public AtSpan(AtBean at) {
			this.at = at;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds); // 需要执行父类的updateDrawState.
			ds.setUnderlineText(false); // 设置是否有下划线
			ds.bgColor = Color.parseColor("#ffffff");
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, TalentDetailActivity.class);
			intent.putExtra("userid", at.userid);
			context.startActivity(intent);
		}
	}

	/**
	 * Click span for a bracketed keyword; it searches books by the keyword text, brackets
	 * included.
	 */
	class ExtendInfoSpan extends ClickableSpan implements OnClickListener {
		private ExtendInfoBean info;

		public ExtendInfoSpan(ExtendInfoBean info) {
			this.info = info;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds); // 需要执行父类的updateDrawState.
			ds.setUnderlineText(false); // 设置是否有下划线
			ds.bgColor = Color.parseColor("#ffffff");
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, DiscussBookSearchActivity.class);
			intent.putExtra("bookName", info.name);
			context.startActivity(intent);
		}
	}

	/**
	 * Click span for a topic; it opens the community list with type "4", the topic id and the
	 * covered text as title.
	 */
	class TopicSpan extends ClickableSpan implements OnClickListener {
		private TopicBean topic;
		private String title;

		public TopicSpan(TopicBean topic, String title) {
			this.topic = topic;
			this.title = title;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds); // 需要执行父类的updateDrawState.
			ds.setUnderlineText(false); // 设置是否有下划线
			ds.bgColor = Color.parseColor("#ffffff");

		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, CommunityBlogActivity.class);
			intent.putExtra("type", "4");
			intent.putExtra("topicid", topic.topicid);
			intent.putExtra("title", title);
			context.startActivity(intent);
		}
	}

	/**
	 * Adds a book to the local shelf unless MY_COLLECTION already has a row with this BIGMID. A
	 * new book is fetched and inserted on a worker thread; a SYNC_INFO row and a toast follow on
	 * the UI thread when the insert succeeds. An empty id does nothing.
	 */
	private void addToBookshelf(final String bigBookId) {
		if (TextUtils.isEmpty(bigBookId)) {
			return;
		}
		Cursor cursor = null;
		try {

			String selection = "select * from MY_COLLECTION where BIGMID = ?";

			// Only a cursor with zero rows starts the download; a row for this BIGMID means the
			// book is already shelved.
			cursor = database.rawQuery(selection, new String[] { bigBookId });

			if (cursor != null && cursor.getCount() <= 0) {
				ToastUtil.showShort(context, context.getString(R.string.add_collection_ing));
				// The network calls and the MY_COLLECTION insert run on this thread, while toasts
				// and the SYNC_INFO insert go back through runOnUiThread, which needs context to
				// be an Activity. The cursor is closed in finally and is not used by this thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String str_bookChapter = ComicApi
								.getBigBookChapters(context, bigBookId);
						String str_bookDetail = ComicApi.getBigBookDetail(
								context, bigBookId);
						ContentValues values = null;
						List<BigBookBean> detailBook = null;
						List<SourceBean> Source = null;
						String sourceBookId = null;

						// The book detail is read from info.comicsdetail inside the chapters
						// response, and only its first entry is used.
						String bigBookDetailStr = CommonUtils.getJsonValue(
								CommonUtils.getJsonValue(str_bookChapter, "info"),
								"comicsdetail");
						detailBook = new ArrayList<BigBookBean>();
						if (bigBookDetailStr != null
								&& !bigBookDetailStr.isEmpty()) {
							detailBook = JsonUtils2
									.fromJson(bigBookDetailStr,
											new TypeToken<ArrayList<BigBookBean>>() {
											}.getType());
							if (detailBook != null && detailBook.size() > 0) {
								values = new ContentValues();
								values.put(
										"communitysectionid",
										detailBook.get(0).communitysectionid);
								values.put("bigmid",
										detailBook.get(0).bigbook_id);
								values.put("bigmname",
										detailBook.get(0).bigbook_name);
								// A new shelf entry starts with nothing read: lastselect, cnum and
								// upflag 0, cid and cname "0", and an empty pageurl.
								values.put("lastselect", 0);
								values.put("mname",
										detailBook.get(0).bigbook_name);
								values.put("cid", "0");
								values.put("cname", "0");
								values.put("cnum", 0);
								values.put("author",
										detailBook.get(0).bigbook_author);
								values.put("score",
										detailBook.get(0).gradescore);
								values.put("logourl",
										detailBook.get(0).coverurl);
								values.put("processtype",
										detailBook.get(0).progresstype);
								values.put("readtime", CommonUtils.getCurrentTime());
								values.put("upflag", 0);
								values.put("cate", 1);
								values.put("pageurl", "");
								values.put("first", 1);
								values.put("CLICKPID", 0);
							}
						}

						String bookSourceStr = CommonUtils.getJsonValue(
								CommonUtils.getJsonValue(str_bookDetail, "info"),
								"comicssource");
						Source = new ArrayList<SourceBean>();
						// A string of two characters or fewer, such as an empty JSON array "[]",
						// is skipped.
						if (bookSourceStr != null && bookSourceStr.length() > 2) {
							Source = JsonUtils2
									.fromJson(bookSourceStr,
											new TypeToken<ArrayList<SourceBean>>() {
											}.getType());
							if (Source != null && !Source.isEmpty()) {
								// Sources without detail values end the thread here: nothing is
								// inserted and no event is posted.
								if (values == null) {
									return;
								}
								// The source book id is kept local to this add, so each add
								// records its own id.
								sourceBookId = Source.get(0).book_id;
								values.put("UPDATAPARTNAME",
										Source.get(0).updatemessage);
								values.put("mid", sourceBookId);
								values.put("LASTUPTIME",
										Source.get(0).updatedate);
								values.put("lastupcid",
										Source.get(0).updatemessage);
							}
						}

						// Values exist only when the detail parsed. Without sources, the row is
						// inserted without mid, UPDATAPARTNAME, LASTUPTIME and lastupcid, and
						// SYNC_INFO gets a null MID.
						if (values != null) {
							long rowid = database.insertRow(
									"MY_COLLECTION",
									values);
							if (rowid > 0) {
								// Copied into a final local so the UI-thread runnable can read it.
								final String syncBookId = sourceBookId;
								((Activity) context)
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ContentValues values = new ContentValues();
												values.put(
														"BIGMID",
														bigBookId);
												values.put(
														"CID",
														"0");
												values.put(
														"TYPE",
														0);
												values.put(
														"PAGEINDEX",
														"0");
												values.put(
														"LASTREADTIME",
														CommonUtils.getCurrentTime());
												values.put(
														"MID",
														syncBookId);
												values.put(
														"CNAME",
														"");
												database.insertRow(
														"SYNC_INFO",
														values);
												ToastUtil.showShort(
														context,
														context.getString(R.string.add_bookrack));
											}
										});

							} else {
								((Activity) context)
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												ToastUtil.showShort(context, context.getString(R.string.add_shelf_fail));
											}
										});
							}
							// Posted after every insert attempt, success or not, from this worker
							// thread.
							EventBus.getDefault().post("1");
						}
					}
				}).start();
			} else {
				// A null cursor shows nothing; a non-empty one means the book is already on the
				// shelf.
				if (cursor != null && cursor.getCount() > 0) {
					ToastUtil.showShort(context, context.getString(R.string.collection_added));
				}
			}

		} catch (Exception e) {
			// Only errors in the query and thread start on this thread are caught and logged;
			// errors inside the worker thread are not caught here.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/*
	 * 点赞
	 */
	public void togglePraise(String ispraised, String blogId, int position,
			String blogUserId) {
		// With no signed-in user the login screen opens with request code 20, and neither the list
		// nor the server is changed.
		if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {
			((Activity) context).startActivityForResult(new Intent(context,
					LoginActivity.class), 20);
			Toast.makeText(context, context.getString(R.string.login_like), Toast.LENGTH_SHORT).show();
		} else {
			// ispraised is the bind-time value: "0" means like now, and any other value means
			// unlike.
			if (ispraised.equals("0")) {
				Toast.makeText(context, R.string.zan_sucess_msg, Toast.LENGTH_SHORT).show();
				blogList.get(position).ispraised = "1";
				// Updates the count locally before the server call, so the UI changes at once.
				// praisecount is a numeric string, or null, which the row shows as a text label
				// and which counts as 0 here.
				int praisecount = (blogList.get(position).praisecount == null ? 0
						: Integer.parseInt(blogList.get(position).praisecount)) + 1;
				blogList.get(position).praisecount = String.valueOf(praisecount);
				notifyDataSetChanged();
			} else {
				Toast.makeText(context, R.string.zan_cancle_msg, Toast.LENGTH_SHORT).show();
				blogList.get(position).ispraised = "0";
				// Unlike subtracts one from the same parsed count, so "6" becomes "5".
				int praisecount = (blogList.get(position).praisecount == null ? 0
						: Integer.parseInt(blogList.get(position).praisecount)) - 1;
				blogList.get(position).praisecount = String.valueOf(praisecount);
				notifyDataSetChanged();
			}
			// The host receives the pre-toggle ispraised value, while blogList already holds the
			// new one.
			searchActivity.praiseWeibo(ispraised, blogId, blogUserId);
		}
	}

	/**
	 * Cell adapter for the picture grid; placeholder cells keep their space but show nothing.
	 */
	class NinePicAdapter extends BaseListAdapter<WeiboPicUrlBean> {


		@Override
		public int getContentView() {
			return R.layout.blog_ninepic_girdview_item;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public void initView(View view, int position, ViewGroup parent) {
			WeiboPicUrlBean detailPicUrlBean = getItem(position);
			ImageView pngImage = (ImageView) getView(view, com.facebook.R.id.image);
			ImageView mark = (ImageView) getView(view, R.id.mark);
			// Same column width as getView's grid sizing, so each image is as tall as a column is
			// wide.
			int wid = (screenWidth - DensityUtils.dip2px(context, 20)) / 3;
			RelativeLayout.LayoutParams iGlp = (RelativeLayout.LayoutParams) pngImage
					.getLayoutParams();
			iGlp.height = wid;
			pngImage.setLayoutParams(iGlp);
			if (!detailPicUrlBean.blogid.equals("-2")) {
				pngImage.setVisibility(View.VISIBLE);
				// The GIF mark shows when the URL contains ".gif" in any letter case, and is
				// hidden again for other pictures because cells are reused.
				if(detailPicUrlBean.smallpictureurl.toLowerCase().indexOf(".gif") != -1 ) {
					mark.setVisibility(View.VISIBLE);
				}else {
					mark.setVisibility(View.GONE);
				}
                imageLoader.displayImage(detailPicUrlBean.smallpictureurl, pngImage, coverOptions, null);
			} else {
				// A recycled real cell reused for a placeholder is hidden here.
				pngImage.setVisibility(View.INVISIBLE);
				mark.setVisibility(android.view.View.INVISIBLE);
			}
		}
	}
}
