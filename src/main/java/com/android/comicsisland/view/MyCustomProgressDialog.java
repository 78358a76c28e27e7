/*
 * Builds the loading view entirely in the constructor, so it is ready before show. The view is a
 * rounded, translucent black panel holding a ProgressBar and a message line that starts hidden.
 * The window background is made transparent so only the panel shows. setMessage returns the dialog
 * so it can be chained after createDialog.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small centred loading dialog: a spinning progress bar over an optional message.
 */
public class MyCustomProgressDialog extends Dialog {

    /**
     * Starts GONE, so a dialog without a message shows just the spinner.
     */
    private TextView messageView;

    public MyCustomProgressDialog(Context context) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = dp(context, 16);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        // The colour is ARGB: the leading cc makes the black panel about 80% opaque.
        bg.setColor(Color.parseColor("#cc000000"));
        bg.setCornerRadius(dp(context, 8));
        layout.setBackgroundDrawable(bg);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(TextView.GONE);
        layout.addView(messageView);
        setContentView(layout);
        if (getWindow() != null) {
            // Replaces the default window frame so only the rounded panel is visible around the
            // spinner.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().getAttributes().gravity = Gravity.CENTER;
        }
    }

    public static MyCustomProgressDialog createDialog(Context context) {
        return new MyCustomProgressDialog(context);
    }

    /**
     * Shows the message under the spinner; an empty message hides the text line.
     */
    public MyCustomProgressDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? TextView.GONE : TextView.VISIBLE);
        return this;
    }

    /**
     * Converts dp to pixels for this screen and truncates, e.g. 16dp at density 1.5 is 24px.
     */
    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
