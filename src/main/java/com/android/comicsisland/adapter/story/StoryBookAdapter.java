/*
 * Inflates the given layout per book. On each bind it looks up the cover and four text views by id
 * and fills them from the book's fields, with covers loaded through the shared ImageLoader
 * instance. Views missing from the layout are skipped, so layouts lacking some of these ids still
 * work.
 */
package com.android.comicsisland.adapter.story;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.story.StoryCategoryBookBean;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.BaseHFAdapter;

/**
 * The novels of a category (header/footer list): cover, name, summary, author and read count,
 * in the row layout given.
 */
public class StoryBookAdapter extends BaseHFAdapter<StoryCategoryBookBean> {

    private final int layoutId;

    public StoryBookAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    protected void onBindDataHolder(RecyclerView.ViewHolder holder, StoryCategoryBookBean book, int dataPosition) {
        View v = holder.itemView;
        ImageView cover = (ImageView) v.findViewById(R.id.cover);
        // bn, sm, au and lvct go to bookName, brief, author and weekhits, in that order.
        setText(v, R.id.bookName, book.bn);
        setText(v, R.id.brief, book.sm);
        setText(v, R.id.author, book.au);
        setText(v, R.id.weekhits, book.lvct);
        // The null check lets layouts without a cover view be used.
        if (cover != null) {
            ImageLoader.getInstance().displayImage(book.fm, cover);
        }
    }

    private static void setText(View root, int id, String text) {
        View view = root.findViewById(id);
        // instanceof is false for null too, so a missing id or a non-text view is passed over
        // silently.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
