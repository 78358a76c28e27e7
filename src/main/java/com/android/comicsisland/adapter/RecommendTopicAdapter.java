/*
 * Binds recommended topic beans to list rows, each showing either a create-topic entry or a topic
 * with cover, name and counts. The overridden a casts its holder and item and forwards them to
 * bindTopic, and b builds holders through newHolder, so items must be RecommendTopicBean and
 * holders RecommendTopicViewHolder. The DisplayImageOptions given to the constructor are reused
 * for every cover load. All binding runs inside one try block, so a failure stops that row's
 * remaining updates and is only printed.
 */
package com.android.comicsisland.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.utils.NumberUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RecommendTopicAdapter extends k {
    
    private DisplayImageOptions imageOptions;

    @Override
    public void a(c_2 holder, Object item, int position) {
        // Both casts throw ClassCastException if a holder or item of another type arrives; no type
        // check is made first.
        bindTopic((RecommendTopicViewHolder) holder, (RecommendTopicBean) item, position);
    }

    @Override
    public c_2 b(View itemView) {
        return newHolder(itemView);
    }
    
    public RecommendTopicAdapter(int layoutId, DisplayImageOptions imageOptions) {
        super(layoutId);
        this.imageOptions = imageOptions;
    }

    public RecommendTopicViewHolder newHolder(View itemView) {
        return new RecommendTopicViewHolder(itemView);
    }

    public void bindTopic(RecommendTopicViewHolder holder, RecommendTopicBean recommendTopic, int position) {
        try {
            // an id of "-1" marks the "create topic" entry
            if (TextUtils.equals(recommendTopic.id, "-1")) {
                // Each branch sets the visibility of both containers, so a holder last bound to
                // the other kind of row is reset correctly.
                holder.createItem.setVisibility(View.VISIBLE);
                holder.topicItem.setVisibility(View.GONE);
                holder.createTopic.setText(recommendTopic.content);
            } else {
                holder.createItem.setVisibility(View.GONE);
                holder.topicItem.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(recommendTopic.coverurl)) {
                    holder.coverImage.setVisibility(View.GONE);
                    holder.coverDefaultText.setVisibility(View.VISIBLE);
                    // With no cover URL the second character of content is shown instead, e.g.
                    // "#Cats#" gives "C"; content shorter than two characters throws here, and the
                    // catch leaves the name and count views unchanged.
                    holder.coverDefaultText.setText(String.valueOf(recommendTopic.content.charAt(1)));
                } else {
                    holder.coverImage.setVisibility(View.VISIBLE);
                    holder.coverDefaultText.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(recommendTopic.coverurl, holder.coverImage, imageOptions, null);
                }
                holder.topicName.setText(recommendTopic.content);
                // A null or exactly "0" daily count selects the read-count-only format; any other
                // value, even "00", selects the format that shows both read and daily update
                // counts.
                if (recommendTopic.dailyblogcount == null || recommendTopic.dailyblogcount.equals("0")) {
                    holder.topicCount.setText(String.format(holder.itemView.getContext()
                                    .getString(R.string.topic_read_count), NumberUtils.formatCount(recommendTopic.totalreadcount))
                    );
                } else {
                    holder.topicCount.setText(String.format(holder.itemView.getContext()
                            .getString(R.string.topic_read_and_update_count), 
                            NumberUtils.formatCount(recommendTopic.totalreadcount),
                            NumberUtils.formatCount(recommendTopic.dailyblogcount))
                    );
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Looks up every row view once at construction so bindTopic only sets values; an id missing
     * from the adapter's layout leaves its field null, and bindTopic then throws on it.
     */
    public static class RecommendTopicViewHolder extends c_2 {
        public TextView topicName;
        public ImageView coverImage;
        public TextView topicCount;
        public RelativeLayout createItem;
        public TextView createTopic;
        public TextView coverDefaultText;
        public RelativeLayout topicItem;

        public RecommendTopicViewHolder(View view) {
            super(view);
            topicName = (TextView) view.findViewById(R.id.topicName);
            coverImage = (ImageView) view.findViewById(R.id.cover);
            coverDefaultText = (TextView)view.findViewById(R.id.cover_default);
            topicCount = (TextView) view.findViewById(R.id.topicCount);
            createItem = (RelativeLayout) view.findViewById(R.id.create_item);
            createTopic = (TextView) view.findViewById(R.id.create_topic);
            topicItem = (RelativeLayout) view.findViewById(R.id.topic_item);
        }
    }



}
