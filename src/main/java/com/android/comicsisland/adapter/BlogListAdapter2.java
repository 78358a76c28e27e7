/*
 * Binds each row of a post list for a recycler view. buildHolder inflates the row layout.
 * bindDataToHolder casts the item to BlogListBean and passes it to bindItem, which fills the
 * author header, the post text, an own or forwarded post panel with its pictures, and the praise
 * and reply counters. The book id, name, cover and source given at construction are shared by
 * every row: the name strips a leading topic tag from post text, and all four are sent to the
 * hot-discussion screen. Every item reports the same view type, so holders are reused across rows
 * and bindItem sets visibility on both branches of each optional part.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BlogImagePreviewActivity;
import com.android.comicsisland.activity.BookHotDiscussActivity;
import com.android.comicsisland.activity.NewWeiboDetailActivity;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.WeiboListBasicType;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.RichTextHelper;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.peltario.radiusimage.CircleImageView;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SpacingItemDecoration;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博列表
 */
public class BlogListAdapter2 extends WeiboListBasicType {
    /**
     * Image loader display settings: avatarOptions is used for the author avatar, and picOptions
     * for the single large image and the picture grid adapter.
     */
    public DisplayImageOptions avatarOptions;
    public DisplayImageOptions picOptions;
    /**
     * Book context shared by every row; it is read only when building the hot-discussion intent
     * and when stripping the leading topic tag from post text.
     */
    private String bigBookId;//漫画id
    private final String coverUrl;//漫画封面
    private String bigBookName;//漫画名
    private final String fromSource;//来源
    
    public BlogListAdapter2(DisplayImageOptions avatarOptions, DisplayImageOptions picOptions, String bigBookId, String bigBookName, String coverUrl, String fromSource) {
        this.avatarOptions = avatarOptions;
        this.picOptions = picOptions;
        this.bigBookId = bigBookId;
        this.coverUrl = coverUrl;
        this.bigBookName = bigBookName;
        this.fromSource= fromSource;
    }

    /**
     * Returns the same type whatever the item holds, so all rows share one layout.
     */
    public int getItemType(BlogListBean item) {
        return UserBadgeUtils.TYPE_BLOG;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parentView) {
        // attachToRoot is false because the recycler view attaches the row itself; the parent is
        // still passed so the row's layout params are built against it.
        return new BlogListHolder(LayoutInflater.from(parentView.getContext()).inflate(R.layout.community_weibo_discuss_recycle_item, parentView, false));
    }

