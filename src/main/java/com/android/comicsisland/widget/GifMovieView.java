/*
 * ImageView that plays an animated GIF through android.graphics.Movie, loaded from a raw resource,
 * a file path or a given Movie; when no gif attribute is set, it falls back to a background image.
 * onMeasure scales the movie down to fit the offered size and records the scale and center point.
 * onDraw derives the playback position from the uptime clock, draws that frame translated, rotated
 * and scaled, and then asks for another draw while the view is visible, which keeps the animation
 * looping. Pausing freezes the position, and the visibility callbacks stop or restart the redraw
 * loop. A separate GifDecoder path, prepared by initDecode, draws decoded frames onto a canvas the
 * caller supplies.
 */
package com.android.comicsisland.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Path;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.utils.GifDecoder;

/**
 * GifMovieView用法很简单。在程序里面加入：
 * <com.android.comicsisland.widget.GifMovieView
 * android:id="@+id/custom_gif_1"
 * android:layout_width="fill_parent"
 * android:layout_height="fill_parent"
 * app:gif="@raw/a" />
 * 在xml里面设置gif文件的路径即可。
 */
public class GifMovieView extends ImageView {
    // desired duration if none specified
    private static final int DEFAULT_MOVIEW_DURATION = 1000;


    // movie resource
    private int mMovieResourceId;
    // fallback image resource
    private int mImgResourceId;
    private String mMoviePath;


    @SuppressWarnings("unused")
    private static final String TAG = "GifMovieView";
    // movie resource
    protected Movie mMovie;

    // current desired animation time
    private int mCurrentAnimationTime = 0;

    // start time, for calculating the desired animation time
    private long mMovieStart;

    // view scaling factor
    protected float mScale = 1;

    // view's center point
    private int mCenterX;
    private int mCenterY;

    /**
     * Rotation in degrees, applied around the center point and taken modulo 360, so 450 draws as
     * 90.
     */
    protected float mDegree = 0;

    // view's measured height & width
    // calculated in onMeasure:
    private int mMeasuredMovieWidth;
    private int mMeasuredMovieHeight;

    // offset of the movie inside the view:
    private float mLeft;
    private float mTop;
    private GifDecoder gifDecoder;

    // desired pause state
    private volatile boolean mPaused = false;
    // whether the view is currently visible
    private boolean mVisible = true;

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setViewAttributes(context, attrs, defStyle);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifMovieView(Context context) {
        this(context, null);
    }

    @SuppressLint("NewApi")
    private void setViewAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Forces software rendering on API 11 and above, where hardware acceleration is available;
        // Movie frames are drawn on this software canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

