/*
 * Adds a border around danmaku whose t is nonzero, after the parent has drawn them.
 */
package com.android.comicsisland.danmaku;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import master.flame.danmaku.b.b.a.b_2;
import master.flame.danmaku.b.b.c_2;

/**
 * Draws a danmu like the default drawer, and frames it with a rounded border in its border colour
 * (set for the reader's own danmu).
 */
public class DanmuCacheStuffer extends b_2 {

    private final RectF border = new RectF();

    @Override
    public void a(c_2 danmaku, Canvas canvas, float left, float top, Paint paint) {
        super.a(danmaku, canvas, left, top, paint);
        // Only danmaku with a nonzero t and non-null k get a frame; the rest are drawn as the
        // parent draws them.
        if (danmaku.t != 0 && danmaku.k != null) {
            // The frame is as wide as k's text in the current paint plus u on each side.
            float width = paint.measureText(danmaku.k.toString()) + 2 * danmaku.u;
            // The rectangle runs from s + u above the baseline top to 2u below it, with a corner
            // radius of s / 2.
            border.set(left, top - danmaku.s - danmaku.u, left + width, top + 2 * danmaku.u);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(danmaku.t);
            canvas.drawRoundRect(border, danmaku.s / 2, danmaku.s / 2, paint);
            // The paint is shared, so it is set back to FILL to keep later draws with it filled.
            paint.setStyle(Paint.Style.FILL);
        }
    }
}
