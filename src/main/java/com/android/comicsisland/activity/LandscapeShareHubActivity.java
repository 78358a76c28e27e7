/*
 * Opens a blank full-screen, title-less screen and copies the sharing details from its intent into
 * fields: the caller's nick, icon URL or path, title, text, link, platform, source and the two
 * picture flags. showToastThenFinish gives feedback and closes it.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class LandscapeShareHubActivity extends Activity{
	private String shareCallNick;
	private String shareIconUrl; 
	private String shareIconPath;
	private String shareTitle; 
	private String shareContent;
	private String shareUrl;
	private boolean savePicToLocal;
	private boolean sharePicModel; 
	private String platform; 
	private String shareFrom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_empty);
		shareCallNick = getIntent().getStringExtra("shareCallNick");
		shareIconUrl = getIntent().getStringExtra("shareIconUrl");
		shareIconPath = getIntent().getStringExtra("shareIconPath");
		shareTitle = getIntent().getStringExtra("shareTitle");
		shareContent = getIntent().getStringExtra("shareContent");
		savePicToLocal = getIntent().getBooleanExtra("savePicToLocal", false);
		sharePicModel = getIntent().getBooleanExtra("sharePicModel", false);
		shareUrl = getIntent().getStringExtra("shareUrl");
		platform = getIntent().getStringExtra("platform");
		// The source is read from the "from" extra, not from a key matching the field's name.
		shareFrom = getIntent().getStringExtra("from");
	}
	/**
	 * Shows the string resource as a short toast on the UI thread, waits half a second, then
	 * finishes; finish sits in finally, so an interrupted sleep still closes the screen.
	 */
	public void showToastThenFinish(final int string, final int duration) {
        runOnUiThread(new Runnable(){
            public void run(){
                Toast.makeText(LandscapeShareHubActivity.this,getString(string),Toast.LENGTH_SHORT).show();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					return;
				} finally {
					finish();
				}

	        }
        });
	}
}
