/*
 * Reuses the two-button dialog layout, with the cancel button relabelled for boys and the ok
 * button for girls. A tap saves the choice as a preference, passes it to the main screen, and
 * replaces this screen with it.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.comics.hotoon.oversea.R;

/**
 * First-run choice of what to read (comics for boys or for girls); the choice is kept ("sex":
 * "1" boy, "2" girl) and handed to the main screen, which opens next.
 */
public class SelectSexActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_extra_common);
        TextView title = (TextView) findViewById(R.id.extraDialog_title);
        title.setVisibility(View.VISIBLE);
        title.setText(R.string.extra_ui_sex_title);
        ((TextView) findViewById(R.id.extraDialog_content)).setText(R.string.extra_ui_sex_content);
        TextView boy = (TextView) findViewById(R.id.extraDialog_cancel);
        boy.setText(R.string.extra_ui_sex_boy);
        boy.setOnClickListener(this);
        TextView girl = (TextView) findViewById(R.id.extraDialog_ok);
        girl.setText(R.string.extra_ui_sex_girl);
        girl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this listener, so any id other than ok means the cancel (boy)
        // button and gives "1".
        String sex = v.getId() == R.id.extraDialog_ok ? "2" : "1";
        putStringPref("sex", sex);
        startActivity(new Intent(this, TabSelectActivity.class).putExtra("sex", sex));
        // Finished so that back from the main screen does not return to this choice.
        finish();
    }
}
