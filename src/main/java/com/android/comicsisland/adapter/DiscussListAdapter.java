/*
 * Binds discussion posts into rows showing name, time, badges, avatar, rich post text, a monthly
 * mark, and praise and reply counts. The post text loses a leading #topic# tag and is cut to 80
 * characters. It then goes through RichTextHelper with the post's mentions, topics and parsed
 * emoji, and LinkMovementMethod makes the resulting spans tappable. Avatar, like and reply taps go
 * to a ComicsReaderListener held through a SoftReference, and they are dropped once it is cleared.
 */
package com.android.comicsisland.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.ExtendInfoBean;
import com.android.comicsisland.listener.reader.ComicsReaderListener;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.RichTextHelper;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleTypeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class DiscussListAdapter extends SingleTypeAdapter<DiscussListAdapter.DiscussViewHolder,BlogListBean> {

    private DisplayImageOptions imageOptions;
    private SoftReference<ComicsReaderListener> listenerRef;
    private String topicName;
    private String targetId;

    /**
     * The first argument is handed unchanged to the SingleTypeAdapter constructor. The image
     * options built here are the same as BlogListAdapter's avatar options.
     */
    public DiscussListAdapter(
            int layoutId, String topicName,
            String targetId, SoftReference<ComicsReaderListener> li) {
        super(layoutId);
        this.topicName = topicName;
        this.targetId = targetId;
        this.listenerRef = li;

        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public DiscussViewHolder newHolder(View v) {
        return new DiscussViewHolder(v);
    }

    @Override
    public void bindItem(DiscussViewHolder holder, final BlogListBean bean, int pos) {
        //昵称
        holder.nameView.setText(CommonUtils.formatName(bean.screenname));
        // An empty createtime leaves the previous text in place.
        if (!CommonUtils.isEmpty(bean.createtime)) {
            holder.timeView.setText(CommonUtils.formatTime(bean.createtime));
        }
        UserBadgeUtils.showUserType(bean.usertype, holder.bigVIcon);

        //头像
        if (TextUtils.isEmpty(bean.profileimageurl)) {
            holder.avatarView.setImageResource(R.drawable.log_icon_normal);
        } else {
            ImageLoader.getInstance().displayImage(bean.profileimageurl, holder.avatarView, imageOptions, null);
        }
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null && listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onUserClick(bean.userid, targetId);
                }
            }
        });
        //内容
        if (TextUtils.isEmpty(bean.content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setClickable(true);

            //需要截断显示
            int prefixIndex = 0;
            // With topicName "abc", "#abc#hello" is shown from index 5; prefixIndex is also passed
            // to applySpans along with the shortened text.
            if (bean.content.startsWith("#" + topicName + "#")) {
                prefixIndex = topicName.length() + 2;
            }
            String content = bean.content.substring(prefixIndex);
            // A 100-character body keeps its first 80 characters and gets …【More】; the emoji list
            // is parsed from the text that is actually shown, marker included.
            if (content.length() > 80) {
                content = content.substring(0, 80);

                String source = content + "…【More】";

                ArrayList<ExtendInfoBean> emojiList = UserBadgeUtils.parseExtendInfo(source);
                CharSequence span = RichTextHelper.applySpans(source, bean.ats, bean.topics, emojiList, prefixIndex);

                holder.contentView.setText(span);
            } else {
                ArrayList<ExtendInfoBean> emojiList = UserBadgeUtils.parseExtendInfo(content);
                CharSequence span = RichTextHelper.applySpans(content, bean.ats, bean.topics, emojiList, prefixIndex);
                holder.contentView.setText(span);
            }
            // Without this movement method, the clickable spans from applySpans would not receive
            // taps.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        holder.contentView.setTag(bean.id);

        //等级
        holder.levelView.setText("Lv" + bean.userlevel);
        UserBadgeUtils.showUserLevel(bean.userlevel, holder.levelView);


        //包月标识
        if (bean.ismonthly) {
            holder.vIcon.setVisibility(View.VISIBLE);
        } else {
            holder.vIcon.setVisibility(View.GONE);
        }

        //赞
        ReaderHelper.updatePraiseView(holder.likeView, bean.isLiked(), bean.likedCount());
        // The view is redrawn from the bean after onLikeClick, so a praise change the listener
        // makes on the bean shows at once.
        holder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onLikeClick(targetId, bean);
                    ReaderHelper.updatePraiseView((TextView) v, bean.isLiked(), bean.likedCount());
                }
            }
        });

        //评论数
        ReaderHelper.updateReplyView(holder.replyCountView, bean.replyCount());
        // Same pattern for replies: onCommentClick runs first, then the count is redrawn from the
        // bean.
        holder.replyCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onCommentClick(targetId, bean);
                    ReaderHelper.updateReplyView((TextView) v, bean.replyCount());
                }
            }
        });
    }

    /**
     * Holds the row views, each found once by id and then reused on every bind.
     */
    public static class DiscussViewHolder extends RecyclerItemListeners {
        public ImageView avatarView;
        public ImageView vIcon;
        public ImageView bigVIcon;
        public TextView levelView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;
        public TextView replyCountView;
        public TextView likeView;

        public DiscussViewHolder(View v) {
            super(v);
            avatarView = (ImageView) v.findViewById(R.id.comicreadDiscuss_userIcon);
            vIcon = (ImageView) v.findViewById(R.id.comicreadDiscuss_userV);
            bigVIcon = (ImageView) v.findViewById(R.id.comicreadDiscuss_userBigV);
            levelView = (TextView) v.findViewById(R.id.comicreadDiscuss_userLevel);
            nameView = (TextView) v.findViewById(R.id.comicreadDiscuss_userName);
            timeView = (TextView) v.findViewById(R.id.comicreadDiscuss_time);
            contentView = (TextView) v.findViewById(R.id.comicreadDiscuss_content);
            likeView = (TextView) v.findViewById(R.id.comicreadDiscuss_likeCount);
            replyCountView = (TextView) v.findViewById(R.id.comicreadDiscuss_count);
        }
    }
}