            /* The attributes you want to retrieve */
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.GifMoviewView, defStyle,
                com.comics.hotoon.oversea.R.style.Widget_GifMoviewView);
        // -1 marks a missing gif attribute. Only in that case is the img fallback read and set as
        // the background, so a view with a gif never gets it.
        mMovieResourceId = a.getResourceId(R.styleable.GifMoviewView_gif, -1);

        if(mMovieResourceId==-1){
            mImgResourceId = a.getResourceId(R.styleable.GifMoviewView_img,-1);
            if(mImgResourceId!=-1) setBackgroundResource(mImgResourceId);
        }
        mPaused = a.getBoolean(R.styleable.GifMoviewView_paused, false);
        a.recycle();
        // see if the gif is present
        if (mMovieResourceId != -1)
            mMovie = Movie.decodeStream(getResources().openRawResource(
                    mMovieResourceId));
    }

    /**
     * Decodes the resource and requests layout so that onMeasure recomputes scale and size. The
     * center set here from the raw movie size is replaced by the scaled center during measure. If
     * decoding yields null, onDraw draws nothing.
     */
    public void setMovieResource(int movieResId) {
        this.mMovieResourceId = movieResId;
        mMovie = Movie.decodeStream(getResources().openRawResource(
                mMovieResourceId));
        if (mMovie != null) {
            setViewCenterPoint(mMovie.width() / 2, mMovie.height() / 2);
        }
        requestLayout();
    }

    public void setMoviePath(String moviePath) {
        this.mMoviePath = moviePath;
        mMovie = Movie.decodeFile(mMoviePath);
        if (mMovie != null) {
            setViewCenterPoint(mMovie.width() / 2, mMovie.height() / 2);
        }
        requestLayout();
    }

    /**
     * Decodes like setMovieResource but skips requestLayout. Measured size and scale stay as
     * computed for the previous movie until a layout pass runs, for example through updateMyView.
     */
    public void setMovieResWithoutUI(int movieResId) {
        this.mMovieResourceId = movieResId;
        mMovie = Movie.decodeStream(getResources().openRawResource(
                mMovieResourceId));
        if (mMovie != null) {
            setViewCenterPoint(mMovie.width() / 2, mMovie.height() / 2);
        }
    }

    public void setMovieResWithoutUI(String path) {
        this.mMoviePath = path;
        mMovie = Movie.decodeFile(mMoviePath);
        if (mMovie != null) {
            setViewCenterPoint(mMovie.width() / 2, mMovie.height() / 2);
        }
    }

    /**
     * Requests both a new measure pass and a redraw, as needed after the WithoutUI setters.
     */
    public void updateMyView() {
        requestLayout();
        invalidate();
    }

    public void setMovie(Movie movie) {
        mMovie = movie;
        if (mMovie != null) {
            setViewCenterPoint(mMovie.width() / 2, mMovie.height() / 2);
        }
        requestLayout();
    }


    public Movie getMovie() {
        return mMovie;
    }

    /**
     * Sets the movies's current time position.
     *
     * @param time time, in ms.
     */
    public void setMovieTime(int time) {
        // While playing, onDraw overwrites this from the clock on the next frame, so the value
        // only holds while paused.
        mCurrentAnimationTime = time;
        invalidate();
    }

    /**
     * Sets the movie's paused state.
     *
     * @param paused true if view is to be paused, false otherwise
     */
    public void setPaused(boolean paused) {
        this.mPaused = paused;

        // On resume, the start time is shifted back by the current position so playback continues
        // from there. Paused at 300 ms with uptime 10000, the start becomes 9700 and the next
        // frame shows 300 ms.
        if (!paused) {
            mMovieStart = android.os.SystemClock.uptimeMillis()
                    - mCurrentAnimationTime;
        }
        invalidate();
    }

    /**
     * Gets the movies's paused state.
     *
     * @return true if view is paused, false otherwise
     */
    public boolean isPaused() {
        return this.mPaused;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mMovie != null) {
            int movieWidth = mMovie.width();
            int movieHeight = mMovie.height();

            /*
             * calculate horizontal scaling
			 */
            float scaleH = 1f;
            int measureModeWidth = MeasureSpec.getMode(widthMeasureSpec);

            // An UNSPECIFIED spec leaves the factor at 1, so that axis never forces scaling.
            if (measureModeWidth != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (movieWidth > maximumWidth) {
                    scaleH = (float) movieWidth / (float) maximumWidth;
                }
            }

            /*
			 * calculate vertical scaling
			 */
            float scaleW = 1f;
            int measureModeHeight = MeasureSpec.getMode(heightMeasureSpec);

            if (measureModeHeight != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (movieHeight > maximumHeight) {
                    scaleW = (float) movieHeight / (float) maximumHeight;
                }
            }

            /*
			 * calculate overall scale
			 */
            mScale = 1f / Math.max(scaleH, scaleW);

            // The larger ratio decides, so the movie keeps its aspect and never grows. A 400 by
            // 200 movie offered at most 200 by 300 gives factors 2 and 1, scale 0.5, a measured
            // size of 200 by 100 and center 100, 50.
            mMeasuredMovieWidth = (int) (movieWidth * mScale);
            mMeasuredMovieHeight = (int) (movieHeight * mScale);
            setViewCenterPoint(mMeasuredMovieWidth / 2,
                    mMeasuredMovieHeight / 2);
            // Replaces the size chosen by super.onMeasure; without a movie, that size stays.
            setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
        }
    }

    public int getOrigWidth() {
        // Falls back to 100 when no movie is loaded.
        return mMovie != null ? mMovie.width() : 100;
    }

    public int getOrigHeight() {
        return mMovie != null ? mMovie.height() : 100;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int width = getWidth();
        final int height = getHeight();
        mLeft = (width - mMeasuredMovieWidth) / 2f;
        mTop = (height - mMeasuredMovieHeight) / 2f;
        mVisible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMovie != null) {
            // Each unpaused draw schedules the next, forming the animation loop. A paused view
            // draws the frame at the stored position once and stops.
            if (!mPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                invalidateView();
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    @SuppressLint("NewApi")
    private void invalidateView() {
        if (mVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // On API 16 and above, the redraw waits for the next animation frame.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    /**
     * Calculate current animation time
     */
    private void updateAnimationTime() {
        long now = android.os.SystemClock.uptimeMillis();

        // Zero means playback has not started, so the first draw begins at position 0.
        if (mMovieStart == 0) { // first time
            mMovieStart = now;
        }

        int dur = mMovie.duration();
        // A movie reporting zero duration loops over 1000 ms instead, which also avoids a modulo
        // by zero.
        if (dur == 0) {
            dur = DEFAULT_MOVIEW_DURATION;
        }
        // The position wraps by the duration: started at 1000 and now 3500 with a 1000 ms movie
        // gives 500.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    /**
     * Sets the view's center point position
     *
     * @param x the x axis position of the center point
     * @param y the y axis position of the center point
     */
    protected void setViewCenterPoint(int x, int y) {
        mCenterX = x;
        mCenterY = y;
    }

    Path mPath = new Path();
    protected int translateX = 0;
    protected int translateY = 0;

    /**
     * Draw current GIF frame
     *
     * @param canvas
     */
    private void drawMovieFrame(Canvas canvas) {
        mMovie.setTime(mCurrentAnimationTime);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        // Moves the origin to the center point, then rotates and scales around it. Drawing the
        // movie at minus half its unscaled size then centers it there, and save and restore keep
        // these transforms off later drawing.
        canvas.translate(mCenterX, mCenterY);
        canvas.rotate(mDegree % 360, 0, 0);
        // set up the Canvas matrix, with set scaling,
        // this will auto-position the center towards the view's center point
        canvas.scale(mScale, mScale);

        mMovie.draw(canvas, -mMovie.width() / 2, -mMovie.height() / 2);
        canvas.restore();
    }

    public void initDecode() {
        gifDecoder = new GifDecoder();
        // Reads from mMovieResourceId, so a resource must have been set. A movie loaded from a
        // path is not used here.
        gifDecoder.read(this.getResources().openRawResource(
                mMovieResourceId), 0);
    }

    public int getFrameCount() {
        return gifDecoder != null ? gifDecoder.getFrameCount() : 0;
    }

    public int getDelay() {
        // Delay of the first frame as the decoder reports it, or 100 before initDecode has run.
        return gifDecoder != null ? gifDecoder.getDelay(0) : 100;
    }


    /**
     * Requires initDecode first, because gifDecoder is created only there. Advances the decoder
     * one frame and draws that bitmap centered on the center point.
     */
    public void drawNextFrameToCanvas(Canvas canvas) {
        gifDecoder.advance();

        Bitmap frame = gifDecoder.getNextFrame();
        canvas.save(Canvas.ALL_SAVE_FLAG);
        // Adds the view's left and top offsets, so the canvas is taken to be in the parent's
        // coordinates.
        canvas.translate(mCenterX + getLeft(), mCenterY + getTop());
        canvas.rotate(mDegree % 360, 0, 0);
        // set up the Canvas matrix, with set scaling,
        // this will auto-position the center towards the view's center point
        canvas.scale(mScale, mScale);

        canvas.drawBitmap(frame, -frame.getWidth()/2, -frame.getHeight()/2, null);
        canvas.restore();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onScreenStateChanged(int)
     */
    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // When the view goes invisible, invalidateView does nothing and the redraw loop ends. When
        // it becomes visible, this call restarts the loop.
        mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }


    /*
     * (non-Javadoc)
     * @see android.view.View#onVisibilityChanged(android.view.View, int)
     */
    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Same handling when this view or an ancestor changes visibility.
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    /* (non-Javadoc)
     * @see android.view.View#onWindowVisibilityChanged(int)
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Same handling when the window holding the view is shown or hidden.
        mVisible = visibility == VISIBLE;
        invalidateView();
    }
}
