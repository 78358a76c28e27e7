/*
 * Base gesture tool that turns raw touch and pinch callbacks into clicks, long presses, drags,
 * swipes and pinch steps, tracked through a single state field. touchDown records the first point
 * and schedules a delayed long-press check on an Android Handler; touchMove appends points once
 * the finger moves more than 1 pixel; touchUp then classifies the gesture from the recorded points
 * and calls the subclass hooks before reset clears all state. Pinch callbacks track the distance
 * between two fingers and report changes to onPinch. Edge zones derived from the page margins
 * decide whether a long press may fire and, through getCommonZone, let subclasses treat edge drags
 * differently.
 */
package com.peltario.txtreaderlib.viewer.gesture;

import android.os.Handler;

import com.peltario.txtreaderlib.viewer.TextViewer;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.geom.IntPoint;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.layout.ViewState;

import java.util.ArrayList;
import java.util.List;

/**
 * 平移手势工具基类。
 * <p>
 * 继承 {@link TouchListenerAdapter}，内置一个有限状态机来跟踪手指交互生命周期（空闲 → 按下 → 拖拽/长按/滚动/缩放状态），
 * 提供长按检测、滑动方向计算和边缘区域点击命中测试。
 * 所有平移工具（{@link HtmlPanTool}、{@link PicPanTool}）均应继承本类。
 * <p>
 * 子类需实现的抽象方法：
 * <ul>
 *   <li>{@link #onClick(int, int)} — 处理点击事件</li>
 *   <li>{@link #onLongPress(int, int)} — 处理长按事件</li>
 *   <li>{@link #onScroll(int)} — 处理滑动事件</li>
 *   <li>{@link #onDragEnd(int, int)} — 拖拽结束时调用</li>
 *   <li>{@link #getScrollDirection()} — 检测当前滑动方向</li>
 * </ul>
 * </p>
 *
 * @see HtmlPanTool
 * @see PicPanTool
 */
public abstract class PanTool extends TouchListenerAdapter {
    // 手势状态机常量
    
    /** 空闲状态：无手指按下 */
    public static final int STATE_IDLE = 0;
    
    /** 按下状态：手指刚触屏 */
    public static final int STATE_DOWN = 1;
    
    /** 移动状态：有手指移动（但不是滚动） */
    public static final int STATE_MOVE = 2;
    
    /** 长按状态：触发长按事件 */
    public static final int STATE_LONG_PRESS = 3;
    
    /** 滚动状态：单手指滑动（水平或垂直） */
    public static final int STATE_SCROLL = 4;
    
    /** 缩放状态：双手指缩放手势 */
    public static final int STATE_ZOOM = 5;

    /**
     * Viewer this tool is attached to; null until setHost, and while null getLayout and
     * getController return null.
     */
    protected ReaderView host = null;
    /**
     * One of the STATE_ constants; every gesture ends back at STATE_IDLE through reset.
     */
    protected int state = STATE_IDLE;

    /**
     * Wall-clock time of the current press; the long-press task compares it with its captured copy
     * to recognise a press that has since ended.
     */
    protected long downTime = 0;
    protected long lastEventTime = 0;

    protected long lastClickTime = 0;

    /**
     * Pending long-press check, or null when none is scheduled; the handler is created on first
     * use and, as a no-argument Handler, is bound to the calling thread's looper.
     */
    protected Runnable longPressTask = null;
    protected Handler handler = null;
    /**
     * Points of the current press in order: the down point, then each move step larger than 1
     * pixel, then the up point; cleared by reset.
     */
    protected List<IntPoint> points = new ArrayList<IntPoint>();
    protected IntPoint firstPoint = new IntPoint();
    protected IntPoint secondPoint = new IntPoint();

    /**
     * Finger distance at pinch start and at the last change forwarded to onPinch.
     */
    protected double startSpan = 0;
    protected double lastSpan = 0;
    /**
     * Scratch rectangles rebuilt by hitZone on every call.
     */
    protected IntRect leftZone = new IntRect();
    protected IntRect rightZone = new IntRect();

