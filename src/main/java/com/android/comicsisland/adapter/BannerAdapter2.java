/*
 * Binds banner entries to card views: the override a casts the holder and model and hands them to
 * bindHolder, and b builds a BannerViewHolder from a row view through createHolder. The holder
 * looks up its icon and title views once. Each bind loads the entry's image URL into the icon,
 * using the options given at construction, and then sets the title text.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BannerAdapter2 extends k {
  /**
   * Display options passed to every displayImage call; set once in the constructor.
   */
  DisplayImageOptions options ;

    // callbacks of the recycler library, forwarded to the typed methods below
    @Override
    public void a(c_2 holder, Object model, int position) {
        bindHolder((BannerViewHolder) holder, (BookShopBannerBean) model, position);
    }

    @Override
    public c_2 b(View rootView) {
        return createHolder(rootView);
    }

    public BannerAdapter2(int resourceId,DisplayImageOptions options) {
        super(resourceId);
        this.options = options;
    }

    public BannerViewHolder createHolder(View rootView) {
        return new BannerViewHolder(rootView);
    }

    public void bindHolder(BannerViewHolder holder, BookShopBannerBean model, int position) {
        // Loads through the ImageLoader singleton; the null listener means no load callbacks are
        // taken.
        ImageLoader.getInstance().displayImage(model.imageurl, holder.icon, options, null);
        holder.title.setText(model.title);
    }

    public static class BannerViewHolder extends c_2 {
        public ImageView icon;
        public TextView title;
        public BannerViewHolder(View view) {
            super(view);
            // Both views are found once per holder, so binding a recycled row skips the lookups.
            icon = (ImageView) view.findViewById(R.id.category_card_icon);
            title = (TextView) view.findViewById(R.id.category_card_title);
        }


    }
}
