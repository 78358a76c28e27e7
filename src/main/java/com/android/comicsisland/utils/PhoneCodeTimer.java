/*
 * The view's current text is saved on the first tick, then restored by onFinish after the last
 * one.
 */
package com.android.comicsisland.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Counts down on the "get code" button after an SMS code was sent: the button shows the seconds
 * left and is disabled until the end, then shows its first text again.
 */
public class PhoneCodeTimer extends CountDownTimer {

    private final TextView view;
    private CharSequence originalText;

    public PhoneCodeTimer(TextView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The text is saved lazily on the first tick rather than in the constructor, so a label
        // set after construction is the one restored. The same timer reused keeps the text from
        // its first run.
        if (originalText == null) {
            originalText = view.getText();
        }
        view.setEnabled(false);
        // Integer division truncates, so 59,800 ms left shows "59s".
        view.setText((millisUntilFinished / 1000) + "s");
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        // If the timer finishes without any tick, the text is left as it is and only the view is
        // enabled again.
        if (originalText != null) {
            view.setText(originalText);
        }
    }
}
