/*
 * Switches between a three-line ellipsized view and the full text on each tap, keeping the state
 * in one flag.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A book's description: shows the first three lines and the whole text when tapped (a second
 * tap folds it again).
 */
public class ExpandTextView extends TextView implements View.OnClickListener {

    private static final int FOLDED_LINES = 3;

    private boolean expanded;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(FOLDED_LINES);
        setOnClickListener(this);
    }

    /** Shows the text folded. */
    public void updateText(CharSequence text) {
        expanded = false;
        // New text always starts folded, even if the previous text was open.
        setMaxLines(FOLDED_LINES);
        setText(text);
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE lines lifts the limit so the whole text shows.
        setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
    }
}
