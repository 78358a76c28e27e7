/*
 * Fills a grid of square picture cells from WeiboPicUrlBean items, marking GIFs and opening
 * BlogImagePreviewActivity when a cell is tapped. Cells are filled from BaseListAdapter's getItem.
 * The tap, however, sends the whole picUrls list given to the constructor, with the tapped
 * position as an index into that list rather than into the adapter's own items.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.comicsisland.activity.BlogImagePreviewActivity;
import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.utils.DensityUtils;
import com.android.comicsisland.utils.ScreenUtils2;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NinePicAdapter extends BaseListAdapter<WeiboPicUrlBean> {

    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private ArrayList<WeiboPicUrlBean> picUrls;

    public NinePicAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions imageOptions, ArrayList<WeiboPicUrlBean> picUrls) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.imageOptions = imageOptions;
        this.picUrls = picUrls;
    }

    @Override
    public int getContentView() {
        return R.layout.blog_ninepic_girdview_item;
    }

    @Override
    public void initView(View view, final int position, ViewGroup viewGroup) {
        ImageView image = (ImageView) getView(view, com.facebook.R.id.image);
        ImageView markView = (ImageView) getView(view, R.id.mark);
        final WeiboPicUrlBean weiboPicUrlBean = getItem(position);
        // For example, a 1080px screen with dip2px(40) at 120 gives (1080-120)/3 = 320px, the
        // height set below.
        int itemWidth = (ScreenUtils2.getScreenWidth(context)- DensityUtils.dip2px(context,40))/3;
        // 设置GridView子View的宽度的高度，以达到Item为正方形
        RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)image.getLayoutParams();
        layoutParams.height = itemWidth;
        image.setLayoutParams(layoutParams);

        // Case-insensitive substring test on the path; ".gif" anywhere in it shows the marker.
        if (weiboPicUrlBean.smallpictureurl.toLowerCase().indexOf(".gif") != -1) {
            markView.setVisibility(View.VISIBLE);
        } else {
            markView.setVisibility(View.GONE);
        }
        imageLoader.displayImage(weiboPicUrlBean.smallpictureurl, image, imageOptions, null);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BlogImagePreviewActivity.class);
                Bundle mBundle = new Bundle();
                // The full list goes in a Bundle under "mBundle" as a Serializable, with the
                // tapped index and a "from" value naming NewWeiboDetailActivity.
                mBundle.putSerializable("picurls", picUrls);
                intent.putExtra("mBundle", mBundle);
                intent.putExtra("position", position);
                intent.putExtra("from", "NewWeiboDetailActivity");
                context.startActivity(intent);
            }
        });
    }
}
