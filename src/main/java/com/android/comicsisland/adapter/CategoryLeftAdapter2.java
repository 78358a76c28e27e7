/*
 * Binds category entries to rows with one text view through a CategoryRightViewHolder: the
 * override a casts and forwards to bindHolder, and b builds the holder via createHolder. Each bind
 * sets the entry's name. The text is grey when selected is exactly "0" and highlighted for any
 * other value. Unlike CategoryLeftAdapter, it keeps the inherited getItem.
 */
package com.android.comicsisland.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.CategoryLeftBean;
import com.facebook.R;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;

public class CategoryLeftAdapter2 extends k {

    // callbacks of the recycler library, forwarded to the typed methods below
    @Override
    public void a(c_2 holder, Object model, int position) {
        bindHolder((CategoryRightViewHolder) holder, (CategoryLeftBean) model, position);
    }

    @Override
    public c_2 b(View rootView) {
        return createHolder(rootView);
    }

    public CategoryLeftAdapter2 (int resourceId) {
        super(resourceId);
    }

    public CategoryRightViewHolder createHolder(View rootView) {
        return new CategoryRightViewHolder(rootView);
    }

    public void bindHolder(CategoryRightViewHolder holder, CategoryLeftBean model, int position) {
        holder.nameView.setText(model.name);
        // Both branches set a colour, so a recycled row always takes the colour of its new entry.
        if(model.selected.equals("0")){
            holder.nameView.setTextColor(Color.parseColor("#666666"));
        }else{
            holder.nameView.setTextColor(Color.parseColor("#e7370c"));
        }
    }

    public static class CategoryRightViewHolder extends c_2 {
        public TextView nameView;

        public CategoryRightViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.text);
        }
    }
}
