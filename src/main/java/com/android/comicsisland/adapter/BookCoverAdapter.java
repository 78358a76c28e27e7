/*
 * Recycler adapter that shows a cover and a name for each recommended comic. CoverHolder finds the
 * two views once per row, and bindItem fills them for each item. release empties the data through
 * the base adapter's clear.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.RecommendBean;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleTypeAdapter;

/**
 * Horizontal row of comic covers with their names (same subject, same author) on a comic's
 * overview page; the page opens a comic on a tap.
 */
public class BookCoverAdapter extends SingleTypeAdapter<BookCoverAdapter.CoverHolder, RecommendBean> {

    public BookCoverAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    public CoverHolder newHolder(View itemView) {
        return new CoverHolder(itemView);
    }

    @Override
    public void bindItem(CoverHolder holder, RecommendBean item, int position) {
        // No display options are passed, so the loader's default options apply.
        ImageLoader.getInstance().displayImage(item.getCoverurl(), holder.cover);
        holder.name.setText(item.getBigbook_name());
    }

    /** Drops the covers when the page goes away. */
    public void release() {
        clear();
    }

    public static class CoverHolder extends RecyclerItemListeners {
        ImageView cover;
        TextView name;

        /**
         * Both views are looked up at holder creation, so recycled rows skip findViewById.
         */
        public CoverHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.vertical_cover_img);
            name = (TextView) itemView.findViewById(R.id.vertical_cover_name);
        }
    }
}
