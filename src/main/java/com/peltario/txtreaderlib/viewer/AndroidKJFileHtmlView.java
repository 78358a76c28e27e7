/*
 * Shows HTML and EPUB pages in a WebView, registered in ViewRegistry under key 2 and driven by a
 * ReadPageController given through attachController. Reading positions use a scale where 100000000
 * equals the full scaled content height: getCurPos, setCurPos, getBookmark and getContentLength
 * all share it. A position passed to open is held in pendingPosition and applied by the handler
 * once the WebView has drawn a picture and reports content height. While attached, a StyleApplier
 * copies font size, text colour and margins from the controller's settings into the page on each
 * page flip and on refresh. Link clicks are routed back to the controller, touch and volume keys
 * go to the reader's tools, and page-turn effects take over drawing while animation is set.
 */
package com.peltario.txtreaderlib.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltario.txtreaderlib.R;
import com.peltario.txtreaderlib.file.FileUtil;
import com.peltario.txtreaderlib.file.PathPair;
import com.peltario.txtreaderlib.viewer.cache.ReaderView;
import com.peltario.txtreaderlib.viewer.cache.ViewRegistry;
import com.peltario.txtreaderlib.viewer.event.PageTurnController;
import com.peltario.txtreaderlib.viewer.event.PayloadEvent;
import com.peltario.txtreaderlib.viewer.event.ReaderListener;
import com.peltario.txtreaderlib.viewer.event.ViewerEvent;
import com.peltario.txtreaderlib.viewer.geom.IntRect;
import com.peltario.txtreaderlib.viewer.gesture.DeviceUtil;
import com.peltario.txtreaderlib.viewer.gesture.HtmlPanTool;
import com.peltario.txtreaderlib.viewer.gesture.PageRenderer;
import com.peltario.txtreaderlib.viewer.gesture.TouchListener;
import com.peltario.txtreaderlib.viewer.layout.TextStyle;
import com.peltario.txtreaderlib.viewer.layout.WebOptions;
import com.peltario.txtreaderlib.viewer.model.PageContent;
import com.peltario.txtreaderlib.viewer.model.ReadPosition;
import com.peltario.txtreaderlib.viewer.render.PositionedRenderer;

import java.lang.reflect.Method;
import java.util.Map;

