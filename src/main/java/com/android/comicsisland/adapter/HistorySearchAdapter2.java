/*
 * Binds each search-history entry's keyword into a row's text view. The overridden a casts its
 * holder and item to HistoryViewHolder and HistorySearchBean and passes them to bindView. The
 * overridden b passes to createViewHolder, whose holder looks up the icon and text views once, so
 * later binds only set text.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.HistorySearchBean;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;

public class HistorySearchAdapter2 extends k {
    public HistorySearchAdapter2(int mLayoutId) {
        super(mLayoutId);
    }

    public HistoryViewHolder createViewHolder(View itemView) {
        return new HistoryViewHolder(itemView);
    }

    public void bindView(HistoryViewHolder historyViewHolder, HistorySearchBean itemData, int position) {
        historyViewHolder.text.setText(itemData.keyword);
    }

    @Override
    public void a(c_2 holder, Object item, int pos) {
        // Both casts throw ClassCastException if the item is not a HistorySearchBean or the holder
        // was not built through b.
        bindView((HistoryViewHolder)holder,(HistorySearchBean)item,pos);
    }

    @Override
    public c_2 b(View itemView) {
        return createViewHolder(itemView);
    }

    public static class HistoryViewHolder extends c_2{

        ImageView     icon;
        TextView      text;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.history_item_icon);
            text = (TextView)  itemView.findViewById(R.id.history_item_text);
        }
    }
}
