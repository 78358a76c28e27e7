/*
 * A ListView subclass that adds nothing: its three constructors only pass their arguments on to
 * ListView, so it behaves exactly like the platform list.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The page list of the landscape reader (pages one under another, fitted to the width).
 */
public class LandReadListView extends ListView {

    public LandReadListView(Context context) {
        super(context);
    }

    public LandReadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LandReadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
