/*
 * Reuses the generic list-screen layout: it hides the grid, puts a zoomable image into the state
 * view and turns the bottom button into a share button. The picture comes from the application
 * object, not the intent, and the share screen is only given a tag telling it to take the same
 * cached picture.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.common.BaseApplication;
import com.android.comicsisland.viewpager.TouchImageView;
import com.android.comicsisland.widget.MultiStateView;
import com.comics.hotoon.oversea.R;

/**
 * Shows a picture just made (a DIY page, a watermarked page) that the editor left in the
 * application's cache, zoomable, with a button to share or save it (ShareDialogNewActivity, tag
 * "ViewPic": the share screen takes the same cached picture).
 */
public class ViewPic extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_list_screen);
        ((TextView) findViewById(R.id.extraList_title)).setText(R.string.extra_ui_view_pic_title);
        findViewById(R.id.extraList_back).setOnClickListener(this);
        findViewById(R.id.extraList_grid).setVisibility(View.GONE);
        MultiStateView stateView = (MultiStateView) findViewById(R.id.extraList_state);
        // Null when nothing is cached; the screen then shows EMPTY and hides the share button.
        Bitmap bitmap = ((BaseApplication) getApplication()).getCachedBitmap();
        if (bitmap == null) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        } else {
            TouchImageView image = new TouchImageView(this);
            // Added at index 0, so the image becomes the state view's first child, ahead of its
            // existing state views.
            stateView.addView(image, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            image.setImageBitmap(bitmap);
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
        TextView share = (TextView) findViewById(R.id.extraList_button);
        share.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
        share.setText(R.string.extra_ui_view_pic_share);
        share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.extraList_back) {
            // Only this button reports RESULT_OK; the system back key is not overridden and leaves
            // the caller the default cancelled result.
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.extraList_button) {
            Intent intent = new Intent(this, ShareDialogNewActivity.class);
            intent.putExtra("tag", ViewPic.class.getSimpleName());
            intent.putExtra("sharePicModel", true);
            intent.putExtra("savePicToLocal", true);
            startActivity(intent);
        }
    }
}
