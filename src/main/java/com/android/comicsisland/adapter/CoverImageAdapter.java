/*
 * Fills each cell of a horizontal cover row with a banner's picture and a caption. The picture is
 * loaded by the shared ImageLoader with the options from setImageOptions. newHolder wraps each
 * item view and bindItem fills it for one banner.
 */
package com.android.comicsisland.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleTypeAdapter;

/**
 * Horizontal row of cover pictures of a store-home block: each banner's picture and title; the
 * block passes a tap on as a banner click.
 */
public class CoverImageAdapter extends SingleTypeAdapter<CoverImageAdapter.CoverHolder, BookShopBannerBean> {

    private DisplayImageOptions imageOptions;

    public CoverImageAdapter(int layoutId) {
        super(layoutId);
    }

    /**
     * These options are used for every later load; cells already bound keep the image loaded with
     * the earlier options.
     */
    public void setImageOptions(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    @Override
    public CoverHolder newHolder(View itemView) {
        return new CoverHolder(itemView);
    }

    @Override
    public void bindItem(CoverHolder holder, BookShopBannerBean item, int position) {
        ImageLoader.getInstance().displayImage(item.imageurl, holder.cover, imageOptions);
        // The caption is the banner's title, or its name when the title is empty.
        holder.title.setText(TextUtils.isEmpty(item.title) ? item.name : item.title);
    }

    public static class CoverHolder extends RecyclerItemListeners {
        ImageView cover;
        TextView title;

        public CoverHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.typeview6_cover_img);
            title = (TextView) itemView.findViewById(R.id.typeview6_cover_title);
        }
    }
}
