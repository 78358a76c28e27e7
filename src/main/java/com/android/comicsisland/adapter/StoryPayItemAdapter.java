/*
 * Builds its own four choices at construction and shows them as bordered text cells. Colour marks
 * each state: light grey when disabled, orange when checked, darker grey otherwise. The border is
 * drawn in that same colour. getCheckedPosition reads the checked flags back.
 */
package com.android.comicsisland.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.bean.story.StoryPartPayBean;
import com.android.comicsisland.bean.story.StoryPayItemBean;
import com.comics.hotoon.oversea.R;

/**
 * The choices of the novel chapter purchase: this chapter, or the next 10, 50 or 100; a choice
 * larger than the chapters left (partIdsSize) cannot be taken. The first choice starts checked.
 */
public class StoryPayItemAdapter extends BaseListAdapter<StoryPayItemBean> {

    private static final int[] SIZES = {1, 10, 50, 100};

    public StoryPayItemAdapter(StoryPartPayBean payBean) {
        // A null payBean or a partIdsSize below 1 counts as one chapter left, so the
        // single-chapter choice is always enabled. With 30 left, 1 and 10 are enabled and 50 and
        // 100 are not.
        int left = payBean == null ? 1 : Math.max(1, payBean.partIdsSize);
        for (int size : SIZES) {
            StoryPayItemBean item = new StoryPayItemBean();
            item.partSize = String.valueOf(size);
            item.enable = size <= left;
            list.add(item);
        }
        // The first choice is checked even before any tap, so a purchase always has a selection.
        list.get(0).checked = true;
    }

    /** Position of the checked choice (0 when none is). */
    public int getCheckedPosition() {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).checked) {
                return i;
            }
        }
        // Falling back to 0 matches the first choice, which starts checked.
        return 0;
    }

    @Override
    public int getContentView() {
        return R.layout.item_extra_pay_choice;
    }

    @Override
    public void initView(View convertView, int position, ViewGroup parent) {
        StoryPayItemBean item = getItem(position);
        TextView text = getView(convertView, R.id.extraPayChoice_text);
        // "1" uses the single-chapter string. Other sizes are parsed back to a number and
        // formatted into story_pay_item_more.
        text.setText("1".equals(item.partSize)
                ? parent.getContext().getString(R.string.story_pay_item_one)
                : parent.getContext().getString(R.string.story_pay_item_more, Integer.parseInt(item.partSize)));
        int color = !item.enable ? Color.parseColor("#cccccc")
                : item.checked ? Color.parseColor("#ff7900") : Color.parseColor("#666666");
        text.setTextColor(color);
        GradientDrawable bg = new GradientDrawable();
        // The radius is six dp in pixels, so density 3 gives 18 px. The stroke is 2 px at any
        // density.
        bg.setCornerRadius(6 * parent.getResources().getDisplayMetrics().density);
        bg.setStroke(2, color);
        // A new drawable is made per bind so each cell's border takes its own colour.
        text.setBackgroundDrawable(bg);
    }
}
