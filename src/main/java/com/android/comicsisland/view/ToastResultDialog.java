/*
 * One-button result dialog: the message and the sure button's listener come from the constructor
 * and are applied in onCreate.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

public class ToastResultDialog extends Dialog {
	private String message;
	private View.OnClickListener onClickListener;

	public ToastResultDialog(Context context, String message, View.OnClickListener surePressed) {
		super(context, R.style.CommonDialog);
		this.message = message;
		this.onClickListener = surePressed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message TextView is looked up with an id from the Facebook SDK's R class, while the
		// sure button uses this app's R.
		setContentView(R.layout.dialog_toast_result_layout);
		((TextView) findViewById(com.facebook.R.id.message)).setText(message);
		((TextView) findViewById(R.id.sure)).setOnClickListener(onClickListener);
	}
}
