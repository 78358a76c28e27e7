/*
 * A dialog in the CommonDialog style showing up to two lines of text; a null or empty string hides
 * its line, and tapping text5 dismisses it.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

public class ExchangeDialog extends Dialog {

	private String str1,str2;
	public ExchangeDialog(Context context,String st1,String st2) {
		super(context, R.style.CommonDialog);
		this.str1 = st1;
		this.str2 = st2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exchange_layout);
		
		TextView textview1 = (TextView) findViewById(R.id.text2);
		TextView textview2 = (TextView) findViewById(R.id.text3);
		if(!TextUtils.isEmpty(str1)){
			textview1.setText(str1);
		}else{
			textview1.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(str2)){
			textview2.setText(str2);
		}else{
			textview2.setVisibility(View.GONE);
		}
		
		TextView textview5 = (TextView) findViewById(R.id.text5);
		textview5.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
}
