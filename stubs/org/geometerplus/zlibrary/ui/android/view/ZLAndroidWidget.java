// Stand-in for the e-book engine's ZLAndroidWidget (org.geometerplus.zlibrary.ui.android.view): the view
// that shows the page of the open book. A tap on the left third turns back, on the right third forward,
// in the middle runs the "menu" action.
package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.geometerplus.a.c.h;

public class ZLAndroidWidget extends View {

    private h app;

    public ZLAndroidWidget(Context context) {
        super(context);
    }

    public ZLAndroidWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZLAndroidWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setApp(h app) {
        this.app = app;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (app != null) {
            app.e().draw(canvas, getWidth(), getHeight(), Color.BLACK);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (app == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float third = getWidth() / 3f;
            if (event.getX() < third) {
                app.a("previousPage", new Object[]{null});
            } else if (event.getX() > 2 * third) {
                app.a("nextPage", new Object[]{null});
            } else {
                app.a("menu", new Object[]{null});
            }
        }
        return true;
    }
}