    /**
     * Fills one recycled holder from blog; pos is the row position, and it is also stored as a tag
     * on the avatar, praise, reply and more views so a handler can read the row back from the
     * clicked view.
     */
    public void bindItem(BlogListHolder listHolder, final BlogListBean blog, int pos) {
        // The hot-discussion entry is never shown on row 0, even when the item is flagged; any
        // later flagged row shows it.
        if(pos!=0&&blog.hotDiscussFlag){
            listHolder.hotDiscussLayout.setVisibility(View.VISIBLE);
            listHolder.hotDiscussLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context =v.getContext();
                    Intent i = new Intent(context, BookHotDiscussActivity.class);
                    i.putExtra("bigbookId",bigBookId);
                    i.putExtra("bigbookname",bigBookName);
                    i.putExtra("coverurl",coverUrl);
                    i.putExtra("from",fromSource);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when the view's
                    // context is not an Activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    if(("BookDetailActivity").equals(context.getClass().getSimpleName())){
                    }
                }
            });
        }else {
            // Hidden on the else branch because a recycled holder may still show it from an
            // earlier row.
            listHolder.hotDiscussLayout.setVisibility(View.GONE);
        }
        listHolder.nameText.setText(CommonUtils.formatScreenName(blog.screenname));
        if(!CommonUtils.isEmpty(blog.createtime)){
            listHolder.timeText.setText(CommonUtils.formatTime(blog.createtime));
        }
        UserBadgeUtils.setUserTypeIcon(blog.usertype, listHolder.bigVBadge);
        ImageLoader.getInstance().displayImage(blog.profileimageurl, listHolder.avatar, avatarOptions, null);
        listHolder.avatar.setTag(pos);
        if(CommonUtils.isEmpty(blog.content)){
            listHolder.contentText.setVisibility(View.GONE);
        }else {
            listHolder.contentText.setVisibility(View.VISIBLE);
            listHolder.contentText.setClickable(true);
            String newContent;
            // startLength counts characters removed from the front. For example, with book name
            // ABC and content "#ABC#hello", startLength is 5 and newContent is "hello".
            int startLength=0;
            if(blog.content.startsWith("#"+bigBookName+"#")){
                startLength=bigBookName.length()+2; //内容以#漫画名#开头时，过滤此话题
            }
            newContent = blog.content.substring(startLength);
            //内容多于80个字时折叠显示
            if(newContent.length()>80){
                // A 120-character body becomes its first 80 characters followed by the ellipsis
                // and the More> label, and links are parsed from that shortened text; the number
                // of stripped leading characters is handed to applySpans as well.
                newContent = newContent.substring(0, 80)+"…"+"More>";
                ArrayList<ExtendInfoBean> urls= UserBadgeUtils.parseLinks(newContent);
                listHolder.contentText.setText(RichTextHelper.applySpans(newContent, blog.ats, blog.topics, urls, startLength));
            }else {
                ArrayList<ExtendInfoBean> urls= UserBadgeUtils.parseLinks(newContent);
                listHolder.contentText.setText(RichTextHelper.applySpans(newContent, blog.ats, blog.topics, urls, startLength));
            }
            // LinkMovementMethod is needed for clickable spans in the text to receive taps.
            listHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The post id is tagged on the text view even when it is hidden.
        listHolder.contentText.setTag(blog.id);
        UserBadgeUtils.setLevelStyle(blog.userlevel, listHolder.levelText);
        // For example, userlevel 5 shows as "Lv5".
        listHolder.levelText.setText("Lv"+blog.userlevel);
        if(blog.ismonthly){
            listHolder.vBadge.setVisibility(View.VISIBLE);
        }else{
            listHolder.vBadge.setVisibility(View.GONE);
        }
        // The panel kind is 1 for an own post, 2 with book info, 3 with novel info, and 4 to 6 for
        // a forward whose original is type 1, 2 or 4. A forward of any other original type, or an
        // unknown post type, stays 0.
        int currentType = 0;
        // blog.type is compared without a null check, so every bound item must carry a type.
        if(blog.type.equals("1")){
            currentType = 1;
        }else if (blog.type.equals("2")&&blog.bookinfo!=null) {
            currentType = 2;
        } else if ( blog.type.equals("4")&&blog.novelinfo!=null) {
            currentType = 3;
        } else if ( blog.type.equals("3")&&blog.forwardinfo!=null) {
            if(blog.forwardinfo.type.equals("1")){
                currentType = 4;
            }else if (blog.forwardinfo.type.equals("2")) {
                currentType = 5;
            }else if (blog.forwardinfo.type.equals("4")) {
                currentType = 6;
            }
        } else if ( blog.type.equals("3")&&blog.forwardinfo==null) { //type==3 forwardinfo==null 原微博已被删除
            currentType = 7;
        }
        // For kinds 1 to 3, a fresh bean is filled from the post's own fields. For kinds 4 to 6,
        // it is replaced by the forwarded post, and the panel code below reads only item_content.
        BlogItemBean item_content = new BlogItemBean();
        
        if (currentType == 1 || currentType == 2 || currentType == 3) {
            item_content.typetagid = blog.typetagid;
            item_content.id = blog.id;
            item_content.userlevel = blog.userlevel;
            item_content.forwardsourceid = blog.forwardsourceid;
            if (blog.picurls != null) {
                item_content.picurls = blog.picurls;
            }
            item_content.forwardcount = blog.forwardcount;
            item_content.score = blog.score;
            if (blog.bookinfo != null) {
                item_content.bookinfo = blog.bookinfo;
            }
            if (blog.ats != null) {
                item_content.ats = blog.ats;
            }
            item_content.goodtype = blog.goodtype;
            item_content.createtime = blog.createtime;
            item_content.replycount = blog.replycount;
            item_content.praisecount = blog.praisecount;
            item_content.userid = blog.userid;
            if (blog.topics != null) {
                item_content.topics = blog.topics;
            }
            item_content.novelinfo = blog.novelinfo;
        } else if (currentType == 4 || currentType == 5 || currentType == 6) {
            item_content = blog.forwardinfo;
        }
        // Kinds 0 and 7 hide the post body; the counters and their tags below are set for every
        // kind.
        if (currentType == 0) {
            listHolder.deleteLayout.setVisibility(View.GONE);
            listHolder.weiboContent.setVisibility(View.GONE);
            listHolder.bigImage.setVisibility(View.GONE);
            listHolder.multiPicList.setVisibility(View.GONE);
        } else if (currentType == 7){
            listHolder.deleteLayout.setVisibility(View.VISIBLE);
            listHolder.weiboContent.setVisibility(View.GONE);
            listHolder.bigImage.setVisibility(View.GONE);
            listHolder.multiPicList.setVisibility(View.GONE);
        } else {
            listHolder.deleteLayout.setVisibility(View.GONE);
            //微博背景色
            if (currentType == 1 || currentType == 2 || currentType == 3) {
                // Own posts get a white panel and forwarded posts a light grey one.
                listHolder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                listHolder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
            }
            //微博文案
            if(CommonUtils.isEmpty(item_content.content)){
                listHolder.weiboContent.setVisibility(View.GONE);
            }else {
                listHolder.weiboContent.setVisibility(View.VISIBLE);
                if (item_content.screenname != null && item_content.userid != null) {
                    // The author is prefixed only when both name and id are present. For example,
                    // name "Ann" and content "hi" give "@Ann:hi", and the name length 3 is passed
                    // so the span covers the name.
                    String content = "@" + item_content.screenname + ":" + item_content.content;
                    listHolder.weiboContent.setText(UserBadgeUtils.createUserSpan(content, item_content.screenname.length(), item_content.userid));
                } else {
                    listHolder.weiboContent.setText(item_content.content);
                }
                listHolder.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // Tagged with the outer post's id, not the forwarded post's id.
            listHolder.weiboContent.setTag(blog.id);
            //微博图片
            if (item_content.picurls != null && item_content.picurls.size() > 1) {
                listHolder.multiPicList.setVisibility(View.VISIBLE);
                listHolder.bigImage.setVisibility(View.GONE);
                ArrayList<WeiboPicUrlBean> picurls = new ArrayList<WeiboPicUrlBean>();  //最多九张图
                picurls.addAll(item_content.picurls);
                // Trims a copy, not the post's list. For example, 12 pictures become the first 9,
                // while the post still keeps all 12.
                while(picurls.size()>9){
                    picurls.remove(9);
                }
                int size = picurls.size();
                // Cell side is one third of the screen width minus 40dp. For example, on a 1080px
                // screen at density 3, 40dp is 120px, so each cell is 320px.
                int itemWidth = (listHolder.itemView.getContext().getResources().getDisplayMetrics().widthPixels- DensityUtils.dpToPx(40.0F)) / 3;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listHolder.multiPicList.getLayoutParams();
                // 高度手动计算
                if (size > 6) {
                    layoutParams.height = itemWidth * 3 + DensityUtils.dpToPx(15.0F);
                } else if (size > 3) {
                    layoutParams.height = itemWidth * 2 + DensityUtils.dpToPx(10.0F);
                } else {
                    layoutParams.height = itemWidth + DensityUtils.dpToPx(5.0F);
                }
                GridLayoutManager layoutManager = new GridLayoutManager(listHolder.itemView.getContext(), 3);
                listHolder.multiPicList.setLayoutManager(layoutManager);
                // The tag marks a holder whose grid already has its decoration and padding.
                // Without this check, every rebind of a recycled holder would add another spacing
                // decoration.
                if (listHolder.multiPicList.getTag() == null) {
                    int space = DensityUtils.dpToPx(5.0F);
                    SpacingItemDecoration picDecoration = new SpacingItemDecoration(space);
                    // Side padding is 15dp minus half the item spacing. For example, at density 3
                    // the space is 15px, so the padding is 45 - 7 = 38px, with integer division.
                    listHolder.multiPicList.setPadding(DensityUtils.dpToPx(15.0F) - space / 2, 0, DensityUtils.dpToPx(15.0F) - space / 2, 0);
                    listHolder.multiPicList.addItemDecoration(picDecoration);
                    listHolder.multiPicList.setLayoutParams(layoutParams);
                    listHolder.multiPicList.setTag(picDecoration);
                }
                // The adapter receives the uncapped picture count along with the outer post's id
                // and type.
                BlogPicCountAdapter blogPicCountAdapter = new BlogPicCountAdapter(R.layout.blog_ninepic_recycleview_item, item_content.picurls.size(), blog.id, blog.type);
                blogPicCountAdapter.setImageOptions(picOptions);
                listHolder.multiPicList.setAdapter(blogPicCountAdapter);
                listHolder.multiPicList.setNestedScrollingEnabled(false);
                List<WeiboPicUrlBean> list = new ArrayList<>();
                // Pads the grid with "-2" placeholder items up to a multiple of three. For
                // example, 5 pictures get one placeholder for 6 cells, and 7 get two for 9. Three,
                // six or nine pictures are used as they are.
                if (size == 1 || size == 4 || size == 7) {
                    list.addAll(picurls);
                    list.add(new WeiboPicUrlBean("-2"));
                    list.add(new WeiboPicUrlBean("-2"));
                    blogPicCountAdapter.setItems(list);
                } else if (size == 2 || size == 5 || size == 8) {
                    list.addAll(picurls);
                    list.add(new WeiboPicUrlBean("-2"));
                    blogPicCountAdapter.setItems(list);
                } else {
                    blogPicCountAdapter.setItems(picurls);
                }
                blogPicCountAdapter.setOnItemClickListener(new RecyclerItemListeners.OnItemClickListener() {
                    @Override
                    public void OnItemClick(View itemView, int position) {
                        // Taps do nothing for a post whose id is "-1".
                        if (!blog.id.equals("-1")) {
                            // The limit is the real picture count of the forwarded post for type
                            // 3, or of the post itself otherwise. Any cell at or beyond it, such
                            // as a placeholder, opens the post detail screen instead of the
                            // preview.
                            if (position >= (blog.type.equals("3") ? blog.forwardinfo.picurls.size() : blog.picurls.size())) {
                                Intent intent = new Intent(itemView.getContext(), NewWeiboDetailActivity.class);
                                intent.putExtra("id", blog.id);
                                itemView.getContext().startActivity(intent);
                                if ("BookDetailActivity".equals(itemView.getContext().getClass().getSimpleName())) {
                                }
                            } else {
                                Intent intent = new Intent(itemView.getContext(), BlogImagePreviewActivity.class);
                                Bundle bundle = new Bundle();
                                // The preview gets the full, uncapped list and the tapped index.
                                bundle.putSerializable("picurls", blog.type.equals("3") ? blog.forwardinfo.picurls : blog.picurls);
                                intent.putExtra("mBundle", bundle);
                                intent.putExtra("position", position);
                                intent.putExtra("from", "WeiboList");
                                itemView.getContext().startActivity(intent);
                            }
                        }
                    }
                });
            } else if (item_content.picurls != null && item_content.picurls.size() == 1) {
                // The grid is hidden and the large image shown, with its own tap handler that
                // always opens the preview at index 0.
                listHolder.multiPicList.setVisibility(View.GONE);
                listHolder.bigImage.setVisibility(View.VISIBLE);
                listHolder.bigImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!blog.id.equals("-1")) {
                            Intent intent = new Intent(v.getContext(), BlogImagePreviewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("picurls", blog.type.equals("3") ? blog.forwardinfo.picurls : blog.picurls);
                            intent.putExtra("mBundle", bundle);
                            intent.putExtra("position", 0);
                            intent.putExtra("from", "WeiboList");
                            v.getContext().startActivity(intent);
                        }
                    }
                });
                if (blog.id.equals("-1") && !blog.type.equals("3")) {
                    ImageLoader.getInstance().displayImage("file://" + item_content.picurls.get(0).smallpictureurl, listHolder.bigImage, picOptions, null);
                } else {
                    ImageLoader.getInstance().displayImage(item_content.picurls.get(0).smallpictureurl, listHolder.bigImage, picOptions, null);
                }
            } else {
                // No pictures: both picture views are hidden.
                listHolder.multiPicList.setVisibility(View.GONE);
                listHolder.bigImage.setVisibility(View.GONE);
            }
        }
        // Only the exact string "1" counts as praised; null or any other value gets the grey
        // style.
        if (blog.ispraised != null && blog.ispraised.equals("1")) {
            listHolder.favourCount.setTextColor(Color.parseColor("#e7370c"));
            CommonUtils.setTextDrawable(listHolder.itemView.getContext(), listHolder.favourCount, R.drawable.weibolist_goodred);
        } else {
            listHolder.favourCount.setTextColor(Color.parseColor("#999999"));
            CommonUtils.setTextDrawable(listHolder.itemView.getContext(), listHolder.favourCount, R.drawable.weibolist_goodgrey);
        }
        // A null or "0" count shows the label text instead of a number; any other string is shown
        // as it is.
        if (blog.praisecount == null || blog.praisecount.equals("0")) {
            listHolder.favourCount.setText(listHolder.itemView.getContext().getString(R.string.bloglist_praise));
        } else {
            listHolder.favourCount.setText(blog.praisecount);
        }

        listHolder.favourCount.setTag(pos);
        if (blog.replycount == null || blog.replycount.equals("0")) {
            listHolder.discussCount.setText(listHolder.itemView.getContext().getString(R.string.bloglist_reply));
        } else {
            listHolder.discussCount.setText(blog.replycount);
        }
        listHolder.discussCount.setTag(pos);
        listHolder.moreClickView.setTag(pos);
    }

    @Override
    public void bindDataToHolder(RecyclerItemListeners holder, Object data, int suggestPosition) {
        // The framework supplies untyped data, so the cast assumes every item given to this
        // adapter is a BlogListBean.
        bindItem((BlogListHolder)holder, (BlogListBean)data, suggestPosition);
    }

    @Override
    public int getType(Object data) {
        return getItemType((BlogListBean)data);
    }

    /**
     * Caches the row's views once per holder so that binding does no view lookups; attentionText
     * and moreButton are looked up but not set by bindItem.
     */
    public static class BlogListHolder extends RecyclerItemListeners {
        TextView nameText, timeText, contentText, levelText, discussCount, attentionText;
        ImageView vBadge, bigVBadge, bigImage, moreButton;
        CircleImageView avatar;
        RelativeLayout weiboLayout, deleteLayout,hotDiscussLayout;
        TextView weiboContent;
        TextView favourCount;
        View moreClickView;
        RecyclerView multiPicList;
        public BlogListHolder(View itemView) {
            // The one-argument constructor passes no click or long-click listener to the base
            // holder.
            this(itemView, null, null);
        }

        public BlogListHolder(View itemView, RecyclerItemListeners.OnItemClickListener onItemClickListener, RecyclerItemListeners.OnItemLongClickListener onItemLongClickListener) {
            super(itemView, onItemClickListener, onItemLongClickListener);
            attentionText = (TextView) itemView.findViewById(R.id.attention_text);
            avatar = (CircleImageView) itemView.findViewById(R.id.item_icon);
            nameText = (TextView) itemView.findViewById(R.id.item_name);
            timeText = (TextView) itemView.findViewById(R.id.item_time);
            contentText = (TextView) itemView.findViewById(R.id.item_content);
            bigVBadge = (ImageView) itemView.findViewById(R.id.image_bigV);
            vBadge = (ImageView) itemView.findViewById(R.id.item_v);
            levelText = (TextView) itemView.findViewById(R.id.text_level);
            weiboLayout = (RelativeLayout) itemView.findViewById(R.id.weibo_layout);
            weiboContent = (TextView) itemView.findViewById(R.id.weibo_content);
            multiPicList = (RecyclerView) itemView.findViewById(R.id.multipic_recyclerview);
            bigImage = (ImageView) itemView.findViewById(R.id.big_image);
            favourCount = (TextView) itemView.findViewById(R.id.favour_count);
            discussCount = (TextView) itemView.findViewById(R.id.discuss_count);
            moreButton = (ImageView) itemView.findViewById(R.id.more);
            moreClickView = itemView.findViewById(R.id.clickView_more);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.delete_layout);
            hotDiscussLayout = (RelativeLayout) itemView.findViewById(R.id.more_hotdiscuss_layout);
        }
    }
}
