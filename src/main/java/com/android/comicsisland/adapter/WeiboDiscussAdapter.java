/*
 * Renders each WeiboListBean as a discussion row with avatar, name, level badge, time, rich text,
 * an optional quoted reply, a picture grid and a like button. Text becomes SpannableStrings whose
 * clickable spans open user, topic or book-search screens. Rows flagged with links hand span
 * building to the hosting NewWeiboDetailActivity_old. A like click changes ispraised and
 * praisecount on the bean itself, calls the activity's praiseComment, then redraws through
 * notifyDataSetChanged. The context is cast to both BaseActivity and NewWeiboDetailActivity_old,
 * so it must be an instance of each for those paths.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.BlogImagePreviewActivity;
import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.DiscussBookSearchActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity_old;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.widget.BlankClickableGridView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WeiboDiscussAdapter extends BaseListAdapter<WeiboListBean>{
	/**
	 * Holds the like layout of whichever row initView bound last; every bind reassigns it.
	 */
	private LinearLayout favourLayout; 
	private Context context;
	/**
	 * imageOptions is used for avatars, picOptions for thumbnails in the nested picture grid.
	 */
	private DisplayImageOptions imageOptions,picOptions;
	private ImageLoader imageLoader;
	private String keyword;
	/**
	 * Recomputed on every bind; only a havelink of "1" selects the activity's span builder.
	 */
	private boolean hasLink = false;
	
	public WeiboDiscussAdapter(Context context,DisplayImageOptions imageOptions,DisplayImageOptions picOptions,ImageLoader imageLoader){
		this.context = context;
		this.imageOptions = imageOptions;
		this.picOptions = picOptions;
		this.imageLoader = imageLoader;
	}
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	@Override
	public int getContentView() {
		return R.layout.listview_weibodiscuss_item;
	}

	/**
	 * Binds one row. Any exception thrown while binding is caught and printed, which leaves the
	 * row partly filled. Listeners are created anew on each bind and capture this row's item, so a
	 * recycled view acts on the item it currently shows.
	 */
	@Override
	public void initView(View view, int position, final ViewGroup parent) {
		try{
			favourLayout = getView(view,R.id.ll_favour);
			final ImageView icon=getView(view,R.id.item_icon);
			TextView username = getView(view,R.id.item_name);
			final ImageView level = getView(view,R.id.item_level);
			TextView createTime = getView(view,R.id.item_time);
			TextView content = getView(view, R.id.item_content);
			final BlankClickableGridView picGrid = getView(view,R.id.gv_image);
			final TextView favourCount=getView(view,R.id.favour_count);
			final ImageView favour=getView(view, R.id.iv_favour);
			ImageView ifConv = getView(view,R.id.iv_flag_v);
			final TextView sourceReply=getView(view, R.id.item_repost);
			final WeiboListBean item=getItem(position);
			hasLink = item.havelink!=null&&"1".equals(item.havelink);
			
			// An empty createtime hides the level badge, time and divider. The favour layout
			// hidden here is set visible again below for type "0" or "1" rows.
			if (!TextUtils.isEmpty(item.createtime)) {
				createTime.setText(CommonUtils.formatTime(item.createtime));
				level.setVisibility(View.VISIBLE);
				createTime.setVisibility(View.VISIBLE);
				getView(view, R.id.shu).setVisibility(View.VISIBLE);
			}else{
				level.setVisibility(View.GONE);
				createTime.setVisibility(View.GONE);
				favourLayout.setVisibility(View.GONE);
				getView(view, R.id.shu).setVisibility(View.GONE);
			}
			((BaseActivity)context).setBadgeBackground(item.usertype, ifConv);
			imageLoader.displayImage(item.profileimageurl, icon, imageOptions, null);
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(parent.getContext(),TalentDetailActivity.class);
					intent.putExtra("headurl", item.profileimageurl);
					intent.putExtra("username", item.screenname);
					intent.putExtra("level", item.userlevel);
					intent.putExtra("userid",item.userid);
					context.startActivity(intent);
				}
			});
			username.setText(item.screenname);
			
			// An empty userlevel falls back to the level-1 icon.
			if (TextUtils.isEmpty(item.userlevel)) {
				level.setImageResource(R.drawable.level1);
			}else{
				
				setLevelIcon(item.userlevel,level);
			}
			
			// Only type "1" rows that have a source reply show the quoted reply. item.type must be
			// non-null, since equals is called on it.
			if(item.type.equals("1")&&item.sourcereply!=null) {
				sourceReply.setVisibility(View.VISIBLE);
				

				// A reply that begins with "Reply@<tag>:" has that prefix dropped. The substring
				// skips tag length + 7, which matches "Reply@" and ":"; for example, with tag "ab"
				// it cuts 9 characters, so "Reply@ab:hi" becomes "hi".
				if (item.sourcereply.content.startsWith("Reply@"+item.sourcereply.typetagname+":")) {
					String temp = item.sourcereply.content.substring(item.sourcereply.typetagname.length()+7);
					// The name and its colon become the link, since len is the screenname length +
					// 1. For example, "Ann:hi" gets a span from 0 to 4, covering "Ann:".
					sourceReply.setText(createUserLink(item.sourcereply.screenname+":"+temp,item.sourcereply.userid,item.sourcereply.screenname.length()+1));
					sourceReply.setMovementMethod(LinkMovementMethod.getInstance());
				}else{
					sourceReply.setText(createUserLink(item.sourcereply.screenname+":"+item.sourcereply.content, item.sourcereply.userid,item.sourcereply.screenname.length()+1));
					sourceReply.setMovementMethod(LinkMovementMethod.getInstance());
				}
				
			}else {
				sourceReply.setVisibility(View.GONE);
			}
			// This plain text is replaced straight away by one of the spanned versions below.
			content.setText(item.content);
			// Linked rows let the activity build spans, including URLs found by its findUrls.
			// Other rows use buildSpannedContent, which handles only ats, topics and bookmarks.
			if (hasLink) {
				content.setText(((NewWeiboDetailActivity_old)context).buildFullSpannable(item.content, item.ats, item.topics, item.bookmarks, ((NewWeiboDetailActivity_old)context).findUrls(item.content)));
			}else{
				content.setText(buildSpannedContent(item.content, item.ats, item.topics, item.bookmarks));
			}
			
			// LinkMovementMethod is what lets the ClickableSpans in the text receive taps.
			content.setMovementMethod(LinkMovementMethod.getInstance()); 
			
			// Only types "0" and "1" show likes. A count of "0" keeps its space as INVISIBLE but
			// hides the number.
			if ("0".equals(item.type)||"1".equals(item.type)) {
				favourCount.setText(item.praisecount);
				favourLayout.setVisibility(View.VISIBLE);
				if ("0".equals(item.praisecount)) {
					favourCount.setVisibility(View.INVISIBLE);	
				}else {
					favourCount.setVisibility(View.VISIBLE);
				}
			}else {
				favourLayout.setVisibility(View.INVISIBLE);
			}
				if(item.picurls!=null&&item.picurls.size()>0) {//如果图片不为空
					picGrid.setVisibility(View.VISIBLE);
					// A new PicGridAdapter is made on every bind and filled with this item's
					// picture list.
					final PicGridAdapter picGridAdapter=new PicGridAdapter();
					picGrid.setAdapter(picGridAdapter);
					picGridAdapter.addList(item.picurls);
					picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent=new Intent(context,BlogImagePreviewActivity.class);
					        Bundle bundle=new Bundle();
					        // The whole picture list and the tapped index are passed, so the
					        // preview can open at that picture.
					        bundle.putSerializable("picurls", item.picurls);
					        intent.putExtra("mBundle", bundle);
					        intent.putExtra("position", position);
					        context.startActivity(intent);
						}
					});
					
					picGrid.setOnTouchInvalidPositionListener(new BlankClickableGridView.OnTouchInvalidPositionListener() {
					    @Override
					    public boolean onTouchInvalidPosition(int motionEvent) {
					        return false;
					    }
					});
				}else {
					picGrid.setVisibility(View.GONE);
				}
				
				// An ispraised of "0" shows the empty heart; any other value shows the filled one.
				favour.setImageResource("0".equals(item.ispraised)?R.drawable.item_heart_normal:R.drawable.item_heart_pressed);
		
				favourLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// With no logged-in uid, the user gets a toast and is sent to login, and
						// no like is recorded.
						if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)) {//未登录
							Intent intent = new Intent(context,LoginActivity.class);
							Toast.makeText(context, context.getString(R.string.login_like), Toast.LENGTH_SHORT).show();
							context.startActivity(intent);
						}else{
							int praiseCount = 0;
								// Toggles at once on the device. With praisecount "5", liking
								// sends praiseType "0" and stores "6", while unliking sends "1"
								// and stores "4". praisecount must parse as an integer.
								if (item.ispraised.equals("0")) {
									((NewWeiboDetailActivity_old)context).praiseComment(item.id,"0", item.userid);//praiseType 0: 点赞 1 : 取消点赞
									item.ispraised = "1";
									praiseCount = Integer.parseInt(item.praisecount)+1;
									item.praisecount = String.valueOf(praiseCount);
									favour.setImageResource(R.drawable.item_heart_pressed);
									Animation animation = AnimationUtils.loadAnimation(context, R.anim.add_praise);
									favour.startAnimation(animation);
								}else{
									((NewWeiboDetailActivity_old)context).praiseComment(item.id,"1", item.userid);
									item.ispraised = "0";
									praiseCount = Integer.parseInt(item.praisecount) -1;
									item.praisecount = String.valueOf(praiseCount);
									favour.setImageResource(R.drawable.item_heart_normal);
									Animation animation = AnimationUtils.loadAnimation(context, R.anim.add_praise);
									favour.startAnimation(animation);
								}
						}
						// Runs after either branch, so rows are redrawn from the changed beans.
						notifyDataSetChanged();
					}
				});
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * Returns source with its first len characters styled as a blue, clickable link to user uid.
	 * len must not exceed the length of source.
	 */
	public SpannableString createUserLink(String source,String uid,int len){
		SpannableString ret = new SpannableString(source);
		UserLinkSpan span = new UserLinkSpan(uid);
		ret.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.setSpan(new ForegroundColorSpan(Color.parseColor("#639dbb")), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ret.setSpan(new BackgroundColorSpan(Color.parseColor("#00000000")), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ret;
	}
	

	
	/**
	 * On tap, opens TalentDetailActivity for one user id; it is drawn without underline on a white
	 * background.
	 */
	class UserLinkSpan extends ClickableSpan implements View.OnClickListener{
		private String userId;
		
		
		public UserLinkSpan(String userId) {
			this.userId = userId;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
			ds.bgColor = Color.parseColor("#ffffff");
		}
		@Override
		public void onClick(View v) {
				Intent intent = new Intent(context,TalentDetailActivity.class);
				intent.putExtra("userid", userId);
				context.startActivity(intent);
		}
		
	}
	
	/**
	 * Maps level strings "1" to "9" to level1 through level9 and "10" to the manager icon. Any
	 * other value leaves the image unchanged.
	 */
	private void setLevelIcon(String level,ImageView imv){
		if ("1".equals(level)) {
			imv.setImageResource(R.drawable.level1);
		}else if ("2".equals(level)) {
			imv.setImageResource(R.drawable.level2);
		}else if ("3".equals(level)) {
			imv.setImageResource(R.drawable.level3);
		}else if ("4".equals(level)) {
			imv.setImageResource(R.drawable.level4);
		}else if ("5".equals(level)) {
			imv.setImageResource(R.drawable.level5);
		}else if ("6".equals(level)) {
			imv.setImageResource(R.drawable.level6);
		}else if ("7".equals(level)) {
			imv.setImageResource(R.drawable.level7);
		}else if ("8".equals(level)) {
			imv.setImageResource(R.drawable.level8);
		}else if ("9".equals(level)) {
			imv.setImageResource(R.drawable.level9);
		}else if ("10".equals(level)) {
			imv.setImageResource(R.drawable.manager);
		}
	}
	
	/**
	 * Each entry gives a start index and a length as strings, and its span covers start up to
	 * start + length, exclusive. For example, start "3" and length "4" cover characters 3 to 6. A
	 * null list is skipped, while a non-numeric or out-of-range value throws, and initView's catch
	 * absorbs it.
	 */
	private SpannableString buildSpannedContent(final String source,final  List<AtBean> atBeans,final List<TopicBean> topics,final List<ExtendInfoBean> bookmarks){
		SpannableString ret = new SpannableString(source);
		if (bookmarks!=null) {
			for (int i = 0; i < bookmarks.size(); i++) {
				ExtendInfoBean bean = bookmarks.get(i);
				BookLinkSpan span = new BookLinkSpan(bean);
				ret.setSpan(span, Integer.parseInt(bookmarks.get(i).Index), Integer.parseInt(bookmarks.get(i).Index)+Integer.parseInt(bookmarks.get(i).Length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ret.setSpan(new ForegroundColorSpan(Color.parseColor("#639dbb")), Integer.parseInt(bookmarks.get(i).Index), Integer.parseInt(bookmarks.get(i).Index)+Integer.parseInt(bookmarks.get(i).Length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		if (atBeans!=null) {
			for (int i = 0; i < atBeans.size(); i++) {
				AtBean bean = atBeans.get(i);
				AtLinkSpan span = new AtLinkSpan(bean);
				ret.setSpan(span, Integer.parseInt(atBeans.get(i).beginindex), Integer.parseInt(atBeans.get(i).beginindex)+Integer.parseInt(atBeans.get(i).length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ret.setSpan(new ForegroundColorSpan(Color.parseColor("#639dbb")), Integer.parseInt(atBeans.get(i).beginindex), Integer.parseInt(atBeans.get(i).beginindex)+Integer.parseInt(atBeans.get(i).length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
			if (topics!=null) {
				for (int i = 0; i < topics.size(); i++) {
					TopicBean topic = topics.get(i);
					// The topic title is cut from the source at the same range and handed to the
					// span for the next screen.
					String title = source.substring(Integer.parseInt(topics.get(i).beginindex), Integer.parseInt(topics.get(i).beginindex)+Integer.parseInt(topics.get(i).length));
					TopicLinkSpan span = new TopicLinkSpan(topic,title);
					ret.setSpan(span, Integer.parseInt(topics.get(i).beginindex), Integer.parseInt(topics.get(i).beginindex)+Integer.parseInt(topics.get(i).length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ret.setSpan(new ForegroundColorSpan(Color.parseColor("#639dbb")), Integer.parseInt(topics.get(i).beginindex), Integer.parseInt(topics.get(i).beginindex)+Integer.parseInt(topics.get(i).length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		return ret;
	}
	
	/**
	 * 书籍点击事件
	 */
	class BookLinkSpan extends ClickableSpan implements View.OnClickListener{
		/**
		 * The bean's name is sent to DiscussBookSearchActivity under key bookName when the span is
		 * tapped.
		 */
		private ExtendInfoBean bean;
		public BookLinkSpan(ExtendInfoBean bean){
			this.bean = bean;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,DiscussBookSearchActivity.class);
			intent.putExtra("bookName", bean.name);
			context.startActivity(intent);
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);//设定是否有下划线
			ds.bgColor = Color.parseColor("#ffffff");//设定背景色
		}
		
	}
	
	/**
	 * 话题点击事件
	 */
	class TopicLinkSpan extends ClickableSpan implements	View.OnClickListener{
		/**
		 * On tap, CommunityBlogActivity gets type "4", this topic id and the title cut from the
		 * text.
		 */
		private TopicBean topic;
		private String title;
		
		public TopicLinkSpan(TopicBean topic,String title){
			this.topic = topic;
			this.title = title;
		}
		
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);//设定是否有下划线
			ds.bgColor = Color.parseColor("#ffffff");//设定背景色
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,CommunityBlogActivity.class);
			intent.putExtra("type", "4");
			intent.putExtra("topicid", topic.topicid);
			intent.putExtra("title", title);
			context.startActivity(intent);
		}
	}

	/****
	 * 要@的人点击事件
	 * 
	 */
	class AtLinkSpan extends ClickableSpan implements
			View.OnClickListener {
		/**
		 * The mentioned user; its userid is passed to TalentDetailActivity on tap.
		 */
		private AtBean atBean;

		public AtLinkSpan(AtBean atBean) {
			this.atBean = atBean;
		}

		@Override
		public void onClick(View v) {
				Intent intent = new Intent(context,
						TalentDetailActivity.class);
				intent.putExtra("userid", atBean.userid);
				context.startActivity(intent);
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);// 设定是否有下划线
			ds.bgColor = Color.parseColor("#ffffff");// 设定背景色
		}
	}
	
	/**
	 * Nested adapter for one row's thumbnails. A ".gif" anywhere in the lower-cased small picture
	 * URL shows the mark overlay.
	 */
	class  PicGridAdapter extends BaseListAdapter<WeiboPicUrlBean>{
		@Override
		public int getContentView() {
			return R.layout.item_comment_image;
		}

		@Override
		public void initView(View view,  int position,  ViewGroup parent) {
			final ImageView icon=getView(view,com.facebook.R.id.image);
			final ImageView mark=getView(view, R.id.mark);
			WeiboPicUrlBean item=getItem(position);
			if (item.smallpictureurl.toLowerCase().indexOf(".gif")!=-1) {
				mark.setVisibility(View.VISIBLE);
			}else{
				mark.setVisibility(View.GONE);
			}
			imageLoader.displayImage(item.smallpictureurl, icon, picOptions, null);
		}
	}
}
