/*
 * Shows a sign-in gift dialog configured through setters before it is shown. onCreate reads the
 * stored gift texts and listener once, when the layout is first built. Setters called after
 * creation change nothing on screen, because no later code reads the fields again.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

public class SignBigGiftDialog extends Dialog{

	private TextView text_gift1,text_gift2,text_Btn;
	private String btnText,gift1,gift2;
	private View.OnClickListener listener;	
	
	public SignBigGiftDialog(Context context) {
		super(context, R.style.CommonDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_sign_big_gift);
		
		text_gift1 = (TextView)findViewById(R.id.gift1);
		text_gift2 = (TextView)findViewById(R.id.gift2);
		text_Btn = (TextView)findViewById(R.id.tvBigGiftDialog_know);
		
		// A gift line is shown only when its text is non-empty. Null or "" sets the view to GONE,
		// so it takes no space.
		if (!TextUtils.isEmpty(gift1)) {
			text_gift1.setVisibility(View.VISIBLE);
			text_gift1.setText(gift1);	
		}else {
			text_gift1.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(gift2)) {
			text_gift2.setVisibility(View.VISIBLE);
			text_gift2.setText(gift2);
		}else {
			text_gift2.setVisibility(View.GONE);
		}

		// With no listener set before creation, the button has no click handler and does not close
		// the dialog.
		if (listener!=null) {
			text_Btn.setOnClickListener(listener);
		}
	}

	public void setOnBtnClickListener(View.OnClickListener listener){
		this.listener = listener;
	}
	
	public void setGift1(String gift1) {
		this.gift1 = gift1;
	}

	public void setGift2(String gift2) {
		this.gift2 = gift2;
	}
	
	public void setBtnText(String btnText){
		this.btnText = btnText;
	}
}
