/*
 * Binds a banner entity into a row that holds one image with rounded corners. bindDataToHolder
 * either collapses the row when the banner has no image url, or loads the url with display options
 * built on each bind from the inherited imageOptions, with a RoundedBitmapDisplayer swapped in.
 * The holder only caches the image view.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.comicsisland.entitys.BannerItemEntity;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

/**
 * Row type for a banner entity shown as a single image with rounded corners. A tap on the row
 * opens the banner through the page's item click.
 */
public class RmListTypeRadius2 extends RmListBasicType<BannerItemEntity, RmListTypeRadius2.Viewholder> {

    /** Corner radius of the banner image, in pixels. */
    private static final int CORNER_RADIUS = 16;

    @Override
    public int getType(BannerItemEntity entity) {
        // View-type id; it must stay distinct from the other RmListType ids.
        return 107;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview_radius2, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, BannerItemEntity entity, int position) {
        // As with the square banner row, a banner without an image hides the row.
        if (TextUtils.isEmpty(entity.getImageUrl())) {
            // Hiding itemView rather than the image collapses the whole row, and the early return
            // skips the image load, so an empty url never reaches the loader.
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // The row is shown again on every bind because a recycled holder may carry GONE from an
        // earlier banner without an image.
        holder.itemView.setVisibility(View.VISIBLE);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // cloneFrom copies the shared options into a new builder, so the rounded displayer never
        // alters the imageOptions that other row types use. When imageOptions is null, the
        // builder's defaults apply together with the rounded displayer.
        if (imageOptions != null) {
            builder.cloneFrom(imageOptions);
        }
        DisplayImageOptions rounded = builder.displayer(new RoundedBitmapDisplayer(CORNER_RADIUS)).build();
        ImageLoader.getInstance().displayImage(entity.getImageUrl(), holder.img, rounded, null);
    }

    public static class Viewholder extends RecyclerItemListeners {

        ImageView img;

        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            img = (ImageView) itemView.findViewById(R.id.rmTypeViewRadius2_img);
        }
    }
}
