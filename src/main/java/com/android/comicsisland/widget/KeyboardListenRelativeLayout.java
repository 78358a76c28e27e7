/*
 * The layout reads the bottom edge it gets on each layout pass and keeps the tallest value seen as
 * its full height. Any pass that lays it out shorter is taken as the soft keyboard covering the
 * difference, and a return to the full height as the keyboard closing. All state lives in the four
 * fields and changes only inside onLayout, which reports each change once through notifyState.
 */
package com.android.comicsisland.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout of a screen with text input (window soft-input mode adjustResize) that reports
 * when the soft keyboard opens (state -3) or closes (-2), from the change of its own height;
 * -1 is the first layout. getKeyboadH() is the keyboard's height while it is open.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {

    public static final byte KEYBOARD_STATE_SHOW = -3;
    public static final byte KEYBOARD_STATE_HIDE = -2;
    public static final byte KEYBOARD_STATE_INIT = -1;

    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }

    private boolean hasInit;
    private boolean hasKeyboard;
    /**
     * Largest bottom edge seen so far; it only grows, so a later taller window becomes the new
     * full height.
     */
    private int height;
    private int keyboardHeight;
    private IOnKeyboardStateChangedListener listener;

    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        this.listener = listener;
    }

    public int getKeyboadH() {
        return keyboardHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first pass fixes the full height and reports INIT; only a listener set before that
        // first layout receives it.
        if (!hasInit) {
            hasInit = true;
            height = b;
            notifyState(KEYBOARD_STATE_INIT);
        } else {
            height = height < b ? b : height;
        }
        // Example: full height 1800 and b 1000 give keyboardHeight 800; later passes at other
        // shorter heights update the value without a second SHOW.
        if (hasInit && height > b) {
            // The window shrank: the keyboard covers the difference.
            keyboardHeight = height - b;
            if (!hasKeyboard) {
                hasKeyboard = true;
                notifyState(KEYBOARD_STATE_SHOW);
            }
        }
        // Back at the full height: HIDE is reported once and the stored keyboard height is
        // cleared.
        if (hasInit && hasKeyboard && height == b) {
            hasKeyboard = false;
            keyboardHeight = 0;
            notifyState(KEYBOARD_STATE_HIDE);
        }
    }

    private void notifyState(int state) {
        if (listener != null) {
            listener.onKeyboardStateChanged(state);
        }
    }
}
