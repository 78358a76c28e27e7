/*
 * Logs the data URI of the intent that started it, at error level, without showing any layout.
 */
package com.android.comicsisland.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class JumpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("------------", getIntent().getDataString());  
	}

	
}
