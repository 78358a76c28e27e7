/*
 * Shows a fixed web page in a WebView that is created in code and added to the layout's container,
 * with JavaScript on and zoom off. Both the back key and the back button finish the activity, and
 * onDestroy removes and destroys the WebView.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

public class AppBoxActivity extends BaseActivity implements android.view.View.OnClickListener {

    private LinearLayout layout;
    private Button backButton;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appbox);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initViews() {
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        // Created in code rather than taken from the layout, so this activity alone owns it and
        // destroys it in onDestroy.
        webView = new WebView(this);
        layout = (LinearLayout) findViewById(R.id.layout);
        layout.addView(webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webView.loadUrl("http://www.app-portal.example/znq/yxzx/");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get the default handling; back finishes the activity and returns
        // true, so the event is consumed.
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
        if (webView != null) {
            // Child views are removed before destroy, once the activity is finishing.
            webView.removeAllViews();
            webView.destroy();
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
}
