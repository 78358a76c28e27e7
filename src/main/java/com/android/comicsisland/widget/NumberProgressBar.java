/*
 * setMax and setProgress store clamped values and invalidate; onDraw then works out the label and
 * both line lengths from those two numbers and the view's width. The reached line, the label and
 * the unreached line are drawn left to right, with a 4 dp gap on each side of the label. The
 * measured height is only tall enough for the text.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin progress bar with the percentage written at the end of the reached part (sticker
 * package downloads). setProgress takes 0..max (100 by default).
 */
public class NumberProgressBar extends View {

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        reachedPaint.setColor(Color.parseColor("#ff7900"));
        reachedPaint.setStrokeWidth(2 * density);
        unreachedPaint.setColor(Color.parseColor("#dddddd"));
        unreachedPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.parseColor("#ff7900"));
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        // A zero or negative max falls back to 100, which keeps the divisions in onDraw from
        // dividing by zero.
        this.max = max > 0 ? max : 100;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max; with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is 1.6 times the text size plus vertical padding; resolveSize lets an
        // exact or smaller parent limit override it.
        int wanted = (int) (textPaint.getTextSize() * 1.6f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer percentage, truncated: progress 1 of max 3 gives 33%.
        String text = (progress * 100 / max) + "%";
        float textWidth = textPaint.measureText(text);
        float gap = 4 * getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float cy = getHeight() / 2f;
        // Room for the label and its two gaps is reserved at the right, so at full progress the
        // text ends at the right edge. Example: width 300, no padding, text 30, gap 8 and progress
        // 50 of 100 end the line at (300 - 30 - 16) * 0.5 = 127.
        float reachedEnd = left + (right - left - textWidth - 2 * gap) * progress / max;
        canvas.drawLine(left, cy, reachedEnd, cy, reachedPaint);
        float textX = reachedEnd + gap;
        // Shifting the baseline by half of descent plus ascent centres the glyphs vertically on
        // the line.
        canvas.drawText(text, textX, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float restStart = textX + textWidth + gap;
        // Near full progress there is no room left, so the unreached line is skipped.
        if (restStart < right) {
            canvas.drawLine(restStart, cy, right, cy, unreachedPaint);
        }
    }
}
