/*
 * Shows a screen titled "SNS" with a back control and three rows that open the Facebook, Twitter
 * and Instagram pages through AppUtils.
 */
package com.android.comicsisland.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.comicsisland.utils.AppUtils;

public class ProfileSnsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sns_layout);
        initViews();
    }

    /**
     * The activity itself listens for all four clickable views, and onClick tells them apart by
     * view id.
     */
    private void initViews(){
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("SNS");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.ll_facebook).setOnClickListener(this);
        findViewById(R.id.ll_twitter).setOnClickListener(this);
        findViewById(R.id.ll_ins).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.ll_facebook:
                AppUtils.openFacebookPage(ProfileSnsActivity.this);
                break;
            case R.id.ll_twitter:
                AppUtils.openTwitterPage(ProfileSnsActivity.this);
                break;
            case R.id.ll_ins:
                AppUtils.openInstagramPage(ProfileSnsActivity.this);
                break;
            default:
                break;
        }
    }

}
