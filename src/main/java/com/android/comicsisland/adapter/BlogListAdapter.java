/*
 * Turns blog posts into RecyclerView rows. bindItem fills each BlogViewHolder with the avatar,
 * name, badges, a trimmed copy of the post text, a block of reply previews and a praise count. It
 * also wires taps back to a BlogActionListener that is held through a SoftReference.
 * buildReplySpans and appendSpan build the reply block, turning each replier's name into a
 * TalentClickableSpan that opens that user's detail screen. applyUpdate and applyUpdateAt take a
 * BlogEvent, find the matching post among the visible rows, and either refresh its praise state or
 * remove it. The nested span classes and BlogItemClickListener send taps on to activities or to a
 * reader listener.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.CommunityBlogActivity;
import com.android.comicsisland.activity.TalentDetailActivity;
import com.android.comicsisland.bean.AtBean;
import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.listener.reader.BlogActionListener;
import com.android.comicsisland.listener.reader.ComicsReaderListener;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.ReaderHelper;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleTypeAdapter;
import com.quadelia.hfrecyleviewlib.utils.RecyclerViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Each row is a BlogListBean. headerCount goes to SingleTypeAdapter, and topicName and targetId
 * stay fixed for the adapter's life; targetId is passed to every listener callback.
 */
public class BlogListAdapter extends SingleTypeAdapter<BlogListAdapter.BlogViewHolder, BlogListBean> {

    private DisplayImageOptions imageOptions;
    /**
     * Each click handler reads this reference when the tap happens and does nothing when it is
     * null or has been cleared, so the adapter holds the listener only softly.
     */
    private SoftReference<? extends BlogActionListener> listenerRef;
    private String topicName;
    private String targetId;
    /**
     * Maximum number of post characters shown: a 350-character post shows its first 300 followed
     * by …【More】.
     */
    public static final int PREVIEW_LENGTH = 300;
    /**
     * The same kind of limit, applied to each reply preview in buildReplySpans.
     */
    public static final int REPLY_PREVIEW_LENGTH = 50;

    public BlogListAdapter(int headerCount,
                           String topicName, String targetId,
                           BlogActionListener li) {
        // Wraps the listener in a new SoftReference and delegates to the other constructor.
        this(headerCount, topicName, targetId, new SoftReference<BlogActionListener>(li));
    }

    public BlogListAdapter(int headerCount,
                           String topicName, String targetId,
                           SoftReference<? extends BlogActionListener> refLi) {
        super(headerCount);
        this.topicName = topicName;
        this.targetId = targetId;
        this.listenerRef = refLi;

        // One options object is shared by every avatar load: the placeholder shows while loading
        // and on failure, and images are cached on disk and decoded as RGB_565.
        this.imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.log_icon_normal)
                .showImageOnFail(R.drawable.log_icon_normal)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public BlogViewHolder newHolder(View itemView) {
        return new BlogViewHolder(itemView);
    }

