/*
 * Shows the caller's ChannelItem list as one item_channel_grid cell per channel; add and remove
 * edit that list in place and redraw at once. A single flag shapes the drawing. With lastVisible
 * off, the last cell loses its text and is drawn selected; resetHidden turns the flag back on and
 * redraws.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.comicsisland.bean.ChannelItem;
import com.comics.hotoon.oversea.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The channels the user has not picked, on the channel screen; a tap moves one to the user's
 * grid. While a channel flies in from the user's grid the newly added last cell stays blank
 * (setHideEnabled(false)) until the move ends.
 */
public class OtherGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChannelItem> channels;
    private boolean lastVisible = true;

    public OtherGridAdapter(Context context, List<ChannelItem> channels) {
        this.context = context;
        // The caller's list is used directly; a null one becomes a new empty list.
        this.channels = channels == null ? new ArrayList<ChannelItem>() : channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        // Positions out of range return null rather than throwing, so callers can test a tap's
        // position.
        if (position < 0 || position >= channels.size()) {
            return null;
        }
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_grid, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.text_item);
        textView.setText(channels.get(position).name);
        // Selected is reset on every bind, so a recycled cell that was blank shows normally again.
        textView.setSelected(false);
        // With six channels and the flag off, only cell 5 is blank. After addItem the blank moves
        // to the new cell 6.
        if (!lastVisible && position == channels.size() - 1) {
            textView.setText("");
            textView.setSelected(true);
        }
        return convertView;
    }

    public void addItem(ChannelItem channel) {
        channels.add(channel);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // An out-of-range position is ignored and nothing is redrawn.
        if (position >= 0 && position < channels.size()) {
            channels.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * There is no redraw here. Setting false before addItem makes the incoming channel's cell
     * blank from its first draw.
     */
    public void setHideEnabled(boolean visible) {
        this.lastVisible = visible;
    }

    public void resetHidden() {
        lastVisible = true;
        notifyDataSetChanged();
    }
}
