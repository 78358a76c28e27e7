/*
 * Binds rows of a user's works from UserTalentInfoBean.WorksListBean, showing the cover, name,
 * shortened author, view count, keywords and latest chapter. b creates a WorksListHolder through
 * newHolder, and a casts each holder and item for bindBook. It takes strings from the row's
 * context and cover options from ImageOptions.getDefaultOptions, so it needs no Context of its
 * own.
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

public class WorksListAdapter extends k {

    public WorksListAdapter(int layoutId) {
        super(layoutId);
    }

    public WorksListHolder newHolder(View view) {
        return new WorksListHolder(view);
    }

    /**
     * Throws ClassCastException when the item is not a WorksListBean or the holder is not a
     * WorksListHolder.
     */
    @Override
    public void a(c_2 holder, Object items, int position) {
        bindBook((WorksListHolder) holder, (UserTalentInfoBean.WorksListBean) items, position);
    }

    @Override
    public c_2 b(View view) {
        return newHolder(view);
    }

    public void bindBook(WorksListHolder holder, UserTalentInfoBean.WorksListBean book, int position) {
        // The cover load has its own try so an OutOfMemoryError does not block text binding.
        try {
            ImageLoader.getInstance().displayImage(book.coverurl, holder.cover, ImageOptions.getDefaultOptions(), null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            holder.bookName.setText(book.bigbook_name);
            // The null check lets a missing author reach setText instead of throwing; longer names
            // keep 7 characters plus "...".
            if (book.bigbook_author != null && book.bigbook_author.length() > 8) {
                holder.author.setText(book.bigbook_author.substring(0, 7) + "...");
            } else {
                holder.author.setText(book.bigbook_author);
            }
            // The hot_count value here is bigbookview, the view count, rather than a click rate.
            holder.weekHits.setText(String.format(holder.itemView.getContext().getString(R.string.hot_count), NumberUtils.formatCount(book.bigbookview)));
            holder.keywords.setText(book.key_name);
            // No finished case here: every row reads as updating to lastpartname.
            holder.lastChapter.setText("Update To Chapter " + book.lastpartname);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once per row view; the rank, rank text and limited views are found here, but bindBook
     * does not set them.
     */
    public static class WorksListHolder extends c_2 {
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

        public WorksListHolder(View view) {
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