    @Override
    public void bindItem(
            BlogViewHolder holder, final BlogListBean bean, int pos) {

        // The top layout is hidden for every row, whatever the bean holds.
        holder.topLayout.setVisibility(View.GONE);
        // With an empty createtime the time view is left untouched, so a recycled holder keeps its
        // previous text.
        if (!TextUtils.isEmpty(bean.createtime)) {
            holder.createTimeView.setText(CommonUtils.formatTime(bean.createtime));
        }
        ImageLoader.getInstance().displayImage(bean.profileimageurl, holder.avatarView, imageOptions, null);

        // The listener is looked up at tap time, so a listener installed later through setListener
        // is the one that gets called.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null && listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onUserClick(bean.userid, targetId);
                }
            }
        });
        holder.nameView.setText(bean.screenname);
        holder.contentView.setText(bean.content);
        UserBadgeUtils.showUserType(bean.usertype, holder.bigVIcon);
        UserBadgeUtils.showUserLevel(bean.userlevel, holder.levelView);
        holder.levelView.setText("Lv" + bean.userlevel);
        //build reply list
        SpannableStringBuilder span = buildReplySpans(bean.replylist);
        // buildReplySpans returns null only for a null or empty reply list; in that case both
        // reply views are hidden.
        if (span != null) {
            holder.replyView.setText(span);
            holder.replyView.setVisibility(View.VISIBLE);
            holder.replyMoreView.setVisibility(View.GONE);
            // Inside this branch the reply list is non-null, so its size is what gets compared:
            // replycount "5" with 2 replies delivered shows More, while 2 of 2 does not.
            int replyCount = NumberUtils.parseInt(bean.replycount);
            int listSize = bean.replylist != null ? bean.replylist.size() : 2;
            if (replyCount > listSize) {
                holder.replyMoreView.setVisibility(View.VISIBLE);
                holder.replyMoreView.setText("More");
            }
        } else {
            holder.replyView.setVisibility(View.GONE);
            holder.replyMoreView.setVisibility(View.GONE);
        }
        //内容
        if (TextUtils.isEmpty(bean.content)) {
            holder.contentView.setVisibility(View.GONE);
        } else {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setClickable(true);

            //第一层TOPIC不需要在textview中重复展示,去掉
            int prefixIndex = 0;
            // Strips a leading tag for this adapter's own topic: with topicName "abc",
            // "#abc#hello" loses 3 + 2 = 5 characters and shows "hello".
            if (bean.content.startsWith("#" + topicName + "#")) {
                prefixIndex = topicName.length() + 2;
            }
            String content = bean.content.substring(prefixIndex);
            // The length is counted after the tag is stripped, and the marker is appended as plain
            // text, so a tap anywhere on the view is handled by the click listener below.
            if (content.length() > PREVIEW_LENGTH) {
                content = content.substring(0, PREVIEW_LENGTH);

                //need to append more
                String source = content + "…【More】";

                holder.contentView.setText(source);
            } else {
                holder.contentView.setText(content);
            }
            // Tapping the text passes this adapter's targetId and the bean to onCommentClick.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onCommentClick(targetId, bean);
                    }
                }

            });
        }

        //赞
        ReaderHelper.updatePraiseView(holder.likeCountView, bean.isLiked(), bean.likedCount());
        // The view is redrawn from the bean after onLikeClick runs, so any praise state the
        // listener leaves on the bean shows at once; with no listener, nothing changes.
        holder.likeCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onLikeClick(targetId, bean);
                    ReaderHelper.updatePraiseView(
                            (TextView) v, bean.isLiked(), bean.likedCount());
                }
            }
        });


    }

    /**
     * Returns null for a null or empty list. Otherwise it returns a builder holding one
     * "name:text" entry per reply with non-empty content, with newlines between entries. If every
     * reply has empty content, the builder comes back empty but non-null.
     */
    public SpannableStringBuilder buildReplySpans(List<WeiboListBean> replys) {
        SpannableStringBuilder span = null;
        if (replys != null && replys.size() > 0) {
            span = new SpannableStringBuilder("");
            for (int i = 0; i < replys.size(); i++) {
                WeiboListBean p = replys.get(i);
                String content = p.content;
                if (!TextUtils.isEmpty(content)) {
                    // Truncation happens before the Reply@ check below, so the prefix is searched
                    // for in the already trimmed text.
                    if (content.length() > REPLY_PREVIEW_LENGTH) {
                        content = content.substring(0, REPLY_PREVIEW_LENGTH);
                        //need append
                        content += "…【More】";
                    }
                    // A missing screen name becomes "" so that its length is 0 and the name spans
                    // cover nothing; this writes back into the bean.
                    p.screenname = TextUtils.isEmpty(p.screenname) ? "" : p.screenname;
                    // Drops a leading "Reply@name:" aimed at typetagname: for typetagname "Ann",
                    // "Reply@Ann:hi" loses 6 + 3 + 1 = 10 characters and shows as "hi". Both
                    // branches then append in the same way.
                    if (!TextUtils.isEmpty(p.typetagname) && content.startsWith("Reply@" + p.typetagname + ":")) {
                        content = content.substring("Reply@".length() + p.typetagname.length() + ":".length());
                        appendSpan(span, p.screenname + ":" + content, p.userid, p.screenname.length(), i < replys.size() - 1);
                    } else {
                        appendSpan(span, p.screenname + ":" + content, p.userid, p.screenname.length(), i < replys.size() - 1);
                    }
                }
            }
        }
        return span;
    }

    /**
     * Appends text to span and styles its first nameLen characters as a grey, clickable name that
     * opens userId's detail screen. A null builder or null text appends nothing.
     */
    public void appendSpan(SpannableStringBuilder span, String text, String userId, int nameLen,
                           boolean separator) {
        if (span == null || text == null) {
            return;
        }
        // Offsets are taken before appending: if span already holds 10 characters and nameLen is
        // 4, all three spans cover 10 to 14, so only the name is styled and the colon and reply
        // are not. The optional newline goes after the text, so it never falls inside the name
        // range.
        int start = span.length();
        int end = start + nameLen;
        span.append(text + (separator ? "\n" : ""));
        span.setSpan(new TalentClickableSpan(userId), start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        int color = Color.parseColor("#999999");
        span.setSpan(new ForegroundColorSpan(color), start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new BackgroundColorSpan(Color.parseColor("#00000000")), start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Searches only the visible rows for the event's blog; rows that have scrolled off keep their
     * data unchanged. Null arguments or missing data return at once.
     */
    public void applyUpdate(BlogEvent e, RecyclerView rv) {
        if (e == null || rv == null || getData() == null) {
            return;
        }
        String targetId = e.blogId;

        int pos = RecyclerViewUtils.getFirstVisiblePosition(rv);
        int lastPost = RecyclerViewUtils.getLastVisiblePosition(rv);

        List<BlogListBean> list = getData();
        // The upper bound is inclusive, so the last visible position is checked too. The range
        // uses the positions the layout reports, which include any header.
        for (int i = pos; i <= lastPost; i++) {
            try {
                // Only the first matching id is updated. The size check stops visible positions
                // past the list end from indexing out of range, and any exception ends the scan.
                if (i < list.size() && TextUtils.equals(targetId, list.get(i).id)) {
                    applyUpdateAt(e, i);
                    return;
                }
            } catch (Exception ep) {
                ep.printStackTrace();
                return;
            }
        }
    }

    /**
     * Type 1 copies the praise state from the event into the bean and redraws the row, and type 5
     * removes the row. Any other type changes nothing, and a null event or missing item returns
     * early.
     */
    public void applyUpdateAt(BlogEvent event, int position) {
        BlogListBean bean = getItem(position);
        if (event == null || bean == null) {
            return;
        }

        if (event.type == 1) {
            bean.ispraised = event.praised;
            bean.praisecount = event.praiseCount;
            notifyItemChanged(getHeaderView() != null ? position + 1 : position); //offset header
        } else if (event.type == 5) {
            removeItem(position);
        }
    }

    /**
     * Replaces the softly held listener; rows that are already bound pick up the new one on their
     * next tap, because their handlers read listenerRef when tapped.
     */
    public void setListener(BlogActionListener li) {
        this.listenerRef = new SoftReference<BlogActionListener>(li);
    }

    /**
     * Returns null when no listener was set or when it has been cleared.
     */
    public BlogActionListener getListener() {
        if (listenerRef != null && listenerRef.get() != null) {
            return listenerRef.get();
        } else {
            return null;
        }
    }

    /**
     * Span for a topic tag: a tap opens CommunityBlogActivity with type "4", the topic's id and
     * the title.
     */
    public static class TopicClickableSpan extends ClickableSpan implements View.OnClickListener {
        private TopicBean topic;
        private String title;

        public TopicClickableSpan(TopicBean topic, String title) {
            this.topic = topic;
            this.title = title;
        }

        /**
         * Keeps the base class's link colour but drops the underline and paints a white background
         * behind the text.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.bgColor = Color.parseColor("#ffffff");
        }

        @Override
        public void onClick(View v) {
            Context c = v.getContext();
            Intent cI = new Intent(c, CommunityBlogActivity.class);
            cI.putExtra("type", "4");
            cI.putExtra("topicid", topic.topicid);
            cI.putExtra("title", title);
            // NEW_TASK lets startActivity succeed even when the view's context is not an Activity.
            cI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(cI);
        }
    }

    public static class AtClickableSpan extends ClickableSpan implements View.OnClickListener {
        private AtBean atBean;

        public AtClickableSpan(AtBean atBean) {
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
            Context c = v.getContext();
            Intent intent = new Intent(c, TalentDetailActivity.class);
            intent.putExtra("userid", atBean.userid);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);

        }
    }

    /**
     * Span that appendSpan puts on reply names; it has the same look and target as AtClickableSpan
     * but is built from a bare user id.
     */
    public static class TalentClickableSpan extends ClickableSpan implements View.OnClickListener {
        private String userId;

        public TalentClickableSpan(String userId) {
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
            Context c = v.getContext();
            Intent cI = new Intent(c, TalentDetailActivity.class);
            cI.putExtra("userid", userId);
            cI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(cI);
        }
    }

    /**
     * Row click listener that passes a fixed userId and the tapped blog to onBlogClick. It holds
     * both the listener and the adapter softly and ignores the tap once either one is cleared.
     */
    public static class BlogItemClickListener implements RecyclerItemListeners.OnItemClickListener {
        private String userId;
        private SoftReference<ComicsReaderListener> listenerRef;
        private SoftReference<BlogListAdapter> adapterRef;

        public BlogItemClickListener(String userId,
                                     BlogListAdapter adapter,
                                     SoftReference<ComicsReaderListener> listenerRef) {
            this.userId = userId;
            this.adapterRef = new SoftReference<BlogListAdapter>(adapter);
            this.listenerRef = listenerRef;
        }

        @Override
        public void OnItemClick(View item, int position) {
            if (listenerRef != null && listenerRef.get() != null
                    && adapterRef != null && adapterRef.get() != null) {
                BlogListAdapter adapter = adapterRef.get();
                // The clicked position goes through getRealPosition before getItem, and a null
                // item is ignored.
                int pos = adapter.getRealPosition(position);
                BlogListBean bean = adapter.getItem(pos);
                if (bean != null) {
                    listenerRef.get().onBlogClick(userId, bean);
                }
            }
        }
    }


    /**
     * Finds each row view once by id so that bindItem can set them without searching again.
     */
    public static class BlogViewHolder extends RecyclerItemListeners {
        RelativeLayout topLayout;
        TextView nameView;
        ImageView avatarView;
        TextView contentView;
        ImageView bigVIcon;
        TextView levelView;
        TextView createTimeView;

        TextView replyView;

        TextView replyMoreView;

        TextView likeCountView;

        public BlogViewHolder(View v) {
            super(v);
            topLayout = (RelativeLayout) v.findViewById(R.id.chapterCommit_topLayout);
            nameView = (TextView) v.findViewById(R.id.chapterCommit_name);
            avatarView = (ImageView) v.findViewById(R.id.chapterCommit_icon);
            contentView = (TextView) v.findViewById(R.id.chapterCommit_content);
            bigVIcon = (ImageView) v.findViewById(R.id.chapterCommit_bigV);
            levelView = (TextView) v.findViewById(R.id.chapterCommit_level);
            createTimeView = (TextView) v.findViewById(R.id.chapterCommit_createTime);
            replyView = (TextView) v.findViewById(R.id.chapterCommit_reply);
            replyMoreView = (TextView) v.findViewById(R.id.chapterCommit_replyMore);
            likeCountView = (TextView) v.findViewById(R.id.chapterCommit_likeCount);
        }


    }

}
