/*
 * Binds the parts of one story to rows with a title, a current-part marker and a lock or status
 * icon. Callers set the story, the selected part id and the text width through setters before rows
 * bind. a then compares each part's vid with selectedVid to color the title, narrow it and show
 * the marker. The icon text's visibility and drawable come from a chain of checks: whether a story
 * is set, UserStateUtil.isNewUser(), and the part's free and VIP-free flags.
 */
package com.android.comicsisland.adapter.story;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.bean.story.StoryPartBean;
import com.android.comicsisland.utils.UserStateUtil;
import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.a.a_2;
import com.quadelia.hfrecyleviewlib.c_2;
import com.quadelia.hfrecyleviewlib.k;

public class StoryPartAdapter extends k<StoryPartBean, StoryPartAdapter.StoryPartViewHolder> {

    private StoryBean story;
    private String selectedVid;
    private int maxTextWidth;
    private boolean enableHighlight;

    public StoryPartAdapter(int dataArrayId) {
        super(dataArrayId);
    }

    public void setStory(StoryBean story) {
        this.story = story;
    }

    public void setSelectedVid(String selectedVid) {
        this.selectedVid = selectedVid;
    }

    public void setEnableHighlight(boolean enableHighlight){
        this.enableHighlight = enableHighlight;
    }

    public void setMaxTextWidth(int maxWidth){
        // Takes four times a_2.a(16.0F) off the given width; maxTextWidth stays 0 until this is
        // called, so it should be set before rows bind.
        maxTextWidth = maxWidth - a_2.a(16.0F) * 4;
    }

    @Override
    public StoryPartViewHolder b(View itemView) {
        return new StoryPartViewHolder(itemView);
    }

    @Override
    public void a(StoryPartViewHolder holder, StoryPartBean part, int position) {
        // The vid is turned into a string and compared with TextUtils.equals, so a null
        // selectedVid marks no part as playing.
        boolean isPlaying = TextUtils.equals(selectedVid, String.valueOf(part.getVid()));
        holder.titleText.setText(part.getVn());
        holder.titleText.setTextColor(holder.itemView.getContext().getResources().getColor(isPlaying ? R.color.c5 : R.color.c3));
        // The playing row loses one more a_2.a(16.0F) to leave room for the location icon shown on
        // the next line.
        holder.titleText.setMaxWidth(maxTextWidth - (isPlaying ? a_2.a(16.0F) : 0));
        holder.locationIcon.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        // Checks run in order: no story gives a blank, visible view with no drawable, isNewUser()
        // returning false hides it, a free part shows it blank, and otherwise the drawable depends
        // on isVipFree().
        if (story == null) {
            holder.clockText.setText("");
            holder.clockText.setVisibility(View.VISIBLE);
            holder.clockText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (!UserStateUtil.isNewUser()) {
            holder.clockText.setVisibility(View.GONE);
        } else if (part.isFree()) {
            holder.clockText.setText("");
            holder.clockText.setVisibility(View.VISIBLE);
            holder.clockText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            holder.clockText.setVisibility(View.VISIBLE);
            Context context = holder.itemView.getContext();
            // Parts that are not VIP-free get vip_lock and VIP-free parts get part_vip_bg; each
            // branch clears the text and replaces the left drawable, so a reused row does not keep
            // the other icon.
            if (!part.isVipFree()) {
                holder.clockText.setText("");
                holder.clockText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.vip_lock), null, null, null);
            } else {
                holder.clockText.setText("");
                holder.clockText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.part_vip_bg), null, null, null);
            }
        }
    }

    public static class StoryPartViewHolder extends c_2 {
        TextView clockText;
        ImageView locationIcon;
        TextView titleText;

        public StoryPartViewHolder(View itemView) {
            super(itemView);
            clockText = (TextView) itemView.findViewById(R.id.kReaderIndex_partClock);
            locationIcon = (ImageView) itemView.findViewById(R.id.kReaderIndex_partLocation);
            titleText = (TextView) itemView.findViewById(R.id.kReaderIndex_partTitle);
        }
    }
}
