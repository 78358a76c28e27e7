/*
 * Binds reply rows for a discussion list. Each row shows the author's avatar, name, badges and
 * time, an optional quoted source reply, content text with clickable ranges, a picture grid and a
 * like toggle. Binding passes from the overridden a hook into bindReply, which fills a
 * ReplyViewHolder from one WeiboListBean. Clickable ranges come from buildUserSpan and
 * buildSpannable, or from the hosting ReplyHotDiscussActivity when the reply has links, and each
 * span opens another activity when tapped. Liking a reply changes the bean in place and then
 * refreshes the whole list.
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
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.BlogImagePreviewActivity;
import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.DiscussBookSearchActivity;
import com.android.comicsisland.activity.LoginActivity;
import com.android.comicsisland.activity.ReplyHotDiscussActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.utils.ApiConstants;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.android.comicsisland.widget.BlankClickableGridView;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Row adapter built on the library base class with the row layout id. It keeps the two image
 * option sets and the context that every listener and span in the rows uses.
 */
public class WeiboReplyAdapter extends k {

    /**
     * Options for each row's avatar load in bindReply.
     */
    private DisplayImageOptions avatarOptions;
    /**
     * Used by WeiboPicAdapter for every thumbnail in the picture grids.
     */
    private DisplayImageOptions picOptions;
    /**
     * Starts every activity opened from a row or span. It is cast to ReplyHotDiscussActivity for
     * link content and likes, so those paths need that activity as the context.
     */
    private Context context;

    /**
     * Casts without checks, so the holder must be the type that b creates and each list item must
     * be a WeiboListBean.
     */
    @Override
    public void a(c_2 viewHolder, Object item, int position) {
        bindReply((ReplyViewHolder) viewHolder, (WeiboListBean) item, position);
    }

    /**
     * Every holder is a ReplyViewHolder, which the cast in a relies on.
     */
    @Override
    public c_2 b(View view) {
        return createViewHolder(view);
    }

    /**
     * The layout id goes to the base class; the options and context are stored for binding.
     */
    public WeiboReplyAdapter(int list_layout_resId, DisplayImageOptions avatarOptions, DisplayImageOptions picOptions, Context context) {
        super(list_layout_resId);
        this.avatarOptions = avatarOptions;
        this.picOptions = picOptions;
        this.context = context;
    }

    public ReplyViewHolder createViewHolder(View view) {
        return new ReplyViewHolder(view);
    }

