/*
 * Binds topic beans to compact cards that show a cover image, or a one-character fallback when no
 * cover URL exists, and the topic name with every '#' removed. The overridden a casts and forwards
 * to bindTopic and b creates holders through newHolder. setImageOptions replaces the display
 * options used by later cover loads. No try block surrounds the binding, so errors reach the
 * caller.
 */
package com.android.comicsisland.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.RecommendTopicBean;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TopicCardAdapter extends k {

    DisplayImageOptions imageOptions;

    @Override
    public void a(c_2 holder, Object item, int position) {
        bindTopic((TopicCardViewHolder) holder, (RecommendTopicBean) item, position);
    }

    @Override
    public c_2 b(View itemView) {
        return newHolder(itemView);
    }

    public void setImageOptions(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public TopicCardAdapter(int layoutId, DisplayImageOptions imageOptions) {
        super(layoutId);
        this.imageOptions = imageOptions;
    }

    public TopicCardViewHolder newHolder(View itemView) {
        return new TopicCardViewHolder(itemView);
    }

    public void bindTopic(TopicCardViewHolder holder, RecommendTopicBean topicListEntity, int position) {
        // Setting visibility in both branches keeps a reused holder from showing the previous
        // row's cover or fallback.
        if (TextUtils.isEmpty(topicListEntity.coverurl)) {
            holder.coverImage.setVisibility(View.GONE);
            holder.coverDefaultText.setVisibility(View.VISIBLE);
            // Takes the second character of content, e.g. "#Cats#" gives "C"; null content or
            // content under two characters throws.
            holder.coverDefaultText.setText(String.valueOf(topicListEntity.content.charAt(1)));
        } else {
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.coverDefaultText.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(topicListEntity.coverurl, holder.coverImage, imageOptions, null);
        }

        // replaceAll treats "#" as a regex matching the literal character, so "#Cats#" becomes
        // "Cats" and "##" becomes empty.
        String title = topicListEntity.content.replaceAll("#", "");
        holder.name.setText(title);

    }

    public static class TopicCardViewHolder extends c_2 {

        ImageView coverImage;
        TextView name;
        TextView coverDefaultText;

        public TopicCardViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.cover);
            name = (TextView) view.findViewById(R.id.name);
            coverDefaultText = (TextView) view.findViewById(R.id.cover_default);
        }

    }
}
