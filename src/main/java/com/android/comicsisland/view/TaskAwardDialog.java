/*
 * Reward dialog whose title, gift, validity text, button text and button listener are stored by
 * setters and copied into the dialog_task_award views in onCreate.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

public class TaskAwardDialog extends Dialog {
	public static final  int  SHARE_SUC=2;
	
	private  View  rootView;
	
	private  TextView text_title,text_gift,text_validDate,text_Btn;

	private String title,gift,validDate,btnText;

	private  View.OnClickListener   listener;

	private  int   state;
	
	/**
	 * Uses the CommonDialog style; no views exist until onCreate runs.
	 */
	public TaskAwardDialog(Context context) {
		super(context, R.style.CommonDialog);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_task_award);
		rootView  = findViewById(R.id.taskAward_rootView);

		text_title = (TextView) findViewById(R.id.taskAward_title);
		text_gift = (TextView) findViewById(R.id.taskAward_gift);
		text_validDate = (TextView) findViewById(R.id.taskAward_validDate);
		text_Btn = (TextView) findViewById(R.id.taskAward_btn);

		// onCreate runs once, when the dialog is first shown, so setters must be called before
		// that; later calls only change the fields. Null or empty strings leave the layout's
		// default text.
		if (!TextUtils.isEmpty(title))
			text_title.setText(title);
		if (!TextUtils.isEmpty(gift))
			text_gift.setText(gift);
		if (!TextUtils.isEmpty(validDate))
			text_validDate.setText(validDate);
		if (!TextUtils.isEmpty(btnText))
			text_Btn.setText(btnText);
		// Without a listener, the button gets no click handler.
		if (listener!=null)
			text_Btn.setOnClickListener(listener);

	}

	public void setOnBtnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	public  void  setTitle(String sTitle){
			title=sTitle;
	}
	
	public  void  setGift(String sgift){
		gift=sgift;
	}
	
	public  void  setValidDate(String sdate){
		  validDate=sdate;
	}
	
	public  void  setBtnText(String sText){
		    btnText=sText;
	}
	
	public  void  setState(int Innstate){
		  state=Innstate;
	}
}
