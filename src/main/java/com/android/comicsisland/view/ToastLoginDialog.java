/*
 * Login prompt with OK and cancel buttons from dialog_check_login_toast; it is built in the
 * constructor, so listeners can be attached before the dialog is shown.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.comics.hotoon.oversea.R;

public class ToastLoginDialog extends Dialog {
	private Button btnOK;
	private Button cancle;
	public ToastLoginDialog(Context context) {
		super(context, R.style.CommonDialog);
		initView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		// The layout is inflated and set as content here rather than in onCreate, so btnOK and
		// cancle are found right after construction.
		View  inflate=LayoutInflater.from(getContext()).inflate(R.layout.dialog_check_login_toast, null);
		btnOK=(Button) inflate.findViewById(R.id.check);
		cancle = (Button) inflate.findViewById(R.id.cancle);
		super.setContentView(inflate);
	}
	
	public void setOnOkListener(View.OnClickListener listener){
		// If the button is not found, the listener is silently not set.
		if (btnOK!=null) {
			btnOK.setOnClickListener(listener);
		}
	}
	public void setOnCanListener(View.OnClickListener listener){
		if (cancle!=null) {
			cancle.setOnClickListener(listener);
		}
	}
}
