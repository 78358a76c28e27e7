/*
 * Renders a single recommended comic row showing a cover, a book name, a hot description and a
 * discount badge. buildHolder inflates the row layout, and the nested Viewholder caches its four
 * child views; bindDataToHolder copies the entity's fields into them. The cover is loaded through
 * the shared ImageLoader with the inherited imageOptions.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.entitys.ComicRecommendEntity;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RmListType4 extends RmListBasicType<ComicRecommendEntity, RmListType4.Viewholder> {

    @Override
    public int getType(ComicRecommendEntity entity) {
        // Fixed view type, the same for every entity this class handles.
        return 103;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview4, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, ComicRecommendEntity entity, int position) {
        holder.bookName.setText(entity.getBookName());
        holder.hotDesc.setText(entity.getHotDesc());
        // No image load is started when the cover URL is empty.
        if(!TextUtils.isEmpty(entity.getCoverUrl())){
            ImageLoader.getInstance().displayImage(entity.getCoverUrl(), holder.coverImg, imageOptions, null);
        }
        // The badge visibility is written on every bind, so a recycled holder shows the badge only
        // for an entity whose hasDisccount() is true.
        holder.discount.setVisibility(entity.hasDisccount() ?View.VISIBLE:View.GONE);
    }

    public static class Viewholder extends RecyclerItemListeners {

        ImageView coverImg, discount;
        TextView bookName, hotDesc;

        /**
         * Builds a holder with no click or long-click listener.
         */
        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            coverImg = (ImageView) itemView.findViewById(R.id.rmTypeView4_coverImg);
            bookName = (TextView) itemView.findViewById(R.id.rmTypeView4_bookName);
            hotDesc = (TextView) itemView.findViewById(R.id.rmTypeView4_desc);
            discount = (ImageView) itemView.findViewById(R.id.rmTypeView4_discount);
        }
    }

}
