/*
 * Binds a section header entity to its row: the title always, the title colour only when the
 * entity gives one, the icon only when it has a URL, and the more link by isShowMore. The same
 * flag sets the click view's tag, so the tag is the section position when more is shown and 1000
 * otherwise.
 */
package com.android.comicsisland.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.entitys.ListHeaderEntity;
import com.comics.hotoon.oversea.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;

/**
 * Header row of a recommend page section: icon, title and a "more" link. The clickable view
 * (type1_click_view) is tagged with the row's data position, or 1000 when the header has no
 * "more" link, so the page's topic click handler can find the section.
 */
public class RmListType1 extends RmListBasicType<ListHeaderEntity, RmListType1.Viewholder> {

    /** Tag of a header that opens nothing. */
    private static final int NO_TARGET_TAG = 1000;

    @Override
    public int getType(ListHeaderEntity entity) {
        // View-type id; it must stay distinct from the other RmListType ids.
        return 100;
    }

    @Override
    public RecyclerItemListeners buildHolder(ViewGroup parent) {
        // Inflates with attachToRoot false, so the RecyclerView attaches the row itself; the
        // parent's context keeps its theme.
        return new Viewholder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recommend_typeview1, parent, false));
    }

    @Override
    public void bindDataToHolder(Viewholder holder, ListHeaderEntity entity, int position) {
        holder.title.setText(entity.getName());
        // A colour of 0 means none is given; any other value is a colour resource id resolved
        // through the item's resources.
        if (entity.getTitleColor() != 0) {
            holder.title.setTextColor(holder.itemView.getResources().getColor(entity.getTitleColor()));
        }
        // A null or empty icon URL hides the icon with GONE, so the title takes its space instead
        // of a blank image.
        if (TextUtils.isEmpty(entity.getIcon())) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(entity.getIcon(), holder.icon, imageOptions, null);
        }
        holder.more.setVisibility(entity.isShowMore() ? View.VISIBLE : View.GONE);
        // Example: with isShowMore true at position 3 the tag is 3; with false it is 1000 whatever
        // the position.
        holder.clickView.setTag(entity.isShowMore() ? position : NO_TARGET_TAG);
    }

    public static class Viewholder extends RecyclerItemListeners {

        View clickView;
        ImageView icon;
        TextView title, more;

        public Viewholder(View itemView) {
            // Builds the holder with no click listeners.
            this(itemView, null, null);
        }

        public Viewholder(View itemView, OnItemClickListener listener, OnItemLongClickListener onItemLongClickListener) {
            super(itemView, listener, onItemLongClickListener);
            clickView = itemView.findViewById(R.id.type1_click_view);
            icon = (ImageView) itemView.findViewById(R.id.rmTypeView1_icon);
            title = (TextView) itemView.findViewById(R.id.rmTypeView1_title);
            more = (TextView) itemView.findViewById(R.id.rmTypeView1_more);
        }
    }
}
