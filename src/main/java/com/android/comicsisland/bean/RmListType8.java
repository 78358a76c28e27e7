/*
 * Provides a row type that only inflates its layout. bindDataToHolder writes nothing, so every row
 * of this type shows the layout's static content for any IndexTopicBean.
 */
package com.android.comicsisland.bean;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

public class RmListType8 extends RmListBasicType<IndexTopicBean, RmListType8.Viewholder> {

    @Override
    public int getType(IndexTopicBean indexTopicBean) {
        // Fixed view type, the same for every topic bean.
        return 108;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview8, parent, false));
    }

    /**
     * Binding is a no-op, so the entity and position are ignored.
     */
    @Override
    public void bindDataToHolder(Viewholder holder, IndexTopicBean entity, int position) {

    }

    /**
     * The holder caches no child views and only forwards the listeners to RecyclerItemListeners.
     */
    public static class Viewholder extends RecyclerItemListeners {


        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
        }
    }

}
