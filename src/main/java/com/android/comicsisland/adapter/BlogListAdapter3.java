/*
 * Binds each draft-feed row, inflated from the community_weibo_draft_recycle_item layout, from a
 * BlogListBean. buildHolder creates a BlogHolder that looks up its child views once, and
 * bindDataToHolder casts the holder and data and hands them to fillHolder. fillHolder sets the
 * author header and body text, then classifies the post into a showType from 0 to 7. That showType
 * decides which embedded block is visible: quoted content, a nine-cell picture grid backed by a
 * fresh BlogPicAdapter, a single big image, a book or novel source box, or the delete notice.
 * Every item reports the same view type, and the two DisplayImageOptions given at construction are
 * shared by all rows.
 */
package com.android.comicsisland.adapter;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class BlogListAdapter3 extends WeiboListBasicType {
    /**
     * Options for the round avatar image; pictureOptions below is used for the single big image
     * and is handed to each picture-grid adapter.
     */
    public DisplayImageOptions avatarOptions;
    public DisplayImageOptions pictureOptions;

    @Override
    public void bindDataToHolder(RecyclerItemListeners holder, Object data, int position) {
        // The casts run before fillHolder's try block, so a holder that is not a BlogHolder or
        // data that is not a BlogListBean throws a ClassCastException here.
        fillHolder((BlogHolder) holder, (BlogListBean) data, position);
    }

    @Override
    public int getType(Object data) {
        return resolveType((BlogListBean) data);
    }

    public BlogListAdapter3(DisplayImageOptions avatarOptions, DisplayImageOptions pictureOptions) {
        this.avatarOptions = avatarOptions;
        this.pictureOptions = pictureOptions;
    }

    public int resolveType(BlogListBean blogListBean) {

        // Every item maps to UserBadgeUtils.DRAFT_VIEW_TYPE whatever its content, so all rows
        // share the one layout from buildHolder.
        return UserBadgeUtils.DRAFT_VIEW_TYPE;
    }

    //微博原始信息 1-图文 2-漫画 3-转发 4-小说
    public void fillHolder(final BlogHolder holder, final BlogListBean blogListBean, int position) {
        // Any exception thrown while binding, such as a null type string reaching equals, is
        // printed and ends binding for this row, so views not yet reached keep what the holder
        // showed before.
        try {
            holder.nameText.setText(CommonUtils.formatName(blogListBean.screenname));
            // The time view is written only when createtime is present, so with an empty value it
            // keeps the text from the row this holder last showed.
            if (!CommonUtils.isEmpty(blogListBean.createtime)) {
                holder.timeText.setText(CommonUtils.formatTime(blogListBean.createtime));
            }
            ImageLoader.getInstance().displayImage(blogListBean.profileimageurl, holder.avatarView, avatarOptions, null);
            // The adapter position is stored on the avatar so the row can be recovered from the
            // clicked view.
            holder.avatarView.setTag(position);
            if (CommonUtils.isEmpty(blogListBean.content)) {
                holder.contentText.setVisibility(View.GONE);
            } else {
                holder.contentText.setVisibility(View.VISIBLE);
                //消除点击拦截
                holder.contentText.setClickable(false);
                // With havelink "1" the text is built with link spans from the content, ats and
                // topics; otherwise extended info is parsed out of the content first and passed to
                // buildContent.
                if(blogListBean.havelink!=null && "1".equals(blogListBean.havelink)) {
                    holder.contentText.setText(UserBadgeUtils.buildLinkContent(blogListBean.content, blogListBean.ats, blogListBean.topics));
                }else{
                    ArrayList<ExtendInfoBean> list = UserBadgeUtils.parseExtendInfos(blogListBean.content);
                    holder.contentText.setText(UserBadgeUtils.buildContent(blogListBean.content, blogListBean.ats, blogListBean.topics, list, null));
                }

            }
            if (blogListBean.ismonthly) {
                holder.verifiedIcon.setVisibility(View.VISIBLE);
            }else{
                holder.verifiedIcon.setVisibility(View.GONE);
            }
            // showType 1 to 3 render the post's own text/picture, comic or novel content, 4 to 6
            // the forwarded post's picture, comic or novel content, and 7 a repost with no
            // forwarded info. It stays 0 for unknown types and for type "2" or "4" missing its
            // book or novel info. Examples: type "3" with forwardinfo.type "5" becomes 4, with
            // forwardinfo.type "3" stays 0, and with no forwardinfo becomes 7.
            int showType = 0;
            if (blogListBean.type.equals("1")) {
                showType = 1;
            } else if (blogListBean.type.equals("2") && blogListBean.bookinfo!=null) {
                showType = 2;
            } else if (blogListBean.type.equals("4") && blogListBean.novelinfo!=null) {
                showType = 3;
            } else if (blogListBean.type.equals("3") && blogListBean.forwardinfo!=null) {
                if (blogListBean.forwardinfo.type.equals("1") || blogListBean.forwardinfo.type.equals("5")) {
                    showType = 4;
                } else if (blogListBean.forwardinfo.type.equals("2")) {
                    showType = 5;
                } else if (blogListBean.forwardinfo.type.equals("4")) {
                    showType = 6;
                }
            } else if (blogListBean.type.equals("3") && blogListBean.forwardinfo==null) {
                showType = 7;
            }
            // For showType 1 to 3, the post's own fields are copied into this fresh BlogItemBean,
            // so the rendering below reads one bean shape for both own and forwarded content.
            BlogItemBean blogItemBean = new BlogItemBean();
            if (showType == 1 || showType == 2 || showType == 3) {
                blogItemBean.typetagid = blogListBean.typetagid;
                blogItemBean.id = blogListBean.id;
                blogItemBean.userlevel = blogListBean.userlevel;
                blogItemBean.forwardsourceid = blogListBean.forwardsourceid;
                if (blogListBean.picurls != null) {
                    blogItemBean.picurls = blogListBean.picurls;
                }
                blogItemBean.forwardcount = blogListBean.forwardcount;
                blogItemBean.score = blogListBean.score;
                if (blogListBean.bookinfo != null) {
                    blogItemBean.bookinfo = blogListBean.bookinfo;
                }
                if (blogListBean.ats != null) {
                    blogItemBean.ats = blogListBean.ats;
                }
                blogItemBean.goodtype = blogListBean.goodtype;
                blogItemBean.createtime = blogListBean.createtime;
                blogItemBean.replycount = blogListBean.replycount;
                blogItemBean.praisecount = blogListBean.praisecount;
                blogItemBean.userid = blogListBean.userid;
                if (blogListBean.topics != null) {
                    blogItemBean.topics = blogListBean.topics;
                }
                blogItemBean.novelinfo = blogListBean.novelinfo;
            } else if (showType == 4 || showType == 5 || showType == 6) {
                // The forwarded bean itself is used by reference rather than copied, so the blocks
                // below show the forwarded post's content, pictures and book info. For showType 0
                // and 7, the empty bean is left unused.
                blogItemBean = blogListBean.forwardinfo;

            }
            // Types 0 and 7 hide every embedded block; 7 also shows the delete layout, for a
            // repost that carries no forwarded info.
            if (showType == 0) {
                holder.deleteLayout.setVisibility(View.GONE);
                holder.weiboContentText.setVisibility(View.GONE);
                holder.bigImage.setVisibility(View.GONE);
                holder.picRecycler.setVisibility(View.GONE);
                holder.bookLayout.setVisibility(View.GONE);
            } else if (showType == 7) {
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.weiboContentText.setVisibility(View.GONE);
                holder.bigImage.setVisibility(View.GONE);
                holder.picRecycler.setVisibility(View.GONE);
                holder.bookLayout.setVisibility(View.GONE);
            } else {
                holder.deleteLayout.setVisibility(View.GONE);

                if (showType == 1 || showType == 2 || showType == 3) {
                    // Own content (1 to 3) gets a white block background and forwarded content (4
                    // to 6) a light grey one.
                    holder.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    holder.weiboLayout.setBackgroundColor(Color.parseColor("#f8f8f8"));
                }
                if (!CommonUtils.isEmpty(blogItemBean.content)) {
                    holder.weiboContentText.setVisibility(View.VISIBLE);
                    if (blogItemBean.screenname != null && blogItemBean.userid != null) {
                        // The author is prefixed as "@name:", and the name's length and the user
                        // id are passed with the combined text to buildForwardContent.
                        holder.weiboContentText.setText(UserBadgeUtils.buildForwardContent("@" + blogItemBean.screenname + ":" + blogItemBean.content, blogItemBean.screenname.length(), blogItemBean.userid));
                    } else {
                        holder.weiboContentText.setText(blogItemBean.content);
                    }
                    // LinkMovementMethod lets clickable spans in the text react to taps.
                    holder.weiboContentText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {

                    holder.weiboContentText.setVisibility(View.GONE);
                }
                // The tag is the outer post's id even when the text shown belongs to the forwarded
                // post.
                holder.weiboContentText.setTag(blogListBean.id);
                // Two or more pictures use the grid, exactly one uses the big image, and none or a
                // null list hides both.
                if (blogItemBean.picurls != null && blogItemBean.picurls.size() > 1) {
                    holder.picRecycler.setVisibility(View.VISIBLE);
                    holder.bigImage.setVisibility(View.GONE);
                    ArrayList<WeiboPicUrlBean> weiboPicUrls = new ArrayList<WeiboPicUrlBean>();
                    weiboPicUrls.addAll(blogItemBean.picurls);
                    boolean showMoreFlag=false;
                    // Only the local copy is trimmed, never the bean's list. For 12 pictures,
                    // index 9 is removed three times, leaving 9 and setting showMoreFlag so the
                    // ninth cell shows the more marker.
                    while(weiboPicUrls.size() > 9){
                        weiboPicUrls.remove(9);
                        showMoreFlag=true;
                    }

                    // Cell width is a third of the screen width less 40dp; if dp2px(40) is 120, a
                    // 1080px screen gives (1080-120)/3 = 320px cells.
                    int itemWidth = (holder.itemView.getContext().getResources().getDisplayMetrics().widthPixels- DensityUtils.dp2px(40))/3;
                    RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)holder.picRecycler.getLayoutParams();
                    // Grid height is rows times cell width plus 5dp per row: 7 to 9 pictures give
                    // three rows, 4 to 6 give two, and 2 to 3 give one.
                    if(weiboPicUrls.size() > 6) {
                        layoutParams.height = itemWidth * 3 + DensityUtils.dp2px(15);
                    } else if(weiboPicUrls.size() > 3) {
                        layoutParams.height = itemWidth * 2 + DensityUtils.dp2px(10);
                    } else {
                        layoutParams.height = itemWidth + DensityUtils.dp2px(5);
                    }
                    GridLayoutManager mGridLayoutManager = new GridLayoutManager(holder.itemView.getContext(),3);
                    holder.picRecycler.setLayoutManager(mGridLayoutManager);

                    //防止重复添加分割线，adapter会被复用
                    if (holder.picRecycler.getTag() == null) {
                        int dividerSize = DensityUtils.dp2px(5);//每个格子之间的分割线宽度,既影响子view的布局，也影响分割线的绘制
                        GridSpacingDecoration mGridItemDecoration  = new GridSpacingDecoration(dividerSize);
                        // Horizontal padding is 15dp less half the 5dp divider width, applied
                        // together with the decoration on the first bind only.
                        holder.picRecycler.setPadding(DensityUtils.dp2px(15)-dividerSize/2 , 0, DensityUtils.dp2px(15)-dividerSize/2 ,0);
                        holder.picRecycler.addItemDecoration(mGridItemDecoration);
                        // The params are applied only on the first bind of this holder; later
                        // binds change the height on the same params object returned by
                        // getLayoutParams.
                        holder.picRecycler.setLayoutParams(layoutParams);
                        // The decoration stored as the tag marks this RecyclerView as already set
                        // up, so decoration and padding are added once per holder.
                        holder.picRecycler.setTag(mGridItemDecoration);
                    }
                    // A new adapter is built on each bind from the trimmed list, the more flag and
                    // the outer post's id and type; that type decides whether cells load local
                    // files or given URLs.
                    BlogPicAdapter mBlogPicAdapter = new BlogPicAdapter(R.layout.blog_ninepic_girdview_item,showMoreFlag,blogListBean.id, blogListBean.type);
                    mBlogPicAdapter.setImageOptions(pictureOptions);
                    holder.picRecycler.setAdapter(mBlogPicAdapter);
                    // With nested scrolling off, the fixed-height grid does not take part in the
                    // outer list's scrolling.
                    holder.picRecycler.setNestedScrollingEnabled(false);
                    mBlogPicAdapter.setItems(weiboPicUrls);

                } else if (blogItemBean.picurls != null && blogItemBean.picurls.size() == 1) {
                    holder.picRecycler.setVisibility(View.GONE);
                    holder.bigImage.setVisibility(View.VISIBLE);
                    if (blogListBean.type.equals("3")) {
                        ImageLoader.getInstance().displayImage(blogItemBean.picurls.get(0).smallpictureurl, holder.bigImage, pictureOptions, null);
                    } else {
                        ImageLoader.getInstance().displayImage("file://" + blogItemBean.picurls.get(0).smallpictureurl, holder.bigImage, pictureOptions, null);
                    }
                } else {
                    holder.picRecycler.setVisibility(View.GONE);
                    holder.bigImage.setVisibility(View.GONE);
                }
                // The source box shows for comic or novel content, own (2, 3) or forwarded (5, 6).
                // Own content gets a filled background with no bottom margin, forwarded content a
                // white one with a 15dp bottom margin.
                if (showType == 2 || showType == 3 || showType == 5 || showType == 6) {
                    holder.bookLayout.setVisibility(View.VISIBLE);
                    if(showType == 2 || showType == 3){
                        holder.bookLayout.setBackgroundResource(R.drawable.bg_solid_c27_stroke_c40_radius_2dp);
                        android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)holder.bookLayout.getLayoutParams();
                        int margin15dp = DensityUtils.dp2px(15);
                        lp.setMargins(margin15dp, margin15dp, margin15dp, 0);
                        holder.bookLayout.setLayoutParams(lp);
                    }else{
                        holder.bookLayout.setBackgroundResource(R.drawable.bg_solid_white_stroke_c40_radius_2dp);
                        android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)holder.bookLayout.getLayoutParams();
                        int margin15dp = DensityUtils.dp2px(15);
                        lp.setMargins(margin15dp, margin15dp, margin15dp, margin15dp);
                        holder.bookLayout.setLayoutParams(lp);
                    }

                    // Types 2 and 5 read bookinfo and types 3 and 6 read novelinfo; if the chosen
                    // bean lacks that info, the box just made visible is hidden again.
                    if (showType == 2 || showType == 5) {
                        if(blogItemBean.bookinfo == null){
                            holder.bookLayout.setVisibility(View.GONE);
                        }else {
                            // weibo_book_come_from is a format string filled with the book name.
                            holder.bookFromText.setText(String.format(holder.itemView.getContext().getString(R.string.weibo_book_come_from), blogItemBean.bookinfo.bookname));
                            final String bid=blogItemBean.bookinfo.id;
                        }
                    } else {
                        if(blogItemBean.novelinfo == null) {
                            holder.bookLayout.setVisibility(View.GONE);
                        }else {
                            holder.bookFromText.setText(String.format(holder.itemView.getContext().getString(R.string.weibo_book_come_from), blogItemBean.novelinfo.bn));
                            final String bid=blogItemBean.novelinfo.bid;
                        }
                    }
                } else {
                    holder.bookLayout.setVisibility(View.GONE);
                }
            }
            // Positions are stored as tags on every row so the repost and delete handlers can find
            // their row.
            holder.repostText.setTag(position);
            holder.deleteText.setTag(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        // The parent supplies layout params, but the view is not attached, because RecyclerView
        // adds item views itself.
        return new BlogHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_weibo_draft_recycle_item,parent,false));
    }

    /**
     * Keeps references to each child view of the draft row, looked up once when the holder is
     * created and reused on every bind.
     */
    public static class BlogHolder extends RecyclerItemListeners {
        TextView attentionText;
        CircleImageView avatarView;
        ImageView verifiedIcon;
        TextView nameText;
        TextView timeText;
        TextView contentText;
        RelativeLayout weiboLayout;
        TextView weiboContentText;
        RecyclerView picRecycler;
        ImageView bigImage;
        RelativeLayout bookLayout;
        TextView bookFromText;
        RelativeLayout deleteLayout;
        TextView repostText;
        TextView deleteText;

        public BlogHolder(View itemView) {
            // This form passes no click or long-click listener to the base holder.
            this(itemView, null,null);
        }

        public BlogHolder(View itemView, OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView,onItemClickListener,onItemLongClickListener);
            attentionText=(TextView) itemView.findViewById(R.id.attention_text);
            avatarView=(CircleImageView)itemView.findViewById(R.id.item_icon);
            nameText=(TextView)itemView.findViewById(R.id.item_name);
            timeText=(TextView)itemView.findViewById(R.id.item_time);
            contentText=(TextView)itemView.findViewById(R.id.item_content);
            verifiedIcon=(ImageView)itemView.findViewById(R.id.item_v);
            weiboLayout=(RelativeLayout)itemView.findViewById(R.id.weibo_layout);
            weiboContentText=(TextView)itemView.findViewById(R.id.weibo_content);
            picRecycler=(RecyclerView)itemView.findViewById(R.id.multipic_recyclerview);
            bigImage=(ImageView)itemView.findViewById(R.id.big_image);
            bookLayout=(RelativeLayout)itemView.findViewById(R.id.layout_bookfrom);
            bookFromText=(TextView)itemView.findViewById(R.id.text_come_from);
            deleteLayout=(RelativeLayout)itemView.findViewById(R.id.delete_layout);
            repostText=(TextView)itemView.findViewById(R.id.repost);
            deleteText=(TextView)itemView.findViewById(R.id.delete);
        }

    }
}
