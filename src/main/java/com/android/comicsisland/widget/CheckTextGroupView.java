/*
 * Turns each CheckText into one TextView, kept in the same order as checkTexts so that child i
 * always shows item i. onMeasure and onLayout run the same flow: tags go left to right with gap
 * between them, and a tag that would pass the right edge starts a new row below the tallest tag of
 * the row before. A tap makes the tapped tag the only checked one, restyles every tag, and reports
 * only that tag. The caller's CheckText objects are the ones changed, so their flags reflect the
 * last tap.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tags (hot search words) laid out in rows that wrap; tapping a tag checks it and reports it to
 * the CheckTextCheckedChangeListener (a list holding the tapped tag).
 */
public class CheckTextGroupView extends ViewGroup {

    /** One tag: its text and the index the caller gives it. */
    public static class CheckText {
        private String text;
        /**
         * Carried for the caller; this view never reads it.
         */
        private int index;
        private boolean checked;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    public interface CheckTextCheckedChangeListener {
        void onCheckedChange(CheckTextGroupView view, List<CheckText> checkTexts);
    }

    /**
     * Holds the given items in child order; the click handler finds each tag's view by this index.
     */
    private final List<CheckText> checkTexts = new ArrayList<CheckText>();
    private CheckTextCheckedChangeListener listener;
    /**
     * 8 dp, both between tags in a row and between rows.
     */
    private final int gap;

    public CheckTextGroupView(Context context) {
        this(context, null);
    }

    public CheckTextGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = dp(8);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setListener(CheckTextCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** Shows these tags in place of the present ones. */
    public void updateCheckTexts(List<CheckText> texts) {
        // Everything is cleared first, so a null list leaves the view empty.
        removeAllViews();
        checkTexts.clear();
        if (texts == null) return;
        checkTexts.addAll(texts);
        for (final CheckText checkText : checkTexts) {
            final TextView tag = new TextView(getContext());
            tag.setText(checkText.getText());
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tag.setGravity(Gravity.CENTER);
            tag.setPadding(dp(12), dp(5), dp(12), dp(5));
            tag.setSingleLine(true);
            // Several tags may start checked, but after the first tap exactly one is.
            style(tag, checkText.isChecked());
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every item's flag is reset, so tapping the checked tag again keeps it the
                    // only checked one.
                    for (int i = 0; i < checkTexts.size(); i++) {
                        CheckText ct = checkTexts.get(i);
                        ct.setChecked(ct == checkText);
                        style((TextView) getChildAt(i), ct.isChecked());
                    }
                    if (listener != null) {
                        // The listener gets an unmodifiable one-item list with the tapped tag,
                        // never the whole set.
                        listener.onCheckedChange(CheckTextGroupView.this, Collections.singletonList(checkText));
                    }
                }
            });
            addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private void style(TextView tag, boolean checked) {
        // A fresh rounded white background on each call; its 1-pixel stroke and the text colour
        // switch between the checked and unchecked colours.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(14));
        bg.setStroke(1, checked ? Color.parseColor("#ff7900") : Color.parseColor("#dddddd"));
        bg.setColor(Color.WHITE);
        tag.setBackgroundDrawable(bg);
        tag.setTextColor(checked ? Color.parseColor("#ff7900") : Color.parseColor("#666666"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width left for tags inside the padding; the view always takes the full width it is
        // offered.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps a tag wider than the row on a row of its own instead of leaving
            // an empty row. Example: maxWidth 300, gap 16, tags 120 wide: the first two bring x to
            // 272, and the third (272 + 120 > 300) starts row two.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            x += w + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The last row adds no trailing gap; resolveSize then fits the total to the parent's
        // height spec.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats the onMeasure pass with the measured widths, so tags land where their height was
        // counted; both loops must stay alike.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + gap;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
