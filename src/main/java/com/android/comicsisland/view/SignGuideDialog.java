/*
 * Shows a sign-in guide dialog whose button listener must be set before the first show, because
 * onCreate attaches it only once. Tapping the root view closes the dialog. On dismissal the stored
 * listener reference is cleared.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.comics.hotoon.oversea.R;

public class SignGuideDialog extends Dialog implements DialogInterface.OnDismissListener{

	private View.OnClickListener listener;
	
	public SignGuideDialog(Context context) {
		super(context, R.style.CommonDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_signguide);
		
		if (listener != null) {
			findViewById(R.id.signGuide_btn).setOnClickListener(listener);
		}
		
		//点击空白关闭弹窗
		findViewById(R.id.signGuide_rootView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		// The dialog registers itself as the dismiss listener, which replaces any dismiss listener
		// a caller set before onCreate.
		this.setOnDismissListener(this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The button keeps the listener attached in onCreate; clearing the field only drops this
		// dialog's own reference.
		listener = null;
	}

	public void setGuideClickListener(View.OnClickListener listener){
		this.listener = listener;
	}

}
