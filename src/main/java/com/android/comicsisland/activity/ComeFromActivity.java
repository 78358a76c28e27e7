/*
 * Edits a single text value. The "address" extra fills the field, and OK returns the trimmed text
 * under the same key with RESULT_OK. Empty input shows a toast and keeps the screen open. The back
 * icon closes the screen without a result, so the caller sees RESULT_CANCELED.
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

import com.android.comicsisland.utils.ToastUtil;

public class ComeFromActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIcon;
    private EditText addressEdit;
    private TextView okView;
    private String address = "";

    @Override
    @SuppressLint("HandlerLeak")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_come_from);
        address = getIntent().getStringExtra("address");
        backIcon = (ImageView) findViewById(R.id.iv_back);
        addressEdit = (EditText) findViewById(R.id.et_comefrom);
        okView = (TextView) findViewById(R.id.tv_ok);

        backIcon.setOnClickListener(this);
        okView.setOnClickListener(this);
        addressEdit.setText(address);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_ok:
                address = addressEdit.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and is
                // not returned.
                if (!TextUtils.isEmpty(address)) {
                    Intent intent = new Intent();
                    intent.putExtra("address", address);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showLong(this, "Please enter the content");
                }
                break;
            default:
                break;
        }
    }
}