    PanTool() {
        host = null;
        setState(STATE_IDLE);
    }

    protected final void setState(int state) {
        this.state = state;
    }

    public final boolean isIdle() {
        return state == STATE_IDLE;
    }

    public final boolean isDown() {
        return state == STATE_DOWN;
    }

    public final boolean isScrolling() {
        return state == STATE_SCROLL;
    }

    public final boolean isDragging() {
        return state == STATE_MOVE;
    }

    public final boolean isLongPressing() {
        return state == STATE_LONG_PRESS;
    }

    public final boolean isZooming() {
        return state == STATE_ZOOM;
    }

    protected final long elapsedSinceDown() {
        return System.currentTimeMillis() - downTime;
    }

    // ==================== TouchListener 手势回调 ====================

    /**
     * 处理触屏按下事件。仅在空闲状态下接受新手指。
     */
    @Override
    public boolean touchDown(int pointerId, int x, int y) {
        // A down while a gesture is already in progress is consumed without starting a new one.
        if (!isIdle())
            return true;
        points.add(new IntPoint(x, y));
        setState(STATE_DOWN);
        downTime = System.currentTimeMillis();
        lastEventTime = 0;
        // Must come after downTime is set, because the scheduled task captures downTime to
        // recognise this press.
        scheduleLongPress();
        return true;
    }

    /**
     * 处理手指移动。如果在按下或拖拽状态下移动超过 1 像素，进入拖拽状态。
     */
    @Override
    public boolean touchMove(int pointerId, int x, int y) {
        // Once a long press has fired, further moves are ignored until touchUp resets the state.
        if (isLongPressing())
            return true;
        if (!isDown() && !isDragging())
            return true;
        // Distance is measured from the last recorded point, not the first, so slow drags still
        // accumulate points step by step.
        int dx = x - points.get(points.size() - 1).x;
        int dy = y - points.get(points.size() - 1).y;
        // Moves of at most 1 pixel on both axes are dropped as jitter: (100,100) to (101,99) adds
        // nothing, while (100,100) to (103,100) switches to dragging.
        if (Math.abs(dx) > 1 || Math.abs(dy) > 1) {
            if (points.size() > 0) {
                setState(STATE_MOVE);
                addPoint(x, y, dx, dy);
            }
        }
        return true;
    }

    /**
     * 处理触屏抬起事件。如果处于按下或拖拽状态且位置未变，判定为点击；结束后总是重置状态。
     */
    @Override
    public boolean touchUp(int pointerId, int x, int y) {
        if (!isLongPressing()) {
            // The up point is appended so isStationary and the swipe logic see the final position.
            points.add(new IntPoint(x, y));
            // A press whose points all stay within CLICK_SLOP of the first point counts as a click
            // even if it passed through the dragging state.
            if ((isDown() || isDragging()) && isStationary()) {
                // Taps closer together than the long-press timeout are swallowed and lastClickTime
                // still advances: with a 500 ms timeout, taps at 1000, 1300 and 1700 ms fire only
                // the first, since 1700 - 1300 = 400.
                long now = System.currentTimeMillis();
                // 两次点击间隔过短时忽略本次点击
                if (now - lastClickTime > getLayout().highlight.longPressTimeout) {
                    onClick(x, y);
                }
                // Going idle here keeps the drag-end and scroll branches below from also running
                // for a click.
                state = STATE_IDLE;
                lastClickTime = now;
            }
            if (isDragging()) {
                // onDragEnd may switch the state to STATE_SCROLL, which the next check reads, so
                // these two checks must stay in this order.
                onDragEnd(x, y);
            }
            if (isScrolling()) {
                onScroll(getScrollDirection());
            }
        }
        // Every touchUp, including one ending a long press, clears the points and cancels any
        // pending long-press task.
        reset();
        return true;
    }

