/*
 * Plays a GIF held in memory: `setBytes` decodes the bytes into a `Movie` and leaves it paused,
 * and `play` or `playGif` unpause it. `release` pauses and clears it, and the size getters read
 * the current `Movie`.
 */
package com.android.comicsisland.gifview;

import android.content.Context;
import android.graphics.Movie;
import android.util.AttributeSet;

import com.android.comicsisland.widget.GifMovieView;

/**
 * Shows an animated GIF given as bytes (a downloaded picture): setBytes decodes it, play() /
 * playGif() run it, release() stops it and drops the frames. Built on the app's GifMovieView.
 */
public class GifImageView extends GifMovieView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Decodes the GIF; bytes that are no GIF leave the view empty. */
    public void setBytes(byte[] bytes) {
        // `Movie.decodeByteArray` gives null for data it cannot decode, so a failed decode and
        // null bytes both set an empty view.
        Movie movie = bytes == null ? null : Movie.decodeByteArray(bytes, 0, bytes.length);
        setMovie(movie);
        // A new GIF always starts paused, so `play()` must follow `setBytes` for it to animate.
        setPaused(true);
    }

    public void play() {
        setPaused(false);
    }

    public void playGif() {
        play();
    }

    public void release() {
        // Pauses before dropping the movie, so the view is left paused and empty and a later
        // `setBytes` starts from the same state.
        setPaused(true);
        setMovie(null);
    }

    /** Width of the GIF in pixels, 0 without one. */
    public int getGifWidth() {
        return getMovie() == null ? 0 : getMovie().width();
    }

    public int getGifHeight() {
        // Height in pixels of the current GIF, 0 when there is none.
        return getMovie() == null ? 0 : getMovie().height();
    }
}
