/*
 * Displays reader pages on a SurfaceView and forwards keys, touches and page actions to a
 * ReadPageController. attachController(true) stores the controller, registers a PageTurnController
 * listener, and sets this view as the controller's callback; attachController(false) sets
 * destroyed, releases everything and nulls the fields, after which input handlers return early.
 * Every invalidate variant posts message 1 to handler, whose handleMessage locks the surface
 * canvas and runs drawPage, so all drawing happens on the handler's thread. drawPage paints the
 * background, then either the running page-turn renderer or the controller's page. handleAction
 * builds a page-turn animation from bitmaps captured before and after handlePageKey changes the
 * page.
 */
package com.peltario.txtreaderlib.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.file.Entry;
import com.peltario.txtreaderlib.file.FileItem;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.reader.parser.zip.BookTheme;
import com.peltario.txtreaderlib.util.StringUtils;
import com.peltario.txtreaderlib.viewer.cache.PagedReader;
import com.peltario.txtreaderlib.viewer.cache.ViewRegistry;
import com.peltario.txtreaderlib.viewer.event.PageTurnController;
import com.peltario.txtreaderlib.viewer.event.PayloadEvent;
import com.peltario.txtreaderlib.viewer.event.ReaderListener;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.gesture.PageRenderer;
import com.peltario.txtreaderlib.viewer.layout.TextStyle;
import com.peltario.txtreaderlib.viewer.render.ImageDrawer;
import com.peltario.txtreaderlib.viewer.render.TextDrawer;

import java.lang.reflect.Method;
import java.util.List;

