/*
 * Adapts banner beans to grid cells that show a circular cover image above the banner description,
 * with images loaded through the middleware's image loader. Cover size is fixed when a cell is
 * first inflated, from the screen width captured in the constructor. Recycled cells reuse the
 * holder stored in their tag.
 */
package com.peltario.comic.bubble.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quadelia.hfrecyleviewlib.util.DensityUtils;
import com.peltario.bubble.middleware.BubbleMiddleware;
import com.peltario.bubble.middleware.model.BookShopBannerBean;
import com.peltario.comic.bubble.R;
import com.peltario.comic.bubble.ui.LayoutUtils;
import com.peltario.radiusimage.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class BannerGridAdapter extends BaseAdapter {

    static class GridViewHolder {
        public CircleImageView coverView;
        public TextView nameView;
    }

    private int columnWidth;
    private List<BookShopBannerBean> banners = new ArrayList<>();

    /**
     * Replaces the list reference only; the grid shows the new data after notifyDataSetChanged. A
     * null list is accepted and counts as empty.
     */
    public void setBanners(List<BookShopBannerBean> banners){
        this.banners = banners;
    }

    public BannerGridAdapter(Context context){
        // Holds the full screen width at construction time, not a per-column width.
        this.columnWidth = LayoutUtils.getScreenWidth(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero cells, so the grid stays empty.
        return banners == null ? 0 : banners.size();
    }

    @Override
    public Object getItem(int position) {
        return getBanner(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    public BookShopBannerBean getBanner(int position){
        return banners.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookShopBannerBean bannerBean = banners.get(position);

        GridViewHolder holder;
        if(convertView == null){
            holder = new GridViewHolder();
            convertView = View.inflate(parent.getContext(), R.layout.fragment_bubble_section_item, null);
            holder.coverView = (CircleImageView)convertView.findViewById(R.id.bubbleSection_cover);
            holder.nameView = (TextView)convertView.findViewById(R.id.bubbleSection_name);

            // three square covers per row, minus 48dp of spacing
            ViewGroup.LayoutParams lp = holder.coverView.getLayoutParams();
            // For example, if dip2px(48) gives 144 px on a 1080-px-wide screen, each cover is
            // (1080 − 144) / 3 = 312 px wide, and the next line makes it 312 px tall.
            lp.width = (columnWidth - DensityUtils.dip2px(48)) / 3;
            lp.height = lp.width;
            holder.coverView.setLayoutParams(lp);
            // Storing the holder lets the recycled branch skip every findViewById call.
            convertView.setTag(holder);
        }else {
            holder = (GridViewHolder)convertView.getTag();
        }
        // The image and text are rebound on every call, including for recycled cells, so they
        // replace the previous banner's content.
        BubbleMiddleware.getImageLoader().loadImage(holder.coverView, bannerBean.imageurl);
        holder.nameView.setText(bannerBean.description);
        return convertView;
    }
}
