/*
 * Shows search results in a WebView that is built in code, with a toolbar for refresh, back,
 * forward, collecting and compressed reading. onCreate reads the title and an optional direct URL,
 * and initViews loads either that URL or a search built from the title. Each finished page sets
 * currentUrl. When the page URL starts with one of the host fields, the page also picks a source
 * name and gets an asset script injected, which then calls getPages(). The page answers through
 * the "pageUrl" JavaScript interface with comma-separated image URLs; toReadPages turns these into
 * pageUrls, and the compress icon shows the result. The collect and compress buttons hand
 * currentUrl, a screenshot or pageUrls to other activities.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.comicsisland.bean.SourceReadBean;
import com.android.comicsisland.preferences.PrefsUtils;
import com.android.comicsisland.utils.AssetUtils;
import com.android.comicsisland.utils.DownloadFileUtils;
import com.android.comicsisland.utils.ImageUtils;
import com.android.comicsisland.utils.LogUtils2;
import com.android.comicsisland.utils.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebViewBaiduSearchActivity extends BaseActivity implements View.OnClickListener{
	private WebView webView;
	private ImageView refreshButton;
	private ImageView collectButton;
	private ImageView compressButton;
	private ImageView goBackButton;
	private ImageView forwardButton;
	private ImageView backButton;
	private TextView titleView;
	private LinearLayout container;
	private String searchPrefix="";
	private String sourceName=null;
	private String comicTitle;
	/**
	 * Host prefixes compared with each finished URL in onPageFinished; the first prefix the URL
	 * starts with picks the source name and the script.
	 */
	private String qqHost="";
	private String bukaHost="http://m.buka.cn";
	private String dmzjHost="";
	private String u17Host="";
	private String muuHost="";
	/**
	 * Image pages reported by the injected script. It is null when nothing was reported or the
	 * report was empty, and the compress button checks for that.
	 */
	private List<SourceReadBean> pageUrls=null;
	/**
	 * Last URL reported by onPageFinished; used by refresh, by the collection extras and for the
	 * cache file name.
	 */
	private String currentUrl="";
	/**
	 * Direct URL from the intent. When set, it is loaded instead of a search, and the title leaves
	 * out the source name.
	 */
	private String baiduUrl="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_baidu_search);
		Intent intent = getIntent();
		comicTitle = intent.getStringExtra("title");
		baiduUrl = intent.getStringExtra("baiduurl");
		initViews();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// resumeTimers and pauseTimers act on every WebView in the process, not only this one, so
		// they are paired with this activity's resume and pause.
		if (webView != null)
			webView.resumeTimers();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null)
			webView.pauseTimers();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initViews(){
		refreshButton = (ImageView) findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);
		
		collectButton = (ImageView) findViewById(R.id.collection);
		collectButton.setOnClickListener(this);
		
		compressButton = (ImageView) findViewById(R.id.compress);
		compressButton.setOnClickListener(this);
		
		goBackButton = (ImageView) findViewById(R.id.goback);
		goBackButton.setOnClickListener(this);
		
		forwardButton = (ImageView) findViewById(R.id.forward);
		forwardButton.setOnClickListener(this);
		
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.more_title_iv);
		
		
		// The WebView is created here and added to the container instead of coming from the
		// layout. Its drawing cache is enabled so that saveCacheImage can read a screenshot.
		webView = new WebView(this);
		container = (LinearLayout) findViewById(R.id.layout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(params);
		webView.setDrawingCacheEnabled(true);
		container.addView(webView);
		WebSettings webSettings=webView.getSettings();
		webSettings.setUseWideViewPort(true); 
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		try {
			// setLayerType is called only on Honeycomb and later. The NoSuchMethodError catch
			// covers devices where the method is still missing, which leaves the default layer in
			// place.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null); 
			}
		} catch (NoSuchMethodError e) {
			
		}
		
		webView.setWebViewClient(new PageWebViewClient());
		// Registered under the name pageUrl, which the injected scripts use to call getPageUrls.
		webView.addJavascriptInterface(new PageUrl(), "pageUrl");
		webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            	return super.onJsAlert(view, url, message, result);
            }
		});
		// A direct URL wins; otherwise the search prefix, the title and the comic-name string are
		// joined into one URL.
		if(!TextUtils.isEmpty(baiduUrl)){
			webView.loadUrl(baiduUrl);
		}else{
			webView.loadUrl(searchPrefix+comicTitle+getString(R.string.comic_name));
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity instead of stepping back through the WebView history, which is
		// reached through the goback button. Every other key gets the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.refresh:
			// Refresh reloads the last finished URL, so it does nothing before the first page has
			// finished.
			if(webView != null && !TextUtils.isEmpty(currentUrl)){
				webView.loadUrl(currentUrl);
			}
			break;
		case R.id.collection:
			// saveCacheImage returns null on failure, in which case the collection screen gets a
			// null imageuri extra.
			Uri imageUri = saveCacheImage();
			LogUtils2.debug("", "uri==================="+imageUri);
			Intent intent = new Intent(WebViewBaiduSearchActivity.this,CollectionBaiduSearchActivity.class);
			intent.putExtra("imageuri", imageUri);
			intent.putExtra("name", comicTitle+" - "+sourceName);
			intent.putExtra("currenturl", currentUrl);
			startActivity(intent);
			break;
		case R.id.compress:
			// Compressed reading needs at least one reported page. The cast to Serializable holds
			// because toReadPages builds an ArrayList.
			if (pageUrls != null && !pageUrls.isEmpty()) {
				Intent intent2 = new Intent(WebViewBaiduSearchActivity.this,
						ComicPortraitViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("localRead", "compresspages");
				bundle.putSerializable("pageurls", (Serializable) pageUrls);
				bundle.putString("partnum", comicTitle+" - "+sourceName);
				intent2.putExtra("readinfo", bundle);
				startActivity(intent2);
			} else {
				ToastUtil.showShort(WebViewBaiduSearchActivity.this,
						WebViewBaiduSearchActivity.this
								.getString(R.string.compress_not_support));
			}
			break;
		case R.id.goback:
			if(webView!=null){
				webView.goBack();
			}	
			break;
		case R.id.forward:
			if(webView!=null){
				webView.goForward();
			}
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Takes the bitmap from the WebView's drawing cache, which initViews enabled. It writes the
	 * bitmap under the download path from preferences plus /webviewcache/, using a file name
	 * hashed from currentUrl. OutOfMemoryError and any other exception are caught and turn into a
	 * null result.
	 */
	private Uri saveCacheImage(){
		Uri uri =null;
		try {
			Bitmap bitmap = webView.getDrawingCache();
			String url = PrefsUtils.getString(this, "DownloadPath", "path", "") + "/webviewcache/";
			uri = ImageUtils.saveBitmapToDir(bitmap, url,DownloadFileUtils.hashString(currentUrl));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		return uri;
	}
	
	private class PageUrl {
		@JavascriptInterface
		public void getPageUrls(String urls) {
			pageUrls = toReadPages(urls);
			if (compressButton != null) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (pageUrls != null) {
							compressButton.setImageDrawable(getResources()
									.getDrawable(R.drawable.can_compress));
						} else {
							compressButton.setImageDrawable(getResources()
									.getDrawable(R.drawable.compress));
						}
					}
				});
			}
		}
	}
	
	private class PageWebViewClient extends WebViewClient{
		@Override
		public void onReceivedSslError(WebView view,
				final SslErrorHandler handler, SslError error) {
			// Leaves the choice to the user: continue calls proceed and cancel calls cancel. If
			// building or showing the dialog throws, the exception is dropped and the handler gets
			// neither call.
			try {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						WebViewBaiduSearchActivity.this);
				builder.setMessage(R.string.notification_error_ssl_cert_invalid);
				builder.setPositiveButton("continue",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								handler.proceed();
							}
						});
				builder.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.show();
			} catch (Exception ex) {

			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this same WebView, and returning true stops the default
			// handling, so navigation stays inside the activity.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The loading dialog shown here is closed in onPageFinished or onReceivedError.
			showLoadingDialog(getString(R.string.loading));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			currentUrl = url;
			dismissLoadingDialog();
			String js="";
			// The first matching host decides. When no host matches, the source name becomes empty
			// and js stays empty, so no script is injected.
			if(url.startsWith(qqHost)){
				sourceName = getString(R.string.qq_comic);
				js = AssetUtils.readAssetAsString(WebViewBaiduSearchActivity.this, "");
			}else if(url.startsWith(bukaHost)){
				sourceName = getString(R.string.buka_comic);
				js = AssetUtils.readAssetAsString(WebViewBaiduSearchActivity.this, "");
			}else if(url.startsWith(dmzjHost)){
				sourceName = getString(R.string.dmzj_comic);
				js = AssetUtils.readAssetAsString(WebViewBaiduSearchActivity.this, "");
			}else if(url.startsWith(u17Host)){
				sourceName = getString(R.string.u17_comic);
				js = AssetUtils.readAssetAsString(WebViewBaiduSearchActivity.this, "");
			}else if(url.startsWith(muuHost)){
				sourceName = getString(R.string.muu_comic);
				js = AssetUtils.readAssetAsString(WebViewBaiduSearchActivity.this, "");
			}else{
				sourceName = "";
			}
			if (!TextUtils.isEmpty(js)) {
				// The script is loaded first, so getPages exists when the second call invokes it.
				view.loadUrl("javascript:" + js);
				view.loadUrl("javascript:getPages()");
			}
			
			if(titleView != null){
				// For a search, the title shows the comic and its source; for a direct URL, it
				// shows only the comic title.
				if(TextUtils.isEmpty(baiduUrl)){
					titleView.setText(comicTitle+" - "+sourceName);
				}else{
					titleView.setText(comicTitle);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismissLoadingDialog();
		}
	}

	/**
	 * Splits the input on commas into one SourceReadBean per URL, in order: "a.jpg,b.jpg" gives
	 * two beans. String.split drops trailing empty parts, so "a.jpg," gives one bean. Null or
	 * empty input gives null, not an empty list.
	 */
	private List<SourceReadBean> toReadPages(String nigthmdurl) {
		List<SourceReadBean> nightModeList = null;
		if (!TextUtils.isEmpty(nigthmdurl)) {
			String[] points = nigthmdurl.split(",");
			if (points != null && points.length > 0) {
				nightModeList = new ArrayList<SourceReadBean>();
				for (int i = 0; i < points.length; i++) {
					SourceReadBean mbean = new SourceReadBean();
					mbean.imgurl = points[i];
					nightModeList.add(mbean);
				}
			}
		}
		return nightModeList;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed before destroy, so nothing is still attached to the WebView when
		// it is released.
		webView.removeAllViews();
		webView.destroy();
	}
}
