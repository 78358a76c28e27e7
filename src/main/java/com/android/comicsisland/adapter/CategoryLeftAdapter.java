/*
 * Binds category entries to rows with one text view: the override a casts the holder and model for
 * bindHolder, and b makes a CategoryLeftViewHolder through createHolder. getItem returns entries
 * typed as CategoryLeftBean. Each bind sets the name and colours it by the entry's selected flag.
 */
package com.android.comicsisland.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.CategoryLeftBean;
import com.facebook.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;

public class CategoryLeftAdapter extends k {

    // callbacks of the recycler library, forwarded to the typed methods below
    @Override
    public void a(c_2 holder, Object model, int position) {
        bindHolder((CategoryLeftViewHolder) holder, (CategoryLeftBean) model, position);
    }

    @Override
    public c_2 b(View rootView) {
        return createHolder(rootView);
    }

    public CategoryLeftAdapter(int resourceId) {
        super(resourceId);
    }

    @Override
    public CategoryLeftBean getItem(int position) {
        return (CategoryLeftBean) super.getItem(position);
    }

    public CategoryLeftViewHolder createHolder(View rootView) {
        return new CategoryLeftViewHolder(rootView);
    }

    public void bindHolder(CategoryLeftViewHolder holder, CategoryLeftBean model, int position) {
        holder.nameView.setText(model.name);
        // Only the exact string "0" gives grey; any other value, such as "1", gives the highlight
        // colour. Because every bind sets one of the two, a recycled row never keeps its old
        // colour.
        if(model.selected.equals("0")){
            holder.nameView.setTextColor(Color.parseColor("#666666"));
        }else{
            holder.nameView.setTextColor(Color.parseColor("#e7370c"));
        }
    }

    public static class CategoryLeftViewHolder extends c_2 {
        public TextView nameView;

        public CategoryLeftViewHolder(View view) {
            super(view);
            // The text view is looked up once per holder.
            nameView = (TextView) view.findViewById(R.id.text);
        }
    }
}
