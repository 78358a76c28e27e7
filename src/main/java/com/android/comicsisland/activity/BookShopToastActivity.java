/*
 * Shows a single full-screen image; tapping it opens TabSelectActivity with the integer extra
 * "from" set to 1 and finishes this activity, so Back does not return here.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * @filename BookShopToastActivity.java
 */
public class BookShopToastActivity extends BaseActivity {
	private ImageView toastImage;

	private DisplayImageOptions displayOptions;



    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshop_toast);
		initView();
	}

	private void initView() {
		toastImage = (ImageView)findViewById(R.id.image);
		toastImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(BookShopToastActivity.this, TabSelectActivity.class);
				intent.putExtra("from", 1);
				startActivity(intent);
				finish();
            }
        });
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the view reference once the activity is destroyed.
		toastImage = null;
	}
}
