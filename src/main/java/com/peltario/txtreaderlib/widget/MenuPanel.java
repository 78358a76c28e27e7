/*
 * Builds a horizontal bar of equal-width white text buttons on a dark, padded background. Each
 * click forwards the button's key code to the listener from setOnEventListener, as a key-down
 * followed at once by a key-up. show and hide set the showing flag, switch the visibility and play
 * the given animation resource. getShowStatus reports the bar as showing only when the flag and
 * the actual visibility agree.
 */
package com.peltario.txtreaderlib.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltario.txtreaderlib.viewer.event.ViewTouchListener;

/**
 * Base of the reader's menu bars: a row of text buttons that report their key code to the
 * ViewTouchListener (onKeyDown then onKeyUp), shown and hidden with an animation resource.
 */
public class MenuPanel extends LinearLayout {

    /**
     * Null until setOnEventListener is called; until then, button clicks do nothing.
     */
    protected ViewTouchListener eventListener;
    protected boolean showing;

    public MenuPanel(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.argb(0xE6, 0x20, 0x20, 0x20));
        int pad = dp(8);
        setPadding(pad, pad, pad, pad);
        // Clickable, so taps on the padding between buttons are taken by the bar and not passed to
        // the views beneath it.
        setClickable(true);
    }

    protected int dp(float value) {
        // Converts dp to pixels with the display density and truncates the result; for example, 8
        // dp at density 3 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnEventListener(ViewTouchListener listener) {
        this.eventListener = listener;
    }

    /** Adds a button that sends keyCode; weight 1 so the buttons share the row. */
    protected TextView addButton(CharSequence label, final int keyCode) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(4), dp(8), dp(4), dp(8));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onKeyDown(v, keyCode);
                    eventListener.onKeyUp(v, keyCode);
                }
            }
        });
        // Width 0 with weight 1 splits the row evenly between the buttons; with three buttons,
        // each takes a third of the space inside the padding.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void show(int animRes) {
        showing = true;
        setVisibility(VISIBLE);
        playAnimation(animRes);
    }

    public void hide(int animRes) {
        showing = false;
        playAnimation(animRes);
        setVisibility(GONE);
    }

    public boolean getShowStatus() {
        // False after hide, and also when the visibility was changed elsewhere, even if the flag
        // is still true.
        return showing && getVisibility() == VISIBLE;
    }

    public void playAnimation(int animRes) {
        // A resource id of 0 means no animation, so the bar is shown or hidden at once.
        if (animRes == 0) {
            return;
        }
        try {
            Animation animation = AnimationUtils.loadAnimation(getContext(), animRes);
            startAnimation(animation);
        } catch (RuntimeException ignored) {
            // a missing animation resource only skips the animation
        }
    }
}
