/*
 * Shows a list of strings as single-choice items and highlights the one at selectedIndex. getView
 * takes the ConstellationViewHolder from a reused view's tag, or inflates
 * item_constellation_layout and stores a new holder. bindItem then sets the text and chooses the
 * selected or unselected color and background. setSelectedIndex stores the new index and calls
 * notifyDataSetChanged, so the visible rows rebind.
 */
package com.android.comicsisland.adapter.story;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

import java.util.List;

public class ConstellationAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    /**
     * Starts at 0, so the first item is highlighted before any selection is made; -1 switches off
     * the color logic in bindItem.
     */
    private int selectedIndex = 0;

    public ConstellationAdapter(Context context, List<String> items){
        this.context = context;
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, while getItem and bindItem still index items directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConstellationViewHolder viewholder;
        if (convertView != null) {
            viewholder = (ConstellationViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_constellation_layout, null);
            viewholder = new ConstellationViewHolder(convertView);
            convertView.setTag(viewholder);
        }
        bindItem(position, viewholder);
        return convertView;
    }

    private void bindItem(int position, ConstellationViewHolder viewholder) {
        viewholder.nameText.setText(items.get(position));
        // With -1 neither branch runs, so a reused view keeps whatever color and background its
        // previous row had.
        if (selectedIndex != -1) {
            if (selectedIndex == position) {
                viewholder.nameText.setTextColor(context.getResources().getColor(R.color.c5));
                viewholder.nameText.setBackgroundResource(R.drawable.grid_check_bg);
            } else {
                viewholder.nameText.setTextColor(context.getResources().getColor(R.color.c6));
                viewholder.nameText.setBackgroundResource(R.drawable.uncheck_bg);
            }
        }
    }

    static class ConstellationViewHolder {
        TextView nameText;

        ConstellationViewHolder(View convertView) {
            // The id comes from com.facebook.R rather than the app's R, so the inflated layout has
            // to contain a view with that id.
            nameText = (TextView) convertView.findViewById(com.facebook.R.id.text);
        }
    }
}
