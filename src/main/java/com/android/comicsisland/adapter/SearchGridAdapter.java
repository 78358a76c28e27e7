/*
 * Fills a grid of search subjects, each cell showing a cover image and a name, with a cell size
 * computed once from the width given to the constructor. setData replaces the list, and getView
 * reuses cells through a holder kept in the view tag. Tapping a cover opens ResultSearchActivity
 * for that subject.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.activity.ResultSearchActivity;
import com.android.comicsisland.bean.SearchGridViewBean;
import com.android.comicsisland.utils.DensityUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchGridAdapter extends BaseAdapter{
    private Context context;
    private List<SearchGridViewBean> items = new ArrayList<SearchGridViewBean>();
    private int itemWidth;
    private int itemHeight;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;

    public SearchGridAdapter(Context context, int imgWidth, ImageLoader imageLoader, DisplayImageOptions imageOptions) {
        this.context = context;
        this.imageOptions = imageOptions;
        this.imageLoader = imageLoader;
        // Multiplying before dividing keeps precision: a width of 1080 gives 1080*136/480 = 306,
        // while dividing first would give 2*136 = 272. The height is that width plus 20dp
        // converted to pixels.
        itemWidth = imgWidth*136/480 ;
        itemHeight =  imgWidth*136/480 + DensityUtils.dip2px(context, 20.0F);
    }

    /**
     * Copies the entries into the adapter's own list but does not notify, so the caller must call
     * notifyDataSetChanged; a null list throws from addAll.
     */
    public void setData(List<SearchGridViewBean> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder gridViewHolder;
        final SearchGridViewBean bean = items.get(position);
        if (convertView == null) {
            gridViewHolder = new GridViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_gridview_item, null);
            gridViewHolder.cover = (ImageView) convertView.findViewById(R.id.search_gridview_img);
            gridViewHolder.name = (TextView) convertView.findViewById(R.id.book_name);

            // The size is applied only when a cell is first created; reused cells keep it.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            convertView.setTag(gridViewHolder);
        } else {
            gridViewHolder = (GridViewHolder) convertView.getTag();
        }
        imageLoader.displayImage(bean.cover3url, gridViewHolder.cover, imageOptions, null);
        // The listener is set on every call so a reused cell opens the subject it now shows;
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
        gridViewHolder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ResultSearchActivity.class);
                intent.putExtra("type", "1");
                intent.putExtra("tittle", bean.name);
                intent.putExtra("keyword", bean.subjectid);
                intent.putExtra("selector", "subject");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        gridViewHolder.name.setText(bean.name);
        return convertView;
    }

    class GridViewHolder {
        public ImageView cover;
        public TextView name;
    }


}
