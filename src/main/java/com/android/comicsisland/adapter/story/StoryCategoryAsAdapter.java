/*
 * Binds StoryCategoryAsBean entries to holders with a cover, a title and a count line. b wraps an
 * item view in a holder that finds the three views once. a fills them from fm, cn and bc inside
 * one try block.
 */
package com.android.comicsisland.adapter.story;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.story.StoryCategoryAsBean;
import com.android.comicsisland.utils.ImageOptions;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StoryCategoryAsAdapter extends k<StoryCategoryAsBean, StoryCategoryAsAdapter.StoryCategoryAsViewHolder> {

    public StoryCategoryAsAdapter(int resId) {
        super(resId);
    }

    @Override
    public StoryCategoryAsViewHolder b(View itemView) {
        return new StoryCategoryAsViewHolder(itemView);
    }

    @Override
    public void a(StoryCategoryAsViewHolder holder, StoryCategoryAsBean thirdClassLabel, int position) {
        // Any exception is printed and ends the remaining steps, so a failure in the image call
        // leaves that row's title and count unset.
        try {
            ImageLoader.getInstance().displayImage(thirdClassLabel.fm, holder.cover, ImageOptions.getDisplayOptions(), null);
            holder.title.setText(thirdClassLabel.cn);
            // bc is concatenated as is, so a count of 12 shows "共12本".
            holder.totalHits.setText("共" + thirdClassLabel.bc + "本");
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static class StoryCategoryAsViewHolder extends c_2 {
        private TextView title;
        private ImageView cover;
        private TextView totalHits;

        public StoryCategoryAsViewHolder(View itemView) {
            super(itemView);
            title =  (TextView) itemView.findViewById(R.id.bookName);
            cover = (ImageView) itemView.findViewById(R.id.story_cover);
            totalHits = (TextView) itemView.findViewById(R.id.total_hits);
        }
    }
}