    /**
     * Cancels the pending long press and records the starting finger distance; a pinch that begins
     * after a long press has fired is ignored.
     */
    @Override
    public boolean pinchStart(int pointerId1, int x1, int y1, int x2, int y2) {
        if (isLongPressing())
            return true;
        cancelLongPress();
        setState(STATE_ZOOM);
        firstPoint.set(x1, y1);
        secondPoint.set(x2, y2);
        startSpan = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        lastSpan = startSpan;
        return true;
    }

    @Override
    public boolean pinchMove(int pointerId1, int x1, int y1, int x2, int y2) {
        // A start distance of 1 pixel or less is ignored so onPinch never scales by a ratio
        // against a near-zero span.
        if (!isZooming() || startSpan <= 1)
            return true;
        double span = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        // onPinch is called only when the distance changed by more than 1 pixel since the last
        // report; its last argument receives the current span.
        if (Math.abs(span - lastSpan) > 1) {
            onPinch(x1, y1, x2, y2, startSpan, span);
            lastSpan = span;
        }
        return true;
    }

    /**
     * Forwards the final positions as one more move, then goes idle without clearing points;
     * touchUp does that.
     */
    @Override
    public boolean pinchEnd(int pointerId1, int x1, int y1, int x2, int y2) {
        pinchMove(pointerId1, x1, y1, x2, y2);
        setState(STATE_IDLE);
        return true;
    }

    // ==================== 生命周期 ====================

    @Override
    public void reset() {
        // Returns every gesture field to its idle value; activate calls this so a newly selected
        // tool starts clean.
        setState(STATE_IDLE);
        points.clear();
        downTime = 0;
        lastEventTime = 0;
        lastSpan = 0;
        startSpan = 0;
        cancelLongPress();
    }

    @Override
    public void activate() {
        reset();
    }

    @Override
    public void setHost(ReaderView host) {
        this.host = host;
    }

    /**
     * Schedules a check that fires after ReaderConstants.LONG_PRESS_DELAY; any earlier check is
     * cancelled first so at most one is pending.
     */
    protected void scheduleLongPress() {
        cancelLongPress();

        final long startTime = downTime;

        longPressTask = new Runnable() {
            public void run() {
                cancelLongPress();
                // The long press fires only if the same press is still down, has not moved beyond
                // CLICK_SLOP, has at most three recorded points and is not a drag that began and
                // left the slop inside one edge zone.
                if ((isDown() || isDragging()) // state down/moving
                        && isStationary() // position static
                        && startTime == downTime // same press
                        && points.size() <= 3 // not a swipe
                        && getCommonZone() == 0) { // middle zone
                    setState(STATE_LONG_PRESS);
                    // Reports the down point, not the current position.
                    onLongPress(points.get(0).x, points.get(0).y);
                }
            }
        };
        if (handler == null)
            handler = new Handler();
        handler.postDelayed(longPressTask, ReaderConstants.LONG_PRESS_DELAY);
    }

    /**
     * handler is non-null whenever longPressTask is, since scheduleLongPress sets both.
     */
    protected void cancelLongPress() {
        if (longPressTask != null)
            handler.removeCallbacks(longPressTask);
        longPressTask = null;
    }

    /**
     * True when every recorded point lies within CLICK_SLOP of the first point; with zero or one
     * point it is always true.
     */
    protected boolean isStationary() {
        if (points.size() > 1) {
            for (IntPoint point : points) {
                if (!isWithinRadius(point.x, point.y, 1))
                    return false;
            }
        }
        return true;
    }

    /**
     * Compares the squared distance from the first point with (CLICK_SLOP * t) squared, so t
     * scales the slop radius; with fewer than two points any position counts as within.
     */
    protected boolean isWithinRadius(int x, int y, float t) {
        if (points.size() < 2)
            return true;
        float dx = points.get(0).x - x;
        float dy = points.get(0).y - y;
        if ((dx * dx + dy * dy) <= ReaderConstants.CLICK_SLOP * ReaderConstants.CLICK_SLOP * t * t)
            return true;
        return false;
    }

