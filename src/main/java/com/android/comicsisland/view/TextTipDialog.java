/*
 * Two-button prompt that keeps its title, content, button texts and listeners in fields and
 * applies them to the dialog_text_tip views in onCreate, so every setter must be called before the
 * first show.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

public class TextTipDialog extends Dialog {
	private TextView text_title,text_content,text_yesBtn,text_noBtn;
	private String title,content,okBtnText,cancelBtnText;
	private View.OnClickListener okListener,cancelListener;
	private int clickId;

	public TextTipDialog(Context context) {
		super(context, R.style.CommonDialog);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_text_tip);
		text_title=(TextView) findViewById(R.id.textTipDialog_title);
		text_content=(TextView) findViewById(R.id.textTipDialog_content);
		text_yesBtn=(TextView) findViewById(R.id.textTipDialog_btn_yes);
		text_noBtn=(TextView) findViewById(R.id.textTipDialog_btn_no);

		if (!TextUtils.isEmpty(title))
			text_title.setText(title);
		if (!TextUtils.isEmpty(content))
			text_content.setText(content);
		// A button's listener is attached only when that button's text is non-empty, so a listener
		// set without button text leaves the button without a handler.
		if (!TextUtils.isEmpty(okBtnText)){
			text_yesBtn.setText(okBtnText);
			text_yesBtn.setOnClickListener(okListener);
		}
		if (!TextUtils.isEmpty(cancelBtnText)){
			text_noBtn.setText(cancelBtnText);
			text_noBtn.setOnClickListener(cancelListener);
		}
	}

	/**
	 * Takes a String, so it overloads rather than overrides Dialog.setTitle(CharSequence); calls
	 * with a String land here and only store the text for onCreate.
	 */
	public void setTitle(String text){
		title=text;
	}

	public void setContent(String text){
		content = text;
	}

	public void setOkBtnText(String text){
		okBtnText = text;
	}

	public void setCancelBtnText(String text){
		cancelBtnText = text;
	}

	public void setOkListener(View.OnClickListener clickListener){
		okListener = clickListener;
	}

	public void setCancelListener(View.OnClickListener clickListener){
		cancelListener = clickListener;
	}
}
