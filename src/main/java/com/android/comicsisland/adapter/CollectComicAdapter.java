/*
 * Binds rows of a user's collected comics from UserTalentInfoBean.CollectComiclistBean, showing
 * the cover, name, shortened author, click-rate count, keywords and last chapter name. b builds
 * the holder through newHolder, and a casts each holder and item and passes them to bindBook.
 * Cover options come from ImageOptions.getDefaultOptions and strings from the row's own context,
 * so the adapter keeps no Context.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.UserTalentInfoBean;
import com.android.comicsisland.utils.ImageOptions;
import com.android.comicsisland.utils.NumberUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CollectComicAdapter extends k {

    public CollectComicAdapter(int layoutId) {
        super(layoutId);
    }

    public CollectComicHolder newHolder(View view) {
        return new CollectComicHolder(view);
    }

    /**
     * Throws ClassCastException if the item is not a CollectComiclistBean or the holder is not a
     * CollectComicHolder.
     */
    @Override
    public void a(c_2 holder, Object items, int position) {
        bindBook((CollectComicHolder) holder, (UserTalentInfoBean.CollectComiclistBean) items, position);
    }

    @Override
    public c_2 b(View view) {
        return newHolder(view);
    }

    public void bindBook(CollectComicHolder holder, UserTalentInfoBean.CollectComiclistBean book, int position) {
        // The cover is loaded in its own try so an OutOfMemoryError does not stop the text fields.
        try {
            ImageLoader.getInstance().displayImage(book.coverurl, holder.cover, ImageOptions.getDefaultOptions(), null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            holder.bookName.setText(book.name);
            // Authors longer than 8 characters are cut to 7 plus "...". author must be non-null;
            // otherwise the exception is caught below and the fields after it stay unbound.
            if (book.author.length() > 8) {
                holder.author.setText(book.author.substring(0, 7) + "...");
            } else {
                holder.author.setText(book.author);
            }
            // The hot_count format is filled with the click rate as formatted by
            // NumberUtils.formatCount.
            holder.weekHits.setText(String.format(holder.itemView.getContext().getString(R.string.hot_count), NumberUtils.formatCount(book.clickrate)));
            holder.keywords.setText(book.keyword);
            // The chapter line is a fixed English prefix plus lastpartname, with no separate
            // finished case.
            holder.lastChapter.setText("Update To Chapter " + book.lastpartname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds each child view once per inflated row; bindBook sets only the cover, name, author,
     * count, keywords and chapter views.
     */
    public static class CollectComicHolder extends c_2 {
        public TextView bookName;
        public ImageView cover;
        public ImageView vipImage;
        public ImageView rank;
        public TextView rankText;
        public TextView author;
        public TextView weekHits;
        public TextView keywords;
        public TextView lastChapter;
        private final ImageView limitedImage;

        public CollectComicHolder(View view) {
            super(view);
            bookName = (TextView) view.findViewById(R.id.bookName);
            cover = (ImageView) view.findViewById(R.id.cover);
            vipImage = (ImageView) view.findViewById(R.id.vip_image);
            rank = (ImageView) view.findViewById(R.id.rank);
            author = (TextView) view.findViewById(R.id.author);
            weekHits = (TextView) view.findViewById(R.id.weekhits);
            keywords = (TextView) view.findViewById(R.id.keywords);
            lastChapter = (TextView) view.findViewById(R.id.lastchapter);
            rankText = (TextView) view.findViewById(R.id.rank_text);
            limitedImage = (ImageView) view.findViewById(R.id.islimited);
        }
    }
}
