/*
 * Holds one sticker source at a time (a bitmap, a non-bitmap drawable, or a GIF movie kept by the
 * GifMovieView base), and each setter clears the other two before refresh. The sticker sits at
 * centerX/centerY, set once to the middle of the first non-empty measure and later moved only by
 * touch; its scale and rotation are the base class's mScale and mDegree. onDraw draws still
 * content itself and leaves GIF frames to the base class, and every measure and draw first hands
 * the centre to setViewCenterPoint.
 */
package com.android.comicsisland.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.comicsisland.widget.GifMovieView;

/**
 * A sticker (still picture, or animated GIF) laid over a picture being edited (DIY comic,
 * watermark). The view covers its parent and draws the sticker around a centre point: one
 * finger moves it, two fingers scale and turn it. While editable it shows a dashed frame; the
 * GIF export reads its frames through GifMovieView (initDecode, getFrameCount, getDelay,
 * drawNextFrameToCanvas).
 */
public class SingleTouchView extends GifMovieView {

    /**
     * Pinch scale bounds: 0.2 to 5 times the content size.
     */
    private static final float MIN_SCALE = 0.2f;
    private static final float MAX_SCALE = 5f;

    private Bitmap bitmap;
    private Drawable drawable;
    private boolean editable = true;
    /**
     * Set once the first non-empty size has centred the sticker, so later layouts keep a moved
     * sticker where the user left it.
     */
    private boolean placed;
    private int centerX;
    private int centerY;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Last single-finger position, from which each move's drag offset is taken.
     */
    private float lastX;
    private float lastY;
    /**
     * Finger spacing, finger angle, scale and rotation when the second finger landed; a pinch is
     * measured against these, and startDistance 0 means no pinch is under way.
     */
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startDegree;
    /**
     * Whether this gesture began on the sticker; moves are refused otherwise.
     */
    private boolean touching;

    public SingleTouchView(Context context) {
        this(context, null);
    }

    public SingleTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    /** A still sticker. */
    public void setImageBitamp(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.drawable = null;
        setMovie(null);
        refresh();
    }

    /** A still sticker (a drawable, e.g. a watermark). */
    @Override
    public void setImageDrawable(Drawable drawable) {
        // Bitmap drawables go down the bitmap path; other drawables are drawn through setBounds at
        // their intrinsic size.
        if (drawable instanceof BitmapDrawable) {
            setImageBitamp(((BitmapDrawable) drawable).getBitmap());
            return;
        }
        this.drawable = drawable;
        this.bitmap = null;
        setMovie(null);
        refresh();
    }

    /** An animated sticker from a GIF resource. */
    public void setGif(int resId) {
        bitmap = null;
        drawable = null;
        setMovieResource(resId);
        refresh();
    }

    /** An animated sticker from a GIF file. */
    public void setGif(String path) {
        bitmap = null;
        drawable = null;
        setMoviePath(path);
        refresh();
    }

    public boolean isGif() {
        return getMovie() != null;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        invalidate();
    }

    public boolean isEditable() {
        return editable;
    }

    /** Redraws (and re-places) the sticker. */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    private int contentWidth() {
        if (isGif()) return getMovie().width();
        if (bitmap != null) return bitmap.getWidth();
        // A drawable with no intrinsic size reports -1, which becomes 0 here, so nothing is framed
        // or hit.
        return drawable == null ? 0 : Math.max(0, drawable.getIntrinsicWidth());
    }

    private int contentHeight() {
        if (isGif()) return getMovie().height();
        if (bitmap != null) return bitmap.getHeight();
        return drawable == null ? 0 : Math.max(0, drawable.getIntrinsicHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view takes whatever size its parent offers; only an unspecified spec falls back to
        // the content size.
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? contentWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? contentHeight() : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        // Example: a first measure of 1080 by 1920 puts the centre at 540, 960; a zero size leaves
        // it unplaced until a real size arrives.
        if (!placed && w > 0 && h > 0) {
            placed = true;
            centerX = w / 2;
            centerY = h / 2;
        }
        setViewCenterPoint(centerX, centerY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        setViewCenterPoint(centerX, centerY);
        super.onDraw(canvas);
        int cw = contentWidth();
        int ch = contentHeight();
        // GIF frames come from super.onDraw, so this block draws only still content, moved to the
        // centre, then rotated, then scaled.
        if (!isGif() && (bitmap != null || drawable != null)) {
            canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate(mDegree % 360);
            canvas.scale(mScale, mScale);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, -cw / 2f, -ch / 2f, null);
            } else {
                // Splitting a size as cw / 2 and cw - cw / 2 keeps the bounds exactly cw wide:
                // width 7 gives -3 to 4.
                drawable.setBounds(-cw / 2, -ch / 2, cw - cw / 2, ch - ch / 2);
                drawable.draw(canvas);
            }
            canvas.restore();
        }
        // The frame uses scaled half-sizes instead of scaling the canvas, so the dashed stroke
        // keeps its width at any zoom.
        if (editable && cw > 0 && ch > 0) {
            canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate(mDegree % 360);
            float hw = cw * mScale / 2f;
            float hh = ch * mScale / 2f;
            canvas.drawRect(-hw, -hh, hw, hh, framePaint);
            canvas.restore();
        }
    }

    private boolean hits(float x, float y) {
        float hw = contentWidth() * mScale / 2f;
        float hh = contentHeight() * mScale / 2f;
        // Turns the touch point by -mDegree about the centre into the sticker's own axes, then
        // tests it against the scaled half-sizes. Example: at 90 degrees, a 100 by 40 sticker at
        // scale 1 holds a point 45 pixels below the centre but not one 45 pixels to its right.
        double angle = Math.toRadians(-mDegree);
        float dx = x - centerX;
        float dy = y - centerY;
        double rx = dx * Math.cos(angle) - dy * Math.sin(angle);
        double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
        return Math.abs(rx) <= hw && Math.abs(ry) <= hh;
    }

    private static float distance(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private static float angle(MotionEvent e) {
        // Angle in degrees, -180 to 180, of the line from pointer 0 to pointer 1.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false here means the view gets no more events of this gesture, and the
                // touch goes to views below.
                if (!hits(event.getX(), event.getY())) {
                    touching = false;
                    return false;
                }
                touching = true;
                setEditable(true);
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third changes nothing.
                if (event.getPointerCount() == 2) {
                    startDistance = distance(event);
                    startAngle = angle(event);
                    startScale = mScale;
                    startDegree = mDegree;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touching) return false;
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    // Example: fingers 100 pixels apart at scale 1, spread to 250, give scale 2.5,
                    // clamped to 0.2 to 5; the rotation adds how far the finger line has turned
                    // since the pinch began.
                    mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * distance(event) / startDistance));
                    mDegree = startDegree + angle(event) - startAngle;
                } else {
                    // One finger drags: the centre moves by the finger's offset since the last
                    // event, cut to whole pixels.
                    centerX += (int) (event.getX() - lastX);
                    centerY += (int) (event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the pinch and moves the drag origin to a finger still
                // down, so the sticker does not jump when dragging resumes.
                startDistance = 0;
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a gesture leaves the frame shown; only setEditable(false) hides it.
                touching = false;
                startDistance = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
