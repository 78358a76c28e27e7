/*
 * Supplies list rows for image folders, where each item is a map holding a name, a count and an
 * image path. Every row view is kept in views at the index of its position, so it is inflated once
 * and then reused, and convertView is never used. Thumbnails are decoded off the main thread by
 * ImageFileLoader. Each callback stores its bitmap in bitmaps, so later calls for that position
 * set the cached bitmap directly.
 */
package com.android.comicsisland.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileListAdapter extends BaseAdapter {

    Context context;
    /**
     * The constructor stores the caller's list itself, and each map is read through nameKey,
     * countKey and pathKey.
     */
    List<HashMap<String, String>> items;
    ImageFileLoader loader;
    // the item view cache
    List<View> views;
    // cache the callback result imgs
    Bitmap[] bitmaps;

    /**
     * These are the map keys for the row title, the count text and the file path handed to the
     * loader.
     */
    String nameKey = "filename";
    String countKey = "filecount";
    String pathKey = "imgpath";

    public FileListAdapter(Context context, List<HashMap<String, String>> path) {
        this.context = context;
        items = path;
        // There is one slot per item counted at construction, and a null slot means no thumbnail
        // has been decoded yet.
        bitmaps = new Bitmap[path.size()];
        loader = new ImageFileLoader(context);
        views = new ArrayList<View>();
    }

    /**
     * This is the highest position inflated so far, starting at -1 so that the first call for any
     * position inflates.
     */
    private int lastPosition = -1;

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
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // Rows are inflated only when the position is past lastPosition; lastPosition is advanced
        // to each newly inflated position, so earlier positions reuse their cached row.
        if (position != lastPosition && position > lastPosition) {
            // Placeholder rows pad views until its size equals position, so the real row appended
            // next lands at index position. For example, a first call with position 3 adds rows 0
            // to 2 and then the real row at index 3.
            while (views.size() < position) {
                View gap = LayoutInflater.from(context).inflate(R.layout.imgfileadapter, null);
                ViewHolder gapHolder = new ViewHolder();
                gapHolder.image = (ImageView) gap.findViewById(R.id.filephoto_imgview);
                gapHolder.countView = (TextView) gap.findViewById(R.id.filecount_textview);
                gapHolder.nameView = (TextView) gap.findViewById(R.id.filename_textview);
                gap.setTag(gapHolder);
                views.add(gap);
            }
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.imgfileadapter, null);
            holder.image = (ImageView) view.findViewById(R.id.filephoto_imgview);
            holder.countView = (TextView) view.findViewById(R.id.filecount_textview);
            holder.nameView = (TextView) view.findViewById(R.id.filename_textview);
            view.setTag(holder);
            views.add(view);
            lastPosition = position;
        } else {
            // Reuse looks views up by position; skipped positions got placeholder rows above.
            holder = (ViewHolder) views.get(position).getTag();
            view = views.get(position);
        }
        holder.nameView.setText(items.get(position).get(nameKey));
        holder.countView.setText(items.get(position).get(countKey));
        // While the slot is still null, every call starts a new decode, and only a finished load
        // fills the slot so later calls skip the loader.
        if (bitmaps[position] == null) {
            // The callback captures position rather than the holder, and it sets the image on the
            // ImageView the load was started for.
            loader.loadImage(holder.image, new ImageLoadCallback() {
                @Override
                public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
                    bitmaps[position] = bitmap;
                    imageView.setImageBitmap(bitmap);
                }
            }, items.get(position).get(pathKey));
        } else {
            holder.image.setImageBitmap(bitmaps[position]);
        }
        return view;
    }

    class ViewHolder {

        public ImageView image;
        public TextView nameView;
        public TextView countView;
    }

}
