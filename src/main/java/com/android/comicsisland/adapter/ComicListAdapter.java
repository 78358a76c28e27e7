/*
 * Binds book entries to list rows showing a cover, name, author, a count line, keywords, the
 * latest chapter and several badges. The override a casts and forwards to bindHolder, and b builds
 * a VisitBookViewHolder via createHolder. Two flags set after construction change the binding:
 * rankEnabled adds a rank badge by position, and collectMode switches the count line from views to
 * collections. The cover loads through the ImageLoader singleton with the options given at
 * construction.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.utils.NumberUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ComicListAdapter extends k {
    /**
     * Both flags are read on every bind; after changing one, rows already drawn keep their old
     * look until they are bound again.
     */
    private boolean rankEnabled =false;
    private boolean collectMode = false;
    private Context context;
    private DisplayImageOptions options;

    // callbacks of the recycler library, forwarded to the typed methods below
    @Override
    public void a(c_2 holder, Object model, int position) {
        bindHolder((VisitBookViewHolder) holder, (VisitBookModel) model, position);
    }

    @Override
    public c_2 b(View rootView) {
        return createHolder(rootView);
    }

    public ComicListAdapter(int resourceId,DisplayImageOptions options,Context context) {
        super(resourceId);
        this.options = options;
        this.context = context;
    }

    public void setRankEnabled(boolean enabled) {
        this.rankEnabled = enabled;
    }
    public void setCollectMode(boolean collectMode) {
        this.collectMode = collectMode;
    }

    @Override
    public VisitBookModel getItem(int position) {
        return (VisitBookModel) super.getItem(position);
    }

    public VisitBookViewHolder createHolder(View rootView) {
        return new VisitBookViewHolder(rootView);
    }

    public void bindHolder(VisitBookViewHolder holder, VisitBookModel model, int position) {
        // The cover load sits in its own try, so a failure there still lets the text fields below
        // be set.
        try { // for OutOfMemoryError
            ImageLoader.getInstance().displayImage(model.coverurl, holder.cover, options, null);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Any exception in the steps below ends binding of this row silently, and views not yet
        // set keep what the recycled holder last showed.
        try {

            holder.bookName.setText(model.bigbook_name);
            // Set on every bind so a recycled row never keeps the previous book's discount badge.
            holder.discountIcon.setVisibility(model.hasDisccount() ? View.VISIBLE : View.GONE);

            // show rank info
            if (rankEnabled) {
                // Positions 0 to 2 show a medal image and hide the number. Later positions show
                // the 1-based rank as text, so position 3 shows "4". INVISIBLE rather than GONE
                // keeps the space the badge occupies.
                switch (position) {
                    case 0:
                        holder.rankImage.setVisibility(View.VISIBLE);
                        holder.rankText.setVisibility(View.INVISIBLE);
                        holder.rankImage.setBackgroundResource(R.drawable.category_rank_1st);
                        break;
                    case 1:
                        holder.rankImage.setVisibility(View.VISIBLE);
                        holder.rankText.setVisibility(View.INVISIBLE);
                        holder.rankImage.setBackgroundResource(R.drawable.category_rank_2ed);
                        break;
                    case 2:
                        holder.rankImage.setVisibility(View.VISIBLE);
                        holder.rankText.setVisibility(View.INVISIBLE);
                        holder.rankImage.setBackgroundResource(R.drawable.category_rank_3rd);
                        break;
                    default:
                        holder.rankImage.setVisibility(View.INVISIBLE);
                        holder.rankText.setVisibility(View.VISIBLE);
                        holder.rankText.setText(String.valueOf(position + 1));
                        break;
                }
            } else {
                holder.rankText.setVisibility(View.INVISIBLE);
                holder.rankImage.setVisibility(View.INVISIBLE);
            }

            holder.author.setText(model.bigbook_author + " |");

            // The count goes through NumberUtils.formatCount and is placed into the collect_count
            // or hot_count format string.
            if (collectMode) {
                holder.weekHits.setText(String.format(context.getString(R.string.collect_count),
                        NumberUtils.formatCount(model.collectcount)));
            } else {
                holder.weekHits.setText(String.format(context.getString(R.string.hot_count),
                        NumberUtils.formatCount(model.bigbookview)));
            }
            // Hidden first, then shown only for a non-empty key_name, so a recycled row drops the
            // old keywords.
            holder.keywords.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(model.key_name)) {
                holder.keywords.setVisibility(View.VISIBLE);
                holder.keywords.setText(model.key_name);
            }

            holder.lastChapter.setVisibility(View.VISIBLE);
            // "0" means finished. A null progresstype counts as still updating.
            if ("0".equals(model.progresstype)) {
                // The finished label is a fixed English string, while the updating label comes
                // from resources.
                holder.lastChapter.setText("Completed "+ model.lastpartname);
            }else{
                holder.lastChapter.setText(context.getString(R.string.update_chapter)+" " + model.lastpartname);
            }
            // show limited icon
            if (!TextUtils.isEmpty(model.islimited) && model.islimited.equals("1")) {
                holder.limitedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.limitedIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    public static class VisitBookViewHolder extends c_2 {
        public ImageView vipImage;
        public ImageView rankImage;
        public ImageView cover;
        public TextView bookName;
        public TextView author;
        public TextView weekHits;
        public TextView keywords;
        public TextView lastChapter;
        public TextView rankText;
        public ImageView discountIcon;
        /**
         * Private, but bindHolder can still read it because the holder is nested inside the
         * adapter.
         */
        private final ImageView limitedIcon;
        private TextView brief;
        public VisitBookViewHolder(View view) {
            super(view);
            bookName = (TextView) view.findViewById(R.id.bookName);
            cover = (ImageView) view.findViewById(R.id.cover);
            vipImage = (ImageView) view.findViewById(R.id.vip_image);
            rankImage = (ImageView) view.findViewById(R.id.rank);
            author = (TextView) view.findViewById(R.id.author);
            weekHits = (TextView) view.findViewById(R.id.weekhits);
            keywords = (TextView) view.findViewById(R.id.keywords1);
            lastChapter = (TextView) view.findViewById(R.id.lastchapter);
            rankText = (TextView) view.findViewById(R.id.rank_text);
            limitedIcon = (ImageView) view.findViewById(R.id.islimited);
            discountIcon = (ImageView) view.findViewById(R.id.cover_discount);
            brief = (TextView) view.findViewById(R.id.brief);
        }


    }
}
