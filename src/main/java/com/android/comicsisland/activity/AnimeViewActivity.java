/*
 * Plays a video page in a WebView: it loads the "playUrl" extra, or an empty string if the extra
 * is missing, and injects scripts each time a page finishes. The WebViewClient keeps http(s)
 * traffic inside the view and hands any other URL scheme to an external app. The WebChromeClient
 * routes full-screen video to showCustomView and hideCustomView, which place a black,
 * touch-consuming container over the decor view and later remove it. onResume and onPause resume
 * and pause WebView timers, and onResume also reports a watch-experience event at most once per
 * day per user, tracked in preferences.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.ApiUrls;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsClickScripts;
import com.android.comicsisland.utils.RequestApi;

public class AnimeViewActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * The same match-parent params size both the video view inside its container and the container
     * inside the decor view.
     */
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private WebView webView;
    private String playUrl;
    /**
     * Non-null only while a full-screen video is shown; showCustomView sets it together with
     * videoContainer and customViewCallback, and hideCustomView clears them.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private VideoContainerLayout videoContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animeview);

        Intent intent = getIntent();
        // A missing extra becomes an empty string, so loadUrl never receives null.
        playUrl = intent.getStringExtra("playUrl") == null ? "" : intent
                .getStringExtra("playUrl");
        initWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(webView != null){
            // resumeTimers and pauseTimers act on all WebViews in the process, not just this one.
            webView.resumeTimers();
        }
        // The last report date is stored per uid. If it is not today, the event is reported with
        // value 7 and today's date is saved, so it runs at most once a day for each user.
        String lastDate = PrefsUtils.getString(this, "watchanimation_date", ApiUrls.CURRENT_USER.uid, "");
        if(!CommonUtils.isToday(lastDate)){
            RequestApi.recordExperience(this, ApiUrls.CURRENT_USER.uid, 7);
            PrefsUtils.putString(this, "watchanimation_date", ApiUrls.CURRENT_USER.uid, CommonUtils.getCurrentDate());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(webView != null){
            webView.pauseTimers();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        try {
            webView = (WebView) findViewById(R.id.webview);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setSupportZoom(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Injects the play-button script after every page load, redirects included.
                    view.loadUrl(JsClickScripts.playButtonScript(url));
                    // Pages whose URL contains this host also get the full-screen script.
                    if (url.contains("iqiyi.com")) {
                        view.loadUrl(JsClickScripts.fullScreenScript(url));
                    }
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation is loaded in this same WebView; returning true stops the
                    // default handling from running as well.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(final WebView view,
                                                                  String url) {
                    WebResourceResponse webResourceResponse = null;
                    // Any URL that does not start with "http" goes to an external app instead of
                    // the WebView.
                    if (!url.startsWith("http") && !url.startsWith("https")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and selector lets resolution use only the action,
                        // the data and the browsable category.
                        intent.setComponent(null);
                        intent.setSelector(null);
                        // When no app can handle the link, a toast is posted to the view, since
                        // this callback runs off the main thread.
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AnimeViewActivity.this, "应用未安装", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            AnimeViewActivity.this.startActivity(intent);
                        }
                    } else {
                        webResourceResponse = super
                                .shouldInterceptRequest(view, url);
                    }
                    // Null for an external-scheme URL, and otherwise whatever the superclass
                    // returns.
                    return webResourceResponse;
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public WebResourceResponse shouldInterceptRequest(final WebView view, WebResourceRequest request) {
                    WebResourceResponse webResourceResponse = null;
                    // Unlike the older overload, this one tests only the scheme, which "https"
                    // also passes.
                    String urlStr = request.getUrl().getScheme();
                    if (!urlStr.startsWith("http") && !urlStr.startsWith("https")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        if (intent.resolveActivity(getPackageManager()) == null) {
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(AnimeViewActivity.this, "应用未安装", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            AnimeViewActivity.this.startActivity(intent);
                        }
                    } else {
                        webResourceResponse = super
                                .shouldInterceptRequest(view, request);
                    }
                    return webResourceResponse;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message,
                                         JsResult result) {
                    return super.onJsAlert(view, url, message, result);
                }

                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    super.onShowCustomView(view, callback);
                    // The activity's handler decides whether the view is kept or refused.
                    AnimeViewActivity.this.showCustomView(view, callback);
                }

                @Override
                public void onHideCustomView() {
                    super.onHideCustomView();
                    AnimeViewActivity.this.hideCustomView();
                }
            });
            webView.loadUrl(playUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideCustomView() {
        if (customView != null) {
            // Passing true clears the fullscreen flag that was set when the video was shown.
            setFullscreen(true);
            // Remove the custom view from its container.
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            decorView.removeView(videoContainer);
            videoContainer = null;
            customView = null;
            // The WebView is told the video has closed only after the container is removed and the
            // fields are cleared.
            customViewCallback.onCustomViewHidden();
            // Show the content view.
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // The new video is refused through its own callback, so the video already on screen is
            // kept.
            callback.onCustomViewHidden();
            return;
        }
        if (view != null) {
            // Store the view and its callback for later (to kill it properly)
            getWindow().getDecorView();
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            videoContainer = new VideoContainerLayout(this);
            videoContainer.addView(view, FULL_SCREEN_PARAMS);
            // The container sits on top of the decor view and covers the page; the WebView
            // underneath stays attached.
            decorView.addView(videoContainer, FULL_SCREEN_PARAMS);
            customView = view;
            setFullscreen(false);
            // Stored so that hideCustomView can notify the WebView later.
            customViewCallback = callback;
        }
    }

    /**
     * true clears the window's fullscreen flag, false sets it.
     */
    private void setFullscreen(boolean enabled) {
        int flags = enabled ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The mask limits the change to the fullscreen bit, so other window flags are untouched.
        getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped in try because webView is null if initWebView failed before assigning it.
        try {
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Black full-screen host for the video view.
     */
    static class VideoContainerLayout extends FrameLayout {
        public VideoContainerLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consuming every touch stops taps from reaching the page beneath the video.
            return true; // Eat everything.
        }
    }
}
