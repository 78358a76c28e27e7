/*
 * Binds ExpConfigBean rows into two TextViews of the given row layout through the
 * SingleTypeAdapter hooks. newHolder finds the views once per row, and bindItem fills them for
 * each position.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.ExpConfigBean;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleTypeAdapter;

/**
 * Numbered lines of the grade screen's daily experience breakdown: "1.what" and the experience
 * it gives; the screen numbers its own last line after them.
 */
public class ExpConfigAdapter extends SingleTypeAdapter<ExpConfigAdapter.ExpHolder, ExpConfigBean> {

    public ExpConfigAdapter(int layoutId) {
        super(layoutId);
    }

    @Override
    public ExpHolder newHolder(View itemView) {
        return new ExpHolder(itemView);
    }

    @Override
    public void bindItem(ExpHolder holder, ExpConfigBean item, int position) {
        // Numbers count from 1: position 0 with name "Read" shows "1.Read", and a null name leaves
        // just "1.".
        holder.name.setText((position + 1) + "." + (item.name == null ? "" : item.name));
        // A null expvalue blanks the value view, while "5" shows "+5".
        holder.value.setText(item.expvalue == null ? "" : "+" + item.expvalue);
    }

    public static class ExpHolder extends RecyclerItemListeners {
        TextView name;
        TextView value;

        public ExpHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.expconfig_name);
            value = (TextView) itemView.findViewById(R.id.expconfig_value);
        }
    }
}
