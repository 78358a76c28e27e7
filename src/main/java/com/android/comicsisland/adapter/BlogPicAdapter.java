/*
 * Binds one cell of the nine-picture grid that BlogListAdapter3 builds for a draft row. Each
 * WeiboPicUrlBean fills an image view, with a GIF marker and, on the last cell, a more marker.
 * BlogListAdapter3 creates one instance per row bind and calls setImageOptions before setItems. It
 * also passes the outer post type, which decides whether a path is loaded as a local file or as
 * given.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.facebook.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleTypeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BlogPicAdapter extends SingleTypeAdapter {
    private String blogId;
    private String blogType;
    private boolean showMoreFlag;

    /**
     * Stays null until setImageOptions is called; it is passed unchanged to every image load.
     */
    DisplayImageOptions imageOptions;

    @Override
    public void bindItem(RecyclerItemListeners holder, Object data, int position) {
        bindPic((BlogPicHolder) holder, (WeiboPicUrlBean) data, position);
    }

    @Override
    public RecyclerItemListeners buildViewHolder(View itemView) {
        return createHolder(itemView);
    }

    public void setImageOptions(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public BlogPicAdapter(int layoutId,boolean showMoreFlag,String blogId, String blogType) {
        super(layoutId);

        this.showMoreFlag = showMoreFlag;
        this.blogId = blogId;
        this.blogType = blogType;
    }

    public BlogPicHolder createHolder(View itemView) {
        return new BlogPicHolder(itemView);
    }

    public void bindPic(BlogPicHolder holder, final WeiboPicUrlBean weiboPicUrlBean,final int position) {
        // Position 8 is the ninth cell, the last one BlogListAdapter3 keeps after trimming, so the
        // more marker appears only there and only when pictures were dropped.
        if(position == 8 && showMoreFlag) {
            holder.moreView.setVisibility(View.VISIBLE);
        } else {
            holder.moreView.setVisibility(View.GONE);
        }

        // A blogid of "-2" hides the cell's image and marker with INVISIBLE rather than GONE, so
        // the cell still takes its space in the grid.
        if(weiboPicUrlBean.blogid!=null&& weiboPicUrlBean.blogid.equals("-2")){
            holder.image.setVisibility(View.INVISIBLE);
            holder.markView.setVisibility(View.INVISIBLE);
        }else{
            holder.image.setVisibility(View.VISIBLE);
            // GIF detection is a case-insensitive substring test on the path, so ".GIF" and ".gif"
            // anywhere in the URL both count.
            if (weiboPicUrlBean.smallpictureurl.toLowerCase().indexOf(".gif") != -1) {
                holder.markView.setVisibility(View.VISIBLE);
            } else {
                holder.markView.setVisibility(View.GONE);
            }
            if(blogType.equals("3")){
                ImageLoader.getInstance().displayImage(weiboPicUrlBean.smallpictureurl, holder.image, imageOptions, null);
            }else{
                ImageLoader.getInstance().displayImage("file://" + weiboPicUrlBean.smallpictureurl, holder.image, imageOptions, null);
            }
        }
    }

    public static class BlogPicHolder extends RecyclerItemListeners {
        ImageView image;
        ImageView markView;
        ImageView moreView;

        public BlogPicHolder(View itemView) {
            super(itemView);
            image=(ImageView)itemView.findViewById(R.id.image);
            markView=(ImageView)itemView.findViewById(com.comics.hotoon.oversea.R.id.mark);
            moreView=(ImageView)itemView.findViewById(com.comics.hotoon.oversea.R.id.more);
        }

    }
}
