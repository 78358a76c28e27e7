/*
 * List adapter for the partner app's novels, built on BaseListAdapter. It names the
 * item_book_list3 row layout, and initView fills the cover, title and author from the book at the
 * row's position using the cached child lookups.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BookListBean;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Novels of the partner reading app's list: cover, title and author; a tap opens the book there.
 */
public class BookListAdapter3 extends BaseListAdapter<BookListBean.ZhuiShuBean> {

    private final DisplayImageOptions imageOptions;
    private final ImageLoader imageLoader;

    public BookListAdapter3(DisplayImageOptions imageOptions, ImageLoader imageLoader) {
        super();
        this.imageOptions = imageOptions;
        // A null loader falls back to the shared ImageLoader instance.
        this.imageLoader = imageLoader == null ? ImageLoader.getInstance() : imageLoader;
    }

    /** Replaces the books; the caller refreshes the list. */
    public void setBooks(List<BookListBean.ZhuiShuBean> books) {
        // Writes the inherited field directly with a copy, so the caller's list is not shared;
        // null gives an empty list.
        list = books == null ? new ArrayList<BookListBean.ZhuiShuBean>()
                : new ArrayList<BookListBean.ZhuiShuBean>(books);
    }

    @Override
    public int getContentView() {
        return R.layout.item_book_list3;
    }

    @Override
    public void initView(View view, int position, ViewGroup parent) {
        // getView caches these lookups per row, so recycled rows skip findViewById.
        ImageView cover = getView(view, R.id.book_list3_cover);
        TextView title = getView(view, R.id.book_list3_title);
        TextView author = getView(view, R.id.book_list3_author);
        BookListBean.ZhuiShuBean book = list.get(position);
        imageLoader.displayImage(book.cover, cover, imageOptions);
        title.setText(book.title);
        author.setText(book.author);
    }
}
