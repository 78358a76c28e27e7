package com.android.comicsisland.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Makes a page image zoomable: pinch or double tap zooms (up to 3x) around the finger, a drag
 * moves the zoomed page, and a single tap goes to the SingleTapListener2 (the reader uses tap
 * zones for its menu and page turns).
 */
public class PhotoViewAttacher implements View.OnTouchListener {

    public interface SingleTapListener2 {
        void onSingleTap(MotionEvent ev);
    }

    private static final float MAX_ZOOM = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private SingleTapListener2 singleTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                fitWidth();
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = currentZoom();
                zoom(scale > 1.05f ? 1f / scale : 2f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (currentZoom() > 1.01f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                    return true;
                }
                return false;
            }
        });
        fitWidth(); // a reused view is laid out already
    }

    /** As the library does once the view is laid out: the page's base fills the view's width. */
    private void fitWidth() {
        Drawable d = imageView.getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0) return;
        float scale = (float) imageView.getWidth() / d.getIntrinsicWidth();
        baseMatrix.setScale(scale, scale);
        zoomMatrix.reset();
        apply();
    }

    public void setOnSingleTapListener(SingleTapListener2 listener) {
        this.singleTapListener = listener;
    }

    private float currentZoom() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoom(float factor, float fx, float fy) {
        float scale = currentZoom();
        float target = Math.max(1f, Math.min(scale * factor, MAX_ZOOM));
        zoomMatrix.postScale(target / scale, target / scale, fx, fy);
        apply();
    }

    private void apply() {
        Drawable d = imageView.getDrawable();
        if (d == null || imageView.getWidth() == 0) return;
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            // The page's own fit becomes the base that the zoom works on.
            baseMatrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        // Keep the zoomed page over the view.
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(r);
        float dx = 0;
        float dy = 0;
        int w = imageView.getWidth();
        int h = imageView.getHeight();
        if (r.width() <= w) dx = (w - r.width()) / 2f - r.left;
        else if (r.left > 0) dx = -r.left;
        else if (r.right < w) dx = w - r.right;
        if (r.height() <= h) dy = (h - r.height()) / 2f - r.top;
        else if (r.top > 0) dy = -r.top;
        else if (r.bottom < h) dy = h - r.bottom;
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.postTranslate(dx, dy);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        if (currentZoom() > 1.01f && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
