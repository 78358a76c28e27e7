/*
 * Binds rows of visited or collected books from VisitBookModel, showing the cover, name, shortened
 * author, a count that depends on collectMode, keywords, a progress line and a limited badge. b
 * builds a VisitBookHolder through newHolder, and a casts each holder and item before calling
 * bindBook. setCollectMode changes the count shown by later binds, since collectMode is read on
 * each bind.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.utils.ImageOptions;
import com.android.comicsisland.utils.NumberUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VisitBookAdapter2 extends k {


    /**
     * false shows view counts with hot_count; true shows collect counts with collect_count.
     */
    private boolean collectMode = false;
    private Context context;

    public VisitBookAdapter2(int layoutId, Context context) {
        super(layoutId);
        this.context = context;
    }

    public void setCollectMode(boolean collectMode) {
        this.collectMode = collectMode;
    }

    public VisitBookHolder newHolder(View view) {
        return new VisitBookHolder(view);
    }

    @Override
    public void a(c_2 holder, Object items, int position) {
        bindBook((VisitBookHolder) holder, (VisitBookModel) items, position);
    }

    @Override
    public c_2 b(View view) {
        return newHolder(view);
    }

    public void bindBook(VisitBookHolder holder, VisitBookModel book, int position) {
        // Cover loading is kept apart so an OutOfMemoryError still lets the text be bound.
        try {
            ImageLoader.getInstance().displayImage(book.coverurl, holder.cover, ImageOptions.getDefaultOptions(), null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            holder.bookName.setText(book.bigbook_name);
            // A null author is checked first and passed straight to setText. Names over 8
            // characters become their first 7 characters plus "...", so a 10-character name loses
            // its last 3.
            if (book.bigbook_author != null && book.bigbook_author.length() > 8) {
                holder.author.setText(book.bigbook_author.substring(0, 7) + "...");
            } else {
                holder.author.setText(book.bigbook_author);
            }
            // Both branches pass the chosen field through NumberUtils.formatCount before
            // formatting.
            if (collectMode) {
                holder.weekHits.setText(String.format(context.getString(R.string.collect_count), NumberUtils.formatCount(book.collectcount)));
            } else {
                holder.weekHits.setText(String.format(context.getString(R.string.hot_count), NumberUtils.formatCount(book.bigbookview)));
            }
            holder.keywords.setText(book.key_name);
            // progresstype "0" gives the "Finished:" prefix; any other value, null included, gives
            // "Update To Chapter ".
            if ("0".equals(book.progresstype)) {
                holder.lastChapter.setText("Finished:" + book.lastpartname);
            } else {
                holder.lastChapter.setText("Update To Chapter " + book.lastpartname);
            }
            // The badge is hidden first and shown only for limited books, so a recycled row does
            // not keep the badge from an earlier item.
            holder.limitedImage.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(book.islimited)) {
                if (book.islimited.equals("1")) {
                    holder.limitedImage.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Holds the row views found once at creation; this layout has no rank views, unlike the ranked
     * adapters.
     */
    public static class VisitBookHolder extends c_2 {
        public TextView bookName;
        public ImageView cover;
        public ImageView vipImage;
        public TextView author;
        public TextView weekHits;
        public TextView keywords;
        public TextView lastChapter;
        private final ImageView limitedImage;

        public VisitBookHolder(View view) {
            super(view);
            bookName = (TextView) view.findViewById(R.id.bookName);
            cover = (ImageView) view.findViewById(R.id.cover);
            vipImage = (ImageView) view.findViewById(R.id.vip_image);
            author = (TextView) view.findViewById(R.id.author);
            weekHits = (TextView) view.findViewById(R.id.weekhits);
            keywords = (TextView) view.findViewById(R.id.keywords);
            lastChapter = (TextView) view.findViewById(R.id.lastchapter);
            limitedImage = (ImageView) view.findViewById(R.id.islimited);
        }
    }
}
