/*
 * Binds StoryFilterListBean entries to holders that hold a cover and a book name. b wraps an item
 * view in a holder that finds both views once. a loads the cover from coverurl and sets the name,
 * each only when its string is non-empty.
 */
package com.android.comicsisland.adapter.story;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.story.StoryFilterListBean;
import com.android.comicsisland.utils.ImageOptions;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StoryFilterAdapter extends k<StoryFilterListBean, StoryFilterAdapter.StoryFilterViewHolder> {

    public StoryFilterAdapter(int resId) {
        super(resId);
    }

    @Override
    public StoryFilterViewHolder b(View itemView) {
        return new StoryFilterViewHolder(itemView);
    }

    @Override
    public void a(StoryFilterViewHolder holder, StoryFilterListBean filterList, int position) {
        // Empty fields skip their update, so a reused holder keeps the earlier row's cover or
        // name.
        if (!TextUtils.isEmpty(filterList.coverurl)) {
            ImageLoader.getInstance().displayImage(filterList.coverurl, holder.cover, ImageOptions.getDisplayOptions(), null);
        }
        if (!TextUtils.isEmpty(filterList.name)) {
            // Names longer than six characters show the first six plus "...", e.g. "Harbor Lights"
            // becomes "Harbor...".
            if (filterList.name.length() > 6) {
                holder.bookName.setText(filterList.name.substring(0, 6) + "...");
            } else {
                holder.bookName.setText(filterList.name);
            }
        }
    }

    public static class StoryFilterViewHolder extends c_2 {
        ImageView cover;
        TextView bookName;

        public StoryFilterViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.verticalcoverImg);
            bookName = (TextView) itemView.findViewById(R.id.bookname);
        }

    }
}
