/*
 * Shows a four-column grid of theme cells, each a centred dark-grey TextView showing its item's
 * title. The cells come from a ListItemList that setDataModel replaces and that the inner adapter
 * reads on every call. The two static fields are shared by all instances and last for the process;
 * no code in this class reads or writes them.
 */
package com.peltario.txtreaderlib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.peltario.txtreaderlib.model.ListItem;
import com.peltario.txtreaderlib.model.ListItemList;

/**
 * Grid of reading themes. Each cell is a ListItem whose tag is the theme; the selected theme id and
 * the time stamp of the applied theme are kept for the whole process.
 */
public class ThemePageGirdView extends GridView {

    /** Id of the theme picked last (stored by the settings). */
    public static long currentSelection = 0;
    /** Time stamp of the theme applied last. */
    public static long themeTimestamp = 0;

    private ListItemList dataModel = new ListItemList();
    private final ThemeAdapter adapter = new ThemeAdapter();

    public ThemePageGirdView(Context context) {
        this(context, null);
    }

    public ThemePageGirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        setAdapter(adapter);
    }

    public ListItemList getDataModel() {
        return dataModel;
    }

    public void setDataModel(ListItemList items) {
        // A null list becomes an empty one, so getCount and getView never work on null.
        dataModel = items != null ? items : new ListItemList();
        // Tells the grid to rebuild its cells from the new list.
        adapter.notifyDataSetChanged();
    }

    private class ThemeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataModel.size();
        }

        @Override
        public Object getItem(int position) {
            return dataModel.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so an item's id changes when the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only when it is a TextView; otherwise a new one is built.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            // A 48 dp minimum cell height, for example 144 px at density 3.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    parent.getResources().getDisplayMetrics());
            cell.setMinHeight(size);
            cell.setGravity(Gravity.CENTER);
            cell.setTextColor(Color.DKGRAY);
            ListItem item = dataModel.get(position);
            // A null item or a null title gives an empty cell instead of an exception.
            cell.setText(item == null || item.title == null ? "" : item.title);
            return cell;
        }
    }
}
