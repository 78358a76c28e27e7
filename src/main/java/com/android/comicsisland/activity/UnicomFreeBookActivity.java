/*
 * Hosts a WebView that loads a fixed home page and lets that page's JavaScript open the native
 * book detail screen. initWebView creates the WebView in code, adds it to the layout container,
 * enables JavaScript and installs a client that shows the loading dialog while a page loads. It
 * also registers a bridge object under the script name "toJava". When page script calls
 * toBookDetail with a non-empty id, BookDetailActivity starts with that id as the "bigBookId"
 * extra. The back key and the back view both close the activity.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 获取免费书
 */
public class UnicomFreeBookActivity extends BaseActivity implements View.OnClickListener {
	private ViewGroup webLayout;
	private WebView webView;
	private String homeUrl = "http://203.0.113.10/Home/index";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unicom_freebook);
		initWebView();
	}

	public void initWebView() {
		webLayout=(ViewGroup) findViewById(R.id.webLayout);
		// The WebView is built with the activity as its context and attached at runtime instead of
		// being declared in the layout file.
		webView=new WebView(this);
		webLayout.addView(webView);
		setWebViewSetting(webView.getSettings());
		webView.setWebViewClient(new UnicomWebViewClient());
		//添加js交互
		webView.addJavascriptInterface(new JsToJava(), "toJava");
		webView.loadUrl(homeUrl);
	}
	@SuppressLint("SetJavaScriptEnabled") private void setWebViewSetting(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
    }
	private class UnicomWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog opens on every page start and is closed in onPageFinished, so it brackets
			// each navigation.
			showLoadingDialog(getString(R.string.loading));
		}
        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	dismissLoadingDialog();
        }
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        	// The load waits on the handler until the user chooses: "continue" calls proceed and
        	// "cancel" calls cancel.
        	try {
				AlertDialog.Builder builder = new AlertDialog.Builder(UnicomFreeBookActivity.this);
				builder.setMessage(R.string.notification_error_ssl_cert_invalid);
				builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.proceed();
					}
				});
				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			} catch (Exception e) {
			}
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
	class JsToJava {
		/**
		 * Without this annotation the method cannot be called from page script on Android 4.2 and
		 * later.
		 */
		@JavascriptInterface  
		public void toBookDetail(String bigBookId) {
			// A null or empty id from the page is ignored, and nothing is opened.
			if(!TextUtils.isEmpty(bigBookId)){
				Intent intent = new Intent(UnicomFreeBookActivity.this, BookDetailActivity.class);
				intent.putExtra("bigBookId", bigBookId);
				startActivity(intent);
			}
		}
    }
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys fall through to the default handling; back closes the screen and returns true
		// to consume the event.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK ) {//监控/拦截/屏蔽返回键
			finish();
		}
		return true;
	}
}
