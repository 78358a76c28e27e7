/*
 * Binds each loaded page of the scrolling reader to an image that is sized before its picture
 * arrives, so the list keeps its height while images load. The chapter list from setParts is read
 * by pageUrl through getPartAt, using the page's partIndexForList, to decide whether a server url
 * gets the suffix from sourceConfig. While a page loads, or after it fails, its 1-based number
 * shows over it. Taps go to the callback with the page's data position.
 */
package com.android.comicsisland.adapter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.bean.SourceConfigBean;
import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ComicConfigUtils;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.quadelia.hfrecyleviewlib.BaseHFAdapter;
import com.quadelia.hfrecyleviewlib.ItemClickCallback;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the vertical (scrolling) comic reader: the items are the loaded pages of one or more
 * chapters (each page knows its chapter's place in the chapter list and its own index); the
 * chapter list itself is kept beside them (getDataList / getPartAt). A page is as tall as its
 * width/height ratio gives for the screen width; a tap reports the page's position among pages.
 */
public class ComicReadAdapter extends BaseHFAdapter<SourceReadBean> {

    private final int layoutId;
    private final int screenWidth;
    private SourceConfigBean sourceConfig;
    /**
     * Never null, because setParts swaps null for an empty list, so getPartAt and getDataList need
     * no null check.
     */
    private List<PartInfoBean> parts = new ArrayList<PartInfoBean>();
    private ItemClickCallback pageClickCallback;

    public ComicReadAdapter(int layoutId, int screenWidth) {
        this.layoutId = layoutId;
        this.screenWidth = screenWidth;
    }

    public void setSourceConfig(SourceConfigBean sourceConfig) {
        this.sourceConfig = sourceConfig;
    }

    /** The book's chapters, in the order the reader walks them. */
    public void setParts(List<PartInfoBean> parts) {
        this.parts = parts == null ? new ArrayList<PartInfoBean>() : parts;
    }

    public List<PartInfoBean> getDataList() {
        return parts;
    }

    /**
     * Returns null for any index outside the chapter list, and pageUrl then adds no suffix.
     */
    public PartInfoBean getPartAt(int partIndex) {
        if (partIndex < 0 || partIndex >= parts.size()) {
            return null;
        }
        return parts.get(partIndex);
    }

    public void addPages(List<SourceReadBean> pages) {
        addItems(pages);
    }

    public int getPageCount() {
        return getDataCount();
    }

    /** Page taps, reported with the page's position among the pages. */
    public void setItemClickListener(ItemClickCallback callback) {
        this.pageClickCallback = callback;
        notifyDataSetChanged();
    }

    @Override
    protected android.support.v7.widget.RecyclerView.ViewHolder onCreateDataHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new PageHolder(view);
    }

    @Override
    protected void onBindDataHolder(android.support.v7.widget.RecyclerView.ViewHolder viewHolder,
                                    SourceReadBean page, final int dataPosition) {
        final PageHolder holder = (PageHolder) viewHolder;
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        // The width is the given screen width, or match parent when that is 0 or less; the height
        // comes from pageHeight either way.
        params.width = screenWidth > 0 ? screenWidth : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = pageHeight(page);
        holder.image.setLayoutParams(params);
        // page.index counts from 0, so the first page shows 1; the number stays visible until the
        // image has loaded.
        holder.indexText.setText(String.valueOf(page.index + 1));
        holder.indexText.setVisibility(View.VISIBLE);
        // Clears the picture a recycled holder still shows from an earlier page before the new
        // load starts.
        holder.image.setImageDrawable(null);
        ImageLoader.getInstance().displayImage(pageUrl(page), holder.image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.indexText.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.indexText.setVisibility(View.VISIBLE);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageClickCallback != null) {
                    // The holder's current adapter position is mapped with getRealPosition and
                    // range-checked, so a holder with no position (getAdapterPosition gives -1) or
                    // a position outside the pages reports nothing.
                    int position = getRealPosition(holder.getAdapterPosition());
                    if (position >= 0 && position < getDataCount()) {
                        pageClickCallback.onItemClick(holder, position);
                    }
                }
            }
        });
    }

    private int pageHeight(SourceReadBean page) {
        try {
            // A width or height that is missing or not a whole number throws, and the method falls
            // through to the fallback height below.
            int w = Integer.parseInt(page.width);
            int h = Integer.parseInt(page.height);
            if (w > 0 && h > 0 && screenWidth > 0) {
                // The height keeps the page's ratio at the screen width: 1080 wide with an
                // 800x1200 page gives 1080*1200/800 = 1620. The long product keeps large sizes
                // from overflowing int.
                return (int) ((long) screenWidth * h / w);
            }
        } catch (Exception ignored) {
        }
        // Unknown size: a 3:4 page until the picture is in.
        return screenWidth > 0 ? screenWidth * 4 / 3 : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** The shown url: a downloaded file (or its compressed copy), else the server url with the source's suffix. */
    private String pageUrl(SourceReadBean page) {
        String url = page.imgurl;
        // An empty imgurl falls back to page.url, which then goes through the suffix check below
        // like any other url.
        if (TextUtils.isEmpty(url)) {
            url = page.url;
        } else if (url.startsWith("file://")) {
            // For a local file url, the path is checked on disk. The compressed copy is tried only
            // when the file is missing and isCompressedFile is "1", and it is used only if it
            // exists; otherwise the missing url is kept.
            File file = new File(Uri.parse(url).getPath());
            if (!file.exists() && "1".equals(page.isCompressedFile)) {
                String compressed = CommonUtils.toCompressedFileUrl(url);
                if (new File(Uri.parse(compressed).getPath()).exists()) {
                    url = compressed;
                }
            }
        }
        PartInfoBean part = getPartAt(page.partIndexForList);
        // The suffix is added only to urls starting with "http" (which includes https), when the
        // page's chapter has status "1" and a source config is set. Local files and pages with no
        // known chapter are left as they are.
        if (url != null && url.startsWith("http") && part != null && TextUtils.equals(part.status, "1")
                && sourceConfig != null) {
            url = ComicConfigUtils.addSourceSuffix(sourceConfig, url);
        }
        return url;
    }

    public static class PageHolder extends RecyclerItemListeners {
        ImageView image;
        TextView indexText;

        public PageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.comicRead_listItemImage);
            indexText = (TextView) itemView.findViewById(R.id.comicRead_listItemIndex);
        }
    }
}
