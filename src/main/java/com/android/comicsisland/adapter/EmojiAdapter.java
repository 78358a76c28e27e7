/*
 * Supplies a grid with one centred, single-line TextView per face string. Each cell is built in
 * code rather than inflated from a layout, and recycled TextViews are reused. Item ids are simply
 * positions.
 */
package com.android.comicsisland.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Grid of text faces (emoticons) shown under the post/reply inputs; a tap inserts
 * faces[position] into the input (the screens keep the array themselves).
 */
public class EmojiAdapter extends BaseAdapter {

    private final String[] faces;

    public EmojiAdapter(String[] faces) {
        // A null array becomes an empty one, so getCount returns 0 and the grid shows nothing
        // instead of failing.
        this.faces = faces == null ? new String[0] : faces;
    }

    @Override
    public int getCount() {
        return faces.length;
    }

    @Override
    public String getItem(int position) {
        return faces[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView faceView;
        // Only a recycled TextView is reused; any other view gets a fresh cell, so styling happens
        // once per new cell.
        if (convertView instanceof TextView) {
            faceView = (TextView) convertView;
        } else {
            faceView = new TextView(parent.getContext());
            // Forty dp become pixels through the display density; at density 2.0 the cell is 80 px
            // tall.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    parent.getResources().getDisplayMetrics());
            faceView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            faceView.setGravity(Gravity.CENTER);
            faceView.setSingleLine(true);
            faceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            faceView.setTextColor(Color.DKGRAY);
        }
        // Text is set on every call because a recycled cell still carries the face it showed
        // before.
        faceView.setText(faces[position]);
        return faceView;
    }
}
