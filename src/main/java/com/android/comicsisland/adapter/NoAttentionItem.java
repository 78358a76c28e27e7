/*
 * Supplies the list row shown when the user follows nobody. buildHolder inflates the empty-state
 * layout into a NoAttentionHolder, and getType reports the no-attention type id for any data.
 * bindDataToHolder casts the holder and data, then bindNoAttention fills the text. The peopleMode
 * flag is set through setPeopleMode and read on every bind. It picks one of two messages and
 * decides whether the attention text is shown, so changing it affects rows bound afterwards.
 */
package com.android.comicsisland.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.bean.BlogListBean;
import com.android.comicsisland.bean.WeiboListBasicType;
import com.android.comicsisland.utils.UserBadgeUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class NoAttentionItem extends WeiboListBasicType {

    public DisplayImageOptions imageOptions;
    /**
     * When true, rows show the attention text and a message about people only. When false, the
     * attention text is hidden and the message covers people and topics. It defaults to false
     * until setPeopleMode is called.
     */
    public boolean peopleMode;
    public NoAttentionItem(DisplayImageOptions imageOptions) {
        super();
        this.imageOptions = imageOptions;
    }

    public void setPeopleMode(boolean peopleMode) {
        this.peopleMode = peopleMode;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new NoAttentionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_community_no_attention,parent,false));
    }

    @Override
    public int getType(Object data) {
        return getTypeId((BlogListBean) data);
    }

    /**
     * The blog argument is not read, so this type always yields the same id, even for a null blog.
     */
    public int getTypeId(BlogListBean blog) {
        return UserBadgeUtils.TYPE_NO_ATTENTION;
    }

    @Override
    public void bindDataToHolder(RecyclerItemListeners holder, Object data, int position) {
        bindNoAttention((NoAttentionHolder) holder,(BlogListBean) data,position);
    }

    /**
     * Only the holder and peopleMode are used; blog and position are ignored. Both branches set
     * visibility and text, so a recycled holder never keeps state from the other mode. Any
     * exception is caught and dropped, which leaves the row as it was.
     */
    public void bindNoAttention(NoAttentionHolder holder, final BlogListBean blog, int position){
        try {
            if(peopleMode) {
                holder.attentionText.setVisibility(View.VISIBLE);
                holder.unreadText.setText(holder.itemView.getContext().getString(R.string.you_have_no_attention_people));
            }else {
                holder.attentionText.setVisibility(View.GONE);
                holder.unreadText.setText(holder.itemView.getContext().getString(R.string.you_have_no_attention_people_and_topics));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the two text views once when the row is inflated, so each rebind only sets their
     * state.
     */
    public static class NoAttentionHolder extends RecyclerItemListeners{
        TextView attentionText;
        TextView unreadText;

        /**
         * Delegates with null click and long-click listeners.
         */
        public NoAttentionHolder(View v) {
            this(v,null,null);
        }

        public NoAttentionHolder(View v, OnItemClickListener itemClick, OnItemLongClickListener longClick) {
            super(v,itemClick,longClick);
            attentionText = (TextView) v.findViewById(R.id.attention_text);
            unreadText = (TextView) v.findViewById(R.id.notRead);
        }
    }
}