    /**
     * Fills every part of the row from replyInfo. The repost text, picture grid and like count are
     * shown or hidden on each bind, according to the bean.
     */
    public void bindReply(final ReplyViewHolder holder, final WeiboListBean replyInfo, final int pos) {
        //时间
        if(!TextUtils.isEmpty(replyInfo.createtime)){
            holder.timeText.setText(CommonUtils.formatTime(replyInfo.createtime));
        }
        //头像
        ImageLoader.getInstance().displayImage(replyInfo.profileimageurl,holder.avatarImage, avatarOptions, null);
        // The profile screen gets the avatar URL, name, level and user id as extras.
        holder.avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,TalentDetailActivity.class);
                intent.putExtra("headurl", replyInfo.profileimageurl);
                intent.putExtra("username", replyInfo.screenname);
                intent.putExtra("level", replyInfo.userlevel);
                intent.putExtra("userid", replyInfo.userid);
                context.startActivity(intent);
            }
        });
        holder.nameText.setText(replyInfo.screenname);
        //大V/等级
        UserBadgeUtils.setBadgeBackground(replyInfo.usertype,holder.bigVIcon);
        UserBadgeUtils.setBadgeBackground(replyInfo.userlevel,holder.levelText);
        // Example: userlevel "5" shows as "Lv5"; the same value also picks the badge background.
        holder.levelText.setText("Lv"+replyInfo.userlevel);
        //转发
        if(replyInfo.type.equals("1") && replyInfo.sourcereply != null)
        {
            // The quoted source shows only when type is "1" and a sourcereply is present.
            holder.repostText.setVisibility(View.VISIBLE);
            // A leading "Reply@" + typetagname + ":" is cut from the source content. Example:
            // typetagname "Ann" and content "Reply@Ann:hi" leave "hi", which is shown as
            // screenname + ":" + "hi".
            if(replyInfo.sourcereply.content.startsWith("Reply@"+replyInfo.sourcereply.typetagname+":")){
                String repostContent = replyInfo.sourcereply.content.substring(("Reply@"+replyInfo.sourcereply.typetagname+":").length());
                // The user span covers the screen name plus the colon. Example: screenname "Bo"
                // gives length 3, so "Bo:" is the clickable part.
                holder.repostText.setText(buildUserSpan(replyInfo.sourcereply.screenname+":"+repostContent,replyInfo.sourcereply.userid,replyInfo.sourcereply.screenname.length()+1));
                // Taps reach a ClickableSpan only when the TextView uses LinkMovementMethod.
                holder.repostText.setMovementMethod(LinkMovementMethod.getInstance());
            }else{
                holder.repostText.setText(buildUserSpan(replyInfo.sourcereply.screenname+":"+replyInfo.sourcereply.content,replyInfo.sourcereply.userid,replyInfo.sourcereply.screenname.length()+1));
                holder.repostText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }else{
            holder.repostText.setVisibility(View.GONE);
        }
        //内容
        holder.contentText.setText(replyInfo.content);
        // havelink must be exactly "1"; null or any other value uses the local span builder.
        boolean havLink = false;
        if(replyInfo.havelink != null && "1".equals(replyInfo.havelink)){
            havLink = true;
        }
        if(havLink){
            // Link replies use the activity's builder, which also gets the URLs that findUrls
            // extracts from the content, along with the ats, topics and bookmarks.
            holder.contentText.setText(((ReplyHotDiscussActivity)context).buildFullSpannable(replyInfo.content, replyInfo.ats, replyInfo.topics, replyInfo.bookmarks,((ReplyHotDiscussActivity)context).findUrls(replyInfo.content)));
        }else{
            holder.contentText.setText(buildSpannable(replyInfo.content, replyInfo.ats, replyInfo.topics, replyInfo.bookmarks));
        }
        // The movement method is set on every bind because both content builders may add clickable
        // spans.
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        //图片
        if(replyInfo.picurls != null && replyInfo.picurls.size()>0)
        {
            holder.imageGrid.setVisibility(View.VISIBLE);
            // A new picture adapter is made on each bind. It is attached to the grid first and
            // then filled with this reply's pictures.
            WeiboPicAdapter adapter = new WeiboPicAdapter();
            holder.imageGrid.setAdapter(adapter);
            adapter.addList(replyInfo.picurls);
            holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    //微社区图片查看器
                    Intent intent = new Intent(context, BlogImagePreviewActivity.class);
                    // The viewer gets the full picurls list inside a Bundle, plus the index of the
                    // tapped cell.
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("picurls", replyInfo.picurls);
                    intent.putExtra("mBundle", mBundle);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
            // Returns false for every touch that lands outside a grid item.
            holder.imageGrid.setOnTouchInvalidPositionListener(new BlankClickableGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {
                    return false;
                }
            });
        }
        else
        {
            holder.imageGrid.setVisibility(View.GONE);
        }
        //点赞
        holder.favourCount.setText(replyInfo.praisecount);
        // A count of exactly "0" hides the number but keeps its layout space (INVISIBLE). Any
        // other value, null included, leaves it visible.
        if("0".equals(replyInfo.praisecount)){
            holder.favourCount.setVisibility(View.INVISIBLE);
        }else{
            holder.favourCount.setVisibility(View.VISIBLE);
        }
        // The heart background follows ispraised: "0" gives the normal heart and any other value
        // gives the pressed one. The foreground image is cleared so only the background shows
        // until a tap sets one.
        holder.favourIcon.setBackgroundResource("0".equals(replyInfo.ispraised)?R.drawable.item_heart_normal:R.drawable.item_heart_pressed);
        holder.favourIcon.setImageDrawable(null);
        holder.favourLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no logged-in uid, the tap only shows a toast and opens login, and no like
                // is sent.
                if(CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
                    //跳转登录页
                    Intent intent = new Intent(context, LoginActivity.class);
                    Toast.makeText(context,context.getString(R.string.login_like),Toast.LENGTH_SHORT).show();
                    context.startActivity(intent);
                }
                else{
                    // ispraised "0" means not yet liked. That branch sends praiseReply with "0"
                    // and sets "1"; the other branch sends "1" and sets "0".
                    if(replyInfo.ispraised.equals("0"))
                    {
                        ((ReplyHotDiscussActivity) context).praiseReply(replyInfo.id, "0",replyInfo.userid);
                        replyInfo.ispraised = "1";
                        // The local count is changed optimistically, before any server reply. A
                        // null praisecount counts as 0; one that is not a number throws here after
                        // praiseReply has already been sent.
                        int count = replyInfo.praisecount == null ? 0 : Integer.parseInt(replyInfo.praisecount);
                        // Example: praisecount "4" becomes "5". The pressed heart and its
                        // animation appear at once, before the list is redrawn.
                        count++;
                        replyInfo.praisecount = String.valueOf(count);
                        holder.favourIcon.setImageResource(R.drawable.item_heart_pressed);
                        //点赞动画
                        holder.favourIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.add_praise));

                    }
                    else
                    {
                        ((ReplyHotDiscussActivity) context).praiseReply(replyInfo.id, "1",replyInfo.userid);
                        replyInfo.ispraised = "0";
                        int count = replyInfo.praisecount == null ? 0 : Integer.parseInt(replyInfo.praisecount);
                        // Example: praisecount "5" becomes "4", and the heart goes back to the
                        // normal image.
                        count--;
                        replyInfo.praisecount = String.valueOf(count);
                        holder.favourIcon.setImageResource(R.drawable.item_heart_normal);
                        holder.favourIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.add_praise));
                    }
                }
                // Runs after every tap, including the login branch. The whole list rebinds from
                // the updated bean, which also updates the count's text and visibility.
                WeiboReplyAdapter.this.notifyDataSetChanged();
            }
        });
    }


    /**
     * Makes characters 0 to lenth-1 of text a link to the profile of userId, in link colour, over
     * a background span. If lenth is larger than the text, setSpan throws.
     */
    public SpannableString buildUserSpan(String text,String userId,int lenth)
    {
        SpannableString sb = new SpannableString(text);
        sb.setSpan(new UserLinkSpan(userId),0,lenth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#1185fe")),0,lenth, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //取消背景颜色
        sb.setSpan(new BackgroundColorSpan(Color.parseColor("#00000000")), 0, lenth,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * Marks book, @-user and topic ranges in content from the offsets in their beans. Each range
     * starts at a parsed begin index and ends at that index plus a parsed length, end exclusive.
     * Example: begin "3" and length "4" cover indices 3 to 6. A non-numeric string throws
     * NumberFormatException, and a range outside the content throws from setSpan.
     */
    private SpannableString buildSpannable(String content, List<AtBean> ats,
                                           List<TopicBean> topics, List<ExtendInfoBean> bookmarks) {
        SpannableString sb = new SpannableString(content);
        // Book ranges read the Index and Length fields, where @-users and topics read beginindex
        // and length.
        if (bookmarks != null) {
            for (int m = 0; m < bookmarks.size(); m++) {
                ExtendInfoBean book = bookmarks.get(m);
                sb.setSpan(new BookLinkSpan(book), Integer.parseInt(bookmarks
                                .get(m).Index), Integer.parseInt(bookmarks
                                .get(m).Index) + Integer.parseInt(bookmarks.get(m).Length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#1185fe")),
                        Integer.parseInt(bookmarks.get(m).Index), Integer
                                .parseInt(bookmarks.get(m).Index)
                                + Integer.parseInt(bookmarks.get(m).Length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
        // Each @-user range links to that user's profile through AtUserSpan.
        if (ats != null) {
            for (int i = 0; i < ats.size(); i++) {
                AtBean at = ats.get(i);

                sb.setSpan(new AtUserSpan(at), Integer.parseInt(ats.get(i).beginindex),
                        Integer.parseInt(ats.get(i).beginindex) + Integer.parseInt(ats.get(i).length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#1185fe")), Integer.parseInt(ats.get(i).beginindex),
                        Integer.parseInt(ats.get(i).beginindex) + Integer.parseInt(ats.get(i).length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (topics != null) {
            for (int j = 0; j < topics.size(); j++) {
                TopicBean topic = topics.get(j);
                // The topic title is the text inside the range, taken from content, and is later
                // passed to the topic page.
                String title = content.substring(
                        Integer.parseInt(topics.get(j).beginindex),
                        Integer.parseInt(topics.get(j).beginindex)
                                + Integer.parseInt(topics.get(j).length));
                sb.setSpan(new TopicLinkSpan(topic, title), Integer.parseInt(topics
                                .get(j).beginindex), Integer
                                .parseInt(topics.get(j).beginindex)
                                + Integer.parseInt(topics.get(j).length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(Color.parseColor("#1185fe")),
                        Integer.parseInt(topics.get(j).beginindex), Integer
                                .parseInt(topics.get(j).beginindex)
                                + Integer.parseInt(topics.get(j).length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    //评论图片
    class WeiboPicAdapter extends BaseListAdapter<WeiboPicUrlBean>
    {

        /**
         * Cell layout used for each picture in a reply's grid.
         */
        @Override
        public int getContentView() {
            return R.layout.item_comment_image;
        }

        @Override
        public void initView(View convertView, int pos, ViewGroup parent) {
            // The picture view id comes from the R class in the com.facebook package; the mark
            // view id comes from the app's own R.
            ImageView iv_pic = (ImageView) getView(convertView, com.facebook.R.id.image);
            ImageView diffImage = (ImageView) getView(convertView, R.id.mark);
            WeiboPicUrlBean info = getItem(pos);
            // If ".gif" appears anywhere in the lowercased small picture URL, the mark view shows;
            // otherwise it is hidden.
            if(info.smallpictureurl.toLowerCase().indexOf(".gif")!=-1){
                diffImage.setVisibility(View.VISIBLE);
            }else{
                diffImage.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(info.smallpictureurl,iv_pic, picOptions, null);
        }
    }

    /**
     * Clickable screen name in a quoted reply. It opens the profile with only the user id, unlike
     * the avatar click, which adds more extras.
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
            Intent intent = new Intent(context, TalentDetailActivity.class);
            intent.putExtra("userid", userId);
            context.startActivity(intent);
        }
    }

    /**
     * Clickable @-mention range that opens the profile of the mentioned user id.
     */
    class AtUserSpan extends ClickableSpan implements View.OnClickListener{
        private AtBean atInfo;

        public AtUserSpan(AtBean atInfo) {
            this.atInfo = atInfo;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, TalentDetailActivity.class);
            intent.putExtra("userid", atInfo.userid);
            context.startActivity(intent);
        }
    }

    /**
     * Clickable topic range. It opens the community page with type "4", the topic id and the title
     * taken from the content.
     */
    class TopicLinkSpan extends ClickableSpan implements View.OnClickListener{
        private TopicBean topicInfo;
        private String topicTitle;

        public TopicLinkSpan(TopicBean topicInfo,String topicTitle) {
            this.topicInfo = topicInfo;
            this.topicTitle = topicTitle;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CommunityBlogActivity.class);
            intent.putExtra("type", "4");
            intent.putExtra("topicid", topicInfo.topicid);
            intent.putExtra("title", topicTitle);
            context.startActivity(intent);
        }
    }

    /**
     * Clickable book range that opens a book search, passing only the book name.
     */
    class BookLinkSpan extends ClickableSpan implements View.OnClickListener{
        private ExtendInfoBean bookInfo;

        public BookLinkSpan(ExtendInfoBean bookInfo) {
            this.bookInfo = bookInfo;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(context,
                    DiscussBookSearchActivity.class);
            i.putExtra("bookName", bookInfo.name);
            context.startActivity(i);
        }
    }


    /**
     * 实际的ViewHolder
     */
    public static class ReplyViewHolder extends c_2 {
        /** 沙发布局 */
        RelativeLayout layoutSofa;
        /** 子回复布局 */
        RelativeLayout layoutReply;
        RelativeLayout topLayout;
        /** 用戶頭像 */
        ImageView avatarImage;
        /** 大V标志 */
        ImageView bigVIcon;
        /** 等级*/
        TextView levelText;
        /** 用戶名稱 */
        TextView nameText;
        /** 回复时间 */
        TextView timeText;
        /** 转发布局 */
        TextView repostText;
        /** 回复内容 */
        TextView contentText;
        //回复图片
        BlankClickableGridView imageGrid;
        /** 点赞布局 */
        LinearLayout favourLayout;
        /** 点赞图标 */
        ImageView favourIcon;
        /** 点赞数 */
        TextView favourCount;
        /** 更多 */
        RelativeLayout moreLayout;

        /**
         * Finds each view once per holder so that binding can set them directly.
         */
        public ReplyViewHolder(View itemView) {
            super(itemView);
            layoutSofa = (RelativeLayout) itemView.findViewById(R.id.layout_sofa);
            layoutReply =  (RelativeLayout) itemView.findViewById(R.id.layout_reply);
            topLayout = (RelativeLayout) itemView.findViewById(R.id.top_layout);
            nameText = (TextView) itemView.findViewById(R.id.item_name);
            avatarImage = (ImageView) itemView.findViewById(R.id.item_icon);
            contentText = (TextView) itemView.findViewById(R.id.item_content);
            bigVIcon = (ImageView) itemView.findViewById(R.id.image_bigV);
            levelText = (TextView)itemView.findViewById(R.id.text_level);
            timeText = (TextView)itemView.findViewById(R.id.item_time);
            repostText = (TextView)itemView.findViewById(R.id.item_repost);
            imageGrid = (BlankClickableGridView)itemView.findViewById(R.id.gv_image);
            favourLayout = (LinearLayout)itemView.findViewById(R.id.ll_favour);
            favourCount = (TextView) itemView.findViewById(R.id.favour_count);
            favourIcon = (ImageView)itemView.findViewById(R.id.iv_favour);
            moreLayout = (RelativeLayout)itemView.findViewById(R.id.more_layout);

        }
    }
}
