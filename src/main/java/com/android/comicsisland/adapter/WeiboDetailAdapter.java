/*
 * Binds the replies of a post detail screen into a RecyclerView, with one holder layout per item.
 * An item flagged as sofa shows only a placeholder; every other item shows author, time, an
 * optional quoted reply, rich content, an image grid, a praise toggle and an optional "more"
 * entry. Several actions go back to the owning NewWeiboDetailActivity: the reply dialog, praise
 * requests, URL-aware spannable building and the detail bean. Inner ClickableSpan classes turn
 * user names, mentions, topics and book tags into links that open other screens. Praise taps
 * change the bound bean in place and then call notifyDataSetChanged, so the next bind shows the
 * new state.
 */
package com.android.comicsisland.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.android.comicsisland.activity.NewWeiboDetailActivity;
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
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleLayoutRecyclerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Description：追证详情Adapter
 */
public class WeiboDetailAdapter extends SingleLayoutRecyclerAdapter<WeiboListBean,WeiboDetailAdapter.WeiboViewHolder>
{

    /**
     * Options for the round author avatars; imageOptions is used for the thumbnails in
     * PicGridAdapter.
     */
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions imageOptions;
    /**
     * The owning screen: it starts every Intent and provides the reply dialog, praise request,
     * spannable building and detail bean.
     */
    private NewWeiboDetailActivity activity;

    public WeiboDetailAdapter(int itemLayoutId,DisplayImageOptions aOptions, DisplayImageOptions iOptions, NewWeiboDetailActivity activity) {
        // The layout id goes to the base adapter, which inflates it for each item.
        super(itemLayoutId);
        this.avatarOptions = aOptions;
        this.imageOptions = iOptions;
        this.activity = activity;
    }

