/*
 * Loads one address into a WebView, keeping http and https links inside the view and handing other
 * schemes to the system. The title bar shows the "title" extra, or the page's own title when that
 * extra is empty. The title-bar back button and the back key both end in close(), which opens the
 * main screen first when fromPush is set. onDestroy releases the WebView.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.firebase.PushRouter;
import com.comics.hotoon.oversea.R;

/**
 * Shows a web page: extra "contenturl" (or "url") is loaded, extra "title" is shown in the title
 * bar (the page's own title when it is empty). Back goes back in the page history first; a page
 * opened from a push (PushRouter.fromPushKey) returns to the main screen when closed.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Kept so onReceivedTitle can tell whether the caller supplied a title; if it is empty, the
     * page's title fills the bar.
     */
    private String title;
    private boolean fromPush;

    /**
     * Intent for a page whose address holds one %s for the current time; the user's token is
     * appended to it.
     */
    public static Intent newIntent(Context context, String title, String urlFormat, String token) {
        String url = urlFormat;
        // The whole address is used as the format string, and only when it contains %s. For
        // example, "page?t=%s&token=" with token "abc" becomes "page?t=<current
        // millis>&token=abc".
        if (url != null && url.contains("%s")) {
            url = String.format(url, String.valueOf(System.currentTimeMillis()));
        }
        // The token is appended exactly as given, with no separator; a null token leaves the
        // address unchanged. A null urlFormat gives a null "contenturl", so onCreate falls back to
        // the "url" extra.
        if (url != null && token != null) {
            url = url + token;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("contenturl", url);
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_webview);
        Intent intent = getIntent();
        String url = intent.getStringExtra("contenturl");
        // "contenturl" wins; "url" is used only when "contenturl" is empty or missing.
        if (TextUtils.isEmpty(url)) {
            url = intent.getStringExtra("url");
        }
        title = intent.getStringExtra("title");
        fromPush = intent.getBooleanExtra(PushRouter.fromPushKey, false);

        titleView = (TextView) findViewById(R.id.extraWebView_title);
        titleView.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.extraWebView_progress);
        findViewById(R.id.extraWebView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        webView = (WebView) findViewById(R.id.extraWebView_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link != null && (link.startsWith("http://") || link.startsWith("https://"))) {
                    // Returning false lets the WebView load http and https links itself.
                    return false;
                }
                // Other schemes (market:, tel:, app links) go to the apps that handle them.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returns true for every other scheme, even when no app could open it, so the
                // WebView never tries to load such links itself.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once progress reaches 100 and shows again when a new page starts
                // loading.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        // With no address, the view stays blank while back and close still work.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void close() {
        if (fromPush) {
            startActivity(new Intent(this, TabSelectActivity.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the page history first; close() runs only when there is nothing to go
            // back to.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                close();
            }
            // The back key is consumed on both paths, so the default finish never runs without
            // close()'s push handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            // Nulled after destroy so onKeyDown's null check skips a destroyed view.
            webView = null;
        }
        super.onDestroy();
    }
}
