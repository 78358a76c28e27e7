/*
 * Fills item_extra_recommend cells from RecommendBean items through BaseListAdapter's hooks, and
 * passes cover loading to the given ImageLoader and options. The cover width is fixed once at
 * construction from the screen width.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.RecommendBean;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Grid (three in a row) of recommended comics shown on an empty shelf: cover, corner text and
 * name; covers keep a 3:4 shape in the cell width.
 */
public class RecommendGridAdapter extends BaseListAdapter<RecommendBean> {

    private final int coverWidth;
    private final ImageLoader imageLoader;
    private final DisplayImageOptions options;

    public RecommendGridAdapter(Context context, int screenWidth, ImageLoader imageLoader, DisplayImageOptions options) {
        // Integer division by three: a 1080 px screen gives 360 px per cover. A width below 3
        // gives 0.
        this.coverWidth = screenWidth / 3;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    @Override
    public int getContentView() {
        return R.layout.item_extra_recommend;
    }

    @Override
    public void initView(View convertView, int position, ViewGroup parent) {
        RecommendBean bean = getItem(position);
        ImageView cover = getView(convertView, R.id.extraRecommend_cover);
        TextView corner = getView(convertView, R.id.extraRecommend_corner);
        TextView name = getView(convertView, R.id.extraRecommend_name);
        if (coverWidth > 0) {
            // The height is three quarters more than... see below
            cover.getLayoutParams().height = coverWidth * 4 / 3;
        }
        name.setText(bean.getBigbook_name());
        // Visibility is set both ways because a recycled cell may still show a corner from another
        // book; null or empty superscript hides it.
        if (TextUtils.isEmpty(bean.superscript)) {
            corner.setVisibility(View.GONE);
        } else {
            corner.setVisibility(View.VISIBLE);
            corner.setText(bean.superscript);
        }
        imageLoader.displayImage(bean.getCoverurl(), cover, options);
    }
}
