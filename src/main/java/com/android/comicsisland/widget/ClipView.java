/*
 * Draws nothing until setRect gives a positive size. It then centres a box of that size, cut down
 * to the view's size, shades four bands around it (above, below, left and right) and outlines the
 * box in white. Only the size of the given rect is used, not its position.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Overlay of the crop screen: darkens everything but the crop area (setRect gives its size; it
 * sits centred) and outlines the area.
 */
public class ClipView extends View {

    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    private Rect rect;
    private float ratio;

    public ClipView(Context context) {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(Color.parseColor("#99000000"));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** The crop's aspect (height / width). */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRect(Rect rect) {
        // A copy, so later changes to the caller's Rect do not move the crop without a redraw.
        this.rect = rect == null ? null : new Rect(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        int cw = Math.min(rect.width(), w);
        int ch = Math.min(rect.height(), h);
        // Example: a 600 by 600 crop in a 1080 by 1920 view sits at left 240, top 660.
        int left = (w - cw) / 2;
        int top = (h - ch) / 2;
        canvas.drawRect(0, 0, w, top, shade);
        canvas.drawRect(0, top + ch, w, h, shade);
        // The side bands span only the crop's height, so no corner is shaded twice.
        canvas.drawRect(0, top, left, top + ch, shade);
        canvas.drawRect(left + cw, top, w, top + ch, shade);
        canvas.drawRect(left, top, left + cw, top + ch, border);
    }
}
