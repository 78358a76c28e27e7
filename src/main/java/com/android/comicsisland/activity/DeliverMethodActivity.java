/*
 * Shows a fixed web page about delivery methods in a WebView, with a back button that closes the
 * activity.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * 投递方式Activity
 *
 */

public class DeliverMethodActivity extends BaseActivity {
	
	private Button backButton;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deliver_method);
		webView=(WebView) findViewById(R.id.webview);
		// The page is loaded once at creation.
		webView.loadUrl("http://www.comicsapp.example/toudi.html");
		backButton=(Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	
	
	
}
