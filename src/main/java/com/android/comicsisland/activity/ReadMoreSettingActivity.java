/*
 * Lets the reader change reading options and reports back whether any of them changed. onCreate
 * opens the shared DatabaseOperator and reads the book id and name from the launching intent
 * before initViews runs, because the auto-buy checkbox is loaded and saved against that id. Each
 * checkbox shows its stored value and writes a change through at once, while the two scale-type
 * labels act as a pair of radio buttons over the "fitXY" preference. Any change sets resultCode to
 * -1 (Activity.RESULT_OK), and both the back button and the hardware back key hand it back through
 * finishWithResult.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.comicsisland.db.BookDbQueries;
import com.android.comicsisland.db.DatabaseOperator;
import com.android.comicsisland.utils.ReaderHelper;

public class ReadMoreSettingActivity extends BaseActivity implements View.OnClickListener{
    public Button backButton;
    public CheckBox autoBuyCheckBox;
    public CheckBox rightCornerCheckBox;
    public CheckBox readNotDownloadCheckBox;
    public CheckBox readVolumeCheckBox;
    public TextView fitXyTextView;
    public TextView matrixTextView;
    /**
     * Mirrors the "fitXY" preference; onClick checks it so that tapping the label that is already
     * selected writes nothing and leaves resultCode unchanged.
     */
    private boolean fitXySelected = false;
    private DatabaseOperator settingManager;
    /**
     * Key for the auto-buy setting; onCreate replaces it with the "bigbookid" extra, which is null
     * if the caller did not supply one.
     */
    private String bookId11 = "0";
    private String bookName ="";
    /**
     * Stays 0 (Activity.RESULT_CANCELED) unless a setting is changed; every change handler sets it
     * to -1 (RESULT_OK).
     */
    private int resultCode = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_more_setting);
        settingManager = DatabaseOperator.getInstance(getApplicationContext());
        settingManager.open();

        Intent intent = getIntent();
        bookId11 = intent.getStringExtra("bigbookid");
        bookName = intent.getStringExtra("bigBookName");
        initViews();
    }

    private void initViews() {
        backButton = (Button)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        autoBuyCheckBox = (CheckBox) findViewById(R.id.checkbox_automatic_buy);
        rightCornerCheckBox = (CheckBox) findViewById(R.id.checkbox_right_corner);
        readNotDownloadCheckBox = (CheckBox) findViewById(R.id.checkbox_read_not_download);
        readVolumeCheckBox = (CheckBox) findViewById(R.id.checkbox_read_volume);
        fitXyTextView = (TextView) findViewById(R.id.scaletype_fitxy);
        matrixTextView = (TextView) findViewById(R.id.scaletype_matrix);
        fitXyTextView.setOnClickListener(this);
        matrixTextView.setOnClickListener(this);
        // Only one label is highlighted at load and the other keeps its layout styling, so a
        // switch in onClick must restyle both labels.
        fitXySelected = getBooleanPref("fitXY",false);
        if (fitXySelected){
            fitXyTextView.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
            fitXyTextView.setTextColor(Color.parseColor("#e7370c"));
        }else {
            matrixTextView.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
            matrixTextView.setTextColor(Color.parseColor("#e7370c"));
        }

        // 自动购买
        autoBuyCheckBox.setChecked(BookDbQueries.isAutoBuyOpen(settingManager, bookId11));
        // setChecked runs before the listener is attached, so loading the stored value neither
        // writes it back nor marks the result as changed; the other three checkboxes follow the
        // same order.
        autoBuyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                resultCode = -1;
                BookDbQueries.setAutoBuy(settingManager, isChecked, bookId11,bookName);
            }
        });

        // Unlike auto-buy, which is stored per book in the database, this setting and the two
        // below go through ReaderHelper with a Context and carry no book id.
        rightCornerCheckBox.setChecked(ReaderHelper.isRightCornerShown(this));
        rightCornerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                resultCode = -1;
                ReaderHelper.setRightCornerShown(buttonView.getContext(), isChecked);
            }
        });

        readNotDownloadCheckBox.setChecked(ReaderHelper.isReadNotDownload(this));
        readNotDownloadCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                resultCode = -1;
                ReaderHelper.setReadNotDownload(buttonView.getContext(), isChecked);
            }
        });

        readVolumeCheckBox.setChecked(ReaderHelper.isVolumeKeyEnabled(this));
        readVolumeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                resultCode = -1;
                ReaderHelper.setVolumeKeyEnabled(buttonView.getContext(), isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finishWithResult();
                break;
            case R.id.scaletype_fitxy:
                // Switching to fit-XY saves the preference first, then updates the flag and swaps
                // the selected background and colour from the matrix label to this one.
                if (!fitXySelected) {
                    resultCode = -1;
                    putBooleanPref("fitXY", true);
                    fitXySelected = true;
                    fitXyTextView.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                    fitXyTextView.setTextColor(Color.parseColor("#e7370c"));
                    matrixTextView.setBackgroundResource(R.drawable.shape_read_scaletype_bg);
                    matrixTextView.setTextColor(Color.parseColor("#aaaaaa"));
                }
                break;
            case R.id.scaletype_matrix:
                // Mirror of the fit-XY case: it acts only when fit-XY is currently selected and
                // moves the highlight back to the matrix label.
                if (fitXySelected) {
                    resultCode = -1;
                    putBooleanPref("fitXY", false);
                    fitXySelected = false;
                    matrixTextView.setBackgroundResource(R.drawable.shape_read_setting_selected_bg);
                    matrixTextView.setTextColor(Color.parseColor("#e7370c"));
                    fitXyTextView.setBackgroundResource(R.drawable.shape_read_scaletype_bg);
                    fitXyTextView.setTextColor(Color.parseColor("#aaaaaa"));
                }
                break;
        }
    }

    /**
     * The result intent carries no extras, so the caller sees only the result code.
     */
    public void finishWithResult(){
        Intent clicksinfo = new Intent();
        setResult(resultCode, clicksinfo);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through the same exit path as the back button and consumes
        // the event, so the result code is set on this exit too.
        if (keyCode == event.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
