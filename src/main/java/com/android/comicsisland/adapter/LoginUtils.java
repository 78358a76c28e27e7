/*
 * Passes its arguments to UpdateBookAdapter, with 0 as the third constructor argument. Each
 * non-null page of books is appended through addBooks, and a null page is ignored.
 */
package com.android.comicsisland.adapter;

import android.content.Context;

import com.android.comicsisland.bean.UpdateBookBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Updated comics of the older store home, under the name that screen gives the adapter: the
 * cells of UpdateBookAdapter (cover and name), a page of books appended at a time.
 */
public class LoginUtils extends UpdateBookAdapter {

    public LoginUtils(Context context, int itemWidth, ImageLoader imageLoader, DisplayImageOptions displayOptions) {
        super(context, itemWidth, 0, imageLoader, displayOptions);
    }

    public void addItems(List<UpdateBookBean> books) {
        if (books != null) {
            addBooks(books);
        }
    }
}
