/*
 * Renders a banner row holding a single image loaded from BannerItemEntity.getImageUrl() through
 * the shared ImageLoader and the inherited imageOptions. An entity with an empty image URL
 * collapses the whole row instead of showing a placeholder.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.comicsisland.entitys.BannerItemEntity;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RmListType2 extends RmListBasicType<BannerItemEntity, RmListType2.Viewholder> {

    @Override
    public int getType(BannerItemEntity entity) {
        // Fixed view type, the same for every banner entity.
        return 101;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview2, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder viewholder, BannerItemEntity itemEntity, int position) {
        if (!TextUtils.isEmpty(itemEntity.getImageUrl())) {
            // VISIBLE is set again here because a recycled holder may have been collapsed by an
            // earlier empty entity.
            viewholder.itemView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(itemEntity.getImageUrl(), viewholder.img, imageOptions, null);
        } else {
            // GONE removes the row from layout, so an entry without an image takes no space.
            viewholder.itemView.setVisibility(View.GONE);
        }
    }

    public static class Viewholder extends RecyclerItemListeners {

        ImageView img;

        /**
         * Builds a holder with no click or long-click listener.
         */
        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            img = (ImageView) itemView.findViewById(R.id.rmTypeView2_img);

        }
    }

}
