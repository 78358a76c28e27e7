/*
 * Lets the user type a new nickname and returns it to the calling screen as an activity result.
 * The nickname extra read at start is kept in the same field that the trimmed input later
 * overwrites.
 */
package com.android.comicsisland.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.R;
import com.android.comicsisland.utils.ToastUtil;

public class ChangeNicknameActivity extends BaseActivity implements View.OnClickListener
{
	private String nickname;
	private ImageView backView;
	private TextView okView;
	private EditText nicknameEdit;

	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_nickname);
		nickname = getIntent().getStringExtra("nickname");
		initViews();
		setListeners();
	}

	private void initViews() {
		backView = (ImageView)findViewById(R.id.iv_back);
		okView = (TextView)findViewById(R.id.tv_ok);
		nicknameEdit = (EditText)findViewById(R.id.et_nickname);
	}

	private void setListeners() {
		backView.setOnClickListener(this);
		okView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_back:
			finish();
			break;
			case R.id.tv_ok:
				// Trimming first means input of only spaces counts as empty, so it is rejected
				// below with a toast and the screen stays open.
				nickname = nicknameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(nickname)) {
					ToastUtil.showLong(this,"Nicknames can not be empty");
					return;
				}
				Intent it = new Intent();
				// The caller receives RESULT_OK with the trimmed nickname under the "nickname"
				// extra, while the back button finishes without setting any result.
				it.putExtra("nickname",nickname);
				setResult(RESULT_OK,it);
				finish();
				break;
		}
	}
}
