/*
 * List adapter for the portrait reader's scrolling mode, handing out one image view per page.
 * getView reuses an ImageView row when one is offered, sizes it to the chosen width and to the
 * height from rowHeight, then loads the picture from pageUrl. The width is the given screen width,
 * else the list view's measured width, else match-parent. rowHeight scales the page's declared
 * size to that width or falls back to one screen. pageUrl prefers a local file and switches to its
 * compressed copy when the original is gone.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a chapter for the portrait reader's scrolling list mode: one full-width image per row.
 * A row is as tall as the page's width/height ratio gives for the screen width, or one screen
 * high while the size is unknown.
 */
public class BookDataStore extends BaseAdapter {

    private final Context context;
    private List<SourceReadBean> pages;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;
    private final int screenHeight;
    private final int screenWidth;
    private final ListView listView;

    public BookDataStore(Context context, List<SourceReadBean> pages, ImageLoader imageLoader,
                         DisplayImageOptions options, int screenHeight, int screenWidth, ListView listView) {
        this.context = context;
        // A null page list becomes empty so getCount never fails.
        this.pages = pages == null ? new ArrayList<SourceReadBean>() : pages;
        this.imageLoader = imageLoader == null ? ImageLoader.getInstance() : imageLoader;
        this.options = options;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.listView = listView;
    }

    public void setList(List<SourceReadBean> pages) {
        this.pages = pages == null ? new ArrayList<SourceReadBean>() : pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public SourceReadBean getItem(int position) {
        return pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView pageView;
        // Only an ImageView row can be reused; anything else is replaced with a new FIT_XY image
        // view.
        if (convertView instanceof ImageView) {
            pageView = (ImageView) convertView;
        } else {
            pageView = new ImageView(context);
            pageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        SourceReadBean page = pages.get(position);
        int width = screenWidth > 0 ? screenWidth : (listView != null ? listView.getWidth() : 0);
        if (width <= 0) {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        pageView.setLayoutParams(new AbsListView.LayoutParams(width, rowHeight(page, width)));
        imageLoader.displayImage(pageUrl(page), pageView, options);
        return pageView;
    }

    private int rowHeight(SourceReadBean page, int width) {
        try {
            int w = Integer.parseInt(page.width);
            int h = Integer.parseInt(page.height);
            if (w > 0 && h > 0 && width > 0) {
                // Scales the page to the row width, with a long product so large sizes do not
                // overflow: an 800 by 2400 page at width 1080 gives 1080 * 2400 / 800 = 3240.
                return (int) ((long) width * h / w);
            }
        } catch (Exception ignored) {
        }
        // Reached for missing, unparseable or non-positive sizes, and for a match-parent width of
        // -1: the row is one screen high, or wrap-content when the screen height is unknown.
        return screenHeight > 0 ? screenHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** The page's shown url: the local file (or its compressed copy), else the server url. */
    private static String pageUrl(SourceReadBean page) {
        String url = page.imgurl;
        if (TextUtils.isEmpty(url)) {
            return page.url;
        }
        // Only local files marked as compressed are checked; if the file is missing and its
        // compressed counterpart exists, the counterpart is shown, otherwise the original url is
        // kept.
        if (url.startsWith("file://") && "1".equals(page.isCompressedFile)) {
            File file = new File(Uri.parse(url).getPath());
            if (!file.exists()) {
                String compressed = CommonUtils.toCompressedFileUrl(url);
                if (new File(Uri.parse(compressed).getPath()).exists()) {
                    return compressed;
                }
            }
        }
        return url;
    }
}
