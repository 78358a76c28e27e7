/*
 * Binds recommended-story beans into list rows for the hfrecyleviewlib list. createViewHolder
 * wraps each row in a StoryViewHolder, and bindItem casts the holder and item before filling in
 * the brief, the author line and, when present, the cover image.
 */
package com.peltario.comic.bubble.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quadelia.hfrecyleviewlib.ItemBinder;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.peltario.bubble.middleware.BubbleMiddleware;
import com.peltario.bubble.middleware.model.BubbleStoryBean;
import com.peltario.comic.bubble.R;
import com.peltario.comic.compoents.widget.AspectRatioImageView;

/**
 * 气泡小说  全部推存列表
 *
 */

public class StoryRecommendAdapter extends ItemBinder {

    /**
     * Row views are found once per holder and reused on every bind.
     */
    public static class StoryViewHolder extends RecyclerItemListeners {
        TextView clickCountView;
        TextView commentView;
        TextView contentView;
        TextView authorView;
        AspectRatioImageView coverView;
        public StoryViewHolder(View view) {
            super(view);
            clickCountView = (TextView)view.findViewById(R.id.bubbleRecommend_clciklv);
            commentView = (TextView)view.findViewById(R.id.bubbleRecommend_comment);
            contentView = (TextView)view.findViewById(R.id.bubbleRecommend_content);
            authorView = (TextView)view.findViewById(R.id.bubbleRecommend_author);
            coverView = (AspectRatioImageView)view.findViewById(R.id.bubbleRecommend_cover);
        }
    }

    /**
     * The itemId is passed unchanged to ItemBinder.
     */
    public StoryRecommendAdapter(int itemId) {
        super(itemId);
    }

    public  StoryViewHolder newHolder(View view){
        return new StoryViewHolder(view);
    }

    public void bindStory(StoryViewHolder holder,BubbleStoryBean storyBean, int position){
        holder.contentView.setText(storyBean.getBrief());
        // For an authorname of "X", the line reads "by X"; a null authorname becomes the text
        // "null".
        holder.authorView.setText("by " + storyBean.getAuthorname());
        // TextUtils.isEmpty is true for both null and "", so neither value triggers an image load.
        if(!TextUtils.isEmpty(storyBean.getCoverurl())){
            BubbleMiddleware.getImageLoader().loadImage(holder.coverView, storyBean.getCoverurl());
        }
    }

    @Override
    public RecyclerItemListeners createViewHolder(View view) {
        return newHolder(view);
    }

    @Override
    public void bindItem(RecyclerItemListeners holder, Object object, int position) {
        // The casts assume that only BubbleStoryBean items and StoryViewHolders from
        // createViewHolder reach this binder; anything else throws ClassCastException.
        StoryViewHolder storyHolder = (StoryViewHolder) holder;
        bindStory(storyHolder, (BubbleStoryBean) object, position);
    }
}
