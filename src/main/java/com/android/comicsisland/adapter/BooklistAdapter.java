/*
 * Backs a grid of book lists in which each cell shows a cover sized from the column width, a name
 * and an optional collect count, and tapping a cell opens BooklistDetailActivity for that list.
 * Items are held in a LinkedList that callers fill with appendItems or prependItems and empty with
 * clear. getView reads the list by position and reuses recycled cells through a BooklistHolder
 * stored in the view tag. None of the mutators notify the grid, so the owner refreshes it after
 * changing items.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.BooklistDetailActivity;
import com.android.comicsisland.bean.TabBooklistBean;
import com.android.comicsisland.widget.RoundedImageView;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class BooklistAdapter extends BaseAdapter {


    /**
     * Backing list in display order; getCount and getView read it directly, so its size is the
     * number of cells.
     */
    private LinkedList<TabBooklistBean> items = new LinkedList<>();

    public void clear(){
        items.clear();
    }
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private int columnWidth;

    public BooklistAdapter(Context context, int columnWidth,
                       ImageLoader imageLoader, DisplayImageOptions displayOptions) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.displayOptions = displayOptions;
        this.columnWidth = columnWidth;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        // position must be below getCount(); LinkedList.get walks the list, so lookup cost grows
        // with the position.
        final TabBooklistBean item = items.get(position);
        BooklistHolder holder = null;
        // A null rowView means no recycled cell is available, so the layout is inflated once and
        // its views are cached in a holder on the tag; later binds of that cell skip findViewById.
        if (rowView == null) {
            holder = new BooklistHolder();
            rowView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.gridview_huodong_item, null);
            holder.itemLayout = (RelativeLayout) rowView.findViewById(R.id.book_detail_rl);
            holder.cover = (RoundedImageView) rowView.findViewById(R.id.imageview);
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.starImage = (ImageView) rowView.findViewById(R.id.star_image);
            holder.collectCount = (TextView) rowView.findViewById(R.id.collect_count);
            rowView.setTag(holder);
        } else {
            holder = (BooklistHolder) rowView.getTag();
        }
        holder.name.setText(item.name);
        // A null or empty collectcount hides the star but keeps its space (INVISIBLE). A non-empty
        // value must parse as an int, or parseInt throws out of getView.
        if (!TextUtils.isEmpty(item.collectcount)) {
            holder.starImage.setVisibility(View.VISIBLE);
            int count = Integer.parseInt(item.collectcount);
            // Counts above 9999 are shown in units of ten thousand with one decimal
            if (count > 9999) {
                // Example: 12345 gives 12345 / 1000 = 12 by integer division, then 12 / 10.0 =
                // 1.2, shown before the ten-thousand unit string. Counts of 9999 and below take
                // the else branch as a plain number.
                holder.collectCount.setText((Math.round(count / 1000) / 10.0) + context.getString(R.string.have_collect_count_wan));
            } else {
                holder.collectCount.setText(count + " " + context.getString(R.string.have_collect_count));
            }
        } else {
            holder.starImage.setVisibility(View.INVISIBLE);
        }
        // The cover size is rewritten on every bind, so a recycled cell always matches
        // columnWidth. With columnWidth 200 the cover is 200 wide and computeHeight(216, 1, 1) =
        // 216 tall.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
        imageParams.width = columnWidth;
        imageParams.height = (int) computeHeight(columnWidth+16, 1, 1);
        holder.cover.setLayoutParams(imageParams);
        imageLoader.displayImage(item.coverurl, holder.cover, displayOptions, null);
        // A new listener is set on each bind and captures this item, so a recycled cell opens the
        // list it now shows rather than an earlier one.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets type "2", the specialid under "keyword" and the name
                // under "tittle"; context must be able to start an activity.
                Intent intent1 = new Intent(context, BooklistDetailActivity.class);
                intent1.putExtra("type", "2");
                intent1.putExtra("keyword", item.specialid);
                intent1.putExtra("tittle", item.name);
                context.startActivity(intent1);
                if (position < 20) {
                }
            }
        });
        return rowView;
    }
    /**
     * Returns perHeight * w_h_ratio / ratio; with both ratios at 1, as getView passes them, the
     * result is perHeight unchanged.
     */
    private double computeHeight(int perHeight, double ratio, double w_h_ratio) {
        return perHeight * w_h_ratio / ratio;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing; a negative position still
        // reaches LinkedList.get and throws.
        return (items != null && items.size() > position) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void appendItems(List<TabBooklistBean> items) {
        this.items.addAll(items);
    }

    /**
     * Each item is pushed to the front in turn, so the batch ends up reversed: prepending [a, b]
     * to [x] yields [b, a, x].
     */
    public void prependItems(List<TabBooklistBean> items) {
        for (TabBooklistBean item : items) {
            this.items.addFirst(item);
        }
    }

    /**
     * Caches a cell's child views after the first inflate; getView stores one holder per inflated
     * cell in its tag.
     */
    class BooklistHolder {
        public RelativeLayout itemLayout;
        public RoundedImageView cover;
        public TextView name;
        public ImageView starImage;
        public TextView collectCount;
    }
}
