/*
 * Supplies grid cells, each a thumbnail with a check box, for a list of image file paths. Cell
 * views are cached in views by position, inflated once and reused, and ThumbnailCallback stores
 * decoded thumbnails in bitmaps. A click on a cell forwards the view, its position and its check
 * box to the OnItemCheckListener, and the adapter itself never changes the check state.
 */
package com.android.comicsisland.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    Context context;
    List<String> paths;
    ImageFileLoader loader;
    // the item view cache
    List<View> views;
    // cache the callback result imgs
    public Bitmap[] bitmaps;
    // item check state callback listener
    OnItemCheckListener listener;

    public ImageGridAdapter(Context context, List<String> paths, OnItemCheckListener onItemCheckListener) {
        this.context = context;
        this.paths = paths;
        this.listener = onItemCheckListener;
        bitmaps = new Bitmap[paths.size()];
        loader = new ImageFileLoader(context);
        views = new ArrayList<View>();
    }

    /**
     * getView compares each position against this mark, which starts at -1 and is raised to each
     * position it inflates.
     */
    private int selectedPosition = -1;

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * This replaces the mark getView uses, so positions above the new value take the
     * inflate-and-append branch on their next call.
     */
    public void setSelectedPosition(int position){
    	selectedPosition = position;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // Positions above selectedPosition are inflated and appended; lower ones reuse
        // views.get(position); skipped positions get placeholder views so indices stay aligned.
        if (position != selectedPosition && position > selectedPosition) {
            selectedPosition = position;
            while (views.size() < position) {
                View gap = LayoutInflater.from(context).inflate(R.layout.imgsitem, null);
                ViewHolder gapHolder = new ViewHolder();
                gapHolder.image = (ImageView) gap.findViewById(R.id.imageView1);
                gapHolder.checkBox = (CheckBox) gap.findViewById(R.id.checkBox1);
                gap.setTag(gapHolder);
                views.add(gap);
            }
            view = LayoutInflater.from(context).inflate(R.layout.imgsitem, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.imageView1);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox1);
            view.setTag(holder);
            views.add(view);
        } else {
            holder = (ViewHolder) views.get(position).getTag();
            view = views.get(position);
        }
        // While the slot is null, every call starts another decode for this position.
        if (bitmaps[position] == null) {
            loader.loadImage(holder.image, new ThumbnailCallback(position), paths.get(position));
        } else {
            holder.image.setImageBitmap(bitmaps[position]);
        }
        // A new listener is attached on every call, capturing the current position and the check
        // box of this cell and replacing any earlier listener.
        view.setOnClickListener(new ItemClickListener(position, holder.checkBox));
        return view;
    }

    public interface OnItemCheckListener {

        public void onCheckBoxClick(View view, int position, CheckBox checkBox);

    }

    class ViewHolder {

        CheckBox checkBox;
        ImageView image;
    }

    class ItemClickListener implements View.OnClickListener {

        int position;
        CheckBox checkBox;

        public ItemClickListener(int position, CheckBox checkBox) {
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // A null listener, which the constructor accepts, turns clicks into no-ops.
            if (paths != null && listener != null) {
                listener.onCheckBoxClick(v, position, checkBox);
            }
        }

    }

    public class ThumbnailCallback implements ImageLoadCallback {

        int position;

        public ThumbnailCallback(int position) {
            this.position = position;
        }

        @Override
        public void onImageLoaded(ImageView imageView, Bitmap bitmap) {
            // The slot is filled before the image is shown, so the next getView for this position
            // uses the cache.
            bitmaps[position] = bitmap;
            imageView.setImageBitmap(bitmap);
        }
    }

}
