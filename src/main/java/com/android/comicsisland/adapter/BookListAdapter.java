/*
 * Uses VisitBookAdapter's rows for subject and special search results; the only addition is
 * setVisitBooks, which sets which books carry the badge.
 */
package com.android.comicsisland.adapter;

import android.content.Context;

import com.android.comicsisland.bean.VisitBookModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Comic results of a subject / special search: the rows of VisitBookAdapter (cover, name,
 * author, reads, end badge); books of the visit list get the hot badge.
 */
public class BookListAdapter extends VisitBookAdapter {

    public BookListAdapter(Context context, DisplayImageOptions imageOptions, ImageLoader imageLoader,
                           boolean fromTag) {
        // fromTag: the search was opened from a tag (the screen's "TAG" extra); rows look the same.
        super(context, imageOptions, imageLoader);
    }

    /** Books the user's visit list holds; their rows show the hot badge. */
    public void setVisitBooks(List<VisitBookModel> books) {
        // Copies the given books so later edits to the caller's list do not change the badges, and
        // null clears them; the redraw applies the new set to the visible rows.
        setBookIds(books == null ? new ArrayList<VisitBookModel>() : new ArrayList<VisitBookModel>(books));
        notifyDataSetChanged();
    }
}
