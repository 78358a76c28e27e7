/*
 * Hosts a book reader as a FrameLayout that stacks the content views (EPUB, HTML, plain file view)
 * under reload, caption, menu, tip, floating-panel and progress overlays, all sharing one
 * ReadPageController. Construction builds the children, registers kjEventListener and posts the
 * book opening through the decor view and then the UI handler, so the file opens after the current
 * UI work. Viewer lifecycle events arrive in kjEventListener, which toggles menus, refreshes the
 * caption and bottom bars and picks which content view is visible. Caption and bottom-menu presses
 * are posted with a short delay to handleMenuEvent, which either commands the controller or calls
 * the ViewerControl held through a SoftReference. Chapter switching first tries an already loaded
 * or locally stored chapter, then shows an offline toast, then hands off to that ViewerControl or
 * to the chapter loader, while a separate WindowManager window shows short value hints that hide
 * after a delay.
 */
package com.peltario.txtreaderlib.viewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.file.koc.model.ChapterData;
import com.peltario.txtreaderlib.file.book.model.ChapterProvider;
import com.peltario.txtreaderlib.file.book.model.PageLayout;
import com.peltario.txtreaderlib.composite.KocReader;
import com.peltario.txtreaderlib.util.ByteArrayUtils;
import com.peltario.txtreaderlib.util.ChapterFiles;
import com.peltario.txtreaderlib.util.ClickGuard;
import com.peltario.txtreaderlib.util.MenuResources;
import com.peltario.txtreaderlib.util.NetworkUtil;
import com.peltario.txtreaderlib.util.ToastUtil;
import com.peltario.txtreaderlib.viewer.cache.PicView;
import com.peltario.txtreaderlib.viewer.cache.ReaderController2;
import com.peltario.txtreaderlib.viewer.event.ReaderListener;
import com.peltario.txtreaderlib.viewer.event.ReaderListenerAdapter;
import com.peltario.txtreaderlib.viewer.event.TextEvent;
import com.peltario.txtreaderlib.viewer.event.ValueEvent;
import com.peltario.txtreaderlib.viewer.event.ViewTouchListener;
import com.peltario.txtreaderlib.viewer.event.ViewerControl;
import com.peltario.txtreaderlib.viewer.event.ViewerEvent;
import com.peltario.txtreaderlib.viewer.gesture.DeviceUtil;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.geom.PageLayout2;
import com.peltario.txtreaderlib.viewer.layout.AppState;
import com.peltario.txtreaderlib.viewer.layout.ReaderFacade;
import com.peltario.txtreaderlib.viewer.layout.ViewState;
import com.peltario.txtreaderlib.widget.BottomTipBar;
import com.peltario.txtreaderlib.widget.CaptionBar2;
import com.peltario.txtreaderlib.widget.KReaderBottomNew;
import com.peltario.txtreaderlib.widget.KReaderSetShowMethodView;
import com.peltario.txtreaderlib.widget.KReaderSetThemeView;
import com.peltario.txtreaderlib.widget.ReloadView;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReaderView extends FrameLayout implements View.OnTouchListener {
    /**
     * Built during field initialisation, before any constructor body runs, so initViews can
     * already hand it to the bottom menu, show-method menu and theme menu; every child shares this
     * single controller.
     */
    public ReadPageController kjViewer = new ReadPageController(this);
    protected FloatingPanel floatingPanel;
    protected CaptionBar2 captionBar;
    protected BottomTipBar bottomTipBar;
    protected ReloadView reloadView;
    protected AndroidKJFileView kjFileView;
    protected AndroidKJFileHtmlView kjFileHtmlView;
    protected AndroidEpubView epubView;
    /**
     * Set true by onTextChanged and false by onStart, and also writable from outside through
     * setOpenFileStatus.
     */
    private boolean fileOpened;
    private Context context;
    private ProgressBar progressBar;
    /**
     * Held weakly; every delayed post (menu dispatch, book opening, hiding the chapter tip) first
     * reads it and silently skips the work when the handler has been collected.
     */
    private WeakReference<Handler> uiHandlerRef;

    /**
     * Acts as a gate in refreshBars, showChapterTip and isLoadingEmpty; the first constructor sets
     * it false and the attrs constructor leaves the field default, which is also false.
     */
    private boolean loadingDone;
    private KReaderBottomNew bottomMenu;
    private KReaderSetThemeView themeView;
    private KReaderSetShowMethodView showMethodView;
    private String openFilePath = null;
    /**
     * Delay in milliseconds that both the caption and bottom-menu listeners wait before
     * handleMenuEvent runs.
     */
    private int touchDelayMillis = 50;
    private int touchSlop; // 判断为页面滚动的触屏范围y坐标值
    private int lastTouchY; // 按下时的触屏y坐标
    private boolean scrollingUp = true; // 正在向上滚动，初始为向上
    private boolean pendingHide = false;
    /**
     * Key-up is consumed with no action; key-down does all the work, and both return true so the
     * caption bar treats every press as handled.
     */
    protected ViewTouchListener captionListener = new ViewTouchListener() {
        @Override
        public boolean onKeyUp(final View view, final int keyCode) {
            return true;
        }

        @Override
        public boolean onKeyDown(final View view, final int keyCode) {
            // When ClickGuard reports a fast repeat the press is dropped, but true is still
            // returned so it is not handled anywhere else.
            if (!ClickGuard.isFastClick()) {
                Handler handler = uiHandlerRef.get();
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handleMenuEvent(view, keyCode);
                        }
                    }, touchDelayMillis);
                }
            }
            return true;
        }
    };
    /**
     * Registered in initViews and removed then set to null in releaseViewer; it turns viewer
     * lifecycle, text and value events into UI changes on this view.
     */
    protected ReaderListener kjEventListener = new ReaderListenerAdapter() {
        @Override
        public void onPause(ViewerEvent ev) {
            if (bottomTipBar != null && bottomTipBar.isShown()) {
                showBottomTip(false);
            }

            if (kjViewer.settings.isMenuShowing()) {
                if (themeView != null && themeView.getVisibility() == View.VISIBLE)
                    showThemeMenu(false);
                else if (showMethodView != null && showMethodView.getVisibility() == View.VISIBLE)
                    showShowMethodMenu(false);
                else
                    showMainMenu(false);
            } else {
                if (themeView != null && themeView.getVisibility() == View.VISIBLE)
                    showThemeMenu(false);
                else if (showMethodView != null && showMethodView.getVisibility() == View.VISIBLE)
                    showShowMethodMenu(false);
                else
                    showMainMenu(true);
                refreshBars();
            }
        }

        @Override
        public void onResume(ViewerEvent ev) {
            refreshBars();
        }

        @Override
        public void onStop(ViewerEvent ev) {
            // Only when the settings say a menu is showing does the controller get
            // notifyListener(false, null); otherwise stopping changes nothing here.
            if (kjViewer.settings.isMenuShowing()) {
                kjViewer.notifyListener(false, null);
            }
        }

        @Override
        public void onTextChanged(TextEvent event) {// 小说文件打开完成
            // The book counts as open even without a network; the toast only warns, and the bars
            // and content view are still refreshed.
            fileOpened = true;
            if (!DeviceUtil.isNetworkConnected(context)) {
                Toast.makeText(context, R.string.tips_network_unavailable, Toast.LENGTH_SHORT).show();
            }
            refreshBars();
            hideFloatingPanel();
            updateFileViewVisibility();
        }

        @Override
        public void onStart(ViewerEvent ev) {
            // A new open resets fileOpened and hides the reload view before the content view
            // choice is re-evaluated for the new engine.
            fileOpened = false;
            if (reloadView != null) {
                reloadView.setVisibility(View.INVISIBLE);
            }
            refreshBars();
            hideFloatingPanel();
            updateFileViewVisibility();
        }

        @Override
        public void onValueChanged(ValueEvent change) {
            // A null event is ignored, while an empty event closes the hint window opened by an
            // earlier value change.
            if (change == null) {
                return;
            } else if (change.isEmpty()) {
                hideInfoView();
                return;
            }

            // The type selects the setting and extra must be an Integer, or the cast throws
            // ClassCastException; for example type 2 with extra 18 shows "18" and stores a text
            // size of 18.
            switch (change.type) {
                case 1: {
                    int brightness = (Integer) change.extra;

                    kjViewer.setBrightness(brightness);
                    // For example brightness 60 is applied and shown as "60%" centred;
                    // showInfoText removes it again after hideDelayMillis.
                    showInfoText(Integer.toString(brightness) + "%", Gravity.CENTER);
                    break;
                }
                case 2: {
                    int fontSize = (Integer) change.extra;
                    showInfoText(Integer.toString(fontSize) + "", Gravity.CENTER);

                    // The new size is written into the shared settings before dispatchPageFlip
                    // runs, so the flip already sees the new value.
                    kjViewer.settings.settings.textStyle.textSize = fontSize;
                    kjViewer.dispatchPageFlip(null);
                    break;
                }
                case 3: {
                    // The percentage becomes a float factor, so 150 gives 1.5f; only engine type 3
                    // uses it, because only there is the engine cast to PicView.
                    int scale = (Integer) change.extra;
                    switch (kjViewer.getEngineType()) {
                        case 3:
                            ((PicView) kjViewer.engine).setFontScale(scale / 100.0f);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        // Clears and hides the floating panel; when the controller reports a trailing page and an
        // engine exists, the engine is cast to ReaderController2 and reset to its default tool.
        private void hideFloatingPanel() {
            // 隐藏浮窗
            floatingPanel.clearContent();
            floatingPanel.setVisibility(View.INVISIBLE);
            if (kjViewer.hasTrailingPage() && kjViewer.engine != null) {
                ((ReaderController2) kjViewer.engine).setupDefaultTool();
            }
        }
    };
    /**
     * Unlike captionListener this one has no fast-click guard, so repeated presses each schedule
     * their own handleMenuEvent.
     */
    protected ViewTouchListener bottomMenuListener = new ViewTouchListener() {
        @Override
        public boolean onKeyUp(final View view, final int keyCode) {
            return true;
        }

        @Override
        public boolean onKeyDown(final View view, final int keyCode) {
            // Night mode and chapter keys leave auto scroll as it is
            switch (keyCode) {
                case 203:
                    break;
                case 204:
                    break;
                case 205:
                    break;
                default:
                    // Auto scroll is switched on immediately, before the delayed handleMenuEvent
                    // runs for the same key.
                    kjViewer.setAutoScroll(true);
            }

            // If the handler has been collected the key is still reported as consumed but never
            // reaches handleMenuEvent.
            Handler handler = uiHandlerRef.get();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleMenuEvent(view, keyCode);
                    }
                }, touchDelayMillis);
            }
            return true;
        }
    };
    /**
     * Every use checks both the reference and its referent; setFunctionListener(null) clears it,
     * and the referent can also be cleared by the garbage collector under memory pressure.
     */
    private SoftReference<ViewerControl> functionListener;
    private TextView infoView; // 提示窗口
    private WindowManager windowManager; // 显示提示窗口
    /**
     * Each showInfoText call cancels and reposts hideRunnable with this delay, so the hint stays
     * up 2000 ms after the latest update.
     */
    private int hideDelayMillis = 2000;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the view; the attrs constructor also uses it as the UI handler.
     */
    private Handler hideHandler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideInfoView();
        }
    };

    /**
     * The handler is only weakly held, so the caller must keep a strong reference or the book is
     * never opened; touchSlop is read after initViews has finished.
     */
    public ReaderView(Context ctx, Handler handler, String openFilePath) {
        super(ctx);
        uiHandlerRef = new WeakReference<Handler>(handler);
        this.openFilePath = openFilePath;
        this.loadingDone = false;
        initViews(ctx);
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
    }

    /**
     * Uses the internal hideHandler for all posts and leaves touchSlop at 0, so in onTouch any
     * vertical movement of at least one pixel passes the slop check.
     */
    public ReaderView(Context context, AttributeSet attrs, String openFilePath) {
        super(context, attrs);
        uiHandlerRef = new WeakReference<Handler>(hideHandler);
        this.openFilePath = openFilePath;
        initViews(context);
    }

    /**
     * Stores the new path and reopens through reloadOpenFile, which, unlike the first open, always
     * switches auto scroll on afterwards.
     */
    public void openFile(String openFilePath) {
        this.openFilePath = openFilePath;

        reloadOpenFile();
    }

    public String getOpenFilePath() {
        return openFilePath;
    }

    public boolean getOpenFileStatus() {
        return fileOpened;
    }

    public TextViewer getKJViewer() {
        return kjViewer;
    }

    public AndroidKJFileView getKJFileView() {
        return kjFileView;
    }

    public CaptionBar2 getCaptionBar() {
        return captionBar;
    }

    public FloatingPanel getFloatingPanel() {
        return floatingPanel;
    }

    /**
     * Without a reload view this reports INVISIBLE, so callers can compare the result without a
     * null check.
     */
    public int getReloadViewVisibily() {
        if (reloadView != null) {
            return reloadView.getVisibility();
        } else {
            return View.INVISIBLE;
        }
    }

    /**
     * Casts the view's context, so a view created with a non-Activity context throws
     * ClassCastException wherever this is used.
     */
    private final Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * 设置书是否打开
     */
    public void setOpenFileStatus(boolean status) {
        this.fileOpened = status;
    }

    /**
     * 设置重新加载view显示状态（显示/隐藏）
     *
     * @param visibility
     */
    public void setReloadViewVisibility(final int visibility) {
        if (reloadView != null)
            reloadView.setVisibility(visibility);
    }

    /**
     * Show or hide main menu
     */
    public final void showMainMenu(boolean show) {
        // Showing is refused while openFilePath is empty; both bars are then hidden with their
        // exit animations instead of shown.
        if (!show) {
            bottomMenu.hide(R.anim.menu_exit);
            captionBar.hide(R.anim.caption_bar_exit);
        } else {
            if (ByteArrayUtils.isEmpty(openFilePath)) {
                bottomMenu.hide(R.anim.menu_exit);
                captionBar.hide(R.anim.caption_bar_exit);
            } else {
                bottomMenu.show(R.anim.menu_enter);
                captionBar.show(R.anim.caption_bar_enter);
            }
        }

        // After the bars animate, the facade's close() result decides whether the status bar
        // follows the requested flag; a null state or a fixed status bar skips that step.
        ViewState curState = ReaderFacade.getInstance().close();
        if (curState != null && !curState.options.statusBarFixed)
            setStatusBar(show);
    }

    /**
     * Show or hide theme menu
     */
    public final void showThemeMenu(boolean show) {
        // Hiding only acts when the theme menu is visible: auto scroll resumes, the menu animates
        // out and the settings are committed; showing performs no visibility check.
        if (!show) {
            if (themeView.getVisibility() == View.VISIBLE) {
                kjViewer.setAutoScroll(true);
                themeView.hide(R.anim.menu_exit);
                kjViewer.commitSettings();
            }
        } else {
            themeView.show(R.anim.menu_enter);
        }
    }

    /**
     * Show or hide show method menu
     */
    public final void showShowMethodMenu(boolean show) {
        // Same pattern as the theme menu, except that hiding does not commit settings.
        if (!show) {
            if (showMethodView.getVisibility() == View.VISIBLE) {
                kjViewer.setAutoScroll(true);
                showMethodView.hide(R.anim.menu_exit);
            }
        } else {
            showMethodView.show(R.anim.menu_enter);
        }
    }

    private void setStatusBar(boolean show) {
    }

    private final void showBottomTip(boolean show) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The controller bounds are updated only when the size or position actually changed, not
        // on every layout pass.
        if (changed) {
            updateViewerSize();
        }
    }

    /**
     * Releases the viewer and its views.
     */
    @SuppressLint("NewApi")
    public void releaseViewer() {
        // cancel pending input events
        if (kjFileView != null) {
            kjFileView.setEnabled(false);
            // cancelPendingInputEvents exists from API 19, hence the version check; older devices
            // only get setEnabled(false).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                kjFileView.cancelPendingInputEvents();
        }

        if (kjFileHtmlView != null)
            kjFileHtmlView.setEnabled(false);
        if (epubView != null)
            epubView.setEnabled(false);

        kjViewer.switchView((ViewCallback) null);
        kjViewer.removeListener(kjEventListener);
        kjEventListener = null;
        removeInfoView();
        kjFileView = null;
        kjFileHtmlView = null;
        epubView = null;
        kjViewer.release(true);
    }

    public void handleActivityResult(final int requestCode,
                                     final int resultCode, final Intent data) {
        // Passes results straight through to the controller, which owns any activity started for a
        // result.
        kjViewer.onActivityResultHandled(requestCode, resultCode, data);

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        int orientation = getResources().getConfiguration().orientation;
    }

    private void initViewer() {
        // Without an Activity the controller is never attached and the book is never opened,
        // leaving the progress bar visible.
        if (getActivity() == null)
            return;
        kjViewer.attach(getActivity());

        // Bounds start at 320x480; onLayout replaces them with the measured size through
        // updateViewerSize once the view is laid out.
        kjViewer.iterateListeners();

        // setup viewer and reader controller position
        kjViewer.applyPosition(new IntRect(0, 0, 320, 480));

        // The decor-view post runs once the window is processing its queue, and the inner handler
        // post queues the work again, so openBook runs after the current layout work; the context
        // must be an Activity for the cast.
        final Handler handler = uiHandlerRef.get();
        if (handler != null) {
            ((Activity) context).getWindow().getDecorView().post(new Runnable() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            // open file
                            kjViewer.openBook(openFilePath);

                            progressBar.setVisibility(View.GONE);
                            // start auto scroll
                            if (!kjViewer.hasEngine())
                                kjViewer.setAutoScroll(true);

                        }
                    });
                }
            });
        }
    }

    /**
     * Same two-step posting as initViewer; if the handler is gone the file is not reopened and the
     * progress bar keeps its state.
     */
    private void reloadOpenFile() {
        final Handler handler = uiHandlerRef.get();
        if (handler != null) {
            ((Activity) context).getWindow().getDecorView().post(new Runnable() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            // open file
                            kjViewer.openBook(openFilePath);
                            progressBar.setVisibility(View.GONE);
                            // start auto scroll
                            kjViewer.setAutoScroll(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Initial all views maintained by this controller
     *
     * @param ctx
     *            Context of this view
     */
    private void initViews(final Context ctx) {
        // Children are added in drawing order, so later ones sit above earlier ones: EPUB view at
        // the bottom, then HTML, file view, reload, caption, bottom menu, tip bar, floating panel,
        // progress, show-method menu and theme menu on top.
        this.context = ctx;


        epubView = new AndroidEpubView(ctx);
        epubView.setVisibility(View.GONE);
        addView(epubView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        kjFileHtmlView = new AndroidKJFileHtmlView(ctx);
        kjFileHtmlView.setVisibility(View.INVISIBLE);
        addView(kjFileHtmlView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        kjFileView = new AndroidKJFileView(ctx);
        // A key action on the file view closes the theme menu first if it is shown, otherwise the
        // show-method menu.
        kjFileView.setKeyEvent(new AndroidKJFileView.KeyListener() {

            @Override
            public void onAction() {
                if (themeView.getShowStatus()) {
                    showThemeMenu(false);
                } else if (showMethodView.getShowStatus()) {
                    showShowMethodMenu(false);
                }
            }
        });
        addView(kjFileView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 重新加载view
        reloadView = new ReloadView(ctx);
        reloadView.setBackgroundColor(getResources().getColor(
                R.color.chapter_loading_fail_bg));
        // The reload listener is set but its click body performs no action.
        reloadView.setOnReloadClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        reloadView.setVisibility(View.INVISIBLE);
        addView(reloadView);

        captionBar = new CaptionBar2(ctx);
        captionBar.setVisibility(View.GONE);
        captionBar.setOnEventListener(captionListener);
        addView(captionBar);

        bottomMenu = new KReaderBottomNew(ctx);
        bottomMenu.setVisibility(View.GONE);
        bottomMenu.setOnEventListener(bottomMenuListener);
        bottomMenu.setViewer(kjViewer);
        addView(bottomMenu, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        bottomTipBar = new BottomTipBar(ctx);
        bottomTipBar.setVisibility(View.GONE);
        addView(bottomTipBar, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        floatingPanel = new FloatingPanel(ctx);
        floatingPanel.setVisibility(View.INVISIBLE);
        addView(floatingPanel, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_loading));
        // Stays visible until the posted openBook runnable hides it, or until handleKeyEvent
        // receives 175 or 176.
        progressBar.setVisibility(View.VISIBLE);
        addView(progressBar, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        showMethodView = new KReaderSetShowMethodView(context, kjViewer);
        showMethodView.setVisibility(View.GONE);
        addView(showMethodView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Both views are registered with the controller, and the file view, switched last, is the
        // one it targets at start.
        kjViewer.switchView(kjFileHtmlView);
        kjViewer.switchView(kjFileView);

        // The listener is registered before initViewer posts openBook, so the start and text
        // events of the first open reach it; themeView is created afterwards, and the listener
        // null-checks it before use.
        kjViewer.addListener(kjEventListener);
        initViewer();
        // If the stored settings say the menu is showing, the main menu is closed so the settings
        // and the screen agree at start.
        if (kjViewer.settings.isMenuShowing()) showMainMenu(false);
        refreshBars();

        themeView = new KReaderSetThemeView(ctx);
        themeView.setKJViewer(kjViewer);
        themeView.setVisibility(View.GONE);
        addView(themeView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The stored brightness option is applied to the Activity window, which again needs an
        // Activity context.
        DeviceUtil.setScreenBrightness(getActivity(), kjViewer.settings.options.brightness);
    }

    public void buildMenuItems() {
        // Builds parallel item, icon and title lists in up to four passes chosen by engine type;
        // the lists are cleared and items reset between passes, and every addition keeps the three
        // lists index-aligned.
        int[] items = null;
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        ArrayList<Integer> menuIcons = new ArrayList<Integer>();
        ArrayList<Integer> menuTitles = new ArrayList<Integer>();
        switch (kjViewer.getEngineType()) {
            case 3:
                items = new int[]{};
                break;
            case 2:
                items = new int[]{};
                // For engine type 2, item 139 is added directly and only when the controller
                // reports it can handle 139.
                if (kjViewer.canHandle(139)) {
                    addMenuItem(menuItems, menuIcons, menuTitles,
                            139);
                }
                break;
            case 4:
                items = new int[]{};
                break;
            default:
                if (kjViewer.canHandle(140))
                    items = new int[]{};
                else
                    items = new int[]{};
        }

        for (int i = 0; i < items.length; i++) {
            switch (items[i]) {
                case 136:
                    // Item 136 keeps the same id but swaps icon and title depending on whether the
                    // drag tool is active.
                    if (kjViewer.isDragToolActive()) {
                        menuItems.add(136);
                        menuIcons.add(R.drawable.icon_mode_pan);
                        menuTitles.add(R.string.drag_mode);
                    } else {
                        menuItems.add(136);
                        menuIcons.add(R.drawable.icon_mode_drag);
                        menuTitles.add(R.string.turn_page_mode);
                    }
                    break;
                case 144: {
                    // Item 144 shows the daytime option while night mode is on and the night
                    // option during the day.
                    if (!kjViewer.isDayMode()) {
                        menuItems.add(144);
                        menuIcons.add(R.drawable.icon_daytim_mode);
                        menuTitles.add(R.string.menu_seting_daytime);
                    } else {
                        menuItems.add(144);
                        menuIcons.add(R.drawable.icon_night_mode);
                        menuTitles.add(R.string.menu_seting_night);
                    }
                }
                break;
                default:
                    addMenuItem(menuItems, menuIcons, menuTitles, items[i]);
            }
        }

        menuItems.clear();
        menuIcons.clear();
        menuTitles.clear();
        items = null;
        switch (kjViewer.getEngineType()) {
            case 3:
                items = new int[]{};
                break;
            case 4:
                items = new int[]{};
                break;
            case 2:
                items = new int[]{};
                break;
            default:
                if (isLoadingEmpty()) {
                    items = new int[]{};
                } else {
                    items = new int[]{};
                }
                break;
        }

        for (int i = 0; i < items.length; i++) {
            switch (items[i]) {
                case 136:
                    if (kjViewer.isDragToolActive()) {
                        menuItems.add(136);
                        menuIcons.add(R.drawable.icon_mode_pan);
                        menuTitles.add(R.string.drag_mode);
                    } else {
                        menuItems.add(136);
                        menuIcons.add(R.drawable.icon_mode_drag);
                        menuTitles.add(R.string.turn_page_mode);
                    }
                    break;
                default:
                    addMenuItem(menuItems, menuIcons, menuTitles, items[i]);
            }
        }

        // This pass runs only for engine types other than 3 and 2; it adds 163, 164 and 156 unless
        // isLoadingEmpty reports an empty load.
        if (kjViewer.getEngineType() != 3 && kjViewer.getEngineType() != 2) {
            menuItems.clear();
            menuIcons.clear();
            menuTitles.clear();
            if (isLoadingEmpty()) {
                items = new int[]{};
            } else {
                items = new int[]{163, 164, 156};
            }
            for (int i = 0; i < items.length; i++) {
                addMenuItem(menuItems, menuIcons, menuTitles, items[i]);
            }
        }

        menuItems.clear();
        menuIcons.clear();
        menuTitles.clear();
        items = null;
        switch (kjViewer.getEngineType()) {
            case 3:
                items = new int[]{};
                break;
            case 2:
                items = new int[]{};
                break;
            case 4:
                // Only engine type 4 contributes items in this last pass: 152, 147 and 146.
                items = new int[] {152, 147, 146};
                break;
            default:
                items = new int[] {};
                break;
        }

        for (int i = 0; i < items.length; i++) {
            addMenuItem(menuItems, menuIcons, menuTitles, items[i]);
        }
    }

    /**
     * Appends the id together with its icon and title from MenuResources, so index i of all three
     * lists always describes the same item.
     */
    private void addMenuItem(List<Integer> items, List<Integer> icons,
                             List<Integer> titles, int menuItem) {
        items.add(menuItem);
        icons.add(MenuResources.getIconId(menuItem));
        titles.add(MenuResources.getTitleId(menuItem));
    }

    public void updateViewerSize() {
        if (kjViewer != null) {
            // Uses the current measured size, for example a 1080x1920 view gives IntRect(0, 0,
            // 1080, 1920).
            IntRect rect = new IntRect(0, 0, getWidth(), getHeight());
            kjViewer.applyPosition(rect);
        }
    }

    private void refreshBars() {
        // Caption updates run only on the main thread and only while the caption is visible; the
        // bottom menu's night state is updated from any thread.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            if (captionBar.getVisibility() == View.VISIBLE) {
                captionBar.playAnimation(R.anim.kr_new_fade_out);

                if (!loadingDone) {
                    // When the format check passes the title is cleared; otherwise, for engines
                    // other than 4 and 2, the spacing time is refreshed when an engine exists
                    // (type 3 always, other types only if they cannot handle 140).
                    if (kjViewer.isFormat("")) {
                        captionBar.setTitle("");
                    } else if (kjViewer.getEngineType() != 4
                            && kjViewer.getEngineType() != 2) {
                        if (kjViewer.getEngineType() == 3) {
                            if (kjViewer.hasEngine())
                                kjViewer.settings.spacing.updateTime();
                        } else if (!kjViewer.canHandle(140)) {
                            if (kjViewer.hasEngine())
                                kjViewer.settings.spacing.updateTime();
                        }
                    }
                }

                if (fileOpened) {
                }
            }
        }

        if (bottomMenu != null)
            bottomMenu.setnightModel(!kjViewer.isDayMode());
    }

    public void updateFileViewVisibility() {
        // Whether the HTML view is currently visible decides the branch: type 4 always shows EPUB
        // alone; a visible HTML view gives way to the file view unless type 2 still prefers HTML;
        // otherwise type 2 without textViewPreferred brings the HTML view up.
        boolean isNeedHideFloatMenu = (kjFileHtmlView != null && kjFileHtmlView
                .getVisibility() == VISIBLE);
        int engineType = kjViewer.getEngineType();
        AppState appState = kjViewer.settings.appState;
        if (engineType == 4) { // epub
            epubView.setVisibility(VISIBLE);
            kjFileView.setVisibility(View.GONE);
            kjFileHtmlView.setVisibility(View.INVISIBLE);
            hideInfoView();// 隐藏提示窗
            kjViewer.switchView(epubView);
            // In the EPUB case command 120 is sent only while the menu is not flagged as showing;
            // the HTML branch below does the same.
            if (!kjViewer.settings.isMenuShowing()) {
                kjViewer.handleCommand(120);
            }
        } else if (isNeedHideFloatMenu) {
            if (engineType != 2 || appState.textViewPreferred) {
                kjFileView.setVisibility(VISIBLE);
                kjFileHtmlView.setVisibility(View.INVISIBLE);
                epubView.setVisibility(View.GONE);
                hideInfoView();// 隐藏提示窗
                kjViewer.switchView(kjFileView);
            }
        } else {
            // For example engine type 2 with textViewPreferred false and the HTML view hidden
            // shows the HTML view, hides the file and EPUB views and switches the controller to
            // HTML.
            if (engineType == 2 && !appState.textViewPreferred) {
                kjFileHtmlView.setVisibility(VISIBLE);
                kjFileView.setVisibility(View.INVISIBLE);
                epubView.setVisibility(View.GONE);
                hideInfoView();// 隐藏提示窗
                kjViewer.switchView(kjFileHtmlView);
                if (!kjViewer.settings.isMenuShowing()) {
                    kjViewer.handleCommand(120);
                }
            }
        }
    }

    private void handleMenuEvent(final View view, final int keyCode) {
        // Codes 201, 202 and 203 require kjFileView, which releaseViewer clears, so they do
        // nothing after release; the other codes only reach the ViewerControl when it is still
        // referenced.
        switch (keyCode) {
            case 201: {
                if (kjFileView == null)
                    break;
                if (functionListener != null && functionListener.get() != null) {
                    functionListener.get().onDestroy2();
                }
                break;
            }

            case 202:

                if (kjFileView == null)
                    break;
                if (functionListener != null
                        && functionListener.get() != null) {
                    functionListener.get().showMenu();
                }
                break;

            case 203: {// 日夜间
                if (kjFileView == null)
                    break;

                // Command 144 flips day/night first, so the bottom menu and setLocked then read
                // the new mode.
                kjViewer
                        .handleCommand(144);
                bottomMenu.setnightModel(!kjViewer.isDayMode());
                if (functionListener != null
                        && functionListener.get() != null) {
                    functionListener.get().setLocked(kjViewer.isDayMode());
                }
                break;
            }

            // gotoNextChapter opens the chapter before, gotoPrevChapter the one after (as the
            // page-end keys 121 and 122 use them).
            case 204: // 上一章
                gotoNextChapter(false);
                break;

            case 205: // 下一章
                gotoPrevChapter(false);
                break;

            case 206:
                // The theme menu opens here, and the ViewerControl is asked to hide its own menu
                // if it is still referenced.
                showThemeMenu(true);
                if (functionListener != null && functionListener.get() != null) {
                    functionListener.get().hideMenu();
                }
                break;

            case 207:
                if (functionListener != null && functionListener.get() != null) {
                    functionListener.get().toggleMenu();
                }
                break;

            case 301:
                if (functionListener != null && functionListener.get() != null) {
                    functionListener.get().goBack();
                }
                break;

            case 302:
                if (functionListener != null && functionListener.get() != null) {
                    functionListener.get().onClose();
                }
                break;

            case 303:
                if (functionListener != null && functionListener.get() != null) {
                    functionListener.get().onRefresh();
                }
                break;

        }
    }

    /**
     * 显示提示窗口
     *
     * @param text
     */
    public void showInfoText(String text, int gravity) {
        // Gravity is used only when the window is created; later calls reuse the existing window,
        // so a different gravity has no effect until the window is removed.
        if (infoView == null)
            createInfoView(gravity);
        if (infoView != null) {
            infoView.setText(text);
            // Rescheduling on each call extends the display: calls at 0 ms and 1500 ms hide the
            // window at 3500 ms.
            hideHandler.removeCallbacks(hideRunnable);
            hideHandler.postDelayed(hideRunnable, hideDelayMillis);
            if (infoView.getVisibility() != VISIBLE)
                infoView.setVisibility(VISIBLE);
        }
    }

    /**
     * 隐藏提示窗口
     */
    private void hideInfoView() {
        // Hiding removes the window outright rather than changing its visibility, so the next
        // showInfoText creates a fresh one.
        removeInfoView();
    }

    /**
     * 创建提示窗口
     */
    private void createInfoView(int gravity) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it goes into its own window through WindowManager, not
        // into this layout.
        infoView = (TextView) inflater.inflate(R.layout.dlg_info_view, null);
        infoView.setVisibility(INVISIBLE);

        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        // An application-level window that cannot take focus or touches, so input keeps reaching
        // the reader beneath it; the translucent format allows a see-through background.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // A gravity of 0 leaves the window's default placement.
        if (gravity != 0) {
            params.gravity = gravity;
        }
        windowManager.addView(infoView, params);
    }

    /**
     * 移除提示窗口
     */
    private void removeInfoView() {
        // The window is removed and the field reset only while it is still attached; a detached
        // view stays in infoView and is reused.
        if (infoView != null) {
            if (infoView.getParent() != null) {
                windowManager.removeView(infoView);
                infoView = null;
            }
        }
    }

    /**
     * 处理命令码
     *
     * @param kc
     *            命令码
     * @return 执行的操作结果
     */
    public boolean handleKeyEvent(final int kc) {
        // Returns true only through the chapter cases 121, 122 and 162 when they succeed; every
        // other code, including 174, returns false.
        switch (kc) {
            case 116:
                showThemeMenu(false);
                break;

            case 117:
                showThemeMenu(false);
                break;
            case 121:
                return gotoPrevChapter(false);
            case 122:
                // Code 122 hides the reload view first, then navigates with nextFlag true, so a
                // success syncs the bottom progress instead of resetting it.
                reloadView.setVisibility(INVISIBLE);
                return gotoNextChapter(true);
            case 162:
                // 显示提示窗
                return showChapterTip();

            case 174: // 是否自动购买
                if (functionListener != null && functionListener.get() != null) {
                    // Forwards the theme view's auto-buy switch to the ViewerControl, if one is
                    // still referenced.
                    functionListener.get().setAutoTurn(themeView.isAutoBuy());
                    return false;
                }
                break;

            case 175: // 显示loading
                showProgress(true);
                break;

            case 176: // 隐藏loading
                showProgress(false);
                break;
        }
        return false;
    }

    public void showProgress(boolean show) {
        if (progressBar != null)
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setAutoBuy(boolean autoBuy) {
        if (themeView != null) {
            themeView.setAutoBuy(autoBuy);
        }
    }

    /**
     * 切换章节，成功时重置底部菜单进度
     *
     * @return boolean 操作是否成功
     */
    public boolean gotoPrevChapter(final boolean nextFlag) {
        // The bottom menu progress is reset only when the chapter change actually started.
        boolean result = tryPrevChapter(nextFlag);
        if (result && bottomMenu != null)
            bottomMenu.resetProgress();
        return result;
    }

    /**
     * 切换章节，成功时同步或重置底部菜单进度
     *
     * @return boolean 操作是否成功
     */
    public boolean gotoNextChapter(final boolean nextFlag) {


        boolean result = tryNextChapter(nextFlag);
        if (result && bottomMenu != null) {
            // nextFlag true keeps the bottom menu in step with the new position through
            // syncProgress; false resets it.
            if (nextFlag)
                bottomMenu.syncProgress();
            else
                bottomMenu.resetProgress();
        }
        return result;
    }

    private boolean tryPrevChapter(boolean gotoCommandFlag) {
        // Both checks are needed because the engine is cast to ReaderController2 and asked for its
        // catalog.
        if (kjViewer == null || kjViewer.engine == null)
            return false;
        if (kjViewer.isFormat("")) {

            String rootPath = AppContext.getRootPath();
            final ReaderController2 client = (ReaderController2) kjViewer.engine;
            if (client == null)
                return false;
            KocReader chapterCatalog = (KocReader) client.getChapterCatalog();
            if (chapterCatalog == null)
                return false;

            // Tries, in order: a loaded chapter, a chapter file already in primary storage, an
            // offline toast, then the ViewerControl; with no chapter in that direction it tries
            // the end-of-file toast, the offline toast, then the chapter loader.
            PageLayout layout = chapterCatalog.getPageLayout();
            ChapterData curChapter = (ChapterData) chapterCatalog.getNextChapter();
            if (curChapter != null) {
                if (curChapter.isLoaded()) {
                    client.hasPrevChapter();
                    return true;
                } else if (ChapterFiles.hasChapterInPrimary(getContext(),
                        rootPath, layout.bookId, layout.sourceId,
                        curChapter.index + 1)) {
                    client.hasPrevChapter();
                    return true;
                } else if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    ToastUtil.showToast(getActivity(), R.string.error_net, 1000);
                } else {
                    if (functionListener != null
                            && functionListener.get() != null) {
                        functionListener.get().setPage(curChapter,
                                gotoCommandFlag);
                        return true;
                    }
                }
            } else {
                if (chapterCatalog.isAtEnd()) {
                    ToastUtil.showToast(getActivity(), R.string.tips_end_of_file, 3000);
                } else if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    ToastUtil.showToast(getActivity(), R.string.error_net, 1000);
                } else {
                    // Asks the loader for the current index plus 2, for example current index 7
                    // requests chapter 9; true is returned once the request is sent, before
                    // loading finishes.
                    int preIndex = client.getChapterIndex();
                    if (AppContext.getChapterLoader() != null) {
                        ChapterProvider loader = AppContext.getChapterLoader();
                        loader.loadChapter(rootPath, layout, preIndex + 2,
                                true, false, 1);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mirrors tryPrevChapter with the catalog's previous chapter; gotoCommandFlag chooses between
     * stepChapter(true) and hasNextChapter, and is passed on to setFormat and to the loader.
     */
    private boolean tryNextChapter(boolean gotoCommandFlag) {
        if (kjViewer == null || kjViewer.engine == null)
            return false;
        if (kjViewer.isFormat("")) {

            String rootPath = AppContext.getRootPath();
            final ReaderController2 client = (ReaderController2) kjViewer.engine;
            if (client == null)
                return false;
            KocReader chapterCatalog = (KocReader) client.getChapterCatalog();
            if (chapterCatalog == null)
                return false;

            PageLayout layout = chapterCatalog.getPageLayout();
            ChapterData curChapter = (ChapterData) chapterCatalog.getPrevChapter();
            if (curChapter != null) {
                if (curChapter.isLoaded()) {
                    if (gotoCommandFlag)
                        client.stepChapter(true);
                    else
                        client.hasNextChapter();
                    return true;
                } else if (ChapterFiles.hasChapterInPrimary(getContext(),
                        rootPath, layout.bookId, layout.sourceId,
                        curChapter.index + 1)) {
                    if (gotoCommandFlag) {
                        client.stepChapter(true);
                    } else {
                        client.hasNextChapter();
                    }
                    return true;
                } else if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    ToastUtil.showToast(getActivity(), R.string.error_net, 1000);
                } else {
                    if (functionListener != null
                            && functionListener.get() != null) {
                        functionListener.get().setFormat(curChapter,
                                gotoCommandFlag);
                        return true;
                    }
                }

            } else {
                // At the beginning of the book only a toast is shown and false is returned.
                if (chapterCatalog.isAtBeginning()) {
                    ToastUtil.showToast(getActivity(), R.string.tips_begin_of_file, 1000);
                } else if (!NetworkUtil.isNetworkAvailable(getActivity())) {
                    ToastUtil.showToast(getActivity(), R.string.error_net, 1000);
                } else {
                    // Unlike tryPrevChapter, the loader receives the current index unchanged and
                    // the second flag false.
                    int preIndex = client.getChapterIndex();
                    if (AppContext.getChapterLoader() != null) {
                        AppContext
                                .getChapterLoader()
                                .loadChapter(rootPath, layout, preIndex,
                                        false, gotoCommandFlag,
                                        1);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 判断上一章/下一章是否需要加载
    private boolean prepareChapterPreload(Context context,
                                          KocReader chapterCatalog,
                                          PageLayout layout, boolean curOrNext) {

        boolean result;
        // At either end of the book, or for an empty current chapter, no preload is reported as
        // needed.
        if (!chapterCatalog.isAtEnd() && !chapterCatalog.isAtBeginning()) {
            ChapterData curChapter = (ChapterData) chapterCatalog
                    .getCurrentChapter();
            if (ByteArrayUtils.isEmptyChapter(curChapter)) {
                result = false;
            } else {
                String rootPath = AppContext.getRootPath();
                int beginIndex = curChapter.index;
                // The range runs from the current chapter one step forward or back, for example
                // index 10 with curOrNext true checks 10 to 11.
                int endIndex = curOrNext ? beginIndex + 1 : beginIndex - 1;
                result = ChapterFiles
                        .isChapterRangeMissing(context, rootPath,
                                layout.bookId, layout.sourceId,
                                beginIndex, endIndex);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 快速上一章/下一章，显示提示框
     *
     * @return
     */
    public final boolean showChapterTip() {
        boolean result = false;
        // When the format check fails the tip is marked inactive and false is returned without
        // showing anything.
        if (kjViewer.isFormat("")) {
            KocReader chapterCatalog = (KocReader) ((ReaderController2) kjViewer.engine)
                    .getChapterCatalog();
            PageLayout pageLayout = chapterCatalog
                    .getPageLayout();
            int defaultChapterIndex = chapterCatalog.getCurrentChapterIndex();
            // hasChapterRange writes the start and end indexes of the range around the current
            // chapter into this two-element array.
            int[] beginAndEndIndex = new int[2];
            boolean dataState = ChapterFiles.hasChapterRange(getContext(), "",
                    pageLayout.bookId, pageLayout.sourceId,
                    defaultChapterIndex, beginAndEndIndex);
            // Availability and activity are recorded in the shared settings whether or not the tip
            // bar is shown.
            kjViewer.settings.chapterTip.available = dataState;
            kjViewer.settings.chapterTip.active = true;

            if (dataState) {
                bottomTipBar.setCurChapter(defaultChapterIndex);
                bottomTipBar.setChapterRange(beginAndEndIndex[0], beginAndEndIndex[1]);
                if (!bottomTipBar.isShown())
                    showBottomTip(true);
                Handler hander = uiHandlerRef.get();
                if (hander != null) {
                    // The tip bar hides itself 3000 ms later, but only if it is still shown at
                    // that point.
                    hander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bottomTipBar.isShown())
                                showBottomTip(false);
                        }
                    }, 3000);
                }
                // The result is true when the end index is non-zero, when loadingDone is set, or
                // when the catalog has a next chapter.
                result = ((beginAndEndIndex[1] != 0) || loadingDone || (ChapterData) chapterCatalog
                        .getNextChapter() != null);
            }
        } else {
            kjViewer.settings.chapterTip.active = false;
        }
        return result;
    }

    private boolean isLoadingEmpty() {
        // True only when an engine exists, its summary is an empty string and loadingDone is
        // false; a summary that is not a String makes the cast throw.
        return kjViewer.hasEngine()
                && "".equalsIgnoreCase((String) kjViewer.engine
                .getSummary())
                && !loadingDone;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true, so this listener consumes every touch sequence it receives,
        // including ones it does not act on.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int curTouchY = (int) event.getRawY();
                // lastTouchY is set only on ACTION_DOWN, so once the finger passes the slop every
                // further move is checked again; for example with a slop of 24, down at 500 and a
                // move to 530 (difference 30) triggers the check.
                if (Math.abs(curTouchY - lastTouchY) > touchSlop) {
                    kjViewer.syncTouchPoints();
                    int curTouchX = (int) event.getX();
                    // The engine must be a ReaderController2; a null layout ends handling of this
                    // move.
                    PageLayout2 layout = ((ReaderController2) kjViewer.engine).getLayout();
                    if (layout == null)
                        break;

                    // A touch above the first line's top sends command 117 and marks scrolling as
                    // downward, and a touch below the last line's bottom sends 116 and marks it as
                    // upward.
                    if (curTouchY < layout.firstLineTop) {
                        scrollingUp = false;
                        kjViewer.handleCommand(117);
                    }
                    if (curTouchY > layout.lastLineBottom) {
                        scrollingUp = true;
                        kjViewer.handleCommand(116);
                    }
                }
                break;
        }
        return true;
    }

    public void setFunctionListener(ViewerControl functionListener) {
        // Only a SoftReference is kept, so the caller must hold the ViewerControl strongly;
        // passing null drops it and disables every callback that goes through it.
        if (functionListener == null)
            this.functionListener = null;
        else
            this.functionListener = new SoftReference<ViewerControl>(
                    functionListener);
    }
}
