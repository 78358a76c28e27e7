/*
 * Binds HotStoryBean entries to holders that hold a cover image and a book name. b wraps an item
 * view in a HotStoryViewHolder that looks up both views once. a loads the cover from fm and sets
 * the name, cut to six characters when it is longer.
 */
package com.android.comicsisland.adapter.story;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.story.HotStoryBean;
import com.android.comicsisland.utils.ImageOptions;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HotStoryAdapter extends k<HotStoryBean, HotStoryAdapter.HotStoryViewHolder> {

    public HotStoryAdapter(int resId) {
        super(resId);
    }

    @Override
    public HotStoryViewHolder b(View itemView) {
        return new HotStoryViewHolder(itemView);
    }

    @Override
    public void a(HotStoryViewHolder holder, HotStoryBean hotStory, int position) {
        // An empty or null fm skips the load, so a reused holder keeps the cover it showed before.
        if (!TextUtils.isEmpty(hotStory.fm)) {
            ImageLoader.getInstance().displayImage(hotStory.fm, holder.cover, ImageOptions.getDisplayOptions(), null);
        }
        // bn must not be null; names over six characters show the first six plus "...", e.g.
        // "Moonlit Tales" becomes "Moonli...".
        if (hotStory.bn.length() > 6) {
            holder.bookName.setText(hotStory.bn.substring(0, 6) + "...");
        } else {
            holder.bookName.setText(hotStory.bn);
        }
    }

    public static class HotStoryViewHolder extends c_2 {
        ImageView cover;
        TextView bookName;

        public HotStoryViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.verticalcoverImg);
            bookName = (TextView) itemView.findViewById(R.id.bookname);
        }

    }
}
