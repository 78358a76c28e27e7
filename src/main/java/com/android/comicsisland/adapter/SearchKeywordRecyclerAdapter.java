package com.android.comicsisland.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.SearchKeyWordsBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.widget.TipTextView;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Binds SearchKeyWordsBean rows for a recycler adapter extending k, whose constructor receives the
 * row layout id. The a override casts its holder and item and forwards to bindItem, and b forwards
 * to createViewHolder. bindItem fills the title, update icon, author, update text, hot badge and
 * cover. Whether the icon background shows is fixed by the flag given at construction.
 */
public class SearchKeywordRecyclerAdapter extends k {

    private boolean hideIconBg = false;

    private ArrayList<String> bookIds;

    private DisplayImageOptions imageOptions;

    @Override
    public void a(c_2 holder, Object item, int position) {
        bindItem((SearchKeywordViewHolder) holder, (SearchKeyWordsBean) item, position);
    }

    @Override
    public c_2 b(View view) {
        return createViewHolder(view);
    }

    /**
     * hideIconBg cannot be changed later, so showing the other icon-background state needs a new
     * adapter.
     */
    public SearchKeywordRecyclerAdapter(int layoutResId,DisplayImageOptions imageOptions,boolean hideIconBg) {
        super(layoutResId);
        this.imageOptions = imageOptions;
        this.hideIconBg = hideIconBg;
    }

    public SearchKeywordViewHolder createViewHolder(View view){
        return new SearchKeywordViewHolder(view);
    }

    public void bindItem(SearchKeywordViewHolder holder,SearchKeyWordsBean bean, int position){
        Context context = holder.itemView.getContext();
        // Set before the null check, so a row without data still follows the flag.
        if(hideIconBg){
            holder.iconBg.setVisibility(View.GONE);
        }else {
            holder.iconBg.setVisibility(View.VISIBLE);
        }


        if (bean != null) {
            holder.titleView.setText(bean.name);
            // The drawable gets bounds from its minimum size because setCompoundDrawables uses
            // those bounds. Removing it when there is no episode stops a reused holder from
            // keeping an old icon.
            if (CommonUtils.isEmpty(bean.updateepisode)) {
                holder.titleView.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable drawable= context.getResources().getDrawable(R.drawable.blue_tv_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.titleView.setCompoundDrawables(null, null, drawable, null);

            }
            // A null author gives an empty name, and "@@" turns into two spaces, so "A@@B" becomes
            // "A  B".
            String authorName = "";
            if(bean.author == null){
                authorName = "";
            }else {
                authorName = bean.author;
            }

            if(bean.author != null){
                authorName = bean.author.replaceAll("@@",  "  ");
            }
            holder.authorView.setText(context.getString(R.string.detail_author) + authorName);

            // lastpartname is preferred; updateepisode is used only when lastpartname is null.
            String updateName = "";
            if(bean.lastpartname == null){
                updateName = bean.updateepisode;
            }else {
                updateName = bean.lastpartname;
            }

            holder.partView.setText(String.format(context.getResources().getString(R.string.comic_update_to),updateName));

            // The id compared here is taken from c(position) cast to SearchKeyWordsBean rather
            // than from bean. With bookIds null or empty, the badge keeps whatever visibility the
            // reused holder had.
            if(bookIds!=null && bookIds.size() > 0){
                if (bookIds.contains(((SearchKeyWordsBean) c(position)).id)) {
                    holder.hotBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.hotBadge.setVisibility(View.GONE);
                }
            }
            if (bean.coverurl != null) {
                // An OutOfMemoryError from starting the image load is printed rather than thrown,
                // and the cover is left as it was.
                try {
                    ImageLoader.getInstance().displayImage(bean.coverurl, holder.icon, imageOptions, null);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

        }

    }

    static class SearchKeywordViewHolder extends c_2 {

        RelativeLayout iconBg;
        ImageView icon;
        TextView titleView;
        ImageView endBadge;
        ImageView hotBadge;
        TextView authorView;
        TextView partView;
        TipTextView updateTipView;


        /**
         * Each view is looked up once when the holder is created, so bindItem can set them without
         * searching the row again.
         */
        public SearchKeywordViewHolder(View itemView) {
            super(itemView);

            iconBg= (RelativeLayout) itemView.findViewById(R.id.iconbg);
            icon = (ImageView) itemView.findViewById(R.id.sItemIcon);
            titleView = (TextView) itemView.findViewById(R.id.sItemTitle);
            endBadge = (ImageView) itemView.findViewById(R.id.search_end);
            hotBadge = (ImageView) itemView.findViewById(R.id.search_hot);
            authorView = (TextView) itemView.findViewById(R.id.sItemAuthor);
            partView = (TextView) itemView.findViewById(R.id.sItemPart);
            updateTipView = (TipTextView) itemView.findViewById(R.id.text_update);

        }
    }


}
