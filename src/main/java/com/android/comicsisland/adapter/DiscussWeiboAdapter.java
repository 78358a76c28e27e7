/*
 * Binds discussion posts from BlogListBean objects into rows of the
 * community_weibo_page_discuss_item layout for one page section, identified by partId and
 * partName. buildHolder inflates a row, and the holder looks up its child views once.
 * bindDataToHolder then fills the author, time, level, membership badge, post text, a quoted-post
 * block and the praise and reply counts on each bind. Every bean maps to the same view type. A
 * flagged row after the first also shows a header that opens MorePageDiscussActivity for the
 * section, with the title that setDiscussTitle stored placed in the header text.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.MorePageDiscussActivity;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.WeiboListBasicType;
import com.android.comicsisland.utils.BlogContentParser;
import com.android.comicsisland.utils.CommonUtil;
import com.android.comicsisland.utils.WeiboListHelper;
import com.peltario.radiusimage.CircleImageView;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DiscussWeiboAdapter extends WeiboListBasicType<DiscussWeiboAdapter.DiscussViewHolder> {

    /**
     * Options passed to ImageLoader for every avatar this adapter loads.
     */
    public DisplayImageOptions imageOptions;
    /**
     * Filled into the more_page_all_discuss format string for the header, so set it before rows
     * are bound.
     */
    private String discussTitle;
    /**
     * Section identifiers captured at construction and forwarded as Intent extras when the header
     * is tapped.
     */
    private String partId;
    private String partName;

    public DiscussWeiboAdapter(DisplayImageOptions imageOptions, String partId, String partName) {
        this.imageOptions = imageOptions;
        this.partId = partId;
        this.partName = partName;

    }

    /**
     * Stores the title only; rows already bound keep their old header text until they are bound
     * again.
     */
    public void setDiscussTitle(String discussTitle) {
        this.discussTitle = discussTitle;
    }
    /**
     * Returns the same constant whatever the bean holds, so every row uses one layout and one
     * holder type.
     */
    @Override
    public int getType(BlogListBean blogListBean) {
        return WeiboListHelper.TYPE_PAGE_DISCUSS;
    }

    @Override
    public void bindDataToHolder(DiscussViewHolder vh, BlogListBean blogListBean, int position) {
        // Position 0 never shows the header, even when its bean is flagged.
        if (position!=0&&blogListBean.hotDiscussFlag) {
            vh.hotDiscussLayout.setVisibility(View.VISIBLE);
            vh.hotDiscussText.setText(String.format(vh.itemView.getContext().getString(R.string.more_page_all_discuss),discussTitle));
            vh.hotDiscussLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 热门/全部 点击
                    Context context = v.getContext();
                    Intent intent = new Intent(context, MorePageDiscussActivity.class);
                    intent.putExtra("partId", partId);
                    intent.putExtra("partName", partName);
                    // A context taken from a view need not be an Activity, and starting an
                    // activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            });
        } else {
            // Hides the header explicitly so a holder that was earlier bound to a flagged row does
            // not keep showing it.
            vh.hotDiscussLayout.setVisibility(View.GONE);
        }

        //用户名字
        vh.name.setText(CommonUtil.formatName(blogListBean.screenname));
        //发表时间
        if (!CommonUtil.isEmpty(blogListBean.createtime)) {
            // When createtime is empty, the time view is not written on this bind.
            vh.time.setText(CommonUtil.formatTime(blogListBean.createtime));
        }

        //是否是大V用户
        WeiboListHelper.showBigVIcon(blogListBean.usertype, vh.bigVIcon);
        //头像图片
        ImageLoader.getInstance().displayImage(blogListBean.profileimageurl, vh.icon, imageOptions, null);
        // The tags record the row position on the avatar and count views, and the post id on the
        // text views, so code given only a view can find its row.
        vh.icon.setTag(position);


        //微博内容
        if (CommonUtil.isEmpty(blogListBean.content)) {
            vh.content.setVisibility(View.GONE);
        } else {
            vh.content.setVisibility(View.VISIBLE);
            vh.content.setClickable(true);
            String content = blogListBean.content;
            // Long posts are cut to their first 80 characters and given a "…【More】" suffix; a
            // 100-character post becomes 80 characters plus the suffix. Extend info is parsed from
            // the cut text, so any markup past character 80 is not picked up.
            if (content.length() > 80) {
                content = content.substring(0, 80) + "…【More】";
                ArrayList<ExtendInfoBean> list = WeiboListHelper.parseExtendInfo(content);
                vh.content.setText(BlogContentParser.buildContentText(content, blogListBean.ats, blogListBean.topics, list, 0));
            } else {
                ArrayList<ExtendInfoBean> list = WeiboListHelper.parseExtendInfo(content);
                vh.content.setText(BlogContentParser.buildContentText(content, blogListBean.ats, blogListBean.topics, list, 0));
            }
            // LinkMovementMethod is what lets clickable spans in the built text respond to taps.
            vh.content.setMovementMethod(LinkMovementMethod.getInstance());
        }
        vh.content.setTag(blogListBean.id);
        //等级
        WeiboListHelper.showLevel(blogListBean.userlevel, vh.levelText);
        // The label joins "Lv" to the raw level value, so a level of 5 shows as "Lv5".
        vh.levelText.setText("Lv" + blogListBean.userlevel);

        //会员
        if (blogListBean.ismonthly) {
            vh.vIcon.setVisibility(View.VISIBLE);
        } else {
            vh.vIcon.setVisibility(View.GONE);
        }


        // Copies the fields of the list bean into a local BlogItemBean, which this method uses
        // only for the quoted-post block below. List and book fields are copied only when they are
        // non-null, so those fields keep the new bean's defaults otherwise.
        BlogItemBean blogItemBean = new BlogItemBean();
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


        //转发内容
        vh.weiboLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        // Content and screenname are read from the local copy. With both screenname and userid
        // present, the text is prefixed with "@name:" and the name length is passed so the helper
        // can locate the mention; otherwise the plain content is shown.
        if (!CommonUtil.isEmpty(blogItemBean.content)) {
            vh.weiboContent.setVisibility(View.VISIBLE);
            String content;
            if (blogItemBean.screenname == null || blogItemBean.userid == null) {
                vh.weiboContent.setText(blogItemBean.content);
            } else {
                content = "@" + blogItemBean.screenname + ":" + blogItemBean.content;
                SpannableString spannableString = WeiboListHelper.buildAtUserSpan(content, blogItemBean.screenname.length(), blogItemBean.userid);
                vh.weiboContent.setText(spannableString);
            }
            vh.weiboContent.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            vh.weiboContent.setVisibility(View.GONE);
        }
        vh.weiboContent.setTag(blogListBean.id);


        //喜欢 回复数目
        if (blogListBean.ispraised != null && blogListBean.ispraised.equals("1")) {
            vh.favourCount.setTextColor(Color.parseColor("#e7370c"));
            CommonUtil.setTextDrawable(vh.itemView.getContext(), vh.favourCount, R.drawable.weibolist_goodred);
        } else {
            vh.favourCount.setTextColor(Color.parseColor("#999999"));
            CommonUtil.setTextDrawable(vh.itemView.getContext(), vh.favourCount, R.drawable.weibolist_goodgrey);
        }
        // A null or "0" count shows the bloglist_praise label instead of a number, so "0" shows
        // the label and "12" shows 12. The reply count below follows the same rule with
        // bloglist_reply.
        if (blogListBean.praisecount != null && !blogListBean.praisecount.equals("0")) {
            vh.favourCount.setText(blogListBean.praisecount);
        } else {
            vh.favourCount.setText(vh.itemView.getContext().getString(R.string.bloglist_praise));
        }
        vh.favourCount.setTag(position);
        if (blogListBean.replycount != null && !blogListBean.replycount.equals("0")) {
            vh.discussCount.setText(blogListBean.replycount);
        } else {
            vh.discussCount.setText(vh.itemView.getContext().getString(R.string.bloglist_reply));
        }
        vh.discussCount.setTag(position);
    }

    @Override
    public DiscussViewHolder buildHolder(ViewGroup parent) {
        // The parent supplies layout params, and attachToRoot is false because the list attaches
        // the row view itself.
        DiscussViewHolder holder = new DiscussViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.community_weibo_page_discuss_item, parent, false));
        return holder;
    }

    public static class DiscussViewHolder extends c_2 {
        CircleImageView icon;
        TextView name;
        TextView time;
        TextView content;
        ImageView bigVIcon;
        ImageView vIcon;
        TextView levelText;
        RelativeLayout weiboLayout;
        TextView weiboContent;
        TextView favourCount;
        TextView discussCount;
        RelativeLayout hotDiscussLayout;
        TextView hotDiscussText;

        public DiscussViewHolder(View itemView) {
            // Builds a holder with no item click or long-click listener.
            this(itemView, null, null);
        }

        /**
         * Each view is looked up once, here, so binding can reuse the stored references without
         * searching the layout again.
         */
        public DiscussViewHolder(View itemView, c_2.e itemClickListener, c_2.f itemLongClickListener) {
            super(itemView, itemClickListener, itemLongClickListener);
            icon = (CircleImageView) itemView.findViewById(R.id.item_icon);
            name = (TextView) itemView.findViewById(R.id.item_name);
            time = (TextView) itemView.findViewById(R.id.item_time);
            content = (TextView) itemView.findViewById(R.id.item_content);
            bigVIcon = (ImageView) itemView.findViewById(R.id.image_bigV);
            vIcon = (ImageView) itemView.findViewById(R.id.item_v);
            levelText = (TextView) itemView.findViewById(R.id.text_level);
            weiboLayout = (RelativeLayout) itemView.findViewById(R.id.weibo_layout);
            weiboContent = (TextView) itemView.findViewById(R.id.weibo_content);
            favourCount = (TextView) itemView.findViewById(R.id.favour_count);
            discussCount = (TextView) itemView.findViewById(R.id.discuss_count);
            hotDiscussLayout = (RelativeLayout) itemView.findViewById(R.id.more_hotdiscuss_layout);
            hotDiscussText = (TextView) itemView.findViewById(R.id.more_hot_discuss);
        }
    }
}
