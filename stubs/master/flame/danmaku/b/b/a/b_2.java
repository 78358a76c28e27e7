// Stand-in for the danmaku library's minified BaseCacheStuffer (master.flame.danmaku.b.b.a.b_2): draws one
// danmaku item; a(...) draws its text at (left, baseline top) with the item's size and colour, with a
// stroke when the global style asks for one.
package master.flame.danmaku.b.b.a;

import android.graphics.Canvas;
import android.graphics.Paint;

public class b_2 {

    public void a(master.flame.danmaku.b.b.c_2 danmaku, Canvas canvas, float left, float top, Paint paint) {
        if (danmaku.k == null) {
            return;
        }
        String text = danmaku.k.toString();
        paint.setTextSize(danmaku.s);
        float stroke = c_2.a.strokeWidth();
        if (stroke > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(0xFF000000);
            canvas.drawText(text, left + danmaku.u, top, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // This stub draws only the optional stroke and the filled text. The item's border colour t
        // is never drawn, unlike in the library.
        paint.setColor(danmaku.n);
        canvas.drawText(text, left + danmaku.u, top, paint);
    }
}
