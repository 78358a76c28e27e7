/*
 * Hosts a full-screen WebView that loads the "contenturl" extra and lets the page talk back to the
 * app. initWebView creates the WebView in code, enables JavaScript and storage, and registers
 * CustomWebViewClient. That client routes links and shows a loading dialog per page. initWebView
 * also registers the ComicIsLand bridge, through which page script opens the share screen or
 * closes the activity, and passes downloads to downloadApk. onPause and onResume pause and resume
 * WebView timers, and onDestroy tears the WebView down.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.comicsisland.bean.H5GameShareBean;
import com.android.comicsisland.utils.JsonUtils2;

public class H5GameWebViewActivity extends BaseActivity {

	private LinearLayout container;
	private WebView webView;
	private String url;
	/**
	 * Address loaded when the WebView is created, read from the "contenturl" intent extra.
	 */
	private String contentUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_h5game_webview);
		Intent it = getIntent();
		contentUrl = it.getStringExtra("contenturl");
		url = it.getStringExtra("url");
		// If building the WebView throws, the error is only logged and the screen stays empty.
		try {
			initWebView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (webView != null) {
				// resumeTimers and pauseTimers act on every WebView in the process, so they are
				// paired across onResume and onPause.
				webView.resumeTimers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (webView != null) {
				webView.pauseTimers();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() throws Exception {
		// Created in code and added to h5_game_layout, which is why onDestroy removes its views
		// and destroys it explicitly.
		webView = new WebView(this);
		container = (LinearLayout) findViewById(R.id.h5_game_layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		container.addView(webView);
		WebSettings settings = webView.getSettings();
		// Wide viewport with overview mode lays the page out at its declared width and zooms out
		// to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setDatabaseEnabled(true);
		settings.setDefaultTextEncodingName("UTF -8");
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// setWebContentsDebuggingEnabled exists from KitKat on, and it is switched on only in
		// debuggable builds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		// Page script reaches this object as ComicIsLand, and only its @JavascriptInterface
		// methods are callable.
		webView.addJavascriptInterface(new ComicIsLand(), "ComicIsLand");
		webView.loadUrl(contentUrl);
		this.webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String s, String s1, String s2,
					String mimetype, long l) {
				// The file name is the text after the last slash, so "files/game.apk" gives
				// "game.apk", and a URL ending in a slash gives an empty name.
				String fileName1 = s.substring(s.lastIndexOf("/") + 1);
				downloadApk(s, fileName1);
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the activity at once instead of stepping through the WebView's history.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			webView.removeAllViews();
			webView.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class CustomWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The 7-character "unsafe:" prefix is dropped first, so "unsafe:tel:123" is handled as
			// "tel:123".
			if (!TextUtils.isEmpty(url) && url.startsWith("unsafe:")) {
				url = url.substring(7);
			}
			// http(s) stays in the WebView, other schemes go to an external app
			try {
				if (url.startsWith("http:")
						|| url.startsWith("https:")) {
					view.loadUrl(url);
					return true;
				}
				// If no app accepts the URI, startActivity throws, and the exception is logged
				// while the link still counts as handled.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				H5GameWebViewActivity.this.
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onReceivedSslError(final WebView view,
				final SslErrorHandler handler, SslError error) {
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						H5GameWebViewActivity.this);
				builder.setMessage(R.string.notification_error_ssl_cert_invalid);
				builder.setPositiveButton("continue",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.proceed();
							}
						});
				builder.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.show();
			} catch (Exception e) {

			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A loading dialog appears at every page start and is dismissed in onPageFinished.
			H5GameWebViewActivity.this.showLoadingDialog(H5GameWebViewActivity.this
					.getString(R.string.loading));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			H5GameWebViewActivity.this.dismissLoadingDialog();
		}
	}
	
	class ComicIsLand {
		@JavascriptInterface
		public void startShare(String str) {
			try {
				if(str==null||"".equals(str)) {
					Toast.makeText(H5GameWebViewActivity.this, "分享失败"
						, Toast.LENGTH_SHORT).show();
					return;
				}
				H5GameShareBean shareBean = JsonUtils2.parseJsonObject(str, H5GameShareBean.class);
				Intent intent = new Intent(H5GameWebViewActivity.this, ShareDialogNewActivity.class);
				intent.putExtra("shareCallNick", "");
				intent.putExtra("shareIconUrl", shareBean.coverUrl);
				intent.putExtra("shareTitle", shareBean.shareTitle);
				intent.putExtra("shareContent", shareBean.shareContent);
				intent.putExtra("shareUrl", shareBean.shareUrl);
				intent.putExtra("eventName", getString(R.string.shareWay_h5game));
				H5GameWebViewActivity.this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void back() {
			H5GameWebViewActivity.this.finish();
		}
	}
	
}
