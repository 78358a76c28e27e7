/*
 * Keeps all placement of the picture in one Matrix. fitImage computes the fit scale and resets the
 * matrix, zoomBy and drags post changes onto it, and centre runs after every change to pull the
 * picture back over the view or crop area. Every touch goes through a pinch detector and a gesture
 * detector. The gesture detector handles taps and double taps, and onTouchEvent itself handles
 * one-finger drags. The fitted flag makes fitting happen once per picture or size. minScale, which
 * setZoom can raise, is the floor for every zoom, and fitScale times MAX_SCALE is the ceiling.
 */
package com.android.comicsisland.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable picture (image previews, reader pages, the crop screen): pinch to zoom, drag to move,
 * double tap to zoom in and back; taps go to the OnDoubleTapListener or the click listener.
 * For cropping, setClipRect gives the crop area (centred in the view) that the picture must
 * cover, setZoom the starting zoom over the fitted picture, and clip() returns the picture
 * under the crop area.
 */
public class TouchImageView extends ImageView {

    /**
     * The ceiling is a multiple of fitScale, not of the minimum: a fit scale of 0.5 caps zoom at
     * 2.0.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer that currentScale reuses to read the matrix, so no array is allocated per
     * call.
     */
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private GestureDetector.OnDoubleTapListener doubleTapListener;
    /**
     * Scale at which the whole picture fits the view, set by fitImage and used as the base for
     * MAX_SCALE.
     */
    private float fitScale = 1f;
    /**
     * Smallest zoom allowed: fitScale after fitting, or fitScale times the factor passed to
     * setZoom.
     */
    private float minScale = 1f;
    private float aspect;
    private int rotation;
    /**
     * A private copy of the crop area. Only its width and height matter, since visibleClipRect
     * recentres it in the view.
     */
    private Rect clipRect;
    /**
     * Previous touch position, used to turn each move event into a drag delta.
     */
    private float lastX;
    private float lastY;
    /**
     * True once the matrix fits the current picture and view size. It is cleared when either
     * changes so that fitImage runs again.
     */
    private boolean fitted;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix only takes effect in MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch step's factor is applied around the fingers' focus point, so the spot
                // between the fingers stays put.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // An outside listener that consumes the tap wins; otherwise the tap becomes a
                // normal click.
                if (doubleTapListener != null && doubleTapListener.onSingleTapConfirmed(e)) {
                    return true;
                }
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null && doubleTapListener.onDoubleTap(e)) {
                    return true;
                }
                // Toggles the zoom. More than 5% above the minimum, it zooms back to the minimum.
                // Otherwise it zooms to twice the minimum, capped at the maximum. E.g. with
                // minScale and fitScale both 0.5, a double tap at 0.5 goes to min(1.0, 2.0) = 1.0,
                // and the next one returns to 0.5.
                float target = currentScale() > minScale * 1.05f ? minScale : Math.min(minScale * 2f, fitScale * MAX_SCALE);
                // Passed as a factor relative to the current scale, because zoomBy multiplies;
                // zoomBy clamps it again.
                zoomBy(target / currentScale(), e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Reports consumption only when the outside listener consumes the event; the view
                // itself ignores the in-between events of a double tap.
                return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
            }
        });
    }

    public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        this.doubleTapListener = listener;
    }

    /** Pictures are always placed by this view's own matrix; other scale types are ignored. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // The argument is ignored, since any other scale type would stop the matrix from applying.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The new picture makes the old fit stale. If the view has no size yet, fitImage returns
        // at once and onSizeChanged fits the picture later.
        fitted = false;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitted = false;
        fitImage();
    }

    /** The crop's aspect (height / width) the caller works with. */
    public void setAspect(float aspect) {
        this.aspect = aspect;
    }

    public float getAspect() {
        return aspect;
    }

    /** The picture was turned by degrees (the caller sets the turned bitmap next). */
    public void setRota(int degrees) {
        rotation = (rotation + degrees) % 360;
        fitted = false;
    }

    /** The crop area (its size; it sits centred in the view). */
    public void setClipRect(Rect rect) {
        // Copied so later changes to the caller's Rect do not move the crop area; null removes it.
        this.clipRect = rect == null ? null : new Rect(rect);
    }

    /** Zoom over the fitted picture; it is also the smallest zoom allowed. */
    public void setZoom(float zoom) {
        // Ignored when there is no picture or the zoom is not positive.
        if (getDrawable() == null || zoom <= 0) return;
        // Makes sure fitScale is set before it is used as the base; this does nothing if the
        // picture is already fitted.
        fitImage();
        // E.g. fitScale 0.25 and zoom 2 give a minimum and starting scale of 0.5.
        minScale = fitScale * zoom;
        matrix.reset();
        // Reset, then scaled from the origin; centre then moves the picture to the middle of the
        // view or crop area.
        matrix.postScale(minScale, minScale);
        centre();
        setImageMatrix(matrix);
    }

    /** The part of the picture under the crop area (the whole picture without one). */
    public Bitmap clip() {
        Drawable d = getDrawable();
        // Returns null when there is no picture or the view has not been laid out.
        if (d == null || getWidth() == 0 || getHeight() == 0) return null;
        // Draws the picture into a view-sized bitmap through the same matrix as on screen, so the
        // cut matches what is shown. Areas the picture does not cover stay transparent.
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(whole);
        canvas.concat(matrix);
        d.draw(canvas);
        Rect area = visibleClipRect();
        // Cut with the centred crop area, which visibleClipRect keeps inside the view.
        Bitmap result = Bitmap.createBitmap(whole, area.left, area.top, area.width(), area.height());
        // createBitmap can hand back the source itself when the area covers it all, so the whole
        // bitmap is recycled only when a new one was made.
        if (result != whole) whole.recycle();
        return result;
    }

    private Rect visibleClipRect() {
        // No crop area, or an empty one, means the whole view.
        if (clipRect == null || clipRect.width() <= 0 || clipRect.height() <= 0) {
            return new Rect(0, 0, getWidth(), getHeight());
        }
        // Each side is clamped to the view and the area is centred. E.g. a 600x600 crop in a
        // 500x800 view gives 500x600, from (0,100) to (500,700).
        int w = Math.min(clipRect.width(), getWidth());
        int h = Math.min(clipRect.height(), getHeight());
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change makes the old fit stale, so the picture is fitted again for the new size.
        fitted = false;
        fitImage();
    }

    private void fitImage() {
        Drawable d = getDrawable();
        // Skips when the picture is already fitted, or when the picture or the view has no size,
        // since no fit scale can be computed then. fitted stays false so a later call tries again.
        if (fitted || d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        fitted = true;
        // The smaller ratio fits the whole picture inside the view, e.g. a 1000x2000 picture in a
        // 500x800 view gives min(0.5, 0.4) = 0.4.
        fitScale = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
        // Fitting resets any minimum raised by setZoom back to the fit size.
        minScale = fitScale;
        matrix.reset();
        matrix.postScale(fitScale, fitScale);
        centre();
        setImageMatrix(matrix);
    }

    private float currentScale() {
        matrix.getValues(values);
        // Only uniform scales and translations are ever posted, so MSCALE_X alone gives the zoom.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float fx, float fy) {
        float scale = currentScale();
        // Clamped between minScale and fitScale*MAX_SCALE. E.g. at scale 1.0 with a fit of 0.4, a
        // factor of 2 is cut to 1.6.
        float target = Math.max(minScale, Math.min(scale * factor, fitScale * MAX_SCALE));
        // Turned back into a factor relative to the current scale because postScale multiplies.
        float f = target / scale;
        matrix.postScale(f, f, fx, fy);
        centre();
        setImageMatrix(matrix);
    }

    /** Keeps the picture over the view (or the crop area) and centred where it is smaller. */
    private void centre() {
        Drawable d = getDrawable();
        if (d == null) return;
        // The picture's rectangle mapped through the matrix gives its current place on screen.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // With a crop area, the picture is held over that area instead of the whole view.
        Rect bounds = clipRect == null ? new Rect(0, 0, getWidth(), getHeight()) : visibleClipRect();
        float dx = 0;
        float dy = 0;
        // On each axis, a picture narrower than the bounds is centred on them. A wider one moves
        // only when an edge has come inside the bounds, e.g. a left edge at 20 with bounds from 0
        // shifts it by -20.
        if (r.width() <= bounds.width()) {
            dx = bounds.centerX() - r.centerX();
        } else if (r.left > bounds.left) {
            dx = bounds.left - r.left;
        } else if (r.right < bounds.right) {
            dx = bounds.right - r.right;
        }
        if (r.height() <= bounds.height()) {
            dy = bounds.centerY() - r.centerY();
        } else if (r.top > bounds.top) {
            dy = bounds.top - r.top;
        } else if (r.bottom < bounds.bottom) {
            dy = bounds.bottom - r.bottom;
        }
        // Posted after the change that caused it, so callers must call centre before
        // setImageMatrix.
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event first. The method always returns true, so the view keeps
        // receiving the whole gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only with one finger and no pinch running, so a pinch does not also pan.
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    float dx = event.getX() - lastX;
                    float dy = event.getY() - lastY;
                    // The raw delta is applied, and centre then takes back any part that would
                    // uncover the bounds.
                    matrix.postTranslate(dx, dy);
                    centre();
                    setImageMatrix(matrix);
                    // A 1% tolerance keeps float drift after zooming back out from counting as
                    // zoomed.
                    boolean zoomed = currentScale() > minScale * 1.01f;
                    if (getParent() != null) {
                        // A zoomed picture keeps the drag; at fit size the pager may take it.
                        getParent().requestDisallowInterceptTouchEvent(zoomed);
                    }
                }
                // Updated on every move, even during a pinch, so the first drag after it starts
                // without a jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, the reference moves to a remaining finger: index 1 if the
                // first one lifted, else index 0. This keeps the drag from jumping to another
                // finger's position.
                lastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                lastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
                break;
            default:
                break;
        }
        return true;
    }
}
