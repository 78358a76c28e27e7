/*
 * Edits a personal signature: a live counter shows the typed length out of 50, and OK returns the
 * trimmed text in the "signature" extra with RESULT_OK. Text longer than 50 characters, or empty
 * after trimming, is rejected with a toast and the screen stays open.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.utils.ToastUtil;

public class SignatureInputActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private EditText signatureEdit;
    private TextView ok,number;
    /**
     * Starts as "", so the edit box always opens empty; nothing passed in prefills it.
     */
    private String signature="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_input_layout);
        back= (ImageView) findViewById(R.id.back);
        signatureEdit= (EditText) findViewById(R.id.signature_edit);
        ok= (TextView) findViewById(R.id.ok);
        number= (TextView) findViewById(R.id.number);
        back.setOnClickListener(this);
        ok.setOnClickListener(this);
        signatureEdit.setText(signature);
        signatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s!=null){
                    // Counts untrimmed characters, so padding spaces can push the counter past 50
                    // while the trimmed text still passes the check.
                    number.setText(s.length()+"/50");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.ok:
                // Trimming comes first, so input made only of spaces counts as empty and gets the
                // empty-signature toast.
                signature=signatureEdit.getText().toString().trim();
                if(signature.length() > 50){
                    ToastUtil.showShort(this,getString(R.string.sign_not_over_50));
                }else if (!TextUtils.isEmpty(signature)){
                    Intent intent=new Intent();
                    intent.putExtra("signature",signature);
                    setResult(RESULT_OK,intent);
                    finish();
                }else {
                    ToastUtil.showLong(this,"Signature can not be empty");
                }
                break;
        }
    }
}
