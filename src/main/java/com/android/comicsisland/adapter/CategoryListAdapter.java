/*
 * Binds ranked book rows for a category list. Each CategoryRightBean row shows a cover, a name, a
 * rank badge or number, a shortened author, a count chosen by sort type, keywords, chapter
 * progress, and discount and limited badges. b builds the holder from the row view through
 * newHolder, and a casts the holder and item before handing them to bindBook. setSortType affects
 * only later binds, because sortType is read during each bind.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.CategoryRightBean;
import com.android.comicsisland.utils.NumberUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CategoryListAdapter extends k {

    /**
     * Sort key compared with "4" in bindBook; any other value, including the default "1" or null,
     * shows weekly hits.
     */
    private String sortType = "1";
    private DisplayImageOptions displayOptions;
    private Context context;

    public CategoryListAdapter(int layoutId, DisplayImageOptions displayOptions, Context context) {
        super(layoutId);
        this.displayOptions = displayOptions;
        this.context = context;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public CategoryListHolder newHolder(View view) {
        return new CategoryListHolder(view);
    }

    /**
     * Casts to this adapter's holder and bean types; a holder not made by newHolder, or an item
     * that is not a CategoryRightBean, throws ClassCastException here.
     */
    @Override
    public void a(c_2 holder, Object items, int position) {
        bindBook((CategoryListHolder) holder, (CategoryRightBean) items, position);
    }

    @Override
    public c_2 b(View view) {
        return newHolder(view);
    }

    public void bindBook(CategoryListHolder holder, CategoryRightBean book, int position) {
        // Image loading has its own try, so an OutOfMemoryError while decoding the cover still
        // lets the text fields below be bound.
        try {
            ImageLoader.getInstance().displayImage(book.coverurl, holder.cover, displayOptions, null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Any Exception in this block ends binding at the failing step, so views set after that
        // step keep what they last showed.
        try {
            holder.bookName.setText(book.name);
            holder.coverDiscount.setVisibility(book.hasDiscount() ? View.VISIBLE : View.GONE);
            // rankText is hidden first and only the default case shows it again, so a recycled row
            // that showed a number does not keep it under a medal.
            holder.rankText.setVisibility(View.INVISIBLE);
            // The first three positions get medal images; from the fourth on, the number position
            // + 1 is shown, so position 3 reads "4".
            switch (position) {
                case 0:
                    holder.rank.setVisibility(View.VISIBLE);
                    holder.rank.setBackgroundResource(R.drawable.category_rank_1st);
                    break;
                case 1:
                    holder.rank.setVisibility(View.VISIBLE);
                    holder.rank.setBackgroundResource(R.drawable.category_rank_2ed);
                    break;
                case 2:
                    holder.rank.setVisibility(View.VISIBLE);
                    holder.rank.setBackgroundResource(R.drawable.category_rank_3rd);
                    break;
                default:
                    holder.rank.setVisibility(View.INVISIBLE);
                    holder.rankText.setVisibility(View.VISIBLE);
                    holder.rankText.setText(String.valueOf(position + 1));
                    break;
            }

            // Long author names are cut to seven characters
            if (book.author.length() > 8) {
                holder.author.setText(book.author.substring(0, 7) + "...");
            } else {
                holder.author.setText(book.author);
            }
            // Sort "4" shows sales with the week_send format; every other sort shows weekhits with
            // the weekhits format.
            if (sortType != null && sortType.equals("4")) {
                holder.weekHits.setText(String.format(context.getString(R.string.week_send), NumberUtils.formatCount(book.sales)));
            } else {
                holder.weekHits.setText(String.format(context.getString(R.string.weekhits), NumberUtils.formatCount(book.weekhits)));
            }
            holder.keywords.setText(book.keyword);
            // "0" marks a finished book and uses end_total_to; any other value, null included,
            // uses update_to. Both formats are filled with totalchapter.
            if ("0".equals(book.progresstype)) {
                holder.lastChapter.setText(String.format(context.getString(R.string.end_total_to), book.totalchapter));
            } else {
                holder.lastChapter.setText(String.format(context.getString(R.string.update_to), book.totalchapter));
            }
            // The badge shows only when islimited is exactly "1" and is otherwise set GONE, so a
            // recycled row is reset each time this step runs.
            if (!TextUtils.isEmpty(book.islimited) && book.islimited.equals("1")) {
                holder.limitedImage.setVisibility(View.VISIBLE);
            } else {
                holder.limitedImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Looks up each child view once when the row view is created, so bindBook only sets values.
     */
    public static class CategoryListHolder extends c_2 {
        public TextView bookName;
        public ImageView cover;
        public ImageView rank;
        public ImageView vipImage;
        public TextView rankText;
        public TextView author;
        public TextView weekHits;
        public TextView keywords;
        public TextView lastChapter;
        private final ImageView limitedImage;
        public ImageView coverDiscount;

        public CategoryListHolder(View view) {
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
            coverDiscount = (ImageView) view.findViewById(R.id.cover_discount);
        }
    }
}
