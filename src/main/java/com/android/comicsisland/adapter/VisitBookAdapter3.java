/*
 * Fills recycled rows of a ranked book list from VisitBookModel entries. b wraps each item view in
 * a VisitBookViewHolder, which looks up the row's views once, and a writes one model into those
 * views by position. The cover load runs alone in its own try, so an out-of-memory error there
 * still lets the text fields be set. The showCollectCount flag, set from outside, picks whether
 * the count line shows collections or views, and it applies to every row bound after it changes.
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

public class VisitBookAdapter3 extends k<VisitBookModel, VisitBookAdapter3.VisitBookViewHolder> {

    private Context context;

    /**
     * Defaults to false, so rows show view counts until setShowCollectCount(true) is called.
     */
    private boolean showCollectCount = false;

    public VisitBookAdapter3(int resId,Context context) {
        super(resId);
        this.context = context;
    }

    public void setShowCollectCount(boolean showCollectCount) {
        this.showCollectCount = showCollectCount;
    }

    @Override
    public VisitBookViewHolder b(View itemView) {
        return new VisitBookViewHolder(itemView);
    }

    @Override
    public void a(VisitBookViewHolder holder, VisitBookModel visitBook, int position) {
        try{
            // Only OutOfMemoryError is caught here; other exceptions from the image call propagate
            // out of a.
            ImageLoader.getInstance().displayImage(visitBook.coverurl, holder.cover, ImageOptions.getDisplayOptions(), null);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        // Any exception in this block is dropped, so one bad field leaves
        // every later field of the row unset, with the text from the recycled row still showing.
        try {
            holder.title.setText(visitBook.bigbook_name);
            // Visibility is set in both branches because holders are reused and would otherwise
            // keep the previous row's badge.
            if (visitBook.hasDisccount()){
                holder.discountImage.setVisibility(View.VISIBLE);
            }else holder.discountImage.setVisibility(View.GONE);

            // Rank badges go on positions 0, 1 and 2 only, so they follow the adapter position
            // rather than any field on the model.
            switch (position) {
                case 0:
                    holder.rankImage.setVisibility(View.VISIBLE);
                    holder.rankImage.setBackgroundResource(R.drawable.category_rank_1st);
                    break;
                case 1:
                    holder.rankImage.setVisibility(View.VISIBLE);
                    holder.rankImage.setBackgroundResource(R.drawable.category_rank_2ed);
                    break;
                case 2:
                    holder.rankImage.setVisibility(View.VISIBLE);
                    holder.rankImage.setBackgroundResource(R.drawable.category_rank_3rd);
                    break;
                default:
                    holder.rankImage.setVisibility(View.GONE);
                    break;
            }
            // Names over four characters are cut to three plus "...", e.g. "Roberts" becomes
            // "Rob..."; a five-character name is shortened to three as well.
            if (visitBook.bigbook_author != null && visitBook.bigbook_author.length() > 4) {
                holder.authorName.setText(visitBook.bigbook_author.substring(0, 3) + "...");
            } else {
                holder.authorName.setText(visitBook.bigbook_author);
            }
            // Each string is a format resource taking one argument, the count formatted by
            // NumberUtils.formatCount.
            if (showCollectCount){
                holder.weekHits.setText(String.format(context.getString(R.string.collect_count), NumberUtils.formatCount(visitBook.collectcount)));
            }else {
                holder.weekHits.setText(String.format(context.getString(R.string.hot_count), NumberUtils.formatCount(visitBook.bigbookview)));
            }
            holder.keywords.setText(visitBook.key_name);
            // A progresstype of "0" means finished; any other value is treated as still updating.
            // A null value is also treated as still updating.
            if ("0".equals(visitBook.progresstype)){
                holder.lastChapter.setText("Finished "+visitBook.lastpartname);
            }else {
                holder.lastChapter.setText("Update To Chapter "+ visitBook.lastpartname);
            }
            //0非限免，1限免
            if (!TextUtils.isEmpty(visitBook.islimited) && visitBook.islimited.equals("1")) {
                holder.limitedImage.setVisibility(View.VISIBLE);
            } else {
                holder.limitedImage.setVisibility(View.GONE);
            }
        }catch (Exception ignored){
        }
    }

    public static class VisitBookViewHolder extends c_2 {
        public ImageView cover;
        public ImageView vipImage;
        public TextView title;
        public TextView authorName;
        public ImageView rankImage;
        public TextView weekHits;
        public TextView keywords;

        public TextView lastChapter;

        public ImageView discountImage;

        /**
         * Private, yet still reachable from the enclosing adapter, since Java lets an outer class
         * read a nested class's private fields.
         */
        private final ImageView limitedImage;

        public VisitBookViewHolder(View itemView) {
            super(itemView);
            title =  (TextView) itemView.findViewById(R.id.bookName);
            cover =  (ImageView) itemView.findViewById(R.id.cover);
            vipImage =  (ImageView) itemView.findViewById(R.id.vip_image);
            rankImage = (ImageView) itemView.findViewById(R.id.rank);
            authorName =  (TextView) itemView.findViewById(R.id.author);
            weekHits =  (TextView) itemView.findViewById(R.id.weekhits);
            keywords = (TextView) itemView.findViewById(R.id.keywords);
            lastChapter = (TextView) itemView.findViewById(R.id.lastchapter);
            limitedImage = (ImageView) itemView.findViewById(R.id.islimited);
            discountImage = (ImageView) itemView.findViewById(R.id.cover_discount);
        }
    }
}