public class AndroidKJFileView extends SurfaceView implements
        SurfaceHolder.Callback, ViewCallback {
    public static interface KeyListener {
        void onAction();
    }

    /**
     * Set by attachController(true) and nulled by destroy; most handlers dereference it without a
     * null check, so they rely on the view being attached.
     */
    protected ReadPageController controller = null;
    /**
     * Non-null only while a page turn is rendering; drawPage shows it instead of the page, and
     * handleAction swallows new actions until it finishes or release clears it.
     */
    protected PageRenderer pageAnimation = null;
    protected ReaderListener drawer = null;
    /**
     * One holder is reused for every frame; drawPage points it at the current canvas before the
     * controller draws.
     */
    protected ViewCanvasHolder canvasHolder = new ViewCanvasHolder();
    private Context context;

    private KeyListener keyListener;

    public void setKeyEvent(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Reused on every frame to hand the canvas clip to restorePosition without allocating.
     */
    private IntRect dirtyRegion = new IntRect();

    /**
     * The low byte of MotionEvent.getAction holds the action code and the higher bits carry the
     * pointer index; 5 and 6 equal MotionEvent.ACTION_POINTER_DOWN and ACTION_POINTER_UP.
     */
    private static final int ACTION_MASK = 0x00ff;
    private static final int POINTER_DOWN = 5;
    private static final int POINTER_UP = 6;

    /**
     * Rewritten on every key down, so onKeyUp runs the menu action only when the last key pressed
     * was MENU.
     */
    private boolean menuPressed = false;
    /**
     * Reflection handles for the indexed pointer accessors, looked up on the first event that is
     * not a plain down or up and then cached.
     */
    private Method getXMethod;
    private Method getYMethod;
    private Method getPointerCountMethod;

    public AndroidKJFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AndroidKJFileView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Registers the text and image drawers under keys 1 and 3 in ViewRegistry, which destroy
     * removes again. It also adds this view as the surface callback so that surfaceChanged
     * triggers a redraw.
     */
    private final void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        ViewRegistry.putView(1, new TextDrawer());
        ViewRegistry.putView(3, new ImageDrawer());

        this.getHolder().addCallback(this);
    }

    private Drawable background;

    /**
     * The drawable is not passed to super; drawPage paints it itself. The bounds use the measured
     * size, which is 0 by 0 before the first measure, so onLayout resets them whenever the layout
     * changes.
     */
    @Override
    public void setBackgroundDrawable(Drawable bg) {
        background = bg;
        background.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    private Rect clipBounds = new Rect();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            if (background != null) {
                background.setBounds(l, t, r, b);
            }
        }
    }

    /**
     * No-op until a controller is attached.
     */
    @Override
    public void refresh() {
        if (controller != null) {
            controller.applyBackground(this, false);
        }
    }

    /**
     * Paints one full frame onto a canvas locked by redrawRect. Without a background, the canvas
     * is cleared to transparent so the frame starts fully cleared.
     */
    public void drawPage(Canvas canvas) {
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }

        // While an animation runs, the frame shows only the renderer's output and returns. On the
        // frame where the renderer reports finished, the animation is dropped, the controller is
        // notified, and the static page is drawn in that same frame.
        if (pageAnimation != null) {
            controller.drawRenderer(this, canvas, pageAnimation);
            if (pageAnimation.isFinished()) {
                pageAnimation = null;
                controller.notifyListener(true, null);
            } else {
                return;
            }
        }

        if (pageAnimation == null) {
            // getClipBounds returns false for an empty clip; restorePosition then gets null
            // instead of a region.
            if (!canvas.getClipBounds(clipBounds)) {
                controller.restorePosition(null);
            } else {
                dirtyRegion.set(clipBounds.left, clipBounds.top,
                        clipBounds.right, clipBounds.bottom);
                controller.restorePosition(dirtyRegion);
            }

            // The holder must carry this canvas before controller.drawPage reads it.
            canvasHolder.setTarget(this, canvas);
            controller.drawPage(canvasHolder);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the view, normally the main thread. Each message redraws the whole surface; the Rect carried
     * in msg.obj does not limit the drawing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Rect rect = (Rect) msg.obj;
            redrawRect(rect);
        }
    };

    /**
     * Acts only on the main thread; calls from other threads are ignored, and directDraw does not
     * change the outcome. A null rect requests a full redraw.
     */
    @Override
    public void invalidateRegion(boolean directDraw, IntRect rect) {
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            if (null == rect) {
                invalidate();
            } else {
                invalidate(rect.left, rect.top, rect.right, rect.bottom);
            }
        }
    }

    /**
     * Overridden so that View invalidation becomes a surface redraw through handler; once destroy
     * sets handler to null, these calls do nothing.
     */
    @Override
    public void invalidate() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    Rect tempRect = new Rect();

    @Override
    public void invalidate(Rect rect) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1, rect));
        }
    }

    @Override
    public void invalidate(int left, int top, int right, int bottom) {
        if (handler != null) {
            // A fresh Rect is made per call because the message is handled later and must not
            // share a mutable object.
            handler.sendMessage(handler.obtainMessage(1, new Rect(left, top,
                    right, bottom)));
        }
    }

    /**
     * lockCanvas returns null while the surface does not exist, and then the frame is skipped;
     * surfaceChanged asks for a redraw once the surface is there.
     */
    private void redrawRect(Rect rect) {
        Canvas canvas = this.getHolder().lockCanvas();
        if (canvas != null) {
            drawPage(canvas);
            this.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * On detach, the parameter rather than the field is used to unregister. destroyed is set
     * first, so input that arrives during teardown is ignored, and the drawer is released only
     * after it is removed from the controller.
     */
    @Override
    public void attachController(TextViewer controller, boolean attach) {
        if (attach) {
            this.controller = (ReadPageController) controller;
            this.drawer = new PageTurnController(this.controller);
            controller.addListener(this.drawer);
            controller.setListener(this);
            refresh();
        } else {
            destroyed = true;
            if (pageAnimation != null) {
                pageAnimation.release();
                pageAnimation = null;
            }
            if (drawer != null) {
                controller.removeListener(this.drawer);
                ((PageTurnController) this.drawer).release();
                this.drawer = null;
            }
            controller.setListener(null);
            destroy();
        }
    }

    /**
     * Performs the page change for an action; handleAction calls it between the before and after
     * captures. Codes 109, 123 and 124 reapply the background. Code 116 moves to the next chapter
     * and 117 to the previous one; when the controller is not ready, the engine type is 1 and page
     * settings report support, the engine is refreshed first. Other codes do nothing.
     */
    private final void handlePageKey(int action) {
        if (!destroyed) {
            switch (action) {
                case 109:
                case 123:
                case 124:
                    controller.applyBackground(this, false);
                    break;
                case 116:
                    if (!controller.isReadyToDraw()
                            && controller.getEngineType() == 1
                            && controller.settings.pageSettings.isSupported()) {
                        controller.refreshEngine();
                    }
                    if (controller != null) {
                        controller.engine.skipToNextChapter();
                    }
                    break;
                case 117:
                    if (!controller.isReadyToDraw()
                            && controller.getEngineType() == 1
                            && controller.settings.pageSettings.isSupported()) {
                        controller.refreshEngine();
                    }
                    if (controller != null) {
                        controller.engine.skipToPrevChapter();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set only on detach and never cleared; key, touch, visibility and title handling stop once it
     * is true.
     */
    private boolean destroyed = false;

    /**
     * Returns true when an animated page turn was started, or when the action was swallowed
     * because one is already running. It returns false otherwise, so the caller can carry out the
     * action itself. Only the listed codes qualify, and only when the controller has an engine,
     * this view is its active view, and getPageStyle gives a styled TextStyle.
     */
    @Override
    public boolean handleAction(int action, Object param) {
        switch (action) {
            case 105:
            case 106:
            case 109:
            case 116:
            case 117:
            case 120:
            case 123:
            case 124:
                if (action == 116 || action == 117)
                    controller.onReady();
                if (controller.hasEngine() && controller.getActiveView() == this) {
                    if (pageAnimation != null) {
                        return true;
                    }

                    TextStyle style = controller.getPageStyle(action);
                    if (style != null && style.isStyled()) {
                        Bitmap bitmap = controller.cachedBitmap;
                        // Chooses the before image: codes 105, 106, 109, 123 and 124 take the
                        // bitmap the controller cached earlier, while 116, 117 and 120 capture the
                        // current view now.
                        switch (action) {
                            case 105:
                            case 106:
                            case 109:
                            case 123:
                            case 124:
                                // the cached bitmap is used only once
                                controller.cachedBitmap = null;
                                break;
                            default:
                                bitmap = controller.captureView(this);
                        }
                        if (bitmap != null) {
                            handlePageKey(action);
                            // Captured after handlePageKey, so for 109, 116, 117, 123 and 124 it
                            // shows the changed page; handlePageKey makes no change for 105, 106
                            // and 120.
                            Bitmap newBitmap = controller.captureView(this);
                            pageAnimation = controller.createRenderer(bitmap, newBitmap,
                                    style);
                            // When no renderer could be built, the new page is shown with a plain
                            // redraw.
                            if (null != pageAnimation) {
                                pageAnimation.start(this);
                            } else {
                                invalidate();
                            }
                            return true;
                        }
                    }
                }
                break;
            default:
                return false;
        }

        return false;
    }

    /**
     * Cancels a running page turn and redraws the static page; does nothing when no animation is
     * running.
     */
    @Override
    public void release() {
        if (pageAnimation != null) {
            pageAnimation.release();
            pageAnimation = null;
            invalidateRegion(true, null);
        }
    }

    @Override
    public boolean isKeyConsumed(int action) {
        return false;
    }

    /**
     * Consumes BACK after refreshing the engine when the controller can go back, and consumes any
     * key the controller reports as an available command. Other keys go to SurfaceView, and after
     * detach every key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (destroyed) {
            return true;
        }
        menuPressed = (keyCode == KeyEvent.KEYCODE_MENU);
        if (keyCode == KeyEvent.KEYCODE_BACK && controller.canGoBack()) {
            controller.refreshEngine();
        } else if (controller.isCommandAvailable(keyCode)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * MENU is handled only if the preceding key down was MENU. It clears the engine's payload
     * listener when an engine exists, then runs menu action 13.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (destroyed) {
            return true;
        }
        if (controller.isCommandEnabled(keyCode)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU && menuPressed) {
            if (controller.hasEngine()) {
                controller.engine.setListener((PayloadEvent) null);
            }
            controller.onMenuAction(13);
            menuPressed = false;
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    /**
     * Plain down and up are matched on the full action value, so only events with zero
     * pointer-index bits reach the first two cases; other events are routed by the masked code.
     * Example: a second finger going down gives action 0x0105, which masks to 5 (POINTER_DOWN), so
     * dispatchPinchStart receives both fingers' coordinates.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed) {
            return true;
        }
        if (controller != null && controller.hasEngine()) {
            int action = event.getAction();
            int action_code = action & ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    controller.dispatchDown(0, (int) event.getX(), (int) event.getY());
                    return true;
                case MotionEvent.ACTION_UP:
                    controller.dispatchUp(0, (int) event.getX(), (int) event.getY());
                    return true;
                default:
                    Integer pointerCount = 1;
                    int x1 = -1;
                    int y1 = -1;
                    int x2 = -1;
                    int y2 = -1;
                    // The indexed getters are called by reflection; any failure leaves a pointer
                    // count of 1, so pinch dispatch is skipped and moves use the primary
                    // coordinates.
                    try {
                        if (getXMethod == null) {
                            getXMethod = MotionEvent.class.getMethod("getX", int.class);
                        }
                        if (getYMethod == null) {
                            getYMethod = MotionEvent.class.getMethod("getY", int.class);
                        }
                        if (getPointerCountMethod == null) {
                            getPointerCountMethod = MotionEvent.class
                                    .getMethod("getPointerCount");
                        }
                        pointerCount = (Integer) getPointerCountMethod.invoke(event);
                        // Coordinates are read only when two or more pointers are down; otherwise
                        // x1, y1, x2 and y2 stay -1.
                        if (pointerCount > 1) {
                            x1 = (int) ((Float) getXMethod.invoke(event, 0)).floatValue();
                            y1 = (int) ((Float) getYMethod.invoke(event, 0)).floatValue();
                            x2 = (int) ((Float) getXMethod.invoke(event, 1)).floatValue();
                            y2 = (int) ((Float) getYMethod.invoke(event, 1)).floatValue();
                        }
                    } catch (Exception e) {
                        pointerCount = 1;
                    }
                    switch (action_code) {
                        case POINTER_DOWN:
                            if (pointerCount > 1) {
                                controller.dispatchPinchStart(0, x1, y1, x2, y2);
                            }
                            return true;
                        case POINTER_UP:
                            if (pointerCount > 1) {
                                controller.dispatchPinchEnd(0, x1, y1, x2, y2);
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            if (pointerCount < 2) {
                                controller.dispatchMove(0, (int) event.getX(),
                                        (int) event.getY());
                            } else {
                                controller.dispatchPinchMove(0, x1, y1, x2, y2);
                            }
                            return true;
                    }
                    // Codes not handled here, such as cancel, fall through to SurfaceView.
                    break;
            }
        } else {
            // Without an engine, only a down is handled: auto scroll is set to the opposite of
            // settings.isBookmarked().
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                controller.setAutoScroll(!controller.settings.isBookmarked());
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    /**
     * Does nothing after detach, or unless page settings exist and are enabled. Becoming visible
     * unlocks the page and notifies the listener; any other visibility locks the page.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (destroyed) {
            return;
        }
        if (controller == null || controller.settings == null
                || controller.settings.pageSettings == null
                || !controller.settings.pageSettings.isEnabled()) {
            return;
        }
        if (visibility == VISIBLE) {
            controller.setPageLock(false);
            controller.notifyListener(false, null);
        } else {
            controller.setPageLock(true);
        }
    }

    /**
     * Throws ClassCastException if the view was built with a context that is not an Activity.
     */
    public final Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * Parses the engine title as a PathPair and uses the primary path's file name as the fallback.
     * When the view is detached or has no engine, the application name is returned instead.
     */
    @Override
    public String getTitle() {
        if (!destroyed && controller != null && controller.hasEngine()) {
            String title = null;
            PathPair pathPair = PathPair.parse((String) controller.engine.getTitle());
            String fileName = FileItem.getFileName(pathPair.primaryPath);
            try {
                switch (controller.getEngineType()) {
                    case 1:
                        if (pathPair.hasSecondaryPath()) {
                            if (controller.isFormat("EPUB2")
                                    || controller.isFormat("KOC")) {
                                // For EPUB2 and KOC, the current chapter's path is matched
                                // case-insensitively against the table of contents, or against the
                                // chapter list when that is null or empty. The matching entry's
                                // name wins; otherwise the chapter's own name is used.
                                Entry entry = controller.engine.getCurrentChapter();
                                List<Entry> entries = controller.engine.getTableOfContents();
                                if (entries == null || entries.isEmpty()) {
                                    entries = controller.engine.getChapters();
                                }
                                if (entries != null) {
                                    for (Entry e : entries) {
                                        if (e != null) {
                                            if (!StringUtils.isBlank(e.path)
                                                    && e.path.equalsIgnoreCase(entry.path)) {
                                                title = e.name;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (title == null)
                                    title = entry.name;
                            } else if (controller.isChm()) {

                            } else {
                                // Formats other than EPUB2, KOC and CHM use the secondary path's
                                // file name; CHM leaves title null, so the primary file name is
                                // returned.
                                title = FileItem.getFileName(pathPair.secondaryPath);
                            }
                            if (title == null) {
                                title = fileName;
                            }
                            return title;
                        }
                        break;
                    case 3: {
                        if (pathPair.hasSecondaryPath()) {
                            PagedReader pager = (PagedReader) controller.engine;
                            BookTheme theme = pager.getPageTheme();
                            // Example: primary file name book.zip, getCurPos 0 and a page count of
                            // 12 give "book.zip (1/12)"; adding 1L makes the position one-based.
                            return FileItem.getFileName(pathPair.primaryPath) + " ("
                                    + (pager.getCurPos() + 1L) + "/" + theme.getPageCount()
                                    + ")";
                        }
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
            } catch (Error e) {
            }
            // Reached for other engine types, when there is no secondary path, or after a caught
            // Exception or Error; title was not assigned on those paths.
            return title;
        }
        return getActivity().getString(R.string.app_name);
    }

    /**
     * Redraws the whole page whenever the surface size or format changes.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        invalidateRegion(false, null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Drops pending redraw messages and removes the drawers registered by init. Nulling handler
     * turns later invalidate calls into no-ops, and the other fields are nulled so the view keeps
     * no reference to the controller or context.
     */
    private void destroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        ViewRegistry.removeView(1);
        ViewRegistry.removeView(3);
        controller = null;
        canvasHolder = null;
        dirtyRegion = null;
        clipBounds = null;
        background = null;
        context = null;
        handler = null;
    }

}
