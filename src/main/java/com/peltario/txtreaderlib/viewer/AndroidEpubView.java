/*
 * Hosts an Android widget inside a frame layout and registers itself in ViewRegistry under key 4
 * as a ViewCallback and Renderer. Construction inflates the fb_main layout into this frame, finds
 * the root and main widget, wraps the widget in widgetController and schedules a repaint. Apart
 * from getTitle and attachController, the callbacks are empty or return false, and backgrounds are
 * redirected to mainWidget.
 */
package com.peltario.txtreaderlib.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.cache.ViewRegistry;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.render.Renderer;

import org.geometerplus.a.b.i;
import org.geometerplus.a.c.h;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class AndroidEpubView extends FrameLayout
        implements ViewCallback, Renderer {
    public Activity activity = null;
    public ZLAndroidWidget mainWidget;
    public h widgetController;
    public RelativeLayout rootView;

    public AndroidEpubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to Activity, so a non-Activity context fails here with
        // ClassCastException; init needs the activity for window, inflater and key-mode calls.
        this.activity = (Activity) context;
        this.init();
    }

    public AndroidEpubView(Context context) {
        super(context);
        this.activity = (Activity) context;
        this.init();
    }

    @Override
    public boolean isKeyConsumed(int keyCode) {
        return false;
    }

    @Override
    public void draw2(Renderable renderable, ReaderView view, IntRect invalid, IntRect dirty) {

    }


    @Override
    public void invalidateRegion(boolean reflow, IntRect dirty) {

    }

    @Override
    public boolean handleAction(int action, Object payload) {
        return false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public String getTitle() {
        // Returns null when there is no controller or it yields no item.
        if (this.widgetController != null) {
            i item = this.widgetController.n();
            if (item != null) {
                return item.a();
            }
        }
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public void attachController(TextViewer controller, boolean attached) {
        // Attaching registers this view as the listener and repaints the widget; detaching clears
        // the listener; a null controller is ignored.
        if (controller != null && attached) {
            controller.setListener(this);
            this.mainWidget.postInvalidate();
        } else if (controller != null) {
            controller.setListener(null);
        }
    }

    protected void init() {
        // These objects are built only for the effect of their constructors, since no reference is
        // kept; they run before the layout is inflated.
        new org.geometerplus.zlibrary.a.n.a_2(this.activity);
        new org.geometerplus.zlibrary.ui.android.a.d_2();
        new org.geometerplus.zlibrary.ui.android.b.b_2(this.activity);

        // Android accepts requestWindowFeature only before the activity's content is added, so
        // this view must be created before that point.
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the layout becomes children of this frame, so the lookups below
        // search inside it.
        View inflatedView = inflater.inflate(R.layout.fb_main, this, true);
        this.rootView = (RelativeLayout) inflatedView.findViewById(R.id.root_view);
        this.mainWidget = (ZLAndroidWidget) inflatedView.findViewById(R.id.main_view);

        this.activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

        this.widgetController = new h(this.mainWidget);
        ViewRegistry.putView(4, this);

        this.mainWidget.postInvalidate();


    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        // Backgrounds go to the inner widget rather than to this frame.
        this.mainWidget.setBackgroundDrawable(drawable);
    }


}
