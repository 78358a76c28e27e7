/*
 * Turns one BlogListBean feed entry into a post row. bindWeibo first fills the header, avatar,
 * body text, level and counters from the bean itself. It then sorts the post into a numeric kind,
 * using its type string and whichever of bookinfo, novelinfo and forwardinfo are present. It also
 * picks a source bean: a copy of the post's own fields, or the forwarded post. That kind decides
 * the content block's margins, background, picture layout (grid, single big image or none) and the
 * source link. showTopMark and attentionHint are read on every bind.
 */
package com.android.comicsisland.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BlogImagePreviewActivity;
import com.android.comicsisland.activity.BookDetailActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.WeiboListBasicType;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.peltario.radiusimage.CircleImageView;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.GridSpacingDecoration;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WeiboItem extends WeiboListBasicType {

    /**
     * When non-empty, this replaces the attention text on every bound row. When null or empty, the
     * text is left as it is.
     */
    public String attentionHint;
    public DisplayImageOptions avatarOptions;
    public DisplayImageOptions picOptions;
    /**
     * Gates the pin icon. While false, stickIcon is hidden even for posts the bean marks as
     * pinned.
     */
    public boolean showTopMark;

    /**
     * avatarOptions is used only for the author avatar. picOptions is used for the single big
     * image and is handed to the picture grid adapter.
     */
    public WeiboItem(DisplayImageOptions avatarImageOptions,DisplayImageOptions picImageOptions) {
        super();
        this.avatarOptions = avatarImageOptions;
        this.picOptions = picImageOptions;
    }

    public void setShowTopMark(boolean showTopMark) {
        this.showTopMark = showTopMark;
    }

    public void setAttentionHint(String attentionHint) {
        this.attentionHint = attentionHint;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new WeiboHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_weibo_recycle_item,parent,false));
    }

    @Override
    public int getType(Object data) {
        return getTypeId((BlogListBean)data);
    }

    /**
     * A constant id; the blog is not examined.
     */
    public int getTypeId(BlogListBean blog) {
        return UserBadgeUtils.TYPE_WEIBO;
    }

    @Override
    public void bindDataToHolder(RecyclerItemListeners holder, Object data, int position) {
        bindWeibo((WeiboHolder)holder,(BlogListBean)data,position);
    }

    /**
     * Finds every view of the post layout once. Holders are recycled, so bindWeibo sets visibility
     * explicitly in each branch instead of relying on layout defaults.
     */
    public static class WeiboHolder extends RecyclerItemListeners {
        ImageView stickIcon;
        ImageView moreBlog;
        TextView attentionText;
        CircleImageView itemIcon;
        TextView itemName;
        TextView itemTime;
        TextView itemContent;
        ImageView bigVImage;
        ImageView vImage;
        TextView levelText;
        RelativeLayout weiboLayout;
        TextView weiboContent;
        RecyclerView multiPicList;
        ImageView bigImage;
        RelativeLayout bookFromLayout;
        TextView comeFromText;
        TextView favourCount;
        TextView discussCount;
        ImageView moreIcon;
        View clickMoreView;
        RelativeLayout deleteLayout;
        public WeiboHolder(View v) {
            this(v,null,null);
        }

        public WeiboHolder(View v, OnItemClickListener itemClick, OnItemLongClickListener longClick) {
            super(v,itemClick,longClick);
            stickIcon    = (ImageView) v.findViewById(R.id.stick_icon);
            moreBlog     = (ImageView) v.findViewById(R.id.more_blog);
            attentionText = (TextView) v.findViewById(R.id.attention_text);
            itemIcon     = (CircleImageView) v.findViewById(R.id.item_icon);
            itemName     = (TextView) v.findViewById(R.id.item_name);
            itemTime     = (TextView) v.findViewById(R.id.item_time);
            itemContent  = (TextView) v.findViewById(R.id.item_content);
            bigVImage = (ImageView) v.findViewById(R.id.image_bigV);
            vImage       = (ImageView) v.findViewById(R.id.item_v);
            levelText    = (TextView) v.findViewById(R.id.text_level);
            weiboLayout  = (RelativeLayout) v.findViewById(R.id.weibo_layout);
            weiboContent = (TextView) v.findViewById(R.id.weibo_content);
            multiPicList = (RecyclerView) v.findViewById(R.id.multipic_recyclerview);
            bigImage     = (ImageView) v.findViewById(R.id.big_image);
            bookFromLayout = (RelativeLayout) v.findViewById(R.id.layout_bookfrom);
            comeFromText   = (TextView) v.findViewById(R.id.text_come_from);
            favourCount    = (TextView) v.findViewById(R.id.favour_count);
            discussCount   = (TextView) v.findViewById(R.id.discuss_count);
            moreIcon       = (ImageView) v.findViewById(R.id.more);
            clickMoreView  = v.findViewById(R.id.clickView_more);
            deleteLayout   = (RelativeLayout) v.findViewById(R.id.delete_layout);
        }
    }

    /**
     * Binds every part of a post, in two phases: header and counters from blog, then the content
     * block from the classified source bean. The whole body sits in one try block. If a step
     * throws, for example on a null blog.type, the later views keep what a previous bind left in
     * them.
     */
    public void bindWeibo(WeiboHolder holder, final BlogListBean blog, int position){
        try {
            // Flags on the bean decide whether the attention text and the right-hand more icon are
            // shown. They are set on every bind.
            holder.attentionText.setVisibility(blog.showAttentionText ? View.VISIBLE : View.GONE);
            if(!TextUtils.isEmpty(attentionHint)) {
                holder.attentionText.setText(attentionHint);
            }
            holder.moreBlog.setVisibility(blog.showRightMore ? View.VISIBLE : View.GONE);
            // The pin shows when showTopMark is set and either homepagetop is "1" or toptype is
            // "4". For example, homepagetop "0" with toptype "4" still shows it. Every other case
            // hides it.
            if(!CommonUtils.isEmpty(blog.homepagetop) && blog.homepagetop.equals("1") && showTopMark) {
                holder.stickIcon.setVisibility(View.VISIBLE);
            }else if(!CommonUtils.isEmpty(blog.toptype) && blog.toptype.equals("4") && showTopMark){
                holder.stickIcon.setVisibility(View.VISIBLE);
            }else {
                holder.stickIcon.setVisibility(View.GONE);
            }

            //用户名字
            holder.itemName.setText(CommonUtils.formatScreenName(blog.screenname));
            //发表时间
            if(!CommonUtils.isEmpty(blog.createtime)) {
                holder.itemTime.setText(CommonUtils.formatTime(blog.createtime));
            }

            //认证图片
            UserBadgeUtils.showUserTypeBadge(blog.usertype,holder.bigVImage);

            ImageLoader.getInstance().displayImage(blog.profileimageurl,holder.itemIcon,avatarOptions,null);
            // Stores the adapter position on the view, so the row index can be recovered from the
            // view alone.
            holder.itemIcon.setTag(position);

            //动态内容content字段可能为空
            if(CommonUtils.isEmpty(blog.content)) {
                holder.itemContent.setVisibility(View.GONE);
            }else {
                holder.itemContent.setVisibility(View.VISIBLE);
                holder.itemContent.setClickable(true);
                // havelink "1" selects the link-aware builder. Any other value parses extend info
                // out of the content and passes it to the span builder together with ats and
                // topics.
                if(blog.havelink != null && "1".equals(blog.havelink)){
                    holder.itemContent.setText(UserBadgeUtils.buildLinkContent(blog.content,blog.ats,blog.topics));
                }else {
                    ArrayList<ExtendInfoBean> infoBeans = UserBadgeUtils.parseExtendInfo(blog.content);
                    holder.itemContent.setText(UserBadgeUtils.buildContentSpan(blog.content,blog.ats,blog.topics,infoBeans,null));
                }
                // LinkMovementMethod is what lets clickable spans in the text respond to taps.
                holder.itemContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // The post id is tagged even when the body is hidden.
            holder.itemContent.setTag(blog.id);
            //等级
            UserBadgeUtils.applyLevelStyle(blog.userlevel,holder.levelText);
            // The label is "Lv" plus the level, so userlevel 5 reads "Lv5".
            holder.levelText.setText("Lv" + blog.userlevel);

            //是否是有月票的标识
            if(blog.ismonthly){
                holder.vImage.setVisibility(View.VISIBLE);
            }else {
                holder.vImage.setVisibility(View.GONE);
            }

            //是否点赞
            if(blog.ispraised != null && blog.ispraised.equals("1")){
                holder.favourCount.setTextColor(Color.parseColor("#e7370c"));
                CommonUtils.setTextDrawable(holder.itemView.getContext(), holder.favourCount, R.drawable.weibolist_goodred);
            }else {
                holder.favourCount.setTextColor(Color.parseColor("#999999"));
                CommonUtils.setTextDrawable(holder.itemView.getContext(), holder.favourCount, R.drawable.weibolist_goodgrey);
            }

            //点赞数
            if(blog.praisecount != null && !blog.praisecount.equals("0")){
                holder.favourCount.setText(blog.praisecount);
            }else {
                holder.favourCount.setText(holder.itemView.getContext().getString(R.string.bloglist_praise));
            }
            holder.favourCount.setTag(position);

            //评论数
            if(blog.replycount != null && !blog.replycount.equals("0")){
                holder.discussCount.setText(blog.replycount);
            }else {
                holder.discussCount.setText(holder.itemView.getContext().getString(R.string.bloglist_reply));
            }
            holder.discussCount.setTag(position);
            // The counts and the more area carry the row position as their tag, just like the
            // avatar.
            holder.clickMoreView.setTag(position);

            // Kinds: 1 is type "1"; 2 is type "2" with bookinfo; 3 is type "4" with novelinfo. For
            // type "3", a forward whose original type is "1" or "5" gives 4, "2" gives 5 and "4"
            // gives 6, while a missing forwardinfo gives 7. Anything else stays 0, such as type
            // "2" without bookinfo or a forward of type "3". For example, type "3" with
            // forwardinfo.type "2" gives 5.
            int type = 0;
            if(blog.type.equals("1")){
                type = 1;
            }else if(blog.type.equals("2") && blog.bookinfo != null){
                type = 2;
            }else if(blog.type.equals("4") && blog.novelinfo!=null){
                type = 3;
            }else if(blog.type.equals("3") && blog.forwardinfo != null){
                if(blog.forwardinfo.type.equals("1") || blog.forwardinfo.type.equals("5")){
                    type = 4;
                }else if(blog.forwardinfo.type.equals("2")){
                    type = 5;
                }else if (blog.forwardinfo.type.equals("4")){
                    type = 6;
                }
            }else if(blog.type.equals("3") && blog.forwardinfo == null){
                type = 7;
            }

            //找到有效数据
            BlogItemBean blogDate = new BlogItemBean();
            if(type == 1 || type == 2||type ==3){
                blogDate.typetagid = blog.typetagid;
                blogDate.id = blog.id;
                blogDate.userlevel = blog.userlevel;
                blogDate.forwardsourceid = blog.forwardsourceid;
                // The null guards leave the fresh bean's defaults in place when the post lacks
                // pictures, bookinfo, ats or topics.
                if(blog.picurls != null){
                    blogDate.picurls = blog.picurls;
                }
                blogDate.forwardcount = blog.forwardcount;
                blogDate.score = blog.score;
                if(blog.bookinfo != null){
                    blogDate.bookinfo = blog.bookinfo;
                }
                if(blog.ats != null){
                    blogDate.ats = blog.ats;
                } 
                blogDate.goodtype = blog.goodtype;
                blogDate.createtime = blog.createtime;
                blogDate.replycount = blog.replycount;
                blogDate.praisecount = blog.praisecount;
                blogDate.userid = blog.userid;
                if(blog.topics != null){
                    blogDate.topics = blog.topics;
                }
                blogDate.novelinfo = blog.novelinfo;
            }else if(type == 4 || type == 5 || type ==6){
                blogDate = blog.forwardinfo;
            }

            // Kinds 1 to 3 get no margin or padding. Every other kind, including 0 and 7, gets a
            // 15dp top margin and 15dp bottom padding. Both branches set all four values, because
            // the holder may be recycled from the other case.
            if(type == 1 || type == 2 || type ==3){
                //一般动态布局，转发动态不一样
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) holder.weiboLayout.getLayoutParams();
                layout.setMargins(0, 0, 0, 0);
                holder.weiboLayout.setLayoutParams(layout);
                holder.weiboLayout.setPadding(0, 0, 0, 0);
            }else {
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) holder.weiboLayout.getLayoutParams();
                int margin = DensityUtils.dpToPx(15.0F);
                layout.setMargins(0, margin, 0, 0);
                holder.weiboLayout.setLayoutParams(layout);
                holder.weiboLayout.setPadding(0, 0, 0, margin);
            }

            // Kind 0 hides every content view but leaves the background from any earlier bind.
            if(type == 0){
                holder.deleteLayout.setVisibility(View.GONE);
                holder.weiboContent.setVisibility(View.GONE);
                holder.bigImage.setVisibility(View.GONE);
                holder.multiPicList.setVisibility(View.GONE);
                holder.bookFromLayout.setVisibility(View.GONE);
            }else if(type == 7){ //被删除的动态
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.weiboContent.setVisibility(View.GONE);
                holder.bigImage.setVisibility(View.GONE);
                holder.multiPicList.setVisibility(View.GONE);
                holder.bookFromLayout.setVisibility(View.GONE);
                // The deleted-post block uses the same grey background as forwards.
                holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
            }else {
                holder.deleteLayout.setVisibility(View.GONE);
                // White for the post's own content, grey for forwarded content.
                if(type == 1 || type==2||type==3){
                    holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                }else {
                    holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                }
                //内容
                if(!CommonUtils.isEmpty(blogDate.content)) {
                    holder.weiboContent.setVisibility(View.VISIBLE);

                    // With both name and id present the text becomes "@name:content", and the
                    // name's length is passed along. For name "abc" the prefix "@abc:" is five
                    // characters while 3 is passed. Without them the plain content is shown.
                    if(blogDate.screenname != null && blogDate.userid != null){
                        holder.weiboContent.setText(UserBadgeUtils.buildForwardContent("@"+blogDate.screenname+":"+blogDate.content, blogDate.screenname.length(), blogDate.userid));
                    }else {
                        holder.weiboContent.setText(blogDate.content);
                    }
                    holder.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
                }else {
                    holder.weiboContent.setVisibility(View.GONE);
                }
                // The tag is the outer post's id, not the forwarded post's.
                holder.weiboContent.setTag(blog.id);

                //图片
                if(blogDate.picurls != null && blogDate.picurls.size() > 1) {
                    holder.multiPicList.setVisibility(View.VISIBLE);
                    holder.bigImage.setVisibility(View.GONE);

                    // Removes focus from the nested list so it does not hold focus inside the row.
                    holder.multiPicList.setFocusableInTouchMode(false);
                    holder.multiPicList.clearFocus();

                    // Works on a copy trimmed to the first nine, so 12 pictures become 9 and the
                    // bean's own list is left untouched.
                    ArrayList<WeiboPicUrlBean> weiboPicUrls = new ArrayList<>();
                    weiboPicUrls.addAll(blogDate.picurls);
                    while (weiboPicUrls.size() > 9){
                        weiboPicUrls.remove(9);
                    }
                    //一定是大于1小于10
                    int size = weiboPicUrls.size();
                    // A cell is one third of the screen width minus 40dp. Rows depend on size: 7
                    // to 9 pictures give three rows plus 15dp, 4 to 6 give two rows plus 10dp, and
                    // 2 to 3 give one row plus 5dp. At 1080px wide and density 3, a cell is (1080
                    // - 120) / 3 = 320px, so 5 pictures give 640 + 30 = 670px.
                    int pX = (holder.itemView.getContext().getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(40.0F)) / 3;
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.multiPicList.getLayoutParams();
                    if(size > 6) {
                        params.height = pX*3 + DensityUtils.dpToPx(15.0F);
                    }else if(size > 3) {
                        params.height = pX*2 + DensityUtils.dpToPx(10.0F);
                    }else {
                        params.height = pX + DensityUtils.dpToPx(5.0F);
                    }
                    // A new three-column GridLayoutManager is set on every bind.
                    GridLayoutManager mLayoutManager = new GridLayoutManager(holder.itemView.getContext(),3);
                    holder.multiPicList.setLayoutManager(mLayoutManager);
                    // The decoration is kept as the list's tag the first time it is added, so a
                    // recycled holder does not stack decorations or padding. Horizontal padding is
                    // 15dp minus half the 5dp spacing on each side.
                    if((GridSpacingDecoration) holder.multiPicList.getTag() == null) { //防止重复添加
                        int decored = DensityUtils.dpToPx(5.0F);
                        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(decored);//5dp
                        holder.multiPicList.setPadding(DensityUtils.dpToPx(15.0F) - decored / 2,0,DensityUtils.dpToPx(15.0F) - decored / 2,0);
                        holder.multiPicList.addItemDecoration(itemDecoration);
                        holder.multiPicList.setLayoutParams(params);
                        holder.multiPicList.setTag(itemDecoration);
                    }
                    // The adapter receives the untrimmed picture count, which can exceed nine,
                    // plus the post id and type.
                    BlogPicCountAdapter picCountAdapter = new BlogPicCountAdapter(R.layout.blog_ninepic_recycleview_item,
                        blogDate.picurls.size(),blog.id,blog.type);

                    picCountAdapter.setImageOptions(picOptions);
                    holder.multiPicList.setAdapter(picCountAdapter);
                    holder.multiPicList.setNestedScrollingEnabled(false);

                    // Pads the item list with "-2" entries up to a multiple of three: 4 pictures
                    // get two pads (6 items), 5 get one, and 3, 6 or 9 get none. Size 1 cannot
                    // occur in this branch.
                    List<WeiboPicUrlBean> tmp = new ArrayList<>();
                    if( size == 1 || size == 4 || size == 7){
                        tmp.addAll(weiboPicUrls);
                        tmp.add(new WeiboPicUrlBean("-2"));
                        tmp.add(new WeiboPicUrlBean("-2"));
                        picCountAdapter.setItems(tmp);
                    }else if(size == 2 || size == 5 || size == 8){
                        tmp.addAll(weiboPicUrls);
                        tmp.add(new WeiboPicUrlBean("-2"));
                        picCountAdapter.setItems(tmp);
                    }else {//3，6，9这3种情况
                        picCountAdapter.setItems(weiboPicUrls);
                    }

                    // Nothing happens when the post id is "-1". The position is compared with the
                    // untrimmed picture list, taken from the forward when the type is "3". With 5
                    // pictures, padding cell 5 opens the detail screen, while cells 0 to 4 open
                    // the preview at that index.
                    picCountAdapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
                        @Override
                        public void OnItemClick(View view, int position) {
                            if(!blog.id.equals("-1")) {
                                Intent intent;
                                int size = blog.type.equals("3") ? blog.forwardinfo.picurls.size() : blog.picurls.size();
                                if(position >= size) { //去详情
                                    intent = new Intent(view.getContext(), NewWeiboDetailActivity.class);
                                    intent.putExtra("id",blog.id);
                                    view.getContext().startActivity(intent);
                                }else {
                                    intent = new Intent(view.getContext(), BlogImagePreviewActivity.class);
                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("picurls",blog.type.equals("3")? blog.forwardinfo.picurls:blog.picurls);
                                    intent.putExtra("mBundle", mBundle);
                                    intent.putExtra("position", position);
                                    intent.putExtra("from", "WeiboList");
                                    view.getContext().startActivity(intent);
                                }
                            }
                        }
                    });
                }else if(blogDate.picurls != null && blogDate.picurls.size() == 1){
                    // A single picture uses the big image view and hides the grid.
                    holder.multiPicList.setVisibility(View.GONE);
                    holder.bigImage.setVisibility(View.VISIBLE);

                    // The preview opens at index 0, with the forward's pictures for type "3". A
                    // post id of "-1" disables it.
                    holder.bigImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(!blog.id.equals("-1")) {
                                Intent intent = new Intent(view.getContext(), BlogImagePreviewActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("picurls",blog.type.equals("3")? blog.forwardinfo.picurls:blog.picurls);
                                intent.putExtra("mBundle", mBundle);
                                intent.putExtra("position", 0);
                                intent.putExtra("from", "WeiboList");
                                view.getContext().startActivity(intent);
                            }
                        }
                    });
                    if(blog.id.equals("-1") && (!blog.type.equals("3"))){//本地图片路径
                        ImageLoader.getInstance().displayImage("file://"+blogDate.picurls.get(0).smallpictureurl,
                            holder.bigImage,picOptions,null);
                    }else {
                        ImageLoader.getInstance().displayImage(blogDate.picurls.get(0).smallpictureurl,
                                holder.bigImage,picOptions,null);
                    }
                }else {
                    // A null or empty picture list hides both picture views.
                    holder.multiPicList.setVisibility(View.GONE);
                    holder.bigImage.setVisibility(View.GONE);
                }

                // Only kinds 2, 3, 5 and 6 show a source block; every other kind hides it.
                if(type ==2 || type ==3|| type ==5 || type ==6){
                    holder.bookFromLayout.setVisibility(View.VISIBLE);
                    // The background differs between a post's own source and a forwarded post's
                    // source.
                    if(type ==2 || type ==3){//小说和漫画从一个背景
                        holder.bookFromLayout.setBackgroundResource(R.drawable.bg_solid_c27_stroke_c40_radius_2dp);
                    }else {
                        holder.bookFromLayout.setBackgroundResource(R.drawable.bg_solid_white_stroke_c40_radius_2dp);
                    }

                    // Kinds 2 and 5 read bookinfo and open BookDetailActivity with source "7".
                    // Kinds 3 and 6 read novelinfo and open StoryDetailActivity. A missing info
                    // hides the block, undoing the VISIBLE set just above; this can happen for a
                    // forward.
                    if(type ==2 ||type ==5){//用bookinfo来源字段
                        if(blogDate.bookinfo == null){//容错
                            holder.bookFromLayout.setVisibility(View.GONE);
                        }else {
                            holder.comeFromText.setText(String.format(holder.itemView.getContext().getString(R.string.weibo_book_come_from),
                                blogDate.bookinfo.bookname));//作品来源
                            // The id is captured per bind, so the listener opens the book shown in
                            // this bind and not one from an earlier use of the holder.
                            String bookId = blogDate.bookinfo.id;
                            holder.bookFromLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BookDetailActivity.startDetailFromSource(view.getContext(),  "7",bookId);
                                }
                            });
                        }
                    }else {//使用novelinfo来源字段
                        if(blogDate.novelinfo == null){//容错
                            holder.bookFromLayout.setVisibility(View.GONE);
                        }else {
                            holder.comeFromText.setText(String.format(holder.itemView.getContext().getString(R.string.weibo_book_come_from),
                                            blogDate.novelinfo.bn));//作品来源
                            // The novel id is captured the same way for the story screen.
                            String bookId = blogDate.novelinfo.bid;
                            holder.bookFromLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(view.getContext(),StoryDetailActivity.class);
                                    intent.putExtra(StoryDetailActivity.STORY_ID_KEY, bookId);
                                    view.getContext().startActivity(intent);
                                }
                            });
                        }
                    }
                }else {
                    holder.bookFromLayout.setVisibility(View.GONE);
                }
            }

        }catch (Exception ex){
            // The trace is printed and binding stops at the failed step, so the remaining views
            // keep their previous state.
            ex.printStackTrace();
        }
    }

}
