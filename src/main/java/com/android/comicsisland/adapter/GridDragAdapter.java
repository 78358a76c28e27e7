/*
 * Backs a grid of ChannelItems held in the caller's own list, which add, remove and swap edit in
 * place before redrawing. getView draws each cell from the list plus three flags. The first two
 * cells are drawn disabled. A cell is drawn blank (no text, selected, enabled) when it is the last
 * cell while lastVisible is off, or the swapped-to cell while the drop place is hidden.
 * resetHidden clears the hiding flags and redraws at the end of a move.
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
 * The user's own channels on the channel screen, a grid the user reorders by dragging (DragGrid).
 * While a channel flies in from the other grid the newly added last cell stays blank
 * (setHideEnabled(false)); while a cell is dragged the cell at its drop place stays blank until
 * the drop (setHideDropItem).
 */
public class GridDragAdapter extends BaseAdapter {

    private final Context context;
    private final List<ChannelItem> channels;
    /** False while the last (just added) cell must stay blank. */
    private boolean lastVisible = true;
    /** False while the dragged cell's place must stay blank. */
    private boolean dropItemShown = true;
    /** Place of the dragged cell after the last swap, -1 when none. */
    private int holdPosition = -1;
    /** Set once the user moved a channel. */
    private boolean changed;

    public GridDragAdapter(Context context, List<ChannelItem> channels) {
        this.context = context;
        // The caller's list is used directly, so it sees every move; a null list becomes a new
        // empty one.
        this.channels = channels == null ? new ArrayList<ChannelItem>() : channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        // Positions out of range return null instead of throwing, so a touch outside any cell can
        // be tested for null.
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
        ChannelItem channel = channels.get(position);
        textView.setText(channel.name);
        // Selected and enabled are reset on every bind because a recycled cell may still carry the
        // blank or fixed look.
        textView.setSelected(false);
        textView.setEnabled(true);
        // The first two channels stay in place.
        if (position == 0 || position == 1) {
            textView.setEnabled(false);
        }
        // For example, with eight channels and lastVisible off, cell 7 is blank. After
        // swapItems(3, 5) with setHideDropItem(false), cell 5 is blank as well.
        boolean blank = (changed && position == holdPosition && !dropItemShown)
                || (!lastVisible && position == channels.size() - 1);
        if (blank) {
            textView.setText("");
            textView.setSelected(true);
            textView.setEnabled(true);
        }
        return convertView;
    }

    public void addItem(ChannelItem channel) {
        channels.add(channel);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if (position >= 0 && position < channels.size()) {
            channels.remove(position);
            notifyDataSetChanged();
        }
    }

    /** Moves the dragged channel from one place to the other. */
    public void swapItems(int from, int to) {
        if (from < 0 || to < 0 || from >= channels.size() || to >= channels.size()) {
            return;
        }
        // holdPosition takes the target index, so the blank cell follows the dragged channel to
        // where it now sits.
        holdPosition = to;
        // Remove-then-insert shifts the cells in between. Moving 1 to 4 in [A,B,C,D,E] gives
        // [A,C,D,E,B].
        ChannelItem moved = channels.remove(from);
        channels.add(to, moved);
        // resetHidden does not clear this flag, so it stays set for the adapter's life once any
        // swap happened.
        changed = true;
        notifyDataSetChanged();
    }

    /**
     * There is no redraw here. False blanks the drop cell from the next redraw, such as the one
     * swapItems triggers.
     */
    public void setHideDropItem(boolean shown) {
        this.dropItemShown = shown;
    }

    /**
     * There is no redraw here. Setting false before addItem makes the new last cell blank from its
     * first draw, since addItem redraws.
     */
    public void setHideEnabled(boolean visible) {
        this.lastVisible = visible;
    }

    /** Ends a move: no cell stays blank any more. */
    public void resetHidden() {
        holdPosition = -1;
        dropItemShown = true;
        lastVisible = true;
        notifyDataSetChanged();
    }
}
