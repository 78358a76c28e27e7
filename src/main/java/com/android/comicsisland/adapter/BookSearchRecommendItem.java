/*
 * Fills one recommendation row of a search list from a BookShopBannerBean. getContentView supplies
 * the row layout, and initView is called with that layout's view for each position. It looks up
 * the four child views, sets their text from the bean at pos, and starts an asynchronous cover
 * load through the shared ImageLoader using the options passed to the constructor.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.BookShopBannerBean;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BookSearchRecommendItem extends BaseListAdapter<BookShopBannerBean> {

    public DisplayImageOptions imageOptions;

    public BookSearchRecommendItem(DisplayImageOptions imageOptions){
        this.imageOptions = imageOptions;
    }

    @Override
    public int getContentView() {
        return R.layout.item_booklist_search_recommend;
    }

    @Override
    public void initView(View view, int pos, ViewGroup parent) {
        ImageView coverView = (ImageView) getView(view, R.id.book_cover);
        TextView nameView = (TextView) getView(view, R.id.bookname);
        TextView authorView = (TextView) getView(view, R.id.bookauthor);
        TextView briefView = (TextView) getView(view, R.id.bookbrief);
        BookShopBannerBean bean = getItem(pos);
        nameView.setText(bean.name);
        // Each label is a string resource followed directly by a raw bean field, with no separator
        // added here; the author line uses description and the brief line uses title.
        authorView.setText(parent.getContext().getString(R.string.detail_author) + bean.description);
        briefView.setText(parent.getContext().getString(R.string.brief_synopsis) + bean.title);

        // The null listener means no load callbacks are handled.
        ImageLoader.getInstance().displayImage(bean.imageurl,
                coverView, imageOptions, null);
    }
}
