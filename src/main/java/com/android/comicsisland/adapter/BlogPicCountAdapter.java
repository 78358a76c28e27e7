/*
 * Binds one picture cell in a grid, like BlogPicAdapter, but the ninth cell shows the total
 * picture count given to the constructor instead of a more icon. Cells with the "-2" blogid hide
 * their content, and GIF paths are flagged. Whether a path is loaded from local storage or as
 * given depends on both the post id and the post type.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.facebook.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleTypeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BlogPicCountAdapter extends SingleTypeAdapter {
    private int picCount;
    private String blogId;
    private String blogType;

    DisplayImageOptions imageOptions;

    @Override
    public void bindItem(RecyclerItemListeners holder, Object data, int position) {
        bindPic((BlogPicCountHolder) holder, (WeiboPicUrlBean) data, position);
    }

    @Override
    public RecyclerItemListeners buildViewHolder(View itemView) {
        return createHolder(itemView);
    }

    public void setImageOptions(DisplayImageOptions imageOptions) {
        this.imageOptions = imageOptions;
    }

    public BlogPicCountAdapter(int layoutId, int picCount, String blogId, String blogType) {
        super(layoutId);

        this.picCount = picCount;
        this.blogId = blogId;
        this.blogType = blogType;
    }

    public BlogPicCountHolder createHolder(View itemView) {
        return new BlogPicCountHolder(itemView);
    }

    public void bindPic(BlogPicCountHolder holder, final WeiboPicUrlBean weiboPicUrlBean,final int position) {
        // With picCount 14 the ninth cell (position 8) reads "14张"; with 9 or fewer pictures no
        // cell shows a count.
        if(position == 8 && picCount > 9) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(picCount + "张");
        } else {
            holder.countText.setVisibility(View.GONE);
        }

        // A blogid of "-2" hides image and marker with INVISIBLE, so the cell keeps its place in
        // the grid.
        if(weiboPicUrlBean.blogid!=null&& weiboPicUrlBean.blogid.equals("-2")){
            holder.image.setVisibility(View.INVISIBLE);
            holder.markView.setVisibility(View.INVISIBLE);
        }else{
            holder.image.setVisibility(View.VISIBLE);
            // Case-insensitive substring test: ".GIF" or ".gif" anywhere in the path shows the GIF
            // marker.
            if (weiboPicUrlBean.smallpictureurl.toLowerCase().indexOf(".gif") != -1) {
                holder.markView.setVisibility(View.VISIBLE);
            } else {
                holder.markView.setVisibility(View.GONE);
            }
            if(blogId.equals("-1")&&!blogType.equals("3")){
                ImageLoader.getInstance().displayImage("file://" + weiboPicUrlBean.smallpictureurl, holder.image, imageOptions, null);
            }else{
                ImageLoader.getInstance().displayImage(weiboPicUrlBean.smallpictureurl, holder.image, imageOptions, null);
            }
        }
    }

    public static class BlogPicCountHolder extends RecyclerItemListeners {
        ImageView image;
        ImageView markView;
        TextView countText;

        public BlogPicCountHolder(View itemView) {
            super(itemView);
            image=(ImageView)itemView.findViewById(R.id.image);
            markView=(ImageView)itemView.findViewById(com.comics.hotoon.oversea.R.id.mark);
            // The more id is cast to a TextView here, so the item layout used with this adapter
            // needs a TextView under that id.
            countText=(TextView)itemView.findViewById(com.comics.hotoon.oversea.R.id.more);
        }

    }
}
