/*
 * Binds topic beans to cards showing a cover image or a one-character fallback, the topic name
 * without '#' characters, and a formatted content count. The overridden a casts and forwards to
 * bindTopic, b creates holders through newHolder, and setImageOptions replaces the options used by
 * later cover loads. No exception handling is present, so a null content or a content shorter than
 * two characters throws to the caller.
 */
package com.android.comicsisland.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.RecommendTopicBean;
import com.android.comicsisland.utils.NumberUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TopicUpdateCardAdapter extends k {

    DisplayImageOptions imageOptions;

    @Override
    public void a(c_2 holder, Object item, int position) {
        bindTopic((TopicUpdateCardViewHolder) holder, (RecommendTopicBean) item, position);
    }

    @Override
    public c_2 b(View itemView) {
        return newHolder(itemView);
    }

    public void setImageOptions(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public TopicUpdateCardAdapter(int layoutId, DisplayImageOptions imageOptions) {
        super(layoutId);
        this.imageOptions = imageOptions;
    }

    public TopicUpdateCardViewHolder newHolder(View itemView) {
        return new TopicUpdateCardViewHolder(itemView);
    }

    public void bindTopic(TopicUpdateCardViewHolder holder, RecommendTopicBean topicListEntity, int position) {


        if (TextUtils.isEmpty(topicListEntity.coverurl)) {
            holder.coverImage.setVisibility(View.GONE);
            holder.coverDefaultText.setVisibility(View.VISIBLE);
            // The fallback is the second character of content, so "#Cats#" shows "C".
            holder.coverDefaultText.setText(String.valueOf(topicListEntity.content.charAt(1)));
        } else {
            holder.coverImage.setVisibility(View.VISIBLE);
            holder.coverDefaultText.setVisibility(View.GONE);
            // The image options read here are whichever were set last, by the constructor or
            // setImageOptions.
            ImageLoader.getInstance().displayImage(topicListEntity.coverurl, holder.coverImage, imageOptions, null);
        }
        // NumberUtils formats blogcount, and a fixed literal suffix follows it rather than a
        // string resource.
        holder.updateText.setText(NumberUtils.formatContentCount(topicListEntity.blogcount) + "条内容");

        // Every '#' is stripped through a regex replace, so "#Cats#" shows as "Cats".
        String title = topicListEntity.content.replaceAll("#", "");
        holder.name.setText(title);
    }

    public static class TopicUpdateCardViewHolder extends c_2 {

        ImageView coverImage;
        TextView name;
        TextView updateText;
        TextView coverDefaultText;

        public TopicUpdateCardViewHolder(View view) {
            super(view);
            coverImage = (ImageView) view.findViewById(R.id.cover);
            name = (TextView) view.findViewById(R.id.name);
            updateText = (TextView)view.findViewById(R.id.update);
            coverDefaultText = (TextView)view.findViewById(R.id.cover_default);
        }

    }
}