public class AndroidKJFileHtmlView extends FrameLayout
        implements ViewCallback, PositionedRenderer {
    /**
     * Null until attachController attaches a controller; most methods dereference it without a
     * check and so assume attachment.
     */
    protected ReadPageController reader = null;
    protected ReaderListener pageListener = null;
    protected ZoomableWebView webView;
    protected HtmlViewProgressBar progressBar;
    /**
     * Non-null while a page-turn effect runs; draw then paints it instead of the WebView.
     */
    protected PageRenderer animation = null;
    /**
     * Set on a menu key press so that onKeyUp acts only on a press that began in this view.
     */
    private boolean menuPressed = false;
    /**
     * Position to restore after the next load; set by open, consumed by the handler, dropped on a
     * load error.
     */
    private ReadPosition pendingPosition = null;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The picture listener sends a message one second after each new picture; the position
            // is applied only once the content has a height, otherwise it waits for a later
            // picture.
            if (pendingPosition != null && webView != null
                    && webView.getContentHeight() > 0) {
                setCurPos(pendingPosition.chapterOffset);
                pendingPosition = null;
            }
        }
    };

    private static final String LOCAL_URL_PREFIX = "http://localhost:200";
    private static final String FILE_URL_PREFIX = "file:/";

    public AndroidKJFileHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setup(context);
    }

    public AndroidKJFileHtmlView(Context context) {
        this(context, null);
    }

    public WebView getWebview() {
        return webView;
    }

    private final void setup(Context ctx) {
        // The WebView is created while reader is still null, so zoom starts disabled until refresh
        // applies the settings.
        webView = new ZoomableWebView(ctx);
        addView(webView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Added after the WebView so the bar sits on top of it, pinned to the bottom edge.
        progressBar = new HtmlViewProgressBar(getContext(), null);
        addView(progressBar, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        ViewRegistry.putView(2, this);
        webView.setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    public void refresh() {
        if (reader != null) {
            // Copies image blocking, margins and zoom settings to the WebView; zoom is forced off
            // for EPUB even when the options enable it.
            WebOptions wo = reader.settings.webOptions;
            WebSettings ws = webView.getSettings();
            ws.setBlockNetworkImage(wo.blockNetworkImage);
            this.setPadding(reader.settings.margins.left,
                    reader.settings.margins.top, reader.settings.margins.right,
                    reader.settings.margins.bottom);
            boolean zoomControl = reader != null
                    && reader.settings.webOptions.zoomEnabled;
            if (reader != null && this.reader.isFormat("EPUB")) {
                zoomControl = false;
            }
            ws.setSupportZoom(zoomControl);
            ws.setBuiltInZoomControls(zoomControl);
            if (pageListener != null) {
                // Calling onPageFlip with null makes StyleApplier push font size, colour and
                // margins again.
                pageListener.onPageFlip(null);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (animation == null) {
            super.draw(canvas);
        } else {
            // The controller paints the effect; once it is finished the field is cleared and a new
            // invalidate brings back normal WebView drawing.
            reader.drawRenderer(this, canvas, animation);
            if (animation.isFinished()) {
                animation = null;
                this.invalidate();
            }
        }
    }

    @Override
    public void open(String uri, ReadPosition pos) {
        // close stores the current zoom first, so the new document opens at the same scale.
        close(); // 关闭前一篇文档
        this.pendingPosition = pos;
        if (reader != null && reader.settings.webOptions.initialScale > 0) {
            webView.setInitialScale(reader.settings.webOptions.initialScale);
        }
        webView.loadUrl(uri);
    }

    @Override
    public void close() {
        if (reader != null && webView != null && webView.getHeight() > 0) {
            // Stores the scale as a percentage, e.g. getScale 1.5 becomes 150; skipped before
            // layout, when the height is 0.
            reader.settings.webOptions.initialScale = (int) (webView.getScale() * 100);
        }
        webView.stopLoading();
    }

    @Override
    public void draw2(Renderable renderable, ReaderView view, IntRect invalid,
                      IntRect dirty) {

    }

    @Override
    public long getContentLength() {
        // Full length on the position scale; matches the 1E08 factor in getCurPos and the divisor
        // in setCurPos.
        return 100000000;
    }

    @Override
    public PageContent getBookmark() {
        try {
            if (webView != null && webView.getScrollY() >= 0) {
                long pos = getCurPos();
                PageContent b = null;
                // The label is the chapter name when the engine is supported, otherwise a percent:
                // position 25000000 / 1E06 gives "25 %".
                if (reader.engine.isSupported()) {
                    b = new PageContent(pos, this.reader.engine
                            .getCurrentChapter().name);
                } else {
                    b = new PageContent(pos, (int) (pos / 1E06) + " %");
                }
                b.percent = webView.getScrollY() / webView.getPageHeight();
                return b;
            }
        } catch (Error e) {

        } catch (Exception e) {

        }
        // Any Error or Exception above, or a negative scroll, yields null.
        return null;
    }

    @Override
    public void setCurPos(long newPos) {
        if (webView != null && webView.getPageHeight() > 0) {
            // Maps the position back to pixels, e.g. 25000000 on a 2000 px page scrolls to y =
            // 500; before content is measured nothing happens.
            long y = (long) ((newPos / 100000000f) * webView.getPageHeight());
            webView.scrollTo(0, (int) y);
        }
    }

    /**
     * Last positive scaled content height, kept by getPageHeight so getCurPos can still work while
     * the WebView reports 0.
     */
    float lastContentHeight = 0; // 最后一次记录的内容高度

    @Override
    public long getCurPos() {
        long res = 0;
        if (webView != null) {
            float contentHeight = webView.getPageHeight();
            if (contentHeight <= 0) {
                contentHeight = lastContentHeight;
            }
            // Scroll offset as a share of the height times 1E08, floored: scrollY 500 over 2000
            // gives 25000000.
            res = (long) Math.floor(webView.getScrollY() / contentHeight * 1E08);
        }
        return res;
    }

    @Override
    public float getPercent() {
        if (webView != null && webView.getPageHeight() > 0) {
            return webView.getScrollY() / webView.getPageHeight();
        } else {
            return 0;
        }
    }

    /**
     * p is a fraction of the scaled height; returns false while the content has no height yet.
     */
    @Override
    public boolean seekPercent(float p) {
        if (webView != null && webView.getPageHeight() > 0) {
            webView.scrollTo(0, (int) (webView.getPageHeight() * p));
            return true;
        }
        return false;
    }

    @Override
    public boolean handleAction(int action, Object payload) {
        boolean bHandled = false;
        switch (action) {
            case 109:
            case 123:
            case 124:
                // A page-turn effect starts only when the controller is ready, no effect is
                // running and this is the active view.
                if (this.reader.isReadyToDraw()
                        && this.animation == null
                        && this.reader.getActiveView() == this) {
                    TextStyle style = reader.getPageStyle(action);
                    if (style != null && style.isStyled()) {
                        // The current screen is captured as a bitmap and handed to the controller
                        // to build the effect from.
                        Bitmap bitmap = this.reader.captureView(this);
                        this.animation = this.reader.createRendererFromCache(
                                bitmap, style);
                        if (this.animation != null) {
                            this.animation.setListener(this);
                        } else {
                            this.invalidate();
                        }
                        // Reported as handled whenever the style is styled, even if no renderer
                        // could be created.
                        bHandled = true;
                    }
                }
                break;
        }
        return bHandled;
    }

    @Override
    public void attachController(TextViewer controller, boolean attached) {
        if (attached) {
            // The controller must be a ReadPageController or the cast fails.
            this.reader = (ReadPageController) controller;
            // The StyleApplier is both kept for later removal and registered with the controller,
            // and refresh applies the settings at once.
            this.pageListener = new StyleApplier(this.reader);
            controller.addListener(this.pageListener);
            controller.setListener(this);
            this.refresh();
        } else {
            // On detach the running effect is released, the style listener removed and the WebView
            // emptied.
            if (this.animation != null) {
                this.animation.release();
                this.animation = null;
            }
            if (this.pageListener != null) {
                controller.removeListener(this.pageListener);
                this.pageListener = null;
            }
            controller.setListener(null);
            this.webView.stopLoading();
            this.webView.clearView();
            this.webView.clearHistory();
            this.webView.setBackgroundDrawable(null);
        }
    }

    @Override
    public boolean isKeyConsumed(int keyCode) {
        // Returns true for the four handled codes and false for any other.
        boolean consumed = true;
        switch (keyCode) {
            case 116: {
                // 已到底部则跳到下一篇
                if (webView.isAtBottom()) {
                    reader.dispatchPageEnd(null);
                    break;
                }
                webView.pageDown(false);
                break;
            }
            case 117: {
                // 已到顶部则跳到上一篇
                if (webView.isAtTop()) {
                    reader.dispatchPageBegin(null);
                    break;
                }
                webView.pageUp(false);
                break;
            }
            case 170: {
                webView.zoomIn();
                break;
            }
            case 171: {
                webView.zoomOut();
                break;
            }
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    @Override
    public void invalidateRegion(boolean reflow, IntRect dirty) {
        // Only acts on the main thread; calls from other threads are ignored, and reflow is not
        // used.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            if (dirty == null) {
                invalidate();
            } else {
                invalidate(dirty.left, dirty.top, dirty.right, dirty.bottom);
            }
        }
    }

    @Override
    public void release() {
        if (animation != null) {
            animation.release();
            animation = null;
            // The full view is repainted so the WebView shows again once the effect is gone.
            invalidateRegion(true, null);
        }
    }

    @Override
    public String getTitle() {
        String title = null;
        if (webView != null) {
            // Title falls back from the page title to the file name of the engine's primary path
            // and then to the app name.
            title = webView.getTitle();
            if (title == null) {
                PathPair pair = PathPair.parse((String) reader.engine.getName());
                if (pair.hasPrimaryPath()) {
                    title = FileUtil.getFileName(pair.primaryPath);
                }
            }
        }
        return title == null ? getContext().getResources().getString(R.string.app_name) : title;
    }

    /**
     * Forwards load progress from 0 to 100 to the bottom bar.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }
    }

    private boolean isEpub() {
        return reader != null && this.reader.isFormat("EPUB");
    }

    private class HtmlViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            handler.removeCallbacks(pendingTask); // 拦截到有效链接，则清掉定时任务
            if (url == null) {
                return true;
            }
            String decodedUrl = Uri.decode(url);
            // 协议处理
            if (URLUtil.isNetworkUrl(decodedUrl) && !decodedUrl.startsWith(LOCAL_URL_PREFIX)) {
                webView.loadUrl(url);
                return true;
            }
            // 链接处理
            String uri = null;
            if (decodedUrl.startsWith(FILE_URL_PREFIX)) {
                uri = decodedUrl.substring(FILE_URL_PREFIX.length());
            } else if (decodedUrl.startsWith(LOCAL_URL_PREFIX)) {
                uri = decodedUrl.substring(LOCAL_URL_PREFIX.length() + 1);
                int idx = uri.indexOf('/', 1);
                if (idx != -1) {
                    uri = uri.substring(idx);
                }
            } else {
                uri = decodedUrl;
            }
            // The link is joined to the engine's name and opened through the controller, whose
            // result decides whether the WebView skips the load.
            String path = PathPair.join(reader.engine.getName() + "", uri);
            return reader.openBookByName(path);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(webView, url);
            if (progressBar != null) {
                progressBar.setProgress(100);
                progressBar.hide();
                // The controller is only told to resume when the progress bar exists.
                reader.dispatchResume(null);
            }
            if (isEpub()) {
                // 适配EPUB宽度
                String js = "javascript:var imgs=document.getElementsByTagName('IMG');"
                        + "for(i=0;i<imgs.length;i++){"
                        + "imgs[i].style.width='100%';"
                        + "}"
                        + "document.getElementsByTagName('body')[0].style.color = '#"
                        + String.format("%06x", reader.settings.settings.textStyle.color & 0xFFFFFF)
                        + "'; ";
                webView.loadUrl(js);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (progressBar != null) {
                progressBar.setProgress(100);
                progressBar.hide();
            }
            // Clears the pending position so a later picture does not scroll a failed page.
            pendingPosition = null;
        }
    }

    private Runnable pendingTask = null;

    /**
     * Registered with the controller while attached; applies the reader's text settings to the
     * page on each flip.
     */
    private class StyleApplier extends PageTurnController {

        public StyleApplier(ReadPageController controller) {
            super(controller);
        }

        @Override
        public void onPageFlip(ViewerEvent event) {
            super.onPageFlip(event);
            if (webView != null) {
                DisplayMetrics dm = getContext().getResources()
                        .getDisplayMetrics();
                // The pixel text size is turned into density-independent units and rounded: 48 px
                // at density 3.0 gives 16.
                float fontSizeDp = this.reader.settings.settings.textStyle.textSize
                        / dm.density;
                webView.getSettings().setDefaultFontSize(
                        (int) (fontSizeDp + 0.5f));
                String js = "javascript:document.getElementsByTagName('body')[0].style.color = '#"
                        + String.format("%06x", reader.settings.settings.textStyle.color & 0xFFFFFF) + "'; ";
                webView.loadUrl(js);
                AndroidKJFileHtmlView.this.setPadding(
                        reader.settings.margins.left,
                        reader.settings.margins.top,
                        reader.settings.margins.right,
                        reader.settings.margins.bottom);
            }
        }
    }

    // 简易进度条实现
    private static class HtmlViewProgressBar extends FrameLayout {
        /**
         * Starts hidden; show and hide fade it in or out over 500 ms.
         */
        ProgressBar progressBar;
        TextView progressText;

        public HtmlViewProgressBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.ctrl_htmlview_progressbar, this, true);
            progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
            progressText = (TextView) findViewById(R.id.progress_text);
            setVisibility(View.GONE);
        }

        public void show() {
            animateVisibility(VISIBLE, 0, 1);
        }

        public void hide() {
            animateVisibility(GONE, 1, 0);
        }

        public void setProgress(int value) {
            progressBar.setProgress(value);
            // The text mirrors the bar value, e.g. 45 shows "45%".
            progressText.setText(Integer.toString(value) + "%");
        }

        public int getProgress() {
            return progressBar.getProgress();
        }

        /**
         * 进度条显隐效果
         */
        private void animateVisibility(int visibility, float fromAlpha,
                                       float toAlpha) {
            AlphaAnimation a = new AlphaAnimation(fromAlpha, toAlpha);
            a.setDuration(500);
            startAnimation(a);
            // The visibility change is applied right after the fade starts, for the frame and both
            // children.
            setVisibility(visibility);
            progressBar.setVisibility(visibility);
            progressText.setVisibility(visibility);
        }
    }

    /**
     * WebView subclass that wires in the clients, forwards touch and volume keys to the reader and
     * reports the scaled page height.
     */
    private class ZoomableWebView extends WebView {

        public ZoomableWebView(Context context) {
            this(context, null);
        }

        public ZoomableWebView(Context context, AttributeSet attrs) {
            this(context, attrs, android.R.attr.webViewStyle);
        }

        public ZoomableWebView(Context context, AttributeSet attrs,
                               int defStyle) {
            this(context, attrs, defStyle, null);
        }

        protected ZoomableWebView(Context context, AttributeSet attrs,
                                  int defStyle, Map<String, Object> javaScriptInterfaces) {
            super(context, attrs, defStyle);
            this.initSettings(context);
        }

        private final void initSettings(Context context) {
            setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            // The clients are inner-class instances, so page events reach this view's handler,
            // progress bar and controller.
            setWebViewClient(new HtmlViewClient());
            setWebChromeClient(new ProgressChromeClient());
            setPictureListener(new PictureListener() {

                @Override
                public void onNewPicture(WebView view, Picture picture) {
                    if (handler != null) {
                        // Each new picture schedules the pending-position check one second later.
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }

            });
            WebSettings ws = this.getSettings();
            // setup feature capabilities
            ws.setJavaScriptEnabled(true);
            ws.setLoadsImagesAutomatically(true);
            ws.setAllowFileAccess(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ws.setAllowFileAccessFromFileURLs(false);
                ws.setAllowUniversalAccessFromFileURLs(false);
            }
            // GBK is the default encoding for pages that declare none.
            ws.setDefaultTextEncodingName("GBK");
            ws.setSavePassword(false);
            ws.setSaveFormData(false);
            // reader is still null when this runs from setup, so zoom begins off.
            boolean controller = reader != null
                    && reader.settings.webOptions.zoomEnabled;
            ws.setSupportZoom(controller);
            ws.setBuiltInZoomControls(controller);
            // The network flag is read once, when the WebView is created.
            this.setNetworkAvailable(DeviceUtil
                    .isNetworkConnected((Activity) context));
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    // Volume keys go to the engine's current tool when the controller can handle
                    // them; only if the tool consumes the key is the WebView skipped.
                    if (reader.canHandle(keyCode) && reader.engine.getEventDispatcher().getCurrentTool() != null && reader.engine.getEventDispatcher().getCurrentTool().keyDown(keyCode)) {
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_MENU: {
                    menuPressed = true;
                    break;
                }
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    if (reader.canHandle(keyCode) && reader.engine.getEventDispatcher().getCurrentTool() != null && reader.engine.getEventDispatcher().getCurrentTool().keyUp(keyCode)) {
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_MENU: {
                    // The menu key-up is always consumed, but the menu action runs only if the
                    // press began here.
                    if (menuPressed) {
                        if (reader.isReadyToDraw()) {
                            reader.engine.setListener((PayloadEvent) null);
                        }
                        reader.onMenuAction(13);
                    }
                    menuPressed = false;
                    return true;
                }
            }
            return super.onKeyUp(keyCode, event);
        }

        private boolean isScrollEnabled() {
            TouchListener listener = reader.getRenderer();
            // True only when the reader's renderer is an HtmlPanTool that is selecting.
            return listener != null
                    && listener instanceof HtmlPanTool
                    && ((HtmlPanTool) listener).isSelecting();
        }

        public float getPageHeight() {
            // Content height is in unscaled page units, so it is multiplied by the zoom: 1000 at
            // scale 1.5 gives 1500.
            float curContentHeight = getContentHeight() * getScale(); // 获取网页内容的实际高度
            if (curContentHeight > 0) {
                lastContentHeight = curContentHeight;
            }
            return curContentHeight;
        }

        public boolean isAtBottom() {
            int contentH = computeVerticalScrollRange();
            // At the bottom when the visible bottom edge reaches the vertical scroll range.
            return getScrollY() + getHeight() >= contentH;
        }

        public boolean isAtTop() {
            return getScrollY() == 0;
        }

        public void sendScrollKey() {
            try {
                // Dispatches a single key-down; Errors and Exceptions are swallowed.
                dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0,
                        0));
            } catch (Error e) {
            } catch (Exception e) {
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            if (changed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // An almost transparent background is applied after each layout change.
                setBackgroundColor(Color.argb(1, 0, 0, 0));
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Down and move go to the reader and then on to the WebView through the final
                    // super call.
                    reader.dispatchDown(0, (int) event.getX(), (int) event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // During selection the WebView never sees the up event; the reader alone
                    // handles it.
                    if (isScrollEnabled()) {
                        reader.dispatchUp(0, (int) event.getX(), (int) event.getY());
                    } else {
                        super.onTouchEvent(event);
                        HitTestResult result = webView.getHitTestResult();
                        // No hit, an image or an unknown target counts as a plain tap for the
                        // reader; any other target, such as a link, goes to the renderer's
                        // onHitClick.
                        if (result == null || result.getType() == WebView.HitTestResult.IMAGE_TYPE
                                || result.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                            reader.dispatchUp(0, (int) event.getX(), (int) event.getY());
                        } else {
                            reader.getRenderer().onHitClick();
                        }
                    }
                    // After either path the listener is notified and the up event is consumed.
                    reader.notifyListener(false, null);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    reader.dispatchMove(0, (int) event.getX(), (int) event.getY());
                    break;
            }
            return super.onTouchEvent(event);
        }

    }

    public final Activity getActivity() {
        // Needs an Activity context, or the cast fails.
        return (Activity) getContext();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            try {
                // 暂停Javascript及网络
                Method nativePause = Class
                        .forName("android.webkit.WebView").getMethod(
                                "onPause", new Class[]{});
                nativePause.invoke(webView, new Object[]{});
            } catch (Exception e) {

            } catch (Error e) {

            }
            webView.stopLoading();
            webView.clearView();
            webView.clearHistory();
            webView.destroy();
        }
    }
}
