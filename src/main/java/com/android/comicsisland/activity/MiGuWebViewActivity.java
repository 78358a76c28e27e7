/*
 * Hosts a full-screen WebView that opens a URL taken from the intent and closes itself once the
 * page signals a result. The integer "readtype" extra picks the behaviour. readIntentExtras runs
 * first in onCreate and may rewrite readType and loadUrl, and the lifecycle and WebView callbacks
 * then branch on that value. Type 5 drives a login page and watches its title and button clicks,
 * type 2 compares a chapter label with the book and part names, and type 4 closes after a delay.
 * The finishHandled flag is shared by these paths and by finish(), and it decides whether closing
 * also shuts the comic reader activities.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.android.comicsisland.common.ActivityStack;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.view.MiGuLoginDialog;

public class MiGuWebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * When a page that is starting to load matches one of these three exact strings, onPageStarted
     * closes the activity.
     */
    private final String homeUrl = "http://wap.dm.10086.cn/waph5/index.html";
    private final String waph5Url = "http://wap.dm.10086.cn/waph5/";
    private final String waph5RootUrl = "http://wap.dm.10086.cn/waph5";
    /**
     * Loaded for read type 5, and compared with each finished page's URL to decide when to show
     * the login dialog.
     */
    private final String loginUrl = "http://wap.dm.10086.cn/auth/login?display=h5&extension=platform::01_portal::05_companyID::02_accessMode::01&renew=1&service=http%3A%2F%2Fwap.dm.10086.cn%2Fwaph5%2Fmy%2Findex.html";

    private WebView webView = null;
    private LinearLayout layout = null;
    /**
     * Page to open; when it is null or empty, initWebView loads nothing.
     */
    private String loadUrl = null;
    /**
     * Only 2, 3, 4 and 5 change behaviour; any other value just shows the page.
     */
    private int readType = 0;
    private String partName = null;
    private String bookName = null;
    /**
     * Set by the success and timed-close paths so that finish() does not also close the comic
     * reader activities.
     */
    private boolean finishHandled = false;
    /**
     * Never reset, so calls to loginClick add up over the activity's whole lifetime.
     */
    private int loginClickCount = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_migu);
        readIntentExtras();

        // Type 3 closes the reader activities at once but still builds and shows the page.
        if (readType == 3) {
            returnToComicView();
        }

        // A failure while building the WebView is only logged, which leaves the layout empty.
        try {
            initWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before initWebView, because it fixes loadUrl and readType, which the web setup
     * reads.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        loadUrl = intent.getStringExtra("loadurl");
        readType = intent.getIntExtra("readtype", 0);
        partName = intent.getStringExtra("partname");
        bookName = intent.getStringExtra("bookname");

        // Already logged in: skip the login page and just close after a short delay
        boolean loginSuccess = getBooleanPref("migu_login_success", false);
        if (readType == 5 && loginSuccess) {
            readType = 4;
            loadUrl = "";
        }

        // Example: readtype 5 with the flag already stored becomes type 4 with an empty URL, so no
        // page loads and onResume closes after 2 seconds; without the flag, the login URL is used
        // here.
        if (readType == 5) {
            loadUrl = loginUrl;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                webView.resumeTimers();
            }

            // This runs on every resume, so each resume in type 4 posts another delayed close.
            if (readType == 4) {
                finishHandled = true;
                showLoadingDialog(getString(R.string.loading));
                // The Handler binds to the main thread's looper, since onResume runs on that
                // thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        closePage();
                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Used by the delayed close in onResume; it goes through the overridden finish().
     */
    public void closePage() {
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                // pauseTimers pauses timers for every WebView in the process, not just this one;
                // onResume resumes them.
                webView.pauseTimers();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void initWebView() throws Exception {

        // The WebView is created in code and added to the layout container, so onDestroy must
        // remove and destroy it itself.
        webView = new WebView(this);
        layout = (LinearLayout) findViewById(R.id.layout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params); // 设置WebView的布局
        layout.addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript
        webSettings.setSupportZoom(false);//不支持缩放
        webSettings.setDatabaseEnabled(true);//允许访问数据库
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存模式
        webSettings.setDomStorageEnabled(true);//   设置可以使用localStorage
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Software rendering is forced on API 11 and later; NoSuchMethodError is swallowed
                // so that older platforms carry on without it.
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (NoSuchMethodError e) {
        }
        // Exposes the Java2js methods to page script as window.java2js, which the scripts injected
        // in onPageFinished call.
        webView.addJavascriptInterface(new Java2js(), "java2js");
        if (!TextUtils.isEmpty(loadUrl))
            webView.loadUrl(loadUrl);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                LogUtils2.debug("devlog", "url=======================" + url);

                // Matching is by exact string, so a URL with an added query or fragment falls
                // through to default; the loading dialog below is still shown after a finish().
                switch (url) {
                    case homeUrl:
                    case waph5Url:
                    case waph5RootUrl:
                        finish();
                        break;
                    case "http://wap.dm.10086.cn/m":
                        if (url.startsWith("http://wap.dm.10086.cn/m")) {
                            finish();
                        }
                        break;
                    default:
                        break;
                }

                // Shown on every page start; onPageFinished and onReceivedError dismiss it.
                showLoadingDialog(getString(R.string.loading));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation, links included, is loaded in this same WebView instead of
                // being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                LogUtils2.debug("devlog", "onPageFinished=======================");
                LogUtils2.debug("devlog", "url=======================" + url);

                if (readType == 5) {
                    // The dialog appears only when the exact login URL finishes, and it cannot be
                    // dismissed with back or an outside tap.
                    if (url.equals(loginUrl)) {
                        final MiGuLoginDialog dialog = new MiGuLoginDialog(MiGuWebViewActivity.this);
                        dialog.setCancelable(false);
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Defines a page function that passes document.title to Java2js.getTitle and
                    // then calls it; the third script relies on the page's $ function to bind
                    // loginClick to elements with class dl_siba.
                    view.loadUrl("javascript:function getTitle(){window.java2js.getTitle(document.title)}");
                    view.loadUrl("javascript:getTitle()");
                    view.loadUrl("javascript:$('.dl_siba').click(function(){window.java2js.loginClick();});");
                }

                if (readType == 2) {
                    // Reads the text of the first element carrying the class list 'back fl ml10
                    // dis_hide' and passes it to getPartName; if no such element exists, the
                    // script throws and nothing is reported.
                    view.loadUrl("javascript:function myFunction(){window.java2js.getPartName(document.getElementsByClassName('back fl ml10 dis_hide')[0].innerText)}");
                    view.loadUrl("javascript:myFunction()");
                    super.onPageFinished(view, url);
                }

                // Dismissed for every mode, even when a page script later closes the activity.
                dismissLoadingDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils2.debug("devlog", "errorCode======网页加载失败=================" + errorCode);
                // Only the loading dialog is dismissed; the WebView's own error page stays on
                // screen.
                dismissLoadingDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                           SslError error) {
                try {
                    // Asks the user whether to go on past a certificate error, and passes proceed
                    // or cancel back to the WebView.
                    AlertDialog.Builder b = new AlertDialog.Builder(MiGuWebViewActivity.this);
                    b.setMessage(R.string.notification_error_ssl_cert_invalid);
                    b.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            handler.proceed();
                        }
                    });
                    b.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            handler.cancel();
                        }
                    });
                    AlertDialog alertDialog = b.create();
                    alertDialog.show();
                } catch (Exception e) {

                }
            }

        });

    }

    @Override
    public void finish() {
        // Every close path comes through here, including back and the redirects in onPageStarted;
        // unless a success path set finishHandled, the reader activities of the stored orientation
        // are closed as well.
        if (!finishHandled) {
            returnToComicView();
        }
        super.finish();
    }

    private void returnToComicView() {
        // Any value other than "portrait", including the empty default, closes the landscape
        // reader.
        String orientation = getStringPref("orientation", "");
        if (TextUtils.equals("portrait", orientation)) {
            ActivityStack.getInstance().finishActivitiesOfClass(ComicPortraitViewActivity.class);
        } else {
            ActivityStack.getInstance().finishActivitiesOfClass(ComicLandscapeViewActivity.class);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back always closes the activity and never steps back through the WebView's history.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Runs after super.onDestroy; any error is logged and ignored.
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page script calls these methods on a WebView background thread, not the UI thread, and they
     * change activity fields and call finish() directly.
     */
    private class Java2js {
        @JavascriptInterface
        public void loginClick() {
            try {
                LogUtils2.debug("devlog", "loginClick()==================用户点击了登录");
                loginClickCount++;
                // After the third click on the login button the login is treated as done
                if (loginClickCount >= 3) {
                    // Stores the same flag that getTitle stores, so a later readtype 5 launch is
                    // turned into type 4 by readIntentExtras.
                    putBooleanPref("migu_login_success", true);

                    finishHandled = true;
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getTitle(String title) {
            try {
                LogUtils2.debug("devlog", "title==================" + title);
                String myComics = getString(R.string.my_comics);
                // Login counts as successful only when the title equals the my_comics string
                // exactly.
                if (!TextUtils.isEmpty(title) && myComics.equals(title)) {
                    ToastUtil.showShortAtPosition(MiGuWebViewActivity.this, getString(R.string.migu_login_success), ToastUtil.POSITION_CENTER, 0, 0);
                    putBooleanPref("migu_login_success", true);
                    finishHandled = true;
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void getPartName(String partNameString) {
            try {
                // Acts only in chapter mode; on a match, the page closes without closing the
                // reader activities.
                if (readType == 2 && !TextUtils.isEmpty(partNameString)) {
                    // Example: "[Book] Part 1" becomes "BookPart1", which matches bookName "Book"
                    // with partName "Part1"; the extras are not stripped of spaces, so names that
                    // contain spaces never match.
                    partNameString = partNameString.replace("[", "").replace("]", "").replaceAll(" ", "");
                    if (TextUtils.equals(bookName + partName, partNameString)) {
                        finishHandled = true;
                        LogUtils2.debug("devlog", "登录成功=================");
                        finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
