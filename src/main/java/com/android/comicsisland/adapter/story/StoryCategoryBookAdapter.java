/*
 * Fills ranked story rows from StoryCategoryBookBean entries. b wraps each item view in a
 * StoryCategoryBookViewHolder that finds the row's views once, and a writes the cover, title,
 * optional rank, author, view count and summary into them. The cover load has its own try that
 * catches only out-of-memory errors. The text fields share a second try whose exceptions are
 * dropped, so a failing field leaves the rest of that row unset. setShowRank decides, for every
 * later bind, whether rank marks appear.
 */
package com.android.comicsisland.adapter.story;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.android.comicsisland.utils.ImageOptions;
import com.android.comicsisland.utils.NumberUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StoryCategoryBookAdapter extends k<StoryCategoryBookBean, StoryCategoryBookAdapter.StoryCategoryBookViewHolder> {

    private boolean showRank = false;

    private Context context;

    public StoryCategoryBookAdapter(int resId, Context context) {
        super(resId);
        this.context = context;
    }

    public void setShowRank(boolean showRank) {
        this.showRank = showRank;
    }

    @Override
    public StoryCategoryBookViewHolder b(View itemView) {
        return new StoryCategoryBookViewHolder(itemView);
    }

    @Override
    public void a(StoryCategoryBookViewHolder holder, StoryCategoryBookBean storyCategoryBook, int position) {
        try{
            ImageLoader.getInstance().displayImage(storyCategoryBook.fm, holder.cover, ImageOptions.getDisplayOptions(), null);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
        try {
            holder.title.setText(storyCategoryBook.bn);
            // Both rank views are hidden first so a reused holder does not carry a previous row's
            // rank, and INVISIBLE keeps their space so rows line up whether they are ranked or
            // not.
            holder.rankImage.setVisibility(View.INVISIBLE);
            holder.rankText.setVisibility(View.INVISIBLE);
            if (showRank) {
                // Positions 0 to 2 get an image badge; from position 3 on, the text shows the
                // position plus one, so position 3 reads "4".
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
                        holder.rankImage.setVisibility(View.INVISIBLE);
                        holder.rankText.setVisibility(View.VISIBLE);
                        holder.rankText.setText("" + (position + 1));
                        break;
                }
            }
            // au must not be null, or the exception ends the try before the view count and summary
            // are set; names over four characters become the first three plus "...".
            if (storyCategoryBook.au.length() > 4) {
                holder.author.setText(storyCategoryBook.au.substring(0, 3) + "...");
            } else {
                holder.author.setText(storyCategoryBook.au);
            }
            // lvct + "" turns the count into a string before NumberUtils.formatCountText, and the
            // result fills the single argument of the hot_count format.
            holder.weekHits.setText(String.format(context.getString(R.string.hot_count), NumberUtils.formatCountText(storyCategoryBook.lvct + "")));
            holder.brief.setText(storyCategoryBook.sm);
        }catch (Exception ignored){
        }
    }

    public static class StoryCategoryBookViewHolder extends c_2 {
        public ImageView cover;
        public ImageView vipImage;
        public TextView title;
        public TextView author;
        public ImageView rankImage;
        public TextView weekHits;
        public TextView brief;
        public TextView rankText;

        public StoryCategoryBookViewHolder(View itemView) {
            super(itemView);
            title =  (TextView) itemView.findViewById(R.id.bookName);
            cover =  (ImageView) itemView.findViewById(R.id.cover);
            vipImage =  (ImageView) itemView.findViewById(R.id.vip_image);
            rankImage = (ImageView) itemView.findViewById(R.id.rank);
            rankText = (TextView) itemView.findViewById(R.id.rank_text);
            author =  (TextView) itemView.findViewById(R.id.author);
            weekHits =  (TextView) itemView.findViewById(R.id.weekhits);
            brief = (TextView) itemView.findViewById(R.id.brief);
        }
    }
}
