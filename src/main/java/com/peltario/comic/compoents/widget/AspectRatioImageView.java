/*
 * The ratio starts at 0, so the view measures like a plain ImageView until setAspectRatio gives it
 * a positive value.
 */
package com.peltario.comic.compoents.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width: height = width / aspectRatio (width:height). A ratio
 * of 0 or less leaves the normal measuring in place.
 */
public class AspectRatioImageView extends ImageView {

    private float aspectRatio;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            // Only a real change triggers a new layout pass, so repeated calls with the same value
            // cost nothing.
            requestLayout();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            if (width > 0) {
                // Example: a width of 300 with a ratio of 1.5 gives a height of 200, and a ratio
                // of 0.75 gives 400. The height that came from the parent's spec is replaced.
                setMeasuredDimension(width, Math.round(width / aspectRatio));
            }
        }
    }
}
