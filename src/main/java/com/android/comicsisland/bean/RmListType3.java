/*
 * Binds one ranked comic into its row: the rank as text, the name, the recommend words, a
 * formatted view count, a discount badge and the cover. Every view is set on each bind, including
 * empty text and a hidden badge, so a reused holder shows nothing from an earlier row.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.entitys.DiscountComicEntity;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

/**
 * Ranked comic row of a recommend page section: rank, cover, name, recommend words and view
 * count. A tap on the row opens the entity's target through the page's item click.
 */
public class RmListType3 extends RmListBasicType<DiscountComicEntity, RmListType3.Viewholder> {

    @Override
    public int getType(DiscountComicEntity entity) {
        // View-type id; it must stay distinct from the other RmListType ids.
        return 102;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview3, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, DiscountComicEntity entity, int position) {
        // String.valueOf turns the int rank into text; passing the int to setText would be taken
        // as a string resource id.
        holder.rank.setText(String.valueOf(entity.getRank()));
        holder.bookName.setText(entity.getName());
        holder.desc.setText(entity.getRecommendWords());
        // A null or empty count blanks the text so a recycled row keeps no older count; otherwise
        // the count is put into the rm_view_count string.
        if (TextUtils.isEmpty(entity.getViewCount())) {
            holder.viewCount.setText("");
        } else {
            holder.viewCount.setText(holder.itemView.getContext().getString(R.string.rm_view_count, entity.getViewCount()));
        }
        // GONE, not INVISIBLE, so a row without a discount leaves no space for the badge.
        holder.discount.setVisibility(entity.hasDisccount() ? View.VISIBLE : View.GONE);
        // Loads with the section's imageOptions, which stay null unless the page has set them.
        ImageLoader.getInstance().displayImage(entity.getImageUrl(), holder.coverImg, imageOptions, null);
    }

    public static class Viewholder extends RecyclerItemListeners {

        ImageView coverImg, discount;
        TextView rank, bookName, desc, viewCount;

        public Viewholder(View itemView) {
            // Builds the holder with no click listeners.
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            rank = (TextView) itemView.findViewById(R.id.rmTypeView3_rank);
            coverImg = (ImageView) itemView.findViewById(R.id.rmTypeView3_coverImg);
            discount = (ImageView) itemView.findViewById(R.id.rmTypeView3_discount);
            bookName = (TextView) itemView.findViewById(R.id.rmTypeView3_bookName);
            desc = (TextView) itemView.findViewById(R.id.rmTypeView3_desc);
            viewCount = (TextView) itemView.findViewById(R.id.rmTypeView3_viewCount);
        }
    }
}