    /**
     * Returns 0 for no swipe; otherwise, when vertical travel is at least horizontal travel, 4 for
     * net downward movement and 3 otherwise, else 2 for net leftward or zero and 1 for net
     * rightward movement.
     */
    protected int computeSwipeDirection() {
        if (points.size() < 2)
            return 0;
        IntPoint lastPoint = points.get(points.size() - 1);
        // The end point must leave 1.5 times the click slop around the start to count as a swipe.
        if (isWithinRadius(lastPoint.x, lastPoint.y, 1.5f))
            return 0;
        // neg sums the x deltas and pos the y deltas; negTotal and posTotal sum their absolute
        // values.
        int neg = 0;
        int pos = 0;
        int negTotal = 0;
        int posTotal = 0;
        for (int i = 1; i < points.size(); ++i) {
            int dx = points.get(i).x - points.get(i - 1).x;
            int dy = points.get(i).y - points.get(i - 1).y;
            neg += dx;
            pos += dy;
            negTotal += Math.abs(dx);
            posTotal += Math.abs(dy);
        }
        // For points (0,0), (30,5), (60,10) the totals are 60 horizontal and 10 vertical, and the
        // net x delta of 60 is positive, so the result is 1.
        if (posTotal >= negTotal)
            return pos > 0 ? 4 : 3;
        else
            return neg <= 0 ? 2 : 1;
    }

    /**
     * Returns the edge zone shared by the down point and the first point outside CLICK_SLOP, or 0
     * when they differ, when there are fewer than two points, or when no point left the slop
     * radius.
     */
    protected int getCommonZone() {
        if (points.size() < 2)
            return 0;
        int zone1 = hitZone(points.get(0).x, points.get(0).y);
        int zone2 = 0;
        for (int i = 1; i < points.size(); i++) {
            if (!isWithinRadius(points.get(i).x, points.get(i).y, 1)) {
                zone2 = hitZone(points.get(i).x, points.get(i).y);
                break;
            }
        }
        return zone1 == zone2 ? zone1 : 0;
    }

    protected abstract void onLongPress(int x, int y);

    protected abstract void onDragEnd(int x, int y);

    protected abstract void onScroll(int direction);

    protected void onPinch(int x1, int y1, int x2, int y2, double startSpan, double lastSpan) {
    }

    protected abstract void onClick(int x, int y);

    protected abstract int getScrollDirection();

    protected void addPoint(int x, int y, int dx, int dy) {
        points.add(new IntPoint(x, y));
    }

    /**
     * Returns 3 for the right strip, 1 for the left strip and 0 elsewhere; each strip is an eighth
     * of the page's shorter side, so an 800 by 1200 page gets 100-pixel strips. The right strip is
     * checked first and is active when enabled or when the engine type is not 1.
     */
    protected int hitZone(int x, int y) {
        TextViewer host = getController();
        IntRect pageBounds = host.settings.margins.rect;
        int leftZoneSize = Math.min(pageBounds.width(), pageBounds.height()) / 8;
        if (host.settings.highlight.rightZoneEnabled || host.getEngineType() != 1) {
            rightZone.set(pageBounds.right - leftZoneSize, pageBounds.top, pageBounds.right, pageBounds.bottom);
            if (rightZone.contains(x, y))
                return 3;
        }
        if (host.settings.highlight.leftZoneEnabled) {
            leftZone.set(pageBounds.left, pageBounds.top, pageBounds.left + leftZoneSize, pageBounds.bottom);
            if (leftZone.contains(x, y))
                return 1;
        }
        return 0;
    }

    /**
     * Both accessors return null until setHost has given the tool a host.
     */
    protected final ViewState getLayout() {
        return host == null ? null : host.getHost().settings;
    }

    protected final TextViewer getController() {
        return host == null ? null : host.getHost();
    }

}
