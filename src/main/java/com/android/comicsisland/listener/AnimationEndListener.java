/*
 * Bridges `Animation.AnimationListener` to overridable hooks and can chain to another listener.
 * The start calls `onAnimationStarted`, the end calls `onAnimationFinished`, then `onEnd`, then
 * the next listener, and repeats are ignored.
 */
package com.android.comicsisland.listener;

import android.view.animation.Animation;

/**
 * Animation listener with hooks for the start and the end of an animation. One given at
 * construction is told of the end as well, after this one (so several hide animations can end in
 * one action).
 */
public class AnimationEndListener implements Animation.AnimationListener {
    /**
     * Next link of the chain; null ends it.
     */
    private final AnimationEndListener next;

    public AnimationEndListener() {
        this(null);
    }

    /** next is told of the end after this listener. */
    public AnimationEndListener(AnimationEndListener next) {
        this.next = next;
    }

    /** The animation started. */
    public void onAnimationStarted(Animation animation) {
    }

    /** The animation ended. */
    public void onAnimationFinished(Animation animation) {
    }

    /** The animation ended (same moment as {@link #onAnimationFinished}). */
    public void onEnd(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        onAnimationStarted(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Both end hooks run in this order, so a subclass may override either one.
        onAnimationFinished(animation);
        onEnd(animation);
        if (next != null) {
            // `next` runs its own hooks and then its own `next`, so a chain of any length ends in
            // order, from this listener outward.
            next.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
