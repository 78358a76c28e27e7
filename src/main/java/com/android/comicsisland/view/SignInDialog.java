/*
 * Shows a sign-in result dialog filled from values stored through setters before its first show.
 * onCreate sets each text only when its value is non-empty; otherwise the layout default stays.
 * The button is handled only when button text is set. In that case, under the share-success state
 * it is first restyled to match a close button, then its text and listener are applied.
 */
package com.android.comicsisland.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;

public class SignInDialog extends Dialog{

	private View rootView;
	private TextView text_title,text_gift,text_validDate,text_Btn;
	private String title,gift,validDate,btnText;
	/**
	 * state is compared only with SHARE_SUC. Any other value, including the default 0, keeps the
	 * layout's button style.
	 */
	private int state;
	public static final int SHARE_SUC = 2;//分享成功
	private View.OnClickListener listener;
	
	public SignInDialog(Context context) {
		super(context, R.style.CommonDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_signin_new);
		rootView = findViewById(R.id.signInNew_rootView);
		text_title = (TextView)findViewById(R.id.signInNew_title);
		text_gift = (TextView)findViewById(R.id.signInNew_gift);
		text_validDate = (TextView)findViewById(R.id.signInNew_validDate);
		text_Btn = (TextView)findViewById(R.id.signInNew_btn);
		
		if (!TextUtils.isEmpty(title)) {
			text_title.setText(title);	
		}
		if (!TextUtils.isEmpty(gift)) {
			text_gift.setText(gift);
		}
		if (!TextUtils.isEmpty(validDate)) {
			text_validDate.setText(validDate);
		}
		// If btnText is empty, the button keeps its layout text and gets no listener, even when
		// one was supplied.
		if (!TextUtils.isEmpty(btnText)) {
			
			if (state == SHARE_SUC) {//分享成功状态按钮跟‘关闭’样式一致
				// Padding is converted from dp to pixels: 12 dp on the left and right, 16 dp on
				// the top and bottom.
				int dp12 = DensityUtils.dp2px(12f);
				int dp16 = DensityUtils.dp2px(16f);
				text_Btn.setPadding(dp12, dp16, dp12, dp16);
				text_Btn.setTextColor(getContext().getResources().getColor(R.color.c3));
				
				// The cast requires the button's parent in this layout to be a LinearLayout.
				// Zeroing the margins and reapplying the params removes the spacing around the
				// button.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)text_Btn.getLayoutParams();
				params.bottomMargin = 0;
				params.rightMargin = 0;
				params.leftMargin = 0;
				text_Btn.setLayoutParams(params);
				text_Btn.setBackgroundResource(R.drawable.bg_stroke_gray_radius_bottom_8dp_solid_transpant);
			}
			
			text_Btn.setText(btnText);
		
			if (listener!=null) {
				text_Btn.setOnClickListener(listener);
			}
		}
	}

	public void setOnBtnClickListener(View.OnClickListener listener){
		this.listener = listener;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	
	public void setBtnText(String btnText){
		this.btnText = btnText;
	}
	
	public void setState(int state) {
		this.state = state;
	}
}
