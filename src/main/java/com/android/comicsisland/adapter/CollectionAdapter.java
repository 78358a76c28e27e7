/*
 * Binds collection rows that show only a title from BIGMNAME and a cover from getLOGOURL, loaded
 * through the ImageLoader and options passed to the constructor. b creates a CollectionHolder
 * through newHolder, and a casts the holder and item before calling bindCollection.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.CollectionBean;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CollectionAdapter extends k {
    /**
     * Supplied by the caller, so the caller chooses the loader instance and display options; this
     * adapter does not call ImageLoader.getInstance().
     */
    private final ImageLoader imageLoader;
    private final DisplayImageOptions displayOptions;

    public CollectionAdapter(int layoutId, ImageLoader imageLoader, DisplayImageOptions displayOptions) {
        super(layoutId);
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
    }

    @Override
    public void a(c_2 holder, Object items, int position) {
        bindCollection((CollectionHolder) holder, (CollectionBean) items, position);
    }

    @Override
    public c_2 b(View view) {
        return newHolder(view);
    }

    /**
     * An inner class, so each holder keeps a reference to this adapter. The update, cover overlay,
     * select and ad-logo views are looked up here, but bindCollection does not touch them.
     */
    public class CollectionHolder extends c_2 {
        public TextView title;
        public ImageView cover;
        public ImageView updateImage;
        public ImageView coverImage;
        public ImageView selectItem;
        public ImageView adLogo;

        public CollectionHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.main_recommend_text);
            cover = (ImageView) view.findViewById(R.id.main_recommend_image);
            updateImage = (ImageView) view.findViewById(R.id.image_update);
            coverImage = (ImageView) view.findViewById(R.id.main_recommend_imagecover);
            selectItem = (ImageView) view.findViewById(R.id.select_item);
            adLogo = (ImageView) view.findViewById(R.id.ad_logo);
        }
    }

    public CollectionHolder newHolder(View view) {
        return new CollectionHolder(view);
    }

    /**
     * Sets only the title and starts the cover load; every other holder view keeps whatever state
     * it already had on a recycled row.
     */
    public void bindCollection(CollectionHolder holder, CollectionBean book, int position) {
        holder.title.setText(book.BIGMNAME);
        imageLoader.displayImage(book.getLOGOURL(), holder.cover, displayOptions, null);
    }


}
