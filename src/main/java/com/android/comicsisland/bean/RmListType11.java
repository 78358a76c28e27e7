/*
 * Renders one recommended comic row with a title, a hot description, a cover and a discount badge,
 * and shows the cover in either a GIF view or a plain image view depending on its URL. buildHolder
 * inflates the row layout, and the nested Viewholder looks up the child views once;
 * bindDataToHolder then fills them for each entity. A GIF cover is fetched as bytes on a
 * background thread through PrefsUtils.loadBytes and played on the UI thread. Any other cover goes
 * through the shared ImageLoader with the inherited imageOptions.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.entitys.ComicRecommendEntity;
import com.android.comicsisland.gifview.GifImageView;
import com.android.comicsisland.preferences.PrefsUtils;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.nostra13.universalimageloader.core.ImageLoader;

public class RmListType11 extends RmListBasicType<ComicRecommendEntity, RmListType11.Viewholder> {

    /**
     * Returns the same constant for every entity, so every row built by this class shares one view
     * type and one holder layout.
     */
    @Override
    public int getType(ComicRecommendEntity entity) {
        return 112;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        // Passing parent with attachToRoot false lets the layout params in the XML resolve, while
        // leaving the adding of the view to the RecyclerView.
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview11, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, ComicRecommendEntity entity, int position) {
        holder.bookName.setText(entity.getBookName());
        holder.hotDesc.setText(entity.getHotDesc());
        final String url=entity.getCoverUrl();
        if(!TextUtils.isEmpty(url)){
            // The test lowercases the URL and looks for the substring anywhere, so "a.GIF?w=1"
            // takes the GIF branch, and so does any URL with ".gif" earlier in its path.
            if(url.toLowerCase().contains(".gif")){
                holder.gifImageView.setVisibility(View.VISIBLE);
                holder.coverImg.setVisibility(View.GONE);
                // The bytes are loaded off the main thread and handed to the view on the main thread.
                // The URL is kept as the view's tag, so a late result for a recycled row is dropped.
                holder.gifImageView.setTag(url);
                // A new thread is started on each bind of a GIF cover; the final url is captured
                // by both runnables.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                         final byte[] bytes=PrefsUtils.loadBytes(url);
                            // post moves the setBytes and play calls onto the view's UI thread,
                            // because views may only be touched there.
                            holder.gifImageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!url.equals(holder.gifImageView.getTag())) {
                                        return;
                                    }
                                    try {
                            //流转gifView
                            holder.gifImageView.setBytes(bytes);
                            holder.gifImageView.play();
                            if (holder.gifImageView.getGifWidth() != 0) {
                                holder.gifImageView.getGifHeight();
                            }
                                    }catch (Exception e){

                                    }
                                }
                            });
                        }catch (Exception e){

                        }
                    }
                }).start();
            }else {
                // Both visibilities are set on every bind because holders are recycled; a row that
                // last showed a GIF must hide the GIF view again.
                holder.coverImg.setVisibility(View.VISIBLE);
                holder.gifImageView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(url, holder.coverImg, imageOptions,null);
            }

        }else {
            // With no cover URL, the placeholder drawable is set as the background of coverImg and
            // the GIF view is hidden.
            holder.coverImg.setBackgroundResource(R.drawable.loading_bookrack_z);
            holder.gifImageView.setVisibility(View.GONE);
        }
        // The badge is set on every bind so a recycled row never keeps the previous entity's
        // badge.
        holder.discount.setVisibility(entity.hasDisccount()?View.VISIBLE:View.GONE);
    }

    public static class Viewholder extends RecyclerItemListeners {

        ImageView coverImg, discount;
        GifImageView gifImageView;
        TextView bookName, hotDesc;
        RelativeLayout typeView11;

        /**
         * Builds a holder with no click or long-click listener.
         */
        public Viewholder(View itemView) {
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            coverImg = (ImageView) itemView.findViewById(R.id.rmTypeView11_coverImg);
            bookName = (TextView) itemView.findViewById(R.id.rmTypeView11_bookName);
            hotDesc = (TextView) itemView.findViewById(R.id.rmTypeView11_desc);
            discount = (ImageView) itemView.findViewById(R.id.rmTypeView11_discount);
            gifImageView=(GifImageView)itemView.findViewById(R.id.rmTypeView11_gif);
            typeView11 = (RelativeLayout) itemView.findViewById(R.id.type_view11);
        }
    }

}
