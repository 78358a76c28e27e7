/*
 * Binds auto-renewal payment channels into the rows of a single-type recycler adapter. Each row
 * shows the channel name and a state label chosen by whether the channel is signed. The screen
 * registers clicks on the state view through setChildClickListener, which hands them to the base
 * adapter's addChildClickListener.
 */
package com.android.comicsisland.adapter;

import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.bean.AutoBuyChannelBean;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.RecyclerItemListeners;
import com.quadelia.hfrecyleviewlib.SingleTypeAdapter;

/**
 * Payment channels that can renew the VIP membership automatically: the channel's name and a
 * state button (cancel the signed renewal, or turn it on), whose clicks the screen handles.
 */
public class AutoBuyChannelAdapter extends SingleTypeAdapter<AutoBuyChannelAdapter.ChannelHolder, AutoBuyChannelBean> {

    public AutoBuyChannelAdapter(int layoutId) {
        super(layoutId);
    }

    /** Clicks on the child view with this id; the view's tag is the row's adapter position. */
    public void setChildClickListener(int viewId, View.OnClickListener listener) {
        addChildClickListener(viewId, listener);
    }

    @Override
    public ChannelHolder newHolder(View itemView) {
        return new ChannelHolder(itemView);
    }

    @Override
    public void bindItem(ChannelHolder holder, AutoBuyChannelBean item, int position) {
        holder.name.setText(item.getChannelName());
        // Signed channels offer cancelling; unsigned ones offer turning renewal on.
        holder.state.setText(item.isSigned() ? R.string.autobuy_channel_cancel : R.string.autobuy_channel_open);
    }

    /**
     * Finds the two text views once, when the row is created, so bindItem only has to set their
     * text.
     */
    public static class ChannelHolder extends RecyclerItemListeners {
        TextView name;
        TextView state;

        public ChannelHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.autobuyVipChannel_name);
            state = (TextView) itemView.findViewById(R.id.autobuyVipChannel_state);
        }
    }
}
