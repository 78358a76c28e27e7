/*
 * Binds reading-history beans into list rows for the hfrecyleviewlib list. createViewHolder wraps
 * each inflated row in a HistoryViewHolder, and bindItem casts the holder and item and then fills
 * in the brief, the author line and the cover image.
 */
package com.peltario.comic.bubble.adapter;

import android.view.View;
import android.widget.TextView;

import com.quadelia.hfrecyleviewlib.ItemBinder;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.peltario.bubble.middleware.BubbleMiddleware;
import com.peltario.bubble.middleware.model.BubbleHistoryBean;
import com.peltario.comic.bubble.R;
import com.peltario.comic.compoents.widget.AspectRatioImageView;

/**
 * 气泡小说 阅读历史记录列表
 *
 */

public class HistoryAdapter extends ItemBinder {
    /**
     * Looks up the row's views once per holder, so later binds touch the fields directly.
     */
    public static class HistoryViewHolder extends RecyclerItemListeners {
        TextView clickCountView;
        TextView commentView;
        TextView contentView;
        TextView authorView;
        AspectRatioImageView coverView;

        public HistoryViewHolder(View view) {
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
    public HistoryAdapter(int itemId) {
        super(itemId);
    }

    public  HistoryViewHolder newHolder(View view){
        return new HistoryViewHolder(view);
    }

    public void bindHistory(HistoryViewHolder holder, BubbleHistoryBean historyBean, int position){
        holder.contentView.setText(historyBean.brief);
        // For an authorname of "X", the line reads "by X"; a null authorname is concatenated as
        // the text "null".
        holder.authorView.setText("by " + historyBean.authorname);
        // The cover URL goes to the loader without an emptiness check.
        BubbleMiddleware.getImageLoader().loadImage(holder.coverView, historyBean.coverurl);
    }

    @Override
    public RecyclerItemListeners createViewHolder(View view) {
        return newHolder(view);
    }

    @Override
    public void bindItem(RecyclerItemListeners holder, Object object, int position) {
        // Both casts assume that only BubbleHistoryBean items and holders made by createViewHolder
        // reach this binder; anything else throws ClassCastException.
        HistoryViewHolder historyHolder = (HistoryViewHolder) holder;
        bindHistory(historyHolder, (BubbleHistoryBean) object, position);
    }
}
