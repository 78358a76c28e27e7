/*
 * Binds ranked book rows like the category list, with an extra total-hits layout. When the sort
 * type is "7", rows show the total hit count and a summary in place of weekly hits, keywords and
 * chapter progress. b makes a CategoryRankHolder through newHolder, and a casts the holder and
 * item and passes them to bindBook. bindBook recomputes allHitsMode from sortType on every call,
 * so setSortType followed by a rebind switches layouts; rows already on screen keep their old
 * layout until they are rebound.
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

public class CategoryRankAdapter extends k {
    private String sortType = "1";
    /**
     * Derived state, overwritten at the start of every bindBook from sortType; nothing else in the
     * class assigns it.
     */
    private boolean allHitsMode = false;
    private DisplayImageOptions displayOptions;
    private Context context;

    public CategoryRankAdapter(int layoutId, DisplayImageOptions displayOptions, Context context) {
        super(layoutId);
        this.displayOptions = displayOptions;
        this.context = context;
    }

    public void setSortType(String sortType) {
        this.sortType = sortType;
    }

    public CategoryRankHolder newHolder(View view) {
        return new CategoryRankHolder(view);
    }

    @Override
    public void a(c_2 holder, Object items, int position) {
        bindBook((CategoryRankHolder) holder, (CategoryRightBean) items, position);
    }

    @Override
    public c_2 b(View view) {
        return newHolder(view);
    }

    public void bindBook(CategoryRankHolder holder, CategoryRightBean book, int position) {
        // Recomputed before anything else so every branch below sees the current sort;
        // TextUtils.equals treats a null sortType as not "7".
        allHitsMode = TextUtils.equals(sortType, "7");
        // Kept in its own try so an OutOfMemoryError on the cover still lets the text fields be
        // bound.
        try {
            ImageLoader.getInstance().displayImage(book.coverurl, holder.cover, displayOptions, null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        try {
            holder.bookName.setText(book.name);
            holder.coverDiscount.setVisibility(book.hasDiscount() ? View.VISIBLE : View.GONE);
            holder.rankText.setVisibility(View.INVISIBLE);
            // Positions 0 to 2 get medal images; later positions show position + 1 as text, so
            // position 9 reads "10".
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
            // Unlike the category list, the author is not shortened and is followed by a " |"
            // separator.
            holder.author.setText(book.author + " |");
            // Three cases: sort "4" shows sales under week_send, sort "7" (allHitsMode) shows
            // levelcount under allhits, and every other sort shows weekhits.
            if (sortType != null && sortType.equals("4")) {
                holder.weekHits.setText(String.format(context.getString(R.string.week_send), NumberUtils.formatCount(book.sales)));
            } else if (allHitsMode) {
                holder.weekHits.setText(String.format(context.getString(R.string.allhits), NumberUtils.formatCount(book.levelcount)));
            } else {
                holder.weekHits.setText(String.format(context.getString(R.string.weekhits), NumberUtils.formatCount(book.weekhits)));
            }
            // Keywords are hidden first and shown only for a non-empty keyword outside total-hits
            // mode, so a recycled row does not keep earlier keywords visible.
            holder.keywords.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(book.keyword) && !allHitsMode) {
                holder.keywords.setVisibility(View.VISIBLE);
                holder.keywords.setText(book.keyword);
            }
            // Total-hits mode swaps the chapter line for the summary; a null or empty summary is
            // bound as "" so a recycled row drops an earlier summary.
            holder.lastChapter.setVisibility(allHitsMode ? View.GONE : View.VISIBLE);
            holder.brief.setVisibility(allHitsMode ? View.VISIBLE : View.GONE);
            holder.brief.setText(TextUtils.isEmpty(book.summary) ? "" : book.summary);
            // A null progresstype counts as still updating, so fields set later, such as the
            // limited badge, are still bound.
            if ("0".equals(book.progresstype)) {
                holder.lastChapter.setText(String.format(context.getString(R.string.end_total_to), book.totalchapter));
            } else {
                holder.lastChapter.setText(String.format(context.getString(R.string.update_to), book.totalchapter));
            }
            // Only islimited exactly "1" shows the badge; every other value, null included, sets
            // it GONE.
            if (!TextUtils.isEmpty(book.islimited) && book.islimited.equals("1")) {
                holder.limitedImage.setVisibility(View.VISIBLE);
            } else {
                holder.limitedImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks up each child view once per row view; keywords come from keywords1, and brief is the
     * summary view shown only in total-hits mode.
     */
    public static class CategoryRankHolder extends c_2 {
        public TextView bookName;
        public ImageView cover;
        public ImageView rank;
        public TextView rankText;
        public ImageView vipImage;
        public TextView author;
        public TextView weekHits;
        public TextView keywords;
        public TextView lastChapter;
        public ImageView coverDiscount;
        private TextView brief;
        private final ImageView limitedImage;

        public CategoryRankHolder(View view) {
            super(view);
            bookName = (TextView) view.findViewById(R.id.bookName);
            cover = (ImageView) view.findViewById(R.id.cover);
            vipImage = (ImageView) view.findViewById(R.id.vip_image);
            rank = (ImageView) view.findViewById(R.id.rank);
            author = (TextView) view.findViewById(R.id.author);
            weekHits = (TextView) view.findViewById(R.id.weekhits);
            keywords = (TextView) view.findViewById(R.id.keywords1);
            lastChapter = (TextView) view.findViewById(R.id.lastchapter);
            rankText = (TextView) view.findViewById(R.id.rank_text);
            limitedImage = (ImageView) view.findViewById(R.id.islimited);
            coverDiscount = (ImageView) view.findViewById(R.id.cover_discount);
            brief = (TextView) view.findViewById(R.id.brief);
        }
    }
}