    @Override
    public WeiboViewHolder createHolder(View itemView) {
        // Each new item view is wrapped once, so its child views are looked up a single time.
        return new WeiboViewHolder(itemView);
    }
    @Override
    public void bindView(final WeiboViewHolder viewHolder, final WeiboListBean bean, final int position) {
        // A sofa item hides the whole reply layout, so none of the fields below are bound for it.
        if (bean.isSofa){
            viewHolder.sofaLayout.setVisibility(View.VISIBLE);
            viewHolder.replyLayout.setVisibility(View.GONE);
        }else{
            viewHolder.sofaLayout.setVisibility(View.GONE);
            viewHolder.replyLayout.setVisibility(View.VISIBLE);
            // Only the item at position 0 shows the top layout.
            if (position == 0)
                viewHolder.topLayout.setVisibility(View.VISIBLE);
            else
                viewHolder.topLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bean.createtime))
                viewHolder.timeView.setText(CommonUtils.formatTime(bean.createtime));
            // The avatar is loaded through the shared ImageLoader singleton, not through an
            // injected loader.
            ImageLoader.getInstance().displayImage(bean.profileimageurl,
                    viewHolder.iconView, avatarOptions, null);
            // The avatar opens the author's profile, passing the level as well, unlike the
            // span-based profile links.
            viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TalentDetailActivity.class);
                    intent.putExtra("headurl",bean.profileimageurl);
                    intent.putExtra("username",bean.screenname);
                    intent.putExtra("level",bean.userlevel);
                    intent.putExtra("userid",bean.userid);
                    activity.startActivity(intent);
                }
            });
            viewHolder.nameView.setText(bean.screenname);
            UserBadgeUtils.applyBadge(bean.usertype, viewHolder.bigVIcon);
            UserBadgeUtils.applyBadge(bean.userlevel, viewHolder.levelView);
            viewHolder.levelView.setText("Lv" + bean.userlevel);
            // A quoted reply is shown only for type "1" with a non-null sourcereply. Otherwise the
            // repost view is hidden, so a recycled item does not keep an old quote.
            if (bean.type.equals("1")&&bean.sourcereply!=null){
                viewHolder.repostView.setVisibility(View.VISIBLE);
                if (bean.sourcereply!=null) {
                    if (!TextUtils.isEmpty(bean.sourcereply.screenname)) {
                        //如果是回复状态
                        if (bean.sourcereply.content.startsWith("Reply@" + bean.sourcereply.typetagname + ":")) {
                            // Offset 7 plus the tag length skips "Reply@", the name and the colon,
                            // so only the reply text is kept; for tag "ab", substring(9) of
                            // "Reply@ab:hi" gives "hi".
                            String status = bean.sourcereply.content.substring(7 + bean.sourcereply.typetagname.length());
                            // The span length is the name length plus one, so only the name and
                            // its colon are linked. For name "Ann" it covers "Ann:", indices 0 to
                            // 4.
                            viewHolder.repostView.setText(buildUserSpan(bean.sourcereply.screenname +":"+status , bean.sourcereply.userid, bean.sourcereply.screenname.length() + 1));
                            viewHolder.repostView.setMovementMethod(LinkMovementMethod.getInstance());
                        } else{
                            // Without the reply prefix, the whole content follows the name. The
                            // link again covers the name plus the colon.
                            viewHolder.repostView.setText(buildUserSpan(bean.sourcereply.screenname + ":" + bean.sourcereply.content, bean.sourcereply.userid,
                                    bean.sourcereply.screenname==null?1:bean.sourcereply.screenname.length() + 1));
                            viewHolder.repostView.setMovementMethod(LinkMovementMethod.getInstance());
                        }

                    }
                }
                viewHolder.repostView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the quote opens the reply dialog for this item, passing the
                        // adapter position plus one.
                        activity.showReplyDialog(position+1);
                    }
                });
            }
            else{
                viewHolder.repostView.setVisibility(View.GONE);
            }

            viewHolder.contentView.setText(bean.content);

            //内容富文本设置
            boolean havelink = bean.havelink!=null&&"1".equals(bean.havelink);
            // When havelink is "1", the activity builds the spannable and also marks the URLs it
            // finds in the content. Otherwise only mentions, topics and book tags are styled, by
            // buildRichText.
            if (havelink)
                viewHolder.contentView.setText(activity.buildFullSpannable(bean.content, bean.ats,bean.topics,bean.bookmarks,activity.findUrls(bean.content)));
            else
                viewHolder.contentView.setText(buildRichText(bean.content, bean.ats,bean.topics,bean.bookmarks));
            // LinkMovementMethod is needed for the ClickableSpans to receive taps. Without it the
            // links would only be coloured.
            viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            // Taps on the content outside a link also open the reply dialog for this item.
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showReplyDialog(position + 1);
                }
            });
            if (bean.picurls!=null&&bean.picurls.size()>0){
                viewHolder.picGrid.setVisibility(View.VISIBLE);
                // A new grid adapter is created on every bind, so a recycled item never shows the
                // previous item's pictures.
                PicGridAdapter picGridAdapter = new PicGridAdapter();
                viewHolder.picGrid.setAdapter(picGridAdapter);
                picGridAdapter.addList(bean.picurls);
                viewHolder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        //进入大图浏览界面
                        Intent intent = new Intent(activity, BlogImagePreviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("picurls", bean.picurls);
                        intent.putExtra("mBundle", bundle);
                        intent.putExtra("position", position);
                        activity.startActivity(intent);
                    }
                });
                // The listener returns false for every call.
                viewHolder.picGrid.setOnTouchInvalidPositionListener(new BlankClickableGridView.OnTouchInvalidPositionListener() {
                    @Override
                    public boolean onTouchInvalidPosition(int motionEvent) {
                        return false;
                    }
                });
            }else {
                viewHolder.picGrid.setVisibility(View.GONE);
            }
            // The count text is set even when it is "0". INVISIBLE hides it but keeps its space in
            // the layout.
            viewHolder.favourCount.setText(bean.praisecount);
            if ("0".equals(bean.praisecount))
                viewHolder.favourCount.setVisibility(View.INVISIBLE);
            else
                viewHolder.favourCount.setVisibility(View.VISIBLE);
            // Only "0" shows the grey icon; any other value, including null, shows the red one.
            viewHolder.favourIcon.setBackgroundResource("0".equals(bean.ispraised) ? R.drawable.weibolist_goodgrey : R.drawable.weibolist_goodred);
            viewHolder.favourLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no signed-in uid, the tap only shows a toast and opens login. The bean
                    // is left unchanged.
                    if (CommonUtils.isEmpty(ApiConstants.CURRENT_USER.uid)){
                        Intent intent = new Intent(activity, LoginActivity.class);
                        Toast.makeText(activity,activity.getString(R.string.login_like), Toast.LENGTH_SHORT).show();
                        activity.startActivity(intent);
                    }else {
                        // The request is sent first, then the bean is changed locally. "0" as the
                        // argument praises and "1" withdraws. With praisecount "5", a praise gives
                        // "6" and a withdrawal gives "4". A null count gives 1 or -1.
                        if (bean.ispraised.equals("0")) {
                            activity.praiseBlog(bean.id, "0", bean.userid);
                            bean.ispraised = "1";
                            int praiseCount = (bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount)) + 1;
                            bean.praisecount = String.valueOf(praiseCount);
                            viewHolder.favourIcon.setBackgroundResource(R.drawable.weibolist_goodred);
                            viewHolder.favourIcon.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.add_praise));
                        } else {
                            activity.praiseBlog(bean.id, "1", bean.userid);
                            bean.ispraised = "0";
                            int praiseCount = (bean.praisecount == null ? 0 : Integer.parseInt(bean.praisecount)) - 1;
                            bean.praisecount = String.valueOf(praiseCount);
                            viewHolder.favourIcon.setBackgroundResource(R.drawable.weibolist_goodgrey);
                            viewHolder.favourIcon.startAnimation(AnimationUtils.loadAnimation(activity,R.anim.add_praise));
                        }
                    }
                    // Rebinding every item shows the changed bean. This also runs after the login
                    // branch, where nothing changed.
                    notifyDataSetChanged();
                }
            });
            // The "more" entry appears only on the item at position 2, and only when iswonderful
            // is "1".
            if (bean.iswonderful!=null&&bean.iswonderful.equals("1")&&position == 2){
                viewHolder.moreLayout.setVisibility(View.VISIBLE);
                viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ReplyHotDiscussActivity.class);
                        intent.putExtra("id", bean.blogid);
                        Bundle bd = new Bundle();
                        // The activity's detail bean is passed in a Bundle, so it must be
                        // Serializable.
                        bd.putSerializable("bean", activity.detail);
                        intent.putExtra("bundle", bd);
                        activity.startActivity(intent);
                    }
                });
            }else {
                viewHolder.moreLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies three spans over [0, lengaste): a UserIdSpan that opens the profile, a blue
     * foreground and a transparent background. lengaste must not exceed the text length, or
     * setSpan throws IndexOutOfBoundsException.
     */
    public SpannableString buildUserSpan(String status,String userid,int lengaste){
        SpannableString spannable = new SpannableString(status);
        spannable.setSpan(new UserIdSpan(userid), 0, lengaste, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new ForegroundColorSpan(Color.parseColor("#1185fe")), 0, lengaste,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(
                new BackgroundColorSpan(Color.parseColor("#00000000")), 0, lengaste,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * 根据list中的长度和起始位置设置特殊文本样式
     * @param statusStr
     * @param ats
     * @param topics
     * @return
     */
    private SpannableString buildRichText(String statusStr,List<AtBean> ats,List<TopicBean> topics,List<ExtendInfoBean> bookmarks) {
        // Each range comes from string fields parsed with Integer.parseInt, so a non-numeric value
        // throws NumberFormatException. A range that runs past the text makes setSpan throw
        // IndexOutOfBoundsException. For Index "3" and Length "4", characters 3 to 6 get a
        // clickable span and a blue colour.
        SpannableString spannable = new SpannableString(statusStr);

        // Book tags are applied first, then mentions, then topics. Overlapping ranges keep all
        // their spans.
        if (bookmarks != null) {
            for(int i=0;i<bookmarks.size();i++) {
                ExtendInfoBean bookInfo = bookmarks.get(i);
                spannable.setSpan(new DiscussBookSpan(bookInfo), Integer.parseInt(bookmarks.get(i).Index), Integer.parseInt(bookmarks.get(i).Index) + Integer.parseInt(bookmarks.get(i).Length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#1185fe")), Integer.parseInt(bookmarks.get(i).Index), Integer.parseInt(bookmarks.get(i).Index)+Integer.parseInt(bookmarks.get(i).Length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        if (ats!=null){
            for(int i=0;i<ats.size();i++) {
                AtBean at = ats.get(i);
                spannable.setSpan(new AtUserSpan(at),  Integer.parseInt(ats.get(i).beginindex), Integer.parseInt(ats.get(i).beginindex)+Integer.parseInt(ats.get(i).length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#1185fe")), Integer.parseInt(ats.get(i).beginindex), Integer.parseInt(ats.get(i).beginindex)+Integer.parseInt(ats.get(i).length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if(topics != null){
            for(int i=0;i<topics.size();i++) {
                TopicBean topic = topics.get(i);
                // The topic's own text is cut from the content and handed to TopicSpan as the
                // title sent when it is tapped.
                String content = statusStr.substring(Integer.parseInt(topics.get(i).beginindex), Integer.parseInt(topics.get(i).beginindex)+Integer.parseInt(topics.get(i).length));
                spannable.setSpan(new TopicSpan(topic,content), Integer.parseInt(topics.get(i).beginindex), Integer.parseInt(topics.get(i).beginindex)+Integer.parseInt(topics.get(i).length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#1185fe")), Integer.parseInt(topics.get(i).beginindex), Integer.parseInt(topics.get(i).beginindex)+Integer.parseInt(topics.get(i).length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }


    /**
     * A link on a book tag. Tapping it opens the book search screen with the tag's book name.
     */
    class DiscussBookSpan extends ClickableSpan implements View.OnClickListener {
        private ExtendInfoBean bookInfo;

        public DiscussBookSpan(ExtendInfoBean bookInfo) {
            this.bookInfo = bookInfo;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 修改文字颜色
            // The base call applies the link colour; the lines after it drop the underline and
            // paint a white background.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);// 去除超链接的下划线
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(activity, DiscussBookSearchActivity.class);
            intent.putExtra("bookName",bookInfo.name);
            activity.startActivity(intent);
        }
    }

    /**
     * A link on a topic. It opens CommunityBlogActivity with type "4", the topic id, and the text
     * cut from the content as the title.
     */
    class TopicSpan extends ClickableSpan implements View.OnClickListener {
        private TopicBean topic;
        private String title;

        public TopicSpan(TopicBean topic,String title) {
            this.topic = topic;
            this.title = title;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 修改文字颜色
            super.updateDrawState(ds);
            ds.setUnderlineText(false);// 去除超链接的下划线
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(activity, CommunityBlogActivity.class);
            intent.putExtra("type","4");
            intent.putExtra("topicid",topic.topicid);
            intent.putExtra("title",title);
            activity.startActivity(intent);
        }
    }

    class AtUserSpan extends ClickableSpan implements View.OnClickListener {
        private AtBean atBean;

        public AtUserSpan(AtBean atBean) {
            this.atBean = atBean;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 修改文字颜色
            super.updateDrawState(ds);
            ds.setUnderlineText(false);// 去除超链接的下划线
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(activity, TalentDetailActivity.class);
            intent.putExtra("userid",atBean.userid);
            activity.startActivity(intent);
        }
    }
    /**
     * Item 点击事件
     */
     class UserIdSpan extends ClickableSpan implements View.OnClickListener {
        /**
         * The profile id opened on click. buildUserSpan sets it for the quoted reply's author.
         */
        private String userId;

        public UserIdSpan(String userid) {
            this.userId = userid;
        }

        @Override
        public void updateDrawState(TextPaint ds) {// 修改文字颜色
            super.updateDrawState(ds);
            ds.setUnderlineText(false);// 去除超链接的下划线
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(activity, TalentDetailActivity.class);
            intent.putExtra("userid", userId);
            activity.startActivity(intent);
        }

    }

    /**
     * Holds every child view of an item, looked up once when the holder is built. Each cast must
     * match the view type in the item layout, or construction throws ClassCastException.
     */
    public static class WeiboViewHolder extends RecyclerItemListeners {
        RelativeLayout sofaLayout;
        RelativeLayout replyLayout;
        RelativeLayout topLayout;
        ImageView iconView;
        TextView nameView;
        ImageView bigVIcon;
        TextView levelView;
        TextView timeView;
        TextView contentView;
        TextView repostView;
        BlankClickableGridView picGrid;
        LinearLayout favourLayout;
        TextView favourCount;
        ImageView favourIcon;
        RelativeLayout moreLayout;

        public WeiboViewHolder(View container) {
            super(container);
            sofaLayout =(RelativeLayout)container.findViewById(R.id.layout_sofa);
            replyLayout =(RelativeLayout)container.findViewById(R.id.layout_reply);
            topLayout = (RelativeLayout) container.findViewById(R.id.top_layout);
            nameView = (TextView) container.findViewById(R.id.item_name);
            iconView = (ImageView) container.findViewById(R.id.item_icon);
            contentView = (TextView) container.findViewById(R.id.item_content);
            bigVIcon = (ImageView) container.findViewById(R.id.image_bigV);
            levelView = (TextView) container.findViewById(R.id.text_level);
            timeView = (TextView) container.findViewById(R.id.item_time);
            repostView = (TextView) container.findViewById(R.id.item_repost);
            picGrid = (BlankClickableGridView) container.findViewById(R.id.gv_image);
            favourLayout = (LinearLayout) container.findViewById(R.id.ll_favour);
            favourCount = (TextView) container.findViewById(R.id.favour_count);
            favourIcon = (ImageView) container.findViewById(R.id.iv_favour);
            moreLayout = (RelativeLayout)container.findViewById(R.id.more_layout);
        }
    }


    /**
     * Thumbnail adapter for an item's picture grid. It uses the outer adapter's imageOptions for
     * every picture.
     */
    class PicGridAdapter extends BaseListAdapter<WeiboPicUrlBean>{
        @Override
        public int getContentView() {
            return R.layout.item_comment_image;
        }

        @Override
        public void initView(View convertView, int position, ViewGroup parent) {
            ImageView picView = getView(convertView, R.id.image);
            ImageView markImage = getView(convertView,R.id.mark);
            WeiboPicUrlBean urlBean = getItem(position);
            // The GIF mark shows when the small picture URL contains ".gif" in any letter case.
            // "A.GIF" counts; a null URL throws here.
            if (urlBean.smallpictureurl.toLowerCase().indexOf(".gif")!=-1){
                markImage.setVisibility(View.VISIBLE);
            } else {
                markImage.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(urlBean.smallpictureurl, picView, imageOptions, null);
        }
    }
}
