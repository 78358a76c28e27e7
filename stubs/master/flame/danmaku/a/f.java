// Stand-in for the danmaku library's minified danmaku view (master.flame.danmaku.a.f): a View that takes
// danmaku items and flies each across itself from right to left, starting at the item's time on the view's
// own clock. setCallback(cb); a(parser) prepares (cb.a() follows); f() starts the clock; h() resumes and
// i() pauses; a() prepared?; b() running?; a(item) adds; d() clears what is on screen; o() removes all;
// j() releases; a(bool) drawing cache and b(bool) fps display (no effect here).
package master.flame.danmaku.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.b.b.e;
import master.flame.danmaku.b.b.k;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class f extends View {

    /** How long one item takes to cross the view, in ms. */
    private static final long DURATION = 3800;

    private final List<master.flame.danmaku.b.b.c_2> items = new ArrayList<master.flame.danmaku.b.b.c_2>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final e timer = new e();
    private c_2.a_2 callback;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private long startAt;
    private long pausedAt;
    private long pausedTotal;

    public f(Context context) {
        super(context);
    }

    public f(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public f(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(c_2.a_2 callback) {
        this.callback = callback;
    }

    public void a(master.flame.danmaku.b.c.a_2 parser) {
        k parsed = parser == null ? null : parser.parse();
        if (parsed != null) {
            synchronized (items) {
                for (master.flame.danmaku.b.b.c_2 danmaku : parsed) {
                    items.add(danmaku);
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.a();
                }
            }
        });
    }

    /**
     * This does nothing in this stub. The library's view turns its drawing cache on or off here.
     */
    public void a(boolean enableDrawingCache) {
    }

    /**
     * This does nothing in this stub. The library's view draws its frame rate on screen when this
     * is true.
     */
    public void b(boolean showFps) {
    }

    public boolean a() {
        return prepared;
    }

    public boolean b() {
        return started && !paused;
    }

    public void f() {
        started = true;
        paused = false;
        startAt = SystemClock.uptimeMillis();
        pausedTotal = 0;
        postInvalidate();
    }

    public void h() {
        if (!started) {
            f();
        } else if (paused) {
            pausedTotal += SystemClock.uptimeMillis() - pausedAt;
            paused = false;
            postInvalidate();
        }
    }

    public void i() {
        if (started && !paused) {
            paused = true;
            pausedAt = SystemClock.uptimeMillis();
        }
    }

    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pausedAt : SystemClock.uptimeMillis()) - startAt - pausedTotal;
    }

    public void a(master.flame.danmaku.b.b.c_2 danmaku) {
        synchronized (items) {
            if (master.flame.danmaku.b.b.a.c_2.a.mergeDuplicates() && danmaku.k != null) {
                long now = getCurrentTime();
                for (master.flame.danmaku.b.b.c_2 other : items) {
                    if (danmaku.k.toString().equals(String.valueOf(other.k))
                            && Math.abs(other.j - danmaku.j) < DURATION && other.j + DURATION > now) {
                        return;
                    }
                }
            }
            items.add(danmaku);
        }
        postInvalidate();
    }

    public void d() {
        long now = getCurrentTime();
        synchronized (items) {
            Iterator<master.flame.danmaku.b.b.c_2> it = items.iterator();
            while (it.hasNext()) {
                if (it.next().j <= now) {
                    it.remove();
                }
            }
        }
        postInvalidate();
    }

    public void o() {
        synchronized (items) {
            items.clear();
        }
        postInvalidate();
    }

    public void j() {
        started = false;
        paused = false;
        prepared = false;
        callback = null;
        handler.removeCallbacksAndMessages(null);
        o();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        long now = getCurrentTime();
        timer.a = now;
        if (callback != null) {
            callback.a(timer);
        }
        master.flame.danmaku.b.b.a.c_2 config = master.flame.danmaku.b.b.a.c_2.a;
        int max = config.maxOnScreen();
        int width = getWidth();
        int shown = 0;
        boolean pending = false;
        synchronized (items) {
            for (int index = 0; index < items.size(); index++) {
                master.flame.danmaku.b.b.c_2 danmaku = items.get(index);
                long age = now - danmaku.j;
                if (age < 0) {
                    pending = true;
                    continue;
                }
                if (age > DURATION || (max > 0 && shown >= max)) {
                    continue;
                }
                paint.setTextSize(danmaku.s);
                float textWidth = paint.measureText(String.valueOf(danmaku.k)) + 2 * danmaku.u;
                float lineHeight = danmaku.s + 2 * danmaku.u + 4;
                int lanes = Math.max(1, (int) (getHeight() / Math.max(1f, lineHeight)));
                float left = width - (width + textWidth) * age / DURATION;
                // In this stub, an item's row comes only from its index in the list, so items can
                // overlap. The library places each item in a free row.
                float top = (index % lanes) * lineHeight + danmaku.u + danmaku.s;
                config.stuffer().a(danmaku, canvas, left, top, paint);
                shown++;
            }
        }
        if ((shown > 0 || pending) && !paused) {
            postInvalidateOnAnimation();
        }
    }
}
