/*
 * Shows a receipt screen whose back and confirm buttons, like the back key, all close it.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

/**
 * apply topic host
 */
public class ApplyTopicHostReceiptActivity extends BaseActivity implements
		View.OnClickListener {
	private Button backButton, confirmButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_topic_host_receipt);

		backButton = (Button) findViewById(R.id.back);
		confirmButton = (Button) findViewById(R.id.confirm);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Non-back keys get the default handling; back finishes and consumes the event.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
