/*
 * Binds WeiboPicUrlBean items to picture cells built from the layout id passed to the k
 * superclass. The overridden b and a forward to createViewHolder and bindViewHolder. Those methods
 * size each cell by the picture's aspect ratio and load its big image with the options set through
 * setOptions.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;

import com.android.comicsisland.bean.WeiboPicUrlBean;
import com.android.comicsisland.widget.AspectRatioRelativeLayout;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WeiboPicAdapter extends k{

    /**
     * Null until setOptions is called; each bind passes whatever value is current at that moment.
     */
    DisplayImageOptions options;

    /**
     * 创建ViewHolder
     */
    @Override
    public c_2 b(View view) {
        return createViewHolder(view);
    }

    /**
     * 绑定Holder
     */
    @Override
    public void a(c_2 holder, Object data, int position) {
            bindViewHolder((PicViewHolder)holder,(WeiboPicUrlBean)data,position);
    }

    public void setOptions(DisplayImageOptions options) {
        this.options = options;
    }


    public WeiboPicAdapter(int layoutResId) {
        super(layoutResId);
    }


    public PicViewHolder createViewHolder(View view) {
        PicViewHolder holder = new PicViewHolder(view);
        return holder;
    }

    public void bindViewHolder(PicViewHolder holder, WeiboPicUrlBean item, int position) {
        // Height divided by width, so a picture 300 high and 200 wide gives 1.5. The cell keeps
        // that ratio even when it is left blank.
        float ratio = Float.valueOf(item.height)/Float.valueOf(item.width);
        holder.rootView.setAspectRatio(ratio);
        if (item.blogid!=null&&item.blogid.equals("-2")){//空块
            holder.picImage.setVisibility(View.INVISIBLE);
            holder.markImage.setVisibility(View.INVISIBLE);
        }else {
            holder.picImage.setVisibility(View.VISIBLE);
            // The GIF mark is decided from the small URL, while the image shown is loaded from the
            // big URL.
            if (item.smallpictureurl.toLowerCase().indexOf(".gif")!=-1) {
                holder.markImage.setVisibility(View.VISIBLE);
            }else{
                holder.markImage.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().displayImage(item.bigpictureurl, holder.picImage, options, null);
        }

    }


    public static class PicViewHolder extends c_2 {
        ImageView picImage;
        ImageView markImage;
        AspectRatioRelativeLayout rootView;

        public PicViewHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding does no findViewById calls.
            picImage = (ImageView) itemView.findViewById(com.facebook.R.id.image);
            markImage = (ImageView) itemView.findViewById(com.comics.hotoon.oversea.R.id.mark);
            rootView = (AspectRatioRelativeLayout) itemView.findViewById(com.comics.hotoon.oversea.R.id.rootView);
        }
    }

}
