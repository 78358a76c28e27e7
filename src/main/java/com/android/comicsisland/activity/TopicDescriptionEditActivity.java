/*
 * Lets the user edit a topic description of at most 30 characters and hands it back. A text
 * watcher trims longer input and keeps an n/30 counter up to date. Confirm returns the text under
 * "content" with RESULT_OK, while back finishes without a result, so the caller's RESULT_OK check
 * ignores it.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.comicsisland.utils.ToastUtil;

public class TopicDescriptionEditActivity extends BaseActivity {

    private ImageView backButton;
    private TextView confirmButton;
    private EditText editText;
    private TextView countText;

    /**
     * Length of the text seen by the latest onTextChanged call, shown in the counter.
     */
    private int textLength;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_description_edit);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editText = (EditText) findViewById(R.id.edit);
        countText = (TextView) findViewById(R.id.count);
        editText.addTextChangedListener(this.textWatcher);
        confirmButton = (TextView) findViewById(R.id.btnRight_tv);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field still returns "", which the caller treats as a new description.
                String desc = editText.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("content", desc);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = editText.getText().toString();
            try {
                textLength = str.length();
                // Typing a 31st character: setText with the first 30 runs this method again, which
                // sets textLength to 30 and shows "30/30"; back here, setSelection(30) puts the
                // cursor at the end.
                if (str.length() > 30) {
                    ToastUtil.showShort(TopicDescriptionEditActivity.this, getString(R.string.brief_30));
                    editText.setText(str.substring(0, 30));
                    editText.setSelection(textLength);
                }
                countText.setText(textLength + "/30");
            } catch (Exception e) {
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
